/*
 * Shows the purchase list screen. The body holds a title text and a BuyDataTabFragment placed into
 * FrameLayout_main, with the shared bottom bar below. onCreate builds the title bar, body and
 * bottom bar first, then loads the stored user record and calls loadWeb().
 */
package co.kr.torrazo.psapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.base.CommonActivity;
import co.kr.torrazo.psapp.common.Common;
import co.kr.torrazo.psapp.db.table.UserDataTable;
import co.kr.torrazo.psapp.fragment.BuyDataTabFragment;
import co.kr.torrazo.psapp.model.UserDataVO;
import co.kr.torrazo.psapp.util.ActivitySwitchHelper;
import co.kr.torrazo.psapp.util.PreferencesManager;

public class TransferFragmentActivity extends CommonActivity {
	private ActivitySwitchHelper mSwitchHelper = null;
	private ViewGroup mInfoView = null;
	String TAG = "log_tag";
	private UserDataVO mUserDataVO = null;
	private Activity mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// pm is created here only if CommonActivity has not already set it.
		if(pm == null){
			pm = new PreferencesManager(mContext);
		}
		initTitleBar();
		initBody();
		initBottom();

		mUserDataVO = UserDataTable.findUser( getContentResolver() );

		loadWeb();
	}

	@Override
	protected void initBottom() {
		super.initBottom();

		mBottom_area.setVisibility(View.VISIBLE);			//하단부(bottom) 보이도록 설정

		ViewGroup vg = (ViewGroup)mBottom_area.findViewById( R.id.bottom_bar);

		mSwitchHelper = new ActivitySwitchHelper(mContext, vg);
		mSwitchHelper.setCode(1);

	}

	@Override
	protected void onResume() {
		super.onResume();
		Common.SetPageCnt(2);
	}




	private void initBody() {
		System.out.println("initBody");
		ViewGroup vg = getBody();

		mInfoView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.jslist_main2, vg, false);
		vg.addView(mInfoView);
		((TextView)mInfoView.findViewById(R.id.txt_mainInfo)).setText(R.string.txt_buylist);

		replace(new BuyDataTabFragment());
	}

	/**
	 * Swaps the given fragment into FrameLayout_main after giving it an empty arguments Bundle, so
	 * getArguments() there is not null. commit() schedules the change rather than applying it at
	 * once.
	 */
	protected void replace(Fragment fragment) {

		Bundle args = new Bundle();
		fragment.setArguments(args);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.FrameLayout_main, fragment);
		transaction.commit();
	}
}
