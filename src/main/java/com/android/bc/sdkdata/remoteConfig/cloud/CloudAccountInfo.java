package com.android.bc.sdkdata.remoteConfig.cloud;

/**
 * Whether a device is bound to a cloud (smart-home) account. The SDK answers
 * E_BC_CMD_GET_CLOUD_INFO (nativeRemoteGetCloudInfo) through the device's cloud-info callback,
 * which sets the flag.
 */
public class CloudAccountInfo {
    public boolean isBinded = false;

    public CloudAccountInfo() {
    }

    public CloudAccountInfo(boolean isBinded) {
        this.isBinded = isBinded;
    }

    @Override
    public String toString() {
        return "CloudAccountInfo{" + "isBinded=" + isBinded + '}';
    }
}
