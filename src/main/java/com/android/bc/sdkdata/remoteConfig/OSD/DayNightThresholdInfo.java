package com.android.bc.sdkdata.remoteConfig.OSD;

/**
 * The light level at which a channel switches between day and night: the current day/night
 * state, the mode of the switch, and the level's range and current value. Filled by
 * Channel.getDayNightThresholdCallback (E_BC_CMD_GET_DAY_NIGHT_THRESHOLD).
 */
public class DayNightThresholdInfo {
    private int mCurrentState = 0;
    private int mCurrentMode = 0;
    private int mMinValue = 0;
    private int mMaxValue = 0;
    private int mCurrentValue = 0;

    public int getCurrentState() {
        return mCurrentState;
    }

    public void setCurrentState(int currentState) {
        mCurrentState = currentState;
    }

    public int getCurrentMode() {
        return mCurrentMode;
    }

    public void setCurrentMode(int currentMode) {
        mCurrentMode = currentMode;
    }

    public int getMinValue() {
        return mMinValue;
    }

    public void setMinValue(int minValue) {
        mMinValue = minValue;
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
    }

    public int getCurrentValue() {
        return mCurrentValue;
    }

    public void setCurrentValue(int currentValue) {
        mCurrentValue = currentValue;
    }
}
