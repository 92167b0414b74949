/*
 * Shows the e-mail sign-up form and creates the account. The agreement checkbox enables the
 * register button. Tapping the button validates the e-mail and password and sends a
 * RegisterRequest. On success it optionally posts a subscription and passes the credentials to the
 * RegisterCallback for login. The title hides and reappears as the layout height changes by more
 * than a third of the display. Clickable privacy policy and terms links are built under the button
 * when their URLs exist.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.URLRequest.account.RegisterRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.PostJsonRequest;
import com.android.bc.component.BCFragment;
import com.android.bc.component.CommonEditText;
import com.android.bc.component.LoadingButton;
import com.android.bc.deviceconfig.MainFragment;
import com.android.bc.info.AppClient;
import com.android.bc.info.ProductRelatedInfo;
import com.android.bc.util.Utility;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends BCFragment implements View.OnClickListener, View.OnLayoutChangeListener {

    private CommonEditText mEdtAccount;
    private CommonEditText mEdtPassword;
    private LoadingButton btnRegister;
    private TextView title;
    private RegisterCallback mCallback;

    /**
     * One third of the display height, used as the threshold for large height changes. It stays 0
     * if there is no activity when the view is created.
     */
    private int keyHeight;

    private View mCheckView;
    private View mCheckSubscribeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_accout, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            keyHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight() / 3;
        }

        view.addOnLayoutChangeListener(this);
        btnRegister = view.findViewById(R.id.btn_login);
        btnRegister.setOnClickListener(this);
        btnRegister.setText(R.string.account_center_account_login_sigin);
        // Stays disabled until the agreement checkbox is ticked.
        btnRegister.setEnabled(false);

        ImageView imBack = view.findViewById(R.id.im_back);
        imBack.setOnClickListener(this);
        imBack.setImageResource(R.drawable.account_back);

        title = view.findViewById(R.id.login_tv_title);
        mEdtAccount = view.findViewById(R.id.login_edit_username);
        mEdtAccount.setTextColor(Utility.getResColor(R.color.black_level_5_e1e1e1));
        mEdtPassword = view.findViewById(R.id.login_edit_password);
        mEdtPassword.setTextColor(Utility.getResColor(R.color.black_level_5_e1e1e1));
        mEdtPassword.setEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        view.findViewById(R.id.tv_tip_login_device).setVisibility(View.GONE);
        setViewData(view);
        configTextUnderButton(view);
    }

    private void configTextUnderButton(View view) {
        mCheckView = view.findViewById(R.id.im_check_agree);
        mCheckView.setVisibility(View.VISIBLE);
        mCheckView.setOnClickListener(this);
        mCheckSubscribeView = view.findViewById(R.id.im_check_subscribe);
        // The subscribe checkbox and its label are shown or hidden together by the same AppClient
        // check.
        view.findViewById(R.id.tv_check_subscribe).setVisibility(
                AppClient.getIsReolinkClient() ? View.VISIBLE : View.GONE);
        mCheckSubscribeView.setVisibility(
                AppClient.getIsReolinkClient() ? View.VISIBLE : View.GONE);
        mCheckSubscribeView.setOnClickListener(this);
        TextView tvStatement = view.findViewById(R.id.tv_forget_password);
        // Cleared first so that the text stays empty when no policy URL is configured.
        tvStatement.setText("");

        // Both links need both URLs. With only the policy URL a single link is built; with only a
        // terms URL nothing is shown.
        if (!TextUtils.isEmpty(ProductRelatedInfo.GetPolicyURL())
                && !TextUtils.isEmpty(ProductRelatedInfo.GetTermsURL())) {
            // Configure Privacy Policy and Terms
            String privacyPolicy = Utility.getResString(
                    R.string.help_config_page_privacy_policy_item_label);
            String terms = Utility.getResString(
                    R.string.help_config_page_terms_item_label);
            String policyAndTerm = String.format(
                    Utility.getResString(R.string.account_center_account_sigin_privacy_policy_and_terms),
                    terms,
                    privacyPolicy);
            // A red asterisk is prepended, so every index found in policyAndTerm shifts by one in
            // the builder. Example: a terms label at index 10 with length 5 gets a span from 11 to
            // 16.
            SpannableStringBuilder builder = new SpannableStringBuilder("*" + policyAndTerm);
            builder.setSpan(new ForegroundColorSpan(Utility.getResColor(R.color.common_red_text)), 0, 1,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            ClickableSpan clickSpanPolicy = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    BaseActivity currentActivity = ((BaseActivity)getActivity());
                    if (currentActivity != null) {
                        currentActivity.gotoWebViewActivity(ProductRelatedInfo.GetPolicyURL(),
                                Utility.getResString(
                                        R.string.help_config_page_privacy_policy_item_label));
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // Links are drawn in the preview_selected colour with no underline.
                    ds.setColor(Utility.getResColor(R.color.preview_selected));
                    ds.setUnderlineText(false);
                }
            };
            builder.setSpan(clickSpanPolicy, policyAndTerm.indexOf(privacyPolicy) + 1,
                    policyAndTerm.indexOf(privacyPolicy) + privacyPolicy.length() + 1,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ClickableSpan clickSpanTerm = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    BaseActivity currentActivity = ((BaseActivity)getActivity());
                    if (currentActivity != null) {
                        currentActivity.gotoWebViewActivity(ProductRelatedInfo.GetTermsURL(),
                                Utility.getResString(
                                        R.string.help_config_page_terms_item_label));
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Utility.getResColor(R.color.preview_selected));
                    ds.setUnderlineText(false);
                }
            };
            builder.setSpan(clickSpanTerm, policyAndTerm.indexOf(terms) + 1,
                    policyAndTerm.indexOf(terms) + terms.length() + 1,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tvStatement.setText(builder);
            // LinkMovementMethod makes the ClickableSpans respond to taps.
            tvStatement.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (!TextUtils.isEmpty(ProductRelatedInfo.GetPolicyURL())) {
            // Configure Privacy Policy
            String privacyPolicy = Utility.getResString(
                    R.string.help_config_page_privacy_policy_item_label);
            String policy = String.format(
                    Utility.getResString(R.string.account_center_account_sigin_privacy_policy),
                    privacyPolicy);
            // This variant has no asterisk, so indexes are used unshifted, and the span keeps the
            // default link style.
            SpannableStringBuilder builder = new SpannableStringBuilder(policy);
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    BaseActivity currentActivity = ((BaseActivity)getActivity());
                    if (currentActivity != null) {
                        currentActivity.gotoWebViewActivity(ProductRelatedInfo.GetPolicyURL(),
                                Utility.getResString(
                                        R.string.help_config_page_privacy_policy_item_label));
                    }
                }
            };

            builder.setSpan(clickSpan, policy.indexOf(privacyPolicy),
                    policy.indexOf(privacyPolicy) + privacyPolicy.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvStatement.setText(builder);
            tvStatement.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void setViewData(View view) {
        title.setText(R.string.account_center_account_sigin_titile);
        mEdtAccount.setHint(R.string.common_mailbox_mailbox_description);
        mEdtAccount.setHintColor(Utility.getResColor(R.color.text_hint_color_4d4d4d));
        mEdtAccount.setLeftImage(R.drawable.email);
        mEdtPassword.setHint(R.string.common_password_password_description);
        mEdtPassword.setHintColor(Utility.getResColor(R.color.text_hint_color_4d4d4d));
        mEdtPassword.setIsNeedShowPasswordEye(true);
        mEdtPassword.setLeftImage(R.drawable.edt_password);

        View viewParent = view;

        title.post(() -> {
            // Checked after the first layout. If the root view is shorter than two thirds of the
            // display height, the title starts hidden.
            if (viewParent.getHeight() < keyHeight * 2) {
                title.setVisibility(View.GONE);
            }
        });
    }

    public void setCallback(RegisterCallback callback) {
        this.mCallback = callback;
    }


    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
    }

    @Override
    public boolean onBackPressed() {
        // Hides the keyboard synchronously before returning to the previous fragment; returning
        // true marks the press as handled.
        hideSoftInputSync();
        backToLastFragment();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Every tap clears both fields' errors before it is handled.
        mEdtAccount.hideError();
        mEdtPassword.hideError();
        if (v.getId() == R.id.im_back) {
            onBackPressed();
        } else if (v.getId() == R.id.im_check_agree) {
            mCheckView.setSelected(!mCheckView.isSelected());
            // The register button is enabled exactly while the agreement is ticked.
            btnRegister.setEnabled(mCheckView.isSelected());
        } else if (v.getId() == R.id.im_check_subscribe) {
            mCheckSubscribeView.setSelected(!mCheckSubscribeView.isSelected());
        } else {
            // Any other clicked view is treated as the register button.
            hideSoftInput();

            // The account is trimmed but the password is taken as typed, so spaces count toward
            // the eight-character minimum. Validation stops at the first failure, in this order:
            // empty account, bad e-mail format, empty password, fewer than 8 characters.
            final String account = mEdtAccount.getText().toString().trim();
            final String password = mEdtPassword.getText().toString();
            boolean emailType = Utility.isEmailAddress(account);

            if (TextUtils.isEmpty(account)) {
                mEdtAccount.showError(R.string.common_mailbox_can_not_be_blank);
                return;
            } else if (!emailType) {
                mEdtAccount.showError(R.string.common_mailbox_error_format);
                return;
            } else if (TextUtils.isEmpty(password)) {
                mEdtPassword.showError(R.string.common_password_can_not_be_blank);
                return;
            } else if (password.length() < 8) {
                mEdtPassword.showError(R.string.common_password_not_less_than_8_letters);
                return;
            }

            btnRegister.showLoading();

            RegisterRequest registerRequest = new RegisterRequest(account, password, new BaseRequest.Delegate() {
                @Override
                public void onConfirm(String data) {
                    // The subscription is posted only after registration succeeds and only if the
                    // box is ticked.
                    if (mCheckSubscribeView.isSelected()) {
                        reportEvent("Cloud", "subscribeWhenRegisterSuccess");
                        doSubscript();
                    }
                    reportEvent("Cloud",
                            MainFragment.mWentLogin ? "registerAccountSuccessFromDeviceList" :
                            "registerSuccess");
                    // If the fragment was detached while the request ran, the login handoff is
                    // skipped, but the events and subscription above have already gone out.
                    if (isDetached()) {
                        return;
                    }
                    // Success leaves the button in its loading state; stopLoading is the way to
                    // end it.
                    if (mCallback != null) {
                        mCallback.doLogin(account, password);
                    }
                }

                @Override
                public void onReject(int error_code, String rsp) {
                    if (isDetached()) {
                        return;
                    }
                    btnRegister.stopLoading();
                    // 20482: the account already exists
                    if (error_code == 20482) {
                        mEdtAccount.showError(R.string.common_mailbox_already_registered);
                    } else {
                        Utility.showToast(R.string.account_center_account_sigin_failed);
                    }
                }
            });

            registerRequest.sendRequestAsync();

            // Stores 2 if subscribe is ticked and 1 otherwise. It is written when the request is
            // sent, whatever the registration result.
            Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_VIEW_SUBSCRIPTION_STATUS",
                    mCheckSubscribeView.isSelected() ? 2 : 1);
        }
    }

    private void doSubscript() {
        PostJsonRequest postRequest = new PostJsonRequest() {
            @Override
            protected String getUrl() {
                // POSTs an object with email and a fixed subject. The e-mail is read from the
                // field when the body is built, not when the button was tapped.
                return URL_ACCOUNT_API + "/subscriptions/";
            }

            @Override
            protected Delegate getDelegate() {
                // With a null delegate, the response is not handled here.
                return null;
            }

            @Override
            protected String getJson() {
                JSONObject json = new JSONObject();
                try {
                    json.put("email", mEdtAccount.getText().toString().trim());
                    json.put("subject", "Subscribe-for-business");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return json.toString();
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                ArrayMap<String, String> headerMap = new ArrayMap<>();
                // Adds a fixed cookie only when URL_WP contains sandbox or develop; otherwise the
                // map is empty.
                if (URL_WP.contains("sandbox") || URL_WP.contains("develop")) {
                    headerMap.put("Cookie", "reolink_internal_staff=yes");
                }
                return headerMap;
            }
        };
        postRequest.sendRequestAsync();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        v.post(() -> {
            // Runs after layout. If the bottom edge rises by more than keyHeight the title hides;
            // if it drops by more, the title shows. A zero edge, as on the first layout, is
            // ignored. Example: with keyHeight 600, a bottom moving from 1800 to 1000 rises by
            // 800, so the title hides.
            if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
                title.setVisibility(View.GONE);
            } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
                title.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Ends the register button's loading state. onReject does this itself, but success does not.
     */
    public void stopLoading() {
        btnRegister.stopLoading();
    }

    interface RegisterCallback {
        /**
         * Receives the trimmed e-mail and the password as typed.
         */
        void doLogin(String username, String password);
    }
}
