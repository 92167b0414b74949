/*
 * Maps command state constants to integer codes and back, looking a code up by scanning the
 * constants in declaration order.
 */
package com.android.bc.api;

import android.util.Log;

public enum BC_CMD_STATE_E {

    BC_CMD_STATE_NONE(0),
    BC_CMD_STATE_WAITING(1),
    BC_CMD_STATE_CALL_BACK(2),
    BC_CMD_STATE_CANCEL(3),
    BC_CMD_STATE_TIME_OUT(4);

    private static final String TAG = "NET_TYPE";
    private int mValue;

    BC_CMD_STATE_E(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        mValue = value;
    }

    public static BC_CMD_STATE_E getEnumByValue(int value){
        for (BC_CMD_STATE_E cmd : BC_CMD_STATE_E.values()) {
            if(cmd == null){
                Log.e(TAG, "(getEnumByValue) --- cmd is null");
                continue;
            }
            if(value == cmd.getValue()) {
                return cmd;
            }
        }
        // Reached when no constant holds the code, e.g. 5, so callers get null and must check it.
        return null;
    }
}
