package com.android.bc.sdkdata.remoteConfig.BatteryInfo;

/**
 * The battery part of the statistics the server keeps for a battery camera ("data.battery" of
 * BatteryAnalysisBean's JSON): state (1 abnormal, 0 normal), percent, plug-in type (1 adapter),
 * low (0 or -1 when not low) and charge status (1 or 2 while charging).
 */
public class Battery {
    private int state;
    private int percent;
    private int pluginType;
    private int low;
    private int chargeStatus;

    public int getState() {
        return state;
    }

    public int getPercent() {
        return percent;
    }

    public int getPluginType() {
        return pluginType;
    }

    public int getLow() {
        return low;
    }

    public int getChargeStatus() {
        return chargeStatus;
    }
}
