/*
 * Holds one FTP download record. The record covers the server address, port and login, the remote
 * path and file name, the local target path, and the post and file details shown alongside it.
 * Instances are filled either column by column from a Cursor through setCursorData, or from other
 * model objects through the setDownloadData overloads. They are written back through
 * getValuesForInsert, whose keys become the row's column names. Because the cursor reader uses
 * fixed positions, the table's column order must match it, and some fields, such as nGiftFlag and
 * isDetail, live only in memory.
 */
package co.kr.torrazo.psapp.model;

import android.content.ContentValues;
import android.database.Cursor;

import co.kr.torrazo.psapp.fragment.DownloadFragment;

public class DownloadDataVO extends RecordContainer {
    private String  url         = null;
    /**
     * Defaults to 21, the standard FTP control port, until a setter, the cursor or a user's FTP
     * port replaces it.
     */
    private int     port        = 21;
    private String  id          = null;
    private String  pw          = null;
    private String  ftpPath     = null;
    private String  ftpFileName = null;

    private String  localPath   = null;
    /**
     * Stays -1 until a setter, the cursor or one of the setDownloadData overloads supplies a post
     * number; nFlag below starts at -1 the same way.
     */
    private int     postNumber  = -1;
    private String  postName    = null;
    private String  fileName    = null;
    private long    fileSize    = 0;
    private int     status      = 0;
    private int     nFlag       = -1;
    /**
     * Kept only in memory: getValuesForInsert does not write it and setCursorData does not read
     * it, so it starts over at 0 for any record loaded from the database.
     */
    private int     nGiftFlag   = 0;

    private int     arrayNum    = 0;
    private int     category    = 0;
    private int     fileStorage = 0;
    private int     type        = 0;

    /**
     * Like nGiftFlag, not part of the stored row, so a record read back through setCursorData
     * keeps the default false unless set again.
     */
    private boolean isDetail    = false;
    private String  thumnail    = null;

    /**
     * @return the isDetail
     */
    public boolean isDetail() {
        return isDetail;
    }

    /**
     * @param isDetail
     *            the isDetail to set
     */
    public void setDetail(boolean isDetail) {
        this.isDetail = isDetail;
    }

    public String getThumnail() {
        return thumnail;
    }

    public void setThumnail(String thumnail) {
        this.thumnail = thumnail;
    }

    @Override
    public ContentValues getValuesForInsert() {

        // Keys name the stored columns. The row id is left out here because RecordContainer.update
        // adds it itself, and nGiftFlag and isDetail are not written at all.
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("port", port);
        values.put("id", id);
        values.put("pw", pw);
        values.put("ftppath", ftpPath);
        values.put("ftpfilename",    ftpFileName);
        values.put("localpath", localPath);
        values.put("postnumber", postNumber);
        values.put("postname", postName);
        values.put("filename", fileName);
        values.put("filesize", fileSize);
        values.put("status", status);
        values.put("nflag", nFlag);
        values.put("arrayNum", arrayNum);
        values.put("category", category);
        values.put("file_storage", fileStorage);
        values.put("type", type);
        values.put("thumnail", thumnail);

        return values;
    }

    @Override
    public void setCursorData(Cursor cur) {
        // Reads by fixed column position, so the query must select columns in this order. Position
        // 0 is the row id, and positions 1 to 13 follow the key order of getValuesForInsert from
        // url through nflag. Index 14 is not read, and positions 15 to 19 hold arrayNum, category,
        // file_storage, type and thumnail.
        ID          = cur.getLong(0);
        url         = cur.getString(1);
        port        = cur.getInt(2);
        id          = cur.getString(3);
        pw          = cur.getString(4);
        ftpPath     = cur.getString(5);
        ftpFileName = cur.getString(6);
        localPath   = cur.getString(7);
        postNumber  = cur.getInt(8);
        postName    = cur.getString(9);
        fileName    = cur.getString(10);
        fileSize    = cur.getLong(11);
        status      = cur.getInt(12);
        nFlag       = cur.getInt(13);
        arrayNum    = cur.getInt(15);
        category    = cur.getInt(16);
        fileStorage = cur.getInt(17);
        type        = cur.getInt(18);
        thumnail    = cur.getString(19);
    }

    /**
     * Sets every stored field except localPath, type and thumnail, which keep their previous
     * values. isDetail and nGiftFlag are also left unchanged.
     */
    public void setDownloadData(String url, int port, String id, String pw, String ftpPath, String ftpFileName, int postNumber, String postName, String fileName, long fileSize,
            int status, int nFlag, int arrayNum, int category, int fileStorage) {
        this.url = url;
        this.port = port;
        this.id = id;
        this.pw = pw;
        this.ftpPath = ftpPath;
        this.ftpFileName = ftpFileName;
        this.postNumber = postNumber;
        this.postName = postName;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.status = status;
        this.nFlag = nFlag;
        this.arrayNum = arrayNum;
        this.category = category;
        this.fileStorage = fileStorage;
    }

    /**
     * Combines three sources. Server location, path, names, size, status and type come from the
     * file, and the FTP port and login come from the user. Post details, gift flag, array number,
     * category, storage, detail flag and thumbnail come from the purchase record. localPath and
     * nFlag are not touched.
     */
    public void setDownloadData(UserDataVO user, FileInfoVO file, BuyDataVO buyData) {
        this.url = file.getFtpUrl();
        this.port = user.getnFtpPort();
        this.id = user.getsFtpID();
        this.pw = user.getsFtpPass();
        this.ftpPath = file.getFtpPath();
        this.ftpFileName = file.getFtpFileName();
        this.postNumber = buyData.getnPostNumber();
        this.postName = buyData.getsPostName();
        this.fileName = file.getFileName();
        this.fileSize = file.getFileSize();
        this.status = file.getStatus();
        // Only this overload assigns nGiftFlag; the others leave it as it was.
        this.nGiftFlag = buyData.getnGiftFlag();

        this.arrayNum = buyData.getArrayNum();
        this.category = buyData.getCatrgory();
        this.fileStorage = buyData.getFileStorage();

        this.type = file.getType();
        this.isDetail = buyData.isDetail();
        this.thumnail = buyData.getThumbNail();
    }

    /**
     * Rebuilds a record from an existing download, but takes FTP port and login from the user. The
     * post number, name, detail flag and thumbnail come from tv rather than from the copied
     * download. nFlag, arrayNum, category, nGiftFlag and localPath keep whatever this instance
     * already held.
     */
    public void setDownloadData(UserDataVO user, DownloadDataVO download, DownloadFragment.DownTitleVO tv) {
        this.url = download.getUrl();
        this.port = user.getnFtpPort();
        this.id = user.getsFtpID();
        this.pw = user.getsFtpPass();
        this.ftpPath = download.getFtpPath();
        this.ftpFileName = download.getFtpFileName();
        this.postNumber = tv.getPostNumber();
        this.postName = tv.getPostName();
        this.fileName = download.getFileName();
        this.fileSize = download.getFileSize();
        this.status = download.getStatus();

        this.fileStorage = download.getFileStorage();

        this.type = download.getType();
        this.isDetail = tv.isDetail();
        this.thumnail = tv.getThumnail();
    }

    /**
     * Fills only the FTP, post and file fields. localPath, nFlag, arrayNum, category, fileStorage,
     * type, thumnail and isDetail keep their prior values, so a fresh instance leaves them at
     * their defaults.
     */
    public void setDownloadData(UserDataVO user, FileInfoVO file, TransRequestFileDataVO requestFile) {
        this.url = file.getFtpUrl();
        this.port = user.getnFtpPort();
        this.id = user.getsFtpID();
        this.pw = user.getsFtpPass();
        this.ftpPath = file.getFtpPath();
        this.ftpFileName = file.getFtpFileName();
        this.postNumber = requestFile.getnPostNumber();
        this.postName = requestFile.getsPostName();
        this.fileName = file.getFileName();
        this.fileSize = file.getFileSize();
        this.status = file.getStatus();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPw() {
        return pw;
    }

    public void setPw(String pw) {
        this.pw = pw;
    }

    public String getFtpPath() {
        return ftpPath;
    }

    public void setFtpPath(String ftpPath) {
        this.ftpPath = ftpPath;
    }

    public int getPostNumber() {
        return postNumber;
    }

    public void setPostNumber(int postNumber) {
        this.postNumber = postNumber;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getnFlag() {
        return nFlag;
    }

    public void setnFlag(int nFlag) {
        this.nFlag = nFlag;
    }

    /**
     * @return the localPath
     */
    public String getLocalPath() {
        return localPath;
    }

    /**
     * @param localPath the localPath to set
     */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * @return the nGiftFlag
     */
    public int getnGiftFlag() {
        return nGiftFlag;
    }

    /**
     * @param nGiftFlag the nGiftFlag to set
     */
    public void setnGiftFlag(int nGiftFlag) {
        this.nGiftFlag = nGiftFlag;
    }

    /**
     * @return the ftpFileName
     */
    public String getFtpFileName() {
        return ftpFileName;
    }

    /**
     * @param ftpName the ftpFileName to set
     */
    public void setFtpFileName(String ftpName) {
        this.ftpFileName = ftpName;
    }

    /**
     * @return the arrayNum
     */
    public int getArrayNum() {
        return arrayNum;
    }

    /**
     * @param arrayNum the arrayNum to set
     */
    public void setArrayNum(int arrayNum) {
        this.arrayNum = arrayNum;
    }

    /**
     * @return the category
     */
    public int getCatrgory() {
        return category;
    }

    /**
     * @param category the category to set
     */
    public void setCatrgory(int category) {
        this.category = category;
    }

    /**
     * @return the fileStorage
     */
    public int getFileStorage() {
        return fileStorage;
    }

    /**
     * @param fileStorage the fileStorage to set
     */
    public void setFileStorage(int fileStorage) {
        this.fileStorage = fileStorage;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(int type) {
        this.type = type;
    }
}
