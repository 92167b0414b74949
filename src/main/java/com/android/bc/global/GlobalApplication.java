/*
 * Application subclass that sets up the process and acts as an app-wide hub. onCreate configures
 * the native SDK's server selection, installs activity lifecycle tracking, initializes the app
 * manager, image loader and push, syncs cloud devices and starts one-off analytics reports. The
 * lifecycle callbacks count started activities, skipping the picture-in-picture player, and each
 * transition between zero and one drives onGotoForeground or onGotoBackground. Those two start or
 * stop device auto-open, auto-search and the network observer, restore the previous activity or
 * show the local-password lock page, and notify registered listeners. Shared-preference key
 * constants, static launch flags, MediaStore-backed folder resolvers and cache folder helpers live
 * here for use across the app. A remote event JSON, handled by this class acting as its own
 * request delegate, drives device-model reporting and the product-registration prompt.
 */
package com.android.bc.global;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.android.bc.BuildConfig;
import com.android.bc.ForegroundLockActivity;
import com.android.bc.MainActivity;
import com.android.bc.PlayerActivity;
import com.android.bc.PlayerPictureInPictureActivity;
import com.android.bc.R;
import com.android.bc.URLRequest.account.WarrantiesRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.URLRequest.base.PostJsonRequest;
import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.account.AccountManager;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.api.JniAPI;
import com.android.bc.component.BCSnackBar;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.ProfileDeviceInfoBean;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.CloudDeviceManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.GetProfileDeviceInfoRequest;
import com.android.bc.info.AppClient;
import com.android.bc.passwordmanager.LocalPasswordManager;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.remoteConfig.RemoteCollectSdCardAndCloudRelationshipHelper;
import com.android.bc.remoteConfig.RemoteScheduleHelper;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.PTZ.CruiseInfo;
import com.android.bc.sysconfig.settings.PushBean;
import com.android.bc.util.DeviceIdUtil;
import com.android.bc.util.NotificationUtil;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Global application class holding app-wide state and shared preference keys.
 */
public class GlobalApplication extends Application implements BaseRequest.Delegate {
    private static final String TAG = "GlobalApplication";
    /**
     * This is a singleton instance.
     */
    private static GlobalApplication singleton;

    /**
     * This is a key to put action-index-info into intent-extra.
     */
    public static final String APP_INTENT_KEY_ACTION = "ACTION";

    /**
     * This is a key to put device-deviceID-info into intent-extra.
     */
    public static final String APP_INTENT_KEY_DEVICE_ID = "DEVICE_ID";

    /**
     * This is a key to put device-deviceUID-info into intent-extra.
     */
    public static final String APP_INTENT_KEY_DEVICE_UID = "DEVICE_UID";

    /**
     * This is a key to put device-obj-info into intent-extra.
     */
    public static final String APP_INTENT_KEY_DEVICE_OBJ = "DEVICE_OBJ";

    /**
     * This is a key to put channel-obj-info into intent-extra.
     */
    public static final String APP_INTENT_KEY_CHANNEL_OBJ = "CHANNEL_OBJ";

    /**
     * This is a key to put channel-list-info into intent-extra.
     */
    public static final String APP_INTENT_KEY_CHANNELS = "CHANNELS";

    /**
     * This is a value to show action is for preview.
     */
    public static final int APP_INTENT_ACTION_PREVIEW = 1;

    /**
     * This is a value to show action is for alarm.
     */
    public static final int APP_INTENT_ACTION_PREVIEW_ALARM = 2;

    /**
     * This is a value to show action is for playback.
     */
    public static final int APP_INTENT_ACTION_PLAYBACK = 3;

    /**
     * This is a key to put playback-base-info into intent-extra.
     */
    public static final String APP_INTENT_KEY_PLAYBACK_BASE = "PLAYBACK_BASE";


    public static final String SHARE_FILE_KEY_MODE_INFO = "SHARE_FILE_KEY_MODE_INFO";

    /**
     * Relative subfolder names that the path helpers below append to getTempPath or
     * getAndroidDataAppPath. Each ends with a slash, so the joined result can be used directly as
     * a directory prefix.
     */
    public static final String TEMP_DOWNLOAD_CACHE_SB_DIR = "download_temp_file/";
    public static final String SNAP_CACHE_SB_DIR = "snapCache/";
    public static final String PLAYBACK_CACHE_FOLDER = "playback/";
    /**
     * A file name rather than a folder, so it has no trailing slash; getPlaybackCoversCacheFile
     * joins it to the temp path.
     */
    public static final String PLAYBACK_COVERS_CACHE_FILE_NAME = "playback_covers_file";
    public static final String URGENT_UPDATE_BOARD_PKG_CACHE_SB_DIR = "urgentUpdateBoardPkg/";

    /**
     * Holds a millisecond timestamp, read as a long by threeDaysPastFromAddFirstDevice. Zero means
     * unset, and that check then falls back to the package install time when devices exist.
     */
    public static final String SHARE_FILE_KEY_FIRST_ADD_DEVICE_TIME = "SHARE_FILE_KEY_FIRST_ADD_DEVICE_TIME";
    public static final String SHARE_IS_SHOW_PRODUCT_REGISTRATION = "SHARE_IS_SHOW_PRODUCT_REGISTRATION";
    /**
     * WARRANTY_REQUEST_TIME stores the month*100+day integer written by
     * checkDeviceForShowRegister, so the warranty service is queried at most once per day.
     * WARRANTY_REQUEST_ALLOW caches whether any device passed the activation-age check, and later
     * calls on the same day reuse it.
     */
    public static final String WARRANTY_REQUEST_TIME = "WARRANTY_REQUEST_TIME";
    public static final String WARRANTY_REQUEST_ALLOW = "WARRANTY_REQUEST_ALLOW";

    /**
     * Preference holding the UID list last saved by realSendDeviceVariesToServer;
     * sendDeviceVariesToServer compares it with the current admin devices to decide whether to
     * report again. Existing data is stored under this exact string, so changing it would orphan
     * previously saved lists.
     */
    private static final String REPORTED_DEVICE_VARIES = "REPORETED_DEVICE_VARIES";
    /**
     * Compared directly with millisecond differences from System.currentTimeMillis in
     * queryDeviceActiveTime; because the constant is a double, the long difference is widened
     * before the comparison.
     */
    private static final double MONTHS_25 = 6.5745574146E10; // 25 months

    /**
     * Read by onGotoForeground: when a local password is set and either this flag or
     * isPlayerActivityLaunched is true, coming back to foreground shows the lock page instead of
     * restoring the previous activity.
     */
    public static boolean isMainActivityLaunched = false;

    public static boolean isAlreadyRequestGoogle = false;

    public static boolean isPlayerActivityLaunched = false;

    /**
     * Created once in onCreate through HttpClientFactory and handed out by getGlobalOkHttpClient;
     * it is null until onCreate has run.
     */
    private OkHttpClient mGlobalOkHttpClient;

    /**
     * This is used to record whether this device has already pushed client id onto the push server.
     */
    public static final String SHARE_PUSH_CLIENT_ID_VER2_CONTENT = "SHARE_PUSH_CLIENT_ID_VER2_CONTENT";

    public static final String SHARE_IS_SHOW_ALBUM_TIPS = "SHARE_IS_SHOW_ALBUM_TIPS";

    /**
     * This is a key to store talk volume.
     */
    public static final String TALK_VOLUME = "TALK_VOLUME";
    /**
     * This is a key to store new talk volume.
     */
    public static final String TALK_VOLUME_NEW = "TALK_VOLUME_NEW";

    /**
     * This is a key to store auto live set.
     */
    public static final String SHARE_FILE_KEY_SETTING_AUTO_LIVE =
            "SHARE_FILE_KEY_SETTING_AUTO_LIVE";

    /**
     * This is a key to store devices automatic add set.
     */
    public static final String SHARE_FILE_KEY_DEVICES_AUTO_ADD =
            "SHARE_FILE_KEY_DEVICES_AUTO_ADD";

    /**
     * This is a key to store hardware decode set.
     */
    public static final String SHARE_FILE_KEY_HARDWARE_DECODE =
            "SHARE_FILE_KEY_HARDWARE_DECODE";

    /**
     * This is a key to store the setting for original ratio display.
     */
    public static final String SHARE_FILE_KEY_ORIGINAL_RATIO_DISPLAY =
            "SHARE_FILE_KEY_ORIGINAL_RATIO_DISPLAY";

    /**
     * This is a key to store whether user use mobile network for streaming live video.
     */
    public static final String SHARE_FILE_KEY_IS_REMIND_MOBILE_NETWORK =
            "SHARE_FILE_KEY_IS_REMIND_MOBILE_NETWORK";

    /**
     * This is a key to store whether had upload users using status to server.
     */
    public static final String SHARE_FILE_KEY_IS_UPLOADED_USE_STATUS =
            "SHARE_FILE_KEY_IS_UPLOADED_USE_STATUS";

    /**
     * This is a key to store whether enabling dark mode has ever been reported.
     */
    public static final String EVER_ENABLE_DARK_MODE_REPORTED =
            "EVER_ENABLE_DARK_MODE_REPORTED";
    public static final String SHARE_FILE_KEY_IS_AGREE_STATEMENT =
            "SHARE_FILE_KEY_IS_AGREE_STATEMENT";
    public static final String SHARE_FILE_KEY_IS_AGREE_STATEMENT_NEW =
            String.valueOf(503);
    /**
     * Read once in onCreate into agreeImprove; together with the build flag it gates the analytics
     * calls through isCurrentClientSupportTrack.
     */
    public static final String SHARE_FILE_KEY_IS_AGREE_JOIN_IMPROVEMENT =
            "SHARE_FILE_KEY_IS_AGREE_JOIN_IMPROVEMENT";
    /**
     * This is a key to store whether the speaker is open.
     */
    public static final String SHARE_FILE_KEY_IS_SPEAKER_OPEN =
            "SHARE_FILE_KEY_IS_SPEAKER_OPEN";

    /**
     * This is a key to store whether Clip Tip is shown.
     */
    public static final String SHARE_FILE_KEY_IS_CLIP_TIP_SHOWN =
            "SHARE_FILE_KEY_IS_CLIP_TIP_SHOWN";

    /**
     * This is a key to store whether PTZ Tip is shown.
     */
    public static final String SHARE_FILE_KEY_IS_PTZ_TIP_SHOWN =
            "SHARE_FILE_KEY_IS_PTZ_TIP_SHOWN";

    public static final String SHARE_FILE_KEY_IS_PLAYBACK_GUIDE_SHOWN =
            "SHARE_FILE_KEY_IS_PLAYBACK_GUIDE_SHOWN";
    /**
     * This is a key to store whether has set email for event notification.
     */
    public static final String SHARE_FILE_KEY_IS_HAVE_SET_EMAIL =
            "SHARE_FILE_KEY_IS_HAVE_SET_EMAIL";

    /**
     * This is a key to store whether has set push for event notification.
     */
    public static final String SHARE_FILE_KEY_IS_HAVE_SET_PUSH =
            "SHARE_FILE_KEY_IS_HAVE_SET_PUSH";

    /**
     * This is a key to store whether has set record for device.
     */
    public static final String SHARE_FILE_KEY_IS_HAVE_SET_RECORD =
            "SHARE_FILE_KEY_IS_HAVE_SET_RECORD";

    /**
     * This is a key to store whether has set sound for event notification.
     */
    public static final String SHARE_FILE_KEY_IS_HAVE_SET_SOUND =
            "SHARE_FILE_KEY_IS_HAVE_SET_SOUND";

    /**
     * this is a key to store whether has been collected schedule information
     */
    public static final String SHARE_FILE_KEY_IS_HAVE_COLLECTED_SCHEDULE_INFO =
            "SHARE_FILE_KEY_IS_HAVE_COLLECTED_SCHEDULE_INFO";

    /**
     * collectSDCardAndCloudRelationshipInformation reads this flag but, unlike the schedule flag,
     * never writes it in this class.
     */
    public static final String SHARE_FILE_KEY_IS_HAVE_COLLECTED_CLOUD_AND_SDCARD_RELATION_INFO =
            "SHARE_FILE_KEY_IS_HAVE_COLLECTED_CLOUD_AND_SDCARD_RELATION_INFO";

    /**
     * This is a key to store whether CHChoose Mode is used.
     */
    public static final String SHARE_FILE_KEY_CHCHOOSE_MODE =
            "ChChoose_Mode";

    /**
     * This is a key to store record relation information.
     */
    public static final String SHARE_FILE_KEY_REGISTERED_DEVICE =
            "SHARE_FILE_KEY_REGISTERED_DEVICE";

    /**
     * This is a key to store locale password for protecting application.
     */
    public static final String SHARE_FILE_KEY_LOCAL_PASSWORD =
            "SHARE_FILE_KEY_LOCAL_PASSWORD";

    /**
     * This is a key to show whether application has ever set local password.
     */
    public static final String SHARE_FILE_KEY_IS_SET_LOCAL_PASSWORD =
            "SHARE_FILE_KEY_IS_SET_LOCAL_PASSWORD";

    /**
     * This is for get available country codes which can use cloud function.
     */
    public static final String SHARE_FILE_KEY_CLOUD_COUNTRY =
            "SHARE_FILE_KEY_CLOUD_COUNTRY";

    /**
     * This is a key to store login type, such as account, device, facebook, google.
     */
    public static final String SHARE_FILE_KEY_ACCOUNT_LOGIN_TYPE =
            "SHARE_FILE_KEY_ACCOUNT_LOGIN_TYPE";

    /**
     * This is a key to store account user name.
     */
    public static final String SHARE_FILE_KEY_ACCOUNT_USER_NAME =
            "SHARE_FILE_KEY_ACCOUNT_USER_NAME";

    /**
     * This is a key to store account display name, normally this should be nickname.
     */
    public static final String SHARE_FILE_KEY_ACCOUNT_DISPLAY_NAME =
            "SHARE_FILE_KEY_ACCOUNT_DISPLAY_NAME";

    /**
     * This is a key to store account icon url, can use this to load user icon from server.
     */
    public static final String SHARE_FILE_KEY_ACCOUNT_ICON_URL =
            "SHARE_FILE_KEY_ACCOUNT_ICON_URL";

    /**
     * This is a key to store account mobile number.
     */
    public static final String SHARE_FILE_KEY_ACCOUNT_MOBILE_NUMBER =
            "SHARE_FILE_KEY_ACCOUNT_MOBILE_NUMBER";

    /**
     * This is a key to store token, should be used in header, reauthenticate when expired.
     */
    public static final String SHARE_FILE_KEY_ACCOUNT_TOKEN =
            "SHARE_FILE_KEY_ACCOUNT_TOKEN";

    /**
     * This is a key to store fresh token, used for reauthenticate when expired.
     */
    public static final String SHARE_FILE_KEY_ACCOUNT_REFRESH_TOKEN =
            "SHARE_FILE_KEY_ACCOUNT_REFRESH_TOKEN";

    /**
     * This is a key to store token expiration date, should be used in header.
     */
    public static final String SHARE_FILE_KEY_ACCOUNT_EXPIRE_TIME =
            "SHARE_FILE_KEY_ACCOUNT_EXPIRE_TIME";

    /**
     * This is a key to store cloud and device list.
     */
    public static final String SHARE_FILE_KEY_ACCOUNT_CLOUD_DEVICE_LIST =
            "SHARE_FILE_KEY_ACCOUNT_CLOUD_DEVICE";

    /**
     * Defaults to true when absent. fixDeviceType clears it after one pass over a non-empty device
     * list, so the profile requests for OTHERS-type devices go out at most once per install.
     */
    public static final String SHARE_FILE_KEY_NEED_TO_FIX_DEVICE_TYPE =
            "SHARE_FILE_KEY_NEED_TO_FIX_DEVICE_TYPE";

    /**
     * This is a key to store cloud and device list.
     */
    public static final String SHARE_FILE_KEY_CLOUD_DEVICE_LIST_JSON =
            "SHARE_FILE_KEY_CLOUD_DEVICE_LIST_JSON";

    /**
     * This is a key to store selected channel in device list page.
     */
    public static final String SHARE_FILE_KEY_SELECTED_CHANNEL =
            "SHARE_FILE_KEY_SELECTED_CHANNEL";

    /**
     * This is a key to store selected device in device list page.
     */
    public static final String SHARE_FILE_KEY_SELECTED_DEVICE =
            "SHARE_FILE_KEY_SELECTED_DEVICE";

    /**
     * getEnableSwitchServer reads this only when the user country is in neither of its hard-coded
     * lists; setEnableSwitchServer writes it.
     */
    public static final String SHARE_FILE_KEY_IS_ENABLE_SWITCH_SERVER =
            "SHARE_FILE_KEY_IS_ENABLE_SWITCH_SERVER";

    /**
     * This is a key to store whether user can use cloud.
     */
    public static final String SHARE_FILE_KEY_CLOUD_STORAGE_SHOWN =
            "SHARE_FILE_KEY_CLOUD_STORAGE_SHOWN";

    /**
     * This is for advertise alliance.
     */
    public static final String SHARE_FILE_KEY_SLIDER_ADVERTISE_VER_LIST =
            "SHARE_FILE_KEY_SLIDER_ADVERTISE_VER_LIST";


    public static final String SHARE_FILE_KEY_BULLETIN_SHOW_ONCE_DISPLAY_ID = "SHARE_FILE_KEY_BULLETIN_SHOW_ONCE_DISPLAY_ID";

    /**
     * Manual dark-mode preference. onCreate ORs it with isNightModeIfInRange, so either one being
     * true starts the app in night mode.
     */
    public static final String KEY_DEFAULT_NIGHT_MODE = "KEY_DEFAULT_NIGHT_MODE";

    /**
     * Boolean switch for the scheduled theme. When it is false, isNightModeIfInRange returns false
     * without reading the start and end values, which are stored as hour*100+minute integers.
     */
    public static final String IS_APP_THEME_NIGHT_MODE_AUTO_TRIGGER = "IS_APP_THEME_NIGHT_MODE_AUTO_TRIGGER";
    // Night mode is on if between start time and end time.
    public static final String THEME_NIGHT_MODE_AUTO_TRIGGER_START = "THEME_NIGHT_MODE_AUTO_TRIGGER_START";
    public static final String THEME_NIGHT_MODE_AUTO_TRIGGER_END = "THEME_NIGHT_MODE_AUTO_TRIGGER_END";

    /**
     * This is a key to record whether has click upgrade E1 icon or "ignore",
     * if has, do not show the red dot, until new version is found.
     */
    public static final String SHARE_FILE_KEY_IS_UPGRADE_E1_IGNORED =
            "SHARE_FILE_KEY_IS_UPGRADE_E1_IGNORED";

    /**
     * This is a key to record the order of the device list.
     */
    public static final String SHARE_FILE_KEY_DEVICE_ORDER =
            "SHARE_FILE_KEY_DEVICE_ORDER";


    /**
     * This is a key to record whether the user has used the devices.
     */
    public static final String SHARE_FILE_KEY_IS_FIRST_TIME_VISIT_PREVIEW_FRAGMENT =
            "SHARE_FILE_KEY_IS_FIRST_TIME_VISIT_PREVIEW_FRAGMENT";

    /**
     * This is a key to record whether the user has used the modes.
     */
    public static final String SHARE_FILE_KEY_IS_FIRST_TIME_VISIT_MODE_FRAGMENT =
            "SHARE_FILE_KEY_IS_FIRST_TIME_VISIT_MODE_FRAGMENT";

    /**
     * This is a key to record whether the user has used the modes and read the description.
     */
    public static final String SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_MODE_DESCRIPTION =
            "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_MODE_DESCRIPTION";

    /**
     * This is a key to record whether the user has used the modes and read the operate description.
     */
    public static final String SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_MODE_OPERATE_DESCRIPTION =
            "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_MODE_OPERATE_DESCRIPTION";

    /**
     * This is a key to record whether the PiP button has been shown.
     */
    public static final String SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_PIP_BUTTON =
            "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_PIP_BUTTON";

    public static final String SHARE_FILE_KEY_PUSH_SOUND =
            "SHARE_FILE_KEY_PUSH_SOUND";

    public static final String SHARE_FILE_KEY_IS_PLAYER_BINO_MODE_SHOW =
            "SHARE_FILE_KEY_IS_PLAYER_BINO_MODE_SHOW";

    public static final String SHARE_FILE_KEY_IS_DEVICE_LIST_BINO_MODE_SHOW =
            "SHARE_FILE_KEY_IS_DEVICE_LIST_BINO_MODE_SHOW";

    public static final String SHARE_FILE_KEY_IS_QUICK_PLAY_SHOWN =
            "SHARE_FILE_KEY_IS_QUICK_PLAY_SHOWN";

    public static final String SHARE_FILE_KEY_PERMISSION_CAMERA_FIRST =
            "SHARE_FILE_KEY_PERMISSION_CAMERA_FIRST";

    public static final String SHARE_FILE_KEY_PERMISSION_RECORD_AUDIO_FIRST =
            "SHARE_FILE_KEY_PERMISSION_RECORD_AUDIO_FIRST";

    public static final String SHARE_FILE_KEY_PERMISSION_ACCESS_LOCATION_FIRST =
            "SHARE_FILE_KEY_PERMISSION_ACCESS_LOCATION_FIRST";

    public static final String SHARE_FILE_KEY_PERMISSION_WRITE_EXTERNAL_STORAGE_FIRST =
            "SHARE_FILE_KEY_PERMISSION_WRITE_EXTERNAL_STORAGE_FIRST";

    public static final String SHARE_FILE_KEY_PERMISSION_READ_EXTERNAL_STORAGE_FIRST =
            "SHARE_FILE_KEY_PERMISSION_READ_EXTERNAL_STORAGE_FIRST";

    public static final String SHARE_FILE_KEY_IS_HAS_SHOW_CRUISE_TUTOR =
            "SHARE_FILE_KEY_IS_HAS_SHOW_CRUISE_TUTOR";

    public static final String SHARE_FILE_KEY_IS_FIRST_SHOW_NEW_GUARD_POINT =
            "SHARE_FILE_KEY_IS_FIRST_SHOW_NEW_GUARD_POINT";

    public static final String SHARE_FILE_KEY_IS_FIRST_SHOW_NEW_PRESET_POINT =
            "SHARE_FILE_KEY_IS_FIRST_SHOW_NEW_PRESET_POINT";

    public static final String SHARE_FILE_KEY_IS_NEVER_VISIT_REMOTE_EMAIL_FRAGMENT =
            "SHARE_FILE_KEY_IS_NEVER_VISIT_REMOTE_EMAIL_FRAGMENT";

    /**
     * Set to true by realSendDeviceVariesToServer right after the request is queued, before any
     * response arrives, so it records that a send was started, not that it succeeded.
     */
    public static boolean SentDeviceVaries;

    public static final String SHARE_FILE_KEY_IS_NEED_SHOW_CAPTURE_RED_POINT =
            "SHARE_FILE_KEY_IS_NEED_SHOW_CAPTURE_RED_POINT";

    public static final String SHARE_FILE_KEY_IS_HAVE_SHOWN_TARGET_SIZE_ANIMATION =
            "SHARE_FILE_KEY_IS_HAVE_SHOWN_TARGET_SIZE_ANIMATION";

    public static final String SHARE_FILE_KEY_IS_HAVE_SHOWN_SCHEDULE_ANIMATION_TIPS =
            "SHARE_FILE_KEY_IS_HAVE_SHOWN_SCHEDULE_ANIMATION_TIPS";

    public static final String SHARE_FILE_KEY_IS_PRODUCT_REGISTER_DISALLOW =
            "SHARE_FILE_KEY_IS_PRODUCT_REGISTER_DISALLOW";

    public static final String SHARE_FILE_KEY_IS_NEED_SHOW_PRODUCT_REGISTER_RED_POINT =
            "SHARE_FILE_KEY_IS_NEED_SHOW_PRODUCT_REGISTER_RED_POINT";

    public static final String SHARE_FILE_KEY_LAST_SHOW_REGISTER_TIME =
            "SHARE_FILE_KEY_LAST_SHOW_REGISTER_TIME";

    public static final String SHARE_FILE_KEY_IS_NEED_TO_SHOW_FLOODLIGHT_TIPS =
            "SHARE_FILE_KEY_IS_NEED_TO_SHOW_FLOODLIGHT_TIPS";

    public static final String SHARE_FILE_KEY_IS_NEED_SHOW_SMART_HOME_PRIVACY =
            "SHARE_FILE_KEY_IS_NEED_SHOW_SMART_HOME_PRIVACY";

    // subscription status
    public static final String SHARE_FILE_KEY_VIEW_SUBSCRIPTION_STATUS =
            "SHARE_FILE_KEY_VIEW_SUBSCRIPTION_STATUS";

    public static final String KEY_AUTO_UPDATE_IN_RED_DOT = "KEY_AUTO_UPDATE_IN_RED_DOT";
    public static final String KEY_AUTO_UPDATE_OUT_RED_DOT = "KEY_AUTO_UPDATE_OUT_RED_DOT";

    /**
     * True from onGotoForegroundUnlock until the next onGotoBackground. onGotoBackground tears
     * down auto-open, search and the network observer only when this is set, so a foreground that
     * stayed on the lock page skips that teardown.
     */
    private boolean mIsServicesOn;
    /**
     * Initialized to false so the unboxing in getIsGoToPlayer has a value before
     * initWhichViewToShow decides it.
     */
    private Boolean mIsGoToPlayer = false;
    /**
     * Created lazily by syncHttpPushSecretCodeWithServer and reused on later calls.
     */
    private RequestPushDevicesAndSound mPushSecretCodeRequest;

    /* Whether to be forced to upgrade device firmware. */
    private boolean mIsShouldForceUpdate;

    /**
     * Class name of the activity that was current when the app last went to background.
     * onGotoForeground consumes and clears it, either by restarting that activity or by passing
     * the name to the lock page.
     */
    private String mGoBackgroundActivityName;
    /**
     * Device IDs a list view uses to scroll to a device, where -1 means none. The first is reset
     * to -1 in initApplication; the second starts at -1.
     */
    private int mDeviceIDToLocateInListView;
    private int mExistDeviceIDToLocateInListView = -1;
    /**
     * Last started activity other than the picture-in-picture player. It is cleared when that same
     * activity stops, so it is null while no tracked activity is started.
     */
    private Activity mCurrentActivity;

    /*APP运行的前后台监听*/
    private int mActivityCount;
    ExecutorService singleThreadOrderExecutor = Executors.newSingleThreadExecutor();
    /**
     * Observer created once by registerNetworkBroadcast, then added to and removed from the shared
     * receiver on each foreground and background switch.
     */
    private NetworkChangeReceiver.NetworkObserver mAppNetworkChangeReceiver;
    /**
     * Every activity created and not yet destroyed, in creation order. exit, closePipActivity and
     * the other finish and lookup helpers iterate it.
     */
    private List<Activity> mActivityList = new ArrayList<>();

    /*本地密码管理实例*/
    private LocalPasswordManager mLocalPasswordManager;
    /**
     * Each time this is set, NOTIFY_NEW_VERSION_STATE_CHANGE is published to subscribers.
     */
    private boolean mIsHasNewVersionInSettings;
    /* Time when the application was started. */
    private Calendar mApplicationStartTime;

    /* Using to record times of the app going to background. */
    private int mGoToBackgroundTimes;
    /**
     * Wall-clock milliseconds of the last move to background, set in onGotoBackground and 0 before
     * the first one.
     */
    private long mLastGoBackgroundTime;
    /**
     * Built on the first call to getAutoFitDisplayOption and reused afterwards.
     */
    private DisplayImageOptions mAutoFitDisplayImageOptions;
    private ImageLoaderConfiguration mImageLoaderConfiguration;
    /* Whether the network broadcast receiver is registered. */
    private boolean mIsNetworkBroadcastRegister;
    /**
     * Consent flag cached in memory and loaded in onCreate; setAgreenImprove changes only this
     * field, not the stored preference.
     */
    private boolean agreeImprove;

    /**
     * Filled from the remote event JSON in onConfirm; these defaults stay in effect until that
     * response is parsed.
     */
    private boolean mIsCaptureSalesOn;
    private boolean mNeedShowRegister;
    /**
     * Set by callers through setIsHasPipWindow. While it is true, onGotoBackground does not tell
     * the SDK the app is in background and passes false to stopDevicesAutoOpen.
     */
    private boolean mIsHasPipWindow = false;
    private boolean mIsPlatformOptional = true;

    /**
     * Overwritten with UiVersion from the remote event JSON; it stays 1 until that arrives.
     */
    public static int registerProductUIVersion = 1;

    /**
     * Listeners notified on every foreground and background switch. Add and remove ignore null,
     * and duplicates are allowed, so a listener added twice is called twice.
     */
    private ArrayList<IBackgroundListener> mBackgroundListeners = new ArrayList<IBackgroundListener>();

    /**
     * The platform constructs the Application once per process before attachBaseContext and
     * onCreate, so assigning singleton here makes getInstance usable throughout startup.
     */
    public GlobalApplication() {
        super();
        singleton = this;
    }

    public static GlobalApplication getInstance() {
        // Null only before the platform has constructed the Application.
        return singleton;
    }

    /**
     * 获取状态栏高度
     **/
    public static int getStatusHeight(Context context) {

        // Returns -1 when the reflective lookup fails. Otherwise it reads the integer resource id
        // of the framework's status_bar_height dimension from the internal R$dimen class and
        // resolves it to pixels with this context's resources.
        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            // An instance is created only to pass to Field.get; the field is static, so the object
            // argument does not affect the value read.
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    public static int getRealWidth(Context context) {

        // Real size includes the system bars because it comes from getRealDisplayMetrics.
        return getRealDisplayMetrics(context).widthPixels;
    }

    public static int getRealHeight(Context context) {

        return getRealDisplayMetrics(context).heightPixels;
    }

    public static DisplayMetrics getRealDisplayMetrics(Context context) {

        // Calls Display.getRealMetrics through reflection. If that throws, the new DisplayMetrics
        // is returned with its zero defaults, so callers can see a width or height of 0.
        WindowManager windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // includes window decorations (statusbar bar/menu bar)
        DisplayMetrics dm = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class); // includes the status
            // bar, nav bar and the menu
            method.invoke(display, dm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dm;
    }

    public static DisplayMetrics getScreenHeightDisplayMetrics(Context context) {

        // Uses getMetrics, which reports the application display area and can exclude system
        // decorations, unlike getRealDisplayMetrics. Both getScreenHeight and getScreenWidth read
        // these metrics.
        WindowManager windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // State is reset before any setup. The network-receiver flag must start false so the first
        // registerNetworkBroadcast actually registers.
        mIsGoToPlayer = false;
        mGlobalOkHttpClient = HttpClientFactory.create();
        mIsNetworkBroadcastRegister = false;

        mGoToBackgroundTimes = 0;
        // Captured before the SDK and app manager are initialized, so getApplicationStartTime
        // reflects process start rather than the end of setup.
        mApplicationStartTime = Calendar.getInstance();
        mIsHasNewVersionInSettings = false;
        mIsServicesOn = false;

        //初始化BC SDK的Server
        initSdkServer();
        //注册APP前后台运行状态监听
        setActivityListener();
        //初始化APP
        if (!initApplication()) {
            // initApplication returns true on every shown path, so this branch is not taken.
            Log.e(TAG, "(onCreate) --- initApplication is failed");
        }

        // Notification channels are set up before the push SDK is initialized below for overseas
        // builds.
        adaptNotification();
        //为海外版本设置Push
        if (BuildConfig.OVERSEA_VERSION) {
            //初始化PUSH SDK，获取Push TOKEN
            PushManager.getPushAdapter().initPushSdk(getApplicationContext());
        }

        //获取sync设备，从Cloud同步到本地
        if (AppClient.getIsReolinkCNClient()) {
            // CN client builds sync cloud devices directly. Other builds first refresh the
            // account, and syncCloudDevices syncs only after a successful refresh with cloud
            // enabled.
            CloudDeviceManager.getInstance().syncDevicesFromCloud();
        } else {
            syncCloudDevices();
        }
        // Consent must be loaded before the analytics toggle below, because
        // isCurrentClientSupportTrack reads agreeImprove.
        setAgreenImprove((Boolean) Utility.getShareFileData(GlobalApplication.getInstance().getApplicationContext(), GlobalApplication.SHARE_FILE_KEY_IS_AGREE_JOIN_IMPROVEMENT, false));

        try {
            Log.d(getClass().getName(), "fortest (onCreate) --- isCurrentClientSupportTrack() = " + isCurrentClientSupportTrack());
            // Any exception from the analytics setup is swallowed so it cannot abort onCreate.
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(isCurrentClientSupportTrack());
        } catch (Exception e) {

        }


        //检查产品登记信息
        if (BuildConfig.OVERSEA_VERSION) {
            // Fetches the remote event flags. The response goes to this class's onConfirm and
            // onReject, because the request's delegate is this Application.
            checkCaptureAndRegister();
        }

        // Request the countries where cloud storage is available
        if (AppClient.getIsReolinkClient()) {
            getCloudCountries();
        }
        // Fix device type, report cruise data and cloud login status
        fixDeviceType();
        // These run on every cold start; each keeps its own preference or per-channel database
        // flag, so each event is reported once.
        reportCruiseData();
        reportCloudRegisterStatus();
        // set night mode
        setNightMode(isNightModeIfInRange() || (boolean) Utility.getShareFileData(this, KEY_DEFAULT_NIGHT_MODE, false));
    }


    /*
     * 适配8.0以上和以下的通知栏，此方法应在oncreate中调用
     * */
    public void adaptNotification() {
        NotificationUtil.adaptNotification(this);
    }

    // 为通知渠道设置声音
    public void setChannelSound(int channelId, int soundId) {
        NotificationUtil.setChannelSound(this, channelId, soundId);
    }

    private void fixDeviceType() {
        // Defaults to true, so a fresh install performs one pass. Each device whose P2P type is
        // OTHERS gets an async profile request. The flag is then cleared without waiting for those
        // requests, so one that fails is not retried on a later launch.
        boolean needFixDeviceType = (boolean) Utility.getShareFileData(GlobalApplication.getInstance().getApplicationContext(), SHARE_FILE_KEY_NEED_TO_FIX_DEVICE_TYPE, true);
        if (!needFixDeviceType) {
            return;
        }
        // When the device list is missing or empty, the method returns before clearing the flag,
        // which defers the pass to a launch that has devices.
        if (null == DeviceManager.getInstance() || null == DeviceManager.getInstance().getDeviceList() || 0 == DeviceManager.getInstance().getDeviceList().size()) {
            return;
        }
        Log.d(TAG, "fixDeviceType: do ");
        for (Device device : DeviceManager.getInstance().getDeviceList()) {
            if (BC_SONG_P2P_TYPE_E.OTHERS == device.getSongP2PType()) {
                new GetProfileDeviceInfoRequest(device, null).sendRequestAsync();
                Log.d(TAG, "fixDeviceType: device uid = " + device.getDeviceUid());
            }
        }
        Utility.setShareFileData(this, GlobalApplication.SHARE_FILE_KEY_NEED_TO_FIX_DEVICE_TYPE, false);
    }

    private void reportCloudRegisterStatus() {
        // Reports login state once after the first week and once after the first month since
        // install, using two preference flags. At 10 days with neither flag set, the week branch
        // sends loginInOneWeek or notloginInOneWeek and sets its flag, while the month branch
        // waits. At 40 days with the week flag still unset, that flag is set without an event
        // because 40 days exceeds the 30-day bound, and the month event is sent.
        boolean hadUploadedWeekLogin = (boolean) Utility.getShareFileData(this, "key_uploaded_week_is_login", false);
        boolean hadUploadedMonthLogin = (boolean) Utility.getShareFileData(this, "key_uploaded_month_is_login", false);
        if (hadUploadedWeekLogin && hadUploadedMonthLogin) {
            return;
        }
        try {
            // firstInstallTime is in epoch milliseconds, so it compares directly with
            // currentTimeMillis.
            long ifTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
            boolean isLogin = AccountManager.getInstance().isLogin();
            // 1000L*60*60*24*7 = 604,800,000 ms. The L suffix keeps the product in long
            // arithmetic, which matters for the 30-day value of 2,592,000,000, beyond the int
            // range.
            if (!hadUploadedWeekLogin && System.currentTimeMillis() - ifTime > 1000L * 60 * 60 * 24 * 7) {
                if (System.currentTimeMillis() - ifTime < 1000L * 60 * 60 * 24 * 30) {
                    reportEvent("Cloud", isLogin ? "loginInOneWeek" : "notloginInOneWeek", null);
                }
                Utility.setShareFileData(this, "key_uploaded_week_is_login", true);
            }
            if (!hadUploadedMonthLogin && System.currentTimeMillis() - ifTime > 1000L * 60 * 60 * 24 * 30) {
                reportEvent("Cloud", isLogin ? "loginInOneMonth" : "notloginInOneMonth", null);
                Utility.setShareFileData(this, "key_uploaded_month_is_login", true);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a new thread. For a device whose real and fake add times are both zero, it stores
     * now as the fake time and skips the device for this launch, so the 25-day window starts from
     * the first launch that saw it.
     */
    private void reportCruiseData() {
        Log.d(TAG, "reportCruiseData: ");
        new Thread(() -> {
            try {
                for (Device device : GlobalAppManager.getInstance().getDeviceList()) {
                    // 如果从未获取过，就记录为今日
                    if (0 == device.getDeviceAddTimeDB() && 0 == device.getFakeDeviceAddTimeDB()) {
                        device.setFakeDeviceAddTimeDB(System.currentTimeMillis());
                        Log.d(TAG, "reportCruiseData: set fake add time = " + device.getFakeDeviceAddTimeDB());
                        continue;
                    }
                    long addTime = 0;
                    if (0 != device.getFakeDeviceAddTimeDB()) {
                        addTime = device.getFakeDeviceAddTimeDB();
                    }
                    // The real add time overrides the fake one when both are set, because it is
                    // assigned second.
                    if (0 != device.getDeviceAddTimeDB()) {
                        addTime = device.getDeviceAddTimeDB();
                    }
                    // 25 days since the device was added
                    if (System.currentTimeMillis() - addTime > 1000L * 60 * 60 * 24 * 25) {
                        for (Channel channel : device.getChannelListUnsorted()) {
                            Log.d(TAG, "run: channel name = " + channel.getName() + " support = " + channel.isSupportCruise());
                            if (channel.isSupportCruise() && !channel.getIsHaveReportCruiseDataDB()) {
                                channel.setIsHaveReportCruiseDataDB(true);
                                reportEvent("FunctionAccurateStatistics", "supportCruiseDevice", null);
                                Log.d(TAG, "run: reportCruiseData report supportCruiseDevice");
                                // getCruiseData only opens the device and subscribes; any
                                // spot-count event it sends arrives after the synchronous events
                                // below.
                                getCruiseData(channel);
                                // Uses the stored count of cruise starts: fewer than 3 sends the
                                // under-3 event, and 3 or more sends the over-3 event.
                                if (3 > channel.getNumberOfUsingCruiseDB()) {
                                    reportEvent("FunctionAccurateStatistics", "startCruiseUnder3TimesIn25days", null);
                                    Log.d(TAG, "run: reportCruiseData report startCruiseUnder3TimesIn25days");
                                } else {
                                    reportEvent("FunctionAccurateStatistics", "startCruiseOver3TimesIn25days", null);
                                    Log.d(TAG, "run: reportCruiseData report startCruiseOver3TimesIn25days");
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Opens the device, asks the channel for cruise info through JNI, then subscribes to
     * GET_CRUISE responses. A null channel or device logs an error tag and returns without opening
     * anything.
     */
    private void getCruiseData(Channel currentChannel) {
        Log.d(TAG, "getCruiseData: reportCruiseData");
        if (currentChannel == null) {
            Utility.showErrorTag();
            return;
        }

        Device device = currentChannel.getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return;
        }


        device.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                try {
                    currentChannel.getCruiseInfoJni();
                    ICallbackDelegate cruiseCallback = (target, param, data) -> {
                        if (BC_RSP_CODE.E_BC_RSP_OK != param) {
                            return;
                        }
                        Log.d(TAG, "getCruiseData: reportCruiseData successCallback");
                        // Acts only when the response target is this exact channel object. It
                        // counts preset slots that are not -1 and reports when at least two are
                        // set; for example, [3, 7, -1, -1] counts 2 and reports.
                        if (currentChannel == target) {
                            CruiseInfo cruiseInfo = currentChannel.getCruiseInfo();
                            if (cruiseInfo == null) {
                                return;
                            }
                            if (cruiseInfo.getPresetIdArray() == null) {
                                return;
                            }
                            int num = 0;
                            for (int i = 0; i < cruiseInfo.getPresetIdArray().length; i++) {
                                if (-1 != cruiseInfo.getPresetIdArray()[i]) {
                                    num++;
                                }
                            }
                            if (2 <= num) {
                                reportEvent("FunctionAccurateStatistics", "setCruiseSpotsOver2In25days", null);
                                Log.d(TAG, "run: reportCruiseData  report setCruiseSpotsOver2In25days");
                            }
                        }
                    };
                    CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_GET_CRUISE, currentChannel, cruiseCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Open errors and wrong passwords are ignored. The channel is already marked reported,
            // so no spot-count event is sent for it later.
            @Override
            public void onError(int error) {

            }

            @Override
            public void onWrongPassword() {

            }
        });
    }

    /**
     * Logs one SELECT_CONTENT event when tracking is allowed. actionMode becomes ITEM_NAME and,
     * prefixed with id_, ITEM_ID; pageName becomes CONTENT_TYPE. For example, ("Cloud",
     * "loginInOneWeek") logs item id id_loginInOneWeek. Empty names are logged and dropped, and a
     * Bundle passed by the caller is modified in place.
     */
    public void reportEvent(String pageName, String actionMode, Bundle params) {
        FirebaseAnalytics tracker = null;
        if (getInstance().isCurrentClientSupportTrack() == true) {
            tracker = FirebaseAnalytics.getInstance(this);
        }
        if ((getInstance().isCurrentClientSupportTrack()) && (tracker != null)) {
            if ((null == actionMode) || (TextUtils.isEmpty(actionMode))) {
                Log.e(this.getClass().getName(), "(reportEvent) ---null == eventName || TextUtils.isEmpty(eventName)");
                return;
            }
            if (null == pageName || TextUtils.isEmpty(pageName)) {
                Log.e(this.getClass().getName(), "(reportEvent) --- pageName is null || TextUtils.isEmpty(eventName)");
                return;
            }
            if (params == null) {
                params = new Bundle();
            }

            params.putString(
                    FirebaseAnalytics.Param.ITEM_ID, "id_" + actionMode);
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, actionMode);
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, pageName);

            Log.d(this.getClass().getName(), "fortest (reportEvent) --- mTracker.logEvent");
            tracker.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        }
    }

    /**
     * Fetches the countries where cloud storage is available and stores them as one hyphen-joined
     * string, so ["us","gb","de"] becomes us-gb-de. The trailing hyphen is removed, an empty array
     * stores the empty string, and a parse failure keeps the previous value.
     */
    private void getCloudCountries() {
        new GetRequest() {
            @Override
            protected String getUrl() {
                return URL_ACCOUNT_API + "/storage/availabilities/";
            }

            @Override
            protected BaseRequest.Delegate getDelegate() {
                return new BaseRequest.Delegate() {
                    @Override
                    public void onConfirm(String response) {
                        try {
                            JSONArray countryList = new JSONArray(response);
                            StringBuilder countryNames = new StringBuilder();
                            for (int i = 0; i < countryList.length(); i++) {
                                countryNames.append(countryList.getString(i));
                                countryNames.append("-");
                            }
                            if (countryNames.length() > 0) {
                                countryNames.deleteCharAt(countryNames.length() - 1);
                            }
                            Utility.setShareFileData(GlobalApplication.this, SHARE_FILE_KEY_CLOUD_COUNTRY, countryNames.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReject(int responseCode, String errorMsg) {

                    }
                };
            }

            @Override
            protected Map<String, String> getParamsMap() {
                Map<String, String> map = new HashMap<>();
                // The client id from resources is sent as a query parameter, and no extra headers
                // are added.
                map.put("client_id", Utility.getResString(R.string.bc_client_id));
                return map;
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                return null;
            }
        }.sendRequestAsync();
    }

    private void initSdkServer() {
        // The flag is 0 for China builds, for debug builds (isDebugVersion returns false here) or
        // when getEnableSwitchServer is true, and 1 otherwise. An overseas build with user country
        // us gets 1, while country cn gets 0. The same flag is passed twice to banServer along
        // with the China-build indicator.
        int bcServerFlag = (BuildConfig.CHINA_VERSION || isDebugVersion(this)) ? 0 : getEnableSwitchServer() ? 0 : 1;
        int isChineseServer = BuildConfig.CHINA_VERSION ? 1 : 0;
        JniAPI.banServer(isChineseServer, bcServerFlag, bcServerFlag);
    }

    private void syncCloudDevices() {
        // Cloud devices are synced only after a successful account refresh, and only when the
        // account has cloud enabled; a failed refresh does nothing.
        AccountManager accountManager = AccountManager.getInstance();
        accountManager.refreshAccount(new AccountManager.RefreshAccountDelegate() {
            @Override
            public void onSuccess() {
                if (accountManager.isCloudEnabled()) {
                    CloudDeviceManager.getInstance().syncDevicesFromCloud();
                }
            }

            @Override
            public void onFail() {
            }
        });
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void makeGooglePlayServicesAvailable(Activity currentActivity) {
        GoogleApiAvailability moogleApiAvailability = GoogleApiAvailability.getInstance();
        // Promote users to update Google Play Services if it is unavailable.
        moogleApiAvailability.makeGooglePlayServicesAvailable(currentActivity);
    }

    private void setActivityListener() {
        // Foreground state comes from counting started minus stopped activities, ignoring the
        // picture-in-picture player. A change from 0 to 1 calls onGotoForeground, and a change
        // from 1 to 0 calls onGotoBackground; mActivityList separately follows create and destroy.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
                mActivityList.add(activity);
            }

            @Override
            public void onActivityStarted(final Activity activity) {
                // The PiP player must be skipped in both onActivityStarted and onActivityStopped;
                // skipping it in only one would unbalance mActivityCount.
                if (activity instanceof PlayerPictureInPictureActivity) {
                    return;
                }
                // Set before the count changes, so onGotoForeground can use it to launch the lock
                // page or the previous activity.
                mCurrentActivity = activity;
                mActivityCount++;
                Log.d(TAG, "onActivityStarted: " + mActivityCount);
                if (mActivityCount == 1) {//app从后台回到前台
                    Log.d(TAG, "(APP goes to foreground) --- ");
                    onGotoForeground();
                }

            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(final Activity activity) {
                if (activity instanceof PlayerPictureInPictureActivity) {
                    return;
                }

                mActivityCount--;
                Log.d(TAG, "onActivityStopped: " + mActivityCount);
                if (mActivityCount == 0) {//app从前台回到后台
                    Log.d(TAG, "(APP goes to background) --- ");
                    onGotoBackground();
                }
                // onGotoBackground runs before this clear, because it reads the current activity's
                // class name to restore it later.
                if (activity.equals(mCurrentActivity)) {
                    mCurrentActivity = null;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // 移除该Activity当前显示的Snackbar
                activity.runOnUiThread(() -> BCSnackBar.removeCurrentToast(activity));
                // Each activity is added once in onActivityCreated, so this single removal
                // balances it.
                if (mActivityList.contains(activity)) {
                    mActivityList.remove(activity);
                }
            }
        });
    }

    public boolean isForeground() {
        return mActivityCount > 0 ? true : false;
    }

    public void addBackgroundListener(IBackgroundListener listener) {
        if (listener != null) {
            mBackgroundListeners.add(listener);
        }
    }

    public void removeBackgroundListener(IBackgroundListener listener) {
        if (listener != null) {
            mBackgroundListeners.remove(listener);
        }
    }

    private void onGotoForeground() {
        // With a local password, the lock page is shown when main or player was launched;
        // otherwise the previous activity is simply restored. Services are not restarted in the
        // password branch, so onGotoForegroundUnlock must be called separately for that. Without a
        // password, services restart immediately.
        if (getInstance().getLocalPasswordManager().getIsSetPassword()) {
            // 如果用户设置了本地密码，且MainActivity或PlayerActivity已启动，则显示密码保护页面.
            if (isMainActivityLaunched || isPlayerActivityLaunched) {
                showPasswordProtectPage(mGoBackgroundActivityName);
            } else {
                goToActivityBeforeBackground();
            }
        } else {
            // 用户没有设置了本地密码.
            //由于切换到后台会执行关闭设备等操作，所以这里必须要执行.
            onGotoForegroundUnlock();
            goToActivityBeforeBackground();
        }

        // Cleared after use, so a later foreground switch without an intervening background switch
        // does not reopen a stale activity.
        mGoBackgroundActivityName = null;

        // 广播应用切换到了前台.
        for (IBackgroundListener listener : this.mBackgroundListeners) {
            listener.onApplicationGotoForegroud();
        }
        // These run on every foreground switch after listeners are notified, and each has its own
        // guards.
        collectScheduleInformation();
        collectSDCardAndCloudRelationshipInformation();
    }

    private void collectSDCardAndCloudRelationshipInformation() {
        // Requires tracking consent, more than 5 days since install and the preference flag unset.
        // Unlike collectScheduleInformation, this method never sets the flag, so the check repeats
        // on each foreground switch.
        try {
            if (!getInstance().isCurrentClientSupportTrack()) {
                return;
            }
            if (!isOver5DaysSinceInstallApp()) {
                return;
            }
            boolean isReported = (boolean) Utility.getShareFileData(this, SHARE_FILE_KEY_IS_HAVE_COLLECTED_CLOUD_AND_SDCARD_RELATION_INFO, false);
            if (isReported) {
                return;
            }
            new RemoteCollectSdCardAndCloudRelationshipHelper(GlobalApplication.getInstance()).collectInformation();
            Log.d(TAG, "collectSDCardAndCloudRelationshipInformation: ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void collectScheduleInformation() {
        // Requires tracking consent, more than 30 days since install and no earlier collection.
        // The flag is set right after collection is started, so this runs once whatever the
        // helper's outcome.
        try {
            if (!getInstance().isCurrentClientSupportTrack()) {
                return;
            }
            if (!isOver30DaysSinceInstallApp()) {
                return;
            }
            boolean isReported = (boolean) Utility.getShareFileData(this, SHARE_FILE_KEY_IS_HAVE_COLLECTED_SCHEDULE_INFO, false);
            if (isReported) {
                return;
            }
            new RemoteScheduleHelper(this).collectScheduleInformation();
            Log.d(TAG, "collectScheduleInformation: ");
            Utility.setShareFileData(this, SHARE_FILE_KEY_IS_HAVE_COLLECTED_SCHEDULE_INFO, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onGotoForegroundUnlock() {
        // Public so the unlock path can restart services. It marks services on, tells the SDK the
        // app is in foreground, then starts auto-open, auto-search (subject to the auto-add
        // setting), network observation and battery-info requests.
        Log.d(this.getClass().getName(), "fortest (onGotoForegroundUnlock) --- open servicesfortest");
        //开启服务
        mIsServicesOn = true;
        JniAPI.nativeSetIsAppInBackground(false);
        startDevicesAutoOpen();
        startDevicesAutoSearch();
        registerNetworkBroadcast();
        getBatteryDevicesBatteryInfo();
    }

    private void onGotoBackground() {
        if (null != mCurrentActivity) {
            // Records the activity to restore, the time and a running count. Teardown runs only if
            // services were on. With a PiP window, the SDK is not told about background and
            // auto-open stops with false instead of true.
            mGoBackgroundActivityName = mCurrentActivity.getClass().getName();
        }
        // 记录时间以及累积次数.
        mLastGoBackgroundTime = System.currentTimeMillis();
        ++mGoToBackgroundTimes;

        //如果服务已开启，则关闭服务
        if (mIsServicesOn) {
            Log.d(this.getClass().getName(), "fortest (onGotoBackground) --- close servicesfortest");
            if (!mIsHasPipWindow) {
                JniAPI.nativeSetIsAppInBackground(true);
                stopDevicesAutoOpen(true);
            } else {
                stopDevicesAutoOpen(false);
            }
            unRegisterNetworkBroadcast();
            stopDevicesAutoSearch();
        }
        // Reset unconditionally, so a second background switch without a foreground in between
        // does no teardown.
        mIsServicesOn = false;

        // Runs on every background switch, whether or not services were on.
        GlobalAppManager.getInstance().closeBatteryDevicesExceptPreviewingInPIP();
        //　广播应用切换到了后台.
        for (IBackgroundListener listener : this.mBackgroundListeners) {
            listener.onApplicationGotoBackgroud();
        }
    }

    /**
     * 跳转到应用进入后台之前的Activity.
     */
    private void goToActivityBeforeBackground() {
        // Resolves the saved class name by reflection and starts it from mCurrentActivity, with no
        // transition animation, only when it differs from the current class. An unknown name is
        // logged and ignored. mCurrentActivity is dereferenced, so callers must run this while an
        // activity is started, as onGotoForeground does.
        if (null == mGoBackgroundActivityName) {
            return;
        }
        Log.e(TAG, "fortest (goToActivityBeforeBackground) --- " + mGoBackgroundActivityName);

        Class<?> activityClass = null;
        try {
            activityClass = Class.forName(mGoBackgroundActivityName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if ((null != activityClass) && (!mCurrentActivity.getClass().equals(activityClass))) {
            Intent intent = new Intent(mCurrentActivity, activityClass);
            mCurrentActivity.startActivity(intent);
            mCurrentActivity.overridePendingTransition(0, 0);
        }
        mGoBackgroundActivityName = null;

    }

    private void showPasswordProtectPage(String goBackgroundActivityName) {
        Intent intent = new Intent(mCurrentActivity, ForegroundLockActivity.class);
        // IS_APP_JUST_LAUNCH_KEY is false for this resume path, and the saved activity name goes
        // into IS_APP_NEXT_ACTIVITY_KEY only when it is non-null.
        intent.putExtra("IS_APP_JUST_LAUNCH_KEY", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        if (null != goBackgroundActivityName) {
            intent.putExtra("IS_APP_NEXT_ACTIVITY_KEY", goBackgroundActivityName);
        }
        mCurrentActivity.startActivity(intent);
    }

    /**
     * This method intailize application basic settings.
     */
    public boolean initApplication() {
        // Order matters: the app manager is initialized with the client's database before
        // initWhichViewToShow reads getPreviewSelChannels from it.
        CrashHandler.getInstance().init(getApplicationContext());
        mDeviceIDToLocateInListView = -1;
        String dbName = AppClient.getDBName();

        //初始化APP管理层
        GlobalAppManager.getInstance().init(getApplicationContext(), dbName);
        //是否打开硬解码
        boolean isOpenHardware = getIsHardwareDecodeOpen();
        // Hardware decoding is configured only on API 21 and above here; setIsHardwareDecodeOpen
        // makes the same JNI call without this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JniAPI.nativeSetUseHardwareDecoder(isOpenHardware);
        }
        //决定首先显示那个View
        initWhichViewToShow();
        mImageLoaderConfiguration = ImageLoaderConfiguration.createDefault(getApplicationContext());
        // Turns off the image loader's internal logging before the loader is initialized.
        L.writeLogs(false);
        //初始化图片加载库
        ImageLoader.getInstance().init(mImageLoaderConfiguration);
        //初始化启动页请求数据接口
        RequestDataOnLaunchManager.getInstance().requestData(getBaseContext());

        (new Thread(() -> deleteCacheFiles())).start();
        // Returns true on every path. The cache cleanup thread started just above runs
        // concurrently with the rest of onCreate.
        return true;
    }

    private void deleteCacheFiles() {
        // Download-temp is cleared before temp, so that subfolder is empty when
        // clearDirectory(temp) tries to delete it and the delete can succeed. The playback
        // subfolder survives that pass while it holds files, and it is emptied below.
        clearDirectory(getDownloadTempPath());
        clearDirectory(getTempPath());
        String oldSnapCachePath = getSnapCachePath();
        File oldSnapCacheDir = new File(oldSnapCachePath);
        if (oldSnapCacheDir.exists()) {
            clearDirectory(oldSnapCachePath);
            boolean isSuccess = oldSnapCacheDir.delete();
            Log.d(getClass().getName(), "fortest (deleteCacheFiles) --- oldSnapCacheDir.delete() isSuccess = " + isSuccess);
        }

        File pbCacheFile = new File(getPlaybackCacheFolder());
        if (pbCacheFile.exists()) {
            boolean isSuccess = Utility.removeDirContents(pbCacheFile);
            Log.d(getClass().getName(), "fortest (deleteCacheFiles) --- pbCacheFile.delete() isSuccess = " + isSuccess);
        }

        String tempDownloadPath = getDownloadTempPath();
        File tempDownloadDir = new File(tempDownloadPath);
        if (tempDownloadDir.exists()) {
            clearDirectory(tempDownloadPath);
            boolean isSuccess = tempDownloadDir.delete();
            Log.d(getClass().getName(), "fortest (deleteCacheFiles) --- tempDownloadDir.delete() isSuccess = " + isSuccess);
        }

        String updateBoardPkgPath = getUrgentUpdateBoardPkgCacheSbDir();
        try {
            File cacheDir = new File(updateBoardPkgPath);
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file != null) {
                        long lastModified = file.lastModified();
                        // delete packages older than 30 days
                        if (Calendar.getInstance().getTimeInMillis() - lastModified > 1000L * 60 * 60 * 24 * 30) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only the direct children. listFiles returns null for a missing path or a
     * non-directory, which leaves nothing to do, and non-empty subdirectories fail to delete
     * without notice.
     */
    private void clearDirectory(String dirPath) {
        try {
            File cacheDir = new File(dirPath);
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; ++i) {
                    if (files[i] != null) {
                        files[i].delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerNetworkBroadcast() {
        // Skips while already marked registered. Otherwise it registers the shared receiver for
        // connectivity changes, creates the app observer on the first call, and adds the observer
        // each time.
        if (mIsNetworkBroadcastRegister) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        registerReceiver(NetworkChangeReceiver.getInstance(), filter);
        mIsNetworkBroadcastRegister = true;
        if (null == mAppNetworkChangeReceiver) {
            mAppNetworkChangeReceiver = new NetworkChangeReceiver.NetworkObserver() {

                // Starts false and becomes true after the first callback, so the first network
                // change this observer receives shows no snackbar. The observer is created only
                // once, so the flag stays true across later foreground switches.
                private boolean shouldShowToast=false;

                @Override
                public void onNetworkChanged(BC_NET_TYPE bc_net_type) {
                    Log.d(TAG, "(onNetworkChanged) --- BC_NET_TYPE = " + bc_net_type);
                    //将网络状态更新到 sdk
                    JniAPI.nativeSetNetworkType(bc_net_type.getValue());
                    //如果处于画中画显示时，则不显示网络波动提示。
                    if(mCurrentActivity instanceof PlayerPictureInPictureActivity) return;
                    // The SDK network type is updated before the PiP check, so it stays current
                    // even when the rest is skipped, including the search change. Wi-Fi or
                    // Ethernet restarts auto-search (subject to the auto-add setting); mobile data
                    // or no network stops it.
                    switch (bc_net_type) {
                        case BCSDK_NET_TYPE_ETHER:
                        case BCSDK_NET_TYPE_WIFI:
                            if (shouldShowToast && (mCurrentActivity!=null)) {
                                BCSnackBar.showSnackBarWithoutButton(mCurrentActivity, 3, R.string.network_wifi_data);
                            }
                            startDevicesAutoSearch();
                            break;
                        case BCSDK_NET_TYPE_3G4G:
                            if (shouldShowToast && (mCurrentActivity!=null)) {
                                BCSnackBar.showSnackBarWithoutButton(mCurrentActivity, 3, R.string.network_mobile_data);
                            }
                            stopDevicesAutoSearch();
                            break;
                        case BCSDK_NET_TYPE_NONE:
                            if (shouldShowToast && (mCurrentActivity!=null)) {
                                BCSnackBar.showSnackBarWithoutButton(mCurrentActivity, 3, R.string.network_no_data);
                            }
                            stopDevicesAutoSearch();
                            break;
                        default:
                            Log.d(TAG, "(onNetworkChanged) ---  ---  --- ");
                            break;
                    }
                    shouldShowToast = true;
                }
            };
       }
        addNetworkObserver(mAppNetworkChangeReceiver);
    }

    public boolean checkIsHavePipActivity() {
        // Scans every created and not yet destroyed activity, so a PiP activity that is stopped
        // but still alive counts.
        for (int i = 0; i < mActivityList.size(); i++) {
            if (mActivityList.get(i) instanceof PlayerPictureInPictureActivity) {
                return true;
            }
        }
        return false;
    }

    public BC_NET_TYPE getNetworkType() {
        return Utility.getNetworkType(getApplicationContext());
    }

    private void unRegisterNetworkBroadcast() {
        if (!mIsNetworkBroadcastRegister) {
            return;
        }
        // Removes only the app observer and clears the flag; the receiver is not unregistered from
        // the system here.
        removeNetworkObserver(mAppNetworkChangeReceiver);
        //前后台通知关闭网络通知
        mIsNetworkBroadcastRegister = false;
    }

    /**
     * 添加Application的网络状态观察者
     *
     * @param observer
     */
    public void addNetworkObserver(NetworkChangeReceiver.NetworkObserver observer) {
        if (null != observer) {
            NetworkChangeReceiver.getInstance().addNetworkObserver(observer);
        }
    }

    /**
     * 移除Application的网络状态观察者
     *
     * @param observer
     */
    public void removeNetworkObserver(NetworkChangeReceiver.NetworkObserver observer) {
        if (null != observer) {
            NetworkChangeReceiver.getInstance().removeNetworkObserver(observer);
        }
    }

    /**
     * 同步和服务器上相关的注册信息并移除本地数据库的相关信息。
     */
    private void syncHttpPushSecretCodeWithServer() {
        // sendRequestSync blocks the calling thread. The method returns early when the client
        // serial, the push server address or the push token is empty.
        String pushServerIp = AppClient.getHTTPPushServerIp();
        Log.d(getClass().getName(), "fortest (syncHttpPushSecretCodeWithServer) --- task 1");
        if (TextUtils.isEmpty(getInstance().get32SerialNumber())) {
            return;
        }
        if (TextUtils.isEmpty(pushServerIp)) {
            return;
        }
        if (TextUtils.isEmpty(PushManager.getPushAdapter().getToken(this))) {
            return;
        }

        if (null == mPushSecretCodeRequest) {
            mPushSecretCodeRequest = new RequestPushDevicesAndSound(null, pushServerIp);
        }
        try {
            Response response = mPushSecretCodeRequest.sendRequestSync();
            ResponseBody responseBody = response.body();
            int code = response.code();
            // A non-2xx status or a missing body is logged and ignored, and no local state
            // changes.
            if (code < 200 || code >= 300 || responseBody == null) {
                Log.d(this.getClass().getName(), "fortest (syncHttpPushSecretCodeWithServer) --- fail " + response.code());
            } else {
                // ok
                String json = responseBody.string();
                PushBean pushBean = new Gson().fromJson(json, PushBean.class);
                if (null == pushBean) {
                    Log.e(this.getClass().getName(), "fortest (onConfirm) --- pushBean is null");
                    return;
                }
                if (!pushBean.getIsSuccess() || (null == pushBean.getData()) || (null == pushBean.getData().getDevices())) {
                    Log.d(this.getClass().getName(), "fortest (onConfirm) --- !pushBean.getIsSuccess() || null == pushBean.data");
                    return;
                }

                // unfitDatas starts as a copy of the server list, and every entry matched to a
                // local device is removed. What remains are server registrations with no matching
                // local device.
                List<PushBean.DataBean.Data> pushDatas = pushBean.getData().getDevices();
                List<PushBean.DataBean.Data> unfitDatas = new ArrayList<>();
                unfitDatas.addAll(pushDatas);

                for (Device device : DeviceManager.getInstance().getDeviceList()) {
                    String deviceUid = device.getDeviceUid();
                    // UID fallback order is device UID, then push UID, then remote UID; a device
                    // with none of them is skipped.
                    if (TextUtils.isEmpty(deviceUid))
                        deviceUid = device.getPushUID();
                    if (TextUtils.isEmpty(deviceUid))
                        deviceUid = device.getRemoteUid();
                    if (TextUtils.isEmpty(deviceUid)) {
                        Log.d(this.getClass().getName(), "fortest (onConfirm) --- TextUtils.isEmpty(deviceUid)");
                        continue;
                    }
                    String pushServerOfDevice = "";
                    // Only HTTP-push devices take part. Other devices are skipped before matching,
                    // so any server entries for them stay in unfitDatas.
                    if (!device.getIsHttpPushType()) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(device.getPushServerDb())) {
                        pushServerOfDevice = device.getPushServerDb().replace("https://", "");
                        pushServerOfDevice = pushServerOfDevice.replace("http://", "");
                    }
                    boolean isPushServerOfDevice = false;
                    if ((pushServerIp.replace("https://", "")).equals(pushServerOfDevice)) {
                        isPushServerOfDevice = true;
                    } else if (TextUtils.isEmpty(pushServerOfDevice)) {
                        isPushServerOfDevice = true;
                    } else {
                        isPushServerOfDevice = false;
                    }
                    if (!isPushServerOfDevice) {
                        Log.d(this.getClass().getName(), "fortest (syncHttpPushSecretCodeWithServer) --- if (!isPushServerOfDevice)  continue");
                        continue;
                    }

                    PushBean.DataBean.Data pushData = null;
                    boolean isFound = false;
                    // UIDs are matched ignoring case.
                    for (PushBean.DataBean.Data data : pushDatas) {
                        if (deviceUid.equalsIgnoreCase(data.uid)) {
                            pushData = data;
                            isFound = true;
                            break;
                        }
                    }
                    // With push on, an empty local secret adopts the server's secret, while a
                    // different local secret removes the token from the server and saves the new
                    // secret in the completion callback. With push off, a secret equal to the
                    // server's causes removal. Every matched entry leaves unfitDatas.
                    if (isFound) {
                        String secretCode = pushData.secret;
                        if (device.getIsPushOn()) {
                            if (TextUtils.isEmpty(device.getPushSecretCode())) {
                                if (!TextUtils.isEmpty(secretCode))
                                    device.setPushSecretCodeDb(secretCode);
                            } else {
                                if (!device.getPushSecretCode().equals(secretCode)) {
                                    String secretCodeToSave = secretCode;
                                    device.HTTPRemovePushTokenFromServer(() -> {
                                        device.setPushSecretCodeDb(secretCodeToSave);
                                    }, true);
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(secretCode) && device.getPushSecretCode().equals(secretCode))
                                device.HTTPRemovePushTokenFromServer(true);
                        }
                        unfitDatas.remove(pushData);
                    }
                    // Push is on but the server has no entry for this device, so its token
                    // registration is removed.
                    if (!isFound && device.getIsPushOn()) {
                        device.HTTPRemovePushTokenFromServer(true);
                    }
                }

                // Each leftover server entry gets a throwaway Device carrying only the UID, so the
                // removal call can target it; false is passed here, whereas real devices pass
                // true.
                for (PushBean.DataBean.Data data : unfitDatas) {
                    Device device = new Device();
                    device.setDeviceUid(data.uid);
                    device.HTTPRemovePushTokenFromServer(false);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is to check if app is running foreground.
     *
     * @param context
     * @return
     */
    public boolean checkIsAppForeground(Context context) {
        // Uses the counter kept by the lifecycle callbacks: two or more started activities means
        // foreground, none means background, and exactly one counts as foreground unless the
        // current activity is the PiP player.
        if (mActivityCount > 1) {
            return true;
        } else if (mActivityCount == 1) {
            if (mCurrentActivity instanceof PlayerPictureInPictureActivity) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }


    /**
     * This method is to check which section to show by first time luanching.
     */
    private void initWhichViewToShow() {
        // The player is opened directly only when preview channels were selected before and the
        // auto-live setting (default true) is on. The list is cast to ArrayList, so the manager
        // must return that type.
        if (!((ArrayList) GlobalAppManager.getInstance().getPreviewSelChannels()).isEmpty()) {
            mIsGoToPlayer = getAutoLiveSet();
        } else {
            mIsGoToPlayer = false;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Free all the free memory
        System.gc();
    }

    /**
     * This method is to exit the whole application.
     */
    public void exit() {
        // Stops auto-open (with tips), search and network observation, releases the app manager
        // and finishes every tracked activity. System.exit then runs 500 ms later on a Timer
        // thread, after the finish calls have been posted.
        stopDevicesAutoOpen(true);
        stopDevicesAutoSearch();
        unRegisterNetworkBroadcast();
        GlobalAppManager.getInstance().release();

        for (Activity activity : mActivityList) {
            activity.finish();
        }
        // Cleared directly here; the onActivityDestroyed callbacks that follow find nothing to
        // remove.
        mActivityList.clear();

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                Log.d(this.getClass().getName(), "fortest (run) ---System.exit(0); ");
                System.exit(0);
            }
        }, 500);
    }

    public int getScreenHeight(Context context) {
        return getScreenHeightDisplayMetrics(context).heightPixels;
    }

    public int getScreenHeight() {
        return getScreenHeight(getApplicationContext());
    }

    public int getScreenWidth(Context context) {
        // Width also comes from getScreenHeightDisplayMetrics, so both sizes are application-area
        // metrics, not the real display size.
        return getScreenHeightDisplayMetrics(context).widthPixels;
    }

    public int getScreenWidth() {
        return getScreenWidth(getApplicationContext());
    }

    /**
     * 创建应用所需的目录，全部创建成功才返回true.
     *
     * @param context
     * @return
     */
    public boolean initApplicationPaths(Context context) {
        // Returns false at once when permission check 2 fails, the same check getIsHaveSdCard
        // uses. Each folder is attempted even after an earlier failure, so every failure is
        // logged. The record folder is given to the SDK only once it exists, and the playback
        // cache is created only after temp, since it lives inside it.
        if (!PermissionUtils.checkPermission(context, 2)) {
            Log.d("GlobalApplication", "initApplicationPaths isGranted false");
            return false;
        }

        // The media-folder getters each insert a MediaStore row to resolve their path, so calling
        // them has side effects.
        String userCapturePath = getAppUserCaptureFolder();
        String userRecordPath = getAppRecordFolder();
        String tempSnapCachePath = getSnapCachePath();
        String cloudVideoDownLoadPath = getDownloadFolder();
        String tempPath = getTempPath();
        String playBackCachePath = getPlaybackCacheFolder();

        boolean isSuccess = true;

        if (!Utility.ensureDirectoryExist(userCapturePath)) {
            isSuccess = false;
            Utility.showErrorTag("ensureDirectoryExist failed --- " + userCapturePath);
        }

        if (!Utility.ensureDirectoryExist(tempSnapCachePath)) {
            isSuccess = false;
            Utility.showErrorTag("ensureDirectoryExist failed --- " + tempSnapCachePath);
        }

        if (!Utility.ensureDirectoryExist(cloudVideoDownLoadPath)) {
            isSuccess = false;
            Utility.showErrorTag("ensureDirectoryExist failed --- " + cloudVideoDownLoadPath);
        }

        if (!Utility.ensureDirectoryExist(userRecordPath)) {
            isSuccess = false;
            Utility.showErrorTag("ensureDirectoryExist failed --- " + userRecordPath);
        } else {
            if (!setRecordPathSDK()) {
                isSuccess = false;
                Utility.showErrorTag("set app record folder failed --- " + userRecordPath);
            }
        }

        if (!Utility.ensureDirectoryExist(tempPath)) {
            isSuccess = false;
            Utility.showErrorTag("ensureDirectoryExist failed --- " + tempPath);
        } else {
            if (!Utility.ensureDirectoryExist(playBackCachePath)) {
                isSuccess = false;
                Utility.showErrorTag("ensureDirectoryExist failed --- " + playBackCachePath);
            }
        }

        return isSuccess;
    }

    public boolean setRecordPathSDK() {
        boolean isHaveError = false;
        // The record callback is set only if setting the folder returned 0. Either nonzero result
        // makes the method return false.
        if (JniAPI.nativeSetRecordFolder(getAppRecordFolder(), -1, 0) != 0) {
            isHaveError = true;
        } else if (JniAPI.nativeSetRecordCallback() != 0) {
            isHaveError = true;
        }

        if (isHaveError) {
            // 某个路径或者某个录像回调没有设置成功.
            Log.e(TAG, "(initPath) --- nativeSetRecordFolder or nativeSetRecordCallback fail ...");
        }

        return !isHaveError;
    }

    public boolean getIsHaveSdCard(Context context) {
        return PermissionUtils.checkPermission(context, 2);
    }

    /**
     * 判断应用当前运行的应用Activity是否当前应用的Activity.
     *
     * @param context
     * @return
     */
    public boolean getIsTopActivity(Context context) {
        String packageName = this.getPackageName();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns at most the top task, and on newer platform versions only the
        // caller's own tasks; the check compares that top activity's package with this app's.
        List<ActivityManager.RunningTaskInfo> runningList = activityManager.getRunningTasks(1);
        if (runningList.size() > 0) {
            if (packageName.equals(runningList.get(0).topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public String getGoBackgroundActivityName() {
        return mGoBackgroundActivityName;
    }

    public String get32SerialNumber() {
        return DeviceIdUtil.getClientId();
    }

    public boolean getAutoLiveSet() {
        // Defaults to true when never set.
        return (boolean) Utility.getShareFileData(getBaseContext(), SHARE_FILE_KEY_SETTING_AUTO_LIVE, true);
    }

    public void setAutoLiveSet(Boolean isAutoLive) {
        Utility.setShareFileData(getBaseContext(), SHARE_FILE_KEY_SETTING_AUTO_LIVE, isAutoLive);
    }

    public boolean getIsDevicesAutoAdd() {
        // Builds with FORCE_ACCOUNT_LOGIN always get false here, whatever is stored; other builds
        // default to true.
        if (BuildConfig.FORCE_ACCOUNT_LOGIN) {
            return false;
        } else {
            return (boolean) Utility.getShareFileData(getBaseContext(), SHARE_FILE_KEY_DEVICES_AUTO_ADD, true);
        }
    }

    public void setIsDevicesAutoAdd(boolean isAutoAdd) {
        // Persists the value and applies it at once: enabling starts search, which rechecks this
        // same setting, and disabling stops it.
        Utility.setShareFileData(getBaseContext(), SHARE_FILE_KEY_DEVICES_AUTO_ADD, isAutoAdd);
        if (isAutoAdd) {
            startDevicesAutoSearch();
        } else {
            stopDevicesAutoSearch();
        }
    }

    public boolean getIsHardwareDecodeOpen() {
        // Defaults to true; initApplication passes it to the SDK at startup.
        return (boolean) Utility.getShareFileData(getBaseContext(), SHARE_FILE_KEY_HARDWARE_DECODE, true);
    }

    public void setIsHardwareDecodeOpen(boolean isOpen) {
        Utility.setShareFileData(getBaseContext(), SHARE_FILE_KEY_HARDWARE_DECODE, isOpen);
        // Applied to the SDK immediately, without the API-level check that initApplication uses.
        JniAPI.nativeSetUseHardwareDecoder(isOpen);
    }

    public boolean getIsOriginalRatioDisplay() {
        return (boolean) Utility.getShareFileData(getBaseContext(), SHARE_FILE_KEY_ORIGINAL_RATIO_DISPLAY, false);
    }

    public void setIsOriginalRatioDisplay(boolean isOriginalRatio) {
        Utility.setShareFileData(getBaseContext(), SHARE_FILE_KEY_ORIGINAL_RATIO_DISPLAY, isOriginalRatio);
    }

    /**
     * This method is to start devices automatic search.
     */
    public void startDevicesAutoSearch() {
        Log.d(TAG, "(startDevicesAutoSearch) --- device search open, will add device automaticlly.");
        // Logs every time but starts search only when auto-add is enabled, so FORCE_ACCOUNT_LOGIN
        // builds never start it through here.
        if (getIsDevicesAutoAdd()) {
            GlobalAppManager.getInstance().startDeviceAutoSearch();
        }
    }

    public void stopDevicesAutoSearch() {
        Log.d(TAG, "(startDevicesAutoSearch) --- device search close, will not add device automaticlly.");
        GlobalAppManager.getInstance().stopDeviceAutoSearch();
    }

    public boolean deviceForceSearch() {
        return GlobalAppManager.getInstance().startAllTypeDeviceSearchOnce();
    }

    public boolean stopDeviceForceSearch() {
        return GlobalAppManager.getInstance().stopAllTypeDeviceSearchOnce();
    }

    public boolean startDevicesAutoOpen() {
        return GlobalAppManager.getInstance().startDeviceAutoOpen();
    }

    public boolean getBatteryDevicesBatteryInfo() {
        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        // Requests battery info for every available channel of each battery device that already
        // has ability data; devices without ability data are skipped. Always returns true.
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            if (device.isBatteryDevice()) {
                if (device.isHasAbilityData()) {
                    List<Channel> availableChannelListSorted = device.getAvailableChannelListSorted();
                    for (Channel channel : availableChannelListSorted) {
                        channel.requestBatteryInfo();
                    }
                }
            }
        }
        return true;
    }

    public void stopDevicesAutoOpen(boolean isTips) {
        GlobalAppManager.getInstance().stopDeviceAutoOpen(isTips);
    }

    /**
     * Is it;s open track data for current client, true ： open.
     *
     * @return
     */
    public boolean isCurrentClientSupportTrack() {
        // Both the build flag and the cached consent must be true; with SUPPORT_USER_TRACK off,
        // consent makes no difference.
        return (BuildConfig.SUPPORT_USER_TRACK && getAgreeImprove());
    }

    public String getAppSdcardPath() {
        return Environment.getExternalStorageDirectory() + AppClient.getAppPath();
    }

    public String getAndroidDataAppPath() {
        return AppClient.getAndroidDataAppPath();
    }

    public String getCacheDirAbsolutePath() {
        return getExternalCacheDir().getAbsolutePath();
    }

    public String getAppUserCaptureFolder() {
        // Finds the real folder behind a MediaStore relative path: insert a placeholder image row,
        // read its file path, take the parent directory, then delete the row. For example, a file
        // path ending in capture/IMG.jpg yields the capture folder with a trailing slash. Below
        // Android Q the path is built from external storage and the row is not deleted; when no
        // path comes back, a fixed primary-storage path is used.
        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Reolink/capture");
        Uri insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Log.d(TAG, "getAppUserCaptureFolder insertUri:" + insertUri);
        String path = Utility.getPathFromUri(getApplicationContext(), insertUri);
        String capturePath;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            capturePath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/Reolink/capture/";
        } else if (path == null || TextUtils.isEmpty(path)) {
            capturePath = "/storage/emulated/0/Pictures/Reolink/capture/";
        } else {
            capturePath = new File(path).getParent() + "/";
            Log.d(TAG, "getAppUserCaptureFolder capturePath:" + capturePath);
            resolver.delete(insertUri, null, null);
        }
        return capturePath;
    }

    public String getAppRecordFolder() {
        // Same resolution as getAppUserCaptureFolder, but through a video row in the Movies record
        // subfolder; the result always ends with a slash.
        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/Reolink/record");
        Uri insertUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        Log.d(TAG, "getAppRecordFolder insertUri:" + insertUri);
        String path = Utility.getPathFromUri(getApplicationContext(), insertUri);
        String recordPath;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            recordPath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_MOVIES + "/Reolink/record/";
        } else if (path == null || TextUtils.isEmpty(path)) {
            recordPath = "/storage/emulated/0/Movies/Reolink/record/";
        } else {
            recordPath = new File(path).getParent() + "/";
            Log.d(TAG, "getAppRecordFolder recordPath:" + recordPath);
            resolver.delete(insertUri, null, null);
        }
        return recordPath;
    }

    public String getAppQrCodeFolder() {
        // Same resolution as getAppUserCaptureFolder, for the Pictures qrCode subfolder.
        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Reolink/qrCode");
        Uri insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Log.d(TAG, "getAppQrCodeFolder insertUri:" + insertUri);
        String path = Utility.getPathFromUri(getApplicationContext(), insertUri);
        String qrCodePath;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            qrCodePath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/Reolink/qrCode/";
        } else if (path == null || TextUtils.isEmpty(path)) {
            qrCodePath = "/storage/emulated/0/Pictures/Reolink/qrCode/";
        } else {
            qrCodePath = new File(path).getParent() + "/";
            Log.d(TAG, "getAppQrCodeFolder qrCodePath:" + qrCodePath);
            resolver.delete(insertUri, null, null);
        }
        return qrCodePath;
    }

    public String getSnapCachePath() {
        // Lives under the app data path. deleteCacheFiles removes this folder at each startup, and
        // initApplicationPaths recreates it.
        return getAndroidDataAppPath() + SNAP_CACHE_SB_DIR;
    }

    public String getPlaybackCacheFolder() {
        // Nested inside the temp folder; initApplicationPaths creates it only after the temp
        // folder exists.
        return getTempPath() + PLAYBACK_CACHE_FOLDER;
    }

    public String getPlaybackCoversCacheFile() {
        return getTempPath() + PLAYBACK_COVERS_CACHE_FILE_NAME;
    }

    public String getDownloadTempPath() {
        // Also inside temp; deleteCacheFiles empties and removes it at startup.
        return getTempPath() + TEMP_DOWNLOAD_CACHE_SB_DIR;
    }

    public String getDownloadFolder() {
        // Same MediaStore resolution as the capture folder, through a video row in the Movies
        // download subfolder; initApplicationPaths ensures this one exists.
        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/Reolink/download");
        Uri insertUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        Log.d(TAG, "getDownloadFolder insertUri:" + insertUri);
        String path = Utility.getPathFromUri(getApplicationContext(), insertUri);
        String downloadPath;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            downloadPath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_MOVIES + "/Reolink/download/";
        } else if (path == null || TextUtils.isEmpty(path)) {
            downloadPath = "/storage/emulated/0/Movies/Reolink/download/";
        } else {
            downloadPath = new File(path).getParent() + "/";
            Log.d(TAG, "getDownloadFolder downloadPath:" + downloadPath);
            resolver.delete(insertUri, null, null);
        }
        return downloadPath;
    }

    public String getCloudVideoDownload() {
        // Same MediaStore resolution, for the Movies cloudVideo subfolder; its logs reuse the
        // download tag for the inserted row.
        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/Reolink/cloudVideo");
        Uri insertUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        Log.d(TAG, "getDownloadFolder insertUri:" + insertUri);
        String path = Utility.getPathFromUri(getApplicationContext(), insertUri);
        String cloudVideoPath;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            cloudVideoPath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_MOVIES + "/Reolink/cloudVideo/";
        } else if (path == null || TextUtils.isEmpty(path)) {
            cloudVideoPath = "/storage/emulated/0/Movies/Reolink/cloudVideo/";
        } else {
            cloudVideoPath = new File(path).getParent() + "/";
            Log.d(TAG, "getCloudVideoDownload cloudVideoPath:" + cloudVideoPath);
            resolver.delete(insertUri, null, null);
        }
        return cloudVideoPath;
    }

    public String getTimeLapseVideoFolder() {
        // Same MediaStore resolution, through a video row in the Movies timeLapse subfolder.
        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/Reolink/timeLapse");
        Uri insertUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        Log.d(TAG, "getTimeLapseFolder insertUri:" + insertUri);
        String path = Utility.getPathFromUri(getApplicationContext(), insertUri);
        String timeLapsePath;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            timeLapsePath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_MOVIES + "/Reolink/timeLapse/";
        } else if (path == null || TextUtils.isEmpty(path)) {
            timeLapsePath = "/storage/emulated/0/Movies/Reolink/timeLapse/";
        } else {
            timeLapsePath = new File(path).getParent() + "/";
            Log.d(TAG, "getTimeLapseFolder timeLapsePath:" + timeLapsePath);
            resolver.delete(insertUri, null, null);
        }
        return timeLapsePath;
    }

    public String getTimeLapsePictureFolder() {
        // Same MediaStore resolution, through an image row in the Pictures timeLapse subfolder, so
        // it differs from getTimeLapseVideoFolder only in collection and top-level directory.
        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Reolink/timeLapse");
        Uri insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Log.d(TAG, "getTimeLapseFolder insertUri:" + insertUri);
        String path = Utility.getPathFromUri(getApplicationContext(), insertUri);
        String timeLapsePath;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            timeLapsePath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/Reolink/timeLapse/";
        } else if (path == null || TextUtils.isEmpty(path)) {
            timeLapsePath = "/storage/emulated/0/Pictures/Reolink/timeLapse/";
        } else {
            timeLapsePath = new File(path).getParent() + "/";
            Log.d(TAG, "getTimeLapseFolder timeLapsePath:" + timeLapsePath);
            resolver.delete(insertUri, null, null);
        }
        return timeLapsePath;
    }

    public String getTempPath() {
        // Parent of the playback, covers and download-temp paths above.
        return getAndroidDataAppPath() + "temp/";
    }

    public String getUrgentUpdateBoardPkgCacheSbDir() {
        return getInstance().getAndroidDataAppPath() + URGENT_UPDATE_BOARD_PKG_CACHE_SB_DIR;
    }

    public boolean getIsGoToPlayer() {
        // Decided once at startup by initWhichViewToShow.
        return mIsGoToPlayer;
    }

    public LocalPasswordManager getLocalPasswordManager() {
        // Created on the first call, so it exists by the time onGotoForeground checks whether a
        // password is set.
        if (null == mLocalPasswordManager) {
            mLocalPasswordManager = new LocalPasswordManager();
        }
        return mLocalPasswordManager;
    }

    public int getDeviceIDToLocateInListView() {
        return mDeviceIDToLocateInListView;
    }

    public void setDeviceIDToLocateInListView(int deviceIDToLocateAndExpand) {
        mDeviceIDToLocateInListView = deviceIDToLocateAndExpand;
    }

    public int getExistDeviceIDToLocateInListView() {
        return mExistDeviceIDToLocateInListView;
    }

    public void setExistDeviceIDToLocateInListView(int existDeviceIDToLocateAndExpand) {
        mExistDeviceIDToLocateInListView = existDeviceIDToLocateAndExpand;
    }

    public OkHttpClient getGlobalOkHttpClient() {
        return mGlobalOkHttpClient;
    }

    public void setIsShowHasNewVersionInSettings(Boolean ishasnewversion) {
        // Publishes even when the value is unchanged, so subscribers re-read it through
        // getIsHasNewVersionInSettings.
        mIsHasNewVersionInSettings = ishasnewversion;
        CMDSubscriptionCenter.publish(BC_CMD_E.NOTIFY_NEW_VERSION_STATE_CHANGE.getValue());
    }

    public boolean getIsHasNewVersionInSettings() {
        return mIsHasNewVersionInSettings;
    }

    public boolean isShouldForceUpdate() {
        return mIsShouldForceUpdate;
    }

    public void setIsShouldForceUpdate(boolean isShouldForceUpdate) {
        this.mIsShouldForceUpdate = isShouldForceUpdate;
    }

    public Calendar getApplicationStartTime() {
        return mApplicationStartTime;
    }

    public int getGoToBackgroundTimes() {
        return mGoToBackgroundTimes;
    }

    public long getStayInBackgroundTime() {
        // Returns 0 while isAppInBackground is true; otherwise it returns the milliseconds since
        // the last move to background. If the app has not gone to background yet,
        // mLastGoBackgroundTime is 0 and the result equals the current epoch milliseconds.
        if (isAppInBackground()) {
            return 0;
        } else {
            return System.currentTimeMillis() - mLastGoBackgroundTime;
        }
    }

    public boolean isAppInBackground() {
        // && binds tighter than ||, so this reads: no started activities, or exactly one with the
        // PiP player as current activity.
        if (mActivityCount <= 0 || mActivityCount == 1 && mCurrentActivity instanceof PlayerPictureInPictureActivity) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isMainActivityAlive() {
        for (Activity activity : mActivityList) {
            if (activity instanceof MainActivity) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run in attachBaseContext, before onCreate touches classes in
        // secondary dex files.
        MultiDex.install(this);
    }

    public DisplayImageOptions getAutoFitDisplayOption() {
        if (null == mAutoFitDisplayImageOptions) {
            // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, and IN_SAMPLE_INT
            // downsamples by integer factors while decoding.
            mAutoFitDisplayImageOptions = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return mAutoFitDisplayImageOptions;
    }

    public boolean getAgreeImprove() {
        return agreeImprove;
    }


    public void setAgreenImprove(boolean agree) {
        // Changes only the in-memory flag; the stored preference read in onCreate is left as it
        // is.
        agreeImprove = agree;
    }

    public boolean isCaptureSalesOn() {
        return mIsCaptureSalesOn;
    }

    @Override
    public void onConfirm(String response) {
        try {
            // Handles the remote event JSON requested by checkCaptureAndRegister. A missing key
            // throws JSONException, which is logged and stops processing, and fields already
            // parsed keep their new values. Warranty and registration steps run only for main
            // client builds and only once three days have passed since the first device was added.
            JSONObject jsonObject = new JSONObject(response);
            JSONObject captureJo = jsonObject.getJSONObject("ReolinkCapture");
            mIsCaptureSalesOn = captureJo.getBoolean("isGivePrize");

            JSONObject jsonObject1 = jsonObject.getJSONObject("ProductRegistration");
            boolean isReminder = jsonObject1.getBoolean("isRemindOldUser");
            registerProductUIVersion = jsonObject1.getInt("UiVersion");
            mIsPlatformOptional = jsonObject1.getBoolean("isPurchasePlatformOptional");
            boolean isShowWarranty = jsonObject.getJSONObject("OtherInfo").getBoolean("isSendDevices");
            if (!AppClient.getIsReolinkClient()) {
                return;
            }
            if (!threeDaysPastFromAddFirstDevice()) {
                return;
            }
            // Device models are reported first, independently of the registration check below.
            if (isShowWarranty) {
                sendDeviceVariesToServer();
            }
            // Returns when the registration flag is already false and isRemindOldUser is false; if
            // either is true, the device check runs.
            if (!Utility.getBCSharedPreferences(GlobalApplication.getInstance().getApplicationContext()).getBoolean(SHARE_IS_SHOW_PRODUCT_REGISTRATION, true) && !isReminder) {
                return;
            }
            checkDeviceForShowRegister();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendDeviceVariesToServer() {
        // Compares the stored reported UID list with current devices that have admin permission
        // and ability data. If the sizes are equal and every current UID is stored, nothing is
        // sent; a size difference or any missing UID triggers one report of the whole list. For
        // example, stored [A,B] and current [A,C] has C missing, so it reports.
        List<String> reportedDevice = (List<String>) Utility.getShareFileData(this, REPORTED_DEVICE_VARIES);
        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        List<Device> needReportDevices = new ArrayList<>();
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).getHasAdminPermission() && deviceList.get(i).isHasAbilityData()) {
                needReportDevices.add(deviceList.get(i));
            }
        }
        if (reportedDevice.size() == needReportDevices.size()) {
            for (int i = 0; i < needReportDevices.size(); i++) {
                if (reportedDevice.contains(needReportDevices.get(i).getDeviceUid())) {
                    continue;
                } else {
                    realSendDeviceVariesToServer(needReportDevices);
                    break;
                }
            }

        } else {
            realSendDeviceVariesToServer(needReportDevices);
        }
    }

    private void realSendDeviceVariesToServer(List<Device> deviceList) {
        // Posts the client key and per-model counts of admin devices. On result code 0 it saves
        // the UIDs of admin devices with a model name; devices without one are neither counted nor
        // saved, so they keep the stored list shorter than the list sendDeviceVariesToServer
        // builds.
        new PostJsonRequest() {
            String url_dev = "https://sandbox.vendor.example/reo-v3/app/models/";
            String url = "https://vendor.example/reo-v3/app/models/";

            @Override
            protected String getUrl() {
                return url;
            }

            @Override
            protected BaseRequest.Delegate getDelegate() {
                return new BaseRequest.Delegate() {
                    @Override
                    public void onConfirm(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject result = (JSONObject) jsonObject.get("result");
                            if (null == result) {
                                return;
                            }
                            if (result.getInt("code") == 0) {
                                List<String> reportedDevice = new ArrayList<>();
                                for (int i = 0; i < deviceList.size(); i++) {
                                    String model_name = deviceList.get(i).getModelName();
                                        if(deviceList.get(i).getHasAdminPermission() && !TextUtils.isEmpty(model_name)) {
                                            reportedDevice.add(deviceList.get(i).getDeviceUid());
                                        }
                                }
                                Utility.setShareFileData(GlobalApplication.this, REPORTED_DEVICE_VARIES, reportedDevice);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReject(int responseCode, String errorMsg) {

                    }
                };
            }

            @Override
            protected String getJson() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONArray models = new JSONArray();
                    jsonObject.put("key", GlobalApplication.this.get32SerialNumber());
                    jsonObject.put("models", models);

                    // Counts admin devices per model name: two devices of model X and one of Y
                    // give entries {X, "2"} and {Y, "1"}, with qty sent as a string. HashMap
                    // iteration order is unspecified, so the model order in the array can vary.
                    HashMap productMap = new HashMap<String, Integer>();
                    for (int j = 0; j < deviceList.size(); j++) {
                        if(deviceList.get(j).getHasAdminPermission()){
                        Device mDevice = deviceList.get(j);
                        String model_name = mDevice.getModelName();
                            if (!TextUtils.isEmpty(model_name)) {
                                Integer countValue = (Integer) productMap.get(model_name);
                                int count = (countValue == null) ? 1 : countValue + 1;
                                productMap.put(model_name, count);
                            }
                        }
                    }
                    Iterator iter = productMap.entrySet().iterator(); // 获得map的Iterator
                    while (iter.hasNext()) {
                        JSONObject model = new JSONObject();
                        Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) iter.next();

                        model.put("model_name", entry.getKey());
                        model.put("qty", entry.getValue().toString());
                        models.put(model);
                    }
                    return jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                // The cookie header is added only when the request targets url_dev; getUrl returns
                // url.
                if (url_dev.equals(getUrl())) {
                    Map<String, String> map = new HashMap<>();
                    map.put("Cookie", "reolink_internal_staff=yes");
                    return map;
                }
                return null;
            }
        }.sendRequestAsync();
        SentDeviceVaries = true;
    }


    private void checkDeviceForShowRegister() {
        // The disallow preference stores a device count, default -1, and nothing is shown until
        // the current count exceeds it. Candidates need ability data, admin permission and a UID
        // with the fixed prefix. On the first run, each candidate is checked until one qualifies.
        int noRegisterIntervalsDevicesNo = (int) Utility.getShareFileData(this,
                SHARE_FILE_KEY_IS_PRODUCT_REGISTER_DISALLOW, -1);
        if (noRegisterIntervalsDevicesNo >= GlobalAppManager.getInstance().getDevicesCount()) {
            return;
        }

        List<String> UIDs = new ArrayList<>();
        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            if (device.isHasAbilityData() && device.getHasAdminPermission() && (!TextUtils.isEmpty(device.getDeviceUid())) && device.getDeviceUid().startsWith("9527")) {
                UIDs.add(device.getDeviceUid());
            }
        }
        if (UIDs.size() == 0) return;

        boolean isFirst = Utility.getBCSharedPreferences(GlobalApplication.getInstance().getApplicationContext()).getBoolean(SHARE_IS_SHOW_PRODUCT_REGISTRATION, true);
        if (isFirst) {
            for (int i = 0; i < UIDs.size(); i++) {
                if (queryDeviceActiveTime(UIDs.get(i))) return;
            }
        } else {
            int timeStamp = (int) Utility.getShareFileData(this, WARRANTY_REQUEST_TIME, 0);
            Calendar c = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so March 5 gives 2*100+5 = 205. The value is unique
            // per day within a year, which limits the warranty query to once per day; other calls
            // that day reuse the cached allow flag.
            int today = c.get(Calendar.MONTH) * 100 + c.get(Calendar.DATE);
            if (today != timeStamp) {
                Utility.setShareFileData(this, WARRANTY_REQUEST_TIME, today);
                new WarrantiesRequest(UIDs, new WarrantiesRequest.Callback() {
                    @Override
                    public void onResult(List<String> list) {
                        // Stops at the first UID whose cached activation time is already recent.
                        // UIDs that need a profile request return false, so each of them sends its
                        // own request.
                        for (int i = 0; i < list.size(); i++) {
                            String uid = list.get(i);
                            if (queryDeviceActiveTime(uid)) {
                                break;
                            }
                        }
                    }
                    @Override
                    public void onError() {
                    }
                }).sendRequestAsync();
            } else {
                boolean isAllow = (boolean) Utility.getShareFileData(this, WARRANTY_REQUEST_ALLOW, false);
                if (isAllow) notifyShowRegister();
            }
        }
    }

    private boolean queryDeviceActiveTime(String uid) {
        Device deviceByUID = GlobalAppManager.getInstance().getDeviceByUID(uid);
        // Returns true only when the cached activation time is nonzero and within MONTHS_25 ms of
        // now, after marking registration allowed and notifying. Otherwise it fires an async
        // profile request and returns false immediately; the response may notify later.
        // getDeviceByUID must find the device, because its result is dereferenced.
        if (deviceByUID.getActivatedAt() != 0 && System.currentTimeMillis() - deviceByUID.getActivatedAt() < MONTHS_25) {
            Utility.setShareFileData(this, WARRANTY_REQUEST_ALLOW, true);
            notifyShowRegister();
            return true;
        }

        new GetRequest() {
            @Override
            protected String getUrl() {
                return String.format("%s/devices/%s/profile", URL_ACCOUNT_API, uid);
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                return null;
            }

            @Override
            protected Map<String, String> getParamsMap() {
                return null;
            }

            @Override
            protected BaseRequest.Delegate getDelegate() {
                return new BaseRequest.Delegate() {
                    @Override
                    public void onConfirm(String json) {
                        Log.d(getClass().toString(), "onConfirm: json = " + json);
                        Gson gson = new Gson();
                        ProfileDeviceInfoBean profileDeviceInfoBean = gson.fromJson(json, ProfileDeviceInfoBean.class);
                        long timestamp = profileDeviceInfoBean.getP2p().getActivatedAt();
                        // Saved on the device, so a later call can decide locally without a
                        // request when the time is recent.
                        deviceByUID.setActivatedAt(timestamp);
                        if (System.currentTimeMillis() - timestamp < MONTHS_25) {
                            Utility.setShareFileData(GlobalApplication.this, WARRANTY_REQUEST_ALLOW, true);
                            notifyShowRegister();
                        }
                    }

                    @Override
                    public void onReject(int responseCode, String errorMsg) {

                    }
                };
            }
        }.sendRequestAsync();
        return false;
    }

    /* Notify the device list to show the register tip. */
    private void notifyShowRegister() {
        // The flag read by isNeedShowRegister is set before publishing, so a subscriber that
        // reacts synchronously already sees true.
        mNeedShowRegister = true;
        CMDSubscriptionCenter.publish(BC_CMD_E.DEVICE_LIST_SHOW_REGISTER_TIP.getValue());
    }

    private boolean threeDaysPastFromAddFirstDevice() {
        // Uses the stored first-add time. If it is unset (0) but devices exist, the install time
        // is used instead, without storing it. With no known time the result is false; 3 days =
        // 259,200,000 ms.
        long firstAddDeviceTime = (long) Utility.getShareFileData(this, SHARE_FILE_KEY_FIRST_ADD_DEVICE_TIME, 0L);
        if (GlobalAppManager.getInstance().getDeviceList().size() > 0 && firstAddDeviceTime == 0) {
            try {
                firstAddDeviceTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return (firstAddDeviceTime > 0) && (System.currentTimeMillis() - firstAddDeviceTime > 1000L * 60 * 60 * 24 * 3);
    }

    private boolean isOver30DaysSinceInstallApp() {
        long firstInstallTime;
        try {
            // Returns false when the package cannot be found or has no install time; 30 days =
            // 2,592,000,000 ms.
            firstInstallTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return (firstInstallTime > 0) && (System.currentTimeMillis() - firstInstallTime > 1000L * 60 * 60 * 24 * 30);
    }

    private boolean isOver5DaysSinceInstallApp() {
        long firstInstallTime;
        try {
            // Same as isOver30DaysSinceInstallApp with a 5-day window of 432,000,000 ms.
            firstInstallTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return (firstInstallTime > 0) && (System.currentTimeMillis() - firstInstallTime > 1000L * 60 * 60 * 24 * 5);
    }

    @Override
    public void onReject(int responseCode, String errorMsg) {
        // A failed event request is only logged, so the capture, platform and UI-version fields
        // keep their defaults.
        Log.d(TAG, "onReject: ");
    }

    public boolean isNightModeIfInRange() {
        // Times are hour*100+minute integers. When end < start the range wraps past midnight: with
        // the defaults 2200 and 600, 23:30 (2330) and 05:59 (559) are inside and 06:00 (600) is
        // not. Otherwise the range is half-open, and equal start and end give an empty range.
        boolean isNightModeAutoTrigger = (boolean) Utility.getShareFileData(this, IS_APP_THEME_NIGHT_MODE_AUTO_TRIGGER, false);
        if (!isNightModeAutoTrigger) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int nowHour = now.get(Calendar.HOUR_OF_DAY);
        int nowMinutes = now.get(Calendar.MINUTE);
        int nowTime = nowHour * 100 + nowMinutes;
        int startTime = (int) Utility.getShareFileData(this, THEME_NIGHT_MODE_AUTO_TRIGGER_START, 2200);
        int endTime = (int) Utility.getShareFileData(this, THEME_NIGHT_MODE_AUTO_TRIGGER_END, 600);
        if (endTime < startTime) {
            return nowTime >= startTime || nowTime < endTime;
        } else {
            return (nowTime >= startTime) && (nowTime < endTime);
        }
    }

    public void setNightMode(boolean isNightMode) {
        // The first enable is reported once, and enabling also sets a hint preference. The global
        // AppCompat mode is applied only when it changes, and the current activity is then
        // recreated with the transition style. With no current activity, as during onCreate, only
        // the default mode is set.
        if (isNightMode && !(boolean) Utility.getShareFileData(this, EVER_ENABLE_DARK_MODE_REPORTED, false)) {
            reportEvent("DarkMode", "everEnableDarkModePhoneCount", null);
            Utility.setShareFileData(this, EVER_ENABLE_DARK_MODE_REPORTED, true);
        }
        if (isNightMode) {
            Utility.setShareFileData(this, "DISALLOW_SHOW_DARK_HINT", true);
        }
        int curNightMode = AppCompatDelegate.getDefaultNightMode();
        int settingNightMode = isNightMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
        if (curNightMode == settingNightMode) {
            return;
        }
        AppCompatDelegate.setDefaultNightMode(isNightMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        if (getCurrentActivity() != null) {
            getCurrentActivity().getWindow().setWindowAnimations(R.style.DayNightChangeAnimationStyle);
            getCurrentActivity().recreate();
        }
    }

    public boolean isIsHasPipWindow() {
        return mIsHasPipWindow;
    }

    public void setIsHasPipWindow(boolean isHasPipWindow) {
        mIsHasPipWindow = isHasPipWindow;
    }

    public void closePipActivity() {
        // finish only requests destruction; entries leave mActivityList later, in
        // onActivityDestroyed, so the list is not modified during this loop.
        for (Activity activity : mActivityList) {
            if (activity instanceof PlayerPictureInPictureActivity) {
                activity.finish();
            }
        }
    }

    public void finishAllActivityExceptPipActivity() {
        for (Activity activity : mActivityList) {
            if (activity instanceof PlayerPictureInPictureActivity) {
                continue;
            }
            activity.finish();
        }
    }

    public boolean isContainPlayerActivity() {
        if (null == mActivityList || (mActivityList.size() == 0)) {
            return false;
        }
        // Only PlayerActivity instances count here, not the picture-in-picture player class.
        for (Activity activity : mActivityList) {
            if (activity instanceof PlayerActivity)
                return true;
        }
        return false;
    }

    public boolean getEnableSwitchServer() {
        // The user country is matched ignoring case. The first list forces false, the second
        // forces true, and any other country uses the stored preference, default false: US gives
        // false even with the preference on, and HK gives true. The loop bounds 8 and 5 equal the
        // array lengths and must change with them.
        String[] online_counties = {"us", "gb", "fr", "de", "it", "ca", "au", "es"};
        String[] china_countries = {"cn", "ru", "hk", "tw", "mo"};
        for (int i = 0; i < 8; i++) {
            if (online_counties[i].equalsIgnoreCase(Utility.getUserCountry())) {
                return false;
            }
        }
        for (int i = 0; i < 5; i++) {
            if (china_countries[i].equalsIgnoreCase(Utility.getUserCountry())) {
                return true;
            }
        }
        return (boolean) Utility.getShareFileData(GlobalApplication.getInstance().getApplicationContext(), SHARE_FILE_KEY_IS_ENABLE_SWITCH_SERVER, false);
    }

    public void setEnableSwitchServer(boolean enableSwitchServer) {
        // The new value reaches the SDK only through initSdkServer at the next process start, and
        // only for countries outside both lists.
        Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), SHARE_FILE_KEY_IS_ENABLE_SWITCH_SERVER, enableSwitchServer);
    }

    private void checkCaptureAndRegister() {
        new GetRequest() {
            @Override
            protected String getUrl() {
                return String.format("%s/wp-content/assets/app/variable-status/Event.json",
                        "");
            }

            @Override
            protected BaseRequest.Delegate getDelegate() {
                // The response is delivered to this Application's onConfirm and onReject.
                return GlobalApplication.this;
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                return null;
            }

            @Override
            protected Map<String, String> getParamsMap() {
                return null;
            }
        }.sendRequestAsync();

    }

    public boolean isNeedShowRegister() {
        return mNeedShowRegister;
    }

    public boolean isPlatformOptional() {
        return mIsPlatformOptional;
    }

    public static boolean isDebugVersion(Context context) {
        // Returns false for every context, so initSdkServer's debug branch never applies.
        return false;
    }
}
