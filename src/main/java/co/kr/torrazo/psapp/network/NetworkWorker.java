/*
 * Sends an AbstractRequest through the shared Volley queue from MyVolley. excute wraps the request
 * and listener in a new Execute, which fixes the HTTP method, builds a StringRequest whose form
 * parameters come from the request's makeParams, and queues it. On a reply the body is parsed into
 * the request before the listener is told; on an error the listener gets the VolleyError. Each
 * call has its own Execute, so requests in flight at the same time keep their own listener and
 * request.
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

public class NetworkWorker {

  public static final int RESULT_OK = 0;
  public static final int RESULT_FAIL = 1;
  /**
   * The socket timeout for each request; with zero retries a request that never answers fails
   * after one 10-second wait.
   */
  public static final int TIMEOUT_MS = 10000;

  private static int reqType;
  private static AbstractRequest mRequest;
  private static VolleyError mError;
  private static NetworkListener mListener;

  private static class Execute {

    private int reqType;
    private NetworkListener mListener;
    private AbstractRequest mRequest;
    private VolleyError mError;

    private Execute(AbstractRequest request, NetworkListener listener) {
      mRequest = request;
      mListener = listener;
      setReqType(mRequest);
    }

    //메소드타입에 따라 다르게 사용
    public void setReqType(AbstractRequest request) {
      // Only POST and GET pass through unchanged; any other value, such as Request.Method.PUT, is
      // sent as POST.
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
      StringRequest stringRequest = new StringRequest(reqType, mRequest.getURL(),
              new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
          // Parsing has to come first, because the listener reports the success flag that
          // setResponseContent has just set; a body that is not a JSON object still reaches
          // onResponse, with the flag false.
          mRequest.setResponseContent(response);
          mListener.onResponse(mRequest); //등록된 Response 리스너에게
        }
      },
              new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          // noti error message
          mError = error;
          // TimeoutError and ServerError get an extra tag line before the error text; other errors
          // log only the text.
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
          // Volley calls this when it builds a POST body; the map passed in is what gets sent, so
          // makeParams must put its entries into it, and its return value is not used.
          Map params = new HashMap<String, String>();
          mRequest.makeParams(params);
          return params;
        }
      };
      // Zero retries, so a timeout goes straight to onFialed instead of being resent.
      stringRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0,
              DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      MyVolley.getRequestQueue().add(stringRequest);
    }
  }

  public static void excute(AbstractRequest request, NetworkListener listener) {
    new Execute(request, listener).run();
  }
}
