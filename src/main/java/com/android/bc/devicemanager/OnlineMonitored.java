/*
 * Contract for objects whose online info and name are readable and which close.
 */
package com.android.bc.devicemanager;

public interface OnlineMonitored {
    DeviceOnlineInfo getOnlineInfo();

    String getName();

    void close();
}
