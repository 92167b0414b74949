/*
 * Holds one decoded video frame as 4:2:0 YUV planes in direct byte buffers, along with its
 * timestamp, frame type, stream type and pixel layout code. A decoder fills it through putYUVData.
 * getBitmap and getRgb565Bitmap pass both planes and the layout code to native code that writes
 * 32-bit pixels, then wrap the result in an Android Bitmap. The plane getters rewind the buffers,
 * so every reader starts at the first byte.
 */
package com.android.bc.bcsurface;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.bc.api.JniAPI;

import java.nio.ByteBuffer;

public class YUVFrameData {
    private static final String TAG = "ImageData";

    /**
     * Layout codes passed unchanged to the native converter; all four are 4:2:0 layouts, which is
     * what the buffer sizes assume.
     */
    public static final int YUV_TYPE_I420 = 0;
    public static final int YUV_TYPE_YV12 = 1;
    public static final int YUV_TYPE_NV12 = 2;
    public static final int YUV_TYPE_NV21 = 3;

    public static final int FRAME_TYPE_P_FRAME = 0;
    public static final int FRAME_TYPE_I_FRAME = 1;

    /**
     * Zero means no timestamp has been seen yet; see setPts.
     */
    private long            mFirstPts = 0;
    private long            mPts;
    private int             mFrameType = FRAME_TYPE_I_FRAME;
    private int             mStreamType = 0;
    private int             mYUVType;

    private int             mWidth;
    private int             mHeight;
    private ByteBuffer      mYData;
    private ByteBuffer      mUVData;

    /* 【构造】 */
    public YUVFrameData(int videoW, int videoH)
    {
        mWidth = videoW;
        mHeight = videoH;
        mYUVType = YUV_TYPE_I420;
        // Y takes one byte per pixel and chroma half as much again, so 1280x720 gives 921600 and
        // 460800 bytes.
        mYData = ByteBuffer.allocateDirect(mWidth * mHeight);
        mUVData = ByteBuffer.allocateDirect(mWidth * mHeight/2);
    }

    /* 填入解码好的数据 */
    public void putYUVData(byte[] yData, byte[] uvData)
    {
        // Copies exactly width*height and width*height/2 bytes. Shorter arrays throw
        // IndexOutOfBoundsException, and longer ones are read only up to that count. Both buffers
        // are then rewound, so the next put and the next reader start at 0.
        mYData.put(yData, 0, mWidth * mHeight);
        mUVData.put(uvData, 0, mWidth * mHeight/2);
        mYData.position(0);
        mUVData.position(0);
    }

    /* 【方便调用】 */
    public Bitmap getBitmap() {
        int imageWidth;
        int imageHeight;
        imageWidth = this.getWidth();
        imageHeight = this.getHeight();
        ByteBuffer yuvSrc = this.getYData();
        ByteBuffer uvSrc = this.getUVData();
        // Four bytes per output pixel (the area shifted left by 2), so 1280x720 needs 3686400
        // bytes.
        ByteBuffer outBuffer = ByteBuffer.allocateDirect(imageWidth*imageHeight<<2);

        JniAPI.nativeYUV420TORGB32(this.getYUVType(),
                imageWidth, imageHeight,
                yuvSrc, uvSrc,
                outBuffer);
        Log.d(TAG, "getBitmap: width * height = " + imageWidth * imageHeight);
        int[] colors = new int[imageWidth * imageHeight];
        // The ints are read in the buffer's default big-endian order and handed to createBitmap as
        // one ARGB colour per pixel.
        outBuffer.asIntBuffer().get(colors);

        Bitmap bmp = Bitmap.createBitmap(colors, imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        return bmp;
    }

    public Bitmap getRgb565Bitmap(int outWidth, int outHeight) {
        int imageWidth;
        int imageHeight;
        imageWidth = this.getWidth();
        imageHeight = this.getHeight();
        ByteBuffer yuvSrc = this.getYData();
        ByteBuffer uvSrc = this.getUVData();
        ByteBuffer outBuffer = ByteBuffer.allocateDirect(imageWidth*imageHeight<<2);

        JniAPI.nativeYUV420TORGB32(this.getYUVType(),
                imageWidth, imageHeight,
                yuvSrc, uvSrc,
                outBuffer);

        int[] colors = new int[imageWidth * imageHeight];
        outBuffer.asIntBuffer().get(colors);
        // Colours are first reduced to RGB_565 at the source size, then scaled with filtering to
        // outWidth by outHeight.
        Bitmap bmp = Bitmap.createBitmap(colors, imageWidth, imageHeight, Bitmap.Config.RGB_565);

        bmp = Bitmap.createScaledBitmap(bmp, outWidth, outHeight, true);

        return bmp;
    }

    /* 【常用】 */
    public int getHeight()
    {
        return mHeight;
    }

    public int getWidth()
    {
        return mWidth;
    }

    public ByteBuffer getYData()
    {
        // Rewound on every call so callers and the native converter read from the start.
        mYData.position(0);
        return mYData;
    }

    public ByteBuffer getUVData()
    {
        mUVData.position(0);
        return mUVData;
    }

    public int getYUVType() {
        return mYUVType;
    }

    public void setYUVType(int type){
        mYUVType = type;
    }

    public void setFrameType(int frameType){
        mFrameType = frameType;
    }

    public int getFrameType(){
        return mFrameType;
    }

    public void setStreamType(int streamType){
        mStreamType = streamType;
    }

    public int getStreamType(){
        return mStreamType;
    }

    public void setPts(long pts){
        mPts = pts;
        // The first nonzero timestamp is latched as the first pts; passing 0 never fills it, so
        // the next nonzero value does.
        if (0 == mFirstPts) {
            mFirstPts = pts;
        }
    }

    public long getPts(){
        return mPts;
    }

    public long getFirstPts(){
        return mFirstPts;
    }
}
