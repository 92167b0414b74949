/*
 * Carries one audio chunk in a fixed 4097-byte buffer, together with its valid length, timestamp,
 * sample rate (8000 by default), channel count (1) and audio stream type. clone produces a copy
 * whose buffer is separate from the source.
 */
package com.android.bc.devicemanager;

import android.media.AudioManager;

public class BCAudioData implements Cloneable{

    /*****************Constant******************/
    public static final int AUDIO_DATA_MAX_LENGHT = 4096;

    /*****************Inner Value****************/
    private byte[] mMedia = new byte[AUDIO_DATA_MAX_LENGHT+1];

    private int mLength = 0;

    private long mPts = 0;

    private int mSampleRate = 8000;

    private int mChannels = 1;

    private int mStreamType = AudioManager.STREAM_MUSIC;

    /*****************Init*****************/
    public BCAudioData() {
    }

    @Override
    public Object clone() {
        BCAudioData obj = null;
        try{
            // Object.clone copies the buffer reference, so the next line swaps in a fresh array
            // before copying the bytes. Without it, both objects would share and overwrite one
            // buffer.
            obj = (BCAudioData)super.clone();
            obj.setMedia(new byte[AUDIO_DATA_MAX_LENGHT+1]);
            obj.putDataWithByteBuffer(this.getMedia(), this.getLength());
        }catch(Exception e){
            e.printStackTrace();
        }
        return obj;
    }

    /*****************Functions*******************/
    public void putDataWithByteBuffer(byte[] data, int size){
        if(data==null){
            return;
        }

        // A negative size or one over 4096 is ignored without error, keeping the previous bytes
        // and length. A size of 0 sets the length to 0.
        if(size>AUDIO_DATA_MAX_LENGHT||size<0){
            return;
        }

        // Throws if data or the current buffer is shorter than size, for example after setMedia
        // installed a smaller array.
        System.arraycopy(data, 0, mMedia, 0, size);
        mLength =size;
    }

    /*****************Property******************/
    public void setMedia(byte[] mMedia) {
        this.mMedia = mMedia;
    }

    public byte[] getMedia() {
        return mMedia;
    }

    public int getLength() {
        return mLength;
    }

    public long getPts() {
        return mPts;
    }

    public void setPts(long mPts) {
        this.mPts = mPts;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public void setSampleRate(int mSampleRate) {
        this.mSampleRate = mSampleRate;
    }

    public int getChannels() {
        return mChannels;
    }

    public void setChannels(int mChannels) {
        this.mChannels = mChannels;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public void setStreamType(int mStreamType) {
        this.mStreamType = mStreamType;
    }
}
