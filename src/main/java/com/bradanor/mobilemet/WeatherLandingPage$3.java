package com.bradanor.mobilemet;

import android.content.Intent;
import android.view.View;

/**
 * Tapping the title opens the places chooser. onResume sets the title again on return.
 */
final class WeatherLandingPage$3 implements View.OnClickListener {
    final WeatherLandingPage page;

    WeatherLandingPage$3(WeatherLandingPage weatherlandingpage) {
        page = weatherlandingpage;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(page.getActivity(), PlacesChooserActivity.class);
        page.startActivity(intent);
    }
}
