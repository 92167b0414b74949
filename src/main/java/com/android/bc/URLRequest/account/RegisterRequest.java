/*
 * Builds the account sign-up request: a JSON POST of email, password and client id to the users
 * endpoint, with the result passed to the given delegate.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.R;
import com.android.bc.URLRequest.base.PostJsonRequest;
import com.android.bc.util.Utility;
import com.google.gson.JsonObject;

import java.util.Map;

public class RegisterRequest extends PostJsonRequest {
    private static final String URL_REQUEST = URL_ACCOUNT_API + "/users/";

    private final String email;
    private final String password;
    private Delegate delegate;

    /**
     * email must be non-null and is trimmed; password is sent unchanged.
     */
    public RegisterRequest(String email, String password, Delegate delegate) {
        this.email = email.trim();
        this.password = password;
        this.delegate = delegate;
    }

    @Override
    protected String getJson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", email);
        jsonObject.addProperty("password", password);
        // The key here is camelCase clientId, unlike the client_id form field used by the token
        // requests.
        jsonObject.addProperty("clientId", Utility.getResString(R.string.bc_client_id));
        return jsonObject.toString();
    }

    @Override
    protected String getUrl() {
        return URL_REQUEST;
    }

    @Override
    protected Delegate getDelegate() {
        return delegate;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return null;
    }
}
