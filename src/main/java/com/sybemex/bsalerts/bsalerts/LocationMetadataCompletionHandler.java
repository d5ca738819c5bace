/*
 * Single-method callback receiving three strings: a title text, a detail text and an error
 * message.
 */
package com.sybemex.bsalerts.bsalerts;

public interface LocationMetadataCompletionHandler {

    public void handle(String titleText, String detailText, String errorMessage);
}
