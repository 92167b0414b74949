/*
 * Presenter for unbinding one camera from a base and showing that camera's upload stream type. The
 * model is built from this presenter and the chosen bind entry. baseUnbindCamera forwards the
 * failure code to the view; on success it removes the entry from the base's cached list at the
 * index the model reported. getIpcUploadStreamType hides the item when the camera is unknown, uses
 * the cached stream type when present, and otherwise asks the model.
 */
package com.android.bc.base.presenter;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.base.contract.RemoteBaseUnbindContract;
import com.android.bc.base.model.RemoteBaseUnbindModel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;

public class RemoteBaseUnbindPresenterImpl implements RemoteBaseUnbindContract.Presenter
{
    private RemoteBaseUnbindContract.View  mView;
    private RemoteBaseUnbindContract.Model mModel;

    public RemoteBaseUnbindPresenterImpl(RemoteBaseUnbindContract.View view, BaseBindInfo baseBindInfo)
    {
        mView = view;
        mModel = new RemoteBaseUnbindModel(this, baseBindInfo);
    }

    @Override
    public void baseUnbindCamera()
    {
        mModel.unbind(new M2PCallback<Integer>()
        {
            @Override
            public void onFailed(int what)
            {
                // The SDK response code is passed on so the view can choose its message.
                mView.unbindFailed(what);
            }

            @Override
            public void onSuccess(Integer i)
            {
                // The camera leaves the base's cached list, which the camera list shows again.
                if (i >= 0 && mModel.getBase().getBasebindInfo() != null)
                {
                    // intValue selects List.remove(int index); passing the Integer itself would
                    // call remove(Object) and search for an equal element. An index of -1, meaning
                    // the entry was not found when unbind began, skips removal.
                    mModel.getBase().getBasebindInfo().getBindInfoList().remove(i.intValue());
                }
                mView.unbindSuccess();
            }

            @Override
            public void onTimeout(int what)
            {
            }
        });
    }

    @Override
    public void getIpcUploadStreamType()
    {
        // Without a bind entry there is no camera to look up, so the view gets no call.
        if (mModel.getBaseBindInfo() == null)
        {
            return;
        }
        Device ipc = DeviceManager.getInstance().getDeviceByUID(mModel.getBaseBindInfo().getcUID());
        if (ipc == null)
        {
            mView.hideStreamTypeItem();
        }
        else if (ipc.getIpcUploadBaseStreamTypeInfo() != null)
        {
            // The cached stream type is shown without a device request.
            mView.getIpcUploadStreamTypeSuccess(ipc.getIpcUploadBaseStreamTypeInfo().streamType);
        }
        else
        {
            mModel.getIpcUploadStreamType(ipc, new M2PCallback<Integer>()
            {
                @Override
                public void onSuccess(Integer i)
                {
                    mView.getIpcUploadStreamTypeSuccess(i);
                }

                @Override
                public void onFailed(int what)
                {
                    mView.getIpcUploadStreamTypeFailed();
                }

                @Override
                public void onTimeout(int what)
                {
                    // Timeouts are treated the same as failures in the view.
                    mView.getIpcUploadStreamTypeFailed();
                }
            });
        }
    }

    @Override
    public void removeAllCallback()
    {
        mModel.removeAllCallback();
    }
}
