/*
 * Posts, delays and cancels runnables on one Handler bound to the main looper, so any thread can
 * hand work to the UI thread through these static methods.
 */
package com.android.bc.global;

import android.os.Handler;
import android.os.Looper;

/**
 * The app's shared poster to the main thread.
 */
public class UIHandler {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private UIHandler() {
    }

    public static boolean post(Runnable runnable) {
        if (runnable == null) {
            return false;
        }
        return sHandler.post(runnable);
    }

    public static boolean postDelayed(Runnable runnable, long delayMillis) {
        if (runnable == null) {
            return false;
        }
        return sHandler.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        // Null is ignored, so callers can pass a lookup that found nothing.
        if (runnable == null) {
            return;
        }
        sHandler.removeCallbacks(runnable);
    }
}
