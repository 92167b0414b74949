// Stand-in for the native part of android-gif-drawable (test scope): its library cannot load on the
// JVM, so a GIF opens as a still, one-frame 1 x 1 picture. Robolectric instruments the library's
// package (robolectric.properties), which turns every other native method into a no-op.
package com.android.bc.standin;

import android.content.res.AssetFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    /** Some non-zero handle: the library treats 0 as "not open". */
    private static final long HANDLE = 1;

    @RealObject
    private Object mRealHandle;

    /**
     * A GIF of the app's resources. The real one reads the file through its descriptor, which
     * Robolectric cannot close on this JVM.
     */
    @Implementation
    protected void __constructor__(AssetFileDescriptor descriptor) {
        ReflectionHelpers.setField(mRealHandle, "gifInfoPtr", HANDLE);
    }

    /** The real one loads the native library. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long openNativeFileDescriptor(int fd, long offset) {
        return HANDLE;
    }

    @Implementation
    protected static long openByteArray(byte[] bytes) {
        return HANDLE;
    }

    @Implementation
    protected static long openFile(String path) {
        return HANDLE;
    }

    @Implementation
    protected static int getWidth(long handle) {
        return 1;
    }

    @Implementation
    protected static int getHeight(long handle) {
        return 1;
    }

    @Implementation
    protected static int getNumberOfFrames(long handle) {
        return 1;
    }
}
