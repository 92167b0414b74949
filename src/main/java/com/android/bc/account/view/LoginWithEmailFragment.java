/*
 * Runs the e-mail login screen: the form is pre-filled with the last saved user name, and the
 * login button checks both fields before calling doLogin. doLogin sends a password-token request;
 * a usable token is stored with the login type and user name, and then the hosting activity
 * finishes with RESULT_OK. A refused or unreadable reply stops the spinners and shows a toast. The
 * sign-up link opens a RegisterFragment with this fragment as its callback, so a finished sign-up
 * also ends in doLogin. The forgot-password link checks the e-mail format and then asks for a
 * reset mail.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.URLRequest.account.IDCodeByEmailRequest;
import com.android.bc.URLRequest.account.PasswordTokenRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.CommonEditText;
import com.android.bc.component.LoadingButton;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;
import com.google.gson.Gson;

/**
 * Logs in with e-mail and password, and leads to the e-mail sign-up, which logs in here once the
 * account is made. A refused login shows the app's login-failed message.
 */
public class LoginWithEmailFragment extends BCFragment implements RegisterFragment.RegisterCallback {
    private static final String TAG = "LoginWithEmailFragment";

    private CommonEditText mEdtAccount;
    private CommonEditText mEdtPassword;
    private LoadingButton mBtnLogin;
    /**
     * Tracks only the latest token request. doLogin cancels it before replacing it, and onDestroy
     * cancels it when the fragment is destroyed.
     */
    private PasswordTokenRequest mPasswordTokenRequest;
    /**
     * Set only when the sign-up link is tapped. Both login callbacks use it to stop the sign-up
     * screen's loading state, and it stays null if sign-up was never opened.
     */
    private RegisterFragment mRegisterFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_email_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BCNavigationBar nav = view.findViewById(R.id.nav);
        nav.setTitle(R.string.account_login_with_email_title);
        nav.hideRightTextView();
        nav.getRightButton().setVisibility(View.INVISIBLE);
        nav.setLeftClickListener(v -> onBackPressed());

        mEdtAccount = view.findViewById(R.id.login_edit_username);
        mEdtAccount.setHint(R.string.account_bind_email_placeholder);
        mEdtAccount.setEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEdtPassword = view.findViewById(R.id.login_edit_password);
        mEdtPassword.setHint(R.string.account_login_password_hint);
        mEdtPassword.setEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Reads the user name that onConfirm saves after a successful login, and falls back to the
        // given default when nothing is stored.
        String lastUserName = Utility.getShareFileData(GlobalApplication.getInstance(),
                GlobalApplication.SHARE_FILE_KEY_ACCOUNT_USER_NAME, "");
        mEdtAccount.setText(lastUserName);

        mBtnLogin = view.findViewById(R.id.btn_login);
        mBtnLogin.setText(Utility.getResString(R.string.account_center_account_login_button));
        mBtnLogin.setOnClickListener(v -> {
            hideSoftInput();
            // Only the account is trimmed, so leading or trailing spaces in the password are sent
            // as typed.
            String account = mEdtAccount.getText().toString().trim();
            String password = mEdtPassword.getText().toString();
            // Clears errors left from an earlier attempt. The account is checked first, so if both
            // fields are empty only the account error shows.
            mEdtAccount.hideError();
            mEdtPassword.hideError();
            if (TextUtils.isEmpty(account)) {
                mEdtAccount.showError(R.string.common_mailbox_can_not_be_blank);
                return;
            }
            if (TextUtils.isEmpty(password)) {
                mEdtPassword.showError(R.string.common_password_can_not_be_blank);
                return;
            }
            doLogin(account, password);
        });
        view.findViewById(R.id.tv_register).setOnClickListener(v -> {
            // Each tap builds a new RegisterFragment and overwrites the field. The callbacks then
            // act only on the most recently opened sign-up screen.
            mRegisterFragment = new RegisterFragment();
            mRegisterFragment.setCallback(this);
            goToSubFragment(mRegisterFragment);
        });
        view.findViewById(R.id.tv_forget_password).setOnClickListener(v -> sendResetPasswordMail());
    }

    @Override
    public boolean onBackPressed() {
        // Goes back one fragment and returns true, which marks the back press as handled.
        backToLastFragment();
        return true;
    }

    @Override
    public void onDestroy() {
        if (mPasswordTokenRequest != null) {
            mPasswordTokenRequest.cancelTask();
        }
        super.onDestroy();
    }

    /**
     * Also the end of a sign-up: RegisterFragment hands the new account's e-mail and password here.
     */
    @Override
    public void doLogin(String username, String password) {
        // Cancels any pending request, so two quick taps leave only one request tracked in the
        // field.
        if (mPasswordTokenRequest != null) {
            mPasswordTokenRequest.cancelTask();
        }
        mBtnLogin.showLoading();
        mPasswordTokenRequest = new PasswordTokenRequest(username, password, new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String json) {
                AccountManager.TokenBean tokenBean;
                try {
                    // Both a parse failure and a reply without an access token go through onReject
                    // with code -1. That code is not 13, so the user sees the generic login-failed
                    // toast.
                    tokenBean = new Gson().fromJson(json, AccountManager.TokenBean.class);
                } catch (Exception e) {
                    onReject(-1, "");
                    return;
                }
                if (tokenBean == null || TextUtils.isEmpty(tokenBean.access_token)) {
                    onReject(-1, "");
                    return;
                }
                AccountManager.getInstance().setToken(tokenBean);
                AccountManager.getInstance().setType(AccountManager.LOGIN_TYPE_EMAIL);
                // Kept for logging in again after a password change.
                Utility.setShareFileData(GlobalApplication.getInstance(),
                        GlobalApplication.SHARE_FILE_KEY_ACCOUNT_USER_NAME, username.trim());
                AccountManager.getInstance().refreshAccount(null);
                // A sign-up that led here has its loading state stopped before the activity
                // closes.
                if (mRegisterFragment != null) {
                    mRegisterFragment.stopLoading();
                }
                // getActivity() is null once the fragment is detached. Without this check the
                // token is still stored, but the activity is not finished.
                if (getActivity() != null && !isDetached()) {
                    getActivity().setResult(android.app.Activity.RESULT_OK);
                    getActivity().finish();
                }
            }

            @Override
            public void onReject(int code, String msg) {
                Log.d(TAG, "login refused: " + code + " " + msg);
                // The log line above always runs, but the UI work is skipped once the view is
                // gone.
                if (isDetached() || getView() == null) {
                    return;
                }
                mBtnLogin.stopLoading();
                if (mRegisterFragment != null && mRegisterFragment.isAdded()) {
                    mRegisterFragment.stopLoading();
                }
                // The app's own messages, as the phone login shows them.
                if (code == 13) {
                    Utility.showToast(R.string.common_try_too_much);
                } else {
                    Utility.showToast(R.string.account_center_account_login_failed);
                }
            }
        });
        mPasswordTokenRequest.sendRequestAsync();
    }

    private void sendResetPasswordMail() {
        String account = mEdtAccount.getText().toString().trim();
        // Uses a format check, not an empty check, so an empty field also shows the format error
        // and no request is sent.
        if (!Utility.isEmailAddress(account)) {
            mEdtAccount.showError(R.string.common_mailbox_error_format);
            return;
        }
        IDCodeByEmailRequest.getInstanceOfGetBackPassword(account, new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String json) {
                // The confirmation dialog needs a live context, so it is shown only while the
                // fragment is still attached.
                if (getContext() != null && !isDetached()) {
                    new VerifySendEmailDialog(getContext(), account,
                            VerifySendEmailDialog.TYPE_MODIFY_PASSWORD).show();
                }
            }

            @Override
            public void onReject(int code, String msg) {
                if (isDetached()) {
                    return;
                }
                // Code 20480 shows the account-not-found message, and any other code shows the
                // send-failed message.
                Utility.showToast(code == 20480 ? R.string.common_account_account_not_exist
                        : R.string.common_mailbox_send_mail_failed);
            }
        }).sendRequestAsync();
    }
}
