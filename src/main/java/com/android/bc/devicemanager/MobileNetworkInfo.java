package com.android.bc.devicemanager;

/**
 * Mobile (3G/4G) network state of a device with a SIM module, as the device reports it
 * (E_BC_CMD_GET_3G_4G_INFO and E_BC_CMD_REPORT_3G_4G_INFO).
 */
public class MobileNetworkInfo {

    public enum BC_3G4G_MODE_E {
        BC_MODE_NONE(0),
        BC_MODE_2G(1),
        BC_MODE_3G(2),
        BC_MODE_4G(3);

        private final int mValue;

        BC_3G4G_MODE_E(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Unknown values give BC_MODE_NONE.
         */
        public static BC_3G4G_MODE_E getEnumByValue(int value) {
            for (BC_3G4G_MODE_E mode : values()) {
                if (mode.mValue == value) {
                    return mode;
                }
            }
            return BC_MODE_NONE;
        }
    }

    public BC_3G4G_MODE_E eMode = BC_3G4G_MODE_E.BC_MODE_NONE;

    /** Signal level as the device reports it, 0 when there is no signal. */
    public int iSignalLevel;

    public MobileNetworkInfo() {
    }

    public MobileNetworkInfo(int mode, int signalLevel) {
        eMode = BC_3G4G_MODE_E.getEnumByValue(mode);
        iSignalLevel = signalLevel;
    }
}
