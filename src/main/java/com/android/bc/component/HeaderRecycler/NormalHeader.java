package com.android.bc.component.HeaderRecycler;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;

/**
 * The pull-down header of a HeaderRecyclerView. Its content layout holds the given layout and is
 * as tall as the header is open: 0 when closed, the content's own height when open, anything in
 * between while it is being pulled.
 */
public class NormalHeader extends FrameLayout {
    private static final String TAG = "NormalHeader";
    private static final long ANIMATION_MS = 250;

    private final FrameLayout mContentLayout;
    private final View mContainer;
    private ValueAnimator mAnimator;

    public NormalHeader(Context context, @LayoutRes int layoutRes) {
        super(context);
        mContentLayout = new FrameLayout(context);
        mContentLayout.setClipChildren(true);
        mContainer = LayoutInflater.from(context).inflate(layoutRes, mContentLayout, false);
        mContentLayout.addView(mContainer);
        addView(mContentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * @return the view inflated from the layout, to look up its parts
     */
    public View getContainer() {
        return mContainer;
    }

    /**
     * @return the layout whose height opens and closes the header
     */
    public ViewGroup getContentLayout() {
        return mContentLayout;
    }

    public boolean getIsHeaderOpen() {
        return mContentLayout.getLayoutParams().height != 0;
    }

    int getCurrentHeight() {
        int height = mContentLayout.getLayoutParams().height;
        return height < 0 ? mContentLayout.getHeight() : height;
    }

    /**
     * The height the content wants at the current width.
     */
    int getFullHeight() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        mContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return mContainer.getMeasuredHeight();
    }

    void setCurrentHeight(int height) {
        cancelAnimation();
        applyHeight(height);
    }

    private void applyHeight(int height) {
        ViewGroup.LayoutParams params = mContentLayout.getLayoutParams();
        params.height = Math.max(0, height);
        mContentLayout.setLayoutParams(params);
    }

    void animateTo(int targetHeight, Runnable onEnd) {
        cancelAnimation();
        mAnimator = ValueAnimator.ofInt(getCurrentHeight(), targetHeight);
        mAnimator.setDuration(ANIMATION_MS);
        mAnimator.addUpdateListener(animation -> applyHeight((Integer) animation.getAnimatedValue()));
        mAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /**
     * Opens the header with an animation.
     */
    public void showHeaderView() {
        animateTo(getFullHeight(), null);
    }

    void hideHeaderView() {
        animateTo(0, null);
    }
}
