/*
 * Lets the user view and change a channel's ringtone volume on a 0–100 slider and play a test
 * ring. Each time the fragment becomes visible, it asks the globally selected channel for its
 * ringtone config, then moves the slider to the cached volume. Slider changes are debounced by 400
 * ms on the UI handler before a set command is sent with the cached timeout, ringtone and
 * pre-alarm values and the new volume. On success the cached volume is updated; on failure the
 * slider goes back to the old value and a toast appears. The mute and full views mirror whether
 * the slider sits at 0, and removeAllCallback drops the subscriptions for the three commands used.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCSeekBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.LoadingImage;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone.RingtoneCfg;
import com.android.bc.util.Utility;

public class RemoteVolumeFragment extends BaseLoadingFragment {

    private BCSeekBar mSeekBar;
    private View mMuteView;
    private View mFullView;
    private View mTestView;
    private LoadingImage mTestLoadingView;

    public RemoteVolumeFragment() {
    }

    @Override
    public int getLayoutRes() {
        return R.layout.remote_volume_fragment_layout;
    }

    @Override
    public void initView(View rootView) {
        if (null == rootView) {
            return;
        }

        mSeekBar = rootView.findViewById(R.id.volume_seek_bar);
        mMuteView = rootView.findViewById(R.id.volume_mute_button);
        mFullView = rootView.findViewById(R.id.volume_full_button);
        mTestView = rootView.findViewById(R.id.volume_test_button);
        mTestLoadingView = rootView.findViewById(R.id.load_img);
    }

    @Override
    public void initListener() {
        mNavigationBar.setLeftClickListener(v -> onBackPressed());
        // Retry reloads the config through the same path used when the fragment becomes visible.
        mLoadDataView.setRetryListener(v -> {
            mLoadDataView.setLoading();
            getData();
        });
    }

    @Override
    public void removeAllCallback() {
        CMDSubscriptionCenter.unsubscribe(BC_CMD_E.E_BC_CMD_GET_RINGTONE_CFG);
        CMDSubscriptionCenter.unsubscribe(BC_CMD_E.E_BC_CMD_SET_RINGTONE_CFG);
        CMDSubscriptionCenter.unsubscribe(BC_CMD_E.E_BC_CMD_MANUAL_RING_DOWN);
    }

    @Override
    public void initData(Bundle bundle) {
        mNavigationBar.hideRightButton();
        mNavigationBar.setTitle(Utility.getResString(R.string.common_device_volume));

        mSeekBar.setIsMagnifyWhenTouched(false);
        mSeekBar.setRollerStyle(1);
        mSeekBar.setUnpressedRollerHeight((int) Utility.dip2px(26));
        // The range 0 to 100 is what gets sent as iVolume; progress is read back and cast to int.
        mSeekBar.setMax(100);
        mSeekBar.setOnSeekBarChangeListener(new BCSeekBar.OnSeekBarSimpleListener() {
            @Override
            public void onProgressChanged(BCSeekBar bcSeekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so every change this listener receives schedules a set
                // command.
                onVolumeChanged(true);
            }
        });

        mTestView.setOnClickListener(v -> volumeTest(v));
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();

        // Runs on every visibility change, so returning to the page reloads the config from the
        // device.
        getData();
    }

    private void getData() {
        Channel channel = getGlobalSelChannel();
        // With no selected channel the load view is left as it was.
        if (null == channel) {
            return;
        }

        mLoadDataView.setLoading();
        // postAsync takes the command, the command id the reply is matched on, and a callback; a
        // send failure goes to onFail, and a reply with a non-OK code goes to the callback's
        // failure branch.
        channel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return channel.getRingtoneCfgJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E dEvtVal, int cmdId) {
                onLoadFailed();
            }
        }, BC_CMD_E.E_BC_CMD_GET_RINGTONE_CFG, (iJniRet, errno, localBundle) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != errno) {
                onLoadFailed();
                return;
            }
            onLoadSucceed();
        });

    }

    private void onLoadFailed() {
        // Posted to the UI handler because the command callbacks call this outside the view code.
        mUIHandler.post(() -> {
            mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
        });
    }

    private void onLoadSucceed() {
        mLoadDataView.loadSuccess();

        Channel channel = getGlobalSelChannel();
        if (null == channel) {
            return;
        }

        // Reads the config that the get command stored in the channel's remote manager; the
        // reply's bundle is not read.
        RingtoneCfg ringtoneCfg = channel.getChannelRemoteManager().getRingtoneCfg();
        if (null == mSeekBar) {
            return;
        }

        mSeekBar.setProgress(ringtoneCfg.iVolume);
        // false updates the mute and full views without scheduling another set command.
        onVolumeChanged(false);
    }

    private void onVolumeChanged(boolean setIt) {
        // Only 0 counts as mute; for example, a volume of 1 already selects the full view.
        boolean mute = ((int) mSeekBar.getProgress() == 0);
        mMuteView.setSelected(mute);
        mFullView.setSelected(!mute);

        if (setIt) {
            delaySetVolume();
        }
    }

    /**
     * One shared runnable instance is what lets removeCallbacks cancel the pending post.
     */
    private final Runnable mDelaySetVolumeRunnable = this::setVolume;
    private void delaySetVolume() {
        // For example, changes at 0, 150 and 300 ms each cancel the earlier post, so a single set
        // runs at 700 ms with the last slider value.
        mUIHandler.removeCallbacks(mDelaySetVolumeRunnable);
        mUIHandler.postDelayed(mDelaySetVolumeRunnable, 400);
    }

    private void setVolume() {
        Channel channel = getGlobalSelChannel();
        if (null == channel) {
            onLoadFailed();
            return;
        }

        RingtoneCfg ringtoneCfg = channel.getChannelRemoteManager().getRingtoneCfg();
        if (null == ringtoneCfg) {
            Utility.showErrorTag();
            return;
        }

        // Both values are captured before sending, so failure restores the last accepted value and
        // success caches exactly the value sent, even if the slider moves meanwhile.
        int oldVolume = ringtoneCfg.iVolume;
        int newVolume = (int) mSeekBar.getProgress();
        channel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // The other ringtone fields are resent unchanged from the cache, so only the
                // volume changes.
                return channel.setRingtoneCfgJni(ringtoneCfg.iTimeout, ringtoneCfg.iRingtoneSelect, newVolume, ringtoneCfg.preAlarm);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E dEvtVal, int cmdId) {
                onSetVolumeFailed(oldVolume);
            }
        }, BC_CMD_E.E_BC_CMD_SET_RINGTONE_CFG, (iJniRet, errno, localBundle) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != errno) {
                onSetVolumeFailed(oldVolume);
                return;
            }
            ringtoneCfg.iVolume = newVolume;
            onSetVolumeSucceed();
        });
    }

    private void onSetVolumeFailed (int oldVolume) {
        mUIHandler.post(() -> {
            BCToast.showToast(getContext(), R.string.remote_settings_alarm_volume_set_failed_retry_tip);
            // Rolls the slider back to the volume held before this attempt, then refreshes the
            // mute and full views without sending again.
            mSeekBar.setProgress(oldVolume);
            onVolumeChanged(false);
        });
    }

    private void onSetVolumeSucceed () {
        Channel channel = getGlobalSelChannel();
        if (null == channel) {
            onLoadFailed();
            return;
        }

        RingtoneCfg ringtoneCfg = channel.getChannelRemoteManager().getRingtoneCfg();
        if (null == ringtoneCfg) {
            Utility.showErrorTag();
            return;
        }
        // The cached volume holds the value the device accepted, so a later failure rolls back to
        // the last confirmed value. A value of 0 also shows the mute tip.
        boolean mute = (ringtoneCfg.iVolume == 0);
        if (mute) {
            mUIHandler.post(() -> BCToast.showToast(getContext(), R.string.remote_settings_alarm_volume_mute_tip));
        }
    }

    private void volumeTest(View view) {
        Channel channel = getGlobalSelChannel();
        if (null == channel) {
            onLoadFailed();
            return;
        }

        // The spinner stays until the reply or a failure hides it; tapping again while waiting
        // sends another test command.
        mTestLoadingView.setVisibility(View.VISIBLE);
        mTestLoadingView.startAnimation();
        channel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return channel.manualAlarmJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E dEvtVal, int cmdId) {
                onVolumeTestFailed();
            }
        }, BC_CMD_E.E_BC_CMD_MANUAL_RING_DOWN, (iJniRet, errno, localBundle) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != errno) {
                onVolumeTestFailed();
                return;
            }
            onVolumeTestSucceed();
        });

    }

    private void onVolumeTestFailed () {
        mUIHandler.post(() -> {
            mTestLoadingView.setVisibility(View.GONE);
            mTestLoadingView.stopAnimation();
            BCToast.showToast(getContext(), R.string.remote_settings_alarm_volume_test_failed_retry_tip);
        });
    }

    private void onVolumeTestSucceed () {
        mUIHandler.post(() -> {
            mTestLoadingView.setVisibility(View.GONE);
            mTestLoadingView.stopAnimation();
        });
    }
}
