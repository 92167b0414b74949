package com.android.bc.component;

import android.text.Editable;
import android.widget.EditText;

/**
 * Groups what is typed into blocks of four characters split by a space ("1234 5678 90"), so a long
 * order number is easy to read back. The cursor stays after the same character.
 */
public class NumSpaceTextWatcher implements android.text.TextWatcher {
    private static final int GROUP_SIZE = 4;

    private final EditText mEditText;
    private boolean mIsFormatting;

    public NumSpaceTextWatcher(EditText editText) {
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mIsFormatting) {
            return;
        }
        String text = s.toString();
        int cursor = mEditText.getSelectionEnd();
        if (cursor < 0) {
            cursor = text.length();
        }
        // Count the characters other than spaces before the cursor, to put it back after them.
        int charsBeforeCursor = 0;
        for (int i = 0; i < cursor && i < text.length(); i++) {
            if (text.charAt(i) != ' ') {
                charsBeforeCursor++;
            }
        }

        StringBuilder formatted = new StringBuilder();
        int count = 0;
        int newCursor = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ' ') {
                continue;
            }
            if (count > 0 && count % GROUP_SIZE == 0) {
                formatted.append(' ');
            }
            formatted.append(c);
            count++;
            if (count == charsBeforeCursor) {
                newCursor = formatted.length();
            }
        }
        if (formatted.toString().equals(text)) {
            return;
        }

        mIsFormatting = true;
        s.replace(0, s.length(), formatted);
        mIsFormatting = false;
        mEditText.setSelection(Math.min(newCursor, mEditText.length()));
    }
}
