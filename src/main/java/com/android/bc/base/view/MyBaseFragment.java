/*
 * Shows the storage base bound to the current device and lets the user unbind it. On view creation
 * it takes the global current device, names the page after the first bind entry, and, for
 * cloud-capable devices, asks the storage plan service whether the device's UID is listed, showing
 * a conflict tip if it is. Tapping unbind puts the button in a busy state and posts the unbind
 * command asynchronously. An OK response returns to the previous fragment; any other result
 * restores the button and shows a toast. mDevice is set in onViewCreated and read by every later
 * callback.
 */
package com.android.bc.base.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.bc.R;
import com.android.bc.account.BasicPlan.UserStoragePlanRequest;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;
import com.android.bc.util.Utility;

public class MyBaseFragment extends BCFragment implements View.OnClickListener {
    /**
     * The unbind button; setBinding switches it between its busy and normal looks.
     */
    TextView unbind;
    /**
     * Conflict tip, hidden at creation and shown only by checkBoundCloud when the plan response
     * lists this device.
     */
    TextView conflictTV;

    private Device mDevice;

    private BindDeviceListManager mBindDeviceListManager = new BindDeviceListManager();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_base, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Captured once here; the cloud check and the unbind command both act on this device.
        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();

        BCNavigationBar navigationBar = view.findViewById(R.id.nav);
        navigationBar.setTitle(String.format(Utility.getResString(R.string.remote_config_camera_base_storage_label), "Example Storage"));
        navigationBar.getRightButton().setVisibility(View.GONE);
        navigationBar.getLeftButton().setOnClickListener(this);

        TextView tvTitle = view.findViewById(R.id.tv_name);
        String devName = "";
        // Reads the first entry of the device's bind list, so that list must hold at least one
        // entry when this view is created.
        BaseBindInfo baseBindInfo = (BaseBindInfo) mDevice.getBasebindInfo().getBindInfoList().get(0);
        // An empty or null name falls back to the fixed label, so the title is never blank.
        if (!TextUtils.isEmpty(baseBindInfo.getcDevName())) {
            devName = baseBindInfo.getcDevName();
        } else {
            devName = "Example Storage";
        }
        tvTitle.setText(devName);
        unbind = view.findViewById(R.id.tv_unbind);
        unbind.setOnClickListener(this);
        conflictTV = view.findViewById(R.id.bind_conflict_tip);
        conflictTV.setVisibility(View.GONE);
        // Runs after conflictTV is bound and hidden, because the async callback may make it
        // visible.
        checkBoundCloud();
    }

    private void checkBoundCloud() {
        // Devices without cloud support skip the request, so the tip stays hidden.
        if (!mDevice.getIsSupportCloud()) {
            return;
        }
        new UserStoragePlanRequest(new UserStoragePlanRequest.Callback() {
            @Override
            public void onConfirm(UserStoragePlanRequest.Bean response) {
                // The device UID is upper-cased before the lookup, so a device "ab12" matches only
                // if the list holds "AB12".
                if (response.getDevices().contains(mDevice.getDeviceUidUpperCase())) {
                    conflictTV.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReject(int errorCode, String errorMessage) {
            }
        }).sendRequestAsync();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the back press as handled here.
        backToLastFragment();
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_unbind) {
            // Switches the button to its busy look before the command is posted, so it shows
            // progress while the request is pending.
            setBinding(true);
            mDevice.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    // Reads the bind entry again when the command is sent and unbinds using its
                    // name and UID.
                    BaseBindInfo baseBindInfo = (BaseBindInfo) mDevice.getBasebindInfo().getBindInfoList().get(0);
                    return mDevice.remoteUnBind(0, baseBindInfo.getcDevName(), baseBindInfo.getcUID(), "", "");
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E devStatrus, int errorCode) {
                    Utility.showToast(R.string.remote_config_camera_unbind_base_failed);
                    // A send failure restores the normal button so the user can try again.
                    setBinding(false);
                }
            }, BC_CMD_E.E_BC_CMD_NAS_UNBIND, new ICallbackDelegate() {
                @Override
                public void resultCallback(Object data, BC_RSP_CODE rspCode, Bundle bundle) {
                    // Any code other than E_BC_RSP_OK counts as a failure and is handled the same
                    // way as onFail.
                    if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                        Utility.showToast(R.string.remote_config_camera_unbind_base_failed);
                        setBinding(false);
                        return;
                    }

                    backToLastFragment();
                }
            });

        } else {
            backToLastFragment();
        }
    }

    /**
     * True shows the "unbinding" text in title color with no background; false restores the red
     * rounded button with the normal unbind text.
     */
    private void setBinding(boolean isBinding) {
        if (isBinding) {
            int color = R.color.text_color_title;
            unbind.setTextColor(Utility.getResColor(color));
            unbind.setBackground(null);
            unbind.setText(Utility.getResString(R.string.device_camera_settings_page_unbinding));
        } else {
            unbind.setBackgroundResource(R.drawable.common_red_corners_button_background);
            unbind.setText(R.string.common_unbind);

            int color = R.color.common_red_text;
            unbind.setTextColor(Utility.getResColor(color));
        }
    }
}
