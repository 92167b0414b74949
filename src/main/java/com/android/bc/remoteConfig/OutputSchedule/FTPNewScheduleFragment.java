/*
 * Connects the FTP upload task to the generic task schedule page. It reads and stores the task
 * cached on the channel, and sends or requests it through the channel's FTP-task calls under the
 * matching command ids.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.FtpTaskInfo;
import com.android.bc.util.Utility;

/**
 * The hours in which alarm recordings and pictures are uploaded to the FTP server.
 */
public class FTPNewScheduleFragment extends TaskScheduleFragment<FtpTaskInfo> {
    @Override
    protected String getTitleText() {
        return Utility.getResString(R.string.common_view_schedule);
    }

    @Override
    protected FtpTaskInfo getChannelTaskInfo() {
        // Task as cached by the channel's remote manager.
        return mChannel.getChannelRemoteManager().getFtpTaskInfo();
    }

    @Override
    protected void setChannelTaskInfo(FtpTaskInfo taskInfo) {
        // Stores the task back in the channel's cache.
        mChannel.getChannelRemoteManager().setFtpTaskInfo(taskInfo);
    }

    @Override
    protected int sendTaskInfo(FtpTaskInfo taskInfo) {
        // Sends only the enable flag and the hour table. The int result comes straight from the
        // channel call.
        return mChannel.remoteSetFtpTaskInfoJni(taskInfo.getIsEnable(), taskInfo.getTimeTable());
    }

    @Override
    protected BC_CMD_E getSetCommand() {
        // Command id that goes with the send made in sendTaskInfo.
        return BC_CMD_E.E_BC_CMD_SET_FTPTASK;
    }

    @Override
    protected int requestTaskInfo() {
        // Asks the device for the FTP task and returns the channel call's result.
        return mChannel.remoteGetFtpTaskInfoJni();
    }

    @Override
    protected BC_CMD_E getGetCommand() {
        // Command id that goes with the request made in requestTaskInfo.
        return BC_CMD_E.E_BC_CMD_GET_FTPTASK;
    }
}
