package com.android.bc.sdkdata.remoteConfig.AlarmOut;

/**
 * The audio alarm (siren) schedule of a channel. Filled by Channel.getAudioTaskCallback (E_BC_CMD_GET_AUDIO_TASK).
 */
public class AudioTaskInfo extends AlarmOutTaskInfo {
}
