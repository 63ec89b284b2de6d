/*
 * Exercises the stored tab of the Storage screen: a RecyclerView of post headers and their files,
 * built from the folders under Common.getIdStorage() and the matching LocalBuyData rows. setUp
 * clears FileProvider's root cache, starts the download service, stores Post7 with two files and
 * Post8 with one, and opens StorageFragmentActivity on menu_code 2. rows() renders the visible
 * rows as text for the assertions. The tests cover expanding, collapsing and playing, edit-mode
 * deletion, drag reordering, header taps after a collapse, posts of unfinished downloads, and
 * which screen's title bar the tabs act on.
 */
package co.kr.torrazo.psapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.activity.SettingActivity;
import co.kr.torrazo.psapp.activity.StorageFragmentActivity;
import co.kr.torrazo.psapp.common.Common;
import co.kr.torrazo.psapp.db.table.LocalBuyDataTable;
import co.kr.torrazo.psapp.model.LocalBuyDataVO;
import co.kr.torrazo.psapp.util.FTPServiceHandlerTest;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The stored tab of the Storage screen, over the files the downloads left in storage. */
@RunWith(RobolectricTestRunner.class)
public class StorageCategoryFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();
    private StorageFragmentActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // The cache is cleared before anything builds a content URI, so play URIs resolve against
        // this test's storage folder.
        freshFileProviderRoots();
        FTPServiceHandlerTest.startService(app, FTPServiceHandlerTest.launch(app), null);
        store("Post7", "a.mp4", 2000);
        store("Post7", "b.mp4", 2000);
        store("Post8", "c.mp4", 1000);
        activity = Robolectric.buildActivity(StorageFragmentActivity.class, new Intent().putExtra("menu_code", 2)).setup().get();
        list = activity.findViewById(R.id.storage_list);
        rows();
    }

    /** A downloaded file as the service leaves it: in storage/<post>/ and as a LocalBuyData row. */
    private void store(String post, String name, long modified) throws Exception {
        File dir = new File(Common.getIdStorage(), post);
        dir.mkdirs();
        // Each file holds the bytes of its own name, which is enough for it to exist with content.
        Files.write(new File(dir, name).toPath(), name.getBytes());
        // modified is in seconds and is multiplied by 1000 for milliseconds. Both Post7 calls set
        // the folder's time to 2000 s, and Post8's is 1000 s.
        dir.setLastModified(modified * 1000);
        LocalBuyDataVO row = new LocalBuyDataVO();
        row.setPostName(post);
        row.setFileName(name);
        row.setFtpFileName(name);
        // The stored path is the absolute path of the file inside its post folder.
        row.setLocalPath(dir + "/" + name);
        LocalBuyDataTable.insert(cr, row);
    }

    /** The shown rows: "[post]" for a post, the file name for a file. */
    private String rows() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.storage_item_title);
            // Headers carry storage_item_title; file rows show their name in the first child of
            // textLayOut.
            sb.append(title != null ? "[" + title.getText() + "]" : ((TextView) ((ViewGroup) list.getChildAt(i).findViewById(R.id.textLayOut)).getChildAt(0)).getText()).append(" ");
        }
        return sb.toString().trim();
    }

    /** The fragment on a page of the Storage screen's pager. */
    public static Fragment tab(StorageFragmentActivity activity, int page) {
        // Pager fragments are found by the tag "android:switcher:<pager id>:<page>"; page 0 is the
        // stored tab and page 1 the download tab.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
    }

    /** FileProvider keeps the roots it read first in a static cache; each test has its own storage folder. */
    public static void freshFileProviderRoots() throws Exception {
        // sCache is a private static field, so it is read by reflection with its access check
        // turned off.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void listsPostsExpandsCollapsesAndPlays() {
        assertEquals("[Post7] [Post8]", rows());
        list.getChildAt(0).performClick();
        String shown = rows();
        // The order of the two files within Post7 is not fixed, so either order is accepted.
        assertTrue(shown, shown.matches("\\[Post7] (a.mp4 b|b.mp4 a).mp4 \\[Post8]"));

        list.getChildAt(1).findViewById(R.id.streaming_btn).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // "[Post7] " is 8 characters, so substring(8, 13) is the first file name shown, which is
        // five characters long.
        assertEquals("content://torrazo.play.fileProvider/external/Torrazo/Download/Post7/" + shown.substring(8, 13), play.getDataString());

        // A second tap on the open header collapses it again.
        list.getChildAt(0).performClick();
        assertEquals("[Post7] [Post8]", rows());
    }

    @Test
    public void editModeDeletesTheCheckedPostsFilesAndRows() {
        activity.findViewById(R.id.left_btn_layout).performClick(); // 편집 in the title bar, on the shown 보관함 tab
        rows();
        assertTrue(((StorageCategoryFragment) tab(activity, 0)).isEdit);
        assertFalse(((DownloadFragment) tab(activity, 1)).isEdit);
        // The first row is the Post7 header. Deleting it removes the folder and both of its
        // LocalBuyData rows, leaving one row.
        list.getChildAt(0).findViewById(R.id.del_check).performClick();
        tab(activity, 0).getView().findViewById(R.id.delete).performClick();

        assertEquals("[Post8]", rows());
        assertFalse(new File(Common.getIdStorage(), "Post7").exists());
        assertTrue(new File(Common.getIdStorage(), "Post8/c.mp4").exists());
        assertEquals(1, LocalBuyDataTable.loadAll(cr).size());
    }

    @Test
    public void dragMovesAPostWithItsFiles() {
        // h is the header height. The press starts at y 10 and is held 600 ms to count as a long
        // press, then moves in 10 px steps to h + 30, below the second header, with rows() between
        // moves to let the layout settle.
        int h = list.getChildAt(0).getHeight();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // long press
        for (int y = 10; y <= h + 30; y += 10) { // down past Post8
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, 20, y, 0));
            rows();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 20, h + 30, 0));
        assertEquals("[Post8] [Post7]", rows());
        // Post7 is now second, and tapping it expands its files below it.
        list.getChildAt(1).performClick();
        String shown = rows();
        assertTrue(shown, shown.matches("\\[Post8] \\[Post7] (a.mp4 b|b.mp4 a).mp4"));
    }

    @Test
    public void headerTappedAfterAnEarlierPostCollapsedActsOnItsOwnPost() {
        list.getChildAt(0).performClick(); // Post7 opens its two files
        // Turning edit mode on and off rebinds every row. Collapsing Post7 afterwards must leave
        // the header at position 1 acting on Post8, whose single file plays on tap.
        activity.findViewById(R.id.left_btn_layout).performClick(); // edit mode on and off again binds every row anew
        activity.findViewById(R.id.left_btn_layout).performClick();
        rows();
        list.getChildAt(0).performClick(); // Post7 closes, Post8 moves up
        assertEquals("[Post7] [Post8]", rows());
        list.getChildAt(1).performClick(); // Post8 holds one file: it plays
        assertEquals("content://torrazo.play.fileProvider/external/Torrazo/Download/Post8/c.mp4", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void postOfAnUnfinishedDownloadIsNotListed() throws Exception {
        // Removes the stored posts, so only the folder of the unfinished download remains.
        for (String post : new String[] {"Post7", "Post8"}) {
            for (File f : new File(Common.getIdStorage(), post).listFiles()) f.delete();
            new File(Common.getIdStorage(), post).delete();
        }
        FTPServiceHandlerTest.queue(null, cr, 9, "x.bin", 3000, 4); // a stopped download
        // Post9 has a folder and a partial file but only a queue row with status 4 and no
        // LocalBuyData row, so the list shows nothing.
        new File(Common.getIdStorage(), "Post9").mkdirs();
        Files.write(new File(Common.getIdStorage(), "Post9/x.bin").toPath(), new byte[1000]);
        activity = Robolectric.buildActivity(StorageFragmentActivity.class, new Intent().putExtra("menu_code", 2)).setup().get();
        list = activity.findViewById(R.id.storage_list);
        assertEquals("", rows());
    }

    @Test
    public void tabsWorkTheTitleBarOfTheirOwnScreen() {
        // The Storage activity is created first, then a SettingActivity is created before Storage
        // starts. The edit toggle must still reach Storage's own tab and change its left button to
        // the done label.
        ActivityController<StorageFragmentActivity> c =
                Robolectric.buildActivity(StorageFragmentActivity.class, new Intent().putExtra("menu_code", 2)).create();
        Robolectric.buildActivity(SettingActivity.class).create(); // another screen is made before the tabs are
        StorageFragmentActivity again = c.start().resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        again.findViewById(R.id.left_btn_layout).performClick();
        assertTrue(((StorageCategoryFragment) tab(again, 0)).isEdit);
        assertEquals("완료", again.getLeftButton().getText().toString());
        // setLastUpdatedLabel returns a label starting with the last-updated prefix.
        assertTrue(((StorageCategoryFragment) tab(again, 0)).setLastUpdatedLabel("storage").startsWith("마지막 갱신 : "));
    }
}
