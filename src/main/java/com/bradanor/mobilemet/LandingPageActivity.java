package com.bradanor.mobilemet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class LandingPageActivity extends Activity {
    SybeMexApplication app;

	final Handler			handler = new Handler();
	private final Runnable		splashTask = new ImageTableWaiter();

	private boolean			splashShown;
	private boolean intentHandled = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The application instance is read before super.onCreate, so it is set for the rest of the
		// lifecycle.
		app = SybeMexApplication.getInstance();
        super.onCreate(savedInstanceState);

		Fabric.with(this, new Crashlytics());
		
		splashShown = false;
		
		// Restored so a recreated activity skips the splash delay.
		if(savedInstanceState != null) {
			splashShown = savedInstanceState.getBoolean("showedSplashScreen", false);
		}
		
		// Display content
		setContentView(R.layout.landing_page);
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		app.requestLocationUpdates(SybeMexApplication.UpdateRequestSource.LANDING_PAGE);
		
		// Handle the launching intent only once; a splash that a pause cut short is shown again
		if (intentHandled) {
			if (splashShown) {
				handler.postDelayed(splashTask, 1400L);
			}
			return;
		}
		
		intentHandled = true;
		
		Intent myIntent = getIntent();
        SybeMexApplication.TabType tabType = parseTab(myIntent);
		int tabCookie = myIntent.getIntExtra("tabSwitchCookie", 0);
		boolean switchedTabs = false;
		if (tabType != null) {
			// When the tab host cannot take the request, MobileMetActivity is started with the tab
			// and cookie. Either way this activity finishes.
			if (!app.requestTab(tabType)) {
				// The tab host couldn't take the request, so start it with the requested tab
				Intent intent = new Intent(this, MobileMetActivity.class);
				intent.putExtra("tab", tabType.toString());
				intent.putExtra("tabSwitchCookie", tabCookie);

				startActivity(intent);
			}

			switchedTabs = true;
			finish();
		}
		
		if (!switchedTabs) {
			// This tells the app later on to pop up the alert
			Integer requestedPopupMessage = getIntent().getIntExtra("requestedPopupMessage", 0);
			
			// Applies only when no tab was requested; 0 means no message.
			if (requestedPopupMessage != 0) {
				app.requestPopupMessage(requestedPopupMessage);
			}

			// If the tab host is already running, this activity finishes without opening it again.
			if (app.isTabHostRunning()) {
				finish();
				return;
			}

			if (splashShown) {
				// If we have already been here and shown the splash screen, then just switch to the mobilemet context
				openMainAndFinish();
				return;
			}

			// Show the splash screen briefly before opening the main activity
			handler.postDelayed(splashTask, 1400L);

			splashShown = true;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("showedSplashScreen", splashShown);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(splashTask);

		Runnable run = new Runnable() {
			@Override
			public void run() {
				app.cancelLocationUpdates(SybeMexApplication.UpdateRequestSource.LANDING_PAGE);
			}
		};

		// Location updates for the landing page stop 4 seconds after pausing, not immediately.
		handler.postDelayed(run, 4000L);
	}
	
	/**
	 * Opens the main activity once the weather image table has loaded, polling every 200 ms.
	 */
	private class ImageTableWaiter implements Runnable {
		@Override
		public void run() {
			if (WeatherImageLookupTable.isLoaded()) {
				openMainAndFinish();
			} else {
				handler.postDelayed(this, 200);
			}
		}
	}
	
	final void openMainAndFinish() {
		startActivity(new Intent(this, MobileMetActivity.class));
		
		finish();
		
		// Disable any inter-Activity animation
		overridePendingTransition(0, 0);
	}

    /**
     * Returns null when the tab extra is missing or is not the name of a TabType constant.
     */
    private static SybeMexApplication.TabType parseTab(Intent intent) {
        SybeMexApplication.TabType tabType = null;
        String actionText = intent.getStringExtra("tab");
        if (actionText != null) {
            try {
                tabType = SybeMexApplication.TabType.valueOf(actionText);
            }
            catch (IllegalArgumentException ignored) {}
        }

        return tabType;
    }
}
