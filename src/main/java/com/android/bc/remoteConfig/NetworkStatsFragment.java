/*
 * Shows a device's network status and lets the user move it to another Wi-Fi network. On entry it
 * asks the device for its Wi-Fi signal, then for its Wi-Fi info and scan list, and builds rows for
 * the wired link, the current network, the other networks and a manual-entry button. While the
 * page is visible, the info fetch repeats every ten seconds; the loop is stopped in onStop and
 * resumed in onStart. Tapping a network either saves it straight away with an empty password,
 * optionally after a device-side Wi-Fi test, or opens InputWifiSSIDFragment to enter credentials.
 * Device replies arrive through callbacks that initCallback rebuilds for each attempt, and these
 * are unsubscribed on destroy.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.WebViewActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCToast;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.OnItemEventListener;
import com.android.bc.deviceList.bean.BlankItem;
import com.android.bc.deviceList.bean.GroupTitleItem;
import com.android.bc.deviceList.bean.IconItem;
import com.android.bc.deviceList.bean.RemoteButtonItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.deviceconfig.DeviceSetupConfig.WaitingWifiConfigDialog;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.wifi.BCUdid;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class NetworkStatsFragment extends TempBaseLoadingFragment implements View.OnClickListener, OnItemEventListener {

    /**
     * Row names double as event keys in onItemEvent. This localized title text is matched there to
     * trigger a manual refresh.
     */
    private static final String SWITCH_WIFI = Utility.getResString(R.string.wifi_config_page_get_info_failed_change_wifi);
    /**
     * Name of the wired-connection row. onItemEvent ignores taps on it.
     */
    private static final String WIRED_CONNECT = "WIRED_CONNECT";
    /**
     * Name of the manual-entry button. Tapping it opens InputWifiSSIDFragment with an empty SSID
     * field shown.
     */
    private static final String MANUAL = Utility.getResString(R.string.wifi_config_page_network_list_other);

    private static final int PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION = 101;
    /**
     * Milliseconds between loop refreshes, which is ten seconds.
     */
    private static final int WIFI_REFRESH_DURATION = 10000;
    private static final String TAG = "NetworkStatsFragment";

    private Device mDevice;
    /**
     * The network chosen by a checked tap. The skip button in the test dialog reads it later, so
     * it must outlive a single call.
     */
    private String ssid;
    private ICallbackDelegate mWifiTestCallback;
    private ICallbackDelegate mSaveWifiCallback;
    private AlertDialog mWifiTestFailTipsDialog;
    private WaitingWifiConfigDialog mWaitingWifiConfigDialog;
    private RecyclerView mRecycler;
    private BCRemoteRecyclerAdapter mRecyclerAdapter;
    /**
     * Created by the first successful signal fetch. onStart only restarts the loop once this
     * exists, so no loop runs before any data has loaded.
     */
    private Runnable refreshWiFiRunnable = null;

    @Override
    public void onStart() {
        super.onStart();
        if (refreshWiFiRunnable != null) {
            startRefreshWiFiLoop();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopRefreshWiFiLoop();
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.network_stat_fragment;
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.common_Network;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    @Override
    protected void findContainerChildViews() {
        // This page has no right-button action, so the button is hidden.
        mBCNavigationBar.getRightButton().setVisibility(View.GONE);

        mRecycler = getView().findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerAdapter = new BCRemoteRecyclerAdapter(null);
        mRecyclerAdapter.setOnItemEventListener(this);
        mRecycler.setAdapter(mRecyclerAdapter);

        // The device is captured once here. setWifiInfo reads it again before saving.
        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
    }

    @Override
    protected TempBaseLoadingFragment.SetLoadViewPosParams setLoadViewPos(LoadDataView loadView) {
        return null;
    }

    @Override
    protected void refreshDataAndItems() {

    }

    @Override
    protected void callGetDataOnEnterPage() {
        getData(true);
    }

    private void getData(final boolean isEnterPage) {

        // With no current device, nothing is requested and the container stays hidden.
        if (mDevice == null) {
            return;
        }

        // A device without Wi-Fi support gets no requests at all, only the wired-connection row.
        if (!mDevice.getIsSupportWifi()) {
            refreshWhenNotSupportWifi();
            return;
        }

        // On entry the page-wide load mode is switched; a later refresh shows only the navigation
        // bar spinner. loadFailed and refreshWhenHasWifiItems undo whichever one was used, based
        // on the same flag.
        if (isEnterPage) {
            setLoadMode(0);
        } else {
            mBCNavigationBar.showProgress();
        }

        // The signal is fetched first and the Wi-Fi info second. realRefreshWhenHasWifiItems draws
        // nothing until both are cached.
        mDevice.postAsync(
            new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    return mDevice.remoteGetWifiSignalJni();
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E dsError, int errorCode) {
                    loadFailed(isEnterPage);
                }
            },
            BC_CMD_E.E_BC_CMD_GET_WIFI_SIGNAL,
            (data, errorCode, callBackId) -> {
                if (BC_RSP_CODE.E_BC_RSP_OK != errorCode) {
                    loadFailed(isEnterPage);
                    return;
                }
                refreshWhenHasWifiItems(isEnterPage);
                // The periodic loop starts only after a successful signal fetch.
                startRefreshWiFiLoop();
            }
        );
    }

    private void startRefreshWiFiLoop() {
        if (refreshWiFiRunnable == null) {
            refreshWiFiRunnable = new Runnable() {
                @Override
                public void run() {
                    // When the fragment is not visible, the runnable does not post itself again,
                    // which ends the loop until startRefreshWiFiLoop runs.
                    if (isFragmentVisible()) {
                        Log.d(TAG, "loop refresh WiFi items ---");
                        // The loop refetches only the Wi-Fi info, not the signal. It passes false,
                        // so a failure shows a toast rather than the page's error state.
                        refreshWhenHasWifiItems(false);
                        UIHandler.postDelayed(this, WIFI_REFRESH_DURATION);
                    }
                }
            };
        }
        // Removing any pending copy first means that repeated calls leave exactly one scheduled
        // run.
        UIHandler.removeCallbacks(refreshWiFiRunnable);
        UIHandler.postDelayed(refreshWiFiRunnable, WIFI_REFRESH_DURATION);
    }


    private void stopRefreshWiFiLoop() {
        UIHandler.removeCallbacks(refreshWiFiRunnable);
    }

    /**
     * Ends loading and shows a title plus the wired-connection row only.
     */
    private void refreshWhenNotSupportWifi() {
        setLoadMode(1);

        List<Viewable> list = new ArrayList<>();
        list.add(new GroupTitleItem(Utility.getResString(R.string.network_status_page_titile)));
        IconItem iconItem = new IconItem(
                WIRED_CONNECT,
                Utility.getResString(R.string.wifi_config_page_wired_connection),
                R.drawable.setting_netword_wired,
                0,
                0,
                true);
        list.add(iconItem);
        mRecyclerAdapter.loadData(list);
    }

    private void refreshWhenHasWifiItems(final boolean isEnter) {
        mDevice.postAsync(
            new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    return mDevice.remoteGetWifiInfoJni();
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E dsError, int errorCode) {
                    loadFailed(isEnter);
                }
            },
            BC_CMD_E.E_BC_CMD_GET_WIFI_INFO,
            (data, errorCode, callBackId) -> {
                if (BC_RSP_CODE.E_BC_RSP_OK != errorCode) {
                    loadFailed(isEnter);
                    return;
                }
                // Success clears the spinner for a refresh and, on entry, also leaves the loading
                // mode before the rows are rebuilt.
                mBCNavigationBar.stopProgress();
                if (isEnter) {
                    setLoadMode(1);
                }
                realRefreshWhenHasWifiItems();
            }
        );
    }

    private void loadFailed(boolean isEnterPage) {
        if (isEnterPage) {
            setLoadMode(-1);
        } else {
            mBCNavigationBar.stopProgress();
            Utility.showToast(R.string.common_load_failed);
        }
    }

    private void realRefreshWhenHasWifiItems() {

        // If either cached object is missing, the previous rows stay on screen unchanged.
        if (mDevice.getDeviceRemoteManager().getWifiInfo() == null ||
            mDevice.getDeviceRemoteManager().getBCWifiSignalInfo() == null) {
            return;
        }

        List<Viewable> list = new ArrayList<>();

        // A signal value of exactly 100 is treated as a wired link. That adds the wired row and
        // suppresses the Wi-Fi check mark.
        boolean isWiredConnect =
                mDevice.getDeviceRemoteManager().getBCWifiSignalInfo().getSignal() == 100;

        if (isWiredConnect) {
            list.add(new GroupTitleItem(Utility.getResString(R.string.network_status_page_titile)));
            IconItem iconItem = new IconItem(
                    WIRED_CONNECT,
                    Utility.getResString(R.string.wifi_config_page_wired_connection),
                    R.drawable.setting_netword_wired,
                    0,
                    0,
                    true);
            list.add(iconItem);
        }

        BCWifiInfo wifiInfo = mDevice.getDeviceRemoteManager().getWifiInfo();
        // This title carries a refresh control; tapping it reaches onItemEvent under the
        // SWITCH_WIFI name.
        GroupTitleItem groupItem = new GroupTitleItem(SWITCH_WIFI);
        groupItem.showRefresh();

        // With no current SSID, only this title is added and no scan rows are listed. The last row
        // is then not an IconItem, so no spacer is added before the manual button.
        if (TextUtils.isEmpty(wifiInfo.getSSid())) {
            list.add(groupItem);
        } else {
            list.add(new GroupTitleItem(Utility.getResString(R.string.wifi_config_page_wifi_current_section_title)));

            // When this returns true, index 0 is treated as the current network. The loop below
            // then starts at 1 so that this entry is not listed twice.
            if (wifiInfo.putSelectedSSIDToFirst()) {
                IconItem item = getItem(wifiInfo, 0, isWiredConnect);
                item.setBottomLineFill(true);
                if(isWiredConnect){
                    // getItem gives no check mark when the link is wired, so the current Wi-Fi row
                    // gets this separate right icon instead.
                    item.setRightIconRes(R.drawable.setting_netword_wifieith);
                }
                list.add(item);

                list.add(groupItem);

                for (int i = 1; i < wifiInfo.getUdidList().size(); i++) {
                    list.add(getItem(wifiInfo, i, isWiredConnect));
                }

            } else {
                //当前信号信息
                int mode = BCUdid.getSignalMode(getGlobalSelDevice().getDeviceRemoteManager().getBCWifiSignalInfo().getSignal());
                // Maps the signal mode to a bar icon: 0 gives wifiicon_4, 1 gives wifiicon_3, 2
                // gives wifiicon_2, and any other mode gives wifiicon_1.
                int signalResId = 0 == mode ? R.drawable.setting_netword_wifiicon_4
                        : 1 == mode ? R.drawable.setting_netword_wifiicon_3
                        : 2 == mode ? R.drawable.setting_netword_wifiicon_2
                        : R.drawable.setting_netword_wifiicon_1;

                // The current network was not at the head of the scan list, so its row is built
                // from the SSID and the live signal. All scan entries, from index 0 on, follow
                // after the title.
                IconItem iconItem = new IconItem(wifiInfo.getSSid(),wifiInfo.getSSid(),isWiredConnect?0:R.drawable.setting_netword_wificlick ,
                        signalResId, 0, true);
                list.add(iconItem);
                list.add(groupItem);
                for (int i = 0; i < wifiInfo.getUdidList().size(); i++) {
                    list.add(getItem(wifiInfo, i, isWiredConnect));
                }
            }
        }

        // The list always holds at least one title here, so get(size - 1) cannot fail. A final
        // network row gets a full bottom line and a spacer.
        Viewable lastItem = list.get(list.size() - 1);
        if (lastItem instanceof IconItem) {
            ((IconItem) lastItem).setBottomLineFill(true);
            list.add(new BlankItem());
        }

        // The manual button is always appended, whatever the Wi-Fi state, and is followed by two
        // spacers.
        RemoteButtonItem manualBtn = new RemoteButtonItem(MANUAL, R.color.common_blue_text);
        manualBtn.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        manualBtn.setColor(Utility.getResColor(R.color.common_blue_text));
        manualBtn.setTextIsBold(false);
        list.add(manualBtn);
        list.add(new BlankItem());
        list.add(new BlankItem());

        mRecyclerAdapter.loadData(list);
    }

    /**
     * Builds one scan-list row. Its name is the SSID, which onItemEvent uses to tell which network
     * was tapped.
     */
    private IconItem getItem(BCWifiInfo wifiInfo, int signalInfoIndex, boolean isWiredConnect) {
        List<BCUdid> udids = wifiInfo.getUdidList();

        // Uses the same mode-to-icon mapping as the current-network row in
        // realRefreshWhenHasWifiItems.
        int mode = udids.get(signalInfoIndex).getSignalMode();
        int signalResId = 0 == mode ? R.drawable.setting_netword_wifiicon_4
                : 1 == mode ? R.drawable.setting_netword_wifiicon_3
                : 2 == mode ? R.drawable.setting_netword_wifiicon_2
                : R.drawable.setting_netword_wifiicon_1;

        BCUdid udid  = udids.get(signalInfoIndex);
        String udidStr = udid.getUdid();

        String currentSsId = wifiInfo.getSSid();
        int checkResId =
                (!isWiredConnect) && (0 == signalInfoIndex) && (!TextUtils.isEmpty(currentSsId) && currentSsId.equals(udidStr)) ?
                        //当前设备不是线缆连接 && 当前是第1项 && 当前SSID有效 && 当前SSID与该项WIFI名相同
                        R.drawable.setting_netword_wificlick : 0;

        // Networks that need a password get the lock icon.
        boolean encryptImg = !udid.isUdidNoNeedPw();

        // A frequency of 1 gives the 2.4 GHz badge, 2 gives the 5 GHz badge, and any other value
        // gives no badge.
        int frequencyResId = udid.getFrequency()==1?R.drawable.network_24g:
                             udid.getFrequency()==2?R.drawable.network_5g:0;

        return new IconItem(udidStr,udidStr, checkResId,
                signalResId, encryptImg?R.drawable.wifi_encrypt:0,frequencyResId, false);
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean isHidden) {
        return false;
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Rebuilds the rows from cached device data without sending a request. The save callback
        // also calls this to show a newly saved network.
        realRefreshWhenHasWifiItems();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION) {
            refreshDataAndItems();
        }
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    public void onItemEvent(String subItemName, boolean isChecked, Bundle bundle) {

        // The wired row is informational only.
        if(WIRED_CONNECT.equals(subItemName)){
            return;
        }

        // The refresh title's event arrives with isChecked true and is handled as a non-entry
        // refresh, which reports failure by toast.
        if (isChecked && subItemName.equals(SWITCH_WIFI)) {
            getData(false);
        } else if (MANUAL.equals(subItemName)) {
            InputWifiSSIDFragment inputWifiSSIDFragment = new InputWifiSSIDFragment();
            Bundle argument = new Bundle();
            argument.putBoolean("showSSID", true);
            argument.putString("SSID", "");
            argument.putString("passowrd", "");
            inputWifiSSIDFragment.setArguments(argument);
            goToSubFragment(inputWifiSSIDFragment);
        } else {

            boolean isConnected = false;

            // Only network rows reach this point. Tapping the network the device is already on
            // over Wi-Fi does nothing.
            String currentSSID = mDevice.getDeviceRemoteManager().getWifiInfo().getSSid();
            boolean isWiredConnected =
                    mDevice.getDeviceRemoteManager().getBCWifiSignalInfo().getSignal() == 100;

            if (!isWiredConnected && !TextUtils.isEmpty(currentSSID) && currentSSID.equals(subItemName)) {
                isConnected = true;
            }

            if (isConnected) {
                return;
            }

            // A checked tap saves the network directly with an empty password. Otherwise the input
            // screen opens, prefilled with the saved password only when the tapped SSID is the
            // current one.
            if (isChecked) {
                ssid = subItemName;
                setWifiInfo();
            } else {

                BCWifiInfo wifiInfo = mDevice.getDeviceRemoteManager().getWifiInfo();
                InputWifiSSIDFragment inputWifiSSIDFragment = new InputWifiSSIDFragment();

                Bundle argument = new Bundle();
                argument.putBoolean("showSSID", false);
                argument.putString("SSID", subItemName);
                argument.putString("passowrd", wifiInfo.getSSid().equals(subItemName)? wifiInfo.getPassword():"");
                inputWifiSSIDFragment.setArguments(argument);

                goToSubFragment(inputWifiSSIDFragment);
            }
        }
    }

    private void setWifiInfo() {
        // The current device is read again so that the admin check and the save apply to the
        // device selected now.
        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();

        if (!mDevice.getHasAdminPermission()) {
            runOnUiThread(() -> BCToast.showToast(getContext(), R.string.common_no_admin_permission_message));
            return;
        }
        String pw = "";
        performSetWifi(ssid, pw);
    }

    private void performSetWifi(String ssid, String pw) {
        // The callbacks must be rebuilt before any request, because they capture this ssid and
        // password for the follow-up save.
        initCallback(ssid, pw);
        // Returns false when the signal info is missing, so saving falls back to setWifi without a
        // test.
        if (isSupportWifiTest()) {
            wifiTest(ssid, pw);
        } else {
            setWifi(ssid, pw);
        }
    }

    private void wifiTest(String ssid, String password) {
        showWifiConfigDialog();
        mDevice.postAsync(
                new Device.DeviceCommand() {
                    @Override
                    public int sendCommand() {
                        // The test reuses the mode, channel, auth mode and encryption from the
                        // cached info, and only the SSID and password change.
                        BCWifiInfo wifiInfo = mDevice.getDeviceRemoteManager().getWifiInfo();
                        return mDevice.remoteTestWifiInfoJni(ssid, password, wifiInfo.getMode(), wifiInfo.getChannelIndex(), wifiInfo.getAuthmod(), wifiInfo.getEncryptType());
                    }

                    @Override
                    public void onFail(BC_DEVICE_STATE_E dsError, int errorCode) {
                        onWifiTestFailed();
                    }
                },
                BC_CMD_E.E_BC_CMD_WIFI_TEST, mWifiTestCallback, 30);
    }


    private void showWifiConfigDialog() {
        // The dialog is built once and reused. Its button drops the pending test callback and
        // saves at once with an empty password, without waiting for the test result.
        if (mWaitingWifiConfigDialog == null && getContext() != null) {
            mWaitingWifiConfigDialog = new WaitingWifiConfigDialog(getContext(),
                    view -> {
                        CMDSubscriptionCenter.unsubscribe(mDevice, mWifiTestCallback);
                        setWifi(ssid, "");
                        mWaitingWifiConfigDialog.dismiss();
                    });
        }
        mWaitingWifiConfigDialog.show();
    }

    private void setWifi(String ssid, String pw) {
        mBCNavigationBar.showProgress();
        // A failure result without a callback ends the attempt here. Otherwise the reply is
        // awaited through a subscription to the SET_WIFI_INFO command.
        int res = mDevice.remoteSetWifiInfoJni(ssid, pw);
        if (BC_RSP_CODE.isFailedNoCallback(res)) {
            onSetWifiFailed();
            return;
        }
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SET_WIFI_INFO, mDevice, mSaveWifiCallback, true, 30);
    }

    private boolean isSupportWifiTest() {
        // The test step runs only when the SDK reports support and the cached signal info says the
        // device is on a cable network.
        return mDevice.isDeviceSupportWiFiTestFromSDK() && mDevice.getDeviceRemoteManager().getBCWifiSignalInfo() != null && mDevice.getDeviceRemoteManager().getBCWifiSignalInfo().isCableNetwork();
    }

    private void initCallback(final String ssid, final String pw) {
        // The previous attempt's callbacks are unsubscribed before the fields are replaced, so
        // their later replies are not delivered.
        CMDSubscriptionCenter.unsubscribe(mDevice, mSaveWifiCallback);
        CMDSubscriptionCenter.unsubscribe(mDevice, mWifiTestCallback);

        mWifiTestCallback = (data, errorCode, callBackId) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != errorCode) {
                onWifiTestFailed();
                return;
            }
            // A passed test closes the waiting dialog and moves straight on to saving with the
            // same credentials.
            mWaitingWifiConfigDialog.dismiss();
            setWifi(ssid, pw);
        };

        mSaveWifiCallback = (data, errorCode, callBackId) -> {
            // A timeout, like any other failure, stops the spinner and shows the failure toast.
            if (BC_RSP_CODE.E_BC_RSP_OK != errorCode) {
                onSetWifiFailed();
                return;
            }
            // On success the cached info is updated with the new SSID and password, so the redraw
            // marks the new network as current without another fetch.
            BCWifiInfo wifiInfo = mDevice.getDeviceRemoteManager().getWifiInfo();
            wifiInfo.setSSid(ssid);
            wifiInfo.setPassword(pw);
            mBCNavigationBar.stopProgress();
            onFragmentVisible();
        };
    }

    private void onSetWifiFailed() {
        mBCNavigationBar.stopProgress();
        Utility.showToast(Utility.getResString(R.string.common_setting_info_failed));
    }

    private void onWifiTestFailed() {
        // The failure path closes the waiting dialog first, so the two dialogs never show
        // together.
        mWaitingWifiConfigDialog.dismiss();
        // The failure dialog is built once and shown again on later failures.
        if (mWifiTestFailTipsDialog == null) {
            BCDialogBuilder dialogBuilder = new BCDialogBuilder(getContext())
                    .setMessage(R.string.common_wifi_connection_failed)
                    .setNegativeButton(R.string.common_dialog_cancel_button, (dialog, which) -> mWifiTestFailTipsDialog.dismiss());
            // The help button is added only for this client.
            if (AppClient.getIsReolinkClient()) {
                dialogBuilder.setPositiveButton(R.string.common_click_for_help, (dialog, which) -> {
                    mWifiTestFailTipsDialog.dismiss();
                    goWifiHelpWeb();
                });
            }

            mWifiTestFailTipsDialog = dialogBuilder.create();
            mWifiTestFailTipsDialog.setCanceledOnTouchOutside(false);
        }
        mWifiTestFailTipsDialog.show();
    }

    private void goWifiHelpWeb() {
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("WebViewActivity_URL_KEY", "");
        intent.putExtra("WebViewActivity_TITLE_KEY", Utility.getResString(R.string.common_view_help));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Without a device, no callbacks were ever subscribed, so there is nothing to remove.
        if (mDevice != null) {
            CMDSubscriptionCenter.unsubscribe(mDevice, mSaveWifiCallback);
            CMDSubscriptionCenter.unsubscribe(mDevice, mWifiTestCallback);
        }
    }
}
