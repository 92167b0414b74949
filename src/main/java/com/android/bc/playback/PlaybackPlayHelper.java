package com.android.bc.playback;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The helper for start playback/stop playback/pause playback /resume playback
 * operations.
 */
public class PlaybackPlayHelper {

    /**
     * Frames more than this many milliseconds apart make FrameWaitTimeoutRunnable choose between
     * going to the next file and stopping.
     */
    private static final int FRAME_WAIT_TIMEOUT = 4000;  //In millisecond
    private final FrameWaitTimeoutRunnable mFrameWaitTimeoutRunnable = new FrameWaitTimeoutRunnable();
    private final GotoNextFileRunnable mGotoNextFileRunnable = new GotoNextFileRunnable();
    private final SeekFinishRunnable mSeekFinishRunnable = new SeekFinishRunnable();
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * Cleared while the user seeks and for 1500 ms after, so frame timestamps do not move the
     * current time under the seek bar.
     */
    private boolean mIsAllowUpdateSeekBarTime = true;
    private final Runnable mAllowUpdateSeekBarTimeRunnable = () -> mIsAllowUpdateSeekBarTime = true;

    private final IPlaybackChannelProvider mChannelProvider;
    private final IPlaybackFilesProvider mFilesProvider;
    private final IPlaybackStatusProvider mStatusProvider;

    public PlaybackPlayHelper(IPlaybackChannelProvider iPlaybackChannelProvider,
                              IPlaybackFilesProvider  iPlaybackFilesProvider,
                              IPlaybackStatusProvider iPlaybackStatusProvider)
    {
        mChannelProvider = iPlaybackChannelProvider;
        mFilesProvider = iPlaybackFilesProvider;
        mStatusProvider = iPlaybackStatusProvider;
    }

    /**
     * Opens every channel at the shown time, or moves the shown time forward to the earliest later
     * file when no closed channel has a file at it.
     */
    public void start() {
        Calendar showingTime = mStatusProvider.getCurrentTime();
        if (showingTime == null) {
            showingTime = Calendar.getInstance();
        }

        // Try to open files at showing time, if there's no file in the showing time
        // we should change the showing time to where we can open the next file
        boolean hasOpenableFile = false;
        List<Channel> channelList = mChannelProvider.getCurrentChannels();
        for (Channel channel : channelList) {
            // Channels whose playback is already open are skipped; only a closed channel with a
            // file at the current time counts.
            if (!channel.getIsPlaybackInOpen() && getFileAtCurrentTime(channel) != null) {
                hasOpenableFile = true;
                break;
            }
        }
        if (hasOpenableFile) {
            // Open file at current showing time
            startAtCurrentTime();
        } else {
            // There's no file to open, just get the next openable file and change
            // showing time
            Calendar nextOpenTime = null;
            for (Channel channel : channelList) {
                if (channel.getIsPlaybackInOpen()) {
                    continue;
                }
                RemoteFileInfo nextFile = getNextFileOfTime(channel, showingTime);
                if (nextFile != null) {
                    Calendar nextOpenFileTime = getStartTimeOfFile(channel, nextFile);
                    // The earliest adjusted start over all closed channels wins, so no channel's
                    // next file is skipped.
                    if (nextOpenTime == null || nextOpenFileTime.before(nextOpenTime)) {
                        nextOpenTime = nextOpenFileTime;
                    }
                }
            }

            // When no channel has a later file, nothing is started and the current time is left as
            // it was.
            if (nextOpenTime != null) {
                mStatusProvider.updateCurrentTime(nextOpenTime);
                startAtCurrentTime();
            }
        }
    }

    /**
     * Seeks each device once, then opens every channel's file at the current time; channels
     * without a file get status 9.
     */
    public void startAtCurrentTime() {
        List<Channel> channelList = mChannelProvider.getCurrentChannels();
        HashMap<Device, Calendar> deviceOpenTime = new HashMap<>();
        //Seek device to the open file time
        for (Channel channel : channelList) {
            Device device = channel.getDevice();
            if (device == null) {
                Utility.showErrorTag();
                continue;
            }
            RemoteFileInfo openFile = getFileAtCurrentTime(channel);
            if (openFile == null) {
                channel.setPlaybackStatus(9);
                continue;
            }

            // Keep the earliest open time per device; a time within one second
            // after the file start is snapped to the file start
            Calendar maxOpenTime = mStatusProvider.getCurrentTime();
            // Example: current time 10:00:00.800 and file start 10:00:00.000 give a difference of
            // 800 ms, so the device opens at 10:00:00.000. A difference of 0 or above 1000 ms
            // keeps the current time.
            if (maxOpenTime.getTimeInMillis() - openFile.getFileStartTime().getTimeInMillis() > 0
                    && maxOpenTime.getTimeInMillis() - openFile.getFileStartTime().getTimeInMillis() <= 1000) {
                maxOpenTime = openFile.getFileStartTime();
            }
            Calendar deviceOpenTimeSaved = deviceOpenTime.get(device);

            // One seek per device serves all its channels, so the earliest time any of them needs
            // is kept.
            if (deviceOpenTimeSaved == null || maxOpenTime.before(deviceOpenTimeSaved)) {
                deviceOpenTime.put(device, maxOpenTime);
            }
        }

        // Open the device if it hasn't been open, then post the seek to the
        // open time to the device
        Set<Device> set = deviceOpenTime.keySet();
        for (final Device device : set) {
            final Calendar openTime = deviceOpenTime.get(device);
            if (openTime == null) {
                continue;
            }
            // The seek is posted before the open tasks of the next loop, so on each device it is
            // queued ahead of them.
            device.openDeviceAsync();
            device.post(() -> {
                // The open may still be in progress or may have failed, so the state is checked on
                // the device's thread before seeking.
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState()) {
                    device.seekPlayBack(openTime);
                    Utility.threadSleep(100L);
                }
            });
        }

        //Start playback
        for (final Channel channel : channelList) {
            Device device = channel.getDevice();
            if (device == null) {
                Utility.showErrorTag();
                continue;
            }
            final RemoteFileInfo openFile = getFileAtCurrentTime(channel);
            if (openFile == null) {
                channel.setPlaybackStatus(9);
                continue;
            }
            channel.setPlaybackStatus(2);
            device.post(() -> {
                boolean isOpenSuccess = false;
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState()) {
                    // Time and speed are read when the task runs on the device's thread, not when
                    // it was posted.
                    isOpenSuccess = channel.openPlayback(openFile, mStatusProvider.getCurrentTime(), mStatusProvider.getPlaybackSpeed());
                    if (isOpenSuccess) {
                        channel.setPlaybackMute(!mStatusProvider.shouldSoundOnForChannel(channel));
                    }
                }

                //If the file failed to open, change the status to FAILED.
                //else we should give the callback time to update the status.
                if (!isOpenSuccess) {
                    channel.setPlaybackStatus(5);
                    device.post(channel::closePlayBack);
                }
            });
        }
    }

    public void stop() {
        //Close playback
        mUIHandler.removeCallbacks(mGotoNextFileRunnable);
        mUIHandler.removeCallbacks(mSeekFinishRunnable);
        mUIHandler.removeCallbacks(mFrameWaitTimeoutRunnable);
        // Recording-stop tasks are queued before closePlayBack on each device.
        stopRecord();
        HashSet<Device> deviceList = new HashSet<>();
        List<Channel> channelList = mChannelProvider.getCurrentChannels();
        for (final Channel channel : channelList) {
            Device device = channel.getDevice();
            if (device == null) {
                Utility.showErrorTag();
                return;
            }
            channel.setPlaybackStatus(3);
            device.post(channel::closePlayBack);
            deviceList.add(device);
        }

        //Battery devices are not closed at once; they get a delayed close when
        //none of their channels is previewing, so that they can go back to sleep.
        for (Device device : deviceList) {
            // Only battery devices get a delayed close here; other devices are left open.
            if (!device.isBatteryDevice()) {
                continue;
            }

            //If it is protected for battery device sleep, we should just keep the device on.
            if (device.getProtectForBatteryDeviceSleep()) {
                continue;
            }

            boolean shouldTimerToClose = true;
            for (Channel channel : device.getChannelListUnsorted()) {
                // The close is scheduled only when every channel of the device reports preview
                // status -7.
                if (-7 != channel.getPreviewStatus()) {
                    shouldTimerToClose = false;
                    break;
                }
            }

            if (shouldTimerToClose) {
                // Removing before posting leaves at most one pending close; a repeated stop pushes
                // it back to a full 3000 ms.
                device.removeCallbacks(device.closeDeviceRunnable);
                device.postDelayed(device.closeDeviceRunnable, 3000L);
            }
        }
    }

    public void pause() {
        //Pause playback
        mUIHandler.removeCallbacks(mGotoNextFileRunnable);
        mUIHandler.removeCallbacks(mSeekFinishRunnable);
        mUIHandler.removeCallbacks(mFrameWaitTimeoutRunnable);
        List<Channel> channelList = mChannelProvider.getCurrentChannels();
        for (final Channel channel : channelList) {
            Device device = channel.getDevice();
            if (device == null) {
                return;
            }
            // Only a channel in the started state is paused.
            if (PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_STARTED != channel.getPlaybackStateJni()) {
                return;
            }
            device.post(channel::pausePlayback);
        }
    }

    public void resume() {
        //Resume playback
        List<Channel> channelList = mChannelProvider.getCurrentChannels();
        for (final Channel channel : channelList) {
            Device device = channel.getDevice();
            if (device == null) {
                return;
            }
            // Only a channel in the paused state is resumed.
            if (PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_PAUSED != channel.getPlaybackStateJni()) {
                return;
            }
            device.post(channel::resumePlayback);
        }
    }

    private void stopRecord(){
        List<Channel> channelList = mChannelProvider.getCurrentChannels();
        for (final Channel channel : channelList) {
            Device device = channel.getDevice();
            if (device == null) {
                continue;
            }
            device.post(() -> {
                if(channel.getIsPlaybackRecord()){
                    channel.stopPlaybackRecord();
                }
            });
        }
    }

    /**
     * Returns the first file in list order that starts after the time, so the list must be in
     * ascending start order. A file on a different day of the year counts only when it starts in
     * hour 0.
     */
    private RemoteFileInfo getNextFileOfTime(Channel channel, Calendar time){
        if (time == null || channel == null) {
            Utility.showErrorTag();
            return null;
        }
        List<RemoteFileInfo> fileList = getFilesForChannel(channel);
        if (fileList == null || fileList.size() == 0) {
            return null;
        }

        for (int i = 0; i < fileList.size(); i++) {
            final RemoteFileInfo file = fileList.get(i);
            if (file.getFileStartTime().get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)
                    || file.getFileStartTime().get(Calendar.HOUR_OF_DAY) <= 0) {
                if (file.getFileStartTime().after(time)) {
                    return file;
                }
            }
        }

        return null;
    }

    /**
     * When the previous file overlaps this one, the start moves past it. Example: previous ends
     * 10:05:00, this file runs 10:04:00 to 10:10:00, so the start becomes 10:05:00.010.
     */
    private Calendar getStartTimeOfFile(final Channel channel, final RemoteFileInfo file){
        if (file == null) {
            return null;
        }

        List<RemoteFileInfo> fileList = getFilesForChannel(channel);
        Calendar fileStartTime = file.getFileStartTime();
        int indexOfFile = fileList.indexOf(file);
        // The first file has no predecessor, so its own start time is used.
        if (indexOfFile > 0) {
            RemoteFileInfo previousFile = fileList.get(indexOfFile - 1);
            Calendar previousEndTime =  previousFile.getFileEndTime();
            if (previousEndTime.compareTo(fileStartTime) > 0) {
                // This file lies fully inside the previous one, so its end time is returned.
                if (previousEndTime.compareTo(file.getFileEndTime()) > 0) {
                    fileStartTime = file.getFileEndTime();
                } else {
                    fileStartTime = (Calendar) previousEndTime.clone();
                    //Add 10 ms to make sure the start time is after the previous file's endtime
                    fileStartTime.add(Calendar.MILLISECOND, 10);
                }
            }
        }

        return fileStartTime;
    }

    private RemoteFileInfo getFileAtCurrentTime(Channel channel) {
        if (channel == null) {
            return null;
        }

        List<RemoteFileInfo> fileList = getFilesForChannel(channel);
        if (fileList == null || fileList.size() == 0) {
            return null;
        }

        return getFileAtTimeInFileList(mStatusProvider.getCurrentTime(), fileList);
    }

    private List<RemoteFileInfo> getFilesForChannel(Channel channel) {
        return mFilesProvider.getPlayingFilesForChannel(channel);
    }

    /**
     * Get the file for the time in the file list. The file list must be in the ascending order of the start time
     *
     * @param time The time to find the file.
     * @param fileList The file list.
     * @return The file at the time or null if there is no file found.
     */
    public static RemoteFileInfo getFileAtTimeInFileList(Calendar time, List<RemoteFileInfo> fileList) {
        // Start is inclusive and end is exclusive. Example: for files 10:00 to 10:10 and 10:05 to
        // 10:15, time 10:07 gives the second file, and time 10:15 gives null.
        if (time == null || fileList == null || fileList.size() == 0) {
            return null;
        }

        //Get Recording File; the last matching file before a later-starting one wins
        RemoteFileInfo openFile = null;
        for (int i = 0; i < fileList.size(); i++) {
            RemoteFileInfo file = fileList.get(i);
            if (time.after(file.getFileEndTime())) {
                continue;
            } else if (time.before(file.getFileStartTime())) {
                // The list is in ascending start order, so no later file can contain the time.
                break;
            } else if (time.compareTo(file.getFileEndTime()) < 0 && time.compareTo(file.getFileStartTime()) >= 0) {
                openFile = file;
            }
        }
        return openFile;
    }

    /**
     * The callback of change the seek state
     *
     * @param isInSeeking    true in seeking, false in not seeking
     * @param moveToNewTime  the changed current time, maybe null if the seek state is true
     */
    public void onSeekStateChanged(boolean isInSeeking, Calendar moveToNewTime) {
        // Stops pending next-file and seek restarts while the user drags, and freezes the
        // frame-driven time.
        if (isInSeeking) {
            mIsAllowUpdateSeekBarTime = false;
            mUIHandler.removeCallbacks(mAllowUpdateSeekBarTimeRunnable);
            mUIHandler.removeCallbacks(mGotoNextFileRunnable);
            mUIHandler.removeCallbacks(mSeekFinishRunnable);
        } else {
            mIsAllowUpdateSeekBarTime = false;
            mUIHandler.removeCallbacks(mAllowUpdateSeekBarTimeRunnable);
            // Frame times may update the current time again only 1500 ms after the seek ends.
            mUIHandler.postDelayed(mAllowUpdateSeekBarTimeRunnable, 1500);
            mUIHandler.removeCallbacks(mSeekFinishRunnable);

            // Restart the playback at the new time after a short delay.
            if (moveToNewTime != null) {
                // The time is copied so that later changes by the caller do not move the seek.
                // Each call removes the pending restart first, so only the last seek within 800 ms
                // restarts playback.
                mSeekFinishRunnable.setSeekTime((Calendar) moveToNewTime.clone());
                mUIHandler.postDelayed(mSeekFinishRunnable, 800);
            }
        }
    }

    /**
     * The callback when the playback status of the select channel changes
     */
    public void onPlaybackStatusChanged() {
        // Only the first selected channel's status arms or cancels the frame timeout, and only
        // status 7 arms it.
        List<Channel> channelList = mChannelProvider.getCurrentChannels();
        for (Channel channel : channelList) {
            int playbackStatus = channel.getPlaybackStatus();
            mUIHandler.removeCallbacks(mFrameWaitTimeoutRunnable);
            if (7 == playbackStatus) {
                mUIHandler.postDelayed(mFrameWaitTimeoutRunnable, FRAME_WAIT_TIMEOUT);
            }
            break;
        }

        //If all of the channels are in status 4 or 5, we should stop the playback.
        boolean isAllStopped = true;
        for (Channel channel : channelList) {
            int playbackStatus = channel.getPlaybackStatus();
            if (4 != playbackStatus &&
                5 != playbackStatus) {
                isAllStopped = false;
                break;
            }
        }
        if (isAllStopped) {
            stop();
        }
    }

    /**
     * The callback when the playback frame data of the selected channel changes
     *
     * @param changedChannel The changed channel
     */
    public void onPlaybackVideoDataChanged(Channel changedChannel) {
        List<Channel> selectedChannelList = mChannelProvider.getCurrentChannels();
        if (changedChannel == null || !selectedChannelList.contains(changedChannel)) {
            return;
        }

        Device device = changedChannel.getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return;
        }

        // Receive update, should cancel old wait timeout data and set a future runnable.
        mUIHandler.removeCallbacks(mFrameWaitTimeoutRunnable);
        mUIHandler.postDelayed(mFrameWaitTimeoutRunnable, FRAME_WAIT_TIMEOUT);

        // The timeout is rearmed for any frame, but the current time is updated only while the
        // channel is started.
        if (PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_STARTED != changedChannel.getPlaybackStateJni()) {
            return;
        }

        // Update the current time from the frame's timestamp
        final YUVFrameData yuvFrameData = changedChannel.getPlaybackFrameData();
        if (yuvFrameData == null) {
            return;
        }

        // During and just after a seek, frames leave the current time and the file switching
        // untouched.
        if (!mIsAllowUpdateSeekBarTime) {
            return;
        }

        final RemoteFileInfo playbackOpenFile = changedChannel.getPlaybackOpenFile();
        if (playbackOpenFile == null) {
            Utility.showErrorTag();
            return;
        }

        Calendar playbackTime;
        // A device that cannot seek plays from the file's start time,
        // otherwise the time starts at the device's playback open time
        if (changedChannel.getDevice().getCanNotSupportPlaybackSeek()) {
            playbackTime = (Calendar) playbackOpenFile.getFileStartTime().clone();
        } else {
            Calendar deviceOpenTime = device.getCurPlaybackOpenTime();
            if (deviceOpenTime == null) {
                Utility.showErrorTag();
                return;
            }
            playbackTime = (Calendar)deviceOpenTime.clone();
        }

        // Example: open time 10:00:00 plus a pts of 65000 ms gives 10:01:05.
        playbackTime.add(Calendar.MILLISECOND, (int) yuvFrameData.getPts());

        // Only move the current time forward
        Calendar seekTime = mStatusProvider.getCurrentTime();
        if (seekTime == null || playbackTime.after(seekTime)) {
            mStatusProvider.updateCurrentTime(playbackTime);
        }

        List<Channel> changeFileChannelList = selectedChannelList;

        // Open change file channels' file
        for (Channel changeFileChannel : changeFileChannelList) {
            final Device changeFileChannelDevice = changeFileChannel.getDevice();
            if (changeFileChannelDevice == null) {
                continue;
            }
            final RemoteFileInfo channelPlaybackOpenFile = changeFileChannel.getPlaybackOpenFile();
            final RemoteFileInfo changeFileRemoteFileInfo = getFileAtCurrentTime(changeFileChannel);
            // A channel already playing the file at the current time is left alone; a null file at
            // the current time still closes an open one.
            if (channelPlaybackOpenFile != null && channelPlaybackOpenFile.equals(changeFileRemoteFileInfo)) {
                continue;
            }
            Log.d(getClass().getName(), String.format("playback helper " +
                            "--- switch playback file from: (%s) " +
                            "--- to: (%s)",
                    channelPlaybackOpenFile != null ? channelPlaybackOpenFile.getFileName() : "null",
                    changeFileRemoteFileInfo != null ? changeFileRemoteFileInfo.getFileName() : "null"));
            if (channelPlaybackOpenFile != null) {
                // The open file is read again on the device's thread because it may have changed
                // since the check above. The 500 ms sleep holds that thread, so the open queued
                // below runs after the close.
                changeFileChannelDevice.post(() -> {
                    RemoteFileInfo currentOpenFile = changeFileChannel.getPlaybackOpenFile();
                    if (currentOpenFile != null && !currentOpenFile.equals(changeFileRemoteFileInfo)) {
                        changeFileChannel.closePlayBack();
                        Utility.threadSleep(500L);
                    }
                });
            }
            if (changeFileRemoteFileInfo != null) {
                // Status 6 is kept across the switch; any other status becomes 2.
                if (6 != changeFileChannel.getPlaybackStatus()) {
                    // The playback is in regular switch of the file.
                    changeFileChannel.setPlaybackStatus(2);
                }
                // The new file's start becomes the base that later frame timestamps are added to.
                changeFileChannelDevice.setCurPlaybackOpenTime(changeFileRemoteFileInfo.getFileStartTime());
                changeFileChannelDevice.openDeviceAsync();
                changeFileChannelDevice.post(() -> {
                    RemoteFileInfo currentOpenFile = changeFileChannel.getPlaybackOpenFile();
                    // A previous frame may have queued the same open already; the repeated task
                    // returns without reopening.
                    if (currentOpenFile != null
                            && currentOpenFile.equals(changeFileRemoteFileInfo)) {
                        return;
                    }

                    //Update the state here as well, in case a stop command follows the switch
                    //and the state callback is never called.
                    boolean isOpenSuccess = false;
                    if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == changeFileChannelDevice.getDeviceState()) {
                        if (6 != changeFileChannel.getPlaybackStatus()) {
                            // The playback is in regular switch of the file.
                            changeFileChannel.setPlaybackStatus(2);
                        }
                        isOpenSuccess = changeFileChannel.openPlayback(changeFileRemoteFileInfo, mStatusProvider.getCurrentTime(), mStatusProvider.getPlaybackSpeed());
                        if (isOpenSuccess) {
                            changeFileChannel.setPlaybackMute(!mStatusProvider.shouldSoundOnForChannel(changeFileChannel));
                        }
                    }

                    //If the file failed to open, change the status to FAILED.
                    if (!isOpenSuccess) {
                        changeFileChannel.setPlaybackStatus(5);
                        changeFileChannel.closePlayBack();
                    }
                });
            }
        }

        // Starts from the end of the file that produced this frame, then takes the latest end over
        // all open files.
        Calendar maxEndTime = playbackOpenFile.getFileEndTime();
        // Use the latest end time of all the open files
        for (Channel channel : selectedChannelList) {
            RemoteFileInfo remoteFileInfo = channel.getPlaybackOpenFile();
            if (remoteFileInfo == null) {
                continue;
            }
            Calendar endTime = remoteFileInfo.getFileEndTime();
            if (endTime.after(maxEndTime)) {
                maxEndTime = endTime;
            }
        }

        if (maxEndTime == null) {
            return;
        }

        // If the time has passed the end time, the file playback is over
        long intervalEndToNowTime = maxEndTime.getTimeInMillis() - playbackTime.getTimeInMillis();
        // Example: end 10:10:00 and current 10:09:55 give 5000 ms, so the next-file task runs 7000
        // ms later. At 10 s or more nothing is scheduled, and later frames check again.
        if (intervalEndToNowTime < 0) {
            mUIHandler.removeCallbacks(mGotoNextFileRunnable);

            // End, jump to the next file immediately
            mUIHandler.post(mGotoNextFileRunnable);
        } else if (intervalEndToNowTime < 10 * 1000) { // Near the end, go to the next file 2 seconds after the end time
            mUIHandler.removeCallbacks(mGotoNextFileRunnable);
            mUIHandler.postDelayed(mGotoNextFileRunnable, intervalEndToNowTime + 2 * 1000);
        }
    }


    /**
     * Restarts playback at the seek time once the user has stopped seeking for 800 ms.
     */
    private class SeekFinishRunnable implements Runnable {
        private Calendar seekTime;

        public void setSeekTime(Calendar seekTime) {
            this.seekTime = seekTime;
        }

        @Override
        public void run() {
            if (seekTime == null) {
                Utility.showErrorTag();
                return;
            }

            // Every channel is closed before the time changes, so startAtCurrentTime opens files
            // at the seek time from a closed state.
            stop();
            mStatusProvider.updateCurrentTime(seekTime);
            startAtCurrentTime();
        }
    }

    /**
     * Moves playback to the file after the one at the current time, or stops and rewinds to the
     * current file's start when none follows.
     */
    private class GotoNextFileRunnable implements Runnable {

        @Override
        public void run() {
            final Calendar playBackTime = mStatusProvider.getCurrentTime();
            if (playBackTime == null) {
                return;
            }

            List<RemoteFileInfo> showingFiles = mFilesProvider.getShowingFiles();
            RemoteFileInfo currentFile = null;
            RemoteFileInfo nextFile = null;
            // The current file is the one containing the time, or else the last file that ended
            // before it; the list must be in ascending start order.
            for (int i = 0; i < showingFiles.size(); i++) {
                RemoteFileInfo file = showingFiles.get(i);
                if (playBackTime.after(file.getFileEndTime())) {
                    currentFile = file;
                } else if (playBackTime.compareTo(file.getFileEndTime()) <= 0
                        && playBackTime.compareTo(file.getFileStartTime()) >= 0) {
                    currentFile = file;
                    break;
                } else if (playBackTime.before(file.getFileStartTime())) {
                    break;
                }
            }

            if (currentFile == null) {
                return;
            }

            List<RemoteFileInfo> playingFiles = mFilesProvider.getShowingFiles();
            if (playingFiles != null && !playingFiles.isEmpty()) {
                int index = playingFiles.indexOf(currentFile);
                // Only indexes up to size - 2 have a following file.
                if (-1 != index && index <= playingFiles.size() - 2) {// Only when a file follows the current one
                    nextFile = playingFiles.get(index + 1);
                }
            }

            stop();
            // With no next file, playback stays stopped and the time returns to the start of the
            // current file.
            if(nextFile == null){
                mStatusProvider.updateCurrentTime(currentFile.getFileStartTime());
                return;
            }

            Log.d(getClass().getName(), "playback helper --- playback next file: (" + nextFile.getFileName() + ")");
            Calendar fileStartTime = nextFile.getFileStartTime();
            mStatusProvider.updateCurrentTime(fileStartTime);
            startAtCurrentTime();
        }
    }

    private class FrameWaitTimeoutRunnable implements Runnable {
        /**
         * Runs when no new frame arrived within the wait timeout. Goes to the next file if the current
         * file is near its end, otherwise stops the playback.
         */
        @Override
        public void run() {
            List<Channel> selectedChannelList = mChannelProvider.getCurrentChannels();
            // Only the first selected channel decides, because the loop ends after one pass.
            for (Channel channel : selectedChannelList) {
                boolean isPlaybackIntervalShort = false;
                Calendar playBackTime = mStatusProvider.getCurrentTime();
                RemoteFileInfo playingFile = getFileAtCurrentTime(channel);
                if (playBackTime != null && playingFile != null) {
                    Calendar endTime = playingFile.getFileEndTime();
                    // Example: end 10:10:00 and current 10:09:45 leave 15000 ms, which is under 20
                    // s, so the next file is opened. A negative remainder stops playback.
                    long intervalEndToNowTime = endTime.getTimeInMillis() - playBackTime.getTimeInMillis();  // 剩余时间
                    if (intervalEndToNowTime < 20 * 1000 && intervalEndToNowTime >= 0) {
                        isPlaybackIntervalShort = true;
                    }
                }

                if (isPlaybackIntervalShort) {
                    mUIHandler.removeCallbacks(mGotoNextFileRunnable);
                    mUIHandler.post(mGotoNextFileRunnable);
                } else {
                    stop();
                }
                break;
            }
        }
    }
}
