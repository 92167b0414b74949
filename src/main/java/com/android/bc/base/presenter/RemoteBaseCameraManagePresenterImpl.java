/*
 * Presenter for the list of cameras bound to a base. It shows the model's cached bind list when
 * one exists, and otherwise fetches it remotely and forwards success or failure to the view. A
 * timeout produces no view call. getBindInfoByUiPosition maps a list row to its bind entry.
 */
package com.android.bc.base.presenter;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.base.contract.RemoteBaseCameraManageContract;
import com.android.bc.base.model.RemoteBaseCameraManagerModel;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;

public class RemoteBaseCameraManagePresenterImpl implements RemoteBaseCameraManageContract.Presenter
{
    private RemoteBaseCameraManageContract.View  mView;
    private RemoteBaseCameraManageContract.Model mModel;

    public RemoteBaseCameraManagePresenterImpl(RemoteBaseCameraManageContract.View view)
    {
        mView = view;
        mModel = new RemoteBaseCameraManagerModel();
    }

    @Override
    public void getBindCameraInfo()
    {
        // A cached list short-circuits the remote request, so the view can get data synchronously
        // inside this call.
        if (mModel.getBindCameraList() != null)
        {
            mView.onGetDataSuccess(mModel.getBindCameraList());
            return;
        }

        mModel.remoteGetBindInfo(new M2PCallback<BaseBindInfoList>()
        {
            @Override
            public void onFailed(int what)
            {
                mView.onGetDataFailed();
            }

            @Override
            public void onSuccess(BaseBindInfoList baseBindInfoList)
            {
                mView.onGetDataSuccess(baseBindInfoList);
            }

            @Override
            public void onTimeout(int what)
            {
            }
        });
    }

    @Override
    public void removeAllCallback()
    {
        mModel.removeAllCallback();
    }

    @Override
    public BaseBindInfo getBindInfoByUiPosition(int uiPosition)
    {
        // uiPosition is used directly as an index into the cached binding list, so the list must
        // already be loaded and the position must be in range.
        return mModel.getBindCameraList().getBindingList().get(uiPosition);
    }
}
