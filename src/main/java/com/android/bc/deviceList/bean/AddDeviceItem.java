/*
 * Holds the state of one device row in a bind list and builds its view holder: obtainViewHolder
 * inflates the layout named by layoutID into the parent and wraps it in an AddDeviceHolder. The
 * name is fixed at construction, while both status codes and the chosen text can be changed
 * afterwards, so a row can be updated in place and bound again.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AddDeviceHolder;

/**
 * Row of a device that can be bound to the cloud account. bgStatus: 0 selectable, 1 bound, 2 selected,
 * 3 binding; bindStatus: 0 none, 1 bind failed, 2 needs upgrade, 3 bound by another account.
 */
public class AddDeviceItem implements Viewable {
    private String deviceName;
    private int bgStatus;
    private int bindStatus;
    /**
     * Stays null until setChosenText is called, because the constructor does not set it.
     */
    private String chosenText;

    public AddDeviceItem(String deviceName, int bgStatus, int bindStatus) {
        this.deviceName = deviceName;
        this.bgStatus = bgStatus;
        this.bindStatus = bindStatus;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getBgStatus() {
        return bgStatus;
    }

    public void setBgStatus(int bgStatus) {
        this.bgStatus = bgStatus;
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
    }

    public String getChosenText() {
        return chosenText;
    }

    public void setChosenText(String chosenText) {
        this.chosenText = chosenText;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        // attachToRoot is false because RecyclerView attaches row views itself; parent is passed
        // only so the inflated root gets its layout parameters.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        return new AddDeviceHolder(itemView);
    }

    @Override
    public int layoutID() {
        return R.layout.add_device_item;
    }
}
