/*
 * Request that deletes purchased data for a member. makeParams sends the member number and the buy
 * numbers string, and parse stores the server's result field in result_code.
 */
package co.kr.torrazo.psapp.request;

import co.kr.torrazo.psapp.network.AbstractRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구매한 데이터를 삭제하는 요청
 */
public class DataDelRequest extends AbstractRequest
{
  
  /**
   * 결과 코드
   */
  public String result_code;
  
  private String TAG = "log_tag";
  /**
   * 구매번호
   */
  private String buyNumbers;
  
  /**
   * 회원 고유번호
   */
  private String nUserNumber;
  
  public DataDelRequest(String buynumbers, String unumber){
    this.buyNumbers = buynumbers;
    this.nUserNumber = unumber;
  }
  
  @Override
  protected void parse( JSONObject jsonObj ) throws JSONException
  {
    // When the reply has no result field, result_code keeps its previous value, which is null on a
    // new instance.
    if ( !jsonObj.has( "result" ) ) return;
    result_code =  jsonObj.getString("result");
  }
  
  @Override
  protected Map makeParams( Map<String, String> params )
  {
    params.put( "nUserNumber", nUserNumber );
    params.put( "buyNumbers",  buyNumbers );
    return params;
  }
  
  
  /**
   * A deletion produces no list, so getList returns null and callers cannot iterate it.
   */
  @Override
  public List getList(){
    return null;
  }
  
  @Override
  public String getURL()
  {
    return "http://api.filestore.example/_android/_buydatadeleteall.php";
  }
  
}
