/*
 * A screen that lets the user verify the account's email address. It is shown in one of two
 * states: not-yet-sent, with a verify button, or sent, with a resend line. A successful send
 * switches to the sent state and starts a 60-second countdown. When the countdown ends, the
 * account is refreshed and the screen leaves if the email is now verified. The resend line then
 * becomes a link that sends again. The "AlreadySend" argument opens straight into the sent state,
 * and "FinishActivity" decides whether leaving finishes the activity or goes back a fragment.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.URLRequest.account.IDCodeByEmailRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.account.bean.AccountBean;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.util.Utility;

public class VerifyFragment extends BCFragment {

    /**
     * These strings are resolved once, when the class is first initialised, and not on each view
     * creation.
     */
    private static final String VERIFY_EMAIL_TITLE = Utility.getResString(R.string.sidebar_account_mailbox_page_mailbox_verification);
    private static final String VERIFY_EMAIL = Utility.getResString(R.string.sidebar_account_mailbox_page_mailbox_unverified);

    private IDCodeByEmailRequest idCodeByEmailRequest;

    private ImageView mTopImageView;
    private BCNavigationBar mNav;
    private TextView mTitleTv;
    private TextView mTvEmailAddress;
    private TextView mTvContent;
    private TextView mTvResend;
    BCLoadButton mBtnVerify;

    /**
     * Runs 60 000 ms in total and ticks every 1 000 ms.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds are truncated. For example, 59 500 ms becomes "59", and the format
            // argument becomes "59s".
            String timeText = String.valueOf((int) (millisUntilFinished / 1000));
            String text = Utility.getResString(R.string.email_setting_no_email_help_page_title);
            String timeMsg = Utility.getResString(R.string.cloud_store_settings_page_resend_in_some_time);
            String timeMsgText = String.format(timeMsg, timeText + "s");
            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            spannableString.append(text);
            spannableString.append(timeMsgText);
            // During the countdown the resend line is plain text with no spans, so it cannot be
            // clicked.
            mTvResend.setText(spannableString);

        }

        @Override
        public void onFinish() {

            // The account is refreshed only when the countdown finishes. A failed refresh or an
            // unverified email leaves the user on this screen.
            AccountManager.getInstance().refreshAccount(new AccountManager.RefreshAccountDelegate() {
                @Override
                public void onSuccess() {
                    if (AccountManager.getInstance().isEmailVerified()) {
                        // The refresh callback may arrive off the UI thread, so navigation is
                        // posted back to it. The isDetached check skips navigation once the
                        // fragment has left its activity.
                        VerifyFragment.this.runOnUiThread(() -> {
                            try {
                                if (VerifyFragment.this.isDetached()) {
                                    return;
                                }
                                Bundle bundle = VerifyFragment.this.getArguments();
                                if (bundle != null && bundle.getBoolean("FinishActivity")) {
                                    if (VerifyFragment.this.getActivity() != null) {
                                        VerifyFragment.this.getActivity().finish();
                                    }
                                } else {
                                    VerifyFragment.this.backToLastFragment();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }

                @Override
                public void onFail() {
                }
            });
            String text = Utility.getResString(R.string.email_setting_no_email_help_page_title);
            String timeMsgText = Utility.getResString(R.string.cloud_store_settings_page_resend);
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(Utility.getResColor(R.color.hyperlink_text_color));
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    sendVerifyRequest();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };

            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            spannableString.append(text).append(timeMsgText);
            // The click and colour spans cover only the resend word, from text.length() to its
            // end. For a 20-character prefix and a 6-character word, that is the range [20, 26).
            spannableString.setSpan(clickableSpan, text.length(), text.length() + timeMsgText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(blueSpan, text.length(), text.length() + timeMsgText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what delivers touches to the ClickableSpan. The transparent
            // highlight stops the text being tinted on press, and the span's updateDrawState
            // removes the underline.
            mTvResend.setMovementMethod(LinkMovementMethod.getInstance());
            mTvResend.setText(spannableString);
            mTvResend.setHighlightColor(Utility.getResColor(R.color.transparent));
        }
    };

    public VerifyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.verify_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNav = view.findViewById(R.id.nav);
        mTitleTv = view.findViewById(R.id.verify_fragment_title_tv);
        mBtnVerify = view.findViewById(R.id.btn_verify);
        mTvResend = view.findViewById(R.id.tv_resend);
        mTvContent = view.findViewById(R.id.tv_content);
        mTvEmailAddress = view.findViewById(R.id.tv_email_address);
        mTopImageView = view.findViewById(R.id.verify_fragment_top_image_view);
        // With no email on the account, the address shown falls back to an empty string.
        String emailAddress = "";
        if (AccountManager.getInstance().getEmail() != null) {
            emailAddress = AccountManager.getInstance().getEmail().getAddress();
        }
        mTvEmailAddress.setText(emailAddress);
        if (getArguments() != null && getArguments().getBoolean("AlreadySend")) {
            setHaveSendEmailUi();
            startCountDown();
        } else {
            // In the not-yet-sent state the address is used as the title, so the separate address
            // line is hidden.
            mTitleTv.setText(emailAddress);
            mTvContent.setText(R.string.common_view_email_not_verify_tip);
            mTvEmailAddress.setVisibility(View.GONE);
            mBtnVerify.setVisibility(View.VISIBLE);
        }

        mNav.setTitle(VERIFY_EMAIL_TITLE);
        mNav.getRightButton().setVisibility(View.GONE);
        mNav.getLeftButton().setOnClickListener((v -> onBackPressed()));
        mBtnVerify.setOnClickListener((v -> {
            mBtnVerify.showLoading();

            AccountBean.Email email = AccountManager.getInstance().getEmail();
            // With no email on the account there is nothing to send, so the spinner is stopped and
            // no request is made.
            if (email == null) {
                mBtnVerify.stopLoading();
                return;
            }

            idCodeByEmailRequest = IDCodeByEmailRequest.getInstanceOfVerifyEmail(email.getAddress(), new BaseRequest.Delegate() {
                @Override
                public void onConfirm(String response) {
                    // The spinner is stopped on both outcomes. Success switches to the sent state
                    // and starts the countdown.
                    mBtnVerify.stopLoading();

                    setHaveSendEmailUi();
                    startCountDown();
                }

                @Override
                public void onReject(int errorCode, String error) {
                    mBtnVerify.stopLoading();

                    Utility.showToast(error);
                }
            });
            idCodeByEmailRequest.sendRequestAsync();
        }));
    }

    @Override
    public boolean onBackPressed() {
        // Cancelling the timer keeps onFinish from refreshing or navigating after this screen is
        // left.
        countDownTimer.cancel();
        // The account is refreshed without a callback before leaving.
        AccountManager.getInstance().refreshAccount(null);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getBoolean("FinishActivity")) {
            getActivity().finish();
        } else {
            backToLastFragment();
        }
        return true;
    }

    /**
     * Works like the verify button's handler without the loading spinner. It is triggered from the
     * resend link.
     */
    private void sendVerifyRequest() {
        AccountBean.Email email = AccountManager.getInstance().getEmail();
        if (email == null) {
            return;
        }

        idCodeByEmailRequest = IDCodeByEmailRequest.getInstanceOfVerifyEmail(email.getAddress(), new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String response) {
                setHaveSendEmailUi();
                // CountDownTimer.start() restarts from the full 60 seconds, so every successful
                // resend resets the countdown.
                startCountDown();
            }

            @Override
            public void onReject(int errorCode, String error) {
                Utility.showToast(error);
            }
        });
        idCodeByEmailRequest.sendRequestAsync();
    }


    /**
     * Starts the countdown and also disables the verify button, which setHaveSendEmailUi hides as
     * well.
     */
    final void startCountDown() {
        countDownTimer.start();
        mBtnVerify.setEnabled(false);
    }

    /**
     * Switches to the sent state: the email image, the resend line, the visible address and the
     * sent title and content appear, and the verify button is hidden.
     */
    final void setHaveSendEmailUi() {
        mTopImageView.setImageResource(R.drawable.verifyemail_email_bg);
        mTvResend.setVisibility(View.VISIBLE);
        mTvContent.setText(R.string.cloud_store_settings_page_verify_in_some_time);
        mTitleTv.setText(R.string.cloud_store_settings_page_already_send_mail);
        mTvEmailAddress.setVisibility(View.VISIBLE);
        mBtnVerify.setVisibility(View.GONE);
    }
}
