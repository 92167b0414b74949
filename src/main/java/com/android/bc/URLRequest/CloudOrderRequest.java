/*
 * Sets up a JSON POST to the shop-orders path under the current user on the account API. It uses
 * the token header map, and both its delegate and its JSON body are returned as null.
 */
package com.android.bc.URLRequest;

import com.android.bc.URLRequest.base.PostJsonRequest;

import java.util.Map;

public class CloudOrderRequest extends PostJsonRequest {
    private final static String ORDER_URL = URL_ACCOUNT_API + "/users/@me/shop-orders/";

    @Override
    protected Delegate getDelegate() {
        return null;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return getHeaderWithToken();
    }

    @Override
    protected String getUrl() {
        return ORDER_URL;
    }
}
