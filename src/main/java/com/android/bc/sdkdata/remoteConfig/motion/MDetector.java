package com.android.bc.sdkdata.remoteConfig.motion;

import com.android.bc.remoteConfig.detect.DetectArea;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The motion-detection config of a channel: on/off, the sensitivity schedule, the alarm schedule,
 * the channels that record on an alarm, the actions (e-mail, siren, push), PIR use and the
 * detection area. Filled by Channel.mdCallback (E_BC_CMD_GET_MOTION) and sent back through
 * Channel.remoteSetMotionJni.
 */
public class MDetector implements Cloneable {
    private boolean mIsEnable = false;
    // A new-version device keeps one default sensitivity plus timed periods.
    private boolean mIsNewVersion = false;
    private int mDefaultValue = 0;
    private ArrayList<Sensitivity> mSensitivities = new ArrayList<>();
    // 7 days * 24 hours.
    private int[] mTimeTable = new int[168];
    // One byte per channel, 1 when the channel records on a motion alarm.
    private byte[] mRecordChannels = new byte[0];
    private boolean mIsSendEmail = false;
    private boolean mIsAudioWarning = false;
    private boolean mIsSendPush = false;
    // How long, in seconds, further alarms are ignored after one.
    private int mInvalid = 0;
    // 1 when the detection is done by the PIR sensor together with the picture.
    private int mUsePIR = 0;
    private DetectArea mDetectArea = new DetectArea();

    public boolean getIsEnable() {
        return mIsEnable;
    }

    public void setIsEnable(boolean isEnable) {
        mIsEnable = isEnable;
    }

    public boolean getIsNewVersion() {
        return mIsNewVersion;
    }

    public void setIsNewVersion(boolean isNewVersion) {
        mIsNewVersion = isNewVersion;
    }

    public int getDefaultValue() {
        return mDefaultValue;
    }

    public void setDefaultValue(int defaultValue) {
        mDefaultValue = defaultValue;
    }

    /**
     * The live list: changes to it change this detector.
     */
    public ArrayList<Sensitivity> getSensitivities() {
        return mSensitivities;
    }

    public int[] getTimeTable() {
        return mTimeTable;
    }

    public void setTimeTable(int[] timeTable) {
        mTimeTable = timeTable;
    }

    public byte[] getRecordChannels() {
        return mRecordChannels;
    }

    public void setRecordChannels(byte[] recordChannels) {
        mRecordChannels = recordChannels;
    }

    public boolean getIsSendEmail() {
        return mIsSendEmail;
    }

    public void setIsSendEmail(boolean isSendEmail) {
        mIsSendEmail = isSendEmail;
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

    public int getInvalid() {
        return mInvalid;
    }

    public void setInvalid(int invalid) {
        mInvalid = invalid;
    }

    public int getUsePIR() {
        return mUsePIR;
    }

    public void setUsePIR(int usePIR) {
        mUsePIR = usePIR;
    }

    public DetectArea getDetectArea() {
        return mDetectArea;
    }

    /**
     * The sensitivities and the arrays are copied, so a copy can be edited and sent without
     * touching the cached config. The detection area is shared: it is edited on its own page.
     */
    @Override
    public Object clone() {
        MDetector detector;
        try {
            detector = (MDetector) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        detector.mSensitivities = new ArrayList<>();
        for (Sensitivity sensitivity : mSensitivities) {
            detector.mSensitivities.add(sensitivity == null ? null : (Sensitivity) sensitivity.clone());
        }
        detector.mTimeTable = mTimeTable == null ? null : mTimeTable.clone();
        detector.mRecordChannels = mRecordChannels == null ? null : mRecordChannels.clone();
        return detector;
    }

    @Override
    public String toString() {
        return "MDetector{" + "mIsEnable=" + mIsEnable + ", mIsNewVersion=" + mIsNewVersion + ", mDefaultValue="
                + mDefaultValue + ", mSensitivities=" + mSensitivities + ", mRecordChannels="
                + Arrays.toString(mRecordChannels) + ", mIsSendEmail=" + mIsSendEmail + ", mIsAudioWarning="
                + mIsAudioWarning + ", mIsSendPush=" + mIsSendPush + ", mInvalid=" + mInvalid + ", mUsePIR=" + mUsePIR
                + '}';
    }
}
