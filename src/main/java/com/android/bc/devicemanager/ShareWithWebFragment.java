/*
 * Shows a cloud share page in a JavaScript-bridge web view for one device UID taken from the
 * fragment arguments, and answers the page's bridge calls. setupChildViews loads the page with the
 * token header. It then registers handlers that let the page set the navigation title, get QR-code
 * images as Base64 PNG text, get an app launch intent URI, and read or refresh the account token.
 * Both QR paths run generateScanCode, then getImageBase64, which writes the bitmap to a temp file
 * and passes its path to imageToBase64. The static backTag, set by jumpToGenerateCode, makes the
 * next back press step two history entries instead of one.
 */
package com.android.bc.devicemanager;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import com.android.bc.R;
import com.android.bc.URLRequest.account.TokenByRefreshTokenRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.Zxing.decoding.EncodeHandler;
import com.android.bc.account.AccountManager;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.google.zxing.WriterException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareWithWebFragment extends BCFragment {

    private static final String TAG = "ShareWithWebFragment";

    private BridgeWebView webView;

    private BCNavigationBar mNav;

    private TokenByRefreshTokenRequest mTokenByRefreshTokenRequest;
    private BaseRequest.Delegate mTokenByRefreshTokenCallback;

    /**
     * Page loaded for the share list; setupChildViews appends the UID to it as a query parameter.
     */
    private static final String URL_SHARE = BaseRequest.URL_CLOUD + "share/shareList";

    /**
     * Static, so every instance shares it and it outlives recreation of the fragment; it is set by
     * the jumpToGenerateCode handler and cleared by onBackPressed when that method uses it.
     */
    private static String backTag = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_with_web_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupChildViews();
    }

    /**
     * Needs the inflated view, since it calls getView(); the left button calls onBackPressed, so
     * it acts like the system back key.
     */
    private void initNavigator() {
        mNav = (BCNavigationBar) getView().findViewById(R.id.nav);

        mNav.hideRightTextView();

        mNav.getRightButton().setVisibility(View.INVISIBLE);

        mNav.getLeftButton().setOnClickListener(v -> onBackPressed());
    }

    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            if (backTag.equals("jumpToGenerateCode")) {
                backTag = "";
                webView.goBackOrForward(-2);

            } else {
                webView.goBack();
            }
        } else {
            backToLastFragment();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // webView stays null when no UID was given, so this check is needed before destroy.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    protected void setupChildViews() {
        // init navigation bar
        initNavigator();

        // If the arguments are null, the getString call throws and the exception is ignored. For
        // that case or an empty UID, the method returns after the navigation bar setup, leaving
        // webView null and no page loaded.
        Bundle args = getArguments();

        String uidToShare = null;
        try {
            uidToShare = args.getString("UID_TO_SHARE");
        } catch (Exception ignore) {

        }

        if (TextUtils.isEmpty(uidToShare)) {
            return;
        }

        webView = (BridgeWebView) getView().findViewById(R.id.webView);

        String userAgent = webView.getSettings().getUserAgentString();
        String customUserAgent = userAgent + "; RCloud/Android";
        webView.getSettings().setUserAgentString(customUserAgent);

        CookieManager.getInstance().acceptCookie();

        // on sandbox / develop hosts, load the auth page on the first access
        String shareUrl = URL_SHARE;
        // access is static, so on sandbox or develop hosts only the first call in the process,
        // across all instances, loads the auth page; later calls load the share list. Because of
        // the short-circuit, access is incremented only when the host matches.
        if ((URL_SHARE.contains("sandbox") || URL_SHARE.contains("develop")) && access++ == 0) {
            shareUrl = BaseRequest.URL_AUTH;
        }

        // load the url with token as request header
        Map<String, String> header = BaseRequest.getHeaderWithToken();
        // Example: UID abc gives URL_SHARE + "?uid=abc". The token header is sent only with this
        // load; the loadUrl call in jumpToGenerateCode passes no header.
        String urlToLoad = shareUrl + "?uid=" + uidToShare;
        webView.loadUrl(urlToLoad, header);

        // register handler, called from js
        webView.registerHandler("modifyPageTitle", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.d(TAG, "modifyPageTitle handler: data = " + data);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(data);
                    String title = jsonObject.getString("title");
                    mNav.setTitle(title);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

        webView.registerHandler("generateCode", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.d(TAG, "generateCode handler: data = " + data);

                String uidNumberToCode = data;
                Bitmap bitmap = generateScanCode(uidNumberToCode, 100);

                String imageBase64 = null;
                try {
                    imageBase64 = getImageBase64(bitmap, "temp_uid.png");

                    Log.d(TAG, "generateCode handler:imageBase64 = " + imageBase64);
                    function.onCallBack(imageBase64);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        });

        webView.registerHandler("jumpToGenerateCode", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.d(TAG, "jumpToGenerateCode handler: data = " + data);
                backTag = "jumpToGenerateCode";
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(data);
                    String url = jsonObject.getString("url");

                    String uidNumberToCode = getQrCodeData(url);

                    if (!TextUtils.isEmpty(uidNumberToCode)){

                        Bitmap bitmap = generateScanCode(uidNumberToCode, 100);

                        String imageBase64 = getImageBase64(bitmap, "temp_uid.png");
                        Log.d(TAG, "jumpToGenerateCode handler: imageBase64 = " + imageBase64);

                        // Drops the first character of url before appending it to URL_CLOUD; for
                        // example "/a?x=1" becomes URL_CLOUD + "a?x=1", followed by "&image=" and
                        // the Base64 text.
                        String substring = url.substring(1);

                        String jumpUrl = BaseRequest.URL_CLOUD + substring + "&image=" + imageBase64;

                        webView.loadUrl(jumpUrl);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        });

        webView.registerHandler("getAppUrl", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                JSONObject jsonObject = new JSONObject();
                try {
                    String thisPackageName = GlobalApplication.getInstance().getPackageName();
                    String appLaunchUri = String.format("intent://#Intent;scheme=%s;package=%s;action=android.intent.action.VIEW;category=android.intent.category.BROWSABLE;end",
                            Utility.getResString(R.string.scheme_for_launch_app), thisPackageName);
                    jsonObject.put("url", appLaunchUri);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack(jsonObject.toString());
            }

        });

        webView.registerHandler("getToken", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.d(TAG, "getToken handler: data = " + data);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("clientId", Utility.getResString(R.string.bc_client_id));
                    jsonObject.put("token", AccountManager.getInstance().getToken());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "getToken handler: token sent");
                function.onCallBack(jsonObject.toString());
            }

        });

        webView.registerHandler("refreshToken", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                mTokenByRefreshTokenCallback = new BaseRequest.Delegate() {

                    @Override
                    public void onConfirm(String result) {
                        AccountManager.TokenBean token;
                        try {
                            Gson gson = new Gson();
                            // The new token is stored before the reply is built, so the reply and
                            // later getToken calls read the same value.
                            token = gson.fromJson(result, AccountManager.TokenBean.class);
                            AccountManager.getInstance().setToken(token);
                        } catch (Exception e) {
                            function.onCallBack("");
                            return;
                        }

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("token", AccountManager.getInstance().getToken());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        function.onCallBack(jsonObject.toString());
                    }

                    @Override
                    public void onReject(int errorCode, String errorMsg) {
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
    }

    /**
     * parse url for info needed
     */
    private String getQrCodeData(String url) {
        // Splits on "&" and keeps two parts. One is a part containing "url" that splits into
        // exactly three pieces on "=", rejoined as its last two pieces with one "=". The other is
        // the whole part containing "expiredAt". Returns the two joined by "&", or null if either
        // is missing. Example: "/p?url=k=v&expiredAt=9" gives "k=v&expiredAt=9".
        String[] urlValue;
        HashMap<String, String> hashMap = new HashMap<>();
        if (!TextUtils.isEmpty(url)) {
            String[] split = url.split("&");
            for (String value : split) {
                // Uses contains rather than a key match, so a later part that also contains "url"
                // overwrites the earlier value.
                if (value.contains("url")) {
                    urlValue = value.split("=");
                    Log.d(TAG, "value:" + Arrays.toString(urlValue));
                    if (urlValue.length == 3) {
                        String temp = urlValue[1] + "=" + urlValue[2];
                        hashMap.put("url", temp);
                    }
                }
                if (value.contains("expiredAt")) {
                    hashMap.put("expiredAt", value);
                }
            }
        }
        String qrCodeData = hashMap.containsKey("url") && hashMap.containsKey("expiredAt")
                ? hashMap.get("url") + "&" + hashMap.get("expiredAt") : null;

        Log.d(TAG, "qrCodeData:" + qrCodeData);

        return qrCodeData;
    }

    /**
     * Returns null when QR encoding throws WriterException.
     */
    private Bitmap generateScanCode(String content, int size) {
        Bitmap bitmap = null;
        try {
            bitmap = EncodeHandler.createQRCode(content, size);

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as PNG into the app temp directory under fileName, then reads it back as
     * Base64. FileOutputStream truncates the file, so earlier content is replaced; both handlers
     * pass the same name. PNG is lossless, so the quality value 80 has no effect.
     */
    private String getImageBase64(Bitmap bitmap, String fileName) throws IOException {
        String tempDirectoryPath = GlobalApplication.getInstance().getTempPath();
        File tempDirectory = new File(tempDirectoryPath);
        if (!tempDirectory.exists()) {
            tempDirectory.mkdirs();
        }
        File file = new File(tempDirectoryPath, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
        bos.flush();
        bos.close();

        return imageToBase64(file.getPath());
    }

    /**
     * Counts setupChildViews loads that hit sandbox or develop hosts; static, so the count spans
     * all instances for the life of the process.
     */
    private static int access = 0;
    /**
     * convert image to base64 string
     */
    private String imageToBase64(String path) {
        // Reads the whole file in one read sized by available(), then encodes it with
        // Base64.DEFAULT, which inserts line breaks. Returns null for an empty path or when
        // reading fails.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        FileInputStream is = null;
        byte[] data;
        String result = null;
        try {
            is = new FileInputStream(path);
            data = new byte[is.available()];
            is.read(data);
            result = Base64.encodeToString(data, Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
}
