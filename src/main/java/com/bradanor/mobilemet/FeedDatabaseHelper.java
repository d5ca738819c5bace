/*
 * Defines the SQLite schema of feeds.db at version 1. The feeds table has one row per unique url,
 * with etag and modified text. The items table stores each parsed entry keyed by guid and the
 * feed's row id.
 */
package com.bradanor.mobilemet;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class FeedDatabaseHelper extends SQLiteOpenHelper {
	public FeedDatabaseHelper (Context ctx) {
		super(ctx,"feeds.db",null,1);
	}
	@Override
	public final void onCreate (SQLiteDatabase db) {
		db.execSQL ("CREATE TABLE feeds ("
				+ "_id       INTEGER PRIMARY KEY,"
				+ "url      TEXT UNIQUE, "
				+ "etag     TEXT,"
				+ "modified TEXT" + ");");
		// UNIQUE (guid,feed) ON CONFLICT IGNORE silently drops a second insert of the same guid
		// for the same feed instead of failing.
		db.execSQL ("CREATE TABLE items ("
				+ "_id      INTEGER PRIMARY KEY,"
				+ "guid     TEXT NOT NULL,"
				+ "feed     INTEGER, "
				+ "date     DATETIME DEFAULT CURRENT_TIMESTAMP,"
				+ "url TEXT,"
				+ "icon TEXT,"
				+ "title TEXT,"
				+ "author TEXT,"
				+ "content TEXT,"
				+ "description TEXT,"
				+ "category TEXT,"
				+ "url_mimetype TEXT,"
				+ "UNIQUE (guid,feed) ON CONFLICT IGNORE"
				+ ");");
	}
	@Override 
	public final void onUpgrade (SQLiteDatabase db,int oldv,int newv) {
		// An upgrade discards every stored feed and item and rebuilds empty tables.
		db.execSQL("DROP TABLE IF EXISTS feeds;");
		db.execSQL("DROP TABLE IF EXISTS items;");
		onCreate(db);
	}
}
