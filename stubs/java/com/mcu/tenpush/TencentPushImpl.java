// Stand-in for the push SDK module (com.mcu.tenpush), which no registry serves: it registers the phone, keeps its token and hands received messages to the app.
package com.mcu.tenpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

/**
 * Registering gives the phone a token, kept across starts; before the first registration the token
 * is empty. A message for the app arrives through {@link #onMessageReceived}, which starts the
 * app's receive service with each message field as a String extra, as the SDK's own receiver
 * does.
 */
public class TencentPushImpl {
    private static final String TAG = "TencentPushImpl";
    private static final String PREFS_NAME = "push_sdk";
    private static final String KEY_TOKEN = "token";
    private static final String PUSH_TYPE = "tpns";
    /**
     * The app's service that takes push messages.
     */
    public static final String RECEIVE_SERVICE = "com.android.bc.pushmanager.ThirdReceiveService";

    public void initPushSdk(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = getPreferences(context);
        if (TextUtils.isEmpty(preferences.getString(KEY_TOKEN, ""))) {
            String token = UUID.randomUUID().toString().replace("-", "")
                    + UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_TOKEN, token).apply();
            Log.d(TAG, "initPushSdk: registered, token " + token);
        }
    }

    public String getToken(Context context) {
        if (context == null) {
            return "";
        }
        return getPreferences(context).getString(KEY_TOKEN, "");
    }

    public String getType() {
        return PUSH_TYPE;
    }

    /**
     * Delivers a message as the SDK does when one reaches the phone.
     */
    public static void onMessageReceived(Context context, Map<String, String> data) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), RECEIVE_SERVICE);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        Log.d(TAG, "onMessageReceived: " + data);
        context.startService(intent);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
