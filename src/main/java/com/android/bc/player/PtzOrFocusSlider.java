/*
 * A zoom or focus control made of a seek bar and minus and add buttons, titled Zoom or Focus by
 * the constructor flag. Dragging reports only the value at release through onSeek. Each button
 * moves the progress by the step size, clamped between 0 and the seek bar's maximum, then reports
 * the new value through onMinus or onAdd. setAutoFocusMode switches between the normal controls
 * and the auto-focus layout.
 */
package com.android.bc.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCSeekBar;
import com.android.bc.util.Utility;

public class PtzOrFocusSlider extends LinearLayout {
    protected BCSeekBar mSeekBar;
    private View mMinusButton;
    private View mAddButton;
    private TextView mTitle;
    private PtzOrFocusSliderDelegate mDelegate;
    /**
     * Default step, replaced by the constructor before any button can be pressed.
     */
    private int mStepSize = 1;
    private View mAutoFocusLayout;
    private View mNormalModeLayout;

    public PtzOrFocusSlider(Context context, boolean isForZoom, int minValue, int maxValue,
                            int currentValue, int stepSize, PtzOrFocusSliderDelegate delegate) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.console_ptz_zoom_or_focus_seek_bar_layout, this, true);
        mStepSize = stepSize;

        // Listeners are attached here before mDelegate is set. Each listener checks the delegate
        // when it fires, so the order is harmless.
        initView(view, minValue, maxValue, currentValue);

        mDelegate = delegate;

        if (isForZoom) {
            mTitle.setText(R.string.common_Zoom);
        } else {
            mTitle.setText(R.string.common_Focus);
        }
    }

    private void initView(View v, int minValue, int maxValue, int currentValue) {
        mSeekBar = v.findViewById(R.id.zoom_or_focus_seek_bar);
        mMinusButton = v.findViewById(R.id.minus_button);
        mAddButton = v.findViewById(R.id.add_button);
        mAutoFocusLayout = v.findViewById(R.id.auto_focus_layout);
        mNormalModeLayout = v.findViewById(R.id.normal_mode_layout);
        mTitle = v.findViewById(R.id.ptz_zoom_or_focus_seek_bar_title);

        // seek bar
        mSeekBar.setIsMagnifyWhenTouched(false);
        mSeekBar.setRollerStyle(1);
        int unPressedRollerHeight = Utility.dip2px(28);
        mSeekBar.setUnpressedRollerHeight(unPressedRollerHeight);
        mSeekBar.setMax(maxValue);
        mSeekBar.setProgress(currentValue);
        mSeekBar.setLeftProgressColor(Utility.getResColor(R.color.white));
        mSeekBar.setIsNeedShadow(false);

        mSeekBar.setOnSeekBarChangeListener(new BCSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(BCSeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(BCSeekBar seekBar) {
                if (mDelegate != null) {
                    mDelegate.onSeek((int)mSeekBar.getProgress());
                }
            }
        });

        mMinusButton.setOnClickListener(view -> {
            // With no delegate the button does nothing, and the slider does not move.
            if (mDelegate == null) {
                return;
            }
            // The value is clamped at 0. For example, progress 3 with step 5 gives 0, not -2.
            int newValue = mSeekBar.getProgress() - mStepSize < 0 ? 0 : (int)mSeekBar.getProgress() - mStepSize;
            mSeekBar.setProgress(newValue);
            mDelegate.onMinus(newValue);
        });

        mAddButton.setOnClickListener(view -> {
            if (mDelegate == null) {
                return;
            }
            // The value is clamped at the seek bar's maximum. For example, max 100, progress 98
            // and step 5 give 100.
            int newValue = mSeekBar.getProgress() + mStepSize > mSeekBar.getMaxProgress() ? (int)mSeekBar.getMaxProgress() : (int)mSeekBar.getProgress() + mStepSize;
            mSeekBar.setProgress(newValue);
            mDelegate.onAdd(newValue);
        });
    }

    /**
     * Sets the value from code without calling the delegate.
     */
    public void setCurrentValue(int currentValue) {
        mSeekBar.setProgress(currentValue);
    }

    public int getCurrentValue() {
        return (int)mSeekBar.getProgress();
    }

    public void setAutoFocusMode(boolean mode) {
        if (mode) {
            mNormalModeLayout.setVisibility(View.GONE);
            mAutoFocusLayout.setVisibility(View.VISIBLE);
        } else {
            mNormalModeLayout.setVisibility(View.VISIBLE);
            mAutoFocusLayout.setVisibility(View.GONE);
        }
    }

    public interface PtzOrFocusSliderDelegate {
        void onSeek(int newValue);
        void onMinus(int newValue);
        void onAdd(int newValue);
    }
}
