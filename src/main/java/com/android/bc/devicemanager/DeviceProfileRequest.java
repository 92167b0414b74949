/*
 * Uploads a device's profile, built from its system info, to the account API as a JSON PUT to that
 * device's profile URL. On success it records in shared preferences which firmware version was
 * uploaded for the UID, then sends a GetProfileDeviceInfoRequest with no delegate.
 */
package com.android.bc.devicemanager;

import android.text.TextUtils;

import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.PutJsonRequest;
import com.android.bc.global.GlobalApplication;
import com.android.bc.sdkdata.remoteConfig.system.SystemInfo;
import com.android.bc.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class DeviceProfileRequest extends PutJsonRequest {
    final Device     device;
    final SystemInfo systemInfo;

    DeviceProfileRequest(Device device, final SystemInfo systemInfo) {
        this.device = device;
        this.systemInfo = systemInfo;
    }

    @Override
    protected String getUrl() {
        return String.format("%s/devices/%s/profile/", BaseRequest.URL_ACCOUNT_API,
                device.getDeviceUid());
    }

    @Override
    protected Delegate getDelegate() {
        return new Delegate() {
            @Override
            public void onConfirm(String response) {
                // remember the firmware version whose profile was uploaded for this device
                try {
                    // KEY_UPLOAD_PROFILE_INFO holds one JSON object that maps each UID to a
                    // firmware version, and a missing value starts an empty object. For example,
                    // stored {"A":"x"} plus device B with firmware y becomes {"A":"x","B":"y"},
                    // and a later upload for A overwrites A's value.
                    String scanFinishDeviceList = (String) Utility.getShareFileData(
                            GlobalApplication.getInstance(), "KEY_UPLOAD_PROFILE_INFO", "");

                    JSONObject object;
                    if (TextUtils.isEmpty(scanFinishDeviceList)) {
                        object = new JSONObject();
                    } else {
                        object = new JSONObject(scanFinishDeviceList);
                    }
                    object.put(device.getDeviceUid(), systemInfo.getFwVer());

                    Utility.setShareFileData(GlobalApplication.getInstance(),
                            "KEY_UPLOAD_PROFILE_INFO", object.toString());
                    new GetProfileDeviceInfoRequest(device, null).sendRequestAsync();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReject(int retCode, String errorMsg) {
            }
        };
    }

    @Override
    protected String getJson() {
        return device.getProfileJson(systemInfo);
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return null;
    }
}
