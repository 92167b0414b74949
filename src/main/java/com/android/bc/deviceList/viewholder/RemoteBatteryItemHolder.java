/*
 * Binds a RemoteBatteryItem to a settings row that shows a title and, when asked, the battery
 * level, charging source and charging animation. Every bind first hides all battery views, so a
 * recycled row never keeps the previous item's state. The method returns early when details are
 * off or no percentage is known.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BatteryView;
import com.android.bc.deviceList.bean.RemoteBatteryItem;
import com.android.bc.info.AppClient;

public class RemoteBatteryItemHolder extends RemoteViewHolder<RemoteBatteryItem>  {

    private final TextView mLeftTitleTv;
    private TextView batteryTv;
    private final ImageView batteryStateImage;
    private BatteryView batteryView;
    private final ImageView dryBatteryView;
    private final View mBottomLineView;
    private ImageView rightArrow;

    public RemoteBatteryItemHolder(View itemView) {
        super(itemView);
        mLeftTitleTv = itemView.findViewById(R.id.tv_remote_sub);
        batteryTv = itemView.findViewById(R.id.barttery_textview);
        batteryStateImage = itemView.findViewById(R.id.battery_status);
        batteryView = itemView.findViewById(R.id.battery_view);
        dryBatteryView = itemView.findViewById(R.id.dry_battery_imgView);
        mBottomLineView = itemView.findViewById(R.id.bottom_line_view);
        rightArrow = itemView.findViewById(R.id.battery_item_right_arrow);

    }

    @Override
    public void bindViewData(RemoteBatteryItem data) {
        batteryStateImage.setVisibility(View.GONE);
        batteryTv.setVisibility(View.GONE);
        batteryView.setVisibility(View.GONE);
        dryBatteryView.setVisibility(View.GONE);
        rightArrow.setVisibility(View.INVISIBLE);
        // The click listener is attached only if a listener was set before this bind.
        if (mListener != null) {
            itemView.setOnClickListener(v -> mListener.onItemEvent(data.getTag(), false, null));
        }
        mBottomLineView.setBackgroundResource(data.isBottomLineFill() ? R.drawable.shadow_shape : R.drawable.shape_line_remote);
        mLeftTitleTv.setText(data.getTitle());
        if (!data.isShowDetailInfo()) {
            return;
        }

        batteryTv.setVisibility(View.VISIBLE);
        batteryView.setVisibility(View.VISIBLE);
        batteryStateImage.setVisibility(View.VISIBLE);

        // A value of -1 marks an unknown level: the item is not a battery device, or it has no
        // ability data yet.
        int batteryPercent = data.isBatteryDevice() && data.isHasAbilityData() ?
                data.getBatteryPercent() : -1;
        // In this case the bar, the state image and the empty text stay visible from the step
        // above.
        if (batteryPercent < 0) {
            batteryView.stopChargingAnimation();
            batteryTv.setText("");
            return;
        }
        int stateImageRes = 0;
        boolean isCharging = false;
        String percentStr = "";
        if (data.getIsChargeableCamera()) {
            isCharging = data.isCharging();
            // chargeable camera
            if (data.getBatteryPluginType() == 2) {
                stateImageRes = R.drawable.go_devicelist_solar_dark;
            } else if (data.getBatteryPluginType() == 1) {
                stateImageRes = R.drawable.go_devicelist_adapter_dark;
            }
            percentStr = batteryPercent + "%";
        } else {
            // not chargeable camera
            boolean isLowPower = data.isLowPowerNotCharging();
            // A non-chargeable device shows a full or empty dry-cell picture instead of the bar,
            // and its percentage text stays empty.
            dryBatteryView.setVisibility(View.VISIBLE);
            batteryView.setVisibility(View.GONE);
            dryBatteryView.setImageResource(isLowPower?
                    R.drawable.devices_battery_cr123aemtry_gray : R.drawable.devices_battery_cr123afull_gray);
        }

        // Only the bar is clamped, because the text was built earlier. An item in this series at
        // 4% reads "4%" while the bar gets 0.
        if (batteryPercent <= 5 && data.isArgusSeries()) {
            batteryPercent = 0;
        }

        batteryTv.setText(percentStr);
        batteryView.setBatteryPercentage(batteryPercent);

        if (stateImageRes == 0) {
            batteryStateImage.setVisibility(View.GONE);
        } else {
            batteryStateImage.setVisibility(View.VISIBLE);
            batteryStateImage.setImageResource(stateImageRes);
        }

        // Only a chargeable device can start the animation; all others stop it.
        if (isCharging) {
            batteryView.startChargeAnimation();
        } else {
            batteryView.stopChargingAnimation();
        }

        // Otherwise the arrow stays INVISIBLE from the reset, which keeps its space in the layout.
        if (data.isSupportBatAnalysis() && !data.isShareDevice() && !AppClient.getIsReolinkCNClient()) {
            rightArrow.setVisibility(View.VISIBLE);
        }
    }
}
