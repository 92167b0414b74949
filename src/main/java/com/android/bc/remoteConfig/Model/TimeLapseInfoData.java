package com.android.bc.remoteConfig.Model;

import java.util.ArrayList;

/**
 * A channel's time-lapse search state: the tasks found on its storage, the task and the day the
 * album pages are showing, and the handle of the open photo search (-1 when none is open).
 */
public class TimeLapseInfoData {
    private ArrayList<TimeLapseTaskData> mTimeLapseTaskDataList = new ArrayList<>();
    private TimeLapseTaskData mCurrentTimeLapseTask;
    private TimeLapseTaskData.CalenderInfo mCurrentCalenderInfo;
    private int mSearchHandle = -1;

    public ArrayList<TimeLapseTaskData> getTimeLapseTaskDataList() {
        return mTimeLapseTaskDataList;
    }

    public void setTimeLapseTaskDataList(ArrayList<TimeLapseTaskData> timeLapseTaskDataList) {
        mTimeLapseTaskDataList = timeLapseTaskDataList == null ? new ArrayList<>() : timeLapseTaskDataList;
    }

    public TimeLapseTaskData getCurrentTimeLapseTask() {
        return mCurrentTimeLapseTask;
    }

    public void setCurrentLapseTask(TimeLapseTaskData currentTimeLapseTask) {
        mCurrentTimeLapseTask = currentTimeLapseTask;
    }

    public TimeLapseTaskData.CalenderInfo getCurrentCalenderInfo() {
        return mCurrentCalenderInfo;
    }

    public void setCurrentCalenderInfo(TimeLapseTaskData.CalenderInfo currentCalenderInfo) {
        mCurrentCalenderInfo = currentCalenderInfo;
    }

    public int getSearchHandle() {
        return mSearchHandle;
    }

    public void setSearchHandle(int searchHandle) {
        mSearchHandle = searchHandle;
    }
}
