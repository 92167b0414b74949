package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.android.bc.util.Utility;

/**
 * The large battery of the battery pages, with the percentage written inside it.
 */
public class GoBatteryView extends BatteryView {
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GoBatteryView(Context context) {
        this(context, null);
    }

    public GoBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setFakeBoldText(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) Utility.dip2px(80), widthMeasureSpec),
                resolveSize((int) Utility.dip2px(36), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mTextPaint.setTextSize(getHeight() * 0.45f);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        float baseline = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f;
        // Black text where the level bar leaves the inside empty, white over the bar.
        mTextPaint.setColor(getBatteryPercentage() >= 50 ? 0xFFFFFFFF : getOutlineColor());
        canvas.drawText(getBatteryPercentage() + "%", getWidth() * 11f / 24f, baseline, mTextPaint);
    }
}
