/*
 * Shared HTTP plumbing for every request type. Subclasses build an OkHttp Request and pass it to
 * enqueue for async use or execute for sync use. enqueue turns each outcome into a Handler message
 * on the main thread, which calls the Delegate with a success body or a code and message. A 401
 * caused by the token triggers a refresh and then resends the same request. A forced logout or a
 * missing account clears the session and opens the login screen. Each instance keeps the last
 * enqueued call for cancelTask and a flag saying whether success was delivered.
 */
package com.android.bc.URLRequest.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.bc.URLRequest.account.TokenByRefreshTokenRequest;
import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.account.AccountManager;
import com.android.bc.account.view.LoginAccountActivity;
import com.android.bc.global.GlobalApplication;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe: 请求的基类,后续所有请求都是从这里继承
 */
public abstract class BaseRequest {
    private final static String TAG = "BaseRequest";

    /**
     * URL_ACCOUNT_API is the prefix for the token, user, phone-number and video paths below.
     */
    public static final String URL_ACCOUNT_API = "https://apis.vendor.example/v1.0";
    public static final String URL_ACCOUNT_TOKEN_TO_SDK = "https://apis.vendor.example/";
    public static final String URL_CLOUD = "https://cloud.vendor.example/";
    public static final String URL_PUSH = "https://push.vendor.example";
    public static final String URL_WP = "https://www.vendor.example/wp-json/app-v2";
    protected static final String URL_VIDEO_API = URL_ACCOUNT_API + "/videos/";
    public static final String URL_AUTH = "";

    /**
     * Same path as the password and refresh token URLs, so all three compare equal.
     */
    public static final String URL_TEL_NUMBER_LOGIN = URL_ACCOUNT_API + "/oauth2/token/";

    /**
     * This URL and the next two are exempt from the forced login that a 404 account_not_found
     * triggers in onResponse.
     */
    public static final String URL_TEL_NUMBER_SEND_VERIFY_CODE = URL_ACCOUNT_API + "/users/identifications/";

    public static final String URL_TEL_NUMBER_MODIFY = URL_ACCOUNT_API + "/users/identifications/preflight/";

    public static final String URL_TEL_NUMBER_VERIFY = URL_ACCOUNT_API + "/users/@me/mobile-phone-verification/";

    /**
     * Message code that sends the handler to doLogin instead of the delegate. It is sent as an
     * empty message, so it carries no body.
     */
    private static final int LOGIN = 119;

    protected abstract Delegate getDelegate();

    protected abstract String getUrl();

    /**
     * msg.what is the HTTP status on success, or the server's error code or -1 on failure. msg.obj
     * is the body, the error message or the exception text. The delegate is fetched again through
     * getDelegate rather than reusing the one passed to enqueue.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOGIN) {
                doLogin();
                return;
            }

            // Results are dropped when there is no delegate, but a LOGIN message has already been
            // handled above.
            if (getDelegate() == null) {
                return;
            }

            String json = (String) msg.obj;
            // If the delegate's own parsing throws one of these, the result is turned into
            // onReject(-1, json).
            try {
                if (isCodeSuccess(msg.what)) {
                    // The flag is set before onConfirm, so it stays true even if onConfirm then
                    // throws.
                    isHasCallbackSuccess = true;
                    getDelegate().onConfirm(json);
                } else {
                    getDelegate().onReject(msg.what, json);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                getDelegate().onReject(-1, json);
                Log.e(TAG, "JsonSyntaxException:" + e.getMessage());
            } catch (JsonIOException e) {
                e.printStackTrace();
                getDelegate().onReject(-1, json);
                Log.e(TAG, "JsonIOException:" + e.getMessage());
            } catch (ClassCastException e) {
                e.printStackTrace();
                getDelegate().onReject(-1, json);
                Log.e(TAG, "ClassCastException:" + e.getMessage());
            }
        }
    };
    /**
     * The last call started by enqueue, used only by cancelTask; calls made through execute are
     * not kept.
     */
    private Call call;
    /**
     * Reset by enqueue and set only when a 2xx result is handed to onConfirm.
     */
    public boolean isHasCallbackSuccess;

    /**
     * Runs the call on OkHttp's own threads and posts every outcome to handler. The delegate
     * argument only decides whether failures are posted; delivery itself goes to getDelegate().
     */
    void enqueue(Request request, final Delegate delegate) {
        isHasCallbackSuccess = false;
        call = getClient().newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "enqueue onFailure call: " + call + " IOException:" + e.getMessage());

                if (delegate == null) {
                    return;
                }

                // Cancellation is recognised by the exception text, for example after cancelTask,
                // and is not reported.
                if (e != null && e.getMessage() != null &&
                        (e.getMessage().contains("stream was reset: CANCEL")
                                || "Canceled".equals(e.getMessage()))) {
                    Log.d(TAG, "enqueue onFailure, the call is already canceled");
                    return;
                }

                // Transport errors reach onReject with code -1 and the exception message, or an
                // empty string if there is none.
                Message.obtain(handler, -1, (e == null ? "" : e.getMessage())).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.d(TAG, "enqueue onResponse");
                // Replaced by the body once it has been read.
                String json = "unknown error";
                try {
                    // The body can be read only once, so it is kept in json for every branch
                    // below.
                    json = response.body().string();
                    if (response.isSuccessful()) {
                        Message.obtain(handler, response.code(), json).sendToTarget();
                    } else {
                        if (response.code() == 401) {
                            JSONObject error = new JSONObject(json).getJSONObject("error");

                            // An expired or invalid token, matched by symbol or by numeric code,
                            // is refreshed. TokenByRefreshDelegate then resends this request, and
                            // the 401 is not reported.
                            if ("token_expired".equals(error.getString("symbol"))
                                    || 8198 == error.getInt("code")
                                    || "token_invalid".equals(error.getString("symbol"))
                                    || 8196 == error.getInt("code")) {
                                // The refresh URL is excluded so a failed refresh cannot loop.
                                // Because the password login shares this URL, a login 401 also
                                // falls through to the checks below.
                                if (!TokenByRefreshTokenRequest.REFRESH_TOKEN_URL.equals(getUrl())) {
                                    Delegate delegate = new TokenByRefreshDelegate();
                                    new TokenByRefreshTokenRequest(delegate).sendRequestAsync();
                                    return;
                                }
                            }

                            // Forced logout or missing account: the session is cleared and the
                            // login screen opens, and the delegate gets no callback.
                            if ("forced_logout".equals(error.getString("symbol"))
                                    || 8213 == error.getInt("code")
                                    || "account_not_found".equals(error.getString("symbol"))
                                    || 20480 == error.getInt("code")) {
                                Log.d(TAG, "enqueue onResponse 401 login");
                                handler.sendEmptyMessage(LOGIN);
                                return;
                            }

                            // Any other 401 reaches the delegate with the error code from the body
                            // as its code, not 401.
                            Message.obtain(handler, error.getInt("code"), error.getString("message")).sendToTarget();
                        } else if (response.code() == 404) {
                            JSONObject error = new JSONObject(json).getJSONObject("error");
                            // Unlike the 401 branch, this branch does not return, so the delegate
                            // also receives the error after login has been triggered.
                            if ("account_not_found".equals(error.getString("symbol"))
                                    || 20480 == error.getInt("code")) {
                                String url = String.valueOf(request.url());
                                // The exact full URL string is compared, so only requests to these
                                // three endpoints skip the login.
                                if (!(url.equals(URL_TEL_NUMBER_SEND_VERIFY_CODE) ||
                                        url.equals(URL_TEL_NUMBER_MODIFY) ||
                                        url.equals(URL_TEL_NUMBER_VERIFY))) {
                                    Log.d(TAG, "enqueue onResponse 404 login");
                                    handler.sendEmptyMessage(LOGIN);
                                }
                            }

                            Message.obtain(handler, error.getInt("code"), error.getString("message")).sendToTarget();
                        } else {
                            // Other statuses must have a JSON body with an error object holding
                            // code and message. Otherwise the JSONException branch below handles
                            // them.
                            JSONObject error = new JSONObject(json).getJSONObject("error");
                            Message.obtain(handler, error.getInt("code"), error.getString("message")).sendToTarget();
                        }
                    }
                } catch (IOException | JSONException e) {
                    // Example: a 500 whose body is HTML throws JSONException and becomes
                    // onReject(500, html). With a null delegate, these failures are dropped.
                    if (delegate != null) {
                        if (e instanceof IOException) {
                            // A failed body read is a transport failure; a cancelled call is not
                            // reported to the delegate.
                            if (call.isCanceled()) {
                                return;
                            }
                            Message.obtain(handler, -1, (e.getMessage() == null ? "" : e.getMessage())).sendToTarget();
                            return;
                        }
                        // Delivers the HTTP status with the raw body.
                        Message.obtain(handler, response.code(), json).sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * Runs on the calling thread. None of the handler, refresh or login logic applies, and the
     * caller must close the Response.
     */
    Response execute(Request request) throws IOException {
        return getClient().newCall(request).execute();
    }

    public abstract void sendRequestAsync();

    public abstract Response sendRequestSync() throws IOException;

    /**
     * Only the last enqueued call can be cancelled. Its failure is then suppressed in onFailure
     * and onResponse, so the delegate hears nothing.
     */
    public void cancelTask() {
        try {
            if (call != null && call.isExecuted()) {
                call.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks HttpClientFactory for the client each time a call is made.
     */
    private OkHttpClient getClient() {
        return HttpClientFactory.create();
    }

    /**
     * Called on the main thread. onConfirm gets a 2xx body; onReject gets an HTTP status, a server
     * error code or -1, plus a message.
     */
    public interface Delegate {
        void onConfirm(String json);

        void onReject(int code, String msg);
    }

    /**
     * On success it stores the new token and calls the outer sendRequestAsync, which builds the
     * request again so that getHeaderWithToken reads the new token. Any rejection forces login.
     */
    private class TokenByRefreshDelegate implements Delegate {

        @Override
        public void onConfirm(String json) {
            Gson gson = new Gson();
            AccountManager.TokenBean tokenBean = gson.fromJson(json, AccountManager.TokenBean.class);
            AccountManager.getInstance().setToken(tokenBean);
            sendRequestAsync();
        }

        @Override
        public void onReject(int code, String msg) {
            doLogin();
        }
    }

    /**
     * Returns s unchanged when every char is between 0x20 and 0x7e, and the empty string
     * otherwise. For example, a token containing a newline yields an empty Authorization value.
     */
    private static String check(String s) {
        int len = s.length();
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                // header values must be printable ASCII
                s = "";
                break;
            }
        }
        return s;
    }

    /**
     * Reads the current token on every call, so a request built after a refresh carries the new
     * one.
     */
    public static Map<String, String> getHeaderWithToken() {
        String authString = "Bearer ".concat(AccountManager.getInstance().getToken());
        HashMap<String, String> map = new HashMap<>();
        map.put("Authorization", check(authString));
        return map;
    }

    /**
     * Example: 204 counts as success; 199 and 300 do not.
     */
    public static boolean isCodeSuccess(int code) {
        return code >= 200 && code < 300;
    }

    /**
     * The account is logged out first, then the login screen opens unless it is already in front.
     * With no current activity the screen is started from the application context, which requires
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private void doLogin() {
        Log.d(TAG, "doLogin()");
        AccountManager.getInstance().logout();

        GlobalApplication app = GlobalApplication.getInstance();
        Activity activity = app.getCurrentActivity();

        if (activity == null) {
            Intent intent = new Intent(app, LoginAccountActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
        } else {
            if (activity.getClass().equals(LoginAccountActivity.class)) {
                return;
            }
            activity.startActivity(new Intent(activity, LoginAccountActivity.class));
        }
    }
}
