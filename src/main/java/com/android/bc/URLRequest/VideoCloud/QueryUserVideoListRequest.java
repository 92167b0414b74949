/*
 * Pages through cloud videos with a token-bearing GET on the video API base URL. Every input,
 * including the delegate, is set only through setParams, which can be called again to reuse the
 * instance. getParamsMap builds the query fresh on each call. It fills in a window from one year
 * ago to now when no times are given, and leaves out the other filters when they are null.
 */
package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.util.Utility;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class QueryUserVideoListRequest extends GetRequest {
    private Delegate mDelegate;
    private Long mStartTime;
    private Long mEndTime;
    private Long mStartIndex;
    private Integer mCount;
    private String mUid;
    private String mOwner;

    public void setParams(Delegate delegate, Long startTime, Long endTime, Long startIndex, Integer count, String uid, String owner) {
        mDelegate = delegate;
        mStartTime = startTime;
        mEndTime = endTime;
        mStartIndex = startIndex;
        mCount = count;
        mUid = uid;
        mOwner = owner;
    }

    @Override
    protected String getUrl() {
        return URL_VIDEO_API;
    }

    @Override
    protected Delegate getDelegate() {
        return mDelegate;
    }

    @Override
    protected Map<String, String> getParamsMap() {
        Map<String, String> params = new HashMap<>();
        if (mStartTime != null) {
            params.put("start_at", String.valueOf(mStartTime));
        } else {
            // A missing start defaults to now minus one calendar year, converted by
            // Utility.getUTC. The start and end defaults each take their own Calendar, so they can
            // differ by the time between the two calls.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -1);
            params.put("start_at", Utility.getUTC(calendar) + "");
        }
        if (mEndTime != null) {
            params.put("end_at", String.valueOf(mEndTime));
        } else {
            Calendar calendar = Calendar.getInstance();
            params.put("end_at", Utility.getUTC(calendar) + "");
        }
        // start_index, count, uid and owner are optional and are omitted from the query when null.
        if (mStartIndex != null) {
            params.put("start_index", String.valueOf(mStartIndex));
        }
        if (mCount != null) {
            params.put("count", String.valueOf(mCount));
        }
        if (mUid != null) {
            params.put("uid", mUid);
        }
        if (mOwner != null) {
            params.put("owner", mOwner);
        }
        return params;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return getHeaderWithToken();
    }
}
