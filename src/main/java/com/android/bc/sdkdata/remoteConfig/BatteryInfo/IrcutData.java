package com.android.bc.sdkdata.remoteConfig.BatteryInfo;

/**
 * One period during which a battery camera ran, as listed per day under "data.ircut" of
 * BatteryAnalysisBean's JSON; duration in milliseconds.
 */
public class IrcutData {
    private int duration;

    public int getDuration() {
        return duration;
    }
}
