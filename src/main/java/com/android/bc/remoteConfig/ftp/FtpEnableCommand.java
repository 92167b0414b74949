/*
 * Device command that turns FTP on through the fragment's mDevice with remoteSetFtpEnableJni(true)
 * and reports failure through the fragment's failed().
 */
package com.android.bc.remoteConfig.ftp;

import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

class FtpEnableCommand implements Device.DeviceCommand {

    final FTPSettingFragment fragment;

    FtpEnableCommand (FTPSettingFragment ftpSettingFragment) {
        this.fragment = ftpSettingFragment;
    }

    @Override
    public int sendCommand() {
        return fragment.mDevice.remoteSetFtpEnableJni(true);
    }

    @Override
    public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
        fragment.failed();
    }
}
