/*
 * Connects the audio-alarm (siren) task to the generic task schedule page. It reads and stores the
 * task cached on the channel, and sends or requests it through the channel's audio-task calls
 * under the matching command ids.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AudioTaskInfo;
import com.android.bc.util.Utility;

/**
 * The hours in which an alarm sounds the camera's audio alarm (siren).
 */
public class AudioNewScheduleFragment extends TaskScheduleFragment<AudioTaskInfo> {
    @Override
    protected String getTitleText() {
        return Utility.getResString(R.string.common_view_schedule);
    }

    @Override
    protected AudioTaskInfo getChannelTaskInfo() {
        // Task as cached by the channel's remote manager.
        return mChannel.getChannelRemoteManager().getAudioTaskInfo();
    }

    @Override
    protected void setChannelTaskInfo(AudioTaskInfo taskInfo) {
        // Stores the task back in the channel's cache.
        mChannel.getChannelRemoteManager().setAudioTaskInfo(taskInfo);
    }

    @Override
    protected int sendTaskInfo(AudioTaskInfo taskInfo) {
        // Sends only the enable flag and the hour table. The int result comes straight from the
        // channel call.
        return mChannel.remoteSetAudioTaskInfoJni(taskInfo.getIsEnable(), taskInfo.getTimeTable());
    }

    @Override
    protected BC_CMD_E getSetCommand() {
        // Command id that goes with the send made in sendTaskInfo.
        return BC_CMD_E.E_BC_CMD_SET_AUDIO_TASK;
    }

    @Override
    protected int requestTaskInfo() {
        // Asks the device for the audio task and returns the channel call's result.
        return mChannel.remoteGetAudioTaskInfoJni();
    }

    @Override
    protected BC_CMD_E getGetCommand() {
        // Command id that goes with the request made in requestTaskInfo.
        return BC_CMD_E.E_BC_CMD_GET_AUDIO_TASK;
    }
}
