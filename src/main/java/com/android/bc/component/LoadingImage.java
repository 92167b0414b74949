package com.android.bc.component;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * A small spinner: an image whose animation-list turns while startAnimation is in force. It takes
 * the gray spinner that suits the day or night theme unless setAnimationDrawable picks another.
 */
public class LoadingImage extends AppCompatImageView {
    private static final String TAG = "LoadingImage";

    private AnimationDrawable mAnimationDrawable;
    private boolean mIsAnimationOn;

    public LoadingImage(Context context) {
        this(context, null);
    }

    public LoadingImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A spinner set in the layout, as image or as background, is kept; otherwise the themed
        // gray spinner is used.
        if (getDrawable() == null && getBackground() instanceof AnimationDrawable) {
            mAnimationDrawable = (AnimationDrawable) getBackground();
        } else if (getDrawable() == null) {
            setAnimationDrawable(Utility.getIsNightMode()
                    ? R.drawable.loading_anim_gray_dark_list
                    : R.drawable.loading_anim_gray_light_list);
        } else if (getDrawable() instanceof AnimationDrawable) {
            mAnimationDrawable = (AnimationDrawable) getDrawable();
        }
    }

    public void setAnimationDrawable(@DrawableRes int resId) {
        boolean wasOn = mIsAnimationOn;
        stopAnimation();
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        setImageDrawable(drawable);
        mAnimationDrawable = drawable instanceof AnimationDrawable ? (AnimationDrawable) drawable : null;
        if (wasOn) {
            startAnimation();
        }
    }

    public void startAnimation() {
        mIsAnimationOn = true;
        if (mAnimationDrawable != null) {
            mAnimationDrawable.start();
        }
    }

    public void stopAnimation() {
        mIsAnimationOn = false;
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
            mAnimationDrawable.selectDrawable(0);
        }
    }

    public boolean isAnimationOn() {
        return mIsAnimationOn;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mIsAnimationOn && mAnimationDrawable != null) {
            mAnimationDrawable.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The frames stop with the window; the flag stays so the spinner turns again on return.
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
        super.onDetachedFromWindow();
    }
}
