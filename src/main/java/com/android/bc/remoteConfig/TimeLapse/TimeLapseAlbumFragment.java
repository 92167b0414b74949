package com.android.bc.remoteConfig.TimeLapse;

public class TimeLapseAlbumFragment extends com.android.bc.component.BCFragment {
}
