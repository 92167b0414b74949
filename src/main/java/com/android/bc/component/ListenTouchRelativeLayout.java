package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that lets outside code watch every touch event passing through it, before its
 * children get it.
 */
public class ListenTouchRelativeLayout extends RelativeLayout {
    private OnDispatchTouchEventListener mOnDispatchTouchEventListener;

    public ListenTouchRelativeLayout(Context context) {
        super(context);
    }

    public ListenTouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenTouchRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener only watches; the event goes on as usual.
        if (mOnDispatchTouchEventListener != null) {
            mOnDispatchTouchEventListener.onDispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnDispatchTouchListener(OnDispatchTouchEventListener listener) {
        mOnDispatchTouchEventListener = listener;
    }

    public interface OnDispatchTouchEventListener {
        void onDispatchTouchEvent(MotionEvent ev);
    }
}
