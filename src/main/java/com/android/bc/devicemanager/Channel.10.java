package com.android.bc.devicemanager;
import android.os.Parcelable;
import android.util.Log;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.sdkdata.live.crop.CropInfo;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraISPData;
import com.android.bc.util.Utility;
import com.bc.greendao.DBChannelInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * Per-channel state filled by the callback methods below. Each callback stores what it receives
 * and then publishes (this, cmd, reqID) to CMDSubscriptionCenter, so subscribers read the stored
 * values only after they are in place.
 */
public class Channel implements Parcelable, Cloneable, OnlineMonitored {

    private DBChannelInfo mDBChannelInfo;

    /**
     * These fields are final. The ability and crop objects are updated in place, so anyone holding
     * the reference sees later refreshes.
     */
    private final ChannelAbilityInfo mChannelAbilityInfo;
    private final CropInfo mCropInfo;

    /**
     * Created lazily by getShelterCallback. It stays null until the first shelter arrives, so
     * readers must handle null as well as an empty list.
     */
    private List<Shelter> shelters;

    /**
     * This is a non-static inner class, so each Shelter keeps a reference to the Channel that
     * created it.
     */
    public class Shelter {

        public int x;
        public int y;
        public int width;
        public int height;

        Shelter(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Called once per shelter rectangle. Entries are appended in arrival order. The command is
     * published only with the entry flagged isLast, so subscribers see the whole batch rather than
     * a partial list. A batch whose last entry never arrives is never published.
     */
    public void getShelterCallback(int cmd, int reqID, int x, int y, int width, int height, boolean isLast) {
        if (this.shelters == null) {
            this.shelters = new ArrayList<>();
        }
        shelters.add(new Shelter(x, y, width, height));
        if (isLast) {
            CMDSubscriptionCenter.publish(this, cmd, reqID);
        }
    }

    /**
     * Stores one ISP config report. Two publishes go out with the same reqID: GET_COLOR_MODE
     * first, then cmd once every field below has been written.
     */
    public void cameraIspCallback(int cmd, int reqID, long brightness, boolean isSupportAdvancedCfg, boolean
            isMirror, boolean isFlip, int antiflick, int eExpType,
                                  long gainCtlDefMax, long gainCtlDefMin, long gainCtlCurMax, long gainCtlCurMin,
                                  long shutterCtlDefMax, long shutterCtlDefMin, long shutterCtlCurMax, long shutterCtlCurMin,
                                  int eBLCType, long BLCTargetMax, long BLCTargetMin, long BLCTargetCur, long DRCTargetMax,
                                  long DRCTargetMin, long DRCTargetCur, int eDayNightMode, int colorModeAvailable, int colorModeAuto, long colorLightValueMin, long colorLightValueMax, long colorLightValueCur,
                                  long colorDarkValueMin, long colorDarkValueMax, long colorDarkValueCur, int blackModeAvailable, int blackModeAuto, long blackLightValueMin,
                                  long blackLightValueMax, long blackLightValueCur, long blackDarkValueMin, long blackDarkValueMax, long blackDarkValueCur,
                                  int whiteModeAvailable, int whiteModeAuto, long whiteLightValueMin, long whiteLightValueMax, long whiteLightValueCur, long whiteDarkValueMin, long whiteDarkValueMax,
                                  long whiteDarkValueCur, int firstFrameStrategy, int hdr, int brightSync) {
        Log.d("Channel", "(cameraIspCallback) --- ");
        // Set before the GET_COLOR_MODE publish so its subscribers read the new day/night mode.
        this.setDayNightMode(eDayNightMode);
        // This publish runs before CameraISPData is updated. GET_COLOR_MODE subscribers must not
        // rely on the fields written below: they still hold the previous report, or the object
        // does not exist yet on the first report.
        CMDSubscriptionCenter.publish(this, BC_CMD_E.GET_COLOR_MODE.getValue(), reqID);
        // The ISP data object is created on the first report and reused afterwards, so each report
        // overwrites the same instance.
        if (this.getChannelRemoteManager().getCameraISPData() == null) {
            this.getChannelRemoteManager().setCameraISPData(new CameraISPData());
        }
        CameraISPData cameraISPData = this.getChannelRemoteManager().getCameraISPData();
        cameraISPData.setBrightness(brightness);
        cameraISPData.setIsSupportAdvanced(isSupportAdvancedCfg);
        cameraISPData.setIsMirror(isMirror);
        cameraISPData.setIsFlip(isFlip);
        cameraISPData.setFirstFrameStrategy(firstFrameStrategy);
        cameraISPData.setHDR(hdr);
        cameraISPData.setBrightSync(brightSync);
        cameraISPData.setAntiFlick(antiflick);
        // eDayNightMode is stored both here and through setDayNightMode above.
        cameraISPData.eDayNightMode = eDayNightMode;
        cameraISPData.eExpType = eExpType;
        cameraISPData.gainCtlDefMax = gainCtlDefMax;
        cameraISPData.gainCtlDefMin = gainCtlDefMin;
        cameraISPData.gainCtlCurMax = gainCtlCurMax;
        cameraISPData.gainCtlCurMin = gainCtlCurMin;
        cameraISPData.shutterCtlDefMax = shutterCtlDefMax;
        cameraISPData.shutterCtlDefMin = shutterCtlDefMin;
        cameraISPData.shutterCtlCurMax = shutterCtlCurMax;
        cameraISPData.shutterCtlCurMin = shutterCtlCurMin;
        cameraISPData.eBLCType = eBLCType;
        cameraISPData.BLCTargetMax = BLCTargetMax;
        cameraISPData.BLCTargetMin = BLCTargetMin;
        cameraISPData.BLCTargetCur = BLCTargetCur;
        cameraISPData.DRCTargetMax = DRCTargetMax;
        cameraISPData.DRCTargetMin = DRCTargetMin;
        cameraISPData.DRCTargetCur = DRCTargetCur;
        cameraISPData.colorModeAvailable = colorModeAvailable;
        cameraISPData.colorModeAuto = colorModeAuto;
        cameraISPData.colorLightValueMin = colorLightValueMin;
        cameraISPData.colorLightValueMax = colorLightValueMax;
        cameraISPData.colorLightValueCur = colorLightValueCur;
        cameraISPData.colorDarkValueMin = colorDarkValueMin;
        cameraISPData.colorDarkValueMax = colorDarkValueMax;
        cameraISPData.colorDarkValueCur = colorDarkValueCur;
        cameraISPData.blackModeAvailable = blackModeAvailable;
        cameraISPData.blackModeAuto = blackModeAuto;
        cameraISPData.blackLightValueMin = blackLightValueMin;
        cameraISPData.blackLightValueMax = blackLightValueMax;
        cameraISPData.blackLightValueCur = blackLightValueCur;
        cameraISPData.blackDarkValueMin = blackDarkValueMin;
        cameraISPData.blackDarkValueMax = blackDarkValueMax;
        cameraISPData.blackDarkValueCur = blackDarkValueCur;
        cameraISPData.whiteModeAvailable = whiteModeAvailable;
        cameraISPData.whiteModeAuto = whiteModeAuto;
        cameraISPData.whiteLightValueMin = whiteLightValueMin;
        cameraISPData.whiteLightValueMax = whiteLightValueMax;
        cameraISPData.whiteLightValueCur = whiteLightValueCur;
        cameraISPData.whiteDarkValueMin = whiteDarkValueMin;
        cameraISPData.whiteDarkValueMax = whiteDarkValueMax;
        cameraISPData.whiteDarkValueCur = whiteDarkValueCur;
        // Published last so cmd subscribers see a fully populated CameraISPData.
        CMDSubscriptionCenter.publish(this, cmd, reqID);
    }

    /**
     * Copies the crop config into the shared mCropInfo in place, then publishes.
     */
    public void getCropCfgCallback(int cmd, int reqID, int iTopLeftX, int iTopLeftY, int iCropWidth, int iCropHeight,
                                   int iMainStreamWidth, int iMainStreamHeight, int iSubStreamWidth, int iSubStreamHeight, int iVersion) {
        mCropInfo.topLeftX = iTopLeftX;
        mCropInfo.topLeftY = iTopLeftY;
        mCropInfo.cropWidth = iCropWidth;
        mCropInfo.cropHeight = iCropHeight;
        mCropInfo.mainStreamWidth = iMainStreamWidth;
        mCropInfo.mainStreamHeight = iMainStreamHeight;
        // a sub stream size of 0 falls back to the crop size
        mCropInfo.subStreamWidth = (iSubStreamWidth == 0 ? iCropWidth : iSubStreamWidth);
        mCropInfo.subStreamHeight = (iSubStreamHeight == 0 ? iCropHeight : iSubStreamHeight);
        mCropInfo.iVersion = iVersion;

        // Published only after all fields, including the fallbacks, have been set.
        CMDSubscriptionCenter.publish(this, cmd, reqID);
    }

    /**
     * Refreshes capability flags from the SDK into mChannelAbilityInfo and mDBChannelInfo, then
     * posts follow-up config fetches to the device.
     */
    public void getChannelAbilityJni() {
        mChannelAbilityInfo.setIsSupportCropSnap(getIsSupportCropSnapFromSDK());
        mChannelAbilityInfo.setIsSupportPtzPreset(getIsSupportPTZPresetFromSDK());
        mChannelAbilityInfo.setIsSupportPt(getIsSupportPTFromSDK());
        mChannelAbilityInfo.setIsSupportAutoFocus(getIsSupportAutoFocusFromSDK());
        mChannelAbilityInfo.setIsOnly4DirectionsPTZ(getIsSupportOnly4DirectionsSDK());
        mChannelAbilityInfo.setIsSupportLedControl(getIsSupportLEDControlFromSDK());
        mChannelAbilityInfo.setIsSupportZoomAndFocus(getIsSupportZoomAndFocusFromSDK());
        mChannelAbilityInfo.setIsSupportExtenCfg(getIsSupportExtenCfgFromSDK());
        mChannelAbilityInfo.setIsSupportCameraMode(getIsSupportCameraModeFromSDK());
        mChannelAbilityInfo.setIsSupportAudio(getIsSupportAudioFromSDK());
        mChannelAbilityInfo.setIsSupportClip(getIsSupportCropSnapFromSDK());
        mChannelAbilityInfo.setIsSupportZoomAndFocusSlider(getIsSupportZoomAndFocusSliderFromSDK());
        mChannelAbilityInfo.setIsSupportOsdWaterMask(getSupportOsdWaterMaskSDK());
        // Order matters here. These DB fields copy their values from mChannelAbilityInfo, so they
        // must stay after the ability setters above, or they would store the previous values.
        // Fields read straight from the SDK below are not mirrored into mChannelAbilityInfo.
        mDBChannelInfo.setIsSupportCropSnap(mChannelAbilityInfo.isSupportCropSnap());
        mDBChannelInfo.setIsSupportPtzPreset(mChannelAbilityInfo.isSupportPtzPreset());
        mDBChannelInfo.setIsSupportPt(mChannelAbilityInfo.isSupportPt());
        mDBChannelInfo.setIsSupportLEDCtr(mChannelAbilityInfo.isSupportLedControl());
        mDBChannelInfo.setIsSupportZoomAndFocus(mChannelAbilityInfo.isSupportZoomAndFocus());
        mDBChannelInfo.setIsSupportZoomAndFocusSlider(mChannelAbilityInfo.isIsSupportZoomAndFocusSlider());
        mDBChannelInfo.setIsSupportExtenStream(getIsSupportExtenStreamFromSDK());
        mDBChannelInfo.setIsSupportExtenStreamCfg(mChannelAbilityInfo.isSupportExtenCfg());
        mDBChannelInfo.setIsSupportCameraMode(mChannelAbilityInfo.isSupportCameraMode());
        mDBChannelInfo.setIsSupportAudio(mChannelAbilityInfo.isSupportAudio());
        mDBChannelInfo.setIsSupportClip(mChannelAbilityInfo.isSupportClip());
        mDBChannelInfo.setIsSupportIndicatorLight(getIsSupportIndicatorLightFromSDK());
        mDBChannelInfo.setIsSupportFloodLight(getIsSupportFloodlightFromSDK());
        mDBChannelInfo.setIsSupportFloodLightBrightnessCtrl(getIsSupportFloodlightBrightnessCtrlFromSDK());
        mDBChannelInfo.setIsSupportFloodLightAutoByPreview(getIsSupportFloodlightAutoByPreviewFromSDK());
        mDBChannelInfo.setIsSupportFloodLightAlwaysOnAtNight(getIsSupportFloodlightAlwaysOnAtNightFromSDK());
        mDBChannelInfo.setIsSupportFloodLightScheduleMode(getIsSupportFloodlightScheduleModeFromSDK());
        mDBChannelInfo.setIsSupportDayNightThreshold(getIsSupportDayNightThresholdFromSDK());
        mDBChannelInfo.setIsSupportMainStreamSnap(getSupportMainStreamSnapSDK());
        mDBChannelInfo.setIsSupportFirstFrameStrategy(getIsSupportIspFirstFrameStrategyFromSDK());
        mDBChannelInfo.setIsSupportNewThreshold(getIsSupportIspDayNightNewThresholdFromSDK());
        mDBChannelInfo.setIsSupportTalk(getIsSupportTalkFromSDK());
        mDBChannelInfo.setIsSupportMotion(getSupportMotionSDK());
        mDBChannelInfo.setIsCharge(getSupportChargeSDK());
        mDBChannelInfo.setIsSupportBatAnalysis(getSupportBatAnalysisFromSdk());
        mDBChannelInfo.setChannelRfVersion(getChannelRfVersionFromSDK());
        mDBChannelInfo.setChannelRfNum(getBaseChannelRfNumSDK());
        mDBChannelInfo.setIsBatteryCamera(getIsBatteryCameraSDK());
        mDBChannelInfo.setIsSupportAudioAlarmSchedule(getIsSupportAudioAlarmScheduleFromSDK());
        mDBChannelInfo.setIsSupportAudioAlarmEnable(getIsSupportAudioAlarmEnableFromSDK());

        mDBChannelInfo.setIsSupportPtAuto(getIsSupportPTAutoSDK());
        mDBChannelInfo.setIsSupportManualAlarm(getSupportManualRingDownSDK());
        mDBChannelInfo.setIsSupportCruise(getIsSupportPTZCruiseFromSDK());
        mDBChannelInfo.setSupportMDTriggerAudio(getSupportMDTriggerAudioSDK());
        mDBChannelInfo.setSupportCustomRingtone(getSupportCustomRingtoneSDK());
        mDBChannelInfo.setSupportAudioVolumeCfg(getSupportAudioVolumeCfgSDK());
        mDBChannelInfo.setIsSupportPreAudioAlarm(getSupportPreAudioAlarmSDK());
        mDBChannelInfo.setIsSupportAi(getSupportAiSDK());
        mDBChannelInfo.setIsSupportAiPeople(getSupportAiPeopleSDK());
        mDBChannelInfo.setIsSupportAiVehicle(getSupportAiVehicleSDK());
        mDBChannelInfo.setIsSupportAiFace(getSupportAiFaceSDK());
        mDBChannelInfo.setIsSupportAiDogCat(getSupportAiDogCatSDK());
        mDBChannelInfo.setIsSupportAiOther(getSupportAiOtherSDK());
        mDBChannelInfo.setIsSupportAiDetect(getSupportAiDetectSDK());
        mDBChannelInfo.setIsSupportAiDetectArea(getSupportAIDetectAreaSDK());
        mDBChannelInfo.setIsSupportAiStayTime(getSupportAIStayTimeSDK());
        mDBChannelInfo.setIsSupportAiSensitivity(getSupportAISensitivitySDK());
        mDBChannelInfo.setIsSupportAiTargetSize(getSupportAITargetSizeSDK());
        mDBChannelInfo.setIsSupportAiTrack(getSupportAiTrackFromSDK());
        mDBChannelInfo.setIsSupportGuardPoint(getIsSupportGuardFromSDK());
        mDBChannelInfo.setIsSupportPTSelfTest(getIsSupportPTSelfTestCfgFromSDK());
        // These ISP abilities are set only on mChannelAbilityInfo and are not copied into
        // mDBChannelInfo.
        mChannelAbilityInfo.setSupportIspAntiFlick(getSupportIspAntiFlickFromSDK());
        mChannelAbilityInfo.setIsSupportIspExposureMode(getSupportIspExposureModeFromSDK());
        mChannelAbilityInfo.setIsSupportIspWhiteBalance(getSupportIspWhiteBalanceFromSDK());
        mChannelAbilityInfo.setIsSupportIspBacklight(getSupportIspBacklightFromSDK());
        mChannelAbilityInfo.setIsSupportIsp3dnr(getSupportIsp3dnrFromSDK());
        mChannelAbilityInfo.setIsSupportIspMirror(getSupportIspMirrorFromSDK());
        mChannelAbilityInfo.setIsSupportIspFlip(getSupportIspFlipFromSDK());
        mChannelAbilityInfo.setIsSupportIspBright(getSupportIspBrightFromSDK());
        mChannelAbilityInfo.setIsSupportIspContrast(getSupportIspContrastFromSDK());
        mChannelAbilityInfo.setIsSupportIspSatruation(getSupportIspSatruationFromSDK());
        mChannelAbilityInfo.setIsSupportIspHue(getSupportIspHueFromSDK());
        mChannelAbilityInfo.setIsSupportIspSharpen(getSupportIspSharpenFromSDK());
        // The day/night support flag is stored before the ISP fetch is posted, so the flag is
        // already set when the fetch is queued.
        boolean isSupportDayNightMode = nativeGetSupportDayNightMode();
        setSupportDayNightMode(isSupportDayNightMode);

        // Fetches are posted to the device rather than run here. With no device, the fetch is
        // skipped quietly, without an error tag.
        if (isSupportDayNightMode) {
            Device device = getDevice();
            if (device != null) {
                device.post(this::remoteGetIspCfgJni);
            }
        }

        // Queries the SDK again rather than reusing the value stored through setIsSupportAi above.
        if (getSupportAiSDK()) {
            Device device = getDevice();
            if (device != null) {
                device.post(this::remoteGetAiCfg);
            }
        }
    }

    /**
     * Each of these SDK helpers returns false when the channel has no device, after calling
     * Utility.showErrorTag(). A channel without a device therefore reports every ability as
     * unsupported rather than throwing.
     */
    private Boolean getSupportAiDogCatSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportAiDogCatFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportAiFaceSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportAiFaceFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportAiVehicleSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportAiVehicleFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportAiPeopleSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportAiPeopleFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportAiOtherSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportAiOtherFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    /**
     * This result is used both for the stored AI flag and to decide whether remoteGetAiCfg is
     * posted.
     */
    private Boolean getSupportAiSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportAiFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportAiDetectSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportAiDetectConfigFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportAIDetectAreaSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportAIDetectAreaFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportAIStayTimeSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportAIStayTimeFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportAISensitivitySDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportAISensitivityFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportAITargetSizeSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportAITargetSizeFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportAiTrackFromSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportAiTrackFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    /**
     * Returns the shared instance, not a copy, so changes made through it affect this channel.
     */
    public ChannelAbilityInfo getmChannelAbilityInfo() {
        return mChannelAbilityInfo;
    }

    /**
     * The ISP helpers follow the same rule as the AI helpers above: false means either unsupported
     * or no device.
     */
    private Boolean getSupportIspSharpenFromSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportIspSharpenFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportIspHueFromSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportIspHueFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportIspSatruationFromSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportIspSatruationFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportIspContrastFromSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportIspContrastFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportIspBrightFromSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportIspBrightFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportIspFlipFromSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportIspFlipFromSDK(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportIspMirrorFromSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportIspMirror(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportIsp3dnrFromSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportIsp3dnr(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportIspBacklightFromSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportIspBacklight(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportIspWhiteBalanceFromSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportIspWhiteBalance(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportIspExposureModeFromSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportIspExposureMode(getDevice().getDeviceHandle(), getChannelId());
    }

    private Boolean getSupportIspAntiFlickFromSDK() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return false;
        }
        return JniAPI.nativeGetSupportIspAntiFlick(getDevice().getDeviceHandle(), getChannelId());
    }

}
