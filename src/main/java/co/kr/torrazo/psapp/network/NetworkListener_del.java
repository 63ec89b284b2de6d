/*
 * Same outcome hooks as NetworkListener, for NetworkWorker_del's requests.
 */
package co.kr.torrazo.psapp.network;

import com.android.volley.VolleyError;

public interface NetworkListener_del {
  public void onResponse(AbstractRequest_del request);
  public void onFialed(VolleyError error);
}
