/*
 * Abstract base for fragments hosted by CommonActivity. onCreate casts the host activity into
 * mParent and builds a PreferencesManager from it, so every other method here relies on onCreate
 * having run first. The title-bar helpers reach into the host's left button layout and register
 * this fragment as the host's click listener. onClick then passes each click on to the listener
 * set through setOnTitleBarButtonClickListener. The fragment also builds alert dialogs on the host
 * and keeps a "last updated" label in preferences.
 */
package co.kr.torrazo.psapp.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import co.kr.torrazo.psapp.listener.onTitleBarButtonClickListener;
import co.kr.torrazo.psapp.util.PreferencesManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fragment BaseClass
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * 타이틀 타입 바텈 좌우에 조합입니다. flag로 사용하시면 됩니다.
	 */
	public static final int TYPE_TITLE_LEFT_DEFAULT = 0x0001;
	public static final int TYPE_TITLE_LEFT_HIDDEN = 0x0002;
	public static final int TYPE_TITLE_LEFT_RIGHT = 0x0003;
	/**
	 * Right-side values use the second hex digit and left-side values the low one, so a left and a
	 * right value can be OR-ed into one int, e.g. TYPE_TITLE_LEFT_HIDDEN |
	 * TYPE_TITLE_RIGHT_SETTING gives 0x0022.
	 */
	public static final int TYPE_TITLE_RIGHT_DEFAULT = 0x0010;
	public static final int TYPE_TITLE_RIGHT_SETTING = 0x0020;
	public static final int TYPE_TITLE_RIGHT_HIDDEN = 0x0030;
	public static final int TYPE_TITLE_RIGHT_STORAGE = 0x0040;

	
	/**
	 * Formats the current time on a 24-hour clock to the minute; the result fills the %s in
	 * lastUpdatedText for both label methods.
	 */
	private SimpleDateFormat lastUpdatedDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");  
    private String lastUpdatedText = "마지막 갱신 : %s";
	
	/**
	 * Parent Activity
	 */
	protected CommonActivity mParent;
	

	/**
	 * Log를 찍을 태그
	 */
	String TAG = "log_tag";
	
	/**
	 * 타이틀바 버튼 이벤트를 정의한 리스너
	 */
	private onTitleBarButtonClickListener onTitleBarButtonClickListener;
	
	public int mPrevPosition = 0;	//이전카테고리 번호
	
	/**
	 * Shared Preference Manager
	 */
	protected PreferencesManager pm;
	
	/**
	 * Each subclass must define how it handles a new intent handed to it.
	 */
	protected abstract void onNewIntent(Intent intent);
	

	
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		// Throws ClassCastException if the hosting activity is not a CommonActivity; the title-bar
		// and dialog methods all go through mParent.
		mParent = (CommonActivity) getActivity();
		pm = new PreferencesManager(mParent);
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		default:
			break;
		}		
	
			// Every click, whatever its view id, reaches the registered listener; if none is set,
			// the click is dropped.
			if(onTitleBarButtonClickListener != null){
				onTitleBarButtonClickListener.onTitleBarButtonClick(v);
			}
		
	}
	

	/**
	 * Registers this fragment with the host, so a click on the host's left button layout runs host
	 * onClick, then this onClick, then the title-bar listener.
	 */
	public void initTitleBar(int type, String textString) {
	    		mParent.getLeftButton();
			mParent.setOnClickListener(this);
	}
	
	/**
	 * Type 0 hides the host's left layout with GONE, so it takes no space; any other value shows
	 * it. The host's initTitleBar must have run first, or rl is null.
	 */
	public void initTitleBar2(int type) {
		
			RelativeLayout rl = mParent.getLeftLeyOut();
			if(type == 0) {
				rl.setVisibility(View.GONE);
			}else {
				rl.setVisibility(View.VISIBLE);
			}

	}
	

	
	public void setOnTitleBarButtonClickListener(onTitleBarButtonClickListener listener){
		onTitleBarButtonClickListener = listener;
	}
	
	/**
	 * Fragment 스택을 전부 삭제한다.
	 */
	protected void clearStack(){
		// With a null name and INCLUSIVE, every back-stack entry is popped.
		getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	/**
	 * Returns the dialog unshown. OK is a neutral button bound to btnOkListener, and Cancel, when
	 * present, has no listener and only dismisses.
	 */
	public AlertDialog getAlertDialog(String message, String title, boolean btnCancelVisible, DialogInterface.OnClickListener btnOkListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mParent);
		builder.setMessage(message);
		builder.setTitle(title);
		if (btnCancelVisible) {
			builder.setNegativeButton("취소", null);
		}
		builder.setNeutralButton("확인", btnOkListener);
		return builder.create();
	}
	
	public AlertDialog getStorageDialog(String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mParent);
		builder.setMessage(message);
		builder.setTitle(title);

		builder.setNeutralButton("SDcard", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});	
		builder.setNegativeButton("ExtCard", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return builder.create();
	}
	
	 /**
     * 마지막 갱신 시간을 SharePreference에 set 후 Label값을 리턴한다.
     * @return Last Updated Label
     */
    public String setUpdatedLabel(String name) {
        // Writes a label only the first time: if none is stored, it formats the current time,
        // saves it under name and returns it; otherwise it returns the stored label unchanged.
        String mLastUpdatedLabel=pm.getUpdateTimeType();
        if(mLastUpdatedLabel==null){
            mLastUpdatedLabel = String.format(lastUpdatedText, lastUpdatedDateFormat.format( new Date(System.currentTimeMillis())));
            pm.setUpdateTimeType(name,mLastUpdatedLabel);
        }else{
            mLastUpdatedLabel=pm.getUpdateTimeType();
        }
        return mLastUpdatedLabel;
    }
    
    /**
     * The reverse of setUpdatedLabel: it refreshes the stored label to the current time only if
     * one already exists, and returns an empty string when none was ever stored.
     */
    public String setLastUpdatedLabel(String name) {
    	String mLastUpdatedLabel=pm.getUpdateTimeType();
    	if(mLastUpdatedLabel!=null){
    		mLastUpdatedLabel = String.format(lastUpdatedText, lastUpdatedDateFormat.format( new Date(System.currentTimeMillis())));
    		pm.setUpdateTimeType(name,mLastUpdatedLabel);
    	}else{
    		mLastUpdatedLabel = "";
    	}
    	return mLastUpdatedLabel;
    }
	
    
}
