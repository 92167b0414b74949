/*
 * Describes one recording file found on a device and acts as a list item that can show an animated
 * cover. It stores the name, type bitmasks, start and end times, size, stream, and owning device
 * and channel ids. The list layout depends on whether covers are shown. For covers,
 * addCommandToTheQueue hands the file to PlaybackCoverHelper, and getPlaybackPreviewImages posts a
 * cover command to the device. Native frames then arrive through onCoversCallback, which the
 * static block registers, and collect in previewYUVList. When the command answers OK, the cover
 * thread turns those frames into a cached GIF and notifies the three observer delegates. Every
 * outcome, success or failure, is reported through finishCommandAndStartNextCommand.
 */
package com.android.bc.devicemanager;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniApiUtility;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.component.FileListSeekBar;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.deviceList.viewholder.PlaybackFileHolder;
import com.android.bc.deviceList.viewholder.PlaybackFileWithCoverHolder;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.playback.GetPlaybackCoversCallBack;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.PlaybackCoverHelper;
import com.android.bc.util.PlaybackGifCacheHelper;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 用于保存从设备搜索到的录像文件信息的类
 */
public class RemoteFileInfo implements Comparable<RemoteFileInfo>, Viewable, Serializable, GetPlaybackCoversCallBack {

    public static final int FILE_MAIN_STREAM_TYPE = 0;
    public static final int FILE_SUB_STREAM_TYPE = 1;

    /**
     * This list is set to null once the GIF is built, and later frames are then ignored. A second
     * cover request on the same object finds no list and finishes with false.
     */
    private CopyOnWriteArrayList<YUVFrameData> previewYUVList = new CopyOnWriteArrayList<>();

    private static final String TAG = "RemoteFileInfo";

    private String mFileName = "";
    private int mFileType = 0;
    /**
     * A separate bitmask that only combineTypeIsContain reads.
     */
    private int mCombinedFileType;
    private Calendar mFileStartTime = Calendar.getInstance();
    private Calendar mFileEndTime = Calendar.getInstance();
    private int mFileSize = 0;
    private int mStreamType = 0;
    private int mChannelId = -1;
    private int mDeviceId = -1;
    private boolean mShowFileCover = false;
    private String ID = "";
    private boolean mIsAiType = false;
    /**
     * Compared with FileListSeekBar.sSequence to decide whether this file is selected.
     */
    private int mSequence;
    /**
     * Built lazily on the first cover request and reused by later requests and by
     * removeCoverCallback.
     */
    private ICallbackDelegate mGetPlaybackCoversCallback;
    private PlaybackCoversDelegate mFileListSeekPlayBackCoversDelegate;
    private PlaybackCoversDelegate mLandscapePlayBackCoversDelegate;
    private PlaybackCoversDelegate mListModePlayBackCoversDelegate;

    public RemoteFileInfo(){
    }

    public RemoteFileInfo(RemoteFileInfo remoteFileInfo) {
        // The combined type, preview frames, cover callback and delegates are not copied. The new
        // object starts with an empty frame list and no observers. The calendars are cloned, not
        // shared.
        mFileName = remoteFileInfo.mFileName;
        mFileType = remoteFileInfo.mFileType;
        mFileStartTime = (Calendar)remoteFileInfo.mFileStartTime.clone();
        mFileEndTime = (Calendar)remoteFileInfo.mFileEndTime.clone();
        mFileSize = remoteFileInfo.mFileSize;
        mStreamType = remoteFileInfo.mStreamType;
        mChannelId = remoteFileInfo.mChannelId;
        mDeviceId = remoteFileInfo.mDeviceId;
        mShowFileCover = remoteFileInfo.mShowFileCover;
        ID = remoteFileInfo.ID;
        mIsAiType = remoteFileInfo.isAiType();
        mSequence = remoteFileInfo.mSequence;
    }

    static {
        // Runs when the class loads and registers the method name onCoversCallback with
        // JniApiUtility for E_BC_GET_PLAYBACK_COVERS.
        JniApiUtility.addJNICallBackMethod(BC_CMD_E.E_BC_GET_PLAYBACK_COVERS, RemoteFileInfo.class,
                "onCoversCallback");
    }

    public boolean isAiType() {
        return mIsAiType;
    }

    public void setIsAiType(boolean isAiType) {
        mIsAiType = isAiType;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public int getFileType() {
        return mFileType;
    }

    public void setFileType(int mFileType) {
        this.mFileType = mFileType;
    }

    public void setCombinedFileType(int type) {
        mCombinedFileType = type;
    }

    public boolean fileTypeIsContain(int fileTypeMask){
        // True when any bit of the mask is set in the file type. For example, type 6 with mask 2
        // gives true, and any mask of 0 gives false.
        return ((fileTypeMask & mFileType) != 0);
    }

    public boolean combineTypeIsContain(int type) {
        return (type & mCombinedFileType) != 0;
    }

    public Calendar getFileStartTime() {
        return mFileStartTime;
    }

    public void setFileStartTime(Calendar mFileStartTime) {
        // Stores the caller's calendar itself, unlike PlaybackSearchInfo's setters, which copy the
        // time.
        this.mFileStartTime = mFileStartTime;
    }

    public Calendar getFileEndTime() {
        return mFileEndTime;
    }

    public void setFileEndTime(Calendar mFileEndTime) {
        this.mFileEndTime = mFileEndTime;
    }

    public int getFileSize() {
        return mFileSize;
    }

    public void setFileSize(int mFileSize) {
        this.mFileSize = mFileSize;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public void setStreamType(int mStreamType) {
        this.mStreamType = mStreamType;
    }

    @Override
    public int compareTo(RemoteFileInfo file) {
        // Orders files by start time only. The long difference is reduced to its sign, so a gap
        // too large for an int cannot flip the order. A file starting 1000 ms later gives 1, and a
        // null argument gives 0.
        int timeComp = 0;
        if (file != null) {
            long milliTimeComp = 0;
            milliTimeComp = (getFileStartTime().getTimeInMillis() - file.getFileStartTime().getTimeInMillis());
            if (0 == milliTimeComp) {
                timeComp = 0;
            } else if (milliTimeComp > 0) {
                timeComp = 1;
            } else {
                timeComp = -1;
            }
        }
        return timeComp;
    }

    @Override
    public boolean equals(Object obj) {
        // Two files are equal when their start and end times match. Name, type, size and ids are
        // ignored. When this file's own start or end time is null, that field is not compared.
        if (!(obj instanceof RemoteFileInfo)) {
            return false;
        }

        RemoteFileInfo remoteFileInfo = (RemoteFileInfo) obj;
        if (mFileStartTime != null && !mFileStartTime.equals(remoteFileInfo.mFileStartTime)) {
            return false;
        }

        if (mFileEndTime != null && !mFileEndTime.equals(remoteFileInfo.mFileEndTime)) {
            return false;
        }

        return true;

    }

    @Override
    public int layoutID() {
        return mShowFileCover ? R.layout.playback_file_with_cover_layout : R.layout.playback_file;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean inGridMode) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        // If inflation yields no view, no holder is returned.
        if (view == null) {
            return null;

        } else {
            return mShowFileCover ? new PlaybackFileWithCoverHolder(view) : new PlaybackFileHolder(view);
        }
    }

    public void setSequence(int seq) {
        mSequence = seq;
    }

    public boolean isSelected() {
        return mSequence == FileListSeekBar.sSequence.get();
    }

    public int getChannelId() {
        return mChannelId;
    }

    public void setChannelId(int channelId) {
        mChannelId = channelId;
    }

    public int getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(int deviceId) {
        mDeviceId = deviceId;
    }

    public void setShowFileCover(boolean showFileCover) {
        mShowFileCover = showFileCover;
    }

    public boolean getShowFileCover() {
        return mShowFileCover;
    }

    public void getPlaybackPreviewImages() {
        // If the channel or its device cannot be found, the command is finished with false and
        // nothing is sent.
        final Channel channel = GlobalAppManager.getInstance().getChannelByDeviceIdAndChannelId(getDeviceId(),
                getChannelId());
        if (channel == null) {
            PlaybackCoverHelper.getInstance().finishCommandAndStartNextCommand(this, false);
            return;
        }
        final Device device = channel.getDevice();
        if (device == null) {
            PlaybackCoverHelper.getInstance().finishCommandAndStartNextCommand(this, false);
            return;
        }

        if (mGetPlaybackCoversCallback == null) {
            mGetPlaybackCoversCallback = (obj, rspCode, bundle) -> {
                // A response other than E_BC_RSP_OK finishes the command with false, and the
                // collected frames are left as they are.
                if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                    // 请求封面失败, 直接结束该命令, 并通知进行下一个命令
                    PlaybackCoverHelper.getInstance().finishCommandAndStartNextCommand(RemoteFileInfo.this, false);
                    return;
                }
                Log.d(TAG, " check time mGetPlaybackCoversCallback successCallback:  " + RemoteFileInfo.this.getFileName());
                // The work moves to the cover thread. The field is read into a local first,
                // because it is nulled after a successful conversion.
                PlaybackCoverHelper.getInstance().runOnCoverThread(() -> {
                    try {
                        CopyOnWriteArrayList<YUVFrameData> list = previewYUVList;
                        boolean result = (list != null && list.size() > 0);

                        // 添加命令请求结果
                        PlaybackCoverHelper.getInstance().finishCommandAndStartNextCommand(RemoteFileInfo.this, result);
                        if (!result) {
                            return;
                        }
                        // The GIF is cached under getCacheFileName. The frame list is then
                        // dropped, and only after that are the observers told.
                        PlaybackGifCacheHelper.getGifBytesFormYuvList(getCacheFileName(), previewYUVList);
                        previewYUVList = null;
                        notifyPlaybackCoverObserver();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            };
        }

        // The device runs sendCommand asynchronously for E_BC_CMD_COVER_PREVIEW. The response is
        // delivered to the cover callback, and onFail handles a device that cannot send.
        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {

                Log.d(TAG, "check time sendCommand: filename = " + RemoteFileInfo.this.getFileName());
                // Months are passed one-based because Calendar.MONTH starts at 0, so March, stored
                // as 2, is sent as 3.
                return device.getPlaybackCovers(RemoteFileInfo.this,
                        channel.getChannelId(),
                         getFileStartTime().get(Calendar.YEAR),
                         getFileStartTime().get(Calendar.MONTH)+1,
                         getFileStartTime().get(Calendar.DAY_OF_MONTH),
                         getFileStartTime().get(Calendar.HOUR_OF_DAY),
                         getFileStartTime().get(Calendar.MINUTE),
                         getFileStartTime().get(Calendar.SECOND),
                         getFileEndTime().get(Calendar.YEAR),
                         getFileEndTime().get(Calendar.MONTH)+1,
                         getFileEndTime().get(Calendar.DAY_OF_MONTH),
                         getFileEndTime().get(Calendar.HOUR_OF_DAY),
                         getFileEndTime().get(Calendar.MINUTE),
                         getFileEndTime().get(Calendar.SECOND));
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int rspCode) {
                PlaybackCoverHelper.getInstance().finishCommandAndStartNextCommand(RemoteFileInfo.this, false);
            }
        }, BC_CMD_E.E_BC_CMD_COVER_PREVIEW, mGetPlaybackCoversCallback, 20);
    }

    public void removeCoverCallback(){
        // Unsubscribes the stored cover callback from the channel found by the same device and
        // channel lookup.
        Channel channel = GlobalAppManager.getInstance().getChannelByDeviceIdAndChannelId(getDeviceId(),
                getChannelId());
        CMDSubscriptionCenter.unsubscribe(channel, mGetPlaybackCoversCallback);
    }

    public void addCommandToTheQueue(){

        // Files shown without a cover are never queued.
        if(mShowFileCover){
            PlaybackCoverHelper.getInstance().addCommand(this);
        }
    }

    public void removeCommandInTheQueue(){
        PlaybackCoverHelper.getInstance().removeCommandWhichNotHappened(this);
    }

    public String getCacheFileName(){
        if(this.mFileName == null) {
            return "";
        }
        // Device id, channel id and file name are joined with no separator. Device 1, channel 12
        // and "a.mp4" give "112a.mp4".
        String cacheFileName = String.format(Locale.ENGLISH, "%d%d%s",mDeviceId, mChannelId, mFileName);
        return cacheFileName;
    }

    @Override
    public void onCoversCallback(boolean isSuccess, byte[] yData, byte[] uvData, int width, int height, long pts, long extra, int repCode) {
        // Called once per decoded frame. Each frame is wrapped with its width, height and pts,
        // then appended until the list has been nulled.
        Log.d(TAG, " check time onCoversCallback: " + "width = " + width + "height = " + height
                + "y length = " + yData.length + "uv length = " + uvData.length
                + " repCode = " + repCode +  " filename = " + getFileName());
        CopyOnWriteArrayList<YUVFrameData> list = previewYUVList;
        if(list == null) {
            return;
        }
        YUVFrameData data = new YUVFrameData(width, height);
        data.setPts(pts);
        data.putYUVData(yData, uvData);
        list.add(data);
    }

    private void notifyPlaybackCoverObserver() {
        // Each observer that has been set receives the notification, in this order: file-list seek
        // bar, list mode, landscape.
        if (mFileListSeekPlayBackCoversDelegate != null) {
            mFileListSeekPlayBackCoversDelegate.notifyPlaybackCovers();
        }
        if (mListModePlayBackCoversDelegate != null) {
            mListModePlayBackCoversDelegate.notifyPlaybackCovers();
        }
        if (mLandscapePlayBackCoversDelegate != null) {
            mLandscapePlayBackCoversDelegate.notifyPlaybackCovers();
        }
    }

    public void setFileListSeekPlayBackCoversDelegate(PlaybackCoversDelegate delegate) {
        mFileListSeekPlayBackCoversDelegate = delegate;
    }

    public void setLandscapeFilePlayBackCoversDelegate(PlaybackCoversDelegate delegate) {
        mLandscapePlayBackCoversDelegate = delegate;
    }

    public void setListModePlayBackCoversDelegateDelegate(PlaybackCoversDelegate delegate) {
        mListModePlayBackCoversDelegate = delegate;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getID() {
        return ID;
    }

    public boolean isPeopleAlarm() {
        // The alarm tests check single bits of mFileType. isMdAlarm is true for either the MD bit
        // or the PIR bit.
        return (mFileType & ALARM_DEF.BC_ALARM_IN_PEOPLE) != 0;
    }

    public boolean isMdAlarm() {
        return (mFileType & ALARM_DEF.BC_ALARM_IN_MD) != 0 || (mFileType & ALARM_DEF.BC_ALARM_IN_PIR) != 0;
    }

    public boolean isVehicleAlarm() {
        return (mFileType & ALARM_DEF.BC_ALARM_IN_VEHICLE) != 0;
    }

    public boolean isDogCatAlarm() {
        return (mFileType & ALARM_DEF.BC_ALARM_IN_DOG_CAT) != 0;
    }

    public boolean isAIOtherAlarm() {
        return (mFileType & ALARM_DEF.BC_ALARM_IN_AI_OTHER) != 0;
    }

    public interface PlaybackCoversDelegate {
        void notifyPlaybackCovers();
    }
}
