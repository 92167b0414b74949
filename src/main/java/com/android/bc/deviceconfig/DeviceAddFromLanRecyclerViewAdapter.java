/*
 * Binds devices from a caller-owned list into rows that show a name, a UID or IP, and an add
 * control. A row whose device GlobalAppManager already reports as an existing host shows a
 * disabled Added state. Other rows pass their UID and IP to the AddDeviceDelegate when tapped. The
 * adapter keeps the caller's list reference, so the caller changes that list and then notifies the
 * adapter.
 */
package com.android.bc.deviceconfig;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;

import java.util.ArrayList;

public class DeviceAddFromLanRecyclerViewAdapter extends RecyclerView.Adapter<DeviceAddFromLanRecyclerViewAdapter.DeviceAddFromLanViewHolder> {
    private ArrayList<Device> mDeviceArray;

    private AddDeviceDelegate mAddDeviceDelegate;

    public DeviceAddFromLanRecyclerViewAdapter(ArrayList<Device> deviceArray, AddDeviceDelegate delegate) {
        mDeviceArray = deviceArray;
        mAddDeviceDelegate = delegate;
    }

    @NonNull
    @Override
    public DeviceAddFromLanViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_add_from_lan_item_layout,parent,false);
        return new DeviceAddFromLanViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceAddFromLanViewHolder holder, int position) {
        Device device = mDeviceArray.get(position);
        // An empty name hides the name line instead of leaving a blank gap in the row.
        if (TextUtils.isEmpty(device.getDeviceName())) {
            holder.mDeviceNameTv.setVisibility(View.GONE);
        } else {
            holder.mDeviceNameTv.setVisibility(View.VISIBLE);
            holder.mDeviceNameTv.setText(device.getDeviceName());
        }
        // The identifier line falls back to the IP when there is no UID, as for devices found by
        // IP alone.
        if (TextUtils.isEmpty(device.getDeviceUid())) {
            holder.mDeviceUidTv.setText(device.getDeviceIp());
        } else {
            holder.mDeviceUidTv.setText(device.getDeviceUid());
        }

        // Added rows are disabled, so the click listener set below does not fire for them. Their
        // text color is a fixed value picked by night mode rather than read from resources.
        if (GlobalAppManager.getInstance().isDeviceHostExist(device)) {
            holder.mDeviceStateTv.setEnabled(false);
            holder.mDeviceStateTv.setText(R.string.common_added);
            holder.mDeviceStateTv.setTextColor(Utility.getIsNightMode()
                    ? 0xFFE1E1E1
                    : 0xFF424242);
        } else {
            holder.mDeviceStateTv.setEnabled(true);
            holder.mDeviceStateTv.setText(R.string.common_add);
            holder.mDeviceStateTv.setTextColor(Utility.getResColor(R.color.blur_color));
        }
        // The listener captures this row's device. With a null delegate, a tap does nothing.
        holder.mDeviceStateTv.setOnClickListener(v -> {
            if (null != mAddDeviceDelegate) {
                mAddDeviceDelegate.addDevice(device.getDeviceUid(), device.getDeviceIp());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDeviceArray.size();
    }

    class DeviceAddFromLanViewHolder extends RecyclerView.ViewHolder{
        private TextView mDeviceNameTv;
        private TextView mDeviceUidTv;
        private TextView mDeviceStateTv;
        DeviceAddFromLanViewHolder(@NonNull View itemView) {
            super(itemView);
            mDeviceNameTv = itemView.findViewById(R.id.device_name_text_view);
            mDeviceUidTv = itemView.findViewById(R.id.device_uid_tv);
            mDeviceStateTv = itemView.findViewById(R.id.device_add_state_tv);
        }
    }

    /**
     * Implemented by the hosting screen to receive the UID and IP of the row the user chose.
     */
    interface AddDeviceDelegate {
        void addDevice(String uid,String ip);
    }
}
