/*
 * Builds the password-grant token request. It sends a form POST of client id, grant type, username
 * and password to the token endpoint, and PostFormRequest and BaseRequest send it and deliver the
 * result.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.R;
import com.android.bc.URLRequest.base.PostFormRequest;
import com.android.bc.util.Utility;

import java.util.HashMap;
import java.util.Map;

public class PasswordTokenRequest extends PostFormRequest {
    private static final String REQUEST_URL = URL_ACCOUNT_API + "/oauth2/token/";

    private String username;
    private String password;

    private Delegate delegate;

    /**
     * username must be non-null because it is trimmed; the password is kept exactly as typed.
     */
    public PasswordTokenRequest(String username, String password, Delegate delegate) {
        this.username = username.trim();
        this.password = password;

        this.delegate = delegate;
    }

    @Override
    protected HashMap<String, String> getParamsMap() {
        HashMap<String, String> map = new HashMap<>();
        // The client id comes from app resources and is read each time the params are built.
        map.put("client_id", Utility.getResString(R.string.bc_client_id));
        map.put("grant_type", "password");
        map.put("username", username);
        map.put("password", password);
        return map;
    }

    @Override
    protected String getUrl() {
        return REQUEST_URL;
    }

    @Override
    protected Delegate getDelegate() {
        return delegate;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        // No extra headers: PostFormRequest adds none when this map is null.
        return null;
    }
}
