/*
 * Loads and changes push-notification state for the device and channel that the global app manager
 * holds as current when the model is built. getData queues reads of the device-wide push switch
 * and the channel push task, opens the device, then runs the queued reads and reports one combined
 * result. openPush registers push with the server and stores the new flag in the database. For a
 * device that is neither IPC nor shared and whose switch is off, it then calls setPushEnable or
 * setPushTask. closePush posts server removal and a check of the stored flag, and
 * removeAllCallback cancels pending reads and the push-test subscription.
 */
package com.android.bc.remoteConfig.push;

import android.os.Bundle;
import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.MultiTaskUIHandler;
import com.android.bc.remoteConfig.BaseSaveCallback;
import com.android.bc.remoteConfig.CommonCallback;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

import java.util.List;

public class PushHomeModel implements PushHomeContract.Model {
    private static final String TAG = "RemoteNewPushHomeModel";

    private Device mDevice;
    private Channel mChannel;
    /**
     * Holds the latest push-test subscription so the next test, or removeAllCallback, can
     * unsubscribe it before another is registered.
     */
    private ICallbackDelegate mPushTestCallback;
    /**
     * A new handler is created on each getData call; removeAllCallback sets it to null, and the
     * open-success path checks for that before starting any task.
     */
    private MultiTaskUIHandler mMultiTaskUIHandler;

    /**
     * Device and channel are captured once here and either may be null, which isDeviceEmpty and
     * isChannelEmpty report; many methods below dereference them without checking.
     */
    public PushHomeModel() {
        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
    }

    @Override
    public void getData(final CommonCallback callback) {
        // This replaces any handler left by an earlier call without cancelling it.
        mMultiTaskUIHandler = new MultiTaskUIHandler();
        //获取推送开关
        if (isSupportPushEnable()) {
            // Returns false only when isFailedNoCallback flags the immediate send result, so the
            // task counts as started whenever the JNI call accepts the request.
            mMultiTaskUIHandler.addTask(BC_CMD_E.E_BC_CMD_GET_PUSH_ENABLE, mDevice, 8,
                    () -> {
                        int ret = mDevice.remoteGetPushEnableInfoJni();
                        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                            return false;
                        }
                        return true;
                    });
        }
        //获取推送任务
        if (isSupportPushTask()) {
            // Same pattern for the per-channel push task, sent through mChannel; if neither
            // feature is supported, the handler starts with no tasks queued.
            mMultiTaskUIHandler.addTask(BC_CMD_E.E_BC_CMD_GET_PUSH_TASK, mChannel, 8,
                    () -> {
                        int ret = mChannel.remoteGetPushTaskInfoJni();
                        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                            return false;
                        }
                        return true;
                    });
        }
        // The tasks above are only queued; they run once the device has opened, and an open error
        // or wrong password reports sendCommandFail(0) without running them.
        mDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                // removeAllCallback may have cleared the handler while the open was pending; in
                // that case the result is dropped and the caller is not notified.
                if (mMultiTaskUIHandler == null) {
                    return;
                }
                // start reports a single boolean covering every queued task, which becomes either
                // success or sendCommandFail(0).
                mMultiTaskUIHandler.start(isSuccess -> {
                    if (isSuccess) {
                        if (callback != null) {
                            callback.resultCallbackSuccess();
                        }
                    }else {
                        if (callback != null) {
                            callback.sendCommandFail(0);
                        }
                    }
                });
            }

            @Override
            public void onError(int sdkError) {
                if (callback != null) {
                    callback.sendCommandFail(0);
                }
            }

            @Override
            public void onWrongPassword() {
                if (callback != null) {
                    callback.sendCommandFail(0);
                }
            }
        });
    }

    @Override
    public void sendPushTestCommand(final CommonCallback mPushTestCommandCallback) {
        // Drops the previous subscription first so that repeated tests do not leave an older
        // listener writing into a callback.
        CMDSubscriptionCenter.unsubscribe(mPushTestCallback);
        // The assignment inside the argument list stores the new callback in mPushTestCallback at
        // the same moment it is passed for E_BC_CMD_PUSH_TEST.
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mDevice.sendRemotePushTest(mDevice.getDeviceHandle());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E bcDeviceStateE, int sdkError) {
                Utility.showErrorTag();
                // The SDK error is passed through, and the presenter shows it as the dialog code.
                mPushTestCommandCallback.sendCommandFail(sdkError);
            }
        }, BC_CMD_E.E_BC_CMD_PUSH_TEST, mPushTestCallback =new BaseSaveCallback() {
            @Override
            public void resultCallback(Object target, BC_RSP_CODE rspCode, Bundle commandParams) {
                // A timeout and any other non-OK code both end as sendCommandFail(0), so only an
                // OK reply reaches the bundle.
                if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == rspCode) {
                    Utility.showErrorTag();
                    mPushTestCommandCallback.sendCommandFail(0);
                    return;
                }
                if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                    Utility.showErrorTag();
                    mPushTestCommandCallback.sendCommandFail(0);
                    return;
                }
                if (commandParams == null || !commandParams.containsKey("PUSH_TEST_RESPONSE_KEY")) {
                    mPushTestCommandCallback.sendCommandFail(0);
                    return;
                }
                int ret;
                // The device result code is read from the bundle: 0 means success, and any other
                // value is forwarded, so for example 3 becomes resultCallbackFail(3).
                if ((ret = commandParams.getInt("PUSH_TEST_RESPONSE_KEY")) == 0) {
                    mPushTestCommandCallback.resultCallbackSuccess();
                } else {
                    mPushTestCommandCallback.resultCallbackFail(ret);
                }
            }
        }, 12);
    }

    @Override
    public void openPush(final CommonCallback mPushOpenCallBack) {
        // A missing device or a device without push support fails at once, before anything is
        // sent.
        if (mDevice == null) {
            Utility.showErrorTag();
            mPushOpenCallBack.sendCommandFail(0);
            return;
        }
        if (!mDevice.getIsSupportPush()) {
            Utility.showErrorTag();
            mPushOpenCallBack.sendCommandFail(0);
            return;
        }
        //send to sdk
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mDevice.addPushToServer(true);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E bcDeviceStateE, int sdkError) {
                Utility.showErrorTag();
                Log.d(TAG,"onFail: ret = " + sdkError);
                mPushOpenCallBack.sendCommandFail(0);
            }
        }, BC_CMD_E.E_BC_CMD_PUSH_ADD, (object, rspCode, commandParams) -> {
            // On OK, the push-on flag is set and the suggestion flag is cleared and saved to the
            // database before the follow-up step is chosen.
            if (BC_RSP_CODE.E_BC_RSP_OK == rspCode) {
                mDevice.setIsPushOn(true);
                mDevice.setPushSuggestOpenNextTime(false);
                GlobalAppManager.getInstance().updateDeviceInDB(mDevice);
                // IPC and shared devices are finished once registered; other devices also need
                // push turned on at device or channel level.
                if (mDevice.getIsIPCDevice() || mDevice.getIsShareDevice()) {
                    mPushOpenCallBack.resultCallbackSuccess();
                    return;
                }
                if (mDevice.isPushEnable()) {
                    mPushOpenCallBack.resultCallbackSuccess();
                } else {
                    // The device-wide switch is preferred, and per-channel tasks are used only
                    // when the switch is not supported.
                    if (mDevice.isSupportPushEnable()) {
                        setPushEnable(mPushOpenCallBack);
                    } else if (mDevice.isSupportPushTask()) {
                        setPushTask(mPushOpenCallBack);
                    }
                }
            } else {
                Utility.showErrorTag();
                //添加失败
                if (commandParams != null && commandParams.containsKey("PUSH_ADD_RESPONSE_KEY")) {
                    Log.d(TAG, "PUSH_ADD_RESPONSE_KEY = " + commandParams.getInt("PUSH_ADD_RESPONSE_KEY"));
                    mPushOpenCallBack.resultCallbackFail(commandParams.getInt("PUSH_ADD_RESPONSE_KEY"));
                } else {
                    mPushOpenCallBack.sendCommandFail(0);
                }
            }
        }, 8);
    }

    @Override
    public void setPushEnable(final CommonCallback mPushOpenCallBack) {
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mDevice.remoteSetPushEnableJni(true);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E bcDeviceStateE, int sdkError) {
                mPushOpenCallBack.sendCommandFail(0);
            }
        }, BC_CMD_E.E_BC_CMD_SET_PUSH_ENABLE, (object, rspCode, commandParams) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                Log.d(TAG, "set push enable fail");
                mPushOpenCallBack.sendCommandFail(0);
                return;
            }
            // Caches the new state on the device so that isPushEnable reads true without another
            // fetch.
            mDevice.setIsPushEnable(true);
            mPushOpenCallBack.resultCallbackSuccess();
            Log.d(TAG, "set push enable success");
        }, 8);
    }

    @Override
    public void setPushTask(final CommonCallback mPushOpenCallBack) {
        // Channels are handled in sorted order, skipping those whose video is reported lost by the
        // SDK.
        final List<Channel> channelList = mDevice.getChannelListSorted();
        if (channelList == null || channelList.size() <= 0) {
            return;
        }
        //一个一个请求吧
        for (int i = 0; i < channelList.size(); i++) {
            final Channel channel = channelList.get(i);
            if (channel.getIsVideoLostFromSDK()){
                continue;
            }
            // One request is sent per channel and each reply calls the callback on its own, so
            // three live channels can produce three success or failure calls.
            channel.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    return channel.remoteSetPushTaskOnlySetEnable(true);
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E bcDeviceStateE, int sdkError) {
                    mPushOpenCallBack.sendCommandFail(0);
                }
            }, BC_CMD_E.E_BC_CMD_SET_PUSH_TASK, (object, rspCode, commandParams) -> {
                if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                    Log.d(TAG, "set push task fail");
                    mPushOpenCallBack.sendCommandFail(0);
                    return;
                }
                mPushOpenCallBack.resultCallbackSuccess();
                Log.d(TAG, "set push task success");
            }, 8);
        }
    }

    @Override
    public void closePush(final CommonCallback callback) {
        Log.d(getClass().toString(), "(setPushOn) --- disable push");
        //1. remove push
        if (mDevice.getPushType() == 0) {
            if (mDevice.getPushUID() == null || mDevice.getPushUID().isEmpty()
                    || -1 == mDevice.getPushHandle() || mDevice.getPushUIDKey() == null
                    || mDevice.getPushUIDKey().isEmpty()) {
            } else {
                mDevice.post(() -> mDevice.UDPRemovePushFromServer(false));
            }
        } else if (mDevice.getIsHttpPushType()) {
            mDevice.post(() -> mDevice.HTTPRemovePushTokenFromServer(false));
        } else {
            Log.d(getClass().toString(), "(setPushOn) --- error device push type");
        }

        //2. disable push
        mDevice.post(() -> {
            if (!mDevice.getIsPushOn()) {
                GlobalAppManager.getInstance().updateDeviceInDB(mDevice);
                callback.resultCallbackSuccess();
            } else {
                callback.sendCommandFail(0);
            }
        });
    }

    @Override
    public boolean isDeviceEmpty() {
        return mDevice == null;
    }

    @Override
    public boolean isChannelEmpty() {
        return mChannel == null;
    }

    @Override
    public void removeAllCallback() {
        if (mMultiTaskUIHandler != null){
            // Cancelling and clearing the handler makes a pending open-success return without
            // starting tasks.
            mMultiTaskUIHandler.cancel();
            mMultiTaskUIHandler = null;
        }
        CMDSubscriptionCenter.unsubscribe(mPushTestCallback);
    }

    @Override
    public boolean isNewScheduleVersion() {
        // True only when the channel exists, its push-task info is loaded, and that info has a
        // nonzero XML version; a null channel or null info gives false.
        return mChannel != null && mChannel.getChannelRemoteManager().getPushTaskInfo() != null
                && mChannel.getChannelRemoteManager().getPushTaskInfo().getXmlVer() != 0;
    }

    @Override
    public boolean isSupportPushEnable() {
        return mDevice.isSupportPushEnable();
    }

    @Override
    public boolean isSupportPush() {
        return mDevice.getIsSupportPush();
    }

    @Override
    public boolean isPushOn() {
        return mDevice.getIsPushOn();
    }

    @Override
    public boolean isPushEnable() {
        return mDevice.isPushEnable();
    }

    @Override
    public boolean isPushTaskEnable() {
        // Reads cached task info without null checks, so the info must already be loaded, as
        // getData does for devices that support push tasks.
        return mChannel.getChannelRemoteManager().getPushTaskInfo().getIsEnable();
    }

    @Override
    public boolean isSupportPushTask() {
        return mDevice.isSupportPushTask();
    }

    @Override
    public boolean getPushEnable() {
        return mDevice.isPushEnable();
    }

    @Override
    public boolean isSupportAi() {
        return mChannel.getIsSupportAi();
    }

    @Override
    public boolean isSupportPushTest() {
        return mDevice.getIsSupportPushTest();
    }

    @Override
    public boolean isBatteryDevice() {
        return mDevice.isBatteryDevice();
    }

    @Override
    public boolean isIPC() {
        return mDevice.getIsIPCDevice();
    }

    @Override
    public boolean isNewNvr() {
        return mDevice.isNewNvr();
    }

    @Override
    public boolean isShareDevice() {
        return mDevice.getIsShareDevice();
    }

    @Override
    public Device getDevice() {
        return mDevice;
    }

    @Override
    public String getDeviceName() {
        return mDevice.getDeviceName();
    }

    @Override
    public String getChannelName() {
        return mChannel.getChannelName();
    }
}
