/*
 * Runs a three-step firmware upgrade page: it downloads a firmware file to local storage, uploads
 * it to the selected device, then polls until the device reports the upgrade or three minutes
 * pass. Control enters at callGetDataOnEnterPage; the download listener hands the saved path to
 * uploadFileToBoard, whose upgrade-result subscription calls onUploadSuccess, which posts
 * OpenDeviceRunnable on mUIHandler to poll once per second. Every visible change goes through
 * setUiState, keyed by the int state constants and the shared mUiState field, and setProgressUi
 * appends a percent to the text it caches in mTextState. Subclasses supply the file location,
 * download URL, success check and the finish and exit actions.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.LoadingButton;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.firmwareUpgrade.FirmwareUpgradeProgress;
import com.android.bc.util.DownloadFileTask;
import com.android.bc.util.Utility;

import java.io.File;
import java.util.Locale;

/**
 * Abstract page; each subclass decides where the file is stored, what counts as a finished upgrade
 * and what happens on finish or exit.
 */
public abstract class UploadUpgradeFragment extends BaseRemoteLoadFragment {

    private static final String TAG = "UploadUpgradeFragment";

    /**
     * Delay between polls in OpenDeviceRunnable, in milliseconds.
     */
    private static final int LOOP_LOGIN_TIME = 1000;
    /**
     * Total polling budget; divided by LOOP_LOGIN_TIME it gives 180000 / 1000 = 180 polls before
     * giving up.
     */
    private static final int TRY_TO_LOGIN_TIME = 180000;

    /**
     * Page states passed to setUiState; the page label shows 1/3 for the download states, 2/3 for
     * upload and 3/3 for upgrading.
     */
    private static final int DOWNLOADING = 0;
    private static final int DOWNLOAD_FAILED = 1;
    private static final int UPLOADING = 2;
    private static final int UPLOAD_FAILED = 3;
    private static final int UPGRADING = 4;
    private static final int UPGRADE_SUCCESS = 5;
    private static final int LATEST_VERSION = 6;
    private static final int LOW_POWER = 7;
    private static final int UPGRADE_FAILED = 8;

    private View mTv3Minutes;
    protected TextView mStateTv;
    private TextView mPageTv;
    private LoadingButton mRetryBtn;
    private ProgressBar mProgress;
    private View mHolder;
    private ImageView mUpgradeStateImg;
    private TextView mStayForegroundTv;

    private View mCardKeepPower;

    private AlertDialog mExitDialog;
    /**
     * Starts at -1, which matches no state, so the first setUiState call always passes its
     * early-return check.
     */
    private int mUiState = -1;
    /**
     * Counts polls of OpenDeviceRunnable; it drives the reopen interval, the dot animation and the
     * 180-poll limit.
     */
    private int mLoopCount;
    private DownloadFileTask mDownloadUtil;
    /**
     * Text of the current state, kept so setProgressUi can rebuild the label with a percent
     * appended.
     */
    private String mTextState;
    /**
     * Countdown value shown after the upgrade ends; the countdown runnable decrements it once per
     * run.
     */
    private int mSecondsLeft = 3;
    private Runnable mThreeSecondsRunnable;
    private ICallbackDelegate mUploadProgressCallback;
    private ICallbackDelegate mUploadResultCallback;
    OpenDeviceRunnable mOpenDeviceRunnable;

    @Override
    protected void findContainerChildViews() {
        // Urgent-update dialogs are turned off while this page is open; removeCallbacksOnDestroy
        // turns them back on.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setAllowShowUrgentUpdateDialog(false);
        }

        View containerView = getView();
        mTv3Minutes = containerView.findViewById(R.id.current_3_minutes);
        mHolder = containerView.findViewById(R.id.v_holder);
        mStateTv = containerView.findViewById(R.id.current_state);
        mRetryBtn = containerView.findViewById(R.id.btn_retry);
        mProgress = containerView.findViewById(R.id.progress_bar);

        mRetryBtn.setText(R.string.common_dialog_retry_button);
        mUpgradeStateImg = containerView.findViewById(R.id.upgrade_state_img);
        mStayForegroundTv = containerView.findViewById(R.id.user_tip_tv);

        mBCNavigationBar.setTitle(R.string.common_view_upgrade_button);

        mPageTv = containerView.findViewById(R.id.tv_page);
        mCardKeepPower = containerView.findViewById(R.id.card_keep_power);

        // The icon is shown only for devices that are not battery powered.
        if (null != mSelGlobalDevice) {
            containerView.findViewById(R.id.im_icon)
                    .setVisibility(
                            mSelGlobalDevice.isBatteryDevice()
                            ? View.GONE
                            : View.VISIBLE
                    );
        }

    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        if (null != getActivity()) {
            // Keeps the screen on while the page is visible, and onFragmentInVisible clears the
            // flag again.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        if (null != getActivity()) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        // The navigation back arrow goes through onBackPressed, so it gets the same blocking and
        // confirmation rules as the system back key.
        mBCNavigationBar.setLeftClickListener(v -> onBackPressed());
    }

    @Override
    protected void callGetDataOnEnterPage() {
        setLoadMode(1);
        String urlToDownload = getUrlToDownload(mSelGlobalDevice);
        // With no device or an empty download URL there is nothing to fetch, so the page shows the
        // latest-version state.
        if (null == mSelGlobalDevice
                || TextUtils.isEmpty(urlToDownload)) {
            setUiState(LATEST_VERSION);
        } else {
            // Only the first channel in sorted order is checked; a device with no channels counts
            // as not low on power and the download starts.
            boolean lowPowerNotCharging =
                    mSelGlobalDevice.getChannelCount() > 0
                            && mSelGlobalDevice.getChannelAtIndexSorted(0).isLowPowerNotCharging();
            if (lowPowerNotCharging) {
                setUiState(LOW_POWER);
            } else {
                startDownloading();
            }
        }
    }

    private void startDownloading() {
        // The state is set before setProgressUi(0) so mTextState already holds the downloading
        // text when " 0%" is appended.
        setUiState(DOWNLOADING);
        setProgressUi(0);

        String fileName = getFileNameOnly(mSelGlobalDevice);
        String urlToDownload = getUrlToDownload(mSelGlobalDevice);
        String filePath = getFileDir(mSelGlobalDevice);

        File file = new File(filePath, fileName);
        // Any earlier file with the same name is deleted so the download writes a fresh copy.
        if (file.exists()) {
            file.delete();
        }

        getDownloadUtil().download(urlToDownload, filePath, fileName,
                new DownloadFileTask.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(String file) {
                        // The path reported by the download becomes the file that is uploaded to
                        // the device.
                        uploadFileToBoard(file);
                    }

                    @Override
                    public void onDownloading(int progress) {
                        setProgressUi(progress);
                    }

                    @Override
                    public void onDownloadFailed(String errorMsg) {
                        handleDownloadFailed();
                    }
                });
    }

    /**
     * Creates the task once and reuses it, so cancelDownloadTask can reach the same instance on
     * destroy.
     */
    private DownloadFileTask getDownloadUtil() {
        if (mDownloadUtil == null) {
            mDownloadUtil = new DownloadFileTask();
        }
        return mDownloadUtil;
    }

    private void handleDownloadFailed() {
        setUiState(DOWNLOAD_FAILED);

        // Retry reruns the whole entry path, so the latest-version and low-power checks are made
        // again before a new download.
        mRetryBtn.setOnClickListener(v -> {
            callGetDataOnEnterPage();
        });
    }

    protected void setUiState(int uiState) {
        // Repeated calls with the same state return here; onUploadProgressUpdated calls
        // setUiState(UPLOADING) on every progress event, and only the first one changes views or
        // reports events.
        if (mUiState == uiState) {
            return;
        }
        mUiState = uiState;

        // center the tip text while upgrading
        mStayForegroundTv.setGravity(mUiState == UPGRADING ? Gravity.CENTER : Gravity.START);

        mTv3Minutes.setVisibility(mUiState == UPGRADING ? View.VISIBLE : View.GONE);

        // The holder view is shown for the three failure states and while upgrading, and hidden
        // otherwise.
        mHolder.setVisibility(
                (mUiState == DOWNLOAD_FAILED
                        || mUiState == UPGRADE_FAILED
                        || mUiState == UPLOAD_FAILED
                        || mUiState == UPGRADING)
                        ? View.VISIBLE : View.GONE
        );
        // Each case sets the back arrow, state text, cached mTextState, progress bar, retry button
        // and a day or night image for that state.
        switch (mUiState) {
            case DOWNLOADING:
                setIsCanBack(false);
                mStateTv.setText(R.string.common_view_downloading);
                mPageTv.setText("1/3");
                mStateTv.setVisibility(View.VISIBLE);
                mTextState = Utility.getResString(R.string.common_view_downloading);
                mProgress.setVisibility(View.VISIBLE);
                mRetryBtn.setVisibility(View.GONE);
                mUpgradeStateImg.setImageResource(
                        Utility.getIsNightMode() ? R.drawable.upgrade_file_upgrade_downloads_d :
                                R.drawable.upgrade_file_upgrade_downloads
                );
                mStayForegroundTv.setVisibility(View.VISIBLE);

                mCardKeepPower.setVisibility(View.VISIBLE);
                break;
            case DOWNLOAD_FAILED:
                // After a download failure the user may leave, but onBackPressed first asks for
                // confirmation.
                setIsCanBack(true);
                mStateTv.setText(R.string.common_view_download_failed);
                mPageTv.setText("1/3");
                mStateTv.setVisibility(View.VISIBLE);
                mRetryBtn.setVisibility(View.VISIBLE);
                mTextState = Utility.getResString(R.string.common_view_download_failed);
                mProgress.setVisibility(View.GONE);
                mUpgradeStateImg.setImageResource(
                        Utility.getIsNightMode() ? R.drawable.upgrade_file_upgrade_fail_d :
                                R.drawable.upgrade_file_upgrade_fail
                );
                mStayForegroundTv.setVisibility(View.GONE);

                mCardKeepPower.setVisibility(View.GONE);
                break;
            case UPLOADING:
                setIsCanBack(false);
                mStateTv.setText(R.string.common_view_uploading);
                mPageTv.setText("2/3");
                mStateTv.setVisibility(View.VISIBLE);
                mRetryBtn.setVisibility(View.GONE);
                mTextState = Utility.getResString(R.string.common_view_uploading);
                mProgress.setVisibility(View.VISIBLE);
                mUpgradeStateImg.setImageResource(
                        Utility.getIsNightMode() ? R.drawable.upgrade_file_upgrade_upload_d
                                : R.drawable.upgrade_file_upgrade_upload
                );
                mStayForegroundTv.setVisibility(View.VISIBLE);
                mCardKeepPower.setVisibility(View.VISIBLE);
                break;
            case UPLOAD_FAILED:
                setIsCanBack(true);
                // Because of the early return in setUiState, this event is reported once per move
                // into UPLOAD_FAILED.
                reportEvent("remote_upgrade_upload_pak_failed");
                mStateTv.setText(R.string.common_view_upload_failed);
                mStateTv.setVisibility(View.VISIBLE);
                mRetryBtn.setVisibility(View.VISIBLE);
                mTextState = Utility.getResString(R.string.common_view_upload_failed);
                mProgress.setVisibility(View.GONE);
                mUpgradeStateImg.setImageResource(
                        Utility.getIsNightMode() ? R.drawable.upgrade_file_upgrade_fail_d :
                                R.drawable.upgrade_file_upgrade_fail
                );
                mStayForegroundTv.setVisibility(View.GONE);
                mCardKeepPower.setVisibility(View.GONE);
                break;
            case UPGRADING:
                // Entering UPGRADING means the device accepted the file, so the upload-success
                // event is reported here.
                reportEvent("remote_upgrade_upload_pak_success");
                setIsCanBack(false);
                mStateTv.setText(R.string.common_view_upgrading);
                mPageTv.setText("3/3");
                mStateTv.setVisibility(View.VISIBLE);
                mStateTv.setGravity(Gravity.CENTER);
                mRetryBtn.setVisibility(View.GONE);
                mTextState = Utility.getResString(R.string.common_view_upgrading);
                mProgress.setVisibility(View.GONE);
                mUpgradeStateImg.setImageResource(
                        Utility.getIsNightMode() ? R.drawable.upgrade_file_upgrade_d
                                : R.drawable.upgrade_file_upgrade
                );
                mStayForegroundTv.setVisibility(View.VISIBLE);
                mCardKeepPower.setVisibility(View.VISIBLE);
                break;
            case UPGRADE_SUCCESS:
                setIsCanBack(true);
                mStateTv.setText(R.string.common_view_upgrade_complete);
                mStateTv.setVisibility(View.VISIBLE);
                mStateTv.setGravity(Gravity.CENTER);
                // The retry button is reused as a Done button that finishes the task as
                // successful.
                mRetryBtn.setVisibility(View.VISIBLE);
                mRetryBtn.setText(R.string.common_dialog_done_button);
                mRetryBtn.setOnClickListener(v -> onTaskFinish(true));
                mProgress.setVisibility(View.GONE);
                mTextState = Utility.getResString(R.string.common_view_upgrade_complete);
                mUpgradeStateImg.setImageResource(
                        Utility.getIsNightMode() ? R.drawable.upgrade_file_upgrade_d
                                : R.drawable.fw_upgrade_img
                );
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
                mUpgradeStateImg.setImageResource(
                        Utility.getIsNightMode() ? R.drawable.fw_upgrade_img_d : R.drawable.fw_upgrade_img
                );
                mStayForegroundTv.setVisibility(View.GONE);
                mCardKeepPower.setVisibility(View.GONE);
                // The step label is hidden here because no download, upload or upgrade step takes
                // place in this state.
                mPageTv.setVisibility(View.GONE);
                break;
            case LOW_POWER:
                setIsCanBack(true);
                mStateTv.setText(R.string.update_config_page_low_battery_upgrade_dialog_message);
                mStateTv.setVisibility(View.VISIBLE);
                mRetryBtn.setVisibility(View.GONE);
                mTextState =Utility. getResString(R.string.update_config_page_low_battery_upgrade_dialog_message);
                mProgress.setVisibility(View.GONE);
                mUpgradeStateImg.setImageResource(
                        Utility.getIsNightMode() ? R.drawable.upgrade_file_low_power_d :
                                R.drawable.upgrade_file_low_power
                );
                mStayForegroundTv.setVisibility(View.GONE);
                mCardKeepPower.setVisibility(View.GONE);
                mPageTv.setVisibility(View.GONE);
                break;
            case UPGRADE_FAILED:
                setIsCanBack(true);
                mStateTv.setText(R.string.common_operate_failed);
                mStateTv.setVisibility(View.VISIBLE);
                mRetryBtn.setVisibility(View.GONE);
                mTextState = Utility.getResString(R.string.common_operate_failed);
                mProgress.setVisibility(View.GONE);
                mUpgradeStateImg.setImageResource(
                        Utility.getIsNightMode() ? R.drawable.upgrade_file_upgrade_fail_d :
                                R.drawable.upgrade_file_upgrade_fail
                );
                mStayForegroundTv.setVisibility(View.GONE);
                // Unlike the other failure states, the keep-power card stays visible after an
                // upgrade failure.
                mCardKeepPower.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Hides or shows the navigation bar's left button; onBackPressed separately ignores back while
     * a step is running.
     */
    private void setIsCanBack(boolean isCanBack) {
        mBCNavigationBar.getLeftButton().setVisibility(isCanBack ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the device asynchronously, starts the firmware transfer with the file path and size,
     * then subscribes to the upgrade result and upgrade progress commands; any open or start
     * failure goes to onUploadFailed.
     */
    private void uploadFileToBoard(final String fileName) {
        setProgressUi(0);
        setUiState(UPLOADING);

        mSelGlobalDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                // If the fragment was detached while the device was opening, the upload is not
                // started.
                if (!isAdded()) {
                    return;
                }
                File file = new File(fileName);

                // The file size is sent with the path; java.io.File.length returns 0 for a missing
                // file.
                int result = mSelGlobalDevice.firmwareUpdateJni(fileName, file.length());
                // A failure returned here means no result callback will arrive, so the page fails
                // at once.
                if (BC_RSP_CODE.isFailedNoCallback(result)) {
                    onUploadFailed();
                    return;
                }
                // Both callbacks are created once and reused on retry, so the unsubscribe calls on
                // destroy remove the same instances that were subscribed.
                if (mUploadResultCallback == null) {
                    mUploadResultCallback = new ICallbackDelegate() {
                        @Override
                        public void resultCallback(Object sender, BC_RSP_CODE rspc, Bundle bundle) {
                            // Any result code other than OK counts as an upload failure.
                            if (BC_RSP_CODE.E_BC_RSP_OK != rspc) {
                                onUploadFailed();
                                return;
                            }
                            Log.d(this.getClass().getName(), "fortest (successCallback) --- mUploadResultCallback");
                            onUploadSuccess();
                        }
                    };
                }

                CMDSubscriptionCenter.subscribe(
                        BC_CMD_E.E_BC_CMD_UPGRADE,
                        mSelGlobalDevice,
                        mUploadResultCallback,
                        true,
                        -1);

                if (mUploadProgressCallback == null) {
                    mUploadProgressCallback = new ICallbackDelegate() {
                        @Override
                        public void resultCallback(Object sender, BC_RSP_CODE rspc, Bundle bundle) {
                            // Timeouts and other non-OK codes are ignored; progress moves only on
                            // OK events.
                            if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == rspc) {
                                return;
                            } else if (BC_RSP_CODE.E_BC_RSP_OK != rspc) {
                                return;
                            }
                            Log.d(this.getClass().getName(), "fortest (successCallback) --- mUploadProgressCallback");
                            // Events from any other device are dropped.
                            if (sender != mSelGlobalDevice) {
                                return;
                            }
                            if (mSelGlobalDevice.firmwareUpgradeProgress == null) {
                                return;
                            }
                            onUploadProgressUpdated(mSelGlobalDevice.firmwareUpgradeProgress);
                        }
                    };
                }
                CMDSubscriptionCenter.subscribe(
                        BC_CMD_E.E_BC_CMD_UPGRADE_PROGRESS,
                        mSelGlobalDevice,
                        mUploadProgressCallback,
                        false,
                        -1);
            }

            @Override
            public void onError(int code) {
                onUploadFailed();
            }

            @Override
            public void onWrongPassword() {
                onUploadFailed();
                // A wrong password shows its own error message in addition to the upload-failed
                // state.
                showFailed(R.string.common_password_error);
            }

            private void onUploadFailed(){
                // The state change and retry wiring run through mUIHandler; retry uploads the same
                // downloaded file again without downloading it.
                mUIHandler.post(()->{
                    setUiState(UPLOAD_FAILED);
                    mRetryBtn.setOnClickListener(v -> {
                        reportEvent("remote_upgrade_retry_when_upload_pak_failed");
                        uploadFileToBoard(fileName);
                    });
                });
            }
        });
    }

    private void onUploadProgressUpdated(FirmwareUpgradeProgress firmwareUpgradeProgress) {
        if (firmwareUpgradeProgress == null) {
            Log.e(this.getClass().getName(), "(onUploadProgressUpdated) ---firmwareUpgradeProgress is null");
            return;
        }

        // Requiring totalSize > 0 avoids division by zero, and requiring currentSize <= totalSize
        // keeps the percent at or below 100.
        if (firmwareUpgradeProgress.totalSize > 0 &&
                firmwareUpgradeProgress.currentSize <= firmwareUpgradeProgress.totalSize) {
            // The division is in floating point and the cast truncates; for example 512 of 2048
            // gives 51200 / 2048.0 = 25.0, shown as 25%.
            int percent = (int) (firmwareUpgradeProgress.currentSize * 100l
                    / (firmwareUpgradeProgress.totalSize * 1.0f));

            Log.d(this.getClass().getName(), "fortest (onUploadProgressUpdated) --- " +
                    "percent = " + percent + ";" +
                    " firmwareUpgradeProgress.currentSize = " + firmwareUpgradeProgress.currentSize + ";" +
                    "  firmwareUpgradeProgress.totalSize = " + firmwareUpgradeProgress.totalSize);
            setUiState(UPLOADING);
            setProgressUi(percent);
        }
    }

    /**
     * @param percent if percent < 0, will hide %
     */
    private void setProgressUi(int percent) {
        // A negative percent shows the state text alone; otherwise " N%" is appended and the bar
        // moves to N.
        if (percent < 0) {
            mStateTv.setText(mTextState);
        } else {
            mStateTv.setText(mTextState + " " + percent + "%");
            mProgress.setProgress(percent);
        }
    }

    private void onUploadSuccess() {
        setProgressUi(0);
        setUiState(UPGRADING);

        // Stores the version reported before the upgrade; OpenDeviceRunnable clears it with an
        // empty string once isDeviceUpgradeSuccess returns true.
        mSelGlobalDevice.saveFwVersionBeforeUpgradeForCompare(mSelGlobalDevice.getFirmwareVer());

        // Subclass hook, called after the upload succeeds and before polling starts.
        updateDataOnUploadSuccess(mSelGlobalDevice);

        // The runnable is created once and posted to mUIHandler, where it reschedules itself until
        // it stops.
        if (mOpenDeviceRunnable == null) {
            mOpenDeviceRunnable = new OpenDeviceRunnable();
        }
        mUIHandler.post(mOpenDeviceRunnable);
    }

    protected void onUpgradeFailed() {
        // Setting the stop flag makes any pending run return before it polls or reschedules.
        if (mOpenDeviceRunnable != null) {
            mOpenDeviceRunnable.setStop(true);
        }
        setUiState(UPGRADE_FAILED);
    }

    /**
     * Shows the success state, then counts down on mUIHandler before calling onTaskFinish;
     * afterUpgrade is false when polling ran out of tries, and then a connection-failed toast
     * follows the finish.
     */
    private void onUpgradeSuccess(final boolean afterUpgrade) {
        setUiState(UPGRADE_SUCCESS);
        mThreeSecondsRunnable = () -> {
            mStayForegroundTv.setGravity(Gravity.CENTER);
            // With mSecondsLeft at 3 the runs show "3 s", "2 s" and "1 s"; the third run brings it
            // to 0 and finishes, about two seconds after the first.
            mStayForegroundTv.setText(String.format(Locale.US, "%d s", mSecondsLeft--));
            if (mSecondsLeft != 0) {
                mUIHandler.postDelayed(mThreeSecondsRunnable, 1000);
            } else {
                onTaskFinish(afterUpgrade);
                if (!afterUpgrade){
                    Utility.showToast(R.string.common_camera_connection_failed_tip,1);
                }
            }
        };
        mUIHandler.post(mThreeSecondsRunnable);
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setAllowShowUrgentUpdateDialog(true);
        }
        // Both subscriptions made in uploadFileToBoard are removed here so neither callback fires
        // after the page is gone.
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mUploadProgressCallback);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mUploadResultCallback);

        // Stops a download that is still running so its listener no longer drives this page.
        cancelDownloadTask();
    }

    private void cancelDownloadTask() {
        if (mDownloadUtil != null) {
            mDownloadUtil.cancelTask();
        }
    }

    @Override
    public boolean onBackPressed() {
        // While downloading, uploading or upgrading, back does nothing; the method returns true in
        // every case, so the event is always consumed.
        if (mUiState != DOWNLOADING && mUiState != UPLOADING && mUiState != UPGRADING) {
            // Leaving after a download or upload failure needs confirmation, and any other state
            // exits straight away through onExitPage.
            if (mUiState == DOWNLOAD_FAILED || mUiState == UPLOAD_FAILED) {
                mExitDialog = new BCDialogBuilder(getContext())
                        .setTitle(R.string.cloud_store_settings_page_upgrade_exit_dialog_title)
                        .setMessage(R.string.cloud_store_settings_page_upgrade_exit_dialog_msg)
                        .setPositiveButton(R.string.common_dialog_yes_button,
                                (dialog, which) -> onExitPage(mSelGlobalDevice))
                        .setNegativeButton(R.string.common_dialog_no_button, null)
                        .create();
                mExitDialog.show();
            } else {
                onExitPage(mSelGlobalDevice);
            }
        }
        return true;
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.fm_upgrade_layout;
    }

    @Override
    protected void refreshDataAndItems() {

    }

    @Override
    public void onWillGoToPlayerForAlarmLive() {
        // The exit confirmation is dismissed before the live player opens, so it is not left
        // showing over this page.
        if (mExitDialog != null && mExitDialog.isShowing()) {
            mExitDialog.dismiss();
        }
        super.onWillGoToPlayerForAlarmLive();
    }

    /**
     * File name only; it is combined with getFileDir to form the download target.
     */
    protected abstract String getFileNameOnly(Device device);

    protected abstract String getFileDir(Device device);

    /**
     * An empty result makes the page show the latest-version state instead of downloading.
     */
    protected abstract String getUrlToDownload(Device device);

    /**
     * Called with true from the Done button, and with the countdown's afterUpgrade flag when the
     * countdown ends.
     */
    protected abstract void onTaskFinish(boolean isSuccess);

    // after upload success
    protected abstract void updateDataOnUploadSuccess(Device device);

    /**
     * Polled once per second by OpenDeviceRunnable; a true result ends polling as a successful
     * upgrade.
     */
    protected abstract boolean isDeviceUpgradeSuccess(Device device);

    /**
     * Called when the user leaves by back, either directly or after confirming the exit dialog.
     */
    protected abstract void onExitPage(Device device);

    @Override
    public String getModuleName() {
        return "RemoteConfig";
    }

    /**
     * Each run on mUIHandler either detects the finished upgrade, or asks the device to reopen,
     * animates the dots and reschedules itself one second later, until 180 runs have passed.
     */
    class OpenDeviceRunnable implements Runnable {
        /**
         * Set by onUpgradeFailed or by this runnable on success or timeout, and checked at the
         * start of every run.
         */
        private boolean isStop;

        public void setStop(boolean stop) {
            isStop = stop;
        }

        @Override
        public void run() {
            // With no device, an error tag is shown and polling does not reschedule.
            if (mSelGlobalDevice == null) {
                Utility.showErrorTag();
                return;
            }
            if (isStop) {
                return;
            }
            if (isDeviceUpgradeSuccess(mSelGlobalDevice)) {
                mSelGlobalDevice.saveFwVersionBeforeUpgradeForCompare("");
                onUpgradeSuccess(true);
                isStop = true;
            } else {
                // Reopen the device on every 10th loop.
                if (mLoopCount % 10 == 0) {
                    // Reopen requests happen while mLoopCount is 0, 10, 20 and so on up to 170, so
                    // a full timeout makes 18 attempts, the first on the very first poll.
                    mSelGlobalDevice.post(()->{
                        Log.d(this.getClass().getName(),
                                "fortest (run) ---" + "openDevice " + mLoopCount % 10) ;
                        mSelGlobalDevice.openDevice();
                    });
                }
                mLoopCount++;
                // The dot pattern changes about every 1.8 polls; for example polls 1 to 5 give
                // 100/180=0, 200/180=1, 300/180=1, 400/180=2, 500/180=2, which is "...", ".  ", ".
                // ", ".. ", ".. ".
                int countRemain3 = mLoopCount * 100 / 180 % 3;
                String dots;
                if (countRemain3 == 0) {
                    dots = "...";
                } else if (countRemain3 == 1) {
                    dots = ".  ";
                } else {
                    dots = ".. ";
                }
                mStateTv.setText(String.format("%s%s",
                        Utility.getResString(R.string.common_view_upgrading),
                        dots));
                // 3 minutes, one try per second: give up after 180 tries
                if (mLoopCount >= TRY_TO_LOGIN_TIME / LOOP_LOGIN_TIME) {
                    // On timeout the page still moves to the success state and counts down, but
                    // afterUpgrade is false, so the connection-failed toast is shown after
                    // finishing.
                    onUpgradeSuccess(false);
                    isStop = true;
                } else {
                    mUIHandler.postDelayed(this, LOOP_LOGIN_TIME);
                }
            }
        }

    }

}
