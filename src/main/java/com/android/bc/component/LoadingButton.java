/*
 * A button that swaps its label for an animated progress view while loading. initView inflates the
 * label and progress view into this FrameLayout and takes the progress view's background as the
 * animation. showLoading and stopLoading switch visibility, clickability and the animation
 * together, so the two should be paired to change state.
 */
package com.android.bc.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * 带加载动画的按钮
 */

public class LoadingButton extends FrameLayout {
    private TextView mTv;
    private View mIm;
    private AnimationDrawable mAnimationDrawable;

    public LoadingButton(Context context) {
        super(context);
        initView(context, null);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public LoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View v = View.inflate(context, R.layout.loading_button, this);
        mTv = (TextView) v.findViewById(R.id.tv_content);
        if (attrs != null) {
            // Attributes are read by index in R.styleable.LoadingButton order: 0 is the text, 1
            // the color with white as default, and 2 the size in pixels, defaulting to
            // Utility.dip2px(14).
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.LoadingButton);
            mTv.setTextColor(ta.getColor(1, Color.WHITE));
            mTv.setText(ta.getString(0));
            mTv.setTextSize(0);
            mTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimension(2, (int) Utility.dip2px(14)));
            // Recycling returns the TypedArray to its pool, so it must not be read afterward.
            ta.recycle();
        }
        mIm = v.findViewById(R.id.im_progress);
        // The background is cast to AnimationDrawable; a view with no background gives null here,
        // which the start and stop calls check for.
        mAnimationDrawable = (AnimationDrawable) mIm.getBackground();
    }

    /**
     * 设置加载完成
     */
    public void stopLoading() {
        setClickable(true);
        mIm.setVisibility(View.GONE);
        mTv.setVisibility(View.VISIBLE);
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
    }

    /**
     * 设置加载中
     */
    public void showLoading() {
        // While loading, the button is not clickable, so taps do not reach its click handling
        // until stopLoading restores it.
        setClickable(false);
        mIm.setVisibility(View.VISIBLE);
        mTv.setVisibility(View.GONE);
        if (mAnimationDrawable != null) {
            mAnimationDrawable.start();
        }
    }

    public String getText() {
        return mTv.getText().toString();
    }

    public void setText(String text) {
        mTv.setText(text);
    }

    public void setText(int resId) {
        mTv.setText(resId);
    }
}
