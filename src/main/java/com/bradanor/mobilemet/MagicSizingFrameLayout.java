package com.bradanor.mobilemet;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.lanvira.wx.R;

/**
 * A FrameLayout whose height is a percentage of a master height. A layout marked as master measures the
 * master height itself; any other layout takes it from the nearest MagicSizingFrameLayout ancestor.
 *
 * If no master height is available, the layout will have a height of 0.
 */
public class MagicSizingFrameLayout extends FrameLayout {

    private boolean isMaster = false; // these are default values in case none are set in the attributes.
    private int masterPercent = 100;

    public MagicSizingFrameLayout(Context context) {
        super(context);
    }

    public MagicSizingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // when created via XML, initialize this object with the XML-specified attributes if they exist, and fall back on the above defaults.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MagicSizingFrameLayout);

        this.isMaster = attributes.getBoolean(R.styleable.MagicSizingFrameLayout_master, isMaster);
        this.masterPercent = attributes.getInt(R.styleable.MagicSizingFrameLayout_percent, masterPercent);

        attributes.recycle();
    }

    private int measuredMasterHeight = 0;

    /**
     * Gets the master height of this view if it is the master, else that of the nearest MagicSizingFrameLayout ancestor.
     * If there is no such ancestor, 0 is returned.
     */
    public int getMasterHeight() {
        if (!this.isMaster) {
            MagicSizingFrameLayout lastParentUsingMagicSizing = null;
            ViewParent parent = this.getParent();
            // Stops at the nearest MagicSizingFrameLayout ancestor, which in turn defers to its
            // own ancestor until a master is reached.
            while(parent != null) {
                if (parent instanceof MagicSizingFrameLayout ) {
                    lastParentUsingMagicSizing = (MagicSizingFrameLayout) parent;
                    break;
                }
                parent = parent.getParent();
            }

            return lastParentUsingMagicSizing != null ? lastParentUsingMagicSizing.getMasterHeight() : 0;
        } else {
            return this.measuredMasterHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // record the height offered by the parent; it is the master height when this view is the master.
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // UNSPECIFIED offers no size, so a master measured that way reports 0 and its dependents
        // get height 0.
        if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST) {
            this.measuredMasterHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            this.measuredMasterHeight = 0;
        }


        // The master records its height before super.onMeasure measures the children, so children
        // asking during the same pass see the current value.
        int masterHeight = getMasterHeight();
        // round to the nearest integer in the measured spec
        int adjustedMeasureSpec = (masterHeight * this.masterPercent + 50) / 100;
        // EXACTLY forces the computed height regardless of the parent's spec or the children's
        // sizes.
        int measureSpec = MeasureSpec.makeMeasureSpec(adjustedMeasureSpec, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, measureSpec);
    }
}
