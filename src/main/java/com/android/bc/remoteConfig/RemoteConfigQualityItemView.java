/*
 * Builds a white, padded, clickable vertical card in code: a title line followed by three label
 * and value rows, each made by addRow. The constructor keeps each row's value view in a public
 * field so the caller can write the numbers straight in. The labels are fixed resource strings,
 * while the title and the values start empty.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * Card of one stream on the display quality page: its name, then its resolution, frame rate and
 * maximum bit rate. The page fills the public text views.
 */
public class RemoteConfigQualityItemView extends LinearLayout {
    public TextView titleTv;
    public TextView resolutionTv;
    public TextView frameRateTv;
    public TextView maxBitrateTv;

    public RemoteConfigQualityItemView(Context context) {
        this(context, null);
    }

    public RemoteConfigQualityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Utility.getResColor(R.color.white));
        int padding = Utility.dip2px(15);
        setPadding(padding, padding, padding, padding);
        setClickable(true);

        titleTv = new TextView(context);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleTv.setTextColor(Utility.getResColor(R.color.text_color_title));
        addView(titleTv, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The order of these three calls sets the order of the rows on screen: resolution, then
        // frame rate, then maximum bit rate.
        resolutionTv = addRow(context, R.string.remote_config_quality_resolution_label);
        frameRateTv = addRow(context, R.string.remote_config_quality_frame_rate_label);
        maxBitrateTv = addRow(context, R.string.remote_config_quality_max_bitrate_label);
    }

    /**
     * Appends one row to this card and returns only its value view; the label view is not kept
     * anywhere, so its text cannot be changed later.
     */
    private TextView addRow(Context context, int labelRes) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setPadding(0, Utility.dip2px(6), 0, 0);
        TextView label = new TextView(context);
        label.setText(labelRes);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        label.setTextColor(Utility.getResColor(R.color.divider_424242));
        // Width 0 with weight 1 lets the label take all the space the value does not need, which
        // pushes the right-aligned value to the row's end.
        row.addView(label, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView value = new TextView(context);
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        value.setTextColor(Utility.getResColor(R.color.text_color_title));
        value.setGravity(Gravity.END);
        row.addView(value, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return value;
    }
}
