/*
 * Keeps a list of rectangles in view pixels and edits them with one-finger gestures. A down hits
 * the topmost mask under the finger or, when there is room, starts a new one; a move drags the hit
 * mask or stretches the new one; an up keeps the new one only if it is large enough. setShelter
 * loads masks on the exchange scale, and they are turned into pixels only once the view has a
 * size, tracked by mNeedScale; getShelter converts back. Later size changes rescale the masks in
 * proportion, and each change in count is reported to the delegate.
 */
package com.android.bc.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The privacy masks drawn over the live picture. Dragging on an empty spot draws a new mask (up
 * to setMax of them); touching a mask selects it and dragging moves it. delete removes the
 * selected mask, or the last one when none is selected.
 * Masks are exchanged as four ints each, x, y, width, height, on a scale of COORDINATE_RANGE for
 * the whole width and height of the picture.
 */
public class RectView extends View {
    private static final String TAG = "RectView";
    public static final int COORDINATE_RANGE = 10000;
    private static final float MIN_SIZE_DP = 12;

    public interface Delegate {
        void onShelterCountChanged(int count);
    }

    /**
     * Masks in view pixels, in drawing order; the last one is on top and is hit first.
     */
    private final List<RectF> mRects = new ArrayList<>();
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Caps the masks drawn by touch; setShelter can load more than this.
     */
    private int mMax = 4;
    private Delegate mDelegate;
    /**
     * The same object as an entry of mRects, so moving it moves the stored mask, and delete can
     * remove it by identity.
     */
    private RectF mSelected;
    private RectF mDrawing;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;

    public RectView(Context context) {
        this(context, null);
    }

    public RectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFillPaint.setColor(0xB3000000);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(Utility.dip2px(2));
        mBorderPaint.setColor(0xFFFFFFFF);
    }

    public void setMax(int max) {
        mMax = max;
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public boolean hasShelter() {
        return !mRects.isEmpty();
    }

    /**
     * @return setMax groups of x, y, width, height; the groups after the last mask are 0
     */
    public int[] getShelter() {
        // Sized for the larger of the cap and the count, so there are at least setMax groups; e.g.
        // in a 1000 px wide view, a mask from 250 to 500 px gives x 2500 and width 2500.
        int[] shelter = new int[Math.max(mMax, mRects.size()) * 4];
        // A width and height of at least 1 avoid dividing by zero before layout.
        float width = Math.max(1, getWidth());
        float height = Math.max(1, getHeight());
        for (int i = 0; i < mRects.size(); i++) {
            RectF rect = mRects.get(i);
            shelter[i * 4] = Math.round(rect.left / width * COORDINATE_RANGE);
            shelter[i * 4 + 1] = Math.round(rect.top / height * COORDINATE_RANGE);
            shelter[i * 4 + 2] = Math.round(rect.width() / width * COORDINATE_RANGE);
            shelter[i * 4 + 3] = Math.round(rect.height() / height * COORDINATE_RANGE);
        }
        return shelter;
    }

    /**
     * Shows the masks of an array made by getShelter; groups of zero size are skipped.
     */
    public void setShelter(int count, int[] shelter) {
        mRects.clear();
        mSelected = null;
        if (shelter != null) {
            // Stops at count or at the last complete group of four, whichever comes first.
            for (int i = 0; i < count && i * 4 + 3 < shelter.length; i++) {
                if (shelter[i * 4 + 2] <= 0 || shelter[i * 4 + 3] <= 0) {
                    continue;
                }
                // Stored as left, top, right, bottom on the exchange scale; e.g. the group 1000,
                // 2000, 3000, 1500 becomes 1000 to 4000 across and 2000 to 3500 down.
                mRects.add(new RectF(shelter[i * 4], shelter[i * 4 + 1],
                        shelter[i * 4] + shelter[i * 4 + 2], shelter[i * 4 + 1] + shelter[i * 4 + 3]));
            }
        }
        // Kept on the exchange scale until the view knows its size.
        mNeedScale = true;
        scaleIfReady();
        notifyCount();
    }

    /**
     * True while mRects still holds exchange-scale values that wait for a size.
     */
    private boolean mNeedScale;

    private void scaleIfReady() {
        if (!mNeedScale || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        mNeedScale = false;
        // e.g. an 800 px width gives sx 0.08, so a left of 1000 becomes 80 px.
        float sx = getWidth() / (float) COORDINATE_RANGE;
        float sy = getHeight() / (float) COORDINATE_RANGE;
        for (RectF rect : mRects) {
            rect.set(rect.left * sx, rect.top * sy, rect.right * sx, rect.bottom * sy);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Masks already in pixels follow the new size in proportion; masks still waiting for their
        // first scaling are left to scaleIfReady.
        if (oldw > 0 && oldh > 0 && !mNeedScale) {
            for (RectF rect : mRects) {
                rect.set(rect.left * w / oldw, rect.top * h / oldh, rect.right * w / oldw, rect.bottom * h / oldh);
            }
        }
        scaleIfReady();
    }

    public void delete() {
        if (mRects.isEmpty()) {
            return;
        }
        // Removes the selected mask by identity, or else the topmost one.
        mRects.remove(mSelected != null ? mSelected : mRects.get(mRects.size() - 1));
        mSelected = null;
        invalidate();
        notifyCount();
    }

    public void deleteAll() {
        mRects.clear();
        mSelected = null;
        invalidate();
        notifyCount();
    }

    private void notifyCount() {
        if (mDelegate != null) {
            mDelegate.onShelterCountChanged(mRects.size());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch points are clamped into the view, so a mask cannot start or grow outside it.
        float x = Math.max(0, Math.min(getWidth(), event.getX()));
        float y = Math.max(0, Math.min(getHeight(), event.getY()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops parents such as scroll views from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mSelected = null;
                for (int i = mRects.size() - 1; i >= 0; i--) {
                    if (mRects.get(i).contains(x, y)) {
                        mSelected = mRects.get(i);
                        break;
                    }
                }
                // At the cap, a down on an empty spot only clears the selection.
                if (mSelected == null && mRects.size() < mMax) {
                    mDrawing = new RectF(x, y, x, y);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mSelected != null) {
                    // The step is clamped so the mask stays inside the view; e.g. with its right
                    // edge 10 px from the view's edge, a 30 px move to the right moves it 10 px.
                    float dx = Math.max(-mSelected.left, Math.min(getWidth() - mSelected.right, x - mLastX));
                    float dy = Math.max(-mSelected.top, Math.min(getHeight() - mSelected.bottom, y - mLastY));
                    mSelected.offset(dx, dy);
                } else if (mDrawing != null) {
                    // Min and max normalise the rectangle, so dragging up or left from the down
                    // point still gives a positive size.
                    mDrawing.set(Math.min(mDownX, x), Math.min(mDownY, y), Math.max(mDownX, x), Math.max(mDownY, y));
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDrawing != null) {
                    float min = Utility.dip2px(MIN_SIZE_DP);
                    // A rectangle smaller than MIN_SIZE_DP in either direction counts as a tap and
                    // is dropped; a kept mask becomes the selection.
                    if (mDrawing.width() >= min && mDrawing.height() >= min) {
                        mRects.add(mDrawing);
                        mSelected = mDrawing;
                        notifyCount();
                    }
                    mDrawing = null;
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (RectF rect : mRects) {
            canvas.drawRect(rect, mFillPaint);
            if (rect == mSelected) {
                canvas.drawRect(rect, mBorderPaint);
            }
        }
        if (mDrawing != null) {
            canvas.drawRect(mDrawing, mFillPaint);
            canvas.drawRect(mDrawing, mBorderPaint);
        }
    }
}
