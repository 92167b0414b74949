/*
 * Builds the list entry for a device with several cameras. convertDevice resolves the title,
 * subtitle and camera entries, then fills the header's RF, alarm and PIR values through the
 * abstract and overridable hooks. configOthers runs last, so a subclass can adjust any field
 * already set. getSubtitle turns the connection state into the text shown for the device.
 */
package com.android.bc.deviceList.convert;

import com.android.bc.R;
import com.android.bc.deviceList.bean.DeviceItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.util.List;

/**
 * Builds the row of a device with several cameras: a header for the device (name, state, RF and PIR
 * controls) and one entry per camera, which each subclass makes in its own way.
 */
public abstract class DeviceConverter implements Converter {

    @Override
    public Viewable convertDevice(Device device) {
        // A null or empty device name falls back to the shared default name, so a header is never
        // blank.
        String title = device.getDeviceName();
        if (title == null || title.isEmpty()) {
            title = Device.getDefaultDeviceName();
        }
        // The subtitle and camera entries are computed before the item exists, because DeviceItem
        // takes them in its constructor.
        DeviceItem item = new DeviceItem(title, getSubtitle(device), configCameras(device));
        item.rfStatus = configRFStatus(device);
        item.alarmType = configAlarmType(device);
        item.pirStatus = configPirStatus(device);
        item.isShareDevice = device.getIsShareDevice();
        item.isBinocular = device.getIsBinocularDevice();
        item.isShowBinocularMode = device.getShowBinocularMode();
        // True only for the open-succeeded state; any other state, including null, gives false.
        item.isOpenSuccess = device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED;
        // Called after every other field is set, so values a subclass writes here are not
        // overwritten.
        configOthers(item, device);
        return item;
    }

    /**
     * 0 hides the RF button; 1 to 3 are the armed states the button shows.
     */
    protected abstract int configRFStatus(Device device);

    abstract List<Viewable> configCameras(Device device);

    /**
     * 0 no alarm control, 1 RF alarm, 2 RF alarm with a schedule mode.
     */
    public abstract int configAlarmType(Device device);

    protected abstract void configOthers(DeviceItem item, Device device);

    // 0: hidden, 1: closed, 2: open
    protected int configPirStatus(Device device) {
        // All three conditions must hold. For example, a battery device without admin permission
        // gets 0 and no PIR control.
        if (!device.isBatteryDevice() || !device.getHasAdminPermission() || !device.getIsSupportRf()) {
            return 0;
        }
        // A device that passes the checks gives 2 when its stored RF alarm is open and 1
        // otherwise.
        return device.getDBDeviceInfo().getIsRfAlarmOpen() ? 2 : 1;
    }

    protected String getSubtitle(Device device) {
        BC_DEVICE_STATE_E deviceState = device.getDeviceState();
        // A null state is treated as closed, so the final branch still has a state to describe.
        if (deviceState == null) {
            deviceState = BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED;
        }
        // An open device that still needs its setup wizard shows the not-initialized text instead
        // of the open state.
        if (deviceState == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED && device.getIsShowSetupWizard()) {
            return Utility.getResString(R.string.common_not_init);
        } else if (deviceState == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR &&
                device.isDeviceUsernamePasswordDefault()) {
            // A password error while default credentials are in use asks for new ones: battery
            // devices ask for the password only, others for username and password.
            return device.isBatteryDevice() ?
                    Utility.getResString(R.string.common_password_password_placeholder) :
                    Utility.getResString(R.string.devices_page_device_status_input_username_and_password);
        } else if (deviceState == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR) {
            // Any other password error names the password alone for battery devices or the user
            // "admin". For example, a wired device logged in as "guest" gets the
            // username-and-password error.
            return (device.isBatteryDevice() || "admin".equals(device.getUserName())) ?
                    Utility.getResString(R.string.common_password_error) :
                    Utility.getResString(R.string.devices_page_device_status_username_psw_error);
        }
        // Every remaining state uses its own text.
        return deviceState.getStateString();
    }
}
