package com.android.bc.remoteConfig.OutputSchedule;

public class NewVersionBaseScheduleFragment extends com.android.bc.component.BCFragment {
}
