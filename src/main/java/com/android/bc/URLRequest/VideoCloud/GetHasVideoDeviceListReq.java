/*
 * Requests the video API "devices/" path with a token-bearing GET and no query parameters. The
 * delegate given at construction is returned through getDelegate.
 */
package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.URLRequest.base.GetRequest;

import java.util.Map;

public class GetHasVideoDeviceListReq extends GetRequest {
    private Delegate mDelegate;

    public GetHasVideoDeviceListReq(Delegate delegate){
        mDelegate = delegate;
    }

    @Override
    protected Delegate getDelegate() {
        return mDelegate;
    }

    @Override
    protected Map<String, String> getParamsMap() {
        return null;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return getHeaderWithToken();
    }

    @Override
    protected String getUrl() {
        return URL_VIDEO_API + "devices/";
    }
}
