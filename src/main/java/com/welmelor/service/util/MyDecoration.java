/*
 * Reserves dividerHeight pixels under every item in getItemOffsets, then fills that gap in onDraw
 * from the list's left padding to its right padding. The setters return this so calls can be
 * chained.
 */
package com.welmelor.service.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider under each row of a vertical list: dividerHeight px painted in color.
 */
public class MyDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    /**
     * One pixel unless setDividerHeight changes it.
     */
    private int dividerHeight = 1;

    /**
     * @param color a color int, not a resource id
     */
    public MyDecoration setColor(int color) {
        paint.setColor(color);
        return this;
    }

    public MyDecoration setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Without this offset the divider would be drawn over the next item.
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Only attached children are walked, so the last visible row gets a divider too.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(left, top, right, top + dividerHeight, paint);
        }
    }
}
