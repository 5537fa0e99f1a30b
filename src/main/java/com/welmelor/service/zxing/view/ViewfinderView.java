/*
 * Draws the scan overlay from the framing rectangle that CameraManager.get() holds, so
 * CameraManager.init must have run before the first draw. The rectangle is in screen pixels and is
 * used as this view's coordinates as it stands.
 */
package com.welmelor.service.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.welmelor.service.R;
import com.welmelor.service.zxing.camera.CameraManager;

/**
 * Overlay over the camera preview: darkens everything outside CameraManager's framing rectangle
 * and outlines the rectangle.
 */
public final class ViewfinderView extends View {
    /**
     * In ARGB this is black with alpha 0x60 of 0xFF, so the preview shows through the mask.
     */
    private static final int MASK_COLOR = 0x60000000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int frameColor;
    private final float frameWidth;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frameColor = ContextCompat.getColor(context, R.color.theme_color);
        // 2 dp converted to pixels.
        frameWidth = 2 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = CameraManager.get().getFramingRect();
        int width = getWidth();
        int height = getHeight();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // The mask is four bands: the full width above the frame, the parts left and right of it,
        // and the full width below it. They do not overlap, so the dimming is even.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(frameColor);
        paint.setStrokeWidth(frameWidth);
        // A stroke is centred on the rectangle's edge, so half of its width falls inside the scan
        // area.
        canvas.drawRect(frame, paint);
    }

    /**
     * Redraws the overlay.
     */
    public void drawViewfinder() {
        // onDraw reads the framing rectangle again on each redraw.
        invalidate();
    }
}
