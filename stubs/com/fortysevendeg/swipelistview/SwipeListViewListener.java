/*
 * Stand-in for the listener of SwipeListView (com.fortysevendeg.swipelistview), a swipe-row list
 * library that no registry here serves. The app's copy of the library adds swipeMenuWidth.
 */
package com.fortysevendeg.swipelistview;

public interface SwipeListViewListener {
	void onOpened(int position, boolean toRight);

	void onClosed(int position, boolean fromRight);

	void onListChanged();

	void onMove(int position, float x);

	void onStartOpen(int position, int action, boolean right);

	void onStartClose(int position, boolean right);

	void onClickFrontView(int position);

	void onClickBackView(int position);

	void onDismiss(int[] reverseSortedPositions);

	/** The swipe mode of a row (a SwipeListView.SWIPE_MODE_* value); SWIPE_MODE_DEFAULT keeps the list's. */
	int onChangeSwipeMode(int position);

	void onChoiceChanged(int position, boolean selected);

	void onChoiceStarted();

	void onChoiceEnded();

	void onFirstListItem();

	void onLastListItem();

	/**
	 * How many pixels of the row's front view stay in sight once the row is open; the front view
	 * slides by the row's width less this, uncovering the back view's buttons.
	 */
	int swipeMenuWidth(int position);
}
