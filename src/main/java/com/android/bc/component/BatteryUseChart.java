package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The battery level of the last days as a line: one point per day, oldest on the left, the value
 * axis from 0 to 100 (or to the largest value if one is higher), and the day under each point.
 */
public class BatteryUseChart extends View {
    private static final String TAG = "BatteryUseChart";

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final List<Calendar> mDays = new ArrayList<>();
    private final List<Integer> mValues = new ArrayList<>();
    private final SimpleDateFormat mDayFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());

    public BatteryUseChart(Context context) {
        this(context, null);
    }

    public BatteryUseChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(Utility.dip2px(2));
        mLinePaint.setColor(Utility.getResColor(R.color.common_blue));
        mTextPaint.setTextSize(Utility.dip2px(10));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(0xFF999999);
        mGridPaint.setColor(0xFFE1E1E1);
        mGridPaint.setStrokeWidth(1);
    }

    /**
     * @param dates each day with its value; only the order of the days counts, not their time.
     */
    public void setDates(HashMap<Calendar, Integer> dates) {
        mDays.clear();
        mValues.clear();
        if (dates != null) {
            List<Map.Entry<Calendar, Integer>> entries = new ArrayList<>(dates.entrySet());
            Collections.sort(entries, (a, b) -> a.getKey().compareTo(b.getKey()));
            for (Map.Entry<Calendar, Integer> entry : entries) {
                mDays.add(entry.getKey());
                mValues.add(entry.getValue() == null ? 0 : entry.getValue());
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) Utility.dip2px(300), widthMeasureSpec),
                resolveSize((int) Utility.dip2px(160), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float labelHeight = Utility.dip2px(18);
        float top = Utility.dip2px(8);
        float bottom = getHeight() - labelHeight;
        float left = Utility.dip2px(16);
        float right = getWidth() - Utility.dip2px(16);

        for (int i = 0; i <= 4; i++) {
            float y = top + (bottom - top) * i / 4f;
            canvas.drawLine(left, y, right, y, mGridPaint);
        }
        int count = mValues.size();
        if (count == 0) {
            return;
        }
        int max = 100;
        for (int value : mValues) {
            max = Math.max(max, value);
        }
        float step = count > 1 ? (right - left) / (count - 1) : 0;
        mPath.reset();
        for (int i = 0; i < count; i++) {
            float x = count > 1 ? left + step * i : (left + right) / 2f;
            float y = bottom - (bottom - top) * Math.max(0, mValues.get(i)) / max;
            if (i == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
            canvas.drawCircle(x, y, Utility.dip2px(3), mTextPaint);
            canvas.drawText(mDayFormat.format(mDays.get(i).getTime()), x, getHeight() - Utility.dip2px(4), mTextPaint);
        }
        canvas.drawPath(mPath, mLinePaint);
    }
}
