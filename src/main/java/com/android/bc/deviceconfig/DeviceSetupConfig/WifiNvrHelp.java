/*
 * Shows a static help page inflated from a layout, with a navigation bar whose left button and the
 * system back both return to the previous fragment.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;

public class WifiNvrHelp extends BCFragment {
    private BCNavigationBar mNv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.int_nvr_help, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mNv = getView().findViewById(R.id.nv_bar);
        mNv.hideRightButton();
        // The left button goes through onBackPressed, so both back paths behave the same.
        mNv.setLeftClickListener(view -> {
            onBackPressed();
        });
        mNv.setTitle(R.string.common_view_help);
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        // Returning true marks back as handled, so the host does nothing further.
        return true;
    }
}
