/*
 * Creates the SQLite preferences database with three tables and seeds the options table with its
 * only row.
 */
package com.bradanor.mobilemet;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * prefs.db, version 1: saved places (locs), the single options row and the key pairs (auth).
 */
final class PrefsDatabaseHelper extends SQLiteOpenHelper
{
	final PrefsProvider provider;

	PrefsDatabaseHelper(PrefsProvider provider, Context context)
	{
		super(context, PrefsProvider.getDatabaseName(), null, 1);
		this.provider = provider;
	}

	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		// Place names are unique: a second insert under the same name updates the first.
		db.execSQL("create table locs (_id integer primary key autoincrement, name text unique not null, "
				+ "lat real, lon real, country text)");
		db.execSQL("create table options (usemetric integer, tab integer, place integer, satellite integer, "
				+ "product integer, legends integer, gpsmode integer)");
		// host and parentKey are unique together, so each host and parent key can hold at most one
		// key and secret.
		db.execSQL("create table auth (_id integer primary key autoincrement, host text, parentKey text, "
				+ "key text, secret text, unique (host, parentKey))");

		// Options are only ever updated, so the one row is made here: device location, legends on.
		ContentValues values = new ContentValues();
		// usemetric 0 and legends 1 store booleans as integers, false and true.
		values.put("usemetric", 0);
		values.put("tab", 0);
		values.put("place", -1);
		values.put("satellite", 0);
		values.put("product", -1);
		values.put("legends", 1);
		values.put("gpsmode", 0);
		// The insert runs inside onCreate, so the row exists before anything reads or updates
		// options.
		db.insert("options", null, values);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
