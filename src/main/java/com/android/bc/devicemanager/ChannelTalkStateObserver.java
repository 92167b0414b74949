/*
 * Receives ChannelTalkStateObservable notifications and forwards them to the subclass's
 * talkStateChange, passing the observable's channel.
 */
package com.android.bc.devicemanager;

import android.os.Bundle;

import java.util.Observable;
import java.util.Observer;

public abstract class ChannelTalkStateObserver implements Observer, IChannelTalkStateChange{
    @Override
    public void update(Observable observable, Object o) {
        if( !(observable instanceof ChannelTalkStateObservable)) {
            return;
        }
        Channel channel = ((ChannelTalkStateObservable)observable).getChannel();
        if(null == channel) {
            return;
        }
        Bundle bundle = (Bundle)o;
        if(null == bundle) {
            return;
        }

        String key = bundle.getString(ChannelTalkStateObservable.TALK_CHANGE_KEY);
        if(null == key) {
            return;
        }

        // Only TALK_STATE_CHANGE dispatches; any other key is ignored without logging, just like a
        // wrong source, a null channel, a null Bundle or a missing key above.
        if(ChannelTalkStateObservable.TALK_STATE_CHANGE.equals(key)) {
            talkStateChange(channel);
        }
    }
}
