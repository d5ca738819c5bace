/*
 * Accumulates item sizes line by line for WrappingLayout. addItem grows the current line, endLine
 * closes it into the totals, and reset clears everything before a new pass.
 */
package com.bradanor.mobilemet;

import java.util.ArrayList;

final class WrappingLayoutMeasure {

  public int maxWidth;
  public int totalHeight;
  public int lineWidth;
  public int lineHeight;
  ArrayList<Integer> lineHeights;
  final WrappingLayout layout;

  WrappingLayoutMeasure(WrappingLayout layout) {
    this.layout = layout;
    this.maxWidth = 0;
    this.totalHeight = 0;
    this.lineWidth = 0;
    this.lineHeight = 0;
    this.lineHeights = new ArrayList<>();
  }

  public final void addItem(int width, int height) {
    if (height > this.lineHeight) {
      lineHeight = height;
    }
    lineWidth += width;
  }

  /**
   * endLine must follow the last item, or that line is left out of maxWidth and totalHeight. For
   * example, items 30x10 and 40x20 followed by endLine give maxWidth 70 and totalHeight 20.
   */
  public final void endLine() {
    if (lineWidth > this.maxWidth) {
      this.maxWidth = lineWidth;
    }
    lineHeights.add(lineHeight);
    totalHeight += lineHeight;
    lineWidth = 0;
    lineHeight = 0;
  }

  public final void reset() {
    maxWidth = 0;
    totalHeight = 0;
    lineWidth = 0;
    lineHeight = 0;
    lineHeights.clear();
  }
}
