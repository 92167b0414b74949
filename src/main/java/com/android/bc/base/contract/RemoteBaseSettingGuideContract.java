/*
 * Declares the view, presenter and model roles for a base-station settings screen. The presenter
 * loads data and abilities through the model, then puts the view into one of its states:
 * uninitialized, wrong password, retry or loaded. It also forwards reboot, restore and delete
 * requests, and their outcomes come back through the view's success and failure methods. Model
 * calls report asynchronously, through M2PCallback or the guide model's GetDataResultDelegate.
 */
package com.android.bc.base.contract;

import com.android.bc.base.model.RemoteBaseSettingGuideModel;
import com.android.bc.devicemanager.Device;

public interface RemoteBaseSettingGuideContract {
    interface View {
        void setUninitializedLayoutAfterLoaded();

        void setPasswordErrorLayoutAfterLoaded();

        void setRetryLayoutAfterLoaded();

        /**
         * Receives binding support, storage total and used, samba support and the bound device
         * count once loading has finished.
         */
        void refreshUiAfterLoading(boolean isSupportBinding, long totalHdd, long usedHdd, boolean isSupportSamba,
                int bindNumber);

        void rebootDeviceSuccess();

        void rebootDeviceFailed();

        void deleteDeviceSuccess();

        void restoreDeviceSuccess();

        void restoreDeviceFailed();
    }

    interface Presenter {
        void getData();

        /**
         * Must detach every pending observer, task and subscription so that no result reaches the
         * view after it is gone.
         */
        void removeAllCallBack();

        Device getDevice();

        boolean getHasAdminPermission();

        boolean getIsSambaOn();

        boolean getIsIpc();

        boolean getIsSupportWifi();

        boolean getIsSupportSamba();

        //return how many Devices bind with this BaseStation, it works on BaseStation.
        int getBindDevicesNumber();

        String getDeviceModel();

        String getDeviceName();

        String getDeviceUid();

        String getDeviceImageUrl();

        void rebootDevice();

        void restoreDevice();

        void deleteDevice();
    }

    interface Model {
        Device getDevice();

        void getDataAndAbility(RemoteBaseSettingGuideModel.GetDataResultDelegate mDelegate);

        void loginBase(Device.OpenResultCallback itemResultCallback);

        boolean getIsSupportSamba();

        String getDeviceImageUrl();

        void removeAllCallBack();

        /**
         * The callback receives the response code value on success and an error code on failure.
         */
        void rebootDevice(M2PCallback<Integer> rebootBaseStationCallback);

        void restoreDevice(M2PCallback<Integer> restoreBaseStationCallback);

        void deleteDevice();
    }
}
