/*
 * Keeps one SQLite table of downloads. A row is added when a download is enqueued, its status is
 * changed through setDownloadStatus, and it is removed by DownloadManager id. Each call gets the
 * database from the helper, and the query methods return cursors that the caller must close.
 */
package com.misator.daroms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's record of its downloads. _id is the DownloadManager id; status is 0 downloading,
 * 1 downloaded, 2 extracting, 3 extracted. Column 5 is the category.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TABLE = "downloads";

	public DatabaseHelper(Context context) {
		// Database file daroms.db at schema version 1; onCreate builds the table the first time
		// the database is opened.
		super(context, "daroms.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, status INTEGER, name TEXT, filename TEXT, "
				+ "size TEXT, category TEXT, nicesize TEXT, romid INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor getDownloads() {
		// Every column of every record, in the order onCreate declares them, with no sorting asked
		// for.
		return getReadableDatabase().query(TABLE, null, null, null, null, null, null);
	}

	// Each ROM's catalog id as _id, with its status in column 1.
	public Cursor getDaromsDownloadIds() {
		return getReadableDatabase().rawQuery("SELECT romid AS _id, status FROM " + TABLE, null);
	}

	public void addDownload(int dlid, String name, String filename, String size, String nicesize, String category, int romid) {
		ContentValues values = new ContentValues();
		// _id is the primary key, so inserting a DownloadManager id that is already recorded
		// fails. insert reports this by returning -1 rather than throwing.
		values.put("_id", dlid);
		values.put("status", 0);
		values.put("name", name);
		values.put("filename", filename);
		values.put("size", size);
		values.put("category", category);
		values.put("nicesize", nicesize);
		values.put("romid", romid);
		getWritableDatabase().insert(TABLE, null, values);
	}

	public void removeDownload(int id) {
		// Matches the DownloadManager id, not the catalog romid; an id with no record deletes
		// nothing.
		getWritableDatabase().delete(TABLE, "_id = ?", new String[] { String.valueOf(id) });
	}

	public void setDownloadStatus(int id, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		getWritableDatabase().update(TABLE, values, "_id = ?", new String[] { String.valueOf(id) });
	}
}
