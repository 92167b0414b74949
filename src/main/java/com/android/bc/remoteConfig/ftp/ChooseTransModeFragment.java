package com.android.bc.remoteConfig.ftp;

public class ChooseTransModeFragment extends com.android.bc.component.BCFragment {
}
