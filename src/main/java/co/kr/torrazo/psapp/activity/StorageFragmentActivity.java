/*
 * Hosts a two-tab pager for storage categories and downloads above the shared bottom bar, and
 * picks the starting tab from the launching intent. onCreate creates the adapter before initBody,
 * because setupViewPager adds both fragments to it. initBody connects the TabLayout before
 * handleIntent, since selectPage moves both the tabs and the pager.
 */
package co.kr.torrazo.psapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.adapter.StorageTransferAdapter;
import co.kr.torrazo.psapp.base.CommonActivity;
import co.kr.torrazo.psapp.fragment.DownloadFragment;
import co.kr.torrazo.psapp.fragment.StorageCategoryFragment;
import co.kr.torrazo.psapp.util.ActivitySwitchHelper;
import co.kr.torrazo.psapp.util.FTPServiceHandler;

import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;

public class StorageFragmentActivity extends CommonActivity {
	private ActivitySwitchHelper mSwitchHelper = null;
	private Activity mContext = this;
	private ViewGroup mInfoView = null;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	private HashMap<Integer, StorageCategoryFragment> storgeHash;
	public String TAG = "log_tag";
	/**
	 * Holds the postnumber extra read in handleIntent; it stays 0 when no post was passed. btnTxt
	 * holds the matching btnTxt extra.
	 */
	private int postNumber = 0;
	private String btnTxt = "";
	public FTPServiceHandler mBinder = null;
	private Toolbar toolbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		storgeHash = new HashMap<Integer, StorageCategoryFragment>();
		adapter = new StorageTransferAdapter(getSupportFragmentManager());
		initTitleBar();
		initBody();
		initBottom();
	}

	/**
	 * A nonzero postnumber selects the download tab, index 1, and returns true. A non-empty
	 * storage extra selects the storage tab, index 0, and returns false. Anything else leaves the
	 * pager on its first page. For example, postnumber 0 with storage "x" goes to tab 0.
	 */
	private boolean handleIntent() {
		//다운로드 포지션이동
		Intent intent = this.getIntent();

		if(intent == null){
			return false;
		}

		if(intent.getIntExtra("postnumber",0) != 0){

			postNumber = intent.getIntExtra("postnumber",0);
			btnTxt = intent.getStringExtra("btnTxt");
			selectPage(1);
			DownloadFragment.newInstance(postNumber, btnTxt);
			return true;
		}else if(intent.getStringExtra("storage")!= null && !intent.getStringExtra("storage").equals("") ){
			selectPage(0);
			return false;
		}

		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initBody() {

		ViewGroup vg = getBody();
		mInfoView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.activity_stroge_fragment, vg, false);
		vg.addView(mInfoView);

		viewPager = (ViewPager) mInfoView.findViewById(R.id.viewpager);
		setupViewPager(viewPager);

		tabLayout = (TabLayout) mInfoView.findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);

		handleIntent();

	}
	/**
	 * Moves the tab strip and the pager to the same index; the valid indices here are 0 and 1, the
	 * two tabs added in setupViewPager.
	 */
	public void selectPage(int pageIndex) {
		tabLayout.setScrollPosition(pageIndex,0f,true);
		viewPager.setCurrentItem(pageIndex);
	}

	@Override
	protected void initBottom() {
		super.initBottom();

		mBottom_area.setVisibility(View.VISIBLE);			//하단부(bottom) 보이도록 설정

		ViewGroup vg = (ViewGroup)mBottom_area.findViewById( R.id.bottom_bar);

		mSwitchHelper = new ActivitySwitchHelper(StorageFragmentActivity.this, vg);
		mSwitchHelper.setCode(2);

	}
	StorageTransferAdapter adapter;

	private void setupViewPager(ViewPager viewPager) {

		// The order of addFragment sets the tab order: index 0 is storage and index 1 is download.
		adapter.addFragment(new StorageCategoryFragment(), "보관함");
		adapter.addFragment(new DownloadFragment(), "다운로드");

		viewPager.setAdapter(adapter);
	}
}
