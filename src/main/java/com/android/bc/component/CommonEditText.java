/*
 * Builds its whole view tree in code. A row holds the icon, the EditText, the eye and the tips
 * button, and the divider line, the tip text and the error text are stacked below it. The eye, the
 * tips button and the error each toggle their own views, and the line's colour follows the error
 * state. Callers set the input type and add character filters through addTextChangedListener. A
 * built-in watcher hides a shown error on every edit, including edits that the filters make.
 */
package com.android.bc.component;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * The input field of the account and Wi-Fi forms: an optional icon, the text, an optional eye that
 * shows or hides a password and an optional "?" that opens a tip, a line under them, and a red
 * error text below that the form shows when its check fails.
 */
public class CommonEditText extends LinearLayout {
    private static final String TAG = "CommonEditText";

    /**
     * Filters for addTextChangedListener(int, int); they can be added together.
     */
    public static final int FILTER_EMOJI = 1;
    /**
     * Each filter is its own bit, so FILTER_EMOJI | FILTER_CONTROL is 5 and turns on both checks.
     */
    public static final int FILTER_CHINESE = 2;
    public static final int FILTER_CONTROL = 4;

    private ImageView mLeftImage;
    private EditText mEditText;
    private ImageView mEyeImage;
    private TextView mTipsButton;
    private View mLine;
    private TextView mTipsText;
    private TextView mErrorText;
    /**
     * Read on every edit, so turning it off also affects filter watchers that were added earlier.
     */
    private boolean mIsFilterChinese = true;
    private boolean mIsPasswordShown;
    /**
     * Remembered so that a later setEditInputType can decide whether to show the eye.
     */
    private boolean mIsNeedShowPasswordEye;

    public CommonEditText(Context context) {
        this(context, null);
    }

    public CommonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        initView(context);
    }

    private void initView(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // The row stays at least 48 dp tall even when every side view is hidden.
        row.setMinimumHeight((int) Utility.dip2px(48));

        int icon = (int) Utility.dip2px(20);
        mLeftImage = new ImageView(context);
        LayoutParams leftParams = new LayoutParams(icon, icon);
        leftParams.rightMargin = (int) Utility.dip2px(10);
        row.addView(mLeftImage, leftParams);

        mEditText = new EditText(context);
        mEditText.setBackground(null);
        mEditText.setSingleLine(true);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mEditText.setTextColor(Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333);
        mEditText.setPadding(0, 0, 0, 0);
        // Width 0 with weight 1 lets the field take whatever width the icons leave.
        row.addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mEyeImage = new ImageView(context);
        mEyeImage.setImageResource(R.drawable.edit_password_d);
        mEyeImage.setVisibility(GONE);
        mEyeImage.setOnClickListener(v -> setPasswordShown(!mIsPasswordShown));
        row.addView(mEyeImage, new LayoutParams(icon, icon));

        mTipsButton = new TextView(context);
        mTipsButton.setText("?");
        mTipsButton.setGravity(Gravity.CENTER);
        mTipsButton.setTextColor(Utility.getResColor(R.color.common_blue));
        mTipsButton.setVisibility(GONE);
        // The button only toggles the tip text; the text itself is set by setIsCanShowTipsButton.
        mTipsButton.setOnClickListener(v ->
                mTipsText.setVisibility(mTipsText.getVisibility() == VISIBLE ? GONE : VISIBLE));
        LayoutParams tipsParams = new LayoutParams((int) Utility.dip2px(28), (int) Utility.dip2px(28));
        tipsParams.leftMargin = (int) Utility.dip2px(6);
        row.addView(mTipsButton, tipsParams);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mLine = new View(context);
        mLine.setBackgroundColor(Utility.getResColor(R.color.divider));
        // Kept at least 1 px, because dip2px(1) falls under one pixel on screens with density
        // below 1, and the cast would then give 0.
        addView(mLine, new LayoutParams(LayoutParams.MATCH_PARENT, (int) Math.max(1, Utility.dip2px(1))));

        mTipsText = new TextView(context);
        mTipsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTipsText.setTextColor(0xFF999999);
        mTipsText.setVisibility(GONE);
        addView(mTipsText);

        mErrorText = new TextView(context);
        mErrorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mErrorText.setTextColor(Utility.getResColor(R.color.common_red_text));
        mErrorText.setVisibility(GONE);
        addView(mErrorText);

        // Typing again clears the error the last check showed.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mErrorText.getVisibility() == VISIBLE) {
                    hideError();
                }
            }
        });
    }

    public Editable getText() {
        return mEditText.getText();
    }

    public void setText(String text) {
        mEditText.setText(text);
        if (text != null) {
            // Puts the cursor after the new text; a null text skips this step.
            mEditText.setSelection(mEditText.length());
        }
    }

    public void setHint(@StringRes int hintRes) {
        mEditText.setHint(hintRes);
    }

    public void setHintColor(@ColorInt int color) {
        mEditText.setHintTextColor(color);
    }

    public void setTextColor(@ColorInt int color) {
        mEditText.setTextColor(color);
    }

    public void setLeftImage(@DrawableRes int resId) {
        mLeftImage.setVisibility(VISIBLE);
        mLeftImage.setImageResource(resId);
    }

    public void hideLeftImage() {
        mLeftImage.setVisibility(GONE);
    }

    public void setEditInputType(int inputType) {
        mEditText.setInputType(inputType);
        // A password type starts out hidden with a dimmed eye. The eye shows only if it was asked
        // for and the type is a password type.
        if (isPasswordType(inputType)) {
            setPasswordShown(false);
        }
        mEyeImage.setVisibility(mIsNeedShowPasswordEye && isPasswordType(inputType) ? VISIBLE : GONE);
    }

    public void setIsNeedShowPasswordEye(boolean isNeed) {
        mIsNeedShowPasswordEye = isNeed;
        if (isNeed) {
            // The eye belongs to a password field, so the field hides its text from the start.
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            setPasswordShown(false);
        }
        mEyeImage.setVisibility(isNeed ? VISIBLE : GONE);
    }

    private static boolean isPasswordType(int inputType) {
        // Checks only the variation bits, so both TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD
        // and TYPE_CLASS_NUMBER | TYPE_NUMBER_VARIATION_PASSWORD count.
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        return variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                || variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
    }

    private void setPasswordShown(boolean isShown) {
        mIsPasswordShown = isShown;
        // HideReturnsTransformationMethod shows the plain text. The eye is at full opacity while
        // the text is shown and at half while it is hidden.
        mEditText.setTransformationMethod(isShown
                ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        mEyeImage.setAlpha(isShown ? 1f : 0.5f);
        // Keeps the cursor at the end after the switch.
        mEditText.setSelection(mEditText.length());
    }

    public void setIsCanShowTipsButton(boolean isCanShow, String tips) {
        mTipsButton.setVisibility(isCanShow ? VISIBLE : GONE);
        mTipsText.setText(tips);
        // Hiding the button also hides a tip that was left open.
        if (!isCanShow) {
            mTipsText.setVisibility(GONE);
        }
    }

    public void setIsFilterChinese(boolean isFilterChinese) {
        mIsFilterChinese = isFilterChinese;
    }

    /**
     * Limits the field to maxLength characters and takes out what the filters name (FILTER_
     * values added together). FILTER_CHINESE is skipped once setIsFilterChinese(false) is called.
     */
    public void addTextChangedListener(int maxLength, int filters) {
        // Each call adds one more watcher, and the watchers from earlier calls stay.
        mEditText.addTextChangedListener(new TextWatcher() {
            private boolean mIsChanging;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // s.delete inside this method fires afterTextChanged again on the same watcher;
                // the flag makes that nested call return at once.
                if (mIsChanging) {
                    return;
                }
                mIsChanging = true;
                // Walks from the end, so deleting the character at i does not shift the characters
                // still to be checked below it.
                for (int i = s.length() - 1; i >= 0; i--) {
                    char c = s.charAt(i);
                    // The emoji filter removes each surrogate half on its own. The Chinese filter
                    // removes every other character above 0x7F, so accented Latin letters go too.
                    // The control filter removes ISO control characters such as tab and newline.
                    boolean remove = ((filters & FILTER_EMOJI) != 0 && Character.isSurrogate(c))
                            || ((filters & FILTER_CHINESE) != 0 && mIsFilterChinese && c > 0x7F && !Character.isSurrogate(c))
                            || ((filters & FILTER_CONTROL) != 0 && Character.isISOControl(c));
                    if (remove) {
                        s.delete(i, i + 1);
                    }
                }
                // For example, maxLength 8 with FILTER_CONTROL on "abc\tdefghij" first drops the
                // tab, then cuts "abcdefghij" to "abcdefgh". A maxLength of 0 or less sets no
                // limit.
                if (maxLength > 0 && s.length() > maxLength) {
                    s.delete(maxLength, s.length());
                }
                mIsChanging = false;
            }
        });
    }

    public void requestEditTextFocus() {
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT asks for the keyboard without forcing it.
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void showError(@StringRes int errorRes) {
        mErrorText.setText(errorRes);
        mErrorText.setVisibility(VISIBLE);
        // The line turns red along with the message; hideError sets it back to the divider colour.
        mLine.setBackgroundColor(Utility.getResColor(R.color.common_red_text));
    }

    public void hideError() {
        mErrorText.setVisibility(GONE);
        mLine.setBackgroundColor(Utility.getResColor(R.color.divider));
    }
}
