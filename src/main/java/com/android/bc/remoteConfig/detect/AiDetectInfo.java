/*
 * Holds one channel's AI detection settings for one target type, as plain fields. The zone's grid
 * width, grid height and cell mask are not stored here; they pass straight through to the
 * DetectArea, so the two objects cannot drift apart. clone gives a copy whose zone is separate, so
 * editing the copy's zone leaves the original unchanged.
 */
package com.android.bc.remoteConfig.detect;

/**
 * The AI detection config of one channel for one target type (1 person, 2 vehicle, 4 dog/cat,
 * 5 other): sensitivity, stay time, the smallest and largest target as fractions of the picture,
 * and the alarm zone. Filled by Channel.getAiDetectConfigCallback.
 */
public class AiDetectInfo implements Cloneable {
    private int mChannelIndex;
    private int mDetectType;
    private int mSensitivity;
    private int mStayTime;
    private float mMinTargetWidth;
    private float mMinTargetHeight;
    private float mMaxTargetWidth;
    private float mMaxTargetHeight;
    // The zone, kept in step with width, height and area.
    private DetectArea mDetectArea = new DetectArea();

    public int getChannelIndex() {
        return mChannelIndex;
    }

    public void setChannelIndex(int channelIndex) {
        mChannelIndex = channelIndex;
    }

    public int getDetectType() {
        return mDetectType;
    }

    public void setDetectType(int detectType) {
        mDetectType = detectType;
    }

    public int getSensitivity() {
        return mSensitivity;
    }

    public void setSensitivity(int sensitivity) {
        mSensitivity = sensitivity;
    }

    public int getStayTime() {
        return mStayTime;
    }

    public void setStayTime(int stayTime) {
        mStayTime = stayTime;
    }

    public float getMinTargetWidth() {
        return mMinTargetWidth;
    }

    public void setMinTargetWidth(float minTargetWidth) {
        mMinTargetWidth = minTargetWidth;
    }

    public float getMinTargetHeight() {
        return mMinTargetHeight;
    }

    public void setMinTargetHeight(float minTargetHeight) {
        mMinTargetHeight = minTargetHeight;
    }

    public float getMaxTargetWidth() {
        return mMaxTargetWidth;
    }

    public void setMaxTargetWidth(float maxTargetWidth) {
        mMaxTargetWidth = maxTargetWidth;
    }

    public float getMaxTargetHeight() {
        return mMaxTargetHeight;
    }

    public void setMaxTargetHeight(float maxTargetHeight) {
        mMaxTargetHeight = maxTargetHeight;
    }

    /**
     * The zone grid's column count, read from DetectArea.
     */
    public int getWidth() {
        return mDetectArea.getScopeWidth();
    }

    public void setWidth(int width) {
        mDetectArea.setScopeWidth(width);
    }

    public int getHeight() {
        return mDetectArea.getScopeHeight();
    }

    public void setHeight(int height) {
        mDetectArea.setScopeHeight(height);
    }

    /**
     * Returns the committed mask array itself, not a copy.
     */
    public boolean[] getArea() {
        return mDetectArea.getScopeMask();
    }

    /**
     * Through DetectArea this both commits the mask and discards any staged edits.
     */
    public void setArea(boolean[] area) {
        mDetectArea.setScopeMask(area);
    }

    public DetectArea getDetectArea() {
        return mDetectArea;
    }

    @Override
    public Object clone() {
        AiDetectInfo info;
        try {
            // Copies every primitive field and the DetectArea reference as they are.
            info = (AiDetectInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
        // Without this line the copy and the original would share one DetectArea and its mask
        // arrays.
        info.mDetectArea = (DetectArea) mDetectArea.clone();
        return info;
    }
}
