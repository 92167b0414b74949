package com.android.bc.passwordmanager;

import android.content.Context;

import com.android.bc.util.Utility;

/**
 * The app lock password. Callers hand in the password already hashed (Utility.getMD5) and compare
 * hashes, so the password itself is never stored; the hash and the on/off flag live in the app's
 * preferences.
 */
public class LocalPasswordManager {
    private static final String TAG = "LocalPasswordManager";
    private static final String SHARE_FILE_KEY_LOCAL_PASSWORD = "SHARE_FILE_KEY_LOCAL_PASSWORD";
    private static final String SHARE_FILE_KEY_IS_SET_LOCAL_PASSWORD = "SHARE_FILE_KEY_IS_SET_LOCAL_PASSWORD";

    private final Context mContext;

    public LocalPasswordManager() {
        mContext = Utility.getApplicationContext();
    }

    /**
     * Whether the app lock is on: a password was set and not deleted.
     */
    public boolean getIsSetPassword() {
        return Utility.getShareFileData(mContext, SHARE_FILE_KEY_IS_SET_LOCAL_PASSWORD, false)
                && !getLocalPassword().isEmpty();
    }

    public void setIsSetLocalPassword(boolean isSet) {
        Utility.setShareFileData(mContext, SHARE_FILE_KEY_IS_SET_LOCAL_PASSWORD, isSet);
    }

    /**
     * The hash of the password, "" when none is set.
     */
    public String getLocalPassword() {
        return Utility.getShareFileData(mContext, SHARE_FILE_KEY_LOCAL_PASSWORD, "");
    }

    public void setLocalPassword(String passwordHash) {
        Utility.setShareFileData(mContext, SHARE_FILE_KEY_LOCAL_PASSWORD, passwordHash == null ? "" : passwordHash);
    }
}
