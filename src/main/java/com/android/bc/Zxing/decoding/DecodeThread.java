/*
 * Hosts a looper thread for decoding. The constructor builds the decoder hints (formats and an
 * optional character set) on the caller's thread. run then creates the DecodeHandler on the new
 * thread and opens a latch. getHandler blocks its caller until that handler exists, so messages
 * can be sent to it as soon as it returns.
 */
package com.android.bc.Zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.android.bc.Zxing.CaptureFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The thread the preview frames are decoded on, so that the screen stays responsive.
 */
final class DecodeThread extends Thread {
    private final CaptureFragment mFragment;
    private final Map<DecodeHintType, Object> mHints;
    /**
     * Counted down once in run, after mHandler is set; passing await therefore also guarantees the
     * caller sees that write.
     */
    private final CountDownLatch mHandlerInitLatch = new CountDownLatch(1);
    private Handler mHandler;

    DecodeThread(CaptureFragment fragment, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        mFragment = fragment;
        mHints = new EnumMap<>(DecodeHintType.class);
        // Device codes are QR codes unless the caller asks for more.
        Vector<BarcodeFormat> formats = decodeFormats;
        // A null or empty format list falls back to QR codes only; a list the caller gives is used
        // as it stands.
        if (formats == null || formats.isEmpty()) {
            formats = new Vector<>();
            formats.add(BarcodeFormat.QR_CODE);
        }
        mHints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (characterSet != null) {
            mHints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
    }

    Handler getHandler() {
        try {
            mHandlerInitLatch.await();
        } catch (InterruptedException ignored) {
            // If the wait is interrupted before run has set the handler, null is returned; the
            // interrupt flag is set again for the caller to see.
            Thread.currentThread().interrupt();
        }
        return mHandler;
    }

    @Override
    public void run() {
        // prepare must come before the handler is built, since a Handler binds to the looper of
        // the thread that makes it.
        Looper.prepare();
        mHandler = new DecodeHandler(mFragment, mHints);
        mHandlerInitLatch.countDown();
        Looper.loop();
    }
}
