/*
 * Tests TransRequestActivity. After it loads its URL, the page fills it by calling
 * TransRequestFileData once for each post. The file string of a post holds files separated by "*",
 * and each file has fields separated by "||". The groups are built when pageFinished runs, and the
 * file rows appear when a group is expanded. Download clicks queue rows in DownloadDataTable and
 * start a run in the bound service. Handler messages then move each row's labels along. The
 * helpers and the stored user come from BuyListsTest. The tall-screen qualifier gives the
 * expandable list room to draw its rows.
 */
package co.kr.torrazo.psapp.activity;

import static co.kr.torrazo.psapp.activity.BuyListsTest.bindDownloadService;
import static co.kr.torrazo.psapp.activity.BuyListsTest.bridge;
import static co.kr.torrazo.psapp.activity.BuyListsTest.confirm;
import static co.kr.torrazo.psapp.activity.BuyListsTest.groups;
import static co.kr.torrazo.psapp.activity.BuyListsTest.idle;
import static co.kr.torrazo.psapp.activity.BuyListsTest.pageFinished;
import static co.kr.torrazo.psapp.activity.BuyListsTest.row;
import static co.kr.torrazo.psapp.activity.BuyListsTest.send;
import static co.kr.torrazo.psapp.activity.BuyListsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.db.table.DownloadDataTable;
import co.kr.torrazo.psapp.db.table.LocalBuyDataTable;
import co.kr.torrazo.psapp.model.DownloadDataVO;
import co.kr.torrazo.psapp.model.LocalBuyDataVO;
import co.kr.torrazo.psapp.util.FTPServiceHandler;
import co.kr.torrazo.psapp.util.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Transfer requests, filled by their page through the bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TransRequestActivityTest {
    @Test
    public void listsThePageRequestsAndDownloadsPlaysDeletes() {
        Application app = RuntimeEnvironment.getApplication();
        // Collects each download run started by the bound service, so the test can count them.
        List<Runnable> runs = new ArrayList<>();
        bindDownloadService(runs);
        BuyListsTest.storeUser();
        new PreferencesManager(app).seNetworkCk(true);
        String url = "http://m.webhard.example/_android/_gettransrequestdata.php?nUserNumber=1001";
        TransRequestActivity a = Robolectric.buildActivity(TransRequestActivity.class,
                new Intent(app, TransRequestActivity.class).putExtra("URL", url)).setup().get();
        idle();
        assertEquals(url, shadowOf(a.mWebView).getLastLoadedUrl());
        shadowOf(a).clearStartedServices(); // Robolectric lists the bindings here too

        // The fifth field, present only on conv.mp4, is the stream that the play button opens.
        bridge(a).TransRequestFileData(9101, 3, "변환 영상", "conv.mp4||4096||127.0.0.1||/9101||rtsp://stream.example/conv.mp4");
        bridge(a).TransRequestFileData(9102, 3, "변환 강의", "lecture.mp4||2048||127.0.0.1||/9102");
        pageFinished(a, url);
        assertEquals(2, groups(a));
        // Building the list also starts FTPServiceHandler.
        assertEquals(FTPServiceHandler.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());

        // Expanding the group creates the file rows that the next lines look up by name.
        row(a, "변환 영상").findViewById(R.id.btn_seefile).performClick();
        idle();
        row(a, "conv.mp4").findViewById(R.id.btn_download).performClick();
        // The click queues a row with status 1 under the post number of its group.
        DownloadDataVO queued = DownloadDataTable.loadFromPath(app.getContentResolver(), "conv.mp4");
        assertEquals(1, queued.getStatus());
        assertEquals(9101, queued.getPostNumber());
        assertEquals("the service started a download run", 1, runs.size());

        row(a, "conv.mp4").findViewById(R.id.btn_play).performClick();
        assertEquals(Uri.parse("rtsp://stream.example/conv.mp4"), shadowOf(a).getNextStartedActivity().getData());
        ExpandableListView list = a.findViewById(R.id.expandablelistview); // conv.mp4's row recycled for a file with no stream
        // Draws group 1's first child, lecture.mp4, into the view that conv.mp4 used. Play must
        // then act on the newly drawn file, so it shows a toast and starts nothing.
        View recycled = list.getExpandableListAdapter().getChildView(1, 0, true, row(a, "conv.mp4"), list);
        assertEquals("drawing a row with no stream shows no toast", 0, ShadowToast.shownToastCount());
        recycled.findViewById(R.id.btn_play).performClick();
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        assertEquals("스트리밍 파일이 없습니다.", ShadowToast.getTextOfLatestToast());
        BuyListsTest.otherSitesOpenOutside(a, url + "&page=2");

        // A long click on a group asks for confirmation. Confirming loads the delete URL, carrying
        // the user number and this post's number, 9102.
        row(a, "변환 강의").performLongClick();
        confirm("컨텐츠를 삭제하시겠습니까?");
        assertEquals("http://android.filesite.example/_android/_buydatadelete.php?nUserNumber=1001&buyNumber=9102",
                shadowOf(a.mWebView).getLastLoadedUrl());
    }

    @Test
    public void fileStatesFollowEachFileNotItsFolder() {
        Application app = RuntimeEnvironment.getApplication();
        bindDownloadService(new ArrayList<Runnable>());
        BuyListsTest.storeUser();
        new PreferencesManager(app).seNetworkCk(true);
        String url = "http://m.webhard.example/_android/_gettransrequestdata.php?nUserNumber=1001";
        TransRequestActivity a = Robolectric.buildActivity(TransRequestActivity.class,
                new Intent(app, TransRequestActivity.class).putExtra("URL", url)).setup().get();
        idle();
        // All three files share the path /9101, but each label has to follow its own state. a.mp4
        // has a stored local row with status 3, c.mp4 is queued with status 2, and b.mp4 has no
        // row, so the three rows show three different labels.
        LocalBuyDataVO stored = new LocalBuyDataVO(); // as the service leaves a fetched file
        stored.setFtpPath("/9101");
        stored.setFtpFileName("a.mp4");
        stored.setStatus(3);
        LocalBuyDataTable.insert(app.getContentResolver(), stored);
        DownloadDataVO queued = new DownloadDataVO();
        queued.setFtpPath("/9101");
        queued.setFtpFileName("c.mp4");
        queued.setStatus(2);
        DownloadDataTable.insert(app.getContentResolver(), queued);
        bridge(a).TransRequestFileData(9101, 3, "변환 영상", "a.mp4||4096||127.0.0.1||/9101*b.mp4||2048||127.0.0.1||/9101*c.mp4||1024||127.0.0.1||/9101");
        pageFinished(a, url); // a converted post with a stored file opens by itself
        assertEquals("재다운로드 다운로드 대기중", text(row(a, "a.mp4"), R.id.btn_download) + " " + text(row(a, "b.mp4"), R.id.btn_download)
                + " " + text(row(a, "c.mp4"), R.id.btn_download));
        row(a, "b.mp4").findViewById(R.id.btn_download).performClick(); // runs
        row(a, "a.mp4").findViewById(R.id.btn_download).performClick(); // c.mp4's row was drawn last
        // a.mp4 now shows the waiting label on both its button and its text, while c.mp4's text
        // stays empty. The state is written to the row that was clicked, not to the row drawn
        // last.
        assertEquals("대기중 대기중 ", text(row(a, "a.mp4"), R.id.btn_download) + " " + text(row(a, "a.mp4"), R.id.txt_download)
                + " " + text(row(a, "c.mp4"), R.id.txt_download));

        // The activity's handler drives the labels. The downstart message changes b.mp4's button
        // to the pause label, and downsuccess changes it to the redownload label.
        send(a.mHandler, "downstart", "b.mp4");
        assertEquals("일시정지", text(row(a, "b.mp4"), R.id.btn_download));
        send(a.mHandler, "downsuccess", "b.mp4");
        assertEquals("재다운로드", text(row(a, "b.mp4"), R.id.btn_download));

        // The group opened by itself, so this click closes it and its button switches to the
        // closed label.
        row(a, "변환 영상").findViewById(R.id.btn_seefile).performClick();
        idle();
        assertFalse("the user closes it", ((ExpandableListView) a.findViewById(R.id.expandablelistview)).isGroupExpanded(0));
        assertEquals("파일보기▼", text(row(a, "변환 영상"), R.id.btn_seefile));
    }
}
