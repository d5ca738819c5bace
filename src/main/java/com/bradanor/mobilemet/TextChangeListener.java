/*
 * Adapter over TextWatcher that passes on each change as the full current text and ignores the
 * before and after callbacks.
 */
package com.bradanor.mobilemet;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that passes the whole text on each change.
 */
abstract class TextChangeListener implements TextWatcher {
	public abstract void onTextChanged(String text);

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// toString copies the whole text on every change, not just the changed range.
		onTextChanged(s.toString());
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
