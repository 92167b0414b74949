/*
 * Coordinates remote playback for the channels a player currently shows. UI actions such as play,
 * speed, stream, capture, record, date and file selection become calls on a PlaybackPlayHelper
 * that drives playback and a PlaybackSearchHelper that finds recorded and alarm files. Search
 * results come back through mFileSearchDelegate, which picks a REFRESH_MODE, refreshes the file
 * list, and may seek to or auto-play a time passed in the fragment arguments. The paths share the
 * current time, the picked date, the seek-to-first flag, the refresh mode and per-channel alarm
 * type models. Listeners learn of changes through an inner dispatcher, and device connection
 * events are subscribed while playback is shown.
 */
package com.android.bc.playback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.component.BCAudioPlayer;
import com.android.bc.component.BCToast;
import com.android.bc.devicemanager.ALARM_DEF;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.PlaybackSearchInfo;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.CellularDataReminder;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.SoundPlayManager;
import com.android.bc.player.IPlaybackController;
import com.android.bc.player.IPlayerChannelProvider;
import com.android.bc.player.IPlayerChannelsController;
import com.android.bc.player.IPlayerStateProvider;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the playback side of the player: it implements the channel-controller callbacks, exposes
 * status and file lists to the UI, and takes playback commands.
 */
public class PlaybackController implements IPlayerChannelsController, IPlaybackStatusProvider,
        IPlaybackController {
    private static final String TAG = "PlaybackController";
    private final IPlayerChannelProvider mChannelProvider;
    private final PlaybackSearchHelper mSearchHelper;
    private final PlaybackPlayHelper mPlayHelper;
    private final IPlayerStateProvider mPlayerStateProvider;

    /**
     * Playback position shared by progress, current-file lookup and seeking; it is replaced, not
     * copied, by setCurrentTime.
     */
    private Calendar mCurrentTime = Calendar.getInstance();
    private ICallbackDelegate mDeviceStateCallbackDelegate;
    /**
     * True only when updatePlaybackMode found a usable device; file searches on channel and stream
     * changes are skipped while false.
     */
    private boolean mIsPlaybackInNormalMode;
    private final UIDelegateDispatcher mUIDelegate = new UIDelegateDispatcher();
    private Calendar mPickedDate;
    /**
     * Alarm type selection per channel, keyed by deviceId * 100 + channelId (see
     * getSelectedTypeModel).
     */
    private final Map<Integer, SelectedTypeModel> mMotionTypeMap = new HashMap<>();
    /**
     * Remembered from playbackFilesSearch so the asynchronous onFileSuccess knows whether to jump
     * to the first file; cleared once a pushed time is played.
     */
    private boolean mSeekToFirst;
    /**
     * Last state sent to the file delegates; onRefreshStatusChange keeps it in step, and onFail
     * reads it to decide whether to report a failure.
     */
    private REFRESH_MODE mRefreshMode = REFRESH_MODE.DEFAULT;
    /**
     * Current speed; recording is refused unless it is exactly 1.0.
     */
    private float mPlaybackSpeed = 1.0f;

    /**
     * The helpers are built before initData because setPickedDate notifies the dispatcher. The
     * play helper gets a supplier of current channels rather than a fixed list, so it always sees
     * the provider's latest channels.
     */
    public PlaybackController(IPlayerChannelProvider channelProvider, IPlayerStateProvider playerStateProvider) {
        mChannelProvider = channelProvider;
        mPlayerStateProvider = playerStateProvider;
        mSearchHelper = new PlaybackSearchHelper(null, mPlayerStateProvider.getIsBinocularMode());
        mPlayHelper = new PlaybackPlayHelper(mChannelProvider::getCurrentChannels, mSearchHelper, this);
        initData();
        setListener();
    }

    @Override
    public void onPlayBackHide() {
        mPlayHelper.stop();
    }

    @Override
    public void onPlaybackCreated() {
        // Integer.MAX_VALUE is passed as the type mask; setCurrentSelectedTypes always forwards it
        // to the search helper, and only changes the stored model when it differs.
        setCurrentSelectedTypes(Integer.MAX_VALUE);
        updatePlaybackMode();
    }

    @Override
    public void onPlayBackShow() {
        // A pending pushed time clears the selected file so the UI waits for the search result
        // instead of showing a stale file.
        if (mIsPlaybackInNormalMode && isHasPushFileNeededToPlay()) {
            updateSelectedFile(null);
        }

        // Paired with the unsubscribe in onPlaybackDestroy; the delegate is created once in
        // setListener.
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_CONNECTION_STATE_CHANGE,
                mDeviceStateCallbackDelegate);
    }

    @Override
    public void onSelectedChannelChanged(final Channel oldChannel, final Channel newChannel) {
        // Playback on the old channel is stopped before the new channel is set up and searched.
        mPlayHelper.stop();
        onCurrentChannelUpdated(newChannel);
    }

    @Override
    public void onDeviceAbilityChanged(Device changed) {
        Device currentDevice = mChannelProvider.getCurrentDevice();
        // Only ability changes of the device currently shown can switch normal mode on or off.
        if (currentDevice != null && currentDevice.equals(changed)) {
            updatePlaybackMode();
        }
    }

    @Override
    public void onManualAlarmClick() {
        // do nothing.
    }

    @Override
    public void onSoundStateChanged(boolean isSoundOpen) {
        final Channel currentChannel = mChannelProvider.getCurrentChannel();
        if (currentChannel == null) {
            return;
        }

        // The stored mute flag is the inverse of the sound toggle.
        currentChannel.setPlaybackMute(!isSoundOpen);
    }

    @Override
    public void onBtnFluentClicked() {
        // Stream index 0 for the fluent button and 2 for the clear button; onStreamChanged
        // compares these with each channel's stored selection.
        onStreamChanged(0);
    }

    @Override
    public void onBtnClearClicked() {
        onStreamChanged(2);
    }

    @Override
    public void onBtnBalanceClicked() {
        // nothing to do.
    }

    /**
     * Chooses one action for all current channels. Only channels with playback status 6 count as
     * opened; any other status clears both the all-started and all-paused flags. Example: two
     * channels at status 6, one paused and one started, give neither all-started nor all-paused,
     * but isAnyChannelOpened is true, so playback is stopped. With no channel at status 6 (and a
     * non-empty list) it starts. An empty channel list leaves isAllStarted true, so pause is
     * called.
     */
    @Override
    public void onBtnPlayClicked() {
        boolean isAllStarted = true;
        boolean isAllPaused = true;
        boolean isAnyChannelOpened = false;
        for (Channel channel : mChannelProvider.getCurrentChannels()) {
            if (6 != channel.getPlaybackStatus()) {
                isAllStarted = false;
                isAllPaused = false;
                continue;
            }
            switch (channel.getPlaybackStateJni()) {
                case BCSDK_MEDIA_STATE_PAUSED:
                    isAllStarted = false;
                    break;
                case BCSDK_MEDIA_STATE_STARTED:
                    isAllPaused = false;
                    break;
                default:
                    isAllStarted = false;
                    isAllPaused = false;
            }
            isAnyChannelOpened = true;
        }

        // The landscape flag only selects which event name is reported; the playback action is the
        // same either way.
        boolean isLandscape = Utility.getIsLandscape();
        if (isAllStarted) {
            mPlayHelper.pause();
            mPlayerStateProvider.reportPbEventFb(isLandscape ? "playbackCellStopClick"
                    : "playbackStopPlayback");
        } else if (isAllPaused) {
            mPlayHelper.resume();
            mPlayerStateProvider.reportPbEventFb(isLandscape ? "playbackCellStartClick"
                    : "playbackStartPlayback");
        } else if (isAnyChannelOpened) {
            mPlayHelper.stop();
            mPlayerStateProvider.reportPbEventFb(isLandscape ? "playbackCellStopClick"
                    : "playbackStopPlayback");
        } else {
            mPlayHelper.start();
            mPlayerStateProvider.reportPbEventFb(isLandscape ? "playbackCellStartClick"
                    : "playbackStartPlayback");
        }
    }

    @Override
    public boolean acceptChangeScreenMode() {
        return false;
    }

    @Override
    public void onBtnCaptureClicked() {
        onCaptureClick();
    }

    @Override
    public void onBtnRecordClicked() {
        onRecordClick();
    }

    @Override
    public void onReconnectViewClick(final int position) {
        // The clicked position must map to one of the current channels; otherwise the click is
        // ignored.
        final Channel channel = mChannelProvider.getChannelAtIndex(position);
        List<Channel> currentChannels = mChannelProvider.getCurrentChannels();
        if (Utility.isEmpty(currentChannels) || !currentChannels.contains(channel)) {
            return;
        }

        // Restarts playback for all current channels through the play helper, not only the clicked
        // one.
        mPlayHelper.start();
    }

    @Override
    public boolean acceptElectronicZoomIn() {
        final Channel currentChannel = mChannelProvider.getCurrentChannel();
        if (currentChannel == null) {
            return false;
        }

        // Zoom is allowed only while the current channel's playback status is 6.
        return 6 == currentChannel.getPlaybackStatus();
    }

    @Override
    public void onDeviceCameraStateChanged(Device changed) {
        // nothing to do.
    }

    @Override
    public void onDeviceLoginStateChanged(Device changed) {
        // nothing to do.
    }

    @Override
    public void onNetworkChanged(BC_NET_TYPE netType) {
        // nothing to do.
    }

    @Override
    public void onUnbindCamera() {
        mPlayHelper.stop();
        mUIDelegate.onCameraUnbind();
    }

    @Override
    public void onDestroy() {
        //nothing to do.
    }

    private void initData() {
        // Both start at now; setPickedDate also sends a null selected file to any registered file
        // delegates.
        setCurrentTime(Calendar.getInstance());
        setPickedDate(Calendar.getInstance());
    }

    @Override
    public void setPickedDate(final Calendar pickedDate) {
        // The Calendar object is kept as given, so setPickedDateToPushFileTime later changes the
        // caller's instance in place.
        mPickedDate = pickedDate;
        updateSelectedFile(null);
    }

    @Override
    public void onPlaybackDestroy() {
        // Ends the connection-state subscription made in onPlayBackShow before the search helper
        // is told of destruction.
        CMDSubscriptionCenter.unsubscribe(mDeviceStateCallbackDelegate);
        mSearchHelper.onPlaybackDestroy();
    }

    /**
     * Returns how far the current time is through the file shown at that time, as a percent
     * clamped to 0..100, or 0 when no file covers the time.
     */
    @Override
    public int getCurrentFilePlayProgress() {
        Calendar currentTime = getCurrentTime();
        RemoteFileInfo currFile = getCurrentShowingFile();
        if (currFile == null) {
            return 0;
        }

        Calendar startTime = currFile.getFileStartTime();
        Calendar endTime = currFile.getFileEndTime();
        long differenceBetweenCurrAndStartTime
                = currentTime.getTimeInMillis() - startTime.getTimeInMillis();
        long durationOfCurrFile = endTime.getTimeInMillis() - startTime.getTimeInMillis();

        // Example: a file from 10:00:00 to 10:10:00 with current time 10:05:00 gives 300000 /
        // 600000 * 100 = 50. A time before the start goes negative and is clamped to 0. A
        // zero-length file divides by float zero, and the int cast of the result is then clamped.
        int value = (int) (differenceBetweenCurrAndStartTime / (durationOfCurrFile * 1.0f) * 100);
        return value < 0 ? 0 : (value > 100 ? 100 : value);
    }

    @Override
    public void onSeekStateChanged(final boolean isTouching, final Calendar calendar) {
        mPlayHelper.onSeekStateChanged(isTouching, calendar);
    }

    /**
     * Stores the speed, then restarts playback at the current time so the new speed takes effect,
     * but only when every current channel reports playback open. An empty channel list counts as
     * all open.
     */
    @Override
    public void onSpeedChanged(float speed) {
        mPlaybackSpeed = speed;
        boolean isAllPlaybackInOpen = true;

        for (Channel channel : mChannelProvider.getCurrentChannels()) {
            if (!channel.getIsPlaybackInOpen()) {
                isAllPlaybackInOpen = false;
                break;
            }
        }

        if (isAllPlaybackInOpen) {
            mPlayHelper.stop();
            mPlayHelper.startAtCurrentTime();
        }
    }

    @Override
    public REFRESH_MODE getFileRefreshState() {
        return  mRefreshMode;
    }

    private void setListener() {
        // Reacts only to successful connection-state events for the device of the current channel.
        // Any state other than opening or open-succeeded stops playback.
        mDeviceStateCallbackDelegate = (source, rsp, result) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != rsp) {
                return;
            }
            if (!(source instanceof Device)) {
                return;
            }

            Device device = (Device) source;
            Channel channel = mChannelProvider.getCurrentChannel();
            if (channel == null) {
                return;
            }

            Device deviceInChannel = channel.getDevice();
            if (deviceInChannel == null) {
                return;
            }
            if (!deviceInChannel.equals(device)) {
                return;
            }

            BC_DEVICE_STATE_E deviceState = device.getDeviceState();
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != deviceState
                    && BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING != deviceState) {
                mPlayHelper.stop();
            }
        };
    }

    /**
     * Finds or lazily creates the alarm type model for the current channel. Example: device 3,
     * channel 5 gives key 305. With no current channel the key is 0, so all channel-less calls
     * share one model. New models start at BC_ALARM_IN_ALL.
     */
    private SelectedTypeModel getSelectedTypeModel() {
        int key = 0;
        Channel currentChannel = mChannelProvider.getCurrentChannel();

        if (currentChannel != null) {
            // Assumes the current channel has a device; the null device check happens elsewhere.
            key = currentChannel.getDevice().getDeviceId() * 100
                    + currentChannel.getChannelId();
        }

        SelectedTypeModel model;
        if (mMotionTypeMap.containsKey(key)) {
            model = mMotionTypeMap.get(key);
        } else {
            model = new SelectedTypeModel(ALARM_DEF.BC_ALARM_IN_ALL);
            mMotionTypeMap.put(key, model);
        }

        return model;
    }

    private List<RemoteFileInfo> getAlarmFilesBySelectedType() {
        // Falls back to an empty list so updateFileList always has a list to pass on.
        if (mSearchHelper == null) {
            return new ArrayList<>();
        }

        return mSearchHelper.getAlarmFilesOfTypes();
    }

    @Override
    public void addEventUIDelegate(IEventUIDelegate uiDelegate) {
        mUIDelegate.addUIDelegate(uiDelegate);
    }

    @Override
    public void removeUIDelegate(final IEventUIDelegate uiDelegate) {
        mUIDelegate.removeUIDelegate(uiDelegate);
    }

    @Override
    public void addFileDelegate(final IFilesUIDelegate delegate) {
        mUIDelegate.addFilesDelegate(delegate);
    }

    @Override
    public void removeFileDelegate(final IFilesUIDelegate delegate) {
        mUIDelegate.removeFilesTableDelegate(delegate);
    }

    /**
     * Sets up a newly selected channel. Listeners hear of the change and the normal-mode flag is
     * recomputed before the null check, so a null channel still updates the UI and the mode.
     */
    private void onCurrentChannelUpdated(final Channel currChannel) {
        mUIDelegate.onChannelChange();
        updatePlaybackMode();
        if (currChannel == null) {
            return;
        }
        // Resets the channel to playback status 3 and applies the player's current sound state
        // before any search starts.
        currChannel.setPlaybackStatus(3);
        currChannel.setPlaybackMute(!mPlayerStateProvider.isSoundOn());
        Device device = currChannel.getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return;
        }

        // Devices without speed-up support force the speed back to 1.0, which also restarts
        // playback when all channels are open.
        if (!device.getIsSupportReplaySpeedUp()) {
            onSpeedChanged(1.0f);
        }

        if (mIsPlaybackInNormalMode) {
            // A search started here asks to seek to the first file when results arrive.
            playbackFilesSearch(true);
        }
    }

    /**
     * Receives search results for any channel; each callback first checks that the channel is
     * still shown, so results for a channel the user has left are dropped.
     */
    PlaybackSearchHelper.Delegate mFileSearchDelegate = new PlaybackSearchHelper.Delegate() {
        @Override
        public void onFail(int errorCode, String errString, final Channel channel) {
            final Channel currChannel = mChannelProvider.getCurrentChannel();
            if (currChannel == null || !currChannel.equals(channel)) {
                return;
            }
            // An HDD state of 1 is reported as an HDD error whatever the current mode. Otherwise a
            // failure is shown only if a refresh is still in progress, so a later failure does not
            // overwrite a result already shown.
            if (1 == channel.getDevice().getPlaybackHddState()) {
                mUIDelegate.onRefreshStatusChange(REFRESH_MODE.HDD_ERROR);
            } else if (REFRESH_MODE.REFRESHING == mRefreshMode) {
                mUIDelegate.onRefreshStatusChange(REFRESH_MODE.REFRESH_FAILED);
            }
        }

        @Override
        public void onFileSuccess(boolean haveFile, boolean isCheckAutoPlayback, final Channel channel) {
            List<Channel> currChannels = mChannelProvider.getCurrentChannels();
            if (null == currChannels || !currChannels.contains(channel) || !haveFile) {
                return;
            }

            int fileSize = getAllFileList().size();
            final REFRESH_MODE refreshMode;
            // Example: 5 files with an auto-playback check and a pushed time pending gives
            // REFRESHING, leaving seekAndPlayIfNeed to choose the position. 5 files and no pending
            // push gives REFRESH_SUCCEED. 0 files gives NO_FILE.
            if (fileSize > 0 && !(isCheckAutoPlayback && isHasPushFileNeededToPlay())) {
                refreshMode = REFRESH_MODE.REFRESH_SUCCEED;
            } else if (fileSize == 0) {
                Utility.showErrorTag();
                refreshMode = REFRESH_MODE.NO_FILE;
            } else {
                refreshMode = REFRESH_MODE.REFRESHING;
            }
            mUIDelegate.onRefreshStatusChange(refreshMode);

            if (refreshMode == REFRESH_MODE.REFRESH_SUCCEED) {
                updateFileList();

                // A channel not yet open jumps to the first file when the search asked for it. An
                // open channel keeps its position.
                if (!channel.getIsPlaybackInOpen()) {
                    seekToCurrentFile(mSeekToFirst);
                } else {
                    seekToCurrentFile(false);
                }
            }

            // Plays a pushed time if one is pending; once consumed, later results no longer seek
            // to the first file.
            if (seekAndPlayIfNeed()) {
                mSeekToFirst = false;
            }
        }

        @Override
        public void onAlarmSuccess(boolean haveFile, final Channel channel) {
            final Channel currChannel = mChannelProvider.getCurrentChannel();
            if (currChannel == null || !currChannel.equals(channel)) {
                return;
            }
            updateFileList();
            // The list is always refreshed, but only a specific alarm filter goes on to seeking.
            boolean isAllAlarm = (getSelectedTypeModel().getValue() == ALARM_DEF.BC_ALARM_IN_ALL);
            if (isAllAlarm) {
                return;
            }
            seekToCurrentFile(false);
        }

        @Override
        public void onHddError(int errorCode, String errString, Channel channel) {
            final Channel currChannel = mChannelProvider.getCurrentChannel();
            if (currChannel == null || !currChannel.equals(channel)) {
                return;
            }
            mUIDelegate.onRefreshStatusChange(REFRESH_MODE.HDD_ERROR);
        }
    };

    /**
     * Normal mode needs a current device that supports playback, has ability data, and has an HDD
     * state other than 1 or 2. The file list is pushed to the UI before the flag is set to true.
     */
    private void updatePlaybackMode() {
        Device currDevice = mChannelProvider.getCurrentDevice();
        if (currDevice == null
                || !currDevice.getIsSupportPlayback()
                || !currDevice.isHasAbilityData()
                || 1 == currDevice.getPlaybackHddState()
                || 2 == currDevice.getPlaybackHddState()) {
            mIsPlaybackInNormalMode = false;
        } else {
            updateFileList();
            mIsPlaybackInNormalMode = true;
        }
    }

    public void onPlaybackStatusChanged() {
        mPlayHelper.onPlaybackStatusChanged();
    }

    public void stopPlayback() {
        mPlayHelper.stop();
    }

    /**
     * Applies a stream to every current channel and searches again. As soon as a channel already
     * uses that stream the method returns, so channels after it keep their selection and no search
     * runs.
     */
    private void onStreamChanged(int newStream) {
        Iterator<Channel> iter = mChannelProvider.getCurrentChannels().iterator();
        while (iter.hasNext()) {
            Channel channel = iter.next();
            if (newStream == channel.getPlaybackStreamSel()) {
                return;
            }
            Device device = channel.getDevice();
            // Cached search results for the picked date are cleared, so the next search fetches
            // files for the new stream.
            PlaybackSearchInfo.clearCache(device, channel, mPickedDate);
            channel.setPlaybackStreamSel(newStream);

            // Persists the new stream selection of the channel.
            GlobalAppManager.getInstance().updateChannelInfoInDB(channel.getDBChannelInfo());
        }

        if (!mIsPlaybackInNormalMode) {
            return;
        }
        // false keeps the current position instead of jumping to the first file.
        playbackFilesSearch(false);
    }

    /**
     * Recording toggles only when every channel has playback open and none is paused; the loop
     * stops at the first channel that fails either test. If any channel is recording, all are
     * stopped; otherwise recording starts at normal speed only.
     */
    private void onRecordClick() {
        List<Channel> currChannels = mChannelProvider.getCurrentChannels();
        boolean isAllOpening = true;
        boolean isMediaStreamStarted = true;
        Iterator<Channel> iter = currChannels.iterator();
        while (iter.hasNext()) {
            Channel channel = iter.next();
            if (!channel.getIsPlaybackInOpen()) {
                isAllOpening = false;
                break;
            }
            if (PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_PAUSED == channel.getPlaybackStateJni()) {
                isMediaStreamStarted = false;
                break;
            }
        }

        if (!isAllOpening || !isMediaStreamStarted) {
            return;
        }
        boolean isAnyChannelInRecord = false;
        for (Channel channel : currChannels) {
            if (channel.getIsPlaybackRecord()) {
                isAnyChannelInRecord = true;
                break;
            }
        }

        if (isAnyChannelInRecord) {
            stopRecordAction();
            return;
        }

        // Any speed other than exactly 1.0 blocks recording with a tip.
        if (mPlaybackSpeed != 1.0f) {
            BCToast.showToast(mPlayerStateProvider.getPlayerContext(),
                    R.string.remote_playback_player_can_not_record_tip);
            return;
        }

        if (mPlayerStateProvider != null) {
            mPlayerStateProvider.reportPbEventFb(Utility.getIsLandscape()
                    ? "playbackFullRecord" : "playbackStartRecord");
        }
        startRecordAction();
    }

    /**
     * Requests permission 2 and needs an SD card before creating the record folder. Channels
     * without a device are skipped. The first channel whose record fails to start shows a toast
     * and ends the loop, and channels started before it keep recording.
     */
    private void startRecordAction() {
        Log.d(TAG, "startRecordAction...");
        Activity activity = mPlayerStateProvider.getPlayerActivity();
        if (!PermissionUtils.requestPermission(activity, 2, null)) {
            return;
        }
        if (!GlobalApplication.getInstance().getIsHaveSdCard(mPlayerStateProvider.getPlayerContext())) {
            BCToast.showToast(mPlayerStateProvider.getPlayerContext(),
                    R.string.common_capture_sdcard_unavailable);
            return;
        }

        final String savePath = GlobalApplication.getInstance().getAppRecordFolder();
        Utility.ensureDirectoryExist(savePath);

        List<Channel> currChannels = mChannelProvider.getCurrentChannels();
        for (Channel channel : currChannels) {
            Device device = channel.getDevice();
            if (device == null) {
                Utility.showErrorTag();
                continue;
            }
            boolean ret = channel.startPlaybackRecord();
            if (!ret) {
                BCToast.showToast(mPlayerStateProvider.getPlayerContext(),
                        R.string.live_page_record_start_failed);
                break;
            }
        }
    }

    private void stopRecordAction() {
        List<Channel> currChannels = mChannelProvider.getCurrentChannels();
        for (Channel channel : currChannels) {
            final Device device = channel.getDevice();
            if (device == null) {
                continue;
            }
            // The stop runs in the device's posted task and re-checks the recording flag there, so
            // a channel that stopped in the meantime is left alone.
            device.post(() -> {
                if (channel.getIsPlaybackRecord()) {
                    channel.stopPlaybackRecord();
                }
            });
        }
    }

    /**
     * Saves one JPEG per current channel. Every channel must have a camera, playback status 6 and
     * frame data, or nothing happens. On any save error the loop stops with a failure toast. Files
     * written before the error stay on disk but are not reported.
     */
    private void onCaptureClick() {
        Log.d(TAG, "onCaptureClick...");
        Context context = mPlayerStateProvider.getPlayerContext();
        if(context == null) {
            Utility.showErrorTag();
            return;
        }
        List<Channel> channels = mChannelProvider.getCurrentChannels();
        for (Channel channel : channels) {
            if (!channel.getIsHasCamera()) {
                return;
            }
        }

        for (Channel channel : channels) {
            if (6 != channel.getPlaybackStatus()) {
                return;
            }

            if (null == channel.getPlaybackFrameData()) {
                return;
            }
        }

        boolean savedSuccess = true;
        Bitmap bitmap = null;
        String folderPath = GlobalApplication.getInstance().getAppUserCaptureFolder();
        Activity activity = mPlayerStateProvider.getPlayerActivity();
        if (!PermissionUtils.requestPermission(activity, 2, null)) {
            return;
        }
        if (!GlobalApplication.getInstance().getIsHaveSdCard(mPlayerStateProvider.getPlayerContext())) {
            BCToast.showToast(context, R.string.common_capture_failed);
            return;
        }
        ArrayList<String> savedFilePaths = new ArrayList<>();
        for(Channel channel : channels) {
            String filePath;
            // Non-IPC devices add the channel name to the file name. Both forms end with the
            // current milliseconds, so repeated captures get different names.
            if (!channel.getDevice().getIsIPCDevice()) {
                filePath = folderPath + channel.getDevice().getDeviceName()
                        + "_" + channel.getChannelName()
                        + "_playback_"
                        + System.currentTimeMillis()
                        + ".jpg";
            } else {
                filePath = folderPath + channel.getDevice().getDeviceName()
                        + "_playback_"
                        + System.currentTimeMillis()
                        + ".jpg";
            }
            Utility.ensureDirectoryExist(folderPath);

            File file = new File(filePath);
            try {
                bitmap = channel.getPlaybackCaptureBitmap();
                // try-with-resources closes the stream even when compression throws.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            } catch (OutOfMemoryError e) {
                // An out-of-memory error shows its own toast and then the general capture-failed
                // toast after the loop.
                BCToast.showToast(context,
                        context.getResources().getString(R.string.app_out_of_memory_error));
                savedSuccess = false;
                break;
            } catch (IOException e) {
                e.printStackTrace();
                savedSuccess = false;
                break;
            } finally {
                // The bitmap is recycled whether saving succeeded or not. After a failed fetch,
                // bitmap may still hold the previous channel's bitmap, which is then recycled
                // again.
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            savedFilePaths.add(filePath);
        }

        if (!savedSuccess) {
            BCToast.showToast(context, R.string.common_capture_failed);
            return;
        }
        // The sound, media scan and saved callback happen only after every channel was saved.
        SoundPlayManager.getInstance().playCaptureSound();

        for (String filePath : savedFilePaths) {
            Utility.notifyFileSysUpdate(mPlayerStateProvider.getPlayerContext(), filePath);
        }
        mPlayerStateProvider.onCaptureSaved(savedFilePaths);
    }

    /**
     * Starts a fresh search for all current channels. The refreshing state is shown first, so a
     * fast failure in onFail can still move it to REFRESH_FAILED. Playback stops before searching.
     * When a pushed time exists, the picked date is moved to its day and the search is told so
     * through its second argument.
     */
    @Override
    public void playbackFilesSearch(final boolean seekToFirst) {
        mUIDelegate.onRefreshStatusChange(REFRESH_MODE.REFRESHING);
        mSeekToFirst = seekToFirst;
        List<Channel> channels = mChannelProvider.getCurrentChannels();
        mSearchHelper.resetChannels(channels);
        mPlayHelper.stop();
        boolean hasPushFile = setPickedDateToPushFileTime();
        mSearchHelper.searchFile(mPickedDate, !hasPushFile, mFileSearchDelegate);
    }

    /**
     * Reads the THE_TIME_TO_SEEK argument; a value of 0 or less means no pushed time. Only when
     * the day of year differs are the year, month and date of mPickedDate replaced; its
     * time-of-day fields are kept. Returns true whenever a positive time exists.
     */
    private boolean setPickedDateToPushFileTime() {
        Fragment fragment = mPlayerStateProvider.getFragment();
        if (fragment == null) {
            return false;
        }
        Bundle budnle = fragment.getArguments();
        if (budnle == null) {
            return false;
        }
        long mTimeOfPlayback = budnle.getLong("THE_TIME_TO_SEEK", 0);
        if (mTimeOfPlayback <= 0) {
            return false;
        }
        Calendar pushTimeCalendar = Calendar.getInstance();
        pushTimeCalendar.setTimeInMillis(mTimeOfPlayback);

        if (mPickedDate == null) {
            // When no date was picked, a copy of the pushed time is used, so later edits do not
            // touch pushTimeCalendar.
            mPickedDate = (Calendar) pushTimeCalendar.clone();
        }
        if (mPickedDate.get(Calendar.DAY_OF_YEAR)
                != pushTimeCalendar.get(Calendar.DAY_OF_YEAR)) {
            mPickedDate.set(pushTimeCalendar.get(Calendar.YEAR),
                    pushTimeCalendar.get(Calendar.MONTH),
                    pushTimeCalendar.get(Calendar.DATE));
        }
        return true;
    }

    /**
     * Acts only when needPlay is true and the showing list is non-empty. It selects the first
     * showing file, notifying listeners only if it differs from the current one, then moves the
     * current time to that file's start.
     */
    private void seekToCurrentFile(final boolean needPlay) {
        List<RemoteFileInfo> currFileList = getShowingFileList();
        if (!needPlay) {
            return;
        }
        final boolean isFileListExit = currFileList != null
                && !currFileList.isEmpty();
        if (!isFileListExit) {
            return;
        }
        RemoteFileInfo currFile = currFileList.get(0);
        if (currFile != getCurrentShowingFile()) {
            mUIDelegate.onSelectedFileChanged(currFile);
        }
        updateCurrentTime(currFile.getFileStartTime());
    }

    /**
     * True while the fragment arguments hold a positive THE_TIME_TO_SEEK.
     */
    private boolean isHasPushFileNeededToPlay() {
        Fragment fragment = mPlayerStateProvider.getFragment();
        if (fragment == null) {
            return false;
        }
        Bundle budnle = fragment.getArguments();
        if (budnle == null) {
            return false;
        }
        long mTimeOfPlayback = budnle.getLong("THE_TIME_TO_SEEK", 0);
        return mTimeOfPlayback > 0;
    }

    /**
     * Plays a pushed time once: the argument is reset to 0 before playing, so later calls return
     * false and onPlayBackShow stops clearing the selection. Returns true only when a time was
     * consumed.
     */
    private boolean seekAndPlayIfNeed() {
        if (!isHasPushFileNeededToPlay()) {
            return false;
        }
        Fragment fragment = mPlayerStateProvider.getFragment();
        if (fragment == null) {
            return false;
        }
        Bundle budnle = fragment.getArguments();
        if (budnle == null) {
            return false;
        }
        long mTimeOfPlayback = budnle.getLong("THE_TIME_TO_SEEK", 0);
        //reset THE_TIME_TO_SEEK to 0
        budnle.putLong("THE_TIME_TO_SEEK", 0);
        Calendar pushTimeCalendar = Calendar.getInstance();
        pushTimeCalendar.setTimeInMillis(mTimeOfPlayback);
        //set to passed time
        updateCurrentTime(pushTimeCalendar);
        //start play
        mPlayHelper.start();
        return true;
    }

    @Override
    public void setCurrentTime(final Calendar time) {
        mCurrentTime = time;
    }

    /**
     * Out-of-range indexes are ignored. When the picked day has today's day of year, an append
     * search runs first so files recorded since the last search can appear. The time moves to the
     * file's start even when the cellular-data reminder stops playback from starting.
     */
    @Override
    public void setSelectedFile(final int index) {
        List<RemoteFileInfo> currFileList = getShowingFileList();
        if (index < 0 || index >= currFileList.size()) {
            return;
        }

        if (mPickedDate.get(Calendar.DAY_OF_YEAR)
                == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            mSeekToFirst = false;
            mSearchHelper.appendSearch(mPickedDate);
        }

        mPlayHelper.stop();
        setCurrentTime(currFileList.get(index).getFileStartTime());

        if (CellularDataReminder.getInstance().shouldRemindCellularData()) {
            return;
        }

        mPlayHelper.start();
    }

    /**
     * Refreshes the list for the new alarm filter. Playback stops if the current channel has
     * playback open, since the old position may not match the new filter.
     */
    private void onSelectedFileTypeChange() {
        Channel currChannel = mChannelProvider.getCurrentChannel();
        if (currChannel == null) {
            return;
        }
        updateFileList();
        seekToCurrentFile(false);
        if(!currChannel.getIsPlaybackInOpen()) {
            return;
        }
        mPlayHelper.stop();
    }

    public void onOrientationChanged() {
        mUIDelegate.onOrientationChanged();
    }

    @Override
    public void onScreenModeWillChange(PLAYER_DEF.SCREEN_MODE oldMode, PLAYER_DEF.SCREEN_MODE newMode) {
        //To do nothing
    }

    @Override
    public void onScreenModeDidChanged(PLAYER_DEF.SCREEN_MODE oldMode, PLAYER_DEF.SCREEN_MODE newMode) {
        //To do nothing
    }

    @Override
    public void onVisibleChannelsChanged() {
        //To do nothing
    }

    public void onPlaybackVideoDataChanged(Channel channel) {
        mPlayHelper.onPlaybackVideoDataChanged(channel);
    }

    private void updateSelectedFile(final RemoteFileInfo selectedFile) {
        mUIDelegate.onSelectedFileChanged(selectedFile);
    }

    /**
     * Applies the player's cover setting to each showing file before sending both lists and the
     * picked date to the file delegates. Nothing is sent when there is no current device.
     */
    private void updateFileList() {
        if (mChannelProvider.getCurrentDevice() == null) {
            return;
        }
        List<RemoteFileInfo> allFileList = getShowingFileList();
        boolean isShowFileCover = mPlayerStateProvider.getShowPlaybackCover();
        for (RemoteFileInfo file : allFileList) {
            file.setShowFileCover(isShowFileCover);
        }
        List<RemoteFileInfo> alarmFileList = getAlarmFilesBySelectedType();
        mUIDelegate.setFilesInfo(allFileList, alarmFileList, mPickedDate);
    }

    public IPlaybackFilesProvider getFilesProvider() {
        return mSearchHelper;
    }

    @Override
    public int getCurrentSelectedType() {
        return getSelectedTypeModel().getValue();
    }

    @Override
    public void setCurrentSelectedTypes(int types) {
        // The search helper always gets the mask, even when the stored model already holds it, so
        // the two stay in step.
        mSearchHelper.setSelectedTypes(types);
        if (types == getCurrentSelectedType()) {
            return;
        }
        getSelectedTypeModel().setValue(types);
        onSelectedFileTypeChange();
    }

    @Override
    public List<RemoteFileInfo> getAllFileList() {
        return mSearchHelper.getCommonFiles();
    }

    @Override
    public List<RemoteFileInfo> getAllAlarmFiles() {
        return mSearchHelper.getAllAlarmFiles();
    }

    @Override
    public List<RemoteFileInfo> getShowingFileList() {
        return mSearchHelper.getShowingFiles();
    }

    @Override
    public RemoteFileInfo getCurrentShowingFile() {
        // Finds the file covering the current time in the showing list; null means no file covers
        // it.
        return PlaybackPlayHelper.getFileAtTimeInFileList(
                getCurrentTime(), getShowingFileList());
    }

    @Override
    public boolean getIsFileSearchFinish() {
        // True for an empty channel list; otherwise every channel must have finished.
        List<Channel> channels = mChannelProvider.getCurrentChannels();
        for (Channel channel : channels) {
            if (!channel.isSearchFinished()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean getIsAlarmSearchFinish() {
        List<Channel> channels = mChannelProvider.getCurrentChannels();
        for (Channel channel : channels) {
            if (!channel.isAlarmSearchFinished()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Calendar getPickedDate() {
        return mPickedDate;
    }

    @Override
    public Calendar getCurrentTime() {
        return mCurrentTime;
    }

    /**
     * Files are compared by reference before and after the time change, so listeners hear of a
     * file change only when the time crosses into a different file object.
     */
    @Override
    public void updateCurrentTime(final Calendar newTime) {
        RemoteFileInfo oldFile = getCurrentShowingFile();
        setCurrentTime(newTime);
        mUIDelegate.setCurrentTime(newTime);
        RemoteFileInfo newFile = getCurrentShowingFile();
        if (newFile != oldFile) {
            mUIDelegate.onSelectedFileChanged(newFile);
        }
    }

    @Override
    public float getPlaybackSpeed() {
        return mPlaybackSpeed;
    }

    @Override
    public boolean shouldSoundOnForChannel(Channel channel) {
        // Sound is wanted only while the audio player is playing and only for the current channel.
        if (!BCAudioPlayer.getPlayer().getIsPlaying()) {
            return false;
        }
        final Channel currChannel = mChannelProvider.getCurrentChannel();
        if (currChannel == null) {
            return false;
        }

        return currChannel.equals(channel);
    }

    /**
     * Listener for the file table. It receives the position with the index of the current file in
     * the showing list (-1 when none), list contents, selected file and refresh state.
     */
    public interface IFilesUIDelegate {
        void onUpdateCurrentTime(final Calendar newTime, final int index);
        void onUpdateFilesInfo(final List<RemoteFileInfo> videoFileList,
                               final List<RemoteFileInfo> alarmFileList,
                               final Calendar pickedDate);
        void onCurrentFileChange(final RemoteFileInfo file);
        void onCurrentFileChange(final RemoteFileInfo file, boolean fromHuman);
        void onFileStateChanged(final REFRESH_MODE mode);
    }

    /**
     * Refresh states for the file list; DEFAULT is the state before any search.
     */
    public enum REFRESH_MODE {
        DEFAULT,
        REFRESHING,
        REFRESH_FAILED,
        REFRESH_SUCCEED,
        NO_FILE,
        NEED_REFRESH,
        HDD_ERROR
        ;
    }

    /**
     * Listener for channel changes and camera unbinding.
     */
    public interface IEventUIDelegate {
        void onChannelChange();
        void onCameraUnbind();
    }

    /**
     * Fans events out to registered listeners. Sets drop duplicate registrations and give no fixed
     * notification order.
     */
    private class UIDelegateDispatcher implements IEventUIDelegate {
        private final Set<IEventUIDelegate> mUIDelegates = new HashSet<>();
        Set<IFilesUIDelegate> mFilesNotifiers = new HashSet<>();

        /**
         * Rechecks normal mode, then resends the current time to the file delegates; the call
         * resolves to this dispatcher's setCurrentTime, not the controller's.
         */
        private void onOrientationChanged() {
            updatePlaybackMode();
            setCurrentTime(getCurrentTime());
        }

        private void addUIDelegate(IEventUIDelegate delegate) {
            mUIDelegates.add(delegate);
        }

        private void removeUIDelegate(IEventUIDelegate delegate) {
            mUIDelegates.remove(delegate);
        }

        private void addFilesDelegate(IFilesUIDelegate delegate) {
            mFilesNotifiers.add(delegate);
        }

        private void removeFilesTableDelegate(IFilesUIDelegate delegate) {
            mFilesNotifiers.remove(delegate);
        }

        /**
         * Looks up the current file and its index for each listener, so every listener gets the
         * same index.
         */
        void setCurrentTime(Calendar newTime) {
            for (final IFilesUIDelegate lis : mFilesNotifiers) {
                int index = -1;
                RemoteFileInfo currFile = getCurrentShowingFile();
                if (currFile != null) {
                    index = getShowingFileList().indexOf(currFile);
                }
                lis.onUpdateCurrentTime(newTime, index);
            }
        }

        void setFilesInfo(List<RemoteFileInfo> allFileList,
                          List<RemoteFileInfo> alarmFileList,
                          Calendar pickedDate) {
            for (final IFilesUIDelegate lis : mFilesNotifiers) {
                lis.onUpdateFilesInfo(allFileList, alarmFileList, pickedDate);
            }
        }

        void onSelectedFileChanged(final RemoteFileInfo file) {
            for (final IFilesUIDelegate lis : mFilesNotifiers) {
                lis.onCurrentFileChange(file);
            }
        }

        void onSelectedFileChanged(final RemoteFileInfo file, boolean fromHuma) {
            for (final IFilesUIDelegate lis : mFilesNotifiers) {
                lis.onCurrentFileChange(file, fromHuma);
            }
        }

        @Override
        public void onCameraUnbind() {
            for (final IEventUIDelegate lis : mUIDelegates) {
                lis.onCameraUnbind();
            }
        }

        /**
         * mRefreshMode is updated before listeners run, so any listener that queries
         * getFileRefreshState sees the new mode.
         */
        public void onRefreshStatusChange(REFRESH_MODE mode) {
            mRefreshMode = mode;
            for (final IFilesUIDelegate lis : mFilesNotifiers) {
                lis.onFileStateChanged(mode);
            }
        }

        @Override
        public void onChannelChange() {
            for (final IEventUIDelegate lis : mUIDelegates) {
                lis.onChannelChange();
            }
        }
    }
}
