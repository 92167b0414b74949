/*
 * Sends a select_content event to Firebase Analytics for a page name and an event name, but only
 * when the current client supports tracking. The constructor creates the tracker under the same
 * check. reportEvent drops the event if tracking is off, the tracker is null, or either name is
 * null or empty.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.global.GlobalApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ReportEventHelper {
    protected FirebaseAnalytics mTracker = null;

    public ReportEventHelper(Context context){
        if (GlobalApplication.getInstance().isCurrentClientSupportTrack()) {
            mTracker = FirebaseAnalytics.getInstance(context);
        }
    }


    public void reportEvent(String pageName, String eventName){
        if (!GlobalApplication.getInstance().isCurrentClientSupportTrack()) {
            return;
        }
        if (null == mTracker) {
            return;
        }

        if (null == eventName || TextUtils.isEmpty(eventName)) {
            Log.e(getClass().getName(), "(reportEvent) ---null == eventName || TextUtils.isEmpty(eventName)");
            return;
        }

        if(null == pageName || TextUtils.isEmpty(pageName)) {
            Log.e(getClass().getName(), "(reportEvent) --- pageName is null || TextUtils.isEmpty(eventName)");
            return;
        }

        Bundle selectItemBundle = new Bundle();
        // For example, eventName "save" gives item id "id_save" and item name "save", with the
        // content type set to the page name.
        selectItemBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id_"+eventName);
        selectItemBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventName);
        selectItemBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, pageName);
        Log.d(getClass().getName(), "fortest (reportEvent) --- mTracker.logEvent");
        mTracker.logEvent("select_content", selectItemBundle);
    }
}
