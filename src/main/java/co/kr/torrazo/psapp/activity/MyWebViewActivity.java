/*
 * Runs the app's main WebView screen. It picks a start URL from the launch intent, from a shared
 * deep link, or from the main site with the saved account added when auto-login is on, then calls
 * loadWeb. onCreate copies deep-link query values into Common's static fields, builds the view,
 * resolves mLoadUrl and mMenuCode in handleIntent, and sets up the bottom bar; onNewIntent repeats
 * the URL and menu-code steps for an instance that is reused. MyWebViewClient sends special links
 * out to other apps and records beforeUrl, which onKeyDown reads to jump back over the login page.
 */
package co.kr.torrazo.psapp.activity;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.base.CommonActivity;
import co.kr.torrazo.psapp.common.Common;
import co.kr.torrazo.psapp.db.table.UserDataTable;
import co.kr.torrazo.psapp.fcm.FCMCheckModule;
import co.kr.torrazo.psapp.model.UserDataVO;
import co.kr.torrazo.psapp.util.ActivitySwitchHelper;
import co.kr.torrazo.psapp.util.DialogGroup;
import co.kr.torrazo.psapp.util.FTPServiceHandler;
import co.kr.torrazo.psapp.util.JavaScriptExtention;
import co.kr.torrazo.psapp.util.PreferencesManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/*
웹뷰 전용 액티비티.
 */

public class MyWebViewActivity  extends CommonActivity {

	/**
	 * Read from the menu_code extra, 0 when absent. It sets the bottom-bar code, and the values 0,
	 * 3 and 4 switch on the exit dialog on back and the notification cleanup on destroy.
	 */
	private int mMenuCode = 0;

	private ActivitySwitchHelper mSwitchHelper;
	int mRetry = 0;
	public static final String HTTP_PROTOCOL_PREFIX = "http://";
	private ViewGroup mInfoView;
	private UserDataVO mUserDataVO = null;
	private String firstStepUrl = null;
	protected FCMCheckModule mGCMmodule;
	
	String TAG = "log_tag";
	MyWebViewClient mMyWebViewClient = null;
	private ProgressBar mProgressHorizontal = null;
	MyWebChromeClient mMyWebChromeClient = new MyWebChromeClient();
	/**
	 * Last finished URL other than the main page, set in onPageFinished. onKeyDown checks it for
	 * the login page and resets it to an empty string after using it.
	 */
	private String beforeUrl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// The query values go into Common's static fields so that handleIntent can build the
		// shared-download URL when no URL extra is given; a missing parameter stores null.
		if(getIntent() != null) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                String d_id = uri.getQueryParameter("d_id");
                String web_loginid = uri.getQueryParameter("web_loginid");
                String web_passwd = uri.getQueryParameter("web_passwd");

                Common.downloadNumber = d_id;
                Common.web_userID = web_loginid;
                Common.web_userPw = web_passwd;
            }
        }


		if(pm == null) {
	        pm = new PreferencesManager(this);
	    }
	    mUserDataVO = UserDataTable.findUser(getContentResolver());
		// The client must exist before initBody runs, because initBody installs it; created later,
		// setWebViewClient would get null and none of this class's link routing would apply.
		mMyWebViewClient = new MyWebViewClient();
		
		// Order matters: handleIntent fills mLoadUrl and mMenuCode, initBottom then reads
		// mMenuCode, and loadWeb runs only after the URL is resolved.
		initBody();
		handleIntent();
		initBottom();
		loadWeb();

		firstStepUrl = mWebView.getUrl();

	}

	private boolean handleIntent() {
		Intent itnt = getIntent();
		if(itnt==null) return false;
		mLoadUrl = itnt.getStringExtra("URL");
		mMenuCode = itnt.getIntExtra("menu_code", 0);

		if(mLoadUrl != null && mLoadUrl.length() >= 1) {
			//http, https가 없으면
			if(!mLoadUrl.startsWith(HTTP_PROTOCOL_PREFIX) && !mLoadUrl.startsWith("https://")) {
				//java.lag.String은 변하지않는 문자열.
				String tmp = HTTP_PROTOCOL_PREFIX;
				tmp+=mLoadUrl;
				mLoadUrl = tmp;


			}
		}else{
			// 공유 링크로 들어온 사요자
			if(Common.downloadNumber != null && !Common.downloadNumber.equals("")){
			    String url= "http://m.webhard.example/webhard/view.php?";
			    String d_id = Common.downloadNumber;
			    String u_id = Common.web_userID;
			    String pw = Common.web_userPw;

				// Each value is percent-encoded, so an id of 12 3 is sent as 12%203.
				url = url +"id="+Uri.encode(d_id)+"&dodownload=Y"+"&loginid="+Uri.encode(u_id)+"&passwd="+Uri.encode(pw);
				mLoadUrl = url;
			}else {
				String temp = "http://m.webhard.example";
				if (mUserDataVO != null && pm.getAutoLogin()){
					try {
						// mLoadUrl is assigned only after formatting succeeds, so on
						// UnsupportedEncodingException it keeps the value read from the extra
						// instead of the plain main-site URL.
						temp = String.format(
								"http://m.webhard.example/?userid=%s&pass=%s&package=%s&version=%s",
								URLEncoder.encode(pm.getId("id",""), "euc-kr"),
								URLEncoder.encode(pm.getpw("pw", ""), "euc-kr"), "megabang",
								"1.3");
						mLoadUrl = temp;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}else{
					mLoadUrl = temp;
				} // 자동 로그인
			
				}
			}
		return true; }

	@Override
	protected void onNewIntent(Intent intent) {   // 이미생성된 activity에 다시 intent 를 날랏을때 호출된다.
		// Unlike onCreate, this path neither re-reads deep-link data nor adds the scheme prefix,
		// so the URL extra is used exactly as given.
		super.onNewIntent(intent);

        //웹뷰에 주입을위해서 변수 할당
        mLoadUrl = intent.getStringExtra("URL");
		mMenuCode = intent.getIntExtra("menu_code", 0);

		if (intent.getBooleanExtra("FinishSelf", false)) {
            logout();
			stopService(new Intent(this, FTPServiceHandler.class));
            finish();			// 종료시키고
        }


		// mSwitchHelper was created by initBottom during onCreate, so it already exists for a
		// reused instance.
		mSwitchHelper.setCode(mMenuCode);
		loadWeb();

	}

	private void initBody() {
		ViewGroup mBody = getBody();
		mInfoView = (ViewGroup)LayoutInflater.from(
	                this).inflate(R.layout.webview_main, mBody, false);
		mBody.addView(mInfoView);	
		
		mWebView = (WebView) mInfoView.findViewById(R.id.webview);
		mWebView.setWebViewClient(mMyWebViewClient);
		mProgressHorizontal = (ProgressBar) findViewById(R.id.blog_progressbar); //UI설정

		 // Cookie acceptance is set per WebView only on API 21 and up, because
		 // setAcceptThirdPartyCookies does not exist on earlier levels.
		 mWebView.getSettings().setDomStorageEnabled(true);
		 mWebView.getSettings().setDatabaseEnabled(true);
		 if(Build.VERSION.SDK_INT >= 21) {
			 CookieManager mCookieManager = CookieManager.getInstance();
			 mCookieManager.setAcceptCookie(true);
			 mCookieManager.setAcceptThirdPartyCookies(mWebView, true);
		 }
		// Page scripts reach JavaScriptExtention through the global name android.
		mWebView.addJavascriptInterface(new JavaScriptExtention(this, pm), "android");
		mWebView.setWebChromeClient( mMyWebChromeClient ); //웹사용 설정
		
	}

	@Override
	protected void onDestroy() {
	    System.out.println("onDestroy");

		if( mMenuCode == 0 || mMenuCode == 4 || mMenuCode == 3 ) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		    notificationManager.cancel(100);
		}else{
			finish();
		}
		super.onDestroy();
	}
	
	@Override
	protected void initBottom() {
		super.initBottom();
		mBottom_area.setVisibility(View.VISIBLE);
		ViewGroup mBottomLayout = (ViewGroup)mBottom_area.findViewById(R.id.bottom_bar);
		// The helper is built once and reused; after that, onNewIntent only changes its code.
		if(mSwitchHelper == null) {
			mSwitchHelper = new ActivitySwitchHelper(MyWebViewActivity.this, mBottomLayout);
		}
		mSwitchHelper.setCode(mMenuCode);	
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a fresh FCMCheckModule is created and checked each time the
		// screen comes back to the foreground.
		Common.SetPageCnt(1);
		mGCMmodule = new FCMCheckModule(this);
		mGCMmodule.FCMCheck();
	}

	@Override
	public void onBackPressed() {
		// This is reached only after onKeyDown hands the back key to default handling. Codes 0, 3
		// and 4 ask in a dialog before exiting; other codes close this screen.
		if( mMenuCode == 0 || mMenuCode == 4 || mMenuCode == 3 ){
			DialogGroup.activityFinish(this, "어플리케이션을 종료 하겠습니까?");
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * Plain holder for a post name and number, a file name, an array position and a thumbnail. The
	 * two-argument constructor leaves both numbers at 0, and setThumnail returns this so calls can
	 * be chained.
	 */
	public static class LocalTopTitleVO{
		String postName;
		String fileName;
		String thumnail;
		public LocalTopTitleVO(String postName, int postNumber, String fileName, int arrayNum, String thumnail){
			this.postName = postName;
			this.postNumber = postNumber;
			this.fileName = fileName;
			this.arrayNum = arrayNum;
			this.thumnail = thumnail;
		}
		public LocalTopTitleVO(){
		}
		public LocalTopTitleVO(String postName, String fileName){
			this.postName = postName;
			this.fileName = fileName;
		}
		public String getFileName() {
			return fileName;
		}
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
		public String getThumnail() {
			return thumnail;
		}

		public LocalTopTitleVO setThumnail(String thumnail) {
			this.thumnail = thumnail;
			return this;
		}
		public int getArrayNum() {
			return arrayNum;
		}
		public void setArrayNum(int arrayNum) {
			this.arrayNum = arrayNum;
		}
		int arrayNum;// 상단 배열에서 파일위치.
		int postNumber;
		public String getPostName() {
			return postName;
		}
		public void setPostName(String postName) {
			this.postName = postName;
		}
		public int getPostNumber() {
			return postNumber;
		}
		public void setPostNumber(int postNumber) {
			this.postNumber = postNumber;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history. If the last recorded page was the login page, it
		// goes three entries back at once when history allows; otherwise, or with no history, the
		// key goes to default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if( mWebView.canGoBack() ){
				mWebView.getUrl();
				if(beforeUrl!=null && beforeUrl.contains("http://m.webhard.example/user/login.php")){
					if( mWebView.canGoBackOrForward(-3) ){
						beforeUrl = "";
						System.out.println("goBack");
						mWebView.goBackOrForward(-3);
						return true;
					}else{
						beforeUrl = "";
						return super.onKeyDown(keyCode, event);
					}
				}

				else{
					System.out.println("goBack");
					mWebView.goBack();
					return true;
				}
			}else {

				return super.onKeyDown(keyCode, event);
			}

		} return super.onKeyDown(keyCode, event);
	}
	
	//HTTP통신 클래스.
	public class RequestHttpURLConnection{
		/**
		 * POSTs _params as a form body and returns the response lines joined without line breaks.
		 * It returns null on a non-200 status, a bad URL or an I/O error. The call blocks on the
		 * network, so it must not run on the main thread, where Android throws
		 * NetworkOnMainThreadException.
		 */
		public String request(String _url, ContentValues _params){
			HttpURLConnection urlConn = null;
			
			StringBuffer sbParams = new StringBuffer();
			String response = "";
			if(_params == null) sbParams.append("");
			else{
				// isAnd turns true after the first pair only when there are two or more pairs, so
				// each later pair gets a leading &. For example a=1 and b=x y give a=1&b=x%20y,
				// while a single pair gets no separator.
				boolean isAnd = false;
				String key;
				String value;
				for(Map.Entry<String, Object> parameter : _params.valueSet()){
					key = parameter.getKey();
					value = parameter.getValue().toString();
					
					if(isAnd) sbParams.append("&");
					
					sbParams.append(Uri.encode(key)).append("=").append(Uri.encode(value));
					
					if(!isAnd){
						if(_params.size() >= 2) isAnd = true;
					}
				}
				
			}
			try{
				URL url = new URL(_url);
				urlConn = (HttpURLConnection) url.openConnection();
				
				//	[2-1]. urlConn설정.
				urlConn.setReadTimeout(10000);
				urlConn.setConnectTimeout(15000);
				
				urlConn.setRequestMethod("POST");
				urlConn.setDoOutput(true);
				urlConn.setDoInput(true);
				// HTTP header 설정
				urlConn.setRequestProperty("Accept-Charset", "utf-8");
				urlConn.setRequestProperty("Context_Type",
						"application/x-www-form-urlencoded");
				// The body must be written and closed before getResponseCode, which completes the
				// request.
				PrintWriter pw =  new PrintWriter(new OutputStreamWriter(urlConn.getOutputStream()));
				pw.write(sbParams.toString());
				pw.flush();
				pw.close();

				//	[2-3]. 연결요청 확인.
				//	실패시 null을 리턴하고 메서드를 종료.
				if(urlConn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
				
				
				//	[2-4]. 읽어온 결과물 리턴.
				//	요청한 URL의 출력물을 BufferedReader로 받는다.
				BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream(),"UTF-8"));
				
				
				//	[2-5]. 출력물의 라인과 그 합에 대한 변수.
				String line;
				
				
				while ((line = reader.readLine()) != null){
					response+=line;
				}
				reader.close();
				
			}catch (MalformedURLException e){
				e.printStackTrace();
				return null;
			}catch(IOException e){
				e.printStackTrace();	
				return null;
			}finally{
				// The connection is released on every exit, including the early null returns.
				if(urlConn != null) urlConn.disconnect();
			}return response;
		}
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.startsWith("rtsp")){
				 Uri uri = Uri.parse(url);

			        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			        try {
			            startActivity(intent);
			        } catch (ActivityNotFoundException e) {
			            System.out.println("no activity for url : " + url);
			        }
			}else if(url.contains("kakaotalk") || url.contains("kakaopay")) {
				try{
					Intent itnt = Intent.parseUri( url , Intent.URI_INTENT_SCHEME );
					// 페이지가 준 인텐트는 외부 앱의 BROWSABLE 화면으로만 보냄
					itnt.addCategory(Intent.CATEGORY_BROWSABLE);
					itnt.setComponent(null);
					itnt.setSelector(null);
					itnt.setFlags(0);
					startActivity( itnt);
				}catch(Exception e){
					e.printStackTrace();
				}

				//카카오톡 공유하기.
			} else if(url.contains("kakaolink"))
			{
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT,uri.getQueryParameter("msg"));
				intent.setPackage("com.kakao.talk");
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					System.out.println("no activity for url : " + url);
				}

			}			else {
        		view.loadUrl(url);
        	}

        	// Clearing history at the cash page, here and again in onPageFinished, leaves back
        	// with nothing to go to, so the key falls through to default handling.
        	if(url.contains("http://m.webhard.example/cash/cash.php")){
				mWebView.clearHistory();
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			mProgressHorizontal.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, final String url) {
			super.onPageFinished(view, url);
			// 메인 페이지가 아니면 마지막으로 로드된 URL 저장
			if(!url.matches("http://m.webhard.example/?")){
				beforeUrl = url;
			}
			mProgressHorizontal.setVisibility(View.GONE);

			if(url.contains("http://m.webhard.example/cash/cash.php")){
				mWebView.clearHistory();
			}

		}

		/**
		 * Splits on ; and takes the text after the first = of the last piece that contains name.
		 * For example, token=abc; mID=7 with name mID gives 7. Null cookies or no match return
		 * null.
		 */
		public String getCookieByName(String cookies, String name){
			String val = null;
			if(cookies != null){
				// token= ~~~; mID=#######
				String[] split = cookies.split(";");
				for(String c : split){
					if(c.contains(name)){
						val = c.split("=")[1];
					}
				}
			}
			return val;

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Toast.makeText(MyWebViewActivity.this, "네트워크가 불안정 합니다. 잠시후 다시 실행해 주세요."+description, Toast.LENGTH_SHORT).show();
		}
	}

	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress from 0 to 100 fills the bar, which onPageStarted shows and onPageFinished
			// hides.
			mProgressHorizontal.setProgress(newProgress);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}
}
