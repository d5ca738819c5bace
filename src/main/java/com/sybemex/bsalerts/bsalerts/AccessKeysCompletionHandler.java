/*
 * Callback taking a username and a secret string in a single call.
 */
package com.sybemex.bsalerts.bsalerts;

public interface AccessKeysCompletionHandler {

    void handle(String username, String secret);

}
