package com.android.bc.URLRequest.base;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * HTTP DELETE of getUrl(); a JSON body is sent only when getJson() gives one.
 */
public abstract class DeleteJsonRequest extends JsonBodyRequest {
    @Override
    void setMethod(Request.Builder builder, RequestBody body) {
        if (body == null) {
            builder.delete();
        } else {
            builder.delete(body);
        }
    }
}
