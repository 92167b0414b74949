/*
 * Lets the signed-in user change the account password by checking three password fields and then
 * chaining three async requests. Tapping the navigation bar's right text validates the fields
 * locally, then sends the old password to get back a user id and a code. On success that id, code
 * and the new password go into a change request. When that succeeds the account is logged out, a
 * fresh token is fetched with the saved user name and the new password, the token is stored, and
 * the fragment pops. The first two requests are kept in fields so that hiding the fragment can
 * cancel them.
 */
package com.android.bc.account.view;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.URLRequest.account.ChangePasswordRequest;
import com.android.bc.URLRequest.account.IDCodeByPasswordRequest;
import com.android.bc.URLRequest.account.PasswordTokenRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.CommonEditText;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAccountPwdFragment extends BCFragment {
    private static final String TAG = "ChangeAccountPwdFragment";
    private CommonEditText mEdtOldPassword;
    CommonEditText mEdtNewPassword;
    private CommonEditText mEdtConfirmPassword;
    BCNavigationBar mNavigation;
    /**
     * Kept as a field, like changePasswordRequest below, so onFragmentInVisible can cancel an
     * in-flight request.
     */
    private IDCodeByPasswordRequest idCodeByPasswordRequest;
    ChangePasswordRequest changePasswordRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_account_pwd_fragment, container, false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEdtOldPassword = (CommonEditText) view.findViewById(R.id.edt_old_pwd);
        mEdtNewPassword = (CommonEditText) view.findViewById(R.id.edt_new_pwd);
        mEdtConfirmPassword = (CommonEditText) view.findViewById(R.id.edt_new_pwd_confirm);
        // Masks all three fields as password text.
        mEdtOldPassword.setEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEdtNewPassword.setEditInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEdtConfirmPassword.setEditInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mNavigation = (BCNavigationBar) view.findViewById(R.id.nav_change_pwd);
        initNav();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // getActivity() returns null once the fragment is detached, so the status bar is only
        // adjusted while it is attached.
        if (getActivity() != null) {
            ImmersiveEffectUtil.adaptStatusLight(getActivity().getWindow(), true);
        }
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // Cancels whichever of the first two requests has been created; the token request is a
        // local variable and is not cancelled here.
        if (idCodeByPasswordRequest != null) {
            idCodeByPasswordRequest.cancelTask();
        }
        if (changePasswordRequest != null) {
            changePasswordRequest.cancelTask();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Hides the keyboard before popping, so the next fragment does not open with it showing.
        hideSoftInput();
        backToLastFragment();
        return true;
    }

    private void initNav() {
        mNavigation.setTitle(Utility.getResString(R.string.common_changePassword));
        mNavigation.showEditPageBarMode();
        // The left button goes through onBackPressed so it also hides the keyboard.
        mNavigation.setLeftClickListener(view -> onBackPressed());
        mNavigation.getRightTextView().setOnClickListener(view -> {
            // Clears errors left from an earlier attempt before the checks run again.
            mEdtConfirmPassword.hideError();
            mEdtOldPassword.hideError();
            mEdtNewPassword.hideError();
            // The checks run in a fixed order and stop at the first failure: confirm mismatch,
            // same as old, blank, then too short; with old "abc" and new and confirm both "", the
            // blank error shows, but if old is also "" the same-as-old error shows instead.
            if (!mEdtConfirmPassword.getText().toString().equals(mEdtNewPassword.getText().toString())) {
                mEdtConfirmPassword.showError(R.string.common_password_not_match);
                return;
            }

            if (mEdtNewPassword.getText().toString().equals(mEdtOldPassword.getText().toString())) {
                mEdtNewPassword.showError(R.string.sidebar_account_modify_password_page_can_not_be_same);
                return;
            }

            if (TextUtils.isEmpty(mEdtNewPassword.getText().toString())) {
                mEdtNewPassword.showError(R.string.common_password_can_not_be_blank);
                return;
            }

            // The length is counted in UTF-16 chars, so "1234567" (7) is rejected and "12345678"
            // (8) passes.
            if (mEdtNewPassword.getText().toString().length() < 8) {
                mEdtNewPassword.showError(R.string.common_password_not_less_than_8_letters);
                return;
            }

            // First step: the old password is sent with ACTION_PASSWORD, and the reply carries the
            // id and code the change request needs.
            idCodeByPasswordRequest = new IDCodeByPasswordRequest(IDCodeByPasswordRequest.ACTION_PASSWORD,
                    mEdtOldPassword.getText().toString(),
                    new BaseRequest.Delegate() {
                        @Override
                        public void onConfirm(String response) {
                            // A reply that arrives after the fragment has left the resumed and
                            // visible state is dropped, so no change request is made.
                            if(isResumed() && isVisible()) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    // getLong throws JSONException if "id" is missing or not
                                    // numeric, which is handled by the catch below.
                                    long userId = object.getLong("id");
                                    String code = (String) object.get("code");
                                    // The numeric id is turned into a string by concatenation, so
                                    // 42 becomes "42".
                                    changePasswordRequest = new ChangePasswordRequest("" + userId,
                                            code,
                                            mEdtNewPassword.getText().toString(),
                                            new BaseRequest.Delegate() {
                                                @Override
                                                public void onConfirm(String s) {
                                                    // Skips all UI work once the fragment is detached.
                                                    if(isDetached()){
                                                        return;
                                                    }
                                                    mNavigation.stopProgress();
                                                    // The user name comes from the saved shared-file
                                                    // data, because the token request must log in again
                                                    // with the new credentials.
                                                    String userName = Utility.getShareFileData(GlobalApplication.getInstance(),
                                                            "SHARE_FILE_KEY_ACCOUNT_USER_NAME", "");

                                                    String pwd = mEdtNewPassword.getText().toString();
                                                    // Logging out before asking for a token ends the old
                                                    // session; the new token then replaces it.
                                                    AccountManager.getInstance().logout();
                                                    //这里重新去获取下token
                                                    PasswordTokenRequest passwordTokenRequest = new PasswordTokenRequest(userName, pwd,
                                                            new BaseRequest.Delegate() {
                                                                @Override
                                                                public void onConfirm(String s) {
                                                                    // Gson maps the token response onto TokenBean, which
                                                                    // AccountManager then keeps as the current token.
                                                                    AccountManager.TokenBean token = new Gson().fromJson(s, AccountManager.TokenBean.class);
                                                                    AccountManager.getInstance().setToken(token);
                                                                    Utility.showToast(R.string.common_password_change_password_succeed);
                                                                    // Goes back through onBackPressed, which also hides
                                                                    // the keyboard.
                                                                    onBackPressed();
                                                                }

                                                                @Override
                                                                public void onReject(int errorCode, String error) {
                                                                    // A token failure is only logged; the password has
                                                                    // already been changed by this point.
                                                                    Log.d(TAG, "PasswordTokenRequest onReject code:" + errorCode + " msg:" + error);
                                                                }
                                                            });
                                                    passwordTokenRequest.sendRequestAsync();
                                                }

                                                @Override
                                                public void onReject(int errorCode, String error) {
                                                    if(isDetached()){
                                                        return;
                                                    }
                                                    // On a failed change the progress stops and a
                                                    // generic failure toast shows; the fields keep their
                                                    // text so the user can retry.
                                                    Log.d(TAG, "changePasswordRequest onReject code:" + errorCode + " msg:" + error);
                                                    mNavigation.stopProgress();
                                                    Utility.showToast(R.string.remote_config_modify_password_page_modifying_password_failed);
                                                }
                                            });
                                    changePasswordRequest.sendRequestAsync();
                                } catch (JSONException exception) {
                                    // A malformed reply stops the progress without any message to
                                    // the user.
                                    exception.printStackTrace();
                                    mNavigation.stopProgress();
                                }
                            }
                        }

                        @Override
                        public void onReject(int errorCode, String error) {
                            if(isDetached()){
                                return;
                            }
                            Log.d(TAG, "idCodeByPasswordRequest onReject code:" + errorCode + " msg:" + error);
                            mNavigation.stopProgress();
                            // Progress is stopped before the error code picks which message to
                            // show.
                            setErrorCode(errorCode);
                        }
                    });
            // The request is sent first and then the progress indicator starts; the callbacks
            // arrive asynchronously, later.
            idCodeByPasswordRequest.sendRequestAsync();
            mNavigation.showProgress();
        });
    }

    /**
     * Codes 13 and 8211 both show the too-many-tries toast, and 8200 marks the old-password field
     * as wrong; any other code shows nothing beyond the stopped progress.
     */
    final void setErrorCode(int errorCode) {
        switch (errorCode) {
            case 13:
            case 8211:
                Utility.showToast(R.string.common_try_too_much);
                break;
            case 8200:
                mEdtOldPassword.showError(R.string.sidebar_account_modify_password_page_old_password_error);
                break;
            default:
                break;
        }
    }
}
