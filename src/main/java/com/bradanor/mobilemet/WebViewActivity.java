/*
 * Shows a web page or an article in a WebView inside a fragment, choosing the content from the
 * fragment's arguments each time it resumes. Raw HTML under "content" is shown directly, a missing
 * "url" gives a blank page, and otherwise an AsyncTask calls Feed.download and onPostExecute
 * renders the page according to the result code. The etag and modified values, the last built HTML
 * and the loaded flag carry over between refreshes. After every finished page the script read from
 * the youtube.js asset is run in the page. Once a page has finished, tapped links open in another
 * app.
 */
package com.bradanor.mobilemet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WebViewActivity extends Fragment {

    /**
     * Set in onCreateView; findViewById reads from it, so view lookups only work after
     * onCreateView has run.
     */
    private View rootView;
    Util.ProgressBarManager progressBarManager;

    protected FrameLayout mainframe;
    protected LinearLayout webframe;
    protected WebView webview;
    /**
     * Non-null while a download is running, so refresh() starts no second one; it is cleared in
     * onPostExecute or onCancelled.
     */
    AsyncTask<Bundle, Void, FeedResult> refreshTask = null;

    /**
     * The view the WebView asked to show over the whole frame, plus its callback; both stay null
     * when nothing is shown.
     */
    protected View custom = null;
    protected WebChromeClient.CustomViewCallback customcallback = null;

    /**
     * Start empty and change only when a code 3 result has items; they are passed back into the
     * next Feed.download call.
     */
    protected String rss_etag = "";
    protected String rss_modified = "";
    /**
     * Script text from the youtube.js asset; empty means it has not been read yet or the read
     * failed, and then nothing is injected.
     */
    protected String youtube_fix = "";

    /**
     * Set in onDestroy so a download that finishes late changes nothing; cleared again in
     * onCreateView.
     */
    protected boolean destroyed = false;

    /**
     * HTML built from the last code 3 feed item, kept so a code 2 result can show it again.
     */
    String content = null;
    /**
     * False until the first result after onCreateView has been handled; code 2 only redraws the
     * cached HTML while it is still false.
     */
    boolean loaded = false;


    protected View findViewById(int aId) {
        return rootView.findViewById(aId);
    }

    /**
     * Subclasses may return another layout, but it must contain the ids main, webframe and webview
     * that onCreateView looks up.
     */
    protected View makeView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.webview, container, false);
    }

    /**
     * Reads the asset only once per fragment instance, appending 1024-char chunks until read
     * returns -1. If an IOException occurs, youtube_fix stays empty and is read again on the next
     * call.
     */
    public void loadJavaScript() {
        int len = youtube_fix.length();

        try {
            if (len == 0) {
                StringBuilder builder = new StringBuilder();

                InputStream stream = getActivity().getAssets().open("youtube.js");
                InputStreamReader reader = new InputStreamReader(stream);

                char[] chars = new char[1024];
                int rc;
                while ((rc = reader.read(chars)) != -1) {
                    builder.append(chars, 0, rc);
                }

                reader.close();

                youtube_fix = builder.toString();
            }
        } catch (IOException e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared so that results of refreshes started for this new view are applied.
        destroyed = false;
        rootView = makeView(inflater, container);
        progressBarManager = SybeMexApplication.getInstance().getProgressBarManager();

        //  webview
        mainframe = (FrameLayout) findViewById(R.id.main);
        webframe = (LinearLayout) findViewById(R.id.webframe);

        // Called before any page loads, so onPageFinished already has the script to inject.
        loadJavaScript();
        loaded = false;
        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // JavaScript must be on for the javascript: URL used in onPageFinished to run.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public final void onShowCustomView(View aView, CustomViewCallback aCallback) {
                Log.d("BROWSER", "SHOW VIEW");
                // INVISIBLE hides the page but keeps its layout space while the supplied view sits
                // on top in mainframe.
                webframe.setVisibility(View.INVISIBLE);
                mainframe.addView(aView);
                custom = aView;
                customcallback = aCallback;
            }

            @Override
            public final void onHideCustomView() {
                Log.d("BROWSER", "HIDE VIEW");
                // Does nothing unless a view is showing, so a hide without a matching show is
                // ignored.
                if (custom != null) {
                    custom.setVisibility(View.GONE);
                    mainframe.removeView(custom);
                    custom = null;
                    customcallback.onCustomViewHidden();
                    webframe.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("BROWSER", consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                // Returning true marks the message as handled after logging it.
                return true;
            }
        });

        webview.setWebViewClient(new WebViewClient() {
            // Tracks whether the current page has finished; shouldOverrideUrlLoading uses it to
            // decide where a navigation goes.
            private boolean pageFinished = false;

            @Override
            public final void onPageStarted(WebView aView, String aUrl, Bitmap aFavicon) {
                progressBarManager.setVisible(WebViewActivity.this, true);
                pageFinished = false;
            }

            @Override
            public final void onPageFinished(WebView aView, String aUrl) {
                Log.d("BROWSER", "PAGE FINISHED");
                // Wraps the script in a call: an asset holding a function expression f becomes the
                // URL javascript:(f)(); and so f runs in the page. This happens after every
                // finish, including about:blank loads.
                if (0 < youtube_fix.length()) {
                    String js = String.format("javascript:(%s)();", youtube_fix);
                    aView.loadUrl(js);
                }
                progressBarManager.setVisible(WebViewActivity.this, false);
                pageFinished = true;
            }

            @Override
            public final boolean shouldOverrideUrlLoading(WebView aView, String aUrl) {
                // Before the page finishes, false lets the WebView follow the navigation itself,
                // for example redirects during the first load. After that, every URL goes out as
                // an ACTION_VIEW intent and the WebView stays on its page.
                boolean rc = true;
                Log.d("BROWSER", String.format("Override %s", aUrl));
                if (pageFinished) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(aUrl));
                    startActivity(intent);
                } else {
                    rc = false;
                }
                return rc;
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        Log.d("BROWSER", "onResume()");
        super.onResume();
        // Runs on every resume, so coming back to the fragment checks the source again.
        refresh();
        progressBarManager.activate(this);
        Util.logPageView(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        progressBarManager.deactivate(this);
    }

    protected void refresh() {
        // Skips while a download is running; a second resume during a download starts nothing.
        if (null == refreshTask) {
            // Arguments must be set; "content" wins over "url" when both are present.
            Bundle bundle = getArguments();

            if (bundle.containsKey("content")) {
                // A null base URL means the HTML has no origin to resolve relative links against.
                webview.loadDataWithBaseURL(null, bundle.getString("content"), "text/html", "utf-8", null);
            } else if (!bundle.containsKey("url")) {
                webview.loadUrl("about:blank");
            } else {
                refreshTask = new AsyncTask<Bundle, Void, FeedResult>() {
                    protected String url;
                    protected boolean followLinks = false;

                    @Override
                    protected final FeedResult doInBackground(Bundle... aParams) {
                        url = aParams[0].getString("url");
                        // A bundle without "rss" counts as false, so Feed.download receives true
                        // as its last argument.
                        boolean rss = aParams[0].containsKey("rss") ? aParams[0].getBoolean("rss") : false;
                        if (aParams[0].containsKey("article-follow-link")) {
                            followLinks = aParams[0].getBoolean("article-follow-link");
                        }

                        return Feed.download(url, rss_etag, rss_modified, !rss);
                    }

                    @Override
                    protected final void onPostExecute(FeedResult result) {
                        // A null result or a destroyed fragment skips everything here, including
                        // hiding the progress bar and clearing refreshTask.
                        if (!destroyed && (null != result)) {
                            switch (result.code) {
                                case 0:
                                    webview.loadUrl("about:blank");
                                    break;

                                // Only the first item is shown. A result with no items changes
                                // nothing, not even the stored etag and modified values.
                                case 3:
                                    if (!result.feed.items.isEmpty()) {
                                        rss_etag = result.etag;
                                        rss_modified = result.modified;

                                        // Clears the old page before the new one loads.
                                        webview.loadUrl("about:blank");

                                        if (followLinks) {
                                            webview.loadUrl(result.feed.items.get(0).link);
                                        } else {
                                            Feed.Item item = result.feed.items.get(0);

                                            StringBuilder tmp = new StringBuilder();

                                            // Date and time use the device's own format settings.
                                            java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(SybeMexApplication.getInstance().getApplicationContext());
                                            java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(SybeMexApplication.getInstance().getApplicationContext());

                                            tmp.append("<html><head><style></style></head><body style=\"padding-left:10px;padding-right:10px\">");

                                            if (null != item.title) {
                                                tmp.append("<h3 style=\"margin:0px;padding:0px\">");
                                                // The title and author are HTML-escaped, but
                                                // rawDescription is added as it is, so its own
                                                // markup renders.
                                                tmp.append(TextUtils.htmlEncode(item.title));
                                                tmp.append("</h3><hr style=\"margin-top:2px;margin-bottom:2px;margin-left:0px;margin-right:0px;padding:0px;\">");

                                                // A date line appears only when there is a title.
                                                if (null != item.date) {
                                                    tmp.append("<div style=\"color:gray\">");
                                                    if (null != item.author) {
                                                        tmp.append("By ");
                                                        tmp.append(TextUtils.htmlEncode(item.author));
                                                    } else {
                                                        tmp.append("Published ");
                                                    }
                                                    tmp.append(" on ");
                                                    tmp.append(dateFormat.format(item.date));
                                                    tmp.append(" at ");
                                                    tmp.append(timeFormat.format(item.date));
                                                    tmp.append(".</div>");
                                                }
                                            }

                                            if (null != item.rawDescription) {
                                                tmp.append("<div>");
                                                tmp.append(item.rawDescription);
                                                tmp.append("</div>");
                                            }

                                            for (Feed.Item.Enclosure enclosure : item.enclosures) {
                                                Log.d("RSS", enclosure.url);

                                                // Any type containing "image", such as "image/gif",
                                                // passes, so the first three checks add no further
                                                // cases.
                                                if (enclosure.type.equals("image/jpg") ||
                                                        enclosure.type.equals("image/jpeg") ||
                                                        enclosure.type.equals("image/png") ||
                                                        enclosure.type.contains("image")) {
                                                    tmp.append("<img src=\"");
                                                    tmp.append(TextUtils.htmlEncode(enclosure.url));
                                                    tmp.append("\">");
                                                }
                                            }

                                            tmp.append("</body></html>");
                                            // Stored so a later code 2 result, for example in a
                                            // recreated view, can show this HTML again.
                                            content = tmp.toString();
                                            webview.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                                        }
                                    }
                                    break;

                                // Drops the cached HTML and loads the URL itself in the WebView.
                                case 1: {
                                    content = null;
                                    webview.loadUrl("about:blank");
                                    webview.loadUrl(url);
                                    break;
                                }

                                case 2: {
                                    // Only the first result after onCreateView redraws; later code
                                    // 2 results leave the current page as it is.
                                    if (!loaded) {
                                        if (content != null) {
                                            webview.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                                        }
                                    }
                                    break;
                                }

                                default:
                                    break;
                            }
                            // Every handled code, including unknown ones, ends here: the spinner
                            // is hidden, a new refresh is allowed and the view counts as loaded.
                            progressBarManager.setVisible(WebViewActivity.this, false);
                            refreshTask = null;
                            loaded = true;
                        }
                    }

                    @Override
                    protected final void onCancelled() {
                        // Clearing the field lets the next refresh() start a new download.
                        refreshTask = null;
                    }

                    @Override
                    protected final void onPreExecute() {
                        progressBarManager.setVisible(WebViewActivity.this, true);
                    }
                };

                // The arguments bundle becomes aParams[0] in doInBackground.
                refreshTask.execute(bundle);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Makes any onPostExecute that runs later a no-op.
        destroyed = true;

        // Notifies the WebView that a view shown over the page is gone, so it is not left showing.
        if (null != custom) {
            custom.setVisibility(View.GONE);
            customcallback.onCustomViewHidden();
        }
    }
}
