/*
 * Draws a 7-by-24 grid of hour cells under a row of hour labels, with short day names in a left
 * column, and turns taps and drags into on or off changes. The delegate owns the data: the view
 * asks it for each cell's colour while drawing and for a cell's state when a touch starts. It then
 * tells the delegate which cells to set during the drag. Cell index is day * 24 + hour, and the
 * same formula is used when drawing and when hit-testing.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * A week of hours: one row per day (Sunday first), one cell per hour. Tapping or dragging over
 * cells switches them all to the opposite of the first touched cell. What a cell holds and how it
 * is coloured is left to the {@link CellDelegate}.
 */
public class ScheduleGridView extends View {
    private static final String TAG = "ScheduleGridView";
    public static final int DAY_COUNT = 7;
    public static final int HOUR_COUNT = 24;

    /**
     * Reused for every cell, with its colour reset before each rectangle.
     */
    private final Paint mCellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String[] mDayNames = new String[DAY_COUNT];
    /**
     * Screen density; all sizes here are given in dp and multiplied by it.
     */
    private final float mDensity;
    private CellDelegate mDelegate;
    /**
     * When false, the view ignores touches and the grid is display only.
     */
    private boolean mIsEditable = true;
    /**
     * The state chosen at the start of a gesture and applied to every cell the drag reaches.
     */
    private boolean mTurnOn;
    /**
     * The cell last changed in the current gesture, or -1 between gestures; it stops a move inside
     * one cell from re-applying the change.
     */
    private int mLastCell = -1;

    public interface CellDelegate {
        boolean isCellOn(int index);

        void setCellOn(int index, boolean isOn);

        /**
         * The colour of the cell at index (day * 24 + hour).
         */
        int getCellColor(int index);
    }

    public ScheduleGridView(Context context) {
        this(context, null);
    }

    public ScheduleGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTextPaint.setTextSize(11 * mDensity);
        mTextPaint.setColor(Color.parseColor("#FF666666"));
        String[] shortWeekdays = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
        for (int i = 0; i < DAY_COUNT; i++) {
            // getShortWeekdays is indexed by Calendar.SUNDAY (1) .. Calendar.SATURDAY (7).
            mDayNames[i] = shortWeekdays[i + 1];
        }
    }

    public void setCellDelegate(CellDelegate delegate) {
        mDelegate = delegate;
        invalidate();
    }

    public void setEditable(boolean isEditable) {
        mIsEditable = isEditable;
    }

    private float getLabelWidth() {
        return 40 * mDensity;
    }

    private float getHeaderHeight() {
        return 18 * mDensity;
    }

    /**
     * The 24 columns share the width left after padding and the label column. For example, at
     * density 2 with 1000 px width and no padding: (1000 - 80) / 24 = 38.3 px per cell.
     */
    private float getCellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight() - getLabelWidth()) / HOUR_COUNT;
    }

    private float getCellHeight() {
        return 32 * mDensity;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is fixed by content: padding, header and seven rows. At density 2 that is 36
        // + 7 * 64 = 484 px plus padding, and resolveSize may cap it by the parent's limit.
        int height = (int) (getPaddingTop() + getPaddingBottom() + getHeaderHeight() + getCellHeight() * DAY_COUNT);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft() + getLabelWidth();
        float top = getPaddingTop() + getHeaderHeight();
        float cellWidth = getCellWidth();
        float cellHeight = getCellHeight();
        float gap = mDensity;
        // Labels 0, 6, 12, 18 and 24. The 24 label sits on the right edge, so it is pulled left by
        // 12 dp to stay inside the view.
        for (int hour = 0; hour <= HOUR_COUNT; hour += 6) {
            canvas.drawText(String.valueOf(hour), left + hour * cellWidth - (hour == HOUR_COUNT ? 12 * mDensity : 0),
                    top - 5 * mDensity, mTextPaint);
        }
        for (int day = 0; day < DAY_COUNT; day++) {
            float rowTop = top + day * cellHeight;
            // Baseline 4 dp below the row's middle, roughly centring the text vertically.
            canvas.drawText(mDayNames[day], getPaddingLeft(), rowTop + cellHeight / 2 + 4 * mDensity, mTextPaint);
            for (int hour = 0; hour < HOUR_COUNT; hour++) {
                int index = day * HOUR_COUNT + hour;
                // Without a delegate every cell is drawn light grey.
                mCellPaint.setColor(mDelegate == null ? Color.LTGRAY : mDelegate.getCellColor(index));
                // Cells are inset by half a gap on each side and a full gap top and bottom,
                // leaving 1 dp lines between neighbours.
                canvas.drawRect(left + hour * cellWidth + gap / 2, rowTop + gap, left + (hour + 1) * cellWidth - gap / 2,
                        rowTop + cellHeight - gap, mCellPaint);
            }
        }
    }

    private int getCellIndex(float x, float y) {
        float left = getPaddingLeft() + getLabelWidth();
        float top = getPaddingTop() + getHeaderHeight();
        int hour = (int) ((x - left) / getCellWidth());
        int day = (int) ((y - top) / getCellHeight());
        // The x < left and y < top checks are needed because the int cast truncates toward zero. A
        // point up to one cell left of or above the grid would otherwise give hour or day 0.
        if (x < left || y < top || hour < 0 || hour >= HOUR_COUNT || day < 0 || day >= DAY_COUNT) {
            return -1;
        }
        // For example, Tuesday (day 2) at hour 5 gives index 53.
        return day * HOUR_COUNT + hour;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsEditable || mDelegate == null) {
            // Returning false lets the touch go to other views when editing is off or there is no
            // data.
            return false;
        }
        int index = getCellIndex(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (index < 0) {
                    // A press outside the cells is not claimed, so the rest of that gesture is not
                    // delivered here.
                    return false;
                }
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The gesture always flips the first cell. Cells crossed later get the same state,
                // even those that already had it.
                mTurnOn = !mDelegate.isCellOn(index);
                mLastCell = index;
                mDelegate.setCellOn(index, mTurnOn);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Applies only on entering a new cell; moves outside the grid are ignored, but the
                // gesture continues.
                if (index >= 0 && index != mLastCell) {
                    mLastCell = index;
                    mDelegate.setCellOn(index, mTurnOn);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the gesture so the next press starts fresh.
                mLastCell = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
