package com.android.bc.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The id of this app installation, sent to the push and diagnosis servers: 32 hex characters,
 * made once and kept in the app's preferences.
 */
public class DeviceIdUtil {
    private static final String TAG = "DeviceIdUtil";
    private static final String SHARE_FILE_KEY_CLIENT_ID = "SHARE_FILE_KEY_CLIENT_ID";

    private static String sClientId;

    public static synchronized String getClientId() {
        if (!TextUtils.isEmpty(sClientId)) {
            return sClientId;
        }
        Context context = Utility.getApplicationContext();
        String clientId = Utility.getShareFileData(context, SHARE_FILE_KEY_CLIENT_ID, "");
        if (TextUtils.isEmpty(clientId)) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            Utility.setShareFileData(context, SHARE_FILE_KEY_CLIENT_ID, clientId);
        }
        sClientId = clientId;
        return sClientId;
    }
}
