package com.android.bc.sdkdata.remoteConfig.UpgradeInfo;

/**
 * Whether a device updates its firmware by itself from the server. The SDK answers
 * E_BC_CMD_GET_AUTO_UPDATE (nativeGetAutoUpdateState) through the device's auto-update callback.
 */
public class AutoUpgradeInfo {
    private boolean mIsAutoUpgrade;

    public AutoUpgradeInfo(boolean isAutoUpgrade) {
        mIsAutoUpgrade = isAutoUpgrade;
    }

    public boolean getIsAutoUpgrade() {
        return mIsAutoUpgrade;
    }

    public void setIsAutoUpgrade(boolean isAutoUpgrade) {
        mIsAutoUpgrade = isAutoUpgrade;
    }
}
