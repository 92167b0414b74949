/*
 * Runs the live-view talk panel. When the page becomes visible it registers an observer on the
 * shared TalkController, restores the saved talk gain, starts the controller and redraws; when
 * hidden it stops the controller and unregisters. Taps open or close talk for the current channel,
 * toggle the speaker, return to live view, or open a vertical volume popup. Controller callbacks
 * are posted to the UI handler and land in one of three refreshTalkStatus overloads, which sync
 * buttons, hint text and the progress dialog. Volume lives in shared preferences under an integer
 * key that is set to -1 once migrated, and under a float key.
 */
package com.android.bc.player.consolefragment;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCSeekBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.ProgressDialog;
import com.android.bc.devicemanager.Channel;
import com.android.bc.info.AppClient;
import com.android.bc.realplay.TalkController;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.talk.BC_TALK_STATE_E;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;

public class ConsoleTalkFragment extends ConsoleFragment {

    private static final String TAG = "ConsoleTalkFragment";
    private TalkController mTalkController;
    /**
     * Created once so that the same instance is added in onFragmentVisible and removed in
     * onFragmentInVisible; a fresh instance would not be found by deleteObserver.
     */
    private TalkObserver mTalkObserver = new TalkObserver();

    private View mTalkButton;
    private View mSpeakerButton;
    private View mSpeakerLayout;
    private View mCancelButton;
    private TextView mTalkHint;
    private TextView mTalkStateText;
    private PopupWindow mTalkValuePopupWindow;
    private BCSeekBar mTalkValueSeekBar;
    private ImageView mTalkValueButton;
    private View mTalkValueLayout;
    private View mTalkValuePopupWindowChild;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The controller must be fetched before initViews, which reads isSpeakerOpen from it
        // straight away.
        mTalkController = getPlayerStateProvider().getTalkController();
        findViews();
        initViews();
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // Talk is stopped before the observer is removed, so the page's view of the state stops
        // changing at the same point the callbacks stop posting refreshes.
        mTalkController.stop();
        mTalkController.deleteObserver(mTalkObserver);
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        mTalkController.addObserver(mTalkObserver);
        SharedPreferences sp = Utility.getBCSharedPreferences(Utility.getApplicationContext());
        // Gain source: the integer key defaults to 1, so on a fresh install it is not -1 and
        // setTalkGain(1) is used; only after the popup has migrated it to -1 is the float key
        // read, for example 3.0 for seek bar progress 4.
        float volume = sp.getFloat("TALK_VOLUME_NEW", 1.0F);
        int volumeOld = sp.getInt("TALK_VOLUME", 1);
        if (volumeOld != -1) {
            mTalkController.setTalkGain(volumeOld);
        } else {
            mTalkController.setTalkGain(volume);
        }
        mTalkController.start();
        // Refreshing right after start draws the current SDK state without waiting for the first
        // observer callback.
        refreshTalkStatus();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
    }

    @Override
    int getLayoutID() {
        return R.layout.preview_talk_page;
    }

    private void findViews() {
        View root = getView();

        // Without a root view every view field stays null.
        if (null == root) {
            return;
        }
        mTalkButton = root.findViewById(R.id.preview_talk_button);
        mSpeakerLayout = root.findViewById(R.id.speaker_layout);
        mSpeakerButton = root.findViewById(R.id.speaker_button);
        mCancelButton = root.findViewById(R.id.cancel_button);
        mTalkHint =  root.findViewById(R.id.talk_hint);
        mTalkStateText = root.findViewById(R.id.talk_state_text);
        mTalkValueLayout = root.findViewById(R.id.speaker_value_layout);
        mTalkValueButton =  root.findViewById(R.id.speaker_value_button);
    }

    private void initViews() {

        // The speaker icon starts from the controller's state, so it survives the fragment being
        // recreated.
        mSpeakerButton.setSelected(mTalkController.isSpeakerOpen());

        mTalkButton.setOnClickListener(v -> {

            // If the microphone permission check fails, a toast is shown and nothing is sent to
            // the controller.
            if (!PermissionUtils.requestPermission(getActivity(), 0, null)) {
                runOnUiThread(() -> BCToast.showToast(getContext(), R.string.common_no_microphone_permission_dialog_message));
                return;
            }

            Channel channel = getPlayerChannelProvider().getCurrentChannel();
            if (channel == null) {
                return;
            }

            // OPENING counts as open, so a tap while talk is still connecting closes it instead of
            // opening it a second time.
            boolean speakerOpen = (BC_TALK_STATE_E.OPENING == channel.getTalkStateFromSDK())
                    || (BC_TALK_STATE_E.OPENSUCCESS == channel.getTalkStateFromSDK());
            if (speakerOpen) {
                mTalkController.closeTalkForChannel(channel);
            } else {
                // Opening is refused only when the device is known and lacks admin permission; a
                // channel with a null device goes on to openTalk.
                if (channel.getDevice() != null && !channel.getDevice().getHasAdminPermission()) {
                    runOnUiThread(() -> BCToast.showToast(getContext(), R.string.live_page_toolbar_talk_no_permission));
                    return;
                }
                mTalkController.openTalk();
                reportEvent("player", "liveOpenTalk");
            }
        });

        mSpeakerLayout.setOnClickListener(v -> {

            boolean mIsTalkOpenSuccess = mTalkController.getIsTalkOpenSuccess();
            // The new speaker state is the inverse of the controller's current one. The turn-off
            // tip below appears only when talk has already opened and the speaker has just been
            // switched off.
            boolean mIsSpeakerOpen = !mTalkController.isSpeakerOpen();

            mTalkController.setIsSpeakerOpen(mIsSpeakerOpen);
            mSpeakerButton.setSelected(mIsSpeakerOpen);

            if (mIsSpeakerOpen) {
                reportEvent("player", "liveTalkTurnOnSpeaker");
            } else {
                reportEvent("player", "liveTalkTurnOffSpeaker");
            }

            if (mIsTalkOpenSuccess && !mIsSpeakerOpen) {
                runOnUiThread(() -> BCToast.showToast(getContext(), R.string.live_page_toolbar_talk_speaker_turn_off_tip));
            }
        });

        mCancelButton.setOnClickListener(v -> getPlayerStateProvider().gotoLive());

        mTalkValueLayout.setOnClickListener(v -> {
            reportEvent("player", "liveClickTalkVolume");

            // mTalkButton is selected only in the OPENSUCCESS branch of refreshTalkStatus, so the
            // volume popup needs an open talk session.
            if (!mTalkButton.isSelected()) {
                BCToast.showToast(getContext(), R.string.live_page_toolbar_talk_volume_require_enable_talk);
                return;
            }

            showTalkValuePopupWindow();
        });
    }

    private void showTalkValuePopupWindow() {
        // The popup, its seek bar setup and the one-time preference migration run only on the
        // first show; later calls reuse the same window.
        if (null == mTalkValuePopupWindow) {
            mTalkValuePopupWindowChild =
                    View.inflate(getContext(), R.layout.talk_value_popup_window_layout, null);
            mTalkValuePopupWindow = new PopupWindow(mTalkValuePopupWindowChild,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            // 设置PopupWindow的背景
            mTalkValuePopupWindow.setBackgroundDrawable(new ColorDrawable());
            // 设置PopupWindow可获取焦点
            mTalkValuePopupWindow.setFocusable(true);
            // 设置PopupWindow不响应外部点击事件
            mTalkValuePopupWindow.setOutsideTouchable(false);
            // 设置PopupWindow被限制在屏幕之内
            mTalkValuePopupWindow.setClippingEnabled(true);

            // Measuring with UNSPECIFIED specs gives the popup's natural size before it is shown,
            // which the offsets in showAsDropDown need.
            mTalkValuePopupWindowChild.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            mTalkValueSeekBar = mTalkValuePopupWindowChild.findViewById(R.id.preview_value_seek_bar);
            mTalkValueSeekBar.setIsMagnifyWhenTouched(false);

            // Progress runs from 0 to 10 and maps to a gain of 0 for 0, 0.5 for 1 and progress
            // minus 1 otherwise, so gains run from 0 to 9.
            mTalkValueSeekBar.setMax(10);
            mTalkValueSeekBar.setVertical(true);

            SharedPreferences sp = Utility.getBCSharedPreferences(Utility.getApplicationContext());
            if (sp != null) {
                int volumeOld = sp.getInt("TALK_VOLUME", 1);
                // Migration: the integer key is marked -1 so this branch runs only once. The old
                // value drives the seek bar and the controller, and the float from the mapping is
                // stored. For example, an old value of 5 gives progress 5 and a stored 4.0.
                if (-1 != volumeOld) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("TALK_VOLUME", -1);
                    editor.apply();

                    mTalkValueSeekBar.setProgress(volumeOld);
                    float volume = mTalkValueSeekBar.getProgress() == 0f ? 0 :
                            (mTalkValueSeekBar.getProgress() == 1f ? 0.5f :
                                    mTalkValueSeekBar.getProgress() - 1);
                    mTalkController.setTalkGain(volumeOld);
                    editor.putFloat("TALK_VOLUME_NEW", volume);
                    editor.apply();
                } else {
                    // This is the reverse mapping to seek bar progress: 0 gives 0, 0.5 gives 1,
                    // and any other value gives the value plus 1, truncated. For example, 3.0
                    // gives 4.
                    float volume = sp.getFloat("TALK_VOLUME_NEW", 1.0F);
                    mTalkController.setTalkGain(volume);

                    if (0f == volume) {
                        mTalkValueSeekBar.setProgress(0);
                    } else if (0.5 == volume) {
                        mTalkValueSeekBar.setProgress(1);
                    } else {
                        mTalkValueSeekBar.setProgress((int) (volume + 1));
                    }
                }
            }

            mTalkValueSeekBar.setOnSeekBarChangeListener(new BCSeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(BCSeekBar seekBar) {
                    reportEvent("player", "liveAdjustVolume");

                    // Progress 0 switches the button to the mute icon; any other progress shows
                    // the normal icon, each in its day or night variant.
                    if (seekBar.getProgress() == 0f) {
                        mTalkValueButton.setImageResource(Utility.getIsNightMode() ? R.drawable.talk_voicesetting_mute_d : R.drawable.talk_voicesetting_mute);
                    } else {
                        mTalkValueButton.setImageResource(Utility.getIsNightMode() ? R.drawable.talk_voicesetting_d : R.drawable.talk_voicesetting);
                    }

                    // The same progress-to-gain mapping as in the migration branch; progress 2
                    // gives a gain of 1.0. The controller is updated before the save, so the gain
                    // still changes when the preferences are unavailable.
                    float volume = seekBar.getProgress() == 0f ? 0 :
                            (seekBar.getProgress() == 1f ? 0.5f :
                                    seekBar.getProgress() - 1);
                    mTalkController.setTalkGain(volume);

                    SharedPreferences sp = Utility.getBCSharedPreferences(Utility.getApplicationContext());
                    if (sp == null) {
                        return;
                    }

                    SharedPreferences.Editor editor = sp.edit();
                    editor.putFloat("TALK_VOLUME_NEW", volume);
                    editor.apply();

                    Log.d(TAG, "onStopTrackingTouch: " + " progress = " + seekBar.getProgress() + " volume = " + volume);
                }

                @Override
                public void onStartTrackingTouch(BCSeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser) {
                }
            });
        }

        // The x offset centres the popup on the button. The y offset lifts it by its own height,
        // the button's height and 10 more pixels, so it appears above the button rather than
        // dropping below it.
        mTalkValuePopupWindow.showAsDropDown(mTalkValueButton,
                mTalkValueButton.getMeasuredWidth()/2 - mTalkValuePopupWindowChild.getMeasuredWidth()/2,
                        -mTalkValuePopupWindowChild.getMeasuredHeight()
                                - mTalkValueButton.getMeasuredHeight() - 10);
    }

    /**
     * Each callback only posts to mUIHandler, so view updates run on the UI thread whatever thread
     * the controller reports from.
     */
    private class TalkObserver extends TalkController.TalkObserver {

        @Override
        public void onTalkStateChanged() {
            mUIHandler.post(ConsoleTalkFragment.this::refreshTalkStatus);
        }

        @Override
        public void onTalkStateChanged(final BC_TALK_STATE_E talkState) {
            mUIHandler.post(() -> refreshTalkStatus(talkState));
        }

        @Override
        public void onTalkStateChanged(final BC_DEVICE_STATE_E talkState) {
            mUIHandler.post(() -> refreshTalkStatus(talkState));
        }
    }

    private void refreshTalkStatus(BC_TALK_STATE_E state) {
        // Returns when the fragment is detached or the player has no progress dialog, so late
        // callbacks do not touch views.
        if (getContext() == null) {
            return;
        }

        ProgressDialog progressDialog = getPlayerStateProvider().getPlayerProgressBar();
        if (progressDialog == null) {
            return;
        }
        progressDialog.hideCancelButton();

        // For the always-safe client the speaker control is hidden entirely; otherwise its
        // selection is resynced with the controller.
        if (AppClient.getIsAlawysSafeClient()) {
            mSpeakerLayout.setVisibility(View.GONE);
        } else {
            mSpeakerLayout.setVisibility(View.VISIBLE);
            mSpeakerButton.setSelected(mTalkController.isSpeakerOpen());
        }

        // The dialog is shown or retitled only for OPENING; every other state dismisses it, so it
        // never outlives the connecting phase.
        if (BC_TALK_STATE_E.OPENING == state) {
            if (progressDialog.isShowing()) {
                progressDialog.setText(Utility.getResString(R.string.live_page_toolbar_talk_opening));
            } else {
                progressDialog.show(R.string.live_page_toolbar_talk_opening);
            }
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        // Only OPENSUCCESS enables the talk button and chooses the mute or normal volume icon;
        // every other state resets both to the disabled look and restores the tap-to-talk hint.
        if (BC_TALK_STATE_E.OPENSUCCESS == state) {
            mTalkButton.setSelected(true);
            initTalkButton();
            mTalkStateText.setText(R.string.live_page_toolbar_talk_open_success_tip);
        } else {
            mTalkButton.setSelected(false);
            mTalkValueButton.setSelected(false);
            mTalkValueButton.setImageResource(Utility.getIsNightMode() ? R.drawable.talk_voicesetting_disable_d : R.drawable.talk_voicesetting_disable);
            mTalkStateText.setText(R.string.live_page_toolbar_tap_to_talk);
        }

        // Failure and timeout add a toast on top of the reset that was just applied.
        if (BC_TALK_STATE_E.OPENFAILED == state || BC_TALK_STATE_E.OPENTIMEOUT == state) {
            BCToast.showToast(getContext(), R.string.live_page_toolbar_talk_open_failed);
        }
    }

    private void  initTalkButton() {
        SharedPreferences sp = Utility.getBCSharedPreferences(Utility.getApplicationContext());

        // The mute icon needs both a completed migration (-1) and a saved float gain of 0. A
        // never-migrated old value of 0 therefore still shows the normal icon.
        boolean enableMute = sp != null
                && (-1 == sp.getInt("TALK_VOLUME", 1))
                && (0f == sp.getFloat("TALK_VOLUME_NEW", 1.0F));

        if (enableMute) {
            mTalkValueButton.setImageResource(Utility.getIsNightMode() ? R.drawable.talk_voicesetting_mute_d : R.drawable.talk_voicesetting_mute);
        } else {
            mTalkValueButton.setImageResource(Utility.getIsNightMode() ? R.drawable.talk_voicesetting_d : R.drawable.talk_voicesetting);
        }
    }

    /**
     * Resolves the current channel. A missing channel or device is drawn as CLOSED. A channel
     * without a camera or without talk support makes the player return to live view instead of
     * redrawing this page.
     */
    private void refreshTalkStatus() {
        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if (channel == null) {
            refreshTalkStatus(BC_TALK_STATE_E.CLOSED);
            return;
        }

        if (channel.getDevice() == null) {
            refreshTalkStatus(BC_TALK_STATE_E.CLOSED);
            return;
        }

        if (!channel.getIsHasCamera() || !channel.getIsSupportTalk()) {
            getPlayerStateProvider().gotoLive();
            return;
        }

        refreshTalkStatus(channel.getTalkStateFromSDK());
    }

    private void refreshTalkStatus(BC_DEVICE_STATE_E state) {

        // Only BC_DEVICE_STATE_OPEN_SUCCEED is ignored; any other device state dismisses a visible
        // progress dialog and shows a connection-failed toast.
        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != state) {
            ProgressDialog progressDialog = getPlayerStateProvider().getPlayerProgressBar();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            runOnUiThread(() ->BCToast.showToast(getContext(), R.string.common_connection_failed));
        }
    }
}
