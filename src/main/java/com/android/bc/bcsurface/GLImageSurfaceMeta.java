/*
 * Draws a converted video frame, or else a background bitmap, into the meta's frame under a zoom
 * and pan. setImageData only marks the frame dirty; the YUV to ARGB conversion happens lazily when
 * onDraw calls getFrameBitmap, reusing the pixel array and bitmap while the size stays the same.
 * The background is decoded when its path is set. scaleImage and moveImage change the scale and
 * translation, and clampTranslate keeps the picture covering the frame; clear, also run on
 * recycling, resets all of it.
 */
package com.android.bc.bcsurface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * A meta that shows a picture: the decoded video frame (YUV) over a background image, for
 * example the channel's last snapshot. The picture can be zoomed and moved (electronic zoom).
 */
public class GLImageSurfaceMeta extends GLSurfaceMeta {
    private static final String TAG = "GLImageSurfaceMeta";

    /**
     * Frames wider than this are sampled down before they are drawn.
     */
    private static final int MAX_BITMAP_WIDTH = 960;
    /**
     * Upper bound for mScale; scaleImage's lower bound of 1 keeps the picture at least
     * frame-sized.
     */
    private static final float MAX_SCALE = 4.0f;

    public interface OnClickListener {
        void onSingleTap();

        void onDoubleTap();
    }

    private YUVFrameData mImageData;
    /**
     * Set by new data so the next draw converts again; without it the old bitmap would stay on
     * screen.
     */
    private boolean mIsImageDataDirty = false;
    private Bitmap mFrameBitmap;
    private int[] mPixels;

    private String mBackgroundImagePath;
    private Bitmap mBackgroundBitmap;

    private boolean mIsYUVSurfaceVisible = true;
    private boolean mIsImageBackgroundVisible = true;
    private boolean mIsForceOriginalRatioDisplay = false;

    private float mScale = 1.0f;
    private float mTranslateX = 0;
    private float mTranslateY = 0;

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF mDrawRect = new RectF();

    /* 【Content】 */

    public void setImageData(YUVFrameData imageData) {
        mImageData = imageData;
        mIsImageDataDirty = true;
        setNeedsDisplay();
    }

    public YUVFrameData getImageData() {
        return mImageData;
    }

    public void setBackgroundImagePath(String path) {
        // Returns early only when the path is unchanged and a bitmap is loaded, so a path whose
        // decode failed is tried again.
        if (TextUtils.equals(path, mBackgroundImagePath) && mBackgroundBitmap != null) {
            return;
        }
        mBackgroundImagePath = path;
        mBackgroundBitmap = null;
        // An empty or missing path leaves the background null; decodeFile also yields null for a
        // file it can't decode.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            try {
                mBackgroundBitmap = BitmapFactory.decodeFile(path);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "(setBackgroundImagePath) --- out of memory: " + path);
            }
        }
        setNeedsDisplay();
    }

    public String getBackgroundImagePath() {
        return mBackgroundImagePath;
    }

    public void setYUVSurfaceVisible(boolean visible) {
        if (mIsYUVSurfaceVisible == visible) {
            return;
        }
        mIsYUVSurfaceVisible = visible;
        setNeedsDisplay();
    }

    public void setImageBackgroundVisible(boolean visible) {
        if (mIsImageBackgroundVisible == visible) {
            return;
        }
        mIsImageBackgroundVisible = visible;
        setNeedsDisplay();
    }

    /**
     * True keeps the picture's own aspect ratio inside the frame; false stretches it over the
     * frame.
     */
    public void setForceOriginalRatioDisplay(boolean force) {
        mIsForceOriginalRatioDisplay = force;
        setNeedsDisplay();
    }

    /* 【Electronic zoom】 */

    public boolean isScaled() {
        return mScale > 1.0f;
    }

    public void recoverViewScale() {
        if (mScale == 1.0f && mTranslateX == 0 && mTranslateY == 0) {
            return;
        }
        mScale = 1.0f;
        mTranslateX = 0;
        mTranslateY = 0;
        setNeedsDisplay();
    }

    /**
     * Zooms the picture by the factor around the focus point (in this meta's coordinates).
     */
    protected void scaleImage(float factor, float focusX, float focusY) {
        // Example: scale 3 and factor 2 gives min(4, 6) = 4, so the applied factor is 4/3, not 2.
        float newScale = Math.max(1.0f, Math.min(MAX_SCALE, mScale * factor));
        float applied = newScale / mScale;
        // Scales the focus-to-origin distance by the applied factor so the picture point under the
        // focus stays put; focus 100, translate 0, applied 2 gives translate -100, and 2 * 100 -
        // 100 = 100 again.
        mTranslateX = focusX - (focusX - mTranslateX) * applied;
        mTranslateY = focusY - (focusY - mTranslateY) * applied;
        mScale = newScale;
        clampTranslate();
        setNeedsDisplay();
    }

    protected void moveImage(float dx, float dy) {
        mTranslateX += dx;
        mTranslateY += dy;
        clampTranslate();
        setNeedsDisplay();
    }

    private void clampTranslate() {
        float width = mFrame.size.width;
        float height = mFrame.size.height;
        // At scale s the picture is width*s wide, so translation may range from width - width*s up
        // to 0; width 400 at scale 2 allows -400 to 0, and scale 1 forces 0, so no edge is ever
        // left uncovered.
        float minX = width - width * mScale;
        float minY = height - height * mScale;
        mTranslateX = Math.min(0, Math.max(minX, mTranslateX));
        mTranslateY = Math.min(0, Math.max(minY, mTranslateY));
    }

    /* 【Draw】 */

    @Override
    protected void onDraw(Canvas canvas) {
        float width = mFrame.size.width;
        float height = mFrame.size.height;
        canvas.drawColor(Color.BLACK);

        Bitmap bitmap = null;
        if (mIsYUVSurfaceVisible) {
            bitmap = getFrameBitmap();
        }
        // The video frame wins; the background is used only when no frame can be shown, including
        // while the YUV layer is hidden.
        if (bitmap == null && mIsImageBackgroundVisible) {
            bitmap = mBackgroundBitmap;
        }
        if (bitmap == null) {
            return;
        }

        int saveCount = canvas.save();
        // Translation comes before scaling, so mTranslateX and mTranslateY are in frame pixels and
        // not multiplied by mScale.
        canvas.translate(mTranslateX, mTranslateY);
        canvas.scale(mScale, mScale);
        if (mIsForceOriginalRatioDisplay) {
            // Fits the whole picture and centres it: a 400x300 frame with a 640x360 picture gives
            // ratio 0.625, a 400x225 rectangle starting at y 37.5.
            float ratio = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
            float drawWidth = bitmap.getWidth() * ratio;
            float drawHeight = bitmap.getHeight() * ratio;
            mDrawRect.set((width - drawWidth) / 2, (height - drawHeight) / 2,
                    (width + drawWidth) / 2, (height + drawHeight) / 2);
        } else {
            mDrawRect.set(0, 0, width, height);
        }
        canvas.drawBitmap(bitmap, null, mDrawRect, mBitmapPaint);
        canvas.restoreToCount(saveCount);
    }

    private Bitmap getFrameBitmap() {
        YUVFrameData data = mImageData;
        if (data == null || data.getWidth() <= 0 || data.getHeight() <= 0) {
            return null;
        }
        // A failed conversion leaves mFrameBitmap null with the flag cleared, so the next draw
        // retries through the null check.
        if (mIsImageDataDirty || mFrameBitmap == null) {
            mIsImageDataDirty = false;
            try {
                mFrameBitmap = convertToBitmap(data);
            } catch (RuntimeException | OutOfMemoryError e) {
                Log.e(TAG, "(getFrameBitmap) --- convert failed: " + e);
                mFrameBitmap = null;
            }
        }
        return mFrameBitmap;
    }

    /**
     * The conversion that the GL shader does on a device: 4:2:0 YUV (BT.601) to RGB, sampled down
     * to at most MAX_BITMAP_WIDTH.
     */
    private Bitmap convertToBitmap(YUVFrameData data) {
        int srcWidth = data.getWidth();
        int srcHeight = data.getHeight();
        int step = 1;
        // Doubles the step until the width fits: 2560 gives step 4 and 640 wide, 1920 gives step 2
        // and exactly 960. Height uses the same step, keeping the ratio.
        while (srcWidth / step > MAX_BITMAP_WIDTH) {
            step *= 2;
        }
        int outWidth = srcWidth / step;
        int outHeight = srcHeight / step;
        if (outWidth <= 0 || outHeight <= 0) {
            return null;
        }
        ByteBuffer yBuffer = data.getYData();
        ByteBuffer uvBuffer = data.getUVData();
        int type = data.getYUVType();
        // Chroma has half the width and height, so one U and V pair covers a 2x2 luma block,
        // picked by srcRow / 2 and srcCol / 2.
        int chromaWidth = srcWidth / 2;
        int chromaPlaneSize = chromaWidth * (srcHeight / 2);

        if (mPixels == null || mPixels.length != outWidth * outHeight) {
            mPixels = new int[outWidth * outHeight];
        }
        int[] pixels = mPixels;
        for (int row = 0; row < outHeight; row++) {
            int srcRow = row * step;
            for (int col = 0; col < outWidth; col++) {
                int srcCol = col * step;
                int y = yBuffer.get(srcRow * srcWidth + srcCol) & 0xff;
                int chromaRow = srcRow / 2;
                int chromaCol = srcCol / 2;
                int u;
                int v;
                switch (type) {
                    case YUVFrameData.YUV_TYPE_YV12:
                        // Planar layouts: YV12 stores the V plane before the U plane, I420 below
                        // the reverse, each plane chromaPlaneSize bytes with rows chromaWidth
                        // wide.
                        v = uvBuffer.get(chromaRow * chromaWidth + chromaCol) & 0xff;
                        u = uvBuffer.get(chromaPlaneSize + chromaRow * chromaWidth + chromaCol) & 0xff;
                        break;
                    case YUVFrameData.YUV_TYPE_NV12:
                        // Semi-planar layouts interleave the pair, so a chroma row holds
                        // chromaWidth pairs, that is srcWidth bytes; NV12 puts U first, NV21 puts
                        // V first.
                        u = uvBuffer.get(chromaRow * srcWidth + chromaCol * 2) & 0xff;
                        v = uvBuffer.get(chromaRow * srcWidth + chromaCol * 2 + 1) & 0xff;
                        break;
                    case YUVFrameData.YUV_TYPE_NV21:
                        v = uvBuffer.get(chromaRow * srcWidth + chromaCol * 2) & 0xff;
                        u = uvBuffer.get(chromaRow * srcWidth + chromaCol * 2 + 1) & 0xff;
                        break;
                    case YUVFrameData.YUV_TYPE_I420:
                    // Unknown types are read as I420.
                    default:
                        u = uvBuffer.get(chromaRow * chromaWidth + chromaCol) & 0xff;
                        v = uvBuffer.get(chromaPlaneSize + chromaRow * chromaWidth + chromaCol) & 0xff;
                        break;
                }
                pixels[row * outWidth + col] = yuvToArgb(y, u, v);
            }
        }
        Bitmap bitmap = mFrameBitmap;
        // The previous bitmap is overwritten in place while its size matches; otherwise a new one
        // is made.
        if (bitmap == null || bitmap.getWidth() != outWidth || bitmap.getHeight() != outHeight) {
            bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        }
        bitmap.setPixels(pixels, 0, outWidth, 0, 0, outWidth, outHeight);
        return bitmap;
    }

    private static int yuvToArgb(int y, int u, int v) {
        // BT.601 limited-range conversion in 8.8 fixed point, with +128 rounding before the shift.
        // Y 16 with U and V at 128 gives 0, black; Y 235 gives (298 * 219 + 128) >> 8 = 255,
        // white.
        int c = y - 16;
        int d = u - 128;
        int e = v - 128;
        int r = (298 * c + 409 * e + 128) >> 8;
        int g = (298 * c - 100 * d - 208 * e + 128) >> 8;
        int b = (298 * c + 516 * d + 128) >> 8;
        // Sums can fall outside 0 to 255, so they are clamped before packing into an opaque ARGB
        // int.
        r = r < 0 ? 0 : Math.min(255, r);
        g = g < 0 ? 0 : Math.min(255, g);
        b = b < 0 ? 0 : Math.min(255, b);
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Drops the picture and the zoom, as for a new cell.
     */
    public void clear() {
        mImageData = null;
        mIsImageDataDirty = false;
        mFrameBitmap = null;
        mBackgroundImagePath = null;
        mBackgroundBitmap = null;
        // Flags return to their field defaults so a reused meta draws like a new one.
        mIsYUVSurfaceVisible = true;
        mIsImageBackgroundVisible = true;
        mIsForceOriginalRatioDisplay = false;
        mScale = 1.0f;
        mTranslateX = 0;
        mTranslateY = 0;
        setNeedsDisplay();
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        clear();
    }
}
