/*
 * Stores failed downloads in the dl_failed table of the database that DownloadDbHelper creates,
 * one row per app id.
 */
package com.galsanix.vividruntime.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The record of failed downloads, so that the loader can offer them again.
 */
final class DownloadDatabase {
	private DownloadDatabase() {}

	/**
	 * The name is fixed and the context is not consulted, so every caller opens the same database
	 * file.
	 */
	static String getDatabaseName(Context context) {
		return "download.db";
	}

	/** Records a failed download, replacing an earlier record of the same app id. */
	static void saveFailedDownload(Context context, String id, String title, String developer,
			String checksum, int sizeKb, String arg1) {
		// Each call opens its own helper and connection, and closes the connection in the finally
		// block even when the insert fails.
		SQLiteDatabase db = new DownloadDbHelper(context, getDatabaseName(context)).getWritableDatabase();
		try {
			ContentValues row = new ContentValues();
			row.put("id", id);
			row.put("title", title);
			row.put("developer", developer);
			row.put("checksum", checksum);
			row.put("size", sizeKb);
			row.put("arg1", arg1);
			// Because id is the table's primary key, CONFLICT_REPLACE turns a second failure of
			// the same app id into a replacement of its row.
			db.insertWithOnConflict("dl_failed", null, row, SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			db.close();
		}
	}
}
