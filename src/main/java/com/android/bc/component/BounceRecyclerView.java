/*
 * Decides on each move event whether the list scrolls normally or the whole view is shifted
 * through its translation. A pull that starts at an end of the list, or that continues a pull
 * already under way, moves the view and consumes the event. Every other event goes on to
 * RecyclerView's own scrolling. mIsPulling and the last touch point carry state from one event to
 * the next, and letting go animates the translation back to zero.
 */
package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that can be pulled past either end of its list; the content follows the finger
 * at a third of its travel and springs back when it is let go.
 */
public class BounceRecyclerView extends RecyclerView {
    /**
     * The shift is the finger travel divided by this ratio, so a 30 px drag moves the list 10 px.
     */
    private static final float DRAG_RATIO = 3f;
    private static final long BOUNCE_BACK_MS = 250;

    private float mLastX;
    private float mLastY;
    private boolean mIsPulling;

    public BounceRecyclerView(Context context) {
        this(context, null);
    }

    public BounceRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The edge glow is turned off because the translation already shows the over-pull.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Any layout manager that is not a horizontal LinearLayoutManager is treated as vertical.
     */
    private boolean isHorizontal() {
        LayoutManager manager = getLayoutManager();
        return manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == LinearLayoutManager.HORIZONTAL;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean horizontal = isHorizontal();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = e.getX();
                mLastY = e.getY();
                // Stops a running bounce-back so that a new touch picks the list up from where it
                // is.
                animate().cancel();
                break;
            case MotionEvent.ACTION_MOVE: {
                float delta = horizontal ? e.getX() - mLastX : e.getY() - mLastY;
                // The point is stored on every move, so delta is the travel since the previous
                // event, not since the finger went down.
                mLastX = e.getX();
                mLastY = e.getY();
                float offset = horizontal ? getTranslationX() : getTranslationY();
                // Pulling right/down at the start, or left/up at the end, moves the whole list.
                boolean atStart = horizontal ? !canScrollHorizontally(-1) : !canScrollVertically(-1);
                boolean atEnd = horizontal ? !canScrollHorizontally(1) : !canScrollVertically(1);
                if (mIsPulling || (delta > 0 && atStart) || (delta < 0 && atEnd)) {
                    float next = offset + delta / DRAG_RATIO;
                    // Once the pull is undone, normal scrolling takes over again.
                    if (mIsPulling && Math.signum(next) != Math.signum(offset) && offset != 0) {
                        next = 0;
                    }
                    mIsPulling = next != 0;
                    if (horizontal) {
                        setTranslationX(next);
                    } else {
                        setTranslationY(next);
                    }
                    if (mIsPulling) {
                        // The event is consumed so RecyclerView does not also scroll the content
                        // while the view itself is shifted.
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsPulling) {
                    mIsPulling = false;
                    animate().translationX(0).translationY(0).setDuration(BOUNCE_BACK_MS).start();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }
}
