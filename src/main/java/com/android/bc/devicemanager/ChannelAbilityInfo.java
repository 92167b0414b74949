package com.android.bc.devicemanager;

/**
 * Capability flags for one channel. The boolean flags default to false. clone() is shallow, which
 * still gives an independent copy because every field is a primitive or an immutable Boolean.
 */
public class ChannelAbilityInfo implements Cloneable {
    /**
     * Whether support Pt (Pan/Tilt), default is disable.
     */
    private boolean mIsSupportPt;

    private boolean mIsSupportPtzPreset;

    /**
     * Whether support Snap Pic, default is disable.
     */
    private boolean mIsSupportCropSnap;

    private boolean mIsSupportAutoFocus;

    /**
     * Whether support zoom, default is disable.
     */
    private boolean mIsSupportZoomAndFocus;
    
    /**
     * Set independently of mIsSupportZoomAndFocus; nothing here keeps the two consistent.
     */
    private boolean mIsSupportZoomAndFocusSlider;
    

    /**
     * Whether support CameraMode, default is disable.
     */
    private boolean mIsSupportCameraMode;

    /**
     * Whether support LedControl, default is disable.
     */
    private boolean mIsSupportLedControl;

    /**
     * Whether support extended function configuration.
     */
    private boolean mIsSupportExtenCfg;

    /**
     * Whether support audio, default is disable.
     */
    private boolean mIsSupportAudio;

    /**
     * 裁剪 Whether support clip, default is disable.
     */
    private boolean mIsSupportClip;

    /**
     * Whether support WatermasPosition
     */
    private boolean mIsSupportOsdWaterMask;

    /**
     * Independent of mIsSupportPt; setting one does not change the other.
     */
    private boolean mIsOnly4DirectionsPTZ;

    /**
     * These ISP flags are Boolean objects and start as null, unlike the boolean flags above. Their
     * getters unbox to boolean, so reading one before its setter has run, or after it was set to
     * null, throws NullPointerException.
     */
    private Boolean isSupportIspAntiFlick;
    private Boolean isSupportIspExposureMode;
    private Boolean isSupportIspWhiteBalance;
    private Boolean isSupportIspBacklight;
    private Boolean isSupportIsp3dnr;
    private Boolean isSupportIspMirror;
    private Boolean isSupportIspFlip;

    private Boolean isSupportIspBright;
    private Boolean isSupportIspSatruation;
    private Boolean isSupportIspHue;
    private Boolean isSupportIspSharpen;
    private Boolean isSupportIspContrast;

    private boolean isAbilityEverCallback;

    public ChannelAbilityInfo() {

    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Get whether support PtzPreset by device.
     *
     * @return True if support. Default is false.
     */
    public boolean isSupportPtzPreset() {
        return mIsSupportPtzPreset;
    }

    public void setIsSupportPtzPreset(boolean isSupportPtzPreset) {
        this.mIsSupportPtzPreset = isSupportPtzPreset;
    }

    /**
     * Get whether support Pt by device.
     *
     * @return True if support. Default is false.
     */
    public boolean isSupportPt() {
        return mIsSupportPt;
    }

    public boolean isSupportAutoFocus() {
        return mIsSupportAutoFocus;
    }

    public void setIsSupportPt(boolean isSupportPt) {
        this.mIsSupportPt = isSupportPt;
    }

    public void setIsSupportAutoFocus(boolean mIsSupportAutoFocus) {
        this.mIsSupportAutoFocus = mIsSupportAutoFocus;
    }

    /**
     * Get whether support IsZoomAndFocus.
     *
     * @return True if support. Default is false.
     */
    public boolean isSupportZoomAndFocus() {
        return mIsSupportZoomAndFocus;
    }


    public void setIsSupportZoomAndFocus(boolean isSupportZoomAndFocus) {
        this.mIsSupportZoomAndFocus = isSupportZoomAndFocus;
    }

    /**
     * Get whether support LedControl by device.
     *
     * @return True if support. Default is false.
     */
    public boolean isSupportLedControl() {
        return mIsSupportLedControl;
    }

    public void setIsSupportLedControl(boolean isSupportLedControl) {
        this.mIsSupportLedControl = isSupportLedControl;
    }

    /**
     * Get whether support CropSnap by device.
     *
     * @return True if support. Default is false.
     */
    public boolean isSupportCropSnap() {
        return mIsSupportCropSnap;
    }


    public void setIsSupportCropSnap(boolean isSupportCropSnap) {
        this.mIsSupportCropSnap = isSupportCropSnap;
    }

    /**
     * Get whether support CameraMode by device.
     *
     * @return True if support. Default is false.
     */
    public boolean isSupportCameraMode() {
        return mIsSupportCameraMode;
    }

    public void setIsSupportCameraMode(boolean isSupportCameraMode) {
        this.mIsSupportCameraMode = isSupportCameraMode;
    }

    /**
     * Get whether support ExtenCfg by device.
     *
     * @return True if support. Default is false.
     */
    public boolean isSupportExtenCfg() {
        return mIsSupportExtenCfg;
    }

    public void setIsSupportExtenCfg(boolean isSupportExtenCfg) {
        this.mIsSupportExtenCfg = isSupportExtenCfg;
    }

    /**
     * Get whether support audio by device.
     *
     * @return True if support. Default is false.
     */
   public boolean isSupportAudio() {
        return mIsSupportAudio;
    }

   public void setIsSupportAudio(boolean isSupportAudio) {
        this.mIsSupportAudio = isSupportAudio;
    }

    /**
     * Get whether support clip by device.
     *
     * @return True if support. Default is false.
     */
    public boolean isSupportClip() {
        return mIsSupportClip;
    }

    public void setIsSupportClip(boolean isSupportClip) {
        this.mIsSupportClip = isSupportClip;
    }

    /**
     * Named without the "Is" prefix that the other ISP setters use.
     */
    public void setSupportIspAntiFlick(Boolean isSupportAntiFlick) {
        this.isSupportIspAntiFlick = isSupportAntiFlick;
    }

    /**
     * Precondition: setSupportIspAntiFlick must have stored a non-null value, or unboxing throws
     * NullPointerException.
     */
    public boolean getIsSupportIspAntiFlick() {
        return isSupportIspAntiFlick;
    }

    public void setIsSupportIspExposureMode(Boolean isSupportIspExposureMode) {
        this.isSupportIspExposureMode = isSupportIspExposureMode;
    }

    public boolean getIsSupportIspExposureMode() {
        return isSupportIspExposureMode;
    }

    public void setIsSupportIspWhiteBalance(Boolean isSupportIspWhiteBalance) {
        this.isSupportIspWhiteBalance = isSupportIspWhiteBalance;
    }

    public boolean getIsSupportIspWhiteBalance() {
        return isSupportIspWhiteBalance;
    }

    public void setIsSupportIspBacklight(Boolean isSupportIspBacklight) {
        this.isSupportIspBacklight = isSupportIspBacklight;
    }

    public boolean getIsSupportIspBacklight() {
        return isSupportIspBacklight;
    }

    public void setIsSupportIsp3dnr(Boolean isSupportIsp3dnr) {
        this.isSupportIsp3dnr = isSupportIsp3dnr;
    }

    public boolean getIsSupportIsp3dnr() {
        return isSupportIsp3dnr;
    }

    public void setIsSupportIspMirror(Boolean isSupportIspMirror) {
        this.isSupportIspMirror = isSupportIspMirror;
    }

    public boolean getIsSupportIspMirror() {
        return isSupportIspMirror;
    }

    public void setIsSupportIspFlip(Boolean isSupportIspFlip) {
        this.isSupportIspFlip = isSupportIspFlip;
    }

    public boolean getIsSupportIspFlip() {
        return isSupportIspFlip;
    }

    public void setIsSupportIspBright(Boolean isSupportIspBright) {
        this.isSupportIspBright = isSupportIspBright;
    }

    public boolean getIsSupportIspBright() {
        return isSupportIspBright;
    }

    public void setIsSupportIspSatruation(Boolean isSupportIspSatruation) {
        this.isSupportIspSatruation = isSupportIspSatruation;
    }

    public boolean getIsSupportIspSatruation() {
        return isSupportIspSatruation;
    }

    public void setIsSupportIspHue(Boolean isSupportIspHue) {
        this.isSupportIspHue = isSupportIspHue;
    }

    public boolean getIsSupportIspHue() {
        return isSupportIspHue;
    }

    public void setIsSupportIspSharpen(Boolean isSupportIspSharpen) {
        this.isSupportIspSharpen = isSupportIspSharpen;
    }

    public boolean getIsSupportIspSharpen() {
        return isSupportIspSharpen;
    }

    public void setIsSupportIspContrast(Boolean isSupportIspContrast) {
        this.isSupportIspContrast = isSupportIspContrast;
    }

    public boolean getIsSupportIspContrast() {
        return isSupportIspContrast;
    }

    public boolean isAbilityEverCallback() {
        return isAbilityEverCallback;
    }

    public void setAbilityEverCallback(boolean isAbilityEverCallback) {
        this.isAbilityEverCallback = isAbilityEverCallback;
    }

    /**
     * The getter name has a doubled "isIs".
     */
    public boolean isIsSupportZoomAndFocusSlider() {
        return mIsSupportZoomAndFocusSlider;
    }

    public void setIsSupportZoomAndFocusSlider(boolean mIsSupportZoomAndFocusSlider) {
        this.mIsSupportZoomAndFocusSlider = mIsSupportZoomAndFocusSlider;
    }

    public boolean isSupportOsdWaterMask() {
        return mIsSupportOsdWaterMask;
    }

    public void setIsSupportOsdWaterMask(boolean mIsSupportOsdWaterMask) {
        this.mIsSupportOsdWaterMask = mIsSupportOsdWaterMask;
    }

    public boolean isOnly4DirectionsPTZ() {
        return mIsOnly4DirectionsPTZ;
    }

    public void setIsOnly4DirectionsPTZ(boolean mIsOnly4DirectionsPTZ) {
        this.mIsOnly4DirectionsPTZ = mIsOnly4DirectionsPTZ;
    }
}
