/*
 * Sends a set-RF-alarm command for channel 0 of a device. Once the command succeeds, it writes the
 * new state to the device's RF detector, its stored device info and the database, then flips the
 * row's pirStatus. The row comes from whichever constructor was used: deviceItem when set,
 * otherwise the IPCItem, so one of them must be non-null. onProgressing marks the device's row as
 * busy in the list fragment, and onBeforeRelogin, onCommandSetSuccess and onCommandSetFail each
 * clear that mark.
 */
package com.android.bc.deviceList.event;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.deviceList.DeviceListFragment;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.DeviceItem;
import com.android.bc.deviceList.bean.IPCItem;
import com.android.bc.deviceconfig.OperationProcessor;
import com.android.bc.deviceconfig.ReLoginFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;

public class DevicePirCallbackEvent implements OperationProcessor.CallbackEvent {

    /**
     * Target of the command; also returned by getCallbackObject and passed with channel 0 to every
     * progress call on the fragment.
     */
    private Device device;

    private IPCItem item;
    private DeviceItem deviceItem;
    private DeviceListFragment fragment;


    public DevicePirCallbackEvent(Device device, IPCItem item,
                                  DeviceListFragment fragment) {
        this.device = device;
        this.item = item;
        this.fragment = fragment;
    }

    public DevicePirCallbackEvent(Device device, DeviceItem deviceItem,
                                    DeviceListFragment fragment) {
        this.device = device;
        this.deviceItem = deviceItem;
        this.fragment = fragment;
    }

    @Override
    public int onSendCommand() {
        // pirStatus 1 sends true; any other value sends false.
        if(deviceItem == null) {
            return device.remoteSetRfAlarmStatusJni(0, item.pirStatus == 1);
        } else {
            return device.remoteSetRfAlarmStatusJni(0, deviceItem.pirStatus == 1);
        }
    }

    @Override
    public void onBeforeRelogin() {
        fragment.clearPirProgressing(device, 0);
    }

    @Override
    public void onProgressing() {
        fragment.setPirProgressing(device, 0);
    }

    @Override
    public void onCommandSetSuccess() {
        // The enable flag is read from pirStatus before it is flipped. Example: status 1 sent
        // true, so it enables the detector and the status becomes 2; status 2 sent false, so it
        // disables the detector and the status becomes 1.
        if(deviceItem == null) {
            device.getRFDetector().setIsEnable(item.pirStatus != 2);

            device.getDBDeviceInfo().setIsRfAlarmOpen(item.pirStatus != 2);
            GlobalAppManager.getInstance().updateDeviceInDB(device);
            // Any value other than 1, including 0, becomes 1.
            if(item.pirStatus == 1) {
                item.pirStatus = 2;
            } else {
                item.pirStatus = 1;
            }
            fragment.clearPirProgressing(device, 0);
        } else {
            device.getRFDetector().setIsEnable(deviceItem.pirStatus != 2);

            device.getDBDeviceInfo().setIsRfAlarmOpen(deviceItem.pirStatus != 2);
            GlobalAppManager.getInstance().updateDeviceInDB(device);
            if(deviceItem.pirStatus == 1) {
                deviceItem.pirStatus = 2;
            } else {
                deviceItem.pirStatus = 1;
            }
            fragment.clearPirProgressing(device, 0);
        }
    }

    @Override
    public void onCommandSetFail() {
        Utility.showToast(ReLoginFragment.getErrorTip());
        fragment.clearPirProgressing(device, 0);
    }

    @Override
    public BC_CMD_E getCommand() {
        return BC_CMD_E.E_BC_CMD_SET_RF_ALARM_STATUS;
    }

    @Override
    public Object getCallbackObject() {
        return device;
    }

    @Override
    public Payload getPayload() {
        Payload payload = Payload.obtain();
        payload.setChannelSortedIndex(-1);
        payload.setViewType(3);
        return payload;
    }

    @Override
    public boolean needPermission() {
        return true;
    }
}
