/*
 * Lets the user draw privacy-mask rectangles over a live preview of the current channel and send
 * them to the device. The preview observer posts runnables to the UI handler, which feed frames
 * and status changes into a single player cell. Reaching status -3 shows the rectangle editor and
 * restores any rectangles cached for that channel. Preview opens and closes with the fragment's
 * visibility. On binocular devices, switching tabs caches the current channel's rectangles, saving
 * also pushes cached or forced values to the other channels, and leaving the page discards every
 * cache.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.bcplayer.BCPlayerCell;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.bcsurface.BCGLPlayer;
import com.android.bc.bcsurface.GLImageSurfaceMeta;
import com.android.bc.bcsurface.GLSurfaceMeta;
import com.android.bc.component.BCBinocularBar;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.RectView;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelPreviewObserver;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.realplay.PreviewCenter;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ShelterFragment extends BCFragment implements View.OnClickListener {

    private BCNavigationBar nav;
    private BCGLPlayer mISPPlayer;
    private BCPlayerCell mISPPlayerCell;
    private RectView rectView;
    private ImageView imDelete;
    private TextView imDeleteAll;
    private BCBinocularBar mBinocularBar;
    private GifDrawable gifDrawable;
    /**
     * Set true at the end of the first onFragmentVisible, so the existing-mask dialog is
     * considered only on the first visible pass.
     */
    private boolean onFragmentVisibleInvoked;

    /**
     * Runs on the UI handler for each frame event and passes the latest frame to the player cell;
     * events from a channel that is no longer the global current one are ignored.
     */
    private class ISPFrameChangeRunnable implements Runnable {
        Channel mChannel;

        public ISPFrameChangeRunnable(Channel channel) {
            this.mChannel = channel;
        }

        @Override
        public void run() {
            if (mChannel == null) {
                return;
            }

            if (GlobalAppManager.getInstance().getCurrentGlobalChannel() != mChannel) {
                return;
            }

            // Once frame data arrives while still opening, mark the preview as streaming (-3)
            if (-2 == mChannel.getPreviewStatus() ||
                    -8 == mChannel.getPreviewStatus()) {
                if (mChannel.getPreviewFrameData() != null) {
                    mChannel.setPreviewStatus(-3);
                }
            }

            // The frame is handed over whatever the status is, so the cell keeps drawing frames
            // while the status catches up.
            mISPPlayerCell.setImageData(mChannel.getPreviewFrameData());
        }
    }

    /**
     * Turns a preview status change into a player-cell state and shows or hides the rectangle
     * editor to match.
     */
    private class ISPStatusChangeRunnable implements Runnable {
        Channel mChannel;

        public ISPStatusChangeRunnable(Channel channel) {
            this.mChannel = channel;
        }

        @Override
        public void run() {
            if (mChannel == null) {
                return;
            }

            Channel currentGlChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
            // Events already queued from a channel that is no longer current are dropped here.
            if (mChannel != currentGlChannel) {
                return;
            }

            int channelId = mChannel.getChannelId();
            int deviceId = mChannel.getDeviceId();

            // This is a second filter after the current-channel check: the event must also match
            // the edit channel's device and channel ids before any view changes.
            Channel channel = getGlobalEditChannel();

            if (deviceId != channel.getDeviceId() ||
                    channelId != channel.getChannelId()) {
                //To make sure the status changed event is the message that we care about.
                return;
            }

            PLAYER_DEF.CELL_STATUS cellStatus = PLAYER_DEF.CELL_STATUS.NONE;

            //Process status message to update the view or do some operations
            int status = mChannel.getPreviewStatus();
            // Example: status -5 falls into the opening group and hides the rectangles, -3 shows
            // them, and any value not listed here (for example -4) becomes CLOSED.
            switch (status) {
                case -8:
                case -5:
                case -2:
                    cellStatus = PLAYER_DEF.CELL_STATUS.OPENING;

                    //If Channel is opening or fw downloading, we should hide the privacy mask view
                    rectView.setVisibility(View.INVISIBLE);
                    break;
                case -9:
                    cellStatus = PLAYER_DEF.CELL_STATUS.VIDEO_LOST;
                    break;
                case -3:
                    cellStatus = PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED;
                    rectView.setVisibility(View.VISIBLE);

                    // Restores rectangles cached when the user left this channel through the
                    // binocular bar, because rectView is cleared on every tab switch.
                    reloadCachedShelter();
                    break;
                case -10:
                    cellStatus = PLAYER_DEF.CELL_STATUS.CAMERA_UNBIND;
                    break;
                case -1:
                    cellStatus = PLAYER_DEF.CELL_STATUS.NONE;
                    break;
                default:
                    cellStatus = PLAYER_DEF.CELL_STATUS.CLOSED;
                    break;
            }

            mISPPlayerCell.updateShowViewByStatus(cellStatus);

        }
    }

    /**
     * Only status and video events are used, and both are posted to mUIHandler so that view
     * updates run on that handler's thread.
     */
    private class DisplayChannelPreviewObserver extends ChannelPreviewObserver {
        @Override
        public void previewStatusChanged(Channel channel) {
            mUIHandler.post(new ISPStatusChangeRunnable(channel));
        }

        @Override
        public void previewVideoDataChanged(Channel channel) {
            mUIHandler.post(new ISPFrameChangeRunnable(channel));
        }

        @Override
        public void previewAudioDataChanged(Channel channel) {

        }

        @Override
        public void previewStreamTypeChanged(Channel channel) {

        }

        @Override
        public void previewAlarmReportChanged(Channel channel) {

        }

        @Override
        public void previewFloodlightReportChanged(Channel channel) {

        }

        @Override
        public void previewRecordStateChanged(Channel channel) {

        }
    }
    /**
     * A single instance is kept so that deleteObserver in closeCurrentChannel removes the same
     * object that openCurrentChannel added.
     */
    private final DisplayChannelPreviewObserver channelObserver = new DisplayChannelPreviewObserver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.remote_config_shelter_fragment, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reportEvent("RemoteConfig", "remoteEnterPrivacyMask");

        nav = view.findViewById(R.id.nav);
        setNav();

        rectView = view.findViewById(R.id.rect_v);

        Device currentGlDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        // Example: a battery device gives "3" in the description text and a rectView limit of 3;
        // every other device, including a null one, gets 4.
        int maxShelterCount = 4;
        if (currentGlDevice != null && currentGlDevice.isBatteryDevice()) {
            //For battery devices, most 3 privacy masks.
            maxShelterCount = 3;
        }

        TextView tvInfo = view.findViewById(R.id.tv_info);
        tvInfo.setText(String.format(Utility.getResString(R.string.remote_settings_privacy_mask_describe), maxShelterCount + ""));

        rectView.setMax(maxShelterCount);
        // The lambda reads imDelete and imDeleteAll when it runs, not when it is set, so it
        // depends on those fields being assigned below before rectView first reports a count. A
        // count of 0 disables both delete buttons. Save can still stay enabled, because
        // hasDataToSave also checks other channels' caches.
        rectView.setDelegate(count -> {
            imDelete.setEnabled(count > 0);
            setDeleteAllEnable(count > 0);
            nav.setRightTextViewEnable(hasDataToSave());
        });

        imDelete = view.findViewById(R.id.im_delete);
        imDelete.setOnClickListener(this);
        imDelete.setEnabled(false);

        imDeleteAll = view.findViewById(R.id.im_delete_all);
        imDeleteAll.setOnClickListener(this);

        Device dev = GlobalAppManager.getInstance().getCurrentGlDevice();
        if(null != dev && dev.getIsBinocularDevice()) {
            imDeleteAll.setText(R.string.remote_settings_privacy_mask_clear_channel_title);
        }

        // All three helpers call getView(), which is valid here because the view was returned from
        // onCreateView.
        initBinocularBar();

        initPlayer();

        initGif();
    }

    /**
     * True when the editor holds rectangles or, on a binocular device, when any channel's cached
     * array has a nonzero entry. A cache of {0,0,0,0} counts as nothing to save, while {0,5,0,0}
     * counts.
     */
    private boolean hasDataToSave() {
        boolean hasData = rectView.hasShelter();
        if (hasData) {
            return true;
        }

        Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
        if (!device.getIsBinocularDevice()) {
            return false;
        }

        for (Channel channel : device.getChannelListUnsorted()) {
            int[] shelters = channel.getCacheShelters();
            if (shelters != null) {
                for (int shelter : shelters) {
                    if (shelter != 0) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * The null guard covers calls made before imDeleteAll is assigned. The text colour is picked
     * from a day or night pair depending on whether the button is enabled.
     */
    private void setDeleteAllEnable(boolean enable) {
        if (imDeleteAll == null) {
            return;
        }

        imDeleteAll.setEnabled(enable);

        if (Utility.getIsNightMode()) {
            imDeleteAll.setTextColor(enable ? 0xFFE1E1E1 : 0xFF424242);
        } else {
            imDeleteAll.setTextColor(enable ? 0xFF333333 : 0xFFE1E1E1);
        }

    }

    /**
     * The bar is hidden unless the edit device is binocular. The selected tab is the current
     * channel's position in the unsorted list; an index of -1 leaves the bar's default tab.
     */
    private void initBinocularBar() {
        View view = getView();
        if (view == null) {
            Utility.showErrorTag();
            return;
        }

        mBinocularBar = view.findViewById(R.id.remote_config_bino_bar);
        if (mBinocularBar == null) {
            return;
        }

        GlobalAppManager gam = GlobalAppManager.getInstance();
        final Device editDevice = gam.getEditDevice();
        if ((editDevice == null) || (!editDevice.getIsBinocularDevice())) {
            mBinocularBar.setVisibility(View.GONE);
            return;
        }

        int currentEditChannelIndex = editDevice.getChannelListUnsorted().indexOf(GlobalAppManager.getInstance().getCurrentGlobalChannel());
        if (currentEditChannelIndex >= 0) {
            mBinocularBar.setCurrentTab(currentEditChannelIndex);
        }
        mBinocularBar.setVisibility(View.VISIBLE);

        // Order matters here. The old channel's rectangles are cached first. Close and open both
        // act on whatever getCurrentGlobalChannel returns, so close comes before setEditChannel
        // and open comes after it. The editor is then cleared, and the new channel's cache is
        // restored once its preview reaches -3.
        mBinocularBar.setListener(position -> {

            Channel currentChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
            Channel dest = editDevice.getChannelAtIndexUnsorted(position);
            if (dest == null || dest == currentChannel) {
                return;
            }

            //Save temporary shelter value for current channel
            currentChannel.setCacheShelters(rectView.getShelter());

            closeCurrentChannel();
            gam.setEditChannel(dest);
            openCurrentChannel();

            rectView.deleteAll();
        });

    }

    /**
     * Relies on the layout's image being a GifDrawable and starts it right away; visibility
     * callbacks stop and restart it later.
     */
    private void initGif() {
        GifImageView imageView = getView().findViewById(R.id.gifImageView);
        gifDrawable = (GifDrawable) imageView.getDrawable();
        gifDrawable.start();
    }

    /**
     * The cell fills the player's bounds with fixed width and height, and pinch and scroll are
     * turned off. A single tap on the reconnect control restarts preview by closing and reopening
     * the current channel.
     */
    private void initPlayer() {
        View view = getView();
        if (view == null) {
            Utility.showErrorTag();
            return;
        }

        mISPPlayer = view.findViewById(R.id.shelter_player);
        mISPPlayer.setScrollable(false);

        mISPPlayerCell = new BCPlayerCell();
        mISPPlayerCell.setResizeMask(GLSurfaceMeta.RESIZE_MASK_FIX_WIDTH | GLSurfaceMeta.RESIZE_MASK_FIX_HEIGHT);
        mISPPlayerCell.setFrame(mISPPlayer.getBounds());
        mISPPlayerCell.setPinchDelegate(null);
        mISPPlayer.addSubMeta(mISPPlayerCell);

        mISPPlayerCell.setReconnectClickListener(new GLImageSurfaceMeta.OnClickListener() {
            @Override
            public void onSingleTap() {
                closeCurrentChannel();
                openCurrentChannel();
            }

            @Override
            public void onDoubleTap() {

            }
        });
    }

    /**
     * Preview is reopened every time the page becomes visible. The dialog is only shown on the
     * first pass, and only when the device already holds masks that pass checkHasShelter.
     */
    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();

        openCurrentChannel();

        if (gifDrawable != null) {
            gifDrawable.start();
        }

        if (!onFragmentVisibleInvoked && checkHasShelter()) {

            // "Remove and continue" sends the editor's current rectangles with clearForce set.
            // Cancel, or backing out of the dialog, leaves the page. Touches outside the dialog do
            // not dismiss it.
            AlertDialog dialog = new BCDialogBuilder(getContext(), true)
                    .setMessage(R.string.remote_settings_privacy_mask_reset_tips)
                    .setPositiveButton(R.string.remote_settings_privacy_mask_remove_and_continue, (dialog1, which) -> onSaveClick(true))
                    .setNegativeButton(R.string.common_dialog_cancel_button, (dialog12, which) -> backToLastFragment())
                    .setConfirmColor(Utility.getResColor(R.color.common_red_text))
                    .create();

            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(dialog13 -> {
                dialog13.dismiss();
                backToLastFragment();
            });
            dialog.show();

        }
        onFragmentVisibleInvoked = true;
    }

    /**
     * Checks every channel of a binocular device, or only the current channel otherwise. A mask
     * counts only when both height and width have a bit set in their upper 16 bits. For example,
     * width 0x00020000 counts and 0x0000FFFF does not. A value with the top bit set gives a
     * negative result and also does not count.
     */
    private boolean checkHasShelter() {

        List<Channel> channels = new ArrayList<>();
        Device dev = GlobalAppManager.getInstance().getCurrentGlDevice();
        if (dev.getIsBinocularDevice()) {
            channels.addAll(dev.getChannelListUnsorted());
        } else {
            channels.add(GlobalAppManager.getInstance().getCurrentGlobalChannel());
        }

        for (Channel channel : channels) {
            List<Channel.Shelter> shelters = channel.getShelters();
            if (shelters != null && shelters.size() > 0) {

                for (int i = 0; i < shelters.size(); i++) {
                    Channel.Shelter shelter = shelters.get(i);

                    if (((shelter.height & 0xffff0000) > 0) && (shelter.width & 0xffff0000) > 0) {
                        return true;
                    }
                }
            }
        }
        return false;

    }


    /**
     * The observer is added before start so that status events raised by starting the preview can
     * reach this page.
     */
    private void openCurrentChannel() {
        Channel currentChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        currentChannel.addObserver(channelObserver);
        PreviewCenter.getInstance().start(currentChannel, 0);
    }

    /**
     * The observer is removed first so no new events are posted. Runnables already queued for this
     * channel are dropped by their current-channel checks.
     */
    private void closeCurrentChannel() {
        Channel currentChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        currentChannel.deleteObserver(channelObserver);
        PreviewCenter.getInstance().stop(currentChannel);
    }

    /**
     * Save starts disabled until the rectangle delegate or a cache reload enables it. The left
     * button goes through onBackPressed, so unsaved changes get the save prompt.
     */
    private void setNav() {
        nav.setTitle(R.string.common_privacyMask);
        nav.setRightTextViewEnable(false);
        nav.showEditMode(v -> onBackPressed(), v -> {
            onSaveClick(false);
        });
    }

    /**
     * Disables the back button and shows progress, then sends the rectangles to the current
     * channel. On failure, setFail runs and back is re-enabled. On success, a normal save leaves
     * the page, while a forced clear stays and resets the navigation bar. On binocular devices the
     * other channels are also sent values without waiting for their results.
     */
    private void onSaveClick(boolean clearForce) {

        reportEvent("RemoteConfig", clearForce ?
                "remoteEditAgainClearAllPrivacyMask" :
                "remoteSavePrivacyMask");

        nav.getLeftTv().setEnabled(false);

        // Captured once and used both by the current-channel command and by the forced-clear loop
        // for the other channels.
        final int[] shelter = rectView.getShelter();

        nav.showProgress();
        final Channel globalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        globalChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return globalChannel.remoteSetShelter(shelter);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E error, int rspCode) {
                nav.getLeftTv().setEnabled(true);
                setFail(clearForce);
            }
        }, BC_CMD_E.E_BC_CMD_SET_COVER, (result1, rspCode, rspData) -> {
            boolean success = BC_RSP_CODE.E_BC_RSP_OK == rspCode;
            if (!success) {
                setFail(clearForce);
                nav.getLeftTv().setEnabled(true);
                return;
            }

            if (!clearForce) {
                backToLastFragment();
            } else {
                nav.stopProgress();
                nav.getLeftTv().setEnabled(true);
            }

        });

        final Device targetDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        if (!targetDevice.getIsBinocularDevice()) {
            return;
        }

        for (Channel channel : targetDevice.getChannelListUnsorted()) {
            if (channel == globalChannel) {
                continue;
            }

            // With clearForce, every other channel gets the same array as the current one.
            // Otherwise only channels with a cache are sent that cache, and channels without one
            // are left as they are.
            if (clearForce) {
                targetDevice.post(() -> channel.remoteSetShelter(shelter));
            } else if (channel.getCacheShelters() != null) {
                final int[] cacheShelters = channel.getCacheShelters();
                targetDevice.post(() -> channel.remoteSetShelter(cacheShelters));
            }

        }

    }

    /**
     * Stops preview and the animation, then clears the cached rectangles of all channels
     * (binocular) or of the current channel, so edits not yet sent do not survive leaving the
     * page.
     */
    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();

        closeCurrentChannel();

        Channel currentChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();

        if (gifDrawable != null) {
            gifDrawable.stop();
        }

        List<Channel> channels = new ArrayList<>();
        Device dev = GlobalAppManager.getInstance().getCurrentGlDevice();
        if (dev.getIsBinocularDevice()) {
            channels.addAll(dev.getChannelListUnsorted());
        } else {
            channels.add(currentChannel);
        }

        for (Channel channel : channels) {
            channel.setCacheShelters(null);
        }

    }

    /**
     * A failed forced clear offers a retry, which calls onSaveClick(true) again, or leaves the
     * page; a failed normal save only shows a toast.
     */
    private void setFail(boolean reset) {
        nav.stopProgress();
        if (reset) {
            BCDialogBuilder mDialogBuilder = new BCDialogBuilder(getContext());
            mDialogBuilder.setMessage(R.string.remote_settings_privacy_mask_reset_failed_tips)
                    .setPositiveButton(R.string.common_dialog_ok_button, (dialog, which) -> onSaveClick(true))
                    .setNegativeButton(R.string.common_dialog_cancel_button, (dialog, which) -> backToLastFragment())
                    .show();
        } else {
            Utility.showToast(R.string.common_operate_failed);
        }
    }

    /**
     * Always returns true, so the back press is handled here: it leaves at once when there is
     * nothing to save, or asks whether to save first.
     */
    @Override
    public boolean onBackPressed() {
        boolean shouldSave = hasDataToSave();
        if (!shouldSave) {
            backToLastFragment();
            return true;
        }

        new BCDialogBuilder(getContext())
                .setMessage(R.string.remote_config_page_back_to_save_dialog_message)
                .setNegativeButton(R.string.common_dialog_cancel_button, (dialog, which) -> {
                    reportEvent("RemoteConfig", "dontSaveWhenClickCancelInPrivacyMask");
                    backToLastFragment();
                })
                .setPositiveButton(R.string.common_dialog_yes_button, (dialog, which) -> {
                    reportEvent("RemoteConfig", "saveSettingsWhenClickCancelInPrivacyMask");
                    onSaveClick(false);
                })
                .show();

        return true;
    }

    /**
     * Button states are not updated here; rectView reports the new count through its delegate,
     * which refreshes them.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.im_delete) { // 删除单个shelter
            reportEvent("RemoteConfig", "remoteDeleteOnePrivacyMask");
            rectView.delete();
        } else if (v.getId() == R.id.im_delete_all) { // 删除全部shelter
            reportEvent("RemoteConfig", "remoteClearAllPrivacyMask");
            rectView.deleteAll();
        }
    }

    /**
     * Each rectangle takes four ints, so a cached array of 12 values restores 3 rectangles. The
     * delete buttons are enabled only if some value is nonzero, and save follows hasDataToSave.
     */
    private void reloadCachedShelter() {

        Channel currentGlobalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        int[] shelters = currentGlobalChannel.getCacheShelters();
        if (shelters != null) {

            rectView.setShelter(shelters.length / 4, shelters);
            boolean enable = false;
            for (int i = 0; i < shelters.length; i++) {
                if (shelters[i] != 0) {
                    enable = true;
                    break;
                }
            }

            imDelete.setEnabled(enable);
            setDeleteAllEnable(enable);
            nav.setRightTextViewEnable(hasDataToSave());

        }
    }
}
