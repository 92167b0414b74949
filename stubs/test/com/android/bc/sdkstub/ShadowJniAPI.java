// Stand-in for the device SDK (test scope): a Robolectric shadow of com.android.bc.api.JniAPI that
// answers every native of the SDK. Devices, logins, settings, searches, preview frames, talk and
// PTZ are served by a small simulated SDK (SimSdk) from the devices named in the settings file
// (SimDeviceList); remote "get" commands answer through the callbacks the app registered, "set"
// commands change the simulated device and answer OK. Natives with no meaning here return success
// and do nothing. No native throws.
package com.android.bc.sdkstub;

import android.util.Log;

import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniRetData;
import com.android.bc.devicemanager.Device;
import com.android.bc.playback.GetPlaybackCoversCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@Implements(className = "com.android.bc.api.JniAPI")
public class ShadowJniAPI {
    private static final String TAG = "ShadowJniAPI";

    /** BC_P2P_TYPE_E: the UIDs here are of the SDK's own kind, or SONG for a QR-setup one. */
    private static final int P2P_TYPE_UNKNOWN = -1;
    private static final int P2P_TYPE_BC = 2;
    private static final int P2P_TYPE_SONG = 3;

    /** The cloud's answer, and the bind's, for a camera bound to another account. */
    private static final int RSP_BOUND_BY_OTHER_USER = 12306;

    /**
     * Forgets the added devices and what commands changed. Each test starts afresh by itself;
     * this is for a test that wants to start again within itself.
     */
    public static void reset() {
        SimSdk.reset();
    }

    private static SimSdk sim() {
        return SimSdk.get();
    }

    /*********************************** helpers ***********************************/

    private static void putInt(Object ret, int value) {
        if (ret instanceof JniRetData) {
            ((JniRetData) ret).setIntValue(value);
        }
    }

    private static void putBool(Object ret, boolean value) {
        if (ret instanceof JniRetData) {
            ((JniRetData) ret).setBoolValue(value);
        }
    }

    private static void putString(Object ret, String value) {
        if (ret instanceof JniRetData) {
            ((JniRetData) ret).setStringValue(value);
        }
    }

    /** Whether the device behind the handle has the ability (see SimDevice.hasAbility). */
    private static boolean hasAbility(int handle, String ability) {
        SimDevice device = sim().getKnownDevice(handle);
        return device != null && device.hasAbility(ability);
    }

    private static boolean hasChannelAbility(int handle, int channel, String ability) {
        SimDevice device = sim().getKnownDevice(handle);
        return device != null && channel >= 0 && channel < device.channelCount && device.hasAbility(ability);
    }

    /** A support query that answers in a JniRetData: -1 for an unknown handle. */
    private static int supportInto(int handle, String ability, Object ret) {
        SimDevice device = sim().getKnownDevice(handle);
        if (device == null) {
            putBool(ret, false);
            return SimSdk.ERROR_RESULT;
        }
        putBool(ret, device.hasAbility(ability));
        return 0;
    }

    private static int supportInto(int handle, int channel, String ability, Object ret) {
        SimDevice device = sim().getKnownDevice(handle);
        if (device == null || channel < 0 || channel >= device.channelCount) {
            putBool(ret, false);
            return SimSdk.ERROR_RESULT;
        }
        putBool(ret, device.hasAbility(ability));
        return 0;
    }

    private static int get(int handle, int channel, BC_CMD_E cmd) {
        return sim().requestGet(handle, channel, cmd);
    }

    private static int set(int handle, int channel, BC_CMD_E setCmd, BC_CMD_E getCmd, SimSdk.ValuesChange change,
                           Object... arguments) {
        return sim().requestSet(handle, channel, setCmd, getCmd, 0, change, arguments);
    }

    private static int action(int handle, int channel, BC_CMD_E cmd) {
        return sim().requestAction(handle, channel, cmd, 0);
    }

    private static boolean isOpen(int handle) {
        return sim().getOpenDevice(handle) != null;
    }

    private static String notNull(String text) {
        return text == null ? "" : text;
    }

    /*********************************** SDK, callbacks, devices ***********************************/

    @Implementation
    protected static int nativeJniInit() {
        sim();
        return 0;
    }

    @Implementation
    protected static void nativeJniRelease() {
        sim().stopSearchLoop();
    }

    @Implementation
    protected static int nativeAddCallBackMethod(int cmd, Class<?> callbackClass, String methodName,
                                                 String methodSignature) {
        return sim().addCallBackMethod(cmd, callbackClass, methodName, methodSignature);
    }

    @Implementation
    protected static int nativeAddDevice(Object thisObj, String name, boolean isByUid, int channelCount,
                                         String userName, String uid, int port, String password, String address,
                                         String secondId) {
        return sim().addDevice(thisObj, name, isByUid, channelCount, userName, uid, port, password, address);
    }

    @Implementation
    protected static int nativeModifyDevice(Object thisObj, int handle, String name, boolean isByUid,
                                            int channelCount, String userName, String uid, int port,
                                            String password, String address, String secondId) {
        return sim().modifyDevice(thisObj, handle, name, isByUid, userName, uid, port, password, address);
    }

    @Implementation
    protected static int nativeRemoveDevice(int handle) {
        return sim().removeDevice(handle);
    }

    @Implementation
    protected static int nativeRemoveAllDevices() {
        return sim().removeAllDevices();
    }

    @Implementation
    protected static int nativeGetDeviceCount() {
        return sim().getDeviceCount();
    }

    @Implementation
    protected static int nativeSetDeviceObj(int handle, Object obj) {
        return sim().setDeviceObject(handle, obj);
    }

    @Implementation
    protected static int nativeDeleteDeviceObj(int handle) {
        return sim().setDeviceObject(handle, null);
    }

    @Implementation
    protected static int nativeSetChannelObj(int handle, int channel, Object thisObj) {
        return sim().setChannelObject(handle, channel, thisObj);
    }

    @Implementation
    protected static int nativeDeleteChannelObj(int handle, int channel) {
        return sim().setChannelObject(handle, channel, null);
    }

    @Implementation
    protected static int nativeSetChannelPreviewFrameObj(int handle, int channel, Object obj) {
        return sim().setPreviewFrameObject(handle, channel, obj);
    }

    @Implementation
    protected static int nativeDeleteChannelPreviewFrameObj(int handle, int channel) {
        return sim().setPreviewFrameObject(handle, channel, null);
    }

    @Implementation
    protected static int nativeDeviceForceOpen(int handle, boolean isForce) {
        return sim().open(handle);
    }

    @Implementation
    protected static int nativeDeviceForceClose(int handle) {
        return sim().close(handle);
    }

    @Implementation
    protected static int nativeGetDeviceState(int handle, Object state) {
        int value = sim().getState(handle);
        if (value < 0) {
            return SimSdk.ERROR_RESULT;
        }
        putInt(state, value);
        return 0;
    }

    @Implementation
    protected static int nativeStartDevicesAutoOpen(int intervalSeconds) {
        return sim().startAutoOpen(intervalSeconds);
    }

    @Implementation
    protected static int nativeStopDevicesAutoOpen(boolean isShutdown) {
        return sim().stopAutoOpen(isShutdown);
    }

    @Implementation
    protected static int nativeSetDeviceNeedAutoOpen(int handle, boolean isNeed) {
        return sim().setNeedAutoOpen(handle, isNeed);
    }

    @Implementation
    protected static int nativeSetChannelPlaybackFrameObj(int handle, int channel, Object obj) {
        return sim().getSession(handle) == null ? SimSdk.ERROR_RESULT : 0;
    }

    @Implementation
    protected static int nativeGetDeviceUIDType(String uid) {
        if (!Device.isValidUid(uid)) {
            return P2P_TYPE_UNKNOWN;
        }
        return sim().isQrSetupUid(uid) ? P2P_TYPE_SONG : P2P_TYPE_BC;
    }

    /*********************************** LAN search ***********************************/

    @Implementation
    protected static int nativeStartDeviceSearchLoop(int duration, Object searchObject) {
        return sim().startSearchLoop(searchObject);
    }

    @Implementation
    protected static int nativeStopDeviceSearchLoop() {
        return sim().stopSearchLoop();
    }

    @Implementation
    protected static int nativeDeviceSearchOnce(Object searchObject) {
        return sim().searchOnce(searchObject, BC_CMD_E.E_BC_CMD_DEVICE_FORCE_SEARCH);
    }

    @Implementation
    protected static int nativeSongP2PDeviceSearchOnce(Object searchObject) {
        return sim().searchOnce(searchObject, BC_CMD_E.E_BC_CMD_DEVICE_FORCE_SEARCH);
    }

    @Implementation
    protected static int nativeRemoveForceSearchDeviceCallback(Object searchObject) {
        return sim().removeSearchObject(searchObject);
    }

    /*********************************** device information ***********************************/

    @Implementation
    protected static int nativeGetDeviceType(int handle, Object ret) {
        SimDevice device = sim().getKnownDevice(handle);
        if (device == null) {
            return SimSdk.ERROR_RESULT;
        }
        putInt(ret, device.type);
        return 0;
    }

    @Implementation
    protected static int nativeGetIsIPC(int handle, Object ret) {
        SimDevice device = sim().getKnownDevice(handle);
        putBool(ret, device != null && device.isIpc());
        return device == null ? SimSdk.ERROR_RESULT : 0;
    }

    @Implementation
    protected static int nativeGetIsNVR(int handle, Object ret) {
        SimDevice device = sim().getKnownDevice(handle);
        putBool(ret, device != null && device.isNvr());
        return device == null ? SimSdk.ERROR_RESULT : 0;
    }

    @Implementation
    protected static int nativeGetIsWifiIPC(int handle, Object ret) {
        SimDevice device = sim().getKnownDevice(handle);
        putBool(ret, device != null && device.isWifiIpc());
        return device == null ? SimSdk.ERROR_RESULT : 0;
    }

    @Implementation
    protected static boolean nativeGetIsBatteryCamera(int handle, int channel) {
        SimDevice device = sim().getKnownDevice(handle);
        if (device == null) {
            return false;
        }
        // A base station's channels are battery cameras too.
        return device.isBatteryCamera() || (device.isBaseStation() && channel >= 0);
    }

    @Implementation
    protected static boolean nativeGetIsCharge(int handle, int channel) {
        return hasChannelAbility(handle, channel, "Charge");
    }

    @Implementation
    protected static int nativeGetHasAdminPermission(int handle, Object ret) {
        SimDevice device = sim().getOpenDevice(handle);
        SimDevice.User user = device == null ? null : device.findUser(sim().getSessionUserName(handle));
        putBool(ret, user != null && user.priority == SimDevice.PRIORITY_ADMINISTRATOR);
        return device == null ? SimSdk.ERROR_RESULT : 0;
    }

    @Implementation
    protected static int nativeGetDeviceChannelCount(int handle, Object ret) {
        SimDevice device = sim().getKnownDevice(handle);
        if (device == null) {
            return SimSdk.ERROR_RESULT;
        }
        putInt(ret, device.channelCount);
        return 0;
    }

    @Implementation
    protected static int nativeGetDevicePushType(int handle, Object ret) {
        // 0: pushes through the SDK's own server.
        putInt(ret, 0);
        return sim().getKnownDevice(handle) == null ? SimSdk.ERROR_RESULT : 0;
    }

    @Implementation
    protected static int nativeGetDeviceLoginType(int handle, Object ret) {
        // 0: user name and password.
        putInt(ret, 0);
        return sim().getKnownDevice(handle) == null ? SimSdk.ERROR_RESULT : 0;
    }

    @Implementation
    protected static int nativeGetDeviceIP(int handle, Object ret) {
        SimDevice device = sim().getKnownDevice(handle);
        if (device == null) {
            return SimSdk.ERROR_RESULT;
        }
        putString(ret, device.ip);
        return 0;
    }

    @Implementation
    protected static int nativeGetDeviceUID(int handle, Object ret) {
        SimDevice device = sim().getKnownDevice(handle);
        if (device == null) {
            return SimSdk.ERROR_RESULT;
        }
        putString(ret, device.uid);
        return 0;
    }

    @Implementation
    protected static int nativeGetDeviceNorm(int handle, Object ret) {
        Object[] sys = sim().peekValues(handle, -1, BC_CMD_E.E_BC_CMD_GET_SYS);
        putInt(ret, sys != null && sys.length > 9 && sys[9] instanceof Integer ? (Integer) sys[9] : 0);
        return isOpen(handle) ? 0 : SimSdk.ERROR_RESULT;
    }

    @Implementation
    protected static int nativeGetAlarmInPortCount(int handle, Object ret) {
        SimDevice device = sim().getKnownDevice(handle);
        putInt(ret, device != null && device.isNvr() ? device.channelCount : 0);
        return device == null ? SimSdk.ERROR_RESULT : 0;
    }

    @Implementation
    protected static int nativeGetAlarmOutPortCount(int handle, Object ret) {
        SimDevice device = sim().getKnownDevice(handle);
        putInt(ret, device != null && device.isNvr() ? 1 : 0);
        return device == null ? SimSdk.ERROR_RESULT : 0;
    }

    @Implementation
    protected static int nativeGetRFVersion(int handle, Object ret) {
        putInt(ret, hasAbility(handle, "RF") ? 1 : 0);
        return sim().getKnownDevice(handle) == null ? SimSdk.ERROR_RESULT : 0;
    }

    @Implementation
    protected static int nativeGetRfNumbers(int handle) {
        return hasAbility(handle, "RF") ? 1 : 0;
    }

    @Implementation
    protected static int nativeGetBaseRfNumbers(int handle, int channel) {
        SimDevice device = sim().getKnownDevice(handle);
        return device != null && device.isBaseStation() && channel >= 0 ? 1 : 0;
    }

    @Implementation
    protected static int nativeGetBaseRfVersion(int handle, int channel) {
        return nativeGetBaseRfNumbers(handle, channel);
    }

    @Implementation
    protected static int nativeGetUserVersion(int handle) {
        // 1: users can be added and deleted.
        return hasAbility(handle, "UserAddDel") ? 1 : 0;
    }

    @Implementation
    protected static int nativeGetArmType(int handle) {
        SimDevice device = sim().getOpenDevice(handle);
        return device == null ? SimSdk.ERROR_RESULT : device.armType;
    }

    @Implementation
    protected static boolean nativeGetSmarthomeAbility(int handle, Device dev) {
        return hasAbility(handle, "Smarthome");
    }

    @Implementation
    protected static int nativeGetIsVideoLoss(int handle, int channel, Object ret) {
        SimDevice device = sim().getKnownDevice(handle);
        if (device == null || channel < 0 || channel >= device.channelCount) {
            putBool(ret, true);
            return SimSdk.ERROR_RESULT;
        }
        // A base station channel without a camera has no video.
        putBool(ret, device.isBaseStation() && channel >= device.boundCameras.size());
        return 0;
    }

    @Implementation
    protected static String nativeGetDeviceInfoXML(int handle) {
        SimDevice device = sim().getKnownDevice(handle);
        if (device == null) {
            return "";
        }
        return String.format(Locale.US,
                "<DeviceInfo><name>%s</name><uid>%s</uid><model>%s</model><firmware>%s</firmware>"
                        + "<hardware>%s</hardware><type>%d</type><channels>%d</channels></DeviceInfo>",
                device.name, device.uid, device.model, device.firmware, device.hardware, device.type,
                device.channelCount);
    }

    @Implementation
    protected static String nativeGetPushSecretCode(int handle) {
        SimDevice device = sim().getOpenDevice(handle);
        return device == null ? "" : "sim-" + device.uid.toLowerCase(Locale.US);
    }

    /*********************************** abilities ***********************************/

    @Implementation
    protected static int nativeGetSupportAudio(int handle, int channel, Object ret) {
        return supportInto(handle, channel, "Audio", ret);
    }

    @Implementation
    protected static int nativeGetSupportAutoFocus(int handle, int channel, Object ret) {
        return supportInto(handle, channel, "AutoFocus", ret);
    }

    @Implementation
    protected static int nativeGetSupportAutoUpdate(int handle, Object ret) {
        return supportInto(handle, "AutoUpdate", ret);
    }

    @Implementation
    protected static int nativeGetSupportCameraMode(int handle, int channel, Object ret) {
        return supportInto(handle, channel, "CameraMode", ret);
    }

    @Implementation
    protected static int nativeGetSupportExtenStream(int handle, int channel, Object ret) {
        return supportInto(handle, channel, "ExtenStream", ret);
    }

    @Implementation
    protected static int nativeGetSupportHDD(int handle, Object ret) {
        return supportInto(handle, "HDD", ret);
    }

    @Implementation
    protected static int nativeGetSupportIFramePreview(int handle, Object ret) {
        return supportInto(handle, "IFramePreview", ret);
    }

    @Implementation
    protected static int nativeGetSupportIFrameReplay(int handle, Object ret) {
        return supportInto(handle, "IFrameReplay", ret);
    }

    @Implementation
    protected static int nativeGetSupportLEDControl(int handle, int channel, Object ret) {
        return supportInto(handle, channel, "LEDControl", ret);
    }

    @Implementation
    protected static int nativeGetSupportONVIF(int handle, Object ret) {
        return supportInto(handle, "ONVIF", ret);
    }

    @Implementation
    protected static int nativeGetSupportOutput(int handle, Object ret) {
        return supportInto(handle, "Output", ret);
    }

    @Implementation
    protected static int nativeGetSupportPTSelfTestCfg(int handle, int channel, Object ret) {
        return supportInto(handle, channel, "PTSelfTestCfg", ret);
    }

    @Implementation
    protected static int nativeGetSupportPTZSetting(int handle, Object ret) {
        return supportInto(handle, "PTZSetting", ret);
    }

    @Implementation
    protected static int nativeGetSupportPt(int handle, int channel, Object ret) {
        return supportInto(handle, channel, "Pt", ret);
    }

    @Implementation
    protected static int nativeGetSupportPtzCruise(int handle, int channel, Object ret) {
        return supportInto(handle, channel, "PtzCruise", ret);
    }

    @Implementation
    protected static int nativeGetSupportPtzGuard(int handle, int channel, Object ret) {
        return supportInto(handle, channel, "PtzGuard", ret);
    }

    @Implementation
    protected static int nativeGetSupportPtzPreset(int handle, int channel, Object ret) {
        return supportInto(handle, channel, "PtzPreset", ret);
    }

    @Implementation
    protected static int nativeGetSupportPtzSpeed(int handle, int channel, Object ret) {
        return supportInto(handle, channel, "PtzSpeed", ret);
    }

    @Implementation
    protected static int nativeGetSupportPush(int handle, Object ret) {
        return supportInto(handle, "Push", ret);
    }

    @Implementation
    protected static int nativeGetSupportRF(int handle, Object ret) {
        return supportInto(handle, "RF", ret);
    }

    @Implementation
    protected static int nativeGetSupportRTMP(int handle, Object ret) {
        return supportInto(handle, "RTMP", ret);
    }

    @Implementation
    protected static int nativeGetSupportRTSP(int handle, Object ret) {
        return supportInto(handle, "RTSP", ret);
    }

    @Implementation
    protected static int nativeGetSupportReplay(int handle, Object ret) {
        return supportInto(handle, "Replay", ret);
    }

    @Implementation
    protected static int nativeGetSupportReplaySubStream(int handle, Object ret) {
        return supportInto(handle, "ReplaySubStream", ret);
    }

    @Implementation
    protected static int nativeGetSupportSDCard(int handle, Object ret) {
        return supportInto(handle, "SDCard", ret);
    }

    @Implementation
    protected static int nativeGetSupportSeek(int handle, Object ret) {
        return supportInto(handle, "Seek", ret);
    }

    @Implementation
    protected static int nativeGetSupportTalk(int handle, int channel, Object ret) {
        return supportInto(handle, channel, "Talk", ret);
    }

    @Implementation
    protected static int nativeGetSupportTimeFormat(int handle, Object ret) {
        return supportInto(handle, "TimeFormat", ret);
    }

    @Implementation
    protected static int nativeGetSupportVideoLost(int handle, Object ret) {
        return supportInto(handle, "VideoLost", ret);
    }

    @Implementation
    protected static int nativeGetSupportWiFiCfg(int handle, Object ret) {
        return supportInto(handle, "WiFiCfg", ret);
    }

    @Implementation
    protected static int nativeGetSupportWiFiTest(int handle, Object ret) {
        return supportInto(handle, "WiFiTest", ret);
    }

    @Implementation
    protected static int nativeGetSupportZoomAndFocus(int handle, int channel, Object ret) {
        return supportInto(handle, channel, "ZoomAndFocus", ret);
    }

    @Implementation
    protected static int nativeGetSupportZoomAndFocusSlider(int handle, int channel, Object ret) {
        return supportInto(handle, channel, "ZoomAndFocusSlider", ret);
    }

    // The boolean support queries: the ability named as the query without its prefix and suffix.

    @Implementation
    protected static boolean nativeGetIsSupportBatAnalysis(int handle, int channel) {
        return hasChannelAbility(handle, channel, "BatAnalysis");
    }

    @Implementation
    protected static boolean nativeGetIsSupportDeviceBuzzerEnable(int handle) {
        return hasAbility(handle, "DeviceBuzzerEnable");
    }

    @Implementation
    protected static boolean nativeGetIsSupportDeviceBuzzerTask(int handle) {
        return hasAbility(handle, "DeviceBuzzerTask");
    }

    @Implementation
    protected static boolean nativeGetIsSupportDeviceEmailEnable(int handle) {
        return hasAbility(handle, "DeviceEmailEnable");
    }

    @Implementation
    protected static boolean nativeGetIsSupportDeviceFtpEnable(int handle) {
        return hasAbility(handle, "DeviceFtpEnable");
    }

    @Implementation
    protected static boolean nativeGetIsSupportDevicePushEnable(int handle) {
        return hasAbility(handle, "DevicePushEnable");
    }

    @Implementation
    protected static boolean nativeGetIsSupportDeviceRecordEnable(int handle) {
        return hasAbility(handle, "DeviceRecordEnable");
    }

    @Implementation
    protected static boolean nativeGetIsSupportPushTest(int handle) {
        return hasAbility(handle, "PushTest");
    }

    @Implementation
    protected static boolean nativeGetSupportAIDetectAreaFromSDK(int handle, int channel) {
        return hasChannelAbility(handle, channel, "AIDetectArea");
    }

    @Implementation
    protected static boolean nativeGetSupportAISensitivityFromSDK(int handle, int channel) {
        return hasChannelAbility(handle, channel, "AISensitivity");
    }

    @Implementation
    protected static boolean nativeGetSupportAIStayTimeFromSDK(int handle, int channel) {
        return hasChannelAbility(handle, channel, "AIStayTime");
    }

    @Implementation
    protected static boolean nativeGetSupportAITargetSizeFromSDK(int handle, int channel) {
        return hasChannelAbility(handle, channel, "AITargetSize");
    }

    @Implementation
    protected static boolean nativeGetSupportAiDetectConfigFromSDK(int handle, int channel) {
        return hasChannelAbility(handle, channel, "AiDetectConfig");
    }

    @Implementation
    protected static boolean nativeGetSupportAiDogCatFromSDK(int handle, int channel) {
        return hasChannelAbility(handle, channel, "AiDogCat");
    }

    @Implementation
    protected static boolean nativeGetSupportAiFaceFromSDK(int handle, int channel) {
        return hasChannelAbility(handle, channel, "AiFace");
    }

    @Implementation
    protected static boolean nativeGetSupportAiFromSDK(int handle, int channel) {
        return hasChannelAbility(handle, channel, "Ai");
    }

    @Implementation
    protected static boolean nativeGetSupportAiOtherFromSDK(int handle, int channel) {
        return hasChannelAbility(handle, channel, "AiOther");
    }

    @Implementation
    protected static boolean nativeGetSupportAiPeopleFromSDK(int handle, int channel) {
        return hasChannelAbility(handle, channel, "AiPeople");
    }

    @Implementation
    protected static boolean nativeGetSupportAiTrackFromSDK(int handle, int channel) {
        return hasChannelAbility(handle, channel, "AiTrack");
    }

    @Implementation
    protected static boolean nativeGetSupportAiVehicleFromSDK(int handle, int channel) {
        return hasChannelAbility(handle, channel, "AiVehicle");
    }

    @Implementation
    protected static boolean nativeGetSupportAlarmVideoMark(int handle) {
        return hasAbility(handle, "AlarmVideoMark");
    }

    @Implementation
    protected static boolean nativeGetSupportAudioAlarmEnable(int handle, int channel) {
        return hasChannelAbility(handle, channel, "AudioAlarmEnable");
    }

    @Implementation
    protected static boolean nativeGetSupportAudioAlarmSchedule(int handle, int channel) {
        return hasChannelAbility(handle, channel, "AudioAlarmSchedule");
    }

    @Implementation
    protected static boolean nativeGetSupportAudioVolumeCfg(int handle, int channel) {
        return hasChannelAbility(handle, channel, "AudioVolumeCfg");
    }

    @Implementation
    protected static boolean nativeGetSupportAutoPt(int handle, int channel) {
        return hasChannelAbility(handle, channel, "AutoPt");
    }

    @Implementation
    protected static boolean nativeGetSupportChannelVersion(int handle) {
        return hasAbility(handle, "ChannelVersion");
    }

    @Implementation
    protected static boolean nativeGetSupportChinese(int handle) {
        return hasAbility(handle, "Chinese");
    }

    @Implementation
    protected static boolean nativeGetSupportCloud(int handle) {
        return hasAbility(handle, "Cloud");
    }

    @Implementation
    protected static boolean nativeGetSupportCloudCfg(int handle) {
        return hasAbility(handle, "CloudCfg");
    }

    @Implementation
    protected static boolean nativeGetSupportCloudSignatureLoginCfg(int handle) {
        return hasAbility(handle, "CloudSignatureLoginCfg");
    }

    @Implementation
    protected static boolean nativeGetSupportCoverPreview(int handle) {
        return hasAbility(handle, "CoverPreview");
    }

    @Implementation
    protected static boolean nativeGetSupportCropSnap(int handle, int channel) {
        return hasChannelAbility(handle, channel, "CropSnap");
    }

    @Implementation
    protected static boolean nativeGetSupportCustomRingtone(int handle, int channel) {
        return hasChannelAbility(handle, channel, "CustomRingtone");
    }

    @Implementation
    protected static boolean nativeGetSupportDateFormat(int handle) {
        return hasAbility(handle, "DateFormat");
    }

    @Implementation
    protected static boolean nativeGetSupportDayNightMode(int handle, int channel) {
        return hasChannelAbility(handle, channel, "DayNightMode");
    }

    @Implementation
    protected static boolean nativeGetSupportDayNightThreshold(int handle, int channel) {
        return hasChannelAbility(handle, channel, "DayNightThreshold");
    }

    @Implementation
    protected static boolean nativeGetSupportEmailInterval(int handle) {
        return hasAbility(handle, "EmailInterval");
    }

    @Implementation
    protected static boolean nativeGetSupportEmailNickName(int handle) {
        return hasAbility(handle, "EmailNickName");
    }

    @Implementation
    protected static boolean nativeGetSupportEmailTask(int handle) {
        return hasAbility(handle, "EmailTask");
    }

    @Implementation
    protected static boolean nativeGetSupportExtenStreamCfg(int handle, int channel) {
        return hasChannelAbility(handle, channel, "ExtenStreamCfg");
    }

    @Implementation
    protected static boolean nativeGetSupportFTP(int handle) {
        return hasAbility(handle, "FTP");
    }

    @Implementation
    protected static boolean nativeGetSupportFTPExtensionStream(int handle) {
        return hasAbility(handle, "FTPExtensionStream");
    }

    @Implementation
    protected static boolean nativeGetSupportFTPPicture(int handle) {
        return hasAbility(handle, "FTPPicture");
    }

    @Implementation
    protected static boolean nativeGetSupportFTPSubStream(int handle) {
        return hasAbility(handle, "FTPSubStream");
    }

    @Implementation
    protected static boolean nativeGetSupportFTPTest(int handle) {
        return hasAbility(handle, "FTPTest");
    }

    @Implementation
    protected static boolean nativeGetSupportFloodlight(int handle, int channel) {
        return hasChannelAbility(handle, channel, "Floodlight");
    }

    @Implementation
    protected static boolean nativeGetSupportFloodlightAlwaysOnAtNight(int handle, int channel) {
        return hasChannelAbility(handle, channel, "FloodlightAlwaysOnAtNight");
    }

    @Implementation
    protected static boolean nativeGetSupportFloodlightAutoByPreview(int handle, int channel) {
        return hasChannelAbility(handle, channel, "FloodlightAutoByPreview");
    }

    @Implementation
    protected static boolean nativeGetSupportFloodlightBrightnessCtrl(int handle, int channel) {
        return hasChannelAbility(handle, channel, "FloodlightBrightnessCtrl");
    }

    @Implementation
    protected static boolean nativeGetSupportFloodlightIntelligenceMode(int handle, int channel) {
        return hasChannelAbility(handle, channel, "FloodlightIntelligenceMode");
    }

    @Implementation
    protected static boolean nativeGetSupportFloodlightScheduleMode(int handle, int channel) {
        return hasChannelAbility(handle, channel, "FloodlightScheduleMode");
    }

    @Implementation
    protected static boolean nativeGetSupportIndicatorLight(int handle, int channel) {
        return hasChannelAbility(handle, channel, "IndicatorLight");
    }

    @Implementation
    protected static boolean nativeGetSupportInitAP(int handle) {
        return hasAbility(handle, "InitAP");
    }

    @Implementation
    protected static boolean nativeGetSupportIsp3dnr(int handle, int channel) {
        return hasChannelAbility(handle, channel, "Isp3dnr");
    }

    @Implementation
    protected static boolean nativeGetSupportIspAntiFlick(int handle, int channel) {
        return hasChannelAbility(handle, channel, "IspAntiFlick");
    }

    @Implementation
    protected static boolean nativeGetSupportIspBacklight(int handle, int channel) {
        return hasChannelAbility(handle, channel, "IspBacklight");
    }

    @Implementation
    protected static boolean nativeGetSupportIspBrightDarkRegulate(int handle, int channel) {
        return hasChannelAbility(handle, channel, "IspBrightDarkRegulate");
    }

    @Implementation
    protected static boolean nativeGetSupportIspBrightFromSDK(int handle, int channel) {
        return hasChannelAbility(handle, channel, "IspBright");
    }

    @Implementation
    protected static boolean nativeGetSupportIspContrastFromSDK(int handle, int channel) {
        return hasChannelAbility(handle, channel, "IspContrast");
    }

    @Implementation
    protected static boolean nativeGetSupportIspDayNightThresholdValueConfig(int handle, int channel) {
        return hasChannelAbility(handle, channel, "IspDayNightThresholdValueConfig");
    }

    @Implementation
    protected static boolean nativeGetSupportIspExposureMode(int handle, int channel) {
        return hasChannelAbility(handle, channel, "IspExposureMode");
    }

    @Implementation
    protected static boolean nativeGetSupportIspFirstFrameStrategy(int handle, int channel) {
        return hasChannelAbility(handle, channel, "IspFirstFrameStrategy");
    }

    @Implementation
    protected static boolean nativeGetSupportIspFlipFromSDK(int handle, int channel) {
        return hasChannelAbility(handle, channel, "IspFlip");
    }

    @Implementation
    protected static boolean nativeGetSupportIspHueFromSDK(int handle, int channel) {
        return hasChannelAbility(handle, channel, "IspHue");
    }

    @Implementation
    protected static boolean nativeGetSupportIspMirror(int handle, int channel) {
        return hasChannelAbility(handle, channel, "IspMirror");
    }

    @Implementation
    protected static boolean nativeGetSupportIspSatruationFromSDK(int handle, int channel) {
        return hasChannelAbility(handle, channel, "IspSatruation");
    }

    @Implementation
    protected static boolean nativeGetSupportIspSharpenFromSDK(int handle, int channel) {
        return hasChannelAbility(handle, channel, "IspSharpen");
    }

    @Implementation
    protected static boolean nativeGetSupportIspWhiteBalance(int handle, int channel) {
        return hasChannelAbility(handle, channel, "IspWhiteBalance");
    }

    @Implementation
    protected static boolean nativeGetSupportMD(int handle, int channel) {
        return hasChannelAbility(handle, channel, "MD");
    }

    @Implementation
    protected static boolean nativeGetSupportMDTriggerAudio(int handle, int channel) {
        return hasChannelAbility(handle, channel, "MDTriggerAudio");
    }

    @Implementation
    protected static boolean nativeGetSupportMDTriggerRecord(int handle, int channel) {
        return hasChannelAbility(handle, channel, "MDTriggerRecord");
    }

    @Implementation
    protected static boolean nativeGetSupportMDWithPIR(int handle, int channel) {
        return hasChannelAbility(handle, channel, "MDWithPIR");
    }

    @Implementation
    protected static boolean nativeGetSupportMainStreamSnap(int handle, int channel) {
        return hasChannelAbility(handle, channel, "MainStreamSnap");
    }

    @Implementation
    protected static boolean nativeGetSupportManualRingDown(int handle, int channel) {
        return hasChannelAbility(handle, channel, "ManualRingDown");
    }

    @Implementation
    protected static boolean nativeGetSupportNasBind(int handle) {
        return hasAbility(handle, "NasBind");
    }

    @Implementation
    protected static boolean nativeGetSupportNasBindStatusInfo(int handle) {
        return hasAbility(handle, "NasBindStatusInfo");
    }

    @Implementation
    protected static boolean nativeGetSupportOnly4Directions(int handle, int channel) {
        return hasChannelAbility(handle, channel, "Only4Directions");
    }

    @Implementation
    protected static boolean nativeGetSupportOsdPadding(int handle, int channel) {
        return hasChannelAbility(handle, channel, "OsdPadding");
    }

    @Implementation
    protected static boolean nativeGetSupportOsdWaterMark(int handle, int channel) {
        return hasChannelAbility(handle, channel, "OsdWaterMark");
    }

    @Implementation
    protected static boolean nativeGetSupportPreAudioAlarm(int handle, int channel) {
        return hasChannelAbility(handle, channel, "PreAudioAlarm");
    }

    @Implementation
    protected static boolean nativeGetSupportPushTask(int handle) {
        return hasAbility(handle, "PushTask");
    }

    @Implementation
    protected static boolean nativeGetSupportReboot(int handle) {
        return hasAbility(handle, "Reboot");
    }

    @Implementation
    protected static boolean nativeGetSupportRecOverWriteCfg(int handle) {
        return hasAbility(handle, "RecOverWriteCfg");
    }

    @Implementation
    protected static boolean nativeGetSupportRecPackDurationCfg(int handle) {
        return hasAbility(handle, "RecPackDurationCfg");
    }

    @Implementation
    protected static boolean nativeGetSupportRecPreRecordCfg(int handle) {
        return hasAbility(handle, "RecPreRecordCfg");
    }

    @Implementation
    protected static boolean nativeGetSupportRecRecordExtensionCfg(int handle) {
        return hasAbility(handle, "RecRecordExtensionCfg");
    }

    @Implementation
    protected static boolean nativeGetSupportRecRecordExtensionTimeList(int handle) {
        return hasAbility(handle, "RecRecordExtensionTimeList");
    }

    @Implementation
    protected static boolean nativeGetSupportRecSchedule(int handle) {
        return hasAbility(handle, "RecSchedule");
    }

    @Implementation
    protected static boolean nativeGetSupportRecSettings(int handle) {
        return hasAbility(handle, "RecSettings");
    }

    @Implementation
    protected static boolean nativeGetSupportReplaySpeed(int handle) {
        return hasAbility(handle, "ReplaySpeed");
    }

    @Implementation
    protected static boolean nativeGetSupportSamba(int handle, int channel) {
        return hasChannelAbility(handle, channel, "Samba");
    }

    @Implementation
    protected static boolean nativeGetSupportServerControlStreamType(int handle) {
        return hasAbility(handle, "ServerControlStreamType");
    }

    @Implementation
    protected static boolean nativeGetSupportShelterCfg(int handle, int channel) {
        return hasChannelAbility(handle, channel, "ShelterCfg");
    }

    @Implementation
    protected static boolean nativeGetSupportShowQrcode(int handle) {
        return hasAbility(handle, "ShowQrcode");
    }

    @Implementation
    protected static boolean nativeGetSupportSimModule(int handle) {
        return hasAbility(handle, "SimModule");
    }

    @Implementation
    protected static boolean nativeGetSupportSyncUTCTime(int handle) {
        return hasAbility(handle, "SyncUTCTime");
    }

    @Implementation
    protected static boolean nativeGetSupportTimeLapse(int handle, int channel) {
        return hasChannelAbility(handle, channel, "TimeLapse");
    }

    @Implementation
    protected static boolean nativeGetSupportTimingRecord(int handle) {
        return hasAbility(handle, "TimingRecord");
    }

    @Implementation
    protected static boolean nativeGetSupportUpgrade(int handle) {
        return hasAbility(handle, "Upgrade");
    }

    @Implementation
    protected static boolean nativeGetSupportVideoStandard(int handle) {
        return hasAbility(handle, "VideoStandard");
    }

    /*********************************** device settings ***********************************/

    @Implementation
    protected static int nativeRemoteGetSysGeneralCfg(int handle) {
        return get(handle, -1, BC_CMD_E.E_BC_CMD_GET_SYS);
    }

    @Implementation
    protected static int nativeSetSysGeneralCfg(int handle, int norm, int timezone, int dateFormat, int timeFormat,
                                                int year, int month, int day, int hour, int minute, int second,
                                                String deviceName) {
        return setSysGeneral(handle, norm, timezone, dateFormat, timeFormat, year, month, day, hour, minute,
                second, deviceName, -1);
    }

    @Implementation
    protected static int nativeSetSysGeneralCfgAllParam(int handle, int norm, int timezone, int dateFormat,
                                                        int timeFormat, int year, int month, int day, int hour,
                                                        int minute, int second, String deviceName, int deviceId,
                                                        int language) {
        return setSysGeneral(handle, norm, timezone, dateFormat, timeFormat, year, month, day, hour, minute,
                second, deviceName, language);
    }

    private static int setSysGeneral(int handle, int norm, int timezone, int dateFormat, int timeFormat, int year,
                                     int month, int day, int hour, int minute, int second, String deviceName,
                                     int language) {
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null) {
            return SimSdk.ERROR_RESULT;
        }
        return set(handle, -1, BC_CMD_E.E_BC_CMD_SET_SYS, BC_CMD_E.E_BC_CMD_GET_SYS, values -> {
            device.setClock(year, month, day, hour, minute, second);
            device.timezoneSeconds = timezone;
            if (deviceName != null && !deviceName.isEmpty()) {
                device.name = deviceName;
            }
            values[7] = dateFormat;
            values[8] = timeFormat;
            values[9] = norm;
            if (language >= 0) {
                values[10] = language;
            }
        });
    }

    @Implementation
    protected static int nativeSetDeviceName(int handle, String deviceName) {
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null || deviceName == null) {
            return SimSdk.ERROR_RESULT;
        }
        return set(handle, -1, BC_CMD_E.E_BC_CMD_SET_DEVICE_NAME, null, arguments -> device.name = deviceName,
                deviceName);
    }

    @Implementation
    protected static int nativeSetStandard(int handle, int standard) {
        return set(handle, -1, BC_CMD_E.E_BC_CMD_SET_SYS, BC_CMD_E.E_BC_CMD_GET_SYS, values -> values[9] = standard);
    }

    @Implementation
    protected static int nativeRemoteSyncUtcTime(int handle, long utcSeconds) {
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null) {
            return SimSdk.ERROR_RESULT;
        }
        device.clockOffsetMillis = utcSeconds * 1000L - System.currentTimeMillis();
        return action(handle, -1, BC_CMD_E.E_BC_CMD_SET_SYS);
    }

    @Implementation
    protected static int nativeGetDst(int handle) {
        return get(handle, -1, BC_CMD_E.E_BC_CMD_GET_DST);
    }

    @Implementation
    protected static int nativeRemoteSetDst(int handle, int enable, int offset, int startMonth, int startWeek,
                                            int startWeekDay, int startHour, int startMinute, int startSecond,
                                            int endMonth, int endWeek, int endWeekDay, int endHour, int endMinute,
                                            int endSecond) {
        return set(handle, -1, BC_CMD_E.E_BC_CMD_SET_DST, BC_CMD_E.E_BC_CMD_GET_DST, null, enable != 0, offset,
                startMonth, startWeek, startWeekDay, startHour, startMinute, startSecond, endMonth, endWeek,
                endWeekDay, endHour, endMinute, endSecond);
    }

    @Implementation
    protected static int nativeRemoteGetVersionInfo(int handle) {
        return get(handle, -1, BC_CMD_E.E_BC_CMD_GET_VERSION);
    }

    @Implementation
    protected static int nativeGetNetworkCfg(int handle) {
        return get(handle, -1, BC_CMD_E.E_BC_CMD_GET_LOCAL);
    }

    @Implementation
    protected static int nativeRemoteGetSimModuleInfo(int handle) {
        return get(handle, -1, BC_CMD_E.E_BC_CMD_GET_SIM_MODULE_INFO);
    }

    @Implementation
    protected static int nativeRemoteSetSimModuleInfo(int handle, String authCode) {
        return set(handle, -1, BC_CMD_E.E_BC_CMD_SET_SIM_MODULE_INFO, null, null, authCode);
    }

    @Implementation
    protected static int nativeGetMobileNetworkCfg(int handle) {
        return get(handle, -1, BC_CMD_E.E_BC_CMD_GET_3G_4G_INFO);
    }

    @Implementation
    protected static int nativeRemoteReboot(int handle) {
        return action(handle, -1, BC_CMD_E.E_BC_CMD_REBOOT);
    }

    @Implementation
    protected static int nativeFactoryDefault(int handle) {
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null) {
            return SimSdk.ERROR_RESULT;
        }
        device.restoreDefaults();
        return action(handle, -1, BC_CMD_E.E_BC_CMD_RESTORE);
    }

    /*********************************** Wi-Fi ***********************************/

    @Implementation
    protected static int nativeGetDeviceWifiInfo(int handle) {
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null) {
            return SimSdk.ERROR_RESULT;
        }
        List<SimDevice.WifiNetwork> networks = new ArrayList<>(device.wifiNetworks);
        // mode 0 station, WPA2-PSK (4) with AES (2), channel 6
        sim().requestAnswer(handle, -1, BC_CMD_E.E_BC_CMD_GET_WIFI_INFO, device.wifiSsid, device.wifiPassword, 0,
                4, 2, 6, networks.size());
        List<Object[]> items = new ArrayList<>();
        for (int i = 0; i < networks.size(); i++) {
            SimDevice.WifiNetwork network = networks.get(i);
            // 2.4 GHz; "no password needed" for open networks
            items.add(new Object[]{network.ssid, network.signal, 2400, network.isEncrypted, !network.isEncrypted,
                    i == networks.size() - 1});
        }
        return sim().requestAnswers(handle, -1, BC_CMD_E.E_BC_CMD_GET_WIFI_INFO_UID_LIST_CALLBACK, items);
    }

    @Implementation
    protected static int nativeSetDeviceWifiInfo(int handle, String ssid, String password, String reserved) {
        return setWifi(handle, ssid, password);
    }

    @Implementation
    protected static int nativeSetDeviceWifiInfoAllParam(int handle, String ssid, String password, int mode,
                                                         int channelIndex, int authMode, int encryptType,
                                                         String reserved) {
        return setWifi(handle, ssid, password);
    }

    private static int setWifi(int handle, String ssid, String password) {
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null || ssid == null) {
            return SimSdk.ERROR_RESULT;
        }
        // A network in reach is joined only with its password.
        for (SimDevice.WifiNetwork network : device.wifiNetworks) {
            if (network.ssid.equals(ssid) && !network.accepts(notNull(password))) {
                return sim().requestFailure(handle, -1, BC_CMD_E.E_BC_CMD_SET_WIFI_INFO, SimSdk.RSP_AUTH_FAILED,
                        (Object) null);
            }
        }
        device.wifiSsid = ssid;
        device.wifiPassword = notNull(password);
        // Nothing to pass on to cameras: a null channel list.
        return sim().requestAnswer(handle, -1, BC_CMD_E.E_BC_CMD_SET_WIFI_INFO, (Object) null);
    }

    @Implementation
    protected static int nativeWifiTestAllParam(int handle, String ssid, String password, int mode, int channelIndex,
                                                int authMode, int encryptType) {
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null) {
            return SimSdk.ERROR_RESULT;
        }
        for (SimDevice.WifiNetwork network : device.wifiNetworks) {
            if (network.ssid.equals(ssid) && network.accepts(notNull(password))) {
                return action(handle, -1, BC_CMD_E.E_BC_CMD_WIFI_TEST);
            }
        }
        return sim().requestFailure(handle, -1, BC_CMD_E.E_BC_CMD_WIFI_TEST, SimSdk.RSP_CONNECT_FAILED);
    }

    @Implementation
    protected static int nativeGetWifiSignal(int handle) {
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null) {
            return SimSdk.ERROR_RESULT;
        }
        int signal = 0;
        for (SimDevice.WifiNetwork network : device.wifiNetworks) {
            if (network.ssid.equals(device.wifiSsid)) {
                signal = network.signal;
            }
        }
        boolean isCable = !device.isWifiIpc() && device.wifiSsid.isEmpty();
        return sim().requestAnswer(handle, -1, BC_CMD_E.E_BC_CMD_GET_WIFI_SIGNAL, signal, isCable);
    }

    /*********************************** users ***********************************/

    @Implementation
    protected static int nativeGetUserCfg(int handle) {
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null) {
            return SimSdk.ERROR_RESULT;
        }
        List<Object[]> items = new ArrayList<>();
        synchronized (device.users) {
            for (int i = 0; i < device.users.size(); i++) {
                SimDevice.User user = device.users.get(i);
                items.add(new Object[]{user.name, user.password, user.priority, i == device.users.size() - 1});
            }
        }
        return sim().requestAnswers(handle, -1, BC_CMD_E.E_BC_CMD_GET_USERCFG, items);
    }

    @Implementation
    protected static int nativeSetUserCfg(int handle, String[] userNames, String[] passwords, int[] types,
                                          int[] priorities) {
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null || userNames == null) {
            return SimSdk.ERROR_RESULT;
        }
        return set(handle, -1, BC_CMD_E.E_BC_CMD_SET_USERCFG, null, arguments -> {
            synchronized (device.users) {
                device.users.clear();
                for (int i = 0; i < userNames.length; i++) {
                    String password = passwords != null && i < passwords.length ? passwords[i] : "";
                    int priority = priorities != null && i < priorities.length ? priorities[i]
                            : (i == 0 ? SimDevice.PRIORITY_ADMINISTRATOR : SimDevice.PRIORITY_COMMON_USER);
                    device.users.add(new SimDevice.User(userNames[i], password, priority));
                }
            }
        }, (Object) userNames);
    }

    @Implementation
    protected static int nativeForceUserPassword(int handle, String userName, String newPassword) {
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null) {
            return SimSdk.ERROR_RESULT;
        }
        SimDevice.User user = device.findUser(userName);
        if (user == null) {
            return SimSdk.ERROR_RESULT;
        }
        user.password = notNull(newPassword);
        return action(handle, -1, BC_CMD_E.E_BC_CMD_FORCE_PASSWORD);
    }

    /*********************************** storage ***********************************/

    @Implementation
    protected static int nativeRemoteGetHDDCfg(int handle) {
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null) {
            return SimSdk.ERROR_RESULT;
        }
        List<Object[]> items = new ArrayList<>();
        List<SimDevice.Disk> disks = new ArrayList<>(device.disks);
        for (int i = 0; i < disks.size(); i++) {
            SimDevice.Disk disk = disks.get(i);
            items.add(new Object[]{disks.size(), i, disk.storageType, disk.capacity, disk.freeSpace, disk.isFormat,
                    disk.isMount, disk.label});
        }
        if (items.isEmpty()) {
            items.add(new Object[]{0, 0, 0, 0, 0, false, false, ""});
        }
        return sim().requestAnswers(handle, -1, BC_CMD_E.E_BC_CMD_GET_HDD_CFG, items);
    }

    @Implementation
    protected static int nativeInitHdd(int handle, int[] hddNumbers, int count, int[] storageTypes) {
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null || hddNumbers == null) {
            return SimSdk.ERROR_RESULT;
        }
        for (int i = 0; i < count && i < hddNumbers.length; i++) {
            if (hddNumbers[i] >= 0 && hddNumbers[i] < device.disks.size()) {
                SimDevice.Disk disk = device.disks.get(hddNumbers[i]);
                disk.freeSpace = disk.capacity;
                disk.isFormat = true;
            }
        }
        return action(handle, -1, BC_CMD_E.E_BC_CMD_INIT_HDD);
    }

    /*********************************** e-mail, FTP, push, switches ***********************************/

    @Implementation
    protected static int nativeRemoteGetMailCfg(int handle) {
        return get(handle, -1, BC_CMD_E.E_BC_CMD_GET_EMAIL);
    }

    @Implementation
    protected static int nativeSetDeviceEmailInfos(int handle, boolean isSSL, String smtpServer, int smtpPort,
                                                   String senderAddress, String password, String receiver1,
                                                   String receiver2, String receiver3, int attachType, int interval,
                                                   boolean isTest, int pictureAttachType, String senderNickname) {
        if (isTest) {
            // The response 200 is a sent test mail; 400 when no receiver is named or no server
            // answers at the server and port.
            boolean isSent = receiver1 != null && !receiver1.trim().isEmpty() && isListening(smtpServer, smtpPort);
            return sim().requestAnswer(handle, -1, BC_CMD_E.E_BC_CMD_EMAILTEST, isSent ? 200 : 400);
        }
        return set(handle, -1, BC_CMD_E.E_BC_CMD_SET_EMAIL, BC_CMD_E.E_BC_CMD_GET_EMAIL, values -> {
            Object[] changed = {isSSL, notNull(smtpServer), smtpPort, notNull(senderAddress), notNull(password),
                    notNull(receiver1), notNull(receiver2), notNull(receiver3), attachType, interval,
                    pictureAttachType, notNull(senderNickname)};
            System.arraycopy(changed, 0, values, 0, Math.min(changed.length, values.length));
        });
    }

    @Implementation
    protected static int nativeGetFTPConfig(int handle) {
        return get(handle, -1, BC_CMD_E.E_BC_CMD_GET_FTPCFG);
    }

    @Implementation
    protected static int nativeSetFtpConfig(int handle, String server, String userName, String password,
                                            String remoteDir, int port, boolean isAnonymous, int streamType,
                                            int interval, int transportMode, int fileLength) {
        return set(handle, -1, BC_CMD_E.E_BC_CMD_SET_FTPCFG, BC_CMD_E.E_BC_CMD_GET_FTPCFG, values -> {
            values[0] = notNull(server);
            values[1] = port;
            values[2] = notNull(userName);
            values[3] = notNull(password);
            values[4] = isAnonymous;
            values[5] = notNull(remoteDir);
            values[6] = streamType;
            values[7] = interval;
            values[8] = fileLength;
            values[9] = transportMode;
        });
    }

    @Implementation
    protected static int nativeTestFtpConfig(int handle, String server, String userName, String password,
                                             String remoteDir, int port, boolean isAnonymous, int streamType,
                                             int interval, int transportMode, int fileLength) {
        // The response 200 is a passed test; 450 (server not reached) when nothing answers at the
        // server and port.
        return sim().requestAnswer(handle, -1, BC_CMD_E.E_BC_CMD_FTP_TEST, isListening(server, port) ? 200 : 450);
    }

    /**
     * Whether a server answers a connection at host:port. The simulated devices' network is this
     * machine: a host other than localhost or 127.x is not reached (nothing leaves the machine).
     */
    private static boolean isListening(String host, int port) {
        if (host == null || !host.trim().matches("localhost|127(\\.\\d{1,3}){3}")) {
            return false;
        }
        try (java.net.Socket socket = new java.net.Socket()) {
            socket.connect(new java.net.InetSocketAddress(host.trim(), port), 3000);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            Log.d(TAG, "(isListening) --- " + host + ":" + port + ": " + e);
            return false;
        }
    }

    @Implementation
    protected static int nativeRemoteGetEmailEnable(int handle) {
        return get(handle, -1, BC_CMD_E.E_BC_CMD_GET_EMAIL_ENABLE);
    }

    @Implementation
    protected static int nativeRemoteSetEmailEnable(int handle, int enable) {
        return setSwitch(handle, BC_CMD_E.E_BC_CMD_SET_EMAIL_ENABLE, BC_CMD_E.E_BC_CMD_GET_EMAIL_ENABLE, enable);
    }

    @Implementation
    protected static int nativeRemoteGetPushEnable(int handle) {
        return get(handle, -1, BC_CMD_E.E_BC_CMD_GET_PUSH_ENABLE);
    }

    @Implementation
    protected static int nativeRemoteSetPushEnable(int handle, int enable) {
        return setSwitch(handle, BC_CMD_E.E_BC_CMD_SET_PUSH_ENABLE, BC_CMD_E.E_BC_CMD_GET_PUSH_ENABLE, enable);
    }

    @Implementation
    protected static int nativeRemoteGetFtpEnable(int handle) {
        return get(handle, -1, BC_CMD_E.E_BC_CMD_GET_FTP_ENABLE);
    }

    @Implementation
    protected static int nativeRemoteSetFtpEnable(int handle, int enable) {
        return setSwitch(handle, BC_CMD_E.E_BC_CMD_SET_FTP_ENABLE, BC_CMD_E.E_BC_CMD_GET_FTP_ENABLE, enable);
    }

    @Implementation
    protected static int nativeRemoteGetRecordEnable(int handle) {
        return get(handle, -1, BC_CMD_E.E_BC_CMD_GET_RECORD_ENABLE);
    }

    @Implementation
    protected static int nativeRemoteSetRecordEnable(int handle, int enable) {
        return setSwitch(handle, BC_CMD_E.E_BC_CMD_SET_RECORD_ENABLE, BC_CMD_E.E_BC_CMD_GET_RECORD_ENABLE, enable);
    }

    @Implementation
    protected static int nativeRemoteGetBuzzerEnable(int handle) {
        return get(handle, -1, BC_CMD_E.E_BC_CMD_GET_BUZZER_ENABLE);
    }

    @Implementation
    protected static int nativeRemoteSetBuzzerEnable(int handle, int enable) {
        return setSwitch(handle, BC_CMD_E.E_BC_CMD_SET_BUZZER_ENABLE, BC_CMD_E.E_BC_CMD_GET_BUZZER_ENABLE, enable);
    }

    private static int setSwitch(int handle, BC_CMD_E setCmd, BC_CMD_E getCmd, int enable) {
        return set(handle, -1, setCmd, getCmd, values -> values[0] = enable != 0);
    }

    @Implementation
    protected static int nativeRemotePushOpen(int handle, String token, String pushType, String appName) {
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null) {
            return SimSdk.ERROR_RESULT;
        }
        device.pushHandle++;
        device.pushUid = device.uid + "-" + device.pushHandle;
        return sim().requestAnswer(handle, -1, BC_CMD_E.E_BC_CMD_PUSH_ADD, device.pushUid, device.pushHandle,
                "key-" + device.pushHandle, "push.local", "sim-" + device.uid.toLowerCase(Locale.US));
    }

    @Implementation
    protected static int nativeRemotePushTest(int handle) {
        return action(handle, -1, BC_CMD_E.E_BC_CMD_PUSH_TEST);
    }

    /*********************************** upgrade ***********************************/

    @Implementation
    protected static int nativeGetAutoUpdateState(int handle) {
        return get(handle, -1, BC_CMD_E.E_BC_CMD_GET_AUTO_UPDATE);
    }

    @Implementation
    protected static int nativeSetAutoUpdateState(int handle, boolean enable) {
        return set(handle, -1, BC_CMD_E.E_BC_CMD_SET_AUTO_UPDATE, BC_CMD_E.E_BC_CMD_GET_AUTO_UPDATE,
                values -> values[0] = enable);
    }

    @Implementation
    protected static int nativeGetOnlineNewFwInfo(int handle) {
        return get(handle, -1, BC_CMD_E.E_BC_CMD_GET_ONLINE_NEW_FIRMWARE);
    }

    @Implementation
    protected static int nativeGetOnlineUpdateStatus(int handle) {
        return get(handle, -1, BC_CMD_E.E_BC_CMD_GET_ONLINE_UPDATE_STATUS);
    }

    @Implementation
    protected static int nativeOnlineUpdate(int handle, boolean isCheckTime) {
        return action(handle, -1, BC_CMD_E.E_BC_CMD_ONLINE_UPDATE);
    }

    @Implementation
    protected static int nativeUpgradeFirmware(int handle, String filePath, long fileSize) {
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            return SimSdk.ERROR_RESULT;
        }
        long size = fileSize > 0 ? fileSize : file.length();
        if (sim().requestAnswer(handle, -1, BC_CMD_E.E_BC_CMD_UPGRADE_PROGRESS, size / 2, size) != 0) {
            return SimSdk.ERROR_RESULT;
        }
        sim().requestAnswer(handle, -1, BC_CMD_E.E_BC_CMD_UPGRADE_PROGRESS, size, size);
        return action(handle, -1, BC_CMD_E.E_BC_CMD_UPGRADE);
    }

    /*********************************** alarm sensors ***********************************/

    @Implementation
    protected static int nativeGetRfAlarmCfg(int handle, int index) {
        return get(handle, -1, BC_CMD_E.E_BC_CMD_GET_RF_CFG);
    }

    @Implementation
    protected static int nativeSetRfAlarmCfg(int handle, boolean isCopyTo, int rfId, boolean isEnable, int invalid,
                                             boolean isAudio, boolean isPush, boolean isEmail, boolean isRecord,
                                             int[] timeTable, int sensitivityMode, int sensitivityValue,
                                             boolean isReduceFalseAlarm) {
        return set(handle, -1, BC_CMD_E.E_BC_CMD_SET_RF_CFG, BC_CMD_E.E_BC_CMD_GET_RF_CFG, values -> {
            Object[] changed = {isCopyTo, rfId, isEnable, invalid, isAudio, isPush, isEmail, isRecord,
                    timeTable == null ? SimValues.week(1) : timeTable.clone(), values.length > 9 ? values[9] : true,
                    sensitivityMode, sensitivityValue, isReduceFalseAlarm};
            System.arraycopy(changed, 0, values, 0, Math.min(changed.length, values.length));
        });
    }

    @Implementation
    protected static int nativeSetRfAlarmStatus(int handle, int index, boolean isEnable) {
        return set(handle, -1, BC_CMD_E.E_BC_CMD_SET_RF_ALARM_STATUS, BC_CMD_E.E_BC_CMD_GET_RF_CFG,
                values -> values[2] = isEnable);
    }

    @Implementation
    protected static int nativeSetDisarm(int handle) {
        return setArm(handle, 0);
    }

    @Implementation
    protected static int nativeSetHomeArm(int handle) {
        return setArm(handle, 1);
    }

    @Implementation
    protected static int nativeSetOutArm(int handle) {
        return setArm(handle, 2);
    }

    @Implementation
    protected static int nativeSetSleepArm(int handle) {
        return setArm(handle, 3);
    }

    private static int setArm(int handle, int armType) {
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null) {
            return SimSdk.ERROR_RESULT;
        }
        device.armType = armType;
        return action(handle, -1, BC_CMD_E.E_BC_CMD_SET_RFSENSOR);
    }

    /*********************************** base station, cloud ***********************************/

    @Implementation
    protected static int nativeGetBindInfo(int handle) {
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null) {
            return SimSdk.ERROR_RESULT;
        }
        List<Object[]> items = new ArrayList<>();
        List<String[]> cameras = new ArrayList<>(device.boundCameras);
        for (int i = 0; i < cameras.size(); i++) {
            // bind status 1: bound
            items.add(new Object[]{device.channelCount, i, cameras.get(i)[0], cameras.get(i)[1], 1,
                    i == cameras.size() - 1});
        }
        if (items.isEmpty()) {
            items.add(new Object[]{device.channelCount, -1, "", "", 0, true});
        }
        return sim().requestAnswers(handle, -1, BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO, items);
    }

    @Implementation
    protected static int nativeRemoteNasBind(int handle, String baseUid, String baseName, String userName,
                                             String password) {
        SimDevice camera = sim().getOpenDevice(handle);
        SimDevice base = sim().findDeviceByUid(baseUid);
        if (camera == null) {
            return SimSdk.ERROR_RESULT;
        }
        if (base == null || !base.isBaseStation() || !base.checkLogin(userName, password)
                || base.boundCameras.size() >= base.channelCount) {
            return SimSdk.ERROR_RESULT;
        }
        base.boundCameras.add(new String[]{camera.uid, camera.name});
        return action(handle, -1, BC_CMD_E.E_BC_CMD_NAS_BIND);
    }

    @Implementation
    protected static int nativeUnBindInfo(int handle, int cameraIndex, String cameraName, String cameraUid,
                                          String userName, String password) {
        SimDevice base = sim().getOpenDevice(handle);
        if (base == null) {
            return SimSdk.ERROR_RESULT;
        }
        synchronized (base.boundCameras) {
            for (int i = 0; i < base.boundCameras.size(); i++) {
                if (base.boundCameras.get(i)[0].equalsIgnoreCase(notNull(cameraUid))) {
                    base.boundCameras.remove(i);
                    break;
                }
            }
        }
        return sim().requestAction(handle, -1, BC_CMD_E.E_BC_CMD_NAS_UNBIND, cameraIndex);
    }

    @Implementation
    protected static int nativeGetNasCfg(int handle) {
        return get(handle, -1, BC_CMD_E.E_BC_CMD_GET_NAS_CFG);
    }

    @Implementation
    protected static int nativeSetNasCfg(int handle, int isUseNas, int streamType) {
        return set(handle, -1, BC_CMD_E.E_BC_CMD_SET_NAS_CFG, BC_CMD_E.E_BC_CMD_GET_NAS_CFG, values -> {
            values[0] = isUseNas != 0;
            values[1] = streamType;
        });
    }

    @Implementation
    protected static int nativeGetSambaInfo(int handle) {
        return get(handle, -1, BC_CMD_E.E_BC_CMD_GET_SMB_CFG);
    }

    @Implementation
    protected static int nativeSetSambaInfo(int handle, int isUseSamba) {
        return set(handle, -1, BC_CMD_E.E_BC_CMD_SET_SMB_CFG, BC_CMD_E.E_BC_CMD_GET_SMB_CFG,
                values -> values[0] = isUseSamba != 0);
    }

    @Implementation
    protected static int nativeRemoteGetCloudInfo(int handle) {
        return get(handle, -1, BC_CMD_E.E_BC_CMD_GET_CLOUD_INFO);
    }

    /**
     * The camera registers itself with the cloud under the account whose token the app gave it:
     * POST /devices/ to the account server (the one the system property bc.server.url names, as
     * for the app), {"uid","title","model"} with the token. A refusal is the bind's answer:
     * bound to another account (12306) as the server says, else auth failed; no server, connect
     * failed.
     */
    @Implementation
    protected static int nativeRemoteBindCloud(int handle, String token) {
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null) {
            return SimSdk.ERROR_RESULT;
        }
        int rspCode = registerWithCloud(device, token);
        if (rspCode != SimSdk.RSP_OK) {
            return sim().requestFailure(handle, -1, BC_CMD_E.E_BC_CMD_BIND_CLOUD, rspCode);
        }
        return set(handle, -1, BC_CMD_E.E_BC_CMD_BIND_CLOUD, BC_CMD_E.E_BC_CMD_GET_CLOUD_INFO,
                values -> values[0] = true);
    }

    private static int registerWithCloud(SimDevice device, String token) {
        String server = System.getProperty(HttpClientFactory.SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return SimSdk.RSP_CONNECT_FAILED;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server + "/apis/v1.0/devices/").openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", "Bearer " + notNull(token));
            connection.setRequestProperty("Content-Type", "application/json");
            JSONObject body = new JSONObject().put("uid", device.uid).put("title", notNull(device.name))
                    .put("model", notNull(device.model));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status == 200) {
                return SimSdk.RSP_OK;
            }
            try (InputStream in = connection.getErrorStream()) {
                String answer = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                Log.d(TAG, "(registerWithCloud) --- refused " + status + " " + answer);
                JSONObject error = answer.isEmpty() ? null : new JSONObject(answer).optJSONObject("error");
                return error != null && error.optInt("code") == RSP_BOUND_BY_OTHER_USER ? RSP_BOUND_BY_OTHER_USER
                        : SimSdk.RSP_AUTH_FAILED;
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "(registerWithCloud) --- " + e);
            return SimSdk.RSP_CONNECT_FAILED;
        }
    }

    @Implementation
    protected static int nativeRemoteGetCloudCfg(int handle) {
        return get(handle, -1, BC_CMD_E.E_BC_CMD_GET_CLOUD_CFG);
    }

    @Implementation
    protected static int nativeRemoteSetCloudCfg(int handle, int[] streams, boolean isAutoUpload) {
        return set(handle, -1, BC_CMD_E.E_BC_CMD_SET_CLOUD_CFG, BC_CMD_E.E_BC_CMD_GET_CLOUD_CFG, values -> {
            values[0] = isAutoUpload;
            if (streams != null && values.length > 2) {
                values[2] = streams.clone();
            }
        });
    }

    @Implementation
    protected static int nativeRemoteGetSignatureLoginCfg(int handle) {
        return get(handle, -1, BC_CMD_E.E_BC_CMD_GET_SIGNATURE_LOGIN_CFG);
    }

    @Implementation
    protected static int nativeRemoteSetSignatureLoginCfg(int handle, boolean isOpen) {
        return set(handle, -1, BC_CMD_E.E_BC_CMD_SET_SIGNATURE_LOGIN_CFG, BC_CMD_E.E_BC_CMD_GET_SIGNATURE_LOGIN_CFG,
                values -> values[0] = isOpen);
    }

    /*********************************** channel settings ***********************************/

    @Implementation
    protected static int nativeRemoteGetOsdCfg(int handle, int channel) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_GET_OSD);
    }

    @Implementation
    protected static int nativeRemoteSetOsdCfg(int handle, int channel, byte[] name, boolean isShowName,
                                               int namePosition, boolean isShowDate, int datePosition,
                                               boolean isUseBackground, boolean isWaterMark) {
        return set(handle, channel, BC_CMD_E.E_BC_CMD_SET_OSD, BC_CMD_E.E_BC_CMD_GET_OSD, values -> {
            Object[] changed = {name == null ? new byte[0] : name.clone(), isShowName, namePosition, isShowDate,
                    datePosition, isUseBackground, isWaterMark};
            System.arraycopy(changed, 0, values, 0, Math.min(changed.length, values.length));
        });
    }

    @Implementation
    protected static int nativeRemoteGetCameraCfg(int handle, int channel) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_GET_CAMERA_CFG);
    }

    @Implementation
    protected static int nativeRemoteSetCameraCfg(int handle, int channel, int cameraMode) {
        return set(handle, channel, BC_CMD_E.E_BC_CMD_SET_CAMERA_CFG, BC_CMD_E.E_BC_CMD_GET_CAMERA_CFG,
                values -> values[0] = cameraMode);
    }

    @Implementation
    protected static int nativeGetEncodeTable(int handle, int channel) {
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null) {
            return SimSdk.ERROR_RESULT;
        }
        return sim().answerEncodeTable(handle, channel);
    }

    @Implementation
    protected static int nativeRemoteGetEncCfg(int handle, int channel) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_GET_COMPRESS);
    }

    @Implementation
    protected static int nativeRemoteSetEncCfg(int handle, int channel, boolean mainAudio, int mainResolution,
                                               long mainFrameRate, long mainBitRate, int mainWidth, int mainHeight,
                                               boolean subAudio, int subResolution, long subFrameRate,
                                               long subBitRate, int subWidth, int subHeight,
                                               boolean extAudio, int extResolution, long extFrameRate,
                                               long extBitRate, int extWidth, int extHeight) {
        // Per stream: audio, resolution id, frame rate, bit rate, width, height (as the app sends them).
        return set(handle, channel, BC_CMD_E.E_BC_CMD_SET_COMPRESS, BC_CMD_E.E_BC_CMD_GET_COMPRESS, values -> {
            values[0] = mainResolution;
            values[1] = (int) mainFrameRate;
            values[2] = (int) mainBitRate;
            values[3] = mainAudio;
            values[4] = subResolution;
            values[5] = (int) subFrameRate;
            values[6] = (int) subBitRate;
            values[7] = subAudio;
            values[8] = extResolution;
            values[9] = (int) extFrameRate;
            values[10] = (int) extBitRate;
            values[11] = extAudio;
        });
    }

    @Implementation
    protected static int nativeRemoteGetShelter(int handle, int channel) {
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null) {
            return SimSdk.ERROR_RESULT;
        }
        Object[] stored = device.getSetArguments(BC_CMD_E.E_BC_CMD_SET_COVER.name(), channel);
        int[] rects = stored != null && stored.length > 0 && stored[0] instanceof int[]
                ? (int[]) stored[0] : new int[0];
        List<Object[]> items = new ArrayList<>();
        // Each masked area is four numbers: x, y, width, height.
        for (int i = 0; i + 3 < rects.length; i += 4) {
            items.add(new Object[]{rects[i], rects[i + 1], rects[i + 2], rects[i + 3], i + 7 >= rects.length});
        }
        if (items.isEmpty()) {
            items.add(new Object[]{0, 0, 0, 0, true});
        }
        return sim().requestAnswers(handle, channel, BC_CMD_E.E_BC_CMD_GET_COVER, items);
    }

    @Implementation
    protected static int nativeRemoteSetShelter(int handle, int channel, int[] areas) {
        return set(handle, channel, BC_CMD_E.E_BC_CMD_SET_COVER, null, null,
                (Object) (areas == null ? new int[0] : areas.clone()));
    }

    @Implementation
    protected static int nativeRemoteGetMotionCfg(int handle, int channel) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_GET_MOTION);
    }

    @Implementation
    protected static int nativeRemoteSetMotionCfg(int handle, int channel, boolean isEnable, boolean isNewVersion,
                                                  int defaultSensitivity, int[] priorities, int[] enables,
                                                  int[] startHours, int[] startMins, int[] endHours, int[] endMins,
                                                  int[] sensitivities, int[] timeTable, byte[] recordChannels,
                                                  boolean isSendEmail, boolean isAudioWarning, boolean isSendPush,
                                                  int usePIR) {
        return set(handle, channel, BC_CMD_E.E_BC_CMD_SET_MOTION, BC_CMD_E.E_BC_CMD_GET_MOTION, values -> {
            values[0] = isEnable;
            values[1] = isNewVersion;
            values[2] = defaultSensitivity;
            if (enables != null) {
                values[3] = toBytes(enables);
                values[4] = toBytes(priorities);
                values[5] = toBytes(startHours);
                values[6] = toBytes(startMins);
                values[7] = toBytes(endHours);
                values[8] = toBytes(endMins);
                values[9] = toBytes(sensitivities);
            }
            if (timeTable != null) {
                values[10] = timeTable.clone();
            }
            if (recordChannels != null) {
                values[11] = recordChannels.clone();
            }
            values[12] = isSendEmail;
            values[13] = isAudioWarning;
            values[14] = isSendPush;
            values[16] = usePIR;
        });
    }

    private static byte[] toBytes(int[] values) {
        byte[] bytes = new byte[values == null ? 0 : values.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Implementation
    protected static int nativeRemoteSetMotionZone(int handle, int channel, boolean[] blockStatus) {
        return set(handle, channel, BC_CMD_E.E_BC_CMD_SET_MOTION, BC_CMD_E.E_BC_CMD_GET_MOTION, values -> {
            if (blockStatus != null && values.length > 17) {
                values[17] = blockStatus.clone();
            }
        });
    }

    @Implementation
    protected static int nativeRemoteGetAiCfg(int handle, int channel) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_GET_AI_CFG);
    }

    @Implementation
    protected static int nativeRemoteSetAiCfgJni(int handle, int channel, String validField, int detectType,
                                                 int smartTrackVersion, int smartTrack, int smartTrackType,
                                                 int smartTrackPtType) {
        return set(handle, channel, BC_CMD_E.E_BC_CMD_SET_AI_CFG, BC_CMD_E.E_BC_CMD_GET_AI_CFG, null,
                notNull(validField), detectType, smartTrackVersion, smartTrack, smartTrackType, smartTrackPtType);
    }

    /** The AI detection settings are kept per detect type, under the channel * 16 + type. */
    private static int aiKey(int channel, int detectType) {
        return channel * 16 + detectType;
    }

    @Implementation
    protected static int nativeGetAiDetectConfig(int handle, int channel, int detectType) {
        SimSdk.Session session = sim().getOpenSession(handle);
        if (session == null) {
            return SimSdk.ERROR_RESULT;
        }
        SimDevice device = session.device;
        Object[] values = device.getValues(BC_CMD_E.E_BC_CMD_GET_AI_DETECT_CFG.name(), aiKey(channel, detectType));
        if (values == null) {
            values = SimValues.initial(device, BC_CMD_E.E_BC_CMD_GET_AI_DETECT_CFG, channel);
            values[1] = detectType;
            device.putValues(BC_CMD_E.E_BC_CMD_GET_AI_DETECT_CFG.name(), aiKey(channel, detectType), values);
        }
        return sim().requestAnswer(handle, channel, BC_CMD_E.E_BC_CMD_GET_AI_DETECT_CFG, values);
    }

    @Implementation
    protected static int nativeSetAiDetectConfig(int handle, int channel, int detectType, int sensitivity,
                                                 int stayTime, float minWidth, float minHeight, float maxWidth,
                                                 float maxHeight, int width, int height, boolean[] area) {
        // The app sends a detection type's whole config, in the order the get answers it.
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null) {
            return SimSdk.ERROR_RESULT;
        }
        Object[] values = device.getValues(BC_CMD_E.E_BC_CMD_GET_AI_DETECT_CFG.name(), aiKey(channel, detectType));
        if (values == null) {
            values = SimValues.initial(device, BC_CMD_E.E_BC_CMD_GET_AI_DETECT_CFG, channel);
            values[1] = detectType;
        }
        values[2] = sensitivity;
        values[3] = stayTime;
        values[4] = minWidth;
        values[5] = minHeight;
        values[6] = maxWidth;
        values[7] = maxHeight;
        if (area != null && area.length > 0) {
            values[10] = area.clone();
        }
        device.putValues(BC_CMD_E.E_BC_CMD_GET_AI_DETECT_CFG.name(), aiKey(channel, detectType), values);
        return sim().requestSet(handle, channel, BC_CMD_E.E_BC_CMD_SET_AI_DETECT_CFG, null, detectType, null,
                detectType, sensitivity, stayTime);
    }

    @Implementation
    protected static int nativeSetAlarmAreas(int handle, int channel, int areaType, int startFlag, int endFlag,
                                             boolean[] areas) {
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null) {
            return SimSdk.ERROR_RESULT;
        }
        Object[] values = device.getValues(BC_CMD_E.E_BC_CMD_GET_AI_DETECT_CFG.name(), aiKey(channel, areaType));
        if (values != null && areas != null) {
            values[10] = areas.clone();
            device.putValues(BC_CMD_E.E_BC_CMD_GET_AI_DETECT_CFG.name(), aiKey(channel, areaType), values);
        }
        return sim().requestSet(handle, channel, BC_CMD_E.E_BC_CMD_SET_ALARM_ARAES_CFG, null, areaType, null,
                areaType, startFlag, endFlag);
    }

    @Implementation
    protected static int nativeRemoteGetLedState(int handle, int channel) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_GET_LED_STATE);
    }

    @Implementation
    protected static int nativeRemoteSetLedState(int handle, int channel, int infraredMode, int version,
                                                 int indicatorLight) {
        // The app sends the infrared mode first, then the version it read (LightControlFragment).
        return set(handle, channel, BC_CMD_E.E_BC_CMD_SET_LED_STATE, BC_CMD_E.E_BC_CMD_GET_LED_STATE, values -> {
            values[1] = infraredMode;
            values[2] = indicatorLight;
        });
    }

    @Implementation
    protected static int nativeRemoteGetIspCfg(int handle, int channel) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_GET_CAMERA);
    }

    @Implementation
    protected static int nativeRemoteGetDefaultIspCfg(int handle, int channel) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_GET_DEFAULT_CAMERA);
    }

    @Implementation
    protected static int nativeRemoteSetIspCfg(int handle, int channel, long brightness, int antiFlicker,
                                               boolean isAdvanced, boolean isMirror, boolean isFlip, int exposureType,
                                               int gainLevel, int shutterLevel) {
        return set(handle, channel, BC_CMD_E.E_BC_CMD_SET_CAMERA, BC_CMD_E.E_BC_CMD_GET_CAMERA, values -> {
            values[0] = brightness;
            values[2] = isMirror;
            values[3] = isFlip;
            values[4] = antiFlicker;
            values[5] = exposureType;
        });
    }

    @Implementation
    protected static int nativeRemoteSetAllIspCfg(int handle, int channel, long brightness, int antiFlicker,
                                                  boolean isAdvanced, boolean isMirror, boolean isFlip,
                                                  int exposureType, long gainMax, long gainMin, long shutterMax,
                                                  long shutterMin, int backlightType, long blcTarget,
                                                  long drcTarget, int dayNightMode, int colorAuto,
                                                  long colorLight, long colorDark, int blackAuto, long blackLight,
                                                  long blackDark, int whiteAuto, long whiteLight, long whiteDark) {
        return set(handle, channel, BC_CMD_E.E_BC_CMD_SET_CAMERA, BC_CMD_E.E_BC_CMD_GET_CAMERA, values -> {
            // Positions of the ISP report (cameraIspCallback after cmd and response code).
            values[0] = brightness;
            values[2] = isMirror;
            values[3] = isFlip;
            values[4] = antiFlicker;
            values[5] = exposureType;
            values[8] = gainMax;
            values[9] = gainMin;
            values[12] = shutterMax;
            values[13] = shutterMin;
            values[14] = backlightType;
            values[17] = blcTarget;
            values[20] = drcTarget;
            values[21] = dayNightMode;
            values[23] = colorAuto;
            values[26] = colorLight;
            values[29] = colorDark;
            values[31] = blackAuto;
            values[34] = blackLight;
            values[37] = blackDark;
            values[39] = whiteAuto;
            values[42] = whiteLight;
            values[45] = whiteDark;
        });
    }

    @Implementation
    protected static int nativeRemoteSetAntiFlicker(int handle, int channel, int value) {
        return set(handle, channel, BC_CMD_E.E_BC_CMD_SET_CAMERA, BC_CMD_E.E_BC_CMD_GET_CAMERA,
                values -> values[4] = value);
    }

    @Implementation
    protected static int nativeRemoteSetFirstFrameStrategy(int handle, int channel, int strategy) {
        return set(handle, channel, BC_CMD_E.E_BC_CMD_SET_CAMERA, BC_CMD_E.E_BC_CMD_GET_CAMERA,
                values -> values[values.length - 3] = strategy);
    }

    @Implementation
    protected static int nativeRemoteSetIspDayNightMode(int handle, int channel, long dayNightMode) {
        // eDayNightMode is the 22nd value of the ISP report.
        return set(handle, channel, BC_CMD_E.E_BC_CMD_SET_ISP_DAY_NIGHT_MODE, BC_CMD_E.E_BC_CMD_GET_CAMERA,
                values -> values[21] = (int) dayNightMode);
    }

    @Implementation
    protected static int nativeRemoteGetCropCfg(int handle, int channel) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_GET_CROP_CFG);
    }

    @Implementation
    protected static int nativeRemoteSetCropCfg(int handle, int channel, int x, int y, int width, int height,
                                                int reserved1, int reserved2) {
        return set(handle, channel, BC_CMD_E.E_BC_CMD_SET_CROP_CFG, BC_CMD_E.E_BC_CMD_GET_CROP_CFG, values -> {
            values[0] = x;
            values[1] = y;
            values[2] = width;
            values[3] = height;
        });
    }

    /*********************************** schedules and tasks ***********************************/

    @Implementation
    protected static int nativeGetPushTask(int handle, int channel) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_GET_PUSH_TASK);
    }

    @Implementation
    protected static int nativeSetPushTask(int handle, int channel, boolean enable, int[] timeTable) {
        return setTask(handle, channel, BC_CMD_E.E_BC_CMD_SET_PUSH_TASK, BC_CMD_E.E_BC_CMD_GET_PUSH_TASK, enable,
                timeTable, 2);
    }

    @Implementation
    protected static int nativeSetPushTaskOnlySetEnable(int handle, int channel, boolean enable) {
        return setTask(handle, channel, BC_CMD_E.E_BC_CMD_SET_PUSH_TASK, BC_CMD_E.E_BC_CMD_GET_PUSH_TASK, enable,
                null, 2);
    }

    @Implementation
    protected static int nativeGetEmailTask(int handle, int channel) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_GET_EMAIL_TASK);
    }

    @Implementation
    protected static int nativeSetEmailTask(int handle, int channel, boolean enable, int[] timeTable) {
        return setTask(handle, channel, BC_CMD_E.E_BC_CMD_SET_EMAIL_TASK, BC_CMD_E.E_BC_CMD_GET_EMAIL_TASK, enable,
                timeTable, 2);
    }

    @Implementation
    protected static int nativeRemoteSetEmailTask(int handle, int channel, boolean enable) {
        return setTask(handle, channel, BC_CMD_E.E_BC_CMD_SET_EMAIL_TASK, BC_CMD_E.E_BC_CMD_GET_EMAIL_TASK, enable,
                null, 2);
    }

    @Implementation
    protected static int nativeGetFtpTask(int handle, int channel) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_GET_FTPTASK);
    }

    @Implementation
    protected static int nativeSetFtpTask(int handle, int channel, boolean enable, int[] timeTable) {
        return setTask(handle, channel, BC_CMD_E.E_BC_CMD_SET_FTPTASK, BC_CMD_E.E_BC_CMD_GET_FTPTASK, enable,
                timeTable, 2);
    }

    @Implementation
    protected static int nativeGetAudioTask(int handle, int channel) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_GET_AUDIO_TASK);
    }

    @Implementation
    protected static int nativeSetAudioTask(int handle, int channel, boolean enable, int[] timeTable) {
        return setTask(handle, channel, BC_CMD_E.E_BC_CMD_SET_AUDIO_TASK, BC_CMD_E.E_BC_CMD_GET_AUDIO_TASK, enable,
                timeTable, 2);
    }

    @Implementation
    protected static int nativeRemoteSetAudioTask(int handle, int channel, boolean enable) {
        return setTask(handle, channel, BC_CMD_E.E_BC_CMD_SET_AUDIO_TASK, BC_CMD_E.E_BC_CMD_GET_AUDIO_TASK, enable,
                null, 2);
    }

    @Implementation
    protected static int nativeGetRecordSchedule(int handle, int channel) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_GET_RECORDSCHED);
    }

    @Implementation
    protected static int nativeSetRecordSchedule(int handle, int channel, boolean enable, int[] timeTable) {
        return setTask(handle, channel, BC_CMD_E.E_BC_CMD_SET_RECORDSCHED, BC_CMD_E.E_BC_CMD_GET_RECORDSCHED, enable,
                timeTable, 2);
    }

    @Implementation
    protected static int nativeRemoteSetRecordSchedule(int handle, int channel, boolean enable) {
        return setTask(handle, channel, BC_CMD_E.E_BC_CMD_SET_RECORDSCHED, BC_CMD_E.E_BC_CMD_GET_RECORDSCHED, enable,
                null, 2);
    }

    @Implementation
    protected static int nativeRemoteGetBuzzerTask(int handle, int channel) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_GET_BUZZER_TASK);
    }

    @Implementation
    protected static int nativeSetBuzzerSchedule(int handle, int channel, boolean enable, int[] timeTable) {
        return setTask(handle, channel, BC_CMD_E.E_BC_CMD_SET_BUZZER_TASK, BC_CMD_E.E_BC_CMD_GET_BUZZER_TASK, enable,
                timeTable, 1);
    }

    /** A task's values: enable first, its week table at tableIndex. */
    private static int setTask(int handle, int channel, BC_CMD_E setCmd, BC_CMD_E getCmd, boolean enable,
                               int[] timeTable, int tableIndex) {
        return set(handle, channel, setCmd, getCmd, values -> {
            values[0] = enable;
            if (timeTable != null && values.length > tableIndex) {
                values[tableIndex] = timeTable.clone();
            }
        });
    }

    @Implementation
    protected static int nativeGetFloodlightTask(int handle, int channel) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_GET_FLOODLIGHT_TASK);
    }

    @Implementation
    protected static int nativeSetFloodlightTask(int handle, int channel, int isEnabled, int isAllDay,
                                                 int enableEveryDay, int mon, int tue, int wed, int thu, int fri,
                                                 int sat, int sun, int duration) {
        return set(handle, channel, BC_CMD_E.E_BC_CMD_SET_FLOODLIGHT_TASK, BC_CMD_E.E_BC_CMD_GET_FLOODLIGHT_TASK,
                values -> {
                    values[0] = isEnabled;
                    values[2] = duration;
                });
    }

    @Implementation
    protected static int nativeSetFloodlightManual(int handle, int channel, boolean isOpen) {
        SimSdk.Session session = sim().getOpenSession(handle);
        if (session == null) {
            return SimSdk.ERROR_RESULT;
        }
        action(handle, channel, BC_CMD_E.E_BC_CMD_FLOODLIGHT_MANUAL);
        // The light reports its new state like a real one.
        return sim().requestAnswer(handle, -1, BC_CMD_E.E_BC_CMD_REPORT_FLOODLIGHT_STAT, channel, isOpen);
    }

    @Implementation
    protected static int nativeGetDayNightThreshold(int handle, int channel) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_GET_DAY_NIGHT_THRESHOLD);
    }

    @Implementation
    protected static int nativeSetDayNightThreshold(int handle, int channel, int autoMode, int begin, int end) {
        return set(handle, channel, BC_CMD_E.E_BC_CMD_SET_DAY_NIGHT_THRESHOLD,
                BC_CMD_E.E_BC_CMD_GET_DAY_NIGHT_THRESHOLD, values -> {
                    values[1] = autoMode;
                    values[4] = (begin + end) / 2;
                });
    }

    @Implementation
    protected static int nativeGetZoomAndFocusInfo(int handle, int channel) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_GET_ZOOM_FOCUS_INFO);
    }

    @Implementation
    protected static int nativeStartZoomFocus(int handle, int channel, boolean isZoom, int direction) {
        return set(handle, channel, BC_CMD_E.E_BC_CMD_START_ZOOM_FOCUS, BC_CMD_E.E_BC_CMD_GET_ZOOM_FOCUS_INFO,
                values -> {
                    // zoom: current, min, max at 0..2; focus at 3..5
                    int current = isZoom ? 0 : 3;
                    int step = direction > 0 ? 1 : (direction < 0 ? -1 : 0);
                    int value = (Integer) values[current] + step;
                    int min = (Integer) values[current + 1];
                    int max = (Integer) values[current + 2];
                    values[current] = Math.max(min, Math.min(max, value));
                });
    }

    /*********************************** PTZ ***********************************/

    private static int ptz(int handle, int channel, String move, int speed) {
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null || channel < 0 || channel >= device.channelCount) {
            return SimSdk.ERROR_RESULT;
        }
        device.putSetArguments("PTZ", channel, new Object[]{move, speed});
        Log.d(TAG, "(ptz) --- " + device.name + " channel " + channel + " " + move + " speed " + speed);
        return 0;
    }

    @Implementation
    protected static int nativePTZUp(int handle, int channel, int speed) {
        return ptz(handle, channel, "up", speed);
    }

    @Implementation
    protected static int nativePTZDown(int handle, int channel, int speed) {
        return ptz(handle, channel, "down", speed);
    }

    @Implementation
    protected static int nativePTZLeft(int handle, int channel, int speed) {
        return ptz(handle, channel, "left", speed);
    }

    @Implementation
    protected static int nativePTZRight(int handle, int channel, int speed) {
        return ptz(handle, channel, "right", speed);
    }

    @Implementation
    protected static int nativePTZUpLeft(int handle, int channel, int speed) {
        return ptz(handle, channel, "up-left", speed);
    }

    @Implementation
    protected static int nativePTZUpRight(int handle, int channel, int speed) {
        return ptz(handle, channel, "up-right", speed);
    }

    @Implementation
    protected static int nativePTZDownLeft(int handle, int channel, int speed) {
        return ptz(handle, channel, "down-left", speed);
    }

    @Implementation
    protected static int nativePTZDownRight(int handle, int channel, int speed) {
        return ptz(handle, channel, "down-right", speed);
    }

    @Implementation
    protected static int nativePTZZoomIn(int handle, int channel, int speed) {
        return ptz(handle, channel, "zoom-in", speed);
    }

    @Implementation
    protected static int nativePTZZoomOut(int handle, int channel, int speed) {
        return ptz(handle, channel, "zoom-out", speed);
    }

    @Implementation
    protected static int nativePTZFocusFar(int handle, int channel, int speed) {
        return ptz(handle, channel, "focus-far", speed);
    }

    @Implementation
    protected static int nativePTZFocusNear(int handle, int channel, int speed) {
        return ptz(handle, channel, "focus-near", speed);
    }

    @Implementation
    protected static int nativePTZIrisOpen(int handle, int channel, int speed) {
        return ptz(handle, channel, "iris-open", speed);
    }

    @Implementation
    protected static int nativePTZIrisClose(int handle, int channel, int speed) {
        return ptz(handle, channel, "iris-close", speed);
    }

    @Implementation
    protected static int nativePTZScanAuto(int handle, int channel, int speed) {
        return ptz(handle, channel, "scan", speed);
    }

    @Implementation
    protected static int nativePTZStop(int handle, int channel) {
        return ptz(handle, channel, "stop", 0);
    }

    @Implementation
    protected static int nativeRemoteGetPresets(int handle, int channel) {
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null) {
            return SimSdk.ERROR_RESULT;
        }
        String[] presets = device.getPresets(channel).clone();
        List<Object[]> items = new ArrayList<>();
        // Every slot, the empty ones with an empty name; the last one ends the list.
        for (int i = 0; i < presets.length; i++) {
            items.add(new Object[]{i, notNull(presets[i]).getBytes(StandardCharsets.UTF_8), i == presets.length - 1});
        }
        return sim().requestAnswers(handle, channel, BC_CMD_E.E_BC_CMD_GET_PRESET, items);
    }

    @Implementation
    protected static int nativeRemoteSetPreset(int handle, int channel, int index, String name) {
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null || index < 0 || index >= SimDevice.MAX_PRESET_COUNT) {
            return SimSdk.ERROR_RESULT;
        }
        device.getPresets(channel)[index] = name == null || name.isEmpty() ? "Preset " + (index + 1) : name;
        return sim().requestAnswer(handle, channel, BC_CMD_E.E_BC_CMD_SET_PRESET, index);
    }

    @Implementation
    protected static int nativeRemoteRemovePreset(int handle, int channel, int index) {
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null || index < 0 || index >= SimDevice.MAX_PRESET_COUNT) {
            return SimSdk.ERROR_RESULT;
        }
        device.getPresets(channel)[index] = null;
        return sim().requestAnswer(handle, channel, BC_CMD_E.E_BC_CMD_SET_PRESET, index);
    }

    @Implementation
    protected static int nativeRemotePresetInvoke(int handle, int channel, int index) {
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null || index < 0 || index >= SimDevice.MAX_PRESET_COUNT
                || device.getPresets(channel)[index] == null) {
            return SimSdk.ERROR_RESULT;
        }
        ptz(handle, channel, "preset " + index, 0);
        return sim().requestAction(handle, channel, BC_CMD_E.E_BC_CMD_GOTO_PRESET, index);
    }

    @Implementation
    protected static int nativeRemoteGetCruises(int handle, int channel) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_GET_CRUISE);
    }

    @Implementation
    protected static int nativeRemoteSetCruises(int handle, int channel, int[] presetIndexes, int[] delayTimes,
                                                int[] speeds, String name, int count) {
        return set(handle, channel, BC_CMD_E.E_BC_CMD_SET_CRUISE, BC_CMD_E.E_BC_CMD_GET_CRUISE, values -> {
            values[0] = notNull(name);
            values[1] = presetIndexes == null ? new int[0] : presetIndexes.clone();
            values[2] = delayTimes == null ? new int[0] : delayTimes.clone();
            values[3] = speeds == null ? new int[0] : speeds.clone();
            values[5] = count > 0 ? 1 : 0;
            values[6] = count;
        });
    }

    @Implementation
    protected static int nativeRemoteCruiseInvoke(int handle, int channel) {
        return set(handle, channel, BC_CMD_E.E_BC_CMD_SET_CRUISE, BC_CMD_E.E_BC_CMD_GET_CRUISE,
                values -> values[4] = 1);
    }

    @Implementation
    protected static int nativeRemoteCruiseStop(int handle, int channel) {
        return set(handle, channel, BC_CMD_E.E_BC_CMD_SET_CRUISE, BC_CMD_E.E_BC_CMD_GET_CRUISE,
                values -> values[4] = 0);
    }

    @Implementation
    protected static int nativeRemoteGetGuard(int handle, int channel) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_GET_GUARD);
    }

    @Implementation
    protected static int nativeRemoteSetGuard(int handle, int channel, int enable, int isSetPoint, int timeout,
                                              int action) {
        return set(handle, channel, BC_CMD_E.E_BC_CMD_SET_GUARD, BC_CMD_E.E_BC_CMD_GET_GUARD, null, enable, isSetPoint,
                timeout, action);
    }

    @Implementation
    protected static int nativeRemoteGetPTSelfTestCfg(int handle, int channel) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_GET_PT_SELF_TEST_CFG);
    }

    @Implementation
    protected static int nativeRemoteStartPTSelfTestCfg(int handle, int channel) {
        // State 2: the self test has run.
        return set(handle, channel, BC_CMD_E.E_BC_CMD_START_PT_SELF_TEST, BC_CMD_E.E_BC_CMD_GET_PT_SELF_TEST_CFG,
                values -> values[0] = 2);
    }

    /*********************************** ringtone, battery, version ***********************************/

    @Implementation
    protected static int nativeRemoteGetRingtoneCfg(int handle, int channel) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_GET_RINGTONE_CFG);
    }

    @Implementation
    protected static int nativeRemoteSetRingtoneCfg(int handle, int channel, int timeout, int ringtoneSelect,
                                                    int volume, int preAlarm) {
        return set(handle, channel, BC_CMD_E.E_BC_CMD_SET_RINGTONE_CFG, BC_CMD_E.E_BC_CMD_GET_RINGTONE_CFG, values -> {
            values[1] = timeout;
            values[2] = ringtoneSelect;
            values[3] = volume;
            values[4] = preAlarm;
        });
    }

    @Implementation
    protected static int nativeRemoteGetRingtoneFileInfo(int handle, int channel) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_GET_RINGTONE_FILE_INFO);
    }

    @Implementation
    protected static int nativeRemoteGetRingtoneAbility(int handle, int channel) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_GET_RINGTONE_ABILITY);
    }

    @Implementation
    protected static int nativeRemoteImportRingtone(int handle, int channel, String sourceFile, String saveAs) {
        File file = sourceFile == null ? null : new File(sourceFile);
        long size = file != null && file.isFile() ? file.length() : 0;
        return set(handle, channel, BC_CMD_E.E_BC_CMD_IMPORT_RINGTONE, BC_CMD_E.E_BC_CMD_GET_RINGTONE_FILE_INFO,
                values -> {
                    values[1] = (int) (size / 1024);
                    values[2] = notNull(sourceFile);
                    values[3] = notNull(saveAs);
                });
    }

    @Implementation
    protected static int nativeRemoteSaveRingtone(int handle, int channel) {
        return action(handle, channel, BC_CMD_E.E_BC_CMD_SAVE_RINGTONE);
    }

    @Implementation
    protected static int nativeRemoteTestManualRingDown(int handle, int channel) {
        return action(handle, channel, BC_CMD_E.E_BC_CMD_MANUAL_RING_DOWN);
    }

    @Implementation
    protected static int nativeRemoteManualAlarm(int handle, int channel) {
        return action(handle, channel, BC_CMD_E.E_BC_CMD_MANUAL_RING_DOWN);
    }

    @Implementation
    protected static int nativeRemoteTestPreAlarm(int handle, int channel) {
        return action(handle, channel, BC_CMD_E.E_BC_CMD_MANUAL_RING_DOWN);
    }

    @Implementation
    protected static int nativeRemoteMuteAlarmAudio(int handle, int channel, boolean isMute) {
        return set(handle, channel, BC_CMD_E.E_BC_CMD_MUTE_ALARM_AUDIO, null, null, isMute);
    }

    @Implementation
    protected static int nativeRemoteGetChannelVersionInfo(int handle, int channel) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_GET_CHN_VERSION);
    }

    @Implementation
    protected static int nativeRemoteGetBatteryInfo(int handle, int channel) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_GET_BATTERY_INFO);
    }

    @Implementation
    protected static int nativeRemoteGetBatteryAnalysis(int handle, int channel) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_GET_BATTERY_ANALYSIS);
    }

    @Implementation
    protected static int nativeGetBaseRfAlarmCfg(int handle, int channel, int alarmType) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_BASE_GET_RF_CFG);
    }

    @Implementation
    protected static int nativeSetBaseChannelRfAlarmCfg(int handle, int channel, boolean isAll, int rfId,
                                                        boolean isEnable, int invalid, boolean isAudible,
                                                        boolean isPush, boolean isEmail, boolean isRecord,
                                                        int[] timeTable, int sensitivity) {
        return set(handle, channel, BC_CMD_E.E_BC_CMD_BASE_SET_RF_CFG, BC_CMD_E.E_BC_CMD_BASE_GET_RF_CFG, values -> {
            Object[] changed = {isAll, rfId, isEnable, invalid, isAudible, isPush, isEmail, isRecord,
                    timeTable == null ? SimValues.week(1) : timeTable.clone()};
            System.arraycopy(changed, 0, values, 0, Math.min(changed.length, values.length));
        });
    }

    @Implementation
    protected static int nativeSetBaseChannelRfAlarmStatus(int handle, int channel, int rfId, boolean isEnable) {
        return set(handle, channel, BC_CMD_E.E_BC_CMD_BASE_SET_RF_ALARM_STATUS, BC_CMD_E.E_BC_CMD_BASE_GET_RF_CFG,
                values -> values[2] = isEnable);
    }

    @Implementation
    protected static int nativeGetDeviceTimeLapse(int handle, int channel) {
        return get(handle, channel, BC_CMD_E.E_BC_CMD_GET_TIMELAPSE_CFG);
    }

    @Implementation
    protected static int nativeRemoteSetTimelapseCfg(int handle, int channel, int number, int isEnable, int type,
                                                     String taskId, String name, int streamType, int frameRate,
                                                     int interval, int isNeverEnd, int startYear, int startMonth,
                                                     int startDay, int startHour, int startMinute, int startSecond,
                                                     int endYear, int endMonth, int endDay, int endHour,
                                                     int endMinute, int endSecond, int[] isValids, int[] startHours,
                                                     int[] startMins, int[] startSecs, int[] endHours, int[] endMins,
                                                     int[] endSecs, int isOverwrite, boolean isCheck) {
        return set(handle, channel, BC_CMD_E.E_BC_CMD_SET_TIMELAPSE_CFG, BC_CMD_E.E_BC_CMD_GET_TIMELAPSE_CFG,
                values -> {
                    // timeLapseCallback: config, number, task state, type, id, name, stream, frame rate ...
                    // A new task (no id yet) gets its id from the device.
                    String id = notNull(taskId).isEmpty() ? "task-" + channel + "-" + Math.abs(notNull(name).hashCode())
                            : taskId;
                    Object[] changed = {1, number, isEnable, type, id, notNull(name), streamType,
                            frameRate, interval, isNeverEnd, startYear, startMonth, startDay, startHour, startMinute,
                            startSecond, endYear, endMonth, endDay, endHour, endMinute, endSecond, copy(isValids),
                            copy(startHours), copy(startMins), copy(startSecs), copy(endHours), copy(endMins),
                            copy(endSecs), isOverwrite != 0, values.length > 30 ? values[30] : 0};
                    System.arraycopy(changed, 0, values, 0, Math.min(changed.length, values.length));
                });
    }

    private static int[] copy(int[] values) {
        return values == null ? new int[0] : values.clone();
    }

    @Implementation
    protected static int nativeTimelapseTaskSearch(int handle, int channel, String taskId) {
        // The task the channel was given, if any (id, name, state, index), then the end of the list
        // (no id, status -1).
        SimDevice device = sim().getOpenDevice(handle);
        Object[] task = device == null ? null
                : device.getValues(BC_CMD_E.E_BC_CMD_GET_TIMELAPSE_CFG.name(), channel);
        List<Object[]> answers = new ArrayList<>();
        if (task != null && task.length > 5 && !String.valueOf(task[4]).isEmpty()) {
            answers.add(new Object[]{task[4], task[5], task[2], 0});
        }
        answers.add(new Object[]{"", "", -1, answers.size()});
        return sim().requestAnswers(handle, channel, BC_CMD_E.E_BC_CMD_TIMELAPSE_TASK_SEARCH, answers);
    }

    /*********************************** preview, talk, snapshot ***********************************/

    @Implementation
    protected static int nativeLiveOpen(int handle, int channel, int streamType) {
        return sim().liveOpen(handle, channel, streamType);
    }

    @Implementation
    protected static int nativeLiveClose(int handle, int channel) {
        return sim().liveClose(handle, channel);
    }

    @Implementation
    protected static int nativeGetIsLiveOpen(int handle, int channel, Object ret) {
        putBool(ret, sim().isLiveOpen(handle, channel));
        return sim().getSession(handle) == null ? SimSdk.ERROR_RESULT : 0;
    }

    @Implementation
    protected static int nativeLiveMute(int handle, int channel, boolean isMute) {
        SimSdk.Session session = sim().getSession(handle);
        if (session == null) {
            return SimSdk.ERROR_RESULT;
        }
        sim().setFlag(session.mutedChannels, channel, isMute);
        return 0;
    }

    @Implementation
    protected static int nativeStartLiveRecord(int handle, int channel) {
        return record(handle, channel, true);
    }

    @Implementation
    protected static int nativeStopLiveRecord(int handle, int channel) {
        return record(handle, channel, false);
    }

    @Implementation
    protected static int nativeGetIsLiveRecording(int handle, int channel, Object ret) {
        SimSdk.Session session = sim().getSession(handle);
        if (session == null) {
            return SimSdk.ERROR_RESULT;
        }
        synchronized (session.recordingChannels) {
            putBool(ret, session.recordingChannels.contains(channel));
        }
        return 0;
    }

    private static int record(int handle, int channel, boolean isStart) {
        SimSdk.Session session = sim().getSession(handle);
        boolean isPlaying = sim().isLiveOpen(handle, channel) || sim().isPlaybackOpen(handle, channel);
        if (session == null || (isStart && !isPlaying)) {
            return SimSdk.ERROR_RESULT;
        }
        boolean wasRecording;
        synchronized (session.recordingChannels) {
            wasRecording = session.recordingChannels.contains(channel);
        }
        sim().setFlag(session.recordingChannels, channel, isStart);
        // A stopped recording leaves its clip in the record folder, as the SDK's recorder does, and
        // reports its path (user data 0) once the app has set the record callback.
        if (!isStart && wasRecording && sRecordFolder != null) {
            File file = new File(sRecordFolder, session.name + "_" + channel + "_" + System.currentTimeMillis() + ".mp4");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[16 * 1024]);
            } catch (IOException e) {
                Log.e(TAG, "(record) --- " + e);
                return 0;
            }
            if (sIsRecordCallbackSet) {
                sim().requestAnswer(handle, channel, BC_CMD_E.E_BC_CMD_RECORD_INFO, 0,
                        file.getPath().getBytes(StandardCharsets.UTF_8));
            }
        }
        return 0;
    }

    @Implementation
    protected static int nativeAudioTalkOpen(int handle, int channel, int audioType, int sampleRate,
                                             int samplePrecision, int lengthPerEncoder, int soundTrack) {
        if (!hasChannelAbility(handle, channel, "Talk")) {
            return SimSdk.ERROR_RESULT;
        }
        return sim().talkOpen(handle, channel);
    }

    @Implementation
    protected static int nativeAudioTalkClose(int handle, int channel) {
        return sim().talkClose(handle, channel);
    }

    @Implementation
    protected static int nativeAudioTalkSendStream(int handle, int channel, byte[] buffer, int length,
                                                   float power) {
        if (!sim().isTalking(handle, channel) || buffer == null || length < 0 || length > buffer.length) {
            return SimSdk.ERROR_RESULT;
        }
        return length;
    }

    @Implementation
    protected static int nativeGetAudioTalkState(int handle, int channel, Object ret) {
        putInt(ret, sim().getTalkState(handle, channel));
        return sim().getSession(handle) == null ? SimSdk.ERROR_RESULT : 0;
    }

    @Implementation
    protected static int nativeRemoteSnap(int handle, int channel, String path) {
        if (sim().getOpenDevice(handle) == null || !writeSnapshot(path, channel)) {
            return SimSdk.ERROR_RESULT;
        }
        return action(handle, channel, BC_CMD_E.E_BC_CMD_SNAP);
    }

    @Implementation
    protected static int nativeRemoteCropSnap(int handle, int channel, int x, int y, String path) {
        if (sim().getOpenDevice(handle) == null || !writeSnapshot(path, channel)) {
            return SimSdk.ERROR_RESULT;
        }
        return action(handle, channel, BC_CMD_E.E_BC_CMD_CROP_SNAP);
    }

    /** A JPEG of the channel's test picture at the path. */
    private static boolean writeSnapshot(String path, int channel) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        int width = 320;
        int height = 180;
        byte[] y = new byte[width * height];
        byte[] uv = new byte[width * height / 2];
        SimValues.fillTestPattern(y, uv, width, height, channel, 0);
        int[] pixels = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int chroma = (row / 2) * (width / 2) + col / 2;
                pixels[row * width + col] = SimValues.yuvToArgb(y[row * width + col] & 0xff, uv[chroma] & 0xff,
                        uv[width * height / 4 + chroma] & 0xff);
            }
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(pixels, width, height,
                    android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 85, out);
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "(writeSnapshot) --- " + e);
            return false;
        }
    }

    @Implementation
    protected static int nativeYUV420TORGB32(int yuvType, int width, int height, Object yBuffer, Object uvBuffer,
                                             Object outBuffer) {
        return SimSdk.yuvToRgb(yuvType, width, height, yBuffer, uvBuffer, outBuffer);
    }

    /*********************************** playback ***********************************/

    @Implementation
    protected static int nativeRecordFilesSearch(int handle, int channel, String baseChannelUid, int streamType,
                                                 int startYear, int startMonth, int startDay, int startHour,
                                                 int startMinute, int startSecond, int endYear, int endMonth,
                                                 int endDay, int endHour, int endMinute, int endSecond,
                                                 int sequence) {
        return sim().searchRecordFiles(handle, channel, streamType,
                SimSdk.toCalendar(startYear, startMonth, startDay, startHour, startMinute, startSecond),
                SimSdk.toCalendar(endYear, endMonth, endDay, endHour, endMinute, endSecond), sequence);
    }

    @Implementation
    protected static int nativeAlarmFilesSearch(int handle, int channel, int streamType, int startYear,
                                                int startMonth, int startDay, int startHour, int startMinute,
                                                int startSecond, int endYear, int endMonth, int endDay, int endHour,
                                                int endMinute, int endSecond, int sequence) {
        return sim().searchAlarmFiles(handle, channel,
                SimSdk.toCalendar(startYear, startMonth, startDay, startHour, startMinute, startSecond),
                SimSdk.toCalendar(endYear, endMonth, endDay, endHour, endMinute, endSecond), sequence);
    }

    @Implementation
    protected static int nativeRemoteGetRecFileDaysByChannel(int handle, int channel, String baseChannelUid,
                                                             int startYear, int startMonth, int startDay,
                                                             int startHour, int startMinute, int startSecond,
                                                             int endYear, int endMonth, int endDay, int endHour,
                                                             int endMinute, int endSecond) {
        return sim().searchRecordDays(handle, channel,
                SimSdk.toCalendar(startYear, startMonth, startDay, startHour, startMinute, startSecond),
                SimSdk.toCalendar(endYear, endMonth, endDay, endHour, endMinute, endSecond));
    }

    @Implementation
    protected static int nativeBasePlaybackOpen(int handle, int channel, String baseChannelUid, String fileId,
                                                String fileName, String cachePath, boolean isMainStream,
                                                float speed) {
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null || channel < 0 || channel >= device.channelCount
                || ((fileName == null || fileName.isEmpty()) && (fileId == null || fileId.isEmpty()))) {
            return SimSdk.ERROR_RESULT;
        }
        return sim().playbackOpen(handle, channel);
    }

    @Implementation
    protected static int nativePlaybackStart(int handle, int channel) {
        return sim().playbackStart(handle, channel);
    }

    @Implementation
    protected static int nativePlaybackPause(int handle, int channel) {
        return sim().playbackPause(handle, channel);
    }

    @Implementation
    protected static int nativePlaybackStop(int handle, int channel) {
        return sim().playbackStop(handle, channel);
    }

    @Implementation
    protected static int nativePlaybackClose(int handle, int channel) {
        return sim().playbackClose(handle, channel);
    }

    @Implementation
    protected static int nativePlaybackSeek(int handle, int channel, int year, int month, int day, int hour,
                                            int minute) {
        return sim().isPlaybackOpen(handle, channel) ? 0 : SimSdk.ERROR_RESULT;
    }

    @Implementation
    protected static int nativeGetIsPlaybackOpen(int handle, int channel, Object ret) {
        putBool(ret, sim().isPlaybackOpen(handle, channel));
        return sim().getSession(handle) == null ? SimSdk.ERROR_RESULT : 0;
    }

    @Implementation
    protected static int nativeGetPlaybackState(int handle, int channel, Object ret) {
        putInt(ret, sim().getPlaybackState(handle, channel));
        return sim().getSession(handle) == null ? SimSdk.ERROR_RESULT : 0;
    }

    @Implementation
    protected static int nativePlaybackMute(int handle, int channel, boolean isMute) {
        return nativeLiveMute(handle, channel, isMute);
    }

    @Implementation
    protected static int nativeStartPlaybackRecord(int handle, int channel) {
        return record(handle, channel, true);
    }

    @Implementation
    protected static int nativeStopPlaybackRecord(int handle, int channel) {
        return record(handle, channel, false);
    }

    @Implementation
    protected static int nativeGetIsPlaybackRecording(int handle, int channel, Object ret) {
        return nativeGetIsLiveRecording(handle, channel, ret);
    }

    @Implementation
    protected static int nativeStartDownloadByTime(int handle, int channel, String baseChannelUid, String reserved,
                                                   String filePath, boolean isSubStream, int startYear,
                                                   int startMonth, int startDay, int startHour, int startMinute,
                                                   int startSecond, int endYear, int endMonth, int endDay,
                                                   int endHour, int endMinute, int endSecond) {
        SimSdk.Session session = sim().getOpenSession(handle);
        if (session == null || filePath == null || session.isDownloading) {
            return SimSdk.ERROR_RESULT;
        }
        Calendar from = SimSdk.toCalendar(startYear, startMonth, startDay, startHour, startMinute, startSecond);
        Calendar to = SimSdk.toCalendar(endYear, endMonth, endDay, endHour, endMinute, endSecond);
        long seconds = Math.max(1, (to.getTimeInMillis() - from.getTimeInMillis()) / 1000);
        long total = seconds * 64 * 1024;
        // The clip file holds the range's length in bytes of the test picture, nothing playable.
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] block = new byte[64 * 1024];
            Arrays.fill(block, (byte) channel);
            for (long i = 0; i < Math.min(seconds, 16); i++) {
                out.write(block);
            }
        } catch (IOException e) {
            Log.e(TAG, "(nativeStartDownloadByTime) --- " + e);
            return SimSdk.ERROR_RESULT;
        }
        session.isDownloading = true;
        session.downloadPath = filePath;
        sim().requestAnswer(handle, -1, BC_CMD_E.E_BC_CMD_DOWNLOAD_CUT_PROGRESS, total / 2, total);
        sim().requestAnswer(handle, -1, BC_CMD_E.E_BC_CMD_DOWNLOAD_CUT_PROGRESS, total, total);
        return action(handle, -1, BC_CMD_E.E_BC_CMD_DOWNLOAD_CUT);
    }

    @Implementation
    protected static byte[] nativeStopDownload(int handle) {
        SimSdk.Session session = sim().getSession(handle);
        if (session == null || session.downloadPath == null) {
            return new byte[0];
        }
        session.isDownloading = false;
        byte[] path = session.downloadPath.getBytes(StandardCharsets.UTF_8);
        session.downloadPath = null;
        return path;
    }

    @Implementation
    protected static boolean nativeGetIsDownloading(int handle) {
        SimSdk.Session session = sim().getSession(handle);
        return session != null && session.isDownloading;
    }

    @Implementation
    protected static int nativeGetCovers(int handle, int channel, GetPlaybackCoversCallBack fileInfo, int startYear,
                                         int startMonth, int startDay, int startHour, int startMinute,
                                         int startSecond, int endYear, int endMonth, int endDay, int endHour,
                                         int endMinute, int endSecond, String path) {
        if (sim().getOpenDevice(handle) == null || !writeSnapshot(path, channel)) {
            return SimSdk.ERROR_RESULT;
        }
        return 0;
    }

    @Implementation
    protected static boolean nativeMp4Merge(String[] inputs, int count, String output, int frameRate,
                                            int frameCount) {
        if (inputs == null || output == null || count <= 0) {
            return false;
        }
        // The clips are joined end to end.
        try (FileOutputStream out = new FileOutputStream(output)) {
            for (int i = 0; i < count && i < inputs.length; i++) {
                out.write(java.nio.file.Files.readAllBytes(new File(inputs[i]).toPath()));
            }
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "(nativeMp4Merge) --- " + e);
            return false;
        }
    }

    @Implementation
    protected static int nativeGetPTZMode(int handle, Object ret) {
        // 0: pan and tilt by the arrow buttons.
        putInt(ret, 0);
        return sim().getOpenDevice(handle) == null ? SimSdk.ERROR_RESULT : 0;
    }

    /*********************************** UDP, UIDs ***********************************/

    @Implementation
    protected static byte[] nativeEncodeUDPPacket(String json) {
        return json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
    }

    @Implementation
    protected static byte[] nativeDecodeUDPPacket(byte[] buffer, int length) {
        if (buffer == null) {
            return null;
        }
        return Arrays.copyOf(buffer, Math.max(0, Math.min(length, buffer.length)));
    }

    @Implementation
    protected static byte[] nativeXCUID2SongUID(String uid) {
        return uid == null ? new byte[0] : uid.getBytes(StandardCharsets.US_ASCII);
    }

    @Implementation
    protected static int nativeGetP2PDebug(Object info) {
        // No P2P layer here: nothing to report.
        return SimSdk.ERROR_RESULT;
    }

    @Implementation
    protected static int nativeGetP2PLogs(Object info) {
        return SimSdk.ERROR_RESULT;
    }

    @Implementation
    protected static int nativeGetSongP2PGetDetail(Object info) {
        return SimSdk.ERROR_RESULT;
    }

    @Implementation
    protected static int nativeGetTotalBitrate() {
        // Bits per second of the open previews: 512 kbit/s each.
        return sim().countLiveChannels() * 512 * 1024;
    }

    /*********************************** no meaning here: success, nothing done ***********************************/

    @Implementation
    protected static int nativeSetIsAppInBackground(boolean isAppInBackground) {
        return 0;
    }

    @Implementation
    protected static int SetAccountCenter(String server, String account, String token) {
        return 0;
    }

    @Implementation
    protected static int SetLoginWithSignature(int device, boolean enable) {
        return 0;
    }

    @Implementation
    protected static int banServer(int server, int type, int device) {
        return 0;
    }

    @Implementation
    protected static int nativeCloseTimeLapsePhotoFileSearch(int n, int m, String playbackFileName, int accept) {
        return 0;
    }

    @Implementation
    protected static int nativeDeleteChannelOfBase(Object thisObj, int callType, int this_device,
                                                   String callBackMethodSignature) {
        return 0;
    }

    @Implementation
    protected static int nativeDeleteChannelPlaybackFrameObj(int n, int m) {
        return 0;
    }

    @Implementation
    protected static int nativeDeleteTimeLapseFile(int handle, String uid, boolean isDeleteAll, int count,
                                                   int[] indexes, long[] sizes, String[] deviceFileNames,
                                                   String[] identities) {
        // The files, by the identity the searches give them (task id/file name), are gone from then on.
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null || identities == null) {
            return SimSdk.ERROR_RESULT;
        }
        for (int i = 0; i < count && i < identities.length; i++) {
            device.deletedTimeLapseFiles.add(identities[i]);
        }
        return action(handle, -1, BC_CMD_E.E_BC_CMD_TIMELAPSE_FIlE_DELETE);
    }

    @Implementation
    protected static int nativeDeleteTimeLapseTask(int handle, String taskId, boolean isDeleteAll, String uid,
                                                   String channel) {
        // The channel's task (with its files) is gone; a task the channel does not have is refused.
        SimDevice device = sim().getOpenDevice(handle);
        int channelId;
        try {
            channelId = Integer.parseInt(notNull(channel));
        } catch (NumberFormatException e) {
            channelId = -1;
        }
        Object[] task = device == null ? null
                : device.getValues(BC_CMD_E.E_BC_CMD_GET_TIMELAPSE_CFG.name(), channelId);
        if (task == null || task.length < 6 || taskId == null || !taskId.equals(task[4])) {
            return sim().requestFailure(handle, -1, BC_CMD_E.E_BC_CMD_TIMELAPSE_TASK_DELETE, SimSdk.RSP_NOT_EXIST);
        }
        task[2] = 0;
        task[4] = "";
        task[5] = "";
        device.putValues(BC_CMD_E.E_BC_CMD_GET_TIMELAPSE_CFG.name(), channelId, task);
        return action(handle, -1, BC_CMD_E.E_BC_CMD_TIMELAPSE_TASK_DELETE);
    }

    @Implementation
    protected static int nativeDownloadTimeLapseFile(int handle, boolean isThumbnail, String deviceFileName,
                                                     String path, long size, int channel, String taskId) {
        // A photo (or its thumbnail) of the task is the channel's test picture; a video is the
        // file's size of bytes, told as one progress step and then as done.
        if (sim().getOpenDevice(handle) == null) {
            return SimSdk.ERROR_RESULT;
        }
        if (isThumbnail || deviceFileName == null || !deviceFileName.endsWith(".mp4")) {
            if (!writeSnapshot(path, channel)) {
                return SimSdk.ERROR_RESULT;
            }
            return action(handle, -1, BC_CMD_E.E_BC_CMD_TIMELAPSE_DOWNLOAD);
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[(int) size]);
        } catch (IOException e) {
            Log.e(TAG, "(nativeDownloadTimeLapseFile) --- " + e);
            return SimSdk.ERROR_RESULT;
        }
        sim().requestAnswer(handle, -1, BC_CMD_E.E_BC_CMD_TIMELAPSE_DOWNLOAD_PROGRESS, size, size);
        return action(handle, -1, BC_CMD_E.E_BC_CMD_TIMELAPSE_DOWNLOAD);
    }

    @Implementation
    protected static int nativeGetBaseVersion(int n) {
        return 0;
    }

    @Implementation
    protected static int nativeGetBaseWifiQRCode(int n) {
        return 0;
    }

    @Implementation
    protected static int nativeGetDdnsVersion(int n, Object channelPos) {
        return 0;
    }

    @Implementation
    protected static int nativeGetDevice() {
        return 0;
    }

    @Implementation
    protected static String nativeGetDeviceAbilityXML(int deviceID) {
        return "";
    }

    @Implementation
    protected static String nativeGetDeviceEncProfileXML(int n) {
        return "";
    }

    @Implementation
    protected static String nativeGetDeviceSupportXML(int deviceID) {
        return "";
    }

    @Implementation
    protected static int nativeGetDeviceUIDInfos(int n) {
        return 0;
    }

    @Implementation
    protected static int nativeGetP2PCfg(int accept) {
        return 0;
    }

    @Implementation
    protected static boolean nativeGetTimelapseIsDownloading(int n) {
        return false;
    }

    @Implementation
    protected static int nativeGetVideoTimeLapseCovers(int n, String uid, String timelapse_date_designation,
                                                       Object length) {
        return 0;
    }

    @Implementation
    protected static int nativeReleaseRemoteExtensionInfo(int addressID) {
        return 0;
    }

    @Implementation
    protected static int nativeRemoteConfigState(int n, int channel, int state) {
        return 0;
    }

    @Implementation
    protected static int nativeRemoteGetAutoRebootCfg(int n) {
        return 0;
    }

    @Implementation
    protected static int nativeRemoteGetRecordGenCfg(int deviceTCPSessionID) {
        return 0;
    }

    @Implementation
    protected static int nativeRemoteSetPreRecordOnly(int n, boolean enable, int channel) {
        return 0;
    }

    @Implementation
    protected static int nativeRemoteSetRecordGenCfg(int n, int single_type_cnt, int theaCallBackMethodAddress,
                                                     int length, boolean callID) {
        return 0;
    }

    @Implementation
    protected static int nativeRemoteSetRecordOverWriteOnly(int n, int channel, int overtimeRec) {
        return 0;
    }

    @Implementation
    protected static int nativeRemoteStartAlarmReport(int n) {
        return 0;
    }

    @Implementation
    protected static int nativeRemoteStopAlarmReport(int n) {
        return 0;
    }

    @Implementation
    protected static int nativeSetAbilityAbout(int portSoapToDevice, boolean ip, boolean list) {
        return 0;
    }

    @Implementation
    protected static int nativeSetDeviceIFramePreview(int accept, boolean enable) {
        return 0;
    }

    @Implementation
    protected static int nativeSetDeviceIFrameReplay(int accept, boolean enable) {
        return 0;
    }

    @Implementation
    protected static int nativeSetDeviceMaxReconnectCount(int accept, int channel) {
        return 0;
    }

    @Implementation
    protected static int nativeSetDeviceTest(int n, String devEseeID, String devName) {
        return 0;
    }

    @Implementation
    protected static int nativeSetNetworkType(int type) {
        return 0;
    }

    @Implementation
    protected static int nativeSetRecordCallback() {
        sIsRecordCallbackSet = true;
        return 0;
    }

    /** Whether finished recordings are reported (E_BC_CMD_RECORD_INFO) after nativeSetRecordCallback. */
    private static volatile boolean sIsRecordCallbackSet;

    @Implementation
    protected static int nativeSetRecordFolder(String dir, long nAddrSubMask, long DNSPort) {
        sRecordFolder = dir;
        return 0;
    }

    /** Where live recordings are written (nativeSetRecordFolder). */
    private static volatile String sRecordFolder;

    @Implementation
    protected static int nativeSetUseHardwareDecoder(boolean isUse) {
        return 0;
    }

    @Implementation
    protected static int nativeStopTimeLapseDownLoad(int n) {
        return 0;
    }

    @Implementation
    protected static int nativeTimeLapsePhotoFileSearch(int handle, int channel, String uid, String taskId, int index,
                                                        int searchHandle, int count) {
        // The photos index .. index + count - 1 of the opened day, one answer each; the last says so.
        SimDevice device = sim().getOpenDevice(handle);
        int[] day;
        synchronized (sTimeLapseSearchDays) {
            day = sTimeLapseSearchDays.get(handle);
        }
        if (device == null || day == null) {
            return SimSdk.ERROR_RESULT;
        }
        List<Calendar> dayPhotos = new ArrayList<>();
        for (Calendar photo : timeLapsePhotos(device, channel, taskId)) {
            if (isSameDay(photo, day)) {
                dayPhotos.add(photo);
            }
        }
        int end = Math.min(dayPhotos.size(), index + count);
        List<Object[]> answers = new ArrayList<>();
        for (int i = index; i < end; i++) {
            String name = timeLapsePhotoName(dayPhotos.get(i));
            answers.add(new Object[]{day[3], i, TIME_LAPSE_PHOTO_KB, i == end - 1, "", notNull(taskId), false, 0,
                    dayPhotos.size(), false, 0, 0, taskId + "/" + name, name, "/timelapse/" + taskId, name, i,
                    (long) TIME_LAPSE_PHOTO_KB * 1024});
        }
        if (answers.isEmpty()) {
            return sim().requestAnswer(handle, channel, BC_CMD_E.E_BC_CMD_TIMELAPSE_JPG_SEARCH_ONCE);
        }
        return sim().requestAnswers(handle, channel, BC_CMD_E.E_BC_CMD_TIMELAPSE_JPG_SEARCH_ONCE, answers);
    }

    @Implementation
    protected static int nativeTimeLapsePhotoFileSearchOpen(int handle, int channel, String uid, String taskId,
                                                            int startYear, int startMonth, int startDay,
                                                            int startHour, int startMinute, int startSecond,
                                                            int endYear, int endMonth, int endDay, int endHour,
                                                            int endMinute, int endSecond, int fileStartNum) {
        // Answers the task, the search handle, the day's photo count and the day's place among the
        // task's days (latest first, as the date search lists them).
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null) {
            return SimSdk.ERROR_RESULT;
        }
        int[] day = {startYear, startMonth, startDay};
        int count = 0;
        List<String> laterDays = new ArrayList<>();
        for (Calendar photo : timeLapsePhotos(device, channel, taskId)) {
            if (isSameDay(photo, day)) {
                count++;
            } else if (photo.after(new java.util.GregorianCalendar(startYear, startMonth - 1, startDay, 23, 59, 59))) {
                String key = photo.get(Calendar.YEAR) + "-" + photo.get(Calendar.DAY_OF_YEAR);
                if (!laterDays.contains(key)) {
                    laterDays.add(key);
                }
            }
        }
        synchronized (sTimeLapseSearchDays) {
            sTimeLapseSearchDays.put(handle, new int[]{startYear, startMonth, startDay, laterDays.size()});
        }
        return sim().requestAnswer(handle, channel, BC_CMD_E.E_BC_CMD_TIMELAPSE_JPG_SEARCH_OPEN, notNull(taskId),
                TIME_LAPSE_SEARCH_HANDLE, count, laterDays.size());
    }

    @Implementation
    protected static int nativeTimeLapseVideoFileSearch(int handle, int channel, String uid, String taskId,
                                                        int startYear, int startMonth, int startDay, int startHour,
                                                        int startMinute, int startSecond, int endYear, int endMonth,
                                                        int endDay, int endHour, int endMinute, int endSecond,
                                                        int fileStartNum) {
        // The device makes one video a day from the task's photos of that day, named after the
        // times of its first and last photo. Each comes with where a download of it is saved (the
        // app's video folder of the device and task), the last one saying so.
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null) {
            return SimSdk.ERROR_RESULT;
        }
        List<Calendar[]> videos = new ArrayList<>();
        for (Calendar photo : timeLapsePhotos(device, channel, taskId)) {
            Calendar[] last = videos.isEmpty() ? null : videos.get(videos.size() - 1);
            if (last != null && last[0].get(Calendar.DAY_OF_YEAR) == photo.get(Calendar.DAY_OF_YEAR)
                    && last[0].get(Calendar.YEAR) == photo.get(Calendar.YEAR)) {
                last[1] = photo;
            } else {
                videos.add(new Calendar[]{photo, photo});
            }
        }
        videos.removeIf(video -> device.deletedTimeLapseFiles.contains(taskId + "/" + timeLapseVideoName(video)));
        String folder = RuntimeEnvironment.getApplication().getExternalCacheDir().getAbsolutePath()
                + File.separator + "time_lapse_video" + File.separator + device.uid.toUpperCase(Locale.US)
                + File.separator + taskId + File.separator;
        List<Object[]> answers = new ArrayList<>();
        for (int i = fileStartNum; i < videos.size(); i++) {
            String name = timeLapseVideoName(videos.get(i));
            answers.add(new Object[]{0, i, TIME_LAPSE_VIDEO_KB, i == videos.size() - 1, "", notNull(taskId), true, 1,
                    videos.size(), false, 0, 0, taskId + "/" + name, name, folder + name, name, i,
                    (long) TIME_LAPSE_VIDEO_KB * 1024});
        }
        if (answers.isEmpty()) {
            return sim().requestAnswer(handle, channel, BC_CMD_E.E_BC_CMD_TIMELAPSE_MP4_SEARCH, -1, -1);
        }
        return sim().requestAnswers(handle, channel, BC_CMD_E.E_BC_CMD_TIMELAPSE_MP4_SEARCH, answers);
    }

    @Implementation
    protected static int nativeTimelapseDateSearch(int handle, int channel, String uid, String taskId, String year,
                                                   boolean isTimeZone) {
        // Days of the year with photos of the task: flags by month * 31 + day - 1, in one answer.
        SimDevice device = sim().getOpenDevice(handle);
        if (device == null) {
            return SimSdk.ERROR_RESULT;
        }
        int searchYear;
        try {
            searchYear = Integer.parseInt(year);
        } catch (NumberFormatException e) {
            searchYear = device.now().get(Calendar.YEAR);
        }
        int[] days = new int[12 * 31];
        for (Calendar photo : timeLapsePhotos(device, channel, taskId)) {
            if (photo.get(Calendar.YEAR) == searchYear) {
                days[photo.get(Calendar.MONTH) * 31 + photo.get(Calendar.DAY_OF_MONTH) - 1] = 1;
            }
        }
        return sim().requestAnswer(handle, channel, BC_CMD_E.E_BC_CMD_TIMELAPSE_DATE_SEARCH, searchYear, days, true,
                notNull(taskId));
    }

    /** The day a time-lapse photo search was opened on, by handle: {year, month (1-12), day}. */
    private static final java.util.Map<Integer, int[]> sTimeLapseSearchDays = new java.util.HashMap<>();
    private static final int TIME_LAPSE_SEARCH_HANDLE = 1;
    private static final int TIME_LAPSE_PHOTO_KB = 30;
    private static final int TIME_LAPSE_VIDEO_KB = 64;

    /**
     * The photos a time-lapse task of the channel took: one at its start, then one every interval
     * until now (at most 500), less those deleted.
     */
    private static List<Calendar> timeLapsePhotos(SimDevice device, int channel, String taskId) {
        List<Calendar> photos = new ArrayList<>();
        Object[] task = device.getValues(BC_CMD_E.E_BC_CMD_GET_TIMELAPSE_CFG.name(), channel);
        if (task == null || task.length < 16 || !String.valueOf(task[4]).equals(taskId)) {
            return photos;
        }
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set((Integer) task[10], (Integer) task[11] - 1, (Integer) task[12], (Integer) task[13],
                (Integer) task[14], (Integer) task[15]);
        int interval = Math.max(1, (Integer) task[8]);
        Calendar now = device.now();
        Calendar photo = (Calendar) start.clone();
        int taken = 0;
        do {
            if (!device.deletedTimeLapseFiles.contains(taskId + "/" + timeLapsePhotoName(photo))) {
                photos.add((Calendar) photo.clone());
            }
            photo.add(Calendar.SECOND, interval);
        } while (!photo.after(now) && ++taken < 500);
        return photos;
    }

    /** A video of the photos from video[0] to video[1], named after its start and end. */
    private static String timeLapseVideoName(Calendar[] video) {
        Calendar end = (Calendar) video[1].clone();
        end.add(Calendar.SECOND, 1);
        return String.format(Locale.US, "TLV_%1$tY%1$tm%1$td-%1$tH%1$tM%1$tS_%2$tH%2$tM%2$tS.mp4", video[0], end);
    }

    private static String timeLapsePhotoName(Calendar photo) {
        return String.format(Locale.US, "TL_%1$tY%1$tm%1$td-%1$tH%1$tM%1$tS.jpg", photo);
    }

    private static boolean isSameDay(Calendar photo, int[] day) {
        return photo.get(Calendar.YEAR) == day[0] && photo.get(Calendar.MONTH) + 1 == day[1]
                && photo.get(Calendar.DAY_OF_MONTH) == day[2];
    }

    @Implementation
    protected static boolean stopDownloadTimelapse(int fd) {
        return false;
    }
}
