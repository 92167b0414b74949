/*
 * Builds a login field entirely in code: an icon, a single-line EditText and the clear, eye and
 * "?" buttons on one row, then a divider, then one TextView for notes. That note view carries
 * three kinds of text: the red wrong-value note, the grey input rules and the grey default-account
 * hint. The flags mIsKeepIllegalTip and mIsRulesTipShown decide whether typing or losing focus may
 * hide it. setData installs the length and character filters and then the first text, and
 * setIsPassword turns on the eye and the masking.
 */
package com.android.bc.deviceconfig;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * One input of the device login form (user name or password): an icon, the text, a clear button,
 * an optional button that shows the input rules, a show-password eye for passwords, and a red note
 * under it for a wrong value.
 */
public class LoginInputView extends LinearLayout {
    /**
     * Filter flags of setData: which characters the input refuses.
     */
    public static final int FILTER_EMOJI = 1;
    /**
     * The flags are bits to be combined with OR; for example, FILTER_EMOJI | FILTER_CONTROL is 5
     * and refuses both kinds.
     */
    public static final int FILTER_CHINESE = 2;
    public static final int FILTER_CONTROL = 4;

    private ImageView mIcon;
    private EditText mEditText;
    private ImageView mClearButton;
    private ImageView mEyeButton;
    private TextView mTipsButton;
    private TextView mTipText;
    private boolean mIsPassword;
    private boolean mIsPasswordShown;
    /**
     * Set by each showTip; while it is true, typing and focus loss leave the note on screen.
     */
    private boolean mIsKeepIllegalTip;
    private String mRulesTip;
    /**
     * True while the note holds the rules text; the text watcher leaves the note alone in that
     * state.
     */
    private boolean mIsRulesTipShown;

    public LoginInputView(Context context) {
        this(context, null);
    }

    public LoginInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        boolean isNight = Utility.getIsNightMode();

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(dp(48));

        mIcon = new ImageView(context);
        row.addView(mIcon, new LayoutParams(dp(20), dp(20)));

        mEditText = new EditText(context);
        mEditText.setBackground(null);
        mEditText.setSingleLine(true);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mEditText.setTextColor(isNight ? 0xFFE1E1E1 : 0xFF333333);
        mEditText.setHintTextColor(0xFF999999);
        mEditText.setPadding(dp(10), 0, dp(6), 0);
        row.addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mClearButton = new ImageView(context);
        mClearButton.setImageResource(R.drawable.btn_close_selector);
        mClearButton.setPadding(dp(6), dp(6), dp(6), dp(6));
        mClearButton.setVisibility(GONE);
        // Clearing the text fires the text watcher, which hides this button and, unless a flag
        // keeps it, the note.
        mClearButton.setOnClickListener(v -> mEditText.setText(""));
        row.addView(mClearButton, new LayoutParams(dp(32), dp(32)));

        mEyeButton = new ImageView(context);
        mEyeButton.setImageResource(R.drawable.password_black);
        mEyeButton.setPadding(dp(6), dp(6), dp(6), dp(6));
        mEyeButton.setVisibility(GONE);
        // setPasswordShown does nothing until setIsPassword(true) has been called.
        mEyeButton.setOnClickListener(v -> setPasswordShown(!mIsPasswordShown));
        row.addView(mEyeButton, new LayoutParams(dp(32), dp(32)));

        mTipsButton = new TextView(context);
        mTipsButton.setText("?");
        mTipsButton.setGravity(Gravity.CENTER);
        mTipsButton.setTextColor(Utility.getResColor(R.color.common_blue_text));
        mTipsButton.setVisibility(GONE);
        mTipsButton.setOnClickListener(v -> toggleRulesTip());
        row.addView(mTipsButton, new LayoutParams(dp(32), dp(32)));

        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(isNight ? 0xFF333333 : 0xFFE1E1E1);
        // The divider height is one pixel, not one dp.
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        mTipText = new TextView(context);
        mTipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTipText.setPadding(0, dp(4), 0, dp(4));
        mTipText.setVisibility(GONE);
        addView(mTipText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only with both text and focus; the focus listener handles
                // the case where focus changes.
                mClearButton.setVisibility(s.length() > 0 && mEditText.hasFocus() ? VISIBLE : GONE);
                // For example, a red note shown with isKeepWhenTyping false disappears at the next
                // keystroke, while rules text or a kept note stays.
                if (!mIsKeepIllegalTip && mTipText.getVisibility() == VISIBLE && !mIsRulesTipShown) {
                    mTipText.setVisibility(GONE);
                }
            }
        });
        // This listener is replaced as a whole by setDefaultAccountTipListener, which repeats the
        // clear-button rule.
        mEditText.setOnFocusChangeListener((v, hasFocus) ->
                mClearButton.setVisibility(hasFocus && mEditText.length() > 0 ? VISIBLE : GONE));
    }

    /**
     * text: first value; hint: shown while empty; maxLength: the longest value; filters: the
     * FILTER_ flags of the characters refused; iconRes: the icon before the input.
     */
    public void setData(String text, String hint, int maxLength, int filters, int iconRes) {
        mEditText.setHint(hint);
        mIcon.setImageResource(iconRes);
        List<InputFilter> inputFilters = new ArrayList<>();
        // setFilters below replaces any filters set by an earlier call, so each setData starts
        // from just these.
        inputFilters.add(new InputFilter.LengthFilter(maxLength));
        if (filters != 0) {
            // The filter drops refused characters from the inserted text; for example, pasting
            // "ab" followed by a newline with FILTER_CONTROL inserts only "ab".
            inputFilters.add((source, start, end, dest, dstart, dend) -> {
                StringBuilder kept = new StringBuilder();
                boolean changed = false;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (isRefused(c, filters)) {
                        changed = true;
                    } else {
                        kept.append(c);
                    }
                }
                // Returning null accepts the insertion unchanged, so the framework keeps the
                // original text and its spans.
                return changed ? kept.toString() : null;
            });
        }
        mEditText.setFilters(inputFilters.toArray(new InputFilter[0]));
        // The text is set after the filters, so the first value is itself cut to maxLength and
        // stripped of refused characters.
        initText(text);
    }

    private static boolean isRefused(char c, int filters) {
        // Surrogates are checked one char at a time, so every character outside the Basic
        // Multilingual Plane is refused, not only emoji; OTHER_SYMBOL also catches many symbols
        // inside that plane.
        if ((filters & FILTER_EMOJI) != 0 && (Character.isSurrogate(c)
                || Character.getType(c) == Character.OTHER_SYMBOL)) {
            return true;
        }
        // Checked per char against the Unicode Han script.
        if ((filters & FILTER_CHINESE) != 0 && Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
            return true;
        }
        // ISO control characters are U+0000 to U+001F and U+007F to U+009F, which includes newline
        // and tab.
        return (filters & FILTER_CONTROL) != 0 && Character.isISOControl(c);
    }

    public void setIsPassword(boolean isPassword) {
        mIsPassword = isPassword;
        mEyeButton.setVisibility(isPassword ? VISIBLE : GONE);
        // Every call starts masked; when isPassword is false, setPasswordShown returns early and
        // the current transformation is left as it is.
        setPasswordShown(false);
    }

    private void setPasswordShown(boolean isShown) {
        if (!mIsPassword) {
            return;
        }
        mIsPasswordShown = isShown;
        // The cursor is saved before the transformation changes and put back afterwards, clamped
        // to the text length, so toggling the eye keeps the cursor where it was.
        int selection = mEditText.getSelectionEnd();
        mEditText.setTransformationMethod(isShown ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        mEyeButton.setAlpha(isShown ? 1f : 0.5f);
        // getSelectionEnd is -1 when the text has no selection, and in that case nothing is
        // restored.
        if (selection >= 0) {
            mEditText.setSelection(Math.min(selection, mEditText.length()));
        }
    }

    public void setInputType(int inputType) {
        mEditText.setInputType(inputType);
    }

    public void setTransformationMethod(TransformationMethod method) {
        mEditText.setTransformationMethod(method);
    }

    @Override
    public void setTextAlignment(int textAlignment) {
        super.setTextAlignment(textAlignment);
        // This guards calls that arrive before initView has built the EditText; such a call
        // affects only this layout.
        if (mEditText != null) {
            mEditText.setTextAlignment(textAlignment);
        }
    }

    public void setTypeface(Typeface typeface) {
        mEditText.setTypeface(typeface);
    }

    public void requestEditFocus() {
        mEditText.requestFocus();
    }

    /**
     * While the user name is empty and being typed in, a note tells the default account name.
     */
    public void setDefaultAccountTipListener() {
        // Replaces the focus listener set in initView, so that listener's clear-button rule is
        // repeated here.
        mEditText.setOnFocusChangeListener((v, hasFocus) -> {
            mClearButton.setVisibility(hasFocus && mEditText.length() > 0 ? VISIBLE : GONE);
            // For example, focusing the empty field shows the grey default-account note, not kept,
            // so the first typed character hides it through the text watcher.
            if (hasFocus && mEditText.length() == 0) {
                mTipText.setTextColor(0xFF999999);
                showTip(Utility.getResString(R.string.login_input_default_account_tip), false);
            } else if (!hasFocus && !mIsKeepIllegalTip) {
                mIsRulesTipShown = false;
                mTipText.setVisibility(GONE);
            }
        });
    }

    /**
     * Shows a "?" button that opens the input rules under the field.
     */
    public void setIsCanShowTipsButton(boolean isCanShow, String tipText) {
        mRulesTip = tipText;
        // The button stays hidden when the tip text is empty, even if isCanShow is true.
        mTipsButton.setVisibility(isCanShow && !TextUtils.isEmpty(tipText) ? VISIBLE : GONE);
    }

    private void toggleRulesTip() {
        // Showing the rules leaves mIsKeepIllegalTip as it was and only sets the rules flag that
        // the watcher checks.
        mIsRulesTipShown = !mIsRulesTipShown;
        if (mIsRulesTipShown) {
            mTipText.setTextColor(0xFF999999);
            mTipText.setText(mRulesTip);
            mTipText.setVisibility(VISIBLE);
        } else {
            mTipText.setVisibility(GONE);
        }
    }

    public void initText(String text) {
        mEditText.setText(text == null ? "" : text);
    }

    /**
     * Puts the cursor after the text.
     */
    public void setSelection() {
        mEditText.setSelection(mEditText.length());
    }

    public String getText() {
        return mEditText.getText() == null ? "" : mEditText.getText().toString();
    }

    /**
     * Shows (or hides) a red note under the field; unless isKeepWhenTyping, typing hides it again.
     */
    public void setIllegalTipVisibility(boolean isVisible, String tip, boolean isKeepWhenTyping) {
        // Hiding does not reset mIsKeepIllegalTip; the flag keeps the value from the last showTip.
        if (!isVisible) {
            mTipText.setVisibility(GONE);
            return;
        }
        // The rules flag is cleared so the red note takes the place of the rules text, and the
        // next "?" tap opens the rules instead of closing them.
        mIsRulesTipShown = false;
        mTipText.setTextColor(0xFFE64545);
        showTip(tip, isKeepWhenTyping);
    }

    private void showTip(String tip, boolean isKeep) {
        mIsKeepIllegalTip = isKeep;
        mTipText.setText(tip);
        mTipText.setVisibility(VISIBLE);
    }
}
