/*
 * Declares the view, presenter and model roles for the list of cameras bound to a base station.
 * The model returns the result of remoteGetBindInfo through an M2PCallback of BaseBindInfoList,
 * and the view has one call for success and one for failure.
 */
package com.android.bc.base.contract;

import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;

/**
 * MVP contract for the list of cameras bound to a base station.
 */
public interface RemoteBaseCameraManageContract {
    interface View {
        void onGetDataSuccess(BaseBindInfoList baseBindInfoList);

        void onGetDataFailed();
    }

    interface Presenter {
        void getBindCameraInfo();

        void removeAllCallback();

        BaseBindInfo getBindInfoByUiPosition(int uiPosition);
    }

    interface Model {
        BaseBindInfoList getBindCameraList();

        void remoteGetBindInfo(M2PCallback<BaseBindInfoList> m2PCallback);

        void removeAllCallback();
    }
}
