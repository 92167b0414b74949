/*
 * Runs the player's toolbar. It binds toolbar views from a supplied content view, sends taps to a
 * delegate as ACTION values, and refreshes which buttons show and which are selected by reading a
 * channel provider and a player state provider. Live and playback work decide which controls
 * appear. The replay speed, stream mode and screen mode popups, the manual alarm dialog and the
 * floodlight tip are each built on first use and then reused. A main-thread handler hides the top
 * panel after a delay that restarts with touches on the top and bottom bar containers. The
 * constructor binds views, then listeners, then refreshes state, and the delegate arrives later
 * through setBarDelegate.
 */
package com.android.bc.player;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.component.BitRateBar;
import com.android.bc.component.ListenTouchRelativeLayout;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.MobileNetworkInfo;
import com.android.bc.global.GlobalApplication;
import com.android.bc.info.AppClient;
import com.android.bc.util.Utility;

public class BCPlayerBar {
    private View mContentView = null;

    /**
     * Receiver for toolbar taps. Every handler here checks for a null delegate first, so taps on
     * delegate-backed buttons do nothing until setBarDelegate is called. Screen mode choices skip
     * the delegate and go straight to the state provider. Speed choices are also applied through
     * the state provider, but only while a delegate is set.
     */
    public interface IPlayerBarDelegate {
        enum ACTION {
            BACK,
            PLAY,
            CAPTURE,
            RECORD,
            SOUND,
            FULLSCREEN,
            ALARM,
            DOWNLOAD,
            STREAM_FLUENT,
            STREAM_BALANCE,
            STREAM_CLEAR,
            SHOW_LIGHT,
            LIGHT_ON,
            LIGHT_OFF,
            BINO,
            SETTINGS,
            DAY_NIGHT,
            /**
             * Sent by the dismiss listeners of the replay speed and stream popups, so it fires for
             * user dismissals and also for dismissals made by hidePopupWindows.
             */
            POPUP_DISMISS
        }

        void barAction(ACTION what);
    }

    private IPlayerBarDelegate mBarDelegate = null;
    private IPlayerChannelProvider mChannelProvider = null;
    private IPlayerStateProvider mPlayerStateProvider = null;

    private View mBtnBack = null;
    private TextView mDeviceNameTextView = null;
    private View mDownload;

    private View mTopPanel = null;

    private ManualAlarmDialog mManualAlarmDialog = null;
    private View mPlayButton = null;
    private ImageView mReplaySpeedBtn = null;
    private PopupWindow mReplaySpeedPopupWindow = null;
    private View mReplaySpeedContentView = null;
    private View mOriginalSpeedBtn = null;
    private View mHalfSpeedBtn = null;
    private View mQuarterSpeedBtn = null;
    private View mTwoTimesSpeedBtn = null;
    private View mFourTimesSpeedBtn = null;
    private View mEightTimesSpeedBtn = null;
    private View mSixteenTimesSpeedBtn = null;
    private View mSoundButton = null;
    private View mRecordButton = null;

    private View mScreenModeButton = null;
    private PopupWindow mScreenModePopupWindow = null;
    private View mOneScreenButton = null;
    private View mFourScreenButton = null;
    private View mNineScreenButton = null;
    private View mSixteenScreenButton = null;

    private ImageView mStreamModeButton = null;
    private View mManualAlarmBtn = null;
    private PopupWindow mStreamModePopupWindow = null;
    private View mStreamModeContentView = null;
    private View mFluentView = null;
    private View mBalanceView = null;
    private TextView mClearView = null;

    private View mSettingsButton = null;
    private View mDayNightButton = null;
    private BitRateBar mBitRateBar;
    /**
     * When true, updateStreamLayout hides the stream button and returns before reading any
     * channel; it is set only by switchBaseMode.
     */
    private boolean mBaseMode;
    private View mBinoModeButton = null;

    private View mFloodLight = null;
    private PopupWindow mFloodlightTipsPopupWindow;

    private ImageView mSignalIntensityImg;
    private ImageView mMobileModeImg;
    private boolean mIsNeedShowToast;//只显示一次

    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * Delay used to reschedule the auto-hide on each touch-up in the bar containers. Zero turns
     * that rescheduling off. setTopPanelMomentaryVisible sets it and setTopPanelVisible resets it
     * to zero.
     */
    private long mTopPanelVisibleDelay = 0;
    /**
     * Auto-hide task for the top panel, always posted and removed on the main-looper handler.
     */
    private final Runnable mTopPanelVisibleRunnable = () -> {
            if (mTopPanel != null) {
                // While the speed or stream popup is open, the panel stays visible and this run is
                // not retried. The panel stays until a later touch-up or
                // setTopPanelMomentaryVisible posts the task again.
                if (getPopupWindowVisible()) {
                    return;
                }
                mTopPanel.setVisibility(View.GONE);
            }
    };

    /**
     * The order matters: views must be found before listeners are attached, and both must exist
     * before updateBarState reads them.
     */
    BCPlayerBar(View contentView,
                IPlayerChannelProvider channelProvider,
                IPlayerStateProvider playerStateProvider) {
        mContentView = contentView;
        // With a null content view the providers are not stored and no views are bound, so the
        // instance keeps null fields.
        if (mContentView == null) {
            return;
        }

        mChannelProvider = channelProvider;
        mPlayerStateProvider = playerStateProvider;

        findViews();
        setListeners();
        // The delegate is still null at this point, so the SHOW_LIGHT that updateTopPaneLayout may
        // send is not delivered during construction.
        updateBarState();
    }

    /**
     * Any id missing from the inflated layout leaves its field null; setListeners skips null
     * views, and several update methods check for null before use.
     */
    private void findViews() {
        mBtnBack = mContentView.findViewById(R.id.fold_button);
        mDeviceNameTextView = mContentView.findViewById(R.id.player_toolbar_device_name);
        mDownload = mContentView.findViewById(R.id.im_playback_download);

        mTopPanel = mContentView.findViewById(R.id.player_top_panel);

        mPlayButton = mContentView.findViewById(R.id.player_toolbar_play);
        mSoundButton = mContentView.findViewById(R.id.player_toolbar_sound);
        mRecordButton = mContentView.findViewById(R.id.player_toolbar_record);
        mStreamModeButton = mContentView.findViewById(R.id.player_toolbar_stream);
        mScreenModeButton = mContentView.findViewById(R.id.player_toolbar_screen_mode);
        mFloodLight = mContentView.findViewById(R.id.im_flood_light);
        mBitRateBar = mContentView.findViewById(R.id.player_preview_bitrate_bar);
        mReplaySpeedBtn = mContentView.findViewById(R.id.player_toolbar_replay_speed);
        mSignalIntensityImg = mContentView.findViewById(R.id.signal_intensity);
        mMobileModeImg = mContentView.findViewById(R.id.mobile_type);

        mManualAlarmBtn = mContentView.findViewById(R.id.manual_alarm_entry_btn);
        mBinoModeButton = mContentView.findViewById(R.id.player_toolbar_bino_mode);

        mSettingsButton = mContentView.findViewById(R.id.player_toolbar_setting);
        mDayNightButton = mContentView.findViewById(R.id.player_toolbar_day_night);
    }

    /**
     * Shows a one-time tip under the floodlight button. It returns quietly unless the button is
     * visible, there is a current channel that supports floodlight, and the player activity
     * exists. After that, the stored preference decides whether the tip has already been shown.
     */
    public void showFloodLightTips() {
        if (mFloodLight == null || mFloodLight.getVisibility() != View.VISIBLE) {
            return;
        }
        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null) {
            return;
        }

        if (mPlayerStateProvider.getPlayerActivity() == null) {
            return;
        }

        if (!channel.getIsSupportFloodlight()) {
            return;
        }

        SharedPreferences channelSharedPreferences =
            Utility.getBCSharedPreferences(Utility.getApplicationContext());
        // If the shared preferences cannot be obtained, the tip is treated as not yet shown. A
        // missing key defaults to true for the same result.
        boolean isNeedToShowFloodlightTips = channelSharedPreferences == null || channelSharedPreferences.getBoolean("SHARE_FILE_KEY_IS_NEED_TO_SHOW_FLOODLIGHT_TIPS", true);        //判断全局变量的属性 初始化时true 也就是显示
        if (!isNeedToShowFloodlightTips) {
            return;
        }

        // The flag is stored as false before the popup is built or shown, so the tip is offered at
        // most once per stored preference even if showing it fails.
        Utility.setShareFileData(Utility.getApplicationContext(),"SHARE_FILE_KEY_IS_NEED_TO_SHOW_FLOODLIGHT_TIPS",false);
        // The popup and its arrow placement are built only once, from the floodlight button's
        // on-screen position at that moment. Later layout changes do not move the arrow.
        if (mFloodlightTipsPopupWindow == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(mPlayerStateProvider.getPlayerContext());
            @SuppressLint("InflateParams") ViewGroup floodLightTips = (ViewGroup) layoutInflater.inflate(
                    R.layout.floodlight_tips_popup_window_layout,
                    null,
                    false);
            // The last constructor argument makes the popup focusable, and a background drawable
            // is set so the window can receive touches outside its content.
            mFloodlightTipsPopupWindow = new PopupWindow(floodLightTips, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mFloodlightTipsPopupWindow.setBackgroundDrawable(new ColorDrawable());
            mFloodlightTipsPopupWindow.setTouchable(true);

            TextView scrollTimeText = floodLightTips.findViewById(R.id.floodlight_tips_tv);
            // The tip text comes from a resource format string filled with the fixed value 180.
            scrollTimeText.setText(String.format(Utility.getResString(R.string.live_spotlight_once_tip), 180));
            View arrow = floodLightTips.findViewById(R.id.im_arrow);
            int rootWidth = GlobalApplication.getInstance().getScreenWidth();
            Rect floodLightArea = new Rect();
            mFloodLight.getGlobalVisibleRect(floodLightArea);
            int lightX = floodLightArea.centerX();
            float arrowWidth = Utility.getResDimention(R.dimen.dp_15);
            // The margin puts the arrow's centre under the light's centre, measured from the right
            // screen edge. For example, a 1080 px screen, a light centred at x 900 and a 45 px
            // arrow give 1080 - 900 - 22 = 158 px.
            int arrowEndMargin = rootWidth - lightX - (int) (arrowWidth / 2);
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) arrow.getLayoutParams();
            linearLayoutParams.width = (int) arrowWidth;
            linearLayoutParams.setMarginEnd(arrowEndMargin);

        }

        // Drops the tip below the light and shifts it up by 10 dp so it sits closer to the button.
        mFloodlightTipsPopupWindow.showAsDropDown(mFloodLight, 0, -(int)Utility.getResDimention(R.dimen.dp_10));
    }

    /**
     * Each view is wired only if findViews found it. The capture and fullscreen buttons are looked
     * up here because they need no field.
     */
    private void setListeners() {
        if (mBtnBack != null) {
            mBtnBack.setOnClickListener(v -> {
                if (mBarDelegate != null) {
                    mBarDelegate.barAction(IPlayerBarDelegate.ACTION.BACK);
                }
            });
        }

        if (mReplaySpeedBtn != null) {
            mReplaySpeedBtn.setOnClickListener(v -> onReplaySpeedClick(v));
        }

        if (mPlayButton != null) {
            mPlayButton.setOnClickListener(v -> {
                if (mBarDelegate != null) {
                    mBarDelegate.barAction(IPlayerBarDelegate.ACTION.PLAY);
                }
            });
        }

        View captureButton = mContentView.findViewById(R.id.player_toolbar_capture);
        if (captureButton != null) {
            captureButton.setOnClickListener(v -> {
                if (mBarDelegate != null) {
                    mBarDelegate.barAction(IPlayerBarDelegate.ACTION.CAPTURE);
                }
            });
        }

        View fullScreenButton = mContentView.findViewById(R.id.player_toolbar_fullscreen_button);
        if (fullScreenButton != null) {
            fullScreenButton.setOnClickListener(v -> {
                if (mBarDelegate != null) {
                    mBarDelegate.barAction(IPlayerBarDelegate.ACTION.FULLSCREEN);
                }
            });
        }

        if (mRecordButton != null) {
            mRecordButton.setOnClickListener(v -> {
                if (mBarDelegate != null) {
                    mBarDelegate.barAction(IPlayerBarDelegate.ACTION.RECORD);
                }
            });
        }

        if (mSoundButton != null) {
            mSoundButton.setOnClickListener(v -> {
                if (mBarDelegate != null) {
                    mBarDelegate.barAction(IPlayerBarDelegate.ACTION.SOUND);
                }
            });
        }

        if (mFloodLight != null) {
            mFloodLight.setOnClickListener(v -> {
                if (mBarDelegate != null) {
                    // The button's selected state mirrors whether the light is on, so a tap asks
                    // for the opposite state. The bar does not flip the selection itself; it waits
                    // for updateFloodlightState or updateTopPaneLayout.
                    mBarDelegate.barAction(mFloodLight.isSelected()
                            ? IPlayerBarDelegate.ACTION.LIGHT_OFF
                            : IPlayerBarDelegate.ACTION.LIGHT_ON);
                }
            });
        }

        if (mScreenModeButton != null) {
            mScreenModeButton.setOnClickListener(v -> {
                // The analytics event is reported before the popup opens, even if opening the
                // popup ends up doing nothing.
                mPlayerStateProvider.reportEventFb("liveScreenMode");
                onScreenModeClick(v);
            });
        }

        if (mManualAlarmBtn != null) {
            mManualAlarmBtn.setOnClickListener(v -> {
                mPlayerStateProvider.reportEventFb("liveTriggerAlarm");
                onManualClick(v);
            });
        }

        if (mStreamModeButton != null) {
            mStreamModeButton.setOnClickListener(this::onStreamModeClick);
        }

        if (mDownload != null) {
            mDownload.setOnClickListener(view -> {
                mPlayerStateProvider.reportEventFb("playbackDownloadFile");
                if (mBarDelegate != null) {
                    mBarDelegate.barAction(IPlayerBarDelegate.ACTION.DOWNLOAD);
                }
            });
        }

        if (mBinoModeButton != null) {
            mBinoModeButton.setOnClickListener(view -> {
                if (mBarDelegate != null) {
                    mBarDelegate.barAction(IPlayerBarDelegate.ACTION.BINO);
                }
            });
        }

        if (mSettingsButton != null) {
            mSettingsButton.setOnClickListener(v -> {
                if (mBarDelegate != null) {
                    mBarDelegate.barAction(IPlayerBarDelegate.ACTION.SETTINGS);
                }
            });
        }

        if (mDayNightButton != null) {
            mDayNightButton.setOnClickListener(view -> {
                if (mBarDelegate != null) {
                    mBarDelegate.barAction(IPlayerBarDelegate.ACTION.DAY_NIGHT);
                }
            });
        }

        // The same listener is shared by both containers, so a touch on either one shows the top
        // panel and restarts its hide timer.
        ListenTouchRelativeLayout topbarContainer = mContentView.findViewById(R.id.top_bar_container);
        ListenTouchRelativeLayout bottomBarContainer = mContentView.findViewById(R.id.bottom_bar_container);

        if (topbarContainer != null || bottomBarContainer != null) {
            // Only ACTION_DOWN and ACTION_UP are handled. Moves are ignored, and a cancelled
            // gesture does not post the hide task again.
            ListenTouchRelativeLayout.OnDispatchTouchEventListener listener = ev -> {
                int action = ev.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        // Removing any pending hide first stops a timer posted earlier from hiding
                        // the panel while the user is still touching.
                        mUIHandler.removeCallbacks(mTopPanelVisibleRunnable);
                        if (mTopPanel != null) {
                            mTopPanel.setVisibility(View.VISIBLE);
                            mTopPanel.bringToFront();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // When the delay is zero, touch-up leaves the panel visible for good,
                        // which is the state set by setTopPanelVisible.
                        if (mTopPanelVisibleDelay > 0) {
                            mUIHandler.postDelayed(mTopPanelVisibleRunnable, mTopPanelVisibleDelay);
                        }
                        break;
                    }
                }
            };
            if (topbarContainer != null) {
                topbarContainer.setOnDispatchTouchListener(listener);
            }
            if (bottomBarContainer != null) {
                bottomBarContainer.setOnDispatchTouchListener(listener);
            }
        }
    }

    /**
     * The dialog is created once and reused. ALARM reaches the delegate only when the dialog's
     * trigger listener fires, not when the dialog merely opens.
     */
    private void onManualClick(View v) {
        if (mManualAlarmDialog == null) {
            mManualAlarmDialog = new ManualAlarmDialog(mPlayerStateProvider.getPlayerContext());
            mManualAlarmDialog.setOnAlarmTriggerListener(() -> {
                if (mBarDelegate != null) {
                    mBarDelegate.barAction(IPlayerBarDelegate.ACTION.ALARM);
                }
            });
        }
        mManualAlarmDialog.show();
    }

    /**
     * Opens the playback speed popup. It does nothing without a current channel, and shows the
     * error tag when the channel has no device. On first use it builds the popup and its seven
     * speed buttons. On every open it refreshes which buttons show and which speed is selected,
     * then centres the popup under the speed button.
     */
    private void onReplaySpeedClick(View v) {
        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null) {
            return;
        }

        Device device = channel.getDevice();
        if (device == null) {
            Utility.showErrorTag();
            return;
        }
        mPlayerStateProvider.reportPbEventFb("playbackSpeedMenu");

        // The button fields are filled only inside this block, so the code below that uses them
        // relies on the popup having been built here on an earlier or the current call.
        if (mReplaySpeedPopupWindow == null) {
            LayoutInflater inflater = LayoutInflater.from(mPlayerStateProvider.getPlayerContext());
            @SuppressLint("InflateParams") View contentView = inflater.inflate(R.layout.replay_speed_pop_layout, null);
            mOriginalSpeedBtn = contentView.findViewById(R.id.original_speed_button);
            mHalfSpeedBtn = contentView.findViewById(R.id.half_speed_button);
            mQuarterSpeedBtn = contentView.findViewById(R.id.quarter_speed_button);
            mTwoTimesSpeedBtn = contentView.findViewById(R.id.two_times_speed_button);
            mFourTimesSpeedBtn = contentView.findViewById(R.id.four_times_speed_button);
            mEightTimesSpeedBtn = contentView.findViewById(R.id.eight_times_speed_button);
            mSixteenTimesSpeedBtn = contentView.findViewById(R.id.sixteen_times_speed_button);
            mReplaySpeedPopupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            mReplaySpeedPopupWindow.setBackgroundDrawable(new ColorDrawable());
            mReplaySpeedPopupWindow.setTouchable(true);
            mReplaySpeedPopupWindow.setOnDismissListener(() -> {
                if (mBarDelegate != null) {
                    mBarDelegate.barAction(IPlayerBarDelegate.ACTION.POPUP_DISMISS);
                }
            });
            mReplaySpeedContentView = contentView;
            // Each speed choice closes all popups first and then applies the speed, but only while
            // a delegate is set. Without a delegate, taps leave the popup open and the speed
            // unchanged.
            mOriginalSpeedBtn.setOnClickListener(view -> {
                if (mBarDelegate != null) {
                    mPlayerStateProvider.reportPbEventFb("playbackOriginalSpeed");
                    hidePopupWindows();
                    setReplaySpeed(1.0f);
                }
            });
            mHalfSpeedBtn.setOnClickListener(view -> {
                if (mBarDelegate != null) {
                    mPlayerStateProvider.reportPbEventFb("playbackhalfSpeed");
                    hidePopupWindows();
                    setReplaySpeed(0.5f);
                }
            });
            mQuarterSpeedBtn.setOnClickListener(view -> {
                if (mBarDelegate != null) {
                    mPlayerStateProvider.reportPbEventFb("playbackQuarterSpeed");
                    hidePopupWindows();
                    setReplaySpeed(0.25f);
                }
            });
            mTwoTimesSpeedBtn.setOnClickListener(view -> {
                if (mBarDelegate != null) {
                    mPlayerStateProvider.reportPbEventFb("playbackTwoTimesSpeed");
                    hidePopupWindows();
                    setReplaySpeed(2);
                }
            });
            mFourTimesSpeedBtn.setOnClickListener(view -> {
                if (mBarDelegate != null) {
                    mPlayerStateProvider.reportPbEventFb("playbackFourTimesSpeed");
                    hidePopupWindows();
                    setReplaySpeed(4);
                }
            });
            mEightTimesSpeedBtn.setOnClickListener(view -> {
                if (mBarDelegate != null) {
                    mPlayerStateProvider.reportPbEventFb("playbackEightTimesSpeed");
                    hidePopupWindows();
                    setReplaySpeed(8);
                }
            });
            mSixteenTimesSpeedBtn.setOnClickListener(view -> {
                if (mBarDelegate != null) {
                    mPlayerStateProvider.reportPbEventFb("playbackSixteenTimesSpeed");
                    hidePopupWindows();
                    setReplaySpeed(16);
                }
            });
        }

        // Used only to mark the currently chosen speed in the popup; the value is compared exactly
        // against the fixed speed list.
        float oldSpeed = mPlayerStateProvider.getPlaybackController().getPlaybackSpeed();
        if (device.getIsSupportReplaySpeedUp()) {
            mTwoTimesSpeedBtn.setVisibility(View.VISIBLE);
            // All listed speeds are exactly representable in binary floating point, so == works
            // when the speed came from one of these buttons. A value such as 1.5 would select no
            // button.
            mTwoTimesSpeedBtn.setSelected(oldSpeed == 2);
            mFourTimesSpeedBtn.setVisibility(View.VISIBLE);
            mFourTimesSpeedBtn.setSelected(oldSpeed == 4);
            mEightTimesSpeedBtn.setVisibility(View.VISIBLE);
            mEightTimesSpeedBtn.setSelected(oldSpeed == 8);
            mSixteenTimesSpeedBtn.setVisibility(View.VISIBLE);
            mSixteenTimesSpeedBtn.setSelected(oldSpeed == 16);
        } else {
            // On devices without speed-up, the faster buttons are hidden and their selected state
            // is left as it was.
            mTwoTimesSpeedBtn.setVisibility(View.GONE);
            mFourTimesSpeedBtn.setVisibility(View.GONE);
            mEightTimesSpeedBtn.setVisibility(View.GONE);
            mSixteenTimesSpeedBtn.setVisibility(View.GONE);
        }

        mOriginalSpeedBtn.setSelected(oldSpeed == 1);
        mHalfSpeedBtn.setSelected(oldSpeed == 0.5);
        mQuarterSpeedBtn.setSelected(oldSpeed == 0.25);

        // measure(0, 0) passes unspecified size specs, giving the content's natural size before it
        // is shown. A 100 px button and a 300 px popup give an x offset of (100 - 300) / 2 = -100,
        // which centres the popup under the button.
        mReplaySpeedContentView.measure(0, 0);
        mReplaySpeedPopupWindow.showAsDropDown(mReplaySpeedBtn,
                (mReplaySpeedBtn.getWidth() - mReplaySpeedContentView.getMeasuredWidth()) / 2, 0);
    }

    /**
     * Counts only the replay speed and stream popups. The screen mode popup and the alarm dialog
     * do not keep the top panel from auto-hiding.
     */
    public boolean getPopupWindowVisible() {
        if (mReplaySpeedPopupWindow == null && mStreamModePopupWindow == null) {
            return false;
        }

        boolean show = false;
        if (mReplaySpeedPopupWindow != null) {
            show = mReplaySpeedPopupWindow.isShowing();
        }
        if (mStreamModePopupWindow != null) {
            show = show || mStreamModePopupWindow.isShowing();
        }
        return show;
    }

    /**
     * The icon is updated first. The speed is then passed to the playback controller only if one
     * exists, so with no controller only the icon changes.
     */
    private void setReplaySpeed(float speed) {
        updateReplaySpeedUi(speed);
        if (mPlayerStateProvider.getPlaybackController() != null) {
            mPlayerStateProvider.getPlaybackController().onSpeedChanged(speed);
        }
    }

    /**
     * Maps the speed to an icon, using the binocular icon set when binocular mode is on. Any value
     * not in the list, for example 1.0 or 3, falls through to the 1x icon.
     */
    private void updateReplaySpeedUi(float speed) {
        if(mPlayerStateProvider.getIsBinocularMode()){
            mReplaySpeedBtn.setImageResource(speed == 0.25 ? R.drawable.liveview_speed_025x_bino
                    : speed == 0.5 ? R.drawable.liveview_speed_05x_bino
                    : speed == 2 ? R.drawable.liveview_speed_2x_bino
                    : speed == 4 ? R.drawable.liveview_speed_4x_bino
                    : speed == 8 ? R.drawable.liveview_speed_8x_bino
                    : speed == 16 ? R.drawable.liveview_speed_16x_bino
                    : R.drawable.liveview_speed_1x_bino);
        }else {
            mReplaySpeedBtn.setImageResource(speed == 0.25 ? R.drawable.liveview_speed_025x
                    : speed == 0.5 ? R.drawable.liveview_speed_05x
                    : speed == 2 ? R.drawable.liveview_speed_2x
                    : speed == 4 ? R.drawable.liveview_speed_4x
                    : speed == 8 ? R.drawable.liveview_speed_8x
                    : speed == 16 ? R.drawable.liveview_speed_16x
                    : R.drawable.liveview_speed_1x);
        }

    }

    /**
     * Show and hide only switch the bit rate bar's fetching on or off through setIsGetBitRateOpen;
     * the bar's own visibility is handled inside BitRateBar.
     */
    public void showBitrateBar(){
        mBitRateBar.setIsGetBitRateOpen(true);
    }

    public void hideBitrateBar(){
        mBitRateBar.setIsGetBitRateOpen(false);
    }

    /**
     * Refreshes every part of the bar from the providers. updateTopPaneLayout within it may send
     * SHOW_LIGHT to the delegate, so calling this repeatedly repeats that action.
     */
    public void updateBarState() {
        updateDeviceName();
        updateStreamLayout();
        updatePlayButtonState();
        updateRecordButtonState();
        updateSoundButtonState();
        updateTopPaneLayout();
        updateReplaySpeedBtn();
        updateMobileSignalStatus();
    }

    /**
     * Re-arms or clears the once-only low-resolution toast that showStreamToast shows when the
     * stream changes during playback.
     */
    public void updateStreamToastState(boolean isNeedShowToast) {
        mIsNeedShowToast = isNeedShowToast;
    }


    /**
     * Decides which top-panel buttons show from the live or playback state, binocular mode and the
     * current channel's features. Each button is handled on its own and skipped if its view was
     * not found.
     */
    private void updateTopPaneLayout() {
        if (mScreenModeButton != null) {
            // The screen mode button needs more than one channel, live work and non-binocular
            // mode. With one channel there is no multi-screen layout to choose.
            boolean visible = mChannelProvider.getChannels().size() > 1
                    && mPlayerStateProvider.getIsWorkingForLive()
                    && !mPlayerStateProvider.getIsBinocularMode();
            mScreenModeButton.setVisibility(visible  ? View.VISIBLE : View.GONE);
        }

        if (mManualAlarmBtn != null) {
            boolean visible = false;
            // The manual alarm button shows only in live work on a channel that supports manual
            // alarm. If the device is needed for the client check and is null, the button stays
            // hidden.
            if (mPlayerStateProvider.getIsWorkingForLive()) {
                Channel curChannl = mChannelProvider.getCurrentChannel();
                if (curChannl != null && curChannl.getSupportManualAlarm()) {
                    if (AppClient.getIsReolinkCNClient()){
                        //CN client: not for shared devices
                        Device device = curChannl.getDevice();
                        if (null != device && !device.getIsShareDevice()){
                            visible = true;
                        }
                    }else {
                        visible = true;
                    }
                }
            }
            mManualAlarmBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (mFloodLight != null) {
            boolean visible = false;
            boolean isSelected = false;
            if (mPlayerStateProvider.getIsWorkingForLive()) {
                Channel channel = mChannelProvider.getCurrentChannel();
                if (channel != null && channel.getIsSupportFloodlight()) {
                    visible = true;
                    isSelected = channel.isFloodlightOpen();
                }
            }
            mFloodLight.setVisibility(visible ? View.VISIBLE : View.GONE);
            mFloodLight.setSelected(isSelected);
            // SHOW_LIGHT is sent on every refresh in which the light is visible, not only when it
            // first appears.
            if (visible && mBarDelegate != null) {
                mBarDelegate.barAction(IPlayerBarDelegate.ACTION.SHOW_LIGHT);
            }
        }
        if (mDownload != null) {
            // Download shows in any non-live state, while the speed button in updateReplaySpeedBtn
            // depends on getIsWorkingForPlayback instead.
            boolean bPlayback = !mPlayerStateProvider.getIsWorkingForLive();
            mDownload.setVisibility(bPlayback ? View.VISIBLE : View.GONE);
        }

        if (mDayNightButton != null) {
            boolean visible = false;
            if (mPlayerStateProvider.getIsWorkingForLive()) {
                Channel channel = mChannelProvider.getCurrentChannel();
                if (channel != null && channel.isSupportDayNightMode()) {
                    if (AppClient.getIsReolinkCNClient()){
                        //CN client: not for shared devices
                        Device device = channel.getDevice();
                        if (null != device && !device.getIsShareDevice()){
                            visible = true;
                        }
                    }else {
                        visible = true;
                    }
                }
            }
            mDayNightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (mSettingsButton != null) {
            // The settings and BINO buttons use the same rule: both appear only in binocular mode
            // during live work.
            boolean visible = mPlayerStateProvider.getIsBinocularMode() && mPlayerStateProvider.getIsWorkingForLive();
            mSettingsButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (mBinoModeButton != null) {
            boolean binoModeVisible = mPlayerStateProvider.getIsBinocularMode() && mPlayerStateProvider.getIsWorkingForLive();
            mBinoModeButton.setVisibility(binoModeVisible ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Shows the speed button only in playback with a current channel that has a device. The icon
     * is refreshed from the controller's current speed whenever a controller exists, even while
     * the button is hidden.
     */
    public void updateReplaySpeedBtn() {
        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel != null && channel.getDevice() != null
                && mPlayerStateProvider.getIsWorkingForPlayback()) {
            mReplaySpeedBtn.setVisibility(View.VISIBLE);
        } else {
            mReplaySpeedBtn.setVisibility(View.GONE);
        }
        if (mPlayerStateProvider != null && mPlayerStateProvider.getPlaybackController() != null) {
            updateReplaySpeedUi(mPlayerStateProvider.getPlaybackController().getPlaybackSpeed());
        }
    }

    /**
     * A selected play button means every stream of the current mode is closed, read from the live
     * flag or the playback flag as needed.
     */
    public void updatePlayButtonState() {
        if (mPlayerStateProvider.getIsWorkingForLive()) {
            mPlayButton.setSelected(mPlayerStateProvider.getIsAllLiveClose());
        } else {
            mPlayButton.setSelected(mPlayerStateProvider.getIsAllPlaybackClose());
        }
    }

    /**
     * Shows the recording state of the current channel for the active mode; with no current
     * channel the button is shown as not selected.
     */
    public void updateRecordButtonState() {
        Channel channel = mChannelProvider.getCurrentChannel();
        if (mPlayerStateProvider.getIsWorkingForLive()) {
            mRecordButton.setSelected(channel == null ? false : channel.getIsLiveRecord());
        } else {
            mRecordButton.setSelected(channel == null ? false : channel.getIsPlaybackRecord());
        }
    }

    /**
     * The button's selected state follows the state provider's sound flag directly.
     */
    public void updateSoundButtonState() {
        mSoundButton.setSelected(mPlayerStateProvider.isSoundOn());
    }

    /**
     * Opens the layout chooser for multi-channel live view. It builds the popup and its four
     * buttons once, then on each open shows only the layouts the channel count can fill and marks
     * the current mode.
     */
    private void onScreenModeClick(View v) {
        if (mScreenModePopupWindow == null) {
            LayoutInflater inflater = LayoutInflater.from(mPlayerStateProvider.getPlayerContext());
            @SuppressLint("InflateParams") View contentView = inflater.inflate(R.layout.preview_screen_mode_pop_layout, null);
            mOneScreenButton = contentView.findViewById(R.id.one_screen_mode);
            mFourScreenButton = contentView.findViewById(R.id.four_screen_mode);
            mNineScreenButton = contentView.findViewById(R.id.nine_screen_mode);
            mSixteenScreenButton = contentView.findViewById(R.id.sixteen_screen_mode);

            mScreenModePopupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            mScreenModePopupWindow.setBackgroundDrawable(new ColorDrawable());
            mScreenModePopupWindow.setTouchable(true);

            mOneScreenButton.setOnClickListener(view -> {
                hidePopupWindows();
                mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
                mPlayerStateProvider.reportEventFb("liveOneScreen");
            });
            mFourScreenButton.setOnClickListener(view -> {
                hidePopupWindows();
                mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.FOUR);
                mPlayerStateProvider.reportEventFb("liveFourScreen");
            });
            mNineScreenButton.setOnClickListener(view -> {
                hidePopupWindows();
                mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.NINE);
                mPlayerStateProvider.reportEventFb("liveNineScreen");
            });
            mSixteenScreenButton.setOnClickListener(view -> {
                hidePopupWindows();
                mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.SIXTEEN);
                mPlayerStateProvider.reportEventFb("liveSixteenScreen");
            });

        }

        // A layout appears only when there are more channels than the next smaller layout holds.
        // For example, 6 channels show one, four and nine, and hide sixteen.
        int channelSum = mChannelProvider.getChannels().size();
        mOneScreenButton.setVisibility(View.VISIBLE);
        mFourScreenButton.setVisibility(channelSum > 1 ? View.VISIBLE : View.GONE);
        mNineScreenButton.setVisibility(channelSum > 4 ? View.VISIBLE : View.GONE);
        mSixteenScreenButton.setVisibility(channelSum > 9 ? View.VISIBLE : View.GONE);

        // Selection is read from the state provider on each open, so a mode changed elsewhere is
        // shown correctly.
        PLAYER_DEF.SCREEN_MODE mode = mPlayerStateProvider.getScreenMode();
        mOneScreenButton.setSelected(PLAYER_DEF.SCREEN_MODE.ONE == mode);
        mFourScreenButton.setSelected(PLAYER_DEF.SCREEN_MODE.FOUR == mode);
        mNineScreenButton.setSelected(PLAYER_DEF.SCREEN_MODE.NINE == mode);
        mSixteenScreenButton.setSelected(PLAYER_DEF.SCREEN_MODE.SIXTEEN == mode);

        mScreenModePopupWindow.showAsDropDown(v, 0, 0);
    }

    /**
     * Closes any open popup or dialog the bar owns. Closing the stream or speed popup also fires
     * POPUP_DISMISS through its dismiss listener.
     */
    public void hidePopupWindows() {
        if (mStreamModePopupWindow != null && mStreamModePopupWindow.isShowing()) {
            mStreamModePopupWindow.dismiss();
        }
        if (mScreenModePopupWindow != null && mScreenModePopupWindow.isShowing()) {
            mScreenModePopupWindow.dismiss();
        }
        if (mReplaySpeedPopupWindow != null && mReplaySpeedPopupWindow.isShowing()) {
            mReplaySpeedPopupWindow.dismiss();
        }
        if (mManualAlarmDialog != null && mManualAlarmDialog.isShowing()) {
            mManualAlarmDialog.dismiss();
        }
    }

    /**
     * Opens the stream quality popup above the stream button for the current channel, building it
     * once. The popup does nothing without a current channel. In live work it reads the channel's
     * stream type and extended-stream support; in playback it reads the playback stream selection.
     */
    private void onStreamModeClick(View v) {
        boolean isSuppertExtenStream = false;
        int currentStreamType = -1;
        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null) {
            return;
        }

        if (mStreamModePopupWindow == null) {
            LayoutInflater inflater = LayoutInflater.from(mPlayerStateProvider.getPlayerContext());
            @SuppressLint("InflateParams") View contentView = inflater.inflate(R.layout.preview_stream_mode_pop_layout, null);
            mFluentView = contentView.findViewById(R.id.fluent_button);
            mBalanceView = contentView.findViewById(R.id.balance_button);
            mClearView = contentView.findViewById(R.id.clear_button);

            mStreamModePopupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            mStreamModePopupWindow.setBackgroundDrawable(new ColorDrawable());
            mStreamModePopupWindow.setTouchable(true);
            mStreamModePopupWindow.setOnDismissListener(() -> {
                if (mBarDelegate != null) {
                    mBarDelegate.barAction(IPlayerBarDelegate.ACTION.POPUP_DISMISS);
                }
            });

            mStreamModeContentView = contentView;
            // The order in each choice is: close the popups, which fires POPUP_DISMISS, then send
            // the stream action, then redraw the stream icon from the channel's updated state.
            mFluentView.setOnClickListener(view -> {
                if (mBarDelegate != null) {
                    showStreamToast();
                    hidePopupWindows();
                    mBarDelegate.barAction(IPlayerBarDelegate.ACTION.STREAM_FLUENT);
                    updateStreamLayout();
                }
            });
            mBalanceView.setOnClickListener(view -> {
                if (mBarDelegate != null) {
                    showStreamToast();
                    hidePopupWindows();
                    mBarDelegate.barAction(IPlayerBarDelegate.ACTION.STREAM_BALANCE);
                    updateStreamLayout();
                }
            });
            mClearView.setOnClickListener(view -> {
                if (mBarDelegate != null) {
                    hidePopupWindows();
                    mBarDelegate.barAction(IPlayerBarDelegate.ACTION.STREAM_CLEAR);
                    updateStreamLayout();
                }
            });
        }

        // In playback, extended-stream support stays false, so the balance choice is always hidden
        // there. The clear label switches between the channel's name for its main stream and a
        // fixed resource string.
        if (mPlayerStateProvider.getIsWorkingForLive()) {
            currentStreamType = channel.getStreamType();
            isSuppertExtenStream = channel.getIsSupportExtenStream();
            mClearView.setText(channel.getClearMainStreamResName());
        } else {
            currentStreamType = channel.getPlaybackStreamSel();
            mClearView.setText(Utility.getResString(R.string.common_clarity_stream_clear));
        }
        //双目模式下不显示清晰
        mClearView.setVisibility(mPlayerStateProvider.getIsBinocularMode() ? View.GONE : View.VISIBLE);

        mBalanceView.setVisibility(isSuppertExtenStream ? View.VISIBLE : View.GONE);
        // Stream types 0, 1 and 2 select fluent, balance and clear. The starting value -1, or any
        // other value, selects nothing.
        mFluentView.setSelected(currentStreamType == 0);
        mBalanceView.setSelected(1 == currentStreamType);
        mClearView.setSelected(2 == currentStreamType);

        // A negative y offset lifts the popup above the button. For example, a 48 px button, a 200
        // px popup and a 6 dp gap of 18 px give an offset of -266.
        mStreamModeContentView.measure(0, 0);
        mStreamModePopupWindow.showAsDropDown(v,
                (v.getMeasuredWidth() - mStreamModeContentView.getMeasuredWidth()) / 2,
                -(v.getMeasuredHeight() + mStreamModeContentView.getMeasuredHeight() + Utility.dip2px(6)));

        // The menu-open event goes to the live or the playback reporter depending on the current
        // mode, after the popup is shown.
        if (mPlayerStateProvider.getIsWorkingForLive()) {
            mPlayerStateProvider.reportEventFb("liveStreamMenu");
        } else {
            mPlayerStateProvider.reportPbEventFb("playbackStreamMenu");
        }
    }

    /**
     * Runs only in playback. It reads the channel's playback stream type before the new choice is
     * sent and shows the toast when that type is 2 and the flag is still set. It then clears the
     * flag so the toast appears once until updateStreamToastState sets the flag again.
     */
    private void showStreamToast() {
        if (mPlayerStateProvider.getIsWorkingForPlayback()) {
            Channel channel = mChannelProvider.getCurrentChannel();
            int currentStreamType = channel.getPlaybackStreamSel();
            if (currentStreamType == 2 && mIsNeedShowToast) {
                Utility.showToast(R.string.share_reolink_low_resolution_toast);
                mIsNeedShowToast = false;
            }
        }
    }

    /**
     * Shows the current device's name, or an empty string when there is no device.
     */
    public void updateDeviceName() {
        if (mDeviceNameTextView == null) {
            return;
        }
        Device device = mChannelProvider.getCurrentDevice();
        String name = device != null ? device.getName() : "";
        mDeviceNameTextView.setText(name);
    }

    /**
     * Shows or hides the stream button and picks its icon for the current stream type. Base mode
     * hides it outright. Binocular mode hides it unless the channel supports extended streams in
     * live work, so in playback binocular mode always hides it. With no channel the button is
     * shown with its previous icon.
     */
    public void updateStreamLayout() {
        if (mBaseMode) {
            mStreamModeButton.setVisibility(View.GONE);
            return;
        }
        int streamType = -1;
        boolean isSuppertExtenStream = false;
        Channel channel = mChannelProvider.getCurrentChannel();
        if (null != channel
                && mPlayerStateProvider.getIsWorkingForLive()
                && channel.getIsSupportExtenStream()) {
            isSuppertExtenStream = true;
        }

        boolean isBinocularMode = mPlayerStateProvider.getIsBinocularMode();
        if (!isSuppertExtenStream && isBinocularMode) {
            mStreamModeButton.setVisibility(View.GONE);
            return;
        }
        mStreamModeButton.setVisibility(View.VISIBLE);
        if (channel == null) {
            return;
        }
        if (mPlayerStateProvider.getIsWorkingForPlayback()) {
            streamType = channel.getPlaybackStreamSel();
        } else {
            streamType = channel.getStreamType();
        }
        int imageResource;
        // Types 2, 1 and 0 map to the high, mid and low icons. Any other value, including the
        // starting -1, uses the low icon.
        switch (streamType) {
            case 2:
                imageResource = isBinocularMode ? R.drawable.toolbar_high_bino_selector : R.drawable.liveview_display_high;
                break;
            case 1:
                imageResource = isBinocularMode ? R.drawable.toolbar_mid_bino_selector : R.drawable.liveview_display_mid;
                break;
            case 0:
                imageResource = isBinocularMode ? R.drawable.toolbar_low_bino_selector : R.drawable.liveview_display_low;
                break;
            default:
                imageResource = isBinocularMode ? R.drawable.toolbar_low_bino_selector : R.drawable.liveview_display_low;
                break;
        }
        mStreamModeButton.setImageResource(imageResource);
    }

    /**
     * The delegate may be replaced or cleared with null at any time; handlers read the field when
     * they run.
     */
    public void setBarDelegate(IPlayerBarDelegate delegate) {
        mBarDelegate = delegate;
    }

    /**
     * Popups are closed only when turning to landscape. The stream button is refreshed on every
     * change. A null Boolean would throw on unboxing.
     */
    public void onOrientationChanged(Boolean isLandscape) {
        if (isLandscape) {
            hidePopupWindows();
        }
        updateStreamLayout();
    }

    /**
     * Reports false when the panel view was not found.
     */
    public boolean getTopPanelVisible() {
        if (mTopPanel == null) {
            return false;
        }

        return mTopPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Setting visibility directly cancels any pending auto-hide and sets the delay to zero, so
     * later touch-ups no longer hide the panel.
     */
    public void setTopPanelVisible(boolean visible) {
        if (mTopPanel != null) {
            mTopPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        mUIHandler.removeCallbacks(mTopPanelVisibleRunnable);
        mTopPanelVisibleDelay = 0;
    }

    /**
     * Shows the panel and brings it above sibling views, then hides it after the given delay. The
     * same delay is used again after each touch-up until setTopPanelVisible resets it.
     */
    public void setTopPanelMomentaryVisible(long delay) {
        mUIHandler.removeCallbacks(mTopPanelVisibleRunnable);
        if (mTopPanel != null) {
            mTopPanel.setVisibility(View.VISIBLE);
            mTopPanel.bringToFront();
        }

        mTopPanelVisibleDelay = delay;
        mUIHandler.postDelayed(mTopPanelVisibleRunnable, delay);
    }

    public void updateMobileSignalStatus() {
        updateMobileSignalStatus(mChannelProvider.getCurrentChannel());
    }

    /**
     * Shows mobile network mode and signal icons for live work on a device whose P2P type is a Go
     * series device and that has mobile network info. Outside live work both icons are hidden.
     */
    public void updateMobileSignalStatus(Channel channel) {
        if (mMobileModeImg == null || mSignalIntensityImg == null) {
            return;
        }

        if (!mPlayerStateProvider.getIsWorkingForLive()) {
            mMobileModeImg.setVisibility(View.GONE);
            mSignalIntensityImg.setVisibility(View.GONE);
            return;
        }

        // A null channel or device leaves the icons as they were.
        if (channel == null) {
            return;
        }

        Device device = channel.getDevice();
        if (device == null) {
            return;
        }

        // Updates for a channel that is no longer current are ignored, so a late callback for
        // another channel cannot overwrite the icons.
        if (channel != mChannelProvider.getCurrentChannel()) {
            return;
        }

        boolean visibly = device.getSongP2PType().getIsGoSeries() && device.mMobileNetworkInfo != null;
        if (visibly) {
            // 2G and 3G get their own icons; any other mode value, including an unexpected one,
            // shows the 4G icon.
            int signalImg, modeImg = R.drawable.device_list_signal_2g;
            if (device.mMobileNetworkInfo.eMode == MobileNetworkInfo.BC_3G4G_MODE_E.BC_MODE_2G) {
                modeImg = R.drawable.device_list_signal_2g;
            } else if (device.mMobileNetworkInfo.eMode == MobileNetworkInfo.BC_3G4G_MODE_E.BC_MODE_3G) {
                modeImg = R.drawable.device_list_signal_3g;
            } else {
                modeImg = R.drawable.device_list_signal_4g;
            }

            // Levels 1 to 4 map to their own icons. Every other value, for example 0 or 5, uses
            // the level-5 icon.
            switch (device.mMobileNetworkInfo.iSignalLevel) {
                case 1:
                    signalImg = R.drawable.device_list_signal_1;
                    break;
                case 2:
                    signalImg = R.drawable.device_list_signal_2;
                    break;
                case 3:
                    signalImg = R.drawable.device_list_signal_3;
                    break;
                case 4:
                    signalImg = R.drawable.device_list_signal_4;
                    break;
                default:
                    signalImg = R.drawable.device_list_signal_5;
                    break;
            }
            mSignalIntensityImg.setVisibility(View.VISIBLE);
            mSignalIntensityImg.setImageResource(signalImg);
            mMobileModeImg.setVisibility(View.VISIBLE);
            mMobileModeImg.setImageResource(modeImg);
        } else {
            mMobileModeImg.setVisibility(View.GONE);
            mSignalIntensityImg.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the stream button's visibility right away. When base mode is turned off, the button is
     * shown even where updateStreamLayout would hide it, until the next refresh.
     */
    public void switchBaseMode(boolean baseMode) {
        mBaseMode = baseMode;
        if (mStreamModeButton != null) {
            mStreamModeButton.setVisibility(baseMode ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Lets the caller set the light's on state directly after a LIGHT_ON or LIGHT_OFF request,
     * since the click handler does not change the selection.
     */
    public void updateFloodlightState(boolean isOn) {
        mFloodLight.setSelected(isOn);
    }

    public IPlayerBarDelegate getBarDelegate() {
        return mBarDelegate;
    }

}
