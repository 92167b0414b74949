/*
 * Shows one battery channel's current state and its recent history of remaining battery time.
 * getData builds a MultiTaskUIHandler with two commands, then opens the selected device
 * asynchronously and, once the device is open, starts the handler through device.post. The first
 * command fetches the remaining-time table and turns it into a day-keyed map for the chart. The
 * second fetches battery info, which drives the header image, the charging and charge-mode icons,
 * the gauge, the percentage text and the low-battery banner. The handler's overall result switches
 * the loading view to loaded, or to a failure state whose retry calls getData again.
 */
package com.android.bc.deviceconfig.BatteryInfo;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BatteryUseChart;
import com.android.bc.component.GoBatteryView;
import com.android.bc.deviceconfig.ExtendBatteryLifeFragment;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.MultiTaskUIHandler;
import com.android.bc.remoteConfig.BaseLoadingFragment;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.BatteryInfo.BatteryInfo;
import com.android.bc.util.Utility;

import java.util.Calendar;
import java.util.HashMap;

public class GoBatteryInfoFragment extends BaseLoadingFragment {

    private View mImCharging;
    private ImageView mImChargeMode;
    private GoBatteryView mImBattery;
    private TextView mTvHeadPercentage;
    private TextView mTvHeadCharging;
    private ImageView mImHead;
    private View mRlLowPower;
    private BatteryUseChart mChart;

    private MultiTaskUIHandler mMultiTaskUIHandler;

    @Override
    public void initView(View rootView) {
        mImCharging = rootView.findViewById(R.id.im_charging);
        mImChargeMode = rootView.findViewById(R.id.im_charge_mode);
        mImBattery = rootView.findViewById(R.id.im_battery);
        mTvHeadPercentage = rootView.findViewById(R.id.tv_head_go);
        mTvHeadCharging = rootView.findViewById(R.id.tv_head_go_charging);
        mImHead = rootView.findViewById(R.id.im_head_go);
        mRlLowPower = rootView.findViewById(R.id.rl_low_power);
        mChart = rootView.findViewById(R.id.chart_go);

        rootView.findViewById(R.id.tv_how_extend).setOnClickListener(v -> howToExtendBatteryClicked());
    }

    @Override
    public void initListener() {
        mNavigationBar.hideRightButton();
        mNavigationBar.setTitle(R.string.common_Battery);

        mNavigationBar.setLeftClickListener(view -> onBackPressed());
        // Retry puts the view back into loading and runs getData again, which builds new tasks and
        // replaces mMultiTaskUIHandler.
        mLoadDataView.setRetryListener(view -> {
            mLoadDataView.setLoading();
            getData();
        });
    }

    @Override
    public void removeAllCallback() {
        // The handler stays null until getData has passed its channel and device check.
        if (mMultiTaskUIHandler != null) {
            mMultiTaskUIHandler.cancel();
        }
    }

    @Override
    public void initData(Bundle mArguments) {
        getData();
    }

    private void getData() {
        Channel channel = getGlobalSelChannel();
        Device device = getGlobalSelDevice();
        // With no selected channel or device, the method returns without changing the loading
        // view.
        if (channel == null || device == null) {
            return;
        }
        mLoadDataView.setLoading();
        // Each call creates a new handler and overwrites the field, so removeAllCallback can only
        // cancel the most recent handler.
        mMultiTaskUIHandler = new MultiTaskUIHandler();
        // The first lambda sends the JNI request and reports whether it was issued, as judged by
        // BC_RSP_CODE.isFailedNoCallback. The second lambda handles the task's outcome.
        mMultiTaskUIHandler.addTask(BC_CMD_E.E_BC_CMD_GET_BATTERY_ANALYSIS, channel, 8,
                () -> !BC_RSP_CODE.isFailedNoCallback(channel.getBatteryRemainTimetableJni()),
                (cmd, taskResult) -> {
                    // Without success the chart is left as it was. The overall outcome is reported
                    // separately through start's callback.
                    if (MultiTaskUIHandler.TASK_RESULT.SUCCEED != taskResult) {
                        return;
                    }
                    int[] timeList = channel.getBatRemainTimetable();

                    HashMap<Calendar, Integer> hashMap = new HashMap<>();

                    // The last table entry maps to today, and each earlier index maps one day
                    // further back. With 7 entries, index 6 is today and index 0 is six days ago.
                    // Each key is a new Calendar carrying the current time of day.
                    for (int i = timeList.length - 1; i >= 0; i--) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DATE, i - (timeList.length - 1));
                        hashMap.put(calendar, timeList[i]);
                    }

                    mChart.setDates(hashMap);
                });

        mMultiTaskUIHandler.addTask(BC_CMD_E.E_BC_CMD_GET_BATTERY_INFO, channel, 8,
                () -> !BC_RSP_CODE.isFailedNoCallback(channel.getBatteryInfoCfgJni()),
                (cmd, taskResult) -> {
                    if (MultiTaskUIHandler.TASK_RESULT.SUCCEED != taskResult) {
                        return;
                    }
                    BatteryInfo battery_info = channel.getBatteryInfo();
                    // The header starts with the common adapter image. While charging,
                    // eAdapterStatus 1 switches it to the adapter-charge image and 2 to the
                    // solar-charge image. When not charging, eAdapterStatus 2 switches it to the
                    // solar common image. Any other combination keeps the default.
                    mImHead.setImageResource(R.drawable.battery_analysis_adapter_common_bg);
                    if (battery_info.eChargeStatus == 1) {//charging
                        if (battery_info.eAdapterStatus == 1) {//adapter charge
                            mImHead.setImageResource(R.drawable.battery_analysis_adapter_charge_bg);
                        } else if (battery_info.eAdapterStatus == 2) {
                            mImHead.setImageResource(R.drawable.battery_analysis_solar_charge_bg);
                        }
                    } else if (battery_info.eAdapterStatus == 2) {
                        mImHead.setImageResource(R.drawable.battery_analysis_solar_common_bg);
                    }

                    mImCharging.setVisibility(battery_info.eChargeStatus == 1 ? View.VISIBLE : View.INVISIBLE);
                    // The charge-mode icon is hidden only when eAdapterStatus is 0. Otherwise it
                    // shows the adapter icon for 1 and the solar icon for any other non-zero
                    // value.
                    mImChargeMode.setVisibility(battery_info.eAdapterStatus == 0 ? View.INVISIBLE : View.VISIBLE);
                    if (battery_info.eAdapterStatus != 0) {
                        mImChargeMode.setImageResource(battery_info.eAdapterStatus == 1 ? R.drawable.battery_analysis_adapter_icon : R.drawable.battery_analysis_solar_icon);
                    }

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mImBattery.getLayoutParams();
                    // The gauge's left margin is 45dp when either icon is visible and 37.5dp
                    // otherwise, converted to pixels.
                    float margin = (mImCharging.getVisibility() == View.VISIBLE || mImChargeMode.getVisibility() == View.VISIBLE) ? 45 : 37.5f;
                    params.leftMargin = Utility.dip2px(margin);
                    mImBattery.setLayoutParams(params);
                    mImBattery.setBatteryPercentage(battery_info.iBatteryPercent);
                    String charging = "";
                    // The charging text appears only while charging below 100%. A full battery
                    // shows no text even when charging.
                    if (battery_info.iBatteryPercent != 100) {
                        if (battery_info.eChargeStatus == 1) {//charging
                            charging = Utility.getResString(R.string.battery_for_go_page_charging);
                        }
                    }
                    // low battery
                    if (battery_info.eChargeStatus != 1 && battery_info.iBatteryPercent <= 10) {
                        // The banner replaces both header texts when the battery is not charging
                        // and at or below 10%. For example, 10% and not charging shows the banner,
                        // while 10% and charging shows the texts.
                        mRlLowPower.setVisibility(View.VISIBLE);
                        mTvHeadCharging.setVisibility(View.GONE);
                        mTvHeadPercentage.setVisibility(View.GONE);
                    } else {
                        mRlLowPower.setVisibility(View.GONE);
                        mTvHeadCharging.setVisibility(View.VISIBLE);
                        mTvHeadPercentage.setVisibility(View.VISIBLE);
                    }

                    // Both texts are set whichever branch ran, so they are already current
                    // whenever they become visible.
                    mTvHeadCharging.setText(charging);
                    mTvHeadPercentage.setText(battery_info.iBatteryPercent + "%");
                });

        device.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                device.post(() -> mMultiTaskUIHandler.start((success) -> {
                    if (success) {
                        onLoadSucceed();
                    } else {
                        onLoadFailed();
                    }
                }));
            }

            @Override
            public void onError(int errorCode) {
                // An open error and a wrong password both end in the same failed state.
                onLoadFailed();
            }

            @Override
            public void onWrongPassword() {
                onLoadFailed();
            }
        });
    }

    private void onLoadFailed() {
        // The failure state is posted through mUIHandler, whereas onLoadSucceed updates the view
        // directly on its caller's thread.
        mUIHandler.post(() -> {
            mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
        });
    }

    private void onLoadSucceed() {
        mLoadDataView.loadSuccess();
    }

    private void howToExtendBatteryClicked() {
        goToSubFragment(new ExtendBatteryLifeFragment());
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        // Returns true to consume the back press after navigating back, whereas
        // BatteryMessageFragment returns the superclass result.
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.go_battery_layout;
    }
}
