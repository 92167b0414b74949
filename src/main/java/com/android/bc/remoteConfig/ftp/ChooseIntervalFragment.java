package com.android.bc.remoteConfig.ftp;

public class ChooseIntervalFragment extends com.android.bc.component.BCFragment {
}
