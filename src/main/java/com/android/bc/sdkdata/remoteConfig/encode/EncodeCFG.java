package com.android.bc.sdkdata.remoteConfig.encode;

/**
 * The encode settings of one stream: resolution id (an id of the channel's
 * EncodeProfile.ResolutionProfile list), frame rate, bit rate (kbps) and whether audio is encoded.
 * Filled by Channel.currentEncodeCallback (E_BC_CMD_GET_COMPRESS).
 */
public class EncodeCFG implements Cloneable {
    private int mResolutionID = 0;
    private long mFrameRate = 0;
    private long mBitRate = 0;
    private boolean mAudio = false;

    public int getResolutionID() {
        return mResolutionID;
    }

    public void setResolutionID(int resolutionID) {
        mResolutionID = resolutionID;
    }

    public long getFrameRate() {
        return mFrameRate;
    }

    public void setFrameRate(long frameRate) {
        mFrameRate = frameRate;
    }

    public long getBitRate() {
        return mBitRate;
    }

    public void setBitRate(long bitRate) {
        mBitRate = bitRate;
    }

    public boolean getAudio() {
        return mAudio;
    }

    public void setAudio(boolean audio) {
        mAudio = audio;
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
        return "EncodeCFG{" + "mResolutionID=" + mResolutionID + ", mFrameRate=" + mFrameRate + ", mBitRate="
                + mBitRate + ", mAudio=" + mAudio + '}';
    }
}
