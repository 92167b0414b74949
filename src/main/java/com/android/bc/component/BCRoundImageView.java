/*
 * Image view that clips its drawing to a rounded rectangle whose four corners share one radius,
 * read from a styled attribute at index 0.
 */
package com.android.bc.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.bc.R;

import java.util.Arrays;

public class BCRoundImageView extends AppCompatImageView {

    private RectF mRect = new RectF();

    Path path = new Path();
    float radius;
    /**
     * Holds eight values, an x and a y radius for each of the four corners. Only the
     * three-argument constructor fills it with radius; otherwise every value stays 0 and the clip
     * is a plain rectangle.
     */
    private float[] radii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};

    public BCRoundImageView(Context context) {
        super(context);
    }

    public BCRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BCRoundImageView(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BCRoundImageView);
            radius = array.getDimension(0, 0);
            Arrays.fill(radii, radius);
            array.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt from the current size on every draw, so resizing needs no extra
        // handling.
        int w = getWidth();
        int h = getHeight();
        mRect.set(0, 0, w, h);
        // Clip the image to a rounded rectangle covering the whole view
        path.reset();
        path.addRoundRect(mRect, radii, Path.Direction.CW);
        // The clip must be applied before super.onDraw so that the image is drawn inside the path.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
