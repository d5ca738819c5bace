package com.bradanor.mobilemet;

import android.view.View;

/**
 * The maps button switches the app to the standard map tab.
 */
final class WeatherLandingPage$2 implements View.OnClickListener {
    final WeatherLandingPage page;

    WeatherLandingPage$2(WeatherLandingPage weatherlandingpage) {
        page = weatherlandingpage;
    }

    @Override
    public final void onClick(View view) {
        page.app.requestTab(SybeMexApplication.TabType.STD_MAP);
    }
}
