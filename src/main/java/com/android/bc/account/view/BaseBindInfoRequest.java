/*
 * Opens a device asynchronously, then on the device's post queue sends a request for its bind info
 * and reports the outcome through a delegate that has one success and one failure method. The
 * constructor builds the response listener once. remoteGetBindInfo subscribes that listener to the
 * bind-info command only after the send call succeeds, so the reply reaches it. removeCallBack
 * unsubscribes the same listener from the device. The delegate field has to be set before
 * remoteGetBindInfo runs, because the callbacks call it without a null check.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;

public class BaseBindInfoRequest {

    public interface BaseBindInfoRequestDelegate {
        void onGetBaseBindInfoSuccess();

        void onGetBaseBindInfoFailed();
    }

    private Device mSelDevice;
    private BaseBindInfoList baseBindInfo;
    /**
     * Public and set by the caller; it is the only channel through which results leave this class.
     */
    public BaseBindInfoRequestDelegate delegate;

    public BaseBindInfoRequest(Device mSelDevice) {
        this.mSelDevice = mSelDevice;
        if (bindInfoCallbackDelegate == null) {
            bindInfoCallbackDelegate = new ICallbackDelegate() {
                @Override
                public void resultCallback(Object o, BC_RSP_CODE err, Bundle bundle) {
                    // A timeout returns silently, so neither delegate method runs and the caller
                    // gets no result for it.
                    if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == err) {
                        return;
                    }
                    if (BC_RSP_CODE.E_BC_RSP_OK != err) {
                        Log.d(getClass().toString(), "BaseBindInfoRequest failCallback: ");
                        delegate.onGetBaseBindInfoFailed();
                        return;
                    }
                    Log.d(getClass().toString(), "BaseBindInfoRequest successCallback: ");
                    delegate.onGetBaseBindInfoSuccess();
                }
            };
        }
    }

    /**
     * With a null device this only logs and returns, and the delegate is never notified.
     */
    public void remoteGetBindInfo() {
        if (mSelDevice == null) {
            Log.d(getClass().toString(), "mSelDevice is null: ");
            return;
        }

        mSelDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {

                Log.d(getClass().toString(), "onSuccess: ");

                // Load bind info
                mSelDevice.post(() -> {
                    // Runs on the device's post queue after the open succeeds; this call only
                    // sends the request, and the reply arrives later through the subscribed
                    // listener.
                    int error = mSelDevice.remoteGetBaseBindInfo();

                    Log.d(getClass().toString(), "send remoteGetBaseBindInfo ");

                    // When the send itself reports failure, no reply is awaited: failure goes to
                    // the delegate at once and no subscription is made.
                    if (BC_RSP_CODE.isFailedNoCallback(error)) {
                        delegate.onGetBaseBindInfoFailed();
                        Log.d(getClass().toString(), "send error remoteGetBaseBindInfo ");
                        return;
                    }

                    CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO, mSelDevice, bindInfoCallbackDelegate);
                });
            }

            @Override
            public void onError(int errorIndex) {
                Log.d(getClass().toString(), "onError: ");
                // errorIndex is ignored, so the delegate cannot tell an open error from a wrong
                // password.
                delegate.onGetBaseBindInfoFailed();
            }

            @Override
            public void onWrongPassword() {
                Log.d(getClass().toString(), "onWrongPassword: ");
                delegate.onGetBaseBindInfoFailed();
            }
        });
    }

    /**
     * The same instance is used to subscribe and to unsubscribe, so it must not be replaced
     * between those calls.
     */
    private ICallbackDelegate bindInfoCallbackDelegate;

    public void removeCallBack() {
        CMDSubscriptionCenter.unsubscribe(mSelDevice, bindInfoCallbackDelegate);
    }
}
