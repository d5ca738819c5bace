package com.bradanor.mobilemet;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener for the home screen.
 */
final class HomeFlingListener extends GestureDetector.SimpleOnGestureListener {

	/**
	 * Feature layout.
	 */
	final HomeFeatureLayout layout;

	/**
	 * Constructs a new fling listener.
	 * @param layout Feature layout
	 */
	HomeFlingListener(HomeFeatureLayout layout) {
		this.layout = layout;
	}

	/* (non-Javadoc)
	 * @see android.view.GestureDetector.SimpleOnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Any exception, such as a missing start event, is logged, and the fling is reported as
		// unhandled.
		try {

			// A fling needs more than 5 pixels of horizontal travel and a speed over 300 pixels
			// per second. A positive e1 minus e2 means a leftward swipe, which moves to the next
			// page.
			if ((e1.getX() - e2.getX()) > 5 && Math.abs(velocityX) > 300) { // Right to left

				// The page is clamped to pageCount - 1. The scroll target is page times display
				// width, for example page 2 at width 480 scrolls to 960.
				this.layout.currentPage = this.layout.currentPage < this.layout.pageCount - 1
						? this.layout.currentPage + 1 : this.layout.pageCount - 1;
				this.layout.smoothScrollTo(this.layout.currentPage * this.layout.displayWidth, 0);

				return true;

			} else if ((e2.getX() - e1.getX()) > 5 && Math.abs(velocityX) > 300) { // Left to right

				this.layout.currentPage = this.layout.currentPage > 0 ? this.layout.currentPage - 1 : 0;
				this.layout.smoothScrollTo(this.layout.currentPage * this.layout.displayWidth, 0);

				return true;

			}

		} catch (Exception e) {
			Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
		}

		return false;

	}

}
