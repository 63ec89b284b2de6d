/*
 * Tests SettingActivity, using a stored user, the preferences file and a stub server that records
 * push registrations. The labels show the login id, the version and the storage use. Four switches
 * each toggle one preference, and each can be clicked either on its checkbox or on its whole row.
 * The rows open MyWebViewActivity with a URL that depends on the login state. Logout deletes the
 * user row and the login keys, then loads the logout page, and the labels change only once that
 * page has finished loading.
 */
package co.kr.torrazo.psapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.TextView;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.common.Common;
import co.kr.torrazo.psapp.db.table.UserDataTable;
import co.kr.torrazo.psapp.util.PreferencesManager;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.WebhardApiServer;

/** Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Test fields are created once per test instance, and JUnit makes a new instance for each
     * test, so every test gets a fresh application and preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferencesManager pm = new PreferencesManager(app);
    private WebhardApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new WebhardApiServer().asJavaProxy();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * A stored user row plus a saved id, password, login state and auto-login flag, the complete
     * logged-in setup.
     */
    private void logIn() {
        BuyListsTest.storeUser();
        pm.setId("kim");
        pm.setPw("key");
        pm.setLoginState(true);
        pm.setAutoLogin(true);
    }

    private static String text(SettingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Asserts that the next start is the web screen and returns the URL it was given.
     */
    private static String started(SettingActivity a) {
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(MyWebViewActivity.class.getName(), web.getComponent().getClassName());
        return web.getStringExtra("URL");
    }

    @Test
    public void showsLoginVersionAndStorageAndSavesTheFourSwitches() throws Exception {
        logIn();
        ShadowEnvironment.addExternalDir("sdcard1"); // a card, so its switch shows
        // A single 2048-byte file under the id storage, so the used-size label must read exactly
        // Formatter.formatFileSize(app, 2048).
        File stored = new File(Common.getIdStorage() + "/9001/trip.mp4");
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), new byte[2048]);
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();

        assertEquals("로그인정보", text(a, R.id.login_data_option_title));
        assertEquals("(kim)", text(a, R.id.login_data_option_subtitle));
        assertEquals("로그아웃", text(a, R.id.logout_btn));
        assertEquals("v1.3", text(a, R.id.version_option_subtitle));
        assertEquals("사용 용량 : " + Formatter.formatFileSize(app, 2048), text(a, R.id.data_subtitle_usemem));
        // The free space depends on the host, so only its shape is checked: for example "12.34 GB"
        // or "512 B".
        assertTrue(text(a, R.id.data_subtitle), text(a, R.id.data_subtitle).matches("[0-9.,]+ [kMGT]?B"));

        // Each pair is a checkbox and the row that contains it. Clicking the checkbox flips the
        // preference, and clicking the row flips it back, so both reach the same setting and the
        // test ends with the starting values.
        int[][] switches = {{R.id.login_keep_check, R.id.login_keep_layout}, {R.id.telecom_check, R.id.telecom_layout},
                {R.id.push_option_check, R.id.push_layout}, {R.id.sdcard_option_check, R.id.sdcard_in_layout}};
        BooleanSupplier[] prefs = {pm::getAutoLogin, pm::getNetworkCk, pm::getPush, pm::getSdcard};
        for (int i = 0; i < 4; i++) {
            boolean was = prefs[i].getAsBoolean();
            a.findViewById(switches[i][0]).performClick();
            assertEquals(!was, prefs[i].getAsBoolean());
            a.findViewById(switches[i][1]).performClick();
            assertEquals(was, prefs[i].getAsBoolean());
        }
        // each push switch registers again with the push state it set
        for (int i = 0; i < 500 && server.registrations.size() < 2; i++) {
            // Up to 500 rounds of 20 ms, draining the main looper until both push registrations
            // have arrived.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // After two flips the push setting is back to its start value. If push started on, the
        // checkbox turned it off and sent "0", then the row turned it on and sent "1". So the
        // first post carries the opposite of the final value and the second carries the final
        // value.
        boolean push = pm.getPush();
        assertEquals(push ? "0" : "1", server.registrations.get(0).get("app_push_status"));
        assertEquals(push ? "1" : "0", server.registrations.get(1).get("app_push_status"));
        assertEquals("1001", server.registrations.get(1).get("app_u_id"));
    }

    @Test
    public void rowsOpenTheWebScreenAndLogoutRemovesTheUser() {
        logIn();
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        a.findViewById(R.id.login_golayout).performClick();
        assertEquals("http://android.filestore.example/mypage/modify.php", started(a));
        a.findViewById(R.id.event_golayout).performClick();
        assertEquals("http://android.filestore.example/event/event.php", started(a));

        a.findViewById(R.id.logout_btn).performClick();
        assertNull(UserDataTable.findUser(app.getContentResolver()));
        // The test reads the preferences file directly, by the name "pref" with mode 0
        // (MODE_PRIVATE), and checks that each login key has been removed, not just cleared.
        SharedPreferences prefs = app.getSharedPreferences("pref", 0);
        for (String key : new String[] {"id", "pw", "LoginState", "AutoLogin"}) {
            assertTrue(key, !prefs.contains(key));
        }
        assertEquals("로그아웃 됐습니다.", ShadowToast.getTextOfLatestToast());
        String logout = "http://android.filestore.example/user/logout.php";
        assertEquals(logout, shadowOf(a.mWebView).getLastLoadedUrl());
        // The labels stay unchanged until the WebViewClient reports that the logout page has
        // finished.
        shadowOf(a.mWebView).getWebViewClient().onPageFinished(a.mWebView, logout);
        assertEquals("로그인 해주세요", text(a, R.id.login_data_option_subtitle));
        assertEquals("로그인", text(a, R.id.logout_btn));
        // Once logged out, the same row opens the login page instead of the profile page.
        a.findViewById(R.id.login_golayout).performClick();
        assertEquals("http://android.filestore.example/user/login.php", started(a));
    }

    @Test
    public void loginStateWithoutUserRowShowsTheSavedIdAndLogsOut() {
        // A login state and a saved id, but no user row. The subtitle still shows the id, and
        // logout still works.
        pm.setId("kim");
        pm.setLoginState(true);
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("(kim)", text(a, R.id.login_data_option_subtitle));
        a.findViewById(R.id.logout_btn).performClick();
        assertEquals("로그아웃 됐습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("로그인", text(a, R.id.logout_btn));
    }

    @Test
    public void withoutUserAsksToLogIn() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("로그인 해주세요", text(a, R.id.login_data_option_subtitle));
        assertEquals("로그인", text(a, R.id.logout_btn));
        // With no user, the logout button acts as a login button.
        a.findViewById(R.id.logout_btn).performClick();
        assertEquals("http://android.filestore.example/user/login.php", started(a));
    }
}
