/*
 * Shows the record menu, where eight tappable areas lead to purchase lists, local downloads,
 * conversion requests and several account web pages. Every screen it starts gets menu_code 2, the
 * same code the bottom bar is set to here. Entries that need a user number check mUserDataVO
 * first, and the total purchase list also needs pm.getLoginState(); if a check fails, a toast asks
 * the user to log in. When launched with the TOTALBUYDATA flag, onResume opens the total purchase
 * list once and then clears the flag.
 */
package co.kr.torrazo.psapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.base.CommonActivity;
import co.kr.torrazo.psapp.db.table.UserDataTable;
import co.kr.torrazo.psapp.model.UserDataVO;
import co.kr.torrazo.psapp.util.ActivitySwitchHelper;
import co.kr.torrazo.psapp.util.DialogGroup;
import co.kr.torrazo.psapp.util.HttpURLHelper;
import co.kr.torrazo.psapp.util.PreferencesManager;

public class RecordActivity extends CommonActivity {

    private ViewGroup mInfoView = null;
    private View mTotal_area = null;
    private View mDownload_area = null;
    private View mConvert_area = null;
    private View mBookmark_area = null;
    private View mCash_area = null;
    private View mAuto_area = null;
    private View mPoint_area = null;
    private View mCoupon_area = null;
    
    private ActivitySwitchHelper mSwitchHelper;
    private UserDataVO mUserDataVO = null;
    /**
     * Set from the intent in handleIntent and consumed by the next onResume.
     */
    private boolean mGotoTotal = false;

    String TAG = "log_tag";

    @Override
    public void onBackPressed() {
        // Back never pops this screen directly; the dialog asks whether to exit the app first.
        DialogGroup.activityFinish(this, "어플리케이션을 종료 하겠습니까?");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserDataVO = UserDataTable.findUser(getContentResolver());
        // pm is created from the application context only if the base class left it null.
        if (pm == null) {
            pm = new PreferencesManager(getApplicationContext());
        }

        // onCreate always runs before the first onResume, so mGotoTotal is set before it is
        // checked.
        handleIntent();
        initBody();
        initBottom();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same extras as the total-area click. The flag is cleared whether or not the
        // login check passed, so later resumes never repeat the jump.
        if (mGotoTotal) {
            if (mUserDataVO != null && pm.getLoginState()) {
                Intent temp = new Intent(RecordActivity.this, TotalBuyDataListViewActivity.class);
                temp.putExtra("menu_code", 2);
                temp.putExtra("URL", String.format(HttpURLHelper.BUYLIST_URL, mUserDataVO.getsUserNumber()));
                startActivity(temp);
            }
            mGotoTotal = false;
        }
    }

    private boolean handleIntent() {
        Intent itnt = getIntent();
        if (itnt == null)
            return false;
        mGotoTotal = itnt.getBooleanExtra("TOTALBUYDATA", false);
        return true;
    }

    private void initBody() {
        System.out.println("initBody");
        ViewGroup mBody = getBody();
        mInfoView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.record_main, mBody, false);
        mBody.addView(mInfoView);
        mTotal_area = mInfoView.findViewById(R.id.total_area);
        mDownload_area = mInfoView.findViewById(R.id.download_area);
        mConvert_area = mInfoView.findViewById(R.id.convert_area);
        mBookmark_area = mInfoView.findViewById(R.id.bookmark_area);
        mCash_area = mInfoView.findViewById(R.id.cash_area);
        mAuto_area = mInfoView.findViewById(R.id.auto_area);
        mPoint_area = mInfoView.findViewById(R.id.point_area);
        mCoupon_area = mInfoView.findViewById(R.id.coupon_area);
        // Each area gets its own listener instance; every instance dispatches on the id of the
        // clicked view.
        mTotal_area.setOnClickListener(new MyOnClickListener());
        mDownload_area.setOnClickListener(new MyOnClickListener());
        mConvert_area.setOnClickListener(new MyOnClickListener());
        mBookmark_area.setOnClickListener(new MyOnClickListener());
        mCash_area.setOnClickListener(new MyOnClickListener());
        mAuto_area.setOnClickListener(new MyOnClickListener());
        mPoint_area.setOnClickListener(new MyOnClickListener());
        mCoupon_area.setOnClickListener(new MyOnClickListener());

    }


    @Override
    protected void initBottom() {
        super.initBottom();
        mBottom_area.setVisibility(View.VISIBLE);
        ViewGroup mBottomLayout = (ViewGroup) mBottom_area.findViewById(R.id.bottom_bar);
        mSwitchHelper = new ActivitySwitchHelper(this, mBottomLayout);
        mSwitchHelper.setCode(2);
    }

    class MyOnClickListener implements View.OnClickListener {

        /**
         * Reassigned in each case before it is used, so an earlier click's intent never carries
         * into a later one.
         */
        Intent itnt = null;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.total_area: {

                    // Needs both a stored user row and pm.getLoginState(); the row's user number
                    // is formatted into HttpURLHelper.BUYLIST_URL.
                    if (mUserDataVO != null && pm.getLoginState()) {
                        itnt = new Intent(RecordActivity.this, TotalBuyDataListViewActivity.class);
                        itnt.putExtra("menu_code", 2);
                        itnt.putExtra("URL", String.format(HttpURLHelper.BUYLIST_URL, mUserDataVO.getsUserNumber()));
                        startActivity(itnt);
                    } else {
                        Toast.makeText(RecordActivity.this, "사용자 정보가 없습니다. 로그인후 다시 시도하십시오.", Toast.LENGTH_SHORT).show();
                    }

                    break;
                }
                case R.id.download_area: {
                    // The local download list needs no login and is launched without flags, so it
                    // stays in the back stack.
                    itnt = new Intent(RecordActivity.this, LocalDataListViewActivity.class);
                    itnt.putExtra("menu_code", 2);
                    startActivity(itnt);
                    break;
                }
                case R.id.convert_area: {
                    // 요청 URL에 사용자 번호가 필요하므로 사용자 정보가 없으면 진행하지 않음
                    if (mUserDataVO == null) {
                        Toast.makeText(RecordActivity.this, "사용자 정보가 없습니다. 로그인후 다시 시도하십시오.", Toast.LENGTH_SHORT).show();
                    } else {

                        // Unlike the total list, only the user row is checked here, not
                        // pm.getLoginState().
                        itnt = new Intent(RecordActivity.this, TransRequestActivity.class);
                        itnt.putExtra("menu_code", 2);
                        itnt.putExtra("URL", String.format("http://m.webhard.example/_android/_gettransrequestdata.php?nUserNumber=%s", mUserDataVO.getsUserNumber()));
                        // FLAG_ACTIVITY_NO_HISTORY drops the launched screen from the back stack
                        // once the user leaves it; setFlags replaces any flags set earlier.
                        itnt.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(itnt);
                    }
                    break;
                }
                case R.id.bookmark_area: {
                    // The web-page entries all open MyWebViewActivity with a fixed page URL. With
                    // menu_code 2, its back key uses default handling instead of the exit dialog
                    // once page history runs out, so back returns here.
                    itnt = new Intent(RecordActivity.this, MyWebViewActivity.class);
                    itnt.putExtra("menu_code", 2);
                    itnt.putExtra("URL", "http://m.webhard.example/mypage/wishlist.php");
                    itnt.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(itnt);
                    break;
                }
                case R.id.cash_area: {
                    itnt = new Intent(RecordActivity.this, MyWebViewActivity.class);
                    itnt.putExtra("menu_code", 2);
                    itnt.putExtra("URL", "http://m.webhard.example/mypage/cashlist.php");
                    itnt.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(itnt);
                    break;
                }
                case R.id.auto_area: {
                    itnt = new Intent(RecordActivity.this, MyWebViewActivity.class);
                    itnt.putExtra("menu_code", 2);
                    itnt.putExtra("URL", "http://m.webhard.example/mypage/auto_cashlist.php");
                    itnt.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(itnt);
                    break;
                }
                case R.id.point_area: {
                    itnt = new Intent(RecordActivity.this, MyWebViewActivity.class);
                    itnt.putExtra("menu_code", 2);
                    itnt.putExtra("URL", "http://m.webhard.example/mypage/pointlist.php");
                    itnt.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(itnt);
                    break;
                }
                case R.id.coupon_area: {
                    // A new page entry follows the same pattern: an area id in record_main, a
                    // listener in initBody and a case here.
                    itnt = new Intent(RecordActivity.this, MyWebViewActivity.class);
                    itnt.putExtra("menu_code", 2);
                    itnt.putExtra("URL", "http://m.webhard.example/mypage/couponlist.php");
                    itnt.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(itnt);
                    break;
                }
            }
        }
    }
}
