package com.android.bc.api;

import com.android.bc.devicemanager.Device;
import com.android.bc.playback.GetPlaybackCoversCallBack;

/**
 * Every member is a static native declaration and the class has no fields, so any state these
 * calls share is kept in native code. No method is synchronized, so Java adds no locking when
 * several threads call in. Each method binds to a native symbol derived from the package, class
 * and method name, unless native code registers it explicitly. Renaming a method, the class or the
 * package therefore compiles but fails with UnsatisfiedLinkError at the first call. A change to a
 * parameter list or a return type must be made in native code too, because the compiler cannot
 * check either side against the other.
 */
public class JniAPI {
    /**
     * This name has no native prefix. The bound symbol follows the exact method name, so adding a
     * prefix would unbind it.
     */
    public static native int SetAccountCenter(String server, String account, String token);

    public static native int SetLoginWithSignature(int device, boolean enable);

    public static native int banServer(int server, int type, int device);

    /**
     * The Class object and the two Strings are passed through as given. Java does not check that
     * the named method exists on that class or that the signature string matches it.
     */
    public static native int nativeAddCallBackMethod(int device,
                                                     Class<?> theadCountCallBack, String methodName, String methodSignature);

    /**
     * Seven of the ten arguments are Strings. Exchanging two of them still compiles, so callers
     * must keep this exact order.
     */
    public static native int nativeAddDevice(Object thisObj, String deviceID,
                                             boolean isSystemID, int channel, String userName, String vendorUID,
                                             int storeType, String password, String address, String eseeID);

    /**
     * The range is passed as twelve ints: year, month, day, hour, minute and second for the start,
     * then the same for the end. Java applies no range check and no start-before-end check.
     * Swapping two of these ints still compiles.
     */
    public static native int nativeAlarmFilesSearch(int recFileSearchID,
                                                    int nPTS, int channel, int alarmType, int startYear, int startMon,
                                                    int startDay, int startHour, int startMin, int startSec, int endYear,
                                                    int endMon, int endDay, int endHour, int endMin, int endSec);

    public static native int nativeAudioTalkClose(int accept, int callID);

    public static native int nativeAudioTalkOpen(int theaCallBackMethodAddress, int length, int accept,
                                                 int audioType, int callID, int frameLen, int encodeMode);

    /**
     * Java does not compare length or bufferSize with buffer.length. Keeping both within the array
     * is the caller's responsibility.
     */
    public static native int nativeAudioTalkSendStream(int sessionHandle,
                                                       int length, byte[] buffer, int bufferSize,
                                                       float audioPlayTime);

    public static native int nativeBasePlaybackOpen(int i,
                                                    int channel, String callID, String videoPath, String playbackFileName,
                                                    String cacheRecord, boolean callid, float speed);

    public static native int nativeCloseTimeLapsePhotoFileSearch(int n, int m,
                                                                 String playbackFileName, int accept);

    /**
     * The length argument is not checked against buffer.length in Java. The result is a reference
     * type, so native code can return null, and callers should handle that.
     */
    public static native byte[] nativeDecodeUDPPacket(byte[] buffer, int length);

    /**
     * This takes the same two int arguments as the matching set call. No Java state is cleared
     * here, because this class stores none.
     */
    public static native int nativeDeleteChannelObj(int n, int m);

    public static native int nativeDeleteChannelOfBase(Object thisObj,
                                                       int callType, int this_device,
                                                       String callBackMethodSignature);

    public static native int nativeDeleteChannelPlaybackFrameObj(int n, int m);

    public static native int nativeDeleteChannelPreviewFrameObj(int n, int m);

    public static native int nativeDeleteDeviceObj(int n);

    /**
     * Arrays are passed to native code by reference, not copied back by hand. Anything the native
     * side writes into max, readPosition or the String[] arguments is visible in the caller's
     * arrays after the call returns.
     */
    public static native int nativeDeleteTimeLapseFile(int n, String fileName,
                                                       boolean channel, int int4, int[] max, long[] readPosition,
                                                       String[] dstBuffer, String[] srcBuffer);

    public static native int nativeDeleteTimeLapseTask(int n, String fileName,
                                                       boolean channel, String size, String size2);

    public static native int nativeDeviceForceClose(int n);

    public static native int nativeDeviceForceOpen(int n, boolean callID);

    public static native int nativeDeviceSearchOnce(Object callID);

    public static native int nativeDownloadTimeLapseFile(int n, boolean max,
                                                         String min, String fileSubName, long min16, int channel,
                                                         String picPrefix);

    public static native byte[] nativeEncodeUDPPacket(String tcpSocketSNoTLS);

    public static native int nativeFactoryDefault(int tcpSocketFingerTLS);


    public static native int nativeForceUserPassword(int accept,
                                                     String callID, String userName);

    public static native int nativeGetAiDetectConfig(int n,
                                                     int channel, int i);

    /**
     * The second parameter is typed Object, as in many getters below. Any reference compiles, and
     * the concrete class the call needs is decided only in native code. Passing the wrong class is
     * not caught by the compiler.
     */
    public static native int nativeGetAlarmInPortCount(int n, Object thisObj);

    public static native int nativeGetAlarmOutPortCount(int n, Object thisObj);

    public static native int nativeGetArmType(int n);

    public static native int nativeGetAudioTalkState(int n, int channel,
                                                     Object channelPos);

    public static native int nativeGetAudioTask(int n, int channel);

    public static native int nativeGetAutoUpdateState(int n);

    public static native int nativeGetBaseRfAlarmCfg(int n,
                                                     int channel, int i);

    public static native int nativeGetBaseRfNumbers(int n, int channel);

    public static native int nativeGetBaseRfVersion(int n, int channel);

    public static native int nativeGetBaseVersion(int n);

    public static native int nativeGetBaseWifiQRCode(int n);

    public static native int nativeGetBindInfo(int n);

    /**
     * The callback is typed as an interface, so the compiler checks it, unlike the Object
     * arguments elsewhere in this class. The fifteen arguments after it are positional ints and
     * one String, so a swapped pair of ints compiles.
     */
    public static native int nativeGetCovers(int n, int channel,
                                             GetPlaybackCoversCallBack i, int theaCallBackMethodAddress, int length,
                                             int accept, int flag, int audioType, int callID, int frameLen,
                                             int encodeMode, int flag2, int x, int x2, int x3, String curdate3);

    public static native int nativeGetDayNightThreshold(int n, int channel);

    public static native int nativeGetDdnsVersion(int n, Object channelPos);

    /**
     * This takes no argument, so its result depends only on native state, not on anything passed
     * from Java.
     */
    public static native int nativeGetDevice();

    /**
     * The String result comes from native code. Null is possible for any reference return, so
     * callers should not assume a value.
     */
    public static native String nativeGetDeviceAbilityXML(int deviceID);

    public static native int nativeGetDeviceChannelCount(int nChannelID,
                                                         Object device);

    /**
     * This takes no argument and depends only on native state.
     */
    public static native int nativeGetDeviceCount();

    public static native String nativeGetDeviceEncProfileXML(int n);

    public static native int nativeGetDeviceIP(int n, Object address);

    public static native String nativeGetDeviceInfoXML(int n);

    public static native int nativeGetDeviceLoginType(int n,
                                                      Object device_obj);

    public static native int nativeGetDeviceNorm(int n, Object length);

    public static native int nativeGetDevicePushType(int n,
                                                     Object device_obj);

    public static native int nativeGetDeviceState(int n,
                                                  Object curdate3);

    public static native String nativeGetDeviceSupportXML(int deviceID);

    public static native int nativeGetDeviceTimeLapse(int n, int channel);

    public static native int nativeGetDeviceType(int n, Object device_obj);

    public static native int nativeGetDeviceUID(int n,
                                                Object pStorgeDevice);

    public static native int nativeGetDeviceUIDInfos(int n);

    public static native int nativeGetDeviceUIDType(String fileSubName);

    public static native int nativeGetDeviceWifiInfo(int accept);

    public static native int nativeGetDst(int accept);

    public static native int nativeGetEmailTask(int n, int channel);

    public static native int nativeGetEncodeTable(int n, int channel);

    public static native int nativeGetFTPConfig(int accept);

    public static native int nativeGetFloodlightTask(int n, int channel);

    public static native int nativeGetFtpTask(int n, int channel);

    public static native int nativeGetHasAdminPermission(int n,
                                                         Object channelPos);

    public static native boolean nativeGetIsBatteryCamera(int n,
                                                          int channel);

    public static native boolean nativeGetIsCharge(int n, int channel);

    public static native boolean nativeGetIsDownloading(int n);

    public static native int nativeGetIsIPC(int n, Object device);

    public static native int nativeGetIsLiveOpen(int n, int channel,
                                                 Object channelPos);

    public static native int nativeGetIsLiveRecording(int n, int channel,
                                                      Object channelPos);

    public static native int nativeGetIsNVR(int n, Object device);

    public static native int nativeGetIsPlaybackOpen(int n, int channel,
                                                     Object channelPos);

    public static native int nativeGetIsPlaybackRecording(int n,
                                                          int channel, Object channelPos);

    public static native boolean nativeGetIsSupportBatAnalysis(int n,
                                                               int channel);

    public static native boolean nativeGetIsSupportDeviceBuzzerEnable(int n);

    public static native boolean nativeGetIsSupportDeviceBuzzerTask(int n);

    public static native boolean nativeGetIsSupportDeviceEmailEnable(int n);

    public static native boolean nativeGetIsSupportDeviceFtpEnable(int n);

    public static native boolean nativeGetIsSupportDevicePushEnable(int n);

    public static native boolean nativeGetIsSupportDeviceRecordEnable(int n);

    public static native boolean nativeGetIsSupportPushTest(int n);

    public static native int nativeGetIsVideoLoss(int n, int channel, Object channelPos);

    public static native int nativeGetIsWifiIPC(int accept, Object channelPos);

    public static native int nativeGetMobileNetworkCfg(int deviceTCPSessionID);

    public static native int nativeGetNasCfg(int accept);

    public static native int nativeGetNetworkCfg(int accept);

    public static native int nativeGetOnlineNewFwInfo(int n);

    public static native int nativeGetOnlineUpdateStatus(int n);

    public static native int nativeGetP2PCfg(int accept);

    public static native int nativeGetP2PDebug(Object channelPos);

    public static native int nativeGetP2PLogs(Object channelPos);

    public static native int nativeGetPTZMode(int i,
                                               Object handle);

    public static native int nativeGetPlaybackState(int nChnNo, int channel,
                                                    Object channelPos);

    public static native String nativeGetPushSecretCode(int deviceID);

    public static native int nativeGetPushTask(int n, int channel);

    public static native int nativeGetRFVersion(int n, Object channelPos);

    public static native int nativeGetRecordSchedule(int channelID,
                                                     int bitValue);

    public static native int nativeGetRfAlarmCfg(int n, int channel);

    public static native int nativeGetRfNumbers(int n);

    public static native int nativeGetSambaInfo(int accept);

    /**
     * The Device parameter is declared with a concrete type, so the compiler enforces it. The int
     * before it is still positional.
     */
    public static native boolean nativeGetSmarthomeAbility(int channelID,
                                                           Device dev);

    public static native int nativeGetSongP2PGetDetail(Object channelPos);

    public static native boolean nativeGetSupportAIDetectAreaFromSDK(int n,
                                                                     int channel);

    public static native boolean nativeGetSupportAISensitivityFromSDK(int n,
                                                                      int channel);

    public static native boolean nativeGetSupportAIStayTimeFromSDK(int n,
                                                                   int channel);

    public static native boolean nativeGetSupportAITargetSizeFromSDK(int n,
                                                                     int channel);

    public static native boolean nativeGetSupportAiDetectConfigFromSDK(int n,
                                                                       int channel);

    public static native boolean nativeGetSupportAiDogCatFromSDK(int n,
                                                                 int channel);

    public static native boolean nativeGetSupportAiFaceFromSDK(int n,
                                                               int channel);

    public static native boolean nativeGetSupportAiFromSDK(int n, int channel);

    public static native boolean nativeGetSupportAiOtherFromSDK(int n,
                                                                int channel);

    public static native boolean nativeGetSupportAiPeopleFromSDK(int n,
                                                                 int channel);

    public static native boolean nativeGetSupportAiTrackFromSDK(int n,
                                                                int channel);

    public static native boolean nativeGetSupportAiVehicleFromSDK(int n,
                                                                  int channel);

    public static native boolean nativeGetSupportAlarmVideoMark(int n);

    public static native int nativeGetSupportAudio(int n, int channel, Object channelPos);

    public static native boolean nativeGetSupportAudioAlarmEnable(int n,
                                                                  int channel);

    public static native boolean nativeGetSupportAudioAlarmSchedule(int n,
                                                                    int channel);

    public static native boolean nativeGetSupportAudioVolumeCfg(int n,
                                                                 int channel);

    public static native int nativeGetSupportAutoFocus(int n, int channel, Object channelPos);

    public static native boolean nativeGetSupportAutoPt(int n, int channel);

    public static native int nativeGetSupportAutoUpdate(int accept,
                                                        Object channelPos);

    public static native int nativeGetSupportCameraMode(int nChannelID,
                                                        int channelID, Object channelPos);

    public static native boolean nativeGetSupportChannelVersion(int n);

    public static native boolean nativeGetSupportChinese(int n);

    public static native boolean nativeGetSupportCloud(int n);

    public static native boolean nativeGetSupportCloudCfg(int deviceID);

    public static native boolean
    nativeGetSupportCloudSignatureLoginCfg(int n);

    public static native boolean nativeGetSupportCoverPreview(int n);

    public static native boolean nativeGetSupportCropSnap(int n, int channel);

    public static native boolean nativeGetSupportCustomRingtone(int n,
                                                                 int channel);

    public static native boolean nativeGetSupportDateFormat(int n);

    public static native boolean nativeGetSupportDayNightMode(int n,
                                                               int channel);

    public static native boolean nativeGetSupportDayNightThreshold(int n,
                                                                    int channel);

    public static native boolean nativeGetSupportEmailInterval(int n);

    public static native boolean nativeGetSupportEmailNickName(int n);

    public static native boolean nativeGetSupportEmailTask(int deviceTCPSessionID);

    public static native int nativeGetSupportExtenStream(int channelID,
                int channel, Object obj);

    public static native boolean nativeGetSupportExtenStreamCfg(int n,
                                                                int channel);

    public static native boolean nativeGetSupportFTP(int deviceTCPSessionID);

    public static native boolean
    nativeGetSupportFTPExtensionStream(int deviceTCPSessionID);

    public static native boolean nativeGetSupportFTPPicture(int n);

    public static native boolean nativeGetSupportFTPSubStream(int n);

    public static native boolean nativeGetSupportFTPTest(int n);

    public static native boolean nativeGetSupportFloodlight(int n,
                                                            int channel);

    public static native boolean
    nativeGetSupportFloodlightAlwaysOnAtNight(int n, int channel);

    public static native boolean
    nativeGetSupportFloodlightAutoByPreview(int n, int channel);

    public static native boolean
    nativeGetSupportFloodlightBrightnessCtrl(int n, int channel);

    public static native boolean
    nativeGetSupportFloodlightIntelligenceMode(int n, int channel);

    public static native boolean
    nativeGetSupportFloodlightScheduleMode(int n, int channel);

    public static native int nativeGetSupportHDD(int accept,
                                                 Object channelPos);

    public static native int nativeGetSupportIFramePreview(int deviceTCPSessionID,
                                                           Object length);

    public static native int nativeGetSupportIFrameReplay(int n, Object channelPos);

    public static native boolean nativeGetSupportIndicatorLight(int n,
                                                                 int channel);

    public static native boolean nativeGetSupportInitAP(int deviceID);

    public static native boolean nativeGetSupportIsp3dnr(int n, int channel);

    public static native boolean nativeGetSupportIspAntiFlick(int n,
                                                               int channel);

    public static native boolean nativeGetSupportIspBacklight(int n,
                                                               int channel);

    public static native boolean nativeGetSupportIspBrightDarkRegulate(int n,
                                                                       int channel);

    public static native boolean nativeGetSupportIspBrightFromSDK(int n,
                                                                  int channel);

    public static native boolean nativeGetSupportIspContrastFromSDK(int n,
                                                                    int channel);

    public static native boolean
    nativeGetSupportIspDayNightThresholdValueConfig(int n, int channel);

    public static native boolean nativeGetSupportIspExposureMode(int n,
                                                                 int channel);

    public static native boolean
    nativeGetSupportIspFirstFrameStrategy(int n, int channel);

    public static native boolean nativeGetSupportIspFlipFromSDK(int n,
                                                                int channel);

    public static native boolean nativeGetSupportIspHueFromSDK(int n,
                                                               int channel);

    public static native boolean nativeGetSupportIspMirror(int n, int channel);

    public static native boolean nativeGetSupportIspSatruationFromSDK(int n,
                                                                      int channel);

    public static native boolean nativeGetSupportIspSharpenFromSDK(int n,
                                                                   int channel);

    public static native boolean nativeGetSupportIspWhiteBalance(int n,
                                                                 int channel);

    public static native int nativeGetSupportLEDControl(int accept,
                                                        int channel, Object channelPos);

    public static native boolean nativeGetSupportMD(int n, int channel);

    public static native boolean nativeGetSupportMDTriggerAudio(int n,
                                                                int channel);

    public static native boolean
    nativeGetSupportMDTriggerRecord(int n, int channel);

    public static native boolean nativeGetSupportMDWithPIR(int n, int channel);

    public static native boolean nativeGetSupportMainStreamSnap(int n,
                                                                int channel);

    public static native boolean
    nativeGetSupportManualRingDown(int n, int channel);

    public static native boolean nativeGetSupportNasBind(int deviceTCPSessionID);

    public static native boolean
    nativeGetSupportNasBindStatusInfo(int n);

    public static native int nativeGetSupportONVIF(int accept,
                                                   Object handle);

    public static native boolean nativeGetSupportOnly4Directions(int n,
                                                                  int channel);

    public static native boolean nativeGetSupportOsdPadding(int n,
                                                            int channel);

    public static native boolean nativeGetSupportOsdWaterMark(int n,
                                                              int channel);

    public static native int nativeGetSupportOutput(int accept,
                                                    Object channelPos);

    public static native int nativeGetSupportPTSelfTestCfg(int n,
                                                           int channel, Object channelPos);

    public static native int nativeGetSupportPTZSetting(int accept,
                                                        Object handle);

    public static native boolean nativeGetSupportPreAudioAlarm(int n,
                                                               int channel);

    public static native int nativeGetSupportPt(int accept, int channel, Object result);

    public static native int nativeGetSupportPtzCruise(int accept,
                                                       int channel, Object channelPos);

    public static native int nativeGetSupportPtzGuard(int accept, int channel, Object channelPos);

    public static native int nativeGetSupportPtzPreset(int accept,
                                                       int channel, Object channelPos);

    public static native int nativeGetSupportPtzSpeed(int accept,
                                                      int channel, Object channelPos);

    public static native int nativeGetSupportPush(int deviceTCPSessionID,
                                                  Object length);

    public static native boolean nativeGetSupportPushTask(int n);

    public static native int nativeGetSupportRF(int accept,
                                                Object channelPos);

    public static native int nativeGetSupportRTMP(int accept,
                                                  Object channelPos);

    public static native int nativeGetSupportRTSP(int accept,
                                                  Object channelPos);

    public static native boolean nativeGetSupportReboot(int n);

    public static native boolean nativeGetSupportRecOverWriteCfg(int n);

    public static native boolean nativeGetSupportRecPackDurationCfg(int n);

    public static native boolean
    nativeGetSupportRecPreRecordCfg(int deviceID);

    public static native boolean
    nativeGetSupportRecRecordExtensionCfg(int n);

    public static native boolean
    nativeGetSupportRecRecordExtensionTimeList(int n);

    public static native boolean nativeGetSupportRecSchedule(int n);

    public static native boolean nativeGetSupportRecSettings(int n);

    public static native int nativeGetSupportReplay(int addressID,
                                                    Object curdate3);

    public static native boolean nativeGetSupportReplaySpeed(int n);

    public static native int nativeGetSupportReplaySubStream(int accept,
                                                             Object length);

    public static native int nativeGetSupportSDCard(int accept,
                                                    Object channelPos);

    public static native boolean nativeGetSupportSamba(int n, int channel);

    public static native int nativeGetSupportSeek(int accept,
                                                  Object channelPos);

    public static native boolean
    nativeGetSupportServerControlStreamType(int n);

    public static native boolean nativeGetSupportShelterCfg(int n,
                                                            int channel);

    public static native boolean nativeGetSupportShowQrcode(int n);

    public static native boolean nativeGetSupportSimModule(int n);

    public static native boolean nativeGetSupportSyncUTCTime(int n);

    public static native int nativeGetSupportTalk(int n, int channel, Object channelPos);

    public static native int nativeGetSupportTimeFormat(int accept,
                                                        Object channelPos);

    public static native boolean nativeGetSupportTimeLapse(int n, int channel);

    public static native boolean
    nativeGetSupportTimingRecord(int deviceTCPSessionID);

    public static native boolean nativeGetSupportUpgrade(int n);

    public static native int nativeGetSupportVideoLost(int accept,
                                                       Object channelPos);

    public static native boolean nativeGetSupportVideoStandard(int n);

    public static native int nativeGetSupportWiFiCfg(int accept,
                                                     Object handle);

    public static native int nativeGetSupportWiFiTest(int accept,
                                                      Object handle);


    public static native int nativeGetSupportZoomAndFocus(int accept,
                                                          int channel, Object channelPos);

    public static native int nativeGetSupportZoomAndFocusSlider(int accept,
                                                                int channel, Object channelPos);

    public static native boolean nativeGetTimelapseIsDownloading(int n);

    /**
     * This takes no argument and depends only on native state.
     */
    public static native int nativeGetTotalBitrate();


    public static native int nativeGetUserCfg(int deviceTCPSessionID);

    public static native int nativeGetUserVersion(int deviceTCPSessionID);

    public static native int nativeGetVideoTimeLapseCovers(int n,
                                                           String uid, String timelapse_date_designation, Object length);

    public static native int nativeGetWifiSignal(int accept);

    public static native int nativeGetZoomAndFocusInfo(int accept,
                                                       int channel);

    /**
     * The int[] arguments are shared with native code by reference, so values written there reach
     * the caller. Their lengths are not checked in Java.
     */
    public static native int nativeInitHdd(int accept, int[] i,
                                           int fileNo, int[] currentNumber);

    /**
     * This returns an int, whereas nativeJniRelease returns void. Only the init result can be
     * inspected from Java.
     */
    public static native int nativeJniInit();

    /**
     * The return type is void, so no success or failure is reported to Java.
     */
    public static native void nativeJniRelease();

    public static native int nativeLiveClose(int n, int channel);

    public static native int nativeLiveMute(int n, int channel, boolean mute);

    public static native int nativeLiveOpen(int n, int channel,
                                            int user_tcp_fd);

    /**
     * This takes eleven single-letter positional parameters. The types alternate, but adjacent
     * Strings (m, n and p, q, r) can be exchanged without a compile error.
     */
    public static native int nativeModifyDevice(Object thisObj,
                                                int i, String j, boolean k, int l, String m, String n,
                                                int o, String p, String q, String r);

    /**
     * inputs and length are passed separately, and Java does not check that length matches
     * inputs.length.
     */
    public static native boolean nativeMp4Merge(String[] inputs,
                                                int captureWidth, String output, int length, int DeviceID);

    public static native int nativeOnlineUpdate(int accept, boolean checktime);

    public static native int nativePTZDown(int c, int channel, int speed);

    public static native int nativePTZDownLeft(int c, int channel,
                                               int speed);

    public static native int nativePTZDownRight(int c, int channel,
                                                int speed);

    public static native int nativePTZFocusFar(int n, int channel,
                                               int speed);

    public static native int nativePTZFocusNear(int n, int channel,
                                                int speed);

    public static native int nativePTZIrisClose(int n, int channel,
                                                int speed);

    public static native int nativePTZIrisOpen(int n, int channel,
                                               int speed);

    public static native int nativePTZLeft(int c, int channel, int speed);

    public static native int nativePTZRight(int c, int channel, int speed);

    public static native int nativePTZScanAuto(int n, int channel, int cmd);

    public static native int nativePTZStop(int n, int channel);

    public static native int nativePTZUp(int c, int channel, int speed);

    public static native int nativePTZUpLeft(int c, int channel, int speed);

    public static native int nativePTZUpRight(int c, int channel, int speed);

    public static native int nativePTZZoomIn(int n, int channel, int speed);

    public static native int nativePTZZoomOut(int n, int channel, int speed);

    public static native int nativePlaybackClose(int n, int channel);

    public static native int nativePlaybackMute(int n, int channel, boolean mute);

    public static native int nativePlaybackPause(int n, int channel);

    /**
     * All seven parameters are int. Exchanging two of them compiles silently.
     */
    public static native int nativePlaybackSeek(int accept, int channel,
                                                int theaCallBackMethodAddress, int length, int callID, int q,
                                                int flag);

    public static native int nativePlaybackStart(int n, int channel);

    public static native int nativePlaybackStop(int n, int channel);

    /**
     * The date range follows the same twelve-int layout, start fields before end fields, with no
     * Java-side validation. The two trailing ints after endSec are positional as well.
     */
    public static native int nativeRecordFilesSearch(int d, int c,
                                                     String callID, int startYear, int startMon, int startDay,
                                                     int startHour, int startMin, int startSec, int endYear,
                                                     int endMon, int endDay, int endHour, int endMin, int endSec,
                                                     int fileType, int recordType);

    public static native int nativeReleaseRemoteExtensionInfo(int addressID);

    public static native int nativeRemoteBindCloud(int accept,
                                                   String position);

    public static native int nativeRemoteConfigState(int n, int channel, int state);

    public static native int nativeRemoteCropSnap(int n, int channel,
                                                  int theaCallBackMethodAddress, int length, String callID);

    public static native int nativeRemoteCruiseInvoke(int n, int channel);

    public static native int nativeRemoteCruiseStop(int n, int channel);

    public static native int nativeRemoteGetAiCfg(int n, int channel);

    public static native int nativeRemoteGetAutoRebootCfg(int n);

    public static native int nativeRemoteGetBatteryAnalysis(int n,
                                                            int channel);

    public static native int nativeRemoteGetBatteryInfo(int n, int channel);

    public static native int nativeRemoteGetBuzzerEnable(int n);

    public static native int nativeRemoteGetBuzzerTask(int n, int channel);

    public static native int nativeRemoteGetCameraCfg(int n, int channel);

    public static native int nativeRemoteGetChannelVersionInfo(int n,
                                                               int chnNo);

    public static native int nativeRemoteGetCloudCfg(int accept);

    public static native int nativeRemoteGetCloudInfo(int deviceTCPSessionID);

    public static native int nativeRemoteGetCropCfg(int n, int channel);

    public static native int nativeRemoteGetCruises(int n, int channel);

    public static native int nativeRemoteGetDefaultIspCfg(int n,
                                                          int channel);

    public static native int nativeRemoteGetEmailEnable(int deviceTCPSessionID);

    public static native int nativeRemoteGetEncCfg(int n, int channel);

    public static native int nativeRemoteGetFtpEnable(int deviceTCPSessionID);

    public static native int nativeRemoteGetGuard(int n, int channel);

    public static native int nativeRemoteGetHDDCfg(int deviceTCPSessionID);

    public static native int nativeRemoteGetIspCfg(int n, int channel);

    public static native int nativeRemoteGetLedState(int n, int channel);

    public static native int nativeRemoteGetMailCfg(int deviceTCPSessionID);

    public static native int nativeRemoteGetMotionCfg(int n, int channel);

    public static native int nativeRemoteGetOsdCfg(int n, int channel);

    public static native int nativeRemoteGetPTSelfTestCfg(int n,
                                                          int channel);

    public static native int nativeRemoteGetPresets(int n, int channel);

    public static native int nativeRemoteGetPushEnable(int deviceTCPSessionID);

    /**
     * This uses the same start-then-end layout of six ints each, not validated in Java.
     */
    public static native int nativeRemoteGetRecFileDaysByChannel(int n,
                                                                 int channel, String uid, int startYear, int startMon,
                                                                 int startDay, int startHour, int startMin, int startSec,
                                                                 int endYear, int endMon, int endDay, int endHour,
                                                                 int endMin, int endSec);

    public static native int nativeRemoteGetRecordEnable(int deviceTCPSessionID);

    public static native int nativeRemoteGetRecordGenCfg(int deviceTCPSessionID);

    public static native int nativeRemoteGetRingtoneAbility(int n,
                                                            int channel);

    public static native int nativeRemoteGetRingtoneCfg(int n, int channel);

    public static native int nativeRemoteGetRingtoneFileInfo(int n,
                                                             int channel);

    public static native int nativeRemoteGetShelter(int n, int channel);

    public static native int nativeRemoteGetSignatureLoginCfg(int deviceTCPSessionID);


    public static native int nativeRemoteGetSimModuleInfo(int deviceTCPSessionID);

    public static native int nativeRemoteGetSysGeneralCfg(int d);

    public static native int nativeRemoteGetVersionInfo(int deviceTCPSessionID);

    public static native int nativeRemoteImportRingtone(int n, int channel,
                                                        String name, String uid);

    public static native int nativeRemoteManualAlarm(int accept, int channel);

    public static native int nativeRemoteMuteAlarmAudio(int n, int channel,
                                                        boolean mute);

    public static native int nativeRemoteNasBind(int deviceTCPSessionID,
                                                 String error, String string, String fd, String userName);

    public static native int nativeRemotePresetInvoke(int n, int channel,
                                                      int theaCallBackMethodAddress);

    public static native int nativeRemotePushOpen(int deviceTCPSessionID,
                                                  String error, String string, String fd);

    public static native int nativeRemotePushTest(int deviceTCPSessionID);

    public static native int nativeRemoteReboot(int accept);

    public static native int nativeRemoteRemovePreset(int n, int channel,
                                                      int theaCallBackMethodAddress);

    public static native int nativeRemoteSaveRingtone(int n, int channel);

    public static native int nativeRemoteSetAiCfgJni(int addressID,
                                                     int channelID, String uid, int startTimeHour, int channel2,
                                                     int flag, int isAlarm, int androidTVCh);

    /**
     * This takes 25 positional arguments of mixed int, long and boolean types. An int passed where
     * a long is declared widens silently. A long passed where an int is declared needs a cast, and
     * the cast keeps only the low 32 bits: (int) 4294967297L becomes 1. Swapping two arguments of
     * the same type still compiles.
     */
    public static native int nativeRemoteSetAllIspCfg(int n, int channel,
                                                      long callID, int theaCallBackMethodAddress, boolean length,
                                                      boolean accept, boolean flag, int audioType, long callID2,
                                                      long x2, long y2, long height, int x, long c, long y,
                                                      int channelID, int c2, long d, long e, int f, long g, long h,
                                                      int q, long r, long w);

    public static native int nativeRemoteSetAntiFlicker(int n, int channel,
                                                        int theaCallBackMethodAddress);

    public static native int nativeRemoteSetAudioTask(int n, int channel,
                                                      boolean enable);

    public static native int nativeRemoteSetBuzzerEnable(int n, int enable);

    public static native int nativeRemoteSetCameraCfg(int addressID,
                                                      int channelID, int addr);

    public static native int nativeRemoteSetCloudCfg(int accept, int[] arr,
                                                     boolean flag);

    public static native int nativeRemoteSetCropCfg(int n, int channel,
                                                    int theaCallBackMethodAddress, int length, int callID,
                                                    int flag, int isHaveUID, int flag2);

    /**
     * n : device.
     * channel 通道号.
     * presets[] 配置的预置位.
     * speeds[] 配置的预置位的速度.
     * times[] 配置的预置位的等待时长.
     * PresetsNums 配置的预设点的数量.
     */
    public static native int nativeRemoteSetCruises(int n, int channel,
                                                    int[] presets, int[] times, int[] speeds, String name,
                                                    int PresetsNums);

    /**
     * All fifteen parameters are int and positional. A swapped pair compiles, so the order shown
     * here is the only check.
     */
    public static native int nativeRemoteSetDst(int accept,
                                                int enable, int startMonth, int ponitNum, int startDay,
                                                int startHour, int starMin, int startSec, int endMonth,
                                                int endDay, int endHour, int midleNum, int endMin, int endSec,
                                                int veriMonth);

    public static native int nativeRemoteSetEmailEnable(int deviceTCPSessionID,
                                                        int enable);

    public static native int nativeRemoteSetEmailTask(int n, int channel, boolean enable);

    /**
     * The int, long and boolean parameters here are interleaved with no pattern. Position is the
     * only contract, so adjacent same-typed values can be exchanged without a compile error.
     */
    public static native int nativeRemoteSetEncCfg(int n, int channel,
                                                   boolean length, int isDownloaded, long callID, long isSucc2,
                                                   int flag, int audioType, boolean flag5, int theaCallBackMethodAddress,
                                                   long theaCallBackMethodAddress2, long length2, int length3, int flag4,
                                                   boolean curdate5, int width2, long curdate3,
                                                   long height2, int picPrefix, int rawResolution);

    public static native int nativeRemoteSetFirstFrameStrategy(int n,
                                                               int channel, int theaCallBackMethodAddress);

    public static native int nativeRemoteSetFtpEnable(int accept, int enable);

    public static native int nativeRemoteSetGuard(int n, int channel,
                                                  int startPosX, int startPosY, int stopPosX, int stopPosY);

    public static native int nativeRemoteSetIspCfg(int n, int channel,
                                                   long callID, int theaCallBackMethodAddress, boolean length,
                                                   boolean accept, boolean flag, int audioType, int callID2,
                                                   int callID3);

    public static native int nativeRemoteSetIspDayNightMode(int n,
                                                            int channel, long callID);

    public static native int nativeRemoteSetLedState(int n, int channel,
                                                     int theaCallBackMethodAddress, int length, int callID);

    /**
     * The eight int[] parameters and the byte[] that follows them are checked by neither type nor
     * length on the Java side. The caller is responsible for their order and their sizes.
     */
    public static native int nativeRemoteSetMotionCfg(int n, int channel,
                                                      boolean enable, boolean length, int theaCallBackMethodAddress,
                                                      int[] arr, int[] arr2, int[] arr3, int[] arr4, int[] arr5,
                                                      int[] arr6, int[] arr7, int[] arr8, byte[] arr9, boolean flag,
                                                      boolean flag2, boolean flag4, int flag3);

    /**
     * A boolean[] is passed here, while nativeRemoteSetShelter takes an int[] under the same
     * parameter name. One array cannot be reused for both calls.
     */
    public static native int nativeRemoteSetMotionZone(int n, int channel,
                                                       boolean[] blockStatus);

    public static native int nativeRemoteSetOsdCfg(int n, int channel,
                                                   byte[] temp, boolean callID, int temp2, boolean length,
                                                   int audioType, boolean flag, boolean isAlarm);

    public static native int nativeRemoteSetPreRecordOnly(int n,
                                                          boolean enable, int channel);

    public static native int nativeRemoteSetPreset(int n, int channel,
                                                   int theaCallBackMethodAddress, String name);

    public static native int nativeRemoteSetPushEnable(int accept, int enable);

    public static native int nativeRemoteSetRecordEnable(int deviceTCPSessionID,
                                                         int enable);

    public static native int nativeRemoteSetRecordGenCfg(int n, int single_type_cnt,
                                                         int theaCallBackMethodAddress, int length, boolean callID);

    public static native int nativeRemoteSetRecordOverWriteOnly(int n,
                                                                int channel, int overtimeRec);

    public static native int nativeRemoteSetRecordSchedule(int n, int channel, boolean enable);

    /**
     * 设置振铃配置.
     */
    public static native int nativeRemoteSetRingtoneCfg(int n, int channel,
                                                        int audioType, int type, int length, int theaCallBackMethodAddress);

    /**
     * An int[] is passed here, not the boolean[] used by nativeRemoteSetMotionZone.
     */
    public static native int nativeRemoteSetShelter(int n, int channel,
                                                    int[] blockStatus);

    public static native int nativeRemoteSetSignatureLoginCfg(int accept, boolean enable);

    public static native int nativeRemoteSetSimModuleInfo(int deviceTCPSessionID,
                                                          String authCode);

    /**
     * This takes 33 arguments, seven of them int[] in a row. Any two arrays can be swapped without
     * a compile error, and nothing on the Java side checks their lengths.
     */
    public static native int nativeRemoteSetTimelapseCfg(int n, int channel,
                                                         int theaCallBackMethodAddress, int length, int callID,
                                                         String string, String string2, int i, int j, int k,
                                                         int l, int m, int n2, int o, int p, int q, int r, int s, int t,
                                                         int u, int v, int w, int y, int[] arr, int[] arr2, int[] arr3,
                                                         int[] arr4, int[] arr5, int[] arr6, int[] arr7, int x,
                                                         boolean flag2);

    public static native int nativeRemoteSnap(int n, int channel,
                                              String theaCallBackMethodAddress);

    public static native int nativeRemoteStartAlarmReport(int n);

    public static native int nativeRemoteStartPTSelfTestCfg(int n,
                                                            int channel);

    public static native int nativeRemoteStopAlarmReport(int n);

    public static native int nativeRemoteSyncUtcTime(int n, long callID);

    public static native int nativeRemoteTestManualRingDown(int n,
                                                            int channel);

    public static native int nativeRemoteTestPreAlarm(int n, int channel);

    public static native int nativeRemoveAllDevices();

    public static native int nativeRemoveDevice(int n);

    public static native int nativeRemoveForceSearchDeviceCallback(Object callID);

    public static native int nativeSetAbilityAbout(int portSoapToDevice, boolean ip, boolean list);

    /**
     * float parameters need an f suffix or a cast when given double values. The boolean[] is
     * passed by reference.
     */
    public static native int nativeSetAiDetectConfig(int n, int channel,
                                                     int theaCallBackMethodAddress, int length, int callID,
                                                     float flag, float Size, float addressID, float x, int q,
                                                     int flag2, boolean[] t);

    public static native int nativeSetAlarmAreas(int n, int channel,
                                                 int theaCallBackMethodAddress, int length, int callID,
                                                 boolean[] areas);

    public static native int nativeSetAudioTask(int n, int channel,
                                                boolean enable, int[] arr);

    public static native int nativeSetAutoUpdateState(int accept, boolean enable);

    /**
     * This mixes boolean and int positionally, ending in an int[] and an int.
     */
    public static native int nativeSetBaseChannelRfAlarmCfg(int n,
                                                            int index, boolean channel, int type, boolean temp,
                                                            int temp2, boolean length, boolean accept, boolean flag,
                                                            boolean flag2, int[] flag3, int callID);

    public static native int nativeSetBaseChannelRfAlarmStatus(int n,
                                                               int chnNo, int theaCallBackMethodAddress,
                                                               boolean enable);


    public static native int nativeSetBuzzerSchedule(int n, int channel,
                                                     boolean enable, int[] times);

    /**
     * This class keeps no reference to thisObj. How long the object lives depends on the caller
     * and on any reference native code keeps. A JNI local reference lasts only until this call
     * returns.
     */
    public static native int nativeSetChannelObj(int n, int channel,
                                                 Object thisObj);

    /**
     * As with the channel object, this class does not retain obj. The caller decides its lifetime
     * unless native code keeps its own reference.
     */
    public static native int nativeSetChannelPlaybackFrameObj(int n,
                                                              int j, Object obj);

    /**
     * This class does not retain obj. Its lifetime depends on the caller and on any reference
     * native code keeps.
     */
    public static native int nativeSetChannelPreviewFrameObj(int n,
                                                             int j, Object obj);

    public static native int nativeSetDayNightThreshold(int n, int channel,
                                                        int theaCallBackMethodAddress, int length, int callID);

    /**
     * Most of the fourteen parameters are Strings. Exchanging any two of them compiles, so the
     * order here must be followed exactly.
     */
    public static native int nativeSetDeviceEmailInfos(int addressID,
                                                       boolean isTLS, String seq, int length, String address,
                                                       String theaCallBackMethodAddress, String length2, String channel,
                                                       String size, int callID, int interval, boolean attach,
                                                       int attachFormat, String isSucc);

    public static native int nativeSetDeviceIFramePreview(int accept,
                                                          boolean enable);

    public static native int nativeSetDeviceIFrameReplay(int accept,
                                                         boolean enable);

    public static native int nativeSetDeviceMaxReconnectCount(int accept,
                                                              int channel);

    public static native int nativeSetDeviceName(int accept,
                                                 String channel);

    public static native int nativeSetDeviceNeedAutoOpen(int n, boolean enable);

    /**
     * obj is handed to native code without being stored in this class.
     */
    public static native int nativeSetDeviceObj(int deviceTCPSessionID,
                                                Object obj);

    public static native int nativeSetDeviceTest(int n, String devEseeID,
                                                 String devName);

    public static native int nativeSetDeviceWifiInfo(int accept,
                                          String ssid, String address, String size);

    public static native int nativeSetDeviceWifiInfoAllParam(int FD, String ssid, String error,
                                                             int length, int clientID, int listSize, int map, String status);

    public static native int nativeSetDisarm(int accept);

    public static native int nativeSetEmailTask(int n, int channel, boolean enable, int[] inte);

    public static native int nativeSetFloodlightManual(int n, int channel,
                                                       boolean enable);

    public static native int nativeSetFloodlightTask(int n, int channel,
                                                     int theaCallBackMethodAddress, int length, int callID, int x,
                                                     int flag, int width, int height, int x2, int y2, int flag2,
                                                     int nX);

    /**
     * Four Strings lead the parameter list. Exchanging any two of them compiles.
     */
    public static native int nativeSetFtpConfig(int accept, String channel,
                                                String size, String channelId, String uid, int device_obj,
                                                boolean isShare, int isp6D, int isUseExtS, int svrType, int width);

    public static native int nativeSetFtpTask(int n, int channel, boolean enable, int[] arr);

    public static native int nativeSetHomeArm(int accept);

    public static native int nativeSetIsAppInBackground(boolean isAppInBackground);

    public static native int nativeSetNasCfg(int accept, int isUseNas, int nasType);

    public static native int nativeSetNetworkType(int type);

    public static native int nativeSetOutArm(int accept);

    public static native int nativeSetPushTask(int n, int j, boolean enable, int[] arr);

    public static native int nativeSetPushTaskOnlySetEnable(int n,
                                                 int j, boolean enable);

    public static native int nativeSetRecordCallback();

    public static native int nativeSetRecordFolder(String dir, long nAddrSubMask,
                                                   long DNSPort);

    public static native int nativeSetRecordSchedule(int nChannelID,
                                                     int bitValue, boolean dayOfWeek, int[] times);

    /**
     * Eight booleans are interleaved with ints. Exchanging two booleans compiles, so position is
     * the only check.
     */
    public static native int nativeSetRfAlarmCfg(int n, boolean enable,
                                                 int index, boolean channel, int type, boolean energy, boolean recordVideo,
                                                 boolean audio, boolean flag, int[] flag2, int flag3,
                                                 int callID, boolean flag4);

    public static native int nativeSetRfAlarmStatus(int n, int chnNo,
                                                    boolean channel);

    public static native int nativeSetSambaInfo(int accept, int isUseSamba);

    public static native int nativeSetSleepArm(int accept);

    public static native int nativeSetStandard(int FD, int standard);

    /**
     * The eleven int parameters are positional, and only eseeID differs in type.
     */
    public static native int nativeSetSysGeneralCfg(int length, int tfSize,
                                                    int lineFrequency, int callID, int width, int size, int addressID,
                                                    int q, int callID2, int t, int u, String eseeID);

    /**
     * This takes thirteen ints plus one String, all positional. The two trailing ints come after
     * eseeID, not before it.
     */
    public static native int nativeSetSysGeneralCfgAllParam(int length, int tfSize,
                                                            int lineFrequency, int callID, int width, int length1, int i, int i1, int length2,
                                                            int u, int u1, String eseeID, int min, int max);

    public static native int nativeSetUseHardwareDecoder(boolean isUse);

    /**
     * The four arrays are passed independently. Nothing here checks that their lengths agree with
     * each other.
     */
    public static native int nativeSetUserCfg(int accept,
                                              String[] type, String[] name, int[] encType, int[] flag);

    public static native int nativeSongP2PDeviceSearchOnce(Object thisObj);

    public static native int nativeStartDeviceSearchLoop(int flag,
                                                         Object callID);

    public static native int nativeStartDevicesAutoOpen(int interval);

    /**
     * This uses the same start-then-end date layout. The three Strings before it are positional,
     * so exchanging them compiles.
     */
    public static native int nativeStartDownloadByTime(int n,
                                                       int channel, String addr, String portStr, String downloadPath,
                                                       boolean origin, int startYear, int startMon, int startDay,
                                                       int startHour, int startMin, int startSec, int endYear,
                                                       int endMon, int endDay, int endHour, int endMin, int endSec);

    public static native int nativeStartLiveRecord(int n, int channel);

    public static native int nativeStartPlaybackRecord(int n, int channel);

    public static native int nativeStartZoomFocus(int n, int channel,
                                                  boolean isOperAll, int isResetChn);

    public static native int nativeStopDeviceSearchLoop();

    public static native int nativeStopDevicesAutoOpen(boolean isShutdown);

    /**
     * The return type is a byte array, so native code may return null. Java places no bound on its
     * length.
     */
    public static native byte[] nativeStopDownload(int n);

    public static native int nativeStopLiveRecord(int n, int channel);

    public static native int nativeStopPlaybackRecord(int n, int channel);

    public static native int nativeStopTimeLapseDownLoad(int n);

    /**
     * The four Strings come first and the int and boolean flags follow. Java validates none of
     * them.
     */
    public static native int nativeTestFtpConfig(int accept, String server,
                                                 String clientSock, String bufferQueueSize, String port,
                                                 int ttlSeconds, boolean timeout, int user, int mode,
                                                 int retries, int option);

    public static native int nativeTimeLapsePhotoFileSearch(int n,
                                                            int j, String playbackFileName, String cacheRecord,
                                                            int i, int k, int l);

    /**
     * Apart from two Strings, the seventeen parameters are all int and purely positional.
     */
    public static native int nativeTimeLapsePhotoFileSearchOpen(int i,
                                                                int j, String playbackFileName, String cacheRecord,
                                                                int handle, int json, int channel, int theaCallBackMethodAddress,
                                                                int length, int portStr, int host, int strUser,
                                                                int username, int password, int x, int y, int z);

    /**
     * Apart from two Strings, the parameters are all int and positional.
     */
    public static native int nativeTimeLapseVideoFileSearch(int deviceID,
                                                            int channel, String uid, String fileSubName, int i, int j,
                                                            int timeLapseFileSearchId, int timeLapseTaskCount, int k, int l,
                                                            int m, int n, int o, int p, int length, int q, int r);

    public static native int nativeTimelapseDateSearch(int n, int channel,
                                                       String uid, String start, String startTime, boolean accept);

    public static native int nativeTimelapseTaskSearch(int accept, int index, String port);

    public static native int nativeUnBindInfo(int accept, int index,
                                               String address, String ip, String clientID, String port);

    public static native int nativeUpgradeFirmware(int accept,
                                                   String curdate2, long curdate3);

    public static native int nativeWifiTestAllParam(int FD, String ssid, String error,
                                                    int length, int clientID, int listSize, int map);


    public static native byte[] nativeXCUID2SongUID(String uid);

    /**
     * All three Object arguments are untyped. The required class of each is fixed only in native
     * code.
     */
    public static native int nativeYUV420TORGB32(int length,
                                                 int theaCallBackMethodAddress, int j, Object picLine, Object length2,
                                                 Object handle);

    /**
     * Like SetAccountCenter, this name has no native prefix, and the symbol follows the name
     * exactly.
     */
    public static native boolean stopDownloadTimelapse(int fd);

    // Native libraries backing the declarations above.
    static {
        // Loading runs once, when the class is first initialized. That happens at the first call
        // to any method above; an import or a reference to JniAPI.class does not trigger it. Each
        // name is mapped to the platform file name, for example "p2pc" becomes libp2pc.so. If a
        // load throws UnsatisfiedLinkError, it propagates unwrapped out of class initialization
        // and none of the libraries after it are loaded. Every later use of JniAPI in the same
        // process then fails with NoClassDefFoundError; the loads are not tried again.
        System.loadLibrary("p2pc");
        System.loadLibrary("BCP2P_API");
        System.loadLibrary("IOTCAPIs");
        System.loadLibrary("RDTAPIs");
        System.loadLibrary("SCSDK");
        // JniAPI is loaded last, after the five libraries above, so they are already in the
        // process when it loads. Moving it earlier, or adding a library after it, changes what is
        // present at that moment.
        System.loadLibrary("JniAPI");
    }
}
