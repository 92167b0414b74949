/*
 * Shows a full-screen consent dialog that the user must accept before going on. Ticking an agree
 * image enables the confirm button, the statement text links to privacy policy and terms pages,
 * and the cancel button exits the app. Confirming writes the consent flags to shared storage and
 * dismisses, which fires a one-shot static callback registered through setGlobalDismissListener.
 * Views are looked up in onStart, after onCreate has set the content view, and key releases are
 * swallowed so only the buttons close it.
 */
package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.BuildConfig;
import com.android.bc.R;
import com.android.bc.global.GlobalApplication;
import com.android.bc.info.ProductRelatedInfo;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.util.Utility;

public class StatementDialog extends Dialog implements View.OnClickListener {
    private ImageView mAgreeButton;
    private TextView mCancelButton;
    private BCLoadButton mBtn;
    private TextView mTvStatement;
    /**
     * This is static, so it can be registered before any dialog instance exists, and it is shared
     * by all instances. show() fires it on dismiss and then clears it, so each registration runs
     * at most once.
     */
    private static View.OnClickListener sGlobalListener = null;

    public StatementDialog(Context context) {
        super(context);
    }

    public static void setGlobalDismissListener(View.OnClickListener callback) {
        sGlobalListener = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or Android throws. The
        // zero-color drawable makes the window background transparent, so the layout draws its own
        // backdrop across the full screen.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.statement_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mCancelButton = (TextView) findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(this);
        mAgreeButton = (ImageView) findViewById(R.id.agree_term_button);
        mAgreeButton.setOnClickListener(this);
        mTvStatement = (TextView) findViewById(R.id.tv_statement);
        mBtn = (BCLoadButton) findViewById(R.id.btn);
        // The confirm button starts disabled each time the dialog starts. It is enabled only by
        // ticking the agree image in onClick.
        mBtn.setEnabled(false);
        mBtn.setTextSizePx(Utility.getResDimention(R.dimen.sp_17));
        mBtn.setOnClickListener(this);
        mBtn.setText(R.string.common_agree_and_continue);
        initStatementTv();
    }

    /**
     * Precondition: the dialog's context is a BaseActivity, either directly or wrapped once in a
     * ContextThemeWrapper. Any other context fails the cast with ClassCastException.
     */
    private BaseActivity getBaseActivity(){
        Context context = getContext();
        if (context instanceof ContextThemeWrapper){
            return (BaseActivity) ((ContextThemeWrapper) context).getBaseContext();
        }else {
            return (BaseActivity) context;
        }
    }

    private void initStatementTv() {
        // With both URLs present, the text gets two links, terms then privacy policy. With only
        // the policy URL, it uses the no-terms resource with one link. With no policy URL, the
        // text view keeps its layout text.
        if (!TextUtils.isEmpty(ProductRelatedInfo.GetPolicyURL()) && !TextUtils.isEmpty(ProductRelatedInfo.GetTermsURL())) {
            String privacyPolicy;
            privacyPolicy = Utility.getResString(R.string.help_config_page_privacy_policy_item_label);
            String terms = Utility.getResString(R.string.help_config_page_terms_item_label);
            String str2Show = String.format("我已知晓并同意%s和%s", terms, privacyPolicy);
            SpannableStringBuilder ssb = new SpannableStringBuilder(str2Show);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    BaseActivity activity = getBaseActivity();
                    if (activity != null){
                        activity.gotoWebViewActivity(ProductRelatedInfo.GetPolicyURL(), Utility.getResString(R.string.help_config_page_privacy_policy_item_label));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Utility.getResColor(R.color.preview_selected));
                    ds.setUnderlineText(false);
                }
            };
            // Span bounds come from indexOf, which finds the first occurrence. If the policy label
            // also appears earlier in the sentence, for example inside the terms label, the link
            // covers that earlier text instead.
            ssb.setSpan(clickableSpan, str2Show.indexOf(privacyPolicy), str2Show.indexOf(privacyPolicy) + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    BaseActivity activity = getBaseActivity();
                    if (activity != null){
                        activity.gotoWebViewActivity(ProductRelatedInfo.GetTermsURL(),
                                Utility.getResString(R.string.help_config_page_terms_item_label));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Utility.getResColor(R.color.preview_selected));
                    ds.setUnderlineText(false);
                }
            };
            ssb.setSpan(clickableSpan1, str2Show.indexOf(terms), str2Show.indexOf(terms) + terms.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            mTvStatement.setText(ssb);
            // LinkMovementMethod routes taps to the ClickableSpans; without it the colored labels
            // would not respond to touches.
            mTvStatement.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (!TextUtils.isEmpty(ProductRelatedInfo.GetPolicyURL())) {
            String politics = Utility.getResString(R.string.help_config_page_privacy_policy_item_label);
            String agree = Utility.getResString(R.string.common_agree_and_continue);
            String str = Utility.getResString(R.string.common_privacy_description_no_terms);
            // The resource's first placeholder gets the policy label and its second gets the
            // agree-button label, and the link span is then placed by searching for the policy
            // label in the result.
            String str2Show = String.format(str, politics, agree);
            SpannableStringBuilder ssb = new SpannableStringBuilder(str2Show);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    BaseActivity activity = getBaseActivity();
                    if (activity != null){
                        activity.gotoWebViewActivity(ProductRelatedInfo.GetPolicyURL(),
                                Utility.getResString(R.string.help_config_page_privacy_policy_item_label));
                    }
                }
            };
            ssb.setSpan(clickableSpan, str2Show.indexOf(politics), str2Show.indexOf(politics) + politics.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvStatement.setText(ssb);
            mTvStatement.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mCancelButton) {
            // Cancel does not dismiss; it calls the application's exit, and this path stores
            // nothing.
            GlobalApplication.getInstance().exit();
        }

        if (view == mAgreeButton) {
            // This toggles the selected state and keeps the confirm button's enabled state equal
            // to it, so confirming is possible only while the agree image is selected.
            if (mAgreeButton.isSelected()) {
                mAgreeButton.setSelected(false);
                mBtn.setEnabled(false);
            } else {
                mAgreeButton.setSelected(true);
                mBtn.setEnabled(true);
            }
        }

        if (view == mBtn) {
            // The improvement-program flag is true only when the SIM country or the user country
            // is "us", compared case-insensitively; otherwise false is written.
            Utility.setShareFileData(
                    GlobalApplication.getInstance().getApplicationContext(),
                    "SHARE_FILE_KEY_IS_AGREE_JOIN_IMPROVEMENT",
                    "us".equalsIgnoreCase(Utility.getUserSimCountry()) || "us".equalsIgnoreCase(Utility.getUserCountry()));
            // China builds store agreement under SHARE_FILE_KEY_IS_AGREE_STATEMENT_NEW and start
            // the push SDK only after consent. Other builds store it under
            // SHARE_FILE_KEY_IS_AGREE_STATEMENT.
            if (BuildConfig.CHINA_VERSION) {
                Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), GlobalApplication.SHARE_FILE_KEY_IS_AGREE_STATEMENT_NEW, true);
                PushManager.getPushAdapter().initPushSdk(GlobalApplication.getInstance().getApplicationContext());
            } else {
                Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_IS_AGREE_STATEMENT", true);
            }
            dismiss();
        }
    }

    @Override
    public void show() {
        // The listener is installed on every show, replacing any dismiss listener set earlier on
        // this dialog. The global callback receives a null view.
        setOnDismissListener(dialog -> {
            if (sGlobalListener != null) {
                sGlobalListener.onClick(null);
                sGlobalListener = null;
            }
        });
        super.show();
    }

    // Consumes every key release so the dialog cannot be dismissed by keys.
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }


}
