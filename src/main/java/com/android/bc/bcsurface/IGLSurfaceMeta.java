package com.android.bc.bcsurface;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * One element drawn on a BCGLPlayer: it has a frame inside its super meta, may hold sub metas,
 * draws itself and takes the touches that fall into its frame.
 */
public interface IGLSurfaceMeta {

    interface IOnTapListener {
        void onSingleTap(MotionEvent e);

        void onDoubleTap(MotionEvent e);

        void onDown(MotionEvent e);

        void onUp(MotionEvent e);
    }

    Frame getFrame();

    void setFrame(Frame frame);

    Frame getFrameInRoot();

    void addSubMeta(GLSurfaceMeta meta);

    void removeFromSuper();

    void removeAllSubMetas();

    void draw(Canvas canvas);

    void setOnTapListener(IOnTapListener listener);
}
