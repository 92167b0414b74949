/*
 * Unbinds one camera from the base the app has selected, and reads a camera's upload stream type,
 * turning SDK response codes into M2PCallback results. The constructor captures the current global
 * device as the base, along with the bind entry to remove. unbind finds that entry's position in
 * the base's cached bind list and sends the command through the inherited helper. On success it
 * also unbinds the matching camera-side device from the base. Each request unsubscribes its
 * previous delegate before registering a new one, and removeAllCallback drops both delegates.
 */
package com.android.bc.base.model;

import android.text.TextUtils;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.base.contract.RemoteBaseUnbindContract;
import com.android.bc.base.presenter.RemoteBaseUnbindPresenterImpl;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;

import java.util.ArrayList;

public class RemoteBaseUnbindModel extends RemoteBaseDataHelper implements RemoteBaseUnbindContract.Model
{
    /**
     * The base is taken from GlobalAppManager at construction and is not refreshed afterwards; the
     * entry is the camera chosen for unbinding.
     */
    private Device       mBase;
    private BaseBindInfo mBaseBindInfo;

    private ICallbackDelegate mGetIpcUploadStreamTypeCallback;
    private ICallbackDelegate mUnbindCallback;

    /**
     * When presenter is null, both fields stay null, so unbind returns without calling back and
     * getBase returns null.
     */
    public RemoteBaseUnbindModel(RemoteBaseUnbindPresenterImpl presenter, BaseBindInfo baseBindInfo)
    {
        if (presenter == null)
        {
            return;
        }
        mBase = GlobalAppManager.getInstance().getCurrentGlDevice();
        mBaseBindInfo = baseBindInfo;
    }

    @Override
    public Device getBase()
    {
        return mBase;
    }

    @Override
    public void unbind(M2PCallback<Integer> unBindCallback)
    {
        if (mBaseBindInfo == null)
        {
            return;
        }

        // indexOf compares by equals and gives -1 when the entry is not in the cached list. The
        // index is captured before the request, so the success callback reports the position the
        // entry had when unbind started.
        final int indexToBeRemoved = mBase.getBasebindInfo().getBindInfoList().indexOf(mBaseBindInfo);
        final String baseUid = mBaseBindInfo.getcUID();
        final String cameraName = mBaseBindInfo.getcDevName();

        // Dropping the earlier delegate keeps a repeated unbind from leaving an older lambda
        // subscribed alongside the new one.
        CMDSubscriptionCenter.unsubscribe(mUnbindCallback);
        mUnbindCallback = (sender, what, bundle) -> {
            // Every code other than OK, timeout included, is reported through onFailed with that
            // code's value; onTimeout is never called here.
            if (BC_RSP_CODE.E_BC_RSP_OK != what)
            {
                if (unBindCallback != null)
                {
                    unBindCallback.onFailed(what.getValue());
                }
                return;
            }

            if (unBindCallback != null)
            {
                // Success is reported before the camera-side unbind is sent, so the caller's
                // result does not depend on that second call.
                unBindCallback.onSuccess(indexToBeRemoved);
            }

            // the last device in the list with the unbound camera's uid is also unbound from the base
            Device notBaseDevice = null;
            ArrayList<Device> ipcDeviceList = DeviceManager.getInstance().getDeviceListWithoutBase();
            for (Device device : ipcDeviceList)
            {
                if (TextUtils.equals(baseUid, device.getDeviceUid()))
                {
                    notBaseDevice = device;
                }
            }

            if (notBaseDevice == null)
            {
                return;
            }
            // The roles are swapped here: the camera is the target, the base's uid and name are
            // the peer, the index is 0, and the null callback means the outcome is not reported.
            unbind(notBaseDevice, 0, mBase.getDeviceUid(), mBase.getDeviceName(), mBase.getUserName(),
                   mBase.getPassword(), null);
        };
        // The arguments are the target device, the entry index, the peer's uid and name, the
        // base's credentials and the response delegate.
        unbind(mBase, indexToBeRemoved, baseUid, cameraName, mBase.getUserName(), mBase.getPassword(), mUnbindCallback);
    }

    @Override
    public BaseBindInfo getBaseBindInfo()
    {
        return mBaseBindInfo;
    }

    @Override
    public void getIpcUploadStreamType(Device ipc, M2PCallback<Integer> getIpcUploadStreamTypeCallback)
    {
        CMDSubscriptionCenter.unsubscribe(mGetIpcUploadStreamTypeCallback);
        mGetIpcUploadStreamTypeCallback = (sender, what, bundle) -> {
            // A timeout is dropped silently, so the caller receives neither onSuccess nor
            // onFailed.
            if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == what)
            {
                return;
            }

            if (BC_RSP_CODE.E_BC_RSP_OK != what)
            {
                if (getIpcUploadStreamTypeCallback != null)
                {
                    getIpcUploadStreamTypeCallback.onFailed(what.getValue());
                }
                return;
            }

            if (getIpcUploadStreamTypeCallback != null)
            {
                // On OK the stream type is read from the camera's upload stream info after the
                // response arrives, not from the response bundle.
                getIpcUploadStreamTypeCallback.onSuccess(ipc.getIpcUploadBaseStreamInfo().streamType);
            }
        };
        getIpcUploadStreamType(ipc, mGetIpcUploadStreamTypeCallback);
    }

    @Override
    public void removeAllCallback()
    {
        CMDSubscriptionCenter.unsubscribe(mGetIpcUploadStreamTypeCallback);
        CMDSubscriptionCenter.unsubscribe(mUnbindCallback);
    }
}
