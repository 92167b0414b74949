/*
 * Holds one choice with its tag, title and description and its selected and clickable flags, and
 * builds a NormalSelectItemHolder over the normal_select_item layout. Tag, title and description
 * are fixed. Both flags can change, so a list can move the selection by clearing one item and
 * setting another.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.NormalSelectItemHolder;

/**
 * One choice of a single-choice list: title, optional description, selected and clickable states.
 */
public class NormalSelectItem extends SortedItem {
    private String tag;
    private String title;
    /**
     * The constructor stores whatever it is given, including null.
     */
    private String description;
    private boolean isSelected;
    /**
     * Starts true and has no constructor argument, so an item stays clickable until
     * setIsClickable(false) is called.
     */
    private boolean isClickable = true;

    public NormalSelectItem(String tag, String title, String description, boolean isSelected) {
        this.tag = tag;
        this.title = title;
        this.description = description;
        this.isSelected = isSelected;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isIsClickable() {
        return isClickable;
    }

    public void setIsClickable(boolean isClickable) {
        this.isClickable = isClickable;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        return new NormalSelectItemHolder(itemView);
    }

    @Override
    public int layoutID() {
        return R.layout.normal_select_item;
    }
}
