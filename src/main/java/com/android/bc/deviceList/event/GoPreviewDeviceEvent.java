/*
 * Opens the whole-device preview after a login attempt, with the same checks as the channel event
 * but no channel index. It returns unless the fragment is visible, its activity is a MainActivity,
 * and the device exists and is not a base station. A successful login with a pending setup wizard
 * goes to the wizard; otherwise the player opens when login succeeded or ability data exists.
 */
package com.android.bc.deviceList.event;

import androidx.fragment.app.FragmentActivity;

import com.android.bc.MainActivity;
import com.android.bc.deviceList.DeviceListFragment;
import com.android.bc.deviceconfig.OperationProcessor;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

public class GoPreviewDeviceEvent implements OperationProcessor.Event {
    private final Device device;
    private final DeviceListFragment fragment;

    public GoPreviewDeviceEvent(Device device, DeviceListFragment fragment) {
        this.device = device;
        this.fragment = fragment;
    }

    @Override
    public void onLoginProcessing() {
    }

    @Override
    public void onLoginOver() {
        if (!fragment.getIsVisible()) {
            return;
        }

        final FragmentActivity activity = fragment.getActivity();
        if (!(activity instanceof MainActivity)) {
            return;
        }

        if ((device == null) || device.getIsBaseStationDevice()) {
            return;
        }

        // Runs before the branch, so other battery devices are closed even if nothing opens.
        DeviceListFragment.closeBatteryDevicesExcept(device);
        final boolean isLoginSucceed =
                BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState();
        final boolean shouldGoWizard = device.getIsShowSetupWizard();
        if (isLoginSucceed && shouldGoWizard) {
            fragment.goSetupWizardFragment(device);
        } else {
            if (!isLoginSucceed && !device.isHasAbilityData()) {
                return;
            }
            ((MainActivity) activity).gotoPlayerActivity(device);
        }
    }
}
