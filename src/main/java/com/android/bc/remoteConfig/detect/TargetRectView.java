/*
 * Keeps tagged boxes in insertion order and draws each one as a translucent fill, a border and a
 * white dot on its bottom-right corner. A touch-down picks the topmost box whose corner zone or
 * inside was hit, and remembers its tag and whether the gesture resizes or moves it. Each
 * following move changes that box by the finger's delta, clamps it to the view, redraws and
 * reports a copy to the listener. Up or cancel ends the gesture. Callers add and delete boxes by
 * tag, and adding an existing tag replaces that box.
 */
package com.android.bc.remoteConfig.detect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Draws target-size boxes over the live picture, each under a tag. A box can be moved by dragging
 * its inside and resized by dragging its bottom-right corner; the listener gets the box after each
 * change, in view pixels.
 */
public class TargetRectView extends View {
    private static final String TAG = "TargetRectView";
    /**
     * Converted to pixels with mDensity; a resize never makes a side shorter than this.
     */
    private static final float MIN_SIDE_DP = 16f;
    /**
     * Half the side of the square touch zone centred on a box's bottom-right corner.
     */
    private static final float CORNER_TOUCH_DP = 24f;

    /**
     * Insertion order makes the last added box draw last, so it is on top, and touch-down tests
     * boxes in reverse of this order. Re-putting an existing tag replaces its box but keeps that
     * tag's old place in the order.
     */
    private final Map<String, RectF> mRects = new LinkedHashMap<>();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private RectChangeListener mRectChangeListener;

    /**
     * Tag of the box the current gesture holds, or null when the last down hit no box or the
     * gesture has ended.
     */
    private String mTouchTag;
    private boolean mIsResizing;
    /**
     * Finger position at the previous event, so each move applies only the change since then.
     */
    private float mLastX;
    private float mLastY;

    public interface RectChangeListener {
        void onRectChange(RectF rect, String tag);
    }

    public TargetRectView(Context context) {
        this(context, null);
    }

    public TargetRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Screen density, for example 2.0, which makes the minimum side 32 px and the corner zone
        // 48 px each way.
        mDensity = context.getResources().getDisplayMetrics().density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * mDensity);
        mBorderPaint.setColor(Color.parseColor("#FF2F8EF8"));
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(Color.parseColor("#332F8EF8"));
        mCornerPaint.setStyle(Paint.Style.FILL);
        mCornerPaint.setColor(Color.WHITE);
    }

    public void setRectChangeListener(RectChangeListener listener) {
        mRectChangeListener = listener;
    }

    public boolean hasCurrentRect(String tag) {
        return mRects.containsKey(tag);
    }

    public void addRect(String tag, float left, float top, float right, float bottom) {
        mRects.put(tag, new RectF(left, top, right, bottom));
        invalidate();
    }

    public void deleteRect(String tag) {
        mRects.remove(tag);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float corner = 4 * mDensity;
        for (RectF rect : mRects.values()) {
            canvas.drawRect(rect, mFillPaint);
            canvas.drawRect(rect, mBorderPaint);
            // The dot marks the corner that resizes the box.
            canvas.drawCircle(rect.right, rect.bottom, corner, mCornerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchTag = null;
                // With density 2 this is 48 px, so the zone is a 96 px square around the corner
                // that also reaches outside the box.
                float cornerTouch = CORNER_TOUCH_DP * mDensity;
                // The box added last is on top, so it is looked at first.
                String[] tags = mRects.keySet().toArray(new String[0]);
                for (int i = tags.length - 1; i >= 0; i--) {
                    RectF rect = mRects.get(tags[i]);
                    // The corner is tested before the inside, so a touch inside the box near its
                    // corner resizes instead of moving.
                    if (Math.abs(x - rect.right) < cornerTouch && Math.abs(y - rect.bottom) < cornerTouch) {
                        mTouchTag = tags[i];
                        mIsResizing = true;
                        break;
                    }
                    if (rect.contains(x, y)) {
                        mTouchTag = tags[i];
                        mIsResizing = false;
                        break;
                    }
                }
                mLastX = x;
                mLastY = y;
                // Returning false when no box was hit means this view receives no more events of
                // that gesture.
                return mTouchTag != null;
            case MotionEvent.ACTION_MOVE:
                if (mTouchTag == null) {
                    return false;
                }
                RectF rect = mRects.get(mTouchTag);
                // The held box may have been deleted during the gesture.
                if (rect == null) {
                    return false;
                }
                float dx = x - mLastX;
                float dy = y - mLastY;
                mLastX = x;
                mLastY = y;
                if (mIsResizing) {
                    float minSide = MIN_SIDE_DP * mDensity;
                    // Right edge is kept between left + minSide and the view width. Example: width
                    // 1080, left 100, right 500, minSide 32: dx 700 gives 1080, and dx -450 gives
                    // 50, raised to 132.
                    rect.right = Math.max(rect.left + minSide, Math.min(getWidth(), rect.right + dx));
                    rect.bottom = Math.max(rect.top + minSide, Math.min(getHeight(), rect.bottom + dy));
                } else {
                    // The delta is cut so the box stays inside the view. Example: left 10 and dx
                    // -30 gives -10, so the box stops at the edge. mLastX already holds the
                    // finger, so movement beyond the edge is not stored.
                    dx = Math.max(-rect.left, Math.min(getWidth() - rect.right, dx));
                    dy = Math.max(-rect.top, Math.min(getHeight() - rect.bottom, dy));
                    rect.offset(dx, dy);
                }
                invalidate();
                if (mRectChangeListener != null) {
                    // The listener gets a copy, so changing it leaves the stored box as it is.
                    mRectChangeListener.onRectChange(new RectF(rect), mTouchTag);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the tag makes any further move return false until the next down.
                mTouchTag = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
