/*
 * Row holder whose bind step does nothing. It accepts the switch model type but leaves the
 * inflated row view exactly as it is.
 */
package com.android.bc.remoteConfig.RemoteConfigList.Holder;

import android.view.View;

import com.android.bc.remoteConfig.RemoteConfigList.Model.RemoteListSwitchModel;

public class RemoteBlankHolder extends RemoteListAbstractHolder<RemoteListSwitchModel> {

    public RemoteBlankHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initHolder(RemoteListSwitchModel itemModel) {

    }
}
