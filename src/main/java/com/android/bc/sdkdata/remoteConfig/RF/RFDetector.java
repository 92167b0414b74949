package com.android.bc.sdkdata.remoteConfig.RF;

import java.util.Arrays;

/**
 * The PIR (RF) sensor alarm config of a battery device: on/off, the sensor id, whether the
 * setting applies to all sensors (copy to), the pause after an alarm, the alarm actions, the
 * 7 * 24 hour schedule and the sensitivity (mode and value, and the filter against false alarms).
 * Filled from the SDK's reply to nativeGetRfAlarmCfg (E_BC_CMD_GET_RF_CFG), sent back with
 * nativeSetRfAlarmCfg.
 */
public class RFDetector implements Cloneable {
    private boolean mIsEnable = false;
    private int mRfId = 0;
    private boolean mIsCopyTo = false;
    // Seconds during which no new alarm is raised after one.
    private int mInvalid = 0;
    private boolean mIsAudioWarning = false;
    private boolean mIsSendPush = false;
    private boolean mIsSendEmail = false;
    private boolean mIsRecord = false;
    private int[] mTimeTable = new int[168];
    private boolean mIsSupportSensitivity = false;
    private int mSensitivityMode = 0;
    private int mSensitivityValue = 0;
    private boolean mIsReduceFalseAlarm = false;

    public boolean getIsEnable() {
        return mIsEnable;
    }

    public void setIsEnable(boolean isEnable) {
        mIsEnable = isEnable;
    }

    public int getRfId() {
        return mRfId;
    }

    public void setRfId(int rfId) {
        mRfId = rfId;
    }

    public boolean isCopyTo() {
        return mIsCopyTo;
    }

    public void setIsCopyTo(boolean isCopyTo) {
        mIsCopyTo = isCopyTo;
    }

    public int getInvalid() {
        return mInvalid;
    }

    public void setInvalid(int invalid) {
        mInvalid = invalid;
    }

    public boolean getIsAudioWarning() {
        return mIsAudioWarning;
    }

    public void setIsAudioWarning(boolean isAudioWarning) {
        mIsAudioWarning = isAudioWarning;
    }

    public boolean getIsSendPush() {
        return mIsSendPush;
    }

    public void setIsSendPush(boolean isSendPush) {
        mIsSendPush = isSendPush;
    }

    public boolean getIsSendEmail() {
        return mIsSendEmail;
    }

    public void setIsSendEmail(boolean isSendEmail) {
        mIsSendEmail = isSendEmail;
    }

    public boolean getIsRecord() {
        return mIsRecord;
    }

    public void setIsRecord(boolean isRecord) {
        mIsRecord = isRecord;
    }

    public int[] getTimeTable() {
        return mTimeTable;
    }

    public void setTimeTable(int[] timeTable) {
        mTimeTable = timeTable;
    }

    public boolean isSupportSensitivity() {
        return mIsSupportSensitivity;
    }

    public void setIsSupportSensitivity(boolean isSupportSensitivity) {
        mIsSupportSensitivity = isSupportSensitivity;
    }

    public int getSensitivityMode() {
        return mSensitivityMode;
    }

    public void setSensitivityMode(int sensitivityMode) {
        mSensitivityMode = sensitivityMode;
    }

    public int getSensitivityValue() {
        return mSensitivityValue;
    }

    public void setSensitivityValue(int sensitivityValue) {
        mSensitivityValue = sensitivityValue;
    }

    public boolean isReduceFalseAlarm() {
        return mIsReduceFalseAlarm;
    }

    public void setIsReduceFalseAlarm(boolean isReduceFalseAlarm) {
        mIsReduceFalseAlarm = isReduceFalseAlarm;
    }

    /**
     * The schedule is copied, so an edited copy leaves the cached config alone.
     */
    @Override
    public Object clone() {
        RFDetector detector;
        try {
            detector = (RFDetector) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        detector.mTimeTable = mTimeTable == null ? null : mTimeTable.clone();
        return detector;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + "mIsEnable=" + mIsEnable + ", mRfId=" + mRfId + ", mIsCopyTo="
                + mIsCopyTo + ", mInvalid=" + mInvalid + ", mIsAudioWarning=" + mIsAudioWarning + ", mIsSendPush="
                + mIsSendPush + ", mIsSendEmail=" + mIsSendEmail + ", mIsRecord=" + mIsRecord + ", mTimeTable="
                + Arrays.toString(mTimeTable) + ", mIsSupportSensitivity=" + mIsSupportSensitivity
                + ", mSensitivityMode=" + mSensitivityMode + ", mSensitivityValue=" + mSensitivityValue
                + ", mIsReduceFalseAlarm=" + mIsReduceFalseAlarm + '}';
    }
}
