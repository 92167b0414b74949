/*
 * Shows the add-shared-device web page in a bridge-enabled WebView and answers the page's bridge
 * calls. onViewCreated runs setupChildViews, which sets up the navigation bar first and then, only
 * if both the "url" and "id" arguments are non-empty, builds the page address, loads it and
 * registers the handlers. Handlers give the page an app-launch intent URI, the account token and a
 * token refresh, a product image address, title changes, and navigation back. The token handlers
 * reply only while the current page is on the cloud origin. The WebView is destroyed in onDestroy
 * when it was created.
 */
package com.android.bc.devicemanager;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.bc.BuildConfig;
import com.android.bc.R;
import com.android.bc.URLRequest.account.TokenByRefreshTokenRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.util.Utility;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceWebFragment extends BCFragment {
    private static final String TAG = "AddDeviceWebFragment";
    private BCNavigationBar mNav;
    private BridgeWebView webView;
    private BaseRequest.Delegate mTokenByRefreshTokenCallback;
    private TokenByRefreshTokenRequest mTokenByRefreshTokenRequest;

    /**
     * The "id" and "url" query parameters are appended to this base in setupChildViews.
     */
    private static final String URL_SHARE = BaseRequest.URL_CLOUD + "share/add-shared-device/";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_with_web_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupChildViews();

    }

    private void initNavigator() {
        mNav = getView().findViewById(R.id.nav);
        mNav.hideRightTextView();
        mNav.getRightButton().setVisibility(View.INVISIBLE);
        // Back on the navigation bar takes the same path as the system back press, which returns
        // to the previous fragment.
        mNav.getLeftButton().setOnClickListener(v -> onBackPressed());

    }

    @Override
    public boolean onBackPressed(){
        backToLastFragment();
        return true;
    }

    @Override
    public void onDestroy() {
        // webView stays null when setupChildViews returned early, so there is nothing to destroy.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    protected void setupChildViews() {
        initNavigator();
        // initNavigator has already run, so the back button works even when no page is loaded.
        if (getArguments() == null) {
            Log.e(TAG, "setupChildViews: getArgument is null" );
            return;
        }
        String url = null;
        String id = null;
        try {
            url = getArguments().getString("url");
            id = getArguments().getString("id");
        }catch (Exception e) {
            Log.e(TAG, "setupChildViews: getArgument error: " + e.getMessage());
            return;
        }

        // Both arguments are required. Without them no WebView is set up and no bridge handler
        // exists.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(id)) {
            return;
        }

        webView = getView().findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        String ua = webSettings.getUserAgentString();
        // Appends a marker to the user agent string the loaded page sees.
        ua += "; RCloud/Android";
        webSettings.setUserAgentString(ua);
        boolean debug = BuildConfig.DEBUG;
        // Remote WebView debugging is enabled only in debug builds.
        WebView.setWebContentsDebuggingEnabled(debug);
        CookieManager.getInstance().acceptCookie();
        // Uri.encode escapes reserved characters. For example, an id of "a b" becomes "a%20b", and
        // "&" or "?" inside url become %26 and %3F, so the nested URL stays inside a single query
        // parameter.
        String shareUrl = URL_SHARE + "?id=" + Uri.encode(id) + "&url=" + Uri.encode(url);
        Log.d(TAG, "shareUrl = " + shareUrl);

        webView.setWebViewClient(new BridgeWebViewClient(webView){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl(shareUrl);

        webView.registerHandler("getAppUrl", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JSONObject json = new JSONObject();
                try {
                    String packageName = getActivity().getPackageName();
                    String schemeForLaunchApp = Utility.getResString(R.string.scheme_for_launch_app);
                    // Builds an intent URI from the launch scheme resource and the app package
                    // name. If put fails, the page receives "{}".
                    json.put("url", String.format("intent://#Intent;scheme=%s;package=%s;action=android.intent.action.VIEW;category=android.intent.category.BROWSABLE;end",schemeForLaunchApp,packageName));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack(json.toString());
            }
        });

        webView.registerHandler("getToken", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Returns an empty string unless the current page is on the cloud scheme, host and
                // port, so the token is handed out only to that origin.
                if (!isCloudPage()) {
                    function.onCallBack("");
                    return;
                }
                JSONObject json = new JSONObject();
                try {
                    String clientId = Utility.getResString(R.string.bc_client_id);
                    json.put("clientId", clientId);
                    json.put("token", AccountManager.getInstance().getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack(json.toString());
            }
        });

        webView.registerHandler("refreshToken", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.d(TAG, "refreshToken handler: data = " + data);
                if (!isCloudPage()) {
                    function.onCallBack("");
                    return;
                }
                // A new delegate is made per call so the reply goes to this call's callback. The
                // one request object is created once and reused, with its delegate replaced each
                // time.
                mTokenByRefreshTokenCallback = new BaseRequest.Delegate() {
                    @Override
                    public void onConfirm(String response) {
                        try {
                            Gson gson = new Gson();
                            AccountManager.TokenBean tokenBean = gson.fromJson(response, AccountManager.TokenBean.class);
                            AccountManager.getInstance().setToken(tokenBean);
                        } catch (Exception e) {
                            // If the response cannot be parsed or stored, the page receives an
                            // empty string.
                            function.onCallBack("");
                            return;
                        }
                        // The token is read back from AccountManager after it is stored, so the
                        // page receives the value now held by the account.
                        JSONObject json = new JSONObject();
                        try {
                            json.put("token", AccountManager.getInstance().getToken());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        function.onCallBack(json.toString());
                    }

                    @Override
                    public void onReject(int code, String error) {
                        // Any rejection from the refresh request answers the page with an empty
                        // string.
                        function.onCallBack("");
                    }
                };
                if (mTokenByRefreshTokenRequest == null) {
                    mTokenByRefreshTokenRequest = new TokenByRefreshTokenRequest(mTokenByRefreshTokenCallback);
                } else {
                    mTokenByRefreshTokenRequest.setDelegate(mTokenByRefreshTokenCallback);
                }
                mTokenByRefreshTokenRequest.sendRequestAsync();
            }
        });

        webView.registerHandler("modifyPageTitle", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.d(TAG, "modifyPageTitle handler: data = " + data);
                // The page must send JSON with a "title" string. Malformed data leaves the title
                // unchanged, and this handler never calls back.
                JSONObject json = null;
                try {
                    json = new JSONObject(data);
                    String title = json.getString("title");
                    mNav.setTitle(title);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        webView.registerHandler("successBackToApp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.d(TAG, "successBackToApp handler: data = " + data);
                // Starts a device sync from the cloud before leaving the page.
                CloudDeviceManager.getInstance().syncDevicesFromCloud();
                backToMoreFragment(2);
            }
        });

        webView.registerHandler("cancelBackToApp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.d(TAG, "cancelBackToApp handler: data = " + data);
                backToLastFragment();
            }
        });

        webView.registerHandler("getProductImg", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.d(TAG, "getProductImg handler: data = " + data);
                JSONObject json = null;
                // Stays "" if the data is not JSON with "modelname", so the image path then has an
                // empty model segment.
                String modelName = "";
                try {
                    json = new JSONObject(data);
                    modelName = json.getString("modelname");
                    modelName = getModelNameForWebUrl(modelName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adjusted model name becomes one path segment of the image address sent back
                // to the page.
                final String imageUrl = "https://web-cdn.vendor.example/app/model-images/" + modelName + "/light_off.png";
                function.onCallBack(imageUrl);
            }
        });
    }

    /**
     * Compares the loaded page with BaseRequest.URL_CLOUD. Scheme and host are compared
     * case-insensitively, and port exactly. Uri.getPort is -1 when no port is written, so both
     * addresses must omit it or give the same one. A null WebView or empty URL gives false.
     */
    private boolean isCloudPage() {
        String current = webView == null ? null : webView.getUrl();
        if (TextUtils.isEmpty(current)) {
            return false;
        }
        Uri page = Uri.parse(current);
        Uri cloud = Uri.parse(BaseRequest.URL_CLOUD);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(cloud.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(cloud.getHost())
                && page.getPort() == cloud.getPort();
    }

    /**
     * Spaces become "%20" and each "+" becomes "plus". For example, "A B+" turns into "A%20Bplus".
     * A null or empty name is returned unchanged.
     */
    private String getModelNameForWebUrl(String modelName) {
        if (!TextUtils.isEmpty(modelName)) {
            modelName = modelName.replace(" ", "%20");
            if (modelName.contains("+")) {
                modelName = modelName.replace("+", "plus");
            }
        }
        return modelName;
    }
}
