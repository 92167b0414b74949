/*
 * Shows a ticking clock that follows a remote device's time instead of the phone's. setTime stores
 * the difference between the device's time and the local time as per-field offsets. Each later
 * tick adds the hour, minute and second offsets to the current local time and formats the result.
 * startTimer ticks once a second on a background Timer and posts each text update to the UI
 * thread. When the shifted hour of the day changes, the registered listener is notified.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ClockView extends AppCompatTextView {
    public interface onHourChangeListener {
        void onHourChanged();
    }
    Timer mTimer;
    private Calendar mCalendar;
    private boolean mIs12hoursFormat;

    private int mHourOfDay;
    private int mHour12;
    private int mMinute;
    private int mSecond;

    /**
     * The hour, minute and second offsets are used to shift the displayed time; the year, month
     * and day offsets are only exposed through their getters.
     */
    private int mHourInterval;
    private int mMinuteInterval;
    private int mSecondInterval;

    private int mYearInterval;
    private int mMonthInterval;
    private int mDayInterval;

    private onHourChangeListener mListener;
    private Paint mTextPaint;

    public int getMinute() {
        return mMinute;
    }

    public int getSecond() {
        return mSecond;
    }

    public int getMinuteInterval() {
        return mMinuteInterval;
    }

    public int getHourInterval() {
        return mHourInterval;
    }

    public int getSecondInterval() {
        return mSecondInterval;
    }

    public int getYearInterval() {
        return mYearInterval;
    }

    public int getMonthInterval() {
        return mMonthInterval;
    }

    public int getDayInterval() {
        return mDayInterval;
    }

    public ClockView(Context context) {
        super(context);
    }

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Calendar.add normalises carries. Example: device 14:05:30 and phone 13:07:10 give offsets
     * +1, -2 and +20; then 13:07:10 becomes 14:07:10, then 14:05:10, then 14:05:30.
     */
    private String getTimeText()
    {
        mCalendar = Calendar.getInstance();

        mCalendar.add(Calendar.HOUR, mHourInterval);
        mCalendar.add(Calendar.MINUTE, mMinuteInterval);
        mCalendar.add(Calendar.SECOND, mSecondInterval);

        // mHourOfDay starts at 0, so the first call notifies unless the shifted hour is 0. A
        // listener must be set before the first update, because the posted call does not check for
        // null.
        if(mHourOfDay != mCalendar.get(Calendar.HOUR_OF_DAY))
        {
            UIHandler.post(() -> mListener.onHourChanged());
        }

        mHour12 = mCalendar.get(Calendar.HOUR);
        int ampm = mCalendar.get(Calendar.AM_PM);
        // Calendar.HOUR reports noon as 0, so that case is shown as 12; midnight stays 0.
        mHour12 = mHour12 == 0 && ampm == Calendar.PM ? 12: mHour12;

        mMinute = mCalendar.get(Calendar.MINUTE);
        mSecond = mCalendar.get(Calendar.SECOND);
        mHourOfDay = mCalendar.get(Calendar.HOUR_OF_DAY);

        // Formatting follows the chosen 12-hour or 24-hour format.
        DateFormat df = new SimpleDateFormat(mIs12hoursFormat ? "h:mm:ss a" : "HH:mm:ss", Locale.getDefault());
        return df.format(mCalendar.getTime());
    }

    TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            UIHandler.post(()->{
                setText(getTimeText());
            });
        }
    };

    /**
     * A java.util.TimerTask can be scheduled only once, so each start wraps mTimerTask in a fresh
     * task. This lets start work again after stopTimer, and the null check stops a second timer
     * from starting.
     */
    public void startTimer()
    {
        if(mTimer == null)
        {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mTimerTask.run();
                }
            }, 0, 1000);
        }
    }

    public void stopTimer()
    {
        if(mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void setTime(BCSYSGeneral timeInfo)
    {
        mIs12hoursFormat = timeInfo.mTimeFormat.getValue() == BCSYSGeneral.BC_TIME_FMT_E.OSD_TIME_12.getValue();

        mCalendar = Calendar.getInstance();

        mHourInterval = timeInfo.mHour - mCalendar.get(Calendar.HOUR_OF_DAY);

        mMinuteInterval = timeInfo.mMin - mCalendar.get(Calendar.MINUTE);
        mSecondInterval = timeInfo.mSecond - mCalendar.get(Calendar.SECOND);

        mYearInterval = timeInfo.mYear - mCalendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so subtracting 1 lines it up with a month field that
        // counts from 1.
        mMonthInterval = (timeInfo.mMonth) - (mCalendar.get(Calendar.MONTH)) - 1;
        mDayInterval = timeInfo.mDay - mCalendar.get(Calendar.DATE);

        setText(getTimeText());
    }

    public void setTimeFormat(int format)
    {
        // A format value of 1 selects 12-hour display; any other value selects 24-hour.
        mIs12hoursFormat = 1 == format;
        setText(getTimeText());
    }

    public void setOnHourChangeListener(onHourChangeListener listener)
    {
        mListener = listener;
    }
}
