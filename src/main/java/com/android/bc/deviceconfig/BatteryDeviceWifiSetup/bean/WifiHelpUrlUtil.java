/*
 * Builds help-page URLs for three Wi-Fi setup failure reasons and logs each URL before returning
 * it. Each URL carries a fixed reason query value and the device's model. The model comes from the
 * device profile and falls back to "default" when the profile is null or its model is null or
 * empty.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean;

import android.text.TextUtils;
import android.util.Log;

import com.android.bc.devicemanager.Device;

public class WifiHelpUrlUtil {
    private static final String TAG = "WifiHelpUrlUtil";

    public static String getScanFailedHelpWebUrl (Device device) {
        String url = String.format("%s/app/variable-status/scanhelp.html?reason=scan_failed&model=%s",
                "", getDeviceModel(device));

        Log.d(TAG, "getScanFailedHelpWebUrl: url =" + url);
        return url;
    }

    public static String getConnectRouterFailedHelpWebUrl (Device device) {
        String url = String.format("%s/app/variable-status/scanhelp.html?reason=connection_router_failed&model=%s",
                "", getDeviceModel(device));

        Log.d(TAG, "getConnectRouterFailedHelpWebUrl: url = " + url);
        return url;
    }

    public static String getConnectCameraFailedHelpWebUrl (Device device) {
        String url = String.format("%s/app/variable-status/scanhelp.html?reason=connection_camera_failed&model=%s",
                "", getDeviceModel(device));

        Log.d(TAG, "getConnectCameraFailedHelpWebUrl: url = " + url);
        return url;
    }

    /**
     * The device is dereferenced without a check, so callers must pass a non-null device; only its
     * profile and model may be missing.
     */
    private static String getDeviceModel (Device device) {
        String model = "default";
        ProfileDeviceInfoBean deviceInfoBean = device.getProfileDeviceInfo();
        if (deviceInfoBean != null && !TextUtils.isEmpty(deviceInfoBean.getModel())) {
            model = deviceInfoBean.getModel();
        }
        return model;
    }
}
