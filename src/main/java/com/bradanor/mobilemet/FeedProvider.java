/*
 * Exposes two SQLite tables, feeds and items, through a content provider that maps URI paths to
 * table names with a static UriMatcher. Each operation turns the matched code (1 for feeds, 2 for
 * items) into a table name, runs the matching SQLiteDatabase call through the helper created in
 * onCreate, and then notifies observers on one root observer URI. Query cursors register for
 * notifications on that same root URI, so a write to either table marks every cursor returned here
 * as changed. onCreate has to run before the other methods because they all use the helper it
 * creates.
 */
package com.bradanor.mobilemet;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

public class FeedProvider extends ContentProvider
{
	/**
	 * Path "feeds" maps to code 1 and "items" to code 2; any other URI gives NO_MATCH, which
	 * delete and update answer with 0, insert and query with null, and bulkInsert with 0.
	 */
	private static final UriMatcher uriMatcher;

	static final String AUTHORITY = "com.lanvira.wx.feedprovider";
	/**
	 * Every write notifies this root URI and every query cursor watches it; it is not added to the
	 * matcher, so passing it to any method here matches nothing.
	 */
	public static final Uri CONTENT_OBSERVER_URI = Uri.parse("content://" + AUTHORITY);

	static
	{
	    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, "feeds", 1);
		uriMatcher.addURI(AUTHORITY, "items", 2);
	}

	
	/**
	 * Assigned in onCreate and null before that.
	 */
	private FeedDatabaseHelper dbHelper; 
	
	@Override
	public int delete(Uri uri, String where, String[] selectionArgs)
	{
		int count = 0;
		switch (uriMatcher.match(uri))
		{
			case 1:
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				count = db.delete("feeds", where, selectionArgs);
				break;
			case 2:
				db = dbHelper.getWritableDatabase();
				count = db.delete("items", where, selectionArgs);
				break;
		}

		// The notification goes out even when the URI matched nothing or no rows were deleted.
		getContext().getContentResolver().notifyChange(CONTENT_OBSERVER_URI, null);

		return count;

	}

	@Override
	public String getType(Uri uri)
	{
		// No MIME type is reported for either path.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		long id = -1;
		Uri result = null;
		
		switch (uriMatcher.match(uri))
		{
			case 1:
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				id = db.insert("feeds", null, values);
				// db.insert returns -1 on failure, so the URI then ends in -1 and the id > 0 check
				// below skips the notification; a new row 7 gives the feeds URI with 7 appended.
				result = ContentUris.withAppendedId(FeedsUri.feedsUri, id);
				if (id > 0)
				{
					getContext().getContentResolver().notifyChange(CONTENT_OBSERVER_URI, null);
				}
				break;
			case 2:
				db = dbHelper.getWritableDatabase();
				id = db.insert("items", null, values);
				result = ContentUris.withAppendedId(ItemsUri.itemsUri, id);
				if (id > 0)
				{
					getContext().getContentResolver().notifyChange(CONTENT_OBSERVER_URI, null);
				}
				break;
			default:
		        result = null;
		}
			
		return result;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values)
	{
		int count = 0;
		long id = -1;
		String tableName = null;
		
		switch (uriMatcher.match(uri))
		{
			case 1:
				tableName = "feeds";
				break;
			case 2:
				tableName = "items";
				break;
			default:
				return 0;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try
		{
			// One transaction covers all rows; db.insert returns -1 for a rejected row instead of
			// throwing, so count holds only rows that went in, e.g. 10 values with 2 rejected
			// gives 8.
			db.beginTransaction();
			for (ContentValues cv : values)
			{
				id = db.insert(tableName, null, cv);
				if (id != -1)
					count++;
			}
			db.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
		}
		finally
		{
			// If an SQLException skips setTransactionSuccessful, endTransaction rolls back every
			// row inserted in this call.
			db.endTransaction();
		}
		
		Log.d("FeedProvider", String.format("bulkInsert %d / %d records", count, values.length));

		// Observers are only told when at least one row went in.
		if (count > 0)
		{
			getContext().getContentResolver().notifyChange(CONTENT_OBSERVER_URI, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		int count = 0;
		
		switch (uriMatcher.match(uri))
		{
			case 1:
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				count = db.update("feeds", values, selection, selectionArgs);
				break;
			case 2:
				db = dbHelper.getWritableDatabase();
				count = db.update("items", values, selection, selectionArgs);
				break;
			default:
				break;
		}
		
		// Unlike insert, this notifies even when zero rows changed.
		getContext().getContentResolver().notifyChange(CONTENT_OBSERVER_URI, null);
		
		return count;
	}

	@Override
	public boolean onCreate()
	{
		dbHelper = new FeedDatabaseHelper(this.getContext());

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Cursor c = null;
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();

		switch (uriMatcher.match(uri))
		{
			case 1:
				sqlBuilder.setTables("feeds");
				break;
			
			case 2:
				sqlBuilder.setTables("items");
				break;
			
			default:
				// Unmatched URIs get a null cursor rather than an exception.
				return c;
		}

		// No GROUP BY or HAVING; projection, selection and sort order pass straight through.
		c = sqlBuilder.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);

		//This sets up the cursor to be notified when data under the observer URI changes.
		c.setNotificationUri(this.getContext().getContentResolver(), CONTENT_OBSERVER_URI);

		return c;
	}
	

}
