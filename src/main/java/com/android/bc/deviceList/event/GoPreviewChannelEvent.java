/*
 * Opens the preview of one channel after a login attempt, picking the channel by its position in
 * the device's sorted available-channel list. onLoginOver returns at once unless the fragment's
 * activity is a MainActivity, the fragment is visible, the device exists and is not a base
 * station, and the index lies inside the list. It then closes other battery devices and picks one
 * of three targets: the setup wizard, a connect-init-fail screen, or the player activity for that
 * channel.
 */
package com.android.bc.deviceList.event;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.android.bc.MainActivity;
import com.android.bc.component.BCFragment;
import com.android.bc.deviceList.DeviceListFragment;
import com.android.bc.deviceconfig.DeviceSetupConfig.ConnectInitFailFragment;
import com.android.bc.deviceconfig.OperationProcessor;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import java.util.List;

public class GoPreviewChannelEvent implements OperationProcessor.Event {
    private final Device device;
    private final DeviceListFragment fragment;
    private final int index;

    public GoPreviewChannelEvent(Device device, DeviceListFragment fragment, int index) {
        this.device = device;
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onLoginProcessing() {
    }

    @Override
    public void onLoginOver() {
        final FragmentActivity activity = fragment.getActivity();
        if (!(activity instanceof MainActivity)) {
            return;
        }
        if (!fragment.getIsVisible()) {
            return;
        }
        if ((device == null) || device.getIsBaseStationDevice()) {
            return;
        }
        final List<Channel> channelList = device.getAvailableChannelListSorted();
        if (index >= channelList.size()) {
            return;
        }

        // This runs before the login and ability checks below, so other battery devices are closed
        // even when the method later returns without navigating.
        DeviceListFragment.closeBatteryDevicesExcept(device);
        final boolean isLoginSucceed =
                BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState();
        final boolean shouldGoWizard = device.getIsShowSetupWizard();
        if (isLoginSucceed && shouldGoWizard) {
            fragment.goSetupWizardFragment(device);
        } else {
            Channel channel = device.getAvailableChannelListSorted().get(index);
            // A failed login still proceeds when the device already has ability data.
            if (!isLoginSucceed && !device.isHasAbilityData()) {
                return;
            }
            // A channel with lost video on a device that supports AP init goes to
            // ConnectInitFailFragment, which receives the device id under SCAN_CODE_DEVICE_ID_KEY.
            if (channel.getIsVideoLostFromSDK() && device.getIsSupportInitAP()) {
                Bundle bundle = new Bundle();
                ConnectInitFailFragment connectInitFailFragment = new ConnectInitFailFragment();
                bundle.putInt("SCAN_CODE_DEVICE_ID_KEY", device.getDeviceId());
                connectInitFailFragment.setArguments(bundle);
                ((BCFragment) fragment.getParentFragment()).goToSubFragment(connectInitFailFragment);
            } else {
                ((MainActivity) activity).gotoPlayerActivity(device.getAvailableChannelListSorted().get(index));
            }
        }
    }

}
