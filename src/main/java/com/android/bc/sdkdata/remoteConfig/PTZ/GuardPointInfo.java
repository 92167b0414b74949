package com.android.bc.sdkdata.remoteConfig.PTZ;

/**
 * The guard point of a PTZ channel: the position it returns to after it has been idle for the
 * timeout (seconds). Enable and hasGuardPoint are 1 or 0. Filled by
 * Channel.getGuardPointCallback (E_BC_CMD_GET_GUARD).
 */
public class GuardPointInfo {
    private int mEnable = 0;
    private int mHasGuardPoint = 0;
    private int mTimeout = 0;
    private int mAction = 0;

    public int getEnable() {
        return mEnable;
    }

    public void setEnable(int enable) {
        mEnable = enable;
    }

    public int getHasGuardPoint() {
        return mHasGuardPoint;
    }

    public void setHasGuardPoint(int hasGuardPoint) {
        mHasGuardPoint = hasGuardPoint;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    public int getAction() {
        return mAction;
    }

    public void setAction(int action) {
        mAction = action;
    }
}
