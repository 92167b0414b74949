package com.android.bc.sdkdata.remoteConfig.RF;

/**
 * The PIR alarm config of a camera that is paired to a base station, kept per channel of the
 * base. Filled by Channel.getBaseChannelRfCallback (E_BC_CMD_BASE_GET_RF_CFG) and sent with
 * nativeSetBaseChannelRfAlarmCfg.
 */
public class BaseChannelRFDetector extends RFDetector {
}
