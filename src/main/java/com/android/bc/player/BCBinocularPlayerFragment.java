/*
 * Runs a two-cell player screen for binocular devices. It gathers the channels of every binocular
 * device into one list and feeds them to a BCPlayerController through a data source. Button
 * presses from the portrait bar and from the landscape layout go to whichever of the preview or
 * playback controllers is current. Console child fragments pushed on the child back stack pick the
 * mode: a back-stack listener turns each push or pop into onConsoleModeChanged or
 * onLiveModeChanged, which swap the current controller. Channel, device and command-center
 * callbacks post Runnables to mUIHandler, and these recheck the mode and the channel's list index
 * before they redraw a cell. The selected device id is kept in shared preferences so that the next
 * reload can select that device again.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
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
import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.ShareVideoActivity;
import com.android.bc.account.AccountManager;
import com.android.bc.account.BasicPlan.UserStoragePlanRequest;
import com.android.bc.account.view.LoginAccountActivity;
import com.android.bc.album.PictureViewerFragment;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.bcplayer.BCPlayerController;
import com.android.bc.bcplayer.BCPlayerDataSource;
import com.android.bc.bcplayer.IBCPlayerDelegate;
import com.android.bc.bcplayer.IBCPlayerPageExceptionDelegate;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.bcsurface.BCGLPlayerExceptionPage;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.component.BCAudioPlayer;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCSeekBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.DayNightDialog;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.component.ProgressDialog;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.deviceconfig.ReLoginFragment;
import com.android.bc.devicemanager.BCAudioData;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelPlaybackObserver;
import com.android.bc.devicemanager.ChannelPreviewObserver;
import com.android.bc.devicemanager.ChannelTalkStateObserver;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceObserver;
import com.android.bc.devicemanager.OnlineMonitored;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.CellularDataReminder;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.NetworkChangeReceiver;
import com.android.bc.global.TimeoutMonitor;
import com.android.bc.info.AppClient;
import com.android.bc.playback.PLAYBACK_DEF;
import com.android.bc.playback.PlaybackController;
import com.android.bc.player.consolefragment.ConsoleClipFragment;
import com.android.bc.player.consolefragment.ConsolePTZFragment;
import com.android.bc.player.consolefragment.ConsolePlaybackFragment;
import com.android.bc.player.consolefragment.ConsolePreviewFragment;
import com.android.bc.player.consolefragment.ConsoleTalkFragment;
import com.android.bc.realplay.ClipController;
import com.android.bc.realplay.PTZController;
import com.android.bc.realplay.PTZ_ACTION;
import com.android.bc.realplay.PreviewController;
import com.android.bc.realplay.TalkController;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.talk.BC_TALK_STATE_E;
import com.android.bc.util.Utility;
import com.google.android.material.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

public class BCBinocularPlayerFragment extends BCFragment
        implements IPlayerChannelProvider, IPlayerStateProvider, NetworkChangeReceiver.NetworkObserver,
        ModeChangeListener {
    private static final String TAG = "BCBinocularPlayerFragment";

    /**
     * Milliseconds the player bar's top panel stays up when it is shown briefly. It is used after
     * a portrait tap, after a bar popup is dismissed, after leaving landscape and after an
     * orientation change to portrait.
     */
    public static final int PLAYER_BAR_INVISIBLE_DELAY = 3000;

    /**
     * Milliseconds onSelectedPageChanged waits before it acts on a new page. A scroll or another
     * page change inside that time cancels the pending work, so a fast swipe acts only on the page
     * where it stops.
     */
    public static final int PAGE_CHANGED_DELAY = 500;

    /**
     * Every channel of every binocular device, in device order and then in each device's unsorted
     * channel order. A cell index in the player is an index into this list. reloadControlChannels
     * replaces the list object instead of editing it, and getChannels hands out a copy.
     */
    private List<Channel> mControlChannels = new ArrayList<>();
    /**
     * Both controllers get this fragment as their channel provider and their state provider.
     * Exactly one of them is held in mCurrentChannelsController at any time.
     */
    private final PreviewController mPreviewController = new PreviewController(this, this);
    private final PlaybackController mPlaybackController = new PlaybackController(this, this);

    private BCPlayerController mPlayerController;
    private BCCaptureController mCaptureController;
    private PlayerLandscapeLayoutController mLandscapeController;

    /**
     * These observers are attached to each control channel, or to its device, by
     * addChannelObservers and detached by deleteChannelObservers. Their callbacks only post work
     * to mUIHandler.
     */
    private final PlayerDeviceObserver mDeviceObserver = new PlayerDeviceObserver();
    private final PreviewObserver mPreviewObserver = new PreviewObserver();
    private final PlaybackObserver mPlaybackObserver = new PlaybackObserver();
    private final ChannelTalkStateObserver mChannelTalkStateObserver = new PlayerTalkStateObserver();
    private final BaseChannelStatusObserver mBaseChannelStatusObserver = new BaseChannelStatusObserver();
    private final BatteryLowDelegate mLowBatteryDelegate = new BatteryLowDelegate();
    private final MobileInfoListener mMobileInfoListener = new MobileInfoListener();
    /**
     * Built on the first floodlight request and reused afterwards. It shows the failure toast for
     * any response other than OK and does nothing on success.
     */
    private ICallbackDelegate mSetFloodlightCallback;

    /**
     * The pending page-change work. It is kept in a field so that a newer page change, or
     * onPageScroll, can remove it from the handler before it runs.
     */
    private Runnable mPageChangeRunnable;

    /**
     * Set this to select a channel when the control channels are reloaded.
     * It is cleared after the selection.
     */
    private Channel mNeedSelectChannel;

    /**
     * Reads the device id stored by saveSelectedChannel, with -1 when nothing is stored, and asks
     * the global manager for that device's channel with channel id 0. Only the device id is read
     * here; the channel id argument is fixed. The result is null when no id is stored or when the
     * lookup finds nothing.
     */
    private Channel getSavedSelectedChannel() {
        int defaultDeviceId = -1;
        Integer deviceId = Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_SELECTED_DEVICE", defaultDeviceId);
        if ((deviceId != null)
                && (-1 != deviceId)) {

            Channel channel = GlobalAppManager.getInstance().getChannelByDeviceIdAndChannelId(deviceId, 0);
            return channel;
        }

        return null;
    }

    /**
     * Holds whether sound was on at the moment a talk session opened.
     * DeviceTalkStateChangeRunnable reads it when the talk ends, to decide whether to switch sound
     * off again.
     */
    private boolean mIsSoundOpenBeforeTalk;
    /**
     * Becomes true when the user toggles sound. It becomes false when sound is switched on
     * automatically for talk, which is what lets that automatic switch be undone later.
     */
    private boolean mIsControlSoundByUser;
    /**
     * Created on demand by getPlayerProgressBar. onBackPressed swallows back presses while this
     * dialog is showing.
     */
    private ProgressDialog mProgressDialog;
    private PlayerOnlineTimeTip mTipView;
    /**
     * The controller that receives button presses, selection changes, network changes and device
     * changes. findViews sets it to the preview controller, and only onConsoleModeChanged changes
     * it afterwards.
     */
    private IPlayerChannelsController mCurrentChannelsController;

    /**
     * The root console child fragment. It is added once to the console container and kept for the
     * life of this fragment, so menu and storage-tip calls can reach it at any time.
     */
    private final ConsolePreviewFragment mConsolePreviewFragment = new ConsolePreviewFragment();
    /**
     * These fields mirror the child back stack and are set by the mode-change callbacks. The
     * getIsWorkingFor and getIs...InRoot queries read only these fields. mPlaybackMode is final,
     * so the playback-root check depends on mConsoleMode alone.
     */
    private PLAYER_MODE.SUB_CONSOLE_MODE mConsoleMode = PLAYER_MODE.SUB_CONSOLE_MODE.LIVE;
    private PLAYER_MODE.LIVE_SUB_MODE mLiveMode = PLAYER_MODE.LIVE_SUB_MODE.MAIN;
    private final PLAYER_MODE.PLAYBACK_SUB_MODE mPlaybackMode = PLAYER_MODE.PLAYBACK_SUB_MODE.MAIN;

    private BCPlayerBar mPlayerBar;
    private TextView mNetworkErrorTip;
    private View mStatusBarHolder;
    private View mPlayerDivider;
    /**
     * The playback progress bar. onProgressVisibilityUpdated shows it only in portrait, and it
     * takes turns with the divider line.
     */
    private BCSeekBar mPlayerProgressBar;
    /**
     * The time popup shown while the progress bar is dragged. It is built on the first drag and
     * reused for later drags.
     */
    private PopupWindow mProgressPopupWindow;
    private View mBlackColorMask;
    /**
     * Consumes every touch while it is visible, so the player behind it cannot be used. It is
     * toggled by showPlayerTouchBlockMask and hidePlayerTouchBlockMask.
     */
    private RelativeLayout mScreenTouchBlockMask;
    /**
     * Consumes the first touch it receives and hides itself at the same time.
     */
    private RelativeLayout mPipScreenTouchBlockMask;

    /**
     * Subscribed to HDD configuration results in setListener and kept until onDestroy. Timeouts
     * and other failures are ignored. A success refreshes the storage tips and the controller's
     * abilities only when the result object is the selected channel's device itself, compared by
     * reference.
     */
    private ICallbackDelegate mHddCallbackDelegate = new ICallbackDelegate() {
        @Override
        public void resultCallback(Object data, BC_RSP_CODE responseCode, Bundle bundle) {
            if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == responseCode) {
                return;
            } else if (BC_RSP_CODE.E_BC_RSP_OK != responseCode) {
                return;
            }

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
            if (device != data) {
                return;
            }

            checkSdCardAndShowTips();
            mCurrentChannelsController.onDeviceAbilityChanged(device);
        }
    };

    /**
     * TimeoutMonitor calls this when a monitored device or channel has stayed online too long. It
     * returns true, after showing the tip, only when the object matches a channel, or that
     * channel's device, on the current page. Otherwise it returns false and shows nothing.
     */
    private final TimeoutMonitor.TimeoutListener mDeviceTimeoutListener = new TimeoutMonitor.TimeoutListener() {
        @Override
        public boolean onTimeout(OnlineMonitored comparable) {
            for (Channel channel : getVisibleChannels()) {
                // The check runs on the device first and then on the channel, so a timeout
                // reported at either level matches. Only the first matching visible channel shows
                // the tip, because the method returns right away.
                if (channel.getDevice().equals(comparable) || channel.equals(comparable)) {
                    String title = Utility.getResString(R.string.player_views_about_battery_auto_offline_message);
                    mTipView.showTip(title, channel.getDevice().getName());
                    mTipView.setListener(new PlayerOnlineTimeTip.HideTipListener() {

                        @Override
                        public void onContinueClick() {
                            // Continuing restarts monitoring and counts one more extension; the
                            // count chooses the analytics event. Example: the second tap brings
                            // delayCloseTimes to 2 and reports the second-time event. The third
                            // and every later tap share one event because the check is >= 3.
                            TimeoutMonitor.getInstance().startMonitor(comparable);
                            comparable.getOnlineInfo().delayCloseTimes++;
                            reportEvent("liveReminderBatteryOvertimeIgnore");
                            if (comparable.getOnlineInfo().delayCloseTimes == 1) {
                                reportEvent("OnlineTooLongContinueFirstTime");
                            } else if (comparable.getOnlineInfo().delayCloseTimes == 2) {
                                reportEvent("OnlineTooLongContinueSecondTime");
                            } else if (comparable.getOnlineInfo().delayCloseTimes >= 3) {
                                reportEvent("OnlineTooLongContinueThirdTime");
                            }
                        }

                        @Override
                        public void onInteractTimeout() {
                            // If the user does not answer in time, the monitored object is closed.
                            comparable.close();
                            reportEvent("liveReminderBatteryOvertimeStoplive");
                        }
                    });
                    return true;
                }
            }
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.player_binocular_fragment, container, false);
    }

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

    /*
     * Reports the device statistics once, as soon as the first device was added more than a week ago.
     * */
    private void uploadUserStatus() {
        // The flag is written only after a report has been sent, so the report runs at most once
        // unless the preference is cleared. A first-add time of 0 means the time was never stored,
        // and the week check is skipped.
        boolean isUploaded = Utility.getShareFileData(getActivity(), "SHARE_FILE_KEY_IS_UPLOADED_USE_STATUS", false);
        if (!isUploaded) {
            long firstTime = Utility.getShareFileData(getActivity(), "SHARE_FILE_KEY_FIRST_ADD_DEVICE_TIME", 0L);
            if (firstTime > 0) {
                long time = System.currentTimeMillis();
                // Seven days in milliseconds is 604,800,000. That fits in an int, so the constant
                // product does not overflow before it is compared with the long difference.
                boolean isIntervalOverOneWeek = (time - firstTime) > 7 * 24 * 60 * 60 * 1000;
                if (isIntervalOverOneWeek) {
                    realUploadUse();
                    Utility.setShareFileData(getActivity(), "SHARE_FILE_KEY_IS_UPLOADED_USE_STATUS", true);
                }
            }
        }
    }

    /**
     * Sends a manual floodlight on or off command for the selected channel through postAsync. A
     * failure shows a toast in three cases: no channel or device, the command's onFail, or a
     * non-OK response in the shared callback. Success changes nothing here; the bar's light state
     * changes only through FloodlightChangeRunnable when the channel reports a floodlight change.
     */
    public void setFloodlight(boolean isLight) {
        Channel currentChannel = getCurrentChannel();
        if (null == currentChannel) {
            setFloodlightFail();
            return;
        }

        Device device = currentChannel.getDevice();
        if (null == device) {
            setFloodlightFail();
            return;
        }

        if (null == mSetFloodlightCallback) {
            mSetFloodlightCallback = (data, responseCode, bundle) -> {
                if (BC_RSP_CODE.E_BC_RSP_OK != responseCode) {
                    setFloodlightFail();
                }
            };
        }

        currentChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return currentChannel.remoteSetFloodlightManualJni(isLight);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E responseCode, int errorCode) {
                setFloodlightFail();
            }
        }, BC_CMD_E.E_BC_CMD_FLOODLIGHT_MANUAL, mSetFloodlightCallback);
    }

    private void setFloodlightFail() {
        BCToast.showToast(getContext(), R.string.common_operate_failed);
    }

    /**
     * Counts the device list twice: once as battery against non-battery, and once as IPC against
     * the rest. It reports one event for each split. Example: two IPCs and no other device report
     * only2IPCInOneWeek, and five IPCs fall to the default and report only4IPCInOneWeek. An empty
     * list reports nothing, because every count stays 0.
     */
    private void realUploadUse() {
        int ipcCount = 0;
        int nvrCount = 0;
        int nonBatteryDeviceCount = 0;
        int batteryDeviceCount = 0;

        final List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        for (Device device : deviceList) {
            if (device.isBatteryDevice()) {
                batteryDeviceCount++;
            } else {
                nonBatteryDeviceCount++;
            }

            if (device.getIsIPCDevice()) {
                ipcCount++;
            } else {
                nvrCount++;
            }
        }

        // A mixed list takes priority over the single-type counts. Any device whose getIsIPCDevice
        // is false is counted as an NVR here.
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


        if (batteryDeviceCount > 0 && nonBatteryDeviceCount > 0) {
            reportEvent("DeviceList", "bothBatteryAndNonBatteryDeviceInOneWeek");
        } else if (batteryDeviceCount > 0) {
            reportEvent("DeviceList", "onlyBatteryDeviceInOneWeek");
        } else if (nonBatteryDeviceCount > 0) {
            reportEvent("DeviceList", "onlyNonBatteryDeviceInOneWeek");
        }
    }

    /**
     * Passes the open-playback flag on to the console fragment, always marks it as binocular, adds
     * it to the console container, and then starts listening to the child back stack. The
     * arguments are set before the fragment is added to the container.
     */
    private void initConsoleFragment() {
        if ((null != getArguments())
                && getArguments().getBoolean("OPEN_PLAYBACK_RIGHT_NOW", false)) {
            Bundle args = new Bundle();
            args.putBoolean("OPEN_PLAYBACK_RIGHT_NOW", true);
            mConsolePreviewFragment.setArguments(args);
        }

        // Reuses the bundle created just above when there is one, so both flags end up in the same
        // bundle.
        if (null != mConsolePreviewFragment.getArguments()) {
            mConsolePreviewFragment.getArguments().putBoolean("isBinocular", true);
        } else {
            Bundle args = new Bundle();
            args.putBoolean("isBinocular", true);
            mConsolePreviewFragment.setArguments(args);
        }

        BCFragment.addFragmentToContainer(getChildFragmentManager(),
                R.id.player_console_container,
                mConsolePreviewFragment);
        // This listener turns back-stack pushes and pops into mode changes. Within this class it
        // is the only caller of onConsoleModeChanged and onLiveModeChanged.
        getChildFragmentManager().addOnBackStackChangedListener(new ConsoleStateChangeListener());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        onOrientationChanged();

        if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
            if (null != getActivity()) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            if (null != mStatusBarHolder) {
                mStatusBarHolder.setVisibility(View.GONE);
            }

            if (getIsWorkingForLive()) {
                reportEvent("liveGravitySensorToFull");
            } else {
                reportPbEventFb("playbackGravitySensorToFull");
                checkSdCardAndShowTips();
            }
        } else {
            if (null != getActivity()) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
            if (null != mStatusBarHolder) {
                mStatusBarHolder.setVisibility(View.VISIBLE);
            }
        }
    }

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

        Activity playerActivity = getActivity();
        if (playerActivity instanceof BaseActivity) {
            ((BaseActivity) playerActivity).removeGoToAlarmLiveListener(mAlarmLiveListener);
        }

        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        if (Utility.getIsLandscape()) {
            onLandscapeBackClick();
            return true;
        }
        if ((null != mProgressDialog)
                && (mProgressDialog.isShowing())) {
            return true;
        }

        if (!getIsLiveInRoot()) {
            gotoLive();
            return true;
        }

        BCPlayerBar.IPlayerBarDelegate delegate = mPlayerBar.getBarDelegate();
        if (null != delegate) {
            delegate.barAction(BCPlayerBar.IPlayerBarDelegate.ACTION.BACK);
            return true;
        }

        return false;
    }

    @Override
    public List<Channel> getChannels() {
        return new ArrayList<>(mControlChannels);
    }

    /**
     * Collects the channels whose indexes fall in the selected page's range. Example: with 2 cells
     * per page, page 1 covers indexes 2 and 3. Indexes past the end of mControlChannels give null
     * and are skipped, so the last page, or an empty list, can return fewer channels or none.
     */
    public List<Channel> getVisibleChannels() {
        List<Channel> channels = new ArrayList<>();

        int cellCountPerPage = mPlayerController.getCellsCountPerPage();
        int pageIndex = mPlayerController.getSelectedPageIndex();
        for (int index = pageIndex * cellCountPerPage;
             index < (pageIndex + 1) * cellCountPerPage;
             index++) {

            Channel channel = getChannelAtIndex(index);
            if (null != channel) {
                channels.add(channel);
            }
        }

        return channels;
    }

    @Override
    public Channel getChannelAtIndex(int index) {
        Channel channel = null;

        if ((index >= 0)
                && (index < mControlChannels.size())) {

            channel = mControlChannels.get(index);
        }

        return channel;
    }

    @Override
    public Channel getCurrentChannel() {
        if (null == mPlayerController) {
            return null;
        }

        int selectedCellIndex = mPlayerController.getSelectedCellIndex();
        Channel channel = getChannelAtIndex(selectedCellIndex);
        return channel;
    }

    @Override
    public List<Channel> getCurrentChannels() {
        List<Channel> channels = new ArrayList<>();

        Device device = getCurrentDevice();
        if (null != device) {
            channels.addAll(device.getChannelListUnsorted());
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
    public void onProgressVisibilityUpdated(boolean isVisible) {
        if (isVisible) {
            mPlayerDivider.setVisibility(View.INVISIBLE);
            if ((mPlayerProgressBar.getVisibility() != View.VISIBLE) && !Utility.getIsLandscape()) {
                mPlayerProgressBar.setVisibility(View.VISIBLE);
                int progress = mPlaybackController.getCurrentFilePlayProgress();
                mPlayerProgressBar.setProgress(progress);
            }
        } else {
            mPlayerDivider.setVisibility(View.VISIBLE);
            mPlayerProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayerProgressUpdated(int progress) {
        mPlayerProgressBar.setProgress(progress);
    }

    @Override
    public int[] getProgressBarLocation() {
        int scaledPosition[] = new int[2];
        mPlayerProgressBar.getLocationInWindow(scaledPosition);
        int top = scaledPosition[1];
        return new int[]{top, top + mPlayerProgressBar.getHeight()};
    }

    @Override
    public void onCaptureSaved(List<String> paths) {
        showCaptureOrRecordPopup(paths, false);
    }

    @Override
    public void onRecordSaved(List<String> paths) {
        showCaptureOrRecordPopup(paths, true);
    }

    @Override
    public IPlaybackController getPlaybackController() {
        return mPlaybackController;
    }

    @Override
    public void onNetworkChanged(BC_NET_TYPE type) {
        mUIHandler.post(() -> {
            refreshNetWorkTipState();
            mCurrentChannelsController.onNetworkChanged(type);
            mPlayerController.updateAllCells();
        });
    }

    /**
     * Builds one popup item for each of the first two channels of the selected device, pairing
     * each saved path with that channel's latest frame and with its cell rectangle. It needs at
     * least two paths and two channels, and it quietly gives up if either channel has no frame for
     * the current mode. The popup sits 10 dp from the left edge; in portrait its top is the
     * console container's top plus R.dimen.dp_10, and in landscape it is 230 dp above the bottom
     * of the screen.
     */
    private void showCaptureOrRecordPopup(List<String> capturePath, boolean isVideo) {
        if ((null == capturePath)
                || (capturePath.size() < 2)) {
            return;
        }

        Context context = getContext();
        if (null == context) {
            return;
        }

        Resources resources = context.getResources();
        if (null == resources) {
            return;
        }

        Device device = getCurrentDevice();
        if (null == device) {
            return;
        }
        List<Channel> channelList = device.getChannelListUnsorted();
        if ((null == channelList)
                || (channelList.size() < 2)) {
            Utility.showErrorTag();
            return;
        }

        if (null == mPlaybackController) {
            Utility.showErrorTag();
            return;
        }

        ArrayList<BCCaptureController.CaptureItem> data = new ArrayList<>();
        int index = mPlayerController.getSelectedPageIndex() * mPlayerController.getCellsCountPerPage();
        for (int i = 0; i < 2; i++) {
            Channel channel = channelList.get(i);
            YUVFrameData imageData = null;
            // A frame is taken only from a channel whose status the data source shows as
            // OPEN_SUCCEED, which is -3 for live and 6 for playback. Any other status leaves
            // imageData null and ends the method without a popup.
            if (getIsWorkingForLive() && (-3 == channel.getPreviewStatus())) {
                imageData = channel.getPreviewFrameData();
            } else if (getIsWorkingForPlayback() && (6 == channel.getPlaybackStatus())) {
                imageData = channel.getPlaybackFrameData();
            }

            if (null == imageData) {
                return;
            }

            Bitmap bitmap = imageData.getBitmap();
            if (null == bitmap) {
                return;
            }

            int position[] = new int[4];
            // Cell rectangles are read at the first cell of the selected page and the one after it,
            // giving one rectangle per channel.
            mPlayerController.getPlayerCellRectInWindow(index + i, position);

            BCCaptureController.CaptureItem captureItem = new BCCaptureController.CaptureItem(capturePath.get(i), new BitmapDrawable(resources, bitmap), position);
            data.add(captureItem);
        }

        float leftMargin = Utility.dip2px(10.0f);
        float topMargin = GlobalApplication.getInstance().getScreenHeight() - Utility.dip2px(230);
        if (!Utility.getIsLandscape()) {
            View view = getView();
            if (null != view) {
                View container = view.findViewById(R.id.player_console_container);
                if (null != container) {
                    int scaledPosition[] = new int[2];
                    container.getLocationInWindow(scaledPosition);
                    topMargin = scaledPosition[1] + Utility.getResDimention(R.dimen.dp_10);
                }
            }
        }

        // Record popups also report that the share popup was shown. The host activity is cast to
        // BaseActivity in order to report this.
        if (isVideo) {
            BaseActivity activity = (BaseActivity) getActivity();
            activity.reportEvent(getIsWorkingForLive() ? "Live" : "Playback",
                    getIsWorkingForLive() ? "liveRecordShowShare" : "playbackRecordShowShare");

            mCaptureController.showRecordPopup(data, (ViewGroup) getView(), leftMargin, topMargin);
        } else {
            mCaptureController.showCapturePopup(data, (ViewGroup) getView(), leftMargin, topMargin);
        }
    }

    /**
     * Fixes the player at two cells. This fragment's own setScreenMode is empty, so outside
     * requests do not change the mode later. Sound starts out as user-controlled and as not open
     * before a talk.
     */
    private void initController() {
        mPlayerController.setScreenMode(PLAYER_DEF.SCREEN_MODE.TWO);
        mIsSoundOpenBeforeTalk = false;
        mIsControlSoundByUser = true;
    }

    /**
     * Sizes the player so the playback console fits under it. It acts only in playback mode with a
     * ConsolePlaybackFragment on top. If status bar, player and unfolded console fit the screen,
     * the fold button is removed and the height cap is cleared with -1. Otherwise the console
     * starts folded and the player is capped only when the folded console would not fit. Example:
     * screen 2000, status bar 80, player 1200 and unfolded height 900 give 2180 > 2000, so the
     * folded layout is used.
     */
    private void resetPlaybackPlayerHeight() {
        Log.d(TAG, "resetPlaybackPlayerHeight:start");
        if (mCurrentChannelsController != mPlaybackController) {
            return;
        }

        final Context context = getContext();
        if (null == context) {
            return;
        }

        // The console fragment's manager is the one that holds it, which is this fragment's child
        // manager. The last fragment in its list is taken as the one on top.
        FragmentManager manager = mConsolePreviewFragment.getFragmentManager();
        if (null == manager) {
            return;
        }

        List<Fragment> list = manager.getFragments();
        Fragment currentFragment = null;
        if (list.size() > 0) {
            currentFragment = list.get(list.size() - 1);
        }
        if (!(currentFragment instanceof ConsolePlaybackFragment)) {
            return;
        }
        ConsolePlaybackFragment playbackFragment = (ConsolePlaybackFragment) currentFragment;

        int screenHeight = GlobalApplication.getInstance().getScreenHeight();
        int statusBarHeight = ImmersiveEffectUtil.getStatusBarHeight(context);
        int playerHeight = mPlayerController.getPlayerHeight();

        int totalHeight = statusBarHeight + playerHeight;
        if (totalHeight + ConsolePlaybackFragment.CONSOLE_PLAYBACK_UNFOLD_HEIGHT
                <=
                screenHeight) {
            mPlayerController.setMaxPlayerHeight(-1);
            playbackFragment.setPlaybackFolder(false, null);
            playbackFragment.setIsFold(false);

            return;
        }

        // The fold button's click lambda moves the progress bar again and then picks a layout from
        // v.isSelected(). Not selected gives the unfolded console and caps the player for it.
        // Selected gives the folded console, with a cap only when the folded console would not
        // fit.
        playbackFragment.setPlaybackFolder(true, v -> {
            resetPlaybackPlayerBarPosition();

            if (!v.isSelected()) {
                playbackFragment.setIsFold(false);

                int space = screenHeight - statusBarHeight - ConsolePlaybackFragment.CONSOLE_PLAYBACK_UNFOLD_HEIGHT;
                mPlayerController.setMaxPlayerHeight(space);
            } else {
                playbackFragment.setIsFold(true);

                if (playerHeight + statusBarHeight + ConsolePlaybackFragment.CONSOLE_PLAYBACK_FOLD_HEIGHT
                        <=
                        screenHeight) {
                    mPlayerController.setMaxPlayerHeight(-1);
                } else {
                    int space = screenHeight - statusBarHeight - ConsolePlaybackFragment.CONSOLE_PLAYBACK_FOLD_HEIGHT;
                    mPlayerController.setMaxPlayerHeight(space);
                }
            }
        });
        // The progress bar is moved again because the player height may have changed.
        resetPlaybackPlayerBarPosition();
        playbackFragment.setIsFold(true);

        if (totalHeight + ConsolePlaybackFragment.CONSOLE_PLAYBACK_FOLD_HEIGHT > screenHeight) {
            int space = screenHeight - statusBarHeight - ConsolePlaybackFragment.CONSOLE_PLAYBACK_FOLD_HEIGHT;
            mPlayerController.setMaxPlayerHeight(space);
        } else {
            mPlayerController.setMaxPlayerHeight(-1);
        }

        playbackFragment.setFileSeekBarVerticalScrollingEnabled(false);
    }

    /**
     * Builds the controllers and keeps the view references. The player controller comes first,
     * because the capture controller is built from it. The bar actions, the touch masks and the
     * progress-bar listeners follow. Without a context or a root view the method returns at once
     * and leaves all of these fields null.
     */
    private void findViews() {
        Context context = getContext();
        if (null == context) {
            return;
        }

        View rootView = getView();
        if (null == rootView) {
            return;
        }

        //播放器button事件的回调
        IBCPlayerDelegate iBCPlayerDelegate = new PlayerControllerDelegate();
        mPlayerController = new BCPlayerController(rootView, new PlayerControllerDataSource(), iBCPlayerDelegate);
        mPlayerController.setPlayerDelegate(iBCPlayerDelegate);

        mCaptureController = new BCCaptureController(getActivity(), mPlayerController);
        mCaptureController.setCallback(new BCCaptureController.CaptureClickCallback() {
            // Shares only the first path, and only when Utility.isHighQuality accepts it; a
            // low-quality file shows a long toast instead. The model name for the web page comes
            // from the selected channel's device.
            @Override
            public void onShareToWebClick(List<String> capturePath) {
                mCaptureController.removeView();

                if ((null == capturePath)
                        || (capturePath.size() < 2)) {
                    return;
                }

                reportEvent(getIsWorkingForPlayback() ? "Playback" : "Live", getIsWorkingForPlayback() ? "playbackRecordShareOurWebsite" : "liveRecordShareOurWebsite");
                String localPath = capturePath.get(0);
                if (!Utility.isHighQuality(localPath)) {
                    Utility.showToast(R.string.capture_video_share_to_web_function_low_resolution, Toast.LENGTH_LONG);
                    mCaptureController.removeView();
                    return;
                }

                Intent intent = new Intent(getActivity(), ShareVideoActivity.class);
                intent.putExtra("SHARE_PATH", localPath);
                Device device = getCurrentChannel().getDevice();
                intent.putExtra("model", device.getModelNameForWebUrl());
                startActivity(intent);
            }

            @Override
            public void onShareToOthers(List<String> capturePath, boolean isVideo) {
                mCaptureController.removeView();

                Activity activity = getActivity();
                if (null == activity) {
                    return;
                }

                ViewGroup container = (ViewGroup) getView();
                if (null == container) {
                    return;
                }

                if ((null == capturePath)
                        || (capturePath.size() < 2)) {
                    return;
                }

                reportEvent(getIsWorkingForPlayback() ? "Playback" : "Live", getIsWorkingForPlayback() ? "playbackRecordShareOtherApp" : "liveRecordShareOtherApp");
                container.removeView(container.getChildAt(container.getChildCount() - 1));
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType(isVideo ? "video/*" : "image/*");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//临时赋予读写Uri的权限
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                ArrayList<Uri> uris = new ArrayList<>();
                for (String path : capturePath) {
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(getActivity(), "com.mcu.reolink.cn.fileProvider", new File(path));
                    } else {
                        uri = Uri.fromFile(new File(path));
                    }
                    uris.add(uri);
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, uris);
                startActivity(Intent.createChooser(shareIntent, "Share to"));
            }

            @Override
            public void goToAlbumFragment(List<String> capturePath) {
                mCaptureController.removeView();

                if ((null == capturePath)
                        || (capturePath.size() < 1)) {
                    return;
                }

                PictureViewerFragment fragment = PictureViewerFragment.newInstance(capturePath.get(0));
                goToSubFragment(fragment);
            }
        });

        mPlayerBar = new BCPlayerBar(rootView, this, this);
        // Each bar action is either forwarded to the current controller or handled here. Capture
        // and stream actions also report an event named after the current mode. SHOW_LIGHT does
        // nothing here, and an unknown action only logs an error tag.
        mPlayerBar.setBarDelegate(action -> {
            switch (action) {
                case BACK:
                    gotoMainActivity();
                    break;

                case PLAY:
                    mCurrentChannelsController.onBtnPlayClicked();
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

                // Fullscreen can be entered only from portrait. The activity is forced to
                // landscape and the top panel is hidden; onLandscapeBackClick reverses this.
                case FULLSCREEN:
                    Activity activity = getActivity();
                    if ((null == activity)
                            || Utility.getIsLandscape()) {
                        break;
                    }

                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mPlayerBar.setTopPanelVisible(false);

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
                    break;

                case LIGHT_ON:
                    setFloodlight(true);
                    break;

                case LIGHT_OFF:
                    setFloodlight(false);
                    break;

                case SETTINGS:
                    goRemoteConfigForDevice(getCurrentDevice());
                    break;

                case DAY_NIGHT:
                    dayNightClick();
                    break;

                // Leaves this screen for the activity's common player. Nothing happens unless the
                // host is a PlayerActivity.
                case BINO:
                    Log.d(TAG, "BINO");
                    gotoCommonPlayer();
                    break;

                case POPUP_DISMISS:
                    mPlayerBar.setTopPanelMomentaryVisible(PLAYER_BAR_INVISIBLE_DELAY);
                    break;

                default:
                    Utility.showErrorTag("no one handle this --- " + action);
                    break;
            }
        });

        // The preview controller stays current until the back stack shows a playback console.
        mCurrentChannelsController = mPreviewController;
        mLandscapeController = new PlayerLandscapeLayoutController(rootView, this, this);
        mLandscapeController.setLandscapeViewsDelegate(new PlayerLandscapeImpl());

        mStatusBarHolder = rootView.findViewById(R.id.binocular_status_bar_holder);
        mNetworkErrorTip = rootView.findViewById(R.id.player_network_tip);
        mBlackColorMask = rootView.findViewById(R.id.black_color_mask);

        // The spacer takes the status-bar height, so in portrait the content starts below the
        // status bar. onConfigurationChanged hides the spacer in landscape.
        ViewGroup.LayoutParams params = mStatusBarHolder.getLayoutParams();
        params.height = ImmersiveEffectUtil.getStatusBarHeight(context);
        mTipView = new PlayerOnlineTimeTip(rootView);

        // Debounces taps on the portrait mask. Each event cancels a pending toggle. An event
        // counts only when 200 ms have passed since the previous one, and a counted event
        // schedules the toggle 200 ms later. Example: two events 100 ms apart, where the first
        // schedules a toggle and the second cancels it without counting, so nothing toggles. The
        // listener returns false, so the events still reach the views behind the mask.
        View densityView = rootView.findViewById(R.id.binocular_player_mask);
        if (null != densityView) {
            densityView.setOnTouchListener(new View.OnTouchListener() {
                private boolean acceptTouch = true;
                private final Runnable enableTouch = () -> {
                    acceptTouch = true;
                };
                private final Runnable handleTouchUp = () -> {
                    if (null == mPlayerBar) {
                        return;
                    }

                    // A visible top panel is hidden; a hidden one is shown for
                    // PLAYER_BAR_INVISIBLE_DELAY milliseconds.
                    if (mPlayerBar.getTopPanelVisible()) {
                        mPlayerBar.setTopPanelVisible(false);
                    } else {
                        mPlayerBar.setTopPanelMomentaryVisible(PLAYER_BAR_INVISIBLE_DELAY);
                    }
                };

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // In landscape the mask lets every touch through untouched; cell clicks there
                    // reach the landscape controller through PlayerControllerDelegate.
                    if (Utility.getIsLandscape()) {
                        return false;
                    }

                    mUIHandler.removeCallbacks(handleTouchUp);
                    if (acceptTouch) {
                        mUIHandler.postDelayed(handleTouchUp, 200);
                    }

                    acceptTouch = false;
                    mUIHandler.removeCallbacks(enableTouch);
                    mUIHandler.postDelayed(enableTouch, 200);

                    return false;
                }
            });
        }

        mScreenTouchBlockMask = rootView.findViewById(R.id.screen_mask);
        mPipScreenTouchBlockMask = rootView.findViewById(R.id.pip_tips_screen_mask);
        mScreenTouchBlockMask.setOnTouchListener((view, event) -> true);
        mPipScreenTouchBlockMask.setOnTouchListener((view, event) -> {
            mPipScreenTouchBlockMask.setVisibility(View.GONE);
            return true;
        });

        mPlayerDivider = rootView.findViewById(R.id.player_divider_line);
        mPlayerProgressBar = rootView.findViewById(R.id.player_seek_bar);
        // Places the bar now. The layout listener added by resetPlaybackPlayerBarPosition waits
        // until the sizes are known.
        resetPlaybackPlayerBarPosition();
        mPlayerProgressBar.setOnSeekBarChangeListener(new BCSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(BCSeekBar playerProgressBar, int progress, boolean fromUser) {
                RemoteFileInfo remoteFile = mPlaybackController.getCurrentShowingFile();
                if (null == remoteFile) {
                    Log.e(getClass().getName(), "(onProgressChanged) --- currentFile is null");
                    return;
                }

                Calendar start = remoteFile.getFileStartTime();
                Calendar end = remoteFile.getFileEndTime();
                float percent = progress / 100.0f;

                // The start time is cloned so that add does not move the file's own start time.
                Calendar date = (Calendar) start.clone();
                date.add(Calendar.MILLISECOND, (int) (percent * (end.getTimeInMillis() - start.getTimeInMillis())));

                mPlaybackController.setCurrentTime(date);
                if (null == mProgressPopupWindow) {
                    Log.e(getClass().getName(), "(onProgressChanged) --- null == mProgressPopupWindow");
                    return;
                }

                View contentView = mProgressPopupWindow.getContentView();
                if (null == contentView) {
                    Log.e(getClass().getName(), "(onProgressChanged) --- contentView is null");
                    return;
                }

                // The popup needs a measured size to be placed; onStartTrackingTouch measures it
                // once. An unmeasured popup stops here, after the seek has already been set.
                if (contentView.getMeasuredWidth() == 0) {
                    return;
                }

                TextView textView = contentView.findViewById(R.id.current_progress);

                if (!mProgressPopupWindow.isShowing()) {
                    // Centres the popup over the bar and lifts it above it. showAsDropDown places
                    // a popup below its anchor, so the y offset subtracts 20 (through dip2sp) plus
                    // the popup height plus the bar height.
                    int xOffset = (mPlayerProgressBar.getMeasuredWidth() - contentView.getMeasuredWidth()) / 2;
                    int yOffset = -Utility.dip2sp(20) - contentView.getMeasuredHeight() - mPlayerProgressBar.getMeasuredHeight();
                    mProgressPopupWindow.showAsDropDown(mPlayerProgressBar, xOffset, yOffset);
                }

                if (null != textView) {
                    // The "00" pattern pads each field to two digits, giving 24-hour HH:mm:ss, for
                    // example 09:05:07.
                    DecimalFormat decimalFormat = new DecimalFormat("00");
                    int hour = date.get(Calendar.HOUR_OF_DAY);
                    int minute = date.get(Calendar.MINUTE);
                    int second = date.get(Calendar.SECOND);

                    StringBuilder builder = new StringBuilder();
                    builder.append(decimalFormat.format(hour)).append(":");
                    builder.append(decimalFormat.format(minute)).append(":");
                    builder.append(decimalFormat.format(second));
                    textView.setText(builder.toString());
                }
            }

            @Override
            public void onStartTrackingTouch(BCSeekBar seekBar) {
                mPlaybackController.onSeekStateChanged(true, mPlaybackController.getCurrentTime());

                if (null == mProgressPopupWindow) {
                    View view = View.inflate(getContext(), R.layout.current_progress_layout, null);
                    mProgressPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    mProgressPopupWindow.setBackgroundDrawable(new ColorDrawable());

                    view.measure(0, 0);

                    mProgressPopupWindow.setTouchable(true);
                    // Outside touches are consumed only while the popup is not focusable. The
                    // popup is created focusable, so as built these touches go on to the normal
                    // outside handling.
                    mProgressPopupWindow.setTouchInterceptor((v, event) -> {
                        if ((event.getAction() == MotionEvent.ACTION_OUTSIDE)
                                && !mProgressPopupWindow.isFocusable()) {

                            return true;
                        }
                        return false;
                    });
                }
            }

            @Override
            public void onStopTrackingTouch(BCSeekBar playerProgressBar) {
                // Ends the seek at the time set by the last progress change and hides the popup.
                mPlaybackController.onSeekStateChanged(false, mPlaybackController.getCurrentTime());
                if (mProgressPopupWindow != null) {
                    mProgressPopupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Moves the progress bar so that the bottom of its progress view lines up with the bottom of
     * the divider line. Example: a divider bottom of 600 and a progress-view bottom of 20 give
     * setY(580). The listener waits for a pass in which both views have sizes and removes itself
     * only then. Every call adds a new listener.
     */
    private void resetPlaybackPlayerBarPosition() {
        if (null == mPlayerProgressBar || null == mPlayerDivider) {
            return;
        }

        mPlayerProgressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int top_line_bottom_position = mPlayerDivider.getBottom();

                if(top_line_bottom_position == 0) {
                    return;
                }

                int playbackBarHeight = mPlayerProgressBar.getHeight();
                int playbackBarWidth = mPlayerProgressBar.getWidth();
                if (playbackBarHeight != 0 && playbackBarWidth != 0) {
                    float y = top_line_bottom_position - mPlayerProgressBar.getProgressViewBottom();
                    mPlayerProgressBar.setY(y);
                    mPlayerProgressBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Sends the mode to every channel of the selected device, not only the visible ones. Each
     * channel stores the mode only after its own OK response. Failures are silent.
     */
    private void setDayNightMode(final int mode) {
        List<Channel> channels = getCurrentChannels();
        for (Channel channel : channels) {
            channel.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    return channel.remoteSetChannelIspDayNightMode(mode);
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E responseCode, int errorCode) {

                }
            }, BC_CMD_E.E_BC_CMD_SET_ISP_DAY_NIGHT_MODE, (data, responseCode, bundle) -> {
                if (BC_RSP_CODE.E_BC_RSP_OK != responseCode) {
                    return;
                }

                channel.setDayNightMode(mode);
            });
        }
    }

    /**
     * Asks the activity to show the main screen, and schedules gotoLive through runOnUiThread to
     * clear the console back stack. The host is cast to PlayerActivity.
     */
    private void gotoMainActivity() {
        PlayerActivity playerActivity = (PlayerActivity) getActivity();
        if (null != playerActivity) {
            runOnUiThread(() -> {
                gotoLive();
            }, 1000);
            playerActivity.gotoMainActivity();
        }
    }

    /**
     * Registered in setListener and removed in onDestroy. It hides the bar's popups before an
     * alarm live view opens.
     */
    private GoAlarmLiveListener mAlarmLiveListener;

    private class GoAlarmLiveListener implements BaseActivity.GoToAlarmLiveListener {
        @Override
        public void onWillGoToPlayerForAlarmLive() {
            mPlayerBar.hidePopupWindows();
        }
    }

    /**
     * Needs a BaseActivity host; without one nothing is registered. It installs the page-exception
     * clicks, the alarm-live listener and the long-lived command subscriptions that onDestroy
     * removes.
     */
    private void setListener() {
        BaseActivity playerActivity = (BaseActivity) getActivity();
        if (null == playerActivity) {
            return;
        }

        mPlayerController.setPageExceptionDelegate(new IBCPlayerPageExceptionDelegate() {
            @Override
            public void pagePasswordErrorClick(int pageIndex) {
                if (Utility.getIsLandscape()) {
                    return;
                }

                Channel channel = getChannelAtIndex(pageIndex * 2);
                if (null == channel) {
                    return;
                }
                Device device = channel.getDevice();
                if ((device == null)
                        || (device != getCurrentDevice())) {
                    return;
                }

                gotoLive();
                GlobalAppManager.getInstance().setEditDevice(device);
                Bundle bundle = new Bundle();
                bundle.putBoolean("ARGUMENT_KEY_ONLY_LOGIN", true);
                bundle.putString("ARGUMENT_KEY_REASON", device.isBatteryDevice() ? ReLoginFragment.getPasswordWrongTip() : ReLoginFragment.getPasswordUsernameWrongTip());
                ReLoginFragment fragment = (ReLoginFragment) ReLoginFragment.instantiate(getContext(), ReLoginFragment.class.getName(), bundle);
                goToSubFragment(fragment);
            }

            @Override
            public void pageNotInitClick(int pageIndex) {
                if (Utility.getIsLandscape()) {
                    return;
                }

                Channel channel = getChannelAtIndex(pageIndex * 2);
                if (null == channel) {
                    return;
                }
                Device device = channel.getDevice();
                if ((device == null)
                        || (device != getCurrentDevice())) {
                    return;
                }

                Intent intent = new Intent(getActivity(), InitDeviceActivity.class);
                intent.putExtra("DEVICE_OBJ", device);
                startActivityForResult(intent, 2);
            }

            @Override
            public void pageDataTrafficClick(int pageIndex) {
                Channel channel = getChannelAtIndex(pageIndex * 2);
                if (null == channel) {
                    return;
                }
                Device device = channel.getDevice();
                if ((device == null)
                        || (device != getCurrentDevice())) {
                    return;
                }

                mCurrentChannelsController.onBtnPlayClicked();
                CellularDataReminder.getInstance().userStop();
            }
        });

        // The listener is kept in a field so that onDestroy can remove the same instance.
        playerActivity.addGoToAlarmLiveListener(mAlarmLiveListener = new GoAlarmLiveListener());
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_GET_HDD_CFG, mHddCallbackDelegate);
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_BASE_REPORT_ONLINE_DEVICE, mBaseChannelStatusObserver);
        addRecordEventListener();
    }

    /**
     * Built once by addRecordEventListener and removed in onDestroy.
     */
    private ICallbackDelegate mRecordCallbackDelegate;

    /**
     * Joins the per-channel record-finished reports of the selected device into pairs. The first
     * report is held for up to 1000 ms. A report from another channel of the same device within
     * that time shows the pair popup, with the held path first. Example: channel A at t = 0 and
     * channel B at t = 400 ms show [A, B]. A second report from A, or any report after 1000 ms,
     * starts a new wait instead.
     */
    private void addRecordEventListener() {
        if (null == mRecordCallbackDelegate) {
            mRecordCallbackDelegate = new ICallbackDelegate() {

                private String mLastRecordFile;
                private Channel mLastCallbackChannel;
                final private Runnable mClearLastRecordEventRunnable = () -> {
                    mLastRecordFile = null;
                    mLastCallbackChannel = null;
                };

                @Override
                public void resultCallback(Object data, BC_RSP_CODE responseCode, Bundle bundle) {
                    // The data must be the saved file path, and the bundle must hold the Channel
                    // under CALLBACK_OBJECT_KEY. Anything else is dropped.
                    if ((null == data)
                            || (null == bundle)) {
                        return;
                    }

                    if (!(data instanceof String)) {
                        return;
                    }

                    String recordPath = (String) data;
                    Object object = bundle.getParcelable("CALLBACK_OBJECT_KEY");
                    if (!(object instanceof Channel)) {
                        return;
                    }

                    Channel recordChannel = (Channel) object;
                    if (recordChannel.getDevice() != getCurrentDevice()) {
                        return;
                    }

                    Context context = getContext();
                    if (null != context) {
                        // Utility.notifyFileSysUpdate runs for every accepted file, whether or not
                        // it ends up in a pair.
                        Utility.notifyFileSysUpdate(context, recordPath);
                    }

                    // Two records of the same device arriving close together are shown as one pair
                    if (null != mLastCallbackChannel) {
                        if ((recordChannel != mLastCallbackChannel)
                                && (recordChannel.getDevice() == mLastCallbackChannel.getDevice())) {

                            mUIHandler.removeCallbacks(mClearLastRecordEventRunnable);
                            onRecordSaved(Arrays.asList(mLastRecordFile, recordPath));

                            mLastCallbackChannel = null;
                            mLastRecordFile = null;
                            return;
                        } else {
                            // The same channel again, or a channel of another device, drops the
                            // held report; this report then becomes the one that is held.
                            mUIHandler.removeCallbacks(mClearLastRecordEventRunnable);
                            mLastCallbackChannel = null;
                            mLastRecordFile = null;
                        }
                    }

                    mLastRecordFile = recordPath;
                    mLastCallbackChannel = recordChannel;
                    mUIHandler.postDelayed(mClearLastRecordEventRunnable, 1000);
                }
            };
        }

        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_RECORD_INFO, mRecordCallbackDelegate);
    }

    @Override
    public void onConsoleModeChanged(PLAYER_MODE.SUB_CONSOLE_MODE lastSubMode, PLAYER_MODE.SUB_CONSOLE_MODE currentSubMode) {
        mConsoleMode = currentSubMode;
        IPlayerChannelsController lastController = mCurrentChannelsController;
        if (PLAYER_MODE.SUB_CONSOLE_MODE.PLAYBACK == currentSubMode) {
            mCurrentChannelsController = mPlaybackController;
            mPreviewController.closeAllChannels();
            resetPlaybackPlayerHeight();
        } else {
            mCurrentChannelsController = mPreviewController;
            mPlaybackController.stopPlayback();

            if (isFragmentVisible()) {
                boolean isWifi = !CellularDataReminder.getInstance().shouldRemindCellularData();
                mPreviewController.handleAllChannels(isWifi);
            }

            mPlayerController.setMaxPlayerHeight(-1);
        }

        if (!lastController.equals(mCurrentChannelsController)) {
            mPlayerController.updateAllCells();
            mPlayerBar.updateBarState();
        }
    }

    @Override
    public void onLiveModeChanged(PLAYER_MODE.LIVE_SUB_MODE lastSubMode, PLAYER_MODE.LIVE_SUB_MODE currentSubMode) {
        mLiveMode = currentSubMode;
        mPreviewController.onLiveModeChanged(lastSubMode, currentSubMode);
    }

    @Override
    public PLAYER_DEF.SCREEN_MODE getScreenMode() {
        return mPlayerController.getScreenMode();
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
    public boolean getIsWorkingForLive() {
        return mConsoleMode == PLAYER_MODE.SUB_CONSOLE_MODE.LIVE;
    }

    @Override
    public boolean getIsLiveInRoot() {
        return (mConsoleMode == PLAYER_MODE.SUB_CONSOLE_MODE.LIVE) && (mLiveMode == PLAYER_MODE.LIVE_SUB_MODE.MAIN);
    }

    @Override
    public boolean getIsWorkingForPlayback() {
        return mConsoleMode == PLAYER_MODE.SUB_CONSOLE_MODE.PLAYBACK;
    }

    @Override
    public boolean getIsPlaybackInRoot() {
        return (mConsoleMode == PLAYER_MODE.SUB_CONSOLE_MODE.PLAYBACK) && (mPlaybackMode == PLAYER_MODE.PLAYBACK_SUB_MODE.MAIN);
    }

    @Override
    public boolean getIsWorkingForClip() {
        return (mConsoleMode == PLAYER_MODE.SUB_CONSOLE_MODE.LIVE) && (mLiveMode == PLAYER_MODE.LIVE_SUB_MODE.CLIP);
    }

    @Override
    public boolean getIsWorkingForTalk() {
        return (mConsoleMode == PLAYER_MODE.SUB_CONSOLE_MODE.LIVE) && (mLiveMode == PLAYER_MODE.LIVE_SUB_MODE.TALK);
    }

    @Override
    public boolean getIsWorkingForPTZ() {
        return (mConsoleMode == PLAYER_MODE.SUB_CONSOLE_MODE.LIVE) && (mLiveMode == PLAYER_MODE.LIVE_SUB_MODE.PTZ);
    }

    @Override
    public boolean getShowPlaybackCover() {
        return false;
    }

    @Override
    public boolean getIsAllLiveClose() {
        int pageIndex = getCurrentPageIndex();
        int countPerPage = getCellsCountPerPage();
        List<Channel> list = getChannels();

        for (int i = 0; i < list.size(); i++) {
            Channel channel = list.get(i);

            if ((i >= pageIndex * countPerPage)
                    && (i < (pageIndex + 1) * countPerPage)) {

                int status = channel.getPreviewStatus();
                if ((-2 == status)
                        || (-8 == status)
                        || (-3 == status)) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public boolean isSoundOn() {
        boolean isAllLiveSoundOn = BCAudioPlayer.getPlayer().getIsPlaying();

        Channel channel = getCurrentChannel();
        if (null == channel) {
            return isAllLiveSoundOn;
        }

        Device device = channel.getDevice();
        if (null == device) {
            return isAllLiveSoundOn;
        }

        if (mPreviewController == mCurrentChannelsController) {
            return isAllLiveSoundOn && channel.getDBChannelInfo().getIsEncodeAudio();
        }

        return isAllLiveSoundOn;
    }

    @Override
    public boolean getIsAllPlaybackClose() {
        int pageIndex = getCurrentPageIndex();
        int countPerPage = getCellsCountPerPage();
        List<Channel> list = getChannels();

        for (int i = 0; i < list.size(); i++) {
            Channel channel = list.get(i);

            if ((i >= pageIndex * countPerPage)
                    && (i < (pageIndex + 1) * countPerPage)) {

                PLAYBACK_DEF.PLAYBACK_STATE playerState = channel.getPlaybackStateJni();
                if (PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_PAUSED != playerState) {
                    int status = channel.getPlaybackStatus();
                    if ((2 == status)
                            || (7 == status)
                            || (6 == status)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    @Override
    public BCFragment getFragment() {
        return this;
    }

    @Override
    public Context getPlayerContext() {
        return getContext();
    }

    @Override
    public Activity getPlayerActivity() {
        return getActivity();
    }

    @Override
    public void showPlayerTouchBlockMask() {
        mPlayerBar.hidePopupWindows();
        mScreenTouchBlockMask.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePlayerTouchBlockMask() {
        mScreenTouchBlockMask.setVisibility(View.GONE);
    }

    @Override
    public void showPTZAnimation(PTZ_ACTION ptzAction) {
        mPlayerController.showPTZAnimation(ptzAction);
    }

    @Override
    public ProgressDialog getPlayerProgressBar() {
        if (null == mProgressDialog) {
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

    @Override
    public void reportPbEventFb(String event) {
        reportEvent("playerPlayback", event);
    }

    @Override
    public void gotoLive() {
        if (!isAdded()) {
            return;
        }

        if (Utility.getIsLandscape()) {
            mLandscapeController.updateViews();
        }

        try {
            int count = getChildFragmentManager().getBackStackEntryCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    getChildFragmentManager().popBackStack();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void gotoPTZ() {
        if (getIsWorkingForPTZ()) {
            return;
        }

        mConsolePreviewFragment.backToBottomFragment();
        mConsolePreviewFragment.goToPTZFragment();
    }

    private void gotoCommonPlayer() {
        Activity playerAcitvity = getActivity();
        if (!(playerAcitvity instanceof PlayerActivity)) {
            return;
        }

        PlayerActivity activity = (PlayerActivity) playerAcitvity;
        activity.gotoCommonPlayer();
    }

    /**
     * Works only from playback with a file on show. It opens the download fragment with the
     * current device, the current time, that file and the controller's file provider.
     */
    private void gotoDownload() {
        if (mCurrentChannelsController != mPlaybackController) {
            Utility.showErrorTag();
            return;
        }

        Channel channel = getCurrentChannel();
        if (null == channel) {
            Utility.showErrorTag();
            return;
        }

        RemoteFileInfo fileInfo = mPlaybackController.getCurrentShowingFile();
        if (null == fileInfo) {
            return;
        }

        BCFragment bcFragment = new BCBinocularDownloadFragment(getCurrentDevice(), mPlaybackController.getCurrentTime(),
                fileInfo, mPlaybackController.getFilesProvider());
        goToSubFragment(bcFragment);
    }

    /**
     * Prepares the device's remote managers and marks the device and the selected channel as the
     * ones being edited. Only while this fragment is visible does it open the remote settings
     * activity 150 ms later. The console is first sent back to live.
     */
    private void goRemoteConfigForDevice(Device device) {
        if (null == device) {
            Utility.showErrorTag();
            return;
        }

        Channel channel = getCurrentChannel();
        if (null == channel) {
            return;
        }

        runOnUiThread(() -> {
            gotoLive();
        });

        device.initRemoteManagerOfDeviceAndChannels();
        GlobalAppManager.getInstance().setEditDevice(device);
        GlobalAppManager.getInstance().setEditChannel(channel);
        if (isVisible()) {
            reportEvent("listRemoteConfig");
            mUIHandler.postDelayed(() -> {
                Intent intent = new Intent(getActivity(), RemoteActivity.class);
                startActivity(intent);
            }, 150);
        }
    }

    /**
     * Opens the dialog at the channel's current mode. When the dialog closes on a different mode,
     * it reports an event chosen by the value, 0, 1 or 2 (other values report nothing), and sends
     * that mode to all channels of the device. Closing on the same mode sends nothing.
     */
    private void dayNightClick() {
        Context context = getContext();
        if (null == context) {
            return;
        }

        Channel channel = getCurrentChannel();
        if (null == channel) {
            return;
        }

        reportEventFb("liveColorMode");

        DayNightDialog dialog = new DayNightDialog(context);
        int currentMode = channel.getDayNightMode();
        dialog.setMode(currentMode);
        dialog.setOnDismissListener(dialogInterface -> {
            int mode = dialog.getMode();
            if (currentMode == mode) {
                return;
            }

            switch (mode) {
                case 2:
                    reportEventFb("liveColorModeBlack");
                    break;

                case 1:
                    reportEventFb("liveColorModeColor");
                    break;

                case 0:
                    reportEventFb("liveColorModeAuto");
                    break;

                default:
                    break;
            }

            setDayNightMode(mode);
        });
        dialog.show();
    }

    /**
     * Selects a cell and also stores its channel as mNeedSelectChannel, so a reload right
     * afterwards keeps this choice. The change handler runs only when the selected channel really
     * differs.
     */
    public void setCurrentItemWithIndex(int index) {
        Channel lastChannel = getCurrentChannel();
        mNeedSelectChannel = getChannelAtIndex(index);
        mPlayerController.selectCellAtIndex(index);

        Channel channel = getCurrentChannel();
        if ((null != channel) && !channel.equals(lastChannel)) {
            onSelectedChannelChanged(lastChannel, channel);
        }
    }

    /**
     * Queues the device's first sorted channel for selection at the next reload. A null device, or
     * one without channels, leaves any earlier request in place.
     */
    public void setNeedPreviewDevice(Device device) {
        if ((null != device)
                && (device.getChannelCount() > 0)) {
            mNeedSelectChannel = device.getChannelAtIndexSorted(0);
        }
    }

    public void setNeedPreviewChannel(Channel channel) {
        mNeedSelectChannel = channel;
    }

    /**
     * Returns the queued channel's index in the current list. It is -1 when no channel is queued
     * or the queued one is not in the list.
     */
    public int getFirstSelectedChannelIndex() {
        return mControlChannels.indexOf(mNeedSelectChannel);
    }

    public void setScrollDelegate(ConsolePreviewFragment.GoToPreviewListFragmentDelegate delegate) {
        mConsolePreviewFragment.setScrollDelegate(delegate);
    }

    /**
     * Resets the console to live, closes the live streams and reloads the channels, so a channel
     * queued with setNeedPreviewDevice or setNeedPreviewChannel becomes selected. The alarm marks
     * are then refreshed.
     */
    public void goSeeAlarmLive() {
        backToBottomFragment();
        gotoLive();
        mPreviewController.closeAllChannels();
        reloadControlChannels();
        refreshAlarmStatus();
    }

    /**
     * Keeps the console as it is, reloads the channels, and tells the console fragment whether the
     * reload changed the selected channel, compared by reference.
     */
    public void goSeeAlarmPlayback() {
        mPreviewController.closeAllChannels();
        Channel lastChannel = getCurrentChannel();
        reloadControlChannels();
        refreshAlarmStatus();

        Channel channel = getCurrentChannel();
        if (null != mConsolePreviewFragment) {
            mConsolePreviewFragment.goSeeAlarmPlayback(lastChannel != channel);
        }
    }

    /**
     * Asks for USER_PORTRAIT, which holds portrait even while the device is turned sideways. After
     * 5000 ms it asks for USER, letting rotation follow the sensor again, but only if the fragment
     * still has an activity and is not hidden.
     */
    private void onLandscapeBackClick() {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }

        if (!Utility.getIsLandscape()) {
            return;
        }

        try {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
            mPlayerBar.setTopPanelMomentaryVisible(PLAYER_BAR_INVISIBLE_DELAY);

            // Let the user rotate the screen freely again after a while
            mUIHandler.postDelayed(() -> {
                if (null == getActivity()) {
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
     * Chooses the storage tip for the selected device. Devices that never reported abilities are
     * skipped. When the AppClient check passes and the device is shared without cloud replay
     * privilege, the tips are hidden. HDD state 1 loads the slot picture, state 2 shows the
     * not-formatted tip, and any other state hides the tips and clears the cell's error mark.
     */
    private void checkSdCardAndShowTips() {
        Channel channel = getCurrentChannel();
        if (null == channel) {
            return;
        }

        Device device = channel.getDevice();
        if (null == device) {
            return;
        }

        if (!device.getIsEverHaveAbility()) {
            return;
        }

        if (null == getContext()) {
            Utility.showErrorTag();
            return;
        }

        if (AppClient.getIsReolinkCNClient() && device.getIsShareDevice() && !device.getIsSupportCloudReplayPrivilege()) {
            mConsolePreviewFragment.hideHddErrorTipsLayout();
            mPlayerController.updateHddErrorStatus(mControlChannels.indexOf(channel), false, false, "");
            return;
        }

        // state 1: no storage, show the tip with the picture of the card slot
        if (1 == device.getPlaybackHddState()) {
            boolean isSupportSdCard = device.getIsSupportSDCard();
            // ImageLoader is initialised again on each call, with an 8000 ms connect timeout and a
            // 5000 ms read timeout for the download.
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getContext())
                    .imageDownloader(new BaseImageDownloader(getContext(), 8000, 5000)).build();
            ImageLoader.getInstance().init(configuration);
            ImageLoader.getInstance().loadImage(GetSdCardSlotImageUrl.getImageUrl(device), GetSdCardSlotImageUrl.getImageOption(), new ImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // The load runs asynchronously, so the selection may have moved on in the
                    // meantime. A result for any other channel is dropped.
                    if (!channel.equals(getCurrentChannel())) {
                        return;
                    }

                    // A failed load still shows the tip, without a picture. In landscape playback
                    // the cell's mark is set without text.
                    mConsolePreviewFragment.showNoHddTipsLayout(null, false, isSupportSdCard, isBindCloud());
                    if (getIsWorkingForPlayback() && Utility.getIsLandscape()) {
                        mPlayerController.updateHddErrorStatus(mControlChannels.indexOf(channel), true, false, "");
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (!channel.equals(getCurrentChannel())) {
                        return;
                    }

                    mConsolePreviewFragment.showNoHddTipsLayout(loadedImage, true, isSupportSdCard, isBindCloud());
                    if (getIsWorkingForPlayback() && Utility.getIsLandscape()) {
                        String tip = isSupportSdCard ? Utility.getResString(R.string.live_no_sd_card_tip)
                                : Utility.getResString(R.string.remote_playback_setting_menu_no_hdd_tip);
                        mPlayerController.updateHddErrorStatus(mControlChannels.indexOf(channel), true, true, tip);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }
            });
            return;
        }

        // state 2: storage is not formatted
        if (2 == device.getPlaybackHddState()) {
            mConsolePreviewFragment.showHddNotFormatTipsLayout();
            return;
        }

        mConsolePreviewFragment.hideHddErrorTipsLayout();
        mPlayerController.updateHddErrorStatus(mControlChannels.indexOf(channel), false, false, "");
    }

    /**
     * Returns true when the account's cloud storage plan lists this device's UID, matched by a
     * linear scan with equals. A missing channel, device, plan or list gives false.
     */
    private boolean isBindCloud() {
        Channel channel = getCurrentChannel();
        if (null == channel) {
            return false;
        }

        Device device = channel.getDevice();
        if (null == device) {
            return false;
        }

        UserStoragePlanRequest.Bean cloudStorageBean = AccountManager.getInstance().getCloudStorageBean();
        if (null == cloudStorageBean) {
            return false;
        }

        List<String> devices = cloudStorageBean.getDevices();
        if (null == devices) {
            return false;
        }

        for (String deviceUid : devices) {
            if (deviceUid.equals(device.getDeviceUid())) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        mPlayerController.setPlayerVisible(View.VISIBLE);

        // Builds with FORCE_ACCOUNT_LOGIN open the login screen when no one is logged in. The rest
        // of the setup still runs.
        if (BuildConfig.FORCE_ACCOUNT_LOGIN) {
            AccountManager accountManager = AccountManager.getInstance();
            boolean isLogin = accountManager.isLogin();
            if (!isLogin) {
                Context context = getContext();
                Intent intent = new Intent(context, LoginAccountActivity.class);
                startActivity(intent);
            }
        }

        GlobalApplication.getInstance().addNetworkObserver(this);
        addChannelObservers();
        mPlayerController.updateAllCells();

        if (Utility.getIsLandscape()) {
            mLandscapeController.updateViews();
        }

        mPlayerBar.showBitrateBar();
        mPlayerBar.updateBarState();
        TimeoutMonitor.getInstance().registerListener(mDeviceTimeoutListener);
        reloadControlChannels();

        List<Channel> channelList = mControlChannels;
        for (Channel channel : channelList) {
            // Each channel's current stream type is recorded as its last one whenever the page
            // appears.
            channel.setLastSteamType(channel.getStreamType());
        }

        refreshAlarmStatus();

        HashSet<Device> deviceSet = GlobalAppManager.getDevicesForChannels(channelList);
        ArrayList<Device> devices = new ArrayList<>(deviceSet);
        GlobalAppManager.getInstance().closeAllBatteryExceptDevices(devices);

        if (null != getActivity()) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        refreshNetWorkTipState();

        // The cells are redrawn once more when a cellular reminder is due, since getPageException
        // shows the data-traffic page only in that case.
        boolean needCellularDataConfirm = CellularDataReminder.getInstance().shouldRemindCellularData();
        if (needCellularDataConfirm) {
            mPlayerController.updateAllCells();
        }

        // These two subscriptions exist only while the fragment is visible; onFragmentInVisible
        // removes them with unsubscribeAll.
        CMDSubscriptionCenter.subscribe(BC_CMD_E.BATTERY_LOW_POWER_STATE_CHANGE, mLowBatteryDelegate);
        CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_REPORT_3G_4G_INFO, mMobileInfoListener);

        onOrientationChanged();
    }

    @Override
    public void onFragmentInVisible() {
        super.onFragmentInVisible();
        mPlayerController.setPlayerVisible(View.INVISIBLE);
        mPreviewController.closeAllChannels();
        mPlaybackController.stopPlayback();
        mPlayerBar.hideBitrateBar();
        if (null != getActivity()) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        refreshAlarmStatus();

        GlobalApplication.getInstance().removeNetworkObserver(this);
        deleteChannelObservers();
        CMDSubscriptionCenter.unsubscribeAll(BC_CMD_E.BATTERY_LOW_POWER_STATE_CHANGE, mLowBatteryDelegate);
        CMDSubscriptionCenter.unsubscribeAll(BC_CMD_E.E_BC_CMD_REPORT_3G_4G_INFO, mMobileInfoListener);

        TimeoutMonitor.getInstance().unRegisterListener(mDeviceTimeoutListener);
    }

    /**
     * Refreshes the alarm mark of every index in the list, not only those on the visible page.
     */
    private void refreshAlarmStatus() {
        if (null == mControlChannels) {
            return;
        }

        if (null == mPlayerController) {
            return;
        }

        for (int i = 0; i < mControlChannels.size(); i++) {
            mPlayerController.updateCellAlarmStatus(i);
        }
    }

    /**
     * setFlags with FLAG_FULLSCREEN as the mask sets that flag in landscape and clears it in
     * portrait. The player, the landscape layout and the bar then adapt: the top panel is hidden
     * in landscape and shown briefly in portrait. Any capture popup is removed. Returning to
     * portrait clears the selected cell's storage error mark, which only landscape shows.
     */
    public void onOrientationChanged() {
        final boolean isLandscape = Utility.getIsLandscape();

        Activity activity = getActivity();
        if (null != activity) {
            Window window = activity.getWindow();
            if (null != window) {
                window.setFlags(
                        isLandscape ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        if (null != mPlayerController) {
            mPlayerController.onOrientationChanged();
        }

        if (null != mLandscapeController) {
            mLandscapeController.onOrientationChanged();
        }

        if (null != mPlayerBar) {
            mPlayerBar.onOrientationChanged(isLandscape);

            if (Utility.getIsLandscape()) {
                mPlayerBar.setTopPanelVisible(false);
            } else {
                mPlayerBar.setTopPanelMomentaryVisible(PLAYER_BAR_INVISIBLE_DELAY);
            }
        }

        refreshNetWorkTipState();
        mCaptureController.removeView();

        if (!isLandscape && (null != mPlayerController)) {
            mPlayerController.updateHddErrorStatus(mControlChannels.indexOf(getCurrentChannel()), false, false, "");
        }

        final IPlayerChannelsController lastController = mCurrentChannelsController;
        if (lastController == mPlaybackController) {
            mPlaybackController.onOrientationChanged();
        }
    }

    /**
     * Rebuilds the list from every binocular device and moves the observers over to it. The cell
     * to select is the queued channel if there is one, and otherwise the saved device's channel. A
     * channel missing from the new list gives -1 to selectCellAtIndex. The queued request is
     * cleared once used. The change handler can run twice: once for this selection, and again if
     * the count update or the visible-channel update moves the selection.
     */
    private void reloadControlChannels() {
        Channel lastSelectedChannel = getCurrentChannel();

        List<Device> devices = GlobalAppManager.getInstance().getBinocularDevices();
        List<Channel> channels = new ArrayList<Channel>();
        for (Device device : devices) {
            channels.addAll(device.getChannelListUnsorted());
        }

        // Only the size is compared. A list of the same size with different channels takes the
        // onVisibleChannelsChanged branch instead of reloading the player views.
        boolean channelCountChanged = (mControlChannels.size() != channels.size()) ? true : false;

        // The observers come off the old list before it is replaced, so channels that leave the
        // list stop calling back into this fragment.
        deleteChannelObservers();
        mControlChannels = channels;
        addChannelObservers();

        Channel needSelectChannel = (null != mNeedSelectChannel) ? mNeedSelectChannel : getSavedSelectedChannel();
        if (null != needSelectChannel) {
            int needSelectIndex = mControlChannels.indexOf(needSelectChannel);
            if (null == mPlayerController) {
                //显示不了播放器页面，就直接返回
                return;
            } else {
                mPlayerController.selectCellAtIndex(needSelectIndex);
            }
        }

        if (null != mNeedSelectChannel) {
            mNeedSelectChannel = null;
        }

        final Channel newChannel = getCurrentChannel();
        if ((null != newChannel)
                && !newChannel.equals(lastSelectedChannel)) {
            onSelectedChannelChanged(lastSelectedChannel, newChannel);
        }

        if (channelCountChanged) {
            onChannelsCountChanged(mControlChannels.size());
        } else {
            onVisibleChannelsChanged();
        }

        // This second check catches a selection moved by the player-view reload or by the
        // visible-channel update that has just run.
        final Channel currentChannel = getCurrentChannel();
        if (null == newChannel) {
            if (null != lastSelectedChannel) {
                onSelectedChannelChanged(lastSelectedChannel, currentChannel);
            }
        } else if (!currentChannel.equals(newChannel)) {
            onSelectedChannelChanged(newChannel, currentChannel);
        }
    }

    /**
     * Attaches three observers to each channel and one to each distinct device.
     * getDevicesForChannels returns a set, so a device with two channels is observed once.
     */
    private void addChannelObservers() {
        for (Channel channel : mControlChannels) {
            channel.addObserver(mPreviewObserver);
            channel.addObserver(mPlaybackObserver);
            channel.addObserver(mChannelTalkStateObserver);
        }

        for (Device device : GlobalAppManager.getDevicesForChannels(mControlChannels)) {
            device.addObserver(mDeviceObserver);
        }
    }

    private void deleteChannelObservers() {
        for (Channel channel : mControlChannels) {
            channel.deleteObserver(mPreviewObserver);
            channel.deleteObserver(mPlaybackObserver);
            channel.deleteObserver(mChannelTalkStateObserver);
        }

        for (Device device : GlobalAppManager.getDevicesForChannels(mControlChannels)) {
            device.deleteObserver(mDeviceObserver);
        }
    }

    /**
     * Reloads the player views for the new cell count and passes the count to the landscape
     * layout.
     */
    private void onChannelsCountChanged(int channelsCount) {
        if (null != mPlaybackController) {
            mPlayerController.reloadPlayerViews();
        }

        mLandscapeController.onChannelCountChanged(channelsCount);
    }

    private void onVisibleChannelsChanged() {
        Log.d(getClass().getName(), "(onVisibleChannelsChanged) --- ");

        mCurrentChannelsController.onVisibleChannelsChanged();
    }

    /**
     * Keeps the selection on the page now shown. If the selected cell lies outside the page range,
     * the page's first cell is selected. Example: with 2 cells per page and cell 1 selected,
     * moving to page 1 (cells 2 and 3) selects cell 2. The controller and the selection handler
     * run only when this changes the channel.
     */
    private void onVisiblePlayerCellsChanged(int pageIndex) {
        final int playerCellCountPerPage = getCellsCountPerPage();
        final int currentSelectedCellIndex = mPlayerController.getSelectedCellIndex();
        Channel lastSelectedChannel = getChannelAtIndex(currentSelectedCellIndex);

        final int pageFirstCellIndex = pageIndex * playerCellCountPerPage;
        int needSelectChannelIndex = currentSelectedCellIndex;
        if ((currentSelectedCellIndex < pageFirstCellIndex)
                || (currentSelectedCellIndex >= (pageIndex + 1) * playerCellCountPerPage)) {
            needSelectChannelIndex = pageFirstCellIndex;
            mPlayerController.selectCellAtIndex(needSelectChannelIndex);
        }

        final int channelIndex = needSelectChannelIndex;
        Channel currentSelectedChannel = getChannelAtIndex(channelIndex);
        if ((null != currentSelectedChannel)
                && !currentSelectedChannel.equals(lastSelectedChannel)) {
            onVisibleChannelsChanged();
            onSelectedChannelChanged(lastSelectedChannel, currentSelectedChannel);
        }
    }

    /**
     * Central handler for a new selection. It saves the selection, tells the current controller,
     * and reloads the menus in live mode. It applies the sound state again, which turns sound off
     * for a live channel without audio. It updates the bar and the landscape views, clears the old
     * channel's mark in landscape playback, and checks the storage tips again.
     */
    private void onSelectedChannelChanged(Channel oldChannel, Channel newChannel) {
        Log.d(getClass().getName(), "(onSelectedChannelChanged) --- ");

        saveSelectedChannel(newChannel);
        mCurrentChannelsController.onSelectedChannelChanged(oldChannel, newChannel);
        if (mCurrentChannelsController == mPreviewController) {
            mConsolePreviewFragment.reloadMenus();
        }
        setIsSoundOn(isSoundOn());
        mPlayerBar.updateBarState();

        if (Utility.getIsLandscape()) {
            mLandscapeController.updateCameraName();
            mLandscapeController.updateViews();
        }

        if (getIsWorkingForPlayback() && Utility.getIsLandscape()) {
            mPlayerController.updateHddErrorStatus(mControlChannels.indexOf(oldChannel), false, false, "");
            mLandscapeController.initFileTableLayoutManager();
        }

        checkSdCardAndShowTips();
    }

    /**
     * Stores both ids; getSavedSelectedChannel reads back only the device id.
     */
    private void saveSelectedChannel(Channel channel) {
        if (null == channel) {
            return;
        }

        Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_SELECTED_DEVICE",
                channel.getDeviceId());
        Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_SELECTED_CHANNEL",
                channel.getChannelId());
    }

    /**
     * Debounces page changes by PAGE_CHANGED_DELAY. Each change removes the previous pending run
     * before posting a new one, so a fast swipe across several pages acts only on the page where
     * it ends.
     */
    private void onSelectedPageChanged(int lastPageIndex, int currentPageIndex) {
        if (null != mPageChangeRunnable) {
            mUIHandler.removeCallbacks(mPageChangeRunnable);
        }

        mPageChangeRunnable = () -> {
            onVisiblePlayerCellsChanged(currentPageIndex);
        };
        mUIHandler.postDelayed(mPageChangeRunnable, PAGE_CHANGED_DELAY);
    }

    /**
     * The tip is shown only in portrait while the network type is none; in landscape it is always
     * hidden.
     */
    private void refreshNetWorkTipState() {
        boolean isConnected = (BC_NET_TYPE.BCSDK_NET_TYPE_NONE != GlobalApplication.getInstance().getNetworkType());
        if (!isConnected && !Utility.getIsLandscape()) {
            mNetworkErrorTip.setVisibility(View.VISIBLE);
        } else {
            mNetworkErrorTip.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles sound from the bar (true) or from the landscape layout (false), and reports an event
     * named after the mode and the source. In live mode, turning sound on for a channel that does
     * not encode audio shows a snackbar. An empty action text there hides the enable action, which
     * is offered only to an admin of a device that is not shared. The toggle still reaches
     * setIsSoundOn afterwards.
     */
    private void btnSoundAction(boolean isFromPlayerBar) {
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
        boolean isSoundOn = !isSoundOn();
        if (mCurrentChannelsController == mPreviewController) {
            if (isFromPlayerBar) {
                reportEvent(isSoundOn ? "liveSoundOn" : "liveSoundOff");
            } else {
                reportEvent(isSoundOn ? "liveFullremoteSoundOn" : "liveFullremoteSoundOff");
            }
        } else {
            if (isFromPlayerBar) {
                reportEvent(isSoundOn ? "playbackSoundOn" : "playbackSoundOff");
            } else {
                reportEvent(isSoundOn ? "playbackFullSoundOn" : "playbackFullSoundOff");
            }
        }

        // The channel does not record audio: tell the user, admins may enable it in the settings
        if ((mPreviewController == mCurrentChannelsController)
                && isSoundOn
                && !channel.getDBChannelInfo().getIsEncodeAudio()
                && (null != getView())) {
            boolean canEnable = device.getHasAdminPermission() && !device.getIsShareDevice();
            String tip = Utility.getResString(canEnable ? R.string.live_page_record_audio_off_tip
                    : R.string.live_page_record_audio_off_tip_for_user);
            Snackbar.make(getView(), tip, Snackbar.LENGTH_LONG)
                    .setAction(canEnable ? Utility.getResString(R.string.common_enable) : "",
                            v -> goRemoteConfigForDevice(device))
                    .setActionTextColor(Utility.getResColor(R.color.common_blue_text))
                    .show();
        }

        setIsSoundOn(isSoundOn);
    }

    /**
     * In live mode on a device that is not a base station, turning sound on is refused for a
     * channel without audio encoding. isOn != (isOn && encode) is true only for on together with
     * no audio; turning off always passes. After that the shared audio player is started or
     * stopped, and every sound button and the controller are told.
     */
    private void setIsSoundOn(boolean isOn) {
        if (mCurrentChannelsController == mPreviewController) {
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
                if (isOn != (isOn && isEncodeAudio)) {
                    Utility.showErrorTag();
                    return;
                }
            }
        }

        if (isOn) {
            BCAudioPlayer.getPlayer().startPlay();
        } else {
            BCAudioPlayer.getPlayer().stopPlay();
        }

        mPlayerBar.updateSoundButtonState();
        mLandscapeController.updateSoundButtonState();
        mCurrentChannelsController.onSoundStateChanged(isOn);
    }

    /**
     * Remembers the name of the top back-stack entry after each change; entry names are compared
     * with console fragment class names. A push onto an empty stack starts the mode named by that
     * entry and reports an event. Popping down to an empty stack ends the mode of the last top
     * entry. Changes between non-empty depths only update the remembered name.
     */
    private class ConsoleStateChangeListener implements FragmentManager.OnBackStackChangedListener {
        private String mLastName;

        @Override
        public void onBackStackChanged() {
            String fragmentName = null;

            FragmentManager manager = getChildFragmentManager();
            int count = manager.getBackStackEntryCount();
            if (count == 0) {
                if (ConsolePlaybackFragment.class.getName().equals(mLastName)) {
                    onConsoleModeChanged(PLAYER_MODE.SUB_CONSOLE_MODE.PLAYBACK, PLAYER_MODE.SUB_CONSOLE_MODE.LIVE);
                } else if (ConsolePTZFragment.class.getName().equals(mLastName)) {
                    onLiveModeChanged(PLAYER_MODE.LIVE_SUB_MODE.PTZ, PLAYER_MODE.LIVE_SUB_MODE.MAIN);
                } else if (ConsoleClipFragment.class.getName().equals(mLastName)) {
                    onLiveModeChanged(PLAYER_MODE.LIVE_SUB_MODE.CLIP, PLAYER_MODE.LIVE_SUB_MODE.MAIN);
                } else if (ConsoleTalkFragment.class.getName().equals(mLastName)) {
                    onLiveModeChanged(PLAYER_MODE.LIVE_SUB_MODE.TALK, PLAYER_MODE.LIVE_SUB_MODE.MAIN);
                }
            } else {
                FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(count - 1);
                fragmentName = entry.getName();

                if (mLastName == null) {
                    if (fragmentName.equals(ConsolePlaybackFragment.class.getName())) {
                        reportEvent("livePlayback");
                        onConsoleModeChanged(PLAYER_MODE.SUB_CONSOLE_MODE.LIVE, PLAYER_MODE.SUB_CONSOLE_MODE.PLAYBACK);
                    } else if (fragmentName.equals(ConsoleClipFragment.class.getName())) {
                        reportEvent("liveClip");
                        onLiveModeChanged(PLAYER_MODE.LIVE_SUB_MODE.MAIN, PLAYER_MODE.LIVE_SUB_MODE.CLIP);
                    } else if (fragmentName.equals(ConsolePTZFragment.class.getName())) {
                        reportEvent("livePtz");
                        onLiveModeChanged(PLAYER_MODE.LIVE_SUB_MODE.MAIN, PLAYER_MODE.LIVE_SUB_MODE.PTZ);
                    } else if (fragmentName.equals(ConsoleTalkFragment.class.getName())) {
                        reportEvent("liveTalk");
                        onLiveModeChanged(PLAYER_MODE.LIVE_SUB_MODE.MAIN, PLAYER_MODE.LIVE_SUB_MODE.TALK);
                    }
                }
            }

            mLastName = fragmentName;
        }
    }

    private class PlayerControllerDelegate implements IBCPlayerDelegate {
        @Override
        public void playerCellDidSingleClick(final int selectedCellIndex) {
            // Single and double clicks on a cell both only tell the landscape layout about the
            // click.
            mLandscapeController.onCellClick(false);
        }

        @Override
        public void playerCellDidDoubleClick(int selectedCellIndex) {
            mLandscapeController.onCellClick(false);
        }

        @Override
        public void scrollLayoutZoomIn() {

        }

        @Override
        public void scrollLayoutZoomOut() {

        }

        @Override
        public void reconnectViewClick(int selectedCellIndex) {
            playerCellDidSingleClick(selectedCellIndex);

            Channel currentChannel = getCurrentChannel();
            if (null != currentChannel) {
                final Device device = currentChannel.getDevice();
                if (null != device && BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == device.getDeviceState()) {

                    GlobalAppManager.getInstance().setEditDevice(device);
                    gotoLive();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("ARGUMENT_KEY_ONLY_LOGIN", true);
                    bundle.putString("ARGUMENT_KEY_REASON", device.isBatteryDevice() ? ReLoginFragment.getPasswordWrongTip() : ReLoginFragment.getPasswordUsernameWrongTip());
                    ReLoginFragment fragment = (ReLoginFragment) ReLoginFragment.instantiate(getContext(), ReLoginFragment.class.getName(), bundle);
                    goToSubFragment(fragment);
                    return;
                } else if (null != device && device.getIsShowSetupWizard()
                        && BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState()) {

                    Intent intent = new Intent(getActivity(), InitDeviceActivity.class);
                    intent.putExtra("DEVICE_OBJ", device);
                    startActivityForResult(intent, 2);
                    return;
                }
            }

            if (mCurrentChannelsController == mPreviewController) {
                reportEvent("liveFrameClickPlay");
            } else if (mCurrentChannelsController == mPlaybackController) {
                reportPbEventFb("playbackFrameClickPlay");
            }

            mCurrentChannelsController.onReconnectViewClick(selectedCellIndex);
        }

        @Override
        public void onPageScroll() {
            if (null != mPageChangeRunnable) {
                mUIHandler.removeCallbacks(mPageChangeRunnable);
                mPageChangeRunnable = null;
            }
        }

        @Override
        public void onPageChanged(int lastPageIndex, int currentPageIndex) {
            onSelectedPageChanged(lastPageIndex, currentPageIndex);
        }

        @Override
        public void onPlayerScrollDown() {
            if (Utility.getIsLandscape()) {
                return;
            }

            reportEvent("liveBackToDeviceListGlide");
            gotoMainActivity();
        }

        @Override
        public boolean acceptElectronicZoomIn() {
            return mCurrentChannelsController.acceptElectronicZoomIn();
        }

        @Override
        public void onHddHelpButtonClick() {
            Log.d(getClass().getName(), "show hdd help dialog:  hdd click");
            if (getContext() == null)
                return;
            HddErrorTipsDialog dialog = new HddErrorTipsDialog(getContext(), mConsolePreviewFragment.getDeviceHddTipsImageBitmap(), null, true);
            dialog.show();
        }

        @Override
        public void playerLayoutDidChange() {
            onVisibleChannelsChanged();
        }

        @Override
        public void playerCellOnStartElectronicZoomIn() {
            reportEvent("liveDigitalZoom");
        }
    }

    /**
     * Every callback only posts to mUIHandler, and the Runnables recheck the mode and the list
     * index when they run. Audio is posted only for the selected channel, so only its sound is
     * played.
     */
    private class PreviewObserver extends ChannelPreviewObserver {
        @Override
        public void previewVideoDataChanged(Channel channel) {
            mUIHandler.post(new PreviewVideoChangeRunnable(channel));
        }

        @Override
        public void previewAudioDataChanged(Channel channel) {
            if ((null != channel)
                    && channel.equals(getCurrentChannel())) {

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
     * Mirrors PreviewObserver for playback. Audio is again posted only for the selected channel.
     */
    private class PlaybackObserver extends ChannelPlaybackObserver {
        @Override
        public void playbackVideoDataChanged(Channel channel) {
            mUIHandler.post(new PlaybackVideoChangeRunnable(channel));
        }

        @Override
        public void playbackAudioDateChanged(Channel channel) {
            if ((null != channel)
                    && channel.equals(getCurrentChannel())) {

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

    private class PlayerTalkStateObserver extends ChannelTalkStateObserver {
        @Override
        public void talkStateChange(Channel channel) {
            mUIHandler.post(new DeviceTalkStateChangeRunnable(channel));
        }
    }

    /**
     * PlayerDeviceObserver posts this only for the selected device. It updates the controller, the
     * live menus and the device name on the bar.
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

            mCurrentChannelsController.onDeviceLoginStateChanged(mDevice);
            if (getIsWorkingForLive()) {
                mConsolePreviewFragment.reloadMenus();
            }
            mPlayerBar.updateDeviceName();
        }
    }

    /**
     * Reads the audio data in the constructor, on the callback's thread, and keeps that reference
     * for run. run pushes it to the player as music audio only in playback mode with sound on.
     */
    private class PlaybackAudioChangeRunnable implements Runnable {
        Channel mChannel;
        BCAudioData mAudioData = null;

        public PlaybackAudioChangeRunnable(Channel channel) {
            mChannel = channel;

            BCAudioData audioData = channel.getPlaybackAudioData();
            if (null == audioData) {
                return;
            }

            mAudioData = audioData;
        }

        @Override
        public void run() {
            if ((null == mChannel)
                    || (null == mAudioData)) {
                return;
            }

            Device device = mChannel.getDevice();
            if (null == device) {
                return;
            }

            if (!getIsWorkingForPlayback()) {
                return;
            }

            if (!isSoundOn()) {
                return;
            }

            mAudioData.setStreamType(AudioManager.STREAM_MUSIC);
            BCAudioPlayer.getPlayer().pushAudioData(mAudioData);
        }
    }

    /**
     * Ignored outside playback, and for channels no longer in the list. Otherwise it updates the
     * controller, the cell, the bar and the landscape play states.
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

            if (!getIsWorkingForPlayback()) {
                return;
            }

            int channelIndex = mControlChannels.indexOf(mChannel);
            if (-1 == channelIndex) {
                return;
            }


            mPlaybackController.onPlaybackStatusChanged();
            mPlayerController.updateCellStatus(channelIndex);
            mPlayerBar.updateBarState();
            mLandscapeController.updateAllPlayState();
        }
    }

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

            if (!getIsWorkingForPlayback()) {
                return;
            }

            int channelIndex = mControlChannels.indexOf(mChannel);
            if (-1 == channelIndex) {
                return;
            }

            mPlayerController.updateCellRecordStatus(channelIndex);
            mPlayerBar.updateRecordButtonState();
            mLandscapeController.updateRecordButtonState();
        }
    }

    /**
     * Draws only while the status is 7 or 6, which the data source shows as opening or open. The
     * first frame that arrives during loading moves the channel from 7 to 6, so the cell turns
     * open on the frame that becomes visible.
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

            int channelIndex = mControlChannels.indexOf(mChannel);
            if (-1 == channelIndex) {
                return;
            }

            if ((7 != mChannel.getPlaybackStatus())
                    && (6 != mChannel.getPlaybackStatus())) {

                return;
            }

            // Battery devices: skip the first half second of frames
            if ((mChannel.getDevice() != null) && mChannel.getDevice().isBatteryDevice()) {
                YUVFrameData frameData = mChannel.getPlaybackFrameData();
                if (null != frameData) {
                    // Example: a pts of 1,300 with a first pts of 1,000 gives 300, which is below
                    // 500, so this frame is not drawn.
                    if ((frameData.getPts() - frameData.getFirstPts()) < 500) {
                        return;
                    }
                }
            }

            if ((7 == mChannel.getPlaybackStatus())
                    && (null != mChannel.getPlaybackFrameData())) {

                mChannel.setPlaybackStatus(6);
            }

            mPlaybackController.onPlaybackVideoDataChanged(mChannel);
            mPlayerController.updateCellImageData(channelIndex);
        }
    }

    /**
     * Ability and login changes are posted only for the selected device, compared by reference.
     * Camera state changes are ignored.
     */
    private class PlayerDeviceObserver extends DeviceObserver {
        @Override
        public void deviceAbilityChanged(Device device) {
            if (device != getCurrentDevice()) {
                return;
            }

            mUIHandler.post(new DeviceAbilityChangeRunnable(device));
        }

        @Override
        public void deviceLoginStateChanged(Device device) {
            if (device != getCurrentDevice()) {
                return;
            }

            mUIHandler.post(new DeviceLoginStateChangeRunnable(device));
        }

        @Override
        public void deviceCameraStateChanged(Device device) {

        }
    }

    /**
     * Checks the storage tips again and tells the controller before it checks whether the device
     * is still selected. The landscape views are refreshed only when it still is.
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

            Device device = getCurrentDevice();
            if (null == device) {
                return;
            }
            if (!mDevice.equals(device)) {
                return;
            }

            if (Utility.getIsLandscape()) {
                mLandscapeController.updateViews();
            }
        }
    }

    /**
     * Subscribed only while the fragment is visible. In live mode it redraws the low-battery mark
     * of the selected channel only; the loop finds that channel's index by reference.
     */
    private class BatteryLowDelegate implements ICallbackDelegate {
        @Override
        public void resultCallback(Object data, BC_RSP_CODE responseCode, Bundle bundle) {
            if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == responseCode) {
                return;
            } else if (BC_RSP_CODE.E_BC_RSP_OK != responseCode) {
                return;
            }

            if (data == null) {
                Utility.showErrorTag();
                return;
            }

            if (!(data instanceof Channel)) {
                return;
            }

            Channel channel = (Channel) data;
            if (!getIsWorkingForLive()) {
                return;
            }

            Channel currentChannel = getCurrentChannel();
            if ((currentChannel == null) || (currentChannel != channel)) {
                return;
            }

            int selectChannelIndex = -1;
            for (int i = 0; i < mControlChannels.size(); i++) {
                Channel selectChannel = mControlChannels.get(i);
                if (selectChannel == channel) {
                    selectChannelIndex = i;
                    break;
                }
            }
            if (selectChannelIndex >= 0) {
                mPlayerController.updateCellLowBatteryStatus(selectChannelIndex);
            }
        }
    }

    /**
     * Subscribed from setListener until onDestroy. On an OK online-device report, it tells the
     * controller the camera is unbound when the selected channel's getIsBaseBindingChannel is
     * false.
     */
    class BaseChannelStatusObserver implements ICallbackDelegate {
        @Override
        public void resultCallback(Object data, BC_RSP_CODE responseCode, Bundle bundle) {
            if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == responseCode) {
                return;
            } else if (BC_RSP_CODE.E_BC_RSP_OK != responseCode) {
                return;
            }

            Channel channel = getCurrentChannel();
            if (channel != null && !channel.getIsBaseBindingChannel()) {
                mCurrentChannelsController.onUnbindCamera();
            }
        }
    }

    /**
     * When talk opens, the sound state from before is saved, and sound is switched on if it was
     * off, marking it as not chosen by the user. A later state other than OPENING switches sound
     * off again only if it was off before the talk and the user has not toggled it since. Example:
     * sound off, talk opens and sound goes on, talk closes and sound goes off again.
     */
    private class DeviceTalkStateChangeRunnable implements Runnable {
        Channel mChannel;

        public DeviceTalkStateChangeRunnable(Channel channel) {
            this.mChannel = channel;
        }

        @Override
        public void run() {
            if (null == mChannel) {
                Utility.showErrorTag();
                return;
            }

            if (!BCBinocularPlayerFragment.this.getIsWorkingForLive()) {
                return;
            }

            // Sound is switched on while talking and switched off afterwards unless the user chose otherwise
            final Channel channel = getCurrentChannel();
            if ((null != channel)
                    && (channel == mChannel)) {
                final BC_TALK_STATE_E talkState = mChannel.getTalkStateFromSDK();
                if (BC_TALK_STATE_E.OPENSUCCESS == talkState) {
                    mIsSoundOpenBeforeTalk = isSoundOn();
                    if (!isSoundOn()) {
                        setIsSoundOn(true);
                        mIsControlSoundByUser = false;
                    }
                } else {
                    if ((BC_TALK_STATE_E.OPENING != talkState)
                            && !mIsSoundOpenBeforeTalk
                            && !mIsControlSoundByUser
                            && isSoundOn()) {
                        setIsSoundOn(false);
                    }
                }
            }

            // The sound mark is redrawn for this channel's cell whether or not it is the selected
            // one.
            int channelIndex = -1;
            for (int i = 0; i < mControlChannels.size(); i++) {
                Channel tempChannel = mControlChannels.get(i);
                if (tempChannel == this.mChannel) {
                    channelIndex = i;
                    break;
                }
            }
            if (channelIndex >= 0) {
                mPlayerController.updateCellSoundStatus(channelIndex);
            }
        }
    }

    /**
     * Updates the alarm mark in any mode; the data source shows alarm marks only in live.
     */
    private class AlarmStateChangeRunnable implements Runnable {
        Channel mChannel;

        public AlarmStateChangeRunnable(Channel mChannel) {
            this.mChannel = mChannel;
        }

        @Override
        public void run() {
            if (null == this.mChannel) {
                Utility.showErrorTag();
                return;
            }

            if (null == mControlChannels) {
                return;
            }

            int channelIndex = mControlChannels.indexOf(mChannel);
            if (-1 != channelIndex) {
                mPlayerController.updateCellAlarmStatus(channelIndex);
            }
        }
    }

    /**
     * Ignored outside live mode and for channels no longer in the list. Otherwise it updates the
     * cell, the bar and the landscape play states.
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

            if (!getIsWorkingForLive()) {
                return;
            }

            int channelIndex = mControlChannels.indexOf(mChannel);
            if (-1 == channelIndex) {
                return;
            }

            mPlayerController.updateCellStatus(channelIndex);
            mPlayerBar.updateBarState();
            mLandscapeController.updateAllPlayState();
        }
    }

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

            if (!getIsWorkingForLive()) {
                return;
            }

            int channelIndex = mControlChannels.indexOf(mChannel);
            if (-1 == channelIndex) {
                return;
            }

            mPlayerController.updateCellRecordStatus(channelIndex);
            mPlayerBar.updateRecordButtonState();
            mLandscapeController.updateRecordButtonState();
        }
    }

    /**
     * Plays audio only while the channel is at -3, the status the data source shows as open, in
     * live mode with sound on. The audio data is read in the constructor, on the callback's
     * thread.
     */
    private class PreviewAudioChangeRunnable implements Runnable {
        Channel mChannel = null;
        BCAudioData mAudioData = null;

        public PreviewAudioChangeRunnable(Channel channel) {
            mChannel = channel;

            BCAudioData audioData = channel.getPreviewAudioData();
            if (null == audioData) {
                return;
            }

            mAudioData = audioData;
        }

        @Override
        public void run() {
            if ((null == this.mChannel)
                    || (null == mAudioData)) {
                return;
            }

            if (-3 != mChannel.getPreviewStatus()) {
                return;
            }

            if (!getIsWorkingForLive()) {
                return;
            }

            if (!isSoundOn()) {
                return;
            }


            boolean isTalkSpeakerOpen = mPreviewController.getIsTalkSpeakerOpen();

            // While talking without speaker the audio goes to the voice call stream
            if ((BC_TALK_STATE_E.OPENSUCCESS == mChannel.getTalkStateFromSDK())
                    && !isTalkSpeakerOpen) {

                mAudioData.setStreamType(AudioManager.STREAM_VOICE_CALL);
            } else {
                mAudioData.setStreamType(AudioManager.STREAM_MUSIC);
            }
            BCAudioPlayer.getPlayer().pushAudioData(mAudioData);
        }
    }

    /**
     * Updates the bar's floodlight state only when the channel belongs to the selected device,
     * compared by reference.
     */
    private class FloodlightChangeRunnable implements Runnable {
        Channel mChannel;

        public FloodlightChangeRunnable(Channel mChannel) {
            this.mChannel = mChannel;
        }

        @Override
        public void run() {
            if (null == mChannel) {
                Utility.showErrorTag();
                return;
            }

            Device changeDevice = this.mChannel.getDevice();
            if (null == changeDevice) {
                Utility.showErrorTag();
                return;
            }

            Device currentDevice = getCurrentDevice();
            if (currentDevice == null) {
                return;
            }

            if (changeDevice != currentDevice) {
                return;
            }
            mPlayerBar.updateFloodlightState(mChannel.isFloodlightOpen());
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
                return;
            }
        }
    }

    /**
     * The live counterpart of PlaybackVideoChangeRunnable. It draws only at -3 or -8, and the
     * first frame that arrives at -8 moves the channel to -3.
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

            if ((-3 != mChannel.getPreviewStatus())
                    && (-8 != mChannel.getPreviewStatus())) {
                return;
            }

            int channelIndex = mControlChannels.indexOf(mChannel);
            if (-1 == channelIndex) {
                return;
            }

            if ((-8 == mChannel.getPreviewStatus())
                    && (null != mChannel.getPreviewFrameData())) {
                mChannel.setPreviewStatus(-3);
            }

            mPlayerController.updateCellImageData(channelIndex);
        }
    }

    /**
     * The landscape buttons go the same way as the bar's. Here only capture reports an event, and
     * sound is flagged as coming from the landscape layout.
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

    /**
     * Answers the player controller's questions about each cell by index into mControlChannels,
     * and picks live or playback data from the current mode.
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
                try {
                    File file = new File(channel.getChannelPlaybackSnapPath());
                    if (file.exists()) {
                        return "file://" + channel.getChannelPlaybackSnapPath();
                    }

                    return "file://" + channel.getChannelLiveSnapPath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public YUVFrameData getYUVDataAtIndex(int index) {
            Channel channel = getChannelAtIndex(index);
            if (null == channel) {
                return null;
            }

            return getIsWorkingForLive() ? channel.getPreviewFrameData() : channel.getPlaybackFrameData();
        }

        @Override
        public PLAYER_DEF.CELL_STATUS getCellStateAtIndex(int index) {
            Channel channel = getChannelAtIndex(index);
            Device device = (null != channel) ? channel.getDevice() : null;
            BC_DEVICE_STATE_E deviceState = (null != device) ? device.getDeviceState() : BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED;

            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == deviceState) {
                return PLAYER_DEF.CELL_STATUS.NONE;
            }

            if ((null != device)
                    && device.getIsShowSetupWizard()
                    && BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == deviceState) {
                return PLAYER_DEF.CELL_STATUS.NONE;
            }

            PLAYER_DEF.CELL_STATUS cellState = PLAYER_DEF.CELL_STATUS.NONE;
            if (getIsWorkingForLive()) {
                int liveState = (null != channel) ? channel.getPreviewStatus() : -7;
                switch (liveState) {
                    case -7:
                        cellState = PLAYER_DEF.CELL_STATUS.CLOSED;
                        break;

                    case -3:
                        cellState = PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED;
                        break;

                    case -8:
                    case -5:
                    case -2:
                        cellState = PLAYER_DEF.CELL_STATUS.OPENING;
                        break;

                    case -9:
                        cellState = PLAYER_DEF.CELL_STATUS.VIDEO_LOST;
                        break;

                    case -10:
                        cellState = PLAYER_DEF.CELL_STATUS.CAMERA_UNBIND;
                        break;

                    case -1:
                        break;

                    default:
                        if ((null != device)
                                && ((BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED == deviceState)
                                || (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT == deviceState))) {

                            cellState = PLAYER_DEF.CELL_STATUS.LOGIN_FAILED;
                        } else {
                            cellState = PLAYER_DEF.CELL_STATUS.OPEN_FAILED;
                        }
                        break;
                }
            } else {
                int playbackState = (null != channel) ? channel.getPlaybackStatus() : 3;
                switch (playbackState) {
                    case 3:
                        cellState = PLAYER_DEF.CELL_STATUS.CLOSED;
                        break;

                    case 6:
                        cellState = PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED;
                        break;

                    case 2:
                    case 7:
                        cellState = PLAYER_DEF.CELL_STATUS.OPENING;
                        break;

                    case 9:
                        cellState = PLAYER_DEF.CELL_STATUS.NO_FILE;
                        break;

                    case 8:
                        cellState = PLAYER_DEF.CELL_STATUS.CAMERA_UNBIND;
                        break;

                    case 1:
                        break;

                    default:
                        if ((null != device)
                                && ((BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED == deviceState)
                                || (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT == deviceState))) {

                            cellState = PLAYER_DEF.CELL_STATUS.LOGIN_FAILED;
                        } else {
                            cellState = PLAYER_DEF.CELL_STATUS.OPEN_FAILED;
                        }
                        break;
                }
            }
            return cellState;
        }

        @Override
        public String getCellStateStringAtIndex(int index) {
            Channel channel = getChannelAtIndex(index);
            Device device = (null == channel) ? null : channel.getDevice();
            BC_DEVICE_STATE_E deviceState = (null != device) ? device.getDeviceState() : BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED;

            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == deviceState) {
                return "";
            }

            if (null != device
                    && device.getIsShowSetupWizard()
                    && BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == deviceState) {
                return "";
            }

            String text = "";
            if (getIsWorkingForLive()) {
                int liveState = (null != channel) ? channel.getPreviewStatus() : -7;
                switch (liveState) {
                    case -7:
                    case -3:
                    case -1:
                    case 9:
                        break;

                    case -5:
                        text = Utility.getResString(R.string.common_Connecting);
                        break;

                    case -2:
                        text = BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING == deviceState ? Utility.getResString(R.string.common_Connecting) : Utility.getResString(R.string.live_player_cell_opening);
                        break;

                    case -8:
                        text = Utility.getResString(R.string.live_player_cell_loading_stream);
                        break;

                    case -9:
                        text = Utility.getResString(R.string.live_player_cell_camera_lost);
                        break;

                    case -10:
                        text = Utility.getResString(R.string.live_player_cell_camera_untied);
                        break;

                    default:
                        if ((null != device)
                                && ((BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED == deviceState)
                                || (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT == deviceState))) {

                            text = Utility.getResString(R.string.live_player_cell_login_failed);
                        } else {
                            text = Utility.getResString(R.string.live_player_cell_open_failed);
                        }
                        break;
                }
            } else {
                int playbackState = (null != channel) ? channel.getPlaybackStatus() : 3;
                switch (playbackState) {
                    case 1:
                    case 3:
                    case 6:
                        break;

                    case 2:
                        text = BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING == deviceState ? Utility.getResString(R.string.common_Connecting) : Utility.getResString(R.string.remote_playback_cell_status_opening);
                        break;

                    case 7:
                        text = Utility.getResString(R.string.remote_playback_cell_status_loading_stream);
                        break;

                    case 8:
                        text = Utility.getResString(R.string.live_player_cell_camera_untied);
                        break;

                    default:
                        if ((null != device)
                                && ((BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED == deviceState)
                                || (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT == deviceState))) {

                            text = Utility.getResString(R.string.live_player_cell_login_failed);
                        } else {
                            text = Utility.getResString(R.string.remote_playback_cell_status_open_failed);
                        }
                        break;
                }
            }
            return text;
        }

        @Override
        public boolean getIsShowSelectionBolder() {
            return false;
        }

        @Override
        public boolean getIsShowStateString() {
            return true;
        }

        @Override
        public boolean getIsShowRecordAtIndex(int index) {
            Channel channel = getChannelAtIndex(index);
            if (null == channel) {
                return false;
            }

            return getIsWorkingForLive() ? channel.getIsLiveRecord() : channel.getIsPlaybackRecord();
        }

        @Override
        public boolean getIsShowTalkAtIndex(int index) {
            return false;
        }

        @Override
        public long getRecordMillisAtIndex(int index) {
            Channel channel = getChannelAtIndex(index);
            if (null == channel) {
                return 0;
            }

            return getIsWorkingForLive() ? channel.getPreviewRecordStartMillis() : channel.getPlaybackRecordStartMillis();
        }

        @Override
        public boolean getIsShowAlarmAtIndex(int index) {
            Channel channel = getChannelAtIndex(index);
            return getIsWorkingForLive() && (null != channel) && channel.isMotion();
        }

        @Override
        public boolean getIsShowLowBatteryAtIndex(int index) {
            Channel channel = getChannelAtIndex(index);
            return getIsWorkingForLive() && (null != channel) && (channel.getIsBaseBindingChannel() || channel.getDevice().isBatteryDevice()) && channel.isLowPowerNotCharging();
        }

        @Override
        public boolean getIsHavePeopleAlarm(int index) {
            Channel channel = getChannelAtIndex(index);
            return getIsWorkingForLive() && (null != channel) && channel.isHavePeopleAlarm();
        }

        @Override
        public boolean getIsHaveVehicleAlarm(int index) {
            Channel channel = getChannelAtIndex(index);
            return getIsWorkingForLive() && (null != channel) && channel.isHaveVehicleAlarm();
        }

        @Override
        public boolean getIsHaveDogCatAlarm(int index) {
            Channel channel = getChannelAtIndex(index);
            return getIsWorkingForLive() && (null != channel) && channel.isHaveDogCatAlarm();
        }

        @Override
        public boolean getIsSupportAI(int index) {
            Channel channel = getChannelAtIndex(index);

            return (null != channel) && channel.getIsSupportAi();
        }

        @Override
        public boolean needExceptionPage() {
            return true;
        }

        @Override
        public BCGLPlayerExceptionPage.EXCEPTION getPageException(int pageIndex) {
            // Each page shows the two channels of one device
            Channel channel = getChannelAtIndex(pageIndex * 2);
            if (null == channel) {
                return BCGLPlayerExceptionPage.EXCEPTION.NONE;
            }

            Device device = channel.getDevice();
            if (null == device) {
                return BCGLPlayerExceptionPage.EXCEPTION.NONE;
            }

            BC_DEVICE_STATE_E deviceState = device.getDeviceState();
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == deviceState) {
                return BCGLPlayerExceptionPage.EXCEPTION.PASSWORD_ERROR;
            } else if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == deviceState
                    && device.getIsShowSetupWizard()) {
                return BCGLPlayerExceptionPage.EXCEPTION.NOT_INIT;
            }

            boolean needCellularDataConfirm = CellularDataReminder.getInstance().shouldRemindCellularData();
            if (needCellularDataConfirm) {
                List<Channel> list = device.getChannelListUnsorted();
                boolean isIdle = true;
                for (Channel temp : list) {
                    int liveStatus = temp.getPreviewStatus();
                    int playbackStatus = temp.getPlaybackStatus();
                    if ((-7 != liveStatus)
                            || (3 != playbackStatus)) {
                        isIdle = false;
                        break;
                    }
                }

                if (isIdle) {
                    return BCGLPlayerExceptionPage.EXCEPTION.DATA_TRAFFIC;
                }
            }

            return BCGLPlayerExceptionPage.EXCEPTION.NONE;
        }
    }

    /**
     * The screen mode is fixed by initController, so requests from outside are ignored here.
     */
    @Override
    public void setScreenMode(PLAYER_DEF.SCREEN_MODE screenMode) {

    }

    @Override
    public void playerBarSwitchBaseMode(boolean toBase) {

    }

    @Override
    public boolean getIsBinocularMode() {
        return true;
    }

    @Override
    public String getModuleName() {
        return "player";
    }

    /**
     * On an OK mobile-signal report for a device in live mode, updates the bar's signal mark from
     * the device's first available sorted channel. A device with no available channel is skipped.
     */
    private class MobileInfoListener implements ICallbackDelegate {
        @Override
        public void resultCallback(Object data, BC_RSP_CODE responseCode, Bundle bundle) {
            if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == responseCode) {
                return;
            } else if (BC_RSP_CODE.E_BC_RSP_OK != responseCode) {
                return;
            }
            if (!(data instanceof Device)) {
                return;
            }

            if (!getIsWorkingForLive()) {
                return;
            }
            final Device device = (Device) data;
            int availableChannelCount = device.getAvailableChannelCount();
            if (availableChannelCount == 0) {
                return;
            }
            List<Channel> channels = device.getAvailableChannelListSorted();
            Channel channel = channels.get(0);
            Log.d(getClass().getName(), "fortestMobile MobileInfoListener (successCallback) --- device = " + device.getDeviceUid());
            mPlayerBar.updateMobileSignalStatus(channel);
        }
    }
}
