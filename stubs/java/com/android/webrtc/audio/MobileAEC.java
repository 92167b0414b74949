// Stand-in for the webrtc mobile echo canceller (com.android.webrtc MobileAEC), which no registry here serves: own code, only the members this app calls.
package com.android.webrtc.audio;

/**
 * An acoustic echo canceller for talk: the samples played on the speaker are handed in with
 * farendBuffer, and echoCancellation takes their echo out of the microphone samples. It uses a
 * normalised least-mean-squares filter over the recent speaker samples; the aggressive mode sets
 * how much of what is left is damped while the speaker is loud.
 */
public class MobileAEC {
    private static final int FILTER_TAPS = 256;
    private static final int HISTORY = 16000;
    private static final float STEP = 0.2f;
    private static final float EPSILON = 1e-3f;

    public enum SamplingFrequency {
        FS_16000Hz(16000);

        private final int mHz;

        SamplingFrequency(int hz) {
            mHz = hz;
        }
    }

    public enum AggressiveMode {
        MOST_AGGRESSIVE(0.25f);

        private final float mResidualGain;

        AggressiveMode(float residualGain) {
            mResidualGain = residualGain;
        }
    }

    private final SamplingFrequency mFrequency;
    private final float[] mWeights = new float[FILTER_TAPS];
    // Ring of speaker samples, newest at mFarWrite - 1.
    private final float[] mFar = new float[HISTORY];
    private int mFarWrite;
    private int mFarCount;
    private float mResidualGain = 1f;
    private boolean mPrepared;

    public MobileAEC(SamplingFrequency frequency) {
        mFrequency = frequency;
    }

    public MobileAEC setAecmMode(AggressiveMode mode) {
        mResidualGain = mode.mResidualGain;
        return this;
    }

    public MobileAEC prepare() {
        synchronized (this) {
            java.util.Arrays.fill(mWeights, 0);
            java.util.Arrays.fill(mFar, 0);
            mFarWrite = 0;
            mFarCount = 0;
            mPrepared = true;
        }
        return this;
    }

    /**
     * Hands in samples just sent to the speaker.
     */
    public void farendBuffer(short[] farend, int length) {
        synchronized (this) {
            for (int i = 0; i < length && i < farend.length; i++) {
                mFar[mFarWrite] = farend[i];
                mFarWrite = (mFarWrite + 1) % HISTORY;
            }
            mFarCount = Math.min(HISTORY, mFarCount + length);
        }
    }

    /**
     * Takes the echo of the speaker out of the microphone samples.
     *
     * @param nearendNoisy    microphone samples
     * @param nearendClean    the same after noise suppression, or null
     * @param out             where the cleaned samples go
     * @param nrOfSamples     how many samples to process
     * @param msInSoundCardBuf delay between play and record, in milliseconds
     */
    public void echoCancellation(short[] nearendNoisy, short[] nearendClean, short[] out,
                                 short nrOfSamples, short msInSoundCardBuf) {
        if (!mPrepared) {
            throw new IllegalStateException("prepare() must be called first");
        }
        short[] near = nearendClean != null ? nearendClean : nearendNoisy;
        int count = Math.min(nrOfSamples, Math.min(near.length, out.length));
        int delay = Math.max(0, msInSoundCardBuf) * mFrequency.mHz / 1000;
        synchronized (this) {
            // The speaker sample that lines up with the first microphone sample of this block.
            int base = mFarWrite - count - delay;
            for (int n = 0; n < count; n++) {
                float estimate = 0;
                float energy = EPSILON;
                for (int k = 0; k < FILTER_TAPS; k++) {
                    float x = farAt(base + n - k);
                    estimate += mWeights[k] * x;
                    energy += x * x;
                }
                float error = near[n] - estimate;
                float gain = STEP * error / energy;
                for (int k = 0; k < FILTER_TAPS; k++) {
                    mWeights[k] += gain * farAt(base + n - k);
                }
                // While the speaker is playing, what the filter could not remove is damped too.
                float residual = energy > FILTER_TAPS * 100f * 100f ? error * mResidualGain : error;
                out[n] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(residual)));
            }
        }
    }

    private float farAt(int index) {
        if (mFarCount == 0) {
            return 0;
        }
        int age = (mFarWrite - 1 - index + HISTORY * 4) % HISTORY;
        if (age >= mFarCount) {
            return 0;
        }
        return mFar[((index % HISTORY) + HISTORY) % HISTORY];
    }
}
