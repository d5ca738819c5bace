/*
 * A horizontal scroll view that pages through a row of feature items. A touch listener lets the
 * fling gesture detector act first. Otherwise, when the finger lifts or the touch is cancelled, it
 * snaps to the nearest page. The current page is kept and restored at each layout using the
 * display width.
 */
package com.bradanor.mobilemet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class HomeFeatureLayout extends HorizontalScrollView {
	int pageCount;
	int displayWidth;
	GestureDetector gestureDetector;
	int currentPage = 0;

	public HomeFeatureLayout(Context context) {
		super(context);
	}

	public HomeFeatureLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeFeatureLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDisplayWidth(int displayWidth) {
		this.displayWidth = displayWidth;
	}

	public void setFeatureItems(LinearLayout itemsLayout) {
		this.addView(itemsLayout);
		// One page per child of the supplied row.
		pageCount = itemsLayout.getChildCount();
		this.setOnTouchListener( new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(gestureDetector.onTouchEvent(motionEvent))
					return true;
				if((motionEvent.getAction() == MotionEvent.ACTION_UP) || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
					int scrollX = getScrollX();
					int featureWidth = view.getMeasuredWidth();
					// Rounds to the nearest page: scrollX 500 with width 360 gives (500+180)/360 =
					// 1, snapping to x 360.
					currentPage = ((scrollX + (featureWidth / 2)) / featureWidth);
					int newX = currentPage * featureWidth;
					smoothScrollTo(newX, 0);
					return true;
				}
				return false;
			}
		});
		gestureDetector = new GestureDetector(new HomeFlingListener(this));
	}

	public void moveTo(int newPage)
	{
		currentPage = newPage;
		// Jumps without animation, using displayWidth rather than the measured width used by the
		// snap.
		scrollTo(currentPage * displayWidth, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// scroll to the current page whenever new layout is needed
		scrollTo(currentPage * displayWidth, 0);
	}
}
