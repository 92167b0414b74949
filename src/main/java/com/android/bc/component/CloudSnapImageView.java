/*
 * Shows an image at a fixed 16:9 shape, clipped to a rounded rectangle. When the view is selected
 * it draws a 2dp stroke border along that outline. onMeasure takes the height from the available
 * width, and onDraw clips the image before drawing the border.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class CloudSnapImageView extends AppCompatImageView {
    private RectF mRect = new RectF();
    private Paint mPaint;
    public CloudSnapImageView(Context context) {
        super(context);
        initP(context);
    }

    public CloudSnapImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initP(context);
    }

    public CloudSnapImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initP(context);
    }

    private void initP(Context c)
    {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setStrokeWidth(Utility.dip2px(2));
        p.setColor(Utility.getResColor(R.color.blue_dark));
        p.setStyle(Paint.Style.STROKE);
        mPaint = p;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Any height spec from the parent is replaced, so a width of 320 always gives an exact
        // height of 180.
        int maxHeight = maxWidth * 9 / 16;
        super.onMeasure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
    }

    float radius = Utility.dip2px(4);
    /**
     * The stroke is centred on the path, so a 2dp inset keeps the outer half of the 2dp border
     * inside the view's bounds.
     */
    float inset = Utility.dip2px(2);
    /**
     * Eight values give an x and a y radius for each of the four corners.
     */
    private float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius,};
    Path path = new Path();
    @Override
    protected void onDraw(Canvas c) {
        int width = this.getWidth();
        int height = this.getHeight();

        mRect.set(inset, inset, width - inset, height - inset);
        path.reset();
        path.addRoundRect(mRect, radii, Path.Direction.CW);

        c.save();
        c.clipPath(path);

        super.onDraw(c);

        // The canvas is restored before the border is drawn, so the border is not clipped by the
        // rounded path.
        c.restore();

        if(isSelected())
        {
            c.drawPath(path, mPaint);
        }
    }
}
