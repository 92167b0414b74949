/*
 * List entry that pairs two Entry records under one device row. The constructor builds both
 * records, each with its own title and snapshot path but sharing one online status, and stores the
 * network, signal and battery readings alongside them. obtainViewHolder inflates the layout from
 * layoutID and hands it to BinoItemHolder. The click listener and the cloud flag are not
 * constructor arguments; they are set afterwards through setters.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntDef;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.BinoItemHolder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BinoItem implements Viewable {

    @Override
    public AbsViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        if (itemView == null)
            return null;
        else
            return new BinoItemHolder(itemView);
    }

    /**
     * Both callbacks take the clicked view and a device id. This item holds no id field of its
     * own, so the id has to come from whoever invokes them.
     */
    public interface EventListener {
        void onPlayBtnClick(View v, int devId);

        void onEditNameClick(View v, int devId);
    }

    @Override
    public int layoutID() {
        return R.layout.recycler_bino_camera;
    }

    /**
     * Plain per-entry display data with public fields. Any of them can be null, because the
     * constructor copies its arguments without checks.
     */
    public static class Entry {
        public String title;
        public String snapImagePath;
        public String onlineStatus;
    }

    /**
     * The battery display codes skip 1 and 2. They repeat the values of IPCItem's constants with
     * the same names but are declared separately, so a change to one set does not reach the other.
     */
    public static final int BATTERY_DISPLAY_HIDE = 0;
    public static final int BATTERY_DISPLAY_ADAPTER_IDLE = 3;
    public static final int BATTERY_DISPLAY_SOLAR_IDLE = 4;
    public static final int BATTERY_DISPLAY_ADAPTER_CHARGING = 5;
    public static final int BATTERY_DISPLAY_SOLAR_CHARGING = 6;

    /**
     * SOURCE retention means the annotation only guides lint checks on int values and leaves
     * nothing behind at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {BATTERY_DISPLAY_HIDE, BATTERY_DISPLAY_ADAPTER_IDLE, BATTERY_DISPLAY_SOLAR_IDLE
            , BATTERY_DISPLAY_ADAPTER_CHARGING, BATTERY_DISPLAY_SOLAR_CHARGING})
    public @interface BatteryDisplay {
    }

    public Entry entry0;
    public Entry entry1;
    public boolean isShareDevice;
    private EventListener listener;

    /**
     * The constructor does not set this flag, so it stays false until setCloud is called.
     */
    private boolean isCloud;
    /**
     * networkType, signalStrength and batteryPercentage are final and fixed at construction, while
     * batteryStatus and the two battery flags stay mutable public fields.
     */
    public final int networkType;
    public final int signalStrength;
    public int batteryStatus;
    public boolean isChargeableBattery;
    public final int batteryPercentage;
    public boolean isBatteryLowPower;

    public BinoItem(String title0, String snapImagePath0,
                    String title1, String snapImagePath1,
                    String onlineStatus, boolean isShareDevice, int networkType, int signalStrength,
                    int batteryStatus, boolean isChargeableBattery, int batteryPercentage,
                    boolean isBatteryLowPower) {
        entry0 = new Entry();
        entry0.title = title0;
        entry0.snapImagePath = snapImagePath0;
        entry0.onlineStatus = onlineStatus;
        entry1 = new Entry();
        entry1.title = title1;
        entry1.snapImagePath = snapImagePath1;
        // Both entries receive the same onlineStatus, so the two records can never hold different
        // online states.
        entry1.onlineStatus = onlineStatus;
        this.isShareDevice = isShareDevice;
        this.networkType = networkType;
        this.signalStrength = signalStrength;
        this.batteryStatus = batteryStatus;
        this.isChargeableBattery = isChargeableBattery;
        this.batteryPercentage = batteryPercentage;
        this.isBatteryLowPower = isBatteryLowPower;
    }

    public boolean isCloud() {
        return isCloud;
    }

    public void setCloud(boolean cloud) {
        isCloud = cloud;
    }

    public EventListener getListener() {
        return listener;
    }

    public void setListener(EventListener l) {
        listener = l;
    }
}
