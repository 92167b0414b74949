/*
 * Offers three connection paths for a camera: Wi-Fi through ResetDeviceFragment, cable through
 * ConnectNewE1Fragment, or connecting now by logging in. onViewCreated wires the three cards and
 * the navigation bar's back button to one onClick, which reports an analytics event for the Wi-Fi
 * and cable choices before navigating. Connecting uses the edited device from GlobalAppManager.
 * With no device it does nothing, with a device under control it returns to the bottom fragment,
 * and otherwise it runs LoginDeviceProcessor.start(null, 3).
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

public class ConfigNewE1CameraFragment extends BCFragment implements View.OnClickListener
{
    private BCNavigationBar mNavigationBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.cfg_new_e1_camera_layout,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mNavigationBar = view.findViewById(R.id.navigation_bar);

        view.findViewById(R.id.card_wifi).setOnClickListener(this);
        view.findViewById(R.id.card_wire).setOnClickListener(this);
        view.findViewById(R.id.card_connect).setOnClickListener(this);

        mNavigationBar.setDividerVisible(false);
        mNavigationBar.getRightButton().setVisibility(View.GONE);
        mNavigationBar.getLeftButton().setVisibility(View.VISIBLE);
        mNavigationBar.getLeftButton().setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v == mNavigationBar.getLeftButton())
        {
            onBackPressed();
        }
        else
        {
            // Only the Wi-Fi and cable cards report an event; the connect card goes straight to
            // login.
            switch (v.getId())
            {
                case R.id.card_wifi:
                    reportEvent("connectNetwordChooseWifiConnection");
                    onConnectWifiClick();
                    break;
                case R.id.card_wire:
                    reportEvent("connectNetwordChooseCableConnection");
                    onSetUpWireClick();
                    break;
                case R.id.card_connect:
                    onConnectClick();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // Back returns to the bottom of the stack rather than to the previous fragment, then
        // passes on the base class's result.
        backToBottomFragment();
        return super.onBackPressed();
    }

    private void onConnectClick()
    {
        Device device =  GlobalAppManager.getInstance().getEditDevice();
        // Unlike the similar access flow in ConfigCameraFragment, a missing device returns
        // silently with no error shown.
        if (device == null)
        {
            return;
        }
        else if (GlobalAppManager.getInstance().isDeviceUnderControl(device))
        {
            backToBottomFragment();
            return;
        }
        LoginDeviceProcessor process = new LoginDeviceProcessor(this, device);
        process.start(null, 3);
    }
    private void onSetUpWireClick()
    {
        goToSubFragment(new ConnectNewE1Fragment());
    }

    private void onConnectWifiClick()
    {
        goToSubFragment(new ResetDeviceFragment());
    }

    @Override
    public String getModuleName()
    {
        return "QRCodeConfigWiFi";
    }
}
