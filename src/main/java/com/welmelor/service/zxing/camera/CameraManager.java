package com.welmelor.service.zxing.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Owns the back camera of the portrait scan screen. The sensor delivers landscape frames, so the
 * preview is shown turned 90 degrees clockwise, and DecodeHandler turns each frame the same way
 * before it reads the framing rectangle out of it.
 */
public final class CameraManager {
    private static CameraManager cameraManager;

    private final Context context;
    private final Point screenSize;
    private final Rect framingRect;
    private Camera camera;
    /**
     * Preview frame size as the sensor delivers it, x being the long side.
     */
    private Point previewSize;
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;

    /**
     * Hands one frame to the requesting handler as (what, arg1 = width, arg2 = height, obj = NV21
     * data), then drops further frames until the next requestPreviewFrame.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (previewHandler != null) {
                previewHandler.obtainMessage(previewMessage, previewSize.x, previewSize.y, data).sendToTarget();
                previewHandler = null;
            }
        }
    };

    /**
     * Each call replaces the instance, so a new scan screen starts from a closed camera.
     */
    public static void init(Context context) {
        cameraManager = new CameraManager(context);
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenSize = new Point(metrics.widthPixels, metrics.heightPixels);
        // A centred square, three quarters of the screen width, inside the top square as wide as
        // the screen; the stock-out list starts below that square.
        int side = screenSize.x * 3 / 4;
        int offset = (screenSize.x - side) / 2;
        framingRect = new Rect(offset, offset, offset + side, offset + side);
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        camera = Camera.open();
        if (camera == null) {
            throw new IOException("No back camera");
        }
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        Camera.Size size = parameters.getPreviewSize();
        previewSize = new Point(size.width, size.height);
        camera.setPreviewDisplay(holder);
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            previewing = false;
        }
    }

    /**
     * Asks for the next preview frame, delivered to handler with the given what.
     */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * The scan area in screen pixels.
     */
    public Rect getFramingRect() {
        return framingRect;
    }

    /**
     * The scan area in a preview frame turned upright (previewSize.y wide, previewSize.x high),
     * assuming the preview fills the screen.
     */
    public Rect getFramingRectInPreview() {
        return new Rect(framingRect.left * previewSize.y / screenSize.x,
                framingRect.top * previewSize.x / screenSize.y,
                framingRect.right * previewSize.y / screenSize.x,
                framingRect.bottom * previewSize.x / screenSize.y);
    }

    /**
     * True when the device has a flash and the camera is open.
     */
    public boolean isFlashlightEnable() {
        return camera != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public boolean isFlashlightOn() {
        return Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    public void setFlashlightStatus(boolean on) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }
}
