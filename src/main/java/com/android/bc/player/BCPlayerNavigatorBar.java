/*
 * Builds the player's top bar in code and sends each button tap to a single OnClickListener,
 * checking it for null each time. Each updateNavigator call reads the channel and state providers
 * given to setDatasProvider to pick the title and the buttons that show. For a dual-lens device
 * that is not already in dual-lens mode, a popup tip points at the dual-lens button. When the
 * popup is dismissed a preference flag is written, and updateNavigator does not post the tip again
 * once that flag is set. The popup is closed when the bar is hidden, when the view is detached, or
 * when the button is no longer shown.
 */
package com.android.bc.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;

/**
 * The player's top bar: back to the device list, the current channel's name, a button to the
 * dual-lens view for binocular cameras, the device settings (with a red dot for news) and the
 * "more" menu.
 */
public class BCPlayerNavigatorBar extends LinearLayout {
    private static final String TAG = "BCPlayerNavigatorBar";

    /**
     * A private preferences file that holds only the tip flag. The key does not depend on the
     * device, so once the flag is set no device shows the tip again.
     */
    private static final String PREFERENCE_NAME = "player_navigator_bar";
    private static final String KEY_BINO_TIP_SHOWN = "BINO_MODE_TIP_SHOWN";

    public interface OnClickListener {
        void leftButtonClicked(View view);

        void rightButtonClicked(View view);

        void settingButtonClicked(View view);

        void binoModeButtonClicked(View view);
    }

    public interface OnBinoModePopupWindowDismissListener {
        void onDismiss();
    }

    private ImageView mLeftButton;
    private TextView mTitleView;
    private TextView mBinoModeButton;
    private FrameLayout mSettingButtonLayout;
    private View mSettingRedDot;
    private TextView mRightButton;

    private IPlayerChannelProvider mChannelProvider;
    private IPlayerStateProvider mStateProvider;
    private OnClickListener mOnClickListener;
    private OnBinoModePopupWindowDismissListener mBinoModePopupWindowDismissListener;

    /**
     * Once hideChannelSelectButton sets this, later updateNavigator calls keep the more button
     * hidden; nothing here sets it back to false.
     */
    private boolean mIsChannelSelectButtonHidden = false;
    private boolean mHasSettingsRedDot = false;
    /**
     * A new popup is made each time the tip is shown. It is kept so that later calls can check
     * isShowing and dismiss it.
     */
    private PopupWindow mBinoTipPopupWindow;

    public BCPlayerNavigatorBar(Context context) {
        super(context);
        initViews(context);
    }

    public BCPlayerNavigatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Children are added from left to right: back, title, dual-lens, settings, more. The title has
     * zero width and weight 1, so it fills the space the other buttons leave and cuts off long
     * names at the end.
     */
    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(8);
        setPadding(padding, 0, padding, 0);
        setMinimumHeight(dp(48));

        mLeftButton = new ImageView(context);
        mLeftButton.setImageResource(R.drawable.player_back);
        mLeftButton.setContentDescription(context.getString(R.string.player_navigator_back_button));
        mLeftButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(mLeftButton, new LayoutParams(dp(40), dp(40)));

        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.BLACK);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setGravity(Gravity.CENTER);
        addView(mTitleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        // Stays hidden until updateNavigator finds a dual-lens device.
        mBinoModeButton = makeTextButton(context, R.string.player_navigator_bino_mode_button);
        mBinoModeButton.setVisibility(GONE);
        addView(mBinoModeButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(40)));

        mSettingButtonLayout = new FrameLayout(context);
        ImageView settingImage = new ImageView(context);
        settingImage.setImageResource(R.drawable.menu_setting);
        settingImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        settingImage.setContentDescription(context.getString(R.string.player_navigator_settings_button));
        mSettingButtonLayout.addView(settingImage, new FrameLayout.LayoutParams(dp(40), dp(40)));
        mSettingRedDot = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        mSettingRedDot.setBackground(dot);
        // Only setSettingsShowRedDot makes the dot visible.
        mSettingRedDot.setVisibility(GONE);
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dp(8), dp(8));
        // The dot sits in the top right corner of the 40dp icon, inset 6dp from the top and from
        // the right.
        dotParams.gravity = Gravity.TOP | Gravity.END;
        dotParams.topMargin = dp(6);
        dotParams.rightMargin = dp(6);
        mSettingButtonLayout.addView(mSettingRedDot, dotParams);
        addView(mSettingButtonLayout, new LayoutParams(dp(40), dp(40)));

        mRightButton = makeTextButton(context, R.string.player_navigator_more_button);
        addView(mRightButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(40)));

        mLeftButton.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.leftButtonClicked(v);
            }
        });
        mRightButton.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.rightButtonClicked(v);
            }
        });
        mSettingButtonLayout.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.settingButtonClicked(v);
            }
        });
        // The tip is dismissed before the listener runs, so the flag is saved and the dismiss
        // listener is called even when the tap changes the mode.
        mBinoModeButton.setOnClickListener(v -> {
            dismissBinoTip();
            if (mOnClickListener != null) {
                mOnClickListener.binoModeButtonClicked(v);
            }
        });
    }

    private TextView makeTextButton(Context context, int textId) {
        TextView button = new TextView(context);
        button.setText(textId);
        button.setTextColor(0xff00a8ff);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(8), 0, dp(8), 0);
        return button;
    }

    public void setDatasProvider(IPlayerChannelProvider channelProvider, IPlayerStateProvider stateProvider) {
        mChannelProvider = channelProvider;
        mStateProvider = stateProvider;
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public View getRightButton() {
        return mRightButton;
    }

    public void hideChannelSelectButton() {
        mIsChannelSelectButtonHidden = true;
        // Takes effect at once rather than waiting for the next updateNavigator call.
        mRightButton.setVisibility(GONE);
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
        if (!visible) {
            dismissBinoTip();
        }
    }

    public void setSettingsShowRedDot(boolean show) {
        mHasSettingsRedDot = show;
        mSettingRedDot.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean hasSettingsRedDot() {
        return mHasSettingsRedDot;
    }

    public void updateNavigatorTitle() {
        // With no provider or no current channel, the title is cleared.
        Channel channel = mChannelProvider == null ? null : mChannelProvider.getCurrentChannel();
        if (channel == null) {
            mTitleView.setText("");
            return;
        }
        Device device = channel.getDevice();
        String title = channel.getChannelName();
        // An empty channel name falls back to the device name, and a null result is shown as empty
        // text.
        if (TextUtils.isEmpty(title) && device != null) {
            title = device.getDeviceName();
        }
        mTitleView.setText(title == null ? "" : title);
    }

    /**
     * Refreshes the title and which buttons are shown for the current channel.
     */
    public void updateNavigator() {
        updateNavigatorTitle();
        Channel channel = mChannelProvider == null ? null : mChannelProvider.getCurrentChannel();
        Device device = channel == null ? null : channel.getDevice();

        // INVISIBLE rather than GONE keeps the space of the settings slot, so the title doesn't
        // move when there is no device.
        mSettingButtonLayout.setVisibility(device == null ? INVISIBLE : VISIBLE);
        mRightButton.setVisibility(mIsChannelSelectButtonHidden ? GONE : VISIBLE);

        // Only a binocular device that is not in dual-lens mode gets the button. Without a state
        // provider, the mode counts as off.
        boolean isBinocular = device != null && device.getIsBinocularDevice()
                && (mStateProvider == null || !mStateProvider.getIsBinocularMode());
        mBinoModeButton.setVisibility(isBinocular ? VISIBLE : GONE);
        // The tip is posted rather than shown at once, and showBinoTip checks the window token and
        // the button again when it runs. While the bar is hidden no tip is posted, so it waits for
        // a later update.
        if (isBinocular && !isBinoTipShown() && getVisibility() == VISIBLE) {
            post(this::showBinoTip);
        } else if (!isBinocular) {
            dismissBinoTip();
        }
    }

    /* 【Dual-lens tip】 */

    /**
     * True while the dual-lens tip is shown, or when it will be shown for the current device.
     */
    public boolean getBinoTipShouldShowOrIsShowing() {
        if (mBinoTipPopupWindow != null && mBinoTipPopupWindow.isShowing()) {
            return true;
        }
        // The same test updateNavigator makes before posting the tip, apart from the check that
        // the bar is visible.
        return mBinoModeButton.getVisibility() == VISIBLE && !isBinoTipShown();
    }

    public void setBinoModePopupWindowDismissListener(OnBinoModePopupWindowDismissListener listener) {
        mBinoModePopupWindowDismissListener = listener;
    }

    private boolean isBinoTipShown() {
        return getPreferences().getBoolean(KEY_BINO_TIP_SHOWN, false);
    }

    private SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private void showBinoTip() {
        // Stops a second popup from opening when several posted calls run before the first tip is
        // closed.
        if (mBinoTipPopupWindow != null && mBinoTipPopupWindow.isShowing()) {
            return;
        }
        // A popup needs a window token to be shown, which a view lacks before attach and after
        // detach. The button may also have been hidden since the call was posted.
        if (getWindowToken() == null || mBinoModeButton.getVisibility() != VISIBLE) {
            return;
        }
        TextView tipView = new TextView(getContext());
        tipView.setText(R.string.player_navigator_bino_mode_tip);
        tipView.setTextColor(Color.WHITE);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tipView.setPadding(dp(12), dp(8), dp(12), dp(8));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xe6000000);
        background.setCornerRadius(dp(6));
        tipView.setBackground(background);

        // Made not focusable, so it does not take focus from the player window.
        mBinoTipPopupWindow = new PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mBinoTipPopupWindow.setOutsideTouchable(true);
        tipView.setOnClickListener(v -> dismissBinoTip());
        mBinoTipPopupWindow.setOnDismissListener(() -> {
            // The flag is saved however the popup closes: a tap on it, a tap on the button, the
            // bar being hidden, or the view being detached.
            getPreferences().edit().putBoolean(KEY_BINO_TIP_SHOWN, true).apply();
            // The field is cleared before the listener is called, so it runs once and has to be
            // set again for a later tip.
            OnBinoModePopupWindowDismissListener listener = mBinoModePopupWindowDismissListener;
            mBinoModePopupWindowDismissListener = null;
            if (listener != null) {
                listener.onDismiss();
            }
        });
        // Placed under the dual-lens button, 4dp below it.
        mBinoTipPopupWindow.showAsDropDown(mBinoModeButton, 0, dp(4));
    }

    private void dismissBinoTip() {
        if (mBinoTipPopupWindow != null && mBinoTipPopupWindow.isShowing()) {
            mBinoTipPopupWindow.dismiss();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismissed before detaching, so the popup does not outlive the view it is anchored to.
        dismissBinoTip();
        super.onDetachedFromWindow();
    }

    /**
     * Rounds dp to the nearest pixel; for example, 6dp at density 2.75 is 16.5, plus 0.5 gives
     * 17.0, which becomes 17.
     */
    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
