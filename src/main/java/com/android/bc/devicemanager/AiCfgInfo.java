package com.android.bc.devicemanager;

/**
 * AI config of one channel as the device reports it: the detect type (AI_DEF bits) and smart
 * tracking (on/off, tracked types as bits 1 = people and 2 = vehicle, version and PT mode).
 * The valid field names the fields a set command carries, e.g. "&lt;iDetectType&gt;".
 */
public class AiCfgInfo {
    private static final int TRACK_TYPE_HUMAN = 0x01;
    private static final int TRACK_TYPE_CAR = 0x02;

    /** Smart-track version 1 tracks people only; choosing the tracked types came with version 2. */
    private static final int TRACK_TYPE_MIN_VERSION = 2;

    private String mValidField = "";
    private int mDetectType;
    private int mSmartTrackVersion;
    private int mSmartTrack;
    private int mSmartTrackType;
    private int mSmartTrackPT;

    public String getValidField() {
        return mValidField;
    }

    public void setValidField(String validField) {
        mValidField = validField == null ? "" : validField;
    }

    public int getDetectType() {
        return mDetectType;
    }

    public void setDetectType(int detectType) {
        mDetectType = detectType;
    }

    public int getSmartTrackVersion() {
        return mSmartTrackVersion;
    }

    public void setSmartTrackVersion(int smartTrackVersion) {
        mSmartTrackVersion = smartTrackVersion;
    }

    public int getSmartTrack() {
        return mSmartTrack;
    }

    public void setSmartTrack(int smartTrack) {
        mSmartTrack = smartTrack;
    }

    public int getSmartTrackType() {
        return mSmartTrackType;
    }

    public void setSmartTrackType(int smartTrackType) {
        mSmartTrackType = smartTrackType;
    }

    public int getSmartTrackPT() {
        return mSmartTrackPT;
    }

    public void setSmartTrackPT(int smartTrackPT) {
        mSmartTrackPT = smartTrackPT;
    }

    public boolean isDetectDogCatType() {
        return (mDetectType & AI_DEF.BC_AI_TYPE_DOG_CAT) != 0;
    }

    public void setIsDetectDogCatType(boolean isDetect) {
        if (isDetect) {
            mDetectType |= AI_DEF.BC_AI_TYPE_DOG_CAT;
        } else {
            mDetectType &= ~AI_DEF.BC_AI_TYPE_DOG_CAT;
        }
    }

    public boolean isSupportTrackType() {
        return mSmartTrackVersion >= TRACK_TYPE_MIN_VERSION;
    }

    public boolean isTrackHumanType() {
        return (mSmartTrackType & TRACK_TYPE_HUMAN) != 0;
    }

    public boolean isTrackCarType() {
        return (mSmartTrackType & TRACK_TYPE_CAR) != 0;
    }
}
