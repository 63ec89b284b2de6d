/*
 * Base for the stored model rows. Each subclass maps its fields to ContentValues and reads them
 * back from a Cursor, while this class keeps the row id and uses it to match rows for update and
 * delete through a ContentResolver.
 */
package co.kr.torrazo.psapp.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public abstract class RecordContainer {
    protected Long ID;

    public final Long getID() {
        return ID;
    }

    public final void setID(Long nID) {
        this.ID = nID;
    }

    public final boolean isValid() {
        return this.ID != null;
    }

    
    public abstract ContentValues getValuesForInsert();

    public abstract void setCursorData(Cursor cur);

    public final void delete(ContentResolver cr, Uri uri) {
        cr.delete(uri, "_ID"+"=?", new String[] {""+ID});
    }
    
    public final void delete(ContentResolver cr, Uri uri, String where, String[] selection) {
        cr.delete(uri, where, selection);
    }

    public final void update(ContentResolver cr, Uri uri) {
        ContentValues vals = getValuesForInsert();
        // The values from getValuesForInsert leave the id out, so it is added here and also used
        // to match the row.
        vals.put("_ID", ID);
        cr.update(uri, vals, "_ID"+"=?", new String[] {""+ID});
    }
    
    public static final int getIDIdx(Cursor c) {
        return c.getColumnIndex("_ID");
    }
}
