/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (the Play
 * services app is not on this host). register() gives the registration token for the sender ids
 * and this app: made from both, and kept in the app's preferences. Delivering a push message is
 * the device's part (the driver or a test sends the broadcast).
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    /** One per application (a new Application, as each Robolectric test makes, gets its own). */
    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app)
            instance = new GoogleCloudMessaging(app);
        return instance;
    }

    /** Blocks like the real call: not on the main thread. */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0)
            throw new IllegalArgumentException("No senderIds");
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new IOException("MAIN_THREAD");
        StringBuilder senders = new StringBuilder();
        for (String id : senderIds) {
            if (id == null || id.length() == 0)
                throw new IOException("INVALID_SENDER");
            senders.append(senders.length() == 0 ? "" : ",").append(id);
        }
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.gcm",
                Context.MODE_PRIVATE);
        String key = "token:" + senders;
        String token = prefs.getString(key, null);
        if (token == null) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                        (senders + "|" + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
                token = "APA91b" + Base64.encodeToString(digest,
                        Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            prefs.edit().putString(key, token).commit();
        }
        return token;
    }
}
