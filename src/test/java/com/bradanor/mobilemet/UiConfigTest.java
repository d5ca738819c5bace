/*
 * Follows one app process through two downloads of the page configuration. The application begins
 * a download when it is created; the test waits on config.loadingDynamicUI and finds 11 bundled
 * pages, the temporary zip and its saved ETag. Launching the shell applies the download, giving 12
 * pages and removing the temporary file. The product config is also fetched and must equal the
 * copy in assets. Finally, a checkForUpdate against a missing file leaves no temporary zip and
 * still 12 pages.
 */
package com.bradanor.mobilemet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A6: the app downloads its pages (ui.zip) and map products (productConfig.json) from the
 * configuration server. A newer download changes the pages at the next refresh, an unchanged one
 * (same ETag) is not fetched again, and a failed one leaves the pages as they were.
 */
@RunWith(RobolectricTestRunner.class)
public class UiConfigTest {
	@Test
	public void newerPagesAreTakenOnceAndAFailedDownloadChangesNothing() throws Exception {
		// The app's start has begun the download; the pages are the bundled ones until the next refresh.
		SybeMexApplication app = (SybeMexApplication) RuntimeEnvironment.getApplication();
		SybeMexConfig config = app.config;
		SharedPreferences settings = app.getSharedPreferences("settings", 0);
		File downloaded = app.getFileStreamPath("ui.zip.tmp");
		waitFor(config);
		// Eleven pages are the bundled set; the downloaded file waits beside them as ui.zip.tmp
		// until a refresh takes it.
		assertEquals(11, config.pages.size());
		assertTrue(downloaded.exists());
		assertNotNull(settings.getString("ui.zip.tmp.etag", null));

		// The shell's start takes the newer pages, and asks again with the ETag: nothing new comes.
		Phone phone = Phone.launch(new double[] { 34.73, -86.59 });
		phone.settle(2000);
		phone.tap("Accept");
		waitFor(config);
		assertEquals(12, config.pages.size());
		assertEquals("Station page", config.pages.get(11).getMenuTitle());
		// The temporary file is gone once its pages are taken, so its absence shows that the
		// download was used.
		assertFalse(downloaded.exists());
		File products = app.getFileStreamPath("productConfig.json");
		// Waits at most 500 × 10 ms, about 5 s, for the product download to record its ETag, which
		// the test treats as the sign that the file is stored.
		for (int i = 0; i < 500 && settings.getString("ProductConfig.etag", null) == null; i++)
			Thread.sleep(10);
		assertEquals(new String(Files.readAllBytes(Paths.get("assets", "productConfig.json"))), new String(Files.readAllBytes(products.toPath())));

		// A download that fails (the server has no such file) leaves the pages as they are.
		Util.checkForUpdate(app, "http://localhost:18080/config/none.zip", "ui.zip.tmp", "ui.zip.tmp");
		// The failed download must not leave a temporary file behind, so the later refresh has
		// nothing to apply.
		assertFalse(downloaded.exists());
		phone.menu("Places");
		// Leaving Places resumes the shell, which is the refresh point at which a waiting download
		// would be taken.
		phone.back();
		waitFor(config);
		assertEquals(12, config.pages.size());
	}

	/** Waits for the configuration's background download to end. */
	private static void waitFor(SybeMexConfig config) throws InterruptedException {
		// Gives up after about 5 s without failing; the assertions that follow then report the
		// state they find.
		for (int i = 0; i < 500 && config.loadingDynamicUI; i++)
			Thread.sleep(10);
	}
}
