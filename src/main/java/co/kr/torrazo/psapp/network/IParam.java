package co.kr.torrazo.psapp.network;

public interface IParam {

   /**
    * Request paths such as BUYLIST_URL are appended to this base.
    */
   String SERVER_URL = "http://android.service.example/_android/";
   String BUYLIST_URL = "_getbuydatalistapi.php"; //네트워크를 통해서 실제 반환값들을 URL을 통해서 가져옴
   String DELETE_URL = "_buydatadeleteall.php";               //단말기에서 삭제 요청시 문서번호에 대해 처리를 위한 URL
}
