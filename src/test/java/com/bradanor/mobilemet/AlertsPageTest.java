/*
 * Robolectric tests that drive the app's alert screens through the Phone helper. Each test
 * launches the app at a fixed position, types commands, and reads back the screen text. It then
 * checks both the server's subscriber records and the state a freshly built NotificationsManager
 * loads. setUp starts the server, clears the NotificationsManager and AlertStorageManager
 * singletons, and sets the keys from resources. nextStart clears the manager again, so assertions
 * read what was stored rather than what is in memory.
 */
package com.bradanor.mobilemet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanvira.wx.R;
import com.sybemex.bsalerts.bsalerts.Alert;
import com.sybemex.bsalerts.bsalerts.AlertDetailsActivity;
import com.sybemex.bsalerts.bsalerts.AlertPreferencesActivity;
import com.sybemex.bsalerts.bsalerts.AlertStorageManager;
import com.sybemex.bsalerts.bsalerts.AlertsContainerActivity;
import com.sybemex.bsalerts.bsalerts.NotificationsManager;
import com.sybemex.bsalerts.bsalerts.SettingsActivity;
import com.sybemex.bsalerts.bsalerts.StnLocation;
import com.sybemex.bsalerts.bsalerts.UniversalSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import standin.server.StandInServer;

/**
 * The alerts page and the module's screens (I5-I8, I14, I15), the push notification (G4) and the
 * phase-1 ping service (G3, G5), tried as a person would, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertsPageTest {
	/**
	 * The Robolectric application of the current test, used for resources, preferences and the
	 * module's singletons.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by each test through Phone.launch before run is used.
	 */
	Phone phone;

	/** The module's singletons outlive a test's Application: each test's start makes them anew. */
	@Before
	public void setUp() throws IOException {
		StandInServer.start();
		// Both are cleared before getInstance, so the manager below is built anew against this
		// test's application.
		ReflectionHelpers.setStaticField(NotificationsManager.class, "instance", null);
		ReflectionHelpers.setStaticField(AlertStorageManager.class, "instance", null);
		NotificationsManager manager = NotificationsManager.getInstance(app);
		// The app key, shared secret and push project number come from the same resources the app
		// uses.
		manager.setAppKey(app.getString(R.string.bsalerts_app_key));
		manager.setSharedSecret(app.getString(R.string.bsalerts_shared_secret));
		manager.setGcmProjectNumber(app.getString(R.string.gcm_project_number));
	}

	@After
	public void tearDown() {
		// Only defaultLocationsAreSearchedAddedDisabledAndDeleted sets this. Because static fields
		// persist between tests, resetting it keeps the custom-locations layout for the others.
		UniversalSettings.defaultLocationsLayout = false;
	}

	/** Runs typed commands as the start command does; returns what they print. */
	String run(String... lines) throws IOException {
		StringBuilder out = new StringBuilder();
		// Each command's output is appended in order, so a caller can search the combined text of
		// several steps.
		for (String line : lines)
			out.append(phone.run(line));
		return out.toString();
	}

	/** Opens the app in Huntsville, turns alerts on in Alert settings and opens this tab of the Alerts page. */
	String alertsOn(String tab) throws IOException {
		// The position is given as {latitude, longitude}.
		phone = Phone.launch(new double[] { 34.73, -86.59 });
		// Accepts the start dialog, opens Alerts, flips the switch in Alert settings, goes back
		// and picks the tab. The returned text ends with the output of the screen command.
		return run("wait 3", "tap Accept", "menu home", "tap Alerts", "wait 2", "menu Alert settings",
				"tap settings_enable_alerts_switch", "wait 3", "back", "wait 2", "tap " + tab, "wait 2", "screen");
	}

	/** The stand-in's record of this device's subscriber: its line and its locations' lines. */
	String subscriber() throws IOException {
		String all = phone.subscribers();
		// The record is located by this device's subscription id from NotificationsManager, so
		// other subscribers' lines are ignored.
		int at = all.indexOf("subscriber " + NotificationsManager.getInstance(app).getSubscriptionId());
		int end = all.indexOf("\n", at);
		// Continuation lines begin with a newline and two spaces, and the loop extends end over
		// them. For example, "subscriber 7\n  \"Home\" ...\nsubscriber 8" stops before "subscriber
		// 8".
		while (all.startsWith("\n  ", end))
			end = all.indexOf("\n", end + 1);
		return all.substring(at, end);
	}

	/** The module's state as the app's next start loads it. */
	NotificationsManager nextStart() {
		// Only the manager is cleared, so its state comes from what it stored, while
		// AlertStorageManager keeps its instance.
		ReflectionHelpers.setStaticField(NotificationsManager.class, "instance", null);
		return NotificationsManager.getInstance(app);
	}

	@Test
	public void customLocationsAreAddedEditedAndDeleted() throws IOException {
		String locations = alertsOn("Locations");
		// Before any location is added, the tab lists the current-location row, already checked
		// once alerts are turned on.
		assertTrue(locations, locations.contains("\"Location Services\"\n"));
		assertTrue(locations.contains("#current_loc_checkbox [checked]"));
		// Done with an address but no name stops at the name check and shows that check's toast.
		assertTrue(run("tap Add location", "type address_field 100 Monroe Street, Huntsville, AL", "menu Done", "screen")
				.contains("toast: Please enter a location name"));
		// The add screen is still open, so typing the name and pressing Done saves Home. Office is
		// then added and edited to gain a phone, Home is deleted, and the current-location box is
		// cleared.
		run("type location_name_field Home", "menu Done", "wait 2", "tap Add location", "type location_name_field Office",
				"type address_field 35758", "menu Done", "wait 2", "tap Office", "type phone_field 555-0199", "menu Done", "wait 2",
				"tap location_delete in Home", "wait 2", "tap current_loc_checkbox", "wait 2");
		String server = subscriber();
		// Office is kept with the point geocoded from its ZIP code and stays active.
		assertTrue(server, server.contains("\"Office\" 34.6993,-86.7483 active"));
		// Neither the deleted Home nor the current-location entry, which is named mobile, remains
		// on the server.
		assertFalse(server.contains("\"Home\"") || server.contains("\"mobile\""));
		// The phone is kept only on the device, so it is checked in the reloaded manager rather
		// than on the server.
		assertEquals("555-0199", nextStart().getLocationWithName("Office").getPhone());
	}

	@Test
	@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
	public void tabletFormPlacesTheAddressOnTheMapWithAPhoto() throws IOException {
		alertsOn("Locations");
		// Here a photo is taken first, and the address is submitted with enter and the form's Done
		// button rather than the menu item.
		run("tap ivImage", "tap Take Photo", "type location_name_field Home",
				"type address_field 100 Monroe Street, Huntsville, AL", "enter address_field", "tap Done", "wait 2");
		assertTrue(subscriber().contains("\"Home\" 34.732,-86.5891 active"));
		run("tap Add location", "tap ivImage", "tap Choose from Library", "type location_name_field Office",
				"type address_field 35758", "enter address_field", "tap Done", "wait 2");
		// Images are read back through the reloaded manager's locations, which BitmapManager keys
		// by uuid.
		StnLocation home = nextStart().getLocationWithName("Home");
		assertTrue(home.getImage(app).getWidth() > 0);
		assertTrue(nextStart().getLocationWithName("Office").getImage(app).getWidth() > 0);
	}

	@Test
	public void defaultLocationsAreSearchedAddedDisabledAndDeleted() throws IOException {
		// Switches the locations tab to the search layout; tearDown resets it.
		UniversalSettings.defaultLocationsLayout = true;
		alertsOn("Locations");
		// One location is found by a name prefix and one by a ZIP code, each picked from the
		// results.
		run("type searchview hun", "wait 2", "tap Huntsville, AL", "wait 2", "type searchview 73160", "wait 2", "tap Moore, OK", "wait 2");
		assertTrue(subscriber().contains("\"Moore, OK\" 35.3395,-97.4867 active"));
		String shown = run("tap alert_switch in Moore, OK", "wait 2", "tap location_delete in Huntsville, AL", "wait 2", "screen");
		// Moore still shows with its switch, now without [checked], and Huntsville is gone.
		assertTrue(shown, shown.contains("\"Moore, OK\"\n              SwitchCompat #alert_switch\n"));
		assertFalse(shown.contains("Huntsville, AL"));
		String server = subscriber();
		// Switching a location off removes it from the server too, so neither name appears there.
		assertFalse(server, server.contains("Moore") || server.contains("Huntsville"));
		// The switched-off location stays stored on the device, with isEnabled false.
		assertFalse(nextStart().getLocationWithName("Moore, OK").isEnabled());
	}

	@Test
	public void alertTypesAreChosenForTheLocations() throws IOException {
		String preferences = alertsOn("Preferences");
		// In this layout the preferences list has a checkbox per alert type but no per-location
		// switch.
		assertFalse(preferences, preferences.contains("#alert_switch"));
		assertTrue(preferences.contains("\"Tornado Warning\"\n            AppCompatCheckBox #alert_type_toggle [checked]"));
		// Tapping two types changes their subscriptions, and the server then lists the codes still
		// subscribed.
		run("tap alert_type_toggle in Excessive Heat Warning", "tap alert_type_toggle in Flash Flood Warning", "wait 2");
		assertTrue(subscriber().contains("active subscribed=tw tsw ssa dsa"));
		// The reloaded current-location entry, named mobile, keeps the dsa subscription.
		assertTrue(nextStart().getLocationWithName("mobile").getSubscriptions().get("dsa").isSubscribed());
	}

	@Test
	public void inboxShowsOpensSharesCallsAndDeletesAlerts() throws IOException {
		alertsOn("Locations");
		// A location with a phone number gives the phone button something to dial later.
		run("tap Add location", "type location_name_field Home", "type address_field 35801", "type phone_field 555-0100", "menu Done", "wait 2");
		// An alert issued eight days ago is stored directly, so the inbox holds one old alert
		// beside the server's current ones.
		Alert old = new Alert();
		old.setAlertId("old");
		old.setCode("ffw");
		old.setLocationNames(Arrays.asList("Home"));
		old.setIssueDate(new Date(System.currentTimeMillis() - Duration.ofDays(8).toMillis()));
		AlertStorageManager.getInstance(app).updateAlertOrAdd(old);

		String inbox = run("tap Inbox", "wait 3", "screen");
		// The order is today's Tornado Warning first, then the Recent heading, then the older
		// Flash Flood Warning.
		assertTrue(inbox, inbox.indexOf("\"Tornado Warning\"") < inbox.indexOf("\"Recent\"")
				&& inbox.indexOf("\"Recent\"") < inbox.indexOf("\"Flash Flood Warning\""));
		assertTrue(run("tap Tornado Warning", "screen").contains("A tornado warning is in effect for Madison County."));
		// Tapping an alert opens AlertDetailsActivity with its full text.
		assertTrue(phone.current() instanceof AlertDetailsActivity);
		// Share and phone start outside intents, which are checked by their encoded text and tel
		// URI.
		run("back", "tap share_button in Tornado Warning", "tap phone_button in Flash Flood Warning");
		assertTrue(phone.outsideIntents().toString().contains("A%20Tornado%20Warning%20was%20issued"));
		assertTrue(phone.outsideIntents().toString().contains("tel:555-0100"));
		// Deleting with the checkbox ticked empties storage and sets the deleteAfter7Days
		// preference.
		run("tap delete_alerts_checkbox", "tap delete_button in Tornado Warning");
		assertTrue(AlertStorageManager.getInstance(app).getAlerts().isEmpty());
		assertTrue(app.getSharedPreferences("com.sybemex.bsalerts.bsalerts", Context.MODE_PRIVATE).getBoolean("deleteAfter7Days", false));
		// In Houston the Flood Watch is titled by its own type, beside the Flash Flood Warning.
		inbox = run("tap Locations", "tap Add location", "type location_name_field Office", "type address_field 77002", "menu Done",
				"wait 2", "tap Inbox", "wait 3", "screen");
		assertTrue(inbox, inbox.contains("#alert_type_text_view \"Flood Watch\"") && inbox.contains("#alert_type_text_view \"Flash Flood Warning\""));
	}

	@Test
	public void pushOpensTheAlertsPageOnItsInbox() throws IOException {
		alertsOn("Locations");
		// The push posts notification 28193, whose text carries the message.
		String shown = run("push Tornado Warning for Home", "screen");
		assertTrue(shown, shown.contains("notification 28193: \"Lanvira Weather\" \"Tornado Warning for Home\""));
		// Its content intent must be an immutable PendingIntent.
		assertTrue(shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(28193).contentIntent).isImmutable());
		// Opening the notification lands on the host activity with the Tornado Warning in its
		// inbox, and the notification is gone afterwards.
		String inbox = run("notification", "wait 3", "screen");
		assertTrue(inbox, inbox.startsWith("== MobileMetActivity") && inbox.contains("#alert_type_text_view \"Tornado Warning\""));
		assertFalse(inbox.contains("notification 28193"));
	}

	@Test
	public void modulePushReceiverOpensTheAlertsContainer() throws IOException {
		alertsOn("Locations");
		// A push with no message (as a deleted-messages notice is) still reaches the receiver.
		new com.sybemex.bsalerts.bsalerts.IntentReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE"));
		// The second push carries the message extra that the notification shows.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Tornado Warning for Home");
		new com.sybemex.bsalerts.bsalerts.IntentReceiver().onReceive(app, push);
		// Here opening the notification starts AlertsContainerActivity rather than the host
		// activity.
		String inbox = run("notification", "wait 2", "tap Inbox", "wait 3", "screen");
		assertTrue(inbox, inbox.startsWith("== AlertsContainerActivity") && inbox.contains("#alert_type_text_view \"Tornado Warning\""));
	}

	@Test
	public void hostScreensTurnAlertsOnAndShowTheAlertTypes() throws IOException {
		phone = Phone.launch(new double[] { 34.73, -86.59 });
		// The container is opened directly, so its settings switch is on screen at once.
		phone.open(new Intent(app, AlertsContainerActivity.class));
		run("tap settings_enable_alerts_switch", "wait 3");
		// After alerts are enabled, the Preferences tab text appears.
		assertTrue(run("screen").contains("#textView \"Preferences\""));
		run("menu Settings");
		assertTrue(phone.current() instanceof SettingsActivity);
		assertTrue(run("screen").contains("#settings_enable_alerts_switch [checked]"));
		// AlertPreferencesActivity opened on its own also lists the alert types.
		phone.open(new Intent(app, AlertPreferencesActivity.class));
		assertTrue(run("wait 2", "screen").contains("\"Tornado Warning\""));
	}

	@Test
	public void upgradeRestartsThePingServiceOfAPhase1User() throws IOException {
		phone = Phone.launch(new double[] { 34.73, -86.59 });
		// After the phase1 command, the broadcast that a package upgrade sends is delivered.
		run("wait 3", "phase1", "broadcast android.intent.action.MY_PACKAGE_REPLACED", "wait 2");
		// The account id is read from the app's preferences under the keystore key plus
		// ".saftnetId", or -1 when absent.
		int account = app.getSharedPreferences(app.getString(R.string.hostName), Context.MODE_PRIVATE)
				.getInt(app.getString(R.string.baronKeystoreKey) + ".saftnetId", -1);
		String accounts = phone.subscribers();
		// The server's record for that account must show it active with last_ping=2.
		assertTrue(accounts, accounts.contains("phase-1 account " + account + " active last_ping=2"));
	}

	@Test
	public void pingServicePingsWeekly() throws IOException {
		phone = Phone.launch(new double[] { 34.73, -86.59 });
		run("wait 3", "phase1");
		// The service is built directly, so its lastPingTime field can be read and set.
		LocationUpdateService service = Robolectric.buildService(LocationUpdateService.class).create().get();
		phone.settle(0);
		long first = service.lastPingTime;
		assertTrue(first > 0);
		// An hour later no new ping is recorded, because a week has not passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		phone.settle(0);
		assertEquals(first, service.lastPingTime);
		// Moving the last ping a week back makes the next hourly check due, so lastPingTime
		// advances.
		service.lastPingTime = first - Duration.ofDays(7).toMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		phone.settle(0);
		assertTrue(service.lastPingTime >= first);
	}
}
