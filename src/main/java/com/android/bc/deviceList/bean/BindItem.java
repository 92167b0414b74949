/*
 * Carries the style code of a list's bind button and builds its holder by inflating
 * bind_button_item, without attaching it to the parent, and wrapping it in a BindButtonViewHolder.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.BindButtonViewHolder;

/**
 * The bind button at the end of a list. style: 0 bind, 1 finish, 2 and 3 bind disabled.
 */
public class BindItem implements Viewable {
    private int style;

    public BindItem(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }

    /**
     * Only stores the new code; nothing here updates a view that is already bound.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        return new BindButtonViewHolder(itemView);
    }

    @Override
    public int layoutID() {
        return R.layout.bind_button_item;
    }
}
