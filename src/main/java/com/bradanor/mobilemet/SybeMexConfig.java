/*
 * Loads the app's navigation configuration from JSON and builds the list of navigation pages, plus
 * lookup maps of RSS feeds, ads, media, Twitter and web sources. The JSON comes from a ui.zip
 * archive in app storage when one opens, and from the bundled ui2.json asset otherwise.
 * refreshDynamicUI drives the flow: it promotes a pending ui.zip.tmp to ui.zip, fills the maps
 * from the "data" section, then builds pages from the "tablet" or "phone" section, resolving ids
 * against those maps. After that it links RSS tiles to category tabs, syncs feed URLs with a
 * content provider, and starts a background download of a newer archive. The static archive field
 * is shared with the image and file lookup helpers, and static helpers map fragments back to pages
 * through a "page_id" argument.
 */
package com.bradanor.mobilemet;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static com.bradanor.mobilemet.Util.Json.get_optional_color;
import static com.bradanor.mobilemet.Util.Json.get_optional_icon_resource;
import static com.bradanor.mobilemet.Util.Json.get_optional_string;
import static com.bradanor.mobilemet.Util.Json.get_required_icon_resource;
import static com.bradanor.mobilemet.Util.Json.get_required_string;

/**
 * Parsed state is kept per instance, but the opened archive is a static shared by every instance.
 * The maps must be filled before pages are parsed, because the page and tile builders look their
 * sources up by id in them.
 */
public class SybeMexConfig {
    /**
     * Set at the start of refreshDynamicUI and cleared only in the finally of the download thread
     * it starts, so calls made while that download runs return at once without reparsing.
     */
    boolean loadingDynamicUI = false;

    /**
     * A page's position in this list is its id: pageAt resolves the "page_id" fragment argument
     * against it, and linkTabletCategories stores positions from indexOfPage into RSS tiles.
     */
    public final List<NavTabBase> pages = new ArrayList<NavTabBase>();

    /**
     * Each map is keyed by the "id" of its entry in the JSON "data" section; an entry whose id
     * repeats replaces the earlier one, since put overwrites.
     */
    public Map<String,RssFeed> feed_map = new HashMap<String,RssFeed>();
    public Map<String, AdUnit> ad_map = new HashMap<String, AdUnit>();
    public Map<String, MediaEntry> media_map = new HashMap<String, MediaEntry>();
    public Map<String,TwitterEntry> twitter_map = new HashMap<String,TwitterEntry>();
    public Map<String,UrlHolder> www_map = new HashMap<String,UrlHolder>();


    SybeMexConfig() {
    }

    /**
     * Returns the first page of the given type in list order, or null when no page has it.
     */
    final NavTabBase findPageByType(SybeMexApplication.TabType tt) {
        for(NavTabBase p : pages) {
            if (p.type == tt)
                return p;
        }

        return null;
    }

    /**
     * Indexes straight into pages, so an index outside 0 to size-1 throws
     * IndexOutOfBoundsException.
     */
    final NavTabBase pageAt(int index) {
        return pages.get(index);
    }

    /**
     * Returns the last matching position, or -1 when the page is not in the list; lastIndexOf
     * matches with equals.
     */
    final int indexOfPage(NavTabBase p) {
        return pages.lastIndexOf(p);
    }

    /**
     * Builds one NavItem per tile object, choosing the class from the "type" member. A tile whose
     * type names no NavItemType constant is logged and skipped by the catch, while later tiles are
     * still parsed.
     */
    protected List<NavItem> parseHomePageTiles(Context context, JsonArray tiles) {
        Log.d("SybeMexConfig","Parsing HomePage Tiles");
        List<NavItem> out = new ArrayList<NavItem>();
        // A page without a "tiles" array arrives here as null and yields an empty list.
        if (tiles == null)
            return out;

        for (JsonElement je : tiles) {
            JsonObject t = je.getAsJsonObject();
            if (t == null || !t.has("type")) // skip entries without a type
                continue;

            // Normalises the JSON spelling to the enum name: "std-web" becomes "STD_WEB".
            // Locale.US keeps upper-casing the same on devices whose locale has other case rules.
            String type = t.get("type").getAsString().replace('-','_').toUpperCase(Locale.US);
            try {
                NavItemType tt = NavItemType.valueOf(type);
                String ws_id; // reference id into the data maps
                switch (tt) {
                    case STD_ALERTS:
                        out.add(new AlertsItem(get_optional_string(t,"image","background_default")));
                        break;
                    case STD_EXTWEB:
                    case STD_WEB:
                        ws_id = get_required_string(t,"www");
                        // A web tile whose "www" id is not in www_map is dropped without a log
                        // entry.
                        if (www_map.get(ws_id) != null)
                            out.add(new WebItem(tt,get_optional_string(t, "label", null),get_required_icon_resource(context, t, "image"),www_map.get(ws_id)));
                        break;
                    case STD_MAP:
                        out.add(new MapItem(get_optional_string(t, "label", "Weather Map")));
                        break;
                    case STD_TWITTER:
                        // Unlike web tiles, Twitter, media and RSS tiles are added even when their
                        // id has no map entry; the item then receives null as its source.
                        ws_id = get_required_string(t, "twitter");
                        out.add(
                            new TwitterItem(twitter_map.get(ws_id),
                                            get_required_string(t, "label"),
                                            get_required_string(t, "text"),
                                            get_optional_icon_resource(context,t,"image",null)));
                        break;
                    case STD_MEDIA:
                        ws_id = get_required_string(t, "media");
                        out.add(new MediaItem(media_map.get(ws_id)));
                        break;
                    case STD_RSS:
                        ws_id = get_required_string(t, "rss");
                        out.add(
                            new RssFeedLink(feed_map.get(ws_id),
                                            get_required_string(t, "label"),
                                            get_optional_icon_resource(context,t,"image","categories_news")));
                        break;
                    // Any other known type becomes a plain NavItem that carries only its type.
                    default:
                        out.add(new NavItem(tt));
                }
            }
            catch (IllegalArgumentException e) {
                // Reached when valueOf rejects the name; an IllegalArgumentException thrown by the
                // builders above also lands here and skips only this tile.
                Log.d("SybeMexConfig","Ignoring unknown tile " + type + ": " + e.getMessage());
            }
        }
        return out;
    }

    /**
     * Resolves each id to its feed in order; an id missing from feed_map contributes a null entry,
     * so the result has exactly one element per id.
     */
    protected List<RssFeed> parseRSSIds(JsonArray ids) {
        List<RssFeed> out = new ArrayList<RssFeed>();
        for(JsonElement je : ids) {
            String id = je.getAsString();
            out.add(feed_map.get(id));
        }
        return out;
    }

    /**
     * Each object needs id, title, url and data-widget-id, and "backcolor" falls back to white.
     * Non-object elements are skipped.
     */
    protected void parseDataTwitter(Context context, JsonArray tw) {
        for (JsonElement e : tw) {
            if (e.isJsonObject()) {
                JsonObject ji = e.getAsJsonObject();
                String ref_id = get_required_string(ji,"id");
                TwitterEntry entry = new TwitterEntry(ref_id,
                    get_required_string(ji, "title"),
                    get_required_string(ji, "url"),
                    get_required_string(ji, "data-widget-id"),
                    get_optional_color(ji,"backcolor",Color.WHITE));

                twitter_map.put(ref_id,entry);
            }
        }
    }

    /**
     * Wraps each entry's "key" in an AdUnit stored under its "id"; pages later refer to these ids
     * in their "ads" arrays.
     */
    protected void parseDataAds(Context context, JsonArray ad) {
        for (JsonElement e : ad) {
            if (e.isJsonObject()) {
                JsonObject ji = e.getAsJsonObject();
                String ref_id = get_required_string(ji,"id");
                AdUnit adUnit = new AdUnit(get_required_string(ji, "key"));

                ad_map.put(ref_id,adUnit);
            }
        }
    }

    /**
     * Feeds default their "item_display" to "description". Tiles, tabs and initDatabase later use
     * these same RssFeed instances, which lets linkTabletCategories compare feeds by reference.
     */
    protected void parseDataRSS(Context context, JsonArray feeds) {
        for (JsonElement f : feeds) {
            if (f.isJsonObject()) {
                JsonObject jf = f.getAsJsonObject();
                String ref_id = get_required_string(jf,"id");
                RssFeed rf = new RssFeed(get_required_string(jf,"url"),
                        get_optional_string(jf,"item_display","description"));
                feed_map.put(ref_id,rf);
            }
        }
    }

    /**
     * Stores each source's "url" under its "id" for web tabs and web tiles.
     */
    protected void parseDataWWW(Context context, JsonArray sources) {
        for(JsonElement s : sources) {
            if (s.isJsonObject()) {
                JsonObject js = s.getAsJsonObject();

                String ref_id = get_required_string(js,"id");
                UrlHolder www = new UrlHolder(get_required_string(js,"url"));
                www_map.put(ref_id,www);
            }
        }
    }

    /**
     * Media entries need a url; title and subtitle may be absent and are then null.
     */
    protected void parseDataMedia(Context context, JsonArray sources) {
        for(JsonElement s : sources) {
            if (s.isJsonObject()) {
                JsonObject js = s.getAsJsonObject();

                String ref_id = get_required_string(js,"id");
                MediaEntry ms = new MediaEntry(
                        get_required_string(js,"url"),
                        get_optional_string(js,"title",null),
                        get_optional_string(js, "subtitle",null)
                );
                media_map.put(ref_id,ms);
            }
        }
    }

    /**
     * Reads each known section if present. Gson's getAsJsonArray returns null for an absent
     * member, so a missing section is skipped, while a member that is not an array throws
     * ClassCastException.
     */
    protected void parseData(Context context, JsonObject data) {
        JsonArray x;

        if ((x = data.getAsJsonArray("rss")) != null)
            parseDataRSS(context,x);

        if ((x = data.getAsJsonArray("twitter")) != null)
            parseDataTwitter(context,x);

        if ((x = data.getAsJsonArray("ads")) != null)
            parseDataAds(context, x);

        if ((x = data.getAsJsonArray("media")) != null)
            parseDataMedia(context, x);

        if ((x = data.getAsJsonArray("www")) != null)
            parseDataWWW(context, x);
    }

    /**
     * Builds the category list of an RSS page: icon has no default, image defaults to
     * "categories_news", and an unknown rss id yields an entry with a null feed. The array must be
     * non-null, because the caller passes the page's "rss" member directly.
     */
    protected List<RssFeedEntry> parseCategoriesRSS(Context context, JsonArray tabs) {
        Log.d("SybeMexConfig","Parsing CategoriesFeed");
        List<RssFeedEntry> feeds = new ArrayList<RssFeedEntry>();
        for (JsonElement jt : tabs) {
            if (jt.isJsonObject()) {
                JsonObject t = jt.getAsJsonObject();
                String rss_id = get_required_string(t, "rss");
                String label =  get_required_string(t, "label");
                String icon = get_optional_icon_resource(context,t,"icon",null);
                String image = get_optional_icon_resource(context, t, "image", "categories_news");
                feeds.add(new RssFeedEntry(feed_map.get(rss_id), label, icon,image));
            }
        }
        return feeds;
    }

    /**
     * Only primitive elements are read as ad ids; objects and arrays are ignored, and an unknown
     * id adds null.
     */
    protected List<AdUnit> parsePageAds(Context context, JsonArray ads) {
        Log.d("SybeMexConfig", "Parsing Ads");
        List<AdUnit> p_ads = new ArrayList<AdUnit>();
        if (ads == null)
            return p_ads;

        for(JsonElement a : ads) {
            if (a.isJsonPrimitive()) {
                String id = a.getAsString();
                p_ads.add(ad_map.get(id));
            }
        }
        return p_ads;
    }

    /**
     * Rebuilds pages from scratch: the list is cleared first, so parsing twice does not duplicate
     * pages. Each page needs menu_title and icon, and its title defaults to menu_title.
     */
    protected void parseUIPages(Context context, JsonArray pg) {
        pages.clear();

        Log.d("SybeMexConfig","Parsing Pages");
        for(JsonElement pe : pg) {
            JsonObject p = pe.getAsJsonObject();
            if (p == null || !p.has("type")) // skip entries without a type
                continue;

            String type = p.get("type").getAsString().replace('-', '_').toUpperCase(Locale.US);
            try {
                SybeMexApplication.TabType tt = SybeMexApplication.TabType.valueOf(type);
                String menu_title = get_required_string(p,"menu_title");
                String title = get_optional_string(p,"title",menu_title);
                String icon = get_required_string(p, "icon");

                switch(tt) {
                    case STD_ALERTS:
                        // Alerts pages are kept only on API level 8 or later; on older devices the
                        // entry is dropped.
                        if (isFroyoOrLater())
                            pages.add(new NavTabBase(tt,menu_title,title,icon,parsePageAds(context, p.getAsJsonArray("ads"))));
                        break;
                    case STD_MAP:
                    case STD_TWITTER:
                    case STD_WEATHER:
                        // These three types share SourcedTab with an optional Twitter source; with
                        // no "twitter" member the id is null and the lookup gives a null source.
                        String ts_id = get_optional_string(p, "twitter", null);
                        pages.add(new  SourcedTab(tt, twitter_map.get(ts_id),menu_title,title, icon, parsePageAds(context,p.getAsJsonArray("ads"))));
                        break;
                    case STD_MEDIA:
                        String ms_id = get_optional_string(p,"media",null);
                        // Media, RSS-article and web pages are left out entirely when their id
                        // does not resolve.
                        if (media_map.get(ms_id) != null)
                            pages.add(new MediaTab(media_map.get(ms_id),menu_title,title,icon,parsePageAds(context, p.getAsJsonArray("ads"))));
                        break;
                    case STD_RSS_ARTICLE:
                        String rss_id = get_required_string(p, "rss");
                        if (feed_map.get(rss_id) != null)
                            pages.add(new RssArticleTab(feed_map.get(rss_id),menu_title,title,icon,parsePageAds(context,p.getAsJsonArray("ads"))));
                        break;
                    case STD_TILES:
                        // Tiles are parsed here, after parseData, so their ids resolve; RSS tiles
                        // get their target tab later, in linkTabletCategories.
                        pages.add(new TilesTab(menu_title,title,icon,parsePageAds(context,p.getAsJsonArray("ads")),parseHomePageTiles(context, p.getAsJsonArray("tiles"))));
                        break;
                    case STD_RSS:
                        // The category entries of an RSS page come from its own "rss" array, which
                        // is separate from the single "rss" id used by STD_RSS_ARTICLE pages.
                        pages.add(new RssTab(menu_title,title,icon,parsePageAds(context,p.getAsJsonArray("ads")),parseCategoriesRSS(context, p.getAsJsonArray("rss"))));
                        break;
                    case STD_UGC:
                        pages.add(new UgcTab(get_optional_string(p, "info", null), menu_title, title, icon, parsePageAds(context, p.getAsJsonArray("ads"))));
                        break;
                    case STD_EXTWEB:
                    case STD_WEB:
                        String www_id = get_required_string(p, "www");
                        if (www_map.get(www_id) != null)
                            pages.add(new UrlTab(tt,www_map.get(www_id),menu_title,title,icon,parsePageAds(context, p.getAsJsonArray("ads"))));
                        break;
                    // Remaining types, such as current conditions or forecast, get a base
                    // NavTabBase holding only titles, icon and ads.
                    default:
                        pages.add(new NavTabBase(tt,menu_title,title,icon,parsePageAds(context, p.getAsJsonArray("ads"))));
                }
            }
            catch (IllegalArgumentException e) {
                // Unknown page types are logged and skipped; pages already added stay in the list.
                Log.e("SybeMexConfig","Ignoring unknown page " + type + e.getMessage());
            }
        }
    }

    /**
     * Phone and tablet sections have the same layout and are parsed the same way; refreshDynamicUI
     * picks which one to read from the is_tablet resource.
     */
    protected void parsePhoneUI(Context context, JsonObject phone) {
        JsonArray pg;
        if ((pg = phone.getAsJsonArray("pages")) != null)
            parseUIPages(context, pg);
    }

    protected void parseTabletUI(Context context, JsonObject tablet) {
        JsonArray pg;
        if ((pg = tablet.getAsJsonArray("pages")) != null)
            parseUIPages(context, pg);
    }

    /**
     * Collects STD_RSS pages in page order; the cast holds because parseUIPages builds STD_RSS
     * pages only as RssTab.
     */
    protected List<RssTab> getTabletCategoriesPages() {
        List<RssTab> categoryTabs = new ArrayList<RssTab>();
        for(NavTabBase p : this.pages) {
            if (p.type == SybeMexApplication.TabType.STD_RSS)
                categoryTabs.add((RssTab)p);
        }

        return categoryTabs;
    }

    /**
     * Points each RSS tile at a category tab that contains its feed, with feeds compared by
     * reference, and stores that tab's page position in fl.index. With pages [Tiles, RssA{feed1},
     * RssB{feed1, feed2}], a feed1 tile ends with index 2, because the loop over tabs does not
     * stop and the last match wins. A tile whose feed is in no tab keeps its index.
     */
    protected void linkTabletCategories() {
        // fix items for tiles to point to correct categories tab
        List<RssTab> ctabs = getTabletCategoriesPages();
        // The casts rely on parseUIPages building STD_TILES pages only as TilesTab, and on
        // parseHomePageTiles building STD_RSS tiles only as RssFeedLink.
        for(NavTabBase p : this.pages) {
            if (p.type == SybeMexApplication.TabType.STD_TILES)
                for(NavItem t : ((TilesTab)p).tiles) {
                    if (t.type == NavItemType.STD_RSS) {
                        RssFeedLink fl = (RssFeedLink)t;
                        for(int i=0; i< ctabs.size(); i++) {
                            RssFeed feed = fl.feed;
                            boolean containsFeed = false;
                            for (RssFeedEntry entry : ctabs.get(i).items) {
                                if (entry.feed == feed) {
                                    containsFeed = true;
                                    break;
                                }
                            }
                            if (containsFeed)
                                fl.index = indexOfPage(ctabs.get(i));
                        }
                    }
                }
        }
    }


    /**
     * Linear search over the feeds for an exact URL match; returns null when none matches, and
     * whichever is found first when several share a URL.
     */
    protected RssFeed findFeed(String feedUrl) {
        for(RssFeed f : feed_map.values()) {
            if (f.feedUrl.contentEquals(feedUrl))
                return f;
        }
        return null;
    }

    /**
     * Uses refCount as a marker before initDatabase. Feeds at 0 are removed from the map, and all
     * others are reset to 0, so that 0 then means no provider row has been matched yet.
     */
    protected void removeUnusedFeeds() {
        for(Iterator<RssFeed> it = feed_map.values().iterator(); it.hasNext();) {
            RssFeed f = it.next();
            if (f.refCount == 0)
                it.remove();
            else
                f.refCount = 0;
        }
    }

    /**
     * Reconciles the feeds content provider with feed_map so that each remaining feed ends up
     * holding its row id in refCount.
     */
    protected void initDatabase(Context context) {
        ContentValues values = new ContentValues();

        // Must run before the query loop, which treats refCount 0 as unmatched.
        removeUnusedFeeds();

        Cursor cursor = context.getContentResolver().query(FeedsUri.feedsUri, new String[]{"_id", "url"}, null, null, null);
        // A row whose URL matches a feed stores its _id in that feed; a row with no matching feed
        // is deleted from the provider.
        while (cursor.moveToNext()) {
            String url = cursor.getString(1);
            RssFeed f = findFeed(url);
            if (f != null)
                f.refCount = cursor.getLong(0);
            else
                context.getContentResolver().delete(FeedsUri.feedsUri, "url = ?", new String[]{ url });
        }

        // Feeds that no row matched are inserted, and the new row id is parsed from the returned
        // Uri; a null Uri leaves refCount at 0.
        for(RssFeed f : feed_map.values()) {
            if (f.refCount == 0) {
                values.clear();
                values.put("url",f.feedUrl);
                Uri u = context.getContentResolver().insert(FeedsUri.feedsUri,values);
                if (u != null)
                    f.refCount = ContentUris.parseId(u);
            }
        }

        cursor.close();
    }

    /**
     * FROYO is API level 8.
     */
    private static boolean isFroyoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * Shared by all instances and the static helpers; set by refreshDynamicUI when ui.zip opens. A
     * failed open leaves whatever value it had before, which is null at first.
     */
    private static ZipFile archive = null;

    /**
     * Asks Util.checkForUpdate to fetch the archive named by ui_update_url into "ui.zip.tmp"; the
     * next refreshDynamicUI promotes that file to ui.zip. An empty URL skips the check, and any
     * exception is only logged.
     */
    static void downloadUIConfig(Context context) {
        try {
            String url = context.getString(R.string.ui_update_url);
            if (url != null && url.length() > 0)
                Util.checkForUpdate(context, url, "ui.zip.tmp", "ui.zip.tmp" );
        }
        catch(Exception e) {
            Log.e("SybeMexConfig","Error downloading UI",e);
        }
    }

    /**
     * Returns a stream for the named entry of the current archive, or null when there is no
     * archive, no such entry, or opening fails; the caller must close a non-null stream.
     */
    public static InputStream inputStreamForArchivedFile(String filename, Context context) {
        InputStream is = null;

        if (archive != null) {
            ZipEntry entry = archive.getEntry(filename);
            if (entry != null) {
                // Read the input stream of the file.
                try {
                    is = archive.getInputStream(entry);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return is;
    }

    /**
     * Returns the path of an image inside the archive, searching its drawable folders. When the
     * archive is absent or holds no such image, it returns an android.resource URI for the app's
     * bundled drawable instead.
     */
    public static String imagePathForFilename(String filename, Context context) {
        if (archive != null) {
            final String folderFormat[] = {"", "-hdpi", "-large", "-ldpi", "-mdpi", "-sw600dp", "-xhdpi", "-xxhdpi"};
            int bestFormatIndex = 0;

            // Only four densities pick a start folder: low starts at "", medium at "-mdpi", high
            // at "-sw600dp" and xhigh at "-xhdpi"; any other density starts at "".
            int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
            switch (densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    bestFormatIndex = 0;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    bestFormatIndex = 4;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    bestFormatIndex = 5;
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    bestFormatIndex = 6;
                    break;
                default:
                    bestFormatIndex = 0;
                    break;
            }
            // Start at the preferred folder and try the others in turn.
            for (int i = bestFormatIndex, attempts = 0; !(attempts >= folderFormat.length); attempts++, i++) {
                if (i >= folderFormat.length)
                    i = 0;
                String imagePath = ("Android/drawable" + folderFormat[i] + "/" + filename);
                // A name with any dot is taken as already having an extension; otherwise ".png" is
                // appended, so "logo" is looked up as "Android/drawable-xhdpi/logo.png".
                boolean containsExtension = TextUtils.indexOf(filename, '.') != -1;
                if (!containsExtension) {
                    imagePath += ".png";
                }
                // getInputStream looks the entry up by its name and returns null when the archive
                // has no such entry.
                ZipEntry imageEntry = new ZipEntry(imagePath);
                InputStream is = null;
                try {
                    is = archive.getInputStream(imageEntry);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If there is an image in this folder, return it; otherwise, keep
                // looking.
                if (is != null) {
                    return imagePath;
                }
                // If we tried all the images, just return the resource file in
                // Android.

                if (attempts + 1 >= folderFormat.length) {
                    // getIdentifier gives 0 when no drawable has that name, so the URI then ends
                    // in /0.
                    int imageResourceIdentifier = context.getResources().getIdentifier(filename, "drawable", context.getPackageName());
                    return "android.resource://" + context.getPackageName() + "/" + imageResourceIdentifier;
                }
            }
        } else {
            int imageResourceIdentifier = context.getResources().getIdentifier(filename, "drawable", context.getPackageName());
            return "android.resource://" + context.getPackageName() + "/" + imageResourceIdentifier;
        }
        // Never reached: the loop returns on its last attempt.
        return null;
    }

    /**
     * Builds the path under the files directory of the application singleton, not of a passed
     * context.
     */
    public String getExternalUserInterfaceConfigPath() {
        return SybeMexApplication.getInstance().getFilesDir() + "/data/ui_data/ui.json";
    }

	/**
	 * True only when the product_config_update_url string resource exists and is non-empty; a
	 * missing resource counts as unset.
	 */
	protected boolean hasProductConfigUpdateUrl(Context context) {
		boolean isSet = false;
		try {
			if (context.getResources().getString(R.string.product_config_update_url).length() == 0) {
				Log.d("SybeMexConfig", "No update url configured for this app");
			} else {
				isSet = true;
			}

		}
		catch (Resources.NotFoundException e) {
			Log.d("SybeMexConfig", "No update url configured for this app");
		}
		return isSet;
	}

	/**
	 * Throttled check for a new product config: skipped when no URL is configured or the last
	 * recorded update is at most one hour old. With no stored value lastUpdate is 0, so with a URL
	 * configured the first call checks.
	 */
	public void refreshProductConfig(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		long lastUpdate = prefs.getLong("ProductConfig.LastUpdate", 0);

		if (hasProductConfigUpdateUrl(context) == false || System.currentTimeMillis() - lastUpdate <= DateUtils.HOUR_IN_MILLIS) {
			Log.d("SybeMexConfig", "Skip check for product config updates");
			return;
		}
		Log.d("SybeMexConfig","Checking for product config update");

		// The download runs on an AsyncTask background thread, with "/productConfig.json" appended
		// to the configured base URL.
		new AsyncTask<Context, Void, Void>() {

            @Override
            protected Void doInBackground(Context... params) {
                Context context = params[0];
				Util.checkForUpdate(context, context.getResources().getString(R.string.product_config_update_url) + "/productConfig.json",
						"productConfig.json", "ProductConfig");
                return null;
            }
        }.execute(context);
	}

	/**
	 * Loads the UI configuration and rebuilds pages and maps; returns at once while an earlier
	 * call's download thread is still running.
	 */
	public void refreshDynamicUI(final Context context) {
        if (loadingDynamicUI)
            return;

        loadingDynamicUI = true;
        InputStream is = null;
        try {
            File tmp = context.getFileStreamPath("ui.zip.tmp");
            File real = context.getFileStreamPath("ui.zip");
            // Promotes an archive downloaded by an earlier call: the old ui.zip is deleted and the
            // temp file is renamed over it. The extra delete only has an effect when the rename
            // failed, and then removes the temp file.
            if (tmp != null && tmp.exists()) {
                real.delete();
                tmp.renameTo(real);
                context.getFileStreamPath("ui.zip.tmp").delete();
            }

            try {
                File f = context.getFileStreamPath("ui.zip");
                boolean exists = f.exists();

                File tmpFile = context.getFileStreamPath("ui.zip.tmp");
                boolean existstmp = tmpFile.exists();
                // ZipFile throws an IOException when ui.zip is missing or not a valid archive. The
                // error is logged, and the asset fallback below is used unless archive was already
                // set.
                archive = new ZipFile(f);
            } catch (java.io.IOException e) {
                Log.e(".", "...");
            }
            // Grab configuration from zip file
            if(archive != null) {
                // If the archive has no "ui.json", getEntry returns null and getInputStream
                // throws, which sends control to the catch and its default pages.
                ZipEntry uiEntry = archive.getEntry("ui.json");
                is = archive.getInputStream(uiEntry);
            }
            else {
                is = context.getResources().getAssets().open("ui2.json");
            }

            /* Initial setup */
            InputStreamReader streamReader = new InputStreamReader(is,"UTF-8");
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(streamReader);
            // The maps must be complete before the UI section is read, since page and tile parsing
            // resolve their ids in them.
            if (element.isJsonObject()) {
                JsonObject jo = element.getAsJsonObject().getAsJsonObject("data");
                // fill data first
                if (jo != null)
                    parseData(context, jo);

                // The is_tablet boolean resource chooses between the "tablet" and "phone"
                // sections; only one of them is read.
                if (context.getResources().getBoolean(R.bool.is_tablet)) {
                    jo = element.getAsJsonObject().getAsJsonObject("tablet");
                    if (jo != null)
                        parseTabletUI(context, jo);
                }
                else {
                    jo = element.getAsJsonObject().getAsJsonObject("phone");
                    if (jo != null)
                        parsePhoneUI(context, jo);
                }
            }
            // Runs for phones too; it changes only tiles pages that contain RSS tiles.
            linkTabletCategories();
            // setup the ContentProvider Database for RSS
            initDatabase(context);
            // and sync the feeds it lists
            FeedService.refresh(context);
        }
        catch (Exception e) {
            // Any failure, whether from I/O, JSON parsing or a page builder, discards pages and
            // feed_map, while the other maps keep what was parsed. When the failure comes before
            // them, initDatabase and the feed refresh are skipped.
            Log.e("SybeMexConfig", String.format("%s", e.getMessage()));
            pages.clear();
            feed_map.clear();
            final List<AdUnit> ads = new ArrayList<AdUnit>();

            /* fall back to the default pages on phones */
            if (!context.getResources().getBoolean(R.bool.is_tablet)) {
                // Phones fall back to current conditions, forecast, a map with no Twitter source
                // and, on API 8 or later, alerts; tablets are left with no pages. All four share
                // one empty ads list.
                pages.add(new NavTabBase(SybeMexApplication.TabType.STD_CURRENT_CONDITIONS, "Currents", "Currents", "currents", ads));
                pages.add(new NavTabBase(SybeMexApplication.TabType.STD_FORECAST, "Forecast", "Forecast", "forecast", ads));
                pages.add(new SourcedTab(SybeMexApplication.TabType.STD_MAP, null, "Map", "Map", "map", ads));
                if (isFroyoOrLater())
                    pages.add(new NavTabBase(SybeMexApplication.TabType.STD_ALERTS, "Alerts", "Alerts", "alerts", ads));

            }
        }
        finally {
            // Closes only the config stream; the archive itself stays open because the image and
            // file helpers read from it later.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // refresh ZIP in background
        new Thread(new Runnable() {
            // Runs after both the parsed and the fallback paths, so a download is attempted even
            // when the config failed to load.
            public void run() {
                try {
                    downloadUIConfig(context);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Clearing the flag here, after the download finishes or fails, is what ends
                    // the guard at the top of refreshDynamicUI.
                    loadingDynamicUI = false;
                }
            }
        }).start();
    }

    /* runtime util */

    static NavTabBase pageForFragment(Fragment f) {
        // Maps a fragment back to its page through the "page_id" argument. Bundle.getInt returns 0
        // for a missing key, so such a fragment gets the first page, and an id beyond the list
        // throws.
        SybeMexConfig c = SybeMexApplication.getInstance().config;
        int id = f.getArguments().getInt("page_id");

        return c.pageAt(id);
    }

    /**
     * The same lookup for dialog fragments, which carry the page position under the same key.
     */
    static NavTabBase pageForDialog(DialogFragment f) {
        SybeMexConfig c = SybeMexApplication.getInstance().config;
        int id = f.getArguments().getInt("page_id");

        return c.pageAt(id);
    }

}
