package com.android.bc.playback;

import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.RemoteFileInfo;

import java.util.List;

/**
 * Get playback file source of the playback.
 */
public interface IPlaybackFilesProvider
{
    /**
     * Files currently listed for display.
     */
    List<RemoteFileInfo> getShowingFiles();

    /**
     * Files being played on the given channel.
     */
    List<RemoteFileInfo> getPlayingFilesForChannel(Channel channel);
}
