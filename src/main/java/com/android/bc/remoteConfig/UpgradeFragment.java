/*
 * Runs a firmware upgrade page for the selected device. On entry it asks the device two things:
 * whether new firmware exists and what the online update status is. Each answer is recorded in
 * mCmdStates, and only when both succeed does the page pick one of three UI modes. A button click
 * checks admin permission and opens the device. For battery devices it first checks the battery
 * through mBatteryListener, then sends the online update command, and that command's callback
 * starts a 3-second polling loop. Poll replies reach mUpgradeStatusCallback, which copies the
 * status into mEditDevice, moves between modes and redraws through refreshDataAndItems, while a
 * worker thread times how long the device stays unreachable.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.WebViewActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.LoadingButton;
import com.android.bc.component.ProgressBar;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.info.AppClient;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.BatteryInfo.BatteryAnalysisBean;
import com.android.bc.sdkdata.remoteConfig.UpgradeInfo.SoloUpdateStatusInfo;
import com.android.bc.util.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * mCurrentUIUpgradeMode alone selects how refreshDataAndItems draws the views, and it is written
 * only by setCurrentUIUpgradeMode, so the host activity's upgrade-failed dialog flag changes
 * together with the mode.
 */
public class UpgradeFragment extends BaseRemoteLoadFragment {
    private static final String TAG = "UpgradeFragment";
    private TextView mStateTv;
    private TextView mUserTipTv;
    private LoadingButton mDownloadBtn;
    private android.widget.ProgressBar mProgress;
    private ImageView mUpgradeStateImg;
    /**
     * Set only on the result page when status 5 comes back and no newer firmware is offered; after
     * that, a click on the button leaves the page instead of starting another upgrade.
     */
    private boolean mIsUpgradeSuccess;
    /**
     * Kept so onWillGoToPlayerForAlarmLive can close the low-battery warning before the page is
     * left for live view.
     */
    private AlertDialog mLowPowerDialog;
    //progress bar shown while the upgrade request is being sent
    protected ProgressBar mDescriptionProgressBar;

    /**
     * Page modes read by refreshDataAndItems: 1 before any upgrade starts, 2 while downloading or
     * upgrading, 3 once polling has stopped on a download or upgrade outcome.
     */
    public static final int PAGE_BEFORE_UPGRADE_MODE = 1;
    public static final int PAGE_UPGRADE_MODE = 2;
    public static final int PAGE_UPGRADE_RESULT_MODE = 3;

    /**
     * Per-query outcomes stored in mCmdStates; checkIfAllCmdFinishGetting goes on only when no
     * entry is waiting, failed or timed out.
     */
    public static final int CMD_SUCCESS_MODE = 1;
    public static final int CMD_WAITING_MODE = 0;
    public static final int CMD_FAIL_MODE = -1;
    public static final int CMD_TIMEOUT_MODE = -2;
    public static final int CMD_DEVICE_OPEN_FAILED_MODE = -3;

    // Save the status of the executed command
    private HashMap<String, Integer> mCmdStates;
    /**
     * Keys of mCmdStates, one for each of the two queries sent when the page is entered.
     */
    public static final String UPGRADE_PROGRESS_KEY = "UPGRADE_PROGRESS_KEY";
    public static final String HAS_NEW_FIRMWARE_KEY = "HAS_NEW_FIRMWARE_KEY";

    // Runnable for polling to query the current device upgrade status
    private CheckUpgradeStatusRunnable mGetUpgradeStatusRunnable;
    // Runnable that opens the device and requests the upgrade status
    private Runnable mRequestUpgradeStatusRunnable;
    /**
     * Counts how long the device stays unopened during polling and shows the reconnect-failed
     * dialog when time runs out; a new instance replaces it each time it is started.
     */
    private CountLoginFailTimeoutRunnable mCountLoginFailTimeoutRunnable;

    /**
     * Holds 0 until findContainerChildViews sets mode 1; setCurrentUIUpgradeMode compares against
     * it to detect a real change of mode.
     */
    private int mCurrentUIUpgradeMode;

    @Retention(RetentionPolicy.SOURCE)
    public @interface UiUpdateMode{}
    @Retention(RetentionPolicy.SOURCE)
    public @interface TaskMode{}

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.device_upgrade_layout;
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.common_view_upgrade_button;
    }
    @Override
    protected void onTitleRightButtonClick() {

    }
    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected void findContainerChildViews() {
        // The mode is set before mCmdStates is created, and the map is filled again on every entry
        // by callGetDataOnEnterPage.
        setCurrentUIUpgradeMode(PAGE_BEFORE_UPGRADE_MODE);
        mCmdStates = new HashMap<>();

        mBCNavigationBar.hideRightButton();

        mStateTv = getView().findViewById(R.id.current_state);
        mDownloadBtn = getView().findViewById(R.id.btn_retry);
        mProgress = getView().findViewById(R.id.progress_bar);
        mDownloadBtn.setText(R.string.common_view_upgrade_button);
        mUpgradeStateImg = getView().findViewById(R.id.upgrade_state_img);
        mUserTipTv = getView().findViewById(R.id.user_tip_tv);

        mDescriptionProgressBar = (ProgressBar) getView().findViewById(R.id.description_bar);
    }

    /**
     * Both queries run on the device's queue. If the device cannot be opened, the helper returns
     * false and neither query is sent.
     */
    @Override
    protected void callGetDataOnEnterPage() {
        setLoadMode(0);
        mSelGlobalDevice.post(() -> {
            if (!openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice)) {
                return;
            }
            // All commands have not been executed yet
            mCmdStates.clear();
            // Both entries are reset to waiting before either request goes out, so a quick success
            // of one query cannot complete loading while the other is still outstanding.
            mCmdStates.put(HAS_NEW_FIRMWARE_KEY, CMD_WAITING_MODE);
            mCmdStates.put(UPGRADE_PROGRESS_KEY, CMD_WAITING_MODE);
            // Each query's callback calls checkIfAllCmdFinishGetting, and only the second query to
            // succeed gets past its check, whichever order the replies come in.
            getHasNewFirmware();
            getUpgradeStatus();
        });
    }


    /**
     * A non-zero return from the JNI request marks the query failed at once and subscribes
     * nothing. Otherwise the reply callback is built on first use, kept in a field for reuse on
     * later entries and for unsubscribing in removeCallbacksOnDestroy, and subscribed for the
     * status command.
     */
    private void getUpgradeStatus() {
        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_ONLINE_UPDATE_STATUS;
        int ret = mSelGlobalDevice.remoteGetOnlineUpdateStatusJni();
        if (ret != 0) {
            mCmdStates.put(UPGRADE_PROGRESS_KEY, CMD_FAIL_MODE);
            setLoadMode(-1);
            return;
        }

        if (null == mGetUpdateStatusAtFirst) {
            mGetUpdateStatusAtFirst = (sender, responseCode, bundle) -> {
                if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == responseCode) {
                    mCmdStates.put(UPGRADE_PROGRESS_KEY, CMD_TIMEOUT_MODE);
                    setLoadMode(-1);
                    return;
                }
                if (BC_RSP_CODE.E_BC_RSP_OK != responseCode) {
                    mCmdStates.put(UPGRADE_PROGRESS_KEY, CMD_FAIL_MODE);
                    setLoadMode(-1);
                    return;
                }

                // If the reply is for another device or no status was stored, the entry stays
                // waiting, so loading cannot complete from this reply.
                if (sender != mSelGlobalDevice || null == mSelGlobalDevice.getSoloUpdateStatusInfo()) {
                    Log.e(TAG, "(successCallback) --- obj != mSelGlobalDevice "
                            + "|| null == mSelGlobalDevice.getSoloUpdateStatusInfo()");
                    return;
                }

                // The clone goes into mEditDevice, which is the object refreshDataAndItems reads
                // when drawing.
                mEditDevice.setSoloUpdateStatusInfo(
                        (SoloUpdateStatusInfo) mSelGlobalDevice.getSoloUpdateStatusInfo().clone());
                mCmdStates.put(UPGRADE_PROGRESS_KEY, CMD_SUCCESS_MODE);
                checkIfAllCmdFinishGetting();
            };
        }
        CMDSubscriptionCenter.subscribe(bcCmdE, mSelGlobalDevice, mGetUpdateStatusAtFirst);
    }

    /**
     * Uses the same pattern as getUpgradeStatus for the new-firmware query, subscribed with the
     * same extra arguments as the recheck in getIsNewFirmwareAfterUpgradeStop.
     */
    private void getHasNewFirmware() {
        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_ONLINE_NEW_FIRMWARE;
        int ret = mSelGlobalDevice.remoteGetOnlineNewFwInfoJni();
        if (0 != ret) {
            mCmdStates.put(HAS_NEW_FIRMWARE_KEY, CMD_FAIL_MODE);
            setLoadMode(-1);
            return;
        }

        if (null == mGetHasNewFWCallback) {
            mGetHasNewFWCallback = (sender, responseCode, bundle) -> {
                if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == responseCode) {
                    mCmdStates.put(HAS_NEW_FIRMWARE_KEY, CMD_TIMEOUT_MODE);
                    setLoadMode(-1);
                    return;
                }
                if (BC_RSP_CODE.E_BC_RSP_OK != responseCode) {
                    mCmdStates.put(HAS_NEW_FIRMWARE_KEY, CMD_FAIL_MODE);
                    setLoadMode(-1);
                    return;
                }

                // Only the boolean is copied; refreshDataAndItems uses it to choose between the
                // upgrade button and the latest-version view.
                mEditDevice.setIsHasNewFirmware(mSelGlobalDevice.isHasNewFirmware());
                mCmdStates.put(HAS_NEW_FIRMWARE_KEY, CMD_SUCCESS_MODE);
                checkIfAllCmdFinishGetting();
            };
        }
        CMDSubscriptionCenter.subscribe(bcCmdE, mSelGlobalDevice, mGetHasNewFWCallback,
                true, 20);
    }

    @Override
    protected void refreshDataAndItems() {
        // All view work is posted to mUIHandler because this method is called from code running on
        // the device queue and from command callbacks. A detached fragment makes it return before
        // any view is touched.
        mUIHandler.post(() -> {
            //Refresh the interface
            if (!isAdded()) {
                return;
            }
            if (null == mEditDevice) {
                Utility.showErrorTag();
                return;
            }

            // Both values come from mEditDevice, which the status and firmware callbacks fill
            // before they ask for a redraw.
            SoloUpdateStatusInfo upgradeInfo = mEditDevice.getSoloUpdateStatusInfo();
            boolean hasNewFirmware = mEditDevice.isHasNewFirmware();

            //If it has entered upgrade mode
            if (mCurrentUIUpgradeMode == PAGE_UPGRADE_MODE) {
                // In mode 2 only statuses 3 and 4 change the views; any other status leaves the
                // last drawing in place.
                if (upgradeInfo.getUpgradeStatus() == 3) { //Downloading
                    if (upgradeInfo.getPacketSize() > 0) {
                        // The multiplication is done in long so that downloadSize * 100 cannot
                        // overflow int. For example, 30,000,000 of 60,000,000 bytes gives
                        // 3,000,000,000 / 60,000,000 = 50.
                        int progressVlu = (int) ((long) upgradeInfo.getDownloadSize() * 100 / upgradeInfo.getPacketSize());
                        setProgressUi(Utility.getResString(R.string.common_view_downloading),
                                progressVlu);
                    } else {
                        // With a packet size of zero or less, the text and the bar keep their last
                        // values, and the check avoids a division by zero.
                        Log.e(TAG, "(refreshItems) --- upgradeInfo.getPacketSize() < 0");
                    }
                    mStateTv.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.VISIBLE);
                    mDownloadBtn.setVisibility(View.GONE);
                    mUpgradeStateImg.setImageResource(R.drawable.upgrade_file_upgrade_downloads);
                    mUserTipTv.setVisibility(View.GONE);
                } else if (upgradeInfo.getUpgradeStatus() == 4) { //Updating
                    mStateTv.setText(R.string.common_view_upgrading);
                    mStateTv.setVisibility(View.VISIBLE);
                    mDownloadBtn.setVisibility(View.GONE);
                    mProgress.setVisibility(View.VISIBLE);
                    mUpgradeStateImg.setImageResource(R.drawable.upgrade_file_upgrade);
                    mUserTipTv.setVisibility(View.VISIBLE);
                    mUserTipTv.setText(R.string.common_view_upgrade_tip);
                    // Upgrading has no measurable progress, so the bar is simply shown full.
                    mProgress.setProgress(100);
                }
            } else if (mCurrentUIUpgradeMode == PAGE_BEFORE_UPGRADE_MODE) { // Before-upgrade mode
                // In mode 1 only the new-firmware flag matters; the update status is not read
                // here.
                if (hasNewFirmware) { //If there is a new version
                    mStateTv.setVisibility(View.GONE);
                    mDownloadBtn.setVisibility(View.VISIBLE);
                    mDownloadBtn.setText(R.string.common_view_upgrade_button);
                    mProgress.setVisibility(View.GONE);
                    mUpgradeStateImg.setVisibility(View.VISIBLE);
                    mUpgradeStateImg.setImageResource(R.drawable.upgrade_icon);
                    mUserTipTv.setVisibility(View.VISIBLE);
                    mUserTipTv.setText(R.string.update_config_page_has_new_version_tip);
                } else { //If no latest version
                    showLatestVersion();
                }
            } else { // PageResults mode.

                // Mode 3: statuses 6 and 9 share the download-failed layout and differ only in the
                // tip text, 6 giving the timeout tip and 9 the file-error tip. The upgrade button
                // stays visible so the user can try again.
                if (upgradeInfo.getUpgradeStatus() == 6 || upgradeInfo.getUpgradeStatus() == 9) { //Download failed
                    mStateTv.setVisibility(View.VISIBLE);
                    mStateTv.setText(R.string.common_view_download_failed);
                    mDownloadBtn.setVisibility(View.VISIBLE);
                    mDownloadBtn.setText(R.string.common_view_upgrade_button);
                    mProgress.setVisibility(View.VISIBLE);
                    mUpgradeStateImg.setVisibility(View.VISIBLE);
                    mUpgradeStateImg
                            .setImageResource(R.drawable.upgrade_file_upgrade_fail);
                    mUserTipTv.setVisibility(View.VISIBLE);
                    mUserTipTv.setText(upgradeInfo.getUpgradeStatus() == 6
                            ? R.string.update_config_page_download_time_out
                            : R.string.update_config_page_download_file_error);

                } else if (upgradeInfo.getUpgradeStatus() == 5) { //Upgrade failed
                    // After status 5, getIsNewFirmwareAfterUpgradeStop re-reads the firmware flag.
                    // If newer firmware is still offered the upgrade counts as failed; otherwise
                    // the device is treated as current and the upgrade as successful.
                    if (hasNewFirmware) {
                        mStateTv.setVisibility(View.VISIBLE);
                        mStateTv.setText(R.string.update_config_page_upgrade_failed);
                        mDownloadBtn.setVisibility(View.GONE);
                        mProgress.setVisibility(View.GONE);
                        mUpgradeStateImg.setVisibility(View.VISIBLE);
                        mUpgradeStateImg.setImageResource(R.drawable.upgrade_file_upgrade_fail);
                        mUserTipTv.setVisibility(View.VISIBLE);

                        // Which failure tip is shown depends on the client type reported by
                        // AppClient: one kind gets plain failure text, the other gets a tip with a
                        // link.
                        if (!AppClient.getIsReolinkClient()) {
                            mUserTipTv.setText(R.string.common_operate_failed);
                        } else {
                            String upgradeFailedStr = Utility.getResString(R.string.update_config_page_upgrade_failed_detail);
                            String upgradeFailedTip = String
                                    .format(Utility.getResString(R.string.update_config_page_upgrade_failed_check_detail)
                                            , upgradeFailedStr);
                            // The detail string is placed inside the formatted tip and turned into
                            // a clickable span in blue that opens WebViewActivity with the help
                            // title.
                            Utility.buildLinkTextView(mUserTipTv, upgradeFailedTip, upgradeFailedStr,
                                    R.color.common_blue_text, view -> {
                                        //to start activity to show the help center
                                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                        intent.putExtra("WebViewActivity_URL_KEY", "");
                                        intent.putExtra("WebViewActivity_TITLE_KEY", Utility.
                                                getResString(R.string.common_view_help));
                                        startActivity(intent);
                                    });
                        }
                    } else { //Upgrade successful
                        showLatestVersion();
                        // Recorded so that a later click on the button returns to the previous
                        // page instead of sending another upgrade.
                        mIsUpgradeSuccess = true;
                    }
                }
            }
        });

    }

    // New edition / latest version.
    private void showLatestVersion() {
        // Shared by mode 1 when there is no new firmware and by mode 3 after status 5 with no
        // newer firmware: it hides the state text, button and bar and shows the current-version
        // tip.
        mStateTv.setVisibility(View.GONE);
        mDownloadBtn.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        mUpgradeStateImg.setVisibility(View.VISIBLE);
        mUpgradeStateImg.setImageResource(R.drawable.upgrade_icon);
        mUserTipTv.setVisibility(View.VISIBLE);
        mUserTipTv.setText(R.string.common_most_current_version);
    }

    //Set the progress screen
    private void setProgressUi(String tip, int progressVlu) {
        // The label is the given text, a space and the percent, so a downloading tip at 50 reads
        // as that text followed by " 50%".
        mStateTv.setText(tip + " " + progressVlu + "%");
        mProgress.setProgress(progressVlu);
    }

    /**
     * Posts the poller to run at once; it then reschedules itself every 3000 ms.
     * mUpgradeStatusCallback is subscribed so that it receives the replies to the requests the
     * poller sends.
     */
    private void startCheckUpgradeStatusRunnable() {
        if (null == mGetUpgradeStatusRunnable) {
            mGetUpgradeStatusRunnable = new CheckUpgradeStatusRunnable();
        }
        mUIHandler.post(mGetUpgradeStatusRunnable);
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_GET_ONLINE_UPDATE_STATUS,
                mSelGlobalDevice, mUpgradeStatusCallback, false, -1);
    }

    /**
     * Removes the pending poll from the UI handler and the pending request from the device queue,
     * stops the reconnect counter and drops the status subscription. A request already running on
     * the device queue still finishes.
     */
    private void stopCheckUpgradeStatusRunnable() {
        if (null != mGetUpgradeStatusRunnable) {
            Log.d(TAG, "(stopCheckUpgradeStatusRunnable) --- ");

            mUIHandler.removeCallbacks(mGetUpgradeStatusRunnable);
        }
        if (null != mRequestUpgradeStatusRunnable) {
            mSelGlobalDevice.removeCallbacks(mRequestUpgradeStatusRunnable);
        }
        stopCountLoginFailTimeoutRunnable();
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mUpgradeStatusCallback);
    }

    /**
     * Only sets the stop flag; the worker thread sees it after its current 3-second sleep ends.
     */
    private void stopCountLoginFailTimeoutRunnable() {
        if (null != mCountLoginFailTimeoutRunnable) {
            if (!mCountLoginFailTimeoutRunnable.isStopRunnable()) {
                mCountLoginFailTimeoutRunnable.stopRunnable();
            }
        }
    }

    private void startCountLoginFailTimeoutRunnable() {
        // The previous counter is stopped before the field is replaced, so its thread exits after
        // its current sleep instead of also raising the dialog later.
        stopCountLoginFailTimeoutRunnable();
        mCountLoginFailTimeoutRunnable = new CountLoginFailTimeoutRunnable();
        new Thread(mCountLoginFailTimeoutRunnable).start();
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Every callback this page registers is unsubscribed, including the battery listener,
        // which is tied to the channel rather than the device.
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mUpgradeStatusCallback);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalChannel, mBatteryListener);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mGetUpdateStatusAtFirst);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mGetHasNewFWCallback);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mStartUpdateCallback);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mGetHasNewFWAfterUpdateStopCallback);
        //Allow the upgrade failed dialog again when leaving the page
        setIsAllowShowUpgradeFailedDialog(true);

        // Besides dropping the status subscription again, this cancels queued polls and the
        // reconnect counter, which the unsubscribe calls alone would leave running.
        stopCheckUpgradeStatusRunnable();
    }

    //determine the upgrade status.
    private void checkIfAllCmdFinishGetting() {
        // Returns while any entry is waiting, failed or timed out. For example, if the firmware
        // reply succeeds first, the status entry is still 0 and this returns; when the status
        // reply succeeds, both entries are 1 and loading completes.
        Iterator<Map.Entry<String, Integer>> iterator = mCmdStates.entrySet().iterator();
        if (null == iterator) {
            Log.e(TAG, "(checkIfAllCmdFinishGetting) ---iterator is null");
            return;
        }
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            if (entry.getValue() == CMD_FAIL_MODE || entry.getValue() == CMD_WAITING_MODE
                    || entry.getValue() == CMD_TIMEOUT_MODE) {
                Log.d(TAG, "(checkIfAllCmdFinishGetting) --- key = " + entry.getKey());
                return;
            }
        }
        // Determine if it is the status displayed before the upgrade, or if the upgrade is taking place
        setLoadMode(1);
        SoloUpdateStatusInfo infoVar = mSelGlobalDevice.getSoloUpdateStatusInfo();
        //If there is no failure, it is running. Enter the upgrade UI mode. Otherwise it is based on the upgrade status. See refresh option.
        if (infoVar.getUpgradeStatus() != 5) {
            if (infoVar.getUpgradeStatus() == 3
                || infoVar.getUpgradeStatus() == 4
                || infoVar.getUpgradeStatus() == 7){
                startCheckUpgradeStatusRunnable();
                setCurrentUIUpgradeMode(PAGE_UPGRADE_MODE);
            }
        }
        refreshDataAndItems();
    }

    //The callback in response to the online upgrade instruction click
    private ICallbackDelegate mStartUpdateCallback;
    /**
     * Built on the first call to getIsNewFirmwareAfterUpgradeStop and reused on later calls.
     */
    private ICallbackDelegate mGetHasNewFWAfterUpdateStopCallback;

    // Get status every 3 seconds
    private class CheckUpgradeStatusRunnable implements Runnable {
        /**
         * Each tick runs on mUIHandler. While the app is in the foreground it posts one status
         * request to the device queue; in either case it reschedules itself 3000 ms later, so
         * polling keeps ticking in the background without sending requests until
         * stopCheckUpgradeStatusRunnable removes it.
         */
        @Override
        public void run() {
            if (null == mSelGlobalDevice) {
                Utility.showErrorTag();
                return;
            }
            if (!GlobalApplication.getInstance().isAppInBackground()) {
                if (null == mRequestUpgradeStatusRunnable) {
                    // The request lambda is created once and reused, so removeCallbacks in
                    // stopCheckUpgradeStatusRunnable can match it.
                    mRequestUpgradeStatusRunnable = () -> {
                        if (isFragmentDismiss()) {
                            Log.e(getClass().getName(), "(run) --- fortest current fragment is gone");
                            return;
                        }
                        mSelGlobalDevice.openDevice();
                        // The fragment is checked on both sides of openDevice, so a page left
                        // while the device was opening sends no request.
                        if (isFragmentDismiss()) {
                            Log.e(getClass().getName(),
                                    "(run) --- fortest current fragment is gone !isAdded() || isHidden()");
                            return;
                        }
                        // A successful open stops the counter. Otherwise a counter starts only if
                        // none is running, so repeated failed ticks do not restart the count. The
                        // status request is sent in either case.
                        if (mSelGlobalDevice.getDeviceState()
                                == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                            stopCountLoginFailTimeoutRunnable();
                        } else if (null == mCountLoginFailTimeoutRunnable
                                || mCountLoginFailTimeoutRunnable.isStopRunnable()) {
                            startCountLoginFailTimeoutRunnable();
                        }
                        mSelGlobalDevice.remoteGetOnlineUpdateStatusJni();
                    };
                }
                mSelGlobalDevice.post(mRequestUpgradeStatusRunnable);
            } else {
                Log.d(TAG, "(run) --- isAppInBackground");
            }
            mUIHandler.postDelayed(this, 3000); // Put a message queue and get it again three seconds later
        }
    }

    public boolean isFragmentDismiss() {
        // Only detachment from the activity counts as dismissed; a hidden fragment still polls.
        return !isAdded();
    }


    //This callback is used to decide when to get the upgrade interface state.
    ICallbackDelegate mUpgradeStatusCallback = (object, responseCode, bundle) -> {
        // Timeouts and other errors are ignored here because the next poll tick asks again.
        if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == responseCode) {
            return;
        }
        if (BC_RSP_CODE.E_BC_RSP_OK != responseCode) {
            return;
        }
        if (null == mSelGlobalDevice) {
            Utility.showErrorTag();
            return;
        }
        SoloUpdateStatusInfo onlineUpgradeStatusInfo = mSelGlobalDevice.getSoloUpdateStatusInfo();
        if (null == onlineUpgradeStatusInfo) {
            Log.e(TAG, "(successCallback) --- onlineUpgradeStatusInfo is null");
            return;
        }

        // The clone is stored before branching, so the redraw at the end shows the newest status
        // whichever branch runs.
        mEditDevice.setSoloUpdateStatusInfo((SoloUpdateStatusInfo) onlineUpgradeStatusInfo.clone());
        //Upgrade failure and download failure stop the polling
        //Download in progress and upgrade in progress need to be refreshed
        int upgradeStatus = onlineUpgradeStatusInfo.getUpgradeStatus();
        if (upgradeStatus == 5) { //upgrade failed
            // Make sure you only do this once to prevent the callback from happening multiple times
            if (mCurrentUIUpgradeMode == PAGE_UPGRADE_MODE) {
                stopCheckUpgradeStatusRunnable();
                getIsNewFirmwareAfterUpgradeStop();
            }

        } else if (upgradeStatus == 6 || upgradeStatus == 9) { //download failure
            //it's none of business if you are on the before upgrade page
            if (mCurrentUIUpgradeMode == PAGE_UPGRADE_MODE) {
                stopCheckUpgradeStatusRunnable();
                // Mode 3 is set right away, because a download failure needs no firmware recheck
                // to decide what to show.
                setCurrentUIUpgradeMode(PAGE_UPGRADE_RESULT_MODE);
            }
        } else if (upgradeStatus == 3 || upgradeStatus == 7 || upgradeStatus == 4) {
            // 3 and 7 downloading, 4 upgrading
            //Currently in before-upgrade or upgrade results page
            if (mCurrentUIUpgradeMode == PAGE_BEFORE_UPGRADE_MODE
                    || mCurrentUIUpgradeMode == PAGE_UPGRADE_RESULT_MODE) {
                // Moving into mode 2 here also switches off the host's upgrade-failed dialog
                // through setCurrentUIUpgradeMode, for example when the page was opened during a
                // download started elsewhere.
                setCurrentUIUpgradeMode(PAGE_UPGRADE_MODE);
            }
        }

        refreshDataAndItems();

    };

    //to start the process of online upgrade
    private void onlineUpdateProcess(BC_CMD_E cmdE) {
        // If the SDK reports that the update request failed without a callback to come, the
        // failure text is shown and the progress bar is hidden on the UI thread, and nothing is
        // subscribed.
        if (BC_RSP_CODE.isFailedNoCallback(mSelGlobalDevice.remoteOnlineUpdateJni(false))) {
            mUIHandler.post(() -> {
                showFailed(R.string.update_config_page_update_failed);
                mDescriptionProgressBar.hideImmediately();
            });
            return;
        }
        if (null == mStartUpdateCallback) {
            mStartUpdateCallback = (sender, responseCode, bundle) -> {
                // Timeouts and other error codes both end with the failure message and a hidden
                // progress bar.
                if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == responseCode) {
                    showFailed(R.string.update_config_page_update_failed);
                    mDescriptionProgressBar.hideImmediately();
                    return;
                }
                if (BC_RSP_CODE.E_BC_RSP_OK != responseCode) {

                    showFailed(R.string.update_config_page_update_failed);
                    mDescriptionProgressBar.hideImmediately();
                    return;
                }

                // On success the progress bar is hidden and polling starts before mode 2 is set
                // and the views are redrawn.
                mDescriptionProgressBar.hideImmediately();

                //After the click, open the timer, get the upgrade status every 3 seconds.
                startCheckUpgradeStatusRunnable();

                setCurrentUIUpgradeMode(PAGE_UPGRADE_MODE);
                refreshDataAndItems();
            };
            CMDSubscriptionCenter.subscribe(cmdE, mSelGlobalDevice, mStartUpdateCallback);
        }

    }

    /**
     * Ignores replies for any other channel. A low value other than 0 and -1 counts as low power:
     * 1 shows the warning, while 0, -1 or missing battery data let the upgrade go ahead.
     */
    ICallbackDelegate mBatteryListener = new ICallbackDelegate() {
        @Override
        public void resultCallback(Object sender, BC_RSP_CODE responseCode, Bundle bundle) {
            if (mSelGlobalChannel != sender) {
                return;
            }
            BatteryAnalysisBean analysisBean = mSelGlobalChannel.getBatteryAnalysisBean();
            boolean onLowPower = analysisBean != null && analysisBean.getData() != null
                    && analysisBean.getData().getBattery() != null
                    && analysisBean.getData().getBattery().getLow() != 0
                    && analysisBean.getData().getBattery().getLow() != -1;
            if (onLowPower) {
                // On low power only the progress bar is hidden; the dialog's OK button just closes
                // it and no upgrade is sent.
                mDescriptionProgressBar.hideImmediately();
                mLowPowerDialog = new BCDialogBuilder(getContext())
                        .setTitle(R.string.common_view_upgrade_button)
                        .setMessage(R.string.update_config_page_low_battery_upgrade_dialog_message)
                        .setPositiveButton(R.string.common_dialog_ok_button,
                                (dialog, which) -> {})
                        .show();
            } else {
                // to start executing the instruction for online upgrade
                mSelGlobalDevice.post(() -> {
                    // The upgrade is posted to the device queue, as onlineUpgradeDevice does
                    // directly for devices without a battery.
                    onlineUpdateProcess(BC_CMD_E.E_BC_CMD_ONLINE_UPDATE);
                });
            }
        }
    };

    private ICallbackDelegate mGetHasNewFWCallback;
    private ICallbackDelegate mGetUpdateStatusAtFirst;

    //to set whether to show the upgrade failure dialog box
    private void setIsAllowShowUpgradeFailedDialog(boolean isAllowShowUpgradeFailedDialog) {
        // Only a BaseActivity host holds this flag; any other host leaves it unchanged.
        if (getActivity() instanceof BaseActivity){
            ((BaseActivity) getActivity()).setAllowShowUpgradeFailed(isAllowShowUpgradeFailedDialog);
        }
    }

    // setting up listener
    @Override
    protected void setListener() {
        // The parent's listeners are set first, then the button's handler is added.
        super.setListener();
        //upgrade the device, or go back after a successful upgrade
        mDownloadBtn.setOnClickListener(v -> {//If after a successful upgrade, click return directly.
            if (mIsUpgradeSuccess) {
                backToMoreFragment(2);
            } else {
                //upgrade, so first determine whether the device is on, and then upgrade.
                onlineUpgradeDevice();
            }
        });
    }

    /**
     * this is to upgrade the device
     */
    public void onlineUpgradeDevice() {
        // Both device objects are required and the device must grant admin permission; these
        // failures show a message without ever showing the progress bar.
        if (null == mEditDevice || null == mSelGlobalDevice) {
            Utility.showErrorTag();
            return;
        }
        if (!mSelGlobalDevice.getHasAdminPermission()) {
            showFailed(R.string.common_no_admin_permission_message);
            return;
        }
        // The progress bar is shown before the work is posted, so it is visible while the device
        // is being opened on its queue.
        mDescriptionProgressBar.showWithContent(R.string.update_config_page_updating);
        mSelGlobalDevice.post(() -> {
            if (!openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice)) {
                return;
            }
            //to check the battery level of the device
            if (mSelGlobalDevice.isBatteryDevice()) {
                // The battery reply arrives in mBatteryListener, which either warns about low
                // power or continues with onlineUpdateProcess.
                mSelGlobalChannel.requestBatteryInfo();
                CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_GET_BATTERY_INFO_HTTP, mSelGlobalChannel, mBatteryListener, true, -1);
            } else {
                //non-battery device: upgrade directly
                onlineUpdateProcess(BC_CMD_E.E_BC_CMD_ONLINE_UPDATE);
            }
        });
    }


    //Whether the upgrade interface is displayed, when the upgrade status is 5 (upgrade failed), call this interface, according to the field to see whether an upgrade is needed.
    private void getIsNewFirmwareAfterUpgradeStop() {
        // Runs on the device queue. A non-zero return other than E_BC_SDK_BUSY goes straight to
        // mode 3 with the stored flag, while a busy return still subscribes and waits for a reply.
        // Any reply that is not OK also shows mode 3 with the old flag; an OK reply updates the
        // flag first. Every path ends in mode 3.
        mSelGlobalDevice.post(() -> {
            //Send a request to get the latest version, get upgrade fails from the status, go get the new version
            int ret = mSelGlobalDevice.remoteGetOnlineNewFwInfoJni();
            // In case of failure, directly enter the failure page UI
            if (0 != ret && BC_RSP_CODE.E_BC_SDK_BUSY.getValue() != ret) {
                setCurrentUIUpgradeMode(PAGE_UPGRADE_RESULT_MODE);
                refreshDataAndItems();
                return;
            }

            if (null == mGetHasNewFWAfterUpdateStopCallback) {
                mGetHasNewFWAfterUpdateStopCallback = (sender, responseCode, bundle) -> {
                    if (BC_RSP_CODE.E_BC_RSP_OK != responseCode) {
                        setCurrentUIUpgradeMode(PAGE_UPGRADE_RESULT_MODE);
                        refreshDataAndItems();
                        return;
                    }
                    boolean mHasNewFirmware = mSelGlobalDevice.isHasNewFirmware();
                    mEditDevice.setIsHasNewFirmware(mHasNewFirmware);
                    setCurrentUIUpgradeMode(PAGE_UPGRADE_RESULT_MODE);
                    refreshDataAndItems();
                };
            }
            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_GET_ONLINE_NEW_FIRMWARE, mSelGlobalDevice,
                    mGetHasNewFWAfterUpdateStopCallback, true, 20);
        });
    }

    /**
     * Only a change into mode 2 switches off the host's failed-dialog flag, and
     * removeCallbacksOnDestroy switches it back on. The field itself is written on every call,
     * changed or not.
     */
    public void setCurrentUIUpgradeMode(int currentUIUpgradeMode) {
        if (mCurrentUIUpgradeMode != currentUIUpgradeMode) {
            //跟随 getUpgradeStatus 的值改变，所以只能改一次，第二此拿到值时进来，就不用再set一次
            if (currentUIUpgradeMode == PAGE_UPGRADE_MODE) {
                // suppress the upgrade failed dialog while this page shows the upgrade
                setIsAllowShowUpgradeFailedDialog(false);
            }
        }
        mCurrentUIUpgradeMode = currentUIUpgradeMode;
    }

    /**
     * The low-battery dialog is closed before the page is left for alarm live view, so it does not
     * stay over the player.
     */
    @Override
    public void onWillGoToPlayerForAlarmLive() {
        super.onWillGoToPlayerForAlarmLive();
        if (mLowPowerDialog != null && mLowPowerDialog.isShowing()) {
            mLowPowerDialog.dismiss();
        }
    }
    /**
     * Runs on its own thread. Each pass sleeps 3000 ms and adds one to count only while the app is
     * in the foreground. The loop runs while count is at most MAX_COUNT, so 61 foreground passes,
     * about 183 seconds, must go by before the dialog appears; background time lengthens this.
     */
    private class CountLoginFailTimeoutRunnable implements Runnable {

        //this is to set the time for interval
        int circleTime = 3 * 1000;
        /**
         * Written from other threads through stopRunnable and read once after each sleep.
         */
        private boolean isStopRunnable = false;
        int count = 0;

        public boolean isStopRunnable() {
            return isStopRunnable;
        }

        public void stopRunnable() {
            isStopRunnable = true;
        }
        /**
         * The count has to go past this value, not just reach it, before the loop ends.
         */
        public static final int MAX_COUNT = 60;

        @Override
        public void run() {
            if (null == mSelGlobalDevice) {
                Utility.showErrorTag();
                return;
            }

            while (count <= MAX_COUNT) {

                try {
                    Thread.sleep(circleTime);
                    // Background passes still sleep and check the stop flag but do not add to the
                    // count.
                    if (GlobalApplication.getInstance().isAppInBackground()) {
                        //Count is not accumulated in the application background
                    } else {
                        count++;
                    }
                    Log.d(TAG, "(run) fortest--- count = " + count);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only logged; the loop goes on and checks the stop
                    // flag as usual.
                    e.printStackTrace();
                }
                if (isStopRunnable) {
                    return;
                }
            }

            // The dialog cannot be cancelled by back or by an outside touch. Its OK button sets
            // the stop flag and calls backToMoreFragment(2).
            mUIHandler.post(() -> {
                AlertDialog dialog = (new BCDialogBuilder(getContext()))
                        .setTitle(R.string.common_view_upgrade_button)
                        .setMessage(R.string.update_config_page_reconnect_failed_dialog_message)
                        .setPositiveButton(R.string.common_dialog_ok_button, (dialog1, which) -> {
                            isStopRunnable = true;
                            backToMoreFragment(2);
                        })
                        .setCancelable(false)
                        .create();
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
            });

        }
    }

}
