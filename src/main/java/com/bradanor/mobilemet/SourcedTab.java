/*
 * Navigation tab of a type chosen by the caller that keeps the TwitterEntry it was built from.
 */
package com.bradanor.mobilemet;

import java.util.List;

final class SourcedTab extends NavTabBase {
    final TwitterEntry source;
    public SourcedTab (SybeMexApplication.TabType type, TwitterEntry source, String menuTitle, String barTitle, String iconName, List<AdUnit> ads) {
        super(type, menuTitle, barTitle, iconName, ads);
        this.source = source;
    }
}
