/*
 * Hosts a JavaScript-bridged web shop for buying, renewing or switching a cloud plan, and answers
 * the page's requests from native code. setupChildViews reads the URL, title and mode from the
 * arguments, loads the page and registers the bridge handlers; initNavigator runs after it so the
 * title read there can be shown. The page can ask for the account token, a refreshed token or an
 * app-launch URL, or ask to open a browser or payment page; payment results come back through
 * updatePaymentStatus, which sets up the bottom button. mHasLeaved makes most handlers ignore
 * calls once the user has left, and mIsLeaveForBrowserPay makes the next onFragmentVisible tell
 * the page the user is back.
 */
package com.android.bc.account.view;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.android.bc.BuildConfig;
import com.android.bc.R;
import com.android.bc.URLRequest.account.TokenByRefreshTokenRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.account.BasicPlan.BasicPlanFragment;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.util.Utility;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudShopFragment extends BCFragment implements BaseRequest.Delegate, View.OnClickListener
{
    /**
     * Argument keys read by setupChildViews; the mode value is expected to be one of BUY, RENEW or
     * SWITCH.
     */
    public static final String SHOP_URL_KEY = "SHOP_URL_KEY";
    public static final String SHOP_TITLE_KEY = "SHOP_TITLE_KEY";
    public static final String SHOP_MODE_KEY = "SHOP_MODE_KEY";
    /**
     * Only the text of the retry button in updatePaymentStatus depends on these modes.
     */
    public static final int BUY = 1;
    public static final int RENEW = 2;
    public static final int SWITCH = 3;
    private static final String TAG = "CloudShopFragment";

    @Retention(RetentionPolicy.SOURCE)
    public @interface ShopMode
    {
    }

    /**
     * A missing SHOP_MODE_KEY reads as 0, which matches no mode, so the retry button keeps
     * whatever text it had.
     */
    private int mShopMode;
    private BridgeWebView webView;
    private LinearLayout mNextBtnLayout;
    private BCNavigationBar mNav;
    private BCLoadButton mNextBtn;
    /**
     * The shop URL from the arguments, reloaded by the retry button and used by isShopPage as the
     * shop host, even when the first load went to the auth page.
     */
    private String mUrl;
    private String mTitle;
    /**
     * Takes the place of webView on screen while a payApp page is shown, until
     * notifyReturnedToWebView swaps them back.
     */
    private BridgeWebView alipayWebview;
    private BindDeviceListManager mBindDeviceListManager;

    /**
     * Created on the first refreshToken call and then reused; each call replaces its delegate, so
     * the answer goes to the newest page callback.
     */
    private TokenByRefreshTokenRequest mTokenByRefreshTokenRequest;
    private BaseRequest.Delegate mTokenByRefreshTokenCallback;
    /**
     * Set in backToLastFragment and never cleared, so once the user has left, every bridge handler
     * that checks it does nothing.
     */
    private boolean mHasLeaved;
    /**
     * Set when an external app or browser is started for payment; onFragmentVisible reads it and
     * then clears it.
     */
    private boolean mIsLeaveForBrowserPay;
    /**
     * Static, so it counts loads across every instance in the process: only the very first review
     * or dev shop URL is replaced by the auth page.
     */
    private static int access;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.cloud_shop, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // setupChildViews must come first because it fills mTitle, which initNavigator shows.
        setupChildViews();
        initNavigator();
    }

    @Override
    protected void onFragmentVisible()
    {
        if (mIsLeaveForBrowserPay) {
            notifyReturnedToWebView();
        }

        // Cleared after the check, so a later return that did not follow a payment launch does not
        // notify the page again.
        mIsLeaveForBrowserPay = false;
        super.onFragmentVisible();
    }

    /**
     * After the user has left it does nothing; otherwise it puts the shop view back in place of
     * the payment view and calls the page's returnedToWebview handler with an empty payload and no
     * callback.
     */
    private void notifyReturnedToWebView() {
        if (mHasLeaved) {
            return;
        }
        if (alipayWebview.getVisibility() == View.VISIBLE) {
            Log.d(TAG, "alipayWebview set visible gone");
            alipayWebview.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
        webView.callHandler("returnedToWebview", "", null);
    }

    private void updateNextBtnByDeviceNum()
    {
        if (mBindDeviceListManager == null)
        {
            mBindDeviceListManager = new BindDeviceListManager();
        }
        mBindDeviceListManager.queryBindDeviceList(new BindDeviceListManager.QueryCallback()
        {
            @Override
            public void onSuccess(List<UserDeviceListItemInfo> data)
            {
                // A null list takes the finish branch, the same as any non-empty list; only an
                // empty list leads to the bind-camera prompt.
                if (data != null && data.size() == 0)
                {
                    runOnUiThread(() ->
                    {
                        mNextBtn.setText(R.string.common_view_go_to_bind_camera);
                        mNextBtn.setOnClickListener(view -> new AddCloudDeviceDialog(getActivity()).show());
                        mNextBtnLayout.setVisibility(View.VISIBLE);
                    });
                }
                else
                {
                    runOnUiThread(() ->
                    {
                        mNextBtn.setText(R.string.common_view_finish);
                        mNextBtn.setOnClickListener(view -> backToBottomFragment());
                        mNextBtnLayout.setVisibility(View.VISIBLE);
                    });
                }
            }

            @Override
            public void onFailed(int resId, String errorMsg)
            {

            }
        });
    }

    private void initNavigator()
    {
        mNav = (BCNavigationBar)getView().findViewById(R.id.nav);
        mNav.hideRightTextView();
        // INVISIBLE, unlike GONE, keeps the button's space in the layout.
        mNav.getRightButton().setVisibility(View.INVISIBLE);

        mNav.getLeftButton().setOnClickListener(this);
        // Without a title argument the bar keeps its current title until the page sends
        // modifyPageTitle.
        if (!TextUtils.isEmpty(mTitle))
        {
            mNav.setTitle(mTitle);
        }
    }

    protected void setupChildViews()
    {
        String url = null;
        // If there is no arguments bundle, the exception is swallowed after showErrorTag and the
        // fields keep their previous values.
        try
        {
            Bundle arg = getArguments();
            url = arg.getString(SHOP_URL_KEY);
            mTitle = arg.getString(SHOP_TITLE_KEY);
            mShopMode = arg.getInt(SHOP_MODE_KEY);
        }
        catch (Exception e)
        {
            Utility.showErrorTag();
        }

        mNextBtn = (BCLoadButton)getView().findViewById(R.id.btn_add_device);
        mNextBtnLayout = (LinearLayout)getView().findViewById(R.id.add_device_layout);

        webView = (BridgeWebView)getView().findViewById(R.id.webView);
        String UserAgentString = webView.getSettings().getUserAgentString();
        // Both web views get the same user agent: the main view's default string with the
        // RCloud/Android marker appended.
        webView.getSettings().setUserAgentString(UserAgentString + "; RCloud/Android");

        alipayWebview = (BridgeWebView)getView().findViewById(R.id.alipay_webView);
        alipayWebview.getSettings().setUserAgentString(UserAgentString + "; RCloud/Android");

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.acceptCookie();

        // access is incremented only when the URL contains review or dev, because && skips the
        // right operand once the left one is false; a second review URL then has access at 1 and
        // loads directly.
        mUrl = url;
        // the first review/dev shop page goes through the auth page
        webView.loadUrl((url.contains("review") || url.contains("dev")) && (access++ == 0) ? BaseRequest.URL_AUTH : url);
        // Answers with the client id and the current token as JSON, but only while the shop or
        // auth host is loaded and the user has not left; otherwise the page's callback is never
        // called.
        webView.registerHandler("getToken", (data, function) ->
        {
            if (mHasLeaved || !isShopPage()) {
                return;
            }
            JSONObject returnData = new JSONObject();
            try
            {
                returnData.put("clientId", Utility.getResString(R.string.bc_client_id));
                returnData.put("token", AccountManager.getInstance().getToken());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            function.onCallBack(returnData.toString());
        });

        webView.registerHandler("refreshToken", new BridgeHandler()
        {
            @Override
            public void handler(String data, CallBackFunction function)
            {
                if (mHasLeaved || !isShopPage()) {
                    return;
                }
                // A new delegate is built for each call so that its answer reaches this call's
                // CallBackFunction.
                mTokenByRefreshTokenCallback = new BaseRequest.Delegate()
                {
                    @Override
                    public void onConfirm(String result)
                    {
                        try
                        {
                            Gson gson = new Gson();
                            // The token is stored in AccountManager first, and the page is then
                            // sent the token read back from there rather than the raw response.
                            AccountManager.TokenBean tokenBean = gson.fromJson(result, AccountManager.TokenBean.class);
                            AccountManager.getInstance().setToken(tokenBean);
                        }
                        catch (Exception e)
                        {
                            // If parsing fails, the answer is an empty string, as for a rejected
                            // request.
                            function.onCallBack("");
                            return;
                        }

                        JSONObject returnData = new JSONObject();
                        try
                        {
                            returnData.put("token", AccountManager.getInstance().getToken());
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        function.onCallBack(returnData.toString());
                    }

                    @Override
                    public void onReject(int errorCode, String errorMsg)
                    {
                        // A rejected request gives the page an empty string instead of JSON.
                        function.onCallBack("");
                    }
                };

                // One request object is kept; a later call only swaps in its new delegate before
                // sending again.
                if (mTokenByRefreshTokenRequest == null)
                {
                    mTokenByRefreshTokenRequest = new TokenByRefreshTokenRequest(mTokenByRefreshTokenCallback);
                }
                else
                {
                    mTokenByRefreshTokenRequest.setDelegate(mTokenByRefreshTokenCallback);
                }
                mTokenByRefreshTokenRequest.sendRequestAsync();
            }
        });

        // Expects JSON with a url field; bad JSON, a missing field or an empty url are dropped,
        // and the page's callback is never answered.
        webView.registerHandler("openBrowser", new BridgeHandler()
        {
            @Override
            public void handler(String data, CallBackFunction function)
            {
                if (mHasLeaved) {
                    return;
                }
                try
                {
                    JSONObject jsonObject = new JSONObject(data);
                    String browserUrl = jsonObject.getString("url");
                    if (TextUtils.isEmpty(browserUrl))
                    {
                        return;
                    }

                    launchBrowser(browserUrl);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // Returns JSON whose url is an intent: URI built from the launch-scheme resource and this
        // package name, with the VIEW action and the BROWSABLE category.
        webView.registerHandler("getAppUrl", new BridgeHandler()
        {
            @Override
            public void handler(String data, CallBackFunction function)
            {
                if (mHasLeaved) {
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try
                {
                    String packageName = getActivity().getPackageName();
                    String url = String.format("intent://#Intent;scheme=%s;package=%s;action=android.intent.action.VIEW;category=android.intent.category.BROWSABLE;end",
                                               Utility.getResString(R.string.scheme_for_launch_app), packageName);
                    jsonObject.put("url", url);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                function.onCallBack(jsonObject.toString());
            }
        });

        // completed hands the bottom button to updateNextBtnByDeviceNum; cancelled, failed and
        // expired show a retry button labelled by mShopMode; any other status is ignored.
        webView.registerHandler("updatePaymentStatus", (data, callback) ->
        {
            if (mHasLeaved) {
                return;
            }
            try
            {
                JSONObject jsonObject = new JSONObject(data);
                String status = jsonObject.getString("status");
                if ("completed".equals(status))
                {
                    updateNextBtnByDeviceNum();
                }
                else if ("cancelled".equals(status) || "failed".equals(status) || "expired".equals(status))
                {
                    if (mShopMode == BUY)
                    {
                        mNextBtn.setText(R.string.cloud_settings_plan_buy_again);
                    }
                    else if (mShopMode == SWITCH)
                    {
                        mNextBtn.setText(R.string.cloud_settings_plan_change_again);
                    }
                    else if (mShopMode == RENEW)
                    {
                        mNextBtn.setText(R.string.cloud_settings_plan_renew_again);
                    }
                    mNextBtnLayout.setVisibility(View.VISIBLE);
                    // Retry hides the button and reloads mUrl, the shop URL itself, never the auth
                    // page.
                    mNextBtn.setOnClickListener(view -> {
                        mNextBtnLayout.setVisibility(View.GONE);
                        webView.loadUrl(mUrl);
                    });
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        });

        // Unlike most handlers above, this one and the next two do not check mHasLeaved.
        webView.registerHandler("jumpToMyPlan", new BridgeHandler()
        {
            @Override
            public void handler(String data, CallBackFunction function)
            {
                // Goes through backToLastFragment, so leaving here also marks the user as left and
                // asks the basic plan fragment to reload.
                backToLastFragment();
            }
        });

        webView.registerHandler("reloadPaymentStatusPage", new BridgeHandler()
        {
            @Override
            public void handler(String data, CallBackFunction function)
            {
                // Sends the call straight back to the page's returnedToWebview handler without
                // swapping any views.
                webView.callHandler("returnedToWebview", "", null);
            }
        });

        // An empty or missing title leaves the navigation bar as it is; bad JSON is only logged.
        webView.registerHandler("modifyPageTitle", new BridgeHandler()
        {
            @Override
            public void handler(String data, CallBackFunction function)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(data);
                    String title = jsonObject.getString("title");
                    if (!TextUtils.isEmpty(title))
                    {
                        mNav.setTitle(title);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });

        // The payApp handler and the interception of payment-app URLs are set up only when
        // CHINA_VERSION is set; in other builds payApp is never registered.
        if (BuildConfig.CHINA_VERSION)
        {
            webView.registerHandler("payApp", (data, callback) -> {
                if (mHasLeaved) {
                    return;
                }
                Log.d(TAG, "payApp data: " + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String directUrl = jsonObject.getString("url");

                    if (TextUtils.isEmpty(directUrl)) {
                        return;
                    }
                    Log.d(TAG, "payApp url: " + directUrl);

                    // The shop view is hidden while the payment page is shown;
                    // notifyReturnedToWebView shows it again once the user comes back.
                    webView.setVisibility(View.GONE);
                    alipayWebview.setVisibility(View.VISIBLE);
                    alipayWebview.loadUrl(directUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            alipayWebview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String overrideUrl = request.getUrl().toString();
                    Log.d(TAG, "alipayWebview shouldOverrideUrlLoading:" + overrideUrl);

                    // URLs with the alipays scheme go to whichever app handles them instead of
                    // loading in the web view; returning true stops the load even when no app
                    // could be started.
                    if (overrideUrl.startsWith("alipays")) {
                        try {
                            Log.d(TAG, "alipayWebview start ali app");
                            Intent action = new Intent();
                            action.setAction(Intent.ACTION_VIEW);
                            action.setData(request.getUrl());
                            startActivity(action);
                            // Set only after startActivity succeeds, so a failed launch does not
                            // make the next return notify the page.
                            mIsLeaveForBrowserPay = true;
                        } catch (Exception e) {

                        }
                        return true;
                    }

                    return super.shouldOverrideUrlLoading(view, request);
                }
            });
        }
    }

    @Override
    public void onDestroy()
    {
        webView.onResume();
        webView.resumeTimers();
        super.onDestroy();
    }

    /**
     * Success as a BaseRequest.Delegate marks cloud as enabled for the account and opens the
     * purchase-success page.
     */
    @Override
    public void onConfirm(String result)
    {
        AccountManager.getInstance().setCloudEnabled(true);
        goToSubFragment(new CloudBuySuccessFragment());
    }

    @Override
    public void onReject(int errorCode, String errorMsg)
    {
        Utility.showToast(R.string.common_view_buy_failed);
    }

    @Override
    public boolean onBackPressed()
    {
        // Back walks the web history first and leaves the fragment only when there is none; the
        // press is always reported as handled.
        if (webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            backToLastFragment();
        }
        return true;
    }

    @Override
    public void onClick(View v)
    {
        backToLastFragment();
    }

    @Override
    public void backToLastFragment()
    {
        // Marked before navigating, so bridge calls that arrive later are ignored. If no
        // BasicPlanFragment is found under its class-name tag, or the fragment has another type,
        // the exception is swallowed and navigation still goes ahead.
        mHasLeaved = true;
        try
        {
            ((BasicPlanFragment)getFragmentManager().findFragmentByTag(BasicPlanFragment.class.getName())).setIsLoadData(true);
        }
        catch (Exception e)
        {

        }

        super.backToLastFragment();
    }

    /**
     * True when the current page's host matches the shop URL's host or the auth URL's host,
     * ignoring case, so a different path on the shop host still counts; a null URL or one without
     * a host gives false.
     */
    private boolean isShopPage()
    {
        String current = webView.getUrl();
        String host = current == null ? null : Uri.parse(current).getHost();
        if (host == null)
        {
            return false;
        }
        return host.equalsIgnoreCase(Uri.parse(mUrl).getHost())
                || host.equalsIgnoreCase(Uri.parse(BaseRequest.URL_AUTH).getHost());
    }

    /**
     * Lists the apps that handle the fixed web URL resource, picks one, and opens the given url
     * with that app's launch activity class; if none qualifies, it falls back to a system chooser.
     * Both ways set mIsLeaveForBrowserPay so the page is told when the user returns.
     */
    private void launchBrowser(String url)
    {
        Uri browser = Uri.parse(Utility.getResString(R.string.url_web));
        Intent secondIntent = new Intent(Intent.ACTION_VIEW, browser);
        secondIntent.addCategory(Intent.CATEGORY_DEFAULT);
        PackageManager pm = getActivity().getPackageManager();

        List<ResolveInfo> array = pm.queryIntentActivities(secondIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (null != array && array.size() > 0)
        {
            Log.d(getClass().getName(), "fortest (launchBrowser) --- " + array.size());

            final String bieduiPayPackageName = "com.paypal";
            final String defaultBrowser = "com.android.browser";

            // prefer the stock browser, otherwise any browser that is not PayPal
            ResolveInfo zan = null;
            for (ResolveInfo info : array)
            {
                String pckName = info.activityInfo.packageName;
                Log.d(getClass().getName(), "fortest (launchBrowser) --- pckName = " + pckName);
                // The first pass takes a package whose name contains com.android.browser and not
                // com.paypal; the second pass takes the first package whose name lacks com.paypal.
                if (pckName != null && !pckName.contains(bieduiPayPackageName) && pckName.contains(defaultBrowser))
                {
                    zan = info;
                    Log.d(getClass().getName(), "fortest (launchBrowser) --- find com.android.browser");
                    break;
                }
            }

            if (zan == null)
            {
                for (ResolveInfo info : array)
                {
                    String pckName = info.activityInfo.packageName;
                    if (pckName != null && !pckName.contains(bieduiPayPackageName))
                    {
                        zan = info;
                        break;
                    }
                }
            }

            // The target class comes from the chosen package's launch intent, not from the
            // activity that matched the query.
            Intent intent = (zan == null ? null : pm.getLaunchIntentForPackage(zan.activityInfo.packageName));
            if (null != intent)
            {
                ComponentName componentName = intent.resolveActivity(pm);

                String cls = componentName.getClassName();
                if (null != cls)
                {
                    Intent resultIntent = new Intent();
                    resultIntent.setAction(Intent.ACTION_VIEW);
                    resultIntent.setData(Uri.parse(url));
                    resultIntent.setClassName(zan.activityInfo.packageName, cls);
                    startActivity(resultIntent);
                    mIsLeaveForBrowserPay = true;
                    return;
                }
            }

        }

        // Reached when no app was found, the chosen package has no launch intent, or its class
        // name is null; the user then picks the app from a chooser.
        Uri uri;
        Intent intent;
        uri = Uri.parse(url);
        intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent = Intent.createChooser(intent, Utility.getResString(R.string.common_select_a_browser));

        // In this fallback the flag is set before startActivity, while the branch above sets it
        // after.
        mIsLeaveForBrowserPay = true;
        startActivity(intent);
    }
}
