package com.android.bc.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * The detection zone editor: the camera's snapshot under a grid of width x height cells, where the
 * cells in the zone are tinted. Dragging a finger over the cells adds them to the zone, or removes
 * them in erase mode. The zone is the boolean array given to setScope (row by row), changed in
 * place, so the page saves what is shown.
 */
public class PickZoneView extends AppCompatImageView {
    private static final String TAG = "PickZoneView";

    private final Paint mCellPaint = new Paint();
    private final Paint mGridPaint = new Paint();
    private int mScopeWidth;
    private int mScopeHeight;
    private boolean[] mMask;
    private boolean mIsEraseMode;
    private boolean mIsDrawMaskEnable = true;

    public PickZoneView(Context context) {
        this(context, null);
    }

    public PickZoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
        int zone = Utility.getResColor(R.color.alarm_selected_zone_purple);
        mCellPaint.setColor((zone & 0x00FFFFFF) | 0x80000000);
        mGridPaint.setColor(0x40FFFFFF);
        mGridPaint.setStrokeWidth(1);
    }

    /**
     * @param width  cells across
     * @param height cells down
     * @param mask   width * height flags, row by row; true means in the zone
     */
    public void setScope(int width, int height, boolean[] mask) {
        mScopeWidth = width;
        mScopeHeight = height;
        mMask = mask;
        invalidate();
    }

    /**
     * @param isErase true to take cells out of the zone, false to add them
     */
    public void setMode(boolean isErase) {
        mIsEraseMode = isErase;
    }

    public void setDrawMaskEnable(boolean isEnable) {
        mIsDrawMaskEnable = isEnable;
    }

    public void clearMask() {
        setAll(false);
    }

    public void fillMask() {
        setAll(true);
    }

    private void setAll(boolean value) {
        if (mMask == null) {
            return;
        }
        java.util.Arrays.fill(mMask, value);
        invalidate();
    }

    private boolean hasScope() {
        return mMask != null && mScopeWidth > 0 && mScopeHeight > 0 && mMask.length >= mScopeWidth * mScopeHeight;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsDrawMaskEnable || !hasScope() || !isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            for (int h = 0; h < event.getHistorySize(); h++) {
                paintAt(event.getHistoricalX(h), event.getHistoricalY(h));
            }
            paintAt(event.getX(), event.getY());
            return true;
        }
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || super.onTouchEvent(event);
    }

    private void paintAt(float x, float y) {
        int column = (int) (x / getWidth() * mScopeWidth);
        int row = (int) (y / getHeight() * mScopeHeight);
        if (column < 0 || row < 0 || column >= mScopeWidth || row >= mScopeHeight) {
            return;
        }
        int index = row * mScopeWidth + column;
        boolean value = !mIsEraseMode;
        if (mMask[index] != value) {
            mMask[index] = value;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasScope()) {
            return;
        }
        float cellWidth = (float) getWidth() / mScopeWidth;
        float cellHeight = (float) getHeight() / mScopeHeight;
        for (int row = 0; row < mScopeHeight; row++) {
            for (int column = 0; column < mScopeWidth; column++) {
                if (mMask[row * mScopeWidth + column]) {
                    canvas.drawRect(column * cellWidth, row * cellHeight,
                            (column + 1) * cellWidth, (row + 1) * cellHeight, mCellPaint);
                }
            }
        }
        for (int column = 1; column < mScopeWidth; column++) {
            canvas.drawLine(column * cellWidth, 0, column * cellWidth, getHeight(), mGridPaint);
        }
        for (int row = 1; row < mScopeHeight; row++) {
            canvas.drawLine(0, row * cellHeight, getWidth(), row * cellHeight, mGridPaint);
        }
    }
}
