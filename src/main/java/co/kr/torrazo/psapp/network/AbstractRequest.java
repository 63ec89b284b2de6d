package co.kr.torrazo.psapp.network;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for one server call. Subclasses supply the URL, the form params and the JSON parsing, and
 * results are read back through IResource.
 */
public abstract class AbstractRequest implements IResource, IParam{

  private boolean mSucceed;
  private String mErrorMsg = null;
  private int mErrorCode;
  private Callback mCallback;
  private VolleyError mError;


  public interface Callback{
    public void onResult(IResource resouce);
  }

  @Override
  public int reqType() {
    return Request.Method.POST;
  }

  //응답 문자열을 JSON으로 파싱하고 성공 여부를 기록
  public void setResponseContent(String response){
    try{
      JSONObject jsonObj =  new JSONObject(response);
      parse(jsonObj);
      mSucceed = true;
    }catch (JSONException e) {
      mSucceed = false;
      e.printStackTrace();
    }
  }

  //Response 결과 처리를 위해 등록함
  public void request(Callback callback){
    mCallback = callback;
    NetworkWorker.excute(this,new NetworkListener(){
      @Override
      public void onResponse(AbstractRequest reqeust) {
        notiResult();
      }

      @Override
      public void onFialed(VolleyError error) {
        // The error is kept so getError can report it after a failure.
        mError = error;
        mSucceed = false;
        notiResult();
      }
    });
  }

  //mCallback != null 확인
  private void notiResult() {
    // With a null callback the request still runs, but nobody is notified.
    if(mCallback != null){
      mCallback.onResult(this);
    }
  }

  protected abstract Map makeParams(Map<String, String> params);
  public abstract String getURL();
  protected abstract void parse(JSONObject body) throws JSONException;


  @Override
  public boolean isSuccessed() {
    return mSucceed;
  }

  @Override
  public int getErrorCode() {
    return 0;
  }

  @Override
  public String getErrorMsg() {
    return mErrorMsg;
  }

  @Override
  public VolleyError getError() {
    return mError;
  }

  @Override
  public Object getData() {
    return null;
  }

  @Override
  public List getList() {
    return null;
  }

  /**
   * Same as request, but a response reaches the callback, with the success flag its parsing set,
   * only while the fragment is visible. Otherwise it is dropped, while failures are always delivered.
   */
  public void request(Callback callback, Fragment frament){
    mCallback = callback;
    NetworkWorker.excute(this,new NetworkListener(){
      @Override
      public void onResponse(AbstractRequest reqeust) {
        //프래그먼트가 화면에 보일 때만 결과 전달
        if(frament!= null && frament.isVisible()){
          notiResult();
        }
      }

      @Override
      public void onFialed(VolleyError error) {
        mError = error;
        mSucceed = false;
        notiResult();
      }
    });
  }


}
