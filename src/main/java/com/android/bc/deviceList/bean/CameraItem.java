/*
 * Holds the display state of one camera as a list row and builds a CameraItemHolder over the
 * camera_item layout. The constructor fills the public display fields. Signal strength, network
 * type, the cloud flag, the index and the listener are set afterwards through setters, and until
 * then they are 0, false or null. DeviceItem.setEventListener sets the index and the listener
 * together, so each callback carries the camera's position in that device's cameras list.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.CameraItemHolder;

/**
 * One camera of a device with several cameras: name, snapshot, state text, battery, PIR and
 * network state. Battery and PIR values use the constants of IPCItem.
 */
public class CameraItem implements Viewable {

    /**
     * Callbacks for taps on one camera row. Each takes the tapped view and an index, and
     * DeviceItem forwards both unchanged to its own listener.
     */
    public interface EventListener {
        void onPlayButtonClick(View v, int index);

        void onSettingButtonClick(View v, int index);

        void onPirButtonClick(View v, int index);

        void onEditNameClick(View v, int index);
    }

    public String title;
    public String snapImagePath;
    public String subtitle;
    public int batteryStatus;
    public int batteryPercentage;
    public boolean isChargeableBattery;
    public boolean isBatteryLowPower;
    public int pirStatus;
    public boolean isDisabled;
    public boolean isShowSetupWizard;
    /**
     * Not set by the constructor, so it stays 0 until setSignalStrength is called; networkType
     * behaves the same way.
     */
    private int signalStrength;
    private int networkType;
    private boolean isCloud;
    /**
     * Position of the camera in its device's row; the listener reports it back.
     */
    private int index;
    /**
     * Null when no listener was given, and also after DeviceItem.setEventListener(null).
     */
    private EventListener listener;

    public CameraItem(String title, String snapImagePath, String subtitle, int batteryStatus,
                      int batteryPercentage, boolean isChargeableBattery, boolean isBatteryLowPower,
                      int pirStatus, boolean isDisabled, boolean isShowSetupWizard) {
        this.title = title;
        this.snapImagePath = snapImagePath;
        this.subtitle = subtitle;
        this.batteryStatus = batteryStatus;
        this.batteryPercentage = batteryPercentage;
        this.isChargeableBattery = isChargeableBattery;
        this.isBatteryLowPower = isBatteryLowPower;
        this.pirStatus = pirStatus;
        this.isDisabled = isDisabled;
        this.isShowSetupWizard = isShowSetupWizard;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public boolean isCloud() {
        return isCloud;
    }

    public void setCloud(boolean cloud) {
        isCloud = cloud;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Only stores the position. DeviceItem.setEventListener assigns the camera's place in its
     * cameras list, so the third entry gets 2.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public EventListener getListener() {
        return listener;
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        return new CameraItemHolder(itemView);
    }

    @Override
    public int layoutID() {
        return R.layout.camera_item;
    }
}
