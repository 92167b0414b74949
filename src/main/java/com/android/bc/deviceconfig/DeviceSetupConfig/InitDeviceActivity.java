/*
 * Starts device setup. It reads the Device from the "DEVICE_OBJ" intent extra, sets up the remote
 * managers of the device and its channels, and shows InitFragment with that same device in its
 * arguments. If the extra is missing, it shows an error tag and adds no fragment. The Back button
 * is ignored, and both AP wizard hooks return false, so this screen neither shows nor accepts that
 * wizard.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.util.Utility;

public class InitDeviceActivity extends BaseActivity {

    /**
     * Origin codes for this screen. Nothing in this class reads them.
     */
    public static final int FROM_DEVICE_LIST = 1;
    public static final int FROM_PLAYER = 2;
    public static final int FROM_DEVICE_SETTINGS = 3;
    public static final int FROM_DEVICE_RELOGIN = 4;
    public static final int FROM_BASE_DEVICE_GUID = 5;
    public static final String FROM_QRCODE_SCAN = "FROM_QRCODE_SCAN";
    private static final String TAG = "InitDeviceActivity";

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

        findViews();
    }

    private void findViews() {
        FragmentManager fm = getSupportFragmentManager();

        try {
            Device device = getIntent().getParcelableExtra("DEVICE_OBJ");
            if (device == null) {
                Utility.showErrorTag();
                return;
            }
            // Runs before the fragment is created, so InitFragment gets a device whose remote
            // managers are already set up.
            device.initRemoteManagerOfDeviceAndChannels();
            InitFragment initFragment = new InitFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("DEVICE_OBJ", device);
            initFragment.setArguments(bundle);

            // Adds InitFragment to R.id.fragment_container as the first page of the setup flow.
            BCFragment.addFragmentToContainer(fm, R.id.fragment_container, initFragment);
        }
        catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored during device initialization
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
