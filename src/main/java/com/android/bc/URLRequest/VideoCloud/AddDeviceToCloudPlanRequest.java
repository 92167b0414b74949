/*
 * Posts {"uid": deviceUid} with the token header to the account API's subscription device list.
 * The PostJsonRequest base builds and sends the request and hands the answer to the delegate given
 * at construction.
 */
package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.URLRequest.base.PostJsonRequest;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Adds one device to the user's storage subscription; the counterpart of
 * RemoveDeviceFromVideoPlanRequest.
 */
public class AddDeviceToCloudPlanRequest extends PostJsonRequest {
    private String mDeviceUid;
    private Delegate mDelegate;

    public AddDeviceToCloudPlanRequest(String deviceUid, Delegate delegate) {
        mDeviceUid = deviceUid;
        mDelegate = delegate;
    }

    @Override
    protected String getJson() {
        JsonObject jsonObject = new JsonObject();
        // A null uid is written as JSON null by Gson.
        jsonObject.addProperty("uid", mDeviceUid);
        return jsonObject.toString();
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return getHeaderWithToken();
    }

    @Override
    protected String getUrl() {
        return URL_ACCOUNT_API + "/storage/subscription/devices/";
    }

    @Override
    protected Delegate getDelegate() {
        return mDelegate;
    }
}
