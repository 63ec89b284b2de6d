/*
 * Tests the page's BuyData call on the JavaScriptExtention that a portal MyWebViewActivity
 * registers as "android", after the bridge's Login has stored the user with FTP id, password and
 * port, and the network preference is on. A mode of "0" queues files in DownloadDataTable and
 * opens StorageFragmentActivity once; "1" plays a stream, offers a list or shows a toast. Free
 * space and network checks can stop a download with a dialog before anything is queued. Results
 * are read from the content resolver, Robolectric's started-activity queue and the latest toast or
 * dialog.
 */
package co.kr.torrazo.psapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import co.kr.torrazo.psapp.activity.MyWebViewActivity;
import co.kr.torrazo.psapp.activity.SettingActivity;
import co.kr.torrazo.psapp.activity.StorageFragmentActivity;
import co.kr.torrazo.psapp.db.table.DownloadDataTable;
import co.kr.torrazo.psapp.db.table.LocalBuyDataTable;
import co.kr.torrazo.psapp.model.DownloadDataVO;
import co.kr.torrazo.psapp.model.LocalBuyDataVO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The page's BuyData call on the portal's bridge, after the page's Login. */
@RunWith(RobolectricTestRunner.class)
public class BuyDataTest {
    private static final String TWO = "a.mp4||1000||127.0.0.1||/post7||http://stream.example/a*b.mp4||2000||127.0.0.1||/post7";
    private MyWebViewActivity web;
    private JavaScriptExtention page;
    private ContentResolver cr;

    @Before
    public void setUp() {
        web = Robolectric.buildActivity(MyWebViewActivity.class).setup().get();
        cr = web.getContentResolver();
        page = (JavaScriptExtention) shadowOf(web.mWebView).getJavascriptInterface("android");
        page.Login("1001", "kim", "Kim", "key", "ftpkim", "ftppw", 2121);
        // Network preference on, so the download tests are not stopped by the mobile-network
        // check; the last test turns it off.
        new PreferencesManager(web).seNetworkCk(true);
    }

    /**
     * Idles the main looper first so a start posted to it has happened; each call removes the
     * intent it returns, so a second call giving null shows nothing else was started.
     */
    private Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getNextStartedActivity();
    }

    @Test
    public void downloadQueuesEachFileAndOpensStorageOnTheDownloadTab() {
        page.BuyData(7, "Post7", "2026-12-31", "0", TWO, "http://img.example/7.jpg");

        List<DownloadDataVO> rows = new ArrayList<>(DownloadDataTable.loadAll(cr));
        // Rows keep list order: a.mp4 is first with status 1 and the Login's FTP id ftpkim and
        // port 2121, and b.mp4 follows with status 2 and the post name given to BuyData.
        assertEquals(2, rows.size());
        assertEquals("a.mp4 1 /post7 ftpkim 2121", rows.get(0).getFtpFileName() + " " + rows.get(0).getStatus() + " "
                + rows.get(0).getFtpPath() + " " + rows.get(0).getId() + " " + rows.get(0).getPort());
        assertEquals("b.mp4 2 Post7", rows.get(1).getFileName() + " " + rows.get(1).getStatus() + " " + rows.get(1).getPostName());
        Intent storage = started();
        assertEquals(StorageFragmentActivity.class.getName(), storage.getComponent().getClassName());
        assertEquals(7, storage.getIntExtra("postnumber", 0));
        assertEquals(null, started()); // opened once, not once a file
        // The purchase goes into the bridge's buy list once, not once per file.
        assertEquals(1, page.getBuyList().size());
    }

    @Test
    public void aStoredFileIsNotQueuedAgain() {
        // A local purchase row with FTP file name a.mp4 makes BuyData skip that file, so b.mp4 is
        // the only row and, being first in the queue, takes status 1.
        LocalBuyDataVO stored = new LocalBuyDataVO();
        stored.setFtpFileName("a.mp4");
        LocalBuyDataTable.insert(cr, stored);
        page.BuyData(7, "Post7", "2026-12-31", "0", TWO, "x");

        List<DownloadDataVO> rows = new ArrayList<>(DownloadDataTable.loadAll(cr));
        assertEquals(1, rows.size());
        assertEquals("b.mp4 1", rows.get(0).getFtpFileName() + " " + rows.get(0).getStatus());
    }

    @Test
    public void playOpensTheStreamOrAListOrSaysThereIsNone() {
        // One entry with a stream URL is opened straight away as an ACTION_VIEW intent on that
        // URL.
        page.BuyData(7, "Post7", "2026-12-31", "1", "a.mp4||1000||127.0.0.1||/post7||http://stream.example/a", "x");
        Intent play = started();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://stream.example/a", play.getDataString());

        // Two entries instead give a list dialog with one item per entry.
        page.BuyData(7, "Post7", "2026-12-31", "1", TWO, "x");
        assertEquals(2, ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getAdapter().getCount());

        // An empty file list only shows a toast, and no activity is started.
        page.BuyData(8, "Post8", "2026-12-31", "1", "", "x");
        assertEquals("바로보기 자료 정보가 없습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, started());
    }

    @Test
    public void noSpaceOrMobileNetworkNotAllowedShowsDialogs() {
        // A size of 9000000000000000000 bytes is above any free space, so a dialog appears and no
        // row is queued.
        page.BuyData(7, "Post7", "2026-12-31", "0", "big.mp4||9000000000000000000||127.0.0.1||/post7", "x");
        assertEquals("용량이 부족합니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(DownloadDataTable.loadAll(cr).isEmpty());

        new PreferencesManager(web).seNetworkCk(false); // the run's network is mobile
        page.BuyData(7, "Post7", "2026-12-31", "0", TWO, "x");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("설정에서 이동통신망 사용 허용을 체크해 주세요.", shadowOf(dialog).getMessage().toString());
        // The dialog's positive button opens SettingActivity with menu_code 5, and still nothing
        // is queued.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent settings = started();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(5, settings.getIntExtra("menu_code", 0));
        assertTrue(DownloadDataTable.loadAll(cr).isEmpty());
    }
}
