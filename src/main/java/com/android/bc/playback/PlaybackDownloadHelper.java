/*
 * Downloads one recorded time range from device channels into MP4 files, working on one channel at
 * a time, and reports start, progress, finish, failure and cancel to a UIDelegate on the main
 * thread. The constructor builds an entry for each channel that has a device, and each entry holds
 * three callbacks that ignore notifications from other devices. startDownload subscribes those
 * callbacks, then opens the device on its own queue and starts the SDK download. It also saves the
 * range and stream type, which restartDownload and the channel chain reuse. When progress reaches
 * the total size, onDownloadFinished unsubscribes and stops the download to get the file path.
 * When the download-stop notification arrives, it starts the next entry in constructor order.
 * Failures and cancels stop the download, delete the partial file and unsubscribe.
 */
package com.android.bc.playback;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.download.DownloadProgress;
import com.android.bc.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlaybackDownloadHelper
{
    /**
     * These hold the range and stream type from the last startDownload that got past its null
     * check. restartDownload and the chain to the next channel both reuse them. They stay null
     * until such a call.
     */
    private Calendar mStartTime;
    private Calendar mEndTime;
    private boolean mIsSubStream;
    /**
     * Every UIDelegate call is posted to this handler. That way the delegate runs on the main
     * thread even when the caller is a device.post task or a subscription callback.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    private final UIDelegate mDelegate;
    /**
     * Entries follow the order of the constructor's channel list, leaving out channels without a
     * device. This order decides which channel downloads next.
     */
    private final List<DownloadEntry> mEntries = new ArrayList<>();

    public interface UIDelegate
    {
        void onDownloadProgress(Channel channel, int progress);

        void onDownloadStart(Channel channel);

        void onDownloadFinished(Channel channel, String filePath);

        void onDownloadFailed(Channel channel);

        void onCreateFolderFailed();

        void onDownloadCanceled(Channel channel);
    }

    /**
     * One record per channel. Its three delegates are created once and kept, so the same instances
     * that were subscribed can be unsubscribed later.
     */
    private static class DownloadEntry
    {
        public Channel channel;

        public Device device;

        public ICallbackDelegate deviceStatusDelegate;

        public ICallbackDelegate downloadProgressDelegate;

        public ICallbackDelegate downloadDelegate;

        public DownloadEntry()
        {

        }
    }

    public PlaybackDownloadHelper(List<Channel> channels, UIDelegate delegate)
    {
        mDelegate = delegate;
        for(Channel channel: channels)
        {
            // Channels without a device get no DownloadEntry
            Device device = channel.getDevice();
            if(device == null) continue;
            DownloadEntry downloadEntry = new DownloadEntry();
            downloadEntry.channel = channel;
            downloadEntry.device = device;
            // Any connection state for this device other than open-succeeded fails the download.
            // The partial file is removed and the callbacks are dropped only if the device reports
            // that it was downloading.
            downloadEntry.deviceStatusDelegate = (s, commandFlag, bundle) -> {
                if(s instanceof Device) {
                    if(s.equals(device)) {
                        BC_DEVICE_STATE_E state = device.getDeviceState();
                        if(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != state)
                        {
                            onDownloadFailed(channel, device.getIsDownloading());
                        }
                    }
                }
            };
            // A non-OK response to the download command itself fails the download, with full
            // cleanup.
            downloadEntry.downloadDelegate = (s, commandFlag, bundle) -> {
                if(s instanceof Device) {
                    if(s.equals(device)) {
                        if(BC_RSP_CODE.E_BC_RSP_OK != commandFlag) {
                            onDownloadFailed(channel, true);
                        }
                    }
                }
            };
            downloadEntry.downloadProgressDelegate = (s, commandFlag, bundle) -> {
                if(s instanceof Device) {
                    if (s.equals(device)) {
                        // Timeouts on progress are ignored and do not fail the download. Any other
                        // non-OK code fails it with cleanup.
                        if(BC_RSP_CODE.E_BC_RSP_TIMEOUT == commandFlag) {
                            // ignore the timeout
                            return;
                        }
                        if(BC_RSP_CODE.E_BC_RSP_OK != commandFlag) {
                            Utility.showErrorTag();
                            onDownloadFailed(channel, true);
                            return;
                        }
                        DownloadProgress downloadProgress = device.getDownloadProgress();
                        if(downloadProgress == null) {
                            Utility.showErrorTag();
                            return;
                        }
                        int downloadProgressValue;
                        // Multiplying in long before the int cast avoids overflow. Example:
                        // currentSize 512 and totalSize 2048 give 512*100/2048 = 25. A total of
                        // zero or less reports 0 instead of dividing by zero.
                        if(downloadProgress.totalSize> 0L && downloadProgress.currentSize >= 0L) {
                            downloadProgressValue = (int)(downloadProgress.currentSize * 100L / downloadProgress.totalSize);
                        } else {
                            downloadProgressValue = 0;
                        }
                        onDownloadProgress(channel, downloadProgressValue);
                        Log.d("DownloadHelper", "onDownloadProgress progress:" + downloadProgressValue);
                        // This fires only once the total size is known.
                        if (downloadProgress.totalSize > 0L && downloadProgress.currentSize >= downloadProgress.totalSize) {
                            // Example: 2048 of 2048 reports 100 and then finishes. Finishing
                            // unsubscribes these callbacks, so later progress for this device no
                            // longer reaches this entry.
                            onDownloadFinished(channel);
                        }
                    }
                }
            };
            mEntries.add(downloadEntry);
        }
    }

    /**
     * This depends on an earlier startDownload. Before one, the saved times are null and the call
     * returns without doing anything.
     */
    public void restartDownload(Channel channel)
    {
        startDownload(channel, mIsSubStream, mStartTime, mEndTime);
    }

    /**
     * Start the download task.
     */
    public void startDownload(Channel channel,
                              boolean isSubStream,
                              Calendar start,
                              Calendar end)
    {
        // A null range returns silently, with no delegate callback.
        if(start == null || end == null)
        {
            return;
        }
        mIsSubStream = isSubStream;
        mStartTime = start;
        mEndTime = end;

        // If the folder could not be created, just show error alert.
        Boolean isFolderReady = Utility.ensureDirectoryExist(GlobalApplication.getInstance().getDownloadTempPath());
        // The right side of &= is always evaluated, so the second folder is created even if the
        // first one failed. If either folder fails, onCreateFolderFailed is posted and nothing
        // starts.
        isFolderReady &= Utility.ensureDirectoryExist(GlobalApplication.getInstance().getDownloadFolder());
        if(!isFolderReady)
        {
            if(mDelegate != null)
            {
                mUIHandler.post(mDelegate::onCreateFolderFailed);
            }
            return;
        }

        DownloadEntry entry = null;
        // Entries are matched by reference. The channel passed in must be the same object given to
        // the constructor, or the call does nothing.
        for (int i = 0; i < mEntries.size(); i++) {
            DownloadEntry entryItem = mEntries.get(i);
            if(entryItem.channel == channel)
            {
                entry = entryItem;
                break;
            }
        }
        if(entry == null)
        {
            return;
        }
        Device device = channel.getDevice();
        // This failure passes false, so it only notifies the delegate and removes no callbacks.
        if (device == null)
        {
            this.onDownloadFailed(channel, false);
            return;
        }

        if(mDelegate != null)
        {
            mUIHandler.post(() -> {
                mDelegate.onDownloadStart(channel);
            });
        }
        // The work below is queued with device.post, so startDownload returns before the device is
        // opened. The three subscriptions at the end of this method are registered straight away,
        // ahead of the download.
        device.post(() ->
        {
            device.openDevice();
            if(device.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED)
            {
                onDownloadFailed(channel, false);
                return;
            }
            // Playback on this channel gets status 3 and is closed before the download starts.
            channel.setPlaybackStatus(3);
            channel.closePlayBack();
            String channelName = "";
            // Example: device "Cam:1" with two channels, channel "Door", uid "X". This becomes
            // "Cam_1_Door_<millis>_X.mp4" once ':', '/' and '\' are replaced with '_'. A
            // single-channel device leaves out the channel part.
            if(device.getChannelCount() > 1)
            {
                channelName = "_" + device.getChannelAtIndexUnsorted(channel.getChannelId()).getChannelName();
            }
            String fileName = device.getDeviceName() + channelName + "_" + System.currentTimeMillis() + "_"
                    + device.getDeviceUid() + ".mp4";
            fileName = fileName.replace(":", "_");
            fileName = fileName.replace("/", "_");
            fileName = fileName.replace("\\", "_");

            int rspCode = device.startDownloadJni(start,
                    end,
                    GlobalApplication.getInstance().getDownloadFolder() + fileName,
                    isSubStream, channel.getChannelId());
            // An SDK-busy code is treated like OK here and is not reported as a failure.
            if( rspCode != BC_RSP_CODE.E_BC_SDK_BUSY.getValue() &&
                    rspCode != BC_RSP_CODE.E_BC_RSP_OK.getValue() )
            {
                onDownloadFailed(channel, true);
            }
        });
        Log.e(getClass().getName(), "channel: " + channel.getChannelId() + " add callbacks ");
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_CONNECTION_STATE_CHANGE, device,
                entry.deviceStatusDelegate, false, -1);
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_DOWNLOAD_CUT, device,
                entry.downloadDelegate, false, -1);
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_DOWNLOAD_CUT_PROGRESS, device,
                entry.downloadProgressDelegate, false, -1);
    }

    /**
     * isDownloading chooses the cleanup. When true, the SDK download is stopped, its file deleted
     * and this channel's callbacks unsubscribed. When false, the delegate is only notified.
     */
    private void onDownloadFailed(Channel channel, boolean isDownloading)
    {
        if(isDownloading)
        {
            stopDownloadAndRemoveFile(channel.getDevice());
            deleteCallbacksForChannel(channel);
        }

        if(mDelegate != null)
        {
            mUIHandler.post(() -> {
                mDelegate.onDownloadFailed(channel);
            });
        }
    }

    /**
     * Stop downloading and then remove the temporary file.
     */
    private void stopDownloadAndRemoveFile(Device device)
    {
        if(device == null)
        {
            return;
        }

        // The stop runs on the device's queue. The path returned by stopDownloadJni is deleted,
        // and any exception from the removal is swallowed.
        device.post(() ->
        {
            String filePath = device.stopDownloadJni();
            try
            {
                if(!TextUtils.isEmpty(filePath))
                {
                    Utility.removeFile(filePath);
                }
            }
            catch (Exception e)
            {

            }
        });
    }

    private void onDownloadProgress(Channel channel, int progress)
    {
        if(mDelegate != null)
        {
            mUIHandler.post(() -> {
                mDelegate.onDownloadProgress(channel, progress);
            });
        }
    }

    /**
     * The steps run in a fixed order: unsubscribe, subscribe to the download-stop notification,
     * then queue the stop. The stop subscription is therefore in place before the stop runs.
     * Example: with entries A, B and C, finishing A starts B with the saved range. Finishing C
     * computes index 3, which equals the size, so the chain ends.
     */
    private void onDownloadFinished(Channel channel)
    {
        deleteCallbacksForChannel(channel);
        // Once this channel's download has stopped, continue with the next channel
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_DOWNLOAD_CUT_STOP,
                channel.getDevice(), (s, commandFlag, bundle) -> {
                    int nextEntryIndex = -1;
                    for (int i = 0; i < mEntries.size(); i++) {
                        if(mEntries.get(i).channel == channel)
                        {
                            nextEntryIndex = i + 1;
                            break;
                        }
                    }
                    if(nextEntryIndex >= 0 && nextEntryIndex < mEntries.size())
                    {
                        startDownload(mEntries.get(nextEntryIndex).channel,
                                mIsSubStream, mStartTime, mEndTime);
                    }
                });
        channel.getDevice().post(() ->
        {
            String filePath = channel.getDevice().stopDownloadJni();
            // A null or empty path produces no finished callback.
            if(!TextUtils.isEmpty(filePath))
            {
                if(mDelegate != null)
                {
                    mUIHandler.post(() -> {
                        mDelegate.onDownloadFinished(channel, filePath);
                    });
                }
            }
        });
    }

    /**
     * This stops, deletes and unsubscribes every entry, whether or not it was downloading, and
     * posts onDownloadCanceled for each one.
     */
    public void canceledDownload()
    {
        for (int i = 0; i < mEntries.size(); i++) {
            DownloadEntry entry = mEntries.get(i);
            stopDownloadAndRemoveFile(entry.device);
            deleteCallbacksForChannel(entry.channel);
            if(mDelegate != null)
            {
                mUIHandler.post(() -> {
                    mDelegate.onDownloadCanceled(entry.channel);
                });
            }
        }
    }

    /**
     * A null channel, a channel without a device, and a channel not found among the entries by
     * reference are all ignored without a callback.
     */
    public void canceledDownload(Channel channel)
    {
        if(channel == null)
        {
            return;
        }

        Device device = channel.getDevice();
        if (device == null)
        {
            return;
        }
        boolean existed = false;
        for (int i = 0; i < mEntries.size(); i++) {
            if(mEntries.get(i).channel == channel)
            {
                existed = true;
                break;
            }
        }
        if(!existed)
        {
            return;
        }

        stopDownloadAndRemoveFile(channel.getDevice());
        deleteCallbacksForChannel(channel);
        if(mDelegate != null)
        {
            mUIHandler.post(() -> {
                mDelegate.onDownloadCanceled(channel);
            });
        }
    }

    /**
     * Only this entry's three subscriptions are removed. The download-stop subscription added in
     * onDownloadFinished is not touched here.
     */
    private void deleteCallbacksForChannel(Channel channel)
    {
        for (int i = 0; i < mEntries.size(); i++) {
            DownloadEntry entry = mEntries.get(i);
            if(entry.channel == channel)
            {
                CMDSubscriptionCenter.unsubscribeAll(BC_CMD_E.E_BC_CMD_DOWNLOAD_CUT, entry.downloadDelegate);
                CMDSubscriptionCenter.unsubscribeAll(BC_CMD_E.E_BC_CMD_DOWNLOAD_CUT_PROGRESS, entry.downloadProgressDelegate);
                CMDSubscriptionCenter.unsubscribeAll(BC_CMD_E.E_BC_CMD_CONNECTION_STATE_CHANGE, entry.deviceStatusDelegate);
                break;
            }
        }
    }

    private String getCalendarString(Calendar calendar)
    {
        if(calendar == null)
        {
            return "";
        }

        String calendarStr;
        try
        {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            calendarStr = simpleDateFormat.format(calendar.getTime());
        }
        catch (Exception e)
        {
            calendarStr = calendar.get(Calendar.YEAR) + "" + (calendar.get(Calendar.MONTH) + 1) +
                    calendar.get(Calendar.DAY_OF_MONTH) + calendar.get(Calendar.HOUR_OF_DAY)
                    + calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND);
        }

        return calendarStr;
    }
}
