/*
 * Exercises the download tab of the Storage screen against a real local FTP server and the
 * download service, both started through FTPServiceHandlerTest helpers. Each test queues files on
 * the FTP home with a status, and open() builds StorageFragmentActivity on menu_code 2 for post 7.
 * rows() and button() read the visible rows after idling the looper, and await polls for the
 * background transfers. The tests check grouping by post, the move of fetched files into
 * LocalBuyData, and the cancel, retry, pause, resume and remove actions that the row buttons send
 * to the service.
 */
package co.kr.torrazo.psapp.fragment;

import static co.kr.torrazo.psapp.fragment.StorageCategoryFragmentTest.tab;
import static co.kr.torrazo.psapp.util.FTPServiceHandlerTest.await;
import static co.kr.torrazo.psapp.util.FTPServiceHandlerTest.queue;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.activity.StorageFragmentActivity;
import co.kr.torrazo.psapp.common.Common;
import co.kr.torrazo.psapp.db.table.DownloadDataTable;
import co.kr.torrazo.psapp.db.table.LocalBuyDataTable;
import co.kr.torrazo.psapp.util.FTPServiceHandler;
import co.kr.torrazo.psapp.util.FTPServiceHandlerTest;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.WebhardApiServer;

/** The download tab of the Storage screen, bound to the running download service. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();
    private FtpServer ftp;
    private File home;
    private WebhardApiServer api; // answers the thumbnails' image requests
    private StorageFragmentActivity activity;
    private ExpandableListView list;
    private FTPServiceHandler service;

    @Before
    public void setUp() throws Exception {
        api = new WebhardApiServer().asJavaProxy();
        home = Files.createTempDirectory("ftphome").toFile();
        // The FTP server is running before the service starts, so queued files have a source;
        // tearDown stops it.
        ftp = FTPServiceHandlerTest.startFtp(home, cr);
        // The service handle is kept so a test can check when the run ends.
        service = FTPServiceHandlerTest.startService(app, FTPServiceHandlerTest.launch(app), null);
    }

    @After
    public void tearDown() {
        ftp.stop();
        api.close();
    }

    /** Opens Storage on the download tab as BuyData does. */
    private void open() {
        // The same extras the transfer tab sends when it opens Storage: post number and button
        // text.
        Intent i = new Intent(app, StorageFragmentActivity.class).putExtra("menu_code", 2).putExtra("postnumber", 7).putExtra("btnTxt", "다운로드");
        activity = Robolectric.buildActivity(StorageFragmentActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.down_list);
    }

    /** The shown rows: "[post]" for a group, "file:button:progress" for a file. */
    private String rows() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            TextView title = v.findViewById(R.id.down_item_title), name = v.findViewById(R.id.txt_filename);
            sb.append(title != null ? "[" + title.getText() + "]" : name.getText() + ":" + ((TextView) v.findViewById(R.id.btn_download)).getText()
                    + ":" + ((TextView) v.findViewById(R.id.down_txt_download)).getText()).append(" ");
        }
        return sb.toString().trim();
    }

    /**
     * Re-reads the rows first and returns null when no visible row shows the file.
     */
    private Button button(String file) {
        rows();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txt_filename);
            if (name != null && name.getText().toString().equals(file)) return list.getChildAt(i).findViewById(R.id.btn_download);
        }
        return null;
    }

    @Test
    public void showsQueueGroupedByPostWithProgressUntilFetched() throws Exception {
        // queue takes the FTP home, post number, file name, size and status. In these tests 1 is
        // the active file, 2 a waiting one and 4 a stopped one.
        queue(home, cr, 7, "a.bin", 400000, 1);
        queue(home, cr, 7, "b.bin", 4000, 2);
        queue(home, cr, 8, "c.bin", 5000, 2);
        open();

        String shown = rows(); // the first progress may already be in on a busy machine
        // The active file's progress text may still be empty or may already show a percentage; the
        // await after it requires the percentage.
        assertTrue(shown, shown.matches("\\[Post7] a\\.bin:일시정지:(\\d+%)? b\\.bin:대기중: \\[Post8]"));
        await(() -> rows().matches("\\[Post7] a\\.bin:일시정지:\\d+% b\\.bin:대기중: \\[Post8]"));
        // All three files end up in LocalBuyData and the queue table empties, so Post8's waiting
        // c.bin is fetched too.
        await(() -> LocalBuyDataTable.loadAll(cr).size() == 3);
        assertEquals(0, DownloadDataTable.loadAll(cr).size());
    }

    @Test
    public void finishedFileLeavesItsGroupWhileTheOthersStayShown() throws Exception {
        queue(home, cr, 7, "a.bin", 400000, 1);
        queue(home, cr, 7, "b.bin", 4000, 4); // stopped, not fetched
        queue(home, cr, 8, "c.bin", 5000, 4);
        open();
        // Once a.bin is fetched its row leaves Post7, and only the stopped rows stay shown.
        await(() -> LocalBuyDataTable.loadFromPath(cr, "a.bin") != null);
        await(() -> rows().equals("[Post7] b.bin:다운로드: [Post8]"));
    }

    @Test
    public void buttonsCancelRetryResumePauseThroughTheService() throws Exception {
        byte[] a = queue(home, cr, 7, "a.bin", 400000, 1);
        queue(home, cr, 7, "b.bin", 4000, 2);
        // A null home writes nothing to the server, so m.bin fails when its turn comes.
        queue(null, cr, 7, "m.bin", 3000, 2); // not on the server yet
        open();
        File local = new File(Common.getSdcardStorage() + "/Post7/a.bin");
        await(() -> local.length() > 0);

        button("a.bin").performClick(); // with files waiting: cancel, the queue goes on (m.bin fails)
        await(() -> {
            // as the service's next message would: the adapter drops a finished row while binding it
            ((BaseExpandableListAdapter) list.getExpandableListAdapter()).notifyDataSetChanged();
            // The regex extracts m.bin's button text; it reads "다운로드" once the failed row has been
            // rebound.
            return "다운로드".equals(rows().replaceAll(".*m\\.bin:(\\S*):.*", "$1"));
        });
        assertEquals("다운로드", button("a.bin").getText().toString());
        assertFalse(local.exists());
        // The cancelled file's partial copy is deleted and its queue row is set to status 4.
        assertEquals(4, DownloadDataTable.loadFromPath(cr, "a.bin").getStatus());

        // The file now exists on the server, so the retry can fetch it into LocalBuyData.
        Files.write(new File(home, "post7/m.bin").toPath(), new byte[3000]);
        button("m.bin").performClick(); // retry
        await(() -> LocalBuyDataTable.loadFromPath(cr, "m.bin") != null);

        button("a.bin").performClick(); // start again
        await(() -> local.length() > 0);
        button("a.bin").performClick(); // pause
        // The pause is verified by the local file length staying the same across a further 300 ms.
        Thread.sleep(300);
        long held = local.length();
        Thread.sleep(300);
        assertEquals(held, local.length());
        assertEquals("다운로드", button("a.bin").getText().toString());

        button("a.bin").performClick(); // resume
        await(() -> LocalBuyDataTable.loadFromPath(cr, "a.bin") != null);
        // The resumed transfer must yield exactly the bytes that were queued.
        assertArrayEquals(a, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void takingAWaitingFileOffTheQueueLeavesTheRunningOneGoing() throws Exception {
        queue(home, cr, 7, "a.bin", 400000, 1);
        queue(home, cr, 7, "b.bin", 4000, 2);
        open();
        File local = new File(Common.getSdcardStorage() + "/Post7/a.bin");
        await(() -> local.length() > 0);

        // The waiting b.bin is taken off the queue with status 0, while a.bin still completes and
        // the service run then ends.
        button("b.bin").performClick();
        assertEquals("다운로드", button("b.bin").getText().toString());
        assertEquals(0, DownloadDataTable.loadFromPath(cr, "b.bin").getStatus());
        await(() -> LocalBuyDataTable.loadFromPath(cr, "a.bin") != null);
        await(() -> !service.isRunning()); // the run ends before the server stops
    }

    @Test
    public void editModeDeletesCheckedPostsRows() throws Exception {
        queue(home, cr, 7, "a.bin", 400000, 1);
        queue(home, cr, 8, "c.bin", 5000, 2);
        open();
        File local = new File(Common.getSdcardStorage() + "/Post7/a.bin");
        await(() -> local.length() > 0);

        activity.findViewById(R.id.left_btn_layout).performClick(); // 편집 in the title bar, on the shown 다운로드 tab
        assertTrue(((DownloadFragment) tab(activity, 1)).isEdit);
        assertFalse(((StorageCategoryFragment) tab(activity, 0)).isEdit);
        // Checking the first row, the Post7 header, and deleting removes a.bin's queue row and its
        // partial file. Post8's c.bin still downloads, and the title bar returns to its edit
        // label.
        list.getChildAt(0).findViewById(R.id.del_check).performClick();
        tab(activity, 1).getView().findViewById(R.id.delete).performClick();
        assertEquals("[Post8]", rows().substring(0, 7));
        assertEquals(null, DownloadDataTable.loadFromPath(cr, "a.bin"));
        await(() -> !local.exists() && LocalBuyDataTable.loadFromPath(cr, "c.bin") != null);
        assertEquals("편집", ((TextView) activity.findViewById(R.id.leftText)).getText().toString());
    }
}
