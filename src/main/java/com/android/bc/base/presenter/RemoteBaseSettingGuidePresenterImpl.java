/*
 * Drives the base settings guide screen. It logs into the base, loads data and abilities, then
 * computes storage and binding summaries for the view. getData starts the chain: login success
 * leads to loadDataAccordingToAbility, which then calls getDataAndRefreshUi. Login errors, load
 * failures and uninitialized devices each map to their own retry, password-error or setup layout.
 * Most getters guard against a null device by returning an empty string, false or 0. Reboot and
 * restore forward success or failure, while timeouts produce no view call.
 */
package com.android.bc.base.presenter;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.base.contract.RemoteBaseSettingGuideContract;
import com.android.bc.base.model.RemoteBaseSettingGuideModel;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;

import java.util.ArrayList;

public class RemoteBaseSettingGuidePresenterImpl implements RemoteBaseSettingGuideContract.Presenter
{
    /**
     * Kept as a field so removeAllCallBack can clear it along with the model's subscriptions.
     */
    private Device.OpenResultCallback loginCallback;
    private RemoteBaseSettingGuideContract.View mView;
    private RemoteBaseSettingGuideContract.Model mModel;


    public RemoteBaseSettingGuidePresenterImpl(RemoteBaseSettingGuideContract.View view)
    {
        mView = view;
        mModel = new RemoteBaseSettingGuideModel();
    }

    @Override
    public void getData()
    {
        // Each login outcome picks exactly one next step: loading data, a retry layout, or a
        // password error layout.
        loginCallback = new Device.OpenResultCallback()
        {
            @Override
            public void onSuccess()
            {
                loadDataAccordingToAbility();
            }

            @Override
            public void onError(int error)
            {
                mView.setRetryLayoutAfterLoaded();
            }

            @Override
            public void onWrongPassword()
            {
                mView.setPasswordErrorLayoutAfterLoaded();
            }
        };
        mModel.loginBase(loginCallback);
    }

    @Override
    public String getDeviceUid()
    {
        if (mModel.getDevice() == null)
        {
            return "";
        }
        else
        {
            return mModel.getDevice().getDeviceUid();
        }
    }

    @Override
    public void removeAllCallBack()
    {
        loginCallback = null;
        // The local reference is cleared before the model drops its own callbacks.
        mModel.removeAllCallBack();
    }

    @Override
    public Device getDevice()
    {
        return mModel.getDevice();
    }

    @Override
    public boolean getHasAdminPermission()
    {
        // A missing device counts as no admin permission.
        return mModel.getDevice() != null && mModel.getDevice().getHasAdminPermission();
    }

    @Override
    public boolean getIsSupportSamba()
    {
        return mModel.getIsSupportSamba();
    }

    @Override
    public boolean getIsSambaOn()
    {
        return mModel.getDevice() != null && mModel.getDevice().isSambaEnable;
    }

    @Override
    public int getBindDevicesNumber()
    {
        // Returns 0 when either the device or its bind list is absent, for example before data has
        // loaded.
        Device device = mModel.getDevice();
        if (device == null)
        {
            return 0;
        }

        BaseBindInfoList baseBindInfoList = device.getBasebindInfo();
        if (baseBindInfoList == null)
        {
            return 0;
        }

        return baseBindInfoList.getBindingList().size();
    }

    @Override
    public void rebootDevice()
    {
        mModel.rebootDevice(new M2PCallback<Integer>()
        {
            @Override
            public void onSuccess(Integer i)
            {
                mView.rebootDeviceSuccess();
            }

            @Override
            public void onFailed(int what)
            {
                mView.rebootDeviceFailed();
            }

            @Override
            public void onTimeout(int what)
            {
            }
        });
    }

    @Override
    public void restoreDevice()
    {
        mModel.restoreDevice(new M2PCallback<Integer>()
        {
            @Override
            public void onSuccess(Integer i)
            {
                mView.restoreDeviceSuccess();
            }

            @Override
            public void onFailed(int what)
            {
                mView.restoreDeviceFailed();
            }

            @Override
            public void onTimeout(int what)
            {
            }
        });
    }

    @Override
    public boolean getIsSupportWifi()
    {
        if (mModel.getDevice() == null)
        {
            return false;
        }
        else
        {
            return mModel.getDevice().getIsSupportWifi();
        }
    }

    @Override
    public void deleteDevice()
    {
        // Callbacks are dropped first, then the model deletes the device. The view is told of
        // success straight away because deleteDevice takes no callback.
        removeAllCallBack();
        mModel.deleteDevice();
        mView.deleteDeviceSuccess();
    }

    private void loadDataAccordingToAbility()
    {
        // onTaskFinish(false) leads to the retry layout, while onSetupWizard shows the
        // uninitialized layout instead of loading data.
        mModel.getDataAndAbility(new RemoteBaseSettingGuideModel.GetDataResultDelegate()
        {
            @Override
            public void onTaskFinish(boolean result)
            {
                if (result)
                {
                    getDataAndRefreshUi();
                }
                else
                {
                    mView.setRetryLayoutAfterLoaded();
                }
            }

            @Override
            public void onSetupWizard()
            {
                mView.setUninitializedLayoutAfterLoaded();
            }
        });
    }

    private void getDataAndRefreshUi()
    {
        try
        {
            if (mModel.getDevice() == null)
            {
                return;
            }
            boolean hasAdmin = mModel.getDevice().getHasAdminPermission();

            // Storage is shown only to admins, and only when the device supports an SD card or an
            // HDD.
            boolean hasStorage = hasAdmin && (mModel.getDevice().getIsSupportSDCard()
                            || mModel.getDevice().getIsSupportHDD());

            ArrayList<HDDInfo> hddInfos = mModel.getDevice().getHDDList();
            // -1 marks that the HDD list was null. An empty list gives 0 and 0 with hasHDD false,
            // and two disks of 1000 and 500 capacity with 200 and 100 free give a total of 1500
            // and usable space of 300.
            long totalSize = -1;
            long usableSize = -1;
            boolean hasHDD = false;
            if (hddInfos != null)
            {
                hasHDD = hddInfos.size() > 0;
                totalSize = 0;
                usableSize = 0;
                for (HDDInfo hddInfo : hddInfos)
                {
                    totalSize += hddInfo.getHDDCapacity();
                    usableSize += hddInfo.getHDDFreeSpace();
                }
            }

            BaseBindInfoList baseBindInfoList = mModel.getDevice().getBasebindInfo();
            int numberOfDevices = 0;
            if (baseBindInfoList != null)
            {
                // The device count is the size of the binding list, and stays 0 when the base
                // reports no bind info.
                numberOfDevices = baseBindInfoList.getBindingList().size();
            }

            mView.refreshUiAfterLoading(hasStorage, usableSize, totalSize, hasHDD, numberOfDevices);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mView.setRetryLayoutAfterLoaded();
        }
    }

    @Override public String getDeviceName()
    {
        if (mModel.getDevice() == null)
        {
            return "";
        }
        else
        {
            return mModel.getDevice().getDeviceName();
        }
    }

    @Override public String getDeviceModel()
    {
        if (mModel.getDevice() == null)
        {
            return "";
        }
        else
        {
            return mModel.getDevice().getModel();
        }
    }

    @Override public String getDeviceImageUrl()
    {
        return mModel.getDeviceImageUrl();
    }

    /**
     * A missing device is treated as not being an IPC.
     */
    @Override public boolean getIsIpc()
    {
        if (mModel.getDevice() == null)
        {
            return false;
        }
        else
        {
            return mModel.getDevice().getIsIPCDevice();
        }
    }
}
