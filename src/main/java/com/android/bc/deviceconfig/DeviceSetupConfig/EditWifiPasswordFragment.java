/*
 * Lets the user enter a Wi-Fi password, and optionally an SSID, and applies it to a device.
 * setData must be called before the view is built, because findContainerChildViews already reads
 * mDevice. Save writes the input into the shared mWifiUiData, shows a waiting dialog and, through
 * mDevice.post, opens the device. It then either tests the network first or calls saveWifiConfig
 * directly. The set step stores a clone of the info in the device's remote manager and runs the
 * next-page runnable. The waiting dialog's visibility is the "still waiting" flag: once it is
 * dismissed, by skip or by failure, any later callback does nothing. Test failures show a dialog,
 * and set failures show a Snackbar that can end the activity.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.CommonEditText;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.android.bc.util.Utility;
import com.google.android.material.snackbar.Snackbar;

public class EditWifiPasswordFragment extends TempBaseLoadingFragment {

    /**
     * Argument key. When true, the SSID field is hidden, the input tip is shown and only the
     * password is edited.
     */
    public final static String EDIT_PW_ONLY = "EDIT_PW_ONLY";

    Device mDevice;
    /**
     * Edited in place by onSaveClick and read by every device call. The same object is also given
     * to the setData caller.
     */
    private BCWifiInfo mWifiUiData;
    private boolean mIsEditPwOnly;
    private WaitingWifiConfigDialog mWaitingWifiConfigDialog;
    private AlertDialog mWifiConfigFailedDialog;
    /**
     * Chosen by the caller. When false, the test step is skipped and the page saves right away.
     */
    private boolean mIsNeedWifiTest;
    /**
     * Both callbacks are made once, then reused on later attempts, and unsubscribed in
     * removeCallbacksOnDestroy.
     */
    private ICallbackDelegate mWifiTestCallback;
    private ICallbackDelegate mSetWifiCallback;
    /**
     * Posted to mUIHandler to leave this page, whether the save succeeded, the user skipped, or
     * the user chose to continue from the failure dialog.
     */
    private Runnable mGoNextPageRunnable;
    private View.OnClickListener mSaveAndSkipListener;

    private CommonEditText mPwEdit;
    private CommonEditText mSSidEdit;
    private TextView mTip;

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.init_edit_wifi_pw_page;
    }

    @Override
    protected int getTitleTextRes() {
        // Returns 0 for the title, because findContainerChildViews sets the title itself depending
        // on mIsEditPwOnly.
        return 0;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return false;
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected void refreshDataAndItems() {

    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected TempBaseLoadingFragment.SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView) {
        return null;
    }

    @Override
    protected void findContainerChildViews() {
        mPwEdit = getView().findViewById(R.id.password_edit);
        mSSidEdit = getView().findViewById(R.id.ssid_edit);
        mTip = getView().findViewById(R.id.enter_tip);

        mPwEdit.hideLeftImage();
        mPwEdit.setEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mSSidEdit.hideLeftImage();
        // The length limits passed to both fields depend on whether the device supports QR codes.
        if (mDevice.isSupportQRCode()) {
            mSSidEdit.addTextChangedListener(31, 7);
            mPwEdit.addTextChangedListener(64, 7);
        } else {
            mSSidEdit.addTextChangedListener(127, 7);
            mPwEdit.addTextChangedListener(127, 7);
        }
        mSSidEdit.setHint(R.string.common_view_wifi_placeholder);
        mPwEdit.setHint(R.string.enter_wifi_pw_hint);
        mPwEdit.setIsCanShowTipsButton(true, "1." + Utility.getResString(R.string.edit_rule_2));

        mBCNavigationBar.showRightTextView(Utility.getResString(R.string.common_dialog_save_button), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveClick();
            }
        });
        mBCNavigationBar.showLeftTextView(Utility.getResString(R.string.common_dialog_cancel_button), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // A missing arguments Bundle throws here, so mIsEditPwOnly keeps its default of false.
        try {
            mIsEditPwOnly = getArguments().getBoolean(EDIT_PW_ONLY, false);
        }
        catch (Exception e) {

        }

        if (mIsEditPwOnly) {
            mBCNavigationBar.setTitle(R.string.device_init_setup_wizard_wifi_settings_input_password);
        } else {
            mBCNavigationBar.setTitle(R.string.common_view_manual_input);
        }

        if (mIsEditPwOnly) {
            mSSidEdit.setVisibility(View.GONE);
        } else {
            mTip.setVisibility(View.GONE);
        }
    }

    private void onSaveClick() {

        // setData must already have supplied both values.
        if (mWifiUiData == null || mDevice == null) {
            Utility.showErrorTag();
            return;
        }

        if (!mDevice.getHasAdminPermission()) {
            showFailed(R.string.common_no_admin_permission_message);
            return;
        }

        if (mWifiUiData == null) {
            Utility.showErrorTag();
            return;
        }

        if (!mIsEditPwOnly) {
            // The SSID is trimmed and must not be blank. The password below is not trimmed, so its
            // spaces are kept.
            String itemPswd = mSSidEdit.getText().toString().trim();
            if (TextUtils.isEmpty(itemPswd)) {
                showFailed(R.string.wifi_config_other_dialog_ssid_empty);
                return;
            }
            mWifiUiData.setSSid(itemPswd);
        }
        mWifiUiData.setPassword(mPwEdit.getText().toString());

        // Made once and reused, so the skip action in the waiting dialog always calls
        // onSaveAndSkip.
        if (mSaveAndSkipListener == null) {
            mSaveAndSkipListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSaveAndSkip();
                }
            };
        }

        // Reused on every attempt. While it shows, isWaitingResult returns true.
        if (mWaitingWifiConfigDialog == null) {
            mWaitingWifiConfigDialog = new WaitingWifiConfigDialog(getContext(), mSaveAndSkipListener);
        }
        mWaitingWifiConfigDialog.show();
        // Closes a failure dialog left over from an earlier attempt before retrying.
        dismissFailedDialog();
        final BC_CMD_E bc_cmd_e = BC_CMD_E.E_BC_CMD_WIFI_TEST;
        // Device work is queued through mDevice.post. The failure paths come back through
        // runOnUiThread.
        mDevice.post(() -> {
            mDevice.openDevice();
            // If the user skipped or the dialog closed while the device was opening, the attempt
            // is dropped.
            if (!isWaitingResult()) {
                return;
            }
            // Success of openDevice is judged by the device state it leaves behind.
            if (mDevice.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                Log.d(this.getClass().getName(), "fortest (run) --- openDevice failed ");
                onWifiTestFailed();
                return;
            }
            if (!mIsNeedWifiTest) {
                saveWifiConfig();
            } else {
                BCWifiInfo wifiInfo = mWifiUiData;
                int ret = mDevice.remoteTestWifiInfoJni(
                        wifiInfo.getSSid(), wifiInfo.getPassword(), wifiInfo.getMode(),
                        wifiInfo.getChannelIndex(), wifiInfo.getAuthmod(), wifiInfo.getEncryptType());
                Log.d(this.getClass().getName(), "fortest (run) --- ret = " + ret);
                // A code for which isFailedNoCallback is true fails at once, without waiting for a
                // callback.
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    onWifiTestFailed();
                    return;
                }
                if (mWifiTestCallback == null) {
                    mWifiTestCallback = new ICallbackDelegate() {
                        @Override
                        public void resultCallback(Object cookie, BC_RSP_CODE code, Bundle data) {

                            // Results for other devices are ignored.
                            if (cookie != mDevice) {
                                return;
                            }
                            if (BC_RSP_CODE.E_BC_RSP_OK != code) {
                                if (!isWaitingResult()) {
                                    return;
                                }
                                onWifiTestFailed();
                                return;
                            }
                            Log.d(this.getClass().getName(), "fortest (successCallback) --- mWifiTestCallback");

                            if (mDevice == null) {
                                Utility.showErrorTag();
                                return;
                            }
                            if (!isWaitingResult()) {
                                return;
                            }
                            saveWifiConfig();
                        }
                    };
                }
                // Waits for the test result. On OK it goes on to saveWifiConfig, which sets the
                // network.
                CMDSubscriptionCenter.subscribe(bc_cmd_e, mDevice, mWifiTestCallback, true, 30);
            }
        });
    }

    /**
     * The failure dialog is built once and reused. Its positive button calls goNextPage and does
     * not resend the settings, while its negative button only closes it.
     */
    final void onWifiTestFailed() {
        runOnUiThread(() -> {
            dismissWaitingDialog();
            if (mWifiConfigFailedDialog == null) {
                mWifiConfigFailedDialog = new AlertDialog.Builder(getContext()).
                        setMessage(R.string.common_wifi_connection_failed).
                        setPositiveButton(R.string.device_init_setup_wizard_wifi_settings_save, (dialog, which) -> goNextPage()).
                        setNegativeButton(R.string.common_view_close, null).
                        create();
            }

            if (!mWifiConfigFailedDialog.isShowing()) {
                mWifiConfigFailedDialog.show();
            }
        });
    }

    /**
     * Called from the device-thread path above or from the test callback. It reopens the device
     * asynchronously before sending the set request.
     */
    final void saveWifiConfig() {
        mDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                if (!isWaitingResult()) {
                    return;
                }
                BCWifiInfo wifiInfo = mWifiUiData;
                int ret = mDevice.remoteSetWifiInfoJni(
                        wifiInfo.getSSid(), wifiInfo.getPassword(), wifiInfo.getMode(),
                        wifiInfo.getChannelIndex(), wifiInfo.getAuthmod(), wifiInfo.getEncryptType()).getValue();
                Log.d(this.getClass().getName(), "fortest (remoteSetWifiInfoJni) --- ret = " + ret);
                // As in the test step, an immediate failure code reports failure without waiting
                // for a callback.
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    onSaveWifiFailed();
                    return;
                }
                if (mSetWifiCallback == null) {
                    mSetWifiCallback = new ICallbackDelegate() {
                        @Override
                        public void resultCallback(Object cookie, BC_RSP_CODE code, Bundle data) {
                            if (cookie != mDevice) {
                                return;
                            }
                            if (BC_RSP_CODE.E_BC_RSP_OK != code) {
                                if (!isWaitingResult()) {
                                    return;
                                }
                                onSaveWifiFailed();
                                return;
                            }
                            Log.d(this.getClass().getName(), "fortest (successCallback) --- mSetWifiCallback");
                            if (cookie != mDevice) {
                                return;
                            }
                            if (mDevice == null) {
                                Utility.showErrorTag();
                                return;
                            }
                            if (!isWaitingResult()) {
                                return;
                            }
                            // The remote manager gets a clone rather than the object this page
                            // keeps editing.
                            BCWifiInfo clonedWifiInfo = (BCWifiInfo) mWifiUiData.clone();
                            mDevice.getDeviceRemoteManager().setWifiInfo(clonedWifiInfo);

                            // The dialog is dismissed first, so any late callbacks see
                            // isWaitingResult as false.
                            dismissWaitingDialog();
                            goNextPage();
                        }
                    };
                }
                // Waits for the set result, which is sent to mSetWifiCallback above.
                CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SET_WIFI_INFO, mDevice, mSetWifiCallback, true, 30);
            }

            @Override
            public void onError(int errorCode) {
                Log.d(this.getClass().getName(), "fortest (onError) --- mSetWifiCallback");
                if (!isWaitingResult()) {
                    return;
                }
                onSaveWifiFailed();
            }

            @Override
            public void onWrongPassword() {
                Log.d(this.getClass().getName(), "fortest (onWrongPassword) --- mSetWifiCallback");
                if (!isWaitingResult()) {
                    return;
                }
                onSaveWifiFailed();
            }
        });
    }

    /**
     * If the view is already gone, it only logs and returns. The Snackbar's action ends the host
     * activity, leaving setup.
     */
    private void onSaveWifiFailed() {
        runOnUiThread(() -> {
            View view = getView();
            if (view == null) {
                Log.e(this.getClass().getName(), "(run) --- view is null");
                return;
            }
            dismissWaitingDialog();
            Snackbar.make(view, R.string.common_operate_failed, Snackbar.LENGTH_LONG).setAction(R.string.device_init_setup_wizard_exit_init, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }).setActionTextColor(Utility.getResColor(R.color.common_blue_text)).show();
        });
    }

    private void dismissWaitingDialog() {
        if (mWaitingWifiConfigDialog != null && mWaitingWifiConfigDialog.isShowing()) {
            mWaitingWifiConfigDialog.dismiss();
        }
    }

    private void dismissFailedDialog() {
        if (mWifiConfigFailedDialog != null && mWifiConfigFailedDialog.isShowing()) {
            mWifiConfigFailedDialog.dismiss();
        }
    }

    /**
     * The dialog's visibility is the only flag that a result is still awaited.
     */
    final boolean isWaitingResult() {
        return mWaitingWifiConfigDialog != null && mWaitingWifiConfigDialog.isShowing();
    }

    /**
     * Sends the set request without checking its result and moves to the next page at once, while
     * that request is still queued on the device.
     */
    private void onSaveAndSkip() {
        mDevice.post(() -> {
            mDevice.openDevice();
            mDevice.remoteSetWifiInfoJni(mWifiUiData.getSSid(), mWifiUiData.getPassword(),
                    mWifiUiData.getMode(), mWifiUiData.getChannelIndex(),
                    mWifiUiData.getAuthmod(), mWifiUiData.getEncryptType());
        });
        dismissWaitingDialog();
        goNextPage();
    }

    private void goNextPage() {
        mUIHandler.post(mGoNextPageRunnable);
    }

    /**
     * Fills the password tip with the SSID of the network being edited.
     */
    @Override
    protected void callGetDataOnEnterPage() {
        if (mWifiUiData == null) {
            Log.e(this.getClass().getName(), "(callGetDataOnEnterPage) --- mWifiUiData is null");
            return;
        }
        mTip.setText(String.format(Utility.getResString(R.string.device_init_setup_wizard_wifi_settings_input_password_tip), mWifiUiData.getSSid()));
    }

    /**
     * Must be called before the fragment's view is built, since findContainerChildViews calls
     * mDevice.isSupportQRCode.
     */
    public void setData(Device device, BCWifiInfo wifiInfo, boolean isNeedWifiTest, Runnable runnable) {
        mDevice = device;
        mWifiUiData = wifiInfo;
        mIsNeedWifiTest = isNeedWifiTest;
        mGoNextPageRunnable = runnable;
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        CMDSubscriptionCenter.unsubscribe(mDevice, mWifiTestCallback);
        CMDSubscriptionCenter.unsubscribe(mDevice, mSetWifiCallback);
    }
}
