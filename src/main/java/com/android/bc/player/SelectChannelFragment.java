/*
 * Lets the user choose which device channels are selected. It writes each Channel's selected flag
 * in DeviceManager directly and rebuilds the whole row list after every change. Each time the
 * fragment becomes visible it snapshots the selected state of every available channel as SelBean
 * entries. Cancel, or No in the back dialog, writes that snapshot back. Done, or Yes, saves all
 * channels to the database. After each click the count text and the select-all button label are
 * recomputed, so they stay in step with the flags.
 */
package com.android.bc.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.bean.SelChannelItem;
import com.android.bc.deviceList.bean.SelDeviceItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class SelectChannelFragment extends BCFragment {

    private BCNavigationBar mNav;

    private BCRecyclerAdapter bcRecyclerAdapter;

    /**
     * Filled in onFragmentVisible. dataNoChange and restoreSnapShot read it, so they need that
     * call to have happened first.
     */
    private ArrayList<SelBean> mSelSnapShot;

    /**
     * True when the next tap on the select-all button should select everything. It is recomputed
     * after every change as the inverse of "all selected".
     */
    private boolean mAllSel = true;
    private TextView mSelectBtn;
    private TextView mTvCount;

    /**
     * Added to the names of devices that have no ability data.
     */
    private final String NEVER_CONNECTED = " (" + Utility.getResString(R.string.player_views_channel_selection_page_not_ever_login) + ")";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_channel_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setTotalCountAndSelectAllButton must run after initSelectAllButton because it writes
        // mSelectBtn's text.
        initRecyclerView();
        initNavigation();
        initSelectAllButton();
        setTotalCountAndSelectAllButton();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        mSelSnapShot = new ArrayList<>();
        // Only available channels are snapshotted, so changes to other channels are neither
        // detected nor restored.
        for (Device device : DeviceManager.getInstance().getDeviceList()) {
            for (Channel channel : device.getAvailableChannelListSorted()) {
                SelBean selBean = new SelBean(device.getDeviceId(), channel.getChannelId(), channel.getIsSelected() > 0);
                mSelSnapShot.add(selBean);
            }
        }
    }

    private void initSelectAllButton() {
        mSelectBtn = getView().findViewById(R.id.tv_select_all);
        mSelectBtn.setOnClickListener(view -> {
            // Devices without ability data are left as they are. After the loop, the rows and the
            // label are rebuilt, which flips mAllSel for the next tap.
            for (Device device : DeviceManager.getInstance().getDeviceList()) {
                if (!device.isHasAbilityData()) {
                    continue;
                }
                for (Channel channel : device.getAvailableChannelListSorted()) {
                    channel.setIsSelected(mAllSel ? 1 : 0);
                }
            }
            bcRecyclerAdapter.loadData(getItems());
            setTotalCountAndSelectAllButton();
        });
    }

    private void setTotalCountAndSelectAllButton() {
        int count = 0;
        for (Device device : DeviceManager.getInstance().getDeviceList()) {
            // A binocular device adds 1 when its device row is selected. One selected binocular
            // device plus a device with 2 of 4 channels selected shows 3.
            if (device.getIsBinocularDevice()) {
                if (device.getChannelAtIndexUnsorted(0).getIsSelected() > 0) {
                    count++;
                }
            } else {
                for (Channel channel : device.getAvailableChannelListSorted()) {
                    if (channel.getIsSelected() > 0) {
                        count++;
                    }
                }
            }
        }
        mTvCount = getView().findViewById(R.id.tv_selected_count);
        mTvCount.setText(String.format(Utility.getResString(R.string.player_views_channel_selection_page_seleted), count));

        // True only if every available channel of every device with ability data has selected
        // exactly 1. The break leaves only the inner loop, but once the value is false, &= keeps
        // it false. If no device qualifies, it stays true and the button reads "unselect all".
        boolean allSel = true;
        for (Device device : DeviceManager.getInstance().getDeviceList()) {
            if (!device.isHasAbilityData()) {
                continue;
            }
            for (Channel channel : device.getAvailableChannelListSorted()) {
                allSel &= channel.getIsSelected() == 1;
                if (!allSel) {
                    break;
                }
            }
        }
        mAllSel = !allSel;
        mSelectBtn.setText(mAllSel ? R.string.player_views_channel_selection_page_select_all : R.string.player_views_channel_selection_page_unselect_all);
    }

    private void initNavigation() {
        mNav = getView().findViewById(R.id.nav_sel_channel);
        mNav.setTitle(R.string.player_views_channel_selection_page_titile);
        // Cancel restores the snapshot instead of saving.
        mNav.showLeftTextView(Utility.getResString(R.string.common_dialog_cancel_button), view -> restoreSnapShot());
        mNav.getLeftTv().setTextColor(Utility.getResColor(R.color.blue_gray_text_color_selector));
        mNav.showRightTextView(Utility.getResString(R.string.common_dialog_done_button), view -> saveIt());
    }

    private void initRecyclerView() {
        RecyclerView selectChannelRecycle = getView().findViewById(R.id.select_channel_recycle);
        selectChannelRecycle.setLayoutManager(new LinearLayoutManager(getActivity()));
        selectChannelRecycle.setHasFixedSize(true);
        selectChannelRecycle.setNestedScrollingEnabled(false);
        bcRecyclerAdapter = new BCRecyclerAdapter(getItems());
        selectChannelRecycle.setAdapter(bcRecyclerAdapter);
    }
    /**
     * Builds one device row per device. Devices with two or more channels get channel rows after
     * the device row, but only when the device has ability data. The numeric state and trailing
     * int passed to SelDeviceItem are used as they are written here.
     */
    private List<Viewable> getItems() {
        List<Viewable> items = new ArrayList<>();

        ArrayList<Device> devices = DeviceManager.getInstance().getDeviceList();
        for (int i = 0; i < devices.size(); i++) {

            Device device = devices.get(i);
            int count = device.getChannelCount();
            // Also catches a device reporting zero channels, which still reads channel 0.
            if (count <= 1) {
                // single channel device
                Channel channel = device.getChannelAtIndexUnsorted(0);
                // A device with no ability data gets state -1. Otherwise the row shows the
                // channel's own selected value.
                int state = !device.isHasAbilityData() ? -1 : channel.getIsSelected();
                SelDeviceItem viewable = new SelDeviceItem(new ChannelSelListener(channel),
                        !device.isHasAbilityData() ? device.getName() + NEVER_CONNECTED : device.getName(),
                        state, i != 0, device.isHasAbilityData(), device.isHasAbilityData() ? 0 : 3);
                items.add(viewable);

            } else if (device.getIsBinocularDevice()) {
                // binocular device
                SelDeviceItem viewable = new SelDeviceItem(new DeviceSelListener(device),
                        !device.isHasAbilityData() ? device.getName() + NEVER_CONNECTED : device.getName(),
                        device.getChannelAtIndexUnsorted(0).getIsSelected(), true, true, device.isHasAbilityData() ? 0 : 3);
                items.add(viewable);

                // Binocular channel rows ignore their check mark, and ChannelSelListener ignores
                // their clicks. The selection is therefore changed only through the device row.
                if (device.isHasAbilityData()) {
                    for (Channel channel :device.getAvailableChannelListSorted()) {
                        String name = channel.getName();
                        // Channels the SDK reports as video lost get a suffix but stay selectable.
                        if (channel.getIsVideoLostFromSDK()) {
                            name = name + " ("
                                    + Utility.getResString(R.string.player_views_channel_selection_page_video_loss_state) + ")";
                        }
                        SelChannelItem viewable2 = new SelChannelItem(new ChannelSelListener(channel), name, channel.getIsSelected() > 0);
                        viewable2.setIsIgnoreCheck(true);
                        items.add(viewable2);
                    }
                }

            } else {
                // multi channels device
                SelDeviceItem viewable = new SelDeviceItem(new DeviceSelListener(device),
                        !device.isHasAbilityData() ? device.getName() + NEVER_CONNECTED : device.getName(),
                        2, true, false, device.isHasAbilityData() ? 0 : 2);
                items.add(viewable);
                if (device.isHasAbilityData()) {
                    for (Channel channel : device.getAvailableChannelListSorted()) {
                        String name = channel.getName();
                        if (channel.getIsVideoLostFromSDK()) {
                            name = name + " ("
                                    + Utility.getResString(R.string.player_views_channel_selection_page_video_loss_state) + ")";
                        }
                        SelChannelItem viewable2 = new SelChannelItem(new ChannelSelListener(channel), name, channel.getIsSelected() > 0);
                        items.add(viewable2);
                    }
                }
            }
        }
        return items;
    }

    /**
     * ANDs the selected values together, starting from 1. For example, 1 & 1 & 0 gives 0, so the
     * method returns false. With no available channels it returns true. A device with no ability
     * data or a null channel list counts as not fully selected.
     */
    private boolean isDeviceAllChannelSelected(Device device) {
        List<Channel> channelList = device.getChannelListSorted();
        if (channelList == null || !device.isHasAbilityData()) {
            return false;
        } else {
            int result = 1;
            for (Channel channel : device.getAvailableChannelListSorted()) {
                result &= channel.getIsSelected();
            }
            return result > 0;
        }
    }

    @Override
    public boolean onBackPressed() {
        // The press is always consumed. Leaving the page goes through backToLastFragment, saveIt
        // or restoreSnapShot.
        super.onBackPressed();
        if (dataNoChange()) {
            backToLastFragment();
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.player_views_channel_selection_page_titile)
                    .setMessage(R.string.remote_config_page_back_to_save_dialog_message)
                    .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveIt();
                        }
                    }).setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    restoreSnapShot();
                }
            }).show();
        }
        return true;

    }

    private boolean dataNoChange() {
        for (SelBean selBean : mSelSnapShot) {
            // A channel counts as changed when its current selected-greater-than-zero value
            // differs from the snapshot.
            if ((DeviceManager.getInstance().getChannelByDeviceIdAndChannelId(selBean.deviceID, selBean.channelID).getIsSelected() > 0) != selBean.selected) {
                return false;
            }
        }
        return true;
    }

    private void restoreSnapShot() {
        for (SelBean selBean : mSelSnapShot) {
            Channel channel = DeviceManager.getInstance().getChannelByDeviceIdAndChannelId(selBean.deviceID, selBean.channelID);
            channel.setIsSelected(selBean.selected ? 1 : 0);
        }
        // Cancel leaves through backToBottomFragment, while saving uses backToLastFragment.
        backToBottomFragment();
    }

    private void saveIt() {
        // The flags were already changed in memory, so saving only writes them to the database.
        GlobalAppManager.getInstance().updateDBAllChannels();
        backToLastFragment();
    }

    /**
     * Flips a single channel between 0 and 1, then rebuilds the rows and labels.
     */
    private class ChannelSelListener implements View.OnClickListener {
        private final Channel channel;

        private ChannelSelListener(Channel channel) {
            this.channel = channel;
        }

        @Override
        public void onClick(View v) {
            // ignore the click event of the channel of binocular device
            if (channel.getDevice().getIsBinocularDevice()) {
                return;
            }
            // An unselected channel of a device without ability data cannot be selected, but a
            // selected one can still be cleared.
            if (channel.getDevice() != null && !channel.getDevice().isHasAbilityData() && channel.getIsSelected() == 0){
                // remains disable
            } else {
                channel.setIsSelected(channel.getIsSelected() == 0 ? 1 : 0);
                bcRecyclerAdapter.loadData(getItems());  //refresh
                setTotalCountAndSelectAllButton();
            }
        }
    }

    /**
     * Sets every channel in the device's sorted list to 1, or to 0 when all its available channels
     * are already selected. For example, 2 of 4 selected leads to all 4 selected.
     */
    private class DeviceSelListener implements View.OnClickListener {
        private final Device device;

        private DeviceSelListener(Device device) {
            this.device = device;
        }

        @Override
        public void onClick(View v) {
            boolean allSelected = isDeviceAllChannelSelected(device);
            // This walks getChannelListSorted, not only the available channels that
            // isDeviceAllChannelSelected checked.
            for (Channel channel : device.getChannelListSorted()) {
                channel.setIsSelected(!allSelected ? 1 : 0);
            }
            bcRecyclerAdapter.loadData(getItems());
            setTotalCountAndSelectAllButton();
        }
    }

}
