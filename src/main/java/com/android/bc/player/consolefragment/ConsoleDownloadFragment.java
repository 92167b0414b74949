/*
 * Shows one recorded remote file for download: a picker selects a time range inside the file, an
 * embedded player replays it, and a button saves that range to local storage. PlaybackPlayHelper
 * gets the single channel and file through provider callbacks. It reports the play position
 * through updateCurrentTime, which moves the picker. Channel callbacks reach PlaybackObserver and
 * are posted to mUIHandler, where they update the player cell's image, audio and status. Each
 * download attempt builds a new PlaybackDownloadHelper whose delegate drives the progress button
 * and success panel. Hiding the fragment stops playback and cancels any download.
 */
package com.android.bc.player.consolefragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.album.PictureViewerFragment;
import com.android.bc.bcplayer.BCPlayerCell;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.bcsurface.BCGLPlayer;
import com.android.bc.bcsurface.GLImageSurfaceMeta;
import com.android.bc.bcsurface.GLSurfaceMeta;
import com.android.bc.component.BCAudioPlayer;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.DownLoadPicker;
import com.android.bc.component.ProgressButton;
import com.android.bc.deviceconfig.ShareVideoFragment;
import com.android.bc.devicemanager.BCAudioData;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelPlaybackObserver;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.global.GlobalApplication;
import com.android.bc.info.AppClient;
import com.android.bc.playback.IPlaybackFilesProvider;
import com.android.bc.playback.IPlaybackStatusProvider;
import com.android.bc.playback.PlaybackDownloadHelper;
import com.android.bc.playback.PlaybackPlayHelper;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Built with the channel, the initial play time and the file. The channel and file stay fixed for
 * the fragment's life.
 */
public class ConsoleDownloadFragment extends BCFragment {

    private static final String TAG = "ConsoleDownloadFragment";
    /**
     * Drives playback and download, and is the only channel whose observer callbacks are acted on.
     */
    @NonNull
    private final Channel mChannel;

    private ProgressButton mStartDownloadButton;
    private BCNavigationBar mNavigationBar;
    private DownLoadPicker mDownLoadPicker;
    private BCGLPlayer mVideoPlayer;
    private PlaybackDownloadHelper mDownloadHelper;

    private final PlaybackObserver mPlaybackObserver = new PlaybackObserver();
    private TextView mTvMsg;
    /**
     * Play position read by the play helper through getCurrentTime. It is reassigned by
     * setPickerPlaytime and onResetPlayTime.
     */
    private Calendar mCurrentTime;
    /**
     * The selected download range. Start and end both begin as the construction moment until the
     * picker reports a range. So a file that ended before then counts as outside the range, and
     * the download button refuses it until a range is picked.
     */
    private Calendar mStartTime = Calendar.getInstance();
    private Calendar mEndTime = Calendar.getInstance();
    private Dialog mCancelDialog;
    private View mSuccessContainer;
    private TextView mTvSuccess;
    private TextView mTvUnderBtn;
    private TextView mTvStreamType;
    private TextView mLowResolutionTip;
    private String mStreamType;
    /**
     * Local path of the last finished download. It is null before the first download and is reset
     * to null at each new start; the share and detail actions read it.
     */
    private String mDstFileName;
    private LinearLayout mDownloadLayout;
    private CardView mShareToWebCard;
    private BCPlayerCell mPlayerCell;
    private final PlaybackPlayHelper mPlayHelper;
    private final RemoteFileInfo mFile;

    /**
     * Registered only while the fragment is visible. Before the activity jumps to alarm live view,
     * it cancels any download and leaves this screen.
     */
    private final BaseActivity.GoToAlarmLiveListener mOnGoToAlarmLiveListener = new BaseActivity.GoToAlarmLiveListener() {
        @Override
        public void onWillGoToPlayerForAlarmLive() {
            if (mDownloadHelper != null) {
                mDownloadHelper.canceledDownload(mChannel);
            }
            backToLastFragment();
        }
    };

    /**
     * The play helper's channel list is always just mChannel, both file lists are just mFile, and
     * its status queries are answered from this fragment's fields.
     */
    public ConsoleDownloadFragment(@NonNull Channel channel, Calendar playTime, RemoteFileInfo file) {
        mChannel = channel;
        mCurrentTime = playTime;
        mFile = file;
        mPlayHelper = new PlaybackPlayHelper(() ->
                Collections.singletonList(mChannel),
                new IPlaybackFilesProvider() {
                    @Override
                    public List<RemoteFileInfo> getPlayingFilesForChannel(Channel channel) {
                        return Collections.singletonList(mFile);
                    }

                    @Override
                    public List<RemoteFileInfo> getShowingFiles() {
                        return Collections.singletonList(mFile);
                    }
                }, new IPlaybackStatusProvider() {
            @Override
            public Calendar getCurrentTime() {
                return mCurrentTime;
            }

            @Override
            public boolean shouldSoundOnForChannel(Channel channel) {
                // Sound follows the global audio player's current state rather than a per-channel
                // setting.
                return BCAudioPlayer.getPlayer().getIsPlaying();
            }

            @Override
            public void updateCurrentTime(Calendar time) {
                // Reaching mEndTime wraps the position back to mStartTime and seeks there, so
                // playback loops over the selected range. Example: with range 10:00–10:01, a
                // report of 10:01:00 is not before the end, so the picker jumps to 10:00 and a
                // seek to 10:00 is issued.
                if (time.before(mEndTime)) {
                    setPickerPlaytime(time);
                } else {
                    setPickerPlaytime(mStartTime);
                    mPlayHelper.onSeekStateChanged(false, mStartTime);
                }
            }

            @Override
            public float getPlaybackSpeed() {
                // Playback here always runs at normal speed.
                return 1;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.playback_download_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are looked up here rather than in onCreateView. findView must come before
        // setListener and initData, because both dereference the views it assigns.
        super.onActivityCreated(savedInstanceState);
        findView();
        setListener();
        initData();
    }

    @Override
    public void onDestroy() {
        // Removes the observer added in setListener so channel callbacks stop reaching this
        // fragment once it is destroyed.
        if(mChannel != null) {
            mChannel.deleteObserver(mPlaybackObserver);
        }
        super.onDestroy();
    }

    private void findView() {
        View view = getView();
        if (view == null) {
            return;
        }
        initNavigation();
        mStartDownloadButton = view.findViewById(R.id.start_download_button);
        mDownLoadPicker = view.findViewById(R.id.download_picker);
        mVideoPlayer = view.findViewById(R.id.download_player);
        int screenWidth = GlobalApplication.getInstance().getScreenWidth();
        // Gives the player a 16:9 height from the screen width. For example, 1080 px wide gives
        // 1080 * 9 / 16 = 607 px after integer division.
        mVideoPlayer.getLayoutParams().height = screenWidth * 9 / 16;
        mVideoPlayer.setZOrderOnTop(true);
        mVideoPlayer.setScrollable(false);

        mPlayerCell = new BCPlayerCell();
        // The player cell keeps a fixed frame equal to the surface bounds and has no pinch
        // handling.
        mPlayerCell.setResizeMask(GLSurfaceMeta.RESIZE_MASK_FIX_WIDTH | GLSurfaceMeta.RESIZE_MASK_FIX_HEIGHT);
        mPlayerCell.setFrame(mVideoPlayer.getBounds());
        mPlayerCell.setPinchDelegate(null);
        mVideoPlayer.addSubMeta(mPlayerCell);

        mTvMsg = view.findViewById(R.id.tv_msg);

        String downloadTimeLimit;
        // The limit shown in the hint is fixed text, not read from the device.
        downloadTimeLimit = "120";
        String downloadTimeHint =
                String.format(Utility.getResString(R.string.remote_playback_menu_download_time_tip),
                        downloadTimeLimit);
        mTvMsg.setText(downloadTimeHint);

        mSuccessContainer = view.findViewById(R.id.rl_container_download_success);

        mTvSuccess = view.findViewById(R.id.tv_download_path);

        mTvUnderBtn = view.findViewById(R.id.tv_btn_style);

        mTvStreamType = view.findViewById(R.id.tv_stream_type);

        mLowResolutionTip = view.findViewById(R.id.low_resolution_tip);

        mDownloadLayout = view.findViewById(R.id.playback_download_layout);

        ((TextView)getView().findViewById(R.id.tv_capture_share)).setText(String.format(Utility.getResString(GlobalApplication.getInstance().isCaptureSalesOn() ? R.string.capture_video_share_description : R.string.capture_video_share_description_no_gift), AppClient.getAppName()));

        // Shares the downloaded video with another app through the system chooser.
        View btnShare = view.findViewById(R.id.share);
        if (btnShare != null) {
            btnShare.setOnClickListener(v -> {
                reportEvent("Playback","downloadShareOtherApps");
                FragmentActivity context = getActivity();
                if (context == null) {
                    Utility.showErrorTag();
                    return;
                }

                // There is nothing to share until a download has finished and set mDstFileName.
                if (null == mDstFileName) {
                    return;
                }

                File file = new File(mDstFileName);
                if (!file.exists()) {
                    Utility.showToast(R.string.common_file_not_exist);
                    return;
                }

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("video/*");

                Uri uri;
                // Below API 24 a plain file URI is sent. From API 24 on, a FileProvider content
                // URI with read and write grants is used, because exposing file URIs to other apps
                // throws there. The authority string must match the provider declared in the
                // manifest.
                if (Build.VERSION.SDK_INT < 24) {
                    uri = Uri.fromFile(file);
                } else {
                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(context, "com.mcu.reolink.cn.fileProvider", file);
                }
                share.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(share, "Share to"));
            });
        }

        mShareToWebCard = view.findViewById(R.id.card_share_web);
        if(mShareToWebCard != null) {
            // Depends on an AppClient flag. initData runs afterwards and sets this card's
            // visibility again from the playback stream selection, so this value is replaced.
            mShareToWebCard.setVisibility(AppClient.getIsReolinkClient() ? View.VISIBLE : View.GONE);
        }
        View btnShare2 = view.findViewById(R.id.btn_share_2);
        if (btnShare2 != null) {
            btnShare2.setOnClickListener(v -> {
                reportEvent("Playback","downloadShareWebsite");
                if (new File(mDstFileName).exists()){
                    // Web sharing is refused, with a long toast, for files that
                    // Utility.isHighQuality rejects.
                    if (!Utility.isHighQuality(mDstFileName)) {
                        Utility.showToast(R.string.capture_video_share_to_web_function_low_resolution, Toast.LENGTH_LONG);
                        return;
                    }
                    ShareVideoFragment shareVideoFragment = new ShareVideoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("SHARE_PATH", mDstFileName);
                    bundle.putString("model", mChannel.getDevice().getModelNameForWebUrl());
                    shareVideoFragment.setArguments(bundle);

                    goToSubFragment(shareVideoFragment);
                } else {
                    Utility.showToast(R.string.common_file_not_exist);
                }

            });
        }

        View tvSeeDetail = view.findViewById(R.id.tv_see_detail);
        if (tvSeeDetail != null) {
            // Opens the viewer on the downloaded file's path.
            tvSeeDetail.setOnClickListener(v -> goToSubFragment(PictureViewerFragment.newInstance(mDstFileName)));
        }
    }

    private void initNavigation() {
        View fragmentView = getView();
        if (fragmentView == null) {
            return;
        }
        mNavigationBar = fragmentView.findViewById(R.id.download_nav);
        mNavigationBar.setTitle(R.string.common_Download);
        mNavigationBar.hideRightButton();
        // The left text acts as Cancel. Its click handler is set in setListener and depends on the
        // button style.
        mNavigationBar.showLeftTextView(Utility.getResString(R.string.common_dialog_cancel_button));
    }

    private void initData() {
        // Every capture file in the picker uses the same dark alarm color.
        mDownLoadPicker.setColorCapture(captureFile -> Utility.getResColor(R.color.playback_alarm_type_file_dark));
        mDownLoadPicker.setFilesInfo(Collections.singletonList(mFile), mCurrentTime);
        // The picker gets its own copy of the start time so it does not share mCurrentTime's
        // Calendar instance.
        mDownLoadPicker.setTimeOnPickStart((Calendar) mCurrentTime.clone(), false);
        setPickerPlaytime(mCurrentTime);

        boolean bBaseStation = mChannel != null && mChannel.getDevice() != null && mChannel.getDevice().getIsBaseStationDevice();
        // Stream selection 0 gives the fluent label and any other value gives the clear label.
        // Only selection 2 shows the web-share card and hides the low-resolution tip. Example:
        // selection 1 shows the clear label but still hides the card and shows the tip.
        boolean bLowTempSolution = mChannel == null || mChannel.getPlaybackStreamSel() == 0;
        if (mChannel != null && mChannel.getPlaybackStreamSel() == 2) {
            mShareToWebCard.setVisibility(View.VISIBLE);
            mLowResolutionTip.setVisibility(View.GONE);
        } else {
            mShareToWebCard.setVisibility(View.GONE);
            mLowResolutionTip.setVisibility(View.VISIBLE);
        }
        mStreamType = bLowTempSolution ? Utility.getResString(R.string.common_clarity_stream_fluent) :
                Utility.getResString(R.string.common_clarity_stream_clear);
        // Base-station devices hide the stream type label.
        mTvStreamType.setVisibility(bBaseStation ? View.GONE : View.VISIBLE);
        mTvStreamType.setText(mStreamType);
    }

    private void setListener() {
        if (null == mChannel) {
            Utility.showErrorTag();
            return;
        }
        mChannel.addObserver(mPlaybackObserver);
        // Checks run in this order: ignore the click while the style is 1, then permission,
        // storage presence, download folder, file present, file overlaps the range, free space,
        // and the cellular prompt. The first failing check stops the flow with a toast or dialog.
        mStartDownloadButton.setListener(style -> {
            if (1 == style) {
                return;
            }

            if (!PermissionUtils.requestPermission(getActivity(), 2, null)) {
                return;
            }

            // detect sd-card
            if (!GlobalApplication.getInstance().getIsHaveSdCard(getContext())) {
                BCToast.showToast(getContext(), R.string.common_capture_sdcard_unavailable);
                return;
            }
            Utility.ensureDirectoryExist(GlobalApplication.getInstance().getDownloadFolder());
            if (null == mFile) {
                Utility.showErrorTag();
                return;
            }
            // The file is outside the range when it starts after the range ends or ends before the
            // range starts. Example: file 10:00–10:05 with range 10:06–10:07 ends before 10:06, so
            // it is refused.
            boolean bNotFile = mFile.getFileStartTime().after(mEndTime) || mFile.getFileEndTime().before(mStartTime);
            if (bNotFile) {
                BCToast.showToast(getContext(), R.string.remote_playback_download_no_file_dialog_message);
                return;
            }
            // Both checks show their own dialogs. On cellular, detectNetWorkIsIn3G4G returns true
            // and its Yes button starts the download, so this call only runs on other networks.
            if (detectSDCardCapacity(52428800L)) {
                if (!detectNetWorkIsIn3G4G()) {
                    startDownload();
                }
            }
        });
        mDownLoadPicker.setOnStatusChangeListener(new DownLoadPicker.OnStatusChangeListener() {
            @Override
            public void onSelectingTimeRange(Calendar start, Calendar end) {

            }

            @Override
            public void onBeginSelectTimeRange() {
                // Marks the helper as seeking while the user drags the range handles.
                mPlayHelper.onSeekStateChanged(true, null);
            }

            @Override
            public void onTimeRangeSelected(Calendar start, Calendar end) {
                // Only accepts a range whose end is strictly after its start. An empty or reversed
                // range keeps the previous range.
                if (start != null && end != null && end.compareTo(start) > 0) {
                    if (null == mFile) {
                        return;
                    }
                    mStartTime = start;
                    mEndTime = end;
                    // If the play position falls outside the new range, playback restarts at the
                    // range start, but only when the file overlaps the range; otherwise it stays
                    // stopped. A position already inside the range keeps playing and only ends the
                    // seek.
                    if (mCurrentTime.before(mStartTime) || mCurrentTime.after(mEndTime)) {
                        mPlayHelper.stop();
                        setPickerPlaytime(start);
                        boolean bNotFile = mFile.getFileStartTime().after(mEndTime) || mFile.getFileEndTime().before(mStartTime);
                        if (!bNotFile) {
                            mPlayHelper.start();
                        }
                        mPlayHelper.onSeekStateChanged(false, start);
                    } else {
                        mPlayHelper.onSeekStateChanged(false, null);
                    }
                }
            }

            @Override
            public void onResetPlayTime(Calendar time) {
                // The user moved the play position. It is stored, seeking ends at that time, and
                // the stream restarts only if the file still overlaps the selected range.
                mCurrentTime = time;
                mPlayHelper.onSeekStateChanged(false, time);
                if (null == mFile) {
                    return;
                }
                mPlayHelper.stop();
                boolean bNotFile = mFile.getFileStartTime().after(mEndTime) || mFile.getFileEndTime().before(mStartTime);
                if (!bNotFile) {
                    mPlayHelper.start();
                }
            }
        });
        mPlayerCell.setReconnectClickListener(new GLImageSurfaceMeta.OnClickListener() {
            @Override
            public void onSingleTap() {
                // Tapping the reconnect overlay restarts playback.
                mPlayHelper.start();
            }

            @Override
            public void onDoubleTap() {

            }
        });
        mNavigationBar.setLeftClickListener(view -> {
            // While the button is in style 1, leaving needs confirmation through the cancel
            // dialog. The dialog cancels the download before going back.
            if (1 == mStartDownloadButton.getStyle()) {
                // Kept in a field so onDownloadFinished can close it if the download completes
                // while it is open.
                mCancelDialog = getDialogForCancel();
                mCancelDialog.show();
            } else {
                onBackPressed();
            }
        });
    }

    private Dialog getDialogForCancel() {
        BCDialogBuilder dialogBuilder = new BCDialogBuilder(getActivity());
        dialogBuilder.setMessage(R.string.remote_playback_download_cancel_dialog_msg)
                .setTitle(R.string.common_Download)
                .setPositiveButton(R.string.common_dialog_yes_button, (dialog, which) -> {
                    if (null != mDownloadHelper) {
                        mDownloadHelper.canceledDownload(mChannel);
                    }
                    backToLastFragment();
                })
                .setNegativeButton(R.string.common_dialog_no_button, (dialog, which) -> dialog.dismiss());

        return dialogBuilder.create();
    }

    /**
     * Returns false on any network except cellular. On cellular it shows a confirmation and
     * returns true, leaving the Yes button to call startDownload.
     */
    private boolean detectNetWorkIsIn3G4G() {
        BC_NET_TYPE net_type = Utility.getNetworkType(getContext());
        if (BC_NET_TYPE.BCSDK_NET_TYPE_3G4G != net_type) {
            return false;
        }

        BCDialogBuilder dialogBuilder = new BCDialogBuilder(getContext());
        dialogBuilder.setTitle(Utility.getResString(R.string.common_Download))
                .setMessage(Utility.getResString(R.string.remote_playback_download_network_dialog_message))
                .setPositiveButton(R.string.common_dialog_yes_button, (dialog, which) -> startDownload())
                .setNegativeButton(R.string.common_dialog_no_button, null)
                .show();
        return true;
    }

    /**
     * Returns whether free storage reaches needFreeSize and shows an alert when it does not. The
     * download button passes 52428800. If reading the capacity throws, it returns true and the
     * download goes ahead.
     */
    private boolean detectSDCardCapacity(long needFreeSize) {
        try {
            long freeSdCardCapacity = Utility.getFreeSdCardCapacity();
            boolean enough = freeSdCardCapacity >= needFreeSize;
            if (!enough) {
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(Utility.getResString(R.string.common_Download))
                        .setMessage(Utility.getResString(R.string.remote_playback_download_memory_dialog_message))
                        .setPositiveButton(R.string.common_dialog_ok_button, null)
                        .create();
                dialog.show();
            }
            return enough;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    private void startDownload() {
        // Cancels any earlier download so only one helper is active before a new one replaces it.
        if (null != mDownloadHelper) {
            mDownloadHelper.canceledDownload(mChannel);
        }

        if (null == mFile) {
            return;
        }

        Calendar endTime = mFile.getFileEndTime();
        Calendar startTime = mStartTime;
        // Stream type 1 counts as main stream with a 5-second minimum length; anything else is
        // substream with 3 seconds.
        String streamType = mFile.getStreamType() == 1 ? "mainstream" : "substream";
        int usefulTime = "mainstream".equals(streamType) ? 5 : 3;
        // If less than the minimum remains between the range start and the file end, the start
        // moves earlier. It becomes the file start, or the minimum before the file end if that is
        // later. Example: file 10:00:00–10:05:00, main stream, range start 10:04:58 leaves 2 s < 5
        // s, so the start becomes 10:04:55.
        if (endTime.getTimeInMillis() - mStartTime.getTimeInMillis() < usefulTime * 1000) {
            Calendar fileStartTime = mFile.getFileStartTime();
            startTime = fileStartTime;
            Calendar temp = (Calendar) endTime.clone();
            temp.add(Calendar.SECOND, -usefulTime);
            if (temp.compareTo(startTime) > 0) {
                startTime = temp;
            }
        }

        // Cleared so the share actions see no file until this download finishes.
        mDstFileName = null;
        mDownloadHelper = new PlaybackDownloadHelper(Collections.singletonList(mChannel), new PlaybackDownloadHelper.UIDelegate() {
            @Override
            public void onCreateFolderFailed() {
                // A folder failure shows the same state as a failed download: button style 2, the
                // stream label visible again, and the failure text.
                mTvStreamType.setVisibility(View.VISIBLE);
                mStartDownloadButton.setStyle(2);
                mTvUnderBtn.setText(R.string.common_view_download_failed);
            }

            @Override
            public void onDownloadStart(Channel channel) {
                // The stream label is hidden during the download because the progress button is
                // given the stream type instead.
                mTvStreamType.setVisibility(View.GONE);
                mTvUnderBtn.setText(R.string.common_Download);
                mTvMsg.setText(R.string.remote_playback_download_dialog_alert_tip);
                mStartDownloadButton.setProgress(0);
                mStartDownloadButton.setStreamType(mStreamType);
            }

            @Override
            public void onDownloadProgress(Channel channel, int progress) {
                mStartDownloadButton.setProgress(progress);
            }

            // A cancelled download changes nothing on screen here.
            @Override
            public void onDownloadCanceled(Channel channel) {}

            @Override
            public void onDownloadFailed(Channel channel) {
                mTvStreamType.setVisibility(View.VISIBLE);
                mStartDownloadButton.setStyle(2);
                mTvUnderBtn.setText(R.string.common_view_download_failed);
            }

            @Override
            public void onDownloadFinished(Channel channel, String downloadFileName) {
                mDownloadLayout.setBackgroundColor(Utility.getResColor(Utility.getIsNightMode() ? R.color.background_color_121212 :R.color.normal_color_background));
                Utility.notifyFileSysUpdate(getContext(), downloadFileName);
                // Stores the path that the share, web-share and detail actions use.
                mDstFileName = downloadFileName;
                mStartDownloadButton.setProgress(100);
                // Closes a pending cancel prompt, since nothing is left to cancel.
                if (mCancelDialog != null && mCancelDialog.isShowing()) {
                    mCancelDialog.dismiss();
                }
                String msg = Utility.getResString(R.string.remote_playback_download_dialog_downloaded_save_path_android) + "\n" + GlobalApplication.getInstance().getDownloadFolder();
                mSuccessContainer.setVisibility(View.VISIBLE);
                mTvSuccess.setText(msg);
                // Replaces Cancel with Done, which returns to the bottom fragment instead of the
                // previous one.
                mNavigationBar.hideLeftTextView();
                mNavigationBar.hideLeftButton();
                mNavigationBar.showRightTextView(Utility.getResString(R.string.common_dialog_done_button));
                mNavigationBar.setRightClickListener(view -> backToBottomFragment());
            }
        });
        // Downloads from the possibly adjusted start to the picker's range end. The boolean
        // selects main stream when the file's stream type is 1.
        mDownloadHelper.startDownload(mChannel, 1 == mFile.getStreamType(), startTime, mEndTime);
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        Activity activity = this.getActivity();
        if(activity != null) {
            // Locks to sensor portrait while visible. onFragmentInVisible releases the lock after
            // a delay.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            if(activity instanceof BaseActivity){
                ((BaseActivity) activity).addGoToAlarmLiveListener(mOnGoToAlarmLiveListener);
            }
        }

        // Playback starts each time the fragment becomes visible and stops when it is hidden.
        mPlayHelper.start();
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        mPlayHelper.stop();
        Activity activity = this.getActivity();
        if(activity != null) {
            // The user orientation is restored 500 ms later rather than immediately.
            mUIHandler.postDelayed(() -> activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER), 500);
            if(activity instanceof BaseActivity){
                ((BaseActivity) activity).removeGoToAlarmLiveListener(mOnGoToAlarmLiveListener);
            }
        }
        // Hiding the fragment also cancels any running download.
        if(mDownloadHelper != null){
            mDownloadHelper.canceledDownload(mChannel);
        }
    }

    @Override
    public boolean onBackPressed() {
        Log.d(TAG, "click back button");
        backToLastFragment();
        return true;
    }

    /**
     * Keeps mCurrentTime and the picker's play marker in step. The play helper calls it through
     * updateCurrentTime.
     */
    public void setPickerPlaytime(Calendar time) {
        mCurrentTime = time;
        mDownLoadPicker.setCurrentPlayTime(time);
    }

    /**
     * Maps the channel's playback status code to a cell status. 2 and 7 show opening, 6 shows open
     * succeeded, 8 shows camera unbound, and -1 leaves NONE. Any other code shows login failed
     * when the device state is open-failed or open-timeout, and open failed otherwise.
     */
    private void onPlaybackStatusChanged(int result) {
        PLAYER_DEF.CELL_STATUS cellStatus = PLAYER_DEF.CELL_STATUS.NONE;
        switch (result) {
            case -1:
                break;
            case 2:
            case 7:
                cellStatus = PLAYER_DEF.CELL_STATUS.OPENING;
                break;
            case 6:
                cellStatus = PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED;
                break;
            case 8:
                cellStatus = PLAYER_DEF.CELL_STATUS.CAMERA_UNBIND;
                break;
            default:
                Device device = mChannel.getDevice();
                if(device != null) {
                    BC_DEVICE_STATE_E errorStatus = device.getDeviceState();
                    if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED == errorStatus || BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT == errorStatus) {
                        cellStatus = PLAYER_DEF.CELL_STATUS.LOGIN_FAILED;
                    } else {
                        // Code 3 shows closed unless the cell already shows open failed. Example:
                        // code 3 while opening gives CLOSED; a second code 3 after OPEN_FAILED
                        // stays OPEN_FAILED.
                        boolean bIsInvalidChannel = 3 == result && mPlayerCell.getStatus() != PLAYER_DEF.CELL_STATUS.OPEN_FAILED;
                        cellStatus = bIsInvalidChannel ? PLAYER_DEF.CELL_STATUS.CLOSED : PLAYER_DEF.CELL_STATUS.OPEN_FAILED;
                    }
                } else {
                    boolean bIsInvalidChannel = 3 == result && mPlayerCell.getStatus() != PLAYER_DEF.CELL_STATUS.OPEN_FAILED;
                    cellStatus = bIsInvalidChannel ? PLAYER_DEF.CELL_STATUS.CLOSED : PLAYER_DEF.CELL_STATUS.OPEN_FAILED;
                }
                break;
        }
        mPlayerCell.updateShowViewByStatus(cellStatus);
    }

    /**
     * Drops callbacks for any other channel and posts the rest to mUIHandler, so view updates run
     * on that handler's thread.
     */
    private class PlaybackObserver extends ChannelPlaybackObserver {

        @Override
        public void playbackVideoDataChanged(Channel channel) {
            if (null == channel || !channel.equals(mChannel)) {
                return;
            }

            mUIHandler.post(new PlaybackVideoChangeRunnable(channel));
        }

        @Override
        public void playbackAudioDateChanged(Channel channel) {
            if (null == channel || !channel.equals(mChannel)) {
                return;
            }

            mUIHandler.post(new PlaybackAudioChangeRunnable(channel));
        }

        @Override
        public void playbackStatusChanged(Channel channel) {
            if (null == channel || !channel.equals(mChannel)) {
                return;
            }

            // The status is read when the runnable runs, not when the callback fires.
            mUIHandler.post(() -> onPlaybackStatusChanged(channel.getPlaybackStatus()));
        }

        @Override
        public void playbackRecordStateChanged(Channel channel) {

        }
    }

    private class PlaybackVideoChangeRunnable implements Runnable {
        /**
         * Shadows the fragment's mChannel with the channel captured when the callback arrived.
         */
        Channel mChannel;

        public PlaybackVideoChangeRunnable(Channel channel) {
            mChannel = channel;
        }

        @Override
        public void run() {
            if (null == mChannel) {
                return;
            }
            int intTmpPlaybackStatus = mChannel.getPlaybackStatus();
            // Frames are only drawn in status 6 or 7.
            if (6 != intTmpPlaybackStatus && 7 != intTmpPlaybackStatus) {
                return;
            }
            // The first frame that arrives while the status is 7 switches it to 6. Later frames
            // and the status display then treat playback as open.
            if (7 == intTmpPlaybackStatus && mChannel.getPlaybackFrameData() != null) {
                mChannel.setPlaybackStatus(6);
            }

            mPlayerCell.setImageData(mChannel.getPlaybackFrameData());

            mPlayHelper.onPlaybackVideoDataChanged(mChannel);

        }

    }

    /**
     * Captures the audio data when it is built, in the callback, whereas video frames are read
     * when the runnable runs.
     */
    private static class PlaybackAudioChangeRunnable implements Runnable {
        BCAudioData mAudioData;

        public PlaybackAudioChangeRunnable(Channel channel) {
            mAudioData = null;

            if (null == channel) {
                return;
            }

            BCAudioData tmpAudioData = channel.getPlaybackAudioData();
            if (null == tmpAudioData) {
                return;
            }

            mAudioData = tmpAudioData;
        }

        @Override
        public void run() {
            if (null == mAudioData) {
                return;
            }
            // Audio is routed to the music stream before being queued on the shared player.
            mAudioData.setStreamType(AudioManager.STREAM_MUSIC);
            BCAudioPlayer.getPlayer().pushAudioData(mAudioData);
        }
    }
}
