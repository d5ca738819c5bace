/*
 * Content provider over the prefs SQLite database, opened through PrefsDatabaseHelper. URIs map to
 * four codes: places (1) and places/<id> (2) on table locs, options (3) on options left-joined to
 * locs through options.place, and auth (4) on table auth. Options queries are wrapped in
 * ObservingCursor, and an options update that changes rows calls dispatchChange on each entry in
 * observers. Inserting into auth also requests an app key and shared secret from the application's
 * web connector and hands them to the engine.
 */
package com.bradanor.mobilemet;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.bradanor.velocityweather.Core.Engine;
import com.bradanor.webapi.BaronWebConnector;

import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class PrefsProvider extends ContentProvider
{
	public static String AUTHORITY = "com.lanvira.wx.prefs";

	public static final Uri	CONTENT_OBSERVER_URI	= Uri.parse("content://" + AUTHORITY);
	public static final Uri	PLACES_URI				= Uri.parse(CONTENT_OBSERVER_URI + "/places");
	public static final Uri	OPTIONS_URI				= Uri.parse(CONTENT_OBSERVER_URI + "/options");
	public static final Uri	AUTH_URI				= Uri.parse(CONTENT_OBSERVER_URI + "/auth");

	public static final String	TAG						= "BaronWx:Prefs";

	/**
	 * Notified by update after an options change that touched at least one row.
	 */
	ArrayList<ContentObserver>	observers				= new ArrayList<ContentObserver>();

	static String getDatabaseName()
	{
		return "prefs.db";
	}

	private final static UriMatcher uriMatcher;

	// default projections
	private static final String[] placesProjection;
	private static final String[] optionsProjection;
	private static final String[] authProjection;

	/**
	 * Serializes insertAuth within this provider instance, so two callers cannot both create and
	 * authorize an auth row at once.
	 */
	private Object lock = new Object();
	private PrefsDatabaseHelper dbHelper;

	static
	{
		// loads an URI matcher
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Code 2 matches a numeric id segment, e.g. places/12, which delete, query and update use
		// as _id.
		uriMatcher.addURI(AUTHORITY, "places", 1);
		uriMatcher.addURI(AUTHORITY, "places/#", 2);
		uriMatcher.addURI(AUTHORITY, "options", 3);
		uriMatcher.addURI(AUTHORITY, "auth", 4);

		placesProjection = new String[] {"_id", "name", "lat", "lon", "country"};

		optionsProjection = new String[] {"usemetric", "tab", "place", "name", "lat", "lon",
				"country", "satellite", "product", "legends", "gpsmode"};

		authProjection = new String[] {"key", "secret"};
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		// Only single places (code 2) and auth rows (code 4) can be deleted; other URIs delete
		// nothing and return 0.
		int count = 0;
		switch (uriMatcher.match(uri))
		{
		case 2:
			// The id comes from the URI and is bound as an argument, so the caller's selection is
			// ignored here.
			String[] args = new String[] {uri.getLastPathSegment()};
			count = dbHelper.getWritableDatabase().delete("locs", "_id = ?", args);
			break;
		case 4:
			count = dbHelper.getWritableDatabase().delete("auth", selection, selectionArgs);
			break;
		}
		return count;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		Uri returnUri = null;
		long id = -1;
		switch (uriMatcher.match(uri))
		{
		case 1:
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			id = db.insert("locs", null, values);
			// insert returns -1 when the row cannot be added; the existing row with the same name
			// is then updated instead, and if none exists the method returns null.
			if (id == -1)
			{
				id = queryLocationId(db, values.getAsString("name"));
				if (id == -1)
					break;
				db.update("locs", values, "_id = ?", new String[] {Long.toString(id)});
			}
			// The returned URI uses the /locs/ path with the row id, e.g. .../locs/7.
			returnUri = Uri.parse(CONTENT_OBSERVER_URI + "/locs/" + Long.toString(id));
			break;
		case 4:
			returnUri = insertAuth(values);
			break;
		}
		return returnUri;
	}

	/**
	 * Returns the _id of the first auth row with this host and parentKey, or -1 if none matches.
	 */
	private static long queryAuthId(SQLiteDatabase db, String host, String parentKey)
	{
		long id = -1;
		Cursor c = null;
		String[] args = new String[] {host, parentKey};
		String sqlWhere;
		sqlWhere = "host = ? and parentKey = ?";
		c = db.query("auth", new String[] {"_id"}, sqlWhere, args, null, null, null);
		if (c != null)
		{
			try
			{
				if (c.moveToFirst())
					id = c.getLong(0);
			} finally
			{
				c.close();
			}
		}
		return id;
	}

	private Uri insertAuth(ContentValues values)
	{
		// host and parentKey are both required; without either, null is returned and the table is
		// left alone.
		String host = values.getAsString("host");
		String parentKey = values.getAsString("parentKey");
		if (host == null || parentKey == null)
			return null;
		
		synchronized (lock)
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			long id = -1;
			// Key and secret start blank and are filled in only after the web connector
			// authorizes.
			values.put("key", "");
			values.put("secret", "");
			
			try {
				// If any auth row exists, the first column of its first row is reused as id;
				// otherwise a new row is inserted. A constraint failure leaves id at -1.
				Cursor c = db.query("auth", null, null, null, null, null, null);
				try {
					if (c.getCount() > 0) {
						c.moveToFirst();
						id = c.getInt(0);
					} else {
						id = db.insert("auth", null, values);
					}
				} finally {
					c.close();
				}
			} catch (SQLiteConstraintException e) {
				
			}
			
			if (id == -1)
			{
				// With no id yet, falls back to the row matching host and parentKey.
				id = queryAuthId(db, host, parentKey);
				if (id == -1) // real problem
					return null;
				
				String[] args = new String[] {String.valueOf(id)};
				Cursor c = db.query("auth", authProjection, "_id = ?", args, null, null, null);
				String key = null;
				if (c != null)
				{
					try
					{
						if (c.moveToFirst())
							key = c.getString(0);
					} finally
					{
						c.close();
					}
				}
				
				// if the key is valid then someone else already did the work of authorizing us
				if (key != null && key.length() > 0) 
					return null;
			}
			try
			{
				if (false) {
					throw new IOException();
				} else
				{
					// A null connector or null auth leaves the row's key blank but still returns
					// AUTH_URI.
					BaronWebConnector connector = SybeMexApplication.getInstance().getBaronWebConnector();
					if (connector != null) {
						BaronWebConnector.Auth auth = connector.initAuth();
						if (auth != null)
						{
							// The engine gets the new credentials first, then the row chosen above
							// is updated with them.
							Engine.getInstance().setKeyAndSecret(auth.appKey, auth.sharedSecret);
							values.put("key", auth.appKey);
							values.put("secret", auth.sharedSecret);
							db.update("auth", values, "_id = ?", new String[] {String.valueOf(id)});
						}
					}
				}
			} catch (IOException e)
			{
				// An IOException is logged and makes the method return null.
				Log.e(TAG, "Cannot initialize authorization key", e);
				return null;
			}
		}
		return AUTH_URI;
	}

	/**
	 * Returns the _id of the first locs row with exactly this name, or -1 when the name is null or
	 * unmatched.
	 */
	private static long queryLocationId(SQLiteDatabase db, String placeName)
	{
		long id = -1;
		if (placeName == null)
			return id;
		Cursor c = null;
		String[] args = new String[] {placeName};
		String sqlWhere;
		sqlWhere = "name = ?"; 
		c = db.query("locs", new String[] {"_id"}, sqlWhere, args, null, null, null);
		if (c != null)
		{
			try
			{
				if (c.moveToFirst())
					id = c.getLong(0);
			} finally
			{
				c.close();
			}
		}		
		return id;
	}

	@Override
	public boolean onCreate()
	{
		Context context = getContext();
		// The helper receives this provider as well as the context.
		dbHelper = new PrefsDatabaseHelper(this, context);
		Log.w(TAG, "PrefsProvider created");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Cursor result = null;
		// Unmatched URIs return null; a null projection falls back to the default column list for
		// that table.
		int uriType = uriMatcher.match(uri);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (uriType)
		{
		case 1:
		case 2:
			if (uriType == 2)
				qb.appendWhere("_id = " + uri.getLastPathSegment());
			qb.setTables("locs");
			if (projection == null)
				projection = placesProjection;
			break;
		case 3:
			// The left join keeps the options row even when options.place matches no place; the
			// place columns are then null.
			qb.setTables("options left outer join locs on (locs._id = options.place)");
			if (projection == null)
				projection = optionsProjection;
			break;
		case 4:
			qb.setTables("auth");
			if (projection == null)
				projection = authProjection;
			break;
		default:
			return result;
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		result = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Only options cursors are wrapped, and each wrapper is given this provider.
		if (uriType == 3)
			result = new ObservingCursor(this, result);

		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{		
		String table = null;
		final int uriType = uriMatcher.match(uri);
		switch (uriType)
		{
		case 1:
		case 2:
			if (uriType == 2) {
				// For a single place the URI id replaces any caller selection.
				selection = "_id = ?";
				selectionArgs = new String[] {uri.getLastPathSegment()};
			}
			table = "locs";
			break;
		case 3:
			table = "options";
			break;
		case 4:
			table = "auth";
			break;
		default:
			break;
		}
		if (table == null)
			return 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = db.update(table, values, selection, selectionArgs);
		// Observers hear only about options updates that changed rows.
		if (uriType == 3 && count != 0)
		{
			for (ContentObserver observer : observers)
				observer.dispatchChange(false);
		}
		return count;
	}
}
