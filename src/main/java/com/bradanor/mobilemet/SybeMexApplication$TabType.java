package com.bradanor.mobilemet;

/**
 * Saved as the toString name under "active-tab". Renaming a constant makes old saved values stale.
 */
public enum SybeMexApplication$TabType {

    STD_MAP, STD_CURRENT_CONDITIONS, STD_FORECAST, STD_ALERTS, STD_WEB, STD_EXTWEB, STD_TILES, STD_RSS, STD_WEATHER, STD_MEDIA, STD_UGC, STD_RSS_ARTICLE, STD_TWITTER

}
