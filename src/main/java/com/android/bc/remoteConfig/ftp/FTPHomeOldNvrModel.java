/*
 * FTP home model for older NVRs, where FTP upload is a per-channel task. getData loads the
 * device's FTP config and the channel's task info. The list builders then read that cached task
 * directly, so getData must have succeeded before either builder runs. The toggle row is kept for
 * getToggleItem, and setFtpJni sends the new enable flag with the cached time table and copies it
 * into the cache on success.
 */
package com.android.bc.remoteConfig.ftp;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.deviceList.bean.GroupTitleItem;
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

public class FTPHomeOldNvrModel extends FTPHomeModel
{

    /**
     * Toggle row from the most recent list build, replaced on each build.
     */
    protected ToggleItem FTPToggleItem;

    @Override
    public void getData(final CommonCallback callback)
    {
        mChannel.postAsync(new Device.DeviceCommand()
        {
            @Override
            public int sendCommand()
            {
                // The config request runs first; the task request's return value is what
                // sendCommand returns.
                mDevice.getFtpConfig();
                return mChannel.remoteGetFtpTaskInfoJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E device_state_e, int err)
            {
                callback.sendCommandFail(0);
            }

        }, BC_CMD_E.E_BC_CMD_GET_FTPTASK, (sender, code, bundle) -> {
            if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == code)
            {
                if (callback != null)
                {
                    callback.sendCommandTimeOut();
                }

                return;
            }

            // Non OK replies other than a timeout go to sendCommandFail with the code's value.
            if (BC_RSP_CODE.E_BC_RSP_OK != code)
            {
                if (callback != null)
                {
                    callback.sendCommandFail(code.getValue());
                }
                return;
            }

            if (callback != null)
            {
                callback.resultCallbackSuccess();
            }
        }, TIME_OUT_SECONDS);
    }

    @Override
    public List<Viewable> getListItems()
    {
        List<Viewable> listItemlist = new ArrayList<>();

        // Add switch for FTP setting
        listItemlist.add(new GroupTitleItem(mChannel.getName()));
        // Reads the cached task info directly, so it must already be loaded, for example by a
        // successful getData.
        FTPToggleItem = new ToggleItem("FTP_UPLOAD", Utility.getResString(R.string.ftp_upload_settings_page_upload_button),
                mChannel.getChannelRemoteManager().getFtpTaskInfo().getIsEnable(), true);
        listItemlist.add(FTPToggleItem);

        // With the task off the list has four items: channel title, toggle, settings title and
        // setting row; enabling inserts a second channel title and the schedule row after the
        // toggle.
        if (mChannel.getChannelRemoteManager().getFtpTaskInfo().getIsEnable())
        {
            // Add FTP schedule item for FTP setting.
            listItemlist.add(new GroupTitleItem(mChannel.getName()));
            RemoteSubItem ftpSchedule = new RemoteSubItem(true, "FTP_SCHEDULE"
                    , Utility.getResString(R.string.common_view_schedule), "");

            if (mChannel.getIsSupportAi())
            {
                ftpSchedule.setExplain(Utility.getResString(R.string.remote_config_page_schedule_lable_tip));
            }
            listItemlist.add(ftpSchedule);
        }

        // Add FTP setting entry
        listItemlist.add(new GroupTitleItem(Utility.getResString(R.string.remote_record_page_nvr_items_title)));
        // The setting entry is added whether or not the task is enabled, unlike the IPC and new
        // NVR lists.
        listItemlist.add(new RemoteSubItem(true, "FTP_SETTING"
                , Utility.getResString(R.string.remoteConfig_ftp_title), ""));

        return listItemlist;
    }

    @Override
    public List<Viewable> getListItemsClose()
    {
        List<Viewable> listItemlist = new ArrayList<>();

        // Add switch for FTP setting
        listItemlist.add(new GroupTitleItem(mChannel.getName()));
        // The closed list keeps the cached state on the toggle and drops only the schedule rows.
        FTPToggleItem = new ToggleItem("FTP_UPLOAD", Utility.getResString(R.string.ftp_upload_settings_page_upload_button),
                mChannel.getChannelRemoteManager().getFtpTaskInfo().getIsEnable(), true);
        listItemlist.add(FTPToggleItem);

        // Add FTP setting entry
        listItemlist.add(new GroupTitleItem(Utility.getResString(R.string.remote_record_page_nvr_items_title)));
        listItemlist.add(new RemoteSubItem(true, "FTP_SETTING"
                , Utility.getResString(R.string.remoteConfig_ftp_title), ""));

        return listItemlist;
    }

    @Override
    public ToggleItem getToggleItem()
    {
        return FTPToggleItem;
    }

    @Override
    public void setFtpJni(final boolean isToggleOn, final  CommonCallback callback)
    {
        // With no channel the callback gets a send failure with code 0 instead of silence.
        if (mChannel == null)
        {
            if(callback != null)
            {
                callback.sendCommandFail(0);
            }
            return;
        }

        mChannel.postAsync(new Device.DeviceCommand()
        {
            @Override
            public int sendCommand()
            {
                // Resends the cached time table unchanged so that only the enable flag differs.
                return mChannel.remoteSetFtpTaskInfoJni(isToggleOn, mChannel.getChannelRemoteManager().getFtpTaskInfo().getTimeTable());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E device_state_e, int err)
            {
                if(callback != null)
                {
                    callback.sendCommandFail(0);
                }
            }

        }, BC_CMD_E.E_BC_CMD_SET_FTPTASK, (sender, code, bundle) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != code)
            {
                if(callback != null)
                {
                    // Failures report 0 here rather than the response code.
                    callback.resultCallbackFail(0);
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
