package com.android.bc.sdkdata.remoteConfig.GeneralInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The daylight-saving rule of a device: on or off, the shift in hours, and when it starts and
 * ends, each as month (1-12), week of the month (1-5, 5 the last), weekday (0 Sunday - 6) and
 * time of day. The SDK answers E_BC_CMD_GET_DST (nativeGetDst) through the device's DST
 * callback, which writes these fields; they go back with nativeRemoteSetDst.
 */
public class BCDSTData implements Cloneable {
    private static final String TAG = "BCDSTData";

    private static final String SP_FILE_NAME = "BC_DST_CACHE";
    private static final String SP_KEY_ENABLE = "ENABLE";

    // Labels of the month and week-of-month choices, indexed by month - 1 and week - 1.
    public static final String[] mMonthStrings = Arrays.copyOf(DateFormatSymbols.getInstance().getMonths(), 12);
    public static final String[] mWeekStrings = {"First", "Second", "Third", "Fourth", "Last"};

    public boolean mEnable = false;
    // Hours the clock moves forward.
    public int mOffset = 1;
    public int mStartMonth = 3;
    public int mStartWeek = 2;
    public int mStartWeekDay = 0;
    public int mStartHour = 2;
    public int mStartMinute = 0;
    public int mStartSecond = 0;
    public int mEndMonth = 11;
    public int mEndWeek = 1;
    public int mEndWeekDay = 0;
    public int mEndHour = 2;
    public int mEndMinute = 0;
    public int mEndSecond = 0;

    /**
     * Labels of the weekdays, indexed by weekday (0 Sunday).
     */
    public static List<String> getWeekDayStrings() {
        String[] weekdays = DateFormatSymbols.getInstance().getWeekdays();
        // DateFormatSymbols keeps Sunday at index 1.
        return new ArrayList<>(Arrays.asList(weekdays).subList(1, 8));
    }

    /**
     * Brings every field into its range, so the rule can be shown and sent even when it was
     * computed (an hour moved by the offset may leave 0-23) or the device sent nothing.
     */
    public void makeDstDataAvailable() {
        mOffset = clamp(mOffset, 0, 2);
        mStartMonth = clamp(mStartMonth, 1, 12);
        mEndMonth = clamp(mEndMonth, 1, 12);
        mStartWeek = clamp(mStartWeek, 1, 5);
        mEndWeek = clamp(mEndWeek, 1, 5);
        mStartWeekDay = clamp(mStartWeekDay, 0, 6);
        mEndWeekDay = clamp(mEndWeekDay, 0, 6);
        mStartHour = Math.floorMod(mStartHour, 24);
        mEndHour = Math.floorMod(mEndHour, 24);
        mStartMinute = clamp(mStartMinute, 0, 59);
        mEndMinute = clamp(mEndMinute, 0, 59);
        mStartSecond = clamp(mStartSecond, 0, 59);
        mEndSecond = clamp(mEndSecond, 0, 59);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * A copy of dstData with the rule stored by an earlier setup, or null when none was stored.
     */
    public static BCDSTData getSpCacheData(Context context, BCDSTData dstData) {
        if (context == null || dstData == null) {
            Log.e(TAG, "(getSpCacheData) --- null argument");
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        if (!sp.contains(SP_KEY_ENABLE)) {
            return null;
        }
        BCDSTData data = (BCDSTData) dstData.clone();
        data.mEnable = sp.getBoolean(SP_KEY_ENABLE, false);
        data.mOffset = sp.getInt("OFFSET", data.mOffset);
        data.mStartMonth = sp.getInt("START_MONTH", data.mStartMonth);
        data.mStartWeek = sp.getInt("START_WEEK", data.mStartWeek);
        data.mStartWeekDay = sp.getInt("START_WEEK_DAY", data.mStartWeekDay);
        data.mStartHour = sp.getInt("START_HOUR", data.mStartHour);
        data.mStartMinute = sp.getInt("START_MINUTE", data.mStartMinute);
        data.mStartSecond = sp.getInt("START_SECOND", data.mStartSecond);
        data.mEndMonth = sp.getInt("END_MONTH", data.mEndMonth);
        data.mEndWeek = sp.getInt("END_WEEK", data.mEndWeek);
        data.mEndWeekDay = sp.getInt("END_WEEK_DAY", data.mEndWeekDay);
        data.mEndHour = sp.getInt("END_HOUR", data.mEndHour);
        data.mEndMinute = sp.getInt("END_MINUTE", data.mEndMinute);
        data.mEndSecond = sp.getInt("END_SECOND", data.mEndSecond);
        return data;
    }

    /**
     * Stores this rule for later setups; see getSpCacheData.
     */
    public void storeDataLocal(Context context) {
        if (context == null) {
            Log.e(TAG, "(storeDataLocal) --- context is null");
            return;
        }
        context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(SP_KEY_ENABLE, mEnable)
                .putInt("OFFSET", mOffset)
                .putInt("START_MONTH", mStartMonth)
                .putInt("START_WEEK", mStartWeek)
                .putInt("START_WEEK_DAY", mStartWeekDay)
                .putInt("START_HOUR", mStartHour)
                .putInt("START_MINUTE", mStartMinute)
                .putInt("START_SECOND", mStartSecond)
                .putInt("END_MONTH", mEndMonth)
                .putInt("END_WEEK", mEndWeek)
                .putInt("END_WEEK_DAY", mEndWeekDay)
                .putInt("END_HOUR", mEndHour)
                .putInt("END_MINUTE", mEndMinute)
                .putInt("END_SECOND", mEndSecond)
                .apply();
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "BCDSTData{" + "mEnable=" + mEnable + ", mOffset=" + mOffset + ", start=" + mStartMonth + "/"
                + mStartWeek + "/" + mStartWeekDay + " " + mStartHour + ":" + mStartMinute + ":" + mStartSecond
                + ", end=" + mEndMonth + "/" + mEndWeek + "/" + mEndWeekDay + " " + mEndHour + ":" + mEndMinute
                + ":" + mEndSecond + '}';
    }
}
