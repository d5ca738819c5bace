package com.bradanor.mobilemet;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Handles a tap on a search result.
 */
final class FindPlaceActivity$3
  implements AdapterView.OnItemClickListener
{
  final FindPlaceActivity activity;

  FindPlaceActivity$3(FindPlaceActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    FindPlaceResult r = activity.resultsAdapter.getItem(position);
    // The place is stored in the prefs database before returning, and its row id travels with the
    // result.
    int placeRowid = activity.prefsDatabase.addPlace(r.name, r.lat, r.lon, r.country);
    
    Intent result = new Intent();
    
    PlacesChooserActivity.PlacesChooserResult selectedLocation = new PlacesChooserActivity.PlacesChooserResult(placeRowid, r.name, r.lat, r.lon, r.country);
    result.putExtra("selectedLocation", selectedLocation);
    // -1 is RESULT_OK. The caller reads the place from the "selectedLocation" extra.
    activity.setResult(-1, result);
    activity.finish();
  }
}
