package com.android.bc.sdkdata.remoteConfig.AlarmOut;

/**
 * The FTP upload schedule of a channel. Filled by Channel.getFtpTaskCallback (E_BC_CMD_GET_FTPTASK).
 */
public class FtpTaskInfo extends AlarmOutTaskInfo {
}
