/*
 * Takes a snapshot of a camera's battery state for a settings row. The constructor copies the
 * device flags and channel readings into plain fields once, and the getters only return those
 * copies. A row must be rebuilt to show newer values.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.RemoteBatteryItemHolder;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
/**
 * Settings row of a battery camera's battery: title, and, when asked for, the level, the charger
 * kind and whether the battery analysis page can be opened. The values are read from the channel
 * when the row is made.
 */
public class RemoteBatteryItem extends SortedItem {
    private final String tag;
    private final String title;
    private boolean bottomLineFill;
    private final boolean isShowDetailInfo;
    private boolean isBatteryDevice;
    private boolean isHasAbilityData;
    /**
     * Starts at -1 so that a row made without a channel still reports "no reading" rather than 0
     * percent.
     */
    private int batteryPercent = -1;
    private boolean isChargeableCamera;
    private boolean isCharging;
    private int batteryPluginType;
    private boolean isLowPowerNotCharging;
    private boolean isArgusSeries;
    private boolean isSupportBatAnalysis;
    private boolean isShareDevice;

    public RemoteBatteryItem(String tag, String title, boolean bottomLineFill, boolean isShowDetailInfo,
                             Channel channel) {
        this.tag = tag;
        this.title = title;
        this.bottomLineFill = bottomLineFill;
        this.isShowDetailInfo = isShowDetailInfo;
        // With a null channel only tag, title and the two layout flags are set. Every state flag
        // stays false and batteryPercent stays -1.
        if (channel == null) {
            return;
        }
        Device device = channel.getDevice();
        // A channel without a device still fills the channel readings below; only the four device
        // flags stay false.
        if (device != null) {
            isBatteryDevice = device.isBatteryDevice();
            isHasAbilityData = device.isHasAbilityData();
            isArgusSeries = device.getSongP2PType().getIsArgusSeries();
            isShareDevice = device.getIsShareDevice();
        }
        // Copied once: later changes on the channel do not reach this item. For example, a level
        // going from 80 to 75 shows only after a new RemoteBatteryItem is built.
        batteryPercent = channel.getBatteryPercent();
        isChargeableCamera = channel.getIsChargeableCamera();
        // Read straight from the channel's public field rather than through a getter, unlike the
        // neighbouring values.
        isCharging = channel.mIsCharging;
        batteryPluginType = channel.getBatteryPluginType();
        isLowPowerNotCharging = channel.isLowPowerNotCharging();
        isSupportBatAnalysis = channel.getIsSupportBatAnalysis();
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public boolean isBottomLineFill() {
        return bottomLineFill;
    }

    public void setBottomLineFill(boolean bottomLineFill) {
        this.bottomLineFill = bottomLineFill;
    }

    public boolean isShowDetailInfo() {
        return isShowDetailInfo;
    }

    public boolean isBatteryDevice() {
        return isBatteryDevice;
    }

    public boolean isHasAbilityData() {
        return isHasAbilityData;
    }

    public int getBatteryPercent() {
        return batteryPercent;
    }

    public boolean getIsChargeableCamera() {
        return isChargeableCamera;
    }

    public boolean isCharging() {
        return isCharging;
    }

    public int getBatteryPluginType() {
        return batteryPluginType;
    }

    public boolean isLowPowerNotCharging() {
        return isLowPowerNotCharging;
    }

    public boolean isArgusSeries() {
        return isArgusSeries;
    }

    public boolean isSupportBatAnalysis() {
        return isSupportBatAnalysis;
    }

    public boolean isShareDevice() {
        return isShareDevice;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        // attachToRoot is false because RecyclerView adds the view itself; parent only supplies
        // the layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        return new RemoteBatteryItemHolder(itemView);
    }

    @Override
    public int layoutID() {
        return R.layout.remote_battery_item;
    }
}
