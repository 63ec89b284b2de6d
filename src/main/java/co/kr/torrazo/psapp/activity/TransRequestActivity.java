/*
 * Loads a web page into the inherited WebView, and when a page whose URL contains
 * "transrequestdata" finishes, reads the conversion-request list from the JavaScript bridge,
 * merges each file's status from the local download and local purchase tables, and shows it as an
 * expandable list of posts and their files. Child-row buttons queue, start, pause, resume, cancel
 * or repeat downloads through a bound FTP service, saving each change to the download table. The
 * service reports download start and success through mHandler, keyed by FTP file name, which
 * updates the same status objects the adapter draws from and refreshes the list. mBinder is set
 * only when the service connection completes, so row drawing for statuses 1 and 4 and every
 * download click need the bind to have finished first.
 */
package co.kr.torrazo.psapp.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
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
import co.kr.torrazo.psapp.model.DownloadDataVO;
import co.kr.torrazo.psapp.model.FileInfoVO;
import co.kr.torrazo.psapp.model.LocalBuyDataVO;
import co.kr.torrazo.psapp.model.TransRequestFileDataVO;
import co.kr.torrazo.psapp.model.UserDataVO;
import co.kr.torrazo.psapp.util.ActivitySwitchHelper;
import co.kr.torrazo.psapp.util.BuyDataEntryWrapper;
import co.kr.torrazo.psapp.util.DialogGroup;
import co.kr.torrazo.psapp.util.FTPServiceHandler;
import co.kr.torrazo.psapp.util.JavaScriptExtention;
import co.kr.torrazo.psapp.util.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class TransRequestActivity extends CommonActivity {
	private ViewGroup		mInfoView					= null;
	private ActivitySwitchHelper mSwitchHelper			= null;
	
	/**
	 * JavaScript bridge exposed to the page as "android"; onPageFinished reads the parsed request
	 * list back from it.
	 */
	private JavaScriptExtention mJs						= null;
	
	/**
	 * Alias of this, so the inner listeners and adapter can pass the activity as a Context.
	 */
	private Activity		mContext					= this;
	
	/**
	 * Null until a "transrequestdata" page finishes; the adapter wraps this same list, so status
	 * changes made here or in the listeners show on the next redraw.
	 */
	private List<TransRequestFileDataVO> mTransRequestFileList = null;
	
	private ExpandableListView mExpandableListView		= null;
	/**
	 * Built only when the loaded list is non-empty; otherwise it stays null or keeps the previous
	 * adapter.
	 */
	private MyExpandableListAdapter mMyExpandableListAdapter			= null;
	
	/**
	 * Current user from the local user table, used to build download records and the delete URL.
	 */
	private UserDataVO		mUserDataVO			= null;
	
	/**
	 * Prepared in onCreate but started only after the list has loaded.
	 */
	private Intent 			mFTPServiceItnt		= null;
	
	String TAG = "log_tag";
	/**
	 * Receives the service's messages once onServiceConnected hands it over. Every message with
	 * data first closes the simple progress dialog, then acts on one of three boolean keys; the
	 * start and success keys carry the FTP file name under "ftppath".
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			
			if(data != null) {
				try {
					// dismissDialog throws when that dialog was never shown, so the exception is
					// swallowed and handling goes on.
					dismissDialog(DIALOG_SIMPLE_PROGRESS);
				} catch (Exception e) {
				}
				if(data.getBoolean("DOWNLOADRESULT", false)) {
					System.out.println("download finish");
				} else if(data.getBoolean("downstart", false) ) {
					// Download started: marks the matching file and its group with status 1, the
					// code the row switch draws as downloading.
					String ftpPath = data.getString("ftppath");

					if(mTransRequestFileList != null) {
						int size = mTransRequestFileList.size();
						// The break leaves only the inner loop, so in each group the first file
						// with this FTP name is updated, and a matching file in another group is
						// updated too.
						for(int i=0; i<size; i++) {
							TransRequestFileDataVO pdv = mTransRequestFileList.get(i);
							List<FileInfoVO> list = pdv.getFileInfoList();
							
							for(FileInfoVO fileInfoVO : list) {
								if(ftpPath.equals(fileInfoVO.getFtpFileName())) {
									pdv.setStatus(1);
									fileInfoVO.setStatus(1);
									// A match means the list was non-empty, and in that case
									// onPageFinished created the adapter in the same call that
									// assigned the list.
									mMyExpandableListAdapter.notifyDataSetChanged();
									break;
								}
							}
						}

						System.out.println("download start");
					}
				} else if(data.getBoolean("downsuccess", false) ) {
					// Download succeeded: the same lookup as above, but it sets status 3, which
					// the row switch draws as complete with a redownload button.
					String ftpPath = data.getString("ftppath");

					if(mTransRequestFileList != null) {
						int size = mTransRequestFileList.size();
						for(int i=0; i<size; i++) {
							TransRequestFileDataVO pdv = mTransRequestFileList.get(i);
							List<FileInfoVO> list = pdv.getFileInfoList();

							for(FileInfoVO fileInfoVO : list) {
								if(ftpPath.equals(fileInfoVO.getFtpFileName())) {
									pdv.setStatus(3);
									fileInfoVO.setStatus(3);
									mMyExpandableListAdapter.notifyDataSetChanged();
									break;
								}
							}
						}
					}

					System.out.println("download finish");
				}
			}
		}
	};
	
	/**
	 * Set in onServiceConnected and not cleared on disconnect or unbind.
	 */
	private FTPServiceHandler mBinder					= null;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Creates the preferences manager if none exists yet; initBody passes it to the bridge and
		// the network checks read it.
		if(pm == null) pm = new PreferencesManager(mContext);

		// Must run before loadWeb because it fills mLoadUrl, and initBody must also come first so
		// the WebView client and bridge are in place before the page loads.
		handleIntent();
		initTop();
		initBody();
		initBottom();
		
		mUserDataVO	= UserDataTable.findUser(getContentResolver());
		
		// Closed by onPageFinished for the request page or by onReceivedError.
		showProgress("변환요청 자료를 가져오는 중 입니다.");
		loadWeb();
		
		mFTPServiceItnt 	= new Intent(mContext, FTPServiceHandler.class);

		NotificationManager notifiManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
		// Clears any notification posted under id 100.
		notifiManager.cancel(100);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Binds on every resume; the connection callback supplies mBinder and registers mHandler
		// with the service.
		bindService(new Intent(mContext, FTPServiceHandler.class), serviceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * Copies the "URL" extra into mLoadUrl and returns false only when there is no intent.
	 */
	private boolean handleIntent() {
		Intent intent = getIntent();
		
		if( intent == null ) {
			return false;
		}

		mLoadUrl = intent.getStringExtra("URL");

		// Clearing the intent means a later call sees null and leaves mLoadUrl as it is.
		setIntent(null);
		
		return true;
	}
	
	private void initTop() {
		ViewGroup top = getTop();

		View topView = LayoutInflater.from(this).inflate(R.layout.activity_top_title, top, false);
		top.addView(topView);
		
		TextView txt_title = (TextView) topView.findViewById(R.id.txt_title);
		txt_title.setText("이용내역 > 변환신청자료");
		
		// Tapping the title bar opens MyWebViewActivity with CLEAR_TOP and SINGLE_TOP, so an
		// instance already in the task is brought forward and the activities above it are
		// finished, not stacked again.
		topView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, MyWebViewActivity.class);
				intent.putExtra("menu_code", 0);
				intent.putExtra("URL", "http://android.filesite.example");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
	}

	/**
	 * Inflates the list layout, then wires the WebView client, the "android" bridge and a chrome
	 * client; all of these must exist before loadWeb runs.
	 */
	private void initBody() {
		System.out.println("initBody");
		
		ViewGroup mBody = getBody();

		mInfoView = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.jslist_main, mBody, false);
		mBody.addView(mInfoView);
		
		TextView txt_mainInfo = (TextView) mInfoView.findViewById(R.id.txt_mainInfo);
		txt_mainInfo.setText(R.string.txt_TransInfo);
		
		mExpandableListView = (ExpandableListView) mInfoView.findViewById(R.id.expandablelistview);
		
		mWebView.setWebViewClient(new MyWebViewClient());
		
		mJs = new JavaScriptExtention(mContext, pm);
		
		mWebView.addJavascriptInterface(mJs, "android");
		mWebView.setWebChromeClient(new WebChromeClient());
	}
	
	@Override
	protected void initBottom() {
		super.initBottom();
		
		mBottom_area.setVisibility(View.VISIBLE);
		ViewGroup bottom_bar = (ViewGroup) mBottom_area.findViewById(R.id.bottom_bar);
		
		mSwitchHelper = new ActivitySwitchHelper(mContext, bottom_bar);
		mSwitchHelper.setCode(2);
	}
	
	class MyWebViewClient extends WebViewClient {
		/**
		 * Every navigation is passed to loadOwnSiteOnly and true is returned, so the WebView never
		 * loads a URL on its own.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			loadOwnSiteOnly(view, url);
			return true;
		}
		
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		/**
		 * Runs for every finished page, but only URLs containing "transrequestdata" rebuild the
		 * list, start the service and hide the progress.
		 */
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			System.out.println("finished url : " + url);
			if(url.contains("transrequestdata")) {
				mTransRequestFileList = mJs.getTransRequestFileDataVO();
				// Copies of both local tables, each searched once per file below.
				List<DownloadDataVO> downloadList = new ArrayList<DownloadDataVO>(DownloadDataTable.loadAll(getContentResolver()));
				List<LocalBuyDataVO> localList = new ArrayList<LocalBuyDataVO>(LocalBuyDataTable.loadAll(getContentResolver()));
				
				// With a null or empty list no adapter is set, yet the service is still started
				// and the progress hidden.
				if(mTransRequestFileList != null && mTransRequestFileList.size() > 0) {
					for(TransRequestFileDataVO pdv : mTransRequestFileList) {
						List<FileInfoVO> fileInfoList = pdv.getFileInfoList();
						
						// The download table is checked first and the local purchase table second,
						// so a purchase-table match overrides. The group takes the status of its
						// last matched file: with file A matching download status 3 and file B
						// matching purchase status 1, the group ends at 1.
						for(FileInfoVO fileInfoVO : fileInfoList) {
							if(downloadList.size() > 0) {
								for(DownloadDataVO downloadVO : downloadList) {
									if(downloadVO.getFtpFileName().equals(fileInfoVO.getFtpFileName())) {
										fileInfoVO.setStatus(downloadVO.getStatus());
										pdv.setStatus(downloadVO.getStatus());
										break;
									}
								}
							}
							
							if(localList.size() > 0) {
								for(LocalBuyDataVO localVO : localList) {
									if(localVO.getFtpFileName().equals(fileInfoVO.getFtpFileName())) {
										fileInfoVO.setStatus(localVO.getStatus());
										pdv.setStatus(localVO.getStatus());
										break;
									}
								}
							}
						}
					}
					
					// A fresh adapter replaces the old one on every load, including the reload
					// that follows a delete.
					mMyExpandableListAdapter = new MyExpandableListAdapter(mTransRequestFileList);
					mExpandableListView.setAdapter(mMyExpandableListAdapter);
				}
				
				startService(mFTPServiceItnt);
				
				hideProgress();
			}
		}
		
		/**
		 * Hides the progress and shows a network toast with the WebView's error description
		 * appended.
		 */
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			hideProgress();
			
			Toast.makeText(mContext, "네트워크가 불안정 합니다. 잠시후 다시 실행해 주세요."+description, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Groups are the request entries and children are their files; the adapter keeps the list
	 * reference it is given.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		List<TransRequestFileDataVO> titleList = null;
		
		BuyDataEntryWrapper wrapper = null;
		
		/**
		 * Reassigned by every getChildView before that row's DownloadOnClickListener is built at
		 * the end of the method, which is why the listener's copies belong to its own row.
		 */
		ProgressBar pb_download = null;
		TextView txt_download = null;
		
		public MyExpandableListAdapter(List<TransRequestFileDataVO> titleList) {
			this.titleList = titleList;
		}
		
		@Override
		public FileInfoVO getChild(int groupPosition, int childPosition) {
			return titleList.get(groupPosition).getFileInfoList().get(childPosition);
		}
		
		@Override
		public int getChildrenCount(int groupPosition) {
			return titleList.get(groupPosition).getFileInfoList().size();
		}
		
		/**
		 * Row heights and padding here are raw pixels: 64 high, 36 of left padding, full parent
		 * width.
		 */
		public TextView getGenericView() {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 64);
			TextView textView = new TextView(mContext);
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			textView.setPadding(36, 0, 0, 0);
			return textView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			FileInfoVO fileInfoVO	= getChild(groupPosition, childPosition);
			TransRequestFileDataVO mTransRequestFileDataVO	= getGroup(groupPosition);
			
			View row = null;
			
			if( convertView == null) {
				row = LayoutInflater.from(mContext).inflate(R.layout.buydata_fileinfo, parent, false);
			} else {
				row = (ViewGroup) convertView;
			}
			
			//데이타 색상처리
			if(groupPosition%2 == 0) {
				//행 모양처리
				View mainbgArea = row.findViewById(R.id.area_mainbg);
				mainbgArea.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_blue_bar02));
			}
			else {
				View mainbgArea = row.findViewById(R.id.area_mainbg);
				mainbgArea.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_grey_bar02));
			}
			
			//파일명
			TextView txt_filename = (TextView) row.findViewById(R.id.txt_filename);
			
			//다운로드
			TextView btn_download = (TextView) row.findViewById(R.id.btn_download);
			
			//스트리밍
			Button btn_play = (Button) row.findViewById(R.id.btn_play);
			
			//진행상태
			pb_download = (ProgressBar) row.findViewById(R.id.pb_download);
			txt_download = (TextView) row.findViewById(R.id.txt_download);
			
			txt_filename.setText(fileInfoVO.getFileName());
			
			// Statuses 1 and 4 hand this row's bar and label to the service so its progress draws
			// here, while 0, 2 and 3 reset the bar to 0. Any other value changes nothing, so a
			// recycled row keeps its earlier text.
			switch (fileInfoVO.getStatus()) {
			//다운로드 전
			case 0:
				btn_download.setText("다운로드");
				pb_download.setProgress(0);
				// The tag stored on the bar is "stanby" for idle states and "running" for 1 and 4.
				pb_download.setTag("stanby");
				txt_download.setText("");
				break;
			//대기중
			case 2:
				btn_download.setText("대기중");
				pb_download.setTag("stanby");
				pb_download.setProgress(0);
				txt_download.setText("");
				break;
			//다운로드중
			case 1:
				btn_download.setText("일시정지");
				pb_download.setTag("running");
				mBinder.setProgressView(pb_download, txt_download);
				break;
			//다운로드 완료
			case 3:
				btn_download.setText("재다운로드");
				pb_download.setTag("stanby");
				pb_download.setProgress(0);
				txt_download.setText("완료");
				break;
			//일시정지
			case 4:
				btn_download.setText("다운로드");
				pb_download.setTag("running");
				mBinder.setProgressView(pb_download, txt_download);
				break;
			default:
				break;
			}
			
			// Without a streaming URL the play button only shows a toast.
			if(fileInfoVO.getStreaming() != null) {
				btn_play.setOnClickListener(new PlayOnClickListener(fileInfoVO.getStreaming()));
			} else {
				btn_play.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(mContext, "스트리밍 파일이 없습니다.", Toast.LENGTH_SHORT).show();
					}
				});
			}
			// A new listener on every bind ties the button to this row's group, file and progress
			// views.
			btn_download.setOnClickListener(new DownloadOnClickListener(mTransRequestFileDataVO, fileInfoVO));
			
			return row;
		}
		
		@Override
		public TransRequestFileDataVO getGroup(int groupPosition) {
			return titleList.get(groupPosition);
		}
		
		@Override
		public int getGroupCount() {
			return titleList.size();
		}
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View itemCellLayout = null;
			if( convertView == null) {
				itemCellLayout = LayoutInflater.from(mContext).inflate(R.layout.buydata_entry, parent, false);
				
				wrapper = new BuyDataEntryWrapper(itemCellLayout);
				itemCellLayout.setTag(wrapper);
			} else {
				itemCellLayout = convertView;
				wrapper = (BuyDataEntryWrapper) convertView.getTag();
			}
			
			//데이타 색상처리
			if(groupPosition%2 == 0) {
				//행 모양처리
				View mainbgArea = itemCellLayout.findViewById(R.id.area_mainbg);
				mainbgArea.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_blue_bar));
			}
			else {
				View mainbgArea = itemCellLayout.findViewById(R.id.area_mainbg);
				mainbgArea.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_grey_bar));
			}
			
			itemCellLayout.setOnClickListener(null);
			// A long press on the group row asks whether to delete that post's content.
			itemCellLayout.setOnLongClickListener(new MyOnLongClickListener(groupPosition));
			
			TransRequestFileDataVO mTransRequestFileDataVO = getGroup(groupPosition);
			
			TextView txt_title = wrapper.getTxt_title();
			TextView txt_remainderday = wrapper.getTxt_remainderday();
			
			TextView lable_remainderday = (TextView) itemCellLayout.findViewById(R.id.lable_remainderday);
			
			Button btn_seefile = wrapper.getBtn_seefile();
			Button btn_gift = wrapper.getBtn_gift();
			
			txt_title.setText(mTransRequestFileDataVO.getsPostName());
			// The remaining-days fields and the gift button are hidden for every group on this
			// screen.
			txt_remainderday.setVisibility(View.GONE);
			lable_remainderday.setVisibility(View.GONE);
			btn_gift.setVisibility(View.GONE);
			
			// States 0 to 2 only recolour and relabel the button, but its listener still toggles
			// the file list.
			switch (mTransRequestFileDataVO.getnState()) {
			//대기중
			case 0:
				btn_seefile.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_pink));
				btn_seefile.setOnClickListener(new SeeFileOnClickListener(groupPosition, mTransRequestFileDataVO.getnState()));
				btn_seefile.setText("대기중");
				break;
			//변환중
			case 1:
				btn_seefile.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blue));
				btn_seefile.setOnClickListener(new SeeFileOnClickListener(groupPosition, mTransRequestFileDataVO.getnState()));
				btn_seefile.setText("변환중");
				break;
			//변환실패
			case 2:
				btn_seefile.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_pink));
				btn_seefile.setOnClickListener(new SeeFileOnClickListener(groupPosition, mTransRequestFileDataVO.getnState()));
				btn_seefile.setText("실 패");
				break;
			//변환완료
			case 3:
				btn_seefile.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_grey));
				btn_seefile.setOnClickListener(new SeeFileOnClickListener(groupPosition, mTransRequestFileDataVO.getnState()));
				//받는 중, 대기중, 완료된 파일이 있으면 한 번만 펼친다 (사용자가 다시 닫을 수 있게)
				if(mTransRequestFileDataVO.getStatus() > 0 && mTransRequestFileDataVO.getStatus() != 4 && !mTransRequestFileDataVO.isDetail()) {
					mTransRequestFileDataVO.setDetail(true);
					mExpandableListView.expandGroup(groupPosition);
				}
				// The label follows the real expansion state, which SeeFileOnClickListener also
				// flips on click.
				btn_seefile.setText(mExpandableListView.isGroupExpanded(groupPosition) ? "파일닫기▲" : "파일보기▼");
				break;
			default:
				break;
			}
			
			return itemCellLayout;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids repeat across groups, while group ids are post numbers, so hasStableIds
			// returning true needs each post number to be unique in the list.
			return childPosition;
		}
		
		@Override
		public long getGroupId(int groupPosition) {
			return titleList.get(groupPosition).getnPostNumber();
		}
		
		@Override
		public boolean hasStableIds() {
			return true;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		/**
		 * Toggles the group at the bound position and sets the label to match the new state.
		 */
		class SeeFileOnClickListener implements View.OnClickListener {
			int position, code;

			public SeeFileOnClickListener(int position, int code) {
				this.position = position;
				this.code = code;
			}

			@Override
			public void onClick(View v) {
				if (mExpandableListView.isGroupExpanded(position)) {
					mExpandableListView.collapseGroup(position);
					((Button) v).setText("파일보기▼");

				} else {
					mExpandableListView.expandGroup(position);
					((Button) v).setText("파일닫기▲");
				}
			}
		}
		
		/**
		 * 변환파일 다운로드 클릭 리스너
		 */
		class DownloadOnClickListener implements View.OnClickListener {
			TransRequestFileDataVO transRequestFileData = null;
			FileInfoVO fileInfoVO = null;
			//이 행의 진행 표시 (어댑터의 필드는 마지막에 그린 행을 가리킨다)
			ProgressBar pb_download = MyExpandableListAdapter.this.pb_download;
			TextView txt_download = MyExpandableListAdapter.this.txt_download;
			
			public DownloadOnClickListener(TransRequestFileDataVO transRequestFileData, FileInfoVO fileInfoVO) {
				this.transRequestFileData = transRequestFileData;
				this.fileInfoVO = fileInfoVO;
			}
			
			/**
			 * 네트워크 정보 체크
			 * 
			 * @return
			 */
			private boolean checkNetwork() {
				ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				
				boolean netWorkok = false;
				
				if (cm.getActiveNetworkInfo() != null) {
					if (!pm.getNetworkCk()) {
						if( cm.getActiveNetworkInfo().getType() ==  ConnectivityManager.TYPE_MOBILE )	netWorkok = false;
						else if( cm.getActiveNetworkInfo().getType() ==  ConnectivityManager.TYPE_WIFI )	netWorkok = true;
						else netWorkok = false;
					}
					else netWorkok = true;
				} else netWorkok = false;
				
				return netWorkok;
			}
			
			/**
			 * Builds a download record from the user, file and group, and removes any local
			 * purchase row found by the file's display name. If the service is busy, all three
			 * objects get status 2 (queued); otherwise they get 1 and the service takes this row's
			 * progress views and is initialised before the record is saved.
			 */
			private void downloadFile(View v) {
				DownloadDataVO downVO = new DownloadDataVO();
				downVO.setDownloadData(mUserDataVO, fileInfoVO, transRequestFileData);
				//현재 다운로드 실행중인 데이타가 있는경우 스탠바이 아니면 RUNNING상태로 처리
				LocalBuyDataVO localBuyDataVO = LocalBuyDataTable.loadFromPath(getContentResolver(), fileInfoVO.getFileName());
				if(localBuyDataVO != null) {
					LocalBuyDataTable.delete(getContentResolver(), localBuyDataVO);
				}
				
				if(mBinder.isRunning()) {
					transRequestFileData.setStatus(2);
					fileInfoVO.setStatus(2);
					downVO.setStatus(2);
					((Button)v).setText("대기중");
					txt_download.setText("");
				} else {
					transRequestFileData.setStatus(1);
					fileInfoVO.setStatus(1);
					downVO.setStatus(1);
					((Button)v).setText("일시정지");
					mBinder.setProgressView(pb_download, txt_download);
					mBinder.initRun();
				}
				// The record is inserted before startDownload in both branches, so the service can
				// find it in the table.
				DownloadDataTable.insert(getContentResolver(), downVO);
				mBinder.startDownload();
			}

			@Override
			public void onClick(View v) {
				// The switch follows the file's current status, and each branch sets the group
				// status along with the file status.
				switch (fileInfoVO.getStatus()) {
				case 0:		//다운로드 실패인경우 다운로드 아직 안받은경우
					//네트워크 정보에서 :WIFI환경만 다운로드 체크했는데 다운로드가 안되는 경우
					if( checkNetwork() )			downloadFile(v);
					//네트워크 정보가 없는경우
					else DialogGroup.twoBtnDialog(mContext, "설정에서 4G 네트워크 연결 허용을 체크해 주세요.", new MyDialogOnClickListener() );
					break;
				// Cancelling a queued file resets it to 0, then deletes its table record found by
				// FTP name and drops its FTP path from the service; with no record, only a log
				// line is written.
				case 2:		//정지버튼은 다운로드 받는중
					
					transRequestFileData.setStatus(0);
					fileInfoVO.setStatus(0);
					
					((Button)v).setText("다운로드");
					txt_download.setText("");
					
					DownloadDataVO delDownloadData = DownloadDataTable.loadFromPath(getContentResolver(), fileInfoVO.getFtpFileName());
					
					if(delDownloadData != null) {
						DownloadDataTable.delete(getContentResolver(), delDownloadData);
						mBinder.removeDownload(delDownloadData.getFtpPath());
					} else {
						System.out.println("delDownloadData is null");
					}
					
					break;
				// Repeating a finished download inserts a new record, using the same busy check as
				// downloadFile but without touching the purchase table.
				case 3:		//재다운로드버튼은 재다운로드 파일 클릭
					DownloadDataVO downloadData = new DownloadDataVO();
					downloadData.setDownloadData(mUserDataVO, fileInfoVO, transRequestFileData);
					//현재 다운로드 실행중인 데이타가 있는경우 스탠바이 아니면 RUNNING상태로 처리
					if(mBinder.isRunning()) {
						transRequestFileData.setStatus(2);
						fileInfoVO.setStatus(2);
						downloadData.setStatus(2);
						((Button)v).setText("대기중");
						txt_download.setText("대기중");
					} else {
						transRequestFileData.setStatus(1);
						fileInfoVO.setStatus(1);
						downloadData.setStatus(1);
						((Button)v).setText("중지");
						mBinder.setProgressView(pb_download, txt_download);
						mBinder.initRun();
					}
					DownloadDataTable.insert(getContentResolver(), downloadData);
					mBinder.startDownload();
					break;
				// Pausing persists status 4 to the table before asking the service to pause, and
				// keeps this row's views attached to the service.
				case 1:		//일시정지버튼은 다운로드 하는 작업인경우
					transRequestFileData.setStatus(4);
					fileInfoVO.setStatus(4);
					
					DownloadDataVO downloadDataVO = DownloadDataTable.loadFromPath(getContentResolver(), fileInfoVO.getFtpFileName());
					if(downloadDataVO != null) {
						downloadDataVO.setStatus(4);
						DownloadDataTable.update(getContentResolver(), downloadDataVO);
					}
					
					((Button)v).setText("재다운로드");
					mBinder.setProgressView(pb_download, txt_download);
					mBinder.pauseDownload();
					break;
				// Resuming persists status 1 and asks the service to restart the paused download.
				case 4:		//일시정지된 다운로드 재개
					transRequestFileData.setStatus(1);
					fileInfoVO.setStatus(1);
					
					DownloadDataVO pausedData = DownloadDataTable.loadFromPath(getContentResolver(), fileInfoVO.getFtpFileName());
					if(pausedData != null) {
						pausedData.setStatus(1);
						DownloadDataTable.update(getContentResolver(), pausedData);
					}
					
					((Button)v).setText("일시중지");
					mBinder.setProgressView(pb_download, txt_download);
					mBinder.restartDownload();
					break;
				default:
					break;
				}
			}
		}
		/**
		 * 스트리밍 버튼 클릭 리스너
		 */
		class PlayOnClickListener implements View.OnClickListener {
			String streamingUrl = null;
			
			public PlayOnClickListener(String streamingUrl) {
				this.streamingUrl = streamingUrl;
			}
			
			@Override
			public void onClick(View v) {
				ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				
				if (cm.getActiveNetworkInfo() != null) {
					if (!pm.getNetworkCk()) {
						switch (cm.getActiveNetworkInfo().getType()) {
						//3G
						case ConnectivityManager.TYPE_MOBILE:
							DialogGroup.twoBtnDialog(mContext, "설정에서 3G 네트워크 연결 허용을 체크해 주세요.", new MyDialogOnClickListener());
							break;
						//WIFI
						case ConnectivityManager.TYPE_WIFI:
							if(streamingUrl != null) {
								Uri uri = Uri.parse(streamingUrl);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								try {
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
									System.out.println("no player : " + e.getMessage());
								}
							}
							break;
						//4G
						case ConnectivityManager.TYPE_WIMAX:
							DialogGroup.twoBtnDialog(mContext, "설정에서 4G 네트워크 연결 허용을 체크해 주세요.", new MyDialogOnClickListener());
							break;
						}
					} else {
						if(streamingUrl != null) {
							Uri uri = Uri.parse(streamingUrl);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								System.out.println("no player : " + e.getMessage());
							}
						}
					}
				}
				
			}
		}
		/**
		 * Opens SettingActivity with menu_code 5 for whichever dialog button DialogGroup routes
		 * here.
		 */
		class MyDialogOnClickListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(mContext, SettingActivity.class);
				intent.putExtra("menu_code", 5);
				startActivity(intent);
			}
		}
	}
	
	class MyOnLongClickListener implements View.OnLongClickListener {
		int position = -1;
		
		public MyOnLongClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public boolean onLongClick(View v) {
			// Returning true consumes the long press so no click follows it.
			DialogGroup.twoBtnDialog(mContext, "컨텐츠를 삭제하시겠습니까?", new MyDialogClickListener(position));
			return true;
		}
	}
	
	/**
	 * The position is captured when the group row is drawn and looked up in the current adapter
	 * only when the user confirms.
	 */
	class MyDialogClickListener implements DialogInterface.OnClickListener {
		int position = -1;
		
		public MyDialogClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Builds the delete URL from the user number as a string and the post number as an
			// integer, for example group 2 becomes getGroup(2).getnPostNumber(), then loads it
			// through the WebView.
			mLoadUrl = String.format("http://android.filesite.example/_android/_buydatadelete.php?nUserNumber=%s&buyNumber=%d", mUserDataVO.getsUserNumber(), mMyExpandableListAdapter.getGroup(position).getnPostNumber());
			loadWeb();
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("unbindService");
	    // Unbinds the connection made in onResume; a download the service reports as paused is
	    // then cancelled through the binder that was kept.
	    unbindService(serviceConnection);
	    
	    if(mBinder != null && mBinder.isPause()) {
	   	 mBinder.cancleDownload();
	   }
	}
	
	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Stores the service object and gives it mHandler, after which the service's download
			// messages reach this activity.
			mBinder = ((FTPServiceHandler.FTPDownloadBinder) service).getService();
			mBinder.setHandler(mHandler);
			System.out.println("ServiceConnection");
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};
}
