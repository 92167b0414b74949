/*
 * Holds one device record: its connection details (IP address, port, UID, login name and
 * password), push and cloud settings, a long run of capability flags, firmware and model strings,
 * and several timestamps. Every field is a nullable wrapper or String that starts at a default.
 * Each getter turns a null field back into that same default, so callers never see null from any
 * getter except getId. Setters and the full-argument constructor store values as given, null
 * included. clone gives a field-by-field copy, and Serializable lets a whole record be written out
 * and read back as one object.
 */
package com.bc.greendao;

import java.io.Serializable;

/**
 * Cloneable is implemented so that the inherited Object.clone used by clone() below makes a copy
 * instead of throwing CloneNotSupportedException. Serializable covers every field, because none is
 * transient or static. With no serialVersionUID declared, the JVM derives one from the class
 * shape, so adding, removing or retyping a field changes that value and stops older serialized
 * instances from being read back.
 */
public class DBDeviceInfo implements Serializable,Cloneable{
    /**
     * Unlike every other field, id has no initializer and its getter has no null fallback, so a
     * record built with the no-argument constructor reports null until setId or a constructor
     * supplies a value.
     */
    private Long id;
    /**
     * Each default set here is repeated as the null fallback in the matching getter. If you change
     * one, change the other, or a record that was nulled by a setter will read differently from a
     * fresh one. Here both give "My Device".
     */
    private String deviceName="My Device";
    private String deviceIp = "";
    /**
     * The port is kept as a String, not a number, and both this initializer and getDevicePort
     * supply "9000". Code that needs a numeric port has to parse it and handle text that is not a
     * number.
     */
    private String devicePort = "9000";
    private String deviceUid = "";
    private String deviceEmail = "";
    /**
     * Both this initializer and getDeviceUserName fall back to "admin", so a record with no user
     * name set still reports that name rather than an empty string.
     */
    private String deviceUserName="admin";
    /**
     * The password is held as a plain String. Since the field is not transient, it is part of the
     * serialized form together with the other fields.
     */
    private String devicePassword="";
    /**
     * The Integer fields use wrapper types so that null can be stored. Their getters unbox and
     * rebox the value, so getChannelCount returns 0 both for a fresh record and after
     * setChannelCount(null).
     */
    private Integer channelCount=0;
    private Integer loginType=0;
    private Boolean isPushOn=false;
    private Integer armType=0;
    private Integer pushType=0;
    private String pushUID="";
    /**
     * -1 is the default here and in getPushHandle. It is one of the few numeric fields whose
     * default is not 0, so checks for "not set" should compare against -1 for this field.
     */
    private Integer pushHandle=-1;
    private String pushUIDKey="";
    /**
     * deviceType is a free-form String whose default, here and in getDeviceType, is the literal
     * "UID_TYPE_OTHER". Nothing in this class checks the values that setDeviceType accepts.
     */
    private String deviceType="UID_TYPE_OTHER";
    /**
     * This field defaults to -2 both here and in getTokenRefreshRsp, which sets it apart from the
     * -1 defaults of pushHandle and rfVersion.
     */
    private Integer tokenRefreshRsp=-2;
    private Boolean isSupportRF=false;
    private Boolean isSupportPush=false;
    private Boolean isSupportWifi=false;
    /**
     * rfVersion starts at -1 here and in getRfVersion, while rfNumbers further down starts at 0,
     * so the two fields have different "unset" values.
     */
    private Integer rfVersion=-1;
    private Boolean isSupportReplay=false;
    private Boolean isSupportAutoUpdate=false;
    private Boolean isSupportAudioTask=false;
    private Boolean isSupportEmailTask=false;
    private Boolean isSupportPushTask=false;
    private Boolean isSupportWifiTest=false;
    private Boolean isSupportTimeFormat=false;
    private Boolean isSupportSDCard=false;
    private Boolean isIpc=false;
    private Boolean isWifiIpc=false;
    private Boolean isHasAdminPermission=false;
    private String deviceUidType="";
    private Boolean isSupportPlayback=false;
    private Boolean isRfAlarmOpen=false;
    /**
     * The Long timestamps (this one, DeviceAddTime, DeviceFakeAddTime and createAt) all start at
     * 0L. Their getters return 0L when the field is null, so a zero result cannot tell "never set"
     * apart from "set to zero".
     */
    private Long batteryPageLastReadTime=0L;
    private Boolean isSupportTalk=false;
    private Boolean isHasAbilityData=false;
    private Integer deviceBatteryLifeForLive=0;
    private Boolean isShowSetupWizard=false;
    private Boolean isSupportQRCode=false;
    private Boolean isBatteryDevice=false;
    /**
     * This is one of only three Boolean fields that default to true, along with
     * pushSuggestOpenNextTime and isBinocularModeInDeviceList. Their getters fall back to true on
     * null, unlike the other Boolean getters, which fall back to false.
     */
    private Boolean isSupportSubStreamPlayback=true;
    /**
     * The field name starts with a capital letter, and so does the setter and constructor
     * parameter. The explicit this. prefix in the assignments is therefore what tells the field
     * apart from the parameter.
     */
    private String HardwareVerString ="";
    private Boolean isSupportHdd=false;
    private Boolean isSupportRecordConfig=false;
    private Boolean isSupportVideoStandardConfig=false;
    private Boolean isSupportReboot=false;
    private Boolean isSupportRecordSchedule=false;
    private Boolean isSupportReplaySpeedUp=false;
    private String firmwareVersion ="";
    private String model = "";
    private Boolean isSupportCloud=false;
    private Boolean isCloudBind=false;
    private String supportCloudNewFirmwareUrl="";
    private Boolean isSupportInitAp=false;
    private Boolean isSupportQrCodeSyncAp=false;
    private Boolean isSupportNasBind=false;
    /**
     * The token is stored as an opaque String with an empty default. This class does not check or
     * refresh it and only hands back whatever setFCMPushToken last stored.
     */
    private String FCMPushToken="";
    private String pushSecretKey="";
    /**
     * This field defaults to true here and in getPushSuggestOpenNextTime, so a record that was
     * never given a value reports true.
     */
    private Boolean pushSuggestOpenNextTime=true;
    private Integer rfNumbers=0;
    private String remoteUid="";
    /**
     * indexMap is a single String field. Any structure inside it has to be built and read by the
     * callers, because this class only stores the String and returns an empty string in place of
     * null.
     */
    private String indexMap = "";
    private Boolean isCloudServiceActive=false;
    private Boolean isSupportSmartHome=false;
    private Boolean isSmartHomeOpen=false;
    private Boolean isSignatureOpen=false;
    private Boolean isSupportSignature=false;
    private String smartHomeFeatures="";
    private String ignoreUrgentUploadUpdateFilePath="";
    private String urgentUploadUpdateFilePath = "";
    private Boolean isNewFirmwareSupportSmartHome=false;
    private String fwVersionBeforeUpgrade ="";
    private Boolean isSupportChinese=false;
    private String devicePushServer="";
    private Boolean isHaveShowEmailTips=false;
    private Boolean isSupportPlaybackCover=false;
    /**
     * DeviceAddTime and DeviceFakeAddTime are separate fields with separate setters. Neither is
     * derived from the other, and nothing here keeps them in step with each other or with
     * createAt.
     */
    private Long DeviceAddTime=0L;
    private Long DeviceFakeAddTime=0L;
    private Long createAt=0L;
    private String profileDeviceInfo="";
    private Boolean isSupportRecordEnable=false;
    private Boolean isSupportFtpEnable=false;
    private Boolean isSupportEmailEnable=false;
    private Boolean isSupportPushEnable=false;
    private Boolean isSupportBuzzerEnable=false;
    private Boolean isSupportBuzzerTask=false;
    private Boolean isSupportWire=false;
    /**
     * wifiSignal is a plain Integer with default 0. This class applies no range check, so any
     * value given to setWifiSignal is stored unchanged.
     */
    private Integer wifiSignal=0;
    private Boolean isShareDevice=false;
    private Boolean isSupportCloudVideoPrivilege=false;
    private Boolean isSupportCloudTalkPrivilege=false;
    private Boolean isSupportCloudPushPrivilege=false;
    private Boolean isSupportCloudPtzPrivilege=false;
    private Boolean isSupportCloudPreviewPrivilege=false;
    private Boolean isSupportCloudReplayPrivilege=false;
    /**
     * This field defaults to true, which getIsBinocularModeInDeviceList repeats for null, so
     * records report true unless false is set explicitly.
     */
    private Boolean isBinocularModeInDeviceList=true;
    private Boolean isSupportCloudConfig=false;//默认false
    private Boolean isDeviceSupportFTP=false;// 默认false,设备是否支持 FTP
    /**
     * Only id is assigned here. Every other field keeps its declared initializer, so this record
     * matches one made with the no-argument constructor followed by setId.
     */
    public DBDeviceInfo(Long id) {
        this.id = id;
    }
    /**
     * The parameters are in the same order as the field declarations. Values are assigned without
     * null checks, so a null argument replaces the declared default until a getter substitutes it
     * on read. When adding a field, add a parameter and an assignment in the matching position, or
     * callers that pass arguments by position will shift every later value.
     */
    public DBDeviceInfo(Long id, String deviceName, String deviceIp,
            String devicePort, String deviceUid, String deviceEmail,
            String deviceUserName, String devicePassword, Integer channelCount,
            Integer loginType, Boolean isPushOn, Integer armType,
            Integer pushType, String pushUID, Integer pushHandle,
            String pushUIDKey, String deviceType, Integer tokenRefreshRsp,
            Boolean isSupportRF, Boolean isSupportPush, Boolean isSupportWifi,
            Integer rfVersion, Boolean isSupportReplay,
            Boolean isSupportAutoUpdate, Boolean isSupportAudioTask,
            Boolean isSupportEmailTask, Boolean isSupportPushTask,
            Boolean isSupportWifiTest, Boolean isSupportTimeFormat,
            Boolean isSupportSDCard, Boolean isIpc, Boolean isWifiIpc,
            Boolean isHasAdminPermission, String deviceUidType,
            Boolean isSupportPlayback, Boolean isRfAlarmOpen,
            Long batteryPageLastReadTime, Boolean isSupportTalk,
            Boolean isHasAbilityData, Integer deviceBatteryLifeForLive,
            Boolean isShowSetupWizard, Boolean isSupportQRCode,
            Boolean isBatteryDevice, Boolean isSupportSubStreamPlayback,
            String HardwareVerString, Boolean isSupportHdd,
            Boolean isSupportRecordConfig, Boolean isSupportVideoStandardConfig,
            Boolean isSupportReboot, Boolean isSupportRecordSchedule,
            Boolean isSupportReplaySpeedUp, String firmwareVersion, String model,
            Boolean isSupportCloud, Boolean isCloudBind,
            String supportCloudNewFirmwareUrl, Boolean isSupportInitAp,
            Boolean isSupportQrCodeSyncAp, Boolean isSupportNasBind,
            String FCMPushToken, String pushSecretKey,
            Boolean pushSuggestOpenNextTime, Integer rfNumbers, String remoteUid,
            String indexMap, Boolean isCloudServiceActive,
            Boolean isSupportSmartHome, Boolean isSmartHomeOpen,
            Boolean isSignatureOpen, Boolean isSupportSignature,
            String smartHomeFeatures, String ignoreUrgentUploadUpdateFilePath,
            String urgentUploadUpdateFilePath,
            Boolean isNewFirmwareSupportSmartHome, String fwVersionBeforeUpgrade,
            Boolean isSupportChinese, String devicePushServer,
            Boolean isHaveShowEmailTips, Boolean isSupportPlaybackCover,
            Long DeviceAddTime, Long DeviceFakeAddTime, Long createAt,
            String profileDeviceInfo, Boolean isSupportRecordEnable,
            Boolean isSupportFtpEnable, Boolean isSupportEmailEnable,
            Boolean isSupportPushEnable, Boolean isSupportBuzzerEnable,
            Boolean isSupportBuzzerTask, Boolean isSupportWire,
            Integer wifiSignal, Boolean isShareDevice,
            Boolean isSupportCloudVideoPrivilege,
            Boolean isSupportCloudTalkPrivilege,
            Boolean isSupportCloudPushPrivilege,
            Boolean isSupportCloudPtzPrivilege,
            Boolean isSupportCloudPreviewPrivilege,
            Boolean isSupportCloudReplayPrivilege,
            Boolean isBinocularModeInDeviceList, Boolean isSupportCloudConfig,
            Boolean isDeviceSupportFTP) {
        // The field initializers run before this body, so each assignment below overwrites a
        // declared default. Any field left out of this list would keep its initializer rather than
        // the caller's argument.
        this.id = id;
        this.deviceName = deviceName;
        this.deviceIp = deviceIp;
        this.devicePort = devicePort;
        this.deviceUid = deviceUid;
        this.deviceEmail = deviceEmail;
        this.deviceUserName = deviceUserName;
        this.devicePassword = devicePassword;
        this.channelCount = channelCount;
        this.loginType = loginType;
        this.isPushOn = isPushOn;
        this.armType = armType;
        this.pushType = pushType;
        this.pushUID = pushUID;
        this.pushHandle = pushHandle;
        this.pushUIDKey = pushUIDKey;
        this.deviceType = deviceType;
        this.tokenRefreshRsp = tokenRefreshRsp;
        this.isSupportRF = isSupportRF;
        this.isSupportPush = isSupportPush;
        this.isSupportWifi = isSupportWifi;
        this.rfVersion = rfVersion;
        this.isSupportReplay = isSupportReplay;
        this.isSupportAutoUpdate = isSupportAutoUpdate;
        this.isSupportAudioTask = isSupportAudioTask;
        this.isSupportEmailTask = isSupportEmailTask;
        this.isSupportPushTask = isSupportPushTask;
        this.isSupportWifiTest = isSupportWifiTest;
        this.isSupportTimeFormat = isSupportTimeFormat;
        this.isSupportSDCard = isSupportSDCard;
        this.isIpc = isIpc;
        this.isWifiIpc = isWifiIpc;
        this.isHasAdminPermission = isHasAdminPermission;
        this.deviceUidType = deviceUidType;
        this.isSupportPlayback = isSupportPlayback;
        this.isRfAlarmOpen = isRfAlarmOpen;
        this.batteryPageLastReadTime = batteryPageLastReadTime;
        this.isSupportTalk = isSupportTalk;
        this.isHasAbilityData = isHasAbilityData;
        this.deviceBatteryLifeForLive = deviceBatteryLifeForLive;
        this.isShowSetupWizard = isShowSetupWizard;
        this.isSupportQRCode = isSupportQRCode;
        this.isBatteryDevice = isBatteryDevice;
        this.isSupportSubStreamPlayback = isSupportSubStreamPlayback;
        this.HardwareVerString = HardwareVerString;
        this.isSupportHdd = isSupportHdd;
        this.isSupportRecordConfig = isSupportRecordConfig;
        this.isSupportVideoStandardConfig = isSupportVideoStandardConfig;
        this.isSupportReboot = isSupportReboot;
        this.isSupportRecordSchedule = isSupportRecordSchedule;
        this.isSupportReplaySpeedUp = isSupportReplaySpeedUp;
        this.firmwareVersion = firmwareVersion;
        this.model = model;
        this.isSupportCloud = isSupportCloud;
        this.isCloudBind = isCloudBind;
        this.supportCloudNewFirmwareUrl = supportCloudNewFirmwareUrl;
        this.isSupportInitAp = isSupportInitAp;
        this.isSupportQrCodeSyncAp = isSupportQrCodeSyncAp;
        this.isSupportNasBind = isSupportNasBind;
        this.FCMPushToken = FCMPushToken;
        this.pushSecretKey = pushSecretKey;
        this.pushSuggestOpenNextTime = pushSuggestOpenNextTime;
        this.rfNumbers = rfNumbers;
        this.remoteUid = remoteUid;
        this.indexMap = indexMap;
        this.isCloudServiceActive = isCloudServiceActive;
        this.isSupportSmartHome = isSupportSmartHome;
        this.isSmartHomeOpen = isSmartHomeOpen;
        this.isSignatureOpen = isSignatureOpen;
        this.isSupportSignature = isSupportSignature;
        this.smartHomeFeatures = smartHomeFeatures;
        this.ignoreUrgentUploadUpdateFilePath = ignoreUrgentUploadUpdateFilePath;
        this.urgentUploadUpdateFilePath = urgentUploadUpdateFilePath;
        this.isNewFirmwareSupportSmartHome = isNewFirmwareSupportSmartHome;
        this.fwVersionBeforeUpgrade = fwVersionBeforeUpgrade;
        this.isSupportChinese = isSupportChinese;
        this.devicePushServer = devicePushServer;
        this.isHaveShowEmailTips = isHaveShowEmailTips;
        this.isSupportPlaybackCover = isSupportPlaybackCover;
        this.DeviceAddTime = DeviceAddTime;
        this.DeviceFakeAddTime = DeviceFakeAddTime;
        this.createAt = createAt;
        this.profileDeviceInfo = profileDeviceInfo;
        this.isSupportRecordEnable = isSupportRecordEnable;
        this.isSupportFtpEnable = isSupportFtpEnable;
        this.isSupportEmailEnable = isSupportEmailEnable;
        this.isSupportPushEnable = isSupportPushEnable;
        this.isSupportBuzzerEnable = isSupportBuzzerEnable;
        this.isSupportBuzzerTask = isSupportBuzzerTask;
        this.isSupportWire = isSupportWire;
        this.wifiSignal = wifiSignal;
        this.isShareDevice = isShareDevice;
        this.isSupportCloudVideoPrivilege = isSupportCloudVideoPrivilege;
        this.isSupportCloudTalkPrivilege = isSupportCloudTalkPrivilege;
        this.isSupportCloudPushPrivilege = isSupportCloudPushPrivilege;
        this.isSupportCloudPtzPrivilege = isSupportCloudPtzPrivilege;
        this.isSupportCloudPreviewPrivilege = isSupportCloudPreviewPrivilege;
        this.isSupportCloudReplayPrivilege = isSupportCloudReplayPrivilege;
        this.isBinocularModeInDeviceList = isBinocularModeInDeviceList;
        this.isSupportCloudConfig = isSupportCloudConfig;
        this.isDeviceSupportFTP = isDeviceSupportFTP;
    }
    /**
     * With no body, every field keeps its declared initializer and id stays null, so this
     * constructor gives a record in its default state ready for the setters.
     */
    public DBDeviceInfo() {
    }
    /**
     * This is the only getter without a null fallback, so callers must handle a null id on records
     * that have not yet been given one.
     */
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    /**
     * It returns "My Device" when the field is null, for example after setDeviceName(null) or when
     * null was passed to the full constructor. An empty string is returned unchanged, because only
     * null is replaced.
     */
    public String getDeviceName() {
        return deviceName ==null?"My Device":deviceName;
    }
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
    /**
     * An empty result means the address is either unset or was explicitly cleared to null, and the
     * two cases cannot be told apart through this getter.
     */
    public String getDeviceIp() {
        return deviceIp ==null?"":deviceIp;
    }
    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }
    /**
     * The null fallback returns the String "9000", the same value as the field initializer, so an
     * unset port and a nulled port read alike.
     */
    public String getDevicePort() {
        return devicePort ==null?"9000":devicePort;
    }
    public void setDevicePort(String devicePort) {
        this.devicePort = devicePort;
    }
    public String getDeviceUid() {
        return deviceUid ==null?"":deviceUid;
    }
    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }
    public String getDeviceEmail() {
        return deviceEmail ==null?"":deviceEmail;
    }
    public void setDeviceEmail(String deviceEmail) {
        this.deviceEmail = deviceEmail;
    }
    /**
     * It returns "admin" for null. An empty user name stored through the setter is passed through
     * as is, because only null is replaced.
     */
    public String getDeviceUserName() {
        return deviceUserName==null?"admin":deviceUserName;
    }
    public void setDeviceUserName(String deviceUserName) {
        this.deviceUserName = deviceUserName;
    }
    public String getDevicePassword() {
        return devicePassword==null?"":devicePassword;
    }
    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }
    /**
     * Because of the null check before unboxing, the ternary never unboxes a null. A null field
     * yields 0 instead of a NullPointerException.
     */
    public Integer getChannelCount() {
        return channelCount==null?0:channelCount;
    }
    public void setChannelCount(Integer channelCount) {
        this.channelCount = channelCount;
    }
    public Integer getLoginType() {
        return loginType==null?0:loginType;
    }
    public void setLoginType(Integer loginType) {
        this.loginType = loginType;
    }
    /**
     * For the Boolean getters the conditional expression unboxes to a primitive boolean and
     * reboxes it on return, so callers always receive a non-null Boolean and can unbox it safely.
     */
    public Boolean getIsPushOn() {
        return isPushOn==null?false:isPushOn;
    }
    public void setIsPushOn(Boolean isPushOn) {
        this.isPushOn = isPushOn;
    }
    public Integer getArmType() {
        return armType==null?0:armType;
    }
    public void setArmType(Integer armType) {
        this.armType = armType;
    }
    public Integer getPushType() {
        return pushType==null?0:pushType;
    }
    public void setPushType(Integer pushType) {
        this.pushType = pushType;
    }
    public String getPushUID() {
        return pushUID ==null?"":pushUID;
    }
    public void setPushUID(String pushUID) {
        this.pushUID = pushUID;
    }
    /**
     * It returns -1 for null, so setPushHandle(null) followed by getPushHandle() gives -1, not 0.
     */
    public Integer getPushHandle() {
        return pushHandle ==null?-1:pushHandle;
    }
    public void setPushHandle(Integer pushHandle) {
        this.pushHandle = pushHandle;
    }
    public String getPushUIDKey() {
        return pushUIDKey ==null?"":pushUIDKey;
    }
    public void setPushUIDKey(String pushUIDKey) {
        this.pushUIDKey = pushUIDKey;
    }
    /**
     * It returns the literal "UID_TYPE_OTHER" for null, matching the field initializer. Other
     * values pass through unchanged.
     */
    public String getDeviceType() {
        return deviceType ==null?"UID_TYPE_OTHER":deviceType;
    }
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
    /**
     * It returns -2 for null. For example, a record built by the full constructor with
     * tokenRefreshRsp passed as null reads back -2 here.
     */
    public Integer getTokenRefreshRsp() {
        return tokenRefreshRsp ==null?-2:tokenRefreshRsp;
    }
    public void setTokenRefreshRsp(Integer tokenRefreshRsp) {
        this.tokenRefreshRsp = tokenRefreshRsp;
    }
    public Boolean getIsSupportRF() {
        return isSupportRF ==null?false:isSupportRF;
    }
    public void setIsSupportRF(Boolean isSupportRF) {
        this.isSupportRF = isSupportRF;
    }
    public Boolean getIsSupportPush() {
        return isSupportPush ==null?false:isSupportPush;
    }
    public void setIsSupportPush(Boolean isSupportPush) {
        this.isSupportPush = isSupportPush;
    }
    public Boolean getIsSupportWifi() {
        return isSupportWifi ==null?false:isSupportWifi;
    }
    public void setIsSupportWifi(Boolean isSupportWifi) {
        this.isSupportWifi = isSupportWifi;
    }
    /**
     * It returns -1 for null, matching the initializer, while getRfNumbers returns 0 for null, so
     * the two RF fields use different unset values.
     */
    public Integer getRfVersion() {
        return rfVersion ==null?-1:rfVersion;
    }
    public void setRfVersion(Integer rfVersion) {
        this.rfVersion = rfVersion;
    }
    public Boolean getIsSupportReplay() {
        return isSupportReplay ==null?false:isSupportReplay;
    }
    public void setIsSupportReplay(Boolean isSupportReplay) {
        this.isSupportReplay = isSupportReplay;
    }
    public Boolean getIsSupportAutoUpdate() {
        return isSupportAutoUpdate ==null?false:isSupportAutoUpdate;
    }
    public void setIsSupportAutoUpdate(Boolean isSupportAutoUpdate) {
        this.isSupportAutoUpdate = isSupportAutoUpdate;
    }
    public Boolean getIsSupportAudioTask() {
        return isSupportAudioTask ==null?false:isSupportAudioTask;
    }
    public void setIsSupportAudioTask(Boolean isSupportAudioTask) {
        this.isSupportAudioTask = isSupportAudioTask;
    }
    public Boolean getIsSupportEmailTask() {
        return isSupportEmailTask ==null?false:isSupportEmailTask;
    }
    public void setIsSupportEmailTask(Boolean isSupportEmailTask) {
        this.isSupportEmailTask = isSupportEmailTask;
    }
    public Boolean getIsSupportPushTask() {
        return isSupportPushTask ==null?false:isSupportPushTask;
    }
    public void setIsSupportPushTask(Boolean isSupportPushTask) {
        this.isSupportPushTask = isSupportPushTask;
    }
    public Boolean getIsSupportWifiTest() {
        return isSupportWifiTest ==null?false:isSupportWifiTest;
    }
    public void setIsSupportWifiTest(Boolean isSupportWifiTest) {
        this.isSupportWifiTest = isSupportWifiTest;
    }
    public Boolean getIsSupportTimeFormat() {
        return isSupportTimeFormat ==null?false:isSupportTimeFormat;
    }
    public void setIsSupportTimeFormat(Boolean isSupportTimeFormat) {
        this.isSupportTimeFormat = isSupportTimeFormat;
    }
    public Boolean getIsSupportSDCard() {
        return isSupportSDCard ==null?false:isSupportSDCard;
    }
    public void setIsSupportSDCard(Boolean isSupportSDCard) {
        this.isSupportSDCard = isSupportSDCard;
    }
    public Boolean getIsIpc() {
        return isIpc ==null?false:isIpc;
    }
    public void setIsIpc(Boolean isIpc) {
        this.isIpc = isIpc;
    }
    public Boolean getIsWifiIpc() {
        return isWifiIpc ==null?false:isWifiIpc;
    }
    public void setIsWifiIpc(Boolean isWifiIpc) {
        this.isWifiIpc = isWifiIpc;
    }
    public Boolean getIsHasAdminPermission() {
        return isHasAdminPermission ==null?false:isHasAdminPermission;
    }
    public void setIsHasAdminPermission(Boolean isHasAdminPermission) {
        this.isHasAdminPermission = isHasAdminPermission;
    }
    public String getDeviceUidType() {
        return deviceUidType ==null?"":deviceUidType;
    }
    public void setDeviceUidType(String deviceUidType) {
        this.deviceUidType = deviceUidType;
    }
    public Boolean getIsSupportPlayback() {
        return isSupportPlayback ==null?false:isSupportPlayback;
    }
    public void setIsSupportPlayback(Boolean isSupportPlayback) {
        this.isSupportPlayback = isSupportPlayback;
    }
    public Boolean getIsRfAlarmOpen() {
        return isRfAlarmOpen ==null?false:isRfAlarmOpen;
    }
    public void setIsRfAlarmOpen(Boolean isRfAlarmOpen) {
        this.isRfAlarmOpen = isRfAlarmOpen;
    }
    /**
     * The int literal 0 in the ternary is widened to long to match the unboxed Long branch, and
     * the result is boxed back, so a null field is returned as the Long 0L.
     */
    public Long getBatteryPageLastReadTime() {
        return batteryPageLastReadTime ==null?0:batteryPageLastReadTime;
    }
    public void setBatteryPageLastReadTime(Long batteryPageLastReadTime) {
        this.batteryPageLastReadTime = batteryPageLastReadTime;
    }
    public Boolean getIsSupportTalk() {
        return isSupportTalk ==null?false:isSupportTalk;
    }
    public void setIsSupportTalk(Boolean isSupportTalk) {
        this.isSupportTalk = isSupportTalk;
    }
    public Boolean getIsHasAbilityData() {
        return isHasAbilityData ==null?false:isHasAbilityData;
    }
    public void setIsHasAbilityData(Boolean isHasAbilityData) {
        this.isHasAbilityData = isHasAbilityData;
    }
    public Integer getDeviceBatteryLifeForLive() {
        return deviceBatteryLifeForLive ==null?0:deviceBatteryLifeForLive;
    }
    public void setDeviceBatteryLifeForLive(Integer deviceBatteryLifeForLive) {
        this.deviceBatteryLifeForLive = deviceBatteryLifeForLive;
    }
    public Boolean getIsShowSetupWizard() {
        return isShowSetupWizard ==null?false:isShowSetupWizard;
    }
    public void setIsShowSetupWizard(Boolean isShowSetupWizard) {
        this.isShowSetupWizard = isShowSetupWizard;
    }
    public Boolean getIsSupportQRCode() {
        return isSupportQRCode ==null?false:isSupportQRCode;
    }
    public void setIsSupportQRCode(Boolean isSupportQRCode) {
        this.isSupportQRCode = isSupportQRCode;
    }
    public Boolean getIsBatteryDevice() {
        return isBatteryDevice ==null?false:isBatteryDevice;
    }
    public void setIsBatteryDevice(Boolean isBatteryDevice) {
        this.isBatteryDevice = isBatteryDevice;
    }
    /**
     * It returns true for null, unlike most Boolean getters here, so a record whose field was
     * nulled still reports sub-stream playback support.
     */
    public Boolean getIsSupportSubStreamPlayback() {
        return isSupportSubStreamPlayback ==null?true:isSupportSubStreamPlayback;
    }
    public void setIsSupportSubStreamPlayback(Boolean isSupportSubStreamPlayback) {
        this.isSupportSubStreamPlayback = isSupportSubStreamPlayback;
    }
    /**
     * It returns an empty string for null. The capitalised field name is referred to directly, so
     * renaming the field means updating this getter, the setter and the full constructor.
     */
    public String getHardwareVerString() {
        return HardwareVerString ==null?"":HardwareVerString;
    }
    public void setHardwareVerString(String HardwareVerString) {
        this.HardwareVerString = HardwareVerString;
    }
    public Boolean getIsSupportHdd() {
        return isSupportHdd ==null?false:isSupportHdd;
    }
    public void setIsSupportHdd(Boolean isSupportHdd) {
        this.isSupportHdd = isSupportHdd;
    }
    public Boolean getIsSupportRecordConfig() {
        return isSupportRecordConfig ==null?false:isSupportRecordConfig;
    }
    public void setIsSupportRecordConfig(Boolean isSupportRecordConfig) {
        this.isSupportRecordConfig = isSupportRecordConfig;
    }
    public Boolean getIsSupportVideoStandardConfig() {
        return isSupportVideoStandardConfig ==null?false:isSupportVideoStandardConfig;
    }
    public void setIsSupportVideoStandardConfig(Boolean isSupportVideoStandardConfig) {
        this.isSupportVideoStandardConfig = isSupportVideoStandardConfig;
    }
    public Boolean getIsSupportReboot() {
        return isSupportReboot ==null?false:isSupportReboot;
    }
    public void setIsSupportReboot(Boolean isSupportReboot) {
        this.isSupportReboot = isSupportReboot;
    }
    public Boolean getIsSupportRecordSchedule() {
        return isSupportRecordSchedule ==null?false:isSupportRecordSchedule;
    }
    public void setIsSupportRecordSchedule(Boolean isSupportRecordSchedule) {
        this.isSupportRecordSchedule = isSupportRecordSchedule;
    }
    public Boolean getIsSupportReplaySpeedUp() {
        return isSupportReplaySpeedUp ==null?false:isSupportReplaySpeedUp;
    }
    public void setIsSupportReplaySpeedUp(Boolean isSupportReplaySpeedUp) {
        this.isSupportReplaySpeedUp = isSupportReplaySpeedUp;
    }
    public String getFirmwareVersion() {
        return firmwareVersion ==null?"":firmwareVersion;
    }
    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }
    public String getModel() {
        return model ==null?"":model;
    }
    public void setModel(String model) {
        this.model = model;
    }
    public Boolean getIsSupportCloud() {
        return isSupportCloud ==null?false:isSupportCloud;
    }
    public void setIsSupportCloud(Boolean isSupportCloud) {
        this.isSupportCloud = isSupportCloud;
    }
    public Boolean getIsCloudBind() {
        return isCloudBind ==null?false:isCloudBind;
    }
    public void setIsCloudBind(Boolean isCloudBind) {
        this.isCloudBind = isCloudBind;
    }
    public String getSupportCloudNewFirmwareUrl() {
        return supportCloudNewFirmwareUrl ==null?"":supportCloudNewFirmwareUrl;
    }
    public void setSupportCloudNewFirmwareUrl(String supportCloudNewFirmwareUrl) {
        this.supportCloudNewFirmwareUrl = supportCloudNewFirmwareUrl;
    }
    public Boolean getIsSupportInitAp() {
        return isSupportInitAp ==null?false:isSupportInitAp;
    }
    public void setIsSupportInitAp(Boolean isSupportInitAp) {
        this.isSupportInitAp = isSupportInitAp;
    }
    public Boolean getIsSupportQrCodeSyncAp() {
        return isSupportQrCodeSyncAp ==null?false:isSupportQrCodeSyncAp;
    }
    public void setIsSupportQrCodeSyncAp(Boolean isSupportQrCodeSyncAp) {
        this.isSupportQrCodeSyncAp = isSupportQrCodeSyncAp;
    }
    public Boolean getIsSupportNasBind() {
        return isSupportNasBind ==null?false:isSupportNasBind;
    }
    public void setIsSupportNasBind(Boolean isSupportNasBind) {
        this.isSupportNasBind = isSupportNasBind;
    }
    public String getFCMPushToken() {
        return FCMPushToken ==null?"":FCMPushToken;
    }
    public void setFCMPushToken(String FCMPushToken) {
        this.FCMPushToken = FCMPushToken;
    }
    public String getPushSecretKey() {
        return pushSecretKey ==null?"":pushSecretKey;
    }
    public void setPushSecretKey(String pushSecretKey) {
        this.pushSecretKey = pushSecretKey;
    }
    /**
     * It returns true for null, matching the field's true initializer.
     */
    public Boolean getPushSuggestOpenNextTime() {
        return pushSuggestOpenNextTime ==null?true:pushSuggestOpenNextTime;
    }
    public void setPushSuggestOpenNextTime(Boolean pushSuggestOpenNextTime) {
        this.pushSuggestOpenNextTime = pushSuggestOpenNextTime;
    }
    public Integer getRfNumbers() {
        return rfNumbers ==null?0:rfNumbers;
    }
    public void setRfNumbers(Integer rfNumbers) {
        this.rfNumbers = rfNumbers;
    }
    public String getRemoteUid() {
        return remoteUid ==null?"":remoteUid;
    }
    public void setRemoteUid(String remoteUid) {
        this.remoteUid = remoteUid;
    }
    public String getIndexMap() {
        return indexMap ==null?"":indexMap;
    }
    public void setIndexMap(String indexMap) {
        this.indexMap = indexMap;
    }
    public Boolean getIsCloudServiceActive() {
        return isCloudServiceActive ==null?false:isCloudServiceActive;
    }
    public void setIsCloudServiceActive(Boolean isCloudServiceActive) {
        this.isCloudServiceActive = isCloudServiceActive;
    }
    public Boolean getIsSupportSmartHome() {
        return isSupportSmartHome ==null?false:isSupportSmartHome;
    }
    public void setIsSupportSmartHome(Boolean isSupportSmartHome) {
        this.isSupportSmartHome = isSupportSmartHome;
    }
    public Boolean getIsSmartHomeOpen() {
        return isSmartHomeOpen ==null?false:isSmartHomeOpen;
    }
    public void setIsSmartHomeOpen(Boolean isSmartHomeOpen) {
        this.isSmartHomeOpen = isSmartHomeOpen;
    }
    public Boolean getIsSignatureOpen() {
        return isSignatureOpen ==null?false:isSignatureOpen;
    }
    public void setIsSignatureOpen(Boolean isSignatureOpen) {
        this.isSignatureOpen = isSignatureOpen;
    }
    public Boolean getIsSupportSignature() {
        return isSupportSignature ==null?false:isSupportSignature;
    }
    public void setIsSupportSignature(Boolean isSupportSignature) {
        this.isSupportSignature = isSupportSignature;
    }
    public String getSmartHomeFeatures() {
        return smartHomeFeatures ==null?"":smartHomeFeatures;
    }
    public void setSmartHomeFeatures(String smartHomeFeatures) {
        this.smartHomeFeatures = smartHomeFeatures;
    }
    public String getIgnoreUrgentUploadUpdateFilePath() {
        return ignoreUrgentUploadUpdateFilePath ==null?"":ignoreUrgentUploadUpdateFilePath;
    }
    public void setIgnoreUrgentUploadUpdateFilePath(String ignoreUrgentUploadUpdateFilePath) {
        this.ignoreUrgentUploadUpdateFilePath = ignoreUrgentUploadUpdateFilePath;
    }
    public String getUrgentUploadUpdateFilePath() {
        return urgentUploadUpdateFilePath ==null?"":urgentUploadUpdateFilePath;
    }
    public void setUrgentUploadUpdateFilePath(String urgentUploadUpdateFilePath) {
        this.urgentUploadUpdateFilePath = urgentUploadUpdateFilePath;
    }
    public Boolean getIsNewFirmwareSupportSmartHome() {
        return isNewFirmwareSupportSmartHome ==null?false:isNewFirmwareSupportSmartHome;
    }
    public void setIsNewFirmwareSupportSmartHome(Boolean isNewFirmwareSupportSmartHome) {
        this.isNewFirmwareSupportSmartHome = isNewFirmwareSupportSmartHome;
    }
    public String getFwVersionBeforeUpgrade() {
        return fwVersionBeforeUpgrade ==null?"":fwVersionBeforeUpgrade;
    }
    public void setFwVersionBeforeUpgrade(String fwVersionBeforeUpgrade) {
        this.fwVersionBeforeUpgrade = fwVersionBeforeUpgrade;
    }
    public Boolean getIsSupportChinese() {
        return isSupportChinese ==null?false:isSupportChinese;
    }
    public void setIsSupportChinese(Boolean isSupportChinese) {
        this.isSupportChinese = isSupportChinese;
    }
    public String getDevicePushServer() {
        return devicePushServer ==null?"":devicePushServer;
    }
    public void setDevicePushServer(String devicePushServer) {
        this.devicePushServer = devicePushServer;
    }
    public Boolean getIsHaveShowEmailTips() {
        return isHaveShowEmailTips ==null?false:isHaveShowEmailTips;
    }
    public void setIsHaveShowEmailTips(Boolean isHaveShowEmailTips) {
        this.isHaveShowEmailTips = isHaveShowEmailTips;
    }
    public Boolean getIsSupportPlaybackCover() {
        return isSupportPlaybackCover ==null?false:isSupportPlaybackCover;
    }
    public void setIsSupportPlaybackCover(Boolean isSupportPlaybackCover) {
        this.isSupportPlaybackCover = isSupportPlaybackCover;
    }
    /**
     * The int 0 in the ternary is widened and boxed to a Long, so an unset or nulled add time
     * reads as 0L.
     */
    public Long getDeviceAddTime() {
        return DeviceAddTime ==null?0:DeviceAddTime;
    }
    public void setDeviceAddTime(Long DeviceAddTime) {
        this.DeviceAddTime = DeviceAddTime;
    }
    public Long getDeviceFakeAddTime() {
        return DeviceFakeAddTime ==null?0:DeviceFakeAddTime;
    }
    public void setDeviceFakeAddTime(Long DeviceFakeAddTime) {
        this.DeviceFakeAddTime = DeviceFakeAddTime;
    }
    public Long getCreateAt() {
        return createAt ==null?0:createAt;
    }
    public void setCreateAt(Long createAt) {
        this.createAt = createAt;
    }
    public String getProfileDeviceInfo() {
        return profileDeviceInfo ==null?"":profileDeviceInfo;
    }
    public void setProfileDeviceInfo(String profileDeviceInfo) {
        this.profileDeviceInfo = profileDeviceInfo;
    }
    public Boolean getIsSupportRecordEnable() {
        return isSupportRecordEnable ==null?false:isSupportRecordEnable;
    }
    public void setIsSupportRecordEnable(Boolean isSupportRecordEnable) {
        this.isSupportRecordEnable = isSupportRecordEnable;
    }
    public Boolean getIsSupportFtpEnable() {
        return isSupportFtpEnable ==null?false:isSupportFtpEnable;
    }
    public void setIsSupportFtpEnable(Boolean isSupportFtpEnable) {
        this.isSupportFtpEnable = isSupportFtpEnable;
    }
    public Boolean getIsSupportEmailEnable() {
        return isSupportEmailEnable ==null?false:isSupportEmailEnable;
    }
    public void setIsSupportEmailEnable(Boolean isSupportEmailEnable) {
        this.isSupportEmailEnable = isSupportEmailEnable;
    }
    public Boolean getIsSupportPushEnable() {
        return isSupportPushEnable ==null?false:isSupportPushEnable;
    }
    public void setIsSupportPushEnable(Boolean isSupportPushEnable) {
        this.isSupportPushEnable = isSupportPushEnable;
    }
    public Boolean getIsSupportBuzzerEnable() {
        return isSupportBuzzerEnable ==null?false:isSupportBuzzerEnable;
    }
    public void setIsSupportBuzzerEnable(Boolean isSupportBuzzerEnable) {
        this.isSupportBuzzerEnable = isSupportBuzzerEnable;
    }
    public Boolean getIsSupportBuzzerTask() {
        return isSupportBuzzerTask ==null?false:isSupportBuzzerTask;
    }
    public void setIsSupportBuzzerTask(Boolean isSupportBuzzerTask) {
        this.isSupportBuzzerTask = isSupportBuzzerTask;
    }
    public Boolean getIsSupportWire() {
        return isSupportWire ==null?false:isSupportWire;
    }
    public void setIsSupportWire(Boolean isSupportWire) {
        this.isSupportWire = isSupportWire;
    }
    public Integer getWifiSignal() {
        return wifiSignal ==null?0:wifiSignal;
    }
    public void setWifiSignal(Integer wifiSignal) {
        this.wifiSignal = wifiSignal;
    }
    public Boolean getIsShareDevice() {
        return isShareDevice ==null?false:isShareDevice;
    }
    public void setIsShareDevice(Boolean isShareDevice) {
        this.isShareDevice = isShareDevice;
    }
    public Boolean getIsSupportCloudVideoPrivilege() {
        return isSupportCloudVideoPrivilege ==null?false:isSupportCloudVideoPrivilege;
    }
    public void setIsSupportCloudVideoPrivilege(Boolean isSupportCloudVideoPrivilege) {
        this.isSupportCloudVideoPrivilege = isSupportCloudVideoPrivilege;
    }
    public Boolean getIsSupportCloudTalkPrivilege() {
        return isSupportCloudTalkPrivilege ==null?false:isSupportCloudTalkPrivilege;
    }
    public void setIsSupportCloudTalkPrivilege(Boolean isSupportCloudTalkPrivilege) {
        this.isSupportCloudTalkPrivilege = isSupportCloudTalkPrivilege;
    }
    public Boolean getIsSupportCloudPushPrivilege() {
        return isSupportCloudPushPrivilege ==null?false:isSupportCloudPushPrivilege;
    }
    public void setIsSupportCloudPushPrivilege(Boolean isSupportCloudPushPrivilege) {
        this.isSupportCloudPushPrivilege = isSupportCloudPushPrivilege;
    }
    public Boolean getIsSupportCloudPtzPrivilege() {
        return isSupportCloudPtzPrivilege ==null?false:isSupportCloudPtzPrivilege;
    }
    public void setIsSupportCloudPtzPrivilege(Boolean isSupportCloudPtzPrivilege) {
        this.isSupportCloudPtzPrivilege = isSupportCloudPtzPrivilege;
    }
    public Boolean getIsSupportCloudPreviewPrivilege() {
        return isSupportCloudPreviewPrivilege ==null?false:isSupportCloudPreviewPrivilege;
    }
    public void setIsSupportCloudPreviewPrivilege(Boolean isSupportCloudPreviewPrivilege) {
        this.isSupportCloudPreviewPrivilege = isSupportCloudPreviewPrivilege;
    }
    public Boolean getIsSupportCloudReplayPrivilege() {
        return isSupportCloudReplayPrivilege ==null?false:isSupportCloudReplayPrivilege;
    }
    public void setIsSupportCloudReplayPrivilege(Boolean isSupportCloudReplayPrivilege) {
        this.isSupportCloudReplayPrivilege = isSupportCloudReplayPrivilege;
    }
    /**
     * It falls back to true for null, the same default as the field initializer.
     */
    public Boolean getIsBinocularModeInDeviceList() {
        return isBinocularModeInDeviceList ==null?true:isBinocularModeInDeviceList;
    }
    public void setIsBinocularModeInDeviceList(Boolean isBinocularModeInDeviceList) {
        this.isBinocularModeInDeviceList = isBinocularModeInDeviceList;
    }
    public Boolean getIsSupportCloudConfig() {
        return isSupportCloudConfig ==null?false:isSupportCloudConfig;
    }
    public void setIsSupportCloudConfig(Boolean isSupportCloudConfig) {
        this.isSupportCloudConfig = isSupportCloudConfig;
    }
    /**
     * It falls back to false for null, the same default the field's own comment gives.
     */
    public Boolean getIsDeviceSupportFTP() {
        return isDeviceSupportFTP ==null?false:isDeviceSupportFTP;
    }
    public void setIsDeviceSupportFTP(Boolean isDeviceSupportFTP) {
        this.isDeviceSupportFTP = isDeviceSupportFTP;
    }
    /**
     * Object.clone makes a shallow copy, so the copy shares the same String and wrapper
     * references. Since String, Integer, Long and Boolean are immutable, changing a field through
     * a setter on one copy never affects the other.
     */
    @Override
    public Object clone() {
        // super.clone() only throws CloneNotSupportedException when the class does not implement
        // Cloneable. This class does implement it, so this call returns the copy.
        try{
            return super.clone();
        }catch (Exception e){
            // If any exception does reach this catch, the method returns null instead of throwing.
            // Callers that cast the result to DBDeviceInfo get null in that case and no error.
            return null;
        }
    }
}
