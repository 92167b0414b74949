/*
 * Feeds a list view with one choice row per available channel of the selected channel's device.
 * setSelChannel replaces the channel list but does not notify the adapter itself, so the caller
 * must do that. getView reads the motion detector's record flags again for every row, so flag
 * changes show on the next redraw.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * Channels of the device whose recording a motion on the selected channel triggers; a channel is
 * marked when its flag in the motion detector's record channels is set.
 */
public class RemoteMDRecordingAdapter extends BaseAdapter {
    private static final String TAG = "RemoteMDRecordingAdapter";

    private final Context mContext;
    private Channel mSelChannel;
    /**
     * Empty until setSelChannel runs, so getCount is 0 before then.
     */
    private List<Channel> mChannels = new ArrayList<>();

    public RemoteMDRecordingAdapter(Context context) {
        mContext = context;
    }

    public void setSelChannel(Channel selChannel) {
        mSelChannel = selChannel;
        Device device = selChannel == null ? null : selChannel.getDevice();
        // A null channel or a channel without a device gives an empty list.
        mChannels = device == null ? new ArrayList<>() : device.getAvailableChannelListSorted();
    }

    /**
     * Returns null when there is no selected channel or no detector. getView then marks no row as
     * selected.
     */
    private byte[] getRecordChannels() {
        if (mSelChannel == null) {
            return null;
        }
        MDetector detector = mSelChannel.getChannelRemoteManager().getMDDetector();
        return detector == null ? null : detector.getRecordChannels();
    }

    @Override
    public int getCount() {
        return mChannels.size();
    }

    @Override
    public Channel getItem(int position) {
        return mChannels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RemoteItemLayout itemLayout = convertView instanceof RemoteItemLayout
                ? (RemoteItemLayout) convertView : new RemoteItemLayout(mContext);
        Channel channel = mChannels.get(position);
        byte[] recordChannels = getRecordChannels();
        int channelId = channel.getChannelId();
        // The flags are indexed by channel id, not by row position. For example, with 4 flags, id
        // 2 reads flags[2], while id 5 or id -1 gives false instead of reading out of bounds.
        boolean isSelected = recordChannels != null && channelId >= 0 && channelId < recordChannels.length
                && recordChannels[channelId] != 0;
        itemLayout.setSelModeWithParams(channel.getChannelName(), isSelected);
        // The last row is checked first, so a list of one row gets the bottom divider, not the top
        // one.
        int diverMode = position == getCount() - 1 ? RemoteItemLayout.DIVER_MODE_BOTTOM
                : (position == 0 ? RemoteItemLayout.DIVER_MODE_TOP : RemoteItemLayout.DIVER_MODE_MIDDLE);
        itemLayout.setDiverMode(diverMode);
        // Taps go to the list view's item listener.
        itemLayout.setClickable(false);
        return itemLayout;
    }
}
