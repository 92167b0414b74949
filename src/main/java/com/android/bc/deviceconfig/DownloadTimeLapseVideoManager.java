package com.android.bc.deviceconfig;

import android.os.RemoteException;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceObserver;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.Model.TimeLapseDownloadInfo;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.android.bc.remoteConfig.aidl.IProgressListener;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton. It downloads one task's time-lapse files from one device, one file at a
 * time, and reports overall byte progress to a remote IProgressListener.
 */
public class DownloadTimeLapseVideoManager extends DeviceObserver {

    private static final String TAG = "DownloadTimeLapseVideoManager";

    private static DownloadTimeLapseVideoManager sInstance = new DownloadTimeLapseVideoManager();

    public static DownloadTimeLapseVideoManager getInstance() {
        return sInstance;
    }

    private Device mDevice;
    private IProgressListener mListener;
    private String mTaskId;
    private FileInfo mCurrFileInfo;
    private TimeLapseDownloadInfo mDownloadInfo;
    private ArrayList<FileInfo> fileInfoList;
    private ArrayList<FileInfo> originalFileInfoList;
    private long totalSize;
    private long curr;

    private ICallbackDelegate mProgressListener;
    /**
     * Timeout responses are ignored, and any other non-OK code ends the job. OK does nothing here,
     * because progress arrives through the subscription made in listenProgress.
     */
    private final ICallbackDelegate mDownloadDelegate = (sender, code, userdata) -> {
        if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == code) {
            return;
        }
        if (BC_RSP_CODE.E_BC_RSP_OK != code) {
            onDownloadFail();
        }
    };
    /**
     * Runs 30 minutes after a start. It asks the device to stop and does not notify the listener
     * itself.
     */
    private final Runnable mTimeoutCancelRunnable = () -> stopDownload(mDevice.getDeviceId());

    // must be singleton
    private DownloadTimeLapseVideoManager() {
    }

    public void startDownload(int ID,
                              final List<FileInfo> fileList,
                              String taskId,
                              IProgressListener progressListener) {

        Log.d(TAG, "startDownload");

        // Only one device is observed at a time, so login changes from a previous job's device are
        // dropped.
        if (mDevice != null) {
            mDevice.deleteObserver(this);
        }

        mDevice = GlobalAppManager.getInstance().getDeviceByDeviceID(ID);
        // An unknown ID returns without calling the listener.
        if (mDevice == null) {
            return;
        }
        mDevice.addObserver(this);

        mListener = progressListener;
        mTaskId = taskId;
        // originalFileInfoList stays complete for the file count and the file index. fileInfoList
        // shrinks as files are found cached or finish.
        originalFileInfoList = new ArrayList<>(fileList);
        fileInfoList = new ArrayList<>(fileList);
        curr = 0;

        // The total is summed before cached files are removed, and their bytes go into curr.
        // Example: three 100-byte files, one already cached, gives total 300 and curr 100, so
        // progress starts at 33%.
        calculateTotalSize();
        removeFileInfoIfExisted();
        downloadRemainedFiles();
        // Cancels any earlier job's timer, so the 30 minutes always count from this start.
        UIHandler.removeCallbacks(mTimeoutCancelRunnable);
        UIHandler.postDelayed(mTimeoutCancelRunnable, 30 * 60 * 1000);

        listenProgress();
    }

    /**
     * Downloads only the head of fileInfoList. The progress handler calls this again when the head
     * completes, so files go strictly in sequence. An empty list returns -1 without sending a
     * command.
     */
    private void downloadRemainedFiles() {
        mDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                Device.DeviceCommand command = new Device.DeviceCommand() {
                    @Override
                    public int sendCommand() {
                        Log.d(TAG, "downloadRemainedFiles");
                        if (fileInfoList == null || fileInfoList.isEmpty()) {
                            return -1;
                        }
                        mCurrFileInfo = fileInfoList.get(0);
                        // The progress handler reads the byte count of the current file from
                        // mDownloadInfo, starting at 0.
                        mDownloadInfo = new TimeLapseDownloadInfo(mTaskId, mCurrFileInfo.getIdentity(), mCurrFileInfo.getFileSize(), 0);
                        mDevice.setTimeLapseDownloadInfo(mDownloadInfo);
                        return mDevice.downloadTimeLapseVideo(mCurrFileInfo, mTaskId);
                    }

                    @Override
                    public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
                        Log.d(TAG, "onFail: getDeviceState " + state);
                        onDownloadFail();
                    }
                };
                mDevice.postAsync(command, BC_CMD_E.E_BC_CMD_TIMELAPSE_DOWNLOAD, mDownloadDelegate);
            }

            @Override
            public void onError(int resultCode) {
                onDownloadFail();
            }

            @Override
            public void onWrongPassword() {
                onDownloadFail();
            }
        });
    }

    /**
     * Reports 100% with the full file count and total bytes, then drops the listener so no later
     * update reaches it.
     */
    private void onDownloadFinish() {
        Log.d(TAG, "onDownloadFinish");

        CMDSubscriptionCenter.unsubscribe(mProgressListener);
        CMDSubscriptionCenter.unsubscribe(mDownloadDelegate);
        UIHandler.removeCallbacks(mTimeoutCancelRunnable);

        if (mListener != null) {
            try {
                mListener.onProgressChange(100, originalFileInfoList.size(), totalSize);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mListener = null;
        mProgressListener = null;
    }

    /**
     * Each path through here sends onStop at most once per job, because mListener is cleared
     * afterwards.
     */
    private void onDownloadFail() {
        Log.d(TAG, "onDownloadFail");

        if (mListener != null) {
            try {
                mListener.onStop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mListener = null;
        CMDSubscriptionCenter.unsubscribe(mProgressListener);
        CMDSubscriptionCenter.unsubscribe(mDownloadDelegate);
        UIHandler.removeCallbacks(mTimeoutCancelRunnable);
        mProgressListener = null;
    }

    private void listenProgress() {
        final boolean isSubToCallback = false;
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_TIMELAPSE_DOWNLOAD_PROGRESS, mDevice, mProgressListener = (sender, code, userdata) -> {

            if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == code) {
                return;
            }

            if (BC_RSP_CODE.E_BC_RSP_OK != code) {
                onDownloadFail();
                return;
            }

            long currentDownloadSize = mDownloadInfo.getCurrentDownloadSize();
            if (mListener != null) {
                try {
                    // Percentage over all bytes, cached ones included. Example: curr 100, current
                    // file 50, total 300 gives 50. The value is clamped so it never passes 100.
                    int process = (int) ((curr + currentDownloadSize) * 100 / totalSize);
                    if (process > 100) {
                        process = 100;
                    }

                    // Reaching 100 ends the job at once, without the next-file step below.
                    if (process == 100) {
                        onDownloadFinish();
                        return;
                    }

                    // The position is 1-based in the original list, so skipped cached files still
                    // count.
                    mListener.onProgressChange(process, originalFileInfoList.indexOf(mCurrFileInfo) + 1, curr + currentDownloadSize);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // The contains check stops a repeated completion callback from adding the file's size
            // to curr twice or starting another download.
            if (currentDownloadSize >= mDownloadInfo.getFileSize()) {
                if (fileInfoList.contains(mCurrFileInfo)) {
                    fileInfoList.remove(mCurrFileInfo);
                    curr += mCurrFileInfo.getFileSize();
                    downloadRemainedFiles();
                }
            }

        }, isSubToCallback, 8);
    }

    /**
     * A cached file counts as done only if its name contains the entry's file name and its length
     * matches exactly. A partial file is downloaded again. The break ensures each cached file
     * matches at most one entry.
     */
    private void removeFileInfoIfExisted() {
        String cacheFilePath = GlobalAppManager.getInstance().getTimeLapseVideoCacheDir(
                GlobalApplication.getInstance(),
                false,
                mDevice.getSubTimeLapseSubPath(mTaskId));

        File file = new File(cacheFilePath);
        if (file.exists()) {
            for (File videoFile : file.listFiles()) {
                if (videoFile.isFile()) {
                    String fileName = videoFile.getName();
                    for (int i = 0; i < fileInfoList.size(); i++) {
                        FileInfo fileInfo = fileInfoList.get(i);
                        if (fileName.contains(fileInfo.getFileName()) && videoFile.length() == fileInfo.getFileSize()) {
                            fileInfoList.remove(fileInfo);
                            curr += fileInfo.getFileSize();
                            Log.d(TAG, "removeFileInfoIfExisted() current size: " + curr);
                            break;
                        }
                    }
                }
            }
        }
    }

    private void calculateTotalSize() {
        totalSize = 0;
        for (int i = 0; i < fileInfoList.size(); i++) {
            FileInfo fileInfo = fileInfoList.get(i);
            totalSize += fileInfo.getFileSize();
        }
        Log.d(TAG, "calculateTotalSize() fileInfoList.size():" + fileInfoList.size());
        Log.d(TAG, "calculateTotalSize() totalSize:" + totalSize);
    }

    /**
     * Toast work is posted to the UI thread. When the device is found, only the device is told to
     * stop.
     */
    public void stopDownload(int ID) {
        Device device = GlobalAppManager.getInstance().getDeviceByDeviceID(ID);
        if (device != null) {
            device.stopDownloadTimelapse();
        } else {
            UIHandler.post(() -> Utility.showToast(Utility.getResString(R.string.common_operate_failed)));
        }
    }

    /**
     * Fails the job only if the tracked device leaves the open state mid-file, meaning more than 0
     * bytes but not the whole file. A drop before the first byte or between files is ignored.
     */
    @Override
    public void deviceLoginStateChanged(Device device) {
        if (device != mDevice) {
            return;
        }

        BC_DEVICE_STATE_E accountState = device.getDeviceState();
        if (accountState != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
            if (mDownloadInfo != null &&
                    mDownloadInfo.getCurrentDownloadSize() > 0 &&
                    mDownloadInfo.getCurrentDownloadSize() < mDownloadInfo.getFileSize()) {
                onDownloadFail();
            }
        }
    }

    @Override
    public void deviceCameraStateChanged(Device device) {

    }

    @Override
    public void deviceAbilityChanged(Device device) {

    }
}
