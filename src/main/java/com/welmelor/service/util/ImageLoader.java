package com.welmelor.service.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welmelor.service.ui.BackgroundImageViewTarget;

/**
 * Loads images with Glide. A relative path gets the stored image host in front
 * (Utils.getImageUrl); an absolute or empty one is loaded as it is.
 */
public class ImageLoader {

    public static void loadWelmeLorImage(String url, ImageView iv) {
        Glide.with(iv).load(fullUrl(url)).into(iv);
    }

    /**
     * Loads into the view's background and clears its image, which callers use for a status
     * overlay.
     */
    public static void loadBackgroundImage(String url, ImageView iv) {
        iv.setImageDrawable(null);
        Glide.with(iv).load(fullUrl(url)).into(new BackgroundImageViewTarget(iv));
    }

    private static String fullUrl(String url) {
        if (url == null || url.isEmpty() || url.startsWith("http")) return url;
        return Utils.getImageUrl(url);
    }
}
