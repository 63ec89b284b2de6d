/*
 * Exercises the transfer tab of TransferFragmentActivity under Robolectric against a local
 * WebhardApiServer that holds posts loaded from a TSV file. It checks list paging, the per-post
 * file pager, download queueing, streaming, edit-mode deletion and the dialogs for low space and
 * mobile network. setUp seeds a user row, marks the session logged in and reports a connected
 * Wi-Fi network before any test calls start. start builds the activity and waits until the list
 * holds the expected group count and the window accepts touches again. The row, click and dialog
 * helpers idle the main looper, so queued view and dialog work is done before assertions read it.
 */
package co.kr.torrazo.psapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.activity.SettingActivity;
import co.kr.torrazo.psapp.activity.StorageFragmentActivity;
import co.kr.torrazo.psapp.activity.TransferFragmentActivity;
import co.kr.torrazo.psapp.common.Common;
import co.kr.torrazo.psapp.db.table.AllianceTable;
import co.kr.torrazo.psapp.db.table.DownloadDataTable;
import co.kr.torrazo.psapp.db.table.StreamingTable;
import co.kr.torrazo.psapp.db.table.UserDataTable;
import co.kr.torrazo.psapp.model.AllianceInfo;
import co.kr.torrazo.psapp.model.DownloadDataVO;
import co.kr.torrazo.psapp.model.UserDataVO;
import co.kr.torrazo.psapp.util.PreferencesManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.WebhardApiServer;

/** The transfer tab, from TransferFragmentActivity, against the webhard API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {
    /**
     * Shared by every test to seed the app's tables and read them back.
     */
    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
    private WebhardApiServer server;
    private ActivityController<TransferFragmentActivity> controller;
    private TransferFragmentActivity activity;
    private ExpandableListView list;

    @Before
    public void setUp() throws Exception {
        // A fresh server is built for each test, so posts and recorded requests never carry over;
        // tearDown closes it.
        server = new WebhardApiServer().asJavaProxy();
        server.load(Paths.get("stubs/server/buydata.tsv"));
        // The user id 1001 is the owner id that post() puts on every post it adds.
        UserDataTable.insert(cr, new UserDataVO("1001", "kim", "Kim", "key", "ftpkim", "ftppw", 2121));
        new PreferencesManager(RuntimeEnvironment.getApplication()).setLoginState(true);
        // Wi-Fi is the default; the mobile-network test switches to TYPE_MOBILE to reach the
        // settings prompt.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Replaces the active network on the shadowed ConnectivityManager, so later connectivity
     * checks in the app see a connected network of this type.
     */
    private void network(int type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Adds a post owned by user 1001; files is a '*'-separated list whose entries have the form
     * name||size||host||path, as the seven-part string in the first test shows.
     */
    private void post(int buy, int number, String files) {
        server.posts.add(new WebhardApiServer.Post("1001", buy, number, 2, 0, "12", "post " + number, "none", files));
    }

    /**
     * Polls up to 500 times with a 20 ms sleep, idling the main looper each round so results
     * posted to it are delivered; this allows about 10 seconds before the assertion fails with the
     * message what.
     */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a state reached on the last round
        // still passes.
        assertTrue(what, done.getAsBoolean());
    }

    /** Starts the transfer tab and waits for the first list answer. */
    private void start(int rows) throws InterruptedException {
        controller = Robolectric.buildActivity(TransferFragmentActivity.class).setup();
        activity = controller.get();
        // Thumbnail downloads are refused, so image loading never reaches the network during the
        // test.
        ImageLoader.getInstance().denyNetworkDownloads(true);
        list = activity.findViewById(R.id.expandablelistview);
        // Both parts must hold: the group count equals rows and FLAG_NOT_TOUCHABLE is cleared.
        // With rows 0 this still waits for the screen to be unblocked.
        waitFor("list answered", () -> list.getExpandableListAdapter().getGroupCount() == rows
                && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
    }

    private void scrollToEnd() {
        // The scroll is animated, so the looper is then advanced forty times by 50 ms (2 seconds
        // in all) to let it finish and let any paging load fire.
        list.smoothScrollToPosition(list.getCount() - 1);
        for (int i = 0; i < 40; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The on-screen row at a flat list position. */
    private View row(int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts only the views on screen, so the flat position is offset by the first
        // visible position once setSelection has brought the row into view.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void click(View parent, int id) {
        parent.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails unless the latest dialog exists, is showing and has exactly this message.
     */
    private AlertDialog dialog(String message) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        assertEquals(message, shadowOf(d).getMessage().toString());
        return d;
    }

    @Test
    public void listPagesOpensFilePagerAndQueuesDownloads() throws Exception {
        StringBuilder seven = new StringBuilder();
        // Seven entries joined by '*', all under /9100, give post 9100 seven files for the pager
        // check.
        for (int i = 1; i <= 7; i++) seven.append(i > 1 ? "*" : "").append("part").append(i).append(".mp4||100||127.0.0.1||/9100");
        post(600, 9100, seven.toString());
        // The TSV supplies three posts, as start(3) in the other tests shows. With these nine
        // posts there are 12 in all, so page 1 shows 10 and page 2 adds the other 2.
        for (int i = 1; i <= 8; i++) post(600 + i, 9100 + i, "f" + i + ".mp4||100||127.0.0.1||/p");
        start(10);

        View first = row(0);
        assertEquals("여름 여행 영상", text(first, R.id.txt_title));
        assertEquals("72 시간", text(first, R.id.txt_remainderday));
        assertEquals("다운로드", text(first, R.id.download_btn));

        // scrolling to the end loads page 2; its short page ends paging
        scrollToEnd();
        waitFor("page 2", () -> list.getExpandableListAdapter().getGroupCount() == 12);
        // The most recent request must ask for page 2.
        assertEquals("2", server.requests.get(server.requests.size() - 1).get("page"));
        // Page 2 came back short, so a further scroll to the end must send no request and the
        // count must stay the same.
        int asked = server.requests.size();
        scrollToEnd();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asked, server.requests.size());

        // a post of 7 files opens its pager: 6 files a page, counter and arrows
        click(row(3), R.id.fileList_btn);
        // Expanding group 3 puts its child, the pager row, at flat position 4.
        assertTrue(list.isGroupExpanded(3));
        assertFalse(BuyDataTabFragment.viewSt);
        View pager = row(4);
        // At 6 files a page, 7 files need 2 pages, so the counter starts at "1 / 2" and the right
        // arrow moves it to "2 / 2".
        assertEquals("1 / 2", text(pager, R.id.page_cnt));
        ListView files = pager.findViewById(R.id.buydata_listview);
        assertEquals(6, files.getAdapter().getCount());
        click(pager, R.id.right_page_btn);
        assertEquals("2 / 2", text(pager, R.id.page_cnt));

        // download: the first queued file is active (1) and Storage opens on it; the next waits (2)
        click(row(0), R.id.download_btn);
        // The first file queued while nothing else is active gets status 1. Its post number 9001
        // comes from the TSV row for trip.mp4.
        DownloadDataVO queued = DownloadDataTable.oneDonwloadItem(cr, "trip.mp4");
        assertEquals(1, queued.getStatus());
        assertEquals(9001, queued.getPostNumber());
        Intent storage = shadowOf(activity).getNextStartedActivity();
        assertEquals(StorageFragmentActivity.class.getName(), storage.getComponent().getClassName());
        assertEquals(9001, storage.getIntExtra("postnumber", 0));
        assertEquals("다운로드", storage.getStringExtra("btnTxt"));
        // A second download while one is active is queued with status 2, and Storage receives the
        // waiting label as its button text.
        click(row(5), R.id.download_btn);
        assertEquals(2, DownloadDataTable.oneDonwloadItem(cr, "f1.mp4").getStatus());
        assertEquals("대기중", shadowOf(activity).getNextStartedActivity().getStringExtra("btnTxt"));
    }

    @Test
    public void editModeDeletesCheckedPostsOnlyWhenTheApiSaysTrue() throws Exception {
        // Only the three TSV posts are listed.
        start(3);
        activity.findViewById(R.id.left_btn_layout).performClick();
        View edit = activity.findViewById(R.id.edit_layout);
        assertEquals(View.VISIBLE, edit.getVisibility());
        // all_check selects all three posts; tapping area_touch on row 1 clears that one, leaving
        // buy numbers 501 and 503 checked.
        click(activity.getWindow().getDecorView(), R.id.all_check);
        click(row(1), R.id.area_touch); // uncheck 강의 모음
        click(activity.getWindow().getDecorView(), R.id.delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor("deleted", () -> list.getExpandableListAdapter().getGroupCount() == 1);
        // The checked buy numbers are sent comma-joined in list order.
        assertEquals("501,503", server.requests.get(server.requests.size() - 1).get("buyNumbers"));
        assertEquals(1, server.posts.size());
        assertEquals(502, server.posts.get(0).buyNumber);
        assertEquals("강의 모음", text(row(0), R.id.txt_title));
        assertEquals(View.GONE, edit.getVisibility());

        // "false" (nothing matched): the list and edit mode stay
        server.posts.clear();
        activity.findViewById(R.id.left_btn_layout).performClick();
        click(activity.getWindow().getDecorView(), R.id.all_check);
        click(activity.getWindow().getDecorView(), R.id.delete);
        // The request count is taken before confirming, so the wait can see the new request
        // arrive.
        int asked = server.requests.size();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor("answered", () -> server.requests.size() > asked
                && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(View.VISIBLE, edit.getVisibility());
    }

    @Test
    public void playRecordsTheStreamAndAllianceFilePastThreeDownloadsIsRefused() throws Exception {
        AllianceInfo used = new AllianceInfo();
        // A count of 4 is past the three-download limit named in the test, so the download below
        // must be refused.
        used.setFileName("partner.zip").setCnt(4);
        AllianceTable.insert(cr, used);
        start(3);

        // Streaming starts an ACTION_VIEW intent on the file's rtsp URL and records one play for
        // that file in the streaming table.
        click(row(0), R.id.streaming_btn);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("rtsp://stream.example/trip.mp4", play.getDataString());
        assertEquals(1, StreamingTable.StreamingCnt(cr, "trip.mp4"));

        click(row(2), R.id.download_btn);
        dialog("제휴영상은 3회까지 다운로드가 가능합니다.");
        // The refused download leaves no queue row.
        assertNull(DownloadDataTable.oneDonwloadItem(cr, "partner.zip"));
    }

    @Test
    public void failedOrEmptyListAnswerUnblocksTheScreen() throws Exception {
        // With the server stopped the list request fails, yet the progress view must hide and the
        // window must unblock with zero groups.
        server.stop();
        start(0);
        assertEquals(View.GONE, activity.findViewById(R.id.category_progress_center).getVisibility());

        // A new server with no loaded posts answers with an empty list; exactly one request
        // reaches it.
        server = new WebhardApiServer().asJavaProxy();
        start(0);
        assertEquals(1, server.requests.size());
        assertEquals(View.GONE, activity.findViewById(R.id.category_progress_center).getVisibility());
    }

    @Test
    public void notEnoughSpaceAndMobileNetworkShowTheirDialogs() throws Exception {
        // A size of Long.MAX_VALUE / 2 exceeds any free space, so the download is refused. With
        // the three TSV posts this post is the fourth group.
        post(600, 9100, "huge.iso||" + Long.MAX_VALUE / 2 + "||127.0.0.1||/9100");
        start(4);
        click(row(3), R.id.download_btn);
        dialog("용량이 부족합니다.");
        assertNull(DownloadDataTable.oneDonwloadItem(cr, "huge.iso"));

        // On a mobile network the download stops at the settings prompt, with the progress hidden
        // and touches unblocked. The positive button opens SettingActivity with menu_code 5, and
        // nothing is queued.
        network(ConnectivityManager.TYPE_MOBILE);
        click(row(0), R.id.download_btn);
        dialog("설정에서 이동통신망 사용 허용을 체크해 주세요.");
        assertEquals(View.GONE, activity.findViewById(R.id.category_progress_center).getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(5, settings.getIntExtra("menu_code", 0));
        assertNull(DownloadDataTable.oneDonwloadItem(cr, "trip.mp4"));
    }

    @Test
    public void scrollingAfterReturningBeforeTheListAnswersKeepsTheScreen() throws Exception {
        // Eight posts plus the three from the TSV make 11, so the first page holds 10 groups.
        for (int i = 1; i <= 8; i++) post(600 + i, 9100 + i, "f" + i + ".mp4||100||127.0.0.1||/p");
        start(10);
        server.stop(); // no answer comes back
        // Resuming sends a new list request that the stopped server never answers. The screen must
        // still become touchable, and the scroll afterwards leaves an empty list.
        controller.pause().resume();
        waitFor("answered", () -> (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
        scrollToEnd();
        assertEquals(0, list.getCount());
    }

    @Test
    public void fileCompleteInItsPostFolderIsNotQueuedAgain() throws Exception {
        // A 100-byte trip.mp4 sits in the post's folder, and a matching download row has status 3
        // and size 100.
        File folder = new File(Common.getIdStorage(), "new__9001_1_2");
        folder.mkdirs();
        Files.write(new File(folder, "trip.mp4").toPath(), new byte[100]);
        DownloadDataVO done = new DownloadDataVO();
        done.setDownloadData("127.0.0.1", 0, null, null, "/9001", "trip.mp4", 9001, "post 9001", "trip.mp4", 100, 3, -1, 0, 0, 0);
        DownloadDataTable.insert(cr, done);
        start(3);

        click(row(0), R.id.download_btn);
        // The click keeps status 3 and starts Storage without a post number, so getIntExtra
        // returns its default of 0.
        assertEquals(3, DownloadDataTable.oneDonwloadItem(cr, "trip.mp4").getStatus());
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("postnumber", 0));
    }
}
