package com.android.bc.Zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.android.bc.Zxing.CaptureFragment;

/**
 * Leaves the scan page when nothing has been scanned for five minutes, so the camera is not kept on
 * for nothing. Every scan restarts the count.
 */
public final class InactivityTimer {
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final CaptureFragment mFragment;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFinishRunnable;

    public InactivityTimer(CaptureFragment fragment) {
        mFragment = fragment;
        mFinishRunnable = () -> {
            if (mFragment.isAdded()) {
                mFragment.backToLastFragment();
            }
        };
        onActivity();
    }

    public void onActivity() {
        mHandler.removeCallbacks(mFinishRunnable);
        mHandler.postDelayed(mFinishRunnable, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        mHandler.removeCallbacks(mFinishRunnable);
    }
}
