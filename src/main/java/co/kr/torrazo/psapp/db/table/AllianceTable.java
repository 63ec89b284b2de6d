/*
 * Stores a count per file name in the AllianceData table and offers static helpers that read and
 * write it through a ContentResolver. Every helper goes through load or AllianceInfo's own update,
 * so all access passes through the provider's URI routing rather than the database directly.
 * insert acts as an upsert keyed on file name.
 */
package co.kr.torrazo.psapp.db.table;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import co.kr.torrazo.psapp.db.SQLProvider;
import co.kr.torrazo.psapp.db.TableModule;
import co.kr.torrazo.psapp.model.AllianceInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AllianceTable extends TableModule {
	public static final String TABLENAME = "AllianceData";
	public static final String PATH = "alliancedata";
	public static final String TYPE = BASIC_TYPE + PATH;
    public static final Uri URI = Uri.parse("content://" + SQLProvider.AUTHORITY + "/" + PATH);
	public static final String COL_FILENAME = "filename";
	public static final String COL_CNT = "cnt";
	public static final String[] PROJECTION = new String[] {
			"_ID", COL_FILENAME, COL_CNT	
	};
	
	/**
	 * Column positions in PROJECTION: 0 is _ID, 1 is filename, 2 is cnt.
	 */
	public static final int IDX_FILENAMEL = 1;
	public static final int IDX_CNT = 2;
	
	public AllianceTable() {
		super(TABLENAME, TYPE);
	}
	
	@Override
	public void create(SQLiteDatabase db) {
		String query = "CREATE TABLE " + TABLENAME + " (" +
						" _ID INTEGER PRIMARY KEY," +
						" " + COL_FILENAME + " TEXT," +
						" " + COL_CNT + " INTEGER" +
						");";
	    db.execSQL(query);
	}
	
	@Override
	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping before create means any version change discards all stored counts.
		db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);
		create(db);
	}

	@Override
	public List<String> getPathList() {
		// The # pattern matches a numeric segment, so both the table URI and a single-row URI like
		// alliancedata/7 route to this module.
		pathList.add(PATH);
		pathList.add(PATH + "/#");		
		
		return pathList;
	}
	
	/**
	 * Returns an empty list, never null, when nothing matches; an exception mid-read is printed
	 * and the rows read so far are returned.
	 */
	private static List<AllianceInfo> load(ContentResolver cr, String s, String[] sa, String so) {
		List<AllianceInfo> list = new ArrayList<AllianceInfo>();
		Cursor c = null;
		try {
			c = cr.query(URI, PROJECTION , s, sa, so);
			if (c != null && c.moveToFirst()) {
				do {
					AllianceInfo info = new AllianceInfo();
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
	
	public static int AllianceCnt(ContentResolver cr, String filename){
		// Reads every row and scans for the first exact file-name match; returns 0 when none is
		// found.
		List<AllianceInfo> list = load(cr, null, null, null);
		int result = 0;
		for(int i = 0; i<list.size(); i++){
			if(list.get(i).getFileName().equals(filename)){
				result=list.get(i).getCnt();
				break;
			}
		}
		return result;
	}
	
	
	public static void insert(ContentResolver cr, AllianceInfo info) {
		// A lookup by file name decides between insert and update, so file name acts as the key.
		AllianceInfo tempinfo = loadFromPath(cr, info.getFileName());
		
		if (tempinfo == null) {
			Uri resultUri = cr.insert(URI, info.getValuesForInsert());
		
			System.out.println(resultUri);
			
			// The provider returns the new row's URI, so its last segment is the row id, e.g. 7
			// from .../alliancedata/7.
			info.setID(Long.parseLong(resultUri.getLastPathSegment()));			
		} else {
			System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!update!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			update(cr, info);
		}
	}



	
    public static AllianceInfo loadFromPath(ContentResolver cr, String filename) {
		String s = COL_FILENAME + "=?";
		// Concatenating with an empty string turns a null name into the text null, so the argument
		// array never holds null.
		String[] sa = new String[] { filename + ""};
		
		List<AllianceInfo> list = load(cr, s, sa, null);
		if (list != null && list.size() > 0)
			return list.get(0);
        return null;
	}
	public static Collection<AllianceInfo> loadAll(ContentResolver cr) {
		return load(cr, null, null, null);
	}
	
	/**
	 * Same filter as loadFromPath but returns every matching row instead of only the first.
	 */
	public static List<AllianceInfo> loadFromNumber(ContentResolver cr, String Filename) {
		String query = COL_FILENAME + " = ?";
		String[] sa = new String[] { Filename + "" };
		return load(cr, query, sa, null);
	}
	


	public static void AllianceCnt_update(ContentResolver cr, AllianceInfo info) {
		update(cr, info);
	}
	
	public static void update(ContentResolver cr, AllianceInfo info) {
		info.update(cr, URI);
	}

}
