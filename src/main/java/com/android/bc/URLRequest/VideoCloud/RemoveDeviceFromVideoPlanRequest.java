/*
 * Removes one device through a token-bearing DELETE on the account API subscription path ending in
 * the device uid. For example, uid "X" gives ".../storage/subscription/devices/X". getJson returns
 * null.
 */
package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.URLRequest.base.DeleteJsonRequest;

import java.util.Map;

public class RemoveDeviceFromVideoPlanRequest extends DeleteJsonRequest {
    private Delegate delegate;
    private String deviceUID;

    public RemoveDeviceFromVideoPlanRequest(Delegate delegate, String deviceUID) {
        this.delegate = delegate;
        this.deviceUID = deviceUID;
    }

    @Override
    protected String getUrl() {
        return URL_ACCOUNT_API + "/storage/subscription/devices/" + deviceUID;
    }

    @Override
    protected Delegate getDelegate() {
        return delegate;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return getHeaderWithToken();
    }

    @Override
    protected String getJson() {
        return null;
    }
}
