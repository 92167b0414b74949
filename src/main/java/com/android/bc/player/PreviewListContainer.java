package com.android.bc.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the preview list. A tap first goes to the delegate, which may take it (to show the back
 * button) before the list sees it; a swipe to the right tells the delegate to leave the list.
 */
public class PreviewListContainer extends FrameLayout {
    private static final String TAG = "PreviewListContainer";

    public interface ContainerDelegate {
        /**
         * The user swiped right over the list.
         */
        void onScroll();

        /**
         * @return true if the tap was used and must not reach the list
         */
        boolean onClick();
    }

    private ContainerDelegate mDelegate;
    private GestureDetector mGestureDetector;
    private int mSwipeDistance;
    private boolean mIsTapTaken = false;
    private boolean mIsSwipeReported = false;

    public PreviewListContainer(Context context) {
        super(context);
        init(context);
    }

    public PreviewListContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mSwipeDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 6;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mDelegate != null && mDelegate.onClick()) {
                    mIsTapTaken = true;
                }
                return mIsTapTaken;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (e1 == null || mIsSwipeReported) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Mostly horizontal, to the right, and long enough.
                if (dx > mSwipeDistance && dx > Math.abs(dy) * 2) {
                    mIsSwipeReported = true;
                    if (mDelegate != null) {
                        mDelegate.onScroll();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void setDelegate(ContainerDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mIsTapTaken = false;
            mIsSwipeReported = false;
        }
        mGestureDetector.onTouchEvent(ev);
        if (mIsTapTaken) {
            // The tap went to the delegate: the children get a cancel instead of the click.
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
