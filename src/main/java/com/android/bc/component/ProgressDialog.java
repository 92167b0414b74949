/*
 * Builds a rounded, translucent card in code with a spinner, an optional line of text and a close
 * button, and shows it as a non-cancelable dialog. The text and the close-button visibility are
 * kept in fields and applied to the views by applyState, so they can be set before onCreate has
 * built the views. show records when the dialog appeared and starts the spinner.
 * hideAfterMinimumTime posts a delayed dismiss on the main looper so the dialog stays up for
 * MINIMUM_SHOW_MS in all, and a later show or hide cancels any pending one. dismiss stops the
 * spinner before closing.
 */
package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * A modal "please wait" card: spinner, a line of text, and a close button that the pages may hide.
 * It stays up at least MINIMUM_SHOW_MS once shown when closed through hideAfterMinimumTime, so a
 * quick answer does not just flash it.
 */
public class ProgressDialog extends Dialog {
    private static final String TAG = "ProgressDialog";
    private static final long MINIMUM_SHOW_MS = 1000;

    /**
     * Bound to the main looper, so the delayed hide and onHidden run on the UI thread whatever
     * thread calls hideAfterMinimumTime.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LoadingImage mLoadingImage;
    private TextView mTextView;
    private ImageView mCancelView;
    private CharSequence mText;
    private boolean mIsCancelButtonVisible = true;
    private long mShowTime;
    private Runnable mPendingHide;

    public ProgressDialog(Context context) {
        super(context);
        // The back key and outside touches do not close it; only the close button, dismiss or a
        // timed hide do.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();

        FrameLayout root = new FrameLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(Utility.dip2px(10));
        background.setColor(0xCC000000);
        root.setBackground(background);
        root.setMinimumWidth((int) Utility.dip2px(140));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int padding = (int) Utility.dip2px(24);
        content.setPadding(padding, padding, padding, (int) Utility.dip2px(20));

        mLoadingImage = new LoadingImage(context);
        mLoadingImage.setAnimationDrawable(R.drawable.loading_anim_white_list);
        int size = (int) Utility.dip2px(36);
        content.addView(mLoadingImage, new LinearLayout.LayoutParams(size, size));

        mTextView = new TextView(context);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setMaxWidth((int) Utility.dip2px(220));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = (int) Utility.dip2px(12);
        content.addView(mTextView, textParams);
        root.addView(content, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mCancelView = new ImageView(context);
        mCancelView.setImageResource(R.drawable.btn_close_selector);
        int cancelPadding = (int) Utility.dip2px(8);
        mCancelView.setPadding(cancelPadding, cancelPadding, cancelPadding, cancelPadding);
        int cancelSize = (int) Utility.dip2px(32);
        root.addView(mCancelView, new FrameLayout.LayoutParams(cancelSize, cancelSize, Gravity.TOP | Gravity.END));
        // Closes at once, without waiting for the minimum time.
        mCancelView.setOnClickListener(v -> dismiss());

        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Applies text and button state that were set before the views existed.
        applyState();
    }

    private void applyState() {
        // The views exist only after onCreate, which the first show triggers; until then the state
        // is only stored.
        if (mTextView == null) {
            return;
        }
        mTextView.setText(mText);
        // Null or empty text hides the line, so the card shrinks to the spinner.
        mTextView.setVisibility(mText == null || mText.length() == 0 ? View.GONE : View.VISIBLE);
        mCancelView.setVisibility(mIsCancelButtonVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void show() {
        // A new show cancels a pending timed hide, so an earlier hideAfterMinimumTime cannot close
        // this showing.
        cancelPendingHide();
        mShowTime = SystemClock.elapsedRealtime();
        super.show();
        // Started after super.show because mLoadingImage is created in onCreate, which the first
        // show triggers.
        mLoadingImage.startAnimation();
    }

    public void show(CharSequence text) {
        setText(text);
        show();
    }

    public void show(@StringRes int textRes) {
        show(Utility.getResString(textRes));
    }

    public void setText(CharSequence text) {
        mText = text;
        applyState();
    }

    public void hideCancelButton() {
        mIsCancelButtonVisible = false;
        applyState();
    }

    public void hideAfterMinimumTime() {
        hideAfterMinimumTime(null);
    }

    /**
     * Closes the dialog once it has been up for the minimum time, then runs onHidden on the main
     * thread. If it is not showing, onHidden runs at once.
     */
    public void hideAfterMinimumTime(Runnable onHidden) {
        cancelPendingHide();
        long shown = SystemClock.elapsedRealtime() - mShowTime;
        // e.g. a dialog shown 300 ms ago waits 700 ms and one shown 1500 ms ago waits 0; when the
        // dialog is not showing the wait is 0, and onHidden still runs through the handler.
        long wait = isShowing() ? Math.max(0, MINIMUM_SHOW_MS - shown) : 0;
        mPendingHide = () -> {
            // Cleared first, so a cancel that comes after this has started finds nothing to
            // remove.
            mPendingHide = null;
            if (isShowing()) {
                dismiss();
            }
            if (onHidden != null) {
                onHidden.run();
            }
        };
        mHandler.postDelayed(mPendingHide, wait);
    }

    private void cancelPendingHide() {
        if (mPendingHide != null) {
            mHandler.removeCallbacks(mPendingHide);
            mPendingHide = null;
        }
    }

    @Override
    public void dismiss() {
        // mLoadingImage is still null if dismiss comes before the dialog was ever created.
        if (mLoadingImage != null) {
            mLoadingImage.stopAnimation();
        }
        super.dismiss();
    }
}
