/*
 * Requests a device code for one device through a token-authenticated POST to the OAuth2
 * authorization endpoint. The client id is built from the device UID, and the cloud storage choice
 * is sent as an option.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.URLRequest.base.PostJsonRequest;
import com.google.gson.JsonObject;

import java.util.Map;

public class DeviceAuthRequest extends PostJsonRequest {
    public static final int DEVICE_BIND_BY_OTHER_USER_IN_CLOUD = 12306;

    private String deviceUid;
    private Delegate delegate;
    private boolean enableCloudStorage = false;

    public DeviceAuthRequest(String deviceUid, Delegate delegate, boolean enableCloudStorage) {
        this.deviceUid = deviceUid;
        this.delegate = delegate;
        this.enableCloudStorage = enableCloudStorage;
    }

    @Override
    protected String getJson() {
        JsonObject jsonObject = new JsonObject();
        /* clientId 由设备 UID 在末尾补 0 至 24 个字符构成 */
        StringBuilder clientId = new StringBuilder(deviceUid);
        // Padding only ever lengthens the UID. A 20-character UID gains four '0's to reach 24,
        // while a UID of 24 or more characters is sent unchanged.
        while (clientId.length() < 24) {
            clientId.append('0');
        }
        jsonObject.addProperty("clientId", clientId.toString());
        jsonObject.addProperty("responseType", "device_code");
        // The resulting body is {"clientId":…, "responseType":"device_code",
        // "options":{"enable_cloud_storage":true or false}}.
        JsonObject enableCloudJson = new JsonObject();
        enableCloudJson.addProperty("enable_cloud_storage", enableCloudStorage);
        jsonObject.add("options", enableCloudJson);
        return jsonObject.toString();
    }

    @Override
    protected String getUrl() {
        return URL_ACCOUNT_API + "/oauth2/authorization/";
    }

    @Override
    protected Delegate getDelegate() {
        return delegate;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return getHeaderWithToken();
    }
}
