package com.android.bc.Zxing.decoding;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.Zxing.CaptureFragment;
import com.android.bc.Zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * Runs the scan on the main thread: starts the preview, asks a DecodeThread to decode frames one at
 * a time, keeps the camera focusing, and hands a decoded code to the scan page.
 */
public final class CaptureActivityHandler extends Handler {
    private static final String TAG = "CaptureActivityHandler";

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final CaptureFragment mFragment;
    private final DecodeThread mDecodeThread;
    private State mState;

    public CaptureActivityHandler(CaptureFragment fragment, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        mFragment = fragment;
        mDecodeThread = new DecodeThread(fragment, decodeFormats, characterSet);
        mDecodeThread.start();
        mState = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.auto_focus) {
            // Focus again while previewing, so that the camera keeps trying.
            if (mState == State.PREVIEW) {
                CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            mState = State.SUCCESS;
            mFragment.handleDecode((Result) message.obj);
        } else if (message.what == R.id.decode_failed) {
            // Nothing found in this frame: decode the next one.
            mState = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(mDecodeThread.getHandler(), R.id.decode);
        }
    }

    public void quitSynchronously() {
        mState = State.DONE;
        CameraManager.get().stopPreview();
        Message quit = Message.obtain(mDecodeThread.getHandler(), R.id.quit);
        quit.sendToTarget();
        try {
            mDecodeThread.join(500);
        } catch (InterruptedException e) {
            Log.w(TAG, "quitSynchronously: interrupted");
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    public void restartPreviewAndDecode() {
        if (mState == State.SUCCESS) {
            mState = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(mDecodeThread.getHandler(), R.id.decode);
            CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            mFragment.drawViewfinder();
        }
    }
}
