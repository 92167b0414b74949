/*
 * Draws and drives a day-long time range picker: a thin track with a highlighted span between a
 * begin and an end progress, clip markers for recorded videos placed by their local time of day, a
 * shaded selected zone, and slider handles. Progress values run from 0 to mMaxProgress, and each
 * handle maps to an x position across the width minus one handle size. onDraw clamps the progress
 * values and records the handle's vertical band. onTouchEvent hit-tests against that band, moves
 * either handle or the whole zone, and reports begin and end hours to the listener. The two ends
 * are kept at least two hours apart.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.CloudStorage.bean.CloudVideoInfo;
import com.android.bc.R;
import com.android.bc.util.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.List;

/**
 * Touch hit tests read mBallTop and mBallBottom, which only onDraw sets, so a touch before the
 * first draw sees a zero-height band.
 */
public class TimeRangeSliderBar extends View {
    /**
     * The two-hour minimum gap appears in onTouchEvent as mMaxProgress * (2f / 24f), about 8.33
     * when the maximum is 100.
     */
    public static final float MIN_HOUR_RANGE = 2;
    private Paint mPaint;

    /**
     * The gradient is created on the first draw and reused after that. It runs vertically from the
     * top of the view to the track.
     */
    private LinearGradient mVideoRectShader;

    /**
     * The height of the Stats bar
     */
    public static final int BAR_HEIGHT = (int) Utility.dip2px(44f);
    /**
     * Thickness of the grey track. The blue selected span is drawn at two thirds of this.
     */
    public static final int PROGRESS_LINE_HEIGHT = (int) Utility.dip2px(3f);
    /**
     * Used as both the handle's width and its height, so it is subtracted from the width to get
     * the travel range.
     */
    public int mRollerHeight = (int) Utility.dip2px(28f);

    /**
     * The vertical band the handles occupy, measured from the bottom of the view and set on every
     * draw.
     */
    private int mBallTop;
    private int mBallBottom;
    private OnSeekBarChangeListener mOnSeekBarChangeListener;
    /**
     * The total progress value
     */
    private float mMaxProgress = 100;
    private float mBeginProgress;
    private float mEndProgress;
    /**
     * The color after the sliding progress
     */
    private int mFutureProgressColor = getResources().getColor(R.color.black_level_5_e1e1e1);
    /**
     * The resource ID of the slide
     */
    private int mRollerRes = R.drawable.wheel_selected;
    /**
     * Whether the slide is sliding
     */
    private boolean mIsLeftBallRolling, mIsRightBallRolling, mIsSelectedZoneRolling;
    /**
     * X of the finger at ACTION_DOWN. Moves are measured from here against the progress values
     * saved at that moment, not step by step.
     */
    private float mActionDownX;
    @Retention(RetentionPolicy.SOURCE)
    public @interface RollerStyle {}
    /**
     * In this mode one bitmap, decoded on first draw from mRollerRes, is drawn at the begin
     * position.
     */
    public static final int DRAWABLE_RES_MODE = 0;
    /**
     * In this mode both handles are drawn as white circles with a shadow.
     */
    public static final int WHITE_BALL_MODE = 1;
    private int mRollerStyle = DRAWABLE_RES_MODE;
    private int shadowColor = Utility.getResColor(R.color.shadow_color);
    /**
     * Widens the left side of each handle's touch area by this much.
     */
    private float BALL_PADDING_SIZE = Utility.dip2px(2);

    /**
     * Clips drawn as markers above the track. A null or empty list draws none.
     */
    private List<CloudVideoInfo> mVideoList;
    private Bitmap mRollerBgBitmap;

    public TimeRangeSliderBar(Context context) {
        super(context);
        init();
    }

    public TimeRangeSliderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimeRangeSliderBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The list is kept by reference and read on each draw.
     */
    public void setFiles(List<CloudVideoInfo> videoList) {
        mVideoList = videoList;
        invalidate();
    }

    private void init() {
        mPaint = new Paint();
        // Software layering is needed because the white-ball mode uses Paint.setShadowLayer on
        // circles.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the parent spec. Only the height is adjusted below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        switch (heightMode) {
            case MeasureSpec.AT_MOST:// wrap_content
                // wrap_content takes the bar height but never more than the parent allows; for
                // example, 30 px available with a taller bar gives 30.
                heightSize = Math.min(BAR_HEIGHT, heightSize);
                break;
            case MeasureSpec.EXACTLY:// match_parent
                break;
            case MeasureSpec.UNSPECIFIED:
                heightSize = BAR_HEIGHT;
                break;
            default:
                heightSize = 0;
                break;
        }
        setMeasuredDimension(getMeasuredWidth(), heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap is decoded only once. A later setRollerRes does not replace an already
        // decoded bitmap.
        if (mRollerBgBitmap == null && mRollerStyle == DRAWABLE_RES_MODE) {
            mRollerBgBitmap = BitmapFactory.decodeResource(getResources(), mRollerRes);
        }

        // Clamping happens before the size check, so out-of-range values from setProgress are
        // fixed even when nothing is drawn.
        if (mBeginProgress < 0) {
            mBeginProgress = 0;
        } else {
            if (mBeginProgress > mMaxProgress) {
                mBeginProgress = mMaxProgress;
            }
        }
        if (mEndProgress < 0) {
            mEndProgress = 0;
        } else {
            if (mEndProgress > 100) {
                mEndProgress = 100;
            }
        }
        int viewWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // Skips drawing until the view has been laid out with a real size.
        if (viewWidth == 0 || measuredHeight == 0) {
            return;
        }
        int shadowRadius = (int) Utility.dip2px(3);
        int heightOffset = shadowRadius / 2;
        // The handle band sits at the bottom of the view, lifted by half the shadow radius so the
        // shadow is not clipped.
        mBallTop = measuredHeight - mRollerHeight - heightOffset;
        mBallBottom = measuredHeight - heightOffset;
        int progressWidth = PROGRESS_LINE_HEIGHT;
        // The track is centred vertically within the handle band.
        int progressTop = mBallTop + (mRollerHeight - progressWidth) / 2;
        int progressBottom = progressTop + progressWidth * 2 / 3;
        // Painting progress bar
        Rect allRect = new Rect(0, progressTop, viewWidth, progressTop + progressWidth);
        mPaint.setColor(mFutureProgressColor);
        canvas.drawRect(allRect, mPaint);
        // The blue span uses the full view width, unlike the handles, which use the width minus
        // one handle. Begin 25 and end 50 of 100 on a 400 px view gives 100 to 200 px.
        Rect leftRect = new Rect((int) (((mBeginProgress / (mMaxProgress * 1.0f)) * viewWidth)),
                progressTop, (int) (((mEndProgress / mMaxProgress * 1.0f) * viewWidth)),
                progressBottom);
        mPaint.setColor(getResources().getColor(R.color.common_blue_text));
        canvas.drawRect(leftRect, mPaint);

        // Painting existing video voluntarily

        if (mVideoList != null && mVideoList.size() > 0) {
            for (CloudVideoInfo d : mVideoList) {
                Long beginTime = d.createdAt;
                Long endTime = d.createdAt + d.duration;
                Calendar localBeginTime = Utility.getLocalTime(beginTime);
                Calendar localEndTime = Utility.getLocalTime(endTime);
                // Only the local time of day is used, so every clip is placed on a 24-hour axis
                // whatever its date.
                int beginSeconds = localBeginTime.get(Calendar.HOUR_OF_DAY) * 3600 +
                        localBeginTime.get(Calendar.MINUTE) * 60 +
                        localBeginTime.get(Calendar.SECOND);
                // Seconds are scaled over the handle travel range and shifted by half a handle so
                // markers line up with handle centres. With a 428 px view and a 28 px handle,
                // 06:00 (21600 s) gives 400 * 21600 / 86400 + 14 = 114.
                int videoBeginX = (int) (getRollerMoveXRange() * beginSeconds / (3600 * 24))
                        + mRollerHeight / 2;

                int endSeconds = localEndTime.get(Calendar.HOUR_OF_DAY) * 3600 +
                        localEndTime.get(Calendar.MINUTE) * 60 +
                        localEndTime.get(Calendar.SECOND);
                int videoEndX = (int) (getRollerMoveXRange() * endSeconds / (3600 * 24))
                        + mRollerHeight / 2;

                // Covers zero-length clips, and clips whose local end wraps past midnight to a
                // time before their start.
                if (videoEndX <= videoBeginX) {
                    // Make the length of the recorded area at least 2 pixel to prevent the recorded area from being missed during drawing.
                    videoEndX = videoBeginX + 2;
                }

                // Markers fill the space above the track, from the top of the view down to
                // progressTop.
                Rect leftRoller = new Rect(videoBeginX, 0, videoEndX, progressTop);
                mPaint.setColor(getResources().getColor(R.color.common_blue_text));
                Log.d(getClass().getName(), "fortest (onDraw) --- videoStartX = "+videoBeginX+";  videoEndX = " + videoEndX);
                canvas.drawRect(leftRoller, mPaint);
            }
        }
        // Calculate the position of the slide
        int leftBallToBegin = (int) (((viewWidth - mRollerHeight) * mBeginProgress) / mMaxProgress);
        int rightBallToEnd = (int) (((viewWidth - mRollerHeight) * mEndProgress) / mMaxProgress);

        // Painting selected zone
        int ballHeight = mBallBottom - mBallTop;
        int leftCenterX = leftBallToBegin + ballHeight / 2;
        int leftCenterY = mBallTop + ballHeight / 2;
        int rightCenterX = rightBallToEnd + ballHeight / 2;
        // The shader is built only once, so later size or position changes do not rebuild it.
        if (mVideoRectShader == null) {
            mVideoRectShader = new LinearGradient(
                    leftCenterX, 0, leftCenterX, progressTop, Color.parseColor("#00009DE1"),
                    Color.parseColor("#33009DE1"), Shader.TileMode.CLAMP);
        }
        mPaint.setShader(mVideoRectShader);
        canvas.drawRect(new Rect(leftCenterX, 0, rightCenterX, progressTop), mPaint);
        // The paint is reset after each shaded or shadowed draw so the shader and shadow don't
        // carry into the next draw.
        mPaint.reset();
        // Draw pulley
        if (mRollerStyle == WHITE_BALL_MODE) {
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);
            // The shadow falls slightly left and downward, in a colour a bit darker than
            // shadowColor.
            mPaint.setShadowLayer(shadowRadius, -shadowRadius / 4, heightOffset, getDarkerColor(shadowColor));
            canvas.drawCircle(leftCenterX, leftCenterY, ballHeight / 2, mPaint);
            canvas.drawCircle(rightCenterX, leftCenterY, ballHeight / 2, mPaint);
            mPaint.reset();
        } else {
            // Only the begin handle is drawn as a bitmap in this mode.
            RectF rectF = new RectF(leftBallToBegin, mBallTop, leftBallToBegin + ballHeight,
                    mBallBottom);
            canvas.drawBitmap(mRollerBgBitmap, null, rectF, mPaint);
            mPaint.reset();
        }
    }

    /**
     * 变深的颜色
     *
     * @param color
     * @return
     */
    public static int getDarkerColor(int color) {

        // The colour is converted to HSV, then saturation is raised by 0.1 and brightness lowered
        // by 0.1. The one-argument HSVToColor returns an opaque colour, so any alpha in the input
        // is lost.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] += 0.1f;
        hsv[2] -= 0.1f;
        color = Color.HSVToColor(hsv);
        return color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The three flags are tested independently. If the handle areas overlap, the move
                // step gives priority to the left handle, then the right, then the zone.
                mIsLeftBallRolling = isLeftRollerTouched(event.getX(), event.getY());
                mIsRightBallRolling = isRightRollerTouched(event.getX(), event.getY());
                mIsSelectedZoneRolling = isSelectZoneTouched(event.getX(), event.getY());
                if (!mIsLeftBallRolling && !mIsRightBallRolling && !mIsSelectedZoneRolling) {
                    // Returning false on a miss declines the gesture, so later MOVE and UP events
                    // are not sent to this view.
                    return false;
                }
                mActionDownX = event.getX();
                // Progress values are saved here so each move is applied as an offset from the
                // touch-down state.
                mLeftBallActionDownProgress = mBeginProgress;
                mRightBallActionDownProgress = mEndProgress;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:

                float moveDistance = event.getX();
                if (mIsLeftBallRolling) {
                    float factor = moveDistance - mActionDownX;
                    // The finger offset becomes a fraction of the handle travel range. A 40 px
                    // drag over a 400 px range is 0.1, which is 10 progress when the maximum is
                    // 100.
                    float positionFactor = factor / getRollerMoveXRange();
                    float moveProgress = mLeftBallActionDownProgress
                            + (positionFactor * mMaxProgress);
                    if (moveProgress < 0) {
                        moveProgress = 0;
                    }
                    if (moveProgress > mMaxProgress) {
                        moveProgress = mMaxProgress;
                    }
                    // A step that would bring the begin within two hours of the end is dropped
                    // rather than clamped, and no listener call is made.
                    if (mEndProgress - moveProgress > mMaxProgress * (2f / 24f)) {
                        mBeginProgress = moveProgress;
                    } else {
                        return true;
                    }
                    invalidate();
                } else if (mIsRightBallRolling) {
                    float factor = moveDistance - mActionDownX;
                    float positionFactor = factor / getRollerMoveXRange();
                    float moveProgress = mRightBallActionDownProgress
                            + (positionFactor * mMaxProgress);
                    if (moveProgress < 0) {
                        moveProgress = 0;
                    }
                    if (moveProgress > mMaxProgress) {
                        moveProgress = mMaxProgress;
                    }

                    // Same two-hour rule for the end handle, measured against the current begin.
                    if (moveProgress - mBeginProgress > mMaxProgress * (2f / 24f)) {
                        mEndProgress = moveProgress;
                        Log.d(getClass().getName(), "fortest (onTouchEvent) --- mEndProgress = " + mEndProgress);
                    } else {
                        return true;
                    }
                    invalidate();
                } else if (mIsSelectedZoneRolling) {
                    // The whole zone moves by the same offset. If one side overshoots, both sides
                    // are pushed back so the width stays the same.
                    float factor = moveDistance - mActionDownX;
                    float positionFactor = factor / getRollerMoveXRange();
                    float distance2move = positionFactor * mMaxProgress;
                    float moveProgressLeft = mLeftBallActionDownProgress + distance2move;
                    float moveProgressRight = mRightBallActionDownProgress + distance2move;
                    // Example: begin 5 and end 30 dragged by -20 gives -15 and 10. The overshoot
                    // shifts them to 0 and 25.
                    if (moveProgressLeft < 0) {
                        moveProgressRight -= moveProgressLeft;
                        moveProgressLeft = 0;
                    }
                    if (moveProgressRight > 100) {
                        moveProgressLeft -= moveProgressRight - 100;
                        moveProgressRight = 100;
                    }
                    // When the zone is already at 0 or 100 and the drag pushes further, nothing
                    // changes and the listener is not called.
                    if (mBeginProgress == moveProgressLeft && moveProgressLeft == 0
                            || (mEndProgress == moveProgressRight && moveProgressRight == 100)) {
                        return true;
                    } else {
                        mBeginProgress = moveProgressLeft;
                        mEndProgress = moveProgressRight;
                    }
                    invalidate();
                }
                // Runs after each accepted move of any kind, so listeners get a call for every
                // applied step.
                notifyProgressChanged();
                break;
            case MotionEvent.ACTION_UP:
                if (mIsLeftBallRolling) {
                    mIsLeftBallRolling = false;
                }
                if (mIsRightBallRolling) {
                    mIsRightBallRolling = false;
                }
                if (mIsSelectedZoneRolling) {
                    mIsSelectedZoneRolling = false;
                }
                invalidate();
                break;
        }
        return true;
    }

    /**
     * The begin and end progress captured at ACTION_DOWN. Each move is measured from these.
     */
    private float mLeftBallActionDownProgress, mRightBallActionDownProgress;

    // Call back current progress
    private void notifyProgressChanged() {
        // Progress values are cut to int, and the call always reports a manual move.
        if (mMaxProgress > 0) {
            int beginHour = getStartHour();
            int endHour = getEndHour();
            if (mOnSeekBarChangeListener != null) {
                mOnSeekBarChangeListener.onProgressChanged(this, (int) mBeginProgress,
                        (int) mEndProgress, beginHour, endHour, true);
            }
        }
    }

    public int getStartHour() {
        int beginHour = 0;
        if (mMaxProgress > 0) {
            // Progress is scaled to 24 hours and truncated; for example, 25 of 100 gives 6.
            beginHour = (int) (mBeginProgress / (mMaxProgress * 1.0f) * 24);
            if (beginHour > 24) {
                beginHour = 24;
            }
            if (beginHour < 0) {
                beginHour = 0;
            }
        }
        return beginHour;
    }
    public int getEndHour() {
        // Returns 24 when the maximum is not positive, so the default range is the whole day.
        int endHour = 24;
        if (mMaxProgress > 0) {
            endHour = (int) (mEndProgress / (mMaxProgress * 1.0f) * 24);
            if (endHour > 24) {
                endHour = 24;
            }
            if (endHour < 0) {
                endHour = 0;
            }
        }
        return endHour;
    }
    /**
     * The distance a handle's left edge can travel, since a handle is mRollerHeight wide.
     */
    private float getRollerMoveXRange() {
        return getMeasuredWidth() - mRollerHeight;
    }

    private boolean isLeftRollerTouched(float x, float y) {
        boolean ret = false;
        // Handles with progress outside 0 to mMaxProgress cannot be grabbed.
        if (mBeginProgress < 0 || mBeginProgress > mMaxProgress) {
            return ret;
        }
        float ballLeftBaseX = mBeginProgress / mMaxProgress * getRollerMoveXRange();
        int ballLeft = (int) (ballLeftBaseX - BALL_PADDING_SIZE);
        // The touch area runs from the handle's left edge minus the padding to its right edge, and
        // vertically over the handle band.
        int ballLeftRight = (int) (ballLeft + mRollerHeight + BALL_PADDING_SIZE);
        if (x > ballLeft && x < ballLeftRight) {
            if (y <= mBallBottom && y >= mBallTop) {
                ret = true;
            }
        }
        return ret;
    }

    private boolean isRightRollerTouched(float x, float y) {
        boolean ret = false;
        if (mEndProgress < 0 || mEndProgress > mMaxProgress) {
            return ret;
        }
        float ballRightBaseX = mEndProgress / mMaxProgress * getRollerMoveXRange();
        int ballRight = (int) (ballRightBaseX - BALL_PADDING_SIZE);
        int ballRightRight = (int) (ballRight + mRollerHeight + BALL_PADDING_SIZE);
        if (x > ballRight && x < ballRightRight) {
            if (y <= mBallBottom && y >= mBallTop) {
                ret = true;
            }
        }
        return ret;
    }


    private boolean isSelectZoneTouched(float x, float y) {

        // The zone counts as touched between the right edge of the begin handle and the left edge
        // of the end handle. The y position is not checked.
        int selectZoneLeftBoundary = (int) (getRollerMoveXRange() * (mBeginProgress / mMaxProgress)) + mRollerHeight;
        int selectZoneRightBoundary = (int) (getRollerMoveXRange() * (mEndProgress / mMaxProgress));
        if (x > selectZoneLeftBoundary && x < selectZoneRightBoundary) {
            return true;
        }
        return false;
    }

    /**
     * Values are clamped on the next draw, so out-of-range input here is allowed. No listener call
     * is made.
     */
    public void setProgress(int beginProgress, int endProgress) {
        mBeginProgress = beginProgress;
        mEndProgress = endProgress;
        invalidate();
    }

    /**
     * The new style is used at the next draw. This method does not request a redraw.
     */
    public void setRollerStyle(@RollerStyle int rollerStyle) {
        mRollerStyle = rollerStyle;
    }

    /**
     * Returns only the begin progress.
     */
    public float getProgress() {
        return mBeginProgress;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mOnSeekBarChangeListener = l;
    }

    /**
     * The track's bottom edge if the track were centred in the whole view. onDraw actually places
     * it in the handle band at the bottom.
     */
    public int getProgressViewBottom() {
        return getMeasuredHeight() / 2 + PROGRESS_LINE_HEIGHT / 2;
    }

    /**
     * Before the progress bar is slided, the color is displayed
     *
     * @param color color value
     */
    public void setLeftProgressColor(int color) {
        // Sets the grey track colour drawn under the blue span.
        mFutureProgressColor = color;
    }

    /**
     * Set the height of the slider
     *
     * @param rollerHeight The height of the slider
     */
    public void setRollerHeight(int rollerHeight) {
        // Affects the handle size, the travel range and the band height from the next draw or
        // touch.
        this.mRollerHeight = rollerHeight;
    }

    /**
     * Set the resource ID of the background slide
     *
     * @param rollerRes The resource ID of the slide's background
     */
    public void setRollerRes(int rollerRes) {
        this.mRollerRes = rollerRes;
    }

    /**
     * The stored maximum is a float. Hour calculations, and the touch-to-progress scaling, depend
     * on it being positive.
     */
    public void setMax(long max) {
        mMaxProgress = max;
    }

    public void setSecondProgress(float secondProgress) {
        // Sets the end progress without a redraw or a listener call.
        this.mEndProgress = secondProgress;
    }

    /**
     * Drag bar callback
     */
    public interface OnSeekBarChangeListener {
        /**
         * When the progress bar is slided, it will be called back.
         * @param view Sliding progress bar view
         * @param leftProgress The current slide progress is based on the number of seconds in the day.
         * @param rightProgress The current slide progress is based on the number of seconds in the day.
         * @param startHour The hour scale of slides
         * @param endHour The hour scale of slides
         * @param isManulMove Whether the sliding bar is sliding by hand or programmatically
         */
        void onProgressChanged(TimeRangeSliderBar view, int leftProgress, int rightProgress, int startHour, int endHour, boolean isManulMove);

        /**
         * When the slider starts sliding, it calls back once.
         * @param seekbar slider
         */
        void onStartTrackingTouch(TimeRangeSliderBar seekbar);

        /**
         * When TouchUp of the slider is called, it is called back once.
         * @param seekbar slider
         */
        void onStopTrackingTouch(TimeRangeSliderBar seekbar);
    }
}
