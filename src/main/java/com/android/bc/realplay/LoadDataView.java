/*
 * Shows a loading, failure or hidden overlay state above content, using a spinner, a failure image
 * that can act as a retry button, and a status text. init inflates one of two layouts and looks up
 * the child views. setLoading posts mDelayLoading on a main-thread handler so the spinner appears
 * only after 400 ms. The failure, success, stop and visibility methods remove that pending
 * runnable first, so a late post cannot bring the spinner back over a newer state. mTextVisible
 * decides whether status text is written and shown.
 */
package com.android.bc.realplay;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.LoadingImage;
import com.android.bc.util.Utility;

/**
 * LoadDataView
 * <p>
 * 加载动画
 */
public class LoadDataView extends LinearLayout {
    private LoadingImage mLoadImg;
    private ImageView mLoadFailedImg;
    private TextView mLoadStateTv;
    private View mContainer;
    private int dark;
    private View.OnClickListener mRetryListener;
    private View mContent;
    private boolean mTextVisible = true;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shows and starts the spinner, and the status text only when mTextVisible is true.
     */
    private final Runnable mDelayLoading = () -> {
        if (mLoadImg != null) {
            mLoadImg.setVisibility(VISIBLE);
            mLoadImg.startAnimation();
            if (mTextVisible) {
                mLoadStateTv.setVisibility(VISIBLE);
            }
        }
    };

    public LoadDataView(Context context) {
        super(context);
        init(null);
    }

    public LoadDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LoadDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Styled attribute index 0 is read as an integer, and any non-zero value counts as dark;
     * without attrs dark stays 0.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.LoadDataView);
            dark = array.getInteger(0, 0);
            array.recycle();
        }
        // Night mode alone picks the dark layout but leaves dark at 0, so the background logic in
        // loadSuccess and loadReset does not run in that case.
        boolean useDark = dark != 0 || Utility.getIsNightMode();
        mContent = LayoutInflater.from(getContext()).inflate(
                useDark ? R.layout.loading_dark : R.layout.live_menu_load_state_layout, null);
        addView(
                mContent,
                new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));

        mLoadImg = (LoadingImage) findViewById(R.id.load_img);
        mLoadFailedImg = (ImageView) findViewById(R.id.load_failed_img);
        mLoadStateTv = (TextView) findViewById(R.id.load_state_text);
        mContainer = findViewById(R.id.ll_container);
        //消耗点击事件
        setOnClickListener(view -> {
        });
        // The failure image forwards to whatever retry listener is current at click time, so
        // setRetryListener can be called after construction; a null listener makes the click a
        // no-op.
        mLoadFailedImg.setOnClickListener(v -> {
            if (mRetryListener != null) {
                mRetryListener.onClick(v);
            }
        });
    }

    /**
     * Every visibility change, including to VISIBLE, cancels the pending delayed spinner and stops
     * the animation, so callers must post the delay after calling this.
     */
    @Override
    public void setVisibility(int visibility) {
        mMainHandler.removeCallbacks(mDelayLoading);
        mLoadImg.stopAnimation();
        super.setVisibility(visibility);
    }

    /**
     * setVisibility(VISIBLE) runs first because it cancels mDelayLoading; posting before it would
     * lose the post.
     */
    public void setLoading() {
        setVisibility(VISIBLE);
        mMainHandler.removeCallbacks(mDelayLoading);
        mMainHandler.postDelayed(mDelayLoading, 400);
        mLoadFailedImg.setVisibility(GONE);
        mLoadStateTv.setText("");
    }

    /**
     * Does not change this view's visibility, so the caller must already have it shown; with text
     * hidden the previous text stays in place.
     */
    public void setLoading(int strId) {
        mMainHandler.removeCallbacks(mDelayLoading);
        mMainHandler.postDelayed(mDelayLoading, 400);
        mLoadFailedImg.setVisibility(GONE);
        if (mTextVisible) {
            mLoadStateTv.setText(strId);
        }
    }

    /**
     * The image is made clickable here so a tap reaches the retry listener.
     */
    public void setLoadFailedState(int strId) {
        mMainHandler.removeCallbacks(mDelayLoading);
        mLoadImg.stopAnimation();
        mLoadImg.setVisibility(GONE);
        mLoadFailedImg.setVisibility(VISIBLE);
        mLoadFailedImg.setImageResource(R.drawable.load_data_failed);
        mLoadFailedImg.setClickable(true);
        if (mTextVisible) {
            mLoadStateTv.setText(strId);
            mLoadStateTv.setVisibility(VISIBLE);
        }
    }

    /**
     * An iconId of 0 hides the image and a strId of 0 clears the text; the text is shown even when
     * mTextVisible is false, and the image is not clickable, so retry cannot fire.
     */
    public void setLoadFailedWithErrorImg(int strId, int iconId) {
        mMainHandler.removeCallbacks(mDelayLoading);
        mLoadImg.stopAnimation();
        mLoadImg.setVisibility(GONE);
        mLoadFailedImg.setVisibility(VISIBLE);
        if (0 != iconId) {
            mLoadFailedImg.setImageResource(iconId);
        } else {
            mLoadFailedImg.setVisibility(GONE);
        }
        mLoadFailedImg.setClickable(false);
        mLoadStateTv.setVisibility(VISIBLE);
        if (0 != strId) {
            mLoadStateTv.setText(strId);
        } else {
            mLoadStateTv.setText("");
        }
    }

    /**
     * For dark views the container background is removed; loadReset puts a colour back.
     */
    public void loadSuccess() {
        setVisibility(GONE);
        if (null != mContainer && dark != 0) {
            mContainer.setBackground(null);
        }
        mMainHandler.removeCallbacks(mDelayLoading);
        mLoadImg.stopAnimation();
        mLoadImg.setVisibility(GONE);
        mLoadFailedImg.setVisibility(GONE);
        mLoadStateTv.setVisibility(GONE);
    }

    /**
     * Same child cleanup as loadSuccess, but this view keeps its own visibility and background.
     */
    public void stopRolling() {
        mMainHandler.removeCallbacks(mDelayLoading);
        mLoadImg.stopAnimation();
        mLoadImg.setVisibility(GONE);
        mLoadFailedImg.setVisibility(GONE);
        mLoadStateTv.setVisibility(GONE);
    }

    public void setBgColorRes(int colorRes) {
        if (mContent != null) {
            mContent.setBackgroundColor(colorRes);
        }
    }

    /**
     * Only views created with the dark attribute restore the container colour, chosen by the
     * current night mode.
     */
    public void loadReset() {
        if (dark != 0 && null != mContainer) {
            int bgColor = Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333;
            mContainer.setBackgroundColor(bgColor);
        }
    }

    public void setRetryListener(OnClickListener listener) {
        this.mRetryListener = listener;
    }

    public OnClickListener getRetryListener() {
        return mRetryListener;
    }

    /**
     * Unlike stopRolling, this leaves the spinner and text visible, with the animation stopped.
     */
    public void stopLoading(){
        mMainHandler.removeCallbacks(mDelayLoading);
        mLoadImg.stopAnimation();
    }

    /**
     * Reads the animation state, so it is false during the 400 ms before the spinner starts.
     */
    public boolean getIsLoading() {
        return mLoadImg.isAnimationOn();
    }

    /**
     * INVISIBLE keeps the text's layout space, so the spinner does not shift.
     */
    public void setTextVisible(boolean textVisible) {
        this.mTextVisible = textVisible;
        mLoadStateTv.setVisibility(mTextVisible ? VISIBLE : INVISIBLE);
    }

    public ImageView getLoadFailImage() {
        return mLoadFailedImg;
    }
}
