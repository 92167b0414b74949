/*
 * Shows the last step of a device setup flow: a four-mode live preview grid of the selected
 * device's channels, a QR code built from the device UID, and either a finish button or a
 * reconfigure/ignore pair, depending on how many channels failed Wi-Fi synchronization. Device and
 * channel observers post runnables to mUIHandler, and those runnables either reopen or close every
 * channel or refresh a single cell. The player controller pulls each cell's status and text from
 * the data source, which combines the device login state, the channel preview status and the
 * per-channel sync result array. Observers are registered and channels opened in
 * onFragmentVisible, and the reverse happens in onFragmentInVisible. All methods work on the
 * static mSelDevice inherited from InitStepRootFragment.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.Zxing.decoding.QrCodeUtils;
import com.android.bc.bcplayer.BCPlayerController;
import com.android.bc.bcplayer.BCPlayerDataSource;
import com.android.bc.bcplayer.IBCPlayerDelegate;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelPreviewObserver;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceObserver;
import com.android.bc.info.AppClient;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;
import com.google.zxing.WriterException;

import java.util.List;

/**
 * Every channel lookup goes through the unsorted channel list, so a player cell index and a
 * channel's position in that list are the same number throughout the class.
 */
public class InitFinishWithApFragment extends InitStepRootFragment {

    /**
     * Reacts to a camera state change by reopening all channels of the selected device. The device
     * passed in is only checked for null; it is not compared to mSelDevice.
     */
    private class DeviceCameraStateChangeRunnable implements Runnable {
        Device mDevice;

        DeviceCameraStateChangeRunnable(Device device) {
            this.mDevice = device;
        }

        public void run() {
            if (this.mDevice == null) {
                Utility.showErrorTag();
            } else {
                InitFinishWithApFragment.this.openCurrentChannel();
            }
        }
    }

    /**
     * Handles a login state change on the UI thread. Only events for mSelDevice are acted on: open
     * succeeded reopens the channels, opening is left alone, and any other state, such as closed
     * or password error, closes them.
     */
    private class DeviceLoginStateChangeRunnable extends Object implements Runnable {
        Device mDevice;

        DeviceLoginStateChangeRunnable(Device device) {
            super();
            this.mDevice = device;
        }

        public void run() {
            if (this.mDevice == null) {
                Utility.showErrorTag();
            } else if (this.mDevice != InitFinishWithApFragment.mSelDevice) {
            } else {
                BC_DEVICE_STATE_E deviceState = this.mDevice.getDeviceState();
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == deviceState) {
                    InitFinishWithApFragment.this.openCurrentChannel();
                } else if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING != deviceState) {
                    InitFinishWithApFragment.this.closeCurrentChannel();
                }
            }
        }
    }

    /**
     * Feeds the player controller. Each cell index is used directly as an index into the device's
     * unsorted channel list.
     */
    private class PlayerControllerDataSource extends BCPlayerDataSource {
        private PlayerControllerDataSource() {
            super();
        }

        @Override
        public int getCellsCount() {
            // The cell count follows the device's channel count, not the four-cell screen mode.
            return InitStepRootFragment.mSelDevice.getChannelCount();
        }

        @Override
        public YUVFrameData getYUVDataAtIndex(int layoutIndex) {
            Channel ch = InitFinishWithApFragment.this.getChannelAtIndex(layoutIndex);
            if (ch != null) {
                return ch.getPreviewFrameData();
            }
            Utility.showErrorTag();
            return null;
        }

        @Override
        public PLAYER_DEF.CELL_STATUS getCellStateAtIndex(int layoutIndex) {
            Channel ch = InitFinishWithApFragment.this.getChannelAtIndex(layoutIndex);
            PLAYER_DEF.CELL_STATUS cellStatus = PLAYER_DEF.CELL_STATUS.NONE;
            if (ch == null) {
                Utility.showErrorTag();
                return cellStatus;
            }
            boolean isSyncBeforeFailed = InitFinishWithApFragment.this.getIsSyncFailedBefore(ch);
            boolean isSyncSuccess = InitFinishWithApFragment.this.getIsSyncSuccess(ch);
            Device device = ch.getDevice();
            BC_DEVICE_STATE_E deviceState = BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED;
            if (device != null) {
                deviceState = device.getDeviceState();
            }
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == deviceState) {
                return PLAYER_DEF.CELL_STATUS.PASSWORD_ERROR;
            }
            int previewStatus = ch.getPreviewStatus();
            switch (previewStatus) {
                case Channel.PREVIEW_STATUS_CAMERA_UNBIND:
                    return PLAYER_DEF.CELL_STATUS.CAMERA_UNBIND;
                case Channel.PREVIEW_STATUS_VIDEO_LOST:
                    if (isSyncSuccess) {
                        return PLAYER_DEF.CELL_STATUS.SYNC_COMPLETE;
                    }
                    if (!isSyncBeforeFailed) {
                        return PLAYER_DEF.CELL_STATUS.VIDEO_LOST;
                    }
                    return PLAYER_DEF.CELL_STATUS.NONE;
                case Channel.PREVIEW_STATUS_WAITING_STREAM:
                case Channel.PREVIEW_STATUS_RECONNECT:
                case Channel.PREVIEW_STATUS_OPENING:
                    if (isSyncSuccess) {
                        return PLAYER_DEF.CELL_STATUS.SYNC_COMPLETE;
                    }
                    return PLAYER_DEF.CELL_STATUS.NONE;
                case Channel.PREVIEW_STATUS_OPEN_SUCCESS:
                    cellStatus = PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED;
                    // A channel that shows video again is marked as synchronized
                    if (isSyncBeforeFailed && device != null) {
                        // isSyncBeforeFailed being true proves the array exists and is longer than
                        // the channel id, so this write is in range. After it, getIsSyncSuccess
                        // returns true for this channel, so later lost or opening states map to
                        // SYNC_COMPLETE.
                        device.getDeviceRemoteManager().synchronizeWifiRsp.channelSyncRsp[ch.getChannelId()] = 1;
                    }
                    return cellStatus;
                case Channel.PREVIEW_STATUS_NONE:
                    return PLAYER_DEF.CELL_STATUS.NONE;
                // Covers every status without its own case, such as open failed, timeout or close.
                // A sync success still wins, and a past sync failure leaves the status at NONE.
                default:
                    if (isSyncSuccess) {
                        return PLAYER_DEF.CELL_STATUS.SYNC_COMPLETE;
                    }
                    if (!isSyncBeforeFailed) {
                        cellStatus = PLAYER_DEF.CELL_STATUS.OPEN_FAILED;
                    }
                    return cellStatus;
            }
        }

        @Override
        public String getCellStateStringAtIndex(int layoutIndex) {
            Device device = null;
            Channel ch = InitFinishWithApFragment.this.getChannelAtIndex(layoutIndex);
            if (ch != null) {
                device = ch.getDevice();
            }
            BC_DEVICE_STATE_E deviceState = BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED;
            if (device != null) {
                deviceState = device.getDeviceState();
            }
            boolean isSyncBeforeFailed = InitFinishWithApFragment.this.getIsSyncFailedBefore(ch);
            boolean isSyncSuccess = InitFinishWithApFragment.this.getIsSyncSuccess(ch);
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == deviceState) {
                // The device is never null here, because a null device leaves the state at CLOSED.
                // Non-battery devices get the username-or-password message; battery devices get
                // the shorter password message.
                if (device == null || !device.isBatteryDevice()) {
                    return Utility.getResString(R.string.common_login_passowrd_or_usernam_error);
                }
                return Utility.getResString(R.string.common_password_error);
            }
            int previewStatus = Channel.PREVIEW_STATUS_CLOSE;
            if (ch != null) {
                previewStatus = ch.getPreviewStatus();
            }
            switch (previewStatus) {
                case Channel.PREVIEW_STATUS_CAMERA_UNBIND:
                    return Utility.getResString(R.string.live_player_cell_camera_untied);
                case Channel.PREVIEW_STATUS_VIDEO_LOST:
                    if (isSyncSuccess) {
                        return Utility.getResString(R.string.live_player_cell_opening);
                    }
                    if (isSyncBeforeFailed) {
                        return Utility.getResString(R.string.device_init_setup_wizard_synchronize_failed);
                    }
                    return Utility.getResString(R.string.live_player_cell_camera_lost);
                case Channel.PREVIEW_STATUS_WAITING_STREAM:
                    return Utility.getResString(R.string.live_player_cell_loading_stream);
                case Channel.PREVIEW_STATUS_RECONNECT:
                case Channel.PREVIEW_STATUS_OPENING:
                    // Reconnect and opening leave the switch, so the text depends on the device:
                    // "connecting" while the device itself is still opening, otherwise "opening".
                    break;
                case Channel.PREVIEW_STATUS_OPEN_SUCCESS:
                    // An open preview shows no overlay text.
                    return "";
                case Channel.PREVIEW_STATUS_NONE:
                    return "";
                default:
                    // This "tap to load" text pairs with clickToReconnect, which acts only on the
                    // open failed, timeout and close statuses.
                    return Utility.getResString(R.string.live_player_cell_tap_to_load);
            }
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING == deviceState) {
                return Utility.getResString(R.string.common_Connecting);
            }
            return Utility.getResString(R.string.live_player_cell_opening);
        }

        /**
         * The remaining getters turn off snapshots, record time, the alarm, talk, record and
         * low-battery badges, and the selection border, while keeping state strings visible.
         */
        @Override
        public String getSnapPathAtIndex(int layoutIndex) {
            return null;
        }

        @Override
        public long getRecordMillisAtIndex(int layoutIndex) {
            return 0;
        }

        @Override
        public boolean getIsShowAlarmAtIndex(int layoutIndex) {
            return false;
        }

        @Override
        public boolean getIsShowTalkAtIndex(int layoutIndex) {
            return false;
        }

        @Override
        public boolean getIsShowRecordAtIndex(int layoutIndex) {
            return false;
        }

        @Override
        public boolean getIsShowLowBatteryAtIndex(int layoutIndex) {
            return false;
        }

        @Override
        public boolean getIsShowStateString() {
            return true;
        }

        @Override
        public boolean getIsShowSelectionBolder() {
            return false;
        }
    }

    /**
     * Only single clicks and reconnect-view clicks do anything; both route to clickToReconnect.
     * The other callbacks are empty.
     */
    private class PlayerControllerDelegate implements IBCPlayerDelegate {
        private PlayerControllerDelegate() {
        }

        public void playerCellDidDoubleClick(int cellIndex) {
        }

        public void onPlayerScrollDown() {
        }

        public void playerCellDidSingleClick(int cellIndex) {
            InitFinishWithApFragment.this.clickToReconnect(cellIndex);
        }

        public void scrollLayoutZoomIn() {
        }

        public void scrollLayoutZoomOut() {
        }

        public void onPageScroll() {
        }

        public void onHddHelpButtonClick() {
        }

        public boolean acceptElectronicZoomIn() {
            // Electronic zoom is refused on this page.
            return false;
        }

        public void playerCellOnStartElectronicZoomIn() {
        }

        public void playerLayoutDidChange() {
        }

        public void reconnectViewClick(int cellIndex) {
            InitFinishWithApFragment.this.clickToReconnect(cellIndex);
        }

        public void onPageChanged(int fromPage, int toPage) {
        }
    }

    /**
     * Forwards login and camera state changes as runnables posted to mUIHandler, so the handling
     * runs on that handler's thread. Ability changes are ignored.
     */
    private class PlayerDeviceObserver extends DeviceObserver {
        private PlayerDeviceObserver() {
        }

        @Override
        public void deviceAbilityChanged(Device device) {
        }

        @Override
        public void deviceLoginStateChanged(Device device) {
            InitFinishWithApFragment.this.mUIHandler.post(new DeviceLoginStateChangeRunnable(device));
        }

        @Override
        public void deviceCameraStateChanged(Device device) {
            InitFinishWithApFragment.this.mUIHandler.post(new DeviceCameraStateChangeRunnable(device));
        }
    }

    /**
     * Only new video frames and preview status changes are forwarded; audio, alarm, floodlight,
     * stream type and record callbacks do nothing.
     */
    private class PreviewObserver extends ChannelPreviewObserver {
        private PreviewObserver() {
        }

        @Override
        public void previewVideoDataChanged(Channel channel) {
            InitFinishWithApFragment.this.mUIHandler.post(new PreviewVideoChangeRunnable(channel));
        }

        @Override
        public void previewStatusChanged(Channel channel) {
            InitFinishWithApFragment.this.mUIHandler.post(new PreviewStatusChangeRunnable(channel));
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

    private class PreviewStatusChangeRunnable implements Runnable {
        Channel mChannel;

        public PreviewStatusChangeRunnable(Channel channel) {
            this.mChannel = channel;
        }

        public void run() {
            if (this.mChannel == null) {
                Utility.showErrorTag();
                return;
            }
            // indexOf gives -1 for a channel no longer in the list, and that cell is then skipped.
            int cellIndex = InitStepRootFragment.mSelDevice.getChannelListUnsorted().indexOf(this.mChannel);
            if (-1 != cellIndex) {
                InitFinishWithApFragment.this.mPlayerController.updateCellStatus(cellIndex);
            }
        }
    }

    private class PreviewVideoChangeRunnable implements Runnable {
        Channel mChannel;

        public PreviewVideoChangeRunnable(Channel channel) {
            this.mChannel = channel;
        }

        public void run() {
            if (this.mChannel == null) {
                Utility.showErrorTag();
            } else if (InitStepRootFragment.mSelDevice == null) {
                Utility.showErrorTag();
            } else {
                int cellIndex = InitStepRootFragment.mSelDevice.getChannelListUnsorted().indexOf(this.mChannel);
                if (-1 != cellIndex) {
                    // The first frame that arrives while waiting for the stream promotes the
                    // channel to OPEN_SUCCESS. The cell then drops its loading text, because that
                    // status maps to an empty string.
                    if (Channel.PREVIEW_STATUS_WAITING_STREAM == this.mChannel.getPreviewStatus() && this.mChannel.getPreviewFrameData() != null) {
                        this.mChannel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_SUCCESS);
                    }
                    InitFinishWithApFragment.this.mPlayerController.updateCellImageData(cellIndex);
                }
            }
        }
    }

    private BCLoadButton mNextBtn;
    private TextView mIgnoreTv;
    private ImageView mQrCodeImage;
    private TextView mSaveQrCode;
    private TextView mTipTv;
    private View mPlayerContainer;
    /**
     * Both observers are created once per fragment, so the same instances passed to addObserver
     * are the ones removed by deleteObserver.
     */
    private PreviewObserver mPreviewObserver = new PreviewObserver();
    private PlayerDeviceObserver mDeviceObserver = new PlayerDeviceObserver();
    private BCPlayerController mPlayerController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.init_finsih_ap_page, container, false);

        init(root);
        initListener(root);

        return root;
    }

    private void init(View root) {

        BCNavigationBar navigationBar = (BCNavigationBar) root.findViewById(R.id.nvr_init_finish_bar);
        navigationBar.hideLeftButton();
        navigationBar.hideRightButton();
        navigationBar.setTitle(Utility.getResString(R.string.common_view_init_tip));

        mNextBtn = root.findViewById(R.id.next_btn);
        mTipTv = root.findViewById(R.id.tip_tv);
        mIgnoreTv = root.findViewById(R.id.ignore_tv);
        mSaveQrCode = root.findViewById(R.id.save_qr_code_text);
        mPlayerContainer = root.findViewById(R.id.player_cells_container);
        mQrCodeImage = root.findViewById(R.id.qr_code_image);

        // The constructor gets one delegate, and setPlayerDelegate then installs a second new
        // instance. Both behave the same because the delegate holds no state.
        mPlayerController = new BCPlayerController(root, new PlayerControllerDataSource(), new PlayerControllerDelegate());
        mPlayerController.setPlayerDelegate(new PlayerControllerDelegate());
        mPlayerController.setScreenMode(PLAYER_DEF.SCREEN_MODE.FOUR);
        // Pulls the initial state of every cell from the data source.
        mPlayerController.updateAllCells();

        // Called only here, so the tip and button choice reflect the sync array as it was when the
        // view was created.
        updateCameraSyncFailedTv();
        // The save option starts checked; the click listener toggles it, and saveQrCodeAndLeave
        // reads it.
        mSaveQrCode.setSelected(true);

        // Without a UID the save option is hidden, but its selected state stays true.
        if(TextUtils.isEmpty(mSelDevice.getDeviceUid())) {
            mSaveQrCode.setVisibility(View.GONE);
        } else{
            mSaveQrCode.setVisibility(View.VISIBLE);
        }

        setQrCodeImage();
    }

    private void initListener(View root) {

        // Runs on each layout pass until the container has a width. It then sets the height and
        // removes itself, so the resize happens once. For example, a width of 1080 px gives 1080 *
        // 9 / 16 = 607 (integer division), plus dip2px(43).
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int containerWidth = mPlayerContainer.getMeasuredWidth();
                if(containerWidth > 0) {
                    // 16:9 player area plus a fixed 43dp extra height
                    int ratio_9_16 = containerWidth * 9 / 16;
                    ViewGroup.LayoutParams layoutParams = mPlayerContainer.getLayoutParams();
                    layoutParams.height = ratio_9_16 + Utility.dip2px(43);
                    mPlayerContainer.setLayoutParams(layoutParams);
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        mSaveQrCode.setOnClickListener(view -> mSaveQrCode.setSelected(!mSaveQrCode.isSelected()));
    }

    /**
     * One client build puts the raw UID in the code; the others use the generated scan string. An
     * empty string, or a detached fragment where getContext() is null, leaves the image unset. The
     * size is the dp_270 dimension truncated to whole pixels. A WriterException is only printed.
     */
    private void setQrCodeImage() {
        String qrCodeText ;
        if(AppClient.getIsReolinkCNClient()) {
            qrCodeText = mSelDevice.getDeviceUid();
        } else {
            qrCodeText = QrCodeUtils.generateScanCodeString(mSelDevice.getDeviceUid());
        }

        if(TextUtils.isEmpty(qrCodeText)) {
            return;
        }
        try {
            if(getContext() == null) {
                return;
            }

            Bitmap bitmap =
                    QrCodeUtils.createQRCodeWithDescribe(qrCodeText,
                            mSelDevice.getModelName(),
                            mSelDevice.getDeviceUid(),
                            (int)getResources().getDimension(R.dimen.dp_270));

            BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);
            mQrCodeImage.setBackground(drawable);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the connect-failure help page and passes the device id under SCAN_CODE_DEVICE_ID_KEY.
     */
    private void goHelpPage() {
        if(mSelDevice == null) {
            Utility.showErrorTag();
            return;
        }

        ConnectInitFailFragment fragment = new ConnectInitFailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("SCAN_CODE_DEVICE_ID_KEY", mSelDevice.getDeviceId());
        fragment.setArguments(bundle);
        goToSubFragment(fragment);
    }

    private void updateCameraSyncFailedTv() {
        // The null checks ensure getFaildNum is only called when the sync response and its array
        // exist; otherwise the count is 0.
        int syncFailedNum = mSelDevice != null
                && mSelDevice.getDeviceRemoteManager().synchronizeWifiRsp != null
                && mSelDevice.getDeviceRemoteManager().synchronizeWifiRsp.channelSyncRsp != null ?
                mSelDevice.getDeviceRemoteManager().synchronizeWifiRsp.getFaildNum() : 0;
        // With failures, the tip shows the count, the main button becomes "reconfigure" and opens
        // the help page, and "ignore" leads to saveQrCodeAndLeave. With none, only a finish button
        // leading to saveQrCodeAndLeave remains.
        if(syncFailedNum != 0) {
            mTipTv.setVisibility(View.VISIBLE);

            String tipString = Utility.getResString(R.string.device_init_setup_wizard_some_camera_synchronize_failed);
            Integer failedNum = Integer.valueOf(mSelDevice.getDeviceRemoteManager().synchronizeWifiRsp.getFaildNum());
            // The failed count is passed as the only format argument of the tip string.
            mTipTv.setText(String.format(tipString, failedNum));

            mNextBtn.setText(R.string.common_view_reconfig);
            mNextBtn.setOnClickListener(view -> goHelpPage());
            mIgnoreTv.setVisibility(View.VISIBLE);
            mIgnoreTv.setText(R.string.common_ignore);
            mIgnoreTv.setOnClickListener(view -> saveQrCodeAndLeave());

        } else {
            mTipTv.setVisibility(View.GONE);
            mIgnoreTv.setVisibility(View.GONE);
            mNextBtn.setText(R.string.common_view_finish);
            mNextBtn.setOnClickListener(view -> saveQrCodeAndLeave());
        }
    }

    /**
     * When saving is checked, the QR code is saved to the gallery if PermissionUtils reports the
     * permission as granted; otherwise the permission is requested. When it is unchecked, the page
     * moves on at once.
     */
    private void saveQrCodeAndLeave() {
        if (mSaveQrCode.isSelected()) {
            boolean writeExternalStoragePermissionGranted =
                    PermissionUtils.checkPermission(getContext(), 2);
            if(writeExternalStoragePermissionGranted) {
                saveQrCodeToGallery();
            } else {
                requestWriteExternalStoragePermission();
            }
        } else {
            goNextPage();
        }
    }

    @Override
    protected void onFragmentVisible() {
        // Observers are added before the open, so device and channel callbacks raised during it
        // are already forwarded to the grid.
        mSelDevice.addObserver(mDeviceObserver);

        List<Channel> channelList = mSelDevice.getChannelListUnsorted();
        for (Channel ch : channelList) {
            ch.addObserver(mPreviewObserver);
        }
        openCurrentChannel();

        super.onFragmentVisible();
    }

    @Override
    protected void onFragmentInVisible() {
        // Reverses onFragmentVisible: channels are closed and the same observer instances are
        // detached from the device and from every channel.
        closeCurrentChannel();
        mSelDevice.deleteObserver(mDeviceObserver);

        List<Channel> channelList = mSelDevice.getChannelListUnsorted();
        for (Channel ch : channelList) {
            ch.deleteObserver(mPreviewObserver);
        }

        super.onFragmentInVisible();
    }

    /**
     * True only when the channel's entry in channelSyncRsp is 2. A missing response, a missing
     * array or a channel id beyond its length gives false. For example, with {1, 2, 0, 0}, channel
     * 1 is true and channel 5 is false.
     */
    private boolean getIsSyncFailedBefore(Channel channel) {
        boolean ret = false;

        if (channel == null) {
            Utility.showErrorTag();
            return false;
        }
        Device device = channel.getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        // channel sync state 2: synchronization failed
        ret = device.getDeviceRemoteManager().synchronizeWifiRsp != null
                && device.getDeviceRemoteManager().synchronizeWifiRsp.channelSyncRsp != null
                && device.getDeviceRemoteManager().synchronizeWifiRsp.channelSyncRsp.length > channel
                .getChannelId() ? device.getDeviceRemoteManager().synchronizeWifiRsp.channelSyncRsp[channel
                .getChannelId()] == 2 : false;
        return ret;
    }

    /**
     * Same bounds rules as getIsSyncFailedBefore, but it tests for 1. An entry becomes 1 here once
     * getCellStateAtIndex sees a previously failed channel show video.
     */
    private boolean getIsSyncSuccess(Channel channel) {
        boolean ret = false;
        if (channel == null) {
            Utility.showErrorTag();
            return false;
        }
        Device device = channel.getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        // channel sync state 1: synchronization succeeded
        ret = device.getDeviceRemoteManager().synchronizeWifiRsp != null
                && device.getDeviceRemoteManager().synchronizeWifiRsp.channelSyncRsp != null
                && device.getDeviceRemoteManager().synchronizeWifiRsp.channelSyncRsp.length > channel
                .getChannelId() ? device.getDeviceRemoteManager().synchronizeWifiRsp.channelSyncRsp[channel.getChannelId()] == 1 : false;
        return ret;
    }

    private Channel getChannelAtIndex(int index) {
        if (mSelDevice == null) {
            Utility.showErrorTag();
            return null;
        }

        // Unsorted order matches the indexOf lookups in the preview runnables.
        return mSelDevice.getChannelAtIndexUnsorted(index);
    }

    /**
     * Requests an async open, then posts a task to the device. That task does nothing unless the
     * device is already open. In that case, the login-state runnable calls this method again once
     * the state becomes OPEN_SUCCEED.
     */
    private void openCurrentChannel() {
        mSelDevice.openDeviceAsync();

        mSelDevice.post(() -> {
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == mSelDevice.getDeviceState()) {
                List<Channel> channelList = mSelDevice.getChannelListUnsorted();
                for (Channel ch : channelList) {
                    if (!ch.getIsHasCamera()) {
                        // A channel without a camera is never started. A base channel without a
                        // binding shows "camera unbind"; any other such channel shows "video
                        // lost".
                        ch.setPreviewStatus(ch.getIsBaseChannel() && !ch.getIsBaseBindingChannel() ? Channel.PREVIEW_STATUS_CAMERA_UNBIND : Channel.PREVIEW_STATUS_VIDEO_LOST);
                    } else {
                        int ps = ch.getPreviewStatus();
                        // A live stream is stopped before restarting unless the channel is already
                        // failed, reconnecting, timed out or closed.
                        if (Channel.PREVIEW_STATUS_OPEN_FAILED != ps && Channel.PREVIEW_STATUS_RECONNECT != ps && Channel.PREVIEW_STATUS_OPEN_TIME_OUT != ps && Channel.PREVIEW_STATUS_CLOSE != ps) {
                            ch.stopLive();
                        }

                        ch.setPreviewStatus(Channel.PREVIEW_STATUS_OPENING);
                        boolean startDisplayLiveRet = ch.startLive();
                        if (!startDisplayLiveRet) {
                            // A refused start is shown as open failed, which makes the cell
                            // tappable for reconnect.
                            ch.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                        }
                        Log.d(this.getClass().getName(), "(run) --- startDisplayLiveRet " + startDisplayLiveRet);
                    }
                }
            }
        });
    }

    /**
     * Posted to the device like the open. Every channel has live stopped. Cameraless channels keep
     * their unbind or lost label instead of CLOSE, so their cell text does not change to "tap to
     * load".
     */
    private void closeCurrentChannel() {
        mSelDevice.post(() -> {
            List<Channel> channelList = mSelDevice.getChannelListUnsorted();
            for (Channel ch : channelList) {
                if (!ch.getIsHasCamera()) {
                    ch.setPreviewStatus(ch.getIsBaseChannel() && !ch.getIsBaseBindingChannel() ? Channel.PREVIEW_STATUS_CAMERA_UNBIND : Channel.PREVIEW_STATUS_VIDEO_LOST);
                } else {
                    ch.setPreviewStatus(Channel.PREVIEW_STATUS_CLOSE);
                }
                ch.stopLive();
            }
        });
    }

    /**
     * Reconnects a single cell. This happens only when its status is open failed, timeout or
     * close, and never when the device has a password error, since retrying would fail the same
     * way.
     */
    private void clickToReconnect(int cellIndex) {
        Channel ch = getChannelAtIndex(cellIndex);
        if (ch == null) {
            return;
        }

        int ps = ch.getPreviewStatus();
        if (Channel.PREVIEW_STATUS_OPEN_FAILED != ps && Channel.PREVIEW_STATUS_OPEN_TIME_OUT != ps && Channel.PREVIEW_STATUS_CLOSE != ps) {
            return;
        }

        Device d = ch.getDevice();
        if (d == null) {
            return;
        }

        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == d.getDeviceState()) {
            return;
        }

        // Setting OPENING first makes the cell show connecting text and blocks repeat taps until
        // the outcome is known.
        ch.setPreviewStatus(Channel.PREVIEW_STATUS_OPENING);
        d.openDeviceAsync();
        d.post(() -> {
            // The posted task can run after the fragment is detached, so it stops there.
            if (!isAdded()) {
                return;
            }

            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == d.getDeviceState()) {
                // Starts the display stream and mutes it. A failed start or a device that is not
                // open ends in OPEN_FAILED, which allows another tap.
                boolean ret = ch.startDisplayLive();
                if (ret) {
                    ch.setLiveMute(true);
                } else {
                    ch.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                }
            } else {
                ch.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
            }
        });
    }


}
