package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.bc.util.Utility;

/**
 * A battery drawn to its charge: an outline with a cap and a bar filled to the percentage, green,
 * or red at LOW_PERCENTAGE and below. While charging, the bar fills up again and again from the
 * current level to full.
 */
public class BatteryView extends View {
    private static final String TAG = "BatteryView";
    protected static final int LOW_PERCENTAGE = 20;
    private static final int CHARGE_STEP = 10;
    private static final long CHARGE_FRAME_MS = 300;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mPercentage;
    private boolean mIsCharging;
    private int mChargeShownPercentage;

    private final Runnable mChargeFrame = new Runnable() {
        @Override
        public void run() {
            if (!mIsCharging) {
                return;
            }
            if (mChargeShownPercentage >= 100) {
                mChargeShownPercentage = mPercentage;
            } else {
                mChargeShownPercentage = Math.min(100, mChargeShownPercentage + CHARGE_STEP);
            }
            invalidate();
            postDelayed(this, CHARGE_FRAME_MS);
        }
    };

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBatteryPercentage(int percentage) {
        mPercentage = Math.max(0, Math.min(100, percentage));
        if (!mIsCharging) {
            mChargeShownPercentage = mPercentage;
        }
        invalidate();
    }

    public int getBatteryPercentage() {
        return mPercentage;
    }

    public void startChargeAnimation() {
        if (mIsCharging) {
            return;
        }
        mIsCharging = true;
        mChargeShownPercentage = mPercentage;
        removeCallbacks(mChargeFrame);
        postDelayed(mChargeFrame, CHARGE_FRAME_MS);
    }

    public void stopChargingAnimation() {
        mIsCharging = false;
        removeCallbacks(mChargeFrame);
        mChargeShownPercentage = mPercentage;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mChargeFrame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mIsCharging) {
            removeCallbacks(mChargeFrame);
            postDelayed(mChargeFrame, CHARGE_FRAME_MS);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) Utility.dip2px(24), widthMeasureSpec),
                resolveSize((int) Utility.dip2px(12), heightMeasureSpec));
    }

    protected int getOutlineColor() {
        return Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF666666;
    }

    protected int getLevelColor(int percentage) {
        return percentage <= LOW_PERCENTAGE && !mIsCharging ? 0xFFE53935 : 0xFF4CAF50;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(1f, getHeight() / 12f);
        float capWidth = getWidth() / 12f;
        float bodyRight = getWidth() - capWidth;
        float radius = getHeight() / 8f;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(getOutlineColor());
        mRect.set(stroke / 2, stroke / 2, bodyRight - stroke / 2, getHeight() - stroke / 2);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mRect.set(bodyRight, getHeight() / 3f, getWidth(), getHeight() * 2f / 3f);
        canvas.drawRect(mRect, mPaint);

        int shown = mIsCharging ? mChargeShownPercentage : mPercentage;
        float inset = stroke * 2;
        float fullWidth = bodyRight - inset * 2;
        mPaint.setColor(getLevelColor(shown));
        mRect.set(inset, inset, inset + fullWidth * shown / 100f, getHeight() - inset);
        canvas.drawRect(mRect, mPaint);
    }
}
