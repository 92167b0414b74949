package com.android.bc.remoteConfig.TimeLapse;

public class TimeLapsePhotoAlbumFragment extends com.android.bc.component.BCFragment {
}
