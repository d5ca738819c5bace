package com.bradanor.mobilemet;

import android.view.View;
import android.widget.AdapterView;

/**
 * A row tap toggles that row's expansion, keyed by the item id rather than the position.
 */
final class WeatherLandingPage$1 implements AdapterView.OnItemClickListener {
    final WeatherLandingPage page;

    WeatherLandingPage$1(WeatherLandingPage weatherlandingpage) {
        page = weatherlandingpage;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        page.adapter.toggleExpanded(l);
    }
}
