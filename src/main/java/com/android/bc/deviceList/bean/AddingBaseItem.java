package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;

/**
 * Row of a device while it is being added to a base station. status: 0 no mark, 1 selected, other
 * values an unselected mark.
 */
public class AddingBaseItem implements Viewable {
    public String deviceName;
    public int status;

    public AddingBaseItem(String deviceName, int status) {
        this.deviceName = deviceName;
        this.status = status;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        return new AddingBaseHolder(itemView);
    }

    @Override
    public int layoutID() {
        return R.layout.adding_base_item;
    }
}
