/*
 * Runs the wizard step that reads the camera's Wi-Fi settings, lets the user pick a network and
 * password, and sends them back to the camera. Two Device objects share the data: commands go to
 * mGlobalDevice, and the user's edits live in a clone held by mEditDevice. getWifiData posts work
 * to the device, sends the get request, and subscribes a callback that copies the result into the
 * edit device. Next calls setWifiInfo, which sends the edited SSID and password; on success it
 * copies them back to the global device and opens StepTwoWifiConnectFragment. Most failure paths
 * compare the phone's current Wi-Fi with the camera's access point and show a dialog when they
 * differ.
 */
package com.android.bc.deviceconfig.WiFiSetUpWizard;

import android.app.Dialog;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.SwannWifiSetUpWizardIndicator;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.RemoteBaseAdapter;
import com.android.bc.remoteConfig.WifiAdapter;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.android.bc.util.Utility;
import com.android.bc.util.smartConfig.NetworkUtil;

public class StepTwoChooseWifiFragment extends TempBaseLoadingFragment
{
    private static final String TAG = "StepTwoChooseWifiFragment";
    private SwannWifiSetUpWizardIndicator mSetUpWizardComponent;
    private Button mNextButton;
    private ListView mListView;
    private WifiAdapter mWifiAdapter;
    /**
     * Holds the Wi-Fi info the user edits; it is replaced by a clone after each successful get.
     */
    private Device mEditDevice;
    /**
     * Target of every get and set command; its Wi-Fi info is overwritten with the edited copy only
     * after a set succeeds.
     */
    private Device mGlobalDevice;
    private ViewGroup mBottomLayout;
    /**
     * Kept as fields so removeCallbacksOnDestroy can unsubscribe them and getWifiData can drop the
     * previous get callback before adding a new one.
     */
    private ICallbackDelegate mSetWifiCallback;
    private ICallbackDelegate mGetWifiCallback;
    private Button mLastButton;
    private TextView mTip;

    @Override
    protected int getContainerLayoutRes()
    {
        return R.layout.step_two_set_wifi_layout;
    }

    @Override
    protected int getTitleTextRes()
    {
        return 0;
    }

    @Override
    protected boolean isShowNavigationBar()
    {
        return false;
    }

    @Override
    protected boolean isHideContainerByDefault()
    {
        return false;
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden)
    {
        // When the page is shown again, the input tip is replaced by the connect-error tip and the
        // phone's Wi-Fi is checked again.
        if (!hidden) {
            String tipStr = String.format(Utility.getResString(R.string.setup_wizard_wifi_settings_connect_error_page_tip), Utility.getResString(R.string.common_Next));
            SpannableStringBuilder style = new SpannableStringBuilder(tipStr);
            Utility.boldPartOfTextView(style, tipStr, Utility.getResString(R.string.common_Next));
            mTip.setText(style);
            checkIfConnectedToAPAndShowDialogIfNot();
        }
        return false;
    }

    @Override
    protected void onTitleRightButtonClick()
    {
    }

    @Override
    protected Rect getLoadingLayoutPosition()
    {
        // Until both views are laid out their measured heights are 0, so null is returned.
        // Example: a 120 px indicator, a 200 px bottom bar and a 1920 px screen give Rect(0, 120,
        // width, 1720), the area between them.
        if (mSetUpWizardComponent != null && mBottomLayout != null && mSetUpWizardComponent.getMeasuredHeight() != 0 && mBottomLayout.getMeasuredHeight() != 0) {
            return new Rect(0, mSetUpWizardComponent.getMeasuredHeight(), GlobalApplication.getInstance().getScreenWidth(), GlobalApplication.getInstance().getScreenHeight() - mBottomLayout.getMeasuredHeight());
        }
        return null;
    }

    @Override
    protected void findContainerChildViews()
    {
        View view = getView();
        mListView = view.findViewById(R.id.wifi_list);
        mWifiAdapter = new WifiAdapter(view.getContext());
        // The refresh delegate reloads with isRefresh true, and the focus delegate lets the
        // adapter switch the list's descendant focusability.
        mWifiAdapter.setWifiDelegate(new WifiImplement());
        mWifiAdapter.setIsShowFirstSection(false);
        mWifiAdapter.setRemoteBaseDelegate(new RequestFocusAfterDescendantsImplement());
        mListView.setAdapter(mWifiAdapter);
        mListView.setDivider(null);
        // Both devices are read once here, which is why later methods null-check the fields
        // instead of fetching the devices again.
        mEditDevice = GlobalAppManager.getInstance().getEditDevice();
        mGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();

        mLastButton = view.findViewById(R.id.last_button);
        mNextButton = view.findViewById(R.id.set_wifi_next_button);
        mTip = view.findViewById(R.id.set_wifi_tip);
        String next = Utility.getResString(R.string.common_Next);
        String tip = String.format(Utility.getResString(R.string.setup_wizard_wifi_settings_input_tip), next);
        SpannableStringBuilder style = new SpannableStringBuilder(tip);
        Utility.boldPartOfTextView(style, tip, next);
        mTip.setText(style);
        mSetUpWizardComponent = (SwannWifiSetUpWizardIndicator) view.findViewById(R.id.indicator_layout);
        mSetUpWizardComponent.showStep(2);
        mBottomLayout = view.findViewById(R.id.bottom_layout);
        // The login step is shown in the indicator only while the camera still has its default
        // username and password.
        if (mGlobalDevice != null && !mGlobalDevice.isDeviceUsernamePasswordDefault()) {
            mSetUpWizardComponent.hideStepThree();
        }
    }

    @Override
    protected void callGetDataOnEnterPage()
    {
        if (mGlobalDevice == null) {
            Utility.showErrorTag();
            return;
        }
        getWifiData(BC_CMD_E.E_BC_CMD_GET_WIFI_INFO, false);
    }

    @Override
    protected void refreshDataAndItems()
    {
        mWifiAdapter.notifyDataSetChanged();
    }

    @Override
    protected void removeCallbacksOnDestroy()
    {
        CMDSubscriptionCenter.unsubscribe(mGlobalDevice, mGetWifiCallback);
        CMDSubscriptionCenter.unsubscribe(mGlobalDevice, mSetWifiCallback);
    }

    @Override
    protected TempBaseLoadingFragment.SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView)
    {
        return null;
    }

    @Override
    protected void setListener()
    {
        super.setListener();
        // Last goes back and also clears the global device's Wi-Fi info; Next sends the edited
        // settings.
        mLastButton.setOnClickListener(view -> onClick(view));
        mNextButton.setOnClickListener(view -> setWifiInfo());
    }

    /**
     * isRefresh true keeps the SSID and password the user already entered, by copying them into
     * the newly fetched info before it is cloned.
     */
    private void getWifiData(BC_CMD_E cmd, final boolean isRefresh)
    {
        if (mGlobalDevice == null) {
            Utility.showErrorTag();
            return;
        }
        // Mode 0 hides Next, Last and the tip while loading.
        setLoadMode(0);
        mGlobalDevice.post(() -> {
            // If the device cannot be opened, the phone's Wi-Fi is checked against the camera's
            // access point, which shows a dialog when they differ.
            if (!openDeviceAndRefreshUIBeforeGet(mGlobalDevice)) {
                checkIfConnectedToAPAndShowDialogIfNot();
                return;
            }

            int code = mGlobalDevice.remoteGetWifiInfoJni();
            // A nonzero code means the request was not sent, so no callback will come; the error
            // UI is posted to the UI thread here.
            if (code != 0) {
                mUIHandler.post(() -> {
                    setLoadMode(-1);
                    checkIfConnectedToAPAndShowDialogIfNot();
                });
                return;
            }
            // Removes the previous get callback so that a refresh leaves only one subscription.
            if (mGetWifiCallback != null) {
                CMDSubscriptionCenter.unsubscribe(mGlobalDevice, mGetWifiCallback);
            }

            mGetWifiCallback = (sender, rspCode, args) -> {

                // Responses from any other device are ignored.
                if (sender != mGlobalDevice) {
                    return;
                }

                // A timeout is treated like other failures: only the back button is shown and the
                // phone's Wi-Fi is rechecked.
                if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == rspCode) {
                    setLoadMode(-1);
                    checkIfConnectedToAPAndShowDialogIfNot();
                    return;
                }

                if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                    setLoadMode(-1);
                    checkIfConnectedToAPAndShowDialogIfNot();
                    return;
                }

                // Mode 1 shows Next, Last and the tip.
                setLoadMode(1);

                if (mEditDevice == null || mGlobalDevice == null) {
                    Utility.showErrorTag();
                    return;
                }
                if (isRefresh) {
                    // The global device's info has just been refreshed by the response. Writing
                    // the edit device's SSID and password into it first makes the values the user
                    // typed survive the refresh.
                    mGlobalDevice.getDeviceRemoteManager().getWifiInfo().setSSid(mEditDevice.getDeviceRemoteManager().getWifiInfo().getSSid());
                    mGlobalDevice.getDeviceRemoteManager().getWifiInfo().setPassword(mEditDevice.getDeviceRemoteManager().getWifiInfo().getPassword());
                }
                // The edit device gets the clone, not the global device's object, so user edits
                // stay apart until a set succeeds.
                BCWifiInfo bcWifiInfo = (BCWifiInfo) mGlobalDevice.getDeviceRemoteManager().getWifiInfo().clone();
                mEditDevice.getDeviceRemoteManager().setWifiInfo(bcWifiInfo);
                // Reorders the clone the edit device now holds, so the selected network is listed
                // first.
                bcWifiInfo.putSelectedSSIDToFirst();
                refreshDataAndItems();
            };
            CMDSubscriptionCenter.subscribe(cmd, mGlobalDevice, mGetWifiCallback, true, 20);
        });
    }

    private void setWifiInfo()
    {
        BC_CMD_E cmd = BC_CMD_E.E_BC_CMD_SET_WIFI_INFO;
        if (mEditDevice == null || mGlobalDevice == null) {
            Utility.showErrorTag();
            return;
        }
        Utility.getResString(R.string.common_setting_info);

        // Shows navigation progress until a result arrives; every failure branch below turns it
        // off.
        setNavProgress(true);
        mGlobalDevice.post(() -> {

            if (!openDeviceAndRefreshUIBeforeSet(mGlobalDevice, false)) {
                checkIfConnectedToAPAndShowDialogIfNot();
                return;
            }
            BCWifiInfo wifiInfo = mEditDevice.getDeviceRemoteManager().getWifiInfo();
            // Sends the SSID and password from the edit device, which are the values the user
            // entered.
            int code = mGlobalDevice.remoteSetWifiInfoJni(wifiInfo.getSSid(), wifiInfo.getPassword());
            // An immediate nonzero code ends the attempt here with the failure message and a Wi-Fi
            // check.
            if (code != 0) {
                mUIHandler.post(() -> setNavProgress(false));
                showFailed(R.string.common_setting_info_failed);
                checkIfConnectedToAPAndShowDialogIfNot();
                return;
            }

            // The set callback is built once and reused on later Next presses; it reads the fields
            // at call time.
            if (mSetWifiCallback == null) {
                mSetWifiCallback = (sender, rspCode, args) -> {

                    if (sender != mGlobalDevice) {
                        return;
                    }

                    // On timeout the user can still go on to the connect step through the timeout
                    // dialog, or cancel and stay here.
                    if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == rspCode) {
                        setNavProgress(false);
                        showTimeoutDialog();
                        return;
                    }

                    // The failure message is shown only if the phone is still on the camera's
                    // access point; otherwise the switch-Wi-Fi dialog is shown instead.
                    if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                        setNavProgress(false);
                        if (checkIfConnectedToAPAndShowDialogIfNot()) {
                            showFailed(R.string.common_setting_info_failed);
                        }
                        return;
                    }

                    setNavProgress(false);
                    if (mEditDevice != null && mGlobalDevice != null) {
                        // On success the edited info is cloned back into the global device, so
                        // both devices hold the sent SSID and password before the connect step
                        // opens.
                        BCWifiInfo bcWifiInfo = (BCWifiInfo) mEditDevice.getDeviceRemoteManager().getWifiInfo().clone();
                        mGlobalDevice.getDeviceRemoteManager().setWifiInfo(bcWifiInfo);
                        goToSubFragment(new StepTwoWifiConnectFragment());
                    } else {
                        Utility.showErrorTag();
                    }
                };
            }
            CMDSubscriptionCenter.subscribe(cmd, mGlobalDevice, mSetWifiCallback, true, 30);
        });

    }

    /**
     * Positive continues to the connect step and negative just closes the dialog; a touch outside
     * does not dismiss it.
     */
    private void showTimeoutDialog()
    {
        BCDialogBuilder builder = new BCDialogBuilder(getContext());

        builder.setTitle(R.string.setup_wizard_wifi_settings_page_dialog_titile)
                .setMessage(R.string.setup_wizard_wifi_settings_time_out_dialog_message)
                .setPositiveButton(R.string.setup_wizard_i_heard_it, (dialogInterface, i) -> goToSubFragment(new StepTwoWifiConnectFragment()))
                .setNegativeButton(R.string.common_dialog_cancel_button, null);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Returns true only when the phone's current Wi-Fi name equals the camera's access-point SSID,
     * and a null name counts as a mismatch. Example: phone on "HomeNet" with access point "CAM_AP"
     * posts the dialog and returns false. The dialog goes through mUIHandler because callers also
     * run on the device thread.
     */
    private boolean checkIfConnectedToAPAndShowDialogIfNot()
    {
        if (mGlobalDevice == null) {
            Utility.showErrorTag();
            return false;
        }
        String wifiName = NetworkUtil.getWifiName();
        String apDeviceName = mGlobalDevice.getApDeviceSSID();
        if (wifiName != null && wifiName.equals(apDeviceName)) {
            return true;
        } else {
            mUIHandler.post(() -> {
                String ssid = mGlobalDevice.getApDeviceSSID();
                String message = String.format(Utility.getResString(R.string.setup_wizard_wifi_settings_page_switch_wifi_dialog_message_go_to_settings), ssid);
                message += "\n\n";
                message += Utility.getResString(R.string.setup_wizard_wifi_settings_page_switch_wifi_dialog_message_return_app);
                BCDialogBuilder builder = new BCDialogBuilder(getContext());
                builder.setTitle(R.string.setup_wizard_wifi_settings_page_dialog_titile)
                        .setMessage(message)
                        .setPositiveButton(R.string.common_dialog_ok_button, null);
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            });
            return false;
        }
    }

    @Override
    public void setLoadMode(int viewMode)
    {
        super.setLoadMode(viewMode);
        // -1 and -2 are error states that leave only Last visible. Values other than -2, -1, 0 and
        // 1 change only the base class state.
        if (viewMode == -1 || viewMode == -2) {
            mNextButton.setVisibility(View.GONE);
            mLastButton.setVisibility(View.VISIBLE);
            mTip.setVisibility(View.GONE);
        } else if (viewMode == 1) {
            mNextButton.setVisibility(View.VISIBLE);
            mLastButton.setVisibility(View.VISIBLE);
            mTip.setVisibility(View.VISIBLE);
        } else if (viewMode == 0) {
            mNextButton.setVisibility(View.GONE);
            mLastButton.setVisibility(View.GONE);
            mTip.setVisibility(View.GONE);
        }
    }

    private void onClick(View view)
    {
        // Goes back first, then sets the global device's Wi-Fi info to null.
        backToLastFragment();
        if (mGlobalDevice != null) {
            mGlobalDevice.getDeviceRemoteManager().setWifiInfo(null);
        }
    }

    /**
     * Switches whether the list takes focus before or after its children when the adapter asks.
     */
    public class RequestFocusAfterDescendantsImplement implements RemoteBaseAdapter.RemoteBaseDelegate
    {
        @Override
        public void requestFocusAfterDescendants()
        {
            if (mListView == null) {
                Log.e(TAG, "(requestFocusAfterDescendants) --- is null");
                return;
            }
            mListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }

        @Override
        public void requestFocusBeforeDescendants()
        {
            if (mListView == null) {
                Log.e(TAG, "(requestFocusAfterDescendants) --- is null");
                return;
            }
            mListView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        }
    }

    /**
     * The adapter's refresh action reloads with isRefresh true, so typed values are kept.
     */
    private class WifiImplement implements WifiAdapter.WifiDelegate
    {
        @Override
        public void refreshClick()
        {
            getWifiData(BC_CMD_E.E_BC_CMD_GET_WIFI_INFO, true);
        }
    }
}
