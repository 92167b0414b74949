/*
 * Applies one batch of per-channel alarm action changes (push, record, audio or buzzer, email) to
 * devices and reports progress per channel and for the whole batch. startSetActions stores the
 * item list and a listener, then actualSetActions resets a MultiTaskStateMonitor and picks a path
 * for each item: device-level enable commands for new NVRs, a read-then-write of the motion
 * detector or of the RF/PIR alarm config, or separate task commands, plus a push change. Each
 * command first registers a task uid with the monitor, and its callback marks that uid succeeded,
 * failed or timed out. Callbacks are kept in setCallbackList by uid so a repeated command drops
 * the older one, and recycle unsubscribes them. Monitor updates are mapped back to a channel
 * through the uid and sent to the listeners, and the all-finished event ends the batch.
 */
package com.android.bc.deviceList;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.android.bc.BuildConfig;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds shared per-batch state, so one instance runs one batch at a time: a new startSetActions
 * replaces mItemActions and resets the monitor for everything already in flight.
 */
public class ActionGroupSetTask {
    private static final String TAG = "ActionGroupSetTask";
    /**
     * The two multipliers pack device id, channel id and action into one int uid; see getTaskUid
     * for a worked value.
     */
    public static final int CHANNEL_ID_TYPE = 100;
    public static final int DEVICE_ID_TYPE = 10000;
    /**
     * Action codes form the lowest two digits of a task uid, so they must stay below
     * CHANNEL_ID_TYPE for getChannelByUid to decode the channel.
     */
    public static final int ACTION_EMAIL = 1;
    public static final int ACTION_AUDIO = 2;
    public static final int ACTION_RECORD = 3;
    public static final int ACTION_PUSH = 4;

    /**
     * Task uid to the callback last registered for it; before a new command on the same uid the
     * old callback is unsubscribed and replaced.
     */
    private final Map<Integer, ICallbackDelegate> setCallbackList = new HashMap<>();
    /**
     * Device push id (getDevicePushTaskId) to a marker, so only the first channel of a device
     * starts a push change in a batch; synchronized and cleared at each batch start.
     */
    private final Map<Integer, Integer> mDevicePushMultiTaskState = Collections.synchronizedMap(new HashMap<Integer,
            Integer>());
    /**
     * Latest push-add callback; each enabling setPush overwrites it, and setCallbackList holds the
     * same object under the push uid for recycle.
     */
    private ICallbackDelegate mPushOpenCallback;

    /**
     * Listeners accumulate across startSetActions calls and are only emptied when the batch
     * finishes or recycle runs.
     */
    private final List<SetResultListener> mSetResultListenerList = new ArrayList<>();

    /**
     * Source-only marker on int action parameters; it adds no check of its own and is not kept in
     * the class file.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionType {}

    /**
     * One row of the batch: a channel and a desired state per action, where 1 turns the action on,
     * 2 turns it off, and any other value leaves it as the device has it.
     */
    public static class ItemAction {
        public Channel channel;
        public int pushState;
        public int recordState;
        public int audioState;
        public int emailState;
        public ItemAction(Channel channel, int pushState, int recordState, int audioState, int emailState) {
            this.channel = channel;
            this.pushState = pushState;
            this.recordState = recordState;
            this.audioState = audioState;
            this.emailState = emailState;
        }

        /**
         * True only when none of the four states is 1 or 2; for example (0, 0, 0, 0) gives true,
         * while pushState 2 with the rest 0 gives false.
         */
        public boolean isAllActionNotSet() {
            return !(1 == pushState || 2 == pushState
                    || 1 == recordState || 2 == recordState
                    || 1 == audioState || 2 == audioState
                    || 1 == emailState || 2 == emailState);
        }

        // Only 1 (turn on) and 2 (turn off) count as a configured action.
        public boolean isActionNotSet(int actionState) {
            return 1 != actionState && 2 != actionState;
        }
    }

    /**
     * publicSetStateInfo carries the code from getChannelLoadState: 1, 2 or 3.
     */
    public interface SetResultListener {
        /**
         * This method will be triggered when the progress of any set task is changed.
         * @param channel This param tell the view which item to update
         * @param publicSetStateInfo This param tell the view the load state of the channel's set actions
         */
        void onUpdated(Channel channel, int publicSetStateInfo);

        /**
         * This method will be triggered when set task finished.
         * @param isSuccess if set actions finished with success
         */
        void onSetFinish(boolean isSuccess);
    }

    /**
     * Current batch; getChannelByUid searches it to turn monitor task ids back into channels, so
     * it must hold the batch's channels until the monitor stops reporting.
     */
    private List<ItemAction> mItemActions = new ArrayList<>();
    /**
     * Tracks every started task uid of the batch and raises the update and all-finished events
     * that drive the listeners.
     */
    final MultiTaskStateMonitor mMultiTaskStateMonitor = new MultiTaskStateMonitor();

    /**
     * This method will start to set actions for specific list of devices.
     * @param itemActionList specific list
     * @param setResultListener This listener notify UI to update callback method for get/set action of specific list.
     */
    public void startSetActions(List<ItemAction> itemActionList, SetResultListener setResultListener) {
        // A null list or listener leaves the batch untouched: nothing is stored and no command is
        // sent.
        if (null == itemActionList || null == setResultListener) {
            Log.e(this.getClass().getName(), "(setActions) --- null == itemActionList || null == setResultListener");
            return;
        }
        // The listener is added, not swapped in, so listeners from earlier calls still receive
        // this batch's events.
        mSetResultListenerList.add(setResultListener);
        mItemActions = itemActionList;
        actualSetActions();
    }

    /**
     * Unsubscribes every stored callback with the single-argument overload; the map keeps its
     * entries, so a later command on a same uid still finds and unsubscribes the old one.
     */
    public void recycle() {
        if (null != mSetResultListenerList) {
            mSetResultListenerList.clear();
        }
        if (null != setCallbackList) {
            // Iterates all stored callbacks, including setup reads and push-add callbacks, not
            // only the final set results.
            for (Map.Entry<Integer, ICallbackDelegate> taskUidValueSet : setCallbackList.entrySet()) {
                CMDSubscriptionCenter.unsubscribe(taskUidValueSet.getValue());
            }
        }
    }

    /**
     * Builds and starts the batch; the monitor listener is installed before any task is started so
     * every later state change reaches the listeners.
     */
    private void actualSetActions() {
        // Resets the monitor and the per-device push markers so tasks and dedup entries from an
        // earlier batch do not mix with this one.
        mMultiTaskStateMonitor.init();
        mDevicePushMultiTaskState.clear();
        // The listener turns each task change into a per-channel load state and ends the batch
        // once the monitor reports that all tasks are done.
        mMultiTaskStateMonitor.setMultiTaskUpdateListener(new MultiTaskStateMonitor.MultiTaskUpdateListener() {
            @Override
            public void onMultiTasksUpdated(
                    int taskId,
                    int taskState,
                    Map<Integer, Integer> currentTaskStateMap) {

                Log.d(this.getClass().getName(), "fortest (onMultiTasksUpdated) --- " + "taskId = "
                        + taskId + " taskState = " + taskState);
                if (null == mSetResultListenerList) {
                    Log.e(this.getClass().getName(), "(onMultiTasksUpdated) --- mSetResultListenerList is null");
                    return;
                }

                if (null == mItemActions) {
                    Log.d(this.getClass().getName(), "fortest (onMultiTasksUpdated) --- null == mItemActions");
                    return;
                }

                // Decodes the device and channel from the uid and finds the matching item; uids
                // for channels not in mItemActions are dropped silently.
                final Channel channelByUid = getChannelByUid(taskId);
                if (null == channelByUid) {
                    Log.e(this.getClass().getName(), "fortest (onMultiTasksUpdated) --- channelByUid is null");
                    return;
                }

                // The state is computed here, off the UI post, from the monitor's map as it was at
                // this update.
                final int channelLoadState = getChannelLoadState(channelByUid, currentTaskStateMap);

                // Each listener gets the channel and its code through UIHandler.post.
                UIHandler.post(() -> {
                    for (SetResultListener setResultListener : mSetResultListenerList) {
                        setResultListener.onUpdated(channelByUid, channelLoadState);
                    }
                });
            }

            // Unlike onUpdated, these calls are not posted through UIHandler; listeners run on the
            // thread that delivers the final task result.
            @Override
            public void onMultiTasksAllFinish(boolean isSuccess, HashMap<Integer, Boolean> currentTaskStateMap) {
                for (SetResultListener setResultListener : mSetResultListenerList) {
                    setResultListener.onSetFinish(isSuccess);
                }
                mSetResultListenerList.clear();
                // Ends the batch by unsubscribing every stored command callback so late replies
                // cannot mark tasks of a later batch.
                recycle();
            }
        });

        // Items whose channel or device is null are skipped, so they start no task and never count
        // toward completion.
        for (ItemAction itemAction : mItemActions) {
            Channel channel = itemAction.channel;
            if (null == channel || null == channel.getDevice()) {
                continue;
            }

            Device device = channel.getDevice();
            // New NVRs use device-level enable flags and no read-modify-write; each enable method
            // itself ignores states other than 1 and 2.
            if (device.isNewNvr()) {
                // NVR channels.
                if (channel.getDevice().getIsSupportPush()) {
                    if (itemAction.isActionNotSet(itemAction.pushState)) {
                    } else {
                        setPush(channel, itemAction.pushState);
                    }
                }

                // Email, record and buzzer enables are sent with 200, 400 and 800 ms delays inside
                // their methods, so they reach the device in that order.
                if (device.isSupportEmailEnable()) {
                    setEmailEnable(device, channel, itemAction.emailState);
                }

                if (device.isSupportRecordEnable()) {
                    setRecordEnable(device, channel, itemAction.recordState);
                }

                if (device.isSupportBuzzerEnable()) {
                    setBuzzerEnable(device, channel, itemAction.audioState);
                }
            } else {
                // Not NvrChannels.
                boolean isSetByMd = isSetByMd(channel);
                // A channel with motion support that isSetByMd rejects can still go through the
                // PIR path when the device supports PIR config.
                boolean isSetByPir = channel.getDevice().getIsSupportPirCfg();
                boolean isSupportRecordSchedule = channel.getDevice().getIsSupportRecordScheduleConfig();
                // The motion write covers audio and email only; record goes separately through the
                // record schedule command when supported.
                if (isSetByMd) {
                    getAndSetMdActions(itemAction);
                    if (isSupportRecordSchedule) {
                        if (itemAction.isActionNotSet(itemAction.recordState)) {
                        } else {
                            setRecordTask(channel, itemAction.recordState);
                        }
                    }
                } else if (isSetByPir) {
                    // The RF write carries audio, push, email and record together, so no separate
                    // record, audio or email command is sent here.
                    getAndSetPirActions(itemAction);
                } else {
                    // No detector path: record, audio and email each go out as their own task
                    // command, each only when the device or channel supports it.
                    if (isSupportRecordSchedule) {
                        if (itemAction.isActionNotSet(itemAction.recordState)) {
                        } else {
                            setRecordTask(channel, itemAction.recordState);
                        }
                    }

                    // Both audio schedule and audio task enable must be supported;
                    // setAudioTaskEnable checks task enable again itself.
                    if (channel.getIsSupportAudioAlarmSchedule()
                            && channel.getIsSupportAudioTaskEnable()) {
                        if (itemAction.isActionNotSet(itemAction.audioState)) {
                        } else {
                            setAudioTaskEnable(channel, itemAction.audioState);
                        }
                    }

                    if (channel.getDevice().isSupportEmailTask()) {
                        if (itemAction.isActionNotSet(itemAction.emailState)) {
                        } else {
                            setEmailTask(channel, itemAction.emailState);
                        }
                    }
                }

                // Push is applied on every non-NVR path after the detector or task commands;
                // setPush dedups per device, so a multichannel device changes push once.
                if (channel.getDevice().getIsSupportPush()) {
                    if (itemAction.isActionNotSet(itemAction.pushState)) {
                    } else {
                        setPush(channel, itemAction.pushState);
                    }
                }
            }
        }
    }

    /**
     * Sends the device buzzer flag for an NVR item; state 1 sends true, 2 sends false, and any
     * other state returns before a task is started.
     */
    private void setBuzzerEnable(Device device, Channel channel, int isConfiguredState) {
        if (null == channel) {
            return;
        }

        // Returning here, before startMonitoringTask, keeps an unset action out of the monitor so
        // it cannot hold up completion.
        if (1 != isConfiguredState && 2 != isConfiguredState) {
            return;
        }

        final boolean isOn = (1 == isConfiguredState);

        // Same uid as the audio task, so setCallbackList keeps one audio callback per channel
        // whichever path issued it.
        int taskUid = getTaskUid(channel, ACTION_AUDIO);
        mMultiTaskStateMonitor.startMonitoringTask(taskUid);

        // Drops an older callback on this uid so two subscriptions cannot both report on one task.
        if (setCallbackList.containsKey(taskUid)) {
            CMDSubscriptionCenter.unsubscribe(channel, setCallbackList.get(taskUid));
            setCallbackList.remove(taskUid);
        }

        // Any non-OK reply, timeout included, marks the task failed here; the record and email
        // enables report a timeout separately.
        ICallbackDelegate successCallback = (cmd, rspCode, param) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                mMultiTaskStateMonitor.taskFailed(taskUid);
                return;
            }

            Log.d(TAG, "successCallback: setBuzzerEnable");
            mMultiTaskStateMonitor.taskSucceeded(taskUid);
        };
        setCallbackList.put(taskUid, successCallback);

        // Waits 800 ms before queuing the command; onFail covers commands that fail to go out, the
        // callback covers the device reply.
        device.postDelayed(() -> device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                Log.d(TAG, "sendCommand: setBuzzerEnable enable = " + isOn);
                return device.remoteSetBuzzerEnable(isOn);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E bc_device_state_e, int mppErrorCode) {
                Log.d(TAG, "onFail: setBuzzerEnable");
                mMultiTaskStateMonitor.taskFailed(taskUid);
            }
        }, BC_CMD_E.E_BC_CMD_SET_BUZZER_ENABLE, successCallback), 800);
    }

    /**
     * Device-level record enable for an NVR item, following the same steps as setBuzzerEnable with
     * the record uid and a 400 ms delay.
     */
    private void setRecordEnable(Device device, Channel channel, int isConfiguredState) {
        if (null == channel) {
            return;
        }

        if (1 != isConfiguredState && 2 != isConfiguredState) {
            return;
        }

        final boolean isOn = (1 == isConfiguredState);

        int taskUid = getTaskUid(channel, ACTION_RECORD);
        mMultiTaskStateMonitor.startMonitoringTask(taskUid);

        if (setCallbackList.containsKey(taskUid)) {
            CMDSubscriptionCenter.unsubscribe(channel, setCallbackList.get(taskUid));
            setCallbackList.remove(taskUid);
        }

        // A timeout reply is reported to the monitor as a timeout, other non-OK codes as failures
        // and OK as success.
        ICallbackDelegate successCallback = (cmd, rspCode, param) -> {
            if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == rspCode) {
                mMultiTaskStateMonitor.taskTimeout(taskUid);
                return;
            }

            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                mMultiTaskStateMonitor.taskFailed(taskUid);
                return;
            }

            Log.d(TAG, "successCallback: remoteSetRecordEnableJni");
            mMultiTaskStateMonitor.taskSucceeded(taskUid);
        };
        setCallbackList.put(taskUid, successCallback);


        // The 400 ms delay places this command between the email enable at 200 ms and the buzzer
        // enable at 800 ms.
        device.postDelayed(() -> device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                Log.d(TAG, "sendCommand: remoteSetRecordEnableJni enable = " + isOn);
                return device.remoteSetRecordEnableJni(isOn);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E bc_device_state_e, int mppErrorCode) {
                Log.d(TAG, "onFail: remoteSetRecordEnableJni");
                mMultiTaskStateMonitor.taskFailed(taskUid);
            }
        }, BC_CMD_E.E_BC_CMD_SET_RECORD_ENABLE, successCallback), 400);
    }

    /**
     * Device-level email enable for an NVR item, on the email uid with a 200 ms delay, and the
     * first of the three delayed enables to go out.
     */
    private void setEmailEnable(Device device, Channel channel, int isConfiguredState) {
        if (null == channel) {
            return;
        }

        if (1 != isConfiguredState && 2 != isConfiguredState) {
            return;
        }

        final boolean isOn = (1 == isConfiguredState);

        int taskUid = getTaskUid(channel, ACTION_EMAIL);
        mMultiTaskStateMonitor.startMonitoringTask(taskUid);

        if (setCallbackList.containsKey(taskUid)) {
            CMDSubscriptionCenter.unsubscribe(channel, setCallbackList.get(taskUid));
            setCallbackList.remove(taskUid);
        }

        ICallbackDelegate successCallback = (cmd, rspCode, param) -> {
            if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == rspCode) {
                mMultiTaskStateMonitor.taskTimeout(taskUid);
                return;
            }

            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                mMultiTaskStateMonitor.taskFailed(taskUid);
                return;
            }

            Log.d(TAG, "successCallback: remoteSetRecordEnableJni");
            mMultiTaskStateMonitor.taskSucceeded(taskUid);
        };
        setCallbackList.put(taskUid, successCallback);


        // Command id E_BC_CMD_SET_EMAIL_ENABLE ties the device reply to this callback.
        device.postDelayed(() -> device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                Log.d(TAG, "sendCommand: remoteSetEmailEnableInfoJni enable = " + isOn);
                return device.remoteSetEmailEnableInfoJni(isOn);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E bc_device_state_e, int mppErrorCode) {
                Log.d(TAG, "onFail: setEmailEnable");
                mMultiTaskStateMonitor.taskFailed(taskUid);
            }
        }, BC_CMD_E.E_BC_CMD_SET_EMAIL_ENABLE, successCallback), 200);
    }

    // When users choose to open push, we need to open device push also.
    final void openPushEnable(Device device, Channel channel, int isConfiguredState) {
        // Only runs after a successful push add in setPush, which passes 1.
        if (null == channel) {
            return;
        }

        if (1 != isConfiguredState && 2 != isConfiguredState) {
            return;
        }

        // Always sends true, since this only turns device push on after the app-side push has been
        // added.
        final boolean isOn = true;

        // Sent without a reply callback and with an empty onFail, so it starts no monitor task and
        // its result never affects the batch.
        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                Log.d(getClass().toString(), "actualSetActions: openPushEnable  ");
                return device.remoteSetPushEnableJni(isOn);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E bc_device_state_e, int mppErrorCode) {
            }
        }, BC_CMD_E.E_BC_CMD_SET_PUSH_ENABLE, null);

    }

    /**
     * Sums all tasks of one channel into a code: 1 if any of its tasks has state 0, else 3 if any
     * has -1 or -2, else 2. Null input gives 3.
     */
    private int getChannelLoadState(Channel channel, Map<Integer, Integer> currentTaskStateMap) {
        if (null == channel || null == currentTaskStateMap) {
            return 3;
        }

        boolean isOneFinished = false;
        boolean isOneError = false;
        // Every uid in the map is decoded, and only those that resolve to this same Channel object
        // are counted.
        for (Map.Entry<Integer, Integer> taskUidStateSet : currentTaskStateMap.entrySet()) {

            if (channel != getChannelByUid(taskUidStateSet.getKey())) {
                continue;
            }

            // Breaking on the first 0 makes a 0 win over errors in any order; for states {-1, 0}
            // the result is 1, for {-1, 5} it is 3.
            if (0 == taskUidStateSet.getValue()) {
                isOneFinished = true;
                break;
            } else if (-1 == taskUidStateSet.getValue()
                    || -2 == taskUidStateSet.getValue()) {
                isOneError = true;
            }
        }

        // With no 0 and no -1 or -2 among the channel's tasks, for example only a state 5, the
        // result is 2.
        if (isOneFinished) {
            return 1;
        }

        if (isOneError) {
            return 3;
        }

        return 2;
    }

    /**
     * Motion support selects the motion path, except on IPC devices that support email tasks: for
     * example an IPC with motion and email-task support returns false.
     */
    private boolean isSetByMd(Channel channel) {
        boolean isSetByMd = channel.getIsSupportMotion();

        if (isSetByMd) {
            if (channel.getDevice().getIsIPCDevice()) {
                isSetByMd = !channel.getDevice().isSupportEmailTask();
            }
        }

        return isSetByMd;
    }

    /**
     * Reads the device RF alarm config and then writes it back with the item's choices; the three
     * tasks started here are settled together by taskRfActionsResult.
     */
    private void getAndSetPirActions(ItemAction itemAction) {
        if (null == itemAction || null == itemAction.channel) {
            return;
        }

        Channel channel = itemAction.channel;
        Device device = channel.getDevice();

        if(null == device){
            return;
        }

        // Nothing to change means no read, no write and no tasks for this channel.
        if (itemAction.isAllActionNotSet()) {
            return;
        }

        // Email, audio and record tasks are all started before the read, so a failed read or write
        // fails all three at once.
        mMultiTaskStateMonitor.startMonitoringTask(getTaskUid(channel, ACTION_EMAIL));
        mMultiTaskStateMonitor.startMonitoringTask(getTaskUid(channel, ACTION_AUDIO));
        mMultiTaskStateMonitor.startMonitoringTask(getTaskUid(channel, ACTION_RECORD));

        // The read callback and later the write callback share the audio uid, so the write
        // replaces the read's entry in setCallbackList.
        int taskUid = getTaskUid(channel, ACTION_AUDIO);

        if (setCallbackList.containsKey(taskUid)) {
            CMDSubscriptionCenter.unsubscribe(channel.getDevice(), setCallbackList.get(taskUid));
            setCallbackList.remove(taskUid);
        }

        // Only an OK read continues to setRfActions; any other code fails the channel's three RF
        // tasks.
        ICallbackDelegate getResultCallback = (cmd, rspCode, param) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                taskRfActionsResult(channel, false);
                return;
            }

            setRfActions(itemAction);
        };
        setCallbackList.put(taskUid, getResultCallback);

        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // The GET result decides the fallback values setRfActions uses for actions left
                // unset.
                return device.remoteGetRfAlarmCfgJni(0);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E bc_device_state_e, int mppErrorCode) {
                taskRfActionsResult(channel, false);
            }
        }, BC_CMD_E.E_BC_CMD_GET_RF_CFG, getResultCallback);
    }

    /**
     * Reads the motion detector of the channel and writes it back with audio and email changed;
     * record is not part of this write.
     */
    private void getAndSetMdActions(ItemAction itemAction) {
        if (null == itemAction || null == itemAction.channel) {
            return;
        }

        Channel channel = itemAction.channel;
        // Push is counted here, so a push-only item still triggers the read and write, and the
        // write then keeps the device's current push flag.
        boolean isNeedSet = !itemAction.isActionNotSet(itemAction.audioState)
                || !itemAction.isActionNotSet(itemAction.emailState)
                || !itemAction.isActionNotSet(itemAction.pushState);

        if (!isNeedSet) {
            return;
        }

        Log.d(this.getClass().getName(),
                "fortest (getAndSetMdActions) --- "
                        + channel.getChannelId() + channel.getDeviceId() + channel.getChannelName());

        // Only email and audio tasks are started; taskMdActionsResult settles exactly these two.
        mMultiTaskStateMonitor.startMonitoringTask(getTaskUid(channel, ACTION_EMAIL));
        mMultiTaskStateMonitor.startMonitoringTask(getTaskUid(channel, ACTION_AUDIO));

        int taskUid = getTaskUid(channel, ACTION_AUDIO);

        if (setCallbackList.containsKey(taskUid)) {
            CMDSubscriptionCenter.unsubscribe(channel, setCallbackList.get(taskUid));
            setCallbackList.remove(taskUid);
        }

        // An OK read continues to setMdActions, any other code fails both tasks.
        ICallbackDelegate getResultCallback = (cmd, rspCode, param) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                taskMdActionsResult(channel, false);
                return;
            }

            setMdActions(itemAction);
        };
        setCallbackList.put(taskUid, getResultCallback);

        channel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return channel.remoteGetMotionJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E bc_device_state_e, int mppErrorCode) {
                taskMdActionsResult(channel, false);
            }
        }, BC_CMD_E.E_BC_CMD_GET_MOTION, getResultCallback);
    }

    /**
     * Writes the motion detector back; runs only from the read callback after an OK reply.
     */
    private void setMdActions(ItemAction itemAction) {
        if (null == itemAction || null == itemAction.channel) {
            return;
        }

        Channel channel = itemAction.channel;

        // Re-registers under the audio uid, replacing the read callback stored by
        // getAndSetMdActions.
        int taskUid = getTaskUid(channel, ACTION_AUDIO);

        if (setCallbackList.containsKey(taskUid)) {
            CMDSubscriptionCenter.unsubscribe(channel, setCallbackList.get(taskUid));
            setCallbackList.remove(taskUid);
        }

        ICallbackDelegate setResultCallback = (cmd, rspCode, param) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                taskMdActionsResult(channel, false);
                return;
            }
            taskMdActionsResult(channel, true);
        };
        setCallbackList.put(taskUid, setResultCallback);

        channel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                final MDetector mdDetectorFromDevice = channel.getChannelRemoteManager().getMDDetector();
                // The detector is read inside sendCommand, so it reflects the channel's state when
                // the command is sent, not when it was queued.
                final MDetector mdDetector = (MDetector) mdDetectorFromDevice.clone();

                boolean isAudioOpen = mdDetectorFromDevice.getIsAudioWarning();
                boolean isPushOpen = mdDetectorFromDevice.getIsSendPush();
                boolean isEmailOpen = mdDetectorFromDevice.getIsSendEmail();

                // States 1 and 2 override the read value, any other state keeps it: read audio
                // true with audioState 2 writes false.
                if (itemAction.audioState == 1) {
                    isAudioOpen = true;
                } else if (itemAction.audioState == 2) {
                    isAudioOpen = false;
                }

                if (itemAction.emailState == 1) {
                    isEmailOpen = true;
                } else if (itemAction.emailState == 2) {
                    isEmailOpen = false;
                }

                mdDetector.setIsAudioWarning(isAudioOpen);
                mdDetector.setIsSendEmail(isEmailOpen);
                // The push flag written is the one read from the device; pushState does not change
                // it in this write.
                mdDetector.setIsSendPush(isPushOpen);

                return channel.remoteSetMotionJni(mdDetector);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E bc_device_state_e, int mppErrorCode) {
                taskMdActionsResult(channel, false);
            }
        }, BC_CMD_E.E_BC_CMD_SET_MOTION, setResultCallback);
    }

    /**
     * Builds the RF alarm values from the item, falling back to the device's cached detector for
     * every action left unset, then sends the full config.
     */
    private void setRfActions(ItemAction itemAction) {
        if (null == itemAction || null == itemAction.channel) {
            return;
        }

        Channel channel = itemAction.channel;

        int taskUid = getTaskUid(channel, ACTION_AUDIO);

        if (setCallbackList.containsKey(taskUid)) {
            CMDSubscriptionCenter.unsubscribe(channel.getDevice(), setCallbackList.get(taskUid));
            setCallbackList.remove(taskUid);
        }

        Device device = channel.getDevice();
        // Runs only after an OK RF read, so the cached detector is taken once that read has been
        // answered.
        final RFDetector detector = channel.getDevice().getRFDetector();
        final boolean isAudioOn;
        final boolean isPushOn;
        final boolean isEmailOn;
        final boolean isRecordOn;
        final boolean isPirEnable;

        // Each of the four flags follows the same rule: 1 gives true, 2 gives false, any other
        // state keeps the detector's current value.
        if (1 == itemAction.audioState) {
            isAudioOn = true;
        } else if (2 == itemAction.audioState) {
            isAudioOn = false;
        } else {
            isAudioOn = detector.getIsAudioWarning();
        }

        if (1 == itemAction.pushState) {
            isPushOn = true;
        } else if (2 == itemAction.pushState) {
            isPushOn = false;
        } else {
            isPushOn = detector.getIsSendPush();
        }

        if (1 == itemAction.emailState) {
            isEmailOn = true;
        } else if (2 == itemAction.emailState) {
            isEmailOn = false;
        } else {
            isEmailOn = detector.getIsSendEmail();
        }

        if (1 == itemAction.recordState) {
            isRecordOn = true;
        } else if (2 == itemAction.recordState) {
            isRecordOn = false;
        } else {
            isRecordOn = detector.getIsRecord();
        }

        // Any action on forces the alarm enabled; with all four off the current enable is kept, so
        // audio 1 with the rest off gives true, while all four 2 keeps detector.getIsEnable().
        if (isAudioOn || isPushOn || isEmailOn || isRecordOn) {
            isPirEnable = true;
        } else {
            isPirEnable = detector.getIsEnable();
        }

        // The callback object carries the values sent so that setRfActionsResult can apply them to
        // the cached detector after an OK reply.
        ICallbackDelegate setResultCallback = new ActionGroupSetTaskCallback(this, channel, detector,
                isPirEnable, isAudioOn, isPushOn, isEmailOn, isRecordOn);
        setCallbackList.put(taskUid, setResultCallback);

        // Fields not chosen by the item (copyTo, rfid, invalid, time table, sensitivity,
        // false-alarm reduction) are sent as the detector holds them.
        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return device.remoteSetRfAlarmCfgJni(
                        detector.isCopyTo(), // copyTo
                        detector.getRfId(),  // rfid
                        isPirEnable,                  // enable
                        detector.getInvalid(),// invalid
                        isAudioOn,                  // audio
                        isPushOn,                  // push
                        isEmailOn,                  // email
                        isRecordOn,                  // record
                        detector.getTimeTable(),         // timeTable
                        detector.getSensitivityMode(),   // sensitivityMode
                        detector.getSensitivityValue(),  // sensitivityValue
                        detector.isReduceFalseAlarm()  // reduceFalseAlarm
                );
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E bc_device_state_e, int mppErrorCode) {
                taskRfActionsResult(channel, false);
            }
        }, BC_CMD_E.E_BC_CMD_SET_RF_CFG, setResultCallback);
    }

    /**
     * Result of the RF alarm write of setRfActions, with the values that were sent.
     */
    void setRfActionsResult(Channel channel, RFDetector detector, boolean isPirEnable, boolean isAudioOn,
                            boolean isPushOn, boolean isEmailOn, boolean isRecordOn,
                            Object result, BC_RSP_CODE rspCode, Bundle bundle) {
        // On any non-OK code the cached detector and the stored device info stay unchanged and the
        // three RF tasks fail.
        if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
            taskRfActionsResult(channel, false);
            return;
        }

        // The enable flag is saved both in the detector and in the device's stored info, keeping
        // the two in step.
        detector.setIsEnable(isPirEnable);
        channel.getDevice().getDBDeviceInfo().setIsRfAlarmOpen(isPirEnable);

        detector.setIsAudioWarning(isAudioOn);
        detector.setIsSendPush(isPushOn);
        detector.setIsSendEmail(isEmailOn);
        detector.setIsRecord(isRecordOn);

        taskRfActionsResult(channel, true);
    }

    /**
     * Settles the two motion-path tasks together; record is not included because it runs as its
     * own task on this path.
     */
    private void taskMdActionsResult(Channel channel, boolean isSuccess) {
        if (isSuccess) {
            mMultiTaskStateMonitor.taskSucceeded(getTaskUid(channel, ACTION_EMAIL));
            mMultiTaskStateMonitor.taskSucceeded(getTaskUid(channel, ACTION_AUDIO));
        } else {
            mMultiTaskStateMonitor.taskFailed(getTaskUid(channel, ACTION_EMAIL));
            mMultiTaskStateMonitor.taskFailed(getTaskUid(channel, ACTION_AUDIO));
        }
    }

    /**
     * Settles the three RF-path tasks together, since one RF write carries email, audio and
     * record.
     */
    private void taskRfActionsResult(Channel channel, boolean isSuccess) {
        if (isSuccess) {
            mMultiTaskStateMonitor.taskSucceeded(getTaskUid(channel, ACTION_EMAIL));
            mMultiTaskStateMonitor.taskSucceeded(getTaskUid(channel, ACTION_AUDIO));
            mMultiTaskStateMonitor.taskSucceeded(getTaskUid(channel, ACTION_RECORD));
        } else {
            mMultiTaskStateMonitor.taskFailed(getTaskUid(channel, ACTION_EMAIL));
            mMultiTaskStateMonitor.taskFailed(getTaskUid(channel, ACTION_AUDIO));
            mMultiTaskStateMonitor.taskFailed(getTaskUid(channel, ACTION_RECORD));
        }
    }

    /**
     * Sends the channel email task switch, with 1 as on and 2 as off; other states start no task.
     */
    private void setEmailTask(final Channel channel, int isConfiguredState) {
        if (null == channel) {
            return;
        }

        if (1 != isConfiguredState && 2 != isConfiguredState) {
            return;
        }

        final boolean isOn = (1 == isConfiguredState);

        int taskId = getTaskUid(channel, ACTION_EMAIL);
        mMultiTaskStateMonitor.startMonitoringTask(taskId);

        if (setCallbackList.containsKey(taskId)) {
            CMDSubscriptionCenter.unsubscribe(channel, setCallbackList.get(taskId));
            setCallbackList.remove(taskId);
        }

        ICallbackDelegate successCallback = (cmd, rspCode, param) -> {
            if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == rspCode) {
                mMultiTaskStateMonitor.taskTimeout(taskId);
                return;
            }

            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                mMultiTaskStateMonitor.taskFailed(taskId);
                return;
            }

            mMultiTaskStateMonitor.taskSucceeded(taskId);
        };
        setCallbackList.put(taskId, successCallback);

        channel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return channel.remoteSetEmailTaskInfoJni(isOn);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E bc_device_state_e, int mppErrorCode) {
                mMultiTaskStateMonitor.taskFailed(taskId);
            }
        }, BC_CMD_E.E_BC_CMD_SET_EMAIL_TASK, successCallback);
    }

    /**
     * Sends the channel record schedule switch under the record uid, with timeout, failure and
     * success reported separately.
     */
    private void setRecordTask(final Channel channel, int isConfiguredState) {
        if (null == channel) {
            return;
        }

        if (1 != isConfiguredState && 2 != isConfiguredState) {
            return;
        }

        final boolean isOn = (1 == isConfiguredState);

        int taskId = getTaskUid(channel, ACTION_RECORD);
        mMultiTaskStateMonitor.startMonitoringTask(taskId);

        if (setCallbackList.containsKey(taskId)) {
            CMDSubscriptionCenter.unsubscribe(channel, setCallbackList.get(taskId));
            setCallbackList.remove(taskId);
        }

        ICallbackDelegate successCallback = (cmd, rspCode, param) -> {
            if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == rspCode) {
                mMultiTaskStateMonitor.taskTimeout(taskId);
                return;
            }

            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                mMultiTaskStateMonitor.taskFailed(taskId);
                return;
            }

            mMultiTaskStateMonitor.taskSucceeded(taskId);
        };
        setCallbackList.put(taskId, successCallback);

        channel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return channel.remoteSetRecordTaskInfoJni(isOn);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E bc_device_state_e, int mppErrorCode) {
                mMultiTaskStateMonitor.taskFailed(taskId);
            }
        }, BC_CMD_E.E_BC_CMD_SET_RECORDSCHED, successCallback);
    }

    /**
     * On a multichannel device one push change serves all its channels, so every monitored push
     * uid of the device is settled; a single-channel device settles only the given uid.
     */
    final void nvrSetPushSuccessfully(Device device, int channelTaskUid) {
        // Only uids already in the monitor are touched, so channels of the device that are not in
        // this batch gain no task.
        if (device.getChannelCount() > 1) {
            for (Channel channel_nvr : device.getChannelListUnsorted()) {
                int temp_channelTaskUid = getTaskUid(channel_nvr, ACTION_PUSH);
                if (mMultiTaskStateMonitor.isContainTaskId(temp_channelTaskUid)) {
                    mMultiTaskStateMonitor.taskSucceeded(temp_channelTaskUid);
                }
            }
        } else {
            mMultiTaskStateMonitor.taskSucceeded(channelTaskUid);
        }
    }

    /**
     * Failure counterpart of nvrSetPushSuccessfully, settling the same set of uids.
     */
    final void nvrSetPushFail(Device device, int channelTaskUid) {
        if (device.getChannelCount() > 1) {
            for (Channel channel_nvr : device.getChannelListUnsorted()) {
                int temp_channelTaskUid = getTaskUid(channel_nvr, ACTION_PUSH);
                if (mMultiTaskStateMonitor.isContainTaskId(temp_channelTaskUid)) {
                    mMultiTaskStateMonitor.taskFailed(temp_channelTaskUid);
                }
            }
        } else {
            mMultiTaskStateMonitor.taskFailed(channelTaskUid);
        }
    }

    /**
     * Changes the app push subscription of the channel's device; on a device with more than one
     * channel, all its push tasks in the batch share the one result.
     */
    private void setPush(final Channel channel, int isConfiguredState) {
        if (1 != isConfiguredState && 2 != isConfiguredState) {
            return;
        }
        final Device device = channel.getDevice();
        // The task is started before the dedup check, so later channels of the same device stay
        // monitored and get settled when the first channel's push result arrives.
        final int taskUid = getTaskUid(channel, ACTION_PUSH);
        mMultiTaskStateMonitor.startMonitoringTask(taskUid);

        boolean isNeedOn = (1 == isConfiguredState);      // true open, false close

        // Already in the wanted state: the task and its device siblings succeed at once with no
        // server call.
        if (isNeedOn == device.getIsPushOn()) {
            nvrSetPushSuccessfully(device, taskUid);
            return;
        }

        // Another channel of this device already started the change; this task waits for that
        // result.
        if (mDevicePushMultiTaskState.containsKey(getDevicePushTaskId(channel, ACTION_PUSH))) {
            return;
        }

        Log.d(getClass().toString(), "setPush: ");

        // Marks the device so later channels of the same device take the return above.
        mDevicePushMultiTaskState.put(getDevicePushTaskId(channel, ACTION_PUSH), 0);

        if (!isNeedOn) {
            Log.d(this.getClass().toString(), "(itemPushButtonClick) --- disable push");
            // Push type 0 is removed over UDP only when UID, handle and key are present; the HTTP
            // type removes its token; other types log and remove nothing.
            if (0 == device.getPushType()) {
                if (null != device.getPushUID() && !device.getPushUID().isEmpty()
                        && -1 != device.getPushHandle()
                        && null != device.getPushUIDKey() && !device.getPushUIDKey().isEmpty()) {
                    device.post(() -> device.UDPRemovePushFromServer(false));
                }
            } else if (device.getIsHttpPushType()) {
                device.post(() -> device.HTTPRemovePushTokenFromServer(false));
            } else {
                Log.d(this.getClass().toString(), "(itemPushButtonClick) --- error device push type");
            }

            // Queued after the removal job; it reads getIsPushOn, failing the device's push tasks
            // if it is still on, otherwise saving the device and succeeding them.
            device.post(() -> {
                if (device.getIsPushOn()) {
                    nvrSetPushFail(device, taskUid);
                } else {
                    GlobalAppManager.getInstance().updateDeviceInDB(device);
                    nvrSetPushSuccessfully(device, taskUid);
                }
            });
        } else {
            Log.e(this.getClass().toString(), "(itemPushButtonClick) ---enable push");
            // Enabling needs a current activity; without one the device marker is cleared and only
            // this channel's task fails.
            Activity currentActivity = GlobalApplication.getInstance().getCurrentActivity();
            if (null == currentActivity) {
                mDevicePushMultiTaskState.remove(getDevicePushTaskId(channel, ACTION_PUSH));
                mMultiTaskStateMonitor.taskFailed(taskUid);
                return;
            }

            // Oversea builds first ask Google Play services to become available through the
            // current activity before adding push.
            if (BuildConfig.OVERSEA_VERSION) {
                GlobalApplication.getInstance().makeGooglePlayServicesAvailable(currentActivity);
            }

            // After a 50 ms delay the device is opened and the push add is sent. A failed open or
            // a failed send fails every push task of the device.
            device.postDelayed(() -> {
                // A device not in the open-succeeded state, or a failed send of the push add,
                // fails every monitored push task of the device.
                device.openDevice();
                if (device.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                    nvrSetPushFail(device, taskUid);
                    return;
                }

                // The reply callback is only subscribed when the push add was sent without a
                // failure code.
                if (BC_RSP_CODE.isFailedNoCallback(device.addPushToServer(true))) {
                    nvrSetPushFail(device, taskUid);
                    return;
                }

                // On OK the task succeeds, the device is marked push on without a next-time
                // suggestion and saved, siblings succeed, and device push is enabled when
                // supported.
                mPushOpenCallback = new ICallbackDelegate() {
                    @Override
                    public void resultCallback(Object sender, BC_RSP_CODE rspCode, Bundle param) {
                        if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                            pushAddFailed();
                            return;
                        }

                        mMultiTaskStateMonitor.taskSucceeded(taskUid);

                        device.setIsPushOn(true);
                        device.setPushSuggestOpenNextTime(false);
                        GlobalAppManager.getInstance().updateDeviceInDB(device);
                        nvrSetPushSuccessfully(device, taskUid);

                        // Device push enable is only sent after a successful push add and only on
                        // devices that support it.
                        if (device.isSupportPushEnable()) {
                            // When users choose to open push, we need to open device push also.
                            openPushEnable(device, channel, 1);
                        }
                    }

                    private void pushAddFailed() {
                        nvrSetPushFail(device, taskUid);
                    }
                };
                // The subscription is also stored under the push uid so recycle can unsubscribe
                // it.
                CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_PUSH_ADD, device, mPushOpenCallback, true, 10);
                setCallbackList.put(taskUid, mPushOpenCallback);
            }, 50);
        }
    }

    /**
     * Sends the channel audio task switch; returns before starting a task for states other than 1
     * and 2 or when audio task enable is unsupported.
     */
    private void setAudioTaskEnable(final Channel channel, int isConfiguredState) {
        if (null == channel) {
            return;
        }

        if (1 != isConfiguredState && 2 != isConfiguredState) {
            return;
        }

        // Checked again here because this method does not assume its caller checked support.
        if (!channel.getIsSupportAudioTaskEnable()) {
            return;
        }

        final boolean isOn = (1 == isConfiguredState);

        int taskId = getTaskUid(channel, ACTION_AUDIO);
        mMultiTaskStateMonitor.startMonitoringTask(taskId);

        if (setCallbackList.containsKey(taskId)) {
            CMDSubscriptionCenter.unsubscribe(channel, setCallbackList.get(taskId));
            setCallbackList.remove(taskId);
        }

        ICallbackDelegate successCallback = (cmd, rspCode, param) -> {
            if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == rspCode) {
                mMultiTaskStateMonitor.taskTimeout(taskId);
                return;
            }

            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                mMultiTaskStateMonitor.taskFailed(taskId);
                return;
            }

            mMultiTaskStateMonitor.taskSucceeded(taskId);
        };
        setCallbackList.put(taskId, successCallback);

        channel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return channel.remoteSetAudioTaskInfoJni(isOn);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E bc_device_state_e, int mppErrorCode) {
                mMultiTaskStateMonitor.taskFailed(taskId);
            }
        }, BC_CMD_E.E_BC_CMD_SET_AUDIO_TASK, successCallback);
    }

    /**
     * Get the taskId of specific channel by the params.
     * @param channel Specific channel
     * @param actionType action type
     * @return taskUid For MultiTaskStateMonitor to recognize different tasks
     */
    private int getTaskUid(
            Channel channel,
            @ActionType int actionType) {

        if (null == channel || null == channel.getDevice()) {
            return -1;
        }

        // For device 3, channel 2 and ACTION_PUSH (4): 3 * 10000 + 2 * 100 + 4 = 30204. Decoding
        // back needs channelId * 100 + actionType below 10000.
        return channel.getDeviceId()
                * DEVICE_ID_TYPE
                + channel.getChannelId()
                * CHANNEL_ID_TYPE
                + actionType;
    }

    /**
     * In order to handle the task when a device supports more than 1 channels.
     * @param channel Specific channel
     * @param actionType action type
     * @return taskUid For MultiTaskStateMonitor to recognize different tasks using the same device point.
     */
    private int getDevicePushTaskId(
            Channel channel,
            @ActionType int actionType) {

        if (null == channel || null == channel.getDevice()) {
            return -1;
        }

        // Leaves out the channel, so every channel of a device gets one id: device 3 with
        // ACTION_PUSH gives 30004.
        return channel.getDeviceId()
                * DEVICE_ID_TYPE
                + actionType;
    }

    private Channel getChannelByUid(int taskUid) {
        if (null == mItemActions) {
            Log.e(this.getClass().getName(), "(getChannelByUid) --- mItemActions is null");
            return null;
        }

        // Reverses getTaskUid: 30204 / 10000 = 3 for the device, (30204 % 10000) / 100 = 2 for the
        // channel.
        int deviceId = taskUid / DEVICE_ID_TYPE;
        int channelId = (taskUid % DEVICE_ID_TYPE) / CHANNEL_ID_TYPE;

        Channel channelByUid = null;
        // The first item matching both ids wins; null is returned when no item of the batch
        // matches.
        for (ItemAction itemAction : mItemActions) {
            if (null != itemAction.channel
                    && itemAction.channel.getChannelId() == channelId
                    && itemAction.channel.getDeviceId() == deviceId) {
                channelByUid = itemAction.channel;
                break;
            }
        }
        return channelByUid;
    }
}
