/*
 * Stores the account record, with user number, id, nickname and password alongside the FTP id,
 * password and port, in a table reached through a content provider. findUser treats the first row
 * returned as the current user. insert always adds a row without checking for an existing one, so
 * which row findUser returns depends on the provider's row order when there are several. Reads go
 * through load, which builds one UserDataVO per cursor row.
 */
package co.kr.torrazo.psapp.db.table;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import co.kr.torrazo.psapp.db.TableModule;
import co.kr.torrazo.psapp.model.UserDataVO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserDataTable extends TableModule 
{
	public static final String TABLENAME = "UserData";
	public static final String PATH = "userdata";

	public static final Uri URI = Uri.parse("content://co.kr.torrazo.psapp.db.SQLProvider/" + PATH);
	public static final String TYPE = "vnd.torrazo.cursor.dir/megafileandroid." + PATH;

	public static final String COL_SUSERNUMBER = "susernumber";
	public static final String COL_SUSERID = "suserid";
	public static final String COL_SUSERNICK = "susernick";
	public static final String COL_SUSERPASS = "suserpass";
	public static final String COL_SFTPID = "sftpid";
	public static final String COL_SFTPPASS = "sftppass";
	public static final String COL_SFTPPORT = "sftpport";

	/**
	 * Cursor positions within PROJECTION, where _ID sits at 0.
	 */
	public static final int IDX_SUSERNUMBER = 1;
	public static final int IDX_SUSERID = 2;
	public static final int IDX_SUSERNICK = 3;
	public static final int IDX_SUSERPASS = 4;
	public static final int IDX_SFTPID = 5;
	public static final int IDX_SFTPPASS = 6;
	public static final int IDX_SFTPPORT = 7;

	public static final String[] PROJECTION = new String[]
	{ 
			"_ID",
			COL_SUSERNUMBER,
			COL_SUSERID,
			COL_SUSERNICK,
			COL_SUSERPASS,
			COL_SFTPID,
			COL_SFTPPASS,
			COL_SFTPPORT,
	};

	public UserDataTable() {
		super(TABLENAME, TYPE);
	}

	@Override
	public void create(SQLiteDatabase db) {
		// The user number is stored as TEXT, while the FTP port is the only INTEGER column besides
		// _ID.
		String query = "CREATE TABLE " + TABLENAME + " ("
				+ "_ID" + " INTEGER PRIMARY KEY,"
				+ COL_SUSERNUMBER + " TEXT,"
				+ COL_SUSERID + " TEXT,"
				+ COL_SUSERNICK + " TEXT,"
				+ COL_SUSERPASS + " TEXT,"
				+ COL_SFTPID + " TEXT,"
				+ COL_SFTPPASS + " TEXT,"
				+ COL_SFTPPORT + " INTEGER"
				+ ");";
		db.execSQL(query);
	}

	@Override
	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so the stored account is lost and has to be inserted
		// again.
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
	 * Never returns null: an empty list stands for no rows, no cursor or a caught exception, and
	 * the cursor is always closed.
	 */
	private static List<UserDataVO> load(final ContentResolver resolver,
			final String selection, final String[] selectionArgs, final String sortOrder)
	{
		final List<UserDataVO> result = new ArrayList<UserDataVO>();

		Cursor cursor = null;
		try {
			cursor = resolver.query(URI, PROJECTION, selection, selectionArgs, sortOrder);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					UserDataVO item = new UserDataVO();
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

	public static Collection<UserDataVO> loadAll(final ContentResolver resolver) {
		return load(resolver, null, null, null);
	}

	public static UserDataVO findUser(final ContentResolver resolver)
	{

		// A null selection with an empty argument array applies no filter, so this reads every row
		// with no sort order and keeps the first.
		List<UserDataVO> result = load(resolver, null, new String[] {}, null);
		if (result != null && result.size() > 0)
			return result.get(0);
		else
			return null;
	}

	public static void insert(final ContentResolver resolver, UserDataVO item) 
	{
		// No lookup comes first, so every call adds a new row. The new id comes from the last
		// segment of the returned Uri.
		Uri uri = resolver.insert(URI, item.getValuesForInsert()); 
		item.setID(Long.parseLong(uri.getLastPathSegment()));
	}

	public static void delete(final ContentResolver resolver, UserDataVO item) {
		item.delete(resolver, URI);
	}

	public static void update(final ContentResolver resolver, UserDataVO item) {
		item.update(resolver, URI);
	}

}
