/*
 * Queries the video API "quantity" path for video counts over a time range. The query can
 * optionally be narrowed to one device uid and one owner, and it carries the token header.
 */
package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.URLRequest.base.GetRequest;

import java.util.HashMap;
import java.util.Map;

public class GetDailyVideoNumRequest extends GetRequest {
    private long startTime;
    private long endTime;
    private String uid;
    private String ownerId;
    private Delegate delegate;

    public GetDailyVideoNumRequest(long startTime, long endTime, String uid, String ownerId, Delegate delegate) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.uid = uid;
        this.delegate = delegate;
        this.ownerId = ownerId;
    }

    @Override
    protected String getUrl() {
        return URL_VIDEO_API + "quantity";
    }

    @Override
    protected Delegate getDelegate() {
        return delegate;
    }

    @Override
    protected Map<String, String> getParamsMap() {
        Map<String, String> params = new HashMap<>();
        // Times are sent as the decimal text of the longs, so 1000 becomes "1000", in whatever
        // units the caller supplied.
        params.put("start_at", startTime + "");
        params.put("end_at", endTime + "");
        // uid and owner are left out of the query entirely when null, rather than sent as empty
        // values.
        if (uid != null)
            params.put("uid", uid);
        if (ownerId != null) {
            params.put("owner", ownerId);
        }
        return params;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return getHeaderWithToken();
    }
}
