/*
 * Lets the user enter a Wi-Fi SSID and password for the current device and applies them remotely.
 * Fragment arguments decide whether the SSID field is shown or replaced by a hint naming the SSID.
 * A save checks admin rights, then builds fresh callbacks for this SSID and password. If the
 * device supports it and is on a cable network, a Wi-Fi test runs first behind a waiting dialog. A
 * passed test, or the dialog's skip action, leads to setWifi. setWifi's OK reply updates the
 * cached Wi-Fi info and goes back. Both subscriptions are removed when the fragment stops being
 * visible.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.WebViewActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.CommonEditText;
import com.android.bc.deviceconfig.DeviceSetupConfig.WaitingWifiConfigDialog;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.info.AppClient;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.android.bc.util.Utility;

public class InputWifiSSIDFragment extends BCFragment {

    private BCNavigationBar mNav;

    /**
     * Both callbacks are rebuilt by initCallback on every save, so each one holds the SSID and
     * password of that attempt.
     */
    private ICallbackDelegate mSaveWifiCallback;
    private ICallbackDelegate mWifiTestCallback;
    private CommonEditText mTvSsid;
    private CommonEditText mTvPassword;
    /**
     * Assigned only when the user saves, not when the view is created.
     */
    private Device mSelGlobalDevice;
    private AlertDialog mWifiTestFailTipsDialog;
    private WaitingWifiConfigDialog mWaitingWifiConfigDialog;

    private TextView mHint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.input_wifi_ssid_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNav = view.findViewById(R.id.nav);
        mNav.setTitle(R.string.device_init_setup_wizard_wifi_settings_input_password);
        mNav.showEditMode(v -> backToLastFragment(), v -> setWifiInfo());

        mTvSsid = view.findViewById(R.id.tv_ssid);
        mTvPassword = view.findViewById(R.id.tv_password);
        mTvPassword.setIsCanShowTipsButton(true, "1." + Utility.getResString(R.string.edit_rule_2));
        mHint = view.findViewById(R.id.tv_hint);

        mTvPassword.hideLeftImage();
        mTvPassword.setEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mTvSsid.hideLeftImage();

        mTvSsid.setIsFilterChinese(false);
        mTvSsid.setHint(R.string.common_SSID);
        mTvPassword.setHint(R.string.enter_wifi_pw_hint);

        // The pair of limits given to each field depends on whether the device supports QR-code
        // setup.
        if (GlobalAppManager.getInstance().getCurrentGlDevice().isSupportQRCode()) {
            mTvSsid.addTextChangedListener(31, 7);
            mTvPassword.addTextChangedListener(64, 5);
        } else {
            mTvSsid.addTextChangedListener(127, 7);
            mTvPassword.addTextChangedListener(127, 5);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            boolean showSSID = bundle.getBoolean("showSSID");
            String ssid = bundle.getString("SSID");

            // When showSSID is false the SSID field is hidden but still holds the passed SSID, and
            // setWifiInfo reads it from there. The hint shows that SSID in its place.
            mTvSsid.setVisibility(showSSID ? View.VISIBLE : View.GONE);
            mTvSsid.setText(ssid);
            mHint.setText(String.format(Utility.getResString(R.string.wifi_config_password_dialog_message), ssid));
            mHint.setVisibility(showSSID ? View.GONE : View.VISIBLE);
        }
        setHideKeyboardListener(view);
    }

    private void setWifiInfo() {
        String ssid = mTvSsid.getText().toString();
        String pwd = mTvPassword.getText().toString();

        mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        // The permission check runs before any command or dialog, so a user without admin rights
        // only sees a toast.
        if (!mSelGlobalDevice.getHasAdminPermission()) {
            runOnUiThread(() -> {
                BCToast.showToast(getContext(), R.string.common_no_admin_permission_message);
            });
            return;
        }
        performSetWifi(ssid, pwd);
    }

    private void showWifiConfigDialog() {
        // The waiting dialog is built once and reused. Its skip action drops the test subscription
        // and sets Wi-Fi straight away, reading the current field text.
        if (mWaitingWifiConfigDialog == null && getContext() != null) {
            mWaitingWifiConfigDialog = new WaitingWifiConfigDialog(getContext(), v -> {
                // Allow users to skip wifi settings.
                CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mWifiTestCallback);
                setWifi(mTvSsid.getText().toString(), mTvPassword.getText().toString());
                mWaitingWifiConfigDialog.dismiss();
            });
        }
        mWaitingWifiConfigDialog.show();
    }

    /**
     * set wifi
     */
    private void performSetWifi(String ssid, String pwd) {
        // The old subscriptions must be removed and new callbacks built before the test or the set
        // begins, because both subscribe these fields.
        initCallback(ssid, pwd);
        if (isSupportWifiTest()) {
            // wifi test before device save.
            wifiTest(ssid, pwd);
        } else {
            setWifi(ssid, pwd);
        }
    }

    private void wifiTest(String ssid, String pwd) {
        showWifiConfigDialog();
        // The command runs for the device. Its reply for E_BC_CMD_WIFI_TEST goes to
        // mWifiTestCallback, and onFail is used when the device cannot carry out the command.
        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // Mode, channel, authentication and encryption come from the cached Wi-Fi info, so
                // only the SSID and password differ from what the device has now.
                BCWifiInfo bcWifiInfo = mSelGlobalDevice.getDeviceRemoteManager().getWifiInfo();
                return mSelGlobalDevice.remoteTestWifiInfoJni(ssid, pwd, bcWifiInfo.getMode(),
                        bcWifiInfo.getChannelIndex(), bcWifiInfo.getAuthmod(), bcWifiInfo.getEncryptType());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E errCode, int rspCode) {
                onWifiTestFailed();
            }
        }, BC_CMD_E.E_BC_CMD_WIFI_TEST, mWifiTestCallback, 30);
    }

    private void setWifi(String ssid, String pwd) {
        mNav.showProgress();
        // A failed return from the JNI call means no reply will come, so the failure is shown
        // without subscribing.
        if (BC_RSP_CODE.isFailedNoCallback(mSelGlobalDevice.remoteSetWifiInfoJni(ssid, pwd))) {
            onSetWifiFailed();
            return;
        }
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SET_WIFI_INFO, mSelGlobalDevice, mSaveWifiCallback, true, 30);
    }

    private void initCallback(final String ssid, final String pwd) {
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mSaveWifiCallback);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mWifiTestCallback);
        // Dismissing the waiting dialog before setWifi replaces it with the navigation bar's
        // progress bar for the save step.
        mWifiTestCallback = (userObject, rspCode, bundle) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                Log.d(getClass().toString(), "mWifiTestCallback failCallback: ");
                onWifiTestFailed();
                return;
            }
            Log.d(getClass().toString(), "mWifiTestCallback successCallback: ");
            // wifi test succeed. show save loading.
            mWaitingWifiConfigDialog.dismiss();
            setWifi(ssid, pwd);
        };
        mSaveWifiCallback = (userObject, rspCode, bundle) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                onSetWifiFailed();
                return;
            }
            // The cached Wi-Fi info changes only after the device has confirmed the new settings.
            BCWifiInfo bcWifiInfo = mSelGlobalDevice.getDeviceRemoteManager().getWifiInfo();
            bcWifiInfo.setSSid(ssid);
            bcWifiInfo.setPassword(pwd);
            backToLastFragment();
        };
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mSaveWifiCallback);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mWifiTestCallback);
    }

    /**
     * The test runs only when the SDK reports support, signal info is present, and that info says
     * the device is on a cable network. In every other case the settings are applied directly.
     */
    private boolean isSupportWifiTest() {
        return mSelGlobalDevice.isDeviceSupportWiFiTestFromSDK()
                && mSelGlobalDevice.getDeviceRemoteManager().getBCWifiSignalInfo() != null
                && mSelGlobalDevice.getDeviceRemoteManager().getBCWifiSignalInfo().isCableNetwork();
    }

    private void onSetWifiFailed() {
        mNav.stopProgress();
        Utility.showToast(Utility.getResString(R.string.common_setting_info_failed));
    }

    /**
     * wifi test fail callback
     */
    private void onWifiTestFailed() {
        mWaitingWifiConfigDialog.dismiss();
        // The failure dialog is built once and shown again on later failures. The help button is
        // added only for the client type AppClient checks.
        if (mWifiTestFailTipsDialog == null) {
            BCDialogBuilder builder = new BCDialogBuilder(getContext())
                    .setMessage(R.string.common_wifi_connection_failed)
                    .setNegativeButton(R.string.common_dialog_cancel_button, (dialog, which) -> {
                        mWifiTestFailTipsDialog.dismiss();
                        mTvPassword.requestEditTextFocus();
                    });
            if (AppClient.getIsReolinkClient()) {
                builder.setPositiveButton(R.string.common_click_for_help, (dialog, which) -> {
                    mWifiTestFailTipsDialog.dismiss();
                    goWifiHelpWeb();
                });
            }
            mWifiTestFailTipsDialog = builder.create();
            // Touches outside are ignored, so the dialog closes only through its buttons.
            mWifiTestFailTipsDialog.setCanceledOnTouchOutside(false);
        }
        mWifiTestFailTipsDialog.show();
    }

    private void goWifiHelpWeb() {
        Intent intent = new Intent(this.getContext(), WebViewActivity.class);
        intent.putExtra("WebViewActivity_URL_KEY", "");
        intent.putExtra("WebViewActivity_TITLE_KEY", Utility.getResString(R.string.common_view_help));
        startActivity(intent);
    }

    @Override
    public void backToLastFragment() {
        hideSoftInput();
        super.backToLastFragment();
    }


    @Override
    public boolean onBackPressed() {
        hideSoftInput();
        backToLastFragment();
        return true;
    }
}
