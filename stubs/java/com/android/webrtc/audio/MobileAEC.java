// Stand-in for the WebRTC mobile echo canceller (AECM), which no registry serves: it keeps the
// settings the app makes and passes the near-end audio through unchanged.
package com.android.webrtc.audio;

public class MobileAEC {

    public enum SamplingFrequency {
        FS_8000Hz,
        FS_16000Hz
    }

    public enum AggressiveMode {
        MILD,
        MEDIUM,
        HIGH,
        AGGRESSIVE,
        MOST_AGGRESSIVE
    }

    private final SamplingFrequency mSampleFrequency;
    private AggressiveMode mAecmMode = AggressiveMode.AGGRESSIVE;
    private boolean mIsPrepared = false;

    /** The far-end block (what the speaker plays) last handed in. */
    private short[] mFarend = new short[0];

    public MobileAEC(SamplingFrequency sampleFrequency) {
        mSampleFrequency = sampleFrequency == null ? SamplingFrequency.FS_16000Hz : sampleFrequency;
    }

    public MobileAEC setAecmMode(AggressiveMode mode) {
        if (mode != null) {
            mAecmMode = mode;
        }
        return this;
    }

    public MobileAEC prepare() {
        mIsPrepared = true;
        return this;
    }

    /**
     * Keeps the far-end block; nothing is subtracted from the near end here.
     */
    public MobileAEC farendBuffer(short[] farendBuf, int numOfSamples) {
        if (farendBuf == null || numOfSamples <= 0) {
            return this;
        }
        int count = Math.min(numOfSamples, farendBuf.length);
        if (mFarend.length != count) {
            mFarend = new short[count];
        }
        System.arraycopy(farendBuf, 0, mFarend, 0, count);
        return this;
    }

    /**
     * Copies the near-end samples (nearendClean when given, else nearendNoisy) to out.
     */
    public void echoCancellation(short[] nearendNoisy, short[] nearendClean, short[] out, short numOfSamples,
                                 short delay) {
        short[] source = nearendClean != null ? nearendClean : nearendNoisy;
        if (!mIsPrepared || source == null || out == null) {
            return;
        }
        int count = Math.min(numOfSamples, Math.min(source.length, out.length));
        System.arraycopy(source, 0, out, 0, count);
    }
}
