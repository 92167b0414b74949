/*
 * Draws a text label above a seek bar and keeps it over the roller's horizontal position. initView
 * sets up a centered fill paint whose default gray depends on Utility.getIsNightMode. onMeasure
 * reserves room for two text lines when the parent sets no height limit. onDraw applies the stored
 * size and color, then clamps the label so it stays inside both edges. The setters only store
 * values, and only setContent asks for a redraw.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.android.bc.util.Utility;

public class BCSeekBarWithText extends BCSeekBar {

    private static final int COLOR_TEXT_NIGHT = 0xFF999999;
    private static final int COLOR_TEXT_LIGHT = 0xFF777777;

    private TextPaint mPaint;
    private String mContent;
    private int mTextSize;
    /**
     * Zero means no override, so onDraw keeps the gray chosen in initView; a color value of
     * exactly 0 can never be applied.
     */
    private int mTextColor = 0;// 文字颜色 缺省以night模式为准

    public BCSeekBarWithText(Context context) {
        super(context);
        initView();
    }

    public BCSeekBarWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BCSeekBarWithText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mPaint = new TextPaint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Utility.getIsNightMode() ? COLOR_TEXT_NIGHT : COLOR_TEXT_LIGHT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int height = 0;
        // AT_MOST and EXACTLY both take the parent's size unchanged. Only UNSPECIFIED derives a
        // height: the pressed roller height plus two text heights. Those text heights use the
        // paint's current text size, and mTextSize reaches the paint only once onDraw has run.
        switch (heightSpecMode) {
            case View.MeasureSpec.AT_MOST:
                height = heightSpecSize;
                break;
            case View.MeasureSpec.EXACTLY:
                height = heightSpecSize;
                break;
            case View.MeasureSpec.UNSPECIFIED:
                int pressedRollerHeight = (int) Utility.dip2px(PRESSED_ROLLER_HEIGHT);
                height = pressedRollerHeight + getTextHeight() * 2;
                break;
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    private int getTextHeight() {
        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
        return fontMetrics.bottom - fontMetrics.top;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An empty or null label is replaced by "0" and stored, so it stays "0" until setContent
        // is called again.
        if (TextUtils.isEmpty(mContent)) {
            mContent = "0";
        }
        mPaint.setTextSize(mTextSize);
        if (mTextColor != 0) {
            mPaint.setColor(mTextColor);
        }
        float width = mPaint.measureText(mContent);
        float positionX = getRollerCenterX();
        // Clamps the center so half the text width fits on each side. For example, text 40 px wide
        // in a 300 px view: a roller at 10 gives x 20, and a roller at 290 gives x 280.
        if (positionX < (width / 2)) {
            positionX = width / 2;
        }
        if (getMeasuredWidth() - positionX < (width / 2)) {
            positionX = getMeasuredWidth() - width / 2;
        }
        // The baseline is the text height divided by 1.5. For example, top -12 and bottom 3 give a
        // height of 15 and a baseline of 10.
        canvas.drawText(mContent, positionX , (float) (getTextHeight() / 1.5), mPaint);
    }

    public void setContent(String content) {
        mContent = content;
        invalidate();
    }

    /**
     * Stored only, and applied at the next onDraw because neither this setter nor setTextColor
     * calls invalidate.
     */
    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

}
