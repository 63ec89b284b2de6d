/*
 * Serves the app's SQLite database as a content provider by routing each request to a TableModule
 * chosen from the URI. A static block registers each table module, and registration gives every
 * path the module reports a sequential code in sUriMatcher and maps that code to the module in
 * codeHash. Each provider call matches the URI to a code, looks up the module and hands it the
 * database together with that code. The open helper builds or upgrades the schema by asking every
 * registered module in turn. Insert, update and delete then notify observers of the changed URI.
 */
package co.kr.torrazo.psapp.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import co.kr.torrazo.psapp.db.table.AllianceTable;
import co.kr.torrazo.psapp.db.table.DownloadDataTable;
import co.kr.torrazo.psapp.db.table.LocalBuyDataTable;
import co.kr.torrazo.psapp.db.table.StreamingTable;
import co.kr.torrazo.psapp.db.table.UserDataTable;

import java.util.Hashtable;
import java.util.List;

public class SQLProvider extends ContentProvider {
	private static final String DATABASE_NAME = "megafileandroid.db";
	/**
	 * Raising this number makes the helper call onUpgrade on every registered module with the old
	 * and new values.
	 */
	private static final int DB_VER = 1003;
	private SQLiteOpenHelper mOpenHelper;
 
	public static final String AUTHORITY = "co.kr.torrazo.psapp.db.SQLProvider";
	/**
	 * Maps a matcher code to the module that owns the path it was assigned to.
	 */
	private static Hashtable<Integer, TableModule> codeHash = new Hashtable<Integer, TableModule>();
	/**
	 * Keyed by module class, so a second registration of the same class returns early and its
	 * paths are not added again.
	 */
	private static Hashtable<Class<?>, TableModule> tables = new Hashtable<Class<?>, TableModule>();

	/**
	 * Next code to hand out; codes start at 0, so UriMatcher.NO_MATCH (-1) never has a module in
	 * codeHash.
	 */
	private static int codeSeq = 0;
	private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	public static synchronized void registerTableModule(Class<?> c, TableModule module) {
		if (tables.get(c) != null)
			return;

		tables.put(c, module);

		// Each path gets its own code: if the first module reports two paths they get 0 and 1, and
		// the next module starts at 2.
		List<String> pathList = module.getPathList();
		for (String path : pathList) {
			codeHash.put(codeSeq, module);
			sUriMatcher.addURI(AUTHORITY, path, codeSeq++);
		}
	}

	static {
		registerTableModule(UserDataTable.class, new UserDataTable());
		registerTableModule(DownloadDataTable.class, new DownloadDataTable());
		registerTableModule(LocalBuyDataTable.class, new LocalBuyDataTable());
		registerTableModule(StreamingTable.class, new StreamingTable());
		registerTableModule(AllianceTable.class, new AllianceTable());
	}

	/**
	 * Iterates tables.values() from a Hashtable, so tables are created or upgraded in no fixed
	 * order rather than in registration order.
	 */
	class MyOpenHelper extends SQLiteOpenHelper {

		public MyOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (TableModule t: tables.values())
				t.create(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			for (TableModule t: tables.values())
				t.upgrade(db, oldVersion, newVersion);
		}
	}

	@Override
	public boolean onCreate() {
		// SQLiteOpenHelper opens the file lazily, so create or upgrade runs on the first
		// getWritableDatabase call in delete, insert, query or update, not here.
		mOpenHelper = new MyOpenHelper(getContext(), DATABASE_NAME, null, DB_VER);
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int index = sUriMatcher.match(uri);
		TableModule module = codeHash.get(index);
		// An unmatched URI gives code -1, which has no module, so delete, insert and update throw
		// while query and getType return null.
		if (module == null)
			throw new SQLException("Failed to delete row :" + uri);

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = module.delete(db, index, uri, selection, selectionArgs);
		// Observers of the request URI are told after the module returns, even when the count is
		// 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		int index = sUriMatcher.match(uri);
		TableModule module = codeHash.get(index);

		if (module != null)
			return module.getType(uri, index);

		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int index = sUriMatcher.match(uri);
		TableModule module = codeHash.get(index);
		if (module == null)
			throw new SQLException("Failed to insert row:" + uri);

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Uri result = module.insert(db, index, uri, values);
		// Notifies the new row's URI returned by the module rather than the request URI.
		getContext().getContentResolver().notifyChange(result, null);
		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int index = sUriMatcher.match(uri);
		TableModule module = codeHash.get(index);
		if (module != null) {
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			return module.query(db, index, uri, projection, selection, selectionArgs, sortOrder);
		}

		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int index = sUriMatcher.match(uri);
		TableModule module = codeHash.get(index);
		if (module == null)
			throw new SQLException("Failed to update row:" + uri);

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = module.update(db, index, uri, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
