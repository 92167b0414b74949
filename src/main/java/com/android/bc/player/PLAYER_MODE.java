package com.android.bc.player;

/**
 * The player's console modes. The console is either on live view or on playback, and each has
 * its own sub page.
 */
public class PLAYER_MODE {

    public enum SUB_CONSOLE_MODE {
        LIVE,
        PLAYBACK
    }

    public enum LIVE_SUB_MODE {
        MAIN,
        CLIP,
        PTZ,
        TALK
    }

    public enum PLAYBACK_SUB_MODE {
        MAIN
    }
}
