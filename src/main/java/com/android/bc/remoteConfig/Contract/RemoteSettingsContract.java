package com.android.bc.remoteConfig.Contract;

import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;

/**
 * MVP contract of a device's settings home: the device is opened, the data its items show is
 * read according to its abilities, then the items are laid out. isSelectedChannelAction tells a
 * load for a newly chosen channel of a recorder from the load of the whole page.
 */
public interface RemoteSettingsContract {
    interface View {
        boolean getIsFragmentDetached();

        // isDeviceOpened: the device was reached but reading its data failed.
        void setRetryLayoutAfterLoaded(boolean isSelectedChannelAction, boolean isDeviceOpened);

        void setPasswordErrorLayoutAfterLoaded();

        void setUninitializedLayoutAfterLoaded();

        void refreshUiAfterLoading(boolean isSelectedChannelAction);
    }

    interface Presenter {
        void getData(boolean isSelectedChannelAction);

        Device getDevice();

        Channel getChannel();

        // Takes the edit channel chosen on the channel page; true when it differs from the last one.
        boolean refreshSelectedChannel();

        String getDeviceImageUrl();

        void removeAllCallback();
    }
}
