package com.android.bc.sdkdata.download;

/**
 * How far a record download from the device has come, in bytes. The SDK reports
 * E_BC_CMD_DOWNLOAD_PROGRESS through the device's download-progress callback, which writes the
 * two sizes.
 */
public class DownloadProgress {
    public long currentSize;
    public long totalSize;

    public DownloadProgress() {
    }

    public DownloadProgress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }

    @Override
    public String toString() {
        return "DownloadProgress{" + "currentSize=" + currentSize + ", totalSize=" + totalSize + '}';
    }
}
