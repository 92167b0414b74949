/*
 * Read-only access to channels for player code: all channels, the current ones, one by index, and
 * the current channel and device.
 */
package com.android.bc.player;

import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;

import java.util.List;

public interface IPlayerChannelProvider {
    List<Channel> getChannels();
    List<Channel> getCurrentChannels();
    Channel getChannelAtIndex(int index);
    Channel getCurrentChannel();
    Device getCurrentDevice();
}
