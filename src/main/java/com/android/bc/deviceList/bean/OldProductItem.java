/*
 * Holds one registered product's image reference, name, model and UID plus an isNvr flag, and
 * builds an OldProductHolder over the old_product_item layout. The four strings are fixed at
 * construction; only the flag can be set later.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.OldProductHolder;

/**
 * A product that is already registered: picture, name, model and UID, shown dimmed.
 */
public class OldProductItem implements Viewable {
    private String imDevice;
    private String name;
    private String model;
    private String uid;
    /**
     * Not a constructor argument, so it stays false until setNvr(true) is called.
     */
    private boolean isNvr;

    public OldProductItem(String imDevice, String name, String model, String uid) {
        this.imDevice = imDevice;
        this.name = name;
        this.model = model;
        this.uid = uid;
    }

    public String getImDevice() {
        return imDevice;
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public String getUid() {
        return uid;
    }

    public boolean isNvr() {
        return isNvr;
    }

    public void setNvr(boolean nvr) {
        isNvr = nvr;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        // attachToRoot is false because RecyclerView adds the row view itself.
        return new OldProductHolder(itemView);
    }

    @Override
    public int layoutID() {
        return R.layout.old_product_item;
    }
}
