/*
 * Offers two steps after adding a camera: opening ResetDeviceFragment, or accessing the camera now
 * by logging in to it. Views are found and listeners set once the activity exists, and a single
 * onClick routes the two rows and the navigation bar's back button. Access reads the device being
 * edited from GlobalAppManager. It shows an error tag if there is none, returns to the bottom
 * fragment if the device is already under control, and otherwise starts a LoginDeviceProcessor
 * with start(null, 1).
 */
package com.android.bc.deviceconfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.ResetDeviceFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;

public class ConfigCameraFragment extends BCFragment implements View.OnClickListener
{
    private static final String TAG = "ConfigCameraFragment";

    public static final String IS_FROM_CAPTURE_ACTIVITY_KEY = "IS_FROM_CAPTURE_ACTIVITY_KEY";

    // UI relative
    private BCNavigationBar mNavigationBar;
    private View mRlConnToWifi;
    private View mRlAccCamera;

    /**
     * Stays false when there are no arguments, when the key is absent, or when reading the
     * arguments throws.
     */
    private boolean mIsFromCaptureActivity = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.cfg_access_camera_layout, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        try
        {
            Bundle arguments = getArguments();
            if (arguments != null)
            {
                // getBoolean returns false for a missing key, so only an explicit true changes
                // this flag.
                mIsFromCaptureActivity = arguments.getBoolean(IS_FROM_CAPTURE_ACTIVITY_KEY);
            }
        }
        catch (Exception e)
        {
            mIsFromCaptureActivity = false;
        }

        findViews();
        setListener();
    }

    @Override
    public boolean onBackPressed()
    {
        backToLastFragment();
        hideSoftInput();
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    private void findViews()
    {
        mNavigationBar = getView().findViewById(R.id.whether_config_wifi_navigation_bar);
        mNavigationBar.setDividerVisible(false);

        mRlConnToWifi = getView().findViewById(R.id.rl_conn_to_wifi);
        mRlAccCamera = getView().findViewById(R.id.rl_acc_camera);

        mNavigationBar = getView().findViewById(R.id.whether_config_wifi_navigation_bar);
        mNavigationBar.getRightButton().setVisibility(View.GONE);
        mNavigationBar.getLeftButton().setVisibility(View.VISIBLE);
        mNavigationBar.getLeftButton().setOnClickListener(this);
    }

    private void setListener()
    {
        mRlConnToWifi.setOnClickListener(this);
        mRlAccCamera.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Clicks are matched by identity with the stored views. The back button is compared with
        // the bar's current left button.
        if (v == mRlAccCamera)
        {
            onAccessCameraClick();
        }
        else if (v == mRlConnToWifi)
        {
            onConnectWifiClick();
        }
        else if (v == mNavigationBar.getLeftButton())
        {
            onBackPressed();
        }
    }

    public void onConnectWifiClick()
    {
        goToSubFragment(new ResetDeviceFragment());
    }

    public void onAccessCameraClick()
    {
        // Login device
        Device device =  GlobalAppManager.getInstance().getEditDevice();
        // Without a device being edited there is nothing to log in to, so an error tag is shown
        // and the flow stops.
        if (device == null)
        {
            Utility.showErrorTag();
            return;
        }
        else if (GlobalAppManager.getInstance().isDeviceUnderControl(device))
        {
            // A device that is already under control skips login and returns straight to the
            // bottom of the fragment stack.
            backToBottomFragment();
            return;
        }

        LoginDeviceProcessor process = new LoginDeviceProcessor(this, device);
        process.start(null, 1);
    }
}
