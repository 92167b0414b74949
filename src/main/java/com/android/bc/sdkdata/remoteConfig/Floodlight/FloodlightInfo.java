/*
 * Holds one channel's floodlight settings as plain mutable fields, which a callback or page sets
 * one at a time and reads back through matching getters. Every int starts at 0 and the brightness
 * starts as Bright(0, 0, 0), so an object that nothing has filled reads as all zeros. Brightness
 * is the one grouped value: a Bright cannot be changed, so a new brightness means building a new
 * Bright and passing it to setBright.
 */
package com.android.bc.sdkdata.remoteConfig.Floodlight;

/**
 * The floodlight settings of a channel: night-vision mode, how long the light stays on, whether
 * it turns on with the live view, automatic brightness, the brightness range and the scheduled
 * on-time. Filled by Channel.getFloodlightCallback (E_BC_CMD_GET_FLOODLIGHT_TASK).
 */
public class FloodlightInfo {
    private int mNightVisionMode = 0;
    private int mDuration = 0;
    private int mAutoByPreview = 0;
    private int mAutoBright = 0;
    /**
     * Not null after construction, so getBright().getCurrent() works before any callback runs;
     * setBright stores whatever reference it is given.
     */
    private Bright mBright = new Bright(0, 0, 0);
    /**
     * The start and end times of day are split into hour and minute fields, each set on its own
     * and stored as given.
     */
    private int mStartHour = 0;
    private int mStartMin = 0;
    private int mEndHour = 0;
    private int mEndMin = 0;

    public int getNightVisionMode() {
        return mNightVisionMode;
    }

    public void setNightVisionMode(int nightVisionMode) {
        mNightVisionMode = nightVisionMode;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public int getAutoByPreview() {
        return mAutoByPreview;
    }

    public void setAutoByPreview(int autoByPreview) {
        mAutoByPreview = autoByPreview;
    }

    public int getAutoBright() {
        return mAutoBright;
    }

    public void setAutoBright(int autoBright) {
        mAutoBright = autoBright;
    }

    public Bright getBright() {
        return mBright;
    }

    public void setBright(Bright bright) {
        mBright = bright;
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

    /**
     * The current brightness with its allowed min and max; all three are fixed at construction and
     * stored as given.
     */
    public static class Bright {
        private final int mCurrent;
        private final int mMin;
        private final int mMax;

        public Bright(int current, int min, int max) {
            mCurrent = current;
            mMin = min;
            mMax = max;
        }

        public int getCurrent() {
            return mCurrent;
        }

        public int getMin() {
            return mMin;
        }

        public int getMax() {
            return mMax;
        }
    }
}
