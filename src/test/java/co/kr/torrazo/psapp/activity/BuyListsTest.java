/*
 * Drives both bought-list screens as the app does. The download service is bound but its AsyncTask
 * work is held in runs, so no FTP connection is made. Posts are fed through the web view's
 * "android" JavaScript bridge, then the page-finished callback builds the expandable list. The
 * helpers read rows, answer dialogs and send service messages to the screen's public mHandler.
 * checkList covers button labels, service events, download, play, outside links and delete;
 * checkRestart covers a restart after a cancelled run. A tall h1200dp screen keeps every row laid
 * out.
 */
package co.kr.torrazo.psapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.TextView;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.base.CommonActivity;
import co.kr.torrazo.psapp.db.table.DownloadDataTable;
import co.kr.torrazo.psapp.db.table.LocalBuyDataTable;
import co.kr.torrazo.psapp.db.table.UserDataTable;
import co.kr.torrazo.psapp.model.DownloadDataVO;
import co.kr.torrazo.psapp.model.LocalBuyDataVO;
import co.kr.torrazo.psapp.model.UserDataVO;
import co.kr.torrazo.psapp.util.FTPServiceHandler;
import co.kr.torrazo.psapp.util.HttpURLHelper;
import co.kr.torrazo.psapp.util.JavaScriptExtention;
import co.kr.torrazo.psapp.util.PreferencesManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The total bought list and the bought list, filled by their page through the bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BuyListsTest {
    final Application app = RuntimeEnvironment.getApplication();
    final ContentResolver cr = app.getContentResolver();
    /**
     * The user number 1001 matches the user that storeUser saves.
     */
    static final String URL = String.format(HttpURLHelper.BUYLIST_URL, "1001");
    /** Download runs the bound FTPServiceHandler hands to AsyncTask; held here, so no FTP is run. */
    final List<Runnable> runs = new ArrayList<>();

    /**
     * The service is bound before any screen opens, so the screen receives the binder when it
     * binds.
     */
    @Before
    public void setUp() {
        bindDownloadService(runs);
        storeUser();
        new PreferencesManager(app).setLoginState(true);
        // The method name is used exactly as PreferencesManager spells it; both flags are set
        // before a screen opens.
        new PreferencesManager(app).seNetworkCk(true);
    }

    static void storeUser() {
        // A saved user with the same number as in the page URL.
        UserDataTable.insert(RuntimeEnvironment.getApplication().getContentResolver(),
                new UserDataVO("1001", "kim", "Kim", "key", "ftpkim", "ftppw", 2121));
    }

    /** As Android would: binding FTPServiceHandler hands its binder to the screen. */
    static void bindDownloadService(List<Runnable> runs) {
        Application app = RuntimeEnvironment.getApplication();
        // AsyncTask work is queued in runs instead of being executed, and a test runs it with
        // runs.remove(0).run().
        ShadowPausedAsyncTask.overrideExecutor(runs::add);
        ServiceController<FTPServiceHandler> service = Robolectric.buildService(FTPServiceHandler.class);
        // Registers the binder from onBind, so a bindService for this component delivers it to the
        // screen.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FTPServiceHandler.class), service.get().onBind(null));
        service.create();
    }

    static void idle() {
        // Runs posted main-looper work and anything delayed by up to 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Starts the screen as the app would, with its page URL, and lets the first (empty) download run end. */
    <T extends CommonActivity> T open(Class<T> cls, String url) {
        T a = Robolectric.buildActivity(cls, new Intent(app, cls).putExtra("URL", url)).setup().get();
        idle();
        // Opening queues one download run, which is run here. If nothing was queued, remove(0)
        // throws and the test fails.
        runs.remove(0).run();
        idle();
        // Confirms the web view loaded the page it was given.
        assertEquals(url, shadowOf(a.mWebView).getLastLoadedUrl());
        return a;
    }

    static JavaScriptExtention bridge(CommonActivity a) {
        // The screen registers its bridge under the name "android".
        return (JavaScriptExtention) shadowOf(a.mWebView).getJavascriptInterface("android");
    }

    static void pageFinished(CommonActivity a, String url) {
        // The list is built when the page finishes, so rows exist only after this call and idle().
        shadowOf(a.mWebView).getWebViewClient().onPageFinished(a.mWebView, url);
        idle();
    }

    /** The list row (group or file) showing this title or file name. */
    static View row(CommonActivity a, String name) {
        // Only rows that are laid out count as children, so a row scrolled off screen would not be
        // found; the tall screen qualifier prevents this.
        ExpandableListView list = a.findViewById(R.id.expandablelistview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            for (int id : new int[] {R.id.txt_title, R.id.txt_filename}) {
                TextView t = r.findViewById(id);
                // Group rows match on txt_title and file rows on txt_filename; the first row that
                // matches is returned.
                if (t != null && name.contentEquals(t.getText())) return r;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int groups(CommonActivity a) {
        // Counts groups in the adapter, so collapsed or off-screen groups are included.
        return ((ExpandableListView) a.findViewById(R.id.expandablelistview)).getExpandableListAdapter().getGroupCount();
    }

    static void confirm(String message) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Checks that the latest dialog asks the expected question before it is confirmed.
        assertEquals(message, shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A message of the download service, as it sends them to the bound screen's handler. */
    static void send(Handler screen, String what, String ftpPath) {
        // The message targets the screen's handler. Its bundle carries the event name as a true
        // boolean and the file name under "ftppath".
        Message m = screen.obtainMessage();
        m.getData().putBoolean(what, true);
        m.getData().putString("ftppath", ftpPath);
        screen.sendMessage(m);
        idle();
    }

    /** Links to the screen's own site load in its bridged web view; other sites go to the outside browser. */
    static void otherSitesOpenOutside(CommonActivity a, String ownPage) {
        WebViewClient client = shadowOf(a.mWebView).getWebViewClient();
        // A link on the screen's own page loads in the same web view.
        client.shouldOverrideUrlLoading(a.mWebView, ownPage);
        assertEquals(ownPage, shadowOf(a.mWebView).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(a.mWebView, "http://elsewhere.example/page.php");
        // A link to another site leaves the web view's last URL as it was. It starts a browsable
        // ACTION_VIEW intent for that link instead.
        assertEquals(ownPage, shadowOf(a.mWebView).getLastLoadedUrl());
        Intent out = shadowOf(a).getNextStartedActivity();
        assertEquals(Uri.parse("http://elsewhere.example/page.php"), out.getData());
        assertTrue(out.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    private void checkList(Class<? extends CommonActivity> cls, String deleteUrl) throws Exception {
        CommonActivity a = open(cls, URL);
        // Status 2 on a queued download row selects the label the list shows for a waiting file.
        DownloadDataVO queued = new DownloadDataVO();
        queued.setFtpFileName("[HD] lesson1.mp4"); // as a regular expression, this name would not match itself
        queued.setStatus(2);
        DownloadDataTable.insert(cr, queued);
        LocalBuyDataVO stored = new LocalBuyDataVO();
        // A file already stored locally selects the re-download label.
        stored.setFtpFileName("lesson2.mp4");
        LocalBuyDataTable.insert(cr, stored);

        // Fields: post number, title, hours left, an empty value, the packed file info and "none".
        // Within the file info, fields are split by "||" and files by "*"; this post has one file
        // with a stream URL as its fifth part.
        bridge(a).BuyData(9001, "여름 여행 영상", "72", "", "trip.mp4||1048576||127.0.0.1||/9001||rtsp://stream.example/trip.mp4", "none");
        // Two files, neither with a stream.
        bridge(a).BuyData(9002, "강의 모음", "48", "", "[HD] lesson1.mp4||2048||127.0.0.1||/9002*lesson2.mp4||4096||127.0.0.1||/9002", "none");
        pageFinished(a, URL);

        assertEquals(2, groups(a));
        // The hours value is shown with a unit suffix, so "48" appears as "48 시간".
        assertEquals("48 시간", text(row(a, "강의 모음"), R.id.txt_remainderday));
        assertEquals("대기중", text(row(a, "[HD] lesson1.mp4"), R.id.btn_download));
        assertEquals("재다운로드", text(row(a, "lesson2.mp4"), R.id.btn_download));
        assertEquals("drawing rows with no stream shows no toast", 0, ShadowToast.shownToastCount());
        // The own-page check uses the list URL with an extra page parameter.
        otherSitesOpenOutside(a, URL + "&page=2");
        // Reads the public mHandler field through reflection, so one helper serves both activity
        // classes.
        Handler screen = (Handler) cls.getField("mHandler").get(a);
        // Each step sends one service event for lesson1 and checks the button label that follows.
        // The event name is also the assertion message, so a failure names the step.
        for (String[] step : new String[][] {{"downstart", "일시정지"}, {"downsuccess", "재다운로드"}, {"downfail", "다운로드"}, {"downstart", "일시정지"}, {"memorylack", "다운로드"}}) {
            send(screen, step[0], "[HD] lesson1.mp4");
            assertEquals(step[0], step[1], text(row(a, "[HD] lesson1.mp4"), R.id.btn_download));
        }

        // Expands post 9001, so its file row appears.
        row(a, "여름 여행 영상").findViewById(R.id.btn_seefile).performClick();
        idle();
        row(a, "trip.mp4").findViewById(R.id.btn_download).performClick(); // lesson2.mp4's row was drawn last
        // The tag on each progress bar marks the file now running and the one waiting behind it.
        assertEquals("running", row(a, "trip.mp4").findViewById(R.id.pb_download).getTag());
        assertEquals("stanby", row(a, "lesson2.mp4").findViewById(R.id.pb_download).getTag());
        idle();
        // The tap stored a download row keyed by the file name, with status 1 and the post number.
        DownloadDataVO row = DownloadDataTable.loadFromPath(cr, "trip.mp4");
        assertEquals(1, row.getStatus());
        assertEquals(9001, row.getPostNumber());
        // The bound service queued one download run; it is not executed.
        assertEquals("the service started a download run", 1, runs.size());

        row(a, "trip.mp4").findViewById(R.id.btn_play).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The play button opens the file's stream URL with ACTION_VIEW.
        assertEquals(Uri.parse("rtsp://stream.example/trip.mp4"), play.getData());
        ExpandableListView list = a.findViewById(R.id.expandablelistview); // trip.mp4's row recycled for a file with no stream
        // Child 1 of group 1 is a file with no stream, bound into trip.mp4's row view; tapping
        // play there must not reuse trip.mp4's URL.
        list.getExpandableListAdapter().getChildView(1, 1, false, row(a, "trip.mp4"), list).findViewById(R.id.btn_play).performClick();
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        assertEquals("스트리밍 파일이 없습니다.", ShadowToast.getTextOfLatestToast());

        // A long press on a group's touch area asks to delete that post.
        row(a, "강의 모음").findViewById(R.id.area_touch).performLongClick();
        confirm("[강의 모음] 컨텐츠를 삭제하시겠습니까?");
        // Confirming loads the screen's own delete page with the user and buy numbers, and removes
        // the group from the list.
        assertEquals(deleteUrl, shadowOf(a.mWebView).getLastLoadedUrl());
        assertEquals(1, groups(a));
    }

    @Test
    public void totalListShowsThePagePostsAndDownloadsPlaysDeletes() throws Exception {
        // The total list sends deletes to its own host.
        checkList(TotalBuyDataListViewActivity.class, "http://android.webhard.example/_android/_buydatadelete.php?nUserNumber=1001&buyNumber=9002");
    }

    @Test
    public void boughtListShowsThePagePostsAndDownloadsPlaysDeletes() throws Exception {
        // The same checks on the bought list, which uses a different delete host.
        checkList(BuyDataListViewActivity.class, "http://android.filestore.example/_android/_buydatadelete.php?nUserNumber=1001&buyNumber=9002");
    }

    /** After the running file is cancelled for the next one, a fail of the post's first file still starts the next run. */
    private void checkRestart(Class<? extends CommonActivity> cls) throws Exception {
        CommonActivity a = open(cls, URL);
        // Two files in one post; a.mp4 is listed first.
        bridge(a).BuyData(9003, "단편", "24", "", "a.mp4||100||127.0.0.1||/9003*b.mp4||100||127.0.0.1||/9003", "none");
        pageFinished(a, URL);
        row(a, "단편").findViewById(R.id.btn_seefile).performClick();
        idle();
        row(a, "b.mp4").findViewById(R.id.btn_download).performClick(); // runs
        row(a, "a.mp4").findViewById(R.id.btn_download).performClick(); // waits
        // Tapping the running file again asks whether to drop it and download the next one.
        row(a, "b.mp4").findViewById(R.id.btn_download).performClick();
        confirm("다운중인 자료를 삭제하고 다음 자료를 다운로드 하시겠습니까?");
        DownloadDataTable.delete(cr, DownloadDataTable.loadFromPath(cr, "a.mp4")); // as the service drops a refused file
        runs.remove(0).run(); // the cancelled run ends
        idle();
        // The fail event names a.mp4, the post's first file, which the service has already
        // dropped.
        send((Handler) cls.getField("mHandler").get(a), "downfail", "a.mp4");
        // After the fail, the screen queues a new download run.
        assertEquals("the next download run started", 1, runs.size());
    }

    @Test
    public void totalListRestartsAfterAFailOfThePostsFirstFile() throws Exception {
        checkRestart(TotalBuyDataListViewActivity.class);
    }

    @Test
    public void boughtListRestartsAfterAFailOfThePostsFirstFile() throws Exception {
        checkRestart(BuyDataListViewActivity.class);
    }

    @Test
    public void emptyPageTellsNothingWasBought() {
        CommonActivity a = open(TotalBuyDataListViewActivity.class, URL);
        pageFinished(a, URL);
        // An empty page shows a toast saying nothing was bought.
        assertEquals("구매하신 자료가 없습니다.", ShadowToast.getTextOfLatestToast());
    }
}
