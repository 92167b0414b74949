package com.android.bc.sdkdata.remoteConfig.LED;

/**
 * The lights of a channel: the infrared (night vision) mode, 0 auto, 1 off, 2 on, and the status
 * indicator, 1 on. Filled by Channel.getLedCallback (E_BC_CMD_GET_LED_STATE); the version is sent
 * back unchanged with nativeRemoteSetLedState.
 */
public class LedState implements Cloneable {
    private int mVersion = 0;
    private int mInfraredLightState = 0;
    private int mIndicatorLightState = 0;

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public int getInfraredLightState() {
        return mInfraredLightState;
    }

    public void setInfraredLightState(int infraredLightState) {
        mInfraredLightState = infraredLightState;
    }

    public int getIndicatorLightState() {
        return mIndicatorLightState;
    }

    public void setIndicatorLightState(int indicatorLightState) {
        mIndicatorLightState = indicatorLightState;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
