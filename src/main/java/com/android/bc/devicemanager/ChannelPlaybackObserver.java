/*
 * Turns the untyped Observer.update into four playback callbacks. update checks that the sender is
 * a ChannelPlaybackObservable with a channel, reads the change key from the Bundle and calls the
 * abstract method that matches it. A subclass implements the four methods and registers with the
 * observable. An update with no channel, no Bundle or no key is dropped without a log.
 */
package com.android.bc.devicemanager;

import android.os.Bundle;
import android.util.Log;

import java.util.Observable;
import java.util.Observer;

/**
 * Receives the Bundle that ChannelPlaybackObservable sends and calls the matching callback.
 */
public abstract class ChannelPlaybackObserver implements Observer {
    private static final String TAG = "ChannelPlaybackObserver";

    public abstract void playbackVideoDataChanged(Channel channel);

    public abstract void playbackAudioDateChanged(Channel channel);

    public abstract void playbackStatusChanged(Channel channel);

    public abstract void playbackRecordStateChanged(Channel channel);

    @Override
    public void update(Observable observable, Object o) {
        // Updates from any other Observable are ignored, so one observer object can also be
        // registered elsewhere without misfiring.
        if (!(observable instanceof ChannelPlaybackObservable)) {
            return;
        }
        Channel channel = ((ChannelPlaybackObservable) observable).getChannel();
        if (null == channel) {
            return;
        }
        Bundle bundle = (Bundle) o;
        if (null == bundle) {
            return;
        }

        String key = bundle.getString(ChannelPlaybackObservable.PLAYBACK_CHANGE_KEY);
        if (null == key) {
            return;
        }
        if (ChannelPlaybackObservable.PLAYBACK_VIDEO_CHANGE.equals(key)) {
            playbackVideoDataChanged(channel);
        } else if (ChannelPlaybackObservable.PLAYBACK_AUDIO_CHANGE.equals(key)) {
            playbackAudioDateChanged(channel);
        } else if (ChannelPlaybackObservable.PLAYBACK_STATUS_CHANGE.equals(key)) {
            playbackStatusChanged(channel);
        } else if (ChannelPlaybackObservable.PLAYBACK_RECORD_STATE_CHANGE.equals(key)) {
            playbackRecordStateChanged(channel);
        } else {
            // An unknown key is only logged; no callback runs for it.
            Log.e(TAG, "(update) --- error key value");
        }
    }
}
