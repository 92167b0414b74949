package com.android.bc.sdkdata.remoteConfig.AlarmOut;

/**
 * The record schedule of a channel. Filled by Channel.getRecordScheduleCallback (E_BC_CMD_GET_RECORDSCHED).
 */
public class RecordTaskInfo extends AlarmOutTaskInfo {
}
