/*
 * Shows a spinning progress overlay with a description text, an optional cancel button and a
 * minimum display time. Each show replaces an AtLeastLoadingRunnable, which counts down
 * mAtLeastLoadingMills on a worker thread in CHECK_INTERVAL steps. hideAfterMinimumTime either
 * marks that countdown to hide the view when it ends, or hides at once if no countdown is running.
 * setVisibility starts and stops the animation, updates the touch-consuming flag and fires the
 * one-shot mHideRunnable. The view fields and the 1000 ms default come from findViews, so the show
 * and hide methods need it to have run.
 */
package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;

public class BaseCancelProgressbar extends BCLayout {

    /**
     * Sleep step in milliseconds of the countdown loop; with the default 1000 ms the loop sleeps
     * 100 times.
     */
    public static final int CHECK_INTERVAL = 10;
    private static final String TAG = "BaseCancelProgressbar";
    private ImageView mProgressAnimationSurfaceView;
    private RelativeLayout mContainerLayout;
    private ImageView mCancelView;
    private TextView mDescriptionView;
    private OnClickListener mOnCancelClickListener;
    /**
     * True from a VISIBLE setVisibility until an INVISIBLE or GONE one; the touch listener returns
     * it, so the overlay consumes touches only while shown.
     */
    private Boolean mIsProgressBarVisible = false;
    /**
     * Countdown of the latest show; a stopped or finished one reports isStop() true, which makes
     * the hide methods act at once.
     */
    private AtLeastLoadingRunnable mAtLeastLoadingRunnable;
    private int mAtLeastLoadingMills;
    /**
     * One-shot callback run by the next non-VISIBLE setVisibility and then cleared.
     */
    private Runnable mHideRunnable;

    public BaseCancelProgressbar(Context context) {
        super(context, R.layout.cancle_progress_layout);
    }

    public BaseCancelProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.cancle_progress_layout);
    }

    @Override
    public void findViews() {
        super.findViews();
        mContainerLayout = this.mInflateLayout.findViewById(R.id.base_progress_container);
        mDescriptionView = this.mInflateLayout.findViewById(R.id.base_progress_description);
        mCancelView = this.mInflateLayout.findViewById(R.id.base_progressbar_cancle_image);
        mProgressAnimationSurfaceView =
                this.mInflateLayout.findViewById(R.id.base_progressbar_animation);
        mAtLeastLoadingMills = 1000;
    }

    private void startAnimation() {
        Log.d(TAG, "startAnimation: ");
        // A full turn about the view's own centre, linear, 1000 ms per turn and repeated until
        // clearAnimation in setVisibility.
        RotateAnimation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        mProgressAnimationSurfaceView.startAnimation(animation);
    }

    @Override
    public void setListener() {
        super.setListener();

        // Hiding first also runs any pending mHideRunnable; stopping the countdown keeps a pending
        // minimum-time hide from firing later; the cancel listener is cleared after one call, so
        // callers must set it again for each show.
        this.mCancelView.setOnClickListener(v -> {
            setVisibility(GONE);

            if (mAtLeastLoadingRunnable != null && !mAtLeastLoadingRunnable.isStop()) {
                mAtLeastLoadingRunnable.stop();
            }

            if (mOnCancelClickListener != null) {
                mOnCancelClickListener.onClick(v);
                setOnCancelClickListener(null);
            }
        });

        // Returning true consumes the touch, so taps do not fall through the overlay while it is
        // shown.
        setOnTouchListener((v, event) -> {
            return mIsProgressBarVisible;
        });
    }

    /**
     * Stopping the previous countdown makes its posted block skip the hide, so an earlier
     * hideAfterMinimumTime cannot close this new show; the old thread leaves its loop within one
     * CHECK_INTERVAL.
     */
    public void showWithContent(CharSequence content) {
        setProgressBarDesText(content);
        if (mAtLeastLoadingRunnable != null && !mAtLeastLoadingRunnable.isStop()) {
            // stop the previous minimum-time countdown ---->
            mAtLeastLoadingRunnable.stop();
        }
        mAtLeastLoadingRunnable = new AtLeastLoadingRunnable();
        new Thread(mAtLeastLoadingRunnable).start();
        setVisibility(VISIBLE);
    }

    /**
     * Same sequence as the CharSequence overload, with the text taken from a string resource.
     */
    public void showWithContent(int contentRes) {
        setProgressBarDesText(contentRes);
        if (mAtLeastLoadingRunnable != null && !mAtLeastLoadingRunnable.isStop()) {
            // stop the previous minimum-time countdown ---->
            mAtLeastLoadingRunnable.stop();
        }
        mAtLeastLoadingRunnable = new AtLeastLoadingRunnable();
        new Thread(mAtLeastLoadingRunnable).start();
        setVisibility(VISIBLE);
    }

    public void hideCancelButton() {
        mCancelView.setVisibility(GONE);
    }

    public void hideAfterMinimumTime() {
        hideAfterMinimumTime(null);
    }

    /**
     * Example with 1000 ms: show at 0 ms and call this at 300 ms, and the view hides when the
     * countdown ends near 1000 ms; call it at 1500 ms, after the posted block set isStop, and it
     * hides at once. In both cases hideRunnable runs on that hide.
     */
    public void hideAfterMinimumTime(Runnable hideRunnable) {
        mHideRunnable = hideRunnable;
        if (mAtLeastLoadingRunnable != null && !mAtLeastLoadingRunnable.isStop()) {
            // progress will hide once the minimum loading time has passed
            mAtLeastLoadingRunnable.setHideViewAfterMinTime(true);
        } else {
            // this case hide view immediately ---->
            setVisibility(GONE);
        }
    }

    public void hideImmediately() {
        // Clearing first drops a callback left by an earlier hideAfterMinimumTime, so it is not
        // run by this hide.
        mHideRunnable = null;
        if (mAtLeastLoadingRunnable != null && !mAtLeastLoadingRunnable.isStop()) {
            mAtLeastLoadingRunnable.stop();
        }
        setVisibility(GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        // The animation and flag follow the requested state; values other than VISIBLE, INVISIBLE
        // and GONE change neither.
        super.setVisibility(visibility);
        switch (visibility) {
            case VISIBLE:
                startAnimation();
                mIsProgressBarVisible = true;
                break;
            case INVISIBLE:
            case GONE:
                mProgressAnimationSurfaceView.clearAnimation();
                mIsProgressBarVisible = false;
                break;
        }

        // Any non-VISIBLE value runs the callback, and it is cleared so it fires only once.
        if (visibility != VISIBLE && mHideRunnable != null) {
            mHideRunnable.run();
            mHideRunnable = null;
        }
    }

    public boolean isVisible() {
        return mIsProgressBarVisible;
    }

    public RelativeLayout getContainerLayout() {
        return mContainerLayout;
    }

    /**
     * Returns the same view as getDescriptionView.
     */
    public TextView getDescripteView() {
        return mDescriptionView;
    }

    public void setOnCancelClickListener(OnClickListener listener) {
        this.mOnCancelClickListener = listener;
    }


    /**
     * Set Progress bar description text.
     *
     * @param des The string
     */
    public void setProgressBarDesText(CharSequence des) {
        mDescriptionView.setText(des);
    }

    /**
     * Set Progress bar description text.
     *
     * @param des The string resource Id
     */
    public void setProgressBarDesText(int des) {
        mDescriptionView.setText(des);
    }

    public void setProgressBarContainerBg(int resId) {
        mDescriptionView.setBackgroundResource(resId);
    }

    public void setCancelView(ImageView mCancelView) {
        this.mCancelView = mCancelView;
    }

    public int getAtLeastLoadingMills() {
        return mAtLeastLoadingMills;
    }

    /**
     * Read when a countdown starts, so a change affects the next show only; values below
     * CHECK_INTERVAL give zero sleeps and an immediate posted check.
     */
    public void setAtLeastLoadingMills(int mAtLeastLoadingMills) {
        this.mAtLeastLoadingMills = mAtLeastLoadingMills;
    }

    public void setContainerLayout(RelativeLayout mContainerLayout) {
        this.mContainerLayout = mContainerLayout;
    }

    public TextView getDescriptionView() {
        return mDescriptionView;
    }

    public void setDescriptionView(TextView mDescriptionView) {
        this.mDescriptionView = mDescriptionView;
    }

    /**
     * Worker-thread countdown; stop() ends the loop early and also blocks the final hide.
     */
    private class AtLeastLoadingRunnable implements Runnable {
        private boolean isStop = false;
        private boolean isHideViewAfterMinTime = false;

        @Override
        public void run() {
            // Integer division: 1000 / 10 gives 100 sleeps, 1005 also gives 100, and 5 gives 0.
            int checkTime = mAtLeastLoadingMills / CHECK_INTERVAL;
            while (checkTime > 0 && !isStop) {
                checkTime--;

                try {
                    // An interrupt is only printed; the loop continues counting down.
                    Thread.sleep(CHECK_INTERVAL);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // This runs on a worker thread; post moves the check and the hide onto the view's UI
            // thread.
            post(() -> {
                // Hides only when hideAfterMinimumTime asked for it and no new show, cancel or
                // hideImmediately has stopped this countdown; setting isStop afterwards lets later
                // hide calls act immediately.
                if (isHideViewAfterMinTime && !isStop) {
                    setVisibility(GONE);
                }
                isStop = true;
            });
        }

        public boolean isStop() {
            return isStop;
        }

        public void stop() {
            isStop = true;
        }

        public boolean isHideViewAfterMinTime() {
            return isHideViewAfterMinTime;
        }

        public void setHideViewAfterMinTime(boolean hideViewAfterMinTime) {
            isHideViewAfterMinTime = hideViewAfterMinTime;
        }
    }


}
