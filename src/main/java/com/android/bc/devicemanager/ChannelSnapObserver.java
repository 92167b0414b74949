/*
 * Turns the untyped Observer.update into one snapshot callback. Updates are ignored when the
 * sender is not a ChannelSnapObservable, has no channel or sends no Bundle.
 */
package com.android.bc.devicemanager;

import android.os.Bundle;

import java.util.Observable;
import java.util.Observer;

/**
 * Receives the Bundle that ChannelSnapObservable sends when a channel's snapshot file changes.
 */
public abstract class ChannelSnapObserver implements Observer {

    public abstract void snapFileChanged(Channel channel);

    @Override
    public void update(Observable observable, Object o) {
        if (!(observable instanceof ChannelSnapObservable)) {
            return;
        }
        Channel channel = ((ChannelSnapObservable) observable).getChannel();
        if (null == channel) {
            return;
        }
        Bundle bundle = (Bundle) o;
        if (null == bundle) {
            return;
        }

        String key = bundle.getString(ChannelSnapObservable.SNAP_CHANGE_KEY);
        // Any other key, or a missing one, is ignored without a log, because equals on the
        // constant also handles a null key.
        if (ChannelSnapObservable.SNAP_FILE_CHANGE.equals(key)) {
            snapFileChanged(channel);
        }
    }
}
