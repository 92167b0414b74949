package com.android.bc.remoteConfig.OutputSchedule;

public class PirNewScheduleFragment extends com.android.bc.component.BCFragment {
}
