/*
 * A single instance that sends one asynchronous GET for the advert file on each requestData call.
 * It parses the reply into a list of AdvertiseBean held in mAdvertiseResult, and then publishes
 * the success event. A rejected request or unparsable data leaves the earlier result as it was and
 * publishes nothing. requestData does not use its context.
 */
package com.android.bc.global;

import android.content.Context;
import android.util.Log;

import com.android.bc.BuildConfig;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.api.BC_CMD_E;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * Fetches, once per launch, the data the app shows from its web site: the side-menu adverts
 * (BuildConfig.URL_AD_JSON_FILE). When they have arrived SLIDER_ADVERTISE_GET_SUCCESS is published
 * so the menu can reload.
 */
public class RequestDataOnLaunchManager {
    private static final String TAG = "RequestDataOnLaunchManager";

    private static volatile RequestDataOnLaunchManager sInstance;

    /**
     * Stays null until the first reply that parses; a reply that parses to nothing gives an empty
     * list.
     */
    private ArrayList<AdvertiseBean> mAdvertiseResult;

    private RequestDataOnLaunchManager() {
    }

    public static RequestDataOnLaunchManager getInstance() {
        if (sInstance == null) {
            synchronized (RequestDataOnLaunchManager.class) {
                if (sInstance == null) {
                    sInstance = new RequestDataOnLaunchManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * @return the adverts of this launch, or null while they have not arrived
     */
    public ArrayList<AdvertiseBean> getAdvertiseResult() {
        return mAdvertiseResult;
    }

    public void requestData(Context context) {
        // Each call sends a new request, and its reply replaces any earlier result.
        new AdvertiseRequest().sendRequestAsync();
    }

    /**
     * The advert file holds the list of adverts, either as its top-level array or under "data".
     */
    private void onAdvertiseReceived(String json) {
        try {
            // A null reply is treated as an empty string; Gson returns null for empty input, so
            // the result becomes an empty list and the event is still published.
            String data = json == null ? "" : json.trim();
            if (data.startsWith("{")) {
                // For a wrapping object such as {"data":[...]}, the "data" member is taken as its
                // JSON text "[...]" and then parsed by Gson; when "data" is missing, "[]" gives an
                // empty list.
                data = new JSONObject(data).optString("data", "[]");
            }
            ArrayList<AdvertiseBean> adverts = new Gson().fromJson(data,
                    new TypeToken<ArrayList<AdvertiseBean>>() {
                    }.getType());
            mAdvertiseResult = adverts == null ? new ArrayList<>() : adverts;
        } catch (JSONException | JsonSyntaxException e) {
            Log.e(TAG, "(onAdvertiseReceived) --- bad data: " + e.getMessage());
            // Returning here skips the publish, so listeners hear only of data that parsed.
            return;
        }
        CMDSubscriptionCenter.publish(BC_CMD_E.SLIDER_ADVERTISE_GET_SUCCESS.getValue());
    }

    private class AdvertiseRequest extends GetRequest implements BaseRequest.Delegate {

        @Override
        protected String getUrl() {
            return BuildConfig.URL_AD_JSON_FILE;
        }

        @Override
        protected Delegate getDelegate() {
            return this;
        }

        @Override
        protected Map<String, String> getParamsMap() {
            return null;
        }

        @Override
        protected Map<String, String> getHeadersMap() {
            return null;
        }

        @Override
        public void onConfirm(String json) {
            // The raw body of a successful response goes straight to the parser above.
            onAdvertiseReceived(json);
        }

        @Override
        public void onReject(int code, String msg) {
            // A failed request is only logged; nothing is retried and the stored adverts stay as
            // they were.
            Log.d(TAG, "(onReject) --- advertise request failed " + code + " " + msg);
        }
    }
}
