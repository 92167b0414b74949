package com.android.bc.sdkdata.remoteConfig.AlarmOut;

/**
 * The e-mail alarm schedule of a channel. Filled by Channel.getEmailTaskCallback (E_BC_CMD_GET_EMAIL_TASK).
 */
public class EmailTaskInfo extends AlarmOutTaskInfo {
}
