/*
 * Result view a callback receives: request method, success flag, error details, and parsed object
 * or list.
 */
package co.kr.torrazo.psapp.network;

import com.android.volley.VolleyError;

import java.util.List;

public interface IResource  {

  public int reqType();
  public boolean isSuccessed();
  public int getErrorCode();
  public String getErrorMsg();
  public VolleyError getError();
  public Object getData();
  public List getList();

}
