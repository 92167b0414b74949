/*
 * Shows the item's text in a single label; the payload bind and the detach hook do nothing for
 * this row.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.PlatformItem;

public class PlatformHolder extends AbsViewHolder<PlatformItem> {


    public PlatformHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindViewData(PlatformItem data) {
        // The label is looked up again on every bind rather than kept in a field.
        TextView tvPlat = (TextView) getView(R.id.tv_plat);
        tvPlat.setText(data.text);
    }

    @Override
    public void bindViewData(PlatformItem item, Payload payload) {

    }

    @Override
    public void onViewDetachedFromWindow(PlatformItem data) {

    }
}
