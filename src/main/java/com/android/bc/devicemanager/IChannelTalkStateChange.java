package com.android.bc.devicemanager;

/**
 * Talk state change of a channel: the observable raises it and the observer receives it.
 */
public interface IChannelTalkStateChange {
    void talkStateChange(Channel channel);
}
