/*
 * Creates and versions the tilecache.db schema. It has a tiles table with a unique key over
 * product, ts, vt, level, x and y, and a meta table seeded with one revision row.
 */
package com.bradanor.velocityweather.GroundOverlays;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class TileCacheOpenHelper extends SQLiteOpenHelper
{
	
	TileCacheOpenHelper(Context context)
	{
		// Raising the version above 4 makes onUpgrade run on existing databases, which discards
		// every cached tile and resets the revision to 0.
		super(context, "tilecache.db", null, 4);
	}
	
	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		// An error here is only logged, so the database may be left without one or both tables.
		try
		{
			db.execSQL(
				"create table tiles ("+
				"_id integer primary key autoincrement, "+
				"product integer not null, "+
				"ts integer not null, "+
				"vt integer, "+
				"level integer not null, "+
				"x integer not null, "+
				"y integer not null, "+
				"image blob, "+
				"unique (product, ts, vt, level, x, y)"+
				")");
			
			db.execSQL(
				"create table meta ("+
				"_id integer primary key, "+
				"revision integer not null"+
				")");
			
			// Row _id 0 is the one setProductConfigRevision updates.
			ContentValues v = new ContentValues();
			v.put("_id", 0);
			v.put("revision", 0);
			db.insert("meta", null, v);
		}
        	catch (Exception e)
		{
            		Log.e("onCreate", e.getLocalizedMessage());
        	}
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL("drop table if exists tiles");
		db.execSQL("drop table if exists meta");
		onCreate(db);
	}
	
	
}
