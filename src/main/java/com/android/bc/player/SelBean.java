package com.android.bc.player;

/**
 * A channel's selection state, kept so the channel selection page can be cancelled.
 */
public class SelBean {

    public final int deviceID;
    public final int channelID;
    public final boolean selected;

    public SelBean(int deviceID, int channelID, boolean selected) {
        this.deviceID = deviceID;
        this.channelID = channelID;
        this.selected = selected;
    }
}
