package com.android.bc.remoteConfig.OutputSchedule;

public class PushNewScheduleFragment extends com.android.bc.component.BCFragment {
}
