/*
 * Holds all metas under one RootMeta, whose getContentOffsetX reports mContentOffsetX, the
 * horizontal scroll that selects the shown page. Every change ends in requestRender, which
 * invalidates the view for onDraw and, while the surface is valid, paints the same picture on the
 * surface canvas; lockContent and unlockContent fold nested changes into one render. A touch is
 * bound at ACTION_DOWN to the meta under the finger. A ScaleGestureDetector and a GestureDetector
 * then decide whether that meta is pinched, tapped or dragged, whether the pages scroll, or
 * whether a swipe down is reported. On ACTION_UP the offset snaps to a page, animated if the user
 * was paging.
 */
package com.android.bc.bcsurface;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

/**
 * The player surface. It holds a tree of metas (cells, exception pages) laid out on pages side by
 * side, shows one page at a time, and lets the user swipe between pages, pinch a cell, or swipe
 * down. The metas are drawn with a canvas, on the view and, once it exists, on the surface.
 */
public class BCGLPlayer extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "BCGLPlayer";

    private static final long PAGE_ANIMATION_DURATION = 200;

    public interface OnPageChangeListener {
        void onPageSelected(int nowIndex);

        /**
         * The user started to drag the pages.
         */
        void onPageScroll();

        /**
         * The user swiped down on the player.
         */
        void onPageScrollDown();
    }

    public interface OnSizeChangeListener {
        void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight);
    }

    /**
     * Root of the meta tree; onSizeChanged sets its frame to the player's full size, and both draw
     * paths draw only this meta.
     */
    private final RootMeta mRootMeta = new RootMeta();

    private OnPageChangeListener mOnPageChangeListener;
    private OnSizeChangeListener mOnSizeChangeListener;

    private boolean mIsScrollable = true;
    /**
     * Never below 1: it starts at 1 and setScrollPageCount clamps it.
     */
    private int mPageCount = 1;
    /**
     * Kept in 0..mPageCount - 1 by setCurrentPage and finishPaging.
     */
    private int mCurrentPage = 0;
    /**
     * Scroll in pixels. At rest it equals mCurrentPage * width (page 2 at width 400 gives 800);
     * while paging it stays within 0..(mPageCount - 1) * width.
     */
    private float mContentOffsetX = 0;
    /**
     * Set by finishPaging. Only setCurrentPage or ACTION_DOWN cancel and clear it; it is not
     * cleared when the animation ends on its own.
     */
    private ValueAnimator mPageAnimator;

    /**
     * Depth of nested lockContent calls; a render asked for while it is above zero only sets
     * mIsRenderPending.
     */
    private int mLockCount = 0;
    private boolean mIsRenderPending = false;
    /**
     * True from surfaceCreated or surfaceChanged until surfaceDestroyed; renderToSurface does
     * nothing while it is false.
     */
    private boolean mIsSurfaceValid = false;

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * The meta found at ACTION_DOWN; taps, drags, pinches and the touch up of that gesture all go
     * to it, even after the finger has left it.
     */
    private GLSurfaceMeta mTouchMeta;
    private boolean mIsPinching = false;
    private boolean mIsPinchAccepted = false;
    /**
     * Set once a horizontal drag claims the gesture; the meta gets no more drags until the next
     * ACTION_DOWN.
     */
    private boolean mIsPaging = false;
    /**
     * Set once the touched meta accepts a drag; after that, onScroll cannot start paging in the
     * same gesture.
     */
    private boolean mIsDraggingMeta = false;
    private boolean mIsScrollDownReported = false;
    private float mDownX;
    private float mDownY;
    /**
     * Last fling velocity, reset at ACTION_DOWN and read by finishPaging.
     */
    private float mFlingVelocityX = 0;
    private int mTouchSlop;
    /**
     * Four times the system minimum, so only a fast flick turns the page when the drag has not
     * passed halfway.
     */
    private int mMinFlingVelocity;

    public BCGLPlayer(Context context) {
        super(context);
        init(context);
    }

    public BCGLPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // SurfaceView skips onDraw by default; without this line the view's own draw path would
        // never run.
        setWillNotDraw(false);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
        mRootMeta.attachToPlayer(this);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        mGestureDetector = new GestureDetector(context, new GestureListener());
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /* 【Metas】 */

    public void addSubMeta(GLSurfaceMeta meta) {
        mRootMeta.addSubMeta(meta);
    }

    public void addCell(BCGLPlayerCell cell) {
        mRootMeta.addSubMeta(cell);
    }

    public void addMeta(GLSurfaceMeta meta) {
        mRootMeta.addSubMeta(meta);
    }

    public void removeAllSubMetas() {
        mRootMeta.removeAllSubMetas();
    }

    public void setCellFrame(BCGLPlayerCell cell, Frame frame) {
        if (cell == null) {
            return;
        }
        cell.setFrame(frame);
    }

    public void setMetaFrame(GLSurfaceMeta meta, Frame frame) {
        if (meta == null) {
            return;
        }
        meta.setFrame(frame);
    }

    /**
     * The player's own rectangle, (0, 0, width, height).
     */
    public Frame getBounds() {
        return new Frame(0, 0, getWidth(), getHeight());
    }

    /* 【Pages】 */

    public void setScrollable(boolean scrollable) {
        mIsScrollable = scrollable;
    }

    public boolean isScrollable() {
        return mIsScrollable;
    }

    public void setScrollPageCount(int pageCount) {
        // A count of 0 or less gives one page.
        mPageCount = Math.max(1, pageCount);
        // Moves back onto the last page without telling the listener: page 3 with a new count of 2
        // moves to page 1.
        if (mCurrentPage >= mPageCount) {
            setCurrentPage(mPageCount - 1);
        }
    }

    public int getScrollPageCount() {
        return mPageCount;
    }

    /**
     * Shows the page at once, without telling the page listener.
     */
    public void setCurrentPage(int pageIndex) {
        // Clamps into range: with 3 pages, 5 gives 2 and -1 gives 0.
        int page = Math.max(0, Math.min(mPageCount - 1, pageIndex));
        // A running snap animation would otherwise overwrite the offset on its next frame.
        if (mPageAnimator != null) {
            mPageAnimator.cancel();
            mPageAnimator = null;
        }
        mCurrentPage = page;
        // Before layout the width is 0, so the offset is 0; onSizeChanged recomputes it from
        // mCurrentPage.
        setContentOffsetX(page * (float) getWidth());
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    private void setContentOffsetX(float offsetX) {
        mContentOffsetX = offsetX;
        requestRender();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        mOnSizeChangeListener = listener;
    }

    /* 【Render】 */

    /**
     * Changes made until unlockContent are drawn once, at the unlock.
     */
    public void lockContent() {
        mLockCount++;
    }

    public void unlockContent() {
        if (mLockCount > 0) {
            mLockCount--;
        }
        // Only the outermost unlock renders, and only if a render was asked for while locked.
        if (mLockCount == 0 && mIsRenderPending) {
            requestRender();
        }
    }

    /**
     * Draws again after the delay; a later call replaces the pending one, so metas that change
     * with time (a recording's clock) can ask on every draw.
     */
    public void requestRenderDelayed(long delayMillis) {
        // Removing first keeps at most one delayed render queued.
        removeCallbacks(mDelayedRenderRunnable);
        postDelayed(mDelayedRenderRunnable, delayMillis);
    }

    private final Runnable mDelayedRenderRunnable = this::requestRender;

    public void requestRender() {
        if (mLockCount > 0) {
            mIsRenderPending = true;
            return;
        }
        mIsRenderPending = false;
        // Off the main thread both draws are posted to the main thread; on it the view is
        // invalidated and the surface drawn at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            postInvalidate();
            post(this::renderToSurface);
            return;
        }
        invalidate();
        renderToSurface();
    }

    private void renderToSurface() {
        if (!mIsSurfaceValid) {
            return;
        }
        SurfaceHolder holder = getHolder();
        Canvas canvas = null;
        try {
            // lockCanvas can return null, so the canvas is unlocked only when one was obtained.
            canvas = holder.lockCanvas();
            if (canvas != null) {
                // The black fill clears the previous frame before the metas are drawn.
                canvas.drawColor(Color.BLACK);
                mRootMeta.draw(canvas);
            }
        } catch (RuntimeException e) {
            // Drawing errors are logged, not thrown; the finally block still posts the canvas.
            Log.e(TAG, "(renderToSurface) --- " + e);
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Same black fill and root draw as renderToSurface, so both paths show one picture.
        canvas.drawColor(Color.BLACK);
        mRootMeta.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The lock turns any renders asked for while the root frame changes into one.
        lockContent();
        mRootMeta.setFrame(0, 0, w, h);
        // Keeps the current page in view at the new width: page 1 moves from offset 400 to 800
        // when the width grows from 400 to 800.
        mContentOffsetX = mCurrentPage * (float) w;
        unlockContent();
        // Renders once more even if nothing was pending, since the offset was set directly rather
        // than through setContentOffsetX.
        requestRender();
        if (mOnSizeChangeListener != null) {
            mOnSizeChangeListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /* 【SurfaceHolder.Callback】 */

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mIsSurfaceValid = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mIsSurfaceValid = true;
        renderToSurface();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mIsSurfaceValid = false;
    }

    /* 【Touch】 */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A new gesture: the per-gesture flags are reset and the target meta is chosen before the
        // detectors see the event.
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
            mIsPaging = false;
            mIsDraggingMeta = false;
            mIsScrollDownReported = false;
            mFlingVelocityX = 0;
            mTouchMeta = mRootMeta.findMetaAt(event.getX(), event.getY());
            // Touching during a snap animation stops the pages where they are; ACTION_UP puts the
            // offset back on a page.
            if (mPageAnimator != null) {
                mPageAnimator.cancel();
                mPageAnimator = null;
            }
            if (mTouchMeta != null) {
                Frame frame = mTouchMeta.getFrameInRoot();
                // Metas receive local coordinates: the event position minus the meta's frame
                // origin in the root.
                mTouchMeta.onTouchDown(event, event.getX() - frame.origin.x, event.getY() - frame.origin.y);
            }
        }

        // The scale detector sees every event. The gesture detector is skipped while pinching, so
        // a pinch gives no scroll, tap or fling.
        mScaleGestureDetector.onTouchEvent(event);
        if (!mIsPinching) {
            mGestureDetector.onTouchEvent(event);
        }

        // This runs after the gesture detector, so onFling has already stored the velocity that
        // finishPaging reads.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mIsPaging) {
                finishPaging();
            } else if (mContentOffsetX != mCurrentPage * (float) getWidth()) {
                // Not paging but off the page grid, as after an animation cancelled by this touch:
                // jump back to the current page without animation.
                setCurrentPage(mCurrentPage);
            }
            if (mTouchMeta != null) {
                Frame frame = mTouchMeta.getFrameInRoot();
                mTouchMeta.onTouchUp(event, event.getX() - frame.origin.x, event.getY() - frame.origin.y);
            }
            mIsPaging = false;
            mIsDraggingMeta = false;
        }
        return true;
    }

    private void finishPaging() {
        float width = getWidth();
        // With no width no page can be computed, so the offset is left as it is.
        if (width <= 0) {
            return;
        }
        // Nearest page by position: at width 400, offset 620 is 1.55 pages and rounds to page 2.
        int target = Math.round(mContentOffsetX / width);
        // A fast fling overrides the position. A negative velocity (finger moving left) goes to
        // the next page: page 0 with offset 100 and velocity -5000 goes to page 1.
        if (Math.abs(mFlingVelocityX) > mMinFlingVelocity) {
            target = mFlingVelocityX < 0 ? mCurrentPage + 1 : mCurrentPage - 1;
        }
        // Clamped, so a fling past the first or last page stays on it.
        target = Math.max(0, Math.min(mPageCount - 1, target));
        final int oldPage = mCurrentPage;
        final int newPage = target;
        // Set before the animation, so getCurrentPage reports the target while the pages are still
        // moving.
        mCurrentPage = newPage;

        mPageAnimator = ValueAnimator.ofFloat(mContentOffsetX, newPage * width);
        mPageAnimator.setDuration(PAGE_ANIMATION_DURATION);
        mPageAnimator.setInterpolator(new DecelerateInterpolator());
        mPageAnimator.addUpdateListener(animation -> setContentOffsetX((float) animation.getAnimatedValue()));
        mPageAnimator.start();

        // The listener is told only when the page changed, after the animation has started.
        if (oldPage != newPage && mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(newPage);
        }
    }

    private GLSurfaceMeta getTouchMetaLocal(MotionEvent e, float[] local) {
        GLSurfaceMeta meta = mTouchMeta;
        if (meta == null) {
            return null;
        }
        Frame frame = meta.getFrameInRoot();
        local[0] = e.getX() - frame.origin.x;
        local[1] = e.getY() - frame.origin.y;
        return meta;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private final float[] mLocal = new float[2];

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * Fires only when no second tap follows, so a double tap does not also give a single tap.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            GLSurfaceMeta meta = getTouchMetaLocal(e, mLocal);
            if (meta != null) {
                meta.onSingleTap(e, mLocal[0], mLocal[1]);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            GLSurfaceMeta meta = getTouchMetaLocal(e, mLocal);
            if (meta != null) {
                meta.onDoubleTap(e, mLocal[0], mLocal[1]);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mIsPinching) {
                return false;
            }
            // distanceX and distanceY are the previous position minus the current one, so they are
            // negated into finger motion. The touched meta may take the drag before any paging
            // starts.
            if (!mIsPaging && mTouchMeta != null && mTouchMeta.onDrag(-distanceX, -distanceY)) {
                mIsDraggingMeta = true;
                return true;
            }
            if (mIsDraggingMeta) {
                return true;
            }
            float totalX = e2.getX() - mDownX;
            float totalY = e2.getY() - mDownY;
            // Paging starts only on a scrollable player with several pages, after the finger has
            // moved past the touch slop and more sideways than vertically.
            if (!mIsPaging && mIsScrollable && mPageCount > 1
                    && Math.abs(totalX) > mTouchSlop && Math.abs(totalX) > Math.abs(totalY)) {
                mIsPaging = true;
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageScroll();
                }
            }
            if (mIsPaging) {
                float maxOffset = (mPageCount - 1) * (float) getWidth();
                // Moving the finger 30 px left gives distanceX 30, which adds 30 to the offset and
                // brings in the next page; the offset is clamped to the first and last pages.
                setContentOffsetX(Math.max(0, Math.min(maxOffset, mContentOffsetX + distanceX)));
                return true;
            }
            // A swipe down, mostly vertical and longer than a quarter of the player's height.
            if (!mIsScrollDownReported && totalY > Math.max(mTouchSlop * 4, getHeight() / 4f)
                    && totalY > Math.abs(totalX) * 2) {
                // With a height of 800 and a slop of 16, the swipe must go max(64, 200) = 200 px
                // down and at least twice as far down as sideways.
                mIsScrollDownReported = true;
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageScrollDown();
                }
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            mFlingVelocityX = velocityX;
            return mIsPaging;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mIsPinching = true;
            GLSurfaceMeta meta = mTouchMeta;
            // Acceptance is decided once, when the pinch begins; a refused pinch still sets
            // mIsPinching, so taps and scrolls stay off.
            mIsPinchAccepted = meta != null && meta.onPinchBegin();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            GLSurfaceMeta meta = mTouchMeta;
            if (meta == null || !mIsPinchAccepted) {
                return true;
            }
            Frame frame = meta.getFrameInRoot();
            // getScaleFactor is the change since the previous scale event, not since the pinch
            // began; the focus point is made local to the meta.
            meta.onPinch(detector.getScaleFactor(), detector.getFocusX() - frame.origin.x,
                    detector.getFocusY() - frame.origin.y);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            GLSurfaceMeta meta = mTouchMeta;
            if (meta != null && mIsPinchAccepted) {
                meta.onPinchEnd();
            }
            mIsPinching = false;
            mIsPinchAccepted = false;
        }
    }

    /**
     * The meta that holds all others; its sub metas are shifted left by the page offset.
     */
    private class RootMeta extends GLSurfaceMeta {
        @Override
        protected float getContentOffsetX() {
            return mContentOffsetX;
        }
    }
}
