/*
 * Translates an Android NetworkInfo into the SDK's four-value network type, whose integer is read
 * through getValue.
 */
package com.android.bc.sdkdata.device;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public enum BC_NET_TYPE {

    BCSDK_NET_TYPE_NONE(0),            // 无网络（离线）

    BCSDK_NET_TYPE_ETHER(1),           // 以太网

    BCSDK_NET_TYPE_WIFI(2),            // WIFI

    BCSDK_NET_TYPE_3G4G(3),            // 3G/4G网络
    ;

    private static final String TAG = "BC_NET_TYPE";

    private int value;

    private BC_NET_TYPE(int value) {
        this.value = value;
    }

    /**
     * 通过 networkInfo 获得net_type的枚举
     * @param netInfo networkInfo
     * @return 返回枚举类型
     */
    public static BC_NET_TYPE getNetWorkTypeByNetWork(NetworkInfo netInfo) {
        if (netInfo == null) {
            Log.e(TAG, "(getNetWorkTypeByNetWork) --- netInfo is null");
            return BCSDK_NET_TYPE_NONE;
        }
        // The default stays NONE, so an unavailable network, or any type other than Wi-Fi,
        // Ethernet or mobile (such as Bluetooth or VPN), is reported as offline.
        BC_NET_TYPE netType = BCSDK_NET_TYPE_NONE;
        if (netInfo!=null && netInfo.isAvailable()) {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = BCSDK_NET_TYPE_WIFI;
            } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                netType = BCSDK_NET_TYPE_ETHER;
            } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                netType = BCSDK_NET_TYPE_3G4G;
            }
        }
        return netType;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
