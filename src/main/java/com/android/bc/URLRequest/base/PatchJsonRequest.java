package com.android.bc.URLRequest.base;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * HTTP PATCH with a JSON body from getJson().
 */
public abstract class PatchJsonRequest extends JsonBodyRequest {
    @Override
    void setMethod(Request.Builder builder, RequestBody body) {
        builder.patch(orEmpty(body));
    }
}
