package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.bc.R;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.ShareWithWebFragment;

/**
 * Share page of a device reached from its settings: the web share list of the UID in
 * "UID_TO_SHARE", titled with "FRAGMENT_TITLE".
 */
public class ShareFragment extends ShareWithWebFragment {
    public static final String KEY_UID_TO_SHARE = "UID_TO_SHARE";
    public static final String KEY_FRAGMENT_TITLE = "FRAGMENT_TITLE";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        String title = args == null ? null : args.getString(KEY_FRAGMENT_TITLE);
        BCNavigationBar navigationBar = view.findViewById(R.id.nav);
        if (navigationBar != null && !TextUtils.isEmpty(title)) {
            navigationBar.setTitle(title);
        }
    }
}
