/*
 * Publishes playback events for one Channel to java.util.Observer instances. Each event method
 * sends a Bundle whose PLAYBACK_CHANGE_KEY string names the event, so observers branch on that
 * string. Because notifyObservers marks the object changed first, every call reaches all
 * registered observers, synchronously on the calling thread.
 */
package com.android.bc.devicemanager;

import android.os.Bundle;

import java.util.Observable;

public class ChannelPlaybackObservable extends Observable {

    public static final String PLAYBACK_CHANGE_KEY = "PLAYBACK_CHANGE_KEY";

    public static final String PLAYBACK_VIDEO_CHANGE = "PLAYBACK_VIDEO_CHANGE";

    public static final String PLAYBACK_AUDIO_CHANGE = "PLAYBACK_AUDIO_CHANGE";

    public static final String PLAYBACK_STATUS_CHANGE = "PLAYBACK_STATUS_CHANGE";

    public static final String PLAYBACK_RECORD_STATE_CHANGE = "PLAYBACK_RECORD_STATE_CHANGE";

    public static final String PLAYBACK_STREAM_TYPE_CHANGE = "PLAYBACK_STREAM_TYPE_CHANGE";

    private Channel mChannel;

    public ChannelPlaybackObservable(Channel channel) {
        mChannel = channel;
    }

    public Channel getChannel() {
        return mChannel;
    }

    /**
     * Observers read bundle.getString(PLAYBACK_CHANGE_KEY) and compare it with
     * PLAYBACK_VIDEO_CHANGE.
     */
    public void playbackVideoDataChanged() {
        Bundle bundle = new Bundle();
        bundle.putString(PLAYBACK_CHANGE_KEY, PLAYBACK_VIDEO_CHANGE);
        notifyObservers(bundle);
    }

    public void playbackAudioDateChanged() {
        Bundle bundle = new Bundle();
        bundle.putString(PLAYBACK_CHANGE_KEY, PLAYBACK_AUDIO_CHANGE);
        notifyObservers(bundle);
    }

    public void playbackStatusChanged() {
        Bundle bundle = new Bundle();
        bundle.putString(PLAYBACK_CHANGE_KEY, PLAYBACK_STATUS_CHANGE);
        notifyObservers(bundle);
    }

    public void playbackRecordStateChanged() {
        Bundle bundle = new Bundle();
        bundle.putString(PLAYBACK_CHANGE_KEY, PLAYBACK_RECORD_STATE_CHANGE);
        notifyObservers(bundle);
    }

    public void playbackStreamTypeChanged() {
        Bundle bundle = new Bundle();
        bundle.putString(PLAYBACK_CHANGE_KEY, PLAYBACK_STREAM_TYPE_CHANGE);
        notifyObservers(bundle);
    }

    /**
     * Callers that query hasChanged always see true, whatever the internal flag holds.
     */
    @Override
    public boolean hasChanged() {
        return true;
    }

    // java.util.Observable delivers only after setChanged(); its notifyObservers reads the field, not hasChanged().
    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }
    
}
