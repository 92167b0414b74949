/*
 * Maps integer and name codes for device kinds to enum constants. Lookup by number falls back to
 * IPC when nothing matches, while lookup by name returns null, so callers of the two overloads
 * must handle unknown input differently.
 */
package com.android.bc.sdkdata.device;

import android.util.Log;

public enum BC_DEVICE_TYPE_E {
    BC_DEVICE_TYPE_DVR(1, "E_BC_DEVICE_TYPE_DVR"),
    BC_DEVICE_TYPE_IPC(2, "E_BC_DEVICE_TYPE_IPC"),
    BC_DEVICE_TYPE_NVR(3, "E_BC_DEVICE_TYPE_NVR"),
    BC_DEVICE_TYPE_WIFI_IPC(4, "E_BC_DEVICE_TYPE_WIFI_IPC"),
    BC_DEVICE_TYPE_WIFI_NVR(5, "E_BC_DEVICE_TYPE_WIFI_NVR"),
    BC_DEVICE_TYPE_NXP_IPC(6, "E_BC_DEVICE_TYPE_NXP_IPC"),
    BC_DEVICE_TYPE_WIFI_SOLO_IPC(7, "E_BC_DEVICE_TYPE_WIFI_SOLO_IPC"),
    E_BC_DEVICE_TYPE_BASE(8, "E_BC_DEVICE_TYPE_BASE"),
    BC_DEVICE_TYPE_BUTT(127, "E_BC_DEVICE_TYPE_BUTT");

    private static final String TAG = "BC_DEVICE_TYPE_E";

    private int mValue;
    private String mName;

    BC_DEVICE_TYPE_E(int value, String name) {
        this.mValue = value;
        this.mName = name;
    }

    /**
     * Returns the first constant whose value equals the argument. An unmatched value, such as 0 or
     * 9, is logged and mapped to BC_DEVICE_TYPE_IPC, so the result is never null.
     */
    public static BC_DEVICE_TYPE_E getEnumByValue(int value) {
        for (BC_DEVICE_TYPE_E cmd : BC_DEVICE_TYPE_E.values()) {
            if (cmd == null) {
                Log.e(TAG, "(getEnumByValue) --- cmd is null");
                continue;
            }
            if (value == cmd.getValue()) {
                return cmd;
            }
        }
        Log.d(TAG, "(getEnumByValue) --- value = "+ value);
        return BC_DEVICE_TYPE_IPC;
    }

    /**
     * 由name 获得枚举类型
     * @param name name
     * @return 未找到时返回 null
     */
    public static BC_DEVICE_TYPE_E getEnumByValue(String name) {
        // Matching is exact and case-sensitive against the names given in the constructor. For
        // example, "E_BC_DEVICE_TYPE_NVR" gives NVR, while "BC_DEVICE_TYPE_NVR" gives null.
        if (name == null) {
            Log.e(TAG, "(getEnumByValue) --- value is null");
            return null;
        }
        for (BC_DEVICE_TYPE_E cmd : BC_DEVICE_TYPE_E.values()) {
            if (cmd == null) {
                Log.e(TAG, "(getEnumByValue) --- cmd is null");
                continue;
            }
            if (name.equals(cmd.getName())) {
                return cmd;
            }
        }
        return null;
    }


    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        this.mValue = value;
    }

    public String getName() {
        return mName;
    }

    /**
     * Renaming the shared constant changes what the String overload of getEnumByValue matches for
     * all callers.
     */
    public void setName(String name) {
        this.mName = name;
    }
}
