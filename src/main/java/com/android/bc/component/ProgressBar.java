package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page-wide "working..." cover of the settings pages: a turning image and a line telling what
 * runs, without the cancel button of BaseCancelProgressbar. It starts hidden; showWithContent
 * brings it up and hideImmediately takes it away.
 */
public class ProgressBar extends BaseCancelProgressbar {

    public ProgressBar(Context context) {
        super(context);
        init();
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        hideCancelButton();
        setVisibility(GONE);
    }
}
