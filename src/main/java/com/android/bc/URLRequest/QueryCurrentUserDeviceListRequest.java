/*
 * Sends a GET on the account API /devices/ path using the token header map, with no query
 * parameters. The delegate given to the constructor is handed back through getDelegate.
 */
package com.android.bc.URLRequest;

import com.android.bc.URLRequest.base.GetRequest;

import java.util.Map;

public class QueryCurrentUserDeviceListRequest extends GetRequest {
    private Delegate mDelegate;


    public QueryCurrentUserDeviceListRequest(Delegate delegate){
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
        return URL_ACCOUNT_API + "/devices/";
    }
}
