/*
 * Binds a channel row with a name and a select button, and passes every row tap to the click
 * listener stored on the bound item. The item is kept in a field so that onClick reaches the item
 * bound most recently, even after the holder is recycled.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.SelChannelItem;

public class SelChannelHolder extends AbsViewHolder<SelChannelItem> implements View.OnClickListener {

    private View selBtn;
    private SelChannelItem data;

    public SelChannelHolder(View itemView){
        super(itemView);
    }

    @Override
    public void bindViewData(SelChannelItem data) {
        this.data = data;

        selBtn = getView(R.id.sel_channel_btn);
        itemView.setOnClickListener(this);

        // Items that ignore checking hide the button with GONE. Otherwise the button's selected
        // state follows the item.
        if(data.isIgnoreCheck()){
            selBtn.setVisibility(View.GONE);
        }else {
            selBtn.setVisibility(View.VISIBLE);
            selBtn.setSelected(data.getIsSelected());
        }

        TextView name = (TextView) getView(R.id.sel_channel_name);
        name.setText(data.name);
    }

    @Override
    public void bindViewData(SelChannelItem data, Payload payload) {

    }

    @Override
    public void onViewDetachedFromWindow(SelChannelItem data) {

    }

    @Override
    public void onClick(View v) {
        // The item's listener receives the tapped row view. It must be set on the item before any
        // tap, because it is called without a null check.
        data.getListener().onClick(v);
    }
}
