/*
 * Sets a new account password with a token-authenticated PUT. The JSON body carries the password
 * and the app's client id. The verification id and code from an earlier identification step travel
 * in headers.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.R;
import com.android.bc.URLRequest.base.PutJsonRequest;
import com.android.bc.util.Utility;
import com.google.gson.JsonObject;

import java.util.Map;

public class ChangePasswordRequest extends PutJsonRequest {
    private String verifyID;
    private String verifyCode;
    private String password;

    private Delegate delegate;

    public ChangePasswordRequest(String verifyID, String verifyCode, String password, Delegate delegate) {
        this.verifyID = verifyID;
        this.verifyCode = verifyCode;
        this.password = password;
        this.delegate = delegate;
    }

    @Override
    protected String getJson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("password", password);
        jsonObject.addProperty("clientId", Utility.getResString(R.string.bc_client_id));
        return jsonObject.toString();
    }

    @Override
    protected String getUrl() {
        return URL_ACCOUNT_API + "/users/@me/password/";
    }

    @Override
    protected Delegate getDelegate() {
        return delegate;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        // Token headers come first, then X-Verify-Id and X-Verify-Code are put into the same map,
        // so the map from getHeaderWithToken has to accept new entries.
        Map<String, String> headerMap = getHeaderWithToken();
        headerMap.put("X-Verify-Id", verifyID);
        headerMap.put("X-Verify-Code", verifyCode);
        return headerMap;
    }
}
