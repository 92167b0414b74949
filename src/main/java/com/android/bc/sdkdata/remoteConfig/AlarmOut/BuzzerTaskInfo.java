package com.android.bc.sdkdata.remoteConfig.AlarmOut;

/**
 * The buzzer schedule of a channel. Filled by Channel.getBuzzerTaskCallback (E_BC_CMD_GET_BUZZER_TASK).
 */
public class BuzzerTaskInfo extends AlarmOutTaskInfo {
}
