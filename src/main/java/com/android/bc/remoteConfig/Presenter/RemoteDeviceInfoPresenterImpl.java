/*
 * Loads the current device's version info, plus its SIM module info and network state when those
 * apply, and passes them to the view in one refresh. getData decides which reads apply, queues one
 * task per read on a new MultiTaskUIHandler, then opens the device asynchronously; only the open
 * callback starts the queued tasks. The callback reads the results back from the device's remote
 * manager and passes null for any part that was not queued. removeAllCallback cancels and drops
 * the handler, and the callback checks for that before starting.
 */
package com.android.bc.remoteConfig.Presenter;

import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.MultiTaskUIHandler;
import com.android.bc.remoteConfig.Contract.RemoteDeviceInfoContract;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.Network.NetworkStateInfo;
import com.android.bc.sdkdata.remoteConfig.Network.SimModuleInfo;
import com.android.bc.sdkdata.remoteConfig.system.SystemInfo;
import com.android.bc.util.Utility;

/**
 * Reads the device's version info, and its SIM card and network address when it has them, then
 * hands them to the view (see DeviceOpenCallback for the open result).
 */
public class RemoteDeviceInfoPresenterImpl implements RemoteDeviceInfoContract.Presenter {
    private static final String TAG = "RemoteDeviceInfoPresenterImpl";

    RemoteDeviceInfoContract.View mView;
    Device mSelGlobalDevice;
    MultiTaskUIHandler mMultiTaskUIHandler;

    public RemoteDeviceInfoPresenterImpl(RemoteDeviceInfoContract.View view) {
        mView = view;
        // The device is taken once, here; every later call acts on this snapshot, and a null one
        // makes getData report failure.
        mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
    }

    @Override
    public void getData() {
        if (mSelGlobalDevice == null) {
            mView.showGetInfoFailed();
            return;
        }
        // Cancels tasks still pending from an earlier call, so they cannot report into the view
        // alongside this new set.
        if (mMultiTaskUIHandler != null) {
            mMultiTaskUIHandler.cancel();
        }
        final Device device = mSelGlobalDevice;
        // SIM support is asked of the device handle before the device is opened; this flag decides
        // both whether the read is queued and whether its result is read back.
        final boolean isGetSimModule = JniAPI.nativeGetSupportSimModule(device.getDeviceHandle());
        // The network address is only shown to an administrator.
        final boolean isGetNetworkData = device.getHasAdminPermission();

        mMultiTaskUIHandler = new MultiTaskUIHandler();
        // Each task sends one request and counts as done only when the send is not reported as
        // failed; nothing runs until start is called.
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
        // The flags travel with the callback so onSuccess reads exactly the parts that were
        // queued.
        device.openDeviceAsync(new DeviceOpenCallback(this, isGetSimModule, isGetNetworkData));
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

    private static class DeviceOpenCallback implements Device.OpenResultCallback {
        final boolean mIsGetSimModule;
        final boolean mIsGetNetworkData;
        final RemoteDeviceInfoPresenterImpl mPresenter;

        DeviceOpenCallback(RemoteDeviceInfoPresenterImpl presenter, boolean isGetSimModule, boolean isGetNetworkData) {
            mPresenter = presenter;
            mIsGetSimModule = isGetSimModule;
            mIsGetNetworkData = isGetNetworkData;
        }

        public void onSuccess() {
            // Null once removeAllCallback has run, as when the page goes away before the open
            // finishes; the tasks are then never started.
            if (mPresenter.mMultiTaskUIHandler == null) {
                Log.e("RemoteDeviceInfoPresenterImpl", "mMultiTaskUIHandler is null");
                return;
            }
            mPresenter.mMultiTaskUIHandler.start((callBack) -> {
                // False when any queued task did not succeed, and the view is told the load
                // failed.
                if (!callBack) {
                    if (mPresenter.mView != null) {
                        mPresenter.mView.showGetInfoFailed();
                    }

                    Log.e("RemoteDeviceInfoPresenterImpl", "mMultiTaskUIHandler is not all success");
                } else {
                    SystemInfo systemInfo = mPresenter.mSelGlobalDevice.getDeviceRemoteManager().getSystemInfo();
                    // Without version info the view is not refreshed at all; only the error tag is
                    // raised.
                    if (systemInfo == null) {
                        Utility.showErrorTag();
                        return;
                    }

                    // The SIM info is a field and the network state a getter of the remote
                    // manager; each is null here when its task was not queued.
                    SimModuleInfo simModuleInfo = mIsGetSimModule ? mPresenter.mSelGlobalDevice.getDeviceRemoteManager().simModuleInfo : null;
                    NetworkStateInfo networkStateInfo = mIsGetNetworkData ? mPresenter.mSelGlobalDevice.getDeviceRemoteManager().getNetworkStateInfo() : null;
                    if (mPresenter.mView != null) {
                        mPresenter.mView.refreshAfterGetData(systemInfo, simModuleInfo, networkStateInfo);
                    }

                }
            });
        }

        public void onError(int errorCode) {
            // An open failure skips the queued tasks entirely, and the error code is not used.
            mPresenter.mView.showGetInfoFailed();
        }

        public void onWrongPassword() {
            mPresenter.mView.showPasswordWrongUi();
        }
    }
}
