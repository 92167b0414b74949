/*
 * Shows and changes whether a device's smart home feature is on, tied to binding that device to
 * the logged-in cloud account. On entering the page, or after returning from login, it runs three
 * queries in parallel: the signature-login config, the cloud info and the account's bound device
 * list. A MultiTaskStateMonitor merges their results into one load outcome that sets the toggle.
 * Turning on binds the device first if needed and then sets the config; turning off clears the
 * config first and then deletes the binding. mIsOpenUiState links the label shown to the direction
 * the next click takes.
 */
package com.android.bc.remoteConfig;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.URLRequest.account.DeleteDeviceRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.account.view.LoginAccountActivity;
import com.android.bc.account.view.VerifyFragment;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.cloud.CloudAccountInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmartHomeSettingsFragment extends BaseRemoteLoadFragment {

    /**
     * Task key for the account device-list query inside the multi-task monitor; it shares the
     * monitor's map with BC_CMD_E command values, so it has to differ from all of them.
     */
    public static final int GET_ACCOUNT_BIND_DEVICE_CMD = 101_01_01;

    /**
     * Request code for the login activity, checked in onActivityResult to decide whether to reload
     * the page.
     */
    public static final int SMART_HOME_REQUEST_CODE = 101;

    /**
     * Made on the first load; later loads reset it with init() rather than replacing it.
     */
    MultiTaskStateMonitor mMultiTaskMonitor;

    /** The button to start or stop smart home. */
    private BCLoadButton mSwitchTv;

    /** The ll that contains smart home UI to switch toggle state. */
    private View mSwitchLl;

    /** The ll shows the tip of go to login. */
    private View mShowLoginLl;

    /** The tv shows go to login. */
    private TextView mLoginTv;

    /**
     * Starts empty and is replaced only by a non-null list from the account query;
     * getIsDeviceBindToAccount searches it by device uid.
     */
    List<UserDeviceListItemInfo> mAccountDeviceList = new ArrayList<>();

    /**
     * Held so removeCallbacksOnDestroy can cancel an unbind that is still in flight.
     */
    private DeleteDeviceRequest mUnbindDeviceReq;

    private BindDeviceListManager mBindDeviceManager;

    /**
     * Result of binding the selected device to the account; results for any other target, or for
     * devices other than mSelGlobalDevice, are ignored.
     */
    private ICallbackDelegate mBindDeviceCallback = new ICallbackDelegate() {
        @Override
        public void resultCallback(Object target, BC_RSP_CODE bc_rsp_code, Bundle bundle) {
            if (!(target instanceof Device)) {
                return;
            }

            if (target != mSelGlobalDevice) {
                return;
            }

            if (BC_RSP_CODE.E_BC_RSP_OK != bc_rsp_code) {
                onBindFail();
                return;
            } else {
                Log.d(getClass().getName(), "fortest (successCallback) ---mBindDeviceCallback ");
            }
            // Records the binding in both the device's DB flag and shared preferences, so the
            // unbind path and later bind checks see it.
            Device activeDevice = (Device) target;
            activeDevice.setIsBindToAccountDb(true);
            BindDeviceListManager.updateStateOfBindOnSp(activeDevice, true);
            onBindSuccess();
        }
    };

    /**
     * Finds the views and builds the login tip, in which only the action words are clickable and
     * blue.
     */
    @Override
    protected void findContainerChildViews() {
        View view = getView();
        mLoginTv = view.findViewById(R.id.login_tip);
        mSwitchTv = view.findViewById(R.id.switch_smart_home);
        mShowLoginLl = view.findViewById(R.id.show_login_ll);
        mSwitchLl = view.findViewById(R.id.switch_toggle_ll);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        String tip = Utility.getResString(R.string.smart_home_settings_page_login_tip);
        String action = Utility.getResString(R.string.smart_home_settings_page_login_action);

        // The tip string is a format whose placeholder takes the action text, so the action
        // appears inside the full sentence.
        String content = String.format(tip, action);
        builder.append(content);

        // The span covers the first occurrence of the action text, for example from index 10 to 16
        // for a 6-character action that starts at 10, and so it needs the formatted tip to contain
        // that text.
        int start = content.indexOf(action);
        int end = start + action.length();
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onLoginClick();
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mLoginTv.setText(builder);

        builder.setSpan(
                new ForegroundColorSpan(Utility.getResColor(R.color.common_blue_text)),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A ClickableSpan only gets taps when the TextView has LinkMovementMethod, and the last
        // setText shows the builder with both spans on it.
        mLoginTv.setMovementMethod(LinkMovementMethod.getInstance());
        mLoginTv.setText(builder);
    }

    /**
     * Opens the login screen for a result, so the page can reload once the user comes back.
     */
    private void onLoginClick() {
        startActivityForResult(
                new Intent(getContext(), LoginAccountActivity.class), SMART_HOME_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code for this request, including a cancelled login, reloads the page;
        // callGetDataOnEnterPage then checks the login state again.
        if (requestCode == SMART_HOME_REQUEST_CODE) {
            callGetDataOnEnterPage();
        }
    }

    @Override
    protected void setListener() {
        // The checks run in order: a device must be selected, the user must be logged in, and the
        // email must be verified; only then does the progress start and the click turn smart home
        // off or on, going by mIsOpenUiState.
        mSwitchTv.setOnClickListener(
                view -> {
                    if (mSelGlobalDevice == null) {
                        return;
                    }
                    if (!AccountManager.getInstance().isLogin()) {
                        // go to login
                        onLoginClick();
                        return;
                    }

                    if (!AccountManager.getInstance().isEmailVerified()) {
                        // go to verify email
                        goToSubFragment(new VerifyFragment());
                        return;
                    }

                    setNavProgress(true);
                    if (mIsOpenUiState) {
                        closeSmartHomeToggleAndUnbind();
                    } else {
                        bindAndOpenSmartHomeToggle();
                    }
                });
        super.setListener();
    }

    /**
     * Skips the bind call when the device is both in the account list and flagged as bound in the
     * DB; if not, mBindDeviceCallback continues to the open step.
     */
    private void bindAndOpenSmartHomeToggle() {
        if (getIsDeviceBindToAccount()) {
            Log.d(getClass().getName(), "fortest (bindAndOpenSmartHomeToggle) --- already bind");
            onBindSuccess();
        } else {
            mSelGlobalDevice.bindDeviceToAccount(mBindDeviceCallback, false);
        }
    }

    private void onBindSuccess() {
        openSmartHomeToggle();
    }

    private void onBindFail() {
        onOpenError();
    }

    /**
     * If the DB flag already says unbound, the delete request is skipped and the UI goes straight
     * to the closed state.
     */
    private void unbindDeviceAndAccount() {
        if (!mSelGlobalDevice.getIsBindToAccountDb()) {
            onUnbindSuccess();
            return;
        }
        mUnbindDeviceReq =
                new DeleteDeviceRequest(
                        new BaseRequest.Delegate() {
                            @Override
                            public void onConfirm(String msg) {
                                if (isDetached()) {
                                    return;
                                }
                                // Marks the cached cloud info as not bound, making a new
                                // CloudAccountInfo when the device has none, so that later reads
                                // of the binding see the change.
                                if (mSelGlobalDevice != null) {
                                    CloudAccountInfo accountInfo =
                                            mSelGlobalDevice.getCloudAccountInfo();
                                    if (accountInfo != null) {
                                        mSelGlobalDevice.getCloudAccountInfo().isBinded = false;
                                    } else {
                                        CloudAccountInfo info = new CloudAccountInfo();
                                        info.isBinded = false;
                                        mSelGlobalDevice.setCloudAccountInfo(info);
                                    }
                                }
                                // Clears the binding in the DB flag and shared preferences,
                                // matching what mBindDeviceCallback sets on bind.
                                mSelGlobalDevice.setIsBindToAccountDb(false);
                                BindDeviceListManager.updateStateOfBindOnSp(
                                        mSelGlobalDevice, false);
                                Log.d(
                                        getClass().getName(),
                                        "fortest (onConfirm)DeleteDeviceRequest --- ");
                                onUnbindSuccess();
                            }

                            @Override
                            public void onReject(int errCode, String errMsg) {
                                Log.d(
                                        getClass().getName(),
                                        "fortest (onReject) --- DeleteDeviceRequest msg = "
                                                + errMsg
                                                + errCode);
                                // After the fragment has been detached, a rejection is logged
                                // only, with no error toast.
                                if (!isDetached()) {
                                    onUnbindFailed();
                                }
                            }
                        },
                        mSelGlobalDevice.getDeviceUid());
        mUnbindDeviceReq.sendRequestAsync();
    }

    /**
     * The last step of the close path: the progress stops and the toggle shows the closed state.
     */
    private void onUnbindSuccess() {
        setNavProgress(false);
        updateToggleUi(false);
    }

    private void onUnbindFailed() {
        onCloseError();
    }

    /**
     * Both callbacks are made lazily, once, and reused for every later subscribe;
     * removeCallbacksOnDestroy unsubscribes them.
     */
    private ICallbackDelegate mCloseSmartHomeCallback;
    private ICallbackDelegate mOpenSmartHomeCallback;

    /**
     * Turns on the signature-login config after binding; if the device already reports smart home
     * open, it finishes at once with no command.
     */
    private void openSmartHomeToggle() {
        if (mSelGlobalDevice == null) {
            Utility.showErrorTag();
            return;
        }
        Log.d(getClass().getName(), "fortest (openSmartHomeToggle) --- mIsOpenUiState = " + mIsOpenUiState);
        if (mSelGlobalDevice.getIsSmartHomeOpen()) {
            onOpenOperationFinishWithSuccess();
            return;
        }

        // The device work runs through the device's post; if openDeviceAndRefreshUIBeforeSet
        // returns false, nothing more is done here.
        mSelGlobalDevice.post(
                () -> {
                    if (!openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice)) {
                        return;
                    }
                    // While opening, mIsOpenUiState is still false, so this asks for the config to
                    // be enabled.
                    int rspCode =
                            mSelGlobalDevice.setSignatureLoginCfgJni(!mIsOpenUiState);
                    // A failure with no callback to come ends the operation here; otherwise the
                    // result arrives through the subscription on the set command.
                    if (BC_RSP_CODE.isFailedNoCallback(rspCode)) {
                        onOpenError();
                    } else {
                        if (mOpenSmartHomeCallback == null) {
                            mOpenSmartHomeCallback =
                                    (o, bcRspCode, bundle) -> {
                                        if (BC_RSP_CODE.E_BC_RSP_OK == bcRspCode) {
                                            Log.d(
                                                    getClass().getName(),
                                                    "fortest (successCallback) --- mOpenSmartHomeCallback");
                                            onOpenOperationFinishWithSuccess();
                                        } else {
                                            onOpenError();
                                        }
                                    };
                        }
                        CMDSubscriptionCenter.subscribe(
                                BC_CMD_E.E_BC_CMD_SET_SIGNATURE_LOGIN_CFG,
                                mSelGlobalDevice,
                                mOpenSmartHomeCallback,
                                true,
                                30);
                    }
                });
    }

    /**
     * Turns off the config and then unbinds; this is the reverse order of opening, so the config
     * is cleared while the device is still bound.
     */
    private void closeSmartHomeToggleAndUnbind() {
        if (mSelGlobalDevice == null) {
            Utility.showErrorTag();
            return;
        }
        Log.d(getClass().getName(), "fortest (openSmartHomeToggle) --- mIsOpenUiState = " + mIsOpenUiState);
        // If the device already reports smart home closed, it goes straight to the unbind step.
        if (!mSelGlobalDevice.getIsSmartHomeOpen()) {
            onCloseToggleSuccess();
            return;
        }

        mSelGlobalDevice.post(
                () -> {
                    if (!openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice)) {
                        return;
                    }
                    // While closing, mIsOpenUiState is true, so this asks for the config to be
                    // disabled.
                    int rspCode =
                            mSelGlobalDevice.setSignatureLoginCfgJni(!mIsOpenUiState);
                    if (BC_RSP_CODE.isFailedNoCallback(rspCode)) {
                        onCloseError();
                    } else {
                        // Subscribes on the same set command as the open path, but with its own
                        // callback, so a success here goes on to unbinding.
                        if (mCloseSmartHomeCallback == null) {

                            mCloseSmartHomeCallback =
                                    (o, bcRspCode, bundle) -> {
                                        if (BC_RSP_CODE.E_BC_RSP_OK == bcRspCode) {
                                            Log.d(
                                                    getClass().getName(),
                                                    "fortest (successCallback) --- mCloseSmartHomeCallback");
                                            onCloseToggleSuccess();
                                        } else {
                                            onCloseError();
                                        }
                                    };
                        }
                        CMDSubscriptionCenter.subscribe(
                                BC_CMD_E.E_BC_CMD_SET_SIGNATURE_LOGIN_CFG,
                                mSelGlobalDevice,
                                mCloseSmartHomeCallback,
                                true,
                                30);
                    }
                });
    }

    /**
     * The config is off, so the account binding is removed next.
     */
    private void onCloseToggleSuccess() {
        unbindDeviceAndAccount();
    }

    /**
     * The last step of the open path: the progress stops and the toggle shows the open state.
     */
    private void onOpenOperationFinishWithSuccess() {
        setNavProgress(false);
        updateToggleUi(true);
    }

    /** The state of trigger smart home ui. */
    private boolean mIsOpenUiState;

    /**
     * Changes only the label and state field, with no device call; it always runs once an
     * operation or the page load finishes.
     */
    final void updateToggleUi(boolean isOpenUiState) {
        if (mSelGlobalDevice == null) {
            Utility.showErrorTag();
            return;
        }
        mIsOpenUiState = isOpenUiState;
        mSwitchTv.setText(
                mIsOpenUiState
                        ? R.string.smart_home_settings_page_stop_smart_home
                        : R.string.smart_home_settings_page_start_smart_home);
    }

    /**
     * Runs on the UI thread because it is called from device posts and command callbacks.
     */
    private void onOpenError() {
        runOnUiThread(
                () -> {
                    setNavProgress(false);
                    Utility.showToast(
                            R.string.smart_home_settings_page_start_smart_home_failed);
                });
    }

    private void onCloseError() {
        runOnUiThread(
                () -> {
                    setNavProgress(false);
                    Utility.showToast(R.string.smart_home_settings_page_stop_smart_home_failed);
                });
    }

    /**
     * Made lazily on the first load and reused on reloads, so each reload subscribes the same
     * callback objects.
     */
    private ICallbackDelegate mGetCfgCallback;
    private ICallbackDelegate mGetDeviceCloudStateCallback;

    /**
     * Not logged in shows the login tip with no device queries; otherwise the load mode is set and
     * the three queries start on the device's post.
     */
    @Override
    protected void callGetDataOnEnterPage() {
        if (!AccountManager.getInstance().isLogin()) {
            updateLoginStateUi(false);
            setLoadMode(1);
            return;
        }
        setLoadMode(0);

        mSelGlobalDevice.post(
                () -> {
                    // If the device cannot be opened, the page goes to the error mode and no task
                    // starts.
                    if (!mSelGlobalDevice.openDevice()) {
                        onGetError();
                        return;
                    }

                    if (mMultiTaskMonitor != null) {
                        mMultiTaskMonitor.init();
                    } else {
                        mMultiTaskMonitor = new MultiTaskStateMonitor();
                    }

                    List<Integer> taskCMDList = new ArrayList<>();
                    taskCMDList.add(BC_CMD_E.E_BC_CMD_GET_SIGNATURE_LOGIN_CFG.getValue());
                    taskCMDList.add(BC_CMD_E.E_BC_CMD_GET_CLOUD_INFO.getValue());
                    taskCMDList.add(GET_ACCOUNT_BIND_DEVICE_CMD);

                    // The listener is set before any query is issued, so failures reported at once
                    // below are counted against a known task list; it fires once all three tasks
                    // have finished.
                    mMultiTaskMonitor.setMonitorMulTasks(
                            taskCMDList,
                            new MultiTaskStateMonitor.MultiTaskFinishListener() {
                                @Override
                                public void onMultiTasksAllFinish(
                                        boolean allSuccess,
                                        HashMap<Integer, Boolean> taskResultMap) {
                                    // The toggle shows open only when the device is bound to the
                                    // account and also reports smart home open; for example, bound
                                    // but with the config off shows closed.
                                    if (allSuccess) {
                                        setLoadMode(1);
                                        updateLoginStateUi(true);
                                        boolean isDeviceBindToAccount = getIsDeviceBindToAccount();
                                        updateToggleUi(
                                                isDeviceBindToAccount
                                                        && mSelGlobalDevice
                                                        .getIsSmartHomeOpen());
                                    } else {
                                        onGetError();
                                    }
                                }
                            });

                    // A failed call with no callback to come marks the task failed at once;
                    // otherwise the subscribed callback reports success, timeout or failure later.
                    BC_RSP_CODE rspCode = mSelGlobalDevice.getSignatureLoginCfgJni();
                    if (BC_RSP_CODE.isFailedNoCallback(rspCode)) {
                        mMultiTaskMonitor.taskFailed(
                                BC_CMD_E.E_BC_CMD_GET_SIGNATURE_LOGIN_CFG.getValue());
                    } else {
                        if (mGetCfgCallback == null) {
                            mGetCfgCallback =
                                    (o, bcRspCode, bundle) -> {
                                        // Timeouts are reported apart from other failures, so the
                                        // monitor can tell them apart.
                                        if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == bcRspCode) {
                                            mMultiTaskMonitor.taskTimeout(
                                                    BC_CMD_E.E_BC_CMD_GET_SIGNATURE_LOGIN_CFG
                                                            .getValue());
                                        } else if (BC_RSP_CODE.E_BC_RSP_OK == bcRspCode) {
                                            Log.d(
                                                    getClass().getName(),
                                                    "fortest (successCallback) --- mGetCfgCallback "
                                                            + mSelGlobalDevice
                                                            .getIsSmartHomeOpen());
                                            mMultiTaskMonitor.taskSucceeded(
                                                    BC_CMD_E.E_BC_CMD_GET_SIGNATURE_LOGIN_CFG
                                                            .getValue());
                                        } else {
                                            mMultiTaskMonitor.taskFailed(
                                                    BC_CMD_E.E_BC_CMD_GET_SIGNATURE_LOGIN_CFG
                                                            .getValue());
                                        }
                                    };
                        }
                        CMDSubscriptionCenter.subscribe(
                                BC_CMD_E.E_BC_CMD_GET_SIGNATURE_LOGIN_CFG,
                                mSelGlobalDevice,
                                mGetCfgCallback);
                    }

                    // The cloud-info query follows the same pattern, with its own task key and
                    // callback.
                    rspCode = mSelGlobalDevice.getCloudAccountJni();
                    if (BC_RSP_CODE.isFailedNoCallback(rspCode)) {
                        mMultiTaskMonitor.taskFailed(
                                BC_CMD_E.E_BC_CMD_GET_CLOUD_INFO.getValue());
                    } else {
                        if (mGetDeviceCloudStateCallback == null) {
                            mGetDeviceCloudStateCallback =
                                    (o, bcRspCode, bundle) -> {
                                        if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == bcRspCode) {
                                            mMultiTaskMonitor.taskTimeout(
                                                    BC_CMD_E.E_BC_CMD_GET_CLOUD_INFO.getValue());
                                        } else if (BC_RSP_CODE.E_BC_RSP_OK == bcRspCode) {
                                            Log.d(
                                                    getClass().getName(),
                                                    "fortest (successCallback) --- mGetCfgCallback "
                                                            + mSelGlobalDevice
                                                            .getIsSmartHomeOpen());
                                            mMultiTaskMonitor.taskSucceeded(
                                                    BC_CMD_E.E_BC_CMD_GET_CLOUD_INFO.getValue());
                                        } else {
                                            mMultiTaskMonitor.taskFailed(
                                                    BC_CMD_E.E_BC_CMD_GET_CLOUD_INFO.getValue());
                                        }
                                    };
                        }
                        CMDSubscriptionCenter.subscribe(
                                BC_CMD_E.E_BC_CMD_GET_CLOUD_INFO,
                                mSelGlobalDevice,
                                mGetDeviceCloudStateCallback);
                    }

                    if (mBindDeviceManager == null) {
                        mBindDeviceManager = new BindDeviceListManager();
                    }
                    // The account list query marks its task succeeded even when the list is null;
                    // in that case the previous list is kept.
                    mBindDeviceManager.queryBindDeviceList(
                            new BindDeviceListManager.QueryCallback() {
                                @Override
                                public void onSuccess(List<UserDeviceListItemInfo> deviceList) {
                                    mMultiTaskMonitor.taskSucceeded(GET_ACCOUNT_BIND_DEVICE_CMD);
                                    if (deviceList == null) {
                                        Log.e(
                                                getClass().getName(),
                                                "(onSuccess) --- userDeviceList is null");
                                        return;
                                    }
                                    mAccountDeviceList = deviceList;
                                }

                                @Override
                                public void onFailed(int errorCode, String errorMsg) {
                                    mMultiTaskMonitor.taskFailed(GET_ACCOUNT_BIND_DEVICE_CMD);
                                }
                            });
                });
    }

    /**
     * Is device in account device list and bind to account.
     */
    final boolean getIsDeviceBindToAccount() {
        // Returns true only if the device's uid is in the account device list and its DB bind flag
        // is set; for example, list uids A and B, device uid B and the DB flag false gives false.
        if (mAccountDeviceList == null) {
            Log.e(
                    getClass().getName(),
                    "(getIsDeviceBindToAccount) --- mAccountDeviceList  is null");
            return false;
        }

        boolean isDeviceBindToCloudAccount = false;
        // Stops at the first matching uid, so duplicate entries in the list do not change the
        // result.
        for (UserDeviceListItemInfo info : mAccountDeviceList) {
            if (mSelGlobalDevice.getDeviceUid().equals(info.uid)) {
                isDeviceBindToCloudAccount = true;
                break;
            }
        }
        Log.d(
                getClass().getName(),
                "fortest (getIsDeviceBindToAccount) --- mSelGlobalDevice.getIsBindToAccountDb() = "
                        + mSelGlobalDevice.getIsBindToAccountDb());
        Log.d(
                getClass().getName(),
                "fortest (getIsDeviceBindToAccount) --- isDeviceBindToCloudAccount = "
                        + isDeviceBindToCloudAccount);

        return isDeviceBindToCloudAccount && mSelGlobalDevice.getIsBindToAccountDb();
    }

    /**
     * Update the UI according to whether the user is logged in.
     */
    final void updateLoginStateUi(boolean isLoggedIn) {
        mSwitchLl.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        mShowLoginLl.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
    }

    /**
     * Posted to the UI thread because it is called from the device's post and from query
     * callbacks.
     */
    final void onGetError() {
        runOnUiThread(() -> setLoadMode(-1));
    }

    @Override
    protected void refreshDataAndItems() {
        // Nothing to do here.
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.smart_home_fragment;
    }

    @Override
    protected void onTitleRightButtonClick() {
        // Nothing to do here.
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mOpenSmartHomeCallback);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mGetCfgCallback);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mGetDeviceCloudStateCallback);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, (mCloseSmartHomeCallback));

        if (mUnbindDeviceReq != null) {
            mUnbindDeviceReq.cancelTask();
        }
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.common_smart_home;
    }
}
