/*
 * Connects the email task to the generic task schedule page. It reads and stores the task cached
 * on the channel, and sends or requests it through the channel's email-task calls under the
 * matching command ids.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.EmailTaskInfo;
import com.android.bc.util.Utility;

/**
 * The hours in which alarms are mailed, on devices with the old schedule format.
 */
public class EmailNewScheduleFragment extends TaskScheduleFragment<EmailTaskInfo> {
    @Override
    protected String getTitleText() {
        return Utility.getResString(R.string.common_view_schedule);
    }

    @Override
    protected EmailTaskInfo getChannelTaskInfo() {
        // Task as cached by the channel's remote manager.
        return mChannel.getChannelRemoteManager().getEmailTaskInfo();
    }

    @Override
    protected void setChannelTaskInfo(EmailTaskInfo taskInfo) {
        // Stores the task back in the channel's cache.
        mChannel.getChannelRemoteManager().setEmailTaskInfo(taskInfo);
    }

    @Override
    protected int sendTaskInfo(EmailTaskInfo taskInfo) {
        // Sends only the enable flag and the hour table. The int result comes straight from the
        // channel call.
        return mChannel.remoteSetEmailTaskInfoJni(taskInfo.getIsEnable(), taskInfo.getTimeTable());
    }

    @Override
    protected BC_CMD_E getSetCommand() {
        // Command id that goes with the send made in sendTaskInfo.
        return BC_CMD_E.E_BC_CMD_SET_EMAIL_TASK;
    }

    @Override
    protected int requestTaskInfo() {
        // Asks the device for the email task and returns the channel call's result.
        return mChannel.remoteGetEmailTaskInfoJni();
    }

    @Override
    protected BC_CMD_E getGetCommand() {
        // Command id that goes with the request made in requestTaskInfo.
        return BC_CMD_E.E_BC_CMD_GET_EMAIL_TASK;
    }
}
