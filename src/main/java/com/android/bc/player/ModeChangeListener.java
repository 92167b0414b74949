package com.android.bc.player;

/**
 * Told when the player console switches between live view and playback, and between the live
 * sub pages.
 */
public interface ModeChangeListener {

    void onConsoleModeChanged(PLAYER_MODE.SUB_CONSOLE_MODE previousMode, PLAYER_MODE.SUB_CONSOLE_MODE newMode);

    void onLiveModeChanged(PLAYER_MODE.LIVE_SUB_MODE previousMode, PLAYER_MODE.LIVE_SUB_MODE newMode);
}
