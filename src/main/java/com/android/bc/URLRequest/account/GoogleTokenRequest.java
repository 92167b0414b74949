/*
 * Exchanges a Google authorization code for an account token through a form POST to the OAuth2
 * token endpoint, using grant_type third_auth and method code. Headers are null, so no user token
 * is sent.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.R;
import com.android.bc.URLRequest.base.PostFormRequest;
import com.android.bc.util.Utility;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class GoogleTokenRequest extends PostFormRequest {

    private static final String REQUEST_URL = URL_ACCOUNT_API + "/oauth2/token/";

    private String authCode;

    private Delegate delegate;

    public GoogleTokenRequest(String authCode, Delegate delegate) {
        this.authCode = authCode;
        this.delegate = delegate;
    }

    @Override
    protected HashMap<String, String> getParamsMap() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("client_id", Utility.getResString(R.string.bc_client_id));
        paramsMap.put("grant_type", "third_auth");
        paramsMap.put("third_auth_system", "google");
        paramsMap.put("method", "code");
        // credentials is a JSON string inside the form. For example, code "c1" becomes
        // credentials={"code":"c1"}.
        JsonObject credentialsObj = new JsonObject();
        credentialsObj.addProperty("code", this.authCode);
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
