package com.android.bc.barGraph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One bar per day for a run of days, scaled to the largest value, with the first day of each week
 * written under its bar and the largest value at the top left. Values are seconds and are written
 * as hours and minutes. Without data it says so instead.
 */
public class BarGraph extends View {
    private static final String TAG = "BarGraph";
    private static final int LABEL_EVERY_DAYS = 7;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final SimpleDateFormat mDayFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());

    private int mCount;
    private int[] mValues;
    private int mMaxValue;
    private Calendar mStartDay;
    private boolean mHasData;

    public BarGraph(Context context) {
        this(context, null);
    }

    public BarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBarPaint.setColor(Utility.getResColor(R.color.common_blue));
        mTextPaint.setColor(0xFF999999);
        mTextPaint.setTextSize(Utility.dip2px(10));
        mAxisPaint.setColor(0xFFE1E1E1);
        mAxisPaint.setStrokeWidth(1);
    }

    public void setNoData() {
        mHasData = false;
        mValues = null;
        invalidate();
    }

    /**
     * @param count    number of days, the first on the left
     * @param values   the value of each day; missing days count as 0
     * @param maxValue the value that fills the whole height
     * @param startDay the day of the first bar
     */
    public void setData(int count, int[] values, int maxValue, Calendar startDay) {
        mCount = count;
        mValues = values;
        mMaxValue = maxValue;
        mStartDay = startDay == null ? Calendar.getInstance() : (Calendar) startDay.clone();
        mHasData = count > 0 && values != null;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) Utility.dip2px(300), widthMeasureSpec),
                resolveSize((int) Utility.dip2px(160), heightMeasureSpec));
    }

    private static String formatDuration(int seconds) {
        return String.format(Locale.US, "%dh%02dm", seconds / 3600, seconds % 3600 / 60);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float labelHeight = Utility.dip2px(16);
        float top = Utility.dip2px(16);
        float bottom = getHeight() - labelHeight;
        canvas.drawLine(0, bottom, getWidth(), bottom, mAxisPaint);

        if (!mHasData) {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(Utility.getResString(R.string.ui_bar_graph_no_data), getWidth() / 2f,
                    (top + bottom) / 2f, mTextPaint);
            return;
        }

        mTextPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(formatDuration(mMaxValue), 0, top - Utility.dip2px(4), mTextPaint);

        float slot = (float) getWidth() / mCount;
        float barWidth = slot * 0.6f;
        int max = Math.max(1, mMaxValue);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < mCount; i++) {
            int value = i < mValues.length ? Math.max(0, mValues[i]) : 0;
            float height = (bottom - top) * Math.min(value, max) / max;
            float left = slot * i + (slot - barWidth) / 2f;
            mRect.set(left, bottom - height, left + barWidth, bottom);
            canvas.drawRect(mRect, mBarPaint);
            if (i % LABEL_EVERY_DAYS == 0) {
                Calendar day = (Calendar) mStartDay.clone();
                day.add(Calendar.DAY_OF_YEAR, i);
                canvas.drawText(mDayFormat.format(day.getTime()), slot * i + slot / 2f,
                        getHeight() - Utility.dip2px(3), mTextPaint);
            }
        }
    }
}
