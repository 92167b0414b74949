/*
 * Ties the old-format schedule page to the channel's push task. It reads the task from the
 * channel's remote manager cache and puts it back there, sends the enable flag and hourly table to
 * the device, and pairs each request with the push set or get command.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.PushTaskInfo;
import com.android.bc.util.Utility;

/**
 * The hours in which motion alarms are pushed to the phone.
 */
public class PushNewScheduleFragment extends TaskScheduleFragment<PushTaskInfo> {
    @Override
    protected String getTitleText() {
        return Utility.getResString(R.string.common_view_schedule);
    }

    @Override
    protected PushTaskInfo getChannelTaskInfo() {
        return mChannel.getChannelRemoteManager().getPushTaskInfo();
    }

    @Override
    protected void setChannelTaskInfo(PushTaskInfo taskInfo) {
        mChannel.getChannelRemoteManager().setPushTaskInfo(taskInfo);
    }

    @Override
    protected int sendTaskInfo(PushTaskInfo taskInfo) {
        // Only the enable flag and the 168-entry hour table go to the device, so other fields of
        // the task are not part of the request.
        return mChannel.remoteSetPushTaskInfoJni(taskInfo.getIsEnable(), taskInfo.getTimeTable());
    }

    @Override
    protected BC_CMD_E getSetCommand() {
        return BC_CMD_E.E_BC_CMD_SET_PUSH_TASK;
    }

    @Override
    protected int requestTaskInfo() {
        return mChannel.remoteGetPushTaskInfoJni();
    }

    @Override
    protected BC_CMD_E getGetCommand() {
        return BC_CMD_E.E_BC_CMD_GET_PUSH_TASK;
    }
}
