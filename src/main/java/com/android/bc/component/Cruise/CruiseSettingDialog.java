/*
 * Builds a fixed card in onCreate with a title, two labelled seek bars and Delete and Done
 * buttons, then loads the stop with bindItem. The bars hold values shifted down by the minimum, so
 * progress 0 means MIN_SPEED or MIN_TIME; the labels and Done add the minimum back. show(item) can
 * switch a reused dialog to another stop. Delete and Done both hand the stop to finishEdit from
 * EditCruiseDialog, passing true only for Delete.
 */
package com.android.bc.component.Cruise;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * Sets the speed and the stay time of one stop of the cruise, or deletes the stop. Done writes the
 * values into the stop; closing any other way keeps its old values.
 */
public class CruiseSettingDialog extends EditCruiseDialog {
    private static final String TAG = "CruiseSettingDialog";

    private CruiseItemData mItem;
    private TextView mTitle;
    private TextView mSpeedText;
    private TextView mTimeText;
    private SeekBar mSpeedBar;
    private SeekBar mTimeBar;

    public CruiseSettingDialog(Context context, CruiseItemData item) {
        super(context);
        mItem = item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the setContentView call below, because the window's features are fixed
        // there.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int padding = (int) Utility.dip2px(20);
        int textColor = Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333;

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(padding, padding, padding, (int) Utility.dip2px(8));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(Utility.dip2px(12));
        background.setColor(Utility.getIsNightMode() ? 0xFF2B2B2B : Color.WHITE);
        card.setBackground(background);

        mTitle = new TextView(context);
        mTitle.setTextColor(textColor);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitle.setGravity(Gravity.CENTER);
        card.addView(mTitle);

        mSpeedText = label(context, textColor);
        card.addView(mSpeedText);
        mSpeedBar = new SeekBar(context);
        // 64 - 1 = 63, so progress 0..63 maps to speed 1..64; the time bar below maps 0..59 to
        // 1..60 the same way.
        mSpeedBar.setMax(CruiseItemData.MAX_SPEED - CruiseItemData.MIN_SPEED);
        card.addView(mSpeedBar);

        mTimeText = label(context, textColor);
        card.addView(mTimeText);
        mTimeBar = new SeekBar(context);
        mTimeBar.setMax(CruiseItemData.MAX_TIME - CruiseItemData.MIN_TIME);
        card.addView(mTimeBar);

        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on any change to either bar, so both labels follow the thumbs before Done
                // is tapped.
                refreshLabels();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        mSpeedBar.setOnSeekBarChangeListener(listener);
        mTimeBar.setOnSeekBarChangeListener(listener);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView delete = button(context, R.string.common_view_delete_button, Utility.getResColor(R.color.red));
        // Nothing is written back here, so a deleted stop keeps its old speed and time.
        delete.setOnClickListener(v -> finishEdit(mItem, true));
        TextView done = button(context, R.string.common_dialog_done_button, Utility.getResColor(R.color.common_blue));
        done.setOnClickListener(v -> {
            mItem.speed = mSpeedBar.getProgress() + CruiseItemData.MIN_SPEED;
            mItem.time = mTimeBar.getProgress() + CruiseItemData.MIN_TIME;
            finishEdit(mItem, false);
        });
        buttons.addView(delete, new LinearLayout.LayoutParams(0, (int) Utility.dip2px(44), 1));
        buttons.addView(done, new LinearLayout.LayoutParams(0, (int) Utility.dip2px(44), 1));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = padding / 2;
        card.addView(buttons, buttonParams);

        setContentView(card);
        if (getWindow() != null) {
            // The window background is transparent so only the card's rounded corners show; the
            // width is fixed at 300 dp.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout((int) Utility.dip2px(300), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        bindItem();
    }

    private static TextView label(Context context, int color) {
        TextView label = new TextView(context);
        label.setTextColor(color);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setPadding(0, (int) Utility.dip2px(12), 0, 0);
        return label;
    }

    private static TextView button(Context context, int textRes, int color) {
        TextView button = new TextView(context);
        button.setText(textRes);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    private void bindItem() {
        // mTitle is null until onCreate has run, so a call before the dialog is first shown does
        // nothing; onCreate binds again at its end.
        if (mTitle == null || mItem == null) {
            return;
        }
        mTitle.setText(mItem.presetName);
        // Out-of-range values are clamped first, so speed 100 gives progress 63 and speed 0 gives
        // progress 0.
        mSpeedBar.setProgress(clamp(mItem.speed, CruiseItemData.MIN_SPEED, CruiseItemData.MAX_SPEED) - CruiseItemData.MIN_SPEED);
        mTimeBar.setProgress(clamp(mItem.time, CruiseItemData.MIN_TIME, CruiseItemData.MAX_TIME) - CruiseItemData.MIN_TIME);
        // setProgress does not call the listener when the value is unchanged, for example progress
        // 0 on a new dialog, so the labels are filled here.
        refreshLabels();
    }

    private void refreshLabels() {
        mSpeedText.setText(String.format(Utility.getResString(R.string.ui_cruise_setting_speed),
                mSpeedBar.getProgress() + CruiseItemData.MIN_SPEED));
        mTimeText.setText(String.format(Utility.getResString(R.string.ui_cruise_setting_stay_time),
                mTimeBar.getProgress() + CruiseItemData.MIN_TIME));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public void show(CruiseItemData item) {
        mItem = item;
        // show() runs onCreate on the first show, so the views exist before bindItem writes the
        // new stop into them.
        show();
        bindItem();
    }
}
