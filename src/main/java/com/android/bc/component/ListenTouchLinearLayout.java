/*
 * A LinearLayout that lets outside code watch or decide touch handling without subclassing. A
 * dispatch listener sees every event before normal dispatch but cannot change its outcome, while
 * an intercept listener, when set, fully replaces the default decision on whether this layout
 * takes events from its children.
 */
package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ListenTouchLinearLayout extends LinearLayout {
    private OnDispatchTouchEventListener mOnDispatchTouchEventListener;
    private OnInterceptTouchEventListener mOnInterceptTouchEventListener;

    public ListenTouchLinearLayout(Context context) {
        super(context);
    }

    public ListenTouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenTouchLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener returns nothing, so dispatch always continues to the superclass afterward.
        if (mOnDispatchTouchEventListener != null) {
            mOnDispatchTouchEventListener.onDispatchTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mOnInterceptTouchEventListener != null) {
            // Returning true routes the rest of the gesture to this layout's own onTouchEvent and
            // sends the children a cancel; passing null to the setter restores the default
            // decision.
            return mOnInterceptTouchEventListener.onInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setOnDispatchTouchListener(OnDispatchTouchEventListener onDispatchTouchEventListener) {
        this.mOnDispatchTouchEventListener = onDispatchTouchEventListener;
    }

    public void setOnInterceptTouchEventListener(OnInterceptTouchEventListener onInterceptTouchEventListener) {
        this.mOnInterceptTouchEventListener = onInterceptTouchEventListener;
    }

    public interface OnDispatchTouchEventListener {
        void onDispatchTouchEvent(MotionEvent ev);
    }

    public interface OnInterceptTouchEventListener {
        boolean onInterceptTouchEvent(MotionEvent ev);
    }
}
