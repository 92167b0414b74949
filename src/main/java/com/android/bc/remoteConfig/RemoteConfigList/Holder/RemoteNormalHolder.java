/*
 * Binds a plain text row: it shows the model's title and description and forwards taps on the row
 * to the model's delegate. It hides the divider line when the item is the last one in its group.
 */
package com.android.bc.remoteConfig.RemoteConfigList.Holder;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.remoteConfig.RemoteConfigList.Model.RemoteListNormalModel;

public class RemoteNormalHolder extends RemoteListAbstractHolder<RemoteListNormalModel> {
    private TextView mItemTitleTv;
    private TextView mItemDescriptionTv;
    private View mBottomLineView;

    public RemoteNormalHolder(View itemView) {
        super(itemView);
        mItemTitleTv = itemView.findViewById(R.id.remote_config_normal_item_title_tv);
        mItemDescriptionTv = itemView.findViewById(R.id.remote_config_normal_item_description_tv);
        mBottomLineView = itemView.findViewById(R.id.remote_config_bottom_line);
    }

    @Override
    public void initHolder(RemoteListNormalModel itemModel) {
        mItemTitleTv.setText(itemModel.getTitle());
        mItemDescriptionTv.setText(itemModel.getDescription());

        // Each bind replaces the click listener on the base class's content view, so taps always
        // reach the latest bound model. A null delegate makes the tap a no-op.
        mContentView.setOnClickListener(v -> {
            if(itemModel.getDelegate() != null){
                itemModel.getDelegate().onItemClick();
            }
        });

        mBottomLineView.setVisibility(itemModel.isIsBottomItem() ? View.GONE : View.VISIBLE);
    }
}
