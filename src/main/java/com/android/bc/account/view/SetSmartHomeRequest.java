/*
 * Builds the JSON body, URL and headers for a request that turns a device's smart-home support on
 * or off and sets a feature value each for Google Home and Amazon Alexa. The inherited request
 * machinery reads these through the overridden hooks and reports the result to the delegate handed
 * to the constructor.
 */
package com.android.bc.account.view;

import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.PatchJsonRequest;
import com.google.gson.JsonObject;

import java.util.Map;

public class SetSmartHomeRequest extends PatchJsonRequest {

    private boolean enable;
    private int[] smartHomeFeatures;
    private String deviceUid;
    private Delegate mDelegate;

    public SetSmartHomeRequest(Delegate delegate, String deviceUid, boolean enable, int[] smartHomeFeatures) {
        this.enable = enable;
        this.smartHomeFeatures = smartHomeFeatures;
        this.deviceUid = deviceUid;
        this.mDelegate = delegate;
    }

    @Override
    protected String getJson() {
        try {
            JsonObject googleHome = new JsonObject();
            // smartHomeFeatures must hold at least two values: index 0 goes to Google Home and
            // index 1 to Alexa. For example, enable=true and {3, 1} give
            // {"enabled":true,"googleHome":{"features":3},"amazonAlexa":{"features":1}}.
            googleHome.addProperty("features", smartHomeFeatures[0]);

            JsonObject alexa = new JsonObject();
            alexa.addProperty("features", smartHomeFeatures[1]);

            JsonObject smartHomeData = new JsonObject();
            smartHomeData.addProperty("enabled", enable);
            smartHomeData.add("googleHome", googleHome);
            smartHomeData.add("amazonAlexa", alexa);

            return smartHomeData.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // A null or one-element array throws inside the try block, so the body falls back to
            // an empty string instead of propagating.
            return "";
        }
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return getHeaderWithToken();
    }

    @Override
    protected String getUrl() {
        // The device uid is placed between "/devices/" and "/features/", and the path keeps its
        // trailing slash.
        return URL_ACCOUNT_API + "/devices/" + deviceUid + "/features/";
    }

    @Override
    protected BaseRequest.Delegate getDelegate() {
        return mDelegate;
    }
}
