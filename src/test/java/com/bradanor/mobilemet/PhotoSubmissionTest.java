/*
 * Drives the photo form from start to finish through Phone. send launches with a location fix,
 * accepts the terms, opens the photo page from the drawer, takes a camera photo, fills in the name
 * and comment fields and sends. result polls for notification 102 and returns its text. The
 * success test then reads the upload's address from the log, fetches the stored bytes and compares
 * them with the file saved under Pictures, and checks the saved name preference. The failure test
 * revokes the app's key before the final tap.
 */
package com.bradanor.mobilemet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * F1: a photo from the camera goes through the form to the stand-in server, which keeps it as it
 * was taken; the result shows as a notification and the sender's name is kept for next time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSubmissionTest {
	@Test
	public void cameraPhotoIsUploaded() throws Exception {
		Phone phone = send(false);
		assertEquals(phone.app.getString(R.string.upload_succeeded), result(phone));

		// The first message under this tag carries the stored photo's address; everything from the
		// first "http" onward is taken as the URL, so any text before it is dropped.
		String message = ShadowLog.getLogsForTag("BaronWx:ImgUpload").get(0).msg;
		HttpURLConnection stored = (HttpURLConnection) new URL(message.substring(message.indexOf("http"))).openConnection();
		// Only photos[0] is compared, so the folder is expected to hold just the one photo this
		// test took.
		File[] photos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Weather Images").listFiles();
		try (InputStream in = stored.getInputStream()) {
			assertEquals("image/jpeg", stored.getContentType());
			assertArrayEquals(Files.readAllBytes(photos[0].toPath()), in.readAllBytes());
		}
		assertEquals("Ann Reed", phone.app.getSharedPreferences("UGC", 0).getString("name", null));
	}

	@Test
	public void uploadThatTheServerRefusesShowsAFailure() throws Exception {
		assertEquals("Upload failed", result(send(true)));
	}

	/** Takes a camera photo and sends it, the app's key revoked first when asked. */
	static Phone send(boolean revoked) throws Exception {
		Phone phone = Phone.launch(new double[] { 34.73, -86.59 });
		phone.settle(2000);
		phone.tap("Accept");
		phone.menu("home");
		phone.tap("Send a photo");
		phone.tap("submit_content_camera");
		phone.tap("terms_accept");
		phone.type("user_name", "Ann Reed");
		phone.type("user_comments", "Storm clouds");
		phone.menu("Send");
		// The key is revoked after the form is filled but before the final tap, so only the upload
		// request meets the refusal.
		if (revoked)
			phone.revokeKey();
		phone.tap("Send");
		return phone;
	}

	/** The text of the upload's result notification. */
	static String result(Phone phone) {
		NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls at most 200 rounds of 100 ms settles, about 20 s of looper time, then reads
		// whatever notification 102 holds.
		for (int i = 0; i < 200 && shadowOf(nm).getNotification(102) == null; i++)
			phone.settle(100);
		return shadowOf(nm).getNotification(102).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}
}
