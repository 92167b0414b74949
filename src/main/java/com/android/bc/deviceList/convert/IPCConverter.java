/*
 * Turns a Device into one IPCItem for the device list, as a shared singleton Converter.
 * convertDevice reads channel 0 for the snapshot, battery and charging data. It asks getSubtitle
 * for the connection text and configPirStatus for the PIR code, then sets the account, smart-home,
 * base and share flags on the built item. A device with no channel 0 gets IPCItem's default
 * instance, with only its connection text filled in.
 */
package com.android.bc.deviceList.convert;

import com.android.bc.R;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.deviceList.bean.IPCItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.MobileNetworkInfo;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;
import com.android.bc.util.Utility;

import java.util.List;

/**
 * @ Description: convert Device to IPCItem
 */
public class IPCConverter implements Converter {
    private static IPCConverter sInstance = new IPCConverter();
    public static IPCConverter getsInstance() {
        return sInstance;
    }
    private IPCConverter() {}

    @Override
    public Viewable convertDevice(Device device) {
        // Everything below needs channel 0; when it is absent, the fallback fills no field except
        // connectStatus.
        Channel channel = device.getChannelAtIndexUnsorted(0);
        if (channel == null) {
            IPCItem itemDef = IPCItem.getDefaultInstance(device);
            itemDef.connectStatus = getSubtitle(device);
            return itemDef;
        }
        String channelSnap = channel.getChannelLiveSnapPath();
        // 1 when the device is open, otherwise 0
        int offlineStatus = BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState()
                ?  1 : 0;
        int batteryStatus = getBatteryStatus(device);
        int battery = -1;
        if (device.isBatteryDevice() && device.isHasAbilityData()) {
            battery = channel.getBatteryPercent();
        }
        // Argus readings of 1 to 5 percent are shown as 0, so 3 becomes 0, while the -1 of a
        // device without battery data stays -1.
        if (device.getSongP2PType().getIsArgusSeries() && battery > 0 && battery <= 5) {
            battery = 0;
        }
        String deviceName = device.getDeviceName();
        String connectStatus = getSubtitle(device);
        int pirStatus = configPirStatus(device);
        boolean isChargeableCamera = channel.getIsChargeableCamera();
        boolean isLowPower = channel.isLowPowerNotCharging();
        int signalStrength = 0;
        int networkType = 0;
        // Go-series devices with mobile network info report their signal level and mode; all other
        // devices keep 0, as does a null mode.
        if (device.mMobileNetworkInfo != null && device.getSongP2PType().getIsGoSeries()) {
            signalStrength = device.mMobileNetworkInfo.iSignalLevel;
            MobileNetworkInfo.BC_3G4G_MODE_E eNetworkType = device.mMobileNetworkInfo.eMode;
            networkType = eNetworkType != null ? eNetworkType.getValue() : 0;
        }
        IPCItem item = new IPCItem(channelSnap, offlineStatus, batteryStatus, battery, isChargeableCamera, isLowPower, deviceName, connectStatus, pirStatus, networkType, signalStrength);

        List<String> cloudBindedDevList = BindDeviceListManager.getCloudBoundDeviceList();
        // A null bound list counts as not bound, which makes isAccount false and therefore
        // isSmartHome false too.
        item.isAccount = cloudBindedDevList != null && cloudBindedDevList.contains(device.getDeviceUid());
        item.isSmartHome = item.isAccount && device.getIsSmartHomeOpen();
        // Only the first bind entry is checked, and only when the list is non-empty.
        item.isBase = device.getBasebindInfo() != null && device.getBasebindInfo().getBindInfoList().size() > 0
                && ((BaseBindInfo) device.getBasebindInfo().getBindInfoList().get(0)).getIsBind() ;
        item.isShareDevice = device.getIsShareDevice();
        return item;
    }

    // 0: hidden, 1: closed, 2: open
    private int configPirStatus(Device device) {
        boolean isShowPirStatus = false;
        Boolean pirStatus = false;
        // PIR is shown only for battery devices with admin permission that support RF; its open
        // state comes from the RF alarm flag in the device info.
        if (device.isBatteryDevice() && device.getHasAdminPermission()) {
            isShowPirStatus = device.getIsSupportRf();
            pirStatus = device.getDBDeviceInfo().getIsRfAlarmOpen();
        }
        return isShowPirStatus ? (pirStatus ? 2 : 1) : 0;
    }

    private String getSubtitle(Device device) {
        BC_DEVICE_STATE_E deviceState = device.getDeviceState();
        // A null state is treated as closed, so the final branch always has a state to read its
        // string from.
        if (deviceState == null) {
            deviceState = BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED;
        }
        String subtitle = "";
        // Checks run in order. An open device with getIsShowSetupWizard true gets the
        // not-initialised text. A password error with default credentials asks for the password
        // alone on battery devices, or for username and password otherwise. Any other password
        // error reports a password error for battery devices or user "admin", and a
        // username-password error otherwise; for example, a non-battery device using another
        // username with a wrong password gets the username-password error.
        if (deviceState == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED && device.getIsShowSetupWizard()) {
            subtitle = Utility.getResString(R.string.common_not_init);
        } else if (deviceState == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR &&
                device.isDeviceUsernamePasswordDefault()) {
            subtitle = device.isBatteryDevice() ?
                    Utility.getResString(R.string.common_password_password_placeholder) :
                    Utility.getResString(R.string.devices_page_device_status_input_username_and_password);
        } else if (deviceState == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR) {
            subtitle = (device.isBatteryDevice() || "admin".equals(device.getUserName())) ?
                    Utility.getResString(R.string.common_password_error) :
                    Utility.getResString(R.string.devices_page_device_status_username_psw_error);
        } else {
            subtitle = deviceState.getStateString();
        }
        return subtitle;
    }

    // battery plug-in type 2 and 1, charging or not, map to distinct status values
    private int getBatteryStatus(Device device) {
        // Reads the charging state and plug-in type from channel 0; a missing channel gives 0, as
        // does a plug-in type other than 1 or 2.
        Channel channel = device.getChannelAtIndexUnsorted(0);
        if (channel == null) {
            return 0;
        }
        int batteryPlugInType = channel.getBatteryPluginType();
        if (channel.mIsCharging) {
            if (batteryPlugInType == 2) {
                return 6;
            }
            if (batteryPlugInType == 1) {
                return 5;
            }
            return 0;
        } else {
            if (batteryPlugInType == 2) {
                return 4;
            }
            if (batteryPlugInType == 1) {
                return 3;
            }
            return 0;
        }
    }
}
