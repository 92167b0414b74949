/*
 * Fetches the list of cameras bound to the current base station, which is taken from
 * GlobalAppManager once, at construction. remoteGetBindInfo sends the request through
 * RemoteBaseDataHelper. On success it reports the device's stored bind info, and on failure the
 * response code value. removeAllCallback drops the pending subscription.
 */
package com.android.bc.base.model;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.base.contract.M2PCallback;
import com.android.bc.base.contract.RemoteBaseCameraManageContract;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;

public class RemoteBaseCameraManagerModel extends RemoteBaseDataHelper implements
        RemoteBaseCameraManageContract.Model {
    private final Device mBase;
    private final Channel mSelGlobalChannel;
    private ICallbackDelegate mGetBaseBindInfoCallback;

    public RemoteBaseCameraManagerModel() {
        this.mBase = GlobalAppManager.getInstance().getCurrentGlDevice();
        this.mSelGlobalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
    }

    @Override
    public BaseBindInfoList getBindCameraList() {
        return mBase.getBasebindInfo();
    }

    @Override
    public void remoteGetBindInfo(M2PCallback<BaseBindInfoList> m2PCallback) {
        // The previous delegate is unsubscribed first, so repeated calls leave only the newest
        // callback waiting for the response.
        CMDSubscriptionCenter.unsubscribe(mGetBaseBindInfoCallback);
        mGetBaseBindInfoCallback = (sender, rsp, extra) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != rsp) {
                if (m2PCallback != null) {
                    m2PCallback.onFailed(rsp.getValue());
                }
                return;
            }
            if (m2PCallback != null) {
                // The result is read from mBase's stored bind info, not from the extra argument of
                // the response.
                m2PCallback.onSuccess(mBase.getBasebindInfo());
            }
        };
        getBaseBindInfo(mBase, mGetBaseBindInfoCallback);
    }

    @Override
    public void removeAllCallback() {
        // Removes the current delegate from the subscriptions for the bind-info command id.
        CMDSubscriptionCenter.unsubscribeAll(BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO, mGetBaseBindInfoCallback);
    }

}
