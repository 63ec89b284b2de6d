/*
 * Shows the settings screen: checkboxes for auto login, push, network and SD card storage, storage
 * usage figures, the version, login info, and links that open site pages in MyWebViewActivity.
 * Every checkbox change goes through onChecked, which writes the value to PreferencesManager, so
 * row taps that only toggle a box are still saved. onResume calls setView, which pulls the saved
 * values and login state back into the views. Logging out clears the stored login and the user
 * row, then calls loadWeb. When any page finishes in mWebView, MyWebViewClient runs a page script
 * and calls setView again.
 */
package co.kr.torrazo.psapp.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.base.CommonActivity;
import co.kr.torrazo.psapp.common.Common;
import co.kr.torrazo.psapp.common.SDMemoryCheck;
import co.kr.torrazo.psapp.db.table.UserDataTable;
import co.kr.torrazo.psapp.fcm.FCMCheckModule;
import co.kr.torrazo.psapp.model.UserDataVO;
import co.kr.torrazo.psapp.util.ActivitySwitchHelper;
import co.kr.torrazo.psapp.util.JavaScriptExtention;
import co.kr.torrazo.psapp.util.PreferencesManager;

public class SettingActivity extends CommonActivity {
    private LinearLayout mExtSdcard;
    private TextView mFreeMem;
    private TextView mLoginData;
    private CheckBox mLoginKeepCheck;
    private TextView mLoginTitle;
    private Button mLogoutBtn;
    private CheckBox mNetworkNotiCheck;
    private CheckBox mPushNotiCheck;
    private CheckBox mSdcardCheck;
    private ActivitySwitchHelper mSwitchHelper;
    private TextView mUseMem;
    private TextView mVersion;
    private ViewGroup mInfoView = null;
    private JavaScriptExtention mJs = null;
    private UserDataVO mUserDataVO = null;
    protected FCMCheckModule mGCMmodule;

    String TAG = "log_tag";

    /**
     * Only http or https links whose host equals this value, ignoring case, stay inside mWebView;
     * MyWebViewClient hands every other URL to the system.
     */
    private static final String WEB_HOST = "android.filestore.example";

    //체크박스 변경 시 설정값 저장
    CompoundButton.OnCheckedChangeListener onChecked = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // CompoundButton calls this only when the checked state actually changes. The
            // setChecked calls in initBody and setView that flip a box therefore also land here
            // and write the same value back. For push, such a change also runs FCMCheck again.
            switch (buttonView.getId()) {
                case R.id.login_keep_check:
                    pm.setAutoLogin(isChecked);
                    break;
                case R.id.push_option_check:
                    pm.setPush(isChecked);
                    // the server learns the new push state with the next registration
                    mGCMmodule = new FCMCheckModule(SettingActivity.this);
                    mGCMmodule.FCMCheck();
                    break;
                case R.id.sdcard_option_check:
                    pm.setSdcard(isChecked);
                    // After the preference is saved, the used-space and free-space texts are
                    // recomputed from Common.getSdcardStorage(), the same way initBody first fills
                    // them.
                    String strMemorySize = SDMemoryCheck.getFormatFileSize( getApplicationContext() , Common.folderMemoryCheck(Common.getSdcardStorage()));
                    mUseMem.setText( getString( R.string.data_use_mem , strMemorySize ) );
                    mFreeMem.setText( SDMemoryCheck.getFormatFileSize(getApplicationContext(), SDMemoryCheck.GetAvailableExternalMemorySize(Common.getSdcardStorage() )));
                    break;
                case R.id.telecom_check:
                    pm.seNetworkCk(isChecked);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // CommonActivity may already have set pm; a new one is made only if it is still null,
        // because initBody reads it right away.
        if(pm == null){
            pm = new PreferencesManager(SettingActivity.this);
        }

        // initBody must run before setView is ever called, since setView writes to the views and
        // checkboxes found there; onResume, which follows onCreate, relies on this.
        initTop();
        initBody();
        initBottom();

        // Loaded after the views are built. setView reads it again if it is still null while the
        // preferences say the user is logged in.
        mUserDataVO = UserDataTable.findUser(getContentResolver());
    }

    @Override
    protected void onResume() {
        super.onResume();
        setView();
        Common.SetPageCnt(4);
    }

    /**
     * Returns false only when there is no intent. Otherwise it clears the intent, so a later
     * getIntent() no longer returns the launch data.
     */
    private boolean handleIntent() {
        Intent intent = this.getIntent();

        if(intent == null)
            return false;

        //Intent 기능 삭제
        this.setIntent(null);
        return true;
    }

    private void initTop() {
        ViewGroup vg = getTop();
        View view = LayoutInflater.from(mContext).inflate( R.layout.activity_top_title , vg , false);
        vg.addView(view);

        // Tapping the title bar opens the site root. CLEAR_TOP together with SINGLE_TOP reuses a
        // MyWebViewActivity already in the task and drops the activities above it, instead of
        // stacking a new instance.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyWebViewActivity.class);
                intent.putExtra("menu_code", 0);
                intent.putExtra("URL", "http://android.filestore.example");
                //SINGLE로 띄우도록 설정
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }

    private void initBody() {
        System.out.println("initBody");
        ViewGroup vg = getBody();

        mInfoView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.setting_main, vg, false);
        vg.addView(mInfoView);

        mLoginTitle = (TextView)mInfoView.findViewById(R.id.login_data_option_title);
        mLoginData = (TextView)mInfoView.findViewById(R.id.login_data_option_subtitle);

        //체크박스 매핑
        mNetworkNotiCheck = (CheckBox)mInfoView.findViewById(R.id.telecom_check);
        mLoginKeepCheck = (CheckBox)mInfoView.findViewById(R.id.login_keep_check);
        mPushNotiCheck = (CheckBox)mInfoView.findViewById(R.id.push_option_check);
        mSdcardCheck = (CheckBox)mInfoView.findViewById(R.id.sdcard_option_check);

        //checkbox 이벤트 등록
        mNetworkNotiCheck.setOnCheckedChangeListener(onChecked);
        mPushNotiCheck.setOnCheckedChangeListener(onChecked);
        mSdcardCheck.setOnCheckedChangeListener(onChecked);
        mLoginKeepCheck.setOnCheckedChangeListener(onChecked);

        //저장데이터 설정[네트워크설정 , 푸시설정 , 로그인설정 ]
        mPushNotiCheck.setChecked(pm.getPush());
        mNetworkNotiCheck.setChecked(pm.getNetworkCk());

        mLoginKeepCheck.setChecked(pm.getAutoLogin());


        mVersion = (TextView)mInfoView.findViewById(R.id.version_option_subtitle);
        mExtSdcard = (LinearLayout)mInfoView.findViewById(R.id.sdcard_layout);

        mUseMem = (TextView)mInfoView.findViewById(R.id.data_subtitle_usemem);
        mFreeMem = (TextView)mInfoView.findViewById(R.id.data_subtitle);

        mLogoutBtn = (Button)mInfoView.findViewById(R.id.logout_btn);

        mLogoutBtn.setOnClickListener(new MyOnClickListener());
        mInfoView.findViewById(R.id.login_golayout).setOnClickListener(new MyOnClickListener());
        mInfoView.findViewById(R.id.event_golayout).setOnClickListener(new MyOnClickListener());

        mInfoView.findViewById(R.id.login_keep_layout).setOnClickListener(new MyOnClickListener());
        mInfoView.findViewById(R.id.telecom_layout).setOnClickListener(new MyOnClickListener());
        mInfoView.findViewById(R.id.push_layout).setOnClickListener(new MyOnClickListener());
        mInfoView.findViewById(R.id.sdcard_in_layout).setOnClickListener(new MyOnClickListener());

        mInfoView.findViewById(R.id.version_golayout).setOnClickListener(new MyOnClickListener());
        // This id has no case in MyOnClickListener, so the click itself does nothing there; the
        // state change still goes through onChecked.
        mInfoView.findViewById(R.id.sdcard_option_check).setOnClickListener(new MyOnClickListener());

        mVersion.setText("v"+ Common.VERSION);
        mFreeMem.setText( SDMemoryCheck.getFormatFileSize(getApplicationContext(), SDMemoryCheck.GetAvailableExternalMemorySize(Common.getSdcardStorage() )));

        // The SD card row is made visible only when Common.isExtSdcard() reports an external card;
        // otherwise it keeps the visibility set in the layout.
        if (Common.isExtSdcard() )
        {
            mExtSdcard.setVisibility( View.VISIBLE );

            if( pm.getSdcard() )
            {
                mSdcardCheck.setChecked( false );
            }
        }

        String strMemorySize = SDMemoryCheck.getFormatFileSize( getApplicationContext() , Common.folderMemoryCheck(Common.getSdcardStorage()));
        mUseMem.setText( getString( R.string.data_use_mem , strMemorySize ) );

        // The client keeps site links inside mWebView, and the JavaScriptExtention is exposed to
        // page scripts under the name android.
        mWebView.setWebViewClient(new MyWebViewClient());

        mJs = new JavaScriptExtention(this, pm);
        mWebView.addJavascriptInterface(mJs, "android");
        mWebView.setWebChromeClient(new WebChromeClient());

        // The button label reflects the stored login state: logged in offers logout, otherwise
        // login.
        if(pm.getLoginState()){
            mLogoutBtn.setText("로그아웃");
        }else{
            mLogoutBtn.setText("로그인");
        }
    }

    @Override
    protected void initBottom() {
        super.initBottom();
        mBottom_area.setVisibility(View.VISIBLE);			//하단부(bottom) 보이도록 설정

        ViewGroup vg = (ViewGroup)mBottom_area.findViewById( R.id.bottom_bar);

        mSwitchHelper = new ActivitySwitchHelper(SettingActivity.this, vg);
        mSwitchHelper.setCode(5);

    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && WEB_HOST.equalsIgnoreCase(uri.getHost())) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    System.out.println("no activity for url : " + url);
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
            super.onPageStarted(view, url, icon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs for every finished page, not only the logout page: the page's
            // CallbackLogoutSuccess script is invoked, and setView refreshes the login text and
            // checkboxes from the preferences.
            super.onPageFinished(view, url);
            System.out.println("finished url : " + url);
            mWebView.loadUrl("javascript:CallbackLogoutSuccess()");
            setView();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // On a load error, only hideProgress() is called; setView is not.
            hideProgress();
        }
    }

    /**
     * Syncs labels and checkboxes with PreferencesManager. When logged in, it shows the user ID
     * from mUserDataVO. If that is null, it reads the DB again and falls back to the stored id
     * preference. When logged out, it shows the login prompt and unchecks auto login, which
     * onChecked then also saves as false.
     */
    private void setView(){
        if(pm.getLoginState()){
            if(mUserDataVO != null){			//로그인한상태
                mLoginTitle.setText( "로그인정보" );
                mLoginData.setText( "("+ mUserDataVO.getsUserID() +")" );
            }else{									//로그인한 사용자정보를 DB에서 다시 읽어옴
                mUserDataVO = UserDataTable.findUser(getContentResolver());
                mLoginTitle.setText( "로그인정보" );
                mLoginData.setText( "("+ (mUserDataVO != null ? mUserDataVO.getsUserID() : pm.getId("id", "")) +")" );
                mLogoutBtn.setText("로그아웃");
            }

            mLoginKeepCheck.setChecked(pm.getAutoLogin());

        }else{
            mLoginTitle.setText( "로그인정보" );
            mLoginData.setText( "로그인 해주세요" );
            mLoginKeepCheck.setChecked(false);
        }

        // These run in both branches; each one that changes a box also re-saves its value through
        // onChecked.
        mNetworkNotiCheck.setChecked(pm.getNetworkCk());
        mSdcardCheck.setChecked(pm.getSdcard());
        mPushNotiCheck.setChecked(pm.getPush());
    }

    /**
     * Handles row and button taps. The auto login, network, push and SD card rows only flip their
     * checkbox and leave the saving to onChecked. The event, login and logout entries open
     * MyWebViewActivity with FLAG_ACTIVITY_NO_HISTORY, so that screen is not kept in the back
     * stack once left.
     */
    class MyOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch ( v.getId() ) {
                case R.id.event_golayout :
                    intent = new Intent(SettingActivity.this , MyWebViewActivity.class );
                    intent.putExtra( "menu_code" , 5 );
                    intent.putExtra("URL", "http://android.filestore.example/event/event.php");
                    intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
                    startActivity( intent );
                    break;
                case R.id.login_golayout: //로그인변경 화면
                    // Logged-in users go to the account modify page; everyone else goes to the
                    // login page.
                    if(pm.getLoginState()){		//로그인되있을경우
                        intent = new Intent(SettingActivity.this , MyWebViewActivity.class );
                        intent.putExtra( "menu_code" , 5 );
                        intent.putExtra("URL", "http://android.filestore.example/mypage/modify.php");
                        intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
                    }else{						//로그인안되있을경우
                        intent = new Intent(SettingActivity.this , MyWebViewActivity.class );
                        intent.putExtra( "menu_code" , 5 );
                        intent.putExtra("URL", "http://android.filestore.example/user/login.php");
                        intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
                    }
                    startActivity( intent );
                    break;
                case R.id.login_keep_layout: //로그인 유지
                    mLoginKeepCheck.setChecked( !mLoginKeepCheck.isChecked() );
                    break;
                case R.id.telecom_layout: //투 네트워크
                    mNetworkNotiCheck.setChecked( !mNetworkNotiCheck.isChecked() );
                    break;
                case R.id.push_layout: //푸쉬옵션
                    mPushNotiCheck.setChecked( !mPushNotiCheck.isChecked() );
                    break;
                case R.id.sdcard_in_layout: //sdcard
                    mSdcardCheck.setChecked( !mSdcardCheck.isChecked() );
                    break;
                case R.id.logout_btn: //로그아웃 버튼

                    // The saved login and the DB user row are removed, and mUserDataVO is nulled,
                    // before mLoadUrl is pointed at the logout page and loadWeb() runs. The button
                    // label is switched here directly rather than through setView.
                    if(pm.getLoginState()){					// 로그인처리되어있을경우 - 로그아웃처리
                        pm.remove_login();
                        //DB삭제
                        if (mUserDataVO != null) {
                            UserDataTable.delete(getContentResolver(), mUserDataVO);
                        }

                        mUserDataVO = null;
                        Toast.makeText(SettingActivity.this , "로그아웃 됐습니다." , Toast.LENGTH_SHORT ).show();

                        mLoadUrl = "http://android.filestore.example/user/logout.php";
                        loadWeb();

                        mLogoutBtn.setText("로그인");
                    }else{										// 로그아웃처리되어있을경우 - 로그인처리
                        intent = new Intent(SettingActivity.this , MyWebViewActivity.class );
                        intent.putExtra( "menu_code" , 5 );
                        intent.putExtra("URL", "http://android.filestore.example/user/login.php");
                        intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
                        startActivity( intent );
                    }

                    break;
            }
        }
    }

}
