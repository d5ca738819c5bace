/*
 * Exercises the news, web, radio and ad pages on a phone through three means: the Phone helper,
 * the content provider of feeds and items, and Robolectric shadows of notifications, audio focus,
 * web views and logs. start launches at a fixed point, accepts the terms and waits until the news
 * feed holds items, so every test begins with synced feeds. The helpers count and read items by
 * feed id, open pages from the drawer and return the last intent sent outside the app. The feed
 * test also drives FeedService directly, clearing its last-update time in the settings preferences
 * to force a new sync.
 */
package com.bradanor.mobilemet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Xml;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

/** E1-E5 and E7 on a phone: the news feeds, news pages, web pages, radio and ads. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * Base address that the tests expect in feed items, pages and outside intents.
	 */
	static final String HOST = "http://localhost:18080";

	/** The app on a phone that knows where it is, with its terms accepted and its feeds synced. */
	static Phone start() {
		Phone phone = Phone.launch(new double[] { 34.73, -86.59 });
		phone.settle(2000);
		phone.tap("Accept");
		// Through waitFor this allows up to 100 settles of 100 ms, ten seconds in all, for the
		// first sync to store an item.
		waitFor(phone, () -> count(phone, newsFeed(phone), null) > 0);
		return phone;
	}

	static void waitFor(Phone phone, BooleanSupplier done) {
		// The loop stops as soon as the condition holds; the final assert evaluates it again, so a
		// timeout fails the test.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			phone.settle(100);
		assertTrue(done.getAsBoolean());
	}

	static long newsFeed(Phone phone) {
		// The feed id used in item queries is the refCount of the "news" entry in the
		// configuration's feed map.
		return SybeMexApplication.getInstance().config.feed_map.get("news").refCount;
	}

	/** How many items the feed holds (with this guid, when one is given). */
	static int count(Phone phone, long feed, String guid) {
		// The guid is added to the selection only when given; for feed 3 and guid "gone", the
		// arguments are {"3", "gone"}. try-with-resources closes the cursor.
		try (Cursor c = phone.app.getContentResolver().query(ItemsUri.itemsUri, new String[] { "_id" },
				guid == null ? "feed = ?" : "feed = ? and guid = ?",
				guid == null ? new String[] { "" + feed } : new String[] { "" + feed, guid }, null)) {
			return c.getCount();
		}
	}

	/** The newest item of the news feed: {title, url}. */
	static String[] newest(Phone phone) {
		try (Cursor c = phone.app.getContentResolver().query(ItemsUri.itemsUri, new String[] { "title", "url" },
				"feed = ?", new String[] { "" + newsFeed(phone) }, "date DESC LIMIT 1")) {
			c.moveToFirst();
			return new String[] { c.getString(0), c.getString(1) };
		}
	}

	static void open(Phone phone, String page) {
		phone.menu("home");
		phone.tap(page);
		// Home is pressed a second time after the tap, and a second of settled time lets the page
		// load.
		phone.menu("home");
		phone.settle(1000);
	}

	static String lastOutside(Phone phone) {
		List<String> sent = phone.outsideIntents();
		return sent.get(sent.size() - 1);
	}

	/** E1: the feeds sync at the start; a feed that has not changed answers 304 and is left as it is. */
	@Test
	public void feedsSyncByConditionalGetAndDropWhatTheyNoLongerHold() {
		Phone phone = start();
		long feed = newsFeed(phone);
		assertTrue(count(phone, feed, null) >= 2);
		ContentResolver resolver = phone.app.getContentResolver();
		try (Cursor c = resolver.query(FeedsUri.feedsUri, new String[] { "etag" }, "_id = ?", new String[] { "" + feed }, null)) {
			c.moveToFirst();
			assertFalse(c.getString(0).isEmpty());
		}
		ContentValues stray = new ContentValues();
		stray.put("guid", "gone");
		stray.put("feed", feed);
		// An item with guid "gone" that the served feed does not hold; whether it survives shows
		// whether the feed was read in full.
		resolver.insert(ItemsUri.itemsUri, stray);

		// Within five minutes of a sync nothing is asked; after that the feed answers "not modified".
		FeedService.refresh(phone.app);
		phone.settle(500);
		phone.app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putLong("FeedService.LastUpdate", 0).commit();
		FeedService.refresh(phone.app);
		// LastUpdate turning positive shows the refresh finished; the item survives because the
		// answer was "not modified".
		waitFor(phone, () -> phone.app.getSharedPreferences("settings", Context.MODE_PRIVATE).getLong("FeedService.LastUpdate", 0) > 0);
		assertEquals(1, count(phone, feed, "gone"));

		// Without its ETag and date the feed is read again, and the item it no longer holds goes.
		ContentValues none = new ContentValues();
		none.putNull("etag");
		none.putNull("modified");
		// Clearing the stored ETag and modified date leaves nothing to make the request
		// conditional, so the full feed is read.
		resolver.update(FeedsUri.feedsUri, none, "_id = ?", new String[] { "" + feed });
		phone.app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putLong("FeedService.LastUpdate", 0).commit();
		FeedService.refresh(phone.app);
		waitFor(phone, () -> count(phone, feed, "gone") == 0);
		assertTrue(count(phone, feed, null) >= 2);
	}

	/** A picture whose size is not a number (empty or a percentage) keeps its item and its address. */
	@Test
	public void feedItemWithAnUnsizedPictureIsRead() throws Exception {
		XmlPullParser xml = Xml.newPullParser();
		// With namespaces off, "media:thumbnail" is read as a plain tag name even though no prefix
		// is declared.
		xml.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		xml.setInput(new StringReader("<rss><channel><item><title>Storm</title><guid>s1</guid>"
				+ "<media:thumbnail url=\"" + HOST + "/t.jpg\" width=\"\" height=\"100%\"/></item></channel></rss>"));
		// nextTag moves the parser to the rss start tag, where readFeed begins.
		xml.nextTag();
		Feed feed = new Feed();
		new FeedParser().readFeed(feed, xml);
		assertEquals(HOST + "/t.jpg", feed.items.get(0).getImageUrl());
	}

	/** E2: categories, item grid, article pager with next, zoom and share; a video opens outside. */
	@Test
	public void newsItemOpensTheArticlePager() throws Exception {
		Phone phone = start();
		open(phone, "News");
		phone.tap("Tornado Warning near Madison, AL");
		assertTrue(phone.current() instanceof TabletArticlesActivity);
		// The screen dump of the article's web view begins with the title, followed by the text.
		assertTrue(phone.screen().contains("WebView #content \"Tornado Warning near Madison, AL A tornado warning"));
		phone.menu("Next");
		phone.settle(500);
		assertFalse(phone.screen().contains("Tornado Warning near Madison, AL A tornado warning"));
		phone.menu("Larger text");
		// "Larger text" raises the stored zoom level from the default 100 to 150.
		assertEquals(150, phone.app.getSharedPreferences("settings", 0).getInt("articles.webview.zoomlevel", 100));
		assertTrue(phone.screen().contains("(LARGER text)"));
		phone.menu("Share");
		assertTrue(lastOutside(phone).contains("action=android.intent.action.SEND"));
		// After Next, the pager shows another article, so the share intent must not carry the
		// first article's title.
		assertFalse(lastOutside(phone).contains("Tornado"));

		phone.back();
		// The videos feed syncs after the news feed; its category is listed once it holds items.
		waitFor(phone, () -> count(phone, SybeMexApplication.getInstance().config.feed_map.get("video").refCount, null) > 0);
		// The shell settles after Back before its category list opens, as a person waits for the page.
		phone.settle(1000);
		phone.tap("text1");
		phone.tap("Videos");
		phone.tap("Hurricane ALBERTO");
		// The video opens outside the app as an intent URI whose data is the video's address and
		// whose type is video/mp4.
		assertTrue(lastOutside(phone).startsWith(HOST + "/feeds/video/ALBERTO-"));
		assertTrue(lastOutside(phone).endsWith("type=video/mp4;end"));
	}

	/** E3: the latest story of its feed, and its share. */
	@Test
	public void latestStoryShowsTheNewestItem() {
		Phone phone = start();
		open(phone, "Latest story");
		String[] newest = newest(phone);
		assertTrue(phone.screen().contains("WebView #content \"" + newest[0]));
		phone.menu("Share");
		// The shared text carries the newest item's url, encoded as Uri.encode would encode it.
		assertTrue(lastOutside(phone).contains(android.net.Uri.encode(newest[1])));
	}

	/** E4: the web page tab and its page bridge, the external page, the privacy page, WebViewActivity. */
	@Test
	public void webPagesOpenInTheAppOrOutside() {
		Phone phone = start();
		open(phone, "Web page");
		String screen = phone.screen();
		// The screen dump shows a web view as its address in angle brackets followed by its text.
		assertTrue(screen.contains("<" + HOST + "/www/index.html> Lanvira Weather"));
		assertTrue(screen.contains("Huntsville International Airport: "));
		WebView page = ((TabletWebView) ((FragmentActivity) phone.current()).getSupportFragmentManager().findFragmentById(R.id.contentFragment)).webview;
		((TabletWebView.JavascriptThunk) shadowOf(page).getJavascriptInterface("android")).launch(HOST + "/www/blog.html");
		phone.settle(0);
		// A launch from the page bridge goes outside as an intent URI with the BROWSABLE category.
		assertEquals(HOST + "/www/blog.html#Intent;category=android.intent.category.BROWSABLE;end", lastOutside(phone));

		phone.menu("home");
		phone.tap("Our blog");
		// The drawer's "Our blog" entry sends the plain address, without the intent URI form.
		assertEquals(HOST + "/www/blog.html", lastOutside(phone));
		phone.menu("home");

		phone.menu("Privacy policy");
		assertTrue(phone.current() instanceof PrivacyPolicyActivity);
		assertTrue(phone.screen().contains("<" + HOST + "/privacy.html> Privacy policy"));
	}

	/** E4: WebViewActivity shows the newest item of the feed at its url. */
	@Test
	public void webViewActivityShowsTheNewestItemOfAFeed() {
		Phone phone = start();
		WebViewActivity fragment = new WebViewActivity();
		Bundle args = new Bundle();
		args.putString("url", HOST + "/feeds/news.xml");
		args.putBoolean("rss", true);
		fragment.setArguments(args);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// loaded is set once the fragment has fetched its feed; it must also hold the feed's ETag.
		waitFor(phone, () -> fragment.loaded);
		assertFalse(fragment.rss_etag.isEmpty());
		String shown = shadowOf(fragment.webview).getLastLoadDataWithBaseURL().data;
		// Only the part of the newest title before " near " must appear in the page that was
		// shown.
		assertTrue(shown.contains(newest(phone)[0].split(" near ")[0]));
	}

	/** E5: the radio plays the stand-in's stream with its notification, follows the slider and audio focus, and stops. */
	@Test
	public void radioPlaysPausesOnFocusLossAndStops() {
		Phone phone = start();
		open(phone, "Radio");
		phone.tap("startButton");
		phone.slide("volume", 40);
		phone.settle(500);
		// While playing, the app's notification is titled "Weather radio".
		assertEquals("Weather radio", notification(phone));
		assertTrue(phone.screen().contains("sound: playing " + HOST + "/live-64 at 40% volume"));

		AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE))
				.getLastAudioFocusRequest().listener;
		// A transient loss of focus pauses playback, and regaining focus resumes it.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertTrue(phone.screen().contains("sound: paused"));
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(phone.screen().contains("sound: playing"));

		phone.tap("stopButton");
		assertNull(notification(phone));
		// Stop removes the notification and the sound line from the screen dump.
		assertFalse(phone.screen().contains("sound:"));
	}

	/** The title of the app's notification showing, or null. */
	static String notification(Phone phone) {
		// Returns the title of the first notification found, or null when there are none;
		// String.valueOf turns a missing title into the text "null".
		for (Notification n : shadowOf((NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
		return null;
	}

	/**
	 * E7: a page's ad slot shows its ad unit (an index past the page's units takes its last), a
	 * page without units has none; page views are logged.
	 */
	@Test
	public void pagesShowTheirAdAndLogTheirView() {
		Phone phone = start();
		// Matches the adView line followed by an indented FrameLayout that shows the ad unit in
		// brackets.
		Pattern ad = Pattern.compile("#adView\n +FrameLayout \\[ad ca-app-pub-0000000000000000/0000000000\\]");
		open(phone, "Web page");
		assertTrue(ad.matcher(phone.screen()).find());
		open(phone, "Radio");
		// The Radio page has no ad units, so no ad text appears anywhere on its screen.
		assertFalse(phone.screen().contains("[ad "));
		open(phone, "News");
		phone.tap("Tornado Warning near Madison, AL");
		assertTrue(ad.matcher(phone.screen()).find());
		boolean logged = false;
		for (ShadowLog.LogItem event : ShadowLog.getLogsForTag("FlurryAgent"))
			logged |= event.msg.equals(" Web Page View: Page View");
		assertTrue(logged);
	}
}
