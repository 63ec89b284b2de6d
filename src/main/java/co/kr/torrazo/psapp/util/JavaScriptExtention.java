/*
 * A bridge object whose @JavascriptInterface methods a WebView page calls to hand data to the app.
 * Login stores the user in the local user table and in PreferencesManager. BuyData records a
 * purchase and then either queues its files for download or opens them for streaming, using
 * checkNetwork and DialogGroup for the prompts. Purchases and transfer requests sent from the page
 * collect in in-memory lists that callers read through getBuyList and getTransRequestFileDataVO.
 */
package co.kr.torrazo.psapp.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import co.kr.torrazo.psapp.activity.SettingActivity;
import co.kr.torrazo.psapp.activity.StorageFragmentActivity;
import co.kr.torrazo.psapp.base.CommonActivity;
import co.kr.torrazo.psapp.common.Common;
import co.kr.torrazo.psapp.common.SDMemoryCheck;
import co.kr.torrazo.psapp.db.table.DownloadDataTable;
import co.kr.torrazo.psapp.db.table.LocalBuyDataTable;
import co.kr.torrazo.psapp.db.table.UserDataTable;
import co.kr.torrazo.psapp.model.BuyDataVO;
import co.kr.torrazo.psapp.model.DownloadDataVO;
import co.kr.torrazo.psapp.model.LocalBuyDataVO;
import co.kr.torrazo.psapp.model.FileInfoVO;
import co.kr.torrazo.psapp.model.StreamingInfo;
import co.kr.torrazo.psapp.model.TransRequestFileDataVO;
import co.kr.torrazo.psapp.model.UserDataVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JavaScriptExtention {
	String TAG = "log_tag";
	private Activity mActivity = null;
	private PreferencesManager pm = null;
	private ContentResolver cr;
	/**
	 * Created on first use by getBuyList and only ever grown; no entries are removed here.
	 */
	private ArrayList<BuyDataVO> mBuyList = null;
	private List<TransRequestFileDataVO> mTransRequestFileDataList = null;

	public JavaScriptExtention(Activity mActivity, PreferencesManager pm) {
		this.mActivity = mActivity;
		this.cr = mActivity.getContentResolver();
		this.pm = pm;
	}

	@JavascriptInterface
	public void Login(String sNUserNumber, String sUserID, String sUserName, String sAuthKey, String sUserEmail, String sUserTell, int sMember_Kind) {
		// [2] 가져온 데이터를 DB에 입력
		UserDataVO uVO = new UserDataVO(sNUserNumber, sUserID, sUserName,
				sAuthKey, sUserEmail, sUserTell, sMember_Kind);
        
		// Only one local user row is expected. If none exists, the user is inserted and push is
		// turned on. Otherwise the existing row's ID is copied into the new value so the update
		// replaces that row, and the push setting keeps its old value. The Activity must be a
		// CommonActivity for the webviewClear call that follows.
		UserDataVO temp = UserDataTable.findUser(cr);
		if (temp == null) {
			UserDataTable.insert(cr, uVO);
			
			pm.setId(sUserID);
			pm.setPw(sAuthKey);
			pm.setAutoLogin(true);
			pm.setLoginState(true);
			pm.setPush(true);
			
		} else {
			pm.setId(sUserID);
			pm.setPw(sAuthKey);
			uVO.setID(temp.getID());
			
			UserDataTable.update(cr, uVO);
			pm.setAutoLogin(true);
			pm.setLoginState(true);

		}

		((CommonActivity) mActivity).webviewClear();
	}
	
	/**
	 * Logout and SendLogout behave the same way. Only the login flag is cleared, while the stored
	 * id, password and auto-login flag remain.
	 */
	@JavascriptInterface
	public void Logout() {
		pm.setLoginState(false);
	}

	@JavascriptInterface
	public void SendLogout() {
		pm.setLoginState(false);
	}

	@JavascriptInterface
	public String appInfo() {
		// Returns a JSON string to the page. If a put fails, the keys added before the failure are
		// still returned.
		JSONObject json = new JSONObject();
		try {
			// JSON Data 추가
			json.put("app_version", Common.VERSION);
			json.put("app_install_location", "google");
			json.put("app_token",Common.token);
			json.put("app_phone_uid"
					, Common.getDeviceUniqueId(mActivity));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	
	@JavascriptInterface
	public void BuyData(int nPostNumber , String sName, String sRegDate, String sPostInfo, String sFileInfo, String sThumbnail) {
		UserDataVO userData = UserDataTable.findUser(cr);
		// Any thumbnail string that lacks ".jpg" is replaced with a default image address.
		if(!sThumbnail.contains(".jpg")){
			sThumbnail = "http://img.sample-webhard.example/images/ver2/view/thumnail-01.jpg";
		}
		// The purchase joins the buy list with status -1 before any check runs. It is therefore
		// recorded even when the user is missing or the network check fails.
		BuyDataVO data = new BuyDataVO(nPostNumber, sName, sRegDate, sPostInfo, sFileInfo, -1 , sThumbnail );		// 상태 미설정 상태로
		getBuyList().add(data);
		List<FileInfoVO> fileInfoList = data.getFileInfoList();
		StreamingInfo streamingInfo = new StreamingInfo();
		
		if( userData  == null ){
			Toast.makeText(mActivity, "사용자 정보가 없습니다. 로그인후 다시 시도하십시오.", Toast.LENGTH_SHORT).show();
		}else if(   sPostInfo != null &&  sPostInfo.matches("0")){
			
			// An sPostInfo of "0" means download. matches needs the whole string to be "0", so
			// values such as " 0" or "00" fall through both branches.
			if (checkNetwork()) {

				String btnTxt = "\uB2E4\uC6B4\uB85C\uB4DC";
				Intent sintent = null;
				for (FileInfoVO fileInfo : fileInfoList) {

					// Free space is read again for each file, and a file fits only if it is
					// strictly smaller than that space.
					long freeSize = SDMemoryCheck.GetAvailableExternalMemorySize(Common.getSdcardStorage());

					if (fileInfo.getFileSize() < freeSize) {
						String path = fileInfo.getFtpFileName();
						// A file already in the local buy table under its FTP path is not queued
						// again, but the storage screen is still opened for it.
						LocalBuyDataVO bdVO = LocalBuyDataTable.loadFromPath(cr, path);

						if (bdVO == null) {
							DownloadDataVO ddVO = new DownloadDataVO();
							ddVO.setDownloadData(userData, fileInfo, data);

							// Status 1 starts a download when the queue is empty; otherwise the
							// file is queued with status 2 and the button label changes. With
							// three new files and an empty queue, the first file gets 1 and the
							// insert makes the others get 2. Once changed, the label stays that
							// way for the rest of the loop.
							if (DownloadDataTable.loadOne(cr) == null) {
								data.setStatus(1);
								fileInfo.setStatus(1);
								ddVO.setStatus(1);
							} else {
								fileInfo.setStatus(2);
								ddVO.setStatus(2);
								btnTxt = "\uB300\uAE30\uC911";
							}
System.out.println(fileInfo.getFileName());
							DownloadDataTable.insert(cr, ddVO);
						}
						// The intent is rebuilt for each file that fits, so only the last one is
						// started after the loop. If no file fits, the storage screen is not
						// opened.
						sintent = new Intent(mActivity, StorageFragmentActivity.class);
						sintent.putExtra("menu_code", 2);
						sintent.putExtra("postnumber", nPostNumber);
						sintent.putExtra("btnTxt", btnTxt);
					} else {
						DialogGroup.oneBtnDialog(mActivity, "용량이 부족합니다.");
					}
				}
				// 보관함은 파일마다가 아니라 한 번만 연다
				if (sintent != null) {
					mActivity.startActivity(sintent);
				}
				
			}else{
				DialogGroup.twoBtnDialog(mActivity, "설정에서 이동통신망 사용 허용을 체크해 주세요.",  new download_MyDialogOnClickListener());
			}
			
		}else if(sPostInfo != null && sPostInfo.matches("1") &&  fileInfoList != null){
			// An sPostInfo of "1" means streaming. More than one file shows the picker, a single
			// file opens directly, and an empty list shows the no-data toast.
			if (checkNetwork()) {
				if(fileInfoList.size() > 1){
					DialogGroup.listDialog(mActivity , fileInfoList, null);
				}else{
					FileInfoVO fiv = fileInfoList.isEmpty() ? null : fileInfoList.get(0);
					if ( fiv == null || fiv.getStreaming() == null ) {
						Toast.makeText(mActivity, "바로보기 자료 정보가 없습니다.", Toast.LENGTH_SHORT).show();
					}else {
						Uri uri = Uri.parse(fiv.getStreaming());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						// If the device has no app for the address, the failure is only logged.
						try {
							mActivity.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							System.out.println("no activity for url : " + uri);
						}
					}
				}
			}else{
				DialogGroup.twoBtnDialog(mActivity, "설정에서 이동통신망 사용 허용을 체크해 주세요.",  new streaming_MyDialogOnClickListener_());
			}
			
		}
	}
	

	/**
	 * Opens the settings screen with menu_code 5 and then closes the dialog. It behaves the same
	 * as the streaming listener below.
	 */
	class download_MyDialogOnClickListener implements android.content.DialogInterface.OnClickListener{
    	public void onClick(DialogInterface dialog , int which){
    		Intent stintent = new Intent(mActivity, SettingActivity.class);
    		stintent.putExtra("menu_code", 5);
    		mActivity.startActivity(stintent);
    		dialog.dismiss();
    	}
    }
	
	class streaming_MyDialogOnClickListener_ implements android.content.DialogInterface.OnClickListener{
    	public void onClick(DialogInterface dialog , int which){
    		Intent stintent = new Intent(mActivity, SettingActivity.class);
    		stintent.putExtra("menu_code", 5);
    		mActivity.startActivity(stintent);
    		dialog.dismiss();
    	}
    }
	
	/**
	 * Returns false when there is no active network. When the networkCk preference is on, any
	 * connected network is allowed. Otherwise only Wi-Fi returns true, and mobile and all other
	 * types return false.
	 */
	public boolean checkNetwork()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager.getActiveNetworkInfo() != null) {
			if (!pm.getNetworkCk()) {
				int type = connectivityManager.getActiveNetworkInfo().getType();
				
				switch (type) {
				case ConnectivityManager.TYPE_WIFI:
					return true;
					
				case ConnectivityManager.TYPE_MOBILE:
					return false;
				
				default:
					return false;
				}
			}else {
				return true;
			}
		}else{
			return false;
		}

	}

	/**
	 * Each call appends one entry to a list that is created on first use and never cleared here.
	 */
	@JavascriptInterface
	public void TransRequestFileData(int nPostNumber,int nState,String sPostName, String sFileInfo ) {
		TransRequestFileDataVO data = new TransRequestFileDataVO(nPostNumber, nState, sPostName, sFileInfo);
		
		if (mTransRequestFileDataList == null) {
			mTransRequestFileDataList = new ArrayList<TransRequestFileDataVO>();
		}
		System.out.println("sPostName = "+sPostName);
		mTransRequestFileDataList.add(data);
	}
	
	/**
	 * Creates the list lazily, so callers never get null and all of them share the same instance.
	 */
	public ArrayList<BuyDataVO> getBuyList() {
		if(mBuyList == null){
			mBuyList = new ArrayList<BuyDataVO>();
		}
		return mBuyList;
	}
	
	public List<TransRequestFileDataVO> getTransRequestFileDataVO(){
		if(mTransRequestFileDataList == null){
			mTransRequestFileDataList = new ArrayList<TransRequestFileDataVO>();
		}
		return mTransRequestFileDataList;
	}

}
