/*
 * Holds one device's saved record, its channels and its login state, and turns app requests into
 * SDK calls keyed by mDeviceHandle, whose answers come back into the callback methods below.
 * Nearly every SDK method first checks the handle and returns -1, false, 0 or an error code when
 * setDeviceHandle has not given one yet. The login state changes only through setDeviceState,
 * which writes under mStateLock, wakes a waiting openDeviceAndWait and then tells observers and
 * subscribers. The channel list is guarded by its own monitor and handed out as copies, and
 * mIndexArray gives the user's order. Lists the device sends item by item (users, storages, base
 * bindings, Wi-Fi networks) are gathered in buffers and swapped in whole on their last item.
 */
package com.android.bc.devicemanager;

import static com.android.bc.api.BC_CMD_E.*;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.android.bc.URLRequest.account.GetSupportCloudFwVerRequest;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.api.JniAPI;
import com.android.bc.api.JniApiUtility;
import com.android.bc.api.JniRetData;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.ProfileDeviceInfoBean;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.ISimpleCallback;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.remoteConfig.FTPConfigBean;
import com.android.bc.remoteConfig.Model.TimeLapseDownloadInfo;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.android.bc.sdkdata.device.BCUser;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_DEVICE_TYPE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.download.DownloadProgress;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCDSTData;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;
import com.android.bc.sdkdata.remoteConfig.Network.NetworkStateInfo;
import com.android.bc.sdkdata.remoteConfig.Network.SimModuleInfo;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.sdkdata.remoteConfig.UpgradeInfo.AutoUpgradeInfo;
import com.android.bc.sdkdata.remoteConfig.UpgradeInfo.SoloUpdateStatusInfo;
import com.android.bc.sdkdata.remoteConfig.cloud.CloudAccountInfo;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.sdkdata.remoteConfig.firmwareUpgrade.FirmwareUpgradeProgress;
import com.android.bc.sdkdata.remoteConfig.system.SystemInfo;
import com.android.bc.sdkdata.remoteConfig.wifi.BCUdid;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.android.bc.util.Utility;
import com.bc.greendao.DBDeviceInfo;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's model of one camera, recorder (NVR) or base station.
 *
 * It keeps the device's database record (DBDeviceInfo: address, UID, user, password, the abilities
 * last read from the device and the app's own settings for it), its channels, its login state and
 * the device-wide settings last read from it (DeviceRemoteManager).
 *
 * Every call into the device SDK that may block runs on the device's own worker thread: post,
 * postDelayed and postAsync queue work there, openDevice and closeDevice block and must be called
 * there (openDeviceAsync and closeDeviceAsync post them). Like Channel, the SDK answers through
 * callback methods that the static block binds to commands (JniApiUtility.addJNICallBackMethod);
 * each one stores what it receives and then publishes (this, cmd, rspCode) to
 * CMDSubscriptionCenter. The SDK knows the Device object from nativeAddDevice / nativeSetDeviceObj
 * and its channels from nativeSetChannelObj.
 */
public class Device implements OnlineMonitored, Parcelable, Cloneable {
    private static final String TAG = "Device";

    /**
     * isDeviceUsernamePasswordDefault and getIsSuperAdmin compare this with the stored user name
     * using case-sensitive equals, so "Admin" does not match.
     */
    public static final String DEFAULT_USER_NAME = "admin";

    /** Name the DB record starts with, and the name a device without one shows. */
    private static final String DEFAULT_DEVICE_NAME = "My Device";

    /** Seconds openDevice waits for the SDK to finish logging in. */
    private static final int OPEN_TIMEOUT_SECONDS = 20;

    /** Seconds a postAsync command waits for its answer when the caller names none. */
    private static final int DEFAULT_COMMAND_TIMEOUT_SECONDS = 8;

    /** postAsync identity meaning: any answer of the command. */
    public static final int NO_IDENTITY = -1;

    /** UIDs are 16 characters or more of letters and digits. */
    private static final int MIN_UID_LENGTH = 16;

    /** Base-station bind info: more cameras than this cannot be bound to one base. */
    private static final int DEFAULT_BASE_MAX_BIND_NUM = 8;

    private static final String RANDOM_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz";
    /**
     * Eight digits with 0 and 1 left out; with the letters this makes 56 characters for the
     * recorder's Wi-Fi password.
     */
    private static final String RANDOM_DIGITS = "23456789";

    /** Path on the HTTP push server of one phone's token for one device: uid, token. */
    private static final String PUSH_DELETE_PATH = "/v1.0/devices/%s/tokens/%s";

    /**
     * Destination port of the datagram that UDPRemovePushFromServer sends.
     */
    private static final int UDP_PUSH_SERVER_PORT = 9999;

    /**
     * Runs a command on the device's worker thread after the device has been opened.
     */
    public interface DeviceCommand {
        /**
         * Sends the command; returns the SDK's result (0 when the answer will come through a
         * callback, BC_RSP_CODE.E_BC_SDK_BUSY to be sent again later, anything else for a failure).
         */
        int sendCommand();

        /**
         * The command was not sent: the device could not be opened (the state tells why), or the
         * SDK refused the command (errorCode is its result). Called on the main thread.
         */
        void onFail(BC_DEVICE_STATE_E state, int errorCode);
    }

    /**
     * Result of openDeviceAsync, called on the main thread.
     */
    public interface OpenResultCallback {
        /**
         * Called on the main thread after openDevice returned true, which only happens after
         * updateAbilityFromSDK has run, so the abilities are fresh here.
         */
        void onSuccess();

        /**
         * @param errorCode the BC_DEVICE_STATE_E value the login ended in
         */
        void onError(int errorCode);

        /**
         * The login failed on the user name or password. By default this is reported as an error.
         */
        default void onWrongPassword() {
            // openDeviceAsync calls onWrongPassword instead of onError when the login ended in
            // PASSWORD_ERROR; this default forwards that state's value to onError, so a caller
            // that does not override still hears the failure.
            onError(BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR.getValue());
        }
    }

    /**
     * Which stream a camera bound to a base station uploads to the base (NAS config).
     */
    public static class NasConfig {
        /**
         * Values of streamType: 0 main, 1 sub, 2 ext. nasCfgCallback stores the device's number
         * here as reported, without checking it.
         */
        public static final int BC_NAS_CFG_STREAM_MAIN = 0;
        public static final int BC_NAS_CFG_STREAM_SUB = 1;
        public static final int BC_NAS_CFG_STREAM_EXT = 2;

        /** The camera uploads to a base station. */
        public boolean isEnable;
        /**
         * The default of sub is always overwritten, since the only constructor assigns streamType.
         */
        public int streamType = BC_NAS_CFG_STREAM_SUB;
        /**
         * The three support flags are fixed at construction, while isEnable and streamType are
         * public and can be changed by whoever holds the object.
         */
        private final boolean mIsSupportMain;
        private final boolean mIsSupportSub;
        private final boolean mIsSupportExt;

        public NasConfig(boolean isEnable, int streamType, boolean isSupportMain, boolean isSupportSub,
                         boolean isSupportExt) {
            this.isEnable = isEnable;
            this.streamType = streamType;
            mIsSupportMain = isSupportMain;
            mIsSupportSub = isSupportSub;
            mIsSupportExt = isSupportExt;
        }

        public boolean isSupportMain() {
            return mIsSupportMain;
        }

        public boolean isSupportSub() {
            return mIsSupportSub;
        }

        public boolean isSupportExt() {
            return mIsSupportExt;
        }
    }

    /**
     * A parcel carries the device's id and address. Reading it gives back the device the app
     * manages (by id, else by UID); a device the app does not manage is rebuilt from the address.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        // Reads the fields in exactly the order writeToParcel writes them (an int, seven strings,
        // an int); changing one side without the other shifts every later field.
        @Override
        public Device createFromParcel(Parcel source) {
            int deviceId = source.readInt();
            String uid = source.readString();
            String name = source.readString();
            String ip = source.readString();
            String port = source.readString();
            String userName = source.readString();
            String password = source.readString();
            String type = source.readString();
            int channelCount = source.readInt();

            GlobalAppManager manager = GlobalAppManager.getInstance();
            // getDeviceId writes -1 for a device not in the database, so the id lookup is skipped
            // and only the UID can find it.
            Device device = deviceId >= 0 ? manager.getDeviceByDeviceID(deviceId) : null;
            if (device == null && !TextUtils.isEmpty(uid)) {
                device = manager.getDeviceByUID(uid);
            }
            // The managed instance itself is returned, not a copy, so a receiver acting on it acts
            // on the live device with its handle and channels.
            if (device != null) {
                return device;
            }
            // A rebuilt device has handle -1 and state NOT_READY, so its SDK methods fail
            // checkHandle until it is added to the SDK.
            device = new Device();
            device.setDeviceUid(uid);
            device.setDeviceName(name);
            device.setDeviceIp(ip);
            device.setDevicePort(port);
            device.setUserName(userName);
            device.setPassword(password);
            device.setDeviceType(type);
            // Creates the channel objects; with handle -1 they are not yet registered with the
            // SDK, and setDeviceHandle registers them later.
            device.setChannelCount(channelCount);
            return device;
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    static {
        // Each callback is named by a string, so renaming a callback method or changing its
        // parameters must be matched here. CONNECTION_STATE_CHANGE and LOGIN share
        // deviceStateCallback, which publishes only for LOGIN, because setDeviceState publishes
        // CONNECTION_STATE_CHANGE itself.
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_CONNECTION_STATE_CHANGE, Device.class, "deviceStateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_LOGIN, Device.class, "deviceStateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_CAMERA_STATE, Device.class, "cameraStateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_ABILITY, Device.class, "abilityChangeCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_ALARM_REPORT, Device.class, "alarmReportCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_REPORT_FLOODLIGHT_STAT, Device.class, "floodlightReportCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_REPORT_BATTERY_INFO_LIST, Device.class, "batteryInfoReportCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_BASE_REPORT_ONLINE_DEVICE, Device.class, "baseOnlineDeviceReportCallback");
        // The GET and REPORT forms share one callback, so a report the device sends on its own
        // replaces mMobileNetworkInfo the same way an answer does.
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_3G_4G_INFO, Device.class, "mobileNetworkCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_REPORT_3G_4G_INFO, Device.class, "mobileNetworkCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_SYS, Device.class, "sysGeneralCallback");
        // Set commands answer with only a response code, so they all go to commonNotifyCallback,
        // which stores nothing and publishes.
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_SYS, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_DST, Device.class, "dstCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_DST, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_DEVICE_NAME, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_VERSION, Device.class, "versionCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_LOCAL, Device.class, "networkCfgCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_SIM_MODULE_INFO, Device.class, "simModuleCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_SIM_MODULE_INFO, Device.class, "commonNotifyCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_WIFI_INFO, Device.class, "wifiInfoCallback");
        // Called once per network the device sees, after wifiInfoCallback; see wifiInfoCallback
        // for when the command is published.
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_WIFI_INFO_UID_LIST_CALLBACK, Device.class, "wifiScanItemCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_WIFI_INFO, Device.class, "wifiSetCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_WIFI_SIGNAL, Device.class, "wifiSignalCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_WIFI_TEST, Device.class, "commonNotifyCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_USERCFG, Device.class, "userCfgCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_USERCFG, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_FORCE_PASSWORD, Device.class, "commonNotifyCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_HDD_CFG, Device.class, "hddInfoCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_INIT_HDD, Device.class, "commonNotifyCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_EMAIL, Device.class, "emailCfgCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_EMAIL, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_EMAILTEST, Device.class, "emailTestCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_FTPCFG, Device.class, "ftpCfgCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_FTPCFG, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_FTP_TEST, Device.class, "ftpTestCallback");

        // The five GET_*_ENABLE commands share enableStateCallback, which tells them apart by cmd.
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_RECORD_ENABLE, Device.class, "enableStateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_EMAIL_ENABLE, Device.class, "enableStateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_PUSH_ENABLE, Device.class, "enableStateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_FTP_ENABLE, Device.class, "enableStateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_BUZZER_ENABLE, Device.class, "enableStateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_RECORD_ENABLE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_EMAIL_ENABLE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_PUSH_ENABLE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_FTP_ENABLE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_BUZZER_ENABLE, Device.class, "commonNotifyCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_PUSH_ADD, Device.class, "pushAddCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_PUSH_DEL, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_PUSH_TEST, Device.class, "commonNotifyCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_RF_CFG, Device.class, "rfCfgCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_RFSENSOR, Device.class, "rfSensorCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_RFSENSOR, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_RF_CFG, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_RF_ALARM_STATUS, Device.class, "commonNotifyCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_AUTO_UPDATE, Device.class, "autoUpdateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_AUTO_UPDATE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_ONLINE_NEW_FIRMWARE, Device.class, "onlineNewFirmwareCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_ONLINE_UPDATE_STATUS, Device.class, "onlineUpdateStatusCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_ONLINE_UPDATE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_UPGRADE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_UPGRADE_PROGRESS, Device.class, "upgradeProgressCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_REBOOT, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_RESTORE, Device.class, "commonNotifyCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_NAS_GET_BIND_INFO, Device.class, "baseBindInfoCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_NAS_BIND, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_NAS_UNBIND, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_NAS_CFG, Device.class, "nasCfgCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_NAS_CFG, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_SMB_CFG, Device.class, "sambaCfgCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_SMB_CFG, Device.class, "commonNotifyCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_CLOUD_INFO, Device.class, "cloudInfoCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_BIND_CLOUD, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_CLOUD_CFG, Device.class, "cloudCfgCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_CLOUD_CFG, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_SIGNATURE_LOGIN_CFG, Device.class, "signatureLoginCfgCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_SIGNATURE_LOGIN_CFG, Device.class, "commonNotifyCallback");

        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_RECFILEDATE, Device.class, "recordFileDaysCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_DOWNLOAD_CUT, Device.class, "commonNotifyCallback");
        // Three progress commands share downloadProgressCallback and the one mDownloadProgress
        // object, so two downloads running at once would share its numbers; only the time-lapse
        // form also moves mTimeLapseDownloadInfo.
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_DOWNLOAD_CUT_PROGRESS, Device.class, "downloadProgressCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_DOWNLOAD_PROGRESS, Device.class, "downloadProgressCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_DOWNLOAD, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_TASK_DELETE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_FIlE_DELETE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_DOWNLOAD_PROGRESS, Device.class, "downloadProgressCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_COVER_PREVIEW, Device.class, "commonNotifyCallback");
    }

    /**
     * Replaced whole by setDBDeviceInfo and copied by clone; the getters and setters below read
     * and write it directly, and only the methods that call saveToDB persist it.
     */
    private DBDeviceInfo mDBDeviceInfo = new DBDeviceInfo();

    /** The SDK's handle of this device, -1 until the device has been added to the SDK. */
    private int mDeviceHandle = -1;

    /**
     * Volatile so isDeviceOpen and getDeviceState on any thread see the latest state without the
     * lock; writes go through setDeviceState under mStateLock.
     */
    private volatile BC_DEVICE_STATE_E mDeviceState = BC_DEVICE_STATE_E.BC_DEVICE_STATE_NOT_READY;
    /**
     * Monitor for the state write and for openDeviceAndWait's wait; setDeviceState's notifyAll on
     * it wakes the waiter.
     */
    private final Object mStateLock = new Object();

    /** Channels in the device's own order (channel index). */
    private final ArrayList<Channel> mChannelList = new ArrayList<>();

    /** Position of each channel in the user's order: mIndexArray[channel index] = sorted position. */
    private int[] mIndexArray;

    /**
     * Tells registered observers about login state, ability and camera-state changes.
     */
    private final DeviceObservable mDeviceObservable = new DeviceObservable(this);
    /**
     * Replaced by a new object in initRemoteManagerOfDeviceAndChannels; getDeviceRemoteManager
     * recreates it if null.
     */
    private DeviceRemoteManager mDeviceRemoteManager = new DeviceRemoteManager();

    /**
     * Created on first use by getWorkHandler; one thread per Device object, so a clone shares it.
     */
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;

    /**
     * Replaced by a new DeviceOnlineInfo stamped with the login time on each OPEN_SUCCEED; null
     * until the first login.
     */
    private DeviceOnlineInfo mOnlineInfo;

    /** Whether abilities were ever read from the device while this object lived. */
    private boolean mIsEverHaveAbility;
    /** openDevice is waiting for the end of a login it started. */
    private volatile boolean mIsOpenDeviceWaiting;
    private boolean mIsPreviewOnPictureInPicture;
    private boolean mIsProtectForBatteryDeviceSleep;
    private boolean mIsHasNewFirmware;
    private boolean mIsPushEnable;
    private boolean mIsEmailEnable;
    private boolean mIsFtpEnable;
    private boolean mIsSuperAdmin;
    /**
     * See getPlaybackHddState; hddInfoCallback recomputes it on each complete storage list.
     */
    private int mPlaybackHddState;
    private Calendar mCurPlaybackOpenTime;
    private String mSupportBaseNewFirmwareUrl = "";
    /**
     * When null, getSongP2PType takes the type from the stored profile.
     */
    private BC_SONG_P2P_TYPE_E mSongP2PType;
    /**
     * Cache of the parsed profile JSON; set to null whenever the record, the UID or the profile
     * JSON changes, so the next getProfileDeviceInfo parses again.
     */
    private ProfileDeviceInfoBean mProfileDeviceInfo;

    private final ArrayList<HDDInfo> mHDDList = new ArrayList<>();
    private final ArrayList<BCUser> mUserList = new ArrayList<>();
    /**
     * Users gathered across userCfgCallback calls until the last one, then moved into mUserList,
     * so readers never see a half-filled list; both are guarded by mUserList's monitor.
     */
    private final ArrayList<BCUser> mUserListReceiving = new ArrayList<>();
    /**
     * Storages gathered across hddInfoCallback calls, under mHDDList's monitor, until the list is
     * complete.
     */
    private final ArrayList<HDDInfo> mHDDListReceiving = new ArrayList<>();
    /**
     * Replaced by a new list object when the last bind item arrives, never filled in place.
     */
    private BaseBindInfoList mBaseBindInfo = new BaseBindInfoList();
    /**
     * Guarded by its own monitor in baseBindInfoCallback.
     */
    private final ArrayList<BaseBindInfo> mBaseBindInfoReceiving = new ArrayList<>();
    /**
     * Stays at 8 until the device reports a positive maximum.
     */
    private int mBaseMaxBindNum = DEFAULT_BASE_MAX_BIND_NUM;
    private RFDetector mRFDetector;
    private SoloUpdateStatusInfo mSoloUpdateStatusInfo;
    private CloudAccountInfo mCloudAccountInfo;
    private FTPConfigBean mFtpConfigBean;
    /**
     * One object for all record downloads; startDownloadJni sets both sizes to 0 before a new
     * download starts.
     */
    private final DownloadProgress mDownloadProgress = new DownloadProgress();
    /** The time-lapse video being downloaded, whose byte count the progress callback moves on. */
    private TimeLapseDownloadInfo mTimeLapseDownloadInfo;
    /**
     * nasCfgCallback stores the same NasConfig object in both fields.
     */
    private NasConfig mIpcUploadBaseStreamInfo;
    private NasConfig mIpcUploadBaseStreamTypeInfo;
    /**
     * Keyed by channel id. Its monitor also guards mRecordFileDaySearchStart.
     */
    private final SparseArray<ChannelRecordFileDayInfo> mRecordFileDayInfo = new SparseArray<>();
    /** Start of the last record-day search of each channel; the answer's days count from it. */
    private final SparseArray<Calendar> mRecordFileDaySearchStart = new SparseArray<>();
    /**
     * Kept after the first call so later calls reuse one request object, with its callback and
     * firmware version replaced each time.
     */
    private GetSupportCloudFwVerRequest mGetSupportCloudFwVerRequest;
    private UserDeviceListItemInfo.SharedInfo mSharedInfo;
    /**
     * Both made up on first use and kept only for this object's lifetime; they are not saved to
     * the record.
     */
    private String mWifiNVRRandomSSID;
    private String mWifiNVRRandomPw;

    public MobileNetworkInfo mMobileNetworkInfo;
    /**
     * Set to null when firmwareUpdateJni starts and replaced by each upgradeProgressCallback, so
     * it is null until the first progress of the current upgrade.
     */
    public FirmwareUpgradeProgress firmwareUpgradeProgress;
    public boolean isSambaEnable;
    public boolean isUrgentUpdateAvailable;
    public String urgentUpdateTargetVersion = "";

    /**
     * Closes the device; posted with a delay when the last preview of a battery device ends, and
     * removed again when a new preview starts.
     */
    public final Runnable closeDeviceRunnable = this::closeDevice;

    /*************************************** work thread ***************************************/

    private synchronized Handler getWorkHandler() {
        // The method is synchronized, so two threads calling at once cannot start two worker
        // threads.
        if (mWorkHandler == null) {
            // Named after the UID at first use; a later UID change does not rename the thread.
            mWorkThread = new HandlerThread("Device-" + getDeviceUid());
            mWorkThread.start();
            mWorkHandler = new Handler(mWorkThread.getLooper());
        }
        return mWorkHandler;
    }

    /**
     * Runs the task on the device's worker thread, after the tasks posted before it.
     */
    public boolean post(Runnable runnable) {
        // A null task returns false without touching the handler or creating the thread.
        if (runnable == null) {
            return false;
        }
        // Handler.post returns false when the looper is quitting, and the task is then not run.
        return getWorkHandler().post(runnable);
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        if (runnable == null) {
            return false;
        }
        return getWorkHandler().postDelayed(runnable, delayMillis);
    }

    /**
     * Removes only pending posts of this same Runnable object, which is why closeDeviceRunnable is
     * kept in a final field.
     */
    public void removeCallbacks(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // Calling this creates the worker thread if it does not exist yet.
        getWorkHandler().removeCallbacks(runnable);
    }

    /**
     * Sends the command on the worker thread, opening the device first, and hands its answer
     * (expectCmd published by this device) to the delegate, which hears E_BC_RSP_TIMEOUT when no
     * answer comes in time.
     */
    public void postAsync(DeviceCommand deviceCommand, BC_CMD_E expectCmd, ICallbackDelegate delegate) {
        // The short forms fill in NO_IDENTITY, this device as sender, the 8-second timeout and a
        // once-only subscription.
        postAsync(deviceCommand, expectCmd, NO_IDENTITY, this, delegate, DEFAULT_COMMAND_TIMEOUT_SECONDS, true);
    }

    public void postAsync(DeviceCommand deviceCommand, BC_CMD_E expectCmd, ICallbackDelegate delegate,
                          int timeoutSeconds) {
        postAsync(deviceCommand, expectCmd, NO_IDENTITY, this, delegate, timeoutSeconds, true);
    }

    /**
     * @param identity tells apart answers of the same command (a channel id, a detect type ...),
     *                 or NO_IDENTITY
     */
    public void postAsync(DeviceCommand deviceCommand, BC_CMD_E expectCmd, int identity, ICallbackDelegate delegate) {
        postAsync(deviceCommand, expectCmd, identity, this, delegate, DEFAULT_COMMAND_TIMEOUT_SECONDS, true);
    }

    public void postAsync(DeviceCommand deviceCommand, BC_CMD_E expectCmd, int identity, ICallbackDelegate delegate,
                          int timeoutSeconds) {
        postAsync(deviceCommand, expectCmd, identity, this, delegate, timeoutSeconds, true);
    }

    /**
     * Used when the answer is published by another sender, such as a channel of this device.
     */
    public void postAsync(DeviceCommand deviceCommand, BC_CMD_E expectCmd, int identity, Object sender,
                          ICallbackDelegate delegate) {
        postAsync(deviceCommand, expectCmd, identity, sender, delegate, DEFAULT_COMMAND_TIMEOUT_SECONDS, true);
    }

    /**
     * @param identity       see above, NO_IDENTITY (-1) for none
     * @param sender         the object the answer comes from (this device or one of its channels)
     * @param timeoutSeconds seconds to wait for the answer
     * @param isOnce         whether the delegate hears only the first answer
     */
    public void postAsync(final DeviceCommand deviceCommand, final BC_CMD_E expectCmd, final int identity,
                          final Object sender, final ICallbackDelegate delegate, final int timeoutSeconds,
                          final boolean isOnce) {
        // With no command the delegate hears nothing at all, not even a timeout; only an error tag
        // is logged.
        if (deviceCommand == null) {
            Utility.showErrorTag();
            return;
        }
        // Everything below runs on the worker thread, so commands run one at a time in the order
        // they were posted.
        post(() -> {
            // openDevice can block up to 20 seconds. If it fails, the delegate is never subscribed
            // and only onFail hears, with the state's own value as the error code.
            if (!openDevice()) {
                // The state is read here, on the worker thread, so the main thread sees the state
                // the login ended in, not a later one.
                final BC_DEVICE_STATE_E state = getDeviceState();
                UIHandler.post(() -> deviceCommand.onFail(state, state.getValue()));
                return;
            }

            // A timeout of 0 or less falls back to 8 seconds.
            int waitSeconds = timeoutSeconds > 0 ? timeoutSeconds : DEFAULT_COMMAND_TIMEOUT_SECONDS;
            // Subscribed before sending, so an answer that comes at once is not missed.
            if (delegate != null && expectCmd != null) {
                // With no identity the delegate hears any answer of the command from this sender;
                // with one, only answers published with it. For example recordFileDaysCallback
                // publishes with the channel id, so a day search for channel 2 subscribes with
                // identity 2.
                if (NO_IDENTITY == identity) {
                    CMDSubscriptionCenter.subscribe(expectCmd, sender, delegate, isOnce, waitSeconds);
                } else {
                    CMDSubscriptionCenter.subscribe(expectCmd, identity, sender, delegate, isOnce, waitSeconds);
                }
            }

            // A busy SDK queues the command, and its answer still comes.
            final int ret = deviceCommand.sendCommand();
            // Only results that mean no answer will come count as failures here; 0 and busy are
            // left to the subscription.
            if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                Log.e(TAG, "(postAsync) --- " + expectCmd + " failed: " + ret);
                if (delegate != null) {
                    // Drops the subscription made above, so the delegate is not also told of a
                    // timeout.
                    CMDSubscriptionCenter.unsubscribe(sender, delegate);
                }
                final BC_DEVICE_STATE_E state = getDeviceState();
                // Here onFail gets the SDK's result, not the state's value as after a failed
                // login.
                UIHandler.post(() -> deviceCommand.onFail(state, ret));
            }
        });
    }

    /*************************************** database record ***************************************/

    public DBDeviceInfo getDBDeviceInfo() {
        return mDBDeviceInfo;
    }

    public void setDBDeviceInfo(DBDeviceInfo dbDeviceInfo) {
        // A null record is refused and the current one is kept.
        if (dbDeviceInfo == null) {
            Utility.showErrorTag();
            return;
        }
        mDBDeviceInfo = dbDeviceInfo;
        // The new record may hold a different profile JSON, so the parsed cache is dropped.
        mProfileDeviceInfo = null;
        // Channels carry the device id, so they are moved to the new record's id (-1 when that
        // record is not saved yet).
        for (Channel channel : getChannelListUnsorted()) {
            channel.setDeviceId(getDeviceId());
        }
    }

    /**
     * A copy for editing: the database record is copied, so edits to the copy's record don't reach this
     * device until it is saved; the channels and the settings read from the device stay shared.
     */
    @Override
    public Object clone() {
        try {
            // The shallow copy shares the channel list, handle, worker thread, observers and
            // remote settings with this device.
            Device cloneDevice = (Device) super.clone();
            cloneDevice.mDBDeviceInfo = (DBDeviceInfo) mDBDeviceInfo.clone();
            return cloneDevice;
        } catch (CloneNotSupportedException e) {
            Log.e(TAG, "clone: " + e.getMessage());
            // The callers receive null on failure and must check for it.
            return null;
        }
    }

    /**
     * Writes the whole device through GlobalAppManager. Most setters here do not call it, so their
     * callers save when they are done; methods whose names end in Db or DB, and some callbacks,
     * save at once.
     */
    private void saveToDB() {
        GlobalAppManager.getInstance().updateDeviceInDB(this);
    }

    /**
     * The record id, or -1 while the device is not in the database.
     */
    public int getDeviceId() {
        // The id is null until the record has been inserted into the database.
        Long id = mDBDeviceInfo.getId();
        return id == null ? -1 : id.intValue();
    }

    public String getDeviceName() {
        return mDBDeviceInfo.getDeviceName();
    }

    public void setDeviceName(String deviceName) {
        mDBDeviceInfo.setDeviceName(deviceName);
    }

    @Override
    public String getName() {
        // A null or empty name shows "My Device".
        String name = getDeviceName();
        return TextUtils.isEmpty(name) ? getDefaultDeviceName() : name;
    }

    public static String getDefaultDeviceName() {
        return DEFAULT_DEVICE_NAME;
    }

    public String getDeviceIp() {
        return mDBDeviceInfo.getDeviceIp();
    }

    public void setDeviceIp(String deviceIp) {
        mDBDeviceInfo.setDeviceIp(deviceIp);
    }

    public String getDevicePort() {
        return mDBDeviceInfo.getDevicePort();
    }

    public void setDevicePort(String devicePort) {
        mDBDeviceInfo.setDevicePort(devicePort);
    }

    public String getDeviceUid() {
        return mDBDeviceInfo.getDeviceUid();
    }

    public String getDeviceUidUpperCase() {
        String uid = getDeviceUid();
        // Upper-casing with the English locale keeps letters such as 'i' from becoming
        // locale-specific capitals; a null UID gives "".
        return uid == null ? "" : uid.toUpperCase(Locale.ENGLISH);
    }

    public void setDeviceUid(String deviceUid) {
        // Clearing the cache makes the next getProfileDeviceInfo read the profile for the new UID.
        mDBDeviceInfo.setDeviceUid(deviceUid);
        mProfileDeviceInfo = null;
    }

    /**
     * A UID is 16 or more letters and digits, with no other characters.
     */
    public static boolean isValidUid(String uid) {
        // The length is checked first; for example an 8-character "ABCD1234" fails here, while 16
        // letters and digits pass the loop below.
        if (TextUtils.isEmpty(uid) || uid.length() < MIN_UID_LENGTH) {
            return false;
        }
        for (int i = 0; i < uid.length(); i++) {
            char c = uid.charAt(i);
            // The ranges are ASCII only, so a '-', a space or a letter of another alphabet
            // anywhere makes the UID invalid.
            if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
                return false;
            }
        }
        return true;
    }

    public String getUserName() {
        return mDBDeviceInfo.getDeviceUserName();
    }

    public void setUserName(String userName) {
        mDBDeviceInfo.setDeviceUserName(userName);
    }

    public String getPassword() {
        return mDBDeviceInfo.getDevicePassword();
    }

    public void setPassword(String password) {
        mDBDeviceInfo.setDevicePassword(password);
    }

    /**
     * The password a device has before it is initialised: none.
     */
    public String getDefaultPassword() {
        return "";
    }

    public boolean isDeviceUsernamePasswordDefault() {
        // TextUtils.equals treats null and "" as different, so a device whose stored password is
        // null does not count as default.
        return DEFAULT_USER_NAME.equals(getUserName()) && TextUtils.equals(getDefaultPassword(), getPassword());
    }

    public String getDeviceType() {
        return mDBDeviceInfo.getDeviceType();
    }

    public void setDeviceType(String deviceType) {
        mDBDeviceInfo.setDeviceType(deviceType);
    }

    public int getDeviceTypeFromSDK() {
        // Without a handle the value of BC_DEVICE_TYPE_BUTT is returned instead of a type read
        // from the SDK.
        if (!checkHandle()) {
            return BC_DEVICE_TYPE_E.BC_DEVICE_TYPE_BUTT.getValue();
        }
        JniRetData ret = new JniRetData();
        JniAPI.nativeGetDeviceType(mDeviceHandle, ret);
        return ret.intValue();
    }

    public String getModel() {
        return mDBDeviceInfo.getModel();
    }

    /**
     * The model as the device reports it, or the model of its profile when it was not read yet.
     */
    public String getModelName() {
        String model = mDBDeviceInfo.getModel();
        // The model from the device wins; the profile's model is used only while the record has
        // none.
        if (TextUtils.isEmpty(model)) {
            ProfileDeviceInfoBean profile = getProfileDeviceInfo();
            if (profile != null && !TextUtils.isEmpty(profile.getModel())) {
                model = profile.getModel();
            }
        }
        // Never returns null, so the URL helpers below can call trim on it.
        return model == null ? "" : model;
    }

    /**
     * Model name as the web pages name their files: spaces and slashes become "-", lower case.
     */
    public String getModelNameForImageUrl() {
        // For example "Cam A/B 2 " becomes "Cam A/B 2" after trim, then "Cam-A-B-2", then
        // "cam-a-b-2".
        return getModelName().trim().replace(" ", "-").replace("/", "-").toLowerCase(Locale.ENGLISH);
    }

    public String getModelNameForWebUrl() {
        // Only spaces are encoded: "Cam A/B" becomes "Cam%20A/B", and other characters stay as
        // they are.
        return getModelName().trim().replace(" ", "%20");
    }

    public String getFirmwareVer() {
        return mDBDeviceInfo.getFirmwareVersion();
    }

    public long getDeviceAddTimeDB() {
        return mDBDeviceInfo.getDeviceAddTime();
    }

    public void setDeviceAddTimeDB(long time) {
        mDBDeviceInfo.setDeviceAddTime(time);
    }

    /**
     * The add time given to devices that were added before the add time was recorded.
     */
    public long getFakeDeviceAddTimeDB() {
        return mDBDeviceInfo.getDeviceFakeAddTime();
    }

    public void setFakeDeviceAddTimeDB(long time) {
        mDBDeviceInfo.setDeviceFakeAddTime(time);
    }

    /**
     * When the device was activated on the server (its warranty starts then), 0 when unknown.
     */
    public long getActivatedAt() {
        return mDBDeviceInfo.getCreateAt();
    }

    public void setActivatedAt(long activatedAt) {
        mDBDeviceInfo.setCreateAt(activatedAt);
    }

    public String getIndexMap() {
        return mDBDeviceInfo.getIndexMap();
    }

    public void setIndexMap(String indexMap) {
        mDBDeviceInfo.setIndexMap(indexMap);
    }

    public String getRemoteUid() {
        return mDBDeviceInfo.getRemoteUid();
    }

    public boolean getIsShowSetupWizard() {
        return mDBDeviceInfo.getIsShowSetupWizard();
    }

    public boolean getIsShareDevice() {
        return mDBDeviceInfo.getIsShareDevice();
    }

    public boolean getIsSupportCloudPtzPrivilege() {
        return mDBDeviceInfo.getIsSupportCloudPtzPrivilege();
    }

    public boolean getIsSupportCloudReplayPrivilege() {
        return mDBDeviceInfo.getIsSupportCloudReplayPrivilege();
    }

    public boolean getIsBindToAccountDb() {
        return mDBDeviceInfo.getIsCloudBind();
    }

    public void setIsBindToAccountDb(boolean isBind) {
        mDBDeviceInfo.setIsCloudBind(isBind);
    }

    public boolean getShowBinocularMode() {
        return mDBDeviceInfo.getIsBinocularModeInDeviceList();
    }

    public void setShowBinocularMode(boolean isShow) {
        mDBDeviceInfo.setIsBinocularModeInDeviceList(isShow);
    }

    public String getProfileDeviceInfoDB() {
        return mDBDeviceInfo.getProfileDeviceInfo();
    }

    public void setProfileDeviceInfoDB(String profileJson) {
        mDBDeviceInfo.setProfileDeviceInfo(profileJson);
        mProfileDeviceInfo = null;
    }

    /**
     * The device's profile from the server (see GetProfileDeviceInfoRequest), or null when none
     * was stored or it cannot be read.
     */
    public ProfileDeviceInfoBean getProfileDeviceInfo() {
        // A result is cached only after a successful parse; empty JSON and parse errors return
        // null without caching, so a later call tries again.
        if (mProfileDeviceInfo == null) {
            String json = getProfileDeviceInfoDB();
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            try {
                mProfileDeviceInfo = new Gson().fromJson(json, ProfileDeviceInfoBean.class);
            } catch (Exception e) {
                Log.e(TAG, "(getProfileDeviceInfo) --- " + e.getMessage());
                return null;
            }
        }
        return mProfileDeviceInfo;
    }

    /**
     * The JSON that the device profile request sends for this device: its UID, model and versions.
     */
    public String getProfileJson(SystemInfo systemInfo) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", getDeviceUidUpperCase());
            json.put("model", getModelName());
            // The version just read from the device wins over the one in the record.
            json.put("firmwareVersion", systemInfo != null ? systemInfo.getFwVer() : getFirmwareVer());
            json.put("hardwareVersion", mDBDeviceInfo.getHardwareVerString());
            return json.toString();
        } catch (Exception e) {
            Log.e(TAG, "(getProfileJson) --- " + e.getMessage());
            return "";
        }
    }

    public BC_SONG_P2P_TYPE_E getSongP2PType() {
        // A type set through setSongP2PType wins; otherwise it is worked out from the profile on
        // every call and not cached.
        if (mSongP2PType != null) {
            return mSongP2PType;
        }
        ProfileDeviceInfoBean profile = getProfileDeviceInfo();
        return profile == null ? BC_SONG_P2P_TYPE_E.UNKNOWN : BC_SONG_P2P_TYPE_E.initEnumByName(profile.getType());
    }

    public void setSongP2PType(BC_SONG_P2P_TYPE_E songP2PType) {
        mSongP2PType = songP2PType;
    }

    public void setSupportWire(boolean isSupportWire) {
        mDBDeviceInfo.setIsSupportWire(isSupportWire);
    }

    /**
     * This and the methods up to saveIgnoreUrgentUploadUpdateFilePathDb write the record at once,
     * except when saveUrgentUploadUpdateFilePath is told not to.
     */
    public void saveBatteryLiveDurationToDB(int duration) {
        mDBDeviceInfo.setDeviceBatteryLifeForLive(duration);
        saveToDB();
    }

    public void saveFwVersionBeforeUpgradeForCompare(String version) {
        mDBDeviceInfo.setFwVersionBeforeUpgrade(version);
        saveToDB();
    }

    public String getUrgentUploadUpdateFilePath() {
        return mDBDeviceInfo.getUrgentUploadUpdateFilePath();
    }

    /**
     * With isSaveToDB false only the object changes, which lets the caller save several changes
     * together.
     */
    public void saveUrgentUploadUpdateFilePath(String path, boolean isSaveToDB) {
        mDBDeviceInfo.setUrgentUploadUpdateFilePath(path);
        if (isSaveToDB) {
            saveToDB();
        }
    }

    public String getIgnoreUrgentUploadUpdateFilePath() {
        return mDBDeviceInfo.getIgnoreUrgentUploadUpdateFilePath();
    }

    public void saveIgnoreUrgentUploadUpdateFilePathDb(String path) {
        mDBDeviceInfo.setIgnoreUrgentUploadUpdateFilePath(path);
        saveToDB();
    }

    public String getSupportCloudNewFirmwareUrl() {
        return mDBDeviceInfo.getSupportCloudNewFirmwareUrl();
    }

    public void setSupportBaseNewFirmwareUrl(String url) {
        // A null URL is stored as "", which getIsSupportNasBindByUpgrade reads as "no firmware
        // found".
        mSupportBaseNewFirmwareUrl = url == null ? "" : url;
    }

    public void setTimeLapseDownloadInfo(TimeLapseDownloadInfo info) {
        mTimeLapseDownloadInfo = info;
    }

    /**
     * Downloads one time-lapse video file of a task to its local path; progress comes through
     * E_BC_CMD_TIMELAPSE_DOWNLOAD_PROGRESS and the end through E_BC_CMD_TIMELAPSE_DOWNLOAD.
     */
    public int downloadTimeLapseVideo(FileInfo fileInfo, String taskId) {
        // Returns -1 without a handle or a file, and nothing is sent.
        if (!checkHandle() || fileInfo == null) {
            return -1;
        }
        List<Channel> channels = getChannelListUnsorted();
        // The first channel's id is sent, or 0 for a device with no channels.
        int channelId = channels.isEmpty() ? 0 : channels.get(0).getChannelId();
        return JniAPI.nativeDownloadTimeLapseFile(mDeviceHandle, false, fileInfo.getDeviceFileName(),
                fileInfo.getFilePath(), fileInfo.getFileSize(), channelId, taskId);
    }

    /**
     * Deletes time-lapse files from the device; the result comes through E_BC_CMD_TIMELAPSE_FIlE_DELETE.
     */
    public int deleteTimeLapseFileJni(ArrayList<FileInfo> files, boolean isDeleteAll) {
        if (!checkHandle() || files == null || files.isEmpty()) {
            return -1;
        }
        // Four parallel arrays: entry i of each describes files.get(i).
        int count = files.size();
        int[] indexes = new int[count];
        long[] sizes = new long[count];
        String[] deviceFileNames = new String[count];
        String[] identities = new String[count];
        for (int i = 0; i < count; i++) {
            FileInfo file = files.get(i);
            indexes[i] = file.getIndex();
            sizes[i] = file.getFileSize();
            deviceFileNames[i] = file.getDeviceFileName();
            identities[i] = file.getIdentity();
        }
        return JniAPI.nativeDeleteTimeLapseFile(mDeviceHandle, getDeviceUid(), isDeleteAll, count, indexes, sizes,
                deviceFileNames, identities);
    }

    public String getSupportBaseNewFirmwareUrl() {
        return mSupportBaseNewFirmwareUrl;
    }

    public String getSmartHomeFeatures() {
        return mDBDeviceInfo.getSmartHomeFeatures();
    }

    public boolean getIsNewFirmwareSupportSmartHome() {
        return mDBDeviceInfo.getIsNewFirmwareSupportSmartHome();
    }

    public void setIsNewFirmwareSupportSmartHome(boolean isSupport) {
        mDBDeviceInfo.setIsNewFirmwareSupportSmartHome(isSupport);
    }

    public boolean getIsSmartHomeOpenOnCloud() {
        return mDBDeviceInfo.getIsSmartHomeOpen();
    }

    public void setIsSmartHomeOpenOnCloud(boolean isOpen) {
        mDBDeviceInfo.setIsSmartHomeOpen(isOpen);
    }

    /**
     * Smart home works when the cloud has it open and the device lets the cloud log in.
     */
    public boolean getIsSmartHomeOpen() {
        // Both the cloud switch and the signature login must be on.
        return getIsSmartHomeOpenOnCloud() && getIsSignatureOpen();
    }

    public boolean getIsSignatureOpen() {
        return mDBDeviceInfo.getIsSignatureOpen();
    }

    public void setIsSignatureOpenDb(boolean isOpen) {
        mDBDeviceInfo.setIsSignatureOpen(isOpen);
        saveToDB();
    }

    /*************************************** push settings ***************************************/

    public boolean getIsPushOn() {
        return mDBDeviceInfo.getIsPushOn();
    }

    public void setIsPushOn(boolean isPushOn) {
        mDBDeviceInfo.setIsPushOn(isPushOn);
    }

    /**
     * 0 for pushes through the UDP push server, 1 for the HTTP push server.
     */
    public int getPushType() {
        return mDBDeviceInfo.getPushType();
    }

    public boolean getIsHttpPushType() {
        // Only 1 counts as HTTP; 0 and any other value take the UDP path.
        return 1 == getPushType();
    }

    public String getPushUID() {
        return mDBDeviceInfo.getPushUID();
    }

    public void setPushUID(String pushUID) {
        mDBDeviceInfo.setPushUID(pushUID);
    }

    public String getPushUIDKey() {
        return mDBDeviceInfo.getPushUIDKey();
    }

    public void setPushUIDKey(String pushUIDKey) {
        mDBDeviceInfo.setPushUIDKey(pushUIDKey);
    }

    public int getPushHandle() {
        return mDBDeviceInfo.getPushHandle();
    }

    public void setPushHandle(int pushHandle) {
        mDBDeviceInfo.setPushHandle(pushHandle);
    }

    public String getPushSecretCode() {
        return mDBDeviceInfo.getPushSecretKey();
    }

    public void setPushSecretCodeDb(String secretCode) {
        mDBDeviceInfo.setPushSecretKey(secretCode);
        saveToDB();
    }

    public String getPushServerDb() {
        return mDBDeviceInfo.getDevicePushServer();
    }

    public void setPushSuggestOpenNextTime(boolean isSuggest) {
        mDBDeviceInfo.setPushSuggestOpenNextTime(isSuggest);
    }

    /*************************************** abilities ***************************************/

    public boolean isHasAbilityData() {
        // Saved in the record, so it survives restarts, unlike mIsEverHaveAbility;
        // updateAbilityFromSDK sets both.
        return mDBDeviceInfo.getIsHasAbilityData();
    }

    public boolean getIsEverHaveAbility() {
        return mIsEverHaveAbility;
    }

    public boolean getHasAdminPermission() {
        return mDBDeviceInfo.getIsHasAdminPermission();
    }

    /**
     * The logged-in user is the device's own administrator account.
     */
    public boolean getIsSuperAdmin() {
        // True either when the last user list showed the logged-in user as the first,
        // administrator user, or when the record grants admin permission and the user name is
        // exactly "admin".
        return mIsSuperAdmin || (getHasAdminPermission() && DEFAULT_USER_NAME.equals(getUserName()));
    }

    public boolean getIsBaseStationDevice() {
        // The type is compared by the name string saved in the record.
        return BC_DEVICE_TYPE_E.E_BC_DEVICE_TYPE_BASE.getName().equals(getDeviceType());
    }

    public boolean getIsNVRDevice() {
        String type = getDeviceType();
        return BC_DEVICE_TYPE_E.BC_DEVICE_TYPE_NVR.getName().equals(type)
                || BC_DEVICE_TYPE_E.BC_DEVICE_TYPE_WIFI_NVR.getName().equals(type);
    }

    /**
     * A single camera: as the device said at its last login, or, before any login, as its type
     * from a search or its profile says.
     */
    public boolean getIsIPCDevice() {
        // A base station is never a camera, whatever its other flags say.
        if (getIsBaseStationDevice()) {
            return false;
        }
        // The IPC flag from the last ability read wins.
        if (mDBDeviceInfo.getIsIpc()) {
            return true;
        }
        // Once abilities have been read and the flag is false, the type names below are not looked
        // at.
        if (isHasAbilityData()) {
            return false;
        }
        // Before any login the type names from a search decide, and otherwise the Song P2P type of
        // the profile.
        String type = getDeviceType();
        return BC_DEVICE_TYPE_E.BC_DEVICE_TYPE_IPC.getName().equals(type)
                || BC_DEVICE_TYPE_E.BC_DEVICE_TYPE_WIFI_IPC.getName().equals(type)
                || BC_DEVICE_TYPE_E.BC_DEVICE_TYPE_NXP_IPC.getName().equals(type)
                || BC_DEVICE_TYPE_E.BC_DEVICE_TYPE_WIFI_SOLO_IPC.getName().equals(type)
                || getSongP2PType().getIsIPCType();
    }

    public boolean isBatteryDevice() {
        return mDBDeviceInfo.getIsBatteryDevice();
    }

    /**
     * A recorder that keeps the record, e-mail, push and FTP switches for the whole device.
     */
    public boolean isNewNvr() {
        // For example a recorder whose abilities show only the push switch counts as new.
        return getIsNVRDevice() && (isSupportRecordEnable() || isSupportEmailEnable()
                || isSupportPushEnable() || isSupportFtpEnable());
    }

    /**
     * A camera with two lenses, shown as two channels of one device.
     */
    public boolean getIsBinocularDevice() {
        // Exactly two channels on a camera; a recorder with two channels does not count.
        return getIsIPCDevice() && 2 == getChannelCount();
    }

    public boolean getIsSupportRf() {
        return mDBDeviceInfo.getIsSupportRF();
    }

    public int getRfVersion() {
        return mDBDeviceInfo.getRfVersion();
    }

    /**
     * Battery cameras alarm by their PIR sensor, set up as the device's RF alarm.
     */
    public boolean getIsSupportPirCfg() {
        // Both RF support and a battery are needed.
        return getIsSupportRf() && isBatteryDevice();
    }

    /**
     * How the alarm sensors are armed: 0 away, 1 at home, 2 asleep (E_BC_CMD_GET_RFSENSOR).
     */
    public int getRFMode() {
        return mDBDeviceInfo.getArmType();
    }

    public boolean getIsSupportPush() {
        return mDBDeviceInfo.getIsSupportPush();
    }

    public boolean getIsSupportWifi() {
        return mDBDeviceInfo.getIsSupportWifi();
    }

    public boolean getIsSupportPlayback() {
        // Either flag is enough, since updateAbilityFromSDK sets both from the replay ability.
        return mDBDeviceInfo.getIsSupportPlayback() || mDBDeviceInfo.getIsSupportReplay();
    }

    public boolean getIsSupportAutoUpdate() {
        return mDBDeviceInfo.getIsSupportAutoUpdate();
    }

    public boolean isSupportEmailTask() {
        return mDBDeviceInfo.getIsSupportEmailTask();
    }

    public boolean isSupportPushTask() {
        return mDBDeviceInfo.getIsSupportPushTask();
    }

    public boolean getIsSupportSDCard() {
        return mDBDeviceInfo.getIsSupportSDCard();
    }

    public boolean getIsSupportHDD() {
        return mDBDeviceInfo.getIsSupportHdd();
    }

    public boolean getIsSupportReboot() {
        return mDBDeviceInfo.getIsSupportReboot();
    }

    public boolean getIsSupportRecordScheduleConfig() {
        return mDBDeviceInfo.getIsSupportRecordSchedule();
    }

    public boolean getIsSupportReplaySpeedUp() {
        return mDBDeviceInfo.getIsSupportReplaySpeedUp();
    }

    public boolean getIsSupportCloud() {
        return mDBDeviceInfo.getIsSupportCloud();
    }

    public boolean getIsSupportInitAP() {
        return mDBDeviceInfo.getIsSupportInitAp();
    }

    public boolean getIsSupportQrCodeSyncAp() {
        return mDBDeviceInfo.getIsSupportQrCodeSyncAp();
    }

    public boolean isSupportNasBind() {
        return mDBDeviceInfo.getIsSupportNasBind();
    }

    /**
     * Binding to a base is possible after a firmware upgrade (a newer firmware was found).
     */
    public boolean getIsSupportNasBindByUpgrade() {
        // True while setSupportBaseNewFirmwareUrl holds a non-empty URL.
        return !TextUtils.isEmpty(mSupportBaseNewFirmwareUrl);
    }

    public boolean getIsSupportSmartHome() {
        return mDBDeviceInfo.getIsSupportSmartHome();
    }

    public boolean getIsSupportPlaybackCover() {
        return mDBDeviceInfo.getIsSupportPlaybackCover();
    }

    public boolean isSupportQRCode() {
        return mDBDeviceInfo.getIsSupportQRCode();
    }

    public boolean isSupportWireAndScanQr() {
        // Needs both the wire ability and QR code support.
        return mDBDeviceInfo.getIsSupportWire() && isSupportQRCode();
    }

    /**
     * The profile's QR scan shows a country choice (the five-countries models).
     */
    public boolean isSupportFiveCountries() {
        ProfileDeviceInfoBean profile = getProfileDeviceInfo();
        // True only for a profile with a QR-scan section whose country-code field is above 0.
        return profile != null && profile.getQrScan() != null && profile.getQrScan().getShowCountryCode() > 0;
    }

    public boolean isSupportRecordEnable() {
        return mDBDeviceInfo.getIsSupportRecordEnable();
    }

    public boolean isSupportFtpEnable() {
        return mDBDeviceInfo.getIsSupportFtpEnable();
    }

    public boolean isSupportEmailEnable() {
        return mDBDeviceInfo.getIsSupportEmailEnable();
    }

    public boolean isSupportPushEnable() {
        return mDBDeviceInfo.getIsSupportPushEnable();
    }

    public boolean isSupportBuzzerEnable() {
        return mDBDeviceInfo.getIsSupportBuzzerEnable();
    }

    /**
     * Several users with their own passwords can be kept: recorders and wired cameras, not
     * battery cameras.
     */
    public boolean isSupportUserAddDel() {
        // Battery cameras and base stations both answer false; every other kind answers true.
        return !isBatteryDevice() && !getIsBaseStationDevice();
    }

    /**
     * Clips can be cut on this device after a firmware upgrade.
     */
    public boolean isSupportClipUpgrade() {
        // Needs a newer firmware, a camera and mains power.
        return mIsHasNewFirmware && getIsIPCDevice() && !isBatteryDevice();
    }

    /**
     * Cameras (not recorders or bases) may get cloud functions by firmware.
     */
    public boolean isMaySupportCloudFunctionDevice() {
        return !getIsNVRDevice() && !getIsBaseStationDevice();
    }

    public boolean getIsCanUpdateToSupportCloud() {
        // True only when the device has no cloud support yet and getNewCloudFw found a firmware
        // URL.
        return !getIsSupportCloud() && !TextUtils.isEmpty(getSupportCloudNewFirmwareUrl());
    }

    public boolean getIsSupportAccountBind() {
        return getIsSupportCloud();
    }

    /**
     * Asks the server for a firmware that adds cloud functions. Returns true when the question was
     * sent; the answer stores the firmware URL and publishes GET_HAS_NEW_CLOUD_FW with this device.
     */
    public boolean getNewCloudFw() {
        // Without a UID nothing is sent or published, and false is returned.
        if (TextUtils.isEmpty(getDeviceUid())) {
            return false;
        }
        GetSupportCloudFwVerRequest.GetVerCallback callback = new GetSupportCloudFwVerRequest.GetVerCallback() {
            @Override
            public void onSuccess(boolean needUpdate, String downUrl, int fileSize, String ver) {
                // An answer of "no update" clears the URL, so getIsCanUpdateToSupportCloud turns
                // false.
                mDBDeviceInfo.setSupportCloudNewFirmwareUrl(needUpdate ? downUrl : "");
                saveToDB();
                // Subscribers wait on GET_HAS_NEW_CLOUD_FW with this device as sender; this and
                // the failure branch both publish, so a subscriber always hears one of them when
                // the server answers.
                CMDSubscriptionCenter.publish(Device.this, GET_HAS_NEW_CLOUD_FW.getValue(),
                        BC_RSP_CODE.E_BC_RSP_OK.getValue());
            }

            @Override
            public void onFailed(int errCode, String ex) {
                Log.e(TAG, "(getNewCloudFw) --- " + errCode + " " + ex);
                // The server's error code is passed on as the response code.
                CMDSubscriptionCenter.publish(Device.this, GET_HAS_NEW_CLOUD_FW.getValue(), errCode);
            }
        };
        // The request object is created once; later calls give it the new callback and the
        // record's current firmware version.
        if (mGetSupportCloudFwVerRequest == null) {
            mGetSupportCloudFwVerRequest = new GetSupportCloudFwVerRequest(getFirmwareVer(), getDeviceUid(), callback);
        } else {
            mGetSupportCloudFwVerRequest.setGetVerCallback(callback);
            mGetSupportCloudFwVerRequest.setCurrentFwVer(getFirmwareVer());
        }
        mGetSupportCloudFwVerRequest.sendRequestAsync();
        return true;
    }

    public boolean isHasNewFirmware() {
        return mIsHasNewFirmware;
    }

    public void setIsHasNewFirmware(boolean isHasNewFirmware) {
        mIsHasNewFirmware = isHasNewFirmware;
    }

    /**
     * Playback of this device cannot jump inside a file; it starts at the file's start.
     */
    public boolean getCanNotSupportPlaybackSeek() {
        // Without a handle the answer is false, that is, seeking counts as supported.
        if (!checkHandle()) {
            return false;
        }
        JniRetData ret = new JniRetData();
        JniAPI.nativeGetSupportSeek(mDeviceHandle, ret);
        // Inverted: the SDK reports whether seeking works, and this answers whether it does not.
        return !ret.boolValue();
    }

    /**
     * These live SDK queries need a handle and answer false without one; unlike the flags above
     * they are not saved.
     */
    public boolean getIsSupportEmailIntervalSDK() {
        return checkHandle() && JniAPI.nativeGetSupportEmailInterval(mDeviceHandle);
    }

    public boolean getIsSupportTimingRecordFromSDK() {
        return checkHandle() && JniAPI.nativeGetSupportTimingRecord(mDeviceHandle);
    }

    public boolean getIsSupportPushTest() {
        return checkHandle() && JniAPI.nativeGetIsSupportPushTest(mDeviceHandle);
    }

    public boolean getIsDeviceSupportChannelVersion() {
        return checkHandle() && JniAPI.nativeGetSupportChannelVersion(mDeviceHandle);
    }

    public boolean getIsSupporAlarmVideoMark() {
        return checkHandle() && JniAPI.nativeGetSupportAlarmVideoMark(mDeviceHandle);
    }

    public boolean getIsSupportServerControlStreamType() {
        return checkHandle() && JniAPI.nativeGetSupportServerControlStreamType(mDeviceHandle);
    }

    public boolean isDeviceSupportWiFiTestFromSDK() {
        if (!checkHandle()) {
            return false;
        }
        JniRetData ret = new JniRetData();
        JniAPI.nativeGetSupportWiFiTest(mDeviceHandle, ret);
        return ret.boolValue();
    }

    /**
     * 0 without a handle; otherwise the SDK's count as returned.
     */
    public int getRfNumbersFromSDK() {
        if (!checkHandle()) {
            return 0;
        }
        return JniAPI.nativeGetRfNumbers(mDeviceHandle);
    }

    public int getAlarmInPortCount() {
        if (!checkHandle()) {
            return 0;
        }
        JniRetData ret = new JniRetData();
        JniAPI.nativeGetAlarmInPortCount(mDeviceHandle, ret);
        return ret.intValue();
    }

    /**
     * True as soon as one channel supports motion; false for a device with no channels.
     */
    public boolean getIsAnyChannelSupportMotion() {
        for (Channel channel : getChannelListUnsorted()) {
            if (channel.getIsSupportMotion()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads every device ability from the SDK into the record. Called on the worker thread once
     * the device is logged in.
     */
    private void updateAbilityFromSDK() {
        // Without a handle nothing changes, and the record keeps the abilities it saved last.
        if (!checkHandle()) {
            return;
        }
        // The handle is copied once, so every query of this run uses the same handle even if
        // setDeviceHandle changes it meanwhile.
        int handle = mDeviceHandle;
        JniRetData ret = new JniRetData();

        JniAPI.nativeGetDeviceType(handle, ret);
        // The type is replaced only by a positive value that maps to a known enum.
        if (ret.intValue() > 0) {
            BC_DEVICE_TYPE_E type = BC_DEVICE_TYPE_E.getEnumByValue(ret.intValue());
            if (type != null) {
                mDBDeviceInfo.setDeviceType(type.getName());
            }
        }
        // A fresh JniRetData for each query keeps a failed query from reading the previous query's
        // value.
        ret = new JniRetData();
        JniAPI.nativeGetIsIPC(handle, ret);
        mDBDeviceInfo.setIsIpc(ret.boolValue());
        ret = new JniRetData();
        JniAPI.nativeGetIsWifiIPC(handle, ret);
        mDBDeviceInfo.setIsWifiIpc(ret.boolValue());
        ret = new JniRetData();
        JniAPI.nativeGetHasAdminPermission(handle, ret);
        mDBDeviceInfo.setIsHasAdminPermission(ret.boolValue());
        ret = new JniRetData();
        JniAPI.nativeGetDeviceChannelCount(handle, ret);
        // Only a positive count is applied; setChannelCount may add or remove channels and reset
        // the user's order.
        if (ret.intValue() > 0) {
            setChannelCount(ret.intValue());
        }
        ret = new JniRetData();
        JniAPI.nativeGetDevicePushType(handle, ret);
        mDBDeviceInfo.setPushType(ret.intValue());
        ret = new JniRetData();
        JniAPI.nativeGetDeviceLoginType(handle, ret);
        mDBDeviceInfo.setLoginType(ret.intValue());

        // Java evaluates arguments left to right, so the native call fills the new JniRetData
        // assigned to ret before the second argument passes that same ret to getSupportFromSDK.
        mDBDeviceInfo.setIsSupportRF(getSupportFromSDK(JniAPI.nativeGetSupportRF(handle, ret = new JniRetData()), ret));
        ret = new JniRetData();
        JniAPI.nativeGetRFVersion(handle, ret);
        mDBDeviceInfo.setRfVersion(ret.intValue());
        mDBDeviceInfo.setRfNumbers(JniAPI.nativeGetRfNumbers(handle));
        mDBDeviceInfo.setIsSupportPush(getSupportFromSDK(JniAPI.nativeGetSupportPush(handle, ret = new JniRetData()), ret));
        mDBDeviceInfo.setIsSupportWifi(getSupportFromSDK(JniAPI.nativeGetSupportWiFiCfg(handle, ret = new JniRetData()), ret));
        mDBDeviceInfo.setIsSupportWifiTest(getSupportFromSDK(JniAPI.nativeGetSupportWiFiTest(handle, ret = new JniRetData()), ret));
        mDBDeviceInfo.setIsSupportReplay(getSupportFromSDK(JniAPI.nativeGetSupportReplay(handle, ret = new JniRetData()), ret));
        // Playback support is copied from the replay flag just read.
        mDBDeviceInfo.setIsSupportPlayback(mDBDeviceInfo.getIsSupportReplay());
        mDBDeviceInfo.setIsSupportSubStreamPlayback(getSupportFromSDK(JniAPI.nativeGetSupportReplaySubStream(handle, ret = new JniRetData()), ret));
        mDBDeviceInfo.setIsSupportAutoUpdate(getSupportFromSDK(JniAPI.nativeGetSupportAutoUpdate(handle, ret = new JniRetData()), ret));
        mDBDeviceInfo.setIsSupportTimeFormat(getSupportFromSDK(JniAPI.nativeGetSupportTimeFormat(handle, ret = new JniRetData()), ret));
        mDBDeviceInfo.setIsSupportSDCard(getSupportFromSDK(JniAPI.nativeGetSupportSDCard(handle, ret = new JniRetData()), ret));
        mDBDeviceInfo.setIsSupportHdd(getSupportFromSDK(JniAPI.nativeGetSupportHDD(handle, ret = new JniRetData()), ret));
        // These queries return their answer directly, so no JniRetData is needed.
        mDBDeviceInfo.setIsSupportEmailTask(JniAPI.nativeGetSupportEmailTask(handle));
        mDBDeviceInfo.setIsSupportPushTask(JniAPI.nativeGetSupportPushTask(handle));
        mDBDeviceInfo.setIsSupportReboot(JniAPI.nativeGetSupportReboot(handle));
        mDBDeviceInfo.setIsSupportRecordSchedule(JniAPI.nativeGetSupportRecSchedule(handle));
        mDBDeviceInfo.setIsSupportRecordConfig(JniAPI.nativeGetSupportRecSettings(handle));
        mDBDeviceInfo.setIsSupportVideoStandardConfig(JniAPI.nativeGetSupportVideoStandard(handle));
        mDBDeviceInfo.setIsSupportReplaySpeedUp(JniAPI.nativeGetSupportReplaySpeed(handle));
        mDBDeviceInfo.setIsSupportCloud(JniAPI.nativeGetSupportCloud(handle));
        mDBDeviceInfo.setIsSupportCloudConfig(JniAPI.nativeGetSupportCloudCfg(handle));
        mDBDeviceInfo.setIsSupportInitAp(JniAPI.nativeGetSupportInitAP(handle));
        mDBDeviceInfo.setIsSupportQrCodeSyncAp(JniAPI.nativeGetSupportShowQrcode(handle));
        mDBDeviceInfo.setIsSupportNasBind(JniAPI.nativeGetSupportNasBind(handle));
        mDBDeviceInfo.setIsSupportSmartHome(JniAPI.nativeGetSmarthomeAbility(handle, this));
        mDBDeviceInfo.setIsSupportSignature(JniAPI.nativeGetSupportCloudSignatureLoginCfg(handle));
        mDBDeviceInfo.setIsSupportChinese(JniAPI.nativeGetSupportChinese(handle));
        mDBDeviceInfo.setIsSupportPlaybackCover(JniAPI.nativeGetSupportCoverPreview(handle));
        mDBDeviceInfo.setIsDeviceSupportFTP(JniAPI.nativeGetSupportFTP(handle));
        mDBDeviceInfo.setIsSupportRecordEnable(JniAPI.nativeGetIsSupportDeviceRecordEnable(handle));
        mDBDeviceInfo.setIsSupportFtpEnable(JniAPI.nativeGetIsSupportDeviceFtpEnable(handle));
        mDBDeviceInfo.setIsSupportEmailEnable(JniAPI.nativeGetIsSupportDeviceEmailEnable(handle));
        mDBDeviceInfo.setIsSupportPushEnable(JniAPI.nativeGetIsSupportDevicePushEnable(handle));
        mDBDeviceInfo.setIsSupportBuzzerEnable(JniAPI.nativeGetIsSupportDeviceBuzzerEnable(handle));
        mDBDeviceInfo.setIsSupportBuzzerTask(JniAPI.nativeGetIsSupportDeviceBuzzerTask(handle));
        mDBDeviceInfo.setIsBatteryDevice(JniAPI.nativeGetIsBatteryCamera(handle, 0));

        // Each channel then reads its own abilities from the SDK.
        for (Channel channel : getChannelListUnsorted()) {
            channel.getChannelAbilityJni();
        }

        // The flags are set last, the record is saved once, and only then are observers told, so
        // they read a saved record.
        mDBDeviceInfo.setIsHasAbilityData(true);
        mIsEverHaveAbility = true;
        saveToDB();
        mDeviceObservable.deviceAbilityChanged();
    }

    /**
     * The SDK's result as a response code; results it has no code for count as an SDK error.
     */
    private static BC_RSP_CODE toRspCode(int result) {
        // A result with no matching enum value, such as an unexpected negative number, becomes
        // E_BC_RSP_SDK_ERR.
        BC_RSP_CODE code = BC_RSP_CODE.getEnumByValue(result);
        return code != null ? code : BC_RSP_CODE.E_BC_RSP_SDK_ERR;
    }

    /**
     * The SDK's "support" queries answer in a JniRetData; a failed query counts as unsupported.
     */
    private static boolean getSupportFromSDK(int result, JniRetData ret) {
        // A negative result means the query failed, and the answer is false whatever ret holds.
        return result >= 0 && ret.boolValue();
    }

    /*************************************** channels ***************************************/

    public int getChannelCount() {
        // Every read and change of the channel list synchronizes on the list itself.
        synchronized (mChannelList) {
            return mChannelList.size();
        }
    }

    public void setChannelCount(Integer channelCount) {
        // A null count is treated as 0, which removes every channel.
        setChannelCount(channelCount == null ? 0 : channelCount.intValue());
    }

    /**
     * Makes the device have this many channels: the channels kept keep their data, new ones are
     * created, and the user's channel order is reset when the count changes.
     */
    public void setChannelCount(int channelCount) {
        // Counts below 0 or above Channel.MAX_CHANNEL_COUNT are logged and ignored; neither the
        // channels nor the record change.
        if (channelCount < 0 || channelCount > Channel.MAX_CHANNEL_COUNT) {
            Log.e(TAG, "(setChannelCount) --- invalid channel count " + channelCount);
            return;
        }
        synchronized (mChannelList) {
            // With the same count only the record's count is written; channels and the user's
            // order stay.
            if (channelCount == mChannelList.size()) {
                mDBDeviceInfo.setChannelCount(channelCount);
                return;
            }
            // Channels are removed from the end, so every kept channel keeps its index.
            while (mChannelList.size() > channelCount) {
                mChannelList.remove(mChannelList.size() - 1);
            }
            // New channels take the indices from the current size up. They are registered with the
            // SDK only when a handle exists; otherwise setDeviceHandle registers them later.
            for (int i = mChannelList.size(); i < channelCount; i++) {
                Channel channel = new Channel(this, i);
                mChannelList.add(channel);
                if (mDeviceHandle >= 0) {
                    JniAPI.nativeSetChannelObj(mDeviceHandle, i, channel);
                }
            }
            // The order was a permutation of the old count and no longer fits, so the device's
            // order is used until a new one is set.
            mIndexArray = null;
        }
        mDBDeviceInfo.setChannelCount(channelCount);
    }

    /**
     * The channels in the device's own order. The list is a copy.
     */
    public List<Channel> getChannelListUnsorted() {
        synchronized (mChannelList) {
            // A copy, so callers can iterate without the lock; the Channel objects in it are the
            // shared ones.
            return new ArrayList<>(mChannelList);
        }
    }

    public Channel getChannelAtIndexUnsorted(int index) {
        synchronized (mChannelList) {
            // An index outside 0..count-1 gives null, not an exception.
            if (index < 0 || index >= mChannelList.size()) {
                return null;
            }
            return mChannelList.get(index);
        }
    }

    /**
     * Sets the user's channel order: map[i] is the position of channel i. A map that is not a
     * permutation of the channels is ignored.
     */
    public void setIndexArray(int[] map) {
        synchronized (mChannelList) {
            // A null map or one of the wrong length clears the user's order instead of keeping the
            // old one.
            if (map == null || map.length != mChannelList.size()) {
                mIndexArray = null;
                return;
            }
            // Checks the map is a permutation: {1,0,2} passes (channel 0 at position 1), {0,0,2}
            // fails on the second 0 and {0,3,1} fails on 3.
            boolean[] used = new boolean[map.length];
            for (int position : map) {
                if (position < 0 || position >= map.length || used[position]) {
                    Log.e(TAG, "(setIndexArray) --- not a channel order, ignored");
                    mIndexArray = null;
                    return;
                }
                used[position] = true;
            }
            // Copied, so later changes to the caller's array do not change the order.
            mIndexArray = map.clone();
        }
    }

    /**
     * The channels in the user's order (see setIndexArray), or in the device's order when none is
     * set.
     */
    public List<Channel> getChannelListSorted() {
        synchronized (mChannelList) {
            // The length check guards against a map left over from an earlier channel count.
            if (mIndexArray == null || mIndexArray.length != mChannelList.size()) {
                return new ArrayList<>(mChannelList);
            }
            // Inverts the map: channel i goes to slot mIndexArray[i]. With {2,0,1}, channel 0 goes
            // to slot 2, channel 1 to slot 0 and channel 2 to slot 1, so the list is [channel 1,
            // channel 2, channel 0].
            Channel[] sorted = new Channel[mChannelList.size()];
            for (int i = 0; i < mChannelList.size(); i++) {
                sorted[mIndexArray[i]] = mChannelList.get(i);
            }
            ArrayList<Channel> list = new ArrayList<>(sorted.length);
            for (Channel channel : sorted) {
                list.add(channel);
            }
            return list;
        }
    }

    /**
     * The index is a position in the user's order, not a channel index.
     */
    public Channel getChannelAtIndexSorted(int index) {
        List<Channel> sorted = getChannelListSorted();
        if (index < 0 || index >= sorted.size()) {
            return null;
        }
        return sorted.get(index);
    }

    /**
     * The channels a user can open, in the user's order: a base station's bound cameras, or every
     * channel of other devices.
     */
    public ArrayList<Channel> getAvailableChannelListSorted() {
        ArrayList<Channel> available = new ArrayList<>();
        for (Channel channel : getChannelListSorted()) {
            // On a base station only channels flagged as bound, which
            // baseOnlineDeviceReportCallback sets while a camera is online, are kept.
            if (getIsBaseStationDevice() && !channel.getIsBaseBindingChannel()) {
                continue;
            }
            available.add(channel);
        }
        return available;
    }

    public int getAvailableChannelCount() {
        return getAvailableChannelListSorted().size();
    }

    /**
     * Searches in the user's order and returns null when no channel has a camera.
     */
    public Channel getFirstChannelWithCamera() {
        for (Channel channel : getChannelListSorted()) {
            if (channel.getIsHasCamera()) {
                return channel;
            }
        }
        return null;
    }

    /**
     * The channels named by a push message: channel numbers counted from 1, separated by any
     * character that is not a digit ("1,3" names the first and third channel). Unknown numbers
     * are skipped.
     */
    public ArrayList<Channel> getPushChannels(String pushChannels) {
        ArrayList<Channel> channels = new ArrayList<>();
        if (TextUtils.isEmpty(pushChannels)) {
            return channels;
        }
        // Splits on runs of non-digits: "1,3" gives ["1","3"], and " 2;2" gives ["","2","2"],
        // where the leading empty piece is skipped and the second 2 adds nothing new.
        for (String number : pushChannels.split("[^0-9]+")) {
            if (number.isEmpty()) {
                continue;
            }
            try {
                // Numbers count from 1, so "0" maps to index -1 and is skipped as null; a number
                // too large for an int throws and is logged.
                Channel channel = getChannelAtIndexUnsorted(Integer.parseInt(number) - 1);
                if (channel != null && !channels.contains(channel)) {
                    channels.add(channel);
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "(getPushChannels) --- " + number);
            }
        }
        return channels;
    }

    public boolean isPreviewOnPictureInPicture() {
        return mIsPreviewOnPictureInPicture;
    }

    public void setIsPreviewOnPictureInPicture(boolean isPreviewOnPictureInPicture) {
        mIsPreviewOnPictureInPicture = isPreviewOnPictureInPicture;
    }

    public DeviceRemoteManager getDeviceRemoteManager() {
        // Created under this object's monitor only while the field is null; the same monitor
        // guards the replacement in initRemoteManagerOfDeviceAndChannels.
        if (mDeviceRemoteManager == null) {
            synchronized (this) {
                if (mDeviceRemoteManager == null) {
                    mDeviceRemoteManager = new DeviceRemoteManager();
                }
            }
        }
        return mDeviceRemoteManager;
    }

    /**
     * Drops the settings read before, of the device and its channels, before the settings screens
     * read them again.
     */
    public void initRemoteManagerOfDeviceAndChannels() {
        synchronized (this) {
            // A new object replaces the old one, so code still holding the old manager keeps
            // reading the old values.
            mDeviceRemoteManager = new DeviceRemoteManager();
        }
        for (Channel channel : getChannelListUnsorted()) {
            channel.initRemoteCfgInfo();
        }
    }

    /*************************************** SDK handle and login ***************************************/

    public int getDeviceHandle() {
        return mDeviceHandle;
    }

    /**
     * Set when the device is added to the SDK (the handle nativeAddDevice returned) or removed from
     * it (-1). The SDK is told this object and every channel, so their callbacks reach them.
     */
    public void setDeviceHandle(int deviceHandle) {
        // The handle is stored first. A negative one moves the state to NOT_READY (publishing the
        // change when it differs) and registers nothing.
        mDeviceHandle = deviceHandle;
        if (deviceHandle < 0) {
            setDeviceState(BC_DEVICE_STATE_E.BC_DEVICE_STATE_NOT_READY);
            return;
        }
        // Registering this object and each channel, by channel id, lets the SDK's callbacks reach
        // them.
        JniAPI.nativeSetDeviceObj(deviceHandle, this);
        for (Channel channel : getChannelListUnsorted()) {
            JniAPI.nativeSetChannelObj(deviceHandle, channel.getChannelId(), channel);
        }
    }

    private boolean checkHandle() {
        // Used by nearly every SDK method below, which then return -1, false, 0 or an error code.
        if (mDeviceHandle < 0) {
            Log.e(TAG, "(checkHandle) --- device " + getDeviceUid() + " is not in the SDK");
            return false;
        }
        return true;
    }

    public BC_DEVICE_STATE_E getDeviceState() {
        return mDeviceState;
    }

    public boolean isDeviceOpen() {
        return BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == mDeviceState;
    }

    /**
     * The states a login ends in; OPENING, CLOSING, CLOSED and NOT_READY do not end it, so a wait
     * goes on through them.
     */
    private static boolean isLoginEnded(BC_DEVICE_STATE_E state) {
        return BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == state
                || BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED == state
                || BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT == state
                || BC_DEVICE_STATE_E.BC_DEVICE_STATE_NOT_ONLINE == state
                || BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == state
                || BC_DEVICE_STATE_E.BC_DEVICE_STATE_ABANDON == state;
    }

    /**
     * Keeps the new state, tells the observers and subscribers, and does what a state needs: a
     * login reads the abilities, a lost connection stops the channels' searches.
     */
    private void setDeviceState(BC_DEVICE_STATE_E state) {
        // An unknown state value from deviceStateCallback arrives as null and is treated as
        // NOT_READY.
        if (state == null) {
            state = BC_DEVICE_STATE_E.BC_DEVICE_STATE_NOT_READY;
        }
        BC_DEVICE_STATE_E oldState;
        synchronized (mStateLock) {
            oldState = mDeviceState;
            mDeviceState = state;
            // notifyAll runs even when the state did not change, so a waiting openDeviceAndWait
            // always checks again.
            mStateLock.notifyAll();
        }
        // Setting the same state again has no side effects and publishes nothing.
        if (oldState == state) {
            return;
        }
        Log.d(TAG, "(setDeviceState) --- " + getDeviceUid() + ": " + oldState + " -> " + state);

        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == state) {
            // The online info starts again at each login.
            mOnlineInfo = new DeviceOnlineInfo(System.currentTimeMillis());
            // A login that openDevice waits for reads the abilities there, before openDevice
            // returns; one the SDK made by itself (a reconnect) reads them on the worker thread.
            if (!mIsOpenDeviceWaiting) {
                post(this::updateAbilityFromSDK);
            }
        } else if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == oldState) {
            for (Channel channel : getChannelListUnsorted()) {
                channel.onDeviceNotConnected();
            }
        }
        // Observers hear first, then subscribers, both on the thread that set the state: the SDK's
        // thread for callbacks, the worker thread for openDevice and closeDevice.
        mDeviceObservable.deviceLoginStateChanged();
        // CONNECTION_STATE_CHANGE is published for every change, the ones openDevice and
        // closeDevice make included.
        CMDSubscriptionCenter.publish(this, E_BC_CMD_CONNECTION_STATE_CHANGE.getValue(),
                BC_RSP_CODE.E_BC_RSP_OK.getValue());
    }

    /**
     * Logs the device in and waits for the result. Must not run on the main thread; callers use
     * post or openDeviceAsync.
     *
     * @return whether the device is logged in
     */
    public boolean openDevice() {
        // An open device returns at once without reading the abilities again.
        if (isDeviceOpen()) {
            return true;
        }
        // Without a handle the answer is false and the state is left as it was.
        if (!checkHandle()) {
            return false;
        }
        // Only logged; the login still runs and waits on this thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.e(TAG, "(openDevice) --- called on the main thread, use openDeviceAsync");
        }
        // Read by setDeviceState, so a successful login does not also post an ability read; reset
        // in finally even when the wait throws.
        mIsOpenDeviceWaiting = true;
        try {
            return openDeviceAndWait();
        } finally {
            mIsOpenDeviceWaiting = false;
        }
    }

    private boolean openDeviceAndWait() {
        // When a login is already under way (OPENING), no new one is started; this call only waits
        // for it.
        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING != mDeviceState) {
            // OPENING is set before the SDK call, so a quick OPEN_SUCCEED from a callback is not
            // overwritten by OPENING afterwards.
            setDeviceState(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING);
            int ret = JniAPI.nativeDeviceForceOpen(mDeviceHandle, true);
            // A negative result ends the login as OPEN_FAILED without waiting.
            if (ret < 0) {
                Log.e(TAG, "(openDevice) --- open failed " + ret);
                setDeviceState(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED);
                return false;
            }
        }

        // The SDK reports the end of the login through deviceStateCallback; its state is also
        // read now and then, in case the report came before the wait.
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(OPEN_TIMEOUT_SECONDS);
        // Keeps an ended state read from the SDK, applied after the loop.
        BC_DEVICE_STATE_E polledState = null;
        synchronized (mStateLock) {
            // Each round waits at most 200 ms, checks the field, then asks the SDK; within the
            // 20-second deadline that is about 100 rounds at most.
            while (!isLoginEnded(mDeviceState)) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    // wait releases mStateLock, so setDeviceState can write the new state and wake
                    // this thread.
                    mStateLock.wait(Math.min(left, 200));
                } catch (InterruptedException e) {
                    // The interrupt flag is set again for the caller; the loop ends, and the state
                    // that has not ended becomes OPEN_TIME_OUT below.
                    Thread.currentThread().interrupt();
                    break;
                }
                if (isLoginEnded(mDeviceState)) {
                    break;
                }
                polledState = getDeviceStateFromSDK();
                if (isLoginEnded(polledState)) {
                    break;
                }
                // A polled state that has not ended is dropped, so the loop goes on.
                polledState = null;
            }
        }
        // Applied after the loop, so observers and subscribers run without mStateLock held.
        if (polledState != null) {
            setDeviceState(polledState);
        }
        if (!isLoginEnded(mDeviceState)) {
            // The deadline passed, or the wait was interrupted, with no ended state.
            setDeviceState(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT);
        }
        if (!isDeviceOpen()) {
            return false;
        }
        // Abilities are read here, on this thread, before true is returned, so the caller sees
        // fresh abilities; setDeviceState skipped its own post because of mIsOpenDeviceWaiting.
        updateAbilityFromSDK();
        return true;
    }

    private BC_DEVICE_STATE_E getDeviceStateFromSDK() {
        JniRetData ret = new JniRetData();
        // null without a handle or when the SDK query fails.
        if (!checkHandle() || JniAPI.nativeGetDeviceState(mDeviceHandle, ret) < 0) {
            return null;
        }
        // An unknown value gives null, which isLoginEnded treats as not ended.
        return BC_DEVICE_STATE_E.getEnumByValue(ret.intValue());
    }

    public void openDeviceAsync() {
        openDeviceAsync(null);
    }

    /**
     * Logs the device in on the worker thread; the callback hears the result on the main thread.
     */
    public void openDeviceAsync(final OpenResultCallback callback) {
        post(() -> {
            // Queued behind earlier posts, so commands posted before this one run first.
            final boolean isOpen = openDevice();
            if (callback == null) {
                return;
            }
            // The state is read on the worker thread right after the login.
            final BC_DEVICE_STATE_E state = getDeviceState();
            UIHandler.post(() -> {
                // isOpen decides success, not the state read later, which another thread may
                // already have changed.
                if (isOpen) {
                    callback.onSuccess();
                } else if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == state) {
                    callback.onWrongPassword();
                } else {
                    callback.onError(state.getValue());
                }
            });
        });
    }

    /**
     * Logs the device out. Runs on the worker thread (see closeDeviceAsync).
     */
    public void closeDevice() {
        // A pending delayed close is removed first, so a direct close is not repeated later.
        removeCallbacks(closeDeviceRunnable);
        if (!checkHandle()) {
            return;
        }
        BC_DEVICE_STATE_E state = mDeviceState;
        // A closed or never-ready device is left alone, with no state change published.
        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED == state || BC_DEVICE_STATE_E.BC_DEVICE_STATE_NOT_READY == state) {
            return;
        }
        // The state goes CLOSING then CLOSED even when the SDK's close fails; the failure is only
        // logged.
        setDeviceState(BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSING);
        int ret = JniAPI.nativeDeviceForceClose(mDeviceHandle);
        if (ret < 0) {
            Log.e(TAG, "(closeDevice) --- close failed " + ret);
        }
        setDeviceState(BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED);
    }

    public void closeDeviceAsync() {
        // Queued behind pending work, so commands posted earlier run before the close.
        post(this::closeDevice);
    }

    /**
     * Lets the account's cloud log in to the device with its signature (needed for smart home);
     * the delegate hears E_BC_CMD_SET_SIGNATURE_LOGIN_CFG's result.
     */
    public void openSignatureLogin(final ICallbackDelegate delegate) {
        postAsync(new DeviceCommand() {
            @Override
            public int sendCommand() {
                return setSignatureLoginCfgJni(true);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
                // errorCode is the state's value after a failed login or the SDK's result after a
                // refused command, turned into a response code.
                if (delegate != null) {
                    delegate.resultCallback(Device.this, toRspCode(errorCode), null);
                }
            }
        }, E_BC_CMD_SET_SIGNATURE_LOGIN_CFG, (sender, rspCode, bundle) -> {
            // On success the record's flag is set and saved before the caller's delegate hears.
            if (BC_RSP_CODE.E_BC_RSP_OK == rspCode) {
                setIsSignatureOpenDb(true);
            }
            if (delegate != null) {
                delegate.resultCallback(sender, rspCode, bundle);
            }
        });
    }

    /*************************************** observers and online info ***************************************/

    public void addObserver(Observer observer) {
        mDeviceObservable.addObserver(observer);
    }

    public void deleteObserver(Observer observer) {
        mDeviceObservable.deleteObserver(observer);
    }

    @Override
    public DeviceOnlineInfo getOnlineInfo() {
        return mOnlineInfo;
    }

    @Override
    public void close() {
        if (mOnlineInfo != null) {
            // The online info's delayCloseTimes counter is reset before the close is queued.
            mOnlineInfo.delayCloseTimes = 0;
        }
        closeDeviceAsync();
    }

    public boolean getProtectForBatteryDeviceSleep() {
        return mIsProtectForBatteryDeviceSleep;
    }

    /**
     * While set, a battery device is kept open when its previews end (a settings screen is using
     * it).
     */
    public void setProtectForBatteryDeviceSleep(boolean isProtect) {
        mIsProtectForBatteryDeviceSleep = isProtect;
        // Only turning protection on cancels a pending close; turning it off does not post one.
        if (isProtect) {
            removeCallbacks(closeDeviceRunnable);
        }
    }

    /*************************************** remote settings: SDK requests ***************************************/
    // Each request returns the SDK's result; the answer comes through the callback named in the
    // static block, which stores it and publishes the command.

    public int remoteGetSysGeneralCfgJni() {
        // Like every method in this section: -1 without a handle, otherwise the SDK's result.
        return checkHandle() ? JniAPI.nativeRemoteGetSysGeneralCfg(mDeviceHandle) : -1;
    }

    public int setGeneralConfigJni(int norm, int timezone, int dateFormat, int timeFormat, int year, int month,
                                   int day, int hour, int minute, int second, String deviceName) {
        if (!checkHandle()) {
            return -1;
        }
        // A null name sends the record's current name, so the device keeps its name.
        return JniAPI.nativeSetSysGeneralCfg(mDeviceHandle, norm, timezone, dateFormat, timeFormat, year, month,
                day, hour, minute, second, deviceName == null ? getDeviceName() : deviceName);
    }

    /**
     * Like the other form, with the device's id and language of its general settings too.
     */
    public int setGeneralConfigJni(int norm, int timezone, int dateFormat, int timeFormat, int year, int month,
                                   int day, int hour, int minute, int second, String deviceName, int deviceId,
                                   int language) {
        if (!checkHandle()) {
            return -1;
        }
        return JniAPI.nativeSetSysGeneralCfgAllParam(mDeviceHandle, norm, timezone, dateFormat, timeFormat, year,
                month, day, hour, minute, second, deviceName == null ? getDeviceName() : deviceName, deviceId,
                language);
    }

    public int setGeneralConfigDeviceNameJni(String deviceName) {
        if (!checkHandle()) {
            return -1;
        }
        return JniAPI.nativeSetDeviceName(mDeviceHandle, deviceName);
    }

    public int getGeneralDSTJni() {
        return checkHandle() ? JniAPI.nativeGetDst(mDeviceHandle) : -1;
    }

    public int setGeneralDSTConfigJni(int enable, int offset, int startMonth, int startWeek, int startWeekDay,
                                      int startHour, int startMinute, int startSecond, int endMonth, int endWeek,
                                      int endWeekDay, int endHour, int endMinute, int endSecond) {
        if (!checkHandle()) {
            return -1;
        }
        return JniAPI.nativeRemoteSetDst(mDeviceHandle, enable, offset, startMonth, startWeek, startWeekDay,
                startHour, startMinute, startSecond, endMonth, endWeek, endWeekDay, endHour, endMinute, endSecond);
    }

    public int remoteGetSystemVersionJni() {
        return checkHandle() ? JniAPI.nativeRemoteGetVersionInfo(mDeviceHandle) : -1;
    }

    public int remoteGetNetworkInfoJni() {
        return checkHandle() ? JniAPI.nativeGetNetworkCfg(mDeviceHandle) : -1;
    }

    public int remoteGetWifiInfoJni() {
        return checkHandle() ? JniAPI.nativeGetDeviceWifiInfo(mDeviceHandle) : -1;
    }

    public int remoteSetWifiInfoJni(String ssid, String password) {
        if (!checkHandle()) {
            return -1;
        }
        return JniAPI.nativeSetDeviceWifiInfo(mDeviceHandle, ssid, password, "");
    }

    /**
     * Sets the Wi-Fi with all its parameters (as the device's Wi-Fi info names them).
     */
    public BC_RSP_CODE remoteSetWifiInfoJni(String ssid, String password, int mode, int channelIndex, int authMode,
                                            int encryptType) {
        // This form answers with a response code: E_BC_RSP_INVALID_HANDLE without a handle, and
        // the SDK's result turned into a code otherwise.
        if (!checkHandle()) {
            return BC_RSP_CODE.E_BC_RSP_INVALID_HANDLE;
        }
        return toRspCode(JniAPI.nativeSetDeviceWifiInfoAllParam(mDeviceHandle, ssid, password, mode,
                channelIndex, authMode, encryptType, ""));
    }

    public int remoteGetWifiSignalJni() {
        return checkHandle() ? JniAPI.nativeGetWifiSignal(mDeviceHandle) : -1;
    }

    public int remoteRebootDeviceJni() {
        return checkHandle() ? JniAPI.nativeRemoteReboot(mDeviceHandle) : -1;
    }

    public int remoteRestoreDeviceJni() {
        return checkHandle() ? JniAPI.nativeFactoryDefault(mDeviceHandle) : -1;
    }

    public int remoteSetDisarmJni() {
        return checkHandle() ? JniAPI.nativeSetDisarm(mDeviceHandle) : -1;
    }

    /**
     * Changes the logged-in user's password on the device (E_BC_CMD_FORCE_PASSWORD).
     */
    public int remoteModifyDevicePassword(String newPassword) {
        if (!checkHandle()) {
            return -1;
        }
        // Sent for the user name stored in the record.
        return JniAPI.nativeForceUserPassword(mDeviceHandle, getUserName(), newPassword);
    }

    public int getUserCfgJni() {
        return checkHandle() ? JniAPI.nativeGetUserCfg(mDeviceHandle) : -1;
    }

    /**
     * Four parallel arrays; entry i of each describes one user.
     */
    public int setUserCfgJni(String[] userNames, String[] passwords, int[] types, int[] priorities) {
        if (!checkHandle()) {
            return -1;
        }
        return JniAPI.nativeSetUserCfg(mDeviceHandle, userNames, passwords, types, priorities);
    }

    public int remoteGetHddJni() {
        return checkHandle() ? JniAPI.nativeRemoteGetHDDCfg(mDeviceHandle) : -1;
    }

    /**
     * Formats the chosen storages (their numbers and types, count of them).
     */
    public int remoteInitHddJni(int[] hddNumbers, int count, int[] storageTypes) {
        return checkHandle() ? JniAPI.nativeInitHdd(mDeviceHandle, hddNumbers, count, storageTypes) : -1;
    }

    public void setHDDInfoList(ArrayList<HDDInfo> hddList) {
        // The list's contents are replaced under its monitor; a null list leaves it empty.
        synchronized (mHDDList) {
            mHDDList.clear();
            if (hddList != null) {
                mHDDList.addAll(hddList);
            }
        }
    }

    public void setPlaybackHddState(int state) {
        mPlaybackHddState = state;
    }

    public boolean getIsDeviceSupportTimeFormatFromSDK() {
        if (!checkHandle()) {
            return false;
        }
        JniRetData ret = new JniRetData();
        // A failed query counts as no time-format support.
        return getSupportFromSDK(JniAPI.nativeGetSupportTimeFormat(mDeviceHandle, ret), ret);
    }

    /**
     * Version of the device's user management; from 1 on it has a default account of its own.
     */
    public int getUserVersionSDK() {
        // 0 without a handle.
        return checkHandle() ? JniAPI.nativeGetUserVersion(mDeviceHandle) : 0;
    }

    /**
     * The name of the Wi-Fi a Wi-Fi recorder opens for its cameras: made up once per device
     * object, from the UID's end and random letters.
     */
    public synchronized String getWifiNVRRandomSSID() {
        // For example a UID ending in "1234" gives "NVR_1234" plus four random letters; a UID of
        // four characters or fewer is used whole, and an empty UID gives "NVR_" plus four letters.
        // synchronized keeps concurrent callers from making two names.
        if (mWifiNVRRandomSSID == null) {
            String uid = getDeviceUidUpperCase();
            String suffix = uid.length() > 4 ? uid.substring(uid.length() - 4) : uid;
            mWifiNVRRandomSSID = "NVR_" + suffix + randomString(4, RANDOM_LETTERS);
        }
        return mWifiNVRRandomSSID;
    }

    public synchronized String getWifiNVRRandomPw() {
        if (mWifiNVRRandomPw == null) {
            // Twelve characters drawn from the 56 letters and digits.
            mWifiNVRRandomPw = randomString(12, RANDOM_LETTERS + RANDOM_DIGITS);
        }
        return mWifiNVRRandomPw;
    }

    private static String randomString(int length, String characters) {
        // A new SecureRandom for each string.
        java.security.SecureRandom random = new java.security.SecureRandom();
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(n) is in 0..n-1, so each character is a valid index into the set.
            builder.append(characters.charAt(random.nextInt(characters.length())));
        }
        return builder.toString();
    }

    public int remoteGetAutoUpdateStateJni() {
        return checkHandle() ? JniAPI.nativeGetAutoUpdateState(mDeviceHandle) : -1;
    }

    public int remoteSetAutoUpdateStateJni(boolean isAuto) {
        return checkHandle() ? JniAPI.nativeSetAutoUpdateState(mDeviceHandle, isAuto) : -1;
    }

    public int remoteGetOnlineNewFwInfoJni() {
        return checkHandle() ? JniAPI.nativeGetOnlineNewFwInfo(mDeviceHandle) : -1;
    }

    public int remoteGetOnlineUpdateStatusJni() {
        return checkHandle() ? JniAPI.nativeGetOnlineUpdateStatus(mDeviceHandle) : -1;
    }

    /**
     * Lets the device download and install its new firmware.
     *
     * @param isCheckTime whether the device waits for its idle time before upgrading
     */
    public int remoteOnlineUpdateJni(boolean isCheckTime) {
        return checkHandle() ? JniAPI.nativeOnlineUpdate(mDeviceHandle, isCheckTime) : -1;
    }

    /**
     * Sends a firmware file from the phone; progress comes as E_BC_CMD_UPGRADE_PROGRESS.
     */
    public int firmwareUpdateJni(String filePath, long fileSize) {
        if (!checkHandle()) {
            return -1;
        }
        // Cleared first, so the progress read later belongs to this upgrade.
        firmwareUpgradeProgress = null;
        return JniAPI.nativeUpgradeFirmware(mDeviceHandle, filePath, fileSize);
    }

    public int remoteGetEmailCfgJni() {
        return checkHandle() ? JniAPI.nativeRemoteGetMailCfg(mDeviceHandle) : -1;
    }

    public int remoteGetEmailEnableInfoJni() {
        return checkHandle() ? JniAPI.nativeRemoteGetEmailEnable(mDeviceHandle) : -1;
    }

    public int remoteSetEmailEnableInfoJni(boolean isEnable) {
        // The switch goes to the SDK as 1 for on and 0 for off, here and in the other enable
        // setters.
        return checkHandle() ? JniAPI.nativeRemoteSetEmailEnable(mDeviceHandle, isEnable ? 1 : 0) : -1;
    }

    public int remoteGetPushEnableInfoJni() {
        return checkHandle() ? JniAPI.nativeRemoteGetPushEnable(mDeviceHandle) : -1;
    }

    public int remoteSetPushEnableJni(boolean isEnable) {
        return checkHandle() ? JniAPI.nativeRemoteSetPushEnable(mDeviceHandle, isEnable ? 1 : 0) : -1;
    }

    public int remoteGetFtpEnableInfo() {
        return checkHandle() ? JniAPI.nativeRemoteGetFtpEnable(mDeviceHandle) : -1;
    }

    public int remoteSetFtpEnableJni(boolean isEnable) {
        return checkHandle() ? JniAPI.nativeRemoteSetFtpEnable(mDeviceHandle, isEnable ? 1 : 0) : -1;
    }

    public int remoteSetRecordEnableJni(boolean isEnable) {
        return checkHandle() ? JniAPI.nativeRemoteSetRecordEnable(mDeviceHandle, isEnable ? 1 : 0) : -1;
    }

    public int remoteSetBuzzerEnable(boolean isEnable) {
        return checkHandle() ? JniAPI.nativeRemoteSetBuzzerEnable(mDeviceHandle, isEnable ? 1 : 0) : -1;
    }

    public boolean isPushEnable() {
        return mIsPushEnable;
    }

    public void setIsPushEnable(boolean isEnable) {
        mIsPushEnable = isEnable;
    }

    public boolean isEmailEnable() {
        return mIsEmailEnable;
    }

    public void setIsEmailEnable(boolean isEnable) {
        mIsEmailEnable = isEnable;
    }

    public boolean isFtpEnable() {
        return mIsFtpEnable;
    }

    public void setIsFtpEnable(boolean isEnable) {
        mIsFtpEnable = isEnable;
    }

    public int getFtpConfig() {
        return checkHandle() ? JniAPI.nativeGetFTPConfig(mDeviceHandle) : -1;
    }

    public FTPConfigBean getFtpConfigBean() {
        return mFtpConfigBean;
    }

    /**
     * Keeps the config the device accepted.
     */
    public void setFtpConfig(FTPConfigBean ftpConfigBean) {
        // ftpCfgCallback replaces this with each config the device reports.
        mFtpConfigBean = ftpConfigBean;
    }

    public int applyFtpConfig(FTPConfigBean config) {
        if (!checkHandle() || config == null) {
            return -1;
        }
        // Sends the given config, not mFtpConfigBean, which stays as it was.
        return JniAPI.nativeSetFtpConfig(mDeviceHandle, config.server, config.username, config.password,
                config.remoteDir, config.iPort, config.anonymous, config.iStreamType, config.iInterval,
                config.eTransportMode, config.iwFileLen);
    }

    /**
     * Tests the config last read from the device; the result comes as E_BC_CMD_FTP_TEST with the
     * device's answer under "FTP_TEST_RESPONSE_KEY".
     */
    public int testFtpConfig() {
        // Tests mFtpConfigBean, not an edited copy, so a caller testing edits stores them with
        // setFtpConfig first.
        FTPConfigBean config = mFtpConfigBean;
        if (!checkHandle() || config == null) {
            return -1;
        }
        return JniAPI.nativeTestFtpConfig(mDeviceHandle, config.server, config.username, config.password,
                config.remoteDir, config.iPort, config.anonymous, config.iStreamType, config.iInterval,
                config.eTransportMode, config.iwFileLen);
    }

    public int remoteGetRfAlarmCfgJni(int index) {
        return checkHandle() ? JniAPI.nativeGetRfAlarmCfg(mDeviceHandle, index) : -1;
    }

    public int remoteSetRfAlarmStatusJni(int index, boolean isEnable) {
        return checkHandle() ? JniAPI.nativeSetRfAlarmStatus(mDeviceHandle, index, isEnable) : -1;
    }

    public RFDetector getRFDetector() {
        return mRFDetector;
    }

    public void setRFDetector(RFDetector rfDetector) {
        mRFDetector = rfDetector;
    }

    /**
     * Sets the PIR (RF) alarm; the answer comes as E_BC_CMD_SET_RF_CFG.
     */
    public int remoteSetRfAlarmCfgJni(boolean isCopyTo, int rfId, boolean isEnable, int invalid, boolean isAudio,
                                      boolean isPush, boolean isEmail, boolean isRecord, int[] timeTable,
                                      int sensitivityMode, int sensitivityValue, boolean isReduceFalseAlarm) {
        if (!checkHandle()) {
            return -1;
        }
        return JniAPI.nativeSetRfAlarmCfg(mDeviceHandle, isCopyTo, rfId, isEnable, invalid, isAudio, isPush, isEmail,
                isRecord, timeTable, sensitivityMode, sensitivityValue, isReduceFalseAlarm);
    }

    /**
     * Switches the PIR alarm's sound, keeping the other settings last read from the device.
     */
    public int remoteSetRfAudioJni(boolean isAudioEnable) {
        // Read once into a local, so a concurrent rfCfgCallback cannot swap the object between the
        // reads below.
        RFDetector rf = mRFDetector;
        if (rf == null) {
            Log.e(TAG, "(remoteSetRfAudioJni) --- RF config not read yet");
            return -1;
        }
        // Every value except the sound comes from the config read last.
        return remoteSetRfAlarmCfgJni(rf.isCopyTo(), rf.getRfId(), rf.getIsEnable(), rf.getInvalid(), isAudioEnable,
                rf.getIsSendPush(), rf.getIsSendEmail(), rf.getIsRecord(), rf.getTimeTable(), rf.getSensitivityMode(),
                rf.getSensitivityValue(), rf.isReduceFalseAlarm());
    }

    public int remoteGetBaseBindInfo() {
        return checkHandle() ? JniAPI.nativeGetBindInfo(mDeviceHandle) : -1;
    }

    /**
     * Binds this camera to the base station; the base's address and login go to the camera.
     */
    public int bindToBaseNasJni(Device base) {
        if (!checkHandle() || base == null) {
            return -1;
        }
        // The base station's UID, name, user and password come from its own Device record.
        return JniAPI.nativeRemoteNasBind(mDeviceHandle, base.getDeviceUid(), base.getDeviceName(),
                base.getUserName(), base.getPassword());
    }

    /**
     * Unbinds camera cameraIndex from this base station.
     */
    public int remoteUnBind(int cameraIndex, String cameraName, String cameraUid, String userName, String password) {
        if (!checkHandle()) {
            return -1;
        }
        return JniAPI.nativeUnBindInfo(mDeviceHandle, cameraIndex, cameraName, cameraUid, userName, password);
    }

    public int getBaseMaxBindNum() {
        return mBaseMaxBindNum;
    }

    public BaseBindInfoList getBasebindInfo() {
        return mBaseBindInfo;
    }

    public ArrayList<HDDInfo> getHDDList() {
        // A copy taken under the list's monitor.
        synchronized (mHDDList) {
            return new ArrayList<>(mHDDList);
        }
    }

    public boolean isHasAnyNeedFormatHDD() {
        // True when any storage of the last complete list must be formatted; false for an empty
        // list.
        for (HDDInfo hddInfo : getHDDList()) {
            if (hddInfo.getIsShouldFormat()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Storage for playback as the last HDD answer showed it: 0 usable (or not read yet), 1 no
     * storage, 2 storage that must be formatted first.
     */
    public int getPlaybackHddState() {
        return mPlaybackHddState;
    }

    public ArrayList<BCUser> getUserList() {
        synchronized (mUserList) {
            return new ArrayList<>(mUserList);
        }
    }

    public int remoteGetIpcUploadBaseStreamType() {
        return checkHandle() ? JniAPI.nativeGetNasCfg(mDeviceHandle) : -1;
    }

    public int remoteSetIpcUploadBaseStreamType(int streamType) {
        return checkHandle() ? JniAPI.nativeSetNasCfg(mDeviceHandle, 1, streamType) : -1;
    }

    public NasConfig getIpcUploadBaseStreamInfo() {
        return mIpcUploadBaseStreamInfo;
    }

    public NasConfig getIpcUploadBaseStreamTypeInfo() {
        return mIpcUploadBaseStreamTypeInfo;
    }

    public BC_RSP_CODE getCloudAccountJni() {
        if (!checkHandle()) {
            return BC_RSP_CODE.E_BC_RSP_INVALID_HANDLE;
        }
        return toRspCode(JniAPI.nativeRemoteGetCloudInfo(mDeviceHandle));
    }

    public CloudAccountInfo getCloudAccountInfo() {
        return mCloudAccountInfo;
    }

    public void setCloudAccountInfo(CloudAccountInfo cloudAccountInfo) {
        mCloudAccountInfo = cloudAccountInfo;
    }

    public int getCloudCfgJni() {
        return checkHandle() ? JniAPI.nativeRemoteGetCloudCfg(mDeviceHandle) : -1;
    }

    public int setCloudCfgJni(int[] streams, boolean isAutoUpload) {
        return checkHandle() ? JniAPI.nativeRemoteSetCloudCfg(mDeviceHandle, streams, isAutoUpload) : -1;
    }

    public BC_RSP_CODE getSignatureLoginCfgJni() {
        if (!checkHandle()) {
            return BC_RSP_CODE.E_BC_RSP_INVALID_HANDLE;
        }
        return toRspCode(JniAPI.nativeRemoteGetSignatureLoginCfg(mDeviceHandle));
    }

    public int setSignatureLoginCfgJni(boolean isOpen) {
        return checkHandle() ? JniAPI.nativeRemoteSetSignatureLoginCfg(mDeviceHandle, isOpen) : -1;
    }

    /**
     * Binds the device to the logged-in account's cloud; the delegate hears E_BC_CMD_BIND_CLOUD.
     *
     * @param isShowFailedToast whether a failure is also shown to the user
     */
    public void bindDeviceToAccount(final ICallbackDelegate delegate, final boolean isShowFailedToast) {
        // Wraps the caller's delegate: a failure shows the toast only when isShowFailedToast is
        // set, and the delegate hears every result.
        final ICallbackDelegate resultDelegate = (sender, rspCode, bundle) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode && isShowFailedToast) {
                Utility.showToast(Utility.getResString(com.android.bc.R.string.common_operate_failed));
            }
            if (delegate != null) {
                delegate.resultCallback(sender, rspCode, bundle);
            }
        };
        postAsync(new DeviceCommand() {
            @Override
            public int sendCommand() {
                // The account token is read on the worker thread when the command is sent; a null
                // token is sent as "".
                String token = com.android.bc.account.AccountManager.getInstance().getToken();
                return JniAPI.nativeRemoteBindCloud(mDeviceHandle, token == null ? "" : token);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
                resultDelegate.resultCallback(Device.this, toRspCode(errorCode), null);
            }
        }, E_BC_CMD_BIND_CLOUD, resultDelegate);
    }

    /**
     * Tests a Wi-Fi before it is set (E_BC_CMD_WIFI_TEST).
     */
    public int remoteTestWifiInfoJni(String ssid, String password, int mode, int channelIndex, int authMode,
                                     int encryptType) {
        if (!checkHandle()) {
            return -1;
        }
        return JniAPI.nativeWifiTestAllParam(mDeviceHandle, ssid, password, mode, channelIndex, authMode, encryptType);
    }

    /**
     * Asks the device to send a test push (E_BC_CMD_PUSH_TEST).
     */
    public int sendRemotePushTest(int deviceHandle) {
        // Uses the handle passed in rather than this device's own, and refuses only a negative
        // one.
        if (deviceHandle < 0) {
            return -1;
        }
        return JniAPI.nativeRemotePushTest(deviceHandle);
    }

    /**
     * Sets the video standard (BCSYSGeneral.BC_TVSYSTEM_E value); the answer is E_BC_CMD_SET_SYS.
     */
    public int setStandard(int standard) {
        return checkHandle() ? JniAPI.nativeSetStandard(mDeviceHandle, standard) : -1;
    }

    /**
     * Who shared this device with the account, and what it may do with it.
     */
    public void setSharedInfo(UserDeviceListItemInfo.SharedInfo sharedInfo) {
        mSharedInfo = sharedInfo;
    }

    /**
     * Tells whether this camera uploads to a base station: 0 no, -1 yes, 1 when it could not be
     * asked. Called back on the main thread.
     */
    public void checkDeviceBindToBase(final ISimpleCallback callback) {
        if (callback == null) {
            return;
        }
        // A camera without the NAS-bind ability answers 0 at once, without asking the device.
        if (!isSupportNasBind()) {
            UIHandler.post(() -> callback.callback(0));
            return;
        }
        postAsync(new DeviceCommand() {
            @Override
            public int sendCommand() {
                return remoteGetIpcUploadBaseStreamType();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
                // onFail already runs on the main thread, so the callback is called directly.
                callback.callback(1);
            }
        }, E_BC_CMD_GET_NAS_CFG, (sender, rspCode, bundle) -> {
            // A failed answer, or no config stored yet, answers 1.
            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode || mIpcUploadBaseStreamInfo == null) {
                callback.callback(1);
                return;
            }
            // For example an answer with isEnable true gives -1.
            callback.callback(mIpcUploadBaseStreamInfo.isEnable ? -1 : 0);
        });
    }

    public SoloUpdateStatusInfo getSoloUpdateStatusInfo() {
        return mSoloUpdateStatusInfo;
    }

    public void setSoloUpdateStatusInfo(SoloUpdateStatusInfo soloUpdateStatusInfo) {
        mSoloUpdateStatusInfo = soloUpdateStatusInfo;
    }

    /**
     * The access point a device in setup mode opens: its UID's last six characters after a fixed
     * prefix.
     */
    public String getApDeviceSSID() {
        String uid = getDeviceUidUpperCase();
        // For example a UID ending in "XYZ789" gives the app's name, "_" and "XYZ789"; a UID of
        // six characters or fewer is used whole.
        String suffix = uid.length() > 6 ? uid.substring(uid.length() - 6) : uid;
        return AppClient.getAppName() + "_" + suffix;
    }

    /*************************************** playback, download and time-lapse ***************************************/

    /**
     * Asks which days of the month hold records on a channel (E_BC_CMD_GET_RECFILEDATE).
     *
     * @param baseChannelUid the bound camera's UID when the device is a base station, else ""
     * @return whether the request was sent
     */
    public boolean getRecordFileDayInfo(int channelId, Calendar startTime, Calendar endTime, String baseChannelUid) {
        // Without a handle or either time, false is returned and nothing is sent.
        if (!checkHandle() || startTime == null || endTime == null) {
            return false;
        }
        synchronized (mRecordFileDayInfo) {
            // The start is stored before the request, so an answer that comes at once finds it;
            // the same monitor guards recordFileDaysCallback.
            mRecordFileDaySearchStart.put(channelId, (Calendar) startTime.clone());
        }
        // Calendar.MONTH counts from 0, so 1 is added: March gives 2 + 1 = 3.
        int ret = JniAPI.nativeRemoteGetRecFileDaysByChannel(mDeviceHandle, channelId,
                baseChannelUid == null ? "" : baseChannelUid,
                startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH) + 1, startTime.get(Calendar.DAY_OF_MONTH),
                startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE), startTime.get(Calendar.SECOND),
                endTime.get(Calendar.YEAR), endTime.get(Calendar.MONTH) + 1, endTime.get(Calendar.DAY_OF_MONTH),
                endTime.get(Calendar.HOUR_OF_DAY), endTime.get(Calendar.MINUTE), endTime.get(Calendar.SECOND));
        // True unless the result means no answer will come.
        return !BC_RSP_CODE.isFailedNoCallback(ret);
    }

    /**
     * The record days found last, by channel id.
     */
    public SparseArray<ChannelRecordFileDayInfo> getRecordFileDayInfo() {
        // The live array, not a copy; recordFileDaysCallback writes it under its own monitor.
        return mRecordFileDayInfo;
    }

    public Calendar getCurPlaybackOpenTime() {
        return mCurPlaybackOpenTime;
    }

    public void setCurPlaybackOpenTime(Calendar time) {
        mCurPlaybackOpenTime = time;
    }

    /**
     * Moves the open playback of every channel to the time (year, month, day, hour, minute).
     */
    public void seekPlayBack(Calendar time) {
        if (!checkHandle() || time == null) {
            return;
        }
        for (Channel channel : getChannelListUnsorted()) {
            // Only channels with an open playback are moved.
            if (!channel.getIsPlaybackInOpen()) {
                continue;
            }
            // The time goes to the SDK to the minute; seconds are not sent.
            int ret = JniAPI.nativePlaybackSeek(mDeviceHandle, channel.getChannelId(), time.get(Calendar.YEAR),
                    time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH), time.get(Calendar.HOUR_OF_DAY),
                    time.get(Calendar.MINUTE));
            // A failed channel is logged and the others still move; the open time below is updated
            // either way.
            if (ret < 0) {
                Log.e(TAG, "(seekPlayBack) --- channel " + channel.getChannelId() + " failed " + ret);
            }
        }
        // A copy is kept, so later changes to the caller's Calendar do not move it.
        mCurPlaybackOpenTime = (Calendar) time.clone();
    }

    /**
     * Asks for the cover frames of a record file; the frames go to the file's onCoversCallback
     * and the end of the request comes as E_BC_CMD_COVER_PREVIEW.
     */
    public int getPlaybackCovers(RemoteFileInfo fileInfo, int channelId, int startYear, int startMonth, int startDay,
                                 int startHour, int startMinute, int startSecond, int endYear, int endMonth,
                                 int endDay, int endHour, int endMinute, int endSecond) {
        if (!checkHandle() || fileInfo == null) {
            return -1;
        }
        return JniAPI.nativeGetCovers(mDeviceHandle, channelId, fileInfo, startYear, startMonth, startDay, startHour,
                startMinute, startSecond, endYear, endMonth, endDay, endHour, endMinute, endSecond,
                fileInfo.getFileName());
    }

    /**
     * Downloads the records of a channel between the two times into filePath; progress comes as
     * E_BC_CMD_DOWNLOAD_CUT_PROGRESS and the end as E_BC_CMD_DOWNLOAD_CUT.
     */
    public int startDownloadJni(Calendar start, Calendar end, String filePath, boolean isSubStream, int channelId) {
        if (!checkHandle() || start == null || end == null) {
            return -1;
        }
        // channelId is used as the index in the device's order; a channel bound to a base station
        // also passes its camera's UID.
        Channel channel = getChannelAtIndexUnsorted(channelId);
        String baseChannelUid = channel != null && channel.getIsBaseBindingChannel()
                ? channel.getBaseBindingChannelUID() : "";
        // Progress is reset before the start, so the first reading belongs to this download.
        mDownloadProgress.currentSize = 0;
        mDownloadProgress.totalSize = 0;
        return JniAPI.nativeStartDownloadByTime(mDeviceHandle, channelId, baseChannelUid, "", filePath, isSubStream,
                start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH),
                start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), start.get(Calendar.SECOND),
                end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH),
                end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE), end.get(Calendar.SECOND));
    }

    /**
     * Stops the download; returns the path of the file written, or "" when there is none.
     */
    public String stopDownloadJni() {
        if (!checkHandle()) {
            return "";
        }
        byte[] path = JniAPI.nativeStopDownload(mDeviceHandle);
        // The path bytes are read as UTF-8, and trim removes leading and trailing characters up to
        // a space, NULs included.
        return path == null ? "" : new String(path, StandardCharsets.UTF_8).trim();
    }

    public boolean getIsDownloading() {
        return checkHandle() && JniAPI.nativeGetIsDownloading(mDeviceHandle);
    }

    public DownloadProgress getDownloadProgress() {
        return mDownloadProgress;
    }

    public void stopDownloadTimelapse() {
        if (checkHandle()) {
            JniAPI.nativeStopTimeLapseDownLoad(mDeviceHandle);
        }
    }

    /**
     * The cache folder of one time-lapse task of this device.
     */
    public String getSubTimeLapseSubPath(String taskId) {
        // For example UID "abc" and task "t1" give "ABC" + separator + "t1"; a null task gives
        // "ABC" + separator.
        return getDeviceUidUpperCase() + File.separator + (taskId == null ? "" : taskId);
    }

    /*************************************** push ***************************************/

    private String getPhonePushToken() {
        // Any failure to get the token gives "", which the push methods treat as no token.
        try {
            String token = PushManager.getPushAdapter().getToken(GlobalApplication.getInstance());
            return token == null ? "" : token;
        } catch (Exception e) {
            Log.e(TAG, "(getPhonePushToken) --- " + e.getMessage());
            return "";
        }
    }

    /**
     * Set by addPushToServer and read by pushAddCallback; a second add before the first answer
     * overwrites it.
     */
    private boolean mIsSavePushAddToDB;

    /**
     * Asks the device to send its alarms to this phone (E_BC_CMD_PUSH_ADD); the answer gives the
     * device's push id, which pushAddCallback stores.
     *
     * @param isSaveToDB whether the push settings are saved when the device answers
     */
    public int addPushToServer(boolean isSaveToDB) {
        if (!checkHandle()) {
            return -1;
        }
        // Without a token the answer is -1 and nothing is sent.
        String token = getPhonePushToken();
        if (TextUtils.isEmpty(token)) {
            Log.e(TAG, "(addPushToServer) --- no push token");
            return -1;
        }
        mIsSavePushAddToDB = isSaveToDB;
        return JniAPI.nativeRemotePushOpen(mDeviceHandle, token, PushManager.getPushAdapter().getType(),
                AppClient.getAppName());
    }

    /**
     * Tells the UDP push server to stop sending this device's alarms to this phone, and turns the
     * push off. Blocks; runs on the worker thread.
     */
    public void UDPRemovePushFromServer(boolean isSaveToDB) {
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", "remove");
            json.put("uid", getPushUID());
            json.put("handle", getPushHandle());
            json.put("uk", getPushUIDKey());
            json.put("token", getPhonePushToken());
            // The JSON notice is encoded by the SDK; a null packet stops here with the push flag
            // unchanged.
            byte[] packet = JniAPI.nativeEncodeUDPPacket(json.toString());
            if (packet == null) {
                Log.e(TAG, "(UDPRemovePushFromServer) --- encode failed");
                return;
            }
            // As the HTTP requests (HttpClientFactory): with a local server set, the notice goes to its host.
            String server = System.getProperty(com.android.bc.URLRequest.client.HttpClientFactory.SERVER_PROPERTY);
            // HttpUrl.parse gives null for a value it cannot read, and then the default UDP push
            // server is used.
            okhttp3.HttpUrl localServer = TextUtils.isEmpty(server) ? null : okhttp3.HttpUrl.parse(server);
            // try-with-resources closes the socket after the send.
            try (java.net.DatagramSocket socket = new java.net.DatagramSocket()) {
                socket.send(new java.net.DatagramPacket(packet, packet.length, java.net.InetAddress.getByName(
                        localServer != null ? localServer.host() : com.android.bc.info.ProductRelatedInfo.UDP_PUSH_SERVER),
                        UDP_PUSH_SERVER_PORT));
            }
        } catch (Exception e) {
            // On any failure the method returns before the push flag is cleared, so the record
            // still shows push on.
            Log.e(TAG, "(UDPRemovePushFromServer) --- " + e.getMessage());
            return;
        }
        setIsPushOn(false);
        if (isSaveToDB) {
            saveToDB();
        }
    }

    public void HTTPRemovePushTokenFromServer(boolean isSaveToDB) {
        HTTPRemovePushTokenFromServer(null, isSaveToDB);
    }

    /**
     * Deletes this phone's token for the device on the HTTP push server and turns the push off.
     * Blocks; runs on the worker thread or another background thread.
     *
     * @param onSuccess run after the server removed the token
     */
    public void HTTPRemovePushTokenFromServer(Runnable onSuccess, boolean isSaveToDB) {
        // The device's UID is preferred, and the push UID is used when the device has none.
        String uid = TextUtils.isEmpty(getDeviceUid()) ? getPushUID() : getDeviceUid();
        // The stored push server wins over the app's default.
        String server = TextUtils.isEmpty(getPushServerDb()) ? AppClient.getHTTPPushServerIp() : getPushServerDb();
        if (!server.startsWith("http")) {
            server = "https://" + server;
        }
        String url = server + String.format(PUSH_DELETE_PATH, uid, getPhonePushToken());
        Request request = new Request.Builder()
                .url(url)
                .header("X-Push-Secret", getPushSecretCode() == null ? "" : getPushSecretCode())
                .delete()
                .build();
        // A new client for each call, with 10-second connect and read timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        // try-with-resources closes the response.
        try (Response response = client.newCall(request).execute()) {
            // A token the server does not know is as good as removed.
            if (!response.isSuccessful() && 404 != response.code()) {
                Log.e(TAG, "(HTTPRemovePushTokenFromServer) --- " + response.code());
                return;
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "(HTTPRemovePushTokenFromServer) --- " + e.getMessage());
            return;
        }
        // The push flag is cleared and onSuccess runs only after a success or a 404.
        setIsPushOn(false);
        if (isSaveToDB) {
            saveToDB();
        }
        if (onSuccess != null) {
            onSuccess.run();
        }
    }

    public int remoteSetEmailCfgJni(Boolean isSSL, String smtpServer, int smtpPort, String senderAddress,
                                    String password, String receiver1, String receiver2, String receiver3,
                                    int attachType, int interval, boolean isTest, int pictureAttachType,
                                    String senderNickname) {
        if (!checkHandle()) {
            return -1;
        }
        // A null SSL flag is sent as false.
        return JniAPI.nativeSetDeviceEmailInfos(mDeviceHandle, isSSL != null && isSSL, smtpServer, smtpPort,
                senderAddress, password, receiver1, receiver2, receiver3, attachType, interval, isTest,
                pictureAttachType, senderNickname);
    }

    /*************************************** SDK callbacks ***************************************/
    // Bound to commands in the static block. The SDK calls them on its own threads, with the
    // command and its response code first.

    /**
     * Nothing to store: only the result is published.
     */
    public void commonNotifyCallback(int cmd, int rspCode) {
        // The result reaches subscribers of cmd with this device as sender.
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    /**
     * The login state changed (state is a BC_DEVICE_STATE_E value).
     */
    public void deviceStateCallback(int cmd, int rspCode, int state) {
        // An unknown state value arrives as null and becomes NOT_READY in setDeviceState.
        setDeviceState(BC_DEVICE_STATE_E.getEnumByValue(state));
        // Only LOGIN is published here; setDeviceState already published CONNECTION_STATE_CHANGE
        // when the state changed.
        if (E_BC_CMD_LOGIN.getValue() == cmd) {
            CMDSubscriptionCenter.publish(this, cmd, rspCode);
        }
    }

    /**
     * A channel's camera came or went (a recorder's or base station's channel).
     */
    public void cameraStateCallback(int cmd, int rspCode, int channelId, boolean isVideoLost) {
        // The channel id is used as an index in the device's order; an unknown channel is skipped,
        // but observers and subscribers are still told.
        Channel channel = getChannelAtIndexUnsorted(channelId);
        if (channel != null) {
            channel.setIsVideoLossDb(isVideoLost);
        }
        mDeviceObservable.deviceCameraStateChanged();
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    /**
     * The device's abilities changed (after an upgrade or a camera change); they are read again.
     */
    public void abilityChangeCallback(int cmd, int rspCode) {
        // Posted to the worker thread rather than done on the SDK's thread; subscribers hear
        // before the new abilities are read.
        post(this::updateAbilityFromSDK);
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    /**
     * Motion (aiType: AI_DEF bits of what moved) started or stopped on a channel.
     */
    public void alarmReportCallback(int cmd, int rspCode, int channelId, boolean isMotion, int aiType) {
        Channel channel = getChannelAtIndexUnsorted(channelId);
        if (channel != null) {
            channel.setIsSomethingMovingInLive(isMotion, aiType);
        }
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    public void floodlightReportCallback(int cmd, int rspCode, int channelId, boolean isLightOpen) {
        Channel channel = getChannelAtIndexUnsorted(channelId);
        if (channel != null) {
            channel.onFloodlightReport(isLightOpen);
        }
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    /**
     * A battery camera's battery state, reported by itself; the channel keeps it.
     */
    public void batteryInfoReportCallback(int cmd, int rspCode, int channelId, int voltage, int current,
                                          int temperature, int batteryPercent, int lowPowerFlag, int chargeStatus,
                                          int adapterStatus, int batteryType, int exceptionCode) {
        // With no such channel nothing is published; otherwise the channel's method receives cmd
        // and rspCode itself.
        Channel channel = getChannelAtIndexUnsorted(channelId);
        if (channel == null) {
            Log.e(TAG, "(batteryInfoReportCallback) --- no channel " + channelId);
            return;
        }
        channel.batteryChargeInfoCallback(cmd, rspCode, voltage, current, temperature, batteryPercent, lowPowerFlag,
                chargeStatus, adapterStatus, batteryType, exceptionCode);
    }

    /**
     * A camera bound to this base station came online or went offline on a channel.
     */
    public void baseOnlineDeviceReportCallback(int cmd, int rspCode, int channelId, boolean isOnline, String uid,
                                               String name) {
        Channel channel = getChannelAtIndexUnsorted(channelId);
        if (channel != null) {
            // Going offline clears only the bound flag; the UID and name of the last camera stay.
            channel.setIsBaseBindingChannel(isOnline);
            if (isOnline) {
                channel.setBaseBindingChannelUID(uid);
                channel.setBaseBindingChannelName(name);
            }
            // Saved on each report for a known channel, even when nothing changed.
            saveToDB();
        }
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    public void mobileNetworkCallback(int cmd, int rspCode, int mode, int signalLevel) {
        // Each answer or report replaces the whole object.
        mMobileNetworkInfo = new MobileNetworkInfo(mode, signalLevel);
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    public void sysGeneralCallback(int cmd, int rspCode, int year, int month, int day, int hour, int minute,
                                   int second, int timezone, int dateFormat, int timeFormat, int videoStandard,
                                   int language, String deviceName) {
        BCSYSGeneral sysGeneral = new BCSYSGeneral();
        sysGeneral.mYear = year;
        sysGeneral.mMonth = month;
        sysGeneral.mDay = day;
        sysGeneral.mHour = hour;
        sysGeneral.mMin = minute;
        sysGeneral.mSecond = second;
        sysGeneral.mTimezone = timezone;
        sysGeneral.mDateFormat = BCSYSGeneral.BC_DATE_TYPE_E.getEnumByValue(dateFormat);
        sysGeneral.mTimeFormat = BCSYSGeneral.BC_TIME_FMT_E.getEnumByValue(timeFormat);
        sysGeneral.mVideStandard = BCSYSGeneral.BC_TVSYSTEM_E.getEnumByValue(videoStandard);
        sysGeneral.mLanguage = language;
        sysGeneral.mDeviceName = deviceName == null ? "" : deviceName;
        // The record's id is attached, -1 when the device is not in the database.
        sysGeneral.mDeviceId = getDeviceId();
        getDeviceRemoteManager().setSysGeneral(sysGeneral);
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    public void dstCallback(int cmd, int rspCode, boolean isEnable, int offset, int startMonth, int startWeek,
                            int startWeekDay, int startHour, int startMinute, int startSecond, int endMonth,
                            int endWeek, int endWeekDay, int endHour, int endMinute, int endSecond) {
        BCDSTData dstData = new BCDSTData();
        dstData.mEnable = isEnable;
        dstData.mOffset = offset;
        dstData.mStartMonth = startMonth;
        dstData.mStartWeek = startWeek;
        dstData.mStartWeekDay = startWeekDay;
        dstData.mStartHour = startHour;
        dstData.mStartMinute = startMinute;
        dstData.mStartSecond = startSecond;
        dstData.mEndMonth = endMonth;
        dstData.mEndWeek = endWeek;
        dstData.mEndWeekDay = endWeekDay;
        dstData.mEndHour = endHour;
        dstData.mEndMinute = endMinute;
        dstData.mEndSecond = endSecond;
        getDeviceRemoteManager().setGeneralDSTData(dstData);
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    /**
     * The device's model and versions. A firmware the server has no profile of yet is uploaded
     * (DeviceProfileRequest).
     */
    public void versionCallback(int cmd, int rspCode, String model, String hardwareVersion, String firmwareVersion,
                                String buildDay) {
        SystemInfo systemInfo = new SystemInfo();
        systemInfo.setModel(model);
        systemInfo.setHwVer(hardwareVersion);
        systemInfo.setFwVer(firmwareVersion);
        systemInfo.setBuildDay(buildDay);
        getDeviceRemoteManager().setSystemInfo(systemInfo);

        // Compared before the record changes. An empty report counts as a change but does not
        // overwrite; for example an empty model against a stored one saves the record with its old
        // model.
        boolean isChanged = !TextUtils.equals(model, mDBDeviceInfo.getModel())
                || !TextUtils.equals(firmwareVersion, mDBDeviceInfo.getFirmwareVersion());
        if (!TextUtils.isEmpty(model)) {
            mDBDeviceInfo.setModel(model);
        }
        if (!TextUtils.isEmpty(hardwareVersion)) {
            mDBDeviceInfo.setHardwareVerString(hardwareVersion);
        }
        if (!TextUtils.isEmpty(firmwareVersion)) {
            mDBDeviceInfo.setFirmwareVersion(firmwareVersion);
        }
        if (isChanged) {
            saveToDB();
        }
        uploadProfileIfNeeded(systemInfo);
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    private void uploadProfileIfNeeded(SystemInfo systemInfo) {
        // Needs both a UID and a firmware version.
        if (TextUtils.isEmpty(getDeviceUid()) || TextUtils.isEmpty(systemInfo.getFwVer())) {
            return;
        }
        try {
            // The stored JSON maps UIDs to the firmware last uploaded; when it matches, nothing is
            // sent.
            String uploaded = (String) Utility.getShareFileData(GlobalApplication.getInstance(),
                    "KEY_UPLOAD_PROFILE_INFO", "");
            if (!TextUtils.isEmpty(uploaded)
                    && systemInfo.getFwVer().equals(new JSONObject(uploaded).optString(getDeviceUid()))) {
                return;
            }
        } catch (Exception e) {
            // A missing or unreadable store does not stop the upload, which goes ahead below.
            Log.e(TAG, "(uploadProfileIfNeeded) --- " + e.getMessage());
        }
        new DeviceProfileRequest(this, systemInfo).sendRequestAsync();
    }

    public void networkCfgCallback(int cmd, int rspCode, String ip, String mask, String gateway, String mac,
                                   String dns1, String dns2) {
        getDeviceRemoteManager().setNetworkStateInfo(new NetworkStateInfo(ip, mask, gateway, mac, dns1, dns2));
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    public void simModuleCallback(int cmd, int rspCode, String phoneNumber, String iccid, String imei) {
        getDeviceRemoteManager().simModuleInfo = new SimModuleInfo(phoneNumber, iccid, imei);
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    /**
     * The Wi-Fi the device uses. The networks it sees follow one by one (wifiScanItemCallback) and
     * are added to this info.
     */
    public void wifiInfoCallback(int cmd, int rspCode, String ssid, String password, int mode, int authMode,
                                 int encryptType, int channelIndex, int listSize) {
        BCWifiInfo wifiInfo = new BCWifiInfo();
        wifiInfo.setSSid(ssid);
        wifiInfo.setPassword(password);
        wifiInfo.setMode(mode);
        wifiInfo.setAuthmod(authMode);
        wifiInfo.setEncryptType(encryptType);
        wifiInfo.setChannelIndex(channelIndex);
        wifiInfo.setListSize(listSize);
        // A new info object replaces the old one, so networks from an earlier scan are dropped.
        getDeviceRemoteManager().setWifiInfo(wifiInfo);
        // With networks to follow, the command is published after the last one.
        if (listSize <= 0) {
            CMDSubscriptionCenter.publish(this, cmd, rspCode);
        }
    }

    public void wifiScanItemCallback(int cmd, int rspCode, String ssid, int signal, int frequency,
                                     boolean isSupportEncrypt, boolean isNoNeedPassword, boolean isLast) {
        BCWifiInfo wifiInfo = getDeviceRemoteManager().getWifiInfo();
        // A network with no info to join is dropped, and nothing is published for it.
        if (wifiInfo == null) {
            Log.e(TAG, "(wifiScanItemCallback) --- no wifi info");
            return;
        }
        wifiInfo.getUdidList().add(new BCUdid(ssid, signal, frequency, isSupportEncrypt, isNoNeedPassword));
        if (isLast) {
            // Published as GET_WIFI_INFO, so subscribers of that command hear once the list is
            // complete.
            CMDSubscriptionCenter.publish(this, E_BC_CMD_GET_WIFI_INFO.getValue(), rspCode);
        }
    }

    /**
     * The Wi-Fi was set. A recorder also passes it to its cameras: channelSyncRsp holds, by
     * channel, 1 for done and 2 for failed (null when there is nothing to pass on).
     */
    public void wifiSetCallback(int cmd, int rspCode, int[] channelSyncRsp) {
        getDeviceRemoteManager().synchronizeWifiRsp =
                channelSyncRsp == null ? null : new DeviceRemoteManager.SynchronizeWifiRsp(channelSyncRsp);
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    public void wifiSignalCallback(int cmd, int rspCode, int signal, boolean isCableNetwork) {
        getDeviceRemoteManager().setBCWifiSignalInfo(new DeviceRemoteManager.WifiSignalInfo(signal, isCableNetwork));
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    /**
     * One user of the device; the list is complete (and published) with the last one.
     */
    public void userCfgCallback(int cmd, int rspCode, String userName, String password, int priority,
                                boolean isLast) {
        // The buffer and the list change under mUserList's monitor.
        synchronized (mUserList) {
            // An item with a null name adds nothing but can still end the list.
            if (userName != null) {
                mUserListReceiving.add(new BCUser(userName, password, priority));
            }
            if (!isLast) {
                return;
            }
            mUserList.clear();
            mUserList.addAll(mUserListReceiving);
            mUserListReceiving.clear();
            // Super admin only when the first user is an administrator with the logged-in user's
            // name.
            mIsSuperAdmin = !mUserList.isEmpty() && mUserList.get(0).getIsAdministrator()
                    && TextUtils.equals(mUserList.get(0).getUserName(), getUserName());
        }
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    /**
     * One storage of the device (hddCount of them; none is reported with hddCount 0).
     */
    public void hddInfoCallback(int cmd, int rspCode, int hddCount, int index, int storageType, int capacity,
                                int freeSpace, boolean isFormat, boolean isMount, String label) {
        synchronized (mHDDList) {
            // With hddCount 0 the list becomes empty at once and the state becomes 1.
            if (hddCount > 0) {
                mHDDListReceiving.add(new HDDInfo(index, storageType, capacity, freeSpace, isFormat, isMount,
                        label == null ? "" : label));
                // Indexes count from 0, so with hddCount 2 the item with index 0 waits and the
                // item with index 1 completes the list.
                if (index < hddCount - 1) {
                    return;
                }
            }
            mHDDList.clear();
            mHDDList.addAll(mHDDListReceiving);
            mHDDListReceiving.clear();

            // 0 usable, 1 no storage, 2 when any storage must be formatted.
            mPlaybackHddState = 0;
            if (mHDDList.isEmpty()) {
                mPlaybackHddState = 1;
            } else {
                for (HDDInfo hddInfo : mHDDList) {
                    if (hddInfo.getIsShouldFormat()) {
                        mPlaybackHddState = 2;
                        break;
                    }
                }
            }
        }
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    public void emailCfgCallback(int cmd, int rspCode, boolean isSSL, String smtpServer, int smtpPort,
                                 String senderAddress, String password, String receiver1, String receiver2,
                                 String receiver3, int attachType, int interval, int pictureAttachType,
                                 String senderNickname, boolean isSupportTextType) {
        EmailInfo emailInfo = new EmailInfo();
        emailInfo.setIsEnableSSl(isSSL);
        emailInfo.setSMTPServer(smtpServer);
        // The port is kept as a string.
        emailInfo.setSMTPPort(String.valueOf(smtpPort));
        emailInfo.setSenderAddress(senderAddress);
        emailInfo.setPassword(password);
        emailInfo.setRecAdd1(receiver1);
        emailInfo.setRecAdd2(receiver2);
        emailInfo.setRecAdd3(receiver3);
        emailInfo.setAttachType(attachType);
        emailInfo.setInterval(interval);
        emailInfo.setPictureAttachType(pictureAttachType);
        emailInfo.setSenderNickname(senderNickname);
        emailInfo.setIsSupportTextType(isSupportTextType);
        getDeviceRemoteManager().setEmailInfo(emailInfo);
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    public void ftpCfgCallback(int cmd, int rspCode, String server, int port, String userName, String password,
                               boolean isAnonymous, String remoteDir, int streamType, int interval, int fileLength,
                               int transportMode, int[] intervals, int supportInterval, int supportStreamType,
                               int supportTransportMode, boolean isSupportTest, int passwordMaxLength) {
        FTPConfigBean config = new FTPConfigBean();
        config.server = server;
        config.iPort = port;
        config.username = userName;
        config.password = password;
        config.anonymous = isAnonymous;
        config.remoteDir = remoteDir;
        config.iStreamType = streamType;
        config.iInterval = interval;
        config.iwFileLen = fileLength;
        config.eTransportMode = transportMode;
        config.intervals = intervals;
        config.iSupportInterval = supportInterval;
        config.iSupportStreamType = supportStreamType;
        config.iSupportTransportMode = supportTransportMode;
        config.bSupportTest = isSupportTest;
        config.passwordMaxLen = passwordMaxLength;
        mFtpConfigBean = config;
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    /**
     * The e-mail test's answer (200 when the mail was sent) goes to the subscribers under
     * "EMAIL_TEST_RESPONSE_KEY".
     */
    public void emailTestCallback(int cmd, int rspCode, int response) {
        android.os.Bundle bundle = new android.os.Bundle();
        // The key is read by the subscribers of the test.
        bundle.putInt("EMAIL_TEST_RESPONSE_KEY", response);
        CMDSubscriptionCenter.publish(this, cmd, rspCode, bundle);
    }

    /**
     * The FTP test's answer goes to the subscribers under "FTP_TEST_RESPONSE_KEY".
     */
    public void ftpTestCallback(int cmd, int rspCode, int response) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putInt("FTP_TEST_RESPONSE_KEY", response);
        CMDSubscriptionCenter.publish(this, cmd, rspCode, bundle);
    }

    /**
     * A device-wide switch (record, e-mail, push, FTP or buzzer, by command) was read; the
     * e-mail, push and FTP ones are kept.
     */
    public void enableStateCallback(int cmd, int rspCode, boolean isEnable) {
        // The record and buzzer switches are only published, not kept.
        if (E_BC_CMD_GET_EMAIL_ENABLE.getValue() == cmd) {
            mIsEmailEnable = isEnable;
        } else if (E_BC_CMD_GET_PUSH_ENABLE.getValue() == cmd) {
            mIsPushEnable = isEnable;
        } else if (E_BC_CMD_GET_FTP_ENABLE.getValue() == cmd) {
            mIsFtpEnable = isEnable;
        }
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    /**
     * The device accepted this phone for its pushes and tells its push id.
     */
    public void pushAddCallback(int cmd, int rspCode, String pushUid, int pushHandle, String pushUidKey,
                                String pushServer, String secretCode) {
        // A failed answer changes nothing and is only published.
        if (BC_RSP_CODE.E_BC_RSP_OK.getValue() == rspCode) {
            // An empty push UID keeps the stored one; the handle, key and server are replaced in
            // any case.
            if (!TextUtils.isEmpty(pushUid)) {
                setPushUID(pushUid);
            }
            setPushHandle(pushHandle);
            setPushUIDKey(pushUidKey == null ? "" : pushUidKey);
            mDBDeviceInfo.setDevicePushServer(pushServer == null ? "" : pushServer);
            if (!TextUtils.isEmpty(secretCode)) {
                mDBDeviceInfo.setPushSecretKey(secretCode);
            }
            setIsPushOn(true);
            // Saved only when addPushToServer asked for it.
            if (mIsSavePushAddToDB) {
                saveToDB();
            }
        }
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    public void rfCfgCallback(int cmd, int rspCode, boolean isCopyTo, int rfId, boolean isEnable, int invalid,
                              boolean isAudio, boolean isPush, boolean isEmail, boolean isRecord, int[] timeTable,
                              boolean isSupportSensitivity, int sensitivityMode, int sensitivityValue,
                              boolean isReduceFalseAlarm) {
        RFDetector detector = new RFDetector();
        detector.setIsCopyTo(isCopyTo);
        detector.setRfId(rfId);
        detector.setIsEnable(isEnable);
        detector.setInvalid(invalid);
        detector.setIsAudioWarning(isAudio);
        detector.setIsSendPush(isPush);
        detector.setIsSendEmail(isEmail);
        detector.setIsRecord(isRecord);
        detector.setTimeTable(timeTable);
        detector.setIsSupportSensitivity(isSupportSensitivity);
        detector.setSensitivityMode(sensitivityMode);
        detector.setSensitivityValue(sensitivityValue);
        detector.setIsReduceFalseAlarm(isReduceFalseAlarm);
        mRFDetector = detector;
        // The record is saved only when the alarm's on/off differs from what it holds.
        if (mDBDeviceInfo.getIsRfAlarmOpen() != isEnable) {
            mDBDeviceInfo.setIsRfAlarmOpen(isEnable);
            saveToDB();
        }
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    /**
     * How the alarm sensors are armed (see getRFMode).
     */
    public void rfSensorCallback(int cmd, int rspCode, int armType) {
        // Stored in the record but not saved here.
        mDBDeviceInfo.setArmType(armType);
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    public void autoUpdateCallback(int cmd, int rspCode, boolean isAutoUpgrade) {
        getDeviceRemoteManager().setAutoUpgradeInfo(new AutoUpgradeInfo(isAutoUpgrade));
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    public void onlineNewFirmwareCallback(int cmd, int rspCode, boolean isHasNewFirmware) {
        mIsHasNewFirmware = isHasNewFirmware;
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    public void onlineUpdateStatusCallback(int cmd, int rspCode, int upgradeStatus, int downloadSize,
                                           int packetSize) {
        mSoloUpdateStatusInfo = new SoloUpdateStatusInfo(upgradeStatus, downloadSize, packetSize);
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    public void upgradeProgressCallback(int cmd, int rspCode, long currentSize, long totalSize) {
        firmwareUpgradeProgress = new FirmwareUpgradeProgress(currentSize, totalSize);
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    public void downloadProgressCallback(int cmd, int rspCode, long currentSize, long totalSize) {
        mDownloadProgress.currentSize = currentSize;
        mDownloadProgress.totalSize = totalSize;
        // Only the time-lapse progress moves the time-lapse info, and only while one is set.
        if (E_BC_CMD_TIMELAPSE_DOWNLOAD_PROGRESS.getValue() == cmd && mTimeLapseDownloadInfo != null) {
            mTimeLapseDownloadInfo.setCurrentDownloadSize(currentSize);
        }
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    /**
     * One camera slot of this base station; the list is complete (and published) with the last.
     */
    public void baseBindInfoCallback(int cmd, int rspCode, int maxBindNum, int index, String uid, String devName,
                                     int bindStatus, boolean isLast) {
        synchronized (mBaseBindInfoReceiving) {
            // A positive maximum replaces the stored one; 0 or less keeps it.
            if (maxBindNum > 0) {
                mBaseMaxBindNum = maxBindNum;
            }
            // A negative index adds nothing, so an empty list can still be closed by its last
            // item.
            if (index >= 0) {
                mBaseBindInfoReceiving.add(new BaseBindInfo(uid, devName, bindStatus));
            }
            if (!isLast) {
                return;
            }
            BaseBindInfoList list = new BaseBindInfoList();
            list.getBindInfoList().addAll(mBaseBindInfoReceiving);
            mBaseBindInfoReceiving.clear();
            // A new list object, so holders of the old list keep the old items.
            mBaseBindInfo = list;
        }
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    /**
     * Which stream this camera uploads to its base station.
     */
    public void nasCfgCallback(int cmd, int rspCode, boolean isEnable, int streamType, boolean isSupportMain,
                               boolean isSupportSub, boolean isSupportExt) {
        NasConfig config = new NasConfig(isEnable, streamType, isSupportMain, isSupportSub, isSupportExt);
        // Both fields get the same object.
        mIpcUploadBaseStreamInfo = config;
        mIpcUploadBaseStreamTypeInfo = config;
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    public void sambaCfgCallback(int cmd, int rspCode, boolean isEnable) {
        isSambaEnable = isEnable;
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    public void cloudInfoCallback(int cmd, int rspCode, boolean isBinded) {
        mCloudAccountInfo = new CloudAccountInfo(isBinded);
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    public void cloudCfgCallback(int cmd, int rspCode, boolean isAutoUpload, int[] streamAbilityList,
                                 int[] selectedStreamList) {
        DeviceRemoteManager.CloudConfigInfo info = new DeviceRemoteManager.CloudConfigInfo();
        info.isAutoUpload = isAutoUpload;
        // Null arrays become empty ones.
        info.streamAbilityList = streamAbilityList == null ? new int[0] : streamAbilityList;
        info.selectedStreamList = selectedStreamList == null ? new int[0] : selectedStreamList;
        getDeviceRemoteManager().cloudConfigInfo = info;
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    public void signatureLoginCfgCallback(int cmd, int rspCode, boolean isOpen) {
        // The record is saved only on an OK answer that changes the flag.
        if (BC_RSP_CODE.E_BC_RSP_OK.getValue() == rspCode && mDBDeviceInfo.getIsSignatureOpen() != isOpen) {
            mDBDeviceInfo.setIsSignatureOpen(isOpen);
            saveToDB();
        }
        CMDSubscriptionCenter.publish(this, cmd, rspCode);
    }

    /**
     * The days of the searched month (from its start) that hold records on a channel: one type
     * per day, above 0 for a day with records.
     */
    public void recordFileDaysCallback(int cmd, int rspCode, int channelId, int[] recordFileTypes) {
        synchronized (mRecordFileDayInfo) {
            // The start stored by getRecordFileDayInfo; an answer with none stored counts from day
            // 1 of the current month at the current time.
            Calendar start = mRecordFileDaySearchStart.get(channelId);
            if (start == null) {
                start = Calendar.getInstance();
                start.set(Calendar.DAY_OF_MONTH, 1);
            }
            // The entry replaces the channel's last one, and ChannelRecordFileDayInfo keeps its
            // own copy of start.
            mRecordFileDayInfo.put(channelId, new ChannelRecordFileDayInfo(start, recordFileTypes));
        }
        // Published with the channel id as identity, so a postAsync with that identity hears it.
        CMDSubscriptionCenter.publish(this, cmd, channelId, rspCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match CREATOR's reads.
        dest.writeInt(getDeviceId());
        dest.writeString(getDeviceUid());
        dest.writeString(getDeviceName());
        dest.writeString(getDeviceIp());
        dest.writeString(getDevicePort());
        dest.writeString(getUserName());
        // The password goes into the parcel, so a device rebuilt on the other side can log in.
        dest.writeString(getPassword());
        dest.writeString(getDeviceType());
        dest.writeInt(getChannelCount());
    }

    @Override
    public String toString() {
        // User name and password are left out.
        return "Device{id=" + getDeviceId() + ", uid=" + getDeviceUid() + ", name=" + getDeviceName()
                + ", handle=" + mDeviceHandle + ", state=" + mDeviceState + "}";
    }
}
