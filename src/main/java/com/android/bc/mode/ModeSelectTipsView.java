package com.android.bc.mode;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.android.bc.remoteConfig.BubbleLayout;

/**
 * A dark speech bubble holding one line of tip text; the help dialog of the mode page places it next
 * to the control it explains.
 */
public class ModeSelectTipsView extends BubbleLayout {
    private TextView mTextView;

    public ModeSelectTipsView(Context context) {
        this(context, null);
    }

    public ModeSelectTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        // The bubble's leg takes PADDING pixels on every side, so the text keeps clear of it.
        setPadding(PADDING + padding, PADDING + padding / 2, PADDING + padding, PADDING + padding / 2);
        mTextView = new TextView(context);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        mTextView.setText(text);
    }
}
