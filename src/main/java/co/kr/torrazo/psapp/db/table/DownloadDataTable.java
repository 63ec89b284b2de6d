/*
 * Keeps one row per download in the DownloadData table, with connection fields, paths, post data,
 * file size, status flags and a storage value. Static helpers query and change the table through a
 * ContentResolver. Most lookups restrict rows to the storage value from Common.getSettingSdcard(),
 * so the same helpers see a different set of rows when that setting changes. All reads pass
 * through load, which turns each cursor row into a DownloadDataVO. Writes go through the provider
 * insert or through the value object's own update and delete, and insert is an upsert keyed on the
 * FTP file name within the current storage.
 */
package co.kr.torrazo.psapp.db.table;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import co.kr.torrazo.psapp.common.Common;
import co.kr.torrazo.psapp.db.SQLProvider;
import co.kr.torrazo.psapp.db.TableModule;
import co.kr.torrazo.psapp.model.DownloadDataVO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DownloadDataTable extends TableModule {
	public static final String TABLENAME = "DownloadData";
	public static final String PATH = "downloaddata";
	public static final String TYPE = BASIC_TYPE + PATH;
    public static final Uri URI = Uri.parse("content://" + SQLProvider.AUTHORITY + "/" + PATH);
    
	public static final String COL_URL = "url";
	public static final String COL_PORT = "port";
	public static final String COL_ID	 = "id";
	public static final String COL_PW	 = "pw";
	public static final String COL_FTPPATH = "ftppath";
	public static final String COL_FTPFILENAME = "ftpfilename";
	public static final String COL_LOCALPATH = "localpath";
	public static final String COL_POSTNUMBER = "postnumber";
	public static final String COL_POSTNAME = "postname";
	public static final String COL_FILENAME = "filename";
	public static final String COL_FILESIZE = "filesize";
	public static final String COL_STATUS = "status";
	public static final String COL_NFLAG = "nflag";
	public static final String COL_NGIFTFLAG = "nGiftFlag";
	public static final String COL_FILE_STORAGE = "file_storage";
	public static final String COL_ARRAYNUM = "arrayNum";
	public static final String COL_CATEGORY = "category";
	public static final String COL_TYPE = "type";
	public static final String COL_THUNNAIL = "thumnail";
	
	/**
	 * This order, not the CREATE TABLE order, defines the IDX constants: file_storage sits at
	 * index 17 after category, although the table declares it before arrayNum.
	 */
	public static final String[] PROJECTION = new String[] {
			"_ID", COL_URL, COL_PORT, COL_ID, 
			COL_PW, COL_FTPPATH, COL_FTPFILENAME, COL_LOCALPATH, 
			COL_POSTNUMBER, COL_POSTNAME, COL_FILENAME, COL_FILESIZE,
			COL_STATUS, COL_NFLAG,COL_NGIFTFLAG, COL_ARRAYNUM, 
			COL_CATEGORY, COL_FILE_STORAGE,COL_TYPE,COL_THUNNAIL
	};
	
	/**
	 * Each IDX value is the position of its column in PROJECTION, so these must be kept in step
	 * when PROJECTION changes.
	 */
	public static final int IDX_URL = 1;
	public static final int IDX_PORT = 2;
	public static final int IDX_ID = 3;
	public static final int IDX_PW = 4;
	public static final int IDX_FTPPATH = 5;
	public static final int IDX_FTPFILENAME = 6;
	public static final int IDX_LOCALPATH = 7;
	public static final int IDX_POSTNUMBER = 8;
	public static final int IDX_POSTNAME = 9;
	public static final int IDX_FILENAME = 10;
	public static final int IDX_FILESIZE = 11;
	public static final int IDX_STATUS = 12;
	public static final int IDX_NFLAG = 13;
	public static final int IDX_NGIFTFLAG = 14;
	public static final int IDX_ARRAYNUM_COLUMN = 15;
	public static final int IDX_CATEGORY_COLUMN = 16;
	public static final int IDX_FILE_STORAGEE = 17;
	public static final int IDX_TYPE = 18;
	public static final int IDX_THUMNAIL = 19;
	
	
	public DownloadDataTable() {
		super(TABLENAME, TYPE);
	}
	
	@Override
	public void create(SQLiteDatabase db) {
		String query = "CREATE TABLE " + TABLENAME + " (" +
						" _ID INTEGER PRIMARY KEY," +
						" " + COL_URL + " TEXT," +
						" " + COL_PORT + " INTEGER," +
						" " + COL_ID + " TEXT," +
						" " + COL_PW + " TEXT," +
						" " + COL_FTPPATH + " TEXT," +
						" " + COL_FTPFILENAME + " TEXT," +
						" " + COL_LOCALPATH + " TEXT," +
						" " + COL_POSTNUMBER + " INTEGER," +
						" " + COL_POSTNAME + " TEXT," +
						" " + COL_FILENAME + " TEXT," +
						" " + COL_FILESIZE + " INTEGER," +
						" " + COL_STATUS + " INTEGER," + 
						" " + COL_NFLAG + " INTEGER," + 
						" " + COL_NGIFTFLAG + " INTEGER," + 
						" " + COL_FILE_STORAGE + " INTEGER," + 
						" " + COL_ARRAYNUM + " INTEGER," +
						" " + COL_CATEGORY + " INTEGER," +
						" " + COL_TYPE + " INTEGER," +
						" " + COL_THUNNAIL + " TEXT" +
						");";
	    db.execSQL(query);
	}
	
	@Override
	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so all stored download rows are lost on upgrade.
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
	 * Never returns null; rows read before an exception are still returned, and the cursor is
	 * closed in every case.
	 */
	private static List<DownloadDataVO> load(ContentResolver cr, String s, String[] sa, String so) {
		List<DownloadDataVO> list = new ArrayList<DownloadDataVO>();
		Cursor c = null;
		try {
			c = cr.query(URI, PROJECTION , s, sa, so);
			if (c != null && c.moveToFirst()) {
				do {
					DownloadDataVO info = new DownloadDataVO();
					info.setCursorData(c);
					list.add(info);					
				} while (c.moveToNext());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally  {
			if (c != null)
				c.close();
		}
		return list;
	}
	
	public static Collection<DownloadDataVO> getFileState(ContentResolver cr){
		// Selects rows whose status is 2 on the current storage setting; both values are bound as
		// strings.
		String where= COL_STATUS +"=? and " + COL_FILE_STORAGE+ " = ?";
		String[] whereArgs = new String[2];
		whereArgs[0] = "2";
		whereArgs[1] = Common.getSettingSdcard()+"";
		return load(cr,where, whereArgs, null);
	}
	
	
	public static Collection<DownloadDataVO> loadAll(ContentResolver cr) {
		return load(cr, null, null, null);
	}
	
	public static boolean isRunning(ContentResolver _resolver){
		// True when any row, on any storage, has a status below 4.
		List<DownloadDataVO> mlist = load(_resolver, COL_STATUS + "<?", new String[] { "4" }, null);
		boolean run = false;
		
		if(mlist != null && mlist.size() > 0){
			run = true;
		}
		
		return run;
	}
	
	public static DownloadDataVO loadOne(ContentResolver _resolver){
		DownloadDataVO item = null;
		// Takes the first row whose status is not 4 on the current storage; with no sort order the
		// row picked follows the provider's default order, and null is returned when none match.
		List<DownloadDataVO> mlist = load(_resolver, COL_STATUS + "!= ? and " + COL_FILE_STORAGE + " =?", new String[] { "4", Common.getSettingSdcard()+""} , null);
		
		if (mlist != null && mlist .size()>0){
			item = mlist.get(0);
		}else{
			System.out.println("DownLoad data is null!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		}
		
		return item;
	}
	
	public static Collection<DownloadDataVO> fetchCategoryContent(ContentResolver _resolver){
		// The storage setting is concatenated into the selection instead of bound, so every row
		// with that storage value is returned.
		return load(_resolver, COL_FILE_STORAGE + "=" +Common.getSettingSdcard() , null, null);
    }
	
	public static int DownPostState(ContentResolver _resolver, int postNumber){
		DownloadDataVO item = null;
		// Returns the status of the first row for this post number on the current storage, or 0
		// when there is none.
		List<DownloadDataVO> mlist = load(_resolver, COL_POSTNUMBER +" = ? and "+ COL_FILE_STORAGE + "= ?", new String[] { postNumber+"", Common.getSettingSdcard()+""} , null);
		int state = 0;
		if (mlist != null && mlist .size()>0){
			item = mlist.get(0);
			state = item.getStatus();
		}else{
			System.out.println("DownLoad data is null!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		}
		
		return state;
	}
	
	public static int DownFileState(ContentResolver _resolver, String filename){
		List<DownloadDataVO> mlist = load(_resolver, COL_FILE_STORAGE + "=?", new String[]{Common.getSettingSdcard()+""} , null);
		int state = 0;
		// There is no break, so when several rows share the name the last one's status wins; each
		// non-matching row prints the message, and 0 is returned if no name matches.
		for(int i = 0; i < mlist.size(); i++){
			if(mlist.get(i).getFileName().equals(filename)) state = mlist.get(i).getStatus();
			else System.out.println("DownLoad data is null!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		}
		return state;
	}
	
	public static Collection<DownloadDataVO> searchList(ContentResolver cr, int pno) {
		// Both values are written into the SQL text, e.g. storage 1 and pno 12 give file_storage=1
		// and postnumber = 12.
		String query = COL_FILE_STORAGE + "=" + Common.getSettingSdcard() + " and "+ COL_POSTNUMBER + " = " + pno;
		return load(cr, query, null, null);
	}
	
	public static void deletePost(ContentResolver cr, String number) {
		List<DownloadDataVO> list = loadFromNumbers(cr,number);
		// load never returns null, so the size test is what decides; each matching row is then
		// deleted one at a time through its own delete.
		boolean bResult = list != null;
		bResult &= list.size() > 0;
		
		if (bResult) {
			for (DownloadDataVO info : list){
				info.delete(cr, URI);
			}
		}
	}
	
	// PostNumber is a parenthesized list for the SQL "in" clause
	public static List<DownloadDataVO> loadFromNumbers(ContentResolver cr, String PostNumber) {
		// With PostNumber (3,5) the selection becomes postnumber in (3,5); the text goes into the
		// SQL as is, without bound arguments.
		String query = COL_POSTNUMBER + " in " + PostNumber;		
		return load(cr, query, null, null);
	}
	
	public static DownloadDataVO oneDonwloadItem(ContentResolver _resolver, int PostNumber){
		DownloadDataVO item = null;
		// Unlike most lookups this one ignores storage and returns the first row for the post
		// number, or null.
		List<DownloadDataVO> mlist = load(_resolver, COL_POSTNUMBER + "=?", new String[] { "" + PostNumber }, null);
		
		if(mlist != null && mlist.size()>0){
			item = mlist.get(0);
		}
		
		return item;
	}
	
	public static DownloadDataVO oneDonwloadItem(ContentResolver _resolver, String Filename){
		DownloadDataVO item = null;
		// Matches on filename, not the FTP file name, across all storage values.
		List<DownloadDataVO> mlist = load(_resolver, COL_FILENAME + "= ?", new String[] { "" + Filename }, null);
		
		if(mlist != null && mlist.size()>0){
			item = mlist.get(0);
		}
		
		return item;
	}
	
    public static DownloadDataVO loadFromPath(ContentResolver cr, String filename) {
		// Keyed on the FTP file name within the current storage; insert relies on this to decide
		// between insert and update.
		String s = COL_FTPFILENAME + "=? and " + COL_FILE_STORAGE + " = ?";
		String[] sa = new String[] { filename + "", Common.getSettingSdcard() + ""};
		
		List<DownloadDataVO> list = load(cr, s, sa, null);
		if (list != null && list.size() > 0)
			return list.get(0);
        return null;
	}
    
    public static DownloadDataVO loadFromStatus(ContentResolver cr, int status){
 		String s = COL_STATUS + "=? and " + COL_FILE_STORAGE + " = ?";
 		// Returns the first row with the given status on the current storage, or null.
 		String[] sa = new String[] { status + "", Common.getSettingSdcard() + ""};
 		
 		List<DownloadDataVO> list = load(cr, s, sa, null);
 		if (list != null && list.size() > 0)
 			return list.get(0);
         return null;
 	}

    
	
	public static void insert(ContentResolver cr, DownloadDataVO info) {
		// A row with the same FTP file name on the current storage triggers update instead, so the
		// same name on another storage still gets a new row.
		DownloadDataVO tempinfo = loadFromPath(cr, info.getFtpFileName());

		if (tempinfo == null) {
			
			Uri resultUri = cr.insert(URI, info.getValuesForInsert());
		
	
			System.out.println(resultUri);
			
			// The id comes from the last segment of the returned URI, e.g. .../downloaddata/7
			// gives 7.
			info.setID(Long.parseLong(resultUri.getLastPathSegment()));
		} else {
			System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!update!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			update(cr, info);
		}
	}


	public static void delete(ContentResolver cr, DownloadDataVO info) {
		info.delete(cr, URI);
	}
	
	public static void deleteAll(ContentResolver cr) {
		// Deletes row by row through each object's delete rather than with one provider delete
		// call.
		List<DownloadDataVO> list = load(cr, null, null, null);
		if (list != null && list .size()>0) {
			for (DownloadDataVO info : list){
				info.delete(cr, URI);
			}
		}
	}

	public static void update(ContentResolver cr, DownloadDataVO info) {
		info.update(cr, URI);
	}
}
