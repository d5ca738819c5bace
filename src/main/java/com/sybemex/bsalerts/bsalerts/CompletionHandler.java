/*
 * Callback with one method, handle(), that takes nothing and returns nothing.
 */
package com.sybemex.bsalerts.bsalerts;

public interface CompletionHandler {
	public void handle();
}
