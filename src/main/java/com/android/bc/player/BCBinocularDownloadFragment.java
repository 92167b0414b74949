/*
 * Previews the playback of one recorded file on a two-channel device in two stacked cells, lets
 * the user choose a time range on a picker, and downloads that range for each channel, with a
 * progress card per channel. The lifecycle runs findView, setListener and initData in that order;
 * the right navigation button checks the preconditions and then calls startDownload, whose
 * PlaybackDownloadHelper callbacks update each holder and the screen-wide STATE. Channel events
 * reach PlaybackObserver and are posted through mUIHandler, which pushes frames to the cells and
 * audio to BCAudioPlayer. PlaybackPlayHelper reads and reports the play position through
 * mCurrentTime, while mStartTime and mEndTime hold the chosen range.
 */
package com.android.bc.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.album.PictureViewerFragment;
import com.android.bc.bcplayer.BCPlayerCell;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.bcsurface.BCGLPlayer;
import com.android.bc.bcsurface.GLImageSurfaceMeta;
import com.android.bc.component.BCAudioPlayer;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.DownLoadPicker;
import com.android.bc.devicemanager.BCAudioData;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelPlaybackObserver;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.global.GlobalApplication;
import com.android.bc.playback.IPlaybackFilesProvider;
import com.android.bc.playback.IPlaybackStatusProvider;
import com.android.bc.playback.PlaybackDownloadHelper;
import com.android.bc.playback.PlaybackPlayHelper;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Screen state is kept at two levels: mFragmentState decides which containers and navigation
 * buttons are shown, and each DownloadHolder.state tracks one channel, so the screen only counts
 * as finished when every holder has finished.
 */
public class BCBinocularDownloadFragment extends BCFragment {
    /**
     * One observer instance is registered on every channel in setListener and removed in
     * onDestroy, so the same reference is needed for both calls.
     */
    private final PlaybackObserver mPlaybackObserver = new PlaybackObserver();
    /**
     * Used only to fill the placeholder in the downloading tip text; no timer in this class
     * enforces it.
     */
    private static final int DOWNLOAD_TIME_LIMIT_SECOND = 120;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes of free SD card space is required before a download may
     * start.
     */
    private static final long DOWNLOAD_LIMIT_SPACE = 50 * 1024 * 1024;
    private STATE mFragmentState;

    private TextView mTvMsg;

    /**
     * The start and end of the range both begin as the construction instant, which is an empty
     * range. They are replaced only when the picker reports a valid range in onTimeRangeSelected.
     */
    private Calendar mStartTime = Calendar.getInstance();
    private Calendar mEndTime = Calendar.getInstance();

    /**
     * Per-channel bundle of the preview cell, the card views, the downloaded file path and the
     * download state. Holders are created in the constructor, the views are attached in findView,
     * and the download callbacks find a holder by comparing channel references.
     */
    private static class DownloadHolder {
        public Channel channel;
        public BCPlayerCell playerCell;
        public TextView titleView;
        public String dstFileName;
        public TextView progressText;
        public View retryView;
        public ProgressBar progressBar;
        public TextView streamText;
        public STATE state;
    }

    private BCGLPlayer mVideoPlayer;
    private View mVideoPlayerMask;

    private View mSuccessContainer;
    private TextView mTvSuccess;
    private Dialog mCancelDialog;
    private DownLoadPicker mDownLoadPicker;
    private View mDownloadingContainer;
    private BCNavigationBar mNavigationBar;

    /**
     * One holder per channel, in the order returned by getChannelListUnsorted. Index 0 maps to the
     * ch1 card and the top cell, and index 1 maps to the ch2 card and the bottom cell.
     */
    private final List<DownloadHolder> mHolders;
    private Calendar mCurrentTime;
    private final RemoteFileInfo mFile;
    private final Device mDevice;
    private PlaybackDownloadHelper mDownloadHelper;

    private final PlaybackPlayHelper mPlayHelper;

    /**
     * Only plain fields are set here, with no views. Holders get their channels now and their
     * views later in findView. The status provider lets PlaybackPlayHelper read mCurrentTime and
     * report progress back into the picker.
     */
    public BCBinocularDownloadFragment(Device device, Calendar playTime, RemoteFileInfo file,
                                       IPlaybackFilesProvider filesProvider) {
        mDevice = device;
        mHolders = new ArrayList<>();
        mCurrentTime = playTime;
        mFile = file;

        // The same channel list is captured by the play helper's supplier lambda, so playback and
        // holders refer to the same Channel objects.
        List<Channel> channels = device.getChannelListUnsorted();
        for (Channel channel : channels) {
            DownloadHolder holder = new DownloadHolder();
            holder.channel = channel;
            mHolders.add(holder);
        }

        // The anonymous provider reads fields when called rather than copying them, so later
        // changes to mCurrentTime, mStartTime and mEndTime take effect in playback right away.
        mPlayHelper = new PlaybackPlayHelper(() -> channels, filesProvider, new IPlaybackStatusProvider() {
            @Override
            public Calendar getCurrentTime() {
                return mCurrentTime;
            }

            @Override
            public boolean shouldSoundOnForChannel(Channel channel) {
                // Sound is wanted for any channel exactly when the shared BCAudioPlayer is
                // playing; the channel argument is not consulted.
                return BCAudioPlayer.getPlayer().getIsPlaying();
            }

            @Override
            public void updateCurrentTime(Calendar currentTime) {
                // Playback loops within the chosen range. Once the reported time reaches mEndTime,
                // the picker jumps back to mStartTime and the helper seeks there. For example,
                // with a range of 10:00–10:01, a report of 10:01:00 is not before the end, so
                // playback restarts at 10:00.
                if (currentTime.before(mEndTime)) {
                    setPickerPlaytime(currentTime);
                } else {
                    setPickerPlaytime(mStartTime);
                    mPlayHelper.onSeekStateChanged(false, mStartTime);
                }
            }

            @Override
            public float getPlaybackSpeed() {
                return 1.0f;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.binocular_download_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order matters. setListener attaches listeners to the views found by findView, and
        // initData's setCurrentState call needs the containers and navigation bar to be present.
        findView();
        setListener();
        initData();
    }

    @Override
    public void onDestroy() {
        // Removes the observer that setListener added to each non-null channel, so no events are
        // delivered once the fragment is gone.
        for (DownloadHolder holder : mHolders) {
            if (holder.channel == null) {
                continue;
            }
            holder.channel.deleteObserver(mPlaybackObserver);
        }

        super.onDestroy();
    }

    /**
     * Binds all views and builds one player cell per holder. If there are not exactly two holders
     * it stops after reporting an error, leaving the views and cells unbound.
     */
    private void findView() {
        View root = getView();
        if (root == null) {
            return;
        }
        if (mHolders.size() != 2) {
            Utility.showErrorTag();
            return;
        }

        initNavigation();
        mDownLoadPicker = root.findViewById(R.id.download_picker);

        View playerContainer = root.findViewById(R.id.download_player_container);
        mVideoPlayerMask = root.findViewById(R.id.download_player_mask);
        mVideoPlayer = root.findViewById(R.id.download_player);

        // Two 16:9 cells stacked vertically
        int height = GlobalApplication.getInstance().getScreenWidth() * 9 / 16 * 2;
        // The height is computed in integer arithmetic. For example, a 1080-pixel-wide screen
        // gives 1080*9/16 = 607, then 1214 for both cells, so each cell is 607 high.
        playerContainer.getLayoutParams().height = height;
        mVideoPlayer.getLayoutParams().height = height;
        for (int i = 0; i < 2; i++) {
            DownloadHolder holder = mHolders.get(i);
            BCPlayerCell cell = new BCPlayerCell();
            // Cell i occupies the vertical slice starting at i * height/2. It uses the player's
            // current width, which the size listener below recomputes whenever the player is
            // resized.
            cell.setFrame(0, i * height / (float) 2, mVideoPlayer.getWidth(), height / (float) 2);
            cell.setPinchDelegate(null);
            mVideoPlayer.addSubMeta(cell);
            holder.playerCell = cell;
        }
        // Keeps the two cells splitting the player's new size evenly, top and bottom, so the
        // layout follows later size changes.
        mVideoPlayer.setOnSizeChangeListener((width, newHeight, oldWidth, oldHeight) -> {
            for (int i = 0; i < 2; i++) {
                DownloadHolder holder = mHolders.get(i);
                holder.playerCell.setFrame(0, i * newHeight / (float) 2, width, newHeight / (float) 2);
            }
        });

        View playButton = root.findViewById(R.id.download_play_btn);
        if (playButton != null) {
            playButton.setOnClickListener(view -> mPlayHelper.start());
        }

        mTvMsg = root.findViewById(R.id.tv_msg);
        // The tip string is expected to contain one format placeholder, which is filled with the
        // 120-second limit.
        String downloadingMsg = String.format(Utility.getResString(R.string.dual_lens_camera_playback_download_tip), DOWNLOAD_TIME_LIMIT_SECOND);
        mTvMsg.setText(downloadingMsg);
        mDownloadingContainer = root.findViewById(R.id.rl_container_downloading);


        for (int i = 0; i < 2; i++) {
            DownloadHolder holder = mHolders.get(i);
            if (i == 0) {
                holder.titleView = root.findViewById(R.id.download_card_ch1_title);
                holder.progressText = root.findViewById(R.id.download_card_ch1_progress_text);
                holder.streamText = root.findViewById(R.id.download_card_ch1_stream);
                holder.retryView = root.findViewById(R.id.download_card_ch1_retry);
                holder.progressBar = root.findViewById(R.id.download_card_ch1_progress_bar);
            } else {
                holder.titleView = root.findViewById(R.id.download_card_ch2_title);
                holder.progressText = root.findViewById(R.id.download_card_ch2_progress_text);
                holder.streamText = root.findViewById(R.id.download_card_ch2_stream);
                holder.retryView = root.findViewById(R.id.download_card_ch2_retry);
                holder.progressBar = root.findViewById(R.id.download_card_ch2_progress_bar);
            }
        }


        mSuccessContainer = root.findViewById(R.id.rl_container_download_success);
        mTvSuccess = root.findViewById(R.id.tv_download_path);
    }

    private void initNavigation() {
        View root = getView();
        if (root == null) {
            return;
        }
        mNavigationBar = root.findViewById(R.id.download_nav);
        mNavigationBar.setTitle(R.string.common_Download);
        mNavigationBar.setRightButtonBackground(R.drawable.bino_download_selector);
    }

    /**
     * Starts in NOT_DOWNLOAD and gives the picker the single file, colored with one fixed color
     * whatever the input, with the pick start at a copy of the playback time.
     */
    private void initData() {
        setCurrentState(STATE.NOT_DOWNLOAD);
        mDownLoadPicker.setColorCapture(x -> Utility.getResColor(R.color.playback_alarm_type_file_dark));

        // Because this is true, the second argument to setTimeOnPickStart is false. The clone
        // keeps the picker from sharing the Calendar object held in mCurrentTime.
        boolean isUseServerTime = true;
        mDownLoadPicker.setFilesInfo(Collections.singletonList(mFile), mCurrentTime);
        mDownLoadPicker.setTimeOnPickStart((Calendar) mCurrentTime.clone(), !isUseServerTime);

        setPickerPlaytime(mCurrentTime);
    }

    /**
     * Returns a holder's card to its pre-download look: state NOT_DOWNLOAD, a "device-channel"
     * title, zero progress with the normal drawable in place of the failure one, the retry view
     * hidden, and an empty progress text. If the context, resources, drawable, channel or device
     * is missing, it returns before changing anything.
     */
    private void resetHolder(DownloadHolder holder) {
        if (holder == null) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return;
        }
        Drawable progressbarDrawable = resources.getDrawable(R.drawable.download_bino_progressbar);
        if (progressbarDrawable == null) {
            return;
        }
        Channel channel = holder.channel;
        if (channel == null) {
            return;
        }
        Device device = channel.getDevice();
        if (device == null) {
            return;
        }
        holder.state = STATE.NOT_DOWNLOAD;
        if (holder.titleView != null) {
            holder.titleView.setText(device.getName() + "-" + channel.getChannelName());
        }
        if (holder.progressBar != null) {
            holder.progressBar.setProgress(0);
            holder.progressBar.setProgressDrawable(progressbarDrawable);
        }
        if (holder.retryView != null) {
            holder.retryView.setVisibility(View.GONE);
        }
        if (holder.progressText != null) {
            holder.progressText.setVisibility(View.VISIBLE);
            holder.progressText.setText("");
        }
    }

    /**
     * Wires the observers, the cell reconnect taps, the per-card retry, the navigation buttons,
     * the picker callbacks, and the share and detail buttons.
     */
    private void setListener() {
        View root = getView();
        if (root == null) {
            return;
        }
        for (DownloadHolder holder : mHolders) {
            Channel channel = holder.channel;
            if (channel == null) {
                continue;
            }
            // Registers for the video, audio and status events that PlaybackObserver filters by
            // device.
            holder.channel.addObserver(mPlaybackObserver);
            if (holder.playerCell != null) {
                holder.playerCell.setReconnectClickListener(new GLImageSurfaceMeta.OnClickListener() {

                    @Override
                    public void onSingleTap() {
                        mPlayHelper.start();
                    }

                    @Override
                    public void onDoubleTap() {
                    }
                });
            }
            if (holder.retryView != null) {
                // A retry restarts only this holder's channel on the existing download helper; the
                // other channel's progress is left alone.
                holder.retryView.setOnClickListener(view -> {
                    resetHolder(holder);
                    mDownloadHelper.restartDownload(channel);
                });
            }
        }

        if (mNavigationBar != null) {
            // While a download is running, going back first asks for confirmation; the dialog is
            // kept in mCancelDialog so it can be dismissed if the download finishes. In every
            // other state, including DOWNLOAD_FAILED, it simply goes back.
            mNavigationBar.setLeftClickListener(view -> {
                if (STATE.DOWNLOADING == mFragmentState) {
                    mCancelDialog = getDialogForCancel();
                    mCancelDialog.show();
                } else {
                    onBackPressed();
                }
            });
            // In NOT_DOWNLOAD the right button starts a download, in DOWNLOAD_FINISH it acts as
            // Done, and in the other states it does nothing. The start checks run in order, and
            // each one can end the click: permission, SD card, folder, file, range overlap, free
            // space, then the network.
            mNavigationBar.setRightClickListener(view -> {
                if (STATE.NOT_DOWNLOAD == mFragmentState) {
                    if (!PermissionUtils.requestPermission(getActivity(), 2, null)) {
                        return;
                    }
                    if (!GlobalApplication.getInstance().getIsHaveSdCard(getContext())) {
                        BCToast.showToast(getContext(), R.string.common_capture_sdcard_unavailable);
                        return;
                    }
                    // Creates the download folder before the capacity check so the helper has a
                    // place to write.
                    Utility.ensureDirectoryExist(GlobalApplication.getInstance().getDownloadFolder());

                    if (mFile == null) {
                        Utility.showErrorTag();
                        return;
                    }

                    // The file and the range fail to overlap if the file starts after the range
                    // ends or ends before it starts. For example, a file from 10:00 to 10:05 with
                    // a range of 10:06–10:07 is rejected.
                    boolean notInRange = mFile.getFileStartTime().after(mEndTime)
                            || mFile.getFileEndTime().before(mStartTime);
                    if (notInRange) {
                        BCToast.showToast(getContext(), R.string.remote_playback_download_no_file_dialog_message);
                        return;
                    }
                    // On mobile data, detectNetWorkIsIn3G4G returns true and shows a dialog whose
                    // Yes button calls startDownload itself, so the download does not start
                    // immediately here.
                    if (detectSDCardCapacity(DOWNLOAD_LIMIT_SPACE)
                            && !detectNetWorkIsIn3G4G()) {
                        startDownload();
                    }
                } else if (STATE.DOWNLOAD_FINISH == mFragmentState) {
                    backToLastFragment();
                }
            });
        }

        mDownLoadPicker.setOnStatusChangeListener(new DownLoadPicker.OnStatusChangeListener() {
            @Override
            public void onSelectingTimeRange(@Nullable Calendar startTime, @Nullable Calendar endTime) {
            }

            @Override
            public void onBeginSelectTimeRange() {
                // Playback is told a seek has begun while the user drags the range, and the
                // position is left unchanged until the drag ends.
                mPlayHelper.onSeekStateChanged(true, null);
            }

            @Override
            public void onTimeRangeSelected(Calendar startTime, Calendar endTime) {
                // Empty ranges and inverted ranges are ignored, and mStartTime and mEndTime keep
                // their old values.
                if (startTime == null || endTime == null) {
                    return;
                }
                if (endTime.compareTo(startTime) <= 0) {
                    return;
                }
                if (mFile == null) {
                    return;
                }
                mStartTime = startTime;
                mEndTime = endTime;
                // If the play position falls outside the new range, it jumps to the range start.
                // Otherwise the seek ends at the current position, signalled by passing null.
                if (mCurrentTime.before(mStartTime) || mCurrentTime.after(mEndTime)) {
                    setPickerPlaytime(startTime);
                    mPlayHelper.onSeekStateChanged(false, startTime);
                } else {
                    mPlayHelper.onSeekStateChanged(false, null);
                }
            }

            @Override
            public void onResetPlayTime(Calendar currentTime) {
                // A picker reset moves the play position and restarts playback only when the file
                // still overlaps the chosen range; otherwise playback stays stopped.
                mCurrentTime = currentTime;
                mPlayHelper.onSeekStateChanged(false, currentTime);
                if (mFile == null) {
                    return;
                }
                mPlayHelper.stop();
                boolean notInRange = mFile.getFileStartTime().after(mEndTime)
                        || mFile.getFileEndTime().before(mStartTime);
                if (!notInRange) {
                    mPlayHelper.start();
                }
            }
        });

        View share = root.findViewById(R.id.share);
        if (share != null) {
            // Shares all downloaded files in one multiple-send intent. If any recorded path no
            // longer exists, it shows a toast and aborts the whole share instead of sending a
            // partial list.
            share.setOnClickListener(view -> {
                if (getActivity() == null) {
                    Utility.showErrorTag();
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);// 设置分享行为
                intent.setType("video/*");// 设置分享内容的类型
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }

                ArrayList<Uri> uris = new ArrayList<>();
                for (DownloadHolder holder : mHolders) {
                    // A holder has a path only after onDownloadFinished has run for its channel,
                    // so channels that never finished are skipped.
                    if (holder.dstFileName == null) {
                        continue;
                    }
                    File file = new File(holder.dstFileName);
                    if (!file.exists()) {
                        Utility.showToast(R.string.common_file_not_exist);
                        return;
                    }
                    Uri fileUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // From API 24 on, files are exposed through a FileProvider URI under a
                        // fixed authority string, together with the grant flags set above. Older
                        // versions use a plain file URI.
                        fileUri = FileProvider.getUriForFile(getActivity(), "com.mcu.reolink.cn" + ".fileProvider", file);
                    } else {
                        fileUri = Uri.fromFile(file);
                    }
                    uris.add(fileUri);
                }
                if (!Utility.isEmpty(uris)) {
                    intent.putExtra(Intent.EXTRA_STREAM, uris);// 附带信息流
                    startActivity(Intent.createChooser(intent, "Share to"));
                }
            });
        }

        View seeDetail = root.findViewById(R.id.tv_see_detail);
        if (seeDetail != null) {
            seeDetail.setOnClickListener(view -> {
                // Only the first channel's file is opened
                if (!mHolders.isEmpty()) {
                    DownloadHolder holder = mHolders.get(0);
                    if (holder.dstFileName != null) {
                        this.goToSubFragment(PictureViewerFragment.newInstance(holder.dstFileName));
                    }
                }
            });
        }
    }

    /**
     * Records the screen-wide state and sets the visibility of the downloading and success
     * containers and of the navigation buttons. Views that are null are skipped, so it is safe to
     * call before findView binds them.
     */
    private void setCurrentState(STATE state) {
        mFragmentState = state;
        switch (state) {
            case NOT_DOWNLOAD:
                if (mDownloadingContainer != null) {
                    mDownloadingContainer.setVisibility(View.GONE);
                }
                if (mSuccessContainer != null) {
                    mSuccessContainer.setVisibility(View.GONE);
                }
                if (mNavigationBar != null) {
                    mNavigationBar.showLeftTextView(Utility.getResString(R.string.common_dialog_cancel_button));
                    mNavigationBar.hideRightTextView();
                    mNavigationBar.showRightButton();
                }
                break;
            case DOWNLOAD_FINISH:
                if (mDownloadingContainer != null) {
                    mDownloadingContainer.setVisibility(View.GONE);
                }
                if (mSuccessContainer != null) {
                    mSuccessContainer.setVisibility(View.VISIBLE);
                }
                if (mNavigationBar != null) {
                    mNavigationBar.hideLeftTextView();
                    mNavigationBar.showRightTextView(Utility.getResString(R.string.common_dialog_done_button));
                    mNavigationBar.hideRightButton();
                }
                break;
            // A failed download keeps the downloading layout, so the failed card's retry button
            // stays reachable and the right button stays hidden.
            case DOWNLOAD_FAILED:
            case DOWNLOADING:
                if (mDownloadingContainer != null) {
                    mDownloadingContainer.setVisibility(View.VISIBLE);
                }
                if (mSuccessContainer != null) {
                    mSuccessContainer.setVisibility(View.GONE);
                }
                if (mNavigationBar != null) {
                    mNavigationBar.showLeftTextView(Utility.getResString(R.string.common_dialog_cancel_button));
                    mNavigationBar.hideRightTextView();
                    mNavigationBar.hideRightButton();
                }
                break;
            default:
                Utility.showErrorTag();
                break;
        }
    }

    /**
     * Builds a new dialog on each call. Yes cancels through the helper, whose onDownloadCanceled
     * callback returns the screen to NOT_DOWNLOAD.
     */
    private Dialog getDialogForCancel() {
        return new BCDialogBuilder(getActivity())
                .setMessage(R.string.remote_playback_download_cancel_dialog_msg)
                .setTitle(R.string.common_Download)
                .setPositiveButton(R.string.common_dialog_yes_button, (DialogInterface dialogInterface, int which) -> {
                    if (mDownloadHelper != null) {
                        mDownloadHelper.canceledDownload();
                    }
                })
                .setNegativeButton(R.string.common_dialog_no_button, (DialogInterface dialogInterface, int which) -> {
                    dialogInterface.dismiss();
                }).create();
    }

    /**
     * Returns false on any network other than 3G/4G. On 3G/4G it shows a confirmation whose Yes
     * button starts the download, and returns true so the caller does not start one too.
     */
    private boolean detectNetWorkIsIn3G4G() {
        BC_NET_TYPE netType = Utility.getNetworkType(getContext());
        boolean is3G4g = BC_NET_TYPE.BCSDK_NET_TYPE_3G4G == netType;
        if (!is3G4g) {
            return false;
        }
        new BCDialogBuilder(getContext())
                .setTitle(Utility.getResString(R.string.common_Download))
                .setMessage(Utility.getResString(R.string.remote_playback_download_network_dialog_message))
                .setPositiveButton(R.string.common_dialog_yes_button, (dialogInterface, i) -> startDownload())
                .setNegativeButton(R.string.common_dialog_no_button, null)
                .show();
        return true;
    }

    /**
     * Returns false and shows an alert when free space is below limitSpace. If reading the
     * capacity throws, the check counts as passed and returns true.
     */
    private boolean detectSDCardCapacity(long limitSpace) {
        boolean result = true;
        try {
            long freeSdCardCapacity = Utility.getFreeSdCardCapacity();
            if (freeSdCardCapacity < limitSpace) {
                result = false;
            }

            if (!result) {
                new AlertDialog.Builder(getContext())
                        .setTitle(Utility.getResString(R.string.common_Download))
                        .setMessage(Utility.getResString(R.string.remote_playback_download_memory_dialog_message))
                        .setPositiveButton(R.string.common_dialog_ok_button, null)
                        .create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = true;
        }
        return result;
    }

    /**
     * Cancels any earlier helper, resets every card, adjusts the start time for short tails, then
     * creates a new helper whose UIDelegate callbacks drive the holders and the screen state.
     */
    private void startDownload() {
        if (mDownloadHelper != null) {
            mDownloadHelper.canceledDownload();
        }
        if (mDevice == null) {
            return;
        }
        if (mFile == null) {
            return;
        }
        List<Channel> channels = mDevice.getChannelListUnsorted();
        if (channels == null || channels.isEmpty()) {
            return;
        }
        for (DownloadHolder holder : mHolders) {
            resetHolder(holder);
        }
        Calendar endTime = mFile.getFileEndTime();
        Calendar startTime = mStartTime;
        // A stream type of 1 turns on writeTail and a 5-second minimum span; other types use 3
        // seconds.
        boolean writeTail = 1 == mFile.getStreamType();
        int accurateTime = writeTail ? 5 : 3;
        // Too close to the file end: move the start back so at least accurateTime seconds are downloaded
        if (endTime.getTimeInMillis() - mStartTime.getTimeInMillis() < accurateTime * 1000) {
            // Example: the file runs 09:58:00–10:00:00, the range starts at 09:59:58 and writeTail
            // is on. The 2-second gap is under 5 seconds, so the start becomes 10:00:00 minus 5
            // seconds, which is 09:59:55. If the file began at 09:59:57 instead, the start would
            // stay at the file start.
            startTime = mFile.getFileStartTime();
            Calendar calendar = (Calendar) endTime.clone();
            calendar.add(Calendar.SECOND, -accurateTime);
            if (calendar.compareTo(startTime) > 0) {
                startTime = calendar;
            }
        }
        mDownloadHelper = new PlaybackDownloadHelper(channels, new PlaybackDownloadHelper.UIDelegate() {
            @Override
            public void onCreateFolderFailed() {
                setCurrentState(STATE.NOT_DOWNLOAD);
            }

            @Override
            public void onDownloadStart(Channel channel) {
                // Channels are matched by reference against the holders. The preview is stopped
                // while downloading.
                for (DownloadHolder holder : mHolders) {
                    if (channel != holder.channel) {
                        continue;
                    }
                    holder.state = STATE.DOWNLOADING;
                }
                setCurrentState(STATE.DOWNLOADING);
                mPlayHelper.stop();
            }

            @Override
            public void onDownloadProgress(Channel channel, int progress) {
                // Only the holder of the reporting channel is updated; progress is shown both on
                // the bar and as text such as "42%".
                for (DownloadHolder holder : mHolders) {
                    if (holder.progressBar == null) {
                        continue;
                    }
                    if (channel != holder.channel) {
                        continue;
                    }
                    holder.progressBar.setProgress(progress);
                    holder.progressText.setText(progress + "%");

                }
            }

            @Override
            public void onDownloadFailed(Channel channel) {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                Resources resources = context.getResources();
                if (resources == null) {
                    return;
                }
                Drawable progressbarDrawable = resources
                        .getDrawable(R.drawable.download_bino_progressbar_fail);
                // The failed drawable replaces the normal one until resetHolder restores it. If
                // the resources cannot be obtained, the method returns before marking the holder
                // failed.
                if (progressbarDrawable == null) {
                    return;
                }
                for (DownloadHolder holder : mHolders) {
                    if (channel != holder.channel) {
                        continue;
                    }
                    holder.state = STATE.DOWNLOAD_FAILED;
                    if (holder.retryView != null) {
                        holder.retryView.setVisibility(View.VISIBLE);
                    }
                    if (holder.progressText != null) {
                        holder.progressText.setVisibility(View.GONE);
                    }
                    if (holder.progressBar != null) {
                        holder.progressBar.setProgressDrawable(progressbarDrawable);
                    }
                }
                setCurrentState(STATE.DOWNLOAD_FAILED);
            }

            @Override
            public void onDownloadFinished(Channel channel, String dstFileName) {
                Utility.notifyFileSysUpdate(getContext(), dstFileName);
                boolean allFinished = true;
                for (DownloadHolder holder : mHolders) {
                    if (channel == holder.channel) {
                        holder.state = STATE.DOWNLOAD_FINISH;
                        holder.dstFileName = dstFileName;
                    }
                    // The screen moves to DOWNLOAD_FINISH only when every holder has finished.
                    // With two channels, the first callback leaves one holder still DOWNLOADING
                    // and returns, and the second callback completes the set.
                    if (STATE.DOWNLOAD_FINISH != holder.state) {
                        allFinished = false;
                    }
                }
                if (!allFinished) {
                    return;
                }
                setCurrentState(STATE.DOWNLOAD_FINISH);
                // Closes a cancel dialog left open from the DOWNLOADING state, since cancelling no
                // longer applies.
                if (mCancelDialog != null && mCancelDialog.isShowing()) {
                    mCancelDialog.dismiss();
                }
                String msg = Utility.getResString(R.string.remote_playback_download_dialog_downloaded_save_path_android)
                        + "\n" + GlobalApplication.getInstance().getDownloadFolder();
                mTvSuccess.setText(msg);
            }

            // A cancel on any channel returns the whole screen to NOT_DOWNLOAD.
            @Override
            public void onDownloadCanceled(Channel channel) {
                setCurrentState(STATE.NOT_DOWNLOAD);
            }
        });
        // The helper was given the full channel list, but startDownload is called with the first
        // channel, the stream-type flag and the range from startTime to mEndTime.
        Channel channel = channels.get(0);
        mDownloadHelper.startDownload(channel
                , 1 == mFile.getStreamType()
                , startTime, mEndTime);
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();

        mVideoPlayer.setVisibility(View.VISIBLE);

        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).addGoToAlarmLiveListener(mOnGoToAlarmLiveListener);
            }
        }

        mPlayHelper.start();
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();

        mVideoPlayer.setVisibility(View.INVISIBLE);

        mPlayHelper.stop();

        Activity activity = getActivity();
        if (activity != null) {
            // The orientation is reset to the user's setting 500 ms later, through mUIHandler.
            mUIHandler.postDelayed(() -> {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }, 500);

            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).removeGoToAlarmLiveListener(mOnGoToAlarmLiveListener);
            }
        }

        // Leaving the screen during a download cancels it, so a download never continues once the
        // screen is hidden.
        if (STATE.DOWNLOADING == mFragmentState) {
            if (mDownloadHelper != null) {
                mDownloadHelper.canceledDownload();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    /**
     * Sets the current play time and shows it on the picker
     */
    public void setPickerPlaytime(Calendar currentTime) {
        // Keeps mCurrentTime equal to what the picker shows, because the play helper reads its
        // position from mCurrentTime.
        mCurrentTime = currentTime;
        mDownLoadPicker.setCurrentPlayTime(currentTime);
    }

    /**
     * When the app is about to open the alarm live player, any download is cancelled and this
     * screen is left.
     */
    private final BaseActivity.GoToAlarmLiveListener mOnGoToAlarmLiveListener = new BaseActivity.GoToAlarmLiveListener() {
        @Override
        public void onWillGoToPlayerForAlarmLive() {
            if (mDownloadHelper != null) {
                mDownloadHelper.canceledDownload();
            }
            backToLastFragment();
        }
    };

    /**
     * Maps the channel's playback status to a cell status: 6 gives OPEN_SUCCEED, 7 and 2 give
     * OPENING, and anything else gives CLOSED. A CLOSED status shows the mask and closes every
     * cell, whichever channel reported it. An open or opening status hides the mask and updates
     * only the matching cell.
     */
    private void onPlaybackStatusChanged(Channel channel) {
        if (channel == null) {
            return;
        }
        int playbackStatus = channel.getPlaybackStatus();
        PLAYER_DEF.CELL_STATUS cellStatus;
        switch (playbackStatus) {
            case 6:
                cellStatus = PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED;
                break;
            case 7:
                cellStatus = PLAYER_DEF.CELL_STATUS.OPENING;
                break;
            case 2:
                cellStatus = PLAYER_DEF.CELL_STATUS.OPENING;
                break;
            default:
                cellStatus = PLAYER_DEF.CELL_STATUS.CLOSED;
                break;
        }
        if (PLAYER_DEF.CELL_STATUS.CLOSED == cellStatus) {
            if (mVideoPlayerMask != null) {
                mVideoPlayerMask.setVisibility(View.VISIBLE);
            }
            for (DownloadHolder holder : mHolders) {
                if (holder.playerCell == null) {
                    continue;
                }
                holder.playerCell.updateShowViewByStatus(cellStatus
                        , false, false);
            }
            return;
        }
        if (mVideoPlayerMask != null) {
            mVideoPlayerMask.setVisibility(View.GONE);
        }
        // The loop stops at the matching holder if that holder has no cell.
        for (DownloadHolder holder : mHolders) {
            if (holder.channel != channel) {
                continue;
            }
            if (holder.playerCell == null) {
                break;
            }
            holder.playerCell.updateShowViewByStatus(cellStatus
                    , false, false);
        }

    }

    /**
     * Runs through mUIHandler for one channel. It ignores statuses other than 6 and 7, promotes
     * status 7 to 6 once a frame exists, shows the frame in the matching cell, and then notifies
     * the play helper.
     */
    private class PlaybackVideoChangeRunnable implements Runnable {
        Channel mChannel;

        public PlaybackVideoChangeRunnable(Channel channel) {
            mChannel = channel;
        }

        @Override
        public void run() {
            if (mChannel == null) {
                return;
            }
            int playbackStatus = mChannel.getPlaybackStatus();
            if (6 != playbackStatus
                    && 7 != playbackStatus) {
                return;
            }
            // A frame has arrived while opening: mark the channel as opened
            if (7 == playbackStatus) {
                boolean isHaveFrame = null != mChannel.getPlaybackFrameData();
                if (isHaveFrame) {
                    mChannel.setPlaybackStatus(6);
                }
            }

            // The frame is read again here rather than cached, so the cell shows the channel's
            // frame at the moment the runnable runs.
            for (DownloadHolder holder : mHolders) {
                if (holder.channel != mChannel) {
                    continue;
                }
                if (holder.playerCell == null) {
                    break;
                }
                holder.playerCell.setImageData(mChannel.getPlaybackFrameData());
            }

            mPlayHelper.onPlaybackVideoDataChanged(mChannel);
        }
    }

    /**
     * Takes the channel's audio data when the runnable is created, not when it runs, and does
     * nothing if there was none. It holds no reference to the fragment.
     */
    private static class PlaybackAudioChangeRunnable implements Runnable {
        BCAudioData mAudioData;

        public PlaybackAudioChangeRunnable(Channel channel) {
            mAudioData = null;
            if (channel == null) {
                return;
            }
            BCAudioData audioData = channel.getPlaybackAudioData();
            if (audioData == null) {
                return;
            }
            mAudioData = audioData;
        }

        @Override
        public void run() {
            if (mAudioData == null) {
                return;
            }
            // Sends the audio through the music stream before queueing it on the shared player.
            mAudioData.setStreamType(AudioManager.STREAM_MUSIC);
            BCAudioPlayer.getPlayer().pushAudioData(mAudioData);
        }
    }

    /**
     * Drops events for channels of other devices and defers the work through mUIHandler.
     * Record-state changes are ignored.
     */
    private class PlaybackObserver extends ChannelPlaybackObserver {
        @Override
        public void playbackVideoDataChanged(Channel channel) {
            if (channel == null) {
                return;
            }
            Device device = channel.getDevice();
            // A null device from the channel would throw here, because equals is called on it.
            if (!device.equals(mDevice)) {
                return;
            }
            mUIHandler.post(new PlaybackVideoChangeRunnable(channel));
        }

        @Override
        public void playbackAudioDateChanged(Channel channel) {
            if (channel == null) {
                return;
            }
            Device device = channel.getDevice();
            if (!device.equals(mDevice)) {
                return;
            }
            mUIHandler.post(new PlaybackAudioChangeRunnable(channel));
        }

        @Override
        public void playbackStatusChanged(Channel channel) {
            if (channel == null) {
                return;
            }
            Device device = channel.getDevice();
            if (!device.equals(mDevice)) {
                return;
            }

            mUIHandler.post(() -> onPlaybackStatusChanged(channel));
        }

        @Override
        public void playbackRecordStateChanged(Channel channel) {
        }
    }

    /**
     * Shared by mFragmentState and each DownloadHolder.state, so one set of values describes both
     * the screen and a single channel.
     */
    private enum STATE {
        NOT_DOWNLOAD,

        DOWNLOADING,

        DOWNLOAD_FINISH,

        DOWNLOAD_FAILED,
    }
}
