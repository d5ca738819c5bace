package com.bradanor.velocityweather.GroundOverlays;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.bradanor.webapi.BaronTextProducts;
import com.bradanor.webapi.BaronTextProducts.ImageTimeSpec;
import com.bradanor.webapi.BaronWebConnector;
import com.bradanor.webapi.Util.Cache;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class TileManager {

	private static final double LOG_HALF = Math.log(0.5d);

	static final ProductInstanceKey ALERT_PRODUCT = new ProductInstanceKey(
			0, 0, "alert-poly", "Standard-Mercator");
	private static final Point ORIGIN_POINT = new Point(0, 0);
	final BaronWebConnector webConnector;
	ScheduledThreadPoolExecutor executor;

	private float mapScale;

	private String primaryProduct;
	private String primaryStyle;
	private float primaryOpacity;
	private String secondaryProduct;
	private String secondaryStyle;
	private float secondaryOpacity;

	private float polygonZIndex = 0.9f;
	private int polygonCacheSize = 50;
	private CachedAlertPolygon[] alertPolygons = null;
	/**
	 * Keyed by each alert polygon's digest, so an unchanged alert reuses its map polygon.
	 */
	private HashMap<BigInteger, PolygonState> polygons = new HashMap<>();
	final AlertGraphicCache alertCache = new AlertGraphicCache(this);
	private boolean visible = true;

	private boolean primaryHasTimestamps;
	private boolean alertsEnabled;
	private int frameSpacingMillis, pastFrameCount, futureFrameCount;

	private float secondaryZIndex;
	private float primaryZIndex;
	int memoryClass = 0;

	// Local cache of downloaded tiles. Previously fetched tiles of this
	// version and product are read from here instead of the network.
	final TileCacheDatabase tileDatabase;

	GoogleMap map;
	private View mapView;
	private int bottomOffset;
	boolean closed;

	// TileFrame holds enough information to render a "product frame"
	// Generally, this will be a raw image tile, but in combination
	// with polygon alerts and/or secondary product layers, it becomes
	// more complex.
	TileFrame[] frames;
	/**
	 * Index into frames of the frame being shown.
	 */
	int displayIndex = 0;

	final AlertColors alertColors;
	final Handler handler = new Handler();

	// The TileOverlay layers render the actual image tiles
	// to the rendered map.
	final TileOverlayController[] layers = {
			new TileOverlayController(this, .4f),
			new TileOverlayController(this, .3f) };

	boolean timeLapseMode = false;

	private TileLoaderState loaderState = TileLoaderState.UNKNOWN;
	private TileManagerStateListener stateListener = null;

	// Steps the time lapse through the frames
	private final RefreshTask timeLapseTask = new RefreshTask(this);

	private int lastPrimaryKey = -1;

	boolean loading = false;
	private long displayTime = 0;

	int loadPriority = 3;

	final Cache<TileFetcher> tileCache =
			new Cache<TileFetcher>(6, new TileFetcherFactory(this));

	/**
	 * Constructor.
	 *
	 * @param context
	 *     the Android context.
	 * @param username
	 *     the user ID.
	 * @param secret
	 *     the secret.
	 */
	@SuppressWarnings("deprecation")
	public TileManager(Context context, final String username, final String secret) {
		ActivityManager am = (ActivityManager) context.getSystemService(
				Context.ACTIVITY_SERVICE);
		// The per-app heap limit in megabytes.
		memoryClass = am.getMemoryClass();

		// Always returns the constructor's credentials. Updates pushed through setAuth are
		// ignored.
		BaronWebConnector.AuthStore store = new BaronWebConnector.AuthStore() {
			@Override
			public BaronWebConnector.Auth getAuth() {
				return new BaronWebConnector.Auth(username, secret);
			}

			@Override
			public void setAuth(BaronWebConnector.Auth auth) {
			}
		};
		webConnector = new BaronWebConnector(store,
				new BaronWebConnector.BaronWebApiDetails(
				host("main", "api.service.example"),
				host("alerts", "alerts.service.example"),
				host("mobile", "mobile.service.example"),
				host("keystore", "secure.service.example"),
				host("ugc", "ugc.service.example"),
				host("maps", "maps.service.example"),
				"API_KEY_PLACEHOLDER", "API_SECRET_PLACEHOLDER", "v1",
				"/ Android/" + Build.VERSION.RELEASE + " " + Build.MANUFACTURER
						+ "/" + Build.MODEL),
				new BaronWebConnector.Logger() {
					@Override
					public void log(int level, String msg) {
						Log.println(level == 2 ? Log.ERROR : level == 0 ? Log.DEBUG
								: Log.INFO, "BaronWx:API", msg);
					}
				});

		executor = new ScheduledThreadPoolExecutor(7);
		tileDatabase = new TileCacheDatabase(context);
		alertColors = new AlertColors(this, context);
	}

	/**
	 * A web API host: the setting (system property) "velocityweather.groundoverlays.&lt;name&gt;"
	 * when it is given, else the built-in one.
	 */
	private static String host(String name, String host) {
		return System.getProperty("velocityweather.groundoverlays." + name, host);
	}

	public void setMap(GoogleMap map, View mapView, int bottomOffset,
					   float mapScale) {
		this.map = map;
		this.mapView = mapView;
		this.bottomOffset = bottomOffset;
		this.mapScale = mapScale;

		// With no map, both viewports and all polygons are cleared.
		if (this.map == null) {
			for(int i = 0; i < 2; i++) {
				layers[i].setViewport(null);
			}

			updatePolygons(null);
		} else {
			updateTiles(map.getCameraPosition());
			updatePolygons(alertPolygons);
		}
	}

	/**
	 * Reveals the frame at {@link #displayIndex} once all layers are ready,
	 * and notifies the listener of the new display time.
	 */
	final void advanceDisplayIfReady() {
		if (frames == null || displayIndex < 0 || displayIndex
				>= frames.length) {
			return;
		}
		// Layers switch only when all of them are ready, so primary and secondary frames change
		// together.
		for (TileOverlayController layer : layers) {
			if (!layer.isReady()) {
				return;
			}
		}

		for (TileOverlayController layer : layers) {
			layer.applyPending();
		}

		if (stateListener != null) {
			stateListener.onDisplayTimeChanged(displayTime, displayIndex,
					frames.length);
		}

		updateLoaderState();
	}

	private static double alignLongitude(double value, double center) {
		if (value > center + 180.0d) {
			value -= 360.0d;
		} else if (value < center - 180.0d) {
			value += 360.0d;
		}

		return value;
	}

	private static double normalizeLongitude(double value) {
		if (value < -180.0d) {
			value += 360.0d;
		} else if (value > 180.0d) {
			value -= 360.0d;
		}

		return value;
	}

	public void updateTiles(CameraPosition cp) {
		if (map == null || mapView == null) {
			return;
		}

		// figure out our view boundary
		Projection proj = map.getProjection();
		int width = mapView.getWidth();
		// The bottom offset is excluded from the area used for tiles.
		int height = mapView.getHeight() - bottomOffset;

		// center is used as the reference for where we align bounds
		// around the central meridian.
		LatLng center = proj.fromScreenLocation(
				new Point(width / 2, height / 2));

		Point[] points = {
				new Point(width, 0),
				new Point(width, height),
				new Point(0, height) };

		// Start from the top-left corner
		LatLng topLeft = proj.fromScreenLocation(ORIGIN_POINT);
		double minLa = topLeft.latitude, maxLa = topLeft.latitude;
		// Each corner longitude is shifted to within 180 degrees of the screen center. A view
		// across the 180-degree line then has a span of less than 180 degrees: with the center at
		// 179, a corner at -179 becomes 181.
		double minLo = alignLongitude(topLeft.longitude, center.longitude);
		double maxLo = minLo;

		// check the other three corners for the extremum
		for(Point p : points) {
			LatLng point = proj.fromScreenLocation(p);

			double lo = alignLongitude(point.longitude, center.longitude);

			if (point.latitude < minLa) {
				minLa = point.latitude;
			} else if (point.latitude > maxLa) {
				maxLa = point.latitude;
			}

			if (lo < minLo) {
				minLo = lo;
			} else if (lo > maxLo) {
				maxLo = lo;
			}
		}

		// Convert the min/max longitude to be in the range [-180, 180]
		minLo = normalizeLongitude(minLo);
		maxLo = normalizeLongitude(maxLo);

		// After normalizing, a view across the 180-degree line has its west longitude above its
		// east one, as in 179 and -179. LatLngBounds reads that as wrapping, and the tile x check
		// below handles it.
		LatLngBounds bounds = new LatLngBounds(new LatLng(minLa, minLo),
				new LatLng(maxLa, maxLo));
		double swLa = bounds.southwest.latitude;
		double swLo = bounds.southwest.longitude;
		double neLa = bounds.northeast.latitude;
		double neLo = bounds.northeast.longitude;

		// Round to the nearest zoom level for each layer.
		for(TileOverlayController layer : layers) {
			// Adding 0.5 before the int cast rounds to the nearest zoom, so 5.6 gives 6 and 5.4
			// gives 5 when the fade progress is 0. The cast truncates toward zero, so results
			// below -0.5 go negative and need the clamp below.
			int renderZoom = (int)(cp.zoom - layer.getFadeProgress() + 0.5);
			if (renderZoom < 0) {
				renderZoom = 0;
			}

			// Get the tile coordinates for both corners
			GlobalMercator.Point swPt = GlobalMercator.getTileGridCoords(swLa,
					swLo, renderZoom);
			GlobalMercator.Point nePt = GlobalMercator.getTileGridCoords(neLa,
					neLo, renderZoom);

			double swX = swPt.x;
			double neX = nePt.x;

			// The bounds cross the 180-degree longitude line
			if (swX > neX) {
				// Moving the west edge one world-width left keeps the tile range increasing across
				// the 180-degree line. At zoom 2 the grid is 4 tiles wide, so a west x of 3.5 and
				// an east x of 0.5 give floor(3.5 - 4) = -1, and the viewport spans columns -1 to
				// 0.
				swX = Math.floor(swX - (1 << renderZoom));
			}

			// Create our tile grid boundary
			TileGridBounds tileGrid = new TileGridBounds((int)swX, (int)swPt.y,
					(int)neX, (int)nePt.y, renderZoom);
			layer.setViewport(tileGrid);
		}
	}

	final byte[] loadTile(TileRequest request) throws IOException {
		// Database and web connector functions both throw exceptions, so we
		// use finally blocks to ensure that the reservation is released.
		DatabaseReservationCounter.Reservation reservation =
				tileDatabase.getReservation();
		byte[] blob = null;

		// Without a reservation nothing is read or fetched, and the caller gets null.
		if (reservation == null) {
			return null;
		}

		if (targetServer == BaronWebConnector.TargetServer.DEFAULT) {
			try {
				// Try the DB
				blob = tileDatabase.getTile(request.layer.key,
						request.key.zoom, request.version, request.stamp,
						request.key.tileX, request.key.tileY);
				if (blob != null) {
					return blob;
				}

				String validTime, date;
				// When a stamp is set, the stamp goes into the path and the version goes into the
				// valid_time query. Otherwise the version alone goes into the path and no query is
				// sent.
				if (request.stamp > 0) {
					date = BaronTextProducts.xmlDateTimeFormat.format(
							new Date(request.stamp));
					validTime = "valid_time=" +
							BaronTextProducts.xmlDateTimeFormat.format(
									new Date(request.version));
				} else {
					date = BaronTextProducts.xmlDateTimeFormat.format(
							new Date(request.version));
					validTime = "";
				}


				// Locale.US keeps the numbers in the path as ASCII digits.
				String endPoint = String.format(Locale.US,
						"tms/1.0.0/%1$s+%2$s+%3$s/%4$d/%5$d/%6$d.png",
						request.layer.product, request.layer.style,
						date, request.key.zoom,
						request.key.tileX, request.key.tileY);

				// Try the server
				blob = webConnector.fetchBlob(endPoint, validTime);

				// Try to put the value into the DB
				if (blob != null) {
					tileDatabase.putTile(request.layer.key,
							request.key.zoom, request.version, request.stamp,
							request.key.tileX, request.key.tileY, blob);
				}

				return blob;
			} finally {
				// And now we release the reservation
				reservation.release();
			}
		} else if (targetServer == BaronWebConnector.TargetServer.MAPS) {
			try {
				// Try the DB
				blob = tileDatabase.getTile(request.layer.key,
						request.key.zoom, request.version, request.stamp,
						request.key.tileX, request.key.tileY);

				if (blob != null) {
					return blob;
				}

				// Maps is using a different grid origin than TMS
				int yf = (1 << request.key.zoom) - request.key.tileY - 1;

				// The maps server counts tile rows from the other edge. At zoom 3, TMS row 0
				// becomes row 7, and row 7 becomes row 0.
				String endPoint = String.format(Locale.US,
						"merged_sybemex/%d/%d/%d.png", request.key.zoom,
						request.key.tileX, yf);

				// Try the server
				blob = webConnector.fetchBlob(endPoint, null, targetServer);

				// Try to put the value into the DB
				if (blob != null) {
					tileDatabase.putTile(request.layer.key,
							request.key.zoom, request.version, request.stamp,
							request.key.tileX, request.key.tileY, blob);
				}

				return blob;
			} finally {
				// And now we release the reservation
				reservation.release();
			}
		} else {
			reservation.release();
			return null;
		}
	}

	private TileProductInstance fetchProductInstance(ProductInstanceKey ipk) {
		try {
			String product = String.format(
					"meta/tiles/product-instances/%1$s/%2$s", ipk.product,
					ipk.style);
			ImageTimeSpec[] set = webConnector.fetchJson(product,
					"page_size=30", ImageTimeSpec[].class);

			// An empty result returns null here, so TileProductInstance never reads times[0] from
			// an empty array.
			if (set.length == 0) {
				return null;
			}

			// Make sure it's in descending order
			Arrays.sort(set, new Comparator<ImageTimeSpec>() {
				@Override
				public int compare(ImageTimeSpec s0, ImageTimeSpec s1) {
					// Sorted newest first because TileProductInstance reads times[0] as the latest
					// instance.
					return s1.time.compareTo(s0.time);
				}
			});

			return new TileProductInstance(set);

		} catch (IOException e) {
			Log.e("Radar:Tiles", "Failed to fetch product instance: " +
					e.getMessage());
		}
		return null;
	}

	private static final String TAG = "Radar:Tiles";
	/**
	 * Starts a background task to fetch information for the current layers and
	 * ready the images for display. Upon completion of the fetch, display will
	 * be applied.
	 */
	void loadFrames() {
		// Only one build runs at a time. The flag is cleared in onPostExecute, which starts a new
		// build if the layers changed meanwhile.
		if (loading) {
			return;
		}
		final ProductInstanceKey primaryKey = layers[0].getLayer();
		final ProductInstanceKey secondaryKey = layers[1].getLayer();

		if (primaryKey == null) {
			return;
		}

		// The reservation is held for the whole background build and released in onPostExecute.
		final DatabaseReservationCounter.Reservation reservation =
				tileDatabase.getReservation();
		if (reservation == null) {
			return;
		}

		// If the configuration revision changed, we need to purge everything
		// from the database.
		boolean proposedUpdateRevision = false;
		// lastPrimaryKey starts at -1, so the first load always compares the stored revision.
		if (primaryKey.revision != lastPrimaryKey) {
			lastPrimaryKey = primaryKey.revision;
			proposedUpdateRevision = true;
		}

		final boolean mustUpdateRevision = proposedUpdateRevision;
		// Snapshots for the background thread. setFrameCounts sets these fields on the UI thread
		// while a build may still be running.
		final int pastFrameCount = this.pastFrameCount,
				futureFrameCount = this.futureFrameCount,
				frameSpacingMillis = this.frameSpacingMillis;
		final boolean primaryHasTimestamps = this.primaryHasTimestamps,
				alertsEnabled = this.alertsEnabled;

		AsyncTask<Void, Void, TileFrame[]> asyncTask =
				new AsyncTask<Void, Void, TileFrame[]>() {

					@Override
					protected TileFrame[] doInBackground(Void... unused) {
						return buildFrames();
					}

					@Override
					protected void onPostExecute(TileFrame[] frames) {
						loading = false;
						// The reservation is released before the closed check, so it is returned
						// even when the manager was closed mid-load.
						reservation.release();

						if (closed) {
							return;
						}

						// If our layer requests have changed since we started,
						// we once again start the load process.
						if (primaryKey != layers[0].getLayer() ||
								secondaryKey != layers[1].getLayer()) {
							// Layer keys are compared by identity. Every setProducts call creates
							// new keys, so it restarts the load even for the same product. loading
							// was cleared above, so the guard at the top does not reject this
							// restart.
							loadFrames();
							return;
						}

						// A null result leaves the previous frames in place.
						if (frames != null) {
							TileManager.this.frames = frames;

							// Set to the last frame.
							showTimeIndex(-1);

							// Remove the older tiles before the oldest of
							// the latest set.
							TileFrame oldest = frames[0];
							// frames[0] is the oldest frame because timestamps ascend. buildFrames
							// always returns at least one frame when it returns any.
							if (oldest.timestamp != 0) {
								new PurgeTask(TileManager.this,
										primaryKey.key, oldest.timestamp,
										oldest.validTime).execute();
							}
							if (oldest.secondaryTimestamp != 0) {
								new PurgeTask(TileManager.this,
										secondaryKey.key,
										oldest.secondaryTimestamp,
										oldest.secondaryValidTime).execute();
							}
							if (oldest.alertKey != 0) {
								// Purge old alert data
								alertCache.purgeBefore(oldest.alertKey);
							}
						}
					}

					/**
					 * Gets the image time specs and constructs
					 * TileProductInstance objects.
					 */
					private TileFrame[] buildFrames() {
						try {
							if (mustUpdateRevision &&
									tileDatabase.getProductConfigRevision() !=
											primaryKey.revision) {
								// Revision has changed, cache is invalid.
								tileDatabase.purgeAllTiles();
								tileDatabase.setProductConfigRevision(
										primaryKey.revision);
							}

							TileProductInstance prodA =
									fetchProductInstance(primaryKey);
							// Without primary instances no frames are built. A missing secondary
							// or alert product only drops that layer.
							if (prodA == null) {
								Log.w("Radar:Tiles",
										"Primary product has no instances");
								return null;
							}

							TileProductInstance prodB = null;
							if (secondaryKey != null) {
								prodB = fetchProductInstance(secondaryKey);
							}

							TileProductInstance alert = null;
							if (alertsEnabled) {
								alert = fetchProductInstance(ALERT_PRODUCT);
							}

							// Nearest timestamp to now
							long nowTicks = System.currentTimeMillis();
							// Offset to the left-most timestamp
							int startFrame;
							// number of frames
							int pastFrames = 0,
									futureFrames = 0;

							// Spacing used when matching frames
							long leniencyMillis = frameSpacingMillis;

							// find the current frame(the nearest
							// timestamp to now)
							startFrame = Arrays
									.binarySearch(prodA.timestamps,
											nowTicks);
							// A miss returns -(insertion point) - 1. For timestamps [100, 200,
							// 300] and now = 240 the result is -3, so the insertion point is 2.
							// Then 200 is 40 away and 300 is 60 away, and index 1 wins. Both ends
							// clamp to the array.
							if (startFrame < 0) {
								// no match, so find the next earliest timestamp
								startFrame = -startFrame - 1;
								if (startFrame <= 0) {
									// no earlier timestamps
									startFrame = 0;
								} else if (startFrame
										>= prodA.timestamps.length) {
									// no later timestamps
									startFrame = prodA.timestamps.length - 1;
								} else {
									// Find out which one is closer
									long earlierD = Math.abs(
											prodA.timestamps[startFrame - 1] -
													nowTicks),
											laterD = Math.abs(prodA
													.timestamps[startFrame] -
													nowTicks);

									// On a tie the earlier timestamp is used.
									if (earlierD <= laterD) {
										startFrame--;
									}
								}
							}

							// Count the frames before the current frame
							if (pastFrameCount > 0) {
								// The current frame takes one slot from the past budget unless it
								// is at or after now and futureFrameCount is nonzero. The future
								// budget below follows the mirror rule.
								pastFrames = prodA.calculatePast(
										prodA.timestamps[startFrame] >=
												nowTicks && futureFrameCount != 0
												? pastFrameCount
												: pastFrameCount - 1,
										startFrame, leniencyMillis, null);
							}
							// Count the frames after the current frame
							if (futureFrameCount > 0) {
								futureFrames = prodA.calculateFuture(
										prodA.timestamps[startFrame] <=
												nowTicks && pastFrameCount != 0
												? futureFrameCount
												: futureFrameCount - 1,
										startFrame, leniencyMillis, 0, null);
							}

							Log.d("Radar:Tiles", String.format(
									"Found %d past and %d future frames",
									pastFrames, futureFrames));

							// The current frame sits at index pastFrames, with past frames before
							// it and future frames after. With 3 past and 2 future the length is
							// 6, the current frame is at 3, and the future frames go in 4 and 5.
							long[] timeStamps =
									new long[pastFrames + futureFrames + 1];
							if (pastFrames > 0) {
								prodA.calculatePast(pastFrames, startFrame,
										leniencyMillis, timeStamps);
							}

							// Set the offset to the current frame. It is also
							// the number of past frames.
							prodA.current = pastFrames;

							// Set the current frame
							timeStamps[pastFrames]=
									prodA.timestamps[startFrame];
							// The fill pass repeats the same walk as the counting pass over the
							// same data, so it finds exactly futureFrames stamps and fills every
							// slot.
							if (futureFrames > 0) {
								prodA.calculateFuture(futureFrames,
										startFrame, leniencyMillis,
										pastFrames + 1, timeStamps);
							}

							TileFrame[] composed =
									new TileFrame[timeStamps.length];
							if (prodB == null) {
								if (alertsEnabled && alert != null) {
									Log.d("Radar:Tiles", "Alert match");
									long[] alertTimeStamps =
											alert.matchTimestamps(timeStamps,
													prodA.current,
													primaryHasTimestamps);
									for (int i = 0; i < timeStamps.length;
										 ++i) {
										CachedAlertPolygon[] polys =
												alertCache.getGraphics(
														alertTimeStamps[i]);
										composed[i] = new TileFrame(
												prodA.validtime,
												timeStamps[i], 0L, 0L,
												polys, alertTimeStamps[i]);
									}
								} else {
									for (int i = 0; i < timeStamps.length;
										 ++i) {
										composed[i] = new TileFrame(
												prodA.validtime, timeStamps[i]);
									}
								}
							} else {
								Log.d("Radar:Tiles", "Secondary match");
								long[] secondaryStamps = prodB.matchTimestamps(
										timeStamps, prodA.current,
										primaryHasTimestamps);
								if (alertsEnabled && alert != null) {
									Log.d("Radar:Tiles", "Alert match");
									long[] alertTimeStamps =
											alert.matchTimestamps(timeStamps,
													prodA.current,
													primaryHasTimestamps);
									for (int i = 0; i < timeStamps.length; i++) {
										CachedAlertPolygon[] polys =
												alertCache.getGraphics(
														alertTimeStamps[i]);
										composed[i] = new TileFrame(
												prodA.validtime, timeStamps[i],
												prodB.validtime,
												secondaryStamps[i],
												polys, alertTimeStamps[i]);
									}
								} else {
									for (int i = 0; i < timeStamps.length; i++) {
										composed[i] = new TileFrame(
												prodA.validtime, timeStamps[i],
												prodB.validtime,
												secondaryStamps[i]);
									}
								}
							}

							return composed;
						} catch (IOException e) {
							Log.e(TAG, "Error querying product instances: " +
									e.getMessage());
						}

						return null;
					}
				};

		// Set only after every early return, so a rejected start never leaves the flag stuck.
		loading = true;

		asyncTask.execute();
	}

	/**
	 * A negative index selects the last frame. Larger indexes clamp to the last frame.
	 */
	private void showTimeIndex(int index) {
		if (frames != null) {
			if (index < 0) {
				displayIndex = frames.length - 1;
			} else {
				displayIndex = Math.min(index, frames.length - 1);
			}

			TileFrame frame = frames[displayIndex];
			if (frame != null) {
				Log.i(TAG, String.format("Display time index: %1$d",
						displayIndex));

				displayTime = frame.timestamp;
				setAlertPolygons(frame.polys);

				// A zero timestamp leaves that layer on its current version.
				if (frame.timestamp != 0) {
					layers[0].updateVersion(frame.timestamp, frame.validTime);
				}
				if (frame.secondaryTimestamp != 0) {
					layers[1].updateVersion(frame.secondaryTimestamp,
							frame.secondaryValidTime);
				}

				advanceDisplayIfReady();
			}
		}
	}

	/**
	 * Pauses the time lapse and the overlay layers.
	 */
	public void pause() {
		// Removing the pending callback stops the time lapse from stepping while paused.
		if (timeLapseMode) {
			handler.removeCallbacks(timeLapseTask);
		}

		for(TileOverlayController overlay : layers) {
			overlay.pause();
		}
	}

	/**
	 * Resumes the time lapse or shows the latest frame, and resumes the
	 * overlay layers.
	 */
	public void resume() {
		// A time lapse restarts from frame 0. Otherwise the newest frame is shown.
		if (timeLapseMode) {
			displayIndex = 0;
			timeLapseTask.run();
		} else {
			showTimeIndex(-1);
		}

		for(TileOverlayController overlay : layers) {
			overlay.resume();
		}
	}

	/**
	 * Performs cleanup.
	 */
	public void close() {
		// Set first, so a build that finishes after close does not install frames.
		closed = true;

		for(TileOverlayController layer : layers) {
			layer.markComplete();
			layer.clear();
		}

		tileDatabase.close();
		setAlertPolygons(null);
		executor.shutdown();
		executor = null;
	}

	final void updateLoaderState() {
		TileLoaderState loadA = layers[0].getState(),
				loadB = layers[1].getState();

		TileLoaderState newState;

		// LOADING takes precedence over ADVANCING, and ADVANCING over IDLE. No frames counts as
		// loading. The listener hears only changes.
		if (frames == null || loadA == TileLoaderState.LOADING ||
				loadB == TileLoaderState.LOADING) {
			newState = TileLoaderState.LOADING;
		} else if (loadA == TileLoaderState.ADVANCING ||
				loadB == TileLoaderState.ADVANCING) {
			newState = TileLoaderState.ADVANCING;
		} else {
			newState = TileLoaderState.IDLE;
		}

		if (newState != loaderState) {
			loaderState = newState;

			if (stateListener != null) {
				stateListener.onTileLoaderStateChanged(newState);
			}
		}
	}

	/**
	 * Sets the listener for loader state and display time changes.
	 *
	 * @param tileLoaderStateListener
	 *     the listener.
	 */
	public void setTileLoaderStateListener(TileManagerStateListener
										   tileLoaderStateListener) {
		this.stateListener = tileLoaderStateListener;
		// Resetting to UNKNOWN makes the new listener receive the current state right away.
		loaderState = TileLoaderState.UNKNOWN;
		updateLoaderState();
	}

	/**
	 * Sets the time lapse mode for the layer.
	 *
	 * @param enabled
	 *     True to enable time lapses, false to disable them.
	 */
	public void setTimeLapseMode(boolean enabled) {
		if (enabled == timeLapseMode) {
			return;
		}

		timeLapseMode = enabled;

		if (!timeLapseMode) {
			showTimeIndex(-1);
		} else {
			timeLapseTask.run();
		}
	}

	/**
	 * Moves the time lapse to the next frame, wrapping around to the first,
	 * once both layers have settled.
	 */
	void advanceTimeLapse() {
		if (frames != null && frames.length != 0 && timeLapseMode
				&& layers[0].isSettled() && layers[1].isSettled()) {
			displayIndex++;
			// Wraps to 0 after the last frame. Nothing advances until both layers settle.
			if (displayIndex > frames.length - 1) {
				displayIndex = 0;
			}
			showTimeIndex(displayIndex);
		}
	}

	/**
	 * Delay before the next time lapse step; the last frame is held longer.
	 */
	int getTimeLapseDelay() {
		// The last frame holds for 2000 ms, every other frame for 700 ms.
		return frames != null && frames.length > 0
				&& displayIndex == frames.length - 1 ? 2000 : 700;
	}

	/**
	 * Integer division gives the covering tile: (zoom 5, x 13, y 6) becomes (4, 6, 3).
	 */
	static TileKey parentKey(TileKey tile) {
		return new TileKey(tile.zoom - 1, tile.tileX / 2, tile.tileY / 2);
	}

	/**
	 * Returns the child with both coordinates doubled, one of the four covering this tile.
	 */
	static TileKey anchorKey(TileKey tile) {
		return new TileKey(tile.zoom + 1, tile.tileX * 2, tile.tileY * 2);
	}

	/**
	 * Hiding sets alpha to 0 and drops polygons. The stored opacities are restored when the
	 * manager is shown again.
	 */
	public void setVisible(Boolean visible) {
		if (visible) {
			layers[0].setAlpha(primaryOpacity);
			layers[1].setAlpha(secondaryOpacity);
			updatePolygons(alertPolygons);
		} else {
			layers[0].setAlpha(0.0f);
			layers[1].setAlpha(0.0f);
			updatePolygons(null);
		}

		this.visible = visible;
	}

	/**
	 * Stored even while hidden, and applied on the next setVisible(true).
	 */
	public void setOpacity(float opacity) {
		if (visible) {
			layers[0].setAlpha(opacity);
			layers[1].setAlpha(opacity);
		}

		primaryOpacity = opacity;
		secondaryOpacity = opacity;
	}

	public void reloadTiles(){
		if(primaryProduct == null && secondaryProduct == null){
			return;
		}

		updatePolygons(null);
		setProducts(primaryProduct, primaryStyle, primaryOpacity, primaryZIndex,
				alertsEnabled);
		setVisible(visible);

	}

	/**
	 * Sets how many frames the next setProducts builds: the frames up to now and those after it
	 * (the frame nearest now counts on its own side), spaced at least spacingMillis apart (0 takes
	 * consecutive instances). With 0 and 0, the default, only the frame nearest now is shown.
	 */
	public void setFrameCounts(int pastFrames, int futureFrames, int spacingMillis) {
		pastFrameCount = pastFrames;
		futureFrameCount = futureFrames;
		frameSpacingMillis = spacingMillis;
	}

	/**
	 * Sets the primary map tile and alert display.
	 *
	 * @param primaryProduct
	 *     The primary WMTS product name.
	 * @param primaryStyle
	 *     The primary WMTS style name.
	 * @param primaryOpacity
	 *     The opacity of the primary map tile.
	 * @param primaryZIndex
	 *     The z-index of the primary tile layer.
	 * @param alerts
	 *     True to display watches/warnings/advisories/statements, false
	 *     otherwise.
	 */
	public void setProducts(String primaryProduct, String primaryStyle,
							float primaryOpacity, float primaryZIndex,
							boolean alerts) {
		this.primaryProduct = primaryProduct;
		this.primaryStyle = primaryStyle;
		this.primaryOpacity = primaryOpacity;

		this.primaryZIndex = primaryZIndex;
		// primaryZIndex and secondaryZIndex are applied as z-index values here.
		layers[0].setZIndex(primaryZIndex);
		layers[1].setZIndex(secondaryZIndex);

		int productA;
		int productB;
		String secondaryProduct = this.secondaryProduct;

		// String hash codes serve as product ids, and -1 marks an absent secondary. primaryProduct
		// must not be null.
		productA = primaryProduct.hashCode();
		productB = (secondaryProduct != null && !secondaryProduct.isEmpty()) ?
				secondaryProduct.hashCode() : -1;

		displayIndex = 0;

		// Any running time lapse is stopped, and the display restarts at frame 0 once the new
		// frames arrive.
		if (timeLapseMode) {
			handler.removeCallbacks(timeLapseTask);
		}

		timeLapseMode = false;

		alertsEnabled = alerts;
		primaryHasTimestamps = false;

		loadPriority = 3;
		frames = null;
		layers[0].setLayer(new ProductInstanceKey(1, productA, primaryProduct,
				primaryStyle), primaryOpacity);

		// Without a secondary product, alert polygons are cleared and loadPriority becomes 6
		// instead of 3.
		if (productB == -1) {
			loadPriority = 6;
			layers[1].setLayer(null, 0.0f);
			setAlertPolygons(null);
		} else {
			layers[1].setLayer(new ProductInstanceKey(1, productB,
							secondaryProduct, this.secondaryStyle),
					secondaryOpacity);
		}

		if (map != null) {
			updateTiles(map.getCameraPosition());
		}

		loadFrames();
		updateLoaderState();
	}

	/**
	 * This method returns and transforms the primary timestamp to a string.
	 *
	 * @return returns the string time stamp.
	 */
	public String getValidTime() {
		return this.layers[1].origin > 0 ? BaronTextProducts.xmlDateTimeFormat.format(
				new Date(layers[0].origin)) : BaronTextProducts.xmlDateTimeFormat.format(
				new Date(layers[0].version));
	}

	/**
	 * Shows a single styled map product without time lapse, secondary layer
	 * or alerts.
	 *
	 * @param primaryProduct
	 *     The product name.
	 */
	public void setStyleMapsProduct(String primaryProduct) {
		// Shows a single product with alerts and time lapse off. This method does not start a
		// frame load.
		this.primaryProduct = primaryProduct;
		layers[0].setZIndex(0.f);

		displayIndex = 0;
		timeLapseMode = false;
		alertsEnabled = false;
		primaryHasTimestamps = false;
		frameSpacingMillis = 0;
		loadPriority = 6;
		frames = null;

		int hash = primaryProduct.hashCode();

		layers[0].setLayer(new ProductInstanceKey(1, hash, primaryProduct,
				null), 1.0f);
		layers[1].setLayer(null, 0.0f);
		setAlertPolygons(null);

		if (map != null) {
			updateTiles(map.getCameraPosition());
		}

		updateLoaderState();
	}

	BaronWebConnector.TargetServer targetServer =
			BaronWebConnector.TargetServer.DEFAULT;

	/**
	 * Sets the server for the weather data to be fetched from.
	 *
	 * @param server
	 *     The {@link com.bradanor.webapi.BaronWebConnector.TargetServer}
	 * value.
	 */
	public void setServer(BaronWebConnector.TargetServer server) {
		this.targetServer = server;
	}

	private void setAlertPolygons(CachedAlertPolygon[] polygons) {
		// Compared by reference, so passing the same array again does not redraw.
		if (polygons != alertPolygons) {
			alertPolygons = polygons;
			updatePolygons(alertPolygons);
		}
	}

	/**
	 * Mark and sweep. Every polygon is marked hidden, the ones still wanted are re-marked by
	 * digest or created, and the rest are removed from the map. A null array, or no map, removes
	 * them all.
	 */
	private void updatePolygons(CachedAlertPolygon[] polygons) {
		if (polygons == null) {
			polygons = new CachedAlertPolygon[0];
		}

		// reset all the existing polygons
		for (PolygonState ps : this.polygons.values()) {
			// Hide it now; it is marked visible again below if we
			// still need it
			ps.visible = false;
		}

		if (map != null) {
			for (CachedAlertPolygon cap : polygons) {
				BigInteger key = cap.digest;
				PolygonState ps = this.polygons.get(key);

				if (ps != null) {
					// We have a pre-existing poly that is already set up.
					ps.visible = true;
					continue;
				}

				int strokeColor = cap.color;
				// The stroke uses cap.color as ARGB. The fill keeps its RGB and forces alpha to 0x80,
				// so 0xFFFF0000 fills as 0x80FF0000.
				int fillColor = cap.color & 0xffffff;
				// Half-transparent fill
				fillColor |= (0x80 << 24);

				Polygon polygon = map.addPolygon(
						new PolygonOptions()
								.addAll(cap.points)
								.strokeColor(strokeColor)
								.fillColor(fillColor)
								.strokeWidth(2.0f * mapScale)
								.zIndex(polygonZIndex));
				this.polygons.put(key, new PolygonState(polygon));
			}
		}

		Iterator<Map.Entry<BigInteger, PolygonState>> iterator;
		iterator = this.polygons.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<BigInteger, PolygonState> e = iterator.next();
			PolygonState ps = e.getValue();

			if (!ps.visible) {
				ps.polygon.remove();
				iterator.remove();
			}
		}
	}

	public enum TileLoaderState {
		/** The state is unknown: no state has been reported yet. */
		UNKNOWN,
		/** The display is not doing anything. */
		IDLE,
		/** In the middle of loading a new set of images. */
		LOADING,
		/** In the middle of transferring newly-loaded images onto the display. */
		ADVANCING
	}

	public interface TileManagerStateListener {
		/**
		 * Indicates that the loader state has changed. Any frame or visible
		 * product change will result in the loader moving into the loading
		 * state.
		 *
		 * @param state
		 *     The current state.
		 */
		public void onTileLoaderStateChanged(TileLoaderState state);

		/**
		 * Indicates that the main timestamp has changed. This will be
		 * called regardless of if the product is being animated. Whenever
		 * the ground overlay changes to reflect an updated timestamp, this
		 * callback will be invoked.
		 *
		 * @param timestamp
		 *     The main layer timestamp
		 * @param frameIndex
		 *     The index of the currently-displayed frame
		 * @param totalFrameCount
		 *     The number of total frames in the animation.
		 */
		public void onDisplayTimeChanged(long timestamp, int frameIndex,
										 int totalFrameCount);
	}

	public static class TileProductInstance {
		public final long[] timestamps;
		public final long validtime;
		public int current;

		public TileProductInstance(ImageTimeSpec[] times) {
			// Only times[0] is read on this branch. It is the newest instance after the descending
			// sort in fetchProductInstance, so its valid_times become the timestamps. The caller
			// must pass a non-empty array.
			if (times[0].valid_times != null) {
				this.validtime = times[0].time.getTime();
				this.timestamps = new long[times[0].valid_times.length];
				for(int i = 0; i < times[0].valid_times.length; ++i)	{
					this.timestamps[i] = times[0].valid_times[i].getTime();
				}
				Arrays.sort(this.timestamps);
			} else {
				this.validtime = 0;
				this.timestamps = new long[times.length];
				for(int i = 0; i < times.length; ++i) {
					this.timestamps[i] = times[i].time.getTime();
				}
				Arrays.sort(this.timestamps);
			}

			// Stays -1 until buildFrames sets it to the index of the current frame.
			this.current = -1;
		}

		/**
		 * Walks back from {@code offset}, matching each earlier timestamp
		 * to roughly {@code delta} before the previous match.
		 *
		 * @param stop
		 *            The number of stamps to find.
		 * @param offset
		 *            The index of the starting timestamp.
		 * @param delta
		 *            The spacing between matches.
		 * @param dump
		 *            Receives the matched timestamps, or null to only count.
		 * @return the number of timestamps found
		 */
		final int calculatePast(int stop, int offset, long delta, long[] dump) {
			long distance = Long.MAX_VALUE;
			long match = timestamps[offset] - delta;
			long temp;
			int found = 0;

			Log.d("Radar:Tiles", String.format(
					"calculatePast for %s at %d with delta %d",
					BaronTextProducts.xmlDateTimeFormat.format(
							new Date(timestamps[offset])), offset, delta));

			// Working state
			int work = offset - 1;
			// Slots are written from stop - 1 down to 0, so the oldest match lands at index 0.
			// Fewer than stop matches are found when the timestamps run out. Each search resumes
			// one below the previous match, so no index is matched twice.
			for(int i = stop - 1; i >= 0 && work >= 0; --work, --i) {
				// reset for new loop
				distance = Long.MAX_VALUE;
				int where = work;

				for (; work >= 0; --work) {
					temp = Math.abs(timestamps[work] - match);

					if (temp < distance) {
						distance = temp;
						where = work;
					}

					// Timestamps ascend, so once one falls below the target the rest are further
					// away. The nearest index seen so far is kept.
					if (timestamps[work] < match) {
						break;
					}
				}

				Log.d("Radar:Tiles", String.format("Match %s. Found %s at %d",
						BaronTextProducts.xmlDateTimeFormat.format(
								new Date(match)),
						BaronTextProducts.xmlDateTimeFormat.format(
								new Date(timestamps[where])), where));

				// The next target is one delta before the timestamp actually matched, not before
				// the previous target. With [0, 10, 20, 30, 40], offset 4 and delta 10, this
				// yields 30, then 20.
				match = timestamps[where] - delta;
				work = where;
				if (dump == null) {
					++found;
					continue;
				}

				dump[i] = timestamps[where];
				++found;
			}

			return found;
		}

		/**
		 * Walks forward from offset + 1 in the same way as calculatePast, writing matches in
		 * ascending order starting at dump[inset].
		 */
		final int calculateFuture(int stop, int offset, long delta, int inset,
								  long[] dump) {
			long distance = Long.MAX_VALUE, match = timestamps[offset] + delta;
			long temp;
			int found = 0;

			Log.d("Radar:Tiles", String.format(
					"calculateFuture for %s at %d with delta %d",
					BaronTextProducts.xmlDateTimeFormat.format(
							new Date(timestamps[offset])), offset, delta));

			// Working state
			int work = offset + 1;

			for(int i = 0; i < stop && work < timestamps.length; ++work, ++i) {
				// reset for new loop
				distance = Long.MAX_VALUE;
				int where = work;

				for (; work < timestamps.length; ++work) {
					temp = Math.abs(timestamps[work] - match);

					if (temp < distance) {
						distance = temp;
						where = work;
					}

					if (timestamps[work] > match) {
						break;
					}
				}

				Log.d("Radar:Tiles", String.format("Match %s. Found %s at %d",
						BaronTextProducts.xmlDateTimeFormat.format(
								new Date(match)),
						BaronTextProducts.xmlDateTimeFormat.format(
								new Date(timestamps[where])), where));

				match = timestamps[where] + delta;
				work = where;
				if (dump == null) {
					++found;
					continue;
				}

				dump[inset + i] = timestamps[where];
				++found;
			}

			return found;
		}

		private static void logTimestamps(String msg, long[] stamps) {
			Log.d("Radar:Tiles", msg);
			for(int x = 0; x < stamps.length; ++x) {
				Log.d("Radar:Tiles", String.format(
						"%d - %s", x, BaronTextProducts.xmlDateTimeFormat.format(
								new Date(stamps[x]))));
			}
		}

		/**
		 * Maps each target to this product's latest timestamp not after it. Targets must ascend,
		 * because the scan start only moves forward. With local [10, 20, 30] and targets [15, 25,
		 * 35] the result is [10, 20, 30].
		 */
		final long[] matchTimestamps(long[] targets, int index, boolean match) {
			long[] matched = new long[targets.length];

			// Targets with no later local timestamp, and all targets when match is false, fall
			// back to the newest local timestamp.
			Arrays.fill(matched, timestamps[timestamps.length - 1]);
			logTimestamps("Target:", targets);

			if (match) {

				// Offset from local timestamps
				int offset = 1;

				// Temp
				long tval;

				// Loop for all targets
				for (int work = 0; work < matched.length; work++) {
					// Look for prev
					for (int i = offset; i < this.timestamps.length; i++) {
						tval = this.timestamps[i];

						// Scanning starts at index 1, so a target earlier than every local
						// timestamp still maps to timestamps[0].
						if (tval > targets[work]) {
							matched[work] = this.timestamps[i - 1];
							offset = i;
							break;
						}
					}
				}

				// The current frame always shows this product's newest timestamp, whatever the
				// scan matched.
				matched[index] = timestamps[timestamps.length - 1];
			}

			logTimestamps("Matched", matched);
			return matched;
		}
	}

}
