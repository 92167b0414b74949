/*
 * Removes a device share by its id with a token-authenticated DELETE whose JSON body is null. The
 * outcome is reported to the delegate given to the constructor.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.URLRequest.base.DeleteJsonRequest;

import java.util.Map;

public class DeleteShareDeviceRequest extends DeleteJsonRequest {
    private Delegate delegate;
    private String deviceShareId;

    public DeleteShareDeviceRequest(Delegate delegate, String deviceShareId) {
        this.delegate = delegate;
        this.deviceShareId = deviceShareId;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return getHeaderWithToken();
    }

    @Override
    protected String getUrl() {
        // The share id is appended as is, with no trailing slash. For example, "42" yields
        // URL_ACCOUNT_API + "/devices/shares/42".
        return URL_ACCOUNT_API + "/devices/shares/" + deviceShareId;
    }

    @Override
    protected Delegate getDelegate() {
        return delegate;
    }

    @Override
    protected String getJson() {
        return null;
    }
}
