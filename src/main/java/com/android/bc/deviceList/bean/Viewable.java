package com.android.bc.deviceList.bean;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of a RecyclerView list: the adapters use layoutID() as the view type, and the first item of a
 * type builds the holder for all rows of that type.
 */
public interface Viewable {

    RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload);

    int layoutID();
}
