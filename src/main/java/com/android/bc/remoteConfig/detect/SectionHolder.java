/*
 * Binds one SectionItem to a list row, showing either its time range or the other-periods label, a
 * sensitivity level text, and a greyed colour when the item is disabled.
 */
package com.android.bc.remoteConfig.detect;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.util.Utility;

import java.util.Locale;

class SectionHolder extends AbsViewHolder<SectionItem> {
    private TextView tvTime;
    private TextView tvValue;
    public SectionHolder(View view) {
        super(view);
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        tvValue = (TextView) view.findViewById(R.id.tv_value);
    }

    @Override
    public void onViewDetachedFromWindow(SectionItem sectionItem) {

    }

    @Override
    public void bindViewData(SectionItem viewModel) {
        // A negative start hour marks the other-time row, which the fragment builds with -1 times.
        if(viewModel.getStartHour() < 0) {
            tvTime.setText(R.string.device_pir_settings_sensitivity_settings_page_add_sensitivity_frame_other_periods);
        } else {
            // Locale.US keeps the digits ASCII; for example, 8, 5, 17 and 30 give "08:05-17:30".
            String time = String.format(Locale.US, "%02d:%02d-%02d:%02d",
                    viewModel.getStartHour(), viewModel.getStartMin(),
                    viewModel.getEndHour(), viewModel.getEndMin());
            tvTime.setText(time);
        }

        tvValue.setText(getStringByValue(viewModel.getSensitivity()));
        // Disabled rows use dimmer colours, with separate values for night and day mode.
        if(viewModel.isEnable()) {
            tvValue.setTextColor(Utility.getIsNightMode() ? 0xffe1e1e1 :  0xff333333);
        } else {
            tvValue.setTextColor(Utility.getIsNightMode() ? 0xff424242 :  0xff7F7F7F);
        }
    }

    @Override
    public void bindViewData(SectionItem viewModel, Payload payload) {

    }

    public static String getStringByValue(int value) {
        String levelText;
        // Uses the same 51 minus value scale as the fragment; for example, 10 gives 41, shown as
        // high sensitivity with 41 in brackets.
        int newValue = 51 - value;
        if(newValue < 17) {
            levelText = Utility.getResString(R.string.common_Low);
        } else if(newValue > 34) {
            levelText = Utility.getResString(R.string.common_High);
        } else {
            levelText = Utility.getResString(R.string.alarm_settings_page_sensitivity_mid);
        }
        return levelText + " " + Utility.getResString(R.string.common_Sensitivity) +
                "(" + newValue + ")";
    }
}
