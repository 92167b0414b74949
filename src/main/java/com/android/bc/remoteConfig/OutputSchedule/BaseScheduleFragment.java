package com.android.bc.remoteConfig.OutputSchedule;

public class BaseScheduleFragment extends com.android.bc.component.BCFragment {
}
