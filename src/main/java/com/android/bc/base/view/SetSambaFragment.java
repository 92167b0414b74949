/*
 * Screen that turns a device's Samba file sharing on or off. When the view is created it takes the
 * globally current device and requests its network info. On success it shows the toggle with the
 * device's cached isSambaEnable flag and a help text built from the device IP. Flipping the toggle
 * posts a set command: success stores the new flag on the device, while a failure puts the toggle
 * back to its previous state and shows a toast.
 */
package com.android.bc.base.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.RemoteToggleView;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

public class SetSambaFragment extends BCFragment {

    private BCNavigationBar mNav;
    private LoadDataView mLoadDataView;
    private RemoteToggleView mEnableItem;
    private Device mSelDevice;
    TextView tvSamba;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.set_samba_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSelDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mNav = view.findViewById(R.id.nav);
        mNav.setLeftClickListener(v -> onBackPressed());
        mNav.getRightButton().setVisibility(View.GONE);
        mNav.setTitle(R.string.common_samba_feature);

        mLoadDataView = view.findViewById(R.id.load_data_view);
        mLoadDataView.setRetryListener(v -> loadData());
        // loadData starts before the toggle and text view are looked up; successOnce, which uses
        // both, is reached only from the asynchronous response.
        loadData();

        mEnableItem = view.findViewById(R.id.enable_item);
        mEnableItem.setOnToggleItemClickListener((v, isSwitch) -> {
            onSwitch(isSwitch);
        });

        tvSamba = view.findViewById(R.id.tv_info);
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        // Returns true after navigating back, so the press counts as handled.
        return true;
    }



    private void loadData() {
        mLoadDataView.setLoading();
        mSelDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mSelDevice.remoteGetNetworkInfoJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceStateE, int errorCmd) {
                mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        }, BC_CMD_E.E_BC_CMD_GET_LOCAL, (o, rspCode, data) -> {
            // A timeout response returns with no UI change, so the loading state stays on screen.
            // Any other non-OK code shows the failed state, whose retry calls loadData again.
            if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == rspCode) {
                return;
            }
            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                Utility.showErrorTag();
                mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
                return;
            }
            successOnce();
        });
    }

    private void successOnce() {
        mLoadDataView.setVisibility(View.GONE);
        // The toggle's initial state is the device's cached isSambaEnable, which onSwitch updates
        // after a successful set.
        mEnableItem.setData(Utility.getResString(R.string.common_samba_feature), mSelDevice.isSambaEnable, true, "");
        String ip = "";
        // The IP stays empty when no network state is cached, and the help text is then built with
        // empty address slots.
        if(mSelDevice.getDeviceRemoteManager().getNetworkStateInfo() != null){
            ip = mSelDevice.getDeviceRemoteManager().getNetworkStateInfo().getIp();
        }
        // The format receives three arguments: a fixed share name, then the IP twice.
        String help = String.format(Utility.getResString(R.string.samba_enable_help_tip), "Example Share", ip,ip);
        tvSamba.setText(help);
    }

    private void onSwitch(boolean isSwitch) {
        mEnableItem.setIsLoading(true);
        //remote modify
        mSelDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // The native call takes 1 to enable sharing and 0 to disable it.
                return JniAPI.nativeSetSambaInfo(mSelDevice.getDeviceHandle(), isSwitch? 1:0);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceStateE, int errorCmd) {
                showSwitchFailed(isSwitch);
            }
        }, BC_CMD_E.E_BC_CMD_SET_SMB_CFG, (o, rspCode, data) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                showSwitchFailed(isSwitch);
                return;
            }
            mSelDevice.isSambaEnable = isSwitch;
            mEnableItem.setIsLoading(false);
        });

    }

    /**
     * Resets the toggle to !isSwitch, the state before the user's tap, so the UI matches the
     * unchanged device.
     */
    private void showSwitchFailed(boolean isSwitch) {
        mEnableItem.setIsLoading(false);
        mEnableItem.setData(Utility.getResString(R.string.common_samba_feature), !isSwitch, true, "");
        Utility.showToast(R.string.common_setting_info_failed);
    }

}
