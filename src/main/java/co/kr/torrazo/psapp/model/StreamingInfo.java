/*
 * Stores a count per file name as a database row. getValuesForInsert writes the filename and cnt
 * columns, and setCursorData reads the row id, file name and count from positions 0, 1 and 2.
 * Setters return this so a record can be built in one chained expression.
 */
package co.kr.torrazo.psapp.model;

import android.content.ContentValues;
import android.database.Cursor;

public class StreamingInfo extends RecordContainer {
    private String fileName = null;
    private int cnt = 0;

    @Override
    public ContentValues getValuesForInsert() {
        ContentValues values = new ContentValues();
        values.put("filename", fileName);
        values.put("cnt", cnt);

        return values;
    }

    @Override
    public void setCursorData(Cursor cur) {
        ID = cur.getLong(0);
        fileName = cur.getString(1);
        cnt = cur.getInt(2);
    }

    /**
     * @return the fileName
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @param fileName the fileName to set
     */
    public StreamingInfo setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /**
     * @return the cnt
     */
    public int getCnt() {
        return cnt;
    }

    /**
     * @param cnt the cnt to set
     */
    public StreamingInfo setCnt(int cnt) {
        this.cnt = cnt;
        return this;
    }
}
