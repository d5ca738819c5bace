package com.bradanor.mobilemet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.bradanor.webapi.BaronTextProducts;
import com.bradanor.webapi.BaronWebConnector;
import com.bradanor.webapi.BaronWebConnector.Method;
import com.bradanor.webapi.BaronWebConnector.Request;
import com.bradanor.webapi.BaronWebConnector.RequestFailedException;
import com.bradanor.webapi.BaronWebConnector.TargetServer;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class NoticesInboxActivity extends Fragment implements SybeMexApplication.OnPushNotificationHandler {
    /**
	 * Helper object to manage showing/hiding the activity circle.
	 */
	Util.ProgressBarManager progressBarManager;
	
	/**
	 * Access to the application object, which contains global state.
	 */
	SybeMexApplication app;
	
	/**
	 * Access to the thread pool.
	 */
	private ScheduledThreadPoolExecutor executor;
	
	/**
	 * Access to the alert configuration.
	 */
	AlertConfiguration alertConfiguration;
	
	/**
	 * Access to the user preferences database.
	 */
	MyPrefsDatabase prefsDatabase;
	
	/**
	 * Access to the web API server.
	 */
	BaronWebConnector webConnector;

	/**
	 * Adapter to manage notices.
	 */
	PartitionedAdapter adapter;
	
	/**
	 * Adapter connected to the notices database table.
	 */
	NoticesCursorAdapter noticesAdapter;
	
	/**
	 * The database of cached notices.
	 */
	NoticesDatabase database;
	
	/**
	 * Access to settings.
	 */
	private SharedPreferences preferences;
	
	/**
	 * A counter used to create unique request IDs for loading notices.
	 */
	int requestCounter = 0;
	
	/**
	 * A calendar instance to avoid creating Calendar objects more frequently than needed.
	 */
	final GregorianCalendar calendar = new GregorianCalendar();
	
	/**
	 * The database ID of the currently selected (expanded) notice.
	 */
	long selectedId = 0;
	
	/**
	 * True if the page is paused, and periodic refreshes shouldn't happen.
	 */
	private boolean paused = true;
	
	/**
	 * True if the page has been destroyed -- indicates that some objects must have been closed.
	 */
	boolean destroyed = false;
	
	/**
	 * Handler used to schedule periodic refreshes of the alerts list.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * The Runnable used by periodic refreshes of the alerts list.
	 */
	private Runnable refreshRunnable = null;
	
	/**
	 * True if the refresh is currently scheduled.
	 */
	boolean refreshScheduled = false;
	
	/**
	 * The currently loaded credentials for alerts.
	 */
	MyPrefsDatabase.AlertCredentials credentials = null;
	
	/**
	 * True if alerts are currently enabled by the user.
	 */
	boolean alertsEnabled = false;
	
	/**
	 * True if the "Alerts not active" view is on-screen.
	 */
	boolean disabledShown = false;
	
	/**
	 * True if credentials are currently pending (being requested from the server).
	 */
	boolean credentialsPending = false;
	
	/**
	 * True if the credentials update failed.
	 */
	boolean credentialsFailed = false;
	
	/**
	 * True if the alerts inbox is in the process of loading notices from the server.
	 */
	boolean loadingNotices = false;
	
	/**
	 * True once a fetch of notices from the server has completed.
	 */
	boolean loadComplete = false;
	
	/**
	 * The time range corresponding to "Today" and "Yesterday".
	 */
	private DayRange dayRange;
	
	/**
	 * The root view of the page.
	 */
	private View rootView;
	
	/**
	 * The inner view with alert information.
	 */
	private View contentView;
	
	/**
	 * The disabled view (shown when alerts are disabled).
	 */
	private View disabledView;
	
	/**
	 * The contained ListView.
	 */
	private ListView listView;
	
	/**
	 * The button that enables alerts.
	 */
	Button activateButton;
	
	/**
	 * The options menu item, kept so that we can show/hide it depending on whether alerts are enabled.
	 */
	private MenuItem menuItem = null;
	
	/**
	 * Utility function to make repetitive usages of findViewById easier.
	 */
	private View findView(int id) {
		return rootView.findViewById(id);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = SybeMexApplication.getInstance();
		executor = app.getExecutor();
		alertConfiguration = app.getAlertConfiguration();
		webConnector = app.getBaronWebConnector();
		prefsDatabase = app.getPrefsDatabase();
		database = new NoticesDatabase(getActivity());
		preferences = getActivity().getSharedPreferences("AlertConfiguration", Context.MODE_PRIVATE);
		setHasOptionsMenu(true);
		progressBarManager = app.getProgressBarManager();
	}
	
	/**
	 * Returns the appropriate view, either displaying an empty notices list or reusing
	 * an existing view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// The root view is kept across view recreations, so the list, its adapters and its click
		// listeners are only built once.
		if (rootView != null) {
			view = rootView;
		} else {
			// Compute today/yesterday ranges, and load the list of notices.
			dayRange = computeDayRange();
			// The load runs in the background and delivers its result on the main thread, after
			// initInboxView below has created noticesAdapter. The dayRange must be set first
			// because the load copies it.
			reloadNotices();
			
			// Create the root view.
			rootView = inflater.inflate(R.layout.notices_inbox, container, false);
			Util.setupAd(this, rootView);
            listView = (ListView)findView(R.id.noticesList);
            contentView = findView(R.id.contentView);
            disabledView = findView(R.id.alertsDisabled);
            initInboxView();
	
            // If this is the first time the user has opened the alerts inbox, log that.
            if (preferences.getBoolean("firstVisit", true)) {
            	FlurryAgent.logEvent("User logged into Alerts first time");
            	SharedPreferences.Editor editor = preferences.edit();
            	editor.putBoolean("firstVisit", false);
            	editor.commit();
            }
            
            // Wire up the "Activate" button.
            activateButton = (Button)findView(R.id.enableAlertsButton);
            activateButton.setOnClickListener(new View.OnClickListener() {
				@Override public final void onClick(View v) {
					// Disabling the button blocks repeated taps. updateContentVisibility enables
					// it again when the disabled view is shown.
					activateButton.setEnabled(false);
					FlurryAgent.logEvent("User activated Alerts");
					alertsEnabled = true;
					alertConfiguration.setAlertsMasterEnableFlag(true);
					progressBarManager.setVisible(NoticesInboxActivity.this, true);
					
					// alertsEnabled is already true at this point, so refreshAlerts goes on to
					// create credentials. Newly created credentials then open the preferences
					// page.
					if (credentials == null) {
						// Refresh the alert credentials, then re-render the page.
						refreshAlerts();
					} else {
						// Credentials already exist; launch the preferences page.
						getActivity().startService(new Intent(getActivity(), LocationUpdateService.class));
						openPreferences();
					}
				}
            });
            
            // Create a runnable for the refresh action.
            refreshRunnable = new Runnable() {
				@Override public final void run() {
					// Clear the flag first, because refreshAlerts schedules the next run itself.
					refreshScheduled = false;
					refreshAlerts();
				}
            };
            
            view = rootView;
		}
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detach the kept root view from its old parent so it can be returned again from
		// onCreateView.
		ViewParent parent = rootView.getParent();
		if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)parent;
			group.removeView(rootView);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Release the notices cursor and close the database connection.
		if (noticesAdapter != null) {
			noticesAdapter.changeCursor(null);
		}
		database.close();
		// Pending tasks check this flag and skip view updates, but they still release their
		// reservations.
		destroyed = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		
		// If a refresh is scheduled, cancel it.
		if (refreshScheduled) {
			handler.removeCallbacks(refreshRunnable);
			refreshScheduled = false;
		}
		
		// Unregister the push notification listener.
		app.setPushNotificationHandler(null);
		
		// Deactivate the title-bar ProgressBar manager.
		progressBarManager.deactivate(this);
	}
	
	final void updateContentVisibility() {
		if (alertsEnabled) {
			// Show the content view.
			contentView.setVisibility(View.VISIBLE);
			disabledView.setVisibility(View.GONE);
			// The activity circle stays visible until a notice fetch has completed.
			progressBarManager.setVisible(this, !loadComplete);
			disabledShown = false;
		} else {
			// Show the disabled view.
			contentView.setVisibility(View.GONE);
			disabledView.setVisibility(View.VISIBLE);
			progressBarManager.setVisible(this, false);
			activateButton.setEnabled(true);
			disabledShown = true;
		}
		
		// Show or hide the options menu item as needed.
		if (menuItem != null) {
			menuItem.setVisible(alertsEnabled);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		// Clearing the failure flag on resume allows credentials to be retried.
		credentialsFailed = false;
		
		alertsEnabled = alertConfiguration.getAlertsMasterEnableFlag();
		
		loadComplete = false;
		updateContentVisibility();
		
		// Register a push notification handler.
		app.setPushNotificationHandler(this);
		
		// Get any new alerts.
		refreshAlerts();
		
		// Activate the progress bar manager.
		progressBarManager.activate(this);
		
		Util.logPageView(this);
	}
	
	/**
	 * Refreshes the alerts inbox.  Reloads the notices when the day has changed;
	 * otherwise verifies or creates the alert credentials, or fetches new notices
	 * from the server if credentials are already loaded.  Then schedules the next refresh.
	 */
	final void refreshAlerts() {
		// Cancel any pending refresh first, so at most one is ever queued.
		if (refreshScheduled) {
			handler.removeCallbacks(refreshRunnable);
			refreshScheduled = false;
		}
		
		if (!paused && !credentialsFailed && alertsEnabled) {
			// Recompute the today/yesterday ranges if necessary.
			DayRange newRange = computeDayRange();
			// A day change only reloads the notices so they land in the right groups. Credential
			// checks and fetching wait until the next refresh, one minute later.
			if (!newRange.equals(dayRange)) {
				dayRange = newRange;
				reloadNotices();
			} else if (!credentialsPending) {
				if (credentials == null) {
					final String username = getString(R.string.preferences_locationFileName);
					final String category = getString(R.string.preferences_alertCredentials);
					final MyPrefsDatabase.AlertCredentials alertCredentials = prefsDatabase.getAlertCredentials(username, category);
					final Util.Reservation reservation = prefsDatabase.getReservation();
					final FragmentActivity activity = getActivity();
					// Set before the task starts, so refreshes that run while it is pending skip
					// the credential branch instead of starting a second request.
					credentialsPending = true;
					AsyncTask<Void, Void, MyPrefsDatabase.AlertCredentials> task = new AsyncTask<Void, Void, MyPrefsDatabase.AlertCredentials>() {
						/**
						 * Whether credentials were created in {@link #doInBackground}.
						 */
						private boolean created = false;
						
						@Override
						protected final MyPrefsDatabase.AlertCredentials doInBackground(Void... params) {
							return fetchCredentials();
						}
	
						@Override
						protected final void onPostExecute(MyPrefsDatabase.AlertCredentials result) {
							// Release the database reservation.
							reservation.release();
							
							credentialsPending = false;
							
							if (result != null) {
								credentials = result;
								app.setSaftnetID(credentials.saftnetId);
								alertConfiguration.setSaftnetID(credentials.saftnetId);
								activity.startService(new Intent(activity, LocationUpdateService.class));
								
								// After the page is destroyed, the credentials are still recorded
								// and the location service is still started. If the account is
								// new, settings are queried here because the preferences page will
								// not be opened.
								if (destroyed) {
									if (created) {
										alertConfiguration.querySettings();
									}
									
									// The page has been destroyed, so no further action is needed.
									return;
								}
								
								if (created) {
									// Show the alert preferences page if new credentials were created.
						     		openPreferences();
								} else {
									if (disabledShown) {
										updateContentVisibility();
									}
									
							        // Attempt to fetch alerts.
									fetchAlerts();
								}
							} else {
								// If the fetch failed, show the error screen.
								credentialsFailed = true;
								if (!destroyed) {
									getActivity().showDialog(MobileMetActivity.ALERTS_SERVER_ERROR_DIALOG);
									progressBarManager.setVisible(NoticesInboxActivity.this, false);
								}
							}
						}
						
						/**
						 * Returns valid credentials for the current device,
						 * fetching new ones from the server if necessary.
						 * 
						 * @return An object containing credentials, or null if credentials could not be created.
						 */
						private MyPrefsDatabase.AlertCredentials fetchCredentials() {
							if (alertCredentials != null) {
								int id = alertCredentials.saftnetId;
								// Locale.US keeps the ID in ASCII digits inside the URL path.
								Request request = new Request(String.format(Locale.US, "saftnet/accounts/%1$d/ping", id));
								request.setServer(TargetServer.MOBILE);
								request.setMethod(Method.PUT);
					
								try {
									webConnector.fetchBlob(request);
									return alertCredentials;
								} catch (RequestFailedException e) {
									// A 403 with error code 400002 means the stored account is
									// unknown to the server. Only this case falls through to
									// create new credentials; every other failure returns null.
									if (e.getStatusCode() == 403 && e.getErrorCode() == 400002) {
										Log.e("WeatherApp:Inbox", "Account not found on server!");
                                    } else {
                                    	logError(e);
                                    	return null;
                                    }
								} catch (IOException e) {
									logError(e);
									return null;
								} catch (JsonParseException e) {
									logError(e);
									return null;
								}
							}
							
							// Create new credentials.
							BaronTextProducts.SaftnetAccountRequest params = new BaronTextProducts.SaftnetAccountRequest();
							
							// Use the current location, or 0,0 if location is unavailable.
							Location location = app.getDeviceLocation();
							// With no device location, the account is created at 0,0.
							if (location == null) {
								params.lat = 0;
			        			params.lon = 0;
							} else {
								params.lat = location.getLatitude();
			        			params.lon = location.getLongitude();
							}
							
							// Request a new device token.
							String deviceToken = null;
							params.platform = "C2DM";
							GoogleCloudMessaging messaging = GoogleCloudMessaging.getInstance(activity);
		                    try {
		                    	deviceToken = messaging.register(activity.getString(R.string.c2dm_sender_email));
		                    } catch (IOException e) {
		                    	e.printStackTrace();
		                    }
							// Without a device token no account is created and null is returned,
							// which shows the error dialog.
							if (deviceToken != null) {
								params.deviceToken = deviceToken;
								Request request = new Request("saftnet/accounts");
								request.setParams(params);
								request.setServer(TargetServer.MOBILE);
								request.setMethod(Method.POST);
								
								BaronTextProducts.SaftnetAccountInfo info;
								try {
									info = webConnector.fetchJson(request, BaronTextProducts.SaftnetAccountInfo.class);
									MyPrefsDatabase.AlertCredentials newCreds = new MyPrefsDatabase.AlertCredentials(info.saftnetId, info.noticeId, deviceToken);
									prefsDatabase.setAlertCredentials(username, category, newCreds);
									Log.i("WeatherApp:Inbox", String.format("New alert credentials: %1$d %2$s", newCreds.saftnetId, newCreds.noticeId));
									created = true;
									return newCreds;
								} catch (IOException e) {
									logError(e);
								} catch (JsonParseException e) {
									logError(e);
								}
							}
							
							return null;
						}
					};
					Util.executeTask(executor, task);
				} else {
					// Fetch any new notices.
					fetchAlerts();
				}
			}
			
			// Schedule the next refresh.
			handler.postDelayed(refreshRunnable, 60000);
			refreshScheduled = true;
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Remove and recreate the options menu each time to make sure it contains
		// the correct items.
		menu.clear();
		inflater.inflate(R.menu.alerts_inbox, menu);
		menuItem = menu.findItem(R.id.preferences);
		if (menuItem != null) {
			menuItem.setVisible(alertsEnabled);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.preferences:
			openPreferences();
			return true;
		case R.id.markAllAsRead:
			// Mark all notices as read, holding a database reservation until done.
			final Util.Reservation reservation = database.getReservation();
			// If no reservation is available, the action is skipped without any message.
			if (reservation != null) {
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					@Override protected final Void doInBackground(Void... params) {
						database.markAllAsRead();
						return null;
					}
	
					@Override protected final void onPostExecute(Void result) {
						if (!destroyed) {
							reloadNotices();
						}
						reservation.release();
					}
				};
				Util.executeTask(executor, task);
			}
			return true;
		case R.id.deleteReadAlerts:
			// Delete all read notices, holding a database reservation until done.
			final Util.Reservation reservation2 = database.getReservation();
			if (reservation2 != null) {
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					@Override protected final Void doInBackground(Void... params) {
						database.deleteAllRead();
						return null;
					}
	
					@Override protected final void onPostExecute(Void result) {
						if (!destroyed) {
							reloadNotices();
						}
						reservation2.release();
					}
				};
				Util.executeTask(executor, task);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onPushNotification() {
		refreshAlerts();
	}
	
	/**
	 * Opens the {@link AlertPreferencesActivity} if alert credentials are loaded.
	 */
	final void openPreferences() {
		// Launch the alert preferences page.
        if (credentials != null) {
        	startActivity(new Intent(getActivity(), AlertPreferencesActivity.class));
        }
	}
	
	/**
	 * Logs a web API error to the application log.
	 * @param throwable The error that occurred.
	 */
	static void logError(Exception throwable) {
		Log.e("WeatherApp:Inbox", String.valueOf(throwable.getMessage()));
	}
	
	/**
	 * Represents a range of time covering "Today" and "Yesterday".
	 */
	private static class DayRange {
		/**
		 * The time in seconds of midnight local time last night.
		 */
		public long todayStart;
		
		/**
		 * The time in seconds of midnight local time two nights ago.
		 */
		public long yesterdayStart;
		
		// Two ranges are equal when both boundaries match.
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof DayRange)) {
				return false;
			}
			DayRange other = (DayRange)o;
			return todayStart == other.todayStart && yesterdayStart == other.yesterdayStart;
		}
		
		@Override
		public int hashCode() {
			// Each long is folded to an int the same way as Long.hashCode, so values that are
			// equal under equals() get the same hash.
			return (int)(todayStart ^ (todayStart >>> 32)) * 31 + (int)(yesterdayStart ^ (yesterdayStart >>> 32));
		}
	}
	
	/**
	 * Computes the current midnight boundaries between "Today" and "Yesterday".
	 * 
	 * @return The {@link DayRange} corresponding to "Today" and "Yesterday".
	 */
	private DayRange computeDayRange() {
		DayRange range = new DayRange();
		calendar.setTime(new Date());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		// MILLISECOND is never reset, but dividing by 1000 drops it. A time of 00:00:00.437
		// therefore still gives the exact midnight second.
		range.todayStart = calendar.getTime().getTime() / 1000;
		// add() carries across month and year boundaries, so on March 1 the previous midnight
		// falls on the last day of February.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		range.yesterdayStart = calendar.getTime().getTime() / 1000;
		return range;
	}
	
	/**
	 * Describes an action to be performed before a notice load.
	 */
	private static class NoticeAction {
		/**
		 * Reload notices without doing anything to them.
		 */
		public static int LOAD = 0;
		
		/**
		 * Mark the notice as read before loading.
		 */
		public static int MARK_READ = 1;
		
		/**
		 * Delete the notice before loading.
		 */
		public static int DELETE = 2;
	}
	
	/**
	 * Starts an asynchronous task to load the notices database and refresh the ListView.
	 * 
	 * @param action One of {@link NoticeAction#LOAD}, {@link NoticeAction#MARK_READ}, or {@link NoticeAction#DELETE}.
	 * @param noticeId The ID of the notice to perform the action on, or 0 for {@link NoticeAction#LOAD}.
	 */
	final void loadNotices(final int action, final long noticeId) {
		final Util.Reservation reservation = database.getReservation();
		if (reservation != null) {
			// Each load takes a new request ID, and only the newest one may install its cursor. An
			// older load that finishes later closes its cursor instead, so it cannot overwrite
			// fresher results.
			final int requestId = ++requestCounter;
			// Copy the day range now, because refreshAlerts may replace the field while the
			// background query is still counting rows.
			final DayRange dayRange = this.dayRange;
			AsyncTask<Void, Void, Cursor> task = new AsyncTask<Void, Void, Cursor>() {
				private int[] partitionCounts = { 0, 0, 0 };
				private long[] noticeIds = null;

				@Override protected final Cursor doInBackground(Void... params) {
					// Perform the requested action on the given notice.
					if (action == NoticeAction.MARK_READ) {
						database.markAsRead(noticeId);
					} else if (action == NoticeAction.DELETE) {
						database.deleteNotice(noticeId);
					}
					
					// Fetches a Cursor that points to the alerts list.
					Cursor cursor = database.getNotices();
					
					// Count the notices per day group and store all notice IDs.
					int count = cursor.getCount();
					// The IDs are stored in cursor row order, parallel to the rows handed to the
					// adapter.
					noticeIds = new long[count];						
					// On an empty cursor the loop runs zero times and all counts stay 0.
					cursor.moveToFirst();
					for (int i = 0; i < count; i++) {
						long issueDate = cursor.getLong(issuedColumnIndex);
						// Issue times are in seconds, like the DayRange bounds. Index 0 counts
						// today, 1 yesterday and 2 older, matching the label order in
						// initInboxView. For example, with todayStart 1000 and yesterdayStart 900,
						// a notice issued at 950 is counted as yesterday.
						if (issueDate < dayRange.yesterdayStart) {
							partitionCounts[2]++;
						} else if (issueDate < dayRange.todayStart) {
							partitionCounts[1]++;
						} else {
							partitionCounts[0]++;
						}
						
						noticeIds[i] = cursor.getLong(idColumnIndex);
						
						cursor.moveToNext();
					}
					
					// Return the cursor so it can be used by the ListView.
					return cursor;
				}

				@Override protected final void onPostExecute(Cursor result) {
					// Any cursor that is not handed to the adapter is closed here.
					if (!destroyed && noticesAdapter != null && requestId == requestCounter) {
						// Replace the old cursor, and rebuild the list of item counts per group.
						noticesAdapter.changeCursor(result);
						noticesAdapter.setNoticeIds(noticeIds);
						adapter.updatePartitions(partitionCounts);
						adapter.notifyDataSetChanged();
					} else if (result != null) {
						result.close();
					}
					reservation.release();
				}
			};
			Util.executeTask(executor, task);
		}
	}
	
	/**
	 * Reloads all notices.
	 */
	final void reloadNotices() {
		loadNotices(NoticeAction.LOAD, 0);
	}
	
	/**
	 * Fetches new alerts from the server and stores them in the alerts database.
	 * The set of notices shown is then updated to reflect any new alerts.
	 */
	final void fetchAlerts() {
		// Only one fetch runs at a time, and a fetch needs credentials for the notice ID in the
		// request path.
		if (!loadingNotices && credentials != null) {
			final Util.Reservation reservation = database.getReservation();
			if (reservation != null) {
				loadingNotices = true;
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					/**
					 * True if this call succeeded in fetching notices.
					 */
					private boolean fetched = false;
					
					@Override protected final Void doInBackground(Void... params) {
						try {
							String path = String.format(Locale.US, "notices/%1$s/", credentials.noticeId);
							BaronTextProducts.AlertMessage[] messages = webConnector.fetchJson(path, "", BaronTextProducts.AlertMessage[].class, TargetServer.ALERTS);
							if (messages != null) {
								// A non-null array counts as success even when it is empty, so
								// onPostExecute reloads rather than showing the error dialog.
								fetched = true;
								
								if (messages.length > 0) {
									JsonParser parser = new JsonParser();
									for (BaronTextProducts.AlertMessage notice : messages) {
										if (notice != null && notice.alert != null && notice.alert.location != null) {
											// Compute the location mask.
											int locationMask = 0;
											for (BaronTextProducts.AlertLocation location : notice.alert.location) {
												if (location.label != null) {
													for (int i = 0; i < AlertConfiguration.locationStrings.length; i++) {
														if (location.label.equalsIgnoreCase(AlertConfiguration.locationStrings[i])) {
															// Each location adds the bit of its matching
															// locationStrings index. A label matching index 0 in
															// one location and index 2 in another gives 1 + 4 =
															// 5.
															locationMask += (1 << i);
															break;
														}
													}
													
													// The label "other" adds bit 3, giving 8.
													if (location.label.equalsIgnoreCase("other")) {
														locationMask += (1 << 3);
													}
												}
											}

											// Fetch the BTI free variable, which we use if it exists.
											int bti = 0;
											if (notice.alert.template_values != null) {
												JsonElement element = null;
												try {
													element = parser.parse(notice.alert.template_values);
												} catch (JsonParseException e) {
													logError(e);
												}
												JsonObject jsonObject = (element != null && element.isJsonObject()) ? element.getAsJsonObject() : null;
												if (jsonObject != null && jsonObject.has("bti")) {
													// Adding 0.5 before truncating rounds non-negative
													// values to the nearest integer: 3.5 becomes 4 and
													// 3.4 becomes 3.
													bti = (int)(jsonObject.get("bti").getAsFloat() + 0.5);
												}
											}
											
											// Try to find the corresponding alert type.
											int alertType = alertTypes.length - 1;
											if (notice.alert.code != null) {
												for (int type = 0; type < alertTypes.length; type++) {
													if (notice.alert.code.equalsIgnoreCase(alertTypes[type].code)) {
														alertType = type;
														break;
													}
												}
											}
											
											// Extract the lon/lat pair from the first location's point.
											double lat = 0;
											double lon = 0;
											if (notice.alert.location != null && notice.alert.location.length > 0) {
												String point = notice.alert.location[0].point;
												if (point != null) {
													int start = point.indexOf('(');
													int end = point.indexOf(')');
													if (start != -1 && end > start) {
														String trimmed = point.substring(start + 1, end);
														Scanner scanner = new Scanner(trimmed);
														scanner.useLocale(Locale.US);
														// The text between the first '(' and the first ')'
														// is read as whitespace-separated numbers, longitude
														// first and then latitude, with US decimal points.
														lon = scanner.nextDouble();
														lat = scanner.nextDouble();
														scanner.close();
													}
												}
											}
											
											// Store the notice in the alerts database.
											database.putNotice(alertType, notice.alert.type, notice.alert.issue_time.getTime() / 1000, notice.alert.expire_time.getTime() / 1000, notice.message, locationMask, lat, lon, bti);
										}
									}
								}
							}
						} catch (IOException e) {
							Log.e("WeatherApp", String.format("Error fetching alerts: %1$s", e.getMessage()));
						}

						return null;
					}

					@Override protected final void onPostExecute(Void result) {
						if (!destroyed) {
							if (fetched) {
								reloadNotices();
							} else {
								getActivity().showDialog(MobileMetActivity.ALERTS_SERVER_ERROR_DIALOG);
							}
							progressBarManager.setVisible(NoticesInboxActivity.this, false);
						}
						reservation.release();
						// These flags are reset even after the page is destroyed, so the
						// loadingNotices guard never stays stuck.
						loadingNotices = false;
						loadComplete = true;
					}					
				};
				Util.executeTask(executor, task);
			}
		}
	}

	/**
	 * The array index is what gets stored as the notice's alert type, so reordering entries
	 * changes the meaning of rows already saved. The last entry must stay the fallback.
	 */
	static final AlertTypeInfo[] alertTypes = { 
		new AlertTypeInfo("tw", R.drawable.tornado, R.drawable.ic_tornado_20),
        new AlertTypeInfo("ssa", R.drawable.snow, R.drawable.ic_snow_20),
        new AlertTypeInfo("dsa", R.drawable.wind, R.drawable.ic_wind_20),
        new AlertTypeInfo("tsw", R.drawable.thunderstorm, R.drawable.ic_thunderstorm_20),
        new AlertTypeInfo("ffw", R.drawable.flood, R.drawable.ic_flood_20),
        new AlertTypeInfo("fw", R.drawable.fire, R.drawable.ic_fire_20),
        new AlertTypeInfo("sia", R.drawable.ice, R.drawable.ic_ice_20),
        new AlertTypeInfo("sgm", R.drawable.other, R.drawable.ic_generic_20),
        new AlertTypeInfo("d", R.drawable.other, R.drawable.ic_generic_20) 
    };
	
	static Map<String,AlertTypeInfo> alertTypesByCode;
	
	static int[] alertColors = {
		0xFF56C121,
		0xFF7FC320,
		0xFFA9C423,
		0xFFC1C121,
		0xFFC19921,
		0xFFBD7220,
		0xFFC15A21,
		0xFFC24020,
		0xFFC22F1F,
		0xFFC11B1B
	};
	
	static final int idColumnIndex;
	static final int unreadColumnIndex;
	static final int alertTypeColumnIndex;
	static final int alertTypeTextColumnIndex;
	static final int issuedColumnIndex;
	private static final int expiresColumnIndex;
	static final int messageColumnIndex;
	static final int locationMaskColumnIndex;
	static final int latColumnIndex;
	static final int lonColumnIndex;
	static final int btiColumnIndex;
	static {
		alertTypesByCode = new HashMap<String,AlertTypeInfo>();
		for (int i = 0; i < alertTypes.length; i++) {
			AlertTypeInfo info = alertTypes[i];
			alertTypesByCode.put(info.code, info);
		}
		
		// The indexes come from enum ordinals, so reordering NoticesDatabase.Columns shifts every
		// index used to read the cursor.
		idColumnIndex = NoticesDatabase.Columns._id.ordinal();
		unreadColumnIndex = NoticesDatabase.Columns.unread.ordinal();
		alertTypeColumnIndex = NoticesDatabase.Columns.alertType.ordinal();
		alertTypeTextColumnIndex = NoticesDatabase.Columns.alertTypeText.ordinal();
		issuedColumnIndex = NoticesDatabase.Columns.issued.ordinal();
		expiresColumnIndex = NoticesDatabase.Columns.expires.ordinal();
		messageColumnIndex = NoticesDatabase.Columns.message.ordinal();
		locationMaskColumnIndex = NoticesDatabase.Columns.locationMask.ordinal();
		latColumnIndex = NoticesDatabase.Columns.lat.ordinal();
		lonColumnIndex = NoticesDatabase.Columns.lon.ordinal();
		btiColumnIndex = NoticesDatabase.Columns.bti.ordinal();
	}
	
	public void initInboxView() {
		final String[] labels = { "Today", "Yesterday", "Older" };
		noticesAdapter = new NoticesCursorAdapter(this, getActivity());
		adapter = new PartitionedAdapter(getActivity(), R.layout.alerts_grouplist_item, noticesAdapter, labels);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the expanded notice collapses it by setting -1; tapping any other notice
				// expands that one instead.
				if (id == selectedId) {
					selectedId = -1;
				} else {
					selectedId = id;
				}
				
				adapter.notifyDataSetChanged();
			}
		});
	}
}
