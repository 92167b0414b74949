/*
 * Runs the FTP settings screen: picks one of three model variants for the current device, forwards
 * the fragment's requests to it and relays the model's asynchronous CommonCallback results back to
 * FTPHomeFragment. The model is chosen once, in the constructor: IPC devices get the IPC model,
 * new NVRs get the new-NVR model, and every other device gets the old-NVR model. getData loads the
 * configuration. On success it refreshes the device, hands the list items to the view, rebinds the
 * toggle row and sets the Test button. changeToggleValue checks its preconditions in order, then
 * sends the enable change through whichever call the chosen model supports.
 */
package com.android.bc.remoteConfig.ftp;

import android.text.TextUtils;
import android.util.Log;

import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.CommonCallback;
import com.android.bc.remoteConfig.FTPConfigBean;

import java.util.List;

public class FTPHomePresenter implements FTPHomeContract.Presenter {
    private static final String TAG = "FTPHomePresenter";
    private FTPHomeFragment mView;
    private FTPHomeModel mModel;

    public FTPHomePresenter(FTPHomeFragment view) {
        mView = view;
        // The device type is read once here, so the model never changes for the life of this
        // presenter, even if the current global device changes later.
        if (GlobalAppManager.getInstance().getCurrentGlDevice().getIsIPCDevice()) {
            mModel = new FTPHomeIPCModel();
        } else if (GlobalAppManager.getInstance().getCurrentGlDevice().isNewNvr()) {
            mModel = new FTPHomeNewNvrModel();
        } else {
            mModel = new FTPHomeOldNvrModel();
        }
    }

    @Override
    public boolean getIsChannelEnable() {
        return mModel.isChannelEnable();
    }

    @Override
    public void getData() {
        // Both a device and a channel must be present. Otherwise the view is told the load failed
        // and no command is sent.
        if ((mModel.getDevice() != null) && (mModel.getChannel() != null)) {
            mModel.getData(new CommonCallback() {
                @Override
                public void sendCommandFail(int result) {
                    mView.loadFailed();
                }

                @Override
                public void sendCommandTimeOut() {
                    mView.loadFailed();
                }

                @Override
                public void resultCallbackFail(int result) {
                    mView.loadFailed();
                }

                @Override
                public void resultCallbackSuccess() {
                    Log.d(TAG, "resultCallbackSuccess()");
                    // The device is refreshed before the list items are read, so loadData and the
                    // toggle binding see the refreshed state.
                    mModel.refreshDevice();
                    mView.loadSuccess();
                    mView.loadData(mModel.getListItems());
                    bindToggleItem();
                    // The right-hand Test button is shown only when the model reports test
                    // support, and is explicitly hidden otherwise.
                    if (getIsShowTest()) {
                        mView.setRightTextView(true);
                    } else {
                        mView.setRightTextView(false);
                    }
                }
            });
        } else {
            mView.loadFailed();
        }
    }

    @Override
    public void removeAllCallback() {

    }

    @Override
    public void getFTPTestData() {
        mModel.sendFtpTestCommand(new CommonCallback() {
            @Override
            public void sendCommandFail(int result) {
                // A send failure and a timeout both pass the fixed code 450. A result failure
                // passes the device's own code, and success passes 200.
                mView.showAlterDialog(450);
            }

            @Override
            public void sendCommandTimeOut() {
                mView.showAlterDialog(450);
            }

            @Override
            public void resultCallbackFail(int result) {
                mView.showAlterDialog(result);
            }

            @Override
            public void resultCallbackSuccess() {
                mView.showAlterDialog(200);
            }
        });
    }

    @Override
    public List<Viewable> getListItems() {
        // The list is fetched before bindToggleItem runs, so the toggle handed to the view comes
        // from the model after it has built the list.
        List<Viewable> list = mModel.getListItems();
        bindToggleItem();
        return list;
    }

    @Override
    public List<Viewable> getListItemsClose() {
        List<Viewable> list = mModel.getListItemsClose();
        bindToggleItem();
        return list;
    }

    @Override
    public void changeToggleValue(boolean isOn) {
        // The guards run in order: missing config, then device open failure, then an empty server
        // when turning on. The first two report failure with setFtpFailed(true).
        if (mModel.isConfigNull()) {
            mView.setFtpFailed(true);
            return;
        }

        if (!mView.openDeviceAndRefreshUIBeforeSet(mModel.getDevice(), true)) {
            mView.setFtpFailed(true);
            return;
        }

        FTPConfigBean ftpConfig = mModel.getFtpConfigBean();
        // Only switching on with an empty server goes to the settings page instead of sending a
        // command. Switching off with an empty server, or any request with a null config, still
        // falls through to the command below.
        if ((null != ftpConfig) && TextUtils.isEmpty(ftpConfig.server) && isOn) {
            mView.setFtpFailed(false);
            mView.goSetFragment(true);
            return;
        }

        // New-NVR models use their own enable call, while IPC and old-NVR models use setFtpJni.
        // Both paths report through the same view success and failure methods.
        if (mModel instanceof FTPHomeNewNvrModel) {
            ((FTPHomeNewNvrModel)mModel).setFtpEnableJni(isOn, new CommonCallback() {
                @Override
                public void sendCommandFail(int result) {
                    mView.setFtpEnableFailed();
                }

                @Override
                public void sendCommandTimeOut() {
                    mView.setFtpEnableFailed();
                }

                @Override
                public void resultCallbackFail(int result) {
                    mView.setFtpEnableFailed();
                }

                @Override
                public void resultCallbackSuccess() {
                    mView.setFtpEnableSuccess();
                }
            });
        } else {
            mModel.setFtpJni(isOn, new CommonCallback() {
                @Override
                public void sendCommandFail(int result) {
                    mView.setFtpEnableFailed();
                }

                @Override
                public void sendCommandTimeOut() {
                    mView.setFtpEnableFailed();
                }

                @Override
                public void resultCallbackFail(int result) {
                    mView.setFtpEnableFailed();
                }

                @Override
                public void resultCallbackSuccess() {
                    mView.setFtpEnableSuccess();
                }
            });
        }
    }

    @Override
    public boolean getIsNewScheduleVersion() {
        return mModel.isNewScheduleVersion();
    }

    @Override
    public boolean getIsShowTest() {
        return mModel.isShowTest();
    }

    @Override
    public boolean getIsFTPOn() {
        // If the device supports a device-level FTP switch, its flag decides the result, even when
        // the channel flag differs. Otherwise the channel's enable state is used.
        if (mModel.getDevice().isSupportFtpEnable()) {
            return mModel.getDevice().isFtpEnable();
        }
        return getIsChannelEnable();
    }

    @Override
    public void setChannelEnable(boolean isEnable) {
        // This only updates the channel's cached FTP task flag. No command is sent to the device.
        mModel.getChannel().getChannelRemoteManager().getFtpTaskInfo().setIsEnable(isEnable);
    }

    @Override
    public void setDeviceEnable(boolean isEnable) {
        mModel.getDevice().setIsFtpEnable(isEnable);
    }

    @Override
    public void bindToggleItem() {
        mView.setToggleItem(mModel.getToggleItem());
        Log.d("bindToggleItem", "ToggleItem = " + mModel.getToggleItem());
    }

    @Override
    public boolean getIsNewNvr() {
        return mModel.getDevice().isNewNvr();
    }

    @Override
    public boolean getIsOldNvr() {
        // Old NVR means neither a new NVR nor an IPC, which is the same fallback the constructor
        // uses when choosing the model.
        return !mModel.getDevice().isNewNvr() && !mModel.getDevice().getIsIPCDevice();
    }

    @Override
    public boolean getIsIpc() {
        return mModel.mDevice.getIsIPCDevice();
    }
}
