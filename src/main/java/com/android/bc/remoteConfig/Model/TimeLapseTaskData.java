package com.android.bc.remoteConfig.Model;

import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.remoteConfig.aidl.FileInfo;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * One time-lapse task found on a channel's storage: its id, its property ("v1_<start seconds>_<name>"),
 * its state, the days that hold its files and, once searched, the files themselves and a picture
 * to show for it.
 */
public class TimeLapseTaskData {
    // TimeLapse.type of a task that makes a video; any other type takes photos.
    public static final int TYPE_VIDEO = 1;

    private final String mId;
    private final String mProperty;
    private final int mStatus;
    private int mType = -1;
    private final ArrayList<CalenderInfo> mCalenderInfoList = new ArrayList<>();
    // The files of a whole-task search (the videos).
    private final ArrayList<FileInfo> mFileInfoList = new ArrayList<>();
    private String mThumbnailImagePath;
    private YUVFrameData mVideoCoverYUV;

    /**
     * One day that holds files of the task. Month is 0-based, as in Calendar. The file list has one
     * slot per file of the day (null until that file was searched), made when the photo search of
     * the day is opened.
     */
    public static class CalenderInfo {
        private final int mYear;
        private final int mMonth;
        private final int mDay;
        private ArrayList<FileInfo> mFileInfoList;
        private int mFileTotalSize;

        public CalenderInfo(int year, int month, int day) {
            mYear = year;
            mMonth = month;
            mDay = day;
        }

        public int getYear() {
            return mYear;
        }

        public int getMonth() {
            return mMonth;
        }

        public int getDay() {
            return mDay;
        }

        public Calendar getCalendar() {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(mYear, mMonth, mDay, 0, 0, 0);
            return calendar;
        }

        public ArrayList<FileInfo> getFileInfoList() {
            return mFileInfoList;
        }

        public void setFileInfoList(ArrayList<FileInfo> fileInfoList) {
            mFileInfoList = fileInfoList;
        }

        public int getFileTotalSize() {
            return mFileTotalSize;
        }

        public void setFileTotalSize(int fileTotalSize) {
            mFileTotalSize = fileTotalSize;
        }
    }

    public TimeLapseTaskData(String id, String property, int status) {
        mId = id;
        mProperty = property == null ? "" : property;
        mStatus = status;
    }

    public String getId() {
        return mId;
    }

    public String getProperty() {
        return mProperty;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setType(int type) {
        mType = type;
    }

    public boolean isVideoType() {
        return mType == TYPE_VIDEO;
    }

    public ArrayList<CalenderInfo> getCalenderInfoList() {
        return mCalenderInfoList;
    }

    public void addDateInfo(CalenderInfo calenderInfo) {
        mCalenderInfoList.add(calenderInfo);
    }

    public void clearDateInfo() {
        mCalenderInfoList.clear();
    }

    public ArrayList<FileInfo> getFileInfoList() {
        return mFileInfoList;
    }

    /**
     * The start time written into the property ("v1_<seconds>_<name>"), in milliseconds; 0 when
     * the property holds none.
     */
    public long getStartTimeMillisFormProperty() {
        String[] parts = mProperty.split("_");
        if (parts.length < 2) {
            return 0;
        }
        try {
            return Long.parseLong(parts[1]) * 1000L;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The start time for display: the date only, or date and time.
     */
    public String getStartTimeFormProperty(boolean isDateOnly) {
        long millis = getStartTimeMillisFormProperty();
        if (millis <= 0) {
            return "";
        }
        DateFormat format = isDateOnly ? DateFormat.getDateInstance(DateFormat.MEDIUM)
                : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        return format.format(new Date(millis));
    }

    public String getThumbnailImagePath() {
        return mThumbnailImagePath;
    }

    public void setThumbnailImagePath(String thumbnailImagePath) {
        mThumbnailImagePath = thumbnailImagePath;
    }

    public YUVFrameData getVideoCoverYUV() {
        return mVideoCoverYUV;
    }

    public void setVideoCoverYUV(YUVFrameData videoCoverYUV) {
        mVideoCoverYUV = videoCoverYUV;
    }
}
