package com.bradanor.mobilemet;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.MapsInitializer;

/**
 * Check whether Google Play Services is installed and initialize Google Maps.
 */
final class GooglePlayChecker {
	/**
	 * Used as the context for the availability check, the dialogs and the resolution intent.
	 */
	public final Activity activity;
	/**
	 * Request code to pass to {@link GooglePlayServicesUtil#getErrorPendingIntent}
	 */
	public final int requestCode;

	/**
	 * optional callback for when the user clicks the update button.
	 */
	public final Util.GooglePlayCheckListener updateListener;

	public GooglePlayChecker(Activity activity, int requestCode, Util.GooglePlayCheckListener updateListener) {
		this.activity = activity;
		this.requestCode = requestCode;
		this.updateListener = updateListener;
	}

	/**
	 * Check if Google Play Services is installed and Google Maps can be used.
	 * 
	 * If Play Services is missing, disabled or needs upgrading, display an appropriate dialog to
	 * prompt the user to update or install.
	 * 
	 * @return true if Google Play Services is ready to use, false if it is missing or needs update
	 */
	public final boolean isAvailable() {
		// Stays false on every path except SUCCESS from both Play Services and the Maps
		// initializer, including when a Play Services class fails to load.
		boolean isAvailable = false;

		try {
			int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
			if (status != ConnectionResult.SUCCESS) {
				final Dialog dialog;
				// The three recoverable states get a custom message dialog with a matching button;
				// every other status uses the library's own error dialog.
				switch (status) {
				case ConnectionResult.SERVICE_MISSING:
					dialog = createUpdateDialog(R.string.google_play_update_length,
						R.string.google_play_update_button_install, status);
				break;
				case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
					dialog = createUpdateDialog(R.string.google_play_update,
						R.string.google_play_update_button_update, status);
				break;
				case ConnectionResult.SERVICE_DISABLED:
					dialog = createUpdateDialog(R.string.google_play_update_permission,
						R.string.google_play_update_button_enable, status);
				break;
				default:
					dialog = GooglePlayServicesUtil.getErrorDialog(status, activity, requestCode);
				}

				// The dialog is only shown here; the method returns false at once without waiting
				// for the user's choice.
				dialog.show();
			} else {
				// initialize Google Maps; anything other than SUCCESS (0) means maps can't be used
				if (MapsInitializer.initialize(activity) != 0) {
					return false;
				}

				isAvailable = true;
			}

		} catch (NoClassDefFoundError e) {
			// package com.google.android.gms doesn't exist at all
		} catch (ExceptionInInitializerError e) {
			// GP services fail to initialize
		}

		return isAvailable;
	}

	/**
	 * Build a message dialog prompting the user to update, install or enable Play Services. Its
	 * button fires the Play Services resolution intent for the given error code.
	 */
	private Dialog createUpdateDialog(int messageId, int buttonId, int errorCode) {
		// Built once per dialog and captured by the click handler below.
		final PendingIntent errorPendingIntent =
				GooglePlayServicesUtil.getErrorPendingIntent(errorCode, activity, requestCode);
		final Dialog dialog = Util.createMessageDialog(activity, R.string.google_play_update_title, messageId);

		// The layout's cancel button is reused as the action button, with its label replaced by
		// buttonId.
		Button button = (Button) dialog.findViewById(R.id.dialog_button_cancel);
		button.setText(buttonId);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				try {
					if (updateListener != null) {
						updateListener.onUpdateButtonClicked();
					}
					// The listener runs before the intent is sent; a canceled intent is ignored
					// and the dialog is still dismissed.
					errorPendingIntent.send();
				} catch (PendingIntent.CanceledException e) {
					// not much we can do here
				}

				dialog.dismiss();
			}
		});

		return dialog;
	}
}
