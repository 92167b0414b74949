/*
 * Removes a device from the account with a token-authenticated DELETE to a URL that ends in the
 * device UID. getJson supplies null as the body, and the result goes to the delegate passed in.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.URLRequest.base.DeleteJsonRequest;

import java.util.Map;

public class DeleteDeviceRequest extends DeleteJsonRequest {
    private Delegate delegate;
    private String deviceUID;

    public DeleteDeviceRequest(Delegate delegate, String deviceUID) {
        this.delegate = delegate;
        this.deviceUID = deviceUID;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected String getUrl() {
        // The UID is appended as is, with no trailing slash. For example, "ab12" gives
        // URL_ACCOUNT_API + "/devices/ab12".
        return URL_ACCOUNT_API + "/devices/" + deviceUID;
    }

    @Override
    protected Delegate getDelegate() {
        return delegate;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return getHeaderWithToken();
    }
}
