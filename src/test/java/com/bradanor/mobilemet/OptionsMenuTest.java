/*
 * Walks every options-menu item through Phone, once on the default screen and once on a wide
 * landscape tablet configuration. Items that open in-app screens or dialogs are checked by the top
 * activity or fragment and closed with Back. Contact support and Share leave the app, so their
 * intents are read from outsideIntents and the screenshot file is checked on external storage.
 */
package com.bradanor.mobilemet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.app.DialogFragment;

import com.sybemex.bsalerts.bsalerts.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** A5: each item of the options menu opens its screen, or hands the mail or screenshot to another app. */
@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {
	@Test
	public void everyItemOpensItsScreen() {
		openEveryItem();
	}

	@Test
	@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
	public void everyTabletItemOpensItsScreen() {
		openEveryItem();
	}

	private static void openEveryItem() {
		Phone phone = Phone.launch(new double[] { 34.73, -86.59 });
		phone.settle(2000);
		phone.tap("Accept");
		MobileMetActivity shell = (MobileMetActivity) phone.current();
		SybeMexApplication app = (SybeMexApplication) phone.app;

		phone.menu("Places");
		assertTrue(phone.current() instanceof PlacesChooserActivity);
		phone.back();
		phone.menu("Units");
		// Units shows a dialog fragment tagged prefs_dialog_popup rather than a new activity, so
		// it is looked up in the fragment manager.
		assertTrue(shell.getSupportFragmentManager().findFragmentByTag("prefs_dialog_popup") instanceof PrefsDialog);
		phone.back();
		phone.menu("Help");
		assertEquals("http://localhost:18080/help.html", webDialogUrl(shell));
		// screen() renders a web view as its address in angle brackets followed by the page text;
		// it also empties outsideIntents, so it must run before the mail item.
		assertTrue(phone.screen().contains("<http://localhost:18080/help.html> Help "));
		phone.back();
		phone.menu("About");
		assertEquals("http://localhost:18080/about.html", webDialogUrl(shell));
		assertTrue(phone.screen().contains("<http://localhost:18080/about.html> About "));
		phone.back();

		phone.menu("Contact support");
		String mail = phone.outsideIntents().remove(0);
		assertTrue(mail, mail.contains("mailto:support@weather.example"));
		// The first element of the stored auth entry is the key that the mail body must carry,
		// percent-encoded after its label.
		String key = app.getPrefsDatabase().getAuth(app.getString(R.string.server_id), app.getString(R.string.bsalerts_app_key)).first;
		assertTrue(mail, mail.contains("User%20ID%3A%20" + key));
		phone.menu("Share");
		String share = phone.outsideIntents().remove(0);
		assertTrue(share, share.contains("type=image/jpeg"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/data/com.lanvira.wx/files/screenshot.jpeg").length() > 0);

		phone.menu("home");
		phone.tap("Alerts");
		phone.menu("home");
		phone.menu("Alert settings");
		assertTrue(phone.current() instanceof SettingsActivity);
	}

	private static String webDialogUrl(MobileMetActivity shell) {
		DialogFragment web = (DialogFragment) shell.getSupportFragmentManager().findFragmentByTag("www");
		assertTrue(web.getDialog().isShowing());
		return web.getArguments().getString("url");
	}
}
