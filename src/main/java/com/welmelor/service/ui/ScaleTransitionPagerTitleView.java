/*
 * A pager tab title that scales as pages scroll, on top of its parent's colour transition. The
 * entering tab grows linearly from mMinScale to full size, and the leaving tab shrinks from full
 * size to mMinScale.
 */
package com.welmelor.service.ui;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {
    private float mMinScale = 0.75f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {   // 进入
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // With mMinScale 0.75 and enterPercent 0.4, the scale is 0.75 + 0.25 × 0.4 = 0.85; at 1.0
        // it reaches full size.
        setScaleX(mMinScale + (1.0f - mMinScale) * enterPercent);
        setScaleY(mMinScale + (1.0f - mMinScale) * enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {   // 离开
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // This mirrors onEnter: leavePercent 0.4 gives 1.0 − 0.25 × 0.4 = 0.9, and 1.0 gives
        // mMinScale.
        setScaleX(1.0f + (mMinScale - 1.0f) * leavePercent);
        setScaleY(1.0f + (mMinScale - 1.0f) * leavePercent);
    }

    public float getMinScale() {
        return mMinScale;
    }

    /**
     * A new value takes effect on the next enter or leave callback; the current scale is not
     * redrawn.
     */
    public void setMinScale(float minScale) {
        this.mMinScale = minScale;
    }
}
