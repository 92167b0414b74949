/*
 * Image view that can paint a filled red circle over its image, either in the top-right corner or
 * below and right of centre. setIsHasRedDot toggles the dot and redraws, and setIsBottom chooses
 * the position used on the next draw.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.bc.R;

public class RedDotImageView extends AppCompatImageView {
    private final static String TAG = "RedDotImageView";

    private Paint mPaint;
    private boolean mIsHasRedDot = false;
    private boolean isBottom;

    public RedDotImageView(Context context) {
        super(context);
        init();
    }

    public RedDotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RedDotImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.d(TAG, "(onDraw) --- ");
        super.onDraw(canvas);
        if (mIsHasRedDot) {
            int width = getWidth();
            // Both sizes scale with width only, and integer division floors: width 90 gives
            // diameterBig 20, and width 70 gives diameterSmall 20.
            int diameterBig = width * 2 / 9;
            int diameterSmall = width * 2 / 7;
            mPaint.setColor(getResources().getColor(R.color.red));
            if (!isBottom) {
                // The radius is half the diameter, so the circle touches the top and right edges:
                // width 70 gives centre (60, 10) and radius 10.
                canvas.drawCircle(width - diameterSmall / 2, diameterSmall / 2, diameterSmall / 2, mPaint);
            } else {
                canvas.drawCircle(width / 2 + diameterBig, getHeight() / 2 + diameterBig, diameterBig / 2, mPaint);
            }
        }
    }

    /**
     * The value is only stored and shows the next time the view redraws.
     */
    public void setIsBottom(boolean isBottom) {
        this.isBottom = isBottom;
    }

    public void setIsHasRedDot(boolean isHasRedDot) {
        mIsHasRedDot = isHasRedDot;
        invalidate();
    }

    public boolean isHasRedDot() {
        return mIsHasRedDot;
    }
}
