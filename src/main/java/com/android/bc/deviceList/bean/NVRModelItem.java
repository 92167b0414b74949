/*
 * Holds one recorder model's product string and builds an NVRModerItemHolder over the
 * nvr_model_item layout. The product is fixed at construction and has no setter.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.NVRModerItemHolder;

/**
 * One recorder model to choose from, shown with its product picture.
 */
public class NVRModelItem implements Viewable {
    private String product;

    public NVRModelItem(String product) {
        this.product = product;
    }

    public String getProduct() {
        return product;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        // The holder is given only the inflated view; the product string stays on this item.
        return new NVRModerItemHolder(itemView);
    }

    @Override
    public int layoutID() {
        return R.layout.nvr_model_item;
    }
}
