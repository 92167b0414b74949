/*
 * Binds a blank row whose only behaviour is an optional click handler from the item, attached to
 * its blank_ll layout.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.bean.BlankItem;

public class BlankItemHolder extends RemoteViewHolder<BlankItem> {

    private View mLinearLayout;

    public BlankItemHolder(View itemView) {
        super(itemView);
        findView(itemView);
    }

    private void findView(View itemView) {
        mLinearLayout = itemView.findViewById(R.id.blank_ll);
    }

    @Override
    public void bindViewData(BlankItem data) {
        // A null handler leaves any listener set by an earlier bind on a reused holder.
        if(data.getOnClickListener() != null){
            mLinearLayout.setOnClickListener(data.getOnClickListener());
        }
    }
}
