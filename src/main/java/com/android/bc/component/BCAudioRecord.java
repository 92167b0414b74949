/*
 * Captures microphone audio through an AudioRecord opened with a 320-byte buffer and reads it in
 * blocks on a worker thread. Each block goes through a MobileAEC echo canceller, which is shared
 * with the BCAudioPlayer singleton, and the processed bytes go to an IRecordDelegate. startRecord
 * first probes microphone access with a temporary recorder via getRecordState, then calls
 * initRecord if needed, which creates the recorder and attaches the platform echo canceller and
 * noise suppressor when available. stopRecord clears the worker's flag, releases the recorder and
 * effects and resets mIsInit, so the next start builds everything again. The worker's read and
 * stopRecord both hold the instance lock, so a read and a stop never interleave.
 */
package com.android.bc.component;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.util.Log;

import com.android.webrtc.audio.MobileAEC;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BCAudioRecord {
    /**
     * Used both as the AudioRecord buffer size set in initRecord and as the smallest read the
     * worker forwards; shorter reads are dropped.
     */
    public static final int BUFFER_MIN_SIZE = 320;
    private int mChannelConfig = 0;
    /**
     * 音频编码方式
     */
    private int mRecordEncodeType;
    private int mSampleRate = 0;
    private int mBufferSize = 0;
    /**
     * Set by initRecord and cleared by stopRecord, so each start after a stop creates a new
     * AudioRecord.
     */
    private Boolean mIsInit = false;
    /**
     * Lets repeated startRecord or stopRecord calls return 0 early; startRecord sets it before
     * taking the lock and lowers it again if the recorder is not initialized.
     */
    private Boolean mIsRecording = false;
    private Thread mRecordThread = null;
    private static final String TAG = "BCAudioRecord";
    private RecordRunnable mRecordRunnable = null;
    private IRecordDelegate mDelegate = null;
    private AcousticEchoCanceler mAcousticEchoCanceler;
    private NoiseSuppressor mNoiseSuppressor;
    /**
     * Created by the worker on its first run and registered with the player singleton; a worker
     * clears it on exit only while it is still the current runnable.
     */
    private MobileAEC mAEC;

    public BCAudioRecord(){
        mAudioRecord = null;
    }

    /**
     * Called on the worker thread with the number of bytes read; the array passed is reused for
     * the next block, so a receiver that keeps the data must copy it.
     */
    public interface IRecordDelegate{
        void recordDataUpdate(byte[] data,int length);
    }

    /**
     * Results of getRecordState; startRecord hands the two negative codes back to its caller
     * unchanged.
     */
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_NO_PERMISSION = -2;
    public static final int STATE_RECORDING = -3;
    public static final int SAMPLE_RATE_16000 = 16000;


    private class RecordRunnable implements  Runnable {
        /**
         * Written by stopRecord on the caller's thread and read by the worker loop, which checks
         * it again under the instance lock before each read.
         */
        private Boolean mRecordThreadRunning = false;
        public boolean getRecordThreadRunning() {
            return mRecordThreadRunning;
        }
        public void setRecordThreadRunning(Boolean running) {
            this.mRecordThreadRunning = running;
        }

        /**
         * Writes the whole array over the file's earlier contents and returns true; returns false
         * on null input or any exception.
         */
        private boolean saveFile(File targetFile ,byte[] recordData) {
            if (targetFile == null || recordData == null) {
                return false;
            }
            try {
                FileOutputStream fos  = new FileOutputStream(targetFile);
                fos.write(recordData);
                fos.flush();
                fos.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public void run() {
            // Runs on the recorder thread. The loop stops when the flag is cleared, when the
            // recorder is null, or when a read returns a negative result. The shared AEC is
            // cleared on the way out unless a newer session has started.
            byte[] audioData = new byte[mBufferSize];
            int bufferReadResult = 0;

            // The canceller is built for 16 kHz whatever sample rate initRecord received, set to
            // its most aggressive mode, and passed to the player singleton.
            if (mAEC == null) {
                mAEC = new MobileAEC(MobileAEC.SamplingFrequency.FS_16000Hz);
                mAEC.setAecmMode(MobileAEC.AggressiveMode.MOST_AGGRESSIVE).prepare();
                BCAudioPlayer.getPlayer().setAEC(mAEC);
            }

            // Sized once from mBufferSize: 320 bytes give 160 16-bit samples for the canceller's
            // input and output.
            byte[] byteOutput = new byte[mBufferSize];
            short[] shortOutput = new short[mBufferSize/2];
            short[] shortOutput2 = new short[mBufferSize/2];
            while (mRecordThreadRunning) {
                // stopRecord takes this same lock, so the recorder cannot be stopped and released
                // during a read; the flag is checked again because stopRecord may have run while
                // this thread waited.
                synchronized (BCAudioRecord.this) {
                    if (!mRecordThreadRunning) {
                        break;
                    }
                    if (mAudioRecord == null) {
                        Log.e(TAG, "(run) --- mAudioRecord is null");
                        break;
                    }
                    bufferReadResult = mAudioRecord.read(audioData, 0, mBufferSize);
                }

                if (bufferReadResult >= 0) {
                    // Reads under 320 bytes are skipped rather than padded.
                    if (BUFFER_MIN_SIZE > bufferReadResult) {
                        continue;
                    }
                    if (bufferReadResult != mBufferSize) {
                        Log.d(TAG, "(run) --- bufferReadResult != mBufferSize");
                        byte[] data = new byte[bufferReadResult];
                        System.arraycopy(audioData, 0, data, 0, bufferReadResult);
                        audioData = data;
                    }
                    try {
                        // Decodes the bytes as little-endian 16-bit samples into shortOutput; if
                        // the data holds fewer samples than the array, get throws and the catch
                        // below forwards the raw bytes.
                        ByteBuffer.wrap(audioData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shortOutput);
                        mAEC.echoCancellation(
                                shortOutput,
                                null,
                                shortOutput2,
                                (short)(mBufferSize / 2),
                                (short)50
                        );
                        // Encodes the processed samples back to little-endian bytes in byteOutput,
                        // which is reused on every block.
                        ByteBuffer.wrap(byteOutput).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(shortOutput2);
                        if (mDelegate != null) {
                            mDelegate.recordDataUpdate(byteOutput,bufferReadResult);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mDelegate != null) {
                            mDelegate.recordDataUpdate(audioData,bufferReadResult);
                        }
                    }

                } else {
                    // A negative result is an AudioRecord error code; the loop ends and the shared
                    // canceller is cleared below.
                    Log.e(TAG, "(run) --- read error bufferReadResult " + bufferReadResult);
                    break;
                }
            }
            synchronized (BCAudioRecord.this) {
                // A new worker reads mAEC on every block, so an old worker that cleared it after
                // being replaced would leave the new session without a canceller.
                if (mRecordRunnable == this) {
                    mAEC = null;
                    BCAudioPlayer.getPlayer().setAEC(null);
                }
            }
        }
    }

    private AudioRecord mAudioRecord = null;
    /**
     * Returns 0 at once when already initialized, without applying the new arguments. Otherwise it
     * stores them, passing the second as the AudioRecord audio format, and builds a
     * voice-communication recorder with a 320-byte buffer; it returns -1 if the constructor
     * throws. The recorder's session id is used to attach the platform effects.
     */
    public int initRecord(int channelConfig,int ancodingBitRate,int sampleRate){
        if (mIsInit) {
            return 0;
        }
        mChannelConfig = channelConfig;
        mRecordEncodeType = ancodingBitRate;
        mSampleRate = sampleRate;
        if (mAudioRecord == null) {
            mBufferSize = BUFFER_MIN_SIZE;
            try {
                mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                        mSampleRate,
                        mChannelConfig,
                        mRecordEncodeType,
                        mBufferSize);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        int audioSession =  mAudioRecord.getAudioSessionId();
        // Each effect is optional: when it is unavailable or create gives null, its field stays
        // null and recording goes on without it.
        if (AcousticEchoCanceler.isAvailable()) {
            mAcousticEchoCanceler = AcousticEchoCanceler.create(audioSession);
            if (mAcousticEchoCanceler != null) {
                mAcousticEchoCanceler.setEnabled(true);
            }
        }

        if (NoiseSuppressor.isAvailable()) {
            mNoiseSuppressor = NoiseSuppressor.create(audioSession);
            if (mNoiseSuppressor != null) {
                mNoiseSuppressor.setEnabled(true);
            }
        }

        mIsInit = true;
        return 0;

    }

    /**
     * Returns 0 if already recording, a negative code from the probe, or -1 when init fails or the
     * recorder is not in STATE_INITIALIZED. Each successful start creates a new runnable and a new
     * worker thread.
     */
    public int startRecord(int channelConfig,int ancodingBitRate,int sampleRate) {

        if (mIsRecording) {
            return 0;
        }
        // The probe runs on every start, before this object's recorder is created or started.
        int ret = getRecordState();
        if (ret != STATE_SUCCESS) {
            return ret;
        }
        if (!mIsInit) {
            ret = initRecord(channelConfig,ancodingBitRate,sampleRate);
            if (ret < 0) {
                Log.e(TAG, "(startRecord) --- init failed");
                return -1;
            }
        }
        if (mAudioRecord == null) {
            Log.e(TAG, "(startRecord) --- mAudioRecord is null");
            return -1;
        }
        mIsRecording = true;
        synchronized(this) {
            if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                mAudioRecord.startRecording();
                // A fresh runnable for each session lets an old worker see at exit that it has
                // been replaced.
                mRecordRunnable = new RecordRunnable();
                mRecordRunnable.setRecordThreadRunning(true);
                mRecordThread = new Thread(mRecordRunnable);
                mRecordThread.start();
            } else {
                mIsRecording = false;
                return -1;
            }
        }
        return 0;
    }

    /**
     * Probes the microphone by starting a temporary 44.1 kHz mono 16-bit recorder, reading one
     * block and releasing it. It returns STATE_NO_PERMISSION when startRecording throws or the
     * read gives nothing, and STATE_RECORDING when the recorder does not enter the recording
     * state. Otherwise it returns STATE_SUCCESS, also when an exception escapes elsewhere in the
     * probe.
     */
    public int getRecordState() {
        try{
            AudioRecord mAudiaRecord = null;
            // The probe recorder's buffer is 100 times the minimum size, while the read asks for
            // one minimum-size count of shorts.
            int mMinRecBufSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)*100;
            int mRecBufSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            mAudiaRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mMinRecBufSize);
            short[] mByteBufer = new short[mRecBufSize];
            try {
                mAudiaRecord.startRecording();//出错
            } catch (Exception e) {
                e.printStackTrace();
                mAudiaRecord.release();
                Log.e(TAG, "startRecording Exception");
                return STATE_NO_PERMISSION;//没有麦克风权限
            }
            if (mAudiaRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                mAudiaRecord.stop();
                mAudiaRecord.release();
                Log.e(TAG, "AudioRecord is in RECORDSTATE_RECORDING");
                return STATE_RECORDING;//正在被占用或者没有录音权限
            }
            int readsize = mAudiaRecord.read(mByteBufer, 0, mByteBufer.length);
            if (readsize <= 0) {
                mAudiaRecord.stop();
                mAudiaRecord.release();
                Log.e(TAG, "readSize <= 0");
                return STATE_NO_PERMISSION;//没有麦克风权限
            }
            mAudiaRecord.stop();
            mAudiaRecord.release();
            return STATE_SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return STATE_SUCCESS;

    }

    /**
     * Does everything under the lock the worker reads with and does not join the worker, which
     * exits at its next flag check or when it finds the recorder null.
     */
    public int stopRecord() {
        if (!mIsRecording) {
            return 0;
        }
        mIsRecording = false;
        synchronized (this) {
            if (mAudioRecord == null) {
                return 0;
            }
            mRecordRunnable.setRecordThreadRunning(false);
            mAudioRecord.stop();
            mAudioRecord.release();
            mAudioRecord = null;
            if (mAcousticEchoCanceler != null) {
                mAcousticEchoCanceler.release();
                mAcousticEchoCanceler = null;
            }
            if (mNoiseSuppressor != null) {
                mNoiseSuppressor.release();
                mNoiseSuppressor = null;
            }
            mIsInit = false;

        }

        return 0;
    }

    /**
     * Releases the recorder and effects without changing mIsRecording or the worker flag; a
     * running worker then finds mAudioRecord null on its next iteration and exits.
     */
    public void release() {
        if (mAudioRecord == null){
            Log.e(TAG,"(release) --- is null");
            return;
        }
        synchronized (this) {
            mAudioRecord.release();
            mAudioRecord = null;
            if (mAcousticEchoCanceler != null) {
                mAcousticEchoCanceler.release();
            }
            if (mNoiseSuppressor != null) {
                mNoiseSuppressor.release();
            }
        }


    }

    public IRecordDelegate getDelegate() {
        return mDelegate;
    }

    public boolean getIsRecording() {
        return mIsRecording;
    }

    /**
     * Treats each of the first readBufferSize bytes as a signed sample, averages their squares and
     * returns 10·log10 of that mean, truncated to int. It returns -1 for a null buffer or a size
     * outside 1..length. Example: four bytes of 10 give a mean of 100 and a result of 20. An
     * all-zero buffer gives negative infinity, which the int cast turns into Integer.MIN_VALUE.
     */
    public int getSoundValue(final int readBufferSize,byte[] readBuffer) {
        if (readBuffer == null) {
            Log.e(TAG,"(getSoundValue) --- readBuffer is null");
            return -1;
        }
        if (readBufferSize <= 0 || readBufferSize > readBuffer.length) {
            return -1;
        }
        int sum = 0;

        for (int i = 0;i < readBufferSize; ++i) {
            sum += (readBuffer[i]*readBuffer[i]);
        }

        double amplitude = (double) sum/readBufferSize;
        int db = 0;
        db = (int)(10.0 * Math.log10(amplitude));
        return db;

    }

    public void setDelegate(IRecordDelegate delegate) {
        mDelegate =  delegate;
    }
}
