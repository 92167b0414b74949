/*
 * Shows a line of text with a square spot image beside it, inflated from a layout resource into
 * this RelativeLayout. Each constructor inflates the children and caches the text and spot views,
 * every layout pass resizes the spot to follow the current text size, and the setters forward
 * text, color, size and background changes to the cached views.
 */
package com.android.bc.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;

public class LeftSpotLayout extends RelativeLayout {
    private static final String TAG = "LeftSpotTextView";
    private TextView mText;
    private ImageView mLeftSpot;
    private LayoutInflater mLayoutInflater;

    public LeftSpotLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        findView(context);
    }

    public LeftSpotLayout(Context context, AttributeSet attr) {
        super(context, attr);
        findView(context);
    }

    public LeftSpotLayout(Context context) {
        super(context);
        findView(context);
    }

    private void findView(Context context) {
        mLayoutInflater = LayoutInflater.from(getContext());
        // Inflating with a null parent drops the layout attributes on the inflated root, so
        // addView gives it default RelativeLayout params.
        RelativeLayout view = (RelativeLayout) mLayoutInflater.inflate(R.layout.left_spot_text_layout, null, false);
        addView(view);
        mText = (TextView) view.findViewById(R.id.main_text);
        mLeftSpot = (ImageView) view.findViewById(R.id.left_spot);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int mainTextHeight = mText.getHeight();
        int mainTextLineCount = mText.getLineCount();
        int textSize = (int) mText.getTextSize();
        // The spot side is 1.35 times the text size in pixels, truncated: a 40 px text gives a 54
        // px square.
        int param = (int) (1.35 * textSize);

        mLeftSpot.getLayoutParams().width = param;
        mLeftSpot.getLayoutParams().height = param;
        // The new size only takes effect through this extra layout request, because the parent's
        // pass has already placed the spot.
        mLeftSpot.requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setTextContent(int resId) {
        mText.setText(resId);
    }

    public void setTextContent(String resId) {
        mText.setText(resId);
    }

    public void setTextSize(int textSize) {
        // TextView.setTextSize(float) reads the value in scaled pixels; the spot follows on the
        // next layout pass.
        mText.setTextSize(textSize);
    }

    public ImageView getLeftSpot() {
        return mLeftSpot;
    }

    public void setLeftSpot(ImageView leftSpot) {
        // Only the cached reference changes, so later setters act on the given view instead of the
        // inflated one.
        this.mLeftSpot = leftSpot;
    }

    public TextView getText() {
        return mText;
    }

    public void setText(TextView text) {
        this.mText = text;
    }

    public void setDotBackground(int resId) {
        mLeftSpot.setBackgroundResource(resId);
    }

    public void setTextColor(int resId) {
        mText.setTextColor(getResources().getColor(resId));
    }

    public void setTextColor(ColorStateList csl) {
        mText.setTextColor(csl);
    }

    public void setTextUnderline() {
        // setFlags replaces the paint's whole flag set, so any other flags are cleared and only
        // underline and anti-aliasing remain.
        mText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }
}
