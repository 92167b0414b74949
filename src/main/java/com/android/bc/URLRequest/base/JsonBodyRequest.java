package com.android.bc.URLRequest.base;

import android.util.Log;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Common part of the requests that carry a JSON body: subclasses supply the body, the headers and
 * the HTTP method.
 */
abstract class JsonBodyRequest extends BaseRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    protected abstract String getJson();

    protected abstract Map<String, String> getHeadersMap();

    /**
     * Sets the method on the builder; body is null when getJson gave null.
     */
    abstract void setMethod(Request.Builder builder, RequestBody body);

    protected Request constructRequest() {
        String json = getJson();
        RequestBody body = json == null ? null : RequestBody.create(JSON, json);
        Request.Builder build = new Request.Builder();

        Map<String, String> headers = getHeadersMap();
        if (headers != null) {
            for (String key : headers.keySet()) {
                build.header(key, headers.get(key));
            }
        }

        Log.d(getClass().getName(), "constructRequest --- requestUrl = " + getUrl());
        setMethod(build, body);
        return build.url(getUrl()).build();
    }

    @Override
    public void sendRequestAsync() {
        enqueue(constructRequest(), getDelegate());
    }

    @Override
    public Response sendRequestSync() throws IOException {
        return execute(constructRequest());
    }

    /**
     * POST, PUT and PATCH need a body; a request without JSON sends an empty one.
     */
    static RequestBody orEmpty(RequestBody body) {
        return body == null ? RequestBody.create(JSON, "") : body;
    }
}
