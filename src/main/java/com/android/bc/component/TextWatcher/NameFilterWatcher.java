package com.android.bc.component.TextWatcher;

import android.text.Editable;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * Keeps a name to the characters a device can store: emoji and other characters outside the
 * basic plane, control characters, and a leading space are removed; then the name is cut to
 * mMaxLength characters.
 */
public abstract class NameFilterWatcher extends BaseTextWatcher {

    public NameFilterWatcher(int maxLength) {
        super(maxLength);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean removed = false;
        // Walking backwards keeps the indexes of the characters still to be checked.
        for (int i = s.length() - 1; i >= 0; i--) {
            char c = s.charAt(i);
            if (Character.isSurrogate(c) || Character.isISOControl(c) || (i == 0 && c == ' ')) {
                s.delete(i, i + 1);
                // A nested watcher pass may have shortened the text further.
                i = Math.min(i, s.length());
                removed = true;
            }
        }
        onShowIllegalContent(removed, Utility.getResString(R.string.common_not_support_character), removed);

        if (mMaxLength > 0 && s.length() > mMaxLength) {
            s.delete(mMaxLength, s.length());
            onShowIllegalContent(true, Utility.getResString(R.string.common_view_string_length_over_limited), false);
        }
    }
}
