/*
 * Opens the splash activity directly and checks that it is still showing after 1 s of looper time
 * and has handed over to the main activity after 2 s.
 */
package com.bradanor.mobilemet;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A3: SplashScreenActivity shows its splash, then opens the main activity. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
	@Test
	public void opensTheMainActivityAfterTheSplash() {
		Phone phone = new Phone().open(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
		phone.settle(1000);
		assertTrue(phone.current() instanceof SplashScreenActivity);
		phone.settle(1000);
		assertTrue(phone.current() instanceof MobileMetActivity);
	}
}
