/*
 * Stores a local record of a file with its remote location, local path, post and file details, and
 * a thumbnail. It carries none of the FTP port or login that DownloadDataVO holds. A record can be
 * built from a DownloadDataVO, read from a Cursor by fixed column positions, or turned back into
 * ContentValues whose keys name the columns. The isCheck flag lives only in memory and is never
 * written to or read from the row.
 */
package co.kr.torrazo.psapp.model;

import android.content.ContentValues;
import android.database.Cursor;

public class LocalBuyDataVO extends RecordContainer {
    private String  url         = null;
    private String  ftpPath     = null;
    private String  ftpFileName = null;
    private String  localPath   = null;
    private int     postNumber  = -1;
    private String  postName    = null;
    private String  fileName    = null;
    private long    fileSize    = 0;
    private int     status      = 0;
    private int     nFlag       = -1;

    private int     arrayNum    = 0;
    private int     category    = 0;
    private int     fileStorage = 0;
    private int     type        = 0;

    /**
     * Public and also reachable through isCheck and setCheck. It is not part of the stored row, so
     * a new instance starts false whether it is then filled from a cursor or from a download.
     */
    public boolean isCheck;
    /**
     * Stored under the column key "thumnail", the same key DownloadDataVO uses for its thumbnail.
     */
    private String  thumanil    = null;

    /**
     * Leaves all fields at their defaults and ID null until setCursorData or the setters fill
     * them.
     */
    public LocalBuyDataVO() {

    }

    /**
     * Copies every field the two classes share, including localPath and nFlag. The download's FTP
     * port, id and password, nGiftFlag and isDetail are not carried over. ID is not copied either,
     * so isValid is false until an id is set.
     */
    public LocalBuyDataVO(DownloadDataVO download) {
        this.url = download.getUrl();
        this.ftpPath = download.getFtpPath();
        this.ftpFileName = download.getFtpFileName();
        this.localPath = download.getLocalPath();
        this.postNumber = download.getPostNumber();
        this.postName = download.getPostName();
        this.fileName = download.getFileName();
        this.fileSize = download.getFileSize();
        this.status = download.getStatus();
        this.nFlag = download.getnFlag();
        this.arrayNum = download.getArrayNum();
        this.category = download.getCatrgory();
        this.fileStorage = download.getFileStorage();
        this.type = download.getType();
        this.thumanil = download.getThumnail();
    }

    @Override
    public ContentValues getValuesForInsert() {
        // Writes the same columns as DownloadDataVO minus port, id and pw. The row id is left out
        // because RecordContainer.update supplies it.
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("ftppath", ftpPath);
        values.put("ftpfilename", ftpFileName);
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
        values.put("thumnail", thumanil);
        return values;
    }

    @Override
    public void setCursorData(Cursor cur) {
        // Positions are contiguous: 0 is the row id and 1 to 15 follow the key order of
        // getValuesForInsert exactly, so a query must select columns in that order.
        ID = cur.getLong(0);
        url = cur.getString(1);
        ftpPath = cur.getString(2);
        ftpFileName = cur.getString(3);
        localPath = cur.getString(4);
        postNumber = cur.getInt(5);
        postName = cur.getString(6);
        fileName = cur.getString(7);
        fileSize = cur.getLong(8);
        status = cur.getInt(9);
        nFlag = cur.getInt(10);
        arrayNum = cur.getInt(11);
        category = cur.getInt(12);
        fileStorage = cur.getInt(13);
        type = cur.getInt(14);
        thumanil = cur.getString(15);
    }

    public int getArrayNum() {
        return arrayNum;
    }

    /**
     * @return the thumanil
     */
    public String getThumanil() {
        return thumanil;
    }

    /**
     * @param thumanil the thumanil to set
     */
    public LocalBuyDataVO setThumanil(String thumanil) {
        // Returns this so the call can be chained, unlike the other setters in this class.
        this.thumanil = thumanil;
        return this;
    }

    public void setArrayNum(int arrayNum) {
        this.arrayNum = arrayNum;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * @return the category
     */
    public int getCatrgory() {
        return category;
    }

    /**
     * @param category
     *            the category to set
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
     * @param fileStorage
     *            the fileStorage to set
     */
    public void setFileStorage(int fileStorage) {
        this.fileStorage = fileStorage;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    /**
     * @return the isCheck
     */
    public boolean isCheck() {
        return isCheck;
    }

    /**
     * @param isCheck
     *            the isCheck to set
     */
    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFtpPath() {
        return ftpPath;
    }

    public void setFtpPath(String ftpPath) {
        this.ftpPath = ftpPath;
    }

    /**
     * @return the localPath
     */
    public String getLocalPath() {
        return localPath;
    }

    /**
     * @param localPath
     *            the localPath to set
     */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getPostNumber() {
        return postNumber;
    }

    public void setPostNumber(int postNumber) {
        this.postNumber = postNumber;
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
}
