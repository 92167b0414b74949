/*
 * Binds a row that, when tapped, sends an item event with an empty key, false and null to the
 * inherited listener if one is set.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;

import com.android.bc.deviceList.bean.BlankItem2;

public class BlankItemHolder2 extends RemoteViewHolder<BlankItem2> {
    public BlankItemHolder2(View itemView) {
        super(itemView);
    }

    @Override
    public void bindViewData(BlankItem2 data) {
        itemView.setOnClickListener(v -> {
            // The listener is checked when the tap happens, not when the click handler is
            // attached.
            if(mListener != null){
                mListener.onItemEvent("", false, null);
            }
        });
    }
}
