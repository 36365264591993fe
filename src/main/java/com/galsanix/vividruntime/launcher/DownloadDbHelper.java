/*
 * Creates the download database's schema on first open, at version 1 with the default cursor
 * factory.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download service's database: dl_failed holds the downloads that failed, one row an app id.
 */
final class DownloadDbHelper extends SQLiteOpenHelper {
	DownloadDbHelper(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The id primary key is what lets saveFailedDownload replace a row instead of adding a
		// second one for the same app.
		db.execSQL("CREATE TABLE dl_failed (id TEXT PRIMARY KEY, title TEXT, developer TEXT, checksum TEXT,"
				+ " size INTEGER, arg1 TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
