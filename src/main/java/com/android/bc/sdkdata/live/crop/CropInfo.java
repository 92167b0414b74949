package com.android.bc.sdkdata.live.crop;

/**
 * The crop (digital zoom into the main stream) config of a channel, in main-stream pixels. The SDK
 * answers E_BC_CMD_GET_CROP_CFG through Channel.getCropCfgCallback, which writes these fields.
 */
public class CropInfo {
    public int topLeftX;
    public int topLeftY;
    public int cropWidth;
    public int cropHeight;
    public int mainStreamWidth;
    public int mainStreamHeight;
    public int subStreamWidth;
    public int subStreamHeight;
    // Bit 0 set: the crop window can be resized, not only moved.
    public int iVersion;

    @Override
    public String toString() {
        return "CropInfo{" + "topLeftX=" + topLeftX + ", topLeftY=" + topLeftY + ", cropWidth=" + cropWidth
                + ", cropHeight=" + cropHeight + ", mainStreamWidth=" + mainStreamWidth + ", mainStreamHeight="
                + mainStreamHeight + ", subStreamWidth=" + subStreamWidth + ", subStreamHeight=" + subStreamHeight
                + ", iVersion=" + iVersion + '}';
    }
}
