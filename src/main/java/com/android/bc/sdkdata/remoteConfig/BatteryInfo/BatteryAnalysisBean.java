package com.android.bc.sdkdata.remoteConfig.BatteryInfo;

import java.util.HashMap;
import java.util.List;

/**
 * The battery statistics of the last 28 days that the server returns for a battery camera
 * (Channel.requestBatteryInfo, GET .../devices/{uid}/events/statistics?date=begin-end), read with
 * Gson, so the field names are those of the JSON:
 * {"data": {"battery": {...}, "ircut": {"1": [{"duration": ms}, ...], ... "28": [...]},
 * "maxBatteryLife": {"color": ms}}}. The ircut keys are days, 1 the oldest.
 */
public class BatteryAnalysisBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private Battery battery;
        private HashMap<Integer, List<IrcutData>> ircut;
        private MaxBatteryLife maxBatteryLife;

        public Battery getBattery() {
            return battery;
        }

        public HashMap<Integer, List<IrcutData>> getIrcut() {
            return ircut;
        }

        public MaxBatteryLife getMaxBatteryLife() {
            return maxBatteryLife;
        }
    }

    /**
     * How long a full battery lasts in live view, in milliseconds; "color" is the colour
     * (daylight) picture.
     */
    public static class MaxBatteryLife {
        private int color;

        public int getColor() {
            return color;
        }
    }
}
