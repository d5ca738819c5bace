/*
 * Launches at a fixed position, accepts the terms and records the stored access key, then has the
 * key revoked and restarts the app. After ten seconds of settled time, the stored key must differ
 * from the recorded one. The temperature view must also show a real reading, so a refused request
 * leads to a new key and then to data.
 */
package com.bradanor.mobilemet;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A8: a request refused with 800103 (the access key was revoked) makes the app get a new key, and the data comes with it. */
@RunWith(RobolectricTestRunner.class)
public class KeyRotationTest {
	@Test
	public void revokedKeyIsReplacedAndTheConditionsArrive() throws Exception {
		Phone phone = Phone.launch(new double[] { 34.73, -86.59 });
		phone.settle(2000);
		phone.tap("Accept");
		String revoked = key((SybeMexApplication) phone.app);
		phone.revokeKey();

		phone.restart();
		phone.settle(10000);
		assertNotEquals(revoked, key((SybeMexApplication) phone.app));
		// The pattern accepts an optional minus sign, digits and °F, for example "72°F" or "-3°F",
		// and rejects empty or non-numeric text.
		assertTrue(((TextView) phone.find("temperature")).getText().toString().matches("-?\\d+°F"));
	}

	private static String key(SybeMexApplication app) {
		// The key is the first element of the pair stored for this server id and alerts app key.
		return app.getPrefsDatabase().getAuth(app.getString(R.string.server_id), app.getString(R.string.bsalerts_app_key)).first;
	}
}
