/*
 * Plays one local video file in a full-width player with a seek bar, elapsed and total time
 * labels, overlay controls that hide themselves, and actions to share, open elsewhere and delete.
 * The file comes in as a bean in the arguments. onCreate reads it, onViewCreated looks up the
 * views and wires the listeners, and the VideoView prepares the path and starts playback when
 * mIsPlaying is set. While playing, a runnable that reposts itself copies the player position into
 * the seek bar once a second, and a seeking flag keeps it from fighting a drag. onPause and
 * onResume save and restore the position and play state around stopPlayback, and a playback
 * failure swaps the player for an error layout that links to another app.
 */
package com.android.bc.album;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.android.bc.R;
import com.android.bc.ShareVideoActivity;
import com.android.bc.album.bean.FileInfoBean;
import com.android.bc.component.BCBubblePopupWindow;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCSeekBar;
import com.android.bc.component.BCToast;
import com.android.bc.database.DBManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.info.AppClient;
import com.android.bc.util.Utility;
import com.bc.greendao.DBFileInfo;

import java.io.File;
import java.text.DecimalFormat;

public class VideoViewerFragment extends BCFragment {

    /**
     * Starts true so the first onPrepared begins playback at once. onPause then overwrites it with
     * the player's real state, so a video paused before leaving stays paused on return.
     */
    private boolean mIsPlaying = true;
    /**
     * True from touch start to release on the seek bar. While it is set, the progress runnable
     * leaves the bar and label alone so they follow the finger.
     */
    private boolean mIsSeeking;

    /**
     * Set by showPlayFailUI and cleared nowhere in this class, so after the first failure
     * showTools and hideTools do nothing.
     */
    private boolean mIsPlayFailed = false;

    private FileInfoBean mBean;

    private ImageView mPlayButton;
    private ImageView mFullScreenButton;
    private ImageView mBackButton;

    private LinearLayout mBottomBarLayout;
    private LinearLayout mTopNavigationLayout;

    private ImageView mMoreButton;
    private ImageView mShareButton;

    private TextView mLeftSeekTv;
    private TextView mRightSeekTv;
    private BCSeekBar mSeekBar;
    private AlbumVideoView mVideoView;

    private View mVideoViewLayout;

    /**
     * Position in milliseconds, saved in onPause and restored in onResume because stopPlayback
     * discards the player's own position.
     */
    private int mVideoCurrentPosition;

    private TextView mPlayWithOtherAppTv;
    private TextView mPlayVideoFailTipTv;
    private View mErrorLayout;

    /**
     * Both popup windows are built lazily on first use and then reused; hideAllPopupWindow
     * dismisses whichever one is showing.
     */
    private BCBubblePopupWindow mShareItemBubblePopupWindow;

    private BCBubblePopupWindow mMoreItemBubblePopupWindow;

    /**
     * Created on the first start and then reused, so removeCallbacks can find the same instance
     * that was posted.
     */
    private UpdateProgressRunnable mUpdateProgressRunnable;
    /**
     * Kept as one instance so showTools can cancel the pending hide before it posts a new one.
     */
    private Runnable mDelayHideToolsRunnable;

    public VideoViewerFragment() {

    }

    /**
     * The bean goes in the arguments, which the framework keeps when it recreates the fragment, and
     * onCreate reads it back. Several methods read mBean.getPath() without a null check, so the
     * fragment has to be created through this method.
     */
    public static VideoViewerFragment newInstance(FileInfoBean bean) {
        VideoViewerFragment fragment = new VideoViewerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", bean);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Relies on the arguments set by newInstance; with no arguments, getArguments() returns null
     * and this line throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBean = (FileInfoBean) getArguments().getSerializable("bean");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_viewer_fragment_layout, container, false);
    }

    /**
     * findViews has to run first, because every init step reads the fields it fills.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);

        initViews();
        initListener();
    }

    /**
     * Hands orientation back to the user setting, hides the system bars and closes any popup still
     * open.
     */
    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        hideSystemUI();
        hideAllPopupWindow();
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
    }

    /**
     * stopPlayback gives up the player, so the play state and position are read first, while the
     * player can still report them.
     */
    @Override
    public void onPause() {
        super.onPause();
        mIsPlaying = mVideoView.isPlaying();
        mVideoCurrentPosition = mVideoView.getCurrentPosition();
        mVideoView.stopPlayback();
    }

    /**
     * A missing file shows the error layout and forces the top bar visible, so back and share stay
     * reachable even if the controls were hidden. Otherwise resume() reopens the video, seekTo
     * restores the saved position, and the saved state picks start or pause. onPrepared may also
     * start playback when mIsPlaying is true.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!fileIsExists(mBean.getPath())) {
            showPlayFailUI();
            mTopNavigationLayout.setVisibility(View.VISIBLE);
        } else {
            mSeekBar.setProgress(mVideoCurrentPosition);
            mPlayButton.setSelected(mIsPlaying);
            mVideoView.resume();
            mVideoView.seekTo(mVideoCurrentPosition);
            if (mIsPlaying) {
                mVideoView.start();
            } else {
                mVideoView.pause();
            }
        }
    }

    /**
     * Order matters here: the size is set from the current orientation before the first layout,
     * and initVideoView adds its listeners before setVideoPath so the prepared callback can't be
     * missed. showTools at the end starts the five-second auto-hide.
     */
    private void initViews() {
        setVideoOnConfigurationChanged(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        initSeekBar();
        initVideoView();
        initShowOrHideToolListener();
        initPlayWithOtherAppTv();

        showTools();
    }

    /**
     * The play button's selected state mirrors playback: unselected means a tap starts the video,
     * selected means a tap pauses it.
     */
    private void initListener() {
        mPlayButton.setOnClickListener(view -> {
            if (!mPlayButton.isSelected()) {
                startVideo();
            } else {
                stopVideo();
            }
        });

        mBackButton.setOnClickListener(view -> {
            // In landscape, back returns to portrait instead of leaving the viewer; only in
            // portrait does it go back.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // Force portrait, then hand the orientation back to the user
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            } else {
                onBackPressed();
            }
        });

        mFullScreenButton.setOnClickListener(view -> {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            // Locks landscape, and onConfigurationChanged then resizes the video to the full
            // screen and hides this button. The lock lasts until back or onFragmentVisible sets
            // the orientation back to the user setting.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        });

        mShareButton.setOnClickListener(view -> {
            if (mBean == null) {
                return;
            }
            // Sharing needs the file on disk; a deleted or moved file shows a failure toast
            // instead of the popup.
            if (!fileIsExists(mBean.getPath())) {
                BCToast.showToast(getContext(), R.string.common_operate_failed);
                return;
            }
            showShareVideoPopupWindow(mBean);
        });

        mMoreButton.setOnClickListener(view -> {
            if (mBean == null) {
                return;
            }
            showMorePopupButton();
        });
    }

    /**
     * Shows a bubble under the more button with a delete action and an open-in-another-app action.
     * The window and its listeners are built on the first tap only, and later taps just show it
     * again against the current display width.
     */
    private void showMorePopupButton() {
        if (getActivity() == null) {
            return;
        }
        WindowManager wm = getActivity().getWindowManager();
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        int windowWidth = point.x;
        if (mMoreItemBubblePopupWindow == null) {
            mMoreItemBubblePopupWindow = new BCBubblePopupWindow(getContext());
            View bubbleView = LayoutInflater.from(getContext()).inflate(R.layout.picture_viewer_more_bubble_view, mMoreItemBubblePopupWindow.getBubbleLayout(), false);
            mMoreItemBubblePopupWindow.setChildView(bubbleView);
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            mMoreItemBubblePopupWindow.setBackgroundDrawable(dw);

            if (getActivity() == null) {
                return;
            }

            View deleteButton = bubbleView.findViewById(R.id.picture_viewer_bubble_delete_button);
            View shareButton = bubbleView.findViewById(R.id.picture_viewer_bubble_share_button);

            deleteButton.setOnClickListener(view -> {
                mMoreItemBubblePopupWindow.dismiss();
                showDeleteDialog();
            });

            shareButton.setOnClickListener(view -> {
                mMoreItemBubblePopupWindow.dismiss();
                if (mBean == null) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uriForFile;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    uriForFile = FileProvider.getUriForFile(getActivity(), "com.mcu.reolink.cn.fileProvider", new File(mBean.getPath()));
                } else {
                    uriForFile = Uri.fromFile(new File(mBean.getPath()));
                }
                if (FileInfoBean.TYPE_PICTURE == mBean.getType()) {
                    intent.setDataAndType(uriForFile, "image/*");
                } else {
                    intent.setDataAndType(uriForFile, "video/*");
                }
                startActivity(intent);
            });
        }
        mMoreItemBubblePopupWindow.show(mMoreButton, Gravity.BOTTOM, windowWidth);
    }

    /**
     * Sends the file through the system chooser, using ACTION_SEND with the URI in EXTRA_STREAM
     * and the same version split as the view action.
     */
    private void shareToOtherApp(FileInfoBean bean) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (!fileIsExists(mBean.getPath())) {
            BCToast.showToast(getContext(), R.string.common_operate_failed);
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("video/*");

        Uri uriForFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            uriForFile = FileProvider.getUriForFile(activity, "com.mcu.reolink.cn.fileProvider", new File(bean.getPath()));
        } else {
            uriForFile = Uri.fromFile(new File(bean.getPath()));
        }
        intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
        activity.startActivity(Intent.createChooser(intent, "Share to"));
    }

    /**
     * Builds the share bubble once. It hides the web option unless the AppClient client check
     * passes and fills the description from the capture-sales switch and the app name. The
     * listeners keep the bean passed on the first tap.
     */
    private void showShareVideoPopupWindow(FileInfoBean bean) {
        if (getActivity() == null) {
            return;
        }
        WindowManager wm = getActivity().getWindowManager();
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        int windowWidth = point.x;
        if (mShareItemBubblePopupWindow == null) {
            mShareItemBubblePopupWindow = new BCBubblePopupWindow(getContext());

            View bubbleView = LayoutInflater.from(getContext()).inflate(R.layout.picture_viewer_share_bubble_view, mShareItemBubblePopupWindow.getBubbleLayout(), false);
            mShareItemBubblePopupWindow.setChildView(bubbleView);
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            mShareItemBubblePopupWindow.setBackgroundDrawable(dw);

            if (getActivity() == null) {
                return;
            }

            View shareWebButton = bubbleView.findViewById(R.id.picture_viewer_bubble_share_web_button);
            View shareToOtherAppButton = bubbleView.findViewById(R.id.picture_viewer_bubble_share_app3_button);
            TextView shareDes = (TextView) bubbleView.findViewById(R.id.tv_share_des);

            boolean isReolinkClient = AppClient.getIsReolinkClient();
            if (!isReolinkClient) {
                shareWebButton.setVisibility(View.GONE);
            }
            boolean isSalesOn = GlobalApplication.getInstance().isCaptureSalesOn();
            // Both candidate strings are format strings that take the app name; the sales flag
            // only decides which one is used.
            shareDes.setText(String.format(Utility.getResString(isSalesOn ? R.string.capture_video_share_description : R.string.capture_video_share_description_no_gift), AppClient.getAppName()));

            shareWebButton.setOnClickListener(view -> {

                shareToWeb(bean);
                mShareItemBubblePopupWindow.dismiss();
            });

            shareToOtherAppButton.setOnClickListener(view -> {

                shareToOtherApp(bean);
                mShareItemBubblePopupWindow.dismiss();
            });
        }
        mShareItemBubblePopupWindow.show(mShareButton, Gravity.BOTTOM, windowWidth);
    }

    /**
     * Web sharing opens ShareVideoActivity with the path and a device model taken from the stored
     * file record. Before that, the file must exist and pass Utility.isHighQuality.
     */
    private void shareToWeb(FileInfoBean bean) {
        if (!fileIsExists(mBean.getPath())) {
            BCToast.showToast(getContext(), R.string.common_operate_failed);
            return;
        }

        if (!Utility.isHighQuality(bean.getPath())) {
            // Low resolution videos can't be shared to the web
            Utility.showToast(R.string.capture_video_share_to_web_function_low_resolution, Toast.LENGTH_LONG);
            return;
        }

        Intent intent = new Intent(getActivity(), ShareVideoActivity.class);
        intent.putExtra("SHARE_PATH", bean.getPath());
        DBFileInfo dbFileInfo = DBManager.getInstance().getVideoFileInfoByFileId(bean.getPath());
        // With no record, or an empty device type, the model extra is an empty string, so the key
        // is always present for the receiving activity.
        if (dbFileInfo != null && !TextUtils.isEmpty(dbFileInfo.getDeviceType())) {
            intent.putExtra("model", dbFileInfo.getDeviceType());
        } else {
            intent.putExtra("model", "");
        }
        startActivity(intent);
    }

    /**
     * Taps on the layout and single taps on the video view both toggle the controls, so a tap
     * anywhere on the player area shows or hides them.
     */
    private void initShowOrHideToolListener() {
        mVideoViewLayout.setOnClickListener(view -> {
            showOrHideTools();
        });

        mVideoView.setOnSingleTapUpDelegate(() -> {
            showOrHideTools();
        });
    }

    private void initVideoView() {
        // When the video plays to its end, the viewer closes through the same path as back.
        mVideoView.setOnCompletionListener(mediaPlayer -> {
            onBackPressed();
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                Log.d(getClass().toString(), "onPrepared: ");
                // getDuration is in milliseconds, so the seek bar range and every progress value
                // are in milliseconds, and getSeekTime turns them into mm:ss.
                initSeekBarAndTime(mediaPlayer.getDuration());
                if (mIsPlaying) {
                    startVideo();
                }
                // The info listener goes on the prepared MediaPlayer. Once the first frame
                // renders, the view's background is cleared so the picture shows through.
                mediaPlayer.setOnInfoListener((mp, what, extra) -> {
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        mVideoView.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return true;
                });
            }
        });

        // Returning true marks the error as handled, so VideoView shows no dialog of its own and
        // does not call the completion listener, which would close the viewer.
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            showPlayFailUI();
            return true;
        });

        mVideoView.setVideoPath(mBean.getPath());
    }

    /**
     * Builds the failure hint with a coloured, non-underlined link that opens the file in another
     * app, plus a second line giving the file path.
     */
    private void initPlayWithOtherAppTv() {
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        String playByThirdApp = Utility.getResString(R.string.album_third_end_player);
        String content = String.format(Utility.getResString(R.string.album_advise_play_video_by_other_apps), playByThirdApp);

        // The span covers link text at the end of the formatted string and leaves off one trailing
        // character. For a 40-character message ending in a 6-character link and a period,
        // linkStart is 33 and linkEnd is 39.
        int linkStart = content.length() - playByThirdApp.length() - 1;
        int linkEnd = content.length() - 1;
        spannableString.append(content);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Utility.getResColor(R.color.hyperlink_text_color));
        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View view) {
                openWithOtherApp(mBean);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(foregroundColorSpan, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mPlayWithOtherAppTv.setText(spannableString);
        mPlayWithOtherAppTv.setMovementMethod(LinkMovementMethod.getInstance());
        String failTip = Utility.getResString(R.string.album_advise_file_manager_play_video);
        String filePath = failTip + mBean.getPath();
        mPlayVideoFailTipTv.setText(filePath);
    }

    /**
     * Any exception counts as missing. A null path makes new File throw NullPointerException,
     * which the catch turns into false.
     */
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Sends the same view intent as the more menu's second button, reached here from the link in
     * the failure hint.
     */
    private void openWithOtherApp(FileInfoBean bean) {
        if (bean == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uriForFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            uriForFile = FileProvider.getUriForFile(getActivity(), "com.mcu.reolink.cn.fileProvider", new File(bean.getPath()));
        } else {
            uriForFile = Uri.fromFile(new File(bean.getPath()));
        }
        if (FileInfoBean.TYPE_PICTURE == bean.getType()) {
            intent.setDataAndType(uriForFile, "image/*");
        } else {
            intent.setDataAndType(uriForFile, "video/*");
        }
        startActivity(intent);
    }

    /**
     * Swaps the player for the error layout and hides the play button and seek bar; the top bar
     * keeps whatever visibility it had.
     */
    private void showPlayFailUI() {
        mIsPlayFailed = true;

        mPlayWithOtherAppTv.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.VISIBLE);
        mVideoView.setVisibility(View.GONE);

        mPlayButton.setVisibility(View.GONE);
        mBottomBarLayout.setVisibility(View.GONE);
    }

    /**
     * The bottom bar's visibility stands for all the controls, because showTools and hideTools
     * always change the three together.
     */
    private void showOrHideTools() {
        if (mBottomBarLayout.getVisibility() == View.VISIBLE) {
            hideTools();
        } else {
            showTools();
        }
    }

    /**
     * Also removes the progress runnable, so its once-a-second reposting ends when the viewer goes
     * back.
     */
    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        stopUpdatingProgress();
        return super.onBackPressed();
    }

    /**
     * Starting also restarts the progress runnable, and stopping removes it, so no update lands
     * while the video is paused.
     */
    private void startVideo() {
        mPlayButton.setSelected(true);
        mVideoView.start();
        startUpdatingProgress();
    }

    private void stopVideo() {
        mPlayButton.setSelected(false);
        mVideoView.pause();
        stopUpdatingProgress();
    }

    private void findViews(View view) {
        mVideoView = (AlbumVideoView) view.findViewById(R.id.video_viewer_video_view);

        mSeekBar = (BCSeekBar) view.findViewById(R.id.video_seek_bar);
        mLeftSeekTv = (TextView) view.findViewById(R.id.left_seek_tv);
        mRightSeekTv = (TextView) view.findViewById(R.id.right_seek_tv);
        mPlayButton = (ImageView) view.findViewById(R.id.video_viewer_play_button);
        mFullScreenButton = (ImageView) view.findViewById(R.id.video_viewer_full_screen_button);
        mBottomBarLayout = (LinearLayout) view.findViewById(R.id.video_seek_bar_layout);
        mTopNavigationLayout = (LinearLayout) view.findViewById(R.id.top_navigation_bar);
        mVideoViewLayout = view.findViewById(R.id.video_viewer_video_view_layout);
        mBackButton = (ImageView) view.findViewById(R.id.album_viewer_navigation_bar_left_button);

        mErrorLayout = view.findViewById(R.id.video_viewer_error_layout);
        mPlayWithOtherAppTv = (TextView) view.findViewById(R.id.go_to_other_app_play_tv);
        mShareButton = (ImageView) view.findViewById(R.id.album_viewer_navigation_bar_share_button);
        mMoreButton = (ImageView) view.findViewById(R.id.album_viewer_navigation_bar_more_button);
        mPlayVideoFailTipTv = (TextView) view.findViewById(R.id.play_video_fail_tips_tv);
    }

    private void initSeekBarAndTime(int duration) {
        mSeekBar.setMax(duration);
        mRightSeekTv.setText(getSeekTime(duration));
    }

    /**
     * Feeds both the total time on the right and the elapsed time on the left, taking milliseconds
     * in both cases.
     */
    private String getSeekTime(long duration) {
        DecimalFormat decimalFormat = new DecimalFormat("00");
        // The total is rounded up to whole seconds before it is split into minutes and seconds.
        // 61,200 ms gives 01:02, and 59,500 ms gives 01:00.
        long totalSec = (long) Math.ceil(duration / 1000.0);
        long min = totalSec / 60;
        long sec = totalSec % 60;
        return decimalFormat.format(min) + ":" + decimalFormat.format(sec);
    }

    /**
     * Removing first keeps at most one pending post of the runnable, so repeated starts never run
     * two update chains.
     */
    private void startUpdatingProgress() {
        stopUpdatingProgress();
        if (mUpdateProgressRunnable == null) {
            mUpdateProgressRunnable = new UpdateProgressRunnable();
        }
        mUIHandler.post(mUpdateProgressRunnable);
    }

    private void stopUpdatingProgress() {
        if (mUpdateProgressRunnable != null) {
            mUIHandler.removeCallbacks(mUpdateProgressRunnable);
        }
    }

    private void initSeekBar() {
        mSeekBar.setProgress(0);
        mLeftSeekTv.setText(getSeekTime(0L));

        // Dragging only updates the elapsed label; the player seeks once, on release, to the final
        // progress.
        mSeekBar.setOnSeekBarChangeListener(new BCSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser) {
                mLeftSeekTv.setText(getSeekTime(progress));
            }

            @Override
            public void onStartTrackingTouch(BCSeekBar seekBar) {
                mIsSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(BCSeekBar seekBar) {
                mIsSeeking = false;
                mVideoView.seekTo((int) seekBar.getProgress());
            }
        });
    }

    // Refreshes the seek bar and elapsed time once per second while playing
    private class UpdateProgressRunnable implements Runnable {
        /**
         * The runnable reposts itself every second even while a drag is in progress, so updates
         * resume right after release without another start.
         */
        @Override
        public void run() {
            if (!mIsSeeking) {
                if (mVideoView == null) {
                    return;
                }
                int currentPosition = mVideoView.getCurrentPosition();
                mSeekBar.setProgress(currentPosition);
                Log.d(getClass().toString(), "run: currentPosition" + currentPosition);
                mLeftSeekTv.setText(getSeekTime(mVideoView.getCurrentPosition()));
            }
            mUIHandler.postDelayed(this, 1000L);
        }
    }

    /**
     * Showing the controls restarts a five-second countdown. The old hide post is removed first,
     * so each tap gives a full five seconds.
     */
    private void showTools() {
        if (mIsPlayFailed) {
            return;
        }
        mTopNavigationLayout.setVisibility(View.VISIBLE);
        mPlayButton.setVisibility(View.VISIBLE);
        mBottomBarLayout.setVisibility(View.VISIBLE);

        if (mDelayHideToolsRunnable == null) {
            mDelayHideToolsRunnable = () -> {
                hideTools();
            };
        }
        getUIHandler().removeCallbacks(mDelayHideToolsRunnable);
        getUIHandler().postDelayed(mDelayHideToolsRunnable, 5000L);
    }

    private void hideTools() {
        if (mIsPlayFailed) {
            return;
        }
        mTopNavigationLayout.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.GONE);
        mBottomBarLayout.setVisibility(View.GONE);
    }

    /**
     * Resizes the video for the new orientation and hides the system bars again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setVideoOnConfigurationChanged(true);
        } else {
            setVideoOnConfigurationChanged(false);
        }
        hideSystemUI();
    }

    /**
     * Landscape fills the whole screen, while portrait keeps the full width at a 16:9 height. A
     * 1080-pixel-wide screen gives 1080 by 607, since 9720 / 16 rounds down.
     */
    private void setVideoOnConfigurationChanged(boolean isLandScape) {
        if (isLandScape) {
            mVideoView.getLayoutParams().height = GlobalApplication.getInstance().getScreenHeight();
            mVideoView.getLayoutParams().width = GlobalApplication.getInstance().getScreenWidth();
            mFullScreenButton.setVisibility(View.GONE);
        } else {
            mVideoView.getLayoutParams().height = GlobalApplication.getInstance().getScreenWidth() * 9 / 16;
            mVideoView.getLayoutParams().width = GlobalApplication.getInstance().getScreenWidth();
            mFullScreenButton.setVisibility(View.VISIBLE);
        }
    }

    private void hideAllPopupWindow() {
        if (mShareItemBubblePopupWindow != null && mShareItemBubblePopupWindow.isShowing()) {
            mShareItemBubblePopupWindow.dismiss();
        }

        if (mMoreItemBubblePopupWindow != null && mMoreItemBubblePopupWindow.isShowing()) {
            mMoreItemBubblePopupWindow.dismiss();
        }
    }

    /**
     * Implemented by the owner of the delete; the fragment only asks through it and then leaves.
     */
    interface VideoViewerFragmentDelegate {
        void onDeleteVideo();
    }

    private VideoViewerFragmentDelegate mDelegate;

    public void setDelegate(VideoViewerFragmentDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Only the dialog's buttons can close it. Yes deletes through the delegate and then leaves the
     * viewer; with no delegate set, it only closes. No just closes.
     */
    private void showDeleteDialog() {
        if (getContext() == null) {
            return;
        }
        AlertDialog alertDialog = new BCDialogBuilder(getContext())
                .setTitle(R.string.common_view_delete_button)
                .setMessage(R.string.common_whether_sure_delete_this_file)
                .setPositiveButton(R.string.common_dialog_yes_button, (dialog, which) -> {
                    if (mDelegate != null) {
                        mDelegate.onDeleteVideo();
                        this.onBackPressed();
                    }
                })
                .setNegativeButton(R.string.common_dialog_no_button, null)
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
}
