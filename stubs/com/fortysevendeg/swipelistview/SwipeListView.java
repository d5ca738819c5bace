/*
 * Stand-in for SwipeListView (com.fortysevendeg.swipelistview), a ListView whose rows swipe
 * sideways to uncover buttons behind them; no registry here serves the library. Only the members
 * the app calls. Each row's front view is the descendant with the id "front" (the row itself if
 * there is none); the back view lies under it in the row's layout. A horizontal drag that the
 * row's swipe mode allows slides the front view; released past half the way the row stays open,
 * else it slides back. Open rows are kept by position; a change of the adapter's data closes them.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeListView extends ListView {
	public static final int SWIPE_MODE_DEFAULT = -1;
	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_RIGHT = 2;
	public static final int SWIPE_MODE_LEFT = 3;
	/** The action passed to onStartOpen: the swipe reveals the back view. */
	public static final int SWIPE_ACTION_REVEAL = 0;

	private SwipeListViewListener listener;
	/** Open rows by position, each with its side (true: the front view went to the right). */
	private final SparseBooleanArray opened = new SparseBooleanArray();
	private int touchSlop;
	private int frontId;

	private ListAdapter observedAdapter;
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override public void onChanged() { listChanged(); }
		@Override public void onInvalidated() { listChanged(); }
	};

	// The touch being tracked.
	private int downPosition = INVALID_POSITION;
	private float downX, downY;
	private float lastDownX = -1;
	private boolean swiping, swipeSide, swipeWasOpen;
	private float startTranslation;
	private View swipeRow, swipeFront;

	public SwipeListView(Context context) {
		super(context);
		init(context);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		frontId = context.getResources().getIdentifier("front", "id", context.getPackageName());
	}

	public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
		listener = swipeListViewListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(dataObserver);
		}
		super.setAdapter(adapter);
		observedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		listChanged();
	}

	private void listChanged() {
		opened.clear();
		swiping = false;
		downPosition = INVALID_POSITION;
		syncFrontViews();
		if (listener != null) {
			listener.onListChanged();
		}
	}

	/** Opens a row as a swipe would (to the left unless the row swipes only to the right). */
	public void openAnimate(int position) {
		// Unlike the library's openAnimate, which animates the front view, this stub moves it at
		// once through setOpen.
		int mode = modeOf(position);
		if (mode == SWIPE_MODE_NONE || opened.indexOfKey(position) >= 0) {
			return;
		}
		boolean right = mode == SWIPE_MODE_RIGHT;
		if (listener != null) {
			listener.onStartOpen(position, SWIPE_ACTION_REVEAL, right);
		}
		setOpen(position, right);
	}

	/** Closes an open row. */
	public void closeAnimate(int position) {
		// The front view snaps back at once here, whereas the library's closeAnimate animates it.
		if (opened.indexOfKey(position) < 0) {
			return;
		}
		boolean right = opened.get(position);
		if (listener != null) {
			listener.onStartClose(position, right);
		}
		setClosed(position, right);
	}

	public void closeOpenedItems() {
		int[] positions = new int[opened.size()];
		for (int i = 0; i < positions.length; i++) {
			positions[i] = opened.keyAt(i);
		}
		for (int position : positions) {
			closeAnimate(position);
		}
	}

	private void setOpen(int position, boolean right) {
		opened.put(position, right);
		View row = rowAt(position);
		if (row != null) {
			frontOf(row).setTranslationX(openOffset(position, row, right));
		}
		if (listener != null) {
			listener.onOpened(position, right);
		}
	}

	private void setClosed(int position, boolean right) {
		opened.delete(position);
		View row = rowAt(position);
		if (row != null) {
			frontOf(row).setTranslationX(0);
		}
		if (listener != null) {
			listener.onClosed(position, right);
		}
	}

	private int modeOf(int position) {
		int mode = (listener != null) ? listener.onChangeSwipeMode(position) : SWIPE_MODE_DEFAULT;
		// The list's own mode is BOTH.
		return (mode == SWIPE_MODE_DEFAULT) ? SWIPE_MODE_BOTH : mode;
	}

	private View rowAt(int position) {
		return getChildAt(position - getFirstVisiblePosition());
	}

	private View frontOf(View row) {
		View front = (frontId != 0) ? row.findViewById(frontId) : null;
		return (front != null) ? front : row;
	}

	/** Where an open row's front view sits: the row's width less what swipeMenuWidth keeps in sight. */
	private float openOffset(int position, View row, boolean right) {
		int width = row.getWidth();
		int kept = (listener != null) ? listener.swipeMenuWidth(position) : 0;
		int distance = width - Math.max(0, Math.min(width, kept));
		return right ? distance : -distance;
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		syncFrontViews();
	}

	/** Rows are recycled: each shown row's front view is put where its position's state says. */
	private void syncFrontViews() {
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			int position = first + i;
			View row = getChildAt(i);
			if (swiping && row == swipeRow) {
				continue;
			}
			frontOf(row).setTranslationX(opened.indexOfKey(position) >= 0
					? openOffset(position, row, opened.get(position)) : 0);
		}
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (listener != null) {
			if (opened.indexOfKey(position) >= 0 && lastDownX >= 0 && view != null
					&& !onFront(view, lastDownX)) {
				listener.onClickBackView(position);
			} else {
				listener.onClickFrontView(position);
			}
		}
		lastDownX = -1;
		return super.performItemClick(view, position, id);
	}

	private boolean onFront(View row, float x) {
		View front = frontOf(row);
		if (front.getParent() == null || row.getParent() != this) {
			return true;
		}
		Rect rect = new Rect(0, 0, front.getWidth(), front.getHeight());
		offsetDescendantRectToMyCoords(front, rect);
		rect.offset((int) front.getTranslationX(), 0);
		return x >= rect.left && x < rect.right;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handleSwipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return handleSwipe(ev) || super.onTouchEvent(ev);
	}

	/** True while the event belongs to a row's swipe. */
	private boolean handleSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (!swiping) {
					downX = ev.getX();
					downY = ev.getY();
					lastDownX = downX;
					downPosition = pointToPosition((int) downX, (int) downY);
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				if (swiping) {
					moveSwipe(ev.getX() - downX);
					return true;
				}
				float dx = ev.getX() - downX;
				float dy = ev.getY() - downY;
				if (downPosition != INVALID_POSITION && Math.abs(dx) > touchSlop
						&& Math.abs(dx) > Math.abs(dy) && startSwipe(dx > 0, ev)) {
					moveSwipe(dx);
					return true;
				}
				return false;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swiping) {
					endSwipe(ev.getActionMasked() == MotionEvent.ACTION_UP);
					return true;
				}
				return false;
			default:
				return swiping;
		}
	}

	private boolean startSwipe(boolean toRight, MotionEvent ev) {
		View row = rowAt(downPosition);
		if (row == null) {
			return false;
		}
		swipeWasOpen = opened.indexOfKey(downPosition) >= 0;
		if (swipeWasOpen) {
			// An open row swipes only back the way it came.
			swipeSide = opened.get(downPosition);
			if (toRight == swipeSide) {
				return false;
			}
			if (listener != null) {
				listener.onStartClose(downPosition, swipeSide);
			}
		} else {
			int mode = modeOf(downPosition);
			boolean allowed = mode == SWIPE_MODE_BOTH
					|| (mode == SWIPE_MODE_LEFT && !toRight)
					|| (mode == SWIPE_MODE_RIGHT && toRight);
			if (!allowed) {
				return false;
			}
			swipeSide = toRight;
			if (listener != null) {
				listener.onStartOpen(downPosition, SWIPE_ACTION_REVEAL, toRight);
			}
		}
		swiping = true;
		swipeRow = row;
		swipeFront = frontOf(row);
		startTranslation = swipeFront.getTranslationX();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// The list stops its own handling of this touch (press, long press, scroll).
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}

	private void moveSwipe(float dx) {
		float limit = Math.abs(openOffset(downPosition, swipeRow, swipeSide));
		float x = startTranslation + dx;
		x = swipeSide ? Math.max(0, Math.min(limit, x)) : Math.max(-limit, Math.min(0, x));
		swipeFront.setTranslationX(x);
		if (listener != null) {
			listener.onMove(downPosition, x);
		}
	}

	private void endSwipe(boolean released) {
		int position = downPosition;
		float limit = Math.abs(openOffset(position, swipeRow, swipeSide));
		boolean open = released ? Math.abs(swipeFront.getTranslationX()) > limit / 2 : swipeWasOpen;
		swiping = false;
		downPosition = INVALID_POSITION;
		lastDownX = -1;
		if (open && !swipeWasOpen) {
			setOpen(position, swipeSide);
		} else if (!open && swipeWasOpen) {
			setClosed(position, swipeSide);
		} else {
			swipeFront.setTranslationX(open ? (swipeSide ? limit : -limit) : 0);
		}
		swipeRow = null;
		swipeFront = null;
	}
}
