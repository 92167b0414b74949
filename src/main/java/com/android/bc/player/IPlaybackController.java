/*
 * Contract between the player and a playback controller. It declares lifecycle hooks for create,
 * show, hide and destroy; add and remove pairs for the event and file UI delegates defined in
 * PlaybackController; and a file search flagged for alarm results. It also declares getters and
 * setters for current time, picked date, file lists, the selected file and type, seek state and
 * playback speed. Only declarations are here, so behaviour comes from the implementing class.
 */
package com.android.bc.player;

import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.playback.PlaybackController;

import java.util.Calendar;
import java.util.List;

public interface IPlaybackController {

    void onPlaybackCreated();

    void onPlayBackShow();

    void onPlayBackHide();

    void onPlaybackDestroy();

    void addEventUIDelegate(PlaybackController.IEventUIDelegate delegate);

    void removeUIDelegate(PlaybackController.IEventUIDelegate delegate);

    void addFileDelegate(PlaybackController.IFilesUIDelegate delegate);

    void removeFileDelegate(PlaybackController.IFilesUIDelegate delegate);

    void playbackFilesSearch(boolean isSearchAlarm);

    void setCurrentTime(Calendar currentTime);

    Calendar getCurrentTime();

    void setPickedDate(Calendar pickedDate);

    int getCurrentFilePlayProgress();

    Calendar getPickedDate();

    boolean getIsFileSearchFinish();

    boolean getIsAlarmSearchFinish();

    List<RemoteFileInfo> getAllFileList();

    List<RemoteFileInfo> getAllAlarmFiles();

    List<RemoteFileInfo> getShowingFileList();

    RemoteFileInfo getCurrentShowingFile();

    void setSelectedFile(int index);

    PlaybackController.REFRESH_MODE getFileRefreshState();

    int getCurrentSelectedType();

    void setCurrentSelectedTypes(int type);

    void onSpeedChanged(float speed);

    void onSeekStateChanged(boolean isRecording, Calendar currentTime);

    float getPlaybackSpeed();
}
