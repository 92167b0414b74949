/*
 * Builds a reusable top navigation bar by inflating a shared layout into itself, then offers
 * methods that show, hide and wire its title, subtitle, progress animation, left and right
 * controls, channel selector, drop-down arrow and login view. The constructor reads two boolean
 * attributes and the status-bar flag, then calls findViews to look up the child views and
 * initViews to apply those flags; the other methods use the views found there. The left and right
 * sides each hold an icon control and a text control, and the show methods swap one for the other.
 */
package com.android.bc.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class BCNavigationBar extends BaseLayout {
    private static final String TAG = BCNavigationBar.class.getSimpleName();

    private ImageView mLeftButton;
    private View mLeftButtonLayout;
    private View mImProgress;
    private Button mRightButton;
    private TextView mTitleTextView;
    private TextView mSubTitleText;
    private View mDivideLine;
    private ImageView mChannelSelImage;

    private LinearLayout mContainer;

    /**
     * Set only in the constructor from the styled attributes. When true, initViews hides the
     * divider and clears the container color, and setBackgroundColor does nothing.
     */
    private boolean mTransparent;
    /**
     * When true, initViews replaces the left icon with the close selector.
     */
    private boolean mIsClose;
    /**
     * When true, findViews inserts a status-bar-height placeholder into mContainer. It stays false
     * when the view is built without attributes.
     */
    private boolean mWithStatus;

    private TextView mLeftTv;
    private TextView mRightTv;
    /**
     * Taken from the background of mImProgress after findViews sets the day or night loading list.
     * showProgress starts it and stopProgress stops it.
     */
    private AnimationDrawable mAnimationDrawable;

    private RelativeLayout mActualContainer;

    /**
     * Relies on mWithStatus already being set, which is why the constructor reads the attributes
     * before calling this method.
     */
    public void findViews() {
        mInflateLayout = mLayoutInflater.inflate(R.layout.base_navigationbar, this);
        mContainer = mInflateLayout.findViewById(R.id.base_navigationbar);

        if (mWithStatus) {
            // Placeholder occupying the status bar height
            FrameLayout statusBarPlaceholder = new FrameLayout(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ImmersiveEffectUtil.getStatusBarHeight(getContext()));
            // Index 0 puts the placeholder above the bar content, so the controls sit below the
            // status bar.
            mContainer.addView(statusBarPlaceholder, 0, layoutParams);
        }

        mTitleTextView = mInflateLayout.findViewById(R.id.base_navigationbar_title);
        mLeftButton = mInflateLayout.findViewById(R.id.base_left_button);
        mLeftButtonLayout = mInflateLayout.findViewById(R.id.base_left_button_layout);
        mRightButton = mInflateLayout.findViewById(R.id.base_right_button);
        mChannelSelImage = mInflateLayout.findViewById(R.id.channel_sel_image);
        mSubTitleText = mInflateLayout.findViewById(R.id.sub_title_text);
        mDivideLine = mInflateLayout.findViewById(R.id.divider_line);
        mLeftTv = mInflateLayout.findViewById(R.id.left_text_btn);
        mRightTv = mInflateLayout.findViewById(R.id.confirm_text_button);
        mImProgress = mInflateLayout.findViewById(R.id.im_nav_progress);

        // Night mode selects the dark loading list. The drawable is set as the background and then
        // read back, so the animation that gets started is the one the view draws.
        Drawable drawable = Utility.getIsNightMode()
                ? ContextCompat.getDrawable(mContext, R.drawable.loading_anim_gray_dark_list)
                : ContextCompat.getDrawable(mContext, R.drawable.loading_anim_gray_light_list);
        mImProgress.setBackground(drawable);
        mAnimationDrawable = (AnimationDrawable) mImProgress.getBackground();
        mActualContainer = mInflateLayout.findViewById(R.id.actual_container);
    }

    /**
     * The progress indicator takes the title's place: the title is GONE while the indicator runs,
     * and stopProgress reverses both visibility changes.
     */
    public void showProgress() {
        mTitleTextView.setVisibility(GONE);
        mImProgress.setVisibility(VISIBLE);
        if (mAnimationDrawable != null) {
            mAnimationDrawable.start();
        }
    }

    public void stopProgress() {
        mTitleTextView.setVisibility(VISIBLE);
        mImProgress.setVisibility(GONE);
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
    }

    public BCNavigationBar(Context context) {
        this(context, null);
    }

    public BCNavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BCNavigationBar(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            // Attributes are read by position: index 1 gives the transparent flag and index 0 the
            // close flag, and each defaults to false.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BCNavigationBar);
            mTransparent = array.getBoolean(1, false);
            mIsClose = array.getBoolean(0, false);
            mWithStatus = ImmersiveEffectUtil.navigationAddHolder();
            array.recycle();
        }
        // findViews must run before initViews, because initViews uses the views that findViews
        // looks up.
        findViews();
        initViews();
    }

    private void initViews() {
        if (mTransparent) {
            mDivideLine.setVisibility(GONE);
            mContainer.setBackgroundColor(Utility.getResColor(R.color.transparent));
        }
        if (mIsClose) {
            mLeftButton.setImageResource(R.drawable.nav_close_button_selector);
        }
    }

    /**
     * Besides fading the whole view, this repaints mContainer white in day mode or black in night
     * mode at the same opacity. For example, alpha 0.5 gives (int) 127.5 = 127. This replaces any
     * color set by initViews or setBackground.
     */
    @Override
    public void setAlpha(final float alpha) {
        super.setAlpha(alpha);
        if (!Utility.getIsNightMode()) {
            mContainer.setBackgroundColor(Color.argb((int) (alpha * 255), 0xFF, 0xFF, 0xFF));
        } else {
            mContainer.setBackgroundColor(Color.argb((int) (alpha * 255), 0x00, 0x00, 0x00));
        }
    }

    /**
     * Ignored on transparent bars. Otherwise it colors rl_bar_container rather than mContainer, so
     * setBackground and setAlpha act on a different view.
     */
    @Override
    public void setBackgroundColor(@ColorInt final int color) {
        if (mTransparent) {
            return;
        }
        mInflateLayout.findViewById(R.id.rl_bar_container).setBackgroundColor(color);
    }

    public void setBackground(@DrawableRes final int resid) {
        mContainer.setBackgroundResource(resid);
    }

    public void setTitle(final String title) {
        mTitleTextView.setText(title);
    }

    public void setTitle(@StringRes final int resid) {
        mTitleTextView.setText(resid);
    }

    public void setTitleColor(@ColorInt final int resid) {
        mTitleTextView.setTextColor(resid);
    }

    public void setDividerVisible(boolean show) {
        mDivideLine.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void showSubTitle(String show) {
        mSubTitleText.setVisibility(VISIBLE);
        mSubTitleText.setText(show);
    }

    public void hideSubTitle() {
        mSubTitleText.setVisibility(GONE);
    }

    public void setLeftButtonBackground(@DrawableRes final int resid) {
        mLeftButton.setImageResource(resid);
    }

    public void setRightButtonBackground(@DrawableRes final int resid) {
        mRightButton.setBackgroundResource(resid);
    }

    public ViewGroup getContainer() {
        return mContainer;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getLeftButton() {
        return mLeftButton;
    }

    public Button getRightButton() {
        return mRightButton;
    }

    /**
     * Swaps both sides to cancel and save text but attaches no listeners. showEditMode makes the
     * same swap through showLeftTextView and showRightTextView and also wires the callbacks.
     */
    public void showEditPageBarMode() {
        mLeftButtonLayout.setVisibility(GONE);
        mRightButton.setVisibility(GONE);
        mLeftTv.setVisibility(VISIBLE);
        mLeftTv.setText(R.string.common_dialog_cancel_button);
        mRightTv.setVisibility(VISIBLE);
        mRightTv.setText(R.string.common_dialog_save_button);
    }

    public void showEditMode(OnClickListener onCancel, OnClickListener onSave) {
        showLeftTextView(Utility.getResString(R.string.common_dialog_cancel_button), onCancel);
        showRightTextView(Utility.getResString(R.string.common_dialog_save_button), onSave);
    }

    public TextView getRightTextView() {
        return mRightTv;
    }

    /**
     * Hides the right icon button so only the text control shows; showRightButton makes the
     * reverse swap.
     */
    public void showRightTextView(String str, OnClickListener onClickListener) {
        mRightButton.setVisibility(GONE);
        mRightTv.setVisibility(VISIBLE);
        mRightTv.setText(str);
        mRightTv.setOnClickListener(onClickListener);
    }

    public void showRightTextView(String str) {
        mRightButton.setVisibility(GONE);
        mRightTv.setVisibility(VISIBLE);
        mRightTv.setText(str);
    }

    public void setRightTextViewEnable(boolean isEnable){
        mRightTv.setEnabled(isEnable);
    }

    public void hideRightTextView() {
        mRightTv.setVisibility(GONE);
    }

    public void showRightTextView() {
        mRightTv.setVisibility(VISIBLE);
    }

    /**
     * Disabled text is dimmed to 40% alpha and given the normal-mode color, and enabling restores
     * full alpha and the selector color. Only clickability changes here; the enabled state stays
     * as it was.
     */
    public void setRightTextViewClickable(boolean isClickable){
        if(isClickable) {
            mRightTv.setClickable(true);
            mRightTv.setAlpha(1);
            mRightTv.setTextColor(Utility.getResColor(R.color.right_top_button_text_color_selector));
        } else {
            mRightTv.setClickable(false);
            mRightTv.setAlpha(0.4f);
            mRightTv.setTextColor(Utility.getResColor(R.color.mode_normal_color));
        }
    }

    public void setRightTextViewListener(OnClickListener onClickListener) {
        mRightTv.setOnClickListener(onClickListener);
    }

    public void showRightButton() {
        mRightButton.setVisibility(VISIBLE);
        mRightTv.setVisibility(GONE);
    }

    public void hideRightButton() {
        mRightButton.setVisibility(GONE);
    }

    /**
     * The same listener goes on both right controls, so the callback fires whichever one is
     * visible.
     */
    public void setRightClickListener(final View.OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
        mRightTv.setOnClickListener(listener);
    }

    /**
     * The size is taken in pixels rather than scaled units, so callers must pass a value already
     * converted to pixels.
     */
    public void setRightTextSize(float size){
        mRightTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public TextView getLeftTv() {
        return mLeftTv;
    }

    /**
     * Hides the whole left icon layout rather than only the image, so its tap area goes too;
     * showLeftButton reverses this.
     */
    public void showLeftTextView(String str) {
        mLeftTv.setVisibility(VISIBLE);
        mLeftTv.setText(str);
        mLeftButtonLayout.setVisibility(GONE);
    }

    public void showLeftTextView(String str, OnClickListener onClickListener) {
        mLeftTv.setVisibility(VISIBLE);
        mLeftTv.setText(str);
        mLeftTv.setOnClickListener(onClickListener);
        mLeftButtonLayout.setVisibility(GONE);
    }

    public void hideLeftTextView() {
        mLeftTv.setVisibility(GONE);
    }

    public void showLeftButton() {
        mLeftTv.setVisibility(GONE);
        mLeftButtonLayout.setVisibility(VISIBLE);
    }

    public void hideLeftButton() {
        mLeftButtonLayout.setVisibility(GONE);
    }

    /**
     * Attached to the icon's layout rather than to mLeftButton, so taps anywhere in the layout's
     * bounds trigger it.
     */
    public void setLeftClickListener(OnClickListener listener) {
        mLeftButtonLayout.setOnClickListener(listener);
        mLeftTv.setOnClickListener(listener);
    }

    public void showChannelSelView() {
        mChannelSelImage.setVisibility(VISIBLE);
    }

    public void showChannelSelView(@DrawableRes final int resid) {
        mChannelSelImage.setImageResource(resid);
        // The dp_3 dimension, converted to pixels and truncated to an int, becomes equal padding
        // on all four sides.
        int dv = (int) Utility.getResDimention(R.dimen.dp_3);
        mChannelSelImage.setPadding(dv, dv, dv, dv);
        mChannelSelImage.setVisibility(VISIBLE);
    }

    public void hideChannelSelView() {
        mChannelSelImage.setVisibility(GONE);
    }

    public void setChannelSelectClickListener(OnClickListener listener) {
        mChannelSelImage.setOnClickListener(listener);
    }

    public RelativeLayout getActualContainer() {
        return mActualContainer;
    }

    /**
     * On all four left and right controls, selected is set to the inverse of enabled, so disabled
     * controls also report a selected state that their drawables can use.
     */
    public void setTitleButtonsEnable(boolean isEnabled) {
        getLeftButton().setEnabled(isEnabled);
        getLeftButton().setSelected(!isEnabled);
        getLeftTv().setEnabled(isEnabled);
        getLeftTv().setSelected(!isEnabled);
        getRightButton().setEnabled(isEnabled);
        getRightButton().setSelected(!isEnabled);
        getRightTextView().setEnabled(isEnabled);
        getRightTextView().setSelected(!isEnabled);
    }

    public void setTitleDropDown(OnClickListener listener){
        mContainer.findViewById(R.id.im_pull_down).setVisibility(VISIBLE);
        // Title taps go to the same listener with the arrow view as the source, so the callback
        // receives one view whichever part was tapped.
        mTitleTextView.setOnClickListener(view -> {
            listener.onClick( mContainer.findViewById(R.id.im_pull_down));
        });
        mContainer.findViewById(R.id.im_pull_down).setOnClickListener(listener);
    }

    /**
     * Only flips the arrow's selected state; the visibility set by setTitleDropDown is unchanged.
     */
    public void setPullUpSelected(boolean selected){
        mContainer.findViewById(R.id.im_pull_down).setSelected(selected);
    }

    public void showLoginButton(View.OnClickListener listener) {
        // Looked up from this view rather than from mContainer; each call shows the view and
        // replaces its listener.
        View textView = findViewById(R.id.tv_login);
        textView.setVisibility(VISIBLE);
        textView.setOnClickListener(listener);
    }

    public void hideLoginButton() {
        findViewById(R.id.tv_login).setVisibility(GONE);
    }
}
