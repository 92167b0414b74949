/*
 * Binds a spacer row whose height comes from the item; the partial bind and detach callbacks do
 * nothing.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.BlankItem1;

public class BlankItemHolder1 extends AbsViewHolder<BlankItem1> {
    public BlankItemHolder1(View itemView) {
        super(itemView);
    }

    @Override
    public void bindViewData(BlankItem1 data) {
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        // The cast drops any fractional part, for example 12.7 becomes 12 pixels. The view must
        // already have layout params.
        lp.height = (int) data.height;
        itemView.setLayoutParams(lp);
    }

    @Override
    public void bindViewData(BlankItem1 data, Payload payload) {

    }

    @Override
    public void onViewDetachedFromWindow(BlankItem1 data) {

    }
}
