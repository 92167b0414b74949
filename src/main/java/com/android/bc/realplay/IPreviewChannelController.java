package com.android.bc.realplay;

import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_NET_TYPE;

/**
 * A live sub mode controller (PTZ, talk, clip). PreviewController forwards these events to the
 * controller of the current sub mode only.
 */
public interface IPreviewChannelController {

    void onDeviceAbilityChanged(Device device);

    void onDeviceLoginStateChanged(Device device);

    void onNetworkChanged(BC_NET_TYPE netType);

    void onCameraUnbind();

    void onDestroy();
}
