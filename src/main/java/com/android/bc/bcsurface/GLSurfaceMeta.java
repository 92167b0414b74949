package com.android.bc.bcsurface;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.android.bc.global.GlobalApplication;
import com.android.bc.util.RecycleBin;

import java.util.ArrayList;
import java.util.List;

/**
 * Base element of the player surface. Frames are in pixels of the super meta; the root meta
 * belongs to a BCGLPlayer, which draws the tree on its canvas and feeds it the touches.
 */
public class GLSurfaceMeta implements IGLSurfaceMeta, IDelegate, RecycleBin.IRecyclable {
    private static final String TAG = "GLSurfaceMeta";

    /**
     * With these bits set, the meta's width (height) follows the change of its super meta's width
     * (height).
     */
    public static final int RESIZE_MASK_NONE = 0;
    public static final int RESIZE_MASK_FIX_WIDTH = 1;
    public static final int RESIZE_MASK_FIX_HEIGHT = 1 << 1;

    protected final Frame mFrame = new Frame();
    private final List<GLSurfaceMeta> mSubMetas = new ArrayList<>();
    private GLSurfaceMeta mSuperMeta;
    private BCGLPlayer mPlayer;
    private String mIdentifier;
    private int mResizeMask = RESIZE_MASK_NONE;
    private boolean mIsHidden = false;
    private IOnTapListener mOnTapListener;

    /* 【Tree】 */

    @Override
    public void addSubMeta(GLSurfaceMeta meta) {
        if (meta == null || meta == this) {
            return;
        }
        meta.removeFromSuper();
        synchronized (mSubMetas) {
            mSubMetas.add(meta);
        }
        meta.mSuperMeta = this;
        meta.attachToPlayer(mPlayer);
        setNeedsDisplay();
    }

    @Override
    public void removeFromSuper() {
        GLSurfaceMeta superMeta = mSuperMeta;
        if (superMeta == null) {
            return;
        }
        synchronized (superMeta.mSubMetas) {
            superMeta.mSubMetas.remove(this);
        }
        mSuperMeta = null;
        superMeta.setNeedsDisplay();
        attachToPlayer(null);
    }

    @Override
    public void removeAllSubMetas() {
        List<GLSurfaceMeta> subMetas = getSubMetas();
        for (GLSurfaceMeta meta : subMetas) {
            meta.removeFromSuper();
        }
        setNeedsDisplay();
    }

    public List<GLSurfaceMeta> getSubMetas() {
        synchronized (mSubMetas) {
            return new ArrayList<>(mSubMetas);
        }
    }

    public GLSurfaceMeta getSuperMeta() {
        return mSuperMeta;
    }

    void attachToPlayer(BCGLPlayer player) {
        mPlayer = player;
        for (GLSurfaceMeta meta : getSubMetas()) {
            meta.attachToPlayer(player);
        }
    }

    protected BCGLPlayer getPlayer() {
        return mPlayer;
    }

    protected Context getContext() {
        return mPlayer != null ? mPlayer.getContext() : GlobalApplication.getInstance();
    }

    /* 【Frame】 */

    @Override
    public Frame getFrame() {
        return mFrame;
    }

    @Override
    public void setFrame(Frame frame) {
        if (frame == null) {
            return;
        }
        setFrame(frame.origin.x, frame.origin.y, frame.size.width, frame.size.height);
    }

    public void setFrame(float x, float y, float width, float height) {
        float oldWidth = mFrame.size.width;
        float oldHeight = mFrame.size.height;
        mFrame.set(x, y, width, height);
        if (oldWidth != width || oldHeight != height) {
            for (GLSurfaceMeta meta : getSubMetas()) {
                meta.onSuperSizeChanged(width - oldWidth, height - oldHeight);
            }
            onSizeChanged();
        }
        setNeedsDisplay();
    }

    /**
     * The frame in the coordinates of the player view, after the root's page offset.
     */
    @Override
    public Frame getFrameInRoot() {
        float x = mFrame.origin.x;
        float y = mFrame.origin.y;
        GLSurfaceMeta meta = mSuperMeta;
        while (meta != null) {
            x += meta.mFrame.origin.x - meta.getContentOffsetX();
            y += meta.mFrame.origin.y;
            meta = meta.mSuperMeta;
        }
        return new Frame(x, y, mFrame.size.width, mFrame.size.height);
    }

    @Override
    public Frame getRootFrame() {
        GLSurfaceMeta meta = this;
        while (meta.mSuperMeta != null) {
            meta = meta.mSuperMeta;
        }
        return meta.mFrame;
    }

    /**
     * Horizontal offset of the sub metas, used by the root to show one page of a wider content.
     */
    protected float getContentOffsetX() {
        return 0;
    }

    private void onSuperSizeChanged(float deltaWidth, float deltaHeight) {
        float width = mFrame.size.width;
        float height = mFrame.size.height;
        if ((mResizeMask & RESIZE_MASK_FIX_WIDTH) != 0) {
            width = Math.max(0, width + deltaWidth);
        }
        if ((mResizeMask & RESIZE_MASK_FIX_HEIGHT) != 0) {
            height = Math.max(0, height + deltaHeight);
        }
        setFrame(mFrame.origin.x, mFrame.origin.y, width, height);
    }

    /**
     * Called after the size of this meta changed.
     */
    protected void onSizeChanged() {
    }

    public void setResizeMask(int resizeMask) {
        mResizeMask = resizeMask;
    }

    public int getResizeMask() {
        return mResizeMask;
    }

    public void setHidden(boolean hidden) {
        if (mIsHidden == hidden) {
            return;
        }
        mIsHidden = hidden;
        setNeedsDisplay();
    }

    public boolean isHidden() {
        return mIsHidden;
    }

    /* 【Draw】 */

    public void setNeedsDisplay() {
        BCGLPlayer player = mPlayer;
        if (player != null) {
            player.requestRender();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mIsHidden || mFrame.size.width <= 0 || mFrame.size.height <= 0) {
            return;
        }
        int saveCount = canvas.save();
        canvas.translate(mFrame.origin.x, mFrame.origin.y);
        canvas.clipRect(0, 0, mFrame.size.width, mFrame.size.height);
        onDraw(canvas);
        canvas.translate(-getContentOffsetX(), 0);
        for (GLSurfaceMeta meta : getSubMetas()) {
            meta.draw(canvas);
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * Draws this meta in its own coordinates, (0, 0) being its top-left corner.
     */
    protected void onDraw(Canvas canvas) {
    }

    /* 【Touch】 */

    @Override
    public void setOnTapListener(IOnTapListener listener) {
        mOnTapListener = listener;
    }

    public IOnTapListener getOnTapListener() {
        return mOnTapListener;
    }

    /**
     * The topmost visible meta under the point, the point being in this meta's super coordinates.
     */
    GLSurfaceMeta findMetaAt(float x, float y) {
        if (mIsHidden || !mFrame.contains(x, y)) {
            return null;
        }
        float localX = x - mFrame.origin.x + getContentOffsetX();
        float localY = y - mFrame.origin.y;
        List<GLSurfaceMeta> subMetas = getSubMetas();
        for (int i = subMetas.size() - 1; i >= 0; i--) {
            GLSurfaceMeta hit = subMetas.get(i).findMetaAt(localX, localY);
            if (hit != null) {
                return hit;
            }
        }
        return this;
    }

    /**
     * The point (x, y) is in this meta's own coordinates.
     */
    protected void onTouchDown(MotionEvent e, float x, float y) {
        if (mOnTapListener != null) {
            mOnTapListener.onDown(e);
        }
    }

    protected void onTouchUp(MotionEvent e, float x, float y) {
        if (mOnTapListener != null) {
            mOnTapListener.onUp(e);
        }
    }

    protected void onSingleTap(MotionEvent e, float x, float y) {
        if (mOnTapListener != null) {
            mOnTapListener.onSingleTap(e);
        }
    }

    protected void onDoubleTap(MotionEvent e, float x, float y) {
        if (mOnTapListener != null) {
            mOnTapListener.onDoubleTap(e);
        }
    }

    /**
     * A two-finger pinch over this meta. scale is the factor since the last call; returns true if
     * the meta used it.
     */
    protected boolean onPinchBegin() {
        return false;
    }

    protected boolean onPinch(float scale, float focusX, float focusY) {
        return false;
    }

    protected void onPinchEnd() {
    }

    /**
     * A one-finger drag over this meta, by (dx, dy) since the last call. Returns true if the meta
     * used it, e.g. to pan a zoomed image.
     */
    protected boolean onDrag(float dx, float dy) {
        return false;
    }

    /* 【RecycleBin.IRecyclable】 */

    @Override
    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    @Override
    public String getIdentifier() {
        return mIdentifier;
    }

    @Override
    public void onRecycled() {
        mIsHidden = false;
    }

    protected float dp(float value) {
        return value * getContext().getResources().getDisplayMetrics().density;
    }
}
