/*
 * Base for JSON requests sent through NetworkWorker_del. A subclass supplies the URL, the form
 * parameters and a parser, and request hands the object to the worker. The worker calls
 * setResponseContent on a reply and then onResponse, or onFialed on an error. Either path ends in
 * notiResult, which passes this object to the stored Callback so the caller can read isSuccessed,
 * getError and the data the subclass parsed. Unlike AbstractRequest, it asks for GET unless a
 * subclass overrides reqType.
 */
package co.kr.torrazo.psapp.network;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractRequest_del implements IResource, IParam {

  private boolean mSucceed;
  private String mErrorMsg = null;
  private int mErrorCode;
  private Callback mCallback;
  private VolleyError mError;
  public interface Callback {
    public void onResult(IResource resouce);
  }
  @Override
  public int reqType() {
    // NetworkWorker_del sends this as GET; any value other than POST or GET is sent as POST.
    return Request.Method.GET;
  }
  protected abstract Map makeParams(Map<String, String> params);
  public abstract String getURL();
  protected abstract void parse(JSONObject body) throws JSONException;
  /**
   * The flag becomes true only when the body is a JSON object and parse finishes without
   * JSONException, so a body such as "[]" or an HTML page leaves it false.
   */
  public void setResponseContent(String contents) {
    try {
      JSONObject jsonObj = new JSONObject(contents);
      parse(jsonObj);
      mSucceed = true;
    } catch (JSONException e) {
      mSucceed = false;
      e.printStackTrace();
    }
  }
  /**
   * The callback is kept on the object, so calling request again replaces the earlier callback.
   */
  public void request(Callback callback) {
    mCallback = callback;
    NetworkWorker_del.excute(this, new NetworkListener_del() {
      public void onResponse(AbstractRequest_del request) {
        notiResult();
      }
      public void onFialed(VolleyError error) {
        // The flag is cleared because an earlier reply on the same object may have set it to true.
        mError = error;
        mSucceed = false;
        notiResult();
      }
    });
  }
  private void notiResult() {
    if (mCallback != null) {
      mCallback.onResult(this);
    }
  }
  @Override
  public boolean isSuccessed() {
    return mSucceed;
  }
  @Override
  public int getErrorCode() {
    return mErrorCode;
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
   * Results reach the callback, with the success flag their parsing set, only while the fragment is
   * visible. Failures are always delivered.
   */
  public void request(Callback callback, Fragment frament){
    mCallback = callback;
    NetworkWorker_del.excute(this,new NetworkListener_del(){
      @Override
      public void onResponse(AbstractRequest_del request) {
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
