/*
 * Loads the data a base-station settings screen needs and runs reboot, restore and delete on the
 * device GlobalAppManager marks as current. getDataAndAbility either reports the setup wizard or,
 * once ability data exists, calls loadData. loadData queues the bind-info, storage and samba
 * queries in a MultiTaskUIHandler, opens the device and starts them. A 20-second timer reports
 * onTaskFinish(false) unless the task outcome or an open failure cancels it first. Reboot and
 * restore each keep one subscription delegate and replace it on every call. removeAllCallBack
 * removes the observer, tasks, timer and reboot subscription.
 */
package com.android.bc.base.model;

import android.text.TextUtils;
import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.base.contract.M2PCallback;
import com.android.bc.base.contract.RemoteBaseSettingGuideContract;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.CheckUpgradeBoardManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceObserver;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.MultiTaskUIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

import java.util.Timer;
import java.util.TimerTask;

//base settings
public class RemoteBaseSettingGuideModel extends RemoteBaseDataHelper implements RemoteBaseSettingGuideContract.Model {
    private static final String TAG = "RemoteBaseSettingGuideModel";
    private static final int ABILITY_CALLBACK = 0;
    private static final int GET_HDD_DATA = 1;
    private static final int GET_BASE_BIND_INFO = 2;
    private static final int GET_SAMBA_INFO = 3;
    /**
     * Captured once in the constructor, so every method works on this device even if the current
     * device changes later.
     */
    private final Device mSelGlobalDevice;
    private final Channel mSelGlobalChannel;
    /**
     * Only the most recent observer is kept, and it is the one removeAllCallBack deletes.
     */
    private DeviceObserver mDeviceObserver;
    private Timer mTimer;
    private ICallbackDelegate mRebootDelegate;
    private ICallbackDelegate mRestoreCallback;
    /**
     * Recreated on each loadData; removeAllCallBack sets it to null, which makes a later open
     * success skip starting the tasks.
     */
    private MultiTaskUIHandler mMultiTaskUIHandler;

    public RemoteBaseSettingGuideModel() {
        this.mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        this.mSelGlobalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
    }

    @Override
    public Device getDevice() {
        return mSelGlobalDevice;
    }

    @Override
    public boolean getIsSupportSamba() {
        if (mSelGlobalDevice == null) {
            return false;
        }
        // The device handle and a second argument of 0 go to the native query; with no device the
        // answer is false.
        return JniAPI.nativeGetSupportSamba(mSelGlobalDevice.getDeviceHandle(), 0);
    }

    @Override
    public String getDeviceImageUrl() {
        if (mSelGlobalDevice == null) return "";
        // Returns an empty string without a device; otherwise the device's image model name is
        // placed inside a fixed path.
        return "https://web-cdn.vendor.example/app/model-images/"
                + mSelGlobalDevice.getModelNameForImageUrl() + "/light_off.png";
    }

    @Override
    public void loginBase(Device.OpenResultCallback openResultCallback) {
        if (mSelGlobalDevice == null) {
            return;
        }
        // The open request runs on the device's own post queue rather than on the caller's thread.
        mSelGlobalDevice.post(() -> mSelGlobalDevice.openDeviceAsync(openResultCallback));
    }

    @Override
    public void getDataAndAbility(GetDataResultDelegate mDelegate) {
        if (mSelGlobalDevice == null) {
            return;
        }
        // A device that still shows the setup wizard gets only onSetupWizard: no data load,
        // observer or timer.
        if (mSelGlobalDevice.getIsShowSetupWizard()) {
            Log.d(getClass().getName(), "uninitialized");
            if (mDelegate != null) {
                mDelegate.onSetupWizard();
            }
            return;
        }

        // no ability last time, set observer and wait for ability callback
        if (!mSelGlobalDevice.isHasAbilityData()) {
            // The observer loads data on the first ability change and then removes itself, so
            // later changes do not reload. The timer started next ends the wait with
            // onTaskFinish(false) if that change never arrives.
            mDeviceObserver = new DeviceObserver() {
                @Override
                public void deviceAbilityChanged(Device device) {
                    loadData(mDelegate);
                    mSelGlobalDevice.deleteObserver(this);
                }

                @Override
                public void deviceLoginStateChanged(Device device) {

                }

                @Override
                public void deviceCameraStateChanged(Device device) {

                }
            };
            initTimer(mDelegate);
            mSelGlobalDevice.addObserver(mDeviceObserver);
            return;
        }

        loadData(mDelegate);

        // has data last time, load data first, then set observer and wait for another ability callback
        if (!mSelGlobalDevice.getIsEverHaveAbility()) {
            // This observer only removes itself when abilities change; the data has already been
            // loaded by the call above.
            mDeviceObserver = new DeviceObserver() {
                @Override
                public void deviceAbilityChanged(Device device) {
                    mSelGlobalDevice.deleteObserver(this);
                }

                @Override
                public void deviceLoginStateChanged(Device device) {

                }

                @Override
                public void deviceCameraStateChanged(Device device) {

                }
            };
            initTimer(mDelegate);
            mSelGlobalDevice.addObserver(mDeviceObserver);
        }
    }

    private void loadData(GetDataResultDelegate mDelegate) {
        if (mSelGlobalDevice == null) {
            return;
        }

        Log.d(getClass().toString(), "loadData: ");

        // A fresh handler on each load, so tasks queued by an earlier call are not reused.
        mMultiTaskUIHandler = new MultiTaskUIHandler();
        if (mSelGlobalDevice.getIsBaseStationDevice()) {
            // Each task's sender returns true when the request did not fail immediately. The
            // bind-info query is added only for base-station devices.
            mMultiTaskUIHandler.addTask(BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO,
                    mSelGlobalDevice, 8, () ->
                            !BC_RSP_CODE.isFailedNoCallback(mSelGlobalDevice.remoteGetBaseBindInfo()));
        }
        // The storage query is added only for admin users on devices that support an SD card or
        // HDD.
        boolean isShowStorage = mSelGlobalDevice.getHasAdminPermission() &&
                (mSelGlobalDevice.getIsSupportSDCard() || mSelGlobalDevice.getIsSupportHDD());
        if (isShowStorage) {
            mMultiTaskUIHandler.addTask(BC_CMD_E.E_BC_CMD_GET_HDD_CFG, mSelGlobalDevice, 20, () ->
                    !BC_RSP_CODE.isFailedNoCallback(mSelGlobalDevice.remoteGetHddJni()));
        }
        if (getIsSupportSamba()) {
            mMultiTaskUIHandler.addTask(BC_CMD_E.E_BC_CMD_GET_SMB_CFG, mSelGlobalDevice, 8, () ->
                    !BC_RSP_CODE.isFailedNoCallback(JniAPI.nativeGetSambaInfo(mSelGlobalDevice.getDeviceHandle())));
        }
        // Tasks start only after the device opens. An open error or a wrong password cancels the
        // timer and reports false without running any task.
        mSelGlobalDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                if (mMultiTaskUIHandler == null) {
                    return;
                }
                // When the handler finishes, the timeout is cancelled and start's success flag is
                // passed to the delegate.
                mMultiTaskUIHandler.start(isSuccess -> {
                    cancelTimer();
                    mDelegate.onTaskFinish(isSuccess);
                });
            }

            @Override
            public void onError(int errorCode) {
                cancelTimer();
                mDelegate.onTaskFinish(false);
            }

            @Override
            public void onWrongPassword() {
                cancelTimer();
                mDelegate.onTaskFinish(false);
            }
        });
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void removeAllCallBack() {
        if (mSelGlobalDevice != null) {
            mSelGlobalDevice.deleteObserver(mDeviceObserver);
        }
        // Cancelling and nulling the handler also stops a pending open success from starting
        // tasks.
        if (mMultiTaskUIHandler != null) {
            mMultiTaskUIHandler.cancel();
            mMultiTaskUIHandler = null;
        }
        cancelTimer();
        CMDSubscriptionCenter.unsubscribe(mRebootDelegate);
    }

    @Override
    public void rebootDevice(M2PCallback<Integer> rebootBaseStationCallback) {
        if (mSelGlobalDevice == null) {
            return;
        }
        // Replaces the previous reboot delegate. A non-OK response shows the error tag and reports
        // the code value; OK passes its own code value to onSuccess.
        CMDSubscriptionCenter.unsubscribe(mRebootDelegate);
        mRebootDelegate = (sender, rsp, extra) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != rsp) {
                Utility.showErrorTag();
                if (rebootBaseStationCallback != null) {
                    rebootBaseStationCallback.onFailed(rsp.getValue());
                }
                return;
            }

            if (rebootBaseStationCallback != null) {
                rebootBaseStationCallback.onSuccess(rsp.getValue());
            }
        };

        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mSelGlobalDevice.remoteRebootDeviceJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E errorState, int errorCode) {
                if (rebootBaseStationCallback != null) {
                    rebootBaseStationCallback.onFailed(errorCode);
                }
            }
        }, BC_CMD_E.E_BC_CMD_REBOOT, mRebootDelegate);
    }

    //remote restore base station
    @Override
    public void restoreDevice(M2PCallback<Integer> restoreBaseStationCallback) {
        CMDSubscriptionCenter.unsubscribe(mRestoreCallback);
        mRestoreCallback = (sender, rsp, extra) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != rsp
                    && BC_RSP_CODE.E_BC_RSP_TIMEOUT != rsp) {
                //If restore timeout, consider it a success
                Utility.showErrorTag();
                if (restoreBaseStationCallback != null) {
                    restoreBaseStationCallback.onFailed(rsp.getValue());
                }
                return;
            }

            // The error check runs before this sender check, so a failure from any sender still
            // reaches onFailed; only successes from other devices are ignored.
            if (sender != mSelGlobalDevice) {
                return;
            }

            if (mSelGlobalDevice != null) {
                // After 4000 ms the device is closed, its user set to "admin" with the device's
                // default password, and the change saved to the DB and SDK before success is
                // reported.
                mSelGlobalDevice.postDelayed(() -> {
                    mSelGlobalDevice.closeDevice();
                    mSelGlobalDevice.setUserName("admin");
                    mSelGlobalDevice.setPassword(mSelGlobalDevice.getDefaultPassword());
                    GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(mSelGlobalDevice);
                    if (restoreBaseStationCallback != null) {
                        restoreBaseStationCallback.onSuccess(rsp.getValue());
                    }
                }, 4000);
            }
        };

        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mSelGlobalDevice.remoteRestoreDeviceJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E errorState, int errorCode) {
                restoreBaseStationCallback.onFailed(errorCode);
            }
        }, BC_CMD_E.E_BC_CMD_RESTORE, mRestoreCallback);
    }

    @Override
    public void deleteDevice() {
        // If an urgent upgrade file path is saved, the flag and path are cleared and the upgrade
        // manager may delete the file; then the device is removed from the DB and device manager.
        String picPath = mSelGlobalDevice.getUrgentUploadUpdateFilePath();
        if (!TextUtils.isEmpty(picPath)) {
            mSelGlobalDevice.isUrgentUpdateAvailable = false;
            mSelGlobalDevice.saveUrgentUploadUpdateFilePath("", false);
            CheckUpgradeBoardManager.getInstance().deleteUrgentUploadFileIfUseless(picPath);
        }
        //delete from DB and device manager
        GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(mSelGlobalDevice.getDeviceId());
    }

    /**
     * Reports onTaskFinish(false) after 20000 ms unless cancelled first. The task runs on the
     * Timer's own background thread, not on the UI thread.
     */
    private void initTimer(GetDataResultDelegate delegate) {
        mTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                delegate.onTaskFinish(false);
                mTimer.cancel();
            }
        };
        mTimer.schedule(task, 20000);
    }

    /**
     * onSetupWizard is for uninitialized devices. onTaskFinish carries the load outcome, and is
     * false on timeout, open error or wrong password.
     */
    public interface GetDataResultDelegate {

        void onSetupWizard();

        void onTaskFinish(boolean isSuccess);
    }
}
