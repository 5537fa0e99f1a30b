/*
 * Glide target that puts each loaded drawable into the ImageView's background rather than its
 * image content, leaving any src image untouched.
 */
package com.welmelor.service.ui;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

public class BackgroundImageViewTarget  extends ImageViewTarget<Drawable> {
    public BackgroundImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(Drawable resource) {
        view.setBackground(resource);
    }
}
