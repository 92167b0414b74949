package com.android.bc.deviceList.event;

import android.app.Dialog;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.DeviceItem;
import com.android.bc.deviceconfig.Operation;
import com.android.bc.deviceconfig.OperationProcessor;
import com.android.bc.deviceconfig.ReLoginFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.util.Utility;

/**
 * Arms a device's RF alarm in one of its modes, chosen in the alarm dialog of the list. operation 4
 * arms for home, 5 for away, 6 for the night; the dialog (may be null when an operation is replayed
 * after login) is closed once the device confirms.
 */
public class RfCallbackEvent implements OperationProcessor.CallbackEvent {

    private final Device device;
    private final int operation;
    private final Dialog dialog;
    private final DeviceItem item;

    public RfCallbackEvent(Device device, int operation, Dialog dialog, DeviceItem item) {
        this.device = device;
        this.operation = operation;
        this.dialog = dialog;
        this.item = item;
    }

    @Override
    public int onSendCommand() {
        int handle = device.getDeviceHandle();
        switch (operation) {
            case Operation.OPERATION_RF_HOME:
                return JniAPI.nativeSetHomeArm(handle);
            case Operation.OPERATION_RF_OUT:
                return JniAPI.nativeSetOutArm(handle);
            case Operation.OPERATION_RF_SLEEP:
                return JniAPI.nativeSetSleepArm(handle);
            default:
                return -1;
        }
    }

    @Override
    public void onBeforeRelogin() {
        dismissDialog();
    }

    @Override
    public void onProgressing() {
    }

    @Override
    public void onCommandSetSuccess() {
        // The list shows the new state as soon as the device confirms; the next RF query brings the
        // device's own value.
        if (item != null) {
            item.rfStatus = operation == Operation.OPERATION_RF_HOME ? 3 : (operation == Operation.OPERATION_RF_OUT ? 2 : 1);
        }
        dismissDialog();
    }

    @Override
    public void onCommandSetFail() {
        Utility.showToast(ReLoginFragment.getErrorTip());
        dismissDialog();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public BC_CMD_E getCommand() {
        return BC_CMD_E.E_BC_CMD_SET_RFSENSOR;
    }

    @Override
    public Object getCallbackObject() {
        return device;
    }

    @Override
    public Payload getPayload() {
        Payload payload = Payload.obtain();
        payload.setChannelSortedIndex(-1);
        payload.setViewType(Payload.RF);
        return payload;
    }

    @Override
    public boolean needPermission() {
        return true;
    }
}
