/*
 * Receives the outcome of the profile-info request that CaptureFragment.handleQueryDeviceUidType
 * starts, and routes it back into that fragment. A device reported as cloud-bound goes straight to
 * the device-added page; any other device continues to onLoginProcess. A rejection becomes an
 * error dialog that restarts scanning when dismissed. isAccessible carries the fragment's toLogin
 * flag.
 */
package com.android.bc.Zxing;

import android.os.Bundle;

import com.android.bc.R;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.ProfileDeviceInfoBean;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.GetProfileDeviceInfoRequest;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;

class ProfileInfoDelegate implements GetProfileDeviceInfoRequest.GetDeviceInfoRequestDelegate {
    final CaptureFragment captureFragment;
    final Device device;
    final boolean isAccessible;

    ProfileInfoDelegate(final CaptureFragment captureFragment, final Device device, final boolean isAccessible) {
        this.captureFragment = captureFragment;
        this.device = device;
        this.isAccessible = isAccessible;
    }

    @Override
    public void onConfirm(final ProfileDeviceInfoBean profileDeviceInfoBean) {
        // A missing cloud section counts as unbound and falls through to the login or
        // configuration flow.
        if (profileDeviceInfoBean.cloud != null && profileDeviceInfoBean.cloud.bound) {
            GlobalAppManager.getInstance().setEditDevice(device);
            DeviceAddedFragment deviceAddedFragment = new DeviceAddedFragment();
            Bundle bundle = new Bundle();
            bundle.putString("fragmentName", "CaptureFragment");
            deviceAddedFragment.setArguments(bundle);
            captureFragment.mCancelProgressBar.hideAfterMinimumTime();
            captureFragment.goToSubFragment(deviceAddedFragment);
        } else {
            captureFragment.onLoginProcess(device, isAccessible);
        }
    }

    @Override
    public void onReject(final int requestCode, final String errorMsg) {
        // Once the fragment's view is destroyed, no dialog is built.
        if (captureFragment.mIsDestroyed) {
            Utility.showErrorTag();
            return;
        }
        // Request code 2 keeps the network-unavailable text; any other code uses the invalid-QR
        // description.
        String description = Utility.getResString(R.string.phone_netwrok_unavailable_description);
        String descriptionNotEqualNetError = String.format(Utility.getResString(R.string.scan_qrcode_qrcode_invalid_description),
            "Vistacam");

        if (2 != requestCode) {
            // Not a network failure
            description = descriptionNotEqualNetError;
        }
        captureFragment.showErrorDialog(description);
    }
}
