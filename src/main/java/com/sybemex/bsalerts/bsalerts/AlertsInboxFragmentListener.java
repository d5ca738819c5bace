/*
 * Receives the alert that was tapped in the list.
 */
package com.sybemex.bsalerts.bsalerts;

public interface AlertsInboxFragmentListener {
	void selectedAlert(Alert alert);
}
