/*
 * Builds, in code, a header panel for one mode: a row with the mode's icon, name, overall result
 * and close button, then a scrolling list with one row per camera and its result, then a retry
 * button. showView or notifyModeInfoChanged stores the ModeInfo and calls reloadView, which
 * rebuilds the camera rows and then calls updateOverallResult. Close clicks go to the delegate,
 * and the caller supplies the retry listener. Every render reads the stored mode, so nothing is
 * drawn until one has been set.
 */
package com.android.bc.mode;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.mode.bean.ChannelModeInfo;
import com.android.bc.mode.bean.ModeInfo;
import com.android.bc.mode.bean.ModeResourceIndex;
import com.android.bc.util.Utility;

/**
 * Shown in the device list's header while a mode runs: the mode, the overall result, and each of its
 * cameras with its own result. A failed run can be retried; the close button hands back to the list.
 */
public class ModeDetailView extends LinearLayout {

    /**
     * Receives close-button taps; the view itself does not hide when close is tapped.
     */
    public interface DetailViewDelegate {
        void onCloseButtonClick();
    }

    private ImageView mModeIcon;
    private TextView mModeName;
    private TextView mOverallResult;
    private LinearLayout mChannelLayout;
    private TextView mRetryButton;
    private ModeInfo mModeInfo;
    private DetailViewDelegate mDelegate;

    public ModeDetailView(Context context) {
        this(context, null);
    }

    public ModeDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Converts dp to pixels for the current screen density and truncates the result; on a density
     * of 2.0, dp(12) gives 24.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Light grey in night mode, dark grey otherwise. It is read each time a text view is built, so
     * rows rebuilt later pick up the current mode.
     */
    private int getTextColor() {
        return Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333;
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setPadding(dp(12), dp(8), dp(12), dp(8));

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        mModeIcon = new ImageView(context);
        header.addView(mModeIcon, new LayoutParams(dp(32), dp(32)));
        mModeName = new TextView(context);
        mModeName.setTextColor(getTextColor());
        mModeName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mModeName.setPadding(dp(8), 0, dp(8), 0);
        // Zero width with weight 1 lets the name take whatever space the icon, result and close
        // button leave, so those keep their own size.
        header.addView(mModeName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mOverallResult = new TextView(context);
        mOverallResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        header.addView(mOverallResult, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ImageView closeButton = new ImageView(context);
        closeButton.setImageResource(R.drawable.btn_close_selector);
        closeButton.setPadding(dp(8), dp(8), dp(8), dp(8));
        // The delegate may be unset, in which case a tap does nothing.
        closeButton.setOnClickListener(v -> {
            if (mDelegate != null) {
                mDelegate.onCloseButtonClick();
            }
        });
        header.addView(closeButton, new LayoutParams(dp(40), dp(40)));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ScrollView scrollView = new ScrollView(context);
        mChannelLayout = new LinearLayout(context);
        mChannelLayout.setOrientation(VERTICAL);
        scrollView.addView(mChannelLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1 makes the camera list fill what the header and retry button
        // leave, and it scrolls when the rows overflow.
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        mRetryButton = new TextView(context);
        mRetryButton.setText(R.string.mode_detail_retry_button);
        mRetryButton.setTextColor(Utility.getResColor(R.color.common_blue_text));
        mRetryButton.setGravity(Gravity.CENTER);
        mRetryButton.setPadding(0, dp(10), 0, dp(10));
        // Stays hidden until updateOverallResult sees a failed run.
        mRetryButton.setVisibility(GONE);
        addView(mRetryButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDetailViewDelegate(DetailViewDelegate delegate) {
        mDelegate = delegate;
    }

    public void setRetryOnClickListener(View.OnClickListener listener) {
        mRetryButton.setOnClickListener(listener);
    }

    /**
     * Unlike notifyModeInfoChanged, this also makes the panel visible.
     */
    public void showView(ModeInfo modeInfo) {
        mModeInfo = modeInfo;
        setVisibility(VISIBLE);
        reloadView();
    }

    public void notifyModeInfoChanged(ModeInfo modeInfo) {
        mModeInfo = modeInfo;
        reloadView();
    }

    /**
     * Rebuilds the rows from the mode as it is now.
     */
    public void reloadView() {
        // Before any mode is set there is nothing to draw.
        if (mModeInfo == null) {
            return;
        }
        // getImageResIndex turns an out-of-range index into 0, so this array lookup stays in
        // bounds.
        mModeIcon.setImageResource(ModeResourceIndex.modeImageResources[mModeInfo.getImageResIndex()]);
        mModeName.setText(mModeInfo.getModeName());
        // Old rows are removed before rebuilding, so repeated reloads don't stack duplicate rows.
        mChannelLayout.removeAllViews();
        for (ChannelModeInfo info : mModeInfo.getChannelModeInfoList()) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.setPadding(0, dp(6), 0, dp(6));
            TextView name = new TextView(getContext());
            name.setTextColor(getTextColor());
            // A recorder channel shows as the device name, a dash and the channel name; a single
            // camera shows only the device name.
            name.setText(info.isNVRChannel() ? info.getDeviceName() + " - " + info.getChannelName()
                    : info.getDeviceName());
            row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            TextView state = new TextView(getContext());
            setResultText(state, info.getLoadState());
            row.addView(state, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mChannelLayout.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Called last so the overall result and the retry button match the mode just drawn.
        updateOverallResult();
    }

    /**
     * Shows the mode's load state (1 running, 2 done, 3 failed); retry is offered after a failure.
     */
    public void updateOverallResult() {
        if (mModeInfo == null) {
            return;
        }
        setResultText(mOverallResult, mModeInfo.getLoadState());
        // Only state 3 shows retry; 0, 1, 2 and any other value hide it.
        mRetryButton.setVisibility(mModeInfo.getLoadState() == 3 ? VISIBLE : GONE);
    }

    /**
     * Maps a load state to text and colour: 1 and 2 in blue, 3 in red, 4 in grey. Any other value,
     * such as 0 before a run, clears the text and leaves the colour as it was.
     */
    private void setResultText(TextView textView, int state) {
        switch (state) {
            case 1:
                textView.setText(R.string.mode_detail_state_running);
                textView.setTextColor(Utility.getResColor(R.color.common_blue_text));
                break;
            case 2:
                textView.setText(R.string.mode_detail_state_done);
                textView.setTextColor(Utility.getResColor(R.color.common_blue_text));
                break;
            case 3:
                textView.setText(R.string.mode_detail_state_failed);
                textView.setTextColor(0xFFE64545);
                break;
            case 4:
                textView.setText(R.string.mode_detail_state_video_lost);
                textView.setTextColor(0xFF999999);
                break;
            default:
                textView.setText("");
                break;
        }
    }
}
