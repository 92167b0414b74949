/*
 * Exposes a native device library to Java as one flat set of public static native methods. The
 * only Java logic is a static initializer that loads six shared libraries. The class has no fields
 * and keeps no state, so device ints, channel numbers, search handles, callback objects and array
 * contents pass straight through to native code. Any order between calls, such as open before
 * close, set before delete or start before stop, is left to callers. Most calls take a leading int
 * for the device, often an int channel, and return an int; others return boolean, String, byte[]
 * or nothing.
 */
package com.android.bc.api;

import com.android.bc.devicemanager.Device;
import com.android.bc.playback.GetPlaybackCoversCallBack;

/**
 * Unless the native library registers methods itself, the JVM binds each method by a symbol built
 * from the package, this class name and the method name. Renaming a method, or moving the class to
 * another package, therefore compiles cleanly but fails with UnsatisfiedLinkError at the first
 * call.
 */
public class JniAPI {
    /**
     * This method, SetLoginWithSignature and banServer lack the native prefix that the rest share;
     * the prefix is only a naming habit, since the JNI symbol follows whatever name is declared.
     * The three Strings here are positional and can be swapped without a compile error.
     */
    public static native int SetAccountCenter(String server, String account, String token);

    public static native int SetLoginWithSignature(int device, boolean enable);

    /**
     * All three parameters are ints, so passing device first and server last still compiles;
     * nothing in Java catches a reordering.
     */
    public static native int banServer(int server, int type, int device);

    /**
     * The target is described by a Class object plus two Strings, so nothing on the Java side
     * confirms that the named method exists on that class or that the signature string fits it. A
     * mismatch shows up only when native code acts on these values.
     */
    public static native int nativeAddCallBackMethod(int cmd,
                                                     Class<?> theadCountCallBack, String methodName, String methodSignature);

    /**
     * Ten parameters, in the same order nativeModifyDevice uses after its extra handle, so callers
     * can build both calls from the same values. thisObj is typed Object, so the compiler accepts
     * any reference there.
     */
    public static native int nativeAddDevice(Object thisObj, String name,
                                             boolean isByUid, int channelCount, String userName, String uid,
                                             int port, String password, String address, String secondId);

    /**
     * Sixteen ints: handle, channel and streamType, then six start fields (year, month, day, hour,
     * minute, second), six end fields, and sequence last. Because every slot is an int, an
     * argument shifted by one still compiles. The same twelve-field start and end layout recurs in
     * the record, cover, download and time-lapse searches.
     */
    public static native int nativeAlarmFilesSearch(int handle,
                                                    int channel, int streamType, int startYear, int startMonth, int startDay,
                                                    int startHour, int startMinute, int startSecond, int endYear, int endMonth,
                                                    int endDay, int endHour, int endMinute, int endSecond, int sequence);

    /**
     * Takes only handle and channel; none of the audio settings given to nativeAudioTalkOpen are
     * repeated, and Java records nothing between the two calls.
     */
    public static native int nativeAudioTalkClose(int handle, int channel);

    /**
     * Seven ints with no Java range checks. sampleRate, samplePrecision, lengthPerEncoder and
     * soundTrack are adjacent ints, so swapping any two of them compiles.
     */
    public static native int nativeAudioTalkOpen(int handle, int channel, int audioType,
                                                 int sampleRate, int samplePrecision, int lengthPerEncoder, int soundTrack);

    /**
     * Java does not compare bufferSize with buffer.length. Keeping it within the array
     * is the caller's responsibility.
     */
    public static native int nativeAudioTalkSendStream(int sessionHandle,
                                                       int channel, byte[] buffer, int bufferSize,
                                                       float power);

    /**
     * Four adjacent Strings (baseChannelUid, fileId, playbackFileName, cacheRecord) are positional
     * and can be exchanged without a compile error. speed is a float, so an int literal such as 2
     * widens to 2.0f with no cast.
     */
    public static native int nativeBasePlaybackOpen(int handle,
                                                    int channel, String baseChannelUid, String fileId, String playbackFileName,
                                                    String cacheRecord, boolean isMainStream, float speed);

    /**
     * Receives the same searchHandle that nativeTimeLapsePhotoFileSearch takes. Java stores none
     * of these values, so whoever pages through a search must keep the handle and pass it here
     * when done.
     */
    public static native int nativeCloseTimeLapsePhotoFileSearch(int handle, int channel,
                                                                 String uid, int searchHandle);

    /**
     * length travels separately from buffer, and Java does not compare it with buffer.length. The
     * decoded bytes come back as the return value, not through an argument.
     */
    public static native byte[] nativeDecodeUDPPacket(byte[] buffer, int length);

    /**
     * Receives only two ints and no object, unlike nativeSetChannelObj, which also takes the
     * Object it associates with a handle and channel.
     */
    public static native int nativeDeleteChannelObj(int n, int m);

    /**
     * As with nativeAddCallBackMethod, a method is described by a String signature next to an
     * Object, and Java checks neither against the other.
     */
    public static native int nativeDeleteChannelOfBase(Object thisObj,
                                                       int callType, int this_device,
                                                       String callBackMethodSignature);

    /**
     * Each frame-object delete takes the same handle and channel as the matching set call. This
     * class keeps no copy of the object, so the caller must still hold the right pair when it
     * deletes.
     */
    public static native int nativeDeleteChannelPlaybackFrameObj(int handle, int channel);

    public static native int nativeDeleteChannelPreviewFrameObj(int handle, int channel);

    /**
     * Pairs by name with nativeSetDeviceObj; only the device int crosses here, not the object.
     */
    public static native int nativeDeleteDeviceObj(int n);

    /**
     * Arrays are passed to native code by reference, not copied back by hand. Anything the native
     * side writes into indexes, sizes or the String[] arguments is visible in the caller's
     * arrays after the call returns.
     */
    public static native int nativeDeleteTimeLapseFile(int handle, String uid,
                                                       boolean isDeleteAll, int count, int[] indexes, long[] sizes,
                                                       String[] deviceFileNames, String[] identities);

    /**
     * channel is a String in this call, unlike the int channel used by the other time-lapse calls,
     * so an int must be converted first. taskId, uid and channel are three positional Strings
     * around the isDeleteAll flag.
     */
    public static native int nativeDeleteTimeLapseTask(int handle, String taskId,
                                                       boolean isDeleteAll, String uid, String channel);

    /**
     * Close takes only the device int, while nativeDeviceForceOpen adds an isForce flag. Java
     * tracks no open state, so closing without opening is not prevented here.
     */
    public static native int nativeDeviceForceClose(int handle);

    public static native int nativeDeviceForceOpen(int handle, boolean isForce);

    /**
     * The Object is passed as is. The looped search takes a duration and a similar Object and is
     * ended by nativeStopDeviceSearchLoop, which takes no argument.
     */
    public static native int nativeDeviceSearchOnce(Object callID);

    /**
     * size is a long, so values above 2147483647 fit. channel is an int here and taskId is a
     * String. deviceFileName and path are adjacent Strings that swap without a compile error.
     */
    public static native int nativeDownloadTimeLapseFile(int handle, boolean isThumbnail,
                                                         String deviceFileName, String path, long size, int channel,
                                                         String taskId);

    /**
     * Takes a single String and returns bytes. Unlike the decode call it needs no length argument,
     * since a Java String carries its own.
     */
    public static native byte[] nativeEncodeUDPPacket(String json);

    public static native int nativeFactoryDefault(int handle);


    /**
     * userName and newPassword are adjacent Strings. Java checks neither for null or emptiness, so
     * whatever the caller holds reaches native code unchanged.
     */
    public static native int nativeForceUserPassword(int handle,
                                                     String userName, String newPassword);

    /**
     * detectType is a plain int with no Java constants behind it, so any value compiles. The
     * matching setter nativeSetAiDetectConfig takes far more parameters.
     */
    public static native int nativeGetAiDetectConfig(int handle,
                                                     int channel, int detectType);

    /**
     * Returns an int and also receives an Object. Many getters share this shape, and Java passes
     * the Object through without inspection. Whether the answer arrives as the return value or in
     * the object's fields is decided by native code, not by this declaration.
     */
    public static native int nativeGetAlarmInPortCount(int handle, Object thisObj);

    public static native int nativeGetAlarmOutPortCount(int n, Object thisObj);

    public static native int nativeGetArmType(int n);

    public static native int nativeGetAudioTalkState(int handle, int channel,
                                                     Object ret);

    public static native int nativeGetAudioTask(int handle, int channel);

    public static native int nativeGetAutoUpdateState(int handle);

    /**
     * alarmType is an int with no Java constants. Compare nativeGetRfAlarmCfg, which takes an
     * index in place of a channel and type.
     */
    public static native int nativeGetBaseRfAlarmCfg(int handle,
                                                     int channel, int alarmType);

    public static native int nativeGetBaseRfNumbers(int handle, int channel);

    public static native int nativeGetBaseRfVersion(int handle, int channel);

    public static native int nativeGetBaseVersion(int n);

    public static native int nativeGetBaseWifiQRCode(int n);

    public static native int nativeGetBindInfo(int handle);

    /**
     * Unlike the Object holders elsewhere, fileInfo is typed GetPlaybackCoversCallBack, so the
     * compiler rejects other objects. Then come the twelve start and end ints and a trailing
     * fileName String, sixteen parameters in all.
     */
    public static native int nativeGetCovers(int handle, int channel,
                                             GetPlaybackCoversCallBack fileInfo, int startYear, int startMonth,
                                             int startDay, int startHour, int startMinute, int startSecond, int endYear,
                                             int endMonth, int endDay, int endHour, int endMinute, int endSecond, String fileName);

    /**
     * Shares the handle and channel arguments with nativeSetDayNightThreshold, which adds
     * autoMode, begin and end.
     */
    public static native int nativeGetDayNightThreshold(int handle, int channel);

    public static native int nativeGetDdnsVersion(int n, Object channelPos);

    /**
     * Takes no arguments; nativeGetDevice, nativeGetDeviceCount and nativeGetTotalBitrate are not
     * keyed by a device int.
     */
    public static native int nativeGetDevice();

    /**
     * Returns a String directly instead of an int code. The five String-returning calls are the
     * four XML getters and nativeGetPushSecretCode.
     */
    public static native String nativeGetDeviceAbilityXML(int deviceID);

    public static native int nativeGetDeviceChannelCount(int handle,
                                                         Object ret);

    public static native int nativeGetDeviceCount();

    public static native String nativeGetDeviceEncProfileXML(int n);

    public static native int nativeGetDeviceIP(int n, Object address);

    public static native String nativeGetDeviceInfoXML(int n);

    public static native int nativeGetDeviceLoginType(int handle,
                                                      Object ret);

    public static native int nativeGetDeviceNorm(int n, Object length);

    public static native int nativeGetDevicePushType(int handle,
                                                     Object ret);

    public static native int nativeGetDeviceState(int handle,
                                                  Object state);

    public static native String nativeGetDeviceSupportXML(int deviceID);

    public static native int nativeGetDeviceTimeLapse(int handle, int channel);

    public static native int nativeGetDeviceType(int handle, Object ret);

    public static native int nativeGetDeviceUID(int n,
                                                Object pStorgeDevice);

    public static native int nativeGetDeviceUIDInfos(int n);

    /**
     * Keyed by a uid String alone, with no device int.
     */
    public static native int nativeGetDeviceUIDType(String uid);

    public static native int nativeGetDeviceWifiInfo(int handle);

    public static native int nativeGetDst(int handle);

    public static native int nativeGetEmailTask(int handle, int channel);

    public static native int nativeGetEncodeTable(int handle, int channel);

    public static native int nativeGetFTPConfig(int handle);

    public static native int nativeGetFloodlightTask(int handle, int channel);

    public static native int nativeGetFtpTask(int handle, int channel);

    public static native int nativeGetHasAdminPermission(int handle,
                                                         Object ret);

    /**
     * Returns the answer as a boolean. The boolean getters have no holder object and no separate
     * status code, so a native failure cannot be told apart from false by the return value.
     */
    public static native boolean nativeGetIsBatteryCamera(int handle,
                                                          int channel);

    public static native boolean nativeGetIsCharge(int handle, int channel);

    public static native boolean nativeGetIsDownloading(int handle);

    public static native int nativeGetIsIPC(int handle, Object ret);

    public static native int nativeGetIsLiveOpen(int handle, int channel,
                                                 Object ret);

    public static native int nativeGetIsLiveRecording(int n, int channel,
                                                      Object channelPos);

    public static native int nativeGetIsNVR(int n, Object device);

    public static native int nativeGetIsPlaybackOpen(int handle, int channel,
                                                     Object ret);

    public static native int nativeGetIsPlaybackRecording(int n,
                                                          int channel, Object channelPos);

    public static native boolean nativeGetIsSupportBatAnalysis(int handle,
                                                               int channel);

    public static native boolean nativeGetIsSupportDeviceBuzzerEnable(int handle);

    public static native boolean nativeGetIsSupportDeviceBuzzerTask(int handle);

    public static native boolean nativeGetIsSupportDeviceEmailEnable(int handle);

    public static native boolean nativeGetIsSupportDeviceFtpEnable(int handle);

    public static native boolean nativeGetIsSupportDevicePushEnable(int handle);

    public static native boolean nativeGetIsSupportDeviceRecordEnable(int handle);

    public static native boolean nativeGetIsSupportPushTest(int handle);

    public static native int nativeGetIsVideoLoss(int handle, int channel, Object ret);

    public static native int nativeGetIsWifiIPC(int handle, Object ret);

    public static native int nativeGetMobileNetworkCfg(int deviceTCPSessionID);

    public static native int nativeGetNasCfg(int handle);

    public static native int nativeGetNetworkCfg(int handle);

    public static native int nativeGetOnlineNewFwInfo(int handle);

    public static native int nativeGetOnlineUpdateStatus(int handle);

    public static native int nativeGetP2PCfg(int accept);

    public static native int nativeGetP2PDebug(Object info);

    public static native int nativeGetP2PLogs(Object info);

    /**
     * The int comes first under the name i and the Object is named handle. Position, not name,
     * decides what native code receives.
     */
    public static native int nativeGetPTZMode(int i,
                                               Object handle);

    public static native int nativeGetPlaybackState(int handle, int channel,
                                                    Object ret);

    public static native String nativeGetPushSecretCode(int deviceID);

    public static native int nativeGetPushTask(int handle, int channel);

    public static native int nativeGetRFVersion(int handle, Object ret);

    public static native int nativeGetRecordSchedule(int handle,
                                                     int channel);

    /**
     * The non-base RF calls take an index where the base-channel versions take a channel.
     */
    public static native int nativeGetRfAlarmCfg(int handle, int index);

    public static native int nativeGetRfNumbers(int handle);

    public static native int nativeGetSambaInfo(int handle);

    /**
     * The second argument is typed Device, so the compiler enforces its class, unlike the Object
     * holders.
     */
    public static native boolean nativeGetSmarthomeAbility(int handle,
                                                           Device dev);

    public static native int nativeGetSongP2PGetDetail(Object info);

    /**
     * Each FromSDK getter takes handle and channel and returns a boolean, so they can be called in
     * a loop over features with the same two arguments.
     */
    public static native boolean nativeGetSupportAIDetectAreaFromSDK(int handle,
                                                                     int channel);

    public static native boolean nativeGetSupportAISensitivityFromSDK(int handle,
                                                                      int channel);

    public static native boolean nativeGetSupportAIStayTimeFromSDK(int handle,
                                                                   int channel);

    public static native boolean nativeGetSupportAITargetSizeFromSDK(int handle,
                                                                     int channel);

    public static native boolean nativeGetSupportAiDetectConfigFromSDK(int handle,
                                                                       int channel);

    public static native boolean nativeGetSupportAiDogCatFromSDK(int handle,
                                                                 int channel);

    public static native boolean nativeGetSupportAiFaceFromSDK(int handle,
                                                               int channel);

    public static native boolean nativeGetSupportAiFromSDK(int handle, int channel);

    public static native boolean nativeGetSupportAiOtherFromSDK(int handle,
                                                                int channel);

    public static native boolean nativeGetSupportAiPeopleFromSDK(int handle,
                                                                 int channel);

    public static native boolean nativeGetSupportAiTrackFromSDK(int handle,
                                                                int channel);

    public static native boolean nativeGetSupportAiVehicleFromSDK(int handle,
                                                                  int channel);

    public static native boolean nativeGetSupportAlarmVideoMark(int handle);

    /**
     * Support checks come in two shapes: boolean getters and int getters with an Object holder
     * such as this one. They are separate native entry points, so check which shape a feature uses
     * before reading its result.
     */
    public static native int nativeGetSupportAudio(int handle, int channel, Object ret);

    public static native boolean nativeGetSupportAudioAlarmEnable(int handle,
                                                                  int channel);

    public static native boolean nativeGetSupportAudioAlarmSchedule(int handle,
                                                                    int channel);

    public static native boolean nativeGetSupportAudioVolumeCfg(int handle,
                                                                 int channel);

    public static native int nativeGetSupportAutoFocus(int handle, int channel, Object ret);

    public static native boolean nativeGetSupportAutoPt(int handle, int channel);

    public static native int nativeGetSupportAutoUpdate(int handle,
                                                        Object ret);

    public static native int nativeGetSupportCameraMode(int handle,
                                                        int channelID, Object ret);

    public static native boolean nativeGetSupportChannelVersion(int handle);

    public static native boolean nativeGetSupportChinese(int handle);

    public static native boolean nativeGetSupportCloud(int handle);

    public static native boolean nativeGetSupportCloudCfg(int handle);

    public static native boolean
    nativeGetSupportCloudSignatureLoginCfg(int n);

    public static native boolean nativeGetSupportCoverPreview(int handle);

    public static native boolean nativeGetSupportCropSnap(int handle, int channel);

    public static native boolean nativeGetSupportCustomRingtone(int handle,
                                                                 int channel);

    public static native boolean nativeGetSupportDateFormat(int n);

    public static native boolean nativeGetSupportDayNightMode(int handle,
                                                               int channel);

    public static native boolean nativeGetSupportDayNightThreshold(int handle,
                                                                    int channel);

    public static native boolean nativeGetSupportEmailInterval(int handle);

    public static native boolean nativeGetSupportEmailNickName(int n);

    public static native boolean nativeGetSupportEmailTask(int handle);

    public static native int nativeGetSupportExtenStream(int handle,
                int channel, Object ret);

    public static native boolean nativeGetSupportExtenStreamCfg(int handle,
                                                                int channel);

    public static native boolean nativeGetSupportFTP(int handle);

    public static native boolean
    nativeGetSupportFTPExtensionStream(int deviceTCPSessionID);

    public static native boolean nativeGetSupportFTPPicture(int n);

    public static native boolean nativeGetSupportFTPSubStream(int n);

    public static native boolean nativeGetSupportFTPTest(int n);

    public static native boolean nativeGetSupportFloodlight(int handle,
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

    public static native int nativeGetSupportHDD(int handle,
                                                 Object ret);

    public static native int nativeGetSupportIFramePreview(int deviceTCPSessionID,
                                                           Object length);

    public static native int nativeGetSupportIFrameReplay(int n, Object channelPos);

    public static native boolean nativeGetSupportIndicatorLight(int handle,
                                                                 int channel);

    public static native boolean nativeGetSupportInitAP(int handle);

    public static native boolean nativeGetSupportIsp3dnr(int handle, int channel);

    public static native boolean nativeGetSupportIspAntiFlick(int handle,
                                                               int channel);

    public static native boolean nativeGetSupportIspBacklight(int handle,
                                                               int channel);

    public static native boolean nativeGetSupportIspBrightDarkRegulate(int handle,
                                                                       int channel);

    public static native boolean nativeGetSupportIspBrightFromSDK(int handle,
                                                                  int channel);

    public static native boolean nativeGetSupportIspContrastFromSDK(int handle,
                                                                    int channel);

    public static native boolean
    nativeGetSupportIspDayNightThresholdValueConfig(int n, int channel);

    public static native boolean nativeGetSupportIspExposureMode(int handle,
                                                                 int channel);

    public static native boolean
    nativeGetSupportIspFirstFrameStrategy(int n, int channel);

    public static native boolean nativeGetSupportIspFlipFromSDK(int handle,
                                                                int channel);

    public static native boolean nativeGetSupportIspHueFromSDK(int handle,
                                                               int channel);

    public static native boolean nativeGetSupportIspMirror(int handle, int channel);

    public static native boolean nativeGetSupportIspSatruationFromSDK(int handle,
                                                                      int channel);

    public static native boolean nativeGetSupportIspSharpenFromSDK(int handle,
                                                                   int channel);

    public static native boolean nativeGetSupportIspWhiteBalance(int handle,
                                                                 int channel);

    public static native int nativeGetSupportLEDControl(int handle,
                                                        int channel, Object ret);

    public static native boolean nativeGetSupportMD(int handle, int channel);

    public static native boolean nativeGetSupportMDTriggerAudio(int handle,
                                                                int channel);

    public static native boolean
    nativeGetSupportMDTriggerRecord(int n, int channel);

    public static native boolean nativeGetSupportMDWithPIR(int handle, int channel);

    public static native boolean nativeGetSupportMainStreamSnap(int handle,
                                                                int channel);

    public static native boolean
    nativeGetSupportManualRingDown(int n, int channel);

    public static native boolean nativeGetSupportNasBind(int handle);

    public static native boolean
    nativeGetSupportNasBindStatusInfo(int n);

    public static native int nativeGetSupportONVIF(int accept,
                                                   Object handle);

    public static native boolean nativeGetSupportOnly4Directions(int handle,
                                                                  int channel);

    public static native boolean nativeGetSupportOsdPadding(int handle,
                                                            int channel);

    public static native boolean nativeGetSupportOsdWaterMark(int handle,
                                                              int channel);

    public static native int nativeGetSupportOutput(int accept,
                                                    Object channelPos);

    public static native int nativeGetSupportPTSelfTestCfg(int handle,
                                                           int channel, Object ret);

    public static native int nativeGetSupportPTZSetting(int accept,
                                                        Object handle);

    public static native boolean nativeGetSupportPreAudioAlarm(int handle,
                                                               int channel);

    public static native int nativeGetSupportPt(int handle, int channel, Object ret);

    public static native int nativeGetSupportPtzCruise(int handle,
                                                       int channel, Object ret);

    public static native int nativeGetSupportPtzGuard(int handle, int channel, Object ret);

    public static native int nativeGetSupportPtzPreset(int handle,
                                                       int channel, Object ret);

    public static native int nativeGetSupportPtzSpeed(int handle,
                                                      int channel, Object ret);

    public static native int nativeGetSupportPush(int handle,
                                                  Object ret);

    public static native boolean nativeGetSupportPushTask(int handle);

    public static native int nativeGetSupportRF(int handle,
                                                Object ret);

    public static native int nativeGetSupportRTMP(int accept,
                                                  Object channelPos);

    public static native int nativeGetSupportRTSP(int accept,
                                                  Object channelPos);

    public static native boolean nativeGetSupportReboot(int handle);

    public static native boolean nativeGetSupportRecOverWriteCfg(int n);

    public static native boolean nativeGetSupportRecPackDurationCfg(int n);

    public static native boolean
    nativeGetSupportRecPreRecordCfg(int deviceID);

    public static native boolean
    nativeGetSupportRecRecordExtensionCfg(int n);

    public static native boolean
    nativeGetSupportRecRecordExtensionTimeList(int n);

    public static native boolean nativeGetSupportRecSchedule(int handle);

    public static native boolean nativeGetSupportRecSettings(int handle);

    public static native int nativeGetSupportReplay(int handle,
                                                    Object ret);

    public static native boolean nativeGetSupportReplaySpeed(int handle);

    public static native int nativeGetSupportReplaySubStream(int handle,
                                                             Object ret);

    public static native int nativeGetSupportSDCard(int handle,
                                                    Object ret);

    public static native boolean nativeGetSupportSamba(int handle, int channel);

    public static native int nativeGetSupportSeek(int handle,
                                                  Object ret);

    public static native boolean
    nativeGetSupportServerControlStreamType(int n);

    public static native boolean nativeGetSupportShelterCfg(int handle,
                                                            int channel);

    public static native boolean nativeGetSupportShowQrcode(int handle);

    public static native boolean nativeGetSupportSimModule(int handle);

    public static native boolean nativeGetSupportSyncUTCTime(int n);

    public static native int nativeGetSupportTalk(int handle, int channel, Object ret);

    public static native int nativeGetSupportTimeFormat(int handle,
                                                        Object ret);

    public static native boolean nativeGetSupportTimeLapse(int handle, int channel);

    public static native boolean
    nativeGetSupportTimingRecord(int deviceTCPSessionID);

    public static native boolean nativeGetSupportUpgrade(int n);

    public static native int nativeGetSupportVideoLost(int accept,
                                                       Object channelPos);

    public static native boolean nativeGetSupportVideoStandard(int handle);

    public static native int nativeGetSupportWiFiCfg(int handle,
                                                     Object ret);

    public static native int nativeGetSupportWiFiTest(int handle,
                                                      Object ret);


    public static native int nativeGetSupportZoomAndFocus(int handle,
                                                          int channel, Object ret);

    public static native int nativeGetSupportZoomAndFocusSlider(int handle,
                                                                int channel, Object ret);

    public static native boolean nativeGetTimelapseIsDownloading(int n);

    public static native int nativeGetTotalBitrate();


    public static native int nativeGetUserCfg(int deviceTCPSessionID);

    public static native int nativeGetUserVersion(int deviceTCPSessionID);

    /**
     * Takes a uid and a second String before the Object holder; the two Strings are positional and
     * interchangeable at compile time.
     */
    public static native int nativeGetVideoTimeLapseCovers(int n,
                                                           String uid, String timelapse_date_designation, Object length);

    public static native int nativeGetWifiSignal(int handle);

    public static native int nativeGetZoomAndFocusInfo(int handle,
                                                       int channel);

    /**
     * count sits between the two arrays, and Java does not compare it with either array's length.
     * hddNumbers and storageTypes are both int[], so passing them in swapped order compiles.
     */
    public static native int nativeInitHdd(int handle, int[] hddNumbers,
                                           int count, int[] storageTypes);

    /**
     * Returns an int, while nativeJniRelease returns nothing, so release reports no status. Java
     * enforces no order between them and no guard against repeated calls.
     */
    public static native int nativeJniInit();

    public static native void nativeJniRelease();

    public static native int nativeLiveClose(int handle, int channel);

    public static native int nativeLiveMute(int handle, int channel, boolean mute);

    /**
     * streamType is given only when opening. nativeLiveClose takes just handle and channel, and
     * nativeLiveMute adds only a mute flag.
     */
    public static native int nativeLiveOpen(int handle, int channel,
                                            int streamType);

    /**
     * This takes eleven positional parameters. The types alternate, but adjacent
     * Strings (userName, uid and password, address, secondId) can be exchanged without a compile error.
     */
    public static native int nativeModifyDevice(Object thisObj,
                                                int handle, String name, boolean isByUid, int channelCount, String userName, String uid,
                                                int port, String password, String address, String secondId);

    /**
     * inputs and count are passed separately, and Java does not check that count matches
     * inputs.length.
     */
    public static native boolean nativeMp4Merge(String[] inputs,
                                                int count, String output, int frameRate, int frameCount);

    public static native int nativeOnlineUpdate(int handle, boolean checktime);

    /**
     * Each direction, focus, iris, scan and zoom call takes the same handle, channel and speed.
     * Java puts no bound on speed, so any int, negative ones included, reaches native code.
     */
    public static native int nativePTZDown(int handle, int channel, int speed);

    public static native int nativePTZDownLeft(int handle, int channel,
                                               int speed);

    public static native int nativePTZDownRight(int handle, int channel,
                                                int speed);

    public static native int nativePTZFocusFar(int handle, int channel,
                                               int speed);

    public static native int nativePTZFocusNear(int handle, int channel,
                                                int speed);

    public static native int nativePTZIrisClose(int handle, int channel,
                                                int speed);

    public static native int nativePTZIrisOpen(int handle, int channel,
                                               int speed);

    public static native int nativePTZLeft(int handle, int channel, int speed);

    public static native int nativePTZRight(int handle, int channel, int speed);

    public static native int nativePTZScanAuto(int handle, int channel, int speed);

    /**
     * The only PTZ call here without a speed. Java tracks no motion state, so a stop with nothing
     * moving is not prevented.
     */
    public static native int nativePTZStop(int handle, int channel);

    public static native int nativePTZUp(int handle, int channel, int speed);

    public static native int nativePTZUpLeft(int handle, int channel, int speed);

    public static native int nativePTZUpRight(int handle, int channel, int speed);

    public static native int nativePTZZoomIn(int handle, int channel, int speed);

    public static native int nativePTZZoomOut(int handle, int channel, int speed);

    public static native int nativePlaybackClose(int handle, int channel);

    public static native int nativePlaybackMute(int handle, int channel, boolean mute);

    /**
     * Pause, start and stop each take only handle and channel. Java keeps no playback state, so
     * the order in which they run is whatever the caller issues.
     */
    public static native int nativePlaybackPause(int handle, int channel);

    /**
     * Five date-time fields end at minute with no second field, unlike the six-field groups used
     * by the searches. All are plain ints with no range checks.
     */
    public static native int nativePlaybackSeek(int handle, int channel,
                                                int year, int month, int day, int hour,
                                                int minute);

    public static native int nativePlaybackStart(int handle, int channel);

    public static native int nativePlaybackStop(int handle, int channel);

    /**
     * The date range follows the same twelve-int layout, start fields before end fields, with no
     * Java-side validation. The trailing int after endSecond is positional as well.
     */
    public static native int nativeRecordFilesSearch(int handle, int channel,
                                                     String baseChannelUid, int streamType, int startYear, int startMonth,
                                                     int startDay, int startHour, int startMinute, int startSecond,
                                                     int endYear, int endMonth, int endDay, int endHour, int endMinute,
                                                     int endSecond, int sequence);

    public static native int nativeReleaseRemoteExtensionInfo(int addressID);

    public static native int nativeRemoteBindCloud(int handle,
                                                   String token);

    public static native int nativeRemoteConfigState(int n, int channel, int state);

    /**
     * x, y and path are positional, and Java performs no range check on the coordinates.
     */
    public static native int nativeRemoteCropSnap(int handle, int channel,
                                                  int x, int y, String path);

    /**
     * Cruise invoke and stop take no cruise index; they act on handle and channel alone.
     */
    public static native int nativeRemoteCruiseInvoke(int handle, int channel);

    public static native int nativeRemoteCruiseStop(int handle, int channel);

    public static native int nativeRemoteGetAiCfg(int handle, int channel);

    public static native int nativeRemoteGetAutoRebootCfg(int n);

    public static native int nativeRemoteGetBatteryAnalysis(int handle,
                                                            int channel);

    public static native int nativeRemoteGetBatteryInfo(int handle, int channel);

    public static native int nativeRemoteGetBuzzerEnable(int n);

    public static native int nativeRemoteGetBuzzerTask(int handle, int channel);

    public static native int nativeRemoteGetCameraCfg(int handle, int channel);

    public static native int nativeRemoteGetChannelVersionInfo(int handle,
                                                               int channel);

    public static native int nativeRemoteGetCloudCfg(int handle);

    public static native int nativeRemoteGetCloudInfo(int deviceTCPSessionID);

    public static native int nativeRemoteGetCropCfg(int handle, int channel);

    public static native int nativeRemoteGetCruises(int handle, int channel);

    public static native int nativeRemoteGetDefaultIspCfg(int handle,
                                                          int channel);

    public static native int nativeRemoteGetEmailEnable(int deviceTCPSessionID);

    public static native int nativeRemoteGetEncCfg(int handle, int channel);

    public static native int nativeRemoteGetFtpEnable(int deviceTCPSessionID);

    public static native int nativeRemoteGetGuard(int handle, int channel);

    public static native int nativeRemoteGetHDDCfg(int deviceTCPSessionID);

    public static native int nativeRemoteGetIspCfg(int handle, int channel);

    public static native int nativeRemoteGetLedState(int handle, int channel);

    public static native int nativeRemoteGetMailCfg(int deviceTCPSessionID);

    public static native int nativeRemoteGetMotionCfg(int handle, int channel);

    public static native int nativeRemoteGetOsdCfg(int handle, int channel);

    public static native int nativeRemoteGetPTSelfTestCfg(int handle,
                                                          int channel);

    public static native int nativeRemoteGetPresets(int handle, int channel);

    public static native int nativeRemoteGetPushEnable(int deviceTCPSessionID);

    /**
     * Fifteen parameters: handle, channel, a uid String, then twelve ints for start and end. The
     * abbreviated names still follow year, month, day, hour, minute, second order.
     */
    public static native int nativeRemoteGetRecFileDaysByChannel(int handle,
                                                                 int channel, String uid, int startYear, int startMon,
                                                                 int startDay, int startHour, int startMin, int startSec,
                                                                 int endYear, int endMon, int endDay, int endHour,
                                                                 int endMin, int endSec);

    public static native int nativeRemoteGetRecordEnable(int deviceTCPSessionID);

    public static native int nativeRemoteGetRecordGenCfg(int deviceTCPSessionID);

    public static native int nativeRemoteGetRingtoneAbility(int handle,
                                                            int channel);

    public static native int nativeRemoteGetRingtoneCfg(int handle, int channel);

    public static native int nativeRemoteGetRingtoneFileInfo(int handle,
                                                             int channel);

    public static native int nativeRemoteGetShelter(int handle, int channel);

    public static native int nativeRemoteGetSignatureLoginCfg(int deviceTCPSessionID);


    public static native int nativeRemoteGetSimModuleInfo(int deviceTCPSessionID);

    public static native int nativeRemoteGetSysGeneralCfg(int handle);

    public static native int nativeRemoteGetVersionInfo(int deviceTCPSessionID);

    /**
     * sourceFile and saveAs are adjacent Strings, so passing them reversed compiles.
     */
    public static native int nativeRemoteImportRingtone(int handle, int channel,
                                                        String sourceFile, String saveAs);

    public static native int nativeRemoteManualAlarm(int handle, int channel);

    public static native int nativeRemoteMuteAlarmAudio(int handle, int channel,
                                                        boolean mute);

    /**
     * Four consecutive Strings follow the device int, and all are interchangeable at compile time.
     */
    public static native int nativeRemoteNasBind(int deviceTCPSessionID,
                                                 String baseUid, String baseName, String userName, String password);

    public static native int nativeRemotePresetInvoke(int handle, int channel,
                                                      int index);

    /**
     * token, pushType and appName are three adjacent Strings, matched by position only.
     */
    public static native int nativeRemotePushOpen(int deviceTCPSessionID,
                                                  String token, String pushType, String appName);

    public static native int nativeRemotePushTest(int deviceTCPSessionID);

    public static native int nativeRemoteReboot(int handle);

    public static native int nativeRemoteRemovePreset(int handle, int channel,
                                                      int index);

    public static native int nativeRemoteSaveRingtone(int handle, int channel);

    /**
     * validField is the only String; the five ints after it are positional with no Java range
     * checks.
     */
    public static native int nativeRemoteSetAiCfgJni(int handle,
                                                     int channelID, String validField, int oldDogCat, int smartTrackVersion,
                                                     int fall, int baby, int smartTrackPt);

    /**
     * Twenty-five positional parameters. The first eight match nativeRemoteSetIspCfg in type: int,
     * int, long, int, three booleans, int. Next come four longs, then an int and two longs, a lone
     * int, and three more groups of one int followed by two longs. Java widens int to long
     * silently, so an int placed in a long slot still compiles, while a long in an int slot does
     * not; only some misorderings are caught.
     */
    public static native int nativeRemoteSetAllIspCfg(int handle, int channel,
                                                      long brightness, int antiFlicker, boolean isAdvanced,
                                                      boolean isMirror, boolean isFlip, int audioType, long gainMax,
                                                      long gainMin, long shutterMax, long shutterMin, int backlightType, long blcTarget, long drcTarget,
                                                      int dayNightMode, int colorAuto, long colorLight, long colorDark, int blackAuto, long blackLight, long blackDark,
                                                      int whiteAuto, long whiteLight, long whiteDark);

    public static native int nativeRemoteSetAntiFlicker(int handle, int channel,
                                                        int value);

    /**
     * The Remote task setters such as this take only an enable boolean, while nativeSetAudioTask
     * also passes an int[] time table.
     */
    public static native int nativeRemoteSetAudioTask(int handle, int channel,
                                                      boolean enable);

    /**
     * enable is an int here, as in the FTP, push, email and record enable setters, rather than a
     * boolean. Callers must convert true and false themselves.
     */
    public static native int nativeRemoteSetBuzzerEnable(int handle, int enable);

    public static native int nativeRemoteSetCameraCfg(int handle,
                                                      int channelID, int cameraMode);

    /**
     * streams is an int[] passed without a separate count.
     */
    public static native int nativeRemoteSetCloudCfg(int handle, int[] streams,
                                                     boolean isAutoUpload);

    /**
     * Eight ints: handle, channel, minX, minY, width, height, videoWidth and videoHeight. Java
     * does not check that the region fits the video size. For example, minX 100 plus width 1900
     * gives 2000, which exceeds a videoWidth of 1920 and still passes through.
     */
    public static native int nativeRemoteSetCropCfg(int handle, int channel,
                                                    int minX, int minY, int width,
                                                    int height, int videoWidth, int videoHeight);

    /**
     * handle : device.
     * channel 通道号.
     * presets[] 配置的预置位.
     * speeds[] 配置的预置位的速度.
     * times[] 配置的预置位的等待时长.
     * PresetsNums 配置的预设点的数量.
     */
    public static native int nativeRemoteSetCruises(int handle, int channel,
                                                    int[] presets, int[] times, int[] speeds, String name,
                                                    int PresetsNums);

    /**
     * Fifteen ints: handle, enable, offset, then a start group and an end group of six each, in
     * month, week, weekday, hour, minute, second order. This differs from the year, month, day
     * layout of the search calls, so code that fills one cannot be reused for the other.
     */
    public static native int nativeRemoteSetDst(int handle,
                                                int enable, int offset, int startMonth, int startWeek,
                                                int startWeekDay, int startHour, int startMinute, int startSecond,
                                                int endMonth, int endWeek, int endWeekDay, int endHour, int endMinute,
                                                int endSecond);

    public static native int nativeRemoteSetEmailEnable(int deviceTCPSessionID,
                                                        int enable);

    public static native int nativeRemoteSetEmailTask(int handle, int channel, boolean enable);

    /**
     * Twenty parameters, matched only by position and type. After handle and channel come three
     * groups of six with the same type shape: boolean, int, long, long, int, int. Shifting a group
     * by one slot puts a boolean where an int is expected and fails to compile. Swapping two whole
     * groups compiles.
     */
    public static native int nativeRemoteSetEncCfg(int handle, int channel,
                                                   boolean length, int isDownloaded, long callID, long isSucc2,
                                                   int flag, int audioType, boolean flag5, int theaCallBackMethodAddress,
                                                   long theaCallBackMethodAddress2, long length2, int length3, int flag4,
                                                   boolean curdate5, int width2, long curdate3,
                                                   long height2, int picPrefix, int rawResolution);

    public static native int nativeRemoteSetFirstFrameStrategy(int handle,
                                                               int channel, int strategy);

    public static native int nativeRemoteSetFtpEnable(int handle, int enable);

    /**
     * Start and stop positions arrive as four ints. Java checks neither their order nor their
     * range.
     */
    public static native int nativeRemoteSetGuard(int handle, int channel,
                                                  int startPosX, int startPosY, int stopPosX, int stopPosY);

    /**
     * Ten parameters; the first eight share their types with nativeRemoteSetAllIspCfg. Then come
     * two ints, gainLevel and shutterLevel, where the longer call has four longs.
     */
    public static native int nativeRemoteSetIspCfg(int handle, int channel,
                                                   long brightness, int antiFlicker, boolean length,
                                                   boolean isMirror, boolean isFlip, int audioType, int gainLevel,
                                                   int shutterLevel);

    /**
     * dayNightMode is a long here but an int in nativeRemoteSetAllIspCfg. An int argument widens
     * to long without a cast, so the same variable works for both calls.
     */
    public static native int nativeRemoteSetIspDayNightMode(int handle,
                                                            int channel, long dayNightMode);

    /**
     * After handle and channel come three ints, all positional.
     */
    public static native int nativeRemoteSetLedState(int handle, int channel,
                                                     int theaCallBackMethodAddress, int length, int callID);

    /**
     * Eighteen parameters: handle and channel, two booleans, an int, eight int[] arrays, one
     * byte[], three booleans and a final int. The eight int[] arrays are interchangeable at
     * compile time and are passed without lengths, so nothing here ties their sizes to each other.
     */
    public static native int nativeRemoteSetMotionCfg(int handle, int channel,
                                                      boolean enable, boolean length, int theaCallBackMethodAddress,
                                                      int[] arr, int[] arr2, int[] arr3, int[] arr4, int[] arr5,
                                                      int[] arr6, int[] arr7, int[] arr8, byte[] arr9, boolean flag,
                                                      boolean flag2, boolean flag4, int flag3);

    /**
     * blockStatus is a boolean[] here and an int[] in nativeRemoteSetShelter, so the two zone
     * setters cannot share one array.
     */
    public static native int nativeRemoteSetMotionZone(int handle, int channel,
                                                       boolean[] blockStatus);

    /**
     * Nine parameters: handle, channel and a byte[], then boolean, int, boolean, int, boolean,
     * boolean. Booleans and ints do not convert into each other, so a one-slot shift fails to
     * compile, but swapping the last two booleans does not.
     */
    public static native int nativeRemoteSetOsdCfg(int handle, int channel,
                                                   byte[] temp, boolean callID, int temp2, boolean length,
                                                   int audioType, boolean flag, boolean isAlarm);

    /**
     * channel comes last here, after enable, while most calls put channel second.
     */
    public static native int nativeRemoteSetPreRecordOnly(int n,
                                                          boolean enable, int channel);

    /**
     * Takes an index and a name. Invoke and remove take only the index, so the caller must use the
     * same index value across all three.
     */
    public static native int nativeRemoteSetPreset(int handle, int channel,
                                                   int index, String name);

    public static native int nativeRemoteSetPushEnable(int handle, int enable);

    public static native int nativeRemoteSetRecordEnable(int deviceTCPSessionID,
                                                         int enable);

    /**
     * After the leading int come three ints and a boolean. Only the boolean slot rejects a shifted
     * argument.
     */
    public static native int nativeRemoteSetRecordGenCfg(int n, int single_type_cnt,
                                                         int theaCallBackMethodAddress, int length, boolean callID);

    public static native int nativeRemoteSetRecordOverWriteOnly(int n,
                                                                int channel, int overtimeRec);

    /**
     * Takes only a boolean, while nativeSetRecordSchedule also takes an int[] of times.
     */
    public static native int nativeRemoteSetRecordSchedule(int handle, int channel, boolean enable);

    /**
     * 设置振铃配置.
     */
    public static native int nativeRemoteSetRingtoneCfg(int handle, int channel,
                                                        int timeout, int ringtoneSelect, int volume, int preAlarm);

    public static native int nativeRemoteSetShelter(int handle, int channel,
                                                    int[] blockStatus);

    public static native int nativeRemoteSetSignatureLoginCfg(int handle, boolean isOpen);

    public static native int nativeRemoteSetSimModuleInfo(int deviceTCPSessionID,
                                                          String authCode);

    /**
     * Thirty-two parameters: five ints, the taskId and property Strings, four ints, the twelve
     * start and end ints, seven parallel int[] arrays, then isOverwrite and the boolean isCheck.
     * No count accompanies the arrays, so Java does not require them to share a length; seven
     * entries in isValids and six in startHours still compile and pass through.
     */
    public static native int nativeRemoteSetTimelapseCfg(int handle, int channel,
                                                         int number, int isEnable, int type,
                                                         String taskId, String property, int streamType, int frameRate, int interval,
                                                         int isNeverEnd, int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSecond, int endYear, int endMonth,
                                                         int endDay, int endHour, int endMinute, int endSecond, int[] isValids, int[] startHours, int[] startMins,
                                                         int[] startSecs, int[] endHours, int[] endMins, int[] endSecs, int isOverwrite,
                                                         boolean isCheck);

    public static native int nativeRemoteSnap(int n, int channel,
                                              String theaCallBackMethodAddress);

    /**
     * The alarm-report start and stop calls take only the leading int.
     */
    public static native int nativeRemoteStartAlarmReport(int n);

    public static native int nativeRemoteStartPTSelfTestCfg(int handle,
                                                            int channel);

    public static native int nativeRemoteStopAlarmReport(int n);

    public static native int nativeRemoteSyncUtcTime(int n, long callID);

    public static native int nativeRemoteTestManualRingDown(int handle,
                                                            int channel);

    public static native int nativeRemoteTestPreAlarm(int handle, int channel);

    /**
     * nativeRemoveDevice takes a device int, while nativeRemoveAllDevices takes none.
     */
    public static native int nativeRemoveAllDevices();

    public static native int nativeRemoveDevice(int handle);

    /**
     * Takes only an Object, like nativeDeviceSearchOnce.
     */
    public static native int nativeRemoveForceSearchDeviceCallback(Object searchObject);

    public static native int nativeSetAbilityAbout(int portSoapToDevice, boolean ip, boolean list);

    /**
     * After handle and channel come three ints, four floats, two ints and a boolean[]. An int
     * passed into a float slot widens without a cast and may round: 16777217 becomes 16777216.0f,
     * because a float holds only 24 bits of precision.
     */
    public static native int nativeSetAiDetectConfig(int handle, int channel,
                                                     int theaCallBackMethodAddress, int length, int callID,
                                                     float flag, float Size, float addressID, float x, int q,
                                                     int flag2, boolean[] t);

    /**
     * startFlag and endFlag are ints next to areaType, and areas carries no separate length. Java
     * does not relate the flags to the array size.
     */
    public static native int nativeSetAlarmAreas(int handle, int channel,
                                                 int areaType, int startFlag, int endFlag,
                                                 boolean[] areas);

    public static native int nativeSetAudioTask(int handle, int channel,
                                                boolean enable, int[] timeTable);

    public static native int nativeSetAutoUpdateState(int handle, boolean enable);

    /**
     * Twelve parameters. The four booleans isAudible, isPush, isEmail and isRecord sit side by
     * side, so reordering them compiles and silently changes which option is set. timeTable is
     * passed without a length.
     */
    public static native int nativeSetBaseChannelRfAlarmCfg(int handle,
                                                            int channel, boolean isAll, int rfId, boolean isEnable,
                                                            int invalid, boolean isAudible, boolean isPush, boolean isEmail,
                                                            boolean isRecord, int[] timeTable, int sensitivity);

    /**
     * Adds a channel and an extra int before enable; nativeSetRfAlarmStatus takes only an index
     * and a boolean.
     */
    public static native int nativeSetBaseChannelRfAlarmStatus(int n,
                                                               int chnNo, int theaCallBackMethodAddress,
                                                               boolean enable);


    /**
     * The times array is passed without a count, and Java checks nothing about its size.
     */
    public static native int nativeSetBuzzerSchedule(int handle, int channel,
                                                     boolean enable, int[] times);

    /**
     * This class holds no reference to thisObj. The caller keeps whatever it needs and later calls
     * nativeDeleteChannelObj with the same two ints.
     */
    public static native int nativeSetChannelObj(int handle, int channel,
                                                 Object thisObj);

    public static native int nativeSetChannelPlaybackFrameObj(int handle,
                                                              int channel, Object obj);

    public static native int nativeSetChannelPreviewFrameObj(int handle,
                                                             int channel, Object obj);

    /**
     * begin and end are plain ints, and Java does not check that begin is at most end.
     */
    public static native int nativeSetDayNightThreshold(int handle, int channel,
                                                        int autoMode, int begin, int end);

    /**
     * Fourteen parameters. address, password and the three receivers form a run of five Strings in
     * which any swap compiles. isTest is a boolean placed between interval and attachFormat, and
     * senderNickname comes last.
     */
    public static native int nativeSetDeviceEmailInfos(int handle,
                                                       boolean isSSL, String smtpServer, int smtpPort, String address,
                                                       String password, String receiver1, String receiver2,
                                                       String receiver3, int attachType, int interval, boolean isTest,
                                                       int attachFormat, String senderNickname);

    /**
     * These setters take a boolean, while nativeGetSupportIFramePreview and
     * nativeGetSupportIFrameReplay return an int and take an Object holder.
     */
    public static native int nativeSetDeviceIFramePreview(int accept,
                                                          boolean enable);

    public static native int nativeSetDeviceIFrameReplay(int accept,
                                                         boolean enable);

    public static native int nativeSetDeviceMaxReconnectCount(int accept,
                                                              int channel);

    public static native int nativeSetDeviceName(int handle,
                                                 String deviceName);

    public static native int nativeSetDeviceNeedAutoOpen(int n, boolean enable);

    public static native int nativeSetDeviceObj(int deviceTCPSessionID,
                                                Object obj);

    public static native int nativeSetDeviceTest(int n, String devEseeID,
                                                 String devName);

    /**
     * The short form passes ssid, password and reserved. The longer form inserts mode,
     * channelIndex, authMode and encryptType as ints between password and reserved.
     */
    public static native int nativeSetDeviceWifiInfo(int handle,
                                          String ssid, String password, String reserved);

    public static native int nativeSetDeviceWifiInfoAllParam(int handle, String ssid, String password,
                                                             int mode, int channelIndex, int authMode, int encryptType, String reserved);

    /**
     * The four arm setters take only the device int; the mode is chosen by which method is called,
     * not by an argument.
     */
    public static native int nativeSetDisarm(int handle);

    /**
     * Same shape as nativeSetAudioTask, nativeSetFtpTask and nativeSetPushTask: handle, channel,
     * enable and an int[] time table with no count.
     */
    public static native int nativeSetEmailTask(int handle, int channel, boolean enable, int[] timeTable);

    public static native int nativeSetFloodlightManual(int handle, int channel,
                                                       boolean isOpen);

    /**
     * Thirteen ints: handle, channel, isEnabled, isAllDay, enableEveryDay, seven day values from
     * mon to sun, and duration. The day flags are ints, not booleans, so Java accepts any value in
     * them.
     */
    public static native int nativeSetFloodlightTask(int handle, int channel,
                                                     int isEnabled, int isAllDay, int enableEveryDay, int mon,
                                                     int tue, int wed, int thu, int fri, int sat, int sun,
                                                     int duration);

    /**
     * Eleven parameters, the same list that nativeTestFtpConfig takes, so one set of values can
     * feed both. server, userName, password and remoteDir are four adjacent Strings.
     */
    public static native int nativeSetFtpConfig(int handle, String server,
                                                String userName, String password, String remoteDir, int port,
                                                boolean isAnonymous, int streamType, int interval, int transportMode, int fileLength);

    public static native int nativeSetFtpTask(int handle, int channel, boolean enable, int[] timeTable);

    public static native int nativeSetHomeArm(int handle);

    /**
     * This call, nativeSetNetworkType and nativeSetUseHardwareDecoder carry no device int, so
     * nothing in this interface scopes their effect to a device.
     */
    public static native int nativeSetIsAppInBackground(boolean isAppInBackground);

    /**
     * isUseNas and streamType are both ints. nativeSetSambaInfo likewise uses an int isUseSamba
     * instead of a boolean.
     */
    public static native int nativeSetNasCfg(int handle, int isUseNas, int streamType);

    public static native int nativeSetNetworkType(int type);

    public static native int nativeSetOutArm(int handle);

    public static native int nativeSetPushTask(int handle, int channel, boolean enable, int[] timeTable);

    /**
     * Sets only the flag, without the time table that nativeSetPushTask carries.
     */
    public static native int nativeSetPushTaskOnlySetEnable(int handle,
                                                 int channel, boolean enable);

    /**
     * Takes no arguments and returns an int, like nativeJniInit.
     */
    public static native int nativeSetRecordCallback();

    /**
     * dir is a String and the other two are longs, so int arguments widen into them without a
     * cast.
     */
    public static native int nativeSetRecordFolder(String dir, long nAddrSubMask,
                                                   long DNSPort);

    public static native int nativeSetRecordSchedule(int handle,
                                                     int channel, boolean dayOfWeek, int[] times);

    /**
     * Thirteen parameters, close to nativeSetBaseChannelRfAlarmCfg but with no channel, isCopyTo
     * in place of isAll, two sensitivity ints instead of one, and a trailing boolean. The same
     * four adjacent booleans appear here and are just as easy to reorder.
     */
    public static native int nativeSetRfAlarmCfg(int handle, boolean isCopyTo,
                                                 int rfId, boolean isEnable, int invalid, boolean isAudio, boolean isPush,
                                                 boolean isEmail, boolean isRecord, int[] timeTable, int sensitivityMode,
                                                 int sensitivityValue, boolean isReduceFalseAlarm);

    public static native int nativeSetRfAlarmStatus(int handle, int index,
                                                    boolean isEnable);

    public static native int nativeSetSambaInfo(int handle, int isUseSamba);

    public static native int nativeSetSleepArm(int handle);

    public static native int nativeSetStandard(int handle, int standard);

    /**
     * The eleven int parameters are positional, and only deviceName differs in type.
     */
    public static native int nativeSetSysGeneralCfg(int handle, int norm,
                                                    int timezone, int dateFormat, int timeFormat, int year, int month,
                                                    int day, int hour, int minute, int second, String deviceName);

    /**
     * This takes thirteen ints plus one String, all positional. The two trailing ints come after
     * deviceName, not before it.
     */
    public static native int nativeSetSysGeneralCfgAllParam(int handle, int norm,
                                                            int timezone, int dateFormat, int timeFormat, int year, int month, int day, int hour,
                                                            int minute, int second, String deviceName, int deviceId, int language);

    public static native int nativeSetUseHardwareDecoder(boolean isUse);

    /**
     * Four parallel arrays, two String[] and two int[], with no count parameter. Java does not
     * check that they share a length, and userNames and passwords can be swapped without a compile
     * error.
     */
    public static native int nativeSetUserCfg(int handle,
                                              String[] userNames, String[] passwords, int[] encType, int[] priorities);

    public static native int nativeSongP2PDeviceSearchOnce(Object thisObj);

    /**
     * The loop takes a duration int and an Object. nativeStopDeviceSearchLoop takes nothing, so it
     * cannot name a particular loop.
     */
    public static native int nativeStartDeviceSearchLoop(int duration,
                                                         Object searchObject);

    /**
     * Auto-open starts with an interval and stops through nativeStopDevicesAutoOpen, which takes
     * only an isShutdown flag.
     */
    public static native int nativeStartDevicesAutoOpen(int interval);

    /**
     * Eighteen parameters: handle, channel, three Strings (baseChannelUid, reserved,
     * downloadPath), isSubStream, then the twelve start and end ints.
     */
    public static native int nativeStartDownloadByTime(int handle,
                                                       int channel, String baseChannelUid, String reserved, String downloadPath,
                                                       boolean isSubStream, int startYear, int startMon, int startDay,
                                                       int startHour, int startMin, int startSec, int endYear,
                                                       int endMon, int endDay, int endHour, int endMin, int endSec);

    /**
     * Start and stop for live and playback recording each take only handle and channel. Java
     * tracks no recording state, so a stop without a start is not blocked here.
     */
    public static native int nativeStartLiveRecord(int handle, int channel);

    public static native int nativeStartPlaybackRecord(int handle, int channel);

    /**
     * One call covers both zoom and focus through the isZoom flag, and direction is an unchecked
     * int. Compare the separate nativePTZZoomIn, nativePTZZoomOut, nativePTZFocusNear and
     * nativePTZFocusFar calls.
     */
    public static native int nativeStartZoomFocus(int handle, int channel,
                                                  boolean isZoom, int direction);

    public static native int nativeStopDeviceSearchLoop();

    public static native int nativeStopDevicesAutoOpen(boolean isShutdown);

    /**
     * Returns a byte array where the other stop calls return an int or a boolean.
     */
    public static native byte[] nativeStopDownload(int handle);

    public static native int nativeStopLiveRecord(int handle, int channel);

    public static native int nativeStopPlaybackRecord(int handle, int channel);

    /**
     * Two time-lapse download stops exist: this one returns an int for a device int, and
     * stopDownloadTimelapse returns a boolean for an int named fd.
     */
    public static native int nativeStopTimeLapseDownLoad(int handle);

    /**
     * Parameter list is identical to nativeSetFtpConfig, position for position.
     */
    public static native int nativeTestFtpConfig(int handle, String server,
                                                 String userName, String password, String remoteDir,
                                                 int port, boolean isAnonymous, int streamType, int interval,
                                                 int transportMode, int fileLength);

    /**
     * Pages a search by index and count, using the searchHandle that is also passed to
     * nativeCloseTimeLapsePhotoFileSearch. Java keeps none of these values between calls.
     */
    public static native int nativeTimeLapsePhotoFileSearch(int handle,
                                                            int channel, String uid, String taskId,
                                                            int index, int searchHandle, int count);

    /**
     * Seventeen parameters: handle, channel, the uid and taskId Strings, the twelve start and end
     * ints, then fileStartNum. nativeTimeLapseVideoFileSearch takes the same list.
     */
    public static native int nativeTimeLapsePhotoFileSearchOpen(int handle,
                                                                int channel, String uid, String taskId,
                                                                int startYear, int startMonth, int startDay, int startHour,
                                                                int startMinute, int startSecond, int endYear, int endMonth,
                                                                int endDay, int endHour, int endMinute, int endSecond, int fileStartNum);

    public static native int nativeTimeLapseVideoFileSearch(int handle,
                                                            int channel, String uid, String taskId, int startYear, int startMonth,
                                                            int startDay, int startHour, int startMinute, int startSecond,
                                                            int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond, int fileStartNum);

    /**
     * Here the start time is a single String instead of separate int fields, and isTimeZone is a
     * boolean at the end.
     */
    public static native int nativeTimelapseDateSearch(int handle, int channel,
                                                       String uid, String taskId, String startTime, boolean isTimeZone);

    public static native int nativeTimelapseTaskSearch(int handle, int channel, String port);

    /**
     * Four adjacent Strings follow handle and index, and any reordering of them compiles.
     */
    public static native int nativeUnBindInfo(int handle, int index,
                                               String cameraName, String cameraUid, String userName, String password);

    /**
     * fileSize is a long, so values above 2147483647, the int maximum, can be passed. Java neither
     * opens nor checks filePath.
     */
    public static native int nativeUpgradeFirmware(int handle,
                                                   String filePath, long fileSize);

    /**
     * Same parameters as nativeSetDeviceWifiInfoAllParam without the trailing reserved String.
     */
    public static native int nativeWifiTestAllParam(int handle, String ssid, String password,
                                                    int mode, int channelIndex, int authMode, int encryptType);


    /**
     * Takes a uid String and returns a byte array rather than a String.
     */
    public static native byte[] nativeXCUID2SongUID(String uid);

    /**
     * The three buffers are typed Object, so the compiler accepts any reference. width and height
     * are ints with no Java check against the buffer sizes.
     */
    public static native int nativeYUV420TORGB32(int yuvType,
                                                 int width, int height, Object picLine, Object uvBuffer,
                                                 Object outBuffer);

    public static native boolean stopDownloadTimelapse(int fd);

    // Native libraries backing the declarations above.
    static {
        // Each call maps the bare name to a platform file name (lib prefix and .so suffix on
        // Android) and loads it. The loads run in this order during class initialization, and an
        // UnsatisfiedLinkError from any of them skips the rest. That error is itself an Error, so
        // it propagates as is, and later uses of the class throw NoClassDefFoundError.
        System.loadLibrary("p2pc");
        System.loadLibrary("BCP2P_API");
        System.loadLibrary("IOTCAPIs");
        System.loadLibrary("RDTAPIs");
        System.loadLibrary("SCSDK");
        // JniAPI loads last, once the five libraries above are already in the process. Calling a
        // native method before its library is loaded would fail with UnsatisfiedLinkError, but
        // this initializer always completes before any method here can run.
        System.loadLibrary("JniAPI");
    }
}
