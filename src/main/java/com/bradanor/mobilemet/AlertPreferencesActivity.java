/*
 * Hosts the alert settings screen as three action-bar tabs for locations, notification preferences
 * and other settings. onCreate registers an error listener on the shared AlertConfiguration that
 * shows dialog 1, and closes the screen at once when the master alert switch is off. Each onResume
 * asks the configuration to check the server, and onDestroy removes the listener again.
 */
package com.bradanor.mobilemet;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;

public class AlertPreferencesActivity extends ActionBarActivity {
	
	SybeMexApplication app;
	private AlertConfiguration alertConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	this.app = SybeMexApplication.getInstance();
        super.onCreate(savedInstanceState);
        
    	AlertConfiguration.OnErrorListener errorListener = new AlertConfiguration.OnErrorListener() {
			@Override
			public void onError() {
				// Dialog id 1 maps to the failure message in onCreateDialog. While this listener
				// is set, AlertConfiguration shows the dialog instead of retrying on its own.
				showDialog(1);
			}
    	};
    	this.alertConfig = app.getAlertConfiguration();
    	this.alertConfig.setOnErrorListener(errorListener);

    	// finish() from onCreate skips onStart and onResume, so no server query is made; onDestroy
    	// still clears the listener.
    	if (!this.alertConfig.getAlertsMasterEnableFlag()) {
    		// alerts not activated for this user, don't show preferences at all
    		this.finish();
    		return;
    	}
        
        setContentView(R.layout.fragment_alertpref);
        ActionBar bar = getSupportActionBar();
        bar.setLogo(R.drawable.baronlogoicon);
        bar.setDisplayUseLogoEnabled(true);
        
        bar.setIcon(R.drawable.baronlogoicon);
        
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        bar.setDisplayHomeAsUpEnabled(true);
        ActionBar.Tab tab;
        tab = bar.newTab().setText("LOCATIONS").setTabListener(
                new Util.TabListener<AlertLocationPrefsFragment>(this, "locations", AlertLocationPrefsFragment.class));
        bar.addTab(tab);
        tab = bar.newTab().setText("PREFERENCES").setTabListener(
                new Util.TabListener<NotificationPrefsFragment>(this, "prefs", NotificationPrefsFragment.class));
        bar.addTab(tab);
        tab = bar.newTab().setText("OTHER").setTabListener(
                new Util.TabListener<AlertSettingsOtherFragment>(this, "other", AlertSettingsOtherFragment.class));
        bar.addTab(tab);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				break;
			default:
				handled = false;
		}
		return handled;
	}
	
	@Override
	protected void onResume() {
	   super.onResume(); 
	   // Compares local settings with the server each time the screen comes forward, then pushes
	   // whatever differs.
	   this.alertConfig.querySettings();
	   Util.logPageView(this);
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
        // Maps dialog ids to message dialogs; any other id returns null.
        if (id == 1) {
            return Util.createMessageDialog(
                this, R.string.alert_tab_fail_title, R.string.alert_tab_fail_message);
        }
        if (id == 2) {
        	return Util.createMessageDialog(
        			this, R.string.timeout_title, R.string.timeout_message);
        }
        return null;
    }
    
	@Override
	  protected void onStart() {
	    super.onStart();
	    // Opens an analytics session for each start, closed again in onStop.
	    FlurryAgent.onStartSession(this, getString(R.string.flurry_key_default));
	    FlurryAgent.logEvent("config page entered");
	  }

	  @Override
	  protected void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	  }

	  @Override
	  protected void onDestroy() {
	    if (this.alertConfig != null) {
	      // Clearing the listener keeps the configuration from calling into a destroyed activity,
	      // and it returns to automatic retries.
	      this.alertConfig.setOnErrorListener(null);
	    }
	    super.onDestroy();
	  }
}
