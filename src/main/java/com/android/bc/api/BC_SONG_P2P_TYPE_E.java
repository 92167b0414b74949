package com.android.bc.api;

import android.text.TextUtils;

/**
 * The kind of device behind a SONG-type UID, as named by the "type" field of the device profile
 * that the server returns for the UID. UNKNOWN is used for UIDs that are not SONG; OTHERS for a
 * profile whose type is not one of these, which the app asks for again later.
 */
public enum BC_SONG_P2P_TYPE_E {

    UNKNOWN("unknown"),
    IPC("ipc"),
    ARGUS("argus"),
    GO("go"),
    NVR("nvr"),
    BASE("base"),
    OTHERS("others");

    private final String mName;

    BC_SONG_P2P_TYPE_E(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * Never returns null: an empty name gives UNKNOWN, a name that matches no constant OTHERS.
     */
    public static BC_SONG_P2P_TYPE_E initEnumByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return UNKNOWN;
        }
        String trimmed = name.trim();
        for (BC_SONG_P2P_TYPE_E type : BC_SONG_P2P_TYPE_E.values()) {
            if (type.mName.equalsIgnoreCase(trimmed)) {
                return type;
            }
        }
        return OTHERS;
    }

    /**
     * Single cameras, wired or battery powered.
     */
    public boolean getIsIPCType() {
        return this == IPC || this == ARGUS || this == GO;
    }

    /**
     * Battery cameras; the Go cameras (mobile network) run on battery as well.
     */
    public boolean getIsArgusSeries() {
        return this == ARGUS || this == GO;
    }

    /**
     * Cameras that connect over a mobile network.
     */
    public boolean getIsGoSeries() {
        return this == GO;
    }
}
