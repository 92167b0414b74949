/*
 * Treats an entry as the start of a group when its sort letters differ from the previous entry's,
 * read through an AZBaseAdapter. getItemOffsets reserves a band of the title height above each
 * group start, and onDraw paints that group's title into the band. onDrawOver paints the first
 * visible entry's letter over the list top and slides it up as the next group's start arrives.
 * With any other adapter no letters are found, so nothing is reserved or drawn.
 */
package com.android.bc.azlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.util.Utility;

/**
 * Draws the letter title above the first entry of each group of an A-Z list, and keeps the title of
 * the group at the top pinned while scrolling.
 */
public class AZTitleDecoration extends RecyclerView.ItemDecoration {

    /**
     * Sizes in pixels for the given context. Colours follow night mode as it was when these
     * attributes were built.
     */
    public static class TitleAttributes {
        int mItemTitleHeight;
        int mTextSize;
        int mTextPadding;
        int mTextColor;
        int mBackgroundColor;

        public TitleAttributes(Context context) {
            mItemTitleHeight = dp(context, 28);
            mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                    context.getResources().getDisplayMetrics());
            mTextPadding = dp(context, 16);
            boolean isNight = Utility.getIsNightMode();
            mTextColor = isNight ? 0xFFE1E1E1 : 0xFF333333;
            mBackgroundColor = isNight ? 0xFF1F1F1F : 0xFFF2F2F2;
        }

        private static int dp(Context context, int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }

    private final TitleAttributes mAttributes;
    private final Paint mBackgroundPaint;
    private final Paint mTextPaint;

    public AZTitleDecoration(TitleAttributes attributes) {
        mAttributes = attributes;
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(attributes.mBackgroundColor);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(attributes.mTextSize);
        mTextPaint.setColor(attributes.mTextColor);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view without an adapter position gives -1, for which getSortLetters returns null, so
        // it gets no band.
        int position = parent.getChildAdapterPosition(view);
        if (isGroupStart(parent, position)) {
            outRect.set(0, mAttributes.mItemTitleHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (isGroupStart(parent, position)) {
                int bottom = child.getTop();
                // The band sits directly above the child's top, inside the offset reserved for it.
                drawTitle(c, parent, bottom - mAttributes.mItemTitleHeight, bottom, getLetters(parent, position));
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        // The pinned title takes the first visible child's group, whether or not that child starts
        // it.
        String letters = getLetters(parent, position);
        if (letters == null) {
            return;
        }
        int top = parent.getPaddingTop();
        int bottom = top + mAttributes.mItemTitleHeight;
        // The next group's title pushes the pinned one up.
        if (isGroupStart(parent, position + 1) && first.getBottom() < bottom) {
            int shift = bottom - first.getBottom();
            top -= shift;
            bottom -= shift;
        }
        drawTitle(c, parent, top, bottom, letters);
    }

    private void drawTitle(Canvas c, RecyclerView parent, int top, int bottom, String letters) {
        c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom, mBackgroundPaint);
        if (letters == null) {
            return;
        }
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Centres the text vertically in the band from the font metrics.
        float baseline = top + (bottom - top - fm.bottom - fm.top) / 2f;
        c.drawText(letters, parent.getPaddingLeft() + mAttributes.mTextPadding, baseline, mTextPaint);
    }

    private String getLetters(RecyclerView parent, int position) {
        if (!(parent.getAdapter() instanceof AZBaseAdapter)) {
            return null;
        }
        return ((AZBaseAdapter<?, ?>) parent.getAdapter()).getSortLetters(position);
    }

    private boolean isGroupStart(RecyclerView parent, int position) {
        String letters = getLetters(parent, position);
        if (letters == null) {
            return false;
        }
        // Position 0 always starts a group.
        return position == 0 || !letters.equals(getLetters(parent, position - 1));
    }
}
