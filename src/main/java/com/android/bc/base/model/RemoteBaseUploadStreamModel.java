/*
 * Reads the upload stream settings (a NasConfig) of the camera named by a base bind entry. The
 * constructor resolves that camera by the entry's uid through DeviceManager. getStreamTypeInfo
 * returns what the device already holds, while remoteGetStreamTypeInfo asks the device and, on OK,
 * hands back its upload info. The response delegate is unsubscribed per device in
 * removeAllCallback.
 */
package com.android.bc.base.model;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.base.contract.RemoteBaseUploadStreamType;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.Device.NasConfig;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;

public class RemoteBaseUploadStreamModel extends RemoteBaseDataHelper implements RemoteBaseUploadStreamType.Model
{
    private Device mIpc;

    private ICallbackDelegate mGetStreamTypeInfoCallback;

    public RemoteBaseUploadStreamModel(BaseBindInfo baseBindInfo)
    {
        if (baseBindInfo == null)
        {
            // A null entry leaves no camera, so both lookups below report that there is no data.
            mIpc = null;
            return;
        }
        mIpc = DeviceManager.getInstance().getDeviceByUID(baseBindInfo.getcUID());
    }

    @Override
    public void remoteGetStreamTypeInfo(M2PCallback<NasConfig> callback)
    {
        if (mIpc == null)
        {
            if (callback != null)
            {
                // No request is sent when there is no camera; failure is reported with 0 because
                // there is no SDK response code.
                callback.onFailed(0);
            }
            return;
        }

        mGetStreamTypeInfoCallback = (sender, what, bundle) -> {
            // A timeout is reported through onTimeout, separately from the other non-OK codes,
            // which go to onFailed.
            if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == what)
            {
                if (callback != null)
                {
                    callback.onTimeout(what.getValue());
                }
                return;
            }

            if (BC_RSP_CODE.E_BC_RSP_OK != what)
            {
                if (callback != null)
                {
                    callback.onFailed(what.getValue());
                }
                return;
            }
            if (callback != null)
            {
                callback.onSuccess(mIpc.getIpcUploadBaseStreamInfo());
            }
        };
        getIpcUploadStreamType(mIpc, mGetStreamTypeInfoCallback);
    }

    @Override
    public NasConfig getStreamTypeInfo()
    {
        // Returns the stream type info only when the upload stream info is also present; null
        // tells the caller to fetch it remotely.
        if (mIpc != null && mIpc.getIpcUploadBaseStreamInfo() != null)
        {
            return mIpc.getIpcUploadBaseStreamTypeInfo();
        }
        return null;
    }

    @Override
    public void removeAllCallback()
    {
        // The unsubscribe is scoped to the camera device that the delegate was registered for.
        CMDSubscriptionCenter.unsubscribe(mIpc, mGetStreamTypeInfoCallback);
    }

    @Override
    public Device getDevice()
    {
        return mIpc;
    }
}
