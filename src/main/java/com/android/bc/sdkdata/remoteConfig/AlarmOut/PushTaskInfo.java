package com.android.bc.sdkdata.remoteConfig.AlarmOut;

/**
 * The push alert schedule of a channel. Filled by Channel.getPushTaskCallback (E_BC_CMD_GET_PUSH_TASK).
 */
public class PushTaskInfo extends AlarmOutTaskInfo {
}
