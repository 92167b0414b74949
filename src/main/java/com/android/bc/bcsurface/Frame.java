/*
 * A mutable rectangle held as an origin and a size, with copying, in-place setting and a hit test.
 */
package com.android.bc.bcsurface;

/**
 * A rectangle given by its top-left origin and its size, in pixels of the player view (or in GL
 * units for a program frame).
 */
public class Frame {

    public static class Point {
        public float x;
        public float y;
    }

    public static class Size {
        public float width;
        public float height;
    }

    public final Point origin = new Point();
    public final Size size = new Size();

    public Frame() {
    }

    public Frame(float x, float y, float width, float height) {
        set(x, y, width, height);
    }

    public Frame(Frame frame) {
        set(frame);
    }

    public void set(float x, float y, float width, float height) {
        origin.x = x;
        origin.y = y;
        size.width = width;
        size.height = height;
    }

    public void set(Frame frame) {
        // A null source leaves this frame unchanged.
        if (frame == null) {
            return;
        }
        set(frame.origin.x, frame.origin.y, frame.size.width, frame.size.height);
    }

    public boolean contains(float x, float y) {
        // Half-open test: left and top edges are inside, right and bottom are not, so with x 0 and
        // width 100 the point 100 misses; a zero or negative size contains nothing.
        return x >= origin.x && x < origin.x + size.width
                && y >= origin.y && y < origin.y + size.height;
    }

    @Override
    public String toString() {
        return "Frame{" + origin.x + ", " + origin.y + ", " + size.width + ", " + size.height + "}";
    }
}
