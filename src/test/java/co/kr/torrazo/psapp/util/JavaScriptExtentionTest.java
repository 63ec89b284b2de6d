/*
 * Calls the portal's "android" JavaScript interface as a page would: Login and logout state, the
 * appInfo JSON, and TransRequestFileData parsing. setUp clears Common.downloadNumber and grants
 * READ_PHONE_STATE, builds MyWebViewActivity with an empty intent, and takes the interface from
 * its shadow WebView. Stored results are read back through PreferencesManager and UserDataTable.
 */
package co.kr.torrazo.psapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;

import co.kr.torrazo.psapp.activity.MyWebViewActivity;
import co.kr.torrazo.psapp.common.Common;
import co.kr.torrazo.psapp.db.table.UserDataTable;
import co.kr.torrazo.psapp.model.TransRequestFileDataVO;
import co.kr.torrazo.psapp.model.UserDataVO;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The page bridge ("android"), called as the portal page calls it. */
@RunWith(RobolectricTestRunner.class)
public class JavaScriptExtentionTest {
    private MyWebViewActivity portal;
    private JavaScriptExtention js;
    private PreferencesManager pm;

    @Before
    public void setUp() {
        Common.downloadNumber = "";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        portal = Robolectric.buildActivity(MyWebViewActivity.class, new Intent()).setup().get();
        js = (JavaScriptExtention) shadowOf(portal.mWebView).getJavascriptInterface("android");
        pm = new PreferencesManager(portal);
    }

    @Test
    public void loginStoresUserThenUpdatesSameRowAndLogoutClearsState() {
        ContentResolver cr = portal.getContentResolver();
        // Login stores the user row with its FTP port and sets, in the preferences, the id, the
        // key argument as pw, auto login, login state and push.
        js.Login("1001", "kim", "Kim", "key1", "ftpkim", "ftppw", 2121);
        UserDataVO user = UserDataTable.findUser(cr);
        assertEquals("kim", user.getsUserID());
        assertEquals(2121, user.getnFtpPort());
        assertEquals("kim", pm.getId("id", ""));
        assertEquals("key1", pm.getpw("pw", ""));
        assertTrue(pm.getAutoLogin() && pm.getLoginState() && pm.getPush());

        // A second Login for another user leaves one row in UserDataTable, now with the new user's
        // number, id and key.
        js.Login("1002", "lee", "Lee", "key2", "ftplee", "pw2", 2122);
        assertEquals(1, UserDataTable.loadAll(cr).size());
        user = UserDataTable.findUser(cr);
        assertEquals("1002", user.getsUserNumber());
        assertEquals("lee", user.getsUserID());
        assertEquals("key2", pm.getpw("pw", ""));

        // Logout and SendLogout each clear the login state; it is set back to true between them so
        // the second call is checked on its own.
        js.Logout();
        assertFalse(pm.getLoginState());
        pm.setLoginState(true);
        js.SendLogout();
        assertFalse(pm.getLoginState());
    }

    @Test
    public void appInfoCarriesVersionTokenAndDeviceId() throws Exception {
        // appInfo returns a JSON string whose token must be non-empty and equal Common.token, and
        // whose phone uid must match Common.getDeviceUniqueId for this activity.
        JSONObject info = new JSONObject(js.appInfo());
        assertEquals("1.3", info.getString("app_version"));
        assertEquals("google", info.getString("app_install_location"));
        assertFalse(info.getString("app_token").isEmpty());
        assertEquals(Common.token, info.getString("app_token"));
        assertEquals(Common.getDeviceUniqueId(portal), info.getString("app_phone_uid"));
    }

    @Test
    public void transRequestFileDataEntriesComeBack() {
        js.TransRequestFileData(7, 1, "Post A", "a.mp4||100||ftp://f.example||/p/a.mp4||rtsp://s.example/a*b.txt||5||ftp://f.example||/p/b.txt");
        js.TransRequestFileData(8, 0, "Post B", "c.avi||9||ftp://f.example||/p/c.avi");
        // Each call appends one post in call order: 7 with two files, then 8 with one.
        List<TransRequestFileDataVO> list = js.getTransRequestFileDataVO();
        assertEquals(2, list.size());
        assertEquals(7, list.get(0).getnPostNumber());
        assertEquals("Post A", list.get(0).getsPostName());
        assertEquals(2, list.get(0).getFileInfoList().size());
        assertEquals("rtsp://s.example/a", list.get(0).getFileInfoList().get(0).getStreaming());
        assertEquals("Post B", list.get(1).getsPostName());
    }
}
