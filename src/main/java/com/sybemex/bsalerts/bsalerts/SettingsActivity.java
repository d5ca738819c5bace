/*
 * Hosts SettingsFragment in a full-screen FrameLayout created in code and locks portrait
 * orientation when a boolean resource says so.
 */
package com.sybemex.bsalerts.bsalerts;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.FrameLayout;

public class SettingsActivity extends ActionBarActivity {

	public SettingsActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);

		FrameLayout layout = new FrameLayout(this);
		layout.setId(R.id.settings_fragment);
		setContentView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Only a fresh start adds the fragment. After recreation the fragment manager restores it,
		// and adding it again would stack a duplicate.
		if (savedInstanceState == null) {
			SettingsFragment fragment = new SettingsFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.settings_fragment, fragment).commit();
		}

		if (getResources().getBoolean(R.bool.portrait_only)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

}
