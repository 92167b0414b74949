package com.android.bc.remoteConfig.Presenter;

import android.util.Log;

import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.remoteConfig.Network.NetworkStateInfo;
import com.android.bc.sdkdata.remoteConfig.Network.SimModuleInfo;
import com.android.bc.sdkdata.remoteConfig.system.SystemInfo;
import com.android.bc.util.Utility;

/**
 * Open-result callback holding the two flags that decide which optional data is passed to the view
 * after the device opens.
 */
class RemoteDeviceInfoPresenterImpl$1 implements Device.OpenResultCallback {
    final boolean val$isGetSimModule;
    final boolean val$isGetNetworkData;
    final RemoteDeviceInfoPresenterImpl this$0;

    RemoteDeviceInfoPresenterImpl$1(RemoteDeviceInfoPresenterImpl presenter, boolean isGetSimModule, boolean isGetNetworkData) {
        this.this$0 = presenter;
        this.val$isGetSimModule = isGetSimModule;
        this.val$isGetNetworkData = isGetNetworkData;
    }

    public void onSuccess() {
        // Without the handler no queued tasks can run, so the success path ends here with only a
        // log entry.
        if (this.this$0.mMultiTaskUIHandler == null) {
            Log.e("RemoteDeviceInfoPresenterImpl", "mMultiTaskUIHandler is null");
            return;
        }
        this.this$0.mMultiTaskUIHandler.start((callBack) -> {
            // False means at least one queued task did not succeed, so the view gets the failure
            // state instead of partial data.
            if (!callBack) {
                if (this.this$0.mView != null) {
                    this.this$0.mView.showGetInfoFailed();
                }

                Log.e("RemoteDeviceInfoPresenterImpl", "mMultiTaskUIHandler is not all success");
            } else {
                SystemInfo systemInfo = this.this$0.mSelGlobalDevice.getDeviceRemoteManager().getSystemInfo();
                // System info is required; without it nothing is passed to the view.
                if (systemInfo == null) {
                    Utility.showErrorTag();
                    return;
                }

                // SIM and network data are read only when requested; otherwise the view receives
                // null for them.
                SimModuleInfo simModuleInfo = this.val$isGetSimModule ? this.this$0.mSelGlobalDevice.getDeviceRemoteManager().simModuleInfo : null;
                NetworkStateInfo networkStateInfo = this.val$isGetNetworkData ? this.this$0.mSelGlobalDevice.getDeviceRemoteManager().getNetworkStateInfo() : null;
                if (this.this$0.mView != null) {
                    this.this$0.mView.refreshAfterGetData(systemInfo, simModuleInfo, networkStateInfo);
                }

            }
        });
    }

    public void onError(int errorCode) {
        this.this$0.mView.showGetInfoFailed();
    }

    public void onWrongPassword() {
        this.this$0.mView.showPasswordWrongUi();
    }
}
