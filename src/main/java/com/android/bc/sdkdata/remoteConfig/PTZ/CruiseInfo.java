package com.android.bc.sdkdata.remoteConfig.PTZ;

import java.util.Arrays;

/**
 * The cruise (patrol over presets) of a PTZ channel: one slot per step with the preset id (-1 for
 * an empty slot), the time to stay there and the speed to move there. Filled by
 * Channel.getCruiseCallback (E_BC_CMD_GET_CRUISE), which stores the SDK's arrays as they are;
 * the cruise page edits the arrays in place and sends them with Channel.setCruiseInfoJni.
 */
public class CruiseInfo {
    public String name = "";
    public int iStarting;
    // 1 when the cruise holds at least one step.
    public int iValid;
    public int iValidSize;

    private int[] mPresetId;
    private int[] mTime;
    private int[] mSpeed;

    /**
     * The live array, or null before the device has reported the cruise.
     */
    public int[] getPresetIdArray() {
        return mPresetId;
    }

    public void setPresetId(int[] presetId) {
        mPresetId = presetId;
    }

    public int[] getTimeArray() {
        return mTime;
    }

    public void setTime(int[] time) {
        mTime = time;
    }

    public int[] getSpeed() {
        return mSpeed;
    }

    public void setSpeed(int[] speed) {
        mSpeed = speed;
    }

    public void setValid(boolean isValid) {
        iValid = isValid ? 1 : 0;
    }

    @Override
    public String toString() {
        return "CruiseInfo{" + "name='" + name + '\'' + ", iStarting=" + iStarting + ", iValid=" + iValid
                + ", iValidSize=" + iValidSize + ", mPresetId=" + Arrays.toString(mPresetId) + ", mTime="
                + Arrays.toString(mTime) + ", mSpeed=" + Arrays.toString(mSpeed) + '}';
    }
}
