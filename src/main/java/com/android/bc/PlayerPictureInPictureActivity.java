/*
 * Shows one channel's live video in a picture-in-picture window. onCreate resolves the channel
 * from the intent extras and enters PiP, then onStart builds a player cell, attaches a channel
 * observer and opens the stream. The observer's callbacks post runnables to the player view that
 * draw frames, push audio and refresh the status and alarm icons. The window's at most one remote
 * action is rebuilt from the preview status, and its taps come back as broadcasts to a receiver
 * that is registered only while in PiP mode. On leaving PiP the activity either hands off to
 * PlayerActivity or closes the stream, depending on mIsNeedToGoPreview.
 */
package com.android.bc;

import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Rational;

import com.android.bc.bcplayer.BCPlayerCell;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.bcsurface.BCGLPlayer;
import com.android.bc.bcsurface.GLSurfaceMeta;
import com.android.bc.component.BCAudioPlayer;
import com.android.bc.devicemanager.BCAudioData;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelPreviewObserver;
import com.android.bc.devicemanager.OnlineMonitored;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.NetworkChangeReceiver;
import com.android.bc.global.TimeoutMonitor;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.sdkdata.talk.BC_TALK_STATE_E;
import com.android.bc.util.Utility;

import java.util.ArrayList;

public class PlayerPictureInPictureActivity extends BaseActivity implements
        NetworkChangeReceiver.NetworkObserver {
    public static final String TAG = "PlayerPictureInPictureActivity";

    /**
     * Kept so that updatePictureInPictureActions can change the actions on the same builder, which
     * keeps the 16:9 aspect ratio set in enterPicInPic.
     */
    private PictureInPictureParams.Builder mPictureInPictureParamsBuilder;
    /**
     * Registered on mChannel by initPlayer, replaced on every initPlayer call and removed in
     * closeCurrentChannel.
     */
    private PreviewPipObserver mPlayObserver;
    private BCGLPlayer mPlayer;
    /**
     * Recreated by each initPlayer call and stays non-null after closeCurrentChannel, so the next
     * initPlayer uses it to detect and remove stale sub-metas.
     */
    private BCPlayerCell mPlayerCell;
    private BCAudioPlayer mAudioPlayer;

    private Channel mChannel;
    /**
     * Intent extra keys that callers fill in; a missing channel or device id becomes -1 in
     * initChannel, and a missing IS_SOUND_ON means sound on.
     */
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String CHANNEL_ID = "CHANNEL_ID";
    public static final String IS_SOUND_ON = "IS_SOUND_ON";

    /**
     * Broadcast action and extra carried by the PiP remote action. CONTROL_TYPE_NULL shows no
     * action, and DO_NOTHING shows an icon whose tap falls into the receiver's default branch.
     */
    private static final String ACTION_MEDIA_CONTROL = "media_control";
    private static final String EXTRA_CONTROL_TYPE = "control_type";
    private static final int CONTROL_TYPE_NULL = 0;
    private static final int CONTROL_TYPE_PLAY = 1;
    private static final int CONTROL_TYPE_PAUSE = 2;
    private static final int CONTROL_TYPE_DO_NOTHING = 3;

    /**
     * Passed as the PendingIntent request code in updatePictureInPictureActions.
     */
    private static final int REQUEST_NONE = 0;
    private static final int REQUEST_PLAY = 1;
    private static final int REQUEST_PAUSE = 2;

    // Is need to jump to player activity when changing activity. default is true
    private boolean mIsNeedToGoPreview = true;
    private BroadcastReceiver mReceiver;
    private boolean mIsSoundOn = true;
    /**
     * Set on screen-off and cleared on user-present; while it is set, onStart does not reopen a
     * battery device.
     */
    private boolean mIsFromBackground = false;
    /**
     * On a device timeout only battery devices are closed; mains-powered ones stay open.
     */
    private TimeoutMonitor.TimeoutListener mDeviceTimeoutListener =
            new TimeoutMonitor.TimeoutListener() {
                @Override
                public boolean onTimeout(OnlineMonitored onlineMonitored) {
                    if (mChannel.getDevice().isBatteryDevice()) {
                        mChannel.getDevice().closeDeviceAsync();
                    }
                    return false;
                }
            };

    /**
     * Opens the full player for this one channel with the tips-dialog flag; onCreate uses it when
     * the system refuses PiP. A null channel only shows the error tag.
     */
    public void gotoPlayerActivityWithTipsDialog(Channel channel) {
        if (channel == null) {
            Utility.showErrorTag();
            return;
        }
        // PlayerActivity takes an array of channel ids, so the single id is wrapped.
        int[] channelIds = {channel.getChannelId()};
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("ACTION", 1);
        intent.putExtra("DEVICE_ID",
                channel.getDeviceId());
        intent.putExtra("CHANNELS", channelIds);
        intent.putExtra("IS_NEED_SHOW_TIPS_DIALOG", true);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_picture_in_picture_activity_layout);
        // The channel must be resolved first, since the PiP check and every lifecycle method below
        // dereference mChannel.
        initChannel(getIntent());
        // PictureInPictureParams needs API 26, so older systems and unknown channels finish
        // straight away.
        if (mChannel == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            finish();
            return;
        }

        // If the system declines PiP, the same channel is shown in the full player instead.
        boolean isOk = enterPicInPic();
        if (!isOk) {
            gotoPlayerActivityWithTipsDialog(mChannel);
            finish();
            return;
        }
        mIsSoundOn = getIntent().getBooleanExtra(IS_SOUND_ON, true);

        mPlayer = (BCGLPlayer) findViewById(R.id.pip_player);
        // Waits 5 seconds on a separate thread; if the app is still in the background by then,
        // closes every battery device except the one previewing here.
        new Thread() {
            @Override
            public void run() {
                Utility.threadSleep(5 * 1000);
                if (GlobalApplication.getInstance().isAppInBackground()) {
                    GlobalAppManager.getInstance().closeBatteryDevicesExceptPreviewingInPIP();
                    Log.d(TAG, "run: enter pip close battery device delay 5 seconds");
                }
            }
        }.start();
        Log.d(TAG, "onCreate: ");
    }

    /**
     * Detaches the previous observer and cell before adding new ones. Repeated calls from onStart,
     * the play broadcast and network changes therefore leave exactly one observer and one cell.
     */
    private void initPlayer() {
        if (mPlayObserver != null) {
            mChannel.deleteObserver(mPlayObserver);
        }
        if (mPlayerCell != null) {
            mPlayer.removeAllSubMetas();
        }
        mPlayer.setScrollable(false);
        mPlayerCell = new BCPlayerCell();
        mPlayObserver = new PreviewPipObserver();
        mChannel.addObserver(mPlayObserver);
        mPlayer.addSubMeta(mPlayerCell);
        // Fixing both dimensions and setting the frame to the player's bounds makes the cell fill
        // the whole PiP surface.
        mPlayerCell.setResizeMask(GLSurfaceMeta.RESIZE_MASK_FIX_WIDTH | GLSurfaceMeta.RESIZE_MASK_FIX_HEIGHT);
        mPlayerCell.setFrame(mPlayer.getBounds());
        mAudioPlayer = BCAudioPlayer.getPlayer();
    }

    /**
     * Requests a 16:9 window and returns the system's answer; below API 26 it always returns
     * false.
     */
    private boolean enterPicInPic() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mPictureInPictureParamsBuilder = new PictureInPictureParams.Builder();
            Rational rational = new Rational(16, 9);
            mPictureInPictureParamsBuilder.setAspectRatio(rational);
            return enterPictureInPictureMode(mPictureInPictureParamsBuilder.build());
        }
        return false;
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        Log.d(TAG, "onPictureInPictureModeChanged:  isInPictureInPictureMode = " + isInPictureInPictureMode);
        // Set on both transitions; the exit branch clears it again right away.
        mChannel.setIsPreviewOnPictureInPicture(true);
        if (isInPictureInPictureMode) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        return;
                    }

                    final int controlType = intent.getIntExtra(
                            EXTRA_CONTROL_TYPE, CONTROL_TYPE_NULL);
                    String action = intent.getAction();
                    // Remote-action taps arrive as media_control broadcasts; screen-off and
                    // user-present broadcasts share this receiver.
                    if (ACTION_MEDIA_CONTROL.equals(action)) {
                        switch (controlType) {
                            case CONTROL_TYPE_PLAY:
                                Log.d(TAG, "onReceive: CONTROL_TYPE_PLAY");
                                // Play rebuilds the player and reopens the channel, then clears
                                // the actions until a status update sets them again.
                                initPlayer();
                                openCurrentChannel(mChannel);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    updatePictureInPictureActions(0, "", CONTROL_TYPE_NULL, REQUEST_NONE);
                                }
                                break;
                            case CONTROL_TYPE_PAUSE:
                                Log.d(TAG, "onReceive: CONTROL_TYPE_PAUSE");
                                // Stopping live runs on the device's posted queue, so it is
                                // ordered after any pending open work for that device.
                                mChannel.getDevice().post(()-> {
                                    mChannel.stopLive();
                                    Utility.threadSleep(10);
                                });
                                break;
                            default:
                                // nothing to do.
                                break;
                        }
                    } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        Log.d(TAG, "onReceive: ACTION_SCREEN_OFF");
                        // After screen-off, a later PiP exit hands off to PlayerActivity, and
                        // onStart skips reopening a battery device. The stream is closed and the
                        // play action is shown.
                        mIsFromBackground = true;
                        mIsNeedToGoPreview = true;
                        closeCurrentChannel(mChannel);
                    } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                        Log.d(TAG, "onReceive: ACTION_USER_PRESENT");
                        mIsFromBackground = false;
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_MEDIA_CONTROL);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(mReceiver, filter);
            // Re-armed on every PiP entry, so an exit hands off unless onStop has run since.
            mIsNeedToGoPreview = true;
        } else {
            mChannel.setIsPreviewOnPictureInPicture(false);
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is only logged here.
            try {
                unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, e.getMessage());
            }
            mReceiver = null;
            // can not goto preview activity, so need to stop play
            if (!mIsNeedToGoPreview) {
                this.finish();
                closeCurrentChannel(mChannel);
            } else {
                gotoPlayerActivity(mChannel);
                this.finish();
            }
        }
    }

    /**
     * Builds zero or one RemoteAction. CONTROL_TYPE_NULL clears the actions, and a destroyed
     * activity is skipped. For example, closeCurrentChannel passes the play drawable with
     * CONTROL_TYPE_PLAY and REQUEST_PLAY; tapping it broadcasts media_control with control_type 1,
     * which the receiver routes to initPlayer and openCurrentChannel.
     */
    void updatePictureInPictureActions(
            int iconId, String title, int controlType, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isDestroyed()) {
                return;
            }
            final ArrayList<RemoteAction> actions = new ArrayList<>();
            if (controlType != CONTROL_TYPE_NULL) {
                final PendingIntent intent =
                        PendingIntent.getBroadcast(
                                this,
                                requestCode,
                                new Intent(ACTION_MEDIA_CONTROL)
                                        .putExtra(EXTRA_CONTROL_TYPE, controlType),
                                0);
                final Icon icon = Icon.createWithResource(this, iconId);
                actions.add(new RemoteAction(icon, title, title, intent));
            }

            mPictureInPictureParamsBuilder.setActions(actions);

            setPictureInPictureParams(mPictureInPictureParamsBuilder.build());
        }
    }

    /**
     * Devices in the setup wizard only get the succeeded cell and the initialization icon, with no
     * stream. An already-live channel only gets the succeeded cell. Otherwise it shows opening,
     * starts an async device open and posts the live start on the device's queue.
     */
    private void openCurrentChannel(Channel channel) {
        if (channel.getDevice().getIsShowSetupWizard()) {
            mPlayerCell.updateShowViewByStatus(PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED);
            updatePictureInPictureActions(R.drawable.live_initialization, "",
                    CONTROL_TYPE_DO_NOTHING, REQUEST_NONE);
            return;
        }
        // Starts or stops the shared audio player to match the sound flag before any stream data
        // arrives.
        if (mIsSoundOn) {
            mAudioPlayer.startPlay();
        } else {
            mAudioPlayer.stopPlay();
        }

        if (channel.isLiveOpen()) {
            mPlayerCell.updateShowViewByStatus(PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED);
            Log.d(TAG, "openCurrentChannel: isLiveOpen");
            return;
        }

        mPlayerCell.updateShowViewByStatus(PLAYER_DEF.CELL_STATUS.OPENING);
        channel.getDevice().openDeviceAsync();
        channel.getDevice().post(()->{
            int state = channel.getPreviewStatus();
            // The check runs on the device's queue after openDeviceAsync was posted. Status -2 or
            // -8 is left as it is, without touching mute. Otherwise a successful startLive sets
            // -3, which ISPStatusChangeRunnable shows as succeeded, and a failure sets -4, which
            // falls into its default branch and shows the play action.
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED ==
                    channel.getDevice().getDeviceState()) {
                if (-2 == state ||
                        -8 == state) {
                    return;
                } else if (!channel.startLive()) {
                    channel.setPreviewStatus(-4);
                } else {
                    channel.setPreviewStatus(-3);
                }
                channel.setLiveMute(!mIsSoundOn);
            } else {
                // The device did not reach the open-succeeded state, so the status is set to -4,
                // as for a failed start.
                channel.setPreviewStatus(-4);
            }

        });
    }

    /**
     * Sets status -7, which ISPStatusChangeRunnable handles in its default branch. It shows the
     * play action and detaches the observer and cell before the posted close. Battery devices are
     * closed fully; other devices only stop live.
     */
    private void closeCurrentChannel(Channel channel) {
        channel.setPreviewStatus(-7);
        updatePictureInPictureActions(R.drawable.liveview_play_large_full, "",
                CONTROL_TYPE_PLAY, REQUEST_PLAY);
        channel.deleteObserver(mPlayObserver);
        mPlayer.removeAllSubMetas();
        channel.getDevice().post(()->{
            if (channel.getDevice().isBatteryDevice()) {
                channel.getDevice().closeDevice();
            } else {
                channel.stopLive();
            }
            Utility.threadSleep(10);
        });
    }

    private void initChannel(Intent intent) {
        // Missing extras default to -1; an unknown pair yields null, which onCreate handles by
        // finishing.
        int channelId = intent.getIntExtra(CHANNEL_ID, -1);
        int deviceId = intent.getIntExtra(DEVICE_ID, -1);
        mChannel = GlobalAppManager.getInstance().getChannelByDeviceIdAndChannelId(
                deviceId, channelId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes what onStart registered, so no network or timeout callbacks reach a stopped
        // activity.
        GlobalApplication.getInstance().removeNetworkObserver(this);
        TimeoutMonitor.getInstance().unRegisterListener(mDeviceTimeoutListener);
        mChannel.setIsPreviewOnPictureInPicture(false);

        // Cleared so that a PiP exit after onStop closes the stream instead of opening
        // PlayerActivity, unless a screen-off sets it again.
        mIsNeedToGoPreview = false;
        Log.d(TAG, "onStop: ");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Mirrors onStop: marks the channel as previewing in PiP and registers the network and
        // timeout observers.
        mChannel.setIsPreviewOnPictureInPicture(true);
        GlobalApplication.getInstance().addNetworkObserver(this);
        TimeoutMonitor.getInstance().registerListener(mDeviceTimeoutListener);

        // After screen-off a battery device is not reopened; the cell just shows the succeeded
        // state.
        if (mIsFromBackground && mChannel.getDevice().isBatteryDevice()) {
            mPlayerCell.updateShowViewByStatus(PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED);
            return;
        }

        initPlayer();
        openCurrentChannel(mChannel);
        // Posted so that the alarm icons reflect the channel's current state before any alarm
        // callback arrives.
        mPlayer.post(new AlarmStateChangeRunnable(mChannel));
        Log.d(TAG, "onStart: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A non-null receiver means the activity is destroyed while still in PiP, because the exit
        // branch sets it to null. The device is closed unless a PlayerActivity exists.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
            /* If not jump to the detail page, close the device */
            if (!GlobalApplication.getInstance().isContainPlayerActivity()) {
                mChannel.getDevice().closeDeviceAsync();
            }
            Log.d(TAG, "onDestroy: closeDeviceAsync ");
        }
        super.onDestroy();
    }

    @Override
    public void onNetworkChanged(BC_NET_TYPE type) {
        // Cellular and Wi-Fi reopen the stream with no action shown; every other network type
        // shows the play action and closes the stream.
        switch (type) {
            case BCSDK_NET_TYPE_3G4G:
            case BCSDK_NET_TYPE_WIFI:
                updatePictureInPictureActions(0, "", CONTROL_TYPE_NULL, REQUEST_NONE);
                initPlayer();
                openCurrentChannel(mChannel);
                break;
            default:
                updatePictureInPictureActions(R.drawable.liveview_play_large_full, "",
                        CONTROL_TYPE_PLAY, REQUEST_PLAY);
                closeCurrentChannel(mChannel);
                break;
        }
        Log.d(TAG, "onNetworkChanged: type = " + type);
    }

    /**
     * Video data listeners implements class.
     */
    private class PreviewPipObserver extends ChannelPreviewObserver {

        @Override
        public void previewVideoDataChanged(Channel channel) {
            // Hands over the cell current at callback time, so a frame queued before initPlayer
            // replaced the cell still goes to the old cell.
            mPlayer.post(new ISPFrameChangeRunnable(channel, mPlayerCell));
        }

        @Override
        public void previewAudioDataChanged(Channel channel) {
            mPlayer.post(new PreviewAudioChangeRunnable(channel));
        }

        @Override
        public void previewStatusChanged(Channel channel) {
            mPlayer.post(new ISPStatusChangeRunnable(channel, mPlayerCell));
        }

        @Override
        public void previewRecordStateChanged(Channel channel) {
        }

        @Override
        public void previewAlarmReportChanged(Channel channel) {
            mPlayer.post(new AlarmStateChangeRunnable(channel));
        }

        @Override
        public void previewFloodlightReportChanged(Channel channel) {
        }

        @Override
        public void previewStreamTypeChanged(Channel channel) {
        }
    }

    /**
     * Its own mChannel field hides the activity's field. It copies the motion, people, vehicle and
     * dog/cat flags onto the cell's four alarm icons.
     */
    private class AlarmStateChangeRunnable implements Runnable {

        Channel mChannel;

        public AlarmStateChangeRunnable(Channel channel) {
            mChannel = channel;
        }

        @Override
        public void run() {
            if (mChannel == null || mPlayerCell == null) {
                Utility.showErrorTag();
                return;
            }

            boolean isAlarmOn = mChannel.isMotion();
            boolean isHavePeopleAlarm = mChannel.isHavePeopleAlarm();
            boolean isHaveVehicleAlarm = mChannel.isHaveVehicleAlarm();
            boolean isHaveDogCatAlarm = mChannel.isHaveDogCatAlarm();
            mPlayerCell.setAlarmImageIsVisible(isAlarmOn);
            mPlayerCell.setPeopleAlarmImageIsVisible(isHavePeopleAlarm);
            mPlayerCell.setVehicleAlarmImageIsVisible(isHaveVehicleAlarm);
            mPlayerCell.setDogCatAlarmImageIsVisible(isHaveDogCatAlarm);
        }
    }

    /**
     * Takes the audio data at callback time, in the constructor, not when run. A null buffer or
     * sound off drops the chunk.
     */
    private class PreviewAudioChangeRunnable implements Runnable {
        Channel mChannel = null;
        BCAudioData mAudioData = null;

        PreviewAudioChangeRunnable(Channel channel) {
            mChannel = channel;
            BCAudioData audioData = channel.getPreviewAudioData();
            if (audioData == null) {
                return;
            }
            mAudioData = audioData;
        }

        @Override
        public void run() {
            if (mChannel == null || mAudioData == null) {
                return;
            }

            if (!mIsSoundOn) {
                return;
            }

            // While talk is open the audio goes to the voice-call stream, otherwise to the music
            // stream.
            if (BC_TALK_STATE_E.OPENSUCCESS == mChannel.getTalkStateFromSDK()) {
                mAudioData.setStreamType(AudioManager.STREAM_VOICE_CALL);
            } else {
                mAudioData.setStreamType(AudioManager.STREAM_MUSIC);
            }
            mAudioPlayer.pushAudioData(mAudioData);
        }
    }

    /**
     * A password-error device state overrides the preview status. Otherwise -10 and -9 show the
     * password icon, and -8, -5 and -2 show opening with the actions unchanged. -3 shows succeeded
     * and clears the actions, and -1 changes nothing but the cell. Any other value, such as -4 or
     * -7, shows the play action; every case except opening and succeeded leaves the cell at NONE.
     */
    private class ISPStatusChangeRunnable implements Runnable {

        Channel mChannel;
        BCPlayerCell mPlayerCell;

        ISPStatusChangeRunnable(Channel channel, BCPlayerCell playerCell) {
            mChannel = channel;
            mPlayerCell = playerCell;
        }

        @Override
        public void run() {
            if (mChannel == null) {
                return;
            }

            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR ==
                    mChannel.getDevice().getDeviceState()) {
                mPlayerCell.updateShowViewByStatus(PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED);
                updatePictureInPictureActions(R.drawable.liveview_cell_password_error, "",
                        CONTROL_TYPE_DO_NOTHING, REQUEST_NONE);
                return;
            }

            int status = mChannel.getPreviewStatus();
            PLAYER_DEF.CELL_STATUS cellStatus = PLAYER_DEF.CELL_STATUS.NONE;
            Log.d(TAG, "run: status = " + status);
            switch (status) {
                case -10:
                case -9:
                    updatePictureInPictureActions(R.drawable.liveview_cell_password_error, "",
                            CONTROL_TYPE_DO_NOTHING, REQUEST_NONE);
                    break;
                case -8:
                case -5:
                case -2:
                    cellStatus = PLAYER_DEF.CELL_STATUS.OPENING;
                    break;
                case -3:
                    cellStatus = PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED;
                    updatePictureInPictureActions(0, "", CONTROL_TYPE_NULL, REQUEST_NONE);
                    break;
                case -1:
                    break;
                default:
                    updatePictureInPictureActions(R.drawable.liveview_play_large_full, "",
                            CONTROL_TYPE_PLAY, REQUEST_PLAY);
            }
            mPlayerCell.updateShowViewByStatus(cellStatus);
        }
    }

    /**
     * A first frame arriving while the status is -8 moves it to -3; the frame is then pushed to
     * the cell even when it is null.
     */
    private class ISPFrameChangeRunnable implements Runnable {

        Channel mChannel;
        BCPlayerCell mPlayerCell;

        ISPFrameChangeRunnable(Channel channel, BCPlayerCell playerCell) {
            mChannel = channel;
            mPlayerCell = playerCell;
        }

        @Override
        public void run() {
            if (mChannel == null) {
                return;
            }
            int status = mChannel.getPreviewStatus();
            if (-8 == status && mChannel.getPreviewFrameData() != null) {
                mChannel.setPreviewStatus(-3);
            }
            mPlayerCell.setImageData(mChannel.getPreviewFrameData());
        }
    }
}
