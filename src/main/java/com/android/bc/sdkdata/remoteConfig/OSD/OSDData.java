/*
 * Holds a channel's on-screen display state; every setter stores its argument as given, except the
 * name setter, which maps null to an empty string so the name getter never returns null. The clone
 * below is shallow, but the fields are primitives plus an immutable String, so a copy can be
 * edited on its own.
 */
package com.android.bc.sdkdata.remoteConfig.OSD;

/**
 * The on-screen display of a channel: its name and the date, whether and where each is shown,
 * the background and the watermark. Filled by Channel.OSDCallback (E_BC_CMD_GET_OSD) and sent
 * back through Channel.remoteSetOSDJni.
 */
public class OSDData implements Cloneable {
    /**
     * Starts empty rather than null, and the setter below keeps it that way.
     */
    private String mChannelName = "";
    private boolean mIsDisplayName = false;
    /**
     * Positions are int codes stored and returned unchanged; no range is checked.
     */
    private int mNamePosition = 0;
    private boolean mIsDisPlayDate = false;
    private int mDatePosition = 0;
    private boolean mIsUseBackground = false;
    private boolean mIsWaterMask = false;
    private int mWaterMaskPosition = 0;

    public String getChannelName() {
        return mChannelName;
    }

    public void setChannelName(String channelName) {
        // Null becomes "", so readers of the name need no null check.
        mChannelName = channelName == null ? "" : channelName;
    }

    public boolean getIsDisplayName() {
        return mIsDisplayName;
    }

    public void setIsDisplayName(boolean isDisplayName) {
        mIsDisplayName = isDisplayName;
    }

    /**
     * Pairs with setNamePosition despite the shorter name.
     */
    public int getNamePos() {
        return mNamePosition;
    }

    public void setNamePosition(int namePosition) {
        mNamePosition = namePosition;
    }

    public boolean getIsDisPlayDate() {
        return mIsDisPlayDate;
    }

    public void setIsDisPlayDate(boolean isDisPlayDate) {
        mIsDisPlayDate = isDisPlayDate;
    }

    public int getDatePosition() {
        return mDatePosition;
    }

    public void setDatePosition(int datePosition) {
        mDatePosition = datePosition;
    }

    public boolean isUseBackground() {
        return mIsUseBackground;
    }

    public void setIsUseBackground(boolean isUseBackground) {
        mIsUseBackground = isUseBackground;
    }

    public boolean isWaterMask() {
        return mIsWaterMask;
    }

    public void setIsWaterMask(boolean isWaterMask) {
        mIsWaterMask = isWaterMask;
    }

    public int getWaterMaskPosition() {
        return mWaterMaskPosition;
    }

    public void setWaterMaskPosition(int waterMaskPosition) {
        mWaterMaskPosition = waterMaskPosition;
    }

    @Override
    public Object clone() {
        try {
            // The class implements Cloneable, so this branch is not reached.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
