package com.android.bc.remoteConfig.Contract;

import com.android.bc.sdkdata.remoteConfig.Network.NetworkStateInfo;
import com.android.bc.sdkdata.remoteConfig.Network.SimModuleInfo;
import com.android.bc.sdkdata.remoteConfig.system.SystemInfo;

/**
 * MVP contract of the device info page: firmware and hardware of the device, with its SIM card
 * and its network address when it has them.
 */
public interface RemoteDeviceInfoContract {
    interface View {
        // simModuleInfo and networkStateInfo are null when they were not asked for.
        void refreshAfterGetData(SystemInfo systemInfo, SimModuleInfo simModuleInfo, NetworkStateInfo networkStateInfo);

        void showGetInfoFailed();

        void showPasswordWrongUi();
    }

    interface Presenter {
        void getData();

        String getDeviceName();

        String getDeviceUid();

        void removeAllCallback();
    }
}
