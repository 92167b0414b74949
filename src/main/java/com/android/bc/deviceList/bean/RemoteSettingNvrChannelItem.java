/*
 * Describes one channel card on a recorder settings page. It holds the channel name, a state that
 * can change after construction, and a click callback. obtainViewHolder inflates
 * remote_setting_nvr_channel_item into its holder.
 */
package com.android.bc.deviceList.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.RemoteSettingNvrChannelItemViewHolder;

/**
 * Channel card of a recorder's settings page. channelState: 0 normal, 1 chosen, 2 not available.
 */
public class RemoteSettingNvrChannelItem extends SortedItem {
    private String channelName;
    private int channelState;
    /**
     * Stored as passed, possibly null; getListener returns it unchanged, so callers must check
     * before invoking it.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick();
    }

    public RemoteSettingNvrChannelItem(String channelName, int channelState, OnItemClickListener listener) {
        this.channelName = channelName;
        this.channelState = channelState;
        this.listener = listener;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getChannelState() {
        return channelState;
    }

    /**
     * The only mutable field, so a card's state can be switched, for example from 0 to 1, without
     * rebuilding the item.
     */
    public void setChannelState(int channelState) {
        this.channelState = channelState;
    }

    public OnItemClickListener getListener() {
        return listener;
    }

    @Override
    public RecyclerView.ViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
        // attachToRoot is false because RecyclerView attaches the view itself.
        return new RemoteSettingNvrChannelItemViewHolder(itemView);
    }

    @Override
    public int layoutID() {
        return R.layout.remote_setting_nvr_channel_item;
    }
}
