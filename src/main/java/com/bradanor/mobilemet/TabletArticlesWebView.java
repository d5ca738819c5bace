/*
 * Article page inside the tablet pager, built on the shared web view fragment with interception
 * enabled. When its arguments include content, it renders the title, optional author byline and
 * content as HTML with a layout-specific script; without content it falls back to the base
 * refresh. The stored text zoom preference is applied when the view is created and whenever the
 * pager changes the level.
 */
package com.bradanor.mobilemet;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.lanvira.wx.R;

public class TabletArticlesWebView extends TabletWebView {
    protected static final String TAG = "TabletArticlesWebView";

    public TabletArticlesWebView() {
        super();
        custom_layout = R.layout.single_article;
        // Both are set in the constructor so they are in place before any lifecycle method of the
        // base class runs.
        intercept = true;
    }
    

    /**
     * Maps the ladder values 50 to 200 onto WebView text sizes; any other value falls back to
     * NORMAL. Does nothing while webview is null.
     */
    protected void setZoomLevel(int zoom_preference) {
        if (webview != null) {
            switch (zoom_preference) {
            case 200:
                webview.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
                break;

            case 150:
                webview.getSettings().setTextSize(WebSettings.TextSize.LARGER);
                break;

            case 100:
                webview.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                break;

            case 75:
                webview.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
                break;

            case 50:
                webview.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
                break;

            default:
                webview.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                break;
            }
        }
    }

    @Override
    public void refresh() {
        Bundle args = getArguments();
        // Arguments with content render from the stored values; others, such as link-mode
        // articles, use the base refresh instead.
        if (args.containsKey("content")) {

            StringBuilder html = new StringBuilder();
            html.append("<h2>");
            html.append(args.getString("title"));
            html.append("</h2>");
            String author = args.getString("author");
            // The byline list is emitted only when an author is present.
            if (author != null) {
                html.append("<ul class=\"byline\"><li>");
                html.append(author);
                html.append("</li></ul>");
            }
            html.append(args.getString("content"));
            String htmlstr = html.toString();
            webview.loadDataWithBaseURL(null, htmlstr, "text/html", "utf-8", null);
        } else
            super.refresh();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The formatting script is chosen only for content pages; link pages keep the base class's
        // javascript_src.
        if (getArguments().containsKey("content")) {
            // Select the JavaScript that will be used to format this page based on screen layout
            if (!getResources().getBoolean(R.bool.tablet_layout))
                javascript_src = "phone_article.js";
            else
                javascript_src = "tablet_article.js";
        }
        
        View rc = super.onCreateView(inflater, container, savedInstanceState);

        // Zoom is applied after super.onCreateView, since setZoomLevel does nothing while webview
        // is still null. The key and default of 100 match those used by the pager's zoom menu.
        SharedPreferences settings = this.getActivity().getSharedPreferences("settings", 0);
        int zoom = settings.getInt("articles.webview.zoomlevel", 100);
        setZoomLevel(zoom);
        
        return rc;
    }
}
