/*
 * Declares the view, presenter and model roles for one camera bound to a base station: reading its
 * upload stream type and unbinding it. The model returns both results as an Integer through an
 * M2PCallback, the view has a success and a failure call for each, and unbindFailed carries an
 * error code.
 */
package com.android.bc.base.contract;

import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;

/**
 * MVP contract for one camera bound to a base station: its upload stream type and unbinding it.
 */
public interface RemoteBaseUnbindContract {
    interface View {
        void hideStreamTypeItem();

        void getIpcUploadStreamTypeSuccess(Integer streamType);

        void getIpcUploadStreamTypeFailed();

        void unbindFailed(int errorCode);

        void unbindSuccess();
    }

    interface Presenter {
        void baseUnbindCamera();

        void getIpcUploadStreamType();

        void removeAllCallback();
    }

    interface Model {
        Device getBase();

        void unbind(M2PCallback<Integer> unBindCallback);

        BaseBindInfo getBaseBindInfo();

        void getIpcUploadStreamType(Device ipc, M2PCallback<Integer> getIpcUploadStreamTypeCallback);

        void removeAllCallback();
    }
}
