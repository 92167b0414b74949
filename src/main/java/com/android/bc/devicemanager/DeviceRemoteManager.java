package com.android.bc.devicemanager;

import com.android.bc.R;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCDSTData;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;
import com.android.bc.sdkdata.remoteConfig.Network.NetworkStateInfo;
import com.android.bc.sdkdata.remoteConfig.Network.SimModuleInfo;
import com.android.bc.sdkdata.remoteConfig.UpgradeInfo.AutoUpgradeInfo;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.sdkdata.remoteConfig.system.SystemInfo;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.android.bc.util.Utility;

/**
 * The device-wide settings as the device last reported them: Device's callbacks fill these
 * holders, the setting screens read and edit them, and Device's remote...Jni methods send them
 * back. A holder stays null until the device has reported it.
 */
public class DeviceRemoteManager {

    /**
     * Wi-Fi signal of the device, or a wired connection.
     */
    public static class WifiSignalInfo {
        /** Strength 0 to 100; 100 also when the device is wired. */
        private final int mSignal;
        private final boolean mIsCableNetwork;

        public WifiSignalInfo(int signal, boolean isCableNetwork) {
            mSignal = signal;
            mIsCableNetwork = isCableNetwork;
        }

        public int getSignal() {
            return mSignal;
        }

        public boolean isCableNetwork() {
            return mIsCableNetwork;
        }
    }

    /**
     * What a camera uploads to the cloud: which streams it can upload, which are chosen, and
     * whether it uploads by itself.
     */
    public static class CloudConfigInfo {
        public boolean isAutoUpload;
        public int[] streamAbilityList = new int[0];
        public int[] selectedStreamList = new int[0];
    }

    /**
     * How a recorder passed its new Wi-Fi to each channel's camera: 1 for done, 2 for failed, by
     * channel id.
     */
    public static class SynchronizeWifiRsp {
        public static final int SYNC_SUCCEEDED = 1;
        public static final int SYNC_FAILED = 2;

        public int[] channelSyncRsp;

        public SynchronizeWifiRsp(int[] channelSyncRsp) {
            this.channelSyncRsp = channelSyncRsp;
        }

        public int getFaildNum() {
            int failed = 0;
            if (channelSyncRsp == null) {
                return 0;
            }
            for (int rsp : channelSyncRsp) {
                if (SYNC_FAILED == rsp) {
                    failed++;
                }
            }
            return failed;
        }
    }

    private BCWifiInfo mWifiInfo;
    private BCSYSGeneral mSysGeneral;
    private BCDSTData mGeneralDSTData;
    private SystemInfo mSystemInfo;
    private NetworkStateInfo mNetworkStateInfo;
    private EmailInfo mEmailInfo;
    private AutoUpgradeInfo mAutoUpgradeInfo;
    private WifiSignalInfo mBCWifiSignalInfo;

    public SimModuleInfo simModuleInfo;
    public CloudConfigInfo cloudConfigInfo;
    public SynchronizeWifiRsp synchronizeWifiRsp;

    public BCWifiInfo getWifiInfo() {
        return mWifiInfo;
    }

    public void setWifiInfo(BCWifiInfo wifiInfo) {
        mWifiInfo = wifiInfo;
    }

    public BCSYSGeneral getSysGeneral() {
        return mSysGeneral;
    }

    public void setSysGeneral(BCSYSGeneral sysGeneral) {
        mSysGeneral = sysGeneral;
    }

    public BCDSTData getGeneralDSTData() {
        return mGeneralDSTData;
    }

    public void setGeneralDSTData(BCDSTData dstData) {
        mGeneralDSTData = dstData;
    }

    public SystemInfo getSystemInfo() {
        return mSystemInfo;
    }

    public void setSystemInfo(SystemInfo systemInfo) {
        mSystemInfo = systemInfo;
    }

    public NetworkStateInfo getNetworkStateInfo() {
        return mNetworkStateInfo;
    }

    public void setNetworkStateInfo(NetworkStateInfo networkStateInfo) {
        mNetworkStateInfo = networkStateInfo;
    }

    public EmailInfo getEmailInfo() {
        return mEmailInfo;
    }

    public void setEmailInfo(EmailInfo emailInfo) {
        mEmailInfo = emailInfo;
    }

    public AutoUpgradeInfo getAutoUpgradeInfo() {
        return mAutoUpgradeInfo;
    }

    public void setAutoUpgradeInfo(AutoUpgradeInfo autoUpgradeInfo) {
        mAutoUpgradeInfo = autoUpgradeInfo;
    }

    public WifiSignalInfo getBCWifiSignalInfo() {
        return mBCWifiSignalInfo;
    }

    public void setBCWifiSignalInfo(WifiSignalInfo wifiSignalInfo) {
        mBCWifiSignalInfo = wifiSignalInfo;
    }

    /**
     * The e-mail interval (seconds) as shown: whole minutes from 60 seconds up, else seconds.
     */
    public static String getEmailIntervalString(int interval) {
        if (interval >= 60) {
            return interval / 60 + Utility.getResString(R.string.common_time_minute);
        }
        return Math.max(interval, 0) + Utility.getResString(R.string.common_time_second);
    }
}
