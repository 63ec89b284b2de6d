/*
 * Request that loads one page of a member's purchased data in a category. makeParams sends the
 * member number, category, page and page size. parse turns each element of the reply's data array
 * into a BuyDataVO and appends it to the list that getList returns. Text fields arrive URL-encoded
 * in EUC-KR and are decoded before each object is built.
 */
package co.kr.torrazo.psapp.request;

import co.kr.torrazo.psapp.model.BuyDataVO;
import co.kr.torrazo.psapp.network.AbstractRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구매한 데이터 리스트를 불러오는 요청
 */
public class DataListRequest extends AbstractRequest
{
  String TAG = "log_tag";
  /**
   * 회원 고유번호
   */
  private String nUserNumber;
  
  /**
   * 카테고리번호
   */
  public int category;
  
  /**
   * 페이지사이즈
   */
  public int  pageSize;
  /**
   * 페이지
   */
  public int  page;
  
  private ArrayList<BuyDataVO> list;
  
  public DataListRequest(String number, int category, int size, int page){
    
    nUserNumber = number;
    this.category = category;
    pageSize = size;
    this.page = page;
    list = new ArrayList<BuyDataVO>();
  }
  
  @Override
  protected void parse( JSONObject jsonObj ) throws JSONException
  {
    // Items are read only when result is present and not JSON null. data is then required, and
    // getJSONArray throws JSONException if it is missing or is not an array.
    if( ! jsonObj.isNull( "result" ) ){
      JSONArray array = jsonObj.getJSONArray("data");
      if(array != null){
        int length = array.length();
        if(length > 0){
          for(int i = 0;i<length;i++){
            JSONObject obj = array.getJSONObject(i);
            BuyDataVO vo = null;
            try
            {
              vo = new BuyDataVO(obj.getInt("nPostNumber"), 
                  URLDecoder.decode(obj.getString("sRemainderDay"),"euc-kr"), 
                  URLDecoder.decode(obj.getString("sPostName"),"euc-kr"),
                  URLDecoder.decode(obj.getString("sFileInfo"),"euc-kr"), 
                  null, 
                  obj.getInt("nBuyNumber"), 
                  obj.getInt("nCategory"), 
                  URLDecoder.decode(obj.getString("sThumbNail"),"euc-kr"),
                  obj.getInt("nIsAlliance"));
            }
            catch ( UnsupportedEncodingException e )
            {
              // If the charset is unsupported, vo stays null and that item is skipped.
              e.printStackTrace();
            }
            // Items whose file info list is null or empty are dropped, so the list can hold fewer
            // entries than the page size.
            if(vo != null && vo.getFileInfoList() != null && vo.getFileInfoList().size() != 0)
              list.add(vo);
          }
         }
        }
      }
  }  
  
  
  @Override
  public List getList(){
    return list;
  }
  
  @Override
  protected Map makeParams( Map<String, String> params )
  {
    params.put( "nUserNumber", nUserNumber );
    params.put( "nCategoryId", String.valueOf(category));
    params.put("page", String.valueOf(page));
    params.put("pagesize", String.valueOf(pageSize));
    return params;
  }
  
  @Override
  public String getURL()
  {
    return "http://api.filestore.example/_android/_getbuydatalistapi.php";
  }
  
}
