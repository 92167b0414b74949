/*
 * Announces that a Channel's snapshot file has changed. snapFileChanged puts SNAP_FILE_CHANGE
 * under SNAP_CHANGE_KEY in a Bundle and notifies the registered Observers, setting the changed
 * flag first so each call is delivered; observers get the channel through getChannel.
 */
package com.android.bc.devicemanager;

import android.os.Bundle;

import java.util.Observable;

public class ChannelSnapObservable extends Observable{

    public static final String SNAP_CHANGE_KEY    		 = "SNAP_CHANGE_KEY";

    public static final String SNAP_FILE_CHANGE  		 = "SNAP_FILE_CHANGE";


    private Channel mChannel;

    public Channel getChannel() {
        return mChannel;
    }

    public ChannelSnapObservable(Channel channel) {
        super();

        mChannel = channel;
    }

    public void snapFileChanged() {
		Bundle b = new Bundle();
		b.putString(SNAP_CHANGE_KEY, SNAP_FILE_CHANGE);
        notifyObservers(b);
    }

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
