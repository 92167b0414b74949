/*
 * Lists the channels of battery or base-station devices that have pending warnings, in two grids:
 * excess-alarm notifications and low-power notifications. When the activity is created, it scans
 * the global device list and collects qualifying channels into two lists. For each non-empty list
 * it shows the section, picks a one- or two-column grid and marks the warnings as seen. It then
 * passes a list of display names to a RecyclerBatteryGridViewAdapter. Sections with no channels
 * are hidden. The title bar's left button and the back key both return to the previous fragment.
 */
package com.android.bc.deviceconfig.BatteryInfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BatteryMessageFragment extends BCFragment {

    private BCNavigationBar mTitleBar;

    private LinearLayout mExcessAlarmLayout;
    private LinearLayout mLowPowerLayout;

    private RecyclerView mExcessAlarmRecyclerView;
    private RecyclerView mLowPowerRecyclerView;

    private List<Channel> mExcessAlarmList;
    private List<Channel> mLowPowerList;

    private RecyclerBatteryGridViewAdapter mExcessAlarmRecyclerAdapter;
    private RecyclerBatteryGridViewAdapter mLowPowerRecyclerAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.battery_message_layout, container,false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initViews has to run first, because setListener uses mTitleBar, which initViews looks
        // up.
        initViews();
        setListener();
    }

    private void setListener() {
        mTitleBar.setLeftClickListener(view -> backToLastFragment());
    }

    private void initViews() {
        // The view exists here because onCreateView has already returned the inflated layout
        // before onActivityCreated runs.
        View rootView = getView();

        mExcessAlarmLayout = rootView.findViewById(R.id.excess_alarm_layout);
        mLowPowerLayout = rootView.findViewById(R.id.low_power_layout);

        mExcessAlarmRecyclerView = rootView.findViewById(R.id.excess_alarm_recycler_view);
        mLowPowerRecyclerView = rootView.findViewById(R.id.low_power_recycler_view);

        mTitleBar = rootView.findViewById(R.id.title_bar);
        mTitleBar.setTitle(R.string.device_battery_warning_page_title);
        mTitleBar.hideRightButton();

        mExcessAlarmList =  new ArrayList<>();
        mLowPowerList =  new ArrayList<>();

        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        for (Device device : deviceList) {
            // Only battery devices and base stations contribute channels. A channel with both
            // flags set appears in both lists.
            if (device.isBatteryDevice() || device.getIsBaseStationDevice()) {
                List<Channel> channelList = device.getAvailableChannelListSorted();
                for (Channel channel : channelList) {
                    if (channel.isNotifyExcessAlarm()) {
                        mExcessAlarmList.add(channel);
                    }
                    if (channel.getIsNotifyLowPower()) {
                        mLowPowerList.add(channel);
                    }
                }
            }
        }

        if (mExcessAlarmList == null || mExcessAlarmList.size() == 0) {
            mExcessAlarmLayout.setVisibility(View.GONE);
        } else {
            mExcessAlarmLayout.setVisibility(View.VISIBLE);

            GridLayoutManager gridLayoutManager = null;
            // A single entry gets one full-width column, and two or more entries get two columns.
            // For example, three channels fill one full row and half of a second row.
            if (mExcessAlarmList.size() == 1) {
                gridLayoutManager = new GridLayoutManager(getContext(), 1);
            } else {
                gridLayoutManager = new GridLayoutManager(getContext(), 2);
            }
            mExcessAlarmRecyclerView.setLayoutManager(gridLayoutManager);

            List<String> list = new ArrayList<>();
            for (Channel channel : mExcessAlarmList) {
                // The timestamp is written while the list is being built, so simply opening this
                // page updates each listed channel's stored excess-PIR last-read time.
                channel.setExcessPIRLastReadTimeDB(Calendar.getInstance().getTimeInMillis());
                // Channels of battery devices are labelled with the device name, and base-station
                // channels with the channel name.
                list.add(channel.getDevice().isBatteryDevice() ? channel.getDevice().getDeviceName() : channel.getChannelName());
            }

            mExcessAlarmRecyclerAdapter = new RecyclerBatteryGridViewAdapter(getContext(), list);
            mExcessAlarmRecyclerView.setAdapter(mExcessAlarmRecyclerAdapter);
        }

        if (mLowPowerList == null || mLowPowerList.size() == 0) {
            mLowPowerLayout.setVisibility(View.GONE);
        } else {
            mLowPowerLayout.setVisibility(View.VISIBLE);

            GridLayoutManager gridLayoutManager = null;
            if (mLowPowerList.size() == 1) {
                gridLayoutManager = new GridLayoutManager(getContext(), 1);
            } else {
                gridLayoutManager = new GridLayoutManager(getContext(), 2);
            }
            mLowPowerRecyclerView.setLayoutManager(gridLayoutManager);

            List<String> list = new ArrayList<>();
            for (Channel channel : mLowPowerList) {
                // Clears the show-low-power flag for every listed channel as the page opens. The
                // low-power notify flag used above to select channels is left untouched.
                channel.setIsShowLowPower(false);
                list.add(channel.getDevice().isBatteryDevice() ? channel.getDevice().getDeviceName() : channel.getChannelName());
            }

            mLowPowerRecyclerAdapter = new RecyclerBatteryGridViewAdapter(getContext(), list);
            mLowPowerRecyclerView.setAdapter(mLowPowerRecyclerAdapter);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Navigates back first, then returns the superclass result unchanged.
        backToLastFragment();
        return super.onBackPressed();
    }
}
