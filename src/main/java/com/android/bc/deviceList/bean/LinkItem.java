/*
 * Holds whether an add link row is enabled and builds a LinkHolder over the link_item layout;
 * setEnable changes the flag in place.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.LinkHolder;

/**
 * The "add" link under a list; drawn in the disabled colour when no more entries can be added.
 */
public class LinkItem implements Viewable {
    private boolean isEnable;

    public LinkItem(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public boolean isEnable() {
        return isEnable;
    }

    /**
     * Only stores the flag; nothing here updates a view that is already bound.
     */
    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        return new LinkHolder(itemView);
    }

    @Override
    public int layoutID() {
        return R.layout.link_item;
    }
}
