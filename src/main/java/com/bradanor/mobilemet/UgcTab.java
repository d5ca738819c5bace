/*
 * Navigation tab of type STD_UGC that carries a changeable ugcId string along with the standard
 * tab fields.
 */
package com.bradanor.mobilemet;

import java.util.List;

final class UgcTab extends NavTabBase {
    String ugcId;
    public UgcTab(String ugcId, String menuTitle, String barTitle, String iconName, List<AdUnit> ads) {
        super(SybeMexApplication.TabType.STD_UGC,menuTitle,barTitle,iconName,ads);
        this.ugcId = ugcId;
    }
}
