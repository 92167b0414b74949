/*
 * All formatting happens in one TextWatcher. beforeTextChanged notes whether the edit deletes a
 * single space. afterTextChanged strips the text to digits, trims it to eleven, inserts spaces
 * after the third and seventh digit, writes it back and places the cursor after the same digit.
 * mIsFormatting stops that write-back from being formatted again. The listener gets the bare
 * digits and their validity after every edit, including edits that need no reformatting.
 */
package com.android.bc.component;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A field for a mobile number of eleven digits. It shows the number in groups of 3, 4 and 4
 * ("138 0013 8000"), hands out the bare digits, and tells its listener after each change whether
 * the number is complete (eleven digits starting with 1).
 */
public class PhoneEditText extends AppCompatEditText {
    private static final String TAG = "PhoneEditText";
    private static final int PHONE_LENGTH = 11;

    public interface OnPhoneEditTextChangeListener {
        void onTextChange(String number, boolean isNumberValid);
    }

    private OnPhoneEditTextChangeListener mListener;
    private boolean mIsFormatting;
    private boolean mDeletedSpace;

    public PhoneEditText(Context context) {
        this(context, null);
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
        // Eleven digits and the two spaces between the groups.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PHONE_LENGTH + 2)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Only a one-character deletion of a space sets this; afterTextChanged reads it
                // and clears it.
                mDeletedSpace = count == 1 && after == 0 && s.charAt(start) == ' ';
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mIsFormatting) {
                    return;
                }
                int cursor = getSelectionEnd();
                if (cursor < 0 || cursor > s.length()) {
                    cursor = s.length();
                }
                // The cursor is kept as a count of the digits before it, because spaces move as
                // the groups change.
                int digitsBefore = s.subSequence(0, cursor).toString().replaceAll("[^0-9]", "").length();
                String digits = s.toString().replaceAll("[^0-9]", "");
                // Without this step the removed space would come straight back and the deletion
                // would do nothing. For example, backspace just after the space in "138 0013"
                // removes the 8, giving "130 013" with the cursor after "13".
                if (mDeletedSpace && digitsBefore > 0) {
                    // Deleting a group space removes the digit in front of it.
                    digits = digits.substring(0, digitsBefore - 1) + digits.substring(digitsBefore);
                    digitsBefore--;
                }
                mDeletedSpace = false;
                if (digits.length() > PHONE_LENGTH) {
                    digits = digits.substring(0, PHONE_LENGTH);
                }
                digitsBefore = Math.min(digitsBefore, digits.length());
                StringBuilder formatted = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    if (i == 3 || i == 7) {
                        formatted.append(' ');
                    }
                    formatted.append(digits.charAt(i));
                }
                if (!formatted.toString().equals(s.toString())) {
                    mIsFormatting = true;
                    s.replace(0, s.length(), formatted);
                    mIsFormatting = false;
                    // Maps the digit count back to a text position by adding one for each space
                    // before it: 8 digits before the cursor gives 8 + 1 + 1 = 10.
                    setSelection(digitsBefore + (digitsBefore > 3 ? 1 : 0) + (digitsBefore > 7 ? 1 : 0));
                }
                if (mListener != null) {
                    mListener.onTextChange(digits, isValidNumber(digits));
                }
            }
        });
    }

    private static boolean isValidNumber(String digits) {
        // Complete means exactly eleven digits with a leading 1; shorter numbers are reported as
        // not valid.
        return digits.length() == PHONE_LENGTH && digits.charAt(0) == '1';
    }

    public void setOnPhoneEditTextChangeListener(OnPhoneEditTextChangeListener listener) {
        mListener = listener;
    }

    /**
     * @return the digits of the number, without the spaces shown between the groups
     */
    public String getPhoneText() {
        return getText() == null ? "" : getText().toString().replaceAll("[^0-9]", "");
    }
}
