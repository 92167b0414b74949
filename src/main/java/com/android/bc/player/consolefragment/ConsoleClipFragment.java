/*
 * Runs the player console's crop ("clip") editing page. It drives the parent's ClipController and
 * receives its notifications through the inner observer, which switches the page between loading,
 * failed, unsupported, upgrade and editing views. Becoming visible registers the observer, starts
 * the controller and crop action, and loads a snapshot bitmap as the crop view background.
 * Becoming invisible undoes those steps and forces the failed view. Controller notifications and
 * crop edits reach the views and the controller through mUIHandler, and crop rectangles dragged in
 * LiveCropView return through the delegate methods, with in-progress drags throttled.
 */
package com.android.bc.player.consolefragment;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.DemonstrateDialog;
import com.android.bc.component.LiveCropView;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.realplay.ClipController;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.UpgradeFragment;
import com.android.bc.sdkdata.live.crop.CropInfo;
import com.android.bc.util.Utility;

public class ConsoleClipFragment
        extends ConsoleFragment
        implements LiveCropView.ICropViewDelegate
{
    private static final String TAG = "ConsoleClipFragment";

    /**
     * Kept as one instance so the same object is added in onFragmentVisible and removed in
     * onFragmentInVisible and onDestroy; a fresh instance would not match the registered one.
     */
    private ClipObserver mClipObserver = new ClipObserver();
    private ClipController mClipController;

    /**
     * Created in findViews on the thread running onActivityCreated; observer callbacks, crop
     * updates and the decoded background bitmap are all posted through it.
     */
    private Handler mUIHandler;

    private View mNotSupportView;
    private View mUpgradeView;
    private View mLoadDataLayout;
    private View mCancelButton;
    private LoadDataView mLoadDataView;

    private LiveCropView mCropView;
    /**
     * Holds at most one pending throttled crop update; each cropInfoChanging replaces it and
     * cropInfoDidChanged cancels it.
     */
    private Runnable mCropInfoChangeRunnable;

    private DemonstrateDialog mTipDialog;

    /**
     * Starts at DEFAULT so the first switch to LOADING delays the loading indicator; setViewMode
     * assigns it last, after it has compared against the previous mode.
     */
    private VIEW_MODE mViewMode = VIEW_MODE.DEFAULT;

    @Override
    int getLayoutID()
    {
        return R.layout.preview_crop_page;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The super call has just taken the state provider from the parent fragment, so this must
        // follow it; findViews and initViews then need the controller and the inflated view.
        this.mClipController = this.getPlayerStateProvider().getClipController();
        this.findViews();
        this.initViews();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Also removes the observer on destroy, covering a fragment destroyed while still
        // registered from onFragmentVisible.
        this.mClipController.deleteObserver(this.mClipObserver);
    }

    @Override
    protected void onFragmentInVisible()
    {
        super.onFragmentInVisible();

        this.mClipController.stop();
        this.mClipController.deleteObserver(this.mClipObserver);
        this.mClipController.stopCropAction();

        // Leaves the page in the failed state and drops any tip dialog, so nothing from this
        // session stays on screen.
        this.setViewMode(VIEW_MODE.LOAD_FAILED);
        this.hideTip();
    }

    @Override
    protected void onFragmentVisible()
    {
        super.onFragmentVisible();

        // The observer is registered before start is called, so notifications raised by start or
        // startCropAction can reach this fragment.
        this.mClipController.addObserver(this.mClipObserver);
        this.mClipController.start();
        this.mClipController.startCropAction();

        // The background snapshot is reloaded each time the page becomes visible.
        this.updateBackground();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Landscape dismisses the tip; portrait only asks showTip, which still applies its own
        // mode and preference checks.
        int orientation = newConfig.orientation;

        // land
        if (Configuration.ORIENTATION_LANDSCAPE == orientation)
        {
            this.hideTip();
        }
        // port
        else
        {
            this.showTip();
        }
    }

    private void findViews()
    {
        View view = this.getView();
        // Created before initViews installs listeners, since the crop delegate and the observer
        // post through this handler.
        this.mUIHandler = new Handler();
        this.mNotSupportView = view.findViewById(R.id.clip_not_support_view);
        this.mUpgradeView = view.findViewById(R.id.clip_upgrade_view);
        this.mLoadDataLayout = view.findViewById(R.id.live_crop_load_layout);
        this.mCancelButton = view.findViewById(R.id.cancel_button);
        this.mCropView = view.findViewById(R.id.live_crop_view);
        this.mLoadDataView = view.findViewById(R.id.clip_load_view);
    }

    private void initViews()
    {
        this.mCropView.setDelegate(this);

        // Retry repeats two controller steps in order: fetch crop info, then restart the crop
        // stream.
        this.mLoadDataView.setRetryListener(
                v -> {
                    ConsoleClipFragment.this.mClipController.cropGetAction();
                    ConsoleClipFragment.this.mClipController.startCropStreamAction();
                });

        // The layout may lack this button, so listeners are attached only when it exists.
        View upgradeButton = this.getView().findViewById(R.id.clip_upgrade_button);
        if (null != upgradeButton)
        {
            upgradeButton.setOnClickListener(
                    v -> {
                        // get fragment
                        BCFragment fragment = ConsoleClipFragment.this.getPlayerStateProvider().getFragment();
                        if (null == fragment)
                        {
                            return;
                        }

                        // get current channel
                        Channel channel = ConsoleClipFragment.this.getPlayerChannelProvider().getCurrentChannel();
                        if (null == channel)
                        {
                            return;
                        }

                        // get current device
                        Device deviceOld = channel.getDevice();
                        if (null == deviceOld)
                        {
                            return;
                        }

                        // Before opening the upgrade page, the remote managers are initialised on
                        // the current device, and a clone of it plus the channel are stored as the
                        // global edit device and edit channel.
                        deviceOld.initRemoteManagerOfDeviceAndChannels();
                        Device deviceNew = ((Device) deviceOld.clone());
                        GlobalAppManager.getInstance().setEditDevice(deviceNew);
                        GlobalAppManager.getInstance().setEditChannel(channel);

                        // goto upgrade
                        fragment.goToSubFragment(new UpgradeFragment());
                    });
        }

        // Cancel leaves clip mode and returns the player to live view.
        this.mCancelButton.setOnClickListener(
                v -> {
                    // goto live mode
                    ConsoleClipFragment.this.getPlayerStateProvider().gotoLive();
                });
    }

    // for LiveCropView delegate method
    @Override
    public boolean canChangeCropSize()
    {
        // Returns true only when a channel and its crop info exist and iVersion has its lowest bit
        // set; for example iVersion 3 (binary 11) gives 3 & 1 = 1 and true, while 2 gives 0 and
        // false.
        Channel channel = this.getPlayerChannelProvider().getCurrentChannel();
        if (null == channel)
        {
            return false;
        }

        CropInfo cropInfo = channel.getCropInfo();
        if (null == cropInfo)
        {
            return false;
        }

        // lowest bit of the version marks support for changing the crop size
        if (1 == (cropInfo.iVersion & 1))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    // for LiveCropView delegate method
    @Override
    public void cropInfoDidChanged(
            final int cropX,
            final int cropY,
            final int cropWidth,
            final int cropHeight,
            final int cropingPicWidth,
            final int cropingPicHeight)
    {
        // clear last cropInfoChanging runnable
        if (null != this.mCropInfoChangeRunnable)
        {
            // A final position cancels the pending throttled update, so a stale drag position
            // cannot be applied after it; this post is not kept in mCropInfoChangeRunnable, so a
            // later drag cannot cancel it.
            this.mUIHandler.removeCallbacks(this.mCropInfoChangeRunnable);
            this.mCropInfoChangeRunnable = null;
        }

        // post crop info to the controller
        this.mUIHandler.post(
                () -> {
                    // Posted rather than called directly, so the controller update runs on the
                    // handler's thread after the delegate callback has returned.
                    ConsoleClipFragment.this.mClipController.setCropInfo(
                            cropX, cropY, cropWidth, cropHeight, cropingPicWidth, cropingPicHeight);
                });
    }

    // for LiveCropView delegate method - with throttle
    @Override
    public void cropInfoChanging(
            final int cropX,
            final int cropY,
            final int cropWidth,
            final int cropHeight,
            final int cropingPicWidth,
            final int cropingPicHeight)
    {
        // clear last cropInfoChanging runnable
        if (null != this.mCropInfoChangeRunnable)
        {
            // Each call cancels the previous pending update and schedules a new one 500 ms later,
            // so only the last position is sent once movement pauses; changes at 0, 200 and 400 ms
            // give one update at about 900 ms.
            this.mUIHandler.removeCallbacks(this.mCropInfoChangeRunnable);
            this.mCropInfoChangeRunnable = null;
        }

        // new cropInfoChanging runnable
        this.mCropInfoChangeRunnable =
                () -> ConsoleClipFragment.this.mClipController.setCropInfo(
                        cropX, cropY, cropWidth, cropHeight, cropingPicWidth, cropingPicHeight);

        // post this runnable with throttle
        this.mUIHandler.postDelayed(this.mCropInfoChangeRunnable, 500);
    }

    private void setBackgroundBitmap(Bitmap bitmap)
    {
        this.mCropView.setBackgroundBitmap(bitmap);
    }

    /**
     * Forwards to the crop view; onClipInfoChanged passes the main stream size as the last catch
     * size, the crop rectangle, and the sub stream size as the redraw size.
     */
    public void setCropInfo(
            int lastCatchWidth,
            int lastCatchHigh,
            int cropX,
            int cropY,
            int cropWidth,
            int cropHigh,
            int redrawWidth,
            int redrawHigh)
    {
        this.mCropView.setCropInfo(lastCatchWidth, lastCatchHigh, cropX, cropY, cropWidth, cropHigh, redrawWidth, redrawHigh);
    }

    private void showTip()
    {
        // The tip appears only in portrait, only in LOAD_SUCCEED, and only while the shared
        // preference flag is still false.
        if (Utility.getIsLandscape())
        {
            return;
        }

        // mode error
        if (VIEW_MODE.LOAD_SUCCEED != this.mViewMode)
        {
            return;
        }

        boolean isClipTipShown = Utility.getShareFileData(this.getContext(), "SHARE_FILE_KEY_IS_CLIP_TIP_SHOWN", false);
        if (!isClipTipShown)
        {
            // Any earlier dialog is dismissed before a new one is created, so at most one tip
            // dialog is referenced.
            this.hideTip();
            this.mTipDialog = new DemonstrateDialog(this.getContext(), 1);
            this.mTipDialog.show();
        }
        else
        {
            this.mTipDialog = null;
        }
    }

    private void hideTip()
    {
        if (null != this.mTipDialog)
        {
            this.mTipDialog.dismiss();
            this.mTipDialog = null;
        }
    }

    private void updateBackground()
    {
        Channel channel = this.getPlayerChannelProvider().getCurrentChannel();
        if (null == channel)
        {
            return;
        }

        // Snapshot lookup and decoding run through the device's post queue; only the finished
        // bitmap is handed to the crop view via mUIHandler.
        channel.getDevice().post(
                () -> {
                    // get snap path
                    String snapPath =
                            ConsoleClipFragment.this.mClipController.getCropSnapPathForChannel(channel);
                    if (null == snapPath || snapPath.isEmpty())
                    {
                        // A null or empty path shows an error tag and leaves the current
                        // background unchanged.
                        Utility.showErrorTag();
                        return;
                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds false, decodeFile returns the full pixel bitmap
                    // rather than only its dimensions.
                    options.inJustDecodeBounds = false;

                    final Bitmap bitmap = BitmapFactory.decodeFile(snapPath, options);
                    if (null == bitmap)
                    {
                        Utility.showErrorTag(TAG, "BitmapFactory.decodeFile failed --- " + snapPath);
                        return;
                    }

                    // set background
                    this.mUIHandler.post(
                            () -> this.setBackgroundBitmap(bitmap));
                });
    }

    private void setViewMode(VIEW_MODE viewMode)
    {
        // NOT_SUPPORT also sends the player back to live, while the rest of this method still
        // shows the not-support view.
        if (VIEW_MODE.NOT_SUPPORT == viewMode)
        {
            // goto live mode
            this.getPlayerStateProvider().gotoLive();
        }

        if (VIEW_MODE.LOADING == viewMode)
        {
            this.mLoadDataLayout.setVisibility(View.VISIBLE);

            // show load view with some delay when leaving the default mode
            if (VIEW_MODE.DEFAULT == this.mViewMode)
            {
                // The delayed task shows the spinner only if the mode is still LOADING after 1000
                // ms, so a load finishing within a second never shows it; from any non-DEFAULT
                // mode the spinner shows at once.
                this.mUIHandler.postDelayed(
                        () -> {
                            // Relies on mViewMode being assigned at the end of setViewMode, so any
                            // later mode change has been recorded by the time this runs.
                            if (ConsoleClipFragment.this.mViewMode != VIEW_MODE.LOADING)
                            {
                                return;
                            }

                            ConsoleClipFragment.this.mLoadDataView.setVisibility(View.VISIBLE);
                            ConsoleClipFragment.this.mLoadDataView.setLoading(R.string.live_page_toolbar_clip_accessing_info);
                        },
                        1000);
            } else
            {
                this.mLoadDataView.setVisibility(View.VISIBLE);
                this.mLoadDataView.setLoading(R.string.live_page_toolbar_clip_accessing_info);
            }
        } else if (VIEW_MODE.LOAD_FAILED == viewMode)
        {
            this.mLoadDataLayout.setVisibility(View.VISIBLE);
            this.mLoadDataView.setVisibility(View.VISIBLE);
            this.mLoadDataView.setLoadFailedState(R.string.live_page_toolbar_clip_access_info_failed);
        } else
        {
            this.mLoadDataLayout.setVisibility(View.GONE);
        }

        // The crop view becomes INVISIBLE rather than GONE, keeping its layout space, while the
        // not-support and upgrade views are removed with GONE.
        this.mCropView.setVisibility(VIEW_MODE.LOAD_SUCCEED == viewMode ? View.VISIBLE : View.INVISIBLE);
        this.mNotSupportView.setVisibility(VIEW_MODE.NOT_SUPPORT == viewMode ? View.VISIBLE : View.GONE);
        this.mUpgradeView.setVisibility(VIEW_MODE.UPGRADE == viewMode ? View.VISIBLE : View.GONE);

        // upgrade button only when the device supports auto update
        if (VIEW_MODE.UPGRADE == viewMode)
        {
            // The upgrade button shows only when a channel and its device exist and the device
            // supports auto update; otherwise it is hidden.
            View upgradeButton = this.getView().findViewById(R.id.clip_upgrade_button);
            if (null != upgradeButton)
            {
                // get current channel
                Channel channel = this.getPlayerChannelProvider().getCurrentChannel();
                if (null == channel)
                {
                    upgradeButton.setVisibility(View.GONE);
                }
                else
                {
                    // get current device
                    Device device = channel.getDevice();
                    if (null == device)
                    {
                        upgradeButton.setVisibility(View.GONE);
                    }
                    else
                    {
                        if (device.getIsSupportAutoUpdate())
                        {
                            upgradeButton.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            upgradeButton.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        this.mViewMode = viewMode;

        // showTip runs after the mode is stored, because it returns early unless mViewMode is
        // LOAD_SUCCEED.
        if (VIEW_MODE.LOAD_SUCCEED == viewMode)
        {
            this.showTip();
        }
    }

    /**
     * Page states; DEFAULT is only the initial value, and the other five mirror the controller's
     * clip states one to one.
     */
    enum VIEW_MODE
    {
        DEFAULT,
        LOADING,
        LOAD_SUCCEED,
        LOAD_FAILED,
        NOT_SUPPORT,
        UPGRADE,
    }

    /**
     * Translates controller notifications into page updates, hopping to mUIHandler before touching
     * any view.
     */
    private class ClipObserver extends ClipController.ClipObserver
    {
        @Override
        public void onClipStateChanged()
        {
            ConsoleClipFragment.this.mUIHandler.post(
                    () -> {
                        // The state is read inside the posted task, so it reflects the controller
                        // at the time the task runs, not at notification.
                        ClipController.CLIP_STATE clipState = ConsoleClipFragment.this.mClipController.getClipState();
                        switch (clipState)
                        {
                            case LOADING:
                            {
                                ConsoleClipFragment.this.setViewMode(ConsoleClipFragment.VIEW_MODE.LOADING);
                                break;
                            }
                            case LOAD_SUCCEED:
                            {
                                ConsoleClipFragment.this.setViewMode(ConsoleClipFragment.VIEW_MODE.LOAD_SUCCEED);
                                break;
                            }
                            case LOAD_FAILED:
                            {
                                ConsoleClipFragment.this.setViewMode(ConsoleClipFragment.VIEW_MODE.LOAD_FAILED);
                                break;
                            }
                            case UPGRADE:
                            {
                                ConsoleClipFragment.this.setViewMode(ConsoleClipFragment.VIEW_MODE.UPGRADE);
                                break;
                            }
                            case NOT_SUPPORT:
                            {
                                ConsoleClipFragment.this.setViewMode(ConsoleClipFragment.VIEW_MODE.NOT_SUPPORT);
                                break;
                            }
                            default:
                            {
                                // Any clip state without its own case falls back to the failed
                                // view.
                                ConsoleClipFragment.this.setViewMode(ConsoleClipFragment.VIEW_MODE.LOAD_FAILED);
                                break;
                            }
                        }
                    });
        }

        @Override
        public void onClipInfoChanged()
        {
            // get current channel
            Channel channel = ConsoleClipFragment.this.getPlayerChannelProvider().getCurrentChannel();
            if (null == channel)
            {
                return;
            }

            final CropInfo cropInfo = channel.getCropInfo();
            if (null == cropInfo)
            {
                Log.e(TAG, "(successCallback) --- crop info error");
                return;
            }

            ConsoleClipFragment.this.mUIHandler.post(
                    () -> ConsoleClipFragment.this.setCropInfo(
                            cropInfo.mainStreamWidth,
                            cropInfo.mainStreamHeight,
                            cropInfo.topLeftX,
                            cropInfo.topLeftY,
                            cropInfo.cropWidth,
                            cropInfo.cropHeight,
                            cropInfo.subStreamWidth,
                            cropInfo.subStreamHeight)
            );
        }

        @Override
        public void onClipBackgroundChanged()
        {
            // Reloads the snapshot background whenever the controller reports a new one.
            ConsoleClipFragment.this.updateBackground();
        }
    }
}
