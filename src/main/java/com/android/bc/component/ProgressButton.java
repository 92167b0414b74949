/*
 * Draws a pill-shaped button whose look depends on one style value and, while downloading, on a
 * percentage. setProgress clamps the value and switches to the downloading style; setStyle alone
 * keeps the last percentage. Every change of state invalidates, and onDraw paints the background,
 * the filled part and a centred white label from the current fields. A released touch on an
 * enabled view goes through performClick, which gives the listener the style in force at that
 * moment, so a download tap can be told from a retry.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * The download button of playback, which fills up as the download goes. Styles:
 * STYLE_NORMAL shows "Download"; STYLE_DOWNLOADING shows the stream and the percentage over the
 * filled part; STYLE_FAILED shows "Retry". A tap is reported with the style it was made in.
 */
public class ProgressButton extends View {
    private static final String TAG = "ProgressButton";
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_DOWNLOADING = 1;
    public static final int STYLE_FAILED = 2;

    public interface Listener {
        void onClick(int style);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mStyle = STYLE_NORMAL;
    private int mProgress;
    private String mStreamType;
    private Listener mListener;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(Utility.dip2px(15));
        setClickable(true);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public int getStyle() {
        return mStyle;
    }

    public void setStyle(int style) {
        mStyle = style;
        invalidate();
    }

    /**
     * Shows the download at this percentage; it puts the button in STYLE_DOWNLOADING.
     */
    public void setProgress(int progress) {
        // Clamped to 0..100, e.g. 130 is drawn as 100 and -5 as 0, so the filled width in onDraw
        // never goes past the button.
        mProgress = Math.max(0, Math.min(100, progress));
        mStyle = STYLE_DOWNLOADING;
        invalidate();
    }

    public void setStreamType(String streamType) {
        mStreamType = streamType;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 240 by 44 dp and lets an exact or at-most size from the parent win through
        // resolveSize.
        setMeasuredDimension(resolveSize((int) Utility.dip2px(240), widthMeasureSpec),
                resolveSize((int) Utility.dip2px(44), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && isEnabled()) {
            performClick();
        }
        // A disabled button returns false and leaves the touch unconsumed.
        return isEnabled();
    }

    @Override
    public boolean performClick() {
        // The super call keeps the click sound, the accessibility event and any OnClickListener;
        // the result counts as handled whenever a listener is set.
        boolean handled = super.performClick();
        if (mListener != null) {
            mListener.onClick(mStyle);
            return true;
        }
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A corner radius of half the height gives fully round ends.
        float radius = getHeight() / 2f;
        int blue = Utility.getResColor(R.color.common_blue);
        mRect.set(0, 0, getWidth(), getHeight());
        String text;
        if (mStyle == STYLE_DOWNLOADING) {
            // The track is the blue at alpha 0x33, about 20% opacity; the clip then shows solid
            // blue only up to the progress, e.g. 40% of a 600 px button fills 0 to 240 px.
            mPaint.setColor(0x33000000 | (blue & 0x00FFFFFF));
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
            canvas.save();
            canvas.clipRect(0, 0, getWidth() * mProgress / 100f, getHeight());
            mPaint.setColor(blue);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
            canvas.restore();
            // e.g. stream type "HD" at 40 gives "HD  40%", and an empty stream type gives "40%".
            text = (TextUtils.isEmpty(mStreamType) ? "" : mStreamType + "  ") + mProgress + "%";
        } else {
            mPaint.setColor(mStyle == STYLE_FAILED ? Utility.getResColor(R.color.red) : blue);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
            text = Utility.getResString(mStyle == STYLE_FAILED
                    ? R.string.ui_progress_button_retry : R.string.common_Download);
        }
        mPaint.setColor(Color.WHITE);
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // Ascent is negative, so shifting by half of ascent plus descent puts the text's visual
        // middle on the button's vertical middle.
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f, mPaint);
    }
}
