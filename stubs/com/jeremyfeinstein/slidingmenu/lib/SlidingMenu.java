/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), a side-menu library that no
 * registry here serves. Only the members the app calls. It puts itself in place of the activity's
 * content (SLIDING_CONTENT): the content slides to the right over a menu view that lies behind it
 * on the left. The menu is in the activity's view tree from attachToActivity on, so fragments can
 * be placed in it while it is closed. A drag from the content's left margin, or toggle(), opens it;
 * a drag back, a tap on the uncovered content, or toggle() closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	/** The content view below the action bar slides; the action bar stays. */
	public static final int SLIDING_CONTENT = 1;

	private static final int ANIMATION_MS = 250;

	private final FrameLayout behind;
	private final FrameLayout above;
	private boolean menuShowing = false;
	private int behindWidth = -1;
	private int shadowWidth = 0;
	private Drawable shadow = null;
	private float fadeDegree = 0f;
	private int marginThreshold;
	private final int touchSlop;

	// Touch state.
	private float downX, downY, startOffset;
	private boolean tracking, dragging;

	public SlidingMenu(Activity activity) {
		super(activity);
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		marginThreshold = (int) (48 * activity.getResources().getDisplayMetrics().density);
		behind = new FrameLayout(activity);
		behind.setVisibility(View.INVISIBLE);
		above = new FrameLayout(activity);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	/** Inflates the menu layout into the menu pane. */
	public void setMenu(int layoutResId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
	}

	/** Moves the activity's content into this view and puts this view where the content was. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// Only SLIDING_CONTENT is accepted here; the library also takes SLIDING_WINDOW, which
		// slides the whole window together with the action bar.
		if (slideStyle != SLIDING_CONTENT) {
			throw new IllegalArgumentException("slideStyle must be SLIDING_CONTENT");
		}
		if (getParent() != null) {
			throw new IllegalStateException("This SlidingMenu is already attached");
		}
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		// Every child of the content frame is moved into the sliding pane. The library moves only
		// the first child, and gives it a background when it has none.
		while (contentParent.getChildCount() > 0) {
			View content = contentParent.getChildAt(0);
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			contentParent.removeViewAt(0);
			above.addView(content, lp != null ? lp
					: new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		contentParent.addView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId, getContext().getTheme());
		invalidate();
	}

	/** Width of the menu pane, and so how far the content slides. */
	public void setBehindWidthRes(int resId) {
		behindWidth = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** How dark the menu is drawn while it is covered (0 none, 1 black), fading as it opens. */
	public void setFadeDegree(float degree) {
		if (degree < 0f || degree > 1f) {
			throw new IllegalStateException("The fade degree must be between 0.0f and 1.0f");
		}
		fadeDegree = degree;
		invalidate();
	}

	/** Width in pixels of the content's left strip where a drag may open the menu. */
	public void setTouchmodeMarginThreshold(int touchmodeMarginThreshold) {
		marginThreshold = touchmodeMarginThreshold;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		slideTo(menuWidth());
	}

	public void showContent() {
		menuShowing = false;
		slideTo(0);
	}

	private int menuWidth() {
		return menuWidth(getWidth());
	}

	private int menuWidth(int w) {
		if (behindWidth >= 0) {
			return (w > 0) ? Math.min(behindWidth, w) : behindWidth;
		}
		return w;
	}

	private void slideTo(final float offset) {
		above.animate().cancel();
		above.animate().translationX(offset).setDuration(ANIMATION_MS)
				.setUpdateListener(a -> invalidate())
				.withEndAction(() -> {
					if (!menuShowing) {
						behind.setVisibility(View.INVISIBLE);
					}
					invalidate();
				}).start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = menuWidth(getMeasuredWidth());
		behind.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A new size moves an open menu's content to the new menu width at once.
		if (changed && menuShowing && !dragging && above.getTranslationX() != menuWidth()) {
			above.animate().cancel();
			above.setTranslationX(menuWidth());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int edge = (int) above.getTranslationX();
		if (edge <= 0) {
			return;
		}
		// The menu darkens as the content covers it.
		int width = Math.max(1, menuWidth());
		float covered = 1f - Math.min(1f, edge / (float) width);
		int alpha = (int) (255 * fadeDegree * covered);
		if (alpha > 0) {
			canvas.save();
			canvas.clipRect(0, 0, edge, getHeight());
			canvas.drawColor(Color.argb(alpha, 0, 0, 0));
			canvas.restore();
		}
		// The shadow lies along the content's left edge.
		if (shadow != null && shadowWidth > 0) {
			shadow.setBounds(edge - shadowWidth, 0, edge, getHeight());
			shadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				startOffset = above.getTranslationX();
				dragging = false;
				// Closed: only a touch in the left margin may drag. Open: any touch on the content.
				tracking = menuShowing ? downX >= startOffset : downX < marginThreshold;
				// A tap on the uncovered content closes the menu without reaching the content.
				return menuShowing && tracking;
			case MotionEvent.ACTION_MOVE:
				return tracking && startDragIfMoved(ev);
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!tracking) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				return true;
			case MotionEvent.ACTION_MOVE:
				if (dragging || startDragIfMoved(ev)) {
					float offset = Math.max(0, Math.min(menuWidth(), startOffset + ev.getX() - downX));
					above.setTranslationX(offset);
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					if (above.getTranslationX() > menuWidth() / 2f) {
						showMenu();
					} else {
						showContent();
					}
				} else if (menuShowing) {
					showContent();
				}
				tracking = dragging = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					if (menuShowing) {
						showMenu();
					} else {
						showContent();
					}
				}
				tracking = dragging = false;
				return true;
			default:
				return true;
		}
	}

	private boolean startDragIfMoved(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			dragging = true;
			above.animate().cancel();
			behind.setVisibility(View.VISIBLE);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return dragging;
	}
}
