/*
 * Collects key/value pairs in insertion order and renders them as an encoded query string. put
 * keeps one value per key, while add allows repeated keys.
 */
package com.bradanor.velocityweather.Core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The query parameters of a request, kept in the order they were given.
 */
public class RequestParams {
    private final List<String[]> params = new ArrayList<>();

    /**
     * Sets the key's value, replacing any value it had.
     */
    public void put(String key, Object value) {
        // Only the first pair with this key is replaced, so when add has stored repeats, the later
        // ones stay. Values pass through String.valueOf, so a null value becomes the text null.
        for (String[] param : params) {
            if (param[0].equals(key)) {
                param[1] = String.valueOf(value);
                return;
            }
        }

        add(key, String.valueOf(value));
    }

    /**
     * Adds one more value for the key.
     */
    public void add(String key, String value) {
        params.add(new String[]{key, value});
    }

    /**
     * The query string, "k=v&k=v", with each key and value URL-encoded as UTF-8.
     */
    @Override
    public String toString() {
        StringBuilder query = new StringBuilder();

        try {
            for (String[] param : params) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // URLEncoder turns a space into +, so put("q", "a b") renders as q=a+b.
                query.append(URLEncoder.encode(param[0], "UTF-8")).append('=').append(URLEncoder.encode(param[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }

        return query.toString();
    }
}
