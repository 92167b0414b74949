/*
 * Checks the address typed into the shared edit page and asks the server to mail a verification
 * link to it. The edit page base supplies the text field, the navigation progress and the saved
 * value, which this class fills from the account's current e-mail. On success, the saved and
 * edited values both become the new address and the account is read again. A dialog then tells the
 * user to check the mailbox, and closing that dialog leaves the page. Only one request is held at
 * a time; it is cancelled when a new save starts or the page is destroyed.
 */
package com.android.bc.account.view;

import android.text.TextUtils;
import android.util.Patterns;

import com.android.bc.R;
import com.android.bc.URLRequest.account.IDCodeByEmailRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.account.bean.AccountBean;
import com.android.bc.component.BaseEditFragment;
import com.android.bc.util.Utility;

/**
 * Binds an e-mail address to the account: the server mails a verification link to the address,
 * and the address counts as bound once the user follows it.
 */
public class BindEmailFragment extends BaseEditFragment {
    private static final String TAG = "BindEmailFragment";

    /**
     * The longest text the edit field accepts, handed over through getMaxLength.
     */
    private static final int MAX_EMAIL_LENGTH = 254;

    /**
     * Held so that a second save can cancel a pending one, and so that removeCallbacksOnDestroy
     * can cancel it when the page goes.
     */
    private IDCodeByEmailRequest mRequest;

    @Override
    protected void onSave(String newContent) {
        String address = newContent == null ? "" : newContent.trim();
        // Empty or malformed input stops here, before any request is made and before the progress
        // indicator starts.
        if (TextUtils.isEmpty(address) || !Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
            showFailed(R.string.account_bind_email_invalid_address);
            return;
        }
        setNavProgress(true);
        // A second tap while a request is pending cancels that request, so only the answer for the
        // newest address is handled.
        if (mRequest != null) {
            mRequest.cancelTask();
        }
        mRequest = IDCodeByEmailRequest.getInstanceOfVerifyEmail(address, new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String json) {
                // The answer can arrive after the user has left; with no context there is nowhere
                // to show the dialog, so the answer is dropped.
                if (isDetached() || getContext() == null) {
                    return;
                }
                setNavProgress(false);
                // The address is now the saved one, so leaving asks nothing.
                mValidContent = address;
                mTempEditContent = address;
                // The account is read again so that later pages see its changed e-mail state.
                AccountManager.getInstance().refreshAccount(null);
                VerifySendEmailDialog dialog = new VerifySendEmailDialog(getContext(), address,
                        VerifySendEmailDialog.TYPE_VERIFY_EMAIL);
                // The page is left only when the dialog is dismissed, so the user first sees which
                // address the mail went to.
                dialog.setOnDismissListener(d -> BindEmailFragment.super.backToLastFragment());
                dialog.show();
            }

            @Override
            public void onReject(int code, String msg) {
                if (isDetached() || getContext() == null) {
                    return;
                }
                setNavProgress(false);
                // The server's message is shown when it has one; otherwise a generic send-failed
                // text is shown.
                if (TextUtils.isEmpty(msg)) {
                    showFailed(R.string.common_mailbox_send_mail_failed);
                } else {
                    showFailed(msg);
                }
            }
        });
        mRequest.sendRequestAsync();
    }

    /**
     * Nothing to fetch: the starting value comes from the account already in memory, through
     * getValidContentToFillIn.
     */
    @Override
    protected void callGetDataOnEnterPage() {
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.account_bind_email_page_title;
    }

    @Override
    protected String getEditHintStr() {
        return Utility.getResString(R.string.account_bind_email_placeholder);
    }

    @Override
    protected String getEditTitleStr() {
        return Utility.getResString(R.string.common_mailbox_mailbox_description);
    }

    @Override
    protected int getMaxLength() {
        return MAX_EMAIL_LENGTH;
    }

    @Override
    protected String getValidContentToFillIn() {
        // An account with no e-mail, or one whose address is null, fills the field with an empty
        // string.
        AccountBean.Email email = AccountManager.getInstance().getEmail();
        if (email == null || email.getAddress() == null) {
            return "";
        }
        return email.getAddress();
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        if (mRequest != null) {
            mRequest.cancelTask();
        }
    }
}
