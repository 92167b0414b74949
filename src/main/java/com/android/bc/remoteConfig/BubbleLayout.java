/*
 * A LinearLayout that paints its own speech-bubble background: a rounded rectangle inset by
 * PADDING, plus a small triangular leg that points out of one edge. The leg is built once as a
 * prototype path near the origin. onDraw then rotates and moves it with a matrix chosen from the
 * orientation and offset set by setBubbleParams, and fills both shapes with a single Paint. Fill
 * colour, corner radius and optional shadow all live on that Paint.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class BubbleLayout extends LinearLayout {
    /**
     * Both fields are static, so a change through setPadding affects every BubbleLayout.
     */
    public static float CORNER_RADIUS = 40f;
    public static int PADDING = 20;

    public enum BubbleLegOrientation {
        TOP, LEFT, RIGHT, BOTTOM, NONE
    }

    // Colors Never Change
    private int bgColor = Color.argb(255, 51, 51, 51);

    // Paints
    private Paint mFillPaint = null;

    // Paths
    private Path mPath = new Path();

    private Path mBubbleLegPrototype = new Path();

    // RectFs
    private RectF mLayoutRectF;

    private float mRadius = CORNER_RADIUS;

    /**
     * For TOP and BOTTOM this is the leg's distance along the edge. LEFT and RIGHT ignore it and
     * centre the leg vertically.
     */
    private float mBubbleLegOffset = 100;

    private BubbleLegOrientation mBubbleOrientation = BubbleLegOrientation.TOP;

    public BubbleLayout(Context context) {
        this(context, null);
        init();
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mFillPaint = new Paint(Paint.DITHER_FLAG);
        mFillPaint.setColor(bgColor);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setAntiAlias(true);

        // Software rendering is used because a shadow layer on shapes is not drawn under hardware
        // acceleration.
        setLayerType(View.LAYER_TYPE_SOFTWARE, mFillPaint);

        mLayoutRectF = new RectF();

        // A LinearLayout without a background skips onDraw, where the bubble is painted.
        setWillNotDraw(false);

        renderBubbleLegPrototype();
    }

    /**
     * With PADDING 20, the apex is at (5, 0) and the base at x = 24, spanning y from about -16.7
     * to 16.7. The base therefore lies inside the rectangle, whose edge is at 20, while the apex
     * sticks out into the margin.
     */
    private void renderBubbleLegPrototype() {
        mBubbleLegPrototype.moveTo(5, 0); // Verify this point is in the rounded bounds
        mBubbleLegPrototype.lineTo(PADDING * 1.2f, -PADDING / 1.2f);
        mBubbleLegPrototype.lineTo(PADDING * 1.2f, PADDING / 1.2f);
        mBubbleLegPrototype.close();
    }

    public void setBubbleParams(BubbleLegOrientation orientation, float offsetFromEdge) {
        mBubbleLegOffset = offsetFromEdge;
        mBubbleOrientation = orientation;
    }

    /**
     * TOP rotates 90°, so the apex (5, 0) becomes (0, 5), then moves to (offset, 5) and points up.
     * BOTTOM (270°) ends at (offset, height - 5), and RIGHT (180°) at (width - 5, height / 2).
     * NONE matches no case, so the unrotated leg sits at (offset, offset), which puts its apex at
     * (105, 100) with the default offset.
     */
    private Matrix renderBubbleLegMatrix(float width, float height) {
        float dx = mBubbleLegOffset, dy = mBubbleLegOffset;
        Matrix m = new Matrix();

        switch (mBubbleOrientation) {
            case TOP:
                dx = mBubbleLegOffset;
                m.postRotate(90);
                dy = 0;
                break;
            case BOTTOM:
                dx = mBubbleLegOffset;
                dy = height;
                m.postRotate(270);
                break;
            case LEFT:
                dy = (height)/2;
                m.postRotate(0);
                dx = 0;
                break;
            case RIGHT:
                dy = (height)/2;
                dx = width;
                m.postRotate(180);
                break;
        }
        m.postTranslate(dx, dy);
        return m;
    }

    @Override
    protected void onDraw(Canvas c) {
        float width = getWidth();
        float height = getHeight();

        // Rewind clears the previous frame's shapes but keeps the path's storage.
        mPath.rewind();
        // Rounded Bands are inset from the view's origin by the amount set in
        // PADDING
        mLayoutRectF.set(PADDING, PADDING, width - PADDING, height - PADDING);

        mPath.addRoundRect(mLayoutRectF, mRadius, mRadius, Path.Direction.CW);

        // The leg is a separate subpath, and filling it with the same paint merges it visually
        // with the rectangle where they overlap.
        mPath.addPath(mBubbleLegPrototype, renderBubbleLegMatrix(width, height));

        c.drawPath(mPath, mFillPaint);
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    public void setPadding(int padding) {
        // Only onDraw's inset uses the new value. The leg prototype keeps the size computed at
        // construction.
        PADDING = padding;
    }

    public void setIsNeedShadow(boolean isNeedShadow) {
        // Passing false does not clear a shadow set earlier.
        if (isNeedShadow) {
            mFillPaint.setShadowLayer(5, 2, 2, Utility.getResColor(R.color.dark_gray_transplate));
        }
    }

    public Paint getFillPaint() {
        return mFillPaint;
    }

    public void setBgColor(int color) {
        mFillPaint.setColor(color);
    }
}
