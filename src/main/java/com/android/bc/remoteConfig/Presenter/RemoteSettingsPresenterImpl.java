/*
 * Opens the current device and loads the data the settings home shows, choosing the reads by the
 * device's abilities. The constructor snapshots the global device and channel. getData stops early
 * for a missing device or one not yet set up, otherwise opens it, and DeviceOpenCallback's
 * onSuccess calls loadDataAccordingToAbility, which queues tasks on a fresh MultiTaskUIHandler and
 * starts them. The outcome becomes either a refresh or a retry layout, and every view call is
 * skipped once the fragment is detached. refreshSelectedChannel swaps in a newly chosen global
 * channel so a later getData(true) reads that channel.
 */
package com.android.bc.remoteConfig.Presenter;

import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.MultiTaskUIHandler;
import com.android.bc.remoteConfig.Contract.RemoteSettingsContract;
import com.android.bc.sdkdata.device.BC_RSP_CODE;

/**
 * Presenter of the settings home. It opens the device (see DeviceOpenCallback for the
 * open result), then reads what the items show: the version info and the storage of the device,
 * the stream settings of the chosen channel.
 */
public class RemoteSettingsPresenterImpl implements RemoteSettingsContract.Presenter {
    private static final String TAG = "RemoteSettingsPresenterImpl";
    /**
     * Passed as the timeout of every task queued below.
     */
    private static final int TASK_TIMEOUT_SECONDS = 10;

    RemoteSettingsContract.View mView;
    private final Device mSelGlobalDevice;
    /**
     * Not final, because refreshSelectedChannel replaces it when the global channel changes.
     */
    private Channel mSelGlobalChannel;
    private MultiTaskUIHandler mMultiTaskUIHandler;

    public RemoteSettingsPresenterImpl(RemoteSettingsContract.View view) {
        mView = view;
        mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mSelGlobalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
    }

    @Override
    public void getData(boolean isSelectedChannelAction) {
        if (mSelGlobalDevice == null) {
            // The second argument is false when the device is missing or fails to open, and true
            // when it opened but a read failed.
            mView.setRetryLayoutAfterLoaded(isSelectedChannelAction, false);
            return;
        }
        // A device still needing its setup wizard is neither opened nor read.
        if (mSelGlobalDevice.getIsShowSetupWizard()) {
            mView.setUninitializedLayoutAfterLoaded();
            return;
        }
        mSelGlobalDevice.openDeviceAsync(new DeviceOpenCallback(this, isSelectedChannelAction));
    }

    /**
     * Called once the device is open. A whole-page load reads the device's own data too; a channel
     * change reads only the channel's.
     */
    void loadDataAccordingToAbility(boolean isSelectedChannelAction) {
        // A new load cancels the tasks of an earlier one, so only this set reports to the view.
        if (mMultiTaskUIHandler != null) {
            mMultiTaskUIHandler.cancel();
        }
        final Device device = mSelGlobalDevice;
        final Channel channel = mSelGlobalChannel;
        mMultiTaskUIHandler = new MultiTaskUIHandler();
        // Example: getData(true) after a channel change skips the version, storage and bind info
        // reads and loads only the stream and time-lapse data of the new channel.
        if (!isSelectedChannelAction) {
            mMultiTaskUIHandler.addTask(BC_CMD_E.E_BC_CMD_GET_VERSION, device, TASK_TIMEOUT_SECONDS,
                    () -> !BC_RSP_CODE.isFailedNoCallback(device.remoteGetSystemVersionJni()));
            // Storage is shown to administrators of devices that have a disk or a card.
            if (device.getHasAdminPermission() && (device.getIsSupportSDCard() || device.getIsSupportHDD())) {
                mMultiTaskUIHandler.addTask(BC_CMD_E.E_BC_CMD_GET_HDD_CFG, device, TASK_TIMEOUT_SECONDS,
                        () -> !BC_RSP_CODE.isFailedNoCallback(device.remoteGetHddJni()));
            }
            // Base stations get their bind info read; they never get the stream task below.
            if (device.getIsBaseStationDevice()) {
                mMultiTaskUIHandler.addTask(BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO, device, TASK_TIMEOUT_SECONDS,
                        () -> !BC_RSP_CODE.isFailedNoCallback(device.remoteGetBaseBindInfo()));
            }
        }
        // The stream settings and the encode table they are chosen from back the display page of
        // a camera channel. The table has no reply of its own; it comes before the settings.
        if (channel != null && !device.getIsBaseStationDevice()) {
            // Both calls run in one task: the && sends the settings request only if the table
            // request did not fail, and the task succeeds only when both did.
            mMultiTaskUIHandler.addTask(BC_CMD_E.E_BC_CMD_GET_COMPRESS, channel, TASK_TIMEOUT_SECONDS,
                    () -> !BC_RSP_CODE.isFailedNoCallback(channel.getEncodeTableFromSDK())
                            && !BC_RSP_CODE.isFailedNoCallback(channel.remoteGetEncodeCfgJni()));
        }
        // The time-lapse page opens with the channel's task config.
        if (channel != null && channel.isSupportTimeLapse()) {
            mMultiTaskUIHandler.addTask(BC_CMD_E.E_BC_CMD_GET_TIMELAPSE_CFG, channel, TASK_TIMEOUT_SECONDS,
                    () -> !BC_RSP_CODE.isFailedNoCallback(channel.getTimeLapseConfig()));
        }
        // The result arrives later, so the fragment may be gone by then; the check comes before
        // any view call.
        mMultiTaskUIHandler.start(isAllSuccess -> {
            if (mView.getIsFragmentDetached()) {
                return;
            }
            Log.d(TAG, "loadDataAccordingToAbility: isAllSuccess = " + isAllSuccess);
            if (isAllSuccess) {
                mView.refreshUiAfterLoading(isSelectedChannelAction);
            } else {
                mView.setRetryLayoutAfterLoaded(isSelectedChannelAction, true);
            }
        });
    }

    @Override
    public Device getDevice() {
        return mSelGlobalDevice;
    }

    @Override
    public Channel getChannel() {
        return mSelGlobalChannel;
    }

    /**
     * Returns true only when no channel was held or the new global channel has a different id.
     * Example: holding channel 2, a new object also with id 2 is stored but gives false, while one
     * with id 3 is stored and gives true. A null or identical global channel leaves the field as
     * it is.
     */
    @Override
    public boolean refreshSelectedChannel() {
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        if (channel == null || channel == mSelGlobalChannel) {
            return false;
        }
        boolean isChanged = mSelGlobalChannel == null || mSelGlobalChannel.getChannelId() != channel.getChannelId();
        mSelGlobalChannel = channel;
        return isChanged;
    }

    @Override
    public String getDeviceImageUrl() {
        // Empty string when there is no device; otherwise the model name fills one path segment of
        // the image address.
        if (mSelGlobalDevice == null) {
            return "";
        }
        return "https://web-cdn.vendor.example/app/model-images/"
                + mSelGlobalDevice.getModelNameForImageUrl() + "/light_off.png";
    }

    @Override
    public void removeAllCallback() {
        // Cancels pending tasks and drops the handler; loadDataAccordingToAbility makes a fresh
        // one on its next run.
        if (mMultiTaskUIHandler != null) {
            mMultiTaskUIHandler.cancel();
            mMultiTaskUIHandler = null;
        }
    }

    private static class DeviceOpenCallback implements Device.OpenResultCallback {
        final boolean mIsSelectedChannelAction;
        final RemoteSettingsPresenterImpl mPresenter;

        DeviceOpenCallback(RemoteSettingsPresenterImpl presenter, boolean isSelectedChannelAction) {
            mPresenter = presenter;
            mIsSelectedChannelAction = isSelectedChannelAction;
        }

        public void onSuccess() {
            // All three open results stop at a detached fragment before touching the view.
            if (mPresenter.mView.getIsFragmentDetached()) {
                return;
            }

            mPresenter.loadDataAccordingToAbility(mIsSelectedChannelAction);
        }

        public void onError(int errorCode) {
            if (mPresenter.mView.getIsFragmentDetached()) {
                return;
            }

            mPresenter.mView.setRetryLayoutAfterLoaded(mIsSelectedChannelAction, false);
        }

        public void onWrongPassword() {
            if (mPresenter.mView.getIsFragmentDetached()) {
                return;
            }

            mPresenter.mView.setPasswordErrorLayoutAfterLoaded();
        }
    }
}
