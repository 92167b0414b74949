/*
 * Shows the failure screen after connecting to or binding a device, with the variant chosen by an
 * int passed in the arguments under FAIL_KEY. onCreateView reads that tag before inflating.
 * onViewCreated then picks network tips by the current network type, wires the exit, reconfigure,
 * help and back actions, and finally calls showBindFailTips, which swaps in bind-failure texts
 * only when the tag equals BIND_FAIL. Reconfigure clears the stored Wi-Fi SSID and password, then
 * either logs in to the device being edited or opens it and returns to the bottom fragment.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.bc.BuildConfig;
import com.android.bc.R;
import com.android.bc.WebViewActivity;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.WifiHelpUrlUtil;
import com.android.bc.deviceconfig.LoginDeviceProcessor;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.info.AppClient;
import com.android.bc.sdkdata.device.BC_NET_TYPE;

/**
 * 连接失败界面
 */
public class ConnectFailFragment extends BCFragment {
    /**
     * Stays -1 when there are no arguments or no FAIL_KEY. Like CONNECT_FAIL, this keeps the
     * layout's default connect-failure texts, because only BIND_FAIL changes them.
     */
    private int mFailTag = -1;
    /**
     * Callers such as OnConnectFragment put one of the two values below under this key with
     * Bundle.putInt.
     */
    public static String FAIL_KEY = "FAIL_KEY";
    public static int CONNECT_FAIL = 0;
    public static int BIND_FAIL = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle fragmentArguments = getArguments();
        if (fragmentArguments != null) {
            if (fragmentArguments.containsKey(FAIL_KEY)) {
                mFailTag = fragmentArguments.getInt(FAIL_KEY);
            }
        }
        View view = inflater.inflate(R.layout.connect_fail_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final BCNavigationBar nav = view.findViewById(R.id.nav);
        final BCLoadButton reconfigButton = view.findViewById(R.id.btn_reconfig);
        final Button exitButton = view.findViewById(R.id.btn_exit);
        final TextView moreHelpButton = view.findViewById(R.id.connect_fail_more_help_button);
        // FORCE_ACCOUNT_LOGIN builds hide the help link here. It can also be hidden further down
        // when no help URL is available.
        if (BuildConfig.FORCE_ACCOUNT_LOGIN) {
            moreHelpButton.setVisibility(View.GONE);
        }
        View switchMobileNetworkTips = view.findViewById(R.id.switch_mobile_network_tips_layout);
        View switchWifiTips = view.findViewById(R.id.switch_wifi_tips_layout);
        BC_NET_TYPE netType = GlobalApplication.getInstance().getNetworkType();
        // On Wi-Fi the screen suggests switching to mobile data. On any other network type it
        // shows the switch-to-Wi-Fi tip instead.
        if (BC_NET_TYPE.BCSDK_NET_TYPE_WIFI == netType) {
            switchMobileNetworkTips.setVisibility(View.VISIBLE);
            switchWifiTips.setVisibility(View.GONE);
        } else {
            switchMobileNetworkTips.setVisibility(View.GONE);
            switchWifiTips.setVisibility(View.VISIBLE);
        }

        exitButton.setOnClickListener((View v) -> {
            backToMoreFragment(5);
        });

        reconfigButton.setOnClickListener((View v) -> {
            connectDevice();
        });
        // The help URL is derived from the device being edited. The link only gets a listener when
        // the URL is non-empty and the client check passes; otherwise it is hidden.
        String productHelpUrl = WifiHelpUrlUtil.getConnectCameraFailedHelpWebUrl(
                GlobalAppManager.getInstance().getEditDevice());
        if (!TextUtils.isEmpty(productHelpUrl) && AppClient.getIsReolinkClient()) {
            moreHelpButton.setOnClickListener((View v) -> {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // The URL travels to WebViewActivity as an extra under this literal key.
                intent.putExtra("WebViewActivity_URL_KEY", productHelpUrl);
                startActivity(intent);
            });
        } else {
            moreHelpButton.setVisibility(View.GONE);
        }

        nav.setDividerVisible(false);
        nav.hideRightTextView();
        nav.getRightButton().setVisibility(View.GONE);
        nav.getLeftButton().setOnClickListener(v -> backToLastFragment());
        // Runs last so that the bind-failure texts override the defaults set by the layout.
        showBindFailTips(view);
    }

    private void showBindFailTips(View view) {
        // Returns at once for -1 and for CONNECT_FAIL, leaving the layout's texts in place.
        if (mFailTag != BIND_FAIL) {
            return;
        }
        TextView titleView = view.findViewById(R.id.connect_fail_title);
        TextView textView = view.findViewById(R.id.connect_fail_subhead);
        View routerTips = view.findViewById(R.id.connect_fail_tips_router);
        View rebootTips = view.findViewById(R.id.connect_fail_tips_reboot);

        titleView.setText(R.string.common_bind_ipc_failed);
        textView.setText(R.string.common_network_error);
        // INVISIBLE rather than GONE keeps the space these tips take up, so the remaining views do
        // not shift.
        routerTips.setVisibility(View.INVISIBLE);
        rebootTips.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }

    private void connectDevice() {
        Device device = GlobalAppManager.getInstance().getEditDevice();
        // With no device being edited, the reconfigure button does nothing.
        if (device == null) {
            return;
        }

        // Clear wifi password when procedure is restarted
        WifiSettingsFragment.setWifiSettingSSID("");
        // Both stored values are emptied before the login, so the next setup pass starts with no
        // SSID or password.
        WifiSettingsFragment.setWifiSettingSSIDPassword("");
        hideSoftInput();

        boolean isUnderControl = GlobalAppManager.getInstance().isDeviceUnderControl(device);
        // A device not under control is logged in with the retry dialog off, passing a null
        // callback and 1 to start. Otherwise it is opened asynchronously if closed, and the screen
        // returns to the bottom fragment without waiting.
        if (!isUnderControl) {
            new LoginDeviceProcessor(this, device)
                    .setShowRetryDialogWhenFailed(false)
                    .start(null, 1);
        } else {
            if (!device.isDeviceOpen()) {
                device.openDeviceAsync();
            }
            this.backToBottomFragment();
        }
    }
}
