/*
 * Shows a drawable through an image matrix built from two parts: a base matrix that fits the
 * drawable, centred, into the padded view, and a supplementary matrix that holds the user's zoom
 * and pan on top of it. A new image, a new view size or the end of construction rebuilds the base
 * and clears the user's matrix. Pinch, double tap and drag change only the supplementary matrix.
 * Every change goes through applyMatrix, which first corrects the position in checkBounds and
 * records which horizontal edges the picture touches. onScroll then reads that edge state to
 * decide whether to hand the drag back to the parent.
 */
package com.android.bc.album.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that fits its picture in the middle and lets the user zoom it (pinch, double tap)
 * and move the zoomed picture. While the picture is not zoomed, or is moved against its left or
 * right edge, a horizontal drag is left to the parent, so a pager around it can still swipe. A
 * single tap is a click.
 */
public class PhotoView extends AppCompatImageView {
    private static final String TAG = "PhotoView";

    /**
     * The user's zoom is never below the fitted size; zoomTo clamps every request between this and
     * mMaxScale.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float DEFAULT_MAX_SCALE = 3.0f;
    /**
     * Capped by mMaxScale when used, so with a maximum of 2 a double tap zooms to 2.
     */
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    /**
     * Which horizontal edges of the view the picture reaches, as set by checkBounds; BOTH also
     * covers a picture no wider than the view, and the case of no drawable.
     */
    private static final int EDGE_NONE = 0;
    private static final int EDGE_LEFT = 1;
    private static final int EDGE_RIGHT = 2;
    private static final int EDGE_BOTH = 3;

    private float mMaxScale = DEFAULT_MAX_SCALE;
    /**
     * Fits the drawable into the view; the user's zoom and move are applied on top of it.
     */
    private Matrix mBaseMatrix;
    /**
     * The user's zoom and pan, applied after mBaseMatrix; its X scale is what getScale reports. It
     * is reset whenever the base matrix is rebuilt.
     */
    private Matrix mSuppMatrix;
    /**
     * Reused on each apply: base first, then the user's matrix, handed to setImageMatrix.
     */
    private Matrix mDrawMatrix;
    /**
     * getDisplayRect returns this same object, so its value changes on the next call.
     */
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];
    private int mHorizontalEdge = EDGE_BOTH;
    /**
     * True between onScaleBegin and onScaleEnd; onScroll ignores drags meanwhile.
     */
    private boolean mIsScaling;
    /**
     * The superclass constructor can reach updateBaseMatrix (an image set from attributes) before
     * the matrices here exist; updateBaseMatrix does nothing until this is set near the end of the
     * constructor.
     */
    private boolean mIsReady;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: the matrices and detectors must exist before mIsReady lets updateBaseMatrix
     * run, and that call fits any image already set during super.
     */
    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBaseMatrix = new Matrix();
        mSuppMatrix = new Matrix();
        mDrawMatrix = new Matrix();
        // ImageView uses the image matrix only in MATRIX mode.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mGestureDetector = new GestureDetector(context, new GestureListener());
        mIsReady = true;
        updateBaseMatrix();
    }

    public void setMaximumScale(float maximumScale) {
        // Values below 1 are raised to 1; the current zoom is not changed even if it is above the
        // new maximum.
        mMaxScale = Math.max(MIN_SCALE, maximumScale);
    }

    /**
     * The user's zoom, 1 when the picture just fits.
     */
    public float getScale() {
        // Reading only the X scale is enough because every scale applied to the user's matrix uses
        // the same factor on both axes.
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Zoom works through the image matrix, so the scale type stays MATRIX.
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image is fitted again and any zoom or pan is dropped.
        updateBaseMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateBaseMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size refits the picture and drops the user's zoom.
        updateBaseMatrix();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a drawable there is nothing to zoom, so touches behave as in a plain ImageView.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        ViewParent parent = getParent();
        if (MotionEvent.ACTION_DOWN == event.getActionMasked() && parent != null) {
            // Keep the gesture until it turns out to be a swipe the picture can't take.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        // Both detectors see every event. Returning true keeps the rest of the gesture coming to
        // this view.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Fits the picture into the view size minus padding. Example: a 1080x1920 content area and a
     * 4000x3000 drawable give a scale of 1080/4000 = 0.27, so the picture is 1080x810, moved down
     * by (1920-810)/2 = 555.
     */
    private void updateBaseMatrix() {
        if (!mIsReady) {
            return;
        }
        Drawable drawable = getDrawable();
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Both matrices are cleared even when no fit is possible (no drawable, or no size yet),
        // which leaves the image untransformed.
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        if (drawable != null && viewWidth > 0 && viewHeight > 0) {
            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();
            // Colour drawables (placeholders) have no size of their own and fill the view.
            RectF src = new RectF(0, 0, drawableWidth > 0 ? drawableWidth : viewWidth,
                    drawableHeight > 0 ? drawableHeight : viewHeight);
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        // Applies the new base with a cleared user matrix, so the edge state is also refreshed.
        applyMatrix();
    }

    /**
     * checkBounds comes first because it adds its correction to mSuppMatrix, which is then
     * composed into the drawn matrix.
     */
    private void applyMatrix() {
        checkBounds();
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        // The drawable's bounds are mapped through base and user matrices together, giving where
        // the picture lands on screen.
        Matrix matrix = new Matrix(mBaseMatrix);
        matrix.postConcat(mSuppMatrix);
        float width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        float height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        mDisplayRect.set(0, 0, width, height);
        matrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /**
     * Centres a picture smaller than the view and keeps a larger one covering it.
     */
    private void checkBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            mHorizontalEdge = EDGE_BOTH;
            return;
        }
        // Example: at zoom 2 the 1080-wide area shows a 2160-wide picture. With left at 100 it is
        // shifted by -100 and marked LEFT. With left at -500 and right at 1660 it covers both
        // sides and is marked NONE.
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float deltaX = 0;
        float deltaY = 0;
        // Vertically, a picture no taller than the view is centred; a taller one is pulled back so
        // that no gap shows at its top or bottom.
        if (rect.height() <= viewHeight) {
            deltaY = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        // Horizontally the same rules apply, and the branch taken also records the edge state.
        if (rect.width() <= viewWidth) {
            deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            mHorizontalEdge = EDGE_BOTH;
        } else if (rect.left >= 0) {
            deltaX = -rect.left;
            mHorizontalEdge = EDGE_LEFT;
        } else if (rect.right <= viewWidth) {
            deltaX = viewWidth - rect.right;
            mHorizontalEdge = EDGE_RIGHT;
        } else {
            mHorizontalEdge = EDGE_NONE;
        }
        // The correction is posted onto the user's matrix, so it lasts into later gestures.
        mSuppMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Turns an absolute zoom into a factor relative to the current one. Example: current 1.5,
     * requested 4, maximum 3, so the target is 3 and the factor is 2, scaled about the focus
     * point. applyMatrix then re-centres the result or keeps it covering the view.
     */
    private void zoomTo(float scale, float focusX, float focusY) {
        float target = Math.max(MIN_SCALE, Math.min(mMaxScale, scale));
        float factor = target / getScale();
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mIsScaling = true;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            // A degenerate pinch can report such a factor; it is skipped rather than poisoning the
            // matrix.
            if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                return false;
            }
            zoomTo(getScale() * factor, detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mIsScaling = false;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Without true here, the GestureDetector reports no scroll or tap for the gesture.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mIsScaling) {
                return true;
            }
            // distanceX and distanceY are the previous minus the current position, so negating
            // them moves the picture with the finger.
            mSuppMatrix.postTranslate(-distanceX, -distanceY);
            applyMatrix();
            // At an edge, a drag further past it belongs to the pager.
            boolean toParent = EDGE_BOTH == mHorizontalEdge
                    || (EDGE_LEFT == mHorizontalEdge && distanceX < 0)
                    || (EDGE_RIGHT == mHorizontalEdge && distanceX > 0);
            ViewParent parent = getParent();
            // Only a mostly horizontal drag is released. Example: at the LEFT edge with distanceX
            // -12 and distanceY 3, the parent may intercept from the next move. The next
            // ACTION_DOWN claims the gesture again.
            if (toParent && parent != null && Math.abs(distanceX) > Math.abs(distanceY)) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Confirmed only once no second tap follows, so a double tap never also clicks.
            performClick();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Toggles the zoom. Below the target (0.01 absorbs float drift) it zooms in, otherwise
            // it returns to 1. With the maximum at 3, a scale of 1 goes to 2.5 and 2.5 goes back
            // to 1.
            float target = getScale() < Math.min(DOUBLE_TAP_SCALE, mMaxScale) - 0.01f
                    ? Math.min(DOUBLE_TAP_SCALE, mMaxScale) : MIN_SCALE;
            // Zooms about the tapped point, so that part of the picture stays under the finger.
            zoomTo(target, e.getX(), e.getY());
            return true;
        }
    }
}
