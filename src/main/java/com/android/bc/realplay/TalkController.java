/*
 * Runs two-way talk for the preview screen's current channel. openTalk checks that preview is
 * running, connects the device and asks the channel to open talk on the device's posted queue. A
 * channel observer then waits for the SDK to report OPENSUCCESS before starting the microphone
 * recorder, whose buffers go to the channel with the current gain. Talk state changes are
 * broadcast as Bundles through a private Observable and unpacked by TalkObserver subclasses into
 * one of three callbacks. A proximity sensor listener blocks touches while the phone is held close
 * during talk with the speaker off. start() registers the sensor and channel observer, and stop()
 * closes talk and undoes both.
 */
package com.android.bc.realplay;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.component.BCAudioRecord;
import com.android.bc.component.BCToast;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelTalkStateObserver;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalApplication;
import com.android.bc.player.IPlayerChannelProvider;
import com.android.bc.player.IPlayerStateProvider;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.sdkdata.talk.BC_TALK_STATE_E;
import com.android.bc.sdkdata.talk.TalkAbility;
import com.android.bc.util.Utility;

import java.util.Observable;
import java.util.Observer;

/**
 * This controller is used to control talking in the preview interface.
 */
public class TalkController implements IPreviewChannelController  {
    public static final String PROGRESS_BAR_OPENING_TALK_TAG = "PROGRESS_BAR_OPENING_TALK_TAG";

    private static final String TAG = "TalkController";

    /**
     * In-memory copy of the persisted speaker preference, loaded in init and written back by
     * setIsSpeakerOpen. It is read by the proximity listener and by onTalkOpenSucceed, so changes
     * take effect without reloading.
     */
    private boolean mIsSpeakerOpen;
    private IPlayerChannelProvider mChannelProvider;
    private IPlayerStateProvider mPlayerStateProvider;

    /**
     * 正在打开或已经打开对讲的通道。
     */
    private Channel mTalkOpenChannel;
    /**
     * Attached to the current channel in start() and removed in stop(). deleteObserver needs this
     * same instance, so the field must not be replaced between the two calls.
     */
    private ChannelTalkStateObserver mTalkStateObserver;
    /**
     * Microphone recorder. It is started only in onTalkOpenSucceed, and both close methods stop it
     * through the UI handler.
     */
    private BCAudioRecord mAudioRecord;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs
     * this controller. Observer notifications and recorder start/stop are funnelled through it.
     */
    private Handler mUIHandler;
    private TalkObservable mTalkObservable;
    /**
     * Gain passed with every buffer to talkSend. A value of exactly 0 makes the recorder delegate
     * drop buffers instead of sending them.
     */
    private float mTalkGain = 1.0f;

    /**
     * Proximity listener, registered in startSensor and unregistered in stopSensor.
     */
    private SensorEventListener mSensorEventListener;

    /**
     * Building the controller only creates the handler, recorder, observable and listeners.
     * Nothing is registered with a channel or the sensor manager until start() is called.
     */
    public TalkController(IPlayerChannelProvider channelProvider,
            IPlayerStateProvider playerStateProvider) {
        mChannelProvider = channelProvider;
        mPlayerStateProvider = playerStateProvider;
        init();
    }

    private void init() {
        mUIHandler = new Handler();
        mAudioRecord = new BCAudioRecord();
        mTalkObservable = new TalkObservable();
        // Stored state of the speaker, on by default
        mIsSpeakerOpen = Utility.getShareFileData(
                GlobalApplication.getInstance().getApplicationContext(),
                "SHARE_FILE_KEY_IS_SPEAKER_OPEN", true);

        /**
         *  Observer of the talk state of the current channel
         */
        mTalkStateObserver = new ChannelTalkStateObserver() {

            @Override
            public void talkStateChange(Channel who) {

                // All handling is deferred to the UI handler, and the current channel is read when
                // the task runs. A notification for a channel that is no longer current by then is
                // dropped.
                mUIHandler.post(() -> {
                    Channel localChannel = mChannelProvider.getCurrentChannel();
                    if (localChannel == null || !localChannel.equals(who)) {
                        return;
                    }

                    BC_TALK_STATE_E state = who.getTalkStateFromSDK();
                    if (BC_TALK_STATE_E.OPENSUCCESS == state) {
                        Log.e(TAG, "(talkStateChange) --- ");
                    }

                    // Observers get the no-argument form, so TalkObserver calls
                    // onTalkStateChanged() and must query the state itself. The state is read
                    // again afterwards, so recording starts only if the channel still reports
                    // OPENSUCCESS at that point.
                    mTalkObservable.talkStateChanged();
                    // 对讲开启成功的处理。
                    state = who.getTalkStateFromSDK();
                    if (BC_TALK_STATE_E.OPENSUCCESS == state) {
                        onTalkOpenSucceed();
                    }
                });
            }
        };

        mSensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                try {
                    float[] values = event.values;

                    if (values == null) {
                        return;
                    }

                    if (event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
                        return;
                    }

                    // A reading of 0 is taken as an object right at the sensor. The mask is shown
                    // only while talk is open and the speaker is off, the phone-to-ear case. Any
                    // other reading hides the mask whatever the talk state is.
                    if (values[0] == 0.0) {
                        boolean openTalking =
                                getIsTalkOpenSuccess()
                                        && !isSpeakerOpen();
                        if (!openTalking) {
                            return;
                        }

                        Log.d(TAG, "hands up in calling activity");
                        if (mPlayerStateProvider != null) {
                            mPlayerStateProvider.showPlayerTouchBlockMask();
                        }
                    } else {
                        Log.d(TAG, "hands moved in calling activity");
                        if (mPlayerStateProvider != null) {
                            mPlayerStateProvider.hidePlayerTouchBlockMask();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };

        // Called for each recorded buffer. A buffer is sent only if recording is active, a current
        // channel exists, that channel reports OPENSUCCESS and the gain is non-zero.
        mAudioRecord.setDelegate((data, length) -> {
            if (!mAudioRecord.getIsRecording()) {
                return;
            }

            Channel localChannel = mChannelProvider.getCurrentChannel();
            if (localChannel == null) {
                return;
            }

            BC_TALK_STATE_E state = localChannel.getTalkStateFromSDK();
            if (BC_TALK_STATE_E.OPENSUCCESS != state) {
                return;
            }
            // The float gain is compared with a long literal, which widens to 0.0f. Only a gain of
            // 0 matches, so setTalkGain(0f) silences the talk while the recorder keeps running;
            // 0.5f sends every buffer at half gain.
            if (0L == mTalkGain) {
                return;
            }
            localChannel.talkSend(data, length, mTalkGain);
        });
    }

    /**
     * Starts the proximity sensor and observes the talk state of the current channel.
     */
    public void start() {
        startSensor();

        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel != null) {
            // Only the channel that is current at this moment is observed. stop() removes the
            // observer from whichever channel is current when it runs.
            channel.addObserver(mTalkStateObserver);
        }
    }

    /**
     * Closes the talk, stops the sensor and stops observing the talk state of the current channel.
     */
    public void stop() {
        // Talk is closed first, so the recorder and SDK close are queued before the sensor is
        // removed. stopSensor also hides any touch-block mask left showing.
        closeTalk();
        stopSensor();

        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel != null) {
            channel.deleteObserver(mTalkStateObserver);
        }
    }

    public void addObserver(TalkObserver observer) {
        mTalkObservable.addObserver(observer);
    }

    public void deleteObserver(TalkObserver observer) {
        mTalkObservable.deleteObserver(observer);
    }

    /**
     * Reacts only to the device that owns mTalkOpenChannel, the channel where talk was opened.
     * Login changes of any other device are ignored.
     */
    @Override
    public void onDeviceLoginStateChanged(Device observable) {
        if (observable == null) {
            return;
        }

        if (mTalkOpenChannel == null) {
            return;
        }

        if (!observable.equals(mTalkOpenChannel.getDevice())) {
            return;
        }

        // Close the talk when the device is closing or closed
        BC_DEVICE_STATE_E state = observable.getDeviceState();
        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSING == state
                || BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED == state) {
            closeTalk();
        }
    }

    /**
     * No talk handling is needed for this event.
     */
    @Override
    public void onCameraUnbind() {

    }

    @Override
    public void onDeviceAbilityChanged(Device observable) {

    }

    @Override
    public void onNetworkChanged(BC_NET_TYPE networkType) {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Whether the talk is open on the current channel
     *
     * @return True: The talk is open
     *         False: No current channel or the talk is not open
     */
    public boolean getIsTalkOpenSuccess() {
        // Reads the SDK state of the channel that is current now, not of mTalkOpenChannel. The
        // sensor listener relies on this method.
        Channel currentChannel = mChannelProvider.getCurrentChannel();
        if (currentChannel == null) {
            return false;
        }

        BC_TALK_STATE_E state = currentChannel.getTalkStateFromSDK();
        return BC_TALK_STATE_E.OPENSUCCESS == state;
    }

    /**
     * Get the method of the speaker state
     *
     * @return True: The speaker is turned on
     *         False: The speaker is turned off
     */
    public boolean isSpeakerOpen() {
        return mIsSpeakerOpen;
    }

    /**
     * Set the speaker state and store it
     */
    public void setIsSpeakerOpen(boolean isSpeakerOpen) {
        // Persisted immediately under the same key that init reads, so the choice survives a new
        // controller.
        mIsSpeakerOpen = isSpeakerOpen;
        Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(),
                "SHARE_FILE_KEY_IS_SPEAKER_OPEN", mIsSpeakerOpen);
    }

    /**
     * Runs on the UI handler after the SDK reports OPENSUCCESS. It starts recording in the format
     * of the first audio config the channel advertises, and returns silently if any part of that
     * ability data is missing or empty.
     */
    private void onTalkOpenSucceed() {
        final Context context = mPlayerStateProvider.getPlayerContext();
        if (context == null) {
            return;
        }

        Channel currentChannel = mChannelProvider.getCurrentChannel();
        if (currentChannel == null) {
            return;
        }

        // talk is successful open
        TalkAbility ability = currentChannel.getTalkAbilityInfo();
        if (ability == null) {
            Log.e(getClass().getName(), "(startRecord) --- " + "ability is null");
            return;
        }

        if (ability.getAudioConfigTable() == null) {
            return;
        }

        if (ability.getAudioConfigTable().getAudioConfigs() == null) {
            return;
        }

        if (ability.getAudioConfigTable().getAudioConfigs().length == 0) {
            return;
        }

        TalkAbility.AudioConfig config = ability.getAudioConfigTable().getAudioConfigs()[0];

        // Sound track 0 selects mono and 1 selects stereo; any other value keeps mono. Sample
        // precision 16 or 8 selects 16-bit or 8-bit PCM; any other value keeps 16-bit. For
        // example, track 1 with precision 8 records stereo 8-bit at the config's sample rate.
        int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        if (0 == config.getSoundTrack()) {
            channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        } else if (1 == config.getSoundTrack()) {
            channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        }

        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        if (16 == config.getSamplePrecision()) {
            audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        } else if (8 == config.getSamplePrecision()) {
            audioFormat = AudioFormat.ENCODING_PCM_8BIT;
        }

        int rst = mAudioRecord.startRecord(channelConfig,
                audioFormat,
                config.getSampleRate());
        // Any negative result counts as failure. Codes -2 and -3 also show the
        // microphone-permission toast. The talk is then closed on the channel so the device does
        // not stay in talk with no audio.
        if (rst < 0) {
            Log.e(TAG, "(openTalkSelectedDevice) --- start record failed");

            if (rst == -2 || rst == -3) {
                BCToast.showToast(
                        context,
                        R.string.common_no_microphone_permission_dialog_message_android);
            }
            closeTalkForChannel(currentChannel);
            return;
        }
        // Recording has started, but with the speaker off the user is reminded by a toast.
        if (!mIsSpeakerOpen) {
            BCToast.showToast(
                    context,
                    R.string.live_page_toolbar_talk_speaker_turn_off_tip);
        }
    }

    /**
     * Requires a player context, a current channel with a device, and a preview status of -3.
     * Otherwise it shows a tip or error tag and changes no state.
     */
    public void openTalk() {
        final Context context = mPlayerStateProvider.getPlayerContext();
        if (context == null) {
            Log.e(TAG, "(openTalkForCurrentDevice) --- context is null");
            return;
        }

        Channel currentChannel = mChannelProvider.getCurrentChannel();
        if (currentChannel == null) {
            Utility.showErrorTag();
            return;
        }

        Device device = currentChannel.getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return;
        }

        // -3: the preview of the channel is open
        if (-3 != currentChannel.getPreviewStatus()) {
            BCToast.showToast(context, R.string.live_page_toolbar_start_live_first_tip);
            Log.d(TAG, "(openTalkSelectedDevice) --- channel is not opened");
            return;
        }

        // Set before any asynchronous work, so closeTalk and onDeviceLoginStateChanged can already
        // act on a talk that is still opening.
        mTalkOpenChannel = currentChannel;
        // OPENING is announced synchronously on the caller's thread. The later outcomes are
        // delivered through the UI handler.
        mTalkObservable.talkStateChanged(BC_TALK_STATE_E.OPENING);
        device.openDeviceAsync();
        // The posted task reads the device state when it runs, after the asynchronous open has
        // been requested. Any state other than OPEN_SUCCEED is sent to observers as a device
        // state, and mTalkOpenChannel is cleared.
        device.post(()-> {
            // Open the talk once the device is connected, otherwise report the device state
            BC_DEVICE_STATE_E state = device.getDeviceState();
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == state) {
                // A false result from talkOpen is reported as OPENFAILED. A true result only means
                // the request was made; success arrives later through mTalkStateObserver.
                if (!currentChannel.talkOpen()) {
                    mUIHandler.post(() -> {
                        mTalkOpenChannel = null;
                        mTalkObservable.talkStateChanged(BC_TALK_STATE_E.OPENFAILED);
                    });
                }
            } else {
                mUIHandler.post(() -> {
                    mTalkOpenChannel = null;
                    mTalkObservable.talkStateChanged(state);
                });
            }
        });
    }

    /**
     * Does nothing if no channel was opened for talk or that channel has no device. Observers get
     * CLOSED and the recorder stops on the UI handler, while talkClose runs on the device's own
     * posted queue.
     */
    public void closeTalk() {
        if (mTalkOpenChannel == null) {
            return;
        }

        if (mTalkOpenChannel.getDevice() == null) {
            return;
        }

        mUIHandler.post(() -> {
            mTalkObservable.talkStateChanged(BC_TALK_STATE_E.CLOSED);
            mAudioRecord.stopRecord();
        });

        // Captured in a final local because the lambda needs an effectively final value, and so
        // the posted close acts on this channel even if the field changes later.
        final Channel talkChannel = mTalkOpenChannel;
        talkChannel.getDevice().post(() -> talkChannel.talkClose());
    }

    /**
     * Shut down the channel's talking task
     * @param channel User specified channel
     * */
    public void closeTalkForChannel(Channel channel) {
        if (channel == null) {
            return;
        }

        if (channel.getDevice() == null) {
            return;
        }

        mUIHandler.post(() -> {
            mTalkObservable.talkStateChanged(BC_TALK_STATE_E.CLOSED);
            mAudioRecord.stopRecord();
        });

        // Skip closing when the talk is already closed
        BC_TALK_STATE_E state = channel.getTalkStateFromSDK();
        if (BC_TALK_STATE_E.CLOSED == state) {
            return;
        }

        channel.getDevice().post(()-> {
            // A non-zero talkClose result is only logged; observers have already been told CLOSED.
            if (channel.talkClose() != 0) {
                Log.e(TAG, "(fail) --- E_BC_CMD_TALK_CLOSE");
            }
        });
    }

    /**
     * Registers the proximity listener through the player's context. Nothing is registered when
     * that context is null, and exceptions from the sensor service are printed and ignored.
     */
    private void startSensor() {
        final Context context = mPlayerStateProvider.getPlayerContext();
        if (context == null) {
            return;
        }

        try {
            SensorManager sensorManager = (SensorManager) context
                    .getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null && mSensorEventListener != null) {
                Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                sensorManager.registerListener(
                        mSensorEventListener,
                        sensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the listener from every sensor it was registered for. The finally block hides
     * the touch-block mask only once the try is entered; with a null context the method returns
     * before that.
     */
    private void stopSensor() {
        final Context context = mPlayerStateProvider.getPlayerContext();
        if (context == null) {
            return;
        }

        try {
            SensorManager sensorManager = (SensorManager) context
                    .getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null && mSensorEventListener != null) {
                sensorManager.unregisterListener(mSensorEventListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mPlayerStateProvider != null) {
                mPlayerStateProvider.hidePlayerTouchBlockMask();
            }
        }
    }

    /**
     * No range check is applied. The new value is used from the next recorded buffer, and only 0
     * stops sending.
     */
    public void setTalkGain(final float gainLevel) {
        Log.d(getClass().getName(), "fortest (setTalkGain) --- progress =" + gainLevel);
        mTalkGain = gainLevel;
    }

    /**
     * Each talkStateChanged overload builds a Bundle with TALK_CHANGE_KEY and at most one of the
     * two state keys. TalkObserver.update uses which key is present to choose the callback.
     */
    private static class TalkObservable extends Observable {

        public static final String TALK_STATE_CHANGED = "TALK_STATE_CHANGED";

        public static final String TALK_CHANGE_KEY = "TALK_CHANGE_KEY";
        public static final String TALK_STATE_KEY = "TALK_STATE_KEY";
        public static final String TALK_DEVICE_STATE_KEY = "TALK_DEVICE_STATE_KEY";

        public void talkStateChanged() {
            Bundle data = new Bundle();
            data.putString(TALK_CHANGE_KEY, TALK_STATE_CHANGED);
            notifyObservers(data);
        }

        public void talkStateChanged(BC_TALK_STATE_E state) {
            Bundle data = new Bundle();
            data.putString(TALK_CHANGE_KEY, TALK_STATE_CHANGED);
            // Enums travel as their int values and are turned back into enums with getEnumByValue
            // in TalkObserver.update.
            data.putInt(TALK_STATE_KEY, state.getValue());
            notifyObservers(data);
        }

        public void talkStateChanged(BC_DEVICE_STATE_E state) {
            Bundle data = new Bundle();
            data.putString(TALK_CHANGE_KEY, TALK_STATE_CHANGED);
            data.putInt(TALK_DEVICE_STATE_KEY, state.getValue());
            notifyObservers(data);
        }

        /**
         * java.util.Observable delivers notifyObservers() only after setChanged(), so this
         * override lets every talkStateChanged() reach observers.
         */
        @Override
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    }

    /**
     * Declares the three callbacks that TalkObserver.update chooses between.
     */
    private interface ITalkObserver extends Observer{
        void onTalkStateChanged();
        void onTalkStateChanged(BC_TALK_STATE_E state);
        void onTalkStateChanged(BC_DEVICE_STATE_E state);
    }

    /**
     * Subclasses implement the three onTalkStateChanged callbacks, and update decodes the Bundle
     * into one of them. Bundles from other Observables or without TALK_CHANGE_KEY are ignored.
     */
    public static abstract class TalkObserver implements ITalkObserver{

        @Override
        public void update(Observable o, Object arg) {
            if (!(o instanceof TalkObservable)) {
                return;
            }

            TalkObservable observable = (TalkObservable) o;
            if (observable == null) {
                return;
            }

            Bundle data = (Bundle) arg;
            if (data == null) {
                return;
            }

            String changeKey = data.getString(TalkObservable.TALK_CHANGE_KEY);
            if (changeKey == null) {
                return;
            }

            if (TalkObservable.TALK_STATE_CHANGED.equals(changeKey)) {
                // -1 marks an absent key, and TALK_STATE_KEY takes precedence. A Bundle from
                // talkStateChanged(CLOSED) calls the talk-state overload, one from a failed device
                // open in openTalk calls the device-state overload, and one from the channel
                // observer has neither key and calls the no-argument form.
                int state = data.getInt(TalkObservable.TALK_STATE_KEY, -1);
                int deviceState = data.getInt(TalkObservable.TALK_DEVICE_STATE_KEY, -1);
                if (-1 != state) {
                    onTalkStateChanged(BC_TALK_STATE_E.getEnumByValue(state));
                } else if (-1 != deviceState) {
                    onTalkStateChanged(BC_DEVICE_STATE_E.getEnumByValue(deviceState));
                } else {
                    onTalkStateChanged();
                }
            }
        }
    }
}
