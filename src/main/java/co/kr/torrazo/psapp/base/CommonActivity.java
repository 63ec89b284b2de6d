/*
 * Base activity that hosts a frame layout with top, body and bottom areas and one WebView, and
 * gives shared UI and web helpers to subclasses and to BaseFragment. onCreate sets the layout and
 * stores the activity in the static mContext. It also silences System.out and System.err, chains a
 * logging uncaught-exception handler, and creates the PreferencesManager and Common helpers.
 * Subclasses set mLoadUrl and call loadWeb to set up and load the WebView, and logout reuses that
 * path. Clicks on the title bar's left layout reach onClick, which passes them to the listener
 * given to setOnClickListener.
 */
package co.kr.torrazo.psapp.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.activity.MyWebViewActivity;
import co.kr.torrazo.psapp.common.Common;
import co.kr.torrazo.psapp.util.PreferencesManager;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CommonActivity extends AppCompatActivity implements View.OnClickListener
{
	/**
	 * Static, and overwritten by each onCreate, so it holds the most recently created instance.
	 */
	public static Context	mContext;

	public WebView mWebView = null;
	
	/**
	 * Read by loadWeb and by loadOwnSiteOnly to decide which host is this screen's own site, so it
	 * must be set before either is called.
	 */
	protected String mLoadUrl = null;
	
	
	/**
	 * Bottombar Layout
	 */
	protected ViewGroup mBottom_area = null;
	protected ViewGroup bottom = null;
	
	/**
	 * Comon Utill
	 */
	protected Common common;
	
	/**
	 * Shared Preference Manager
	 */
	protected PreferencesManager pm;
	
		
	/**
	 * Parent Activity
	 */
	protected CommonActivity mParent;
	
	public static final int DIALOG_SIMPLE_PROGRESS = 1001;
	static final CharSequence DIALOG_TITLE_ERROR = "[알림] 서비스 이용 안내";
	
	/**
	 * Static and mutable: showProgress writes it, and onCreateDialog reads it only when it builds
	 * a new progress dialog.
	 */
	static String PROGRESS_TEXT = "조회중 입니다...";

	/**
	 * Log를 찍을 태그
	 */
	static String TAG = "log_tag";

	/**
	 * 앱의 예외 처리기와, 그것이 대신한 처리기
	 */
	private static Thread.UncaughtExceptionHandler sAppHandler, sPreviousHandler;

	//UI
	private View.OnClickListener onClickListener;
	private RelativeLayout left_btn_layout;
	private TextView leftText;

	@Override
	public void onClick(View v) {
		// BaseFragment.initTitleBar registers a fragment here; with no listener the click is
		// dropped.
		if(onClickListener != null) 
			onClickListener.onClick(v);
		
	}
	
	
	@SuppressLint("NewApi")
	@Override
	protected void onResume()
	{
		// Called before super.onResume, so returning to this activity plays no transition
		// animation.
		overridePendingTransition(0, 0); // 애니메이션 없이 프래그먼트 교체
		super.onResume();
		
		// Cookie sync runs only while the activity is in the foreground; onPause stops it.
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		CookieSyncManager.getInstance().stopSync();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame);
		mContext = this;
		Common.isAppLive = true;
		
		// Must be created before onResume calls CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(this);
		//무적권 로그정보를 못보게함.
		System.setOut(new PrintStream(new OutputStream()
		{
			public void write(int b) throws IOException
			{
			}
		}));

		// stderr is replaced the same way, so println and printStackTrace output to either stream
		// is discarded for the whole process, not just this activity.
		System.setErr(new PrintStream(new OutputStream()
		{
			public void write(int b) throws IOException
			{
			}
		}));


		// 화면마다 새로 걸되, 넘길 곳은 앱의 처리기가 대신한 원래 처리기 하나
		if (Thread.getDefaultUncaughtExceptionHandler() != sAppHandler) {
			// Saves the current default only when it is not the handler this class installed last.
			// Otherwise a second onCreate would store the app's own handler and forward to itself.
			sPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		// Installed again on every onCreate; storing the new handler in sAppHandler lets the check
		// above recognise it next time.
		Thread.setDefaultUncaughtExceptionHandler(sAppHandler = new Thread.UncaughtExceptionHandler()
		{

			@Override
			public void uncaughtException(Thread thread, Throwable e)
			{
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				String stackTrace = sw.toString();
				// The trace goes to Log.e because stderr was silenced above.
				Log.e("Exception", stackTrace);
				// 기록 후 원래 처리기에 넘겨 프로세스가 종료되게 함
				if (sPreviousHandler != null) {
					sPreviousHandler.uncaughtException(thread, e);
				}
			}
		});
		
		// loadWeb needs this to be non-null; webviewClear checks for null.
		mWebView = (WebView) findViewById(R.id.webbody_area);
		
		/**
		 * 전역적으로 사용할 pm,common객체생성.
		 */
		pm = new PreferencesManager(this);
		common = new Common(getApplicationContext());
	}
	@SuppressLint("SetJavaScriptEnabled")
	public void loadWeb() {
		
		   
		// All settings are applied again on each call, including the call from logout, before
		// mLoadUrl is loaded.
		mWebView.getSettings().setJavaScriptEnabled(true);
	    mWebView.getSettings().setDatabaseEnabled(true);
	    mWebView.getSettings().setDatabasePath("data/data/kr.co.ww/databases");
	    mWebView.getSettings().setDomStorageEnabled(true);
	    mWebView.getSettings().setLoadsImagesAutomatically(true);
	    mWebView.getSettings().setLoadWithOverviewMode(true);
	    mWebView.getSettings().setUseWideViewPort(true);
	    mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	    mWebView.getSettings().setSupportZoom(false);
	    mWebView.getSettings().setAllowFileAccess(true);
	    mWebView.getSettings().setSupportMultipleWindows(false);
	    mWebView.getSettings().setAppCacheEnabled(true);
	    mWebView.getSettings().setAppCachePath("");
	    // 5 * 1024 * 1024 = 5,242,880 bytes, i.e. 5 MB.
	    mWebView.getSettings().setAppCacheMaxSize(5*1024*1024);
	    
	    
	    // setMixedContentMode exists from API 21; NEVER_ALLOW blocks HTTP subresources on HTTPS
	    // pages.
	    if (android.os.Build.VERSION.SDK_INT >= 21) {
	        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
	    }
	    
	    mWebView.setHorizontalScrollBarEnabled(false); //horizontal scroll bar disable
	    mWebView.setVerticalScrollBarEnabled(false); //vertical scroll bar disable
	    
	    mWebView.loadUrl(mLoadUrl);
	}
	/**
	 * 브리지가 있는 웹뷰에는 이 화면이 연 사이트(mLoadUrl)의 페이지만 싣고, 다른 사이트는 밖의 브라우저로 넘긴다.
	 */
	protected void loadOwnSiteOnly(WebView view, String url) {
		Uri uri = Uri.parse(url);
		if (uri.getHost() != null && uri.getHost().equalsIgnoreCase(Uri.parse(mLoadUrl).getHost())) {
			view.loadUrl(url);
		} else {
			try {
				// CATEGORY_BROWSABLE limits matches to activities that accept browser links. If
				// none exists, the exception is caught and only printed to the silenced stdout.
				startActivity(new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE));
			} catch (ActivityNotFoundException e) {
				System.out.println("no activity for url : " + url);
			}
		}
	}
	public void webviewClear() {
	    // Does nothing when the WebView was not found. Otherwise it drops back/forward history,
	    // the cache including disk files, and session cookies only.
	    if(mWebView!=null) {
	    	mWebView.clearHistory();
	    	mWebView.clearCache(true);
	    	CookieManager.getInstance().removeSessionCookie();
	    }
	}
	/**
	 * Bottom Layout을 초기화한다.
	 */
	protected void initBottom()
	{
		bottom = getBottom();
		
		// attachToRoot false takes the layout params from bottom, and the view is added explicitly
		// on the next line.
		mBottom_area = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_bottom_menu, bottom, false);
		bottom.addView(mBottom_area);
		
		// The menu starts hidden.
		mBottom_area.setVisibility(View.GONE);
	}

	/**
	 * Top Area를 가져옵니다.
	 * 
	 * @return
	 */
	protected ViewGroup getTop()
	{
		return (ViewGroup) findViewById(R.id.top_area);
	}

	/**
	 * Body Area를 가져옵니다.
	 * 
	 * @return
	 */
	protected ViewGroup getBody()
	{
		return (ViewGroup) findViewById(R.id.body_area);
	}

	/**
	 * Bottom Area를 가져옵니다.
	 * 
	 * @return
	 */
	protected ViewGroup getBottom()
	{
		return (ViewGroup) findViewById(R.id.bottom_area);
	}

	/**
	 * 프로그래스바를 보여줍니다.
	 * 
	 * @param text
	 *            프로그래스바를 보여줄 때 나올 문구
	 */
	protected final void showProgress(String text)
	{
		// Must be set before showDialog, since only a newly created dialog reads it.
		PROGRESS_TEXT = text;
		showDialog(DIALOG_SIMPLE_PROGRESS);
	}

	/**
	 * Builds the dialog without showing it. The neutral OK button calls btnOkListener, and the
	 * optional Cancel only dismisses.
	 */
	public AlertDialog getAlertDialog(String message, String title, boolean btnCancelVisible, DialogInterface.OnClickListener btnOkListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mParent);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setNeutralButton("확인", btnOkListener);
		if (btnCancelVisible) {
			builder.setNegativeButton("취소", null);
		}
		return builder.create();
	}
	
	
	/**
	 * 프로그래스바를 닫습니다.
	 */
	protected final void hideProgress()
	{
		try
		{
			// dismissDialog throws when this id was never shown through showDialog; the catch lets
			// callers hide the progress dialog even if none is showing.
			dismissDialog(DIALOG_SIMPLE_PROGRESS);
		} catch (Exception e)
		{

		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
		case DIALOG_SIMPLE_PROGRESS:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Transparent window background, so only the progress content is drawn.
			progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

			// Back can cancel it, which also fires the dismiss listener below.
			progressDialog.setCancelable(true);
			progressDialog.setMessage(PROGRESS_TEXT);
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					// Removing instead of only dismissing makes onCreateDialog run again next
					// time, so a new PROGRESS_TEXT takes effect.
					removeDialog(DIALOG_SIMPLE_PROGRESS);
				}
			});
			dialog = progressDialog;
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, whatever its id, logs out and closes this screen.
        System.out.println("어플종료");

        logout();
        
        Intent intent = new Intent(this, MyWebViewActivity.class);

        // CLEAR_TOP with SINGLE_TOP reuses a running MyWebViewActivity and closes the activities
        // above it. The intent goes to its onNewIntent carrying FinishSelf true.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        //noinspection ConstantConditions
        intent.putExtra("FinishSelf", (true));

        startActivity(intent);
        
        finish();

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Must run before getLeftButton, setLeftText, setLeftVisibility or BaseFragment.initTitleBar2,
	 * which read left_btn_layout and leftText.
	 */
	public void initTitleBar() {
		ViewGroup topView = getTop();
		View title = LayoutInflater.from(mContext).inflate(R.layout.activity_top_title_2, topView, false);
		topView.addView(title);
		
		left_btn_layout = (RelativeLayout) title.findViewById(R.id.left_btn_layout);
		// Clicks on the left layout go to this activity's onClick, which passes them to the
		// registered listener.
		left_btn_layout.setOnClickListener(this);

		leftText = (TextView) title.findViewById(R.id.leftText);
	}
	
	public void logout(){
        Common.isAppLive = false;
		// Replaces mLoadUrl, so later loadOwnSiteOnly checks compare against this page's host.
		// loadWeb then loads the page into the WebView.
		mLoadUrl = "http://android.portal.example/user/logout.php";
		loadWeb();
	}
	
	
	public TextView getLeftButton() {
		return this.leftText;
	}
	public RelativeLayout getLeftLeyOut() {
		return this.left_btn_layout;
	}
	public void setLeftVisibility(int flag) {
		// Only the text view changes visibility; the layout around it stays as it is. Before
		// initTitleBar this does nothing.
		if(leftText!=null && left_btn_layout != null) {
			leftText.setVisibility(flag);
		}
	}
	public void setLeftText(String str) {			
		// Requires initTitleBar to have run first.
		leftText.setText(str);
	}
	/**
	 * OnClickListener를 set함.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		this.onClickListener = l;
	}
}
