/*
 * Outcome hooks NetworkWorker calls: parsed request on reply, else Volley error.
 */
package co.kr.torrazo.psapp.network;

import com.android.volley.VolleyError;

public interface NetworkListener{

  public void onResponse(AbstractRequest request);
  public void onFialed(VolleyError error);
}
