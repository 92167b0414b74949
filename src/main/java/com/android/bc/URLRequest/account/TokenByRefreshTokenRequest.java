/*
 * Exchanges the stored refresh token for a new access token with a form POST. BaseRequest creates
 * one of these when a request fails with an expired or invalid token.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.R;
import com.android.bc.URLRequest.base.PostFormRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.util.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * @describe: 使用refresh token刷新
 */
public class TokenByRefreshTokenRequest extends PostFormRequest {
    /**
     * This is the same string as the password login URL. BaseRequest compares against it so that a
     * refresh request never triggers another refresh.
     */
    public static final String REFRESH_TOKEN_URL = URL_ACCOUNT_API + "/oauth2/token/";
    private Delegate delegate;

    public TokenByRefreshTokenRequest(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected Map<String, String> getParamsMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("grant_type", "refresh_token");
        // Read from AccountManager when the request is built for sending, not when this object is
        // constructed.
        map.put("refresh_token", AccountManager.getInstance().getRefreshToken());
        map.put("client_id", Utility.getResString(R.string.bc_client_id));
        return map;
    }

    @Override
    protected String getUrl() {
        return REFRESH_TOKEN_URL;
    }

    @Override
    protected Delegate getDelegate() {
        return delegate;
    }

    /**
     * Lets the result handler be replaced before sending; BaseRequest's handler calls getDelegate
     * again when each result arrives.
     */
    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return null;
    }
}
