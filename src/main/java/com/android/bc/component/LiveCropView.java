/*
 * Lets the user place a crop rectangle over a background image fitted into a centred 16:9 area, by
 * dragging, pinching or tapping. onSizeChanged computes that area (mBounds) and a default crop,
 * and setCropInfo maps an external crop in source units into it. Touch events flow from the
 * OnTouchListener through a GestureDetector into CropGesture, which moves or resizes mCropRect,
 * clamps it with resetCropRect and redraws. During a drag or pinch the delegate gets throttled
 * cropInfoChanging calls, and on release or tap it gets cropInfoDidChanged, both relative to
 * mBounds in view pixels.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.android.bc.R;

public class LiveCropView extends View {
    private static final String TAG = "liveCropView";
    /**
     * 截图的手势区域与截图区域的最小差距
     */
    public int MARGIN_BOUNDS = 40;
    /**
     * 截图范围
     */
    private Rect mBounds;
    /**
     * 截图区域
     */
    private Rect mCropRect;
    /**
     * 背景Bitmap
     */
    private Bitmap mBackgroundBitmap;
    /**
     * 背景Bitmap的画笔
     */
    private Paint mBitmapPaint;
    /**
     * 背景Bitmap的Rect
     */
    private Rect mBitmapRect;
    /**
     * 截图范围边框的画笔
     */
    private Paint mBoundsPaint;
    /**
     * 截图区域边框的画笔
     */
    private Paint mCropPaint;
    /**
     * 截图遮罩区域的画笔
     */
    private Paint mCoverPaint;
    /**
     * 截图区域上方的遮罩区域
     */
    Rect mCoverRectTop;
    /**
     * 截图区域左边的遮罩区域
     */
    Rect mCoverRectLeft;
    /**
     * 截图区域右边的遮罩区域
     */
    Rect mCoverRectRight;
    /**
     * 截图区域下方的遮罩区域
     */
    Rect mCoverRectBottom;
    /**
     * 截图最小宽高
     */
    private Point mMinCropSize;
    /**
     * 截图手势监听器，用于更新截图区域的范围
     */
    private CropGesture mCropGesture;
    /**
     * 手势检测器，用于规范手势的使用
     */
    private GestureDetector mGestureDetector;
    /**
     * Receives crop updates and decides whether pinching may resize the crop; while it is null,
     * pinches are ignored and no callbacks are made.
     */
    private ICropViewDelegate mDelegate;
    /**
     * 上一次截图区域信息，用于差量更改信息（减少ICropViewDelegate.cropInfoChanging回调次数）
     */
    private Rect mLastCropRect;
    /**
     * 判断滑动是否足够了，用于差量更改判断
     */
    private int mTouchSlop;

    public LiveCropView(Context context) {
        this(context, null);
    }

    public LiveCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor init is skipped, leaving every paint and rect null; onSizeChanged
        // returns early there as well.
        if (isInEditMode()) {
            return;
        }

        init();
    }

    private void init() {

        mCropGesture = new CropGesture();
        mGestureDetector = new GestureDetector(getContext(), mCropGesture);
        this.setOnTouchListener(new OnTouchListener() {
            // The last down event the detector did not handle, used as the start event for moves
            // it also did not handle.
            MotionEvent mDownEvent;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener has no onUp callback, so release is forwarded by hand, also after
                // a fling the detector handled. Events the detector does not handle arrive in the
                // branch below. Returning true keeps the whole event stream coming to this view.
                boolean handled = mGestureDetector.onTouchEvent(event);
                // A handled release that onSingleTapUp has not already reported goes to onUp here,
                // so drags and flings end with one cropInfoDidChanged call.
                if (event.getAction() == MotionEvent.ACTION_UP && handled && !mCropGesture.mTapHandledUp) {
                    mDownEvent = null;
                    mCropGesture.onUp(event);
                }
                // Cleared on every event, so a tap suppresses the check above only for its own up
                // event.
                mCropGesture.mTapHandledUp = false;
                if (!handled) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mDownEvent = event;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        mDownEvent = null;
                        mCropGesture.onUp(event);
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // Without a stored down event the move itself serves as the start; the
                        // zero distances do not matter because onScroll works from absolute
                        // positions.
                        MotionEvent motionEvent = (mDownEvent == null) ? event : mDownEvent;
                        mCropGesture.onScroll(motionEvent, event, 0, 0);
                    }
                }
                return true;
            }
        });

        mBoundsPaint = new Paint();
        mBoundsPaint.setStyle(Paint.Style.STROKE);
        mBoundsPaint.setColor(Color.BLACK);
        mBoundsPaint.setStrokeWidth(3f);
        mBoundsPaint.setAlpha(128);

        mBitmapPaint = new Paint();

        mCropPaint = new Paint();
        mCropPaint.setStyle(Paint.Style.STROKE);
        mCropPaint.setColor(getResources().getColor(R.color.blue_line));
        mCropPaint.setStrokeWidth(3f);

        mCoverPaint = new Paint();
        mCoverPaint.setStyle(Paint.Style.FILL);
        mCoverPaint.setColor(Color.BLACK);
        mCoverPaint.setAlpha(64);

        Context context = getContext();
        if (context == null) {
            return;
        }
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mBitmapRect = new Rect();
        mCoverRectTop = new Rect();
        mCoverRectLeft = new Rect();
        mCoverRectRight = new Rect();
        mCoverRectBottom = new Rect();
        mBounds = new Rect();
        mCropRect = new Rect();
        mLastCropRect = new Rect();
        mMinCropSize = new Point();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (isInEditMode()) {
            return;
        }

        // The margin is forced to zero, so the 16:9 area touches the view's edges on its limiting
        // side.
        MARGIN_BOUNDS = 0;
        int l, t, r, b;
        // A view taller than 16:9 fits the area to the full width and centres it vertically;
        // otherwise it fits the full height and centres horizontally. For 1080x1920, h2 = 607, t =
        // 656, b = 1263; for 1920x1000, w2 = 1777, l = 71, r = 1848.
        if (h * 16 > w * 9) {
            l = MARGIN_BOUNDS;
            r = w - MARGIN_BOUNDS;
            int h2 = (r - l) * 9 / 16;
            t = (h - h2) / 2;
            b = t + h2;
        } else {
            t = MARGIN_BOUNDS;
            b = h - MARGIN_BOUNDS;
            int w2 = (b - t) * 16 / 9;
            l = (w - w2) / 2;
            r = l + w2;
        }
        // Bounds and crop are rebuilt only when no crop exists yet or the bounds for the new
        // size differ from the old ones. Otherwise the current crop is kept.
        if (mCropRect.width() == 0 || l != mBounds.left || t != mBounds.top || r != mBounds.right || b != mBounds.bottom) {
            mBounds.set(l, t, r, b);
            // The default crop is a 320x180 box at the area's top-left corner, in view pixels.
            mCropRect.set(l, t, l + 320, t + 180);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setBackgroundBitmap supplies an image.
        if (mBackgroundBitmap == null || mBounds == null || mBitmapRect == null) {
            return;
        }

        // 显示背景图
        canvas.drawBitmap(mBackgroundBitmap, mBitmapRect, mBounds, mBitmapPaint);

        // 显示截图边框
        canvas.drawRect(mBounds, mBoundsPaint);

        // 显示截图区域框
        canvas.drawRect(mCropRect, mCropPaint);

        // 显示截图区域的遮罩
        mCoverRectTop.set(mBounds.left, mBounds.top, mBounds.right, mCropRect.top);
        // The four covers tile the area outside the crop: top and bottom span the full width, left
        // and right only the crop's rows, so no pixel is dimmed twice.
        mCoverRectLeft.set(mBounds.left, mCropRect.top, mCropRect.left, mCropRect.bottom);
        mCoverRectRight.set(mCropRect.right, mCropRect.top, mBounds.right, mCropRect.bottom);
        mCoverRectBottom.set(mBounds.left, mCropRect.bottom, mBounds.right, mBounds.bottom);

        canvas.drawRect(mCoverRectTop, mCoverPaint);
        canvas.drawRect(mCoverRectLeft, mCoverPaint);
        canvas.drawRect(mCoverRectRight, mCoverPaint);
        canvas.drawRect(mCoverRectBottom, mCoverPaint);
    }

    /**
     * Maps a crop given in source units (total size totalWidth by totalHeight) into view pixels
     * inside mBounds, and scales width2 and height2 the same way into the minimum pinch size. With
     * a 1080 px wide area and totalWidth 2560, fx = 0.421875, so cropLeft 640 lands 270 px right
     * of mBounds.left. It relies on onSizeChanged having set mBounds, and it requests no redraw.
     */
    public void setCropInfo(int totalWidth, int totalHeight, int cropLeft, int cropTop, int cropWidth, int cropHeight, int width2, int height2) {
        float fx = mBounds.width() / (float) totalWidth;
        float fy = mBounds.height() / (float) totalHeight;
        mCropRect.left = mBounds.left + (int) (cropLeft * fx);
        mCropRect.top = mBounds.top + (int) (cropTop * fy);
        mCropRect.right = mCropRect.left + (int) (cropWidth * fx);
        mCropRect.bottom = mCropRect.top + (int) (cropHeight * fy);
        mMinCropSize.x = (int) (width2 * fx);
        mMinCropSize.y = (int) (height2 * fy);
    }

    public void setDelegate(ICropViewDelegate delegate) {
        mDelegate = delegate;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        // A null bitmap is ignored and the previous one stays; the source rect spans the whole
        // bitmap, so onDraw scales all of it into mBounds.
        if (bitmap == null) {
            return;
        }
        mBackgroundBitmap = bitmap;
        mBitmapRect.set(0, 0, mBackgroundBitmap.getWidth(), mBackgroundBitmap.getHeight());
        invalidate();
    }

    private class CropGesture extends GestureDetector.SimpleOnGestureListener {
        /**
         * 最小的触发手势的两点间距
         */
        private static final int MIX_CONTROL_DISTANCE = 20;

        private final boolean mShowGestureLog = false;

        /**
         * Whether the current gesture began inside mBounds; set in onDown, and onScroll ignores
         * gestures that began outside.
         */
        private Boolean mIsTouchInside;
        /**
         * Set when onSingleTapUp has already reported the release of the current gesture.
         */
        private boolean mTapHandledUp = false;
        /**
         * Touch-down point and crop at touch-down; drags and pinches are computed from these, not
         * from the previous move.
         */
        private Point mTouchDownPoint = new Point();
        private Rect mTouchDownRect = new Rect();
        private int mPointerCount = 0;
        /**
         * Finger distance when the pinch first passed the threshold; -1 means it has not been
         * captured yet.
         */
        private float mStartDistance = -1;

        @Override
        public boolean onContextClick(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            mPointerCount = 0;
            mStartDistance = -1;
            int x = (int) e.getX();
            int y = (int) e.getY();
            mIsTouchInside = mBounds.contains(x, y);
            // A touch that starts inside the area stops the parent from intercepting, so a
            // scrolling parent does not take over drags inside it.
            getParent().requestDisallowInterceptTouchEvent(mIsTouchInside);
            if (!mIsTouchInside) {
                return true;
            }
            mTouchDownPoint.set(x, y);
            mTouchDownRect.set(mCropRect);
            mLastCropRect.set(mCropRect);
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            //避免点击到截图区域
            Rect hintRect = new Rect(mCropRect.left - 100, mCropRect.top - 100, mCropRect.right + 100, mCropRect.bottom + 100);
            // A tap more than 100 px from the crop moves the crop's centre to the tap point; taps
            // on or near the crop leave it in place. With a crop at 0,0,320,180, a tap at
            // (600,400) gives 440,310,760,490, which resetCropRect then pulls back inside mBounds
            // if needed.
            if (!hintRect.contains(x, y)) {
                mCropRect.offsetTo(x - mCropRect.width() / 2, y - mCropRect.height() / 2);
            }
            resetCropRect();
            // Marks the release as reported, so the touch listener does not call onUp for this
            // same up event.
            mTapHandledUp = true;
            if (mDelegate != null) {
                mDelegate.cropInfoDidChanged(mBounds.width(), mBounds.height(), mCropRect.left - mBounds.left, mCropRect.top - mBounds.top, mCropRect.width(), mCropRect.height());
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
            if (mPointerCount < currentEvent.getPointerCount()) {
                mPointerCount = currentEvent.getPointerCount();
            }
            // Moves with fewer fingers than the gesture's peak, such as after one finger of a
            // pinch lifts, are skipped so the crop does not jump into a drag.
            if (currentEvent.getPointerCount() != mPointerCount) {
                return true;
            }
            int x = (int) currentEvent.getX();
            int y = (int) currentEvent.getY();
            if (!mIsTouchInside) {
                return true;
            }
            boolean canChangeCropSize = false;
            if (mDelegate != null) {
                canChangeCropSize = mDelegate.canChangeCropSize();
            }
            if (currentEvent.getPointerCount() > 1 && canChangeCropSize) {
                float distacnce = (float) Math.sqrt((currentEvent.getX(0) - currentEvent.getX(1)) * (currentEvent.getX(0) - currentEvent.getX(1))
                        + (currentEvent.getY(0) - currentEvent.getY(1)) * (currentEvent.getY(0) - currentEvent.getY(1)));
                if (distacnce > MIX_CONTROL_DISTANCE) {
                    if (-1 == mStartDistance) {
                        mStartDistance = distacnce;
                    }
                    float scale = distacnce / mStartDistance;
                    // The crop is rebuilt from the touch-down rect on each move, so the size
                    // follows the total change in finger distance instead of accumulating steps.
                    mCropRect.set(mTouchDownRect);

                    //通过算出两点实际距离来进行缩放
                    int scalePxX = (int) (mStartDistance - distacnce);
                    // Positive insets shrink each side by that many pixels and negative ones grow
                    // it; the vertical step keeps the aspect of mMinCropSize, which setCropInfo
                    // fills.
                    int scalePxY = (int) ((mStartDistance - distacnce) * mMinCropSize.y / mMinCropSize.x);

                    // A pinch that would shrink the crop below the minimum sets it to exactly the
                    // minimum. With a 320x180 rect, minimum 160x90, start 200 and current 100,
                    // insets 100 and 56 would leave width 120, so they become 80 and 45, giving
                    // 160x90.
                    if (mCropRect.width() - 2 * scalePxX < mMinCropSize.x || mCropRect.height() - 2 * scalePxY <= mMinCropSize.y) {
                        scalePxX = (mCropRect.width() - mMinCropSize.x) / 2;
                        scalePxY = (mCropRect.height() - mMinCropSize.y) / 2;
                    }

                    mCropRect.inset(scalePxX, scalePxY);
                }
            } else if (1 == currentEvent.getPointerCount()) {
                // A drag keeps the touch-down offset: down at (100,100) with left 50, a move to
                // (130,90) gives left 80 and a top 10 px higher.
                mCropRect.offsetTo(mTouchDownRect.left + (x - mTouchDownPoint.x), mTouchDownRect.top + (y - mTouchDownPoint.y));
            }

            // 限制截图区域不能超出显示区域
            resetCropRect();

            // 差量更改
            if (Math.abs(mLastCropRect.left - mCropRect.left) > mTouchSlop || Math.abs(mLastCropRect.top - mCropRect.top) > mTouchSlop) {
                // The delegate is told only after left or top has moved more than the touch slop
                // from the last reported position; a change in size alone is not checked.
                mLastCropRect.set(mCropRect);
                if (mDelegate != null) {
                    mDelegate.cropInfoChanging(mBounds.width(), mBounds.height(), mCropRect.left - mBounds.left, mCropRect.top - mBounds.top, mCropRect.width(), mCropRect.height());
                }
            }

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        /**
         * Final report of a gesture; it is not a detector callback but is called by the touch
         * listener on release.
         */
        public boolean onUp(MotionEvent event) {
            resetCropRect();
            if (mDelegate != null) {
                mDelegate.cropInfoDidChanged(mBounds.width(), mBounds.height(), mCropRect.left - mBounds.left, mCropRect.top - mBounds.top, mCropRect.width(), mCropRect.height());
            }
            return true;
        }

        private void resetCropRect() {
            // The size is first capped to the area, then the rect is shifted back inside on each
            // side. In an area 1080 px wide, a 320 px crop at left -30 becomes 0..320, and a crop
            // wider than the area is cut to the area's width.
            int w = Math.min(mCropRect.width(), mBounds.width());
            int h = Math.min(mCropRect.height(), mBounds.height());
            if (mCropRect.left < mBounds.left) {
                mCropRect.left = mBounds.left;
                mCropRect.right = mCropRect.left + w;
            }
            if (mCropRect.right > mBounds.right) {
                mCropRect.right = mBounds.right;
                mCropRect.left = mCropRect.right - w;
            }
            if (mCropRect.top < mBounds.top) {
                mCropRect.top = mBounds.top;
                mCropRect.bottom = mCropRect.top + h;
            }
            if (mCropRect.bottom > mBounds.bottom) {
                mCropRect.bottom = mBounds.bottom;
                mCropRect.top = mCropRect.bottom - h;
            }
            invalidate();
        }

    }

    /**
     * Coordinates passed to the callbacks are relative to the top-left of mBounds in view pixels,
     * with the area's current size as the total width and height.
     */
    public interface ICropViewDelegate {
        boolean canChangeCropSize();

        void cropInfoChanging(int totalWidth, int totalHeight, int cropLeft, int cropTop, int cropWidth, int cropHeight);

        void cropInfoDidChanged(int totalWidth, int totalHeight, int cropLeft, int cropTop, int cropWidth, int cropHeight);
    }
}
