package com.android.bc.remoteConfig.detect;

public class EditSectionFragment extends com.android.bc.component.BCFragment {
}
