/*
 * Old-format schedule page for one alarm-output task, where each hour is all-or-nothing.
 * loadScheduleData asks the device for the task and reports the outcome through onScheduleLoaded.
 * initScheduleData then clones the channel's cached task and keeps a copy of its table as the
 * baseline. The grid's cell calls edit the clone, isScheduleChanged compares it with the baseline,
 * and saveSchedule sends it and installs it in the channel only after the device replies OK.
 * Subclasses supply the task-specific cache access, send and request calls, and command
 * identifiers.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.ALARM_DEF;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AlarmOutTaskInfo;

import java.util.Arrays;

/**
 * Schedule of an alarm action (push, FTP, siren) on a device with the old schedule format: each
 * hour is either on for the alarm types the task supports, or off. The page edits a clone of the
 * channel's task and puts the clone in its place once the device accepted it.
 */
abstract class TaskScheduleFragment<T extends AlarmOutTaskInfo> extends BaseScheduleFragment {
    private static final String TAG = "TaskScheduleFragment";

    private T mEditTaskInfo;
    private int[] mOriginTimeTable;
    private ICallbackDelegate mSaveCallback;
    private ICallbackDelegate mLoadCallback;

    protected abstract T getChannelTaskInfo();

    protected abstract void setChannelTaskInfo(T taskInfo);

    protected abstract int sendTaskInfo(T taskInfo);

    protected abstract BC_CMD_E getSetCommand();

    /**
     * Asks the device for the channel's task (its answer fills the channel's cache).
     */
    protected abstract int requestTaskInfo();

    protected abstract BC_CMD_E getGetCommand();

    @Override
    protected boolean loadScheduleData() {
        // Replaces any earlier load listener, so a repeated load reports only once.
        CMDSubscriptionCenter.unsubscribe(mLoadCallback);
        mLoadCallback = (sender, code, data) -> onScheduleLoaded(BC_RSP_CODE.E_BC_RSP_OK == code);
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return requestTaskInfo();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
                onScheduleLoaded(false);
            }
        }, getGetCommand(), mLoadCallback);
        // Returns once the request is posted; the result arrives later through onScheduleLoaded.
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected boolean initScheduleData() {
        T info = getChannelTaskInfo();
        if (info == null || info.getTimeTable() == null) {
            // With no cached task or no table there is nothing to edit, and false is returned.
            return false;
        }
        mEditTaskInfo = (T) info.clone();
        // A separate array, so edits to the clone's table leave the baseline as it was.
        mOriginTimeTable = mEditTaskInfo.getTimeTable().clone();
        return true;
    }

    private int getAlarmTypesOfOnHour() {
        // An on hour gets every supported type except the timing bit. If that leaves nothing,
        // motion detection alone is used.
        int types = mEditTaskInfo.getSupportAlarmInTypes() & ~ALARM_DEF.BC_ALARM_IN_TIMING;
        return types == 0 ? ALARM_DEF.BC_ALARM_IN_MD : types;
    }

    @Override
    public boolean isCellOn(int index) {
        // Any non-zero hour counts as on, whichever type bits it holds.
        return mEditTaskInfo.getTimeTable()[index] != 0;
    }

    @Override
    public void setCellOn(int index, boolean isOn) {
        // Off always writes 0, clearing the timing bit as well.
        mEditTaskInfo.getTimeTable()[index] = isOn ? getAlarmTypesOfOnHour() : 0;
    }

    @Override
    public int getCellColor(int index) {
        return isCellOn(index) ? ENABLE_COLOR : EMPTY_COLOR;
    }

    @Override
    protected boolean isScheduleChanged() {
        // Compares the tables only; false before initScheduleData succeeds.
        return mEditTaskInfo != null && !Arrays.equals(mOriginTimeTable, mEditTaskInfo.getTimeTable());
    }

    @Override
    protected void saveSchedule() {
        // Captures the object being sent, so the reply installs exactly what went to the device.
        final T info = mEditTaskInfo;
        CMDSubscriptionCenter.unsubscribe(mSaveCallback);
        mSaveCallback = (sender, code, data) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != code) {
                onSaveResult(false);
                return;
            }
            // The cache is replaced only on OK, so after a failure the channel keeps its previous
            // task.
            setChannelTaskInfo(info);
            onSaveResult(true);
        };
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return sendTaskInfo(info);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
                onSaveResult(false);
            }
        }, getSetCommand(), mSaveCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both listeners are dropped so replies arriving after destruction do not reach this
        // fragment.
        CMDSubscriptionCenter.unsubscribe(mSaveCallback);
        CMDSubscriptionCenter.unsubscribe(mLoadCallback);
    }
}
