/*
 * Shows a help page for battery devices and hides its installation section when the first channel
 * of the current device reports a chargeable camera. Views are looked up in onActivityCreated
 * through getView, so the layout inflated in onCreateView must already exist. The left navigation
 * button and the system back key both return to the previous fragment.
 */
package com.android.bc.deviceconfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

public class ExtendBatteryLifeFragment extends BCFragment implements View.OnClickListener{
    /**
     * Keeps the visibility from the layout when there is no current device or it has no channels.
     */
    private View mBatteryInstallLl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.battery_device_help, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
    }

    private void findViews(){
        View view = getView();
        BCNavigationBar nav = view.findViewById(R.id.navigation_bar);
        Button rightButton = nav.getRightButton();
        rightButton.setVisibility(View.GONE);
        View leftButton = nav.getLeftButton();
        // The fragment itself handles the left button, and onClick sends every click back to the
        // previous fragment.
        leftButton.setOnClickListener(this);
        nav.setTitle(R.string.common_view_help);
        mBatteryInstallLl = view.findViewById(R.id.battery_install_ll);
        Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
        // Checking the channel count first keeps index 0 in range for getChannelAtIndexUnsorted.
        if (device != null && device.getChannelCount() > 0) {
            boolean isChargeableCamera = device.getChannelAtIndexUnsorted(0).getIsChargeableCamera();
            mBatteryInstallLl.setVisibility(isChargeableCamera ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        // Returns true after navigating back and does not call the superclass.
        return true;
    }

    @Override
    public void onClick(View v) {
        backToLastFragment();
    }
}
