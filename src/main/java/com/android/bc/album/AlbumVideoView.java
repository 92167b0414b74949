/*
 * Plays album videos and turns a single tap into a call to OnSingleTapUpDelegate. Every touch goes
 * to a GestureDetector instead of VideoView's own touch handling, which keeps the platform
 * controller from appearing.
 */
package com.android.bc.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.VideoView;

/**
 * The album's video player. A tap reports to its delegate instead of showing the platform's
 * media controller, as the album draws its own controls.
 */
public class AlbumVideoView extends VideoView {
    private static final String TAG = "AlbumVideoView";

    private OnSingleTapUpDelegate mOnSingleTapUpDelegate;
    private final GestureDetector mGestureDetector;

    public AlbumVideoView(Context context) {
        this(context, null);
    }

    public AlbumVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is required. If this returned false, the view would
                // decline the gesture, never see the up event, and no tap would be reported.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // With no delegate set, the tap is still consumed but does nothing.
                if (mOnSingleTapUpDelegate != null) {
                    mOnSingleTapUpDelegate.onSingleTapUp();
                }
                return true;
            }
        });
    }

    public void setOnSingleTapUpDelegate(OnSingleTapUpDelegate delegate) {
        mOnSingleTapUpDelegate = delegate;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mGestureDetector.onTouchEvent(ev);
    }

    public interface OnSingleTapUpDelegate {
        void onSingleTapUp();
    }
}
