package com.bradanor.mobilemet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A2: the launcher shows its splash, then opens the shell and passes on its deep-link extras. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Test
	public void splashThenShellWithTheRequestedTabAndPopup() {
		Intent deepLink = new Intent(RuntimeEnvironment.getApplication(), LandingPageActivity.class)
				.putExtra("requestedPopupMessage", R.string.alerts_info_tab);
		Phone phone = new Phone().open(deepLink);
		assertTrue(phone.current() instanceof LandingPageActivity);
		assertNotNull(phone.find("Loading…"));

		phone.settle(2000);
		FragmentActivity shell = (FragmentActivity) phone.current();
		assertTrue(shell instanceof MobileMetActivity);
		// The popup the link asked for is the alerts information dialog.
		assertNotNull(phone.find(shell.getString(R.string.alerts_info_tab_desc)));

		// A link to a tab opens the shell on that tab, with its cookie, without the splash.
		// (Back closes the popup, once the terms are accepted, and then the shell.)
		phone.tap("Accept");
		phone.back();
		phone.back();
		phone.open(new Intent(shell, LandingPageActivity.class).putExtra("tab", "STD_FORECAST").putExtra("tabSwitchCookie", 7));
		shell = (FragmentActivity) phone.current();
		assertEquals("STD_FORECAST", shell.getIntent().getStringExtra("tab"));
		assertEquals(7, shell.getIntent().getIntExtra("tabSwitchCookie", 0));
		assertTrue(shell.getSupportFragmentManager().findFragmentById(R.id.contentFragment) instanceof ForecastV2);
		assertEquals(7, shell.getSharedPreferences("AlertConfiguration", 0).getInt("lastTabSwitchCookie", 0));
	}

	@Test
	public void splashLeftAndReturnedToStillOpensTheShell() {
		Phone phone = new Phone();
		ActivityController<LandingPageActivity> splash = Robolectric.buildActivity(LandingPageActivity.class).setup();
		splash.pause().stop();
		phone.settle(2000);
		splash.restart().resume();
		phone.settle(2000);
		assertEquals(MobileMetActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
