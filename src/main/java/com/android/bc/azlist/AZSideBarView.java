/*
 * Draws 27 labels, A to Z and then #, in equal slices of the padded height, and maps a touch's y
 * position to the slice under it. During a press, the listener hears only when the slice changes.
 * Lifting or cancelling clears the last slice, so the next press reports its letter even if it is
 * the same one.
 */
package com.android.bc.azlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.util.Utility;

/**
 * The A-Z bar at the side of an A-Z list: touching or sliding over a letter reports it.
 */
public class AZSideBarView extends View {
    /**
     * The index in this array is the slice position, top to bottom.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnLetterChangeListener {
        void onLetterChange(String letter);
    }

    private final Paint mTextPaint;
    private OnLetterChangeListener mListener;
    private int mLastIndex = -1;

    public AZSideBarView(Context context) {
        this(context, null);
    }

    public AZSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                context.getResources().getDisplayMetrics()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF666666);
    }

    public void setOnLetterChangeListener(OnLetterChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / LETTERS.length;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            float centerY = getPaddingTop() + itemHeight * i + itemHeight / 2;
            // Subtracting half of bottom plus top of the font metrics puts the text's vertical
            // middle on centerY.
            canvas.drawText(LETTERS[i], getWidth() / 2f, centerY - (fm.bottom + fm.top) / 2, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int height = getHeight() - getPaddingTop() - getPaddingBottom();
                if (height <= 0) {
                    return true;
                }
                // Example: a padded height of 540 gives slices of 20. A touch at y 105 with no
                // padding gives 105/540*27 = 5.25, slice 5, "F". Touches above or below the bar
                // are clamped to the first or last letter.
                int index = (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                if (index != mLastIndex) {
                    mLastIndex = index;
                    if (mListener != null) {
                        mListener.onLetterChange(LETTERS[index]);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Forgetting the slice lets the next press report its first letter.
                mLastIndex = -1;
                // Reported as a click so accessibility services see the interaction.
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
