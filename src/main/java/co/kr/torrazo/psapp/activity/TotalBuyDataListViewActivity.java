/*
 * Shows the signed-in user's purchased items as an expandable list, where each group is a
 * BuyDataVO and each child is one of its FileInfoVO files, and lets the user download, pause,
 * resume, cancel, stream or delete them. onCreate reads the URL extra, builds the screen and calls
 * loadWeb; when a page whose URL contains "buydatalist" finishes, MyWebViewClient takes the list
 * from the JavaScript bridge, merges each file's status from DownloadDataTable and
 * LocalBuyDataTable, and installs the adapter. Download buttons change statuses, write download
 * records and drive the bound FTPServiceHandler held in mBinder. The service reports progress back
 * through mHandler, which updates the same status fields and redraws the list. mBuyList, mPaused,
 * mRestart and mBinder are shared by all of these paths, and mBinder is only set after the service
 * bound in onResume has connected.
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

public class TotalBuyDataListViewActivity extends CommonActivity{
	
	private static final String FRAGMENT_TAG_DATA_PROVIDER = "data provider";
	private static final String FRAGMENT_LIST_VIEW = "list view";
	
	/**
	 * Layout inflated in initBody and added to the body; it holds the expandable list and the info
	 * text.
	 */
	private ViewGroup 						mInfoView			= null;
	private ActivitySwitchHelper			mSwitchHelper		= null;
	private JavaScriptExtention 			mJs 				= null;
	/**
	 * The activity itself, used as the Context for inflation, dialogs and toasts.
	 */
	private Activity 						mContext 			= TotalBuyDataListViewActivity.this;
	/**
	 * Set from the JavaScript bridge in onPageFinished and handed to the adapter as the same list
	 * object, so status changes made here or in mHandler are what the adapter draws, and
	 * delBuyData removes from this list too.
	 */
	private List<BuyDataVO> 				mBuyList			= null;
	private ExpandableListView				mExpandableListView = null;
	private MyExpandableListAdapter			mMyExpandableListAdapter = null;
	/**
	 * Loaded in onCreate; it supplies user data for new download records and the user number in
	 * the delete request.
	 */
	private UserDataVO 						mUserDataVO 		= null;
	/**
	 * True while a file has been paused from its download button; back press and downloadFile ask
	 * for confirmation while it is set.
	 */
	private boolean mPaused = false;
	/**
	 * Set when a running download is cancelled to make way for another; the next "downfail"
	 * message in mHandler calls startDownload once and clears it.
	 */
	private boolean mRestart = false;
	
	@Override
	public void onBackPressed() {
		// With a paused file, confirmation removes every status-4 file from the service queue
		// across all groups and then finishes; without one, the default back behavior runs.
		if(mPaused){
			DialogGroup.twoBtnDialog(
					mContext, 
					"일시정지 상태인 자료가 있습니다. 자료를 삭제하고 뒤로 돌아가시겠습니까?", 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							for(BuyDataVO buyData : mBuyList){
								for(FileInfoVO fileInfo : buyData.getFileInfoList()){
									if(fileInfo.getStatus() == 4){
										mBinder.removeDownload(fileInfo.getFtpFileName());
									}
								}
							}
							finish();
							mPaused = false;
						}
					});
		}else{
			super.onBackPressed();	
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: pm must exist before initBody hands it to JavaScriptExtention,
		// handleIntent must set mLoadUrl before loadWeb, and initBody must install MyWebViewClient
		// before loadWeb so the finished page builds the list.
		super.onCreate(savedInstanceState);
		if (pm == null) {
			pm = new PreferencesManager(mContext);
		}
		handleIntent();
		initTop();
		initBody();
		initBottom();
		mUserDataVO = UserDataTable.findUser(getContentResolver());
		// The progress shown here is hidden either in onPageFinished for the list page or in
		// onReceivedError.
		showProgress("구매자료 정보를 가져오는 중 입니다.");
		loadWeb();
	}
	
	@Override
	protected void onResume() {
		// Binding happens on every resume; mBinder stays null until onServiceConnected runs, so
		// code that reaches mBinder depends on the connection being made first.
		super.onResume();
		//바인드 서비스
		bindService(new Intent(this, FTPServiceHandler.class), serviceConnection, Context.BIND_AUTO_CREATE);
		
		NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(100);
	}
	
	/**
	 * handleIntent
	 * 
	 * 인텐트로부터 연결해야될 url을 받아오는 메서드이다.
	 */
	private boolean handleIntent() {
		// Returns false only when there is no intent; onCreate ignores the result. If the "URL"
		// extra is missing, mLoadUrl becomes null.
		final Intent intent = this.getIntent();
		if (intent == null) {
			return false;
		}
		mLoadUrl = intent.getStringExtra("URL");
		// url 값 받고 난 다음엔 바로 인태트 초기화를 한다.
		setIntent(null);
		return true;
	}

	/**
	 * initTop : 탑 영역 초기화
	 */
	private void initTop() {
		// Adds the title bar to the top area; tapping it opens MyWebViewActivity with menu_code 0,
		// and CLEAR_TOP with SINGLE_TOP makes Android reuse an existing instance of it in the task
		// instead of stacking a new one.
		final ViewGroup top = getTop();

		final View topbar = LayoutInflater.from(mContext).inflate(R.layout.activity_top_title, top, false);
		top.addView(topbar);
		final TextView txt_title = (TextView) topbar.findViewById(R.id.txt_title);
		txt_title.setText("이용내역 > 전체 구매자료");
		topbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(mContext, MyWebViewActivity.class);
				intent.putExtra("menu_code", 0);
				intent.putExtra("URL", "http://android.webhard.example");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * initBody : 바디 영역 초기화
	 */
	private void initBody() {
		System.out.println("initBody");
		// Builds the list container and prepares the WebView that loads the data: the custom
		// client reacts to finished pages, and the JavaScript object is registered under the name
		// "android" so page scripts can fill mJs, which onPageFinished then reads.
		final ViewGroup body = getBody();
		
		//리스트 뷰 잡기
		mInfoView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.jslist_main, body, false);
		body.addView(mInfoView);
		((TextView) mInfoView.findViewById(R.id.txt_mainInfo)).setText(R.string.txt_buylist);
		mExpandableListView = (ExpandableListView)mInfoView.findViewById(R.id.expandablelistview);
		
		//리스너 셋팅 및 자바스크립트 익스텐션 셋팅
		mWebView.setWebViewClient(new MyWebViewClient());
		mJs = new JavaScriptExtention(mContext,pm);
		mWebView.addJavascriptInterface(mJs, "android");
		mWebView.setWebChromeClient(new WebChromeClient());
	}
	
	/**
	 * initBottom : 하단버튼 초기화
	 */
	@Override
	protected void initBottom() {
		// Makes the bottom area visible and hands its bar to ActivitySwitchHelper with code 2.
		super.initBottom();
		mBottom_area.setVisibility(View.VISIBLE);
		final ViewGroup bottombar = (ViewGroup) mBottom_area.findViewById(R.id.bottom_bar);
		mSwitchHelper = new ActivitySwitchHelper(mContext,bottombar);
		mSwitchHelper.setCode(2);
	}
	
	@Override
	protected void onDestroy() {
		// After unbinding, a paused transfer in the service is cancelled so it does not remain
		// paused once this screen is gone.
		super.onDestroy();
		System.out.println("unbindService");
		unbindService(serviceConnection);
		if(mBinder != null){
			if (mBinder.isPause()) {
				mBinder.cancleDownload();
			}
		}
		finish();
	}
	
	/**
	 * Draws mBuyList as groups and files. The fields wrapper, pb_download and txt_download are
	 * overwritten on each bind, so they always refer to the most recently bound row; listeners
	 * that need a row's views copy them when created.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		
		BuyDataEntryWrapper wrapper = null;
		ProgressBar			pb_download = null;
		TextView			txt_download = null;
		List<BuyDataVO> 	titleList = null;

		public MyExpandableListAdapter(
				List<BuyDataVO> titleList
		) {
			this.titleList = titleList;
		}

		@Override
		public FileInfoVO getChild(
				int groupPosition,
				int childPosition
		) {
			// Throws if either position is out of range; callers pass positions from the list
			// view.
			return titleList.get(groupPosition).getFileInfoList().get(childPosition);
		}

		@Override
		public long getChildId(
				int groupPosition,
				int childPosition
		) {
			// Child ids are only unique within a group; group ids come from the post number.
			return childPosition;
		}
		
		@Override
		public int getChildrenCount(
				int groupPosition
		){
			return titleList.get(groupPosition).getFileInfoList().size();
		}
		
		/**
		 * Builds a full-width TextView 64 pixels tall with text vertically centered and inset 36
		 * pixels from the left.
		 */
		public TextView getGenericView(){
			// Layout parameters for the ExpandableListView
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 64);
	    
			TextView textView = new TextView(TotalBuyDataListViewActivity.this);
			textView.setLayoutParams(lp);
			// Center the text vertically
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Set the text starting position
			textView.setPadding(36, 0, 0, 0);
			return textView;
		}

		@Override
		public View getChildView(
				int groupPosition, 
				int childPosition, 
				boolean isLastChild,
				View convertView, 
				ViewGroup parent
		) {
			// Rebinds a file row: background, label and progress state follow the file's status,
			// and new play and download listeners capture this group and file.
			final FileInfoVO fileInfo = getChild(groupPosition, childPosition);
			final BuyDataVO buyData = getGroup(groupPosition);
			
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.buydata_fileinfo, parent, false);
			} else {
				convertView = (ViewGroup) convertView;
			}
			
			//짝수, 홀수별 아이템배경색 처리
			final int itemnum = groupPosition % 2;
			final View backgroundView = convertView.findViewById(R.id.area_mainbg);
			if (itemnum == 0) {
				backgroundView.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_blue_bar02));
			} else {
				backgroundView.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_grey_bar02));
			}
			
			final TextView txt_title = (TextView)convertView.findViewById(R.id.txt_filename);
			final TextView btn_download = (TextView)convertView.findViewById(R.id.btn_download);
			final Button btn_play = (Button)convertView.findViewById(R.id.btn_play);
			
			pb_download = (ProgressBar)convertView.findViewById(R.id.pb_download);
			txt_download = (TextView)convertView.findViewById(R.id.txt_download);
			
			txt_title.setText(fileInfo.getFileName());
			// Statuses 1 and 4 hand this row's progress bar and text to the service, which needs
			// mBinder to be connected; the other states reset the bar to 0 and tag it as not
			// running.
			switch(fileInfo.getStatus()){
			case 0: //0 : 아직 다운로드 받지 않은 상태
				btn_download.setText("다운로드");
				pb_download.setProgress(0);
				pb_download.setTag("stanby");
				txt_download.setText("");
				break;
			case 1: //1 : 다운로드 받는 중 상태
				btn_download.setText("일시정지");
				pb_download.setTag("running");
				mBinder.setProgressView(pb_download, txt_download);
				break;
			case 2:   //2 : 다운로드 대기중 상태
				btn_download.setText("대기중");
				pb_download.setTag("stanby");
				pb_download.setProgress(0);
				txt_download.setText("");
				break;
			case 3: //3 : 다운로드 완료된 상태
				btn_download.setText("재다운로드");
				pb_download.setTag("stanby");
				pb_download.setProgress(0);
				txt_download.setText("완료");
				break;
			case 4: //4 : 일시정지 상태
				btn_download.setText("이어받기");
				pb_download.setTag("running");
				mBinder.setProgressView(pb_download, txt_download);
				break;
			default: break;
			}
			
			// A file without a streaming URL gets a listener that only shows a toast.
			if(fileInfo.getStreaming() != null){
				btn_play.setOnClickListener(new PlayOnClickListener(fileInfo.getStreaming()));
			}else{
				btn_play.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(mContext, "스트리밍 파일이 없습니다.", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			// Created right after pb_download and txt_download were set for this row, so the
			// listener keeps this row's progress views.
			btn_download.setOnClickListener(new DownloadOnClickListener(buyData, fileInfo));
			
			return convertView;
		}

		@Override
		public BuyDataVO getGroup(
				int groupPosition
		) {
			// Returns null when the list is null or the position is at or past its end.
			if (titleList != null && titleList.size() > groupPosition) {
				return titleList.get(groupPosition);
			} else {
				return null;
			}
		}

		@Override
		public int getGroupCount() {
			return titleList.size();
		}

		@Override
		public long getGroupId(
				int groupPosition
		) {
			// Group ids are post numbers, which together with hasStableIds let the list keep track
			// of items by post number rather than by position.
			return titleList.get(groupPosition).getnPostNumber();
		}

		@Override
		public View getGroupView(
				int groupPosition,
				boolean isExpanded, 
				View convertView, 
				ViewGroup parent
		) {
			
			// Holder pattern: the wrapper is stored as the view's tag so reused group views skip
			// the lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.buydata_entry, parent, false);

				wrapper = new BuyDataEntryWrapper(convertView);
				convertView.setTag(wrapper);				
			} else {
				wrapper = (BuyDataEntryWrapper) convertView.getTag();
			}
			
			//롱클릭 메뉴
			final View itemLayout = convertView.findViewById(R.id.area_touch);
			// A tap on the row toggles expansion like the file button; a long press asks to delete
			// this purchase.
			itemLayout.setOnClickListener(new SeeFileOnClickListener(groupPosition));
			itemLayout.setOnLongClickListener(new MyOnLongClickListener(groupPosition));
			
			//짝수, 홀수별 아이템배경색 처리
			final int itemnum = groupPosition % 2;
			final View backgroundView = convertView.findViewById(R.id.area_mainbg);
			if (itemnum == 0) {
				backgroundView.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_blue_bar));
			} else {
				backgroundView.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_grey_bar));
			}

			final BuyDataVO buyData = getGroup(groupPosition);				
			
			final TextView txt_title = wrapper.getTxt_title(); //결제자료명
			final TextView txt_remainderday = wrapper.getTxt_remainderday(); //남은날자
			final Button btn_seefile = wrapper.getBtn_seefile(); //파일보기
			final Button btn_gift = wrapper.getBtn_gift(); //선물
			
			//결제파일명
			txt_title.setText(buyData.getsPostName());
			//남은시간
			txt_remainderday.setText(buyData.getsRemainderDay()+" 시간");
			
			btn_seefile.setOnClickListener(new SeeFileOnClickListener(groupPosition));
			// The gift listener is wired but the button is hidden on the next line, so it cannot
			// be pressed here.
			btn_gift.setOnClickListener(new GiftOnClickListener(buyData.getnGiftFlag(), buyData.getnPostNumber()));
			
			//선물기능 막음
			btn_gift.setVisibility(View.GONE);
			
			// isDetail is set by SeeFileOnClickListener and by onPageFinished for groups with
			// download records; re-expanding during binding keeps such groups open after the list
			// redraws.
			if(buyData.isDetail()){
				btn_seefile.setText("파일닫기▲");
				mExpandableListView.expandGroup(groupPosition);
			}else{
				btn_seefile.setText("파일보기▼");
			}
			
			return convertView;
		}
		
		/**
		 * Removes by equals from the shared list and redraws through mMyExpandableListAdapter,
		 * which is this same adapter once installed; returns true only if the item was present.
		 */
		public boolean delBuyData(BuyDataVO buyDataVO){
			boolean be = false;
			if(titleList.contains(buyDataVO)){
				titleList.remove(buyDataVO);
				mMyExpandableListAdapter.notifyDataSetChanged();
				be = true;
			}
			return be;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(
				int groupPosition,
				int childPosition
			) {
			return true;
		}
		
		/**
		 * Only a gift flag of 0 opens the gift page for the post number; NO_HISTORY keeps that
		 * page out of the back stack. Any other flag shows a toast.
		 */
		class GiftOnClickListener implements View.OnClickListener{
			int nGiftFlag = 0;
			int postNumber = 0;
			
			public GiftOnClickListener(int nGiftFlag,int postNumber) {
				this.postNumber = postNumber;
				this.nGiftFlag = nGiftFlag;
			}
			@Override
			public void onClick(View v) {
				
				if(nGiftFlag == 0){
					//선물 페이지를 웹뷰로 열어준다
					final Intent intent = new Intent(TotalBuyDataListViewActivity.this, MyWebViewActivity.class);
					intent.putExtra("menu_code", 2);
					intent.putExtra("URL", String.format("http://android.webhard.example/webhard/view_gift.php?mode=1&id=%s", postNumber));
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(intent);
				}else{
					Toast.makeText(mContext, "선물할 수 없는 파일 입니다.", Toast.LENGTH_SHORT).show();
				}
			}
		}
		/**
		 * With no active network nothing happens. If the preference allows mobile data, any
		 * network plays; otherwise only Wi-Fi plays, mobile or WiMAX shows a dialog leading to
		 * settings, and other types are ignored.
		 */
		class PlayOnClickListener implements View.OnClickListener{
			
			String streamingUrl = null;
			
			public PlayOnClickListener(String streamingUrl) {
				this.streamingUrl = streamingUrl;
			}
			
			@Override
			public void onClick(View v) {
				
				final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				int networkType = ConnectivityManager.TYPE_WIFI; //와이파이
				if (cm.getActiveNetworkInfo() != null) { //연결된 네트워크가 있을때만

					if(pm.getNetworkCk()){ //3G, Wifi 통신가능
						
						if(streamingUrl != null){
							// Playback goes to whichever app handles ACTION_VIEW for this URI; if
							// none is installed the exception is only logged.
							Uri videoUri = Uri.parse(streamingUrl);
							final Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								System.out.println("no player : " + e.getMessage());
							}
						}

					}else{ //와이파이에서만 사용가능
						networkType = cm.getActiveNetworkInfo().getType();

						switch(networkType){

						case ConnectivityManager.TYPE_WIFI: //WIFI연결
							
							if(streamingUrl != null){
								Uri videoUri = Uri.parse(streamingUrl);
								final Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
								try {
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
									System.out.println("no player : " + e.getMessage());
								}
							}
							
							break;
							
						case ConnectivityManager.TYPE_MOBILE: //3, 4G연결 
							
							DialogGroup.twoBtnDialog(mContext, "설정에서 이동통신망 사용 허용을 체크해 주세요.",new MyDialogOnClickListener());
							
							break;
							
						case ConnectivityManager.TYPE_WIMAX: //WIMAX연결
							
							DialogGroup.twoBtnDialog(mContext, "설정에서 이동통신망 사용 허용을 체크해 주세요.",new MyDialogOnClickListener());
							
							break;
									
						default : break;
								
						}// switch
					} // else
				} // if
			}// onclick
		}
		
		/**
		 * Handles the download button for one file; each click reads fileInfoVO's current status
		 * and moves it to the next state, keeping the model, the download table and the service in
		 * step.
		 */
		class DownloadOnClickListener implements View.OnClickListener{
			
			BuyDataVO buyDataVO 		= null;
			FileInfoVO 	fileInfoVO 			= null;
			/**
			 * Reloaded from the download table on each click that needs it, so it may be null if
			 * no record exists.
			 */
			DownloadDataVO downloadDataVO 	= null;
			//이 행의 진행 표시 (어댑터의 필드는 마지막에 그린 행을 가리킨다)
			ProgressBar pb_download 		= MyExpandableListAdapter.this.pb_download;
			TextView txt_download 			= MyExpandableListAdapter.this.txt_download;
			
			public DownloadOnClickListener(BuyDataVO buyDataVO,FileInfoVO fileInfoVO) {
				this.buyDataVO = buyDataVO;
				this.fileInfoVO = fileInfoVO;
			}
			
			/**
			 * True only when a network is active and either the preference allows any network or
			 * the active type is Wi-Fi; for example, on mobile data with the preference off it
			 * returns false and the caller shows the settings dialog.
			 */
			private boolean checkNetwork(){
				boolean be = false;
				final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				int networkType = ConnectivityManager.TYPE_WIFI; //와이파이
				if (cm.getActiveNetworkInfo() != null) { //연결된 네트워크가 있을때만
					
					if(pm.getNetworkCk()){ //3G, Wifi 통신가능
						be = true;
					}else{ //와이파이에서만 사용가능
						networkType = cm.getActiveNetworkInfo().getType();
						
						switch(networkType){
						
						case ConnectivityManager.TYPE_WIFI: //WIFI연결

							be = true;
							
							break;
									
						default : break;
								
						}// switch
					} // else
				} // if
				return be;
			}
			
			private void downloadFile(View v){
				
				// The record is built from the user, file and purchase before any check so all
				// three branches can store it.
				final DownloadDataVO downloadData = new DownloadDataVO();
				downloadData.setDownloadData(mUserDataVO, fileInfoVO, buyDataVO);
				LocalBuyDataVO localBuyDataVO = LocalBuyDataTable.loadFromPath(getContentResolver(), fileInfoVO.getFtpFileName());
				
				// A download is skipped only when a local record exists, its file is on disk and
				// its length equals the recorded size; a missing file or a size mismatch lets the
				// download continue.
				if(localBuyDataVO != null){
					
					File localFile = new File(localBuyDataVO.getLocalPath());
					
					if(localFile.exists()){
						if(localBuyDataVO.getFileSize() == localFile.length()){
							Toast.makeText(mContext, "동일한 파일이 폴더에 있습니다.", Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
				
				// Three cases: the service is busy with a paused file, the service is busy with an
				// active one, or it is idle.
				if(mBinder.isRunning()){ //다운로드 중일때
					
					if(mPaused){//다운로드 중인 파일이 있을때, 다운로드 중지를 켜놨을때 실행되는 부분
						
						// On confirmation this file becomes status 1 and is stored, one status-4
						// record is looked up and removed from the service queue, all downloads
						// are cancelled, and mRestart makes the next "downfail" message restart
						// the queue.
						DialogGroup.twoBtnDialog(mContext, "일시정지 중인 자료를 취소하고 새로운 자료를 다운로드 하시겠습니까?", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								buyDataVO.setStatus(1);
								fileInfoVO.setStatus(1);
								
								//데이터베이스 다운로드 정보에 업데이트
								downloadData.setStatus(1);
								//다운로드 정보를 데이터 베이스에 쳐 넣는다.
								DownloadDataTable.insert(getContentResolver(), downloadData);
								DownloadDataVO delDownloadData = DownloadDataTable.loadFromStatus(getContentResolver(), 4);//다운로드 중지된 파일을 찾고
								
								if(delDownloadData != null){
									mBinder.removeDownload(delDownloadData.getFtpFileName()); //리스트에서 제거하고
								}
								
								((Button)v).setText("일시정지");
								mBinder.cancleDownload();//다운로드를 모두 취소하고
								mBinder.setProgressView(pb_download, txt_download);
								mPaused = false;
								mRestart = true;
								
								dialog.dismiss();
							}
						});
						
					}else{
						//다운로드 대기상태일때,
						
						//FileInfoVO에 상태 업데이트
						buyDataVO.setStatus(2);
						// Busy but not paused: the file is queued with status 2 and its record
						// stored before startDownload is called.
						fileInfoVO.setStatus(2);
						
						//데이터베이스 다운로드 정보에 업데이트
						downloadData.setStatus(2);
						((Button)v).setText("대기중");
						txt_download.setText("");
						
						//다운로드 정보를 데이터 베이스에 쳐 넣는다.
						DownloadDataTable.insert(getContentResolver(), downloadData);
						mBinder.startDownload();
					}
				}else{
					
					//FileInfoVO에 상태 업데이트
					buyDataVO.setStatus(1);
					// Idle service: the row becomes the progress target and initRun is called
					// before the record is stored and startDownload is called.
					fileInfoVO.setStatus(1);
					
					//데이터베이스 다운로드 정보에 업데이트
					downloadData.setStatus(1);
					((Button)v).setText("일시정지");
					pb_download.setTag("running");
					
					mBinder.setProgressView(pb_download, txt_download);
					mBinder.initRun();
					
					mPaused = false;
					
					//다운로드 정보를 데이터 베이스에 쳐 넣는다.
					DownloadDataTable.insert(getContentResolver(), downloadData);
					mBinder.startDownload();
				}
			}
			
			@Override
			public void onClick(View v) {
				// Kept because v is used inside the dialog callback below.
				final View btn_download = v;
				//파일사이즈 체크
				if(fileInfoVO.getFileSize() > 0){
					//파일 상태 체크
					switch(fileInfoVO.getStatus()){
					case 0: //0 : 아직 다운로드 받지 않은 상태
						
						// Statuses 0 and 3 share this path: a completed file can be fetched again,
						// subject to the network rule and the local size check in downloadFile.
						if(checkNetwork()){
							downloadFile(v);
						}else{
							DialogGroup.twoBtnDialog(mContext, "설정에서 이동통신망 사용 허용을 체크해 주세요.",new MyDialogOnClickListener());
						}
						
						break;
						
					case 1: //1 : 다운로드 받는 중 상태
						
						downloadDataVO = DownloadDataTable.loadFromPath(getContentResolver(), fileInfoVO.getFtpFileName());
						List<DownloadDataVO> list = new ArrayList<DownloadDataVO>(DownloadDataTable.loadAll(getContentResolver()));
						
						// More than one stored record means other files are waiting: confirmation
						// resets this file to 0, deletes its record, removes it from the queue,
						// pauses and cancels, and sets mRestart so the queue resumes on the next
						// failure message. With one record or none, the file is paused instead.
						if(list.size() > 1){
							
							DialogGroup.twoBtnDialog(
									mContext, 
									"다운중인 자료를 삭제하고 다음 자료를 다운로드 하시겠습니까?", 
									new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
	
											buyDataVO.setStatus(0);
											fileInfoVO.setStatus(0);
											
											if(downloadDataVO != null){
												DownloadDataTable.delete(getContentResolver(), downloadDataVO);
											}
											
											mBinder.removeDownload(fileInfoVO.getFtpFileName());
											
											
											((Button)btn_download).setText("다운로드");
											txt_download.setText("");
											mBinder.pauseDownload();
											mBinder.cancleDownload();
											mRestart = true;
											
											dialog.dismiss();
										}
									});
							
						}else{
							
							//FileInfoVO에 상태 업데이트
							buyDataVO.setStatus(4);
							// Pausing marks the file and its record 4 and sets mPaused, which
							// later enables the back press and downloadFile dialogs.
							fileInfoVO.setStatus(4);
							
							//데이터베이스 다운로드 정보에 업데이트
							if(downloadDataVO != null){
								downloadDataVO.setStatus(4);
								DownloadDataTable.update(getContentResolver(), downloadDataVO);
							}
	
							((Button)btn_download).setText("이어받기");
							mBinder.setProgressView(pb_download, txt_download);
							mBinder.pauseDownload();	
							mPaused = true;
						}
						
						break;
						
					case 2:   //2 : 다운로드 대기중 상태 
						
						//FileInfoVO에 상태 업데이트
						buyDataVO.setStatus(0);
						// Cancelling a waiting file resets it to 0 and removes it from the service
						// queue by the stored record's path; the record stays in the table here.
						fileInfoVO.setStatus(0);
						((Button)v).setText("다운로드");
						txt_download.setText("");
						
						//현재 다운로드 중 파일정보를 가져오고
						downloadDataVO = DownloadDataTable.loadFromPath(getContentResolver(), fileInfoVO.getFtpFileName());
						
						if(downloadDataVO != null){
							
							mBinder.removeDownload(downloadDataVO.getFtpFileName());
						}else{
							System.out.println("delDownloadData is null");
						}
						
						break;
						
					case 3: //3 : 다운로드 완료된 상태
						
						if(checkNetwork()){
							downloadFile(v);
						}else{
							DialogGroup.twoBtnDialog(mContext, "설정에서 이동통신망 사용 허용을 체크해 주세요.",new MyDialogOnClickListener());
						}
						
						break;
						
					case 4: //4 : 다운로드 일시정지 상태
						
						//FileInfoVO에 상태 업데이트
						buyDataVO.setStatus(1);
						fileInfoVO.setStatus(1);
						mPaused = false;
						
						downloadDataVO = DownloadDataTable.loadFromPath(getContentResolver(), fileInfoVO.getFtpFileName());
						
						//데이터베이스 다운로드 정보에 업데이트
						if(downloadDataVO != null){
							downloadDataVO.setStatus(1);
							DownloadDataTable.update(getContentResolver(), downloadDataVO);
						}
						((Button)btn_download).setText("일시정지");
						
						mBinder.setProgressView(pb_download, txt_download);
						mBinder.restartDownload();
						mMyExpandableListAdapter.notifyDataSetChanged();
						break;
						
					default: break;
					}
				}else{
					Toast.makeText(mContext, "다운로드 가능한 파일이 없습니다.", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		/**
		 * Opens SettingActivity with menu_code 5 so the user can change the mobile-data
		 * preference.
		 */
		class MyDialogOnClickListener implements DialogInterface.OnClickListener{
			
			public MyDialogOnClickListener() {
				
			}
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				Intent intent = new Intent(mContext,SettingActivity.class);
				intent.putExtra("menu_code", 5);
				startActivity(intent);
				dialog.dismiss();
			}
		}
		
		/**
		 * Toggles a group and stores the state in isDetail so getGroupView can restore it when
		 * rebinding. Expanding the last group also selects it, which scrolls its files into view.
		 */
		class SeeFileOnClickListener implements View.OnClickListener{

			int position = -1;
			
			public SeeFileOnClickListener(int position) {
				this.position = position;
			}
			
			@Override
			public void onClick(View v) {
				if(mExpandableListView.isGroupExpanded(position)){
					mExpandableListView.collapseGroup(position);
					mMyExpandableListAdapter.getGroup(position).setDetail(false);
				}else{
					mExpandableListView.expandGroup(position);
					mMyExpandableListAdapter.getGroup(position).setDetail(true);
					
					if(position == mBuyList.size() - 1){
						mExpandableListView.setSelectedGroup(position);
					}
				}
			}
		}
	}
	
	/**
	 * Runs when a delete is confirmed. A group in status 1 is refused with a toast. Otherwise a
	 * paused file in it clears mPaused, the server delete URL with the user number and buy number
	 * is loaded, and the item is removed locally; onPageFinished ignores "buydatadelete" pages, so
	 * the list is not reloaded.
	 */
	class MyDialogClickListener implements DialogInterface.OnClickListener{
		
		int position = -1;
		
		public MyDialogClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			BuyDataVO buyData = mMyExpandableListAdapter.getGroup(position);
			if(buyData.getStatus() != 1){
				if(buyData != null){
					for(FileInfoVO fileInfo : buyData.getFileInfoList()){
						if(fileInfo.getStatus() == 4){
							mPaused = false;
						}
					}
					
					//buyNumber = db에서 지워야될 번호 파라미터로 보내줌
					mLoadUrl = String.format("http://android.webhard.example/_android/_buydatadelete.php?nUserNumber=%s&buyNumber=%d", mUserDataVO.getsUserNumber(),buyData.getBuyNumber());
					loadWeb();
					mMyExpandableListAdapter.delBuyData(buyData);
					
				}else{
					Toast.makeText(mContext, "구매자료 삭제를 실패했습니다.", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(mContext, buyData.getsPostName()+" 자료가 다운로드중 입니다. 다운로드를 중지한 후 다시 삭제해 주십시오.", Toast.LENGTH_SHORT).show();
			}
		}	
	}
	
	/**
	 * Returns true so the long press is consumed and the row's click listener does not also run.
	 */
	class MyOnLongClickListener implements View.OnLongClickListener{

		int position = -1;
		
		public MyOnLongClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public boolean onLongClick(View v) {
			
			DialogGroup.twoBtnDialog(
					mContext, 
					"["+mMyExpandableListAdapter.getGroup(position).getsPostName()+"] 컨텐츠를 삭제하시겠습니까?", 
					new MyDialogClickListener(position));
			
			return true;
		}
	}
	
	/**
	 * Receives service messages on the main thread. Each bundle carries one flag and "ftppath";
	 * the matching file and its group are set to 1 on downstart, 3 on downsuccess, and 0 on
	 * downfail or memorylack, then the list is redrawn.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			final Bundle bundle = msg.getData();
			if(bundle != null){
				
				// Dismissal throws if the progress dialog is not showing, so the exception is
				// ignored.
				try{
					TotalBuyDataListViewActivity.this.dismissDialog(DIALOG_SIMPLE_PROGRESS);
				}catch(Exception e){}
				
				if(bundle.getBoolean("downstart", false)){ //다운로드 시작시
					
					String ftpPath = bundle.getString("ftppath");
					
					if(mBuyList != null){
						
						for(int i=0; i<mBuyList.size(); i++){
							final BuyDataVO buyData = mBuyList.get(i);
							
							for(FileInfoVO fileinfo : buyData.getFileInfoList()){
								
								if(ftpPath.equals(fileinfo.getFtpFileName())){
									buyData.setStatus(1);
									fileinfo.setStatus(1);
									mMyExpandableListAdapter.notifyDataSetChanged();
									// break only leaves the inner file loop, so later groups are
									// still searched; if the path matches the second file of group
									// 0, group 0 and that file get the new status and groups 1
									// onward are still scanned.
									break;
								}
							}
						}
						System.out.println("download start");
					}
				}else if(bundle.getBoolean("downsuccess", false)){ //다운로드 성공시
					
					String ftpPath = bundle.getString("ftppath");
					
					if(mBuyList != null){
						
						for(int i=0; i<mBuyList.size(); i++){
							final BuyDataVO buyData = mBuyList.get(i);
							
							for(FileInfoVO fileinfo : buyData.getFileInfoList()){
								
								if(ftpPath.equals(fileinfo.getFtpFileName())){
									buyData.setStatus(3);
									fileinfo.setStatus(3);
									mMyExpandableListAdapter.notifyDataSetChanged();
									break;
								}
							}
						}
					}
					System.out.println("download success");
				}else if(bundle.getBoolean("downfail", false)){ //다운로드 실패시
					
					String ftpPath = bundle.getString("ftppath");
					String showToast = bundle.getString("showtoast");
					
					if(mBuyList != null){
						for(int i=0; i<mBuyList.size(); i++){
							
							final BuyDataVO buyData = mBuyList.get(i);
							
							for(FileInfoVO fileinfo : buyData.getFileInfoList()){
								
								if(ftpPath.equals(fileinfo.getFtpFileName())){
									buyData.setStatus(0);
									fileinfo.setStatus(0);
									System.out.println("download fail : "+fileinfo.getFileName());
									mMyExpandableListAdapter.notifyDataSetChanged();
									break;
								}
							}
						}
					}
					// Follows a cancel made to switch files: the queue is started again once and
					// the flag cleared.
					if(mRestart){
						System.out.println("download restart!!");
						mBinder.startDownload();
						mRestart = false;
					}
					
					// The toast text is optional and comes from the service.
					if(showToast != null){
						Toast.makeText(mContext, showToast, Toast.LENGTH_SHORT).show();
					}
				}else if(bundle.getBoolean("memorylack", false)){
					
					String ftpPath = bundle.getString("ftppath");
					
					if(mBuyList != null){
						for(int i=0; i<mBuyList.size(); i++){
							
							final BuyDataVO buyData = mBuyList.get(i);
							
							for(FileInfoVO fileinfo : buyData.getFileInfoList()){
								
								if(ftpPath.equals(fileinfo.getFtpFileName())){
									buyData.setStatus(0);
									fileinfo.setStatus(0);
									System.out.println("download fail : "+fileinfo.getFileName());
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
	
	/**
	 * Null until the service connects; set in onServiceConnected.
	 */
	private FTPServiceHandler mBinder = null;
	
	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// Registering mHandler routes service messages to this screen; startDownload is then
			// called on every connection.
			mBinder = ((FTPServiceHandler.FTPDownloadBinder) binder).getService();
			mBinder.setHandler(mHandler);
			mBinder.startDownload();
			System.out.println("ServiceConnection");
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
		}
	};
	
	class MyWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Navigation is handed to loadOwnSiteOnly and true is returned, so the WebView never
			// follows a link by itself.
			loadOwnSiteOnly(view, url);
			return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon){
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			System.out.println("finished url : "+url);
			
			// Only the purchase list page builds the adapter; gift and delete pages end with no
			// action.
			if(url.contains("buydatalist")){
			
				mBuyList 		= mJs.getBuyList(); //JS로 부터 다시 정보를 세팅
				
				final List<DownloadDataVO> downloadDataList 	= new ArrayList<DownloadDataVO>(DownloadDataTable.loadAll(getContentResolver()));
				final List<LocalBuyDataVO> localBuyDataList		= new ArrayList<LocalBuyDataVO>(LocalBuyDataTable.loadAll(getContentResolver()));
				
				// Both tables are indexed by FTP file name so each file needs one lookup; if a
				// name repeats, the later row's index wins.
				Map<String, Integer> downloadMap = new HashMap<String, Integer>();
				for(int i=0; i<downloadDataList.size(); i++){
					downloadMap.put(downloadDataList.get(i).getFtpFileName(), i);
				}
				
				Map<String, Integer> localBuyMap = new HashMap<String, Integer>();
				for(int i=0; i<localBuyDataList.size(); i++){
					localBuyMap.put(localBuyDataList.get(i).getFtpFileName(), i);
				}
				
				DownloadDataVO downloadDataVO 	= null;
				Integer index 					= null;
				LocalBuyDataVO localBuyDataVO 	= null;
				
				if(mBuyList != null && mBuyList.size() > 0){
					
					for(BuyDataVO buyData : mBuyList){
						for(FileInfoVO fileinfo : buyData.getFileInfoList()){
							if(downloadDataList.size() > 0){
								//다운로드 정보기록이 있을때만
								index = downloadMap.get(fileinfo.getFtpFileName());
								
								if(index != null){ //다운로드 기록이 있는 파일정보
									downloadDataVO = downloadDataList.get(index);
									
									// A paused record is deleted rather than restored, so the file
									// keeps its default status unless a local copy sets it to 3
									// below. Any other status is copied to the file and group, and
									// the group is marked to open expanded.
									if(downloadDataVO.getStatus() == 4){
										DownloadDataTable.delete(getContentResolver(), downloadDataVO);
									}else if(downloadDataVO.getFtpFileName().equals(fileinfo.getFtpFileName())){
									
										buyData.setDetail(true);
										fileinfo.setStatus(downloadDataVO.getStatus());
										buyData.setStatus(downloadDataVO.getStatus());
									}
								}
							}
							if(localBuyDataList.size() > 0){
								//로컬 구매자료 기록이 있을때만
								index = localBuyMap.get(fileinfo.getFtpFileName());
								
								// The local check runs after the download check, so it wins: a
								// file with a waiting record (2) and a local copy ends at 3.
								if(index != null){ //기존 다운 완료된 파일정보
									
									localBuyDataVO = localBuyDataList.get(index);
									fileinfo.setStatus(3);
									buyData.setStatus(3);
								}
							}
						}
					}
					
					// A new adapter is installed on each load of the list page and wraps mBuyList
					// itself.
					mMyExpandableListAdapter = new MyExpandableListAdapter(mBuyList);
					mExpandableListView.setAdapter(mMyExpandableListAdapter);
				}else{
					Toast.makeText(mContext, "구매하신 자료가 없습니다.", Toast.LENGTH_SHORT).show();	
				}
				
				downloadMap.clear();
				localBuyMap.clear();
				
				hideProgress();
			}else if(url.contains("view_gift")){}
			else if(url.contains("buydatadelete")){}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Hides the progress so a failed load does not leave it showing, and adds the error
			// description to the toast.
			hideProgress();
			Toast.makeText(mContext, "네트워크가 불안정 합니다. 잠시후 다시 실행해 주세요."+description, Toast.LENGTH_SHORT).show();
		}
	}
}
