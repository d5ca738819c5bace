/*
 * An activity that shows the terms and conditions page in a WebView, built from the gae_server
 * host string and the terms_conditions_url path string. A FlurryAgent analytics session runs from
 * onStart to onStop, and each resume logs a page view.
 */
package com.bradanor.mobilemet;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;
import com.lanvira.wx.R;

public class TermsConditionsActivity extends Activity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.react_conditions);
    	WebView webview = (WebView)findViewById(R.id.terms_webview);
    	webview.loadUrl(String.format("http://%s%s", getString(R.string.gae_server), getString(R.string.terms_conditions_url)));    	
    }
	
	@Override
    protected void onStart() {
    	super.onStart();
    	// Starts a session under the google_analytics_activity string key; onStop ends it, so each
    	// visible period is one session.
    	FlurryAgent.onStartSession(this, getString(R.string.google_analytics_activity));
		FlurryAgent.logEvent("terms and conditions page entered");		
    }
	
	@Override
    protected void onStop() {
		super.onStop();
	    FlurryAgent.onEndSession(this);	    
    }
	
	/** Called when activity is resumed.  This logs a page view.  Call to <code>super()</code>
	 * should be performed before any of these actions in case their execution
	 * would be dependent on something in its behavior
	 */
	@Override
	public void onResume() {
		super.onResume();
		Util.logPageView(this);
	}
	
}
