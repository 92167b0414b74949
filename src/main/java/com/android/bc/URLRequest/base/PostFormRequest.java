/*
 * Builds POST requests from the subclass's params, either as a form body or as a JSON object of
 * strings, with the subclass's headers. The final send methods route the request through
 * BaseRequest, so subclasses only supply the URL, params, headers and delegate.
 */
package com.android.bc.URLRequest.base;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe: HTTP POST 以表单或json提交
 */
public abstract class PostFormRequest extends BaseRequest {
    /**
     * Media type used for the body when isContentTypeJson is true.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Chooses the body encoding and is read when the request is built, so it must be set before
     * sending.
     */
    protected boolean isContentTypeJson = false;

    protected abstract Map<String, String> getParamsMap();

    protected abstract Map<String, String> getHeadersMap();

    /**
     * Final, so every subclass sends through the same construction; a token-refresh retry rebuilds
     * the request and reads the params again.
     */
    @Override
    public final void sendRequestAsync() {
        enqueue(constructRequest(getUrl(), getParamsMap()), getDelegate());
    }

    @Override
    public final Response sendRequestSync() throws IOException {
        return execute(constructRequest(getUrl(), getParamsMap()));
    }

    /**
     * params must be non-null in both branches because its keySet is iterated.
     */
    private Request constructRequest(String requestUrl, Map<String, String> params) {
        if (isContentTypeJson) {

            try {
                JSONObject json = new JSONObject();
                for (String key : params.keySet()) {
                    // Every value goes into the JSON as a string. For example, {n=5} becomes
                    // {"n":"5"}, never a number.
                    json.put(key, params.get(key));
                }
                RequestBody formBody = RequestBody.create(JSON, json.toString());

                Request.Builder build = new Request.Builder();

                // getHeadersMap is called again for each lookup, so it should return the same map
                // contents every time.
                if (getHeadersMap() != null) {
                    for (String key : getHeadersMap().keySet()) {
                        build.header(key, getHeadersMap().get(key));
                    }
                }

                return build.url(requestUrl).post(formBody).build();

            } catch (JSONException exp) {
                exp.printStackTrace();
                return null;
            }
        } else {
            // Default branch: a URL-encoded form body. FormBody encodes the keys and values.
            FormBody.Builder builder = new FormBody.Builder();
            for (String key : params.keySet()) {
                builder.add(key, params.get(key));
            }

            RequestBody formBody = builder.build();
            Request.Builder build = new Request.Builder();

            if (getHeadersMap() != null) {
                for (String key : getHeadersMap().keySet()) {
                    build.header(key, getHeadersMap().get(key));
                }
            }

            return build.url(requestUrl).post(formBody).build();
        }
    }

    /**
     * Switches a request to a JSON body; this takes effect on the next send.
     */
    public void setContentTypeJson(boolean contentTypeJson) {
        isContentTypeJson = contentTypeJson;
    }
}
