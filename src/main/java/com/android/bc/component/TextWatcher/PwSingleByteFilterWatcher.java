package com.android.bc.component.TextWatcher;

import android.text.Editable;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * Strips a leading space and every non-ASCII character from the text, then trims it to mMaxLength.
 * Deleting from the Editable here makes Android call afterTextChanged again on the new text.
 */
public abstract class PwSingleByteFilterWatcher extends BaseTextWatcher {


    public PwSingleByteFilterWatcher(int maxLength) {
        super(maxLength);
    }

    @Override
    public void afterTextChanged(Editable s) {
        byte[] buf = s.toString().getBytes();
        int length = buf.length;
        Log.d(getClass().getName(), "fortest (afterTextChanged) --- length = " + length);

        int deletedLength = 0;
        boolean hasEmoji = false;

        // Iterate over the original byte length; realIndex is the position in the refreshed buffer
        int i = 0;
        for (int realIndex = 0; i < length; ++i) {
            // Each deletion moves later bytes one place left, so the loop index is shifted back by
            // the number removed.
            realIndex = i - deletedLength;
            if (realIndex >= buf.length) {
                //The actual length has changed, refresh the length limit
                break;
            }

            byte b = buf[realIndex];

            //Space is illegal at the beginning and is deleted while the length of the surface array is refreshed
            if (realIndex == 0 && (char) b == 0x0020) {
                s.delete(0, 1);
                // The byte copy is rebuilt after each delete so that it matches the edited text.
                buf = s.toString().getBytes();
                deletedLength++;
                // A removed leading space also counts as illegal content and shows the same
                // warning.
                hasEmoji = true;
                continue;
            }

            // Emoji expression contains more than one byte
            if ((b & 0x80) == 0) {
                continue;
            }

            Log.d(getClass().getName(), "fortest (afterTextChanged) --- realIndex = "
                    + realIndex + "; deletedLength = " + deletedLength);
            s.delete(realIndex, realIndex + Character.charCount(Character.codePointAt(s, realIndex)));
            deletedLength++;
            buf = s.toString().getBytes();
            hasEmoji = true;
        }
        if (hasEmoji) {
            onShowIllegalContent(true, Utility.getResString(R.string.common_not_support_character), true);
        } else {
            onShowIllegalContent(false, Utility.getResString(R.string.common_not_support_character), false);
        }

        // A limit of zero or less means no limit. Trimming comes after filtering, so only the kept
        // characters count.
        if (s.length() > mMaxLength && mMaxLength > 0) {
            s.delete(mMaxLength, s.length());
            onShowIllegalContent(true, Utility.getResString(R.string.common_view_string_length_over_limited), false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
