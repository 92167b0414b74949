/*
 * Asks the account API to start an email-based identification for one of three actions, chosen by
 * which static factory is used: changing the account email, verifying an email, or recovering a
 * password. Each factory fills only the fields its action needs. getJson and getHeadersMap branch
 * on the action to decide the body and headers. Password recovery sends no headers and names the
 * account in the body. The other two send the user token, and changing email also adds the verify
 * id and code from an earlier step.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.R;
import com.android.bc.URLRequest.base.PostJsonRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.util.Utility;
import com.google.gson.JsonObject;

import java.util.Map;

public class IDCodeByEmailRequest extends PostJsonRequest {
    public static final String TYPE = "email";

    private static final String ACTION_MODIFY_EMAIL = "account_service.modify_email_address";
    private static final String ACTION_VERIFY_EMAIL = "account_service.verify_email_address";
    private static final String ACTION_MODIFY_PASSWORD = "account_service.modify_user_password";

    private Delegate delegate;

    private String action;
    private String email;
    private String destEmail;

    private String verifyID;
    private String verifyCode;

    /**
     * Private, so instances come only from the factories, and each factory sets the action.
     */
    private IDCodeByEmailRequest() {
    }

    /**
     * Both addresses are trimmed. The current address comes from AccountManager, which therefore
     * has to hold an email with an address. verifyID and verifyCode end up as headers.
     */
    public static IDCodeByEmailRequest getInstanceOfModifyEmail(String destEmail, String verifyID, String verifyCode, Delegate delegate) {
        IDCodeByEmailRequest idCodeByEmailRequest = new IDCodeByEmailRequest();
        idCodeByEmailRequest.action = ACTION_MODIFY_EMAIL;
        idCodeByEmailRequest.destEmail = destEmail.trim();
        idCodeByEmailRequest.email = AccountManager.getInstance().getEmail().getAddress().trim();
        idCodeByEmailRequest.delegate = delegate;
        idCodeByEmailRequest.verifyID = verifyID;
        idCodeByEmailRequest.verifyCode = verifyCode;
        return idCodeByEmailRequest;
    }

    /**
     * Needs the target address and a delegate only. The target goes into the body as "address",
     * and the request carries the token header without verify headers.
     */
    public static IDCodeByEmailRequest getInstanceOfVerifyEmail(String destEmail, Delegate delegate) {
        IDCodeByEmailRequest idCodeByEmailRequest = new IDCodeByEmailRequest();
        idCodeByEmailRequest.action = ACTION_VERIFY_EMAIL;
        idCodeByEmailRequest.delegate = delegate;
        idCodeByEmailRequest.email = AccountManager.getInstance().getEmail().getAddress();
        idCodeByEmailRequest.destEmail = destEmail.trim();
        return idCodeByEmailRequest;
    }

    /**
     * Sets only the action, the trimmed account email and the delegate. This is the one action
     * whose headers are null.
     */
    public static IDCodeByEmailRequest getInstanceOfGetBackPassword(String email, Delegate delegate) {
        IDCodeByEmailRequest idCodeByEmailRequest = new IDCodeByEmailRequest();
        idCodeByEmailRequest.action = ACTION_MODIFY_PASSWORD;
        idCodeByEmailRequest.email = email.trim();
        idCodeByEmailRequest.delegate = delegate;

        return idCodeByEmailRequest;
    }

    @Override
    protected String getJson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", TYPE);
        jsonObject.addProperty("action", action);
        // "account" is added only for password recovery.
        if (ACTION_MODIFY_PASSWORD.equals(action)) {
            jsonObject.addProperty("account", email);
        }
        jsonObject.addProperty("clientId", Utility.getResString(R.string.bc_client_id));
        JsonObject jsonObject1 = new JsonObject();
        JsonObject jsonObject11 = new JsonObject();
        if (ACTION_MODIFY_EMAIL.equals(action)) {
            jsonObject11.addProperty("newAddress", destEmail);
        } else if (ACTION_VERIFY_EMAIL.equals(action)) {
            jsonObject11.addProperty("address", destEmail);
        }
        jsonObject1.add("args", jsonObject11);
        jsonObject.add("email", jsonObject1);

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
        // Returning null here means the recovery request carries no token header.
        if (ACTION_MODIFY_PASSWORD.equals(action)) {
            return null;
        }
        Map<String, String> headerMap = getHeaderWithToken();
        if (ACTION_MODIFY_EMAIL.equals(action)) {
            headerMap.put("X-Verify-Id", verifyID);
            headerMap.put("X-Verify-Code", verifyCode);
        }
        return headerMap;
    }
}
