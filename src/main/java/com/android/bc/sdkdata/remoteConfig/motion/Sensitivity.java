package com.android.bc.sdkdata.remoteConfig.motion;

/**
 * One period of a motion-detection sensitivity schedule: from start to end time of day the given
 * sensitivity (1..50, lower is more sensitive) applies. Periods with a higher priority win where
 * they overlap; -128 marks the "rest of the day" entry. Built in Channel.mdCallback
 * (E_BC_CMD_GET_MOTION) from the SDK's byte arrays, one entry per index. The natural order puts
 * the highest priority first, earlier start first among equals.
 */
public class Sensitivity implements Cloneable, Comparable<Sensitivity> {
    private boolean mIsEnable = false;
    private byte mPriority = 0;
    private int mStartHour = 0;
    private int mStartMin = 0;
    private int mEndHour = 0;
    private int mEndMin = 0;
    private int mSensitivity = 0;

    public boolean getIsEnable() {
        return mIsEnable;
    }

    public void setIsEnable(boolean isEnable) {
        mIsEnable = isEnable;
    }

    public byte getPriority() {
        return mPriority;
    }

    public void setPriority(byte priority) {
        mPriority = priority;
    }

    public int getStartHour() {
        return mStartHour;
    }

    public void setStartHour(int startHour) {
        mStartHour = startHour;
    }

    public int getStartMin() {
        return mStartMin;
    }

    public void setStartMin(int startMin) {
        mStartMin = startMin;
    }

    public int getEndHour() {
        return mEndHour;
    }

    public void setEndHour(int endHour) {
        mEndHour = endHour;
    }

    public int getEndMin() {
        return mEndMin;
    }

    public void setEndMin(int endMin) {
        mEndMin = endMin;
    }

    public int getSensitivity() {
        return mSensitivity;
    }

    public void setSensitivity(int sensitivity) {
        mSensitivity = sensitivity;
    }

    @Override
    public int compareTo(Sensitivity other) {
        if (mPriority != other.mPriority) {
            return Integer.compare(other.mPriority, mPriority);
        }
        return Integer.compare(mStartHour * 60 + mStartMin, other.mStartHour * 60 + other.mStartMin);
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "Sensitivity{" + "mIsEnable=" + mIsEnable + ", mPriority=" + mPriority + ", " + mStartHour + ":"
                + mStartMin + "-" + mEndHour + ":" + mEndMin + ", mSensitivity=" + mSensitivity + '}';
    }
}
