/*
 * Shows the user's purchases as an expandable list, one group per purchase with one child row per
 * file, and lets each file be downloaded, queued, paused, resumed, cancelled or streamed. On
 * creation the activity loads a web page. When a page whose URL contains "buydatalist" finishes,
 * the purchase list is read from the JavaScript bridge object, merged with the stored download and
 * local-file records to set each file's status, and handed to a new adapter. Download work goes
 * through the FTPServiceHandler bound in onResume: button listeners in the adapter change
 * statuses, write DownloadDataTable and call the service, and the service reports back through
 * mHandler, which updates the same BuyDataVO and FileInfoVO objects and refreshes the list. The
 * flags mPaused and mRestart carry pause and restart state between the listeners, the back button
 * and the handler.
 */
package co.kr.torrazo.psapp.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.base.CommonActivity;
import co.kr.torrazo.psapp.db.table.DownloadDataTable;
import co.kr.torrazo.psapp.db.table.LocalBuyDataTable;
import co.kr.torrazo.psapp.db.table.UserDataTable;
import co.kr.torrazo.psapp.model.BuyDataVO;
import co.kr.torrazo.psapp.model.DownloadDataVO;
import co.kr.torrazo.psapp.model.FileInfoVO;
import co.kr.torrazo.psapp.model.LocalBuyDataVO;
import co.kr.torrazo.psapp.model.UserDataVO;
import co.kr.torrazo.psapp.util.ActivitySwitchHelper;
import co.kr.torrazo.psapp.util.BuyDataEntryWrapper;
import co.kr.torrazo.psapp.util.DialogGroup;
import co.kr.torrazo.psapp.util.FTPServiceHandler;
import co.kr.torrazo.psapp.util.JavaScriptExtention;
import co.kr.torrazo.psapp.util.PreferencesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Purchases and files share one set of status codes, as the labels in getChildView show: 0 not
 * downloaded (Download button), 1 downloading (Pause button), 2 queued (Waiting), 3 finished or
 * already present locally (Re-download, text marked complete), 4 paused (Resume).
 */
public class BuyDataListViewActivity extends CommonActivity
{
	private ViewGroup mInfoView = null;
	private HashMap<Integer, BuyDataListViewActivity> categoryHash;
	//하단 메뉴
	private ActivitySwitchHelper mSwitchHelper = null;
	/**
	 * Bridge object exposed to page scripts under the name "android"; onPageFinished reads the
	 * purchase list back from it once the list page has loaded.
	 */
	private JavaScriptExtention mJs = null;

	private Activity mContext = this;
    /**
     * Purchase list from the last buydatalist page. The adapter is built on this same list object,
     * so removals through delBuyData and status changes made in mHandler act directly on what the
     * list shows.
     */
    private List<BuyDataVO> mBuyList = null;
    private ExpandableListView mExpandableListView = null;
    private MyExpandableListAdapter mMyExpandableListAdapter = null;
    private UserDataVO mUserDataVO = null;
    /**
     * True after a running file is paused through its button (status 4), and cleared when it is
     * resumed, replaced, or deleted along with its purchase. While it is true, the back button
     * asks before leaving and a new download asks before cancelling the paused one.
     */
    private boolean mPaused = false;
    /**
     * Set when a running or paused download is cancelled in favour of another file; the next
     * "downfail" message from the service then calls startDownload once and clears it.
     */
    private boolean mRestart = false;
    
    String TAG = "log_tag";
    

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
		categoryHash = new HashMap<Integer, BuyDataListViewActivity>();

		// Creates a preferences manager only if the inherited one is missing; checkNetwork and
		// PlayOnClickListener read its network setting.
		if (pm == null)
		{
			pm = new PreferencesManager(mContext);
		}

		// Order matters here: handleIntent sets mLoadUrl, initBody installs the web client and the
		// JavaScript bridge, and only then does loadWeb start the page whose completion fills the
		// list.
		handleIntent();
		initTop();
		initBody();
		initBottom();

        // The user record is needed later to build the purchase delete URL and to fill each new
        // DownloadDataVO.
        mUserDataVO = UserDataTable.findUser(getContentResolver());
     
        // This progress indicator is hidden either when the list page finishes or in
        // onReceivedError.
        showProgress("구매자료 정보를 가져오는 중 입니다.");
        loadWeb();
    }
    
    @Override
    public void onBackPressed()
    {
    	// With a paused file, leaving the screen needs confirmation; confirming removes paused
    	// downloads from the service before the activity finishes.
    	if(mPaused)
    	{
			DialogGroup.twoBtnDialog(this, "일시정지 상태인 자료가 있습니다. 자료를 삭제하고 뒤로 돌아가시겠습니까?", new DialogInterface.OnClickListener()
			{
    			@Override
    			public void onClick(DialogInterface dialog, int which)
    			{
	    			// Only files with status 4 are removed from the service; queued or running
	    			// downloads are left alone.
	    			for(BuyDataVO buyDataVO : mBuyList)
					{
						List<FileInfoVO> fileInfoList = buyDataVO.getFileInfoList();

						for(FileInfoVO fileInfo : fileInfoList)
						{
							if(fileInfo.getStatus() == 4)
								mBinder.removeDownload(fileInfo.getFtpFileName());
						}
					}
	    			BuyDataListViewActivity.this.finish();
    				mPaused = false;
    			}
    		});
    	}
    	else
    	{
    		super.onBackPressed();
    	}
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	// Binding happens on every resume; each connection then registers mHandler again and calls
    	// startDownload.
    	Intent serviceIntent = new Intent(BuyDataListViewActivity.this, FTPServiceHandler.class);
	    bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	    
	    NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	    // Clears the notification posted with id 100 whenever the screen comes back to the front.
	    notificationManager.cancel(100);
    }
    
    private boolean handleIntent()
    {
    	boolean bReturn = false;

    	Intent intent = getIntent();
    	if (intent == null)
    	{
    		bReturn = false;
    	}
    	else
    	{
    		bReturn = true;

    		// The URL extra becomes mLoadUrl, the page that loadWeb opens. Clearing the intent
    		// afterwards means a later call sees null and leaves mLoadUrl unchanged.
    		mLoadUrl = intent.getStringExtra("URL");
    		setIntent(null);

    	}

    	return bReturn;
    }

    private void initTop()
    {
    	ViewGroup topView = getTop();

        LayoutInflater inflater = LayoutInflater.from(mContext);
    	View mainView = inflater.inflate(R.layout.activity_top_title_2, topView, false);
    	topView.addView(mainView);
    	TextView leftView = (TextView)mainView.findViewById(R.id.leftText);
    	leftView.setOnClickListener(new View.OnClickListener()
		{
    		@Override
    		public void onClick(View v)
    		{
    		}
		});
    }

    private void initBody()
    {
    	System.out.println("initBody");
    	ViewGroup body = getBody();

        LayoutInflater inflater = LayoutInflater.from(mContext);
    	// The body layout holds the info text and the expandable list that onPageFinished later
    	// fills.
    	mInfoView = (ViewGroup)inflater.inflate(R.layout.jslist_main, body, false);
    	body.addView(mInfoView);

    	TextView tv = (TextView)mInfoView.findViewById(R.id.txt_mainInfo);
        tv.setText(R.string.txt_buylist);

    	mExpandableListView = (ExpandableListView)mInfoView.findViewById(R.id.expandablelistview);
    	
    	// The custom client keeps link navigation inside loadOwnSiteOnly and reacts to finished
    	// pages; it must be in place before loadWeb runs in onCreate.
    	mWebView.setWebViewClient(new MyWebViewClient()); // webview 이벤트 핸들러 등록

    	mJs = new JavaScriptExtention(mContext, pm);
    	// Page scripts reach mJs as the global "android"; its getBuyList is read once the list
    	// page has finished.
    	mWebView.addJavascriptInterface(mJs, "android"); 


    	mWebView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected void initBottom()
    {
    	super.initBottom();
    	mBottom_area.setVisibility(View.VISIBLE);
    	ViewGroup bottomView = (ViewGroup)mBottom_area.findViewById(R.id.bottom_bar);
    	mSwitchHelper = new ActivitySwitchHelper(mContext, bottomView);
    	// The bottom-menu helper is given code 2 as it stands.
    	mSwitchHelper.setCode(2);
    }
    
    /**
     * Groups are the BuyDataVO entries of titleList and children are the FileInfoVO entries of
     * each purchase. The fields wrapper, pb_download and txt_download are overwritten on every
     * bind, so they hold the views of the row drawn last, which is why per-row listeners copy what
     * they need when they are built.
     */
    public class MyExpandableListAdapter extends BaseExpandableListAdapter 
	{
		List<BuyDataVO> titleList;
		BuyDataEntryWrapper wrapper = null;
		ProgressBar pb_download = null;
    	TextView txt_download = null;
	    
	    public MyExpandableListAdapter(List<BuyDataVO> titleList)
	    {
	    	this.titleList = titleList;
	    }
	    
	    class MyDialogOnClickListener implements DialogInterface.OnClickListener
	    {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Opens the settings screen with menu code 5; the network-permission dialogs use
				// this listener so the user can allow mobile-network downloads.
				Intent intent = new Intent(mContext, SettingActivity.class);
		    	intent.putExtra("menu_code", 5);
		    	startActivity(intent);
				dialog.dismiss();
			}
	    }

        class MyDialogClickListener implements DialogInterface.OnClickListener
		{
	    	int position = -1;

	    	/**
	    	 * The group position is captured at long-press time and looked up again when the
	    	 * dialog is confirmed.
	    	 */
	    	public MyDialogClickListener(int pos)
	    	{
	    		position = pos;
	    	}

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
                BuyDataVO buydata = mMyExpandableListAdapter.getGroup(position);
                // A purchase whose status is 1 (downloading) cannot be deleted; the toast asks the
                // user to stop the download first.
                if(buydata.getStatus() != 1)
                {
    				if(buydata != null)
    				{
    					List<FileInfoVO> fileInfoList = buydata.getFileInfoList();
    					
    					// If any file of the purchase is paused, deleting the purchase clears
    					// mPaused so the back button no longer asks.
    					for(FileInfoVO fileInfo : fileInfoList)
    					{
    						if(fileInfo.getStatus() == 4)
    						{
    							mPaused = false;
    						}
    					}
                        // The server-side delete is a page load of the delete URL carrying the
                        // user number and purchase number. onPageFinished takes no action for that
                        // page, and the local group is removed right away without waiting for the
                        // result.
                        mLoadUrl = String.format("http://android.filestore.example/_android/_buydatadelete.php?nUserNumber=%s&buyNumber=%d", mUserDataVO.getsUserNumber(), buydata.getBuyNumber());
                        loadWeb();
                        
                        mMyExpandableListAdapter.delBuyData(buydata);
    				}else
    				{
    					Toast.makeText(mContext, "구매자료 삭제를 실패했습니다.", Toast.LENGTH_SHORT).show();
    				}
    			
                }else{
                	Toast.makeText(mContext,  buydata.getsPostName()+" 자료가 다운로드중 입니다. 다운로드를 중지한 후 다시 삭제해 주십시오.", Toast.LENGTH_SHORT).show();
                }
			}
		}
	    
	    class MyOnLongClickListener implements View.OnLongClickListener
	    {
	    	int position = -1;
	    	public MyOnLongClickListener(int pos)
	    	{
	    		this.position = pos;
	    	}
	    		
			@Override
			public boolean onLongClick(View v)
			{
				// 구매자료 삭제 확인
				DialogGroup.twoBtnDialog(mContext, "["+mMyExpandableListAdapter.getGroup(position).getsPostName()+"]" + " 컨텐츠를 삭제하시겠습니까?", new MyDialogClickListener(position));
				// Returning true consumes the long press, so the row's normal click does not also
				// fire.
				return true;
			}
	    }

	    class SeeFileOnClickListener implements View.OnClickListener
	    {
	    	int position = -1;
	    	public SeeFileOnClickListener(int pos)
	    	{
	    		this.position = pos;
	    	}
			@Override
			public void onClick(View v)
			{
				// Row and button clicks both toggle the group between expanded and collapsed.
				if(mExpandableListView.isGroupExpanded(position))
				{
					mExpandableListView.collapseGroup(position);
					// The detail flag is stored on the purchase so getGroupView re-expands the
					// group whenever its views are bound again.
					mMyExpandableListAdapter.getGroup(position).setDetail(false);
				}
				else
				{
					mExpandableListView.expandGroup(position);
					mMyExpandableListAdapter.getGroup(position).setDetail(true);
					// Expanding the last group also selects it so its newly shown files scroll
					// into view; with five purchases this happens only for position 4.
					if(position == mBuyList.size()-1)
					{
						mExpandableListView.setSelectedGroup(position);
					}
				}
			}    	
	    }
	    
	    class DownloadOnClickListener implements View.OnClickListener
	    {
	    	BuyDataVO buyDataVO = null;
	    	FileInfoVO fileInfoVO = null;
	    	DownloadDataVO downloadDataVO = null;
	    	// 이 행의 진행 표시 (어댑터의 필드는 마지막에 그린 행을 가리킨다)
	    	ProgressBar pb_download = MyExpandableListAdapter.this.pb_download;
	    	/**
	    	 * These two fields are copied from the adapter when the listener is created, which
	    	 * getChildView does right after assigning the adapter fields for this row, so each
	    	 * listener keeps its own row's views even after later rows are drawn.
	    	 */
	    	TextView txt_download = MyExpandableListAdapter.this.txt_download;

            public DownloadOnClickListener(BuyDataVO buyDataVO, FileInfoVO fileInfoVO)
	    	{
	    		this.buyDataVO = buyDataVO;
	    		this.fileInfoVO = fileInfoVO;
	    	}

	    	private boolean checkNetwork()
	    	{
                // Returns true when a download may start: with the network setting on, any active
                // connection is enough; with it off, only Wi-Fi passes. No active network, mobile
                // data, or any other connection type with the setting off all give false, since ck
                // starts false. Example: setting off on mobile data gives false, and the caller
                // shows the settings dialog.
                boolean ck = false;
				ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo actNetInfo = cm.getActiveNetworkInfo();
				//null point exception 예외처리
				if (actNetInfo != null)
				{
					// 설정에서 네트워크 사용여부 체크를 하지 않았다면
					if(!pm.getNetworkCk())
					{
						switch ( actNetInfo.getType() )
						{
							case ConnectivityManager.TYPE_MOBILE:
                                ck = false;
                            break;
							case ConnectivityManager.TYPE_WIFI:
                                ck = true;
							break;
						}
					}
					else
                    {
                        ck = true;
                    }
				}

                return ck;
	    	}

            private void downloadFile(View v)
            {
                // The new download record is filled from the user, file and purchase before any
                // branch, but only the branches that start or queue it insert it into the table.
                DownloadDataVO download = new DownloadDataVO();
                download.setDownloadData(mUserDataVO, fileInfoVO, buyDataVO);

                // A local record for this FTP file name is checked first; the file counts as
                // already present only if it exists and its length equals the recorded size.
                // Example: a recorded size of 1000 with 600 bytes on disk falls through and
                // downloads again.
                LocalBuyDataVO localVO = LocalBuyDataTable.loadFromPath(getContentResolver(), fileInfoVO.getFtpFileName());
                if (localVO != null)
                {
                    File file = new File(localVO.getLocalPath());
                    if (file.exists() && localVO.getFileSize() == file.length())
                    {
                        Toast.makeText(mContext, "동일한 파일이 폴더에 있습니다.", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Three cases follow, repeated the same way in the branch without a local
                        // record: service busy with a paused file (ask before replacing it),
                        // service busy otherwise (queue the file), service idle (start now).
                        if (mBinder.isRunning())
                        {
                            if (mPaused)
                            {
                                DialogGroup.twoBtnDialog(mContext, "일시정지 중인 자료를 취소하고 새로운 자료를 다운로드 하시겠습니까?", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // On confirm the new file becomes the running one (status
                                        // 1), and its record is inserted before the paused record,
                                        // found by status 4, is removed from the service.
                                        buyDataVO.setStatus(1);
                                        fileInfoVO.setStatus(1);
                                        download.setStatus(1);

                                        DownloadDataTable.insert(getContentResolver(), download);

                                        DownloadDataVO pause = DownloadDataTable.loadFromStatus(getContentResolver(), 4);
                                        if (pause != null)
                                            mBinder.removeDownload(pause.getFtpFileName());

                                        ((Button) (v)).setText("일시정지");
                                        
                                        // The current transfer is cancelled and this row's views
                                        // are attached; mRestart makes the next downfail message
                                        // from the service call startDownload again.
                                        mBinder.cancleDownload();
                                        mBinder.setProgressView(pb_download, txt_download);
                                        
                                        mPaused = false;
                                        mRestart = true;

                                        dialog.dismiss();
                                    }
                                });
                            }
                            else
                            {
                                // Queued: status 2 and the Waiting label. The record is inserted
                                // before startDownload so the table already holds it when the
                                // service is called.
                                buyDataVO.setStatus(2);
                                fileInfoVO.setStatus(2);
                                download.setStatus(2);

                                ((Button) (v)).setText("대기중");
                                txt_download.setText("");

                                DownloadDataTable.insert(getContentResolver(), download);

                                mBinder.startDownload();
                            }
                        }
                        else
                        {
                            buyDataVO.setStatus(1);
                            fileInfoVO.setStatus(1);
                            download.setStatus(1);

                            ((Button) (v)).setText("일시정지");

                            // The running tag and progress views are set before initRun and
                            // startDownload, so the service has this row's progress bar and text
                            // before the transfer is started.
                            pb_download.setTag("running");

                            mBinder.setProgressView(pb_download, txt_download);
                            mBinder.initRun();
                            mPaused = false;

                            DownloadDataTable.insert(getContentResolver(), download);
                            mBinder.startDownload();
                        }
                    }
                }
                else
                {
                    // Same three cases as above, for a file with no local record.
                    if (mBinder.isRunning())
                    {
                        if (mPaused)
                        {
                            // Replacing a paused download needs confirmation; the steps match the
                            // confirm handler in the local-record branch.
                            DialogGroup.twoBtnDialog(mContext, "일시정지 중인 자료를 취소하고 새로운 자료를 다운로드 하시겠습니까?", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    buyDataVO.setStatus(1);
                                    fileInfoVO.setStatus(1);
                                    download.setStatus(1);

                                    DownloadDataTable.insert(getContentResolver(), download);

                                    DownloadDataVO pause = DownloadDataTable.loadFromStatus(getContentResolver(), 4);
                                    if (pause != null)
                                        mBinder.removeDownload(pause.getFtpFileName());

                                    ((Button) (v)).setText("일시정지");
                                    
                                    mBinder.cancleDownload();
                                    mBinder.setProgressView(pb_download, txt_download);
                                    
                                    mPaused = false;
                                    mRestart = true;

                                    dialog.dismiss();
                                }
                            });
                        }
                        else
                        {
                            // Service busy and nothing paused: the file waits with status 2.
                            buyDataVO.setStatus(2);
                            fileInfoVO.setStatus(2);
                            download.setStatus(2);

                            ((Button) (v)).setText("대기중");
                            txt_download.setText("");

                            DownloadDataTable.insert(getContentResolver(), download);

                            mBinder.startDownload();
                        }
                    }
                    else
                    {
                        // Service idle: the file starts at once with status 1.
                        buyDataVO.setStatus(1);
                        fileInfoVO.setStatus(1);
                        download.setStatus(1);

                        ((Button) (v)).setText("일시정지");

                        pb_download.setTag("running");

                        mBinder.setProgressView(pb_download, txt_download);
                        mBinder.initRun();
                        mPaused = false;

                        DownloadDataTable.insert(getContentResolver(), download);
                        mBinder.startDownload();
                    }
                }
            }
                        
	    	@Override
	    	public void onClick(final View v)
	    	{
                // A file size of zero or less means there is nothing to download; every status is
                // ignored and a toast is shown instead.
                if (fileInfoVO.getFileSize() > 0)
                {
                    boolean ck;
                    // The action depends on the file's current status: 0 and 3 start a download
                    // after the network check, 2 cancels a queued file, 4 resumes a paused one,
                    // and 1 either pauses or, when more download records exist, replaces the
                    // running file.
                    switch (fileInfoVO.getStatus())
                    {
                        case 0:
                            ck = checkNetwork();
                            if(ck) {
                                downloadFile(v);
                            }else{
                                DialogGroup.twoBtnDialog(mContext, "설정에서 4G 네트워크 연결 허용을 체크해 주세요.", new MyDialogOnClickListener());
                            }
                            break;
                        case 2:
                            // Cancelling a queued file resets both purchase and file to 0 and
                            // removes the entry from the service by the FTP name stored in its
                            // download record.
                            buyDataVO.setStatus(0);
                            fileInfoVO.setStatus(0);
                            ((Button) (v)).setText("다운로드");
                            txt_download.setText("");

                            downloadDataVO = DownloadDataTable.loadFromPath(getContentResolver(), fileInfoVO.getFtpFileName());

                            if(downloadDataVO != null)
                                mBinder.removeDownload(downloadDataVO.getFtpFileName());
                            else
                                System.out.println("delDownloadData is null");
                            
                            break;
                        // Resuming sets status 1 in memory and in the stored record, and clears
                        // mPaused.
                        case 4:
                            buyDataVO.setStatus(1);
                            fileInfoVO.setStatus(1);
                            mPaused = false;

                            downloadDataVO = DownloadDataTable.loadFromPath(getContentResolver(), fileInfoVO.getFtpFileName());

                            if (downloadDataVO != null)
                            {
                                downloadDataVO.setStatus(1);

                                DownloadDataTable.update(getContentResolver(), downloadDataVO);
                            }

                            ((Button) (v)).setText("일시정지");

                            // Progress views are reattached before restartDownload so the resumed
                            // transfer draws into this row.
                            mBinder.setProgressView(pb_download, txt_download);

                            mBinder.restartDownload();
                            mMyExpandableListAdapter.notifyDataSetChanged();
                            
                            break;
                        case 1:
                            downloadDataVO = DownloadDataTable.loadFromPath(getContentResolver(), fileInfoVO.getFtpFileName());
                            
                            List<DownloadDataVO> downList = new ArrayList<DownloadDataVO>(DownloadDataTable.loadAll(getContentResolver()));
                            
                            // More than one record in the download table takes the replace path.
                            // Example: a running file A and a queued file B give two records and
                            // the dialog, while A alone gives the pause path.
                            if (downList.size() > 1)
                            {
                                DialogGroup.twoBtnDialog(mContext, "다운중인 자료를 삭제하고 다음 자료를 다운로드 하시겠습니까?", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        buyDataVO.setStatus(0);
                                        fileInfoVO.setStatus(0);

                                        if (downloadDataVO != null)
                                        {
                                            DownloadDataTable.delete(getContentResolver(), downloadDataVO);
                                        }
                                        
                                        mBinder.removeDownload(fileInfoVO.getFtpFileName());

                                        ((Button) (v)).setText("다운로드");
                                        txt_download.setText("");

                                        // The service is paused and cancelled, and mRestart makes
                                        // the next downfail message call startDownload.
                                        mBinder.pauseDownload();
                                        mBinder.cancleDownload();
                                        mRestart = true;

                                        dialog.dismiss();
                                    }
                                });
                            }
                            else
                            {
                                // Pausing also requires the network check; without it the settings
                                // dialog is shown and nothing changes.
                                ck = checkNetwork();
                                if(ck){
                                    buyDataVO.setStatus(4);
                                    fileInfoVO.setStatus(4);

                                    if (downloadDataVO != null)
                                    {
                                        downloadDataVO.setStatus(4);

                                        DownloadDataTable.update(getContentResolver(), downloadDataVO);
                                    }

                                    ((Button) (v)).setText("이어받기");
                                    mBinder.setProgressView(pb_download, txt_download);

                                    mBinder.pauseDownload();

                                    // mPaused now makes the back button and new downloads ask
                                    // before discarding this paused file.
                                    mPaused = true;
                                }else{
                                    DialogGroup.twoBtnDialog(mContext, "설정에서 4G 네트워크 연결 허용을 체크해 주세요.", new MyDialogOnClickListener());
                                }

                            }
                            break;
                        case 3:
                            ck = checkNetwork();
                            if(ck) {
                                downloadFile(v);
                            }else{
                                DialogGroup.twoBtnDialog(mContext, "설정에서 4G 네트워크 연결 허용을 체크해 주세요.", new MyDialogOnClickListener());
                            }
                            break;
                    }
                }else
                {
                	Toast.makeText(mContext, "다운로드 가능한 파일이 없습니다.", Toast.LENGTH_SHORT).show();
                }
	    	}		
	    }

	    // 스트리밍 URL 재생될수 있도록... 
	    class PlayOnClickListener implements View.OnClickListener
	    {
	    	/**
	    	 * Streaming URL of the file, opened by an external viewer on click.
	    	 */
	    	String streamingUrl = null;
	    	
	    	public PlayOnClickListener(String url)
	    	{
	    		streamingUrl = url;
	    	}
	    	
			@Override
			public void onClick(View v)
			{
				// Playback needs an active network; with none, nothing happens. With the network
				// setting off, mobile data and WiMAX show the settings dialog and only Wi-Fi
				// plays; other types do nothing. With the setting on, any active network plays.
				ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo actNetInfo = cm.getActiveNetworkInfo();
				//null point exception 예외처리
				if (actNetInfo != null) 
				{
					// 설정에서 네트워크 사용여부 체크를 하지 않았다면 
					if(!pm.getNetworkCk())
					{
						switch ( actNetInfo.getType() )
						{
							case ConnectivityManager.TYPE_MOBILE:
							{
								DialogGroup.twoBtnDialog(mContext, "설정에서 3G 네트워크 연결 허용을 체크해 주세요.", new MyDialogOnClickListener());
					        	break;
							}
							case ConnectivityManager.TYPE_WIFI:
								if(streamingUrl != null)
								{
									Uri uri = Uri.parse(streamingUrl);
						    		// The URL is handed to any app that can view it; if none is
						    		// installed the ActivityNotFoundException is caught and only
						    		// logged.
						    		Intent mediaIntent = new Intent(Intent.ACTION_VIEW, uri);
						    		try {
						    			startActivity(mediaIntent);
						    		} catch (ActivityNotFoundException e) {
						    			System.out.println("no player : " + e.getMessage());
						    		}
								}
					        	break;
					        case ConnectivityManager.TYPE_WIMAX:
					        	DialogGroup.twoBtnDialog(mContext, "설정에서 4G 네트워크 연결 허용을 체크해 주세요.", new MyDialogOnClickListener());
					        	break;
						}
					}
					else
					{
						if(streamingUrl != null)
							{
								Uri uri = Uri.parse(streamingUrl);
					    		Intent mediaIntent = new Intent(Intent.ACTION_VIEW, uri);
					    		try {
					    			startActivity(mediaIntent);
					    		} catch (ActivityNotFoundException e) {
					    			System.out.println("no player : " + e.getMessage());
					    		}
							}
					}
					
				}
	
			}
	    }

        // 선물하기 클릭 했을때... 
        class GiftOnClickListener implements View.OnClickListener
        {
        	/**
        	 * Post number and gift flag are taken from the purchase when the group row is bound.
        	 */
        	int postNumber = 0;
        	int nGiftFlag = 0;
	    	public GiftOnClickListener(int _nGiftFlag, int _postNumber)
	    	{
	    		this.postNumber = _postNumber;
	    		this.nGiftFlag = _nGiftFlag;
	    	}
	    	
			@Override
			public void onClick(View v)
			{
				// Only flag 0 allows gifting; the gift page opens in MyWebViewActivity with menu
				// code 2 and the post number as id, and any other flag shows a toast.
				if(nGiftFlag == 0)
				{
					Intent payIntent = new Intent(BuyDataListViewActivity.this, MyWebViewActivity.class);
					payIntent.putExtra("menu_code", 2);
					payIntent.putExtra("URL", String.format("http://android.filestore.example/webhard/view_gift.php?mode=1&id=%s", postNumber));
					// 히스토리에 남기지 않음
					payIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(payIntent);
				}else
				{
					Toast.makeText(mContext,  "선물할 수 없는 파일 입니다.", Toast.LENGTH_SHORT).show();
				}
			}

		}
	    
	    @Override
		public BuyDataVO getGroup(int groupPosition)
		{
	    	// Returns null for a position at or past the end of the list, or when there is no
	    	// list, instead of throwing; with 3 purchases, position 3 gives null.
	    	if(titleList != null)
	        {
	        	if(titleList.size() > groupPosition)
	        		return titleList.get(groupPosition);
	        	else
	        		return null;
	        }
	        else
	        {
	        	return null;
	        }
		}
	
		@Override
		public int getGroupCount()
		{
			return	 titleList.size();
		}
	
		@Override
		public long getGroupId(int groupPosition)
		{
			// Group ids are post numbers and hasStableIds reports them as stable, so each purchase
			// in the list is expected to carry a distinct post number.
			return titleList.get(groupPosition).getnPostNumber();
		}
	
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,	View convertView, ViewGroup parent)
		{
			//View뷰 객체 재사용 하기. 
			if (convertView == null)
			{
				LayoutInflater inflater = LayoutInflater.from(mContext);
				// New rows get a BuyDataEntryWrapper stored as their tag so recycled rows reuse
				// the views it has already looked up.
				convertView = inflater.inflate(R.layout.buydata_entry, parent, false);
				wrapper = new BuyDataEntryWrapper(convertView);
				convertView.setTag(wrapper);
			}
			else
			{
				wrapper = (BuyDataEntryWrapper)convertView.getTag();
			}

			//전체 행 클릭시 파일 정보 더 보여주기 OnClickListener 및 OnLongClickListener 처리
			View view  = convertView.findViewById(R.id.area_touch);
			// Listeners are created again on every bind because a recycled row may now show a
			// different position.
			view.setOnClickListener(new SeeFileOnClickListener(groupPosition));
			view.setOnLongClickListener(new MyOnLongClickListener(groupPosition));

			// Even positions get the blue bar and odd ones the grey bar; position 3 gives 3 % 2 =
			// 1, grey.
			int mod = groupPosition % 2; 
			View v = convertView.findViewById(R.id.area_mainbg);
			if (mod == 0)
			{
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_blue_bar));
			}
			else
			{
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_grey_bar));
			}
			
			BuyDataVO info = getGroup(groupPosition);
			//실제 데이터 처리  BuyDataList 추출 --> 값 넣기
			TextView txt_title = wrapper.getTxt_title();
			TextView txt_remainderday = wrapper.getTxt_remainderday();
			
			//파일보기 클릭 및 버튼 클릭 => 파일 정보 더보기 , 선물하기 페이지 이동
			final Button btn_seefile = wrapper.getBtn_seefile();
			final Button btn_gift = wrapper.getBtn_gift();
			
			txt_title.setText(info.getsPostName());
			// Remaining time is shown with 시간 (hours) appended.
			txt_remainderday.setText(info.getsRemainderDay()+" 시간");
			
			btn_seefile.setOnClickListener(new SeeFileOnClickListener(groupPosition));
			btn_gift.setOnClickListener(new GiftOnClickListener(info.getnGiftFlag(), info.getnPostNumber()));
			btn_gift.setVisibility(View.GONE);
			
			// isDetail re-expands groups marked open by SeeFileOnClickListener or by
			// onPageFinished for files that have a download record.
			if(info.isDetail())
			{
				btn_seefile.setText("파일닫기▲");
				mExpandableListView.expandGroup(groupPosition);
			}
			else
			{
				btn_seefile.setText("파일보기▼");
			}
			
			return convertView;
		}
		
		/**
		 * Removes the purchase by an equals match and refreshes the list; returns false, changing
		 * nothing, if it is not present. Because titleList is mBuyList, the activity's list loses
		 * the purchase too.
		 */
		public boolean delBuyData(BuyDataVO buydata)
		{
			boolean bReturn = false;
			if( titleList.contains(buydata)){
				titleList.remove(buydata);
				mMyExpandableListAdapter.notifyDataSetChanged();
				bReturn = true; 
			}else
				bReturn = false;

			return bReturn;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	
		@Override
		public boolean hasStableIds() {
			return true;
		}
	
		@Override
		public FileInfoVO getChild(int groupPosition, int childPosition) {
			// Children are read straight from the purchase's file list, so positions must be in
			// range.
			return titleList.get(groupPosition).getFileInfoList().get(childPosition);
		}
	
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
	
		@Override
		public int getChildrenCount(int groupPosition) {
			return titleList.get(groupPosition).getFileInfoList().size();
		}
		
		/**
		 * Builds a plain row text view 64 pixels tall and full width, with text centred
		 * vertically, aligned left and indented 36 pixels.
		 */
		public TextView getGenericView() {
			// Layout parameters for the ExpandableListView
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 64);
	
			TextView textView = new TextView(BuyDataListViewActivity.this);
			textView.setLayoutParams(lp);
			// Center the text vertically
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Set the text starting position
			textView.setPadding(36, 0, 0, 0);
			return textView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			View childView;
			//객체 재사용 ... 
			FileInfoVO fileInfo = this.getChild(groupPosition, childPosition);
			final BuyDataVO buyDataVO = this.getGroup(groupPosition);
			// A recycled child view is reused as is; only a missing one is inflated from the
			// file-info layout.
			ViewGroup viewGroup = (ViewGroup)convertView;
			
			if(viewGroup == null)
			{
				LayoutInflater inflater = LayoutInflater.from(mContext);
				childView = inflater.inflate(R.layout.buydata_fileinfo, parent, false);
			}
			else
			{
				childView = (ViewGroup)convertView;
			}
				
			View v = childView.findViewById(R.id.area_mainbg);
			// Child backgrounds follow the parity of their group, not their own position, so all
			// files of a group share one colour.
			int mod = groupPosition % 2; 
			if (mod == 0)
			{
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_blue_bar02));
			}
			else
			{
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_grey_bar02));
			}
			
			TextView txt_fileName = (TextView)childView.findViewById(R.id.txt_filename);
			TextView btn_download = (TextView)childView.findViewById(R.id.btn_download);
			Button btn_play = (Button)childView.findViewById(R.id.btn_play);
			
			// These adapter fields are replaced on every child bind; the DownloadOnClickListener
			// built below copies them for this row.
			pb_download = (ProgressBar)childView.findViewById(R.id.pb_download);
			this.txt_download = (TextView)childView.findViewById(R.id.txt_download);
			
			txt_fileName.setText(fileInfo.getFileName());
			
			// Status sets the button label and the progress bar tag. Rows tagged running (1 and 4)
			// pass their views to the service so it updates this row, while 0, 2 and 3 reset
			// progress to 0, and 3 also shows the text 완료 (complete).
			switch(fileInfo.getStatus())
			{
				case 0:
				{
					btn_download.setText("다운로드");
					pb_download.setProgress(0);
					pb_download.setTag("stanby");

                    this.txt_download.setText("");
					break;
				}
				case 2:
				{
					btn_download.setText("대기중");
					pb_download.setTag("stanby");

					pb_download.setProgress(0);
                    this.txt_download.setText("");
					break;
				}
				case 1:
				{	
					btn_download.setText("일시정지");
					pb_download.setTag("running");

					mBinder.setProgressView(pb_download, this.txt_download);

					break;
				}
				case 3:
				{
					btn_download.setText("재다운로드");
					pb_download.setTag("stanby");

					pb_download.setProgress(0);
                    this.txt_download.setText("완료");
					break;
				}
				case 4:
				{
					btn_download.setText("이어받기");
                    pb_download.setTag("running");

					mBinder.setProgressView(pb_download, this.txt_download);
					break;
				}
			}
			
			// Without a streaming URL the play button only shows a toast saying there is no
			// streaming file.
			if(fileInfo.getStreaming() != null)
				btn_play.setOnClickListener(new PlayOnClickListener(fileInfo.getStreaming()));
			else
            {
                btn_play.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Toast.makeText(mContext, "스트리밍 파일이 없습니다.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
			// A new download listener is created on each bind, holding this row's file, purchase
			// and progress views.
			btn_download.setOnClickListener(new DownloadOnClickListener(buyDataVO, fileInfo));
			return childView;
		}
	}

    class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Every link the page follows is passed to loadOwnSiteOnly, and returning true stops
			// the WebView from loading it on its own.
			loadOwnSiteOnly(view, url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Only the purchase list page fills the list; the gift and delete pages lead to no
			// action.
			if(url.contains("buydatalist"))
    		{
    			mBuyList = mJs.getBuyList();

				// Copies of the stored download and local-file records are indexed by FTP file
				// name for quick lookup; if two records share a name, the later index wins because
				// put overwrites.
				List<DownloadDataVO> download = new ArrayList<DownloadDataVO>(DownloadDataTable.loadAll(getContentResolver()));
				List<LocalBuyDataVO> localbuy = new ArrayList<LocalBuyDataVO>(LocalBuyDataTable.loadAll(getContentResolver()));

                //다운로드 목록 파일명 -> 인덱스
                Map<String, Integer> downloadHash = new HashMap<String, Integer>();

                for(int i=0; i<download.size(); i++)
                {
                    String name = download.get(i).getFtpFileName();

                    downloadHash.put(name, i);
                }

                //파일 다운로드 확인
                Map<String, Integer> localbuyHash = new HashMap<String, Integer>();
                
                for(int i=0; i<localbuy.size(); i++)
                {
                    String name = localbuy.get(i).getFtpFileName();

                    localbuyHash.put(name, i);
                }

                if (mBuyList != null && mBuyList.size() > 0)
                {
                    for(BuyDataVO buyData : mBuyList)
    				{
    					List<FileInfoVO> fileInfoArray = buyData.getFileInfoList();

    					for(FileInfoVO fileInfo : fileInfoArray)
    					{
                            if (download.size() > 0)
                            {
                                String filename = fileInfo.getFtpFileName();

                                Integer i = downloadHash.get(filename);

                                if (i != null)
                                {
                                    DownloadDataVO downloadVO = download.get(i);
                                    // A download left paused (status 4) is deleted from the table
                                    // when the list loads, so the file keeps the status from the
                                    // server list. Any other recorded status is copied onto the
                                    // file and its purchase, and the purchase is marked open.
                                    if(downloadVO.getStatus() == 4)
                                    {
                                        DownloadDataTable.delete(getContentResolver(), downloadVO);
                                    }
                                    else
                                    {
                                        String uploadName = downloadVO.getFtpFileName();

                                        if (uploadName.equals(fileInfo.getFtpFileName()))
                                        {
                                            buyData.setDetail(true);
                                            fileInfo.setStatus(downloadVO.getStatus());
                                            buyData.setStatus(downloadVO.getStatus());
                                        }
                                    }
                                }
                            }

							// The local-file check runs after the download check, so a file with a
							// local record ends at 3 even if a download record gave it another
							// status. Example: a record with status 2 plus a local record leaves
							// the file at 3.
							if(localbuy.size() > 0)
							{
                                String filename = fileInfo.getFtpFileName();

                                Integer i = localbuyHash.get(filename);

                                if (i != null)
                                {
                                    LocalBuyDataVO localVO = localbuy.get(i);
                                    fileInfo.setStatus(3);
                        	        buyData.setStatus(3);
                                }
							}
    					}
    				}

                    // A new adapter is created on each list load, so which groups are open comes
                    // only from the detail flags set above.
                    mMyExpandableListAdapter = new MyExpandableListAdapter(mBuyList);
                    mExpandableListView.setAdapter(mMyExpandableListAdapter);
                }
                else
                {
                    // With an empty or missing list, the toast is shown and the current adapter,
                    // if any, stays in place.
                    Toast.makeText(mContext, "구매하신 자료가 없습니다.", Toast.LENGTH_SHORT).show();
                }

                downloadHash.clear();
                localbuyHash.clear();
                
				// The progress shown in onCreate is hidden here once the list has been merged,
				// whether or not it was empty.
				hideProgress();
    			
	    	}
	    	else
    		{
    			if(url.contains("view_gift"))
    		    {
    		    }
    			else if(url.contains("buydatadelete"))
    			{
    				// 구매 자료 삭제 .. 
    			}
    		}
	    	
		}

		@Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			// On a load error the progress is hidden and the error description is appended to the
			// toast.
			hideProgress();
			Toast.makeText(mContext, "네트워크가 불안정 합니다. 잠시후 다시 실행해 주세요." + description, Toast.LENGTH_SHORT).show();
		}
	}
    
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Each connection, which follows every bind in onResume, keeps the service object,
            // registers mHandler with it, and then calls startDownload.
            mBinder = ((FTPServiceHandler.FTPDownloadBinder) binder).getService();
            mBinder.setHandler(mHandler);
            mBinder.startDownload();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private FTPServiceHandler mBinder = null;
    /**
     * Messages carry a Bundle with one of the flags downstart, downsuccess, downfail or memorylack
     * plus the FTP path. They are checked in that order, and the matching files are set to 1, 3, 0
     * and 0 respectively before the list is refreshed.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	Bundle bundle = msg.getData();
        	
        	if(bundle != null)
        	{
        		// Any exception from dismissing the simple progress dialog, such as when it is not
        		// showing, is ignored so the message is still handled.
        		try{
		        	dismissDialog(DIALOG_SIMPLE_PROGRESS);
		        }catch(Exception e){}
        		
        		if(bundle.getBoolean("downstart", false))
        		{
        			String path = bundle.getString("ftppath");
        			
    				if(mBuyList != null)
    				{
    					for(int i=0; i<mBuyList.size(); i++)
    					{
    						BuyDataVO buyVO = mBuyList.get(i);
    						
    						List<FileInfoVO> fileInfoArray = buyVO.getFileInfoList();
    						
    						FileInfoVO fileVO = null;
    						
    						for(int j=0; j<fileInfoArray.size(); j++)
    						{
    							fileVO = fileInfoArray.get(j);
    							
    							// break leaves only the file loop; the outer loop continues, so
    							// every purchase containing that FTP path is updated.
    							if(path.equals(fileVO.getFtpFileName()))
    			        		{
    					        	buyVO.setStatus(1);
    			        			fileVO.setStatus(1);
    			        			
    			        			mMyExpandableListAdapter.notifyDataSetChanged();
    			        			break;
    			        		}
    						}
    					}
    					System.out.println("download start");
    				}
        		}
        		else if(bundle.getBoolean("downsuccess", false))
        		{
        			String path = bundle.getString("ftppath");
        			
    				if(mBuyList != null)
    				{
    					for(int i=0; i<mBuyList.size(); i++)
    					{
        					BuyDataVO buyVO = mBuyList.get(i);

        					List<FileInfoVO> fileInfoArray = buyVO.getFileInfoList();
        					
        					FileInfoVO fileVO = null;
    						
    						for(int j=0; j<fileInfoArray.size(); j++)
    						{
    							fileVO = fileInfoArray.get(j);
    							
    							if(path.equals(fileVO.getFtpFileName()))
    			        		{
    								buyVO.setStatus(3);
    								fileVO.setStatus(3);
    					        	
    			        			// A finished file becomes 3, which shows Re-download and the
    			        			// complete text in getChildView.
    			        			mMyExpandableListAdapter.notifyDataSetChanged();
    			        			break;
    			        		}
    						}
    					}
    				}
    				
    				System.out.println("download success");
        		}
        		else if(bundle.getBoolean("downfail", false))
        		{
        			String path = bundle.getString("ftppath");
                    String showToast = bundle.getString("showtoast");
                    
    				if(mBuyList != null)
    				{
    					for(int i=0; i<mBuyList.size(); i++)
    					{
        					BuyDataVO buyVO = mBuyList.get(i);

        					List<FileInfoVO> fileInfoArray = buyVO.getFileInfoList();
        					
        					FileInfoVO fileVO = null;
    						
    						for(int j=0; j<fileInfoArray.size(); j++)
    						{
    							fileVO = fileInfoArray.get(j);
    							
    							if(path.equals(fileVO.getFtpFileName()))
    			        		{
    								// A failed file goes back to 0 so its button offers Download
    								// again.
    								buyVO.setStatus(0);
    				        		fileVO.setStatus(0);

    				        		System.out.println("download fail : " + fileVO.getFileName());

                					mMyExpandableListAdapter.notifyDataSetChanged();
                					
                					break;
    			        		}
    						}
    					}
    				}

    				// A downfail that follows a replacement, where mRestart was set by the
    				// download listeners, calls startDownload once and clears the flag; the
    				// optional showtoast text is then shown.
    				if(mRestart)
    				{
    					System.out.println("download restart!!");
    					mBinder.startDownload();
    					mRestart = false;
    				}
    				
                    if(showToast != null)
                        Toast.makeText(mContext, showToast, Toast.LENGTH_SHORT).show();
        		}
        		else if(bundle.getBoolean("memorylack", false))
        		{
        			String path = bundle.getString("ftppath");
        			
    				if(mBuyList != null)
    				{
    					for(int i=0; i<mBuyList.size(); i++)
    					{
        					BuyDataVO buyVO = mBuyList.get(i);

        					List<FileInfoVO> fileInfoArray = buyVO.getFileInfoList();
        					
        					FileInfoVO fileVO = null;
    						
    						for(int j=0; j<fileInfoArray.size(); j++)
    						{
    							fileVO = fileInfoArray.get(j);
    							
    							if(path.equals(fileVO.getFtpFileName()))
    			        		{
    								// Lack of storage resets the file to 0 like a failure, but
    								// mRestart is not consumed here.
    								buyVO.setStatus(0);
    				        		fileVO.setStatus(0);

    				        		System.out.println("download fail : " + fileVO.getFileName());

                					mMyExpandableListAdapter.notifyDataSetChanged();
                					
                					break;
    			        		}
    						}
    					}
    				}
    				
                  Toast.makeText(mContext, "스마트폰의 저장 공간이 부족합니다.", Toast.LENGTH_SHORT).show();
        		}
        	}
        }
    };
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	
    	System.out.println("unbindService");
    	
    	
    	// The service is unbound when the screen goes away, and a download still paused is
    	// cancelled.
    	unbindService(serviceConnection); 

        if(mBinder != null)
        {
	    	if(mBinder.isPause())
	    		mBinder.cancleDownload();
        }
	    	
    	finish();
    }
}
