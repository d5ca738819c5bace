/*
 * Hosts AlertPreferencesFragment in a full-screen FrameLayout built in code, which ends up as the
 * content view and carries the id that the fragment transaction targets.
 */
package com.sybemex.bsalerts.bsalerts;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.FrameLayout;

public class AlertPreferencesActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_preferences);

        FrameLayout fragmentLayout = new FrameLayout(this);
        fragmentLayout.setId(R.id.preferences_fragment);
        setContentView(fragmentLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, and adding again would stack a second copy.
        if (savedInstanceState == null) {

            AlertPreferencesFragment fragment = new AlertPreferencesFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.preferences_fragment, fragment).commit();
        }

        // Devices whose resources set portrait_only are locked to portrait.
        if (getResources().getBoolean(R.bool.portrait_only))
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
