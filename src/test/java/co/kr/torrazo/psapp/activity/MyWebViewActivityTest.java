/*
 * Tests for MyWebViewActivity, run under Robolectric. Each test builds the activity from an intent
 * and then checks one of four things: the URL its WebView last loaded, what its WebViewClient does
 * with a link, how it handles the back key, or what its inner HTTP helper returns. A
 * WebhardApiServer stub is opened before every test and closed after it, and it records each form
 * the activity posts. Any test whose resume sends a push registration waits for that post before
 * it ends. The static Common.downloadNumber is shared by every open in the JVM, so it is cleared
 * before each test and again after a shared-link open.
 */
package co.kr.torrazo.psapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.kr.torrazo.psapp.common.Common;
import co.kr.torrazo.psapp.db.table.UserDataTable;
import co.kr.torrazo.psapp.model.UserDataVO;
import co.kr.torrazo.psapp.util.FTPServiceHandler;
import co.kr.torrazo.psapp.util.PreferencesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.WebhardApiServer;

/** The web portal, push registration on resume and RequestHttpURLConnection. */
@RunWith(RobolectricTestRunner.class)
public class MyWebViewActivityTest {
    /**
     * A new stub for each test, so its registrations list holds only the posts this test caused.
     */
    private WebhardApiServer server;

    @Before
    public void setUp() throws Exception {
        // Static state that outlives a single activity and a single test, so it is reset before
        // each one.
        Common.downloadNumber = "";
        // Granted before any activity is built, so every screen in the test starts with the
        // phone-state permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        server = new WebhardApiServer().asJavaProxy();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Robolectric's setup() runs create, start and resume, so any registration the activity sends
     * on resume is already under way when this returns.
     */
    private static MyWebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(MyWebViewActivity.class, intent).setup().get();
    }

    /**
     * The URL most recently passed to loadUrl on the activity's WebView, as recorded by
     * Robolectric's shadow.
     */
    private static String loaded(MyWebViewActivity a) {
        return shadowOf(a.mWebView).getLastLoadedUrl();
    }

    /**
     * Writes a user row (number 1001, login id kim) and the saved id, password and auto-login
     * flag. With these stored, an open with no extras loads the home URL carrying those
     * credentials.
     */
    private static void storeUser() {
        UserDataTable.insert(RuntimeEnvironment.getApplication().getContentResolver(),
                new UserDataVO("1001", "kim", "Kim", "key1", "a@b.c", "010", 1));
        PreferencesManager pm = new PreferencesManager(RuntimeEnvironment.getApplication());
        pm.setId("kim");
        pm.setPw("key1");
        pm.setAutoLogin(true);
    }

    /**
     * Drains the main looper every 20 ms for up to 500 rounds, which is about 10 s, until a post
     * arrives. It then waits 200 ms more so that a second, unexpected post would also be counted
     * before the exact count of one is asserted.
     */
    private void awaitOneRegistration() throws InterruptedException {
        for (int i = 0; i < 500 && server.registrations.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Thread.sleep(200);
        assertEquals(1, server.registrations.size());
    }

    @Test
    public void choosesItsUrl() throws Exception {
        assertEquals("http://m.webhard.example", loaded(open(new Intent())));
        assertEquals("http://a.example/x", loaded(open(new Intent().putExtra("URL", "a.example/x"))));
        assertEquals("http://a.example/y", loaded(open(new Intent().putExtra("URL", "http://a.example/y"))));
        Intent shared = new Intent(Intent.ACTION_VIEW, Uri.parse("psapp://open?d_id=77&web_loginid=lee&web_passwd=pw9"));
        assertEquals("http://m.webhard.example/webhard/view.php?id=77&dodownload=Y&loginid=lee&passwd=pw9", loaded(open(shared)));
        // Cleared so that the download number left by the shared link does not steer the next open
        // away from the home URL.
        Common.downloadNumber = "";
        storeUser();
        assertEquals("http://m.webhard.example/?userid=kim&pass=key1&package=megabang&version=1.3", loaded(open(new Intent())));
        awaitOneRegistration(); // its push registration, sent on resume
    }

    @Test
    public void linksGoOutOrLoadInTheView() {
        MyWebViewActivity a = open(new Intent());
        WebView view = a.mWebView;
        WebViewClient client = shadowOf(view).getWebViewClient();

        // An rtsp link is handled outside the WebView: the method returns true and starts an
        // ACTION_VIEW intent for the same URL.
        assertTrue(client.shouldOverrideUrlLoading(view, "rtsp://media.example/v.mp4"));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("rtsp://media.example/v.mp4", next.getDataString());

        // An intent: URL starts an activity limited to the package that the URL names.
        client.shouldOverrideUrlLoading(view, "intent://send#Intent;scheme=kakaotalk;package=com.kakao.talk;end");
        assertEquals("com.kakao.talk", shadowOf(a).getNextStartedActivity().getPackage());

        // An http link starts nothing and loads inside the view.
        client.shouldOverrideUrlLoading(view, "http://m.webhard.example/list.php");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("http://m.webhard.example/list.php", loaded(a));
    }

    @Test
    public void urlValuesAreEncoded() throws Exception {
        // The escaped query values come out of the link decoded and are encoded again when the
        // view URL is built. The same happens on the home URL: the password k&y 1 becomes k%26y+1,
        // with & as %26 and the space as +.
        Intent shared = new Intent(Intent.ACTION_VIEW, Uri.parse("psapp://open?d_id=77&web_loginid=lee&web_passwd=p%26w%3D1"));
        assertEquals("http://m.webhard.example/webhard/view.php?id=77&dodownload=Y&loginid=lee&passwd=p%26w%3D1", loaded(open(shared)));
        Common.downloadNumber = "";
        storeUser();
        new PreferencesManager(RuntimeEnvironment.getApplication()).setPw("k&y 1");
        assertEquals("http://m.webhard.example/?userid=kim&pass=k%26y+1&package=megabang&version=1.3", loaded(open(new Intent())));
        awaitOneRegistration(); // so that it does not reach the next test's server
    }

    @Test
    public void pageIntentsReachOnlyBrowsableAppsAndAMissingAppDoesNotCrash() {
        MyWebViewActivity a = open(new Intent());
        WebView view = a.mWebView;
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The page may never mix http content into an https page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());

        // The page tries to set a component, a selector and launch flags on its intent. The intent
        // that is sent keeps only the scheme and host as its data, loses the component, selector
        // and flags, and gains CATEGORY_BROWSABLE.
        client.shouldOverrideUrlLoading(view, "intent://pay#Intent;scheme=kakaopay;launchFlags=0x1;"
                + "component=co.kr.torrazo.psapp/.activity.SettingActivity;SEL;component=co.kr.torrazo.psapp/.activity.RecordActivity;end");
        Intent out = shadowOf(a).getNextStartedActivity();
        assertEquals("kakaopay://pay", out.getDataString());
        assertNull(out.getComponent());
        assertNull(out.getSelector());
        assertEquals(0, out.getFlags());
        assertTrue(out.hasCategory(Intent.CATEGORY_BROWSABLE));

        // The word rtsp in a query string does not send an http link outside, so the choice
        // depends on the scheme.
        client.shouldOverrideUrlLoading(view, "http://m.webhard.example/search.php?q=rtsp");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("http://m.webhard.example/search.php?q=rtsp", loaded(a));

        // With checkActivities on, Robolectric throws ActivityNotFoundException when nothing can
        // handle an intent. The two links below must still return true and leave the activity
        // running.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no player, no KakaoTalk
        assertTrue(client.shouldOverrideUrlLoading(view, "rtsp://media.example/v.mp4"));
        assertTrue(client.shouldOverrideUrlLoading(view, "kakaolink://send?msg=hi"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void uncaughtExceptionStillReachesThePlatformHandler() {
        Thread.UncaughtExceptionHandler platform = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> seen = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
        try {
            open(new Intent());
            RuntimeException crash = new RuntimeException("crash");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(Collections.singletonList(crash), seen);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(platform);
        }
    }

    @Test
    public void backKeyWalksHistoryThenAsksToExit() {
        MyWebViewActivity a = open(new Intent());
        shadowOf(a.mWebView).setCanGoBack(true);
        // With history available, the back key calls goBack once and reports that it consumed the
        // event.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(a.mWebView).getGoBackInvocations());
        a.onBackPressed();
        // onBackPressed brings up an exit dialog instead of finishing straight away.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void finishSelfLogsOutStopsServiceAndFinishes() {
        // FinishSelf arrives through onNewIntent on an activity that is already running. It makes
        // the activity load the logout page, stop FTPServiceHandler and finish.
        ActivityController<MyWebViewActivity> c = Robolectric.buildActivity(MyWebViewActivity.class).setup();
        c.newIntent(new Intent().putExtra("FinishSelf", true));
        MyWebViewActivity a = c.get();
        assertEquals("http://android.portal.example/user/logout.php", loaded(a));
        assertEquals(FTPServiceHandler.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void requestHttpURLConnectionPostsItsFormAndReturnsTheAnswer() {
        // An inner class, so it needs an activity instance to be created. Its request method posts
        // the form and returns the response body, or null for a path the stub does not answer.
        MyWebViewActivity.RequestHttpURLConnection http = open(new Intent()).new RequestHttpURLConnection();
        ContentValues form = new ContentValues();
        form.put("app_u_id", "1001");
        form.put("app_loginid", "kim");
        assertEquals("{\"result\":\"true\",\"app_u_id\":\"1001\"}",
                http.request("http://api.filestore.example/_android/app_config.php", form));
        // No user is stored, so the resume sent nothing, and index 0 is this test's own post.
        assertEquals("kim", server.registrations.get(0).get("app_loginid"));
        assertNull(http.request("http://api.filestore.example/_android/none.php", form));
    }

    @Test
    public void resumeRegistersPushTokenOnlyForStoredUser() throws Exception {
        ActivityController<MyWebViewActivity> c = Robolectric.buildActivity(MyWebViewActivity.class).setup();
        storeUser();
        // The resume inside setup() found no stored user. Only this second resume, which runs
        // after storeUser, has a user to register.
        c.pause().resume();
        awaitOneRegistration(); // the first resume, with no user stored, sent nothing
        Map<String, String> r = server.registrations.get(0);
        assertEquals(Common.token, r.get("app_token"));
        // Checked as well, so that the equality above cannot pass with two empty tokens.
        assertTrue(Common.token.length() > 0);
        assertEquals(Common.getDeviceUniqueId(c.get()), r.get("app_phone_uid"));
        assertEquals("kim", r.get("app_loginid"));
        assertEquals("1001", r.get("app_u_id"));
    }
}
