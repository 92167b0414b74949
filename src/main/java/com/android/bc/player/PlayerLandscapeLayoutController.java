/*
 * Drives the full-screen landscape overlay of a camera player. It inflates either the live or the
 * playback toolbar into a shared container when first needed, keeps button selection and
 * visibility in step with state read from the channel and the state providers, and forwards button
 * presses to an externally set delegate or to the playback controller. showPopViews and
 * hidePopViews toggle the overlay; each show and each touch-up on a listened layout re-arms one
 * Handler runnable that hides it after five seconds. In playback a file panel slides in from the
 * right and is fed by FilesUIDelegate callbacks, which the controller receives while the screen is
 * landscape.
 */
package com.android.bc.player;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.component.BCSeekBar;
import com.android.bc.component.ListenTouchLinearLayout;
import com.android.bc.component.LoadingImage;
import com.android.bc.component.PTZDirectionControlView;
import com.android.bc.component.PTZZoomView;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.playback.PLAYBACK_DEF;
import com.android.bc.playback.PlaybackController;
import com.android.bc.playback.PlaybackHorizonFileTableAdapter;
import com.android.bc.realplay.PTZActionHandler;
import com.android.bc.realplay.PTZ_ACTION;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.talk.BC_TALK_STATE_E;
import com.android.bc.util.Utility;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Built once per player content view. The constructor binds only the shared top bar; live and
 * playback child views stay null until the first showPopViews in each mode, which is why most
 * update methods null-check them before use.
 */
public class PlayerLandscapeLayoutController {

    private static final String TAG = "PreviewLandScapeToolBar";

    /**
     * Milliseconds before the overlay auto-hides; both restartHideToolBarWithDelayRunnable and the
     * touch listener's ACTION_UP path post with this delay.
     */
    private static final int TOOL_BAR_HIDE_TIME = 5000;

    /**
     * Root landscape view; updateViews shows or hides it as a whole, and it is also the parent the
     * PTZ menu is attached to and removed from.
     */
    private final FrameLayout mLandscapeContainer;
    /**
     * Inner container that both mode layouts are inflated into; once both exist they sit side by
     * side and only their visibility decides which one is seen.
     */
    private final ViewGroup mRealContainer;
    private final View mContentView;
    private final IPlayerChannelProvider mPlayerChannelProvider;
    private final IPlayerStateProvider mPlayerStateProvider;

    /**
     * Captured once in the constructor; file list, current file, time, progress and speed are read
     * through it. onReplaySpeedClick and setReplaySpeed fetch the controller from the state
     * provider again instead of using this field.
     */
    private final IPlaybackController mPlaybackControllerProvider;

    /**
     * PTZ overlay, inflated without a parent on the first showPTZLandscapeMenu and then attached
     * to or detached from mLandscapeContainer; that parent link is what isPTZLandscapeMenuShown
     * tests.
     */
    private View mPTZContainerLayout;
    private PTZDirectionControlView mLivePTView;
    private View mZoomAndFocusLayout;

    private View mLiveAllPlayButton;
    private View mLiveRecordButton;
    private ImageView mLiveStreamButton;
    private View mLiveCaptureButton;
    private View mLivePTZButton;
    private View mSoundButton;

    /**
     * Null until the first live-mode showPopViews inflates it; replaced by a fresh inflation if it
     * has lost its parent.
     */
    private RelativeLayout mPreviewLandscapeLayout;
    /**
     * Null until the first playback-mode showPopViews inflates it; replaced by a fresh inflation
     * if it has lost its parent.
     */
    private RelativeLayout mPlaybackLandscapeLayout;
    private ListenTouchLinearLayout mLiveFirstMenuLayout;

    private TextView mCameraName;
    /**
     * Top bar present in both modes; shown by showPopViews, hidden by hidePopViews, and its
     * touches postpone the auto-hide.
     */
    private ListenTouchLinearLayout mFirstMenuLayoutTop;

    /**
     * File list inside the playback layout; initFileTableLayoutManager chooses between a single
     * column and a three-column grid for it.
     */
    private RecyclerView mFileTableView;

    /**
     * Part of the playback layout that shows with the toolbar and is hidden by hidePopViews, while
     * the rest of the playback layout stays visible.
     */
    private View mPlaybackPopLayout;

    private View mPlaybackPauseAndPlayButton;
    private View mPlaybackPauseAndPlayBarButton;
    private View mPlaybackRecordButton;
    private View mPlaybackCaptureButton;
    private TextView mFileCurrentTimeTv;
    private TextView mFileTotalTimeTv;
    private BCSeekBar mPlayingProgressBar;

    private TextView mNoFileTv;
    private LoadingImage mLoadingFileImg;//加载动画

    private LinearLayout mFileProgressLayout;
    /**
     * Sliding file panel. Its visibility is the state setIsShowFileList compares against, and
     * updateFileStates ignores refresh changes while it is not VISIBLE.
     */
    private ListenTouchLinearLayout mPlaybackFileListLayout;
    private View mPlaybackFileListOutsideZone;

    /**
     * Created together with the playback views; its item clicks pick a file on the controller and
     * mark the row as selected.
     */
    private PlaybackHorizonFileTableAdapter mFileTableAdapter;
    private ILandscapeViewsDelegate mLandscapeViewsDelegate;
    /**
     * Null until initPlaybackChildViews runs; updateFileViewMode adds or removes whatever instance
     * this field holds at that moment.
     */
    private FilesUIDelegate mFilesUIDelegate;

    private ListenTouchLinearLayout mPlaybackPauseAndPlayLayout;
    private ListenTouchLinearLayout mPlaybackRecordLayout;
    private ListenTouchLinearLayout mPlaybackCaptureLayout;

    /**
     * Popup windows. The live stream and screen mode popups are rebuilt on every click, the
     * playback stream and speed popups are built once and reused, and the zoom/focus popup clears
     * its own field when dismissed.
     */
    private PopupWindow mLiveStreamModePopupWindow;
    private PopupWindow mScreenModePopupWindow;
    private PopupWindow mZoomOrFocusPopupWindow;
    private PopupWindow mColorModePopupWindow;
    private PopupWindow mReplaySpeedPopupWindow;
    private PopupWindow mPbStreamModePopupWindow;

    private View mScreenModeButton;
    private View mFileListEntryBtn;
    /**
     * Content of the playback stream popup, inflated and measured once so its width can centre the
     * popup on every later open.
     */
    private View mPbStreamPopLayout;
    private ImageView mPbStreamBtn;
    private ImageView mReplaySpeedBtn;

    /**
     * Whether the overlay was last shown or hidden; onCellClick toggles on this value.
     */
    private boolean mIsPopViewsShow;

    /**
     * Slide animations for the file panel, each created once using the panel width measured at
     * that moment, and reused afterwards.
     */
    private TranslateAnimation mShowFileListAnimation;
    private TranslateAnimation mHideFileListAnimation;

    /**
     * Handles that onDestroy passes to the subscription center; setDayNightMode replaces
     * mSetDayNightModeCallback each time the device opens successfully.
     */
    private ICallbackDelegate mGetIspCallback;
    private ICallbackDelegate mSetDayNightModeCallback;

    /**
     * Speed popup views, looked up once when the popup is first built and re-selected and shown or
     * hidden on each open.
     */
    private View mReplaySpeedContentView;
    private View mOriginalSpeedBtn;
    private View mHalfSpeedBtn;
    private View mQuarterSpeedBtn;
    private View mTwoTimesSpeedBtn;
    private View mFourTimesSpeedBtn;
    private View mEightTimesSpeedBtn;
    private View mSixteenTimesSpeedBtn;

    /**
     * Receives the toolbar actions this controller does not handle itself. Set through
     * setLandscapeViewsDelegate; most callers null-check it, while StreamModeClickListener calls
     * it directly because both stream popups are only opened after a non-null check.
     */
    public interface ILandscapeViewsDelegate {
        //点击按钮事件回调
        void btnPlayClicked();

        void btnRecordClicked();

        void btnSoundClicked();

        void btnCaptureClicked();

        void backClick();

        /**
         * The three stream choices picked in the stream popups, one per fluent, balance and clear
         * button.
         */
        void btnFluentClicked();

        void btnBalanceClicked();

        void btnClearClicked();
    }

    /**
     * One shared instance is registered on every listened layout, so all of them act on the same
     * pending hide runnable.
     */
    ShowToolBarOnAnyTouchListener mShowToolListener = new ShowToolBarOnAnyTouchListener();

    /**
     * Single listener for every toolbar button, dispatching by view id in
     * ToolBarButtonClickListener.
     */
    ToolBarButtonClickListener clickListener = new ToolBarButtonClickListener();

    /**
     * Posted on mHandler; when the delay elapses it hides the toolbar and dismisses all popups.
     */
    private final Runnable mHideToolBarRunnable = () -> hidePopViews();

    /**
     * Last refresh state applied to the file panel views; updateFileStates returns early when
     * asked for the same mode again.
     */
    private PlaybackController.REFRESH_MODE mFileStateMode = PlaybackController.REFRESH_MODE.DEFAULT ;
    /**
     * Set by switchBaseMode; while true, updatePbStreamBtn keeps the playback stream button
     * hidden.
     */
    private boolean mBaseMode;
    /**
     * Created with the no-argument constructor, so it posts onto the looper of the thread that
     * builds this controller.
     */
    private final Handler mHandler = new Handler();
    private View mColorModeContentView;

    /**
     * Expects contentView to contain player_landscape_layout with landscape_container inside it;
     * the playback controller is read from the state provider here, once.
     */
    public PlayerLandscapeLayoutController(View contentView, IPlayerChannelProvider playerChannelProvider, IPlayerStateProvider playerStateProvider) {
        mPlayerChannelProvider = playerChannelProvider;
        mPlayerStateProvider = playerStateProvider;
        mPlaybackControllerProvider = playerStateProvider.getPlaybackController();
        mContentView = contentView;
        mLandscapeContainer = mContentView.findViewById(R.id.player_landscape_layout);
        mRealContainer = mLandscapeContainer.findViewById(R.id.landscape_container);
        initPlayerViews();
    }

    /**
     * Binds the buttons of the top bar shared by both modes; mode-specific buttons are bound
     * later, when their layout is first inflated.
     */
    private void initPlayerViews() {
        View backBtn = mLandscapeContainer.findViewById(R.id.landscape_back_button);
        mCameraName = mLandscapeContainer.findViewById(R.id.camera_name);
        mScreenModeButton = mLandscapeContainer.findViewById(R.id.landscape_screen_mode_button);
        mFileListEntryBtn = mLandscapeContainer.findViewById(R.id.landscape_file_entry_button);
        mSoundButton = mLandscapeContainer.findViewById(R.id.landscape_sound_button);
        mPbStreamBtn = mLandscapeContainer.findViewById(R.id.landscape_pb_stream_button);
        mFirstMenuLayoutTop = mLandscapeContainer.findViewById(R.id.first_menu_layout_top);
        mReplaySpeedBtn = mLandscapeContainer.findViewById(R.id.landscape_pb_speed_button);

        backBtn.setOnClickListener(clickListener);
        mSoundButton.setOnClickListener(clickListener);
        // The top bar listens to raw touches so that using it cancels the pending auto-hide and
        // re-arms it on release.
        mFirstMenuLayoutTop.setOnDispatchTouchListener(mShowToolListener);
        mScreenModeButton.setOnClickListener(clickListener);
        mFileListEntryBtn.setOnClickListener(clickListener);
        mPbStreamBtn.setOnClickListener(clickListener);
        mReplaySpeedBtn.setOnClickListener(clickListener);
    }

    /**
     * Picks the overlay title from the kind of device; with no channel or no device it shows the
     * no-channel string instead.
     */
    public void updateCameraName() {
        Channel channel = mPlayerChannelProvider.getCurrentChannel();
        if (channel == null) {
            mCameraName.setText(R.string.live_player_cell_no_channel);
            return;
        }

        Device device = channel.getDevice();
        if (device == null) {
            mCameraName.setText(R.string.live_player_cell_no_channel);
            return;
        }

        String cameraName;
        // Binocular devices join device and channel name with a hyphen; base stations show the
        // channel name followed by the device name in parentheses.
        if (device.getIsBinocularDevice()) {
            cameraName = String.format("%s-%s", device.getName(), channel.getName());
        } else if (device.getIsIPCDevice()) {
            cameraName = device.getDeviceName();
        } else if (device.getIsBaseStationDevice()) {
            cameraName = String.format("%s(%s)", channel.getName(), device.getName());
        } else {
            // Fallback fills the status resource pattern with a one-based channel number, so
            // channel id 0 is shown as 1, together with the device name.
            cameraName = String.format(Utility.getResString(R.string.remote_playback_cell_status), channel.getChannelId() + 1, device.getDeviceName());
        }
        mCameraName.setText(cameraName);
    }

    /**
     * Clears the shown flag, dismisses every popup and hides the top bar, the live layout and the
     * playback pop layout. The playback layout itself stays visible, which lets the file panel
     * slide in right after this call from the file entry click.
     */
    public void hidePopViews() {
        mIsPopViewsShow = false;
        hidePopupWindows();
        mFirstMenuLayoutTop.setVisibility(View.GONE);

        if (null != mPreviewLandscapeLayout){
            mPreviewLandscapeLayout.setVisibility(View.GONE);
        }

        if (null != mPlaybackPopLayout) {
            mPlaybackPopLayout.setVisibility(View.GONE);
        }
    }

    public void showPopViews() {
        // Does nothing in portrait, so the overlay never appears there and mIsPopViewsShow stays
        // unchanged.
        if (!Utility.getIsLandscape()) {
            return;
        }

        mIsPopViewsShow = true;

        if (mPlayerStateProvider.getIsWorkingForLive()) {
            if (mPlaybackLandscapeLayout != null) {
                mPlaybackLandscapeLayout.setVisibility(View.GONE);
            }

            // Reuses the live layout while it still has a parent; otherwise inflates a new copy
            // into mRealContainer and rebinds the live buttons and their listeners.
            if (mPreviewLandscapeLayout != null && mPreviewLandscapeLayout.getParent() != null) {
                mPreviewLandscapeLayout.setVisibility(View.VISIBLE);
            } else {
                // View.inflate with a root attaches the layout and returns the root, so the layout
                // itself is looked up by id inside what is returned.
                View contentView = View.inflate(mContentView.getContext(), R.layout.preview_landscape_layout, mRealContainer);
                mPreviewLandscapeLayout = contentView.findViewById(R.id.preview_landscape_layout);
                initPreviewChildViews(contentView);
            }

        } else {
            if (mPreviewLandscapeLayout != null) {
                mPreviewLandscapeLayout.setVisibility(View.GONE);
            }

            // Same reuse-or-inflate rule as the live layout, applied to the playback layout and
            // its child views.
            if (mPlaybackLandscapeLayout != null && mPlaybackLandscapeLayout.getParent() != null) {
                mPlaybackLandscapeLayout.setVisibility(View.VISIBLE);
            } else {
                View contentView = View.inflate(mContentView.getContext(), R.layout.playback_landscape_layout, mRealContainer);
                mPlaybackLandscapeLayout = contentView.findViewById(R.id.playback_landscape_layout);
                initPlaybackChildViews(contentView);
            }

            // Every show brings back the toolbar pop layout and closes the file panel, so the
            // panel and the toolbar are not left open together.
            if (mPlaybackPopLayout != null) {
                mPlaybackPopLayout.setVisibility(View.VISIBLE);
            }

            if (mPlaybackFileListLayout != null) {
                mPlaybackFileListLayout.setVisibility(View.GONE);
            }

            // Each show re-reads files, selection, time, progress visibility and play state from
            // the controller, because delegate updates may have been missed while the views did
            // not exist.
            initFileTableLayoutManager();
            updateFileViewContent();
            updateProgressVisibility();
            updatePlaybackPlayButtonState();
        }

        mFirstMenuLayoutTop.setVisibility(View.VISIBLE);
        // Every show resets the five-second auto-hide timer.
        restartHideToolBarWithDelayRunnable();
    }

    /**
     * Adds FilesUIDelegate to the controller so it pushes file, time and refresh updates, or
     * removes it when isShow is false; called from onOrientationChanged in playback mode.
     */
    private void updateFileViewMode(boolean isShow) {
        IPlaybackController controller = mPlaybackControllerProvider;
        if (isShow) {
            controller.addFileDelegate(mFilesUIDelegate);
            if (mFileTableView != null) {
                mFileTableView.setVisibility(View.VISIBLE);
            }
        } else {
            controller.removeFileDelegate(mFilesUIDelegate);
        }
        updateProgressVisibility();
    }

    /**
     * The list is set first so the adapter holds the files before the selected file is applied and
     * scrolled to.
     */
    private void updateFileViewContent() {
        updateViewFiles(mPlaybackControllerProvider.getShowingFileList(), mPlaybackControllerProvider.getPickedDate());
        updateFileTableSelectedFile(mPlaybackControllerProvider.getCurrentShowingFile());
        updateViewCurrentTime();
        updateAllPlayState();
    }

    /**
     * Hands the list and the current file to the adapter, then shows either the list or the
     * no-video message; returns quietly if the playback views were never built.
     */
    private void updateViewFiles(List<RemoteFileInfo> fileList, Calendar startCalendar) {
        if (mFileTableAdapter == null){
            Log.e(getClass().getName(), "(updateViewFiles) --- mFileTableAdapter is null");
            return;
        }

        mFileTableAdapter.setModel(fileList, mPlaybackControllerProvider.getCurrentShowingFile());
        mFileTableAdapter.notifyDataSetChanged();

        // A null or empty list shows the no-video text and hides both the loading image and the
        // list; INVISIBLE keeps the list's space in the layout.
        if (fileList == null || fileList.size() == 0) {
            Log.d(TAG, "updateViewFiles: visible");
            mNoFileTv.setVisibility(View.VISIBLE);
            mNoFileTv.setText(R.string.common_no_video_found);
            mLoadingFileImg.setVisibility(View.INVISIBLE);
            mFileTableView.setVisibility(View.INVISIBLE);
        } else {
            Log.d(TAG, "updateViewFiles: gone");
            mNoFileTv.setVisibility(View.GONE);
            mFileTableView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the flag that updatePbStreamBtn also consults, and applies it to the stream button
     * right away.
     */
    public void switchBaseMode(boolean isBaseMode) {
        mBaseMode = isBaseMode;
        mPbStreamBtn.setVisibility(isBaseMode? View.GONE:View.VISIBLE);
    }

    /**
     * Drops both stored callbacks from the subscription center; meant to run when the player is
     * torn down.
     */
    public void onDestroy() {
        CMDSubscriptionCenter.unsubscribeAll(BC_CMD_E.E_BC_CMD_GET_CAMERA, mGetIspCallback);
        CMDSubscriptionCenter.unsubscribeAll(BC_CMD_E.E_BC_CMD_GET_CAMERA, mSetDayNightModeCallback);
    }

    /**
     * Needs the file list view and a current channel with a device; picks a vertical list when the
     * provider asks for playback covers and a three-column grid otherwise.
     */
    public void initFileTableLayoutManager() {
        if (mFileTableView == null || mPlayerChannelProvider == null || mPlayerChannelProvider.getCurrentChannel() == null || mPlayerChannelProvider.getCurrentChannel().getDevice() == null) {
            return;
        }

        if (mPlayerStateProvider.getShowPlaybackCover()) {
            mFileTableView.setLayoutManager(new LinearLayoutManager(mPlayerStateProvider.getPlayerContext()));
        } else {
            mFileTableView.setLayoutManager(new GridLayoutManager(mPlayerStateProvider.getPlayerContext(), 3));
        }
    }

    /**
     * Switches the panel between failure text, loading animation, list and empty text according to
     * the refresh state. When the panel is not visible it returns before storing the mode, so the
     * same mode is applied again when the show animation starts and calls this method.
     */
    private void updateFileStates(PlaybackController.REFRESH_MODE mode) {
        if (mFileStateMode == mode) {
            return;
        }

        if (mNoFileTv == null || mLoadingFileImg == null || mPlaybackFileListLayout == null) {
            Utility.showErrorTag();
            return;
        }

        // Holds a View visibility constant, not a boolean, despite the variable's name.
        final int isFileListVisible = mPlaybackFileListLayout.getVisibility();
        if (isFileListVisible != View.VISIBLE) {
            return;
        }

        switch (mode) {
            // Failure hides the list and the loading image and shows the load-failed text.
            case REFRESH_FAILED:
                mFileTableView.setVisibility(View.INVISIBLE);
                mLoadingFileImg.setVisibility(View.GONE);
                mNoFileTv.setVisibility(View.VISIBLE);
                mNoFileTv.setText(R.string.common_refresh_free_load_failed);
                break;
            // Refreshing hides the text and the list and starts the loading animation.
            case REFRESHING:
                mNoFileTv.setVisibility(View.GONE);
                mLoadingFileImg.setVisibility(View.VISIBLE);
                mLoadingFileImg.startAnimation();
                mFileTableView.setVisibility(View.INVISIBLE);
                break;
            // Success shows the list when the controller has files; with none it shows the text,
            // which keeps whichever string was last set on it.
            case REFRESH_SUCCEED:
                if (mPlaybackControllerProvider.getShowingFileList() == null || mPlaybackControllerProvider.getShowingFileList().size() == 0) {
                    mNoFileTv.setVisibility(View.VISIBLE);
                    mLoadingFileImg.setVisibility(View.GONE);
                    mFileTableView.setVisibility(View.GONE);
                } else {
                    mNoFileTv.setVisibility(View.GONE);
                    mLoadingFileImg.setVisibility(View.GONE);
                    mFileTableView.setVisibility(View.VISIBLE);
                }
                break;
            // No file shows the no-selected-file tip and hides the loading image and the list.
            case NO_FILE:
                mNoFileTv.setVisibility(View.VISIBLE);
                mNoFileTv.setText(R.string.remote_playback_menu_download_not_selecte_file_tip);
                mLoadingFileImg.setVisibility(View.GONE);
                mFileTableView.setVisibility(View.INVISIBLE);
                break;
            // DEFAULT and any other mode hide all three views.
            default:
                mNoFileTv.setVisibility(View.GONE);
                mLoadingFileImg.setVisibility(View.GONE);
                mFileTableView.setVisibility(View.INVISIBLE);
                break;
        }

        // Stored only after the views changed, which makes the early return at the top skip
        // repeats of this mode.
        mFileStateMode = mode;
    }


    /**
     * Highlights the file in the adapter and scrolls to the adapter's selected index; if the list
     * has no layout manager yet, it returns before updating the progress row.
     */
    private void updateFileTableSelectedFile(RemoteFileInfo file) {
        if (mFileTableView == null || mFileTableAdapter == null) {
            Utility.showErrorTag();
            return;
        }

        mFileTableAdapter.updateSelectedFile(file);
        RecyclerView.LayoutManager layoutManager = mFileTableView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        layoutManager.scrollToPosition(mFileTableAdapter.getSelectedIndex());

        updateProgressVisibility();
    }

    /**
     * The progress row is visible only in landscape with a current file; otherwise it is
     * INVISIBLE, keeping its space.
     */
    private void updateProgressVisibility() {
        if (mFileProgressLayout == null) {
            return;
        }

        if (!Utility.getIsLandscape()) {
            mFileProgressLayout.setVisibility(View.INVISIBLE);
            return;
        }

        if (mPlaybackControllerProvider.getCurrentShowingFile() == null) {
            mFileProgressLayout.setVisibility(View.INVISIBLE);
        } else {
            mFileProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the seek bar to the controller's progress for the current file, then rewrites the time
     * labels.
     */
    private void updateViewCurrentTime() {
        if (mPlayingProgressBar != null) {
            mPlayingProgressBar.setProgress(mPlaybackControllerProvider.getCurrentFilePlayProgress());
        }
        updateViewCurrentTimeText();
    }

    /**
     * Writes elapsed and total time as minutes:seconds. Example: a file from 10:00:00 to 10:03:05
     * with current time 10:01:30 gives 185000 ms total, shown as 03:05, and 90000 ms played, shown
     * as 01:30. Minutes never wrap at 60, so 75 minutes prints 75:00.
     */
    private void updateViewCurrentTimeText() {
        RemoteFileInfo fileInfo = mPlaybackControllerProvider.getCurrentShowingFile();
        Calendar currentTime = mPlaybackControllerProvider.getCurrentTime();
        if (fileInfo == null || currentTime == null) {
            return;
        }

        if (mFileCurrentTimeTv == null) {
            return;
        } else if (mFileTotalTimeTv == null) {
            return;
        }

        Calendar startTime = fileInfo.getFileStartTime();
        long totalTime = fileInfo.getFileEndTime().getTimeInMillis() - startTime.getTimeInMillis();
        long currentPlayedTime = currentTime.getTimeInMillis() - startTime.getTimeInMillis();
        // The "00" pattern pads each part to at least two digits, so 5 seconds prints as 05.
        DecimalFormat df = new DecimalFormat("00");

        long totalMinutes = totalTime / 1000 / 60;
        long totalSeconds = totalTime / 1000 % 60;
        long currentMinutes = currentPlayedTime / 1000 / 60;
        long currentSeconds = currentPlayedTime / 1000 % 60;

        mFileCurrentTimeTv.setText("" + df.format(currentMinutes) + ":" + df.format(currentSeconds));
        mFileTotalTimeTv.setText("" + df.format(totalMinutes) + ":" + df.format(totalSeconds));
    }

    /**
     * Binds every playback view, creates the file adapter and the files delegate, and attaches all
     * playback listeners; any id missing from the layout would fail in setListener.
     */
    private void initPlaybackChildViews(View contentView) {
        mPlaybackPopLayout = contentView.findViewById(R.id.playback_pop_layout);
        mPlaybackPauseAndPlayButton = contentView.findViewById(R.id.playback_landscape_play);
        mPlaybackPauseAndPlayBarButton = contentView.findViewById(R.id.playback_landscape_bar_play);
        mPlaybackRecordButton = contentView.findViewById(R.id.playback_landscape_record);
        mPlaybackCaptureButton = contentView.findViewById(R.id.playback_landscape_capture);

        mPlaybackFileListLayout = contentView.findViewById(R.id.playback_landscape_file_list_layout);

        mPlaybackPauseAndPlayLayout = contentView.findViewById(R.id.pb_play_layout);
        mPlaybackCaptureLayout = contentView.findViewById(R.id.pb_capture_layout);
        mPlaybackRecordLayout = contentView.findViewById(R.id.pb_record_layout);

        mPlaybackFileListOutsideZone = contentView.findViewById(R.id.playback_landscape_file_list_outside_zone);
        mFileProgressLayout = contentView.findViewById(R.id.file_progress_layout);

        // The progress row background and the seek bar's 20dp roller height are set here, in code.
        mFileProgressLayout.setBackgroundResource(R.drawable.playback_horizon_seek_bar_bg);
        mFileCurrentTimeTv = contentView.findViewById(R.id.current_time);
        mFileTotalTimeTv = contentView.findViewById(R.id.total_time);
        mPlayingProgressBar = contentView.findViewById(R.id.landscape_progress_bar);
        mPlayingProgressBar.setUnpressedRollerHeight(Utility.dip2px(20));

        mNoFileTv = (TextView) contentView.findViewById(R.id.no_file_tv);
        mLoadingFileImg = (LoadingImage) contentView.findViewById(R.id.loading_file_btn);

        mFileTableView = contentView.findViewById(R.id.file_list_view);
        // The item animator is removed so data and selection changes redraw immediately without
        // change animations.
        mFileTableView.setItemAnimator(null);

        mFileTableAdapter = new PlaybackHorizonFileTableAdapter(mPlayerStateProvider.getPlayerContext());
        mFileTableView.setAdapter(mFileTableAdapter);

        // A row click tells the controller which position was picked, then updates the adapter's
        // highlight directly.
        mFileTableAdapter.setOnItemClickListener((v, pos) -> {
            mPlaybackControllerProvider.setSelectedFile(pos);
            mFileTableAdapter.updateSelectedFile(pos);
        });

        // The files delegate exists from this point on, so updateFileViewMode can register a real
        // instance.
        mFilesUIDelegate = new FilesUIDelegate();
        setListener(false);

        // Binocular mode uses the bar play button instead of the plain one; both ids route to
        // btnPlayClicked in the click listener.
        if (mPlaybackPauseAndPlayButton != null && mPlaybackPauseAndPlayBarButton != null) {
            if (mPlayerStateProvider.getIsBinocularMode()) {
                mPlaybackPauseAndPlayButton.setVisibility(View.GONE);
                mPlaybackPauseAndPlayBarButton.setVisibility(View.VISIBLE);
            } else {
                mPlaybackPauseAndPlayButton.setVisibility(View.VISIBLE);
                mPlaybackPauseAndPlayBarButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the live buttons from the freshly inflated live layout and attaches their listeners.
     */
    private void initPreviewChildViews(View contentView) {
        mLiveCaptureButton = contentView.findViewById(R.id.preview_landscape_capture_button);
        mLiveAllPlayButton = contentView.findViewById(R.id.preview_landscape_play_button);
        mLiveStreamButton = contentView.findViewById(R.id.preview_landscape_stream_mode_button);
        mLiveRecordButton = contentView.findViewById(R.id.preview_landscape_record_button);
        mLivePTZButton = contentView.findViewById(R.id.landscape_ptz_menu_button);
        mLiveFirstMenuLayout = contentView.findViewById(R.id.first_menu_layout);
        setListener(true);
    }

    /**
     * Attaches listeners for one mode; the playback branch also installs a new seek bar listener
     * each time the playback layout is inflated.
     */
    private void setListener(boolean isPreview) {
        if (isPreview) {
            initPreviewEvents();
        } else {
            mPlaybackPauseAndPlayButton.setOnClickListener(clickListener);
            mPlaybackPauseAndPlayBarButton.setOnClickListener(clickListener);
            mPlaybackRecordButton.setOnClickListener(clickListener);
            mPlaybackCaptureButton.setOnClickListener(clickListener);
            mPlaybackFileListOutsideZone.setOnClickListener(clickListener);

            // These playback layouts report raw touches so that using their buttons postpones the
            // auto-hide.
            mPlaybackPauseAndPlayLayout.setOnDispatchTouchListener(mShowToolListener);
            mPlaybackCaptureLayout.setOnDispatchTouchListener(mShowToolListener);
            mPlaybackRecordLayout.setOnDispatchTouchListener(mShowToolListener);
            mPlayingProgressBar.setOnSeekBarChangeListener(new ProgressBarListener());
        }
    }

    private void initPreviewEvents() {
        mLiveCaptureButton.setOnClickListener(clickListener);
        mLiveAllPlayButton.setOnClickListener(clickListener);
        mLiveStreamButton.setOnClickListener(clickListener);
        mLiveRecordButton.setOnClickListener(clickListener);
        mLivePTZButton.setOnClickListener(clickListener);
        mLiveFirstMenuLayout.setOnDispatchTouchListener(mShowToolListener);
    }

    /**
     * Handles a tap on the video cell in landscape only. forceShow always shows the overlay and
     * restarts the timer; otherwise the tap toggles it on mIsPopViewsShow.
     */
    public void onCellClick(boolean forceShow) {
        if (!Utility.getIsLandscape()) {
            return;
        }

        if (forceShow) {
            showPopViews();
            return;
        }

        if (!mIsPopViewsShow) {
            showPopViews();
        } else {
            hidePopViews();
        }
    }

    /**
     * In portrait hides the overlay and the whole landscape container. In landscape it makes the
     * container visible and refreshes every button for the current mode.
     */
    public void updateViews() {
        if (!Utility.getIsLandscape()) {
            hidePopViews();
            updateProgressVisibility();
            if (mLandscapeContainer != null) {
                mLandscapeContainer.setVisibility(View.GONE);
            }
            return;
        }

        if (mLandscapeContainer != null) {
            mLandscapeContainer.setVisibility(View.VISIBLE);
        }

        if (mPlayerStateProvider.getIsWorkingForLive()) {
            // In live mode the screen mode button needs a non-binocular player and more than one
            // channel; playback always hides it.
            boolean canSwitchScreen = !mPlayerStateProvider.getIsBinocularMode() && mPlayerChannelProvider.getChannels().size() > 1;
            updateScreenModeButton(canSwitchScreen);

            updateAllPlayState();
            updateSoundButtonState();
            updateRecordButtonState();
            // Only live mode updates the live stream button; playback uses the separate stream
            // button refreshed below.
            updateLiveStreamButtonState();
        } else {
            updateScreenModeButton(false);
            updateAllPlayState();
            updateSoundButtonState();
            updateRecordButtonState();
        }

        // PTZ, file entry, speed and playback stream buttons are updated in both modes and each
        // one hides itself where it does not apply.
        updatePTZView();
        updateFileListEntryState();
        updateSpeedBtn();
        updatePbStreamBtn();
    }

    /**
     * Shown only in playback mode with a current channel that has a device; the icon follows the
     * controller's current speed.
     */
    private void updateSpeedBtn() {
        if (mReplaySpeedBtn == null) {
            return;
        }

        Channel channel = mPlayerChannelProvider.getCurrentChannel();
        if (channel == null || channel.getDevice() == null || !mPlayerStateProvider.getIsWorkingForPlayback()) {
            mReplaySpeedBtn.setVisibility(View.GONE);
            return;
        }

        mReplaySpeedBtn.setVisibility(View.VISIBLE);
        updateSpeedBtnUi(mPlaybackControllerProvider.getPlaybackSpeed());
    }

    /**
     * Hidden in live mode, in binocular mode and in base mode. Otherwise it is shown, with the
     * high icon when the channel's playback stream selection is 2 and the low icon in every other
     * case, including no channel.
     */
    private void updatePbStreamBtn() {
        if (mPbStreamBtn == null) {
            Utility.showErrorTag();
            return;
        }

        if (mPlayerStateProvider.getIsWorkingForLive()) {
            mPbStreamBtn.setVisibility(View.GONE);
            return ;
        }

        if (mPlayerStateProvider.getIsBinocularMode()) {
            mPbStreamBtn.setVisibility(View.GONE);
            return ;
        }

        if (mBaseMode) {
            mPbStreamBtn.setVisibility(View.GONE);
            return ;
        }

        mPbStreamBtn.setVisibility(View.VISIBLE);

        Channel channel = mPlayerChannelProvider.getCurrentChannel();
        if (channel != null && channel.getPlaybackStreamSel() == 2) {
            mPbStreamBtn.setImageResource(R.drawable.liveview_display_high_full);
        } else {
            mPbStreamBtn.setImageResource(R.drawable.liveview_display_low_full);
        }
    }

    /**
     * Hidden when there is no channel, or when the player is binocular and the channel lacks
     * extended stream support in live mode.
     */
    private void updateLiveStreamButtonState() {
        if (mLiveStreamButton == null) {
            return;
        }

        Channel channel = mPlayerChannelProvider.getCurrentChannel();
        if (channel == null) {
            mLiveStreamButton.setVisibility(View.GONE);
            return;
        }

        boolean isShowClearModeBtn = !mPlayerStateProvider.getIsBinocularMode();
        boolean isShowSmoothModeBtn = mPlayerStateProvider.getIsWorkingForLive() && channel.getIsSupportExtenStream();
        if (!isShowClearModeBtn && !isShowSmoothModeBtn) {
            mLiveStreamButton.setVisibility(View.GONE);
            return;
        }

        mLiveStreamButton.setVisibility(View.VISIBLE);
        int resId ;
        // Stream types 0, 1 and 2 map to the low, mid and high icons; any other value passes
        // resource id 0.
        int streamType = channel.getStreamType();
        switch (streamType) {
            case 0:
                resId = R.drawable.liveview_display_low_full;
                break;
            case 1:
                resId = R.drawable.liveview_display_mid_full;
                break;
            case 2:
                resId = R.drawable.liveview_display_high_full;
                break;
            default:
                resId = 0;
                break;
        }

        mLiveStreamButton.setImageResource(resId);
    }

    /**
     * The file entry button appears only when the player is not working for live.
     */
    private void updateFileListEntryState() {
        if (mFileListEntryBtn == null) {
            return;
        }

        mFileListEntryBtn.setVisibility(mPlayerStateProvider.getIsWorkingForLive() ? View.GONE : View.VISIBLE);
    }

    /**
     * In landscape, showPopViews runs first so the layouts exist before updateViews refreshes
     * their buttons. In playback mode it then adds the files delegate in landscape and removes it
     * in portrait.
     */
    public void onOrientationChanged() {
        boolean isLandscape = Utility.getIsLandscape();
        if (isLandscape)
        {
            showPopViews();
            updateCameraName();
        }
        updateViews();

        if (!mPlayerStateProvider.getIsWorkingForLive()) {
            if (isLandscape){
                updateFileViewMode(true);
            }
            else{
                updateFileViewMode(false);
            }
        }
    }

    /**
     * Passes the provider's PTZ working flag, which both selects the PTZ button and decides
     * whether the PTZ menu is attached.
     */
    private void updatePTZView() {
        updatePTZMenuLayout(mPlayerStateProvider.getIsWorkingForPTZ());
    }

    /**
     * The flag selects the PTZ button and decides, at the end, whether the PTZ menu is attached or
     * removed.
     */
    private void updatePTZMenuLayout(boolean isWorkingForLive) {
        if (mLivePTZButton == null) return;
        mLivePTZButton.setSelected(isWorkingForLive);
        Channel channel = mPlayerChannelProvider.getCurrentChannel();
        Device device = null;
        if (channel != null) {
            device = channel.getDevice();
        }
        boolean isSupportPT = false;
        boolean isSupportZoomAndFocus = false;
        // Pan-tilt and zoom/focus count as supported only with admin permission and a channel that
        // has a camera.
        if (device != null && device.getHasAdminPermission()) {
            isSupportPT = channel.getIsSupportPT() && channel.getIsHasCamera();
            isSupportZoomAndFocus = channel.getIsSupportZoomAndFocus() && channel.getIsHasCamera();
        }

        // Hidden when neither feature is supported; reaching the else-if means one flag is true,
        // which implies the device is non-null there.
        if (!isSupportPT && !isSupportZoomAndFocus) {
            mLivePTZButton.setVisibility(View.GONE);
        }
        else if (device.getIsShareDevice() && !device.getIsSupportCloudPtzPrivilege()) {
            mLivePTZButton.setVisibility(View.GONE);
        } else {
            mLivePTZButton.setVisibility(View.VISIBLE);
        }

        // The menu follows the flag even when the button itself is hidden.
        if (isWorkingForLive) {
            showPTZLandscapeMenu();
        } else {
            hidePTZLandscapeMenu();
        }
    }

    /**
     * True only when the PTZ layout exists and is attached directly to the landscape container.
     */
    private boolean isPTZLandscapeMenuShown() {
        return mPTZContainerLayout != null && mLandscapeContainer == mPTZContainerLayout.getParent();
    }

    /**
     * Builds the PTZ layout once, routing zoom and focus buttons to the shared click listener and
     * the direction pad to the PTZ action handler. Each call attaches it if detached and refreshes
     * which parts show.
     */
    private void showPTZLandscapeMenu() {
        if (mPTZContainerLayout == null) {
            mPTZContainerLayout = View.inflate(mPlayerStateProvider.getPlayerActivity(), R.layout.preview_landscape_ptz_layout, null);
            mZoomAndFocusLayout = mPTZContainerLayout.findViewById(R.id.landscape_zoom_and_focus_layout);
            mLivePTView = mPTZContainerLayout.findViewById(R.id.preview_landscape_pt_view);
            mLivePTView.setBackgroundResource(R.drawable.landscape_ptz_direction_bg);
            View zoomBtn = mPTZContainerLayout.findViewById(R.id.landscape_zoom);
            if (zoomBtn != null) {
                zoomBtn.setOnClickListener(clickListener);
            }
            View focusBtn = mPTZContainerLayout.findViewById(R.id.landscape_focus);
            if (focusBtn != null) {
                focusBtn.setOnClickListener(clickListener);
            }

            if (mLivePTView != null) {
                // A pad press sends that direction to the PTZ action handler and lifting the
                // finger stops the motion; touch-down itself does nothing.
                mLivePTView.setIPTZDirectionDelegate(new PTZDirectionControlView.IPTZDirectionDelegate() {
                    @Override
                    public void ptzDirAction(PTZ_ACTION ptzAction) {
                        mPlayerStateProvider.getPTZActionHandler().OnDirectionAction(ptzAction);
                    }

                    @Override
                    public void touchUp() {
                        mPlayerStateProvider.getPTZActionHandler().onStopAction();
                    }

                    @Override
                    public void touchDown() {

                    }
                });
            }
        }

        if (mPTZContainerLayout == null) {
            return;
        }

        // Attached only while detached, since ViewGroup.addView throws if the child already has a
        // parent.
        if (mPTZContainerLayout.getParent() == null) {
            mLandscapeContainer.addView(mPTZContainerLayout);
        }

        boolean isSupportPT = false;
        boolean isSupportZoomAndFocus = false;
        Channel channel = mPlayerChannelProvider.getCurrentChannel();
        if (channel != null && channel.getDevice() != null && channel.getDevice().getHasAdminPermission()) {
            isSupportPT = channel.getIsSupportPT() && channel.getIsHasCamera();
            isSupportZoomAndFocus = channel.getIsSupportZoomAndFocus() && channel.getIsHasCamera();
        }
        // Four-direction mode is read from the channel even when pan-tilt is not supported.
        boolean isSupportOnly4DirectionsPTZ = channel != null && channel.getIsSupportOnly4DirectionsPTZ();
        mLivePTView.setIsOnly4Directions(isSupportOnly4DirectionsPTZ);

        // The direction pad and the zoom/focus block show independently, each according to its own
        // support flag.
        mLivePTView.setVisibility(isSupportPT ? View.VISIBLE : View.GONE);
        mZoomAndFocusLayout.setVisibility(isSupportZoomAndFocus ? View.VISIBLE : View.GONE);
    }


    /**
     * Detaches the PTZ layout but keeps the instance for the next showPTZLandscapeMenu.
     */
    private void hidePTZLandscapeMenu() {
        if (!isPTZLandscapeMenuShown()) {
            return;
        }

        mLandscapeContainer.removeView(mPTZContainerLayout);
    }

    /**
     * In landscape, selects the live or playback record button from the channel's matching record
     * flag; no channel means not selected.
     */
    public void updateRecordButtonState() {
        if (!Utility.getIsLandscape()) {
            return;
        }

        Channel channel = mPlayerChannelProvider.getCurrentChannel();

        if (mPlayerStateProvider.getIsWorkingForLive()) {
            if (mLiveRecordButton != null) {
                mLiveRecordButton.setSelected(channel != null && channel.getIsLiveRecord());
            }
        } else {
            if (mPlaybackRecordButton != null) {
                mPlaybackRecordButton.setSelected(channel != null && channel.getIsPlaybackRecord());
            }
        }
    }

    /**
     * Live mode selects the play button when the provider reports all live streams closed;
     * playback delegates to updatePlaybackPlayButtonState.
     */
    public void updateAllPlayState() {
        if (!Utility.getIsLandscape()) {
            return;
        }

        if (mPlayerStateProvider.getIsWorkingForLive()) {
            if (mLiveAllPlayButton != null) {
                mLiveAllPlayButton.setSelected(mPlayerStateProvider.getIsAllLiveClose());
            }
        } else {
            updatePlaybackPlayButtonState();
        }
    }

    /**
     * Binocular mode selects the bar button when all playback is closed and stops there. Otherwise
     * the play/pause layout is visible only when the channel's playback status equals 6.
     */
    private void updatePlaybackPlayButtonState() {
        if (!Utility.getIsLandscape()) {
            return;
        }

        if (mPlayerStateProvider.getIsBinocularMode()) {
            if (mPlaybackPauseAndPlayBarButton != null) {
                mPlaybackPauseAndPlayBarButton.setSelected(mPlayerStateProvider.getIsAllPlaybackClose());
            }
            return;
        }

        Channel channel = mPlayerChannelProvider.getCurrentChannel();
        if (channel == null) {
            return;
        }

        PLAYBACK_DEF.PLAYBACK_STATE playbackState = channel.getPlaybackStateJni();
        // The play button is selected while the JNI playback state is either opened or started.
        boolean isPlaying = (PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_OPENED == playbackState) || (PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_STARTED == playbackState);
        if (mPlaybackPauseAndPlayLayout != null) {
            mPlaybackPauseAndPlayLayout.setVisibility((6 != channel.getPlaybackStatus())? View.GONE : View.VISIBLE);
        }
        if (mPlaybackPauseAndPlayButton != null) {
            mPlaybackPauseAndPlayButton.setSelected(isPlaying);
        }
    }

    /**
     * In landscape, selects the sound button when the provider reports sound on.
     */
    public void updateSoundButtonState() {
        if (!Utility.getIsLandscape()) {
            return;
        }

        if (mSoundButton == null) {
            Log.e(getClass().getName(), "(updateSoundButtonState) --- mSoundButton is null");
            return;
        }

        mSoundButton.setSelected(mPlayerStateProvider.isSoundOn());
    }

    /**
     * Shows the screen mode button for more than one channel; unlike updateViews it does not check
     * binocular or live mode.
     */
    public void onChannelCountChanged(int chCount) {
        if (!Utility.getIsLandscape()) {
            return;
        }

        updateScreenModeButton(chCount > 1);
    }

    private void updateScreenModeButton(boolean visible) {
        if (mScreenModeButton == null) {
            return;
        }

        mScreenModeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Slides the file panel in or out; does nothing when the panel is already in the requested
     * state. Example: a VISIBLE panel asked to show gives isGone false, so isShow equals !isGone
     * and it returns.
     */
    private void setIsShowFileList(boolean isShow) {
        if (mPlaybackFileListLayout == null) {
            Utility.showErrorTag();
            return;
        }

        boolean isGone = mPlaybackFileListLayout.getVisibility() != View.VISIBLE;
        if (isShow == !isGone) {
            return;
        }

        // A panel never laid out has zero size, so it is measured with an unspecified spec to get
        // a width for the slide distance.
        if ((mPlaybackFileListLayout.getMeasuredWidth() == 0) || (mPlaybackFileListLayout.getMeasuredHeight() == 0)) {
            mPlaybackFileListLayout.measure(0, 0);
        }
        int width = mPlaybackFileListLayout.getMeasuredWidth();
        if (isShow) {
            if (mShowFileListAnimation == null) {
                // Slides from one panel width to the right back to its place over 500 ms; the
                // panel becomes visible when the animation starts and its refresh state is applied
                // then.
                mShowFileListAnimation = new TranslateAnimation(width, 0, 0, 0);
                mShowFileListAnimation.setDuration(500);
                mShowFileListAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mPlaybackFileListLayout.setVisibility(View.VISIBLE);
                        updateFileStates(mPlaybackControllerProvider.getFileRefreshState());
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }

            // Started only if it has not begun or has already ended, so repeated taps do not
            // restart a running slide.
            if (!mShowFileListAnimation.hasStarted() || mShowFileListAnimation.hasEnded()) {
                mPlaybackFileListLayout.startAnimation(mShowFileListAnimation);
            }
        } else {
            if (mHideFileListAnimation == null) {
                // Slides out by the panel width over 500 ms and sets the panel GONE only when the
                // animation ends.
                mHideFileListAnimation = new TranslateAnimation(0, width, 0, 0);
                mHideFileListAnimation.setDuration(500);
                mHideFileListAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mPlaybackFileListLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }

            // Same guard as the show slide: a running hide slide is not restarted.
            if (!mHideFileListAnimation.hasStarted() || mHideFileListAnimation.hasEnded()) {
                mPlaybackFileListLayout.startAnimation(mHideFileListAnimation);
            }
        }
    }

    /**
     * Enters PTZ when the menu is detached and leaves it otherwise. The provider is switched to
     * PTZ or live only when the channel's talk state is not open-success, but the menu is toggled
     * either way.
     */
    private void onPTZMenuButtonClick(View anchor) {
        boolean isEnterPTZ = !isPTZLandscapeMenuShown();
        Channel channel = mPlayerChannelProvider.getCurrentChannel();
        if (channel == null) {
            return;
        }

        if (BC_TALK_STATE_E.OPENSUCCESS != channel.getTalkStateFromSDK()) {
            if (isEnterPTZ) {
                mPlayerStateProvider.gotoPTZ();
            } else {
                mPlayerStateProvider.gotoLive();
            }
        }

        // The analytics event is sent only on entering PTZ.
        if (isEnterPTZ) {
            mPlayerStateProvider.reportEventFb("liveFullPtz");
        }

        updatePTZMenuLayout(isEnterPTZ);
    }

    /**
     * Builds a fresh screen layout popup on each click. Layouts beyond the channel count are
     * hidden; for example 6 channels keep one, four and nine and hide sixteen.
     */
    private void onScreenModeClick(View v) {
        mPlayerStateProvider.reportEventFb("liveFullscreenMode");
        View contentView = View.inflate(mPlayerStateProvider.getPlayerActivity(), R.layout.preview_screen_mode_horizon_pop_layout, null);
        ImageView oneModeBtn = contentView.findViewById(R.id.one_screen_mode);
        ImageView fourModeBtn = contentView.findViewById(R.id.four_screen_mode);
        ImageView nineModeBtn = contentView.findViewById(R.id.nine_screen_mode);
        ImageView sixteenModeBtn = contentView.findViewById(R.id.sixteen_screen_mode);

        int channelCount = mPlayerChannelProvider.getChannels().size();
        if (channelCount <= 1) {
            fourModeBtn.setVisibility(View.GONE);
            nineModeBtn.setVisibility(View.GONE);
            sixteenModeBtn.setVisibility(View.GONE);
        } else if (channelCount <= 4) {
            nineModeBtn.setVisibility(View.GONE);
            sixteenModeBtn.setVisibility(View.GONE);
        } else if (channelCount <= 9) {
            sixteenModeBtn.setVisibility(View.GONE);
        }

        // The button matching the current screen mode is selected; an unknown mode only logs.
        PLAYER_DEF.SCREEN_MODE screenMode = mPlayerStateProvider.getScreenMode();
        switch (screenMode) {
            case ONE:
                oneModeBtn.setSelected(true);
                break;
            case FOUR:
                fourModeBtn.setSelected(true);
                break;
            case NINE:
                nineModeBtn.setSelected(true);
                break;
            case SIXTEEN:
                sixteenModeBtn.setSelected(true);
                break;
            default:
                Log.e(TAG, "(onLiveStreamModeClick) --- error ");
                break;
        }

        // A focusable popup with an empty ColorDrawable background; the background is what lets
        // outside touches dismiss it. The interceptor consumes outside touches only when the popup
        // is not focusable.
        mScreenModePopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mScreenModePopupWindow.setBackgroundDrawable(new ColorDrawable());
        contentView.measure(0, 0);
        mScreenModePopupWindow.setTouchable(true);
        mScreenModePopupWindow.setTouchInterceptor((view, event) -> event.getAction() == MotionEvent.ACTION_OUTSIDE && !mScreenModePopupWindow.isFocusable());

        ScreenModeClickListener clickListener = new ScreenModeClickListener();
        oneModeBtn.setOnClickListener(clickListener);
        fourModeBtn.setOnClickListener(clickListener);
        nineModeBtn.setOnClickListener(clickListener);
        sixteenModeBtn.setOnClickListener(clickListener);

        // Centres the popup under the button: the x offset is half the width difference, so a
        // 48-pixel button and a 200-pixel popup give -76, with a 20-unit gap below.
        mScreenModePopupWindow.showAsDropDown(v, (v.getMeasuredWidth() - contentView.getMeasuredWidth()) / 2, Utility.dip2sp(20));
    }

    /**
     * Requires the delegate and a current channel. In live mode the selection follows the
     * channel's stream type and the balance button appears only with extended stream support;
     * outside live mode the type stays 0, so fluent is selected.
     */
    private void onLiveStreamModeClick(View v) {
        if (mLandscapeViewsDelegate == null) {
            Log.e(TAG, "(onLiveStreamModeClick) --- mLandscapeViewsDelegate is null");
            return;
        }

        Channel channel = mPlayerChannelProvider.getCurrentChannel();
        if (channel == null) {
            return;
        }

        View contentView = View.inflate(mPlayerStateProvider.getPlayerContext(), R.layout.preview_stream_mode_pop_layout, null);
        TextView btnFluent = contentView.findViewById(R.id.fluent_button);
        TextView btnBalance = contentView.findViewById(R.id.balance_button);
        TextView btnClear = contentView.findViewById(R.id.clear_button);

        // The clear button is hidden in binocular mode.
        btnClear.setVisibility(mPlayerStateProvider.getIsBinocularMode() ? View.GONE : View.VISIBLE);

        boolean isShowSmoothModeBtn=false;
        int streamType = 0;

        if (mPlayerStateProvider.getIsWorkingForLive()) {
            streamType = channel.getStreamType();
            isShowSmoothModeBtn = channel.getIsSupportExtenStream();
        }

        btnBalance.setVisibility(isShowSmoothModeBtn ? View.VISIBLE : View.GONE);
        switch (streamType)
        {
            case 0:
                btnFluent.setSelected(true);
                break;
            case 1:
                btnBalance.setSelected(true);
                break;
            case 2:
                btnClear.setSelected(true);
                break;
            default:
                Log.e(TAG, "(onLiveStreamModeClick) --- error ");
                break;
        }

        // The clear button's label comes from the channel rather than the layout.
        btnClear.setText(channel.getClearMainStreamResName());

        mLiveStreamModePopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mLiveStreamModePopupWindow.setBackgroundDrawable(new ColorDrawable());
        contentView.measure(0, 0);
        mLiveStreamModePopupWindow.setTouchable(true);
        mLiveStreamModePopupWindow.setTouchInterceptor((view, event) -> {
            if (mLiveStreamModePopupWindow.isFocusable()) {
                return false;
            }

            return event.getAction() == MotionEvent.ACTION_OUTSIDE;
        });

        StreamModeClickListener clickListener = new StreamModeClickListener();
        btnFluent.setOnClickListener(clickListener);
        btnBalance.setOnClickListener(clickListener);
        btnClear.setOnClickListener(clickListener);

        // Placed above the button: the negative y offset covers the gap, the popup height and the
        // button height, all measured just before.
        mLiveStreamModePopupWindow.showAsDropDown(v, (v.getMeasuredWidth() - contentView.getMeasuredWidth()) / 2, -Utility.dip2sp(20)-contentView.getMeasuredHeight()-v.getMeasuredHeight());
        mPlayerStateProvider.reportEventFb("liveFullStreamMenu");
    }

    /**
     * Reuses one popup and content view; a popup still showing is dismissed before being shown
     * again. Balance is always hidden here, and only playback stream selections 0 and 2 select a
     * button.
     */
    private void onPbStreamModeClick(View v) {
        if (mLandscapeViewsDelegate == null) {
            Utility.showErrorTag();
            return;
        }

        Channel channel = mPlayerChannelProvider.getCurrentChannel();
        if (channel == null) {
            return;
        }

        if (mPbStreamPopLayout == null) {
            mPbStreamPopLayout = View.inflate(mPlayerStateProvider.getPlayerContext(), R.layout.pb_horizon_stream_mode_pop_layout, null);
            mPbStreamPopLayout.measure(0, 0);
        }

        TextView btnFluent = mPbStreamPopLayout.findViewById(R.id.fluent_button);
        TextView btnBalance = mPbStreamPopLayout.findViewById(R.id.balance_button);
        TextView btnClear = mPbStreamPopLayout.findViewById(R.id.clear_button);

        btnBalance.setVisibility(View.GONE);

        int streamType = channel.getPlaybackStreamSel();

        // Selection is cleared first because the same views are reused across opens.
        btnFluent.setSelected(false);
        btnClear.setSelected(false);

        switch (streamType)
        {
            case 0:
                btnFluent.setSelected(true);
                break;
            case 2:
                btnClear.setSelected(true);
                break;
            default:
                Utility.showErrorTag();
                break;
        }

        if (mPbStreamModePopupWindow == null) {
            mPbStreamModePopupWindow = new PopupWindow(mPbStreamPopLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPbStreamModePopupWindow.setBackgroundDrawable(new ColorDrawable());
            mPbStreamModePopupWindow.setTouchable(true);
            mPbStreamModePopupWindow.setTouchInterceptor((view, event) -> {
                if (mPbStreamModePopupWindow.isFocusable()) {
                    return false;
                }

                return event.getAction() == MotionEvent.ACTION_OUTSIDE;
            });
        } else {
            if (mPbStreamModePopupWindow.isShowing()) {
                mPbStreamModePopupWindow.dismiss();
            }
        }

        // Listeners are attached again on each open to the same reused buttons.
        StreamModeClickListener clickListener = new StreamModeClickListener();
        btnFluent.setOnClickListener(clickListener);
        btnBalance.setOnClickListener(clickListener);
        btnClear.setOnClickListener(clickListener);

        // Centred under the button using the width measured when the content was first inflated,
        // with a 20-unit gap.
        mPbStreamModePopupWindow.showAsDropDown(v, (v.getMeasuredWidth() - mPbStreamPopLayout.getMeasuredWidth()) / 2, Utility.dip2sp(20));

        mPlayerStateProvider.reportPbEventFb("playbackFullStreamMenu");
    }

    /**
     * Opens a zoom or focus popup over the tapped button. The button turns INVISIBLE while the
     * popup covers its place and becomes visible again on dismiss, which also clears the field; -2
     * equals WRAP_CONTENT.
     */
    private void showZoomOrFocusPopupWindow(View anchorView) {
        View contentView = View.inflate(mPlayerStateProvider.getPlayerActivity(), R.layout.preview_landscape_zoom_layout, null);
        mZoomOrFocusPopupWindow = new PopupWindow(contentView, -2, -2, true);
        contentView.measure(0, 0);
        mZoomOrFocusPopupWindow.setTouchable(true);
        mZoomOrFocusPopupWindow.setTouchInterceptor((view, event) -> event.getAction() == MotionEvent.ACTION_OUTSIDE && !mZoomOrFocusPopupWindow.isFocusable());
        mZoomOrFocusPopupWindow.setOnDismissListener(() -> {
            anchorView.setVisibility(View.VISIBLE);
            mZoomOrFocusPopupWindow = null;
        });

        ((ListenTouchLinearLayout) contentView).setOnDispatchTouchListener(mShowToolListener);
        PTZZoomView ptzZoomView = (PTZZoomView)contentView.findViewById(R.id.landscape_ptz_zoom_view);
        if (ptzZoomView != null) {
            ptzZoomView.setAddButtonBackgroundResource(R.drawable.landscape_add_selector);
            ptzZoomView.setMinusButonBackgroundResource(R.drawable.landscape_minus_selector);
            // A zoom anchor maps plus/minus to zoom in/out, any other anchor to focus add/reduce;
            // each release sends stop. The action handler is read once when the listener is
            // created.
            ptzZoomView.setListener(new PTZZoomView.Listener() {
                final PTZActionHandler actionHandler = mPlayerStateProvider.getPTZActionHandler();
                @Override
                public void onAddDown() {
                    if (R.id.landscape_zoom == anchorView.getId()) {
                        actionHandler.onZoomInAction();
                    } else {
                        actionHandler.onFocusAddAction();
                    }
                }

                @Override
                public void onAddUp() {
                    actionHandler.onStopAction();
                }

                @Override
                public void onMinusDown() {
                    if (R.id.landscape_zoom == anchorView.getId()) {
                        actionHandler.onZoomOutAction();
                    } else {
                        actionHandler.onFocusReduceAction();
                    }
                }

                @Override
                public void onMinusUp() {
                    actionHandler.onStopAction();
                }
            });
        }

        anchorView.setVisibility(View.INVISIBLE);
        // The negative y offset equal to the anchor height places the popup over the anchor
        // instead of below it.
        mZoomOrFocusPopupWindow.showAsDropDown(anchorView, 0, -anchorView.getMeasuredHeight());
    }

    /**
     * Dismisses each popup that exists and is showing; the popups themselves are kept for reuse.
     */
    public void hidePopupWindows() {
        if (mLiveStreamModePopupWindow != null && mLiveStreamModePopupWindow.isShowing()) {
            mLiveStreamModePopupWindow.dismiss();
        }

        if (mScreenModePopupWindow != null && mScreenModePopupWindow.isShowing()) {
            mScreenModePopupWindow.dismiss();
        }

        if (mZoomOrFocusPopupWindow != null && mZoomOrFocusPopupWindow.isShowing()) {
            mZoomOrFocusPopupWindow.dismiss();
        }

        if (mPbStreamModePopupWindow != null && mPbStreamModePopupWindow.isShowing()) {
            mPbStreamModePopupWindow.dismiss();
        }

        if (mReplaySpeedPopupWindow != null && mReplaySpeedPopupWindow.isShowing()) {
            mReplaySpeedPopupWindow.dismiss();
        }

        if (mColorModePopupWindow != null && mColorModePopupWindow.isShowing()) {
            mColorModePopupWindow.dismiss();
        }
    }

    /**
     * Removing before posting keeps at most one hide pending from this path.
     */
    private void restartHideToolBarWithDelayRunnable() {
        mHandler.removeCallbacks(mHideToolBarRunnable);
        mHandler.postDelayed(mHideToolBarRunnable, TOOL_BAR_HIDE_TIME);
    }

    /**
     * Needs a channel with a device. The popup is built once; each open then re-selects the
     * current speed and shows the faster speeds only when the device supports speed-up.
     */
    private void onReplaySpeedClick(View anchorView) {
        Channel currentChannel = mPlayerChannelProvider.getCurrentChannel();
        if (currentChannel == null) {
            return;
        }

        Device device = currentChannel.getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return;
        }

        if (mReplaySpeedPopupWindow == null) {
            mReplaySpeedContentView = View.inflate(mPlayerStateProvider.getPlayerContext(), R.layout.hor_replay_speed_pop_layout, null);
            mOriginalSpeedBtn = mReplaySpeedContentView.findViewById(R.id.original_speed_button);
            mHalfSpeedBtn = mReplaySpeedContentView.findViewById(R.id.half_speed_button);
            mQuarterSpeedBtn = mReplaySpeedContentView.findViewById(R.id.quarter_speed_button);
            mTwoTimesSpeedBtn = mReplaySpeedContentView.findViewById(R.id.two_times_speed_button);
            mFourTimesSpeedBtn = mReplaySpeedContentView.findViewById(R.id.four_times_speed_button);
            mEightTimesSpeedBtn = mReplaySpeedContentView.findViewById(R.id.eight_times_speed_button);
            mSixteenTimesSpeedBtn = mReplaySpeedContentView.findViewById(R.id.sixteen_times_speed_button);

            mReplaySpeedPopupWindow = new PopupWindow(mReplaySpeedContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mReplaySpeedPopupWindow.setBackgroundDrawable(new ColorDrawable());
            mReplaySpeedPopupWindow.setTouchable(true);

            // Each speed choice reports its event, closes all popups, then applies the speed.
            mOriginalSpeedBtn.setOnClickListener(view -> {
                mPlayerStateProvider.reportPbEventFb("playbackFullOriginalSpeed");
                hidePopupWindows();
                setReplaySpeed(1f);
            });

            mHalfSpeedBtn.setOnClickListener(view -> {
                mPlayerStateProvider.reportPbEventFb("playbackFullHalfSpeed");
                hidePopupWindows();
                setReplaySpeed(0.5f);
            });

            mQuarterSpeedBtn.setOnClickListener(view -> {
                mPlayerStateProvider.reportPbEventFb("playbackFullQuarterSpeed");
                hidePopupWindows();
                setReplaySpeed(0.25f);
            });

            mTwoTimesSpeedBtn.setOnClickListener(view -> {
                mPlayerStateProvider.reportPbEventFb("playbackFullTwoTimesSpeed");
                hidePopupWindows();
                setReplaySpeed(2f);
            });

            mFourTimesSpeedBtn.setOnClickListener(view -> {
                mPlayerStateProvider.reportPbEventFb("playbackFullFourTimesSpeed");
                hidePopupWindows();
                setReplaySpeed(4f);
            });

            mEightTimesSpeedBtn.setOnClickListener(view -> {
                mPlayerStateProvider.reportPbEventFb("playbackFullFourTimesSpeed");
                hidePopupWindows();
                setReplaySpeed(8f);
            });

            mSixteenTimesSpeedBtn.setOnClickListener(view -> {
                mPlayerStateProvider.reportPbEventFb("playbackFullFourTimesSpeed");
                hidePopupWindows();
                setReplaySpeed(16f);
            });
        }

        float currentPlaybackSpeed = mPlayerStateProvider.getPlaybackController().getPlaybackSpeed();

        // Exact float comparison works for these choices because 0.25, 0.5, 1, 2, 4, 8 and 16 are
        // exactly representable in binary.
        boolean isSupportReplaySpeedUp = device.getIsSupportReplaySpeedUp();
        if (isSupportReplaySpeedUp) {
            mTwoTimesSpeedBtn.setVisibility(View.VISIBLE);
            mTwoTimesSpeedBtn.setSelected(currentPlaybackSpeed == 2f);
            mFourTimesSpeedBtn.setVisibility(View.VISIBLE);
            mFourTimesSpeedBtn.setSelected(currentPlaybackSpeed == 4f);

            mEightTimesSpeedBtn.setVisibility(View.VISIBLE);
            mEightTimesSpeedBtn.setSelected(currentPlaybackSpeed == 8f);

            mSixteenTimesSpeedBtn.setVisibility(View.VISIBLE);
            mSixteenTimesSpeedBtn.setSelected(currentPlaybackSpeed == 16f);

        } else {
            mTwoTimesSpeedBtn.setVisibility(View.GONE);
            mFourTimesSpeedBtn.setVisibility(View.GONE);
            mEightTimesSpeedBtn.setVisibility(View.GONE);
            mSixteenTimesSpeedBtn.setVisibility(View.GONE);
        }

        mOriginalSpeedBtn.setSelected(currentPlaybackSpeed == 1f);
        mHalfSpeedBtn.setSelected(currentPlaybackSpeed == 0.5f);
        mQuarterSpeedBtn.setSelected(currentPlaybackSpeed == 0.25f);

        mReplaySpeedContentView.measure(0, 0);
        // Centred under the speed button with a 6dp gap; the content is measured right before so
        // its width is current.
        mReplaySpeedPopupWindow.showAsDropDown(mReplaySpeedBtn, (mReplaySpeedBtn.getWidth() - mReplaySpeedContentView.getMeasuredWidth()) / 2, Utility.dip2px(6));

        mPlayerStateProvider.reportPbEventFb("playbackFullSpeedMenu");
    }

    /**
     * Updates the button icon first, then tells the playback controller if the provider has one.
     */
    private void setReplaySpeed(float speed) {
        updateSpeedBtnUi(speed);
        if (mPlayerStateProvider.getPlaybackController() != null) {
            mPlayerStateProvider.getPlaybackController().onSpeedChanged(speed);
        }
    }

    /**
     * Any speed outside the listed values shows the 1x icon.
     */
    private void updateSpeedBtnUi(float speed) {
        if (speed == 0.25f) {
            mReplaySpeedBtn.setImageResource(R.drawable.liveview_speed_025x_full);
        } else if (speed == 0.5f) {
            mReplaySpeedBtn.setImageResource(R.drawable.liveview_speed_05x_full);
        } else if (speed == 2f) {
            mReplaySpeedBtn.setImageResource(R.drawable.liveview_speed_2x_full);
        } else if (speed == 4f) {
            mReplaySpeedBtn.setImageResource(R.drawable.liveview_speed_4x_full);
        } else if (speed == 8f) {
            mReplaySpeedBtn.setImageResource(R.drawable.liveview_speed_8x_full);
        } else if (speed == 16f) {
            mReplaySpeedBtn.setImageResource(R.drawable.liveview_speed_16x_full);
        } else {
            mReplaySpeedBtn.setImageResource(R.drawable.liveview_speed_1x_full);
        }
    }

    /**
     * Opens the device asynchronously and sends the day/night mode. Only when the send is not
     * reported failed does it replace the previous subscription with one keyed on this channel;
     * open errors and wrong passwords are ignored.
     */
    private void setDayNightMode(Channel channel, int mode) {
        if (channel == null) {
            Utility.showErrorTag();
            return;
        }

        channel.getDevice().openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                if (BC_RSP_CODE.isFailedNoCallback(channel.remoteSetChannelIspDayNightMode(mode))) {
                    return;
                }

                if (mSetDayNightModeCallback != null) {
                    CMDSubscriptionCenter.unsubscribe(mSetDayNightModeCallback);
                }

                // Store the new mode locally once the device confirms it
                mSetDayNightModeCallback = (sender, resultCode, bundle) -> {
                    if (BC_RSP_CODE.E_BC_RSP_OK != resultCode) {
                        return;
                    }
                    channel.setDayNightMode(mode);
                };
                CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SET_ISP_DAY_NIGHT_MODE, channel, mSetDayNightModeCallback);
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
     * Dispatches every toolbar button by view id; ids from the live, playback and PTZ layouts all
     * arrive here.
     */
    public class ToolBarButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.landscape_back_button:
                    if (mLandscapeViewsDelegate != null) {
                        mLandscapeViewsDelegate.backClick();
                    }
                    break;
                case R.id.landscape_screen_mode_button:
                    onScreenModeClick(v);
                    break;
                // The file panel opens only when the channel's device supports playback; the
                // toolbar is hidden first so the panel slides in alone.
                case R.id.landscape_file_entry_button:
                    Channel currentChannel = mPlayerChannelProvider.getCurrentChannel();
                    if (currentChannel == null ||
                            currentChannel.getDevice() == null
                            || !currentChannel.getDevice().getIsSupportPlayback()) {
                        return;
                    }

                    hidePopViews();
                    setIsShowFileList(true);
                    break;
                case R.id.landscape_sound_button:
                    if (mLandscapeViewsDelegate != null) {
                        mLandscapeViewsDelegate.btnSoundClicked();
                    }
                    break;

                case R.id.landscape_ptz_menu_button:
                    onPTZMenuButtonClick(v);
                    break;

                case R.id.landscape_zoom:
                case R.id.landscape_focus:
                    showZoomOrFocusPopupWindow(v);
                    break;

                // Play buttons of both modes, including the binocular bar button, map to the same
                // delegate call.
                case R.id.preview_landscape_play_button:
                case R.id.playback_landscape_play:
                case R.id.playback_landscape_bar_play:
                    if (mLandscapeViewsDelegate != null) {
                        mLandscapeViewsDelegate.btnPlayClicked();
                    }
                    break;

                case R.id.preview_landscape_record_button:
                case R.id.playback_landscape_record:
                    if (mLandscapeViewsDelegate != null) {
                        mLandscapeViewsDelegate.btnRecordClicked();
                    }
                    break;

                case R.id.preview_landscape_stream_mode_button:
                    onLiveStreamModeClick(v);
                    break;

                case R.id.landscape_pb_stream_button:
                    onPbStreamModeClick(v);
                    break;

                case R.id.preview_landscape_capture_button:
                case R.id.playback_landscape_capture:
                    if (mLandscapeViewsDelegate != null) {
                        mLandscapeViewsDelegate.btnCaptureClicked();
                    }
                    break;
                // Tapping outside the file panel slides it out.
                case R.id.playback_landscape_file_list_outside_zone:
                    setIsShowFileList(false);
                    break;
                case R.id.landscape_pb_speed_button:
                    onReplaySpeedClick(v);
                    break;
                default:
                    Log.e(TAG, "(onClick) --- id is not found");
                    break;
            }
        }
    }

    /**
     * Makes listened layouts keep the overlay up: a touch down cancels the pending hide and a
     * touch up posts a new one, so a down/up pair leaves one hide pending.
     */
    private class ShowToolBarOnAnyTouchListener implements ListenTouchLinearLayout.OnDispatchTouchEventListener {

        @Override
        public void onDispatchTouchEvent(MotionEvent event) {

            switch (event.getAction()) {
                case (MotionEvent.ACTION_DOWN):
                    mHandler.removeCallbacks(mHideToolBarRunnable);
                    break;
                case (MotionEvent.ACTION_UP):
                    mHandler.postDelayed(mHideToolBarRunnable, TOOL_BAR_HIDE_TIME);
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Maps seek bar progress, treated as 0 to 100, to a time inside the current file and pushes it
     * to the controller. Example: a 600000 ms file at progress 25 seeks to 150000 ms after its
     * start.
     */
    private class ProgressBarListener  implements BCSeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser) {
            RemoteFileInfo fileInfo = mPlaybackControllerProvider.getCurrentShowingFile();
            if (fileInfo == null) {
                Utility.showErrorTag();
                return;
            }

            Calendar startTime = fileInfo.getFileStartTime();
            Calendar endTime = fileInfo.getFileEndTime();

            // The clone keeps Calendar.add from moving the file's own start time.
            Calendar targetTime = (Calendar)startTime.clone();
            Log.d(getClass().getName(), "fortest (onProgressChanged) --- progress = " + progress);

            // The offset is cast to int milliseconds, so it fits only for files shorter than about
            // 24 days.
            targetTime.add(Calendar.MILLISECOND, (int) ((endTime.getTimeInMillis() - startTime.getTimeInMillis()) * (progress / 100.0f)) );

            mPlaybackControllerProvider.setCurrentTime(targetTime);
            updateViewCurrentTimeText();
        }

        @Override
        public void onStartTrackingTouch(BCSeekBar seekBar) {
            // Touch start and end bracket the drag by reporting the seek state together with the
            // controller's current time.
            mPlaybackControllerProvider.onSeekStateChanged(true, mPlaybackControllerProvider.getCurrentTime());
        }

        @Override
        public void onStopTrackingTouch(BCSeekBar seekBar) {
            mPlaybackControllerProvider.onSeekStateChanged(false, mPlaybackControllerProvider.getCurrentTime());
        }
    }

    /**
     * Receives the controller's file updates while registered and redraws the matching panel
     * views; both onCurrentFileChange overloads do the same thing.
     */
    class FilesUIDelegate implements PlaybackController.IFilesUIDelegate {

        @Override
        public void onUpdateCurrentTime(Calendar currentTime, int channelMask) {
            updateViewCurrentTime();
        }

        @Override
        public void onCurrentFileChange(RemoteFileInfo showingFile) {
            updateFileTableSelectedFile(showingFile);
        }

        @Override
        public void onUpdateFilesInfo(List<RemoteFileInfo> fileInfoList, List<RemoteFileInfo> selectedDayFileInfoList, Calendar date) {
            // After a new file list, the selection is reapplied so the highlight and scroll
            // position match the current file.
            updateViewFiles(fileInfoList, date);
            updateFileTableSelectedFile(mPlaybackControllerProvider.getCurrentShowingFile());
        }

        @Override
        public void onFileStateChanged(PlaybackController.REFRESH_MODE fileState) {
            updateFileStates(fileState);
        }

        @Override
        public void onCurrentFileChange(RemoteFileInfo showingFile, boolean isSetShowingFile) {
            updateFileTableSelectedFile(showingFile);
        }

    }

    /**
     * Restarts the auto-hide by showing the overlay, closes the popups, then sets the screen mode
     * chosen by id.
     */
    private class ScreenModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showPopViews();
            hidePopupWindows();
            switch (v.getId())
            {
                case R.id.one_screen_mode:
                    mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
                    break;
                case R.id.four_screen_mode:
                    mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.FOUR);
                    break;
                case R.id.nine_screen_mode:
                    mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.NINE);
                    break;
                case R.id.sixteen_screen_mode:
                    mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.SIXTEEN);
                    break;
                default:break;
            }
        }
    }

    /**
     * After passing the choice to the delegate, refreshes the live or playback stream icon
     * depending on the current mode.
     */
    private class StreamModeClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            showPopViews();
            hidePopupWindows();
            switch (view.getId())
            {
                case R.id.fluent_button:
                    mLandscapeViewsDelegate.btnFluentClicked();
                    break;
                case R.id.balance_button:
                    mLandscapeViewsDelegate.btnBalanceClicked();
                    break;
                case R.id.clear_button:
                    mLandscapeViewsDelegate.btnClearClicked();
                    break;
                default:break;
            }
            if (mPlayerStateProvider.getIsWorkingForLive()) {
                updateLiveStreamButtonState();
            } else {
                updatePbStreamBtn();
            }
        }
    }

    /**
     * Replaces the action receiver; a null delegate makes the stream popups refuse to open.
     */
    public void setLandscapeViewsDelegate(ILandscapeViewsDelegate _delegate) {
        mLandscapeViewsDelegate = _delegate;
    }
}
