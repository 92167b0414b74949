/*
 * Builds HTTP GET requests by joining the subclass's params onto the URL as a query string and
 * copying its headers. The request is then sent through BaseRequest's async or sync path, and a
 * token-refresh retry calls this again to rebuild the request.
 */
package com.android.bc.URLRequest.base;

import android.util.Log;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * @describe: HTTP GET请求
 */
public abstract class GetRequest extends BaseRequest {
    protected abstract Map<String, String> getParamsMap();

    protected abstract Map<String, String> getHeadersMap();

    /**
     * Example: a URL with params {a=1, b=2} becomes url?a=1&b=2, in the map's iteration order.
     * Keys and values are inserted as given, with no encoding.
     */
    protected Request constructRequest() {
        String requestUrl = getUrl();
        Map<String, String> params = getParamsMap();
        Map<String, String> headers = getHeadersMap();
        Request.Builder build = new Request.Builder();

        // A non-null but empty map still appends a bare "?".
        if (params != null) {
            StringBuilder paramsBuilder = new StringBuilder();
            int pos = 0;
            for (String key : params.keySet()) {
                if (pos > 0) {
                    paramsBuilder.append("&");
                }
                paramsBuilder.append(String.format("%s=%s", key, params.get(key)));
                pos++;
            }
            requestUrl = String.format("%s?%s", requestUrl, paramsBuilder.toString());
        }

        if (headers != null) {
            for (String key : getHeadersMap().keySet()) {
                build.header(key, headers.get(key));
            }
        }

        // The logged URL includes every query parameter value.
        Log.d(getClass().getName(), "fortest (constructRequest) --- requestUrl = " + requestUrl);

        return build.url(requestUrl).build();
    }

    @Override
    public void sendRequestAsync() {
        enqueue(constructRequest(), getDelegate());
    }

    @Override
    public Response sendRequestSync() throws IOException {
        return execute(constructRequest());
    }
}
