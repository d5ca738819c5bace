/*
 * Simulates the device and the person around an app under Robolectric, so that tests and typed
 * scripts can drive it. Every action ends in settle, which advances the clock, rings due alarms,
 * waits for background threads and calls pump until nothing changes. pump turns what activities
 * asked of the system into new screens, answered picture requests, results, services and closings
 * on a private back stack. The stack, the outside-intent list, the widget ids and the printed
 * counts for toasts and analytics are shared state that screen() reads and partly clears. find,
 * windows and dump walk the shown view trees, and restart swaps in a new Application object while
 * stored data stays.
 */
package com.bradanor.mobilemet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.TileProductLayer.TileProductAnimationView;
import com.bradanor.velocityweather.Map.TileProductLayer.TileProductLayer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.bradanor.webapi.BaronTextProducts;
import com.bradanor.webapi.BaronWebConnector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of a run: the person and the device. It starts activities and services the way
 * the system would (launcher, startActivity, finish, results), lets time pass, and takes the typed
 * commands of {@link #run}.
 */
public final class Phone {
	/** One activity on the back stack and the request code its caller used (-1 for none). */
	private static final class Screen {
		/**
		 * Built and set up in start; pump and restart drive its later lifecycle steps.
		 */
		final ActivityController<? extends Activity> controller;
		/**
		 * Only a value of 0 or more makes pump hand the finished activity's result to the one
		 * below.
		 */
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	/**
	 * Replaced by restart with a fresh Application; every method reads this field, so no helper
	 * should keep an older reference.
	 */
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Bottom first; the last element is the activity that current returns. Only start adds to it,
	 * and only pump and restart remove from it.
	 */
	private final List<Screen> stack = new ArrayList<Screen>();
	/**
	 * The most recently destroyed activity; pump drains its started-activity queue while the stack
	 * is empty.
	 */
	private Activity lastClosed;
	/**
	 * Intents for other apps as toUri(0) strings, in order; screen() prints and then clears them,
	 * and tests may remove entries directly.
	 */
	private final List<String> outside = new ArrayList<String>();
	/**
	 * How many of the Application's shown toasts screen() has printed; restart resets it along
	 * with the Application.
	 */
	private int toastsSeen = 0;
	/**
	 * How many log entries of the analytics tag screen() has printed; the log is not tied to the
	 * Application, so restart leaves this count alone.
	 */
	private int eventsSeen = 0;
	/**
	 * Every media player shadow created since this Phone was built, filled by the create listener
	 * below.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	{
		// Each player's data source is described by openStream, which reads a WAV header from its
		// address to set the duration or schedule an error.
		ShadowMediaPlayer.setMediaInfoProvider(Phone::openStream);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Registers MediaStoreProvider under the media store authority, so resolver queries and
		// file opens for image URIs reach it.
		Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
	}

	/**
	 * The device's media store, for the pictures that the gallery gives: image N is the file
	 * galleryN.png in the pictures folder, read as that file or by its path in the DATA column.
	 */
	public static final class MediaStoreProvider extends ContentProvider {
		/**
		 * The numeric last segment of the URI picks the file: an id of 3 gives gallery3.png in the
		 * public pictures directory. parseId throws when that segment is not a number.
		 */
		static File file(Uri uri) {
			return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "gallery" + ContentUris.parseId(uri) + ".png");
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Only the DATA column exists, whatever projection is asked; the path is returned
			// whether or not the file exists.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { file(uri).getPath() });
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opened read-only whatever mode is asked; a missing file makes open throw
			// FileNotFoundException.
			return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as PNG, matching what answerPicture writes for the gallery.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The store only serves reads; insert, delete and update all throw.
			throw new UnsupportedOperationException();
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			throw new UnsupportedOperationException();
		}
	}

	/** Opens the app from the launcher, on a device that does not know where it is yet. */
	public static Phone launch() {
		return launch(null);
	}

	/** Opens the app from the launcher on a device that knows it is at latLon (lat, lon), or nowhere. */
	public static Phone launch(double[] latLon) {
		Phone phone = new Phone();
		// The location is set before the launch, so the first activity already finds a position.
		if (latLon != null)
			phone.location(latLon[0], latLon[1]);
		// The launcher intent names a component in the app's own package, so start builds it on
		// the stack.
		return phone.open(phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName()));
	}

	/** Starts the activity of this intent, as a notification or the widget would. */
	public Phone open(Intent intent) {
		// settle(0) afterwards runs whatever the new activity starts or finishes during its setup.
		start(intent, -1);
		settle(0);
		return this;
	}

	/** The activity on top, or null when the app has closed. */
	public Activity current() {
		// An activity that has called finish stays here until the next pump removes it.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** The intents the app sent to other apps (browser, mail, share...). */
	public List<String> outsideIntents() {
		// The live list, not a copy: callers may remove from it, and screen() clears it.
		return outside;
	}

	private void start(Intent intent, int requestCode) {
		// An intent with no component, or one naming another package, leaves the app: nothing is
		// launched, it is only recorded. Implicit intents aimed at the app itself land here as
		// well.
		if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
			Intent shown = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			// For a chooser, the wrapped intent in EXTRA_INTENT is recorded, so a share shows its
			// own type, for example type=image/jpeg, instead of the chooser action.
			outside.add((Intent.ACTION_CHOOSER.equals(intent.getAction()) && shown != null ? shown : intent).toUri(0));
			return;
		}
		Class<? extends Activity> cls;
		try {
			// The component class must be on the test classpath and extend Activity; otherwise the
			// run stops with an IllegalStateException or the ClassCastException of asSubclass.
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Activity top = current();
		// The old top is paused before the new activity is built, in the system's order where the
		// caller pauses before the callee resumes.
		if (top != null)
			stack.get(stack.size() - 1).controller.pause();
		// setup() takes the new activity through create, start, post-create, resume and visible.
		stack.add(new Screen(Robolectric.buildActivity(cls, intent).setup(), requestCode));
		// A caller that finished itself while starting is not stopped here; pump pauses, stops and
		// destroys it.
		if (top != null && !top.isFinishing())
			controllerOf(top).stop();
	}

	/**
	 * Linear search by identity; null once the activity has left the stack.
	 */
	private ActivityController<? extends Activity> controllerOf(Activity activity) {
		for (Screen s : stack)
			if (s.controller.get() == activity)
				return s.controller;
		return null;
	}

	/**
	 * Runs what the app has asked of the system since the last call: started activities and
	 * services, finished activities (with their results), until nothing more happens.
	 */
	private boolean pump() {
		// changed tells settle whether another round is needed; any start, service start or
		// closing sets it.
		boolean changed = false;
		// Posted main-thread work runs first, so startActivity calls made from handlers are queued
		// before they are read below.
		ShadowLooper.idleMainLooper();
		// Iterates a copy because start appends to stack; activities added in this round are
		// drained on the next pump.
		for (Screen s : new ArrayList<Screen>(stack)) {
			ShadowActivity.IntentForResult next;
			while ((next = shadowOf(s.controller.get()).getNextStartedActivityForResult()) != null) {
				// Camera and gallery requests are answered in place; any other request becomes a
				// new screen carrying its request code.
				if (!answerPicture(next))
					start(next.intent, next.requestCode);
				changed = true;
			}
		}
		// Once the app has closed, a tap on its widget or on a notification opens it again.
		ShadowActivity.IntentForResult reopen;
		// Only while no activity remains: an activity started by the last closed one then becomes
		// the new bottom screen.
		while (stack.isEmpty() && lastClosed != null && (reopen = shadowOf(lastClosed).getNextStartedActivityForResult()) != null) {
			start(reopen.intent, reopen.requestCode);
			changed = true;
		}
		Intent service;
		// Each service the app asked to start is created or, if its class already runs, handed the
		// new intent.
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			startService(service);
			changed = true;
		}
		// Walks top-down so removing index i leaves the lower indices valid; several finished
		// activities can close in one pass.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen s = stack.get(i);
			Activity a = s.controller.get();
			if (!a.isFinishing())
				continue;
			boolean wasTop = i == stack.size() - 1;
			// A finishing activity goes through pause, stop and destroy in one go.
			s.controller.pause().stop().destroy();
			stack.remove(i);
			lastClosed = a;
			changed = true;
			// Only when the top closes does the one below come back; a finished activity lower
			// down simply disappears.
			if (wasTop && !stack.isEmpty()) {
				Screen below = stack.get(stack.size() - 1);
				// A start made with a request code of 0 or more gets the finished activity's
				// result code and data, matched to that start by its intent.
				if (s.requestCode >= 0) {
					shadowOf(below.controller.get()).receiveResult(s.controller.getIntent(),
							shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				}
				// restart then resume brings the lower activity back to the foreground, as the
				// system does for the caller.
				below.controller.restart().resume();
			}
		}
		return changed;
	}

	/**
	 * Gallery image counter; the first pick gives id 1, so gallery1.png, and ids never repeat
	 * within one Phone.
	 */
	private int pictures = 0;

	/**
	 * The camera or the gallery: answers a request for a picture with an image file made here (the
	 * camera writes a JPEG where the request asks, the gallery picks a PNG of its own and answers
	 * its media store URI) to the activity on top, which asked for it.
	 */
	private boolean answerPicture(ShadowActivity.IntentForResult request) {
		Intent i = request.intent;
		// A capture counts as camera only with EXTRA_OUTPUT; without it the request falls through
		// to start, which records it as outside.
		boolean camera = MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()) && i.hasExtra(MediaStore.EXTRA_OUTPUT);
		// A pick counts as gallery when its type starts with image/ or its data is the external
		// images URI; String.valueOf turns a null type into the text null, which never matches.
		if (!camera && !(Intent.ACTION_PICK.equals(i.getAction())
				&& (String.valueOf(i.getType()).startsWith("image/") || MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(i.getData()))))
			return false;
		// Recorded like any outside intent, so screen() reports that the camera or gallery was
		// opened.
		outside.add(i.toUri(0));
		// The gallery file is written into the public pictures directory, which may not exist yet
		// in a fresh test environment.
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
		// The camera writes at the output URI the app chose; the gallery makes the next id under
		// the external images URI.
		Uri uri = camera ? (Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
				: ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ++pictures);
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		// Camera and gallery pictures get different fill colours, so they can be told apart in
		// screenshots.
		new Canvas(photo).drawColor(camera ? 0xff4a7fc1 : 0xff5c8a3a);
		// The camera output URI's path is opened as a local file, so the app must pass a URI whose
		// path names a writable file.
		try (OutputStream out = new FileOutputStream(camera ? new File(uri.getPath()) : MediaStoreProvider.file(uri))) {
			photo.compress(camera ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
		} catch (IOException e) {
			// Wrapped unchecked because pump, the caller, declares no checked exceptions.
			throw new java.io.UncheckedIOException(e);
		}
		// The camera result carries no data, since the app named the output itself; the gallery
		// returns the picked URI in the result intent.
		shadowOf(current()).receiveResult(i, Activity.RESULT_OK, camera ? null : new Intent().setData(uri));
		return true;
	}

	/**
	 * At most one running instance per Service class; restart calls onDestroy on each and clears
	 * the list.
	 */
	private final List<Service> services = new ArrayList<Service>();

	private void startService(Intent intent) {
		try {
			// The service intent must name a component, whose class is loaded from the test
			// classpath.
			Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			for (Service running : services) {
				if (running.getClass() == cls) {
					// A later start of the same class reuses the instance and calls onStartCommand
					// without creating it again; the start id is the list size plus one, so with
					// one service running it is 2.
					running.onStartCommand(intent, 0, services.size() + 1);
					return;
				}
			}
			// A new service is created and started with start id size plus one, so the first one
			// gets 1.
			Service s = Robolectric.buildService(cls, intent).create().startCommand(0, services.size() + 1).get();
			services.add(s);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lets ms of clock time pass (in steps of a second, or of a thousandth of a longer wait such as
	 * days) and waits, in real time, for the
	 * work the app runs on background threads (its AsyncTasks too) to post back, until the main
	 * thread stays idle.
	 */
	public void settle(long ms) {
		// Steps are at least a second: 5000 ms gives five one-second steps, 172,800,000 ms (two
		// days) gives a thousand steps of 172,800 ms. A wait of 0 skips the loop.
		long step = Math.max(1000, ms / 1000);
		for (long passed = 0; passed < ms; passed += step) {
			// The last step is cut short so the total is exactly ms; 2500 ms runs as 1000, 1000
			// and 500.
			ShadowLooper.idleMainLooper(Math.min(step, ms - passed), TimeUnit.MILLISECONDS);
			// Alarms are checked after each advance, so an alarm rings within one step of its
			// time.
			ringAlarms();
			// Background work is awaited before pump, so anything it posted, such as startActivity
			// or startService, is picked up in the same step.
			waitForBackground();
			pump();
		}
		// Rounds repeat until pump reports no change, so chains such as an activity starting
		// another that at once finishes are followed to the end.
		waitForBackground();
		while (pump())
			waitForBackground();
	}

	/** The wall clock's time when the app's clock stood at 0: RTC alarms go off by the app's clock. */
	private final long wallClockAtZero = System.currentTimeMillis() - SystemClock.elapsedRealtime();

	/** Sends the alarms whose time has come; a repeating one is set again for its next time. */
	private void ringAlarms() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			// RTC alarms are set in wall-clock milliseconds, the others in the app's clock since
			// boot; wallClockAtZero turns the app's clock into wall time for the comparison.
			boolean wallClock = a.type == AlarmManager.RTC || a.type == AlarmManager.RTC_WAKEUP;
			// Example: built when the wall clock read 1,000,000 and elapsedRealtime 100,
			// wallClockAtZero is 999,900, so an RTC alarm for 1,005,000 rings once elapsedRealtime
			// reaches 5,100.
			if (a.triggerAtTime <= SystemClock.elapsedRealtime() + (wallClock ? wallClockAtZero : 0))
				alarms.fireAlarm(a);
		}
	}

	private void waitForBackground() {
		// Counts idle checks in a row; four of them, about 40 ms of quiet, end the wait, and any
		// busy check starts the count again.
		int quiet = 0;
		// Real-time limit of 20 seconds, after which settle carries on even if work is still
		// running.
		long deadline = System.currentTimeMillis() + 20000;
		while (quiet < 4 && System.currentTimeMillis() < deadline) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and stops waiting, so the caller can still see the
				// interrupt.
				Thread.currentThread().interrupt();
				return;
			}
			ShadowLooper main = shadowOf(Looper.getMainLooper());
			// Only AsyncTask's shared pool is watched; work on other threads is waited for only if
			// it posts to the main looper within the quiet window.
			java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
			if (main.isIdle() && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()) {
				quiet++;
			} else {
				quiet = 0;
				// Runs what the background work posted, then keeps checking until nothing new
				// arrives.
				main.idle();
			}
		}
	}

	// ---- the person's actions

	/** Taps the view with this id name (R.id, or android:id) or, failing that, showing this text. */
	public void tap(String target) {
		View v = find(target);
		if (v == null)
			throw new IllegalArgumentException("Nothing to tap: " + target);
		// A view inside a list row is tapped as the list would pass the touch on; a view that is
		// itself the list is tapped like any other view.
		AdapterView<?> list = adapterViewOf(v);
		if (list != null && list != v) {
			View row = v;
			// Climbs to the row, the list's direct child; adapterViewOf has already shown that v
			// lies inside the list.
			while (row.getParent() != list)
				row = (View) row.getParent();
			// a button or box in the row takes the tap itself
			View control = v;
			// Stops at the first clickable view between the target and its row, so a text inside a
			// button taps that button.
			while (control != row && !control.isClickable())
				control = (View) control.getParent();
			int position = list.getPositionForView(row);
			// Order: a clickable control in the row first, then the row's own listener, then the
			// list's item click with the row's position and adapter id.
			if (control != row)
				control.performClick();
			// A row that takes its own clicks gets the tap, as the list would hand it on.
			else if (row.hasOnClickListeners())
				row.performClick();
			else
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
		} else {
			View clickable = v;
			// Outside lists the tap goes to the nearest clickable ancestor; if none is clickable
			// the climb ends at the root, which gets the click.
			while (!clickable.isClickable() && clickable.getParent() instanceof View)
				clickable = (View) clickable.getParent();
			clickable.performClick();
		}
		// settle(0) after each action runs what the click queued before the next command looks at
		// the screen.
		settle(0);
	}

	/** Drags the slider (a seek bar) with this id name, or labelled with this text, to the value. */
	public void slide(String target, int value) {
		View v = find(target);
		// A label names its seek bar through labelFor, so a slider can be found by the text beside
		// it.
		if (v instanceof TextView && ((TextView) v).getLabelFor() != View.NO_ID)
			v = v.getRootView().findViewById(((TextView) v).getLabelFor());
		if (!(v instanceof android.widget.SeekBar))
			throw new IllegalArgumentException("No slider: " + target);
		((android.widget.SeekBar) v).setProgress(value);
		settle(0);
	}

	/** Types text into the field with this id name (or hint), which takes the focus. */
	public void type(String target, String text) {
		View v = find(target);
		if (!(v instanceof EditText))
			throw new IllegalArgumentException("No field: " + target);
		// Focus moves to the field before its text changes, as when a person taps it first.
		v.requestFocus();
		((EditText) v).setText(text);
		settle(0);
	}

	/** Presses the keyboard's action key (Next, Search, Done...) in the field with this id name (or hint). */
	public void enter(String target) {
		View v = find(target);
		if (!(v instanceof EditText))
			throw new IllegalArgumentException("No field: " + target);
		EditText field = (EditText) v;
		// Only the action bits of imeOptions are sent: actionSearch combined with flagNoExtractUi
		// sends IME_ACTION_SEARCH, and a field with no action sends IME_ACTION_UNSPECIFIED.
		field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
		settle(0);
	}

	/** Presses Back: a dialog or popup on top gets the key, else the activity. */
	public void back() {
		Activity top = current();
		List<View> roots = windows();
		// The last window is the topmost, since windows() lists bottom first.
		View window = roots.isEmpty() ? null : roots.get(roots.size() - 1);
		// A window other than the activity's own decor, such as a dialog or popup, gets a full key
		// press, down then up.
		if (top != null && window != null && window != top.getWindow().getDecorView()) {
			window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (top != null) {
			// With no dialog the activity's onBackPressed runs; with the app closed nothing is
			// pressed.
			top.onBackPressed();
		}
		settle(0);
	}

	/** Opens the options menu and chooses the item with this title or id name ("home" is the up button). */
	public void menu(String item) {
		Activity top = current();
		// The menu is built fresh on each call through the create and prepare callbacks the system
		// uses, so titles changed while preparing are the ones matched.
		Menu menu = new RoboMenu(top);
		top.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		top.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		MenuItem chosen = null;
		if (item.equals("home")) {
			// The up button is not in the options menu, so a bare item with android.R.id.home is
			// made, as the action bar would send.
			chosen = new RoboMenuItem(android.R.id.home);
		} else {
			for (int i = 0; i < menu.size(); i++) {
				MenuItem m = menu.getItem(i);
				// Items with id 0 have no resource entry name, so they can be chosen only by
				// title.
				String idName = m.getItemId() == 0 ? "" : top.getResources().getResourceEntryName(m.getItemId());
				// Titles match case-insensitively, id names exactly; the loop does not stop at a
				// match, so when two items match the last one is chosen.
				if (item.equalsIgnoreCase(String.valueOf(m.getTitle())) || item.equals(idName))
					chosen = m;
			}
		}
		if (chosen == null)
			throw new IllegalArgumentException("No menu item: " + item + " in " + menuTitles(menu));
		// Dispatched through onMenuItemSelected, so the activity and its fragments receive the
		// item as from a real tap.
		top.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, chosen);
		settle(0);
	}

	private static String menuTitles(Menu menu) {
		// Lists the titles for the error message, so a failed lookup shows what the menu offered.
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++)
			titles.add(String.valueOf(menu.getItem(i).getTitle()));
		return titles.toString();
	}

	/**
	 * The person closes the app and the system ends its process; then the app is opened from the
	 * launcher again. What the app stored (files, databases, preferences) stays, as on a device;
	 * the new process gets a new Application object.
	 */
	public void restart() {
		// Destroys from the top down; start stopped each activity it covered, so only the top one
		// still needs pause and stop first.
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i).controller;
			if (i == stack.size() - 1)
				c.pause().stop();
			c.destroy();
		}
		stack.clear();
		// Services get onDestroy directly, since none was kept as a controller.
		for (Service s : services)
			s.onDestroy();
		services.clear();
		// Five seconds of clock time and the background waits let work still queued at closing run
		// to its end before the new process starts.
		settle(5000);
		// A new instance of the same Application class stands for the new process; attaching it to
		// the old base context keeps files, databases and preferences.
		Application fresh = ReflectionHelpers.callConstructor(app.getClass());
		ReflectionHelpers.callInstanceMethod(Application.class, fresh, "attach",
				ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
		// The loaded APK holds the Application it hands out; pointing it at the new object makes
		// such lookups return it.
		ReflectionHelpers.setField(ReflectionHelpers.getField(app, "mLoadedApk"), "mApplication", fresh);
		// Robolectric's global application is swapped too, for code that reads it directly.
		RuntimeEnvironment.application = fresh;
		app = fresh;
		toastsSeen = 0;
		// onCreate runs before the launch, as the system creates the Application before any
		// activity.
		fresh.onCreate();
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** The weather service revokes the app's access key, as its operator would: requests signed with it are refused (800103). */
	public void revokeKey() throws IOException {
		SybeMexApplication a = (SybeMexApplication) app;
		// The key revoked is the first element of the auth entry stored for the server id and app
		// key resources.
		standin.server.StandInServer.revokeKey(a.getPrefsDatabase().getAuth(a.getString(R.string.server_id), a.getString(R.string.bsalerts_app_key)).first);
	}

	// ---- the device

	/** Turns the device's network connection on or off. */
	public void network(boolean on) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network when on; null when off, which reads as no active network.
		shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
	}

	/** Moves the device to lat, lon (GPS and network fixes). */
	public void location(double lat, double lon) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Both providers are enabled and given the same position, so the app finds it whichever
		// provider it asks.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			shadowOf(lm).setProviderEnabled(provider, true);
			Location loc = new Location(provider);
			loc.setLatitude(lat);
			loc.setLongitude(lon);
			// A 20 m accuracy and the current wall and elapsed times make the location look fresh
			// to code that checks its age or accuracy.
			loc.setAccuracy(20);
			loc.setTime(System.currentTimeMillis());
			loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(loc);
		}
		settle(0);
	}

	/** Delivers a push message as GCM would. */
	public void push(String message) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// The package name as category addresses the GCM RECEIVE broadcast to this app.
		intent.addCategory(app.getPackageName());
		intent.putExtra("message", message);
		broadcast(intent);
	}

	public void broadcast(Intent intent) {
		// settle runs the receivers and whatever they start.
		app.sendBroadcast(intent);
		settle(0);
	}

	// ---- the home screen

	/** The system never gives a widget id twice (the app keeps its widgets by id for the process's life). */
	private static int lastWidgetId = 0;
	/**
	 * Widget ids this Phone has added, in order; screen() shows them and the update broadcast
	 * names them.
	 */
	private final List<Integer> widgets = new ArrayList<Integer>();

	/**
	 * Adds the app's widget to the home screen as a launcher does: binds a new widget id to the
	 * app's widget provider and opens the provider's configuration (APPWIDGET_CONFIGURE).
	 */
	public int addWidget() {
		PackageManager pm = app.getPackageManager();
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
		// Takes the first receiver in the app's package that listens for widget updates; an app
		// with none makes get(0) throw.
		ActivityInfo provider = pm.queryBroadcastReceivers(update, 0).get(0).activityInfo;
		// Pre-incremented from the static counter, so the first widget of a test run is 1 and the
		// next 2, across every Phone in the JVM.
		int id = ++lastWidgetId;
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(provider.packageName, provider.name);
		// Binding the id to the provider lets AppWidgetManager report it, and later the views the
		// app gives it.
		shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(id, info);
		widgets.add(id);
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(app.getPackageName());
		// The configure activity is resolved in the app's package and then addressed explicitly,
		// so start treats it as in-app.
		ActivityInfo activity = pm.resolveActivity(configure, 0).activityInfo;
		configure.setClassName(activity.packageName, activity.name);
		// The id extra tells the configure activity which widget it sets up.
		configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		open(configure);
		return id;
	}

	private int[] widgetIds() {
		// Unboxed into the int array that EXTRA_APPWIDGET_IDS takes.
		int[] ids = new int[widgets.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = widgets.get(i);
		return ids;
	}

	/** The views each widget on the home screen shows (null for one that has shown nothing yet). */
	List<View> widgetViews() {
		List<View> views = new ArrayList<View>();
		for (int id : widgets)
			views.add(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id));
		return views;
	}

	// ---- what the person sees

	/** The windows on screen, bottom first: the top activity, then dialogs. */
	List<View> windows() {
		List<View> roots = new ArrayList<View>();
		// The window manager's list of root views is read by reflection; it holds every window
		// added, in order, including those of covered activities.
		List<View> all = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		Activity top = current();
		// The top activity's decor goes first even if the window manager lists it after a dialog.
		View decor = top == null ? null : top.getWindow().getDecorView();
		if (decor != null && decor.isShown())
			roots.add(decor);
		for (View root : all) {
			// Decors of covered activities are left out, so a stopped activity is never shown or
			// searched.
			if (root != decor && root.isShown() && !belongsToOther(root))
				roots.add(root);
		}
		return roots;
	}

	private boolean belongsToOther(View root) {
		Activity top = current();
		// True only for the decor of an activity on the stack other than the top one; dialogs and
		// popups of any activity are kept.
		for (Screen s : stack) {
			Activity a = s.controller.get();
			if (a != top && root == a.getWindow().getDecorView())
				return true;
		}
		return false;
	}

	/** The view tree of the screen as text: one line per shown view with its class, id and text. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		Activity top = current();
		// The first line names the top activity's class and its title in quotes, or says the app
		// is closed.
		sb.append("== ").append(top == null ? "(app closed)" : top.getClass().getSimpleName());
		if (top != null && top.getTitle() != null)
			sb.append(" \"").append(top.getTitle()).append('"');
		sb.append('\n');
		List<View> roots = windows();
		for (int i = 0; i < roots.size(); i++) {
			if (i > 0)
				sb.append("-- window ").append(i).append(" (on top) --\n");
			dump(roots.get(i), 0, sb);
		}
		List<View> widgetViews = widgetViews();
		for (int i = 0; i < widgetViews.size(); i++) {
			// Widgets are printed after the windows, each under its id, even while the app is
			// open.
			sb.append("-- widget ").append(widgets.get(i)).append(" (home screen) --\n");
			if (widgetViews.get(i) != null)
				dump(widgetViews.get(i), 0, sb);
		}
		List<Toast> toasts = shadowOf(app).getShownToasts();
		// Only toasts shown since the previous call; their text is read from the shadow's private
		// text field.
		for (; toastsSeen < toasts.size(); toastsSeen++)
			sb.append("toast: ").append((String) ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text")).append('\n');
		notifications(sb);
		for (String o : outside)
			sb.append("sent to another app: ").append(o).append('\n');
		// Each outside intent is printed once; tests reading outsideIntents must do so before
		// calling screen().
		outside.clear();
		soundAndEvents(sb);
		return sb.toString();
	}

	/** The notifications in the status bar, newest first: id, title and text. */
	private void notifications(StringBuilder sb) {
		for (StatusBarNotification n : shownNotifications()) {
			Bundle extras = n.getNotification().extras;
			sb.append("notification ").append(n.getId()).append(": \"").append(extras.getCharSequence(Notification.EXTRA_TITLE))
					.append("\" \"").append(extras.getCharSequence(Notification.EXTRA_TEXT)).append("\"\n");
		}
	}

	private List<StatusBarNotification> shownNotifications() {
		List<StatusBarNotification> shown = new ArrayList<StatusBarNotification>(
				Arrays.asList(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()));
		// Sorted by post time, newest first, the order that notifications prints and
		// openNotification(-1) picks from.
		Collections.sort(shown, (a, b) -> Long.compare(b.getPostTime(), a.getPostTime()));
		return shown;
	}

	/** Taps the notification with this id (the newest when -1): its content intent runs, an auto-cancel one goes. */
	public void openNotification(int id) {
		for (StatusBarNotification n : shownNotifications()) {
			// With -1 the newest is taken; otherwise the first with a matching id.
			if (id != -1 && n.getId() != id)
				continue;
			Notification notification = n.getNotification();
			// Auto-cancel notifications are removed before their intent runs, as the status bar
			// does when one is tapped.
			if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
				((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(n.getTag(), n.getId());
			// The pending intent's saved intent runs: an activity one is opened on top of the
			// stack, any other kind goes out as a broadcast.
			Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
			if (shadowOf(notification.contentIntent).isActivityIntent())
				open(intent);
			else
				broadcast(intent);
			return;
		}
		throw new IllegalArgumentException("No notification " + (id == -1 ? "shown" : String.valueOf(id)));
	}

	private void dump(View v, int depth, StringBuilder sb) {
		// Hidden views and pager pages out of sight are skipped together with all their children.
		if (v.getVisibility() != View.VISIBLE || offPage(v))
			return;
		String id = idName(v);
		// Text comes from a TextView, or from page() for a web view; other views have none.
		String text = v instanceof TextView ? String.valueOf(((TextView) v).getText()) : v instanceof WebView ? page((WebView) v) : "";
		if (v instanceof EditText && text.isEmpty() && ((EditText) v).getHint() != null)
			text = "(" + ((EditText) v).getHint() + ")";
		CharSequence description = v.getContentDescription();
		// A view gets a line only with an id name, text, a content description or as a list; other
		// containers are not printed and their children stay at the same depth, keeping layout
		// wrappers out of the dump.
		boolean interesting = id != null || !text.isEmpty() || description != null || v instanceof AdapterView;
		int next = depth;
		if (interesting) {
			for (int i = 0; i < depth; i++)
				sb.append("  ");
			sb.append(v.getClass().getSimpleName());
			if (id != null)
				sb.append(" #").append(id);
			if (!text.isEmpty())
				sb.append(" \"").append(text.replace('\n', ' ')).append('"');
			if (description != null)
				sb.append(" [").append(description).append(']');
			if (v instanceof android.widget.CompoundButton && ((android.widget.CompoundButton) v).isChecked())
				sb.append(" [checked]");
			if (v instanceof android.widget.ProgressBar && !((android.widget.ProgressBar) v).isIndeterminate())
				sb.append(" [").append(((android.widget.ProgressBar) v).getProgress()).append(" of ").append(((android.widget.ProgressBar) v).getMax()).append(']');
			sb.append('\n');
			next = depth + 1;
		}
		// The map draws nothing, so what it holds is written as text under it.
		if (v instanceof MapView)
			mapContents(((MapView) v).getMap(), next, sb);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				dump(g.getChildAt(i), next, sb);
		}
	}

	/** The sound the device plays, and the analytics events logged since the last call. */
	private void soundAndEvents(StringBuilder sb) {
		// Only players started or paused are reported; the volume is the left channel as a
		// percentage, so 0.5 prints 50%.
		for (ShadowMediaPlayer p : players)
			if (p.getState() == ShadowMediaPlayer.State.STARTED || p.getState() == ShadowMediaPlayer.State.PAUSED)
				sb.append(String.format(Locale.US, "sound: %s %s at %.0f%% volume\n", p.getState() == ShadowMediaPlayer.State.STARTED ? "playing" : "paused",
						ReflectionHelpers.getField(p.getDataSource(), "dataSource"), p.getLeftVolume() * 100));
		// Events are the log entries of the analytics tag; eventsSeen keeps each one printed once.
		List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FlurryAgent");
		for (; eventsSeen < events.size(); eventsSeen++)
			sb.append("analytics: ").append(events.get(eventsSeen).msg).append('\n');
	}

	/** Whether v is a page of a view pager other than the one in sight. */
	private static boolean offPage(View v) {
		// Only direct children of a ViewPager count as pages; its decor children, such as title
		// strips, are always in sight.
		if (!(v.getParent() instanceof ViewPager) || ((ViewPager.LayoutParams) v.getLayoutParams()).isDecor)
			return false;
		// The page's position is read from a private layout-params field and compared with the
		// current item; a page at position 2 while item 0 is shown is off the page.
		return (int) ReflectionHelpers.getField(v.getLayoutParams(), "position") != ((ViewPager) v.getParent()).getCurrentItem();
	}

	/**
	 * What a web view shows, as the device's browser would: the address and the text of the page
	 * it loaded from there, or the text of the HTML it was given (the first 300 characters).
	 */
	private static String page(WebView w) {
		String url = w.getUrl(), html = null;
		// Without an address, the HTML of the last loadDataWithBaseURL is used.
		if (url == null && shadowOf(w).getLastLoadDataWithBaseURL() != null) {
			html = shadowOf(w).getLastLoadDataWithBaseURL().data;
		} else if (url != null && url.startsWith("http")) {
			try (InputStream in = open(url).getInputStream()) {
				html = new String(in.readAllBytes(), "UTF-8");
			} catch (IOException e) {
				// A failed fetch shows the exception in parentheses in place of the page text, so
				// the dump still completes.
				html = "(" + e + ")";
			}
		}
		// Html.fromHtml drops the tags, and each run of whitespace becomes one space.
		String text = html == null ? "" : Html.fromHtml(html).toString().replaceAll("\\s+", " ").trim();
		// Text longer than 300 characters is cut to its first 300 plus an ellipsis.
		text = text.length() > 300 ? text.substring(0, 300) + "…" : text;
		// A text size other than NORMAL is named first, such as (LARGER text).
		if (w.getSettings().getTextSize() != WebSettings.TextSize.NORMAL)
			text = "(" + w.getSettings().getTextSize() + " text) " + text;
		// The address, if any, comes first in angle brackets, so a fetched page reads as the
		// address in brackets followed by its text.
		return url == null ? text : "<" + url + "> " + text;
	}

	private static URLConnection open(String url) throws IOException {
		// Three-second connect and read timeouts keep an unreachable server from holding up the
		// run.
		URLConnection c = new URL(url).openConnection();
		c.setConnectTimeout(3000);
		c.setReadTimeout(3000);
		return c;
	}

	/**
	 * The device's media player opening a stream: a WAV plays for as long as its header says; a
	 * stream that cannot be opened fails as it starts.
	 */
	private static ShadowMediaPlayer.MediaInfo openStream(DataSource source) {
		String url = ReflectionHelpers.getField(source, "dataSource");
		try (InputStream in = open(url).getInputStream()) {
			// Reads the 44-byte WAV header little-endian; a shorter stream makes the reads below
			// throw, which leads to the broken case.
			ByteBuffer header = ByteBuffer.wrap(in.readNBytes(44)).order(ByteOrder.LITTLE_ENDIAN);
			// Duration in ms is the data size at offset 40 times 1000 over the byte rate at offset
			// 28: 88,200 bytes at 44,100 bytes per second gives 2000 ms.
			return new ShadowMediaPlayer.MediaInfo((int) (header.getInt(40) * 1000L / header.getInt(28)), 0);
		} catch (IOException | RuntimeException e) {
			ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(1000, 0);
			broken.scheduleErrorAtOffset(0, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, android.media.MediaPlayer.MEDIA_ERROR_IO);
			return broken;
		}
	}

	private String idName(View v) {
		int id = v.getId();
		// Ids whose top byte is zero do not come from a resource package and have no entry name,
		// so an id such as 5 is skipped.
		if (id == View.NO_ID || (id >>> 24) == 0)
			return null;
		try {
			return v.getResources().getResourceEntryName(id);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Saves the top window as a PNG; with the app closed, the home screen's widgets, one under another. */
	public void screenshot(File file) throws IOException {
		List<View> roots = windows();
		Bitmap bitmap;
		// No window means the app is closed, so the home screen's widgets are drawn instead.
		if (roots.isEmpty()) {
			int width = app.getResources().getDisplayMetrics().widthPixels, height = 0;
			for (View widget : widgetViews())
				if (widget != null) {
					// Each widget is measured to at most the display width with free height, then
					// laid out at its own size.
					widget.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
					widget.layout(0, 0, widget.getMeasuredWidth(), widget.getMeasuredHeight());
					roots.add(widget);
					height += widget.getHeight();
				}
			if (roots.isEmpty())
				throw new IllegalStateException("Nothing on screen");
			// The height is the widgets' total; max(1, ...) keeps the size positive, as
			// createBitmap requires.
			bitmap = Bitmap.createBitmap(width, Math.max(1, height), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			for (View widget : roots) {
				widget.draw(canvas);
				// Shifts the canvas down by the widget's height so the next one is drawn under it.
				canvas.translate(0, widget.getHeight());
			}
		} else {
			View base = roots.get(0);
			// The canvas takes the size of the bottom window, the activity's decor when one is
			// shown.
			bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			for (View root : roots) {
				int[] at = new int[2];
				// Each window is drawn at its own screen location, so a dialog lands over the
				// activity where it appears.
				root.getLocationOnScreen(at);
				canvas.save();
				canvas.translate(at[0], at[1]);
				root.draw(canvas);
				canvas.restore();
			}
		}
		try (OutputStream out = new FileOutputStream(file)) {
			// Quality 100 is passed, though PNG is lossless and ignores it.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * The shown view with this id name, else the one showing this text (or hint, or described by
	 * it); top window first.
	 * "NAME in TEXT" is the view with that id name in the list row showing TEXT.
	 */
	View find(String target) {
		// "NAME in TEXT": the view with that id name in the list row that shows TEXT
		int in = target.indexOf(" in ");
		// Splits at the first " in "; the text part goes through a full find of its own, so it may
		// itself use #N or scrolling.
		if (in > 0) {
			View shown = find(target.substring(in + 4));
			AdapterView<?> list = shown == null ? null : adapterViewOf(shown);
			// Null when the text is not found or does not sit inside a list.
			if (list == null)
				return null;
			View row = shown;
			while (row.getParent() != list)
				row = (View) row.getParent();
			return findById(row, target.substring(0, in));
		}
		List<View> roots = windows();
		// Reversing puts the top window first for every search below, the #N count included.
		Collections.reverse(roots);
		for (View root : roots) {
			// An id name anywhere on screen wins over any text match.
			View v = findById(root, target);
			if (v != null)
				return v;
		}
		// "image#3": the third shown view with that id name
		String[] nth = target.split("#(?=\\d+$)");
		if (nth.length > 1) {
			List<View> all = new ArrayList<View>();
			for (View root : roots)
				allById(root, nth[0], all);
			int n = Integer.parseInt(nth[1]);
			// The count is 1-based, top window first and depth-first within each; 0 or a number
			// past the views found gives null without trying text.
			return n >= 1 && n <= all.size() ? all.get(n - 1) : null;
		}
		for (View root : roots) {
			View v = findByText(root, target);
			if (v != null)
				return v;
		}
		// Widgets are searched by id name only, and only after all on-screen text.
		for (View widget : widgetViews()) {
			View v = widget == null ? null : findById(widget, target);
			if (v != null)
				return v;
		}
		// Not on screen: scroll the lists, as a person would, to the rows not shown yet.
		for (View root : roots) {
			for (AbsListView list : lists(root, new ArrayList<AbsListView>())) {
				for (int i = 0; i < list.getCount(); i++) {
					// Rows on screen were already searched; every other position is selected,
					// which scrolls the list there, and given 100 ms for its row to bind.
					if (i >= list.getFirstVisiblePosition() && i <= list.getLastVisiblePosition())
						continue;
					list.setSelection(i);
					settle(100);
					// Only text is matched after scrolling, and the list stays scrolled where the
					// view was found.
					View v = findByText(list, target);
					if (v != null)
						return v;
				}
			}
		}
		return null;
	}

	private static List<AbsListView> lists(View v, List<AbsListView> out) {
		// Collects shown lists depth-first, lists inside lists included.
		if (v.isShown() && v instanceof AbsListView)
			out.add((AbsListView) v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				lists(g.getChildAt(i), out);
		}
		return out;
	}

	private View findById(View v, String name) {
		if (v.getVisibility() != View.VISIBLE) // the roots are shown; a widget is shown on the home screen
			return null;
		// Depth-first: the first match in child order wins.
		if (name.equals(idName(v)))
			return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = findById(g.getChildAt(i), name);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private View findByText(View v, String text) {
		// Uses isShown, unlike findById, so a widget's views never match by text.
		if (!v.isShown())
			return null;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Text matches case-insensitively; an empty field matches by its hint.
			if (text.equalsIgnoreCase(String.valueOf(t.getText()))
					|| (t.getText().length() == 0 && t.getHint() != null && text.equalsIgnoreCase(t.getHint().toString())))
				return v;
		}
		// A content description matches the same way, case-insensitively.
		if (text.equalsIgnoreCase(String.valueOf(v.getContentDescription())))
			return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = findByText(g.getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private void allById(View v, String name, List<View> out) {
		// A hidden view, or any view under a hidden parent, is not counted.
		if (v.isShown() && name.equals(idName(v)))
			out.add(v);
		if (v.isShown() && v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				allById(((ViewGroup) v).getChildAt(i), name, out);
	}

	/** The list that v is a row of; a spinner's row is its button (a tap opens it). */
	private static AdapterView<?> adapterViewOf(View v) {
		for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
			// The nearest list ancestor wins; a spinner is passed over so a tap on its shown item
			// reaches the spinner as a plain click.
			if (p instanceof AdapterView && !(p instanceof android.widget.Spinner))
				return (AdapterView<?>) p;
		}
		return null;
	}

	/**
	 * The device as the app's phase-1 version left it: a SAF-T-Net account made on the alert
	 * service as that version made it (the app's web connector, its push token, the device's
	 * place), its credentials, and alerts on in "AlertConfiguration".
	 */
	public void phase1() throws IOException {
		// the phase-1 version made the account off the main thread, as GCM and the network need
		final IOException[] failed = new IOException[1];
		// The account is made on a new thread; its IOException is carried out through the array
		// and rethrown on the caller's thread.
		Thread made = new Thread(() -> {
			try {
				makePhase1Account();
			} catch (IOException e) {
				failed[0] = e;
			}
		});
		made.start();
		try {
			// join waits until the credentials and the preference are stored before settle lets
			// the app run.
			made.join();
		} catch (InterruptedException e) {
			// An interrupt is reported as an IOException, the one failure this method declares.
			throw new IOException(e);
		}
		if (failed[0] != null)
			throw failed[0];
		settle(0);
	}

	private void makePhase1Account() throws IOException {
		SybeMexApplication sybemex = (SybeMexApplication) app;
		BaronTextProducts.SaftnetAccountRequest params = new BaronTextProducts.SaftnetAccountRequest();
		params.platform = "C2DM";
		// A push token is registered with the sender resource and sent as the device token.
		params.deviceToken = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(app).register(app.getString(com.lanvira.wx.R.string.c2dm_sender_email));
		Location at = sybemex.getDeviceLocation();
		// Without a known device location the account is made at 0,0.
		params.lat = at == null ? 0 : at.getLatitude();
		params.lon = at == null ? 0 : at.getLongitude();
		BaronWebConnector.Request request = new BaronWebConnector.Request("saftnet/accounts");
		request.setParams(params);
		request.setServer(BaronWebConnector.TargetServer.MOBILE);
		request.setMethod(BaronWebConnector.Method.POST);
		// POSTs to the account path on the mobile server and parses the reply; its ids are stored
		// with the token as the app's alert credentials.
		BaronTextProducts.SaftnetAccountInfo info = sybemex.getBaronWebConnector().fetchJson(request, BaronTextProducts.SaftnetAccountInfo.class);
		sybemex.getPrefsDatabase().setAlertCredentials(app.getString(com.lanvira.wx.R.string.hostName), app.getString(com.lanvira.wx.R.string.baronKeystoreKey),
				new MyPrefsDatabase.AlertCredentials(info.saftnetId, info.noticeId, params.deviceToken));
		// commit writes the preference synchronously, so the flag is stored before the app looks
		// for it.
		app.getSharedPreferences("AlertConfiguration", Context.MODE_PRIVATE).edit().putBoolean("enabled", true).commit();
	}

	/**
	 * The alert service's subscribers as the stand-in server keeps them (status, push token, last
	 * ping, locations with their alert types), then its phase-1 accounts (status, last ping, places).
	 */
	public String subscribers() throws IOException {
		StringBuilder sb = new StringBuilder();
		// Reads the local server's subscriber list as JSON over HTTP.
		try (java.io.InputStream in = new java.net.URL("http://localhost:" + standin.server.StandInServer.HTTP_PORT + "/standin/subscribers").openStream()) {
			String text = new String(in.readAllBytes(), "UTF-8");
			JSONArray all = new JSONObject(text).getJSONArray("subscribers");
			for (int i = 0; i < all.length(); i++) {
				JSONObject s = all.getJSONObject(i);
				// A missing token or last ping prints as a dash.
				sb.append("subscriber ").append(s.getString("subscriber_id")).append(' ').append(s.getString("status"))
						.append(" token=").append(s.optString("delivery_token", "-")).append(" last_ping=").append(s.optString("last_ping", "-")).append('\n');
				JSONArray locations = s.getJSONArray("locations");
				for (int j = 0; j < locations.length(); j++) {
					JSONObject l = locations.getJSONObject(j);
					// location_value is a JSON string holding a GeoJSON point, whose coordinates
					// are longitude then latitude; they print latitude first, so [-86.59, 34.73]
					// gives 34.73,-86.59.
					JSONArray at = new JSONObject(l.getString("location_value")).getJSONArray("coordinates");
					// The subscribed alert types are joined by spaces with their JSON quotes
					// removed.
					sb.append("  location \"").append(l.getString("label")).append("\" ").append(at.getDouble(1)).append(',').append(at.getDouble(0))
							.append(l.getBoolean("active") ? " active" : " inactive").append(" subscribed=").append(l.getJSONArray("subscribed").join(" ").replace("\"", "")).append('\n');
				}
			}
			JSONArray accounts = new JSONObject(text).getJSONArray("accounts");
			for (int i = 0; i < accounts.length(); i++) {
				JSONObject a = accounts.getJSONObject(i);
				// An active value of 1 prints active, any other value inactive.
				sb.append("phase-1 account ").append(a.getInt("saftnetId")).append(a.getInt("active") == 1 ? " active" : " inactive")
						.append(" last_ping=").append(a.optString("pinged", "-"));
				JSONObject locations = a.getJSONObject("locations");
				// Each place name is followed by its values joined by commas, in the key order the
				// JSON object gives.
				for (java.util.Iterator<String> names = locations.keys(); names.hasNext();) {
					String name = names.next();
					sb.append(' ').append(name).append('=').append(locations.getJSONArray(name).join(","));
				}
				sb.append('\n');
			}
		} catch (JSONException e) {
			// Malformed JSON surfaces as an IOException, the checked exception run declares.
			throw new IOException(e);
		}
		return sb.toString();
	}

	// ---- the map (its stand-in draws nothing, so the screen says what it holds)

	private static final String[] MAP_TYPES = { "none", "normal", "satellite", "terrain", "hybrid" };
	/** At most this many objects of a kind are listed, then their count. */
	private static final int MAP_LIST = 12;

	/** The map page on screen, or null. */
	TiledProductsActivityBase mapPage() {
		Activity top = current();
		// Only a fragment activity can hold the map page, which is a visible fragment.
		if (!(top instanceof android.support.v4.app.FragmentActivity))
			return null;
		// The first visible fragment of the map page type is returned.
		for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) top).getSupportFragmentManager().getFragments())
			if (f instanceof TiledProductsActivityBase && f.isVisible())
				return (TiledProductsActivityBase) f;
		return null;
	}

	/**
	 * Camera and map type, the page's layers with their opacity, then the markers (a pin with its
	 * id and name, an open info window), lines, areas and ground overlays (a product's frame with its
	 * time), and the time lapse's frames.
	 */
	private void mapContents(GoogleMap map, int depth, StringBuilder sb) {
		// Two spaces per depth, built from a char array of NULs turned into spaces.
		String in = new String(new char[depth * 2]).replace('\0', ' ');
		CameraPosition camera = map.getCameraPosition();
		// MAP_TYPES is indexed by the map type constant, from 0 for none to 4 for hybrid.
		sb.append(in).append(String.format(Locale.US, "map: camera %s zoom %.1f, %s\n", place(camera.target), camera.zoom,
				MAP_TYPES[map.getMapType()]));
		TiledProductsActivityBase page = mapPage();
		// Without a page or its map object no layers are listed, and markers carry no pin details.
		List<Layer> layers = page == null || page.map == null ? new ArrayList<Layer>() : page.map.getLayersByType(Layer.class);
		for (Layer layer : layers) {
			sb.append(in).append("  layer ").append(layer.getClass().getSimpleName());
			if (layer instanceof TileProductLayer)
				sb.append(' ').append(((TileProductLayer) layer).getProductCode());
			sb.append(String.format(Locale.US, " opacity %.2f%s\n", layer.getOpacity(), layer.isVisible() ? "" : " (hidden)"));
		}
		List<String> lines = new ArrayList<String>();
		for (Marker m : map.getMarkers()) {
			// pinMarkerIndex maps a marker to its place pin, which supplies the pin's id and name.
			TiledProductsActivityBase.PlacePin pin = page == null ? null : page.pinMarkerIndex.get(m);
			lines.add("marker " + place(m.getPosition()) + (m.getTitle() == null ? "" : " \"" + m.getTitle() + "\"")
					+ (pin == null ? "" : " pin " + pin.id + " \"" + pin.name + "\"") + pinIcon(page, pin) + (m.isVisible() ? "" : " (hidden)")
					+ (m.isInfoWindowShown() ? " [info window]" : ""));
		}
		// list prints up to MAP_LIST entries and then empties lines, so the same list is reused
		// for each kind.
		list(lines, "markers", in, sb);
		for (Polyline l : map.getPolylines())
			lines.add("line of " + l.getPoints().size() + " points from " + place(l.getPoints().get(0)) + (l.isVisible() ? "" : " (hidden)"));
		list(lines, "lines", in, sb);
		for (Polygon a : map.getPolygons())
			lines.add("area of " + a.getPoints().size() + " points around " + place(a.getPoints().get(0)) + (a.isVisible() ? "" : " (hidden)"));
		list(lines, "areas", in, sb);
		for (GroundOverlay o : map.getGroundOverlays()) {
			String frame = "";
			// A ground overlay is matched to a product layer by equal z-index; when several match,
			// the last one's newest frame is shown.
			for (Layer layer : layers)
				if (layer instanceof TileProductLayer && layer.getZIndex() == o.getZIndex()
						&& ((TileProductLayer) layer).getNewestProductInstance() != null)
					frame = " " + ((TileProductLayer) layer).getProductCode() + " at " + ((TileProductLayer) layer).getNewestProductInstance().getTime();
			lines.add(String.format(Locale.US, "ground overlay%s over %s..%s, transparency %.2f%s", frame, place(o.getBounds().southwest),
					place(o.getBounds().northeast), o.getTransparency(), o.isVisible() ? "" : " (hidden)"));
		}
		// Time lapse frames are children of the map view that have a current frame; they are
		// listed with the ground overlays.
		if (page != null && page.mapFragment != null)
			for (int i = 0; i < page.mapFragment.getMapView().getChildCount(); i++) {
				View v = page.mapFragment.getMapView().getChildAt(i);
				if (v instanceof TileProductAnimationView && ((TileProductAnimationView) v).currentProductInstance != null)
					lines.add(String.format(Locale.US, "time lapse frame %s at %s, opacity %.2f",
							((TileProductLayer) ((TileProductAnimationView) v).getLayer()).getProductCode(),
							((TileProductAnimationView) v).currentProductInstance.getTime(), v.getAlpha()));
			}
		list(lines, "overlays", in, sb);
	}

	/** A tablet pin that shows the weather at its place: the weather icon drawn on it. */
	private String pinIcon(TiledProductsActivityBase page, TiledProductsActivityBase.PlacePin pin) {
		// Only on the tablet page and for a selected pin; the selected and pinIndex fields are
		// read by reflection.
		if (!(page instanceof TabletTiledProductsActivity) || pin == null || !(Boolean) ReflectionHelpers.getField(pin, "selected"))
			return "";
		// pinIndex holds a resource id, printed as its entry name.
		return " weather icon " + app.getResources().getResourceEntryName((Integer) ReflectionHelpers.getField(pin, "pinIndex"));
	}

	private static void list(List<String> lines, String kind, String in, StringBuilder sb) {
		// With 15 lines, twelve are printed and then (3 more markers).
		for (int i = 0; i < lines.size() && i < MAP_LIST; i++)
			sb.append(in).append("  ").append(lines.get(i)).append('\n');
		if (lines.size() > MAP_LIST)
			sb.append(in).append("  (").append(lines.size() - MAP_LIST).append(" more ").append(kind).append(")\n");
		lines.clear();
	}

	private static String place(LatLng p) {
		// Three decimals with Locale.US, so the separator is always a dot: 34.7300,-86.5900 prints
		// 34.730,-86.590.
		return String.format(Locale.US, "%.3f,%.3f", p.latitude, p.longitude);
	}

	/** map tap LAT LON | map press LAT LON (a long press) | map infowindow (taps the open info window). */
	private String map(String arg) {
		TiledProductsActivityBase page = mapPage();
		if (page == null || page.mapFragment == null)
			throw new IllegalStateException("No map on screen");
		// The GoogleMap is taken from the first child of the fragment's map view.
		GoogleMap map = ((MapView) page.mapFragment.getMapView().getChildAt(0)).getMap();
		// Splits on spaces or commas, so "tap 34.7,-86.6" and "tap 34.7 -86.6" both give three
		// parts.
		String[] a = arg.split("[\\s,]+");
		if (a[0].equals("infowindow")) {
			// Fails when the call reports that no info window was open.
			if (!map.clickInfoWindow())
				throw new IllegalStateException("No info window is open");
		} else if (a.length == 3 && (a[0].equals("tap") || a[0].equals("press"))) {
			LatLng at = new LatLng(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
			if (a[0].equals("tap"))
				map.tap(at);
			else
				map.longPress(at);
		} else {
			throw new IllegalArgumentException("map tap LAT LON | map press LAT LON | map infowindow");
		}
		settle(0);
		return "";
	}

	// ---- typed commands

	/**
	 * Runs one typed command and returns what it prints (may be empty):
	 * tap TARGET | type TARGET TEXT | enter TARGET | back | menu ITEM | location LAT LON | push MESSAGE |
	 * broadcast ACTION [KEY=VALUE...] | widget | wait SECONDS | screen | shot FILE.png | notification [ID] | subscribers | phase1 |
	 * slide TARGET VALUE | map tap LAT LON | map press LAT LON | map infowindow | open [KEY=VALUE...] | restart |
	 * network on|off | revoke
	 */
	public String run(String line) throws IOException {
		line = line.trim();
		// Blank lines and lines starting with # print nothing, so scripts can carry comments.
		if (line.isEmpty() || line.startsWith("#"))
			return "";
		// Only the first word is the command, matched case-insensitively; the rest is the argument
		// as typed.
		String[] parts = line.split("\\s+", 2);
		String cmd = parts[0].toLowerCase(Locale.US);
		String arg = parts.length > 1 ? parts[1] : "";
		switch (cmd) {
		case "tap":
			tap(arg);
			return "";
		case "type": {
			// The target is the first word, so it cannot hold spaces; the rest, spaces included,
			// is the text.
			String[] a = arg.split("\\s+", 2);
			type(a[0], a.length > 1 ? a[1] : "");
			return "";
		}
		case "enter":
			enter(arg);
			return "";
		case "back":
			back();
			return "";
		case "menu":
			menu(arg);
			return "";
		case "location": {
			// Takes LAT LON or LAT,LON.
			String[] a = arg.split("[\\s,]+");
			location(Double.parseDouble(a[0]), Double.parseDouble(a[1]));
			return "";
		}
		case "push":
			push(arg);
			return "";
		case "open": {
			// Another app or a notification opens the app's launcher with these extras.
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// Each KEY=VALUE becomes an extra by the rules of putExtra.
			for (String kv : arg.isEmpty() ? new String[0] : arg.split("\\s+"))
				putExtra(intent, kv.split("=", 2));
			open(intent);
			return "";
		}
		case "restart":
			restart();
			// restart prints the screen the app opens onto.
			return screen();
		case "network":
			// Anything but off turns the network on.
			network(!arg.equals("off"));
			return "";
		case "revoke":
			revokeKey();
			return "";
		case "broadcast": {
			String[] a = arg.split("\\s+");
			Intent intent = new Intent(a[0]);
			for (int i = 1; i < a.length; i++) {
				String[] kv = a[i].split("=", 2);
				// Broadcast extras are always strings; a bare KEY gets an empty value.
				intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
			}
			// The system names the widgets that an update is for.
			if (a[0].equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds());
			broadcast(intent);
			return "";
		}
		case "widget":
			// Prints the new widget's id, taken from the static counter.
			return "widget " + addWidget() + " added\n";
		case "wait":
			// Seconds may be fractional: wait 0.5 lets 500 ms pass, and no argument means one
			// second.
			settle((long) (Double.parseDouble(arg.isEmpty() ? "1" : arg) * 1000));
			return "";
		case "screen":
			return screen();
		case "subscribers":
			return subscribers();
		case "phase1":
			phase1();
			return "";
		case "notification":
			// With no argument the newest notification is opened.
			openNotification(arg.isEmpty() ? -1 : Integer.parseInt(arg));
			return "";
		case "map":
			return map(arg);
		case "slide": {
			String[] a = arg.split("\\s+", 2);
			// The value must be a whole number; a missing one makes parseInt throw.
			slide(a[0], Integer.parseInt(a.length > 1 ? a[1] : ""));
			return "";
		}
		case "shot":
			// With no file name the picture goes to screen.png in the working directory.
			screenshot(new File(arg.isEmpty() ? "screen.png" : arg));
			return "saved " + (arg.isEmpty() ? "screen.png" : arg) + "\n";
		default:
			throw new IllegalArgumentException("Unknown command: " + cmd
					+ " (tap, type, enter, slide, back, menu, location, push, broadcast, widget, wait, screen, shot, notification, subscribers, phase1, map, open, restart, network, revoke)");
		}
	}

	/** An extra as typed: a whole number as an int, @type/name as that resource's id, else text. */
	private void putExtra(Intent intent, String[] kv) {
		// A KEY with no = gets an empty string.
		String v = kv.length > 1 ? kv[1] : "";
		// Whole numbers become int extras, so count=3 gives 3, and one past the int range makes
		// parseInt throw; @string/title becomes that resource's id, or 0 if getIdentifier finds
		// none; anything else stays text.
		if (v.matches("-?\\d+"))
			intent.putExtra(kv[0], Integer.parseInt(v));
		else if (v.startsWith("@"))
			intent.putExtra(kv[0], app.getResources().getIdentifier(v.substring(1), null, app.getPackageName()));
		else
			intent.putExtra(kv[0], v);
	}
}
