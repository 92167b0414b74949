/*
 * Shows the seek bar in white ball style with numeric labels: the current progress above the
 * roller, and the minimum and maximum below, at the left and right. onMeasure reserves space for
 * two lines of text above and below the pressed roller height, and onDraw draws the labels over
 * the bar drawn by the parent class.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class BCSeekBarWithNumber extends BCSeekBar {

    private Paint mTextPaint;

    public BCSeekBarWithNumber(Context context) {
        super(context);
        initView();
    }

    public BCSeekBarWithNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BCSeekBarWithNumber(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Runs after the parent constructor: the roller is a shadowed ball that keeps its size while
     * dragged, and labels are centred on their x position.
     */
    private void initView() {
        setRollerStyle(WHITE_BALL_MODE);
        setIsNeedShadow(true);
        setIsMagnifyWhenTouched(false);

        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(Utility.getResDimention(R.dimen.dp_11));
        mTextPaint.setColor(Utility.getIsNightMode() ? 0xFF999999
                : 0xFF777777);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        switch (mode) {
            case MeasureSpec.AT_MOST:
                if (isVertical) {
                    // do nothing it will match parent automatically
                } else {
                    // Adds one text line of room above the roller for the progress label and one
                    // below for the min and max labels.
                    height =
                            Math.min(PRESSED_ROLLER_HEIGHT + 2 * getTextHeight(), height);
                }
                break;
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.UNSPECIFIED:
                height = PRESSED_ROLLER_HEIGHT + 2 * getTextHeight();
                break;
            default:
                height = 0;
                break;
        }

        setMeasuredDimension(getMeasuredWidth(), height);
    }

    /**
     * Full line height from the lowest to the highest glyph extent, as an int.
     */
    private int getTextHeight() {
        Paint.FontMetricsInt fm = mTextPaint.getFontMetricsInt();
        return fm.bottom - fm.top;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar is drawn first so the labels sit on top. All three numbers are cut to ints
        // before display.
        super.onDraw(canvas);
        Paint.FontMetricsInt fm = mTextPaint.getFontMetricsInt();
        int offset = fm.bottom - fm.top;
        String minText = "" + (int) getMinProgress();
        String maxText = "" + (int) getMaxProgress();
        String progressText = "" + (int) getProgress();

        // keep the progress label from running past the right edge
        int offsetX = getRollerCenterX();
        // For example, width 300 and a max label 20px wide give a limit of 290 for the label
        // centre.
        if ((float) getMeasuredWidth() - (mTextPaint.measureText(maxText) / 2) < offsetX) {
            offsetX = (int) ((float) getMeasuredWidth() - (mTextPaint.measureText(maxText) / 2));
        }

        // The min and max labels sit 20px in from each edge, with the baseline raised so the
        // lowest glyph extent touches the bottom.
        canvas.drawText(minText, 20,
                getMeasuredHeight() - fm.bottom, mTextPaint);
        // A baseline of one full text height keeps the progress label inside the top text line.
        canvas.drawText(progressText, offsetX, offset, mTextPaint);
        canvas.drawText(maxText, (float) getMeasuredWidth() - (mTextPaint.measureText(maxText) / 2) - 20,
                getMeasuredHeight() - fm.bottom, mTextPaint);
    }
}
