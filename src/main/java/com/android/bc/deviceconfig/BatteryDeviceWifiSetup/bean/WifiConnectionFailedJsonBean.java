package com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's list of help pages for Wi-Fi setup failures, one page per camera model for each kind
 * of failure (code not scanned, router not joined, camera not reached).
 */
public class WifiConnectionFailedJsonBean {

    public static class TypeAndUrls {
        /**
         * The camera model the page is for.
         */
        public String type;
        public String url;
    }

    @SerializedName("scan_failed")
    private List<TypeAndUrls> scanFailedList;
    @SerializedName("connection_router_failed")
    private List<TypeAndUrls> connectionRouterFailedList;
    @SerializedName("connection_camera_failed")
    private List<TypeAndUrls> connectionCameraFailedList;

    public List<TypeAndUrls> getScanFailedList() {
        return scanFailedList;
    }

    public List<TypeAndUrls> getConnectionRouterFailedList() {
        return connectionRouterFailedList;
    }

    public List<TypeAndUrls> getConnectionCameraFailedList() {
        return connectionCameraFailedList;
    }
}
