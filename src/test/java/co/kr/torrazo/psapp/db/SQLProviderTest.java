/*
 * Tests the five local tables through the application's ContentResolver, calling the same static
 * table helpers that the screens call. Each test inserts rows, reads them back, changes them and
 * removes them, checking the provider's answer at every step.
 */
package co.kr.torrazo.psapp.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;

import co.kr.torrazo.psapp.common.Common;
import co.kr.torrazo.psapp.db.table.AllianceTable;
import co.kr.torrazo.psapp.db.table.DownloadDataTable;
import co.kr.torrazo.psapp.db.table.LocalBuyDataTable;
import co.kr.torrazo.psapp.db.table.StreamingTable;
import co.kr.torrazo.psapp.db.table.UserDataTable;
import co.kr.torrazo.psapp.model.AllianceInfo;
import co.kr.torrazo.psapp.model.DownloadDataVO;
import co.kr.torrazo.psapp.model.LocalBuyDataVO;
import co.kr.torrazo.psapp.model.StreamingInfo;
import co.kr.torrazo.psapp.model.UserDataVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The five tables through the ContentResolver, as the table classes call them. */
@RunWith(RobolectricTestRunner.class)
public class SQLProviderTest {
    /**
     * Robolectric's application resolver, which reaches the app's own provider.
     */
    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void userRowInsertQueryUpdateDelete() {
        UserDataTable.insert(cr, new UserDataVO("1001", "kim", "Kim", "key", "ftpkim", "ftppw", 2121));
        UserDataVO user = UserDataTable.findUser(cr);
        assertEquals("1001", user.getsUserNumber());
        assertEquals(2121, user.getnFtpPort());

        UserDataVO changed = new UserDataVO("1001", "lee", "Lee", "key2", "ftplee", "pw2", 2122);
        // The update is matched by the ID from the row that was read back. The count of 1 that
        // follows shows the row was replaced, not added.
        changed.setID(user.getID());
        UserDataTable.update(cr, changed);
        assertEquals("lee", UserDataTable.findUser(cr).getsUserID());
        assertEquals(1, UserDataTable.loadAll(cr).size());

        UserDataTable.delete(cr, changed);
        assertNull(UserDataTable.findUser(cr));
    }

    @Test
    public void downloadAndLocalRows() {
        new Common(RuntimeEnvironment.getApplication()); // the storage setting, as each screen sets it up
        DownloadDataVO down = new DownloadDataVO();
        down.setFtpFileName("a.mp4");
        down.setFileName("a.mp4");
        down.setPostNumber(9001);
        down.setStatus(1);
        DownloadDataTable.insert(cr, down);
        assertEquals("a.mp4", DownloadDataTable.loadOne(cr).getFileName());
        assertEquals(1, LocalBuyDataTable.DownFileState(cr, "a.mp4")); // no local rows: the queued state
        // Once the status is 4, loadOne no longer returns this row.
        down.setStatus(4);
        DownloadDataTable.update(cr, down);
        assertNull(DownloadDataTable.loadOne(cr));
        DownloadDataTable.delete(cr, down);
        assertEquals(0, DownloadDataTable.loadAll(cr).size());

        // Built from the download row, it keeps the file name a.mp4 and post number 9001 that the
        // lookup and deletePost below depend on.
        LocalBuyDataVO local = new LocalBuyDataVO(down);
        local.setLocalPath("/storage/9001");
        LocalBuyDataTable.insert(cr, local);
        assertEquals("/storage/9001", LocalBuyDataTable.loadFromPath(cr, "a.mp4").getLocalPath());
        LocalBuyDataTable.deletePost(cr, 9001);
        assertNull(LocalBuyDataTable.loadFromPath(cr, "a.mp4"));
    }

    @Test
    public void playAndAllianceCounts() {
        StreamingTable.insert(cr, new StreamingInfo().setFileName("a.mp4").setCnt(1));
        StreamingInfo played = StreamingTable.loadFromPath(cr, "a.mp4");
        // The stored count is changed through update and read back by file name: 1 becomes 2.
        played.setCnt(2);
        StreamingTable.update(cr, played);
        assertEquals(2, StreamingTable.StreamingCnt(cr, "a.mp4"));

        AllianceInfo info = new AllianceInfo();
        info.setFileName("p.zip").setCnt(1);
        AllianceTable.insert(cr, info);
        // The current count plus one is written back, so 1 becomes 2.
        info.setCnt(AllianceTable.AllianceCnt(cr, "p.zip") + 1);
        AllianceTable.AllianceCnt_update(cr, info);
        assertEquals(2, AllianceTable.AllianceCnt(cr, "p.zip"));
    }
}
