// Stand-in for the jsbridge library (com.github.lzyzsd.jsbridge), which no registry here serves.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView whose page and app call each other by name.
 *
 * The page gets window.WebViewJavascriptBridge with callHandler(name, data, callback) and
 * registerHandler(name, handler(data, responseCallback)); the app registers handlers with
 * registerHandler and calls the page with callHandler. Calls from the page arrive through a
 * JavaScript interface and are answered on the main thread.
 */
public class BridgeWebView extends WebView {
    private static final String TAG = "BridgeWebView";

    static final String INTERFACE_NAME = "AndroidJsBridge";

    private static final String BRIDGE_SCRIPT = "(function() {"
            + "if (window.WebViewJavascriptBridge) { return; }"
            + "var callbacks = {}; var handlers = {}; var uniqueId = 1;"
            + "window.WebViewJavascriptBridge = {"
            + " callHandler: function(name, data, callback) {"
            + "  var id = '';"
            + "  if (callback) { id = 'cb_' + (uniqueId++) + '_' + new Date().getTime(); callbacks[id] = callback; }"
            + "  if (typeof data !== 'string') { data = data === undefined || data === null ? '' : JSON.stringify(data); }"
            + "  " + INTERFACE_NAME + ".send(name, data, id);"
            + " },"
            + " registerHandler: function(name, handler) { handlers[name] = handler; },"
            + " _handleResponse: function(id, data) { var cb = callbacks[id]; if (cb) { delete callbacks[id]; cb(data); } },"
            + " _handleMessageFromNative: function(name, data, id) {"
            + "  var handler = handlers[name];"
            + "  if (!handler) { return; }"
            + "  handler(data, function(response) {"
            + "   if (id) {"
            + "    if (typeof response !== 'string') { response = response === undefined || response === null ? '' : JSON.stringify(response); }"
            + "    " + INTERFACE_NAME + ".response(id, response);"
            + "   }"
            + "  });"
            + " }"
            + "};"
            + "var event = document.createEvent('Events'); event.initEvent('WebViewJavascriptBridgeReady');"
            + "event.bridge = window.WebViewJavascriptBridge; document.dispatchEvent(event);"
            + "})();";

    private final Map<String, BridgeHandler> mHandlers = new HashMap<>();
    private final Map<String, CallBackFunction> mResponseCallbacks = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private long mUniqueId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsInterface(), INTERFACE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /**
     * A handler registered again under the same name replaces the earlier one.
     */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handlerName == null) {
            return;
        }
        if (handler == null) {
            mHandlers.remove(handlerName);
        } else {
            mHandlers.put(handlerName, handler);
        }
    }

    /**
     * Calls the page's handler of that name; callback, when given, gets the page's answer.
     */
    public void callHandler(String handlerName, String data, CallBackFunction callback) {
        String callbackId = "";
        if (callback != null) {
            callbackId = "java_cb_" + (++mUniqueId);
            mResponseCallbacks.put(callbackId, callback);
        }
        String script = "window.WebViewJavascriptBridge && window.WebViewJavascriptBridge"
                + "._handleMessageFromNative(" + JSONObject.quote(handlerName) + ","
                + JSONObject.quote(data == null ? "" : data) + "," + JSONObject.quote(callbackId) + ");";
        mMainHandler.post(() -> evaluateJavascript(script, null));
    }

    void injectBridgeScript() {
        evaluateJavascript(BRIDGE_SCRIPT, null);
    }

    private void onPageCall(String handlerName, String data, String callbackId) {
        BridgeHandler handler = mHandlers.get(handlerName);
        if (handler == null) {
            Log.w(TAG, "no handler for " + handlerName);
            return;
        }
        handler.handler(data, responseData -> {
            if (callbackId == null || callbackId.isEmpty()) {
                return;
            }
            String script = "window.WebViewJavascriptBridge._handleResponse("
                    + JSONObject.quote(callbackId) + ","
                    + JSONObject.quote(responseData == null ? "" : responseData) + ");";
            mMainHandler.post(() -> evaluateJavascript(script, null));
        });
    }

    /**
     * Called by the page's script on a background thread; the work moves to the main thread.
     */
    private class JsInterface {
        @JavascriptInterface
        public void send(String handlerName, String data, String callbackId) {
            mMainHandler.post(() -> onPageCall(handlerName, data, callbackId));
        }

        @JavascriptInterface
        public void response(String callbackId, String data) {
            mMainHandler.post(() -> {
                CallBackFunction callback = mResponseCallbacks.remove(callbackId);
                if (callback != null) {
                    callback.onCallBack(data);
                }
            });
        }
    }
}
