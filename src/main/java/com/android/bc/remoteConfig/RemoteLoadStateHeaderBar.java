/*
 * Shows how a settings page's data load went, using a spinner and one text label laid out side by
 * side. setMode stores the mode, hides the whole bar for the loaded mode, and otherwise shows the
 * spinner only while loading and picks the label text. The bar's own click listener reads the
 * stored mode at tap time and forwards the tap to one listener method. For the Wi-Fi mode, the
 * device name is read from the listener when setMode runs. So the listener should be set before
 * that mode, or the name stays empty.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.android.bc.util.Utility;

/**
 * Bar at the top of a settings page telling how its data load went: a spinner while loading
 * (mode 0), nothing once loaded (mode -1), a wrong password (1), a device not set up yet (2), a
 * battery camera whose Wi-Fi is not set up (3), or a failed load (any other mode). A tap in the
 * last four modes goes to the listener.
 */
public class RemoteLoadStateHeaderBar extends LinearLayout {
    private static final String TAG = "RemoteLoadStateHeaderBar";

    public static final int MODE_LOADING = 0;
    public static final int MODE_LOADED = -1;
    public static final int MODE_PASSWORD_ERROR = 1;
    public static final int MODE_UNINITIALIZED = 2;
    public static final int MODE_BATTERY_DEVICE_WIFI = 3;
    /**
     * This value has no case of its own in either switch. It reaches the default branches, which
     * show the retry text and call onRetryClick, as any unlisted value such as 4 or 5 would.
     */
    public static final int MODE_LOAD_FAILED = 6;

    public interface RemoteHeaderViewListener {
        void onRetryClick(View v);

        void onGoConfigBatteryDeviceWifiClick(View v);

        void onGoSetupWizardClick(View v);

        void onPasswordErrorClick(View v);

        // The device the bar tells about, for its name in the texts; may be null.
        Device getSelectedDevice();
    }

    private final ProgressBar mProgressBar;
    private final TextView mTextView;
    private RemoteHeaderViewListener mListener;
    /**
     * The constructor also calls setMode with this value, so the spinner and label match the
     * stored mode from the start.
     */
    private int mMode = MODE_LOADING;

    public RemoteLoadStateHeaderBar(Context context) {
        this(context, null);
    }

    public RemoteLoadStateHeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Utility.getResColor(R.color.white));
        int padding = Utility.dip2px(10);
        setPadding(padding, padding, padding, padding);

        mProgressBar = new ProgressBar(context);
        addView(mProgressBar, new LayoutParams(Utility.dip2px(20), Utility.dip2px(20)));
        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTextView.setTextColor(Utility.getResColor(R.color.text_color_title));
        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = Utility.dip2px(8);
        addView(mTextView, textParams);

        // With no listener, taps do nothing in any mode. In the loading and loaded modes taps are
        // ignored even with a listener.
        setOnClickListener(v -> {
            if (mListener == null) {
                return;
            }
            switch (mMode) {
                case MODE_LOADING:
                case MODE_LOADED:
                    break;
                case MODE_PASSWORD_ERROR:
                    mListener.onPasswordErrorClick(v);
                    break;
                case MODE_UNINITIALIZED:
                    mListener.onGoSetupWizardClick(v);
                    break;
                case MODE_BATTERY_DEVICE_WIFI:
                    mListener.onGoConfigBatteryDeviceWifiClick(v);
                    break;
                default:
                    mListener.onRetryClick(v);
                    break;
            }
        });
        // Puts a new bar into the loading look: visible, with the spinner and the loading text.
        setMode(MODE_LOADING);
    }

    public void setMode(int mode) {
        mMode = mode;
        // The loaded mode returns early and leaves the spinner and text as they were. The next
        // other mode sets both again.
        if (mode == MODE_LOADED) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        mProgressBar.setVisibility(mode == MODE_LOADING ? VISIBLE : GONE);
        switch (mode) {
            case MODE_LOADING:
                mTextView.setText(R.string.common_loading_info);
                break;
            case MODE_PASSWORD_ERROR:
                mTextView.setText(R.string.remote_config_load_view_password_error_tip);
                break;
            case MODE_UNINITIALIZED:
                mTextView.setText(R.string.remote_config_load_view_uninitialized_tip);
                break;
            case MODE_BATTERY_DEVICE_WIFI:
                // The name is taken only here, at the time of the call. A null listener or a null
                // device puts an empty string into the format.
                Device device = mListener == null ? null : mListener.getSelectedDevice();
                mTextView.setText(String.format(Utility.getResString(R.string.remote_config_load_view_battery_wifi_tip),
                        device == null ? "" : device.getDeviceName()));
                break;
            default:
                mTextView.setText(R.string.remote_config_load_view_retry_tip);
                break;
        }
    }

    public int getMode() {
        return mMode;
    }

    /**
     * Can be set at any time: the click handler reads the field on each tap.
     */
    public void setRemoteHeaderViewListener(RemoteHeaderViewListener listener) {
        mListener = listener;
    }
}
