/*
 * Shows the cloud device-upgrade screen by placing a new UploadUpgradeForCloudFragment into
 * fr_container when the activity is created. It also gives that fragment the first say on
 * bottom-page back presses.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.component.BCFragment;

public class CloudUpdateDeviceActivity extends BaseActivity {
    private UploadUpgradeForCloudFragment uploadUpgradeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_upgrade_device_activity);
        initFragment();
    }

    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        uploadUpgradeFragment = new UploadUpgradeForCloudFragment();
        BCFragment.addFragmentToContainer(fragmentManager, R.id.fr_container, uploadUpgradeFragment);
    }

    @Override
    protected boolean onBottomPageBackPressed() {
        // The field is null only if initFragment returned early, and then the base class handles
        // back.
        if (uploadUpgradeFragment != null) {
            return uploadUpgradeFragment.onBackPressed();
        }
        return super.onBottomPageBackPressed();
    }
}
