/*
 * Gives each of ten menu resources a fixed int ID, rising by one from 2131689472 (0x7F0F0000) to
 * 2131689481. The second byte, 0x0F, keeps these IDs apart from the layout, raw and string IDs.
 */
package com.lanvira.wx;

public final class R$menu {
    public static final int add_location_menu = 2131689472;
    public static final int alert_options = 2131689473;
    public static final int alerts_container_menu = 2131689474;
    public static final int map_options = 2131689475;
    public static final int options = 2131689476;
    public static final int rss_article_view_options = 2131689477;
    public static final int tablet_articles_view_options = 2131689478;
    public static final int tablet_map_options = 2131689479;
    public static final int tablet_options = 2131689480;
    public static final int ugc_options = 2131689481;

    public R$menu() {
    }
}
