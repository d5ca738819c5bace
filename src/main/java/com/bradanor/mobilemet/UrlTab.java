/*
 * Navigation tab of a type chosen by the caller whose target URL comes from a UrlHolder.
 */
package com.bradanor.mobilemet;

import android.os.Bundle;

import java.util.List;

final class UrlTab extends NavTabBase {
    final UrlHolder urlInfo;

    public UrlTab (SybeMexApplication.TabType type, UrlHolder url, String menuTitle, String barTitle, String iconName, List<AdUnit> ads) {
        super(type, menuTitle, barTitle, iconName, ads);
        this.urlInfo = url;
    }
    @Override
    public final void getBundle (Bundle bundle) {
        // The base entries are written first, so the "url" value put next replaces any base value
        // under that key.
        super.getBundle(bundle);
        bundle.putString("url",urlInfo.url);
    }
}
