/*
 * Loads a JSON document of Wi-Fi setup help links through one asynchronous GET request. It then
 * looks up help URLs by device model for three failure kinds: scan failure, router connection
 * failure and camera connection failure. getInstance lazily creates a shared instance, and getData
 * sends the request. The request's success callback parses the JSON with Gson and stores three
 * lists on the shared instance. Each lookup returns null until those lists have been filled. clear
 * cancels the request and drops the shared instance, so the next getInstance builds a new one with
 * no lists.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean;

import android.util.Log;

import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class WifiConnectionFailedJsonBeanUtil {
    private static WifiConnectionFailedJsonBeanUtil mSingleton = null;

    List<WifiConnectionFailedJsonBean.TypeAndUrls> scanFailedList;
    List<WifiConnectionFailedJsonBean.TypeAndUrls> connectionRouterFailedList;
    List<WifiConnectionFailedJsonBean.TypeAndUrls> connectionCameraFailedList;

    /**
     * The second null check inside the class lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static WifiConnectionFailedJsonBeanUtil getInstance() {
        if (mSingleton == null) {
            synchronized (WifiConnectionFailedJsonBeanUtil.class) {
                if (mSingleton == null) {
                    mSingleton = new WifiConnectionFailedJsonBeanUtil();
                }
            }
        }
        return mSingleton;
    }

    /**
     * Returns the URL of the first entry whose type equals the model exactly. Otherwise it returns
     * the URL of the last entry typed "all", or null if there is none. With entries [all→A, X1→B,
     * all→C], model X1 returns B and model X2 returns C.
     */
    public String getScanFailedHelpWebUrl(String model) {
        String url = null;
        if (scanFailedList == null || scanFailedList.size() == 0) {
            return url;
        }
        for (WifiConnectionFailedJsonBean.TypeAndUrls bean : scanFailedList) {
            if (model.equals(bean.type)) {
                return bean.url;
            }
            if (bean.type.equals("all")) {
                url = bean.url;
            }
        }
        return url;
    }

    /**
     * Follows the same matching rule as getScanFailedHelpWebUrl, applied to the router-connection
     * list.
     */
    public String getConnectRouterFailedHelpWebUrl(String model) {
        String url = null;
        if (connectionRouterFailedList == null || connectionRouterFailedList.size() == 0) {
            return url;
        }

        for (WifiConnectionFailedJsonBean.TypeAndUrls bean : connectionRouterFailedList) {
            if (model.equals(bean.type)) {
                return bean.url;
            }
            if (bean.type.equals("all")) {
                url = bean.url;
            }
        }
        return url;
    }

    /**
     * Follows the same matching rule as getScanFailedHelpWebUrl, applied to the camera-connection
     * list.
     */
    public String getConnectCameraFailedHelpWebUrl(String model) {
        String url = null;
        if (connectionCameraFailedList == null || connectionCameraFailedList.size() == 0) {
            return url;
        }
        for (WifiConnectionFailedJsonBean.TypeAndUrls bean : connectionCameraFailedList) {
            if (model.equals(bean.type)) {
                return bean.url;
            }
            if (bean.type.equals("all")) {
                url = bean.url;
            }
        }
        return url;
    }

    /**
     * getModelFromJson stores results on whatever mSingleton holds when the response arrives, not
     * on this object. After clear, a late response is therefore dropped unless a new instance has
     * been created by then.
     */
    public void clear() {
        cancelTask();
        WifiConnectionFailedJsonBeanUtil.mSingleton = null;
    }

    private GetRequest mGetRequest;

    /**
     * The request object is built once and reused, and each call sends it again. Success passes
     * the body to getModelFromJson. Rejection only logs, so the previously stored lists stay in
     * place.
     */
    public void getData() {
        if (mGetRequest == null) {
            mGetRequest = new GetRequest() {
                @Override
                protected Map<String, String> getHeadersMap() {
                    return null;
                }

                @Override
                protected Map<String, String> getParamsMap() {
                    return null;
                }

                @Override
                protected BaseRequest.Delegate getDelegate() {
                    return new BaseRequest.Delegate() {
                        @Override
                        public void onConfirm(String json) {
                            Log.d(getClass().toString(), "getData onConfirm: json = " + json);
                            WifiConnectionFailedJsonBeanUtil.this.getModelFromJson(json);
                        }

                        @Override
                        public void onReject(int code, String msg) {
                            Log.d(getClass().toString(), "getData onReject: ");
                        }
                    };
                }

                @Override
                protected String getUrl() {
                    return String.format("%s/app/variable-status/wifi_config_help_all_url.json",
                            "");
                }
            };
        }
        mGetRequest.sendRequestAsync();
    }

    private void cancelTask() {
        if (mGetRequest != null) {
            mGetRequest.cancelTask();
        }
    }

    /**
     * A parse exception is caught and printed, and a null parse result returns early, so in both
     * cases the earlier lists remain. On success, all three lists on the shared instance are
     * replaced together.
     */
    private void getModelFromJson(String json) {
        Gson gson = new Gson();
        try {
            WifiConnectionFailedJsonBean wifiConnectionFailedJsonBean = gson.fromJson(json, new TypeToken<WifiConnectionFailedJsonBean>() {}.getType());

            if (mSingleton == null || wifiConnectionFailedJsonBean == null) {
                return;
            }

            mSingleton.scanFailedList = wifiConnectionFailedJsonBean.getScanFailedList();
            mSingleton.connectionRouterFailedList = wifiConnectionFailedJsonBean.getConnectionRouterFailedList();
            mSingleton.connectionCameraFailedList = wifiConnectionFailedJsonBean.getConnectionCameraFailedList();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
