/*
 * Lets the user confirm a device's connection step before logging in to it. The confirm button
 * stays disabled until the user toggles the "heard" view. Pressing confirm clears the stored Wi-Fi
 * credentials and logs in to or opens the device being edited; a failed login routes to
 * ConnectFailFragment, and what happens to the device depends on the client type. The "not heard"
 * button shows WifiTestHelpDialog, whose delegate opens a help web page for router connection
 * failures.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BaseWebViewFragment;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.WifiHelpUrlUtil;
import com.android.bc.deviceconfig.LoginDeviceProcessor;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.info.AppClient;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

public class OnConnectFragment extends BCFragment implements View.OnClickListener {
    /**
     * Tag used for this class's Log.d output.
     */
    private final static String TAG = "OnConnectFragment";

    private BCLoadButton mBtnHear;
    private TextView mBtnNotHear;
    private BCNavigationBar mNav;
    private View mHaveHeardButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.on_connect_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initEvent();
    }

    private void initView() {
        mBtnHear = getView().findViewById(R.id.btn_hear);
        mBtnNotHear = getView().findViewById(R.id.btn_not_hear);
        mNav = getView().findViewById(R.id.nav);
        mHaveHeardButton = getView().findViewById(R.id.i_heard_tips_button);
        mNav.getRightButton().setVisibility(View.GONE);
        // Starts disabled; only the toggle in onClick enables it.
        mBtnHear.setEnabled(false);
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
    }

    private void initEvent() {
        mNav.getLeftButton().setOnClickListener(this);
        mNav.setDividerVisible(false);
        mBtnHear.setOnClickListener((View v) -> {
            onConnectRouterSuccess();
        });
        mBtnNotHear.setOnClickListener(this);
        mHaveHeardButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == mNav.getLeftButton()) {
            backToLastFragment();
        }
        if (view == mBtnNotHear) {
            // The dialog needs a Context, so on a detached fragment the tap is ignored.
            if (getContext() == null) {
                return;
            }
            WifiTestHelpDialog.WifiTestHelpDialogDelegate delegate = ()-> {
                goToMoreHelpFragment();
            };
            WifiTestHelpDialog dialog = new WifiTestHelpDialog(getContext(), this, delegate);
            dialog.show();
        } else if (view == mHaveHeardButton) {
            // Flips the selected state and mirrors it onto the confirm button. For example, one
            // tap enables it and a second tap disables it again.
            mHaveHeardButton.setSelected(!mHaveHeardButton.isSelected());
            mBtnHear.setEnabled(mHaveHeardButton.isSelected());
        }
    }

    private void goToMoreHelpFragment() {
        final BaseWebViewFragment webFragment = new BaseWebViewFragment();
        // The web fragment is pushed first and configured afterwards: navigation text, text size,
        // URL and close listener are all set on the instance already shown.
        goToSubFragment(webFragment);
        webFragment.setNavigationConfirmText(Utility.getResString(R.string.common_view_reconfig), view -> {
            this.backToMoreFragment(4);
        });
        webFragment.setNavigationBarRightTextSize(Utility.getResDimention(R.dimen.dp_13));
        Device device = GlobalAppManager.getInstance().getEditDevice();
        String helpUrl = WifiHelpUrlUtil.getConnectRouterFailedHelpWebUrl(device);
        webFragment.loadWebViewWithURL(helpUrl);
        // Closing the web view returns to the previous fragment.
        webFragment.setWebViewCloseListener(() -> {
            backToLastFragment();
        });
    }

    @Override
    public boolean onBackPressed() {
        // Hides the keyboard before navigating back.
        hideSoftInput();
        backToLastFragment();
        return true;
    }

    private void onConnectRouterSuccess() {
        Device device = GlobalAppManager.getInstance().getEditDevice();
        // With no device being edited, there is nothing to log in to, so the tap does nothing.
        if (device == null) {
            return;
        }

        // Clear wifi password when procedure is restarted
        WifiSettingsFragment.setWifiSettingSSID("");
        WifiSettingsFragment.setWifiSettingSSIDPassword("");

        hideSoftInput();

        boolean isUnderControl = GlobalAppManager.getInstance().isDeviceUnderControl(device);
        if (!isUnderControl) {
            LoginDeviceProcessor loginDeviceProcessor = new LoginDeviceProcessor(this, device);
            // The retry dialog is turned off so that failures reach the callback below; 3 is
            // passed to start.
            loginDeviceProcessor.setShowRetryDialogWhenFailed(false)
                    .start(new LoginDeviceProcessor.Callback() {
                        @Override
                        public void onFinished(LoginDeviceProcessor.RESULT result) {
                            Log.d(TAG, "onConnectRouterSuccess LoginDeviceProcessor.RESULT:" + result);

                            // On other clients, any non-SUCCEED result deletes the device by id
                            // from both the database and the device manager. It then pushes
                            // ConnectFailFragment without arguments, so that screen keeps its
                            // default texts (tag -1).
                            if(!AppClient.getIsReolinkCNClient()) {
                                if (LoginDeviceProcessor.RESULT.SUCCEED != result) {
                                    // 登录失败跳转连接失败界面并删除设备
                                    GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(device.getDeviceId());
                                    goToSubFragment(new ConnectFailFragment());
                                }
                            } else {
                                // On this client the device is kept. Only CONNECT_FAIL and
                                // BIND_FAIL navigate, each passing its matching tag; any other
                                // failure result leaves the user on this screen.
                                if (LoginDeviceProcessor.RESULT.SUCCEED != result) {
                                    Bundle args = new Bundle();
                                    ConnectFailFragment fragment = new ConnectFailFragment();
                                    if (LoginDeviceProcessor.RESULT.CONNECT_FAIL == result) {
                                        args.putInt(ConnectFailFragment.FAIL_KEY, ConnectFailFragment.CONNECT_FAIL);
                                        fragment.setArguments(args);
                                        goToSubFragment(fragment);
                                    } else if (LoginDeviceProcessor.RESULT.BIND_FAIL == result) {
                                        args.putInt(ConnectFailFragment.FAIL_KEY, ConnectFailFragment.BIND_FAIL);
                                        fragment.setArguments(args);
                                        goToSubFragment(fragment);
                                    }
                                }
                            }
                        }

                        // This no-argument method only logs when the device state differs from
                        // OPEN_SUCCEED; it changes nothing.
                        public void onFinished() {
                            if (device.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                                Log.d(TAG, "onConnectRouterSuccess device open fail");
                            }
                        }
                    }, 3);
        } else {
            // A device already under control is opened asynchronously if closed. The screen then
            // returns to the bottom fragment without waiting for the open to finish.
            if (!device.isDeviceOpen()) {
                device.openDeviceAsync();
            }
            this.backToBottomFragment();
        }
    }
}
