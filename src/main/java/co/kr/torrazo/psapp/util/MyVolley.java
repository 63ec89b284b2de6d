package co.kr.torrazo.psapp.util;

import android.content.Context;

import co.kr.torrazo.psapp.network.custom.OkHttpStack;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * This class holds the request queue for Volley requests.
 * 볼리 초기화
 */
public class MyVolley {
    
	private static RequestQueue requestQueue;
	private static final int DEFAULT_CACHE_SIZE = 10 * 1024 * 1024; // 10 MB
	private static final long DEFAULT_MAX_AGE = 60;

	/**
     * Initialize the request queue, this should only be called once per app.
     * 
     * @param context
     */
	public static void init(Context context) {
		// Calling init again replaces the stored queue without stopping the previous one.
		if(null == context){
    		throw new NullPointerException("context must not be null.");
    	}
    	
		// HTTP goes through OkHttpStack instead of Volley's default stack.
		requestQueue = Volley.newRequestQueue(context, new OkHttpStack());
		requestQueue.start();
	}

	/**
	 * Returns the request queue 
	 * @return request queue.
	 */
	public static RequestQueue getRequestQueue() {
		// Fails fast with IllegalStateException until init has run.
		if (requestQueue != null) {
			return requestQueue;
		} else {
			throw new IllegalStateException("RequestQueue is not initialized.");
		}
	}
}
