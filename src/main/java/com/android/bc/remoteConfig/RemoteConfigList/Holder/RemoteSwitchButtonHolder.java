/*
 * Binds a switch row: it shows the title, sets the switch to the model's open state and hides the
 * divider for the bottom item. Toggles are forwarded to the model's delegate as true for open and
 * false for close.
 */
package com.android.bc.remoteConfig.RemoteConfigList.Holder;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.SwitchButton;
import com.android.bc.remoteConfig.RemoteConfigList.Model.RemoteListSwitchModel;

public class RemoteSwitchButtonHolder extends RemoteListAbstractHolder<RemoteListSwitchModel> {
    private TextView mItemTitleTv;
    private View mBottomLineView;
    private SwitchButton mSwitchButton;

    public RemoteSwitchButtonHolder(View itemView) {
        super(itemView);
        mItemTitleTv = itemView.findViewById(R.id.remote_config_switch_button_item_title_tv);
        mBottomLineView = itemView.findViewById(R.id.remote_config_bottom_line);
        mSwitchButton = itemView.findViewById(R.id.remote_config_switch_button_item_switch_button);
    }

    @Override
    public void initHolder(RemoteListSwitchModel itemModel) {
        mItemTitleTv.setText(itemModel.getTitle());
        mBottomLineView.setVisibility(itemModel.isIsBottomItem() ? View.GONE : View.VISIBLE);

        // The initial state is applied before the listener is installed.
        mSwitchButton.setState(itemModel.isIsOpen());
        // A new listener is made on every bind and captures the current model. Unlike the normal
        // row, the delegate is not null-checked, so it must be set.
        mSwitchButton.setSwitchButtonListener(new SwitchButton.SwitchButtonListener() {
            @Override
            public void onOpen() {
                itemModel.getDelegate().onSwitchButtonClick(true);
            }

            @Override
            public void onClose() {
                itemModel.getDelegate().onSwitchButtonClick(false);
            }
        });
    }
}
