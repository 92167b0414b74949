package com.android.bc.remoteConfig.ftp;

public class ChooseFileTypeFragment extends com.android.bc.component.BCFragment {
}
