/*
 * Shows a scrolling list of live preview cells, one per channel in the global preview selection,
 * and starts and stops each channel's preview as its row enters and leaves the window. Attaching a
 * holder builds a fresh player cell, subscribes to battery and timeout events, and schedules a
 * preview start one second later. Detaching undoes those steps and stops the preview. Each holder
 * registers a channel observer whose callbacks post small runnables holding weak references onto
 * the player view; these draw frames, feed audio, show status and set alarm icons, but only while
 * the adapter is marked visible. Tapping a cell's sound button turns off the last sounding cell
 * before turning on the new one, then reports the change through AdapterDelegate.
 */
package com.android.bc.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.bcplayer.BCPlayerCell;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.bcsurface.BCGLPlayer;
import com.android.bc.bcsurface.BCGLPlayerCell;
import com.android.bc.bcsurface.GLImageSurfaceMeta;
import com.android.bc.bcsurface.GLSurfaceMeta;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.component.BCAudioPlayer;
import com.android.bc.devicemanager.BCAudioData;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelPreviewObserver;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.OnlineMonitored;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.TimeoutMonitor;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.PreviewCenter;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.talk.BC_TALK_STATE_E;
import com.android.bc.util.Utility;
import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PreviewListRecyclerViewAdapter extends RecyclerView.Adapter<PreviewListRecyclerViewAdapter.PreviewListItemViewHolder> {
    /**
     * The no-argument Handler uses the Looper of the thread that constructs the adapter. It runs
     * the delayed preview starts, and recycle clears all of them at once.
     */
    private final Handler mUIHandler = new Handler();
    /**
     * Receives item clicks and sound changes. It may be null, so every use checks it first.
     */
    private AdapterDelegate mDelegate;
    /**
     * Starts empty, so getItemCount returns 0 until reloadData replaces it with the list from
     * GlobalAppManager.
     */
    private List<Channel> mChannelList;
    /**
     * Position whose cell has its sound state restored in makeEnable, compared against the
     * holder's adapter position at attach time.
     */
    private int mCurrentSelectedChannelIndex;
    /**
     * Last cell whose sound was turned on, so that turning sound on elsewhere can first switch
     * this one off.
     */
    private BCPlayerCell mLastOpenedSoundCell;
    /**
     * Holders currently in the window. They are added on attach and removed on detach, and
     * setVisible and recycle walk this list to tear them down.
     */
    private final ArrayList<PreviewListItemViewHolder> mAttachedHolders;
    /**
     * While false, the observer drops frame, audio, status and alarm events instead of posting
     * them. It starts false, so nothing is drawn until setVisible(true).
     */
    private boolean mVisible;

    PreviewListRecyclerViewAdapter(int currentSelectedChannelIndex) {
        super();
        mAttachedHolders = new ArrayList<>();
        mChannelList = new ArrayList<>();
        mCurrentSelectedChannelIndex = currentSelectedChannelIndex;
        mVisible = false;
    }

    /**
     * Call this before notifying the RecyclerView, because the item count and onViewBound both
     * read mChannelList.
     */
    public void reloadData() {
        mChannelList = GlobalAppManager.getInstance().getPreviewSelChannels();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    @NonNull
    @Override
    public PreviewListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //create a new view
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.preview_list_item_layout, parent, false);
        //return a new holder instance
        PreviewListItemViewHolder viewHolder = new PreviewListItemViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return mChannelList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PreviewListItemViewHolder holder, int position) {
        // Binding only swaps the holder's channel. The player, observer and subscriptions are set
        // up later in onViewAttachedToWindow.
        Log.d(getClass().toString(), "onBindViewHolder: " + holder.getAdapterPosition());
        holder.onViewBound(position);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull PreviewListItemViewHolder holder) {
        Log.d(getClass().toString(), "onViewDetachedFromWindow: " + holder.getAdapterPosition());
        super.onViewDetachedFromWindow(holder);
        // Leaves mAttachedHolders first, so setVisible and recycle no longer touch a holder that
        // is already gone.
        mAttachedHolders.remove(holder);
        holder.makeDisable();
        // After the item has been removed, getAdapterPosition returns RecyclerView.NO_POSITION
        // (-1), so the stop call is skipped then.
        if (0 <= holder.getAdapterPosition()) {
            closeCurrentChannel(holder.getChannel());
        }
        TimeoutMonitor.getInstance().unRegisterListener(holder.mDeviceTimeoutListener);

        // Cancels a start that is still pending, so a channel stopped here is not reopened a
        // second later by the runnable from attach.
        mUIHandler.removeCallbacks(holder.mDelayOpenDeviceRunnable);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull PreviewListItemViewHolder holder) {
        Log.d(getClass().toString(), "onViewAttachedToWindow: " + holder.getAdapterPosition());
        super.onViewAttachedToWindow(holder);
        // makeEnable must run before the open is scheduled, because it adds the channel observer
        // that receives the preview events the start produces.
        mAttachedHolders.add(holder);
        holder.makeEnable();

        // A new DeviceTimeoutMonitor is created on each attach, and detach unregisters the one
        // stored here.
        holder.mDeviceTimeoutListener = new DeviceTimeoutMonitor(holder);
        TimeoutMonitor.getInstance().registerListener(holder.mDeviceTimeoutListener);

        openCurrentChannelDelayOneSecond(holder);
    }

    /**
     * The mute flag is handed to the device's post method rather than set directly on the calling
     * thread.
     */
    private void setChannelMute(Channel channel, boolean isMute) {
        channel.getDevice().post(() -> {
                channel.setLiveMute(isMute);
        });
    }

    /**
     * Used by the reconnect tap. It does nothing for devices still showing the setup wizard or for
     * channels whose live preview is already open, and it starts otherwise with a second argument
     * of 0.
     */
    private void openCurrentChannel(Channel channel) {
        Log.d(getClass().toString(), "run: openCurrentChannel ");
        if (channel.getDevice().getIsShowSetupWizard()) {
            return;
        }
        if (channel.isLiveOpen()) {
            return;
        }
        PreviewCenter.getInstance().start(channel,0);
    }

    /**
     * Called on attach. A holder with no channel, or whose device shows the setup wizard, gets
     * nothing scheduled. Any earlier pending start is removed, so repeated attaches leave one
     * start queued for 1000 ms later. Unlike openCurrentChannel, it does not check isLiveOpen.
     */
    private void openCurrentChannelDelayOneSecond(PreviewListItemViewHolder holder) {
        Channel channel = holder.mChannel;
        if (null == channel) {
            return;
        }

        if (channel.getDevice().getIsShowSetupWizard()) {
            return;
        }

        if (null != holder.mDelayOpenDeviceRunnable) {
            mUIHandler.removeCallbacks(holder.mDelayOpenDeviceRunnable);
        }
        // The lambda captures the channel as it was at attach time, not whatever mChannel holds
        // when it fires.
        holder.mDelayOpenDeviceRunnable = () -> {
            PreviewCenter.getInstance().start(channel,0);
        };
        mUIHandler.postDelayed(holder.mDelayOpenDeviceRunnable, 1000);
    }

    private void closeCurrentChannel(Channel channel) {
        Log.d(getClass().toString(), "run: closeCurrentChannel ");
        PreviewCenter.getInstance().stop(channel);
    }

    public void setAdapterDelegate(AdapterDelegate delegate) {
        mDelegate = delegate;
    }


    /**
     * Implemented by the screen that hosts the list. Both methods receive adapter positions.
     */
    public interface AdapterDelegate {
        void onItemClick(int position);
        void onCurrentItemChange(int position);
    }

    /**
     * When no cell has had sound yet it does nothing. Otherwise it mutes the channel passed in,
     * clears the sound flag on the last sounding cell and stops the shared audio player.
     */
    private void closeLastChannelSound(Channel channel) {
        if (null == mLastOpenedSoundCell) {
            return;
        }
        setChannelMute(channel, true);
        mLastOpenedSoundCell.setIsSoundOn(false);
        BCAudioPlayer.getPlayer().stopPlay();
    }

    public void setCurrentSelectedChannelIndex(int currentSelectedChannelIndex) {
        mCurrentSelectedChannelIndex = currentSelectedChannelIndex;
    }

    /**
     * Reads the shared audio player rather than any per-cell flag, so it reflects sound started by
     * any cell.
     */
    public boolean isIsAudioOpen() {
        return BCAudioPlayer.getPlayer().getIsPlaying();
    }

    /**
     * Hiding unregisters timeout listeners, clears tip listeners and disables every attached
     * holder. Showing only sets the flag; holders are enabled again on their next attach.
     */
    public void setVisible(boolean visible) {
        mVisible = visible;
        if (!visible) {
            for (PreviewListItemViewHolder holder : mAttachedHolders) {
                TimeoutMonitor.getInstance().unRegisterListener(holder.getDeviceTimeoutListener());
                holder.getTipView().removeAllListener();
                holder.makeDisable();
            }
        }
    }

    /**
     * Passing null to removeCallbacksAndMessages removes every pending start. The holders are torn
     * down as in setVisible(false), but mVisible is left as it was.
     */
    public void recycle() {
        mUIHandler.removeCallbacksAndMessages(null);
        for (PreviewListItemViewHolder holder : mAttachedHolders) {
            TimeoutMonitor.getInstance().unRegisterListener(holder.getDeviceTimeoutListener());
            holder.getTipView().removeAllListener();
            holder.makeDisable();
        }
    }


    /**
     * Handles taps on a cell's sound button. It holds the holder weakly so a listener kept by the
     * cell does not keep the holder alive.
     */
    private class TalkButtonDelegate implements GLImageSurfaceMeta.OnClickListener {

        WeakReference<PreviewListItemViewHolder> mHolder;

        TalkButtonDelegate(PreviewListItemViewHolder holder) {
            mHolder = new WeakReference<>(holder);
        }

        @Override
        public void onSingleTap() {
            PreviewListItemViewHolder holder = mHolder.get();
            Channel channel = holder.mChannel;
            if (null == channel) {
                return;
            }
            // Sound is currently off, so this tap turns it on. A channel that does not encode
            // audio gets a snackbar instead, and no state changes.
            if (!holder.mPlayerCell.getIsSoundOn()) {
                //check encode audio
                if (!channel.getDBChannelInfo().getIsEncodeAudio()) {
                    whenNotEncode(channel, holder.itemView);
                    return;
                }
                // The previous sounding cell is shut off before this cell is marked, unmuted and
                // remembered, and the shared player is started in between.
                closeLastChannelSound(channel);
                holder.mPlayerCell.setIsSoundOn(true);
                setChannelMute(channel, false);
                BCAudioPlayer.getPlayer().startPlay();
                mLastOpenedSoundCell = holder.mPlayerCell;
            } else {
                setChannelMute(channel, true);
                BCAudioPlayer.getPlayer().stopPlay();
                holder.mPlayerCell.setIsSoundOn(false);
            }
            // Reports the holder's adapter position after either toggle.
            if (mDelegate != null) {
                mDelegate.onCurrentItemChange(holder.getAdapterPosition());
            }
        }

        /**
         * Only an admin of a device that is not shared gets the tip with an action that opens
         * remote settings. Everyone else gets the user tip with no action.
         */
        private void whenNotEncode(Channel channel, View itemView) {
            boolean isMasterUser = channel.getDevice().getHasAdminPermission();
            boolean hasAddEntryToSetting = isMasterUser && !channel.getDevice().getIsShareDevice();
            String firstLine = !hasAddEntryToSetting ?
                    Utility.getResString(R.string.live_page_record_audio_off_tip_for_user)
                    : Utility.getResString(R.string.live_page_record_audio_off_tip);
            Snackbar snackbar = Snackbar.make(itemView, firstLine, Snackbar.LENGTH_LONG);
            if (hasAddEntryToSetting) {
                // Inside this branch isMasterUser is already true, so the label is always the
                // enable string.
                String actionString = isMasterUser ? Utility.getResString(R.string.common_enable) : "";
                snackbar.setAction(actionString, v -> {
                    // Prepares the device's remote managers and stores the device and channel as
                    // the global edit targets before the settings screen is launched.
                    channel.getDevice().initRemoteManagerOfDeviceAndChannels();
                    GlobalAppManager.getInstance().setEditDevice(channel.getDevice());
                    GlobalAppManager.getInstance().setEditChannel(channel);
                    // delay 150ms to open
                    UIHandler.postDelayed(() -> {
                        Intent intent = new Intent(GlobalApplication.getInstance(), RemoteActivity.class);
                        // The activity is started from the application context, and Android
                        // requires FLAG_ACTIVITY_NEW_TASK when starting an activity from outside
                        // an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        GlobalApplication.getInstance().startActivity(intent);
                    }, 150);
                });

                snackbar.setActionTextColor(Utility.getResColor(R.color.common_blue_text));
            }
            snackbar.show();
        }

        @Override
        public void onDoubleTap() {

        }
    }

    /**
     * Posted to the player view for each new frame. Both targets are weak references, so a queued
     * runnable does not keep a channel or cell alive. It returns quietly if either has been
     * collected.
     */
    private static class FrameChangeRunnable implements Runnable {

        WeakReference<Channel> mChannel;
        WeakReference<BCPlayerCell> mPlayerCell;
        FrameChangeRunnable(Channel channel, BCPlayerCell playerCell) {
            mChannel = new WeakReference<>(channel);
            mPlayerCell = new WeakReference<>(playerCell);
        }

        @Override
        public void run() {
            if (null == mChannel || null == mPlayerCell) {
                return;
            }
            Channel channel = mChannel.get();
            BCPlayerCell playerCell = mPlayerCell.get();
            if (null == channel || null == playerCell) {
                return;
            }
            //  update UI
            YUVFrameData data = channel.getPreviewFrameData();
            // Copies the channel's latest frame into the cell. A null frame is passed on as well.
            playerCell.setImageData(data);
            // When status is -8 and a frame exists, the status is moved to -3.
            // StatusChangeRunnable maps these two values to OPENING and OPEN_SUCCEED.
            if (-8 == channel.getPreviewStatus()) {
                if (null != data) {
                    channel.setPreviewStatus(-3);
                }
            }
        }
    }

    /**
     * Updates the motion, people, vehicle and dog/cat alarm icons from the channel's current flags
     * each time an alarm report arrives.
     */
    private static class AlarmStateChangeRunnable implements Runnable {
        WeakReference<Channel> mChannel;
        WeakReference<BCPlayerCell> mPlayerCell;
        public AlarmStateChangeRunnable(Channel channel, BCPlayerCell playerCell) {
            mChannel = new WeakReference<>(channel);
            mPlayerCell = new WeakReference<>(playerCell);
        }

        @Override
        public void run() {
            if (mChannel == null) {
                return;
            }
            if (mChannel.get() == null) {
                return;
            }
            if (mPlayerCell == null) {
                return;
            }
            if (mPlayerCell.get() == null) {
                return;
            }
            mPlayerCell.get().setAlarmImageIsVisible(mChannel.get().isMotion());
            mPlayerCell.get().setPeopleAlarmImageIsVisible(mChannel.get().isHavePeopleAlarm());
            mPlayerCell.get().setVehicleAlarmImageIsVisible(mChannel.get().isHaveVehicleAlarm());
            mPlayerCell.get().setDogCatAlarmImageIsVisible(mChannel.get().isHaveDogCatAlarm());
        }
    }

    /**
     * Refuses electronic zoom and ignores pinch gestures, so list cells cannot be zoomed.
     */
    static class PinchDelegate implements BCGLPlayerCell.IPlayerCellPinchDelegate {

        @Override
        public boolean acceptElectronicZoomIn() {
            return false;
        }

        @Override
        public void playerCellPinchZoomIn() {

        }

        @Override
        public void onStartElectronicZoomIn() {

        }

        @Override
        public void playerCellPinchZoomOut() {

        }
    }

    /**
     * Handles the buttons of the online-time tip shown by DeviceTimeoutMonitor.
     */
    static class PlayerOnlineTipsHideListener implements PlayerOnlineTimeTip.HideTipListener {

        WeakReference<OnlineMonitored> mWeakMonitor;

        PlayerOnlineTipsHideListener(OnlineMonitored weakMonitor) {
            mWeakMonitor = new WeakReference<>(weakMonitor);
        }

        @Override
        public void onContinueClick() {
            OnlineMonitored monitor = mWeakMonitor.get();
            // Continue restarts monitoring for the same object and increments its delayCloseTimes
            // counter.
            TimeoutMonitor.getInstance().startMonitor(monitor);
            monitor.getOnlineInfo().delayCloseTimes++;
        }

        @Override
        public void onInteractTimeout() {
            OnlineMonitored monitor = mWeakMonitor.get();
            // If the user does not respond in time, the monitored device or channel is closed.
            monitor.close();
        }
    }
    /**
     * Called by TimeoutMonitor when a monitored object times out. It returns false if the holder
     * has been collected or the object is neither this holder's channel nor its device.
     */
    static class DeviceTimeoutMonitor implements TimeoutMonitor.TimeoutListener {
        WeakReference<PreviewListItemViewHolder> mWeakHolder;

        DeviceTimeoutMonitor(PreviewListItemViewHolder holder) {
            mWeakHolder = new WeakReference<>(holder);
        }

        @Override
        public boolean onTimeout(OnlineMonitored monitor) {
            PreviewListItemViewHolder holder = mWeakHolder.get();
            if (holder == null) {
                return false;
            }
            Channel channel = holder.getChannel();
            // The object may be the channel itself or its whole device, so both are compared.
            if (channel.getDevice().equals(monitor) || channel.equals(monitor)){
                String tip = Utility.getResString(R.string.player_views_about_battery_auto_offline_message);
                // Shows the tip with the device name and wires its buttons to the timed-out
                // object, then returns true.
                holder.mTipView.showTip(tip, channel.getDevice().getName());
                holder.mTipView.setListener(new PlayerOnlineTipsHideListener(monitor));
                return true;
            }
            return false;
        }
    }

    public class PreviewListItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Surface that hosts the cell. A new cell is added to it on every attach, and its sub
         * metas are removed on detach.
         */
        private final BCGLPlayer mPlayer;
        /**
         * Replaced with a new BCPlayerCell in each makeEnable call, so the runnables and listeners
         * created earlier keep pointing at the older cell.
         */
        private BCPlayerCell mPlayerCell;
        private Channel mChannel;

        private final PlayerOnlineTimeTip mTipView;
        private final PreviewObserver mPreviewObserver;
        /**
         * Set on each attach and read back when the holder is detached, hidden or recycled, to
         * unregister it.
         */
        private TimeoutMonitor.TimeoutListener mDeviceTimeoutListener;
        private final BatteryLowDelegate mLowBatteryDelegate;

        /**
         * The pending delayed start for this holder, kept so the adapter can cancel it.
         */
        private Runnable mDelayOpenDeviceRunnable;

        PreviewListItemViewHolder(View itemView) {
            super(itemView);
            mPlayer = itemView.findViewById(R.id.preset_list_item_player);
            mPlayer.setScrollable(false);
            mPlayer.getHolder().setFormat(PixelFormat.TRANSPARENT);
            // Height is fixed to a 16:9 ratio of the screen width using integer division, for
            // example 1080 * 9 / 16 = 607.
            mPlayer.getLayoutParams().height = GlobalApplication.getInstance().getScreenWidth() * 9 / 16;
            mTipView = new PlayerOnlineTimeTip(itemView);
            mPreviewObserver = new PreviewObserver(this);
            //  battery low
            mLowBatteryDelegate = new BatteryLowDelegate(this);
        }

        public Channel getChannel() {
            return mChannel;
        }

        public TimeoutMonitor.TimeoutListener getDeviceTimeoutListener() {
            return mDeviceTimeoutListener;
        }

        public PlayerOnlineTimeTip getTipView() {
            return mTipView;
        }

        /**
         * Rebinding to the same channel does nothing. Otherwise the observer is removed from the
         * old channel before the new one is stored. The observer is added back to a channel only
         * in makeEnable.
         */
        public void onViewBound(int position) {
            Channel channel = mChannelList.get(position);
            if (mChannel == channel) {
                return;
            }

            if (mChannel != null) {
                mChannel.deleteObserver(mPreviewObserver);
            }
            mChannel = channel;
        }

        public void makeDisable() {
            mPlayer.removeAllSubMetas();
            // Unsubscribes this holder's battery delegate so no battery results arrive while it is
            // detached or hidden.
            CMDSubscriptionCenter.unsubscribeAll(BC_CMD_E.BATTERY_LOW_POWER_STATE_CHANGE, mLowBatteryDelegate);
            if (mChannel != null) {
                mChannel.deleteObserver(mPreviewObserver);
            }
        }

        /**
         * Builds the cell from scratch and registers for battery and preview events. It relies on
         * mChannel having been set by onViewBound.
         */
        public void makeEnable() {
            CMDSubscriptionCenter.subscribe(BC_CMD_E.BATTERY_LOW_POWER_STATE_CHANGE, mLowBatteryDelegate);
            mPlayerCell = new BCPlayerCell();
            mPlayer.addCell(mPlayerCell);

            if (mChannel != null) {
                mChannel.addObserver(mPreviewObserver);
                // The saved live snapshot is turned into a file URI and used as the cell
                // background, and the last frame is drawn at once so the cell is not blank before
                // new frames arrive.
                final String coverPath = "file://" + mChannel.getChannelLiveSnapPath();
                mPlayerCell.setBackgroundImagePath(coverPath);
                mPlayerCell.setImageData(mChannel.getPreviewFrameData());
            }

            mPlayerCell.setSoundImageIsVisible(true);
            // The cell starts in OPENING, and StatusChangeRunnable moves it on once preview status
            // changes arrive.
            mPlayerCell.updateShowViewByStatus(PLAYER_DEF.CELL_STATUS.OPENING, false);
            mPlayerCell.setResizeMask(GLSurfaceMeta.RESIZE_MASK_FIX_WIDTH | GLSurfaceMeta.RESIZE_MASK_FIX_HEIGHT);
            mPlayerCell.setFrame(mPlayer.getBounds());

            // A reconnect tap retries the preview unless the device has a password error or is
            // still showing the setup wizard.
            mPlayerCell.setReconnectClickListener(new GLImageSurfaceMeta.OnClickListener() {
                @Override
                public void onSingleTap() {
                    if (mChannel == null) {
                        return;
                    }
                    Device device = mChannel.getDevice();
                    if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR != device.getDeviceState()
                            && !device.getIsShowSetupWizard()) {
                        openCurrentChannel(mChannel);
                    }
                }

                @Override
                public void onDoubleTap() {

                }
            });

            mPlayerCell.setTalkClickListener(new TalkButtonDelegate(this));

            mPlayerCell.setPinchDelegate(new PinchDelegate());

            mPlayerCell.setTouchDelegate(new BCPlayerCell.TouchDelegate() {
                @Override
                public void playerCellDidSingleClick(BCPlayerCell playerCell) {
                    Utility.showErrorTag();
                    // The position is looked up in the list by channel instead of taken from the
                    // adapter, and a channel no longer in the list sends no click.
                    if (null != mDelegate && mChannel != null && mChannelList.indexOf(mChannel) >= 0) {
                        mDelegate.onItemClick(mChannelList.indexOf(mChannel));
                    }
                }

                @Override
                public void playerCellDidDoubleClick(BCPlayerCell playerCell) {

                }

                @Override
                public void playerCellOnStartElectronicZoomIn() {

                }

                @Override
                public void playerCellPinchZoomIn() {

                }

                @Override
                public void playerCellPinchZoomOut() {

                }

                @Override
                public void playerCellReconnectViewClick(BCPlayerCell playerCell) {

                }

                @Override
                public boolean playerCellAcceptElectronicZoomIn(BCPlayerCell playerCell) {
                    return false;
                }

                @Override
                public void playerCellHddHelpButtonClick() {

                }
            });


            // Only the selected position restores sound: it is on when the shared player is
            // playing and the channel encodes audio, and that cell becomes the last sounding cell.
            // Other cells keep the cell's default.
            final int bindingPosition = getAdapterPosition();
            if (mCurrentSelectedChannelIndex == bindingPosition) {
                if (isIsAudioOpen() && mChannelList.get(bindingPosition).getDBChannelInfo().getIsEncodeAudio()) {
                    mPlayerCell.setIsSoundOn(true);
                    mLastOpenedSoundCell = mPlayerCell;
                } else {
                    mPlayerCell.setIsSoundOn(false);
                }
            }

            // A device still in setup is shown as uninitialized right away.
            // openCurrentChannelDelayOneSecond also skips such devices, so no status update
            // replaces this.
            if (mChannel != null && mChannel.getDevice().getIsShowSetupWizard()) {
                mPlayerCell.setStateString(Utility.getResString(R.string.common_not_init));
                mPlayerCell.updateShowViewByStatus(PLAYER_DEF.CELL_STATUS.UNINITIALIZED, true);
                Log.d(getClass().toString(), "openCurrentChannelDelayOneSecond: uninitialized ");
            }
        }

        /**
         * Receives battery low-power changes for every device. It ignores timeouts, non-OK codes
         * and results for other channels.
         */
        private class BatteryLowDelegate implements ICallbackDelegate {
            WeakReference<PreviewListItemViewHolder> mHolder;
            BatteryLowDelegate(PreviewListItemViewHolder holder) {
                mHolder = new WeakReference<>(holder);
            }

            @Override
            public void resultCallback(Object object, BC_RSP_CODE bc_rsp_code, Bundle bundle) {
                if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == bc_rsp_code) {
                    //ignore
                    return;
                }
                if (BC_RSP_CODE.E_BC_RSP_OK != bc_rsp_code) {
                    //ignore
                    return;
                }
                Channel channel = mHolder.get().mChannel;
                if (null == channel || !channel.equals(object)) {
                    //not me
                    return;
                }
                // The low-battery icon is shown only for channels bound to a base station or on a
                // battery device, and only when the channel reports low power while not charging.
                boolean canTalk = channel.getIsBaseBindingChannel() || channel.getDevice().isBatteryDevice();
                final boolean isLowPower = canTalk && channel.isLowPowerNotCharging();
                mHolder.get().mPlayerCell.setLowBatteryIsVisible(isLowPower);
            }
        }
        /**
         * Each preview callback posts its work to the player view, so cell updates run through the
         * view's queue rather than on the thread that reports the change. Events are dropped while
         * the adapter is hidden, and exceptions from posting are printed.
         */
        private class PreviewObserver extends ChannelPreviewObserver {
            WeakReference<PreviewListItemViewHolder> mHolder;

            PreviewObserver(PreviewListItemViewHolder holder) {
                mHolder = new WeakReference<>(holder);
            }


            @Override
            public void previewRecordStateChanged(Channel channel) {

            }

            @Override
            public void previewVideoDataChanged(Channel channel) {
                //  for preview video data changed
                if (!mVisible) {
                    return;
                }
                try {
                    mHolder.get().mPlayer.post(new FrameChangeRunnable(channel, mHolder.get().mPlayerCell));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void previewAudioDataChanged(Channel channel) {
                if (!mVisible) {
                    return;
                }
                try {
                    mHolder.get().mPlayer.post(new PreviewAudioChangeRunnable(channel));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void previewStreamTypeChanged(Channel channel) {

            }

            @Override
            public void previewStatusChanged(Channel channel) {
                if (!mVisible) {
                    return;
                }
                try {
                    mHolder.get().mPlayer.post(new StatusChangeRunnable(channel, mHolder.get().mPlayerCell));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void previewAlarmReportChanged(Channel channel) {
                if (!mVisible) {
                    return;
                }
                try {
                    mHolder.get().mPlayer.post(new AlarmStateChangeRunnable(channel, mHolder.get().mPlayerCell));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void previewFloodlightReportChanged(Channel channel) {

            }
        }
    }

    /**
     * The audio chunk is fetched when the runnable is built, on the observer callback, not when it
     * runs. If the channel has none, run does nothing.
     */
    private static class PreviewAudioChangeRunnable implements Runnable {
        WeakReference<Channel> mChannel;
        BCAudioData mAudioData = null;
        PreviewAudioChangeRunnable(Channel channel) {
            mChannel = new WeakReference<>(channel);
            BCAudioData audioData = channel.getPreviewAudioData();
            if (null == audioData) {
                return;
            }
            mAudioData = audioData;
        }

        @Override
        public void run() {
            if (null == mChannel || null == mAudioData || null == mChannel.get()) {
                return;
            }
            // Audio is pushed only while the shared player is playing, so cells whose sound is off
            // do not queue audio.
            if (!BCAudioPlayer.getPlayer().getIsPlaying()) {
                return;
            }
            final boolean isTalking = BC_TALK_STATE_E.OPENSUCCESS == mChannel.get().getTalkStateFromSDK();
            // While a talk session is open the audio uses the voice-call stream, otherwise the
            // music stream.
            mAudioData.setStreamType(isTalking ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
            BCAudioPlayer.getPlayer().pushAudioData(mAudioData);
        }
    }

    /**
     * Updates the cell from device state and preview status. A password error wins first, then the
     * setup wizard, and only then the status switch.
     */
    static private class StatusChangeRunnable implements Runnable {
        WeakReference<Channel> mChannel;
        WeakReference<BCPlayerCell> mPlayerCell;

        StatusChangeRunnable(Channel channel, BCPlayerCell playerCell) {
            mChannel = new WeakReference<>(channel);
            mPlayerCell = new WeakReference<>(playerCell);
        }

        @Override
        public void run() {
            if (null == mChannel) {
                return;
            }
            Channel channel = mChannel.get();
            if (null == channel) {
                return;
            }
            Device device = channel.getDevice();
            if (null == device) {
                return;
            }
            BCPlayerCell playerCell = mPlayerCell.get();
            if (null == playerCell) {
                return;
            }

            final int status = channel.getPreviewStatus();
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == device.getDeviceState()) {
                String errorTip = Utility.getResString(R.string.common_password_error);
                playerCell.setStateString(errorTip);
                playerCell.updateShowViewByStatus(PLAYER_DEF.CELL_STATUS.PASSWORD_ERROR, true);
                return;
            }

            if (device.getIsShowSetupWizard()) {
                String tip = Utility.getResString(R.string.common_not_init);
                playerCell.setStateString(tip);
                playerCell.updateShowViewByStatus(PLAYER_DEF.CELL_STATUS.UNINITIALIZED, true);
                // Besides showing the uninitialized state, it closes the device asynchronously.
                device.closeDeviceAsync();
                return;
            }

            switch (status) {
                // Status -1 leaves the cell as it is.
                case -1:
                    break;
                case -2:
                case -5:
                case -8:
                    playerCell.updateShowViewByStatus(PLAYER_DEF.CELL_STATUS.OPENING);
                    break;
                case -3:
                    playerCell.updateShowViewByStatus(PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED);
                    break;
                case -9:
                    playerCell.updateShowViewByStatus(PLAYER_DEF.CELL_STATUS.VIDEO_LOST);
                    break;
                case -10:
                    playerCell.updateShowViewByStatus(PLAYER_DEF.CELL_STATUS.CAMERA_UNBIND);
                    break;
                case -7:
                    // A closed status does not overwrite a failure already on screen, so the
                    // failure text stays visible.
                    if (PLAYER_DEF.CELL_STATUS.OPEN_FAILED != playerCell.getStatus()) {
                        playerCell.updateShowViewByStatus(PLAYER_DEF.CELL_STATUS.CLOSED);
                    }
                    break;
                default: {
                    // Any unlisted status counts as a failure. For example, a status of -4 with
                    // the device in OPEN_TIME_OUT shows the login-failed text, while any other
                    // device state shows the open-failed text.
                    String errorText = BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED == device.getDeviceState() ||
                            BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT == device.getDeviceState() ?
                            Utility.getResString(R.string.live_player_cell_login_failed) :
                            Utility.getResString(R.string.live_player_cell_open_failed);
                    playerCell.setStateString(errorText);
                    playerCell.updateShowViewByStatus(PLAYER_DEF.CELL_STATUS.OPEN_FAILED, true);
                }

                break;
            }
        }
    }

}
