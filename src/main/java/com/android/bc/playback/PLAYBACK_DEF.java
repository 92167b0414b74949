package com.android.bc.playback;

public class PLAYBACK_DEF {

    /**
     * Media state of a channel's playback as the SDK reports it (nativeGetPlaybackState). Any
     * other value is unknown to getEnumByValue, which returns null for it.
     */
    public enum PLAYBACK_STATE {
        BCSDK_MEDIA_STATE_NONE(0),
        BCSDK_MEDIA_STATE_OPENED(1),
        BCSDK_MEDIA_STATE_STARTED(2),
        BCSDK_MEDIA_STATE_PAUSED(3);

        private final int mValue;

        PLAYBACK_STATE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static PLAYBACK_STATE getEnumByValue(int value) {
            for (PLAYBACK_STATE state : PLAYBACK_STATE.values()) {
                if (state.mValue == value) {
                    return state;
                }
            }
            return null;
        }
    }
}
