package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * A segmented switch of two or three labelled positions, numbered from 1. Tapping a position
 * selects it and reports its number to the ToggleListener.
 */
public class ThreeWayToggle extends View {
    private static final String TAG = "ThreeWayToggle";

    public interface ToggleListener {
        void onToggle(int state);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private String[] mLabels = new String[]{"1", "2", "3"};
    private int mState = 1;
    private ToggleListener mListener;

    public ThreeWayToggle(Context context) {
        this(context, null);
    }

    public ThreeWayToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(Utility.dip2px(14));
    }

    public void setLabels(String... labels) {
        mLabels = labels;
        if (mState > labels.length) {
            mState = labels.length;
        }
        invalidate();
    }

    public void setToggleListener(ToggleListener listener) {
        mListener = listener;
    }

    /**
     * Shows a position without reporting it; 0 or an unknown value shows none selected.
     */
    public void setState(int state) {
        mState = state;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) Utility.dip2px(240), widthMeasureSpec);
        int height = resolveSize((int) Utility.dip2px(36), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = mLabels.length;
        if (count == 0) {
            return;
        }
        float radius = getHeight() / 2f;
        float segment = (float) getWidth() / count;
        int blue = Utility.getResColor(R.color.common_blue);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFFE1E1E1);
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        if (mState >= 1 && mState <= count) {
            mPaint.setColor(isEnabled() ? blue : Color.GRAY);
            mRect.set(segment * (mState - 1), 0, segment * mState, getHeight());
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        }

        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        float baseline = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i + 1 == mState ? Color.WHITE : 0xFF333333);
            canvas.drawText(mLabels[i], segment * i + segment / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mLabels.length == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int state = (int) (event.getX() / ((float) getWidth() / mLabels.length)) + 1;
            state = Math.max(1, Math.min(mLabels.length, state));
            if (state != mState) {
                mState = state;
                invalidate();
                if (mListener != null) {
                    mListener.onToggle(state);
                }
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
