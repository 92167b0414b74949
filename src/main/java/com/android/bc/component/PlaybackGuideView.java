package com.android.bc.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * The first-time guide of playback, laid over the whole window. It dims the screen except for one
 * band and explains it: first the progress bar, then, after a tap, the file list. The next tap
 * takes the guide away. Bands are given as y values in window coordinates.
 */
public class PlaybackGuideView extends View {
    private static final String TAG = "PlaybackGuideView";

    private final Paint mDimPaint = new Paint();
    private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBand = new RectF();
    private final int[] mProgressLocation;
    private final int[] mListRect;
    private int mStep;

    /**
     * @param progressLocation top and bottom of the progress bar
     * @param listRect         top and bottom of the file list, then its bottom again and the bottom
     *                         of the seek bar under it
     */
    public PlaybackGuideView(Context context, int[] progressLocation, int[] listRect) {
        super(context);
        mProgressLocation = progressLocation;
        mListRect = listRect;
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mDimPaint.setColor(0xB3000000);
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(Utility.dip2px(15));
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), mDimPaint);
        int[] window = new int[2];
        getLocationInWindow(window);
        float top;
        float bottom;
        String text;
        if (mStep == 0) {
            top = mProgressLocation[0];
            bottom = mProgressLocation[1];
            text = Utility.getResString(R.string.ui_playback_guide_progress_tip);
        } else {
            top = mListRect[0];
            bottom = Math.max(mListRect[1], mListRect[3]);
            text = Utility.getResString(R.string.ui_playback_guide_file_list_tip);
        }
        top -= window[1];
        bottom -= window[1];
        float margin = Utility.dip2px(4);
        mBand.set(margin, top - margin, getWidth() - margin, bottom + margin);
        canvas.drawRoundRect(mBand, Utility.dip2px(6), Utility.dip2px(6), mClearPaint);

        int textWidth = (int) (getWidth() - Utility.dip2px(48));
        StaticLayout layout = new StaticLayout(text, mTextPaint, Math.max(1, textWidth),
                Layout.Alignment.ALIGN_CENTER, 1.2f, 0, false);
        // The text goes on the side of the band with more room.
        float textTop = top > getHeight() - bottom
                ? mBand.top - Utility.dip2px(16) - layout.getHeight()
                : mBand.bottom + Utility.dip2px(16);
        canvas.save();
        canvas.translate(Utility.dip2px(24), textTop);
        layout.draw(canvas);
        canvas.restore();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (mStep == 0) {
                mStep = 1;
                invalidate();
            } else if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }
        // The guide keeps every touch while it is up.
        return true;
    }
}
