package com.android.bc.sdkdata.remoteConfig.Base;

import com.android.bc.sdkdata.BCCmpSerializableObject;

/**
 * One camera in a base station's bind list: its UID, its name and whether it is bound now
 * (status 1). The SDK answers nativeGetBindInfo through the base's bind-info callback, one entry
 * per camera. Pages pass entries in Bundles, and equal content counts as the same entry.
 */
public class BaseBindInfo extends BCCmpSerializableObject {
    private static final long serialVersionUID = 1L;

    public static final int BIND_STATUS_UNBOUND = 0;
    public static final int BIND_STATUS_BOUND = 1;

    private String cUID;
    private String cDevName;
    private int iBindStatus;

    public BaseBindInfo(String uid, String devName, int bindStatus) {
        cUID = uid == null ? "" : uid;
        cDevName = devName == null ? "" : devName;
        iBindStatus = bindStatus;
    }

    public String getcUID() {
        return cUID;
    }

    public String getcDevName() {
        return cDevName;
    }

    public void setcDevName(String devName) {
        cDevName = devName == null ? "" : devName;
    }

    public int getiBindStatus() {
        return iBindStatus;
    }

    public void setiBindStatus(int bindStatus) {
        iBindStatus = bindStatus;
    }

    public boolean getIsBind() {
        return BIND_STATUS_BOUND == iBindStatus;
    }

    @Override
    public String toString() {
        return "BaseBindInfo{" + "cUID='" + cUID + '\'' + ", cDevName='" + cDevName + '\'' + ", iBindStatus="
                + iBindStatus + '}';
    }
}
