package co.kr.torrazo.psapp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;

import co.kr.torrazo.psapp.activity.IntroActivity;
import co.kr.torrazo.psapp.activity.StorageFragmentActivity;
import co.kr.torrazo.psapp.common.Common;
import co.kr.torrazo.psapp.common.SDMemoryCheck;
import co.kr.torrazo.psapp.db.table.DownloadDataTable;
import co.kr.torrazo.psapp.db.table.LocalBuyDataTable;
import co.kr.torrazo.psapp.db.table.UserDataTable;
import co.kr.torrazo.psapp.model.DownloadDataVO;
import co.kr.torrazo.psapp.model.LocalBuyDataVO;
import co.kr.torrazo.psapp.model.UserDataVO;
import co.kr.torrazo.psapp.network.NetworkConnectionStateMoniter;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpStatistics;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetwork;

/**
 * The FTP download service, against Apache FtpServer on 127.0.0.1. Pause, restart and cancel
 * are driven through the download tab's buttons in DownloadFragmentTest.
 */
@RunWith(RobolectricTestRunner.class)
public class FTPServiceHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();
    private FtpServer ftp;
    private File home;
    /**
     * The service intent IntroActivity started; every test builds its service from it.
     */
    private Intent si;
    /**
     * Filled by the handler in start() in delivery order; several tests compare it with an exact
     * list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        home = Files.createTempDirectory("ftphome").toFile();
        ftp = startFtp(home, cr);
        si = launch(app);
    }

    @After
    public void tearDown() {
        ftp.stop();
    }

    /** Apache FtpServer on 127.0.0.1 (free port, 200 KB/s) serving home; the stored user carries its login and port. */
    public static FtpServer startFtp(File home, ContentResolver cr) throws Exception {
        FtpServerFactory sf = new FtpServerFactory();
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port, which is read back from the listener once the
        // server has started.
        lf.setPort(0);
        sf.addListener("default", lf.createListener());
        BaseUser u = new BaseUser();
        u.setName("ftpkim");
        u.setPassword("ftppw");
        u.setHomeDirectory(home.getAbsolutePath());
        // The 200000 download limit makes a 400000-byte file take about 2 s, long enough for tests
        // that act during a transfer.
        u.setAuthorities(Collections.singletonList(new TransferRatePermission(200000, 0)));
        sf.getUserManager().save(u);
        FtpServer server = sf.createServer();
        server.start();
        // The real port is only known after start, so the user row is written here with it rather
        // than before.
        int port = ((DefaultFtpServer) server).getListener("default").getPort();
        UserDataTable.insert(cr, new UserDataVO("1", "kim", "Kim", "key", "ftpkim", "ftppw", port));
        return server;
    }

    /** The launcher with its permissions granted; returns the service intent it started. */
    public static Intent launch(Application app) {
        // Robolectric's ActivityManager is given a single running task whose top activity is
        // StorageFragmentActivity.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, StorageFragmentActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Network preference on, so downloads are allowed on the mobile network this run reports.
        new PreferencesManager(app).seNetworkCk(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_EXTERNAL_STORAGE);
        // IntroActivity's setup starts the service; the intent is taken from Robolectric's
        // started-service queue and the service is not run yet.
        return shadowOf(Robolectric.buildActivity(IntroActivity.class).setup().get()).getNextStartedService();
    }

    /** Creates and starts the service from the launcher's intent; binding hands out its binder. */
    public static FTPServiceHandler startService(Application app, Intent si, Handler handler) {
        ServiceController<FTPServiceHandler> c = Robolectric.buildService(FTPServiceHandler.class, si);
        // Registers this service's own binder for bindService on FTPServiceHandler, so anything
        // binding to it during the test reaches this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FTPServiceHandler.class), c.get().onBind(si));
        // The handler is set before create and startCommand, so it is in place before the service
        // starts working.
        c.get().setHandler(handler);
        return c.create().startCommand(0, 1).get();
    }

    /** Queues a file of a post as BuyData does; with home given, the FTP server holds it (random bytes). */
    public static byte[] queue(File home, ContentResolver cr, int post, String name, int size, int status) throws Exception {
        // The Random is seeded with the size, so equal sizes give equal bytes and the returned
        // array is exactly what the server holds.
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        // With null home only the row is made, for a file the server lacks, which is how tests
        // force a failure.
        if (home != null) {
            new File(home, "post" + post).mkdirs();
            Files.write(new File(home, "post" + post + "/" + name).toPath(), data);
        }
        DownloadDataVO vo = new DownloadDataVO();
        vo.setDownloadData("127.0.0.1", 0, null, null, "/post" + post, name, post, "Post" + post, name, size, status, -1, 0, 0, 0);
        vo.setThumnail("http://img.sample-webhard.example/thumb" + post + ".jpg");
        DownloadDataTable.insert(cr, vo);
        return data;
    }

    /**
     * Polls cond up to 500 times, each round advancing the main looper 20 ms and sleeping 20 ms of
     * real time, about 10 s in all; the last idle delivers messages posted after the final check,
     * before asserting.
     */
    public static void await(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 500 && !cond.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // lets the views lay out again
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(cond.call());
    }

    private FTPServiceHandler start() {
        // Every true boolean key in a message's bundle is recorded with the bundle's ftppath, so
        // one message can add several events.
        return startService(app, si, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                for (String k : msg.getData().keySet()) {
                    if (msg.getData().getBoolean(k)) events.add(k + " " + msg.getData().getString("ftppath"));
                }
            }
        });
    }

    @Test
    public void fetchesQueuedFilesIntoStorageAndMovesRowsToLocal() throws Exception {
        // Rows are queued as BuyData does, first with status 1 and the next with status 2; a.bin
        // is 50000 random bytes and b.bin 7000.
        byte[] a = queue(home, cr, 7, "a.bin", 50000, 1), b = queue(home, cr, 7, "b.bin", 7000, 2);
        start();
        // Four events means both files have sent downstart and downsuccess.
        await(() -> events.size() == 4);

        String dir = Common.getSdcardStorage() + "/Post7";
        assertArrayEquals(a, Files.readAllBytes(new File(dir, "a.bin").toPath()));
        assertArrayEquals(b, Files.readAllBytes(new File(dir, "b.bin").toPath()));
        // A finished row moves: LocalBuyDataTable holds it with status 3 and its storage path, and
        // DownloadDataTable ends empty.
        LocalBuyDataVO row = LocalBuyDataTable.loadFromPath(cr, "a.bin");
        assertEquals(3, row.getStatus());
        assertEquals(dir + "/a.bin", row.getLocalPath());
        assertEquals(0, DownloadDataTable.loadAll(cr).size());
        assertEquals(Arrays.asList("downstart a.bin", "downsuccess a.bin", "downstart b.bin", "downsuccess b.bin"), events);
    }

    @Test
    public void resumesPartialFileThenMissingRemoteFileFailsAndDropsRow() throws Exception {
        // Storage already holds the first 20000 of a.bin's 60000 bytes; the end file must be
        // exactly the 60000, neither just the prefix nor the prefix with the full file added after
        // it.
        byte[] a = queue(home, cr, 7, "a.bin", 60000, 1);
        // gone.bin has a row but no file on the server, so it is the file that fails.
        queue(null, cr, 7, "gone.bin", 10, 2);
        File local = new File(Common.getSdcardStorage() + "/Post7/a.bin");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), Arrays.copyOf(a, 20000));
        start();
        await(() -> events.contains("downfail gone.bin"));

        assertArrayEquals(a, Files.readAllBytes(local.toPath()));
        // The failed row is dropped from the queue instead of kept, and no empty local file is
        // left for it.
        assertEquals(1, LocalBuyDataTable.loadAll(cr).size());
        assertTrue(DownloadDataTable.loadAll(cr).isEmpty());
        assertFalse(new File(local.getParent(), "gone.bin").exists());
        assertEquals(Arrays.asList("downstart a.bin", "downsuccess a.bin", "downfail gone.bin"), events);
    }

    @Test
    public void eachFileLogsOffSoARunGoesPastTheServersLoginLimit() throws Exception {
        for (int i = 0; i < 12; i++) queue(home, cr, 7, i + ".bin", 100, i == 0 ? 1 : 2); // FtpServer allows 10 logins by default
        // The missing file at the end gives an event to wait for once all 12 transfers are done.
        queue(null, cr, 7, "gone.bin", 10, 2);
        start();
        await(() -> events.contains("downfail gone.bin"));

        // Twelve files in one run exceed the 10 logins only if each file logs off before the next
        // logs in; the last wait checks that no login stays open.
        assertEquals(12, LocalBuyDataTable.loadAll(cr).size());
        FtpStatistics stats = ((DefaultFtpServer) ftp).getServerContext().getFtpStatistics();
        await(() -> stats.getCurrentLoginNumber() == 0);
    }

    @Test
    public void mobileNetworkWithSettingOffStopsTheQueue() throws Exception {
        queue(home, cr, 7, "a.bin", 1000, 1);
        new PreferencesManager(app).seNetworkCk(false); // the run's network is mobile
        FTPServiceHandler service = start();
        // With the setting off on a mobile network the run stops without a transfer or an event,
        // and the row stays queued.
        await(() -> !service.isRunning());

        assertEquals(1, DownloadDataTable.loadAll(cr).size());
        assertFalse(new File(Common.getSdcardStorage() + "/Post7/a.bin").exists());
        assertTrue(events.isEmpty());
        FtpStatistics stats = ((DefaultFtpServer) ftp).getServerContext().getFtpStatistics();
        await(() -> stats.getCurrentConnectionNumber() == 0); // the control connection is closed
    }

    @Test
    public void fileLargerThanFreeSpaceReportsMemorylackAndStaysQueued() throws Exception {
        queue(home, cr, 7, "a.bin", 1000, 1);
        DownloadDataVO vo = DownloadDataTable.loadOne(cr);
        // Usable space plus 1 GiB (1L << 30) makes the stored size surely larger than what is
        // free.
        vo.setFileSize(new File(Common.getSdcardStorage()).getUsableSpace() + (1L << 30)); // what the service compares
        DownloadDataTable.update(cr, vo);
        FTPServiceHandler service = start();
        // Both conditions are needed: the run has ended and the memorylack message has been
        // delivered.
        await(() -> !service.isRunning() && !events.isEmpty());

        assertEquals(Arrays.asList("memorylack a.bin"), events);
        assertEquals(1, DownloadDataTable.loadAll(cr).size());
        assertFalse(new File(Common.getSdcardStorage() + "/Post7/a.bin").exists());
    }

    @Test
    public void removingTheTaskMarksUnfinishedRows4() throws Exception {
        // About 2 s at the rate limit, so a.bin is still transferring when the task is removed.
        queue(home, cr, 7, "a.bin", 400000, 1);
        queue(home, cr, 7, "b.bin", 4000, 2);
        FTPServiceHandler service = start();
        await(() -> events.contains("downstart a.bin"));
        // onTaskRemoved must lead to stopSelf, which Robolectric only records, so the test goes on
        // to call onDestroy itself.
        service.onTaskRemoved(null);
        assertTrue(shadowOf(service).isStoppedBySelf());
        service.onDestroy(); // what stopSelf leads to: the paused transfer ends
        await(() -> !service.isRunning());

        List<Integer> states = new ArrayList<>();
        for (DownloadDataVO row : DownloadDataTable.loadAll(cr)) states.add(row.getStatus());
        // Both the running row and the one not yet started end with status 4, and b.bin is never
        // fetched.
        assertEquals(Arrays.asList(4, 4), states);
        assertFalse(new File(Common.getSdcardStorage() + "/Post7/b.bin").exists());
    }

    @Test
    public void cancelStopsTheRunningFileInsteadOfFetchingItAgain() throws Exception {
        queue(home, cr, 7, "c.bin", 400000, 1);
        File local = new File(Common.getSdcardStorage() + "/Post7/c.bin");
        FTPServiceHandler service = start();
        // Waiting for local bytes makes the cancel land on a transfer in progress.
        await(() -> events.contains("downstart c.bin") && local.length() > 0);
        service.cancleDownload(); // as a lost network does, with the row still queued
        await(() -> !service.isRunning());

        // A cancelled file is deleted and not moved to LocalBuyDataTable, its row keeps status 4,
        // downstart appears once so it is not fetched again, and downstop is sent in place of
        // downfail.
        assertFalse(local.exists());
        assertNull(LocalBuyDataTable.loadFromPath(cr, "c.bin"));
        assertEquals(4, DownloadDataTable.loadFromPath(cr, "c.bin").getStatus());
        assertEquals(1, Collections.frequency(events, "downstart c.bin"));
        assertTrue(events.contains("downstop c.bin"));
        assertFalse(events.contains("downfail c.bin"));
    }

    @Test
    public void transferErrorStopsTheRowTellsTheScreenAndTheQueueGoesOn() throws Exception {
        queue(null, cr, 7, "x.bin", 0, 1); // size unknown and not on the server: SIZE is refused
        byte[] b = queue(home, cr, 7, "b.bin", 7000, 2);
        FTPServiceHandler service = start();
        await(() -> !service.isRunning());

        // x.bin fails with no downstart before it and is marked status 4, and the queue goes on to
        // download b.bin in full.
        assertEquals(Arrays.asList("downfail x.bin", "downstart b.bin", "downsuccess b.bin"), events);
        assertEquals(4, DownloadDataTable.loadFromPath(cr, "x.bin").getStatus());
        assertArrayEquals(b, Files.readAllBytes(new File(Common.getSdcardStorage() + "/Post7/b.bin").toPath()));
    }

    @Test
    public void unreachableServerEndsTheRunAfterItsRetries() throws Exception {
        // The first run has no rows and ends; the row is only queued after that, with the server
        // stopped, so a new session can only fail to connect.
        FTPServiceHandler service = start();
        await(() -> !service.isRunning());
        queue(home, cr, 7, "a.bin", 1000, 1);
        ftp.stop();
        // A session built on this service's inner class and started by hand through AsyncTask's
        // execute.
        FTPServiceHandler.FTPDownloadSession session = service.new FTPDownloadSession();
        session.retryCount = 30; // the 30 failed attempts, 5 s apart, already made
        session.execute("");
        await(() -> session.getStatus() == AsyncTask.Status.FINISHED);
        // Once its retries are used up the session finishes and the row is left in the queue.
        assertEquals(1, DownloadDataTable.loadAll(cr).size());
    }

    @Test
    public void replyChunkEndingWithoutLineBreakKeepsItsOwnBytes() throws Exception {
        // A one-client socket sends a two-line greeting whose last line has no CRLF, then keeps
        // the connection open for a second.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.getOutputStream().write("220-Hello\r\n220 Ready".getBytes("US-ASCII"));
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }).start();
            FTPServiceHandler service = start();
            // The reply "220-Hello\r\n220 Ready" comes back as "220-Hello\n220 Ready\n": CRLF
            // becomes \n and the unterminated last line gets its own \n.
            assertEquals("220-Hello\n220 Ready\n", service.new FTPDownloadSession("127.0.0.1", server.getLocalPort()).getLastResponse());
        }
    }

    @Test
    public void networkMonitorSetsTheButtonOnTheMainThread() throws Exception {
        FTPServiceHandler service = start();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first network callback registered with ConnectivityManager, cast to
        // NetworkConnectionStateMoniter.
        NetworkConnectionStateMoniter monitor = (NetworkConnectionStateMoniter) shadowOf(cm).getNetworkCallbacks().iterator().next();
        shadowOf(Looper.getMainLooper()).idle(); // the monitor's binding connects
        service.pauseDownload();
        List<Throwable> thrown = Collections.synchronizedList(new ArrayList<Throwable>());
        // Calls onAvailable on a new thread and joins it, collecting any uncaught exception in
        // thrown instead of losing it with the thread.
        Runnable available = () -> {
            Thread t = new Thread(() -> monitor.onAvailable(ShadowNetwork.newInstance(1))); // as the connectivity thread calls it
            t.setUncaughtExceptionHandler((th, e) -> thrown.add(e));
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        };
        available.run(); // no screen has handed over its button yet
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Button bt = new Button(screen);
        screen.setContentView(bt);
        // Only the button is handed over; the first two arguments are null.
        service.setProgressView(null, null, bt);
        service.pauseDownload();
        available.run();
        shadowOf(Looper.getMainLooper()).idle();
        // Neither call threw, and after the main looper idles the button shows the text set once
        // the network is back.
        assertEquals(Collections.emptyList(), thrown);
        assertEquals("일시정지", bt.getText().toString());
    }

    @Test
    public void helpersCloseTheFileTheyReadAndFindStorageWithoutVoldFile() throws Exception {
        File f = new File(home, "note.txt");
        Files.write(f.toPath(), "hello".getBytes("UTF-8"));
        // Counts this process's open descriptors through /proc/self/fd; fewer than 10 more after
        // 50 reads shows each read closes its file.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) assertEquals("hello", FTPHelper.getFileContents(f));
        assertTrue(new File("/proc/self/fd").list().length < open + 10);

        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), SDMemoryCheck.getMicroSDCardDirectory()); // no /system/etc/vold.fstab here
    }
}
