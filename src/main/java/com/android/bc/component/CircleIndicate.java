/*
 * Draws a horizontal row of two or three filled circles, one of them drawn larger to mark the
 * current position, like a page indicator. The view's width is split into 13 equal units: a normal
 * circle has a radius of one unit and the marked one a radius of 1.5 units. onMeasure makes the
 * view tall enough for the larger circle, setEnlargeIndex picks the circle count and which circle
 * is marked, and onDraw places the circles.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class CircleIndicate  extends View {

    Paint paint = new Paint();
    private int mEnlargeIndex = 1;
    private int mCircleCount = 3;

    public CircleIndicate(Context context) {
        super(context);
    }

    public CircleIndicate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleIndicate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The marked circle is 3 units across, so the height must be at least 3/13 of the width;
        // for example, a width of 130 gives a minimum height of 31.
        int iHeight = width * 3 / 13 + 1;
        int heightFinal = height < iHeight ? iHeight:height;
        setMeasuredDimension(width, heightFinal);
    }

    /**
     * Only a count of 2 or 3 circles, with a marked index from 0 to expect-1, is accepted; any
     * other input is ignored silently and the view keeps its last state.
     */
    public void setEnlargeIndex(int expect, int count)
    {
        if(expect > 3 || expect < 2)
        {
            return;
        }
        if(count >= expect || count < 0)
            return;
        mEnlargeIndex = count;
        mCircleCount = expect;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        float iHeight = height / 2f;
        paint.setColor(Utility.getResColor(R.color.gradient_start));
        float iWidth = width / 13f;
        if(mCircleCount == 3)
        {

            // With three circles the centres sit at 1.5, 6.5 and 11.5 units, so a marked first or
            // last circle just reaches the left or right edge (11.5 + 1.5 = 13).
            float iWidth3_2 = iWidth * 3 / 2;
            float iWidth24 = width / 2;
            float iWidth12_2 = iWidth * 23 / 2;
            canvas.drawCircle(iWidth3_2, iHeight, mEnlargeIndex == 0 ? iWidth3_2 : iWidth, paint);

            canvas.drawCircle(iWidth24, iHeight, mEnlargeIndex == 1 ? iWidth3_2 : iWidth, paint);

            canvas.drawCircle(iWidth12_2, iHeight, mEnlargeIndex == 2 ? iWidth3_2 : iWidth, paint);
        }
        else
        {
            // With two circles the centres sit at 3.5 and 9.5 units, evenly spaced around the
            // middle.
            float width7_2 = iWidth * 7f / 2f;
            float width19_2 = iWidth * 19f / 2f;
            canvas.drawCircle(width7_2, iHeight, mEnlargeIndex == 0 ? iWidth * 3f / 2f : iWidth, paint);
            canvas.drawCircle(width19_2, iHeight, mEnlargeIndex == 1 ? iWidth * 3f / 2f : iWidth, paint);
        }
    }
}
