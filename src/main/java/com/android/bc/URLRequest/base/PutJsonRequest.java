package com.android.bc.URLRequest.base;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * HTTP PUT with a JSON body from getJson().
 */
public abstract class PutJsonRequest extends JsonBodyRequest {
    @Override
    void setMethod(Request.Builder builder, RequestBody body) {
        builder.put(orEmpty(body));
    }
}
