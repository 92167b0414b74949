/*
 * Shows an account web page inside a JavaScript-bridge WebView and lets that page read and renew
 * the app's access token. The URL comes from the fragment arguments, and its origin is recorded
 * before loading. The getToken and refreshToken bridge handlers answer only while the current page
 * shares that origin and reply with an empty string otherwise. Token data comes from
 * AccountManager, and a refresh stores the new token there before replying. File inputs open a
 * system picker whose result returns through onActivityResult to mFilePathCallback. Back presses
 * step through web history before leaving the fragment.
 */
package com.android.bc.account;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.android.bc.R;
import com.android.bc.URLRequest.account.TokenByRefreshTokenRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class AccountWebFragment extends BCFragment {
    public static final String ACCOUNT_WEB_URL_KEY = "ACCOUNT_WEB_URL_KEY";
    private static final String TAG = "AccountWebFragment";

    private BridgeWebView webView;

    private final static int FILE_CHOOSER_RESULT = 101;
    /**
     * Pending file-chooser callback, which must get exactly one value. It is answered with null
     * before being replaced, and set to null once a result is delivered.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    /**
     * Created on the first refreshToken call and reused afterwards, with its delegate swapped for
     * each call.
     */
    private TokenByRefreshTokenRequest mTokenByRefreshTokenRequest;
    private BaseRequest.Delegate mTokenByRefreshTokenCallback;

    private ProgressBar progressBar;

    /**
     * Origin of the argument URL, in the form built by originOf. It stays null until a URL is
     * loaded, and a null value makes both bridge handlers refuse.
     */
    private String mLoadedOrigin;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.account_web_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Goes back in web history when possible and otherwise leaves the fragment; in both cases the
     * superclass result is returned.
     */
    @Override
    public boolean onBackPressed() {
        if (webView == null) {
            backToLastFragment();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                backToLastFragment();
            }
        }
        return super.onBackPressed();
    }

    /**
     * The web view is configured before getUrlAndLoad so the clients and bridge handlers are in
     * place for the first page.
     */
    private void initView(View view) {
        BCNavigationBar navigationBar = view.findViewById(R.id.navigation_bar);
        navigationBar.setLeftClickListener(v -> onBackPressed());

        webView = view.findViewById(R.id.web_view);
        progressBar = view.findViewById(R.id.web_progress);
        setWebView();

        getUrlAndLoad();
    }

    /**
     * set WebView
     * set UserAgent, enable databases, set file reading
     */
    private void setWebView() {

        //allow cookie to be stored
        CookieManager.getInstance().setAcceptCookie(true);

        //set UA
        String userAgent = webView.getSettings().getUserAgentString() + "; RCloud/Android";
        // The suffix is appended to the WebView's default agent, so the page sees the standard
        // string plus the app marker.
        webView.getSettings().setUserAgentString(userAgent);

        //HTML5 DOM Storage enable
        webView.getSettings().setDomStorageEnabled(true);

        //enable WebSQL
        webView.getSettings().setDatabaseEnabled(true);

        //set cache
        webView.getSettings().setAppCachePath(GlobalApplication.getInstance()
                .getExternalCacheDir().getAbsolutePath());
        webView.getSettings().setAppCacheEnabled(true);

        //set file read
        webView.getSettings().setAllowFileAccess(true);

        // Each override calls super first so the bridge base client's own handling still runs. The
        // progress bar is shown on page start and hidden on finish, while HTTP and load errors are
        // only logged.
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "onPageStarted: ");
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished: ");
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                int statusCode = errorResponse.getStatusCode();
                Log.d(TAG, "onReceivedHttpError: " + request.getUrl());
                Log.d(TAG, "onReceivedHttpError: " + statusCode);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.d(TAG, "onReceivedError: " + error.getDescription());
            }
        });
        // Progress updates set the bar's value from 0 to 100.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.d(TAG, "onProgressChanged: " + newProgress);
                progressBar.setProgress(newProgress);

            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams
                    fileChooserParams) {
                Log.d(TAG, "onShowFileChooser");
                // A chooser that is still pending is answered with null, which cancels it, before
                // the new callback is stored.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                }
                mFilePathCallback = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                // If no activity handles the intent, the callback is dropped and false tells
                // WebView the chooser was not shown.
                try {
                    startActivityForResult(intent, FILE_CHOOSER_RESULT);
                } catch (ActivityNotFoundException e) {
                    mFilePathCallback = null;
                    return false;
                }
                return true;
            }
        });

        // Replies with JSON holding clientId, the current access token and expiresIn. expiresIn is
        // the absolute deadline in epoch milliseconds from AccountManager.getExpireTime, not a
        // duration.
        webView.registerHandler("getToken", (data, function) -> {
            Log.d(TAG, "getToken handler");
            if (!isCurrentPageFromLoadedOrigin()) {
                function.onCallBack("");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("clientId", Utility.getResString(R.string.bc_client_id));
                jsonObject.put("token", AccountManager.getInstance().getToken());
                jsonObject.put("expiresIn", AccountManager.getInstance().getExpireTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            function.onCallBack(jsonObject.toString());
        });


        // Each call builds a new delegate bound to this call's bridge callback and installs it on
        // the shared request before sending, so the reply goes to the latest caller.
        webView.registerHandler("refreshToken", (data, function) -> {
            Log.d(TAG, "refreshToken handler");
            if (!isCurrentPageFromLoadedOrigin()) {
                function.onCallBack("");
                return;
            }
            mTokenByRefreshTokenCallback = new BaseRequest.Delegate() {
                @Override
                public void onConfirm(String returnData) {
                    // If parsing or storing the new token throws, the page receives "".
                    AccountManager.TokenBean tokenBean;
                    try {
                        Gson gson = new Gson();
                        tokenBean = gson.fromJson(returnData, AccountManager.TokenBean.class);
                        AccountManager.getInstance().setToken(tokenBean);
                    } catch (Exception e) {
                        Log.e(TAG, "message:" + e.getMessage());
                        function.onCallBack("");
                        return;
                    }
                    // On success the reply carries only the new token as {"token": ...}; setToken
                    // has already persisted it and pushed it to the SDK.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("token", AccountManager.getInstance().getToken());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    function.onCallBack(jsonObject.toString());
                }

                // A server rejection gives the page an empty string, the same reply as an origin
                // mismatch.
                @Override
                public void onReject(int code, String msg) {
                    function.onCallBack("");
                }
            };

            if (mTokenByRefreshTokenRequest == null) {
                mTokenByRefreshTokenRequest = new TokenByRefreshTokenRequest(mTokenByRefreshTokenCallback);
            } else {
                mTokenByRefreshTokenRequest.setDelegate(mTokenByRefreshTokenCallback);
            }
            mTokenByRefreshTokenRequest.sendRequestAsync();
        });
    }

    /**
     * Any result is forwarded while a chooser is pending, and the callback is cleared afterwards
     * so it is answered only once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
        if (mFilePathCallback == null) {
            return;
        }
        setSelectedFiles(mFilePathCallback, resultCode, data);
        mFilePathCallback = null;
    }

    /**
     * parseResult yields null when the picker did not return RESULT_OK, which WebView treats as a
     * cancelled selection.
     */
    private void setSelectedFiles(ValueCallback<Uri[]> callback, int resultCode, Intent data) {
        callback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
    }

    private static String originOf(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getHost() == null) {
            return null;
        }
        return uri.getScheme().toLowerCase(Locale.ROOT) + "://"
                + uri.getHost().toLowerCase(Locale.ROOT) + ":" + uri.getPort();
    }

    /**
     * False when the page URL is null or has no scheme or host, and false when no origin was
     * recorded.
     */
    private boolean isCurrentPageFromLoadedOrigin() {
        String origin = originOf(webView.getUrl());
        return origin != null && origin.equals(mLoadedOrigin);
    }

    /**
     * Missing arguments or an empty URL leave the view blank and mLoadedOrigin null. The origin
     * comes from the requested URL, so the bridge handlers refuse a page reached by a redirect to
     * another host.
     */
    private void getUrlAndLoad() {
        if (getArguments() == null) {
            return;
        }
        String url = getArguments().getString(ACCOUNT_WEB_URL_KEY);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mLoadedOrigin = originOf(url);
        webView.loadUrl(url);
    }
}
