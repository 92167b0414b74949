/*
 * Presenter for the upload stream type screen. It shows the model's stream info when the camera
 * already holds it, and otherwise requests it and refreshes the view with the result. Failure and
 * timeout both lead to remoteGetStreamTypeFailed, and removeAllCallback and getDevice pass through
 * to the model.
 */
package com.android.bc.base.presenter;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.base.contract.RemoteBaseUploadStreamType;
import com.android.bc.base.model.RemoteBaseUploadStreamModel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.Device.NasConfig;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;

public class RemoteBaseUploadStreamTypePresenterImpl implements RemoteBaseUploadStreamType.Presenter
{
    private RemoteBaseUploadStreamType.View  mView;
    private RemoteBaseUploadStreamType.Model mModel;

    public RemoteBaseUploadStreamTypePresenterImpl(RemoteBaseUploadStreamType.View view, BaseBindInfo baseBindInfo)
    {
        mView = view;
        mModel = new RemoteBaseUploadStreamModel(baseBindInfo);
    }

    @Override
    public void getStreamTypeInfo()
    {
        // Null means the info is not held yet or there is no camera. With no camera, the remote
        // request below fails at once and the view shows the failure.
        NasConfig nasConfig = mModel.getStreamTypeInfo();
        if (nasConfig != null)
        {
            mView.refreshInfo(nasConfig);
        }
        else
        {
            mModel.remoteGetStreamTypeInfo(new M2PCallback<NasConfig>()
            {
                @Override
                public void onFailed(int what)
                {
                    mView.remoteGetStreamTypeFailed();
                }

                @Override
                public void onSuccess(NasConfig config)
                {
                    mView.refreshInfo(config);
                }

                @Override
                public void onTimeout(int what)
                {
                    // Timeouts show the same failure state as other errors, since the model
                    // reports them separately.
                    mView.remoteGetStreamTypeFailed();
                }
            });
        }
    }

    @Override
    public void removeAllCallback()
    {
        mModel.removeAllCallback();
    }

    @Override
    public Device getDevice()
    {
        return mModel.getDevice();
    }
}
