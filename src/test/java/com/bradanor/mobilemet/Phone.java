package com.bradanor.mobilemet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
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
		final ActivityController<? extends Activity> controller;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	final Application app = RuntimeEnvironment.getApplication();
	private final List<Screen> stack = new ArrayList<Screen>();
	private final List<String> outside = new ArrayList<String>();
	private int toastsSeen = 0;

	/** Opens the app from the launcher, on a device that does not know where it is yet. */
	public static Phone launch() {
		return launch(null);
	}

	/** Opens the app from the launcher on a device that knows it is at latLon (lat, lon), or nowhere. */
	public static Phone launch(double[] latLon) {
		Phone phone = new Phone();
		if (latLon != null)
			phone.location(latLon[0], latLon[1]);
		return phone.open(phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName()));
	}

	/** Starts the activity of this intent, as a notification or the widget would. */
	public Phone open(Intent intent) {
		start(intent, -1);
		settle(0);
		return this;
	}

	/** The activity on top, or null when the app has closed. */
	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** The intents the app sent to other apps (browser, mail, share...). */
	public List<String> outsideIntents() {
		return outside;
	}

	private void start(Intent intent, int requestCode) {
		if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
			outside.add(intent.toUri(0));
			return;
		}
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Activity top = current();
		if (top != null)
			stack.get(stack.size() - 1).controller.pause();
		stack.add(new Screen(Robolectric.buildActivity(cls, intent).setup(), requestCode));
		if (top != null && !top.isFinishing())
			controllerOf(top).stop();
	}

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
		boolean changed = false;
		ShadowLooper.idleMainLooper();
		for (Screen s : new ArrayList<Screen>(stack)) {
			ShadowActivity.IntentForResult next;
			while ((next = shadowOf(s.controller.get()).getNextStartedActivityForResult()) != null) {
				start(next.intent, next.requestCode);
				changed = true;
			}
		}
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			startService(service);
			changed = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen s = stack.get(i);
			Activity a = s.controller.get();
			if (!a.isFinishing())
				continue;
			boolean wasTop = i == stack.size() - 1;
			s.controller.pause().stop().destroy();
			stack.remove(i);
			changed = true;
			if (wasTop && !stack.isEmpty()) {
				Screen below = stack.get(stack.size() - 1);
				if (s.requestCode >= 0) {
					shadowOf(below.controller.get()).receiveResult(s.controller.getIntent(),
							shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				}
				below.controller.restart().resume();
			}
		}
		return changed;
	}

	private final List<Service> services = new ArrayList<Service>();

	private void startService(Intent intent) {
		try {
			Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			for (Service running : services) {
				if (running.getClass() == cls) {
					running.onStartCommand(intent, 0, services.size() + 1);
					return;
				}
			}
			Service s = Robolectric.buildService(cls, intent).create().startCommand(0, services.size() + 1).get();
			services.add(s);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lets ms of clock time pass (in steps of at most a second) and waits, in real time, for the
	 * work the app runs on background threads to post back, until the main thread stays idle.
	 */
	public void settle(long ms) {
		long step = 1000;
		for (long passed = 0; passed < ms; passed += step) {
			ShadowLooper.idleMainLooper(Math.min(step, ms - passed), TimeUnit.MILLISECONDS);
			waitForBackground();
			pump();
		}
		waitForBackground();
		while (pump())
			waitForBackground();
	}

	private void waitForBackground() {
		int quiet = 0;
		long deadline = System.currentTimeMillis() + 20000;
		while (quiet < 4 && System.currentTimeMillis() < deadline) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			ShadowLooper main = shadowOf(Looper.getMainLooper());
			if (main.isIdle()) {
				quiet++;
			} else {
				quiet = 0;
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
		AdapterView<?> list = adapterViewOf(v);
		// A button in a row, or a row with its own click listener, takes the tap itself.
		View row = v;
		while (list != null && !row.isClickable() && row.getParent() != list)
			row = (View) row.getParent();
		if (list != null && list != v && !row.isClickable()) {
			int position = list.getPositionForView(row);
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		} else {
			View clickable = v;
			while (!clickable.isClickable() && clickable.getParent() instanceof View)
				clickable = (View) clickable.getParent();
			clickable.performClick();
		}
		settle(0);
	}

	/** Drags the slider (SeekBar) with this id name to percent of its range. */
	public void slide(String target, int percent) {
		View v = find(target);
		if (!(v instanceof android.widget.SeekBar))
			throw new IllegalArgumentException("No slider: " + target);
		android.widget.SeekBar bar = (android.widget.SeekBar) v;
		bar.setProgress(bar.getMax() * percent / 100);
		settle(0);
	}

	/** Types text into the field with this id name (or hint). */
	public void type(String target, String text) {
		View v = find(target);
		if (!(v instanceof EditText))
			throw new IllegalArgumentException("No field: " + target);
		((EditText) v).setText(text);
		settle(0);
	}

	/** Presses Back: an open dialog takes it first, else the top activity. */
	public void back() {
		Activity top = current();
		List<View> roots = windows();
		View window = roots.isEmpty() ? null : roots.get(roots.size() - 1);
		if (top != null && window != null && window != top.getWindow().getDecorView()) {
			window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
			window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		} else if (top != null)
			top.onBackPressed();
		settle(0);
	}

	/** Opens the options menu and chooses the item with this title or id name ("home" is the up button). */
	public void menu(String item) {
		Activity top = current();
		Menu menu = new RoboMenu(top);
		top.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		top.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		MenuItem chosen = null;
		if (item.equals("home")) {
			chosen = new RoboMenuItem(android.R.id.home);
		} else {
			for (int i = 0; i < menu.size(); i++) {
				MenuItem m = menu.getItem(i);
				String idName = m.getItemId() == 0 ? "" : top.getResources().getResourceEntryName(m.getItemId());
				if (item.equalsIgnoreCase(String.valueOf(m.getTitle())) || item.equals(idName))
					chosen = m;
			}
		}
		if (chosen == null)
			throw new IllegalArgumentException("No menu item: " + item + " in " + menuTitles(menu));
		top.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, chosen);
		settle(0);
	}

	private static String menuTitles(Menu menu) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++)
			titles.add(String.valueOf(menu.getItem(i).getTitle()));
		return titles.toString();
	}

	// ---- the device

	/** Moves the device to lat, lon (GPS and network fixes). */
	public void location(double lat, double lon) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			shadowOf(lm).setProviderEnabled(provider, true);
			Location loc = new Location(provider);
			loc.setLatitude(lat);
			loc.setLongitude(lon);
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
		intent.addCategory(app.getPackageName());
		intent.putExtra("message", message);
		broadcast(intent);
	}

	public void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		settle(0);
	}

	// ---- what the person sees

	/** The windows on screen, bottom first: the top activity, then dialogs. */
	List<View> windows() {
		List<View> roots = new ArrayList<View>();
		List<View> all = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		Activity top = current();
		View decor = top == null ? null : top.getWindow().getDecorView();
		if (decor != null && decor.isShown())
			roots.add(decor);
		for (View root : all) {
			if (root != decor && root.isShown() && !belongsToOther(root))
				roots.add(root);
		}
		return roots;
	}

	private boolean belongsToOther(View root) {
		Activity top = current();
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
		List<Toast> toasts = shadowOf(app).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++)
			sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		for (String o : outside)
			sb.append("sent to another app: ").append(o).append('\n');
		outside.clear();
		return sb.toString();
	}

	private void dump(View v, int depth, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String id = idName(v);
		String text = v instanceof TextView ? String.valueOf(((TextView) v).getText()) : "";
		if (v instanceof EditText && text.isEmpty() && ((EditText) v).getHint() != null)
			text = "(" + ((EditText) v).getHint() + ")";
		boolean interesting = id != null || !text.isEmpty() || v instanceof AdapterView;
		int next = depth;
		if (interesting) {
			for (int i = 0; i < depth; i++)
				sb.append("  ");
			sb.append(v.getClass().getSimpleName());
			if (id != null)
				sb.append(" #").append(id);
			if (!text.isEmpty())
				sb.append(" \"").append(text.replace('\n', ' ')).append('"');
			if (v instanceof android.widget.CompoundButton && ((android.widget.CompoundButton) v).isChecked())
				sb.append(" [checked]");
			sb.append('\n');
			next = depth + 1;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				dump(g.getChildAt(i), next, sb);
		}
	}

	private String idName(View v) {
		int id = v.getId();
		if (id == View.NO_ID || (id >>> 24) == 0)
			return null;
		try {
			return v.getResources().getResourceEntryName(id);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Saves the top window as a PNG. */
	public void screenshot(File file) throws IOException {
		List<View> roots = windows();
		if (roots.isEmpty())
			throw new IllegalStateException("Nothing on screen");
		View base = roots.get(0);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View root : roots) {
			int[] at = new int[2];
			root.getLocationOnScreen(at);
			canvas.save();
			canvas.translate(at[0], at[1]);
			root.draw(canvas);
			canvas.restore();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The shown view with this id name, else the one showing this text (or hint); top window first. */
	View find(String target) {
		List<View> roots = windows();
		Collections.reverse(roots);
		for (View root : roots) {
			View v = findById(root, target);
			if (v != null)
				return v;
		}
		for (View root : roots) {
			View v = findByText(root, target);
			if (v != null)
				return v;
		}
		// Not on screen: scroll the lists, as a person would, to the rows not shown yet.
		for (View root : roots) {
			for (AbsListView list : lists(root, new ArrayList<AbsListView>())) {
				for (int i = 0; i < list.getCount(); i++) {
					if (i >= list.getFirstVisiblePosition() && i <= list.getLastVisiblePosition())
						continue;
					list.setSelection(i);
					settle(100);
					View v = findByText(list, target);
					if (v != null)
						return v;
				}
			}
		}
		return null;
	}

	private static List<AbsListView> lists(View v, List<AbsListView> out) {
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
		if (!v.isShown())
			return null;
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
		if (!v.isShown())
			return null;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			if (text.equalsIgnoreCase(String.valueOf(t.getText()))
					|| (t.getText().length() == 0 && t.getHint() != null && text.equalsIgnoreCase(t.getHint().toString())))
				return v;
		}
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

	private static AdapterView<?> adapterViewOf(View v) {
		for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
			if (p instanceof AdapterView)
				return (AdapterView<?>) p;
		}
		return null;
	}

	// ---- typed commands

	/**
	 * Runs one typed command and returns what it prints (may be empty):
	 * tap TARGET | type TARGET TEXT | slide TARGET PERCENT | back | menu ITEM | location LAT LON | push MESSAGE |
	 * broadcast ACTION [KEY=VALUE...] | wait SECONDS | screen | shot FILE.png
	 */
	public String run(String line) throws IOException {
		line = line.trim();
		if (line.isEmpty() || line.startsWith("#"))
			return "";
		String[] parts = line.split("\\s+", 2);
		String cmd = parts[0].toLowerCase(Locale.US);
		String arg = parts.length > 1 ? parts[1] : "";
		switch (cmd) {
		case "tap":
			tap(arg);
			return "";
		case "type": {
			String[] a = arg.split("\\s+", 2);
			type(a[0], a.length > 1 ? a[1] : "");
			return "";
		}
		case "slide": {
			String[] a = arg.split("\\s+");
			slide(a[0], Integer.parseInt(a[1]));
			return "";
		}
		case "back":
			back();
			return "";
		case "menu":
			menu(arg);
			return "";
		case "location": {
			String[] a = arg.split("[\\s,]+");
			location(Double.parseDouble(a[0]), Double.parseDouble(a[1]));
			return "";
		}
		case "push":
			push(arg);
			return "";
		case "broadcast": {
			String[] a = arg.split("\\s+");
			Intent intent = new Intent(a[0]);
			for (int i = 1; i < a.length; i++) {
				String[] kv = a[i].split("=", 2);
				intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
			}
			broadcast(intent);
			return "";
		}
		case "wait":
			settle((long) (Double.parseDouble(arg.isEmpty() ? "1" : arg) * 1000));
			return "";
		case "screen":
			return screen();
		case "shot":
			screenshot(new File(arg.isEmpty() ? "screen.png" : arg));
			return "saved " + (arg.isEmpty() ? "screen.png" : arg) + "\n";
		default:
			throw new IllegalArgumentException("Unknown command: " + cmd
					+ " (tap, type, slide, back, menu, location, push, broadcast, wait, screen, shot)");
		}
	}
}
