/*
 * Runs a bound and started service that works through a queue of download rows with an FTP client
 * built on raw sockets. onStartCommand clears the pause and cancel flags and starts an AsyncTask,
 * FTPDownloadSession. Its background loop takes one row at a time, connects, logs on, opens a
 * passive data connection, resumes with REST when a partial file exists, and streams RETR into
 * storage. Bound clients reach the service through FTPDownloadBinder and steer the transfer
 * through mPause, mIsCancle and the session monitor. Progress and outcomes go to a Handler,
 * optional progress views and an ongoing notification, and finished files move from the download
 * table to the local purchase table.
 */
package co.kr.torrazo.psapp.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.activity.SettingActivity;
import co.kr.torrazo.psapp.activity.StorageFragmentActivity;
import co.kr.torrazo.psapp.base.CommonActivity;
import co.kr.torrazo.psapp.common.Common;
import co.kr.torrazo.psapp.common.SDMemoryCheck;
import co.kr.torrazo.psapp.db.table.DownloadDataTable;
import co.kr.torrazo.psapp.db.table.LocalBuyDataTable;
import co.kr.torrazo.psapp.db.table.UserDataTable;
import co.kr.torrazo.psapp.listener.onListChangeListener;
import co.kr.torrazo.psapp.model.DownloadDataVO;
import co.kr.torrazo.psapp.model.LocalBuyDataVO;
import co.kr.torrazo.psapp.model.UserDataVO;
import co.kr.torrazo.psapp.network.NetworkConnectionStateMoniter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class FTPServiceHandler extends Service {
    /**
     * Request code used by the PendingIntents of both the progress notification and the network
     * error notification.
     */
    public static final int REQUEST_CODE= 1024;
    /**
     * Called only from onPostExecute, with the value 3, when the run ended with result 0 and the
     * last row that got past RETR completed.
     */
    public onListChangeListener mOnListChangeListener;
    /**
     * Receives every status message from the worker. Each message carries one boolean key
     * (downstart, downstop, downfail, downsuccess or memorylack) and the remote file name under
     * ftppath. While this is null, no messages are sent at all.
     */
    private Handler mHandler = null;
    /**
     * Progress bar and text written on the UI thread by onProgressUpdate, and only while the bar's
     * tag is the string running.
     */
    public ProgressBar mPb = null;
    public TextView mTx = null;
    public Button bt;
    /**
     * Cancel flag that the worker reads after Init and between block reads. cancleDownload, Cancel
     * and onCancelled set it, and so does Init once its connection retries are used up. initRun
     * clears it, and each Init clears it again at the start of a row.
     */
    private boolean mIsCancle = false;
    private UserDataVO mUserDataVO = null;
    public String TAG="log_tag";
    protected String mLoadUrl= null;
    /**
     * Local file name of the row being downloaded, returned by getFileNames. Init sets it and
     * cancleDownload empties it.
     */
    private String fileName="";
    /**
     * Post number of the current row, set in Init and sent as the postnumber extra of the
     * notification intent.
     */
    public int mPostNumber = 0;
    /**
     * While this is true, the worker waits on the session monitor before it reads the next block.
     */
    private boolean mPause = false;
    private PreferencesManager pm;

    /**
     * Set to this service in onCreate. The inner classes and the notification code use it to get
     * system services and to build intents.
     */
    public static Context mContext;

    FTPDownloadBinder downloadBinder =  new FTPDownloadBinder();
    NotificationCompat.Builder builder;

    @Override
    public IBinder onBind(Intent intent) {
        return downloadBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The user row is read once here and supplies the FTP port and credentials. Init reads it
        // again only if it is still null.
        mContext = this;
        mUserDataVO = UserDataTable.findUser(getContentResolver());

        if(pm ==null){
            pm = new PreferencesManager(mContext);
        }

        // The monitor registered here is unregistered in onTaskRemoved or in onDestroy, whichever
        // comes first.
        networkConnectionStateMonitor = new NetworkConnectionStateMoniter(mContext);
        networkConnectionStateMonitor.register();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both flags are cleared before startDownload, so a cancel left over from an earlier run
        // does not stop the new worker as soon as it starts.
        initRun();
        startDownload();
        return super.onStartCommand(intent, flags, startId);
    }
    private FTPDownloadSession downloadSession = null;

    /**
     * Synchronized so that two callers cannot both find no running session and start two workers.
     * A fresh session object is created whenever none is running, because an AsyncTask instance
     * can execute only once. When a session is running, the call changes nothing.
     */
    public synchronized void  startDownload() {
        if(downloadSession == null){
            downloadSession = new FTPDownloadSession();
        }
        if(!isRunning()) {
            downloadSession = new FTPDownloadSession();

            // The string argument is not read by doInBackground. execute queues the task on
            // AsyncTask's default serial executor.
            downloadSession.execute("");
            System.out.println("startDownload");
        }
    }

    /**
     * Only the RUNNING status counts. A PENDING or FINISHED session, or no session at all, gives
     * false.
     */
    public boolean isRunning(){
        boolean running = false;
        if(downloadSession!=null && downloadSession.getStatus() == AsyncTask.Status.RUNNING){
            System.out.println("downloadSession.getStatus() : "+downloadSession.getStatus());
            running = true;
        }
        return running;
    }

    public void initRun(){
        mIsCancle = false;
        mPause = false;
    }

    public void pauseDownload(){
        mPause = true;
    }

    public boolean isPause(){
        return mPause;
    }

    /**
     * Holding the session monitor makes notify legal and wakes a worker that is waiting in the
     * pause loop. Clearing mPause lets that loop end, and the worker then sees mIsCancle and
     * cleans up. With no session, no flag changes.
     */
    public void cancleDownload(){
        if(downloadSession !=null){
            synchronized (downloadSession){
                fileName = "";
                mIsCancle = true;
                mPause = false;
                downloadSession.notify();
            }
        }

    }

    /**
     * Clears mPause and wakes the paused worker under the same monitor that its wait uses. With no
     * session, nothing happens.
     */
    public void restartDownload(){
        if(downloadSession !=null){
            synchronized (downloadSession){
                mPause = false;
                downloadSession.notify();
            }
        }

    }

    public String getFileNames(){
        return fileName;
    }

    /**
     * Removes the queued row whose path matches. A path with no row leaves the table unchanged.
     */
    public void removeDownload(String path){
        DownloadDataVO vo = DownloadDataTable.loadFromPath(getContentResolver(),path);
        if(vo != null){
            DownloadDataTable.delete(getContentResolver(),vo);
        }
    }

    public void setHandler(Handler handler){
        mHandler = handler;
    }

    public void setProgressView(ProgressBar pb,TextView tx){
        mPb = pb;
        mTx = tx;
    }

    public void setProgressView(ProgressBar pb,TextView tx,Button btnText){
        bt = btnText;
        mPb = pb;
        mTx = tx;
    }

    /**
     * Opens the settings screen with menu_code 5 when the dialog button it is attached to is
     * pressed.
     */
    class MyOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dlg, int sumthin) {
            Intent intent = new Intent(mContext, SettingActivity.class);
            intent.putExtra("menu_code", 5);
            startActivity(intent);
        }
    }

    /**
     * Returned from onBind so that a bound component in the same process can call the service's
     * public methods directly.
     */
    public class FTPDownloadBinder extends Binder {
        public FTPServiceHandler getService(){
            return FTPServiceHandler.this;
        }
    }

    /**
     * Performs one pass over the download queue on a background thread. The control socket, the
     * data socket and the current row's settings live in fields, so an instance handles one row at
     * a time and ends when the queue is empty or a stop condition is met.
     */
    public class FTPDownloadSession extends AsyncTask<String, Integer, Long> {
        TextView mPercentTxt = null;
        String mIP = "";
        /**
         * Init overwrites this from the stored user row before any connection is opened.
         */
        int mPort = 13305;
        String mUser = "";
        String mPwd = "";
        String mFtpPath = "";
        String mFtpFileName = "";
        /**
         * Init replaces this with the row's size. The percent calculation in the read loop divides
         * by it, and a row size of 0 makes doInBackground ask the server with SIZE.
         */
        long mFtpFileSize = 1;
        String mLocalPath = "";
        String mLocalFileName = "";
        /**
         * Counts the bytes of the local file, starting at the resume offset. It is compared with
         * mFtpFileSize to decide whether the row succeeded.
         */
        long mTotalReadBytes = 0;
        /**
         * Set to 1 when RETR is accepted and to 3 when a row completes. onPostExecute tells the
         * listener only when the last value is 3.
         */
        int state = 0;
        boolean mIsNetworkConnected=true;
        Long mDownloadStartTime=0L;
        Long mDownloadEndTime=0L;
        /**
         * Used to read the top activity of the most recent task when deciding whether to post the
         * progress notification.
         */
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);

        /**
         * Counts failed connection attempts in Init. The outer catch in doInBackground uses a
         * value of zero to tell an ordinary error from a connection retry.
         */
        int retryCount = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(! mIsNetworkConnected){
                return;
            }
        }

        public final static int ASCII_TRANSFER_TYPE = 1;
        public final static int BINARY_TRANSFER_TYPE = 2;

        private Socket m_socket;          /** The command socket. */
        private OutputStream m_outputStream;  /** Used to write to socket. */
        private InputStream m_inputStream;    /** Used to read from socket. */
        /**
         * Holds every line of the last reply, each ending in a newline. Callers look at its first
         * character to learn the reply class.
         */
        private String m_response;        /** Result from last command. */

        /** The socket for sending and receiving data. */
        private Socket m_dataSocket;
        private InputStream m_inputDataStream;    /** Used to read from socket. */
        private OutputStream m_outputDataStream;  /** Used to write to socket. */


        /**
         * The constructor used by startDownload. It opens no socket, because Init connects once
         * for each row.
         */
        public FTPDownloadSession()
        {
            am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
            retryCount = 0;
        }


        /**
         * Passes on port 21, the standard FTP control port.
         */
        public FTPDownloadSession(String server) throws FTPException
        {
            this(server, 21);
        } // end constructor


        /**
         * Connects at once and reads the greeting. It throws FTPException when the host is
         * unknown, the connection fails, or the greeting is not a 2xx reply.
         */
        public FTPDownloadSession(String server, int port) throws FTPException
        {
            am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
            retryCount = 0;

            Log.i("FTPSession", "Session: server=" + server + ":" + port);

            try {
                m_socket = new Socket(server, port);
                m_outputStream = m_socket.getOutputStream();
                m_inputStream = m_socket.getInputStream();
            } catch (UnknownHostException ex) {
                throw new FTPException("Server not found: " + ex.getMessage());
            } catch (IOException ex) {
                throw new FTPException("Connection failure.", ex);
            } // end catch

            getResponse();
            if (!m_response.startsWith("2"))
            {
                throw new FTPException("Failed to connect to server: " +
                        m_response);
            } // end if
        } // end constructor

        /**
         * Copies one row's settings into the session and opens its control connection. The host
         * comes from the row, while the port, user and password come from the stored user row.
         * mTotalReadBytes is reset only after the server greets with a 2xx reply.
         */
        public void Init(DownloadDataVO vo) throws FTPException //파일다운로드
        {

            if (mUserDataVO == null) {
                mUserDataVO = UserDataTable.findUser(getContentResolver());
            }
            mIP = vo.getUrl();
            mPort = mUserDataVO.getnFtpPort();
            mUser = mUserDataVO.getsFtpID();
            mPwd = mUserDataVO.getsFtpPass();

            mPostNumber = vo.getPostNumber();
            mFtpPath = vo.getFtpPath();
            mFtpFileName = vo.getFtpFileName();
            mFtpFileSize = vo.getFileSize();
            // The local folder is the storage root plus the post name. doInBackground has already
            // checked that this path stays inside the root.
            mLocalPath = Common.getSdcardStorage() + "/"+vo.getPostName();
            mLocalFileName = vo.getFileName();

            // Cleared for each row, so a cancel flag left from the previous row does not stop this
            // one.
            mIsCancle= false;
            fileName = vo.getFileName();

            try {
                m_socket = new Socket(mIP, mPort);
                m_outputStream = m_socket.getOutputStream();
                m_inputStream = m_socket.getInputStream();
            } catch (UnknownHostException ex) {
                throw new FTPException("Server not found: " + ex.getMessage());
            } catch (IOException ex) {
                // After an I/O failure while connecting, this waits five seconds and throws. The
                // outer catch then goes back to loadOne, so the same row is tried again.
                // retryCount limits this to 30 attempts, and it is reset to zero once a connection
                // and network check succeed. After that the session is marked cancelled and Init
                // returns, so doInBackground ends the run.
                if (retryCount < 30) {
                    try {
                        Thread.sleep(5000L);
                        retryCount++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                throw new FTPException("Connection failure.", ex);
                }else{
                    mIsCancle = true;
                    mPause = false;
                    return;
                }
            } // end catch

            // The greeting must be a 2xx reply, for example 220. Any other reply class is thrown
            // and handled by the outer catch of doInBackground.
            getResponse();
            if (!m_response.startsWith("2")) {
                throw new FTPException("Failed to connect to server: " +
                        m_response);
            }
            mTotalReadBytes = 0;
        }

        /**
         * Repeats until loadOne returns no row, or until a cancel, a refused network, a rejected
         * RETR, a row in status 4 or too little space ends the run. For each row the path and free
         * space are checked, then Init connects, logon follows, and the file is streamed. The
         * result goes to onPostExecute: 1 for the early exits before any transfer (no network or
         * lack of space), otherwise 0.
         */
        @Override
        protected Long doInBackground(String... strings) { //파일다운로드
            if (! mIsNetworkConnected) {
                return 1L;
            }

            while (true) {
                DownloadDataVO vo = DownloadDataTable.loadOne(getContentResolver());
                if (vo == null) break;

                // The canonical path check keeps the post name and the file name from leaving the
                // storage root. A post name such as "../x" resolves outside the root, so its row
                // is deleted and the loop goes to the next row without connecting.
                File storageDir = new File(Common.getSdcardStorage());
                File postDir = new File(Common.getSdcardStorage() + "/" + vo.getPostName());
                File targetFile = new File(postDir, vo.getFileName());
                if (!isInsideFolder(storageDir, postDir) || !isInsideFolder(postDir, targetFile)) {
                    DownloadDataTable.delete(getContentResolver(), vo);
                    continue;
                }

                // The full file size is compared with free space, not only the bytes still
                // missing, so a resumed file still needs room for its whole size. When space is
                // short, the UI is told memorylack and the run ends with 1. The row stays in the
                // queue unchanged.
                if (vo.getFileSize() >= SDMemoryCheck.GetAvailableExternalMemorySize(Common.getSdcardStorage())) {
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        Bundle bundle = msg.getData();
                        bundle.putBoolean("memorylack", true);
                        bundle.putString("ftppath", vo.getFtpFileName());
                        mHandler.sendMessage(msg);
                    }
                    return 1L;
                }

                // Declared outside the try block so that the catch can close the file when any
                // later step fails.
                RandomAccessFile out = null;
                try {
                    Init(vo);
                    // Init returns with mIsCancle set once 30 retries are used up, and that ends
                    // the run here.
                    if (mIsCancle) {
                        return 0L;
                    }
                    // A row that is already in status 4 ends the whole run before logon.
                    if (vo.getStatus() == 4) {
                        return 0L;
                    }

                    // The network check runs after the control connection is open. A refusal closes
                    // it, marks the session cancelled and leaves the queue loop.
                    if (!checkNetwork()) {
                        logoff();
                        close();
                        mIsCancle = true;
                        mPause = false;
                        break;
                    }

                    // Reset here so that any later error in this row is treated by the outer catch
                    // as an ordinary failure, not as a connection retry.
                    retryCount = 0;

                    // Failures of logon and CWD are only logged here, so the steps below still
                    // run.
                    try {
                        logon(mUser, mPwd);
                        if (mFtpPath.length() > 0) {
                            cd(mFtpPath);
                        }
                    } catch (Throwable e) {
                        Log.e("FTPTestSession", "onPreExecute()", e);
                    }

                    // Serves as the reference time for the once-a-second progress report, and is
                    // moved forward at each report.
                    mDownloadStartTime = System.currentTimeMillis();

                    File dir = new File(mLocalPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    File localFile = new File(mLocalPath + File.separator + mLocalFileName);
                    long seekLen = 0;

                    // When the row has no size, the server is asked with SIZE. A reply of "213
                    // 1048576" gives 1048576. An empty result makes Long.valueOf throw, which
                    // sends the row to the outer catch.
                    if (mFtpFileSize == 0) {
                        long remoteFileLength = Long.valueOf(getFileSize(mFtpPath,mFtpFileName));
                        mFtpFileSize = remoteFileLength;
                        Log.i("???\u03fb????? : ", remoteFileLength + "");
                    }

                    // Switches to image (binary) mode so that bytes are copied unchanged.
                    // getFileSize sets ASCII mode, so this command has to come after that call.
                    ftpCommandWait("TYPE " + getTransferTypeStr(BINARY_TRANSFER_TYPE));

                    // In passive mode the client opens the data connection, so it is set up before
                    // REST and RETR.
                    connectDataSocket();

                    // resume from the size of the partially downloaded local file
                    if (localFile.exists()) {
                        // The stream is opened only to check that the file can be read. If opening
                        // fails, seekLen stays 0 and REST 0 asks for the whole file.
                        FileInputStream local = null;
                        try {
                            local = new FileInputStream(localFile);
                            seekLen = localFile.length();
                        } catch (FileNotFoundException e) {
                        } finally {
                            if (local != null) {
                                try {

                                    local.close();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        // REST has to come before RETR so that the server starts sending at
                        // seekLen, the local file's current length (a long, so files past 2 GB
                        // resume right). The writer below seeks to the same offset, so both sides
                        // agree.
                        ftpCommand("REST " + seekLen);
                    }

                    // When RETR gets a 4xx or 5xx reply, the local file, its post folder and the
                    // queued row are removed. File.delete removes a folder only when it is empty.
                    // The UI gets downfail with a message, both connections close, and the run
                    // ends with 0 instead of going on to the next row.
                    if (!ftpCommand("RETR " + mFtpFileName)){

                    try {
                        File pipeFile = new File(mLocalPath+ File.separator + mLocalFileName) ;

                        if(pipeFile.exists()){
                            pipeFile.delete();
                        }

                        File folder= new File( Common.getSdcardStorage()+"/"+vo.getPostName());
                        if(folder.exists()){
                            folder.delete();
                        }

                        DownloadDataTable.delete(getContentResolver(), vo);
                        disconnectDataSocket();

                        if (mHandler != null) {
                            Message msg = mHandler.obtainMessage();
                            Bundle bundle = msg.getData();
                            bundle.putBoolean("downfail", true);
                            bundle.putString("showtoast", "자료를 찾을 수 없습니다.");
                            bundle.putString("ftppath", vo.getFtpFileName());
                            mHandler.sendMessage(msg);
                        }
                    } catch(Throwable t)
                    {
                        t.printStackTrace();
                    }
                        logoff();
                        close();
                        return 0L;
                    }

                    // Status 1 is stored only after the server has accepted RETR, and the UI then
                    // gets downstart.
                    vo.setStatus(1);
                    state = 1;
                    DownloadDataTable.update(getContentResolver(), vo);
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        Bundle bundle = msg.getData();
                        bundle.putBoolean("downstart", true);
                        bundle.putString("ftppath", mFtpFileName);
                        mHandler.sendMessage(msg);
                    }

                    try {
                        // Mode rw opens or creates the file without truncating it, so the bytes
                        // already on disk stay. For a 500000-byte partial file, REST 500000 is
                        // sent, the writer seeks to 500000, and the count starts at 500000.
                        out = new RandomAccessFile(localFile, "rw");
                        out.seek(seekLen);
                        mTotalReadBytes = seekLen;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                    // Reads blocks of 16 KB. Each read may return fewer bytes, and only bytesRead
                    // of them are written.
                    byte[] buff = new byte[16384];
                    while (true) {

                        // Leaves the read loop after closing both connections if the data socket
                        // reports that it is not connected. Normally the end of data is found when
                        // read returns -1 below.
                        if(! m_dataSocket.isConnected()){
                            disconnectDataSocket();
                            if (m_socket != null) {
                                logoff();
                                close();
                            }
                            break;
                        }

                        // Pausing blocks on this session's monitor. cancleDownload and
                        // restartDownload take the same lock on downloadSession and call notify.
                        // The while loop re-checks mPause after each wake-up, so a spurious
                        // wake-up cannot resume the transfer.
                        synchronized (downloadSession) {
                            while (mPause) {
                                try {
                                    wait(); //대기중
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }


                        // Cancel is checked after every block read and after any pause wait. It
                        // removes the partial file, marks the row stopped (status 4) so that the
                        // queue loop does not load it again, tells the UI "downstop", and closes
                        // both connections.
                        if (mIsCancle) {
                            try {
                                File pipeFile = new File(mLocalPath + File.separator + mLocalFileName);

                                if (pipeFile.exists()) {
                                    pipeFile.delete();
                                }
                                vo.setStatus(4);
                                DownloadDataTable.update(getContentResolver(), vo);
                                File folder = new File(Common.getSdcardStorage() + "/" + vo.getPostName());
                                if (folder.exists()) {
                                    folder.delete();
                                }

                                if (mHandler != null) {
                                    Message msg = mHandler.obtainMessage();
                                    Bundle bundle = msg.getData();
                                    bundle.putBoolean("downstop", true);
                                    bundle.putString("ftppath", vo.getFtpFileName());
                                    mHandler.sendMessage(msg);
                                }

                                disconnectDataSocket();

                                if (m_socket != null) {
                                    logoff();
                                    close();
                                }
                                Log.i("FTPDownloadSession - mIsCanceled", "---------- Back disconnectDataSocket --------------------");
                            } catch (Throwable e) {
                                Log.e("FTPDownloadSession", "onCancelled()", e);
                            }
                            break;
                        }

                        // read blocks until data arrives, so a pause or cancel takes effect only
                        // after the current read returns.
                        int bytesRead = m_inputDataStream.read(buff, 0, buff.length); //받는 부분의 데이터 사이즈

                        if (bytesRead == -1) {
                            Log.i("FTPDownloadSession", "readBytes --->  -1 == " + mTotalReadBytes);
                            break;
                        }

                        mTotalReadBytes += bytesRead;//토탈
                        out.write(buff, 0, bytesRead);
                        Long now = System.currentTimeMillis();

                        // Time since the last report. Because it is measured from the last report,
                        // progress goes out at most about once a second, however fast blocks
                        // arrive.
                        long time = now - mDownloadStartTime;

                        // report progress at most once per second
                        if (time > 1000L) {

                            mDownloadStartTime = now;
                            Log.i("FTPDownloadSession", "m_inputDataStream Read End bytesRead ---> " + bytesRead);
                            Log.i("FTPDownloadSession", "mTotalReadBytes ---> " + mTotalReadBytes +" / "+mFtpFileSize);

                            // For example, 7340032 of 14680064 bytes gives 50. Multiplying before
                            // dividing keeps whole percent precision, and the product fits in a
                            // long for files below about 9.2e16 bytes.
                            int percent = (int) (mTotalReadBytes * 100 / mFtpFileSize);
                            publishProgress(percent);

                            //어플 포그라운드에서 처리
                            // The notification is shown only when the most recent task's top
                            // activity is not the named list screen. On that screen the progress
                            // bar already shows the same figure.
                            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                            String recentTask = taskInfo.get(0).topActivity.toString();

                            if(!recentTask.contains("co.kr.megabang.TotalBuyDataListViewActivity")){
                                showNotification(vo.getPostName(),percent);
                            }
                        }
                    }
                    // The row succeeds only when the byte count equals the expected size exactly.
                    // The local path is set on the row before the LocalBuyDataVO is built from it,
                    // so the new record carries the path. The new record is inserted before the
                    // queued row is deleted. Any other count sends downstop and leaves the row in
                    // the table with status 1.
                    if (mTotalReadBytes  == mFtpFileSize) {
                        vo.setLocalPath(mLocalPath + "/" + mLocalFileName);
                        LocalBuyDataVO newVO = new LocalBuyDataVO(vo);
                        newVO.setStatus(3);
                        state = 3;
                        LocalBuyDataTable.insert(getContentResolver(), newVO);
                        DownloadDataTable.delete(getContentResolver(), vo);

                        if (mHandler != null) {
                            Message msg = mHandler.obtainMessage();
                            Bundle bundle = msg.getData();
                            bundle.putBoolean("downsuccess", true);
                            bundle.putString("ftppath", mFtpFileName);
                            bundle.putString("localpath", mLocalPath);
                            mHandler.sendMessage(msg);
                        }
                        // Init sets mFtpFileSize again from the next row, so clearing it here does
                        // not lead to a division by zero in that row.
                        mTotalReadBytes = 0;
                        mFtpFileSize = 0;

                    } else if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        Bundle bundle = msg.getData();
                        bundle.putBoolean("downstop", true);
                        bundle.putString("ftppath", vo.getFtpFileName());
                        mHandler.sendMessage(msg);
                    }

                    Log.i("FTPDownloadSession", "-------------------- break while -----------------------");

                    // Reached after the read loop ends, whether by end of stream, cancel or a
                    // disconnected socket, so the local file is always closed on these paths.
                    out.close();
                    disconnectDataSocket();
                    // After the data connection closes, the server sends a final transfer reply on
                    // the control connection. It is read here so that the next command's reply is
                    // not mixed up with it. A cancel has already closed the control connection.
                    if (m_socket != null) {
                        awaitNonPartialResponse();
                        logoff();
                        close();
                    }

                } catch (Throwable t) {
                    // The local file is closed. A failed connection attempt, counted in retryCount,
                    // goes back to loadOne for the same row. Any other error closes the connection,
                    // stops the row (status 4) and tells the UI "downfail", so the loop moves on to
                    // the next queued download.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Only an ordinary error, not a connection retry, marks the row status 4 and
                    // sends downfail. This keeps loadOne from handing the same row out again.
                    if (retryCount == 0) {
                        if (m_socket != null) {
                            close();
                        }
                        vo.setStatus(4);
                        DownloadDataTable.update(getContentResolver(), vo);
                        if (mHandler != null) {
                            Message msg = mHandler.obtainMessage();
                            Bundle bundle = msg.getData();
                            bundle.putBoolean("downfail", true);
                            bundle.putString("ftppath", vo.getFtpFileName());
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            }
            return 0L;
        }

        /**
         * Appends a separator to the base before comparing prefixes, so /sd/app matches /sd/app/x
         * but not /sd/appx. The base path itself does not count as inside. An IOException while
         * resolving a path counts as outside.
         */
        private boolean isInsideFolder(File base, File target) {
            try {
                String basePath = base.getCanonicalPath();
                String targetPath = target.getCanonicalPath();
                String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
                return targetPath.startsWith(prefix);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Only sets the flag the worker checks and runs the base onCancelled hook. AsyncTask's own
         * cancelled state is not changed.
         */
        public void Cancel() {
            mIsCancle= true;
            super.onCancelled();
            Log.i("FTPDownloadSession - Cancel", "------------------- mIsCanceled = true --------------------------");
        }

        /**
         * Runs on the UI thread with the value from publishProgress. The bar and text are updated
         * only when the bar's tag is the string running, compared with ==.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            if (! mIsNetworkConnected) {
                return;
            }
            if (progress.length > 0) {
                Integer i= 0;
                if (progress[0].intValue() > 99) {
                    i=99;
                } else {
                    i=progress[0];
                }

                if ((mPb!= null) && (mTx != null)) {
                    if(mPb.getTag()=="running") {
                        mPb.setProgress(progress[0]);
                        mTx.setText(progress[0] + "%");
                }
                }
            }
        }

        /**
         * Runs on the UI thread after doInBackground. A result of 0 with state 3 means the last
         * row that reached RETR moved to the local list, so the listener is told 3. Then progress
         * notification 100 is removed.
         */
        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            if(result == 0) {
                if(mOnListChangeListener !=null){
                    if(state == 3) {
                        mOnListChangeListener.onListChanged(3);
                    }
                }
            }
            if(! mIsNetworkConnected){
                return;
            }

            if (mNotiManager != null) {
                mNotiManager.cancel(100);
            }

            Log.i("FTPDownloadSession", "onPostExecute: done!");

        }

        /**
         * Invoked by AsyncTask when the task is cancelled through the framework, in place of
         * onPostExecute. It closes the control connection and deletes the partial local file of
         * the current row.
         */
        @Override
        protected void onCancelled()
        {
            mIsCancle= true;
            super.onCancelled();


            if (m_socket != null) {
                close();
            }

            File pipeFile = new File(mLocalPath+"/" + mLocalFileName);
            if (pipeFile.exists()) {
                if(pipeFile.delete()) {
                    Log.i("FTPDownloadSession", "fileDelete ---> " + mLocalPath + "/" + mLocalFileName);
                }
            }
        } // end onCancelled

        /**
         * Closes the control connection.
         */
        public void close()
        {
            Log.i("FTPSession", "Session.close");
            try {
                m_socket.close();
            } catch (IOException ex) {
                Log.e("FTPSession", "Disconnection failure.", ex);
            } // end catch
            // Callers test m_socket for null to see whether the control connection is already
            // gone, so it is cleared even when close throws.
            m_socket = null;
        } // end close

        /**
         * Returns the response of the previous FTP command.
         */
        public String getLastResponse()
        {
            return m_response;
        } // end getLastResponse

        /**
         * Logon to the server.
         */
        public void logon(String name, String password) throws FTPException
        {
            // USER and PASS each wait for a final reply, and a 4xx or 5xx to either one throws.
            // ftpCommand masks the password in the log.
            Log.i("FTPSession", "Session.logon: user=" + name);
            ftpCommandWait("USER " + name);
            ftpCommandWait("PASS " + password);
            Log.i("FTPSession", "Session.logon: response = " + m_response);
        } // end logon

        /**
         * Logoff the current user (if any) from the server.
         */
        public void logoff()
        {
            Log.i("FTPSession", "Session.logoff");
            try {
                // An FTPException from QUIT is caught and logged, so logoff never throws it and
                // close can always follow.
                ftpCommandWait("QUIT");
            } catch (FTPException ex) {
                Log.e("FTPSession", "Logoff failed.", ex);
            } // end catch
            Log.i("FTPSession", "Session.logoff: " + m_response);
        } // end logoff

        /**
         * Changes the current working directory on the serer.
         *
         * @param dir The directory to change to.
         */
        public void cd(String dir) throws FTPException
        {
            Log.i("FTPSession", "Session.cd: " + dir);
            // CWD waits for its final reply and throws on 4xx or 5xx. The directory then applies
            // to the RETR and SIZE commands that follow.
            ftpCommandWait("CWD " + dir);
            Log.i("FTPSession", "Session.cd: " + m_response);
        } // end cd

        /**
         * Makes a directory on the server.
         *
         * @param dir The directory to make.
         */
        public void mkdir(String dir) throws FTPException
        {
            Log.i("FTPSession", "Session.mkdir: " + dir);
            ftpCommandWait("MKD " + dir);
            Log.i("FTPSession", "Session.mkdir: " + m_response);
        } // end mkdir

        /**
         * Changes the name of a file on the server.
         *
         * @param oldName Name of the file to change.
         * @param newName The new name for the file.
         */
        public void rename(String oldName, String newName) throws FTPException
        {
            Log.i("FTPSession", "Session.rename: " +
                    oldName + " to " + newName);
            ftpCommandWait("RNFR " + oldName);
            Log.i("FTPSession", "Session.rename: " + m_response);
            ftpCommandWait("RNTO " + newName);
            Log.i("FTPSession", "Session.rename: " + m_response);
        } // end rename

        /**
         * Deletes a file on the server.
         *
         * @param name The file to delete.
         */
        public void delete(String name) throws FTPException
        {
            Log.i("FTPSession", "Session.delete: " + name);
            ftpCommandWait("DELE " + name);
            Log.i("FTPSession", "Session.delete: " + m_response);
        } // end delete

        /**
         * Deletes a directory on the server.
         *
         * @param name The directory to delete.
         */
        public void deleteDir(String name) throws FTPException
        {
            Log.i("FTPSession", "Session.deleteDir: " + name);
            ftpCommandWait("RMD " + name);
            Log.i("FTPSession", "Session.deleteDir: " + m_response);
        } // end deleteDir

        public String getFileContents(String name) throws FTPException
        {
            // Reads the file as text lines through getData, so it uses the current transfer type
            // and the platform charset.
            return getData("RETR " + name);
        }

        public String getFileSize(String dir, String name) throws FTPException
        {
            // ASCII mode and a data connection are set up before SIZE, and the data connection is
            // closed after the reply. The size is the second space-separated word up to the first
            // newline, so "213 2048" gives "2048". A reply with no space gives an empty string.
            ftpCommandWait("TYPE " + getTransferTypeStr(ASCII_TRANSFER_TYPE));
            connectDataSocket();

            ftpCommand("SIZE " + name);

            String [] response = m_response.split(" ");
            if (response.length < 2) {
                return "";
            }

            String result =response[1].split("\n")[0];

            disconnectDataSocket(); //연결끊기
            awaitNonPartialResponse();

            Log.i("FTPSession", "Session.getFile: done!");

            return result;
        } // end getFileSize

        public String listNames() throws FTPException
        {
            return getData("NLST");
        } // end listNames

        public String list() throws FTPException
        {
            return getData("LIST");
        } // end list

        //바이트 코드 변경
        private String getTransferTypeStr(int transferType) throws FTPException
        {
            switch (transferType)
            {
                case ASCII_TRANSFER_TYPE :
                    return "A";
                case BINARY_TRANSFER_TYPE :
                    return "I";
            } // end switch
            throw new FTPException("Invalid transfer type: " +  transferType);
        } // end getTransferTypeStr

        /**
         * Retrieves a single file from the server.
         *
         * @param remoteName The file to retrieve.
         * @param localPath The path and name of the local file in which to store the
         *                  retrieved file.
         * @param transferType ASCII_TRANSFER_TYPE or BINARY_TRANSFER_TYPE.
         */
        public void getFile(String remoteName, String localPath, int transferType)
                throws FTPException
        {
            Log.i("FTPSession", "Session.getFile: " +
                    remoteName + "," + "store in: " + localPath);
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(localPath);
            } catch (IOException ex) {
                throw new FTPException("Unable to open file for output: " +
                        localPath, ex);
            } // end catch

            ftpCommandWait("TYPE " + getTransferTypeStr(transferType));

            // The data connection has to exist before RETR. The loop then copies until read
            // returns -1, and pauses briefly when a read returns 0 bytes.
            connectDataSocket();

            // get file
            ftpCommand("RETR " + remoteName);
            byte [] buff = new byte [10000];
            int readBytes = 0;

            try {
                while (true) {
                    readBytes = m_inputDataStream.read(buff, 0, 10000);
                    if (readBytes > 0) {
                        fos.write(buff, 0, readBytes);
                    } else if (readBytes < 0) {
                        fos.close();
                        break;
                    } else {
                        // Give up time to allow other threads a chance to run.
                        FTPHelper.smallPause(10);
                    } // end if
                } // end while
            } catch (IOException ex) {
                throw new FTPException("Read incoming information failed.", ex);
            } // end catch

            // The final reply about the transfer is read only after the data connection is closed,
            // so it is not confused with the reply to the next command.
            disconnectDataSocket(); //연결끊기
            awaitNonPartialResponse();

            Log.i("FTPSession", "Session.getFile: done!");
        } // end getFile

        /**
         * Transfers the contents of the given file to the server.
         *
         * @param localPath The path and name of the local file to read.
         * @param remoteName The name of the file to store on the server.
         * @param transferType ASCII_TRANSFER_TYPE or BINARY_TRANSFER_TYPE.
         */
        public void putFile(String localPath, String remoteName, int transferType)
                throws FTPException
        {
            Log.i("FTPSession", "Session.putFile: " + localPath + "," +
                    "store as: " + remoteName);
            FileInputStream fis;
            try {
                fis = new FileInputStream(localPath);
            } catch (IOException ex) {
                throw new FTPException("Unable to open file for input: " +
                        localPath, ex);
            } // end catch

            ftpCommandWait("TYPE " + getTransferTypeStr(transferType));

            connectDataSocket();

            // send file
            ftpCommand("STOR " + remoteName);
            byte [] buff = new byte [10000];
            int readBytes = 0;
            try {
                while (true) {
                    readBytes = fis.read(buff, 0, 10000);
                    if (readBytes > 0) {
                        m_outputDataStream.write(buff, 0, readBytes);
                    } else if (readBytes < 0) {
                        fis.close();
                        break;
                    } else {
                        // Give up time to allow other threads a chance to run.
                        FTPHelper.smallPause(10);
                    } // end if
                } // end while
            } catch (IOException ex) {
                throw new FTPException("Read incoming information failed.", ex);
            } // end catch

            // Closing the data connection tells the server that the upload is complete. Only after
            // that does the final reply to STOR arrive.
            disconnectDataSocket();
            awaitNonPartialResponse();

            Log.i("FTPSession", "Session.putFile: done!");
        } // end putFile

        /**
         * Utility function for getting data from the server, after issuing the
         * specified command. For example, this function can get the results of
         * NLST or LIST.
         *
         * @param cmd The command to give for retrieving the information.
         * @return The data returned by the server.
         */
        private String getData(String cmd) throws FTPException
        {
            Log.i("FTPSession", "Session.getData: " + cmd);
            // The data connection is opened first, the command follows, and the stream is read
            // until the server closes it. The final reply is read after the connection is closed.
            connectDataSocket();

            ftpCommand(cmd);

            String response = null;

            try {
                response = readStream(m_inputDataStream);
            } catch (IOException ex) {
                throw new FTPException("Read incoming information failed.", ex);
            } // end catch
            Log.i("FTPSession", "Session.getData: result =[" + response + "]");

            disconnectDataSocket(); //연결끊기
            awaitNonPartialResponse();

            return response;
        } // end getData

        /**
         * Issues the PASV command and connects the data socket.
         */
        private void connectDataSocket() throws FTPException
        {
            // Parses the six numbers inside the parentheses of the PASV reply. For
            // (h1,h2,h3,h4,195,80) the host is h1.h2.h3.h4 and the port is 195*256+80 = 50000.
            ftpCommandWait("PASV");
            String pasvResponse = m_response;
            String ipData = pasvResponse.substring(pasvResponse.indexOf('(') + 1,
                    pasvResponse.indexOf(')'));
            StringTokenizer parser = new StringTokenizer(ipData, ",");
            String dataIP = parser.nextToken() + "." + parser.nextToken() + "." +
                    parser.nextToken() + "." + parser.nextToken();

            int high = Integer.parseInt(parser.nextToken());
            int low = Integer.parseInt(parser.nextToken());
            int dataPort = (high << 8) + low;
            Log.i("FTPSession", "Session.connectDataSocket: connecting to " +
                    "socket: " + dataIP + ":" + dataPort);


            try {
                m_dataSocket = new Socket(dataIP, dataPort);

                Log.i("FTPSession", "Session.listNames: connected.");

                m_inputDataStream = m_dataSocket.getInputStream();
                m_outputDataStream = m_dataSocket.getOutputStream();

            } catch (UnknownHostException ex) {
                throw new FTPException("Server not found.", ex);
            } catch (IOException ex) {
                throw new FTPException("Connection failure.", ex);
            } // end catch
        } // end connectDataSocket

        /**
         * Cleans up the data socket.
         */
        private void disconnectDataSocket() throws FTPException
        {
            try {
                // The input stream, output stream and socket are closed in that order. An
                // IOException from any of them skips the rest and is thrown as FTPException.
                m_inputDataStream.close();
                m_outputDataStream.close();
                m_dataSocket.close();
            } catch (IOException ex) {
                throw new FTPException("Close failure.", ex);
            } // end catch
        } // end disconnectDataSocket


        private String readStream(InputStream inStream) throws IOException
        {
            // Decodes with the platform default charset and ends each line with a newline, so CRLF
            // line endings arrive as plain newlines.
            BufferedReader buffRead = new BufferedReader(
                    new InputStreamReader(inStream));
            String line = "";
            String output = "";
            while (line != null)
            {
                line = buffRead.readLine();
                if (line != null)
                    output += line + "\n";
            } // end while
            return output;
        } // end readStream

        /**
         * Issues the specified command to the FTP server.
         *
         * @param command The FTP command to issue.
         * @return Whether or not the command succeeded.
         */
        private boolean ftpCommand(String command) throws FTPException
        {
            if (command.startsWith("PASS "))
            {
                Log.i("FTPSession", "Session.ftpCommand: PASS ********");
            } // end if
            else
            {
                Log.i("FTPSession", "Session.ftpCommand: " + command);
            } // end else
            // Commands end with CRLF and are encoded in EUC-KR, so non-ASCII file names are sent
            // to the server in that encoding.
            String output = command + "\r\n";
            try {
                m_outputStream.write(output.getBytes("euc-kr"));
                m_outputStream.flush();
            } catch (IOException ex) {
                throw new FTPException("Write failed.", ex);
            } // end catch
            getResponse();
            // Only a reply starting with 4 or 5 returns false. A 1xx preliminary reply returns
            // true, and awaitNonPartialResponse or the data reader deals with the rest.
            if ((m_response.charAt(0) == '4') || (m_response.charAt(0) == '5')) {
                return false;
            }
            Log.i("FTPSession", "Session.ftpCommand: response was " + m_response);
            return true;
        } // end ftpCommand


        private void ftpCommandWait(String command) throws FTPException
        {
            // Unlike ftpCommand, this also waits past 1xx replies and throws on a 4xx or 5xx final
            // reply.
            ftpCommand(command);
            awaitNonPartialResponse();
        } // end ftpCommandWait

        private void awaitNonPartialResponse() throws FTPException
        {
            Log.i("FTPSession", "Session.awaitNonPartialResponse");
            // After a 1xx reply, reads again and pauses one second after each further 1xx, up to
            // 30 times. Then a 4xx or 5xx throws. A 2xx or 3xx passes, for example 331 after USER.
            int tries = 30;
            while ((m_response.charAt(0) == '1') && (tries > 0))
            {
                getResponse();
                if (m_response.charAt(0) == '1')
                {
                    tries--;

                    // Wait one second before trying the response again.
                    FTPHelper.pause(1);
                } // end if
            } // end while

            if ((m_response.charAt(0) == '4') || (m_response.charAt(0) == '5'))
            {
                throw new FTPException("FTP command failed: " + m_response);
            } // end if

            Log.i("FTPSession", "Session.awaitNonPartialResponse: done!");
        } // end awaitNonPartialResponse

        /**
         * Does this response have the expected prefix.
         */
        private boolean responseComplete()
        {
            Log.i("FTPSession", "responseComplete: " + m_response);
            // A reply is complete when one of its lines starts with the first line's three-digit
            // code followed by a space. For "230-Welcome" then "230 OK", the prefix "230 " matches
            // only the last line. Replies shorter than four characters are incomplete.
            if ((m_response == null) || (m_response.length() < 4))
            {
                Log.i("FTPSession", "responseComplete: false");
                return false;
            } // end if
            else
            {
                String prefix = m_response.substring(0, 3) + " ";
                StringTokenizer tokens = new StringTokenizer(m_response, "\n");
                while (tokens.hasMoreTokens())
                {
                    String s = tokens.nextToken();
                    if (s.length() > 3)
                    {
                        if ((s.startsWith(prefix)))
                        {
                            Log.i("FTPSession", "responseComplete: true");
                            return true;
                        } // end if
                    } // end if
                } // end while
                Log.i("FTPSession", "responseComplete: false");
                return false;
            } // end else
        } // end responseComplete

        /**
         * Gets the response to the last FTP command.
         */
        private void getResponse() throws FTPException
        {
            // Reads chunks of up to 10000 bytes and splits them on CR or LF. Each line is added to
            // m_response with a newline, and reading stops when responseComplete is true or the
            // stream ends. Runs of CR and LF are treated as one break, so empty lines are dropped.
            m_response = "";
            byte [] buff = new byte [10000];
            int start = 0;
            int index = 0;
            int readBytes = 0;
            try {
                while (true)
                {
                    index = 0;
                    readBytes = m_inputStream.read(buff, 0, 10000); //받는 데이터의 사이즈
                    if (readBytes > 0)
                    {
                        start = 0;
                        for (; index < readBytes; index++)
                        {
                            if ((buff[index] == '\r') || (buff[index] == '\n'))
                            {
                                String newStuff = new String(buff, start, index - start);
                                Log.i("FTPSession", "\t{newStuff=[" + newStuff + "]}");
                                m_response = m_response  + newStuff + "\n";

                                while ((index < readBytes) &&
                                        ((buff[index] == '\r') || (buff[index] == '\n')))
                                {
                                    index++;
                                } // end while

                                start = index;
                            } // end if
                        } // end for
                        // Any bytes after the last CR/LF, from start up to readBytes, are still
                        // appended as a trailing line, so a reply split across two reads is kept.
                        if (start < readBytes)
                        {
                            String newStuff = new String(buff, start, readBytes - start);
                            Log.i("FTPSession", "\t{last newStuff=[" + newStuff + "]}");
                            m_response = m_response + newStuff + "\n";
                        } // end if
                        if (responseComplete())
                        {
                            break;
                        }
                    } else if (readBytes < 0)
                    {
                        // Reached the end of the stream.
                        break;
                    } else
                    {
                        // Give up time to allow other threads a chance to run.
                        FTPHelper.smallPause(10);
                    } // end if
                } // end while
            } catch (IOException ex) {
                throw new FTPException("Read incoming information failed.", ex);
            } // end catch

        } // end getResponse

    } // end FTPSession


    /**
     * Both kinds of notification are posted on this one channel. On Android O and later it is
     * created before each post.
     */
    String CHANNEL_ID = "torrazo_chanel_id";
    private NotificationManager mNotiManager;
    /**
     * Cleared on task removal and in onDestroy, so a worker still in its read loop stops posting
     * the progress notification.
     */
    private boolean mShownoti= true;

    /**
     * Case 1 posts the network error notice under id 12345, at high importance. Case 0 only
     * fetches mNotiManager, which showNotification needs.
     */
    private void initNotification(int idx) {
        Intent notificationIntent = new Intent(mContext, StorageFragmentActivity.class);
        notificationIntent.putExtra("menu_code", 2);
        notificationIntent.putExtra("postnumber", mPostNumber);
        notificationIntent.putExtra("btnTxt", "다운중");

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, REQUEST_CODE, notificationIntent, 0);

        mNotiManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        switch (idx){
            case 0:
                break;
            case 1:
                builder = new NotificationCompat.Builder(this,CHANNEL_ID);
                String net_err_title = "네트워크 오류";
                String net_err = "다운로드 중인 자료가 취소 되었습니다. 다시 시도해 주세요.";
                String net_err_ticker = "다운로드 취소.";
                builder.setSmallIcon(R.drawable.icon_noti).setTicker(net_err_ticker).setContentTitle(net_err_title).setContentText(net_err);

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CharSequence name = "torrazo_channel_name";
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                    mNotiManager.createNotificationChannel(mChannel);
                }
                mNotiManager.notify(12345, builder.build());

                break;
        }
    }

    /**
     * Builds a new notification on each call and posts it under id 100, the id that onPostExecute,
     * onDestroy and onTaskRemoved cancel. FLAG_ONGOING_EVENT keeps the user from swiping it away.
     * Tapping it opens the storage screen with menu_code 2 and the post number.
     */
    private void showNotification(String name,int persent) {
        if(mShownoti) {
            Intent notificationIntent = new Intent(mContext, StorageFragmentActivity.class);
            notificationIntent.putExtra("postnumber", mPostNumber);
            notificationIntent.putExtra("btnTxt", "다운중");
            notificationIntent.putExtra("menu_code", 2);
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, REQUEST_CODE, notificationIntent, 0);

            String content = persent + "%";

            // builder is null only before the first notice. initNotification(0) then fetches the
            // NotificationManager.
            if (builder == null) {
                initNotification(0);
            }
            if (mNotiManager == null) {
                mNotiManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            builder
                    .setSmallIcon(R.drawable.icon_noti).setContentTitle(name).setContentText(content)
                    .setProgress(100,persent,false)
                    .setContentIntent(pendingIntent);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence channelName = "torrazo_channel_name";
                // Low importance shows the progress without sound. The single-zero vibration
                // pattern makes the enabled vibration last no time.
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, channelName, importance);
                long[] vibrate_pattern = {0};
                mChannel.setVibrationPattern(vibrate_pattern);
                mChannel.enableVibration(true);
                mChannel.setShowBadge(false);
                mNotiManager.createNotificationChannel(mChannel);

            }
            Notification notification = builder.build();
            notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONGOING_EVENT;
            mNotiManager.notify(100, notification);


        }
    }

    public void setOnListChangeListener(onListChangeListener listener){
        mOnListChangeListener =listener;
    }

    /**
     * Cancelling here wakes and stops a paused transfer. mShownoti is cleared so that a transfer
     * still running does not post the notice again. The network monitor is unregistered unless
     * onTaskRemoved already did it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy follows stopSelf from onTaskRemoved as well, so a transfer paused there is
        // woken here and ends through its cancel branch.
        cancleDownload();
        mShownoti = false;
        if (networkConnectionStateMonitor != null) {
            networkConnectionStateMonitor.unregister();
        }

        if (mNotiManager != null){
            mNotiManager.cancel(100);
        }
    }

    private NetworkConnectionStateMoniter networkConnectionStateMonitor;
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs when the app's task is removed. The login state is cleared and the current
        // CommonActivity is logged out. A running transfer is paused rather than cancelled, every
        // queued row not in status 3 is marked 4, and stopSelf leads to onDestroy.
        pm.setLoginState(false);

        ((CommonActivity) CommonActivity.mContext).webviewClear();
        ((CommonActivity) CommonActivity.mContext).logout();
        networkConnectionStateMonitor.unregister();
        networkConnectionStateMonitor = null;

        if(isRunning()){
            pauseDownload();
            mShownoti = false;
            if (mNotiManager != null){
                mNotiManager.cancel(100);
            }

            // iterate over a copy of the fetched list
            List<DownloadDataVO> list = new ArrayList<>(DownloadDataTable.fetchCategoryContent(mContext.getContentResolver()));
            for(DownloadDataVO vo : list){
                if(vo.getStatus() !=3){
                    vo.setStatus(4);
                    DownloadDataTable.update(mContext.getContentResolver(), vo);
                }
            }

        }

        stopSelf();
    }


    /**
     * When the stored preference pm.getNetworkCk() is true, any active network is allowed.
     * Otherwise Wi-Fi is allowed and mobile data is refused. Any other network type, or no active
     * network, gives false.
     */
    public boolean checkNetwork(){

        boolean allowed = false;
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager.getActiveNetworkInfo() != null) {
            if (pm.getNetworkCk()) {
                allowed = true;
            } else {
                int networkType = manager.getActiveNetworkInfo().getType();
                if (networkType == ConnectivityManager.TYPE_MOBILE) {
                    return false;
                } else if (networkType == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            }
        }
        return allowed;
    }
}
