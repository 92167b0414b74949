/*
 * Runs an urgent firmware update for the selected device: it uploads a firmware file already
 * stored on the phone, waits while the device reboots, then checks the device's firmware version.
 * On entry, callGetDataOnEnterPage either shows a final state or calls uploadFileToBoard, which
 * opens the device and starts the transfer. Two subscribed callbacks then drive the screen:
 * progress events move the bar, and the result event leads to onUploadSuccess. onUploadSuccess
 * polls the device once a second until its firmware version matches the target or three minutes
 * pass. Every screen change goes through setUiState, guarded by mUiState, and subscriptions and
 * host-activity flags are released in removeCallbacksOnDestroy.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.WebViewActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.LoadingButton;
import com.android.bc.devicemanager.CheckUpgradeBoardManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.info.AppClient;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.firmwareUpgrade.FirmwareUpgradeProgress;
import com.android.bc.util.DownloadFileTask;
import com.android.bc.util.Utility;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/**
 * Screen that uploads an urgent firmware file to a device and waits for the upgrade to finish; the
 * int constants below are the states that setUiState accepts.
 */
public class UrgentUploadUpgradeFragment extends BaseRemoteLoadFragment {
    public static final int DOWNLOADING = 0;
    public static final int DOWNLOAD_FAILED = 1;
    public static final int UPLOADING = 2;
    public static final int UPLOAD_FAILED = 3;
    public static final int UPGRADING = 4;
    public static final int UPGRADE_SUCCESS = 5;
    public static final int LATEST_VERSION = 6;
    public static final int LOW_POWER = 7;
    public static final int UPGRADE_FAILED = 8;
    /**
     * Starts at -1, which matches no state constant, so the first setUiState call always applies
     * its layout.
     */
    private int mUiState = -1;

    /**
     * Interval in milliseconds between polls of the rebooting device; TRY_TO_LOGIN_TIME /
     * LOOP_LOGIN_TIME = 180000 / 1000 = 180 polls before giving up.
     */
    public static final int LOOP_LOGIN_TIME = 1000;
    // The total time is 3 minutes(180s = 180*1000ms)
    public static final int TRY_TO_LOGIN_TIME = 180 * LOOP_LOGIN_TIME;

    /**
     * Each callback is created once and reused across retries, so the unsubscribe calls in
     * removeCallbacksOnDestroy remove the same instances that were subscribed.
     */
    private ICallbackDelegate mUploadProgressCallback;
    private ICallbackDelegate mUploadResultCallback;

    private ICallbackDelegate mGetVerCallback;

    private View mCardKeepPower;
    private View mTv3Minutes;
    private TextView mStateTv;
    private ImageView mUpgradeStateImg;
    private TextView mStayForegroundTv;
    private ProgressBar mProgress;
    private LoadingButton mRetryBtn;
    private View mHolder;
    private TextView mPageTv;
    private AlertDialog mExitDialog;

    private String mTextState;
    private String mUrgentUpdateTargetVersion = "";
    private String mOldFwVer = "";

    /**
     * Number of poll ticks run by mOpenDeviceRunnable since the upload finished; it is never
     * reset, so a timeout ends the wait for good.
     */
    private int mLoopCount;
    /**
     * When true, back() finishes the whole activity even after a successful upgrade, instead of
     * returning to the previous fragment.
     */
    private boolean backFinish;
    /**
     * Created lazily in onUploadSuccess; it re-posts itself every LOOP_LOGIN_TIME ms until the
     * version check decides or the poll limit is hit.
     */
    Runnable mOpenDeviceRunnable;

    private DownloadFileTask mDownloadUtil;

    /**
     * Countdown shown after the upgrade ends; mSecondsLeft starts at 3 and is decremented on each
     * run.
     */
    private Runnable mThreeSecondsRunnable;
    private ViewGroup mUpgradeCard;
    private int mSecondsLeft = 3;

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.firmware_upgrade_layout;
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.common_view_upgrade_button;
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    /**
     * Binds the views and turns off the host activity's urgent-update dialog while this page is
     * open; removeCallbacksOnDestroy turns it back on.
     */
    @Override
    protected void findContainerChildViews() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setAllowShowUrgentUpdateDialog(false);
        }
        View view = getView();
        mTv3Minutes = view.findViewById(R.id.current_3_minutes);
        mHolder = view.findViewById(R.id.v_holder);
        mStateTv =  view.findViewById(R.id.current_state);
        mRetryBtn = view.findViewById(R.id.btn_retry);
        mProgress = view.findViewById(R.id.progress_bar);
        mRetryBtn.setText(R.string.common_dialog_retry_button);
        mUpgradeStateImg = view.findViewById(R.id.upgrade_state_img);
        mStayForegroundTv = view.findViewById(R.id.user_tip_tv);
        mUpgradeCard = view.findViewById(R.id.upgrade_card);
        mPageTv = view.findViewById(R.id.tv_page);
        mCardKeepPower = view.findViewById(R.id.card_keep_power);

        // The icon is hidden for battery devices and shown otherwise; nothing changes when no
        // device is selected.
        if (null != mSelGlobalDevice) {
            view.findViewById(R.id.im_icon).setVisibility(mSelGlobalDevice.isBatteryDevice() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    /**
     * Keeps the screen on while the page is visible so the phone does not sleep during a long
     * upload or reboot; onFragmentInVisible clears the flag.
     */
    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();

        if (null != getActivity()){
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();

        if (null != getActivity()){
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        mBCNavigationBar.setLeftClickListener(v -> onBackPressed());
    }

    /**
     * Always consumes the back event, but leaves the page only when no transfer or upgrade is
     * running (not DOWNLOADING, UPLOADING or UPGRADING). back(false) always finishes the activity.
     */
    @Override
    public boolean onBackPressed() {
        if (mUiState != DOWNLOADING && mUiState != UPLOADING && mUiState != UPGRADING) {
            back(false);
        }
        return true;
    }

    @Override
    public void onWillGoToPlayerForAlarmLive(){
        if (null != mExitDialog && mExitDialog.isShowing()) {
            mExitDialog.dismiss();
        }
        super.onWillGoToPlayerForAlarmLive();
    }

    @Override
    protected void refreshDataAndItems() {

    }

    /**
     * Chooses the first state: with no selected device it does nothing; an empty stored file path
     * means no urgent update is pending; a low, uncharged battery on the first sorted channel
     * blocks the upgrade; otherwise the upload starts.
     */
    @Override
    protected void callGetDataOnEnterPage() {
        setLoadMode(1);
        if (mSelGlobalDevice == null) {
            return;
        }
        // The target version and the current version are captured before the upload, because
        // onUploadSuccess clears the device's cached version and needs these copies to compare and
        // report.
        mUrgentUpdateTargetVersion = mSelGlobalDevice.urgentUpdateTargetVersion;
        mOldFwVer = mSelGlobalDevice.getFirmwareVer();
        final String urgentUploadUpdateFilePath = mSelGlobalDevice.getUrgentUploadUpdateFilePath();
        Log.d(getClass().getName(), "fortest (callGetDataOnEnterPage) --- urgentUploadUpdateFileName " + urgentUploadUpdateFilePath
                + "; mOldFwVer = " + mOldFwVer + "; mUrgentUpdateTargetVersion = " + mUrgentUpdateTargetVersion);
        if (TextUtils.isEmpty(urgentUploadUpdateFilePath)) {
            setUiState(LATEST_VERSION);
            return;
        }
        // Only the first channel in sorted order is checked, and only when the device has at least
        // one channel.
        boolean isLowPower = mSelGlobalDevice.getChannelCount() > 0 && mSelGlobalDevice.getChannelAtIndexSorted(0).isLowPowerNotCharging();
        if (isLowPower) {
            setUiState(LOW_POWER);
            return;
        }
        uploadFileToBoard(urgentUploadUpdateFilePath);

    }

    /**
     * Single place that maps a state to the view setup, including whether the back button is
     * shown. Repeated calls with the current state return at once, so frequent progress events
     * that pass UPLOADING again cost nothing.
     */
    protected void setUiState(int state) {
        if (mUiState == state) {
            return;
        }
        mUiState = state;
        mStayForegroundTv.setGravity(mUiState == UPGRADING ? Gravity.CENTER : Gravity.START);
        mTv3Minutes.setVisibility(mUiState == UPGRADING ? View.VISIBLE : View.GONE);
        // The spacer view shows only for the three failure states and UPGRADING.
        mHolder.setVisibility(mUiState == DOWNLOAD_FAILED || mUiState == UPGRADE_FAILED || mUiState == UPLOAD_FAILED || mUiState == UPGRADING ? View.VISIBLE : View.GONE);
        switch (mUiState) {
            case DOWNLOADING:
                setIsCanBack(false);
                mStateTv.setText(R.string.common_view_downloading);
                // The step label reads "1/2" while uploading and "2/2" while upgrading. LOW_POWER
                // and LATEST_VERSION hide it completely.
                mPageTv.setText("1/3");
                mStateTv.setVisibility(View.VISIBLE);
                mTextState = Utility.getResString(R.string.common_view_downloading);
                mProgress.setVisibility(View.VISIBLE);
                mRetryBtn.setVisibility(View.GONE);
                mUpgradeStateImg.setImageResource(Utility.getIsNightMode() ? R.drawable.upgrade_file_upgrade_downloads_d : R.drawable.upgrade_file_upgrade_downloads);
                mStayForegroundTv.setVisibility(View.VISIBLE);
                mCardKeepPower.setVisibility(View.VISIBLE);
                break;

            case DOWNLOAD_FAILED:
                setIsCanBack(true);
                mStateTv.setText(R.string.common_view_download_failed);
                mPageTv.setText("1/3");
                mStateTv.setVisibility(View.VISIBLE);
                mRetryBtn.setVisibility(View.VISIBLE);
                mTextState = Utility.getResString(R.string.common_view_download_failed);
                mProgress.setVisibility(View.GONE);
                mUpgradeStateImg.setImageResource(Utility.getIsNightMode() ? R.drawable.upgrade_file_upgrade_fail_d : R.drawable.upgrade_file_upgrade_fail);
                mStayForegroundTv.setVisibility(View.GONE);
                mCardKeepPower.setVisibility(View.GONE);
                break;

            case LOW_POWER:
                setIsCanBack(true);

                mStateTv.setText(R.string.update_config_page_low_battery_upgrade_dialog_message);
                mStateTv.setVisibility(View.VISIBLE);
                mRetryBtn.setVisibility(View.GONE);
                mTextState = Utility.getResString(R.string.update_config_page_low_battery_upgrade_dialog_message);
                mProgress.setVisibility(View.GONE);
                mUpgradeStateImg.setImageResource(Utility.getIsNightMode() ? R.drawable.upgrade_file_low_power_d : R.drawable.upgrade_file_low_power);
                mStayForegroundTv.setVisibility(View.GONE);
                mCardKeepPower.setVisibility(View.GONE);
                mPageTv.setVisibility(View.GONE);
                break;

            case UPLOADING:
                setIsCanBack(false);
                mStateTv.setText(R.string.common_view_uploading);
                mPageTv.setText("1/2");
                mStateTv.setVisibility(View.VISIBLE);
                mRetryBtn.setVisibility(View.GONE);
                mTextState = Utility.getResString(R.string.common_view_uploading);
                mProgress.setVisibility(View.VISIBLE);
                mUpgradeStateImg.setImageResource(Utility.getIsNightMode() ? R.drawable.upgrade_file_upgrade_upload_d :R.drawable.upgrade_file_upgrade_upload);
                mStayForegroundTv.setVisibility(View.VISIBLE);
                mCardKeepPower.setVisibility(View.VISIBLE);
                break;
            case UPLOAD_FAILED:
                setIsCanBack(true);
                mStateTv.setText(R.string.common_view_upload_failed);
                mStateTv.setVisibility(View.VISIBLE);
                mRetryBtn.setVisibility(View.VISIBLE);
                mTextState = Utility.getResString(R.string.common_view_upload_failed);
                mProgress.setVisibility(View.GONE);
                mUpgradeStateImg.setImageResource(Utility.getIsNightMode() ? R.drawable.upgrade_file_upgrade_fail_d : R.drawable.upgrade_file_upgrade_fail);
                mStayForegroundTv.setVisibility(View.GONE);
                mCardKeepPower.setVisibility(View.GONE);
                break;
            case UPGRADE_FAILED:
                setIsCanBack(true);
                mStateTv.setText(R.string.common_operate_failed);
                mStateTv.setVisibility(View.VISIBLE);
                mRetryBtn.setVisibility(View.GONE);
                mTextState = Utility.getResString(R.string.common_operate_failed);
                mProgress.setVisibility(View.GONE);
                mUpgradeStateImg.setImageResource(Utility.getIsNightMode() ? R.drawable.upgrade_file_upgrade_fail_d : R.drawable.upgrade_file_upgrade_fail);
                mStayForegroundTv.setVisibility(View.GONE);
                mCardKeepPower.setVisibility(View.VISIBLE);
                break;
            case UPGRADING:
                setIsCanBack(false);
                mStateTv.setText(R.string.common_view_upgrading);
                mPageTv.setText("2/2");
                mStateTv.setVisibility(View.VISIBLE);
                mRetryBtn.setVisibility(View.GONE);
                mTextState = Utility.getResString(R.string.common_view_upgrading);
                mProgress.setVisibility(View.GONE);
                mUpgradeStateImg.setImageResource(Utility.getIsNightMode() ? R.drawable.upgrade_file_upgrade_d : R.drawable.upgrade_file_upgrade);
                mStayForegroundTv.setVisibility(View.VISIBLE);
                mCardKeepPower.setVisibility(View.VISIBLE);
                break;
            // Here the retry button is reused as a Done button that calls back(true), replacing
            // the retry listener set by onUploadFailed.
            case UPGRADE_SUCCESS:
                setIsCanBack(true);
                mStateTv.setText(R.string.common_view_upgrade_complete);
                mStateTv.setVisibility(View.VISIBLE);
                mStateTv.setGravity(Gravity.CENTER);
                mRetryBtn.setVisibility(View.VISIBLE);
                mRetryBtn.setText(R.string.common_dialog_done_button);
                mRetryBtn.setOnClickListener(v -> back(true));
                mProgress.setVisibility(View.GONE);
                mTextState = Utility.getResString(R.string.common_view_upgrade_complete);
                mUpgradeStateImg.setImageResource(Utility.getIsNightMode() ? R.drawable.upgrade_file_upgrade_d : R.drawable.fw_upgrade_img);
                mStayForegroundTv.setVisibility(View.VISIBLE);
                mCardKeepPower.setVisibility(View.GONE);
                break;
            case LATEST_VERSION:
                setIsCanBack(true);
                mStateTv.setText(R.string.common_most_current_version);
                mStateTv.setVisibility(View.VISIBLE);
                mRetryBtn.setVisibility(View.GONE);
                mTextState = Utility.getResString(R.string.common_most_current_version);
                mProgress.setVisibility(View.GONE);
                mUpgradeStateImg.setImageResource(Utility.getIsNightMode() ? R.drawable.fw_upgrade_img_d : R.drawable.fw_upgrade_img);
                mStayForegroundTv.setVisibility(View.GONE);
                mCardKeepPower.setVisibility(View.GONE);
                mPageTv.setVisibility(View.GONE);
                break;
            default:
        }

    }

    /**
     * Hides the navigation bar's left button while an operation must not be interrupted. This
     * matches the check in onBackPressed.
     */
    private void setIsCanBack(boolean isCan){
        mBCNavigationBar.getLeftButton().setVisibility(isCan ? View.VISIBLE : View.GONE);
    }

    /**
     * Resets the bar, shows UPLOADING, then opens the device asynchronously. Only after the open
     * succeeds does it start the firmware transfer and subscribe to the result and progress
     * commands. Any open error or a wrong password leads to the UPLOAD_FAILED state.
     */
    private void uploadFileToBoard(final String fileName) {
        setProgressUi(0);
        setUiState(UPLOADING);
        mProgress.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.downloaddialog_progressbar));
        mSelGlobalDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                // The device callback may arrive after the fragment has been detached; in that
                // case no upload is started.
                if (!isAdded()) {
                    return;
                }
                File file = new File(fileName);
                // The file length is passed with the path; a failed response code ends in
                // UPLOAD_FAILED, and no subscription is made.
                if (BC_RSP_CODE.isFailedNoCallback(mSelGlobalDevice.firmwareUpdateJni(fileName, file.length()))) {
                    onUploadFailed();
                    return;
                }
                // Subscriptions are made only after the transfer has started, so result and
                // progress events are tied to this upload attempt.
                ifNullThenCreateUploadResultCallback();
                CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_UPGRADE, mSelGlobalDevice, mUploadResultCallback, true, -1);
                ifNullThenCreateUploadProgressCallback();
                CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_UPGRADE_PROGRESS, mSelGlobalDevice, mUploadProgressCallback, false, -1);
            }

            @Override
            public void onError(int errorCode) {
                onUploadFailed();
            }

            @Override
            public void onWrongPassword() {
                onUploadFailed();
                showFailed(R.string.common_password_error);
            }
        });
    }

    //Create an upload result
    private void ifNullThenCreateUploadResultCallback() {
        // A non-OK result means the device rejected or failed the upgrade and goes to
        // onUpgradeFailed; an OK result starts the reboot wait in onUploadSuccess.
        if (mUploadResultCallback == null) {
            mUploadResultCallback = (o, rspCode, args) -> {
                if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                    onUpgradeFailed();
                    return;
                }
                Log.d(getClass().getName(), "fortest (successCallback) --- mUploadResultCallback");
                onUploadSuccess();
            };
        }
    }

    /**
     * Posted to the UI handler because it is reached from device callbacks. The retry listener
     * reads the file path from the device again when the button is clicked.
     */
    private void onUploadFailed() {
        mUIHandler.post(() -> {
            setUiState(UPLOAD_FAILED);
            mRetryBtn.setOnClickListener(v -> {
                uploadFileToBoard(mSelGlobalDevice.getUrgentUploadUpdateFilePath());
            });
        });
    }

    /**
     * Shows UPGRADE_FAILED with a help link built into the state text. It does nothing at all
     * unless AppClient.getIsReolinkClient() returns true, so otherwise the screen keeps its
     * current state.
     */
    private void onUpgradeFailed() {
        if (!AppClient.getIsReolinkClient()) {
            return;
        }
        mUIHandler.post(() -> {
            setUiState(UPGRADE_FAILED);
            String helpText = Utility.getResString(R.string.common_view_help);
            String text = String.format(Utility.getResString(R.string.update_config_page_upgrade_failed), helpText);
            Utility.buildLinkTextView(mStateTv, text, helpText, R.color.common_blue_text,
                    v -> {
                        Intent i = new Intent(getActivity(), WebViewActivity.class);
                        i.putExtra("WebViewActivity_URL_KEY", "");
                        i.putExtra("WebViewActivity_TITLE_KEY", Utility.getResString(R.string.common_view_help));
                        startActivity(i);
                    });
        });
    }

    /**
     * Ignores non-OK events and events whose source is not the selected device; the progress
     * itself is read from the device's firmwareUpgradeProgress field, not from the callback
     * arguments.
     */
    private void ifNullThenCreateUploadProgressCallback() {
        if (mUploadProgressCallback == null) {
            mUploadProgressCallback = (o, bcRspCode, objects) -> {
                if (BC_RSP_CODE.E_BC_RSP_OK != bcRspCode) {
                    return;
                }
                Log.d(getClass().getName(), "fortest (successCallback) --- mUploadProgressCallback");
                if (o == mSelGlobalDevice && null != mSelGlobalDevice.firmwareUpgradeProgress) {
                    onUploadProgressUpdated(mSelGlobalDevice.firmwareUpgradeProgress);
                }
            };
        }
    }

    /**
     * Updates only when totalSize is positive and currentSize does not exceed it, so a zero total
     * never causes a division. Example: currentSize 512 and totalSize 2048 give (int)(51200 /
     * 2048.0) = 25%.
     */
    private void onUploadProgressUpdated(FirmwareUpgradeProgress firmwareUpgradeProgress) {
        if (firmwareUpgradeProgress == null) {
            Log.e(getClass().getName(),"(onUploadProgressUpdated) ---firmwareUpgradeProgress is null");
            return;
        }

        if ((firmwareUpgradeProgress.totalSize > 0) && (firmwareUpgradeProgress.currentSize <= firmwareUpgradeProgress.totalSize)) {
            int percent = (int) (firmwareUpgradeProgress.currentSize * 100 / (firmwareUpgradeProgress.totalSize * 1.f));
            Log.d(getClass().getName(), "fortest (onUploadProgressUpdated) --- percent = " + percent
                    + "; firmwareUpgradeProgress.currentSize = " + firmwareUpgradeProgress.currentSize
                    + ";  firmwareUpgradeProgress.totalSize = " + firmwareUpgradeProgress.totalSize);
            // Passing UPLOADING again costs nothing if that state is already shown, and it brings
            // back the uploading layout if the state had changed.
            setUiState(UPLOADING);
            setProgressUi(percent);
        }
    }

    /**
     * Appends the percent to mTextState, the label stored by the last setUiState, e.g. "Uploading
     * 25%".
     */
    private void setProgressUi(int percent) {
        mStateTv.setText(mTextState + " " + percent + "%");
        mProgress.setProgress(percent);
    }


    /**
     * Entered when the device confirms the upload. It switches to UPGRADING, stops the host from
     * showing its own upgrade-failed dialog, stores the current firmware version for later
     * comparison, and starts polling the device as it reboots.
     */
    private void onUploadSuccess() {
        setProgressUi(0);
        setUiState(UPGRADING);
        setIsAllowShowUpgradeFailedDialog(false);
        mSelGlobalDevice.saveFwVersionBeforeUpgradeForCompare(mSelGlobalDevice.getFirmwareVer());
        // The server report is sent only when both the old version and the target version are
        // known.
        if (!TextUtils.isEmpty(mOldFwVer) && !TextUtils.isEmpty(mUrgentUpdateTargetVersion)) {
            CheckUpgradeBoardManager.getInstance().reportToServerUpgradeSuccess(mSelGlobalDevice.getDeviceUid(),mOldFwVer, mUrgentUpdateTargetVersion, Calendar.getInstance().getTimeInMillis());
        }
        // Clearing the cached version makes sure any non-empty version read later comes from the
        // rebooted device, not from before the upgrade.
        if (mSelGlobalDevice.getDeviceRemoteManager().getSystemInfo() != null) {
            mSelGlobalDevice.getDeviceRemoteManager().getSystemInfo().setFwVer("");
        }
        if (mOpenDeviceRunnable == null) {
            mOpenDeviceRunnable = () -> {
                if (null == mSelGlobalDevice){
                    Utility.showErrorTag();
                    return;
                }
                // Once the device is open again, a version query is posted to the device, and the
                // cached value is read on this tick. That value stays empty until a reply has
                // updated it, so a later tick usually does the comparison.
                if (mSelGlobalDevice.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                    mSelGlobalDevice.post(() -> mSelGlobalDevice.remoteGetSystemVersionJni());
                    String newFw = "";
                    if (null != mSelGlobalDevice.getDeviceRemoteManager().getSystemInfo()) {
                        newFw = mSelGlobalDevice.getDeviceRemoteManager().getSystemInfo().getFwVer();
                        Log.d(getClass().getName(),"fortest11 (uploadFileToBoard) --- mUrgentUpdateTargetVersion = " + mUrgentUpdateTargetVersion +";" +
                                " newFw = " + newFw);
                    }
                    // A version equal to the target counts as success; a different non-empty
                    // version counts as failure. Either way the loop stops. If the target is
                    // empty, no comparison is made and polling continues until the timeout.
                    if (!TextUtils.isEmpty(newFw) && !TextUtils.isEmpty(mUrgentUpdateTargetVersion)) {
                        if (TextUtils.equals(newFw, mUrgentUpdateTargetVersion)) {
                            onUpgradeSuccess(true);
                        } else {
                            onUpgradeFailed();
                        }
                        return;
                    }
                }

                // Reopening is tried on ticks 0, 10, 20 and so on, so at most one open request is
                // started every 10 seconds.
                if (mLoopCount % 10 == 0) {
                    mSelGlobalDevice.post(() -> {
                        Log.d(getClass().getName(),"fortest (run) ---openDevice " + mLoopCount % 10);
                        mSelGlobalDevice.openDevice();
                    });
                }
                mLoopCount++;

                // Progress as a percent of the 180 ticks, used only to choose the dot animation.
                // Example: mLoopCount 9 gives 900 / 180 = 5, and 5 % 3 = 2 gives "..".
                int remain = 100 * mLoopCount / (TRY_TO_LOGIN_TIME / LOOP_LOGIN_TIME);
                int flag = remain % 3;
                String percent = "";
                if (flag == 0) {
                    percent = "...";
                } else if (flag == 1) {
                    percent = ".";
                } else {
                    percent = "..";
                }
                mStateTv.setText(String.format("%s%s", Utility.getResString(R.string.common_view_upgrading), percent));
                // After 180 ticks (about three minutes) with no decision, the page finishes
                // through onUpgradeSuccess(false), which shows the completed layout and then a
                // connection-failed toast.
                if (mLoopCount >= (TRY_TO_LOGIN_TIME / LOOP_LOGIN_TIME)) {
                    onUpgradeSuccess(false);
                    return;
                }
                mUIHandler.postDelayed(mOpenDeviceRunnable, LOOP_LOGIN_TIME);
            };
        }
        mUIHandler.post(mOpenDeviceRunnable);
    }


    /**
     * Shows UPGRADE_SUCCESS in both cases. It then clears the device's stored urgent file path and
     * availability flag and records the path so the update is ignored from now on. isSuccess only
     * affects how the page is left after the countdown.
     */
    private void onUpgradeSuccess(boolean isSuccess) {
        setUiState(UPGRADE_SUCCESS);
        if (null != mSelGlobalDevice) {
            String fileName = mSelGlobalDevice.getUrgentUploadUpdateFilePath();
            mSelGlobalDevice.saveUrgentUploadUpdateFilePath("", true);
            mSelGlobalDevice.isUrgentUpdateAvailable = false;
            Log.d(getClass().getName(), "fortestupgrade " + "(onUpgradeSuccess) --- mSelGlobalDevice.saveIgnoreUrgentUploadUpdateFilePathDb(fileName); check fileName repeat");
            mSelGlobalDevice.saveIgnoreUrgentUploadUpdateFilePathDb(fileName);
            // The path is read before it is cleared, so the ignore record and the file deletion
            // still get the old path.
            CheckUpgradeBoardManager.getInstance().deleteUrgentUploadFileIfUseless(fileName);
        }
        // Displays "3 s", "2 s" and "1 s" at one-second steps. When mSecondsLeft reaches 0 after
        // the third display, it calls back(isSuccess) instead of posting again.
        mThreeSecondsRunnable = () -> {
            mStayForegroundTv.setText(String.format(Locale.US, "%d s", mSecondsLeft--));
            if (mSecondsLeft != 0) {
                mUIHandler.postDelayed(mThreeSecondsRunnable, 1000);
            } else {
                back(isSuccess);
                if (!isSuccess) {
                    Utility.showToast(R.string.common_camera_connection_failed_tip, Toast.LENGTH_LONG);
                }
            }

        };
        mUIHandler.post(mThreeSecondsRunnable);

    }

    /**
     * Returns to the previous fragment only after a successful upgrade when backFinish is false.
     * In all other cases it finishes the hosting activity, if the fragment is still attached.
     */
    private void back(boolean isSuccess) {
        if (!backFinish && isSuccess) {
            //正常情况返回上一页
            backToLastFragment();
        } else {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }


    /**
     * Undoes what the page changed when it opened: it allows the host's upgrade-failed and
     * urgent-update dialogs again, drops both command subscriptions, and cancels any download
     * task.
     */
    @Override
    protected void removeCallbacksOnDestroy() {
        setIsAllowShowUpgradeFailedDialog(true);
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setAllowShowUrgentUpdateDialog(true);
        }
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mUploadProgressCallback);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mUploadResultCallback);
        cancelDownloadTask();
    }

    private void cancelDownloadTask() {
        if (null != mDownloadUtil) {
            mDownloadUtil.cancelTask();
        }
    }

    /**
     * Has no effect when the host is not a BaseActivity.
     */
    private void setIsAllowShowUpgradeFailedDialog(boolean isAllowShowUpgradeFailed) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setAllowShowUpgradeFailed(isAllowShowUpgradeFailed);
        }
    }

    /**
     * Set by the host before leaving, so that back() finishes the activity instead of popping this
     * fragment.
     */
    public void setBackFinish(boolean backFinish){
        this.backFinish = backFinish;
    }

    public boolean getBackFinish(){
        return backFinish;
    }
}
