/*
 * Records a short custom alarm sound from the phone's microphone into a PCM file, imports it to
 * the selected device channel, lets the user play it on the device and saves it as the channel's
 * alarm ringtone. On entry a MultiTaskUIHandler requests the ringtone ability and mutes alarm
 * audio; leaving the page unmutes it. While recording, the BCAudioRecord delegate writes chunks
 * into fileOutputStream and RecordCountdownRunnable updates the time until it stops the recording
 * at the limit. Play and apply check mIsHasRecordingToSend and, when it is set, chain their work
 * after transferRecordToCamera. Device calls run on mSelGlobalDevice.post after openDeviceAsync,
 * results come back through CMDSubscriptionCenter callbacks, and UI changes go through
 * setViewStatus, whose mLastStatus also decides what the record button does.
 */
package com.android.bc.remoteConfig;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCAudioRecord;
import com.android.bc.component.LoadingButton;
import com.android.bc.component.RecordStatusView;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.MultiTaskUIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AudioTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone.RingtoneAbility;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone.RingtoneCfg;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_RINGTONE_ABILITY;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_IMPORT_RINGTONE;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_MANUAL_RING_DOWN;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_MUTE_ALARM_AUDIO;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_SAVE_RINGTONE;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_SET_AUDIO_TASK;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_SET_MOTION;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_SET_RF_CFG;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_SET_RINGTONE_CFG;

public class SetupCustomAlarmFragment extends BaseRemoteLoadFragment implements View.OnClickListener {

    private RecordStatusView mRecordStatusView;
    private TextView mTvStatus;
    private View mImRecord;
    private TextView mTvRecord;
    private View mImPlay;
    private View mTvPlay;
    private LoadingButton mLoadingButtonApply;

    /**
     * Full paths built in initData from the application's temp path. The PCM file receives the raw
     * recording and is rewritten by adjustVolume; the ADPCM path is passed to importRingtoneJni as
     * its output. Both stay null until initData runs.
     */
    public String PCM_FILE_NAME;
    public String ADPCM_FILE_NAME;

    /**
     * Set when a recording starts and cleared only when an import callback reports success. While
     * true, play and apply first run transferRecordToCamera and chain their own work after it.
     */
    private boolean mIsHasRecordingToSend;// The recording has not been sent
    private MultiTaskUIHandler mSetMultiTaskUIHandler;
    private MultiTaskUIHandler mGetMultiTaskUIHandler;
    /**
     * True from the moment an import is requested until its callback or a failure path clears it.
     * A transfer started while it is true skips the delete, adjust and import steps and only
     * replaces the result callback.
     */
    private boolean mIsWaitingTransferCallback;
    /**
     * Replaced on each transfer, with the previous one unsubscribed first; both callbacks are
     * unsubscribed in removeCallbacksOnDestroy.
     */
    private ICallbackDelegate mTransferCallback;
    private ICallbackDelegate mTriggerCameraSirenCallback;
    private final BCAudioRecord mAudioRecord = new BCAudioRecord();
    /**
     * Starts at -1, which matches no state, so the first setViewStatus(NO_RECORD) from
     * findContainerChildViews is not skipped by the equality check.
     */
    private int mLastStatus = -1;
    /**
     * Set when apply is pressed, whether or not the save later succeeds; backToLastFragment then
     * notifies mOnCustomDataChangeListener.
     */
    private boolean isEverSaveData;

    /**
     * View states passed to setViewStatus and stored in mLastStatus. onClick tests RECORDING by
     * its literal value 1.
     */
    private static final int NO_RECORD = 0;
    private static final int RECORDING = 1;
    private static final int SENDING_TO_BOARD = 2;
    private static final int LISTENING_ON_BOARD = 3;
    private static final int TRIGGER_ALARM_FAILED = 4;
    private static final int RECORD_FINISH = 5;

    private OnCustomDataChangeListener mOnCustomDataChangeListener;

    /**
     * Replaced with a fresh instance for each recording, so stopping the runner of an earlier
     * recording cannot end a new countdown.
     */
    private RecordCountdownRunnable mRecordCountdownRunnable = new RecordCountdownRunnable();

    /**
     * In milliseconds. Divided by 1000f it gives the 5-second limit shown by the status view, and
     * with CIRCLE_TIME of 50 it gives the countdown's 100 ticks.
     */
    public static final int MAX_RECORD_TIME = 5000;//recording time limit

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.setup_custom_alarm_fragment;
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.alarm_siren_custom_settings_page_title;
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected void findContainerChildViews() {
        View rootView = getView();
        // Without a root view the fields stay null, and setViewStatus, which dereferences them, is
        // not reached.
        if (rootView == null) {
            return;
        }

        mRecordStatusView = rootView.findViewById(R.id.record_status_view);
        mTvStatus = rootView.findViewById(R.id.tv_status);
        mImRecord = rootView.findViewById(R.id.im_record);
        mTvRecord = rootView.findViewById(R.id.tv_recording);
        mImPlay = rootView.findViewById(R.id.im_play);
        mTvPlay = rootView.findViewById(R.id.tv_play);
        mLoadingButtonApply = rootView.findViewById(R.id.loading_button_apply);

        mImRecord.setOnClickListener(this);
        mImPlay.setOnClickListener(this);
        mLoadingButtonApply.setOnClickListener(this);

        // Needs the views found above, since every state branch of setViewStatus uses them.
        setViewStatus(NO_RECORD);
    }

    @Override
    protected void initData() {
        String path = GlobalApplication.getInstance().getTempPath();
        // The file names are appended directly to the temp path, with no separator added.
        PCM_FILE_NAME = path + "custom_sound.pcm";//Pending sending file
        ADPCM_FILE_NAME = path + "ad_custom_sound.adpcm";// Converted file

        super.initData();
    }

    @Override
    protected void refreshDataAndItems() {

    }

    @Override
    protected void setListener() {
        super.setListener();
        // Each recorded chunk is streamed into fileOutputStream, which startRecord opens on the
        // PCM file before recording starts and closeRecordFile closes when it ends.
        mAudioRecord.setDelegate(new BCAudioRecord.IRecordDelegate() {
            @Override
            public void recordDataUpdate(byte[] recordData, int recordDataLen) {
                //When the recording is stopped, the outstanding data from mAudioRecord still feedbacks and the callback should be discarded.
                if (!mAudioRecord.getIsRecording()) {
                    return;
                }

                // Lengths of 0 and -1 carry no data and are skipped. A write error is only logged,
                // so that chunk is lost and recording goes on.
                if (0 != recordDataLen && -1 != recordDataLen) {
                    try {
                        fileOutputStream.write(recordData, 0, recordDataLen);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Stops without sending, so leaving mid-recording closes the file but starts no import.
        // mIsHasRecordingToSend stays true, so a later play or apply still transfers the file.
        stopRecord(false);
        super.onPause();
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Cancels any load or save still in progress so that its completion callback does not
        // touch views after destruction.
        if (null != mGetMultiTaskUIHandler) {
            mGetMultiTaskUIHandler.cancel();
            mGetMultiTaskUIHandler = null;
        }

        if (null != mSetMultiTaskUIHandler) {
            mSetMultiTaskUIHandler.cancel();
            mSetMultiTaskUIHandler = null;
        }

        // Drops both device-result subscriptions; each may still be null if no transfer or play
        // ever happened.
        CMDSubscriptionCenter.unsubscribe(mSelGlobalChannel, mTransferCallback);
        CMDSubscriptionCenter.unsubscribe(mSelGlobalChannel, mTriggerCameraSirenCallback);
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // Hides the right navigation button, then posts the loading step to the device's thread.
        setLoadMode(0);
        mBCNavigationBar.getRightButton().setVisibility(View.GONE);

        mSelGlobalDevice.post(() -> {
            // Nothing is queued when openDeviceAndRefreshUIBeforeGet returns false.
            if (!openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice)) return;
            mGetMultiTaskUIHandler = new MultiTaskUIHandler();
            // Two tasks, each passing 8 and a lambda that is true unless the JNI return code
            // counts as failed. The first requests the ringtone ability; startRecord reads
            // mRingtoneAbility from the remote manager and refuses to record while it is null. The
            // second mutes alarm audio (true), which backToLastFragment reverses with false.
            mGetMultiTaskUIHandler.addTask(
                    E_BC_CMD_GET_RINGTONE_ABILITY, mSelGlobalChannel, 8,
                    () -> !BC_RSP_CODE.isFailedNoCallback(mSelGlobalChannel.getRingtoneAbilityJni()));
            mGetMultiTaskUIHandler.addTask(
                    E_BC_CMD_MUTE_ALARM_AUDIO, mSelGlobalChannel, 8,
                    () -> !BC_RSP_CODE.isFailedNoCallback(mSelGlobalChannel.muteAlarmAudioJni(true)));
            // The handler field is cleared first so removeCallbacksOnDestroy will not cancel a
            // finished handler. refreshDataAndItems is empty here, so success only changes the
            // load mode.
            mGetMultiTaskUIHandler.start(isSuccess -> {
                mGetMultiTaskUIHandler = null;
                if (isSuccess) {
                    refreshDataAndItems();
                    setLoadMode(1);
                } else {
                    setLoadMode(-1);
                }
            });
        });
    }

    @Override
    public void backToLastFragment() {
        // Unmutes alarm audio, reversing the mute sent on entry. The open is asynchronous, so the
        // page is popped without waiting, and open errors are ignored.
        mSelGlobalDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                mSelGlobalChannel.muteAlarmAudioJni(false);
            }

            @Override
            public void onError(int openDeviceErr) {

            }

            @Override
            public void onWrongPassword() {

            }
        });

        // Tells the listener only when apply was pressed on this visit.
        if (isEverSaveData && null != mOnCustomDataChangeListener) {
            mOnCustomDataChangeListener.onCustomDataChange();
        }

        super.backToLastFragment();
    }

    public void setOnCustomDataChangeListener(OnCustomDataChangeListener onCustomDataChangeListener) {
        mOnCustomDataChangeListener = onCustomDataChangeListener;
    }

    /****************************************Record record record record record record*******************************************/

    private FileOutputStream fileOutputStream;

    private void setRecordingSeconds(float secondsFloat) {
        // Called on every countdown tick; after the first tick the state is already RECORDING and
        // setViewStatus returns at once, so only the time changes. Example: tick i=19 gives 1000
        // ms, shown as 1.0 of 5.0 seconds.
        setViewStatus(RECORDING);
        mRecordStatusView.setTime(secondsFloat, MAX_RECORD_TIME / 1000f);
    }

    private void setViewStatus(int status) {
        // Repeating the current state does nothing, which keeps per-tick calls cheap but also
        // means a state cannot be re-entered to refresh its texts.
        if (mLastStatus == status) {
            return;
        }

        mLastStatus = status;
        switch (status) {
            case NO_RECORD:
                //Initial state
                mRecordStatusView.setTime(0, MAX_RECORD_TIME / 1000f);
                // The tip format receives the integer 5 from 5000 / 1000.
                String recordingTipS = String.format(Utility.getResString(R.string.alarm_siren_custom_settings_page_record_time_tip), MAX_RECORD_TIME / 1000);
                mTvStatus.setText(recordingTipS);

                mImPlay.setVisibility(View.GONE);
                mTvPlay.setVisibility(View.GONE);

                mImRecord.setVisibility(View.VISIBLE);
                mImRecord.setSelected(false);

                mTvRecord.setVisibility(View.VISIBLE);
                mTvRecord.setText(R.string.alarm_siren_custom_settings_page_tap_to_start_record);

                mLoadingButtonApply.setVisibility(View.GONE);
                break;
            case RECORDING:
                //recording
                mTvStatus.setText(R.string.alarm_siren_custom_settings_page_recording_tip);

                mImPlay.setVisibility(View.GONE);
                mTvPlay.setVisibility(View.GONE);

                mImRecord.setSelected(true);
                mImRecord.setVisibility(View.VISIBLE);

                mTvRecord.setVisibility(View.VISIBLE);
                mTvRecord.setText(R.string.alarm_siren_custom_settings_page_tap_to_stop_record);

                mLoadingButtonApply.setVisibility(View.GONE);
                break;
            case SENDING_TO_BOARD:
                //Sending device audio
                mRecordStatusView.setRecordFinished();
                mTvStatus.setText(R.string.alarm_siren_custom_settings_page_setting_to_device_tip);

                mImPlay.setVisibility(View.VISIBLE);
                mTvPlay.setVisibility(View.VISIBLE);

                mImRecord.setVisibility(View.VISIBLE);
                mImRecord.setSelected(false);

                mTvRecord.setVisibility(View.VISIBLE);

                mLoadingButtonApply.setVisibility(View.VISIBLE);
                break;
            case LISTENING_ON_BOARD:
                //audition
                mRecordStatusView.setRecordFinished();
                mTvStatus.setText(R.string.alarm_siren_custom_settings_page_playing_tip);

                mImPlay.setVisibility(View.VISIBLE);
                mTvPlay.setVisibility(View.VISIBLE);

                mImRecord.setVisibility(View.VISIBLE);
                mImRecord.setSelected(false);

                mTvRecord.setVisibility(View.VISIBLE);
                mTvRecord.setText(R.string.alarm_siren_custom_settings_page_rerecord_button);

                mLoadingButtonApply.setVisibility(View.VISIBLE);
                break;
            case TRIGGER_ALARM_FAILED:
                //audition failed
                mRecordStatusView.setRecordFinished();
                mTvStatus.setText(R.string.alarm_siren_custom_settings_page_audition_failed);

                mImPlay.setVisibility(View.VISIBLE);
                mTvPlay.setVisibility(View.VISIBLE);

                mImRecord.setVisibility(View.VISIBLE);
                mImRecord.setSelected(false);

                mTvRecord.setVisibility(View.VISIBLE);
                mTvRecord.setText(R.string.alarm_siren_custom_settings_page_rerecord_button);

                mLoadingButtonApply.setVisibility(View.VISIBLE);
                break;
            case RECORD_FINISH:
                //Recording end
                mTvStatus.setText(R.string.alarm_siren_custom_settings_page_record_complete_tip);

                mImPlay.setVisibility(View.VISIBLE);
                mTvPlay.setVisibility(View.VISIBLE);

                mImRecord.setVisibility(View.VISIBLE);
                mImRecord.setSelected(false);

                mTvRecord.setVisibility(View.VISIBLE);
                mTvRecord.setText(R.string.alarm_siren_custom_settings_page_rerecord_button);

                mLoadingButtonApply.setVisibility(View.VISIBLE);
                break;
            default:
                break;

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.im_play) {
            //Audition
            TriggerCameraSirenRunnable triggerCameraSirenRunnable = new TriggerCameraSirenRunnable();
            if (mIsHasRecordingToSend) {
                Runnable afterFailed = this::onTriggerFailed;
                setViewStatus(SENDING_TO_BOARD);
                transferRecordToCamera(triggerCameraSirenRunnable, afterFailed);
            } else {
                runOnUiThread(triggerCameraSirenRunnable);
            }

        } else if (id == R.id.im_record) {
            /*
             No record: the click starts recording
             Recording in progress: the click stops the recording
             Other states: the click changes back to no recording
             */
            if ((mLastStatus != NO_RECORD && 1 != mLastStatus)) {
                // A finished or failed state resets the screen to NO_RECORD, so a second click is
                // needed to start a new recording. mIsHasRecordingToSend is left as it was.
                setViewStatus(NO_RECORD);
                return;
            }

            // In NO_RECORD or RECORDING the recorder's own flag, not mLastStatus, decides between
            // stop and start.
            if (mAudioRecord.getIsRecording()) {
                //Recording to recording complete
                stopRecord(true);
            } else {
                //Recording is not started to recording is started
                startRecord();
            }

        } else if (id == R.id.loading_button_apply) {
            // The mask blocks the screen until onSaveCfgFailed or a successful save hides it. As
            // with play, an unsent recording is transferred first and a failed transfer goes to
            // onSaveCfgFailed.
            isEverSaveData = true;
            //Apply button, click to show loading and save the configuration
            mLoadingButtonApply.showLoading();
            mScreenMask.setVisibility(View.VISIBLE);
            SaveCfgRunnable saveCfgRunnable = new SaveCfgRunnable();
            if (mIsHasRecordingToSend) {
                Runnable failedRunnable = this::onSaveCfgFailed;
                transferRecordToCamera(saveCfgRunnable, failedRunnable);
            } else {
                runOnUiThread(saveCfgRunnable);
            }
        }
    }

    private void onTriggerFailed() {
        // Posted to the UI handler because it is called from the device thread and from result
        // callbacks.
        mUIHandler.post(() -> setViewStatus(TRIGGER_ALARM_FAILED));
    }

    private void onSaveCfgFailed() {
        mUIHandler.post(() -> {
            mScreenMask.setVisibility(View.GONE);
            mLoadingButtonApply.stopLoading();
            showFailed(R.string.common_setting_info_failed);
        });
    }

    /**
     * start recording
     */
    private void startRecord() {
        // Both requests, with codes 0 and 2, are made before any check. A refused code-2 request
        // returns silently; a refused code-0 request shows the microphone message and returns.
        final boolean hasRightReadPermission = PermissionUtils.requestPermission(getActivity(), 0, null);
        final boolean hasRightRecordPermission = PermissionUtils.requestPermission(getActivity(), 2, null);
        if (!hasRightRecordPermission) {
            return;
        }

        if (!hasRightReadPermission) {
            showFailed(R.string.common_no_microphone_permission_dialog_message_for_record);
            return;
        }
        try {
            // Opening the stream truncates any earlier recording at the PCM path; every failure
            // path below closes it again.
            fileOutputStream = new FileOutputStream(new File(PCM_FILE_NAME));
            RingtoneAbility ringtoneAbility = mSelGlobalChannel.getChannelRemoteManager().mRingtoneAbility;
            // Without the ability there is no channel, precision or sample rate to record with, so
            // the file is closed and nothing starts.
            if (null == ringtoneAbility) {
                Log.e(getClass().getName(), "(startRecord) --- ringtoneAbility is null");
                closeRecordFile();
                return;
            }

            // Channel format from the sound track
            int bcAudioFormatChannel = (ringtoneAbility.eSoundTrack == 0 || ringtoneAbility.eSoundTrack != 1)
                    ? 2 : 3;

            // Encoding from the sample precision
            int bcAudioFormatEncode;
            // Traced: eSoundTrack 1 gives channel value 3, and 0 or any other value gives 2.
            // iSamplePrecision 8 gives encoding value 3, and any other value, 16 included, gives
            // 2.
            if (ringtoneAbility.iSamplePrecision != 16 && ringtoneAbility.iSamplePrecision == 8) {
                bcAudioFormatEncode = 3;
            } else {
                bcAudioFormatEncode = 2;
            }

            // The two values chosen above and the ability's sample rate set the recorder's format.
            int record = mAudioRecord.startRecord(bcAudioFormatChannel, bcAudioFormatEncode, ringtoneAbility.iSampleRate);
            // A negative result aborts; -2 and -3 also show the microphone-permission message.
            // stopRecord(false) returns at once if the recorder reports that it is not recording,
            // and the file is then closed.
            if (record < 0) {
                Log.e(getClass().getName(), "(startRecord) --- start record failed");
                if (record == -2 || record == -3) {
                    showFailed(R.string.common_no_microphone_permission_dialog_message_android);
                }
                stopRecord(false);
                closeRecordFile();
                return;
            }
            // Set before any data arrives, so play or apply will transfer even a very short
            // recording.
            mIsHasRecordingToSend = true;

            //Recording status and maximum recording time UI display
            if (!mRecordCountdownRunnable.isStop()) {
                // A countdown still running from an earlier recording is told to end before a new
                // one starts on its own thread.
                mRecordCountdownRunnable.stop();
            }
            mRecordCountdownRunnable = new RecordCountdownRunnable();
            new Thread(mRecordCountdownRunnable).start();
        } catch (Exception e) {
            // Any exception, including failure to open the PCM file, leaves the page without a
            // recording in progress.
            e.printStackTrace();
            stopRecord(false);
            closeRecordFile();
        }
    }

    /**
     * Closes but does not null the stream, so a later call closes the same stream again; close
     * errors are only logged.
     */
    private void closeRecordFile() {
        try {
            if (null != fileOutputStream) {
                fileOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopRecord(boolean sendRecord) {
        // Returns when not recording, which makes the calls from onPause and from the countdown's
        // final post harmless once a recording has ended.
        if (!mAudioRecord.getIsRecording()) {
            return;
        }
        //Stop recording
        mAudioRecord.stopRecord();
        // The recorder is stopped before the file is closed; chunks that arrive once the recorder
        // reports not recording are dropped by the delegate.
        closeRecordFile();
        if (null != mRecordCountdownRunnable) {
            mRecordCountdownRunnable.stop();
        }
        if (sendRecord) {
            // Starts the import right away with no follow-up runnables. A later play or apply that
            // finds mIsHasRecordingToSend still set only attaches its runnable to this pending
            // import.
            transferRecordToCamera(null, null);
            setViewStatus(RECORD_FINISH);
        }
    }

    /**
     * Runs on a plain thread: 5000 / 1000f * 1000f / 50 gives 100 ticks of 50 ms, each posting the
     * elapsed time to the UI thread (i=0 posts 0.05 s, i=99 posts 5.0 s). After the last tick it
     * posts stopRecord(true), ending the recording at the limit.
     */
    private class RecordCountdownRunnable implements Runnable {
        public final static int CIRCLE_TIME = 50;
        private boolean isStop = false;

        @Override
        public void run() {
            for (int i = 0; i < (MAX_RECORD_TIME / 1000f * 1000f / CIRCLE_TIME); i++) {
                try {
                    Thread.sleep(CIRCLE_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Checked after each sleep, so stop() takes effect within about one tick and
                // suppresses the final stopRecord post. An interrupt is only logged and the loop
                // goes on.
                if (isStop) {
                    return;
                }

                int currentTime = CIRCLE_TIME * (i + 1);
                mUIHandler.post(() -> {
                    // A tick that reaches the UI after the recorder has stopped is ignored, so it
                    // cannot move the state back to RECORDING.
                    if (mAudioRecord.getIsRecording()) {
                        setRecordingSeconds(currentTime / 1000f);
                    }
                });
            }

            isStop = true;
            mUIHandler.post(() -> stopRecord(true));
        }

        public boolean isStop() {
            return isStop;
        }

        public void stop() {
            isStop = true;
        }
    }


    /**
     * Voice data to device
     * <p>
     * The previously converted ad_custom_sound.adpcm file is deleted before the sound file is imported.
     */
    private void transferRecordToCamera(final Runnable afterTransfer, final Runnable afterTransferFailed) {
        // Opens the device, then on its thread: unless an import is already pending, deletes the
        // old ADPCM output, limits the volume of 16-bit recordings and calls importRingtoneJni,
        // then subscribes for the import result. afterTransfer runs on the UI thread on success
        // and afterTransferFailed is posted on any failure; either may be null.
        mSelGlobalDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                //Post the request to the device's command thread so that it runs after the previous requests
                mSelGlobalDevice.post(() -> {
                    if (!mIsWaitingTransferCallback) {
                        //There is no sending operation of the previous file before sending

                        //Delete previous audio Conveted data
                        File file = new File(ADPCM_FILE_NAME);
                        if (file.exists()) {
                            file.delete();
                        }

                        //The data of 16 bits needs to adjust the volume to calculate abs; 8 bits do not need volume adjustment
                        if (16 == mSelGlobalChannel.getChannelRemoteManager().mRingtoneAbility.iSamplePrecision) {
                            // A false result (missing file, read or write error) ends the transfer
                            // before the import is requested.
                            boolean adjustVolume = adjustVolume();
                            if (!adjustVolume) {
                                onFailed();
                                return;
                            }
                        }

                        //After modifying the sound, call this interface
                        int importResult = mSelGlobalChannel.importRingtoneJni(PCM_FILE_NAME, ADPCM_FILE_NAME);
                        //Modification result error
                        if (BC_RSP_CODE.isFailedNoCallback(importResult)) {
                            onFailed();
                            return;
                        }
                    }
                    // Also reached on the pending path, where the earlier subscription is
                    // replaced, so the newest callback carries the newest afterTransfer and the
                    // earlier runnable no longer runs.
                    mIsWaitingTransferCallback = true;
                    if (null != mTransferCallback) {
                        CMDSubscriptionCenter.unsubscribe(mSelGlobalChannel, mTransferCallback);
                    }

                    // On success both flags clear, so the next play or apply skips the transfer.
                    // On an error code only the waiting flag clears and mIsHasRecordingToSend
                    // stays true, so the next attempt repeats the whole import.
                    mTransferCallback = (sender, errorCode, msg) -> {
                        if (BC_RSP_CODE.E_BC_RSP_OK != errorCode) {//error occurred
                            onFailed();
                            return;
                        }

                        mIsHasRecordingToSend = false;
                        mIsWaitingTransferCallback = false;
                        if (null != afterTransfer) {
                            runOnUiThread(afterTransfer);
                        }
                    };

                    CMDSubscriptionCenter.subscribe(E_BC_CMD_IMPORT_RINGTONE, mSelGlobalChannel, mTransferCallback, false, -1);

                });
            }

            @Override
            public void onError(int openDeviceErr) {
                onFailed();
            }

            @Override
            public void onWrongPassword() {
                onFailed();
            }

            // Clears the waiting flag so the next transfer performs the full import again.
            private void onFailed() {
                mIsWaitingTransferCallback = false;
                if (null != afterTransferFailed) {
                    mUIHandler.post(afterTransferFailed);
                }
            }
        });
    }


    /**
     * Limits the peak amplitude of the 16-bit PCM recording:
     * - Read the file and convert the bytes to short samples
     * - Scale the samples down if the peak is too high
     * - Convert the adjusted samples back to bytes and rewrite the file
     */
    private boolean adjustVolume() {
        // Finds the peak absolute sample and, only when it exceeds 13000, scales every sample by
        // 13000 / peak and overwrites the PCM file. Example: peak 26000 gives v = 0.5, so 20000
        // becomes 10000 and -20001 becomes -10000 because the cast truncates toward zero. A peak
        // at or below 13000 leaves the file untouched and still returns true.
        int daf;
        File f = new File(PCM_FILE_NAME);
        if (!f.exists()) return false;
        try {
            InputStream inSt = new FileInputStream(f);
            try {
                // The buffer is sized by available() and filled by one read call. Math.abs works
                // on the sample promoted to int, so -32768 counts as 32768.
                byte[] arrayByte = new byte[inSt.available()];
                daf = 0;

                inSt.read(arrayByte);
                inSt.close();

                short[] arrayShort = Utility.toShortArray(arrayByte);
                for (short s : arrayShort) {
                    int abs = Math.abs(s);
                    Log.d(getClass().getName(), "fortest (adjustVolume) ---abs = " + abs);
                    if (abs > daf) {
                        daf = abs;
                    }
                }
                //Scale the samples down when the peak exceeds the limit
                int iMax = 13000;
                if (daf > iMax) {
                    float v = 13000.0F / daf;
                    Log.d(getClass().getName(), "fortest (adjustVolume) --- percent = " + v + "; max" + daf);
                    short[] confiShort = new short[arrayShort.length];
                    for (int i = 0; i < arrayShort.length; i++) {
                        confiShort[i] = (short) (arrayShort[i] *v);

                    }

                    byte[] adjustedInBytes = Utility.toByteArray(confiShort);
                    // A null conversion fails the adjustment before the file is reopened, so the
                    // original PCM data is kept.
                    if (null == adjustedInBytes) {
                        Log.e(getClass().getName(), "(adjustVolume) --- adjustedInBytes is null");
                        return false;
                    }
                    //Write adjusted data into file
                    FileOutputStream ous = new FileOutputStream(f);
                    BufferedOutputStream bos = new BufferedOutputStream(ous);
                    bos.write(adjustedInBytes);
                    bos.close();
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Saves the ringtone on the device and enables the audio alarm
     */
    private class SaveCfgRunnable implements Runnable {
        /**
         * Opens the device, then on its thread queues tasks in this order: save the ringtone,
         * unmute alarm audio, write the ringtone config with the cached timeout, volume and
         * pre-alarm and 1 as the second argument, then at most one alarm-enable task chosen by
         * capability. On success the mask and spinner clear and the page closes, which also
         * notifies the listener; any failure, including a failed open, goes to onSaveCfgFailed.
         */
        @Override
        public void run() {
            mSelGlobalDevice.openDeviceAsync(new Device.OpenResultCallback() {
                @Override
                public void onSuccess() {
                    mSelGlobalDevice.post(() -> {
                        mSetMultiTaskUIHandler = new MultiTaskUIHandler();
                        // E_BC_CMD_SAVE_RINGTONE task
                        mSetMultiTaskUIHandler.addTask(
                                E_BC_CMD_SAVE_RINGTONE,
                                mSelGlobalChannel, 8,
                                () -> !BC_RSP_CODE.isFailedNoCallback(mSelGlobalChannel.saveRingtoneJni()));

                        // E_BC_CMD_MUTE_ALARM_AUDIO task
                        mSetMultiTaskUIHandler.addTask(
                                E_BC_CMD_MUTE_ALARM_AUDIO,
                                mSelGlobalChannel, 8,
                                () -> !BC_RSP_CODE.isFailedNoCallback(mSelGlobalChannel.muteAlarmAudioJni(false)));

                        // E_BC_CMD_SET_RINGTONE_CFG task
                        mSetMultiTaskUIHandler.addTask(
                                E_BC_CMD_SET_RINGTONE_CFG,
                                mSelGlobalChannel, 8,
                                () -> {
                                    RingtoneCfg ringtoneCfg =
                                            mSelGlobalChannel.getChannelRemoteManager().getRingtoneCfg();
                                    return !BC_RSP_CODE.isFailedNoCallback(mSelGlobalChannel.setRingtoneCfgJni(
                                            ringtoneCfg.iTimeout,
                                            1,
                                            ringtoneCfg.iVolume,
                                            ringtoneCfg.preAlarm));
                                });

                        // Only the first matching capability adds a task: audio schedule together
                        // with audio-task support, else motion-detection audio, else the PIR audio
                        // toggle. With none of them only the three tasks above run.
                        if (getGlobalSelChannel().getIsSupportAudioAlarmSchedule() &&
                                getGlobalSelChannel().getIsSupportAudioTaskEnable()) {
                            // E_BC_CMD_SET_AUDIO_TASK task
                            mSetMultiTaskUIHandler.addTask(
                                    E_BC_CMD_SET_AUDIO_TASK,
                                    mSelGlobalChannel, 8,
                                    () -> {
                                        AudioTaskInfo audioTaskInfo = mSelGlobalChannel.getChannelRemoteManager().getAudioTaskInfo();
                                        // Without cached audio task info the task fails, which
                                        // fails the whole save.
                                        if (null == audioTaskInfo) return false;

                                        return !BC_RSP_CODE.isFailedNoCallback(
                                                mSelGlobalChannel.remoteSetAudioTaskInfoJni(true,
                                                        audioTaskInfo.getTimeTable()));
                                    });
                        } else if (getGlobalSelChannel().isSupportMdAudio()) {
                            // E_BC_CMD_SET_MOTION task
                            mSetMultiTaskUIHandler.addTask(
                                    E_BC_CMD_SET_MOTION,
                                    mSelGlobalChannel, 8,
                                    () -> {
                                        MDetector editMDetector = mSelGlobalChannel.getChannelRemoteManager().getMDDetector();
                                        if (editMDetector == null) {
                                            Log.e(getClass().getName(), "(setMotionSound) --- editMDetector is null");
                                            return false;
                                        }
                                        // The warning flag is set on the object returned by
                                        // clone(), and that object is what gets sent.
                                        editMDetector = (MDetector) editMDetector.clone();
                                        editMDetector.setIsAudioWarning(true);

                                        return !BC_RSP_CODE.isFailedNoCallback(
                                                mSelGlobalChannel.remoteSetMotionJni(editMDetector));
                                    });
                        } else if (getGlobalSelChannel().getIsSupportPirAudioToggle()) {
                            // E_BC_CMD_SET_RF_CFG task
                            mSetMultiTaskUIHandler.addTask(
                                    E_BC_CMD_SET_RF_CFG,
                                    mSelGlobalDevice, 8,
                                    () -> !BC_RSP_CODE.isFailedNoCallback(
                                            mSelGlobalDevice.remoteSetRfAudioJni(true)));
                        }

                        // On failure the spinner and mask are cleared by onSaveCfgFailed, so the
                        // user can press apply again.
                        mSetMultiTaskUIHandler.start(isSuccess -> {
                            if (isSuccess) {
                                //all task is successfully executed
                                mScreenMask.setVisibility(View.GONE);
                                mLoadingButtonApply.stopLoading();
                                backToLastFragment();
                            } else {
                                onSaveCfgFailed();
                            }
                        });
                    });
                }

                @Override
                public void onError(int openDeviceErr) {
                    onSaveCfgFailed();
                }

                @Override
                public void onWrongPassword() {
                    onSaveCfgFailed();
                }
            });
        }
    }

    private class TriggerCameraSirenRunnable implements Runnable {
        @Override
        public void run() {
            // Shows LISTENING_ON_BOARD before the device is opened, so a later failure replaces it
            // with TRIGGER_ALARM_FAILED through onTriggerFailed.
            setViewStatus(LISTENING_ON_BOARD);
            mSelGlobalDevice.openDeviceAsync(new Device.OpenResultCallback() {
                @Override
                public void onSuccess() {
                    mSelGlobalDevice.post(() -> {
                        // A failing immediate return code stops here; otherwise the outcome
                        // arrives through the subscription, where only a non-OK code changes the
                        // view.
                        int errorCode = mSelGlobalChannel.testManualRingDownJni();
                        if (BC_RSP_CODE.isFailedNoCallback(errorCode)) {
                            onTriggerFailed();
                            return;
                        }
                        // Created once and reused by later plays; removeCallbacksOnDestroy
                        // unsubscribes it.
                        if (null == mTriggerCameraSirenCallback) {
                            mTriggerCameraSirenCallback = (sender, errCodeCb, msg) -> {
                                if (BC_RSP_CODE.E_BC_RSP_OK != errCodeCb) {
                                    onTriggerFailed();
                                }
                            };
                        }

                        CMDSubscriptionCenter.subscribe(E_BC_CMD_MANUAL_RING_DOWN, mSelGlobalChannel, mTriggerCameraSirenCallback);
                    });
                }

                @Override
                public void onError(int openDeviceErr) {
                    onTriggerFailed();
                }

                @Override
                public void onWrongPassword() {
                    onTriggerFailed();
                }
            });
        }
    }

    /**
     * Set through setOnCustomDataChangeListener and called from backToLastFragment once apply has
     * been pressed.
     */
    interface OnCustomDataChangeListener {
        void onCustomDataChange();
    }
}
