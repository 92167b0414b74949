package com.android.bc.remoteConfig.OutputSchedule;

public class FTPNewScheduleFragment extends com.android.bc.component.BCFragment {
}
