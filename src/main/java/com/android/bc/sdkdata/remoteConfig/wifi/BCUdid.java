package com.android.bc.sdkdata.remoteConfig.wifi;

/**
 * One Wi-Fi network that a device sees: its SSID (the "udid" of the SDK's scan list), signal
 * strength in percent, band (1 2.4 GHz, 2 5 GHz), whether it can be encrypted and whether it is
 * open. The SDK hands the scan list, one network per call, to the device's callback for
 * E_BC_CMD_GET_WIFI_INFO_UID_LIST_CALLBACK, which adds a BCUdid to BCWifiInfo.getUdidList().
 */
public class BCUdid {
    private final String mUdid;
    private final int mSignal;
    private final int mFrequency;
    private final boolean mIsSupportEncrypt;
    private final boolean mIsUdidNoNeedPw;

    public BCUdid(String udid, int signal, int frequency, boolean isSupportEncrypt, boolean isUdidNoNeedPw) {
        mUdid = udid == null ? "" : udid;
        mSignal = signal;
        mFrequency = frequency;
        mIsSupportEncrypt = isSupportEncrypt;
        mIsUdidNoNeedPw = isUdidNoNeedPw;
    }

    /**
     * The icon level of a signal in percent: 0 strong, 1 good, 2 fair, 3 weak.
     */
    public static int getSignalMode(int signal) {
        if (signal >= 75) {
            return 0;
        } else if (signal >= 50) {
            return 1;
        } else if (signal >= 25) {
            return 2;
        }
        return 3;
    }

    public String getUdid() {
        return mUdid;
    }

    public int getSignal() {
        return mSignal;
    }

    public int getSignalMode() {
        return getSignalMode(mSignal);
    }

    public int getFrequency() {
        return mFrequency;
    }

    public boolean isSupportEncrypt() {
        return mIsSupportEncrypt;
    }

    public boolean isUdidNoNeedPw() {
        return mIsUdidNoNeedPw;
    }

    @Override
    public String toString() {
        return "BCUdid{" + "mUdid='" + mUdid + '\'' + ", mSignal=" + mSignal + ", mFrequency=" + mFrequency
                + ", mIsSupportEncrypt=" + mIsSupportEncrypt + ", mIsUdidNoNeedPw=" + mIsUdidNoNeedPw + '}';
    }
}
