package com.android.bc.deviceconfig.WiFiSetUpWizard;

import android.os.Bundle;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.component.BCFragment;

/**
 * Wi-Fi setup wizard for a camera found in access-point mode (the device being edited): choose the
 * Wi-Fi, let the camera join it, log in or set a password, done. Starts with StepOneFragment.
 */
public class SetupWizardActivity extends BaseActivity {

    @Override
    protected boolean shouldShowApWizardDialog() {
        return false;
    }

    @Override
    protected boolean isAcceptApWizardSetup() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_init_activity_layout);
        if (savedInstanceState == null) {
            BCFragment.addFragmentToContainer(getSupportFragmentManager(), R.id.fragment_container,
                    new StepOneFragment());
        }
    }
}
