/*
 * A dialog fragment that hosts a WebView as an in-app browser. onCreate builds the
 * JavascriptThunk. onCreateView inflates custom_layout, reads the asset script once through
 * loadJavaScript, configures the WebView and registers the thunk under the name "android". onStart
 * then calls refresh, when autorefresh is set, to load either inline "content" or a "url" taken
 * from the fragment arguments. After each page finishes, the script runs as a function, and when
 * intercept is set, later navigations go to an external browser. onDestroyView blanks the WebView
 * and drops it, and onDestroy marks the thunk closed so page script can see this through isClosed.
 */
package com.bradanor.mobilemet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvira.wx.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

@SuppressWarnings("deprecation")

/** Internal web browser */
public class TabletWebView extends DialogFragment {

	// Fields
	protected static final String TAG = "TabletWebView";
	/**
	 * Layout inflated by onCreateView; it must contain a WebView with the id content, because that
	 * view is cast and configured without a null check.
	 */
	protected int custom_layout = R.layout.custom_video;	
	protected android.webkit.WebView webview;
	protected android.widget.LinearLayout webframe;
	protected android.widget.FrameLayout mainframe;
	protected android.view.View custom  = null;
	protected android.webkit.WebChromeClient.CustomViewCallback customcallback  = null;	
	protected JavascriptThunk jsobj;	
	/**
	 * Cached script text; an empty string means it has not been read yet, or the read failed, so
	 * loadJavaScript tries the asset again.
	 */
	protected String javascript = "";
	/**
	 * Asset file name read by loadJavaScript; null turns script injection off entirely.
	 */
	protected String javascript_src = "fix_twitter_links.js";
	protected boolean destroyed = false;
	protected boolean autorefresh = true; //allows long-running activities to disable autorefreshing when the user navigates away.
	/**
	 * When true, a navigation that happens after the first page has finished loading opens in an
	 * external browser instead of the WebView; the default false keeps all navigation inside.
	 */
	protected boolean intercept = false;

	/**
	 * Reads the whole asset through the platform default charset into javascript, at most once
	 * while it stays non-empty; an IOException is swallowed and leaves javascript empty, so no
	 * script is injected and the next call retries. It uses getActivity, so it is only called
	 * while the fragment is attached.
	 */
	public void loadJavaScript() {
		if((javascript.length() == 0) && (javascript_src != null)) {
			try {
				StringBuilder text = new StringBuilder();
				InputStream is;
				is = getActivity().getAssets().open(javascript_src);
				InputStreamReader isr = new InputStreamReader(is);
				char[] inputBuffer = new char[1024];
				int l;
				// Only l characters are appended because the last read can fill just part of the
				// 1024-char buffer.
				while((l = isr.read(inputBuffer)) != -1)
				    text.append(inputBuffer, 0, l);
				isr.close();
				javascript = text.toString();
			} catch (IOException e) {
			}
		}
	}
	
	/** Called when user presses the back button in a viewer activity.  This
	 * treats the WebView as a sort of internal browser.   
	 * @return True if the browser was moved back, false otherwise.
	 */
	public boolean moveBackBrowserIfNeeded() {
		// webview is null after onDestroyView, so in that state this returns false and the caller
		// handles back itself.
		if((webview != null) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return false;
	}

	/** Called when fragment is resumed.  This logs a page view.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Util.logPageView(this);
		Bundle args = getArguments();
		String url = null;
		if(args != null && args.containsKey("url")) {
			url = args.getString("url");
		}		
	}	

	/** Called when fragment is first created */
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate");
		// Without this flag the host never calls onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
		// The thunk is created before any view exists, so onCreateView can register it and
		// onDestroy can close it; it lives for the whole fragment, across view rebuilds.
		jsobj = new JavascriptThunk(this);
		super.onCreate(savedInstanceState);
	}

	/** Called to create the {@link Dialog} associated with the fragment */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);
		// With no arguments the dialog keeps its default title.
		if(getArguments() != null) {
			d.setTitle(getArguments().getString("title"));
		}
		setStyle(STYLE_NO_TITLE, R.style.Flotilla_WebView);
		return d;
	}	

	/** Called when the fragment's view is created. */
    @SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreateView");
		// Cleared every time the view is rebuilt, because a fragment can get a new view after
		// onDestroyView.
		destroyed = false; 
		android.view.View view = inflater.inflate(custom_layout, null, false);
		Context ctx = getActivity();
		// The script is loaded before the clients are attached, so onPageFinished already has the
		// text when the first page completes.
		loadJavaScript();		
		webview = (WebView) view.findViewById(R.id.content);
		webview.getSettings().setJavaScriptEnabled(true);
		// DOM storage is off and LOAD_NO_CACHE is set, so each load comes from the network and
		// pages keep no local storage between loads.
		webview.getSettings().setDomStorageEnabled(false);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				
		// The custom-view callbacks only log, so full-screen views that a page requests (such as
		// video) are never shown; returning true from onConsoleMessage marks console output as
		// handled, which keeps it out of the default log.
		webview.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public final void onShowCustomView(android.view.View view, android.webkit.WebChromeClient.CustomViewCallback callback) {
				Log.d(TAG, "onShowCustomView");				
			}
			
			@Override
			public final void onHideCustomView() {
				Log.d(TAG, "onHideCustomView");				
			}
			
			@Override			
			public final boolean onConsoleMessage(android.webkit.ConsoleMessage msg) {
				return true;
			}			
		});
		webview.setWebViewClient(new WebViewClient() {
			
			// Stays false from onPageStarted until onPageFinished; it gates interception, so
			// redirects during the initial load stay inside the WebView.
			private boolean pageLoaded = false;
			
			@Override 
			public final void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d(TAG, String.format("onPageStarted %s", url));
				pageLoaded = false;
			}
			
			@Override
			public final void onPageFinished(WebView view, String url) {
				Log.d(TAG, String.format("onPageFinished %s", url));
				String js = null;
				if(javascript.length() > 0) {
					// Wraps the script as an immediately invoked function in a javascript: URL, so
					// the asset must be a function expression: "function(){...}" becomes
					// "javascript:(function(){...})();".
					js = String.format("javascript:(%s)();", javascript);									
					view.loadUrl(js);
				}
				pageLoaded = true;
			}						
			
			@Override
			public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				
				// Returning null lets the WebView fetch every resource normally.
				return null;
			}
			
			@Override
			public final boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(TAG, String.format("shouldOverrideUrlLoading %s", url));
				
				// Example with intercept true: a redirect during the first load arrives while
				// pageLoaded is false, so it returns false and the WebView follows it; a link
				// clicked after onPageFinished fires a VIEW intent and returns true, which cancels
				// loading in the WebView.
				if(pageLoaded && intercept) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					// A null component leaves the intent implicit, so the system chooses the
					// browser.
					browserIntent.setComponent(null);
					startActivity(browserIntent);
					return true;
				}
				return false;
			}
		});
		// Exposes the thunk to page script as window.android; only its methods annotated with
		// JavascriptInterface can be called from the page.
		webview.addJavascriptInterface(jsobj, "android");				
		return view;
	}
				
	/** Called immediately before fragment's view is destroyed.  Allows a fragment to
	 * destroy any subscriptions as well as its own view components. */
	@Override
	public void onDestroyView() {
		Log.d(TAG, "onDestroyView()");
		super.onDestroyView();
		webview.loadUrl("about:blank"); //stop all machinations taking place from the webview application running javascript or anything else		
		// Dropping these references means refresh must not run again until onCreateView has set
		// webview anew.
		mainframe = null;
		webframe = null;
		webview = null;
	}
	
	/** Called when the fragment is starting.  This is called every 
	 * time the fragment is started, even if it's been called before. */
	@Override
	public void onStart() {
		super.onStart();
		// With autorefresh on, every start reloads the argument page, so navigation done inside
		// the WebView is reset when the fragment returns to the foreground.
		if (autorefresh)
			refresh();
	}
	
	/** Cause fragment to refresh itself based on its arguments */
	public void refresh() {
		// "content" takes precedence over "url" when both are present; inline HTML is loaded with
		// the optional "baseurl" so its relative links resolve against it. This depends on webview
		// being set, so it runs only between onCreateView and onDestroyView.
		Bundle args = getArguments();
		if(args == null) {
			//Nothing to do
		} else if(args.containsKey("content")) {
			String baseurl = null;
			if(args.containsKey("baseurl")) {
				baseurl = args.getString("baseurl");
			}
			webview.loadDataWithBaseURL(baseurl, args.getString("content"), "text/html", "utf-8", null);
		} else if(args.containsKey("url")) {
			webview.loadUrl(args.getString("url"));
		}
	}
	
	/** Called when initializing options menu. */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.d(TAG, "onCreateOptionsMenu");
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/** Called when fragment is going to be destroyed */
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		super.onDestroy();
		//Event window has closed if the javascript thunk was ever enabled
		jsobj.close();
		if(custom != null) {
			//A custom view is still shown; hide it and release its callback
			custom.setVisibility(View.GONE);
			customcallback.onCustomViewHidden();
		}
	}
	
	/** Class that provides functionality for controlling the browser from within
	 * javascript.  Its methods are annotated with
	 * {@link android.webkit.JavascriptInterface}.
	 */
	public static @Util.NoObfuscate class JavascriptThunk {
		
		/** Reference to parent object we're talking to */
		final TabletWebView owner;
		
		/** Whether the fragment has been closed */
		private boolean closed;
		
		/** Construct a new instance for the specified {@link TabletWebView} */
		public JavascriptThunk(TabletWebView tv) {
			owner = tv;
			closed = false;
		}
		
		/** Log a message (pass-through) */
		@android.webkit.JavascriptInterface
		public void log(String message) {
			// The positional %1$s inserts the page's message unchanged into the log line.
			Log.i(TAG, String.format("JS message: %1$s", message));
		}
		
		/** Launch an external url in the Android web browser. */
		@android.webkit.JavascriptInterface 
		public void launch(String url) {
			Log.i(TAG, String.format("Launch: %1$s", url));
			// Opens the URL through an implicit VIEW intent in the browsable category; it goes
			// through owner.startActivity, so it works only while the owning fragment is attached.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			browserIntent.setComponent(null);
			owner.startActivity(browserIntent);
		}
		
		/** Determine if the web page is closed */
		@android.webkit.JavascriptInterface 
		public boolean isClosed() {
			// Lets page script stop its work once onDestroy has run.
			return closed;
		}
		
		/** Close the javascript thunk's connection to the web page.  Any 
		 * subsequent checks to isClosed() will return true.
		 */
		public void close() {
			// Not annotated with JavascriptInterface, so page script can read the flag but cannot
			// set it.
			closed = true;
		}		
	}
}
