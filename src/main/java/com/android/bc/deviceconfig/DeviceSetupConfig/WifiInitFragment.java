/*
 * Shows the device's Wi-Fi network list during device setup and sends the chosen network to the
 * device. init clones the device's cached Wi-Fi info into mWifiUiData, builds the rows with
 * refreshDataAndItems and wires the listeners. Tapping a row either opens the password page or
 * applies the settings at once through setWifiInfo. setWifiInfo and refreshWifiInfo both hand work
 * to mSelDevice.post, open the device, send a native request and then subscribe a callback that
 * finishes the step; the refresh callback rebuilds the list but keeps the user's chosen SSID and
 * password. onDestroy unsubscribes both callbacks.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.ProfileDeviceInfoBean;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.wifi.BCUdid;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class WifiInitFragment extends InitStepBaseFragment {

    /**
     * Working copy cloned from the device's cached Wi-Fi info, so edits do not touch that cache;
     * the cache is replaced only by the set callback after a successful set. It stays null when
     * init finds invalid data.
     */
    BCWifiInfo mWifiUiData;
    private LinearLayout mManualInputLayout;
    private TextView mRefreshButton;
    private RecyclerView mList;
    /**
     * Row models for the adapter, cleared and refilled on each refresh rather than reallocated.
     */
    private List<InitWifiAdapter.ItemContent> mWifiListModel;
    private InitWifiAdapter mAdapter;
    /**
     * Both callbacks are created on first use and reused for later requests, so onDestroy can
     * unsubscribe the same instances; they stay null until a request reaches its subscribe step.
     */
    private ICallbackDelegate mSetWifiCallback;
    private ICallbackDelegate mRefreshWifiCallback;
    private TextView mStepTv;
    private TextView mWifiTips;

    protected void setListener() {
        // pos indexes mWifiUiData's udid list directly, so rows must keep that list's order, which
        // refreshDataAndItems preserves; out-of-range positions are ignored.
        mAdapter.setOnItemClickListener((view, pos) -> {
            if (mWifiUiData == null) {
                Utility.showErrorTag();
                return;
            }
            ArrayList<BCUdid> wifiList = mWifiUiData.getUdidList();
            if (pos >= 0 && pos < wifiList.size()) {
                BCUdid selUdid = wifiList.get(pos);
                // The selection is written to the working copy before branching, so both the
                // password page and setWifiInfo read it from there.
                mWifiUiData.setSSid(selUdid.getUdid());

                // When a wifi test is possible, always go through the password page
                if (isSupportWifiTest()) {
                    goEditWifiPwPage(true);
                    return;
                }

                // Without a wifi test, a network marked as needing no password is applied straight
                // away with no password page.
                if (selUdid.isUdidNoNeedPw()) {
                    setWifiInfo();
                } else {
                    goEditWifiPwPage(true);
                }
            }
        });
        // Manual entry opens the same page with EDIT_PW_ONLY false, while a row tap passes true.
        mManualInputLayout.setOnClickListener((view) -> goEditWifiPwPage(false));
        mRefreshButton.setOnClickListener((view) -> refreshWifiInfo());
        // Skipping Wi-Fi asks for confirmation first; OK moves on without setting Wi-Fi, and
        // Cancel only closes the dialog.
        getView().findViewById(R.id.tv_skip).setOnClickListener(v -> {
            new BCDialogBuilder(getContext())
                    .setTitle(R.string.config_views_no_available_devices_dialog_title)
                    .setMessage(R.string.init_wifi_choose_cable_dialog_msg)
                    .setPositiveButton(R.string.common_dialog_ok_button, (dialog, which) -> {
                        goNextPage();
                    })
                    .setNegativeButton(R.string.common_dialog_cancel_button,
                            (dialog, which) -> dialog.dismiss())
                    .show();
        });
    }

    /**
     * The page gets the working copy itself, not a clone, plus goNextPage as its completion action
     * so the setup flow continues from there.
     */
    private void goEditWifiPwPage(boolean editPwOnly) {
        EditWifiPasswordFragment editPwFragment = new EditWifiPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("EDIT_PW_ONLY", editPwOnly);
        editPwFragment.setArguments(bundle);
        editPwFragment.setData(mSelDevice, mWifiUiData, isSupportWifiTest(),
                this::goNextPage);
        goToSubFragment(editPwFragment);
    }

    /**
     * True only when the SDK reports wifi-test support, the signal info exists and it reports a
     * cable network; the signal info is fetched again after the null check.
     */
    private boolean isSupportWifiTest() {
        return mSelDevice.isDeviceSupportWiFiTestFromSDK()
                && mSelDevice.getDeviceRemoteManager().getBCWifiSignalInfo() != null
                && mSelDevice.getDeviceRemoteManager().getBCWifiSignalInfo()
                .isCableNetwork();
    }

    @Override
    protected void init() {
        View containerView = getView();
        mList = containerView.findViewById(R.id.wifi_list);

        // On missing data init returns early, so the adapter, row list and listeners are never set
        // up and mWifiUiData stays null.
        if (mSelDevice == null ||
                mSelDevice.getDeviceRemoteManager().getWifiInfo() == null ||
                mSelDevice.getDeviceRemoteManager().getWifiInfo().getUdidList() == null) {

            Log.e(getClass().getName(), "(findContainerChildViews) --- illegal data");
            return;
        }
        mWifiUiData = (BCWifiInfo) mSelDevice.getDeviceRemoteManager().getWifiInfo().clone();
        mWifiListModel = new ArrayList<>();
        mAdapter = new InitWifiAdapter(getContext());
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        mList.setAdapter(mAdapter);
        mManualInputLayout = containerView.findViewById(R.id.manual_input_layout);
        mRefreshButton = containerView.findViewById(R.id.refresh_button);
        mStepTv = containerView.findViewById(R.id.step_tv);
        mStepTv.setText(getCurrentStepString());
        mWifiTips = containerView.findViewById(R.id.wifi_settings_tips);
        setWifiTips();

        // setListener needs mAdapter and the views found above, so it must come after them; the
        // list is filled last.
        setListener();
        refreshDataAndItems();
    }

    private void setWifiTips() {
        if (mSelDevice == null) {
            return;
        }
        ProfileDeviceInfoBean infoBean = mSelDevice.getProfileDeviceInfo();
        if (infoBean == null) {
            return;
        }
        // Only 5G-capable devices get a different tip; otherwise the layout's own text stays.
        if (infoBean.getWifiType() == ProfileDeviceInfoBean.WIFI_TYPE_SUPPORT_5G) {
            mWifiTips.setText(Utility.getResString(R.string.setup_wifi_support_5g_tip));
        }
    }

    protected void refreshDataAndItems() {
        if (mWifiUiData == null) {
            Log.e(getClass().getName(), "(callGetDataOnEnterPage) --- mWifiUiData is null");
            return;
        }

        mWifiListModel.clear();
        ArrayList<BCUdid> wifiList = mWifiUiData.getUdidList();
        // selPos stays -1 when no SSID is chosen or the chosen SSID is not in the list, so no row
        // is marked; with duplicate names the last match wins.
        int selPos = -1;
        for (int i = 0; i < wifiList.size(); ++i) {
            BCUdid item = wifiList.get(i);
            // The third argument is true only when the network supports encryption and is not
            // marked as needing no password.
            mWifiListModel.add(mAdapter.new ItemContent(item.getUdid(), item.getSignalMode(),
                    item.isSupportEncrypt() && !item.isUdidNoNeedPw(), item.getFrequency()));

            if (!TextUtils.isEmpty(mWifiUiData.getSSid()) &&
                    mWifiUiData.getSSid().equals(item.getUdid())) {
                selPos = i;
            }
        }
        mAdapter.setWifiList(mWifiListModel);
        mAdapter.setSelectItem(selPos, false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.init_wifi_page_layout;
    }

    @Override
    public void onDestroy() {
        // Either callback may still be null here if its request never reached subscribe.
        CMDSubscriptionCenter.unsubscribe(mSelDevice, mSetWifiCallback);
        CMDSubscriptionCenter.unsubscribe(mSelDevice, mRefreshWifiCallback);
        super.onDestroy();
    }

    private void setWifiInfo() {
        if (mSelDevice == null) {
            Utility.showErrorTag();
            return;
        }

        // Progress is shown on the calling thread before the work is posted; every exit below
        // hides it again on the UI thread.
        String connectMsg = Utility.getResString(R.string.common_setting_info);
        mProgressBar.showWithContent(connectMsg);
        mSelDevice.post(() -> {
            // The device is opened on each attempt; if its state is not open-succeeded, the setup
            // fails without sending anything.
            mSelDevice.openDevice();

            if (mSelDevice.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                runOnUiThread(() -> {
                    mProgressBar.hideImmediately();
                    showSetupFailed();
                });
                return;
            }

            // Sends the working copy's fields; the returned code only tells whether the request
            // was accepted, and the real outcome arrives in the callback.
            final BC_RSP_CODE result = mSelDevice.remoteSetWifiInfoJni(mWifiUiData.getSSid(),
                    mWifiUiData.getPassword(), mWifiUiData.getMode(),
                    mWifiUiData.getChannelIndex(), mWifiUiData.getAuthmod(),
                    mWifiUiData.getEncryptType());
            // An immediate failure brings no callback, so the step ends here without subscribing.
            if (BC_RSP_CODE.isFailedNoCallback(result.getValue())) {
                runOnUiThread(() -> {
                    mProgressBar.hideImmediately();
                    showSetupFailed();
                });
                return;
            }

            if (mSetWifiCallback == null) {
                mSetWifiCallback = new ICallbackDelegate() {
                    @Override
                    public void resultCallback(Object sender, BC_RSP_CODE rspCode, Bundle data) {
                        // Results for any other device are ignored.
                        if (sender != mSelDevice) {
                            return;
                        }
                        if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == rspCode) {
                            mProgressBar.hideImmediately();
                            showSetupFailed();
                            return;
                        }
                        if (BC_RSP_CODE.E_BC_RSP_OK == rspCode) {
                            Log.d(getClass().getName(), "fortest (successCallback) --- ");
                            if (mSelDevice == null) {
                                Utility.showErrorTag();
                                return;
                            }
                            // A fresh clone goes into the device's cache, so later pages see the
                            // chosen network while this fragment keeps its own separate copy.
                            BCWifiInfo wifiInfo =
                                    (BCWifiInfo) mWifiUiData.clone();
                            mSelDevice.getDeviceRemoteManager().setWifiInfo(wifiInfo);
                            mProgressBar.hideAfterMinimumTime();
                            goNextPage();
                        } else {
                            Log.d(getClass().getName(), "fortest (failCallback) --- ");
                            mProgressBar.hideImmediately();
                            showSetupFailed();
                        }
                    }
                };
            }
            // Subscribed only after the request has gone out; a timeout response is handled in the
            // callback as a failure.
            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SET_WIFI_INFO,
                    mSelDevice, mSetWifiCallback, true, 30);
        });
    }

    private void refreshWifiInfo() {
        if (mSelDevice == null) {
            Utility.showErrorTag();
            return;
        }

        mSelDevice.post(() -> {
            mSelDevice.openDevice();

            if (mSelDevice.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                onRefreshFailed();
                return;
            }

            // Unlike the set call, this returns a raw int code, checked the same way.
            final int result = mSelDevice.remoteGetWifiInfoJni();
            if (BC_RSP_CODE.isFailedNoCallback(result)) {
                onRefreshFailed();
                return;
            }

            if (mRefreshWifiCallback == null) {
                mRefreshWifiCallback = new ICallbackDelegate() {
                    @Override
                    public void resultCallback(Object sender, BC_RSP_CODE rspCode, Bundle data) {
                        if (sender != mSelDevice) {
                            return;
                        }
                        // On success the list is rebuilt from the device's newly cached info,
                        // carrying over the user's SSID and password; putSelectedSSIDToFirst runs
                        // before the rebuild, so rows and udid list keep the same order for tap
                        // positions.
                        if (BC_RSP_CODE.E_BC_RSP_OK == rspCode) {
                            if (mSelDevice == null) {
                                Utility.showErrorTag();
                            }
                            String selectedSSid = mWifiUiData.getSSid();
                            String pw = mWifiUiData.getPassword();

                            mWifiUiData =
                                    (BCWifiInfo) mSelDevice.getDeviceRemoteManager().
                                            getWifiInfo().clone();
                            mWifiUiData.setSSid(selectedSSid);
                            mWifiUiData.setPassword(pw);
                            mWifiUiData.putSelectedSSIDToFirst();
                            refreshDataAndItems();
                            Log.d(getClass().getName(), "fortest (successCallback) --- " +
                                    "mRefreshWifiCallback");
                        } else {
                            onRefreshFailed();
                        }
                    }
                };
            }
            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_GET_WIFI_INFO,
                    mSelDevice, mRefreshWifiCallback, true, 20);
        });
    }

    /**
     * Can be called from the posted work or the callback; the isAdded check drops the toast once
     * the fragment is detached, and the toast itself is sent to the UI thread.
     */
    final void onRefreshFailed() {
        if (!isAdded()) {
            return;
        }
        runOnUiThread(() -> Utility.showToast(R.string.common_refresh_refresh_failed));
    }
}
