package com.android.bc.playback;

import com.android.bc.devicemanager.Channel;

import java.util.Calendar;

/**
 * Handle the playback's status, including playing time, speed and volume.
 * User are able to get/set playback's current status by calling methods in this provider.
 */
public interface IPlaybackStatusProvider
{
    float getPlaybackSpeed();

    Calendar getCurrentTime();

    /**
     * Moves the playback position to the given time.
     */
    void updateCurrentTime(Calendar currentTime);

    /**
     * Whether audio should play for this channel.
     */
    boolean shouldSoundOnForChannel(Channel channel);
}
