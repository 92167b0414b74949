package com.android.bc.sdkdata.remoteConfig.Network;

import java.io.Serializable;

/**
 * The wired/wireless network addresses of a device: IP, subnet mask, gateway, MAC and the two
 * DNS servers, as text. The SDK answers E_BC_CMD_GET_LOCAL (nativeGetNetworkCfg) through the
 * device's network-config callback, which builds one of these.
 */
public class NetworkStateInfo implements Serializable {
    private final String mIp;
    private final String mMask;
    private final String mGateway;
    private final String mMac;
    private final String mDns1;
    private final String mDns2;

    public NetworkStateInfo(String ip, String mask, String gateway, String mac, String dns1, String dns2) {
        mIp = ip == null ? "" : ip;
        mMask = mask == null ? "" : mask;
        mGateway = gateway == null ? "" : gateway;
        mMac = mac == null ? "" : mac;
        mDns1 = dns1 == null ? "" : dns1;
        mDns2 = dns2 == null ? "" : dns2;
    }

    public String getIp() {
        return mIp;
    }

    public String getMask() {
        return mMask;
    }

    public String getGateway() {
        return mGateway;
    }

    public String getMac() {
        return mMac;
    }

    public String getDns1() {
        return mDns1;
    }

    public String getDns2() {
        return mDns2;
    }

    @Override
    public String toString() {
        return "NetworkStateInfo{" + "mIp='" + mIp + '\'' + ", mMask='" + mMask + '\'' + ", mGateway='" + mGateway
                + '\'' + ", mMac='" + mMac + '\'' + ", mDns1='" + mDns1 + '\'' + ", mDns2='" + mDns2 + '\'' + '}';
    }
}
