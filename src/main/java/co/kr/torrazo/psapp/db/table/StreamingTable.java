/*
 * Keeps a count for each file name in its own provider-backed table. StreamingCnt reads all rows
 * and returns the count of the first row with a matching name, or 0. insert acts as an upsert
 * keyed on the file name, inserting when loadFromPath finds nothing and otherwise updating the
 * existing row through the item. As in the other tables, all reads go through load, which turns
 * each cursor row into a StreamingInfo.
 */
package co.kr.torrazo.psapp.db.table;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import co.kr.torrazo.psapp.db.TableModule;
import co.kr.torrazo.psapp.model.StreamingInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StreamingTable extends TableModule 
{
    public static final     String  TABLENAME   = "StreamingData";
    public static final     String  PATH        = "streamingdata";

    public static final     Uri     URI         = Uri.parse("content://co.kr.torrazo.psapp.db.SQLProvider/" + PATH);
    public static final     String  TYPE        = "vnd.torrazo.cursor.dir/megafileandroid." + PATH;

    public static final     String  COL_FILENAME                = "filename";
    public static final     String  COL_CNT                     = "cnt";

    /**
     * Cursor positions within PROJECTION, where _ID sits at 0.
     */
    public static final     int     IDX_FILENAMEL             = 1;
    public static final     int     IDX_CNT     = 2;

    public static final String[] PROJECTION = new String[]
    {
        "_ID",
        COL_FILENAME,
        COL_CNT
    };

     public StreamingTable() {
         super(TABLENAME, TYPE);
     }

    @Override
    public void create(SQLiteDatabase db) {
        String query = "CREATE TABLE " + TABLENAME  + " ("
                + "_ID" + " INTEGER PRIMARY KEY,"
                + COL_FILENAME            + " TEXT,"
                + COL_CNT         + " INTEGER"
                + ");";
        db.execSQL(query);
    }

    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and its counts, then creates it again empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);
        create(db);
    }

    @Override
    public List<String> getPathList() {
        pathList.add(PATH);
        pathList.add(PATH + "/#");
        return pathList;
    }

    /**
     * Returns an empty list rather than null when there is no cursor, no rows or an exception. The
     * cursor is closed in every case.
     */
    private static List<StreamingInfo> load(final ContentResolver resolver,
            final String selection, final String[] selectionArgs, final String sortOrder)
    {
        final List<StreamingInfo> result = new ArrayList<StreamingInfo>();

        Cursor cursor = null;
        try
        {
            cursor = resolver.query(URI, PROJECTION, selection, selectionArgs, sortOrder);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                	StreamingInfo item = new StreamingInfo();
                    item.setCursorData(cursor);
                    result.add(item);
                } while (cursor.moveToNext());
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
  
    /**
     * Loads every row and compares names in Java rather than filtering in SQL. With no match, or
     * an empty table, the result is 0.
     */
    public static int StreamingCnt(final ContentResolver resolver, String fileName) {
        List<StreamingInfo> model = load(resolver, null, null, null);        
        int cnt = 0;
        for(int i =0; i < model.size(); i++)
        {
        	if(model.get(i).getFileName().equals(fileName))
        	{
        		cnt = model.get(i).getCnt();
        		break;
        	}
        }
        return cnt;
    }
    
    public static void insert(final ContentResolver resolver, StreamingInfo item) {

        // loadFromPath matches filename exactly, so inserting a name that is already stored
        // updates that row instead of adding a second one.
        if(loadFromPath(resolver, item.getFileName()) == null)
        {
            Uri uri = resolver.insert(URI, item.getValuesForInsert());
            System.out.println(uri);
            // The id is parsed from the last segment of the Uri the provider returns for the new
            // row.
            item.setID(Long.parseLong(uri.getLastPathSegment()));
        }
        else{
        	System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!update!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            update(resolver, item);
        }                
        
    }
    
    /**
     * Returns only the first row whose filename equals path, or null when none does.
     */
    public static StreamingInfo loadFromPath(final ContentResolver resolver, String path)
    {
        List<StreamingInfo> result = load(resolver, 
            COL_FILENAME + " = ?", new String[] {path}, null);
        if (result != null && result.size() > 0)
            return result.get(0);
        else
            return null;
    }
    
    public static Collection<StreamingInfo> loadAll(final ContentResolver resolver) {
        return load(resolver, null, null, null);
    }

    /**
     * Filters by filename exactly as loadFromPath does, but returns every matching row instead of
     * the first.
     */
    public static List<StreamingInfo> loadFromNumber(ContentResolver resolver, String filename)
    {
        return load(resolver, 
        		COL_FILENAME + " = ?", new String[] {filename}, null);    
    }
    
    
    /**
     * Same as update: the whole item is written, including its count.
     */
    public static void StreamingCnt_update(final ContentResolver resolver, StreamingInfo item) {
        update(resolver, item);        
    }

    public static void update(final ContentResolver resolver, StreamingInfo item) {
        item.update(resolver, URI);
    }

}
