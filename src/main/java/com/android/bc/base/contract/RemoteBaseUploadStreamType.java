/*
 * Declares view, presenter and model roles for reading a device's upload stream type as a
 * Device.NasConfig. The model fetches it remotely and reports through M2PCallback, and the
 * presenter passes the result to refreshInfo or calls remoteGetStreamTypeFailed.
 */
package com.android.bc.base.contract;

import com.android.bc.devicemanager.Device;

public interface RemoteBaseUploadStreamType {
    interface Model {
        Device getDevice();

        Device.NasConfig getStreamTypeInfo();

        void remoteGetStreamTypeInfo(M2PCallback<Device.NasConfig> m2PCallBack);

        void removeAllCallback();

    }

    interface View {

        void remoteGetStreamTypeFailed();

        void refreshInfo(Device.NasConfig nasConfig);
    }

    interface Presenter {
        void getStreamTypeInfo();

        Device getDevice();

        void removeAllCallback();
    }
}
