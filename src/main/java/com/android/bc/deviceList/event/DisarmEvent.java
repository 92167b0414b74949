/*
 * Runs after a login attempt for a disarm action: if the device reached the open-succeeded state
 * it sends the disarm command, otherwise it dismisses the given dialog when there is one.
 */
package com.android.bc.deviceList.event;

import android.app.Dialog;

import com.android.bc.deviceList.bean.DeviceItem;
import com.android.bc.deviceconfig.OperationProcessor;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

public class DisarmEvent implements OperationProcessor.Event {
    private Device device;
    private Dialog dialog;
    private DeviceItem item;

    public DisarmEvent(Device device, Dialog dialog, DeviceItem item) {
        this.device = device;
        this.dialog = dialog;
        this.item = item;
    }

    @Override
    public void onLoginProcessing() {
    }

    @Override
    public void onLoginOver() {
        boolean isOpenSuccess = BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState();
        if (isOpenSuccess) {
            // On this path the dialog is not dismissed here.
            device.remoteSetDisarmJni();
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
