/*
 * Builds and drives the FTP home screen for a camera channel. getData asks the device for its FTP
 * config and the channel for its FTP task, then reports the outcome to a CommonCallback, after
 * which the caller builds rows with getListItems or getListItemsClose. Both list builders store
 * their toggle row in FTPToggleItem, which getToggleItem hands back, so getToggleItem returns null
 * until one of them has run. setFtpJni writes the new on/off flag together with the channel's
 * cached time table and, on success, updates the cached task state that isChannelEnable and the
 * next getListItems read.
 */
package com.android.bc.remoteConfig.ftp;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.deviceList.bean.BlankItem;
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;
import com.android.bc.remoteConfig.CommonCallback;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class FTPHomeIPCModel extends FTPHomeModel
{
    /**
     * Toggle row from the most recent list build; each build replaces it, so a reference held from
     * an earlier build no longer matches getToggleItem.
     */
    protected ToggleItem FTPToggleItem;

    @Override
    public void getData(final CommonCallback callback)
    {
        // Load the FTP config of the device and the FTP task info of the channel.
        mChannel.postAsync(new Device.DeviceCommand()
        {
            @Override
            public int sendCommand()
            {
                // The config request runs first inside the same command; only the task request's
                // return value is handed back to postAsync.
                mDevice.getFtpConfig();
                return mChannel.remoteGetFtpTaskInfoJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E device_state_e, int err)
            {
                callback.sendCommandFail(0);
            }

        }, BC_CMD_E.E_BC_CMD_GET_FTPTASK, (sender, code, bundle) -> {
            // Timeout is checked before the general OK test so the caller can tell a missing reply
            // apart from a device error.
            if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == code)
            {
                if (callback != null)
                {
                    callback.sendCommandTimeOut();
                }

                return;
            }

            if (BC_RSP_CODE.E_BC_RSP_OK != code)
            {
                callback.resultCallbackFail(code.getValue());
                return;
            }
            callback.resultCallbackSuccess();
        }, TIME_OUT_SECONDS);
    }

    /**
     * Get FTP items list for IPC devices.
     *
     */
    @Override
    public List<Viewable> getListItems()
    {
        List<Viewable> listItemlist = new ArrayList<>();

        // Add switch for FTP setting
        listItemlist.add(new BlankItem());
        FTPToggleItem = new ToggleItem("FTP_UPLOAD", Utility.getResString(R.string.ftp_upload_settings_page_upload_button), isChannelEnable(), true);
        listItemlist.add(FTPToggleItem);

        // Schedule and setting rows appear only when the cached task is enabled; with it off the
        // list holds just a blank spacer and the toggle, two items.
        if (isChannelEnable())
        {
            listItemlist.add(new BlankItem());
            // Add FTP schedule item for FTP setting.
            RemoteSubItem ftpSchedule = new RemoteSubItem(true, "FTP_SCHEDULE", Utility.getResString(R.string.common_view_schedule), "");

            // Channels that support AI get an extra explanation line under the schedule row.
            if (mChannel.getIsSupportAi())
            {
                ftpSchedule.setExplain(Utility.getResString(R.string.remote_config_page_schedule_lable_tip));
            }
            listItemlist.add(ftpSchedule);

            // Add FTP setting entry
            listItemlist.add(new BlankItem());
            listItemlist.add(new RemoteSubItem(true, "FTP_SETTING", Utility.getResString(R.string.remoteConfig_ftp_title), ""));
        }

        return listItemlist;
    }

    @Override
    public List<Viewable> getListItemsClose() {
        List<Viewable> listItemlist = new ArrayList<>();

        // Add switch for FTP setting
        listItemlist.add(new BlankItem());
        // The toggle is always built off here, whatever the cached state, unlike getListItems.
        FTPToggleItem = new ToggleItem("FTP_UPLOAD", Utility.getResString(R.string.ftp_upload_settings_page_upload_button), false, true);
        listItemlist.add(FTPToggleItem);
        return listItemlist;
    }

    @Override
    public ToggleItem getToggleItem()
    {
        return FTPToggleItem;
    }

    @Override
    public void setFtpJni( final boolean isToggleOn,final CommonCallback callback)
    {
        // With no channel the call returns silently and the callback is never invoked.
        if (mChannel == null)
        {
            return;
        }

        mChannel.postAsync(new Device.DeviceCommand()
        {
            @Override
            public int sendCommand()
            {
                // Only the enable flag changes: the time table is read back from the cached task
                // info and resent as is, so the task info must already be loaded, for example by
                // getData.
                return mChannel.remoteSetFtpTaskInfoJni(isToggleOn, mChannel.getChannelRemoteManager().getFtpTaskInfo().getTimeTable());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E device_state_e, int err)
            {
                if (callback != null)
                {
                    callback.sendCommandFail(0);
                }
            }

        }, BC_CMD_E.E_BC_CMD_SET_FTPTASK, (sender, code, bundle) -> {
            // Any non OK code, a timeout included, goes to resultCallbackFail with the code's
            // value.
            if (BC_RSP_CODE.E_BC_RSP_OK != code)
            {
                if(callback != null)
                {
                    callback.resultCallbackFail(code.getValue());
                }
                return;
            }

            if(callback != null)
            {
                //Keep the local FTP task state in sync
                mChannel.getChannelRemoteManager().getFtpTaskInfo().setIsEnable(isToggleOn);
                callback.resultCallbackSuccess();
            }
        });


    }
}
