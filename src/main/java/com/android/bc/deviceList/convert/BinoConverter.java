/*
 * Converts a binocular-capable Device into list items and status codes, as the single shared
 * instance of a DeviceConverter. configCameras yields one BinoItem combining channels 0 and 1 when
 * the device is binocular and set to show binocular mode, and otherwise one CameraItem per
 * channel; each item carries battery, signal, cloud and subtitle data. configRFStatus and
 * configAlarmType map the RF mode and RF version to small integer codes, and both return 0 without
 * admin permission. getBatteryStatus maps the charge state and plug-in type of a channel to a
 * status code.
 */
package com.android.bc.deviceList.convert;

import com.android.bc.R;
import com.android.bc.account.AccountManager;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.deviceList.bean.BinoItem;
import com.android.bc.deviceList.bean.CameraItem;
import com.android.bc.deviceList.bean.DeviceItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.MobileNetworkInfo;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class BinoConverter extends DeviceConverter {
    /**
     * Created eagerly, and the private constructor makes getInstance the only way to obtain it.
     */
    private static final BinoConverter sInstance = new BinoConverter();
    private BinoConverter() {
    }
    public static BinoConverter getInstance() {
        return sInstance;
    }

    @Override
    protected int configRFStatus(Device device) {
        // Without admin permission, or with an RF version below 1, the result stays 0.
        int status = 0;


        if (device.getHasAdminPermission()) {
            if (device.getRfVersion() < 1) {
                return status;
            }

            // map the device RF mode to the item status
            int rfMode = device.getRFMode();
            // Example: RF mode 1 gives 3 and mode 2 gives 1, while any mode outside 0 to 2 leaves
            // 0.
            switch (rfMode) {
                case 0:
                    status = 2;
                    break;
                case 1:
                    status = 3;
                    break;
                case 2:
                    status = 1;
                    break;
                default:
                    break;
            }
        }

        return status;
    }

    @Override
    List<Viewable> configCameras(Device device) {
        ArrayList<Viewable> ret = new ArrayList<>();
        // A null device gives an empty list, not null.
        if (device == null) {
            return ret;
        }

        List<String> cloudDevList = BindDeviceListManager.getCloudBoundDeviceList();
        AccountManager accountManager = AccountManager.getInstance();
        // Cloud needs three things: cloud enabled on the account, a non-null bound list, and this
        // device's uid in that list. Items then show cloud only if the device info also reports
        // the cloud service active; when hasCloud is false, the device info is not read at all.
        boolean hasCloud = accountManager.isCloudEnabled() && cloudDevList != null && cloudDevList.contains(device.getDeviceUid());

        int signalStrength = 0;
        int networkType = 0;
        // Signal strength and network type stay 0 unless the device is Go series and has mobile
        // network info; a missing mode also gives type 0.
        if (device.mMobileNetworkInfo != null && device.getSongP2PType().getIsGoSeries()) {
            signalStrength = device.mMobileNetworkInfo.iSignalLevel;
            MobileNetworkInfo.BC_3G4G_MODE_E networkTypeE = device.mMobileNetworkInfo.eMode;
            networkType = networkTypeE != null ? networkTypeE.getValue() : 0;
        }

        if (device.getIsBinocularDevice() && device.getShowBinocularMode()) {
            boolean isShareDevice = device.getIsShareDevice();
            Channel channelLeft = device.getChannelAtIndexUnsorted(0);
            // Channels are taken by unsorted index 0 and 1, and the battery, charging and
            // low-power data all come from the left channel only.
            Channel channelRight = device.getChannelAtIndexUnsorted(1);

            int batteryStatus = getBatteryStatus(channelLeft);
            boolean isChargeableCamera = channelLeft.getIsChargeableCamera();

            // Stays -1 unless the device runs on battery and reports ability data.
            int battery = -1;
            if (device.isBatteryDevice() && device.isHasAbilityData()) {
                battery = channelLeft.getBatteryPercent();
            }
            // Argus-series readings from 1 to 5 percent are shown as 0; for example 4 becomes 0,
            // while 0, -1 and 6 pass through unchanged.
            if (device.getSongP2PType().getIsArgusSeries() && battery > 0 && battery <= 5) {
                battery = 0;
            }
            boolean isLowPower = channelLeft.isLowPowerNotCharging();
            BinoItem item = new BinoItem(channelLeft.getChannelName(), channelLeft.getChannelLiveSnapPath(),
                    channelRight.getChannelName(), channelRight.getChannelLiveSnapPath(), getSubtitle(device),
                    isShareDevice, networkType, signalStrength, batteryStatus, isChargeableCamera, battery, isLowPower);
            item.setCloud(!hasCloud ? false : device.getDBDeviceInfo().getIsCloudServiceActive());

            ret.add(item);
        } else {
            // Channels are iterated in unsorted order, giving one CameraItem per channel in that
            // order.
            List<Channel> channelList = device.getChannelListUnsorted();
            for (Channel channel : channelList) {
                String name = channel.getChannelName();
                String snapPath = channel.getChannelLiveSnapPath();
                // A channel whose video is lost shows the camera-lost string instead of the device
                // subtitle.
                String subtitle = channel.getIsVideoLostFromSDK()
                        ? Utility.getResString(R.string.live_player_cell_camera_lost)
                        : getSubtitle(device);

                boolean disabled = false;
                int batteryStatus = getBatteryStatus(channel);
                int battery = -1;
                if (device.isBatteryDevice() && device.isHasAbilityData()) {
                    battery = channel.getBatteryPercent();
                }
                if (device.getSongP2PType().getIsArgusSeries() && battery > 0 && battery <= 5) {
                    battery = 0;
                }
                boolean isChargeableCamera = channel.getIsChargeableCamera();
                boolean isLowPower = channel.isLowPowerNotCharging();
                // The setup wizard prompt needs all four conditions: lost video, init AP support,
                // an opened device, and the device not already flagged to show the setup wizard.
                boolean isShowSetupWizard = channel.getIsVideoLostFromSDK() && device.getIsSupportInitAP() &&
                        device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED &&
                        !device.getIsShowSetupWizard();
                // disabled is always false here, and the 0 argument is the same for every channel.
                CameraItem item = new CameraItem(name, snapPath, subtitle, batteryStatus, battery, isChargeableCamera, isLowPower,
                        0, disabled, isShowSetupWizard);
                item.setSignalStrength(signalStrength);
                item.setNetworkType(networkType);
                item.setCloud(!hasCloud ? false : device.getDBDeviceInfo().getIsCloudServiceActive());
                ret.add(item);
            }
        }
        return ret;
    }

    @Override
    public int configAlarmType(Device device) {
        int status = 0;

        if (device.getHasAdminPermission()) {
            // Example with admin permission: RF version 1 or 2 gives 1, version 3 gives 2, and
            // versions 0 or 4 give 0.
            if ((1 == device.getRfVersion()) || (2 == device.getRfVersion())) {
                status = 1;
            } else if (3 == device.getRfVersion()) {
                status = 2;
            } else {
                status = 0;
            }
        }

        return status;
    }

    // battery plug-in type 2 and 1, charging or not, map to distinct status values
    private int getBatteryStatus(Channel channel) {
        // A null channel gives 0, as does any plug-in type other than 1 or 2, whether the channel
        // is charging or not.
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

    /**
     * Adds nothing to the item for these devices.
     */
    @Override
    protected void configOthers(DeviceItem item, Device device) {
    }
}
