/*
 * setSections copies the given list and ring width, then redraws. onDraw paints the gray ring,
 * then each section as an arc in its priority's colour, then the hour labels around the outside
 * and "24h" in the middle. getIsFullCovered works on the same copied list and marks each minute of
 * the day that some section covers. A section whose end is not after its start runs past midnight,
 * so one with equal ends spans the whole day, both in the check and in the drawing.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * A 24-hour dial that shows the timed sensitivity sections as coloured arcs on a gray ring, from
 * midnight at the top going clockwise, with the hours 0, 6, 12 and 18 marked. Where sections
 * overlap, the one of higher priority is drawn on top. Times are hour * 100 + minute.
 */
public class PieView extends View {
    private static final String TAG = "PieView";
    private static final int[] SECTION_COLORS = {0xFF2196F3, 0xFF4CAF50, 0xFFFFA000, 0xFFE91E63};

    public static class Section {
        public int start;
        public int end;
        public int sensitivity;
        /**
         * Decides both the drawing order and the colour, which cycles through the four
         * SECTION_COLORS.
         */
        public byte priority;

        public Section(int start, int end, int sensitivity, byte priority) {
            this.start = start;
            this.end = end;
            this.sensitivity = sensitivity;
            this.priority = priority;
        }
    }

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final List<Section> mSections = new ArrayList<>();
    private float mRingWidth;

    public PieView(Context context) {
        this(context, null);
    }

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(Utility.dip2px(12));
        mTextPaint.setColor(0xFF999999);
        mRingWidth = Utility.dip2px(30);
    }

    /**
     * @param sections   the sections to show
     * @param ringWidthDp the width of the ring in dp
     */
    public void setSections(List<Section> sections, int ringWidthDp) {
        mSections.clear();
        if (sections != null) {
            mSections.addAll(sections);
        }
        mRingWidth = Utility.dip2px(ringWidthDp);
        invalidate();
    }

    private static int toMinutes(int hourMinute) {
        // For example 1330 becomes 13 * 60 + 30 = 810 minutes.
        return hourMinute / 100 * 60 + hourMinute % 100;
    }

    /**
     * @return true when the sections together cover every minute of the day
     */
    public boolean getIsFullCovered() {
        boolean[] covered = new boolean[24 * 60];
        for (Section section : mSections) {
            int start = toMinutes(section.start);
            int end = toMinutes(section.end);
            if (end <= start) {
                // A section that crosses midnight, or covers the whole day when its ends meet.
                end += 24 * 60;
            }
            for (int minute = start; minute < end; minute++) {
                // The modulus lets a section from 2200 to 0600 mark minutes 1320 to 1439 and then
                // 0 to 359.
                covered[minute % covered.length] = true;
            }
        }
        for (boolean minute : covered) {
            if (!minute) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) Utility.dip2px(220);
        int side = Math.min(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = Math.min(getWidth(), getHeight());
        float label = Utility.dip2px(16);
        // The stroke is centred on the oval, so the inset leaves half the stroke width plus a 16dp
        // band outside the ring for the hour labels.
        float inset = mRingWidth / 2f + label;
        mRect.set(inset, inset, side - inset, side - inset);
        // Centres the square dial when the view is not square.
        mRect.offset((getWidth() - side) / 2f, (getHeight() - side) / 2f);
        mRingPaint.setStrokeWidth(mRingWidth);

        mRingPaint.setColor(Utility.getIsNightMode() ? 0xFF2B2B2B : 0xFFE1E1E1);
        canvas.drawArc(mRect, 0, 360, false, mRingPaint);

        List<Section> ordered = new ArrayList<>(mSections);
        // Ascending priority, so higher priorities are drawn later and end up on top where
        // sections overlap.
        ordered.sort((a, b) -> Integer.compare(a.priority, b.priority));
        for (int i = 0; i < ordered.size(); i++) {
            Section section = ordered.get(i);
            int start = toMinutes(section.start);
            int end = toMinutes(section.end);
            int length = end > start ? end - start : end + 24 * 60 - start;
            mRingPaint.setColor(SECTION_COLORS[Math.abs(section.priority) % SECTION_COLORS.length]);
            // Starting at -90 degrees puts midnight at the top, and each minute is a quarter of a
            // degree. A section from 0600 to 0900 starts at 0 degrees, along the right, and sweeps
            // 45 degrees.
            canvas.drawArc(mRect, -90 + start * 360f / (24 * 60), length * 360f / (24 * 60), false, mRingPaint);
        }

        float cx = mRect.centerX();
        float cy = mRect.centerY();
        // Labels sit halfway across the band outside the ring.
        float radius = mRect.width() / 2f + mRingWidth / 2f + label / 2f;
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // Shifts the baseline so each label is centred vertically on its point.
        float offset = -(metrics.ascent + metrics.descent) / 2f;
        canvas.drawText("0", cx, cy - radius + offset, mTextPaint);
        canvas.drawText("6", cx + radius, cy + offset, mTextPaint);
        canvas.drawText("12", cx, cy + radius + offset, mTextPaint);
        canvas.drawText("18", cx - radius, cy + offset, mTextPaint);
        mTextPaint.setColor(Utility.getResColor(R.color.common_blue));
        canvas.drawText("24h", cx, cy + offset, mTextPaint);
        // Puts back the gray used for the hour labels, since the same paint is reused on the next
        // draw.
        mTextPaint.setColor(0xFF999999);
    }
}
