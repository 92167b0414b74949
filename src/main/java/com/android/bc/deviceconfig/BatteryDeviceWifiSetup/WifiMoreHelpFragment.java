/*
 * Help page whose only set-up is its navigation bar: the left button goes back one page, and a
 * right text button labelled with the reconfigure-Wi-Fi string calls backToMoreFragment(4).
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.util.Utility;

public class WifiMoreHelpFragment extends BCFragment {

    private BCNavigationBar mNavigationBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wifi_more_help_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        mNavigationBar = view.findViewById(R.id.wifi_more_help_navigation_bar);
        mNavigationBar.showLeftButton();
        // Title is cleared so the bar shows only its two buttons.
        mNavigationBar.setTitle("");
        mNavigationBar.setRightTextSize(Utility.getResDimention(R.dimen.dp_13));
        mNavigationBar.showRightTextView(Utility.getResString(R.string.smart_config_wifi_test_help_page_reconfigure_wifi_button), (v) -> {
            backToMoreFragment(4);
        });
        mNavigationBar.setLeftClickListener((v) -> {
            onBackPressed();
        });
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        // Goes back itself, then returns the base class result.
        return super.onBackPressed();
    }

}
