/*
 * Lists, downloads and plays the video files of the channel's current time-lapse task. On view
 * creation it reads the channel, device and task from the global current channel, then asks a
 * TimeLapseAlbumModel to search the task's videos and shows totals from the task's file list. A
 * download binds DownloadVideoService on first use and hands it the file list over its AIDL
 * delegate; progress and stop events come back on binder threads and are posted to the UI thread.
 * Playing takes the cached copies that match every file by name and size and plays them in order.
 * refreshButtons recomputes both buttons from mIsDownloading and the cache after each change.
 */
package com.android.bc.remoteConfig.TimeLapse;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.android.bc.R;
import com.android.bc.base.contract.M2PCallback;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.Model.TimeLapseAlbumModel;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.android.bc.remoteConfig.aidl.IDownloadDelegate;
import com.android.bc.remoteConfig.aidl.IProgressListener;
import com.android.bc.util.Utility;

import java.io.File;
import java.util.ArrayList;

/**
 * The video of the channel's current time-lapse task. The device makes the task's video as one or
 * more files; this page lists their length and size, downloads them to the phone through
 * {@link DownloadVideoService} and plays the downloaded files one after another.
 */
public class TimeLapseVideoPlayerFragment extends BCFragment {
    private static final String TAG = "TimeLapseVideoPlayerFragment";

    private Channel mChannel;
    private Device mDevice;
    private TimeLapseTaskData mTask;
    private TimeLapseAlbumModel mModel;

    private VideoView mVideoView;
    private TextView mInfoText;
    private TextView mProgressText;
    private ProgressBar mProgressBar;
    private Button mDownloadButton;
    private Button mPlayButton;

    /**
     * Set when the service connects and cleared when it disconnects; while non-null, a later
     * download starts without binding again.
     */
    private IDownloadDelegate mDownloadDelegate;
    /**
     * True only after bindService succeeded, so onDestroyView unbinds only a connection this page
     * made.
     */
    private boolean mIsBound;
    /**
     * Drives the download button's text, the progress bar and the play button, and makes
     * startDownload do nothing once the user has cancelled.
     */
    private boolean mIsDownloading;
    /**
     * Filled by play with the complete cached set; mPlayIndex is the file now playing and only
     * moves forward.
     */
    private final ArrayList<File> mPlayList = new ArrayList<>();
    private int mPlayIndex;

    /**
     * Each callback posts to the UI thread, and a null progress bar there means the view was
     * destroyed, so the update is dropped.
     */
    private final IProgressListener mProgressListener = new IProgressListener.Stub() {
        @Override
        public void onProgressChange(int progress, int currentIndex, long currentSize) {
            UIHandler.post(() -> {
                if (mProgressBar == null) {
                    return;
                }
                mProgressBar.setProgress(progress);
                mProgressText.setText(getString(R.string.time_lapse_video_page_downloading, progress));
                // At 100 the download counts as done: the flag resets and refreshButtons, now
                // finding the cached files, enables playing.
                if (progress >= 100) {
                    mIsDownloading = false;
                    refreshButtons();
                    Utility.showToast(R.string.time_lapse_video_page_download_finished);
                }
            });
        }

        @Override
        public void onStop() {
            // A stop from the service is shown as a failed download; the state resets and the
            // progress text is cleared.
            UIHandler.post(() -> {
                if (mProgressBar == null) {
                    return;
                }
                mIsDownloading = false;
                mProgressText.setText("");
                refreshButtons();
                Utility.showToast(R.string.common_operate_failed);
            });
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDownloadDelegate = IDownloadDelegate.Stub.asInterface(service);
            startDownload();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDownloadDelegate = null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.time_lapse_video_player_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mDevice = mChannel == null ? null : mChannel.getDevice();
        mTask = mChannel == null ? null : mChannel.getCurrentTimeLapseTask();

        BCNavigationBar nav = view.findViewById(R.id.time_lapse_video_nav);
        nav.hideRightButton();
        nav.setLeftClickListener(v -> onBackPressed());
        mVideoView = view.findViewById(R.id.time_lapse_video_view);
        mInfoText = view.findViewById(R.id.time_lapse_video_info);
        mProgressText = view.findViewById(R.id.time_lapse_video_progress_text);
        mProgressBar = view.findViewById(R.id.time_lapse_video_progress);
        mDownloadButton = view.findViewById(R.id.time_lapse_video_download);
        mPlayButton = view.findViewById(R.id.time_lapse_video_play);
        mProgressBar.setMax(100);

        // Without a task or device the page only reports the failure; no listeners are set, and
        // refreshButtons leaves both buttons disabled because there is no video.
        if (mTask == null || mDevice == null) {
            nav.setTitle(R.string.timelapse_name);
            mInfoText.setText(R.string.common_failed_to_get_info);
            refreshButtons();
            return;
        }
        // The title is the part of the property after its last underscore, turned back into a
        // name; e.g. v1_123_abc gives abc. A property without an underscore is used whole.
        String property = mTask.getProperty();
        int i = property.lastIndexOf("_");
        nav.setTitle(TimeLapse.reverseConvertName(property.substring(i == -1 ? 0 : i + 1)));

        mDownloadButton.setOnClickListener(v -> onDownloadClick());
        mPlayButton.setOnClickListener(v -> play());
        mVideoView.setOnCompletionListener(mp -> playNext());
        // Returning true marks the error as handled, so the VideoView shows no error dialog of its
        // own and does not call the completion listener.
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            Utility.showToast(R.string.common_operate_failed);
            return true;
        });
        refreshButtons();
        searchVideos();
    }

    private void searchVideos() {
        // The callbacks only choose which message to show; showVideoInfo reads the result from the
        // task's file list afterwards.
        mInfoText.setText(R.string.time_lapse_video_page_searching);
        mModel = new TimeLapseAlbumModel();
        // The model reports a good search without a cover as a failure with -1; the files are
        // there. Other failures and timeouts are the search's own.
        M2PCallback<Object> callback = new M2PCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                UIHandler.post(TimeLapseVideoPlayerFragment.this::showVideoInfo);
            }

            @Override
            public void onFailed(int what) {
                if (what == -1) {
                    UIHandler.post(TimeLapseVideoPlayerFragment.this::showVideoInfo);
                    return;
                }
                UIHandler.post(TimeLapseVideoPlayerFragment.this::onSearchFailed);
            }

            @Override
            public void onTimeout(int what) {
                UIHandler.post(TimeLapseVideoPlayerFragment.this::onSearchFailed);
            }
        };
        mModel.getVideoFileInfoAndImage(mTask, callback);
    }

    private void onSearchFailed() {
        if (mInfoText == null) {
            return;
        }
        // A failed search still shows what the task already lists; only an empty list is reported
        // as a failure.
        if (mTask.getFileInfoList().isEmpty()) {
            mInfoText.setText(R.string.common_failed_to_get_info);
            refreshButtons();
            return;
        }
        showVideoInfo();
    }

    /**
     * Sizes and durations are summed over all files; e.g. files of 2048 and 1024 bytes lasting 30
     * and 45 give 3 KB after dividing by 1024, and 75 passed to getFileTimeStrFromSecond.
     */
    private void showVideoInfo() {
        if (mInfoText == null) {
            return;
        }
        ArrayList<FileInfo> files = mTask.getFileInfoList();
        if (files.isEmpty()) {
            mInfoText.setText(R.string.time_lapse_video_page_no_video);
        } else {
            long size = 0;
            long duration = 0;
            for (FileInfo file : files) {
                size += file.getFileSize();
                duration += file.getVideoDuration();
            }
            mInfoText.setText(getString(R.string.time_lapse_video_page_info, files.size(),
                    Utility.getFileTimeStrFromSecond(duration), Utility.convertCapacity(size / 1024)));
        }
        refreshButtons();
    }

    /**
     * Folder under the app's time-lapse video cache chosen by device and task id;
     * findDownloadedFiles looks for the downloaded copies here.
     */
    private String getCacheFolder() {
        return GlobalAppManager.getInstance().getTimeLapseVideoCacheDir(GlobalApplication.getInstance(), false,
                mDevice.getSubTimeLapseSubPath(mTask.getId()));
    }

    /**
     * The downloaded copies of the task's videos, in order; empty unless every video is complete.
     */
    private ArrayList<File> findDownloadedFiles() {
        ArrayList<File> result = new ArrayList<>();
        if (mTask == null || mDevice == null || mTask.getFileInfoList().isEmpty()) {
            return result;
        }
        // listFiles gives null when the folder is missing or can't be read, which counts as
        // nothing downloaded.
        File[] cached = new File(getCacheFolder()).listFiles();
        if (cached == null) {
            return result;
        }
        for (FileInfo info : mTask.getFileInfoList()) {
            File match = null;
            // A cached file matches when its name contains the video's file name and its length
            // equals the listed size, so a partly written file is not taken as done.
            for (File file : cached) {
                if (file.isFile() && info.getFileName() != null && file.getName().contains(info.getFileName())
                        && file.length() == info.getFileSize()) {
                    match = file;
                    break;
                }
            }
            // One missing or incomplete file empties the whole result, so playing only ever starts
            // with the full set, in the task's order.
            if (match == null) {
                return new ArrayList<>();
            }
            result.add(match);
        }
        return result;
    }

    /**
     * The download button is enabled while downloading, when it acts as cancel, or when a video
     * exists that is not fully cached; play needs the full cached set and no running download.
     * Each call lists the cache folder again.
     */
    private void refreshButtons() {
        boolean hasVideo = mTask != null && !mTask.getFileInfoList().isEmpty();
        boolean isDownloaded = hasVideo && !findDownloadedFiles().isEmpty();
        mDownloadButton.setEnabled(hasVideo && (mIsDownloading || !isDownloaded));
        mDownloadButton.setText(mIsDownloading ? R.string.common_dialog_cancel_button : R.string.time_lapse_video_page_download);
        mPlayButton.setEnabled(isDownloaded && !mIsDownloading);
        mProgressBar.setVisibility(mIsDownloading ? View.VISIBLE : View.GONE);
    }

    private void onDownloadClick() {
        // While downloading, the button cancels: the service is asked to stop and the state resets
        // at once, without waiting for its onStop.
        if (mIsDownloading) {
            try {
                if (mDownloadDelegate != null) {
                    mDownloadDelegate.stopDownload(mDevice.getDeviceId());
                }
            } catch (RemoteException e) {
                Log.e(TAG, "stopDownload: " + e.getMessage());
            }
            mIsDownloading = false;
            mProgressText.setText("");
            refreshButtons();
            return;
        }
        mIsDownloading = true;
        mProgressBar.setProgress(0);
        mProgressText.setText(getString(R.string.time_lapse_video_page_downloading, 0));
        refreshButtons();
        // An already connected service is reused; otherwise binding starts here and
        // onServiceConnected starts the download.
        if (mDownloadDelegate != null) {
            startDownload();
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        // BIND_AUTO_CREATE creates the service if needed; a false result means no connection will
        // follow, so the download state is undone here.
        mIsBound = context.bindService(new Intent(context, DownloadVideoService.class), mConnection, Context.BIND_AUTO_CREATE);
        if (!mIsBound) {
            mIsDownloading = false;
            refreshButtons();
            Utility.showToast(R.string.common_operate_failed);
        }
    }

    private void startDownload() {
        if (mDownloadDelegate == null || !mIsDownloading) {
            return;
        }
        try {
            // The service gets the device id, a new list holding the task's files and the task id,
            // and reports back through mProgressListener.
            mDownloadDelegate.startDownload(mDevice.getDeviceId(), new ArrayList<>(mTask.getFileInfoList()),
                    mTask.getId(), mProgressListener);
        } catch (RemoteException e) {
            Log.e(TAG, "startDownload: " + e.getMessage());
            mIsDownloading = false;
            refreshButtons();
        }
    }

    private void play() {
        mPlayList.clear();
        mPlayList.addAll(findDownloadedFiles());
        // With no complete cached set the buttons are recomputed, which turns play off.
        if (mPlayList.isEmpty()) {
            refreshButtons();
            return;
        }
        mPlayIndex = 0;
        playCurrent();
    }

    private void playCurrent() {
        mVideoView.setVideoURI(Uri.fromFile(mPlayList.get(mPlayIndex)));
        mVideoView.start();
    }

    private void playNext() {
        // After the last file the index passes the list's end and nothing more is started;
        // pressing play again restarts from the first file.
        mPlayIndex++;
        if (mPlayIndex < mPlayList.size()) {
            playCurrent();
        }
    }

    @Override
    public void onDestroyView() {
        // Callbacks are removed, playback stops and the service is unbound; nulling the progress
        // bar and info text makes callbacks posted later return early.
        if (mModel != null) {
            mModel.removeAllCallback();
        }
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        if (mIsBound && getContext() != null) {
            getContext().unbindService(mConnection);
            mIsBound = false;
        }
        mProgressBar = null;
        mInfoText = null;
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }
}
