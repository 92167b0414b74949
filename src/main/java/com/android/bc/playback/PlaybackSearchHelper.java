/*
 * Runs recorded-file and alarm-video searches for one or more camera channels on a chosen day,
 * then turns the results into filtered and merged file lists for playback. resetChannels builds
 * one entry per channel with two subscription callbacks. searchFile may first replay cached
 * results, then asks each device to search the whole day. The callbacks pass each response to the
 * Delegate stored by the latest searchFile. The getters read files from the channels, filter them
 * by the selected type bitmask and merge overlapping ones; each list is memoized in mFilterResults
 * until a search or callback replaces that map.
 */
package com.android.bc.playback;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.ALARM_DEF;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.PlaybackSearchInfo;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements IPlaybackFilesProvider through getPlayingFilesForChannel and getShowingFiles, which
 * choose between the alarm lists and the record-file lists.
 */
public class PlaybackSearchHelper implements IPlaybackFilesProvider {

    /**
     * Main-thread handler: failures detected inside device tasks are posted through it with a 200
     * ms delay, so the delegate receives them on the UI thread.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());

    /**
     * One entry per channel passed to resetChannels, in that order; binocular combining takes
     * entry 0 and entry 1 as its first and second list.
     */
    private final List<SearchEntry> mEntries;
    /**
     * Day being searched; searchFile replaces it, and the delayed device task reads it only when
     * it runs, so a newer searchFile before the delay ends makes a pending task search the newer
     * day.
     */
    private Calendar mDate;
    /**
     * Bitmask of selected alarm types, ANDed with each file's type; it is part of every memo key,
     * so changing it through setSelectedTypes needs no cache reset.
     */
    private int mSelectedTypes;
    private final boolean mBinocularMode;
    /**
     * The callbacks and delayed failure posts read this field at the time they run, so they report
     * to the delegate of the latest searchFile call.
     */
    private Delegate mDelegate;
    /**
     * True while searchFile has served cached files to the delegate; while set, search failures
     * are not reported, and it is cleared when a successful files callback reports the search
     * finished.
     */
    private boolean mUsingCache;
    /**
     * Memo of computed lists by string key; it is replaced by a fresh map on every searchFile and
     * every search callback, which drops all memoized lists, and getters copy the reference to a
     * local so one call reads and writes a single map even if a callback swaps it meanwhile.
     */
    private Map<String, List<RemoteFileInfo>> mFilterResults;

    /**
     * Five minutes in milliseconds (300000); appendSearch uses 300000 / 1000 / 10 = 30 seconds of
     * it as the gap after the last known file.
     */
    private final static int AUTO_RELOAD_FILE_TIME = 1000 * 60 * 5;

    /**
     * Receives search outcomes per channel: onFileSuccess gets usingCache true only for the
     * immediate cache replay, onAlarmSuccess is always called with searchFinished false, and
     * onHddError and onFail are always called with code 0 and an empty message.
     */
    public interface Delegate {
        void onHddError(int errorCode, String errorMsg, Channel channel);

        void onFail(int errorCode, String errorMsg, Channel channel);

        void onFileSuccess(boolean searchFinished, boolean usingCache, Channel channel);

        void onAlarmSuccess(boolean searchFinished, Channel channel);
    }

    /**
     * Pairs a channel with the two callbacks registered for it, kept so the same instances can be
     * unsubscribed later.
     */
    private static class SearchEntry {
        public Channel channel;
        public ICallbackDelegate filesSearchCallback;
        public ICallbackDelegate alarmSearchCallback;
    }

    /**
     * Starts with the current date, all alarm types selected and no cache; since mEntries is still
     * empty, resetChannels builds and subscribes entries for any non-empty list.
     */
    PlaybackSearchHelper(List<Channel> channels, boolean binocularMode) {
        mEntries = new ArrayList<>();
        mDate = Calendar.getInstance();
        mSelectedTypes = ALARM_DEF.BC_ALARM_IN_ALL;
        mUsingCache = false;
        mFilterResults = new ConcurrentHashMap<>();


        resetChannels(channels);
        mBinocularMode = binocularMode;
    }

    /**
     * Snapshot of the entry channels in order, including a null channel if one was passed in; its
     * size chooses between the single and the combined path.
     */
    private List<Channel> getChannels() {
        List<Channel> channels = new ArrayList<>();
        for (SearchEntry entry : mEntries) {
            channels.add(entry.channel);
        }

        return channels;
    }

    /**
     * Rebuilds entries only when the channel set changed: if the sizes match and every current
     * channel is in the new list, nothing happens. Example: entries [A, B] with new list [B, A]
     * stay as they are, while [A, C] unsubscribes all old callbacks and subscribes new ones for A
     * and C.
     */
    public void resetChannels(List<Channel> channels) {

        //check if channels changed
        boolean shouldClear = true;
        if (channels != null && channels.size() == mEntries.size()) {
            shouldClear = false;
            for (SearchEntry entry : mEntries) {
                if (entry.channel == null || !channels.contains(entry.channel)) {
                    shouldClear = true;
                    break;
                }
            }
        }
        if (!shouldClear) {
            return;
        }


        // Old callbacks must be unsubscribed before clearing, because mEntries holds the only
        // references to them.
        removeSearchObservers();

        mEntries.clear();

        // A null list leaves the helper with no entries and no subscriptions.
        if (channels == null) {
            return;
        }

        for (final Channel channel : channels) {

            SearchEntry entry = new SearchEntry();
            entry.channel = channel;
            // Each lambda captures its own channel and returns early for any subject that is not
            // that channel.
            entry.filesSearchCallback = (subject, response, data) -> {
                if (!(subject instanceof Channel)) {
                    return;
                }

                if (!subject.equals(channel)) {
                    return;
                }

                // Any response makes memoized lists stale, so the map is replaced before the
                // delegate is told.
                mFilterResults = new ConcurrentHashMap<>();
                if (BC_RSP_CODE.E_BC_RSP_OK == response) {
                    boolean searchFinished = channel.isSearchFinished();
                    // Once the device search has finished, fresh data replaces the cached view, so
                    // later failures are reported again.
                    if (searchFinished) {
                        mUsingCache = false;
                    }


                    mDelegate.onFileSuccess(searchFinished, false, channel);
                } else {
                    // While cached files are shown, a failed fresh search stays silent so the
                    // cached view remains.
                    if (!mUsingCache) {
                        mDelegate.onFail(0, "", channel);
                    }
                }
            };
            entry.alarmSearchCallback = (subject, response, data) -> {
                if (!(subject instanceof Channel)) {
                    return;
                }

                if (!subject.equals(channel)) {
                    return;
                }

                mFilterResults = new ConcurrentHashMap<>();

                // Timeouts and every other non-OK response end here without a delegate call; only
                // OK reaches onAlarmSuccess.
                if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == response) {
                    return;
                } else if (BC_RSP_CODE.E_BC_RSP_OK != response) {
                    return;
                }

                mDelegate.onAlarmSuccess(false, channel);

            };

            mEntries.add(entry);
        }


        addSearchObservers();
    }

    public void setSelectedTypes(int selectedType) {
        mSelectedTypes = selectedType;
    }


    private void removeSearchObservers() {
        for (SearchEntry entry : mEntries) {
            CMDSubscriptionCenter.unsubscribe(entry.filesSearchCallback);
            CMDSubscriptionCenter.unsubscribe(entry.alarmSearchCallback);
        }
    }

    private void addSearchObservers() {
        for (SearchEntry entry : mEntries) {
            // Each channel gets one record-file and one alarm-video subscription, using the stored
            // callback instances.
            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SEARCH_RECFILES, entry.channel, entry.filesSearchCallback, false, -1);
            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SEARCH_ALARM_VIDEOS, entry.channel, entry.alarmSearchCallback, false, -1);
        }
    }

    /**
     * Stores the date and delegate, drops memoized lists, stops on a disk problem, optionally
     * replays the cache, then starts a fresh device search for every channel. The fresh search
     * runs even after a cache replay, so the cached lists are replaced once the device answers.
     */
    public void searchFile(final Calendar date, boolean useCache, Delegate delegate) {

        Log.d(getClass().getName(), "searchFile --- useCache: " + useCache);

        mDate = date;
        mDelegate = delegate;
        mFilterResults = new ConcurrentHashMap<>();

        // With no entries nothing is reported to the delegate.
        if (mEntries.isEmpty()) {
            return;
        }

        for (SearchEntry entry : mEntries) {
            Channel channel = entry.channel;
            if (channel == null) {
                continue;
            }

            // A playback HDD state of 1 or 2 on any channel's device reports onHddError for that
            // channel and ends the whole call, so no channel is searched.
            boolean hddHasError = 1 == channel.getDevice().getPlaybackHddState();
            boolean hddHasNoSpace = 2 == channel.getDevice().getPlaybackHddState();

            if (hddHasError || hddHasNoSpace) {
                mDelegate.onHddError(0, "", channel);
                return;
            }
        }

        // mUsingCache starts true, and any channel without a device or without a cache entry
        // holding more than zero files turns it false. Channels handled before such a miss still
        // get their cached files through setPlaybackFiles, but the immediate replay happens only
        // if every channel hit.
        if (useCache) {
            mUsingCache = true;
            for (SearchEntry entry : mEntries) {
                Channel channel = entry.channel;
                if (channel == null) {
                    mUsingCache = false;
                    continue;
                }

                Device device = channel.getDevice();
                if (device == null) {
                    mUsingCache = false;
                    continue;
                }

                String cacheKey = PlaybackSearchInfo.getCacheKey(channel.getDevice(), channel, mDate);
                PlaybackSearchInfo info = GlobalAppManager.getInstance().getPlaybackFilesCacheWithKey(cacheKey);

                if (info == null || info.getFilesNumber() <= 0) {
                    mUsingCache = false;
                    continue;
                }
                channel.setPlaybackFiles(info);
            }

            if (mUsingCache) {
                //not wait cmd response
                for (SearchEntry entry : mEntries) {
                    Channel channel = entry.channel;
                    if (channel == null) {
                        continue;
                    }

                    mDelegate.onFileSuccess(true, true, channel);
                }
            }
        }

        for (SearchEntry entry : mEntries) {
            Channel channel = entry.channel;
            if (channel == null) {
                continue;
            }

            Device device = channel.getDevice();
            if (device == null) {
                continue;
            }


            // The open is asynchronous, so the device state is checked inside a task posted to the
            // device instead of here.
            device.openDeviceAsync();
            device.post(() -> {
                if (device.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                    if (!mUsingCache) {
                        mUIHandler.postDelayed(() -> mDelegate.onFail(0, "", channel), 200);
                    }
                    return;
                }

                // Battery cameras searched without a cache wait 4000 ms before searching; all
                // other cases wait 100 ms.
                boolean needLongDealy = channel.isBatteryCamera() && !useCache;

                channel.getDevice().postDelayed(() -> {
                    // Playback is closed before the search starts, and the state is checked again
                    // because it can change during the delay.
                    channel.closePlayBack();
                    if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState()) {
                        // The range is the whole day of mDate as read when this task runs,
                        // 00:00:00 to 23:59:59.
                        Calendar start = constructStartTime(mDate);
                        Calendar end = constructEndTime(mDate);
                        int errorCode = channel.remoteFileSearchStart(start, end);


                        // The alarm search uses the same range and starts whatever error code the
                        // file search returned.
                        this.searchAlarms(channel, start, end);


                        // Only error codes accepted by isFailedNoCallback are reported here, and
                        // only when no cached view is shown.
                        if (BC_RSP_CODE.isFailedNoCallback(errorCode) && !mUsingCache) {
                            mUIHandler.postDelayed(() -> mDelegate.onFail(0, "", channel), 200);
                        }
                    } else {
                        if (!mUsingCache) {
                            mUIHandler.postDelayed(() -> mDelegate.onFail(0, "", channel), 200);
                        }
                    }
                }, needLongDealy ? 4000 : 100);
            });
        }
    }

    /**
     * Starts an alarm-video search only for devices reporting alarm-video mark support; a null
     * argument or a missing device makes it a no-op.
     */
    private void searchAlarms(Channel channel, Calendar start, Calendar end) {
        if (channel == null || start == null || end == null) {
            return;
        }

        Device device = channel.getDevice();
        if (device == null) {
            return;
        }

        if (!device.getIsSupporAlarmVideoMark()) {
            return;
        }

        channel.remoteAlarmFileSearch(start, end);
    }

    /**
     * Extends each successfully searched channel's file list to the end of the given day without a
     * full re-search, skipping channels with no succeeded search or no files. Example: the last
     * file ends at 14:20:00, so the request runs from 14:20:30 to 23:59:59 of date. Clones keep
     * the file's end time and the caller's date unchanged.
     */
    public void appendSearch(Calendar date) {
        for (SearchEntry entry : mEntries) {
            Channel channel = entry.channel;
            if (channel == null) {
                continue;
            }

            Device device = channel.getDevice();
            if (device == null) {
                continue;
            }

            if (channel.getSearchInfo().getStatus() != PlaybackSearchInfo.SEARCH_STATUS.SUCCEED) {
                continue;
            }

            List<RemoteFileInfo> fileList = channel.getRemoteFiles();

            if (fileList == null || fileList.isEmpty()) {
                continue;
            }

            Calendar start = (Calendar) fileList.get(fileList.size() - 1).getFileEndTime().clone();
            Calendar end = (Calendar) date.clone();

            start.add(Calendar.SECOND, AUTO_RELOAD_FILE_TIME / 1000 / 10);
            end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 23, 59, 59);

            device.post(() -> channel.remoteAppendSearch(start, end));

        }
    }


    /**
     * Unfiltered record files of all channels, concatenated in entry order and memoized under one
     * key until the map is replaced.
     */
    public List<RemoteFileInfo> getCommonFiles() {
        Map<String, List<RemoteFileInfo>> filterResults = mFilterResults;
        List<RemoteFileInfo> filterResult = filterResults.get("all_common_files");
        if (filterResult != null) {
            return filterResult;
        }

        List<RemoteFileInfo> result = new ArrayList<>();
        for (SearchEntry entry : mEntries) {
            if (entry.channel == null) {
                continue;
            }

            result.addAll(entry.channel.getRemoteFiles());
        }

        filterResults.put("all_common_files", result);

        return result;
    }


    /**
     * Unfiltered alarm files of all channels; getShowingFiles uses its size to decide whether the
     * alarm lists apply.
     */
    public List<RemoteFileInfo> getAllAlarmFiles() {
        Map<String, List<RemoteFileInfo>> filterResults = mFilterResults;
        List<RemoteFileInfo> filterResult = filterResults.get("all_alarm_files");
        if (filterResult != null) {
            return filterResult;
        }

        List<RemoteFileInfo> result = new ArrayList<>();
        for (SearchEntry entry : mEntries) {
            if (entry.channel == null) {
                continue;
            }

            result.addAll(entry.channel.getAlarmFiles());
        }

        filterResults.put("all_alarm_files", result);

        return result;
    }

    /**
     * A single channel gets its own filtered list without combined types, and two or more channels
     * go through the combining path.
     */
    public List<RemoteFileInfo> getCommonFilesOfTypes() {
        List<Channel> channels = getChannels();

        if (channels.isEmpty()) {
            return new ArrayList<>();
        }

        if (1 == channels.size()) {
            return getCommonFilesOfTypes(channels.get(0), false);
        }

        return getCombinedCommonFilesOfTypes();
    }

    public List<RemoteFileInfo> getAlarmFilesOfTypes() {
        List<Channel> channels = getChannels();
        if (channels.isEmpty()) {
            return new ArrayList<>();
        }

        if (1 == channels.size()) {
            return getAlarmFilesOfTypes(channels.get(0), false);
        }

        return getCombinedAlarmFilesOfTypes();
    }


    /**
     * Returns this channel's record files whose type matches the selection, sorted; with
     * needSetCombinedFileType, a file also matches by the combined type stamped on it during
     * cross-channel merging. A channel not held by this helper gets a fresh empty list.
     */
    public List<RemoteFileInfo> getCommonFilesOfTypes(Channel channel, boolean needSetCombinedFileType) {
        if (channel ==  null) {
            return new ArrayList<>();
        }

        boolean contain = false;
        for (SearchEntry searchEntry : mEntries) {
            if (searchEntry.channel != null && channel.equals(searchEntry.channel)) {
                contain = true;
                break;
            }
        }

        if (!contain) {
            return new ArrayList<>();
        }


        String key = "c_" + channel.getChannelId() + "_t_" + mSelectedTypes + "_common_files";
        Map<String, List<RemoteFileInfo>> filterResults = mFilterResults;
        List<RemoteFileInfo> filterResult = filterResults.get(key);
        if (filterResult != null) {
            return filterResult;
        }

        List<RemoteFileInfo> result = new ArrayList<>();

        // With no type selected the result is empty and is not memoized.
        if (mSelectedTypes == 0) {
            return result;
        }

        List<RemoteFileInfo> remoteFileInfoList = channel.getRemoteFiles();
        for (RemoteFileInfo remoteFileInfo : remoteFileInfoList) {
            if (remoteFileInfo.fileTypeIsContain(mSelectedTypes)
                    ||
                    (needSetCombinedFileType && remoteFileInfo.combineTypeIsContain(mSelectedTypes))) {
                // Files whose combined type matches the selected types are added as well.
                result.add(remoteFileInfo);
            }
        }

        Collections.sort(result);

        filterResults.put(key, result);
        return result;
    }

    /**
     * Filters this channel's alarm files by the selection, sorts them, then merges same-name
     * entries whose start lies within the previous kept entry, both ends inclusive. Example: "a"
     * 10:00-10:02 type 1 and "a" 10:01-10:04 type 4 become one copy 10:00-10:04 with type 5.
     */
    public List<RemoteFileInfo> getAlarmFilesOfTypes(Channel channel, boolean needSetCombinedFileType) {
        if (channel == null) {
            return new ArrayList<>();
        }

        boolean contain = false;
        for (SearchEntry searchEntry : mEntries) {
            if (searchEntry.channel != null && channel.equals(searchEntry.channel)) {
                contain = true;
                break;
            }
        }

        if (!contain) {
            return new ArrayList<>();
        }

        String key = "c_" + channel.getChannelId() + "_t_" + mSelectedTypes + "_alarm_files";
        Map<String, List<RemoteFileInfo>> filterResults = mFilterResults;
        List<RemoteFileInfo> filterResult = filterResults.get(key);
        if (filterResult != null) {
            return filterResult;
        }

        // Filter the original data according to the selected alarm types.
        List<RemoteFileInfo> remoteFileInfoList = channel.getAlarmFiles();
        ArrayList<RemoteFileInfo> filterList = new ArrayList<>();
        for (RemoteFileInfo fileInfo : remoteFileInfoList) {
            if (fileInfo.fileTypeIsContain(mSelectedTypes)
                    ||
                    (needSetCombinedFileType && fileInfo.combineTypeIsContain(mSelectedTypes))) {
                // Files whose combined type matches the selected types are added as well.

                filterList.add(fileInfo);
            }
        }

        // Merge alarm files of the same name whose start time lies within the previous file.
        Collections.sort(filterList);
        ArrayList<RemoteFileInfo> conjunctionList = new ArrayList<>();
        RemoteFileInfo lastTheSameNameAlarmInfo = null;
        for (RemoteFileInfo fileInfo : filterList) {
            boolean isConjuction = 0 < conjunctionList.size()
                    && TextUtils.equals(conjunctionList.get(conjunctionList.size() - 1).getFileName()
                    , fileInfo.getFileName())
                    && 0 <= fileInfo.getFileStartTime().compareTo(conjunctionList.get(conjunctionList.size() - 1).getFileStartTime())
                    && 0 >= fileInfo.getFileStartTime().compareTo(conjunctionList.get(conjunctionList.size() - 1).getFileEndTime());
            if (isConjuction) {
                // Conjunction occurred, combine the same time and same name alarm.
                lastTheSameNameAlarmInfo = conjunctionList.get(conjunctionList.size() - 1);
                int combinedFileTypes = lastTheSameNameAlarmInfo.getFileType() | fileInfo.getFileType();
                lastTheSameNameAlarmInfo.setFileType(combinedFileTypes);
                Calendar endTime = (lastTheSameNameAlarmInfo.getFileEndTime().compareTo(fileInfo.getFileEndTime()) > 0) ? lastTheSameNameAlarmInfo.getFileEndTime() : fileInfo.getFileEndTime();
                lastTheSameNameAlarmInfo.setFileEndTime(endTime);
            } else {
                // Copies are kept, so merging changes only the copies and never the channel's own
                // file objects.
                conjunctionList.add(new RemoteFileInfo(fileInfo));
            }
        }

        filterResults.put(key, conjunctionList);
        return conjunctionList;
    }


    @Override
    public List<RemoteFileInfo> getPlayingFilesForChannel(Channel channel) {
        if (channel == null) {
            return new ArrayList<>();
        }

        List<Channel> channels = getChannels();
        if (channels.isEmpty()) {
            return new ArrayList<>();
        }

        boolean needSetCombinedFileType;

        // With several channels, files matching by their combined type are included too.
        needSetCombinedFileType = channels.size() > 1;

        // Alarm lists are used only when a specific type set, not BC_ALARM_IN_ALL, is selected and
        // this channel has alarm files; otherwise the record files are used.
        boolean isAllTypes = (mSelectedTypes == ALARM_DEF.BC_ALARM_IN_ALL);
        boolean isAlrm = (channel.getAlarmFiles().size() > 0);

        boolean isShowAlarm = (!isAllTypes && isAlrm);

        return isShowAlarm? getAlarmFilesOfTypes(channel, needSetCombinedFileType)
                : getCommonFilesOfTypes(channel, needSetCombinedFileType);
    }

    @Override
    public List<RemoteFileInfo> getShowingFiles() {
        // Makes the same choice across all channels: alarm lists only when the selection is not
        // BC_ALARM_IN_ALL and some channel has alarm files.
        boolean isAllTypes = (mSelectedTypes == ALARM_DEF.BC_ALARM_IN_ALL);
        boolean isAlrm = (getAllAlarmFiles().size() > 0);

        boolean isShowAlarm = (!isAllTypes && isAlrm);


        return isShowAlarm ? getAlarmFilesOfTypes() : getCommonFilesOfTypes();
    }


    /**
     * Combines the files of all channels: files whose start time lies within a previous
     * file are merged into it, then only files of the selected types are kept.
     */
    private List<RemoteFileInfo> getCombinedCommonFilesOfTypes() {

        // Binocular mode uses pairwise combining instead, under the same memo key as below.
        if (mBinocularMode) {
            return getBinocularCombinedFilesOfTypes();
        }

        String key = "combined_t_" + mSelectedTypes + "_common_files";

        Map<String, List<RemoteFileInfo>> filterResults = mFilterResults;
        List<RemoteFileInfo> filterResult = filterResults.get(key);
        if (filterResult != null) {
            return filterResult;
        }


        List<RemoteFileInfo> list = new ArrayList<>();
        for (SearchEntry entry : mEntries) {
            Channel channel = entry.channel;
            if (channel == null) {
                continue;
            }

            list.addAll(channel.getRemoteFiles());
        }

        Collections.sort(list);

        ArrayList<RemoteFileInfo> combinedFiles = new ArrayList<>();

        ArrayList<RemoteFileInfo> conjunctionFiles = new ArrayList<>();
        RemoteFileInfo preRemoteFileInfo = null;
        // After sorting, each file is compared only with the last combined entry; it overlaps when
        // it starts at or after that entry's start and strictly before its end, so a file starting
        // exactly at the end stays separate. Example: A 10:00-10:05 type 1 and B 10:03-10:08 type
        // 2 give a combined copy 10:00-10:08 with type 3, and A and B both get combined type 3.
        for (RemoteFileInfo remoteFileInfo : list) {
            boolean isConjuction = false;
            if (0 < combinedFiles.size()) {
                preRemoteFileInfo = combinedFiles.get(combinedFiles.size() - 1);
                isConjuction = 0 <= remoteFileInfo.getFileStartTime().compareTo(preRemoteFileInfo.getFileStartTime())
                        && 0 > remoteFileInfo.getFileStartTime().compareTo(preRemoteFileInfo.getFileEndTime());
            }

            if (isConjuction) {
                // Combine the files that start time between the already exist file's start time
                // and end time, and store all them to conjunctionFiles.
                int combinedFileTypes = preRemoteFileInfo.getFileType() | remoteFileInfo.getFileType();
                preRemoteFileInfo.setFileType(combinedFileTypes);
                Calendar endTime = (preRemoteFileInfo.getFileEndTime().compareTo(remoteFileInfo.getFileEndTime()) > 0) ? preRemoteFileInfo.getFileEndTime() : remoteFileInfo.getFileEndTime();
                preRemoteFileInfo.setFileEndTime(endTime);

                conjunctionFiles.add(remoteFileInfo);

                // Should also update the conjunctionFileType of other already exist conjunct files.
                for (RemoteFileInfo fileInfo : conjunctionFiles) {
                    fileInfo.setCombinedFileType(preRemoteFileInfo.getFileType());
                }
            } else {
                // conjunctionFiles holds the original objects of the current group, starting with
                // its first file, so each later merge stamps the group's combined type on every
                // member; combinedFiles holds only copies.
                conjunctionFiles.clear();
                conjunctionFiles.add(remoteFileInfo);
                combinedFiles.add(new RemoteFileInfo(remoteFileInfo));
            }
        }


        // Select files meet the selected alarm types.
        ArrayList<RemoteFileInfo> selectedFiles = new ArrayList<>();
        for (RemoteFileInfo fileInfo : combinedFiles) {
            // Filtering comes after merging, so a merged entry is kept when any type of its
            // members was selected.
            if ((mSelectedTypes & fileInfo.getFileType()) != 0) {
                selectedFiles.add(fileInfo);
            }
        }

        filterResults.put(key, selectedFiles);

        return selectedFiles;
    }

    /**
     * Unlike the record-file variant, this filters each channel's alarm files before merging, and
     * its overlap test also accepts a start equal to the previous end.
     */
    private List<RemoteFileInfo> getCombinedAlarmFilesOfTypes() {
        String key = "combined_t_" + mSelectedTypes + "_alarm_files";
        Map<String, List<RemoteFileInfo>> filterResults = mFilterResults;
        List<RemoteFileInfo> filterResult = filterResults.get(key);
        if (filterResult != null) {
            return filterResult;
        }

        ArrayList<RemoteFileInfo> filteredAlarmFileInfos = new ArrayList<>();
        for (SearchEntry entry : mEntries) {
            Channel channel = entry.channel;
            if (channel == null) {
                continue;
            }

            List<RemoteFileInfo> alarmFileInfos = channel.getAlarmFiles();
            ArrayList<RemoteFileInfo> filterFileInfos = new ArrayList<>();
            // Filter the orgin data according to the alarm type selected.
            for (RemoteFileInfo fileInfo : alarmFileInfos) {
                if ((mSelectedTypes & fileInfo.getFileType()) != 0) {
                    filterFileInfos.add(fileInfo);
                }
            }

            filteredAlarmFileInfos.addAll(filterFileInfos);
        }

        Collections.sort(filteredAlarmFileInfos);

        // Combined files are all files except the conjunction files.
        ArrayList<RemoteFileInfo> combinedFiles = new ArrayList<>();

        ArrayList<RemoteFileInfo> conjunctionFiles = new ArrayList<>();
        RemoteFileInfo preRemoteFileInfo = null;
        for (RemoteFileInfo remoteFileInfo : filteredAlarmFileInfos) {
            boolean isConjuction = false;
            if (0 < combinedFiles.size()) {
                preRemoteFileInfo = combinedFiles.get(combinedFiles.size() - 1);
                isConjuction = 0 <= remoteFileInfo.getFileStartTime().compareTo(preRemoteFileInfo.getFileStartTime())
                        && 0 >= remoteFileInfo.getFileStartTime().compareTo(preRemoteFileInfo.getFileEndTime());
            }

            if (isConjuction) {
                // Combine the files that start time between the already exist file's start time
                // and end time, and store all them to conjunctionFiles.
                int combinedFileTypes = preRemoteFileInfo.getFileType() | remoteFileInfo.getFileType();
                preRemoteFileInfo.setFileType(combinedFileTypes);
                Calendar endTime = (preRemoteFileInfo.getFileEndTime().compareTo(remoteFileInfo.getFileEndTime()) > 0) ? preRemoteFileInfo.getFileEndTime() : remoteFileInfo.getFileEndTime();
                preRemoteFileInfo.setFileEndTime(endTime);

                conjunctionFiles.add(remoteFileInfo);

                // Should also update the conjunctionFileType of other already exist conjunct files.
                for (RemoteFileInfo fileInfo : conjunctionFiles) {
                    fileInfo.setCombinedFileType(preRemoteFileInfo.getFileType());
                }
            } else {
                conjunctionFiles.clear();
                conjunctionFiles.add(remoteFileInfo);
                combinedFiles.add(new RemoteFileInfo(remoteFileInfo));
            }
        }

        filterResults.put(key, combinedFiles);
        return combinedFiles;
    }


    /**
     * Pairs the two channels' record files: each file of the first list is merged with its mutual
     * best-overlap partner in the second, and files without a partner are kept as copies. Needs
     * exactly two entries with non-null channels; otherwise it returns an empty list that is not
     * memoized.
     */
    private List<RemoteFileInfo> getBinocularCombinedFilesOfTypes() {
        if (mEntries.size() != 2) {
            return new ArrayList<>();
        }

        boolean resourceOk = true;
        for (SearchEntry entry : mEntries) {
            if (entry.channel == null) {
                resourceOk = false;
                break;
            }
        }

        if (!resourceOk) {
            return new ArrayList<>();
        }

        String key = "combined_t_" + mSelectedTypes + "_common_files";

        Map<String, List<RemoteFileInfo>> filterResults = mFilterResults;
        List<RemoteFileInfo> filterResult = filterResults.get(key);
        if (filterResult != null) {
            return filterResult;
        }


        // Copies of the channel lists are taken because the loop removes items from them.
        ArrayList<RemoteFileInfo> fileList1 = new ArrayList<>(mEntries.get(0).channel.getRemoteFiles());
        ArrayList<RemoteFileInfo> fileList2 = new ArrayList<>(mEntries.get(1).channel.getRemoteFiles());
        ArrayList<RemoteFileInfo> result = new ArrayList<>();


        Collections.sort(fileList1);
        Collections.sort(fileList2);

        while (fileList1.size() > 0 && fileList2.size() > 0) {
            RemoteFileInfo file1 = fileList1.get(0);
            RemoteFileInfo file2 = getTheMostSuitableFileInListForFile(fileList2, file1);

            // A pair is formed only when file2 is file1's largest overlap in fileList2 and file1
            // is in turn file2's largest overlap in fileList1.
            if (null == file2 || file1 != getTheMostSuitableFileInListForFile(fileList1, file2)) {
                //no suitable combine file
                result.add(new RemoteFileInfo(file1));
                fileList1.remove(0);
                continue;
            }

            //1.save files not suitable in fileList2
            int count = fileList2.indexOf(file2);
            for (int i = 0; i < count; i++) {
                result.add(new RemoteFileInfo(fileList2.get(i)));
            }

            //2.combine file1 and file2
            RemoteFileInfo combineFile = new RemoteFileInfo(file1);
            combineFile.setFileType(file1.getFileType() | file2.getFileType());


            // If the difference between two start time is larger than 1s, use the older start time.
            // If file1 starts up to 1s after file2, use the start time of file1.
            // If file2 start time is after start time of file1 less than 1s, use the start time of
            // file2.
            long startDistance = (file1.getFileStartTime().getTimeInMillis() - file2.getFileStartTime().getTimeInMillis());
            if (startDistance > 1000) {
                combineFile.setFileStartTime(file2.getFileStartTime());
            } else if (startDistance >= 0) {
                combineFile.setFileStartTime(file1.getFileStartTime());
            } else if (startDistance >= -1000) {
                combineFile.setFileStartTime(file2.getFileStartTime());
            } else {
                combineFile.setFileStartTime(file1.getFileStartTime());
            }

            // End times mirror start times: within 1000 ms the earlier end is used, otherwise the
            // later one. Example: file1 ends at 10:05:00.500 and file2 at 10:05:00.000, so
            // endDistance is 500 and file2's end is used.
            long endDistance = (file1.getFileEndTime().getTimeInMillis() - file2.getFileEndTime().getTimeInMillis());
            if (endDistance > 1000) {
                combineFile.setFileEndTime(file1.getFileEndTime());
            } else if (endDistance >= 0) {
                combineFile.setFileEndTime(file2.getFileEndTime());
            } else if (endDistance >= -1000) {
                combineFile.setFileEndTime(file1.getFileEndTime());
            } else {
                combineFile.setFileEndTime(file2.getFileEndTime());
            }

            result.add(combineFile);


            // The original objects are stamped with the combined type so getCommonFilesOfTypes
            // with needSetCombinedFileType also matches them.
            file1.setCombinedFileType(combineFile.getFileType());
            file2.setCombinedFileType(combineFile.getFileType());

            //3.remove files in fileList2
            for (int i = 0; i <= count; i++) {
                fileList2.remove(0);
            }

            //4.remove file1
            fileList1.remove(0);
        }

        //if file in fileList1 are more than in fileList2, add it to result
        for (int i = 0; i < fileList1.size(); i++) {
            RemoteFileInfo file = fileList1.get(i);
            result.add(new RemoteFileInfo(file));
        }

        //if file in fileList2 are more than in fileList1, add it to result
        for (int i = 0; i < fileList2.size(); i++) {
            RemoteFileInfo file = fileList2.get(i);
            result.add(new RemoteFileInfo(file));
        }

        // The same type filter is applied after pairing, so a combined file stays when either
        // side's type was selected.
        List<RemoteFileInfo> selectedFiles = new ArrayList<>();
        for (RemoteFileInfo file : result) {
            if ((mSelectedTypes & file.getFileType()) != 0) {
                selectedFiles.add(file);
            }
        }

        filterResults.put(key, selectedFiles);
        return selectedFiles;
    }

    /**
     * Returns the file in fileInfos with the longest overlap with fileInfo; the early break
     * assumes fileInfos is in start order. Ties keep the earlier file, and a zero-length overlap
     * never qualifies, so touching files give null. Example: for fileInfo 10:00-10:10, candidates
     * 09:55-10:02 (2 min) and 10:03-10:20 (7 min) give the second.
     */
    private RemoteFileInfo getTheMostSuitableFileInListForFile(List<RemoteFileInfo> fileInfos, RemoteFileInfo fileInfo) {
        RemoteFileInfo suitableFile = null;
        long suitableDuration = 0;
        for (RemoteFileInfo file : fileInfos) {
            if (fileInfo.getFileEndTime().before(file.getFileStartTime())) {
                break;
            }

            if (fileInfo.getFileStartTime().after(file.getFileEndTime())) {
                continue;
            }

            long start = Math.max(file.getFileStartTime().getTimeInMillis(), fileInfo.getFileStartTime().getTimeInMillis());
            long end = Math.min(file.getFileEndTime().getTimeInMillis(), fileInfo.getFileEndTime().getTimeInMillis());
            long duration = end - start;
            if (duration > suitableDuration) {
                suitableFile = file;
                suitableDuration = duration;
            }
        }

        return suitableFile;
    }


    /**
     * Construct the start time by the selected time, 00:00:00.
     *
     */
    private Calendar constructStartTime(Calendar selectedTime) {
        Calendar startTime = Calendar.getInstance();
        startTime.set(selectedTime.get(Calendar.YEAR),
                selectedTime.get(Calendar.MONTH),
                selectedTime.get(Calendar.DAY_OF_MONTH),
                0,
                0,
                0);
        return startTime;
    }

    /**
     * Construct the end time by the selected time, 23:59:59.
     *
     */
    private Calendar constructEndTime(Calendar selectedTime) {
        Calendar endTime = Calendar.getInstance();
        endTime.set(selectedTime.get(Calendar.YEAR),
                selectedTime.get(Calendar.MONTH),
                selectedTime.get(Calendar.DAY_OF_MONTH),
                23,
                59,
                59);
        return endTime;
    }


    /**
     * Unsubscribes the callbacks and drops all entries, so later searches and getters find no
     * channels.
     */
    public void onPlaybackDestroy() {
        removeSearchObservers();
        mEntries.clear();
    }

}
