/*
 * Turns an RSS document read through an XmlPullParser into Feed.Item objects appended to
 * feed.items, then sorts that list. readFeed walks the elements and dispatches each item child by
 * name to readText, readDate, readMediaContent or readMediaThumbnail. Anything unrecognised goes
 * through skipElement, which keeps the cursor aligned on matching end tags. The instance keeps the
 * item id counter and the date formats across calls.
 */
package com.bradanor.mobilemet;

import android.util.Log;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class FeedParser {
	/**
	 * The counter is never reset, so ids keep rising across readFeed calls on the same parser.
	 */
	private int nextItemId = 0;
	/**
	 * readDate tries these formats in this order. All are set to UTC, so text without a zone, as
	 * in slashFormat, is read as UTC.
	 */
	private final SimpleDateFormat rfc822Format,isoFormat,slashFormat;
	public FeedParser() {
		rfc822Format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z",Locale.US);
		rfc822Format.setTimeZone(TimeZone.getTimeZone("UTC"));
		isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",Locale.US);
		isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		slashFormat = new SimpleDateFormat("MM/dd/yyyy - HH:mm",Locale.US);
		slashFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	// skip over an entire XML element given we are at the start tag
	private static void skipElement (XmlPullParser xml) throws IOException,XmlPullParserException {
		if (xml.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Depth starts at 1 for the tag already entered, and the loop returns after its matching
		// end tag, leaving the cursor there. For <a><b/></a>: b opens to 2, b closes to 1, a
		// closes to 0.
		int depth = 1;
		while (depth != 0) {
			switch (xml.next()) {
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
				default:
					break;
			}
		}
	}

	private static final String namespace = null;
	/**
	 * The cursor must be on the start tag named what, and it ends on that element's end tag. An
	 * empty element yields "". A child element instead of text fails the final require with an
	 * exception.
	 */
	private static String readText (XmlPullParser xml,String what) throws IOException,XmlPullParserException {
		xml.require(XmlPullParser.START_TAG,namespace,what);
		String line = "";
		if (xml.next() == XmlPullParser.TEXT) {
			line = xml.getText();
			// nextTag moves from the text to the closing tag and throws if more markup follows the
			// text.
			xml.nextTag();
		}
		xml.require(XmlPullParser.END_TAG,namespace,what);
		return line;
	}

	/**
	 * Text matching none of the three formats gets the current time, so one bad date does not
	 * reject the item.
	 */
	private Date readDate (XmlPullParser xml,String what) throws IOException,XmlPullParserException {
		final String text = readText(xml, what);
		Date result;
		try {
			result = rfc822Format.parse(text.trim());
		} catch (ParseException e) {
			Log.d("FEED",e.getMessage());
			try {
				result = isoFormat.parse(text.trim());
			} catch (ParseException e1) {
				Log.d("FEED",e1.getMessage());
				try {
					result = slashFormat.parse(text.trim());
				} catch (ParseException e2) {
					Log.d("FEED",e2.getMessage());
					result = new Date();
				}
			}
		}
		return result;
	}

	private static Feed.Item.Media pickBetterMedia (Feed.Item.Media a, Feed.Item.Media b) {
		if (a == null)
			return b;
		else if (b == null)
			return a;
		// An mp4 type scores 10, 3gp scores 5 and any other type 0, plus one point for each
		// dimension that is strictly larger. Example: a is mp4 at 640x360 and b is 3gp at
		// 1280x720, so a scores 10 and b scores 5+1+1=7, and a wins.
		final int aStrength = a.mimeType.contains("mp4") ? 10 : (a.mimeType.contains("3gp") ? 5 : 0), bStrength = b.mimeType.contains("mp4") ? 10 : (b.mimeType.contains("3gp") ? 5 : 0);
		int aScore = aStrength;
		int bScore = bStrength;
		if (a.width > b.width) aScore++;
		else if (a.width < b.width) bScore++;
		if (a.height > b.height) aScore++;
		else if (a.height < b.height) bScore++;
		// A tie keeps a, which callers pass as the media already held.
		return aScore < bScore ? b : a;
	}

	/**
	 * A non-numeric value keeps the fallback, which callers pass as the field's current value.
	 */
	private static int parseDimension (String value,int fallback) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static Feed.Item.Media readMediaContent (XmlPullParser xml,String what) throws IOException,XmlPullParserException {
		Feed.Item.Media result = new Feed.Item.Media();

		// Attributes can only be read while the cursor is on the start tag, so they are read
		// before advancing.
		for (int n=0; n<xml.getAttributeCount(); n++) {
			if (xml.getAttributeName(n).equals("url"))
				result.url = xml.getAttributeValue(n);
			else if (xml.getAttributeName(n).equals("type"))
				result.mimeType = xml.getAttributeValue(n);
			else if (xml.getAttributeName(n).equals("width"))
				result.width = parseDimension(xml.getAttributeValue(n),result.width);
			else if (xml.getAttributeName(n).equals("height"))
				result.height = parseDimension(xml.getAttributeValue(n),result.height);
		}

		// Any child elements are skipped so the cursor reaches this element's own end tag.
		while (xml.nextTag() != XmlPullParser.END_TAG) {
			skipElement(xml);
		}

		xml.require(XmlPullParser.END_TAG,namespace,what);

		// A result without both url and type becomes null, and pickBetterMedia then keeps the
		// existing media.
		return result.url == null || result.mimeType == null ? null : result;
	}

	private static Feed.Item.Media readMediaThumbnail (XmlPullParser xml, String what) throws IOException,XmlPullParserException {
		Feed.Item.Media result = new Feed.Item.Media();
		// Thumbnails have no type attribute here, so they get a fixed type. That type matches
		// neither mp4 nor 3gp, so it scores 0 wherever it is compared.
		result.mimeType = "image";

		for (int n=0; n<xml.getAttributeCount(); n++) {
			if (xml.getAttributeName(n).equals("url"))
				result.url = xml.getAttributeValue(n);
			else if (xml.getAttributeName(n).equals("width"))
				result.width = parseDimension(xml.getAttributeValue(n),result.width);
			else if (xml.getAttributeName(n).equals("height"))
				result.height = parseDimension(xml.getAttributeValue(n),result.height);
		}

		// A single nextTag assumes the thumbnail has no children; one that does makes the require
		// throw.
		xml.nextTag();
		xml.require(XmlPullParser.END_TAG,namespace,what);
		return result.url == null ? null : result;
	}

	// parse an RSS document, adding its items to the feed
	final void readFeed(Feed feed,XmlPullParser xml) throws IOException,XmlPullParserException {
		// The channel element is entered rather than skipped, so its items are seen at this level.
		// The loop stops at the first end tag met here, which is channel's closing tag in an
		// rss/channel document.
		xml.require(XmlPullParser.START_TAG,namespace,"rss");
		while (xml.next() != XmlPullParser.END_TAG) {
			if (xml.getEventType() != XmlPullParser.START_TAG)
				continue;
			String what = xml.getName();
			if (what.equals("item")) {
				List<Feed.Item> items = feed.items;

				xml.require(XmlPullParser.START_TAG,namespace,"item");
				// The id is taken before any children are read, so even an item that ends up empty
				// uses one.
				Feed.Item item = new Feed.Item(nextItemId++);

				while (xml.next() != XmlPullParser.END_TAG) {
					if (xml.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					String elemName = xml.getName();
					if (elemName.contentEquals("title")) {
						item.title = readText(xml,elemName);
					} else if (elemName.contentEquals("guid")) {
						item.guid = readText(xml,elemName);
					} else if (elemName.contentEquals("media:thumbnail")){
						final Feed.Item.Media newImage = readMediaThumbnail(xml, elemName);
						// A missing thumbnail is always replaced, even by null. Otherwise only a
						// new one strictly larger in both dimensions wins: 120x90 gives way to
						// 480x360 but not to 480x90.
						if (item.mediaThumbnail == null || (newImage != null && newImage.width > item.mediaThumbnail.width && newImage.height > item.mediaThumbnail.height))
							item.mediaThumbnail = newImage;
					} else if (elemName.contentEquals("media:content")){
						item.mediaContent = pickBetterMedia(item.mediaContent,readMediaContent(xml,elemName));
					} else if (elemName.contentEquals("media:group")) {
						// Children of media:group are treated like direct media children; anything
						// else inside it is skipped.
						while (xml.next() != XmlPullParser.END_TAG) {
							if (xml.getEventType() != XmlPullParser.START_TAG)
								continue;
							String subElem = xml.getName();
							if (subElem.contentEquals("media:content")) {
								item.mediaContent = pickBetterMedia(item.mediaContent,readMediaContent(xml,subElem));
							} else if (subElem.contentEquals("media:thumbnail")) {
								final Feed.Item.Media newImage = readMediaThumbnail(xml, subElem);
								if (item.mediaThumbnail == null || (newImage != null && newImage.width > item.mediaThumbnail.width && newImage.height > item.mediaThumbnail.height))
									item.mediaThumbnail = newImage;
							} else {
								skipElement(xml);
							}
						}
					} else if (elemName.contentEquals("category")) {
						item.category = readText(xml,elemName);
					} else if (elemName.contentEquals("content:encoded")) {
						item.content = readText(xml,elemName);
					} else if (elemName.contentEquals("description")) {
						// Only the first description is kept.
						if (item.rawDescription == null)
							item.rawDescription = readText(xml,elemName);
					} else if (elemName.contentEquals("content:encoded")) {
						item.rawDescription = readText(xml,elemName);
					} else if (elemName.contentEquals("link")) {
						String url = readText(xml, elemName);
						// A YouTube link becomes mp4 media sized 1024x1024 so it competes in
						// pickBetterMedia. Against an mp4 at 640x480 both score 10, the link gains
						// 2 more and wins. Other links are stored as item.link.
						if (url.contains("youtube.com")) {
							Feed.Item.Media temp = new Feed.Item.Media();
							temp.width = temp.height = 1024;
							temp.url = url;
							temp.mimeType = "video/mp4";
							item.mediaContent = pickBetterMedia(item.mediaContent,temp);
						} else {
							item.link = url;
							Log.d("URL",item.link);
						}
					} else if (elemName.contentEquals("author")) {
						item.author = readText(xml,elemName);
					} else if (elemName.contentEquals("enclosure")) {
						final Feed.Item.Enclosure out = new Feed.Item.Enclosure();

						for (int n=0; n<xml.getAttributeCount(); n++) {
							if (xml.getAttributeName(n).equals("url"))
								out.url = xml.getAttributeValue(n);
							else if (xml.getAttributeName(n).equals("type"))
								out.type = xml.getAttributeValue(n);
						}

						while (xml.nextTag() != XmlPullParser.END_TAG) {
							skipElement(xml);
						}

						xml.require(XmlPullParser.END_TAG,namespace,elemName);
						// An enclosure is kept only when it has both url and type.
						final Feed.Item.Enclosure enclosure = out.url == null || out.type == null ? null : out;

						if (enclosure != null)
							item.enclosures.add(enclosure);
					} else if (elemName.contentEquals("pubDate")) {
						item.date = readDate(xml, elemName);
					} else {
						skipElement(xml);
					}
				}
				// The item is added after its end tag has been consumed, whether or not title,
				// guid or date were found.
				items.add(item);

			} else if (!what.equals("channel")) {
				skipElement(xml);
			}
		}

		// The sort uses Feed.Item's natural ordering over the whole list, including items added by
		// earlier calls.
		Collections.sort(feed.items);
	}

}
