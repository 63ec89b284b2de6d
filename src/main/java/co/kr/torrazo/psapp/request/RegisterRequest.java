/*
 * Request that registers the app's settings with the server. The constructor captures the device
 * id, the push token, the push preference as "1" or "0", and the stored user record. makeParams
 * sends these together with the app version, the install source and the saved login id, and the
 * reply body is ignored.
 */
package co.kr.torrazo.psapp.request;

import android.content.Context;

import co.kr.torrazo.psapp.common.Common;
import co.kr.torrazo.psapp.db.table.UserDataTable;
import co.kr.torrazo.psapp.model.UserDataVO;
import co.kr.torrazo.psapp.network.AbstractRequest;
import co.kr.torrazo.psapp.util.PreferencesManager;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 앱 설정 정보를 등록하는 요청
 */
public class RegisterRequest extends AbstractRequest
{
  private String TAG = "log_tag";
  
  /**
   * 기기고유아이디
   */
  private String mDeviceId;
  
  /**
   * 푸시 토큰
   */
  private String mPushTokenId;
  
  
  private UserDataVO mUserDataVO = null;
  
  private String mCountryCode;
  
  
  /**
   * 푸시 사용 유무
   */
  private String push;
  protected PreferencesManager pm;
  
  public RegisterRequest(Context context, String did, String pid){
    
    mDeviceId = did;
    mPushTokenId = pid;
    pm = new PreferencesManager(context);
    
    // The user record is read once here, and makeParams dereferences it, so a user row must exist
    // before this request is built.
    mUserDataVO = UserDataTable.findUser(context.getContentResolver());
    
    // The push preference is captured at construction, so later changes to it do not affect this
    // request.
    if(pm.getPush())
      push = "1";
    else
      push = "0";
  }
  
  @Override
  protected Map makeParams( Map<String, String> params )
  {
    params.put( "app_version", Common.VERSION);
    params.put( "app_push_status", push);
    params.put( "app_install_location",  "google");
    params.put("app_token", mPushTokenId);
    params.put("app_phone_uid", mDeviceId);
    params.put("app_loginid", pm.getId("id", ""));
    params.put("app_u_id", mUserDataVO.getsUserNumber());
    return params;
  }

  @Override
  protected void parse( JSONObject jsonObj ) throws JSONException
  {
  }
  
  @Override
  public List getList(){
    return null;
  }
  
  @Override
  public String getURL()
  {
    return "http://api.filestore.example/_android/app_config.php";
  }

  
}
