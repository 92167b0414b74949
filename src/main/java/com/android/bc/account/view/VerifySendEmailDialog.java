/*
 * Builds an alert with a fixed mail-sent title, a message chosen by type with the address filled
 * in, and an OK button that closes it.
 */
package com.android.bc.account.view;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * Tells the user that a mail was sent to an address and what to do with it. The type says which
 * mail it was.
 */
public class VerifySendEmailDialog extends AlertDialog {
    public static final int TYPE_VERIFY_EMAIL = 1;
    public static final int TYPE_MODIFY_PASSWORD = 2;
    public static final int TYPE_MODIFY_EMAIL = 3;

    public VerifySendEmailDialog(Context context, String address, int type) {
        super(context);
        setTitle(R.string.cloud_store_settings_page_already_send_mail);
        int messageRes;
        // Any type other than the two modify types, unknown values included, gets the verify email
        // message.
        switch (type) {
            case TYPE_MODIFY_PASSWORD:
                messageRes = R.string.account_send_mail_modify_password_tip;
                break;
            case TYPE_MODIFY_EMAIL:
                messageRes = R.string.account_send_mail_modify_email_tip;
                break;
            case TYPE_VERIFY_EMAIL:
            default:
                messageRes = R.string.account_send_mail_verify_email_tip;
                break;
        }
        // The message string is a format whose placeholder takes the address. A null address is
        // filled in as an empty string.
        setMessage(String.format(Utility.getResString(messageRes), address == null ? "" : address));
        setButton(BUTTON_POSITIVE, Utility.getResString(R.string.common_dialog_ok_button),
                (dialog, which) -> dialog.dismiss());
    }
}
