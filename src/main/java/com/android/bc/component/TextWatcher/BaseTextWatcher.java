package com.android.bc.component.TextWatcher;

import android.text.TextWatcher;

/**
 * A watcher that cleans what is typed into a field and reports what it had to take out.
 */
public abstract class BaseTextWatcher implements TextWatcher {
    /**
     * Longest text kept; zero or less means no limit.
     */
    protected int mMaxLength;

    public BaseTextWatcher(int maxLength) {
        mMaxLength = maxLength;
    }

    /**
     * @param isIllegal   true while the text had something removed
     * @param content     the message to show
     * @param isCheckFail true when characters were removed, false when the text was only cut short
     */
    public abstract void onShowIllegalContent(boolean isIllegal, String content, boolean isCheckFail);
}
