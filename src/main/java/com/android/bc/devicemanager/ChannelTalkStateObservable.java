/*
 * Signals a talk-state change for one Channel to java.util.Observer listeners by sending a Bundle
 * with TALK_STATE_CHANGE under TALK_CHANGE_KEY, which ChannelTalkStateObserver unpacks.
 */
package com.android.bc.devicemanager;

import android.os.Bundle;

import java.util.Observable;

public class ChannelTalkStateObservable extends Observable implements IChannelTalkStateChange{

    public static final String TALK_CHANGE_KEY    		 = "TALK_CHANGE_KEY";

    public static final String TALK_STATE_CHANGE  		 = "TALK_STATE_CHANGE";


    private Channel mChannel;

    public Channel getChannel() {
        return mChannel;
    }

    public ChannelTalkStateObservable(Channel channel) {
        super();

        mChannel = channel;
    }

    /**
     * The channel argument is not used; observers take the channel fixed at construction from
     * getChannel instead.
     */
    @Override
    public void talkStateChange(Channel channel) {
        Bundle b = new Bundle();
        b.putString(TALK_CHANGE_KEY, TALK_STATE_CHANGE);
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
