package com.android.bc.sdkdata.remoteConfig.UpgradeInfo;

/**
 * The state of a device's online firmware update: status (3 downloading, 4 updating, 5 update
 * failed, 6 download timed out, 7 still in progress, 9 downloaded file broken; other values
 * idle) and, while downloading, bytes done and the package size. The SDK answers
 * E_BC_CMD_GET_ONLINE_UPDATE_STATUS (nativeGetOnlineUpdateStatus) through the device's
 * update-status callback.
 */
public class SoloUpdateStatusInfo implements Cloneable {
    public static final int STATUS_DOWNLOADING = 3;
    public static final int STATUS_UPDATING = 4;
    public static final int STATUS_UPDATE_FAILED = 5;
    public static final int STATUS_DOWNLOAD_TIMEOUT = 6;

    private int mUpgradeStatus;
    private int mDownloadSize;
    private int mPacketSize;

    public SoloUpdateStatusInfo(int upgradeStatus, int downloadSize, int packetSize) {
        mUpgradeStatus = upgradeStatus;
        mDownloadSize = downloadSize;
        mPacketSize = packetSize;
    }

    public int getUpgradeStatus() {
        return mUpgradeStatus;
    }

    public void setUpgradeStatus(int upgradeStatus) {
        mUpgradeStatus = upgradeStatus;
    }

    public int getDownloadSize() {
        return mDownloadSize;
    }

    public void setDownloadSize(int downloadSize) {
        mDownloadSize = downloadSize;
    }

    public int getPacketSize() {
        return mPacketSize;
    }

    public void setPacketSize(int packetSize) {
        mPacketSize = packetSize;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "SoloUpdateStatusInfo{" + "mUpgradeStatus=" + mUpgradeStatus + ", mDownloadSize=" + mDownloadSize
                + ", mPacketSize=" + mPacketSize + '}';
    }
}
