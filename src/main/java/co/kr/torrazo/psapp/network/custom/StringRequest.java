/*
 * Volley request that hands a response body back as a String. parseNetworkResponse decodes the raw
 * bytes using the charset named in the response headers and attaches cache headers to the result.
 * Volley then passes that parsed result to deliverResponse, which forwards it to the listener
 * supplied at construction.
 */
package co.kr.torrazo.psapp.network.custom;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class StringRequest extends Request<String>
{

  private final Response.Listener<String> mListener;

  public StringRequest( int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener )
  {
    super( method, url, errorListener );
    mListener = listener;
  }


  public StringRequest( String url, Response.Listener<String> listener, Response.ErrorListener errorListener )
  {
    this( Method.GET, url, listener, errorListener );
  }

  @Override
  protected void deliverResponse( String response )
  {
    mListener.onResponse( response );
  }


  @Override
  protected Response<String> parseNetworkResponse( NetworkResponse response )
  {
    String parsed;
    try
    {
      parsed = new String( response.data, HttpHeaderParser.parseCharset( response.headers ) );
    }
    catch ( UnsupportedEncodingException e )
    {
      // When the header names an encoding the runtime does not support, the bytes are decoded with
      // the platform default charset instead.
      parsed = new String( response.data );
    }
    return Response.success( parsed, HttpHeaderParser.parseCacheHeaders( response ) );
  }
}
