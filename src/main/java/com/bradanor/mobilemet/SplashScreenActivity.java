/*
 * Shows a splash layout for 1.5 seconds, then opens the main activity with a fade and finishes
 * itself so the splash is not on the back stack.
 */
package com.bradanor.mobilemet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lanvira.wx.R;

public class SplashScreenActivity extends Activity {
	/**
	 * Created with the activity, so posted tasks run on the main thread.
	 */
	final Handler handler = new Handler();
	
	private final Runnable delayedStartTask = new SplashFinishRunnable();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		
		// Delay is in milliseconds, so the splash stays up for 1.5 seconds.
		handler.postDelayed(delayedStartTask, 1500);
	}
		
	/*
	 * This class is responsible for transitioning to the app proper once the splash delay has passed.
	 */
	private final class SplashFinishRunnable implements Runnable {
		@Override
		public void run() {
			Intent intent = new Intent(SplashScreenActivity.this, MobileMetActivity.class);
			startActivity(intent);
			// Must be called right after startActivity for the fade to replace the default
			// transition.
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			
			// Finish this activity so that it is not returned to when pressing "back" from the app itself.
			SplashScreenActivity.this.finish();
		}		
	}

}
