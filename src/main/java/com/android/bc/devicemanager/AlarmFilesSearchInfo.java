/*
 * Holds the status and found files of an alarm file search, plus a search sequence number.
 * refreshAlarmSearchSequence takes the next number from a static seed shared by all instances, so
 * successive searches get distinct numbers. Files are collected in a synchronized list and handed
 * out as copies. setStatus and clear are independent: neither resets what the other controls.
 */
package com.android.bc.devicemanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlarmFilesSearchInfo {

    private static int mAlarmSearchSequenceSeed;

    private SEARCH_STATUS mStatus = SEARCH_STATUS.NO_FILE;

    public enum SEARCH_STATUS {
        /**
         * 没有进行过搜索
         */
        NO_FILE,
        /**
         * 正在搜索
         */
        SEARCHING,
        /**
         * 搜索失败
         */
        FAILED,
        /**
         * 搜索成功
         */
        SUCCEED;
    }

    private int mAlarmSearchSequence = 0;

    private List<RemoteFileInfo> mRemoteAlarmFiles = Collections
            .synchronizedList(new ArrayList<RemoteFileInfo>());

    public int refreshAlarmSearchSequence() {
        // Wraps to 0 when the seed reaches Integer.MAX_VALUE - 1, so numbers run 1 through
        // MAX_VALUE - 1, then 0, then 1 again.
        mAlarmSearchSequenceSeed = (mAlarmSearchSequenceSeed + 1) % Integer.MAX_VALUE;
        mAlarmSearchSequence = mAlarmSearchSequenceSeed;

        return mAlarmSearchSequence;
    }

    public int getAlarmSearchSequence() {
        return mAlarmSearchSequence;
    }

    public SEARCH_STATUS getStatus() {
        return mStatus;
    }

    /**
     * Returns a snapshot copy, so callers can iterate while other threads keep adding files.
     */
    public List<RemoteFileInfo> getFiles() {
        if (mRemoteAlarmFiles == null) {
            return new ArrayList<>();
        } else {
            return new ArrayList<>(mRemoteAlarmFiles);
        }
    }

    public void setStatus(SEARCH_STATUS status) {
        mStatus = status;
    }

    public void addRemoteAlarmFile(RemoteFileInfo remoteAlarmFile) {
        mRemoteAlarmFiles.add(remoteAlarmFile);
    }

    public void clear() {
        mRemoteAlarmFiles.clear();
    }

}
