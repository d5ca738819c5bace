/*
 * Shows the privacy policy in a WebView, loading an http URL built from the mobi_wx_hostname and
 * privacy_policy_uri string resources, and records a Flurry session event and a page view.
 */
package com.bradanor.mobilemet;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;

/**
 * 
 *개인정보정책 페이지를 보여준다.
 *
 */
public class PrivacyPolicyActivity extends Activity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        

        setContentView(R.layout.act_privacy);
        
        final WebView wv = (WebView)findViewById(R.id.web_privacy);
        // The format joins host and path directly, so the path resource has to begin with "/".
        wv.loadUrl(String.format("http://%s%s", getString(R.string.mobi_wx_hostname),getString(R.string.privacy_policy_uri)));
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // The session opened here is closed in onStop.
	    FlurryAgent.onStartSession(this,getString(R.string.flurry_api_key));
	    // 개인정보 페이지 방문횟수
	    FlurryAgent.logEvent("privacy page entered");
	}

	@Override
	protected void onStop() {
	   super.onStop();
	   FlurryAgent.onEndSession(this);    
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Logged on every resume, so returning to the page counts again.
		Util.logPageView(this);
	}
}
