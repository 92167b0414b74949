/*
 * Exchanges a Facebook access token for an account token by posting a form to the OAuth2 token
 * endpoint under the third_auth grant with method token. getHeadersMap returns null, so no user
 * token header is added.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.R;
import com.android.bc.URLRequest.base.PostFormRequest;
import com.android.bc.util.Utility;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public final class FBTokenRequest extends PostFormRequest {

    private static final String REQUEST_URL = URL_ACCOUNT_API + "/oauth2/token/";

    private String token;
    private Delegate delegate;

    public FBTokenRequest(String token, Delegate delegate) {
        this.token = token;
        this.delegate = delegate;
    }

    @Override
    protected HashMap<String, String> getParamsMap() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("client_id", Utility.getResString(R.string.bc_client_id));
        paramsMap.put("grant_type", "third_auth");
        paramsMap.put("third_auth_system", "facebook");
        paramsMap.put("method", "token");
        // The credentials field is a JSON string inside the form. For example, token "abc" is sent
        // as credentials={"token":"abc"}.
        JsonObject credentialsObj = new JsonObject();
        credentialsObj.addProperty("token", this.token);
        paramsMap.put("credentials", credentialsObj.toString());
        return paramsMap;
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
        return null;
    }
}
