/*
 * Builds the list entry for a recorder. The header is marked as a recorder, and RF, alarm and PIR
 * controls are all turned off. configCameras makes one camera entry per available channel, in
 * sorted order, and sets the same cloud flag on each entry.
 */
package com.android.bc.deviceList.convert;

import com.android.bc.R;
import com.android.bc.account.AccountManager;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.deviceList.bean.CameraItem;
import com.android.bc.deviceList.bean.DeviceItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton converter for recorders: one camera entry per available channel, in the sorted order
 * that the list's channel indexes refer to. Recorders have no RF alarm.
 */
public class NVRConverter extends DeviceConverter {
    private static final NVRConverter sInstance = new NVRConverter();

    private NVRConverter() {
    }

    public static NVRConverter getInstance() {
        return sInstance;
    }

    @Override
    protected int configRFStatus(Device device) {
        // Zero hides the RF button for every recorder.
        return 0;
    }

    @Override
    List<Viewable> configCameras(Device device) {
        ArrayList<Viewable> ret = new ArrayList<>();
        // A null device yields an empty camera list rather than failing.
        if (device == null) {
            return ret;
        }
        // hasCloud needs cloud enabled for the account and the device's uid in the bound list; a
        // null list makes it false.
        List<String> cloudDevList = BindDeviceListManager.getCloudBoundDeviceList();
        boolean hasCloud = AccountManager.getInstance().isCloudEnabled() && cloudDevList != null
                && cloudDevList.contains(device.getDeviceUid());
        boolean isOpen = device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED;
        // Uses the sorted channel order, so an entry's position equals the channel's sorted index
        // that events later report.
        List<Channel> channelList = device.getAvailableChannelListSorted();
        for (Channel channel : channelList) {
            // Until the device is open the channels show the device's state.
            String subtitle;
            // When the device is open, the device subtitle applies too; only a lost video feed
            // replaces it with the camera-lost text.
            if (!isOpen) {
                subtitle = getSubtitle(device);
            } else if (channel.getIsVideoLostFromSDK()) {
                subtitle = Utility.getResString(R.string.live_player_cell_camera_lost);
            } else {
                subtitle = getSubtitle(device);
            }
            // The entry's other constructor values are the same fixed defaults for every recorder
            // channel.
            CameraItem item = new CameraItem(channel.getChannelName(), channel.getChannelLiveSnapPath(), subtitle,
                    0, -1, false, false, 0, false, false);
            // Both hasCloud and an active cloud service in the stored device info are needed to
            // mark an entry as cloud.
            item.setCloud(hasCloud && device.getDBDeviceInfo().getIsCloudServiceActive());
            ret.add(item);
        }
        return ret;
    }

    @Override
    public int configAlarmType(Device device) {
        // No alarm control is offered for recorders.
        return 0;
    }

    @Override
    protected int configPirStatus(Device device) {
        // Overrides the base check so that recorders always hide PIR, whatever the device flags.
        return 0;
    }

    @Override
    protected void configOthers(DeviceItem item, Device device) {
        // The header opens the whole recorder in the player.
        item.isNVR = true;
    }
}
