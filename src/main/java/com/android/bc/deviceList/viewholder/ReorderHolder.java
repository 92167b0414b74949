/*
 * Shows one name in a reorder list. An item named BLANK_ITEM_HOLDER is still bound but hidden with
 * INVISIBLE, so it keeps its slot in the list. The payload bind and the detach callback do
 * nothing.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.ReorderItem;

public class ReorderHolder extends AbsViewHolder<ReorderItem> {

    private final TextView mTv;

    public ReorderHolder(View itemView) {
        super(itemView);
        mTv = itemView.findViewById(R.id.tv_name);
    }

    @Override
    public void bindViewData(ReorderItem data) {
        mTv.setText(data.getName());
        // Visibility is set in both branches because a recycled holder may have been hidden by an
        // earlier placeholder item.
        if ("BLANK_ITEM_HOLDER".equals(data.getName())) {
            itemView.setVisibility(View.INVISIBLE);
        } else {
            itemView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void bindViewData(ReorderItem data, Payload payload) {

    }

    @Override
    public void onViewDetachedFromWindow(ReorderItem data) {

    }
}
