/*
 * Builds ACTION_VIEW intents for four third-party apps. For an app intent, getOpenThirdAppIntent
 * checks whether the package is installed. If it is, the intent is pinned to that package; if not,
 * it gets an unpinned intent with the browser URL instead. The web intent methods return unpinned
 * ACTION_VIEW intents directly, for FollowFragment to use as fallbacks.
 */
package com.android.bc.sysconfig.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Open third-party application helper.
 */
public class OpenThirdAppHelper {
    /**
     * These package names serve both as the installation check key and as the target set on the
     * app intent.
     */
    private static final String PACKAGE_NAME_TWITTER = "com.twitter.android";
    private static final String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";
    private static final String PACKAGE_NAME_INSTAGRAM = "com.instagram.android";
    private static final String PACKAGE_NAME_YOUTUBE = "com.google.android.youtube";

    public static Intent getOpenFacebookIntent(Context context) {
        return getOpenThirdAppIntent(context, PACKAGE_NAME_FACEBOOK, "", "");
    }

    public static Intent getOpenTwitterIntent(Context context) {
        return getOpenThirdAppIntent(context, PACKAGE_NAME_TWITTER, "", "");
    }

    public static Intent getOpenInstagramIntent(Context context) {
        return getOpenThirdAppIntent(context, PACKAGE_NAME_INSTAGRAM, "", "");
    }

    public static Intent getOpenYoutubeIntent(Context context) {
        return getOpenThirdAppIntent(context, PACKAGE_NAME_YOUTUBE, "", "");
    }

    public static Intent getOpenFacebookWebIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(""));
    }

    public static Intent getOpenTwitterWebIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(""));
    }

    public static Intent getOpenInstagramWebIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(""));
    }

    public static Intent getOpenYoutubeWebIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(""));
    }

    /**
     * getPackageInfo throws PackageManager.NameNotFoundException when the package is not
     * installed. The catch turns that into the browser-URL intent, so a null-free intent is
     * returned on both paths.
     */
    public static Intent getOpenThirdAppIntent(Context context, String packName, String appUrl, String browserUrl) {
        try {
            context.getPackageManager().getPackageInfo(packName, 0);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
            intent.setPackage(packName);
            return intent;
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
        }
    }
}
