package com.android.bc.sdkdata.remoteConfig.system;

/**
 * The version information of a device: model, hardware and firmware version and the firmware's
 * build date. The SDK answers E_BC_CMD_GET_VERSION (nativeRemoteGetVersionInfo) through the
 * device's version callback, which sets these values.
 */
public class SystemInfo {
    private String mModel = "";
    private String mHwVer = "";
    private String mFwVer = "";
    private String mBuildDay = "";

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        mModel = model == null ? "" : model;
    }

    public String getHwVer() {
        return mHwVer;
    }

    public void setHwVer(String hwVer) {
        mHwVer = hwVer == null ? "" : hwVer;
    }

    public String getFwVer() {
        return mFwVer;
    }

    public void setFwVer(String fwVer) {
        mFwVer = fwVer == null ? "" : fwVer;
    }

    public String getBuildDay() {
        return mBuildDay;
    }

    public void setBuildDay(String buildDay) {
        mBuildDay = buildDay == null ? "" : buildDay;
    }

    @Override
    public String toString() {
        return "SystemInfo{" + "mModel='" + mModel + '\'' + ", mHwVer='" + mHwVer + '\'' + ", mFwVer='" + mFwVer
                + '\'' + ", mBuildDay='" + mBuildDay + '\'' + '}';
    }
}
