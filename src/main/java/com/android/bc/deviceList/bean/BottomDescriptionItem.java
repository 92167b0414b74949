/*
 * Holds the text of one description row and builds a BottomDescriptionHolder over the
 * bottom_description_item layout; setText replaces the stored text in place and does not touch any
 * view.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.BottomDescriptionHolder;

/**
 * Explanatory text under a group of settings rows.
 */
public class BottomDescriptionItem extends SortedItem {
    private String text;

    public BottomDescriptionItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        // The holder receives only the inflated view; the text stays on this item and is not
        // passed here.
        return new BottomDescriptionHolder(itemView);
    }

    @Override
    public int layoutID() {
        return R.layout.bottom_description_item;
    }
}
