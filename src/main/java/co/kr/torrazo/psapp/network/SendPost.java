/*
 * Posts URL-encoded UTF-8 form pairs to a URL with the Apache HttpClient and only logs the
 * outcome; nothing is returned to the caller. The constructor sets HTTP/1.1, connect and read
 * timeouts and a keep-alive header, then runs the post synchronously in messageSend, so
 * construction blocks the calling thread until the exchange ends. The client's connection manager
 * is shut down afterwards, whether the post worked or threw.
 */
package co.kr.torrazo.psapp.network;

import android.util.Log;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class SendPost {
	public SendPost(String mUrl, ArrayList<NameValuePair> mPost){
		HttpClient mHttpClient = new DefaultHttpClient();
		
		HttpParams params = mHttpClient.getParams();
		
		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		// Three seconds to connect and three seconds of silence while reading; either limit
		// throws, and the exception is caught in messageSend.
		HttpConnectionParams.setConnectionTimeout(params, 3000);
		HttpConnectionParams.setSoTimeout(params, 3000);
		
		HttpPost mhttpPost = new HttpPost(mUrl);
		mhttpPost.setHeader("Connection", "Keep-Alive");
		
		messageSend(mUrl, mPost, mHttpClient, mhttpPost);
	}
	
	private void messageSend(String mUrl, ArrayList<NameValuePair> mPost,HttpClient mHttpClient, HttpPost mhttpPost){
		// Sets the hostname check on the https socket factory in this client's scheme registry
		// before the post is sent.
		Scheme scheme = mHttpClient.getConnectionManager().getSchemeRegistry().getScheme("https");
		SSLSocketFactory sf = (SSLSocketFactory) scheme.getSocketFactory();
		sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		
		try {
			// Pairs such as ("a","1") and ("b","x y") become the body a=1&b=x+y.
			mhttpPost.setEntity(new UrlEncodedFormEntity(mPost, HTTP.UTF_8));
			HttpResponse response = mHttpClient.execute(mhttpPost);
			Log.w("", "Http Status On");
			int statusCode = response.getStatusLine().getStatusCode();
			// A status other than 200 is only logged; the body is still read and logged below.
			if(statusCode != HttpStatus.SC_OK){
				Log.w("", "Http Status Error : "+statusCode);
			}
			HttpEntity entity = response.getEntity();
			if(entity != null){
				Log.i("","Response = "+EntityUtils.toString(entity));
			}
		} catch (Exception e) {
			// Any exception, whether from encoding, the network or reading the body, aborts the
			// post and is printed, not rethrown.
			mhttpPost.abort();
			e.printStackTrace();
		}finally{
			// Runs on every path, so the client's connections are released even after an
			// exception.
			if(mHttpClient != null) mHttpClient.getConnectionManager().shutdown();
		}
	}
}
