package com.bradanor.mobilemet;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds the product table from the downloaded file, else the bundled asset, else an empty table.
 */
public class TiledProductsActivityBase$ProductParser {
	final TiledProductsActivityBase activity;

	protected TiledProductsActivityBase$ProductParser(TiledProductsActivityBase activity) {
		this.activity = activity;
	}

	/**
	 * Each offset becomes a config name: -5 with "Standard-Mercator" gives
	 * "ZMinus5-Standard-Mercator", 3 gives "ZPlus3-…" and 0 gives "Z-…". Every variant takes the
	 * next id from the shared counter.
	 */
	protected SparseArray<TiledProductsActivityBase$OverlayVariant> parseUTCOffsets(JsonArray config_utc_offset, String config_base, int[] productID)
	{
		if (config_utc_offset == null || config_utc_offset.size() == 0)
			return null;

		SparseArray<TiledProductsActivityBase$OverlayVariant> result = new SparseArray<TiledProductsActivityBase$OverlayVariant>();
		for (JsonElement je : config_utc_offset)
		{
			int zone = je.getAsInt();

			String configName;
			if (zone < 0)
				configName = String.format(Locale.US,"ZMinus%d-%s",-zone, config_base);
			else if (zone > 0)
				configName = String.format(Locale.US,"ZPlus%d-%s",zone, config_base);
			else
				configName = String.format(Locale.US,"Z-%s", config_base);

			TiledProductsActivityBase$OverlayVariant var = new TiledProductsActivityBase$OverlayVariant(zone, configName, productID[0]);
			// A repeated offset replaces the earlier variant but still uses up an id.
			result.append(zone, var);
			productID[0]++;
		}
		return result.size() == 0 ? null : result;
	}

	/**
	 * Lower-cases the code and turns hyphens into underscores: "Abc-Def" gives "legend_abc_def".
	 */
	protected String legendName(String product_code) {
		return "legend_" + product_code.toLowerCase(Locale.US).replace('-', '_');
	}

	/**
	 * Only IllegalArgumentException, which includes NumberFormatException, is caught here; that
	 * skips this product. Other runtime errors reach loadConfig and drop the whole configuration.
	 */
	protected TiledProductsActivityBase$ProductEntry parseProduct(JsonObject p, TiledProductsActivityBase$ProductType product_type, int[] productID)
	{
		try
		{
			String label = Util$Json.get_required_string(p, "label");
			String code  = Util$Json.get_required_string(p, "code");
			String config = Util$Json.get_optional_string(p, "config", "Standard-Mercator");
			float opacity = Util$Json.get_optional_float(p, "opacity", 0.65f);
			double autocenter_lat = -1000;
			double autocenter_lon = -1000;
			boolean default_product = Util$Json.get_optional_boolean(p, "default", false);
			boolean ani_lapse = Util$Json.get_optional_boolean(p, "animate", false);
			String legend = legendName(code);
			int delta_seconds = Util$Json.get_optional_int(p, "interval", 0);
			int frames =  5;
			int projectionTime = 0;
			int zoom_level = 0;
			boolean showPolygons = false;

			// The id is taken only after the required fields are read, so a product that fails
			// there uses no id.
			int id = productID[0];
			productID[0]++;

			//
			// Loads the product frame metadata: past frames and future (projection) frames.
			//
			if (p.has("frames"))
			{
				JsonElement frames_entry = p.get("frames");
				// A single number gives past frames only, with a minimum of 1.
				if (frames_entry.isJsonPrimitive())
				{
					frames = Math.max(1,frames_entry.getAsInt());
					projectionTime = 0;
				}
				else if (frames_entry.isJsonArray())
				{
					// An array is [past, future], each clamped at 0: [6,3] gives 6 past and 3
					// future. [0,0] becomes 5 past.
					JsonArray elements = frames_entry.getAsJsonArray();
					if (elements.size() > 0)
						frames = Math.max(0,elements.get(0).getAsInt());
					if (elements.size() > 1)
						projectionTime = Math.max(0, elements.get(1).getAsInt());

					if (frames == 0 && projectionTime == 0)
						frames = 5;
				}
			}

			//
			// This parses autocenter information if the configuration has it.
			//
			if (p.has("autocenter"))
			{
				JsonObject autocenter = p.get("autocenter").getAsJsonObject();

				if (autocenter.has("coordinates"))
				{
					// Coordinates are in [longitude, latitude] order.
					JsonArray lonlat = autocenter.getAsJsonArray("coordinates");
					autocenter_lon = lonlat.get(0).getAsDouble();
					autocenter_lat = lonlat.get(1).getAsDouble();
				}

				zoom_level = Util$Json.get_optional_int(autocenter, "zoomlevel", 0);
			}

			// Rounds to the nearest percent: opacity 0.65 gives 35.5, truncated to 35.
			int transparency = (int)((1.0f - opacity) * 100 + 0.5);

			SparseArray<TiledProductsActivityBase$OverlayVariant> utcVariants = null;
			if (p.has("config_utc_offset")) {
				utcVariants = parseUTCOffsets(p.getAsJsonArray("config_utc_offset"), config, productID);
			}

			// Codes such as "alert-all" and "alert-poly" turn on NWS alert polygons.
			if(code.startsWith("alert")){
				showPolygons = true;
			}

			return new TiledProductsActivityBase$ProductEntry(id, label, code, config, legend, transparency, delta_seconds, frames, projectionTime, autocenter_lat, autocenter_lon, zoom_level, default_product, product_type, ani_lapse, showPolygons, utcVariants);
		}
		catch (IllegalArgumentException iae)
		{
			Log.d("ProductConfigParser", "Failed to parse config");
			return null;
		}
	}

	/**
	 * Tablets read the "tablet" section and phones read "phone". Either falls back to the
	 * top-level object when it has "primary"; otherwise the result is null. Any exception yields
	 * null.
	 */
	protected TiledProductsActivityBase$ProductEntryTable loadConfig(InputStream stm, int revision)
	{
		Log.d("ProductConfigParser", "Initialize Configuration");
		try {
			Reader rdr = new InputStreamReader(stm);
			JsonParser parser = new JsonParser();
			JsonElement tree = parser.parse(rdr);
			int[] product_id = new int[] { 0 };
			SparseArray<TiledProductsActivityBase$ProductEntry> product_lookup = new SparseArray<TiledProductsActivityBase$ProductEntry>();
			List<MapLayerSelectionDialog$MapOverlayOption> overlays = new ArrayList<MapLayerSelectionDialog$MapOverlayOption>();
			List<MapLayerSelectionDialog$MapOverlayOption> severe_options = new ArrayList<MapLayerSelectionDialog$MapOverlayOption>();
			int default_product_id = 0;

			if (tree.isJsonObject())
			{
				JsonObject configuration = null;

				if (activity.getResources().getBoolean(R.bool.isTablet))
				{
					if (tree.getAsJsonObject().has("tablet"))
						configuration = tree.getAsJsonObject().getAsJsonObject("tablet");
					else
					{
						if (tree.getAsJsonObject().has("primary"))
							configuration = tree.getAsJsonObject();
						else
							return null;
					}
				}
				else
				{
					if (tree.getAsJsonObject().has("phone"))
						configuration = tree.getAsJsonObject().getAsJsonObject("phone");
					else
					{
						if (tree.getAsJsonObject().has("primary"))
							configuration = tree.getAsJsonObject();
						else
							return null;
					}
				}

				JsonArray primary = configuration.getAsJsonArray("primary");

				if (primary == null)
					return null;

				for (JsonElement e : primary)
				{
					TiledProductsActivityBase$ProductEntry pe = parseProduct(e.getAsJsonObject(), TiledProductsActivityBase$ProductType.OVERLAY, product_id);
					if (pe != null)
					{
						MapLayerSelectionDialog$MapOverlayOption o = new MapLayerSelectionDialog$MapOverlayOption(pe.displayName, pe.id, pe.transparency);
						product_lookup.append(pe.id, pe);
						overlays.add(o);
						// The first default-marked primary wins. With none marked, id 0 is used,
						// which is the first primary product parsed.
						if (default_product_id == 0 && pe.defaultProduct)
						{
							Log.d("ProductConfigParser", String.format("Select Default Product %s", pe.displayName));
							default_product_id = pe.id;
						}
					}
				}

				// Secondary ids continue after the primary ids, so both lists share one lookup
				// table.
				JsonArray severe = configuration.getAsJsonArray("secondary"); 

				if (severe != null)
				{
					for (JsonElement e : severe)
					{
						TiledProductsActivityBase$ProductEntry pe = parseProduct(e.getAsJsonObject(), TiledProductsActivityBase$ProductType.SEVERE, product_id);
						if (pe != null)
						{
							MapLayerSelectionDialog$MapOverlayOption o = new MapLayerSelectionDialog$MapOverlayOption(pe.displayName, pe.id, pe.transparency);
							product_lookup.append(pe.id, pe);
							severe_options.add(o);
						}
					}
				}

				MapLayerSelectionDialog$MapOverlayOption[] overlayOptions = overlays.toArray(new MapLayerSelectionDialog$MapOverlayOption[0]);
				MapLayerSelectionDialog$MapOverlayOption[] severeOptions = severe_options.toArray(new MapLayerSelectionDialog$MapOverlayOption[0]);

				return new TiledProductsActivityBase$ProductEntryTable(activity, revision, product_lookup, overlayOptions, severeOptions, default_product_id);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns false when the URL string is empty or absent.
	 */
	protected boolean hasUpdateUrl(Context ctx) {
		try {
			String url = ctx.getResources().getString(R.string.urlDownloadConfiguration);
			if (url.length() == 0)
				Log.d("ProductConfigParser", "No update url configured for this app");
			else
				return true;
		}
		catch (Resources.NotFoundException nfe)
		{
			Log.d("ProductConfigParser", "No update url configured for this app");
		}
		return false;
	}

	/**
	 * Reads the bundled asset, using the package version as the revision. A missing asset gives
	 * null.
	 */
	protected TiledProductsActivityBase$ProductEntryTable loadBuildinConfig(Context ctx, int package_version)
	{
		TiledProductsActivityBase$ProductEntryTable pet = null;

		try 
		{
			AssetManager mgr = activity.getResources().getAssets();
			InputStream strm = mgr.open("productConfig.json");
			pet = loadConfig(strm, package_version);
		}
		catch (IOException ioe) {}

		return pet;
	}

	/**
	 * Modification time of the package file in whole seconds since the epoch, cast to int.
	 */
	protected int getPackageVersion(Context ctx)
	{
		File f = new File(ctx.getPackageResourcePath());
		int lastMod = (int)(f.lastModified() / 1000);
		return lastMod;
	}

	/**
	 * Used whenever the file exists, with its modification time in seconds as the revision.
	 */
	protected TiledProductsActivityBase$ProductEntryTable loadUpdatedConfig(Context ctx, int package_version)
	{
		try {
			File f = new File(ctx.getFilesDir() + "/productConfig.json");
			if (f.exists())
			{
				int updated_version = (int)(f.lastModified() / 1000);
				Log.d("ProductConfigParser", String.format("Updated productconfig (%d) newer than package version (%d)", updated_version, package_version));
				InputStream stm = ctx.openFileInput("productConfig.json");
				return loadConfig(stm, updated_version);
			}
			else
				Log.d("ProductConfigParser", "No updated productconfig found");
		}
		catch (FileNotFoundException fnfe) {
			Log.d("ProductConfigParser", "No updated productconfig found");
		}
		return null;
	}

	/**
	 * Never returns null.
	 */
	final TiledProductsActivityBase$ProductEntryTable loadProductTable(Context ctx)
	{
		int package_version = getPackageVersion(ctx);
		TiledProductsActivityBase$ProductEntryTable pet = loadUpdatedConfig(ctx, package_version);

		// 
		// If we have a downloaded revision we use that before we attempt 
		// to use a buildin revision.  Only if both of these loads fail
		// will we create an empty table.
		//
		if (pet == null)
		{
			Log.d("ProductConfigParser","Loading buildin config");
			if (null == (pet = loadBuildinConfig(ctx, package_version)))
				pet = new TiledProductsActivityBase$ProductEntryTable(activity);
		}

		return pet;
	}

}
