/*
 * Stand-in for BaseSwipeListViewListener of SwipeListView (com.fortysevendeg.swipelistview): a
 * listener that does nothing, to extend and override only what is needed.
 */
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener implements SwipeListViewListener {
	@Override public void onOpened(int position, boolean toRight) {}
	@Override public void onClosed(int position, boolean fromRight) {}
	@Override public void onListChanged() {}
	@Override public void onMove(int position, float x) {}
	@Override public void onStartOpen(int position, int action, boolean right) {}
	@Override public void onStartClose(int position, boolean right) {}
	@Override public void onClickFrontView(int position) {}
	@Override public void onClickBackView(int position) {}
	@Override public void onDismiss(int[] reverseSortedPositions) {}
	@Override public int onChangeSwipeMode(int position) { return SwipeListView.SWIPE_MODE_DEFAULT; }
	@Override public void onChoiceChanged(int position, boolean selected) {}
	@Override public void onChoiceStarted() {}
	@Override public void onChoiceEnded() {}
	@Override public void onFirstListItem() {}
	@Override public void onLastListItem() {}
	/** 0: the front view slides all the way out. */
	@Override public int swipeMenuWidth(int position) { return 0; }
}
