/*
 * Drives a phone-number screen in two modes chosen from the fragment arguments: logging in with an
 * SMS code, and changing the account's phone number. In login mode the user requests a code for
 * the typed number, and the reply is kept as the current verification. The login button then posts
 * the number, the code and the verification id to get a token, stores it and closes the activity.
 * In change mode a code first goes to the stored current number; once the server accepts it, the
 * state moves to SCENE_VERIFY_TEL. The new number is then registered with a PUT that reuses the
 * old id and code, a code is sent to the new number, and a final POST confirms it. mStatus picks
 * which request the button sends, mLastPhoneVerify and mLastVerifyCode carry verification data
 * between requests, and a 60-second countdown tracked by mIsTicking gates the get-code link.
 */
package com.android.bc.account;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.URLRequest.base.PostFormRequest;
import com.android.bc.URLRequest.base.PostJsonRequest;
import com.android.bc.URLRequest.base.PutJsonRequest;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.PhoneEditText;
import com.android.bc.deviceList.GetPhoneVerifyHelpFragment;
import com.android.bc.info.ProductRelatedInfo;
import com.android.bc.util.Utility;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the get-code link, the clear button and the help link share
 * one onClick; the login button, the "not now" button and the privacy checkbox use their own
 * lambdas.
 */
public class LoginWithTelNumberFragment extends BCFragment implements View.OnClickListener {
    /**
     * Argument key under which initView hands the current scene to the help fragment.
     */
    public static final String KEY_LOGIN_STATUS = "ket_login_status";
    /**
     * The three scene values serve both as the state kept in mStatus and as the "sence" value sent
     * with each code request; SCENE_VERIFY_TEL is only entered after doModify succeeds.
     */
    public static final String SCENE_LOGIN = "account_service.login";
    public static final String SCENE_VERIFY_TEL = "account_service.verify_mobile_phone";
    public static final String SCENE_MODIFY_TEL = "account_service.modify_mobile_phone";
    private static final String TAG = "LoginWithTelNumberFragment";

    private TextView mTvTitle;
    private TextView mTvContent;
    private MyCountDownTimer countDownTimer;
    /**
     * Current step: SCENE_LOGIN by default, SCENE_MODIFY_TEL when opened with SET_NEW_PHONE, then
     * SCENE_VERIFY_TEL once the old number has been verified.
     */
    private String mStatus;
    private PhoneEditText edtPhone;
    private EditText edtVerify;
    private TextView tvSmsCode;
    private BCLoadButton btnLogin;
    private View smsDividerLine;
    private View phoneNumberDividerLine;
    private TextView tvSmsTipsError;
    private TextView tvPhoneTipsError;
    private View editPhoneDelete;
    private TextView tvHelp;
    private GetPhoneVerifyHelpFragment helpFragment;
    private PhoneEditText editModifyPhoneNumber;
    /**
     * Current account number, shown masked in change mode and used as the send-code target while
     * mStatus is SCENE_MODIFY_TEL.
     */
    private String realPhoneNumber;
    private TextView notNowButton;
    private LinearLayout privacyLayout;
    private ImageView checkPrivacy;
    private TextView privacyText;
    /**
     * Parsed reply of the latest successful send-code request. Its id fills every X-Verify-ID
     * header, and the login button refuses to send anything while it is still null.
     */
    private PhoneVerify mLastPhoneVerify;
    /**
     * New number that realModify last registered; onSendVerifyClick compares the typed number with
     * it to choose between registering the number and simply sending a code.
     */
    private String telNumberModified;
    /**
     * True while the countdown runs, so the phone listener does not re-enable the get-code link
     * mid-countdown.
     */
    private boolean mIsTicking;
    /**
     * Code typed for the old number, saved while doModify builds its headers so realModify can
     * send it again after the code field has been cleared.
     */
    private String mLastVerifyCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_tel_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        // Login is the default when no arguments are given or SET_NEW_PHONE is false.
        mStatus = SCENE_LOGIN;
        // 这里需要区分登录页面，还是要设置新号码页面。
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getBoolean("SET_NEW_PHONE")) {
                mStatus = SCENE_MODIFY_TEL;
            }
        }

        // Views must be bound before initListener attaches listeners to them.
        initView(view);
        initListener();
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown so onTick cannot update tvSmsCode after the view is gone; onFinish
        // is not called here, so mIsTicking is cleared by hand.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            mIsTicking = false;
        }
        super.onDestroyView();
    }

    private void initView(View view) {
        mTvTitle = view.findViewById(R.id.tv_title);
        mTvContent = view.findViewById(R.id.tv_content);
        edtPhone = view.findViewById(R.id.edt_phone);
        edtVerify = view.findViewById(R.id.edt_verify);
        tvSmsCode = view.findViewById(R.id.tv_sms_code);
        notNowButton = view.findViewById(R.id.not_now_button);
        privacyLayout = view.findViewById(R.id.privacy_layout);
        checkPrivacy = view.findViewById(R.id.im_check_agree);
        privacyText = view.findViewById(R.id.agree_privacy);

        // Change mode replaces the editable phone field with a read-only, masked copy of the
        // current number.
        if (SCENE_MODIFY_TEL.equals(mStatus)) {
            mTvTitle.setText(R.string.sidebar_account_page_verify_account);
            mTvContent.setText(R.string.sidebar_account_page_send_sms_to_verify_old_mobilephone);
            // Keeps the 11 characters from index 3 through 13. getNumber must return at least 14
            // characters, otherwise substring throws StringIndexOutOfBoundsException.
            realPhoneNumber = AccountManager.getInstance().getNumber().substring(3, 14);
            editModifyPhoneNumber = view.findViewById(R.id.edit_modify_phone);
            setCurrentPhoneNumber(realPhoneNumber);
        }
        // The help fragment learns the scene through KEY_LOGIN_STATUS; it is opened from the
        // navigation bar in change mode and from tvHelp in login mode.
        helpFragment = new GetPhoneVerifyHelpFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_LOGIN_STATUS, mStatus);
        helpFragment.setArguments(bundle);
        BCNavigationBar navigationBar = view.findViewById(R.id.nav);
        String title = Utility.getResString(R.string.cloud_account_center_login_title);
        // The login title resource holds a format placeholder that is filled with the brand name.
        title = String.format(title, "Reolink");
        String tips = Utility.getResString(R.string.cloud_account_center_login_mobilephone_description);
        // Login mode hides the navigation bar and keeps the get-code link disabled until the phone
        // listener sees a valid number.
        if (SCENE_LOGIN.equals(mStatus)) {
            // 登录界面
            navigationBar.setVisibility(View.GONE);
            mTvTitle.setText(title);
            mTvContent.setText(tips);
            tvSmsCode.setClickable(false);

            setPrivacyLayout();
        } else {
            // In change mode both the help text and the back arrow live in the navigation bar, and
            // the back arrow goes through onBackPressed.
            navigationBar.showRightTextView(getResources().getString(R.string.common_view_help), v -> goToSubFragment(helpFragment));
            navigationBar.setLeftClickListener(v -> onBackPressed());
            navigationBar.setTitle(R.string.sidebar_account_page_set_new_mobilphone);
            notNowButton.setVisibility(View.GONE);
            privacyLayout.setVisibility(View.GONE);

        }

        phoneNumberDividerLine = view.findViewById(R.id.phone_number_divider);
        smsDividerLine = view.findViewById(R.id.sms_code_divider);
        tvPhoneTipsError = view.findViewById(R.id.tv_error_phone_tips);
        tvSmsTipsError = view.findViewById(R.id.tv_error_sms_tips);
        editPhoneDelete = view.findViewById(R.id.edit_phone_delete);

        btnLogin = view.findViewById(R.id.btn_login);
        // The same button reads "login" in login mode and "next" in the change steps; the click
        // handler decides what it does.
        btnLogin.setText(SCENE_LOGIN.equals(mStatus) ? R.string.account_center_account_login_button : R.string.common_Next);
        tvHelp = view.findViewById(R.id.tv_help);
        tvHelp.setVisibility(SCENE_LOGIN.equals(mStatus) ? View.VISIBLE : View.GONE);
    }


    private void initListener() {
        tvSmsCode.setOnClickListener(this);
        editPhoneDelete.setOnClickListener(this);
        tvHelp.setOnClickListener(this);
        btnLogin.setOnClickListener(v -> {
            // Every action needs an id from a code request, so this guard stops the button before
            // any request is built.
            if (mLastPhoneVerify == null) {
                showSmsCodeError(Utility.getResString(R.string.cloud_account_never_get_sms_error_tip), -1);
                return;
            }
            // The step is read when the button is clicked, so after doModify moves mStatus to
            // SCENE_VERIFY_TEL the next press calls doVerify.
            if (SCENE_LOGIN.equals(mStatus)) {
                doLogin();
            } else if (SCENE_MODIFY_TEL.equals(mStatus)) {
                doModify();
            } else if (SCENE_VERIFY_TEL.equals(mStatus)) {
                doVerify();
            }

            hideKeyboard();
        });

        // Runs on each phone edit: it clears both error lines and recolors the get-code link.
        edtPhone.setOnPhoneEditTextChangeListener((number, isNumberValid) -> {
            setIvClearVisibility(number);
            hideSmsTipsError();
            hidePhoneTipsError();

            // The link becomes active only when the number is valid, the view is enabled and no
            // countdown is running. For example, a valid number typed at 30 s left stays grey
            // until onFinish.
            if (isNumberValid && tvSmsCode.isEnabled() && !mIsTicking) {
                tvSmsCode.setTextColor(getResources().getColor(R.color.common_blue_text));
                tvSmsCode.setClickable(true);
            } else {
                tvSmsCode.setTextColor(getResources().getColor(R.color.text_color_title));
                tvSmsCode.setClickable(false);
            }

        });
        edtVerify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the code removes an earlier code error.
                hideSmsTipsError();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        notNowButton.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });

        // The selected state of this image acts as the consent checkbox that doLogin checks.
        checkPrivacy.setOnClickListener(v -> {
            checkPrivacy.setSelected(!checkPrivacy.isSelected());
        });
    }

    private void setPrivacyLayout() {
        String textPrivacy = Utility.getResString(R.string.help_config_page_privacy_policy_item_label);
        String textTerms = Utility.getResString(R.string.help_config_page_terms_item_label);

        String privacy = String.format(Utility.getResString(R.string.account_center_account_sigin_privacy_policy_and_terms),
                textTerms, textPrivacy);
        // The leading "*" is colored red and shifts every other character by one, which is why
        // both link spans below add 1 to their indexOf offsets.
        SpannableStringBuilder spannableString = new SpannableStringBuilder("*" + privacy);
        spannableString.setSpan(new ForegroundColorSpan(Utility.getResColor(R.color.common_red_text)), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // The span covers the first occurrence of the privacy label. For example, if privacy =
        // "Agree Terms and Privacy", the label sits at index 16 of privacy and the span covers 17
        // to 24 in the builder. Both labels must appear in the formatted string for the links to
        // land on them.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.gotoWebViewActivity(ProductRelatedInfo.GetPolicyURL(), Utility.getResString(R.string.help_config_page_privacy_policy_item_label));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Utility.getResColor(R.color.preview_selected));
                ds.setUnderlineText(false);
            }
        }, privacy.indexOf(textPrivacy) + 1, privacy.indexOf(textPrivacy) + textPrivacy.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // Same construction as the privacy link, but it covers the terms label and opens the terms
        // page.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.gotoWebViewActivity(ProductRelatedInfo.GetTermsURL(), Utility.getResString(R.string.help_config_page_terms_item_label));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Utility.getResColor(R.color.preview_selected));
                ds.setUnderlineText(false);
            }
        }, privacy.indexOf(textTerms) + 1, privacy.indexOf(textTerms) + textTerms.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        privacyText.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Masks the middle four digits. For example, "13812345678" becomes "138****5678". A non-empty
     * number shorter than 7 characters would make substring throw.
     */
    private void setCurrentPhoneNumber(String number) {
        String split = number;
        if (!TextUtils.isEmpty(number)) {
            // 中间四位用 * 遮挡
            split = number.substring(0, 3) + "****" + number.substring(7);
        }
        // setFilters replaces any filters the view had with one that returns null. For
        // InputFilter, null keeps the change as is, so the "*" characters pass unaltered.
        editModifyPhoneNumber.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> null});
        editModifyPhoneNumber.setText(split);
        editModifyPhoneNumber.setEnabled(false);
        edtPhone.setVisibility(View.GONE);
        editModifyPhoneNumber.setVisibility(View.VISIBLE);
        // The number is already known here, so the get-code link is enabled right away instead of
        // waiting for phone input.
        tvSmsCode.setClickable(true);
        tvSmsCode.setTextColor(getResources().getColor(R.color.common_blue_text));
    }


    /**
     * 重置验证码输入框下面的横线
     */
    private void hideSmsTipsError() {
        smsDividerLine.setBackgroundColor(getResources().getColor(R.color.divider));
        // INVISIBLE rather than GONE keeps the tip's space, so the layout does not jump when an
        // error appears.
        tvSmsTipsError.setVisibility(View.INVISIBLE);
    }

    /**
     * 重置手机号输入框下面的横线
     */
    private void hidePhoneTipsError() {
        phoneNumberDividerLine.setBackgroundColor(getResources().getColor(R.color.divider));
        tvPhoneTipsError.setVisibility(View.INVISIBLE);
    }

    private void showPhoneTipsError(String errorMsg) {
        phoneNumberDividerLine.setBackgroundColor(getResources().getColor(R.color.common_red_text));
        tvPhoneTipsError.setText(errorMsg);
        tvPhoneTipsError.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the code divider red and shows the message under the code field.
     */
    private void showSmsCodeError(String errorMsg, int requestCode) {
        smsDividerLine.setBackgroundColor(getResources().getColor(R.color.common_red_text));
        tvSmsTipsError.setText(errorMsg);
        tvSmsTipsError.setVisibility(View.VISIBLE);
    }


    /**
     * The navigation bar's back arrow also routes here, and both paths return to the previous
     * fragment.
     */
    @Override
    public boolean onBackPressed() {
        Log.d(TAG, "onBackPressed, PRESS BACK");
        backToLastFragment();
        return true;
    }

    /**
     * Final change step: POSTs the new number together with the id and code from the send-code
     * request made for that number, using the token headers.
     */
    private void doVerify() {
        btnLogin.showLoading();
        new PostJsonRequest() {
            @Override
            protected String getUrl() {
                return URL_TEL_NUMBER_VERIFY;
            }

            @Override
            protected Delegate getDelegate() {
                return new Delegate() {
                    @Override
                    public void onConfirm(String rsp) {
                        Log.d(TAG, "doVerify onConfirm");
                        // Leaves the button in its loading state, since the fragment is closed
                        // right after.
                        Utility.showToast("修改手机成功");
                        backToLastFragment();
                    }

                    @Override
                    public void onReject(int rspCode, String rspMessage) {
                        Log.d(TAG, "doVerify onReject code:" + rspCode);
                        btnLogin.stopLoading();
                        // 8201, 98306 and 98307 all show the invalid-code message, 13 shows the
                        // too-many-attempts message, and 20482 and 20480 show account messages
                        // under the phone field; any other code only stops the loading state.
                        if (rspCode == 8201 || 98306 == rspCode || 98307 == rspCode) {
                            showSmsCodeError(Utility.getResString(R.string.cloud_acocunt_center_sms_code_invalid), rspCode);
                        } else if (rspCode == 13) {
                            showSmsCodeError(Utility.getResString(R.string.common_try_too_much), rspCode);
                        } else if (20482 == rspCode) {
                            showPhoneTipsError(Utility.getResString(R.string.common_account_already_exists));
                        } else if (20480 == rspCode) {
                            showPhoneTipsError(Utility.getResString(R.string.common_account_account_not_exist));
                        }
                    }
                };
            }

            @Override
            protected String getJson() {
                String tel = edtPhone.getPhoneText();
                JSONObject jsonObject = new JSONObject();
                try {
                    // The server expects the number prefixed with "86-".
                    jsonObject.put("mobileNo", "86-" + tel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject.toString();
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                // Unlike doModify and doLogin, this request starts from getHeaderWithToken and
                // adds the verification headers to it.
                Map<String, String> headers = getHeaderWithToken();

                String verifyCode = edtVerify.getText().toString();
                mLastVerifyCode = verifyCode;
                headers.put("X-Verify-ID", mLastPhoneVerify.id);
                headers.put("X-Verify-Code", verifyCode);
                return headers;
            }
        }.sendRequestAsync();
    }

    /**
     * Checks the code sent to the old number with a GET that carries client_id and the
     * verification headers. On success the screen switches to entering a new number.
     */
    private void doModify() {
        btnLogin.showLoading();
        new GetRequest() {

            @Override
            protected String getUrl() {
                return URL_TEL_NUMBER_MODIFY;
            }

            @Override
            protected Delegate getDelegate() {
                return new Delegate() {
                    @Override
                    public void onConfirm(String rsp) {
                        Log.d(TAG, "doModify onConfirm");
                        // From now on the button calls doVerify and the get-code link calls
                        // onSendVerifyClick with SCENE_VERIFY_TEL.
                        mStatus = SCENE_VERIFY_TEL;
                        // cancel does not call onFinish, so it is called directly to reset the
                        // get-code label and its clickability at once.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer.onFinish();
                        }
                        mTvTitle.setText(R.string.sidebar_account_page_set_new_mobilphone);
                        mTvContent.setText(R.string.sidebar_account_page_modify_mobilephone_tip);
                        edtPhone.setText("");
                        edtVerify.setText("");
                        btnLogin.stopLoading();
                        // Hides the masked old number and brings back the editable phone field,
                        // which was just cleared for the new number.
                        editModifyPhoneNumber.setVisibility(View.GONE);
                        edtPhone.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onReject(int rspCode, String rspMessage) {
                        Log.d(TAG, "doModify onReject code:" + rspCode);
                        btnLogin.stopLoading();
                        // 8201、98306、98307 都提示验证码无效
                        if (rspCode == 8201 || 98306 == rspCode || 98307 == rspCode) {
                            showSmsCodeError(Utility.getResString(R.string.cloud_acocunt_center_sms_code_invalid), rspCode);
                        } else if (rspCode == 13) {
                            showSmsCodeError(Utility.getResString(R.string.common_try_too_much), rspCode);
                        }
                    }
                };
            }

            @Override
            protected Map<String, String> getParamsMap() {
                Map<String, String> params = new HashMap<>();
                params.put("client_id", Utility.getResString(R.string.bc_client_id));
                return params;
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                Map<String, String> headers = new HashMap<>();

                String verifyCode = edtVerify.getText().toString();
                // Saved because the next step, realModify, must send this same code with the same
                // verification id.
                mLastVerifyCode = verifyCode;
                headers.put("X-Verify-ID", mLastPhoneVerify.id);
                headers.put("X-Verify-Code", verifyCode);
                return headers;
            }
        }.sendRequestAsync();
    }

    /**
     * Registers the new number with a PUT that reuses the old number's verification id and
     * mLastVerifyCode. It runs before any code is sent to the new number, so mLastPhoneVerify
     * still holds the old-number reply.
     */
    private void realModify() {
        new PutJsonRequest() {

            @Override
            protected String getUrl() {
                return URL_ACCOUNT_API + "/users/@me/mobile-phone/";
            }

            @Override
            protected Delegate getDelegate() {
                return new Delegate() {
                    @Override
                    public void onConfirm(String rsp) {
                        Log.d(TAG, "realModify onConfirm");
                        // Records the registered number, so the nested onSendVerifyClick call
                        // finds it equal to the typed number and sends a code instead of looping
                        // back here.
                        telNumberModified = edtPhone.getPhoneText();
                        onSendVerifyClick(SCENE_VERIFY_TEL);
                    }

                    @Override
                    public void onReject(int rspCode, String rspMessage) {
                        Log.d(TAG, "realModify onReject code:" + rspCode);
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer.onFinish();
                        }
                        // 8201 leads to a dialog that returns to the previous fragment for a fresh
                        // check of the old number. 13, 20482 and 20480 show inline errors, and
                        // anything else shows a send-failed toast.
                        if (rspCode == 8201) {
                            showResetPhoneDialog();
                        } else if (rspCode == 13) {
                            showSmsCodeError(Utility.getResString(R.string.common_try_too_much), rspCode);
                        } else if (20482 == rspCode) {
                            showPhoneTipsError(Utility.getResString(R.string.common_account_already_exists));
                        } else if (20480 == rspCode) {
                            showPhoneTipsError(Utility.getResString(R.string.common_account_account_not_exist));
                        } else {
                            Utility.showToast(Utility.getResString(R.string.account_center_page_send_sms_failed));
                        }
                    }
                };
            }

            @Override
            protected String getJson() {
                String tel = edtPhone.getPhoneText();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("mobileNo", "86-" + tel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject.toString();
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                Map<String, String> headers = getHeaderWithToken();
                headers.put("X-Verify-ID", mLastPhoneVerify.id);
                // mLastVerifyCode is set only by doModify or doVerify, so this relies on doModify
                // having run first.
                headers.put("X-Verify-Code", mLastVerifyCode);
                return headers;
            }
        }.sendRequestAsync();
    }

    /**
     * Checks for an empty number, an empty code and missing consent (only when the privacy block
     * is shown), then posts a form login. The button shows loading only after every check passes.
     */
    private void doLogin() {
        String tel = edtPhone.getPhoneText();
        if (tel.isEmpty()) {
            Utility.showToast("手机号不能为空");
            return;
        }
        String verifyCode = edtVerify.getText().toString();
        if (verifyCode.isEmpty()) {
            Utility.showToast("验证码不能为空");
            return;
        }

        if (privacyLayout.getVisibility() == View.VISIBLE) {
            //这里需要判断勾选
            if (!checkPrivacy.isSelected()) {
                Utility.showToast("请勾选服务与条款和隐私政策");
                return;
            }
        }

        btnLogin.showLoading();

        // 登录
        new PostFormRequest() {
            @Override
            protected String getUrl() {
                return URL_TEL_NUMBER_LOGIN;
            }

            @Override
            protected Delegate getDelegate() {
                return new Delegate() {
                    @Override
                    public void onConfirm(String rsp) {
                        Log.d(TAG, "doLogin onConfirm");
                        // The reply body is parsed with Gson into the token bean and stored before
                        // the activity is closed.
                        AccountManager.TokenBean tokenBean = new Gson().fromJson(rsp, AccountManager.TokenBean.class);
                        AccountManager.getInstance().setToken(tokenBean);

                        // The reply arrives asynchronously, so the fragment may already be
                        // detached; finishing and refreshing happen only while it is still
                        // attached.
                        if (getActivity() != null && !isDetached()) {
                            refreshAccount();
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onReject(int rspCode, String rspMessage) {
                        Log.d(TAG, "doLogin onReject code:" + rspCode);
                        btnLogin.stopLoading();
                        // 8201 shows the invalid-code message, 13 shows the too-many-attempts
                        // message, and any other code shows a generic login-failed toast.
                        if (rspCode == 8201) {
                            showSmsCodeError(Utility.getResString(R.string.cloud_acocunt_center_sms_code_invalid),rspCode);
                        } else if (rspCode==13){
                            showSmsCodeError(Utility.getResString(R.string.common_try_too_much),rspCode);
                        }else {
                            Utility.showToast(R.string.account_center_account_login_failed);
                        }

                    }
                };
            }

            @Override
            protected Map<String, String> getParamsMap() {
                Map<String, String> params = new HashMap<>();
                params.put("client_id", Utility.getResString(R.string.bc_client_id));
                // The username has the same "86-" prefix as the other requests.
                params.put("grant_type", "rotp");
                params.put("username", "86-" + edtPhone.getPhoneText());
                return params;
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                Map<String, String> headers = new HashMap<>();

                String code = edtVerify.getText().toString();
                headers.put("X-Verify-ID", mLastPhoneVerify.id);
                // The code is read when the headers are built, not when the button was pressed.
                headers.put("X-Verify-Code", code);
                return headers;
            }

        }.sendRequestAsync();

    }

    /**
     * Fire-and-forget refresh of the account data after login; both outcomes are only logged.
     */
    private void refreshAccount() {
        AccountManager.getInstance().refreshAccount(new AccountManager.RefreshAccountDelegate() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "刷新账号信息成功");
            }

            @Override
            public void onFail() {
                Log.e(TAG, "刷新账号信息失败");
            }
        });
    }

    private void setIvClearVisibility(String input) {
        // INVISIBLE keeps the clear button's space when the number is empty.
        editPhoneDelete.setVisibility(input.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Every click handled here also hides the soft keyboard.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.edit_phone_delete) {
            edtPhone.setText("");
        } else if (v.getId() == R.id.tv_sms_code) {
            onSendVerifyClick(mStatus);
        } else if (v.getId() == R.id.tv_help) {
            goToSubFragment(helpFragment);
        }
        hideKeyboard();
    }

    /**
     * Starts the countdown first and then sends a code request for the given scene. In
     * SCENE_VERIFY_TEL it first registers the new number through realModify when the typed number
     * differs from telNumberModified.
     */
    private void onSendVerifyClick(String scene) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // 60 000 ms with a 1 000 ms step gives about one tick per second. Any earlier timer is
        // cancelled first, so only one countdown updates the label.
        countDownTimer = new MyCountDownTimer(60 * 1000, 1 * 1000);
        countDownTimer.start();
        tvSmsCode.setTextColor(Utility.getResColor(R.color.text_hint2));
        // telNumberModified starts out null, so the first get-code press after doModify always
        // takes this branch. realModify's success then calls back here with an equal number.
        if (SCENE_VERIFY_TEL.equals(scene) && !edtPhone.getPhoneText().equals(telNumberModified)) {
            if (mLastPhoneVerify == null) {
                showSmsCodeError(Utility.getResString(R.string.cloud_account_never_get_sms_error_tip), -1);
                return;
            }
            realModify();
            return;
        }
        new PostJsonRequest() {
            @Override
            protected String getUrl() {
                return URL_TEL_NUMBER_SEND_VERIFY_CODE;
            }

            @Override
            protected Delegate getDelegate() {
                return new Delegate() {
                    @Override
                    public void onConfirm(String rsp) {
                        Log.d(TAG, "onSendVerifyClick onConfirm");
                        Utility.showToast(String.format(Utility.getResString(R.string.cloud_account_center_send_sms_successfully), 15));
                        Gson gson = new Gson();
                        // The reply replaces the previous verification, so later requests use the
                        // id issued for this code.
                        mLastPhoneVerify = gson.fromJson(rsp, PhoneVerify.class);
                    }

                    @Override
                    public void onReject(int rspCode, String rspMessage) {
                        Log.d(TAG, "onSendVerifyClick onReject code:" + rspCode);
                        // Resets the link at once so the user can retry without waiting out the
                        // countdown.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer.onFinish();
                        }
                        if (rspCode == 13) {
                            showSmsCodeError(Utility.getResString(R.string.common_try_too_much), rspCode);
                        } else {
                            Utility.showToast(Utility.getResString(R.string.account_center_page_send_sms_failed));
                        }
                    }
                };
            }

            @Override
            protected String getJson() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("method", "mobile_phone");
                    jsonObject.put("sence", scene);
                    jsonObject.put("clientId", Utility.getResString(R.string.bc_client_id));

                    JSONObject subjectObject = new JSONObject();
                    subjectObject.put("mobileCountryCode", "86");
                    // This checks mStatus, not scene: while changing the number, the code goes to
                    // the stored current number, not to the input field.
                    if (SCENE_MODIFY_TEL.equals(mStatus)) {
                        subjectObject.put("mobileNo", realPhoneNumber);
                    } else {
                        subjectObject.put("mobileNo", edtPhone.getPhoneText());
                    }
                    jsonObject.put("subject", subjectObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject.toString();
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                return null;
            }

        }.sendRequestAsync();
    }

    /**
     * Inner class, so each callback writes the fragment's mIsTicking and tvSmsCode directly.
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick keeps the link unclickable and mIsTicking set while the countdown runs.
            mIsTicking = true;
            tvSmsCode.setClickable(false);
            // Integer division truncates, so 59 500 ms left shows "59".
            int timeLeft = (int) (millisUntilFinished / 1000);
            String timeLeftStr = String.valueOf(timeLeft);
            String text = String.format(Utility.getResString(R.string.cloud_account_center_get_sms_code_after_seconds), timeLeftStr);
            tvSmsCode.setText(text);
        }

        @Override
        public void onFinish() {
            mIsTicking = false;
            // Restores the default label, the blue color and clickability. Reject handlers also
            // call this directly after cancel.
            tvSmsCode.setText(R.string.cloud_account_center_get_sms_code);
            tvSmsCode.setTextColor(Utility.getResColor(R.color.common_blue_text));
            tvSmsCode.setClickable(true);
        }
    }

    /**
     * Shown when realModify is rejected with 8201; OK hides the keyboard and returns to the
     * previous fragment.
     */
    private void showResetPhoneDialog() {
        BCDialogBuilder builder = new BCDialogBuilder(getContext(), false, Utility.getResColor(R.color.common_blue_text));
        builder.setMessage(R.string.cloud_account_modify_phone_reverify_old_phone, Utility.getResColor(R.color.text_color_main), false).setPositiveButton(R.string.common_dialog_ok_button, (dialog, which) -> {
            hideKeyboard();
            backToLastFragment();
        });
        builder.create().show();
    }

    private void hideKeyboard() {
        if (getActivity() == null) {
            return;
        }
        // Uses the decor view's window token, so the keyboard closes whichever field has focus.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Gson target for the send-code reply; the field names must match the JSON keys. Only id is
     * read by this fragment.
     */
    public static class PhoneVerify {
        public String id;
        public String method;
        public String sence;
        public long createdAt;
        public long expiringAt;
        public int challengeTimes;
        public int client;
        public SubjectEntity subject;

        /**
         * Nested form of the subject object that the send-code request sends.
         */
        public class SubjectEntity {
            public String mobileCountryCode;
            public String mobileNo;
            public String type;
        }
    }

}
