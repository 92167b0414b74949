package com.android.bc.devicemanager;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.database.DBManager;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.remoteConfig.Model.TimeLapseInfoData;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AudioTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.RecordTaskInfo;
import com.android.bc.sdkdata.remoteConfig.Floodlight.FloodlightInfo;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraModeInfo;
import com.android.bc.sdkdata.remoteConfig.OSD.DayNightThresholdInfo;
import com.android.bc.sdkdata.remoteConfig.OSD.ZoomAndFocusInfo;
import com.android.bc.sdkdata.remoteConfig.PTZ.CruiseInfo;
import com.android.bc.sdkdata.remoteConfig.PTZ.GuardPointInfo;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCurrentSel;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.sdkdata.remoteConfig.motion.Sensitivity;
import com.android.bc.util.Utility;
import com.bc.greendao.DBChannelInfo;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One camera channel. Native callbacks land here, update the cached remote settings and publish
 * the result through CMDSubscriptionCenter.
 */
public class Channel implements Parcelable, Cloneable, OnlineMonitored {
    private DBChannelInfo mDBChannelInfo;
    private List<Shelter> shelters;
    private int[] cacheShelters;
    private PlaybackSearchInfo mPlaybackSearchInfo;
    private final TimeLapseInfoData mTimeLapseInfo;
    private CruiseInfo mCruiseInfo;
    private ChannelTalkStateObservable mTalkStateObservable;

    public void setCurrentTimeLapseTask(TimeLapseTaskData timeLapseTaskData) {
        mTimeLapseInfo.setCurrentLapseTask(timeLapseTaskData);
    }

    ///TimeLapse
    public int getVideoTimeLapseFileInfo(String name, int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSecond,
                                         int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond, int fileStartNum) {
        List<TimeLapseTaskData> timeLapseTaskDataList = mTimeLapseInfo.getTimeLapseTaskDataList();
        for (TimeLapseTaskData timeLapseTaskData : timeLapseTaskDataList) {
            if (TextUtils.equals(timeLapseTaskData.getId(), name)) {
                // Empty the matching task's file list before searching, so results from this
                // search don't pile onto the previous ones. Only the first task with that id is
                // cleared. If none matches, the search is still sent.
                timeLapseTaskData.getFileInfoList().clear();
                break;
            }
        }
        return JniAPI.nativeTimeLapseVideoFileSearch(this.getDevice().getDeviceHandle(), this.getChannelId(), this.getDevice().getDeviceUid(), name,
                startYear, startMonth, startDay, startHour, startMinute, startSecond, endYear, endMonth, endDay, endHour, endMinute, endSecond, fileStartNum);
    }


    public int openTimeLapsePhotoFileSearch(TimeLapseTaskData timeLapseTaskData, Calendar startTime, int fileStartNum) {

        int startY = startTime.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based; adding 1 gives 1..12, e.g. January 0 becomes 1.
        int startM = startTime.get(Calendar.MONTH) + 1;
        int startD = startTime.get(Calendar.DAY_OF_MONTH);

        int h0 = 0;
        int min0 = 0;
        int s0 = 0;

        // The end date is the same day as the start, so the window runs from 00:00:00 to 23:59:59
        // of that one day. The start time of day is ignored.
        int endY = startTime.get(Calendar.YEAR);
        int endM = startTime.get(Calendar.MONTH) + 1;
        int endD = startTime.get(Calendar.DAY_OF_MONTH);

        int endH = 23;
        int endMin = 59;
        int endS = 59;

        return JniAPI.nativeTimeLapsePhotoFileSearchOpen(this.getDevice().getDeviceHandle(), this.getChannelId(), getDevice().getDeviceUid(), timeLapseTaskData.getId(),
                startY, startM, startD, h0, min0, s0, endY, endM, endD, endH, endMin, endS, fileStartNum);
    }

    public int TimeLapsePhotoFileSearch(TimeLapseTaskData timeLapseTaskData, int count, int index) {
        // Reuses the handle saved by the open call. After closeTimeLapsePhotoFileSearch it is -1.
        int handle = getTimeLapseData().getSearchHandle();
        return JniAPI.nativeTimeLapsePhotoFileSearch(this.getDevice().getDeviceHandle(), this.getChannelId(), getDevice().getDeviceUid(), timeLapseTaskData.getId(), index, handle, count);
    }

    public int closeTimeLapsePhotoFileSearch() {
        int handle = getTimeLapseData().getSearchHandle();
        // The stored handle is set to -1 before the native close. Later searches see -1 whatever
        // the close returns.
        getTimeLapseData().setSearchHandle(-1);
        return JniAPI.nativeCloseTimeLapsePhotoFileSearch(this.getDevice().getDeviceHandle(), this.getChannelId(), getDevice().getDeviceUid(), handle);
    }

    public void getAudioTaskCallback(int result, int channelIndex, boolean isEnable, int scheduleVer, int[] enableTab, int alarmInType) {
        // The cached task info is created on first use, then overwritten field by field on each
        // callback.
        if (getChannelRemoteManager().getAudioTaskInfo() == null) {
            getChannelRemoteManager().setAudioTaskInfo(new AudioTaskInfo());
        }
        AudioTaskInfo audioTaskInfo = getChannelRemoteManager().getAudioTaskInfo();
        audioTaskInfo.setXmlVer(scheduleVer);
        audioTaskInfo.setIsEnable(isEnable);
        audioTaskInfo.setTimeTable(enableTab);
        audioTaskInfo.setAlarmInTypes(alarmInType);
        CMDSubscriptionCenter.publish(this, result, channelIndex);
    }

    public void getRecordScheduleCallback(int result, int channelIndex, boolean isEnable, int scheduleVer, int[] enableTab, int alarmInType) {
        // Same lazy creation as the audio task: created once, then refreshed on every callback.
        if (getChannelRemoteManager().getRecordTaskInfo() == null) {
            getChannelRemoteManager().setRecordTaskInfo(new RecordTaskInfo());
        }
        RecordTaskInfo recordScheduleInfo = getChannelRemoteManager().getRecordTaskInfo();
        recordScheduleInfo.setXmlVer(scheduleVer);
        recordScheduleInfo.setIsEnable(isEnable);
        recordScheduleInfo.setTimeTable(enableTab);
        recordScheduleInfo.setAlarmInTypes(alarmInType);
        CMDSubscriptionCenter.publish(this, result, channelIndex);
    }

    public void channelAbilityCallback(int channelIndex, String mainName, String secName, String jpgName, int mainId, int secId, int jpgId, long mainMinFPS, long mainMaxFPS,
                                       long[] mainFrameRate, long[] mainBitRate, int mainWidth, int mainHeight, long secMinFPS, long secMaxFPS, long[] secframeRate,
                                       long[] secBitRate, int secWidth, int secHeight, long jpgMinFPS, long jpgMaxFPS, long[] jpgframeRate, long[] jpgBitRate, int jpgWidth,
                                       int jpgHeight, int totalResolution) {
        // the native layer may hand over null arrays or names
        if (mainFrameRate == null || mainBitRate == null || secframeRate == null || secBitRate == null || mainName == null || secName == null) {
            Utility.showErrorTag();
            return;
        }

        // Empty stream names drop the callback silently, with no error tag and no follow-up fetch.
        if (TextUtils.isEmpty(mainName) || TextUtils.isEmpty(secName)) {
            return;
        }

        // A totalResolution of 0 starts the profile list afresh. Any other value appends to the
        // profiles already collected, so each callback adds one EncodeProfile.
        if (totalResolution == 0) {
            getEncodeProfiles().clear();
        }

        ArrayList<Long> mainFrameRateList = new ArrayList<>();
        ArrayList<Long> mainBitRateList = new ArrayList<>();
        ArrayList<Long> secFrameRateList = new ArrayList<>();
        ArrayList<Long> secBitRateList = new ArrayList<>();
        ArrayList<Long> jpgFrameRateList = new ArrayList<>();
        ArrayList<Long> jpgBitRateList = new ArrayList<>();

        for (int i = 0; i < mainFrameRate.length; i++) {
            mainFrameRateList.add(mainFrameRate[i]);
        }
        for (int i = 0; i < mainBitRate.length; i++) {
            mainBitRateList.add(mainBitRate[i]);
        }
        for (int i = 0; i < secframeRate.length; i++) {
            secFrameRateList.add(secframeRate[i]);
        }
        for (int i = 0; i < secBitRate.length; i++) {
            secBitRateList.add(secBitRate[i]);
        }
        for (int i = 0; i < jpgframeRate.length; i++) {
            jpgFrameRateList.add(jpgframeRate[i]);
        }
        for (int i = 0; i < jpgBitRate.length; i++) {
            jpgBitRateList.add(jpgBitRate[i]);
        }

        EncodeProfile.ResolutionProfile mainProfile = new EncodeProfile.ResolutionProfile(mainId, mainName, mainMinFPS, mainMaxFPS, mainFrameRateList, mainBitRateList, mainWidth, mainHeight);
        EncodeProfile.ResolutionProfile secProfile = new EncodeProfile.ResolutionProfile(secId, secName, secMinFPS, secMaxFPS, secFrameRateList, secBitRateList, secWidth, secHeight);
        EncodeProfile.ResolutionProfile jpgProfile = new EncodeProfile.ResolutionProfile(jpgId, jpgName, jpgMinFPS, jpgMaxFPS, jpgFrameRateList, jpgBitRateList, jpgWidth, jpgHeight);

        EncodeProfile encodeProfile = new EncodeProfile(mainProfile, secProfile, jpgProfile);
        getEncodeProfiles().add(encodeProfile);
        // The follow-up fetch goes through the device's post, not inside the callback. It runs
        // once per profile received, so N profile callbacks queue N encode-config requests.
        getDevice().post(() -> {
            remoteGetEncodeCfgJni();
            if (getIsSupportAiDogCat()) {
                remoteGetAiCfg();
            }
        });
    }

    public void currentEncodeCallback(int result, int channelIndex, int mainResolutionID, int mainFps, int mainBps, boolean mainHasAudio, int secResolutionID, int secFps, int secBps, boolean secHasAudio,
                                      int jpgResolutionID, int jpgFps, int jpgBps, boolean jpgHasAudio, boolean resChanged) {
        // The current stream ids are looked up among the known profiles. With no match, e.g.
        // before any profile has arrived, the stored clear-stream name stays as it is. It is
        // written to the database only when it differs.
        EncodeProfile encodeProfile = Utility.getCurAbility(getEncodeProfiles(), mainResolutionID, secResolutionID, jpgResolutionID);
        if (encodeProfile != null) {
            String resolutionName = encodeProfile.getMainProfile().getResolutionName();
            if (!mDBChannelInfo.getClearStreamRes().equals(resolutionName)) {
                mDBChannelInfo.setClearStreamRes(resolutionName);
                DBManager.getInstance().updateChannelInfo(mDBChannelInfo);
            }
        }
        // The current selection is created on first use. All three stream configs are overwritten
        // on every callback.
        if (getChannelRemoteManager().getEncodeCurrentSel() == null) {
            getChannelRemoteManager().setEncodeCurrentSel(new EncodeCurrentSel());
        }
        getChannelRemoteManager().getEncodeCurrentSel().getMainEncodeSel().getEncodeCFG().setResolutionID(mainResolutionID);
        getChannelRemoteManager().getEncodeCurrentSel().getMainEncodeSel().getEncodeCFG().setFrameRate(mainFps);
        getChannelRemoteManager().getEncodeCurrentSel().getMainEncodeSel().getEncodeCFG().setBitRate(mainBps);
        getChannelRemoteManager().getEncodeCurrentSel().getMainEncodeSel().getEncodeCFG().setAudio(mainHasAudio);

        getChannelRemoteManager().getEncodeCurrentSel().getSubEncodeSel().getEncodeCFG().setResolutionID(secResolutionID);
        getChannelRemoteManager().getEncodeCurrentSel().getSubEncodeSel().getEncodeCFG().setFrameRate(secFps);
        getChannelRemoteManager().getEncodeCurrentSel().getSubEncodeSel().getEncodeCFG().setBitRate(secBps);
        getChannelRemoteManager().getEncodeCurrentSel().getSubEncodeSel().getEncodeCFG().setAudio(secHasAudio);

        getChannelRemoteManager().getEncodeCurrentSel().getExtendsEncodeSel().getEncodeCFG().setResolutionID(jpgResolutionID);
        getChannelRemoteManager().getEncodeCurrentSel().getExtendsEncodeSel().getEncodeCFG().setFrameRate(jpgFps);
        getChannelRemoteManager().getEncodeCurrentSel().getExtendsEncodeSel().getEncodeCFG().setBitRate(jpgBps);
        getChannelRemoteManager().getEncodeCurrentSel().getExtendsEncodeSel().getEncodeCFG().setAudio(jpgHasAudio);

        getChannelRemoteManager().getEncodeCurrentSel().setRestartWhenResChanged(resChanged);

        // The extend stream's audio counts only when extend config is supported. The flag is
        // written to the database on every call, changed or not.
        boolean encodeAudio = mainHasAudio || secHasAudio || (getIsSupportExtendCfg() && jpgHasAudio);
        mDBChannelInfo.setIsEncodeAudio(encodeAudio);
        DBManager.getInstance().updateChannelInfo(mDBChannelInfo);
        CMDSubscriptionCenter.publish(this, result, channelIndex);
    }

    public void presetGetCallback(int result, int bit, int index, byte[] name, boolean status) {
        String presetName = "";
        // Only slots 0..63 are stored. A name that fails to decode is stored as an empty string.
        // trim strips spaces, NUL padding and other characters up to U+0020.
        if (index >= 0 && index < 64) {
            try {
                presetName = new String(name, "utf8");
                presetName = presetName.trim();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.getPTZPresetInfoList().set(index, presetName);
        }
        // Publishing is keyed by bit, not index, and happens only when status is set, even if the
        // index was out of range.
        if (status) {
            CMDSubscriptionCenter.publish(this, result, bit);
        }
    }

    public void presetChangeCallback(int CMD, int result, int bit) {
        // Preset ids outside 0..63 publish nothing.
        if (bit >= 0 && bit < 64) {
            Bundle bundle = new Bundle();
            bundle.putInt("CHANNEL_PRESET_ID_KEY", bit);
            CMDSubscriptionCenter.publish(this, CMD, result, bundle);
        }
    }

    public void getGuardPointCallback(int result, int channelIndex, int bEnable, int bSetPoint, int timeout, int action) {
        Log.d("Channel", "getGuardPointCallback");
        // The guard point info is created on first use, then refreshed on each callback.
        if (getChannelRemoteManager().mGuardPointInfo == null) {
            getChannelRemoteManager().mGuardPointInfo = new GuardPointInfo();
        }
        getChannelRemoteManager().mGuardPointInfo.setEnable(bEnable);
        getChannelRemoteManager().mGuardPointInfo.setHasGuardPoint(bSetPoint);
        getChannelRemoteManager().mGuardPointInfo.setTimeout(timeout);
        getChannelRemoteManager().mGuardPointInfo.setAction(action);
        CMDSubscriptionCenter.publish(this, result, channelIndex);
    }

    public void getPTSelfTestCallback(int result, int channelIndex, int state) {
        Log.d("Channel", "getPTSelfTestCallback --- " + state);
        getChannelRemoteManager().setPTSelfTestState(state);
        CMDSubscriptionCenter.publish(this, result, channelIndex);
    }

    public void getCruiseCallback(int CMD, int result, String name, int[] presetID, int[] times, int[] speed, int iStarting, int iValid, int iValidSize) {
        // The cruise info is created once. The arrays are stored as given, without copying.
        if (mCruiseInfo == null) {
            mCruiseInfo = new CruiseInfo();
        }
        mCruiseInfo.name = name;
        mCruiseInfo.setPresetId(presetID);
        mCruiseInfo.setTime(times);
        mCruiseInfo.setSpeed(speed);
        mCruiseInfo.iStarting = iStarting;
        mCruiseInfo.iValid = iValid;
        mCruiseInfo.iValidSize = iValidSize;
        CMDSubscriptionCenter.publish(this, CMD, result);
    }

    //Camera mode
    public void getCameraModeCallback(int result, int channelIndex, int intCameraMode) {
        // Only modes 0, 1 and 2 are kept. Any other value leaves the stored info untouched and
        // publishes nothing.
        if (intCameraMode == 0 || intCameraMode == 2 || intCameraMode == 1) {
            if (getChannelRemoteManager().getCameraModeInfo() == null) {
                getChannelRemoteManager().setCameraModeInfo(new CameraModeInfo());
            }
            getChannelRemoteManager().getCameraModeInfo().setCameraMode(intCameraMode);
            CMDSubscriptionCenter.publish(this, result, channelIndex);
        }
    }

    public void commonNotifyCallback(int result, int command, int userdata) {
        // Here result carries the command id and command carries the response code. Any
        // notification for a recording search marks the search failed, whatever its code.
        if (BC_CMD_E.E_BC_CMD_SEARCH_RECFILES.getValue() == result) {
            mPlaybackSearchInfo.setStatus(PlaybackSearchInfo.SEARCH_STATUS.FAILED);
        }

        // The snapshot is saved only when the response is OK.
        if (BC_CMD_E.E_BC_CMD_SNAP.getValue() == result && command == BC_RSP_CODE.E_BC_RSP_OK.getValue()) {
            saveSnap();
        }

        // On a binocular device, a compression change on one channel triggers a reload of the
        // encode config of the first other channel in the unsorted list.
        if (BC_CMD_E.E_BC_CMD_SET_COMPRESS.getValue() == result && getDevice() != null && getDevice().getIsBinocularDevice()) {
            final List<Channel> channels = getDevice().getChannelListUnsorted();
            Channel anotherChannel = null;
            for (Channel c : channels) {
                if (c != this) {
                    anotherChannel = c;
                    break;
                }
            }
            if (anotherChannel != null) {
                Channel finalAnotherChannel = anotherChannel;
                getDevice().post(finalAnotherChannel::remoteGetEncodeCfgJni);
            }
        }

        // Subscribers are published to before the talk observer is notified.
        CMDSubscriptionCenter.publish(this, result, userdata, command);
        notifyObservers(result);
    }

    public void updateClearName() {
        // Same resolution-name sync as in currentEncodeCallback, but using the cached selection.
        // It does nothing until both the selection and the profiles exist.
        if (getChannelRemoteManager().getEncodeCurrentSel() != null && getEncodeProfiles() != null) {
            EncodeProfile encodeProfile = Utility.getCurAbility(getEncodeProfiles(), getChannelRemoteManager().getEncodeCurrentSel());
            if (encodeProfile != null) {
                String resolutionName = encodeProfile.getMainProfile().getResolutionName();
                if (!mDBChannelInfo.getClearStreamRes().equals(resolutionName)) {
                    mDBChannelInfo.setClearStreamRes(resolutionName);
                    DBManager.getInstance().updateChannelInfo(mDBChannelInfo);
                }
            }
        }
    }

    private void notifyObservers(int result) {
        // Talk open and close both notify the observer whatever the response code.
        if (BC_CMD_E.E_BC_CMD_TALK_OPEN.getValue() == result || BC_CMD_E.E_BC_CMD_TALK_CLOSE.getValue() == result) {
            mTalkStateObservable.talkStateChange(this);
        }
    }

    public void recordInfoCallback(int result, int command, int userdata, byte[] info) {
        // Only userdata 0 with non-null info is published. The bytes are decoded with the platform
        // default charset. The string is the published source, and this channel travels in the
        // bundle.
        if (userdata == 0 && info != null) {
            String infoString = new String(info);
            Bundle b = new Bundle();
            b.putParcelable("CALLBACK_OBJECT_KEY", this);
            CMDSubscriptionCenter.publish(infoString, result, command, b);
        }
    }

    //Floodlight
    public void getFloodlightCallback(int result, int channelIndex, int intNightMode, int intAutoEnable, int autoMode,
                                   int intBrightAutoEnable, int intBrightMin, int intBrightMax, int intBrightCurrent,
                                   int startH, int startM, int endH, int endM){
        // The floodlight info is created on first use, then refreshed on each callback.
        if (getChannelRemoteManager().getFloodlightInfo() == null) {
            getChannelRemoteManager().setFloodlightInfo(new FloodlightInfo());
        }
        FloodlightInfo floodlightInfo = getChannelRemoteManager().getFloodlightInfo();
        // autoMode is stored as the duration and intAutoEnable as the preview auto flag.
        floodlightInfo.setNightVisionMode(intNightMode);
        floodlightInfo.setDuration(autoMode);
        floodlightInfo.setAutoByPreview(intAutoEnable);
        floodlightInfo.setAutoBright(intBrightAutoEnable);
        // Bright takes current, min, max, in a different order from the parameters.
        floodlightInfo.setBright(new FloodlightInfo.Bright(intBrightCurrent, intBrightMin, intBrightMax));
        floodlightInfo.setStartHour(startH);
        floodlightInfo.setStartMin(startM);
        floodlightInfo.setEndHour(endH);
        floodlightInfo.setEndMin(endM);
        CMDSubscriptionCenter.publish(this,result,channelIndex);
    }

    //DayNightThreshold
    public void getDayNightThresholdCallback(int result, int channelIndex, int cycle, int dayNightType,
                                      int minLevel, int maxLevel, int currentLevel){
        // The threshold info is created on first use, then refreshed on each callback.
        if (getChannelRemoteManager().getDayNightThresholdInfo() == null) {
            getChannelRemoteManager().setDayNightThresholdInfo(new DayNightThresholdInfo());
        }
        // cycle is stored as the current state and dayNightType as the mode.
        getChannelRemoteManager().getDayNightThresholdInfo().setCurrentState(cycle);
        getChannelRemoteManager().getDayNightThresholdInfo().setCurrentMode(dayNightType);
        getChannelRemoteManager().getDayNightThresholdInfo().setMinValue(minLevel);
        getChannelRemoteManager().getDayNightThresholdInfo().setMaxValue(maxLevel);
        getChannelRemoteManager().getDayNightThresholdInfo().setCurrentValue(currentLevel);
        CMDSubscriptionCenter.publish(this,result,channelIndex);
    }

    //ZoomAndFocus
    public void getZoomAndFocusInfoCallback(int result, int channelIndex, int zoomCurr, int zoomMin, int zoomMax,
                                             int focusCurr, int focusMin, int focusMax){
        // The zoom/focus info is created on first use. Zoom and focus ranges are refreshed
        // together.
        if (getChannelRemoteManager().getZoomAndFocusInfo() == null) {
            getChannelRemoteManager().setZoomAndFocusInfo(new ZoomAndFocusInfo());
        }
        getChannelRemoteManager().getZoomAndFocusInfo().setCurrentZoomPos(zoomCurr);
        getChannelRemoteManager().getZoomAndFocusInfo().setMinZoomPos(zoomMin);
        getChannelRemoteManager().getZoomAndFocusInfo().setMaxZoomPos(zoomMax);

        getChannelRemoteManager().getZoomAndFocusInfo().setCurrentFocusPos(focusCurr);
        getChannelRemoteManager().getZoomAndFocusInfo().setMinFocusPos(focusMin);
        getChannelRemoteManager().getZoomAndFocusInfo().setMaxFocusPos(focusMax);

        CMDSubscriptionCenter.publish(this,result,channelIndex);
    }

    public int getDayNightMode() {
        return mDBChannelInfo.getDayNightType();
    }

    public void setDayNightMode(int dayNightMode) {
        // Only the in-memory record changes. No database write happens here.
        mDBChannelInfo.setDayNightType(dayNightMode);
    }

    /**
     * Fills in the sensitivity priorities and switches of the motion detector
     * and forwards everything to the full overload.
     */
    public int remoteSetMotionJni(Boolean isEnable,int[] alarmInEnabledArray, int[] pirAlarmEnabledArray, int[] ioAlarmEnabledArray
            ,int[] videoLostAlarmArray,int[] hddErrorAlarmArray,int[] accessIllegalAlarmArray, byte[] block0,
                                  boolean isSupportSensitivity, Boolean isEnable0, Boolean isEnabledByExternalDevice, int duration )
    {
        // The first four sensitivities are read, so the detector must hold at least four, or get
        // throws. The Boolean arguments are unboxed and must not be null.
        int[] alarmInPriorityArray = new int[4];
        int[] alarmInEnableArray = new int[4];
        MDetector mdDetector = getChannelRemoteManager().getMDDetector();
        ArrayList<Sensitivity> sensitivitiesList = mdDetector.getSensitivities();

        for (int i = 0; i < 4; i++) {
            alarmInPriorityArray[i] = sensitivitiesList.get(i).getPriority();
            // Booleans go to native as 1 or 0.
            alarmInEnableArray[i] = sensitivitiesList.get(i).getIsEnable() ? 1 : 0;
        }
        return remoteSetMotionJni(isEnable.booleanValue(),mdDetector.getIsNewVersion(), mdDetector.getDefaultValue(), alarmInPriorityArray, alarmInEnableArray,
                alarmInEnabledArray, pirAlarmEnabledArray,ioAlarmEnabledArray,videoLostAlarmArray,hddErrorAlarmArray
                ,accessIllegalAlarmArray,block0,isSupportSensitivity, isEnable0.booleanValue(), isEnabledByExternalDevice.booleanValue(), duration );
    }

    public void postAsync(Device.DeviceCommand deviceCommand, BC_CMD_E expectCmd, int timeout, ICallbackDelegate delegate) {
        // Overloads without times pass 8, and those without timeout pass -1.
        this.getDevice().postAsync(deviceCommand, expectCmd, timeout, this, delegate, 8, true);
    }

    public void postAsync(Device.DeviceCommand deviceCommand, BC_CMD_E expectCmd, ICallbackDelegate delegate) {
        this.getDevice().postAsync(deviceCommand, expectCmd, -1, this, delegate, 8, true);
    }

    public void postAsync(Device.DeviceCommand deviceCommand, BC_CMD_E expectCmd, int timeout, ICallbackDelegate delegate, int times) {
        this.getDevice().postAsync(deviceCommand, expectCmd, timeout, this, delegate, times, true);
    }

    public void postAsync(Device.DeviceCommand deviceCommand, BC_CMD_E expectCmd, ICallbackDelegate delegate, int times) {
        this.getDevice().postAsync(deviceCommand, expectCmd, -1, this, delegate, times, true);
    }

    public int remoteSetAiCfg(int oldDogCat, int fall, int baby) {
        AiCfgInfo aiCfgInfo = getChannelRemoteManager().getAiCfg();
        // The valid-field mask, smart-track version and PT values come from the cached AI config,
        // which must already be loaded (non-null).
        return JniAPI.nativeRemoteSetAiCfgJni(this.getDevice().getDeviceHandle(), this.getChannelId(), aiCfgInfo.getValidField(), oldDogCat,
                aiCfgInfo.getSmartTrackVersion(), fall, baby, aiCfgInfo.getSmartTrackPT());
    }

    public int remoteGetBuzzerTaskInfo() {
        return JniAPI.nativeRemoteGetBuzzerTask(this.getDevice().getDeviceHandle(), this.getChannelId());
    }

    public List<Shelter> getShelters() {
        return shelters;
    }

    public void clearShelters() {
        // The shelter list may be null. clearShelters tolerates that, but getShelters returns it
        // as is.
        if (shelters != null) {
            shelters.clear();
        }
    }

    public int[] getCacheShelters() {
        return cacheShelters;
    }

    public void setCacheShelters(int[] cacheShelters) {
        // The array reference is kept, not copied.
        this.cacheShelters = cacheShelters;
    }

    /**
     * A shelter region with public, mutable position and size. As an inner class it holds a
     * reference to its Channel.
     */
    public class Shelter {
        public int x;
        public int y;
        public int width;
        public int height;

        Shelter(int newX, int newY, int newWidth, int newHeight) {
            this.x = newX;
            this.y = newY;
            this.width = newWidth;
            this.height = newHeight;
        }
    }
}
