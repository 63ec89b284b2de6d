/*
 * Keeps the local record of bought files, with the table schema and the static helpers that read
 * and write its rows through a content provider. Every reader goes through load, which queries URI
 * with PROJECTION and turns each cursor row into a LocalBuyDataVO. Most lookups also filter
 * file_storage by Common.getSettingSdcard(), so rows saved under the other storage setting stay
 * hidden. The status lookups fall back to DownloadDataTable when no local row matches. insert
 * updates instead of inserting when a row with the same ftpfilename already exists under the
 * current storage.
 */
package co.kr.torrazo.psapp.db.table;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import co.kr.torrazo.psapp.common.Common;
import co.kr.torrazo.psapp.db.TableModule;
import co.kr.torrazo.psapp.model.LocalBuyDataVO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LocalBuyDataTable extends TableModule 
{
    public static final     String  TABLENAME   = "LocalBuyData";
    public static final     String  PATH        = "localbuydata";

    /**
     * Content URI for the whole table; getPathList also registers PATH + "/#" for addressing a
     * single row by its id.
     */
    public static final     Uri     URI         = Uri.parse("content://co.kr.torrazo.psapp.db.SQLProvider/" + PATH);
    public static final     String  TYPE        = "vnd.torrazo.cursor.dir/megafileandroid." + PATH;

    public static final     String  COL_URL             = "url";
    public static final     String  COL_FTPPATH         = "ftppath";
    public static final     String  COL_FTPFILENAME     = "ftpfilename";
    public static final     String  COL_LOCALPATH       = "localpath";
    public static final     String  COL_POSTNUMBER      = "postnumber";
    public static final     String  COL_POSTNAME        = "postname";
    public static final     String  COL_FILENAME        = "filename";
    public static final     String  COL_FILESIZE        = "filesize";
    public static final     String  COL_STATUS          = "status";
    public static final     String  COL_NFLAG           = "nflag";
    public static final     String  COL_ARRAYNUM        = "arrayNum";
    public static final     String  COL_CATEGORY        = "category";
    public static final     String  COL_FILE_STORAGE    = "file_storage";
    public static final     String  COL_TYPE            = "type";
    public static final     String  COL_THUMNAIL        = "thumnail";

    /**
     * Cursor positions within PROJECTION, where _ID is 0. They follow PROJECTION's order rather
     * than the CREATE TABLE order (which puts file_storage before arrayNum), because a query
     * cursor returns columns in projection order.
     */
    public static final     int     IDX_URL             = 1;
    public static final     int     IDX_FTPPATH         = 2;
    public static final     int     IDX_FTPFILENAME     = 3;
    public static final     int     IDX_LOCALPATH       = 4;
    public static final     int     IDX_POSTNUMBER      = 5;
    public static final     int     IDX_POSTNAME        = 6;
    public static final     int     IDX_FILENAME        = 7;
    public static final     int     IDX_FILESIZE        = 8;
    public static final     int     IDX_STATUS          = 9;
    public static final     int     IDX_NFLAG           = 10;
    public static final     int     IDX_ARRAYNUM        = 11;
    public static final     int     IDX_CATEGORY        = 12;
    public static final     int     IDX_FILE_STORAGE    = 13;
    public static final     int     IDX_TYPE            = 14;
    public static final     int     IDX_THUMNAIL        = 15;

    public static final String[] PROJECTION = new String[]
    {
        "_ID",
        COL_URL,
        COL_FTPPATH,
        COL_FTPFILENAME,
        COL_LOCALPATH,
        COL_POSTNUMBER,
        COL_POSTNAME,
        COL_FILENAME,
        COL_FILESIZE,
        COL_STATUS,
        COL_NFLAG,
        COL_ARRAYNUM,
        COL_CATEGORY,
        COL_FILE_STORAGE,
        COL_TYPE,
        COL_THUMNAIL
    };

     public LocalBuyDataTable() {
         super(TABLENAME, TYPE);
     }

    @Override
    public void create(SQLiteDatabase db) {
        // Status, flag, storage, array number, category and type are INTEGER columns, while paths,
        // names and the thumbnail are TEXT.
        String query = "CREATE TABLE " + TABLENAME  + " ("
                + "_ID" + " INTEGER PRIMARY KEY,"
                + COL_URL            + " TEXT,"
                + COL_FTPPATH         + " TEXT,"
                + COL_FTPFILENAME    + " TEXT,"
                + COL_LOCALPATH      + " TEXT,"
                + COL_POSTNUMBER     + " INTEGER,"
                + COL_POSTNAME       + " TEXT,"
                + COL_FILENAME       + " TEXT,"
                + COL_FILESIZE       + " INTEGER,"
                + COL_STATUS         + " INTEGER,"
                + COL_NFLAG          + " INTEGER,"
                + COL_FILE_STORAGE          + " INTEGER,"
                + COL_ARRAYNUM       + " INTEGER,"
                + COL_CATEGORY       + " INTEGER,"
                + COL_TYPE           + " INTEGER,"
                + COL_THUMNAIL       + " TEXT"
                + ");";
        db.execSQL(query);
    }

    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade drops the table and all its rows whatever the two versions are, then
        // builds it again empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);
        create(db);
    }

    @Override
    public List<String> getPathList() {
        // Adds both patterns to the inherited pathList: the plain path for the table and "/#" for
        // one row by numeric id.
        pathList.add(PATH);
        pathList.add(PATH + "/#");
        return pathList;
    }

    /**
     * Never returns null. With no match, a null cursor or a failed query it returns an empty list,
     * and an exception thrown partway through returns the rows read so far.
     */
    private static List<LocalBuyDataVO> load(final ContentResolver resolver,
            final String selection, final String[] selectionArgs, final String sortOrder)
    {
        final List<LocalBuyDataVO> result = new ArrayList<LocalBuyDataVO>();

        Cursor cursor = null;
        try
        {
            cursor = resolver.query(URI, PROJECTION, selection, selectionArgs, sortOrder);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    LocalBuyDataVO item = new LocalBuyDataVO();
                    item.setCursorData(cursor);
                    result.add(item);
                } while (cursor.moveToNext());
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        finally {
            // Closing in finally releases the cursor even when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public static Collection<LocalBuyDataVO> loadAll(final ContentResolver resolver) {
        return load(resolver, null, null, null);
    }

    /**
     * Matches cate against the postname column, with file_storage fixed to "1" rather than read
     * from the current setting.
     */
    public static Collection<LocalBuyDataVO> SdfetchCategoryContent(
            final ContentResolver resolver, String cate) {
        final StringBuilder sb = new StringBuilder();
        
        sb.append(LocalBuyDataTable.COL_FILE_STORAGE + "= ? and ");
        sb.append(LocalBuyDataTable.COL_POSTNAME + " =?");
        
        return load(resolver, sb.toString(), new String[] {"1",cate }, null);
    }

    /**
     * True when the table holds any row at all, whatever its storage or status.
     */
    public static boolean isRunning(final ContentResolver resolver) {
        List<LocalBuyDataVO> model = load(resolver, null, null, null);        
        
        if(model == null || model.size() <= 0)
            return false;
        
        return true;
    }
    
    /**
     * Returns the status of the first row found for this post on the current storage, or
     * DownloadDataTable's state for the post when there is no such row.
     */
    public static int DownPostState(final ContentResolver resolver, int postNum) {
        List<LocalBuyDataVO> model = load(resolver, LocalBuyDataTable.COL_POSTNUMBER+" = "+postNum+" and "+LocalBuyDataTable.COL_FILE_STORAGE+"="+Common.getSettingSdcard(), null, null);
        
        if(model == null || model.size() <= 0)
        {
            return DownloadDataTable.DownPostState(resolver, postNum);
        }
        else
        {
            return model.get(0).getStatus();
        }
        
    }

    /**
     * Loads every row on the current storage and scans them in Java for an exact, case-sensitive
     * file name match. state stays 0 unless a match or the fallback sets it.
     */
    public static int DownFileState(final ContentResolver resolver, String fileName) {
        List<LocalBuyDataVO> model = load(resolver, LocalBuyDataTable.COL_FILE_STORAGE+"="+Common.getSettingSdcard(), null, null);
        int state = 0;
        int i;
        for(i =0; i < model.size(); i++)
        {
            if(model.get(i).getFileName().equals(fileName))
            {
                state = model.get(i).getStatus();
                break;
            }
        }
        // Not among the local rows: the download table's state, looked up once.
        if(i == model.size())
            state = DownloadDataTable.DownFileState(resolver, fileName);
        
        return state;
    }

    /**
     * Writes the whole item back through update, not only its array number.
     */
    public static void arrayNumUpdate(final ContentResolver resolver, LocalBuyDataVO localBuyDataVO) {
            update(resolver, localBuyDataVO);        
    }

    public static List<LocalBuyDataVO> loadFromNumber(ContentResolver resolver, int postnumber)
    {
        // Both values are passed as bound string arguments, so a post number of 12 becomes "12".
        return load(resolver, 
            COL_POSTNUMBER + "= ? and "+LocalBuyDataTable.COL_FILE_STORAGE+" =?", 
            new String[] {postnumber+"",Common.getSettingSdcard()+""}, null);
    }
    public static List<LocalBuyDataVO> loadFromNumbers(ContentResolver resolver, String postArray)
    {
        // postArray is spliced into the SQL as it stands, so it must already be a parenthesised
        // list such as "(3,7)".
        return load(resolver, 
            COL_POSTNUMBER + " in "+postArray+" and "+LocalBuyDataTable.COL_FILE_STORAGE+"="+Common.getSettingSdcard(), 
            null, null);
    }
    
    public static List<LocalBuyDataVO> loadFromPostNames(ContentResolver resolver, String postNames)
    {
        // Like loadFromNumbers, postNames goes into the SQL text as it stands and must be a
        // parenthesised list of quoted names, for example "('a','b')".
        return load(resolver, 
            COL_POSTNAME + " in "+postNames+" and "+LocalBuyDataTable.COL_FILE_STORAGE+"="+Common.getSettingSdcard(), 
            null, null);
    }
    
    public static LocalBuyDataVO loadFromPath(ContentResolver resolver, String path)
    {
        // The lookup key is the ftpfilename column, not localpath, limited to the current storage.
        // Only the first matching row is returned.
        List<LocalBuyDataVO> result = load(resolver, 
            COL_FTPFILENAME + "= ?  and "+LocalBuyDataTable.COL_FILE_STORAGE +" =?", new String[] {path,Common.getSettingSdcard()+""}, null);
        if (result != null && result.size() > 0)
            return result.get(0);
        else
            return null;
    }
    
    
    
    
    public static LocalBuyDataVO oneStorageItem(ContentResolver resolver, String postName)
    {
        // Unlike the other lookups, this one ignores file_storage, so it can return a row saved
        // under either storage setting.
        List<LocalBuyDataVO> result = load(resolver, 
            COL_POSTNAME + " = ?"
            , new String[] {postName}, null);
        if (result != null && result.size() > 0)
            return result.get(0);
        else
            return null;
    }

    public static void insert(final ContentResolver resolver, LocalBuyDataVO item) {

        // Works as an upsert keyed on ftpfilename plus the current storage, so repeating an insert
        // for the same file updates its row instead of adding another.
        if(loadFromPath(resolver, item.getFtpFileName()) == null)
        {
            Uri uri = resolver.insert(URI, item.getValuesForInsert());
            // The provider returns the new row's Uri, and its last segment is parsed as the row
            // id. Long.parseLong throws if that segment is not numeric.
            item.setID(Long.parseLong(uri.getLastPathSegment()));
        }
        else
        {
            update(resolver, item);
        }                
    }
    
    public static void delete(final ContentResolver resolver, LocalBuyDataVO item)
    {
        item.delete(resolver, URI);
    }
    
    public static void deletePost(final ContentResolver resolver, String postNames)
    {
        // Deletes each row returned by loadFromPostNames one at a time, so the same
        // parenthesised-list format applies and only rows on the current storage are removed.
        List<LocalBuyDataVO> delete=LocalBuyDataTable.loadFromPostNames(resolver, postNames);
        if(delete != null && ((delete.size()>0)))
        {
            for(LocalBuyDataVO deleteVO : delete)
            {
                deleteVO.delete(resolver, URI);
            }
        }
    }
    
    public static void deletePost(final ContentResolver resolver, int postnumber)
    {
        // Only rows for this post on the current storage are deleted.
        List<LocalBuyDataVO> delete=LocalBuyDataTable.loadFromNumber(resolver,postnumber);
        if(delete != null &&((delete.size()>0)))
        {
            for(LocalBuyDataVO deleteVO : delete)
            {
                deleteVO.delete(resolver, URI);
            }         
        }
    }
    
    public static void update(final ContentResolver resolver, LocalBuyDataVO item) {
        item.update(resolver, URI);
    }

}
