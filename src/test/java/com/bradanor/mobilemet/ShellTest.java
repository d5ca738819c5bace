/*
 * Checks the main activity's drawer and navigation. openEveryPage launches with a fix and compares
 * the drawer rows with the configured pages. It then taps each page title in turn, checking the
 * fragment class and action bar title for in-shell pages and backing out of the photo activity. At
 * the end it counts the intents that left the app; the phone and tablet runs differ only in that
 * count. The third test covers the no-fix toast, the back stack, the no-network and coverage
 * dialogs, and a restart that skips the terms.
 */
package com.bradanor.mobilemet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A4: the shell's drawer lists the configured pages, and each page opens from it. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
	@Test
	public void drawerOpensEveryConfiguredPage() {
		// On the phone layout one page opens outside the app; on the tablet layout none does.
		openEveryPage(1);
	}

	@Test
	@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
	public void tabletDrawerOpensEveryConfiguredPage() {
		openEveryPage(0);
	}

	/** A4: the location-unknown toast, Back between pages, the numbered dialogs, and the terms asked once. */
	@Test
	public void toastBackStackDialogsAndTermsOnce() {
		// Launching with null gives no location fix, which is why the location-unknown toast is
		// expected after the 10 s settle.
		Phone phone = Phone.launch(null);
		phone.settle(2000);
		phone.tap("Accept");
		MobileMetActivity shell = (MobileMetActivity) phone.current();
		phone.settle(10000);
		assertEquals(shell.getString(R.string.location_unknown), ShadowToast.getTextOfLatestToast());

		phone.menu("home");
		phone.tap("Forecast");
		phone.tap("Weather");
		phone.tap("Forecast");
		phone.menu("home");
		// Back undoes the last page change: after Forecast, Weather, Forecast, one Back shows
		// Weather and a second shows Currents, the page the shell opened on.
		phone.back();
		assertEquals("Weather", shell.getSupportActionBar().getTitle());
		phone.back();
		assertEquals("Currents", shell.getSupportActionBar().getTitle());

		// With the network off, leaving Places shows the network dialog; btnOK dismisses it, so
		// its message is no longer found.
		phone.network(false);
		phone.menu("Places");
		phone.back();
		assertNotNull(phone.find(shell.getString(R.string.network_not_available_title)));
		phone.tap("btnOK");
		assertNull(phone.find(shell.getString(R.string.network_not_available_message)));
		phone.network(true);
		// Outside the US box: the map asks for fixes at once.
		phone.location(48.85, 2.35);
		phone.menu("home");
		phone.tap("Map");
		phone.menu("home");
		assertNotNull(phone.find(shell.getString(R.string.coverage_region_warning_message)));
		assertNotNull(phone.find(shell.getString(R.string.coverage_region_warning)));

		// The restart keeps the terms acceptance from the first launch, so the shell opens
		// directly and no Accept button is found.
		phone.restart();
		phone.settle(2000);
		assertTrue(phone.current() instanceof MobileMetActivity);
		assertNull(phone.find("Accept"));
	}

	/** outside: how many pages open in another app. */
	private static void openEveryPage(int outside) {
		Phone phone = Phone.launch(new double[] { 34.73, -86.59 });
		phone.settle(2000);
		phone.tap("Accept");
		MobileMetActivity shell = (MobileMetActivity) phone.current();
		SybeMexConfig config = shell.application.config;
		ListView drawer = (ListView) shell.findViewById(android.R.id.list);
		assertEquals(config.pages.size(), drawer.getAdapter().getCount());

		phone.menu("home");
		// A page that opens an activity resumes the shell, which may take a newer downloaded UI.
		for (NavTabBase page : new ArrayList<NavTabBase>(config.pages)) {
			// A null class means the page is not a fragment in the shell: it either opens an
			// activity or leaves the app, which the final count checks.
			Class<? extends Fragment> pageClass = shell.tabController.getPageClass(page.getType());
			phone.tap(page.getMenuTitle());
			phone.settle(1000);
			if (pageClass != null) {
				Fragment shown = shell.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
				// The menu title is the assertion message, so a failure names the page.
				assertEquals(page.getMenuTitle(), pageClass, shown.getClass());
				assertEquals(page.getTitle(), shell.getSupportActionBar().getTitle());
			} else if (phone.current() != shell) {
				// Photo submission opens as its own activity.
				assertTrue(phone.current() instanceof SubmitContentPopup);
				phone.back();
				// Back returns to the shell with the drawer closed, so the drawer is opened again
				// for the next tap.
				phone.menu("home");
			}
		}
		assertEquals(outside, phone.outsideIntents().size());
	}
}
