/*
 * Lets the user apply new Wi-Fi credentials to mSelDevice while a four-cell player grid shows live
 * previews of all its channels. init works on a clone of the device's Wi-Fi info, sizes the player
 * area and builds a BCPlayerController fed by the inner data source and delegate. The visibility
 * callbacks attach the device and channel observers and then open or close the previews. Observer
 * events are re-posted to mUIHandler, where small runnables find a channel's index in the unsorted
 * channel list and refresh only that cell. Pressing next runs the Wi-Fi write on the device's post
 * queue, and the final answer arrives through a CMDSubscriptionCenter subscription that stores the
 * data back on the device and moves to the next page.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.bcplayer.BCPlayerController;
import com.android.bc.bcplayer.BCPlayerDataSource;
import com.android.bc.bcplayer.IBCPlayerDelegate;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.component.BCLoadButton;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelPreviewObserver;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceObserver;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.android.bc.util.Utility;

import java.util.List;

public class InitSetWifiNVRApPwFragment extends InitStepBaseFragment {

    /**
     * Created in init and reached by every cell refresh; its cell indices are positions in
     * mSelDevice's unsorted channel list.
     */
    private BCPlayerController mPlayerController;

    /**
     * Built on the first send that is not rejected at once, then reused for later attempts;
     * onDestroy unsubscribes it.
     */
    private ICallbackDelegate mSetWifiCallback;

    private BCLoadButton mNextBtn;
    private TextView mStepTv;

    /**
     * Working copy of the device's Wi-Fi info from clone(); setWifiInfo overwrites its SSID and
     * password, and it is copied back to the device only after an OK response.
     */
    BCWifiInfo mWifiUiData;

    /**
     * Attached to every channel in onFragmentVisible and detached in onFragmentInVisible, so
     * preview callbacks only arrive while the fragment is visible.
     */
    private PreviewObserver mPreviewObserver = new PreviewObserver();

    private PlayerDeviceObserver mDeviceObserver = new PlayerDeviceObserver();

    /**
     * Stops before any view lookup if the device, its Wi-Fi info or that info's UDID list is
     * missing. Otherwise it sizes the player, builds the controller, installs the click listener
     * and draws the initial four-cell grid.
     */
    @Override
    protected void init() {

        View view = getView();

        if (mSelDevice == null
                || mSelDevice.getDeviceRemoteManager().getWifiInfo() == null
                || mSelDevice.getDeviceRemoteManager().getWifiInfo().getUdidList() == null) {
            Log.e(getClass().getName(), "(findContainerChildViews) --- illegal data");
            return;
        }

        mWifiUiData = (BCWifiInfo) mSelDevice.getDeviceRemoteManager().getWifiInfo().clone();

        mStepTv = (TextView) view.findViewById(R.id.step_tv);
        mStepTv.setText(getCurrentStepString());

        mNextBtn = (BCLoadButton) view.findViewById(R.id.next_btn);

        final View playerContainer = view.findViewById(R.id.player_cells_container);
        ViewTreeObserver observer = view.getViewTreeObserver();
        // Waits for a layout pass that gives the container a nonzero width, then gives it a 16:9
        // height plus 32dp. For example, a width of 1080 gives 1080*9/16 = 607 with integer
        // division, plus 32dp. The listener removes itself after that pass, so the resize runs
        // once.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = playerContainer.getMeasuredWidth();

                if (width > 0) {
                    int playerHeight = width * 9 / 16;

                    ViewGroup.LayoutParams lp = playerContainer.getLayoutParams();
                    lp.height = playerHeight + Utility.dip2px(32.0F);
                    playerContainer.setLayoutParams(lp);

                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        mPlayerController = new BCPlayerController(view, new PlayerControllerDataSource(), new PlayerControllerDelegate());
        mPlayerController.setPlayerDelegate(new PlayerControllerDelegate());

        setListener();
        refreshDataAndItems();

        // The screen mode is set before updateAllCells so the first fill already uses four cells;
        // updateAllCells pulls counts and states from PlayerControllerDataSource.
        mPlayerController.setScreenMode(PLAYER_DEF.SCREEN_MODE.FOUR);
        mPlayerController.updateAllCells();
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.init_nvr_wifi;
    }

    /**
     * The next button's only action is starting the Wi-Fi write.
     */
    protected void setListener() {

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWifiInfo();
            }
        });
    }

    /**
     * Observers are attached before openCurrentChannel, so the status changes caused by opening
     * reach the cells.
     */
    @Override
    protected void onFragmentVisible() {

        mSelDevice.addObserver(mDeviceObserver);
        List<Channel> channelUnsortedList = mSelDevice.getChannelListUnsorted();
        for (Channel c : channelUnsortedList) {
            c.addObserver(mPreviewObserver);
        }

        openCurrentChannel();

        super.onFragmentVisible();
    }

    /**
     * Closes the previews first, then detaches the observers from the device and from each channel
     * in the unsorted list.
     */
    @Override
    protected void onFragmentInVisible() {

        closeCurrentChannel();

        mSelDevice.deleteObserver(mDeviceObserver);
        List<Channel> channelUnsortedList = mSelDevice.getChannelListUnsorted();
        for (Channel c : channelUnsortedList) {
            c.deleteObserver(mPreviewObserver);
        }

        super.onFragmentInVisible();
    }

    /**
     * Only checks that init produced mWifiUiData; no items are refreshed here.
     */
    protected void refreshDataAndItems() {

        if (mWifiUiData == null) {
            Utility.showErrorTag();
            return;
        }

    }

    @Override
    public void onDestroy() {
        CMDSubscriptionCenter.unsubscribe(mSelDevice, mSetWifiCallback);

        super.onDestroy();
    }

    /**
     * Copies getWifiNVRRandomSSID and getWifiNVRRandomPw into mWifiUiData and shows loading with
     * touches blocked. It then does the network work on the device's post queue: it opens the
     * device, sends the settings and subscribes for the result. Both early failures on that queue
     * hop back to the UI thread to clear loading and show the failure.
     */
    private void setWifiInfo() {

        if (mSelDevice == null) {
            Utility.showErrorTag();
            return;
        }

        mWifiUiData.setSSid(mSelDevice.getWifiNVRRandomSSID());
        mWifiUiData.setPassword(mSelDevice.getWifiNVRRandomPw());

        setIsLoading(true);

        mSelDevice.post(new Runnable() {
            @Override
            public void run() {

                // openDevice is followed at once by a state check, so any state other than
                // OPEN_SUCCEED counts as failure and nothing is sent.
                mSelDevice.openDevice();
                if (mSelDevice.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setIsLoading(false);
                            showSetupFailed();
                        }
                    });
                    return;
                }

                BCWifiInfo w = mWifiUiData;
                // Only SSID and password were changed; mode, channel index, auth mode and
                // encryption type are sent as they came from the cloned device info.
                BC_RSP_CODE getWifiInfoRet = mSelDevice.remoteSetWifiInfoJni(w.getSSid(), w.getPassword(), w.getMode(), w.getChannelIndex(), w.getAuthmod(), w.getEncryptType());
                // A code judged a failure with no callback coming means no subscription is made,
                // so the UI must be reset here.
                if (BC_RSP_CODE.isFailedNoCallback(getWifiInfoRet.getValue())){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setIsLoading(false);
                            showSetupFailed();
                        }
                    });
                    return;
                }

                // Created only once, so repeated presses reuse one callback object for subscribe
                // and for the unsubscribe in onDestroy.
                if (mSetWifiCallback == null) {
                    mSetWifiCallback = new ICallbackDelegate() {
                        @Override
                        public void resultCallback(Object sender, BC_RSP_CODE responseCode, Bundle result) {
                            // Results for any other device are ignored and leave loading on.
                            if (sender != mSelDevice) {
                                return;
                            }

                            // Loading is cleared for both OK and failed responses from this
                            // device.
                            setIsLoading(false);

                            if (BC_RSP_CODE.E_BC_RSP_OK == responseCode) {
                                Log.d(getClass().getName(), "fortest (successCallback) --- ");

                                if (mSelDevice == null) {
                                    Utility.showErrorTag();
                                    return;
                                }

                                // The device receives its own clone, so later edits to mWifiUiData
                                // do not change what it stores.
                                BCWifiInfo remoteWifiInfo = (BCWifiInfo) mWifiUiData.clone();
                                mSelDevice.getDeviceRemoteManager().setWifiInfo(remoteWifiInfo);

                                goNextPage();

                            } else  {
                                Log.d(getClass().getName(), "fortest (failCallback) --- ");
                                showSetupFailed();
                            }
                        }
                    };
                }
                // Subscribes to the set-Wi-Fi command for this device with this callback; the flag
                // and the number 30 are passed through as they stand.
                CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SET_WIFI_INFO, mSelDevice, mSetWifiCallback, true, 30);

            }
        });
    }

    /**
     * Toggles the button spinner and blocks touch events on the fragment together, so no second
     * request can start while one is pending.
     */
    final void setIsLoading(boolean isLoading){
        if (isLoading) {
            mNextBtn.showLoading();
        } else {
            mNextBtn.stopLoading();
        }
        setIsBlockTouchEvent(isLoading);
    }

    /**
     * Maps a player cell index to the channel at that position in the unsorted list. This matches
     * the indexOf lookups in the change runnables, so cells and channels stay aligned.
     */
    private Channel getChannelAtIndex(int index) {
        if (mSelDevice == null) {
            Utility.showErrorTag();
            return null;
        }

        return mSelDevice.getChannelAtIndexUnsorted(index);
    }

    /**
     * Starts an async open of the device, then queues a pass on the device's post queue. That pass
     * does nothing unless the device state is OPEN_SUCCEED. Otherwise each channel is set to
     * OPENING and told to start display live, and a false result marks it OPEN_FAILED.
     */
    private void openCurrentChannel() {

        mSelDevice.openDeviceAsync();

        mSelDevice.post(new Runnable() {
            @Override
            public void run() {
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != mSelDevice.getDeviceState()) {
                    return;
                }

                List<Channel> channelUnsortedList = mSelDevice.getChannelListUnsorted();
                for (Channel channel : channelUnsortedList) {
                    int oriPreviewStatus = channel.getPreviewStatus();
                    // stopLive is skipped only for the failed, reconnecting, timed-out and closed
                    // states; any other prior state, such as OPEN_SUCCESS, is stopped before the
                    // restart.
                    if (oriPreviewStatus != Channel.PREVIEW_STATUS_OPEN_FAILED
                            && oriPreviewStatus != Channel.PREVIEW_STATUS_RECONNECT
                            && oriPreviewStatus != Channel.PREVIEW_STATUS_OPEN_TIME_OUT
                            && oriPreviewStatus != Channel.PREVIEW_STATUS_CLOSE) {
                        channel.stopLive();
                    }
                    channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPENING);

                    boolean ret = channel.startDisplayLive();
                    if (!ret) {
                        channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                    }
                    Log.d(InitSetWifiNVRApPwFragment.this.getClass().getName(), "(run) --- startDisplayLiveRet " + ret);
                }
            }
        });
    }

    /**
     * Runs on the device's post queue and stops every channel. Before stopping, it picks the
     * status the cell will show afterwards.
     */
    private void closeCurrentChannel() {
        mSelDevice.post(new Runnable() {
            @Override
            public void run() {

                List<Channel> channelUnsortedList = mSelDevice.getChannelListUnsorted();
                for (Channel channel : channelUnsortedList) {

                    // A channel with no camera shows CAMERA_UNBIND when it is a base channel
                    // without a binding and VIDEO_LOST otherwise; a channel with a camera shows
                    // CLOSE.
                    if (!channel.getIsHasCamera()) {
                        boolean isUnbound = channel.getIsBaseChannel() && !channel.getIsBaseBindingChannel();
                        channel.setPreviewStatus(isUnbound ? Channel.PREVIEW_STATUS_CAMERA_UNBIND : Channel.PREVIEW_STATUS_VIDEO_LOST);
                    } else {
                        channel.setPreviewStatus(Channel.PREVIEW_STATUS_CLOSE);
                    }

                    channel.stopLive();
                }
            }
        });
    }

    /**
     * Supplies one cell per device channel, taking frames and states from the channel at the same
     * unsorted index. Alarm, record, talk, low-battery and snapshot indicators are all turned off.
     */
    private class PlayerControllerDataSource extends BCPlayerDataSource {

        @Override
        public int getCellsCount() {
            return mSelDevice.getChannelCount();
        }

        @Override
        public YUVFrameData getYUVDataAtIndex(int index) {
            // A missing channel yields a null frame for that cell.
            Channel c = getChannelAtIndex(index);
            if (c == null) {
                Utility.showErrorTag();
                return null;
            }

            return c.getPreviewFrameData();
        }

        @Override
        public boolean getIsShowAlarmAtIndex(int index) {
            return false;
        }

        @Override
        public boolean getIsShowRecordAtIndex(int index) {
            return false;
        }

        @Override
        public boolean getIsShowLowBatteryAtIndex(int index) {
            return false;
        }

        @Override
        public long getRecordMillisAtIndex(int index) {
            return 0;
        }

        @Override
        public String getSnapPathAtIndex(int index) {
            return null;
        }

        @Override
        public boolean getIsShowTalkAtIndex(int index) {
            return false;
        }

        @Override
        public boolean getIsShowSelectionBolder() {
            return false;
        }

        @Override
        public boolean getIsShowStateString() {
            return false;
        }

        /**
         * A device-level password error outranks any channel status. Otherwise the channel's
         * preview status is mapped to a cell status.
         */
        @Override
        public PLAYER_DEF.CELL_STATUS getCellStateAtIndex(int index) {

            PLAYER_DEF.CELL_STATUS status;

            Channel c = getChannelAtIndex(index);
            if (c == null){
                Utility.showErrorTag();
                return PLAYER_DEF.CELL_STATUS.NONE;
            }

            Device device = c.getDevice();
            // A channel with no device is treated as if its device were closed.
            BC_DEVICE_STATE_E state = (device != null) ? device.getDeviceState() : BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED;
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == state){
                return PLAYER_DEF.CELL_STATUS.PASSWORD_ERROR;
            }

            switch (c.getPreviewStatus()) {
                case Channel.PREVIEW_STATUS_CAMERA_UNBIND:
                    status = PLAYER_DEF.CELL_STATUS.CAMERA_UNBIND;
                    break;
                case Channel.PREVIEW_STATUS_VIDEO_LOST:
                    status = PLAYER_DEF.CELL_STATUS.VIDEO_LOST;
                    break;
                case Channel.PREVIEW_STATUS_WAITING_STREAM:
                case Channel.PREVIEW_STATUS_RECONNECT:
                case Channel.PREVIEW_STATUS_OPENING:
                    status = PLAYER_DEF.CELL_STATUS.OPENING;
                    break;
                case Channel.PREVIEW_STATUS_CLOSE:
                    status = PLAYER_DEF.CELL_STATUS.CLOSED;
                    break;
                case Channel.PREVIEW_STATUS_OPEN_SUCCESS:
                    status = PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED;
                    break;
                case Channel.PREVIEW_STATUS_NONE:
                    status = PLAYER_DEF.CELL_STATUS.NONE;
                    break;
                // Reached by OPEN_FAILED, OPEN_TIME_OUT and any unlisted status. The result
                // becomes LOGIN_FAILED when the device itself failed or timed out while opening.
                // For example, channel OPEN_FAILED with device OPEN_TIME_OUT gives LOGIN_FAILED.
                default:
                    status = PLAYER_DEF.CELL_STATUS.OPEN_FAILED;
                    if (device != null && (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED == state
                            || BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT == state)) {
                        status = PLAYER_DEF.CELL_STATUS.LOGIN_FAILED;
                    }
                    break;
            }

            return status;
        }

        /**
         * Builds the text for a cell. It follows the same precedence as getCellStateAtIndex but
         * also works with a null channel, which it treats as CLOSE.
         */
        @Override
        public String getCellStateStringAtIndex(int index) {

            Channel c = getChannelAtIndex(index);
            Device d = c != null ? c.getDevice() : null;

            BC_DEVICE_STATE_E state = (d != null) ? d.getDeviceState() : BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED;
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == state){
                String password_error = Utility.getResString(R.string.common_login_passowrd_or_usernam_error);
                // Battery devices get the plain password-error text, and other devices get the
                // username-or-password text.
                return (d != null && d.isBatteryDevice()) ? Utility.getResString(R.string.common_password_error) : password_error;
            }

            int connStatus = Channel.PREVIEW_STATUS_CLOSE;
            if (c != null) {
                connStatus = c.getPreviewStatus();
            }

            String stateString = "";
            switch (connStatus) {
                case Channel.PREVIEW_STATUS_CAMERA_UNBIND:
                    stateString = Utility.getResString(R.string.live_player_cell_camera_untied);
                    break;
                case Channel.PREVIEW_STATUS_VIDEO_LOST:
                    stateString = Utility.getResString(R.string.live_player_cell_camera_lost);
                    break;
                case Channel.PREVIEW_STATUS_WAITING_STREAM:
                    stateString = Utility.getResString(R.string.live_player_cell_loading_stream);
                    break;
                case Channel.PREVIEW_STATUS_CLOSE:
                    // A closed cell shows the traffic warning only on 3G/4G; on other networks the
                    // text stays empty.
                    BC_NET_TYPE bcNetType = GlobalApplication.getInstance().getNetworkType();
                    if (BC_NET_TYPE.BCSDK_NET_TYPE_3G4G == bcNetType) {
                        stateString = Utility.getResString(R.string.player_views_play_will_consume_the_traffic);
                    }
                    break;
                case Channel.PREVIEW_STATUS_RECONNECT:
                    stateString = Utility.getResString(R.string.common_Connecting);
                    break;
                case Channel.PREVIEW_STATUS_OPEN_SUCCESS:
                case Channel.PREVIEW_STATUS_NONE:
                    break;
                case Channel.PREVIEW_STATUS_OPENING:
                    // While the device itself is still opening the cell says connecting; otherwise
                    // it shows the channel-opening text.
                    stateString = BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING == state ?
                            Utility.getResString(R.string.common_Connecting)
                            : Utility.getResString(R.string.live_player_cell_opening);
                    break;
                default:
                    stateString = Utility.getResString(R.string.live_player_cell_open_failed);
                    if (c != null && d != null && (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED == state
                            || BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT == state)){
                        stateString = Utility.getResString(R.string.live_player_cell_login_failed);
                    }
                    break;
            }

            return stateString;
        }
    }

    /**
     * Refuses electronic zoom and ignores every gesture and page callback except reconnect taps.
     */
    private class PlayerControllerDelegate implements IBCPlayerDelegate {

        @Override
        public boolean acceptElectronicZoomIn() {
            return false;
        }

        @Override
        public void playerLayoutDidChange() {

        }

        @Override
        public void playerCellDidDoubleClick(int index) {

        }

        @Override
        public void scrollLayoutZoomIn() {

        }

        @Override
        public void scrollLayoutZoomOut() {

        }

        @Override
        public void playerCellOnStartElectronicZoomIn() {

        }

        @Override
        public void onPageChanged(int selectedPageNum, int allNum) {

        }

        @Override
        public void onPageScroll() {

        }

        @Override
        public void playerCellDidSingleClick(int index) {

        }

        /**
         * Reconnects one cell's channel. Cells already opening, waiting for a stream or live are
         * left alone, and so are cells whose device is missing or reports a password error.
         */
        @Override
        public void reconnectViewClick(int index) {

            Channel c = getChannelAtIndex(index);
            if (c == null) {
                return;
            }

            // Already connecting, loading or live: nothing to reconnect
            if (Channel.PREVIEW_STATUS_OPENING == c.getPreviewStatus()
                    || Channel.PREVIEW_STATUS_WAITING_STREAM == c.getPreviewStatus()
                    || Channel.PREVIEW_STATUS_OPEN_SUCCESS == c.getPreviewStatus()) {
                return;
            }

            final Device d = c.getDevice();
            if (d == null) {
                return;
            }

            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == d.getDeviceState()) {
                return;
            }

            final Channel c2 = c;
            // The status is set to OPENING before the async open, so the cell shows progress right
            // away.
            c2.setPreviewStatus(Channel.PREVIEW_STATUS_OPENING);
            d.openDeviceAsync();
            d.post(new Runnable() {
                @Override
                public void run() {

                    // The queued work can run after the fragment is detached; in that case the
                    // channel is left as it is.
                    if (!isAdded()) {
                        return;
                    }

                    if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == d.getDeviceState()) {
                        // A successful live start is muted; failure to start, or a device that did
                        // not open, marks the channel OPEN_FAILED.
                        if (c2.startLive()) {
                            c2.setLiveMute(true);
                        } else {
                            c2.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                        }
                    } else {
                        c2.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                    }
                }
            });
        }

        @Override
        public void onHddHelpButtonClick() {
            // Pass.
        }

        @Override
        public void onPlayerScrollDown() {

        }
    }

    /**
     * Only status and video-data changes are acted on. Both are re-posted to mUIHandler, so cell
     * updates run through the UI handler rather than on the calling thread.
     */
    private class PreviewObserver extends ChannelPreviewObserver {

        @Override
        public void previewStatusChanged(Channel channel) {
            mUIHandler.post(new PreviewStatusChangeRunnable(channel));
        }

        @Override
        public void previewVideoDataChanged(Channel channel) {
            mUIHandler.post(new PreviewVideoChangeRunnable(channel));
        }

        @Override
        public void previewAudioDataChanged(Channel channel) {
        }

        @Override
        public void previewAlarmReportChanged(Channel channel) {
        }

        @Override
        public void previewFloodlightReportChanged(Channel channel) {
        }

        @Override
        public void previewStreamTypeChanged(Channel channel) {
        }

        @Override
        public void previewRecordStateChanged(Channel channel) {
        }

    }

    /**
     * Refreshes the status of the cell for one channel; a channel no longer in mSelDevice's list
     * is ignored.
     */
    private class PreviewStatusChangeRunnable implements Runnable {

        Channel mChannel;

        public PreviewStatusChangeRunnable(Channel channel) {
            this.mChannel = channel;
        }

        @Override
        public void run() {

            if (mChannel == null) {
                Utility.showErrorTag();
                return;
            }

            int index = mSelDevice.getChannelListUnsorted().indexOf(mChannel);
            if (-1 == index) {
                return;
            }

            mPlayerController.updateCellStatus(index);
        }
    }

    /**
     * Moves a channel from WAITING_STREAM to OPEN_SUCCESS once it has frame data, then redraws
     * that cell's image. The status changes before the image update, so the first frame appears
     * together with the live status.
     */
    private class PreviewVideoChangeRunnable implements Runnable {

        Channel mChannel;

        public PreviewVideoChangeRunnable(Channel channel) {
            this.mChannel = channel;
        }

        @Override
        public void run() {

            if (mChannel == null) {
                Utility.showErrorTag();
                return;
            }

            if (mSelDevice == null) {
                Utility.showErrorTag();
                return;
            }

            int index = mSelDevice.getChannelListUnsorted().indexOf(mChannel);
            if (-1 == index) {
                return;
            }

            if (Channel.PREVIEW_STATUS_WAITING_STREAM == mChannel.getPreviewStatus()) {
                if (mChannel.getPreviewFrameData() != null) {
                    mChannel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_SUCCESS);
                }
            }

            mPlayerController.updateCellImageData(index);
        }
    }

    /**
     * Handles login-state and camera-state changes by posting to mUIHandler; ability changes are
     * ignored.
     */
    private class PlayerDeviceObserver extends DeviceObserver {

        @Override
        public void deviceLoginStateChanged(Device device) {
            mUIHandler.post(new DeviceLoginStateChangeRunnable(device));
        }

        @Override
        public void deviceCameraStateChanged(Device device) {
            mUIHandler.post(new DeviceCameraStateChangeRunnable(device));
        }

        @Override
        public void deviceAbilityChanged(Device device) {
        }
    }

    /**
     * Keeps the previews in step with the device's login state, ignoring devices other than
     * mSelDevice.
     */
    private class DeviceLoginStateChangeRunnable implements Runnable {

        Device mDevice;

        DeviceLoginStateChangeRunnable(Device device) {
            mDevice = device;
        }

        @Override
        public void run() {

            if (mDevice == null) {
                Utility.showErrorTag();
                return;
            }

            if (mDevice != mSelDevice) {
                return;
            }

            BC_DEVICE_STATE_E state = mDevice.getDeviceState();

            // OPEN_SUCCEED reopens all previews, OPENING waits for a later change, and any other
            // state closes them.
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == state) {
                openCurrentChannel();

            } else if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING == state){
                // Pass.

            } else {
                closeCurrentChannel();
            }
        }
    }

    /**
     * Reopens this device's previews for any reported camera-state change; the sender is checked
     * only for null, not compared with mSelDevice.
     */
    private class DeviceCameraStateChangeRunnable implements Runnable {

        Device mDevice;

        DeviceCameraStateChangeRunnable(Device device) {
            mDevice = device;
        }

        @Override
        public void run() {

            if (mDevice == null) {
                Utility.showErrorTag();
                return;
            }

            openCurrentChannel();
        }
    }
}
