/*
 * Works out the pressed direction from the angle of the touch point and keeps the last reported
 * one in mCurrentAction. It draws one arrow per direction, with that one highlighted. Each gesture
 * calls the delegate in order: touchDown on press, ptzDirAction once per new sector, then touchUp
 * on release or cancel. The centre area is a dead zone that reports nothing and leaves the
 * previous direction in place. The arrow order in onDraw matches the sector order in actionAt, so
 * the lit arrow is the one last reported.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.R;
import com.android.bc.realplay.PTZ_ACTION;
import com.android.bc.util.Utility;

/**
 * The round direction pad of the pan-tilt camera. Pressing it reports the direction from its
 * centre to the finger: one of eight, or of four when the camera only has four. A new direction is
 * reported each time the finger crosses into another sector; letting go reports touchUp.
 */
public class PTZDirectionControlView extends View {
    private static final String TAG = "PTZDirectionControlView";

    public interface IPTZDirectionDelegate {
        void ptzDirAction(PTZ_ACTION action);

        void touchDown();

        void touchUp();
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mArrow = new Path();
    private IPTZDirectionDelegate mDelegate;
    private boolean mIsOnly4Directions;
    /**
     * The direction last sent to the delegate. It is NONE between gestures and is reset at the
     * start of each one, so the first sector of a press is always reported.
     */
    private PTZ_ACTION mCurrentAction = PTZ_ACTION.NONE;

    public PTZDirectionControlView(Context context) {
        this(context, null);
    }

    public PTZDirectionControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIPTZDirectionDelegate(IPTZDirectionDelegate delegate) {
        mDelegate = delegate;
    }

    public void setIsOnly4Directions(boolean isOnly4Directions) {
        mIsOnly4Directions = isOnly4Directions;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 160dp and settles on a square of the smaller side the parent allows.
        int size = (int) Utility.dip2px(160);
        int width = resolveSize(size, widthMeasureSpec);
        int height = resolveSize(size, heightMeasureSpec);
        int side = Math.min(width, height);
        setMeasuredDimension(side, side);
    }

    /**
     * The direction of a point, measured from the centre. Too near the centre gives NONE.
     */
    PTZ_ACTION actionAt(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // The dead zone is the inner 20% of the radius, a little wider than the 18% hub drawn in
        // onDraw.
        if (dx * dx + dy * dy < (radius * 0.2f) * (radius * 0.2f)) {
            return PTZ_ACTION.NONE;
        }
        // 0 degrees is right, going clockwise on screen.
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        if (angle < 0) {
            angle += 360;
        }
        if (mIsOnly4Directions) {
            // Shifting by half a sector centres each sector on its direction: 100 degrees gives
            // (145 % 360) / 90 = 1, DIR_DOWN, and 350 degrees wraps to 35 / 90 = 0, DIR_RIGHT.
            int sector = (int) (((angle + 45) % 360) / 90);
            PTZ_ACTION[] four = {PTZ_ACTION.DIR_RIGHT, PTZ_ACTION.DIR_DOWN, PTZ_ACTION.DIR_LEFT, PTZ_ACTION.DIR_UP};
            return four[sector];
        }
        // The same with 45-degree sectors: 100 degrees gives 122.5 / 45 = 2, DIR_DOWN, while 60
        // degrees gives 82.5 / 45 = 1, DIR_DOWN_RIGHT.
        int sector = (int) (((angle + 22.5) % 360) / 45);
        PTZ_ACTION[] eight = {PTZ_ACTION.DIR_RIGHT, PTZ_ACTION.DIR_DOWN_RIGHT, PTZ_ACTION.DIR_DOWN,
                PTZ_ACTION.DIR_DOWN_LEFT, PTZ_ACTION.DIR_LEFT, PTZ_ACTION.DIR_UP_LEFT, PTZ_ACTION.DIR_UP,
                PTZ_ACTION.DIR_UP_RIGHT};
        return eight[sector];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag while the finger moves round
                // the pad.
                getParent().requestDisallowInterceptTouchEvent(true);
                mCurrentAction = PTZ_ACTION.NONE;
                if (mDelegate != null) {
                    mDelegate.touchDown();
                }
                reportAction(actionAt(event.getX(), event.getY()));
                return true;
            case MotionEvent.ACTION_MOVE:
                reportAction(actionAt(event.getX(), event.getY()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mCurrentAction = PTZ_ACTION.NONE;
                invalidate();
                if (mDelegate != null) {
                    mDelegate.touchUp();
                }
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void reportAction(PTZ_ACTION action) {
        // Repeats and the dead zone send nothing, so a held finger causes one call per sector
        // crossed, not one per move event.
        if (action == mCurrentAction || action == PTZ_ACTION.NONE) {
            return;
        }
        mCurrentAction = action;
        invalidate();
        if (mDelegate != null) {
            mDelegate.ptzDirAction(action);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // The disc is drawn only when no background is set, in a darker shade in night mode.
        if (getBackground() == null) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Utility.getIsNightMode() ? 0xFF2B2B2B : 0xFFF2F2F2);
            canvas.drawCircle(cx, cy, radius, mPaint);
        }
        int count = mIsOnly4Directions ? 4 : 8;
        float step = 360f / count;
        PTZ_ACTION[] order = mIsOnly4Directions
                ? new PTZ_ACTION[]{PTZ_ACTION.DIR_RIGHT, PTZ_ACTION.DIR_DOWN, PTZ_ACTION.DIR_LEFT, PTZ_ACTION.DIR_UP}
                : new PTZ_ACTION[]{PTZ_ACTION.DIR_RIGHT, PTZ_ACTION.DIR_DOWN_RIGHT, PTZ_ACTION.DIR_DOWN,
                PTZ_ACTION.DIR_DOWN_LEFT, PTZ_ACTION.DIR_LEFT, PTZ_ACTION.DIR_UP_LEFT, PTZ_ACTION.DIR_UP,
                PTZ_ACTION.DIR_UP_RIGHT};
        float arrow = radius * 0.1f;
        for (int i = 0; i < count; i++) {
            canvas.save();
            // Each arrow is built pointing right, then rotated clockwise by its index times the
            // sector angle, which puts it where its sector lies in actionAt.
            canvas.rotate(i * step, cx, cy);
            mArrow.reset();
            float tip = cx + radius * 0.85f;
            mArrow.moveTo(tip, cy);
            mArrow.lineTo(tip - arrow, cy - arrow);
            mArrow.lineTo(tip - arrow, cy + arrow);
            mArrow.close();
            mPaint.setColor(order[i] == mCurrentAction ? Utility.getResColor(R.color.common_blue) : 0xFF999999);
            canvas.drawPath(mArrow, mPaint);
            canvas.restore();
        }
        mPaint.setColor(0xFFBDBDBD);
        canvas.drawCircle(cx, cy, radius * 0.18f, mPaint);
    }
}
