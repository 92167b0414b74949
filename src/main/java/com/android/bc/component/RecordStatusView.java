/*
 * Draws a square progress ring and a seconds label from three fields: the seconds so far, the
 * allowed total and a finished flag. setTime clamps its input, clears the finished flag and
 * redraws; setRecordFinished only sets the flag, so the next setTime starts a new run. onDraw
 * draws a grey full track, then an arc starting at the top whose sweep is the recorded share of
 * the total: red while recording, and a full blue ring once finished.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.util.Locale;

/**
 * The record circle of the custom siren page: a ring that fills clockwise as the recording time
 * runs out, with the seconds recorded in the middle. When the recording is over the ring is full
 * and shows the length of the recording.
 */
public class RecordStatusView extends View {
    private static final String TAG = "RecordStatusView";

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mSeconds;
    /**
     * Starts at 1 and setTime never makes it zero or less, so the division in onDraw always has a
     * positive divisor.
     */
    private float mTotalSeconds = 1;
    private boolean mIsFinished;

    public RecordStatusView(Context context) {
        this(context, null);
    }

    public RecordStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333);
    }

    /**
     * @param seconds      seconds recorded so far
     * @param totalSeconds the longest recording allowed
     */
    public void setTime(float seconds, float totalSeconds) {
        mSeconds = Math.max(0, seconds);
        // A total of 0 or less becomes 1.
        mTotalSeconds = totalSeconds > 0 ? totalSeconds : 1;
        mIsFinished = false;
        invalidate();
    }

    public void setRecordFinished() {
        mIsFinished = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) Utility.dip2px(120);
        // The side is the smaller of the two resolved sizes, 120 dp when the parent leaves the
        // view free.
        int side = Math.min(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Utility.dip2px(6);
        float side = Math.min(getWidth(), getHeight());
        // Inset by the stroke width so the ring is not clipped, then moved to the centre when the
        // view is not square.
        mRect.set(stroke, stroke, side - stroke, side - stroke);
        mRect.offset((getWidth() - side) / 2f, (getHeight() - side) / 2f);
        mRingPaint.setStrokeWidth(stroke);

        mRingPaint.setColor(0xFFE1E1E1);
        canvas.drawArc(mRect, 0, 360, false, mRingPaint);
        // e.g. 3 of 10 seconds gives 108 degrees; seconds past the total stop at a full circle.
        float sweep = mIsFinished ? 360 : 360f * Math.min(mSeconds, mTotalSeconds) / mTotalSeconds;
        mRingPaint.setColor(mIsFinished ? Utility.getResColor(R.color.common_blue) : Utility.getResColor(R.color.red));
        canvas.drawArc(mRect, -90, sweep, false, mRingPaint);

        mTextPaint.setTextSize(side / 5f);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // US locale keeps the decimal point from becoming a comma; e.g. 3 seconds prints "3.0s".
        String text = String.format(Locale.US, "%.1fs", Math.min(mSeconds, mTotalSeconds));
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f, mTextPaint);
    }
}
