/*
 * Plays streamed PCM audio through one shared AudioTrack on a background thread and feeds the
 * played samples to an optional echo canceller. startPlay clears the queue, bumps a session
 * counter and starts a thread. pushAudioData queues frames at the front while playing, and the
 * thread takes them from the back, so frames play in arrival order. playing rebuilds the track
 * when a frame's stream type, sample rate or channel count changes, writes the bytes, and passes
 * the samples on in 160-sample blocks.
 */
package com.android.bc.component;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.android.bc.devicemanager.BCAudioData;
import com.android.bc.util.Utility;
import com.android.webrtc.audio.MobileAEC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.concurrent.CopyOnWriteArrayList;

public class BCAudioPlayer {

    public static final String TAG = "BCAudioPlayer";

    public static final int AUDIO_SAMPLE_RATE = 8000;
    public static final int AUDIO_BUFFER_SCALE = 4;

    /**
     * Created eagerly; getPlayer returns this single instance and the private constructor allows
     * no other.
     */
    private static final BCAudioPlayer singleton = new BCAudioPlayer();
    /**
     * Collects far-end samples across calls to playing; mAECBufPos counts how many are filled, so
     * a partial block carries over to the next frame.
     */
    private final short[] mAECBuffer = new short[160];
    private MobileAEC mAEC;
    private Thread mPlayThread;
    /**
     * startPlay and stopPlay each add one; a play thread runs only while the value it copied at
     * start still matches, so an older thread ends even if playing has resumed.
     */
    private int mPlaySession = 0;
    private int mAECBufPos = 0;
    private Boolean mIsPlaying = false;
    private AudioTrack mAudioTrack = null;
    /**
     * Format of the current track, compared with each frame to decide whether the track must be
     * rebuilt.
     */
    private int mSampleRate = 8000;
    private int mChannels = 1;
    private int mStreamType = AudioManager.STREAM_MUSIC;
    private CopyOnWriteArrayList<BCAudioData> mAudioDataQueue =
            new CopyOnWriteArrayList<BCAudioData>();

    private BCAudioPlayer(){

    }

    public static BCAudioPlayer getPlayer(){
        return singleton;
    }

    private class AudioRunnable implements Runnable {
        int mSession = -1;
        @Override
        public void run() {
            // Copied first so this thread can tell when stopPlay or a later startPlay has moved
            // the counter.
            mSession = mPlaySession;

            synchronized (BCAudioPlayer.this) {
                // A track left by an earlier session is restarted here rather than rebuilt.
                if(null != mAudioTrack){
                    mAudioTrack.stop();
                    mAudioTrack.play();
                }
            }

            while(mIsPlaying == true &&
                    mSession == mPlaySession)
            {
                if(mAudioDataQueue.isEmpty()){
                    Utility.threadSleep(10);
                    continue;
                }

                BCAudioData data;
                // stopPlay can clear the queue between the isEmpty check and this get, so an index
                // error just restarts the loop.
                try {
                    data = mAudioDataQueue.get(mAudioDataQueue.size()-1);
                } catch (IndexOutOfBoundsException e) {
                    continue;
                }
                mAudioDataQueue.remove(data);

                // On failure the track is released and dropped, so the next frame's playing call
                // builds a new one.
                if(playing(data) < 0){
                    Utility.showErrorTag(TAG, "(run) --- play failed");
                    if(mAudioTrack != null) {
                        mAudioTrack.stop();
                        mAudioTrack.release();
                    }
                    mAudioTrack = null;
                    Utility.threadSleep(10);
                }
            }
            synchronized (BCAudioPlayer.this) {
                // Releases only when playing has stopped; if a new session has already started,
                // the track is left for its thread.
                if(mAudioTrack != null && !mIsPlaying) {
                    mAudioTrack.stop();
                    mAudioTrack.release();
                    mAudioTrack = null;
                }
            }
        }
    }

    public void setAEC(MobileAEC aec){
        synchronized (this){
            mAEC = aec;
        }
    }

    public void pushAudioData(BCAudioData data){
        if(!mIsPlaying){
            return;
        }

        // Newest goes to index 0; the play thread takes the last element, which is the oldest.
        mAudioDataQueue.add(0, data);
    }

    private int playing(BCAudioData data){
        if(data == null){
            return -1;
        }

        byte[] frameData = data.getMedia();
        int frameDataLen = data.getLength();
        if (frameData == null || frameDataLen <= 0){
            Utility.showErrorTag(TAG, "(playing) --- DataFrameDesc is error ...");
            return -1;
        }

        if (mAudioTrack == null    ||
                data.getStreamType() != mStreamType ||
                data.getSampleRate() != mSampleRate ||
                data.getChannels() != mChannels
                ) {
            mSampleRate = data.getSampleRate();
            mStreamType = data.getStreamType();
            mChannels = data.getChannels();

            int nAudioTrackFormat;
            if (1 == mChannels) {
                nAudioTrackFormat = AudioFormat.CHANNEL_OUT_MONO;
            } else {
                // Any count other than 1 plays as stereo, with an error logged when it is not 2.
                if (2 != mChannels) {
                    Log.e(TAG, "(playing) --- channel info error");
                }
                nAudioTrackFormat = AudioFormat.CHANNEL_OUT_STEREO;
            }

            if (mAudioTrack != null) {
                mAudioTrack.stop();
                mAudioTrack.release();
            }

            int nMinBufSize = AudioTrack.getMinBufferSize(mSampleRate, nAudioTrackFormat,
                    AudioFormat.ENCODING_PCM_16BIT);

            mAudioTrack = new AudioTrack(mStreamType, mSampleRate, nAudioTrackFormat,
                    AudioFormat.ENCODING_PCM_16BIT, nMinBufSize * AUDIO_BUFFER_SCALE,
                    AudioTrack.MODE_STREAM);

            mAudioTrack.play();
        }

        int playLen = mAudioTrack.write(frameData, 0, frameDataLen);
        synchronized (this) {
            // Feed the played samples to the echo canceller as far-end reference, 160 samples at a time
            if (playLen > 0 && null != mAEC) {
                try {
                    // Samples are read as little-endian 16-bit values, and an odd trailing byte is
                    // dropped. At 8000 Hz a 160-sample block is 20 ms: a 320-byte frame fills
                    // exactly one block, while 100-byte frames give 50 samples each and reach 160
                    // on the fourth frame with 40 left over.
                    short[] temp = new short[frameDataLen / 2];
                    ByteBuffer byteBuffer = ByteBuffer.wrap(frameData);
                    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
                    shortBuffer.get(temp);

                    for (int i = 0; i < frameDataLen / 2; i++) {
                        mAECBuffer[mAECBufPos++] = temp[i];
                        if (mAECBufPos == 160) {
                            mAEC.farendBuffer(mAECBuffer, 160);
                            mAECBufPos = 0;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // Zero when the track accepted at least one byte; a zero or negative write count gives -1.
        return playLen > 0 ? 0 : -1;
    }

    public void startPlay(){
        if(mIsPlaying){
            return;
        }
        mAudioDataQueue.clear();
        mPlaySession += 1;
        mIsPlaying = true;

        mPlayThread = new Thread(new AudioRunnable());
        mPlayThread.start();
    }

    public void stopPlay(){
        if(!mIsPlaying){
            return;
        }
        // The thread is not joined. It ends when it next checks the session, and then releases
        // the track unless a new session has started.
        mPlaySession += 1;
        mIsPlaying = false;
        mAudioDataQueue.clear();
    }

    public boolean getIsPlaying(){
        return mIsPlaying;
    }

}
