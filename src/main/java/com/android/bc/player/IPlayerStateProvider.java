/*
 * Declares what a player host provides so that player and cell controllers can reach the PTZ,
 * clip, talk and playback controllers and read live, playback and paging state. It also lets those
 * controllers call back into the host to drive touch masks, progress, capture and record results,
 * mode switches and event reporting. Only declarations appear here, so all behaviour comes from
 * the implementing class.
 */
package com.android.bc.player;

import android.app.Activity;
import android.content.Context;

import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.component.BCFragment;
import com.android.bc.component.ProgressDialog;
import com.android.bc.realplay.ClipController;
import com.android.bc.realplay.PTZActionHandler;
import com.android.bc.realplay.PTZ_ACTION;
import com.android.bc.realplay.TalkController;

import java.util.List;

public interface IPlayerStateProvider {

    /**
     * Accessors for the feature controllers that the host holds.
     */
    PTZActionHandler getPTZActionHandler();
    ClipController getClipController();
    TalkController getTalkController();
    IPlaybackController getPlaybackController();
    ProgressDialog getPlayerProgressBar();

    //state provider
    boolean getIsWorkingForPlayback();
    boolean getIsAllPlaybackClose();
    boolean getIsPlaybackInRoot();
    boolean getShowPlaybackCover();
    boolean getIsWorkingForLive();
    boolean getIsAllLiveClose();
    boolean getIsLiveInRoot();
    boolean getIsWorkingForPTZ();
    boolean getIsWorkingForTalk();
    boolean getIsWorkingForClip();
    boolean getIsBinocularMode();
    PLAYER_DEF.SCREEN_MODE getScreenMode();
    /**
     * Screen mode can be both read and written through this provider, so a controller can change
     * it without a direct reference to the host.
     */
    void setScreenMode(PLAYER_DEF.SCREEN_MODE newMode);
    Activity getPlayerActivity();
    Context getPlayerContext();
    BCFragment getFragment();
    boolean isSoundOn();
    int getCellsCountPerPage();
    int getCurrentPageCount();
    int getCurrentPageIndex();
    int[] getProgressBarLocation();

    //operation triggered by cell controller
    void hidePlayerTouchBlockMask();
    void showPlayerTouchBlockMask();
    void onProgressVisibilityUpdated(boolean showProgress);
    void onCaptureSaved(List<String> savedCellsTag);
    void onRecordSaved(List<String> savedCellsTag);
    void showPTZAnimation(PTZ_ACTION ptzAction);
    void playerBarSwitchBaseMode(boolean baseMode);
    void gotoPTZ();
    void reportPbEventFb(String period);
    void onPlayerProgressUpdated(int progress);
    void gotoLive();
    void reportEventFb(String event);
}
