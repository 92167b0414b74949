/*
 * Holds one cloud video file's cover image URL, time text and selection flag, and builds a
 * CloudItemHolder over the cloud_file_item layout. The URL and time are fixed at construction;
 * only the selection can change afterwards.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.CloudItemHolder;

/**
 * A cloud video file: its cover image URL, its time text and whether it is selected.
 */
public class CloudFileItem implements Viewable {
    private String imgUrl;
    private String time;
    /**
     * Starts false, because the constructor has no argument that would create an item already
     * selected.
     */
    private boolean isSelected;

    public CloudFileItem(String imgUrl, String time) {
        this.imgUrl = imgUrl;
        this.time = time;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTime() {
        return time;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        return new CloudItemHolder(itemView);
    }

    @Override
    public int layoutID() {
        return R.layout.cloud_file_item;
    }
}
