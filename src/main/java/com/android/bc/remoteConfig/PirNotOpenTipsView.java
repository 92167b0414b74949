/*
 * A horizontal white strip with one red line of text, hidden at creation. It shows only while the
 * PIR is reported off; the caller sets the message text separately.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * Warning strip shown while the PIR sensor is off, telling that alarms which rely on it will not
 * come.
 */
public class PirNotOpenTipsView extends LinearLayout {
    private final TextView mMessageView;

    public PirNotOpenTipsView(Context context) {
        this(context, null);
    }

    public PirNotOpenTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Utility.getResColor(R.color.white));
        // 15 dp padding left and right, 10 dp top and bottom.
        int padding = Utility.dip2px(15);
        setPadding(padding, Utility.dip2px(10), padding, Utility.dip2px(10));
        mMessageView = new TextView(context);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mMessageView.setTextColor(Utility.getResColor(R.color.common_red_text));
        addView(mMessageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Stays hidden until setVisibleByState is called with false.
        setVisibility(GONE);
    }

    /**
     * Shown only while the PIR is off.
     */
    public void setVisibleByState(boolean isPirOn) {
        setVisibility(isPirOn ? GONE : VISIBLE);
    }

    public void setMessage(String message) {
        mMessageView.setText(message);
    }
}
