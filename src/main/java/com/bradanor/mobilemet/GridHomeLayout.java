/*
 * A view group that lays its children out row by row in a fixed number of columns, with the same
 * spacing between cells and around the edges. Column count and spacing are read from resources in
 * every constructor. Measuring divides the available width evenly among the columns and sums the
 * tallest child of each row. Layout then walks the children in the same order and places them. It
 * only works with a bounded width and an unbounded height, the case of a vertical scroll
 * container.
 */
package com.bradanor.mobilemet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class GridHomeLayout extends ViewGroup {
    final int spacing;
    final int columnCount;

    public GridHomeLayout(Context context) {
        super(context);
        spacing = context.getResources().getDimensionPixelSize(R.dimen.home_spacing);
        columnCount = context.getResources().getInteger(R.integer.home_column_count);
    }

    public GridHomeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        spacing = context.getResources().getDimensionPixelSize(R.dimen.home_spacing);
        columnCount = context.getResources().getInteger(R.integer.home_column_count);
    }

    public GridHomeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = context.getResources().getDimensionPixelSize(R.dimen.home_spacing);
        columnCount = context.getResources().getInteger(R.integer.home_column_count);
    }

    /**
     * Counts one spacing gap more than there are rows, matching the top gap and per-row gaps in
     * onLayout; example with 2 columns and heights 100, 80, 50: rows peak at 100 and 50, rowCount
     * ends at 3, result 3*spacing+150; no children gives 0.
     */
    protected int measureHeight() {
        int totalHeight = 0;
        int rowCount = 0;
        int rowHeight = 0;

        for(int index = 0; index < this.getChildCount(); ++index) {
            if(index % this.columnCount == 0) {
                ++rowCount;
                totalHeight += rowHeight;
                rowHeight = 0;
            }

            if(this.getChildAt(index).getMeasuredHeight() > rowHeight) {
                rowHeight = this.getChildAt(index).getMeasuredHeight();
            }
        }

        // The loop only adds a row's height when the next row starts, so the last row is added
        // here.
        if(rowHeight > 0) {
            totalHeight += rowHeight;
            ++rowCount;
        }

        return this.spacing * rowCount + totalHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // Example: width 720, 3 columns, spacing 12 gives (720 - 4*12) / 3 = 224 per child,
            // passed as AT_MOST so children may be narrower.
            int childWidth = (MeasureSpec.getSize(widthMeasureSpec) - (this.columnCount + 1) * this.spacing) / this.columnCount;
            this.measureChildren(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), this.measureHeight());
        } else {
            // Any other mode pairing, such as an exact height, is rejected.
            throw new UnsupportedOperationException();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Positions are relative to this view and start one spacing in from the top-left corner.
        int x = this.spacing;
        int y = this.spacing;
        int rowHeight = 0;

        for(int index = 0; index < this.getChildCount(); ++index) {
            if(index > 0 && index % this.columnCount == 0) {
                x = this.spacing;
                y += rowHeight + this.spacing;
                rowHeight = 0;
            }

            View child = this.getChildAt(index);
            int childHeight = child.getMeasuredHeight();
            int childWidth = child.getMeasuredWidth();
            child.layout(x, y, x + childWidth, y + childHeight);
            if(childHeight > rowHeight) {
                rowHeight = childHeight;
            }

            // x advances by the child's own measured width, not a fixed cell width.
            x += this.spacing + childWidth;
        }
    }
}
