package com.bradanor.mobilemet;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import android.text.TextUtils;
import java.util.Date;
import java.util.Locale;

/**
 * Downloads and parses a feed over HTTP. Result codes: 3 means new content with the parsed feed, 2
 * means not modified, 1 means not a feed, 0 means any other failure.
 */
public class Feed
{
	/**
	 * Performs a conditional download of an ETag-enabled feed. If you don't pass in a 
	 * last-known etag and lastModified date, the resource is always downloaded.
	 * 
	 * NOTE: This is a blocking network operation and must be performed on 
	 * a background thread.
	 * 
	 * @param url The URL to download and parse
	 * @param lastEtag The last-known ETag of the resource - Sent as If-None-Match
	 * @param lastModified The last-known LastModified value of the resource - Sent as 
	 * If-Modified-Since
	 * @param ignoreContentType Skips the Content-Type check of the response
	 * @return A FeedResult. Its code is 3 with the parsed feed on new content, 2 if the 
	 * content wasn't changed, 1 if the content is not a feed and 0 on any other failure
	 */
	static FeedResult download(String url, String lastEtag, String lastModified, boolean ignoreContentType)
	{
		// Stays null for any status other than 200 or 304, and a null result is turned into code 0
		// at the end.
		FeedResult result = null;
		try
		{
			DefaultHttpClient mClient = new DefaultHttpClient();

			// The HEAD request runs only when no ETag is stored and the content type is being
			// checked. It lets a non-feed be rejected before its body is downloaded. If the HEAD
			// status is not 200, the GET below still runs.
			if((lastEtag == null || lastEtag.length() == 0) && !ignoreContentType)
			{
				Log.d("Feed", "No etag set, doing HEAD request");
				HttpResponse mResponse = mClient.execute(new HttpHead(url));
				if(mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					Header h = mResponse.getLastHeader("Content-Type");
					if(!isFeedContentType(h))
					{
						return new FeedResult(1, null, null, null);
					}
				}
			}

			mClient = new DefaultHttpClient();
			HttpGet mRequest = new HttpGet(url);
			Log.d("Feed", "doing GET request on Feed");
			if(lastEtag != null && lastEtag.length() != 0)
			{
				Log.d("Feed", String.format("ETag was set, adding to header %s", lastEtag));
				mRequest.addHeader("If-None-Match", lastEtag);
			}
			if(lastModified != null && lastModified.length() != 0)
			{
				Log.d("Feed", String.format("Last-Modified was set, adding to header %s", lastModified));
				mRequest.addHeader("If-Modified-Since", lastModified);
			}
			
			//ask the server for a compressed response
			mRequest.addHeader("Accept-Encoding", "gzip, deflate");
			
			HttpResponse mResponse = mClient.execute(mRequest);

			//check whether or not the server compressed the response
			boolean isGzip = false;
			// The body is wrapped in a GZIPInputStream only when Content-Encoding is "gzip", in
			// any case. Any other encoding is handed to the parser as received.
			Header ContentEncode = mResponse.getFirstHeader("Content-Encoding");
			
			if(ContentEncode != null && ContentEncode.getValue().equalsIgnoreCase("gzip"))
	        {
				isGzip = true;
	        }

			if(mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED)
			{
				Log.d("Feed", "Content wasn't changed");
				result = new FeedResult(2, null, null, null);
			}
			else if(mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				// The type is checked again here because the HEAD request is skipped whenever an
				// ETag exists.
				if(!ignoreContentType)
				{
					Header h = mResponse.getLastHeader("Content-Type");
					if(!isFeedContentType(h))
					{
						return new FeedResult(1, null, null, null);
					}
				}

				// A missing Last-Modified or ETag header gives "" rather than null, so callers can
				// compareTo these values on code 3.
				String newLastModified, newLastEtag;
				newLastModified = newLastEtag = "";

				
				Header lmHdr = mResponse.getLastHeader("Last-Modified");
				Header etagHdr = mResponse.getLastHeader("Etag");

				if(lmHdr != null)
				{
					newLastModified = lmHdr.getValue();
				}

				if(etagHdr != null)
				{
					newLastEtag = etagHdr.getValue();
				}

				Feed f = new Feed();

				HttpEntity entity = mResponse.getEntity();

				InputStream fileInputStream; 
				if(isGzip)
				{
					fileInputStream = new GZIPInputStream(entity.getContent());
				}
				else
				{
					fileInputStream = entity.getContent();
				}
				
				// The boolean from parse is not checked. XML that fails to parse still gives code
				// 3, with whatever items were added before the error.
				f.parse(fileInputStream);
				result = new FeedResult(3, f, newLastEtag, newLastModified);
			}
		}
		catch (ClientProtocolException e)
		{   
			// Network and stream errors end up as code 0 below.
			result = null;
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			result = null;
			e.printStackTrace();    
		}

		if(result == null)
		{
			//there was some sort of error
			result = new FeedResult(0, null, null, null);
		}

		return result;
	}

	/**
	 * Only the first element's name is compared, so parameters are ignored: "text/xml;
	 * charset=UTF-8" is accepted as "text/xml". A missing or empty header counts as not a feed.
	 */
	private static boolean isFeedContentType(Header h)
	{
		if(h == null || h.getElements().length <= 0)
		{
			return false;
		}

		String contentType = h.getElements()[0].getName();

		if(	   contentType.compareToIgnoreCase("application/rss+xml") != 0
				&& contentType.compareToIgnoreCase("application/xml") != 0
				&& contentType.compareToIgnoreCase("text/xml") != 0
				&& contentType.compareToIgnoreCase("text/rss+xml") != 0
				&& contentType.compareToIgnoreCase("text/html") != 0) //FIXME: Shouldn't accept "text/html" as XML content?
		{
			Log.d("Feed", String.format("Content-Type \"%s\" not a feed", contentType));
			return false;
		}

		return true;
	}

	final List<Feed.Item> items = new ArrayList<Feed.Item>();

	Feed()
	{
	}

	/**
	 * Ids are built by the same rule used for the stored guid column, so this set can be matched
	 * against stored rows. Duplicate ids collapse into one entry.
	 */
	final Set<String> getGuids(SimpleDateFormat sdf)
	{
		Set<String> result = new HashSet<String>();
		
		for(Feed.Item item : this.items)
		{
			result.add(item.getId(sdf));
		}
		
		return result;
	}
	
	/**
	 * Always closes the stream. Returns false on an XML error, while an IOException propagates.
	 * With namespace processing off, prefixed tags keep their prefix in getName(). nextTag() moves
	 * to the root start tag before FeedParser reads.
	 */
	private boolean parse(InputStream stream) throws IOException
	{
		try
		{
			try 
			{
				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				parser.setInput(stream, null);
				parser.nextTag();
				FeedParser fp = new FeedParser();
				fp.readFeed(this, parser);
				return true;
			} 
			catch (XmlPullParserException e) 
			{
				e.printStackTrace();
				return false;
			}
		}
		finally
		{
			stream.close();
		}
	}

	/**
	 * Sorts newer dates first. Items with no date come after dated items, in feed position order.
	 */
	final static class Item implements Comparable
	{	
		public String guid = null;
		public String title = null;
		public String rawDescription = null;
		public String content = null;
		public String link = null;
		public String author = null;
		public String category = null;
		public Date date = null;
		public String dateText = null;

		public Media mediaThumbnail = null;
		public Media mediaContent = null;

		public List<Enclosure> enclosures;

		//This is used for indexing items 
		public int position;

		/**
		 * Tries the thumbnail first, then mediaContent with an image/ type, then the first enclosure
		 * whose type contains "image". Returns null if none match.
		 */
		public final String getImageUrl()
		{
			if (mediaThumbnail != null)
			{
				return mediaThumbnail.url;
			}
			else if (mediaContent != null && mediaContent.mimeType.startsWith("image/"))
			{
				return mediaContent.url;
			}
			else
			{
				//FIXME: This should avoid random gifs
				for(Enclosure attachment : this.enclosures)
				{
					if(attachment.type.equals("image/jpg") || attachment.type.equals("image/jpeg") || attachment.type.equals("image/png") || attachment.type.contains("image") )
					{
						return attachment.url;
					}
				}

				return null;
			}
		} 

		/**
		 * The fallbacks are guid, link, "date-title", "item-date-position" and "item-position". For
		 * example, position 4 with no date gives "item-4". The same sdf must be used wherever ids are
		 * compared, or the ids will not match.
		 */
		public final String getId(SimpleDateFormat sdf)
		{
			String id;
			if(this.guid != null && this.guid.length() > 0)
			{
				id = this.guid;
			}
			else if(this.link != null && this.link.length() > 0)
			{
				id = this.link;
			}
			else if(this.date != null && this.title != null && this.title.length() > 0)
			{
				id = String.format("%s-%s", sdf.format(this.date), this.title);
			}
			else if(this.date != null)
			{
				id = String.format(Locale.US, "item-%s-%d", sdf.format(this.date), this.position);
			}
			else
			{
				id = String.format(Locale.US, "item-%d", this.position);
			}

			return id;
		}

		public Item(int position)
		{
			this.position = position;
			enclosures = new ArrayList<Enclosure>();
		}

		@Override
		public final int compareTo(Object another)
		{
			Item other = (Item)another;
			//This is intentional. Newer items need to come first in the list
			if(this.date != null && other.date != null)
			{
				// Negating Date.compareTo puts the later date first.
				return this.date.compareTo(other.date) * -1;
			}
			else if(this.date != null || other.date != null)
			{
				return this.date != null ? -1 : 1;
			}
			else
			{
				return this.position - other.position;
			}
		}

		/**
		 * Builds one img tag per image enclosure, with the URL HTML-escaped. Returns "" when there is
		 * none.
		 */
		public final String getImageHtml()
		{
			StringBuilder result = new StringBuilder();
			for(Enclosure attachment : this.enclosures)
			{
				if(attachment.type.equals("image/jpg") || attachment.type.equals("image/jpeg") || attachment.type.equals("image/png") || attachment.type.contains("image") )
				{
					result.append("<img src=\"");
					result.append(attachment.url != null ? TextUtils.htmlEncode(attachment.url) : null);
					result.append("\">");
				}
			}

			return result.toString();
		}

		/**
		 * Attachment of an item. type is matched against image MIME types when choosing an image.
		 */
		public static class Enclosure
		{
			String url;
			String type;
		}

		/**
		 * width and height default to 1 when the feed gives no size.
		 */
		public static class Media
		{
			String url;

			String mimeType;

			int width = 1;

			int height = 1;
		}
	}
}
