package com.android.bc.sdkdata.remoteConfig.GeneralInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The general settings of a device: its clock (date, time and time zone in seconds east of UTC),
 * the date and time formats it shows, the video standard, its name, id and language. The SDK
 * answers E_BC_CMD_GET_SYS (nativeRemoteGetSysGeneralCfg) through the device's general-config
 * callback, which writes these fields; they go back with nativeSetSysGeneralCfg(AllParam).
 */
public class BCSYSGeneral implements Cloneable {
    private static final String TAG = "BCSYSGeneral";

    private static final String SP_FILE_NAME = "BC_SYS_GENERAL_CACHE";
    private static final String SP_KEY_DATE_FORMAT = "DATE_FORMAT";
    private static final String SP_KEY_TIME_FORMAT = "TIME_FORMAT";

    public int mYear;
    public int mMonth;
    public int mDay;
    public int mHour;
    public int mMin;
    public int mSecond;
    // Seconds east of UTC, DST included when the device is in daylight time.
    public int mTimezone;
    public BC_DATE_TYPE_E mDateFormat = BC_DATE_TYPE_E.E_BC_OSD_YMD;
    public BC_TIME_FMT_E mTimeFormat = BC_TIME_FMT_E.OSD_TIME_24;
    public BC_TVSYSTEM_E mVideStandard = BC_TVSYSTEM_E.E_BC_TS_PAL;
    public String mDeviceName = "";
    public int mDeviceId;
    public int mLanguage;

    /**
     * The order of year, month and day in the date the device shows.
     */
    public enum BC_DATE_TYPE_E {
        E_BC_OSD_YMD(0),
        E_BC_OSD_MDY(1),
        E_BC_OSD_DMY(2);

        private final int mValue;

        BC_DATE_TYPE_E(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Never returns null: an unknown value gives E_BC_OSD_YMD.
         */
        public static BC_DATE_TYPE_E getEnumByValue(int value) {
            for (BC_DATE_TYPE_E type : values()) {
                if (type.mValue == value) {
                    return type;
                }
            }
            return E_BC_OSD_YMD;
        }
    }

    public enum BC_TIME_FMT_E {
        OSD_TIME_24(0),
        OSD_TIME_12(1);

        private final int mValue;

        BC_TIME_FMT_E(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Never returns null: an unknown value gives OSD_TIME_24.
         */
        public static BC_TIME_FMT_E getEnumByValue(int value) {
            for (BC_TIME_FMT_E type : values()) {
                if (type.mValue == value) {
                    return type;
                }
            }
            return OSD_TIME_24;
        }
    }

    public enum BC_TVSYSTEM_E {
        E_BC_TS_PAL(0),
        E_BC_TS_NTSC(1);

        private final int mValue;

        BC_TVSYSTEM_E(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Never returns null: an unknown value gives E_BC_TS_PAL.
         */
        public static BC_TVSYSTEM_E getEnumByValue(int value) {
            for (BC_TVSYSTEM_E type : values()) {
                if (type.mValue == value) {
                    return type;
                }
            }
            return E_BC_TS_PAL;
        }
    }

    /**
     * The date order of the phone's locale, read from how it formats a date whose parts are all
     * different (30 December 2020).
     */
    public static BC_DATE_TYPE_E getSystemDateFormat() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2020, Calendar.DECEMBER, 30, 23, 59, 59);
        String template = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(calendar.getTime());
        int y = template.indexOf("20");
        int d = template.indexOf("30");
        int m = Math.max(template.indexOf("Dec"), template.indexOf("12"));
        if (y >= 0 && (y < m || y < d)) {
            return BC_DATE_TYPE_E.E_BC_OSD_YMD;
        } else if (m >= 0 && m < d) {
            return BC_DATE_TYPE_E.E_BC_OSD_MDY;
        } else {
            return BC_DATE_TYPE_E.E_BC_OSD_DMY;
        }
    }

    /**
     * The phone's standard time zone in seconds east of UTC, without daylight time.
     */
    public static int getLocalTimezone() {
        return TimeZone.getDefault().getRawOffset() / 1000;
    }

    /**
     * How far the phone's zone moves its clock in daylight time, in milliseconds.
     */
    public static int getLocalDSTOffset() {
        return TimeZone.getDefault().getDSTSavings();
    }

    /**
     * A zone in seconds east of UTC as "GMT+08:00".
     */
    public static String getTimezoneString(int timezone) {
        int abs = Math.abs(timezone);
        return String.format(Locale.US, "GMT%s%02d:%02d", timezone < 0 ? "-" : "+", abs / 3600, (abs % 3600) / 60);
    }

    public static String getVideoStandardString(int videoStandard) {
        return BC_TVSYSTEM_E.E_BC_TS_NTSC.getValue() == videoStandard ? "NTSC" : "PAL";
    }

    /**
     * Reads the date (and, when the device supports it, the time) format that an earlier setup
     * stored into generalData.
     *
     * @return false when nothing was stored
     */
    public static boolean getSpCacheData(Context context, BCSYSGeneral generalData, boolean isSupportTimeFormat) {
        if (context == null || generalData == null) {
            Log.e(TAG, "(getSpCacheData) --- null argument");
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        if (!sp.contains(SP_KEY_DATE_FORMAT)) {
            return false;
        }
        generalData.mDateFormat = BC_DATE_TYPE_E.getEnumByValue(sp.getInt(SP_KEY_DATE_FORMAT, 0));
        if (isSupportTimeFormat && sp.contains(SP_KEY_TIME_FORMAT)) {
            generalData.mTimeFormat = BC_TIME_FMT_E.getEnumByValue(sp.getInt(SP_KEY_TIME_FORMAT, 0));
        }
        return true;
    }

    /**
     * Stores the date format (and the time format when the device supports one) for later
     * setups; see getSpCacheData.
     */
    public void storeDataLocal(Context context, boolean isSupportTimeFormat) {
        if (context == null) {
            Log.e(TAG, "(storeDataLocal) --- context is null");
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(SP_KEY_DATE_FORMAT, mDateFormat.getValue());
        if (isSupportTimeFormat) {
            editor.putInt(SP_KEY_TIME_FORMAT, mTimeFormat.getValue());
        }
        editor.apply();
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
        return "BCSYSGeneral{" + mYear + "-" + mMonth + "-" + mDay + " " + mHour + ":" + mMin + ":" + mSecond
                + ", mTimezone=" + mTimezone + ", mDateFormat=" + mDateFormat + ", mTimeFormat=" + mTimeFormat
                + ", mVideStandard=" + mVideStandard + ", mDeviceName='" + mDeviceName + '\'' + ", mDeviceId="
                + mDeviceId + ", mLanguage=" + mLanguage + '}';
    }
}
