/*
 * Lists the current device's channels in sorted order and marks the edit channel, matching it by
 * channel id. Tapping a row stores that channel as the edit channel in GlobalAppManager, marks the
 * row and returns to the previous fragment.
 */
package com.android.bc.remoteConfig;

import android.view.View;

import com.android.bc.R;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;

import java.util.List;

public class RemoteChannelSelFragment extends RemotePositionSelBaseFragment implements RemotePositionSelPage.IPositionPageDelegate
{
    private static final String TAG = "RemoteChannelSelFragment";

    private Device mConfigDevice;
    private List<Channel> mChannelList;

    @Override
    public void initViews() {
        super.initViews();
        mPage.setDelegate(this);
    }

    @Override
    public void iniData()
    {


        mSelectChannel = getEditChannel();
        mConfigDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        if(mSelectChannel == null || mConfigDevice == null){
            Utility.showErrorTag();
            return;
        }

        if(mStringList == null)
        {
            Utility.showErrorTag();
            return;
        }

        mStringList.clear();

        mChannelList = mConfigDevice.getChannelListSorted();
        // Stays -1 when no channel in the list has the edit channel's id, so no row is marked.
        mSelIndex = -1;
        for(int i = 0; i < mChannelList.size(); i++){
            Channel channel = mChannelList.get(i);
            mStringList.add(channel.getChannelName());
            if(mSelectChannel.getChannelId() == channel.getChannelId())
            {
                mSelIndex = i;
            }
        }

        mPage.getNavigationBar().setTitle(R.string.remote_config_channel_choose_page_title);
        mPage.refreshListData(mStringList, mSelIndex);
    }

    @Override
    public void leftClick() {
        onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();

        return super.onBackPressed();
    }

    @Override
    public void listItemClick(View view, int position) {
        // Positions index mChannelList directly, because mStringList was filled in the same order.
        Channel channel = mChannelList.get(position);

        if(channel == null)
        {
            Utility.showErrorTag();
            return;
        }

        // A clone is made only when a different channel is picked; picking the current row keeps
        // the existing edit channel object.
        if(channel.getChannelId() != mSelectChannel.getChannelId()){
            mSelectChannel = (Channel)channel.clone();

        }

        GlobalAppManager.getInstance().setEditChannel(mSelectChannel);

        mPage.refreshSel(position);

        // Goes back through onBackPressed, which calls backToLastFragment.
        leftClick();
    }
}
