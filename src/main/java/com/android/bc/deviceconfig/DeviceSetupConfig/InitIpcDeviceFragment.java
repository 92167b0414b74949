/*
 * Shows the opening information page of IPC device setup. It inflates its layout, hides both
 * navigation-bar buttons, sets the title, and advances to the next step when its button is
 * pressed.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.util.Utility;

public class InitIpcDeviceFragment extends InitStepRootFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ipc_device_init_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are looked up after the superclass setup, once getView returns the inflated
        // layout.
        super.onActivityCreated(savedInstanceState);
        findViews();
    }

    private void findViews() {
        BCLoadButton nextButton = getView().findViewById(R.id.attention_next_button);

        BCNavigationBar navi = getView().findViewById(R.id.ipc_device_init_nav);
        // With both bar buttons hidden, the Next button is the only way forward from this page.
        navi.hideLeftButton();
        navi.hideRightButton();
        navi.setTitle(Utility.getResString(R.string.common_view_init_tip));

        nextButton.setOnClickListener((View v) -> goNextPage());
    }
}
