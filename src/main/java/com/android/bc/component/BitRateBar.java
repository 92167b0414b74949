/*
 * Polls the native total bitrate once a second on the view's own message queue and shows it as
 * text while an open flag is set. setIsGetBitRateOpen sets the flag, shows or hides the bar and
 * starts or stops the loop. The window attach hook restarts the loop if the bar is open, and the
 * detach hook drops any pending run so no poll stays queued on a detached view.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.bc.api.JniAPI;

import java.util.Locale;

/**
 * Shows, once a second, how much video the player is receiving, as read from the device SDK.
 * It is visible only while the bar is open.
 */
public class BitRateBar extends AppCompatTextView {
    private static final String TAG = "BitRateBar";
    private static final long REFRESH_MS = 1000;

    private boolean mIsGetBitRateOpen;

    /**
     * Reposts itself after each update, so one post keeps the loop going; the flag check at the
     * top ends the loop when a run was already queued as the bar closed.
     */
    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            if (!mIsGetBitRateOpen) {
                return;
            }
            int bitrate = 0;
            try {
                // If the native call throws, for example because the library is not loaded,
                // bitrate stays 0 and the bar reads "0 kbps".
                bitrate = JniAPI.nativeGetTotalBitrate();
            } catch (Throwable e) {
                Log.e(TAG, "(refresh) --- bitrate not available: " + e);
            }
            setText(formatBitrate(bitrate));
            postDelayed(this, REFRESH_MS);
        }
    };

    public BitRateBar(Context context) {
        this(context, null);
    }

    public BitRateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    /**
     * The SDK counts bits per second; under a megabit it is shown in kbps.
     */
    static String formatBitrate(int bitsPerSecond) {
        // For example, 2,500,000 gives "2.5 Mbps" and 640,000 gives "640 kbps" by integer
        // division; a negative value shows as "0 kbps".
        if (bitsPerSecond >= 1000 * 1000) {
            return String.format(Locale.US, "%.1f Mbps", bitsPerSecond / 1000f / 1000f);
        }
        return String.format(Locale.US, "%d kbps", Math.max(0, bitsPerSecond) / 1000);
    }

    public void setIsGetBitRateOpen(boolean isOpen) {
        mIsGetBitRateOpen = isOpen;
        // Dropping a queued run before posting keeps repeated opens from stacking a second loop
        // while the bar is attached.
        removeCallbacks(mRefresh);
        setVisibility(isOpen ? VISIBLE : GONE);
        if (isOpen) {
            post(mRefresh);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mIsGetBitRateOpen) {
            post(mRefresh);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mRefresh);
        super.onDetachedFromWindow();
    }
}
