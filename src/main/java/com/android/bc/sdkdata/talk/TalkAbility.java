/*
 * Keeps the audio formats of a channel's talk ability in a table of AudioConfig entries, which
 * starts with one default entry, and makes deep copies of it. TalkAbility.clone clones the table,
 * the table clones its array and each entry, and AudioConfig copies its primitive fields, so a
 * copy can be changed without touching the original.
 */
package com.android.bc.sdkdata.talk;

import android.util.Log;

/**
 * The talk (two-way audio) ability of a channel: the audio formats the device accepts. The SDK
 * answers E_BC_CMD_GET_TALK_ABILITY through Channel.talkAbilityCallBack, which writes the first
 * entry of the table.
 */
public class TalkAbility implements Cloneable {
    private static final String TAG = "TalkAbility";

    private AudioConfigTable mAudioConfigTable = new AudioConfigTable();

    public AudioConfigTable getAudioConfigTable() {
        return mAudioConfigTable;
    }

    @Override
    public Object clone() {
        // Starts as null so that, if super.clone throws, the failure is only logged and clone
        // returns null.
        TalkAbility talkAbility = null;
        try {
            talkAbility = (TalkAbility) super.clone();
            if (mAudioConfigTable != null) {
                // The table is cloned so the copy owns its own array and entries instead of
                // sharing this one's.
                talkAbility.mAudioConfigTable = (AudioConfigTable) mAudioConfigTable.clone();
            }
        } catch (CloneNotSupportedException e) {
            Log.e(TAG, "(clone) --- ", e);
        }
        return talkAbility;
    }

    public static class AudioConfigTable implements Cloneable {
        // A device reports one format; the table holds it from the start so the callback can fill it.
        private AudioConfig[] mAudioConfigs = new AudioConfig[]{new AudioConfig()};

        /**
         * Returns the array itself, so writes into its slots change this table directly.
         */
        public AudioConfig[] getAudioConfigs() {
            return mAudioConfigs;
        }

        public void setAudioConfigs(AudioConfig[] audioConfigs) {
            mAudioConfigs = audioConfigs;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            AudioConfigTable table = (AudioConfigTable) super.clone();
            if (mAudioConfigs != null) {
                // A new array of the same length is filled with clones, and null slots stay null;
                // for {a, null} the copy is {clone of a, null}. A null array, which
                // setAudioConfigs allows, is kept null.
                table.mAudioConfigs = new AudioConfig[mAudioConfigs.length];
                for (int i = 0; i < mAudioConfigs.length; i++) {
                    table.mAudioConfigs[i] = mAudioConfigs[i] == null ? null : (AudioConfig) mAudioConfigs[i].clone();
                }
            }
            return table;
        }
    }

    public static class AudioConfig implements Cloneable {
        private int mAudioType = 0;
        private int mSampleRate = 16000;
        // Bits per sample: 8 or 16.
        private int mSamplePrecision = 16;
        private int mLengthPerEncoder = 1024;
        // 0 mono, 1 stereo.
        private int mSoundTrack = 0;

        public int getAudioType() {
            return mAudioType;
        }

        public void setAudioType(int audioType) {
            mAudioType = audioType;
        }

        public int getSampleRate() {
            return mSampleRate;
        }

        public void setSampleRate(int sampleRate) {
            mSampleRate = sampleRate;
        }

        public int getSamplePrecision() {
            return mSamplePrecision;
        }

        public void setSamplePrecision(int samplePrecision) {
            mSamplePrecision = samplePrecision;
        }

        public int getLengthPerEncoder() {
            return mLengthPerEncoder;
        }

        public void setLengthPerEncoder(int lengthPerEncoder) {
            mLengthPerEncoder = lengthPerEncoder;
        }

        public int getSoundTrack() {
            return mSoundTrack;
        }

        public void setSoundTrack(int soundTrack) {
            mSoundTrack = soundTrack;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // Every field is an int, so the shallow copy from super.clone is already fully
            // independent.
            return super.clone();
        }
    }
}
