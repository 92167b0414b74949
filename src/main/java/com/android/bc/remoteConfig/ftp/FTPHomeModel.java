/*
 * Shared base for the FTP home models: it holds the channel being edited and its device, and
 * answers the state questions the FTP screen asks from data that subclasses load. Most methods
 * here only read cached state; sendFtpTestCommand is the one that posts a command to the device.
 * isShowTest combines the device's FTP config with the channel or device enable state to decide
 * whether the test button is offered.
 */
package com.android.bc.remoteConfig.ftp;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.CommonCallback;
import com.android.bc.remoteConfig.FTPConfigBean;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;

public abstract class FTPHomeModel implements FTPHomeContract.Model
{

    protected Channel mChannel;
    protected Device mDevice;

    /**
     * Reply timeout that the subclasses pass with their getData requests.
     */
    protected static final int TIME_OUT_SECONDS = 12;

    public FTPHomeModel()
    {
        // Channel and device are taken separately from the global manager here, while
        // refreshDevice takes the device from the channel itself.
        mChannel = GlobalAppManager.getInstance().getEditChannel();
        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
    }

    @Override
    public void refreshDevice() {
        mChannel = GlobalAppManager.getInstance().getEditChannel();
        mDevice = mChannel.getDevice();
    }

    @Override
    public void sendFtpTestCommand(final CommonCallback callback)
    {
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
                callback.sendCommandFail(450);
            }

            @Override
            public int sendCommand() {
                return mDevice.testFtpConfig();
            }
        }, BC_CMD_E.E_BC_CMD_FTP_TEST, (sender, code, bundle) -> {
            // A reply without the result key is reported as a send failure with code 450, the same
            // code onFail uses.
            if (bundle == null || !bundle.containsKey("FTP_TEST_RESPONSE_KEY"))
            {
                callback.sendCommandFail(450);
                return;
            }

            int response = bundle.getInt("FTP_TEST_RESPONSE_KEY");
            // Only a result of exactly 200 counts as success; any other value goes to
            // resultCallbackFail unchanged.
            if (response == 200)
            {
                callback.resultCallbackSuccess();
                return;
            }

            callback.resultCallbackFail(response);
        });
    }

    @Override
    public boolean isChannelEnable()
    {
        // Reads the locally cached task state (off until the channel's first report). No request is sent.
        return mChannel.getChannelRemoteManager().getFtpTaskInfo() != null
                && mChannel.getChannelRemoteManager().getFtpTaskInfo().getIsEnable();
    }

    @Override
    public Device getDevice()
    {
        return mDevice;
    }

    @Override
    public Channel getChannel() {
        return mChannel;
    }

    @Override
    public FTPConfigBean getFtpConfigBean()
    {
        return mDevice.getFtpConfigBean();
    }

    @Override
    public boolean isConfigNull() {
        if (mChannel == null)
        {
            return true;
        }

        return mChannel.getChannelRemoteManager().getFtpTaskInfo() == null;
    }

    @Override
    public boolean isNewScheduleVersion() {
        // True only when the task info is cached and its XML version is non zero; a missing
        // channel or task info gives false.
        return mChannel != null
                && mChannel.getChannelRemoteManager().getFtpTaskInfo() != null
                && mChannel.getChannelRemoteManager().getFtpTaskInfo().getXmlVer() != 0 ;
    }

    /**
     * Judge Test button is show or not
     *
     * @return true : show
     *          false: not show
     */
    @Override
    public boolean isShowTest()
    {
        // Checks run in order, from a missing device or config, through test support, to the
        // enable state for IPC and new NVR devices; the first that fails returns false.
        if (mDevice == null)
        {
            return false;
        }

        FTPConfigBean ftpConfigBean = mDevice.getFtpConfigBean();
        if (ftpConfigBean == null)
        {
            return false;
        }

        if(!mDevice.getFtpConfigBean().bSupportTest)
        {
            return false;
        }

        //Is IPC Device
        if(mDevice.getIsIPCDevice() && !isChannelEnable())
        {
            return false;
        }

        //New NVR version
        if(mDevice.isNewNvr() && !mDevice.isFtpEnable())
        {
            return false;
        }

        // Only after every gate above passes does the config bean itself decide.
        return ftpConfigBean.judgeCanTest();
    }
}
