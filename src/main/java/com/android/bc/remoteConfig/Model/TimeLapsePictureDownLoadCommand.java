package com.android.bc.remoteConfig.Model;

import android.util.Log;
import android.widget.ImageView;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.TimeLapse.TimeLapseBaseImageHolder;
import com.android.bc.remoteConfig.TimeLapse.TimeLapsePictureCacheHelper;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

/**
 * Downloads one time-lapse photo (its thumbnail or the full picture) from the device into the
 * picture cache, then shows it in the holder that asked for it, if the holder still shows the same
 * position. Run by {@link TimeLapsePictureDownLoadCommandQueue}, one at a time.
 */
public class TimeLapsePictureDownLoadCommand {
    private static final String TAG = "TimeLapsePictureDownLoadCommand";

    private final TimeLapseBaseImageHolder<? extends ImageView> mHolder;
    private final Channel mChannel;
    private final int mSeq;
    private final FileInfo mFileInfo;
    private final boolean mIsThumbnail;
    private ICallbackDelegate mDownloadCallback;

    public interface OnFinishListener {
        void onFinish(TimeLapsePictureDownLoadCommand command);
    }

    public TimeLapsePictureDownLoadCommand(TimeLapseBaseImageHolder<? extends ImageView> holder, Channel channel,
                                           int seq, FileInfo fileInfo, boolean isThumbnail) {
        mHolder = holder;
        mChannel = channel;
        mSeq = seq;
        mFileInfo = fileInfo;
        mIsThumbnail = isThumbnail;
    }

    public FileInfo getFileInfo() {
        return mFileInfo;
    }

    public boolean isThumbnail() {
        return mIsThumbnail;
    }

    public String getCachePath() {
        return mFileInfo.getPictureCacheFilePath(mIsThumbnail);
    }

    /**
     * Sends the download; the listener is told once the device answered (or the command could not
     * be sent).
     */
    void execute(OnFinishListener listener) {
        if (mChannel == null || mChannel.getDevice() == null || mFileInfo == null) {
            listener.onFinish(this);
            return;
        }
        if (TimeLapsePictureCacheHelper.isHaveCache(getCachePath())) {
            showPicture();
            listener.onFinish(this);
            return;
        }
        Device device = mChannel.getDevice();
        TimeLapseTaskData task = mChannel.getCurrentTimeLapseTask();
        String taskId = task == null ? "" : task.getId();
        mDownloadCallback = (sender, code, bundle) -> {
            CMDSubscriptionCenter.unsubscribe(mDownloadCallback);
            if (BC_RSP_CODE.E_BC_RSP_OK == code && TimeLapsePictureCacheHelper.isHaveCache(getCachePath())) {
                TimeLapsePictureCacheHelper.deleteFileIfCacheOversize();
                showPicture();
            } else {
                Log.d(TAG, "download failed: " + mFileInfo + " code " + code);
            }
            listener.onFinish(this);
        };
        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // handle, thumbnail or full picture, the device's file name, where to save it, its
                // size, the channel and the task.
                return JniAPI.nativeDownloadTimeLapseFile(device.getDeviceHandle(), mIsThumbnail,
                        mFileInfo.getDeviceFileName(), getCachePath(), mFileInfo.getFileSize(),
                        mChannel.getChannelId(), taskId);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
                CMDSubscriptionCenter.unsubscribe(mDownloadCallback);
                listener.onFinish(TimeLapsePictureDownLoadCommand.this);
            }
        }, BC_CMD_E.E_BC_CMD_TIMELAPSE_DOWNLOAD, mDownloadCallback);
    }

    void cancel() {
        CMDSubscriptionCenter.unsubscribe(mDownloadCallback);
    }

    private void showPicture() {
        if (mHolder == null) {
            return;
        }
        UIHandler.post(() -> {
            ImageView imageView = mHolder.getImageView();
            // The holder was rebound to another position meanwhile.
            if (imageView == null || mHolder.getSeq() != mSeq) {
                return;
            }
            Glide.with(imageView).load(new File(getCachePath())).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        });
    }
}
