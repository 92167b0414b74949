/*
 * Drives an editable list of channels for a mode, where each channel row has four action icons
 * (push, record, sound, email) and a select button. The constructor flattens the mode's channel
 * list into mUiInfoArrayList, grouping runs of NVR channels under synthetic header rows that hold
 * those channels. Binding draws each row from integer states, and header rows recompute their own
 * states from their channels on every bind. Click listeners change the shared ChannelModeInfo
 * objects in place and call notifyDataSetChanged when a change must reach other rows, so headers
 * and their channels agree after the rebind.
 */
package com.android.bc.mode;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.mode.bean.ChannelModeInfo;
import com.android.bc.mode.bean.ModeInfo;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * State codes used by every row: 0 is "none" (the action has no icon of its own), 1 on, 2 off, 3
 * disabled; for push, 4 draws the same as 0.
 */
public class EditModeRecyclerViewAdapter
        extends RecyclerView.Adapter<EditModeRecyclerViewAdapter.ViewHolder> {

    private static final String TAG = "EditModeRecyclerViewAdapter";

    /**
     * Chooses how NVR channels appear: 1 lists every channel under its header from construction,
     * while 0 lists only headers until a header is selected, which inserts its channels.
     */
    private int mEditType = 0;

    private EditModeRecyclerViewAdapterDelegate delegate;

    /**
     * Rows in display order: non-NVR channels, synthetic NVR header rows and NVR channels. Channel
     * rows are the same objects held by modeInfo, so edits made through them change it.
     */
    private ArrayList<ChannelModeInfo> mUiInfoArrayList;

    /**
     * Kept as given and returned by getModeInfo; its channel objects receive every edit, while
     * header rows exist only in mUiInfoArrayList.
     */
    private ModeInfo modeInfo;

    EditModeRecyclerViewAdapter(ModeInfo ModeInfo, int type) {
        this.modeInfo = ModeInfo;
        mEditType = type;
        initModeInfoArrayList();
    }

    public void setDelegate(EditModeRecyclerViewAdapterDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Builds mUiInfoArrayList; a null modeInfo leaves it empty, so the adapter shows no rows.
     */
    private void initModeInfoArrayList() {
        mUiInfoArrayList = new ArrayList<>();
        ModeInfo modeInfo = this.modeInfo;
        if (modeInfo == null) {
            return;
        }
        ChannelModeInfo channelModeInfo = null;
        for (ChannelModeInfo item : modeInfo.getChannelModeInfoList()) {
            if (item.isNVRChannel()) {
                // A new header starts only when the device ID differs from the last header's, so
                // grouping follows consecutive runs: one device's channels split by another NVR
                // device's channels get two headers.
                if (channelModeInfo == null || channelModeInfo.getDeviceID() != item.getDeviceID()) {
                    channelModeInfo = new ChannelModeInfo();
                    channelModeInfo.setIsDeviceInfo(true);
                    channelModeInfo.setDeviceName(item.getDeviceName());
                    channelModeInfo.setDeviceID(item.getDeviceID());
                    mUiInfoArrayList.add(channelModeInfo);
                }
                // Only counts and collects the channel into its header; the header's selection and
                // states are not set here but come from initUiNvrModel at bind time.
                channelModeInfo.setNvrChannelSize(channelModeInfo.getNvrChannelSize() + 1);
                channelModeInfo.addNvrChannelInfo(item);
                if (1 == mEditType) {
                    // Removing the header's channels before adding them all again keeps each one
                    // listed once, at the end of the list right after its header, as the group
                    // grows by one channel per iteration.
                    mUiInfoArrayList.removeAll(channelModeInfo.getNvrChannelList());
                    mUiInfoArrayList.addAll(channelModeInfo.getNvrChannelList());
                }
            } else {
                mUiInfoArrayList.add(item);
            }
        }
    }

    /**
     * Derives a header row's selection and four states from its channels and writes them onto the
     * header; it may also set the channels' push state.
     */
    private void initUiNvrModel(ChannelModeInfo nvrInfo) {
        /*
            Initialize the UI.
            Set how the record, sound and email picture displayed.
         */
        int push_disable_num = 0;
        int record_null = 0;
        int record_on = 0;
        int sound_null = 0;
        int sound_on = 0;
        int email_null = 0;
        int email_on = 0;
        // The header counts as selected unless a channel is unselected; the first unselected
        // channel marks the header unselected with all states 3 and returns at once, before any
        // counting.
        nvrInfo.setChannelSelected(true);
        int total = nvrInfo.getNvrChannelList().size();
        for (ChannelModeInfo item : nvrInfo.getNvrChannelList()) {
            if (!item.isChannelSelected()) {
                nvrInfo.setChannelSelected(false);
                nvrInfo.setPushState(3);
                nvrInfo.setSoundState(3);
                nvrInfo.setEmailState(3);
                nvrInfo.setRecordState(3);
                return;
            }
            // Overwritten on each pass, so the header keeps the last channel's push state unless
            // the rule below replaces it.
            nvrInfo.setPushState(item.getPushState());
            if (item.getPushState() == 3) {
                push_disable_num++;
            }

            // Only 0 and 1 are counted; 2, 3 and any other value fall into neither count.
            switch (item.getRecordState()) {
                case 0 -> record_null++;
                case 1 -> record_on++;
            }

            switch (item.getSoundState()) {
                case 0 -> sound_null++;
                case 1 -> sound_on++;
            }
            switch (item.getEmailState()) {
                case 0 -> email_null++;
                case 1 -> email_on++;
            }
        }

        // When every channel's push is 3, header and channels are all set to 1. An empty channel
        // list also lands here, since 0 equals total, and then gets push 1 and states 0 below.
        if (push_disable_num == total) {
            nvrInfo.setPushState(1);
            for (ChannelModeInfo item:nvrInfo.getNvrChannelList()){
                item.setPushState(1);
            }
        }

        // All channels at 0 gives 0, every non-zero channel on gives 1, anything else gives 2.
        // Example with three channels: 0,1,1 gives record_null 1 and record_on 2, which equals 3 -
        // 1, so 1; 1,2,0 gives record_on 1, not 2, so 2. Sound and email follow the same rule.
        if (record_null == total) {
            nvrInfo.setRecordState(0);
        } else if (record_on == total - record_null) {
            nvrInfo.setRecordState(1);
        } else {
            nvrInfo.setRecordState(2);
        }

        if (sound_null == total) {
            nvrInfo.setSoundState(0);
        } else if (sound_on == total - sound_null) {
            nvrInfo.setSoundState(1);
        } else {
            nvrInfo.setSoundState(2);
        }

        if (email_null == total) {
            nvrInfo.setEmailState(0);
        } else if (email_on == total - email_null) {
            nvrInfo.setEmailState(1);
        } else {
            nvrInfo.setEmailState(2);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.edit_mode_recycler_view_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder: position " + position);
        ChannelModeInfo item = mUiInfoArrayList.get(position);
        holder.currentMode = item;
        // Set here for channel rows; header rows set it again below because initUiNvrModel may
        // change the header's selection.
        holder.selectChannelButton.setSelected(item.isChannelSelected());
        if (item.isDeviceInfo()) {
            // Runs on every bind, so a header reflects its channels' latest edits whenever
            // notifyDataSetChanged rebinds the list.
            initUiNvrModel(item);
            holder.selectChannelButton.setSelected(item.isChannelSelected());
            holder.setPushImageRes(item.getPushState());
            holder.setRecordImageRes(item.getRecordState());
            holder.setSoundImageRes(item.getSoundState());
            holder.setEmailImageRes(item.getEmailState());
        } else {
            // An unselected channel shows disabled icons without changing its stored states.
            if (item.isChannelSelected()) {
                holder.setRecordImageRes(item.getRecordState());
                holder.setSoundImageRes(item.getSoundState());
                holder.setEmailImageRes(item.getEmailState());
            } else {
                holder.setRecordImageRes(3);
                holder.setSoundImageRes(3);
                holder.setEmailImageRes(3);
            }
        }

        // NVR channel rows show the device name above the channel name and always draw push as 0,
        // matching the push listener, which ignores them.
        if (item.isNVRChannel()) {
            holder.nvrNameTv.setText(item.getDeviceName());
            holder.deviceNameTv.setText(item.getChannelName());
            holder.nvrNameTv.setVisibility(View.VISIBLE);
            holder.setPushImageRes(0);
            holder.blankView.setVisibility(View.VISIBLE);
        } else {
            holder.deviceNameTv.setText(item.getDeviceName());
            holder.nvrNameTv.setVisibility(View.GONE);
            holder.setPushImageRes(item.getPushState());
            holder.blankView.setVisibility(View.GONE);
        }
        // The divider is hidden only under the last row.
        if (position == mUiInfoArrayList.size() - 1) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        // Listeners are set again on each bind because a recycled holder must act on the item now
        // bound.
        setListener(holder);
    }

    /**
     * Attaches the five click listeners; each captures the bound item and holder, and the four
     * action listeners do nothing while the item is unselected.
     */
    public void setListener(ViewHolder holder) {
        ImageView pushImageView = holder.pushImageView;
        ImageView recordImageView = holder.recordImageView;
        ImageView soundImageView = holder.soundImageView;
        ImageView emailImageView = holder.emailImageView;
        ImageView selectChildButton = holder.selectChannelButton;
        final ChannelModeInfo item = holder.currentMode;

        pushImageView.setOnClickListener(
                view -> {
                    if (!item.isChannelSelected()) {
                        return;
                    }
                    // Push is not editable on NVR channel rows. On a header, the new push state
                    // goes to every channel, including those at 0, unlike record, sound and email,
                    // and no rebind follows.
                    if (!item.isNVRChannel()) {
                        int state = getOppositeState(item.getPushState());
                        item.setPushState(state);
                        holder.setPushImageRes(state);
                        if (item.isDeviceInfo()) {
                            for (ChannelModeInfo pushItem : item.getNvrChannelList()) {
                                pushItem.setPushState(state);
                            }
                        }
                    }
                });

        recordImageView.setOnClickListener(
                view -> {
                    if (!item.isChannelSelected()) {
                        return;
                    }
                    // getOppositeState maps 1 to 2 and 2 or 3 to 1, so a disabled icon becomes on;
                    // 0 stays 0.
                    int state = getOppositeState(item.getRecordState());
                    item.setRecordState(state);
                    holder.setRecordImageRes(state);
                    // A header change goes to its channels and the whole list rebinds so their
                    // rows redraw; a change on an NVR channel also rebinds everything so its
                    // header recomputes through initUiNvrModel. Channels at 0 have no record
                    // action and keep 0.
                    if (item.isDeviceInfo()) {
                        for (ChannelModeInfo recordItem : item.getNvrChannelList()) {
                            if (recordItem.getRecordState() != 0) {
                                recordItem.setRecordState(state);
                            }
                        }
                        // notify all information.
                        notifyDataSetChanged();
                    } else if (item.isNVRChannel()) {
                        // judge device info UI state.
                        notifyDataSetChanged();
                    }
                });

        soundImageView.setOnClickListener(
                view -> {
                    if (!item.isChannelSelected()) {
                        return;
                    }
                    // Same toggle and propagation as record, applied to sound.
                    int state = getOppositeState(item.getSoundState());
                    item.setSoundState(state);
                    holder.setSoundImageRes(state);
                    if (item.isDeviceInfo()) {
                        for (ChannelModeInfo soundItem : item.getNvrChannelList()) {
                            if (soundItem.getSoundState() != 0) {
                                soundItem.setSoundState(state);
                            }
                        }
                        // notify all information.
                        notifyDataSetChanged();
                    } else if (item.isNVRChannel()) {
                        // judge device info UI state.
                        notifyDataSetChanged();
                    }
                });

        emailImageView.setOnClickListener(
                view -> {
                    if (!item.isChannelSelected()) {
                        return;
                    }
                    // Same toggle and propagation as record, applied to email.
                    int state = getOppositeState(item.getEmailState());
                    item.setEmailState(state);
                    holder.setEmailImageRes(state);
                    if (item.isDeviceInfo()) {
                        for (ChannelModeInfo emailItem : item.getNvrChannelList()) {
                            if (emailItem.getEmailState() != 0) {
                                emailItem.setEmailState(state);
                            }
                        }
                        // notify all information.
                        notifyDataSetChanged();
                    } else if (item.isNVRChannel()) {
                        // judge device info UI state.
                        notifyDataSetChanged();
                    }
                });

        selectChildButton.setOnClickListener(
                view -> {
                    // The button's own selected state drives the toggle, and the item takes the
                    // new value.
                    boolean isSelectedChannel = !holder.selectChannelButton.isSelected();
                    holder.selectChannelButton.setSelected(isSelectedChannel);
                    item.setChannelSelected(isSelectedChannel);
                    Log.d(TAG, "onClick: isSelectedChannel " + isSelectedChannel);
                    if (item.isDeviceInfo()) {
                        Log.d(TAG, "selectChannelButton onClick: ");
                        LinkedList<ChannelModeInfo> list = item.getNvrChannelList();
                        // Position of the header; its channels are inserted right after it.
                        int index = mUiInfoArrayList.indexOf(item);
                        // Walking the channels backwards while always inserting at index + 1 keeps
                        // their original order below the header. Example: channels A, B, C insert
                        // C, then B before C, then A before B.
                        for (int i = list.size() - 1; i >= 0; i--) {
                            Log.d(TAG, "selectChannelButton onClick: 1");
                            ChannelModeInfo selectItem = list.get(i);
                            // Insertion happens only in edit type 0 and only when selecting;
                            // deselecting leaves channel rows in place, and the contains check
                            // stops duplicates from earlier selections.
                            if (mEditType == 0) {
                                if (isSelectedChannel && !mUiInfoArrayList.contains(selectItem)) {
                                    mUiInfoArrayList.add(index + 1, selectItem);
                                }
                            }
                            // Every channel takes the header's selection, with its non-zero states
                            // set to 1 or 3.
                            setNvrChannelAllSelect(selectItem, isSelectedChannel);
                            selectItem.setChannelSelected(isSelectedChannel);
                        }
                        notifyDataSetChanged();
                    } else {
                        // IPC rows update their own icons directly with no rebind; NVR channel
                        // rows rebind so their header's aggregate is recomputed.
                        if (!item.isNVRChannel()) {
                            holder.selectIpcChannelItem(isSelectedChannel);
                        } else if (item.isNVRChannel()) {
                            holder.selectNvrChannelItem(isSelectedChannel);
                            notifyDataSetChanged();
                        }
                    }
                    // The delegate hears of every selection toggle, after the model has been
                    // updated.
                    if (delegate != null) {
                        delegate.onSelectChannelButtonClick();
                    }
                });
    }

    /**
     * Selecting sets each non-zero state to 1 and deselecting sets it to 3; a state of 0 has no
     * action and stays 0.
     */
    private void setNvrChannelAllSelect(ChannelModeInfo item, boolean isSelectTrue) {
        if (isSelectTrue) {
            if (item.getPushState() != 0) {
                item.setPushState(1);
            }
            if (item.getRecordState() != 0) {
                item.setRecordState(1);
            }
            if (item.getSoundState() != 0) {
                item.setSoundState(1);
            }
            if (item.getEmailState() != 0) {
                item.setEmailState(1);
            }
        } else {
            if (item.getPushState() != 0) {
                item.setPushState(3);
            }
            if (item.getRecordState() != 0) {
                item.setRecordState(3);
            }
            if (item.getSoundState() != 0) {
                item.setSoundState(3);
            }
            if (item.getEmailState() != 0) {
                item.setEmailState(3);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mUiInfoArrayList.size();
    }

    /**
     * Returns the same ModeInfo passed to the constructor, whose channel objects carry the edits
     * made through this adapter.
     */
    public ModeInfo getModeInfo() {
        return modeInfo;
    }

    /**
     * Holds the row's views and currentMode, the item last bound, which the listeners and the
     * select helpers act on.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nvrNameTv;
        private TextView deviceNameTv;
        private ImageView pushImageView;
        private ImageView recordImageView;
        private ImageView soundImageView;
        private ImageView emailImageView;
        private ImageView selectChannelButton;
        private View bottomLine;
        private View blankView;
        private ChannelModeInfo currentMode;

        public ViewHolder(View itemView) {
            super(itemView);
            nvrNameTv = itemView.findViewById(R.id.edit_mode_nvr_name);
            deviceNameTv = itemView.findViewById(R.id.edit_mode_device_name);
            pushImageView = itemView.findViewById(R.id.edit_mode_action1);
            recordImageView = itemView.findViewById(R.id.edit_mode_action2);
            soundImageView = itemView.findViewById(R.id.edit_mode_action3);
            emailImageView = itemView.findViewById(R.id.edit_mode_action4);
            selectChannelButton = itemView.findViewById(R.id.select_channel_button);
            bottomLine = itemView.findViewById(R.id.item_bottom_line);
            blankView = itemView.findViewById(R.id.nvr_blank_view);
        }

        /**
         * Same state rule as setNvrChannelAllSelect, and it also redraws the four icons; when
         * deselected, every icon shows 3 even where the stored state stays 0.
         */
        private void selectIpcChannelItem(boolean isSelectedChannel) {
            if (isSelectedChannel) {
                if (currentMode.getPushState() != 0) {
                    currentMode.setPushState(1);
                }
                if (currentMode.getRecordState() != 0) {
                    currentMode.setRecordState(1);
                }
                if (currentMode.getSoundState() != 0) {
                    currentMode.setSoundState(1);
                }
                if (currentMode.getEmailState() != 0) {
                    currentMode.setEmailState(1);
                }
                setPushImageRes(currentMode.getPushState());
                setRecordImageRes(currentMode.getRecordState());
                setSoundImageRes(currentMode.getSoundState());
                setEmailImageRes(currentMode.getEmailState());
            } else {
                if (currentMode.getPushState() != 0) {
                    currentMode.setPushState(3);
                }
                if (currentMode.getRecordState() != 0) {
                    currentMode.setRecordState(3);
                }
                if (currentMode.getSoundState() != 0) {
                    currentMode.setSoundState(3);
                }
                if (currentMode.getEmailState() != 0) {
                    currentMode.setEmailState(3);
                }
                setPushImageRes(3);
                setRecordImageRes(3);
                setSoundImageRes(3);
                setEmailImageRes(3);
            }
        }

        /**
         * Like selectIpcChannelItem but leaves push alone, since NVR channel rows always draw push
         * as 0.
         */
        private void selectNvrChannelItem(boolean isSelectedChannel) {
            if (isSelectedChannel) {
                if (currentMode.getRecordState() != 0) {
                    currentMode.setRecordState(1);
                }
                if (currentMode.getSoundState() != 0) {
                    currentMode.setSoundState(1);
                }
                if (currentMode.getEmailState() != 0) {
                    currentMode.setEmailState(1);
                }
                setRecordImageRes(currentMode.getRecordState());
                setSoundImageRes(currentMode.getSoundState());
                setEmailImageRes(currentMode.getEmailState());
            } else {
                if (currentMode.getRecordState() != 0) {
                    currentMode.setRecordState(3);
                }
                if (currentMode.getSoundState() != 0) {
                    currentMode.setSoundState(3);
                }
                if (currentMode.getEmailState() != 0) {
                    currentMode.setEmailState(3);
                }
                setRecordImageRes(3);
                setSoundImageRes(3);
                setEmailImageRes(3);
            }
        }

        /**
         * Maps state to icon: 0 and 4 none, 1 on, 2 off, 3 disabled. Any other value leaves the
         * previous image, which may be left from an earlier bind.
         */
        private void setPushImageRes(int state) {
            switch (state) {
                case 0 -> pushImageView.setImageResource(
                        R.drawable.mode_action_push_none);
                case 1 -> pushImageView.setImageResource(
                        R.drawable.mode_action_push_on);
                case 2 -> pushImageView.setImageResource(
                        R.drawable.mode_action_push_off);
                case 3 -> pushImageView.setImageResource(
                        R.drawable.mode_action_push_disable);
                case 4 -> pushImageView.setImageResource(
                        R.drawable.mode_action_push_none);
            }
        }

        /**
         * Same mapping as push without 4; values outside 0 to 3 leave the image unchanged. Sound
         * and email below follow it too.
         */
        private void setRecordImageRes(int state) {
            switch (state) {
                case 0 -> recordImageView.setImageResource(
                        R.drawable.mode_action_record_none);
                case 1 -> recordImageView.setImageResource(
                        R.drawable.mode_action_record_on);
                case 2 -> recordImageView.setImageResource(
                        R.drawable.mode_action_record_off);
                case 3 -> recordImageView.setImageResource(
                        R.drawable.mode_action_record_disable);
            }
        }

        private void setSoundImageRes(int state) {
            switch (state) {
                case 0 -> soundImageView.setImageResource(
                        R.drawable.mode_action_sound_none);
                case 1 -> soundImageView.setImageResource(
                        R.drawable.mode_action_sound_on);
                case 2 -> soundImageView.setImageResource(
                        R.drawable.mode_action_sound_off);
                case 3 -> soundImageView.setImageResource(
                        R.drawable.mode_action_sound_disable);
            }
        }

        private void setEmailImageRes(int state) {
            switch (state) {
                case 0 -> emailImageView.setImageResource(
                        R.drawable.mode_action_email_none);
                case 1 -> emailImageView.setImageResource(
                        R.drawable.mode_action_email_on);
                case 2 -> emailImageView.setImageResource(
                        R.drawable.mode_action_email_off);
                case 3 -> emailImageView.setImageResource(
                        R.drawable.mode_action_email_disable);
            }
        }
    }

    /**
     * Toggle used by the action icons: 1 becomes 2, 2 and 3 become 1, and other values such as 0
     * or 4 come back unchanged.
     */
    private int getOppositeState(int state) {
        return state == 1 ? 2
                : ((state == 2 || state == 3)
                        ? 1 : state);
    }

    /**
     * Callback the hosting code can set through setDelegate; it is called after each select button
     * click.
     */
    interface EditModeRecyclerViewAdapterDelegate {
        void onSelectChannelButtonClick();
    }
}
