/*
 * Sets the label and enabled state of the single bind button from the item's style: 0 and 1 enable
 * it with a bind or finish label, and 2 and 3 disable it with the bind label. Any other style
 * leaves the button as the previous bind set it, which matters because holders are recycled.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;

import com.android.bc.R;
import com.android.bc.component.BCLoadButton;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.BindItem;

public class BindButtonViewHolder extends AbsViewHolder<BindItem> {
    private View itemView;
    public BindButtonViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    @Override
    public void bindViewData(BindItem data){
        BCLoadButton btn = itemView.findViewById(R.id.btn);
        switch (data.getStyle()){
            case 0:
                btn.setEnabled(true);
                btn.setText(R.string.common_bind_view);
                break;
            case 1:
                btn.setEnabled(true);
                btn.setText(R.string.common_view_finish);
                break;
            case 2:
            case 3:
                btn.setEnabled(false);
                btn.setText(R.string.common_bind_view);
                break;
        }
    }

    @Override
    public void bindViewData(BindItem p, Payload payload){

    }

    @Override
    public void onViewDetachedFromWindow(BindItem model){

    }
}
