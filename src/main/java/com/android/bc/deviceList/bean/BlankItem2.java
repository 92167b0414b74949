/*
 * Empty row that extends SortedItem and adds no state of its own; its only work is to inflate
 * blank_item2 without attaching it and wrap it in a BlankItemHolder2.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.BlankItemHolder2;

/**
 * Empty settings row that reports a click to the list's item listener.
 */
public class BlankItem2 extends SortedItem {

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        // Passing parent with attachToRoot false gives the row the parent's layout parameters and
        // leaves the attaching to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        return new BlankItemHolder2(itemView);
    }

    @Override
    public int layoutID() {
        return R.layout.blank_item2;
    }
}
