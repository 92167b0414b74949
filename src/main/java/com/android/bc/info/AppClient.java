/*
 * Supplies fixed branding values for this build as static methods: storage paths, the alarm
 * broadcast action, the database and preference file names, the app name, a push server address
 * and client-type flags. No state is kept, and each call rebuilds its string. getShowingPath also
 * reads a string resource through Utility, and getAndroidDataAppPath reads from the
 * GlobalApplication instance.
 */
package com.android.bc.info;

import android.text.TextUtils;

import com.android.bc.R;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

public class AppClient {
    public static Boolean getIsPTZControlSpeed() {
        // Both flags it reads return false, so this yields false, boxed as Boolean. It checks
        // getIsAlawysSafeClient, not getIsAlwaysSafeClient, so only that spelling and
        // getIsSwannClient affect it.
        return getIsSwannClient() || getIsAlawysSafeClient();
    }

    /** app data path */
    public static String getAppPath() {
        // The tested literal is never empty, so the result is always "/camvendor/", with slashes
        // on both sides.
        return TextUtils.isEmpty("camvendor") ? "" : ("/" + "camvendor" + "/");
    }

    public static String getShowingPath() {
        // The resource text is followed directly by "/camvendor/".
        return Utility.getResString(R.string.common_storage_fold) + getAppPath();
    }

    public static String getAndroidDataAppPath() {
        // Concatenation turns the File from getExternalFilesDir(null) into its path text, and
        // "/camvendor/" is then appended.
        return GlobalApplication.getInstance().getExternalFilesDir(null) + "/camvendor/";
    }

    /** broadcast name */
    public static String getBroadcastName() {
        // Yields "com.mcu.camvendor.alarm.action", so anything that sends or filters this action
        // must use the same text.
        return "com.mcu." + "camvendor" + ".alarm.action";
    }

    /** db name */
    public static String getDBName() {
        return "camvendor" + ".db";
    }

    /** sharePreference's file name */
    public static String getShareFileName() {
        return "share_" + "camvendor";
    }

    /** app name (used in device's setting) */
    public static String getAppName() {
        return "Camvendor";
    }

    public static boolean getIsReolinkClient() {
        return false;
    }

    public static boolean getIsReolinkCNClient() {
        return true;
    }

    public static boolean getIsUnidenSoloClient() {
        return false;
    }

    public static boolean getIsAppCamSoloClient() {
        return false;
    }

    public static boolean getIsSwannClient() {
        return false;
    }

    public static boolean getIsAlawysSafeClient() {
        return false;
    }

    public static boolean getIsAlwaysSafeClient() {
        return false;
    }

    public static String getHTTPPushServerIp() {
        return "https://push.camvendor.example";
    }
}
