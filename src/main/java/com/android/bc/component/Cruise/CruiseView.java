/*
 * Builds the whole view tree in the constructor: a route row and a preset row, each inside a
 * horizontal scroller, plus the empty-route text and the Start and Pause buttons. setData rebuilds
 * the preset chips and keeps the route list. refreshRoute rebuilds every route chip from that list
 * after each change, so each chip's index matches its stop. Taps go out through
 * OnBtnClickListener, except preset taps, which change the route here.
 */
package com.android.bc.component.Cruise;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The cruise editor of the live view. Its top row is the route, the stops in the order the camera
 * visits them; tapping a stop asks the page to edit it. Below are the camera's presets; tapping
 * one adds it to the end of the route. The route is the list given to setData, changed in place,
 * so the page saves what is shown. Start and Pause run or stop the cruise.
 */
public class CruiseView extends FrameLayout {
    private static final String TAG = "CruiseView";
    /**
     * New stops get speed 10 and a 5 s stay, inside CruiseItemData's ranges of 1..64 and 1..60.
     */
    private static final int DEFAULT_SPEED = 10;
    private static final int DEFAULT_TIME = 5;

    public interface OnBtnClickListener {
        void onStartClick(View sender);

        void onPauseClick(View sender);

        /**
         * cruiseIndex is the stop's position in the route list as of the last rebuild.
         */
        void onCruiseItemClick(View sender, int cruiseIndex);
    }

    private final LinearLayout mRouteRow;
    private final LinearLayout mPresetRow;
    private final TextView mEmptyText;
    private final int mTextColor;
    private List<PresetItemData> mPresets = new ArrayList<>();
    /**
     * After setData this is the caller's own list, so stops added here land in that list.
     */
    private List<CruiseItemData> mRoute = new ArrayList<>();
    private OnBtnClickListener mListener;

    public CruiseView(Context context) {
        this(context, null);
    }

    public CruiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set before the section titles are built, because sectionTitle reads it.
        mTextColor = Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333;
        int padding = (int) Utility.dip2px(16);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(padding, padding / 2, padding, padding / 2);

        column.addView(sectionTitle(context, R.string.ui_cruise_view_route));
        mRouteRow = new LinearLayout(context);
        mRouteRow.setOrientation(LinearLayout.HORIZONTAL);
        column.addView(scroller(context, mRouteRow));
        mEmptyText = new TextView(context);
        mEmptyText.setText(R.string.ui_cruise_view_empty);
        mEmptyText.setTextColor(0xFF999999);
        mEmptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        column.addView(mEmptyText);

        column.addView(sectionTitle(context, R.string.ui_cruise_view_presets));
        mPresetRow = new LinearLayout(context);
        mPresetRow.setOrientation(LinearLayout.HORIZONTAL);
        column.addView(scroller(context, mPresetRow));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, padding, 0, 0);
        TextView start = actionButton(context, R.string.ui_cruise_view_start, Utility.getResColor(R.color.common_blue));
        start.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onStartClick(v);
            }
        });
        TextView pause = actionButton(context, R.string.ui_cruise_view_pause, 0xFF999999);
        pause.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onPauseClick(v);
            }
        });
        LinearLayout.LayoutParams startParams = new LinearLayout.LayoutParams(0, (int) Utility.dip2px(40), 1);
        startParams.rightMargin = padding / 2;
        buttons.addView(start, startParams);
        LinearLayout.LayoutParams pauseParams = new LinearLayout.LayoutParams(0, (int) Utility.dip2px(40), 1);
        pauseParams.leftMargin = padding / 2;
        buttons.addView(pause, pauseParams);
        column.addView(buttons);

        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Shows the empty text until setData brings stops.
        refreshRoute();
    }

    private TextView sectionTitle(Context context, int textRes) {
        TextView title = new TextView(context);
        title.setText(textRes);
        title.setTextColor(mTextColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setPadding(0, (int) Utility.dip2px(10), 0, (int) Utility.dip2px(6));
        return title;
    }

    private static HorizontalScrollView scroller(Context context, View content) {
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        // HorizontalScrollView takes a single child, so each row is wrapped whole.
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.addView(content);
        return scroll;
    }

    private static TextView actionButton(Context context, int textRes, int color) {
        TextView button = new TextView(context);
        button.setText(textRes);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(Utility.dip2px(20));
        background.setColor(color);
        button.setBackground(background);
        return button;
    }

    private TextView chip(String text, boolean isRoute) {
        TextView chip = new TextView(getContext());
        chip.setText(text);
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // Route chips are filled blue with white text; preset chips are outlined and use the theme
        // text colour.
        chip.setTextColor(isRoute ? Color.WHITE : mTextColor);
        chip.setGravity(Gravity.CENTER);
        int padding = (int) Utility.dip2px(12);
        chip.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(Utility.dip2px(16));
        if (isRoute) {
            background.setColor(Utility.getResColor(R.color.common_blue));
        } else {
            background.setColor(Color.TRANSPARENT);
            background.setStroke((int) Math.max(1, Utility.dip2px(1)), 0xFFBDBDBD);
        }
        chip.setBackground(background);
        return chip;
    }

    /**
     * A fresh object is made for each chip, because each child keeps its own layout params.
     */
    private static LinearLayout.LayoutParams chipParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = (int) Utility.dip2px(8);
        return params;
    }

    public void setOnBtnClickListener(OnBtnClickListener listener) {
        mListener = listener;
    }

    /**
     * @param presets the presets that can be added
     * @param route   the stops of the cruise; the view adds to this list
     */
    public void setData(List<PresetItemData> presets, List<CruiseItemData> route) {
        mPresets = presets == null ? new ArrayList<>() : presets;
        // A null route gets a private list, so stops added later are not seen by the caller.
        mRoute = route == null ? new ArrayList<>() : route;
        mPresetRow.removeAllViews();
        for (PresetItemData preset : mPresets) {
            TextView chip = chip(preset.presetName, false);
            chip.setOnClickListener(v -> {
                // The same preset may be added more than once; each tap appends a new stop.
                mRoute.add(new CruiseItemData(preset.presetId, preset.presetName, DEFAULT_SPEED, DEFAULT_TIME));
                refreshRoute();
            });
            mPresetRow.addView(chip, chipParams());
        }
        refreshRoute();
    }

    /**
     * The index is not used. The row is rebuilt from the shared list, so the stop must already be
     * gone from that list.
     */
    public void notifyCruiseItemRemove(int index) {
        refreshRoute();
    }

    private void refreshRoute() {
        mRouteRow.removeAllViews();
        for (int i = 0; i < mRoute.size(); i++) {
            // Copied into a final local because the lambda needs an effectively final value.
            final int index = i;
            CruiseItemData stop = mRoute.get(i);
            // Labels are numbered from 1, so the first stop reads "1. " followed by its preset
            // name.
            TextView chip = chip((i + 1) + ". " + stop.presetName, true);
            chip.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onCruiseItemClick(v, index);
                }
            });
            mRouteRow.addView(chip, chipParams());
        }
        // The empty text stands in for the route row when the list has no stops.
        mEmptyText.setVisibility(mRoute.isEmpty() ? VISIBLE : GONE);
    }

    /**
     * Makes the first preset pulse a few times to show where to tap.
     *
     * @return false when there is no preset to point at
     */
    public boolean showTutorAnimation() {
        // isShown is false when this view or any ancestor is hidden or the view is not attached,
        // so no animation starts off screen.
        if (mPresetRow.getChildCount() == 0 || !isShown()) {
            return false;
        }
        View first = mPresetRow.getChildAt(0);
        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(first,
                PropertyValuesHolder.ofFloat(SCALE_X, 1f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat(SCALE_Y, 1f, 1.2f, 1f));
        pulse.setDuration(600);
        // Two repeats after the first run give three pulses of 600 ms, 1.8 s in all, each scaling
        // up to 1.2 and back.
        pulse.setRepeatCount(2);
        pulse.start();
        return true;
    }
}
