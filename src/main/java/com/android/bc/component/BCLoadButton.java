package com.android.bc.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * The app's main action button: a rounded blue button with a label that gives way to a white
 * spinner while the action it started is running. Clicks are refused while it spins.
 */
public class BCLoadButton extends FrameLayout {
    private static final String TAG = "BCLoadButton";
    private static final int[] TEXT_ATTRS = {android.R.attr.text};

    private TextView mTextView;
    private LoadingImage mLoadingImage;
    private boolean mIsLoading;

    public BCLoadButton(Context context) {
        this(context, null);
    }

    public BCLoadButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BCLoadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        setClickable(true);
        setFocusable(true);
        setMinimumHeight((int) Utility.dip2px(44));
        if (getBackground() == null) {
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(Utility.dip2px(22));
            background.setColor(Utility.getResColor(R.color.common_blue));
            setBackground(background);
        }

        mTextView = new TextView(context);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setSingleLine(true);
        int padding = (int) Utility.dip2px(16);
        mTextView.setPadding(padding, 0, padding, 0);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mLoadingImage = new LoadingImage(context);
        mLoadingImage.setAnimationDrawable(R.drawable.loading_anim_white_list);
        mLoadingImage.setVisibility(GONE);
        int size = (int) Utility.dip2px(24);
        addView(mLoadingImage, new LayoutParams(size, size, Gravity.CENTER));

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, TEXT_ATTRS);
            CharSequence text = array.getText(0);
            array.recycle();
            if (text != null) {
                mTextView.setText(text);
            }
        }
    }

    public void setText(@StringRes int resId) {
        mTextView.setText(resId);
    }

    public void setTextSizePx(float sizePx) {
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }

    public void showLoading() {
        mIsLoading = true;
        mTextView.setVisibility(INVISIBLE);
        mLoadingImage.setVisibility(VISIBLE);
        mLoadingImage.startAnimation();
    }

    public void stopLoading() {
        mIsLoading = false;
        mLoadingImage.stopAnimation();
        mLoadingImage.setVisibility(GONE);
        mTextView.setVisibility(VISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled button is shown faded, like the other buttons of the app.
        setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    public boolean performClick() {
        if (mIsLoading) {
            return false;
        }
        return super.performClick();
    }
}
