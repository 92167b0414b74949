package com.android.bc.devicemanager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Which days of a searched month hold records on one channel: entry i of the record file types is
 * day i + 1 of the month of the start time, and a type above 0 marks a day with records.
 */
public class ChannelRecordFileDayInfo {
    private final Calendar mStartTime;
    private final ArrayList<Integer> mRecordFileTypes = new ArrayList<>();

    public ChannelRecordFileDayInfo(Calendar startTime, int[] recordFileTypes) {
        mStartTime = (Calendar) startTime.clone();
        if (recordFileTypes != null) {
            for (int type : recordFileTypes) {
                mRecordFileTypes.add(type);
            }
        }
    }

    public Calendar getStartTime() {
        return mStartTime;
    }

    public ArrayList<Integer> getRecordFileTypes() {
        return mRecordFileTypes;
    }
}
