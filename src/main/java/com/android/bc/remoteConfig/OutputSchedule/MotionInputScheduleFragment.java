package com.android.bc.remoteConfig.OutputSchedule;

public class MotionInputScheduleFragment extends com.android.bc.component.BCFragment {
}
