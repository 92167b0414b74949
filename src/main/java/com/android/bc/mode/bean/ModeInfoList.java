/*
 * Holds the user's list of modes and saves or loads it as one JSON string, through Gson, under a
 * fixed shared-preferences key, so the whole list is written at once. Transient run-time fields
 * such as load states are not stored.
 */
package com.android.bc.mode.bean;

import android.text.TextUtils;
import android.util.Log;

import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The user's modes, kept as JSON in the app's shared preferences.
 */
public class ModeInfoList {
    private static final String TAG = "ModeInfoList";
    private static final String SHARE_FILE_KEY_MODE_INFO_LIST = "SHARE_FILE_KEY_MODE_INFO_LIST";

    private ArrayList<ModeInfo> modeInfoList = new ArrayList<>();

    public ArrayList<ModeInfo> getModeInfoList() {
        if (modeInfoList == null) {
            modeInfoList = new ArrayList<>();
        }
        return modeInfoList;
    }

    public void saveObjectToSp() {
        // Serialises this whole object, so loading reads back the same shape with its modeInfoList
        // field.
        String json = new Gson().toJson(this);
        Utility.setShareFileData(GlobalApplication.getInstance(), SHARE_FILE_KEY_MODE_INFO_LIST, json);
    }

    /**
     * Never null: an empty list when nothing was saved or the saved text can't be read.
     */
    public static ModeInfoList getModeInfoListFromSp() {
        String json = Utility.getShareFileData(GlobalApplication.getInstance(), SHARE_FILE_KEY_MODE_INFO_LIST, "");
        if (TextUtils.isEmpty(json)) {
            return new ModeInfoList();
        }
        try {
            ModeInfoList list = new Gson().fromJson(json, ModeInfoList.class);
            // JSON text that parses to null also yields an empty list.
            return list == null ? new ModeInfoList() : list;
        } catch (Exception e) {
            // Unreadable text is logged and treated as no saved modes, so the caller does not
            // fail.
            Log.e(TAG, "getModeInfoListFromSp: " + e.getMessage());
            return new ModeInfoList();
        }
    }
}
