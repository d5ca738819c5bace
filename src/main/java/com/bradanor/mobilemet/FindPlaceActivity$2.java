package com.bradanor.mobilemet;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Handles the Lookup button.
 */
final class FindPlaceActivity$2
  implements View.OnClickListener
{
  final FindPlaceActivity activity;
  final EditText et;

  FindPlaceActivity$2(FindPlaceActivity activity, EditText et)
  {
    this.activity = activity;
    this.et = et;
  }
  
  @Override
  public final void onClick(View v)
  {
    ((InputMethodManager)activity.getSystemService("input_method"))
      .hideSoftInputFromWindow(et.getWindowToken(), 0);
    String query = et.getText().toString();
    //a lookup is immediate priority. Disable the auto-lookup for now.
    if (activity.autoLookupEnabled)
    {
      // Clearing lookupInProgress lets the button search start even while an auto-lookup runs.
      // Only the first press does this. Later presses during a running lookup are ignored.
      activity.autoLookupEnabled = false;
      activity.lookupInProgress = false;
    }
    if (!activity.lookupInProgress)
    {
      activity.resultsAdapter.clear();
      //Show the spin wheel
      activity.progressBar.setVisibility(View.VISIBLE);
      activity.startLookup(ViewMode.TYPE_SECOND, query);
    }
  }
}
