/*
 * Checks whether a newer app version is listed on Google Play by scraping the store page, then
 * decides whether to remind the user. The async task runs isNeedUpdate off the main thread and
 * publishes the outcome to the application's settings flag in onPostExecute. A successful
 * isNeedUpdate also stores the scraped name in the static mNewVersionName.
 * showWhetherUpdateAppDialog compares that name and today's date with the last reminder kept in
 * shared preferences, so a dialog appears at most once per day for the same version. The dialog's
 * OK button opens the store through goToGooglePlay.
 */
package com.android.bc.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.global.GlobalApplication;

import java.util.Calendar;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class VersionChecker extends AsyncTask<String, String, Boolean> {
    private Context mContext;
    private int mTimeOut;
    public static final String HAS_NEW_VERSION_LAST_REMIND_TIME = "HAS_NEW_VERSION_LAST_REMIND_TIME";
    public static final String NEW_VERSION_NAME = "NEW_VERSION_NAME";
    private static final String TAG = "VersionChecker";
    /**
     * Stays empty until isNeedUpdate succeeds; the reminder logic compares and saves this value.
     */
    public static String mNewVersionName = "";


    /**
     * @param context app context
     * @param timeOut time out
     */
    public VersionChecker(Context context, int timeOut) {
        mContext = context;
        mTimeOut = timeOut;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // Only a result above zero counts as an update; -2 from a failed fetch and any zero or
        // negative result give false.
        return VersionChecker.isNeedUpdate(mContext, mTimeOut) > 0;
    }

    @Override
    protected void onPostExecute(Boolean isNeedUpdate) {
        super.onPostExecute(isNeedUpdate);

        // Runs on the main thread after the check, so it sets the settings flag on both outcomes.
        if (isNeedUpdate) {
            //Notify settings page
            GlobalApplication.getInstance().setIsShowHasNewVersionInSettings(true);
            Log.d(TAG, "(onPostExecute) --- fortest  notify need update");
        }else {
            GlobalApplication.getInstance().setIsShowHasNewVersionInSettings(false);
        }
    }

    public static void showWhetherUpdateAppDialog(BaseActivity activity) {

        SharedPreferences mSp = Utility.getBCSharedPreferences(activity);
        long spLastRemindTime = mSp.getLong(HAS_NEW_VERSION_LAST_REMIND_TIME, 0);
        String spNewVersionName = mSp.getString(NEW_VERSION_NAME, "");

        Log.d(TAG, "(onPostExecute) ---lastRemindTime = "+spLastRemindTime+"; spNewVersionName = "+spNewVersionName);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The calendar now marks the start of today, local time.
        calendar.set(year, month, day, 0, 0, 0);

        //If this is a new day or this new version has not been shown
        boolean isTodayRemind = spNewVersionName != null &&
                mNewVersionName != null &&
                spNewVersionName.equals(mNewVersionName) &&
                spLastRemindTime > calendar.getTimeInMillis();
        // The reminder is suppressed only when the saved version equals the current one and the
        // last reminder came after today's start. For example, a reminder at 22:00 yesterday for
        // the same version shows again today. A different version name shows even if a reminder
        // was already given today.
        boolean doNotRemind = isTodayRemind;

        if (!doNotRemind) {
            VersionChecker.showUpgradeDialog(activity);
            SharedPreferences.Editor editor = Utility.getBCSharedPreferences(activity).edit();
            // Saving the time and version suppresses further dialogs today for this version.
            editor.putLong(HAS_NEW_VERSION_LAST_REMIND_TIME, Calendar.getInstance().getTimeInMillis());
            editor.putString(NEW_VERSION_NAME, mNewVersionName);
            editor.commit();
        }
    }

    public static void showUpgradeDialog(Context context) {
        new BCDialogBuilder(context)
            .setTitle(R.string.common_new_version_available)
            .setMessage(R.string.update_app_dialog_message)
            .setPositiveButton(R.string.common_dialog_ok_button, (dialog, which) -> {
                // goToGooglePlay returns false only for a null context, and only that case reaches
                // this log.
                if (VersionChecker.goToGooglePlay(context)) {
                } else {
                    Utility.showErrorTag(TAG, "(onClick) --- go to google play failed");
                }
            })
            .setNegativeButton(R.string.common_dialog_cancel_button, null)
            .show();
    }

    /**
     * 返回值：-2服务器上的版本信息无法获得
     *
     * @return Flag whether need update
     * @see Utility#compareVersionName(String, String)
     */
    public static int isNeedUpdate(Context context, int i_outOfTime) {
        int result;
        try {
            // Fetches the English store page with a 30000 ms timeout. Network errors land in the
            // catch below.
            Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" +
                    "com.example.cameraapp" + "&hl=en")
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get();

            // Get current version
            String remoteVersionName = doc.select("div.hAyfc:nth-child(4) > " +
                    "span:nth-child(2) > " +
                    "div:nth-child(1) > " +
                    "span:nth-child(1)").first().ownText();
            // If the selector matches nothing, first() returns null and ownText throws. That
            // exception is caught below like any network error and gives -2.
            Log.d(TAG, "  " + remoteVersionName);

            // The remote version is compared against the installed package's version name.
            String currentVersionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            result = Utility.compareVersionName(remoteVersionName, currentVersionName);

            // Only updated on success, so a failed check keeps the previous name.
            mNewVersionName = remoteVersionName;
        } catch (Exception e) {
            // The log says time out, but every exception, including parse failures, ends here with
            // -2.
            Log.d(TAG, "(isNeedUpdate) --- time out");
            result = -2;
        }
        return result;
    }

    /**
     * Open this app's page on Google Play
     */
    public static Boolean goToGooglePlay(Context ctx) {
        boolean result = true;

        if (ctx == null) {
            Log.e(TAG, "(goToGooglePlay) --- context is null");
            return false;
        }

        // Try to get market plan first
        String appPk = ctx.getPackageName();
        try {
            // The market scheme opens the store app; without one, ActivityNotFoundException falls
            // back to the web page in a browser.
            ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPk)));
        } catch (ActivityNotFoundException anfe) {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPk)));
        }

        // Reached only after a start call returned, so the result here is always true.
        return result;
    }

}
