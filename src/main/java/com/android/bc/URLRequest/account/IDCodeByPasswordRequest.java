/*
 * Confirms the user's identity by current password through a token-authenticated POST to the
 * identification endpoint. The action value picks which operation the check prepares, sent with
 * the client id and password.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.R;
import com.android.bc.URLRequest.base.PostJsonRequest;
import com.android.bc.util.Utility;
import com.google.gson.JsonObject;

import java.util.Map;

public class IDCodeByPasswordRequest extends PostJsonRequest {

    public static final int ACTION_EMAIL = 0x00;
    public static final int ACTION_PASSWORD = 0x01;

    private final String password;
    private int action;
    private Delegate delegate;

    public IDCodeByPasswordRequest(int action, String password, Delegate delegate) {
        this.password = password;
        this.delegate = delegate;
        this.action = action;
    }

    @Override
    protected String getJson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", "password");
        // Only ACTION_EMAIL maps to the email preflight action. Any other value, ACTION_PASSWORD
        // included, maps to modify_user_password.
        jsonObject.addProperty("action", action == ACTION_EMAIL ? "account_service.modify_email_address_preflight" : "account_service.modify_user_password");
        jsonObject.addProperty("clientId", Utility.getResString(R.string.bc_client_id));
        jsonObject.addProperty("password", password);

        return jsonObject.toString();
    }

    @Override
    protected String getUrl() {
        return URL_ACCOUNT_API + "/users/identification/";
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
