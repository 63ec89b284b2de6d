/*
 * Checks the local data list, built from LocalBuyData rows and the files stored under the id
 * storage root. The stored helper writes a row and, if asked, a 100-byte file under a folder named
 * after the post. Opening the screen builds one group per post. The first test plays a file
 * through the file provider and deletes a post; the second covers an empty table, a row with no
 * file and a delete with no saved user.
 */
package co.kr.torrazo.psapp.activity;

import static co.kr.torrazo.psapp.activity.BuyListsTest.confirm;
import static co.kr.torrazo.psapp.activity.BuyListsTest.groups;
import static co.kr.torrazo.psapp.activity.BuyListsTest.idle;
import static co.kr.torrazo.psapp.activity.BuyListsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.fragment.StorageCategoryFragmentTest;
import co.kr.torrazo.psapp.common.Common;
import co.kr.torrazo.psapp.db.table.LocalBuyDataTable;
import co.kr.torrazo.psapp.model.LocalBuyDataVO;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The local data list, from the LocalBuyData rows and the files under the storage root. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class LocalDataListViewActivityTest {
    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    /** A downloaded file as FTPServiceHandler leaves it: storage/<post>/<file> and its LocalBuyData row. */
    private File stored(int post, String postName, String name, boolean onDisk) throws Exception {
        File file = new File(Common.getIdStorage() + "/" + postName + "/" + name);
        if (onDisk) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[100]);
        }
        LocalBuyDataVO vo = new LocalBuyDataVO();
        vo.setPostNumber(post);
        vo.setPostName(postName);
        vo.setFileName(name);
        vo.setFtpFileName(name);
        vo.setFileSize(100);
        vo.setStatus(3);
        vo.setLocalPath(file.getPath());
        LocalBuyDataTable.insert(cr, vo);
        return file;
    }

    private LocalDataListViewActivity open() {
        // The list is built while the screen opens; idle() lets the posted work finish.
        LocalDataListViewActivity a = Robolectric.buildActivity(LocalDataListViewActivity.class).setup().get();
        idle();
        return a;
    }

    @Test
    public void listsPostsPlaysThroughFileProviderAndDeletesOnLongPress() throws Exception {
        StorageCategoryFragmentTest.freshFileProviderRoots();
        // A saved user is needed for deletes; the second test leaves it out and the delete is
        // refused.
        BuyListsTest.storeUser();
        stored(9001, "여름 여행 영상", "trip.mp4", true);
        File l1 = stored(9002, "강의 모음", "lesson1.mp4", true);
        stored(9002, "강의 모음", "lesson2.mp4", true);
        LocalDataListViewActivity a = open();

        // Three files in two posts give two groups.
        assertEquals(2, groups(a));
        row(a, "강의 모음").findViewById(R.id.area_touch).performClick();
        // Both posts are expanded, so their file rows are laid out.
        row(a, "여름 여행 영상").findViewById(R.id.area_touch).performClick();
        idle();
        // Finds the row or fails, which proves lesson2.mp4 is listed.
        row(a, "lesson2.mp4");
        row(a, "trip.mp4").findViewById(R.id.btn_play).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The file is passed as a content URI from the app's provider, with its MIME type set.
        assertEquals("torrazo.play.fileProvider", play.getData().getAuthority());
        assertEquals("video/mp4", play.getType());
        // The viewer gets read access to the URI through the grant flag.
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Deleting a post removes its rows from the table and its files from disk, and leaves the
        // other post.
        row(a, "강의 모음").findViewById(R.id.area_touch).performLongClick();
        confirm("컨텐츠를 삭제하시겠습니까?");
        assertEquals(1, groups(a));
        assertEquals(1, LocalBuyDataTable.loadAll(cr).size());
        assertFalse(l1.exists());
    }

    @Test
    public void noRowsMissingFileAndNoUser() throws Exception {
        open();
        // With no rows, the screen shows a toast saying there is no downloaded data.
        assertEquals("다운로드 자료가 없습니다.", ShadowToast.getTextOfLatestToast());

        // The row exists, but its file is not on disk.
        stored(9001, "여름 여행 영상", "trip.mp4", false);
        LocalDataListViewActivity a = open();
        row(a, "여름 여행 영상").findViewById(R.id.area_touch).performClick();
        idle();
        row(a, "trip.mp4").findViewById(R.id.btn_play).performClick();
        // Playing a missing file starts nothing and shows a toast instead.
        assertEquals("재생안됨", ShadowToast.getTextOfLatestToast());

        row(a, "여름 여행 영상").findViewById(R.id.area_touch).performLongClick();
        confirm("컨텐츠를 삭제하시겠습니까?");
        // With no saved user, the delete is refused with a toast, and the row stays in the table.
        assertEquals("사용자 정보가 없습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, LocalBuyDataTable.loadAll(cr).size());
    }
}
