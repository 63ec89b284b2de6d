/*
 * String constants for the web service endpoints and pages the app uses. Entries holding %s or %d
 * are templates to fill with String.format before use; the rest are used as they are.
 */
package co.kr.torrazo.psapp.util;

/**
 * 기본적으로 필요한 URL 주소를 관리하자..
 *
 */
public class HttpURLHelper {

	// 구매자료 리스트
		public static final String BUYLIST_URL = "http://android.sample-webhard.example/_android/_getbuydatalist.php?nUserNumber=%s";
		
		// 구매 자료삭제
		public static final String BUYDELETE_URL = "http://android.sample-webhard.example/_android/_buydatadelete.php?nUserNumber=%s&buyNumber=%d";
		
		/**
		 * This and the following mypage entries take no parameters, so they are loaded as they
		 * are.
		 */
		public static final String COUPONUSED_URL = "http://android.sample-webhard.example/mypage/couponlist.php";//쿠폰 사용내역 
		public static final String POINTUSED_URL = "http://android.sample-webhard.example/mypage/pointlist.php";//포인트 사용내역
		public static final String CASHUSED_URL = "http://android.sample-webhard.example/mypage/cashlist.php";//캐쉬 사용내역
		public static final String AUTOCASH_URL = "http://android.sample-webhard.example/mypage/auto_cashlist.php";//자동충전 캐쉬내역
		public static final String BOOKMARK_URL = "http://android.sample-webhard.example/mypage/wishlist.php";//찜하기 리스트
		public static final String MYPAGE_URL = "http://android.sample-webhard.example/mypage/modify.php";//마이페이지
		/**
		 * Holds the same value as TRANSREQUEST_URL, so both fetch the transfer request list for
		 * the user number given as %s.
		 */
		public static final String CHANGELIST_URL="http://android.sample-webhard.example/_android/_gettransrequestdata.php?nUserNumber=%s";//파일전송 리스트
		public static final String TOKEN_URL ="http://android.sample-webhard.example/_android/app_config.php";//토큰 보내는 url
		public static final String TRANSREQUEST_URL="http://android.sample-webhard.example/_android/_gettransrequestdata.php?nUserNumber=%s";//파일전송 리스트
	
		/**
		 * Payment page, used without parameters.
		 */
		public static final String PAYMENT_URL = "http://android.sample-webhard.example/cash/cash.php";
	
		/**
		 * The site root with no path, unlike the other entries.
		 */
		public static final String TOTALITY_URL="http://android.sample-webhard.example";
		public static final String LOGIN_URL = "http://android.sample-webhard.example/user/login.php";
		public static final String LOGOUT_URL = "http://android.sample-webhard.example/user/logout.php";
		public static final String MENU_URL = "http://android.sample-webhard.example/menu.php";
		public static final String EVENT_URL = "http://android.sample-webhard.example/event/event.php";
		public static final String NOTICE_URL = "http://android.sample-webhard.example/customer/bbs.php";
		/**
		 * Takes two %s values in order, the user id and then the stored password, followed by
		 * fixed package and version query values.
		 */
		public static final String AUTOLOGIN_URL = "http://android.sample-webhard.example/?userid=%s&pass=%s&package=megabang&version=1.3";
		/**
		 * Uses the same fixed package and version query as AUTOLOGIN_URL, but without credentials.
		 */
		public static final String FIRST_CHECK_URL = "http://android.sample-webhard.example/?package=megabang&version=1.3";
		
		/**
		 * The %s fills the id query value.
		 */
		public static final String GIFT_URL = "http://android.sample-webhard.example/webhard/view_gift.php?mode=1&id=%s"; 
	
}
