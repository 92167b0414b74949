/*
 * Drives the player's first-level console menu. Once the activity is created, it builds a
 * BCPlayerConsoleFirstMenu on the root view and routes the menu's button callbacks to
 * sub-fragments (clip, talk, PTZ, playback), to an HDD tips dialog or to the HDD format screen.
 * Launch arguments may open playback straight away. Each time the fragment becomes visible,
 * reloadMenus works out every menu flag from the current channel, its device and the cached list
 * of bound devices, then hands them to the menu in one call. The HDD tip methods and
 * goSeeAlarmPlayback use mBcPlayerConsoleFirstMenu, so onActivityCreated must already have run
 * with a non-null view.
 */
package com.android.bc.player.consolefragment;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.R;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.bean.CloudDeviceList;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.player.BCPlayerConsoleFirstMenu;
import com.android.bc.player.HddErrorTipsDialog;
import com.android.bc.realplay.MenusDisplay;
import com.android.bc.remoteConfig.HDDFragment;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Console fragment showing the first-level player menu.
 */

public class ConsolePreviewFragment extends ConsoleFragment implements MenusDisplay {

    /**
     * Created in onActivityCreated and left null if the view was missing; reloadMenus and the tip
     * methods dereference it without a check.
     */
    BCPlayerConsoleFirstMenu mBcPlayerConsoleFirstMenu;

    /**
     * Set by showNoHddTipsLayout and passed to HddErrorTipsDialog when the no-HDD tip is tapped;
     * null until then.
     */
    private Bitmap mDeviceHddTipsImageBitmap;
    /**
     * Target of the leftward swipe; while null, the swipe does nothing.
     */
    private GoToPreviewListFragmentDelegate mGoToPreviewListFragmentDelegate;

    @Override
    public void onActivityCreated(Bundle saveInstance) {
        super.onActivityCreated(saveInstance);
        View rootView = getView();
        // Without a root view there is nothing to attach the menu or the touch listener to, so all
        // setup is skipped.
        if (rootView == null) {
            return;
        }

        mBcPlayerConsoleFirstMenu = new BCPlayerConsoleFirstMenu(rootView);
        mBcPlayerConsoleFirstMenu.setPreviewFirstMenuDelegate(new BCPlayerConsoleFirstMenu.FirstMenuDelegate() {
            @Override
            public void onClipClick() {
                goToSubFragment(new ConsoleClipFragment(), -1);
                reportEvent("player", "enterClip");
            }

            @Override
            public void onTalkClick() {
                goToSubFragment(new ConsoleTalkFragment(), -1);
            }

            @Override
            public void onPTZClick() {
                goToPTZFragment();
            }

            @Override
            public void onPlaybackClick() {
                ConsolePlaybackFragment consolePlaybackFragment = new ConsolePlaybackFragment();
                // The binocular flag in this fragment's arguments is copied to the playback
                // fragment, reusing its arguments bundle if it has one and creating one otherwise.
                if (getArguments() != null && getArguments().getBoolean("isBinocular")) {
                    if (consolePlaybackFragment.getArguments() != null) {
                        consolePlaybackFragment.getArguments().putBoolean("isBinocular", true);
                    } else {
                        Bundle args = new Bundle();
                        args.putBoolean("isBinocular", true);
                        consolePlaybackFragment.setArguments(args);
                    }
                }
                goToSubFragment(consolePlaybackFragment, -1);
                reportEvent("player", "enterPlayback");
            }

            @Override
            public void onShowNoHddTipsClick() {
                showNoHddDialog();
            }

            @Override
            public void onHddNeedToFormatClick() {
                goToFormat();
            }
        });

        // Base-station playback is checked first and takes precedence over the other two launch
        // flags; only it passes a flag on to the playback fragment.
        Bundle bundle = getArguments();

        if (bundle != null) {
            if (bundle.getBoolean("OPEN_BASE_STATION_PLAYBACK")) {
                ConsolePlaybackFragment consolePlaybackFragment = new ConsolePlaybackFragment();
                Bundle args = new Bundle();
                args.putBoolean("OPEN_BASE_STATION_PLAYBACK", true);
                consolePlaybackFragment.setArguments(args);
                goToSubFragment(consolePlaybackFragment, -1);
                reportEvent("player", "enterPlayback");
            } else if (getArguments().getBoolean("OPEN_PLAYBACK_RIGHT_NOW", false)
                    || getArguments().getBoolean("OPEN_PLAYBACK_FROM_WEB", false)) {
                // Plain playback launch: the new fragment gets no arguments.
                goToSubFragment(new ConsolePlaybackFragment(), -1);
                reportEvent("player", "enterPlayback");
            }
        }

        // A long leftward swipe opens the preview list
        rootView.setOnTouchListener(new View.OnTouchListener() {
            // Start point of the current gesture, kept in the listener between events and reset on
            // each ACTION_DOWN.
            int mStartX = 0;
            int mStartY = 0;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mStartX = (int) event.getRawX();
                        mStartY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: down at (500,300), move to (380,340) gives moveX=-120 and
                        // moveY=40; 120 > 100 and 120 > 80, so the delegate is called. Each
                        // qualifying ACTION_MOVE calls it again.
                        int moveX = (int) event.getRawX() - mStartX;
                        int moveY = (int) event.getRawY() - mStartY;
                        if (100 < -moveX
                                && Math.abs(moveX) > Math.abs(2 * moveY)) {
                            if (mGoToPreviewListFragmentDelegate != null) {
                                mGoToPreviewListFragmentDelegate.goToPreviewListFragment();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The listener consumes every event, so the click is raised here on
                        // release to keep click handling working.
                        rootView.performClick();
                        break;
                }
                // Returning true for ACTION_DOWN is what makes the later MOVE and UP events of the
                // gesture reach this listener.
                return true;
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    int getLayoutID() {
        return R.layout.player_first_menu_layout;
    }

    /**
     * Returns silently when there is no current channel or device. Remote managers are initialised
     * on the live device, then a clone of it becomes the edit device while the original channel
     * becomes the edit channel. HDDFragment is opened through the player-state fragment rather
     * than through this console's goToSubFragment.
     */
    public void goToFormat() {
        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if (channel == null) {
            return;
        }

        Device device = channel.getDevice();
        if (device == null) {
            return;
        }
        device.initRemoteManagerOfDeviceAndChannels();
        Device deviceTemp = (Device) device.clone();
        GlobalAppManager.getInstance().setEditDevice(deviceTemp);
        GlobalAppManager.getInstance().setEditChannel(channel);
        HDDFragment fragment = HDDFragment.newInstance(true);
        getPlayerStateProvider().getFragment().goToSubFragment(fragment);
    }

    /**
     * Forces portrait while the dialog is shown; the dismiss callback switches back to user-chosen
     * orientation. Without a context, nothing is shown.
     */
    private void showNoHddDialog() {
        if (getContext() == null) {
            return;
        }
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        HddErrorTipsDialog hddErrorTipsDialog = new HddErrorTipsDialog(getContext(), mDeviceHddTipsImageBitmap, new HddErrorTipsDialog.HddErrorTipsDialogDelegate() {
            @Override
            public void onDismiss() {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        }, false);
        hddErrorTipsDialog.show();
    }

    /**
     * Opens the PTZ console with no arguments; it is used by the menu callback and can also be
     * called from outside.
     */
    public void goToPTZFragment() {
        ConsolePTZFragment consolePTZFragment = new ConsolePTZFragment();
        goToSubFragment(consolePTZFragment, -1);
    }

    @Override
    protected void onFragmentVisible() {
        reloadMenus();
    }

    @Override
    protected void onFragmentInVisible() {

    }

    @Override
    public void reloadMenus() {
        // For a bound device that is shared, each feature also needs its own share permission; an
        // unbound or unshared device passes the sharing test. Example: a bound, shared device with
        // PTZ not shared gets PT and zoom off even if the channel supports them, while talk stays
        // on if talk is shared and supported.
        Channel currentChannel = getPlayerChannelProvider().getCurrentChannel();
        boolean isSupportPlayback;
        boolean isPlaybackHddNormal;
        boolean isPlaybackHddNotFormat;
        boolean isSupportPT;
        boolean isSupportZoomAndFocus;
        boolean isSupportTalk;
        boolean isSupportClip;
        boolean isNoAbilityData;
        boolean hasAdminPermission;
        boolean isIPCDevice;
        boolean isSupportFloodlight;
        boolean isFloodlightOpen;


        if (currentChannel != null && currentChannel.getDevice() != null) {
            Device device = currentChannel.getDevice();
            isIPCDevice = device.getIsIPCDevice();
            hasAdminPermission = device.getHasAdminPermission();
            CloudDeviceList userDeviceListItemInfoList = BindDeviceListManager.getCloudDeviceListFromSp();
            UserDeviceListItemInfo userDeviceListItemInfo = BindDeviceListManager.getBoundDeviceItemInfo(userDeviceListItemInfoList, device.getDeviceUid());

            boolean isDeviceBound = userDeviceListItemInfo != null;
            // A channel without a camera gets PT, zoom, talk and clip all off. With a camera,
            // admin permission gates PT, zoom and talk, but not clip.
            if (currentChannel.getIsHasCamera()) {
                if (hasAdminPermission) {
                    isSupportPT = (!isDeviceBound || !userDeviceListItemInfo.isShared() ||
                            userDeviceListItemInfo.isPTZShared()) && currentChannel.getIsSupportPT();
                    isSupportZoomAndFocus = (!isDeviceBound || !userDeviceListItemInfo.isShared() ||
                            userDeviceListItemInfo.isPTZShared()) && currentChannel.getIsSupportZoomAndFocus();
                    isSupportTalk = (!isDeviceBound || !userDeviceListItemInfo.isShared() ||
                            userDeviceListItemInfo.isTalkShared()) && currentChannel.getIsSupportTalk();
                } else {
                    isSupportPT = false;
                    isSupportZoomAndFocus = false;
                    isSupportTalk = false;
                }

                // Clip is off in binocular mode; otherwise it needs either channel clip support or
                // the device's clip-upgrade support.
                if (!mPlayerStateProvider.getIsBinocularMode() && (currentChannel.getIsSupportClip()
                        || device.isSupportClipUpgrade())) {
                    isSupportClip = true;
                } else {
                    isSupportClip = false;
                }
            } else {
                isSupportPT = false;
                isSupportZoomAndFocus = false;
                isSupportTalk = false;
                isSupportClip = false;
            }
            isNoAbilityData = !device.isHasAbilityData();
            // Playback depends on neither the camera nor admin permission, only on playback
            // sharing and device support.
            isSupportPlayback = (!isDeviceBound || !userDeviceListItemInfo.isShared() ||
                    userDeviceListItemInfo.isPlaybackShared()) && device.getIsSupportPlayback();


            // HDD state: 1 = normal, 2 = not formatted
            isPlaybackHddNormal = 1 == device.getPlaybackHddState();
            // Any other HDD state value leaves both flags false.
            isPlaybackHddNotFormat = 2 == device.getPlaybackHddState();

            isSupportFloodlight = currentChannel.getIsSupportFloodlight();
            isFloodlightOpen = currentChannel.isFloodlightOpen();
        } else {
            // With no channel or device, every feature is off, ability data counts as missing, and
            // the device is treated as an IPC.
            isSupportPT = false;
            isSupportZoomAndFocus = false;
            isSupportTalk = false;
            isSupportClip = false;
            isNoAbilityData = true;
            hasAdminPermission = false;
            isSupportPlayback = false;
            isPlaybackHddNormal = false;
            isPlaybackHddNotFormat = false;
            isIPCDevice = true;
            isSupportFloodlight = false;
            isFloodlightOpen = false;
        }

        // Twelve booleans passed by position: their order must match the reloadPages parameter
        // order, and the compiler cannot catch a swap.
        mBcPlayerConsoleFirstMenu.reloadPages(isSupportPT, isSupportZoomAndFocus, isSupportTalk, isSupportClip, isNoAbilityData,
                hasAdminPermission, isSupportPlayback, isPlaybackHddNormal, isPlaybackHddNotFormat, isIPCDevice, isSupportFloodlight,
                isFloodlightOpen);
    }

    /**
     * When the player is already in playback, the file search is re-run unless one is in progress.
     * Otherwise the player switches to live first, then the playback console opens.
     */
    public void goSeeAlarmPlayback(boolean isPlaybackSearching) {
        if (getPlayerStateProvider().getIsWorkingForPlayback()) {
            if (!isPlaybackSearching) {
                getPlayerStateProvider().getPlaybackController().playbackFilesSearch(false);
            }
        } else {
            getPlayerStateProvider().gotoLive();
            goToSubFragment(new ConsolePlaybackFragment(), -1);
            reportEvent("player", "enterPlayback");
        }
    }

    public void setScrollDelegate(GoToPreviewListFragmentDelegate goToPreviewListFragmentDelegate) {
        // The weak reference is read back at once, so the field ends up holding an ordinary strong
        // reference to the delegate.
        WeakReference<GoToPreviewListFragmentDelegate> weakReference = new WeakReference<>(goToPreviewListFragmentDelegate);
        mGoToPreviewListFragmentDelegate = weakReference.get();
    }

    public void showNoHddTipsLayout(Bitmap hddTipsImageBitmap, boolean isCardEmpty, boolean isCardError, boolean isSupportPlayback) {
        // The bitmap is stored before the tips are shown, so tapping the tip opens the dialog with
        // this image.
        mDeviceHddTipsImageBitmap = hddTipsImageBitmap;
        mBcPlayerConsoleFirstMenu.showNoHddErrorTips(isCardError, isCardEmpty, isSupportPlayback);
    }

    public void showHddNotFormatTipsLayout() {
        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        // SD card support defaults to false when there is no channel or device.
        boolean isSupportSDCard = false;
        if (channel != null && channel.getDevice() != null) {
            isSupportSDCard = channel.getDevice().getIsSupportSDCard();
        }
        mBcPlayerConsoleFirstMenu.showHddNoFormatTips(isSupportSDCard);
    }

    public void hideHddErrorTipsLayout() {
        mBcPlayerConsoleFirstMenu.hideHddErrorTips();
    }

    public Bitmap getDeviceHddTipsImageBitmap() {
        return mDeviceHddTipsImageBitmap;
    }


    /**
     * Implemented by the host that shows the preview list and set through setScrollDelegate; the
     * swipe listener calls it.
     */
    public interface GoToPreviewListFragmentDelegate {
        void goToPreviewListFragment();
    }

}
