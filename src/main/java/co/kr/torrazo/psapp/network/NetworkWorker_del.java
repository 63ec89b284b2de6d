/*
 * Same dispatch path as NetworkWorker, for AbstractRequest_del objects and NetworkListener_del
 * callbacks. Each excute call builds an Execute that chooses the method, wraps the request in a
 * Volley StringRequest and adds it to the MyVolley queue. Replies are parsed into the request
 * before onResponse runs. Errors are logged by type and then handed to onFialed.
 */
package co.kr.torrazo.psapp.network;

import android.util.Log;

import co.kr.torrazo.psapp.util.MyVolley;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class NetworkWorker_del {

  public static final int RESULT_OK = 0;
  public static final int RESULT_FAIL = 1;
  /**
   * Ten seconds per request; with the zero-retry policy below, that single wait is the whole time
   * a request can take before failing.
   */
  public static final int TIMEOUT_MS = 10000;

  private static int reqType;
  private static AbstractRequest_del mRequest;
  private static VolleyError mError;
  private static NetworkListener mListener;

  private static class Execute {

    private int reqType;
    private NetworkListener_del mListener;
    private AbstractRequest_del mRequest;
    private VolleyError mError;

    private Execute(AbstractRequest_del request, NetworkListener_del listener) {
      mRequest = request;
      mListener = listener;
      setReqType(mRequest);
    }
    public void setReqType(AbstractRequest_del request) {
      // AbstractRequest_del asks for GET by default, so unless a subclass overrides reqType, this
      // picks GET; unknown values fall back to POST.
      switch (request.reqType()) {
        case Request.Method.POST:
          reqType = Request.Method.POST;
          break;
        case Request.Method.GET:
          reqType = Request.Method.GET;
          break;
        default:
          reqType = Request.Method.POST;
          break;
      }
    }
    public void run() {
      // getURL is read once here, when the StringRequest is built, so the URL is fixed from that
      // point on.
      StringRequest stringRequest = new StringRequest(reqType, mRequest.getURL(), new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
          // The parse sets the success flag that the callback reads, so it must run before
          // onResponse.
          mRequest.setResponseContent(response);
          mListener.onResponse(mRequest);
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          // noti error message
          mError = error;
          // Only TimeoutError and ServerError get an extra tag line; every error then logs its
          // text and reaches the listener.
          if (error instanceof TimeoutError) {
            Log.v("DEBUG20", "TimeoutError");
          } else {
            if (error instanceof ServerError) {
              Log.v("DEBUG20", "ServerError");
            }
          }
          Log.v("DEBUG20", error.toString());
          mListener.onFialed(error);
        }
      }) {
        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
          // Volley sends these as a form body only for methods with a body, such as POST; with the
          // GET default, no body is built, so parameters have to be part of getURL.
          Map params = new HashMap<String, String>();
          mRequest.makeParams(params);
          return params;
        }
      };
      // No retries: a timeout fails on the first attempt.
      stringRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      MyVolley.getRequestQueue().add(stringRequest);
    }
  }

  public static void excute(AbstractRequest_del request, NetworkListener_del listener) {
    new Execute(request, listener).run();
  }
}
