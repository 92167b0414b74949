package com.android.bc.remoteConfig.OutputSchedule;

public class AudioNewScheduleFragment extends com.android.bc.component.BCFragment {
}
