package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

/**
 * Stand-in for MagicIndicator's LinePagerIndicator: a line of fixed width and height at the
 * bottom, centred under the current position. Only MODE_EXACTLY (the one the app sets) is drawn.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    public static final int MODE_EXACTLY = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This stub starts in MODE_EXACTLY, while the real indicator starts in MODE_MATCH_EDGE.
     */
    private int mMode = MODE_EXACTLY;
    private float mLineWidth;
    private float mLineHeight;
    private float mCenterX = -1;

    public LinePagerIndicator(Context context) {
        super(context);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
    }

    public void setColors(Integer... colors) {
        // Only the first colour is used, while the real indicator blends between the colours page
        // by page.
        mPaint.setColor(colors[0]);
    }

    @Override
    public void onCenterChanged(float centerX) {
        mCenterX = centerX;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMode == MODE_EXACTLY && mCenterX >= 0) {
            canvas.drawRect(mCenterX - mLineWidth / 2, getHeight() - mLineHeight,
                    mCenterX + mLineWidth / 2, getHeight(), mPaint);
        }
    }
}
