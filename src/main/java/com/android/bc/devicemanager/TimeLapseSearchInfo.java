/*
 * Holds the state of one time-lapse file search: a status, the remote files found, and the start
 * and end of the searched range. The status field and its accessors use PlaybackSearchInfo's enum,
 * not the nested SEARCH_STATUS declared here. The search sequence is static, so all instances
 * share one value.
 */
package com.android.bc.devicemanager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class TimeLapseSearchInfo {
    private PlaybackSearchInfo.SEARCH_STATUS mStatus;
    private List<TimeLapseFileInfo> mRemoteFiles;
    /**
     * Static, so a value set through setSearchSequence is seen by every instance.
     */
    private static int mSearchSequence;
    private Calendar mStartCalendar;
    private Calendar mEndCalendar;

    public PlaybackSearchInfo.SEARCH_STATUS getStatus() {
        return mStatus;
    }

    public void setStatus(PlaybackSearchInfo.SEARCH_STATUS mStatus) {
        this.mStatus = mStatus;
    }

    public static int getSearchSequence() {
        return mSearchSequence;
    }

    public static void setSearchSequence(int mSearchSequence) {
        TimeLapseSearchInfo.mSearchSequence = mSearchSequence;
    }

    public Calendar getStartCalendar() {
        return mStartCalendar;
    }

    public void setStartCalendar(Calendar mStartCalendar) {
        this.mStartCalendar = mStartCalendar;
    }

    public Calendar getEndCalendar() {
        return mEndCalendar;
    }

    public void setEndCalendar(Calendar mEndCalendar) {
        this.mEndCalendar = mEndCalendar;
    }

    public List<TimeLapseFileInfo> getRemoteFiles() {
        return mRemoteFiles;
    }

    public void setRemoteFiles(List<TimeLapseFileInfo> mRemoteFiles) {
        this.mRemoteFiles = mRemoteFiles;
    }

    public enum SEARCH_STATUS {
        NO_FILE,
        SEARCHING,
        FAILED,
        SUCCEED
    }

    public TimeLapseSearchInfo() {
        mStatus = PlaybackSearchInfo.SEARCH_STATUS.NO_FILE;
        // Synchronized wrapper, so single calls from different threads are serialized; iterating
        // still needs a lock on the list.
        mRemoteFiles = Collections.synchronizedList(new ArrayList());
        // Both ends start at the creation time, so the range is empty until the setters change it.
        mStartCalendar = Calendar.getInstance();
        mEndCalendar = Calendar.getInstance();
    }
}
