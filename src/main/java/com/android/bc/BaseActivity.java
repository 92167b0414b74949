/*
 * Serves as the shared base for the app's screens. Between onStart and onStop it listens for alarm
 * push broadcasts and subscribes to command callbacks for battery abnormality, new app versions,
 * AP-mode device detection, urgent upgrades, battery messages and upgrade failures, turning each
 * into a dialog, snack bar or player navigation. Events that arrive while a subclass's should...
 * hook returns false go into static queues shared by every instance, and onResume replays them
 * once the hooks allow. Subclasses tune behaviour by overriding the protected boolean hooks and
 * the push snack bar methods, and use the goto helpers to open the player, web view and album
 * screens.
 */
package com.android.bc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.bc.CloudStorage.UrgentUploadUpdateDialog;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCSnackBar;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.component.PushLowPowerDialog;
import com.android.bc.database.DBManager;
import com.android.bc.deviceconfig.BatteryDeviceHelp.BatteryVoltageUnusualActivity;
import com.android.bc.deviceconfig.ShareVideoFragment;
import com.android.bc.deviceconfig.WiFiSetUpWizard.SetupWizardActivity;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.info.AppClient;
import com.android.bc.info.ProductRelatedInfo;
import com.android.bc.player.PushLiveActivity;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;
import com.android.bc.util.VersionChecker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    /**
     * Bundle key read by handlePushBundle; when its value equals IS_FROM_CLICK_MESSAGE, a push
     * opens the player even if it was received in the foreground.
     */
    public static final String MESSAGE_SOURCE = "messageSource";
    public static final String IS_FROM_CLICK_MESSAGE = "isFromClickMessage";
    /**
     * Bundle flag for pushes received while the app is in front; it selects snack bars over
     * dialogs and over automatic navigation.
     */
    public static final String RECEIVE_PUSH_ON_FOREGROUND = "RECEIVE_PUSH_ON_FOREGROUND";
    /**
     * Shared-preference key; once written true, showDarkToast never shows its night-time hint
     * again.
     */
    public static final String DISALLOW_SHOW_DARK_HINT = "DISALLOW_SHOW_DARK_HINT";

    /**
     * Push extras received while shouldHandlePush() was false. The list is static, so the next
     * onResume of any instance replays and clears them.
     */
    private static ArrayList<Bundle> mNotHandlePushEvents = new ArrayList<>();
    /**
     * Battery-abnormal events deferred by shouldShowBatteryErrorDialog(), each a Bundle holding
     * the Channel under CHANNEL_OBJ.
     */
    private static ArrayList<Bundle> mNotHandleBatteryEvent = new ArrayList<>();

    /**
     * Deferred AP-mode detections, each a Bundle holding only DEVICE_ID; the detect listener keeps
     * at most one entry per device id.
     */
    private static ArrayList<Bundle> mNotHandleApWizardEvent = new ArrayList<>();
    /**
     * Last firmware-update push dialog; the battery and app-update paths check it so their dialogs
     * don't open over it.
     */
    private AlertDialog mPushDialog;
    /**
     * Built once per activity on first need and reused; handlePushBundle hides it when a push for
     * a known device arrives.
     */
    private AlertDialog mForceUpdateDialog;
    /**
     * Current AP wizard prompt; checked to avoid showing a second one, and dismissed when
     * clickToSeePush opens the alarm view.
     */
    private Dialog mFindApWifiDeviceDialog;
    /**
     * Non-null marks an app-update event that could not be shown yet; only its presence is tested,
     * never its contents.
     */
    private static Bundle mNotHandleUpdateEvent;
    /**
     * Static, created with the first activity that needs it, and reused by later instances until
     * that activity is destroyed.
     */
    private static UrgentUploadUpdateDialog mUrgentUploadUpdateDialog;
    /**
     * True only in the instance that created the shared dialog, so only that instance's onDestroy
     * clears the static reference.
     */
    private boolean mOwnsUrgentUploadUpdateDialog = false;
    /**
     * Receives results for request code 10501 in onActivityResult.
     */
    private ShareVideoFragment.ResultHandler resultHandler;

    /**
     * Checked on every urgent-upgrade event; false drops the event without unsubscribing.
     */
    private boolean isAllowShowUrgentUpdateDialog = true;
    /**
     * Checked by the upgrade-failed callback before it shows either of its dialogs.
     */
    private boolean mIsAllowShowUpgradeFailed = true;
    /**
     * A new receiver is registered in each onStart and unregistered in onStop, so pushes reach
     * this activity only while it is started.
     */
    public class AlarmPushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(getClass().getName(), "fortest (onReceive) --- AlarmPushReceiver");
            handlePushIntent(intent);
        }
    }

    private AlarmPushReceiver mAlarmPushReceiver;
    /**
     * Static and shared by all instances: onResume sets it true and onPause sets it false, so it
     * reflects the latest such call from any BaseActivity.
     */
    private static boolean isVisible = false;

    /**
     * Hook reached from onKeyUp for a back press that no fragment consumed; return true to swallow
     * the key.
     */
    protected boolean onBottomPageBackPressed() {
        return false;
    }

    public static interface GoToAlarmLiveListener {
        public void onWillGoToPlayerForAlarmLive();
    }

    public static interface OnBackToDeviceListPageListener {
        void onBackToDeviceListPage();
    }

    /**
     * These delegates are created lazily in registerCallbackDelegates and then kept, so the same
     * instance is subscribed in onStart and removed in onStop.
     */
    private ICallbackDelegate mDeviceBatteryAbnormalDelegate;
    private ICallbackDelegate mAPPUpdateDelegate;
    private ICallbackDelegate mApDeviceDetectListener;
    private ICallbackDelegate mUrgentUploadUpdateListener;
    private ICallbackDelegate mUploadResultCallback;
    private ICallbackDelegate mUploadProgressCallback;
    private ICallbackDelegate mNotifyUpgradeFailedCallback;
    /**
     * Built with the activity rather than lazily. On a successful response carrying a Channel it
     * shows the low-power snack bar, which itself checks the channel's notify flag.
     */
    private ICallbackDelegate mNotifyBatteryMessageListener = (obj, rspCode,extra) -> {
        if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
            return;
        }
        if (obj instanceof Channel) {
            Channel channel = (Channel) obj;
            showLowPowerSnackBar(channel);
        }
    };
    /**
     * Main-looper handler used to delay push navigation by 400 ms.
     */
    protected Handler mUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Stays null unless the application reports tracking support at creation, in which case
     * reportEvent sends nothing.
     */
    protected FirebaseAnalytics mTracker;
    /**
     * Static, so listeners added from one activity are notified when any other activity opens the
     * player for an alarm.
     */
    private static List<GoToAlarmLiveListener> mGoToAlarmLiveListenerList = new
        ArrayList<>();

    protected static List<OnBackToDeviceListPageListener> mOnBackToDeviceListPageListenerList =
        new ArrayList<>();
    protected volatile boolean mBackKeyPressed = false;

    /**
     * Derived from the static visibility flag, so it reports true from one activity's onPause
     * until the next onResume of any BaseActivity.
     */
    public static boolean isAppInBackground() {
        return !isVisible;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(getClass().getName(), " (onCreate) --- fortest");
        super.onCreate(savedInstanceState);
        initImmersive();

        GlobalApplication app = GlobalApplication.getInstance();
        // The tracker is only obtained when the application exists and reports tracking support.
        if (null != app && app.isCurrentClientSupportTrack()) {
            mTracker = FirebaseAnalytics.getInstance(this);
        }
    }

    /**
     * When true, tapping the push snack bar's button finishes this activity after opening the
     * alarm view.
     */
    protected boolean shouldFinishAfterHandlePush() {
        return false;
    }

    /**
     * Return false to ignore AP-mode detection events entirely; they are then neither shown nor
     * queued.
     */
    protected boolean isAcceptApWizardSetup() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultHandler != null && requestCode == 10501) {
            resultHandler.onActivityResultInternal(resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        isVisible = true;
        showDarkToast();
        parseActivityStartIntent();
        handleUnhandledPushs();
        handleUnhandledUpdateDialog();
        handleUnhandledBatteryErrorDialog();
        handleUnhandledApWizardDialog();
        super.onResume();
    }

    /**
     * Shows the dark-mode hint once ever, and only between 22:00 and 05:59 local time. For
     * example, hour 23 or hour 3 passes the range check, while hour 6 or 21 returns at once. The
     * preference is written true before the snack bar appears, so the hint does not come back even
     * if the user ignores it.
     */
    protected void showDarkToast() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (!((hour >= 22 || hour < 6)
                && !(boolean) Utility.getShareFileData(this, DISALLOW_SHOW_DARK_HINT, false))) {
            return;
        }
        Utility.setShareFileData(this, DISALLOW_SHOW_DARK_HINT, true);
        BCSnackBar.showSnackBarWithButton(this, 5.0f,
            R.string.live_page_dark_mode_tip,
            new BCSnackBar.onToastClickedDelegate() {
                @Override
                public void onClicked() {
                    // Dark-mode taps and displays are reported only when this screen is the
                    // player.
                    if (BaseActivity.this instanceof PlayerActivity) {
                        BaseActivity.this
                            .reportEvent("DarkMode", "clickEnterDarkModeFromLive");
                    }
                    // Opens settings with request code 100; this class handles no result for that
                    // code.
                    Intent intent = new Intent(BaseActivity.this, SettingsActivity.class);
                    startActivityForResult(intent, 100);
                }
            },
            R.string.common_enable);
        if (BaseActivity.this instanceof PlayerActivity) {
            reportEvent("DarkMode", "showDarkModeEnableTip");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterPushReceiver();
        unregisterCallbackDelegates();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerPushReceiver();
        showUnShowLowPowerTip();
        registerCallbackDelegates();
    }

    /**
     * Skipped when pushes are deferred. Otherwise it walks battery and base-station devices and
     * shows a snack bar for every available channel whose notify-low-power flag is set, on the UI
     * thread.
     */
    private void showUnShowLowPowerTip() {
        if (!shouldHandlePush()) {
            return;
        }
        runOnUiThread(() -> {
            List<Device> deviceList = GlobalAppManager.getInstance().getDeviceListWithoutBase();
            for (Device device : deviceList) {
                // A device is skipped only if it is neither battery-powered nor a base station.
                if (!device.isBatteryDevice()
                    && !device.getIsBaseStationDevice()) {
                    continue;
                }

                ArrayList<Channel> channelList = device.getAvailableChannelListSorted();
                for (Channel channel : channelList) {
                    if (channel.getIsNotifyLowPower()) {
                        showLowPowerSnackBar(channel);
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        Log.d(getClass().getName(), " (onPause) --- fortest");
        // Cleared before the superclass call so isAppInBackground reports true as soon as this
        // activity pauses.
        isVisible = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d(getClass().getName(), " (onDestroy) --- fortest");
        if (mOwnsUrgentUploadUpdateDialog) {
            mUrgentUploadUpdateDialog = null;
            mOwnsUrgentUploadUpdateDialog = false;
        }
        super.onDestroy();
    }

    /**
     * ACTION 1 with only DEVICE_ID opens the player for the whole device; a null device shows the
     * error tag and opens nothing.
     */
    public void gotoPlayerActivity(Device targetDevice) {
        if (targetDevice == null) {
            Utility.showErrorTag();
            return;
        }

        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("ACTION", 1);
        intent.putExtra("DEVICE_ID", targetDevice.getDeviceId());
        startPlayerActivityWithAnimation(intent);
    }

    /**
     * Same as the device variant but passes a one-element CHANNELS array with this channel's id.
     */
    public void gotoPlayerActivity(Channel channel) {
        if (channel == null) {
            Utility.showErrorTag();
            return;
        }

        int[] channelIds = {channel.getChannelId()};
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("ACTION", 1);
        intent.putExtra("DEVICE_ID", channel.getDeviceId());
        intent.putExtra("CHANNELS", channelIds);
        startPlayerActivityWithAnimation(intent);
    }

    /**
     * Opens the player straight into playback (ACTION 3 with OPEN_PLAYBACK_RIGHT_NOW) for one
     * channel. THE_TIME_TO_SEEK carries the alarm time in epoch milliseconds and is left out when
     * the date is null.
     */
    public void gotoPlayerPbToHandlePushOnEnter(Channel targetChannel, Date date) {
        if (targetChannel == null) {
            Utility.showErrorTag();
            return;
        }

        int[] channelIds = {targetChannel.getChannelId()};
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("OPEN_PLAYBACK_RIGHT_NOW", true);
        intent.putExtra("ACTION", 3);
        intent.putExtra("DEVICE_ID", targetChannel.getDeviceId());
        intent.putExtra("CHANNELS", channelIds);
        if (date != null) {
            intent.putExtra("THE_TIME_TO_SEEK", date.getTime());
        }
        startPlayerActivityWithAnimation(intent);
    }
    /**
     * Every player navigation in this class goes through here, so all of them get the same enter
     * and exit animations.
     */
    private void startPlayerActivityWithAnimation(Intent intent) {
        Log.d(getClass().getName(), "fortest (startPlayerActivityWithAnimation) --- TO_PLAYER_REQUEST_CODE");
        startActivity(intent);
        overridePendingTransition(R.anim.player_activity_in, R.anim.main_out);
    }

    /**
     * Playback variant flagged PLAYBACK_BASE and sent with no seek time.
     */
    public void gotoBasePlayback(Channel targetChannel) {
        if (targetChannel == null) {
            Utility.showErrorTag();
            return;
        }

        int[] channelIds = {targetChannel.getChannelId()};
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("PLAYBACK_BASE", true);
        intent.putExtra("ACTION", 3);
        intent.putExtra("DEVICE_ID", targetChannel.getDeviceId());
        intent.putExtra("CHANNELS", channelIds);
        startPlayerActivityWithAnimation(intent);
    }

    protected void initImmersive() {
        ImmersiveEffectUtil.transparentStatusAndLiftContent(getWindow());
        ImmersiveEffectUtil.adjustNightMode(getWindow());
    }

    /**
     * Returns the fragment whose tag equals the name of the newest back-stack entry, or null when
     * the stack is empty. This only works if fragments are added with a back-stack name equal to
     * their tag; otherwise findFragmentByTag returns null.
     */
    public Fragment getCurrentTopFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        if (backStackEntryCount <= 0) {
            return null;
        }
        FragmentManager.BackStackEntry backStackEntry =
            fragmentManager.getBackStackEntryAt(backStackEntryCount - 1);
        Log.d(getClass().getName(),
            "getCurrentTopFragment: current fragment = " + backStackEntry.getName());
        String fragmentTag = backStackEntry.getName();
        return fragmentManager.findFragmentByTag(fragmentTag);
    }

    /**
     * Listens only for the broadcast action supplied by AppClient. On API 33 and later the
     * receiver is registered as not exported, so broadcasts from other apps are not delivered;
     * earlier versions use the two-argument form.
     */
    private void registerPushReceiver() {
        mAlarmPushReceiver = new AlarmPushReceiver();
        IntentFilter filter = new IntentFilter(AppClient.getBroadcastName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mAlarmPushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mAlarmPushReceiver, filter);
        }
    }

    private void unregisterPushReceiver() {
        // Must pair with registerPushReceiver; onStop relies on onStart having created and
        // registered this receiver.
        unregisterReceiver(mAlarmPushReceiver);
    }

    /**
     * Builds each delegate at most once per activity and subscribes it to its command, so
     * unregisterCallbackDelegates can remove exactly the instances added. Events that arrive while
     * a should... hook is false are queued in the static lists rather than shown.
     */
    private void registerCallbackDelegates() {
        if (mDeviceBatteryAbnormalDelegate == null) {
            mDeviceBatteryAbnormalDelegate =
                (obj, rspCode,extra) -> {
                    if (!(obj instanceof Channel)) {
                        return;
                    }
                    Channel batteryAbnormalChannel = (Channel) obj;
                    if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                        return;
                    }
                    // When the subclass refuses battery dialogs, the Channel is wrapped in a
                    // Bundle and replayed by handleUnhandledBatteryErrorDialog on a later resume.
                    boolean shouldShowBatteryErrorDialog = shouldShowBatteryErrorDialog();
                    if (shouldShowBatteryErrorDialog) {
                        handleBatteryExceptionDialog(batteryAbnormalChannel);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("CHANNEL_OBJ", batteryAbnormalChannel);
                        mNotHandleBatteryEvent.add(bundle);
                    }
                };
        }
        CMDSubscriptionCenter.subscribe(BC_CMD_E.BATTERY_ABNORMAL_STATE_CHANGE, mDeviceBatteryAbnormalDelegate);

        if (mAPPUpdateDelegate == null) {
            mAPPUpdateDelegate = (obj, rspCode,extra) -> {
                if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                    return;
                }
                // The update is marked pending when the subclass refuses update dialogs or when
                // handleUpdateDialog returns false because a push dialog is showing;
                // handleUnhandledUpdateDialog retries on resume.
                if (!shouldShowUpdateDialog() || !handleUpdateDialog()) {
                    mNotHandleUpdateEvent = new Bundle();
                }
            };
        }
        CMDSubscriptionCenter.subscribe(BC_CMD_E.NOTIFY_NEW_VERSION_STATE_CHANGE, mAPPUpdateDelegate);

        if (mApDeviceDetectListener == null) {
            mApDeviceDetectListener = (obj, rspCode,extra) -> {
                if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                    return;
                }
                Log.d(getClass().getName(),
                    "fortest (successCallback) --- mApDeviceDetectListener");

                // Payloads that are not a Device are ignored without queuing.
                if (obj instanceof Device) {
                    if (!isAcceptApWizardSetup()) {
                        return;
                    }
                    // A finishing activity drops the event rather than queuing it.
                    if (isFinishing()) {
                        Log.d(getClass().getName(),
                            "fortest (successCallback) --- current activity is finishing do not handle the msg");
                        return;
                    }

                    boolean shouldShowApWizardDialog = shouldShowApWizardDialog();
                    if (shouldShowApWizardDialog) {
                        handleApDeviceDetected(obj);
                    } else {
                        // Only the device id is stored; handleUnhandledApWizardDialog looks the
                        // device up again when replaying.
                        int deivceId = ((Device) obj).getDeviceId();
                        // skip devices that are already queued
                        for (Bundle queued : mNotHandleApWizardEvent) {
                            if (queued.getInt("DEVICE_ID") == deivceId) {
                                return;
                            }
                        }
                        Bundle bundle = new Bundle();
                        bundle.putInt("DEVICE_ID", deivceId);
                        mNotHandleApWizardEvent.add(bundle);
                    }
                }
            };
        }
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_GET_AP_MODE_INFO, mApDeviceDetectListener);

        if (mUrgentUploadUpdateListener == null) {
            mUrgentUploadUpdateListener = (obj, rspCode,extra) -> {
                if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                    return;
                }

                // setAllowShowUrgentUpdateDialog(false) silences this listener while it stays
                // subscribed.
                if (!isAllowShowUrgentUpdateDialog) {
                    Log.d(getClass().getName(),
                        "fortest (successCallback) --- ");
                    return;
                }
                if (!(obj instanceof Device)) {
                    return;
                }

                Device device = ((Device) obj);
                // Both a non-empty upgrade file path and the device's availability flag are
                // required.
                if (TextUtils.isEmpty(device
                    .getUrgentUploadUpdateFilePath())
                    || !device.isUrgentUpdateAvailable) {
                    return;
                }

                // The dialog is shared across activities; if it is already showing, this event is
                // dropped.
                UrgentUploadUpdateDialog urgentUploadUpdateDialog = getUrgentUploadUpdateDialog();
                if (urgentUploadUpdateDialog.isShowing()) {
                    return;
                }

                urgentUploadUpdateDialog.setDeviceName(device.getDeviceName());
                // The operation listener is attached only after show reports success; when show
                // returns false nothing further happens.
                if (!urgentUploadUpdateDialog.show(4)) {
                    return;
                }
                urgentUploadUpdateDialog.setOperationListener(new UrgentUploadUpdateDialog.OperationListener() {
                    @Override
                    public void onStart() {
                        // Accepting hands the device to the upgrade screen through
                        // GlobalAppManager's edit-device slot before starting it.
                        reportEvent("RemoteConfig", "urgentUpgradeAllowUpgrade");
                        GlobalAppManager.getInstance().setEditDevice(device);
                        startActivity(new Intent(BaseActivity.this,
                            UrgentUploadActivity.class));
                    }

                    @Override
                    public void onIgnore() {
                        reportEvent("RemoteConfig", "urgentUpgradeSkipUpgrade");
                        if (device == null) {
                            Utility.showErrorTag();
                            return;
                        }
                        // Skipping stores the current upgrade file path in the database through
                        // the device.
                        String urgentUploadUpdateFilePath =
                            device.getUrgentUploadUpdateFilePath();
                        device.saveIgnoreUrgentUploadUpdateFilePathDb(
                            urgentUploadUpdateFilePath);
                    }
                });

            };
        }

        CMDSubscriptionCenter.subscribe(BC_CMD_E.NEED_URGENT_UPLOAD_UPDATE, mUrgentUploadUpdateListener);

        // Subscribed without a null check because this delegate is created together with its
        // field.
        CMDSubscriptionCenter.subscribe(BC_CMD_E.NOTIFY_BATTERY_MSG_STATE_CHANGE, mNotifyBatteryMessageListener);

        if (mNotifyUpgradeFailedCallback == null) {
            // Timeouts are ignored. Any other non-OK code shows a one-button message naming the
            // device, when allowed. An OK code shows the upgrade-failed dialog with a help link,
            // but only when allowed, when AppClient's client check passes and when the payload is
            // a Device.
            mNotifyUpgradeFailedCallback = (obj, rspCode,extra) -> {
                if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == rspCode) {
                    return;
                }

                if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                    if (!mIsAllowShowUpgradeFailed) {
                        return;
                    }
                    Device targetDevice = (Device) obj;
                    String titleStr = String.format(Utility
                        .getResString(R.string.common_view_upgrade_succeed_with_obj), targetDevice
                        .getDeviceName());
                    BCDialogBuilder builder = new BCDialogBuilder(this);
                    builder.setMessage(titleStr)
                        .setPositiveButton(R.string.common_dialog_ok_button,
                            (nowDialog, which) -> nowDialog.dismiss())
                        .show();
                    return;
                }

                if (!mIsAllowShowUpgradeFailed) {
                    return;
                }

                if (!AppClient.getIsReolinkClient()) {
                    return;
                }

                if (!(obj instanceof Device)) {
                    return;
                }

                Device targetDevice = (Device) obj;
                String titleStr = String.format(Utility
                    .getResString(R.string.common_view_upgrade_failed_with_obj),
                    targetDevice
                        .getDeviceName());
                String helpStr = Utility
                    .getResString(R.string.common_view_help);
                String upgradeFailedContent = String.format(
                    Utility.getResString(R.string.update_config_page_upgrade_failed),
                    helpStr);

                BCDialogBuilder builder = new BCDialogBuilder(this);
                builder.setTitle(titleStr)
                    .setMessage(upgradeFailedContent)
                    .setPositiveButton(R.string
                        .common_dialog_ok_button, null);
                AlertDialog dialog = builder.create();
                dialog.show();
                // Runs after dialog.show() on the builder's message view; tapping the help
                // substring opens the web view with request code 1131 and closes the dialog.
                Utility.buildLinkTextView(builder.getMessageTv(),
                    upgradeFailedContent, helpStr, R.color.common_blue_text, (view) -> {
                        Intent intent = new Intent(this, WebViewActivity.class);
                        intent.putExtra("WebViewActivity_URL_KEY", "");
                        intent.putExtra("WebViewActivity_TITLE_KEY", Utility
                            .getResString(R.string.common_view_help));
                        startActivityForResult(intent, 1131);
                        dialog.dismiss();
                    });
            };
        }

        CMDSubscriptionCenter.subscribe(BC_CMD_E.UPGRADE_FAILED_AFTER_DEVICE_DOWNLOAD_SUCCEED, mNotifyUpgradeFailedCallback);
    }

    /**
     * Lazily creates the shared dialog bound to this activity and records ownership so this
     * instance's onDestroy releases it.
     */
    private UrgentUploadUpdateDialog getUrgentUploadUpdateDialog() {
        if (mUrgentUploadUpdateDialog == null) {
            mUrgentUploadUpdateDialog = new UrgentUploadUpdateDialog(this);
            mOwnsUrgentUploadUpdateDialog = true;
        }
        return mUrgentUploadUpdateDialog;
    }

    /**
     * Undoes registerCallbackDelegates command by command; the battery-message listener is removed
     * by instance rather than by command.
     */
    private void unregisterCallbackDelegates() {
        CMDSubscriptionCenter.unsubscribeAll(BC_CMD_E.BATTERY_ABNORMAL_STATE_CHANGE, mDeviceBatteryAbnormalDelegate);
        CMDSubscriptionCenter.unsubscribeAll(BC_CMD_E.NOTIFY_NEW_VERSION_STATE_CHANGE, mAPPUpdateDelegate);
        CMDSubscriptionCenter.unsubscribeAll(BC_CMD_E.E_BC_CMD_GET_AP_MODE_INFO, mApDeviceDetectListener);
        CMDSubscriptionCenter.unsubscribeAll(BC_CMD_E.NEED_URGENT_UPLOAD_UPDATE, mUrgentUploadUpdateListener);
        CMDSubscriptionCenter.unsubscribeAll(BC_CMD_E.UPGRADE_FAILED_AFTER_DEVICE_DOWNLOAD_SUCCEED, mNotifyUpgradeFailedCallback);
        CMDSubscriptionCenter.unsubscribe(mNotifyBatteryMessageListener);
    }

    public void setAllowShowUrgentUpdateDialog(boolean allowShowUrgentUpdateDialog) {
        isAllowShowUrgentUpdateDialog = allowShowUrgentUpdateDialog;
    }

    public void setAllowShowUpgradeFailed(boolean allowShowUpgradeFailed) {
        mIsAllowShowUpgradeFailed = allowShowUpgradeFailed;
    }

    /**
     * Return false to defer pushes: they are queued, the onStart low-power sweep is skipped, and
     * onResume replays them once this returns true.
     */
    protected boolean shouldHandlePush() {
        return true;
    }

    /**
     * Return false to queue battery-abnormal events until a resume where this returns true.
     */
    protected boolean shouldShowBatteryErrorDialog() {
        return true;
    }

    /**
     * Return false to queue AP-mode detections until a resume where this returns true.
     */
    protected boolean shouldShowApWizardDialog() {
        return true;
    }

    /**
     * Routes one push payload: firmware-update pushes get an apply dialog, low-battery pushes get
     * a snack bar or dialog per channel, and other alarms either open the player after 400 ms or
     * show a snack bar. Pushes missing UID, ALMTYPE, ALMNAME or DEVNAME, or whose UID matches no
     * device, are dropped. Every path returns true, so callers treat each push as consumed.
     */
    private boolean handlePushBundle(Bundle bundle) {
        if (bundle == null) {
            Utility.showErrorTag();
            return true;
        }
        GlobalApplication app = GlobalApplication.getInstance();
        Context context = app.getApplicationContext();
        // The whole payload is logged only in debug builds.
        boolean isDebugVersion = GlobalApplication.isDebugVersion(context);
        if (isDebugVersion) {
            Log.d(getClass().getName(),
                "printCalendar fortest (handlePushBundle) --- push:" + bundle.toString());
        }
        String UID = bundle.getString("UID");
        bundle.getString("sound");
        String ALMtype = bundle.getString("ALMTYPE");
        String ALMchannel = bundle.getString("ALMCHN");
        String ALMname = bundle.getString("ALMNAME");
        String DEVname = bundle.getString("DEVNAME");
        String alert = bundle.getString("alert");
        // Both times default to empty, which skips date parsing below when neither is present.
        String ALMTime = bundle.getString("ALMTIME", "");
        String SERVTime = bundle.getString("SRVTIME", "");
        String MessageSource = bundle.getString(MESSAGE_SOURCE);

        if (UID == null
            || ALMtype == null
            || ALMname == null
            || DEVname == null) {
            return true;
        }

        Device device = GlobalAppManager.getInstance().getDeviceByPushUID(UID);
        if (device == null) {
            return true;
        }
        // A visible force-update dialog is hidden, not dismissed, so the push UI can appear;
        // handleUpdateDialog can show the same dialog again later.
        if (mForceUpdateDialog != null && mForceUpdateDialog.isShowing()) {
            mForceUpdateDialog.hide();
        }

        // firmware update push
        if (ALMtype.equals("CM")) {
            String notification = getResources().getString(R.string.update_push_dialog_title);
            // Only users with admin permission on the device are offered the firmware update.
            if (!device.getHasAdminPermission()) {
                return true;
            }
            mPushDialog = new AlertDialog.Builder(this)
                .setTitle(notification)
                .setMessage(ALMname)
                .setPositiveButton(R.string.common_dialog_apply_button,
                    (dialog, which) -> {
                        // Opens the device asynchronously and posts a task through device.post
                        // that starts the update only if the device state is open-succeeded when
                        // the task runs.
                        device.openDeviceAsync();
                        device.post(() -> {
                            BC_DEVICE_STATE_E deviceState = device.getDeviceState();
                            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == deviceState) {
                                device.remoteOnlineUpdateJni(false);
                            }
                        });
                    })
                .setNegativeButton(R.string.common_dialog_cancel_button, null)
                .create();
            mPushDialog.show();
            return true;
        }

        // Resolves the ALMCHN value to channels; a null result shows the error tag and drops the
        // push.
        ArrayList<Channel> pushChannels = device.getPushChannels(ALMchannel);
        if (pushChannels == null) {
            Utility.showErrorTag();
            return true;
        }

        // low battery push
        if ("LP".equals(ALMtype)) {
            if (pushChannels.size() == 0) {
                return true;
            }
            // Foreground pushes show a 3-second snack bar per channel, others a PushLowPowerDialog
            // per channel, so a two-channel push yields two of them.
            boolean isReceiveOnForegound = bundle.getBoolean(RECEIVE_PUSH_ON_FOREGROUND, false);
            for (Channel channel : pushChannels) {
                // show charge tip if battery camera is chargable
                String message;
                if (channel.getIsChargeableCamera()) {
                    message = String.format(
                        Utility.getResString(R.string.
                                low_battery_to_charge_push_dialog_message),
                        DEVname);
                } else {
                    message = String.format(
                        Utility.getResString(R.string.low_battery_push_dialog_message),
                        DEVname);
                }
                if (isReceiveOnForegound) {
                    BCSnackBar.showSnackBarWithoutButton(this, 3.0f, message);
                } else {
                    new PushLowPowerDialog(this, DEVname, message).show();
                }
            }
            return true;
        }

        // For other alarms an empty channel list falls back to the device's first channel with a
        // camera; without one the push is dropped.
        if (pushChannels.size() == 0) {
            Channel channelWithCamera = device.getFirstChannelWithCamera();
            if (channelWithCamera == null) {
                return true;
            }
            pushChannels.add(channelWithCamera);
        }

        boolean isReceiveOnForegound = bundle.getBoolean(RECEIVE_PUSH_ON_FOREGROUND, false);

        // ALMTIME is preferred and parsed with its own zone offset, as the pattern ends in Z.
        // SRVTIME is used only when ALMTIME is empty, has no offset and is read as UTC. A parse
        // failure leaves the date null.
        Date date = null;
        if (!TextUtils.isEmpty(ALMTime)) {
            try {
                SimpleDateFormat formatter =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                date = formatter.parse(ALMTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(SERVTime)) {
            try {
                SimpleDateFormat formatter =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                date = formatter.parse(SERVTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Navigation happens for background pushes and for any push marked as clicked from a
        // message; other foreground pushes fall through to a snack bar.
        if (!isReceiveOnForegound || IS_FROM_CLICK_MESSAGE.equals(MessageSource)) {
            Date finalDate = date;
            mUIHandler.postDelayed(() -> {
                boolean isMultiChannelDevice = device.getChannelCount() > 1
                    && pushChannels.size() > 1;
                long deltaTime = -1;
                if (finalDate != null) {
                    deltaTime = Calendar.getInstance().getTimeInMillis() - finalDate
                        .getTime();
                }
                // Recent means under 120000 ms old. An alarm 90 s old gives deltaTime 90000 and
                // counts as recent; one 5 minutes old gives 300000 and does not. A null date
                // leaves deltaTime at -1, which also counts as recent.
                boolean moreInRecent = deltaTime < 120 * 1000L;
                // A recent alarm goes to PushLiveActivity with all push channels when the device
                // has more than one channel and more than one channel was pushed, for example a
                // 4-channel device alarming on channels 1 and 3.
                if (isMultiChannelDevice && moreInRecent) {
                    clickToSeePush(device, pushChannels);
                    return;
                }
                // Otherwise only the first channel is used; it is marked selected and saved to the
                // database if it was not already.
                Channel channel = pushChannels.get(0);
                if (channel.getIsSelected() != 1) {
                    channel.setIsSelected(1);
                    DBManager.getInstance().updateChannelInfo(channel.getDBChannelInfo());
                }
                try {
                    // A listener that throws is caught so navigation still proceeds.
                    for (GoToAlarmLiveListener l : mGoToAlarmLiveListenerList) {
                        l.onWillGoToPlayerForAlarmLive();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Recent alarms open live view; older ones open playback seeking to the alarm
                // time.
                if (moreInRecent) {
                    goPlayerToHandlePushOnEnter(channel);
                } else {
                    gotoPlayerPbToHandlePushOnEnter(channel, finalDate);
                }
            }, 400);
            return true;
        }

        // Foreground pushes without alert text get a message built from ALMNAME and DEVNAME.
        if (TextUtils.isEmpty(alert)) {
            alert = String.format(getResources().getString(R.string.alarm_push_dialog_message),
                ALMname, DEVname);
        }
        Log.d("BaseActivity", "handlePushBundle: showPushSnackBar");
        // ALMTYPE TEST shows a snack bar with no action; any other type gets a button to view the
        // alarm.
        if (ALMtype.equals("TEST")) {
            showPushTestSnackBar(device, pushChannels, alert);
        } else {
            showPushSnackBar(device, pushChannels, alert);
        }
        return true;
    }

    /**
     * Overridable; the default shows a 5-second snack bar whose button notifies the alarm-live
     * listeners, opens PushLiveActivity for the channels and finishes this activity if
     * shouldFinishAfterHandlePush() is true.
     */
    protected void showPushSnackBar(Device device, ArrayList<Channel> pushChannels, String alert) {
        BCSnackBar.showSnackBarWithButton(this, 5.0f, alert,
            new BCSnackBar.onToastClickedDelegate() {
                @Override
                public void onClicked() {
                    if (pushChannels == null || pushChannels.size() == 0) {
                        return;
                    }
                    try {
                        for (GoToAlarmLiveListener l : mGoToAlarmLiveListenerList) {
                            l.onWillGoToPlayerForAlarmLive();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    clickToSeePush(device, pushChannels);
                    if (shouldFinishAfterHandlePush()) {
                        finish();
                    }
                }
            }, R.string.common_view_button, R.drawable.alarm_push_test);
    }

    /**
     * Overridable; the default ignores the device and channels and only shows the message for 5
     * seconds.
     */
    protected void showPushTestSnackBar(Device device, ArrayList<Channel> pushChannels,
        String alert) {
        BCSnackBar.showSnackBarWithoutButton(this, 5.0f, alert,
            R.drawable.alarm_push_test);
    }

    /**
     * Overridable target for recent alarms that are not sent to the multi-channel view; the
     * default opens live view for the channel.
     */
    protected void goPlayerToHandlePushOnEnter(Channel channel) {
        gotoPlayerActivity(channel);
    }

    /**
     * Entry point for pushes from the receiver and from the launch intent. Pushes that PushManager
     * closes because their device no longer exists stop here; the rest are handled now or queued
     * until shouldHandlePush() allows.
     */
    private void handlePushIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (PushManager.closePushIfDeviceNotExisted(intent)) {
            return;
        }
        if (shouldHandlePush()) {
            handlePushBundle(intent.getExtras());
        } else {
            mNotHandlePushEvents.add(intent.getExtras());
        }
    }

    /**
     * Shows the battery-unusual dialog only when the device exists and is under control, the
     * channel reports abnormal battery, the device has ability data or is open, and neither the
     * force-update nor the push dialog is showing. Every path returns true, so a suppressed event
     * is not queued again.
     */
    private boolean handleBatteryExceptionDialog(Channel channel) {
        if (channel == null) {
            Utility.showErrorTag();
            return true;
        }

        Device device = channel.getDevice();
        if (device == null) {
            return true;
        }
        GlobalAppManager gAPMgr = GlobalAppManager.getInstance();
        if (!gAPMgr.isDeviceUnderControl(device)) {
            return true;
        }

        if (!channel.isBatteryAbnormal()) {
            return true;
        }

        if (!device.isHasAbilityData()
            && device.getDeviceState()
            != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
            return true;
        }

        if (mForceUpdateDialog != null && mForceUpdateDialog.isShowing()) {
            return true;
        }

        if (mPushDialog != null && mPushDialog.isShowing()) {
            return true;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
        View screenView =
            LayoutInflater.from(BaseActivity.this).inflate(R.layout.battery_unusual_dialog_layout
                , null);
        // A touch outside the dialog does not close it; the go button dismisses it after starting
        // the battery voltage screen.
        AlertDialog mBatteryErrDialog = builder.setView(screenView).create();
        mBatteryErrDialog.show();
        mBatteryErrDialog.setCanceledOnTouchOutside(false);
        String targetName = channel.getChannelName();
        // IPC devices are named by device name in the message, others by channel name.
        if (device.getIsIPCDevice()) {
            targetName = device.getDeviceName();
        }
        String title = String.format(
            Utility.getResString(R.string.devices_battery_unusal_dialog_message),
            targetName);
        TextView textView = screenView.findViewById(R.id.unusual_text);
        textView.setText(title);
        screenView.findViewById(R.id.go_button).setOnClickListener(goView -> {
            Intent intent = new Intent(BaseActivity.this, BatteryVoltageUnusualActivity.class);
            startActivityForResult(intent, -1);
            mBatteryErrDialog.dismiss();
        });
        return true;
    }

    /**
     * Returns false only when a push dialog is showing, so the caller keeps the update pending; it
     * returns true when there is no new version or after showing a dialog. The force-update dialog
     * cannot be cancelled and is built once per activity; otherwise VersionChecker decides on the
     * optional update dialog.
     */
    private boolean handleUpdateDialog() {
        boolean isHasNewVersion = GlobalApplication.getInstance().getIsHasNewVersionInSettings();
        if (!isHasNewVersion) {
            return true;
        }

        if (mPushDialog != null && mPushDialog.isShowing()) {
            return false;
        }

        if (ProductRelatedInfo.IS_SUPPORT_BULLETIN_AND_FORCE_UPDATE
            && GlobalApplication.getInstance().isShouldForceUpdate()) {
            if (mForceUpdateDialog == null) {
                mForceUpdateDialog = new BCDialogBuilder(this)
                    .setTitle(R.string.common_new_version_available)
                    .setMessage(R.string.update_app_dialog_message)
                    .setPositiveButton(R.string.update_app_dialog_ok,
                        (dialog, which) ->
                            VersionChecker.goToGooglePlay(BaseActivity.this))
                    .setCancelable(false)
                    .create();
                mForceUpdateDialog.setCanceledOnTouchOutside(false);
            }
            if (mPushDialog == null || !mPushDialog.isShowing()) {
                mForceUpdateDialog.show();
            }
            return true;
        }
        VersionChecker.showWhetherUpdateAppDialog(this);
        return true;
    }

    /**
     * Shows one non-cancelable wizard prompt at a time, dropping detections while it is visible.
     * Confirming initialises the device's remote managers and hands a clone to the setup wizard
     * through GlobalAppManager.
     */
    private void handleApDeviceDetected(Object obj) {
        if (obj == null) {
            Log.e(TAG, "(onStateChange) --- obj is null");
            return;
        }
        if (!(obj instanceof Device)) {
            return;
        }

        if (mFindApWifiDeviceDialog != null && mFindApWifiDeviceDialog.isShowing()) {
            return;
        }
        Device hostDevice = (Device) obj;
        String message = String.format(
            Utility.getResString(R.string.setup_wizard_dialog_message),
            hostDevice.getDBDeviceInfo().getDeviceName());
        BCDialogBuilder builder = new BCDialogBuilder(this);
        builder.setTitle(R.string.common_view_settings)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.common_dialog_ok_button,
                (dialog, which) -> {
                    hostDevice.initRemoteManagerOfDeviceAndChannels();
                    GlobalAppManager.getInstance().setEditDevice((Device) hostDevice.clone());
                    Intent intent = new Intent(BaseActivity.this,
                        SetupWizardActivity.class);
                    startActivity(intent);
                });

        mFindApWifiDeviceDialog = builder.create();
        mFindApWifiDeviceDialog.setCanceledOnTouchOutside(false);
        mFindApWifiDeviceDialog.show();
    }

    /**
     * Copies channel ids in pushChannels order into ALARM_CHANNELS_IDS and opens PushLiveActivity;
     * an open AP wizard prompt is dismissed. An empty list still launches with an empty array.
     */
    protected void clickToSeePush(Device targetDevice, ArrayList<Channel> pushChannels) {
        if (targetDevice == null
            || pushChannels == null) {
            Utility.showErrorTag();
            return;
        }

        int channelCount = pushChannels.size();
        int[] channelIds = new int[channelCount];
        for (int i = 0; i < channelCount; i++) {
            channelIds[i] = pushChannels.get(i).getChannelId();
        }
        Intent intent = new Intent(BaseActivity.this, PushLiveActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("DEVICE_ID", targetDevice.getDeviceId());
        bundle.putIntArray("ALARM_CHANNELS_IDS", channelIds);
        intent.putExtras(bundle);
        startActivity(intent);
        if (mFindApWifiDeviceDialog != null && mFindApWifiDeviceDialog.isShowing()) {
            mFindApWifiDeviceDialog.dismiss();
        }
    }

    /**
     * The list is static, so listeners added from one activity are notified by any other; a
     * listener already present is not added twice.
     */
    public void addGoToAlarmLiveListener(GoToAlarmLiveListener listener) {
        if (mGoToAlarmLiveListenerList.contains(listener)) {
            return;
        }
        mGoToAlarmLiveListenerList.add(listener);
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    public void removeGoToAlarmLiveListener(GoToAlarmLiveListener listener) {
        if (!mGoToAlarmLiveListenerList.contains(listener)) {
            return;
        }
        mGoToAlarmLiveListenerList.remove(listener);
    }

    public void setResultHandler(ShareVideoFragment.ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * Replays queued pushes in arrival order, then clears the queue; handlePushBundle does not
     * queue again, so each entry is processed once here.
     */
    private void handleUnhandledPushs() {
        if (!shouldHandlePush()) {
            return;
        }
        for (Bundle bundle : mNotHandlePushEvents) {
            handlePushBundle(bundle);
        }
        mNotHandlePushEvents.clear();
    }

    /**
     * The pending marker is cleared only when handleUpdateDialog reports the update handled, so a
     * showing push dialog leaves it for the next resume.
     */
    private void handleUnhandledUpdateDialog() {
        if (!shouldShowUpdateDialog()) {
            return;
        }
        if (mNotHandleUpdateEvent == null) {
            return;
        }

        if (handleUpdateDialog()) {
            mNotHandleUpdateEvent = null;
        }
    }

    /**
     * Both web view helpers use request code 1131; the three-argument form adds
     * WEB_URL_WITH_LANGUAGE.
     */
    public void gotoWebViewActivity(String webUrl, String titleStr) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("WebViewActivity_URL_KEY", webUrl);
        intent.putExtra("WebViewActivity_TITLE_KEY", titleStr);
        startActivityForResult(intent, 1131);
    }

    public void gotoWebViewActivity(String webUrl, String titleStr, String language) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("WebViewActivity_URL_KEY", webUrl);
        intent.putExtra("WebViewActivity_TITLE_KEY", titleStr);
        intent.putExtra("WEB_URL_WITH_LANGUAGE", language);
        startActivityForResult(intent, 1131);
    }

    public void goToAlbumActivity() {
        Intent intent = new Intent(this, AlbumActivity.class);
        startActivityForResult(intent, 1131);
    }

    protected boolean shouldShowUpdateDialog() {
        return true;
    }

    /**
     * Replays deferred battery events; each Channel is checked again by
     * handleBatteryExceptionDialog, so one whose conditions no longer hold is dropped.
     */
    private void handleUnhandledBatteryErrorDialog() {
        if (!shouldShowBatteryErrorDialog()) {
            return;
        }

        for (Bundle bundle : mNotHandleBatteryEvent) {
            handleBatteryExceptionDialog((Channel) bundle.getParcelable("CHANNEL_OBJ"));
        }
        mNotHandleBatteryEvent.clear();
    }

    /**
     * Replays deferred AP detections by looking each id up again and skipping ids with no current
     * device. handleApDeviceDetected shows only one prompt, so later entries are dropped while the
     * first is visible, and the queue is cleared either way.
     */
    private void handleUnhandledApWizardDialog() {
        if (!shouldShowApWizardDialog()) {
            return;
        }

        for (Bundle bundle : mNotHandleApWizardEvent) {
            int deviceId = bundle.getInt("DEVICE_ID");
            Device device = GlobalAppManager.getInstance().getDeviceByDeviceID(deviceId);
            if (device == null) {
                Utility.showErrorTag();
                continue;
            }
            handleApDeviceDetected(device);
        }
        mNotHandleApWizardEvent.clear();
    }

    /**
     * Treats the launch intent as a push when its extras carry a non-empty ALMTYPE. The intent is
     * cleared with setIntent(null) before handling, so a later onResume does not process the same
     * push again.
     */
    private void parseActivityStartIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        boolean isFromPush = false;
        if (getIntent().getExtras() != null) {
            String type = getIntent().getExtras().getString("ALMTYPE");
            if (!TextUtils.isEmpty(type)) {
                isFromPush = true;
            }
        }
        if (!isFromPush) {
            return;
        }
        setIntent(null);
        handlePushIntent(intent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            int backStackEntryCount = fragmentManager.getBackStackEntryCount();
            if (backStackEntryCount > 0) {
                Fragment topFragment = getCurrentTopFragment();
                if (topFragment == null || !(topFragment instanceof BCFragment)) {
                    Log.e(getClass().getName(), "(onKeyUp) --- topFragment is null");
                    return true;
                }
                boolean result = ((BCFragment) topFragment).onBackPressed();
                if (result) {
                    return true;
                }
            }
            boolean onBottomPageBackPressed = onBottomPageBackPressed();
            if (onBottomPageBackPressed) {
                return true;
            }
            Log.d(getClass().getName(), "onKeyUp: super.onKeyUp(keyCode, event)");
            return super.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    public void reportEvent(String eventNameOfEvent, String eventName) {
        reportEvent(eventNameOfEvent, eventName, null);
    }

    /**
     * Sends a Firebase SELECT_CONTENT event with ITEM_ID "id_" plus eventName, ITEM_NAME eventName
     * and CONTENT_TYPE the category; reportEvent("DarkMode", "showDarkModeEnableTip") logs item id
     * id_showDarkModeEnableTip. Nothing is sent without tracking support, without a tracker or
     * with either name empty. A caller's bundle is changed in place.
     */
    public void reportEvent(String eventNameOfEvent, String eventName, Bundle bundle) {
        if (!GlobalApplication.getInstance().isCurrentClientSupportTrack()) {
            return;
        }
        if (mTracker == null) {
            return;
        }
        if (null == eventName || TextUtils.isEmpty(eventName)) {
            Log.e(getClass().getName(), "(reportEvent) ---null == eventName || TextUtils.isEmpty(eventName)");
            return;
        }
        if (null == eventNameOfEvent || TextUtils.isEmpty(eventNameOfEvent)) {
            Log.e(getClass().getName(), "(reportEvent) --- pageName is null || TextUtils.isEmpty(eventName)");
            return;
        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id_" + eventName);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventName);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, eventNameOfEvent);
        Log.d(getClass().getName(), "fortest (reportEvent) --- mTracker.logEvent");
        mTracker.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Does nothing unless the channel's notify-low-power flag is set; otherwise it shows a
     * 5-second snack bar, with a charging hint for chargeable cameras, and then calls
     * setIsShowLowPower(false).
     */
    private void showLowPowerSnackBar(Channel aimChannel) {
        if (!aimChannel.getIsNotifyLowPower()) {
            return;
        }
        String channelName = aimChannel.getName();
        // show charge tip if battery camera is chargable
        String message;
        if (aimChannel.getIsChargeableCamera()) {
            message = String.format(
                Utility.getResString(R.string.
                    low_battery_to_charge_push_dialog_message), channelName);
        } else {
            message = String.format(
                Utility.getResString(R.string.low_battery_push_dialog_message), channelName);
        }

        BCSnackBar.showSnackBarWithoutButton(this, 5.0f, message);
        aimChannel.setIsShowLowPower(false);
    }

    /**
     * Static registration shared across activities; a listener already present is not added twice.
     */
    public static void addOnBackToDeviceListPageListener(OnBackToDeviceListPageListener listener) {
        if (mOnBackToDeviceListPageListenerList == null) {
            return;
        }
        if (mOnBackToDeviceListPageListenerList.contains(listener)) {
            return;
        }
        mOnBackToDeviceListPageListenerList.add(listener);
    }

    public static void removeOnBackToDeviceListPageListener(OnBackToDeviceListPageListener listener) {
        if (mOnBackToDeviceListPageListenerList == null) {
            return;
        }
        if (!mOnBackToDeviceListPageListenerList.contains(listener)) {
            return;
        }
        mOnBackToDeviceListPageListenerList.remove(listener);
    }
}
