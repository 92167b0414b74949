/*
 * Shows a read-only list of device details on a SettingsListPage that is built in code. loadData
 * raises the load view and asks the presenter for data. The presenter answers through one of three
 * View callbacks; each one switches to the UI thread and does nothing once the fragment is
 * detached. On success the rows are rebuilt from scratch, and the network and SIM rows are added
 * only when their objects are non-null; those two rows open NetInfoFragment when tapped.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceconfig.ReLoginFragment;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.Contract.RemoteDeviceInfoContract;
import com.android.bc.remoteConfig.Presenter.RemoteDeviceInfoPresenterImpl;
import com.android.bc.sdkdata.remoteConfig.Network.NetworkStateInfo;
import com.android.bc.sdkdata.remoteConfig.Network.SimModuleInfo;
import com.android.bc.sdkdata.remoteConfig.system.SystemInfo;
import com.android.bc.util.Utility;

/**
 * Device info page: name, model, UID, hardware and firmware versions, and the SIM card and
 * network address when the device reports them.
 */
public class RmDeviceInfoFragment extends BCFragment implements RemoteDeviceInfoContract.View {
    private static final String TAG = "RmDeviceInfoFragment";

    private BCNavigationBar mNavigationBar;
    private LinearLayout mItemContainer;
    private LoadDataView mLoadDataView;
    private RemoteDeviceInfoContract.Presenter mPresenter;
    /**
     * Set only by showPasswordWrongUi and cleared at the start of each loadData, so it describes
     * the latest attempt only.
     */
    private boolean mIsPasswordWrong;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        SettingsListPage page = new SettingsListPage(inflater.getContext());
        mNavigationBar = page.navigationBar;
        mItemContainer = page.itemContainer;
        mLoadDataView = page.loadDataView;
        return page.root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNavigationBar.setTitle(R.string.remote_config_device_info_title);
        mNavigationBar.hideRightButton();
        mNavigationBar.setLeftClickListener(v -> onBackPressed());
        mLoadDataView.setRetryListener(v -> {
            // A wrong password can only be mended by logging in again.
            if (mIsPasswordWrong) {
                goToSubFragment(new ReLoginFragment());
                return;
            }
            loadData();
        });
        // The presenter has to exist before the first loadData call below, because loadData uses
        // it.
        mPresenter = new RemoteDeviceInfoPresenterImpl(this);
        loadData();
    }

    private void loadData() {
        // Clearing the flag here means that if the next attempt fails for another reason, retry
        // fetches again instead of going to re-login.
        mIsPasswordWrong = false;
        mLoadDataView.setVisibility(View.VISIBLE);
        mLoadDataView.setLoading();
        mPresenter.getData();
    }

    /**
     * Appends one row that cannot be clicked; a null or empty value is shown as an empty string.
     * isLast gives the final row the bottom divider and the other rows the middle one. The row is
     * returned so callers can make it clickable.
     */
    private RemoteItemLayout addItem(String title, String value, boolean isLast) {
        RemoteItemLayout itemLayout = new RemoteItemLayout(getContext());
        itemLayout.setSysInfoModeWithParams(0, title, TextUtils.isEmpty(value) ? "" : value);
        itemLayout.setDiverMode(isLast ? RemoteItemLayout.DIVER_MODE_BOTTOM : RemoteItemLayout.DIVER_MODE_MIDDLE);
        itemLayout.setClickable(false);
        mItemContainer.addView(itemLayout);
        return itemLayout;
    }

    private void goToNetInfo(boolean isMobile, SimModuleInfo simModuleInfo, NetworkStateInfo networkStateInfo) {
        NetInfoFragment fragment = new NetInfoFragment();
        fragment.setIsMobile(isMobile, simModuleInfo, networkStateInfo);
        goToSubFragment(fragment);
    }

    @Override
    public void refreshAfterGetData(SystemInfo systemInfo, SimModuleInfo simModuleInfo, NetworkStateInfo networkStateInfo) {
        runOnUiThread(() -> {
            // A result can arrive after the fragment has left its activity; in that case the views
            // are not touched.
            if (!isAdded()) {
                return;
            }
            // Clearing first stops a reload from appending a second copy of every row.
            mItemContainer.removeAllViews();
            addItem(Utility.getResString(R.string.remote_config_device_info_name), mPresenter.getDeviceName(), false);
            addItem(Utility.getResString(R.string.remote_config_device_info_uid), mPresenter.getDeviceUid(), false);
            addItem(Utility.getResString(R.string.remote_config_device_info_model), systemInfo.getModel(), false);
            addItem(Utility.getResString(R.string.remote_config_device_info_hardware), systemInfo.getHwVer(), false);
            addItem(Utility.getResString(R.string.remote_config_device_info_firmware), systemInfo.getFwVer(), false);
            // The build day row closes the list only when no network or SIM row follows. For
            // example, with a network row and no SIM, the network row gets the bottom divider
            // instead.
            addItem(Utility.getResString(R.string.remote_config_device_info_build_day), systemInfo.getBuildDay(),
                    simModuleInfo == null && networkStateInfo == null);
            // The address and the SIM card open their detail pages.
            if (networkStateInfo != null) {
                RemoteItemLayout networkItem = addItem(Utility.getResString(R.string.system_config_page_network_info),
                        networkStateInfo.getIp(), simModuleInfo == null);
                // Switches the row to the look of an entry that opens a sub-page, keeping the same
                // title and address.
                networkItem.setHasSubModeWithParams(Utility.getResString(R.string.system_config_page_network_info),
                        networkStateInfo.getIp());
                networkItem.setClickable(true);
                networkItem.setOnClickListener(v -> goToNetInfo(false, simModuleInfo, networkStateInfo));
            }
            if (simModuleInfo != null) {
                RemoteItemLayout mobileItem = addItem(Utility.getResString(R.string.remote_config_device_info_page_mobile_info),
                        simModuleInfo.cPhoneNum, true);
                mobileItem.setHasSubModeWithParams(Utility.getResString(R.string.remote_config_device_info_page_mobile_info),
                        simModuleInfo.cPhoneNum);
                mobileItem.setClickable(true);
                // Both detail rows pass both objects on; only the boolean tells NetInfoFragment
                // which row it was opened from.
                mobileItem.setOnClickListener(v -> goToNetInfo(true, simModuleInfo, networkStateInfo));
            }
            // The load view is dismissed only after every row exists, so the list never shows half
            // built.
            mLoadDataView.loadSuccess();
            mLoadDataView.setVisibility(View.GONE);
        });
    }

    @Override
    public void showGetInfoFailed() {
        runOnUiThread(() -> {
            if (!isAdded()) {
                return;
            }
            mLoadDataView.setVisibility(View.VISIBLE);
            mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
        });
    }

    @Override
    public void showPasswordWrongUi() {
        runOnUiThread(() -> {
            if (!isAdded()) {
                return;
            }
            mIsPasswordWrong = true;
            mLoadDataView.setVisibility(View.VISIBLE);
            mLoadDataView.setLoadFailedState(R.string.remote_config_load_view_password_error_tip);
        });
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }

    @Override
    public void onDestroyView() {
        // Callbacks are removed before the views go, so a late answer from the presenter no longer
        // reaches this fragment. mPresenter is still null if the view was destroyed before
        // onViewCreated ran.
        if (mPresenter != null) {
            mPresenter.removeAllCallback();
        }
        super.onDestroyView();
    }
}
