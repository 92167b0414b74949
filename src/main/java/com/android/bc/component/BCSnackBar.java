/*
 * Shows one snack bar at a time as a window added through an activity's WindowManager, with a
 * message, an optional left image and an optional action button. Each static show method and
 * Builder.show cancels the current bar, registers the new one in mCurrentSnackBar, then calls
 * showOnWindow. showOnWindow adds the view and starts a Timer that cancels the bar after the given
 * number of seconds. cancel can come from the timer, the button or removeCurrentToast. It hands
 * the removal to UIHandler.post. Every entry point casts the context to Activity.
 */
package com.android.bc.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.android.bc.R;
import com.android.bc.global.UIHandler;
import com.android.bc.util.Utility;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class BCSnackBar {
    /**
     * The single bar treated as current. Every show replaces it, and the posted removal of that
     * same bar clears it.
     */
    private static BCSnackBar mCurrentSnackBar;
    private WindowManager wdm;
    private Timer timer;
    /**
     * Used only for the identity check in removeCurrentToast.
     */
    private WeakReference<Activity> mActivity;
    private SnackBarView mSnackBarView;
    /**
     * Set true in showOnWindow and false only inside the posted removal, so it stays true between
     * a cancel call and the moment the post runs.
     */
    private boolean mIsShowing = false;
    public onToastClickedDelegate delegate;

    private BCSnackBar(Context context) {
        mActivity = new WeakReference<>((Activity)context);
        mSnackBarView = new SnackBarView(context);
        // A button click removes the bar first, then notifies the delegate if one is set.
        mSnackBarView.button.setOnClickListener(v ->
        {
            Log.d(BCSnackBar.this.getClass().toString(), "onClick: ");
            BCSnackBar.this.cancel();
            if (BCSnackBar.this.delegate != null) {
                BCSnackBar.this.delegate.onClicked();
            }
        });
    }

    /**
     * Cancels only a bar created for this same activity instance; a bar belonging to another
     * activity stays visible.
     */
    public static void removeCurrentToast(Activity currentActivity) {
        if (mCurrentSnackBar != null) {
            // 退出本activity时 移除toast
            if (mCurrentSnackBar.mActivity.get() == currentActivity) {
                mCurrentSnackBar.cancel();
            }
        }
    }

    //<editor-fold desc="show snack bar">

    /**
     * show snack bar without button
     *
     * @param context snack bar depends on context, when context is finished snack bar will not show
     * @param durationTime snack bar display time
     */
    public static void showSnackBarWithoutButton(Context context, float durationTime) {
        if (context == null) {
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            return;
        }
        // The old bar is cancelled before the new one is registered; doing it afterwards would
        // cancel the new bar.
        removeLastSnackBar();
        BCSnackBar snackBar = new BCSnackBar(context);
        mCurrentSnackBar = snackBar;
        // This overload sets no message text and only hides the button.
        snackBar.mSnackBarView.button.setVisibility(View.GONE);
        snackBar.showOnWindow(context, durationTime);
    }

    public static void showSnackBarWithoutButton(Activity context, float durationTime, @StringRes int messageId) {
        showSnackBarWithoutButton(context, durationTime, Utility.getResString(messageId));
    }

    public static void showSnackBarWithoutButton(Activity context, float durationTime, String message) {
        showSnackBarWithoutButton(context, durationTime, message, -1);
    }

    public static void showSnackBarWithoutButton(Activity context, float durationTime, String message, @DrawableRes int leftResource) {
        if (context == null) {
            return;
        }
        if (context.isFinishing()) {
            return;
        }
        removeLastSnackBar();
        BCSnackBar snackBar = new BCSnackBar(context);
        mCurrentSnackBar = snackBar;
        snackBar.mSnackBarView.messageTv.setText(message);
        snackBar.mSnackBarView.button.setVisibility(View.GONE);
        // A value of -1 means the view's existing left image is kept.
        if (leftResource != -1) {
            snackBar.mSnackBarView.leftImage.setImageResource(leftResource);
        }
        snackBar.showOnWindow(context, durationTime);
    }

    public static void showSnackBarWithButton(Context context, float durationTime, @StringRes int messageId, onToastClickedDelegate delegate, @StringRes int buttonMessageId) {
        showSnackBarWithButton(context, durationTime, Utility.getResString(messageId), delegate, Utility.getResString(buttonMessageId));
    }

    public static void showSnackBarWithButton(Context context, float durationTime, @StringRes int messageId, onToastClickedDelegate delegate, String buttonMessage) {
        showSnackBarWithButton(context, durationTime, Utility.getResString(messageId), delegate, buttonMessage);
    }

    public static void showSnackBarWithButton(Context context, float durationTime, String message, onToastClickedDelegate delegate, @StringRes int buttonMessageId) {
        showSnackBarWithButton(context, durationTime, message, delegate, Utility.getResString(buttonMessageId));
    }

    public static void showSnackBarWithButton(Context context, float durationTime, String message, onToastClickedDelegate delegate, String buttonMessage) {
        if (context == null) {
            return;
        }
        if (((Activity) context).isFinishing()) {
            return;
        }
        removeLastSnackBar();
        BCSnackBar snackBar = new BCSnackBar(context);
        mCurrentSnackBar = snackBar;
        snackBar.delegate = delegate;
        snackBar.mSnackBarView.buttonTv.setText(buttonMessage);
        snackBar.mSnackBarView.messageTv.setText(message);
        snackBar.showOnWindow(context, durationTime);
    }

    public static void showSnackBarWithButton(Context context, float durationTime, String message, onToastClickedDelegate delegate, @StringRes int buttonMessageId, @DrawableRes int leftDrawable) {
        if (context == null) {
            return;
        }
        if (((Activity) context).isFinishing()) {
            return;
        }
        removeLastSnackBar();
        BCSnackBar snackBar = new BCSnackBar(context);
        mCurrentSnackBar = snackBar;
        snackBar.delegate = delegate;
        snackBar.mSnackBarView.leftImage.setImageResource(leftDrawable);
        // Unlike the String overloads, the button text is set from the resource id, and the left
        // image is always set.
        snackBar.mSnackBarView.buttonTv.setText(buttonMessageId);
        snackBar.mSnackBarView.messageTv.setText(message);
        snackBar.showOnWindow(context, durationTime);
    }

    //</editor-fold>

    public void cancel() {
        // A bar that was never shown, or whose removal has already run, returns here, so a later
        // timer or button cancel ends early.
        if (!mIsShowing) {
            Log.d(getClass().toString(), "cancel: mIsShowing false");
            return;
        }
        // Stops any pending timeout. cancel can run on the Timer's own thread, and the window
        // removal is passed to UIHandler.post instead of running here.
        timer.cancel();
        UIHandler.post(() -> {
            // A newer bar may already be registered by the time this runs; the check keeps that
            // bar from being unregistered.
            if (mCurrentSnackBar == this) {
                mCurrentSnackBar = null;
            }
            // Any exception from the removal is printed, and the bar is still marked as not
            // showing.
            try {
                wdm.removeViewImmediate(mSnackBarView);
                mIsShowing = false;
            } catch (Exception e) {
                e.printStackTrace();
                mIsShowing = false;
            }
        });
    }

    private static void removeLastSnackBar() {
        if (mCurrentSnackBar != null) {
            mCurrentSnackBar.cancel();
        }
    }

    private void showOnWindow(Context context, float duration) {
        Log.d(this.getClass().toString(), "showOnWindow: ");
        // Gets the window manager from the passed context, which every caller has cast to
        // Activity, and adds the bar as a TYPE_APPLICATION window.
        wdm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        timer = new Timer();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = R.style.snack_bar_animate;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.setTitle("Toast");
        // FLAG_NOT_TOUCH_MODAL lets touches outside the bar reach the windows behind it, and
        // FLAG_KEEP_SCREEN_ON keeps the display on while the bar is shown.
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // With bottom gravity, y is the offset upward from the bottom edge.
        params.y = (int) Utility.getResDimention(R.dimen.dp_35);
        wdm.addView(mSnackBarView, params);
        mIsShowing = true;

        // Seconds become milliseconds: 2.5 becomes 2500, and the long cast drops any fraction
        // below one millisecond. The TimerTask calls cancel on the Timer thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                BCSnackBar.this.cancel();
            }
        }, (long) (duration * 1000));

    }

    public interface onToastClickedDelegate {
        void onClicked();
    }

    /**
     * Creates its bar in the constructor, so the setters write straight into that bar's view.
     * Nothing is shown or registered until show is called. The duration defaults to 3 seconds, and
     * unlike the static methods, Builder never hides the button.
     */
    public static class Builder {
        BCSnackBar snackBar;
        Context context;
        float duration = 3f;

        public Builder(Context context) {
            this.context = context;
            this.snackBar = new BCSnackBar(context);
        }

        public Builder setLeftImageRes(@DrawableRes int res) {
            this.snackBar.mSnackBarView.leftImage.setImageResource(res);
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setDelegate(onToastClickedDelegate delegate) {
            this.snackBar.delegate = delegate;
            return this;
        }

        public Builder setMessageText(String messageText) {
            this.snackBar.mSnackBarView.messageTv.setText(messageText);
            return this;
        }

        public Builder setMessageText(@StringRes int resId) {
            this.snackBar.mSnackBarView.messageTv.setText(resId);
            return this;
        }

        public Builder setButtonText(String messageText) {
            this.snackBar.mSnackBarView.buttonTv.setText(messageText);
            return this;
        }

        public Builder setButtonText(@StringRes int resId) {
            this.snackBar.mSnackBarView.buttonTv.setText(resId);
            return this;
        }

        public void show() {
            if (this.context == null) {
                return;
            }
            if (((Activity) this.context).isFinishing()) {
                return;
            }
            // Follows the same order as the static methods: cancel the old bar, register this one,
            // then add it to the window.
            removeLastSnackBar();
            BCSnackBar.mCurrentSnackBar = snackBar;
            snackBar.showOnWindow(this.context, duration);
        }
    }

}
