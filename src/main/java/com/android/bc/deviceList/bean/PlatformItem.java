/*
 * Holds one platform name in a public field and builds a PlatformHolder over the platform_item
 * layout.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.PlatformHolder;

/**
 * One purchase platform to choose from when registering a product.
 */
public class PlatformItem implements Viewable {
    /**
     * Public and not final, so callers can reassign it directly without a setter.
     */
    public String text;

    public PlatformItem(String text) {
        this.text = text;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        // The holder gets only the view; the text stays on this item.
        return new PlatformHolder(itemView);
    }

    @Override
    public int layoutID() {
        return R.layout.platform_item;
    }
}
