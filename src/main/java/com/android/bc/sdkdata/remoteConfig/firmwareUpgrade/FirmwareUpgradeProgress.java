package com.android.bc.sdkdata.remoteConfig.firmwareUpgrade;

/**
 * How much of a firmware file has been sent to the device, in bytes. The SDK reports
 * E_BC_CMD_UPGRADE_PROGRESS (during nativeUpgradeFirmware) through the device's upgrade-progress
 * callback, which writes the two sizes.
 */
public class FirmwareUpgradeProgress {
    public long currentSize;
    public long totalSize;

    public FirmwareUpgradeProgress() {
    }

    public FirmwareUpgradeProgress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }

    @Override
    public String toString() {
        return "FirmwareUpgradeProgress{" + "currentSize=" + currentSize + ", totalSize=" + totalSize + '}';
    }
}
