package com.android.bc.devicemanager;
import android.os.Parcelable;
import android.util.Log;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.remoteConfig.BatteryInfo.BatteryAnalysisBean;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraISPData;
import com.android.bc.sdkdata.remoteConfig.RF.BaseChannelRFDetector;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.util.Utility;
import com.bc.greendao.DBChannelInfo;

/**
 * One channel of a Device. Persistent settings live in the DBChannelInfo record and are saved by
 * updating the whole owning device. Most remote calls return -1 at once when no device is
 * attached; otherwise they return what the native call returns. Replies come back through the
 * callback methods, which publish to CMDSubscriptionCenter.
 */
public class Channel implements Parcelable, Cloneable, OnlineMonitored {


    private DBChannelInfo mDBChannelInfo;
    /**
     * Battery Camera status
     */
    public boolean mIsCharging;
    public boolean mIsLowPower;
    private boolean mIsLowPowerWithoutCharge;

    private boolean mIsNotifyLowPower;


    private boolean mIsBatteryAbnormal;

    private BatteryAnalysisBean mBatteryAnalysisBean;


    private int mBatteryAnalysisDays;

    /**
     * Only the first mBatteryAnalysisDays entries are read; the array is the one handed to
     * getBatteryAnalysisCallback.
     */
    private int[] mBatRemainTimetable;


    /**
     * Nothing is written when the duration rounds down to zero minutes, so an earlier stored value
     * is kept.
     */
    private void updateLiveDurationToDB() {
        int batteryDurationForLive = 0;
        if (mBatteryAnalysisBean != null && mBatteryAnalysisBean.getData() != null
                && mBatteryAnalysisBean.getData().getMaxBatteryLife() != null) {

            // milliseconds to minutes
            int duration = mBatteryAnalysisBean.getData().getMaxBatteryLife().getColor();
            // Integer division, e.g. 7,200,000 ms / 1000 / 60 = 120 minutes; anything under 60,000
            // ms gives 0.
            batteryDurationForLive = duration / 1000 / 60;
        }
        if (batteryDurationForLive == 0) {
            return;
        }

        // Battery devices keep the live duration on the Device. Other channels store it in their
        // own record and then persist the owning device.
        if (isFromBatteryDevice()) {
            Device dev = getDevice();
            if (dev != null)
                dev.saveBatteryLiveDurationToDB(batteryDurationForLive);

        } else {
            mDBChannelInfo.setBatteryDurationForLive(batteryDurationForLive);
            GlobalAppManager.getInstance().updateDeviceInDB(getDevice());
        }
    }

    /**
     * Reports false while there is no DB record rather than failing.
     */
    public boolean isBatteryCamera() {
        if (mDBChannelInfo != null) {
            return mDBChannelInfo.getIsBatteryCamera();
        }
        return false;
    }

    /**
     * @return true when now it is battery camera, not charge and low power.
     */
    public boolean isLowPowerNotCharging() {
        return mIsLowPowerWithoutCharge;
    }


    public void setIsShowLowPower(boolean isShow) {
        mIsNotifyLowPower = isShow;
    }

    public boolean getIsNotifyLowPower() {
        return mIsNotifyLowPower;
    }

    /**
     * A missing device counts as not a battery device, so updateLiveDurationToDB then takes the
     * per-channel branch.
     */
    private boolean isFromBatteryDevice() {
        Device dev = getDevice();
        if (dev == null) {
            Utility.showErrorTag();
            return false;
        }
        return dev.isBatteryDevice();
    }

    /**
     * Requires mDBChannelInfo to be non-null. The whole owning device is rewritten to persist this
     * one timestamp.
     */
    public void setExcessPIRLastReadTimeDB(long timeStamp) {
        mDBChannelInfo.setExcessPIREventLastReadTime(timeStamp);
        GlobalAppManager.getInstance().updateDeviceInDB(getDevice());
    }

    private void setBatteryPercent(int batteryPercent) {
        if (mDBChannelInfo != null) {
            mDBChannelInfo.setBatteryPercent(batteryPercent);
        }
    }

    /**
     * Unlike setBatteryPercent, this has no null guard, so mDBChannelInfo must be set before
     * calling.
     */
    public int getBatteryPercent() {
        return mDBChannelInfo.getBatteryPercent();
    }

    public void setBatteryPluginType(int batteryPluginType) {
        if (mDBChannelInfo != null) {
            mDBChannelInfo.setBatteryPluginType(batteryPluginType);
        }
    }

    /**
     * Same precondition as getBatteryPercent: mDBChannelInfo must be non-null.
     */
    public int getBatteryPluginType() {
        return mDBChannelInfo.getBatteryPluginType();
    }

    private void setIsCharging(boolean isCharging) {
        mIsCharging = isCharging;
    }

    public boolean isBatteryAbnormal() {
        return mIsBatteryAbnormal;
    }

    public void updateIsBatteryAbnormal(boolean isAbnormal) {
        // Publishes only on an actual change, so repeating the same state sends no event.
        if (mIsBatteryAbnormal != isAbnormal) {
            mIsBatteryAbnormal = isAbnormal;
            CMDSubscriptionCenter.publish(this, BC_CMD_E.BATTERY_ABNORMAL_STATE_CHANGE.getValue(), 0);
        }
    }

    private void updateLowPowerWithoutCharge(boolean isLowWithoutCharg) {
        Log.d(getClass().getName(), "fortest (updateLowPowerWithoutCharge) --- isLowPowerWithoutCharge ="
                +isLowWithoutCharg);
        // Subscribers are notified only when the value flips, not on every report.
        if (mIsLowPowerWithoutCharge != isLowWithoutCharg) {
            mIsLowPowerWithoutCharge = isLowWithoutCharg;
            CMDSubscriptionCenter.publish(this, BC_CMD_E.BATTERY_LOW_POWER_STATE_CHANGE.getValue(), 0);
        }
    }

    private void setLowPower(boolean isIot) {
        mIsLowPower = isIot;
    }


    public int getBatteryRemainTimetableJni() {
        Device dev = getDevice();
        if (dev == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteGetBatteryAnalysis(dev.getDeviceHandle(), getChannelId());
    }

    /**
     * Precondition: getBatteryAnalysisCallback has run, and days does not exceed the stored array
     * length. Callers get a copy of the first days entries, so changing it leaves the stored table
     * untouched.
     */
    public int[] getBatRemainTimetable() {
        int[] timetable = new int[mBatteryAnalysisDays];
        System.arraycopy(mBatRemainTimetable, 0, timetable, 0, mBatteryAnalysisDays);
        return timetable;
    }

    /**
     * Keeps the caller's array reference and day count; size is not used here. The stored table is
     * set before publishing, so subscribers can read it through getBatRemainTimetable.
     */
    public void getBatteryAnalysisCallback(int result, int msgType, int days, int size, int[] timetable) {
        mBatRemainTimetable = timetable;
        mBatteryAnalysisDays = days;
        CMDSubscriptionCenter.publish(this, result, msgType);
    }

    /**
     * Returns 0, not -1, when there is no device, the same value a device without RF support would
     * give.
     */
    public int getChannelRfVersionFromSDK() {
        Device dev = getDevice();
        if (dev == null) {
            Utility.showErrorTag();
            return 0;
        }
        return JniAPI.nativeGetBaseRfVersion(dev.getDeviceHandle(), getChannelId());
    }

    public int getBaseChannelRfNumSDK() {
        Device dev = getDevice();
        if (dev == null) {
            Utility.showErrorTag();
            return 0;
        }
        return JniAPI.nativeGetBaseRfNumbers(dev.getDeviceHandle(), getChannelId());
    }

    public int getBaseChannelRfCfgJni(int alarmType) {
        Device dev = getDevice();
        if (dev == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeGetBaseRfAlarmCfg(dev.getDeviceHandle(), getChannelId(), alarmType);
    }

    /**
     * Only RF version 2 with exactly one RF unit counts as supporting per-channel RF
     * configuration.
     */
    public boolean getIsSupportChannelRfCfg() {
        if (mDBChannelInfo == null){
            Log.e(getClass().getName(),"(getIsSupportChannelRfCfg) --- mDBChannelInfo is null");
            return false;
        }
        return mDBChannelInfo.getChannelRfVersion() == 2
                && mDBChannelInfo.getChannelRfNum() == 1;
    }

    public int remoteSetBaseChannelRfCfgJni(boolean isAll, int rfId, boolean enable, int invalid, boolean isItemAudible, boolean isItemPush,
            boolean isItemEmail, boolean isItemRec, int[] schedule, int sensitivity) {
        Device dev = getDevice();
        if (dev == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeSetBaseChannelRfAlarmCfg(dev.getDeviceHandle(), getChannelId(),isAll, rfId, enable, invalid,
                isItemAudible, isItemPush, isItemEmail, isItemRec, schedule, sensitivity);
    }

    /**
     * Fills the cached detector from the native reply. The open state is persisted before
     * publishing, so subscribers see the DB already updated.
     */
    public void getBaseChannelRfCallback(int result, int msgType, boolean isAll, int rfId, boolean enable, int invalid, boolean isItemAudible,
            boolean isItemPush, boolean isItemEmail, boolean isItemRec, int[] schedule, int isSupportSensitivity, int sensitivity) {
        Log.d(getClass().getName(), "fortest (getBaseChannelRfCallback) --- ");
        // The detector is created on the first reply so later replies overwrite one shared
        // instance.
        if (getChannelRemoteManager().getBaseChannelRFDetector() == null) {
            getChannelRemoteManager().setBaseChannelRFDetector(new BaseChannelRFDetector());
        }

        BaseChannelRFDetector rfDetector = getChannelRemoteManager().getBaseChannelRFDetector();
        rfDetector.setIsEnable(enable);
        rfDetector.setRfId(rfId);
        rfDetector.setIsCopyTo(isAll);
        rfDetector.setInvalid(invalid);
        rfDetector.setIsAudioWarning(isItemAudible);
        rfDetector.setIsSendPush(isItemPush);
        rfDetector.setIsSendEmail(isItemEmail);
        rfDetector.setIsRecord(isItemRec);
        rfDetector.setTimeTable(schedule);
        // Any non-zero value means sensitivity is supported.
        rfDetector.setIsSupportSensitivity(isSupportSensitivity != 0);
        rfDetector.setSensitivityMode(sensitivity);

        saveBaseChannelRfOpenStateToDB(enable);

        CMDSubscriptionCenter.publish(this, result, msgType);
    }

    /**
     * Requires mDBChannelInfo and the device to be present; the whole device record is rewritten.
     */
    public void saveBaseChannelRfOpenStateToDB(boolean isOpen) {
        mDBChannelInfo.setIsBaseChannelPIROpen(isOpen);
        GlobalAppManager.getInstance().updateDeviceInDB(getDevice());
    }

    public int remoteGetOSDJni() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteGetOsdCfg(getDevice().getDeviceHandle(), getChannelId());
    }

    public int remoteSetOSDJni(byte[] osdData, boolean isShowName, int posName, boolean isShowTime, int posTime,
                               boolean isTimeFormat, boolean is24Hour) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteSetOsdCfg(getDevice().getDeviceHandle(), getChannelId(), osdData, isShowName,
                posName, isShowTime, posTime, isTimeFormat, is24Hour);
    }

    public int remoteGetCameraMode() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteGetCameraCfg(getDevice().getDeviceHandle(), getChannelId());
    }

    public int remoteSetCameraMode(int cameraMode) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteSetCameraCfg(getDevice().getDeviceHandle(), getChannelId(), cameraMode);
    }

    public int remoteGetEncodeCfgJni() {
        // There is no device check here; getDevice() must be non-null.
        return JniAPI.nativeRemoteGetEncCfg(getDevice().getDeviceHandle(), getChannelId());
    }

    public int remoteGetShelter() {
        // The local shelter list is cleared before the request is sent, so the reply fills it from
        // empty. This also has no device check.
        clearShelters();
        return JniAPI.nativeRemoteGetShelter(getDevice().getDeviceHandle(), getChannelId());
    }

    public int remoteSetShelter(int[] shelter) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteSetShelter(getDevice().getDeviceHandle(), getChannelId(), shelter);
    }

    /**
     * Three stream settings in the same order: main, sub, then third.
     */
    public int remoteSetEncodeCfgJni(boolean isEnable, int frameRate, long bitRate, long iFrameInterval,
                                     int resolution, int streamType,
                                     boolean isSub, int subFrameRate, long subBitRate, long subIFrameInterval,
                                     int subResolution, int subStreamType,
                                     boolean isThrird, int thrdFrameRate, long thrdBitRate, long thrdIFrameInterval,
                                     int thrdResolution, int thrdStreamType) {

        Device dev = getDevice();
        if (dev == null) {
            Utility.showErrorTag();
            return -1;
        }

        return JniAPI.nativeRemoteSetEncCfg(dev.getDeviceHandle(),getChannelId(),
                isEnable, frameRate, bitRate, iFrameInterval, resolution, streamType,
                isSub, subFrameRate, subBitRate, subIFrameInterval, subResolution, subStreamType,
                isThrird, thrdFrameRate, thrdBitRate, thrdIFrameInterval, thrdResolution, thrdStreamType);
    }

    public int remoteGetMotionJni() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteGetMotionCfg(getDevice().getDeviceHandle(), getChannelId());
    }

    public int remoteGetAiCfg() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteGetAiCfg(getDevice().getDeviceHandle(), getChannelId());
    }

    public int remoteGetAiDetectConfig(int detectType) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeGetAiDetectConfig(getDevice().getDeviceHandle(), getChannelId(), detectType);
    }

    public int remoteSetAiDetectConfig(int sensitivity, int trigPerc, int delayTime, float areaX, float areaY,
                                       float areaWidth, float areaHeight, int region, int showObj, boolean[] enableChannels) {
        Device dev = getDevice();
        if (dev == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeSetAiDetectConfig(dev.getDeviceHandle(),getChannelId(),
                sensitivity, trigPerc, delayTime, areaX, areaY, areaWidth, areaHeight, region, showObj, enableChannels);
    }

    public int remoteSetAlarmAreas(int areaType, int startFlag, int endFlag, boolean[] areaConfig) {
        Device dev = getDevice();
        if (dev == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeSetAlarmAreas(dev.getDeviceHandle(),getChannelId(),areaType, startFlag, endFlag, areaConfig);
    }

    public int remoteSetMotionZoneJni(boolean[] isZone) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteSetMotionZone(getDevice().getDeviceHandle(), getChannelId(), isZone);
    }

    /**
     * The sound and email flags are recorded before the native call, so they stay set even when
     * the call fails.
     */
    public int remoteSetMotionJni(boolean isHaveTimeTable, boolean is2GVersionTimeTable, int value7, int[] startHour,
                                  int[] startMin, int[] endHour, int[] endMin, int[] sensitivity, int[] priority,
                                  int[] value10, byte[] timeTable, boolean isSendEmail, boolean isSoundWarning, boolean isSendFTP, int usePIR) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        // Record that the user has set sound and email

        Utility.setShareFileData(Utility.getApplicationContext(),
                "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", true);

        Utility.setShareFileData(Utility.getApplicationContext(),
                "SHARE_FILE_KEY_IS_HAVE_SET_EMAIL", true);

        return JniAPI.nativeRemoteSetMotionCfg(getDevice().getDeviceHandle(),
                getChannelId(), isHaveTimeTable, is2GVersionTimeTable, value7, startHour, startMin, endHour, endMin,
                sensitivity, priority, value10, timeTable, isSendEmail, isSoundWarning, isSendFTP, usePIR
        );
    }

    /**
     * Flattens the detector into parallel per-slot arrays for the native call.
     */
    public int remoteSetMotionJni(MDetector tempMDetector) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }

        if (tempMDetector == null) {
            Log.e(getClass().getName(),"(remoteSetMotionJni) --- tempMDetector is null");
            return -1;
        }

        Utility.setShareFileData(Utility.getApplicationContext(),
                "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", true);

        // Fixed at four slots. A detector with more than four sensitivity entries throws
        // ArrayIndexOutOfBoundsException in the loop, and slots without an entry stay 0.
        int[] startHour = new int[4];
        int[] startMin = new int[4];
        int[] endHour = new int[4];
        int[] endMin = new int[4];
        int[] sensitivity = new int[4];
        int[] pri = new int[4];
        int[] enabled = new int[4];
        for (int i = 0; i < tempMDetector.getSensitivities().size(); i++) {
            startHour[i] = tempMDetector.getSensitivities().get(i).getStartHour();
            startMin[i] = tempMDetector.getSensitivities().get(i).getStartMin();
            endHour[i] = tempMDetector.getSensitivities().get(i).getEndHour();
            endMin[i] = tempMDetector.getSensitivities().get(i).getEndMin();
            sensitivity[i] = tempMDetector.getSensitivities().get(i).getSensitivity();
            pri[i] = tempMDetector.getSensitivities().get(i).getPriority();
            // The native side takes 1/0 instead of booleans.
            enabled[i] = tempMDetector.getSensitivities().get(i).getIsEnable() ? 1 : 0;
        }

        boolean isNewVer = tempMDetector.getIsNewVersion();
        int value7 = tempMDetector.getDefaultValue();
        // Argument order must match the receiving overload's parameters exactly. Every array here
        // is int[4], so a swapped pair still compiles.
        return remoteSetMotionJni(tempMDetector.getIsEnable(),
                isNewVer, value7, pri, enabled,
                startHour, startMin, endHour, endMin,
                sensitivity, tempMDetector.getTimeTable(),
                tempMDetector.getRecordChannels(),
                tempMDetector.getIsSendEmail(), tempMDetector.getIsAudioWarning(),
                tempMDetector.getIsSendPush(), tempMDetector.getUsePIR());

    }

    public int remoteGetLEDJni() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteGetLedState(getDevice().getDeviceHandle(), getChannelId());
    }

    public int remoteSetLEDJni(int way, int infrared, int light) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteSetLedState(getDevice().getDeviceHandle(), getChannelId(), way, infrared, light);
    }

    public int remoteGetIspCfgJni() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteGetIspCfg(getDevice().getDeviceHandle(), getChannelId());
    }

    public int remoteGetDefaultIspCfgJni() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteGetDefaultIspCfg(getDevice().getDeviceHandle(), getChannelId());
    }

    public int remoteSetChannelIspCfgJni(long brightness, int antiFlick, boolean advanceAbility, boolean mirror, boolean flip
            , int eExpType, int gainLvl, int shutterLvl) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteSetIspCfg(getDevice().getDeviceHandle(), getChannelId(),
                brightness, antiFlick, advanceAbility, mirror, flip,
                eExpType, gainLvl, shutterLvl);
    }

    public int remoteSetChannelIspDayNightMode(int dayNightMode) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteSetIspDayNightMode(getDevice().getDeviceHandle(), getChannelId(), dayNightMode);
    }

    public int remoteSetFirstFrameStrategy(int strategy) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteSetFirstFrameStrategy(getDevice().getDeviceHandle(), 0, strategy);
    }


    /**
     * Sends the full ISP set from the cached CameraISPData, which an earlier get must have filled.
     * Returns -1 when that cache is empty.
     */
    public int remoteSetChannelIspCfgJni() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }

        if (this.getChannelRemoteManager().getCameraISPData() == null) {
            Utility.showErrorTag();
            return -1;
        }

        CameraISPData cameraISPData = this.getChannelRemoteManager().getCameraISPData();

        return JniAPI.nativeRemoteSetAllIspCfg(getDevice().getDeviceHandle(), getChannelId(),
                cameraISPData.getBrightness(), cameraISPData.getAntiFlick(),
                cameraISPData.isSupportAdvanced(),
                cameraISPData.isMirror(), cameraISPData.isFlip(),
                cameraISPData.eExpType, cameraISPData.gainCtlCurMax, cameraISPData.gainCtlCurMin,
                cameraISPData.shutterCtlCurMax, cameraISPData.shutterCtlCurMin,
                cameraISPData.eBLCType, cameraISPData.BLCTargetCur, cameraISPData.DRCTargetCur,
                cameraISPData.eDayNightMode,
                cameraISPData.colorModeAuto, cameraISPData.colorLightValueCur, cameraISPData.colorDarkValueCur,
                cameraISPData.blackModeAuto, cameraISPData.blackLightValueCur, cameraISPData.blackDarkValueCur,
                cameraISPData.whiteModeAuto, cameraISPData.whiteLightValueCur, cameraISPData.whiteDarkValueCur
        );


    }

    public int setAntiFlickerJni(int value) {
        // There is no device check here; getDevice() must be non-null.
        return JniAPI.nativeRemoteSetAntiFlicker(getDevice().getDeviceHandle(), getChannelId(), value);
    }

    public int remoteGetCropCfgJni() {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteGetCropCfg(getDevice().getDeviceHandle(), getChannelId());
    }

    public int remoteSetCropCfgJni(int minX, int minY, int width, int height, int videoWidth, int videoHeight) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteSetCropCfg(getDevice().getDeviceHandle(), getChannelId(),
                minX, minY, width, height, videoWidth, videoHeight);
    }

    /**
     * Requests a cropped snapshot at the given offset and passes path through to the native call.
     */
    public int remoteGetCropSnap(int minX, int minY, String path) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeRemoteCropSnap(getDevice().getDeviceHandle(), getChannelId(), minX, minY, path);
    }

    public int remoteGetPushTaskInfoJni() {
        Device dev = getDevice();
        if (dev == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeGetPushTask(dev.getDeviceHandle(), getChannelId());
    }

    public int remoteSetPushTaskInfoJni(boolean enable, int[] tt) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeSetPushTask(getDevice().getDeviceHandle(), getChannelId(), enable, tt);
    }

    /**
     * Changes only the enable flag, unlike remoteSetPushTaskInfoJni, which also sends the
     * timetable.
     */
    public int remoteSetPushTaskOnlySetEnable(boolean enable) {
        if (getDevice() == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeSetPushTaskOnlySetEnable(getDevice().getDeviceHandle(), getChannelId(), enable);
    }

    public int remoteGetEmailTaskInfoJni() {
        Device dev = getDevice();
        if (dev == null) {
            Utility.showErrorTag();
            return -1;
        }
        return JniAPI.nativeGetEmailTask(dev.getDeviceHandle(), getChannelId());
    }

}
