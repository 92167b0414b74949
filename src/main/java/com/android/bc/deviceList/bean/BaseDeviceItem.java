/*
 * Wraps a Device as a list entry that inflates the base device row layout and builds a
 * BaseDeviceHolder around it. Besides the device, the item carries a click listener and an
 * exist-mark flag as public fields that other code sets directly.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.BaseDeviceHolder;
import com.android.bc.devicemanager.Device;

public class BaseDeviceItem implements Viewable {
    private Device device;
    public IPCItem.ItemClickListener listener;
    public boolean needMarkExist;

    public BaseDeviceItem(Device mDevice) {
        this.device = mDevice;
    }

    @Override
    public AbsViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        // The view is inflated with attachToRoot false, so the parent supplies layout params but
        // the RecyclerView adds the view itself. The null branch returns no holder.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        if (itemView == null)
            return null;
        else
            return new BaseDeviceHolder(itemView);
    }

    public Device getDevice() {
        return device;
    }

    @Override
    public int layoutID() {
        return R.layout.base_device_item;
    }
}
