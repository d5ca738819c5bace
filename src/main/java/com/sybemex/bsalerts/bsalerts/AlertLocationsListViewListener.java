/*
 * Sets the swipe behavior of the locations list and leaves the row actions to subclasses through
 * the abstract callbacks. Position 0 never swipes. Every other row swipes left, stopping where the
 * delete button is fully uncovered.
 */
package com.sybemex.bsalerts.bsalerts;

import android.app.Activity;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;

/**
 * Swipe listener of the locations list: a location row swipes left to show its delete button
 * (the header row, position 0, does not swipe).
 */
public abstract class AlertLocationsListViewListener extends BaseSwipeListViewListener {
    /** Width of the delete button behind a row, in dp. */
    private static final int DELETE_BUTTON_WIDTH = 86;

    protected final Activity activity;

    public AlertLocationsListViewListener(Activity activity) {
        this.activity = activity;
    }

    public abstract void onFrontViewFlipped();

    public abstract void onReleasedAfterFinish(int position);

    public abstract void onDeleteButtonPressed(int position);

    public abstract void onBackButtonPressed(int position);

    public abstract void onOptionsButtonPressed(int position);

    public abstract void onForwardButtonPressed(int position);

    @Override
    public int onChangeSwipeMode(int position) {
        return position == 0 ? SwipeListView.SWIPE_MODE_NONE : SwipeListView.SWIPE_MODE_LEFT;
    }

    /** The part of the row's front that stays in sight when the delete button shows. */
    @Override
    public int swipeMenuWidth(int position) {
        // The screen width is converted by Util, reduced by the button width, and converted back,
        // so the subtraction uses the same units as DELETE_BUTTON_WIDTH. For example, a width of
        // 360 becomes 360 - 86 = 274 before the conversion back.
        int fullWidth = Util.adjustWidthToDpi(activity.getResources().getDisplayMetrics().widthPixels, activity);
        return Util.adjustedDpiWidthToPixels(fullWidth - DELETE_BUTTON_WIDTH, activity);
    }
}
