package com.android.bc.remoteConfig;

import java.util.ArrayList;

/**
 * One day of a week schedule split into sections of equal state. timeList holds the hour (counted
 * over the whole week) at which each section starts, plus one closing hour; scheduleState holds
 * the packed state of each section.
 */
public class RemoteScheduleForDayBean {
    private final ArrayList<Integer> mTimeList = new ArrayList<>();
    private final ArrayList<Integer> mScheduleState = new ArrayList<>();

    public ArrayList<Integer> getTimeList() {
        return mTimeList;
    }

    public ArrayList<Integer> getScheduleState() {
        return mScheduleState;
    }

    /**
     * Two days are equal when their sections start at the same hours of the day and have the same
     * states, whichever days of the week they are.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RemoteScheduleForDayBean)) {
            return false;
        }
        RemoteScheduleForDayBean other = (RemoteScheduleForDayBean) obj;
        if (mTimeList.size() != other.mTimeList.size() || !mScheduleState.equals(other.mScheduleState)) {
            return false;
        }
        for (int i = 0; i < mTimeList.size(); i++) {
            if (mTimeList.get(i) % 24 != other.mTimeList.get(i) % 24) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = mScheduleState.hashCode();
        for (Integer time : mTimeList) {
            hash = 31 * hash + time % 24;
        }
        return hash;
    }
}
