package com.hd.viewcapture;

import android.view.View;

/**
 * Stand-in for ViewCapture's entry point: starts the capture of one view.
 */
public final class ViewCapture {

    public static CaptureManager with(View view) {
        return new CaptureManager(view);
    }
}
