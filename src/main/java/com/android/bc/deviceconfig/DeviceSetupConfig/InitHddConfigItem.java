/*
 * Builds a disk row in code: a check image, the disk name, the space text and a red format tip.
 * setData copies an HddItemData into the views. A tap on the check flips the image, then calls the
 * listener set through onSelClickListener. The row never changes the data object, so the listener
 * has to update the model for the check to match it at the next setData.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * Row of the disk step of the setup wizard: a check to choose the disk for formatting, its name,
 * and its used and total space.
 */
public class InitHddConfigItem extends LinearLayout {

    /**
     * What a row shows. capacity and free are in MB.
     */
    public static class HddItemData {
        public boolean isSel;
        public boolean shouldFormat;
        public String name;
        public int capacity;
        public int free;
        public String usedStr;
    }

    private final ImageView mSelView;
    private final TextView mNameView;
    private final TextView mSpaceView;
    private final TextView mFormatTipView;
    private OnClickListener mSelClickListener;

    public InitHddConfigItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(16);
        setPadding(padding, dp(12), padding, dp(12));
        // The colour is chosen once at construction, so rows already built keep it after a theme
        // change.
        int textColor = Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333;

        mSelView = new ImageView(context);
        mSelView.setImageResource(R.drawable.common_unselected);
        addView(mSelView, new LayoutParams(dp(24), dp(24)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(dp(12), 0, 0, 0);
        mNameView = new TextView(context);
        mNameView.setTextColor(textColor);
        mNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        texts.addView(mNameView);
        mSpaceView = new TextView(context);
        mSpaceView.setTextColor(0xFF999999);
        mSpaceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        texts.addView(mSpaceView);
        mFormatTipView = new TextView(context);
        mFormatTipView.setTextColor(0xFFE64545);
        mFormatTipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mFormatTipView.setText(R.string.init_hdd_page_should_format_tip);
        texts.addView(mFormatTipView);
        // Zero width with weight 1 lets the text column take all the width the check does not use.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        // The row turns its check at once; the listener changes the disk's model.
        mSelView.setOnClickListener(v -> {
            // The selected state of mSelView is the row's only record of the check, so the flip
            // reads it back from there.
            setSel(!mSelView.isSelected());
            if (mSelClickListener != null) {
                mSelClickListener.onClick(v);
            }
        });
    }

    /**
     * Converts dp to pixels and truncates; for example, 24 dp at density 2.0 gives 48 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private void setSel(boolean isSel) {
        mSelView.setSelected(isSel);
        mSelView.setImageResource(isSel ? R.drawable.select_video_sel : R.drawable.common_unselected);
    }

    public void onSelClickListener(OnClickListener listener) {
        mSelClickListener = listener;
    }

    public void setData(HddItemData data) {
        setSel(data.isSel);
        mNameView.setText(data.name);
        // The multiplication is done in long so that large disks don't overflow int; for example,
        // 4,000,000 MB times 1024 is 4,096,000,000, which is past the int maximum.
        String total = Utility.convertCapacity(data.capacity * 1024L);
        // The used part comes ready-made in the data; only the total is formatted here.
        mSpaceView.setText(data.usedStr + " / " + total);
        mFormatTipView.setVisibility(data.shouldFormat ? View.VISIBLE : View.GONE);
    }
}
