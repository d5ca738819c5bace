/*
 * Holds one configured timeline and builds the HTML page that embeds it through the platform's
 * widget script.
 */
package com.bradanor.mobilemet;

import java.util.Locale;

/**
 * A twitter timeline from the configuration, keyed by id.
 */
final class TwitterEntry {

  final String id;
  final String title;
  final String url;
  final String widgetId;
  final int backgroundColor;

  TwitterEntry(String id, String title, String url, String widgetId, int backgroundColor) {
    this.id = id;
    this.title = title;
    this.url = url;
    this.widgetId = widgetId;
    this.backgroundColor = backgroundColor;
  }

  /**
   * The HTML page that embeds the timeline at the given size in dp.
   */
  String buildContent(int widthDp, int heightDp) {
    // Locale.US keeps %d in ASCII digits. Masking the colour with 0xffffff drops the alpha byte so
    // %06x gives six hex digits; for example, 0xff336699 becomes 336699.
    return String.format(Locale.US,
        "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head>"
        + "<body style=\"margin:0;background-color:#%06x\">"
        + "<a class=\"twitter-timeline\" href=\"%s\" data-widget-id=\"%s\" width=\"%d\" height=\"%d\">%s</a>"
        + "<script src=\"https://platform.twitter.com/widgets.js\"></script></body></html>",
        backgroundColor & 0xffffff, url, widgetId, widthDp, heightDp, title);
  }
}
