package com.welmelor.service.zxing.decoding;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.welmelor.service.zxing.camera.CameraManager;

import java.util.Map;

/**
 * Runs on the decode thread. Decodes each preview frame it is given and reports
 * DECODE_SUCCEEDED (obj = Result) or DECODE_FAILED to the capture handler.
 */
final class DecodeHandler extends Handler {
    private final Handler resultHandler;
    private final MultiFormatReader reader = new MultiFormatReader();

    DecodeHandler(Looper looper, Handler resultHandler, Map<DecodeHintType, Object> hints) {
        super(looper);
        this.resultHandler = resultHandler;
        reader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == CaptureActivityHandler.DECODE) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        }
    }

    /**
     * data is an NV21 frame, width x height as the sensor delivers it. Only its luminance plane is
     * read, turned 90 degrees clockwise like the shown preview, and cut to the framing rectangle.
     */
    private void decode(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        Rect rect = CameraManager.get().getFramingRectInPreview();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width,
                rect.left, rect.top, rect.width(), rect.height(), false);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            // No code in this frame.
        } finally {
            reader.reset();
        }
        if (result != null) {
            Message.obtain(resultHandler, CaptureActivityHandler.DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            Message.obtain(resultHandler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
        }
    }
}
