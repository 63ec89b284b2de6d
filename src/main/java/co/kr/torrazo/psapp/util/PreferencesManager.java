/*
 * Wraps the app's private "pref" SharedPreferences file with typed getters and setters for login,
 * network, push, storage, cookie and update-time settings. Every setter calls commit, which writes
 * synchronously, so the value is on disk when the setter returns.
 */
package co.kr.torrazo.psapp.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {
	String TAG = "log_tag";

	private SharedPreferences.Editor saver;
	/**
	 * This field is static, so each new instance reassigns it. Because every instance opens the
	 * same file, they all read the same data.
	 */
	private static SharedPreferences pref;
	private Context mContext = null;

	public PreferencesManager(Context context) {
		this.mContext = context;
		pref = mContext.getSharedPreferences("pref", Context.MODE_PRIVATE); 
		saver = pref.edit();
	}

	public void setId(String id) {
		saver.putString("id", id);
		saver.commit();
	}
	
	public void setPw(String pw) {
		saver.putString("pw", pw);
		saver.commit();
	}

	/**
	 * Reads whatever key the caller passes, not a fixed one. getpw works the same way, so callers
	 * must pass "id" or "pw" themselves.
	 */
	public String getId(String PrefName, String defVal) {
		return pref.getString(PrefName, defVal);
	}

	public String getpw(String PrefName, String defVal) {
		return pref.getString(PrefName, defVal);
	}

	/**
	 * Removes the four login keys in a single commit, while the cookie and other settings are
	 * kept.
	 */
	public void remove_login() {
		saver.remove("id");
		saver.remove("pw");
		saver.remove("LoginState");
		saver.remove("AutoLogin");
		saver.commit();
	}
	
	public void setLoginState(boolean in_data){
		saver.putBoolean("LoginState", in_data);
		saver.commit();
	}
	public boolean getLoginState() {
		return pref.getBoolean("LoginState", false);
	}
	
	public void setAutoLogin(boolean in_data){
		saver.putBoolean("AutoLogin", in_data);
		saver.commit();
	}
	public boolean getAutoLogin() {
		return pref.getBoolean("AutoLogin", false);
	}
	
	/**
	 * Stored under "networkCk". When it is true, checkNetwork accepts mobile data as well as
	 * Wi-Fi.
	 */
	public void seNetworkCk(boolean in_data){
		saver.putBoolean("networkCk", in_data);
		saver.commit();
	}
	public boolean getNetworkCk() {
		return pref.getBoolean("networkCk", false);
	}	
	
	public void setPush(boolean in_data){
		saver.putBoolean("Push", in_data);
		saver.commit();
	}
	public boolean getPush() {
		return pref.getBoolean("Push", false);
	}
	
	public void setCookie(String in_data){
		saver.putString("cookie", in_data);
		saver.commit();
	}
	public String getCookie() {
		return pref.getString("cookie", null);
	}
	
	public void setSdcard(boolean in_data){
		saver.putBoolean("Sdcard", in_data);
		saver.commit();
	}
	public boolean getSdcard() {
		return pref.getBoolean("Sdcard", false);
	}
	
	public void remove_sdcard() {
		saver.remove("Sdcard");
		saver.commit();
	}
	
	/**
	 * Both keys are written in one commit. Only updateTimeType has a getter here, and it defaults
	 * to "".
	 */
	public void setUpdateTimeType(String updateTimeType, String timeStr){
		saver.putString("updateTimeType", updateTimeType);
		saver.putString("time_str", timeStr);
		saver.commit();
	}
	
	public String getUpdateTimeType() {
		return pref.getString("updateTimeType", "");
	}
	
}
