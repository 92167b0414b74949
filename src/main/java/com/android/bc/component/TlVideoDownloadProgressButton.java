/*
 * A square, circular badge that shows either a download icon or a percentage with a ring of
 * progress. onMeasure shrinks the view to its smaller side, and onDraw paints a black disc, then
 * either the bitmap or the text and arc depending on mStyle. setProgress switches to the progress
 * style, and leaving that style resets the progress to 0. Clicks are passed to the listener along
 * with the current style.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 视频下载进度角标View
 *
 */
public class TlVideoDownloadProgressButton extends View {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ButtonStyle{}
    public static final int STYLE_DOWNLOAD = 0;
    public static final int STYLE_PROGRESS = 1;

    private EventListener mListener;

    /**
     * Text size in dp, turned into pixels by dip2px when the paint is set up.
     */
    private static final float TEXT_SIZE_DRAW = 12f;

    private Paint mPaint;
    // proress arc Path
    private Path mPath;
    // draw progess rect
    private RectF mRect;
    // draw image rect
    private RectF mRectImg;
    /**
     * Set in onMeasure and used for every coordinate in onDraw.
     */
    private int mSideLength;
    @ButtonStyle
    private int mStyle;
    private static final int COLOR_PROGRESS = Utility.getResColor(R.color.white);
    private int mProgess = 0;
    /**
     * Decoded once in init from a fixed drawable and drawn in download style.
     */
    private Bitmap mBitmapDownload;

    public TlVideoDownloadProgressButton(Context context) {
        super(context);
        init(context);
    }

    public TlVideoDownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TlVideoDownloadProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mPaint = new Paint();
        mPath = new Path();
        mRect = new RectF();
        mRectImg = new RectF();
        mBitmapDownload = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.rewind_play_full);
    }

    /**
     * Restores the common paint settings before the text or the bitmap is drawn, so earlier fill
     * or stroke changes don't leak in.
     */
    private void resetViewPaint() {
        if (mPaint != null) {
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);// 防抖动
            mPaint.setStrokeWidth(2.0f);
            mPaint.setColor(Color.WHITE);// 背景填充颜色
            mPaint.setTextSize(dip2px(TEXT_SIZE_DRAW));
            mPaint.setStyle(Paint.Style.FILL);// 填充
            mPaint.setTextAlign(Paint.Align.CENTER);// 文字均居中
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();
        // The smaller dimension is used for both sides so the circle fits.
        int measureLength = measuredHeight < measuredWidth ? measuredHeight : measuredWidth;
        mSideLength = measureLength;
        setMeasuredDimension(measureLength, measureLength);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.reset();
        // draw background circle

        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        // The disc is inset by a dimension resource from the view's half-width.
        canvas.drawCircle(mSideLength / 2f,
                mSideLength / 2f,
                mSideLength / 2 - Utility.getResDimention(R.dimen.dp_4),
                mPaint);
        if (mStyle == STYLE_PROGRESS) {
            resetViewPaint();
            String text = mProgess + "%";
            // The text baseline is moved down 6 dp so the centred text sits near the middle.
            canvas.drawText(text, mSideLength / 2f, mSideLength / 2f + dip2px(6), mPaint);
            drawProgress(canvas);
        } else {
            resetViewPaint();
            float padding = Utility.getResDimention(R.dimen.dp_6);
            mRectImg.set(padding, padding, mSideLength - padding, mSideLength - padding);
            canvas.drawBitmap(mBitmapDownload, null, mRectImg, mPaint);
        }
    }

    private void drawProgress(Canvas canvas) {
        float padding = Utility.getResDimention(R.dimen.dp_6);
        mRect.set(padding, padding, mSideLength - padding, mSideLength - padding);
        mPath.reset();
        // The arc starts at the top (-90 degrees) and sweeps clockwise. Integer division sets the
        // sweep, so 37 percent gives 37*360/100 = 133 degrees.
        mPath.addArc(mRect, -90, mProgess*360/100);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dip2px(3));
        mPaint.setColor(COLOR_PROGRESS);
        canvas.drawPath(mPath, mPaint);
    }

    private float dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // The 0.5 offset is meant for rounding, but the result stays a float.
        return dpValue * scale + 0.5f;
    }

    public void setStyle(@ButtonStyle int style) {
        // Setting the same style again does not redraw.
        if (mStyle == style) {
            return;
        }
        mStyle = style;
        if (mStyle != STYLE_PROGRESS) {
            mProgess = 0;
        }
        invalidate();
    }

    public int getStyle() {
        return mStyle;
    }

    public void setProgress(int progress) {
        // Caps values above 100 but passes negative values through. It always switches to progress
        // style and redraws.
        mProgess = Math.min(progress, 100);
        mStyle = STYLE_PROGRESS;
        invalidate();
    }

    public int getProgress() {
        return mProgess;
    }

    public void setListener(EventListener listener) {
        mListener = listener;
        // Each call installs a new click listener that reads mStyle at click time.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(mStyle);
            }
        });
    }

    public interface EventListener {
        void onClick(int style);
    }
}
