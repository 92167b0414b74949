/*
 * Wraps one device name for the reorder list. The name is fixed at construction, and
 * obtainViewHolder builds a ReorderHolder from reorder_item.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.ReorderHolder;

/**
 * A device name in the reorder list; the name BLANK_ITEM_HOLDER marks an invisible spacer row.
 */
public class ReorderItem implements Viewable {
    /**
     * Has no setter; moving rows reorders the items themselves, not their names.
     */
    private String name;

    public ReorderItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        // attachToRoot is false because RecyclerView attaches the view itself.
        return new ReorderHolder(itemView);
    }

    @Override
    public int layoutID() {
        return R.layout.reorder_item;
    }
}
