/*
 * Callbacks a list row sends back: the seven-day setting toggle, plus delete, share and phone with
 * row position.
 */
package com.sybemex.bsalerts.bsalerts;

public interface ArticleCellAdapterListener {
	void changedDeleteSevenDays(boolean enabled);
	void selectedDelete(Alert alert, int pos);
	void selectedShare(Alert alert, int pos);
	void selectedPhone(Alert alert, int pos);
}
