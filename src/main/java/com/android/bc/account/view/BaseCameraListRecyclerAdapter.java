/*
 * Shows one row per entry of a bind info list, with an icon chosen by bind status, the device name
 * and a play icon, and forwards row clicks to a delegate. getItemCount and onBindViewHolder read
 * the list without a null check, so setBaseBindInfo must be called before the adapter is attached
 * or notified. setClickable only affects rows bound after the change, so callers notify the
 * adapter after calling it.
 */
package com.android.bc.account.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;

public class BaseCameraListRecyclerAdapter extends RecyclerView.Adapter<BaseCameraListRecyclerAdapter.ViewHolder> {

    /**
     * Only gotoDeviceDetail is called by this adapter.
     */
    interface BaseCameraListDelegate {
        void gotoDeviceDetail(int pos);

        void gotoAddDeviceFragment();
    }

    /**
     * Looks up the row's views once, when the row is inflated, so binding only reuses them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView leftImageView;
        TextView title;
        ImageView rightImageView;
        LinearLayout layout;

        public ViewHolder(View parent) {
            super(parent);

            leftImageView = parent.findViewById(R.id.base_camera_list_item_left_image);
            title = parent.findViewById(R.id.base_carmera_list_item_tile);
            rightImageView = parent.findViewById(R.id.base_carmera_list_item_right_image);
            layout = parent.findViewById(R.id.base_camera_list_layout);
        }
    }

    /**
     * Rows are clickable until setClickable(false) is called.
     */
    private boolean clickable = true;
    public BaseCameraListDelegate delegate;
    private BaseBindInfoList baseBindInfo;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.base_carmera_list_recyclerview_item
                , parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A bind status of exactly 1 gets the connected icon, and any other value gets the
        // disconnected icon.
        if (baseBindInfo.getBindInfoList().get(position).getiBindStatus() == 1) {
            holder.leftImageView.setImageResource(R.drawable.cloud_adddevice_deviceicon);
        } else {
            holder.leftImageView.setImageResource(R.drawable.base_adddevice_deviceicon_disconnect);
        }
        holder.rightImageView.setVisibility(View.VISIBLE);
        holder.title.setText(baseBindInfo.getBindInfoList().get(position).getcDevName());
        holder.rightImageView.setImageResource(R.drawable.base_device_play);

        if (clickable) {
            // The position is read when the click happens rather than when the row is bound, so a
            // row that moved since binding still reports its current index.
            holder.layout.setOnClickListener(view -> {
                delegate.gotoDeviceDetail(holder.getAdapterPosition());
            });
        } else {
            // Clearing the listener is needed because holders are recycled: without it, a listener
            // set during an earlier clickable bind would keep firing.
            holder.layout.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return baseBindInfo.getBindInfoList().size();
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }


    public void setBaseBindInfo(BaseBindInfoList baseBindInfo) {
        this.baseBindInfo = baseBindInfo;
    }
}
