package com.android.bc.sdkdata.remoteConfig.BatteryInfo;

/**
 * The battery state of a battery camera as its SDK reports it: voltage, current, temperature,
 * percent, the low-power flag, the charge status, the adapter (plug-in) status, the battery type
 * and an exception code (0 when the battery is fine). The SDK answers E_BC_CMD_GET_BATTERY_INFO
 * (nativeRemoteGetBatteryInfo), and reports changes (E_BC_CMD_REPORT_BATTERY_INFO_LIST), through
 * Channel.batteryChargeInfoCallback, which writes these fields.
 */
public class BatteryInfo {
    public int iVoltage;
    public int iCurrent;
    public int iTemperature;
    public int iBatteryPercent;
    public int iLowPowerFlag;
    public int eChargeStatus;
    public int eAdapterStatus;
    public int eBatteryType;
    public int iExceptionCode;

    @Override
    public String toString() {
        return "BatteryInfo{" + "iVoltage=" + iVoltage + ", iCurrent=" + iCurrent + ", iTemperature=" + iTemperature
                + ", iBatteryPercent=" + iBatteryPercent + ", iLowPowerFlag=" + iLowPowerFlag + ", eChargeStatus="
                + eChargeStatus + ", eAdapterStatus=" + eAdapterStatus + ", eBatteryType=" + eBatteryType
                + ", iExceptionCode=" + iExceptionCode + '}';
    }
}
