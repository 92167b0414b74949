package com.android.bc.remoteConfig.Model;

/**
 * The file of a time-lapse task being downloaded now: which task and file, its size, and how many
 * bytes have arrived. The device updates the count from its download progress callback.
 */
public class TimeLapseDownloadInfo {
    private final String mTaskId;
    private final String mIdentity;
    private final long mFileSize;
    private volatile long mCurrentDownloadSize;

    public TimeLapseDownloadInfo(String taskId, String identity, long fileSize, long currentDownloadSize) {
        mTaskId = taskId;
        mIdentity = identity;
        mFileSize = fileSize;
        mCurrentDownloadSize = currentDownloadSize;
    }

    public String getTaskId() {
        return mTaskId;
    }

    public String getIdentity() {
        return mIdentity;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public long getCurrentDownloadSize() {
        return mCurrentDownloadSize;
    }

    public void setCurrentDownloadSize(long currentDownloadSize) {
        mCurrentDownloadSize = currentDownloadSize;
    }
}
