/*
 * Holds a channel's image settings as plain mutable state with no checks on any value. The range
 * fields are public and written directly, while the basic settings go through get/set pairs that
 * store exactly what they are given. Every field is a primitive, so the shallow clone below
 * already gives a fully independent copy that can be edited without touching the source object.
 */
package com.android.bc.sdkdata.remoteConfig.OSD;

/**
 * The image (ISP) settings of a channel. Filled by Channel.cameraIspCallback for
 * E_BC_CMD_GET_CAMERA and E_BC_CMD_GET_DEFAULT_CAMERA. The basic settings have accessors; the
 * exposure, gain, shutter, backlight (BLC/DRC) and per-mode (colour, black-and-white, white light)
 * ranges are public fields as the callback writes them, each with its Min, Max and Cur value.
 */
public class CameraISPData implements Cloneable {
    public int eDayNightMode;
    public int eExpType;
    /**
     * Gain limits come as a default pair (Def) and a current pair (Cur), each with a Max and a
     * Min; nothing here keeps Min at or below Max.
     */
    public long gainCtlDefMax;
    public long gainCtlDefMin;
    public long gainCtlCurMax;
    public long gainCtlCurMin;
    /**
     * Shutter limits follow the same default/current, Max/Min layout as the gain fields above.
     */
    public long shutterCtlDefMax;
    public long shutterCtlDefMin;
    public long shutterCtlCurMax;
    public long shutterCtlCurMin;
    public int eBLCType;
    public long BLCTargetMax;
    public long BLCTargetMin;
    public long BLCTargetCur;
    public long DRCTargetMax;
    public long DRCTargetMin;
    public long DRCTargetCur;
    /**
     * Availability and auto are held as ints, as the device sends them; the light and dark values
     * each carry Min, Max and Cur, and the black and white groups below repeat this layout.
     */
    public int colorModeAvailable;
    public int colorModeAuto;
    public long colorLightValueMin;
    public long colorLightValueMax;
    public long colorLightValueCur;
    public long colorDarkValueMin;
    public long colorDarkValueMax;
    public long colorDarkValueCur;
    public int blackModeAvailable;
    public int blackModeAuto;
    public long blackLightValueMin;
    public long blackLightValueMax;
    public long blackLightValueCur;
    public long blackDarkValueMin;
    public long blackDarkValueMax;
    public long blackDarkValueCur;
    public int whiteModeAvailable;
    public int whiteModeAuto;
    public long whiteLightValueMin;
    public long whiteLightValueMax;
    public long whiteLightValueCur;
    public long whiteDarkValueMin;
    public long whiteDarkValueMax;
    public long whiteDarkValueCur;

    /**
     * Until a setter runs, a fresh object reads as brightness 0, no advanced support, no mirror
     * and no flip, and all other codes are 0.
     */
    private long mBrightness = 0;
    private boolean mIsSupportAdvanced = false;
    private boolean mIsMirror = false;
    private boolean mIsFlip = false;
    // 50/60 Hz anti-flicker mode.
    private int mAntiFlick = 0;
    private int mFirstFrameStrategy = 0;
    private int mHDR = 0;
    private int mBrightSync = 0;

    public long getBrightness() {
        return mBrightness;
    }

    public void setBrightness(long value) {
        mBrightness = value;
    }

    public boolean isSupportAdvanced() {
        return mIsSupportAdvanced;
    }

    public void setIsSupportAdvanced(boolean value) {
        mIsSupportAdvanced = value;
    }

    public boolean isMirror() {
        return mIsMirror;
    }

    public void setIsMirror(boolean value) {
        mIsMirror = value;
    }

    public boolean isFlip() {
        return mIsFlip;
    }

    public void setIsFlip(boolean value) {
        mIsFlip = value;
    }

    public int getAntiFlick() {
        return mAntiFlick;
    }

    public void setAntiFlick(int value) {
        mAntiFlick = value;
    }

    public int getFirstFrameStrategy() {
        return mFirstFrameStrategy;
    }

    public void setFirstFrameStrategy(int value) {
        mFirstFrameStrategy = value;
    }

    public int getHDR() {
        return mHDR;
    }

    public void setHDR(int value) {
        mHDR = value;
    }

    public int getBrightSync() {
        return mBrightSync;
    }

    public void setBrightSync(int value) {
        mBrightSync = value;
    }

    /**
     * super.clone copies every field by value; the class implements Cloneable, so the
     * AssertionError branch is not reached.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
