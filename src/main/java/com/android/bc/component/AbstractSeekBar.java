/*
 * Base timeline seek view that turns a horizontal touch position into seconds from the start of a
 * reference day. It clamps that time to the loaded recordings and converts it back into a
 * Calendar. A touch changes mCurrentTimeInSeconds, then updateCurrentTimeDate, the subclass's
 * calculateValues and invalidate run in that order. setFilesInfo supplies mDateToSet, which every
 * conversion needs. mCurrentDate is only assigned in setCurrentTime, so that must run before the
 * first touch update. The file lookups compare mCurrentDate with each file's start and end times.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.android.bc.devicemanager.RemoteFileInfo;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public abstract class AbstractSeekBar extends FrameLayout implements TimeSeeker {
    /**
     * Starts at the lowest float, so the first clamp in updateCurrentTimeDate raises it to the
     * lower bound of the allowed range.
     */
    protected float mCurrentTimeInSeconds = -Float.MAX_VALUE;
    protected float mZoomFactor;
    /**
     * Pixels per hour, with one hour of offset: x equals (hours + 1) times this value.
     */
    float mHourMargin;
    private float mLastUnderX;
    private float downX = 0.0f;
    protected Calendar mDateToSet;
    protected Calendar mCurrentDate;
    protected List<? extends RemoteFileInfo> mFiles;
    private long downTime;
    protected boolean mLocked;
    protected int mTintColor = Color.BLACK;
    protected ColorCapture mColorCapture;

    public AbstractSeekBar(Context context) {
        super(context);
        init(null);
    }

    public AbstractSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AbstractSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    protected abstract void init(AttributeSet attrs);


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Set while a finger is down and cleared on lift.
                mLocked = true;
                downTime = System.currentTimeMillis();
                downX = event.getX();
                mLastUnderX = event.getX();
                super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                mLocked = false;
                // A short tap without movement jumps to the tapped time
                if (System.currentTimeMillis() - downTime < 300 && Math.abs(event.getX() - downX) < 10) {
                    // Inverse of getHourX. With mHourMargin 100 and a tap at x 300, (3 - 1) * 3600
                    // gives 7200 seconds, which is 02:00.
                    mCurrentTimeInSeconds = (((mLastUnderX / mHourMargin) - 1) * 3600);
                    updateCurrentTimeDate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                // Adds the drag distance as time. With mHourMargin 100, a 50 px move adds 1800
                // seconds.
                mCurrentTimeInSeconds += ((x - mLastUnderX) / (mHourMargin) * 60 * 60);
                mLastUnderX = x;
                updateCurrentTimeDate();
                break;
        }
        // Runs for every action, including cancel and other pointer events, so derived values
        // always follow the current time.
        calculateValues();
        invalidate();
        return true;
    }

    protected float getHourX(Calendar daySelected) {
        int diffDays = differentDays(mDateToSet, daySelected);
        // For 13:30 one day after mDateToSet, this gives (13.5 + 24 + 1) * mHourMargin.
        return ((daySelected.get(Calendar.HOUR_OF_DAY) + daySelected.get(Calendar.MINUTE) / 60f) + diffDays * 24 + 1) * mHourMargin;
    }

    protected abstract void calculateValues();

    protected void updateCurrentTimeDate() {
        if (mDateToSet == null) {
            return;
        }

        // With no files, the allowed range runs from one hour before the reference day to one hour
        // after its end.
        float firstRemoteTime = -60 * 60f;
        float lastRemoteTime = 60 * 60 * 25f;
        if (mFiles != null && mFiles.size() > 0) {
            // Relies on setFilesInfo having sorted mFiles, and pads the range by 10 minutes on
            // each side.
            firstRemoteTime = transformDateToSeconds(mFiles.get(0).getFileStartTime()) - 10 * 60;
            lastRemoteTime = transformDateToSeconds(mFiles.get(mFiles.size() - 1).getFileEndTime()) + 10 * 60;
        }

        mCurrentTimeInSeconds = mCurrentTimeInSeconds > lastRemoteTime ? lastRemoteTime : mCurrentTimeInSeconds;
        mCurrentTimeInSeconds = mCurrentTimeInSeconds < firstRemoteTime ? firstRemoteTime : mCurrentTimeInSeconds;

        // Negative times belong to the previous day
        float seconds = mCurrentTimeInSeconds;
        int day = mDateToSet.get(Calendar.DAY_OF_YEAR);
        // For -1800 seconds, this gives 84600 seconds on the previous day, which is 23:30.
        if (seconds < 0f){
            seconds = seconds + 60 * 60 * 24;
            day = day - 1;
        }

        int hour = (int) seconds / 3600;
        // Times of 86400 seconds or more roll into the next day.
        if (hour > 23) {
            hour -= 24;
            day++;
        }

        int minute = ((int) seconds % 3600) / 60;

        int second = (int) seconds % 60;

        // A lenient Calendar rolls day-of-year values of 0, or values past the year's end, into
        // the adjacent year.
        mCurrentDate.set(Calendar.YEAR, mDateToSet.get(Calendar.YEAR));
        mCurrentDate.set(Calendar.DAY_OF_YEAR, day);
        mCurrentDate.set(Calendar.HOUR_OF_DAY, hour);
        mCurrentDate.set(Calendar.MINUTE, minute);
        mCurrentDate.set(Calendar.SECOND, second);
    }

    public void setFilesInfo(List<? extends RemoteFileInfo> files, List<RemoteFileInfo> timelapseFiles, Calendar dateToSet) {
        // Cloned, so later changes by the caller do not move the reference day.
        mDateToSet = (Calendar) dateToSet.clone();
        mFiles = files;

        if (mFiles != null) {
            // Sorts the caller's list in place. The range bounds and getNextFileFileInfo use its
            // first and following elements.
            Collections.sort(mFiles);
        }

        invalidate();
    }

    public Calendar getCurrentTimeDate() {
        return mCurrentDate;
    }

    protected void setCurrentTime(Calendar currentTime) {
        mCurrentDate = (Calendar) currentTime.clone();
        resetCurrentTime();
        calculateValues();
        invalidate();
    }

    protected float  transformDateToSeconds(Calendar calendar) {
        if (calendar == null || mDateToSet == null) {
            return 0;
        }
        // A whole-day offset times 86400, plus the time of day. Milliseconds are dropped.
        long total = differentDays(mDateToSet, calendar) * 24 * 60 * 60;
        total += (calendar.get(Calendar.SECOND) + calendar.get(Calendar.MINUTE) * 60 +
                calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60);
        return total;
    }

    /**
     * Returns the signed day count from cal1 to cal2. Across years, only the earlier year's length
     * is added. For example, 31 Dec 2023 (day 365) to 1 Jan 2024 gives 1 + 365 - 365 = 1.
     */
    static int differentDays(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            return 0;
        }
        int day1 = cal1.get(Calendar.DAY_OF_YEAR);
        int day2 = cal2.get(Calendar.DAY_OF_YEAR);

        int year1 = cal1.get(Calendar.YEAR);
        int year2 = cal2.get(Calendar.YEAR);
        if (year1 != year2) {
            int days = 365;
            int miniYear = year2 > year1 ? year1 : year2;
            if ((miniYear % 4 == 0 && miniYear % 100 != 0)
                    || (miniYear % 400 == 0)) {
                days = 366;
            }
            if (year1 > year2) {
                day1 = days + day1;
            } else {
                day2 = days + day2;
            }
        }
        return (day2 - day1);
    }


    protected void resetCurrentTime() {
        mCurrentTimeInSeconds = transformDateToSeconds(mCurrentDate);
    }

    public void setTintColor(int color) {
        mTintColor = color;
    }

    public void setColorCapture(ColorCapture colorCapture) {
        mColorCapture = colorCapture;
    }

    public List<? extends RemoteFileInfo> getFlies() {
        return mFiles;
    }

    public RemoteFileInfo getCurrentTimeFileInfo() {
        // Uses strict bounds, so a time exactly at a file's start or end matches no file. mFiles
        // must be non-null here and in the lookups below.
        for (RemoteFileInfo info : mFiles) {
            if (mCurrentDate.getTimeInMillis() < info.getFileEndTime().getTimeInMillis() &&
                    mCurrentDate.getTimeInMillis() > info.getFileStartTime().getTimeInMillis()) {
                return info;
            }
        }
        return null;
    }

    public int getCurrentTimeFileInfoIndex() {
        for (int i = 0; i < mFiles.size(); i++) {
            RemoteFileInfo info = mFiles.get(i);
            if (mCurrentDate.getTimeInMillis() < info.getFileEndTime().getTimeInMillis() &&
                    mCurrentDate.getTimeInMillis() > info.getFileStartTime().getTimeInMillis()) {
                return i;
            }
        }
        return -1;
    }

    public boolean getIsCurTimeHasFile() {
        for (RemoteFileInfo info : mFiles) {
            if (mCurrentDate.getTimeInMillis() < info.getFileEndTime().getTimeInMillis() &&
                    mCurrentDate.getTimeInMillis() > info.getFileStartTime().getTimeInMillis()) {
                return  true;
            }
        }
        return  false;
    }

    /**
     * Returns the first file in sorted order that starts after the current time.
     */
    public RemoteFileInfo getNextFileFileInfo() {
        for (RemoteFileInfo info : mFiles) {
            if (mCurrentDate.getTimeInMillis() < info.getFileStartTime().getTimeInMillis()) {
                return  info;
            }
        }
        return  null;
    }
}
