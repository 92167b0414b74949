/*
 * Decodes camera preview frames on the decode thread's looper. Each decode message carries one
 * frame's bytes, with its width in arg1 and its height in arg2. The frame is turned a quarter
 * turn, wrapped as a luminance source by the camera manager and read by one reused reader. The
 * outcome is posted as decode_succeeded or decode_failed to the handler the scan fragment returns.
 * A quit message stops the looper, which lets the thread end.
 */
package com.android.bc.Zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.bc.R;
import com.android.bc.Zxing.CaptureFragment;
import com.android.bc.Zxing.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/**
 * Decodes one preview frame at a time on the decode thread and reports success or failure to the
 * scan page's handler.
 */
final class DecodeHandler extends Handler {
    private final CaptureFragment mFragment;
    /**
     * One reader serves every frame and is configured once with the hints; it is reset after each
     * attempt, whatever the outcome.
     */
    private final MultiFormatReader mReader;

    DecodeHandler(CaptureFragment fragment, Map<DecodeHintType, Object> hints) {
        mFragment = fragment;
        mReader = new MultiFormatReader();
        mReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            // The handler runs on the thread whose looper it was made on, so this is the decode
            // thread's looper. Quitting it makes Looper.loop return, so run finishes and the
            // thread can be joined.
            Looper looper = Looper.myLooper();
            if (looper != null) {
                looper.quit();
            }
        }
    }

    /**
     * The frame is landscape; it is turned upright before decoding so that the framing square
     * matches what the user sees.
     */
    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        // A null or zero-sized frame skips decoding and is reported as a failure, which makes the
        // main handler ask for another frame.
        if (data != null && width > 0 && height > 0) {
            byte[] rotated = new byte[data.length];
            // Clockwise quarter turn: pixel (x, y) of a width x height frame lands in row x,
            // column height-1-y of a height-wide image. With width 4 and height 3, pixel (0,0)
            // goes to index 0*3+3-0-1 = 2, the end of the first row. Only the first width*height
            // bytes are moved; the rest of the array stays zero.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            // Width and height are passed swapped, because the turned image is height pixels wide
            // and width pixels tall.
            PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(rotated, height, width);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                rawResult = mReader.decodeWithState(bitmap);
            } catch (ReaderException ignored) {
                // No code in this frame.
            } finally {
                mReader.reset();
            }
        }
        // When the fragment returns no handler, the result is dropped and nothing is sent.
        Handler handler = mFragment.getHandler();
        if (handler == null) {
            return;
        }
        if (rawResult != null) {
            Message.obtain(handler, R.id.decode_succeeded, rawResult).sendToTarget();
        } else {
            Message.obtain(handler, R.id.decode_failed).sendToTarget();
        }
    }
}
