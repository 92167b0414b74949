/*
 * Draws a progress bar with a draggable roller, horizontal or vertical, and also serves as an
 * ExoPlayer TimeBar. Progress is kept in mProgressValue between mMinProgress and mMaxProgress.
 * onDraw maps it to pixels as the fraction (value - min) / (max - min) of the bar length, then
 * draws the past and future segments, an optional gradient, the buffered band, the last-time
 * marker and finally the roller. onTouchEvent starts a drag only when the press lands on the
 * roller and turns finger movement into progress relative to where the drag began. It reports
 * start, change and stop to a single OnSeekBarChangeListener, which addListener builds around a
 * TimeBar scrub listener.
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
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.R;
import com.android.bc.util.Utility;
import com.google.android.exoplayer2.ui.TimeBar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BCSeekBar extends View implements TimeBar {
    /**
     * Values for mRollerStyle: DRAWABLE_RES_MODE stretches the mRollerRes bitmap over the roller,
     * and WHITE_BALL_MODE draws a filled circle and insets both line ends.
     */
    public static final int DRAWABLE_RES_MODE = 0;
    /**
     * Thickness in pixels of the past and future segments; getProgressViewBottom also uses it.
     */
    public static final int PROGRESS_LINE_HEIGHT = (int) Utility.dip2px(5);
    /**
     * Roller diameter while it is pressed and magnified. It also sets the wrap_content height,
     * caps the unpressed diameter and sets the width of the touch hit zone.
     */
    public static final int PRESSED_ROLLER_HEIGHT = (int) Utility.getResDimention(R.dimen.player_seek_bar_height);
    public static final int WHITE_BALL_MODE = 1;
    public boolean isVertical = false;
    /**
     * Roller diameter when not pressed. It is also subtracted from the view size to get the drag
     * range, so a drag across that range covers the whole min..max span.
     */
    public int mUnpressedRollerHeight = (int) Utility.dip2px(15);
    private RectF mBallRectF;
    private Bitmap mFutureProgressBitmap;
    private Rect mFutureProgressRect;
    private int mFutureProgressRes;
    private Rect mFutureSrcRect;
    private Rect mGradientRect;
    private boolean mIsOnTouch;
    private boolean mIsMagnifyWhenTouched = true;
    private LinearGradient mLinearGradient;
    private float mMaxProgress = 100;
    private float mMinProgress = 0;
    private OnSeekBarChangeListener mOnSeekBarChangeListener;
    private Paint mPaint;
    private Bitmap mPastProgressBitmap;
    private Rect mPastProgressRect;
    private int mPastProgressRes;
    private Rect mPastSrcRect;
    /**
     * Current progress. setProgress stores any value, but onDraw and ACTION_MOVE clamp it into
     * min..max.
     */
    private float mProgressValue;
    private Bitmap mRollerBgBitmap;
    private int mFutureProgressColor = Utility.getIsNightMode() ? 0xFF4D4D4D
            : 0xFFE1E1E1;
    private int mRollerRes = R.drawable.wheel_selected;
    /**
     * Buffered progress, read by onDraw as a percentage of the bar length and clamped there to
     * 0..100.
     */
    private float mSecondProgress;
    private Rect mSecondProgressRect;
    /**
     * mStartProgress, mStartX and mStartY are recorded on ACTION_DOWN, and every move is measured
     * from them, so the progress follows the finger's offset rather than its absolute position.
     */
    private float mStartProgress;
    private float mStartX;
    private float mStartY;
    private int shadowColor = 0x33333333;

    /**
     * A negative value hides the last-time marker; onDraw draws it only when the value is 0 or
     * more.
     */
    private float mLastTimeProgress = -1;

    private boolean mIsNeedShadow = true;

    private boolean mIsGradientBackground = false;

    @RollerStyle
    private int mRollerStyle = DRAWABLE_RES_MODE;

    public BCSeekBar(Context context) {
        super(context);
        init();
    }

    public BCSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BCSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint();
        // A software layer lets the setShadowLayer shadow on the white ball show, because
        // hardware-accelerated drawing ignores shadow layers on shapes on older Android releases.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width comes from super.onMeasure; only the height is replaced.
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        switch (mode) {
            case MeasureSpec.AT_MOST:
                if (isVertical) {
                    // do nothing it will match parent automatically
                } else {
                    // For a horizontal wrap_content bar, the height is the pressed roller
                    // diameter, so the magnified roller fits, but never more than the parent
                    // allows.
                    height = Math.min(PRESSED_ROLLER_HEIGHT, height);
                }
                break;
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.UNSPECIFIED:
                height = PRESSED_ROLLER_HEIGHT;
                break;
            default:
                height = 0;
                break;
        }

        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isVertical) {
            // After these two calls a local x from 0 to the measured height runs from the bottom
            // of the view to the top, and a local y runs across its width. That is why width and
            // height are swapped below and progress grows upward.
            canvas.rotate(-90);
            canvas.translate(-getMeasuredHeight(), 0);
        }
        super.onDraw(canvas);
        // The roller bitmap is decoded on the first draw in drawable mode and cached in
        // mRollerBgBitmap for every later draw.
        if (mRollerBgBitmap == null && mRollerStyle == DRAWABLE_RES_MODE) {
            mRollerBgBitmap = BitmapFactory.decodeResource(getResources(), mRollerRes);
        }
        int rollRadius;
        int height;
        int width;

        int lineLeft;
        int lineTop;
        int lineRight;
        int lineBottom;
        // horizontal inset of the line ends in white ball mode
        int bottom = Utility.dip2sp(3);

        // Clamping here also rewrites the stored value; for example, setProgress(150) with max 100
        // is drawn at, and kept as, 100.
        if (mProgressValue < mMinProgress) {
            mProgressValue = mMinProgress;
        } else if (mProgressValue > mMaxProgress) {
            mProgressValue = mMaxProgress;
        }

        if (mSecondProgress < 0) {
            mSecondProgress = 0;
        } else if (mSecondProgress > 100) {
            mSecondProgress = 100;
        }

        if (isVertical) {
            width = getMeasuredHeight();
            height = getMeasuredWidth();
        } else {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
        }

        // A view with no size draws nothing; this also avoids building rects and gradients of zero
        // size.
        if (width == 0 || height == 0) {
            return;
        }

        rollRadius = PROGRESS_LINE_HEIGHT;
        lineLeft = 0;
        // The line is centred vertically; for a height of 40 and a line of 5, top = (40 - 5) / 2 =
        // 17 and bottom = 22.
        lineTop = (height - rollRadius) / 2;
        lineRight = width;
        lineBottom = lineTop + rollRadius;


        // Right end of the past segment, for example min 0, max 200, progress 50 and width 400
        // give 0.25 * 400 = 100.
        int pastMiddle = (int) ((mProgressValue - mMinProgress) / (mMaxProgress - mMinProgress) * width);
        // These rects are created on the first draw and updated in place on later draws; in white
        // ball mode the left end is inset by twice bottom.
        if (mPastProgressRect == null) {
            mPastProgressRect = new Rect(mRollerStyle == WHITE_BALL_MODE ? bottom * 2 : lineLeft,
                    lineTop, pastMiddle, lineBottom);
        } else {
            mPastProgressRect.set(mRollerStyle == WHITE_BALL_MODE ? bottom * 2 : lineLeft,
                    lineTop, pastMiddle, lineBottom);
        }

        // With a past drawable, the bitmap is cropped to the same progress fraction of its own
        // width and stretched into the rect. Without one, a solid colour fills the rect.
        if (mPastProgressRes != 0) {
            if (mPastProgressBitmap == null) {
                mPastProgressBitmap = BitmapFactory.decodeResource(getResources(), mPastProgressRes);
            }
            if (mPastSrcRect == null) {
                mPastSrcRect = new Rect(mRollerStyle == WHITE_BALL_MODE ? bottom * 2 : lineLeft, 0,
                        (int) (mPastProgressBitmap.getWidth() * ((mProgressValue - mMinProgress) / (mMaxProgress - mMinProgress))),
                        mPastProgressBitmap.getHeight());
            } else {
                mPastSrcRect.set(mRollerStyle == WHITE_BALL_MODE ? bottom * 2 : lineLeft, 0,
                        (int) (mPastProgressBitmap.getWidth() * ((mProgressValue - mMinProgress) / (mMaxProgress - mMinProgress))),
                        mPastProgressBitmap.getHeight());
            }
            canvas.drawBitmap(mPastProgressBitmap, mPastSrcRect, mPastProgressRect, mPaint);
        } else {
            mPaint.setColor(getResources().getColor(R.color.common_blue_text));
            canvas.drawRect(mPastProgressRect, mPaint);
        }

        // The future segment runs from pastMiddle to the right end, which is pulled in by twice
        // bottom in white ball mode.
        if (mFutureProgressRect == null) {
            mFutureProgressRect = new Rect(pastMiddle, lineTop,
                    mRollerStyle == WHITE_BALL_MODE ? width - bottom * 2 : width, lineBottom);
        } else {
            mFutureProgressRect.set(pastMiddle, lineTop,
                    mRollerStyle == WHITE_BALL_MODE ? width - bottom * 2 : width, lineBottom);
        }

        if (mFutureProgressRes != 0) {
            if (mFutureProgressBitmap == null) {
                mFutureProgressBitmap = BitmapFactory.decodeResource(getResources(), mFutureProgressRes);
            }
            // The source crop starts at the progress fraction of the bitmap width, so the
            // right-hand part of the future drawable lines up with the right-hand part of the bar.
            if (mFutureSrcRect == null) {
                mFutureSrcRect = new Rect(
                        (int) (mFutureProgressBitmap.getWidth() * (mProgressValue - mMinProgress) / (mMaxProgress - mMinProgress)),
                        0, mFutureProgressBitmap.getWidth(), mFutureProgressBitmap.getHeight());
            } else {
                mFutureSrcRect.set(
                        (int) (mFutureProgressBitmap.getWidth() * (mProgressValue - mMinProgress) / (mMaxProgress - mMinProgress)),
                        0, mFutureProgressBitmap.getWidth(), mFutureProgressBitmap.getHeight());
            }
            canvas.drawBitmap(mFutureProgressBitmap, mFutureSrcRect, mFutureProgressRect, mPaint);
        } else {
            mPaint.setColor(mFutureProgressColor);
            canvas.drawRect(mFutureProgressRect, mPaint);
        }

        int gradientRectLeft = 0;
        int gradientRectRight = width;
        if (mRollerStyle == WHITE_BALL_MODE) {
            gradientRectLeft = bottom * 2;
            gradientRectRight = width - gradientRectLeft;
        }

        int gradientRectHeight = (int) Utility.dip2px(8);

        // The gradient band is 8dp tall, thicker than the 5dp line, and is painted over both
        // segments. The shader is built once with the coordinates from the first draw, and reset
        // afterwards clears it so later fills are not shaded.
        if (mIsGradientBackground) {
            if (mGradientRect == null) {
                mGradientRect = new Rect(
                        gradientRectLeft, (height - gradientRectHeight) / 2,
                        gradientRectRight, (height + gradientRectHeight) / 2);
            } else {
                mGradientRect.set(
                        gradientRectLeft, (height - gradientRectHeight) / 2,
                        gradientRectRight, (height + gradientRectHeight) / 2);
            }
            if (mLinearGradient == null) {
                mLinearGradient = new LinearGradient(
                        gradientRectLeft, (height - gradientRectHeight) / 2,
                        gradientRectRight, (height + gradientRectHeight) / 2,
                        0xFF333333, 0xFFE1E1E1,
                        Shader.TileMode.MIRROR);
            }
            mPaint.setShader(mLinearGradient);
            canvas.drawRect(mGradientRect, mPaint);
            mPaint.reset();
        }

        // The buffered value is a percentage of the width; for example, 40 on a width of 400 gives
        // 160.
        int secondProgressMiddle = (int) (width * mSecondProgress / 100f);

        if (mSecondProgress > ((mProgressValue - mMinProgress) / (mMaxProgress - mMinProgress))) {
            // The buffered band starts at pastMiddle, so it covers only part of the future
            // segment.
            if (mSecondProgressRect == null) {
                mSecondProgressRect = new Rect(pastMiddle, lineTop, secondProgressMiddle, lineBottom);
            } else {
                mSecondProgressRect.set(pastMiddle, lineTop, secondProgressMiddle, lineBottom);
            }
            mPaint.setColor(getResources().getColor(R.color.gray_transplate));
            canvas.drawRect(mSecondProgressRect, mPaint);
        }

        if (mLastTimeProgress >= 0) {
            // The last-time marker is a circle half the pressed roller height across. It travels
            // over width minus its diameter, so at max it still fits inside the bar.
            int circleDiameter = PRESSED_ROLLER_HEIGHT / 2;
            // For example, width 400, diameter 20, min 0, max 100 and last-time value 50 give 380
            // * 0.5 = 190 as the left edge, so the centre is at 200.
            int circleCircleCenterX = (int) ((width - circleDiameter) * (mLastTimeProgress - mMinProgress) / (mMaxProgress - mMinProgress));
            if (circleCircleCenterX < 0) {
                circleCircleCenterX = 0;
            }
            int circleTop = (height - circleDiameter) / 2;
            if (mIsGradientBackground) {
                mPaint.setColor(Color.LTGRAY);
            } else {
                mPaint.setColor(Utility.getIsNightMode() ? 0xFF4D4D4D : 0xFFE1E1E1);
            }
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);
            // The left edge is kept at least bottom pixels from the start, and half the diameter
            // is added to get the centre.
            canvas.drawCircle((circleCircleCenterX < bottom ? bottom : circleCircleCenterX) + circleDiameter / 2, circleTop + circleDiameter / 2, circleDiameter / 2, mPaint);
            mPaint.reset();
        }

        int rollerCenterX;
        int rollerCenterY;

        // The roller grows to the pressed size only while a drag is active and magnification is
        // enabled.
        int rollerDiameter = mIsOnTouch && mIsMagnifyWhenTouched ? PRESSED_ROLLER_HEIGHT
                : mUnpressedRollerHeight;
        // rollerCenterX and rollerCenterY hold the roller's top-left corner, and the centre is
        // added when drawing. Travel is width minus diameter; for example, width 300, diameter 30
        // and full progress put the left edge at 270.
        rollerCenterX = (int) ((width - rollerDiameter) * (mProgressValue - mMinProgress)
                / (mMaxProgress - mMinProgress));
        if (rollerCenterX < 0) {
            rollerCenterX = 0;
        }

        rollerCenterY = (height - rollerDiameter) / 2;
        if (mBallRectF == null) {
            mBallRectF = new RectF(rollerCenterX, rollerCenterY,
                    rollerCenterX + rollerDiameter, rollerCenterY + rollerDiameter);
        } else {
            mBallRectF.set(rollerCenterX, rollerCenterY,
                    rollerCenterX + rollerDiameter, rollerCenterY + rollerDiameter);
        }

        // Clears any colour or style set by the earlier steps before the roller paint is
        // configured.
        mPaint.reset();

        if (mRollerStyle == WHITE_BALL_MODE) {
            int shadowRadius = (int) Utility.dip2px(2);
            mPaint.setColor(Utility.getIsNightMode() ? 0xFF999999 : Color.WHITE);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);
            if (mIsNeedShadow) {
                // The shadow is offset 2px left and 2px down and depends on the software layer set
                // in init.
                mPaint.setShadowLayer(shadowRadius, -2f, 2f, shadowColor);
            }
            // Keeps the ball at least bottom pixels from the left edge, matching the inset line
            // start.
            canvas.drawCircle((rollerCenterX < bottom ? bottom : rollerCenterX) + rollerDiameter / 2, rollerCenterY + rollerDiameter / 2, rollerDiameter / 2, mPaint);
        } else {
            // The roller bitmap is stretched into mBallRectF, so it scales with the pressed or
            // unpressed diameter.
            canvas.drawBitmap(mRollerBgBitmap, null, mBallRectF, mPaint);
        }
        // Resets the paint so the next frame starts from default paint settings.
        mPaint.reset();
    }

    /**
     * Horizontal centre in view pixels, at the same fraction of min..max as onDraw.
     */
    public int getRollerCenterX() {
        // Reads only the measured width, so the result matches the horizontal layout. Half the
        // diameter is added to turn onDraw's left edge into a centre.
        int width = getMeasuredWidth();
        int rollerCenterX;
        int rollerDiameter = mIsOnTouch && mIsMagnifyWhenTouched ? PRESSED_ROLLER_HEIGHT
                : mUnpressedRollerHeight;
        rollerCenterX = (int) ((width - rollerDiameter) * (mProgressValue - mMinProgress)
                / (mMaxProgress - mMinProgress)) + rollerDiameter / 2;
        return rollerCenterX;
    }

    /**
     * Converts the colour to HSV, raises saturation by 0.1 and lowers brightness by 0.1, then
     * converts it back.
     */
    public static int getDarkerColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = hsv[1] + 0.1f;
        hsv[2] = hsv[2] - 0.1f;
        return Color.HSVToColor(hsv);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Stops parents such as scroll containers from taking over the events of this gesture.
        getParent().requestDisallowInterceptTouchEvent(true);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // In vertical mode y is turned into a distance from the bottom, matching the
                // rotated drawing.
                if (isRollerTouched(isVertical ? getMeasuredHeight() - event.getY() : event.getX())) {
                    mIsOnTouch = true;
                    if (isVertical) {
                        mStartY = event.getY();
                    } else {
                        mStartX = event.getX();
                    }
                    mStartProgress = mProgressValue;
                    invalidate();
                    if (mOnSeekBarChangeListener != null) {
                        mOnSeekBarChangeListener.onStartTrackingTouch(this);
                    }
                    return true;
                }
                // Returning false for a down event off the roller means the view gets no further
                // events from that gesture, so tapping the track does not seek.
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both shrink the roller back and report stop tracking.
                mIsOnTouch = false;
                invalidate();
                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isVertical) {
                    float y = event.getY();
                    // Moving up (a smaller y) increases progress. The int cast drops fractions;
                    // for example, a 200px range, a span of 100, a start of 40 and a 50px move
                    // give 40 + 0.25 * 100 = 65.
                    mProgressValue = (int) (mStartProgress + ((mStartY - y) / getRollerMoveYRange()) * (mMaxProgress - mMinProgress));
                } else {
                    float x = event.getX();
                    mProgressValue = (int) (mStartProgress + ((x - mStartX) / getRollerMoveXRange()) * (mMaxProgress - mMinProgress));
                }
                // Clamped here as well, so listeners never receive a value outside min..max.
                if (mProgressValue < mMinProgress) {
                    mProgressValue = mMinProgress;
                }
                if (mProgressValue > mMaxProgress) {
                    mProgressValue = mMaxProgress;
                }

                invalidate();

                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onProgressChanged(this, (int) mProgressValue, true);
                }
                break;
        }

        return true;
    }

    /**
     * The drag range is the view size minus the unpressed roller diameter, matching the roller's
     * travel when it is not pressed.
     */
    private float getRollerMoveXRange() {
        return getMeasuredWidth() - mUnpressedRollerHeight;
    }

    private float getRollerMoveYRange() {
        return getMeasuredHeight() - mUnpressedRollerHeight;
    }

    /**
     * The hit zone starts at the progress fraction of the drag range and extends the pressed
     * roller height to the right. For example, width 315, unpressed diameter 15 and progress
     * 50/100 give a zone starting at 150. The bounds are exclusive.
     */
    private boolean isRollerTouched(float x) {
        // A stored progress outside min..max counts as a miss, so no drag can start until a draw
        // has clamped it.
        if (mProgressValue < mMinProgress || mProgressValue > mMaxProgress) {
            return false;
        }

        int left = (int) ((mProgressValue - mMinProgress) / (mMaxProgress - mMinProgress)
                * (isVertical ? getRollerMoveYRange() : getRollerMoveXRange()));
        int right = PRESSED_ROLLER_HEIGHT + left;

        return x > left && x < right;
    }

    /**
     * The value is not clamped here; onDraw clamps it on the next frame.
     */
    public void setProgress(int currentProgress) {
        mProgressValue = currentProgress;
        invalidate();
    }

    /**
     * Does not invalidate; the new style shows on the next draw.
     */
    public void setRollerStyle(@RollerStyle int rollerStyle) {
        mRollerStyle = rollerStyle;
    }

    public float getProgress() {
        return mProgressValue;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        mOnSeekBarChangeListener = onSeekBarChangeListener;
    }

    /**
     * Y of the line's bottom edge, assuming the horizontal layout with the line centred.
     */
    public int getProgressViewBottom() {
        return getMeasuredHeight() / 2 + PROGRESS_LINE_HEIGHT / 2;
    }

    /**
     * Sets the colour used for the future segment when no future drawable is set.
     */
    public void setLeftProgressColor(int leftProgressColor) {
        mFutureProgressColor = leftProgressColor;
    }

    /**
     * The unpressed roller is never allowed to be larger than the pressed one.
     */
    public void setUnpressedRollerHeight(int unpressedRollerSize) {
        mUnpressedRollerHeight = unpressedRollerSize;
        if (mUnpressedRollerHeight > PRESSED_ROLLER_HEIGHT) {
            mUnpressedRollerHeight = PRESSED_ROLLER_HEIGHT;
        }
    }

    public int getUnpressedRollerHeight() {
        return mUnpressedRollerHeight;
    }

    public void setRollerRes(int rollerRes) {
        mRollerRes = rollerRes;
    }

    /**
     * Does not invalidate; the new range shows on the next draw.
     */
    public void setMax(long max) {
        this.mMaxProgress = max;
    }

    public float getMaxProgress() {
        return mMaxProgress;
    }

    public void setIsMagnifyWhenTouched(boolean isMagnifyWhenTouched) {
        mIsMagnifyWhenTouched = isMagnifyWhenTouched;
    }

    public void setFutureProgressRes(int futureProgressRes) {
        mFutureProgressRes = futureProgressRes;
    }

    public void setPastProgressRes(int pastProgressRes) {
        mPastProgressRes = pastProgressRes;
    }

    /**
     * The value is read as a percentage of the bar length.
     */
    public void setSecondProgress(float videoFileDuration) {
        mSecondProgress = videoFileDuration;
    }

    /**
     * Pass a negative value to hide the marker.
     */
    public void setLastTimeProgress(float currentProgress) {
        mLastTimeProgress = currentProgress;
        invalidate();
    }

    public void setVertical(boolean isVertical) {
        this.isVertical = isVertical;
    }

    /**
     * Only one listener can be active, so adding a second scrub listener replaces the first.
     */
    @Override
    public void addListener(final OnScrubListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser) {
                listener.onScrubMove(seekBar, progress);
            }

            @Override
            public void onStartTrackingTouch(BCSeekBar seekBar) {
                // Start and stop report mProgressValue cut to a long, rather than the int passed
                // to onProgressChanged.
                listener.onScrubStart(seekBar, (long) mProgressValue);
            }

            @Override
            public void onStopTrackingTouch(BCSeekBar seekBar) {
                // The canceled flag is always false, even when the gesture ended with
                // ACTION_CANCEL.
                listener.onScrubStop(seekBar, (long) mProgressValue, false);
            }
        });
    }

    @Override
    public void removeListener(OnScrubListener listener) {
        // Clears whatever listener is set, whatever argument is passed.
        setOnSeekBarChangeListener(null);
    }

    @Override
    public void setKeyTimeIncrement(long time) {

    }

    @Override
    public void setKeyCountIncrement(int count) {

    }

    @Override
    public void setPosition(long position) {
        // The position is cast to int and stored unclamped until the next draw.
        setProgress((int) position);
    }

    @Override
    public void setBufferedPosition(long bufferedPosition) {
        // Stored as mSecondProgress, which onDraw clamps to 0..100 and reads as a percentage of
        // the width.
        setSecondProgress(bufferedPosition);
    }

    @Override
    public void setDuration(long duration) {
        // The duration becomes the maximum progress, so positions and duration share the same
        // unit.
        setMax(duration);
    }

    @Override
    public void setAdGroupTimesMs(long[] adGroupTimesMs, boolean[] playedAdGroups, int adGroupCount) {

    }

    @Override
    public long getPreferredUpdateDelay() {
        // Returns 0 as the preferred update delay.
        return 0;
    }

    public boolean isIsNeedShadow() {
        return mIsNeedShadow;
    }

    public void setIsNeedShadow(boolean isNeedShadow) {
        mIsNeedShadow = isNeedShadow;
    }

    public float getMinProgress() {
        return mMinProgress;
    }

    public void setMinProgress(float minProgress) {
        mMinProgress = minProgress;
    }

    public boolean isGradientBackground() {
        return mIsGradientBackground;
    }

    public void setIsGradientBackground(boolean gradientBackground) {
        mIsGradientBackground = gradientBackground;
    }

    /**
     * Marks int values meant for mRollerStyle; it is kept only in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RollerStyle {
    }

    /**
     * Receives drag start, every progress change during a drag with fromUser true, and drag stop.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(BCSeekBar seekBar);

        void onStopTrackingTouch(BCSeekBar seekBar);
    }

    /**
     * Gives empty start and stop handlers, so a subclass only has to implement onProgressChanged.
     */
    public static abstract class OnSeekBarSimpleListener implements
            OnSeekBarChangeListener {
        public void onStartTrackingTouch(BCSeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(BCSeekBar seekBar) {

        }
    }
}
