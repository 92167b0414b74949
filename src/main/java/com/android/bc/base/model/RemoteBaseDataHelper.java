/*
 * Base class for the remote base-station models that wraps device commands. Each method returns at
 * once on a null device; otherwise it queues a Device.DeviceCommand through postAsync under a
 * BC_CMD_E command id and passes the delegate along. If the command cannot be sent, onFail reports
 * E_BC_RSP_SDK_ERR with a null extra to the delegate, so callers handle send failures and response
 * failures through the same callback.
 */
package com.android.bc.base.model;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;

public class RemoteBaseDataHelper {
    /**
     * bindId is also passed to postAsync after the command id. remoteUnBind takes the name before
     * the IP, the reverse of this method's parameter order.
     */
    protected void unbind(Device device, int bindId, String bindIp, String bindName,
                                 String bindUsername, String bindPassword, ICallbackDelegate delegate) {
        if (device == null){
            return;
        }
        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return device.remoteUnBind(bindId, bindName, bindIp, bindUsername, bindPassword);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E errorState, int errorCode) {
                if (delegate != null) {
                    delegate.resultCallback(device, BC_RSP_CODE.E_BC_RSP_SDK_ERR, null);
                }
            }
        }, BC_CMD_E.E_BC_CMD_NAS_UNBIND, bindId, delegate);
    }

    /**
     * Package-private, so only models in this package, such as the camera manager model, use it.
     */
    void getBaseBindInfo(Device device, ICallbackDelegate delegate) {
        if (device == null){
            return;
        }
        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return device.remoteGetBaseBindInfo();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E errorState, int errorCode) {
                if (delegate != null) {
                    delegate.resultCallback(device, BC_RSP_CODE.E_BC_RSP_SDK_ERR, null);
                }
            }
        }, BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO, delegate);
    }

    /**
     * Queues the IPC's upload stream type query under the E_BC_CMD_GET_NAS_CFG command id.
     */
    void getIpcUploadStreamType(Device ipc, ICallbackDelegate delegate){
        if (ipc == null){
            return;
        }
        ipc.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return ipc.remoteGetIpcUploadBaseStreamType();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E errorState, int errorCode) {
                if (delegate != null) {
                    delegate.resultCallback(ipc, BC_RSP_CODE.E_BC_RSP_SDK_ERR, null);
                }
            }
        }, BC_CMD_E.E_BC_CMD_GET_NAS_CFG, delegate);
    }

    /**
     * Generic result callback whose failure side carries only an int error code.
     */
    public interface RemoteBaseDataHelperCallback<T>{
        void onSuccess(T t);


        void onFailed(int errorCode);
    }
}
