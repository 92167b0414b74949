package com.android.bc.URLRequest.base;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * HTTP POST with a JSON body from getJson().
 */
public abstract class PostJsonRequest extends JsonBodyRequest {
    @Override
    void setMethod(Request.Builder builder, RequestBody body) {
        builder.post(orEmpty(body));
    }
}
