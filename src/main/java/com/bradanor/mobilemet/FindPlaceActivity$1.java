package com.bradanor.mobilemet;

/**
 * Reacts to typing in the query field.
 */
final class FindPlaceActivity$1
  extends TextChangeListener
{
  final FindPlaceActivity activity;

  FindPlaceActivity$1(FindPlaceActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onTextChanged(String text)
  {
    // Once the Lookup button has been pressed, typing starts no lookups.
    if (!activity.autoLookupEnabled) {
      return;
    }
    if (activity.lookupInProgress) {
      //if a lookup is in progress, queue it up to execute after it completes
      activity.lastQuery = text;
    } else {
      activity.startLookup(ViewMode.TYPE_FIRST, text);
    }
  }
}
