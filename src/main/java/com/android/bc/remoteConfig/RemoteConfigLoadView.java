/*
 * Builds a white vertical strip in code, with a centred spinner and message above a one-pixel
 * divider, and switches what it shows by one of four integer modes. setMode records the mode,
 * makes the whole view visible again and picks the spinner and text for that mode. getMode and the
 * is...Mode checks read back that recorded mode, so callers can branch on it. stopLoading hides
 * the view without touching the mode, so a later check still reports the last mode set.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * Place holder of a settings block while its data is not there: a spinner while loading, or a
 * tappable text for retry, for an uninitialised device or for a wrong password. stopLoading hides
 * it once the data is in.
 */
public class RemoteConfigLoadView extends LinearLayout {
    private static final String TAG = "RemoteConfigLoadView";

    public static final int MODE_LOADING = 0;
    public static final int MODE_RETRY = 1;
    public static final int MODE_UNINITIALIZED = 2;
    public static final int MODE_PASSWORD_ERROR = 3;

    private final ProgressBar mProgressBar;
    private final TextView mTextView;
    private final View mBottomLine;
    /**
     * Starts as loading and is kept apart from visibility, so it survives stopLoading.
     */
    private int mMode = MODE_LOADING;

    public RemoteConfigLoadView(Context context) {
        this(context, null);
    }

    public RemoteConfigLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Utility.getResColor(R.color.white));

        // The inner horizontal row centres the spinner and text as one group; its minimum height
        // stops the strip from collapsing when the text is short.
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        content.setMinimumHeight(Utility.dip2px(60));
        int padding = Utility.dip2px(15);
        content.setPadding(padding, padding, padding, padding);

        mProgressBar = new ProgressBar(context);
        content.addView(mProgressBar, new LayoutParams(Utility.dip2px(24), Utility.dip2px(24)));

        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTextView.setTextColor(Utility.getResColor(R.color.text_color_title));
        mTextView.setGravity(Gravity.CENTER);
        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = Utility.dip2px(8);
        content.addView(mTextView, textParams);

        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mBottomLine = new View(context);
        mBottomLine.setBackgroundColor(Utility.getResColor(R.color.divider));
        // The divider height is passed as a raw pixel count, not through dip2px, so it stays one
        // pixel tall on every screen density.
        addView(mBottomLine, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // This must run after mBottomLine is created, because the one-argument setMode reads the
        // divider's visibility.
        setMode(MODE_LOADING);
    }

    public void setMode(int mode) {
        // Keeps the divider as it is and passes no type string, so a retry here always uses the
        // general retry text.
        setMode(mode, mBottomLine.getVisibility() == VISIBLE, null);
    }

    /**
     * deviceTypeString names what failed to load in the retry text; null uses the general text.
     */
    public void setMode(int mode, boolean isBottomLineVisible, String deviceTypeString) {
        mMode = mode;
        // Any mode change shows the view again, which undoes an earlier stopLoading.
        setVisibility(VISIBLE);
        setBottomLineVisible(isBottomLineVisible);
        // Only the loading mode shows the spinner; every other mode, unknown ones included, shows
        // just the text.
        mProgressBar.setVisibility(mode == MODE_LOADING ? VISIBLE : GONE);
        switch (mode) {
            case MODE_LOADING:
                mTextView.setText(R.string.common_loading_info);
                break;
            case MODE_RETRY:
                // isEmpty is true for both null and an empty string, so either one falls back to
                // the general retry text.
                if (TextUtils.isEmpty(deviceTypeString)) {
                    mTextView.setText(R.string.remote_config_load_view_retry_tip);
                } else {
                    // The string resource is used as a format pattern, with deviceTypeString
                    // passed as its argument.
                    mTextView.setText(String.format(
                            Utility.getResString(R.string.remote_config_load_view_retry_type_tip),
                            deviceTypeString));
                }
                break;
            case MODE_UNINITIALIZED:
                mTextView.setText(R.string.remote_config_load_view_uninitialized_tip);
                break;
            case MODE_PASSWORD_ERROR:
                mTextView.setText(R.string.remote_config_load_view_password_error_tip);
                break;
            // An unknown mode is still stored, still makes the view visible and still hides the
            // spinner, but it leaves the previous text in place.
            default:
                break;
        }
    }

    public int getMode() {
        return mMode;
    }

    /**
     * Reports the last mode set, even after stopLoading has hidden the view.
     */
    public boolean isRetryMode() {
        return mMode == MODE_RETRY;
    }

    public boolean isUninitializedMode() {
        return mMode == MODE_UNINITIALIZED;
    }

    public boolean isPasswordErrorMode() {
        return mMode == MODE_PASSWORD_ERROR;
    }

    /**
     * The data is in: the view goes away. Its mode is left as it was.
     */
    public void stopLoading() {
        mProgressBar.setVisibility(GONE);
        setVisibility(GONE);
    }

    /**
     * Affects only the divider; the mode, the text and the view's own visibility are left alone.
     */
    public void setBottomLineVisible(boolean isVisible) {
        mBottomLine.setVisibility(isVisible ? VISIBLE : GONE);
    }
}
