package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.GroupTitleHolder;

/**
 * Title text above a group of settings rows.
 */
public class GroupTitleItem extends SortedItem {
    private String title;
    private boolean isShowRefresh;

    public GroupTitleItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Adds a refresh button to the title; a tap reports the title as the tag, with isSwitchOn true.
     */
    public void showRefresh() {
        isShowRefresh = true;
    }

    public boolean isShowRefresh() {
        return isShowRefresh;
    }

    @Override
    public String toString() {
        return "GroupTitleItem{title='" + title + "', isShowRefresh=" + isShowRefresh + "}";
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        return new GroupTitleHolder(itemView);
    }

    @Override
    public int layoutID() {
        return R.layout.group_title_item;
    }
}
