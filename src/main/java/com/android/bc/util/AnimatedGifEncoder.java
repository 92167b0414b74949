package com.android.bc.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an animated GIF (GIF89a): start(stream), setRepeat / setDelay, addFrame for each
 * picture, then finish.
 * <p>
 * Colours are reduced to one fixed palette of 256 colours (3 bits red, 3 bits green, 2 bits
 * blue), written once as the global colour table, which is plenty for the small RGB565 previews
 * this is used for. The picture data is LZW-compressed as the format requires.
 * The first frame fixes the size of the animation; later frames of another size are scaled to it.
 */
public class AnimatedGifEncoder {
    private static final String TAG = "AnimatedGifEncoder";

    private static final int PALETTE_SIZE = 256;
    /**
     * Code size of the colour indexes (8 bits for 256 colours).
     */
    private static final int MIN_CODE_SIZE = 8;

    private OutputStream mOut;
    private boolean mStarted = false;
    private boolean mFirstFrame = true;
    private int mWidth;
    private int mHeight;
    /**
     * -1: play once (no loop extension); 0: loop forever; n: loop n times.
     */
    private int mRepeat = -1;
    /**
     * Frame delay in hundredths of a second.
     */
    private int mDelay = 0;

    /**
     * Loop count of the animation: 0 loops forever, -1 (the default) plays it once. Call before
     * the first frame.
     */
    public void setRepeat(int repeat) {
        mRepeat = repeat;
    }

    /**
     * Time each following frame stays on screen, in milliseconds.
     */
    public void setDelay(int ms) {
        mDelay = Math.max(0, Math.round(ms / 10.0f));
    }

    /**
     * Begins a GIF on out, which stays open after finish.
     */
    public boolean start(OutputStream out) {
        if (out == null) {
            return false;
        }
        mOut = out;
        mFirstFrame = true;
        try {
            writeString("GIF89a");
            mStarted = true;
        } catch (IOException e) {
            Log.e(TAG, "(start) --- " + e.getMessage());
            mStarted = false;
        }
        return mStarted;
    }

    public boolean addFrame(Bitmap bitmap) {
        if (bitmap == null || !mStarted) {
            return false;
        }
        try {
            if (mFirstFrame) {
                mWidth = bitmap.getWidth();
                mHeight = bitmap.getHeight();
                writeLogicalScreenDescriptor();
                writePalette();
                if (mRepeat >= 0) {
                    writeNetscapeExtension();
                }
            }
            Bitmap frame = bitmap;
            if (bitmap.getWidth() != mWidth || bitmap.getHeight() != mHeight) {
                frame = Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true);
            }
            byte[] indexedPixels = getIndexedPixels(frame);
            if (frame != bitmap) {
                frame.recycle();
            }
            writeGraphicControlExtension();
            writeImageDescriptor();
            new LzwEncoder(indexedPixels).encode(mOut);
            mFirstFrame = false;
            return true;
        } catch (IOException e) {
            Log.e(TAG, "(addFrame) --- " + e.getMessage());
            return false;
        }
    }

    /**
     * Writes the trailer and flushes. A GIF without frames is still well-formed (a 1x1 screen).
     */
    public boolean finish() {
        if (!mStarted) {
            return false;
        }
        mStarted = false;
        try {
            if (mFirstFrame) {
                mWidth = 1;
                mHeight = 1;
                writeLogicalScreenDescriptor();
                writePalette();
            }
            mOut.write(0x3b);
            mOut.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "(finish) --- " + e.getMessage());
            return false;
        } finally {
            mOut = null;
            mFirstFrame = true;
        }
    }

    private static int paletteIndex(int color) {
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        int ri = (r * 7 + 127) / 255;
        int gi = (g * 7 + 127) / 255;
        int bi = (b * 3 + 127) / 255;
        return (ri << 5) | (gi << 2) | bi;
    }

    private byte[] getIndexedPixels(Bitmap bitmap) {
        int count = mWidth * mHeight;
        int[] pixels = new int[count];
        bitmap.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
        byte[] indexed = new byte[count];
        for (int i = 0; i < count; i++) {
            indexed[i] = (byte) paletteIndex(pixels[i]);
        }
        return indexed;
    }

    private void writeLogicalScreenDescriptor() throws IOException {
        writeShort(mWidth);
        writeShort(mHeight);
        // Global colour table present, 8 bits per primary, not sorted, 2^(7+1) entries.
        mOut.write(0x80 | 0x70 | 0x07);
        mOut.write(0); // background colour index
        mOut.write(0); // no pixel aspect ratio
    }

    private void writePalette() throws IOException {
        byte[] palette = new byte[PALETTE_SIZE * 3];
        for (int i = 0; i < PALETTE_SIZE; i++) {
            int ri = (i >> 5) & 0x7;
            int gi = (i >> 2) & 0x7;
            int bi = i & 0x3;
            palette[i * 3] = (byte) (ri * 255 / 7);
            palette[i * 3 + 1] = (byte) (gi * 255 / 7);
            palette[i * 3 + 2] = (byte) (bi * 255 / 3);
        }
        mOut.write(palette);
    }

    private void writeNetscapeExtension() throws IOException {
        mOut.write(0x21); // extension introducer
        mOut.write(0xff); // application extension
        mOut.write(11);
        writeString("NETSCAPE2.0");
        mOut.write(3);
        mOut.write(1);
        writeShort(mRepeat);
        mOut.write(0);
    }

    private void writeGraphicControlExtension() throws IOException {
        mOut.write(0x21);
        mOut.write(0xf9);
        mOut.write(4);
        // No disposal specified, no user input, no transparency.
        mOut.write(0);
        writeShort(mDelay);
        mOut.write(0); // transparent colour index (unused)
        mOut.write(0);
    }

    private void writeImageDescriptor() throws IOException {
        mOut.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(mWidth);
        writeShort(mHeight);
        // No local colour table, not interlaced.
        mOut.write(0);
    }

    private void writeShort(int value) throws IOException {
        mOut.write(value & 0xff);
        mOut.write((value >> 8) & 0xff);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            mOut.write((byte) s.charAt(i));
        }
    }

    /**
     * GIF's variable-length LZW: codes start at MIN_CODE_SIZE + 1 bits and grow up to 12 bits;
     * when all 4096 codes are used a clear code starts a new table. Codes are packed
     * least-significant bit first into sub-blocks of at most 255 bytes.
     */
    private static class LzwEncoder {
        private static final int MAX_BITS = 12;
        private static final int MAX_MAX_CODE = 1 << MAX_BITS;
        /**
         * Open-addressing table of (prefix code, next index) pairs; a prime larger than 4096.
         */
        private static final int HASH_SIZE = 5003;

        private final byte[] mPixels;
        private final int[] mHashKeys = new int[HASH_SIZE];
        private final int[] mHashCodes = new int[HASH_SIZE];
        private final int mClearCode = 1 << MIN_CODE_SIZE;
        private final int mEndCode = mClearCode + 1;
        private final int mInitBits = MIN_CODE_SIZE + 1;

        private int mBits;
        private int mMaxCode;
        private int mFreeCode;
        private boolean mClearFlag;

        private int mAccumulator;
        private int mAccumulatedBits;
        private final byte[] mBlock = new byte[255];
        private int mBlockLength;
        private OutputStream mOut;

        LzwEncoder(byte[] pixels) {
            mPixels = pixels;
        }

        void encode(OutputStream out) throws IOException {
            mOut = out;
            out.write(MIN_CODE_SIZE);

            mBits = mInitBits;
            mMaxCode = (1 << mBits) - 1;
            mFreeCode = mClearCode + 2;
            mClearFlag = false;
            mAccumulator = 0;
            mAccumulatedBits = 0;
            mBlockLength = 0;
            clearHash();

            output(mClearCode);
            if (mPixels.length > 0) {
                int prefix = mPixels[0] & 0xff;
                for (int i = 1; i < mPixels.length; i++) {
                    int c = mPixels[i] & 0xff;
                    int key = (c << MAX_BITS) | prefix;
                    int slot = findSlot(key);
                    if (mHashKeys[slot] == key) {
                        prefix = mHashCodes[slot];
                        continue;
                    }
                    output(prefix);
                    prefix = c;
                    if (mFreeCode < MAX_MAX_CODE) {
                        mHashKeys[slot] = key;
                        mHashCodes[slot] = mFreeCode++;
                    } else {
                        clearHash();
                        mFreeCode = mClearCode + 2;
                        mClearFlag = true;
                        output(mClearCode);
                    }
                }
                output(prefix);
            }
            output(mEndCode);

            // The rest of the bits, then the last sub-block and the block terminator.
            if (mAccumulatedBits > 0) {
                addByte(mAccumulator & 0xff);
                mAccumulator = 0;
                mAccumulatedBits = 0;
            }
            flushBlock();
            out.write(0);
        }

        private void clearHash() {
            java.util.Arrays.fill(mHashKeys, -1);
        }

        private int findSlot(int key) {
            int slot = (key * 31 + (key >>> 12)) % HASH_SIZE;
            if (slot < 0) {
                slot += HASH_SIZE;
            }
            while (mHashKeys[slot] != -1 && mHashKeys[slot] != key) {
                slot++;
                if (slot == HASH_SIZE) {
                    slot = 0;
                }
            }
            return slot;
        }

        private void output(int code) throws IOException {
            mAccumulator |= code << mAccumulatedBits;
            mAccumulatedBits += mBits;
            while (mAccumulatedBits >= 8) {
                addByte(mAccumulator & 0xff);
                mAccumulator >>>= 8;
                mAccumulatedBits -= 8;
            }

            // The decoder widens its codes one entry later than the table grows here, so the
            // width changes only after the code that used the old width is written.
            if (mFreeCode > mMaxCode || mClearFlag) {
                if (mClearFlag) {
                    mBits = mInitBits;
                    mMaxCode = (1 << mBits) - 1;
                    mClearFlag = false;
                } else {
                    mBits++;
                    mMaxCode = mBits == MAX_BITS ? MAX_MAX_CODE : (1 << mBits) - 1;
                }
            }
        }

        private void addByte(int b) throws IOException {
            mBlock[mBlockLength++] = (byte) b;
            if (mBlockLength == mBlock.length) {
                flushBlock();
            }
        }

        private void flushBlock() throws IOException {
            if (mBlockLength > 0) {
                mOut.write(mBlockLength);
                mOut.write(mBlock, 0, mBlockLength);
                mBlockLength = 0;
            }
        }
    }
}
