/*
 * Runs the camera player screen. It keeps the ordered list of channels shown in the player grid
 * and sends user actions from the top bar, navigator, landscape panel and cell gestures to
 * whichever of the preview or playback controllers is current. Channel and device observer
 * callbacks are wrapped in small Runnables posted to mUIHandler; each one finds the channel's
 * index in mControlChannels and refreshes only that cell or the bars. The console mode (live or
 * playback, plus the live sub-mode) is derived from the child fragment back stack by
 * ConsoleStateChangeListener, which swaps mCurrentChannelsController. Most observers and
 * subscriptions are added in onFragmentVisible and removed in onFragmentInVisible, while the HDD,
 * base-station and record subscriptions last from onActivityCreated until onDestroy.
 */
package com.android.bc.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.bc.BaseActivity;
import com.android.bc.BuildConfig;
import com.android.bc.PlayerActivity;
import com.android.bc.PlayerPictureInPictureActivity;
import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.ShareVideoActivity;
import com.android.bc.account.AccountManager;
import com.android.bc.account.BasicPlan.UserStoragePlanRequest;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.view.LoginAccountActivity;
import com.android.bc.album.PictureViewerFragment;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.bcplayer.BCPlayerController;
import com.android.bc.bcplayer.BCPlayerDataSource;
import com.android.bc.bcplayer.IBCPlayerDelegate;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.bcplayer.PLAYER_DEF.CELL_STATUS;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.component.BCAudioPlayer;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCSeekBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.DayNightDialog;
import com.android.bc.component.ProgressDialog;
import com.android.bc.database.DBManager;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.deviceconfig.ReLoginFragment;
import com.android.bc.devicemanager.BCAudioData;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelPlaybackObserver;
import com.android.bc.devicemanager.ChannelPreviewObserver;
import com.android.bc.devicemanager.ChannelTalkStateObserver;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceObserver;
import com.android.bc.devicemanager.DeviceOnlineInfo;
import com.android.bc.devicemanager.OnlineMonitored;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.CellularDataReminder;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.NetworkChangeReceiver;
import com.android.bc.global.TimeoutMonitor;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.playback.PLAYBACK_DEF;
import com.android.bc.playback.PlaybackController;
import com.android.bc.player.PLAYER_MODE.LIVE_SUB_MODE;
import com.android.bc.player.PLAYER_MODE.PLAYBACK_SUB_MODE;
import com.android.bc.player.PLAYER_MODE.SUB_CONSOLE_MODE;
import com.android.bc.player.consolefragment.ConsoleClipFragment;
import com.android.bc.player.consolefragment.ConsoleDownloadFragment;
import com.android.bc.player.consolefragment.ConsolePTZFragment;
import com.android.bc.player.consolefragment.ConsolePlaybackFragment;
import com.android.bc.player.consolefragment.ConsolePreviewFragment;
import com.android.bc.player.consolefragment.ConsoleTalkFragment;
import com.android.bc.realplay.ClipController;
import com.android.bc.realplay.PTZController;
import com.android.bc.realplay.PTZ_ACTION;
import com.android.bc.realplay.PreviewController;
import com.android.bc.realplay.TalkController;
import com.android.bc.remoteConfig.CloudUpdateDeviceActivity;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.talk.BC_TALK_STATE_E;
import com.android.bc.util.Utility;
import com.google.android.material.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The fragment is both channel provider and state provider for its own controllers.
 * PreviewController and PlaybackController are built with this instance twice, so they read
 * channels, selection and console mode back through the interface methods below. Because of that,
 * those getters must stay cheap and must not call back into the controllers.
 */
public class BCPlayerFragment extends BCFragment
        implements IPlayerChannelProvider, IPlayerStateProvider, NetworkChangeReceiver.NetworkObserver, ModeChangeListener {
    private static final String TAG = "BCPlayerFragment";
    /**
     * Milliseconds to wait after a page change before the selected cell is re-evaluated. It is
     * also the delay before the settings red-dot check in onFragmentVisible. A page change inside
     * this window replaces the pending one, so rapid swipes are handled once.
     */
    public static final int PAGE_CHANGED_DELAY = 500;
    public static final int FROM_PREVIEW_LIST_FRAGMENT = -1;
    /**
     * Shared-preferences key that records that the settings red dot has been tapped. Once it is
     * true, onFragmentVisible stops computing and showing the red dot.
     */
    private static final String TIME_LAPSE_RED_DOT_CLICKED = "TIME_LAPSE_RED_DOT_SHOWN";

    /**
     * Channels in grid order. A channel's index here is its cell index in mPlayerController, so
     * every index lookup below depends on this order. reloadControlChannels replaces the whole
     * list after moving the observers across, and getChannels hands out copies so callers cannot
     * change it.
     */
    private ArrayList<Channel> mControlChannels = new ArrayList<>();
    /**
     * Pending debounced page-change handler. It is kept so that a newer page change, or the start
     * of a scroll, can remove it from mUIHandler before it runs.
     */
    private Runnable mPageChangeRunnable;

    /**
     * Drop-down menu under the navigator's right button, with entries for channel selection,
     * day/night colour mode, the immersive preview list and picture-in-picture. It is built once
     * and reused. setIsPlayback and showPipButtonAccordingToChannelSizeAndAndroidVersion must be
     * called before each show, because they decide which entries are visible for the current mode
     * and channel.
     */
    class PipPopupWindow extends PopupWindow {
        View mSelectButton;
        private final View mDayNight;
        private final View mImmersive;
        View mEnterPictureInPictureButton;
        View mContentView;

        boolean mIsNeedToShow;
        private boolean mIsForPlayback;

        View mPipTipsLayout;
        /**
         * Mirrors a persisted flag that stays true until the first show in which
         * picture-in-picture is available. That show displays the tips overlay once, and the
         * stored flag stops it from appearing again.
         */
        boolean mIsFirstTimeShowPipButton;

        PipPopupWindow(int width, int height) {
            // The day/night entry needs a channel that supports the mode. When AppClient's client
            // check passes, it is also hidden for shared devices. Without a current channel the
            // entry starts hidden.
            boolean showDay = false;
            Channel currentChannel = getCurrentChannel();
            if (currentChannel != null && currentChannel.isSupportDayNightMode()) {
                if (AppClient.getIsReolinkCNClient()) {
                    Device device = currentChannel.getDevice();
                    if (device != null && !device.getIsShareDevice()) {
                        showDay = true;
                    }
                } else {
                    showDay = true;
                }
            }
            mContentView = LayoutInflater.from(getContext()).inflate(R.layout.player_more_button_layout, null);
            mSelectButton = mContentView.findViewById(R.id.select_channel_button);
            mDayNight = mContentView.findViewById(R.id.ll_day_night);
            mDayNight.setVisibility(showDay ? View.VISIBLE : View.GONE);
            mDayNight.setOnClickListener(view -> dayNightClick());
            mImmersive = mContentView.findViewById(R.id.ll_immersive);
            // Without a delegate the tap does nothing and the menu stays open. Otherwise the menu
            // is closed before control passes to the preview list, so it does not linger over the
            // next screen.
            mImmersive.setOnClickListener(view -> {
                if (mGoToPreviewListFragmentDelegate == null) {
                    return;
                }
                mMoreButtonPopupWindow.dismiss();
                mGoToPreviewListFragmentDelegate.goToPreviewListFragment();
            });
            mEnterPictureInPictureButton = mContentView.findViewById(R.id.enter_picture_in_picture_button);
            mPipTipsLayout = mContentView.findViewById(R.id.pip_tips_layout);

            // A transparent background drawable together with outside-touchable lets a tap outside
            // the popup dismiss it. The focusable flag lets the popup take the back key.
            setOutsideTouchable(true);
            setBackgroundDrawable(new ColorDrawable(0x00000000));
            setFocusable(true);
            setTouchable(true);
            mSelectButton.setOnClickListener(view -> {
                mMoreButtonPopupWindow.dismiss();
                gotoChannelSelectFragment();
            });

            mEnterPictureInPictureButton.setVisibility(View.VISIBLE);
            // Marks the current channel as previewing in picture-in-picture and passes its device
            // id, channel id and the current sound state to the picture-in-picture activity. Every
            // other activity is then finished, so this player closes as well. A current channel
            // must exist when this is tapped, because getCurrentChannel() is dereferenced without
            // a check.
            mEnterPictureInPictureButton.setOnClickListener(view -> {
                mMoreButtonPopupWindow.dismiss();
                getCurrentChannel().setIsPreviewOnPictureInPicture(true);
                Intent intent = new Intent(getActivity(), PlayerPictureInPictureActivity.class);
                intent.putExtra("CHANNEL_ID", getCurrentChannel().getChannelId());
                intent.putExtra("DEVICE_ID", getCurrentChannel().getDeviceId());
                intent.putExtra("IS_SOUND_ON", isSoundOn());
                getCurrentChannel().setIsPreviewOnPictureInPicture(true);
                startActivity(intent);
                // Once the fragment is no longer attached, the event report and the finishing of
                // the other activities are skipped.
                if (getActivity() == null) {
                    return;
                }
                reportEvent("player", "liveEnterPicInPic");
                GlobalApplication.getInstance().finishAllActivityExceptPipActivity();
            });

            // Tapping the one-time tips overlay closes the whole popup. The overridden dismiss
            // below then hides the overlay and the black mask.
            mPipTipsLayout.setOnClickListener(view -> {
                dismiss();
            });

            setContentView(mContentView);

            setWidth(width);
            setHeight(height);
            setFocusable(true);

            // The persisted flag defaults to true, so a fresh install shows the tips on the first
            // eligible open.
            mIsFirstTimeShowPipButton = Utility.getShareFileData(Utility.getApplicationContext(),
                    "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_PIP_BUTTON", true);
        }

        /**
         * On playback menus the button stays hidden, as setIsPlayback already chose. In live mode
         * it is shown only on API 26 and up, where activities can enter picture-in-picture, and
         * only when the grid has at least one channel.
         */
        public void showPipButtonAccordingToChannelSizeAndAndroidVersion() {
            if (mIsForPlayback) {
                return;
            }
            if (Build.VERSION.SDK_INT >= 26 && getChannels() != null && getChannels().size() != 0) {
                mEnterPictureInPictureButton.setVisibility(View.VISIBLE);
            } else {
                mEnterPictureInPictureButton.setVisibility(View.GONE);
            }
        }

        /**
         * Also clears the one-time tips overlay and the black mask. Closing the popup by an
         * outside tap, by back, or by a menu item therefore leaves no mask behind. The PiP
         * touch-block mask is not touched here; it hides itself on its own first touch.
         */
        @Override
        public void dismiss() {
            super.dismiss();
            if (mBlackColorMask.getVisibility() == View.VISIBLE || mPipTipsLayout.getVisibility() == View.VISIBLE) {
                mBlackColorMask.setVisibility(View.GONE);
                mPipTipsLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void showAsDropDown(View anchor) {
            showAsDropDown(anchor, 0, 0);
        }

        /**
         * On the first eligible show (API 26 or later, with channels present) the flag is stored
         * as false before the tips and mask are shown, so the tips appear only once. The PiP
         * touch-block mask is shown on every show and removes itself when touched.
         */
        @Override
        public void showAsDropDown(View anchor, int xoff, int yoff) {
            if (mIsFirstTimeShowPipButton) {
                if (Build.VERSION.SDK_INT >= 26 && getChannels() != null
                        && getChannels().size() != 0) {
                    Utility.setShareFileData(Utility.getApplicationContext(),
                            "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_PIP_BUTTON", false);
                    mIsFirstTimeShowPipButton = false;
                    mBlackColorMask.setVisibility(View.VISIBLE);
                    mPipTipsLayout.setVisibility(View.VISIBLE);
                }
            }

            mPipScreenTouchBlockMask.setVisibility(View.VISIBLE);
            super.showAsDropDown(anchor, xoff, yoff);
        }

        /**
         * Recomputes entry visibility for the current channel. Day/night appears only in live
         * mode, only for devices that are not shared, and only when the channel supports it.
         * Unlike the constructor, this check drops shared devices whatever the client.
         * Picture-in-picture and immersive entries appear only in live mode. With no channel or no
         * device, day/night is hidden.
         */
        public void setIsPlayback(boolean isPlayback) {
            boolean isSupportDayNightMode = false, isShareDevice = false;
            Channel channel = getCurrentChannel();
            if (channel != null) {
                Device device = channel.getDevice();
                if (device != null) {
                    isSupportDayNightMode = channel.isSupportDayNightMode();
                    isShareDevice = device.getIsShareDevice();
                }
            }

            mIsForPlayback = isPlayback;
            boolean isShowDayNight = !mIsForPlayback && !isShareDevice && isSupportDayNightMode;
            mDayNight.setVisibility(isShowDayNight ? View.VISIBLE : View.GONE);
            mEnterPictureInPictureButton.setVisibility(mIsForPlayback ? View.GONE : View.VISIBLE);
            mImmersive.setVisibility(mIsForPlayback ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Subscribed to base-station online-device reports in setListener. On a successful report, if
     * the selected channel is no longer bound to a base station, the current controller is told
     * its camera was unbound so it can update that cell.
     */
    class BaseChannelStatusObserver implements ICallbackDelegate {
        @Override
        public void resultCallback(Object o, BC_RSP_CODE code, Bundle info) {
            if (BC_RSP_CODE.E_BC_RSP_OK != code) {
                return;
            }
            Channel currentChannel = getCurrentChannel();
            if (null != currentChannel && !currentChannel.getIsBaseBindingChannel()) {
                mCurrentChannelsController.onUnbindCamera();
            }
        }
    }

    /**
     * Runs on the UI handler after a playback status change. It does nothing in live mode, or when
     * the channel has left the grid since the event was posted. Otherwise it refreshes the
     * playback controller, that one cell, the bar buttons, the navigator title and the landscape
     * play state, in that order.
     */
    private class PlaybackStatusChangeRunnable implements Runnable {
        Channel mChannel;

        public PlaybackStatusChangeRunnable(Channel channel) {
            mChannel = channel;
        }

        @Override
        public void run() {
            if (null == mChannel) {
                Utility.showErrorTag();
                return;
            }
            if (false == getIsWorkingForPlayback()) {
                return;
            }
            // indexOf matches with Channel.equals. A result of -1 means the grid was reloaded
            // without this channel after the event was queued, so there is no cell left to update.
            int position = mControlChannels.indexOf(mChannel);
            if (-1 == position) {
                return;
            }
            mPlaybackController.onPlaybackStatusChanged();
            mPlayerController.updateCellStatus(position);
            mPlayerBar.updateBarState();
            mNavigatorBar.updateNavigatorTitle();
            mLandscapeController.updateAllPlayState();
        }
    }

    /**
     * Refreshes the record indicator of one cell and the record buttons in both the portrait bar
     * and the landscape panel after a playback recording starts or stops. It only acts in playback
     * mode and only for channels still in the grid.
     */
    private class PlaybackRecordChangeRunnable implements Runnable {
        Channel mChannel;

        public PlaybackRecordChangeRunnable(Channel channel) {
            mChannel = channel;
        }

        @Override
        public void run() {
            if (null == mChannel) {
                Utility.showErrorTag();
                return;
            }
            if (false == getIsWorkingForPlayback()) {
                return;
            }
            int position = mControlChannels.indexOf(mChannel);
            if (-1 == position) {
                return;
            }
            mPlayerController.updateCellRecordStatus(position);
            mPlayerBar.updateRecordButtonState();
            mLandscapeController.updateRecordButtonState();
        }
    }

    /**
     * Takes the channel's current playback audio buffer at construction, so the data pushed later
     * is the buffer that raised the event, not a later one. The buffer goes to the shared
     * BCAudioPlayer on the music stream, and only in playback mode with sound on.
     */
    private class PlaybackAudioChangeRunnable implements Runnable {
        Channel mChannel = null;
        BCAudioData mAudioData = null;

        public PlaybackAudioChangeRunnable(Channel channel) {
            mChannel = channel;
            // The channel is dereferenced straight away. PlaybackObserver only builds this
            // runnable after checking that the channel is non-null and is the current one.
            BCAudioData audio = mChannel.getPlaybackAudioData();
            if (null == audio) {
                return;
            }
            mAudioData = audio;
        }

        @Override
        public void run() {
            if (null == mChannel) {
                return;
            }
            if (null == mAudioData) {
                return;
            }
            if (null == mChannel.getDevice()) {
                return;
            }
            if (false == getIsWorkingForPlayback()) {
                return;
            }
            if (false == isSoundOn()) {
                return;
            }
            mAudioData.setStreamType(AudioManager.STREAM_MUSIC);
            BCAudioPlayer.getPlayer().pushAudioData(mAudioData);
        }
    }

    /**
     * Draws a new playback frame into its cell. It also moves the channel out of its
     * stream-loading status when the first frame arrives.
     */
    private class PlaybackVideoChangeRunnable implements Runnable {
        Channel mChannel;

        public PlaybackVideoChangeRunnable(Channel channel) {
            mChannel = channel;
        }

        @Override
        public void run() {
            if (null == mChannel) {
                Utility.showErrorTag();
                return;
            }
            int position = mControlChannels.indexOf(mChannel);
            if (-1 == position) {
                return;
            }
            // Only statuses 6 and 7 have frames to draw. The data source below maps 6 to
            // OPEN_SUCCEED and 7 to OPENING with the loading-stream text, so frames that arrive in
            // any other status are ignored.
            if (6 != mChannel.getPlaybackStatus() &&
                    7 != mChannel.getPlaybackStatus()) {
                return;
            }
            // For battery devices, frames whose pts is less than 500 past the first pts are
            // dropped. For example, first pts 1000 and current 1300 gives 300, so the frame is
            // skipped; current 1600 gives 600, so it is drawn.
            if (null != mChannel.getDevice() && mChannel.getDevice().isBatteryDevice()) {
                YUVFrameData data = mChannel.getPlaybackFrameData();
                if (null != data &&
                        (data.getPts() - data.getFirstPts()) < 500) {
                    return;
                }
            }
            // The first frame that arrives while the status is 7 sets the status to 6. The cell
            // then switches from the loading state to showing video, and later frames pass the
            // check above directly.
            if (7 == mChannel.getPlaybackStatus() &&
                    null != mChannel.getPlaybackFrameData()) {
                mChannel.setPlaybackStatus(6);
            }
            mPlaybackController.onPlaybackVideoDataChanged(mChannel);
            mPlayerController.updateCellImageData(position);
        }
    }

    /**
     * Only the selected channel's floodlight state drives the player bar's light button. Reports
     * for other channels in the grid are dropped, because the bar shows a single channel.
     */
    private class FloodlightChangeRunnable implements Runnable {
        Channel mChannel;

        public FloodlightChangeRunnable(Channel channel) {
            mChannel = channel;
        }

        @Override
        public void run() {
            if (null == mChannel) {
                Utility.showErrorTag();
                return;
            }
            Channel currentChannel = getCurrentChannel();
            if (null == currentChannel) {
                Utility.showErrorTag();
                return;
            }
            if (mChannel != currentChannel) {
                return;
            }
            mPlayerBar.updateFloodlightState(mChannel.isFloodlightOpen());
        }
    }

    /**
     * Refreshes the alarm badge of the reporting channel's cell in either mode. The data source's
     * getIsShowAlarmAtIndex returns false outside live mode, so in playback the badge is cleared
     * rather than shown.
     */
    private class AlarmStateChangeRunnable implements Runnable {
        Channel mChannel;

        public AlarmStateChangeRunnable(Channel channel) {
            mChannel = channel;
        }

        @Override
        public void run() {
            if (null == mChannel) {
                Utility.showErrorTag();
                return;
            }
            if (null == mControlChannels) {
                return;
            }
            int position = mControlChannels.indexOf(mChannel);
            if (-1 != position) {
                mPlayerController.updateCellAlarmStatus(position);
            }
        }
    }

    /**
     * Keeps the sound in step with talk for the selected channel, and only in live mode. For
     * example, if sound is off and talk opens, sound is forced on and marked as system-controlled.
     * When talk reaches any state other than OPENING or OPENSUCCESS, sound goes back off. If the
     * user taps sound during talk, btnSoundAction marks it user-controlled and it is left as the
     * user set it.
     */
    private class DeviceTalkStateChangeRunnable implements Runnable {
        Channel mChannel;

        public DeviceTalkStateChangeRunnable(Channel channel) {
            mChannel = channel;
        }

        @Override
        public void run() {
            if (null == mChannel) {
                Utility.showErrorTag();
                return;
            }
            if (false == getIsWorkingForLive()) {
                return;
            }
            Channel currentChannel = getCurrentChannel();
            if (null != currentChannel && currentChannel == mChannel) {
                // talk status changed then sound status also changed
                BC_TALK_STATE_E state = mChannel.getTalkStateFromSDK();
                if (BC_TALK_STATE_E.OPENSUCCESS == state) {
                    mIsSoundOpenBeforeTalk = isSoundOn();
                    if (!isSoundOn()) {
                        // sound is turned on by system, not by user
                        setIsSoundOn(true);
                        mIsControlSoundByUser = false;
                    }
                } else {
                    if (BC_TALK_STATE_E.OPENING != state) {
                        if (false == mIsSoundOpenBeforeTalk && false == mIsControlSoundByUser) {
                            // sound is turned off after talk session by system
                            if (isSoundOn()) {
                                setIsSoundOn(false);
                            }
                        }
                    }
                }
            }
            // The sound badge of the channel's cell is updated whether or not the channel is
            // selected. The search compares references, not equals, so only this exact Channel
            // object matches.
            int position = -1;
            for (int i = 0; i < mControlChannels.size(); i++) {
                if (mControlChannels.get(i) == mChannel) {
                    position = i;
                    break;
                }
            }
            if (position >= 0) {
                mPlayerController.updateCellSoundStatus(position);
            }
        }
    }

    /**
     * Re-evaluates the SD card tips for the selected channel, then lets the current controller
     * react to the ability change. In live mode the console menus are reloaded, because the
     * available actions may have changed. The landscape views are refreshed only when the changed
     * device owns the selected channel.
     */
    private class DeviceAbilityChangeRunnable implements Runnable {
        Device mDevice;

        public DeviceAbilityChangeRunnable(Device device) {
            mDevice = device;
        }

        @Override
        public void run() {
            if (null == mDevice) {
                Utility.showErrorTag();
                return;
            }
            checkSdCardAndShowTips();
            mCurrentChannelsController.onDeviceAbilityChanged(mDevice);
            if (getIsWorkingForLive()) {
                mConsolePreviewFragment.reloadMenus();
            }
            Channel channel = getCurrentChannel();
            if (channel == null) {
                return;
            }
            Device device = channel.getDevice();
            // mDevice.equals is called on the reported device, so a selected channel without a
            // device simply falls through to the return.
            if (!mDevice.equals(device)) {
                return;
            }
            if (Utility.getIsLandscape()) {
                mLandscapeController.updateViews();
            }

        }
    }

    /**
     * Passes a camera state change to the current controller and refreshes the navigator title.
     * The title shows the selected channel's state.
     */
    private class DeviceCameraStateChangeRunnable implements Runnable {
        Device mDevice;

        DeviceCameraStateChangeRunnable(Device device) {
            mDevice = device;
        }

        @Override
        public void run() {
            if (null == mDevice) {
                Utility.showErrorTag();
                return;
            }
            mCurrentChannelsController.onDeviceCameraStateChanged(mDevice);
            mNavigatorBar.updateNavigatorTitle();
        }
    }

    /**
     * Handles cellular signal reports. Only Device payloads that arrive in live mode are used, and
     * a device with no available channels is skipped. The bar then shows the signal against the
     * first entry of the sorted available-channel list.
     */
    private class MobileInfoListener implements ICallbackDelegate {
        @Override
        public void resultCallback(Object o, BC_RSP_CODE code, Bundle info) {
            if (BC_RSP_CODE.E_BC_RSP_OK != code) {
                return;
            }
            if (!(o instanceof Device)) {
                return;
            }
            if (false == getIsWorkingForLive()) {
                return;
            }
            Device device = (Device) o;

            // only the first available channel of the device is updated
            if (0 == device.getAvailableChannelCount()) {
                return;
            }

            List<Channel> channels = device.getAvailableChannelListSorted();
            Channel first = channels.get(0);
            Log.d(getClass().getName(), "fortestMobile MobileInfoListener (successCallback) --- device = " + device.getDeviceUid());
            mPlayerBar.updateMobileSignalStatus(first);
        }
    }

    /**
     * After a device logs in or out, lets the current controller react, reloads the live console
     * menus when in live mode, and refreshes the navigator title. The title reflects the selected
     * device's login state.
     */
    private class DeviceLoginStateChangeRunnable implements Runnable {
        Device mDevice;

        DeviceLoginStateChangeRunnable(Device device) {
            mDevice = device;
        }

        @Override
        public void run() {
            if (null == mDevice) {
                Utility.showErrorTag();
                return;
            }
            // current all visible channels
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == mDevice.getDeviceState()) {

                HashSet<Device> deviceSet = new HashSet<>();

                List<Channel> visibleChannel = getVisibleChannels();
                if (null != visibleChannel && visibleChannel.size() > 0) {
                    for (Channel channel : visibleChannel) {
                        if (null == channel) {
                            continue;
                        }
                        Device channelDevice = channel.getDevice();
                        if (null != channelDevice) {
                            deviceSet.add(channelDevice);
                        }
                    }
                }
            }
            // Runs for every login state, not only for a successful open. The controller decides
            // what to reopen or mark as failed.
            mCurrentChannelsController.onDeviceLoginStateChanged(mDevice);
            if (getIsWorkingForLive()) {
                mConsolePreviewFragment.reloadMenus();
            }
            mNavigatorBar.updateNavigatorTitle();
        }
    }

    /**
     * Registered with TimeoutMonitor while the fragment is visible. When a monitored device or
     * channel has stayed online too long, the first visible channel that matches it, either by its
     * device or by itself, gets the continue-or-stop tip. The method returns true once a tip is
     * shown and false when no visible channel matches.
     */
    private class DeviceTimeoutListener implements TimeoutMonitor.TimeoutListener {
        @Override
        public boolean onTimeout(final OnlineMonitored onlineInfo) {
            for (Channel channel : getVisibleChannels()) {
                // getVisibleChannels returns an empty list while the fragment is not visible, so
                // nothing matches then and the method returns false.
                if (channel.getDevice().equals(onlineInfo) || channel.equals(onlineInfo)) {
                    String timeOutMessage = Utility.getResString(R.string.player_views_about_battery_auto_offline_message);
                    mTipView.showTip(timeOutMessage, channel.getDevice().getName());
                    mTipView.setListener(new PlayerOnlineTimeTip.HideTipListener() {
                        @Override
                        public void onContinueClick() {
                            TimeoutMonitor.getInstance().startMonitor(onlineInfo);
                            onlineInfo.getOnlineInfo().delayCloseTimes++;
                            reportEvent("liveReminderBatteryOvertimeIgnore");
                            if (onlineInfo.getOnlineInfo().delayCloseTimes == 1) {
                                reportEvent("OnlineTooLongContinueFirstTime");
                            } else if (onlineInfo.getOnlineInfo().delayCloseTimes == 2) {
                                reportEvent("OnlineTooLongContinueSecondTime");
                            } else if (onlineInfo.getOnlineInfo().delayCloseTimes >= 3) {
                                reportEvent("OnlineTooLongContinueThirdTime");
                            }
                        }

                        @Override
                        public void onInteractTimeout() {
                            onlineInfo.close();
                            reportEvent("liveReminderBatteryOvertimeStoplive");
                        }
                    });
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Posts each device callback to mUIHandler, so the views are only changed from that handler.
     * addChannelObservers attaches it once to each distinct device behind the grid's channels.
     */
    private class PlayerDeviceObserver extends DeviceObserver {

        @Override
        public void deviceAbilityChanged(Device device) {
            mUIHandler.post(new DeviceAbilityChangeRunnable(device));
        }

        @Override
        public void deviceLoginStateChanged(Device device) {
            mUIHandler.post(new DeviceLoginStateChangeRunnable(device));
        }

        @Override
        public void deviceCameraStateChanged(Device device) {
            mUIHandler.post(new DeviceCameraStateChangeRunnable(device));
        }
    }

    /**
     * Posts preview callbacks to the UI handler. Audio is filtered here to the selected channel,
     * so only its sound is queued. Video, status, record, stream, alarm and floodlight events are
     * posted for every channel, and each runnable filters for itself.
     */
    private class PreviewObserver extends ChannelPreviewObserver {

        @Override
        public void previewVideoDataChanged(Channel channel) {
            mUIHandler.post(new PreviewVideoChangeRunnable(channel));
        }

        @Override
        public void previewAudioDataChanged(Channel channel) {
            if (null != channel && channel.equals(getCurrentChannel())) {
                mUIHandler.post(new PreviewAudioChangeRunnable(channel));
            }
        }

        @Override
        public void previewStatusChanged(Channel channel) {
            mUIHandler.post(new PreviewStatusChangeRunnable(channel));
        }

        @Override
        public void previewRecordStateChanged(Channel channel) {
            mUIHandler.post(new PreviewRecordChangeRunnable(channel));
        }

        @Override
        public void previewStreamTypeChanged(Channel channel) {
            mUIHandler.post(new PreviewStreamChangeRunnable(channel));
        }

        @Override
        public void previewAlarmReportChanged(Channel channel) {
            mUIHandler.post(new AlarmStateChangeRunnable(channel));
        }

        @Override
        public void previewFloodlightReportChanged(Channel channel) {
            mUIHandler.post(new FloodlightChangeRunnable(channel));
        }
    }

    /**
     * Draws a new live frame into its cell. The first frame that arrives while the channel is
     * still loading promotes it to the streaming status.
     */
    private class PreviewVideoChangeRunnable implements Runnable {
        Channel mChannel;

        public PreviewVideoChangeRunnable(Channel channel) {
            mChannel = channel;
        }

        @Override
        public void run() {
            if (null == mChannel) {
                Utility.showErrorTag();
                return;
            }
            // Statuses -3 and -8 are the ones with frames to draw. The data source maps -3 to
            // OPEN_SUCCEED and -8 to OPENING with the loading-stream text.
            if (-3 != mChannel.getPreviewStatus() &&
                    -8 != mChannel.getPreviewStatus()) {
                return;
            }
            int position = mControlChannels.indexOf(mChannel);
            if (-1 == position) {
                return;
            }
            // The first frame that arrives while the status is -8 sets the status to -3. The cell
            // then leaves the loading state, and this runnable stops changing the status.
            if (-8 == mChannel.getPreviewStatus() &&
                    null != mChannel.getPreviewFrameData()) {
                mChannel.setPreviewStatus(-3);
            }
            mPlayerController.updateCellImageData(position);
        }
    }

    /**
     * Pushes a live audio buffer, taken at construction, to the shared BCAudioPlayer. This happens
     * only while the channel is streaming (status -3), the console is in live mode and sound is
     * on.
     */
    private class PreviewAudioChangeRunnable implements Runnable {
        Channel mChannel = null;
        BCAudioData mAudioData = null;

        public PreviewAudioChangeRunnable(Channel channel) {
            mChannel = channel;
            BCAudioData audio = mChannel.getPreviewAudioData();
            if (null == audio) {
                return;
            }
            mAudioData = audio;
        }

        @Override
        public void run() {
            if (null == mChannel) {
                return;
            }
            if (null == mAudioData) {
                return;
            }
            if (-3 != mChannel.getPreviewStatus()) {
                return;
            }
            if (false == getIsWorkingForLive()) {
                return;
            }
            if (false == isSoundOn()) {
                return;
            }
            boolean isTalkSpeakerOpen = mPreviewController.getIsTalkSpeakerOpen();

            // During an open talk session with the talk speaker off, audio is played on the
            // voice-call stream. Otherwise it uses the music stream, the same one playback uses.
            if (BC_TALK_STATE_E.OPENSUCCESS == mChannel.getTalkStateFromSDK() && !isTalkSpeakerOpen) {
                mAudioData.setStreamType(AudioManager.STREAM_VOICE_CALL);
            } else {
                mAudioData.setStreamType(AudioManager.STREAM_MUSIC);
            }
            BCAudioPlayer.getPlayer().pushAudioData(mAudioData);
        }
    }

    private class PreviewStreamChangeRunnable implements Runnable {
        Channel mChannel;

        public PreviewStreamChangeRunnable(Channel channel) {
            mChannel = channel;
        }

        @Override
        public void run() {
            if (null == mChannel) {
                Utility.showErrorTag();
                return;
            }
            if (!mControlChannels.contains(mChannel)) {
            }
        }
    }

    /**
     * Reacts to a live status change. For base-station channels, reaching -3 starts a fresh
     * DeviceOnlineInfo stamped with the current time. That happens before the live-mode check, so
     * it also happens while in playback.
     */
    private class PreviewStatusChangeRunnable implements Runnable {
        Channel mChannel;

        public PreviewStatusChangeRunnable(Channel channel) {
            mChannel = channel;
        }

        @Override
        public void run() {
            if (null == mChannel) {
                Utility.showErrorTag();
                return;
            }
            if (mChannel.getIsBaseChannel()) {
                if (-3 == mChannel.getPreviewStatus()) {
                    mChannel.setOnlineInfo(new DeviceOnlineInfo(System.currentTimeMillis()));
                }
            }
            if (false == getIsWorkingForLive()) {
                return;
            }
            // Only cells still in the grid are refreshed: the cell itself, the bar, the landscape
            // play state and the whole navigator, not just its title.
            int position = mControlChannels.indexOf(mChannel);
            if (-1 == position) {
                return;
            }
            mPlayerController.updateCellStatus(position);
            mPlayerBar.updateBarState();
            mLandscapeController.updateAllPlayState();
            mNavigatorBar.updateNavigator();

        }
    }

    /**
     * Refreshes the record indicator of one cell and both sets of record buttons after a live
     * recording starts or stops. It only acts in live mode and only for channels still in the
     * grid.
     */
    private class PreviewRecordChangeRunnable implements Runnable {
        Channel mChannel;

        public PreviewRecordChangeRunnable(Channel channel) {
            mChannel = channel;
        }

        @Override
        public void run() {
            if (null == mChannel) {
                Utility.showErrorTag();
                return;
            }
            if (false == getIsWorkingForLive()) {
                return;
            }
            int position = mControlChannels.indexOf(mChannel);
            if (-1 == position) {
                return;
            }
            mPlayerController.updateCellRecordStatus(position);
            mPlayerBar.updateRecordButtonState();
            mLandscapeController.updateRecordButtonState();
        }
    }

    /**
     * Attached to every grid channel. It posts talk state changes to the UI handler, where the
     * sound rules in DeviceTalkStateChangeRunnable apply.
     */
    private class PlayerTalkStateObserver extends ChannelTalkStateObserver {

        @Override
        public void talkStateChange(Channel channel) {
            mUIHandler.post(new DeviceTalkStateChangeRunnable(channel));
        }
    }

    /**
     * Posts playback callbacks to the UI handler. Video and audio are only posted for the selected
     * channel, because playback shows one channel at a time. Status and record changes are posted
     * for every grid channel.
     */
    private class PlaybackObserver extends ChannelPlaybackObserver {

        @Override
        public void playbackVideoDataChanged(Channel channel) {
            if (null != channel && channel.equals(getCurrentChannel())) {
                mUIHandler.post(new PlaybackVideoChangeRunnable(channel));
            }
        }

        @Override
        public void playbackAudioDateChanged(Channel channel) {
            if (null != channel && channel.equals(getCurrentChannel())) {
                mUIHandler.post(new PlaybackAudioChangeRunnable(channel));
            }
        }

        @Override
        public void playbackStatusChanged(Channel channel) {
            mUIHandler.post(new PlaybackStatusChangeRunnable(channel));
        }

        @Override
        public void playbackRecordStateChanged(Channel channel) {
            mUIHandler.post(new PlaybackRecordChangeRunnable(channel));
        }
    }

    /**
     * Subscribed while the fragment is visible. On a successful report whose payload is a Channel,
     * and only in live mode, it refreshes that cell's low-battery badge when the channel is the
     * selected one.
     */
    private class BatteryLowDelegate implements ICallbackDelegate {
        @Override
        public void resultCallback(Object o, BC_RSP_CODE code, Bundle info) {
            if (BC_RSP_CODE.E_BC_RSP_OK != code) {
                return;
            }
            if (null == o) {
                Log.e(TAG, "(run) --- callbackObj null");
                return;
            }
            if (!(o instanceof Channel)) {
                return;
            }
            Channel channel = (Channel) o;
            if (false == getIsWorkingForLive()) {
                return;
            }
            Channel currentChannel = getCurrentChannel();
            if (null != currentChannel && currentChannel == channel) {
                // plus now camera(or cell) position
                int position = -1;
                for (int i = 0; i < mControlChannels.size(); i++) {
                    if (mControlChannels.get(i) == channel) {
                        position = i;
                        break;
                    }
                }
                if (position >= 0) {
                    mPlayerController.updateCellLowBatteryStatus(position);
                }
            }
        }
    }

    /**
     * Layout to go back to when a double tap leaves single-cell mode. setScreenMode stores the old
     * layout each time ONE is entered, and initController starts it at FOUR.
     */
    private PLAYER_DEF.SCREEN_MODE mScreenModeBeforeFullScreen;
    /**
     * Banner that asks whether to keep a battery device online. DeviceTimeoutListener fills its
     * text and buttons.
     */
    private PlayerOnlineTimeTip mTipView;

    // binocular
    private ConsolePreviewFragment.GoToPreviewListFragmentDelegate mGoToPreviewListFragmentDelegate;

    // player
    private final PreviewController mPreviewController = new PreviewController(this, this);
    private final PlaybackController mPlaybackController = new PlaybackController(this, this);
    /**
     * Always either mPreviewController or mPlaybackController. Reference comparisons against those
     * two decide which analytics events are sent and whether the encode-audio sound rule applies.
     * findViews sets it to preview, and onConsoleModeChanged swaps it.
     */
    private IPlayerChannelsController mCurrentChannelsController;

    /**
     * Each observer and delegate is a single kept instance, so deleteObserver and unsubscribe
     * receive the same object that was registered.
     */
    private final PlayerDeviceObserver mDeviceObserver = new PlayerDeviceObserver();
    private final PreviewObserver mPreviewObserver = new PreviewObserver();
    private final PlaybackObserver mPlaybackObserver = new PlaybackObserver();
    private final ChannelTalkStateObserver mChannelTalkStateObserver = new PlayerTalkStateObserver();
    private final BaseChannelStatusObserver mBaseChannelStatusObserver = new BaseChannelStatusObserver();
    private final BatteryLowDelegate mLowBatteryDelegate = new BatteryLowDelegate();
    private final MobileInfoListener mMobileInfoListener = new MobileInfoListener();

    private BCCaptureController mCaptureController;
    private BCPlayerNavigatorBar mNavigatorBar;
    private BCPlayerBar mPlayerBar;
    private BCPlayerController mPlayerController;
    private PlayerLandscapeLayoutController mLandscapeController;
    private PipPopupWindow mMoreButtonPopupWindow;

    /**
     * Root console fragment, placed in R.id.player_console_container by initConsoleFragment. PTZ,
     * clip, talk and playback consoles are pushed above it on the child back stack.
     */
    private final ConsolePreviewFragment mConsolePreviewFragment = new ConsolePreviewFragment();
    /**
     * mConsoleMode and mLiveMode change only through onConsoleModeChanged and onLiveModeChanged,
     * except for the web-playback launch in initConsoleFragment. mPlaybackMode is final at MAIN,
     * so getIsPlaybackInRoot gives the same answer as getIsWorkingForPlayback.
     */
    private PLAYER_MODE.SUB_CONSOLE_MODE mConsoleMode = PLAYER_MODE.SUB_CONSOLE_MODE.LIVE;
    private PLAYER_MODE.LIVE_SUB_MODE mLiveMode = PLAYER_MODE.LIVE_SUB_MODE.MAIN;
    private final PLAYER_MODE.PLAYBACK_SUB_MODE mPlaybackMode = PLAYER_MODE.PLAYBACK_SUB_MODE.MAIN;

    private View mPlayerDivider;
    private BCSeekBar mPlayerProgressBar;
    /**
     * Time bubble shown above the seek bar while dragging. It is created on the first
     * onStartTrackingTouch and reused afterwards.
     */
    private PopupWindow mProgressPopupWindow;

    private TextView mNetworkErrorTip;
    private LinearLayout mPreviewTipsLayout;
    private View mBlackColorMask;
    /**
     * Full-screen mask that swallows every touch while a player action is in progress.
     * showPlayerTouchBlockMask and hidePlayerTouchBlockMask switch it on and off.
     */
    private RelativeLayout mScreenTouchBlockMask;
    /**
     * Mask shown with the more-button popup. It hides itself on its first touch and consumes that
     * touch.
     */
    private RelativeLayout mPipScreenTouchBlockMask;
    /**
     * True when the current sound state came from the user's sound button. It is false after talk
     * forced sound on, which lets talk turn sound back off when it ends.
     */
    private boolean mIsControlSoundByUser;
    /**
     * Sound state saved at the moment talk opened. If it was off and the user has not changed
     * sound since, sound is switched off again when talk ends.
     */
    private boolean mIsSoundOpenBeforeTalk;


    private GoAlarmLiveListener mAlarmLiveListener;
    /**
     * Channel to select on the next reloadControlChannels, which clears it again. In base-station
     * mode it also supplies the channel list through its device, and getFirstSelectedChannelIndex
     * reports its position.
     */
    private Channel mNeedSelectChannel;
    /**
     * Lazily created dialog without a cancel button. onBackPressed swallows back while it is
     * showing.
     */
    private ProgressDialog mProgressDialog;

    // record
    private ICallbackDelegate mRecordCallbackDelegate;

    /**
     * Hides the bar popups when the app is about to jump to live view for an alarm, so they do not
     * cover the player.
     */
    private class GoAlarmLiveListener implements BaseActivity.GoToAlarmLiveListener {
        @Override
        public void onWillGoToPlayerForAlarmLive() {
            mPlayerBar.hidePopupWindows();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.player_fragment, container, false);
    }


    /**
     * The order matters. findViews creates the controllers and bars that setListener,
     * initController and initConsoleFragment dereference without null checks.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findViews();
        setListener();
        initController();
        initConsoleFragment();
        reportEvent("enterPlayer");

        uploadUserStatus();
    }

    /**
     * Sends device-mix statistics at most once. Nothing is sent until a first-add-device time has
     * been stored and more than a week has passed since; after that the done flag is saved so
     * later visits skip this.
     */
    private void uploadUserStatus() {
        boolean isUploadUseStatus = (boolean) Utility
                .getShareFileData(getActivity(), "SHARE_FILE_KEY_IS_UPLOADED_USE_STATUS", false);
        if (isUploadUseStatus) {
            return;
        }

        long firstAddDeviceTime = Utility.getShareFileData(getActivity(),
                "SHARE_FILE_KEY_FIRST_ADD_DEVICE_TIME", 0L);
        if (firstAddDeviceTime <= 0) {
            return;
        }

        // A week is 7 × 24 × 3600 = 604800 s, multiplied by 1000L to get 604800000 ms. The last
        // factor is a long, so the product is computed as a long.
        if (System.currentTimeMillis() - firstAddDeviceTime > 7 * 24 * 3600 * 1000L) {
            realUploadUse();
            Utility.setShareFileData(getActivity(), "SHARE_FILE_KEY_IS_UPLOADED_USE_STATUS", true);
        }

    }

    /**
     * Sends a manual floodlight on/off command for the selected channel through postAsync. A
     * missing channel or device, a failure to open the device, or a non-OK response each shows the
     * "operation failed" toast. The response callback is created on the first call and reused by
     * later ones.
     */
    public void setFloodlight(boolean openFloodlightManual){
        Channel currentChannel = getCurrentChannel();
        if(currentChannel == null){
            Log.d(getClass().toString() ,"channel == null: ");
            setFloodlightFail(!openFloodlightManual);
            return;
        }
        Device device = currentChannel.getDevice();
        if(device == null){
            Log.d(getClass().toString() ,"device == null: ");
            setFloodlightFail(!openFloodlightManual);
            return;
        }

        if (mSetFloodlightCallback == null){
            mSetFloodlightCallback = (object, code, info) -> {
                if (BC_RSP_CODE.E_BC_RSP_OK != code) {
                    setFloodlightFail(!openFloodlightManual);
                    return;
                }
            };
        }

        // sendCommand runs the native call once the device is reachable. onFail covers the case
        // where the device could not be opened or the send failed.
        Device.DeviceCommand deviceCommand = new Device.DeviceCommand(){
            @Override
            public int sendCommand() {
                return currentChannel.remoteSetFloodlightManualJni(openFloodlightManual);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rspcode) {
                Log.d(getClass().toString(), "open device fail: ");
                setFloodlightFail(!openFloodlightManual);
            }
        };

        currentChannel.postAsync(deviceCommand, BC_CMD_E.E_BC_CMD_FLOODLIGHT_MANUAL, mSetFloodlightCallback);
    }

    private ICallbackDelegate mSetFloodlightCallback;

    /**
     * Shows the generic "operation failed" toast. The bar's light button is left as it is.
     */
    private void setFloodlightFail(boolean openFloodlightManual){
        BCToast.showToast(getContext(), R.string.common_operate_failed);
    }

    /**
     * Counts all devices twice: battery against non-battery, and IPC against everything else,
     * where every non-IPC counts as NVR. One event is reported per split. IPC-only counts of 4 or
     * more share one event; for example, 5 IPCs of which 2 run on battery report only4IPCInOneWeek
     * and bothBatteryAndNonBatteryDeviceInOneWeek. An empty device list reports nothing.
     */
    private void realUploadUse() {
        int ipcCount = 0;
        int nvrCount = 0;
        int nonBatteryCount = 0;
        int batteryCount = 0;
        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        for (Device d : deviceList) {
            if (d.isBatteryDevice()) {
                batteryCount++;
            } else {
                nonBatteryCount++;
            }

            if (d.getIsIPCDevice()) {
                ipcCount++;
            } else {
                nvrCount++;
            }
        }

        if (ipcCount > 0 && nvrCount > 0) {
            reportEvent("DeviceList", "bothIPCAndNVRInOneWeek");
        } else if (ipcCount > 0) {
            switch (ipcCount) {
                case 1:
                    reportEvent("DeviceList", "only1IPCInOneWeek");
                    break;
                case 2:
                    reportEvent("DeviceList", "only2IPCInOneWeek");
                    break;
                case 3:
                    reportEvent("DeviceList", "only3IPCInOneWeek");
                    break;
                default:
                    reportEvent("DeviceList", "only4IPCInOneWeek");
                    break;
            }
        } else {
            if (nvrCount == 1) {
                reportEvent("DeviceList", "only1NVRInOneWeek");
            } else if (nvrCount > 1) {
                reportEvent("DeviceList", "onlyOver1NVRInOneWeek");
            }
        }

        if (batteryCount > 0 && nonBatteryCount > 0) {
            reportEvent("DeviceList", "bothBatteryAndNonBatteryDeviceInOneWeek");
        } else if (batteryCount > 0) {
            reportEvent("DeviceList", "onlyBatteryDeviceInOneWeek");
        } else if (nonBatteryCount > 0) {
            reportEvent("DeviceList", "onlyNonBatteryDeviceInOneWeek");
        }

    }

    /**
     * Forwards at most one launch flag to the console fragment, checked in this order:
     * base-station playback, immediate playback, then playback from the web. Only the web flag
     * sets mConsoleMode to PLAYBACK here, before the console fragment is added. The base-station
     * case also hides the channel select button, because the channels come from one device.
     */
    private void initConsoleFragment() {
        if (getArguments() != null && getArguments().getBoolean("OPEN_BASE_STATION_PLAYBACK", false)) {
            mNavigatorBar.hideChannelSelectButton();
            Bundle args = new Bundle();
            args.putBoolean("OPEN_BASE_STATION_PLAYBACK", true);
            mConsolePreviewFragment.setArguments(args);
        } else if (getArguments() != null
                && getArguments().getBoolean("OPEN_PLAYBACK_RIGHT_NOW", false)) {
            Bundle args = new Bundle();
            args.putBoolean("OPEN_PLAYBACK_RIGHT_NOW", true);
            mConsolePreviewFragment.setArguments(args);
        } else if (getArguments() != null && getArguments().getBoolean("OPEN_PLAYBACK_FROM_WEB", false)) {
            Bundle args = new Bundle();
            args.putBoolean("OPEN_PLAYBACK_FROM_WEB", true);
            mConsolePreviewFragment.setArguments(args);
            mConsoleMode = SUB_CONSOLE_MODE.PLAYBACK;
            if (mPlayerBar != null){
                mPlayerBar.updateStreamToastState(true);
            }
        }

        // The back-stack listener is added after the root console, so adding the root does not
        // register as a mode change. From then on every console push or pop updates the modes.
        addFragmentToContainer(getChildFragmentManager(), R.id.player_console_container, mConsolePreviewFragment);
        getChildFragmentManager().addOnBackStackChangedListener(new ConsoleStateChangeListener());
    }

    /**
     * Landscape swaps FORCE_NOT_FULLSCREEN for FULLSCREEN and reports which mode was rotated.
     * Playback also re-checks the SD tips, because the HDD overlay is only drawn in landscape
     * playback. Portrait clears the selected cell's HDD overlay. Any capture or record share popup
     * is removed on every rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onOrientationChanged();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getActivity() != null) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            if (getIsWorkingForLive()) {
                reportEvent("liveGravitySensorToFull");
            } else {
                reportPbEventFb("playbackGravitySensorToFull");
                checkSdCardAndShowTips();
            }
        } else {
            if (getActivity() != null) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
            mPlayerController.updateHddErrorStatus(mControlChannels.indexOf(getCurrentChannel()), false, false, "");
        }
        mCaptureController.removeView();
    }

    /**
     * Releases what onActivityCreated registered: the network observer, the HDD, base-station and
     * record subscriptions, the controllers and the alarm-live listener. The subscriptions tied to
     * visibility are released in onFragmentInVisible.
     */
    @Override
    public void onDestroy() {
        GlobalApplication.getInstance().removeNetworkObserver(this);
        CMDSubscriptionCenter.unsubscribe(mHddCallbackDelegate);
        CMDSubscriptionCenter.unsubscribe(mBaseChannelStatusObserver);
        if (mRecordCallbackDelegate != null) {
            CMDSubscriptionCenter.unsubscribe(mRecordCallbackDelegate);
        }
        mLandscapeController.onDestroy();
        mPreviewController.onDestroy();
        mPlaybackController.onDestroy();
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).removeGoToAlarmLiveListener(mAlarmLiveListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // let the topmost sub fragment above this one handle back press first
        FragmentManager fragmentManager = getFragmentManager();
        if (null != fragmentManager) {
            List<Fragment> fragments = fragmentManager.getFragments();

            if (!Utility.isEmpty(fragments)) {
                // Walks the parent manager's fragments from the top down to index 1 and stops at
                // this player or the preview list. The first BCFragment found above them gets the
                // press; for example, with [list, player, sheet] it asks sheet. Index 0 is never
                // examined.
                for (int i = 1; i < fragments.size(); i++) {
                    Fragment fragment = fragments.get(fragments.size() - i);

                    if (fragment == BCPlayerFragment.this || fragment instanceof PreviewListFragment) {
                        break;
                    }

                    if (fragment instanceof BCFragment) {
                        // That fragment's result is returned unchanged, even false, so the player
                        // does not handle the same press as well.
                        return ((BCFragment) fragment).onBackPressed();
                    }
                }
            }
        }

        // if is landscape, back to portrait first
        if (Utility.getIsLandscape()) {
            onLandscapeBackClick();
            return true;
        }

        // if progressDialog is showing, intercept back press
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return true;
        }

        // if not working for live, go to live
        if (!getIsLiveInRoot()) {
            // gotoLive pops the console back stack, and ConsoleStateChangeListener then restores
            // the live root mode.
            gotoLive();
            return true;
        }

        // otherwise back to main activity
        BCPlayerBar.IPlayerBarDelegate barDelegate = mPlayerBar.getBarDelegate();
        if (null != barDelegate) {
            barDelegate.barAction(BCPlayerBar.IPlayerBarDelegate.ACTION.BACK);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a copy, so callers can iterate while reloadControlChannels replaces the list.
     */
    @Override
    public List<Channel> getChannels() {
        return new ArrayList<>(mControlChannels);
    }

    /**
     * Lists the non-null channels on the current page, and nothing while the fragment is hidden.
     * For example, with 4 cells per page on page 1 it checks indices 4 to 7; with 6 channels it
     * returns those at 4 and 5.
     */
    public List<Channel> getVisibleChannels() {
        List<Channel> channels = new ArrayList<>();
        if (!isVisible()) {
            return channels;
        }

        int count = mPlayerController.getCellsCountPerPage();
        int pageIndex = mPlayerController.getSelectedPageIndex();
        for (int i = pageIndex * count; i < (pageIndex + 1) * count; i++) {
            if (null != getChannelAtIndex(i)) {
                channels.add(getChannelAtIndex(i));
            }
        }
        return channels;
    }

    /**
     * Indices outside the list give null. That includes -1 from a failed indexOf, so callers only
     * need a null check.
     */
    @Override
    public Channel getChannelAtIndex(int index) {
        if (index < 0 || index >= mControlChannels.size()) {
            return null;
        }
        return mControlChannels.get(index);
    }

    /**
     * Null when the player's selected index is outside the list, for example in an empty grid or
     * just after the list shrank.
     */
    @Override
    public Channel getCurrentChannel() {
        int selectedIndex = mPlayerController.getSelectedCellIndex();
        return getChannelAtIndex(selectedIndex);
    }

    /**
     * Returns zero or one channel, depending on whether a cell is selected.
     */
    @Override
    public List<Channel> getCurrentChannels() {
        List<Channel> channels = new ArrayList<>();

        Channel channel = getCurrentChannel();
        if (null != channel) {
            channels.add(channel);
        }

        return channels;
    }

    @Override
    public Device getCurrentDevice() {
        Channel channel = getCurrentChannel();
        if (null == channel) {
            return null;
        }
        return channel.getDevice();
    }

    @Override
    public Context getPlayerContext() {
        return getContext();
    }

    @Override
    public Activity getPlayerActivity() {
        return getActivity();
    }

    /**
     * Returns to the live console root by popping every child back-stack entry;
     * ConsoleStateChangeListener then resets the modes. It is ignored when the fragment is not
     * added and in base-station mode. popBackStack is asynchronous, so the entry count is read
     * once and that many pops are queued.
     */
    @Override
    public void gotoLive() {
        if (!isAdded()) {
            return;
        }

        if (mIsWorkingForBase) {
            return;
        }

        if (Utility.getIsLandscape()) {
            mLandscapeController.updateViews();
        }

        try {
            getChildFragmentManager();
            int backStackCount = getChildFragmentManager().getBackStackEntryCount();
            if (backStackCount > 0) {
                for (int i = 0; i < backStackCount; i++) {
                    getChildFragmentManager().popBackStack();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unwinds to the console root first and then opens PTZ, so PTZ never sits above clip, talk or
     * playback. Nothing happens when PTZ is already open.
     */
    @Override
    public void gotoPTZ() {
        if (!getIsWorkingForPTZ()) {
            mConsolePreviewFragment.backToBottomFragment();
            mConsolePreviewFragment.goToPTZFragment();
        }
    }

    /**
     * True in any live sub-mode (main, clip, talk or PTZ). getIsLiveInRoot also requires the MAIN
     * sub-mode.
     */
    @Override
    public boolean getIsWorkingForLive() {
        return SUB_CONSOLE_MODE.LIVE == mConsoleMode;
    }

    @Override
    public boolean getIsLiveInRoot() {
        return SUB_CONSOLE_MODE.LIVE == mConsoleMode && LIVE_SUB_MODE.MAIN == mLiveMode;
    }

    @Override
    public boolean getIsWorkingForPlayback() {
        return SUB_CONSOLE_MODE.PLAYBACK == mConsoleMode;
    }

    @Override
    public boolean getIsPlaybackInRoot() {
        return SUB_CONSOLE_MODE.PLAYBACK == mConsoleMode && PLAYBACK_SUB_MODE.MAIN == mPlaybackMode;
    }

    @Override
    public boolean getIsWorkingForClip() {
        return SUB_CONSOLE_MODE.LIVE == mConsoleMode && LIVE_SUB_MODE.CLIP == mLiveMode;
    }

    @Override
    public boolean getIsWorkingForTalk() {
        return SUB_CONSOLE_MODE.LIVE == mConsoleMode && LIVE_SUB_MODE.TALK == mLiveMode;
    }

    @Override
    public boolean getIsWorkingForPTZ() {
        return SUB_CONSOLE_MODE.LIVE == mConsoleMode && LIVE_SUB_MODE.PTZ == mLiveMode;
    }

    @Override
    public boolean getIsBinocularMode() {
        return false;
    }

    /**
     * False without a selected channel or device. Otherwise the device decides whether playback
     * shows a cover.
     */
    @Override
    public boolean getShowPlaybackCover() {
        Channel currentChannel = getCurrentChannel();
        if (null == currentChannel) {
            return false;
        }
        Device device = currentChannel.getDevice();
        if (null == device) {
            return false;
        }
        return device.getIsSupportPlaybackCover();
    }

    @Override
    public PLAYER_DEF.SCREEN_MODE getScreenMode() {
        return mPlayerController.getScreenMode();
    }

    /**
     * Refuses a layout that the channel count cannot fill, then asks the controller, which may
     * only allow ONE. Between onScreenModeWillChange and onScreenModeDidChanged it applies the
     * layout and saves its value under "ChChoose_Mode", which initController reads at the next
     * start.
     */
    @Override
    public void setScreenMode(PLAYER_DEF.SCREEN_MODE newScreenMode) {
        PLAYER_DEF.SCREEN_MODE oldScreenMode = getScreenMode();
        if (oldScreenMode == newScreenMode) {
            return;
        }
        int channelsCount = getChannels().size();
        // The checks step through thresholds of 1, 4 and 9. For example, with 3 channels any mode
        // with a count above 4 is refused at the second check, while FOUR is allowed.
        if (channelsCount <= 1 && newScreenMode.count > 1) {
            return;
        }
        if (channelsCount <= 4 && newScreenMode.count > 4) {
            return;
        }
        if (channelsCount <= 9 && newScreenMode.count > 9) {
            return;
        }

        // When the controller refuses layout changes, only switching to single-cell mode still
        // goes through.
        if (!mCurrentChannelsController.acceptChangeScreenMode() && PLAYER_DEF.SCREEN_MODE.ONE != newScreenMode) {
            return;
        }


        // Entering single-cell mode stores the previous layout, so a double tap can go back to it.
        if (PLAYER_DEF.SCREEN_MODE.ONE == newScreenMode) {
            mScreenModeBeforeFullScreen = oldScreenMode;
        }

        mCurrentChannelsController.onScreenModeWillChange(oldScreenMode, newScreenMode);
        if (null != mPlayerController) {
            mPlayerController.setScreenMode(newScreenMode);
        }
        Utility.setShareFileData(getActivity(), "ChChoose_Mode", newScreenMode.value);

        mCurrentChannelsController.onScreenModeDidChanged(oldScreenMode, newScreenMode);
    }

    @Override
    public int getCurrentPageIndex() {
        return mPlayerController.getSelectedPageIndex();
    }

    @Override
    public int getCurrentPageCount() {
        return mPlayerController.getPagesCount();
    }

    @Override
    public int getCellsCountPerPage() {
        return mPlayerController.getCellsCountPerPage();
    }

    @Override
    public boolean isSoundOn() {
        // in live, sound is only on when the channel is set to encode audio
        boolean isPlayOn = BCAudioPlayer.getPlayer().getIsPlaying();
        Channel currentChannel = getCurrentChannel();
        if (null == currentChannel) {
            return isPlayOn;
        }
        Device currentDevice = currentChannel.getDevice();
        if (null == currentDevice) {
            return isPlayOn;
        }
        if (mPreviewController == mCurrentChannelsController) {
            isPlayOn = isPlayOn && currentChannel.getDBChannelInfo().getIsEncodeAudio();
        }
        return isPlayOn;
    }

    /**
     * Looks only at the channels on the current page. A channel there in status -2, -8 or -3
     * counts as live, so the method returns false; any other status counts as closed.
     */
    @Override
    public boolean getIsAllLiveClose() {
        int currentPageIndex = getCurrentPageIndex();
        int cellsCountPerPage = getCellsCountPerPage();

        List<Channel> channelList = getChannels();

        for (int i = 0; i < channelList.size(); i++) {

            Channel channel = channelList.get(i);
            // A channel belongs to the current page when its index is between page × perPage and
            // (page + 1) × perPage − 1. For example, page 2 with 4 per page covers 8 to 11.
            if (i >= (currentPageIndex * cellsCountPerPage) && i < ((currentPageIndex + 1) * cellsCountPerPage)) {
                int previewStatus = channel.getPreviewStatus();
                if (-2 == previewStatus ||
                        -8 == previewStatus ||
                        -3 == previewStatus) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Looks only at the current page. A paused channel counts as closed whatever its status.
     * Otherwise status 2, 7 or 6 means playback is still active.
     */
    @Override
    public boolean getIsAllPlaybackClose() {
        int currentPageIndex = getCurrentPageIndex();
        int cellsCountPerPage = getCellsCountPerPage();
        List<Channel> channelList = getChannels();

        for (int i = 0; i < channelList.size(); i++) {
            Channel channel = channelList.get(i);
            if (i >= (currentPageIndex * cellsCountPerPage) && i < ((currentPageIndex + 1) * cellsCountPerPage)) {
                PLAYBACK_DEF.PLAYBACK_STATE playbackState = channel.getPlaybackStateJni();
                if (PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_PAUSED != playbackState) {
                    int status = channel.getPlaybackStatus();
                    if (2 == status
                            || 7 == status
                            || 6 == status) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Closes the bar popups before raising the mask, so they cannot be tapped through it. The
     * mask's touch listener consumes every event.
     */
    @Override
    public void showPlayerTouchBlockMask() {
        mPlayerBar.hidePopupWindows();
        mScreenTouchBlockMask.setVisibility(View.VISIBLE);
    }

    @Override
    public void playerBarSwitchBaseMode(boolean isBase) {
        mPlayerBar.switchBaseMode(isBase);
        mLandscapeController.switchBaseMode(isBase);
    }

    @Override
    public void hidePlayerTouchBlockMask() {
        mScreenTouchBlockMask.setVisibility(View.GONE);
    }

    @Override
    public void showPTZAnimation(PTZ_ACTION ptzAction) {
        mPlayerController.showPTZAnimation(ptzAction);
    }

    /**
     * Created on first use and reused. onBackPressed checks the same instance and swallows back
     * while it is showing.
     */
    @Override
    public ProgressDialog getPlayerProgressBar() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.hideCancelButton();
        }
        return mProgressDialog;
    }

    @Override
    public PTZController getPTZActionHandler() {
        return mPreviewController.getPTZController();
    }

    @Override
    public ClipController getClipController() {
        return mPreviewController.getClipController();
    }

    @Override
    public TalkController getTalkController() {
        return mPreviewController.getTalkController();
    }

    @Override
    public void reportEventFb(String event) {
        reportEvent(event);
    }

    /**
     * Playback events are sent under the "playerPlayback" category, while reportEventFb uses the
     * default category.
     */
    @Override
    public void reportPbEventFb(String event) {
        reportEvent("playerPlayback", event);
    }

    /**
     * In portrait the seek bar takes the divider's place while a playback file has progress. In
     * landscape the bar stays hidden, but the divider is still made invisible. The current file's
     * progress is loaded only when the bar is first shown; after that onPlayerProgressUpdated
     * keeps it current.
     */
    @Override
    public void onProgressVisibilityUpdated(boolean hasProgress) {
        if (hasProgress) {
            mPlayerDivider.setVisibility(View.INVISIBLE);
            if (View.VISIBLE != mPlayerProgressBar.getVisibility() && false == Utility.getIsLandscape()) {
                mPlayerProgressBar.setVisibility(View.VISIBLE);
                mPlayerProgressBar.setProgress(mPlaybackController.getCurrentFilePlayProgress());
            }
        } else {
            mPlayerDivider.setVisibility(View.VISIBLE);
            mPlayerProgressBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPlayerProgressUpdated(int progressInt) {
        mPlayerProgressBar.setProgress(progressInt);
    }

    @Override
    public void onCaptureSaved(List<String> capturePathList) {
        // By default the popup sits 10dp from the left and 230dp above the screen bottom. In
        // portrait it is moved to the controller divider's window y plus 10dp; for example, a
        // divider at 800 px with dp_10 equal to 30 px gives 830.
        float contentPaddingLeft = Utility.dip2px(10);
        float contentPaddingBottom = GlobalApplication.getInstance().getScreenHeight() - Utility.dip2px(230);
        if (!Utility.getIsLandscape()) {
            View view = getView();
            if (view != null) {
                View dividerLine = view.findViewById(R.id.controller_divider);
                if (dividerLine != null) {
                    int[] dividerLineLocation = new int[2];
                    dividerLine.getLocationInWindow(dividerLineLocation);

                    contentPaddingBottom = dividerLineLocation[1] +
                            Utility.getResDimention(R.dimen.dp_10);
                }
            }
        }
        showCaptureOrRecordPopup(contentPaddingLeft, contentPaddingBottom, false, capturePathList);
    }

    @Override
    public void onRecordSaved(List<String> videoPathList) {
        // Uses the same placement as onCaptureSaved, but opens the record variant of the popup
        // with its share and upload options.
        float contentPaddingLeft = Utility.dip2px(10);
        float contentPaddingBottom = GlobalApplication.getInstance().getScreenHeight() - Utility.dip2px(230);
        if (!Utility.getIsLandscape()) {
            View view = getView();
            if (view != null) {
                View dividerLine = view.findViewById(R.id.controller_divider);
                if (dividerLine != null) {
                    int[] dividerLineLocation = new int[2];
                    dividerLine.getLocationInWindow(dividerLineLocation);
                    contentPaddingBottom = dividerLineLocation[1] + Utility.getResDimention(R.dimen.dp_10);
                }
            }
        }
        showCaptureOrRecordPopup(contentPaddingLeft, contentPaddingBottom, true, videoPathList);
    }

    /**
     * Returns the seek bar's top and bottom y in window coordinates. For example, top 900 and
     * height 60 give {900, 960}.
     */
    @Override
    public int[] getProgressBarLocation() {
        int[] location = new int[2];
        mPlayerProgressBar.getLocationInWindow(location);
        return new int[]{location[1], location[1] + mPlayerProgressBar.getHeight()};
    }

    @Override
    public IPlaybackController getPlaybackController() {
        return mPlaybackController;
    }

    /**
     * Builds a one-item share popup from the selected cell's current frame. Nothing is shown
     * unless the channel is streaming in the current mode (-3 in live, 6 in playback) and the
     * frame has a bitmap. Only the first saved path is used, and an empty or null list gives the
     * item a null path.
     */
    private void showCaptureOrRecordPopup(float paddingLeft, float paddingBottom, boolean isVideo, List<String> savePathList) {
        Context context = getContext();
        if (null == context) {
            return;
        }
        Resources res = context.getResources();
        if (null == res) {
            return;
        }
        Channel currentChannel = getCurrentChannel();
        if (null == currentChannel) {
            return;
        }

        YUVFrameData frameData = null;
        if (getIsWorkingForLive() && -3 == currentChannel.getPreviewStatus()) {
            frameData = currentChannel.getPreviewFrameData();
        } else if (getIsWorkingForPlayback() && 6 == currentChannel.getPlaybackStatus()) {
            frameData = currentChannel.getPlaybackFrameData();
        }
        if (null == frameData) {
            return;
        }

        Bitmap bitmapSrc = frameData.getBitmap();
        if (null == bitmapSrc) {
            return;
        }

        String savePath = null;
        if (null != savePathList && savePathList.size() > 0) {
            savePath = savePathList.get(0);
        }

        // prepare capture items
        int[] location = new int[4];
        // Fills left, top, right and bottom of the selected cell in window coordinates, so the
        // popup can animate from the cell.
        mPlayerController.getPlayerSelectedCellRectInWindow(location);
        List<BCCaptureController.CaptureItem> captureItemList = Collections.singletonList(
                new BCCaptureController.CaptureItem(savePath, new BitmapDrawable(res, bitmapSrc), location));

        if (isVideo) {
            ((BaseActivity) getActivity()).reportEvent(getIsWorkingForLive() ? "Live" : "Playback",
                    getIsWorkingForLive() ? "liveRecordShowShare" : "playbackRecordShowShare");
            mCaptureController.showRecordPopup(captureItemList, (ViewGroup) getView(), paddingLeft, paddingBottom);
        } else {
            mCaptureController.showCapturePopup(captureItemList, (ViewGroup) getView(), paddingLeft, paddingBottom);
        }
    }

    private void initController() {
        mIsWorkingForBase = getArguments() != null && getArguments().getBoolean("OPEN_BASE_STATION_PLAYBACK");
        Object shareFileScreenMode = Utility.getShareFileData(
                getContext(), "ChChoose_Mode", PLAYER_DEF.SCREEN_MODE.DEFAULT.value);
        PLAYER_DEF.SCREEN_MODE screenMode = PLAYER_DEF.SCREEN_MODE.getEnumByValue((Integer) shareFileScreenMode);
        mPlayerController.setScreenMode(screenMode);
        mScreenModeBeforeFullScreen = PLAYER_DEF.SCREEN_MODE.FOUR;
        mIsSoundOpenBeforeTalk = false;
        mIsControlSoundByUser = true;
    }

    /**
     * Creates every view controller. It must run after the view exists, because later setup
     * dereferences these fields without checks. One PlayerControllerDelegate serves as both the
     * data-source delegate and the player delegate of BCPlayerController, and the navigator gets
     * this fragment as both providers.
     */
    private void findViews() {
        View content = getView();
        if (null == getFragmentManager()) {
            return;
        }
        if (null == content) {
            return;
        }

        mNavigatorBar = content.findViewById(R.id.player_navigator_bar);
        mNavigatorBar.setDatasProvider(this, this);

        PlayerControllerDelegate dataSourceDelegate = new PlayerControllerDelegate();
        mPlayerController = new BCPlayerController(content, new PlayerControllerDataSource(), dataSourceDelegate);
        mPlayerController.setPlayerDelegate(dataSourceDelegate);

        mCaptureController = new BCCaptureController(getActivity(), mPlayerController);
        mCaptureController.setCallback(new BCCaptureController.CaptureClickCallback() {
            @Override
            public void onShareToWebClick(List<String> pathList) {
                if (pathList == null || pathList.size() < 1) {
                    return;
                }
                String path = pathList.get(0);
                reportEvent(getIsWorkingForPlayback() ? "Playback" : "Live",
                        getIsWorkingForPlayback() ? "playbackRecordShareOurWebsite" : "liveRecordShareOurWebsite");
                // Only files of high enough quality go to ShareVideoActivity, with the current
                // device's model name; lower quality gives a toast. The popup is removed either
                // way, and a current channel with a device is required.
                if (Utility.isHighQuality(path)) {
                    Intent intent = new Intent(getActivity(), ShareVideoActivity.class);
                    intent.putExtra("SHARE_PATH", path);
                    intent.putExtra("model", getCurrentChannel().getDevice().getModelNameForWebUrl());
                    startActivity(intent);
                    mCaptureController.removeView();
                } else {
                    Utility.showToast(R.string.share_reolink_low_resolution_toast, Toast.LENGTH_LONG);
                    mCaptureController.removeView();
                }
            }

            @Override
            public void onShareToOthers(List<String> pathList, boolean isVideo) {
                if (pathList == null || pathList.size() < 1) {
                    return;
                }
                String path = pathList.get(0);
                reportEvent(getIsWorkingForPlayback() ? "Playback" : "Live",
                        getIsWorkingForPlayback() ? "playbackRecordShareOtherApp" : "liveRecordShareOtherApp");
                // Removes the view most recently added to the fragment's root, before the system
                // share chooser opens.
                ViewGroup viewGroup = (ViewGroup) getView();
                viewGroup.removeView(viewGroup.getChildAt(viewGroup.getChildCount() - 1));

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType(isVideo ? "video/*" : "image/*");

                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION + Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    if (getActivity() == null) {
                        return;
                    }
                    uri = FileProvider.getUriForFile(getActivity(),
                            "com.mcu.reolink.cn.fileProvider", new File(path));
                } else {
                    uri = Uri.fromFile(new File(path));
                }
                share.putExtra(Intent.EXTRA_STREAM, uri);
                getActivity().startActivity(Intent.createChooser(share, "Share to"));
            }

            // The popup is removed before the path check, so even an empty list closes it. Only
            // the first path is opened in the picture viewer.
            @Override
            public void goToAlbumFragment(List<String> pathList) {
                mCaptureController.removeView();
                if (pathList == null || pathList.size() < 1) {
                    return;
                }
                String path = pathList.get(0);
                goToSubFragment(PictureViewerFragment.newInstance(path));
            }
        });

        mPlayerBar = new BCPlayerBar(content, this, this);
        // Routes each bar action to the current controller and sends the matching live or playback
        // event. Actions with no case only raise the error tag.
        mPlayerBar.setBarDelegate(action -> {
            switch (action) {
                case BACK:
                    gotoMainActivity();
                    break;
                case PLAY:
                    mCurrentChannelsController.onBtnPlayClicked();
                    // After the play button, CellularDataReminder.userStop is called as well,
                    // keeping the reminder's state in step with the user's choice.
                    CellularDataReminder.getInstance().userStop();
                    break;
                case CAPTURE:
                    mCurrentChannelsController.onBtnCaptureClicked();
                    if (mCurrentChannelsController == mPreviewController) {
                        reportEvent("liveCapture");
                    } else if (mCurrentChannelsController == mPlaybackController) {
                        reportPbEventFb("playbackCapture");
                    }
                    break;
                case RECORD:
                    mCurrentChannelsController.onBtnRecordClicked();
                    break;
                case SOUND:
                    btnSoundAction(true);
                    break;
                case FULLSCREEN:
                    Activity activity = getActivity();
                    if (null == activity) {
                        break;
                    }
                    // The button only works in portrait. It requests landscape and hides the top
                    // panel, and the fullscreen event is sent only when that switch happens.
                    if (Utility.getIsLandscape()) {
                        // has been landscape
                        break;
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        mPlayerBar.setTopPanelVisible(false);
                    }
                    if (mCurrentChannelsController == mPreviewController) {
                        reportEvent("liveFullscreen");
                    } else if (mCurrentChannelsController == mPlaybackController) {
                        reportPbEventFb("playbackFullscreen");
                    }

                    break;
                case ALARM:
                    mCurrentChannelsController.onManualAlarmClick();
                    break;
                case DOWNLOAD:
                    gotoDownload();
                    break;
                case STREAM_FLUENT:
                    mCurrentChannelsController.onBtnFluentClicked();
                    if (mCurrentChannelsController == mPreviewController) {
                        reportEvent("liveFluentStream");
                    } else if (mCurrentChannelsController == mPlaybackController) {
                        reportPbEventFb("playbackFluent");
                    }
                    break;
                case STREAM_BALANCE:
                    mCurrentChannelsController.onBtnBalanceClicked();
                    if (mCurrentChannelsController == mPreviewController) {
                        reportEvent("liveBalanceStream");
                    } else if (mCurrentChannelsController == mPlaybackController) {
                        reportEvent("playbackBalanceStream");
                    }
                    break;
                case STREAM_CLEAR:
                    mCurrentChannelsController.onBtnClearClicked();
                    if (mCurrentChannelsController == mPreviewController) {
                        reportEvent("liveClearStream");
                    } else if (mCurrentChannelsController == mPlaybackController) {
                        reportPbEventFb("playbackClear");
                    }
                    break;
                case SHOW_LIGHT:
                    // Waits 1000 ms before showing the floodlight tips. If the binocular tip is
                    // showing or about to show, the floodlight tips wait for it to close so the
                    // two do not overlap.
                    runOnUiThread(() -> {
                        if (mNavigatorBar.getBinoTipShouldShowOrIsShowing()){
                            mNavigatorBar.setBinoModePopupWindowDismissListener(() -> mPlayerBar.showFloodLightTips());
                        } else {
                            mPlayerBar.showFloodLightTips();
                        }
                    }, 1000);
                    break;
                case LIGHT_ON:
                    setFloodlight(true);
                    break;
                case LIGHT_OFF:
                    setFloodlight(false);
                    break;
                default:
                    Utility.showErrorTag("no one handle this --- " + action);
                    break;
            }
        });

        // Live is the starting mode, so preview is the controller at start. initConsoleFragment
        // may set the console mode to playback without changing this.
        mCurrentChannelsController = mPreviewController;


        mLandscapeController = new PlayerLandscapeLayoutController(content, this, this);
        mLandscapeController.setLandscapeViewsDelegate(new PlayerLandscapeImpl());

        mNetworkErrorTip = content.findViewById(R.id.player_network_tip);
        mPreviewTipsLayout = content.findViewById(R.id.preview_tips_layout);
        mBlackColorMask = content.findViewById(R.id.black_color_mask);
        // The first touch-down hides the first-visit tips. The listener returns false, so that
        // touch still reaches the player underneath.
        mPreviewTipsLayout.setOnTouchListener((view, motionEvent) -> {
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                mPreviewTipsLayout.setVisibility(View.GONE);
            }
            return false;
        });
        mTipView = new PlayerOnlineTimeTip(content);
        mNavigatorBar.setOnClickListener(new BCPlayerNavigatorBar.OnClickListener() {
            @Override
            public void leftButtonClicked(View view) {
                reportEvent("liveBackToDeviceList");
                gotoMainActivity();
            }

            // Builds the popup on first use, then refreshes its entries for the current mode and
            // channel count before each show. The yOffset of −10dp places it closer to the button.
            @Override
            public void rightButtonClicked(View view) {
                reportEvent("liveSelectChannel");
                if (null == mMoreButtonPopupWindow) {
                    mMoreButtonPopupWindow = new PipPopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                mMoreButtonPopupWindow.setIsPlayback(BCPlayerFragment.this.getIsWorkingForPlayback());
                mMoreButtonPopupWindow.showPipButtonAccordingToChannelSizeAndAndroidVersion();
                mMoreButtonPopupWindow.showAsDropDown(mNavigatorBar.getRightButton(),
                        0, -Utility.dip2px(8 + 2));
            }

            // Tapping settings while the red dot shows stores the dot as seen, and the next
            // visible pass stops showing it. It does nothing without a selected channel.
            @Override
            public void settingButtonClicked(View view) {
                if(getCurrentChannel() != null){
                    if(mNavigatorBar.hasSettingsRedDot()) {
                        Utility.setShareFileData(GlobalApplication.getInstance(), TIME_LAPSE_RED_DOT_CLICKED, true);
                    }
                    goRemoteConfigForDevice(getCurrentChannel().getDevice());
                }
            }

            @Override
            public void binoModeButtonClicked(View view) {
                gotoBinoModePlayer();
            }
        });

        mScreenTouchBlockMask = content.findViewById(R.id.screen_mask);
        mPipScreenTouchBlockMask = content.findViewById(R.id.pip_tips_screen_mask);
        // Returning true consumes the touch, so nothing under the mask gets it. The PiP mask hides
        // itself on its first touch and consumes that one too.
        mScreenTouchBlockMask.setOnTouchListener((view, motionEvent) -> true);
        mPipScreenTouchBlockMask.setOnTouchListener((view, motionEvent) -> {
            mPipScreenTouchBlockMask.setVisibility(View.GONE);
            return true;
        });

        mPlayerDivider = content.findViewById(R.id.player_divider_line);
        mPlayerProgressBar = content.findViewById(R.id.player_seek_bar);
        // Moves the seek bar so its progress track's bottom lines up with the divider's bottom. It
        // waits until both views have been laid out with non-zero sizes, then removes itself so it
        // runs once. For example, divider bottom 600 and progress-view bottom 20 give y 580.
        mPlayerProgressBar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int dividerLineY = mPlayerDivider.getBottom();
                        if (0 == dividerLineY) {
                            return;
                        }
                        int height = mPlayerProgressBar.getHeight();
                        int width = mPlayerProgressBar.getWidth();
                        if (0 == height || 0 == width) {
                            return;
                        }
                        mPlayerProgressBar.setY(dividerLineY - mPlayerProgressBar.getProgressViewBottom());
                        mPlayerProgressBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
        // Turns the seek percentage into a time inside the current file. For example, a file from
        // 10:00:00 to 10:30:00 at progress 40 gives 0.4 × 1,800,000 ms = 720,000 ms, so 10:12:00
        // is set and shown in the bubble.
        mPlayerProgressBar.setOnSeekBarChangeListener(new BCSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser) {
                RemoteFileInfo currentFile = mPlaybackController.getCurrentShowingFile();
                if (null == currentFile) {
                    Log.e(getClass().getName(), "(onProgressChanged) --- currentFile is null");
                    return;
                }
                Calendar start = currentFile.getFileStartTime();
                Calendar end = currentFile.getFileEndTime();
                // Works on a clone, so the file's start time is not moved by the add below.
                Calendar currentCalendar = (Calendar) start.clone();
                long startMillis = start.getTimeInMillis();
                long endMillis = end.getTimeInMillis();
                float percent = progress / (float) 100;
                long during = (long) ((endMillis - startMillis) * percent);
                currentCalendar.add(Calendar.MILLISECOND, (int) (during));
                mPlaybackController.setCurrentTime(currentCalendar);

                // change progress popup mark time
                if (null == mProgressPopupWindow) {
                    Log.e(getClass().getName(), "(onProgressChanged) --- null == mProgressPopupWindow");
                    return;
                }
                View contentView = mProgressPopupWindow.getContentView();
                if (null == contentView) {
                    Log.e(getClass().getName(), "(onProgressChanged) --- contentView is null");
                    return;
                }
                int contentMeasuredWidth = contentView.getMeasuredWidth();
                // not measured
                if (0 == contentMeasuredWidth) {
                    return;
                }
                TextView timeTV = contentView.findViewById(R.id.current_progress);

                // show window when not show before
                if (!mProgressPopupWindow.isShowing()) {
                    // The bubble is centred over the bar and lifted above it by its own height,
                    // the bar height and 20 more units. For example, a 1080 px bar and a 200 px
                    // bubble give an x offset of 440.
                    int xOffset = (mPlayerProgressBar.getMeasuredWidth() - contentView.getMeasuredWidth()) / 2;
                    int seekBarHeight = mPlayerProgressBar.getMeasuredHeight();
                    int yOffset = -Utility.dip2sp(20) - contentView.getMeasuredHeight() - seekBarHeight;
                    mProgressPopupWindow.showAsDropDown(mPlayerProgressBar, xOffset, yOffset);
                }
                if (null != timeTV) {
                    // Each field is zero-padded to two digits, so 9 h 5 min 3 s shows as 09:05:03.
                    DecimalFormat df = new DecimalFormat("00");
                    int hour = currentCalendar.get(Calendar.HOUR_OF_DAY);
                    int minute = currentCalendar.get(Calendar.MINUTE);
                    int second = currentCalendar.get(Calendar.SECOND);
                    timeTV.setText(df.format(hour) + ":" + df.format(minute) + ":" + df.format(second));
                }
            }

            @Override
            public void onStartTrackingTouch(BCSeekBar seekBar) {
                // Tells the controller a seek started at the current time. The first time, the
                // bubble is built and measured with UNSPECIFIED specs, so onProgressChanged has a
                // width to centre with.
                mPlaybackController.onSeekStateChanged(true, mPlaybackController.getCurrentTime());

                if (mProgressPopupWindow == null) {
                    View view = View.inflate(getContext(), R.layout.current_progress_layout, null);
                    mProgressPopupWindow = new PopupWindow(view,
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    mProgressPopupWindow.setBackgroundDrawable(new ColorDrawable());
                    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    mProgressPopupWindow.setTouchable(true);
                    mProgressPopupWindow.setTouchInterceptor((v, motionEvent) -> {
                        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE && !mProgressPopupWindow.isFocusable()) {
                            return true;
                        }
                        return false;
                    });
                }
            }

            @Override
            public void onStopTrackingTouch(BCSeekBar seekBar) {
                // Reports the seek end at whatever time onProgressChanged last set, then hides the
                // bubble.
                mPlaybackController.onSeekStateChanged(false, mPlaybackController.getCurrentTime());

                if (mProgressPopupWindow != null) {
                    mProgressPopupWindow.dismiss();
                }
            }
        });

    }

    /**
     * Opens the device, sends the new mode, then subscribes to the set-mode reply for this
     * channel. The channel's local mode is updated only when the reply is OK. Errors while opening
     * and a wrong password are ignored without feedback.
     */
    private void setDayNightMode(int mode) {
        Channel channel = getCurrentChannel();
        if (null == channel) {
            Utility.showErrorTag();
            return;
        }

        channel.getDevice().openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                channel.remoteSetChannelIspDayNightMode(mode);
                CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SET_ISP_DAY_NIGHT_MODE, channel, (s,code,bundle) -> {
                    if (BC_RSP_CODE.E_BC_RSP_OK != code) {
                        return;
                    }

                    channel.setDayNightMode(mode);
                });
            }

            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onWrongPassword() {

            }
        });

    }

    /**
     * gotoLive is scheduled 1000 ms later, so the console is back at the live root after the
     * switch to the main activity.
     */
    private void gotoMainActivity() {
        PlayerActivity activity = ((PlayerActivity) getActivity());
        if (null == activity) {
            return;
        }
        runOnUiThread(BCPlayerFragment.this::gotoLive, 1000);
        activity.gotoMainActivity();
    }

    private void gotoBinoModePlayer() {
        PlayerActivity activity = ((PlayerActivity) getActivity());
        if (null == activity) {
            return;
        }
        activity.gotoBinocularPlayer();
    }

    /**
     * These subscriptions last for the fragment's whole life and are released in onDestroy, unlike
     * those added in onFragmentVisible.
     */
    private void setListener() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            mAlarmLiveListener = new GoAlarmLiveListener();
            activity.addGoToAlarmLiveListener(mAlarmLiveListener);
        }
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_GET_HDD_CFG, mHddCallbackDelegate);
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_BASE_REPORT_ONLINE_DEVICE, mBaseChannelStatusObserver);
        addRecordEventListener();
    }

    /**
     * Created once. On a successful record report the payload is the saved file's path. The
     * callback reports success for the current mode, opens the share popup for that file, adds a
     * database entry under the current device's model name, and passes the path to
     * Utility.notifyFileSysUpdate.
     */
    private void addRecordEventListener() {
        if (mRecordCallbackDelegate == null) {
            mRecordCallbackDelegate = (object, code, info) -> {
                if (BC_RSP_CODE.E_BC_RSP_OK != code) {
                    return;
                }
                if (getIsWorkingForLive()) {
                    reportEvent("liveRecordSucceed");
                } else {
                    reportPbEventFb("playbackRecordSucceed");
                }

                String recordPath = (String) object;
                List<String> videoPathList = new ArrayList<>();
                videoPathList.add(recordPath);
                onRecordSaved(videoPathList);
                Channel channel = getCurrentChannel();
                if (channel != null) {
                    DBManager.getInstance()
                            .addFileInfoByTypeAndPath(
                                    channel.getDevice().getModelNameForWebUrl()
                                    , recordPath);
                }
                Utility.notifyFileSysUpdate(getContext(), recordPath);
            };
        }
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_RECORD_INFO, mRecordCallbackDelegate);
    }

    /**
     * Switching to playback closes all live channels and forces single-cell mode, which also
     * stores the previous layout. Switching to live stops playback and, while visible, restarts
     * the previews unless the cellular reminder should come first. Cells, bar and navigator are
     * refreshed only when the controller actually changed.
     */
    @Override
    public void onConsoleModeChanged(SUB_CONSOLE_MODE previousMode, SUB_CONSOLE_MODE newMode) {
        mConsoleMode = newMode;
        IPlayerChannelsController oldController = mCurrentChannelsController;
        if (SUB_CONSOLE_MODE.PLAYBACK == newMode) {
            mCurrentChannelsController = mPlaybackController;
            mPreviewController.closeAllChannels();
            // This runs after the controller swap, so acceptChangeScreenMode and the will/did
            // callbacks already go to the playback controller.
            setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
        } else {
            mCurrentChannelsController = mPreviewController;
            mPlaybackController.stopPlayback();
            if (isFragmentVisible()) {
                boolean canPlay = !CellularDataReminder.getInstance().shouldRemindCellularData();
                mPreviewController.handleAllChannels(canPlay);
            }
        }
        if (!oldController.equals(mCurrentChannelsController)) {
            mPlayerController.updateAllCells();
            mPlayerBar.updateBarState();
            mNavigatorBar.updateNavigator();
        }
        // Leaving a playback that was opened from the web clears the stream toast state that
        // initConsoleFragment set.
        if (previousMode == SUB_CONSOLE_MODE.PLAYBACK &&
            newMode == SUB_CONSOLE_MODE.LIVE) {
            if (mPlayerBar != null && getArguments() != null
                    && getArguments().getBoolean("OPEN_PLAYBACK_FROM_WEB", false)) {
                mPlayerBar.updateStreamToastState(false);
            }
        }
    }

    @Override
    public void onLiveModeChanged(LIVE_SUB_MODE previousMode, LIVE_SUB_MODE newMode) {
        // The mode is stored first, so the preview controller's handler and any getter it calls
        // already see the new sub-mode.
        mLiveMode = newMode;
        mPreviewController.onLiveModeChanged(previousMode, newMode);
    }

    /**
     * Restarts the player when the fragment becomes visible. The steps run in this order: refresh
     * the views, check login, schedule the red-dot check, attach observers, reload the channels,
     * show the first-visit tip, refresh alarms, close unused battery devices, keep the screen on,
     * register the reminders and subscriptions, then apply the orientation.
     */
    @Override
    protected void onFragmentVisible() {
        Log.d(getClass().getName(), "fortest (onFragmentVisible) --- ");
        super.onFragmentVisible();
        mPlayerController.setPlayerVisible(View.VISIBLE);
        mNavigatorBar.updateNavigator();
        mPlayerBar.updateBarState();

        // must be show login account activity if has not login
        if (BuildConfig.FORCE_ACCOUNT_LOGIN && !AccountManager.getInstance().isLogin()) {
            Intent intent = new Intent(getContext(), LoginAccountActivity.class);
            startActivity(intent);
        }

        // Delayed by PAGE_CHANGED_DELAY and re-checked with isVisible, so hiding the fragment
        // quickly skips it. By then the channel reload below has set the current channel.
        UIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isVisible()){
                    boolean shouldShowRedDot = false;

                    // show the red dot when time lapse is supported and the red dot is not clicked yet
                    boolean isTimeLapseRedDotClicked = Utility.getShareFileData(GlobalApplication.getInstance(), TIME_LAPSE_RED_DOT_CLICKED, false);
                    if (!isTimeLapseRedDotClicked){
                        Channel currentChannel = getCurrentChannel();
                        if (currentChannel != null && currentChannel.isSupportTimeLapse()){
                            // for this client, shared or unknown devices don't show the red dot
                            if (AppClient.getIsReolinkCNClient()){
                                Device dev = currentChannel.getDevice();
                                if (dev == null || dev.getDBDeviceInfo() == null || dev.getIsShareDevice()){
                                    shouldShowRedDot = false;
                                } else {
                                    shouldShowRedDot = true;
                                }
                            } else {
                                shouldShowRedDot = true;
                            }
                        }
                    }

                    mNavigatorBar.setSettingsShowRedDot(shouldShowRedDot);
                }
            }
        }, PAGE_CHANGED_DELAY);
        GlobalApplication.getInstance().addNetworkObserver(this);
        // Attaches observers to the current list. reloadControlChannels then removes them and
        // attaches them to the new list, so they end up only on the reloaded channels.
        addChannelObservers();

        mPlayerController.updateAllCells();
        if (Utility.getIsLandscape()) {
            mLandscapeController.updateViews();
        }
        mPlayerBar.showBitrateBar();
        TimeoutMonitor.getInstance().registerListener(mDeviceTimeoutListener);

        // reload channels, adapt to selectedChannelListFragment
        reloadControlChannels();

        // The multi-channel tip is shown only on the first visit with more than one channel. The
        // flag is cleared only when the tip was actually shown, so a first visit with one channel
        // keeps it pending.
        boolean isFirstVisit = Utility.getShareFileData(GlobalApplication.getInstance(),
                "SHARE_FILE_KEY_IS_FIRST_TIME_VISIT_PREVIEW_FRAGMENT", true);
        if (isFirstVisit && 1 < getChannels().size()) {
            mPreviewTipsLayout.setVisibility(View.VISIBLE);
            Utility.setShareFileData(GlobalApplication.getInstance(),
                    "SHARE_FILE_KEY_IS_FIRST_TIME_VISIT_PREVIEW_FRAGMENT", false);
        }else {
            mPreviewTipsLayout.setVisibility(View.GONE);
        }

        // Stores each channel's current stream type as its last one, so later stream changes can
        // be compared against it.
        for (Channel channel : mControlChannels) {
            channel.setLastSteamType(channel.getStreamType());
        }
        refreshAlarmStatus();

        // Battery devices that feed none of the grid's channels are closed, so only the devices on
        // screen stay connected.
        HashSet<Device> deviceSet = GlobalAppManager.getDevicesForChannels(mControlChannels);
        List<Device> notCloseDeviceList = new ArrayList<>(deviceSet);
        GlobalAppManager.getInstance().closeAllBatteryExceptDevices(notCloseDeviceList);

        if (getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        refreshNetWorkTipState();

        // The reminder overlay is attached to the player's content view. A blank tap toggles the
        // landscape panel, and start plays through the current controller.
        CellularDataReminder.getInstance().registerView(mPlayerController.getContentView(), new CellularDataReminder.ReminderListener() {
            @Override
            public void onBlankClicked() {
                mLandscapeController.onCellClick(false);
            }

            @Override
            public void onStartClicked() {
                mCurrentChannelsController.onBtnPlayClicked();
            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onRemind() {

            }
        });

        // These three are removed with unsubscribeAll in onFragmentInVisible, so they are
        // registered only while the player is shown.
        CMDSubscriptionCenter.subscribe(BC_CMD_E.BATTERY_LOW_POWER_STATE_CHANGE, mLowBatteryDelegate);
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_REPORT_3G_4G_INFO, mMobileInfoListener);
        CMDSubscriptionCenter.subscribe(BC_CMD_E.GET_HAS_NEW_CLOUD_FW, mE1Up);

        onOrientationChanged();
    }

    /**
     * Undoes onFragmentVisible: hides the player, closes all live channels, stops playback, lets
     * the screen sleep, and removes the observers, reminder and subscriptions added there.
     */
    @Override
    public void onFragmentInVisible() {
        super.onFragmentInVisible();

        mPlayerController.setPlayerVisible(View.INVISIBLE);
        mPreviewController.closeAllChannels();
        mPlaybackController.stopPlayback();

        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        refreshAlarmStatus();

        mPlayerBar.hideBitrateBar();
        GlobalApplication.getInstance().removeNetworkObserver(this);
        deleteChannelObservers();

        CellularDataReminder.getInstance().unregisterView(mPlayerController.getContentView());
        CMDSubscriptionCenter.unsubscribeAll(BC_CMD_E.BATTERY_LOW_POWER_STATE_CHANGE, mLowBatteryDelegate);
        CMDSubscriptionCenter.unsubscribeAll(BC_CMD_E.E_BC_CMD_REPORT_3G_4G_INFO, mMobileInfoListener);
        CMDSubscriptionCenter.unsubscribeAll(BC_CMD_E.GET_HAS_NEW_CLOUD_FW, mE1Up);
        TimeoutMonitor.getInstance().unRegisterListener(mDeviceTimeoutListener);
    }

    /**
     * Redraws the alarm badge of every cell. When hidden or in playback, the data source reports
     * no alarm, which clears the badges.
     */
    private void refreshAlarmStatus() {
        if (null == mControlChannels) {
            return;
        }
        for (int i = 0; i < mControlChannels.size(); i++) {
            mPlayerController.updateCellAlarmStatus(i);
        }
    }

    /**
     * Called from onConfigurationChanged and at the end of onFragmentVisible. getActivity() and
     * mPlayerBar are used without checks near the end, so it must run while attached and after
     * findViews.
     */
    private void onOrientationChanged() {
        boolean isLandscape = Utility.getIsLandscape();
        if (isLandscape) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (null != mPlayerController) {
            mPlayerController.onOrientationChanged();
        }
        if (null != mNavigatorBar) {
            mNavigatorBar.setVisible(!isLandscape);
        }
        if (null != mLandscapeController) {
            mLandscapeController.onOrientationChanged();
        }
        if (null != mPlayerBar) {
            mPlayerBar.onOrientationChanged(isLandscape);
        }
        // The more-button popup hangs from the navigator, which is hidden in landscape, so it is
        // closed on every rotation.
        if (null != mMoreButtonPopupWindow) {
            mMoreButtonPopupWindow.dismiss();
        }
        refreshNetWorkTipState();
        mPlayerBar.setTopPanelVisible(!isLandscape);

        if (mCurrentChannelsController == mPlaybackController) {
            mPlaybackController.onOrientationChanged();
        }
    }

    /**
     * Unwinds the console to live before pushing the channel picker. Its result is picked up by
     * reloadControlChannels the next time the player becomes visible.
     */
    public void gotoChannelSelectFragment() {
        if (null == getFragmentManager()) {
            return;
        }
        gotoLive();
        goToSubFragment(new SelectChannelFragment());
    }

    /**
     * Needs a selected channel and a file being shown in playback. The channel is stored in
     * mNeedSelectChannel so the next reloadControlChannels selects it again.
     */
    private void gotoDownload() {
        Channel channel = getCurrentChannel();
        if (null == channel) {
            Utility.showErrorTag();
            return;
        }
        RemoteFileInfo currentFile = getPlaybackController().getCurrentShowingFile();
        if (null == currentFile) {
            BCToast.showToast(getContext(), R.string.playback_download_no_selected_file_tip);
            return;
        }

        mNeedSelectChannel = channel;

        goToSubFragment(new ConsoleDownloadFragment(
                getCurrentChannel(), getPlaybackController().getCurrentTime(), currentFile));
    }

    /**
     * Rebuilds the grid from the global selection, or in base-station mode from the channels of
     * mNeedSelectChannel's device. It moves observers to the new list, selects mNeedSelectChannel
     * or the saved channel, and reports each selection change it causes.
     */
    private void reloadControlChannels() {
        // The previous selection is read before the list changes, because selection is held by
        // index and the same index may point to a different channel afterwards.
        Channel previousChannel = getCurrentChannel();

        List<Channel> newChannels;
        if (mIsWorkingForBase) {
            // Base-station mode needs the channel passed through setNeedPreviewChannel; without it
            // the reload stops with an error tag and the grid is left unchanged.
            if (null == mNeedSelectChannel) {
                Utility.showErrorTag();
                return;
            }
            Device newDevice = mNeedSelectChannel.getDevice();
            newChannels = newDevice.getChannelListUnsorted();
        } else {
            newChannels = GlobalAppManager.getInstance().getPreviewSelChannels();
        }

        if ((null == newChannels)) {
            Utility.showErrorTag();
            return;
        }

        // A different count triggers a full reload of the player views in onChannelsCountChanged.
        // An equal count only tells the controller that the visible channels may differ.
        boolean countsChanged = mControlChannels.size() != newChannels.size();

        // Observers are removed from the old list before it is replaced and added to the new one
        // afterwards, so every channel has exactly one registration.
        deleteChannelObservers();
        mControlChannels = new ArrayList<>(newChannels);
        addChannelObservers();

        // A pending mNeedSelectChannel wins over the selection saved by saveSelectedChannel.
        Channel needSelectChannel = null != mNeedSelectChannel ? mNeedSelectChannel : getSavedSelectedChannel();
        if (null != needSelectChannel) {
            int needSelectIndex = mControlChannels.indexOf(needSelectChannel);
            mPlayerController.selectCellAtIndex(needSelectIndex);
        }

        // reset screen if need select channel is ipc
        if (null != mNeedSelectChannel) {
            // A requested IPC channel is shown in single-cell mode. The request is then cleared,
            // so the next reload falls back to the saved selection.
            Device device = mNeedSelectChannel.getDevice();
            if (null != device && device.getIsIPCDevice()) {
                setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
            }
            mNeedSelectChannel = null;
        }

        // The selection is compared twice: once after the reselection, and again after
        // onChannelsCountChanged, which can change the layout and move the selected index. Each
        // change is reported with its own from/to pair.
        Channel tempCurrentChannel = getCurrentChannel();
        if (null != tempCurrentChannel && !tempCurrentChannel.equals(previousChannel)) {
            onSelectedChannelChanged(previousChannel, tempCurrentChannel);
            Log.d(TAG, "reloadControlChannels: onSelectedChannelChanged 1");
        }

        if (countsChanged) {
            onChannelsCountChanged(mControlChannels.size());
        } else {
            onVisibleChannelsChanged();
        }

        Channel newSelectedChannel = getCurrentChannel();
        // If no cell was selected after the reselection, the change is reported from the channel
        // selected before the reload to whatever is selected now.
        if (null == tempCurrentChannel) {
            if (null != previousChannel) {
                onSelectedChannelChanged(previousChannel, newSelectedChannel);
                Log.d(TAG, "reloadControlChannels: onSelectedChannelChanged 2");
            }
        } else if (!newSelectedChannel.equals(tempCurrentChannel)) {
            onSelectedChannelChanged(tempCurrentChannel, newSelectedChannel);
            Log.d(TAG, "reloadControlChannels: onSelectedChannelChanged 1");
        }
    }

    /**
     * The device observer is added once per distinct device, because several channels of one NVR
     * share a device and would otherwise get duplicate callbacks.
     */
    private void addChannelObservers() {
        HashSet<Device> deviceSet = GlobalAppManager.getDevicesForChannels(mControlChannels);
        for (Channel channel : mControlChannels) {
            channel.addObserver(mPreviewObserver);
            channel.addObserver(mPlaybackObserver);
            channel.addObserver(mChannelTalkStateObserver);
        }
        for (Device device : deviceSet) {
            device.addObserver(mDeviceObserver);
        }
    }

    /**
     * Must run on the same list that addChannelObservers used, before mControlChannels is
     * replaced, or the old channels keep their observers.
     */
    private void deleteChannelObservers() {
        HashSet<Device> deviceSet = GlobalAppManager.getDevicesForChannels(mControlChannels);
        for (Channel channel : mControlChannels) {
            channel.deleteObserver(mPreviewObserver);
            channel.deleteObserver(mPlaybackObserver);
            channel.deleteObserver(mChannelTalkStateObserver);
        }
        for (Device device : deviceSet) {
            device.deleteObserver(mDeviceObserver);
        }
    }

    /**
     * Rebuilds the cells and shrinks the layout to fit the new count. For example, 3 channels in
     * NINE become FOUR, and 7 channels in SIXTEEN become NINE. It calls the player directly, so
     * nothing is saved and the controller's will/did callbacks are not fired.
     */
    private void onChannelsCountChanged(int channelsCount) {
        mPlayerController.reloadPlayerViews();

        // judge if current screen mode need change
        PLAYER_DEF.SCREEN_MODE currentMode = getScreenMode();
        if (channelsCount <= 1) {
            if (PLAYER_DEF.SCREEN_MODE.ONE != currentMode) {
                mPlayerController.setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
            }
        } else if (channelsCount <= 4) {
            if (PLAYER_DEF.SCREEN_MODE.NINE == currentMode || PLAYER_DEF.SCREEN_MODE.SIXTEEN == currentMode) {
                mPlayerController.setScreenMode(PLAYER_DEF.SCREEN_MODE.FOUR);
            }
        } else if (channelsCount <= 9) {
            if (PLAYER_DEF.SCREEN_MODE.SIXTEEN == currentMode) {
                mPlayerController.setScreenMode(PLAYER_DEF.SCREEN_MODE.NINE);
            }

        }
        mLandscapeController.onChannelCountChanged(channelsCount);
    }

    private void onVisibleChannelsChanged() {
        Log.d(TAG, "(onVisibleChannelsChanged) --- ");
        mCurrentChannelsController.onVisibleChannelsChanged();
    }

    /**
     * Keeps the selection on the page now shown. For example, with 4 per page, selected index 2
     * and new page 1, cells 4 to 7 are visible and 4 becomes selected. Changes are reported only
     * when the selected channel exists and differs from before.
     */
    private void onVisiblePlayerCellsChanged(int pageIndex) {
        int countPerPage = getCellsCountPerPage();
        int currentSelectedIndex = mPlayerController.getSelectedCellIndex();

        Channel beforeChannel = getChannelAtIndex(currentSelectedIndex);
        int firstIndexOfCurrentPage = pageIndex * countPerPage;
        int lastIndexOfCurrentPage = (pageIndex + 1) * countPerPage - 1;

        if (currentSelectedIndex < firstIndexOfCurrentPage ||
                currentSelectedIndex > lastIndexOfCurrentPage) {
            mPlayerController.selectCellAtIndex(firstIndexOfCurrentPage);
            currentSelectedIndex = firstIndexOfCurrentPage;
        }

        Channel afterChannel = getChannelAtIndex(currentSelectedIndex);
        if (null == afterChannel) {
            return;
        }
        if (afterChannel.equals(beforeChannel)) {
            return;
        }

        onVisibleChannelsChanged();
        onSelectedChannelChanged(beforeChannel, afterChannel);

    }

    /**
     * Saves the choice, informs the controller, reloads the live menus and re-applies sound before
     * refreshing the bar, navigator and landscape views. The stream toast state is reset except on
     * a first selection from null. Landscape playback also clears the old cell's HDD overlay and
     * rebuilds the file list, then the SD tips are checked for the new channel.
     */
    private void onSelectedChannelChanged(Channel from, Channel to) {
        Log.d(TAG, "(onSelectedChannelChanged) --- ");
        saveSelectedChannel(to);
        mCurrentChannelsController.onSelectedChannelChanged(from, to);
        if (mCurrentChannelsController == mPreviewController) {
            mConsolePreviewFragment.reloadMenus();
        }
        // isSoundOn includes the new channel's encode-audio setting in live mode. If the player is
        // playing but the new channel does not encode audio, this stops the audio.
        setIsSoundOn(isSoundOn());
        mPlayerBar.updateBarState();
        if (from != null) {
            mPlayerBar.updateStreamToastState(false);
        }
        mNavigatorBar.updateNavigator();
        if (Utility.getIsLandscape()) {
            mLandscapeController.updateCameraName();
            mLandscapeController.updateViews();
        }
        if (getIsWorkingForPlayback() && Utility.getIsLandscape()) {
            mPlayerController.updateHddErrorStatus(mControlChannels.indexOf(from), false, false, "");
            mLandscapeController.initFileTableLayoutManager();
        }
        checkSdCardAndShowTips();
    }

    /**
     * Saves the selection as device id plus channel id, so it can be found again after a restart,
     * when the Channel objects are new.
     */
    private void saveSelectedChannel(Channel channel) {
        if (channel == null) {
            return;
        }
        Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_SELECTED_DEVICE", channel.getDeviceId());
        Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_SELECTED_CHANNEL", channel.getChannelId());
    }

    /**
     * -1 is the default when nothing has been saved. Otherwise the channel is looked up again in
     * GlobalAppManager, which may return null when it no longer exists.
     */
    private Channel getSavedSelectedChannel() {
        Object pastDeviceId = Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_SELECTED_DEVICE", -1);
        Object pastChannelId = Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_SELECTED_CHANNEL", -1);
        if (pastDeviceId == null || pastChannelId == null || -1 == (int) pastDeviceId || -1 == (int) pastChannelId) {
            return null;
        }

        return GlobalAppManager.getInstance().getChannelByDeviceIdAndChannelId(
                (Integer) pastDeviceId, (Integer) pastChannelId);
    }

    /**
     * Replaces any pending handler with one for the newest page, run PAGE_CHANGED_DELAY later. For
     * example, swiping 0→1→2 within 500 ms handles only page 2.
     */
    private void onSelectedPageChanged(int from, int to) {
        if (null != mPageChangeRunnable) {
            mUIHandler.removeCallbacks(mPageChangeRunnable);
        }
        mPageChangeRunnable = () -> onVisiblePlayerCellsChanged(to);
        mUIHandler.postDelayed(mPageChangeRunnable, PAGE_CHANGED_DELAY);
    }

    /**
     * Each of these four shortcuts skips the call when the layout is already the target.
     * setScreenMode can still refuse the target for too few channels or when the controller does
     * not accept layout changes.
     */
    private void oneScreenModeAction() {
        PLAYER_DEF.SCREEN_MODE currentMode = getScreenMode();
        if (PLAYER_DEF.SCREEN_MODE.ONE == currentMode) {
            return;
        }
        setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
    }

    private void fourScreenModeAction() {
        PLAYER_DEF.SCREEN_MODE currentMode = getScreenMode();
        if (PLAYER_DEF.SCREEN_MODE.FOUR == currentMode) {
            return;
        }
        setScreenMode(PLAYER_DEF.SCREEN_MODE.FOUR);
    }

    private void nineScreenModeAction() {
        PLAYER_DEF.SCREEN_MODE currentMode = getScreenMode();
        if (PLAYER_DEF.SCREEN_MODE.NINE == currentMode) {
            return;
        }
        setScreenMode(PLAYER_DEF.SCREEN_MODE.NINE);
    }

    private void sixteenScreenModeAction() {
        PLAYER_DEF.SCREEN_MODE currentMode = getScreenMode();
        if (PLAYER_DEF.SCREEN_MODE.SIXTEEN == currentMode) {
            return;
        }
        setScreenMode(PLAYER_DEF.SCREEN_MODE.SIXTEEN);
    }

    /**
     * Posted to the UI handler, so the tip, the controller's reaction and the redraw of all cells
     * happen together there.
     */
    @Override
    public void onNetworkChanged(BC_NET_TYPE netType) {
        mUIHandler.post(() -> {
            refreshNetWorkTipState();
            mCurrentChannelsController.onNetworkChanged(netType);
            mPlayerController.updateAllCells();
        });

    }

    /**
     * The offline tip shows only in portrait when there is no network type. Landscape hides it so
     * it does not cover the full-screen video.
     */
    private void refreshNetWorkTipState() {
        BC_NET_TYPE netType = GlobalApplication.getInstance().getNetworkType();
        boolean isConnected = BC_NET_TYPE.BCSDK_NET_TYPE_NONE != netType;

        if (isConnected || Utility.getIsLandscape()) {
            mNetworkErrorTip.setVisibility(View.GONE);
        } else {
            mNetworkErrorTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles sound for the selected channel and marks the change as the user's, so talk will not
     * undo it. The event name depends on live or playback mode and on whether the tap came from
     * the bar or the landscape panel.
     */
    private void btnSoundAction(boolean isPlayerBarAction) {
        Channel channel = getCurrentChannel();
        if (null == channel) {
            Utility.showErrorTag();
            return;
        }
        Device device = channel.getDevice();
        if (null == device) {
            Utility.showErrorTag();
            return;
        }
        mIsControlSoundByUser = true;
        boolean isSoundOnAfter = !isSoundOn();
        if (mCurrentChannelsController == mPreviewController) {
            reportEvent(isPlayerBarAction
                    ? (isSoundOnAfter ? "liveSoundOn" : "liveSoundOff")
                    : (isSoundOnAfter ? "liveFullremoteSoundOn" : "liveFullremoteSoundOff"));
        } else {
            reportEvent(isPlayerBarAction
                    ? (isSoundOnAfter ? "playbackSoundOn" : "playbackSoundOff")
                    : (isSoundOnAfter ? "playbackFullSoundOn" : "playbackFullSoundOff"));
        }
        if (mPreviewController == mCurrentChannelsController) {
            // Turning sound on for a live channel that does not encode audio shows a snackbar.
            // Only admins of devices that are not shared get the enable action, which opens remote
            // config. setIsSoundOn then refuses to start audio for that channel.
            if (isSoundOnAfter && !channel.getDBChannelInfo().getIsEncodeAudio()) {
                boolean showEnableButton =
                        device.getHasAdminPermission()
                                && !device.getIsShareDevice();
                String msg = Utility.getResString(showEnableButton ? R.string.live_page_record_audio_off_tip : R.string.live_page_record_audio_off_tip_for_user);
                Snackbar.make(getView(), msg,
                        Snackbar.LENGTH_LONG)
                        .setAction(showEnableButton ? Utility.getResString(R.string.common_enable)
                                        : "",
                                (view) -> {
                                    goRemoteConfigForDevice(getCurrentChannel().getDevice());
                                })
                        .setActionTextColor(Utility.getResColor(R.color.common_blue_text))
                        .show();
            }
        }
        setIsSoundOn(isSoundOnAfter);
    }

    /**
     * Starts or stops the shared BCAudioPlayer, then updates both sound buttons and the
     * controller. In live mode a channel must exist with a device.
     */
    private void setIsSoundOn(boolean isSoundOn) {
        if (mPreviewController == mCurrentChannelsController) {
            Channel channel = getCurrentChannel();
            if (null == channel) {
                Utility.showErrorTag();
                return;
            }
            Device device = channel.getDevice();
            if (null == device) {
                Utility.showErrorTag();
                return;
            }
            if (!device.getIsBaseStationDevice()) {
                Boolean isEncodeAudio = channel.getDBChannelInfo().getIsEncodeAudio();
                // This mismatch happens only when turning on while the channel does not encode
                // audio: true against (true && false). That case is refused with an error tag,
                // except on base-station devices. Turning off always passes the check.
                if (isSoundOn != (isSoundOn && isEncodeAudio)) {
                    Utility.showErrorTag(TAG);
                    return;
                }
            }
        }

        if (isSoundOn) {
            BCAudioPlayer.getPlayer().startPlay();
        } else {
            BCAudioPlayer.getPlayer().stopPlay();
        }

        mPlayerBar.updateSoundButtonState();
        mLandscapeController.updateSoundButtonState();

        mCurrentChannelsController.onSoundStateChanged(isSoundOn);
    }

    /**
     * The next reloadControlChannels selects this channel and, if it belongs to an IPC, shows it
     * in single-cell mode.
     */
    public void setNeedPreviewChannel(Channel channel) {
        mNeedSelectChannel = channel;
    }

    /**
     * Clears any pushed sub-fragments, returns the console to live, closes all previews, then
     * reloads the grid, which selects the channel set by setNeedPreviewChannel.
     */
    public void goSeeAlarmLive() {
        backToBottomFragment();
        gotoLive();
        mPreviewController.closeAllChannels();

        reloadControlChannels();

        refreshAlarmStatus();
    }

    /**
     * The console fragment is told whether the reload changed the selected channel; the check
     * compares references. It can then decide whether playback must reload for the new channel.
     */
    public void goSeeAlarmPlayback() {
        mPreviewController.closeAllChannels();
        Channel beforeChannel = getCurrentChannel();

        reloadControlChannels();

        refreshAlarmStatus();

        Channel currentChannel = getCurrentChannel();
        mConsolePreviewFragment.goSeeAlarmPlayback(beforeChannel != currentChannel);
    }

    /**
     * Also stores the channel in mNeedSelectChannel, so the next reloadControlChannels keeps this
     * selection instead of the saved one.
     */
    public void setCurrentItemWithIndex(int index) {
        Channel beforeChannel = getCurrentChannel();
        mNeedSelectChannel = getChannelAtIndex(index);
        mPlayerController.selectCellAtIndex(index);
        Channel currentChannel = getCurrentChannel();
        if (null != currentChannel && !currentChannel.equals(beforeChannel)) {
            onSelectedChannelChanged(beforeChannel, currentChannel);
        }
    }

    /**
     * -1 when there is no pending channel or it is not in the grid.
     */
    public int getFirstSelectedChannelIndex(){
        Log.d(TAG, "getFirstSelectedChannelIndex:  " + mControlChannels.indexOf(mNeedSelectChannel));
        return mControlChannels.indexOf(mNeedSelectChannel);
    }

    /**
     * The same delegate is passed to the console fragment, so both the more-menu immersive entry
     * and the console can open the preview list.
     */
    public void setScrollDelegate(ConsolePreviewFragment.GoToPreviewListFragmentDelegate delegate) {
        mGoToPreviewListFragmentDelegate = delegate;
        mConsolePreviewFragment.setScrollDelegate(mGoToPreviewListFragmentDelegate);
    }

    private void onLandscapeBackClick() {
        if (!Utility.getIsLandscape()) {
            return;
        }
        try {
            mPlayerBar.setTopPanelVisible(true);

            // turn to portrait first
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);

            // after 5s, let the activity rotate by the user's setting again
            mUIHandler.postDelayed(() -> {
                // The delayed restore is skipped if the activity is gone or the fragment is
                // hidden, which leaves the orientation locked to portrait.
                if (getActivity() == null) {
                    Utility.showErrorTag();
                    return;
                }
                if (isHidden()) {
                    return;
                }
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a successful HDD config reply, only a reply about the selected channel's own device
     * object (compared by reference) re-checks the SD tips and notifies the controller.
     */
    private final ICallbackDelegate mHddCallbackDelegate = new ICallbackDelegate() {
        @Override
        public void resultCallback(Object o, BC_RSP_CODE code, Bundle info) {
            if (BC_RSP_CODE.E_BC_RSP_OK != code) {
                return;
            }
            Channel channel = getCurrentChannel();
            if (channel == null) {
                Utility.showErrorTag();
                return;
            }
            Device device = channel.getDevice();
            if (device == null) {
                Utility.showErrorTag();
                return;
            }
            if (device != o) {
                return;
            }
            checkSdCardAndShowTips();
            mCurrentChannelsController.onDeviceAbilityChanged(device);
        }
    };

    /**
     * Picks the storage tip for the selected device from getPlaybackHddState(). State 1 loads the
     * slot image and then shows the no-HDD tips; state 2 shows the not-formatted tips; anything
     * else hides the tips and clears the overlay. Devices that never had abilities are skipped.
     */
    private void checkSdCardAndShowTips() {
        Channel channel = getCurrentChannel();
        if(channel == null){
            return;
        }
        Device device = channel.getDevice();
        if(device == null){
            return;
        }
        if(!device.getIsEverHaveAbility()){
            return;
        }
        if (getContext() == null) {
            Utility.showErrorTag();
            return;
        }
        // When AppClient's client check passes, shared devices without cloud-replay privilege get
        // no storage tips at all.
        if(AppClient.getIsReolinkCNClient() && device.getIsShareDevice() && !device.getIsSupportCloudReplayPrivilege()){
            mConsolePreviewFragment.hideHddErrorTipsLayout();
            mPlayerController.updateHddErrorStatus(mControlChannels.indexOf(channel), false, false, "");
            return;
        }
        boolean isPlaybackHddError = 1 == device.getPlaybackHddState();
        if (isPlaybackHddError) {
            boolean isSupportSdCard = device.getIsSupportSDCard();
            // The downloader is given an 8000 ms connect timeout and a 5000 ms read timeout for
            // the slot image.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext()).imageDownloader(new BaseImageDownloader(getContext(), 8000, 5000)).build();
            ImageLoader.getInstance().init(config);
            ImageLoader.getInstance().loadImage(GetSdCardSlotImageUrl.getImageUrl(device), GetSdCardSlotImageUrl.getImageOption(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // The load finishes later, so its result is used only if the same channel is
                    // still selected. A failed load still shows the tips, just without the
                    // picture.
                    if (channel.equals(getCurrentChannel())) {
                        mConsolePreviewFragment.showNoHddTipsLayout(null, false, isSupportSdCard, isBindCloud());
                        if (getIsWorkingForPlayback() && Utility.getIsLandscape()) {
                            mPlayerController.updateHddErrorStatus(mControlChannels.indexOf(channel), true, false, "");
                        }
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (channel.equals(getCurrentChannel())) {
                        mConsolePreviewFragment.showNoHddTipsLayout(loadedImage, true, isSupportSdCard, isBindCloud());
                        if (getIsWorkingForPlayback() && Utility.getIsLandscape()) {
                            String tip;
                            // In landscape playback the overlay text says "no SD card" for devices
                            // with SD support and "no HDD" for the others.
                            if (isSupportSdCard) {
                                tip = Utility.getResString(R.string.live_no_sd_card_tip);
                            } else {
                                tip = Utility.getResString(R.string.remote_playback_setting_menu_no_hdd_tip);
                            }
                            mPlayerController.updateHddErrorStatus(mControlChannels.indexOf(channel), true, true, tip);
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else if(2 == device.getPlaybackHddState()){
            mConsolePreviewFragment.showHddNotFormatTipsLayout();
        }else {
            mConsolePreviewFragment.hideHddErrorTipsLayout();
            mPlayerController.updateHddErrorStatus(mControlChannels.indexOf(channel), false, false, "");
        }
    }

    /**
     * True when the selected device's UID is in the account's cloud-plan device list. False when
     * there is no channel, no device or no plan.
     */
    private boolean isBindCloud() {
        Channel channel = getCurrentChannel();
        if (channel == null) {
            return false;
        }
        Device device = channel.getDevice();
        if (device == null) {
            return false;
        }
        UserStoragePlanRequest.Bean obj = AccountManager.getInstance().getCloudStorageBean();
        if (obj != null) {
            List<String> devices = obj.getDevices();
            if (devices != null && devices.size() > 0) {
                for (int i = 0; i < devices.size(); i++) {
                    String deviceUID = devices.get(i);
                    if (deviceUID.equals(device.getDeviceUid())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private final TimeoutMonitor.TimeoutListener mDeviceTimeoutListener = new DeviceTimeoutListener();

    /**
     * RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, and power-of-two sampling decodes
     * large images at reduced size. Images are cached both in memory and on disk.
     */
    public DisplayImageOptions getImageOption() {
        return (new DisplayImageOptions.Builder())
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Returns the console to live, sets up the device's remote managers and records the device and
     * channel being edited, then opens RemoteActivity 150 ms later, only while visible. The edited
     * channel is the selected one.
     */
    private void goRemoteConfigForDevice(final Device device) {
        if (null == device) {
            Utility.showErrorTag();
            return;
        }
        final Channel channel = getCurrentChannel();
        if (null == channel) {
            return;
        }

        runOnUiThread(BCPlayerFragment.this::gotoLive);

        device.initRemoteManagerOfDeviceAndChannels();
        GlobalAppManager.getInstance().setEditDevice(device);
        GlobalAppManager.getInstance().setEditChannel(channel);
        if (isVisible()) {
            reportEvent("listRemoteConfig");
            mUIHandler.postDelayed(() -> startActivity(new Intent(getActivity(), RemoteActivity.class)), 150);
        }
    }

    /**
     * Subscribed to new-cloud-firmware reports while the fragment is visible.
     */
    private final ICallbackDelegate mE1Up = new E1UpgradeCallback();
    /**
     * Set from the base-station launch argument in initController. In this mode gotoLive does
     * nothing and the grid comes from mNeedSelectChannel's device.
     */
    private boolean mIsWorkingForBase = false;

    /**
     * Opens the colour-mode dialog preset to the channel's current mode. When it closes with a
     * different value, the event for that value is reported and the new mode is sent. Closing
     * without a change sends nothing.
     */
    private void dayNightClick(){
        if(getCurrentChannel() == null){
            return;
        }
        mMoreButtonPopupWindow.dismiss();

        reportEventFb("liveColorMode");
        DayNightDialog dialog = new DayNightDialog(getContext());
        final int oldMode = getCurrentChannel().getDayNightMode();
        dialog.setMode(oldMode);
        dialog.setOnDismissListener(dialogInterface -> {
            int currentMode = dialog.getMode();
            if(oldMode != currentMode){
                switch (currentMode){
                    case 0:{
                        reportEventFb("liveColorModeAuto");
                        break;
                    }
                    case 1:{
                        reportEventFb("liveColorModeColor");
                        break;
                    }
                    case 2:{
                        reportEventFb("liveColorModeBlack");
                        break;
                    }
                }
                setDayNightMode(currentMode);
            }
        });
        dialog.show();
    }

    /**
     * mE1DialogShowing stops a second prompt while one is open. Cancel stores an ignore flag,
     * which makes E1UpgradeCallback stop prompting from then on.
     */
    protected void doUpgrade(Device device) {
        if (mE1DialogShowing) {
            return;
        }

        if (isDetached() || getContext() ==  null) {
            return;
        }

        new BCDialogBuilder(getContext())
                .setMessage(String.format(Utility.getResString(R.string.update_device_dialog_message), device.getDeviceName()))
                .setPositiveButton(R.string.common_dialog_ok_button, (dialog, which) -> {
                    goToUpgradeDevice(device);
                    mE1DialogShowing = false;
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.common_dialog_cancel_button, (dialog, which) -> {
                    mE1DialogShowing = false;
                    dialog.dismiss();
                    Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_IS_UPGRADE_E1_IGNORED", true);
                }).setCancelable(false).show();

        // Set after show. The dialog cannot be cancelled, so only its two buttons clear the flag.
        mE1DialogShowing = true;
    }

    private boolean mE1DialogShowing;

    /**
     * Makes the device's first unsorted channel the edit channel, then reads the global current
     * channel back. A low-power channel gets a dialog instead of the upgrade screen.
     */
    private void goToUpgradeDevice(Device device) {
        GlobalAppManager.getInstance().setEditDevice(device);
        Channel editChannel = device.getChannelAtIndexUnsorted(0);
        GlobalAppManager.getInstance().setEditChannel(editChannel);
        editChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        if (editChannel != null && editChannel.mIsLowPower) {
            new BCDialogBuilder(getContext()).setTitle(R.string.common_view_upgrade_button)
                    .setMessage(R.string.update_config_page_low_battery_upgrade_dialog_message)
                    .setPositiveButton(R.string.common_dialog_ok_button, null)
                    .create().show();
            return;
        }
        getContext().startActivity(new Intent(getContext(), CloudUpdateDeviceActivity.class));
    }

    /**
     * Prompts for an upgrade only when all of these hold: the report is OK, the device has a cloud
     * firmware URL, a cloud plan exists and the prompt was never ignored, the plan has not
     * expired, and the plan and the bound-device list both contain the device.
     */
    private class E1UpgradeCallback implements ICallbackDelegate {
        @Override
        public void resultCallback(Object o, BC_RSP_CODE code, Bundle info) {
            if (BC_RSP_CODE.E_BC_RSP_OK != code) {
                return;
            }
            Device device = (Device) o;
            if (TextUtils.isEmpty(device.getSupportCloudNewFirmwareUrl())) {
                return;
            }
            UserStoragePlanRequest.Bean obj = AccountManager.getInstance().getCloudStorageBean();
            if (obj == null) {
                return;
            }

            if ((boolean) Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_UPGRADE_E1_IGNORED", false)) {
                return;
            }
            // The plan counts as expired once its expiry time is at or before now. For example, an
            // expiry 1 ms in the past gives −1, which is ≤ 0, so there is no prompt.
            boolean isCloudExpired = (obj.getExpiredAtWithLong() - Calendar.getInstance().getTimeInMillis()) <= 0;
            if (isCloudExpired) {
                return;
            }
            if (!obj.getDevices().contains(device.getDeviceUid())) {
                return;
            }

            boolean isBindCloud = false;
            List<String> cloudBoundDeviceList = BindDeviceListManager.getCloudBoundDeviceList();
            if (cloudBoundDeviceList != null) {
                if (cloudBoundDeviceList.contains(device.getDeviceUid())) {
                    isBindCloud = true;
                }
            }

            if (!isBindCloud) {
                return;
            }
            doUpgrade(device);
        }
    }

    @Override
    public BCFragment getFragment() {
        return this;
    }

    @Override
    public String getModuleName() {
        return "player";
    }

    /**
     * Derives the console mode from the child back stack. A mode is entered only when the stack
     * goes from empty (mLastName null) to a named console entry. Deeper pushes and pops only
     * update mLastName with the top name. When the stack empties, the mode of the last top entry
     * is undone.
     */
    private class ConsoleStateChangeListener implements FragmentManager.OnBackStackChangedListener {
        private String mLastName;

        @Override
        public void onBackStackChanged() {
            FragmentManager fragmentManager = getChildFragmentManager();
            int count = fragmentManager.getBackStackEntryCount();
            String name = null;

            if (count == 0) {
                if (ConsolePlaybackFragment.class.getName().equals(mLastName)) {
                    onConsoleModeChanged(SUB_CONSOLE_MODE.PLAYBACK, SUB_CONSOLE_MODE.LIVE);
                } else if (ConsolePTZFragment.class.getName().equals(mLastName)) {
                    onLiveModeChanged(LIVE_SUB_MODE.PTZ, LIVE_SUB_MODE.MAIN);
                } else if (ConsoleClipFragment.class.getName().equals(mLastName)) {
                    onLiveModeChanged(LIVE_SUB_MODE.CLIP, LIVE_SUB_MODE.MAIN);
                } else if (ConsoleTalkFragment.class.getName().equals(mLastName)) {
                    onLiveModeChanged(LIVE_SUB_MODE.TALK, LIVE_SUB_MODE.MAIN);
                }
            } else {
                // The top entry is the one at count − 1, and its name is the console fragment's
                // class name used when it was pushed.
                FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(count - 1);
                name = backStackEntry.getName();
                if (name != null && null == mLastName) {
                    if (name.equals(ConsolePlaybackFragment.class.getName())) {
                        reportEvent("livePlayback");
                        onConsoleModeChanged(SUB_CONSOLE_MODE.LIVE, SUB_CONSOLE_MODE.PLAYBACK);
                    } else if (name.equals(ConsoleClipFragment.class.getName())) {
                        reportEvent("liveClip");
                        onLiveModeChanged(LIVE_SUB_MODE.MAIN, LIVE_SUB_MODE.CLIP);
                    } else if (name.equals(ConsolePTZFragment.class.getName())) {
                        reportEvent("livePtz");
                        onLiveModeChanged(LIVE_SUB_MODE.MAIN, LIVE_SUB_MODE.PTZ);
                    } else if (name.equals(ConsoleTalkFragment.class.getName())) {
                        reportEvent("liveTalk");
                        onLiveModeChanged(LIVE_SUB_MODE.MAIN, LIVE_SUB_MODE.TALK);
                    }
                }
            }

            mLastName = name;
        }
    }

    private class PlayerControllerDelegate implements IBCPlayerDelegate {

        /**
         * A tap on an empty cell only toggles the landscape panel. A tap on another channel
         * selects it, reports the change and shows the panel; a tap on the selected cell toggles
         * the panel.
         */
        @Override
        public void playerCellDidSingleClick(int cellIndex) {
            Channel channel = getChannelAtIndex(cellIndex);
            if (null == channel) {
                mLandscapeController.onCellClick(false);
                return;
            }
            int beforeIndex = mPlayerController.getSelectedCellIndex();
            mPlayerController.selectCellAtIndex(cellIndex);
            if (beforeIndex != cellIndex) {
                Channel beforeChannel = getChannelAtIndex(beforeIndex);
                Channel currentChannel = getChannelAtIndex(cellIndex);
                onSelectedChannelChanged(beforeChannel, currentChannel);
                mLandscapeController.onCellClick(true);
            } else {
                mLandscapeController.onCellClick(false);
            }
        }

        /**
         * Selects the cell first, then switches between single-cell mode and the layout stored
         * when single-cell mode was entered.
         */
        @Override
        public void playerCellDidDoubleClick(int cellIndex) {
            Channel channel = getChannelAtIndex(cellIndex);
            if (null == channel) {
                return;
            }
            playerCellDidSingleClick(cellIndex);
            if (PLAYER_DEF.SCREEN_MODE.ONE == getScreenMode()) {
                // one cell to multiple cells
                setScreenMode(mScreenModeBeforeFullScreen);
                reportEvent("liveDoubleClickToMultiCell");
            } else {
                // multiple cells to one cell
                setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
                reportEvent("liveDoubleClickToOneCell");
            }
        }

        /**
         * Selects the cell first. A wrong password opens the re-login screen; the password text
         * for battery devices differs from the username-or-password text for others. A logged-in
         * device that still needs setup opens InitDeviceActivity with request code 2. Otherwise
         * the current controller reconnects the cell.
         */
        @Override
        public void reconnectViewClick(int cellIndex) {

            playerCellDidSingleClick(cellIndex);
            Channel channel = getCurrentChannel();
            if (channel != null) {
                Device device = channel.getDevice();
                if (device != null) {
                    if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == device.getDeviceState()) {
                        GlobalAppManager.getInstance().setEditDevice(device);
                        gotoLive();
                        Bundle args = new Bundle();
                        args.putBoolean("ARGUMENT_KEY_ONLY_LOGIN", true);
                        String tip;
                        if (device.isBatteryDevice()) {
                            tip = ReLoginFragment.getPasswordWrongTip();
                        } else {
                            tip = ReLoginFragment.getPasswordUsernameWrongTip();
                        }
                        args.putString("ARGUMENT_KEY_REASON",
                                tip);
                        ReLoginFragment fragment = (ReLoginFragment) ReLoginFragment.instantiate(getContext(),
                                ReLoginFragment.class.getName(), args);
                        goToSubFragment(fragment);
                        return;
                    } else if (device.getIsShowSetupWizard() && BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState()) {
                        Intent intent = new Intent(getActivity(), InitDeviceActivity.class);
                        intent.putExtra("DEVICE_OBJ", device);
                        startActivityForResult(intent, 2);
                        return;
                    }
                }
            }

            if (mCurrentChannelsController == mPreviewController) {
                reportEvent("liveFrameClickPlay");
            } else if (mCurrentChannelsController == mPlaybackController) {
                reportPbEventFb("playbackFrameClickPlay");
            }
            mCurrentChannelsController.onReconnectViewClick(cellIndex);
        }

        /**
         * A new scroll cancels a pending page-change handler, so only the page where the scroll
         * ends is handled.
         */
        @Override
        public void onPageScroll() {
            if (null != mPageChangeRunnable) {
                mUIHandler.removeCallbacks(mPageChangeRunnable);
                mPageChangeRunnable = null;
            }
        }

        @Override
        public void onPageChanged(int fromPage, int toPage) {
            Log.d(TAG, "(onPageChanged) --- from: " + fromPage + " to: " + toPage);
            onSelectedPageChanged(fromPage, toPage);
        }

        /**
         * A downward swipe leaves for the device list, but only in portrait, where the swipe does
         * not conflict with full-screen gestures.
         */
        @Override
        public void onPlayerScrollDown() {
            if (Utility.getIsLandscape()) {
                return;
            }
            reportEvent("liveBackToDeviceListGlide");
            gotoMainActivity();
        }

        /**
         * Digital zoom is offered only with a selected channel in single-cell mode. The current
         * controller gives the final answer.
         */
        @Override
        public boolean acceptElectronicZoomIn() {
            if (null == getCurrentChannel()) {
                return false;
            }
            if (PLAYER_DEF.SCREEN_MODE.ONE != mPlayerController.getScreenMode()) {
                return false;
            }
            return mCurrentChannelsController.acceptElectronicZoomIn();
        }

        /**
         * Zooming in steps to the next larger cell size: FOUR→ONE, NINE→FOUR, SIXTEEN→NINE. ONE
         * stays as it is, and an empty grid does nothing.
         */
        @Override
        public void scrollLayoutZoomIn() {
            if (0 == mControlChannels.size()) {
                return;
            }
            PLAYER_DEF.SCREEN_MODE currentMode = mPlayerController.getScreenMode();
            switch (currentMode) {
                case ONE:
                    break;
                case FOUR:
                    oneScreenModeAction();
                    break;
                case NINE:
                    fourScreenModeAction();
                    break;
                case SIXTEEN:
                    nineScreenModeAction();
                    break;
                default:
                    Log.e(TAG, "(scrollLayoutZoomIn) --- screen mode error");
                    break;
            }
        }

        /**
         * Zooming out steps to more cells: ONE→FOUR→NINE→SIXTEEN, and is skipped with 0 or 1
         * channels. setScreenMode can still refuse a layout larger than the channel count allows.
         */
        @Override
        public void scrollLayoutZoomOut() {
            int count = mControlChannels.size();
            if (0 == count || 1 == count) {
                return;
            }

            PLAYER_DEF.SCREEN_MODE currentMode = mPlayerController.getScreenMode();
            switch (currentMode) {
                case ONE:
                    fourScreenModeAction();
                    break;
                case FOUR:
                    nineScreenModeAction();
                    break;
                case NINE:
                    sixteenScreenModeAction();
                    break;
                case SIXTEEN:
                    break;
                default:
                    Log.e(TAG, "(scrollLayoutZoomOut) --- screen mode error");
                    break;
            }
        }

        /**
         * Any change to the player layout is passed on as a visible-channels change to the current
         * controller.
         */
        @Override
        public void playerLayoutDidChange() {
            onVisibleChannelsChanged();
        }

        @Override
        public void playerCellOnStartElectronicZoomIn() {
            reportEvent("liveDigitalZoom");
        }

        /**
         * Opens the HDD help dialog with the slot image the console fragment last loaded in
         * checkSdCardAndShowTips.
         */
        @Override
        public void onHddHelpButtonClick() {
            Log.d(TAG, "show hdd help dialog:  hdd click");
            Context context = getContext();
            if (null == context) {
                return;
            }
            HddErrorTipsDialog errorTipsDialog = new HddErrorTipsDialog(getContext(), mConsolePreviewFragment.getDeviceHddTipsImageBitmap(), null, true);
            errorTipsDialog.show();
        }
    }

    /**
     * Answers the player view's per-cell queries from mControlChannels. It reads live or playback
     * data depending on the console mode at the moment of each call.
     */
    private class PlayerControllerDataSource extends BCPlayerDataSource {

        @Override
        public int getCellsCount() {
            return mControlChannels.size();
        }

        @Override
        public String getSnapPathAtIndex(int index) {
            Channel channel = getChannelAtIndex(index);
            if (null == channel) {
                return null;
            }

            if (getIsWorkingForLive()) {
                return "file://" + channel.getChannelLiveSnapPath();
            } else {
                String cellBackPath = null;
                try {
                    // show last picture when no picture now
                    if (new File(channel.getChannelPlaybackSnapPath()).exists()) {
                        cellBackPath = "file://" + channel.getChannelPlaybackSnapPath();
                    } else {
                        cellBackPath = "file://" + channel.getChannelLiveSnapPath();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return cellBackPath;
            }
        }

        @Override
        public YUVFrameData getYUVDataAtIndex(int index) {
            Channel channel = getChannelAtIndex(index);
            if (null == channel) {
                return null;
            }
            YUVFrameData data = getIsWorkingForLive() ? channel.getPreviewFrameData() : channel.getPlaybackFrameData();
            return data;
        }

        /**
         * Cell states are checked in order. A missing channel or device gives NONE. A wrong
         * password, then a logged-in device still needing setup, come before the status table.
         * Unlisted statuses become LOGIN_FAILED when the device failed or timed out while opening,
         * and OPEN_FAILED otherwise. Status -1 leaves NONE.
         */
        @Override
        public CELL_STATUS getCellStateAtIndex(int index) {
            CELL_STATUS state = CELL_STATUS.NONE;
            Channel channel = getChannelAtIndex(index);
            Device device = channel != null ? channel.getDevice() : null;
            if (null == channel || null == device) {
                return state;
            }

            BC_DEVICE_STATE_E cameraState = device.getDeviceState();
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == cameraState) {
                return CELL_STATUS.PASSWORD_ERROR;
            }

            if (device.getIsShowSetupWizard() && BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == cameraState) {
                return CELL_STATUS.UNINITIALIZED;
            }

            if (getIsWorkingForLive()) {
                switch (channel.getPreviewStatus()) {
                    case -2:
                    case -5:
                    case -8:
                        state = CELL_STATUS.OPENING;
                        break;
                    case -3:
                        state = CELL_STATUS.OPEN_SUCCEED;
                        break;
                    case -7:
                        state = CELL_STATUS.CLOSED;
                        break;
                    case -9:
                        state = CELL_STATUS.VIDEO_LOST;
                        break;
                    case -10:
                        state = CELL_STATUS.CAMERA_UNBIND;
                        break;
                    case -1:
                        break;
                    default:
                        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED == cameraState
                                || BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT == cameraState) {
                            state = CELL_STATUS.LOGIN_FAILED;
                        } else {
                            state = CELL_STATUS.OPEN_FAILED;
                        }
                        break;
                }
            } else {
                switch (channel.getPlaybackStatus()) {
                    case 2:
                    case 7:
                        state = CELL_STATUS.OPENING;
                        break;
                    case 6:
                        state = CELL_STATUS.OPEN_SUCCEED;
                        break;
                    case 3:
                        state = CELL_STATUS.CLOSED;
                        break;
                    case 8:
                        state = CELL_STATUS.CAMERA_UNBIND;
                        break;
                    case -1:
                        break;
                    default:
                        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED == cameraState
                                || BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT == cameraState) {
                            state = CELL_STATUS.LOGIN_FAILED;
                        } else {
                            state = CELL_STATUS.OPEN_FAILED;
                        }
                        break;
                }
            }

            return state;
        }

        /**
         * Follows the same order as getCellStateAtIndex. The closed status (-7 live, 3 playback)
         * shows the data-usage warning only on a cellular network and no text otherwise.
         */
        @Override
        public String getCellStateStringAtIndex(int index) {
            String stateString = "";
            Channel channel = getChannelAtIndex(index);
            Device device = channel != null ? channel.getDevice() : null;
            if (null == channel || null == device) {
                return stateString;
            }

            BC_DEVICE_STATE_E cameraState = device.getDeviceState();
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == cameraState) {
                if (!device.isBatteryDevice()) {
                    stateString = Utility.getResString(R.string.common_login_passowrd_or_usernam_error);
                } else {
                    stateString = Utility.getResString(R.string.common_password_error);
                }
                return stateString;
            }

            if (device.getIsShowSetupWizard() && BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == cameraState) {
                return Utility.getResString(R.string.common_not_init);
            }

            if (getIsWorkingForLive()) {
                switch (channel.getPreviewStatus()) {
                    case -2:
                        // Status -2 says "connecting" while the device itself is still opening,
                        // and "opening" once only the stream is left.
                        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING == cameraState) {
                            stateString = Utility.getResString(R.string.common_Connecting);
                        } else {
                            stateString = Utility.getResString(R.string.live_player_cell_opening);
                        }


                        break;
                    case -5:

                        stateString = Utility.getResString(R.string.common_Connecting);
                        break;
                    case -8:

                        stateString = Utility.getResString(R.string.live_player_cell_loading_stream);
                        break;
                    case -3:
                    case -1:
                        break;
                    case -7:

                        BC_NET_TYPE type = GlobalApplication.getInstance().getNetworkType();
                        if (BC_NET_TYPE.BCSDK_NET_TYPE_3G4G == type) {
                            stateString = Utility.getResString(R.string.player_views_play_will_consume_the_traffic);
                        }
                        break;
                    case -9:

                        stateString = Utility.getResString(R.string.live_player_cell_camera_lost);
                        break;
                    case -10:

                        stateString = Utility.getResString(R.string.live_player_cell_camera_untied);
                        break;
                    default:
                        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED == cameraState
                                || BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT == cameraState) {

                            stateString = Utility.getResString(R.string.live_player_cell_login_failed);
                        } else {

                            stateString = Utility.getResString(R.string.live_player_cell_open_failed);
                        }
                        break;
                }
            } else {
                switch (channel.getPlaybackStatus()) {
                    case 2:
                        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING == cameraState) {
                            stateString = Utility.getResString(R.string.common_Connecting);
                        } else {
                            stateString = Utility.getResString(R.string.remote_playback_cell_status_opening);
                        }
                        break;
                    case 7:
                        stateString = Utility.getResString(R.string.remote_playback_cell_status_loading_stream);
                        break;
                    case 6:
                    case -1:
                        break;
                    case 3:
                        BC_NET_TYPE type = GlobalApplication.getInstance().getNetworkType();
                        if (BC_NET_TYPE.BCSDK_NET_TYPE_3G4G == type) {
                            stateString = Utility.getResString(R.string.player_views_play_will_consume_the_traffic);
                        }
                        break;
                    case 8:

                        stateString = Utility.getResString(R.string.live_player_cell_camera_untied);
                        break;

                    default:
                        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED == cameraState
                                || BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT == cameraState) {
                            stateString = Utility.getResString(R.string.live_player_cell_login_failed);
                        } else {
                            stateString = Utility.getResString(R.string.remote_playback_cell_status_open_failed);
                        }
                        break;
                }
            }

            return stateString;
        }

        /**
         * State text is shown only in single-cell mode, where the cell is large enough to hold it.
         */
        @Override
        public boolean getIsShowStateString() {
            return PLAYER_DEF.SCREEN_MODE.ONE == getScreenMode();
        }

        /**
         * The selection border is hidden in ONE and TWO. In those layouts the selected cell is
         * clear without it.
         */
        @Override
        public boolean getIsShowSelectionBolder() {
            return PLAYER_DEF.SCREEN_MODE.ONE != getScreenMode()
                    && PLAYER_DEF.SCREEN_MODE.TWO != getScreenMode();
        }

        @Override
        public boolean getIsShowRecordAtIndex(int index) {
            Channel channel = getChannelAtIndex(index);
            if (null == channel) {
                return false;
            }

            return getIsWorkingForLive() ? channel.getIsLiveRecord() : channel.getIsPlaybackRecord();
        }

        /**
         * Returns 0 when the index has no channel. Otherwise it is the record start time for the
         * current mode, which the cell uses to show the elapsed time.
         */
        @Override
        public long getRecordMillisAtIndex(int index) {
            Channel channel = getChannelAtIndex(index);
            if (null == channel) {
                return 0;
            }
            return getIsWorkingForLive() ? channel.getPreviewRecordStartMillis() : channel.getPlaybackRecordStartMillis();
        }

        /**
         * Alarm badges appear only in live mode and only for channels that have a camera.
         */
        @Override
        public boolean getIsShowAlarmAtIndex(int index) {
            if (false == getIsWorkingForLive()) {
                return false;
            }
            Channel channel = getChannelAtIndex(index);
            if (null != channel && channel.getIsHasCamera()) {
                return channel.isMotion();
            } else {
                return false;
            }
        }

        /**
         * Low-battery badges appear only in live mode, and only for channels bound to a base
         * station or on battery devices. A channel without a device is dereferenced in the last
         * check, so it must have one.
         */
        @Override
        public boolean getIsShowLowBatteryAtIndex(int index) {
            Channel channel = getChannelAtIndex(index);
            if (false == getIsWorkingForLive()
                    || null == channel
                    || (!channel.getIsBaseBindingChannel()
                    && !channel.getDevice().isBatteryDevice())) {
                return false;
            }

            return channel.isLowPowerNotCharging();
        }

        @Override
        public boolean getIsHavePeopleAlarm(int index) {
            Channel channel = getChannelAtIndex(index);
            if (false == getIsWorkingForLive()
                    || null == channel) {
                return false;
            }
            return channel.isHavePeopleAlarm();
        }

        @Override
        public boolean getIsHaveVehicleAlarm(int index) {
            Channel channel = getChannelAtIndex(index);
            if (false == getIsWorkingForLive()
                    || null == channel) {
                return false;
            }
            return channel.isHaveVehicleAlarm();
        }

        @Override
        public boolean getIsHaveDogCatAlarm(int index) {
            Channel channel = getChannelAtIndex(index);
            if (false == getIsWorkingForLive()
                    || null == channel) {
                return false;
            }
            return channel.isHaveDogCatAlarm();
        }

        @Override
        public boolean getIsSupportAI(int index) {
            Channel channel = getChannelAtIndex(index);
            if (null == channel) {
                return false;
            }
            return channel.getIsSupportAi();
        }

        @Override
        public boolean getIsShowTalkAtIndex(int index) {
            return false;
        }

    }

    /**
     * Handles the landscape panel buttons with the same controller calls as the portrait bar. Only
     * capture reports an event here, and sound goes through btnSoundAction(false) to use the
     * full-screen event names.
     */
    private class PlayerLandscapeImpl implements PlayerLandscapeLayoutController.ILandscapeViewsDelegate {

        @Override
        public void btnPlayClicked() {
            mCurrentChannelsController.onBtnPlayClicked();
            CellularDataReminder.getInstance().userStop();
        }

        @Override
        public void btnCaptureClicked() {
            mCurrentChannelsController.onBtnCaptureClicked();
            if (mCurrentChannelsController == mPreviewController) {
                reportEvent("liveFullCapture");
            } else if (mCurrentChannelsController == mPlaybackController) {
                reportPbEventFb("playbackFullCapture");
            }
        }

        @Override
        public void btnRecordClicked() {
            mCurrentChannelsController.onBtnRecordClicked();
        }

        @Override
        public void btnSoundClicked() {
            btnSoundAction(false);
        }

        @Override
        public void btnFluentClicked() {
            mCurrentChannelsController.onBtnFluentClicked();
        }

        @Override
        public void btnBalanceClicked() {
            mCurrentChannelsController.onBtnBalanceClicked();
        }

        @Override
        public void btnClearClicked() {
            mCurrentChannelsController.onBtnClearClicked();
        }

        @Override
        public void backClick() {
            onLandscapeBackClick();
        }
    }
}
