package com.android.bc.bcsurface;

/**
 * A GL program that draws one meta of the player surface.
 */
public interface IGLProgram {

    void prepare();

    boolean isPrepared();

    void programDraw();

    Frame getProgramFrame();

    IDelegate getDelegate();
}
