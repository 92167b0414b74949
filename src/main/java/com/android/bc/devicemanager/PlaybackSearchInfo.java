/*
 * Holds the outcome of a recording search for one day of one channel: status, start and end time,
 * stream type, and the found files kept sorted by start time. A successful, non-empty result can
 * be copied into GlobalAppManager's cache under a key built from device, channel, playback stream
 * selection, year and day of year. clearCache removes an entry under the same key. Search sequence
 * numbers come from one static seed shared by every instance. Plain sequences stay below 1024, and
 * append sequences are the plain value plus 1024.
 */
package com.android.bc.devicemanager;

import com.android.bc.global.GlobalAppManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * @Description: 用于保存指定日期录像通道搜索信息的类
 * 
 */
public class PlaybackSearchInfo implements Cloneable, Serializable {
    /**
     * The only status this class sets itself is CACHE, on the copy made by cache(). Every other
     * status is set by callers through setStatus.
     */
    public enum SEARCH_STATUS {
        NO_FILE, SEARCHING, FAILED, HALF, SUCCEED, CACHE
    }

    private static final String TAG = "PlaybackFilesSearchInfo";

    private SEARCH_STATUS mStatus = SEARCH_STATUS.NO_FILE;
    private int mSearchSequence = 0;
    /**
     * Shared by all instances, so refreshes on two different infos still produce different
     * numbers.
     */
    private static int mSearchSequenceSeed = 0;
    /**
     * Readers in this class iterate over copies of the list rather than over the list itself.
     */
    private List<RemoteFileInfo> mRemoteFiles = Collections.synchronizedList(new ArrayList<RemoteFileInfo>());
    private Calendar mStartCalendar = Calendar.getInstance();
    private Calendar mEndCalendar = Calendar.getInstance();
    private int mStreamType;


    @Override
    public Object clone() {
        PlaybackSearchInfo o = null;
        try {
            o = (PlaybackSearchInfo) super.clone();
            o.mStartCalendar = (Calendar)mStartCalendar.clone();
            o.mEndCalendar = (Calendar)mEndCalendar.clone();

            o.mRemoteFiles = Collections.synchronizedList(new ArrayList<RemoteFileInfo>());
            o.mRemoteFiles.addAll(this.mRemoteFiles);

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    public static void clearCache(Device device, Channel channel,Calendar calendar) {
        String cachKey = getCacheKey(device, channel,calendar);
        GlobalAppManager.getInstance().removeCacheByKey(cachKey);
    }

    /**
     * Only a SUCCEED search with at least one file is cached. In any other case an existing entry
     * under the same key is left in place. The key is built from mStartCalendar.
     */
    public void cache(Device device, Channel channel){
        String cachKey = getCacheKey(device, channel,mStartCalendar);

        PlaybackSearchInfo info = null;
        if(this.mStatus == SEARCH_STATUS.SUCCEED && this.mRemoteFiles.size()>0){
            info = new PlaybackSearchInfo();
            Calendar startCalendar = Calendar.getInstance();
            Calendar endCalendar = Calendar.getInstance();
            // The copy gets its own calendars, and its file list is a plain ArrayList snapshot
            // rather than a synchronized one.
            startCalendar.setTime(mStartCalendar.getTime());
            endCalendar.setTime(mEndCalendar.getTime());
            info.setStartCalendar(startCalendar);
            info.setStreamType(this.getStreamType());
            info.setEndCalendar(endCalendar);
            info.setStatus(SEARCH_STATUS.CACHE);
            info.mRemoteFiles = new ArrayList<>(this.mRemoteFiles);
        }

        if(info!=null){
            GlobalAppManager.getInstance().putCacheByKey(cachKey, info);
        }
    }

    public static String getCacheKey(Device device, Channel channel,Calendar calendar){
        // The key uses the channel's current playback stream selection, not mStreamType. It keeps
        // only the year and day of year, so every time on the same day maps to one key. For
        // example, device 3, channel 0, selection 1 and day 33 give "3_0_1_<year>_33".
        String s = device.getDeviceId() + "_"
                + channel.getChannelId()+ "_"
                + channel.getPlaybackStreamSel() + "_"
                + calendar.get(Calendar.YEAR) + "_"
                + calendar.get(Calendar.DAY_OF_YEAR);
        return s;
    }

    public void clearFiles() {
        // A new list is assigned rather than clearing the old one, so a clone that copied the old
        // reference is unaffected.
        mRemoteFiles = Collections.synchronizedList(new ArrayList<RemoteFileInfo>());
    }

    public void addRemoteFile(RemoteFileInfo remoteFileInfo) {
        // The list is re-sorted after every add, using RemoteFileInfo.compareTo. It therefore
        // stays ordered by file start time.
        mRemoteFiles.add(remoteFileInfo);
        Collections.sort(mRemoteFiles);
    }

    public List<RemoteFileInfo> getRemoteFiles() {
        // Returns a snapshot, so callers can change it without touching this info.
        return new ArrayList<>(mRemoteFiles);
    }

    public int getFilesNumber() {
        return mRemoteFiles.size();
    }

    public boolean isAllAlarmFile() {
        // Returns true when no file carries the BC_ALARM_IN_TIMING bit, which includes an empty
        // list.
        for (RemoteFileInfo remoteFileInfo : new ArrayList<>(mRemoteFiles)) {
            if (remoteFileInfo.fileTypeIsContain(ALARM_DEF.BC_ALARM_IN_TIMING)) {
                return false;
            }
        }
        return true;
    }

    // sequence wraps around within 0~1023
    public void refreshSearchSequence() {
        // For example, a seed of 1023 wraps to 0.
        mSearchSequenceSeed = (mSearchSequenceSeed + 1) % 1024;
        mSearchSequence = mSearchSequenceSeed;
    }

    public int getSearchAppendSequence() {
        // The shared seed advances first. With a seed of 5 this returns 1030, while
        // getSearchSequence then returns 6.
        refreshSearchSequence();
        return mSearchSequence + 1024;
    }

    public int getSearchSequence() {
        return mSearchSequence;
    }

    public Calendar getStartCalendar() {
        // The live calendar is returned, so a change made by the caller alters this info.
        return mStartCalendar;
    }

    public void setStartCalendar(Calendar startCalendar) {
        // Only the time is copied into the existing calendar, so the caller's calendar object is
        // not retained.
        mStartCalendar.setTime(startCalendar.getTime());
    }

    public Calendar getEndCalendar() {
        return mEndCalendar;
    }

    public void setEndCalendar(Calendar endCalendar) {
        mEndCalendar.setTime(endCalendar.getTime());
    }

    public int getStreamType() {
        return mStreamType;
    }

    public void setStreamType(int streamType) {
        mStreamType = streamType;
    }

    public boolean isSearching() {
        return SEARCH_STATUS.SEARCHING == mStatus;
    }

    public SEARCH_STATUS getStatus() {
        return mStatus;
    }

    public void setStatus(SEARCH_STATUS status) {
        mStatus = status;
    }

    // append sequences are 1024 and above, plain sequences are below 1024
    public static boolean getIsAppendSequence(int searchSequence) {
        if (searchSequence >= 1024) {
            return true;
        }
        return false;
    }
}
