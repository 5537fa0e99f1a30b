package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.Arrays;

/**
 * Stand-in for MagicIndicator's CommonNavigator, written from this app's calls: a row of the
 * adapter's titles (sharing the width, scrolling when they do not fit) with its indicator drawn
 * over them. Each title hears how far it is the current page (onEnter/onLeave, 0..1), both while
 * the pager scrolls and when it jumps.
 */
public class CommonNavigator extends HorizontalScrollView {

    private final FrameLayout mContainer;
    private final LinearLayout mTitles;
    private IPagerIndicator mIndicator;
    private float[] mFractions = new float[0];
    private int mPosition;
    private float mOffset;
    private float mLastScroll;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    public CommonNavigator(Context context) {
        super(context);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        mContainer = new FrameLayout(context);
        mTitles = new LinearLayout(context);
        mContainer.addView(mTitles, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        mTitles.removeAllViews();
        if (mIndicator != null) {
            mContainer.removeView((View) mIndicator);
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            mTitles.addView((View) adapter.getTitleView(getContext(), i),
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        mIndicator = adapter.getIndicator(getContext());
        mContainer.addView((View) mIndicator, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mFractions = new float[count];
        // No title has heard anything yet, so the first update reaches every one.
        Arrays.fill(mFractions, Float.NaN);
        onPageSelected(mPosition);
    }

    public void onPageSelected(int position) {
        for (int i = 0; i < mFractions.length; i++) {
            if (i == position) {
                title(i).onSelected(i, mFractions.length);
            } else {
                title(i).onDeselected(i, mFractions.length);
            }
        }
        // A jump (or the first selection) brings no scroll of its own while the pager is idle.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            onPageScrolled(position, 0);
        }
    }

    public void onPageScrolled(int position, float offset) {
        mPosition = position;
        mOffset = offset;
        boolean leftToRight = position + offset >= mLastScroll;
        mLastScroll = position + offset;
        for (int i = 0; i < mFractions.length; i++) {
            float fraction = i == position ? 1 - offset : i == position + 1 ? offset : 0;
            if (fraction == mFractions[i]) {
                continue;
            }
            if (fraction > mFractions[i]) {
                title(i).onEnter(i, mFractions.length, fraction, leftToRight);
            } else {
                title(i).onLeave(i, mFractions.length, 1 - fraction, leftToRight);
            }
            mFractions[i] = fraction;
        }
        moveIndicator();
    }

    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
    }

    private IPagerTitleView title(int index) {
        return (IPagerTitleView) mTitles.getChildAt(index);
    }

    /** Puts the indicator between the current title and the next one, and keeps it in sight. */
    private void moveIndicator() {
        if (mPosition >= mFractions.length || mTitles.getWidth() == 0) {
            return;
        }
        View from = mTitles.getChildAt(mPosition);
        View to = mPosition + 1 < mFractions.length ? mTitles.getChildAt(mPosition + 1) : from;
        float fromX = from.getLeft() + from.getWidth() / 2f;
        float centerX = fromX + (to.getLeft() + to.getWidth() / 2f - fromX) * mOffset;
        mIndicator.onCenterChanged(centerX);
        scrollTo((int) (centerX - getWidth() / 2f), 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        moveIndicator();
    }
}
