/*
 * Holds a user's account details plus FTP login and port as one database row. getValuesForInsert
 * and setCursorData map the same seven fields in the same order, so cursor positions 1 to 7 must
 * follow the key order of the insert values, with the row id at 0. DownloadDataVO.setDownloadData
 * takes its FTP port, id and password from here.
 */
package co.kr.torrazo.psapp.model;

import android.content.ContentValues;
import android.database.Cursor;

public class UserDataVO extends RecordContainer {
    private String sUserNumber  = null;
    private String sUserID      = null;
    private String sUserNick    = null;
    private String sUserPass    = null;
    private String sFtpID       = null;
    private String sFtpPass     = null;
    private int    nFtpPort     = 0;

    /**
     * Leaves every field null or 0 until setCursorData or the setters fill it.
     */
    public UserDataVO() {

    }

    /**
     * Assigns all seven fields; ID stays null, so isValid is false until an id is set.
     */
    public UserDataVO(String sUserNumber, String sUserID, String sUserNick, String sUserPass, String sFtpID, String sFtpPass, int nFtpPort) {
        super();
        this.sUserNumber = sUserNumber;
        this.sUserID = sUserID;
        this.sUserNick = sUserNick;
        this.sUserPass = sUserPass;
        this.sFtpID = sFtpID;
        this.sFtpPass = sFtpPass;
        this.nFtpPort = nFtpPort;
    }

    @Override
    public ContentValues getValuesForInsert() {
        ContentValues values = new ContentValues();
        values.put("susernumber", sUserNumber);
        values.put("suserid", sUserID);
        values.put("susernick", sUserNick);
        values.put("suserpass", sUserPass);
        values.put("sftpid", sFtpID);
        values.put("sftppass", sFtpPass); 
        // The port is written under the key "sftpport" even though the field is an int named
        // nFtpPort; setCursorData reads it back from position 7.
        values.put("sftpport", nFtpPort);

        return values;
    }

    @Override
    public void setCursorData(Cursor cur) {
        ID = cur.getLong(0);
        sUserNumber = cur.getString(1);
        sUserID = cur.getString(2);
        sUserNick = cur.getString(3);
        sUserPass = cur.getString(4);
        sFtpID = cur.getString(5);
        sFtpPass = cur.getString(6);
        nFtpPort = cur.getInt(7);
    }

    public String getsUserNumber() {
        return sUserNumber;
    }

    public void setsUserNumber(String sUserNumber) {
        this.sUserNumber = sUserNumber;
    }

    public String getsUserID() {
        return sUserID;
    }

    public void setsUserID(String sUserID) {
        this.sUserID = sUserID;
    }

    public String getsUserNick() {
        return sUserNick;
    }

    public void setsUserNick(String sUserNick) {
        this.sUserNick = sUserNick;
    }

    public String getsUserPass() {
        return sUserPass;
    }

    public void setsUserPass(String sUserPass) {
        this.sUserPass = sUserPass;
    }

    public String getsFtpID() {
        return sFtpID;
    }

    public void setsFtpID(String sFtpID) {
        this.sFtpID = sFtpID;
    }

    public String getsFtpPass() {
        return sFtpPass;
    }

    public void setsFtpPass(String sFtpPass) {
        this.sFtpPass = sFtpPass;
    }

    public int getnFtpPort() {
        return nFtpPort;
    }

    public void setnFtpPort(int nFtpPort) {
        this.nFtpPort = nFtpPort;
    }
}
