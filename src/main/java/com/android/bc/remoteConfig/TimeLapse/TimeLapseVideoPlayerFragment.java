package com.android.bc.remoteConfig.TimeLapse;

public class TimeLapseVideoPlayerFragment extends com.android.bc.component.BCFragment {
}
