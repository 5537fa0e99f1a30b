package com.hd.viewcapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for ViewCapture's CaptureManager, written from this app's calls: draws the whole view
 * (its full laid-out size, parts scrolled out of sight included) into a bitmap, writes it to the
 * public Pictures folder, hands it to the media scanner so galleries see it, and reports the file
 * path and Uri (or the error) to the listener.
 */
public class CaptureManager {

    private final View mView;
    private Bitmap.CompressFormat mFormat = Bitmap.CompressFormat.PNG;
    private OnSaveResultListener mListener;

    CaptureManager(View view) {
        mView = view;
    }

    public CaptureManager asJPG() {
        mFormat = Bitmap.CompressFormat.JPEG;
        return this;
    }

    public CaptureManager setOnSaveResultListener(OnSaveResultListener listener) {
        mListener = listener;
        return this;
    }

    /** Saves at once, on the calling (main) thread, and tells the listener before returning. */
    public void save() {
        boolean success = false;
        String result;
        Uri uri = null;
        if (mView.getWidth() == 0 || mView.getHeight() == 0) {
            result = "view is not laid out";
        } else {
            Bitmap bitmap = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A JPG has no transparency: see-through parts come out white.
            canvas.drawColor(Color.WHITE);
            mView.draw(canvas);
            boolean jpg = mFormat == Bitmap.CompressFormat.JPEG;
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File file = new File(dir, "capture_" + System.currentTimeMillis() + (jpg ? ".jpg" : ".png"));
            try {
                dir.mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    success = bitmap.compress(mFormat, 100, out);
                }
                result = success ? file.getAbsolutePath() : "could not encode the picture";
                if (success) {
                    uri = Uri.fromFile(file);
                    Context context = mView.getContext();
                    MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                            new String[]{jpg ? "image/jpeg" : "image/png"}, null);
                }
            } catch (IOException e) {
                result = e.toString();
            }
            bitmap.recycle();
        }
        if (mListener != null) {
            mListener.onSaveResult(success, result, uri);
        }
    }

    public interface OnSaveResultListener {
        void onSaveResult(boolean isSuccess, String result, Uri uri);
    }
}
