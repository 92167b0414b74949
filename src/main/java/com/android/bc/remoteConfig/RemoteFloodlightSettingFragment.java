/*
 * Shows two toggles for the current global channel's floodlight, under a full-size loading view
 * that covers them until the floodlight task has been read from the device. loadData posts a get
 * command. On an OK response with info present, it sets the night toggle from the stored night
 * vision mode and the manual toggle from the channel's open state, then hides the loading view;
 * any failure shows the view's retry state instead. Each toggle posts its own set command with the
 * new value. Both set commands end in onSetResult, which stops the progress started on the bar.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.Floodlight.FloodlightInfo;
import com.android.bc.util.Utility;

/**
 * Floodlight of a camera: the night mode that turns the light on with motion at night, and
 * turning the light on or off by hand.
 */
public class RemoteFloodlightSettingFragment extends BCFragment {
    private static final String TAG = "RemoteFloodlightSettingFragment";
    // Minutes the light stays on after a motion when the device reports none.
    private static final int DEFAULT_DURATION = 1;

    private Channel mChannel;
    private BCNavigationBar mNavigationBar;
    private LoadDataView mLoadDataView;
    private RemoteItemLayout mNightModeItem;
    private RemoteItemLayout mManualItem;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setClickable(true);
        root.setBackgroundColor(Utility.getResColor(R.color.common_page_gray_bg));
        mNavigationBar = new BCNavigationBar(inflater.getContext());
        root.addView(mNavigationBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A FrameLayout lets the loading view lie on top of the toggles in the same space.
        FrameLayout body = new FrameLayout(inflater.getContext());
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout items = new LinearLayout(inflater.getContext());
        items.setOrientation(LinearLayout.VERTICAL);
        items.setPadding(0, Utility.dip2px(10), 0, 0);
        body.addView(items);
        mNightModeItem = new RemoteItemLayout(inflater.getContext());
        mNightModeItem.setCheckModeWithParams(Utility.getResString(R.string.remote_floodlight_night_mode), false);
        mNightModeItem.setDiverMode(RemoteItemLayout.DIVER_MODE_TOP);
        items.addView(mNightModeItem);
        mManualItem = new RemoteItemLayout(inflater.getContext());
        mManualItem.setCheckModeWithParams(Utility.getResString(R.string.remote_floodlight_manual), false);
        mManualItem.setDiverMode(RemoteItemLayout.DIVER_MODE_BOTTOM);
        items.addView(mManualItem);
        // Added after the items, so the FrameLayout draws it above them and the toggles stay
        // hidden until loading succeeds.
        mLoadDataView = new LoadDataView(inflater.getContext());
        mLoadDataView.setBackgroundColor(Utility.getResColor(R.color.white));
        body.addView(mLoadDataView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The page has no arguments; its channel is the global current channel at the moment the
        // view is created.
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mNavigationBar.setTitle(R.string.common_spotlight);
        mNavigationBar.hideRightButton();
        mNavigationBar.setLeftClickListener(v -> onBackPressed());
        // Retry runs the whole load again, spinner included.
        mLoadDataView.setRetryListener(v -> loadData());
        mNightModeItem.setOnToggleItemClickListener((v, isOn) -> setNightMode(isOn));
        mManualItem.setOnToggleItemClickListener((v, isOn) -> setManual(isOn));
        loadData();
    }

    private void loadData() {
        // With no channel, the failed state is shown at once and no command is sent.
        if (mChannel == null) {
            Utility.showErrorTag();
            mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            return;
        }
        mLoadDataView.setVisibility(View.VISIBLE);
        mLoadDataView.setLoading();
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mChannel.remoteGetFloodlightTaskJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int error) {
                showLoadFailed();
            }
        }, BC_CMD_E.E_BC_CMD_GET_FLOODLIGHT_TASK, (sender, rspCode, bundle) -> {
            // The info is read before the code check, so missing info is handled the same way as a
            // refused request.
            FloodlightInfo info = mChannel.getChannelRemoteManager().getFloodlightInfo();
            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode || info == null) {
                showLoadFailed();
                return;
            }
            runOnUiThread(() -> {
                // The response can arrive after the page is gone; the isAdded check skips view
                // updates on a detached fragment.
                if (!isAdded()) {
                    return;
                }
                // Any non-zero night vision mode counts as on.
                mNightModeItem.setIsToggleOn(info.getNightVisionMode() != 0);
                // The manual state comes from the channel, not from the floodlight info that was
                // just loaded.
                mManualItem.setIsToggleOn(mChannel.isFloodlightOpen());
                mLoadDataView.loadSuccess();
                mLoadDataView.setVisibility(View.GONE);
            });
        });
    }

    private void showLoadFailed() {
        runOnUiThread(() -> {
            if (!isAdded()) {
                return;
            }
            mLoadDataView.setVisibility(View.VISIBLE);
            mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
        });
    }

    private void setNightMode(boolean isOn) {
        FloodlightInfo info = mChannel.getChannelRemoteManager().getFloodlightInfo();
        // Falls back to DEFAULT_DURATION when there is no info or its duration is zero or
        // negative; for example, a reported 0 sends 1 and a reported 5 sends 5.
        int duration = info == null || info.getDuration() <= 0 ? DEFAULT_DURATION : info.getDuration();
        mNavigationBar.showProgress();
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // Night mode runs every day of the week, not all day long.
                return mChannel.remoteSetFloodlightTaskJni(isOn ? 1 : 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, duration);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int error) {
                // !isOn is the value the toggle had before the tap, and it is passed on so the
                // toggle can be restored.
                onSetResult(false, mNightModeItem, !isOn);
            }
        }, BC_CMD_E.E_BC_CMD_SET_FLOODLIGHT_TASK, (sender, rspCode, bundle) -> {
            boolean isSuccess = BC_RSP_CODE.E_BC_RSP_OK == rspCode;
            // Only a successful set updates the cached night vision mode; if there is no cached
            // info, nothing is stored.
            if (isSuccess && info != null) {
                info.setNightVisionMode(isOn ? 1 : 0);
            }
            onSetResult(isSuccess, mNightModeItem, !isOn);
        });
    }

    private void setManual(boolean isOn) {
        mNavigationBar.showProgress();
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // Sends the new state as a boolean; nothing cached is updated after the response.
                return mChannel.remoteSetFloodlightManualJni(isOn);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int error) {
                onSetResult(false, mManualItem, !isOn);
            }
        }, BC_CMD_E.E_BC_CMD_FLOODLIGHT_MANUAL, (sender, rspCode, bundle) ->
                onSetResult(BC_RSP_CODE.E_BC_RSP_OK == rspCode, mManualItem, !isOn));
    }

    // A refused change puts the toggle back.
    private void onSetResult(boolean isSuccess, RemoteItemLayout item, boolean oldValue) {
        runOnUiThread(() -> {
            if (!isAdded()) {
                return;
            }
            // Progress stops on both outcomes; only a failure resets the toggle and shows a toast.
            mNavigationBar.stopProgress();
            if (!isSuccess) {
                item.setIsToggleOn(oldValue);
                Utility.showToast(R.string.common_setting_info_failed);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Nothing needs restoring, because each change was already sent to the device when its
        // toggle was tapped.
        backToLastFragment();
        return true;
    }
}
