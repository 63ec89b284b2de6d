/*
 * Drives a six-tab bottom navigation bar for the hosting activity. The constructor finds each
 * tab's icon, label and clickable area inside the given bar, and attaches to each area a listener
 * holding the tab's zero-based index. A click starts the screen for that index with CLEAR_TOP and
 * SINGLE_TOP flags, passing the index as "menu_code" and, for the web-page tabs, a "URL" extra.
 * setCode records which tab the current screen is and repaints all six tabs. Listeners for indexes
 * 0 to 4 read that stored index at click time and skip the launch when it equals their own, so the
 * host should call setCode once the bar is built.
 */
package co.kr.torrazo.psapp.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.activity.MyWebViewActivity;
import co.kr.torrazo.psapp.activity.SettingActivity;
import co.kr.torrazo.psapp.activity.StorageFragmentActivity;
import co.kr.torrazo.psapp.activity.TransferFragmentActivity;
import co.kr.torrazo.psapp.db.table.UserDataTable;
import co.kr.torrazo.psapp.model.UserDataVO;

public class ActivitySwitchHelper {
	/**
	 * Hosting activity, used as the context for intents, for starting activities, and for reading
	 * resources and the content resolver.
	 */
	Activity baseActivtity;
	ViewGroup vg;
	/**
	 * Stays null until the first click on tab index 1, which builds it from the application
	 * context; later clicks reuse it.
	 */
	protected PreferencesManager pm;
	/**
	 * Overwritten on every tab-1 click with the result of UserDataTable.findUser; null means no
	 * stored user, and the transfer screen is then not opened.
	 */
	private UserDataVO mUserDataVO = null;

	/**
	 * Icon views of tabs 1 to 6 in bar order; setCode replaces their backgrounds with the on or
	 * off drawable.
	 */
	ImageView bottomtab_1;
	ImageView bottomtab_2;
	ImageView bottomtab_3;
	ImageView bottomtab_4;
	ImageView bottomtab_5;
	ImageView bottomtab_6;
	

	/**
	 * Label views matching the icons; setCode colours the current tab's label blue (#1b77da) and
	 * the others grey (#868686).
	 */
	TextView bottomtab_1_txt;
	TextView bottomtab_2_txt;
	TextView bottomtab_3_txt;
	TextView bottomtab_4_txt;
	TextView bottomtab_5_txt;
	TextView bottomtab_6_txt;
	
	/**
	 * Clickable areas; area1 gets listener index 0 and so on, up to area6 with index 5.
	 */
	View bottomtab_area1;
	View bottomtab_area2;
	View bottomtab_area3;
	View bottomtab_area4;
	View bottomtab_area5;
	View bottomtab_area6;

	/**
	 * Index of the tab the host screen represents, written only by setCode. The start value -100
	 * matches no listener index, so before setCode is called every tab launches its screen on
	 * click.
	 */
	int mBeforeCode = -100;

	/**
	 * Every id looked up here must exist inside bottomBar; findViewById returns null for an absent
	 * id, and the setOnClickListener calls would then throw a NullPointerException.
	 */
	public ActivitySwitchHelper(Activity act, ViewGroup bottomBar) {
		this.baseActivtity = act;
		this.vg = bottomBar;
		bottomtab_1 = (ImageView)vg.findViewById(R.id.bottomtab_1);
		bottomtab_2 = (ImageView)vg.findViewById(R.id.bottomtab_2);
		bottomtab_3 = (ImageView)vg.findViewById(R.id.bottomtab_3);
		bottomtab_4 = (ImageView)vg.findViewById(R.id.bottomtab_4);
		bottomtab_5 = (ImageView)vg.findViewById(R.id.bottomtab_5);
		bottomtab_6 = (ImageView)vg.findViewById(R.id.bottomtab_6);
		
		bottomtab_1_txt = (TextView)vg.findViewById(R.id.bottomtab_1_txt);
		bottomtab_2_txt = (TextView)vg.findViewById(R.id.bottomtab_2_txt);
		bottomtab_3_txt = (TextView)vg.findViewById(R.id.bottomtab_3_txt);
		bottomtab_4_txt = (TextView)vg.findViewById(R.id.bottomtab_4_txt);
		bottomtab_5_txt = (TextView)vg.findViewById(R.id.bottomtab_5_txt);
		bottomtab_6_txt = (TextView)vg.findViewById(R.id.bottomtab_6_txt);

		bottomtab_area1 = vg.findViewById(R.id.bottomtab_area1);
		bottomtab_area1.setOnClickListener(new MyOnClickListener(0));
		bottomtab_area2 = vg.findViewById(R.id.bottomtab_area2);
		bottomtab_area2.setOnClickListener(new MyOnClickListener(1));
		bottomtab_area3 = vg.findViewById(R.id.bottomtab_area3);
		bottomtab_area3.setOnClickListener(new MyOnClickListener(2));
		bottomtab_area4 = vg.findViewById(R.id.bottomtab_area4);
		bottomtab_area4.setOnClickListener(new MyOnClickListener(3));
		bottomtab_area5 = vg.findViewById(R.id.bottomtab_area5);
		bottomtab_area5.setOnClickListener(new MyOnClickListener(4));
		bottomtab_area6 = vg.findViewById(R.id.bottomtab_area6);
		bottomtab_area6.setOnClickListener(new MyOnClickListener(5));
	}

	/**
	 * Bound to a single tab index at construction, but it reads the outer mBeforeCode only when
	 * clicked, so a later setCode call changes what the click does.
	 */
	class MyOnClickListener implements View.OnClickListener {
		int mActivityCode;

		MyOnClickListener(int code) {
			this.mActivityCode = code;
		}

		@Override
		public void onClick(View v) {

			Intent intent;
			// Indexes 0, 3 and 4 open the same web-view activity with different URL extras; 1
			// opens transfers, 2 storage and 5 settings.
			switch (mActivityCode) {
			case 0:		// 홈(무료)
				// Tapping the tab of the screen already shown does nothing. For example, after
				// setCode(0) a tap on area1 is ignored, while a tap on area3 (index 2) still opens
				// storage.
				if(mBeforeCode != mActivityCode) {
					intent = new Intent(baseActivtity,
							MyWebViewActivity.class);
					intent.putExtra("menu_code", 0);
					intent.putExtra("URL", "http://android.filehub.example");

					// With CLEAR_TOP plus SINGLE_TOP, an instance of the target already in the
					// task has the activities above it finished and receives this intent through
					// onNewIntent, rather than a second copy being created.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					baseActivtity.startActivity(intent);
					
				}

				break;
			case 1:		// 전송			
				if(mBeforeCode != mActivityCode) {

					// The user is looked up again on each click, so a login or logout since the
					// last tap is taken into account.
					mUserDataVO = UserDataTable.findUser(baseActivtity
							.getContentResolver());
					if (pm == null)
						pm = new PreferencesManager(
								baseActivtity.getApplicationContext());

					// 로그인이 되었을때만 처리합니다.
					if (mUserDataVO != null && pm.getLoginState()) {
						intent = new Intent(baseActivtity,
								TransferFragmentActivity.class);
						intent.putExtra("menu_code", 1);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						baseActivtity.startActivity(intent);
					} else {
						Toast.makeText(
								baseActivtity,
								"사용자 정보가 없습니다. 로그인후 다시 시도하십시오.",
								Toast.LENGTH_SHORT).show();
					}

				}

				break;
			case 2:		// 보관함
				if(mBeforeCode != mActivityCode) {
					intent = new Intent(baseActivtity,
							StorageFragmentActivity.class);

					intent.putExtra("menu_code", 2);

					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					baseActivtity.startActivity(intent);
					
				}

				break;
			case 3:		// 캐시


				// Same flow as index 0, but the web view gets the cash page URL.
				if(mBeforeCode != mActivityCode) {
					intent = new Intent(baseActivtity,
							MyWebViewActivity.class);

					intent.putExtra("menu_code", 3);
					intent.putExtra("URL",
							"http://android.filehub.example/cash/cash.php");

					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					baseActivtity.startActivity(intent);
				}
				break;
			case 4:		// 메뉴
				if(mBeforeCode != mActivityCode) {
					intent = new Intent(baseActivtity,MyWebViewActivity.class);
					intent.putExtra("menu_code", 4);
					intent.putExtra("URL","http://android.filehub.example/menu.php");

					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					baseActivtity.startActivity(intent);
				}
				break;

			case 5:		// 설정
				// No mBeforeCode check here, so tapping settings while on settings still sends the
				// intent, and the flags route it to the running instance.
				intent = new Intent(baseActivtity, SettingActivity.class);
				intent.putExtra("menu_code", 5);

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				baseActivtity.startActivity(intent);
				break;
			}

		}
	}

	/**
	 * Stores the index before repainting, so listeners see the new value even if the index is out
	 * of range. Each case sets all six tabs, so no earlier highlight survives; an index outside 0
	 * to 5 is stored but leaves the look unchanged. Example: setCode(2) gives tab 3 app_on03 with
	 * a blue label, gives tabs 1, 2, 4, 5 and 6 their off drawables with grey labels, and makes
	 * area3 clicks no-ops.
	 */
	public void setCode(int mBeforeCode) {
		// Resources are fetched once for all the drawable lookups in the chosen case.
		Resources res = this.baseActivtity.getResources();
		this.mBeforeCode = mBeforeCode;
		switch (mBeforeCode) {
		case 0: //무료		
			bottomtab_1.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_on01));
			bottomtab_1_txt.setTextColor(Color.parseColor("#1b77da"));

			bottomtab_2.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off02));
			bottomtab_2_txt.setTextColor(Color.parseColor("#868686"));

			bottomtab_3.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off03));
			bottomtab_3_txt.setTextColor(Color.parseColor("#868686"));

			bottomtab_4.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off04));
			bottomtab_4_txt.setTextColor(Color.parseColor("#868686"));
			
			bottomtab_5.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off05));
			bottomtab_5_txt.setTextColor(Color.parseColor("#868686"));
			
			bottomtab_6.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off06));
			bottomtab_6_txt.setTextColor(Color.parseColor("#868686"));
			
			break;
		// Each case follows one pattern: index n lights tab n+1 with drawable app_on0(n+1) and
		// greys all the others.
		case 1: 		//전송
			bottomtab_1.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off01));
			bottomtab_1_txt.setTextColor(Color.parseColor("#868686"));

			bottomtab_2.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_on02));
			bottomtab_2_txt.setTextColor(Color.parseColor("#1b77da"));

			bottomtab_3.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off03));
			bottomtab_3_txt.setTextColor(Color.parseColor("#868686"));

			bottomtab_4.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off04));
			bottomtab_4_txt.setTextColor(Color.parseColor("#868686"));
			
			bottomtab_5.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off05));
			bottomtab_5_txt.setTextColor(Color.parseColor("#868686"));
			
			bottomtab_6.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off06));
			bottomtab_6_txt.setTextColor(Color.parseColor("#868686"));
			break;
		case 2: // 보관함

			bottomtab_1.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off01));
			bottomtab_1_txt.setTextColor(Color.parseColor("#868686"));

			bottomtab_2.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off02));
			bottomtab_2_txt.setTextColor(Color.parseColor("#868686"));

			bottomtab_3.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_on03));
			bottomtab_3_txt.setTextColor(Color.parseColor("#1b77da"));

			bottomtab_4.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off04));
			bottomtab_4_txt.setTextColor(Color.parseColor("#868686"));
			
			bottomtab_5.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off05));
			bottomtab_5_txt.setTextColor(Color.parseColor("#868686"));
			
			bottomtab_6.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off06));
			bottomtab_6_txt.setTextColor(Color.parseColor("#868686"));
			
			break;
		case 3: //유료
			bottomtab_1.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off01));
			bottomtab_1_txt.setTextColor(Color.parseColor("#868686"));

			bottomtab_2.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off02));
			bottomtab_2_txt.setTextColor(Color.parseColor("#868686"));

			bottomtab_3.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off03));
			bottomtab_3_txt.setTextColor(Color.parseColor("#868686"));

			bottomtab_4.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_on04));
			bottomtab_4_txt.setTextColor(Color.parseColor("#1b77da"));

			bottomtab_5.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off05));
			bottomtab_5_txt.setTextColor(Color.parseColor("#868686"));
			
			bottomtab_6.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off06));
			bottomtab_6_txt.setTextColor(Color.parseColor("#868686"));
			
			break;
		case 4: //메뉴
			bottomtab_1.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off01));
			bottomtab_1_txt.setTextColor(Color.parseColor("#868686"));

			bottomtab_2.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off02));
			bottomtab_2_txt.setTextColor(Color.parseColor("#868686"));

			bottomtab_3.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off03));
			bottomtab_3_txt.setTextColor(Color.parseColor("#868686"));

			bottomtab_4.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off04));
			bottomtab_4_txt.setTextColor(Color.parseColor("#868686"));
			
			bottomtab_5.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_on05));
			bottomtab_5_txt.setTextColor(Color.parseColor("#1b77da"));
			
			bottomtab_6.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off06));
			bottomtab_6_txt.setTextColor(Color.parseColor("#868686"));
			
			break;
			
		// Tab 6 is highlighted here, although its click handler launches settings whether or not
		// it is current.
		case 5: //설정
			bottomtab_1.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off01));
			bottomtab_1_txt.setTextColor(Color.parseColor("#868686"));

			bottomtab_2.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off02));
			bottomtab_2_txt.setTextColor(Color.parseColor("#868686"));

			bottomtab_3.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off03));
			bottomtab_3_txt.setTextColor(Color.parseColor("#868686"));

			bottomtab_4.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off04));
			bottomtab_4_txt.setTextColor(Color.parseColor("#868686"));
			
			bottomtab_5.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_off05));
			bottomtab_5_txt.setTextColor(Color.parseColor("#868686"));
			
			bottomtab_6.setBackgroundDrawable(res
					.getDrawable(R.drawable.app_on06));
			bottomtab_6_txt.setTextColor(Color.parseColor("#1b77da"));
			
			break;
		}

	}

}
