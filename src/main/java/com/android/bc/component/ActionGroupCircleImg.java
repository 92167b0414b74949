package com.android.bc.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.IntDef;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Square ring indicator. DEFAULT draws an empty path with a transparent paint, LOADING draws a
 * sweeping arc, and SUCCESS or FAILED draw a full circle in their colour. Nothing is drawn until
 * setLoadMode assigns mCurPaint.
 */
public class ActionGroupCircleImg extends AppCompatImageView {

    /**
     * 默认画笔
     */
    private Paint mDefaultPaint = new Paint();

    private Paint mLoadingPaint;

    private Paint mSuccessfulPaint;

    private Paint mFailedPaint;

    private int paintWidth = 6;

    private Paint mCurPaint;

    /**
     * Only read as the animator duration once, in init. A later setAnimationTime changes only the
     * phase arithmetic in the update listener.
     */
    private int mAnimationTime = 1500;

    private ValueAnimator mLoadingAnimator;

    private Path mFullCirclePath;

    /**
     * 绘制区域矩形
     */
    private RectF mPaintRect;

    /**
     * 空Path
     */
    Path mNoPath = new Path();

    Path mLoadingPath;

    Path mCurPath;

    @LoadState
    private int mLoadMode = DEFAULT;

    public static final int DEFAULT = 0;

    public static final int LOADING = 1;

    public static final int SUCCESS = 2;

    public static final int FAILED = 3;

    public ActionGroupCircleImg(Context context) {
        super(context);
        init();
    }

    public ActionGroupCircleImg(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActionGroupCircleImg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // loading paint
        mLoadingPaint = new Paint();
        mLoadingPaint.setStyle(Paint.Style.STROKE);
        mLoadingPaint.setColor(Utility.getResColor(R.color.mode_normal_color));
        mLoadingPaint.setAntiAlias(true);
        mLoadingPaint.setStrokeWidth(paintWidth);
        mLoadingPaint.setAntiAlias(true);

        // circle paint
        mSuccessfulPaint = new Paint();
        mSuccessfulPaint.setStyle(Paint.Style.STROKE);
        mSuccessfulPaint.setColor(Utility.getResColor(R.color.mode_successful_color));
        mSuccessfulPaint.setAntiAlias(true);
        mSuccessfulPaint.setStrokeWidth(paintWidth);

        // circle paint
        mFailedPaint = new Paint();
        mFailedPaint.setStyle(Paint.Style.STROKE);
        mFailedPaint.setColor(Utility.getResColor(R.color.common_red_text));
        mFailedPaint.setAntiAlias(true);
        mFailedPaint.setStrokeWidth(paintWidth);

        mDefaultPaint = new Paint();
        mDefaultPaint.setStyle(Paint.Style.STROKE);
        mDefaultPaint.setColor(Utility.getResColor(R.color.transparent));
        mDefaultPaint.setAntiAlias(true);
        mDefaultPaint.setStrokeWidth(paintWidth);

        // set View will draw
        setWillNotDraw(false);

        // loading animator
        mLoadingAnimator = ValueAnimator.ofInt(0, 360);
        mLoadingAnimator.setDuration(mAnimationTime);
        mLoadingAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mLoadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mLoadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                // Only draw while in loading mode
                if (LOADING != mLoadMode){
                    return;
                }

                // If mPaintRect is null, we do nothing
                if (mPaintRect == null) {
                    Log.e(getClass().getName(), "(onAnimationUpdate) --- mPaintRect is null");
                    return;
                }

                // Get current value which is the degree of the arc to draw
                int value = (Integer) valueAnimator.getAnimatedValue();

                // We fix the stopping point of the arc at the top center so we can get the same
                // appearance for both 0 and 360 degree. When the degree is 0, we get the actual
                // rotation degree. When the degree is 360, we need to figure out whether we go
                // a round trip or not. If we get to 360 degree in half a round, value should be
                // 0 to get the same appearance as 0 degree.
                if (value == 0 && valueAnimator.getCurrentPlayTime() % mAnimationTime > mAnimationTime/2){
                    value = 360;
                    Log.d(getClass().getName(), "fortest (onAnimationUpdate)2 ---  " +
                            "The angle is back to 0, but the time is over half loop. It means the actual angle is 360");
                }
                if (value == 360 && valueAnimator.getCurrentPlayTime() % (mAnimationTime * 2) < mAnimationTime/2){
                    value = 0;
                    Log.d(getClass().getName(), "fortest (onAnimationUpdate)2 ---" +
                            " The angle is 360, but the time is less than half loop. It means the actual angle is 0");
                }

                // Set alpha
                int alpha;
                // The first half of the 2 round way, the alpha goes from small to large.
                // Otherwise, the alpha goes from large to small.
                if (valueAnimator.getCurrentPlayTime() % (2 * mAnimationTime) <= mAnimationTime){
                    alpha = (int) (51 + value * 204.0 / 360.0);
                }else{
                    alpha = (int) (255 - value * 204.0 / 360.0);
                    value = -(360 - value);
                }
                mLoadingPaint.setAlpha(alpha);

                // Get the arc path according to the rectangle area and begin degree to draw (always -90 degree)
                // and sweep angle (value)
                mLoadingPath.reset();
                mLoadingPath.addArc(mPaintRect, -90, value);

                // Force update the view and draw again.
                invalidate();
            }
        });


        mLoadingPath = new Path();
        // init status default to loading
        mLoadingPaint.setColor(Utility.getResColor(R.color.common_blue));
        mCurPath = mLoadingPath;

        mFullCirclePath = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 设置画布宽高相等
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the smaller side, e.g. 120x80 is measured as 80x80.
        int realWidth = width > height ? height : width;
        setMeasuredDimension(realWidth, realWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(getClass().getName(), "fortest (onSizeChanged) --- w " + w);
        initSize(w);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (LOADING == mLoadMode && !mLoadingAnimator.isStarted()) {
            mLoadingAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mLoadingAnimator.cancel();
        super.onDetachedFromWindow();
    }
    /**
     * 初始化大小
     */
    private void initSize(int width) {
        // Insets by half the stroke, using integer division, so the stroke stays inside the view.
        // With width 100 and stroke 6 the rect spans 3 to 97.
        mPaintRect = new RectF(paintWidth / 2, paintWidth / 2, width - paintWidth / 2, width - paintWidth / 2);
        mFullCirclePath.reset();
        mFullCirclePath.addArc(mPaintRect, 0, 360);
    }

    /**
     * onDraw方法
     *
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mCurPaint != null && mCurPath != null) {
            canvas.drawPath(mCurPath, mCurPaint);
        }
    }

    /**
     * 外提方法 重置进度
     */
    public void resetProgress() {
        mLoadingPath.reset();
        postInvalidate();
    }

    /**
     * 外提方法 动画时间
     *
     * @param time 时间
     */
    public void setAnimationTime(int time) {
        mAnimationTime = time;
    }

    /**
     * 外提方法 画笔宽度
     *
     * @param paintWidth 画笔宽度
     */
    public void setPaintWidth(int paintWidth) {
        // Affects only later rect insets. Paints created in init keep their stroke width.
        this.paintWidth = paintWidth;
    }

    /**
     * 设置加载状态
     *
     * @param loadMode 加载状态
     */
    public void setLoadMode(int loadMode) {
        // If mPaintRect is null, it means the view is not initialized before.
        // We initialize the view in here
        if (mPaintRect == null){
            Log.d(getClass().getName(), "fortest (onAnimationUpdate) --- getMeasuredWidth" + getMeasuredWidth());
            initSize(getMeasuredWidth());
        }

        // Repeating the current mode is a no-op, so LOADING twice does not restart the animation.
        if (mLoadMode == loadMode){
            return;
        }

        mLoadMode = loadMode;
        if (LOADING == mLoadMode) {
            startLoading();
        } else {
            stopLoading();
            if (mLoadMode == SUCCESS || mLoadMode == FAILED) {
                showResult(mLoadMode);
            }else if (mLoadMode == DEFAULT){
                mCurPath = mNoPath;
                mCurPaint = mDefaultPaint;
                postInvalidate();
            }
        }
    }

    /**
     * 获取加载状态
     *
     * @return 加载状态
     */
    @LoadState
    public int getLoadMode() {
        return mLoadMode;
    }

    /**
     * 显示结果
     *
     * @param mode 结果状态
     */
    private void showResult(@LoadState int mode) {
        switch (mode) {
            case SUCCESS:
                mCurPaint = mSuccessfulPaint;
                break;
            case FAILED:
                mCurPaint = mFailedPaint;
                break;
            // Only reached with SUCCESS or FAILED from setLoadMode.
            default:
        }
        // Display the full circle path.
        mCurPath = mFullCirclePath;
        invalidate();
    }

    /**
     * 停止加载动画
     */
    public void stopLoading() {
        Log.d(getClass().getName(), "fortest (stopLoading) --- ");
        mLoadingAnimator.cancel();
    }

    /**
     * 开始加载动画
     */
    private void startLoading() {
        Log.d(getClass().getName(), "fortest (startLoading) --- mCurPaint =");
        mCurPaint = mLoadingPaint;
        mCurPath = mLoadingPath;
        // Cancelling first restarts the sweep from 0 at play time zero.
        mLoadingAnimator.cancel();
        mLoadingAnimator.start();
    }

    /**
     * SOURCE retention means only lint checks values. setLoadMode takes a plain int, and an
     * unknown value is stored without changing the drawing.
     */
    @IntDef({DEFAULT, LOADING, SUCCESS, FAILED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoadState {
    }
}
