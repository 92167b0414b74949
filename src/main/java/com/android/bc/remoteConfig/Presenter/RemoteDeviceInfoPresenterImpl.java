package com.android.bc.remoteConfig.Presenter;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.MultiTaskUIHandler;
import com.android.bc.remoteConfig.Contract.RemoteDeviceInfoContract;
import com.android.bc.sdkdata.device.BC_RSP_CODE;

/**
 * Reads the device's version info, and its SIM card and network address when it has them, then
 * hands them to the view (see RemoteDeviceInfoPresenterImpl$1 for the open result).
 */
public class RemoteDeviceInfoPresenterImpl implements RemoteDeviceInfoContract.Presenter {
    private static final String TAG = "RemoteDeviceInfoPresenterImpl";

    RemoteDeviceInfoContract.View mView;
    Device mSelGlobalDevice;
    MultiTaskUIHandler mMultiTaskUIHandler;

    public RemoteDeviceInfoPresenterImpl(RemoteDeviceInfoContract.View view) {
        mView = view;
        mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
    }

    @Override
    public void getData() {
        if (mSelGlobalDevice == null) {
            mView.showGetInfoFailed();
            return;
        }
        if (mMultiTaskUIHandler != null) {
            mMultiTaskUIHandler.cancel();
        }
        final Device device = mSelGlobalDevice;
        final boolean isGetSimModule = JniAPI.nativeGetSupportSimModule(device.getDeviceHandle());
        // The network address is only shown to an administrator.
        final boolean isGetNetworkData = device.getHasAdminPermission();

        mMultiTaskUIHandler = new MultiTaskUIHandler();
        mMultiTaskUIHandler.addTask(BC_CMD_E.E_BC_CMD_GET_VERSION, device, 8,
                () -> !BC_RSP_CODE.isFailedNoCallback(device.remoteGetSystemVersionJni()));
        if (isGetSimModule) {
            mMultiTaskUIHandler.addTask(BC_CMD_E.E_BC_CMD_GET_SIM_MODULE_INFO, device, 8,
                    () -> !BC_RSP_CODE.isFailedNoCallback(JniAPI.nativeRemoteGetSimModuleInfo(device.getDeviceHandle())));
        }
        if (isGetNetworkData) {
            mMultiTaskUIHandler.addTask(BC_CMD_E.E_BC_CMD_GET_LOCAL, device, 8,
                    () -> !BC_RSP_CODE.isFailedNoCallback(device.remoteGetNetworkInfoJni()));
        }
        device.openDeviceAsync(new RemoteDeviceInfoPresenterImpl$1(this, isGetSimModule, isGetNetworkData));
    }

    @Override
    public String getDeviceName() {
        return mSelGlobalDevice == null ? "" : mSelGlobalDevice.getDeviceName();
    }

    @Override
    public String getDeviceUid() {
        return mSelGlobalDevice == null ? "" : mSelGlobalDevice.getDeviceUid();
    }

    @Override
    public void removeAllCallback() {
        if (mMultiTaskUIHandler != null) {
            mMultiTaskUIHandler.cancel();
            mMultiTaskUIHandler = null;
        }
    }
}
