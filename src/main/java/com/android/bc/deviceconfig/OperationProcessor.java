/*
 * Routes a queued Operation for a Device through login and, for command operations, through
 * sending the command and waiting for its response. The Event overload only makes sure the device
 * is open. The CallbackEvent overload also checks admin permission, sends the command after a
 * successful open, subscribes for the reply and asks the delegate to refresh on success. In both
 * overloads, a password error found before or during the open hands the operation back to the
 * delegate and shows ReLoginFragment through gotoReloginFragment. That path is throttled by the
 * shared mLastReloginTime.
 */
package com.android.bc.deviceconfig;

import android.content.Context;
import android.os.Bundle;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.deviceList.Payload;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

public class OperationProcessor {

    private static final String TAG = "OperationProcessor";

    /**
     * Listener for the plain login path: onLoginProcessing fires before an asynchronous open, and
     * onLoginOver fires after success or error. Neither fires on a wrong password, which goes to
     * the relogin screen instead.
     */
    public interface Event {
        void onLoginProcessing();
        void onLoginOver();
    }

    /**
     * Describes a command to run once the device is open. onSendCommand returns 0 when the send
     * succeeded. getCommand and getCallbackObject key the response subscription, and getPayload is
     * handed to the refresh after success.
     */
    public interface CallbackEvent {
        Payload getPayload();
        BC_CMD_E getCommand();
        Object getCallbackObject();
        void onProgressing();
        boolean needPermission();
        int onSendCommand();
        void onCommandSetSuccess();
        void onCommandSetFail();
        void onBeforeRelogin();
    }

    public interface ProcessDelegate {
        void sendBackUnhandledOperation(Operation operation);

        //notify current fragment to refresh due to data changed
        void notifyRefreshForDevice(Device device, Payload payload);
        void gotoFragmentForDevice(BCFragment fragment, Device device);
    }

    private Context mContext;
    private ProcessDelegate mDelegate;

    public OperationProcessor(Context context, ProcessDelegate delegate) {
        mContext = context;
        mDelegate = delegate;
    }

    /**
     * An already-open device finishes at once, and a device already in password-error state skips
     * the open attempt entirely. Only the remaining states trigger openDeviceAsync.
     */
    public void processOperation(Event event, Operation operation) {
        Device device = operation.getDevice();
        if (device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
            event.onLoginOver();
        } else if (device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR) {
            mDelegate.sendBackUnhandledOperation(operation);
            // Battery devices get the password-only tip and others the username-or-password tip,
            // matching ReLoginFragment, which hides the username field for battery devices.
            gotoReloginFragment(device,
                    device.isBatteryDevice() ? ReLoginFragment.getPasswordWrongTip()
                            : ReLoginFragment.getPasswordUsernameWrongTip());
        } else {
            event.onLoginProcessing();
            operation.getDevice().openDeviceAsync(new Device.OpenResultCallback() {
                @Override
                public void onSuccess() {
                    event.onLoginOver();
                }

                @Override
                public void onError(int code) {
                    // An open error only ends the login state here; no message is shown.
                    event.onLoginOver();
                }

                @Override
                public void onWrongPassword() {
                    gotoReloginFragment(device,
                            device.isBatteryDevice() ? ReLoginFragment.getPasswordWrongTip()
                                    : ReLoginFragment.getPasswordUsernameWrongTip());
                    mDelegate.sendBackUnhandledOperation(operation);
                }
            });
        }
    }

    /**
     * Unlike the Event overload, there is no shortcut for an already-open device. openDeviceAsync
     * is always called when the password and permission checks pass, and the command is sent only
     * from its onSuccess.
     */
    public void processOperation(CallbackEvent callbackEvent, Operation operation) {
        Device device = operation.getDevice();
        if (device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR) {
            callbackEvent.onBeforeRelogin();
            mDelegate.sendBackUnhandledOperation(operation);
            gotoReloginFragment(device,
                    device.isBatteryDevice() ? ReLoginFragment.getPasswordWrongTip()
                            : ReLoginFragment.getPasswordUsernameWrongTip());
        } else if (callbackEvent.needPermission() && !device.getHasAdminPermission()) {
            // Display a Toast message when current device has no right.
            Utility.showToast(R.string.common_no_admin_permission_message);
        } else {
            callbackEvent.onProgressing();
            operation.getDevice().openDeviceAsync(new Device.OpenResultCallback() {
                @Override
                public void onSuccess() {
                    // The send and the subscription are posted to the device rather than run
                    // directly inside the open callback.
                    operation.getDevice().post(() -> {
                        // Any non-zero result from onSendCommand counts as a send failure, so no
                        // response subscription is made.
                        if (callbackEvent.onSendCommand() != 0) {
                            // Errored
                            Utility.showToast(ReLoginFragment.getErrorTip());
                            callbackEvent.onCommandSetFail();
                            return;
                        }
                        // Wait for the command response; only OK counts as success
                        CMDSubscriptionCenter.subscribe(callbackEvent.getCommand(), callbackEvent.getCallbackObject(), (sender, errorCode, result) -> {
                            // Timeouts and other non-OK codes are reported through
                            // onCommandSetFail.
                            if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == errorCode) {
                                callbackEvent.onCommandSetFail();
                                return;
                            }
                            if (BC_RSP_CODE.E_BC_RSP_OK != errorCode) {
                                callbackEvent.onCommandSetFail();
                                return;
                            }
                            callbackEvent.onCommandSetSuccess();
                            // A refresh is requested only after an OK response, using the event's
                            // own payload.
                            mDelegate.notifyRefreshForDevice(device, callbackEvent.getPayload());
                        });
                    });
                }

                @Override
                public void onError(int code) {
                    // Failure is reported before the toast. The error code is mapped to a device
                    // state: NOT_ONLINE gives the offline text for battery or regular devices, and
                    // any other code gives the generic connection tip.
                    callbackEvent.onCommandSetFail();
                    if (BC_DEVICE_STATE_E.getEnumByValue(code)
                        == BC_DEVICE_STATE_E.BC_DEVICE_STATE_NOT_ONLINE) {
                        Utility.showToast(device.isBatteryDevice() ? getOfflineTipBattery()
                                : getOfflineTipDevice());
                    } else {
                        Utility.showToast(ReLoginFragment.getErrorTip());
                    }
                }

                @Override
                public void onWrongPassword() {
                    // onBeforeRelogin runs before the relogin screen, as in the password-error
                    // branch above.
                    callbackEvent.onBeforeRelogin();
                    gotoReloginFragment(device,
                            device.isBatteryDevice() ? ReLoginFragment.getPasswordWrongTip()
                                    : ReLoginFragment.getPasswordUsernameWrongTip());
                    mDelegate.sendBackUnhandledOperation(operation);
                }
            });
        }
    }

    /**
     * Time of the last relogin request, shared by every path that calls gotoReloginFragment. A
     * value of 0 lets the first request through.
     */
    private long mLastReloginTime;
    private void gotoReloginFragment(Device device, String tip) {
        long now = System.currentTimeMillis();
        // Example: requests at t and t+150 ms give lastTime 150, so the second is dropped. The
        // timestamp is still moved to t+150, so a steady stream of requests 150 ms apart keeps
        // being dropped.
        long lastTime = now - mLastReloginTime;
        mLastReloginTime = now;
        // Ignore relogin requests that come within 200ms of the previous one
        if (lastTime < 200) {
            return;
        }
        mLastReloginTime = System.currentTimeMillis();
        // ReLoginFragment reads its device from GlobalAppManager's edit device, not from its
        // arguments, so this must be set before the fragment is shown.
        GlobalAppManager.getInstance().setEditDevice(device);
        ReLoginFragment fragment = new ReLoginFragment();
        Bundle bundle = new Bundle();
        // ReLoginFragment compares this text with its wrong-password tips to decide whether to
        // clear the password field and try a quiet login.
        bundle.putString(ReLoginFragment.ARGUMENT_KEY_REASON, tip);
        fragment.setArguments(bundle);
        mDelegate.gotoFragmentForDevice(fragment, device);
    }

    /**
     * Offline messages chosen in onError according to whether the device is battery powered.
     */
    private static String getOfflineTipDevice() {
        return Utility.getResString(R.string.devices_page_not_online_dialog_message);
    }

    private static String getOfflineTipBattery() {
        return Utility.getResString(R.string.devices_page_battery_device_not_online_dialog_message);
    }
}
