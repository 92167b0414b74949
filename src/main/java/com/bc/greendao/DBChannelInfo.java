package com.bc.greendao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Keep;

import java.io.Serializable;

@Entity
public class DBChannelInfo implements Serializable, Cloneable {
    @Id
    private Long id;
    private Long deviceID =-1L;
    private Integer channelIndex = 0;
    private String osdName = "";
    private Integer isSel = 0;//是否被当前用户选中 0：不选中  1：选中
    private Integer isAlarmSel = 0;//是否当前用户的布撤防视频通道 0：否  1：是
    private Integer streamSel = 0;//主子流选择 0：子流 包括主子流显示方式所选的另一路  1：主流 仅仅主流
    private Boolean isSupportPtzPreset = false;
    private Boolean isSupportPt = false;
    private Boolean isSupportZoomAndFocus = false;
    private Boolean isSupportLEDCtr = false;
    private Boolean isSupportCropSnap = false;
    private Boolean isSupportCameraMode = false;
    private Boolean isSupportAudio = false;
    private Boolean isSupportExtenStream = false;
    private Boolean isSupportExtenStreamCfg = false;
    private Boolean isSupportClip = false;
    private Integer playbackStreamSel = 0;  //0：TCP 主流;1：TCP 子流;2: P2P 主流; 3: P2P 子流;
    private Boolean isUserDeselected = false; //被用户取消选择的通道
    private Boolean isSupportIndicatorLight = false;
    private Boolean isSupportTalk = false;
    private Boolean isOnlineChannelOfBase = false;
    private String baseOnlineChannelUID = "";
    private String baseOnlineChannelName = "";
    private Long excessPIREventLastReadTime = 0L;
    private Boolean isBaseChannelPIROpen = false;
    private Boolean isSupportMotion = false;
    private Boolean isCharge = false;
    private Boolean isSupportBatAnalysis = false;
    private Boolean supportDayNightType = false;//是否支持昼夜模式设置
    private Integer songUidType = 0;//0：无子母UID  1:子UID  2:母UID
    private Integer channelRfVersion = 0;//射频版本 0：老版本  1：新版本
    private Integer channelRfNum = 0;//无线数量 0表示该射频无子母UID
    private Boolean isBatteryCamera = false;//是否电池摄像机
    private Integer batteryPercent = 100; //电池电量百分比
    private Integer batteryPluginType = 0; //电池插电类型 0：未插电  1：插电未充电  2：插电充电中
    private Integer dayNightType = 0; //日夜模式：0: 自动模式 1:彩色模式 2:黑白模式
    private Integer batteryDurationForLive = 0;//电池摄像机直播时长
    private Boolean isSupportAudioAlarmEnable = false;//是否支持音频报警开关
    private Boolean isSupportAudioAlarmSchedule = false;//是否支持音频报警布防类型
    private Boolean isSupportPtAuto = false;
    private Boolean isSupportManualAlarm = false;
    private Boolean isSupportCruise = false;
    private String clearStreamRes = "Clear"; //流畅/高清 流畅：Clear
    private Boolean supportMDTriggerAudio = false;
    private Boolean supportCustomRingtone = false;
    private Boolean supportAudioVolumeCfg = false;
    private Boolean isVideoLoss = false;
    private Boolean isSupportFloodLight = false;  //是否支持外置灯光控制
    private Boolean isSupportFloodLightBrightnessCtrl = false;
    private Boolean isSupportFloodLightAutoByPreview = false;
    private Boolean isSupportFloodLightAlwaysOnAtNight = false;
    private Boolean isSupportFloodLightScheduleMode = false;
    private Boolean isSupportDayNightThreshold = false;
    private Boolean isSupportZoomAndFocusSlider = false;
    private Boolean isHaveReportCruiseInfo = false;
    private Boolean isEncodeAudio = false;
    private Integer numberOfUsingCruise = 0;
    private Boolean isHaveCollectPlaybackFileCountInfo = false;
    private Boolean isSupportAi = false;//ai功能通用开关
    private Boolean isSupportAiPeople = false;
    private Boolean isSupportAiVehicle = false;
    private Boolean isSupportAiFace = false;
    private Boolean isSupportAiDogCat = false;
    private Boolean isSupportAiOther = false;
    private Boolean isSupportAiDetect = false;
    private Boolean isSupportAiDetectArea = false;//是否支持绘制检测区域
    private Boolean isSupportAiStayTime = false;//是否支持布防间隔时长
    private Boolean isSupportAiSensitivity = false;//是否支持设置灵敏度
    private Boolean isSupportAiTargetSize = false;
    private Boolean isSupportAiTrack = false;
    private Boolean isSupportGuardPoint = false;
    private Boolean isSupportPTSelfTest = false;
    private Boolean isSupportFirstFrameStrategy = false;
    private Boolean isSupportMainStreamSnap = false;
    private Boolean isSupportNewThreshold = false;
    private Boolean isSupportPreAudioAlarm = false;

    @Keep
    public DBChannelInfo(Long id) {
        this.id = id;
    }

    @Generated
    public DBChannelInfo(Long id, Long deviceID, Integer channelIndex, String osdName, Integer isSel, Integer isAlarmSel, Integer streamSel, Boolean isSupportPtzPreset, Boolean isSupportPt, Boolean isSupportZoomAndFocus, Boolean isSupportLEDCtr, Boolean isSupportCropSnap, Boolean isSupportCameraMode, Boolean isSupportAudio, Boolean isSupportExtenStream, Boolean isSupportExtenStreamCfg, Boolean isSupportClip, Integer playbackStreamSel, Boolean isUserDeselected, Boolean isSupportIndicatorLight, Boolean isSupportTalk, Boolean isOnlineChannelOfBase, String baseOnlineChannelUID, String baseOnlineChannelName, Long excessPIREventLastReadTime, Boolean isBaseChannelPIROpen, Boolean isSupportMotion, Boolean isCharge, Boolean isSupportBatAnalysis, Boolean supportDayNightType, Integer songUidType, Integer channelRfVersion, Integer channelRfNum, Boolean isBatteryCamera, Integer batteryPercent, Integer batteryPluginType, Integer dayNightType, Integer batteryDurationForLive, Boolean isSupportAudioAlarmEnable, Boolean isSupportAudioAlarmSchedule, Boolean isSupportPtAuto, Boolean isSupportManualAlarm, Boolean isSupportCruise, String clearStreamRes, Boolean supportMDTriggerAudio, Boolean supportCustomRingtone, Boolean supportAudioVolumeCfg, Boolean isVideoLoss, Boolean isSupportFloodLight, Boolean isSupportFloodLightBrightnessCtrl, Boolean isSupportFloodLightAutoByPreview, Boolean isSupportFloodLightAlwaysOnAtNight, Boolean isSupportFloodLightScheduleMode, Boolean isSupportDayNightThreshold, Boolean isSupportZoomAndFocusSlider, Boolean isHaveReportCruiseInfo, Boolean isEncodeAudio, Integer numberOfUsingCruise, Boolean isHaveCollectPlaybackFileCountInfo, Boolean isSupportAi, Boolean isSupportAiPeople, Boolean isSupportAiVehicle, Boolean isSupportAiFace, Boolean isSupportAiDogCat, Boolean isSupportAiOther, Boolean isSupportAiDetect, Boolean isSupportAiDetectArea, Boolean isSupportAiStayTime, Boolean isSupportAiSensitivity, Boolean isSupportAiTargetSize, Boolean isSupportAiTrack, Boolean isSupportGuardPoint, Boolean isSupportPTSelfTest, Boolean isSupportFirstFrameStrategy, Boolean isSupportMainStreamSnap, Boolean isSupportNewThreshold, Boolean isSupportPreAudioAlarm) {
        this.id = id;
        this.deviceID = deviceID;
        this.channelIndex = channelIndex;
        this.osdName = osdName;
        this.isSel = isSel;
        this.isAlarmSel = isAlarmSel;
        this.streamSel = streamSel;
        this.isSupportPtzPreset = isSupportPtzPreset;
        this.isSupportPt = isSupportPt;
        this.isSupportZoomAndFocus = isSupportZoomAndFocus;
        this.isSupportLEDCtr = isSupportLEDCtr;
        this.isSupportCropSnap = isSupportCropSnap;
        this.isSupportCameraMode = isSupportCameraMode;
        this.isSupportAudio = isSupportAudio;
        this.isSupportExtenStream = isSupportExtenStream;
        this.isSupportExtenStreamCfg = isSupportExtenStreamCfg;
        this.isSupportClip = isSupportClip;
        this.playbackStreamSel = playbackStreamSel;
        this.isUserDeselected = isUserDeselected;
        this.isSupportIndicatorLight = isSupportIndicatorLight;
        this.isSupportTalk = isSupportTalk;
        this.isOnlineChannelOfBase = isOnlineChannelOfBase;
        this.baseOnlineChannelUID = baseOnlineChannelUID;
        this.baseOnlineChannelName = baseOnlineChannelName;
        this.excessPIREventLastReadTime = excessPIREventLastReadTime;
        this.isBaseChannelPIROpen = isBaseChannelPIROpen;
        this.isSupportMotion = isSupportMotion;
        this.isCharge = isCharge;
        this.isSupportBatAnalysis = isSupportBatAnalysis;
        this.supportDayNightType = supportDayNightType;
        this.songUidType = songUidType;
        this.channelRfVersion = channelRfVersion;
        this.channelRfNum = channelRfNum;
        this.isBatteryCamera = isBatteryCamera;
        this.batteryPercent = batteryPercent;
        this.batteryPluginType = batteryPluginType;
        this.dayNightType = dayNightType;
        this.batteryDurationForLive = batteryDurationForLive;
        this.isSupportAudioAlarmEnable = isSupportAudioAlarmEnable;
        this.isSupportAudioAlarmSchedule = isSupportAudioAlarmSchedule;
        this.isSupportPtAuto = isSupportPtAuto;
        this.isSupportManualAlarm = isSupportManualAlarm;
        this.isSupportCruise = isSupportCruise;
        this.clearStreamRes = clearStreamRes;
        this.supportMDTriggerAudio = supportMDTriggerAudio;
        this.supportCustomRingtone = supportCustomRingtone;
        this.supportAudioVolumeCfg = supportAudioVolumeCfg;
        this.isVideoLoss = isVideoLoss;
        this.isSupportFloodLight = isSupportFloodLight;
        this.isSupportFloodLightBrightnessCtrl = isSupportFloodLightBrightnessCtrl;
        this.isSupportFloodLightAutoByPreview = isSupportFloodLightAutoByPreview;
        this.isSupportFloodLightAlwaysOnAtNight = isSupportFloodLightAlwaysOnAtNight;
        this.isSupportFloodLightScheduleMode = isSupportFloodLightScheduleMode;
        this.isSupportDayNightThreshold = isSupportDayNightThreshold;
        this.isSupportZoomAndFocusSlider = isSupportZoomAndFocusSlider;
        this.isHaveReportCruiseInfo = isHaveReportCruiseInfo;
        this.isEncodeAudio = isEncodeAudio;
        this.numberOfUsingCruise = numberOfUsingCruise;
        this.isHaveCollectPlaybackFileCountInfo = isHaveCollectPlaybackFileCountInfo;
        this.isSupportAi = isSupportAi;
        this.isSupportAiPeople = isSupportAiPeople;
        this.isSupportAiVehicle = isSupportAiVehicle;
        this.isSupportAiFace = isSupportAiFace;
        this.isSupportAiDogCat = isSupportAiDogCat;
        this.isSupportAiOther = isSupportAiOther;
        this.isSupportAiDetect = isSupportAiDetect;
        this.isSupportAiDetectArea = isSupportAiDetectArea;
        this.isSupportAiStayTime = isSupportAiStayTime;
        this.isSupportAiSensitivity = isSupportAiSensitivity;
        this.isSupportAiTargetSize = isSupportAiTargetSize;
        this.isSupportAiTrack = isSupportAiTrack;
        this.isSupportGuardPoint = isSupportGuardPoint;
        this.isSupportPTSelfTest = isSupportPTSelfTest;
        this.isSupportFirstFrameStrategy = isSupportFirstFrameStrategy;
        this.isSupportMainStreamSnap = isSupportMainStreamSnap;
        this.isSupportNewThreshold = isSupportNewThreshold;
        this.isSupportPreAudioAlarm = isSupportPreAudioAlarm;
    }

    @Generated
    public DBChannelInfo() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDeviceID() {
        return this.deviceID == null ? -1L : this.deviceID;
    }

    public void setDeviceID(Long deviceID) {
        this.deviceID = deviceID;
    }

    public Integer getChannelIndex() {
        return this.channelIndex == null ? 0 : this.channelIndex;
    }

    public void setChannelIndex(Integer channelIndex) {
        this.channelIndex = channelIndex;
    }

    public String getOsdName() {
        return this.osdName == null ? "" : this.osdName;
    }

    public void setOsdName(String osdName) {
        this.osdName = osdName;
    }

    public Integer getIsSel() {
        return this.isSel == null ? 0 : this.isSel;
    }

    public void setIsSel(Integer isSel) {
        this.isSel = isSel;
    }

    public Integer getIsAlarmSel() {
        return this.isAlarmSel == null ? 0 : this.isAlarmSel;
    }

    public void setIsAlarmSel(Integer isAlarmSel) {
        this.isAlarmSel = isAlarmSel;
    }

    public Integer getStreamSel() {
        return this.streamSel == null ? 0 : this.streamSel;
    }

    public void setStreamSel(Integer streamSel) {
        this.streamSel = streamSel;
    }

    public Boolean getIsSupportPtzPreset() {
        return this.isSupportPtzPreset == null ? false : this.isSupportPtzPreset;
    }

    public void setIsSupportPtzPreset(Boolean isSupportPtzPreset) {
        this.isSupportPtzPreset = isSupportPtzPreset;
    }

    public Boolean getIsSupportPt() {
        return this.isSupportPt == null ? false : this.isSupportPt;
    }

    public void setIsSupportPt(Boolean isSupportPt) {
        this.isSupportPt = isSupportPt;
    }

    public Boolean getIsSupportZoomAndFocus() {
        return this.isSupportZoomAndFocus == null ? false : this.isSupportZoomAndFocus;
    }

    public void setIsSupportZoomAndFocus(Boolean isSupportZoomAndFocus) {
        this.isSupportZoomAndFocus = isSupportZoomAndFocus;
    }

    public Boolean getIsSupportLEDCtr() {
        return this.isSupportLEDCtr == null ? false : this.isSupportLEDCtr;
    }

    public void setIsSupportLEDCtr(Boolean isSupportLEDCtr) {
        this.isSupportLEDCtr = isSupportLEDCtr;
    }

    public Boolean getIsSupportCropSnap() {
        return this.isSupportCropSnap == null ? false : this.isSupportCropSnap;
    }

    public void setIsSupportCropSnap(Boolean isSupportCropSnap) {
        this.isSupportCropSnap = isSupportCropSnap;
    }

    public Boolean getIsSupportCameraMode() {
        return this.isSupportCameraMode == null ? false : this.isSupportCameraMode;
    }

    public void setIsSupportCameraMode(Boolean isSupportCameraMode) {
        this.isSupportCameraMode = isSupportCameraMode;
    }

    public Boolean getIsSupportAudio() {
        return this.isSupportAudio == null ? false : this.isSupportAudio;
    }

    public void setIsSupportAudio(Boolean isSupportAudio) {
        this.isSupportAudio = isSupportAudio;
    }

    public Boolean getIsSupportExtenStream() {
        return this.isSupportExtenStream == null ? false : this.isSupportExtenStream;
    }

    public void setIsSupportExtenStream(Boolean isSupportExtenStream) {
        this.isSupportExtenStream = isSupportExtenStream;
    }

    public Boolean getIsSupportExtenStreamCfg() {
        return this.isSupportExtenStreamCfg == null ? false : this.isSupportExtenStreamCfg;
    }

    public void setIsSupportExtenStreamCfg(Boolean isSupportExtenStreamCfg) {
        this.isSupportExtenStreamCfg = isSupportExtenStreamCfg;
    }

    public Boolean getIsSupportClip() {
        return this.isSupportClip == null ? false : this.isSupportClip;
    }

    public void setIsSupportClip(Boolean isSupportClip) {
        this.isSupportClip = isSupportClip;
    }

    public Integer getPlaybackStreamSel() {
        return this.playbackStreamSel == null ? 0 : this.playbackStreamSel;
    }

    public void setPlaybackStreamSel(Integer playbackStreamSel) {
        this.playbackStreamSel = playbackStreamSel;
    }

    public Boolean getIsUserDeselected() {
        return this.isUserDeselected == null ? false : this.isUserDeselected;
    }

    public void setIsUserDeselected(Boolean isUserDeselected) {
        this.isUserDeselected = isUserDeselected;
    }

    public Boolean getIsSupportIndicatorLight() {
        return this.isSupportIndicatorLight == null ? false : this.isSupportIndicatorLight;
    }

    public void setIsSupportIndicatorLight(Boolean isSupportIndicatorLight) {
        this.isSupportIndicatorLight = isSupportIndicatorLight;
    }

    public Boolean getIsSupportTalk() {
        return this.isSupportTalk == null ? false : this.isSupportTalk;
    }

    public void setIsSupportTalk(Boolean isSupportTalk) {
        this.isSupportTalk = isSupportTalk;
    }

    public Boolean getIsOnlineChannelOfBase() {
        return this.isOnlineChannelOfBase == null ? false : this.isOnlineChannelOfBase;
    }

    public void setIsOnlineChannelOfBase(Boolean isOnlineChannelOfBase) {
        this.isOnlineChannelOfBase = isOnlineChannelOfBase;
    }

    public String getBaseOnlineChannelUID() {
        return this.baseOnlineChannelUID == null ? "" : this.baseOnlineChannelUID;
    }

    public void setBaseOnlineChannelUID(String baseOnlineChannelUID) {
        this.baseOnlineChannelUID = baseOnlineChannelUID;
    }

    public String getBaseOnlineChannelName() {
        return this.baseOnlineChannelName == null ? "" : this.baseOnlineChannelName;
    }

    public void setBaseOnlineChannelName(String baseOnlineChannelName) {
        this.baseOnlineChannelName = baseOnlineChannelName;
    }

    public Long getExcessPIREventLastReadTime() {
        return this.excessPIREventLastReadTime == null ? 0L : this.excessPIREventLastReadTime;
    }

    public void setExcessPIREventLastReadTime(Long excessPIREventLastReadTime) {
        this.excessPIREventLastReadTime = excessPIREventLastReadTime;
    }

    public Boolean getIsBaseChannelPIROpen() {
        return this.isBaseChannelPIROpen == null ? false : this.isBaseChannelPIROpen;
    }

    public void setIsBaseChannelPIROpen(Boolean isBaseChannelPIROpen) {
        this.isBaseChannelPIROpen = isBaseChannelPIROpen;
    }

    public Boolean getIsSupportMotion() {
        return this.isSupportMotion == null ? false : this.isSupportMotion;
    }

    public void setIsSupportMotion(Boolean isSupportMotion) {
        this.isSupportMotion = isSupportMotion;
    }

    public Boolean getIsCharge() {
        return this.isCharge == null ? false : this.isCharge;
    }

    public void setIsCharge(Boolean isCharge) {
        this.isCharge = isCharge;
    }

    public Boolean getIsSupportBatAnalysis() {
        return this.isSupportBatAnalysis == null ? false : this.isSupportBatAnalysis;
    }

    public void setIsSupportBatAnalysis(Boolean isSupportBatAnalysis) {
        this.isSupportBatAnalysis = isSupportBatAnalysis;
    }

    public Boolean getSupportDayNightType() {
        return this.supportDayNightType == null ? false : this.supportDayNightType;
    }

    public void setSupportDayNightType(Boolean supportDayNightType) {
        this.supportDayNightType = supportDayNightType;
    }

    public Integer getSongUidType() {
        return this.songUidType == null ? 0 : this.songUidType;
    }

    public void setSongUidType(Integer songUidType) {
        this.songUidType = songUidType;
    }

    public Integer getChannelRfVersion() {
        return this.channelRfVersion == null ? 0 : this.channelRfVersion;
    }

    public void setChannelRfVersion(Integer channelRfVersion) {
        this.channelRfVersion = channelRfVersion;
    }

    public Integer getChannelRfNum() {
        return this.channelRfNum == null ? 0 : this.channelRfNum;
    }

    public void setChannelRfNum(Integer channelRfNum) {
        this.channelRfNum = channelRfNum;
    }

    public Boolean getIsBatteryCamera() {
        return this.isBatteryCamera == null ? false : this.isBatteryCamera;
    }

    public void setIsBatteryCamera(Boolean isBatteryCamera) {
        this.isBatteryCamera = isBatteryCamera;
    }

    public Integer getBatteryPercent() {
        return this.batteryPercent == null ? 100 : this.batteryPercent;
    }

    public void setBatteryPercent(Integer batteryPercent) {
        this.batteryPercent = batteryPercent;
    }

    public Integer getBatteryPluginType() {
        return this.batteryPluginType == null ? 0 : this.batteryPluginType;
    }

    public void setBatteryPluginType(Integer batteryPluginType) {
        this.batteryPluginType = batteryPluginType;
    }

    public Integer getDayNightType() {
        return this.dayNightType == null ? 0 : this.dayNightType;
    }

    public void setDayNightType(Integer dayNightType) {
        this.dayNightType = dayNightType;
    }

    public Integer getBatteryDurationForLive() {
        return this.batteryDurationForLive == null ? 0 : this.batteryDurationForLive;
    }

    public void setBatteryDurationForLive(Integer batteryDurationForLive) {
        this.batteryDurationForLive = batteryDurationForLive;
    }

    public Boolean getIsSupportAudioAlarmEnable() {
        return this.isSupportAudioAlarmEnable == null ? false : this.isSupportAudioAlarmEnable;
    }

    public void setIsSupportAudioAlarmEnable(Boolean isSupportAudioAlarmEnable) {
        this.isSupportAudioAlarmEnable = isSupportAudioAlarmEnable;
    }

    public Boolean getIsSupportAudioAlarmSchedule() {
        return this.isSupportAudioAlarmSchedule == null ? false : this.isSupportAudioAlarmSchedule;
    }

    public void setIsSupportAudioAlarmSchedule(Boolean isSupportAudioAlarmSchedule) {
        this.isSupportAudioAlarmSchedule = isSupportAudioAlarmSchedule;
    }

    public Boolean getIsSupportPtAuto() {
        return this.isSupportPtAuto == null ? false : this.isSupportPtAuto;
    }

    public void setIsSupportPtAuto(Boolean isSupportPtAuto) {
        this.isSupportPtAuto = isSupportPtAuto;
    }

    public Boolean getIsSupportManualAlarm() {
        return this.isSupportManualAlarm == null ? false : this.isSupportManualAlarm;
    }

    public void setIsSupportManualAlarm(Boolean isSupportManualAlarm) {
        this.isSupportManualAlarm = isSupportManualAlarm;
    }

    public Boolean getIsSupportCruise() {
        return this.isSupportCruise == null ? false : this.isSupportCruise;
    }

    public void setIsSupportCruise(Boolean isSupportCruise) {
        this.isSupportCruise = isSupportCruise;
    }

    public String getClearStreamRes() {
        return this.clearStreamRes == null ? "Clear" : this.clearStreamRes;
    }

    public void setClearStreamRes(String clearStreamRes) {
        this.clearStreamRes = clearStreamRes;
    }

    public Boolean getSupportMDTriggerAudio() {
        return this.supportMDTriggerAudio == null ? false : this.supportMDTriggerAudio;
    }

    public void setSupportMDTriggerAudio(Boolean supportMDTriggerAudio) {
        this.supportMDTriggerAudio = supportMDTriggerAudio;
    }

    public Boolean getSupportCustomRingtone() {
        return this.supportCustomRingtone == null ? false : this.supportCustomRingtone;
    }

    public void setSupportCustomRingtone(Boolean supportCustomRingtone) {
        this.supportCustomRingtone = supportCustomRingtone;
    }

    public Boolean getSupportAudioVolumeCfg() {
        return this.supportAudioVolumeCfg == null ? false : this.supportAudioVolumeCfg;
    }

    public void setSupportAudioVolumeCfg(Boolean supportAudioVolumeCfg) {
        this.supportAudioVolumeCfg = supportAudioVolumeCfg;
    }

    public Boolean getIsVideoLoss() {
        return this.isVideoLoss == null ? false : this.isVideoLoss;
    }

    public void setIsVideoLoss(Boolean isVideoLoss) {
        this.isVideoLoss = isVideoLoss;
    }

    public Boolean getIsSupportFloodLight() {
        return this.isSupportFloodLight == null ? false : this.isSupportFloodLight;
    }

    public void setIsSupportFloodLight(Boolean isSupportFloodLight) {
        this.isSupportFloodLight = isSupportFloodLight;
    }

    public Boolean getIsSupportFloodLightBrightnessCtrl() {
        return this.isSupportFloodLightBrightnessCtrl == null ? false : this.isSupportFloodLightBrightnessCtrl;
    }

    public void setIsSupportFloodLightBrightnessCtrl(Boolean isSupportFloodLightBrightnessCtrl) {
        this.isSupportFloodLightBrightnessCtrl = isSupportFloodLightBrightnessCtrl;
    }

    public Boolean getIsSupportFloodLightAutoByPreview() {
        return this.isSupportFloodLightAutoByPreview == null ? false : this.isSupportFloodLightAutoByPreview;
    }

    public void setIsSupportFloodLightAutoByPreview(Boolean isSupportFloodLightAutoByPreview) {
        this.isSupportFloodLightAutoByPreview = isSupportFloodLightAutoByPreview;
    }

    public Boolean getIsSupportFloodLightAlwaysOnAtNight() {
        return this.isSupportFloodLightAlwaysOnAtNight == null ? false : this.isSupportFloodLightAlwaysOnAtNight;
    }

    public void setIsSupportFloodLightAlwaysOnAtNight(Boolean isSupportFloodLightAlwaysOnAtNight) {
        this.isSupportFloodLightAlwaysOnAtNight = isSupportFloodLightAlwaysOnAtNight;
    }

    public Boolean getIsSupportFloodLightScheduleMode() {
        return this.isSupportFloodLightScheduleMode == null ? false : this.isSupportFloodLightScheduleMode;
    }

    public void setIsSupportFloodLightScheduleMode(Boolean isSupportFloodLightScheduleMode) {
        this.isSupportFloodLightScheduleMode = isSupportFloodLightScheduleMode;
    }

    public Boolean getIsSupportDayNightThreshold() {
        return this.isSupportDayNightThreshold == null ? false : this.isSupportDayNightThreshold;
    }

    public void setIsSupportDayNightThreshold(Boolean isSupportDayNightThreshold) {
        this.isSupportDayNightThreshold = isSupportDayNightThreshold;
    }

    public Boolean getIsSupportZoomAndFocusSlider() {
        return this.isSupportZoomAndFocusSlider == null ? false : this.isSupportZoomAndFocusSlider;
    }

    public void setIsSupportZoomAndFocusSlider(Boolean isSupportZoomAndFocusSlider) {
        this.isSupportZoomAndFocusSlider = isSupportZoomAndFocusSlider;
    }

    public Boolean getIsHaveReportCruiseInfo() {
        return this.isHaveReportCruiseInfo == null ? false : this.isHaveReportCruiseInfo;
    }

    public void setIsHaveReportCruiseInfo(Boolean isHaveReportCruiseInfo) {
        this.isHaveReportCruiseInfo = isHaveReportCruiseInfo;
    }

    public Boolean getIsEncodeAudio() {
        return this.isEncodeAudio == null ? false : this.isEncodeAudio;
    }

    public void setIsEncodeAudio(Boolean isEncodeAudio) {
        this.isEncodeAudio = isEncodeAudio;
    }

    public Integer getNumberOfUsingCruise() {
        return this.numberOfUsingCruise == null ? 0 : this.numberOfUsingCruise;
    }

    public void setNumberOfUsingCruise(Integer numberOfUsingCruise) {
        this.numberOfUsingCruise = numberOfUsingCruise;
    }

    public Boolean getIsHaveCollectPlaybackFileCountInfo() {
        return this.isHaveCollectPlaybackFileCountInfo == null ? false : this.isHaveCollectPlaybackFileCountInfo;
    }

    public void setIsHaveCollectPlaybackFileCountInfo(Boolean isHaveCollectPlaybackFileCountInfo) {
        this.isHaveCollectPlaybackFileCountInfo = isHaveCollectPlaybackFileCountInfo;
    }

    public Boolean getIsSupportAi() {
        return this.isSupportAi == null ? false : this.isSupportAi;
    }

    public void setIsSupportAi(Boolean isSupportAi) {
        this.isSupportAi = isSupportAi;
    }

    public Boolean getIsSupportAiPeople() {
        return this.isSupportAiPeople == null ? false : this.isSupportAiPeople;
    }

    public void setIsSupportAiPeople(Boolean isSupportAiPeople) {
        this.isSupportAiPeople = isSupportAiPeople;
    }

    public Boolean getIsSupportAiVehicle() {
        return this.isSupportAiVehicle == null ? false : this.isSupportAiVehicle;
    }

    public void setIsSupportAiVehicle(Boolean isSupportAiVehicle) {
        this.isSupportAiVehicle = isSupportAiVehicle;
    }

    public Boolean getIsSupportAiFace() {
        return this.isSupportAiFace == null ? false : this.isSupportAiFace;
    }

    public void setIsSupportAiFace(Boolean isSupportAiFace) {
        this.isSupportAiFace = isSupportAiFace;
    }

    public Boolean getIsSupportAiDogCat() {
        return this.isSupportAiDogCat == null ? false : this.isSupportAiDogCat;
    }

    public void setIsSupportAiDogCat(Boolean isSupportAiDogCat) {
        this.isSupportAiDogCat = isSupportAiDogCat;
    }

    public Boolean getIsSupportAiOther() {
        return this.isSupportAiOther == null ? false : this.isSupportAiOther;
    }

    public void setIsSupportAiOther(Boolean isSupportAiOther) {
        this.isSupportAiOther = isSupportAiOther;
    }

    public Boolean getIsSupportAiDetect() {
        return this.isSupportAiDetect == null ? false : this.isSupportAiDetect;
    }

    public void setIsSupportAiDetect(Boolean isSupportAiDetect) {
        this.isSupportAiDetect = isSupportAiDetect;
    }

    public Boolean getIsSupportAiDetectArea() {
        return this.isSupportAiDetectArea == null ? false : this.isSupportAiDetectArea;
    }

    public void setIsSupportAiDetectArea(Boolean isSupportAiDetectArea) {
        this.isSupportAiDetectArea = isSupportAiDetectArea;
    }

    public Boolean getIsSupportAiStayTime() {
        return this.isSupportAiStayTime == null ? false : this.isSupportAiStayTime;
    }

    public void setIsSupportAiStayTime(Boolean isSupportAiStayTime) {
        this.isSupportAiStayTime = isSupportAiStayTime;
    }

    public Boolean getIsSupportAiSensitivity() {
        return this.isSupportAiSensitivity == null ? false : this.isSupportAiSensitivity;
    }

    public void setIsSupportAiSensitivity(Boolean isSupportAiSensitivity) {
        this.isSupportAiSensitivity = isSupportAiSensitivity;
    }

    public Boolean getIsSupportAiTargetSize() {
        return this.isSupportAiTargetSize == null ? false : this.isSupportAiTargetSize;
    }

    public void setIsSupportAiTargetSize(Boolean isSupportAiTargetSize) {
        this.isSupportAiTargetSize = isSupportAiTargetSize;
    }

    public Boolean getIsSupportAiTrack() {
        return this.isSupportAiTrack == null ? false : this.isSupportAiTrack;
    }

    public void setIsSupportAiTrack(Boolean isSupportAiTrack) {
        this.isSupportAiTrack = isSupportAiTrack;
    }

    public Boolean getIsSupportGuardPoint() {
        return this.isSupportGuardPoint == null ? false : this.isSupportGuardPoint;
    }

    public void setIsSupportGuardPoint(Boolean isSupportGuardPoint) {
        this.isSupportGuardPoint = isSupportGuardPoint;
    }

    public Boolean getIsSupportPTSelfTest() {
        return this.isSupportPTSelfTest == null ? false : this.isSupportPTSelfTest;
    }

    public void setIsSupportPTSelfTest(Boolean isSupportPTSelfTest) {
        this.isSupportPTSelfTest = isSupportPTSelfTest;
    }

    public Boolean getIsSupportFirstFrameStrategy() {
        return this.isSupportFirstFrameStrategy == null ? false : this.isSupportFirstFrameStrategy;
    }

    public void setIsSupportFirstFrameStrategy(Boolean isSupportFirstFrameStrategy) {
        this.isSupportFirstFrameStrategy = isSupportFirstFrameStrategy;
    }

    public Boolean getIsSupportMainStreamSnap() {
        return this.isSupportMainStreamSnap == null ? false : this.isSupportMainStreamSnap;
    }

    public void setIsSupportMainStreamSnap(Boolean isSupportMainStreamSnap) {
        this.isSupportMainStreamSnap = isSupportMainStreamSnap;
    }

    public Boolean getIsSupportNewThreshold() {
        return this.isSupportNewThreshold == null ? false : this.isSupportNewThreshold;
    }

    public void setIsSupportNewThreshold(Boolean isSupportNewThreshold) {
        this.isSupportNewThreshold = isSupportNewThreshold;
    }

    public Boolean getIsSupportPreAudioAlarm() {
        return this.isSupportPreAudioAlarm == null ? false : this.isSupportPreAudioAlarm;
    }

    public void setIsSupportPreAudioAlarm(Boolean isSupportPreAudioAlarm) {
        this.isSupportPreAudioAlarm = isSupportPreAudioAlarm;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (Exception e) {
            return null;
        }
    }
}
