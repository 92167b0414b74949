/*
 * Builds HTTP DELETE requests whose target ids are appended to the URL path. They are sent through
 * BaseRequest's enqueue or execute, so results, token refresh and forced login follow BaseRequest.
 */
package com.android.bc.URLRequest.base;

import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public abstract class DeleteRequest extends BaseRequest {
    protected abstract Map<String, String> getHeadersMap();

    protected abstract List<Long> getDeleteValueList();

    /**
     * Example: a URL ending in /videos/ with ids [3, 7] becomes /videos/3,7/. A null or empty list
     * leaves the URL unchanged, and ids are appended with no separator before the first one.
     */
    public Request constructRequest() {
        String requestUrl = getUrl();
        Map<String, String> headers = getHeadersMap();

        Request.Builder build = new Request.Builder();

        List<Long> deleteValueList = getDeleteValueList();
        if (deleteValueList != null) {
            for (int index = 0; index < deleteValueList.size(); ++index) {
                requestUrl += deleteValueList.get(index);
                if (index != deleteValueList.size() - 1) {
                    requestUrl += ",";
                }
            }
            if (deleteValueList.size() > 0) {
                requestUrl += "/";
            }
        }

        if (headers != null) {
            for (String key : getHeadersMap().keySet()) {
                // Each header replaces any earlier value for the same name.
                build.header(key, headers.get(key));
            }
        }

        Log.d(getClass().getName(), "fortest (constructRequest) ---checkString requestUrl = " + requestUrl);

        return build.url(requestUrl).delete().build();
    }

    @Override
    public void sendRequestAsync() {
        // The request is rebuilt on every send, so the ids and headers are read fresh each time.
        enqueue(constructRequest(), getDelegate());
    }

    @Override
    public Response sendRequestSync() throws IOException {
        return execute(constructRequest());
    }
}
