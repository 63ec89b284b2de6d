/*
 * Gives every table module the behaviour the provider routes to. Each instance holds one table
 * name, one MIME type and the URI paths it serves. The default insert, query, update and delete
 * run straight against that table. Subclasses override create, upgrade and getPathList to supply
 * the schema and paths.
 */
package co.kr.torrazo.psapp.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public abstract class TableModule {
	public static final String BASIC_TYPE = "vnd.torrazo.cursor.dir/megafileandroid.";
	protected String tableName;
	protected String type;
	protected ArrayList<String> pathList = new ArrayList<String>();
	

	protected TableModule(String tablename, String type) {
		this.tableName = tablename;
		this.type = type; // the tables pass their TYPE here
	}

	public void create(SQLiteDatabase db) {
	}

	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Throws when any row matches selection, so a caller can refuse an insert that would repeat an
	 * existing row; a null selection skips the check.
	 */
	protected void checkDuplicateForInsert(SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs) {
		if (selection == null)
			return;

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(tableName);
		Cursor c = qb.query(db, new String[] { "_ID" }, selection, selectionArgs, null, null, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					throw new SQLException("Failed to insert row into " + uri);
				}
			} finally {
				if (c != null)
					c.close();
			}
		}
	}

	public Uri insert(SQLiteDatabase db, int index, Uri uri, ContentValues values) {
		long rowId = 0;
		try {
			// SQLiteDatabase.insert returns -1 on failure, so only a positive id reaches the
			// return; a row id of 7 on .../alliancedata yields .../alliancedata/7.
			rowId = db.insert(tableName, null, values);
			if (rowId > 0)
				return ContentUris.withAppendedId(uri, rowId);
		}catch (Exception e) {
			e.printStackTrace();
		}

		// Reached on a non-positive id or a caught exception, so a failed insert always ends in
		// SQLException.
		throw new SQLException("Failed to insert row into " + uri);
	}

	public String getType(Uri uri, int index) {
		return type;
	}

	public Cursor query(SQLiteDatabase db, int index, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
			String limit) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(tableName);
		// For .../alliancedata/7 the segments are alliancedata and 7, so the query is limited to
		// _ID=7 on top of any selection.
		if (uri.getPathSegments().size() > 1) {
			qb.appendWhere("_ID=" + uri.getPathSegments().get(1));
		}

		return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
	}

	public Cursor query(SQLiteDatabase db, int index, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return query(db, index, uri, projection, selection, selectionArgs, sortOrder, null);
	}

	/**
	 * The URI and code are not used here, so an id in the path does not narrow the rows; only
	 * selection does, and a null selection affects every row.
	 */
	public int delete(SQLiteDatabase db, int index, Uri uri, String selection, String[] selectionArgs) {
		return db.delete(tableName, selection, selectionArgs);
	}

	/**
	 * Like delete, only selection limits the rows changed; an id in the URI path has no effect.
	 */
	public int update(SQLiteDatabase db, int index, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(tableName, values, selection, selectionArgs);
	}

	/**
	 * Empty unless a subclass fills it; the provider calls this once per registered class.
	 */
	public List<String> getPathList() {
		return pathList;
	}
}
