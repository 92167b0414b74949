package com.android.bc.bcsurface;

/**
 * Tells a GL program where it is drawn: the frame of its meta within the root and the root's
 * own frame.
 */
public interface IDelegate {

    Frame getRootFrame();

    Frame getFrameInRoot();
}
