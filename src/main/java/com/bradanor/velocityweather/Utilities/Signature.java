/*
 * Adds a time-window signature to request URLs. signRequest is static and keeps no state. It
 * derives the timestamp from the clock, signs it with the key, and appends both as query
 * parameters.
 */
package com.bradanor.velocityweather.Utilities;

import java.security.GeneralSecurityException;
import java.security.SignatureException;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs weather API URLs with the consumer key and secret.
 */
public class Signature {

    /**
     * Appends "ts=...&sig=..." as the URL's query. ts is the middle of the current five-minute
     * window and sig is the URL-safe Base64 HMAC-SHA1 of "key:ts" under the secret, so one
     * signature serves every request in the window.
     */
    public static String signRequest(String url, String key, String secret) throws SignatureException {
        long seconds = System.currentTimeMillis() / 1000L;
        // For example, seconds 1000 gives 1000 - 1000 % 300 + 150 = 1050, the midpoint of the 900
        // to 1199 window.
        long ts = seconds - seconds % 300 + 150;

        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
            String sig = Base64.getUrlEncoder().encodeToString(mac.doFinal(String.format(Locale.US, "%s:%d", key, ts).getBytes("UTF-8")));

            // The query is joined with & when the URL already has one. Base64 padding '=' is
            // percent-encoded so it survives as part of the query value.
            return String.format(Locale.US, "%s%sts=%d&sig=%s", url, url.contains("?") ? "&" : "?", ts, sig.replace("=", "%3D"));
        } catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            throw new SignatureException(e);
        }
    }
}
