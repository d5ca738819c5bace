/*
 * Flows children left to right and starts a new line when the next child would pass the width
 * inside the padding. onMeasure runs the wrap with WrappingLayoutMeasure and stores each line's
 * height in lineHeights. onLayout replays the same wrap test with the same helper and gives each
 * child a cell as wide as the child and as tall as its line. Inside that cell the child's gravity
 * places it. onLayout reads lineHeights from the preceding onMeasure, so both passes must make the
 * same line breaks for the line indexes to agree.
 */
package com.bradanor.mobilemet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.lanvira.wx.R;

public class WrappingLayout extends ViewGroup {

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * The default is top-start within the child's cell; the flowGravity XML attribute
         * overrides it.
         */
        public int gravity = Gravity.TOP|Gravity.START;

        public LayoutParams(Context c,AttributeSet attrs) {
            super(c,attrs);
            TypedArray array = c.obtainStyledAttributes(attrs,R.styleable.WrappingLayout);
            // If the attribute is absent, the default above is kept.
            gravity = array.getInt(R.styleable.WrappingLayout_flowGravity, gravity);
            array.recycle();
        }
        public LayoutParams(int width,int height) {
            super(width,height);
        }
        public LayoutParams(ViewGroup.LayoutParams o) {
            super(o);
        }
    }

    public WrappingLayout(Context ctx,AttributeSet attrs) {
        super(ctx,attrs);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(),attrs);
    }
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without parameters fill the parent in both directions.
        return new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
    }
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // onLayout casts every child's parameters to this LayoutParams. A false result here makes
        // addView convert other parameter types through generateLayoutParams(p).
        return p instanceof LayoutParams;
    }


    /**
     * Scratch rectangles reused for every child during onLayout.
     */
    private Rect childRect = new Rect(),containerRect = new Rect();
    /**
     * The measurer is reset at the start of each pass, and its lineWidth, totalHeight, maxWidth
     * and lineHeights drive both passes.
     */
    private WrappingLayoutMeasure flow = new WrappingLayoutMeasure(this);
    /**
     * Set by onMeasure and indexed by line number in onLayout; it is null until the first measure.
     */
    private int[] lineHeights = null;

    @Override
    protected void onMeasure(int wSpec,int hSpec) {
        int destWidth = MeasureSpec.getSize(wSpec),destHeight = MeasureSpec.getSize(hSpec);

        // Children are measured with this layout's own specs, so padding is not subtracted from
        // what they are offered.
        measureChildren(wSpec,hSpec);

        int paddingLeft = getPaddingLeft(),paddingRight = getPaddingRight(),paddingTop = getPaddingTop(),paddingBottom = getPaddingBottom();

        // Size of the drawable area for children
        int childSpace = destWidth-paddingLeft-paddingRight;

        flow.reset();
        int count = getChildCount();
        for (int n=0; n<count; n++) {
            View child = getChildAt(n);
            if (child.getVisibility() == GONE)
                continue;

            int cWidth = child.getMeasuredWidth(),cHeight = child.getMeasuredHeight();

            // The wrap test: with childSpace 300, a line already 200 wide and a child 120 wide,
            // 320 > 300 ends the line before the child.
            if (flow.lineWidth+cWidth > childSpace)
                flow.endLine();

            flow.addItem(cWidth,cHeight);
        }
        // Closing the last line makes its height count in the totals.
        flow.endLine();

        int usedWidth = flow.maxWidth,usedHeight = flow.totalHeight;
        // Copy the height of each line for use in onLayout
        int lineCount = flow.lineHeights.size();
        // A plain array snapshot keeps onLayout independent of the measurer's list, which reset
        // clears.
        int[] heights = new int[lineCount];
        for (int n=0; n<lineCount; n++)
            heights[n] = flow.lineHeights.get(n).intValue();
        lineHeights = heights;

        // The content size plus padding is the result for AT_MOST and UNSPECIFIED; only EXACTLY
        // replaces it with the spec size.
        destWidth = usedWidth+paddingLeft+paddingRight;
        destHeight = usedHeight+paddingTop+paddingBottom;

        int widthMode = MeasureSpec.getMode(wSpec),heightMode = MeasureSpec.getMode(hSpec);

        if (widthMode == MeasureSpec.EXACTLY)
            destWidth = MeasureSpec.getSize(wSpec);
        if (heightMode == MeasureSpec.EXACTLY)
            destHeight = MeasureSpec.getSize(hSpec);

        setMeasuredDimension(destWidth,destHeight);
    }

    @Override
    protected void onLayout(boolean iChanged,int iLeft,int iTop,int iRight,int iBottom) {
        flow.reset();
        int paddingLeft = getPaddingLeft(),paddingRight = getPaddingRight(),
            paddingTop = getPaddingTop(),
            width = iRight-iLeft,childSpace = width-paddingLeft-paddingRight;
        int count = getChildCount(),lineIndex = 0;

        for (int n=0; n<count; n++) {
            View child = getChildAt(n);
            // The cast happens before the GONE check and depends on checkLayoutParams having
            // converted every child's parameters.
            WrappingLayout.LayoutParams layoutParams = (WrappingLayout.LayoutParams)(child.getLayoutParams());
            if (child.getVisibility() == GONE)
                continue;

            int cWidth = child.getMeasuredWidth(),cHeight = child.getMeasuredHeight();

            if (flow.lineWidth+cWidth > childSpace) {
                flow.endLine();
                // lineIndex advances with every endLine so it keeps pointing at the matching entry
                // in lineHeights.
                lineIndex++;
            }

            // Both offsets are read before addItem, so they mark where this child starts on its
            // line and below the earlier lines.
            int posX = paddingLeft+flow.lineWidth;
            int posY = paddingTop+flow.totalHeight;
            int maxHeight = lineHeights[lineIndex];

            // The cell is exactly the child's width, so gravity only moves the child vertically
            // within the line's height. On a 40 px line, a 20 px child with CENTER_VERTICAL sits
            // 10 px down, and with BOTTOM 20 px down.
            containerRect.left = posX;
            containerRect.top = posY;
            containerRect.right = posX+cWidth;
            containerRect.bottom = posY+maxHeight;
            Gravity.apply(layoutParams.gravity,cWidth,cHeight,containerRect,childRect);
            child.layout(childRect.left,childRect.top,childRect.right,childRect.bottom);

            flow.addItem(cWidth,cHeight);
        }
    }

}
