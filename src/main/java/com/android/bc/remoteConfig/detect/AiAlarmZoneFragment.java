/*
 * Shows the detection-area menu for the current channel and opens a zone editor for the chosen
 * detection target. When the view is built, the person, vehicle and "other" rows always get their
 * labels, while the pet and any-motion rows are shown or hidden from the current global channel's
 * capability flags. Each row's click handler creates a new AlarmZoneSettingFragment and passes it
 * one alarm-type constant under ALARM_ZONE_SET_MODE, so a single editor screen serves all target
 * kinds.
 */
package com.android.bc.remoteConfig.detect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.RemoteSubItemView;
import com.android.bc.devicemanager.ALARM_DEF;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;

/**
 * Menu screen whose rows each lead to the same zone editor with a different alarm type argument.
 */
public class AiAlarmZoneFragment extends BCFragment {

    private BCNavigationBar mNavigationBar;

    private RemoteSubItemView mPersonItem;

    private RemoteSubItemView mCarItem;

    private RemoteSubItemView mPetItem;

    private RemoteSubItemView mMotionItem;

    private RemoteSubItemView mOtherItem;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ai_alarm_zone_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be looked up before listeners are attached, because initListener dereferences
        // every row field without null checks.
        initView(view);
        initListener();
    }

    private void initView(View view) {
        mNavigationBar = view.findViewById(R.id.navigation_bar);
        // The right button is hidden, so back is the only navigation-bar action here.
        mNavigationBar.hideRightButton();
        mNavigationBar.setTitle(R.string.alarm_settings_detection_area_page_title);

        mPersonItem = view.findViewById(R.id.person_alarm_item);
        mPersonItem.setData(R.string.common_ai_human_option, "", false);

        mCarItem = view.findViewById(R.id.car_alarm_item);
        mCarItem.setData(R.string.common_ai_vehicle_option, "", false);

        mPetItem = view.findViewById(R.id.pet_alarm_item);
        // The channel is read once per view creation; a null channel hides both the pet and motion
        // rows instead of failing.
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        // The pet row needs two flags at once: the channel must support dog/cat detection and it
        // must also be usable. Support alone still hides the row.
        if (channel != null && channel.getIsSupportAiDogCat() && channel.getCanUseAiDogCat()) {
            mPetItem.setVisibility(View.VISIBLE);
            mPetItem.setData(R.string.common_ai_pet_option, "", false);
        } else {
            mPetItem.setVisibility(View.GONE);
        }

        mMotionItem = view.findViewById(R.id.motion_detect_item);
        // Any-motion depends only on motion support, unlike the pet row's two-flag check.
        if (channel != null && channel.getIsSupportMotion()) {
            mMotionItem.setVisibility(View.VISIBLE);
            mMotionItem.setData(R.string.common_ai_any_motion_option, "", false);
        } else {
            mMotionItem.setVisibility(View.GONE);
        }

        mOtherItem = view.findViewById(R.id.other_item);
        // This is the only row whose third setData argument is true; the other four rows pass
        // false.
        mOtherItem.setData(R.string.common_other, "", true);
    }

    private void initListener() {
        // The back arrow returns to the previous fragment without saving anything, since this
        // screen holds no editable state.
        mNavigationBar.setLeftClickListener(v -> {
            backToLastFragment();
        });

        // Hidden rows still get listeners, but a GONE view cannot be clicked, so only visible rows
        // can open the editor.
        mPersonItem.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // ALARM_ZONE_SET_MODE is the only argument the editor receives from here; the constant
            // tells it which target's zone to edit.
            bundle.putInt(AlarmZoneSettingFragment.ALARM_ZONE_SET_MODE,
                    ALARM_DEF.BC_ALARM_IN_PEOPLE);
            AlarmZoneSettingFragment alarmZoneSettingFragment = new AlarmZoneSettingFragment();
            alarmZoneSettingFragment.setArguments(bundle);
            goToSubFragment(alarmZoneSettingFragment);
        });

        mCarItem.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putInt(AlarmZoneSettingFragment.ALARM_ZONE_SET_MODE,
                    ALARM_DEF.BC_ALARM_IN_VEHICLE);
            AlarmZoneSettingFragment alarmZoneSettingFragment = new AlarmZoneSettingFragment();
            alarmZoneSettingFragment.setArguments(bundle);
            goToSubFragment(alarmZoneSettingFragment);
        });

        mPetItem.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putInt(AlarmZoneSettingFragment.ALARM_ZONE_SET_MODE,
                    ALARM_DEF.BC_ALARM_IN_DOG_CAT);
            AlarmZoneSettingFragment alarmZoneSettingFragment = new AlarmZoneSettingFragment();
            alarmZoneSettingFragment.setArguments(bundle);
            goToSubFragment(alarmZoneSettingFragment);
        });

        mMotionItem.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putInt(AlarmZoneSettingFragment.ALARM_ZONE_SET_MODE,
                    ALARM_DEF.BC_ALARM_IN_MD);
            AlarmZoneSettingFragment alarmZoneSettingFragment = new AlarmZoneSettingFragment();
            alarmZoneSettingFragment.setArguments(bundle);
            goToSubFragment(alarmZoneSettingFragment);
        });

        // The "other" row uses BC_ALARM_IN_AI_OTHER, following the same Bundle-and-navigate
        // pattern as the rows above.
        mOtherItem.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putInt(AlarmZoneSettingFragment.ALARM_ZONE_SET_MODE,
                    ALARM_DEF.BC_ALARM_IN_AI_OTHER);
            AlarmZoneSettingFragment alarmZoneSettingFragment = new AlarmZoneSettingFragment();
            alarmZoneSettingFragment.setArguments(bundle);
            goToSubFragment(alarmZoneSettingFragment);
        });
    }
}
