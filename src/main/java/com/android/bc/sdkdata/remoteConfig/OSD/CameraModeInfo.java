package com.android.bc.sdkdata.remoteConfig.OSD;

/**
 * The camera mode of a channel (0, 1 or 2, as the device names them). Filled by
 * Channel.getCameraModeCallback (E_BC_CMD_GET_CAMERA_CFG).
 */
public class CameraModeInfo {
    private int mCameraMode = 0;

    public int getCameraMode() {
        return mCameraMode;
    }

    public void setCameraMode(int cameraMode) {
        mCameraMode = cameraMode;
    }
}
