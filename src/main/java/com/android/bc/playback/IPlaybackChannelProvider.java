package com.android.bc.playback;

import com.android.bc.devicemanager.Channel;

import java.util.List;

/**
 * Get changeable channels source of the playback.
 */
public interface IPlaybackChannelProvider
{
    /**
     * Channels the playback currently shows; the set can change.
     */
    List<Channel> getCurrentChannels();
}
