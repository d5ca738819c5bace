/*
 * Draws a RadioGroup's buttons as one joined segmented control. Each child gets a state-list
 * background and text colors built from tintColor, with a shape chosen by its position (first,
 * middle, last or alone) and by orientation. updateBackground restyles all children after
 * inflation and on each tint change. Buttons added later in code are styled only on the next call.
 */
package com.sybemex.bsalerts.bsalerts;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

public class SegmentedGroup extends RadioGroup {

	private int tintColor;
	private int checkedTextColor = Color.WHITE;
	private Resources resources;
	private int strokeWidth;

	public SegmentedGroup(Context context) {
		super(context);
		this.resources = getResources();
		this.tintColor = resources.getColor(R.color.radio_button_selected_color);
		// Converts one density-independent pixel to whole pixels. The cast truncates, so at
		// density 0.75 the result is 0.75 and the stroke becomes 0.
		this.strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics());
	}

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.resources = getResources();
		this.tintColor = resources.getColor(R.color.radio_button_selected_color);
		this.strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		updateBackground();
	}

	public void setTintColor(int tintColor) {
		this.tintColor = tintColor;
		updateBackground();
	}

	public void setTintColor(int tintColor, int checkedTextColor) {
		this.tintColor = tintColor;
		this.checkedTextColor = checkedTextColor;
		updateBackground();
	}

	public void updateBackground() {

		int count = super.getChildCount();

		if (count > 1) {
			// more than 1 button
			View v = getChildAt(0);
			// The cast requires children to carry RadioGroup.LayoutParams. The new params copy
			// only width, height and weight, so any margins set in layout are replaced.
			LayoutParams initParams = (LayoutParams) v.getLayoutParams();

			LayoutParams firstChildParams = new LayoutParams(initParams.width, initParams.height,
					initParams.weight);

			if (getOrientation() == HORIZONTAL) {
				// A negative end margin of strokeWidth pulls the next button over this one's
				// border, so neighbours share one line. With three horizontal buttons, the first
				// two get a right margin of -strokeWidth and the last keeps its own params.
				firstChildParams.setMargins(0, 0, -strokeWidth, 0);
			} else {
				firstChildParams.setMargins(0, 0, 0, -strokeWidth);
			}

			v.setLayoutParams(firstChildParams);

			if (getOrientation() == HORIZONTAL) {
				applyStyle(getChildAt(0), R.drawable.radio_checked_left,
						R.drawable.radio_unchecked_left);
			} else {
				applyStyle(getChildAt(0), R.drawable.radio_checked_top, R.drawable.radio_unchecked_top);
			}
			for (int i = 1; i < count - 1; i++) {
				if (getOrientation() == HORIZONTAL) {
					applyStyle(getChildAt(i), R.drawable.radio_checked_middle,
							R.drawable.radio_unchecked_middle);
				} else {
					applyStyle(getChildAt(i), R.drawable.radio_checked_middle,
							R.drawable.radio_unchecked_middle_vertical);
				}

				View vv = getChildAt(i);
				LayoutParams params3 = (LayoutParams) vv.getLayoutParams();
				params3 = new RadioGroup.LayoutParams(params3.width, params3.height, params3.weight);

				if (getOrientation() == HORIZONTAL) {
					params3.setMargins(0, 0, -strokeWidth, 0);
				} else {
					params3.setMargins(0, 0, 0, -strokeWidth);
				}
				vv.setLayoutParams(params3);
			}
			if (getOrientation() == HORIZONTAL) {
				applyStyle(getChildAt(count - 1), R.drawable.radio_checked_right,
						R.drawable.radio_unchecked_right);
			} else {
				applyStyle(getChildAt(count - 1), R.drawable.radio_checked_bottom,
						R.drawable.radio_unchecked_bottom);
			}
		} else if (count == 1) {
			applyStyle(getChildAt(0), R.drawable.radio_checked_default,
					R.drawable.radio_unchecked_default);
		}
	}

	private void applyStyle(View button, int checked, int unchecked) {

		// ColorStateList picks the first matching entry. Pressed is gray whatever the check state;
		// unpressed and unchecked uses tintColor; unpressed and checked uses checkedTextColor.
		ColorStateList tintList = new ColorStateList( new int[][] { 
			new int[] { android.R.attr.state_pressed }, 
			new int[] { -android.R.attr.state_pressed, -android.R.attr.state_checked }, 
			new int[] { -android.R.attr.state_pressed, android.R.attr.state_checked } }, 
		new int[] { Color.GRAY, tintColor, checkedTextColor } );

		((Button) button).setTextColor(tintList);

		// mutate gives each button its own drawable state, so recoloring here leaves the shared
		// resource drawables alone. The casts require shape drawables and children that are
		// Buttons.
		Drawable checkedDrawable = resources.getDrawable(checked).mutate();
		Drawable uncheckedDrawable = resources.getDrawable(unchecked).mutate();
		((GradientDrawable) checkedDrawable).setColor(tintColor);
		((GradientDrawable) uncheckedDrawable).setStroke(strokeWidth, tintColor);

		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] { -android.R.attr.state_checked },
				uncheckedDrawable);
		stateListDrawable.addState(new int[] { android.R.attr.state_checked },
				checkedDrawable);

		// setBackground exists from API 16; older versions use setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			button.setBackground(stateListDrawable);
		} else {
			button.setBackgroundDrawable(stateListDrawable);
		}
	}
}
