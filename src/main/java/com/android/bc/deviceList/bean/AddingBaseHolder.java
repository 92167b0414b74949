/*
 * Binds an AddingBaseItem to a row view. The constructor looks up the name text view and the check
 * mark once. bindViewData copies the item's device name into the text and maps its status to the
 * check mark's visibility and selected state. The detach callback and the payload variant of
 * bindViewData do nothing, so partial updates leave the row as it was.
 */
package com.android.bc.deviceList.bean;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.viewholder.AbsViewHolder;

public class AddingBaseHolder extends AbsViewHolder<AddingBaseItem> {
    private TextView mTvDeviceName;
    private View mImCheck;

    public AddingBaseHolder(View itemView) {
        super(itemView);
        // Both views are looked up once here and reused on every bind, so the inflated layout has
        // to contain both ids for bindViewData to work.
        mTvDeviceName = (TextView) itemView.findViewById(R.id.tv_device_name);
        mImCheck = (View) itemView.findViewById(R.id.im_check);
    }

    @Override
    public void onViewDetachedFromWindow(AddingBaseItem addingBaseItem) {

    }

    @Override
    public void bindViewData(AddingBaseItem addingBaseItem) {
        mTvDeviceName.setText(addingBaseItem.deviceName);
        // status 0 hides the check mark, 1 shows it selected
        if (addingBaseItem.status == 0) {
            mImCheck.setVisibility(View.GONE);
        } else {
            mImCheck.setVisibility(View.VISIBLE);
            // Any nonzero status makes the mark visible, but only status 1 selects it. For
            // example, status 2 shows the mark unselected.
            mImCheck.setSelected(addingBaseItem.status ==
                    1);
        }
    }

    @Override
    public void bindViewData(AddingBaseItem addingBaseItem, Payload payload) {

    }
}
