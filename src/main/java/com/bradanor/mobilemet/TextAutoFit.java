/*
 * A TextView that sets its own text size in pixels whenever its dimensions change. It picks the
 * largest whole size from minSize to maxSize that fits the padded width (by measuring fitText or
 * the view's text) and/or the padded height (by font line height). The constructors read the
 * flags, then initPaint copies the paint, takes the current size as the minimum and twice that as
 * the maximum, and allocates one cache slot per candidate size. setMinTextSize and setMaxTextSize
 * reallocate the caches, and onSizeChanged fills them lazily as it walks the sizes upward.
 */
package com.bradanor.mobilemet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.lanvira.wx.R;

public class TextAutoFit extends TextView {
    // Attributes
    /** App context */
    private final Context context;
    /**
     * When no TextAutoFit attribute is given, only height fitting is on.
     */
    boolean fitWidth, fitHeight;
    
    // To support auto resize
    private TextPaint paint;
    /**
     * Fixed at construction, so a later setText does not change the string that is measured for
     * width.
     */
    private String text; // Text to measure (for auto resize)
    private int minSize; // minimum text size to scale to (for auto resize)
    private int maxSize;
    /**
     * Slot i holds the measurement for size minSize+1+i, and 0 means not yet measured; for example
     * with min 20 and max 40 there are 20 slots, where slot 0 is size 21 and slot 19 is size 40.
     */
    private float[] widthCache; // precomputed sizes to speed up resize
    private float[] heightCache;

    // Constructors
    public TextAutoFit(Context context) {
        super(context);
        this.context = context;
        fitWidth = false;
        //If neither height or width is set, default to height
        fitHeight = true;
        text = null;
        initPaint();
    }

    public TextAutoFit(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        fitWidth = false;
        fitHeight = false;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextAutoFit);
        // now go through all of our attributes and read in their data
        int n = ta.getIndexCount();
        // Set by any recognised attribute, including fitText alone; in that case neither flag is
        // on, and onSizeChanged applies maxSize.
        boolean atLeastOne = false;
        for (int i = 0; i < n; ++i) {
			int attr = ta.getIndex(i);
			switch (attr) {
			case R.styleable.TextAutoFit_fitWidth:
				fitWidth = ta.getBoolean(attr, false);
				atLeastOne = true;
				break;
			case R.styleable.TextAutoFit_fitHeight:
				fitHeight = ta.getBoolean(attr, false);
				atLeastOne = true;
				break;
			case R.styleable.TextAutoFit_fitText: // text to measure
				text = ta.getString(attr);
				atLeastOne = true;
				break;
			}
        }
        ta.recycle(); // Put TypedArray back in the pool
        //Default text size to height if user did not specify.
        if(!atLeastOne) {
        	fitHeight = true;
        }
        initPaint();
    }

    private void initPaint() {
        // To support auto resize
        paint = new TextPaint();
        // A copy is used so that measuring at trial sizes never changes the paint that draws the
        // view.
        paint.set(this.getPaint());

        //for auto resize - min size is the current size, max size is 2X the min
        minSize = (int)getTextSize();
        maxSize = minSize * 2;
        if(fitWidth) {
	        // Cache to improve speed of resize
        	if(text == null) {
        		//Allow setting text size without changing view's actual text
	        	text = getText().toString();
        	}
	        widthCache = new float[minSize];
        }
        //Now for height
        if(fitHeight) {
	        heightCache = new float[minSize];
        }
    }

    // Getters
    public float getMinTextSize() {
        return minSize;
    }

    // Setters
    public void setMinTextSize(int minTextSize) {
        this.minSize = minTextSize;
        resetCaches();
    }
    
    public float getMaxTextSize() {
        return maxSize;
    }

    // Setters
    public void setMaxTextSize(int maxTextSize) {
        this.maxSize = maxTextSize;
        resetCaches();
    }

    /**
     * Only caches that already exist are rebuilt, so a fit mode that was off at construction stays
     * off; if max is below min, both caches are empty and the size loops do not run. New bounds
     * shift the slot indices, so old measurements are discarded.
     */
    private void resetCaches() {
        int length = Math.max(0, maxSize - minSize);
        if(widthCache != null) {
            widthCache = new float[length];
        }
        if(heightCache != null) {
            heightCache = new float[length];
        }
    }
    
    /**
     * Resize the text size with specified width and height
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        // Only a real change in size triggers work, which includes the first layout from 0 by 0.
        if (width != oldwidth || height != oldheight) {
        	// Starts at maxSize so that when width fitting is off, or the padded width is not
        	// positive, the height limit (or the maximum) decides.
        	int widthLimit = maxSize;
        	if(fitWidth) {
	            // Max width available for the text?
	            int availableWidth = width - this.getPaddingLeft() - this.getPaddingRight();
	            if(availableWidth > 0) {
	            	widthLimit = minSize; // starting point
	            	// Grow the text size one step at a time while it still fits
	            	for(int size = minSize + 1; size <= maxSize; size++) {
	            		int index = size - minSize - 1;
	            		float textWidth;
	            		// Use cached value if available
	            		if(widthCache[index] != 0) {
	            			textWidth = widthCache[index];
	            		}
	            		else {
	            			// Else compute and cache it for future use
	            			paint.setTextSize(size);
	            			textWidth = paint.measureText(text);
	            			widthCache[index] = textWidth;
	            		}
	            		// Example: min 20, max 40, available 300 px; if the text measures 290 at
	            		// size 25 and 305 at size 26, the loop breaks at 26 and widthLimit stays
	            		// 25.
	            		if(!(textWidth <= availableWidth)) {
	            			break;
	            		}
	            		widthLimit = size;
	            	}
	            }
        	}
            if(fitHeight) {
            	//Good to go for height too
            	int availableHeight = height - this.getPaddingTop() - this.getPaddingBottom();
            	if(availableHeight > 0) {
		            int heightLimit = minSize; // starting point
		            // Grow the text size one step at a time while it still fits
		            for(int size = minSize + 1; size <= maxSize; size++) {
		            	int index = size - minSize - 1;
		            	float textHeight;
		                // Use cached value if available
		                if(heightCache[index] != 0) {
		                    textHeight = heightCache[index];
		                }
		                else {
		                    // Else compute and cache it for future use
		                    paint.setTextSize(size);
		                    Paint.FontMetrics fm = paint.getFontMetrics();
		                    // The full line height, from the font's lowest descent to its highest
		                    // ascent, at this size.
		                    textHeight = fm.bottom - fm.top;
		                    heightCache[index] = textHeight;
		                }
		                if(!(textHeight <= availableHeight)) {
		                	break;
		                }
		                heightLimit = size;
		            }
		            // The smaller of the two limits wins, so the text fits both dimensions.
		            if(heightLimit < widthLimit) {
		            	//Last case
		            	widthLimit = heightLimit;
		            }
            	}
            	//Otherwise the view has been shrunk to 0, so keep what it was
        	}
            //Success!
            setTextSize(TypedValue.COMPLEX_UNIT_PX, widthLimit);
        }
    }
}
