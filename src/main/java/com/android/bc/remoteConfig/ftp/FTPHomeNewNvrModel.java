/*
 * FTP home model for newer NVRs, where FTP can be switched on for the whole device rather than per
 * channel. getData loads the device's FTP config and, when the device supports the device level
 * switch, its enable state; otherwise it reports success at once. The list builders take the
 * toggle state from the device switch when it is supported and from the channel's cached task
 * otherwise, and keep the toggle row for getToggleItem. setFtpJni and setFtpEnableJni both send
 * the device switch, but only setFtpEnableJni reports timeouts separately and stores the new state
 * on the device after success.
 */
package com.android.bc.remoteConfig.ftp;

import android.util.Log;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.deviceList.bean.BlankItem;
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

public class FTPHomeNewNvrModel extends FTPHomeModel
{
    /**
     * Toggle row from the most recent list build; null before the first build.
     */
    protected ToggleItem FTPToggleItem;

    @Override
    public void getData(final CommonCallback callback)
    {
        // Load the FTP config and the device level FTP enable state.
        if(mDevice == null)
        {
            // No device means no request is sent and the callback is never called.
            return;
        }

        //Device supports the device level FTP switch
        if(mDevice.isSupportFtpEnable())
        {
            Log.d("TAG", "postAsync: ");
            mDevice.postAsync(new Device.DeviceCommand()
            {
                @Override
                public int sendCommand()
                {
                    // The config request goes first in the same command; the enable request's
                    // return value is what sendCommand returns.
                    mDevice.getFtpConfig();
                    return mDevice.remoteGetFtpEnableInfo();
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E device_state_e, int err)
                {
                    if (callback != null)
                    {
                        callback.sendCommandFail(0);
                    }
                }

            }, BC_CMD_E.E_BC_CMD_GET_FTP_ENABLE, (sender, code, bundle) -> {
                Log.d("TAG", "getData: ");
                if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == code)
                {
                    if (callback != null)
                    {
                        callback.sendCommandTimeOut();
                    }

                    return;
                }

                // Unlike the IPC model, a non OK reply is reported through sendCommandFail, not
                // resultCallbackFail.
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
                    Log.d("------------------", "isFTPEnable = " + mDevice.isFtpEnable());
                    callback.resultCallbackSuccess();
                }
            }, TIME_OUT_SECONDS);
        }
        else
        {
            // Without the device level switch nothing is requested, not even the FTP config, and
            // success is reported at once.
            callback.resultCallbackSuccess();
        }
    }

    /**
     * This model loads the device's FTP config and switch, not the channel's FTP task.
     */
    @Override
    public boolean isConfigNull() {
        // True when there is no device or no FTP config bean; the channel's task info is not
        // consulted.
        return mDevice == null || mDevice.getFtpConfigBean() == null;
    }

    /**
     * Get FTP items list for new version NVR devices.
     *
     */
    @Override
    public List<Viewable> getListItems()
    {
        List<Viewable> listItemlist = new ArrayList<>();

        // Add switch for FTP setting
        listItemlist.add(new BlankItem());
        // Devices with the device level switch show that switch; others fall back to the channel's
        // cached task state. The NVR toggle also carries the extra
        // remote_config_page_nvr_action_toggle text.
        FTPToggleItem = new ToggleItem("FTP_UPLOAD", Utility.getResString(R.string.ftp_upload_settings_page_upload_button),
                mDevice.isSupportFtpEnable() ? mDevice.isFtpEnable() : isChannelEnable(), true,
                Utility.getResString(R.string.remote_config_page_nvr_action_toggle));
        listItemlist.add(FTPToggleItem);

        //Judge by device
        boolean isEnable = mDevice.isSupportFtpEnable() ? mDevice.isFtpEnable() : isChannelEnable();
        // The same choice as the toggle, so the schedule and setting rows appear exactly when the
        // toggle shows on.
        if (isEnable)
        {
            // Add channel title for the FTP schedule item.
            listItemlist.add(new GroupTitleItem(mChannel.getName()));
            //Add Schedule
            RemoteSubItem ftpSchedule = new RemoteSubItem(true, "FTP_SCHEDULE", Utility.getResString(R.string.common_view_schedule), "");

            if (mChannel.getIsSupportAi())
            {
                ftpSchedule.setExplain(Utility.getResString(R.string.remote_config_page_schedule_lable_tip));
            }
            listItemlist.add(ftpSchedule);

            // Add FTP setting entry
            listItemlist.add(new GroupTitleItem(Utility.getResString(R.string.remote_record_page_nvr_items_title)));
            listItemlist.add(new RemoteSubItem(true, "FTP_SETTING", Utility.getResString(R.string.remoteConfig_ftp_title), ""));
        }

        return listItemlist;
    }

    @Override
    public List<Viewable> getListItemsClose() {
        List<Viewable> listItemlist = new ArrayList<>();

        // Add switch for FTP setting
        listItemlist.add(new BlankItem());
        // Unlike the IPC model, the closed list still shows the real switch state rather than
        // forcing the toggle off.
        FTPToggleItem = new ToggleItem("FTP_UPLOAD", Utility.getResString(R.string.ftp_upload_settings_page_upload_button),
                mDevice.isSupportFtpEnable() ? mDevice.isFtpEnable() : isChannelEnable(), true,
                Utility.getResString(R.string.remote_config_page_nvr_action_toggle));
        listItemlist.add(FTPToggleItem);

        return listItemlist;
    }

    @Override
    public ToggleItem getToggleItem()
    {
        return FTPToggleItem;
    }

    @Override
    public void setFtpJni(final boolean isToggleOn, final CommonCallback callback)
    {
        mDevice.postAsync(new Device.DeviceCommand()
        {
            @Override
            public int sendCommand()
            {
                // Unlike setFtpEnableJni, success here leaves the device's cached enable flag as
                // it was.
                return mDevice.remoteSetFtpEnableJni(isToggleOn);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E device_state_e, int err)
            {
                if(callback != null)
                {
                    callback.sendCommandFail(err);
                }
            }

        }, BC_CMD_E.E_BC_CMD_GET_FTP_ENABLE, (sender, code, bundle) -> {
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
                callback.resultCallbackSuccess();
            }
        });
    }

    /**
     * Request set FTP settings for new version NVR devices.
     */
    public void setFtpEnableJni(final boolean isToggleOnAfterClick, final CommonCallback callback)
    {
        if(mDevice == null)
        {
            return;
        }

        // A missing callback is treated as an error: showErrorTag is called and nothing is sent,
        // so every later branch can use the callback without a check.
        if(callback == null)
        {
            Utility.showErrorTag();
            return;
        }

        mDevice.postAsync(new Device.DeviceCommand()
        {
            @Override
            public int sendCommand()
            {
                return mDevice.remoteSetFtpEnableJni(isToggleOnAfterClick);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int errCode)
            {
                callback.sendCommandFail(errCode);
            }
        }, BC_CMD_E.E_BC_CMD_SET_FTP_ENABLE, (sender, code, bundle) -> {
            // Timeout gets its own callback before the general OK test.
            if(BC_RSP_CODE.E_BC_RSP_TIMEOUT == code)
            {
                callback.sendCommandTimeOut();
                return;
            }

            if(BC_RSP_CODE.E_BC_RSP_OK != code)
            {
                callback.resultCallbackFail(code.getValue());
                return;
            }

            // The cached flag is updated only after an OK reply, so isFtpEnable, and with it the
            // next list build, follows the state the device accepted.
            mDevice.setIsFtpEnable(isToggleOnAfterClick);
            callback.resultCallbackSuccess();
        });
    }
}
