package com.android.bc.remoteConfig;

import com.android.bc.devicemanager.Device;

/**
 * Firmware upgrade started from the smart home page, for a device whose new firmware brings
 * smart home support. URL and target version come in the arguments as for UserUploadUpgradeFragment;
 * finishing, or leaving, goes back to the smart home page.
 */
public class UploadUpgradeForSmartHomeFragment extends UserUploadUpgradeFragment {
    @Override
    protected void updateDataOnUploadSuccess(Device oldDevice) {
        super.updateDataOnUploadSuccess(oldDevice);
        // The new firmware is in; the upgrade offer must not come again.
        mSelGlobalDevice.setIsNewFirmwareSupportSmartHome(false);
    }

    @Override
    protected void onTaskFinish(boolean success) {
        backToLastFragment();
    }

    @Override
    protected void onExitPage(Device device) {
        backToLastFragment();
    }
}
