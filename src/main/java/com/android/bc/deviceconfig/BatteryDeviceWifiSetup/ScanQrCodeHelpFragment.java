/*
 * Help page shown before the QR code page, with a demo image and a looping instructional video,
 * both chosen from the channel count and scan distance that ResetDeviceFragment stored. The next
 * button forwards this fragment's arguments unchanged to ScanBaseQrCodeFragment, which reads the
 * SSID and password from them; with no arguments it shows an error instead. The video's prepared
 * listener starts playback and restarts it on each completion. It also clears the view background
 * 100 ms after rendering starts, holding the view only through a weak reference.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

import java.lang.ref.WeakReference;

public class ScanQrCodeHelpFragment extends BCFragment {

    private BCNavigationBar mNavigationBar;
    private VideoView mVideoView;
    private ImageView mDemoImageView;
    private View mNextStepButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scan_qr_code_help_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);

        initListener();
        initNavigationBar();
        initVideoView();
        // Two channels selects the dual image regardless of distance; otherwise a distance of 30
        // picks the 12-inch image and any other value the 8-inch one.
        mDemoImageView.setImageResource(ResetDeviceFragment.reset_device_max_channels == 2 ? R.drawable.add_scan8inch_doublemode : (ResetDeviceFragment.reset_device_qr_distance == 30 ? R.drawable.add_scan12inch : R.drawable.add_scan8inch));

    }

    private void findView(View view) {
        mNavigationBar = view.findViewById(R.id.scan_qr_code_help_navigation_bar);
        mVideoView = view.findViewById(R.id.scan_qr_code_help_video_view);
        mDemoImageView = view.findViewById(R.id.scan_qr_code_help_demo_image_view);
        mNextStepButton = view.findViewById(R.id.scan_qr_code_help_next_button);
    }

    private void initNavigationBar() {
        mNavigationBar.hideRightButton();
        mNavigationBar.setDividerVisible(false);
        mNavigationBar.setTitleColor(Utility.getResColor(R.color.gray_bg));
    }

    private void initListener() {
        mNextStepButton.setOnClickListener((view) -> {
            if (getArguments() == null) {
                Utility.showErrorTag();
                return;
            }
            ScanBaseQrCodeFragment fragment = new ScanBaseQrCodeFragment();
            fragment.setArguments(getArguments());
            goToSubFragment(fragment);
        });

        mNavigationBar.setLeftClickListener((view) -> {
            onBackPressed();
        });
    }

    private void initVideoView() {
        // Without a context the package name for the resource URI is unavailable, so the video is
        // left unset.
        if (getContext() == null) {
            return;
        }
        int screenWidth = GlobalApplication.getInstance().getScreenWidth();
        // Height is 9/16 of the screen width, e.g. 1080 px wide gives 607 px after integer
        // division.
        int height = screenWidth * 9 / 16;
        mVideoView.getLayoutParams().height = height;
        mVideoView.setOnPreparedListener(new OnPreparedListener(mVideoView));
        // android.resource URI naming a raw video by its ID; the dual-channel video is used when
        // two channels are stored.
        mVideoView.setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + (ResetDeviceFragment.reset_device_max_channels == 2 ? R.raw.zadd_scan_video_bino : R.raw.zadd_scan_video_mute)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        // Navigates back itself, then returns whatever the base class reports.
        return super.onBackPressed();
    }

    private static class OnCompletionListener implements MediaPlayer.OnCompletionListener {
        private WeakReference<VideoView> mVideoView;

        OnCompletionListener(VideoView videoView) {
            mVideoView = new WeakReference<>(videoView);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {

        }
    }

    /**
     * A weak reference keeps a pending player callback from holding the view after the page is
     * gone.
     */
    private static class OnPreparedListener implements MediaPlayer.OnPreparedListener {

        private WeakReference<VideoView> mVideoView;

        OnPreparedListener(VideoView videoView) {
            mVideoView = new WeakReference<>(videoView);
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.setOnInfoListener((mediaPlayer, what, extra) -> {
                if (mVideoView != null &&  mVideoView.get() != null && what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    mVideoView.get().postDelayed(() -> mVideoView.get().setBackgroundColor(Color.TRANSPARENT), 100);
                    return true;
                }
                return false;
            });
            // Restarting on every completion makes the video loop.
            mp.setOnCompletionListener(mediaPlayer -> mVideoView.get().start());
            mVideoView.get().start();
        }
    }

    /**
     * On rendering start this clears the background after 100 ms; on any other info code it drops
     * its reference, so later callbacks do nothing.
     */
    private static class OnInfoListener implements MediaPlayer.OnInfoListener {

        private WeakReference<VideoView> mVideoView;

        OnInfoListener(VideoView videoView) {
            mVideoView = new WeakReference<>(videoView);
        }

        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
            if (mVideoView != null && mVideoView.get() != null) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    mVideoView.get().postDelayed(() -> {
                        mVideoView.get().setBackgroundColor(Color.TRANSPARENT);
                    }, 100);
                    return true;
                } else {
                    mVideoView.clear();
                }
            }
            return false;
        }
    }
}
