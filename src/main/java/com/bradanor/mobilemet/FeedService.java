/*
 * Refreshes every stored feed on a background IntentService, throttled to one pass per five
 * minutes by a timestamp in the "settings" shared preferences. refresh checks that the app config
 * has feeds and that the throttle allows a pass before starting the service; onHandleIntent checks
 * the throttle again, then walks the feeds table. Each feed is downloaded conditionally with its
 * stored etag and modified values, its parsed items are bulk inserted, stored items whose guid is
 * no longer in the feed are deleted, and changed etag or modified values are written back. One UTC
 * date formatter builds both the inserted guids and the set used for expiry, so ids that depend on
 * dates match. The timestamp is written only once the loop over all feeds ends.
 */
package com.bradanor.mobilemet;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.Html;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class FeedService extends IntentService 
{
	public FeedService() 
	{
		super("FeedService");
	}
	
	/**
	 * Starts the service only when the config's feed map is non-empty and shouldRefresh allows it.
	 */
	public static void refresh(Context context)
	{
		boolean hasFeeds = !SybeMexApplication.getInstance().config.feed_map.isEmpty();
		
		if(hasFeeds)
		{
			if(FeedService.shouldRefresh(context))
			{
				context.startService(new Intent(context, FeedService.class));
			}
			else
			{
				Log.d("FeedService", "Skipping refresh. Checked in last 5 minutes");
			}
		}
	}
	
	//Remove expired feed items
	protected void removeExpired(long feedId, Set<String> guids)
	{
		// Every stored item of this feed whose guid is missing from the downloaded set is deleted
		// by _id, one delete per row; an empty set deletes all of the feed's items.
		Cursor c = this.getContentResolver().query(
				ItemsUri.itemsUri, 
				new String[] { "_id", "guid" }, 
				"feed = ?",
				new String[] { String.valueOf(feedId) },
				null);
		
		while(c.moveToNext())
		{
			if(!guids.contains(c.getString(1)))
			{
				Log.d("FeedServer", String.format("Removing expired item %d with guid %s", c.getInt(0), c.getString(1)));
				this.getContentResolver().delete(ItemsUri.itemsUri, "_id == ?", new String[] {String.valueOf(c.getInt(0))});
			}
		}
		
		c.close();
		
	}
	
	protected static boolean shouldRefresh(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// A missing key reads as 0, so the first call ever always allows a refresh.
		long lastUpdate = settings.getLong("FeedService.LastUpdate", 0);
		
		long currentTime = System.currentTimeMillis();
		//don't check more than once every 5 minutes
		if(currentTime - lastUpdate <= 300000)
		{
			return false;
		}
		
		return true;
	}

	protected void setLastUpdate()
	{
		SharedPreferences settings = this.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("FeedService.LastUpdate", System.currentTimeMillis());
        // commit writes before returning, which is fine here because it runs on the service's
        // worker thread.
        editor.commit();
	}
	
	@Override 
	protected void onHandleIntent(Intent intent)
	{
		// Checked again because intents queue: two refresh calls close together both start the
		// service, and the second intent then sees the timestamp the first pass wrote and stops
		// here.
		if(!shouldRefresh(this.getApplicationContext()))
		{
			Log.d("FeedService", "Skipping refresh. Checked in last 5 minutes");
			return;
		}
		
		Log.d("FeedService", "Updating Feeds");

		//TODO: Check NetworkInfo / ConnectivityManager first
		String[] projection = new String[] { "_id", "url", "etag", "modified" };

		// The same formatter is passed to getId for guids, to getGuids for expiry and to the date
		// column, so a date-based id comes out identical in each place.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		Cursor c = this.getContentResolver().query(FeedsUri.feedsUri, projection, null, null, null);

		while (c.moveToNext())
		{
			String lastEtag = c.getString(2);
			String lastModified = c.getString(3);
			long feedId = c.getLong(0);

			Log.d("FeedService", String.format("Updating Feed %d: %s  (etag=%s modified=%s)", feedId, c.getString(1), lastEtag, lastModified));
			
			//FIXME: Find way to filter content type without doing HEAD request every time 
			{
				// Passing false means download first does a HEAD request to check the content type
				// whenever no etag is stored.
				FeedResult result = Feed.download(c.getString(1), lastEtag, lastModified, false);
	
				Log.d("FeedService", String.format("Feed.download code %d", result.code));
				switch (result.code)
				{
					// Code 2 means the server answered 304; codes 0 and 1 fall to default and
					// leave the feed's rows untouched.
					case 2:
						Log.d("FeedService", String.format("Feed is up to date: %d: %s", feedId, c.getString(1)));
						break;
					case 3:
						if (result.feed.items.size() > 0)
						{
							ContentValues[] valueSet = new ContentValues[result.feed.items.size()];
	
							for (int i = 0; i < result.feed.items.size(); i++)
							{
								Feed.Item item = result.feed.items.get(i);
								
								valueSet[i] = new ContentValues();
	
								// getId falls back from guid to link to a "date-title" string and
								// then to position-based ids, so every row gets a non-empty guid.
								valueSet[i].put("guid",  item.getId(dateFormat));
								valueSet[i].put("feed", feedId);
	
								// Non-image media content replaces the link as the url and records
								// its MIME type; otherwise url is the item link and url_mimetype
								// is not put.
								if (item.mediaContent != null && item.mediaContent.mimeType != null && !item.mediaContent.mimeType.startsWith("image"))
								{
									valueSet[i].put("url", item.mediaContent.url);
									valueSet[i].put("url_mimetype", item.mediaContent.mimeType);
									Log.d("FeedService", String.format("%s:%s", item.mediaContent.mimeType, item.mediaContent.url));
								}
								else
								{
									valueSet[i].put("url", item.link);
								}
	
								valueSet[i].put("icon", item.getImageUrl());
								
								// HTML in the title is rendered to plain text; a missing title is
								// stored as "".
								valueSet[i].put("title", (item.title != null) ? Html.fromHtml(item.title).toString() : "");
								valueSet[i].put("author", item.author);
	
								// content prefers the item content over the raw description,
								// appends an img tag for each image enclosure, and is "" when both
								// are missing.
								valueSet[i].put("content", item.content != null ? item.content + item.getImageHtml() : item.rawDescription != null ? item.rawDescription + item.getImageHtml() : "");
	
								//The description is stored as plain text without images
								valueSet[i].put("description", 
										item.rawDescription != null ? 
												Html.fromHtml(item.rawDescription.replaceAll("<img[^>]*>", "")).toString().trim() : 
												(item.content != null ? 
														Html.fromHtml(item.content.replaceAll("<img[^>]*>", "")).toString().trim() : ""));
	
								// No date key is put for items without a date.
								if (item.date != null)
								{
									valueSet[i].put("date", dateFormat.format(item.date));
								}
							}
	
							this.getContentResolver().bulkInsert(ItemsUri.itemsUri, valueSet);
						}
	
						// Runs even when the download held no items, which removes every stored
						// item of that feed.
						this.removeExpired(feedId, result.feed.getGuids(dateFormat));
						
						// Safe to compare because download gives "" rather than null for etag and
						// modified on code 3. A feed that has none stored yet gets them here.
						if (result.etag.compareTo(lastEtag == null ? "" : lastEtag) != 0 || result.modified.compareTo(lastModified == null ? "" : lastModified) != 0)
						{
							// Both columns are written together even when only one of them
							// changed.
							ContentValues values = new ContentValues();
							values.put("etag", result.etag);
							values.put("modified", result.modified);
	
							this.getContentResolver().update(FeedsUri.feedsUri, values, "_id = ?", new String[]
							{		String.valueOf(feedId) });
						}
						break;
					default:
						break;
				}
			}
		}
		c.close();
		
		// Written after the whole loop, including feeds whose download failed, so failures wait
		// for the next five-minute window.
		this.setLastUpdate();
	}
}
