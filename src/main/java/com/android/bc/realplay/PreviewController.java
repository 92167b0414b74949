/*
 * Turns player events into live-preview actions: it decides which channels start or stop
 * streaming, at which stream type, and which single channel may play sound. It forwards network,
 * device-ability, login and unbind events to whichever of its three sub-mode controllers is
 * active. Pages are slices of the channel list: page p with n cells covers indexes p*n up to
 * (p+1)*n-1, and the start, toggle and device checks all repeat that test. Starting and stopping
 * go through the PreviewCenter singleton, while mute changes are posted to each channel's device
 * with Device.post. Capture and record run only when every visible channel has a camera and
 * reports preview status -3, and only after a permission and storage check.
 */
package com.android.bc.realplay;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.component.BCToast;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CellularDataReminder;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.SoundPlayManager;
import com.android.bc.global.UIHandler;
import com.android.bc.player.IPlayerChannelProvider;
import com.android.bc.player.IPlayerChannelsController;
import com.android.bc.player.IPlayerStateProvider;
import com.android.bc.player.PLAYER_MODE;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles the live preview events from the user interface: starting and stopping the channels of the
 * current page, stream changes, capture and record, and forwards the callbacks to the active
 * PTZ / clip / talk controller.
 */
public class PreviewController implements IPlayerChannelsController {
    private static final String TAG = "PreviewController";

    /**
     * Created in init with the no-argument Handler constructor, so it is bound to the looper of
     * the constructing thread; network callbacks post their start and close work through it.
     */
    private Handler mUIHandler;

    // Provides the channels shown in the player
    private IPlayerChannelProvider mChannelProvider;
    // use to interact with ui or get information from the player
    private IPlayerStateProvider mPlayerStateProvider;

    // All binding controller, only allow one can be active at the same time
    private ClipController mClipController;
    /**
     * The three controllers are created once in the constructor; only the one held in
     * mCurrentChannelController receives forwarded callbacks, while onDestroy destroys all three.
     */
    private PTZController mPTZController;
    private TalkController mTalkController;

    // The controller of the current live sub mode, the callbacks are forwarded to it
    private IPreviewChannelController mCurrentChannelController;


    /**
     * All three sub-mode controllers get the same providers, so they see the same channels and
     * player state as this controller. The constructor must run on a thread with a Looper, because
     * init creates a Handler.
     */
    public PreviewController(IPlayerChannelProvider channelProvider,
                             IPlayerStateProvider playerStateProvider) {
        this.mChannelProvider = channelProvider;
        this.mPlayerStateProvider = playerStateProvider;

        mPTZController = new PTZController(channelProvider, playerStateProvider);
        mTalkController = new TalkController(channelProvider, playerStateProvider);
        mClipController = new ClipController(channelProvider, playerStateProvider);

        init();
    }

    private void init() {
        mUIHandler = new Handler();
    }


    /* IPlayerChannelsController - callback - begin */

    public void onLiveModeChanged(PLAYER_MODE.LIVE_SUB_MODE oldLiveSubMode,
                                  PLAYER_MODE.LIVE_SUB_MODE newLiveSubMode) {
        // Repeating the current mode does nothing, so single-screen mode is not forced a second
        // time.
        if (oldLiveSubMode == newLiveSubMode) {
            return;
        }
        // MAIN clears the forwarding target, and PTZ, CLIP and TALK each point it at their own
        // controller and force single screen. Any other value leaves the previous target in place.
        switch (newLiveSubMode) {
            case MAIN: {
                mCurrentChannelController = null;
                break;
            }
            case PTZ: {
                mCurrentChannelController  = mPTZController;
                // The player must be in the one screen state
                mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
                break;
            }
            case CLIP: {
                mCurrentChannelController = mClipController;
                // The player must be in the one screen state
                mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
                break;
            }
            case TALK: {
                mCurrentChannelController = mTalkController;
                // The player must be in the one screen state
                mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onScreenModeWillChange(PLAYER_DEF.SCREEN_MODE oldScreenMode, PLAYER_DEF.SCREEN_MODE newScreenMode) {
        // Leaving single screen ends any running sub mode through gotoLive, because each of them
        // needs one screen. Talk is closed explicitly before gotoLive; clip and PTZ are not.
        if (PLAYER_DEF.SCREEN_MODE.ONE == oldScreenMode && PLAYER_DEF.SCREEN_MODE.ONE != newScreenMode) {
            /* Only when the screen mode is change from ONE to other state */
            if (mPlayerStateProvider.getIsWorkingForClip()) {
                mPlayerStateProvider.gotoLive();
            } else if (mPlayerStateProvider.getIsWorkingForTalk()) {
                mTalkController.closeTalk();
                mPlayerStateProvider.gotoLive();
            } else if (mPlayerStateProvider.getIsWorkingForPTZ()) {
                mPlayerStateProvider.gotoLive();
            }
        }
    }

    @Override
    public void onScreenModeDidChanged(PLAYER_DEF.SCREEN_MODE oldScreenMode, PLAYER_DEF.SCREEN_MODE newScreenMode) {
        // After leaving single screen, the visible channels restart at stream type 0, the type the
        // fluent button picks. This does nothing while a cellular reminder is due, because
        // streamChangeAction returns early.
        if (PLAYER_DEF.SCREEN_MODE.ONE == oldScreenMode && PLAYER_DEF.SCREEN_MODE.ONE != newScreenMode) {
            /* Only when the screen mode is change from ONE to other state, the channels are
             * switched to stream type 0.
             */
            streamChangeAction(0);
        }
    }

    @Override
    public void onSelectedChannelChanged(Channel oldChannel, Channel newChannel) {
        /* Stop the clip action of the channel */
        if (mPlayerStateProvider.getIsWorkingForClip()) {
            // Uses the old channel, because the crop belongs to the channel being left.
            mClipController.stopCropAction(oldChannel);
        }

        /* Stop all controller works */
        mPlayerStateProvider.gotoLive();

        /* Set the selected channel as the only channel which has the sound */
        List<Channel> channels = mChannelProvider.getChannels();
        // Only newChannel follows the sound switch, and every other channel is muted. Example:
        // with sound on, selecting B among A, B and C mutes A and C and unmutes B.
        for (Channel tmp : channels) {
            if (tmp.equals(newChannel)) {
                tmp.setLiveMute(!mPlayerStateProvider.isSoundOn());
            } else {
                tmp.setLiveMute(true);
            }
        }
    }

    @Override
    public void onVisibleChannelsChanged() {
        Log.d(TAG, "(onVisibleChannelsChanged) --- ");

        // When no cellular-data reminder is due, the current page starts and the rest stop.
        // Otherwise handleAllChannels(false) puts every channel on the stop list.
        handleAllChannels(!CellularDataReminder.getInstance().shouldRemindCellularData());
    }

    @Override
    public void onNetworkChanged(BC_NET_TYPE netType) {
        // Start and close work is posted to the UI handler instead of running inside this
        // callback, so it runs later on the handler's looper. No network closes everything and
        // Wi-Fi starts the current page.
        switch (netType) {
            case BCSDK_NET_TYPE_NONE: {
                mUIHandler.post(() -> {
                    Log.d(TAG, "(run) --- closeAllChannels in NetworkObserver");
                    closeAllChannels();
                });
                break;
            }
            case BCSDK_NET_TYPE_3G4G: {
                // On cellular data the channels are closed while the reminder is due, so no stream
                // runs until the reminder stops applying.
                if (CellularDataReminder.getInstance().shouldRemindCellularData()) {
                    mUIHandler.post(this::closeAllChannels);
                } else {
                    mUIHandler.post(this::startAllChannels);
                }
                break;
            }
            case BCSDK_NET_TYPE_WIFI: {
                mUIHandler.post(() -> {
                    Log.d(TAG, "(run) --- startAllChannels in NetworkObserver");
                    startAllChannels();
                });
                break;
            }
            default: {
                Log.e(TAG, "(onNetworkChanged) --- error network type get ...");
                break;
            }
        }

        // The sub-mode controller is told at once, before the posted start or close has run.
        if (null != mCurrentChannelController) {
            mCurrentChannelController.onNetworkChanged(netType);
        }
    }

    @Override
    public void onDeviceAbilityChanged(Device device) {
        if (null != mCurrentChannelController) {
            mCurrentChannelController.onDeviceAbilityChanged(device);
        }
    }

    @Override
    public void onDeviceLoginStateChanged(Device device) {
        if (null == device) {
            return;
        }

        // A login result restarts streaming only when the device has a channel on the current page
        // and the network is Wi-Fi. On cellular or with no network, nothing is started here.
        boolean isInCurrentPage = getIsDeviceInCurrentPage(device);
        getIsDeviceInPreview(device);
        BC_DEVICE_STATE_E state = device.getDeviceState();
        List<Device> devices = new ArrayList<>();
        devices.add(device);
        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == state) {
            if (isInCurrentPage) {
                if (BC_NET_TYPE.BCSDK_NET_TYPE_WIFI == GlobalApplication.getInstance().getNetworkType()) {
                    startChannelsOfDevices(devices);
                }
            }
        }


        // The forward happens whatever the login state or page, so the active sub mode sees every
        // login change.
        if (null != mCurrentChannelController) {
            mCurrentChannelController.onDeviceLoginStateChanged(device);
        }
    }

    @Override
    public void onDeviceCameraStateChanged(Device device) {
        // A camera state change restarts that device's channels on the current page, but only on
        // Wi-Fi. startChannelsOfDevices leaves out channels already at status -2, -8 or -3.
        if (BC_NET_TYPE.BCSDK_NET_TYPE_WIFI == GlobalApplication.getInstance().getNetworkType()) {
            List<Device> devices = new ArrayList<>();
            devices.add(device);
            Log.d(TAG, "onDeviceCameraStateChanged: ");
            startChannelsOfDevices(devices);
        }
    }

    @Override
    public void onSoundStateChanged(boolean isOn) {
        // Same rule as onSelectedChannelChanged: only the current channel can be unmuted, and only
        // when isOn is true.
        Channel currentChannel = mChannelProvider.getCurrentChannel();
        List<Channel> channels = mChannelProvider.getChannels();
        for (int i = 0; i < channels.size(); ++i) {
            Channel channel = channels.get(i);
            if (channel.equals(currentChannel)) {
                channel.setLiveMute(!isOn);
            } else {
                channel.setLiveMute(true);
            }
        }
    }

    @Override
    public boolean acceptChangeScreenMode() {
        // This controller never refuses a screen mode change.
        return true;
    }

    @Override
    public void onBtnPlayClicked() {
        // Portrait and landscape report different event names; isReturn is true in portrait.
        boolean isReturn = !Utility.getIsLandscape();
        // Works as a toggle: if no channel of the current page is at status -2, -8 or -3, every
        // page-channel is started; otherwise all channels are closed.
        if (getIsAllClose()) {
            startAllChannels();
            if (isReturn) {
                mPlayerStateProvider.reportEventFb("liveStartlive");
            } else {
                mPlayerStateProvider.reportEventFb("liveFullStartlive");
            }
        } else {
            closeAllChannels();
            if (isReturn) {
                mPlayerStateProvider.reportEventFb("liveStoplive");
            } else {
                mPlayerStateProvider.reportEventFb("liveFullStoplive");
            }
        }
    }

    @Override
    public void onBtnCaptureClicked() {
        Context context = mPlayerStateProvider.getPlayerContext();
        if (null == context) {
            Log.e(TAG, "(onBtnCaptureClicked) --- error context !!!");
            return;
        }
        boolean isContinue = true;
        // Every visible channel must have a camera. A single channel without one cancels the whole
        // capture with no message.
        List<Channel> channels = mChannelProvider.getCurrentChannels();
        for (Channel channel : channels) {
            if (!channel.getIsHasCamera()) {
                isContinue = false;
                break;
            }
        }
        if (!isContinue) {
            return;
        }
        // 偵測是否所有可見的 channel 都在視訊播放狀態
        for (Channel channel : channels) {
            // Each channel must be at status -3 and already hold frame data. With two cells where
            // one has no frame yet, nothing is saved.
            if (channel.getPreviewStatus() != -3) {
                isContinue = false;
                break;
            }
            if (channel.getPreviewFrameData() == null) {
                isContinue = false;
                break;
            }
        }
        if (!isContinue) {
            return;
        }

        // A false result ends the capture with no message, before any storage check.
        boolean isAllow = PermissionUtils.requestPermission(mPlayerStateProvider.getPlayerActivity(),
                2,
                null);
        if (!isAllow) {
            return;
        }
        if (isAllow) {
            // Without storage the failure toast shows at once and no file is written.
            boolean isHaveSdCard = GlobalApplication.getInstance().getIsHaveSdCard(mPlayerStateProvider.getPlayerContext());
            if (!isHaveSdCard) {
                BCToast.showToast(context, R.string.common_capture_failed);
                return;
            }
        }
        String folderPath = GlobalApplication.getInstance().getAppUserCaptureFolder();
        String captureSavePath;
        // 儲存成功的所有截圖路徑
        ArrayList<String> captureSavePathList = new ArrayList<>();
        boolean isSuccess = true;
        for (Channel channel : channels) {
            // 處理設備名, 將 ":" "/" "\" 替换成 "_"
            String deviceName = channel.getDevice().getDeviceName();
            deviceName = deviceName.replace(":", "_");
            deviceName = deviceName.replace("/", "_");
            deviceName = deviceName.replace("\\", "_");
            if (channel.getDevice().getIsIPCDevice()) { //IPC 設備不帶channel名
                captureSavePath = folderPath + deviceName + "_live_" + System.currentTimeMillis() + ".jpg";
            } else { //NVR 一個channel一個APP上的設備，則帶channel名
                captureSavePath = folderPath + deviceName + "_" + channel.getChannelName() +
                        "_live_" + System.currentTimeMillis() + ".jpg";
            }

            Utility.ensureDirectoryExist(folderPath);
            File captureSaveFile = new File(captureSavePath);
            Bitmap captureBitmap = null;
            try {
                // The bitmap is compressed as JPEG at quality 100. Try-with-resources closes the
                // stream even when writing throws IOException.
                captureBitmap = channel.getLiveCaptureBitmap();
                // save the bitmap
                try (FileOutputStream fileOutputStream = new FileOutputStream(captureSaveFile)) {
                    captureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                }
                isSuccess = true;
            } catch (OutOfMemoryError error) {
                isSuccess = false;
                BCToast.showToast(context, context.getResources().getString(R.string.app_out_of_memory_error));
            } catch (IOException e) {
                e.printStackTrace();
                isSuccess = false;
            } finally {
                // The bitmap is recycled after both success and failure, so each channel's pixel
                // memory is freed before the next channel is captured.
                if (captureBitmap != null) {
                    captureBitmap.recycle();
                }
            }
            // The first failure ends the loop, and then none of the paths in the list is announced
            // or shown.
            if (isSuccess) {
                captureSavePathList.add(captureSavePath);
            } else {
                break;
            }
        } // end for (所有可見的 channel 的截圖)

        // On success the capture sound plays, each saved path goes to Utility.notifyFileSysUpdate,
        // and the whole list goes to the player for thumbnails.
        if (isSuccess) {
            SoundPlayManager.getInstance().playCaptureSound();
            for (String path : captureSavePathList) {
                Utility.notifyFileSysUpdate(mPlayerStateProvider.getPlayerContext(), path);
            }
            // 顯示截圖縮圖(複數)
            mPlayerStateProvider.onCaptureSaved(captureSavePathList);
        } else {
            final Context finalContext = context;
            // The failure toast is delayed by 500 ms. An out-of-memory failure has already shown
            // its own toast by then.
            UIHandler.postDelayed(() -> BCToast.showToast(finalContext, R.string.common_capture_failed), 500);
        }
    }

    @Override
    public void onBtnRecordClicked() {
        // The current channel's record flag decides the toggle, but start and stop act on every
        // visible channel.
        Channel currentChannel = mChannelProvider.getCurrentChannel();
        if (currentChannel == null) {
            return;
        }
        if (currentChannel.getIsLiveRecord()) {
            stopRecordAction();
        } else {
            if(mPlayerStateProvider != null){
                if(Utility.getIsLandscape()){
                    mPlayerStateProvider.reportEventFb("liveFullStartRecord");
                } else {
                    mPlayerStateProvider.reportEventFb("liveStartRecord");
                }
            }
            startRecordAction();
        }
    }

    @Override
    public void onReconnectViewClick(int viewIndex) {
        // Only the channel behind the tapped cell restarts, at its own stream type, and the page
        // and other channels are left untouched.
        Channel channel = mChannelProvider.getChannelAtIndex(viewIndex);
        if (channel == null) {
            return;
        }
        startChannel(channel);
    }

    @Override
    public void onManualAlarmClick() {
        Channel channel = mChannelProvider.getCurrentChannel();
        if (null == channel) {
            return;
        }

        // The alarm is sent only after the device opens. Wrong-password and error results are
        // ignored and give no feedback.
        Device device = channel.getDevice();
        if (null == device) {
            Utility.showErrorTag();
            return;
        }

        device.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                channel.manualAlarmJni();
            }

            @Override
            public void onWrongPassword() {

            }

            @Override
            public void onError(int errorCode) {

            }
        });
    }

    @Override
    public void onBtnFluentClicked() {
        // Fluent, balance and clear map to stream types 0, 1 and 2. Each first ends a running clip
        // through gotoLive; fluent keeps the screen mode, while balance and clear force single
        // screen.
        if (mPlayerStateProvider.getIsWorkingForClip()) {
            mPlayerStateProvider.gotoLive();
        }
        streamChangeAction(0);
    }

    @Override
    public void onBtnBalanceClicked() {
        if (mPlayerStateProvider.getIsWorkingForClip()) {
            mPlayerStateProvider.gotoLive();
        }
        // Single screen is set before the stream change. onScreenModeDidChanged resets to type 0
        // only when leaving ONE, so entering ONE here does not undo type 1.
        if (PLAYER_DEF.SCREEN_MODE.ONE != mPlayerStateProvider.getScreenMode()) {
            mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
        }
        streamChangeAction(1);
    }

    @Override
    public void onBtnClearClicked() {
        if (mPlayerStateProvider.getIsWorkingForClip()) {
            mPlayerStateProvider.gotoLive();
        }
        if (PLAYER_DEF.SCREEN_MODE.ONE != mPlayerStateProvider.getScreenMode()) {
            mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
        }
        streamChangeAction(2);
    }


    @Override
    public boolean acceptElectronicZoomIn() {
        // Zoom is allowed only while the current channel reports status -3, the status capture and
        // record also require. With no current channel the answer is false.
        Channel currentChannel = mChannelProvider.getCurrentChannel();
        if (null == currentChannel) {
            return false;
        }
        if (-3 == currentChannel.getPreviewStatus()) {
            return true;
        }
        return false;
    }

    @Override
    public void onUnbindCamera() {
        // Forwarded only while a sub mode is active; in MAIN mode nothing happens.
        if (null != mCurrentChannelController) {
            mCurrentChannelController.onCameraUnbind();
        }
    }


    @Override
    public void onDestroy() {
        // All three controllers are destroyed, whichever sub mode is active.
        mClipController.onDestroy();
        mTalkController.onDestroy();
        mPTZController.onDestroy();
    }

    /* IPlayerChannelsController - callback - end */


    /* ChannelController logic begin */

    private int getStreamType() {
        // In single screen this uses the current channel's full-screen stream type, and in
        // two-screen mode its plain stream type. Any other mode, or no current channel, gives 0.
        int streamType = 0;
        if (PLAYER_DEF.SCREEN_MODE.ONE == mPlayerStateProvider.getScreenMode()) {
            Channel channel = mChannelProvider.getCurrentChannel();
            if (null != channel) {
                streamType = channel.getFullScreenStreamType();
            }
        } else if (PLAYER_DEF.SCREEN_MODE.TWO == mPlayerStateProvider.getScreenMode()) {
            Channel channel = mChannelProvider.getCurrentChannel();
            if (null != channel) {
                streamType = channel.getStreamType();
            }
        }
        return streamType;
    }

    public void startAllChannels() {
        handleAllChannels(true);
    }

    /**
     * Splits the channel list by page: with page 1 and 4 cells, indexes 4 to 7 start and every
     * other index stops. With isStart false the current page also goes to the stop list, so
     * everything stops. Stop runs before start, and every started channel uses the one type from
     * getStreamType.
     */
    public void handleAllChannels(boolean isStart) {
        Log.d(TAG, "(handleAllChannels) --- preview start all channels");

        int fromIndex = mPlayerStateProvider.getCurrentPageIndex();
        int cellCount = mPlayerStateProvider.getCellsCountPerPage();
        ArrayList<Channel> currentPageChannels = new ArrayList<>();
        ArrayList<Channel> otherPageChannels = new ArrayList<>();
        List<Channel> channels = mChannelProvider.getChannels();
        for (int i = 0; i < channels.size(); ++i) {
            Channel channel = channels.get(i);
            if (isStart &&
                    i >= (fromIndex * cellCount) &&
                    i < ((fromIndex + 1) * cellCount)) {
                currentPageChannels.add(channel);
            } else {
                otherPageChannels.add(channel);
            }
        }
        PreviewCenter.getInstance().stop(otherPageChannels);
        PreviewCenter.getInstance().start(currentPageChannels, getStreamType());

        Channel currentChannel = mChannelProvider.getCurrentChannel();
        // Only the current channel's mute is refreshed, posted through its device rather than set
        // here, and only when it is among the started channels.
        if (currentPageChannels.contains(currentChannel)) {
            Device currentDevice = currentChannel.getDevice();
            if (null != currentDevice) {
                currentDevice.post(() -> currentChannel.setLiveMute(!mPlayerStateProvider.isSoundOn()));
            }
        }
    }

    /**
     * Stops every channel in the list, not just the current page. Talk is closed whenever the
     * current channel has a device.
     */
    public void closeAllChannels() {
        List<Channel> channels = mChannelProvider.getChannels();
        PreviewCenter.getInstance().stop(channels);

        Channel currentChannel = mChannelProvider.getCurrentChannel();
        if (null != currentChannel && null != currentChannel.getDevice()) {
            mTalkController.closeTalk();
        }
    }

    public void startChannel(Channel channel) {
        if (null == channel) {
            return;
        }
        Device device = channel.getDevice();
        if (null == device) {
            return;
        }

        // A device whose password was rejected is not started. Every other state goes on to
        // PreviewCenter.
        BC_DEVICE_STATE_E deviceState = device.getDeviceState();
        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == deviceState) {
            return;
        }

        PreviewCenter.getInstance().start(channel, channel.getStreamType());
        // Only the selected channel plays sound, and only when the sound is on
        device.post(() -> {
            Channel currentChannel = mChannelProvider.getCurrentChannel();
            // Muted unless sound is on and this is the current channel, checked when the post
            // runs. If the selection changes before then, the newer selection decides.
            channel.setLiveMute(!(mPlayerStateProvider.isSoundOn() && channel.equals(currentChannel)));
        });
    }

    /**
     * True when no channel on the current page is at status -2, -8 or -3; an empty page also
     * counts as all closed.
     */
    private boolean getIsAllClose() {
        boolean isAllClose = true;
        int fromIndex = mPlayerStateProvider.getCurrentPageIndex();
        int cellCount = mPlayerStateProvider.getCellsCountPerPage();
        List<Channel> channels = mChannelProvider.getChannels();
        for (int i = 0; i < channels.size(); ++i) {
            Channel tmp = channels.get(i);
            if (i >= fromIndex * cellCount &&
                    i < (fromIndex + 1) * cellCount) {
                int status = tmp.getPreviewStatus();
                if (-2 == status ||
                        -8 == status ||
                        -3 == status) {
                    isAllClose = false;
                    break;
                }
            }
        }
        return isAllClose;
    }

    /*
     when device state changed caused by network event, we should use the start
     channel for the device method.
     */
    private void startChannelsOfDevices(List<Device> devices) {
        // A null list starts nothing. Only channels on the current page whose device is in the
        // list are considered.
        if (null == devices) {
            return;
        }

        int fromIndex = mPlayerStateProvider.getCurrentPageIndex();
        int cellCount = mPlayerStateProvider.getCellsCountPerPage();
        ArrayList<Channel> targetChannels = new ArrayList<>();
        List<Channel> channels = mChannelProvider.getChannels();
        for (int i = 0; i < channels.size(); ++i) {
            if (i >= fromIndex * cellCount &&
                    i < (fromIndex + 1) * cellCount) {
                Channel channel = channels.get(i);
                // Matching uses List.contains, so Device.equals decides. Channels already at
                // status -2, -8 or -3 are left out of the start list.
                if (devices.contains(channel.getDevice())) {
                    int status = channel.getPreviewStatus();
                    if (-2 != status &&
                            -8 != status &&
                            -3 != status) {
                        targetChannels.add(channel);
                    }
                }
            }
        }

        Log.d(TAG, "(startChannelsOfDevices) --- preview start all channels count: " + targetChannels.size());
        PreviewCenter.getInstance().start(targetChannels, getStreamType());

        // Mute is refreshed only when the current channel was among those just started.
        Channel currentChannel = mChannelProvider.getCurrentChannel();
        if (targetChannels.contains(currentChannel)) {
            Device currentDevice = currentChannel.getDevice();
            if (null != currentDevice) {
                currentDevice.post(() -> currentChannel.setLiveMute(!mPlayerStateProvider.isSoundOn()));
            }
        }
    }


    /**
     * Unlike the start variant, this covers channels on every page. It closes talk only for the
     * current channel, and only when that channel is among them. A null list is reported with
     * Utility.showErrorTag.
     */
    private void closeChannelsOfDevices(List<Device> devices) {
        if (null == devices) {
            Utility.showErrorTag();
            return;
        }

        List<Channel> targetChannels = new ArrayList<>();
        for (Channel channel : mChannelProvider.getChannels()) {
            if (null != channel.getDevice()) {
                if (devices.contains(channel.getDevice())) {
                    targetChannels.add(channel);
                }
            }
        }

        PreviewCenter.getInstance().stop(targetChannels);

        Channel currentChannel = mChannelProvider.getCurrentChannel();
        if (null != currentChannel && targetChannels.contains(currentChannel)) {
            mTalkController.closeTalkForChannel(currentChannel);
        }
    }


    private void streamChangeAction(int targetStreamType) {
        // While the cellular reminder is due, no stream is started or changed.
        if (CellularDataReminder.getInstance().shouldRemindCellularData()) {
            return;
        }

        List<Channel> targetChannels = mChannelProvider.getCurrentChannels();
        // PreviewCenter gets the target type before the channels store it in the loop below.
        PreviewCenter.getInstance().start(targetChannels, targetStreamType);

        Channel currentChannel = mChannelProvider.getCurrentChannel();
        if (targetChannels.contains(currentChannel)) {
            Device currentDevice = currentChannel.getDevice();
            if (null != currentDevice) {
                currentDevice.post(() -> currentChannel.setLiveMute(!mPlayerStateProvider.isSoundOn()));
            }
        }

        // Channels with no device or no camera, or already at the target type, are skipped. Type 4
        // only sets the cropping flag and keeps the stored types. Other types clear cropping and
        // store the type as last and current type, and in single screen also as full-screen type,
        // so getStreamType picks it later. Example: balance in single screen stores 1 in all
        // three.
        for (Channel channel : targetChannels) {
            if (null != channel.getDevice()) {
                if (channel.getIsHasCamera()) {
                    if (targetStreamType == channel.getStreamType()) {
                        // live stream type is not change, do not change it
                    } else {
                        // stream type 4 is the crop stream
                        if (4 == targetStreamType) {
                            channel.setIsPreviewCropping(true);
                        } else {
                            channel.setIsPreviewCropping(false);
                            if (PLAYER_DEF.SCREEN_MODE.ONE == mPlayerStateProvider.getScreenMode()) {
                                // 记录全屏流类型以便下次全屏时使用
                                channel.setFullScreenStreamType(targetStreamType);
                            }
                            channel.setLastSteamType(targetStreamType);
                            channel.setStreamType(targetStreamType);
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares devices by reference, not equals, and only within the current page slice; null
     * channels and devices are skipped.
     */
    private boolean getIsDeviceInCurrentPage(Device device) {
        int fromIndex = mPlayerStateProvider.getCurrentPageIndex();
        int cellCount = mPlayerStateProvider.getCellsCountPerPage();
        boolean isInCurrentPage = false;
        List<Channel> channels = mChannelProvider.getChannels();
        for (int i = 0; i < channels.size(); ++i) {
            if (i >= fromIndex * cellCount &&
                    i < (fromIndex + 1) * cellCount) {
                Channel channel = channels.get(i);
                if (null != channel) {
                    Device channelDevice = channel.getDevice();
                    if (null != channelDevice) {
                        if (channelDevice == device) {
                            isInCurrentPage = true;
                            break;
                        }
                    }
                }
            }
        }
        return isInCurrentPage;
    }

    /**
     * Searches the whole list with equals on each channel's device, so every channel here must
     * have a non-null device.
     */
    private boolean getIsDeviceInPreview(Device device) {
        boolean isInPreview = false;
        List<Channel> channels = mChannelProvider.getChannels();
        for (Channel channel : channels) {
            if (channel.getDevice().equals(device)) {
                isInPreview = true;
                break;
            }
        }
        return isInPreview;
    }

    /**
     * Same gate as capture, except frame data is not required: all visible channels need a camera
     * and status -3, then permission and storage.
     */
    private void startRecordAction() {
        Context context = mPlayerStateProvider.getPlayerContext();
        if (null == context) {
            return;
        }
        boolean isContinue = true;
        List<Channel> channels = mChannelProvider.getCurrentChannels();
        for (Channel channel : channels) {
            if (!channel.getIsHasCamera()) {
                isContinue = false;
                break;
            }
        }
        if (!isContinue) {
            return;
        }
        // 偵測是否所有可見的 channel 都在視訊播放狀態
        for (Channel channel : channels) {
            if (channel.getPreviewStatus() != -3) {
                isContinue = false;
                break;
            }
        }
        if (!isContinue) {
            return;
        }

        boolean isAllow = PermissionUtils.requestPermission(mPlayerStateProvider.getPlayerActivity(),
                2,
                null);
        if (!isAllow) {
            return;
        }
        // 檢查是否插入SD卡
        boolean isHaveSdCard = GlobalApplication.getInstance().getIsHaveSdCard(mPlayerStateProvider.getPlayerContext());
        if (!isHaveSdCard) {
            BCToast.showToast(context, R.string.common_capture_sdcard_unavailable);
            return;
        }
        // The record folder is created before any channel starts recording.
        Utility.ensureDirectoryExist(GlobalApplication.getInstance().getAppRecordFolder());

        boolean isSuccess = true;
        for (Channel channel : channels) {
            // Stops at the first channel that fails to start.
            if (!channel.startLiveRecord()) {
                isSuccess = false;
                break;
            }
        }
        if (!isSuccess) {
            BCToast.showToast(context, context.getResources().getString(R.string.live_page_record_start_failed));
            // On failure every visible channel gets stopLiveRecord, including those that had
            // started, so recording runs on all visible channels or on none.
            for (Channel channel : channels) {
                channel.stopLiveRecord();   // 停止已经正常开始录像的 channel 的录像
            }
        }
    }

    private void stopRecordAction() {
        Context context = mPlayerStateProvider.getPlayerContext();
        if (null == context) {
            return;
        }

        // Unlike start, every channel is tried even after a failure. A failure only reports an
        // event and shows no toast.
        List<Channel> channels = mChannelProvider.getCurrentChannels();
        boolean isSuccess = true;
        for (Channel channel : channels) {
            channel.setIsPreviewRecord(false);
            if (!channel.stopLiveRecord()) {
                isSuccess = false;
            }
        }
        if (!isSuccess) {
            mPlayerStateProvider.reportEventFb("liveRecordFailed");
        }
    }

    /* ChannelController logic end */

    public boolean getIsTalkSpeakerOpen() {
        // Delegates to the talk controller whichever sub mode is active.
        return mTalkController.isSpeakerOpen();
    }

    /**
     * The page reaches the sub-mode controllers directly through these getters; they are the same
     * instances this controller forwards to.
     */
    public PTZController getPTZController() {
        return mPTZController;
    }

    public ClipController getClipController() {
        return mClipController;
    }

    public TalkController getTalkController() {
        return mTalkController;
    }
}
