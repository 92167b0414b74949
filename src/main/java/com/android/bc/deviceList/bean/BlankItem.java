/*
 * Blank list entry for a sorted list. It inflates the blank_item layout, builds a BlankItemHolder,
 * and carries an optional click listener that stays null unless setOnClickListener is called.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.BlankItemHolder;

public class BlankItem extends SortedItem implements Viewable {
    private View.OnClickListener onClickListener;

    /**
     * There is nothing to initialise, and the click listener starts as null.
     */
    public BlankItem() {

    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        if (itemView == null)
            return null;
        else
            return new BlankItemHolder(itemView);
    }

    @Override
    public int layoutID() {
        return R.layout.blank_item;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
